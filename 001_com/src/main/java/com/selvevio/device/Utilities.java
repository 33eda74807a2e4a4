/*
 * Converts data held by a DeviceObject into uniform per-module and per-port maps, and builds SWT
 * tables that show device-reported values. getModulesData and getModulesPortsData each branch on
 * the device type (SNMP module devices, UDP and XML switches, LMMP devices, modular 10G chassis)
 * and key every module by a "node:unit:slot" string, so callers can treat all device families
 * alike. The inner maps are keyed by the integer constants such as STATUS or PORT_ALIAS, and their
 * values are the string status codes defined alongside them. For the 10G chassis,
 * getModulesPortsData asks check10GDevicePortStatus about each port, and that method searches the
 * same SNMP map for the module's row. The static table helpers take their data and parent widgets
 * as arguments and use no instance state, and showIndexedValueWindow builds on
 * createIndexedValueTable.
 */
package com.selvevio.device;

import com.selvevio.TMv2.PortToPortLinkConnectionWindow;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.device.modular10GSystem.Modular10GSystemAdditionlActions;
import com.selvevio.device.modular10GSystem.Modular10GSystemVisualisation;
import com.selvevio.device.modular10GSystem.ModulesDescriptor_10G;
import com.selvevio.device.msSwitches.Switch;
import com.selvevio.device.xmlG6Switches.utilities.XmlHandler;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.lmmpProcessor.Lmmp;
import com.selvevio.lmmpProcessor.LmmpMsg;
import com.selvevio.log.NmpLogManager;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Iterator;
import java.util.function.BinaryOperator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Retrieves the data of the modules and their ports of a device.
 * 
 */
public class Utilities {

	/**
	 * Every instance method reads its data through this reference, so it must be set before either
	 * getter is called; with null, the first getDeviceType call throws.
	 */
	private DeviceObject device = null;
	
	/**	@param device The device whose data is read */
	public Utilities (DeviceObject device) {
		// Only the reference is kept, so later changes to the device's cached data show up in the
		// next call to the getters.
		this.device = device;
	}

	/** The "ARTICLE NUMBER" number Position in the module data */
	public static int ARTICLE_NO = 0;
	/** The "SERIAL NUMBER" number Position in the module data */
	public static int SERIAL_NO = 1;
	/** The "FIRMWARE VERSION" number Position in the module data */
	public static int FW_VER = 2;
	/** The "HARDWARE VERSION" number Position in the module data */
	public static int HW_VER = 3;
	/** The "TEMPERATURE" number Position in the module data */
	public static int TEMPERATURE = 4;
	/** The "STATUS" number Position in the module data */
	public static int STATUS = 5;
	
	/** The status of the module "module ok" */
	public static String MODULE_STATUS_OK = "1";
	/** The status of the module "spare mode" */
	public static String MODULE_STATUS_SPARE_MODE = "2";
	/** The status of the module "inactive" */
	public static String MODULE_STATUS_INACTIVE = "3";
	/** The status of the module "warning" */
	public static String MODULE_STATUS_WARNING = "4";
	/** The status of the module "alarm" */
	public static String MODULE_STATUS_ALARM = "5";
	/** The status of the module "unknown" */
	public static String MODULE_STATUS_UNKNOWN = "255";
	
	/* Port Data Specification in form [portIdentifier; portData]
	 * 
	 * 		[portIdentifier; portData] :
	 * 		portIdentifier - The identifier of the Port
	 * 		portData 	- The Data of the Port (see [defined constants for the element of the HashMap; it's value])
	 */
	
	/** The "PORT ALIAS" number Position in the module port data */
	public static int PORT_ALIAS = 0;
	/** The "PORT STATUS" number Position in the module port data */
	public static int PORT_STATUS = 1;
	
	/** The status of the port "port up" */
	public static String PORT_OK = "1";
	/** The status of the port "no signal" */
	public static String PORT_NO_SIGNAL = "2";
	/** The status of the port "port out of service" */
	public static String PORT_OUT_OF_SERVICE = "3";
	/** The status of the port "no sfp" */
	public static String PORT_NO_SFP_XFP = "4";
	/** The status of the port "port alarm" */
	public static String PORT_ALARM = "5";
	/** The status of the port "port looped" */
	public static String PORT_LOOPED = "6";
	/** The status of the port "port status unknown" */
	public static String PORT_STATUS_UNKNOWN = "255";
	
