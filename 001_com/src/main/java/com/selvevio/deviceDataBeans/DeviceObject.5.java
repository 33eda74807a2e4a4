package com.selvevio.deviceDataBeans;

import static com.selvevio.device.modular10GSystem.Modular10GSystemAdditionlActions.entOid;

import com.fasterxml.jackson.databind.JsonNode;
import com.selvevio.device.jsonApiSwitches.JsonHandler;
import com.selvevio.device.msSwitches.Switch;
import com.selvevio.device.xmlG6Switches.utilities.XmlHandler;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.interfaces.AccumulatedDbLogSource;
import com.selvevio.log.NmpLogManager;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Per-device record combining the device's address, its type code and a map of SNMP values keyed
 * by object name or dotted OID, optionally with a slot prefix. checkDeviceLinkStatus picks its
 * data source and key layout from the type code.
 */
public class DeviceObject implements DeviceTypeAndStatus , Serializable, AccumulatedDbLogSource {

	private String deviceAddress;
	/**
	 * Compared against the type constants in checkDeviceLinkStatus; a value matching no branch
	 * makes that method return true.
	 */
	private int deviceType;
	/**
	 * Keys are SNMP object names with a one-based index suffix, such as "tpLink1.3", or dotted
	 * OIDs, optionally prefixed with "slotN_".
	 */
	private HashMap<String, String> deviceHashMapDataSNMP;