	/**
	 * @return The whole list of the modules available in the device and their related data.
	 */
	public HashMap<String, HashMap<Integer, String>> getModulesData(){
		
		// Outer key is "node:unit:slot"; each value maps ARTICLE_NO, SERIAL_NO, FW_VER, HW_VER,
		// TEMPERATURE or STATUS to a string. A module only gets the keys its data provides, so
		// callers must expect absent entries.
		HashMap<String, HashMap<Integer, String>> modulesData = new HashMap<String, HashMap<Integer, String>>();
		
		// Read once so every branch below tests the same value.
		int deviceType = device.getDeviceType();
		
		// This test stands apart from the if/else-if chain that starts further down; a device type
		// can match only one of them, so at most one branch fills the map.
		if (deviceType == DeviceTypeAndStatus.SNMP_2 || deviceType == DeviceTypeAndStatus.SNMP_3 
				|| deviceType == DeviceTypeAndStatus.SNMP_14 || deviceType == DeviceTypeAndStatus.SNMP_28){
			/*
			 * Retrieve module data for the modules implemented in SNMP
			 */
			
			if (device.getDeviceHashMapDataSNMP() != null){
				// The device type constant is also the upper slot bound here, so slots 1 up to
				// that value are probed; a slot counts as present only when its "artNo.<slot>"
				// entry exists and is not "unknown".
				for (int i = 1; i <= deviceType; i++){
					// The try is per slot, so a slot whose entries throw is skipped and the
					// remaining slots are still read.
					try {
						// A fresh map per slot; it is stored only when the article check below
						// passes.
						HashMap<Integer, String> moduleData = new HashMap<Integer, String>();
						
						// Slots whose article number is missing or "unknown" are left out of the
						// result entirely, so callers see no entry for empty slots.
						if (device.getDeviceHashMapDataSNMP().get("artNo." + i) != null 
								&& !device.getDeviceHashMapDataSNMP().get("artNo." + i).equals("unknown")){
							moduleData.put(Utilities.ARTICLE_NO, device.getDeviceHashMapDataSNMP().get("artNo." + i));
							// Serial number and temperature are copied only when present; FW_VER
							// and HW_VER are never set in this branch.
							if (device.getDeviceHashMapDataSNMP().get("serNo." + i) != null){
								moduleData.put(Utilities.SERIAL_NO, device.getDeviceHashMapDataSNMP().get("serNo." + i));
							}
							if (device.getDeviceHashMapDataSNMP().get("moduleTemp." + i) != null){
								moduleData.put(Utilities.TEMPERATURE, device.getDeviceHashMapDataSNMP().get("moduleTemp." + i));
							}
							// With no "moduleAlarm" entry the module gets no STATUS key at all,
							// which differs from the UNKNOWN status given for an unrecognised
							// alarm value.
							if (device.getDeviceHashMapDataSNMP().get("moduleAlarm." + i) != null){
								// Alarm value mapping: "0" becomes OK, "1" becomes ALARM, "2"
								// becomes INACTIVE and anything else UNKNOWN; for example "7"
								// yields "255".
								if (device.getDeviceHashMapDataSNMP().get("moduleAlarm." + i).equals("0")){
									moduleData.put(Utilities.STATUS, MODULE_STATUS_OK);
								}
								else if (device.getDeviceHashMapDataSNMP().get("moduleAlarm." + i).equals("1")){
									moduleData.put(Utilities.STATUS, MODULE_STATUS_ALARM);
								}
								else if (device.getDeviceHashMapDataSNMP().get("moduleAlarm." + i).equals("2")){
									moduleData.put(Utilities.STATUS, MODULE_STATUS_INACTIVE);
								}
								else {
									moduleData.put(Utilities.STATUS, MODULE_STATUS_UNKNOWN);
								}
							}
							
							// SNMP modules have no node or unit, so both leading parts are 0, e.g.
							// slot 3 becomes "0:0:3".
							modulesData.put("0:0:" + i, moduleData);
						}
					} catch (Exception e) {
						
					}
				}
			}
		}
		
		// A UDP switch is reported as a single module at "0:0:0" whose data all comes from its
		// cached UDP frames.
		if (deviceType == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP) {
			
			/*
			 * Retrieve module data for the modules implemented in UDP
			 */
			HashMap<Integer, String> moduleData = new HashMap<Integer, String>();
			// The "M" frame is read without checking it exists, unlike the "L" frame on the
			// hardware version line; whatever getUdpData returns for a missing frame is stored as
			// is.
			moduleData.put(Utilities.ARTICLE_NO, device.getUdpData("M", "ARTNO"));
			moduleData.put(Utilities.SERIAL_NO, device.getUdpData("M", "SERNO"));
			moduleData.put(Utilities.FW_VER, device.getUdpData("M", "SREV"));
			// The hardware version comes from a separate "L" frame and falls back to the literal
			// "unknown" when that frame has not been received.
			moduleData.put(Utilities.HW_VER, device.checkDeviceUdpDataFrame("L")?device.getUdpData("L", "HWS"):"unknown");
			moduleData.put(Utilities.TEMPERATURE, device.getUdpData("M", "TEMP"));
			// The status is fixed to OK for this family; no alarm data is consulted.
			moduleData.put(Utilities.STATUS, MODULE_STATUS_OK);
			
			// Stored at slot 0, the same key the XML branch uses, so a switch always appears as
			// one module.
			modulesData.put("0:0:0", moduleData);
		}
		else if (deviceType == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML) {
			/*
			 * Retrieve module data for the modules implemented in NMPapi
			 */
			HashMap<Integer, String> moduleData = new HashMap<Integer, String>();
			// Each identity field checks the "Y" frame separately and falls back to "unknown", so
			// a missing frame yields four "unknown" values rather than nulls.
			moduleData.put(Utilities.ARTICLE_NO, device.checkDeviceUdpDataFrame("Y")?device.getUdpData("Y", "ARTNO"):"unknown");
			moduleData.put(Utilities.SERIAL_NO, device.checkDeviceUdpDataFrame("Y")?device.getUdpData("Y", "SERNO"):"unknown");
			moduleData.put(Utilities.FW_VER, device.checkDeviceUdpDataFrame("Y")?device.getUdpData("Y", "FWVER"):"unknown");
			moduleData.put(Utilities.HW_VER, device.checkDeviceUdpDataFrame("Y")?device.getUdpData("Y", "HWVER"):"unknown");
			// Temperature comes from the XML "system_status" document instead of the UDP frame;
			// its result is stored unchecked.
			moduleData.put(Utilities.TEMPERATURE, XmlHandler.getXmlHandlerInstance().getValue_stax(device, "system_status", XmlHandler.xpath_status_system_temperature));
			moduleData.put(Utilities.STATUS, MODULE_STATUS_OK);
			
			modulesData.put("0:0:0", moduleData);
		}
		else if (deviceType == DeviceTypeAndStatus.LMMP_DEVICE){
			/*
			 * Retrieve module data for the LMMP devices
			 */
			try{
				// LMMP devices form a three-level tree of node, unit and slot; every slot of every
				// unit of every node becomes one module entry.
				Iterator<Integer> nodeIds = device.getLmmpDeviceNodeIds();
				// A null iterator means no node data yet, and the result then stays empty for this
				// family.
				if (nodeIds != null){
					while (nodeIds.hasNext()){
						int nodeId = nodeIds.next();
						// An id of -1 is skipped at both the node and unit level; such entries do
						// not name a real node or unit.
						if (nodeId != -1){
							Iterator<Integer> unitIds = device.getLmmpDeviceUnitIds(nodeId);
							while (unitIds.hasNext()){
								int unitId = unitIds.next();
								if (unitId != -1){
									// Only the key set of this map is used, and it supplies the
									// slot numbers of the modules in the unit.
									HashMap<Integer, String> modulesMap = device.getLmmpDeviceModulesList(nodeId, unitId);
									// The keys are copied to an array first, so the loop does not
									// iterate the device's live key set directly.
									for (int slotNo : modulesMap.keySet().toArray(new Integer[0])){
										HashMap<Integer, String> moduleData = new HashMap<Integer, String>();
										// Stays -1 when frame 26 is missing; in this method it is
										// only used to resolve the module name.
										int moduleTypeNo = -1;
										
										// frame 26: module type and LED state
										LmmpMsg ledsMsg = device.isLmmpFrameAvailable(nodeId, unitId, slotNo, 26)?
												device.getTeraMileDeviceData(nodeId, unitId, slotNo, 26):
												null;
						
										// Without frame 26 the module keeps no article, hardware
										// version or status entry.
										if (ledsMsg != null){
											// Byte 1 of frame 26 holds the module type number,
											// which Lmmp.resolveModuleName turns into the name
											// used as both article and hardware version.
											moduleTypeNo = ledsMsg.getBit8At(1);
											
											String moduleType = Lmmp.resolveModuleName(moduleTypeNo, true);
											moduleData.put(Utilities.ARTICLE_NO, moduleType);
											moduleData.put(Utilities.HW_VER, moduleType);
											// Byte 3 is a LED bit field checked in priority order:
											// spare mode 0x08, then alarm 0x02, then warning 0x04,
											// then OK 0x01. For 0x0A both spare and alarm are set
											// and spare mode wins; with none of these bits no
											// STATUS is stored.
											int ledStatus = ledsMsg.getBit8At(3);
											if ((ledStatus & 0x08) != 0)
												moduleData.put(Utilities.STATUS, MODULE_STATUS_SPARE_MODE);
											else if ((ledStatus & 0x02) != 0)
												moduleData.put(Utilities.STATUS, MODULE_STATUS_ALARM);
											else if ((ledStatus & 0x04) != 0)
												moduleData.put(Utilities.STATUS, MODULE_STATUS_WARNING);
											else if ((ledStatus & 0x01) != 0)
												moduleData.put(Utilities.STATUS, MODULE_STATUS_OK);
										}
										
										// frame 3: identification (serial number, firmware version)
										LmmpMsg idMsg = device.isLmmpFrameAvailable(nodeId, unitId, slotNo, 3)?
												device.getTeraMileDeviceData(nodeId, unitId, slotNo, 3):
												null;
										
										// Frame 3 supplies identification: a 32-bit serial number
										// at offset 4, written in decimal, and a 24-character
										// firmware string at offset 106.
										if (idMsg != null){
											moduleData.put(Utilities.SERIAL_NO, String.valueOf(idMsg.getBit32At(4)));
											
											String fwVer = idMsg.getStringAt(106, 24);
											moduleData.put(Utilities.FW_VER, fwVer);
											
										}
										
										// frame 14: status blocks
										LmmpMsg statusMsg = device.isLmmpFrameAvailable(nodeId, unitId, slotNo, 14)?
												device.getTeraMileDeviceData(nodeId, unitId, slotNo, 14):
												null;
										// Frame 14 is a list of blocks: byte 1 gives the block
										// count, and each block starts with a subcode byte and a
										// length byte followed by that many data bytes.
										if (statusMsg != null){
											// The first block begins right after the count byte,
											// at offset 2.
											int ofs = 2;
											int blocks;
											int len = 0;
											// parse the message for the needed values
											for (blocks = statusMsg.getBit8At(1); blocks > 0; blocks --){
												// get the subcode length
												len = statusMsg.getBit8At(ofs + 1);
												// get the subcode (8 bit)
												if (statusMsg.getBit8At(ofs) == 'C'){		// temperature
							        				// The temperature byte sits 11 bytes into the block;
							        				// for subcodes 'C' and 'B' only its low seven bits
							        				// are kept, so a byte of 158 is stored as "30".
							        				moduleData.put(Utilities.TEMPERATURE, Integer.toString(statusMsg.getBit8At(ofs + 1 + 10) & 127));
												}
												else if (statusMsg.getBit8At(ofs) == 'B'){		// temperature
							        				// Same offset and masking as the 'C' case; if
							        				// several such blocks appear, the last one read
							        				// wins.
							        				moduleData.put(Utilities.TEMPERATURE, Integer.toString(statusMsg.getBit8At(ofs + 1 + 10) & 127));
												}
												else if (statusMsg.getBit8At(ofs) == 'A'){		// temperature
							        				// For subcode 'A' the whole byte is stored without
							        				// masking, and the break stops the scan, so later
							        				// blocks cannot replace this temperature.
							        				moduleData.put(Utilities.TEMPERATURE, Integer.toString(statusMsg.getBit8At(ofs + 1 + 10)));
							        				break;
												}
							    				
												// Skips this block's data plus its two header bytes;
												// a block at offset 2 with length 12 moves the scan
												// to offset 16.
												ofs += len + 2;
											}
										}
										
										// The entry is added even when no frame was available, so
										// every listed slot appears, possibly with an empty data
										// map.
										modulesData.put(nodeId + ":" + unitId + ":" + slotNo, moduleData);								
									}
								}
							}
						}
					}
				}
			}
			catch (Exception e){
				
			}
		}
		else if (deviceType == DeviceTypeAndStatus.GIGA10_SMALL || deviceType == DeviceTypeAndStatus.GIGA10_SMALL_8SLOT 
				|| deviceType == DeviceTypeAndStatus.GIGA10_BIG_6HU || deviceType == DeviceTypeAndStatus.GIGA10_BIG_7HU ){
			/*
			 * Retrieve module data for the 10G device (combined data saved in SNMP hashMap)
			 */
			
			if (device.getDeviceHashMapDataSNMP() != null){
				
				/*
				 * Retrieving management module data
				 */
				HashMap<Integer, String> moduleData = new HashMap<Integer, String>();
				// The management module has no article number in the data, so the fixed label
				// "MGNT" is used and stored at slot 0.
				moduleData.put(Utilities.ARTICLE_NO, "MGNT");
				
				// Serial and firmware are copied only when their keys exist; otherwise the module
				// simply lacks those entries.
				if (device.getDeviceHashMapDataSNMP() != null &&
						device.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.4.1.20044.7.6.1.0")){
					moduleData.put(Utilities.SERIAL_NO, device.getDeviceHashMapDataSNMP().get(".1.3.6.1.4.1.20044.7.6.1.0"));
				}
				if (device.getDeviceHashMapDataSNMP() != null &&
						device.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.4.1.20044.7.6.2.0")){
					moduleData.put(Utilities.FW_VER, device.getDeviceHashMapDataSNMP().get(".1.3.6.1.4.1.20044.7.6.2.0"));
				}
				if (device.getDeviceHashMapDataSNMP() != null &&
						device.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.4.1.20044.7.2.1.0.9.0")){
					// A value of "2" means alarm and any other value means OK; without the key the
					// status becomes UNKNOWN instead of being left out.
					moduleData.put(Utilities.STATUS, device.getDeviceHashMapDataSNMP().get(".1.3.6.1.4.1.20044.7.2.1.0.9.0").equals("2")? MODULE_STATUS_ALARM : MODULE_STATUS_OK);
				}
				else
					moduleData.put(Utilities.STATUS, MODULE_STATUS_UNKNOWN);
				
				// Slot 0 is reserved for the management module; plugged modules below use
				// positions 1 to 20.
				modulesData.put("0:0:0", moduleData);
				
				
				/*
				 * Retrieving fan module data
				 */
				moduleData = new HashMap<Integer, String>();
				// Two fan keys are tried in turn; the first one present decides the fan's article
				// label and status.
				if (device.getDeviceHashMapDataSNMP() != null &&
						device.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.4.1.20044.45.2.1.3.0.9.0")){
							
					moduleData.put(Utilities.ARTICLE_NO, "msXTP6HCfan");
					moduleData.put(Utilities.STATUS, device.getDeviceHashMapDataSNMP().get(".1.3.6.1.4.1.20044.45.2.1.3.0.9.0").equals("2")? MODULE_STATUS_ALARM : MODULE_STATUS_OK);
				}
				else if (device.getDeviceHashMapDataSNMP() != null &&
								device.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.4.1.20044.59.2.1.3.0.9.0")){
									
					moduleData.put(Utilities.ARTICLE_NO, "msXTPHCfan");
					moduleData.put(Utilities.STATUS, device.getDeviceHashMapDataSNMP().get(".1.3.6.1.4.1.20044.59.2.1.3.0.9.0").equals("2")? MODULE_STATUS_ALARM : MODULE_STATUS_OK);
				}
				else{
					// With neither fan key present the fan entry has only an UNKNOWN status and no
					// article number, but it is still stored.
					moduleData.put(Utilities.STATUS, MODULE_STATUS_UNKNOWN);
				}
				
				// The fan is stored at the fixed slot key 23, outside the 1 to 20 range used for
				// plugged modules.
				modulesData.put("0:0:23", moduleData);
				
				
				/*
				 * Retrieving data for the rest of the modules plugged in the device
				 */
				for (int x = 0; x < 20; x++){
					
					// Rows 0 to 19 of the module table are scanned; a row is used only when its
					// position (column 2), article (column 3) and column 7 entries are all
					// present.
					if (device.getDeviceHashMapDataSNMP() != null &&
							device.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.4.1.20044.7.1.2.1.1.2." + x) && 
							device.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.4.1.20044.7.1.2.1.1.3." + x) && 
							device.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.4.1.20044.7.1.2.1.1.7." + x)){
						
						int position; 
						try{
							
							// A non-numeric position throws here and the catch below drops the row
							// without affecting other rows.
							position = Integer.parseInt(device.getDeviceHashMapDataSNMP().get(".1.3.6.1.4.1.20044.7.1.2.1.1.2." + x));
							// The column 7 value is the base used to build the module's own
							// "slot<position>_." keys below.
							String oid = device.getDeviceHashMapDataSNMP().get(".1.3.6.1.4.1.20044.7.1.2.1.1.7." + x);
							
							// Positions outside 1 to 20 are ignored; if two rows report the same
							// position, the later row overwrites the earlier entry.
							if (position >= 1 && position <= 20){
								
								moduleData = new HashMap<Integer, String>();
								
								moduleData.put(Utilities.ARTICLE_NO, device.getDeviceHashMapDataSNMP().get(".1.3.6.1.4.1.20044.7.1.2.1.1.3." + x));
								
								
								// Firmware, serial and status are read only when the base ends in
								// "7"; a base such as "a.b.7" gives firmware key
								// "slot3_.a.b.7.4.0" for position 3.
								if (oid.endsWith("7") && device.getDeviceHashMapDataSNMP().containsKey("slot" + position + "_." + oid + ".4.0")){
									moduleData.put(Utilities.FW_VER, device.getDeviceHashMapDataSNMP().get("slot" + position + "_." + oid + ".4.0"));
								}
								
								if (oid.endsWith("7") && device.getDeviceHashMapDataSNMP().containsKey("slot" + position + "_." + oid + ".3.0")){
									moduleData.put(Utilities.SERIAL_NO, device.getDeviceHashMapDataSNMP().get("slot" + position + "_." + oid + ".3.0"));
								}
								
								//Status
								if (oid.endsWith("7") && device.getDeviceHashMapDataSNMP().containsKey("slot" + position + "_." + oid.substring(0, oid.length()-1) + "2.1.3.0.9.0")){
									moduleData.put(Utilities.STATUS, device.getDeviceHashMapDataSNMP().get("slot" + position + "_." + oid.substring(0, oid.length()-1) + "2.1.3.0.9.0").equals("2")? MODULE_STATUS_ALARM : MODULE_STATUS_OK);
								}
								
								// Positions map straight to slot keys, e.g. position 5 becomes
								// "0:0:5".
								modulesData.put("0:0:" + position, moduleData);
							}
						} catch (Exception e) {
							
						}
					}
				}
				
			}
		}
		
		
		// Device types that match no branch return an empty map, not null.
		return modulesData;
	}
	