	// Decides, for the device type, module and port, whether the port has link, based on the SNMP, XML or JSON data
	public boolean checkDeviceLinkStatus(int nodeId, int unitId, int moduleNo, int portNo) {
		// Starts as true, so any branch that finds no matching key, row or port number reports the
		// port as having link. Only explicit "down" values, failed lookups in the nested checks,
		// or caught exceptions yield false.
		boolean linkStatus = true;
		// The map is fetched from the shared storage entry for this address. A null map skips
		// every SNMP branch, so for SNMP device types the result is the default true.
		HashMap<String, String> hashMapSNMPData = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).getDeviceHashMapDataSNMP();
		// moduleNo is zero-based while every key below uses the one-based slot number, hence
		// moduleNo+1 throughout. For example, moduleNo 2 reads "artNo.3".
		if(hashMapSNMPData != null && (deviceType == SNMP_14 || deviceType == SNMP_28 || deviceType == SNMP_2 || deviceType == SNMP_3)){
			
			// modules with article number MS416195 report their link state per channel
			if(hashMapSNMPData.containsKey("artNo."+(moduleNo+1)) && hashMapSNMPData.get("artNo."+(moduleNo+1)).indexOf("MS416195")!=-1){
				// Holds the first channel index belonging to this slot; -1 means no channel
				// matched, and the method then returns the default true.
				int s8400DataIndex[] = {-1};
				String swf8400PortLinkCheckOid = "";
				// Channels are scanned from 1 to 84 and the first one whose slot id equals
				// moduleNo+1 wins, so later channels of the same slot are taken as consecutive
				// indexes after it.
				for(int i=1; i<=84; i++){
					if(hashMapSNMPData.get("geamChannelSlotId."+(i)) != null && hashMapSNMPData.get("geamChannelSlotId."+(i)).equals((moduleNo+1)+"")){
						s8400DataIndex[0] = i;
						break;
					}
				}
				if(s8400DataIndex[0] != -1){
					// Each module spans three consecutive channels, each with an Fx and a Tx key:
					// even ports read Fx and odd ports read Tx at index + portNo/2. For example,
					// first channel 7 and portNo 3 give "geamChannelTxLink.8". A portNo above 5
					// leaves the key empty, no key matches, and the result stays true.
					if(portNo==0){
						swf8400PortLinkCheckOid = "geamChannelFxLink."+(s8400DataIndex[0]+0);
					}else if(portNo==1){
						swf8400PortLinkCheckOid = "geamChannelTxLink."+(s8400DataIndex[0]+0);
					}else if(portNo==2){
						swf8400PortLinkCheckOid = "geamChannelFxLink."+(s8400DataIndex[0]+1);
					}else if(portNo==3){
						swf8400PortLinkCheckOid = "geamChannelTxLink."+(s8400DataIndex[0]+1);
					}else if(portNo==4){
						swf8400PortLinkCheckOid = "geamChannelFxLink."+(s8400DataIndex[0]+2);
					}else if(portNo==5){
						swf8400PortLinkCheckOid = "geamChannelTxLink."+(s8400DataIndex[0]+2);
					}
					// "1" means link and "2" or "-255" means no link. Any other value, or a
					// missing key, keeps the default true.
					if(hashMapSNMPData != null && hashMapSNMPData.containsKey(swf8400PortLinkCheckOid) && hashMapSNMPData.get(swf8400PortLinkCheckOid).equals("1")){
						linkStatus = true;
					}else if(hashMapSNMPData != null && hashMapSNMPData.containsKey(swf8400PortLinkCheckOid) && (hashMapSNMPData.get(swf8400PortLinkCheckOid).equals("2") || (hashMapSNMPData.get(swf8400PortLinkCheckOid).equals("-255")))){
						linkStatus = false;
					}
				}
			}else{
				// Other modules use fixed per-slot keys: tpLink1, fbLink1, tpLink2 and fbLink2,
				// suffixed with the slot number.
				String portKey = "";
				if(hashMapSNMPData.containsKey("artNo."+(moduleNo+1))){
					// portNo is translated from a position in the module's port list to a key
					// slot, but only when the list has fewer than 4 entries and more than portNo.
					// Translations: 0 with "FO" becomes 1, 1 with "FO" becomes 3, 1 with "TP"
					// becomes 2, and 2 with "FO" becomes 3. In every other case portNo passes
					// through unchanged.
					String[] ports = getModulePorts(hashMapSNMPData.get("artNo."+(moduleNo+1)));
					if(ports != null && ports.length > portNo && ports.length < 4){
						if(portNo == 0 && ports[portNo].indexOf("FO") != -1){
							portNo = 1;
						}else if(portNo == 1 && ports[portNo].indexOf("FO") != -1){
							portNo = 3;
						}else if(portNo == 1 && ports[portNo].indexOf("TP") != -1){
							portNo = 2;
						}else if(portNo == 2 && ports[portNo].indexOf("FO") != -1){
							portNo = 3;
						}
					}
				}
				// Key slots 0 to 3 map to tpLink1, fbLink1, tpLink2 and fbLink2. For example, slot
				// 3 and moduleNo 0 give "fbLink2.1". Any other value leaves portKey empty, which
				// matches no key.
				if(portNo == 0){
					portKey = "tpLink1."+(moduleNo+1);
				}else if(portNo == 1){
					portKey = "fbLink1."+(moduleNo+1);
				}else if(portNo == 2){
					portKey = "tpLink2."+(moduleNo+1);
				}else if(portNo == 3){
					portKey = "fbLink2."+(moduleNo+1);
				}
				
				// "1" means link and "0" or "2" means no link. Other values and missing keys keep
				// the default true.
				if(hashMapSNMPData != null && hashMapSNMPData.containsKey(portKey) && hashMapSNMPData.get(portKey).equals("1")){
					linkStatus = true;
				}else if(hashMapSNMPData != null && hashMapSNMPData.containsKey(portKey) && (hashMapSNMPData.get(portKey).equals("0") || hashMapSNMPData.get(portKey).equals("2"))){
					linkStatus = false;
				}
			}
		}else if(hashMapSNMPData != null && deviceType == GIGA100_1HU){
			// Module table rows are matched by slot number. Column 2 of a row holds the slot,
			// column 3 the module identity string and column 5 an integer (lpc) that some module
			// types use to pick a port layout.
			String portIdent = "";
			int lpc = -1;
			// Only rows 0 and 1 are examined for this chassis type.
			for(int i=0; i<=1; i++){
				if(hashMapSNMPData.containsKey(".1.3.6.1.4.1."+entOid+".7.1.2.1.1.2."+i) && hashMapSNMPData.get(".1.3.6.1.4.1."+entOid+".7.1.2.1.1.2."+i) != null && hashMapSNMPData.get(".1.3.6.1.4.1."+entOid+".7.1.2.1.1.2."+i).equals((moduleNo+1)+"")){
					if(hashMapSNMPData.containsKey(".1.3.6.1.4.1."+entOid+".7.1.2.1.1.3."+i) && hashMapSNMPData.get(".1.3.6.1.4.1."+entOid+".7.1.2.1.1.3."+i) != null){
						portIdent = hashMapSNMPData.get(".1.3.6.1.4.1."+entOid+".7.1.2.1.1.3."+i);
					}
					if(hashMapSNMPData.containsKey(".1.3.6.1.4.1."+entOid+".7.1.2.1.1.5."+i) && hashMapSNMPData.get(".1.3.6.1.4.1."+entOid+".7.1.2.1.1.5."+i) != null){
						// A value that does not parse leaves lpc at -1. The module is then not
						// evaluated, and the method returns the default true at the end of the
						// loop body.
						try{lpc = Integer.parseInt(hashMapSNMPData.get(".1.3.6.1.4.1."+entOid+".7.1.2.1.1.5."+i));}catch(Exception ex){}
					}
					// Both identity and lpc must be present before any per-module key is read.
					if(!portIdent.equals("") && lpc != -1){
						if(portIdent.equals("RM_10010MP") || portIdent.equals("msXTP100G10MP-RM") || portIdent.equals("msXTP100G10MP")){
							// Per-slot keys take the form "slot<moduleNo+1>_" followed by the OID.
							// Port 0 reads three module-level keys ending in ".0"; every other
							// port reads three keys indexed by portNo-1, so port 3 uses index 2.
							// All three must equal "1" for link; a missing or other value at any
							// level gives false.
							if(portNo == 0){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".54.2.3.3.24.1.7.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".54.2.3.3.24.1.7.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".54.2.3.3.24.1.7.0").equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".54.2.3.3.24.1.2.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".54.2.3.3.24.1.2.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".54.2.3.3.24.1.2.0").equals("1")){
										if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".54.2.3.2.152.1.2.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".54.2.3.2.152.1.2.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".54.2.3.2.152.1.2.0").equals("1")){
											linkStatus = true;
										}else{
											linkStatus = false;	
										}
									}else{
										linkStatus = false;	
									}
								}else {
									linkStatus = false;	
								}
							}else{
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".54.2.2.3.8.1.7."+(portNo-1)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".54.2.2.3.8.1.7."+(portNo-1)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".54.2.2.3.8.1.7."+(portNo-1)).equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".54.2.2.3.8.1.2."+(portNo-1)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".54.2.2.3.8.1.2."+(portNo-1)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".54.2.2.3.8.1.2."+(portNo-1)).equals("1")){
										if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".54.2.2.2.88.1.3."+(portNo-1)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".54.2.2.2.88.1.3."+(portNo-1)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".54.2.2.2.88.1.3."+(portNo-1)).equals("1")){
											linkStatus = true;
										}else{
											linkStatus = false;	
										}
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}
						}else if(portIdent.equals("msXTP100GE40")){
							// Same three-level layout as the branch above, under a different
							// subtree.
							if(portNo == 0){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".57.2.3.3.24.1.7.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".57.2.3.3.24.1.7.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".57.2.3.3.24.1.7.0").equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".57.2.3.3.24.1.2.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".57.2.3.3.24.1.2.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".57.2.3.3.24.1.2.0").equals("1")){
										if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".57.2.3.2.152.1.2.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".57.2.3.2.152.1.2.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".57.2.3.2.152.1.2.0").equals("1")){
											linkStatus = true;
										}else{
											linkStatus = false;	
										}
									}else{
										linkStatus = false;	
									}
								}else {
									linkStatus = false;	
								}
							}else{
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".57.2.2.3.8.1.7."+(portNo-1)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".57.2.2.3.8.1.7."+(portNo-1)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".57.2.2.3.8.1.7."+(portNo-1)).equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".57.2.2.3.8.1.2."+(portNo-1)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".57.2.2.3.8.1.2."+(portNo-1)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".57.2.2.3.8.1.2."+(portNo-1)).equals("1")){
										if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".57.2.2.2.88.1.3."+(portNo-1)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".57.2.2.2.88.1.3."+(portNo-1)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".57.2.2.2.88.1.3."+(portNo-1)).equals("1")){
											linkStatus = true;
										}else{
											linkStatus = false;	
										}
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}
						}
					}
				}
			}
		}else if(hashMapSNMPData != null && (deviceType == GIGA10_SMALL || deviceType == GIGA10_SMALL_8SLOT || deviceType == GIGA10_BIG_6HU || deviceType == GIGA10_BIG_7HU)){
			// The same slot-matching scan over module table rows 0 to 24, followed by a check that
			// depends on the module identity string.
			String portIdent = "";
			int lpc = -1;
			for(int i=0; i<25; i++){
				if(hashMapSNMPData.containsKey(".1.3.6.1.4.1."+entOid+".7.1.2.1.1.2."+i) && hashMapSNMPData.get(".1.3.6.1.4.1."+entOid+".7.1.2.1.1.2."+i) != null && hashMapSNMPData.get(".1.3.6.1.4.1."+entOid+".7.1.2.1.1.2."+i).equals((moduleNo+1)+"")){
					if(hashMapSNMPData.containsKey(".1.3.6.1.4.1."+entOid+".7.1.2.1.1.3."+i) && hashMapSNMPData.get(".1.3.6.1.4.1."+entOid+".7.1.2.1.1.3."+i) != null){
						portIdent = hashMapSNMPData.get(".1.3.6.1.4.1."+entOid+".7.1.2.1.1.3."+i);
					}
					if(hashMapSNMPData.containsKey(".1.3.6.1.4.1."+entOid+".7.1.2.1.1.5."+i) && hashMapSNMPData.get(".1.3.6.1.4.1."+entOid+".7.1.2.1.1.5."+i) != null){
						try{lpc = Integer.parseInt(hashMapSNMPData.get(".1.3.6.1.4.1."+entOid+".7.1.2.1.1.5."+i));}catch(Exception ex){}
					}
					if(!portIdent.equals("") && lpc != -1){
						if(portIdent.equals("msXTP2G53R")){
							// Port 1 reads the ".3" subtree and port 0 the ".2" subtree, both with
							// fixed ".0" indexes. Other port numbers are not handled here and stay
							// true.
							if(portNo == 1){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".21.2.3.3.7.1.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".21.2.3.3.7.1.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".21.2.3.3.7.1.0").equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".21.2.3.3.24.4.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".21.2.3.3.24.4.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".21.2.3.3.24.4.0").equals("1")){
										linkStatus = true;				
									}else{
										linkStatus = false;	
									}
								}else {
									linkStatus = false;	
								}
							}else if(portNo == 0){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".21.2.2.3.8.1.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".21.2.2.3.8.1.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".21.2.2.3.8.1.0").equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".21.2.2.3.16.4.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".21.2.2.3.16.4.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".21.2.2.3.16.4.0").equals("1")){
										linkStatus = true;
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}
						}else if(portIdent.equals("msXTPAPC")){
							// Ports 0 and 1 share one module-wide key; higher ports stay true.
							if(portNo==0 || portNo==1){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".42.2.1.2.64.16.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".42.2.1.2.64.16.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".42.2.1.2.64.16.0").equals("1")){
									linkStatus = true;
								}else{
									linkStatus = false;	
								}
							}
						}else if(portIdent.equals("msXTPO6006MP")){
							// Ports 0 to 5 are indexed directly in the ".2" subtree. Port 6 and
							// above are rebased into the ".3" subtree as portNo-6, so port 7 reads
							// index 1. Both keys must be "1".
							if(portNo <= 5){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".70.2.2.3.8.1.2."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".70.2.2.3.8.1.2."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".70.2.2.3.8.1.2."+portNo).equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".70.2.2.2.88.1.3."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".70.2.2.2.88.1.3."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".70.2.2.2.88.1.3."+portNo).equals("1")){
										linkStatus = true;
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}else{
								int portMapped = portNo-6;
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".70.2.3.3.24.1.2."+portMapped) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".70.2.3.3.24.1.2."+portMapped) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".70.2.3.3.24.1.2."+portMapped).equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".70.2.3.2.152.1.3."+portMapped) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".70.2.3.2.152.1.3."+portMapped) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".70.2.3.2.152.1.3."+portMapped).equals("1")){
										linkStatus = true;
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}
						}else if(portIdent.equals("msXTP20020E40MA")){
							if(portNo <= 19){
								// Ports 2, 5, 8 and 11 are always reported without link for this
								// module. The other ports up to 19 read two keys indexed by
								// portNo.
								if(portNo != 2 && portNo != 5 && portNo != 8 && portNo != 11){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".69.2.2.3.8.1.2."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".69.2.2.3.8.1.2."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".69.2.2.3.8.1.2."+portNo).equals("1")){
										if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".69.2.2.2.152.1.3."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".69.2.2.2.152.1.3."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".69.2.2.2.152.1.3."+portNo).equals("1")){
											linkStatus = true;
										}else{
											linkStatus = false;	
										}
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;
								}
							}else{
								// Ports from 20 upward are rebased to start at 0 in the ".3"
								// subtree; for example, port 21 reads index 1.
								int portMapped = portNo-20;
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".69.2.3.3.40.1.2."+portMapped) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".69.2.3.3.40.1.2."+portMapped) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".69.2.3.3.40.1.2."+portMapped).equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".69.2.3.2.196.1.2."+portMapped) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".69.2.3.2.196.1.2."+portMapped) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".69.2.3.2.196.1.2."+portMapped).equals("1")){
										linkStatus = true;
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}
						}else if(portIdent.equals("msXTP200G20MPF-PM")){
							// Same split as the previous module: ports 0 to 19 are indexed
							// directly, and port 20 and above are rebased by 20. There are no
							// excluded ports here.
							if(portNo <= 19){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".87.2.2.3.8.1.2."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".87.2.2.3.8.1.2."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".87.2.2.3.8.1.2."+portNo).equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".87.2.2.2.152.1.3."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".87.2.2.2.152.1.3."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".87.2.2.2.152.1.3."+portNo).equals("1")){
										linkStatus = true;
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}else{
								int portMapped = portNo-20;
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".87.2.3.3.40.1.2."+portMapped) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".87.2.3.3.40.1.2."+portMapped) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".87.2.3.3.40.1.2."+portMapped).equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".87.2.3.2.196.1.2."+portMapped) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".87.2.3.2.196.1.2."+portMapped) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".87.2.3.2.196.1.2."+portMapped).equals("1")){
										linkStatus = true;
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}
						}else if(portIdent.equals("PM_100G-AGG") || portIdent.equals("msXTP100G-AGG")){
							// Ports 0 to 9 are indexed directly. Every port from 10 upward reads
							// the same index-0 keys, so they all report the same state.
							if(portNo <= 9){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".91.2.2.3.8.1.2."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".91.2.2.3.8.1.2."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".91.2.2.3.8.1.2."+portNo).equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".91.2.2.2.152.1.3."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".91.2.2.2.152.1.3."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".91.2.2.2.152.1.3."+portNo).equals("1")){
										linkStatus = true;
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}else{
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".91.2.3.3.40.1.2.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".91.2.3.3.40.1.2.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".91.2.3.3.40.1.2.0").equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".91.2.3.2.196.1.2.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".91.2.3.2.196.1.2.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".91.2.3.2.196.1.2.0").equals("1")){
										linkStatus = true;
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}
						}else if(portIdent.equals("msXTPCRYPTO")){
							// Same split as the previous module, under its own subtree: ports 0 to
							// 9 are indexed and all higher ports share index 0.
							if(portNo <= 9){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".96.2.2.3.8.1.2."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".96.2.2.3.8.1.2."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".96.2.2.3.8.1.2."+portNo).equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".96.2.2.2.152.1.3."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".96.2.2.2.152.1.3."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".96.2.2.2.152.1.3."+portNo).equals("1")){
										linkStatus = true;
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}else{
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".96.2.3.3.40.1.2.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".96.2.3.3.40.1.2.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".96.2.3.3.40.1.2.0").equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".96.2.3.2.196.1.2.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".96.2.3.2.196.1.2.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".96.2.3.2.196.1.2.0").equals("1")){
										linkStatus = true;
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}
						}else if(portIdent.equals("msXTPCRYPTO-E100-PM")){
							// Ports 0 and 1 are indexed directly; all higher ports share the
							// index-0 keys of the ".3" subtree.
							if(portNo <= 1){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".101.2.2.3.8.1.2."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".101.2.2.3.8.1.2."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".101.2.2.3.8.1.2."+portNo).equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".101.2.2.2.152.1.3."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".101.2.2.2.152.1.3."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".101.2.2.2.152.1.3."+portNo).equals("1")){
										linkStatus = true;
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}else{
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".101.2.3.3.40.1.2.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".101.2.3.3.40.1.2.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".101.2.3.3.40.1.2.0").equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".101.2.3.2.196.1.2.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".101.2.3.2.196.1.2.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".101.2.3.2.196.1.2.0").equals("1")){
										linkStatus = true;
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}
						}else if(portIdent.equals("msXTP200FRS02") || portIdent.equals("PM_200FRS02")){
							// Ports 0 and 1 are indexed directly; all higher ports share the
							// index-0 keys of the ".3" subtree.
							if(portNo <= 1){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".90.2.2.3.8.1.2."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".90.2.2.3.8.1.2."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".90.2.2.3.8.1.2."+portNo).equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".90.2.2.2.152.1.3."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".90.2.2.2.152.1.3."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".90.2.2.2.152.1.3."+portNo).equals("1")){
										linkStatus = true;
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}else{
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".90.2.3.3.40.1.2.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".90.2.3.3.40.1.2.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".90.2.3.3.40.1.2.0").equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".90.2.3.2.196.1.2.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".90.2.3.2.196.1.2.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".90.2.3.2.196.1.2.0").equals("1")){
										linkStatus = true;
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}
						}else if(portIdent.equals("msXTP1G2TDM4")){
							// Port 4 reads fixed index-0 keys in the ".3" subtree. Every other
							// port reads the ".2" subtree with index portNo, not portNo-1.
							if(portNo == 4){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".16.2.3.3.7.1.2.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".16.2.3.3.7.1.2.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".16.2.3.3.7.1.2.0").equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".16.2.3.3.64.1.5.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".16.2.3.3.64.1.5.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".16.2.3.3.64.1.5.0").equals("1")){
										linkStatus = true;
									}else{
										linkStatus = false;	
									}
								}else{
									 linkStatus = false;	
								}
							}else{
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".16.2.2.3.8.1.2."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".16.2.2.3.8.1.2."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".16.2.2.3.8.1.2."+portNo).equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".16.2.2.3.16.1.5."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".16.2.2.3.16.1.5."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".16.2.2.3.16.1.5."+portNo).equals("1")){
										linkStatus = true;
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}
						}else if(portIdent.equals("msXTP10GLH") || portIdent.equals("msXTP10GVLH") || portIdent.equals("msXTPC10G") || portIdent.equals("msXTPC10GHC")){
							// Port 1 reads the ".2" subtree and port 0 the ".3" subtree. Other
							// port numbers stay true.
							if(portNo == 1){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".10.2.2.3.8.1.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".10.2.2.3.8.1.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".10.2.2.3.8.1.0").equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".10.2.2.3.16.4.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".10.2.2.3.16.4.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".10.2.2.3.16.4.0").equals("1")){
										linkStatus = true;
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}else if(portNo == 0){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".10.2.3.3.7.1.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".10.2.3.3.7.1.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".10.2.3.3.7.1.0").equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".10.2.3.3.133.16.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".10.2.3.3.133.16.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".10.2.3.3.133.16.0").equals("1")){
										linkStatus = true;
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}
						}else if(portIdent.equals("PM_OTDR") || portIdent.equals("msXTPOTDR-PM")){
							// Both ports of this module are always reported without link; other
							// port numbers stay true.
							if(portNo == 0){
								linkStatus = false;
							}else if(portNo == 1){
								linkStatus = false;
							}
						}else if(portIdent.equals("msXTP10GRR") || portIdent.equals("msXTP10GRRT")){
							// Port 0 reads the ".3" subtree and port 1 the ".2" subtree. Other
							// port numbers stay true.
							if(portNo == 0){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".8.2.3.3.7.1.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".8.2.3.3.7.1.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".8.2.3.3.7.1.0").equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".8.2.3.3.27.4.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".8.2.3.3.27.4.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".8.2.3.3.27.4.0").equals("1")){
										linkStatus = true;
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}else if(portNo == 1){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".8.2.2.3.8.1.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".8.2.2.3.8.1.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".8.2.2.3.8.1.0").equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".8.2.2.3.19.4.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".8.2.2.3.19.4.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".8.2.2.3.19.4.0").equals("1")){
										linkStatus = true;
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}
						}else if(portIdent.equals("msXTP10GTDM4V")){
							// Ports 0 and 1 are indexed by portNo in the ".3" subtree. Port 6
							// needs two keys, the first at index 6 and the second at index 5. All
							// other ports read a single key at index portNo-1, so port 3 reads
							// index 2.
							if(portNo == 0 || portNo == 1){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".32.2.3.3.7.1.2."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".32.2.3.3.7.1.2."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".32.2.3.3.7.1.2."+portNo).equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".32.2.3.3.133.1.17."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".32.2.3.3.133.1.17."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".32.2.3.3.133.1.17."+portNo).equals("1")){
										linkStatus = true;
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							
							}else if(portNo == 6){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".32.2.2.3.8.1.2."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".32.2.2.3.8.1.2."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".32.2.2.3.8.1.2."+portNo).equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".32.2.2.3.16.1.5."+(portNo-1)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".32.2.2.3.16.1.5."+(portNo-1)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".32.2.2.3.16.1.5."+(portNo-1)).equals("1")){
										linkStatus = true;
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}else{
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".32.2.2.3.16.1.5."+(portNo-1)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".32.2.2.3.16.1.5."+(portNo-1)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".32.2.2.3.16.1.5."+(portNo-1)).equals("1")){
									linkStatus = true;
								}else{
									linkStatus = false;	
								}	
							}
						}else if(portIdent.equals("msXTP10GTDM2")){
							// Every port other than 0 and 1 reads the same three index-0 keys, so
							// they all report the same state. Ports 0 and 1 use portNo for the
							// first two keys and portNo-1 for the third.
							if(portNo != 0 && portNo != 1){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".50.2.2.3.8.1.2.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".50.2.2.3.8.1.2.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".50.2.2.3.8.1.2.0").equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".50.2.2.3.8.1.7.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".50.2.2.3.8.1.7.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".50.2.2.3.8.1.7.0").equals("1")){
										if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".50.2.2.3.16.1.5.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".50.2.2.3.16.1.5.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".50.2.2.3.16.1.5.0").equals("1")){
											linkStatus = true;
										}else{
											linkStatus = false;	
										}
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}else{
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".50.2.3.3.7.1.2."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".50.2.3.3.7.1.2."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".50.2.3.3.7.1.2."+portNo).equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".50.2.3.3.7.1.7."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".50.2.3.3.7.1.7."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".50.2.3.3.7.1.7."+portNo).equals("1")){
										if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".50.2.3.3.133.1.17."+(portNo-1)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".50.2.3.3.133.1.17."+(portNo-1)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".50.2.3.3.133.1.17."+(portNo-1)).equals("1")){
											linkStatus = true;
										}else{
											linkStatus = false;	
										}
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}
						}else if(portIdent.equals("msXTP8GRR")){
							// Port 0 reads the ".3" subtree and port 1 the ".2" subtree. Other
							// port numbers stay true.
							if(portNo == 0){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".48.2.3.3.7.1.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".48.2.3.3.7.1.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".48.2.3.3.7.1.0").equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".48.2.3.3.27.4.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".48.2.3.3.27.4.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".48.2.3.3.27.4.0").equals("1")){
										linkStatus = true;
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}else if(portNo == 1){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".48.2.2.3.8.1.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".48.2.2.3.8.1.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".48.2.2.3.8.1.0").equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".48.2.2.3.19.4.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".48.2.2.3.19.4.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".48.2.2.3.19.4.0").equals("1")){
										linkStatus = true;
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}
						}else if(portIdent.equals("msXTPOSC")){
							// Port 1 reads the ".3" subtree and port 0 the ".2" subtree. Other
							// port numbers stay true.
							if(portNo == 1){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".14.2.3.3.7.1.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".14.2.3.3.7.1.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".14.2.3.3.7.1.0").equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".14.2.3.3.24.4.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".14.2.3.3.24.4.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".14.2.3.3.24.4.0").equals("1")){
										linkStatus = true;
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}else if(portNo == 0){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".14.2.2.3.8.1.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".14.2.2.3.8.1.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".14.2.2.3.8.1.0").equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".14.2.2.3.16.4.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".14.2.2.3.16.4.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".14.2.2.3.16.4.0").equals("1")){
										linkStatus = true;
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}
						}else if(portIdent.equals("msXTP10GTDMXC") || portIdent.equals("msXTP10GTDM8") || portIdent.equals("msXTP10GTDM8T") || portIdent.equals("msXTP10GD")){
							// For these modules lpc sets how many leading ports live in the ".3"
							// subtree. With lpc 1 only port 0 does, and port n from 1 upward reads
							// index n-1 in the ".2" subtree. Any lpc other than 1 or 2 leaves the
							// result true.
							if(lpc == 1){
								if(portNo == 0){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.3.3.7.1.2."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.3.3.7.1.2."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.3.3.7.1.2."+portNo).equals("1")){
										if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.3.3.7.1.7."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.3.3.7.1.7."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.3.3.7.1.7."+portNo).equals("1")){
											if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.3.3.133.1.17."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.3.3.133.1.17."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.3.3.133.1.17."+portNo).equals("1")){
												linkStatus = true;	
											}else{
												linkStatus = false;	
											}
										}else{
											linkStatus = false;	
										}
									}else {
										linkStatus = false;	
									}
								}else{
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.2.3.8.1.2."+(portNo-1)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.2.3.8.1.2."+(portNo-1)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.2.3.8.1.2."+(portNo-1)).equals("1")){
										if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.2.3.8.1.7."+(portNo-1)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.2.3.8.1.7."+(portNo-1)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.2.3.8.1.7."+(portNo-1)).equals("1")){
											if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.2.3.16.1.5."+(portNo-1)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.2.3.16.1.5."+(portNo-1)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.2.3.16.1.5."+(portNo-1)).equals("1")){
												linkStatus = true;	
											}else{
												linkStatus = false;	
											}
										}else{
											linkStatus = false;	
										}
									}else{
										linkStatus = false;	
									}
								}
							}else if(lpc == 2){
								// With lpc 2, ports 0 and 1 read the ".3" subtree and port n from
								// 2 upward reads index n-2; for example, port 5 reads index 3.
								if(portNo == 0 || portNo == 1){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.3.3.7.1.2."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.3.3.7.1.2."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.3.3.7.1.2."+portNo).equals("1")){
										if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.3.3.7.1.7."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.3.3.7.1.7."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.3.3.7.1.7."+portNo).equals("1")){
											if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.3.3.133.1.17."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.3.3.133.1.17."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.3.3.133.1.17."+portNo).equals("1")){
												linkStatus = true;
											}else{
												linkStatus = false;	
											}
										}else{
											linkStatus = false;	
										}
									}else{
										linkStatus = false;	
									}
								}else{
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.2.3.8.1.2."+(portNo-2)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.2.3.8.1.2."+(portNo-2)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.2.3.8.1.2."+(portNo-2)).equals("1")){
										if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.2.3.8.1.7."+(portNo-2)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.2.3.8.1.7."+(portNo-2)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.2.3.8.1.7."+(portNo-2)).equals("1")){
											if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.2.3.16.1.5."+(portNo-2)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.2.3.16.1.5."+(portNo-2)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.2.3.16.1.5."+(portNo-2)).equals("1")){
												linkStatus = true;
											}else{
												linkStatus = false;	
											}
										}else{
											linkStatus = false;	
										}
									}else{
										linkStatus = false;	
									}
								}
							}
						}else if(portIdent.equals("msXTP10GTDM8DC") || portIdent.equals("msXTP10GTDM8GE") || portIdent.equals("msXTP10G8GEC")){
							// Only lpc 2 is handled for these modules, with ports 0 and 1 in the
							// ".3" subtree and the rest rebased by 2. Any other lpc stays true.
							if(lpc == 2){
								if(portNo == 0 || portNo == 1){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".27.2.3.3.7.1.2."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".27.2.3.3.7.1.2."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".27.2.3.3.7.1.2."+portNo).equals("1")){
										if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".27.2.3.3.7.1.7."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".27.2.3.3.7.1.7."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".27.2.3.3.7.1.7."+portNo).equals("1")){
											if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".27.2.3.3.133.1.17."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".27.2.3.3.133.1.17."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".27.2.3.3.133.1.17."+portNo).equals("1")){
												linkStatus = true;
											}else{
												linkStatus = false;	
											}
										}else{
											linkStatus = false;	
										}
									}else{
										linkStatus = false;	
									}
								}else{
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".27.2.2.3.8.1.2."+(portNo-2)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".27.2.2.3.8.1.2."+(portNo-2)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".27.2.2.3.8.1.2."+(portNo-2)).equals("1")){
										if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".27.2.2.3.8.1.7."+(portNo-2)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".27.2.2.3.8.1.7."+(portNo-2)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".27.2.2.3.8.1.7."+(portNo-2)).equals("1")){
											if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".27.2.2.3.16.1.5."+(portNo-2)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".27.2.2.3.16.1.5."+(portNo-2)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".27.2.2.3.16.1.5."+(portNo-2)).equals("1")){
												linkStatus = true;
											}else{
												linkStatus = false;	
											}
										}else{
											linkStatus = false;	
										}
									}else{
										linkStatus = false;	
									}
								}
							}
						}else if(portIdent.equals("msXTP10G8MPC") || portIdent.equals("msXTP10G8MPLH") || portIdent.equals("msXTP10G8MPHC")){
							// Only lpc 2 is handled, with the same rebasing by 2 as the branch
							// above.
							if(lpc == 2){
								if(portNo == 0 || portNo == 1){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".47.2.3.3.7.1.2."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".47.2.3.3.7.1.2."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".47.2.3.3.7.1.2."+portNo).equals("1")){
										if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".47.2.3.3.7.1.7."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".47.2.3.3.7.1.7."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".47.2.3.3.7.1.7."+portNo).equals("1")){
											if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".47.2.3.3.133.1.17."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".47.2.3.3.133.1.17."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".47.2.3.3.133.1.17."+portNo).equals("1")){
												linkStatus = true;
											}else{
												linkStatus = false;	
											}
										}else{
											linkStatus = false;	
										}
									}else{
										linkStatus = false;	
									}
								}else{
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".47.2.2.3.8.1.2."+(portNo-2)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".47.2.2.3.8.1.2."+(portNo-2)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".47.2.2.3.8.1.2."+(portNo-2)).equals("1")){
										if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".47.2.2.3.8.1.7."+(portNo-2)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".47.2.2.3.8.1.7."+(portNo-2)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".47.2.2.3.8.1.7."+(portNo-2)).equals("1")){
											if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".47.2.2.3.16.1.5."+(portNo-2)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".47.2.2.3.16.1.5."+(portNo-2)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".47.2.2.3.16.1.5."+(portNo-2)).equals("1")){
												linkStatus = true;
											}else{
												linkStatus = false;	
											}
										}else{
											linkStatus = false;	
										}
									}else{
										linkStatus = false;	
									}
								}
							}
						}else if(portIdent.equals("msXTP10GTDM5") || portIdent.equals("msXTP10GTDM5T")){
							// Port 0 reads the ".3" subtree; port n from 1 upward reads index n-1
							// in the ".2" subtree.
							if(portNo == 0){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".26.2.3.3.7.1.2."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".26.2.3.3.7.1.2."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".26.2.3.3.7.1.2."+portNo).equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".26.2.3.3.7.1.7."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".26.2.3.3.7.1.7."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".26.2.3.3.7.1.7."+portNo).equals("1")){
										if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".26.2.3.3.133.1.17."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".26.2.3.3.133.1.17."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".26.2.3.3.133.1.17."+portNo).equals("1")){
											linkStatus = true;
										}else{
											linkStatus = false;	
										}
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}else{
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".26.2.2.3.8.1.2."+(portNo-1)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".26.2.2.3.8.1.2."+(portNo-1)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".26.2.2.3.8.1.2."+(portNo-1)).equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".26.2.2.3.8.1.7."+(portNo-1)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".26.2.2.3.8.1.7."+(portNo-1)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".26.2.2.3.8.1.7."+(portNo-1)).equals("1")){
										if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".26.2.2.3.16.1.5."+(portNo-1)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".26.2.2.3.16.1.5."+(portNo-1)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".26.2.2.3.16.1.5."+(portNo-1)).equals("1")){
											linkStatus = true;
										}else{
											linkStatus = false;	
										}
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}
						}else if(portIdent.equals("msXTP10GTDM4") || portIdent.equals("msXTP10GTDM4T") || portIdent.equals("msXTP10GTD")){
							// Only lpc 1 is handled, with port 0 in the ".3" subtree and the rest
							// rebased by 1. Any other lpc stays true.
							if(lpc == 1){
								if(portNo == 0){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".18.2.3.3.7.1.2."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".18.2.3.3.7.1.2."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".18.2.3.3.7.1.2."+portNo).equals("1")){
										if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".18.2.3.3.7.1.7."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".18.2.3.3.7.1.7."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".18.2.3.3.7.1.7."+portNo).equals("1")){
											if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".18.2.3.3.133.1.17."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".18.2.3.3.133.1.17."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".18.2.3.3.133.1.17."+portNo).equals("1")){
												linkStatus = true;
											}else{
												linkStatus = false;	
											}
										}else{
											linkStatus = false;	
										}
									}else{
										linkStatus = false;	
									}
								}else{
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".18.2.2.3.8.1.2."+(portNo-1)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".18.2.2.3.8.1.2."+(portNo-1)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".18.2.2.3.8.1.2."+(portNo-1)).equals("1")){
										if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".18.2.2.3.8.1.7."+(portNo-1)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".18.2.2.3.8.1.7."+(portNo-1)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".18.2.2.3.8.1.7."+(portNo-1)).equals("1")){
											if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".18.2.2.3.16.1.5."+(portNo-1)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".18.2.2.3.16.1.5."+(portNo-1)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".18.2.2.3.16.1.5."+(portNo-1)).equals("1")){
												linkStatus = true;
											}else{
												linkStatus = false;	
											}
										}else{
											linkStatus = false;	
										}
									}else{
										linkStatus = false;	
									}
								}
							}
						}else if(portIdent.equals("msXTP4G43R")){
							// Even ports map to the ".2" subtree at portNo/2 and odd ports to the
							// ".3" subtree at (portNo-1)/2. For example, port 4 reads ".2" index 2
							// and port 5 reads ".3" index 2. Ports above 7 stay true. Reassigning
							// portNo here does not affect any later check, because the method
							// returns at the end of this loop iteration.
							if(portNo == 0 || portNo == 2 || portNo == 4 || portNo == 6){
								portNo = portNo/2;
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".25.2.2.3.8.1.2."+(portNo)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".25.2.2.3.8.1.2."+(portNo)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".25.2.2.3.8.1.2."+(portNo)).equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".25.2.2.3.8.1.7."+(portNo)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".25.2.2.3.8.1.7."+(portNo)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".25.2.2.3.8.1.7."+(portNo)).equals("1")){
										if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".25.2.2.3.16.1.5."+(portNo)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".25.2.2.3.16.1.5."+(portNo)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".25.2.2.3.16.1.5."+(portNo)).equals("1")){
											linkStatus = true;	
										}else{
											linkStatus = false;	
										}
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}else if(portNo == 1 || portNo == 3 || portNo == 5 || portNo == 7){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".25.2.3.3.12.1.2."+((portNo-1)/2)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".25.2.3.3.12.1.2."+((portNo-1)/2)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".25.2.3.3.12.1.2."+((portNo-1)/2)).equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".25.2.3.3.12.1.7."+((portNo-1)/2)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".25.2.3.3.12.1.7."+((portNo-1)/2)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".25.2.3.3.12.1.7."+((portNo-1)/2)).equals("1")){
										if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".25.2.3.3.20.1.5."+((portNo-1)/2)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".25.2.3.3.20.1.5."+((portNo-1)/2)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".25.2.3.3.20.1.5."+((portNo-1)/2)).equals("1")){
											linkStatus = true;	
										}else{
											linkStatus = false;	
										}
									}else{
										linkStatus = false;	
									}
								}else {
									linkStatus = false;	
								}
							}
						}else if(portIdent.equals("msXTP16G43R")){
							// Same even/odd split as the branch above, under its own subtree.
							if(portNo == 0 || portNo == 2 || portNo == 4 || portNo == 6){
								portNo = portNo/2;
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".77.2.2.3.8.1.2."+(portNo)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".77.2.2.3.8.1.2."+(portNo)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".77.2.2.3.8.1.2."+(portNo)).equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".77.2.2.3.8.1.7."+(portNo)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".77.2.2.3.8.1.7."+(portNo)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".77.2.2.3.8.1.7."+(portNo)).equals("1")){
										if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".77.2.2.3.16.1.5."+(portNo)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".77.2.2.3.16.1.5."+(portNo)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".77.2.2.3.16.1.5."+(portNo)).equals("1")){
											linkStatus = true;
										}else{
											linkStatus = false;
										}
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}else if(portNo == 1 || portNo == 3 || portNo == 5 || portNo == 7){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".77.2.3.3.12.1.2."+((portNo-1)/2)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".77.2.3.3.12.1.2."+((portNo-1)/2)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".77.2.3.3.12.1.2."+((portNo-1)/2)).equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".77.2.3.3.12.1.7."+((portNo-1)/2)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".77.2.3.3.12.1.7."+((portNo-1)/2)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".77.2.3.3.12.1.7."+((portNo-1)/2)).equals("1")){
										if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".77.2.3.3.20.1.5."+((portNo-1)/2)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".77.2.3.3.20.1.5."+((portNo-1)/2)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".77.2.3.3.20.1.5."+((portNo-1)/2)).equals("1")){
											linkStatus = true;
										}else{
											linkStatus = false;
										}
									}else{
										linkStatus = false;	
									}
								}else {
									linkStatus = false;	
								}
							}
						}else if(portIdent.equals("msXTP2G5TDM3")){
							// portNo is shifted up by one before matching. Original ports 1 and 2
							// become ".2" indexes 0 and 1, original port 0 becomes ".2" index 2,
							// and original ports 3 and 4 become ".3" indexes 0 and 1. Any other
							// port stays true.
							portNo = portNo+1;
							if(portNo == 2 || portNo == 3){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".13.2.2.3.8.1.2."+(portNo-2)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".13.2.2.3.8.1.2."+(portNo-2)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".13.2.2.3.8.1.2."+(portNo-2)).equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".13.2.2.3.8.1.7."+(portNo-2)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".13.2.2.3.8.1.7."+(portNo-2)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".13.2.2.3.8.1.7."+(portNo-2)).equals("1")){
										if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".13.2.2.3.16.1.5."+(portNo-2)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".13.2.2.3.16.1.5."+(portNo-2)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".13.2.2.3.16.1.5."+(portNo-2)).equals("1")){
											linkStatus = true;	
										}else{
											linkStatus = false;	
										}
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}else if(portNo == 1){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".13.2.2.3.8.1.2."+(2)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".13.2.2.3.8.1.2."+(2)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".13.2.2.3.8.1.2."+(2)).equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".13.2.2.3.8.1.7."+(2)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".13.2.2.3.8.1.7."+(2)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".13.2.2.3.8.1.7."+(2)).equals("1")){
										if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".13.2.2.3.16.1.5."+(2)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".13.2.2.3.16.1.5."+(2)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".13.2.2.3.16.1.5."+(2)).equals("1")){
											linkStatus = true;	
										}else{
											linkStatus = false;	
										}
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}else if(portNo == 4 || portNo == 5){
								portNo = portNo-4;
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".13.2.3.3.4.1.2."+(portNo)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".13.2.3.3.4.1.2."+(portNo)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".13.2.3.3.4.1.2."+(portNo)).equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".13.2.3.3.4.1.7."+(portNo)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".13.2.3.3.4.1.7."+(portNo)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".13.2.3.3.4.1.7."+(portNo)).equals("1")){
										if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".13.2.3.3.160.1.5."+(portNo)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".13.2.3.3.160.1.5."+(portNo)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".13.2.3.3.160.1.5."+(portNo)).equals("1")){
											linkStatus = true;	
										}else{
											linkStatus = false;	
										}
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}
						}else if(portIdent.equals("msXTPOAB") || portIdent.equals("msXTPoab") || portIdent.equals("msXTPOAB-E")  || portIdent.equals("msXTPOAB-EO") || portIdent.equals("PMOAB-E")){
							// Ports 0 and 2 share one module-wide key; all other ports are
							// reported without link.
							if(portNo == 0 || portNo == 2){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".23.2.2.3.35.4.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".23.2.2.3.35.4.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".23.2.2.3.35.4.0").equals("1")){
									linkStatus = true;
								}else{
									linkStatus = false;	
								}
							}else{
								linkStatus = false;
							}
						}else if(portIdent.equals("msXTPOABP-E") || portIdent.equals("msXTPOABP-EO") || portIdent.equals("msXTPOABP-LC")){
							// Port 0 reads a ".2" key and port 1 a ".3" key; all other ports are
							// reported without link.
							if(portNo == 0){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".9.2.2.3.35.4.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".9.2.2.3.35.4.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".9.2.2.3.35.4.0").equals("1")){
									linkStatus = true;
								}else{
									linkStatus = false;	
								}
							}else if(portNo == 1){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".9.2.3.3.43.4.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".9.2.3.3.43.4.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".9.2.3.3.43.4.0").equals("1")){
									linkStatus = true;
								}else{
									linkStatus = false;	
								}
							}else{
								linkStatus = false;
							}
							
						}else if(portIdent.equals("msXTPOABP")  || portIdent.equals("msXTPoabp") || portIdent.equals("pm_oabp")){
							// Ports 0 to 3 all read the same key, so they always agree; higher
							// ports are reported without link.
							if(portNo == 0 || portNo == 2){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".9.2.2.3.35.4.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".9.2.2.3.35.4.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".9.2.2.3.35.4.0").equals("1")){
									linkStatus = true;
								}else{
									linkStatus = false;	
								}
							}else if(portNo == 1 || portNo == 3){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".9.2.2.3.35.4.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".9.2.2.3.35.4.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".9.2.2.3.35.4.0").equals("1")){
									linkStatus = true;
								}else{
									linkStatus = false;	
								}
							}else{
								linkStatus = false;
							}
						}else if(portIdent.equals("msXTPLPM1")){
							// Ports 0 and 1 each need two keys at indexes 0 and 1 respectively.
							// Port 2 is always reported with link, and higher ports without.
							if(portNo == 0){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".2.3.2.32.1.2.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".2.3.2.32.1.2.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".2.3.2.32.1.2.0").equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".2.3.2.32.1.4.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".2.3.2.32.1.4.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".2.3.2.32.1.4.0").equals("1")){
										linkStatus = true;
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}else if(portNo == 1){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".2.3.2.32.1.2.1") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".2.3.2.32.1.2.1") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".2.3.2.32.1.2.1").equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".2.3.2.32.1.4.1") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".2.3.2.32.1.4.1") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".2.3.2.32.1.4.1").equals("1")){
										linkStatus = true;
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}else if(portNo == 2){
								linkStatus = true;
							}else{
								linkStatus = false;
							}
						}else if(portIdent.equals("msXTPOAB-17")){
							// Port 0 reads a ".3" key and port 1 a ".2" key; higher ports are
							// reported without link.
							if(portNo == 0){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".61.2.3.3.43.4.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".61.2.3.3.43.4.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".61.2.3.3.43.4.0").equals("1")){
									linkStatus = true;
								}else{
									linkStatus = false;	
								}
							}else if(portNo == 1){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".61.2.2.3.35.4.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".61.2.2.3.35.4.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".61.2.2.3.35.4.0").equals("1")){
									linkStatus = true;
								}else{
									linkStatus = false;	
								}
							}else{
								linkStatus = false;
							}
						}else if(portIdent.equals("msXTPETH")){
							//port has no link support
							linkStatus = false;
						}else if(portIdent.equals("msXTPOAIL")){
							//port has no link support
							linkStatus = false;
						}
					}
					// The method returns after the first row whose slot matches, whether or not
					// its identity was recognised. Any later rows for the same slot are never
					// consulted. If no row matches, control falls through to the final return of
					// the default true.
					return linkStatus;
				}
			}
		}else if(hashMapSNMPData != null && (deviceType == SNMP_SWITCH_EXPERT_6TX || deviceType == SNMP_SWITCH_EXPERT_8TX_OLD || deviceType == SNMP_SWITCH_EXPERT_8TX || deviceType == SNMP_SWITCH_EXPERT_16TX)){
			// Link is evaluated only when the port state key equals "1". If the state is missing
			// or has another value, the result stays true.
			if(hashMapSNMPData.containsKey("swPortStatState."+(portNo+1)) && hashMapSNMPData.get("swPortStatState."+(portNo+1)).equals("1")){
				if(hashMapSNMPData.containsKey("swPortStatLink."+(portNo+1)) && hashMapSNMPData.get("swPortStatLink."+(portNo+1)).equals("1")){
					linkStatus = true;
				}else{
					linkStatus = false;
				}
			}
		}else if(hashMapSNMPData != null && deviceType == SNMP_SWITCH_MS453522M){
			// A missing state counts as enabled, and only a value containing "Disable" disables
			// the port. Link is a substring match on "up", so a missing link key means no link.
			boolean portEnabled = hashMapSNMPData.get("ms453522mPortStatusPortState."+(portNo+1)) == null || hashMapSNMPData.get("ms453522mPortStatusPortState."+(portNo+1)).indexOf("Disable") == -1;
			boolean portLink = hashMapSNMPData.get("ms453522mPortStatusLink."+(portNo+1)) != null && hashMapSNMPData.get("ms453522mPortStatusLink."+(portNo+1)).indexOf("up") != -1;
			if(portEnabled && portLink){
				linkStatus = true;
			}else{
				linkStatus = false;
			}
		}else if(hashMapSNMPData != null && deviceType == SNMP_SWITCH_MS400834M){
			// Both the enabled key and the link key must be present and equal "1"; a missing key
			// gives false.
			boolean portEnabled = hashMapSNMPData.get(".1.3.6.1.2.1.2.2.1.7."+(portNo+1)) != null && hashMapSNMPData.get(".1.3.6.1.2.1.2.2.1.7."+(portNo+1)).equals("1");
			boolean portLink = hashMapSNMPData.get(".1.3.6.1.2.1.2.2.1.8."+(portNo+1)) != null && hashMapSNMPData.get(".1.3.6.1.2.1.2.2.1.8."+(portNo+1)).equals("1");
			if(portEnabled && portLink){
				linkStatus = true;
			}else{
				linkStatus = false;
			}
		}else if(hashMapSNMPData != null && deviceType == SNMP_SWITCH_MS653410MX){
			// The interface index is portNo+1; port 0 reads index 1. Anything other than "1",
			// including a missing key, gives false.
			int ifIndex = portNo+1;
			if(getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.2.2.1.8."+ifIndex) && getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.2.2.1.8."+ifIndex).equals("1")){
				linkStatus = true;
			}else{
				linkStatus = false;
			}
		}else if(hashMapSNMPData != null && (deviceType == SNMP_SWITCH_UTEPO_MS400980M || deviceType == SNMP_SWITCH_UTEPO_MS657308PMX || deviceType == SNMP_SWITCH_UTEPO_L2_IND_8x1G_RJ_2x1G_SFP || deviceType == SNMP_SWITCH_UTEPO_L2_DESK_8x1G_RJ_2x1G_SFP || deviceType == SNMP_SWITCH_UTEPO_MS400981M || deviceType == SNMP_SWITCH_UTEPO_MS400990M)){
			// Same one-based index rule as the branch above; anything other than "1" gives false.
			int ifIndex = portNo+1;
			if(getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.2.2.1.8."+ifIndex) && getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.2.2.1.8."+ifIndex).equals("1")){
				linkStatus = true;
			}else{
				linkStatus = false;
			}
		}else if(deviceType == 100){
			// The port number is passed one-based. The boolean is turned into "ON"/"OFF" and back,
			// so exactly one of the two branches below always applies.
			String linkRes = Switch.getPortLink_Status(this, getUdpData("M", "ARTNO"), portNo+1) ? "ON" : "OFF";
			if(linkRes.equals("ON")){
				linkStatus = true;
			}else if(linkRes.equals("OFF")){
				linkStatus = false;
			}
		}else if(deviceType == 110){
			try{
				// If the stored "port_status" frame check fails, the port is reported without link
				// and no XML is read.
				if(!checkDeviceXmlDataFrame("port_status")){
					linkStatus = false;
					return linkStatus;
				}
				try{
					// Unlike the other branches, the zero-based portNo is passed unchanged. Any
					// exception from the lookup, or a null value on equals, is caught as no link
					// without being logged.
					String value = XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(this, "port_status", XmlHandler.xpath_status_port_status_link_up, portNo);
					return value.equals("1");
				}catch(Exception e){
					linkStatus = false;
					return linkStatus;
				}
			}catch(Exception e){
				// Only exceptions raised outside the inner lookup reach this catch and are logged.
				NmpLogManager.getLogManager().debugLog(e);
				linkStatus = false;
				return linkStatus;
			}
		}else if(deviceType == 112){
			try{
				// Ports are matched on a one-based "portNo" field inside the "list" array.
				JsonNode portsStatusJsonNode = JsonHandler.getJsonHandler().getDeviceJsonNode(this, "/api/v1/port/basic/status");
				if(portsStatusJsonNode != null && portsStatusJsonNode.has("list")){
					JsonNode portsStatusListJsonNode = portsStatusJsonNode.get("list");
					if(portsStatusListJsonNode != null && portsStatusListJsonNode.isArray()){
						Iterator<JsonNode> elementsList = portsStatusListJsonNode.elements();
						while(elementsList.hasNext()){
							JsonNode portStatusListJsonNode = elementsList.next();
							if(portStatusListJsonNode.has("portNo") && portStatusListJsonNode.get("portNo").asInt() == portNo+1 && portStatusListJsonNode.has("linkUp")){
								// Only the first element matching the port is used. A non-boolean
								// "linkUp" value reads as false.
								return portStatusListJsonNode.get("linkUp").asBoolean(false);
							}
						}
					}
				}
				// No matching element, or no usable list, leaves the default true.
				return linkStatus;
			}catch(Exception e){
				NmpLogManager.getLogManager().debugLog(e);
				linkStatus = false;
				return linkStatus;
			}
		}else if(deviceType == 113){
			try{
				// Ports are matched on a one-based "port" field inside the "ports" array.
				JsonNode portsStatusJsonNode = JsonHandler.getJsonHandler().getDeviceJsonNode(this, "/api/v1/ports/basic/status");
				if(portsStatusJsonNode != null && portsStatusJsonNode.has("ports")){
					JsonNode portsStatusListJsonNode = portsStatusJsonNode.get("ports");
					if(portsStatusListJsonNode != null && portsStatusListJsonNode.isArray()){
						Iterator<JsonNode> elementsList = portsStatusListJsonNode.elements();
						while(elementsList.hasNext()){
							JsonNode portStatusListJsonNode = elementsList.next();
							if(portStatusListJsonNode.has("port") && portStatusListJsonNode.get("port").asInt() == portNo+1 && portStatusListJsonNode.has("status")){
								// Only an exact status string counts as link; a missing or
								// non-text status reads as "" and gives false.
								return portStatusListJsonNode.get("status").asText("").equals("PORTS_STATUS_STATUS_UP");
							}
						}
					}
				}
				return linkStatus;
			}catch(Exception e){
				NmpLogManager.getLogManager().debugLog(e);
				linkStatus = false;
				return linkStatus;
			}
		}else if(deviceType == LMMP_DEVICE){
			// The slot is passed one-based and the port zero-based, as received.
			linkStatus = checkLmmpModuleLinkStatus(nodeId, unitId, moduleNo+1, portNo);
		}else if(deviceType == SNMP_NON_SELVEVIO){
			// Same one-based interface index and "1" rule as the other generic SNMP branches.
			int ifIndex = portNo+1;
			if(getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.2.2.1.8."+ifIndex) && getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.2.2.1.8."+ifIndex).equals("1")){
				linkStatus = true;
			}else{
				linkStatus = false;
			}
		}
		// Reached by every branch that does not return early. Device types matching no branch get
		// the default true.
		return linkStatus;
	}
	
}