	/**
	 * Checks the SNMP link state of a port of a module plugged in a 10G device.
	 * @param moduleNo The zero based slot position of the module
	 * @param portNo The zero based port index of the module
	 * @return true if the link of the port is up
	 */
	private boolean check10GDevicePortStatus(int moduleNo, int portNo){
		
		// This default is returned whenever no matching row, module name or port rule is found.
		boolean status = false;
		
		// Only the four 10G chassis types are handled; any other type falls through to false.
		if (device.getDeviceHashMapDataSNMP() != null){
			if (device.getDeviceType() == DeviceTypeAndStatus.GIGA10_SMALL || device.getDeviceType() == DeviceTypeAndStatus.GIGA10_SMALL_8SLOT 
					|| device.getDeviceType() == DeviceTypeAndStatus.GIGA10_BIG_6HU || device.getDeviceType() == DeviceTypeAndStatus.GIGA10_BIG_7HU ){
				String name = "";
				int linePortCount = -1;
				
				// Rows 0 to 24 are searched for the one whose position column equals moduleNo + 1,
				// since positions are one-based while moduleNo is zero-based.
				for (int i = 0; i < 25; i++){
					if (device.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.1.2.1.1.2." + i) &&
							device.getDeviceHashMapDataSNMP().get(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.1.2.1.1.2." + i) != null && 
							device.getDeviceHashMapDataSNMP().get(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.1.2.1.1.2." + i).equals((moduleNo + 1) + "")){
						
						//found slot with module number moduleNo
						if (device.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.1.2.1.1.3." + i) &&
								device.getDeviceHashMapDataSNMP().get(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.1.2.1.1.3." + i) != null){
							// The module name picks the key layout used for its ports in the
							// branches below.
							name = device.getDeviceHashMapDataSNMP().get(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.1.2.1.1.3." + i);
						}
						
						if (device.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.1.2.1.1.5." + i) &&
								device.getDeviceHashMapDataSNMP().get(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.1.2.1.1.5." + i) != null){
							// An unparsable port count leaves linePortCount at -1, and the module
							// is then treated as unknown and reported as down.
							try{
								linePortCount = Integer.parseInt(device.getDeviceHashMapDataSNMP().get(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.1.2.1.1.5." + i));
							}catch(Exception e){}
						}
						
						
						// Both the name and the port count must be known before any port key is
						// built.
						if (!name.equals("") && linePortCount != -1){
							
							// For modules with one port per direction, each of the two ports has
							// its own fixed key; portNo 1 and 0 read different subtrees, and other
							// port numbers match nothing and fall through to false.
							if (name.equals("msXTP2G53R")){
								if (portNo == 1){
									if (device.getDeviceHashMapDataSNMP().containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".21.2.3.3.7.12.0") &&
											device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".21.2.3.3.7.12.0") != null &&
											device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".21.2.3.3.7.12.0").equals("1"))
										return true;
									else
										return false;
								}
								else if (portNo == 0){
									if (device.getDeviceHashMapDataSNMP().containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".21.2.2.3.8.12.0") &&
											device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".21.2.2.3.8.12.0") != null &&
											device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".21.2.2.3.8.12.0").equals("1"))
										return true;
									else
										return false;
								}
							}
							else if (name.equals("msXTP10GTDM4V")){
								
								// Ports 0 and 1 use their own index in one subtree and port 6 uses
								// index 6 in another; the remaining ports match no rule and report
								// down.
								if (portNo == 0 || portNo == 1){
									if (device.getDeviceHashMapDataSNMP().containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".32.2.3.3.7.1.13." + portNo) &&
											device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".32.2.3.3.7.1.13." + portNo) != null &&
											device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".32.2.3.3.7.1.13." + portNo).equals("1"))
										return true;
									else
										return false;
								}
								else if (portNo == 6){
									if (device.getDeviceHashMapDataSNMP().containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".32.2.2.3.8.1.13." + portNo) &&
											device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".32.2.2.3.8.1.13." + portNo) != null &&
											device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".32.2.2.3.8.1.13." + portNo).equals("1"))
										return true;
									else
										return false;
								}
							}
							else if (name.equals("msXTP10GTDM2")){
								// Ports 0 and 1 read their own index; every other port number
								// reads the same fixed index 0 of the second subtree.
								if (portNo == 0 || portNo == 1){
									if (device.getDeviceHashMapDataSNMP().containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".50.2.3.3.7.1.13." + portNo) &&
											device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".50.2.3.3.7.1.13." + portNo) != null &&
											device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".50.2.3.3.7.1.13." + portNo).equals("1"))
										return true;
									else
										return false;
								}
								else {
									if (device.getDeviceHashMapDataSNMP().containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".50.2.2.3.8.1.13.0") &&
											device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".50.2.2.3.8.1.13.0") != null &&
											device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".50.2.2.3.8.1.13.0").equals("1"))
										return true;
									else
										return false;
								}
							}
							else if (name.equals("msXTP10GLH") || name.equals("msXTP10GVLH") || name.equals("msXTPC10G") || name.equals("msXTPC10GHC")){
								// These four names share one key layout, so they are grouped in a
								// single condition; only ports 0 and 1 are known.
								if (portNo == 1){
									if (device.getDeviceHashMapDataSNMP().containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".10.2.2.3.8.12.0") &&
											device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".10.2.2.3.8.12.0") != null &&
											device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".10.2.2.3.8.12.0").equals("1"))
										return true;
									else
										return false;
								}
								else if (portNo == 0){
									if (device.getDeviceHashMapDataSNMP().containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".10.2.3.3.7.12.0") &&
											device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".10.2.3.3.7.12.0") != null &&
											device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".10.2.3.3.7.12.0").equals("1"))
										return true;
									else
										return false;
								}
							}
							else if (name.equals("msXTP1G2TDM4")){
								// Port 4 reads index 0 of one subtree; every other port reads its
								// own number as index in the other subtree, e.g. port 2 uses index
								// 2.
								if (portNo == 4){
									if (device.getDeviceHashMapDataSNMP().containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".16.2.3.3.7.1.13.0") &&
											device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".16.2.3.3.7.1.13.0") != null &&
											device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".16.2.3.3.7.1.13.0").equals("1"))
										return true;
									else
										return false;
								}
								else{
									if (device.getDeviceHashMapDataSNMP().containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".16.2.2.3.8.1.13." + portNo) &&
											device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".16.2.2.3.8.1.13." + portNo) != null &&
											device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".16.2.2.3.8.1.13." + portNo).equals("1"))
										return true;
									else
										return false;
								}
							}
							else if (name.equals("msXTP10GRR") || name.equals("msXTP10GRRT")){
								// Ports 0 and 1 each read a fixed key; other ports are reported
								// down.
								if (portNo == 0){
									if (device.getDeviceHashMapDataSNMP().containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".8.2.3.3.7.12.0") &&
											device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".8.2.3.3.7.12.0") != null &&
											device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".8.2.3.3.7.12.0").equals("1"))
										return true;
									else
										return false;
								}
								else if (portNo == 1){
									if (device.getDeviceHashMapDataSNMP().containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".8.2.2.3.8.12.0") &&
											device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".8.2.2.3.8.12.0") != null &&
											device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".8.2.2.3.8.12.0").equals("1"))
										return true;
									else
										return false;
								}
							}
							else if (name.equals("msXTP8GRR")){
								if (portNo == 0){
									if (device.getDeviceHashMapDataSNMP().containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".48.2.3.3.7.12.0") &&
											device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".48.2.3.3.7.12.0") != null &&
											device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".48.2.3.3.7.12.0").equals("1"))
										return true;
									else
										return false;
								}
								else if (portNo == 1){
									if (device.getDeviceHashMapDataSNMP().containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".48.2.2.3.8.12.0") &&
											device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".48.2.2.3.8.12.0") != null &&
											device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".48.2.2.3.8.12.0").equals("1"))
										return true;
									else
										return false;
								}
							}
							else if (name.equals("msXTPOSC")){
								if (portNo == 1){
									if (device.getDeviceHashMapDataSNMP().containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".14.2.3.3.7.12.0") &&
											device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".14.2.3.3.7.12.0") != null &&
											device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".14.2.3.3.7.12.0").equals("1"))
										return true;
									else
										return false;
								}
								else if (portNo == 0){
									if (device.getDeviceHashMapDataSNMP().containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".14.2.2.3.8.12.0") &&
											device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".14.2.2.3.8.12.0") != null &&
											device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".14.2.2.3.8.12.0").equals("1"))
										return true;
									else
										return false;
								}
							}
							else if (name.equals("msXTP10GTDMXC") || name.equals("msXTP10GTDM8") || name.equals("msXTP10GTDM8T") || name.equals("msXTP10GD")){
								// The first linePortCount ports read one subtree at their own
								// index and the rest read the other subtree shifted down by
								// linePortCount; with one line port, port 3 reads index 2.
								if (linePortCount == 1){
									if (portNo == 0){
										if (device.getDeviceHashMapDataSNMP().containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".3.2.3.3.7.1.13." + portNo) &&
												device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".3.2.3.3.7.1.13." + portNo) != null &&
												device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".3.2.3.3.7.1.13." + portNo).equals("1"))
											return true;
										else
											return false;
									}
									else{
										if (device.getDeviceHashMapDataSNMP().containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".3.2.2.3.8.1.13." + (portNo - 1)) &&
												device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".3.2.2.3.8.1.13." + (portNo - 1)) != null &&
												device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".3.2.2.3.8.1.13." + (portNo - 1)).equals("1"))
											return true;
										else
											return false;
									}
								}
								else if (linePortCount == 2){
									// With two line ports, ports 0 and 1 use their own index and
									// port 5 reads index 3 of the other subtree; other line port
									// counts fall through to false.
									if (portNo == 0 || portNo == 1){
										if (device.getDeviceHashMapDataSNMP().containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".3.2.3.3.7.1.13." + portNo) &&
												device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".3.2.3.3.7.1.13." + portNo) != null &&
												device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".3.2.3.3.7.1.13." + portNo).equals("1"))
											return true;
										else
											return false;
									}
									else{
										if (device.getDeviceHashMapDataSNMP().containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".3.2.2.3.8.1.13." + (portNo - 2)) &&
												device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".3.2.2.3.8.1.13." + (portNo - 2)) != null &&
												device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".3.2.2.3.8.1.13." + (portNo - 2)).equals("1"))
											return true;
										else
											return false;
									}
								}
							}
							else if (name.equals("msXTP10GTDM8DC") || name.equals("msXTP10GTDM8GE") || name.equals("msXTP10G8GEC")){
								// Same split as above with two line ports; a module of this group
								// reporting another count is reported down for all ports.
								if (linePortCount == 2){
									if (portNo == 0 || portNo == 1){
										if (device.getDeviceHashMapDataSNMP().containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".27.2.3.3.7.1.13." + (portNo)) &&
												device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".27.2.3.3.7.1.13." + (portNo)) != null &&
												device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".27.2.3.3.7.1.13." + (portNo)).equals("1"))
											return true;
										else
											return false;
									}
									else{
										if (device.getDeviceHashMapDataSNMP().containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".27.2.2.3.8.1.13." + (portNo - 2)) &&
												device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".27.2.2.3.8.1.13." + (portNo - 2)) != null &&
												device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".27.2.2.3.8.1.13." + (portNo - 2)).equals("1"))
											return true;
										else
											return false;
									}
								}
							}
							else if (name.equals("msXTP10G8MPC") || name.equals("msXTP10G8MPLH") || name.equals("msXTP10G8MPHC")){
								if (linePortCount == 2){
									if (portNo == 0 || portNo == 1){
										if (device.getDeviceHashMapDataSNMP().containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".47.2.3.3.7.1.13." + (portNo)) &&
												device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".47.2.3.3.7.1.13." + (portNo)) != null &&
												device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".47.2.3.3.7.1.13." + (portNo)).equals("1"))
											return true;
										else
											return false;
									}
									else{
										if (device.getDeviceHashMapDataSNMP().containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".47.2.2.3.8.1.13." + (portNo - 2)) &&
												device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".47.2.2.3.8.1.13." + (portNo - 2)) != null &&
												device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".47.2.2.3.8.1.13." + (portNo - 2)).equals("1"))
											return true;
										else
											return false;
									}
								}
							}
							else if (name.equals("msXTP10GTDM5") || name.equals("msXTP10GTDM5T")){
								// One line port: port 0 reads index 0 of one subtree, and port n
								// reads index n - 1 of the other, so port 4 uses index 3.
								if (portNo == 0){
									if (device.getDeviceHashMapDataSNMP().containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".26.2.3.3.7.1.13." + (portNo)) &&
											device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".26.2.3.3.7.1.13." + (portNo)) != null &&
											device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".26.2.3.3.7.1.13." + (portNo)).equals("1"))
										return true;
									else
										return false;
								}
								else{
									if (device.getDeviceHashMapDataSNMP().containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".26.2.2.3.8.1.13." + (portNo - 1)) &&
											device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".26.2.2.3.8.1.13." + (portNo - 1)) != null &&
											device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".26.2.2.3.8.1.13." + (portNo - 1)).equals("1"))
										return true;
									else
										return false;
								}
							}
							else if (name.equals("msXTP10GTDM4") || name.equals("msXTP10GTDM4T") || name.equals("msXTP10GTD")){
								// The index shift applies only when the module reports one line
								// port; other counts give false.
								if (linePortCount == 1){
									if (portNo == 0){
										if (device.getDeviceHashMapDataSNMP().containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".18.2.3.3.7.1.13." + (portNo)) &&
												device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".18.2.3.3.7.1.13." + (portNo)) != null &&
												device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".18.2.3.3.7.1.13." + (portNo)).equals("1"))
											return true;
										else
											return false;
									}
									else{
										if (device.getDeviceHashMapDataSNMP().containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".18.2.2.3.8.1.13." + (portNo - 1)) &&
												device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".18.2.2.3.8.1.13." + (portNo - 1)) != null &&
												device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".18.2.2.3.8.1.13." + (portNo - 1)).equals("1"))
											return true;
										else
											return false;
									}
								}
							}
							else if (name.equals("msXTP4G43R")){
								// Even ports map to one subtree and odd ports to another, both at
								// half the port number: port 4 reads index 2 and port 5 reads
								// index (5 - 1) / 2 = 2.
								if (portNo == 0 || portNo == 2 || portNo == 4 || portNo == 6){
									portNo = portNo / 2;
									if (device.getDeviceHashMapDataSNMP().containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".25.2.2.3.8.1.13." + (portNo)) &&
											device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".25.2.2.3.8.1.13." + (portNo)) != null &&
											device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".25.2.2.3.8.1.13." + (portNo)).equals("1"))
										return true;
									else
										return false;
								}
								else if (portNo == 1 || portNo == 3 || portNo == 5 || portNo == 7){
									portNo = (portNo - 1) / 2;
									if (device.getDeviceHashMapDataSNMP().containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".25.2.3.3.12.1.13." + (portNo)) &&
											device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".25.2.3.3.12.1.13." + (portNo)) != null &&
											device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".25.2.3.3.12.1.13." + (portNo)).equals("1"))
										return true;
									else
										return false;
								}
							}
							else if (name.equals("msXTP16G43R")){
								// Same even/odd split as the group above, under a different
								// subtree number; port numbers above 7 match nothing.
								if (portNo == 0 || portNo == 2 || portNo == 4 || portNo == 6){
									portNo = portNo / 2;
									if (device.getDeviceHashMapDataSNMP().containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".77.2.2.3.8.1.13." + (portNo)) &&
											device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".77.2.2.3.8.1.13." + (portNo)) != null &&
											device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".77.2.2.3.8.1.13." + (portNo)).equals("1"))
										return true;
									else
										return false;
								}
								else if (portNo == 1 || portNo == 3 || portNo == 5 || portNo == 7){
									portNo = (portNo - 1) / 2;
									if (device.getDeviceHashMapDataSNMP().containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".77.2.3.3.12.1.13." + (portNo)) &&
											device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".77.2.3.3.12.1.13." + (portNo)) != null &&
											device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".77.2.3.3.12.1.13." + (portNo)).equals("1"))
										return true;
									else
										return false;
								}
								
							}
							else if (name.equals("msXTP2G5TDM3")){
								// Ports are shifted to one-based first; original ports 1 and 2
								// (shifted 2 and 3) read indices 0 and 1, port 0 (shifted 1) reads
								// index 2, and ports 3 and 4 (shifted 4 and 5) read indices 0 and
								// 1 of the other subtree.
								portNo = portNo + 1;
								if (portNo == 3 || portNo == 2){
									if (device.getDeviceHashMapDataSNMP().containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".13.2.2.3.8.1.13." + (portNo - 2)) &&
											device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".13.2.2.3.8.1.13." + (portNo - 2)) != null &&
											device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".13.2.2.3.8.1.13." + (portNo - 2)).equals("1"))
										return true;
									else
										return false;
								}
								else if (portNo == 1){
									if (device.getDeviceHashMapDataSNMP().containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".13.2.2.3.8.1.13." + (2)) &&
											device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".13.2.2.3.8.1.13." + (2)) != null &&
											device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".13.2.2.3.8.1.13." + (2)).equals("1"))
										return true;
									else
										return false;
								}
								else if (portNo == 4 || portNo == 5){
									portNo = portNo - 4;
									if (device.getDeviceHashMapDataSNMP().containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".13.2.3.3.4.1.13." + (portNo)) &&
											device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".13.2.3.3.4.1.13." + (portNo)) != null &&
											device.getDeviceHashMapDataSNMP().get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".13.2.3.3.4.1.13." + (portNo)).equals("1"))
										return true;
									else
										return false;
								}
							}
						}
						// The search ends at the first matching row, so an unmatched name or port
						// number on that row gives false without looking at later rows.
						return status;
					}
				}
			}
		}		
		// Reached when no row carries the requested position, or the SNMP map is missing, or the
		// device type is not a 10G chassis.
		return status;
	}
	
	/**
	 * Parse through every module plugged in the device and return it's related ports data.
	 * @return A map of maps containing the data of the ports of all modules plugged in the device. 
	 * The map is in the following form:
	 * 
	 * 		[moduleIdentifier; modulePortsData] : 
	 * 		moduleIdentifier - A concatenation of multiple numbers in form "NODE_ID:UNIT_ID:SLOT_NO"
	 * 		modulePortsData - HashMap<String, HashMap<Integer, String>> mapping the port identifier to the data of the port. 
	 * 			The keys of the port data are defined as: {@link #PORT_ALIAS} and {@link #PORT_STATUS}.
	 * 
	 * @see #PORT_ALIAS
	 * @see #PORT_STATUS
	 */
	public HashMap<String, HashMap<String, HashMap<Integer, String>>> getModulesPortsData(){
		
		// Outer key is "node:unit:slot" as in getModulesData; each value maps a port key to a map
		// holding PORT_STATUS and, where known, PORT_ALIAS.
		HashMap<String, HashMap<String, HashMap<Integer, String>>> modulesPortsData = new HashMap<String, HashMap<String, HashMap<Integer, String>>>();
		
		int deviceType = device.getDeviceType();
		
		if (deviceType == DeviceTypeAndStatus.SNMP_2 || deviceType == DeviceTypeAndStatus.SNMP_3 
				|| deviceType == DeviceTypeAndStatus.SNMP_14 || deviceType == DeviceTypeAndStatus.SNMP_28){
			/*
			 * Retrieve ports data for the modules implemented in SNMP
			 */
			
			if (device.getDeviceHashMapDataSNMP() != null){
				// Uses the same slot bound and article check as getModulesData, so both results
				// list the same SNMP slots.
				for (int i = 1; i <= deviceType; i++){
					try {
						// The try is per slot; a slot that throws keeps no port entry while other
						// slots are still read.
						if (device.getDeviceHashMapDataSNMP().get("artNo." + i) != null 
								&& !device.getDeviceHashMapDataSNMP().get("artNo." + i).equals("unknown")){
							HashMap<String, HashMap<Integer, String>> portsData = new HashMap<String, HashMap<Integer, String>>();
							
							HashMap<Integer, String> portData = new HashMap<Integer, String>();
							// Each link key is read and compared directly, so a missing "tpLink1",
							// "fbLink1", "tpLink2" or "fbLink2" key throws and the whole slot is
							// dropped by the catch below.
							if (device.getDeviceHashMapDataSNMP().get("tpLink1." + i).equals("0")){
								// Link value mapping: "0" becomes NO_SIGNAL, "1" becomes OK,
								// anything else UNKNOWN; the same rule applies to all four ports.
								portData.put(PORT_STATUS, PORT_NO_SIGNAL);
							}
							else if (device.getDeviceHashMapDataSNMP().get("tpLink1." + i).equals("1")){
								portData.put(PORT_STATUS, PORT_OK);
							}
							else {
								portData.put(PORT_STATUS, PORT_STATUS_UNKNOWN);
							}
							// Port keys "1" to "4" follow a fixed order: first link pair, then
							// second link pair.
							portsData.put("1", portData);
							// A new map per port is needed; reusing the previous one would make
							// earlier port keys share a single status.
							portData = new HashMap<Integer, String>();
							
							if (device.getDeviceHashMapDataSNMP().get("fbLink1." + i).equals("0")){
								portData.put(PORT_STATUS, PORT_NO_SIGNAL);
							}
							else if (device.getDeviceHashMapDataSNMP().get("fbLink1." + i).equals("1")){
								portData.put(PORT_STATUS, PORT_OK);
							}
							else {
								portData.put(PORT_STATUS, PORT_STATUS_UNKNOWN);
							}
							portsData.put("2", portData);
							portData = new HashMap<Integer, String>();
							
							if (device.getDeviceHashMapDataSNMP().get("tpLink2." + i).equals("0")){
								portData.put(PORT_STATUS, PORT_NO_SIGNAL);
							}
							else if (device.getDeviceHashMapDataSNMP().get("tpLink2." + i).equals("1")){
								portData.put(PORT_STATUS, PORT_OK);
							}
							else {
								portData.put(PORT_STATUS, PORT_STATUS_UNKNOWN);
							}
							portsData.put("3", portData);
							portData = new HashMap<Integer, String>();
							
							if (device.getDeviceHashMapDataSNMP().get("fbLink2." + i).equals("0")){
								portData.put(PORT_STATUS, PORT_NO_SIGNAL);
							}
							else if (device.getDeviceHashMapDataSNMP().get("fbLink2." + i).equals("1")){
								portData.put(PORT_STATUS, PORT_OK);
							}
							else {
								portData.put(PORT_STATUS, PORT_STATUS_UNKNOWN);
							}
							portsData.put("4", portData);
							
							// The slot's ports are stored only after all four were read without an
							// exception.
							modulesPortsData.put("0:0:" + i, portsData);
						}
					} catch (Exception e) {
						
					}
				}
			}
		}
		// The UDP switch needs its "M" frame for the article number; without it no port data is
		// stored at all.
		if (deviceType == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP){
			/*
			 * Retrieve modules data for the modules implemented in UDP
			 */
			HashMap<String, HashMap<Integer, String>> portsData = new HashMap<String, HashMap<Integer, String>>();
			
			if (device.checkDeviceUdpDataFrame("M")){
				String articleNo = device.getUdpData("M", "ARTNO");
				// The port count is derived from the article number; -1 means the article is not
				// known to Switch and the switch is left out.
				int numberOfPorts = Switch.getPortCount(articleNo);
				
				if (numberOfPorts != -1){
					for (int i = 1; i <= numberOfPorts; i++){
						HashMap<Integer, String> portData = new HashMap<Integer, String>();
						
						// A port disabled in its settings is OUT_OF_SERVICE regardless of link; an
						// enabled port is OK or NO_SIGNAL by its link state.
						if (Switch.getPortStatus_Settings(device, articleNo, i)){
							portData.put(PORT_STATUS, (Switch.getPortLink_Status(device, articleNo, i)? PORT_OK : PORT_NO_SIGNAL));
						}
						else
							portData.put(PORT_STATUS, PORT_OUT_OF_SERVICE);
						
						// Aliases come from the optional "U" frame under keys "PA1", "PA2" and so
						// on; without that frame ports have no alias entry.
						if (device.checkDeviceUdpDataFrame("U"))
							portData.put(PORT_ALIAS, device.getUdpData("U", "PA" + i));
						
						// Ports are keyed "1" to the port count, matching the one-based index used
						// for settings and aliases.
						portsData.put("" + i, portData);
					}
					
					modulesPortsData.put("0:0:0", portsData);
				}
			}
		}
		else if (deviceType == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML) {
			/*
			 * Retrieve module data for the modules implemented in NMPapi
			 */
			
			try{
				// A missing or non-numeric port count throws and leaves the whole XML switch out
				// of the result.
				int numberOfPorts = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValue_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_num_of_ports));
				
				HashMap<String, HashMap<Integer, String>> portsData = new HashMap<String, HashMap<Integer, String>>();
				
				// XML lists are zero-based, so port i is read at index i - 1 in every document
				// below.
				for (int i = 1; i <= numberOfPorts; i++){
					HashMap<Integer, String> portData = new HashMap<Integer, String>();
					
					try{
						// Link up means the indexed "link up" value equals "1"; a null value
						// throws and skips this port.
						boolean isLinkUp = XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "port_status", XmlHandler.xpath_status_port_status_link_up, i - 1).equals("1");
						
						// A port operation value other than "1" marks the port out of service,
						// whatever the link state.
						if (XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "port_config", XmlHandler.xpath_config_port_config_port_operation, i - 1).equals("1")){
							portData.put(PORT_STATUS, isLinkUp ? PORT_OK : PORT_NO_SIGNAL);
						}
						else{
							portData.put(PORT_STATUS, PORT_OUT_OF_SERVICE);
						}
						
						String portAlias = XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "port_config", XmlHandler.xpath_config_port_config_alias, i - 1);
						portData.put(PORT_ALIAS, portAlias);
						
						// Slot and user port numbers must parse as shorts; a failure skips only
						// this port because of the inner catch.
						short slotNo = Short.parseShort(XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_port_info_user_slot, i - 1));
						short userPortSpecificNo = Short.parseShort(XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_port_info_user_port, i - 1));
						
						// Unlike the other branches, ports here are keyed "slot/port", e.g. "2/5";
						// two ports reporting the same pair would overwrite each other.
						portsData.put(slotNo + "/" + userPortSpecificNo, portData);
					}
					catch (Exception e){}
				}
				
				// Even when every port failed, the switch is still stored with an empty port map.
				modulesPortsData.put("0:0:0", portsData);
			}
			catch (Exception e){} // not enough data to get modules data
		}
		else if (deviceType == DeviceTypeAndStatus.LMMP_DEVICE){
			/*
			 * Retrieve ports data for the LMMP devices
			 */
			try{
				// Walks the same node, unit and slot tree as in getModulesData, skipping -1 ids.
				Iterator<Integer> nodeIds = device.getLmmpDeviceNodeIds();
				if (nodeIds != null){
					while (nodeIds.hasNext()){
						int nodeId = nodeIds.next();
						if (nodeId != -1){
							Iterator<Integer> unitIds = device.getLmmpDeviceUnitIds(nodeId);
							while (unitIds.hasNext()){
								int unitId = unitIds.next();
								if (unitId != -1){
									HashMap<Integer, String> modulesMap = device.getLmmpDeviceModulesList(nodeId, unitId);
									for (int slotNo : modulesMap.keySet().toArray(new Integer[0])){
										HashMap<String, HashMap<Integer, String>> portsData = new HashMap<String, HashMap<Integer, String>>();
										// Without frame 26 this stays -1 and the port parsing
										// below is skipped, since the bit meanings depend on the
										// module type.
										int moduleTypeNo = -1;
										
										// frame 26: module type and LED state
										LmmpMsg ledsMsg = device.isLmmpFrameAvailable(nodeId, unitId, slotNo, 26)?
												device.getTeraMileDeviceData(nodeId, unitId, slotNo, 26):
												null;
						
										if (ledsMsg != null){
											moduleTypeNo = ledsMsg.getBit8At(1);
										}
										
										// frame 14: status blocks
										LmmpMsg msg = device.isLmmpFrameAvailable(nodeId, unitId, slotNo, 14)?
												device.getTeraMileDeviceData(nodeId, unitId, slotNo, 14):
												null;
										// Both the type and frame 14 are needed; otherwise the
										// module is stored with an empty port map.
										if (msg != null && moduleTypeNo != -1){
											int ofs = 2;
											int blocks;
											int len = 0;
											// parse the message for the needed values
											int port;
											
											// Same block layout as the temperature scan in
											// getModulesData: count at byte 1, blocks from offset
											// 2, each with subcode and length bytes.
											for (blocks = msg.getBit8At(1); blocks > 0; blocks --){
												// get subcode length
												len = msg.getBit8At(ofs + 1);
												// get the subcode (8 bit)
												if (msg.getBit8At(ofs) == 0x81){		// sub code is the port status code
													// Port data starts after the subcode and length
													// bytes as pairs of a port number and a status byte.
													int pofs = ofs + 2;
								    				while (true){
								    					port = msg.getBit8At(pofs);
								    					pofs ++;
								    					int portStatus = msg.getBit8At(pofs);
								    					// Port numbers 0 to 3 are valid; any other value
								    					// ends the entry list.
								    					if (port < 0 || port > 3)
								    						break;
								    					
								    					HashMap<Integer, String> portData = new HashMap<Integer, String>();
								    					
								    					// frame 16: configuration (port aliases)
								    					LmmpMsg cfgMsg = device.isLmmpFrameAvailable(nodeId, unitId, slotNo, 16)?
								        						device.getTeraMileDeviceData(nodeId, unitId, slotNo, 16):
								        						null;
								    					
								    					// Module types 103 and 104 use their own bit layout:
								    					// 0x80 out of service, then 0x02 or 0x08 alarm, else
								    					// OK; e.g. 0x0A gives ALARM.
								    					if (moduleTypeNo == 103 || moduleTypeNo == 104){
								    						if ((portStatus & 0x80) == 0x80){
								    							portData.put(PORT_STATUS, PORT_OUT_OF_SERVICE);
								    						}
								    						else if ((portStatus & 0x02) == 0x02){
								    							portData.put(PORT_STATUS, PORT_ALARM);
								    						}
								    						else if ((portStatus & 0x08) == 0x08){
								    							portData.put(PORT_STATUS, PORT_ALARM);
								    						}
								    						else{
								    							portData.put(PORT_STATUS, PORT_OK);
								    						}
								    						
								    						if (cfgMsg != null){
																// For these types each alias is a 16-character field
																// starting at offset 20, so port 1 starts at offset
																// 36.
																portData.put(PORT_ALIAS, cfgMsg.getStringAt(20 + port * 16, 16));
													        }
								    					}
								    					else{
								    						// Other types: 0x80 out of service first; otherwise
								    						// 0x40 no SFP/XFP, then 0x02 no signal, then 0x10
								    						// alarm, else OK.
								    						if ((portStatus & 0x80) != 0){
								    							portData.put(PORT_STATUS, PORT_OUT_OF_SERVICE);
								    						}
								    						else {
								    							if ((portStatus & 0x40) != 0){
								    								portData.put(PORT_STATUS, PORT_NO_SFP_XFP);	
								    							}
								    							else if ((portStatus & 0x02) != 0){
								    								portData.put(PORT_STATUS, PORT_NO_SIGNAL);
								    							}
								    							else if ((portStatus & 0x10) != 0){
								    								portData.put(PORT_STATUS, PORT_ALARM);
								    							}
								    							else{
								    								portData.put(PORT_STATUS, PORT_OK);
								    							}
								    							
								    							// The loop bit is checked last and overrides the
								    							// status chosen above, so 0x03 yields LOOPED rather
								    							// than NO_SIGNAL.
								    							if ((portStatus & 0x01) != 0){
								    								portData.put(PORT_STATUS, PORT_LOOPED);
								    							}
								    						}
									    					
									    					if (cfgMsg != null){
									    						// Type 101 uses 12-character alias fields from
									    						// offset 14, e.g. port 2 starts at 38; other types
									    						// use 16-character fields from offset 14.
									    						if (moduleTypeNo == 101){
									    							portData.put(PORT_ALIAS, cfgMsg.getStringAt(14 + port * 12, 12));
									    						}
									    						else{
									    							portData.put(PORT_ALIAS, cfgMsg.getStringAt(14 + port * 16, 16));
									    						}
									    					}
								    					}
														
														// Port keys are one-based, so port number 0 in the
														// frame becomes "1".
														portsData.put((port + 1) + "", portData);
								    					
								    					break;	// only the first port entry of the block is parsed
								    				}
												}
												// Moves past this block's data and two header bytes
												// to the next block.
												ofs += len + 2;
											}
										}
										// Stored for every listed slot, even when frames were
										// missing and no port was parsed.
										modulesPortsData.put(nodeId + ":" + unitId + ":" + slotNo, portsData);
									}
								}
							}
						}						
					}
				}
			}
			catch (Exception e){
				
			}
		}
		else if (deviceType == DeviceTypeAndStatus.GIGA10_SMALL || deviceType == DeviceTypeAndStatus.GIGA10_SMALL_8SLOT 
				|| deviceType == DeviceTypeAndStatus.GIGA10_BIG_6HU || deviceType == DeviceTypeAndStatus.GIGA10_BIG_7HU ){
			/*
			 * Retrieve module data for the 10G device (combined data saved in SNMP hashMap)
			 */
			
			if (device.getDeviceHashMapDataSNMP() != null){
				
				/*
				 * Retrieving data for the modules plugged in the device
				 */
				
				
				for (int x = 0; x < 20; x++){
					
					// Rows 0 to 19 are used when both position and article columns exist; unlike
					// getModulesData, column 7 is not required here.
					if (device.getDeviceHashMapDataSNMP() != null &&
							device.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.4.1.20044.7.1.2.1.1.2." + x) && 
							device.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.4.1.20044.7.1.2.1.1.3." + x)){
						
						int position; 
						try{
							
							// A non-numeric position throws and is logged by the catch below; only
							// that row is skipped.
							position = Integer.parseInt(device.getDeviceHashMapDataSNMP().get(".1.3.6.1.4.1.20044.7.1.2.1.1.2." + x));
							
							if (position >= 1 && position <= 20){
								
								String artNo = device.getDeviceHashMapDataSNMP().get(".1.3.6.1.4.1.20044.7.1.2.1.1.3." + x);
								
								// The port layout comes from the module's image: the array length
								// is the port count and each inner array describes one port.
								Integer[][] tmp = PortToPortLinkConnectionWindow.getDeviceImagePortMap(Modular10GSystemVisualisation.getModule10GImage(artNo));
								// Modules without a known image get no port entry at all.
								if (tmp != null){
									HashMap<String, HashMap<Integer, String>> portsData = new HashMap<String, HashMap<Integer, String>>();
								
									for (int i = 0; i < tmp.length; i++){
										HashMap<Integer, String> portData = new HashMap<Integer, String>();
										
										// Positions are one-based but check10GDevicePortStatus and
										// checkDeviceSfpPresence take zero-based module numbers,
										// hence position - 1.
										boolean isLinkUp = check10GDevicePortStatus(position - 1, i);
										if (isLinkUp){
											portData.put(PORT_STATUS, PORT_OK);
										}
										else{
											// A down port counts as NO_SIGNAL only when a
											// transceiver is present and its image entry has
											// exactly four values; otherwise it is NO_SFP_XFP.
											if (device.checkDeviceSfpPresence(position - 1, i) && tmp[i].length == 4){
												portData.put(PORT_STATUS, PORT_NO_SIGNAL);
											}
											else{
												portData.put(PORT_STATUS, PORT_NO_SFP_XFP);
											}
										}
										
										// The alias is taken from the descriptor's port list at
										// the same index, so that list must have at least as many
										// entries as the image; a shorter list throws and drops
										// the whole module.
										portData.put(PORT_ALIAS, ModulesDescriptor_10G.getModulePortList(artNo)[i]);
										
										// Port keys are one-based: image index 0 becomes "1".
										portsData.put((i + 1) + "", portData);
									}
									
									modulesPortsData.put("0:0:" + position, portsData);
								}
							}
						} catch (Exception e) {
							// Unlike the other branches, failures here are written to the debug
							// log before the row is skipped.
							NmpLogManager.getLogManager().debugLog(e);
						}
					}
				}
				
			}
		}
		
		
		// As in getModulesData, an unsupported device type gives an empty map.
		return modulesPortsData;
	}

	/**
	 * Adds a tab with a two-column table (parameter, value) to the info tab folder. Each row is
	 * {label, SNMP key}; a key missing from the device's SNMP map shows "---". resolver, when
	 * given, turns (value, key) into the text shown.
	 */
	public static void createValueTableTab(DeviceObject device, CTabFolder cTabFolder, Font textInfoFont,
			String title, String[][] rows, BinaryOperator<String> resolver) {
		CTabItem item = new CTabItem(cTabFolder, SWT.NONE);
		item.setText(title);
		// The table is parented to the folder and then attached to the tab by setControl at the
		// end; no header row is shown.
		Table table = new Table(cTabFolder, SWT.SINGLE | SWT.FULL_SELECTION);
		table.setLinesVisible(true);
		table.setBackground(table.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		// A null font keeps the table's default font.
		if (textInfoFont != null) table.setFont(textInfoFont);
		// Two columns: the label from row[0] and the value looked up by the key in row[1].
		new TableColumn(table, SWT.LEFT);
		new TableColumn(table, SWT.LEFT);
		HashMap<String, String> data = device.getDeviceHashMapDataSNMP();
		for (String[] row : rows) {
			// A null SNMP map is treated as having no keys, so every row shows "---".
			String value = data != null ? data.get(row[1]) : null;
			// The resolver is only applied to values that exist, so it never receives null.
			if (value != null && resolver != null) value = resolver.apply(value, row[1]);
			TableItem ti = new TableItem(table, SWT.NONE);
			ti.setText(new String[] { row[0], value != null ? value : "---" });
		}
		// Columns are packed after all rows are added so their widths fit the longest text.
		table.getColumn(0).pack();
		table.getColumn(1).pack();
		item.setControl(table);
	}

	/**
	 * A table of the indexed values in a device's name-keyed data ("ifLinkStatus.3" is the value of
	 * column ifLinkStatus in row 3), as the device reported them. The columns are the given stems, or,
	 * with stems null, every stem that starts with prefix; the rows are every index that one of them
	 * has, in numeric order, shown in a first "No." column. With filterStem set, only the rows whose
	 * filterStem value equals filterValue are kept. Missing values show "---".
	 */
	public static Table createIndexedValueTable(Composite parent, Map<String, String> data, String prefix, String[] stems,
			String[] headers, String filterStem, String filterValue, BinaryOperator<String> resolver) {
		// A null data map is replaced by an empty one, giving a table with the "No." column and no
		// rows.
		Map<String, String> values = data != null ? data : new HashMap<String, String>();
		// Insertion order is kept, so columns follow the given stems, or the sorted key order when
		// stems are derived.
		Set<String> columns = new LinkedHashSet<String>();
		if (stems != null) {
			columns.addAll(Arrays.asList(stems));
		} else {
			// Keys are visited sorted, so derived columns come out alphabetically; a key counts
			// only when it has a dot after at least one character, and its stem is the text before
			// the first dot, e.g. "ifLinkStatus.3" gives "ifLinkStatus".
			for (String key : new TreeSet<String>(values.keySet())) {
				if (key.startsWith(prefix) && key.indexOf('.') > 0) columns.add(key.substring(0, key.indexOf('.')));
			}
		}
		// Indexes are sorted part by part on dots, numerically where both parts parse as numbers;
		// this puts "2" before "10", where plain string order would not.
		TreeSet<String> rows = new TreeSet<String>(new Comparator<String>() {
			public int compare(String a, String b) {
				String[] x = a.split("\\."), y = b.split("\\.");
				for (int i = 0; i < Math.min(x.length, y.length); i++) {
					int c;
					try {
						// When either part is not numeric, the parts are compared as strings
						// instead.
						c = Long.compare(Long.parseLong(x[i]), Long.parseLong(y[i]));
					} catch (NumberFormatException e) {
						c = x[i].compareTo(y[i]);
					}
					if (c != 0) return c;
				}
				// When one index is a prefix of the other, the shorter sorts first, so "1" comes
				// before "1.2". Indexes that compare equal, such as "01" and "1", collapse into
				// one row.
				return Integer.compare(x.length, y.length);
			}
		});
		// Each index is the text after the first dot of a key whose stem is a column, so "x.1.2"
		// gives row "1.2".
		for (String key : values.keySet()) {
			int dot = key.indexOf('.');
			if (dot > 0 && columns.contains(key.substring(0, dot))) {
				String index = key.substring(dot + 1);
				// With a filter stem set, a row is kept only when that stem's value at the same
				// index equals filterValue; a null filterValue then keeps no rows.
				if (filterStem == null || (filterValue != null && filterValue.equals(values.get(filterStem + "." + index)))) rows.add(index);
			}
		}
		Table table = new Table(parent, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setBackground(table.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		new TableColumn(table, SWT.LEFT).setText("No.");
		// Header text comes from headers by column position, and the stem name is used for columns
		// past the end of headers or when headers is null.
		int c = 0;
		for (String stem : columns) {
			new TableColumn(table, SWT.LEFT).setText(headers != null && c < headers.length ? headers[c] : stem);
			c++;
		}
		// Every row fills every column; a value missing for that index shows "---".
		for (String index : rows) {
			TableItem ti = new TableItem(table, SWT.NONE);
			ti.setText(0, index);
			c = 1;
			for (String stem : columns) {
				// Cell keys are rebuilt as stem + "." + index, the same form used to find the
				// rows.
				String value = values.get(stem + "." + index);
				if (value != null && resolver != null) value = resolver.apply(value, stem + "." + index);
				ti.setText(c++, value != null ? value : "---");
			}
		}
		// Packed after all rows exist so each column fits its widest cell.
		for (TableColumn tc : table.getColumns()) tc.pack();
		return table;
	}

	/**
	 * Opens a window with createIndexedValueTable and a close button: the device-reported values of
	 * one part of a device, for the settings windows whose writable objects are not known here.
	 */
	public static Shell showIndexedValueWindow(Shell parentShell, String title, Map<String, String> data, String prefix, String[] stems,
			String[] headers, String filterStem, String filterValue, BinaryOperator<String> resolver) {
		// The dialog is application modal, so the user must close it before returning to other
		// windows.
		final Shell shell = new Shell(parentShell, SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
		shell.setText(title);
		// Reuses the parent's icon; it is read from the parent shell, so a null parent cannot be
		// used here.
		shell.setImage(parentShell.getImage());
		shell.setLayout(new GridLayout(1, false));
		Table table = createIndexedValueTable(shell, data, prefix, stems, headers, filterStem, filterValue, resolver);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		// The height fits the rows plus two extra row heights, bounded from 60 to 400 pixels: 5
		// rows of 20 pixels give 140, 30 rows give 400, and no rows give 60.
		gd.heightHint = Math.min(400, Math.max(60, (table.getItemCount() + 2) * table.getItemHeight()));
		table.setLayoutData(gd);
		Button close = new Button(shell, SWT.PUSH);
		// The button text comes from the application's resource bundle under "global.buttonClose".
		close.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("global.buttonClose"));
		close.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		close.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});
		// Packing sizes the shell to its content before the width limit below is applied.
		shell.pack();
		// Wide tables are limited to 1000 pixels while the packed height is kept; the table can
		// then be scrolled sideways.
		if (shell.getSize().x > 1000) shell.setSize(1000, shell.getSize().y);
		shell.open();
		// The shell is opened and returned without an event loop, so the caller decides whether to
		// wait for it to close.
		return shell;
	}
}
