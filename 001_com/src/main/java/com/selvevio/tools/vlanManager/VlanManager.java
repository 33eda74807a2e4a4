/*
 * Builds a table for each device address that records which ports belong to each VLAN in access,
 * trunk or hybrid mode, and answers lookups against that table. A caller passes a device to
 * setDeviceVlans on the shared instance. That method checks whether VLAN handling applies to the
 * device and, if it does, stores a new DeviceVlan. The DeviceVlan constructor reads the
 * configuration from XML, UDP frames or SNMP, depending on the device type. getPortVlanMode and
 * getVlanAccessPorts look up that stored entry by address. XML port indexes are stored as they
 * are, while UDP and SNMP port numbers are reduced by one before storing. Each VLAN also gets an
 * alias and a flag for inconsistent access configuration.
 */
package com.selvevio.tools.vlanManager;

import com.selvevio.device.msSwitches.Switch;
import com.selvevio.device.nonSelvevioSnmp.IfUtils;
import com.selvevio.device.nonSelvevioSnmp.VlanUtils;
import com.selvevio.device.xmlG6Switches.utilities.XmlHandler;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.log.NmpLogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class VlanManager {
	
	/**
	 * Created lazily by getVlanManagerInstance and then reused for every later call.
	 */
	private static VlanManager vlanManager = null ;
	/**
	 * These are the return codes of getPortVlanMode; VLAN_NONE means the address, VLAN or port was
	 * not found.
	 */
	public static int VLAN_NONE = -1;
	public static int VLAN_ACCESS = 0;
	public static int VLAN_HYBRID = 1;
	public static int VLAN_TRUNK = 2;
	/**
	 * Keyed by device address. It stays null until the first device with VLAN handling enabled is
	 * stored, so every reader checks it for null.
	 */
	private ConcurrentHashMap<String,DeviceVlan> deviceVlans = null; 
	
	
	private VlanManager(){
		
	}
	
	public static VlanManager getVlanManagerInstance(){
		if(vlanManager == null){
			vlanManager = new VlanManager();
		}
		return vlanManager;
	}
	
	/**
	 * A device that fails isVlanEabled is ignored, and any earlier entry stored for its address is
	 * left in place.
	 */
	public void setDeviceVlans(DeviceObject device){
		if(isVlanEabled(device)){
			if( deviceVlans != null && deviceVlans.containsKey(device.getDeviceAddress()) ){
				// The old entry is dropped before the new DeviceVlan is built, so lookups made
				// while the device is being parsed find no entry and return VLAN_NONE or null.
				deviceVlans.remove(device.getDeviceAddress());
			}else if(deviceVlans == null){
				deviceVlans = new ConcurrentHashMap<String,DeviceVlan>(); 
			}
			deviceVlans.put(device.getDeviceAddress(), new DeviceVlan(device));
		}
	}
	
	public ConcurrentHashMap<String,DeviceVlan> getDeviceVlans(){
		return deviceVlans;
	}
	
	/**
	 * Returns VLAN_NONE for an address that was never stored; otherwise the device's own table
	 * decides.
	 */
	public int getPortVlanMode(String device_ip, int vlan_id , int port_id){
		if(deviceVlans != null && deviceVlans.containsKey(device_ip) && deviceVlans.get(device_ip) != null){
			DeviceVlan deviceVlan = deviceVlans.get(device_ip);
			return deviceVlan.getPortVlanMode(vlan_id,port_id);
		}
		return VLAN_NONE;
	}
	
	/**
	 * Returns null both for an unknown address and for a VLAN that has no access ports.
	 */
	public ArrayList<Integer> getVlanAccessPorts(String device_ip, int vlan_id){
		if(deviceVlans != null && deviceVlans.containsKey(device_ip) && deviceVlans.get(device_ip) != null){
			DeviceVlan deviceVlan = deviceVlans.get(device_ip);
			return deviceVlan.getVlanAccessPorts(vlan_id);
		}
		return null;
	}
	
	
	/**
	 * Snapshot of the VLAN layout of one device. Its maps are created only when the first matching
	 * entry is found, so a map stays null when no port of that kind exists.
	 */
	class DeviceVlan{
		private HashMap<Integer,ArrayList<Integer>> accessPorts = null; // vlan_id - [port_id_list] 
		/**
		 * Same layout as accessPorts: a VLAN id mapped to a list of port indexes, with each port
		 * listed at most once.
		 */
		private HashMap<Integer,ArrayList<Integer>> trunkPorts = null;
		private HashMap<Integer,ArrayList<Integer>> hybridPorts = null;
		
		/**
		 * Maps a VLAN id to its alias; getVlanAlias returns an empty string when no alias is
		 * stored.
		 */
		private HashMap<Integer,String> vlanAliases = null ;
		
		/**
		 * The parsing code does not fill this field, so it stays -1 unless setManagementVlan is
		 * called.
		 */
		private int managementVlan = -1;
		private HashMap<Integer,Boolean> wrongConfiguration = null ;// vlan_id - wrong
		
		public DeviceVlan(DeviceObject device){
			setDeviceVlans(device);
		}
		
		public HashMap<Integer, ArrayList<Integer>> getAccessPorts() {
			return accessPorts;
		}

		public void setAccessPorts(HashMap<Integer, ArrayList<Integer>> accessPorts) {
			this.accessPorts = accessPorts;
		}

		public HashMap<Integer, ArrayList<Integer>> getTrunkPorts() {
			return trunkPorts;
		}

		public void setTrunkPorts(HashMap<Integer, ArrayList<Integer>> trunkPorts) {
			this.trunkPorts = trunkPorts;
		}

		public HashMap<Integer, ArrayList<Integer>> getHybridPorts() {
			return hybridPorts;
		}

		public void setHybridPorts(
				HashMap<Integer, ArrayList<Integer>> hybridPorts) {
			this.hybridPorts = hybridPorts;
		}
		
		public String getVlanAlias(int vlanId){
			if(vlanAliases != null && vlanAliases.containsKey(vlanId)){
				return vlanAliases.get(vlanId);
			}
			return "";
		}
		
		/**
		 * A VLAN that is absent from the map counts as correctly configured, because the map only
		 * ever stores true.
		 */
		public boolean isVlanWrongConfiguration(int vlanId){
			if(wrongConfiguration != null && wrongConfiguration.containsKey(vlanId)){
				return wrongConfiguration.get(vlanId);
			}
			return false;
		}
		
		public int getManagementVlan() {
			return managementVlan;
		}

		public void setManagementVlan(int managementVlan) {
			this.managementVlan = managementVlan;
		}

		/**
		 * Clears any existing maps, then fills them from the data source chosen by the device
		 * type. A null device or an unmatched type leaves the maps empty. In the XML and UDP
		 * branches an exception is logged and stops parsing midway, so the maps may hold a partial
		 * result.
		 */
		private void setDeviceVlans(DeviceObject device) {
			if( accessPorts != null ){
				accessPorts.clear();
			}
			if( trunkPorts != null ){
				trunkPorts.clear();
			}
			if( hybridPorts != null ){
				hybridPorts.clear();
			}
			if( vlanAliases != null ){
				vlanAliases.clear();
			}
			if( wrongConfiguration != null ){
				wrongConfiguration.clear();
			}
			if( device != null ){
				
				if(device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML && isVlanEabled(device)){
					try{
						// vlan_ids only provides the number of entries; each field is then read
						// again by index.
						ArrayList<String> vlan_ids = XmlHandler.getXmlHandlerInstance().
								getValueList_stax(device, "vlan_config",XmlHandler.xpath_config_vlan_filter_config_vlan_id);
						String portCountStr = XmlHandler.getXmlHandlerInstance().
								getValue_stax(device, "hardware_status", XmlHandler.xpath_status_hardware_num_of_ports);
						// Nothing is parsed when the port count string is empty.
						if(vlan_ids != null && !portCountStr.equals("")){
						int portCount = Integer.parseInt(portCountStr);
							// vlan_id here is the index of the entry, not the VLAN id; the real id
							// is read from the entry at this index.
							for(int vlan_id = 0; vlan_id < vlan_ids.size(); vlan_id++){
								// An entry is used only when its mode field is "1" and its id
								// field is not empty.
								if(
									XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, 
										"vlan_config", 
											XmlHandler.xpath_config_vlan_filter_config_entry_mode,vlan_id).equals("1")
									&&
									!XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, 
										"vlan_config", 
											XmlHandler.xpath_config_vlan_filter_config_vlan_id,vlan_id).equals("")
								){
									int vlanId = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, 
											"vlan_config", 
												XmlHandler.xpath_config_vlan_filter_config_vlan_id,vlan_id));
									String vlanAlias = XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, 
											"vlan_config", 
												XmlHandler.xpath_config_vlan_filter_config_alias,vlan_id);
									if(vlanAliases == null){
										vlanAliases = new HashMap<Integer, String>();
									}
									vlanAliases.put(vlanId, vlanAlias);		
									
									// Bit n of portMembers marks port index n as a member of the
									// VLAN. For example, the value 5 (binary 101) means ports 0
									// and 2.
									long portMembers = XmlHandler.converter_toLongValue(XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, 
											"vlan_config",
												XmlHandler.xpath_config_vlan_filter_config_port_members,vlan_id));
									
									// The mode and the default VLAN are read from the per-port
									// configuration, so they are the same for every VLAN entry.
									for(int port_id = 0 ; port_id < portCount ; port_id++)
									{
										String vlanMode = XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "vlan_config",
												XmlHandler.xpath_config_vlan_port_config_vlan_mode,port_id);
										// read default vlan id of the port.
										int defVlanId = Integer.parseInt(
												XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(device, "vlan_config",
													XmlHandler.xpath_config_vlan_port_config_default_vlan_id,port_id));
										// A member port is classified by its mode. Mode "0" means
										// access, "1" hybrid and "2" trunk, and any other value
										// leaves the port unlisted.
										if( (portMembers & (1L << port_id)) != 0){
											// mode 0 : access mode
											if(vlanMode.equals("0")){
												// An access member whose default VLAN differs from
												// this VLAN is not listed; instead the VLAN is
												// flagged as wrongly configured.
												if(defVlanId == vlanId){
													if(accessPorts== null){
														accessPorts = new HashMap<Integer, ArrayList<Integer>>();
													}
													// The contains check keeps a port from being listed
													// twice when two entries share the same VLAN id.
													if(accessPorts.containsKey(defVlanId)){
														if(!accessPorts.get(defVlanId).contains(port_id)){
															accessPorts.get(defVlanId).add(port_id);
														}
													}else{
														ArrayList<Integer> portList = new ArrayList<Integer>();
														portList.add(port_id);
														accessPorts.put(defVlanId, portList);
													}
												}else{
													if(wrongConfiguration == null){
														wrongConfiguration = new HashMap<Integer, Boolean>();
													}
													wrongConfiguration.put(vlanId, true);
												}
											}
											// mode 1 : port is in hybrid mode
											else if(vlanMode.equals("1")){
												if(hybridPorts == null){
													hybridPorts = new HashMap<Integer, ArrayList<Integer>>();
												}
												if(hybridPorts.containsKey(vlanId)){
													if(!hybridPorts.get(vlanId).contains(port_id)){
														hybridPorts.get(vlanId).add(port_id);
													}
												}else{
													ArrayList<Integer> portList = new ArrayList<Integer>();
													portList.add(port_id);
													hybridPorts.put(vlanId, portList);
												}
											}
											// mode 2 : port is in trunk mode
											else if(vlanMode.equals("2")){
												if(trunkPorts == null){
													trunkPorts = new HashMap<Integer, ArrayList<Integer>>();
												}
												if(trunkPorts.containsKey(vlanId)){
													if(!trunkPorts.get(vlanId).contains(port_id)){
														trunkPorts.get(vlanId).add(port_id);
													}
												}else{
													ArrayList<Integer> portList = new ArrayList<Integer>();
													portList.add(port_id);
													trunkPorts.put(vlanId, portList);
												}
											}
										}else{
											//bit is not set.
											if(vlanMode.equals("0") && defVlanId == vlanId){
												// An access port whose default VLAN is this VLAN but
												// which is not a member also flags the VLAN.
												if(wrongConfiguration == null){
													wrongConfiguration = new HashMap<Integer, Boolean>();
												}
												wrongConfiguration.put(vlanId, true);
											}
										}	
									}
								}
							}
							
						}
					}catch(Exception ex){
						NmpLogManager.getLogManager().debugLog(ex);
					}
				}
				else if(device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP && isVlanEabled(device)){
					try{
						// The number of entries defaults to 16. The VLF count from the L frame is
						// used only when both the L and W frames are present, and if that count
						// cannot be parsed the default of 16 is kept.
						int vlanNo = 16;
						if(device.checkDeviceUdpDataFrame("L") && device.checkDeviceUdpDataFrame("W")){
							try{
								vlanNo = Integer.parseInt(device.getUdpData("L", "VLF"));
							}catch(Exception ex){}
						}
						String articleNumber = device.getUdpData("M", "ARTNO");
						int portCount = Switch.getPortCount(articleNumber);
						// Without a W frame, entry n is read from V fields with suffix n. With a W
						// frame, it is read from W fields with suffix n-1.
						for(int vlan_id = 0; vlan_id < vlanNo; vlan_id++){
							if(
								(!device.checkDeviceUdpDataFrame("W")?
										device.getUdpData("V", "VF"+vlan_id).equals("1"):
											device.getUdpData("W", "FLAG0_ENTRY"+(vlan_id-1)).equals("1"))
							){
								int vlanId = (!device.checkDeviceUdpDataFrame("W")?
										Integer.parseInt(device.getUdpData("V", "VID"+vlan_id)):
											Integer.parseInt(device.getUdpData("W", "VID_ENTRY"+(vlan_id-1))));
								// An alias is taken only when VEEXF in the V frame is "1" or "2";
								// otherwise the alias is stored as an empty string.
								String vlanAlias = (!device.checkDeviceUdpDataFrame("W")?
										(
											(
												device.getUdpData("V", "VEEXF").equals("1") || device.getUdpData("V", "VEEXF").equals("2")
												?
												device.getUdpData("V", "AVID"+vlan_id)
												:
												""
											)
										):
											(
												(
													device.getUdpData("V", "VEEXF").equals("1") || device.getUdpData("V", "VEEXF").equals("2")
													?
													device.getUdpData("W", "ALIAS_ENTRY"+(vlan_id-1))
													:
													""
												)
											)
										)
								;
								if(vlanAliases == null){
									vlanAliases = new HashMap<Integer, String>();
								}
								vlanAliases.put(vlanId, vlanAlias);		
								// Ports are numbered from 1 here and stored as portNo-1, which
								// keeps them in line with the zero-based XML indexes.
								for(int portNo = 1 ; portNo <= portCount ; portNo++)
								{
									// For member bits below 8 the mode comes from the TI/TR pair,
									// and for higher bits from ETI/ETR with the bit reduced by 8.
									// For example, bit 10 reads ETI2 and ETR2. The pairs map as
									// 0/1 to access, 1/1 to hybrid and 1/0 to trunk, and any other
									// pair leaves -1 so the port is not listed.
									int vlanMode = -1;
									//read eti/et_r and ti/tr values
									if(Switch.getPortVlanMemberBitNo(articleNumber, portNo) < 8){
										if(
												device.getUdpData("V","TI"+Switch.getPortVlanMemberBitNo(articleNumber, portNo)).equals("0") &&
												device.getUdpData("V","TR"+Switch.getPortVlanMemberBitNo(articleNumber, portNo)).equals("1")
										)
										{
											vlanMode = 0;
										}
										else if(
												device.getUdpData("V","TI"+Switch.getPortVlanMemberBitNo(articleNumber, portNo)).equals("1") &&
												device.getUdpData("V","TR"+Switch.getPortVlanMemberBitNo(articleNumber, portNo)).equals("1")
										)
										{
											vlanMode = 1;
										}
										else if(
												device.getUdpData("V","TI"+Switch.getPortVlanMemberBitNo(articleNumber, portNo)).equals("1") &&
												device.getUdpData("V","TR"+Switch.getPortVlanMemberBitNo(articleNumber, portNo)).equals("0")
										)
										{
											vlanMode = 2;
										}
									}else{
										if(
												device.getUdpData("V","ETI"+(Switch.getPortVlanMemberBitNo(articleNumber, portNo)-8)).equals("0") &&
												device.getUdpData("V","ETR"+(Switch.getPortVlanMemberBitNo(articleNumber, portNo)-8)).equals("1")
										)
										{
											vlanMode = 0;
										}
										else if(
												device.getUdpData("V","ETI"+(Switch.getPortVlanMemberBitNo(articleNumber, portNo)-8)).equals("1") &&
												device.getUdpData("V","ETR"+(Switch.getPortVlanMemberBitNo(articleNumber, portNo)-8)).equals("1")
										)
										{
											vlanMode = 1;
										}
										else if(
												device.getUdpData("V","ETI"+(Switch.getPortVlanMemberBitNo(articleNumber, portNo)-8)).equals("1") &&
												device.getUdpData("V","ETR"+(Switch.getPortVlanMemberBitNo(articleNumber, portNo)-8)).equals("0")
										)
										{
											vlanMode = 2;
										}
									}
									
									// The default VLAN is read from DVID with the member bit plus
									// one; for example, bit 3 reads DVID4. Membership is read
									// next. Without a W frame it comes from PMV or EPMV fields in
									// the V frame, split at bit 8 like the mode; with a W frame it
									// comes from PMV_<bit>ENTRY<n-1>.
									int defVlanId = Integer.parseInt(device.getUdpData("V", "DVID"+(Switch.getPortVlanMemberBitNo(articleNumber, portNo)+1))); 
									//if port is member of vlan
										if(
											(
												!device.checkDeviceUdpDataFrame("W")?(
													Switch.getPortVlanMemberBitNo(articleNumber, portNo) < 8 ?
														device.getUdpData("V", "PMV"+vlan_id+"_"+Switch.getPortVlanMemberBitNo(articleNumber, portNo)).equals("1") :
														device.getUdpData("V", "EPMV"+vlan_id+"_"+(Switch.getPortVlanMemberBitNo(articleNumber, portNo)-8)).equals("1")
												):
												(
													device.getUdpData("W", "PMV_"+Switch.getPortVlanMemberBitNo(articleNumber, portNo)+"ENTRY"+(vlan_id-1)).equals("1")
												)
											)
										)	
										{
											// 0 : access mode
											if(vlanMode == 0){
												// As in the XML branch, an access member whose
												// default VLAN does not match is not listed and
												// flags the VLAN instead.
												if(vlanId == defVlanId){
													if(accessPorts== null){
														accessPorts = new HashMap<Integer, ArrayList<Integer>>();
													}
													if(accessPorts.containsKey(defVlanId)){
														if(!accessPorts.get(defVlanId).contains(portNo-1)){
															accessPorts.get(defVlanId).add(portNo-1);
														}
													}else{
														ArrayList<Integer> portList = new ArrayList<Integer>();
														portList.add(portNo-1);
														accessPorts.put(defVlanId, portList);
													}
												}else{
													if(wrongConfiguration == null){
														wrongConfiguration = new HashMap<Integer, Boolean>();
													}
													wrongConfiguration.put(vlanId, true);
												}
											}
											// 1 : port is in hybrid mode
											else if(vlanMode == 1){
												if(hybridPorts == null){
													hybridPorts = new HashMap<Integer, ArrayList<Integer>>();
												}
												if(hybridPorts.containsKey(vlanId)){
													if(!hybridPorts.get(vlanId).contains(portNo-1)){
														hybridPorts.get(vlanId).add(portNo-1);
													}
												}else{
													ArrayList<Integer> portList = new ArrayList<Integer>();
													portList.add(portNo-1);
													hybridPorts.put(vlanId, portList);
												}
											}
											// 2 : port is in trunk mode
											else if(vlanMode == 2){
												if(trunkPorts == null){
													trunkPorts = new HashMap<Integer, ArrayList<Integer>>();
												}
												if(trunkPorts.containsKey(vlanId)){
													if(!trunkPorts.get(vlanId).contains(portNo-1)){
														trunkPorts.get(vlanId).add(portNo-1);
													}
												}else{
													ArrayList<Integer> portList = new ArrayList<Integer>();
													portList.add(portNo-1);
													trunkPorts.put(vlanId, portList);
												}
											}
										}else{
											// port is not a member of the vlan.
											if(vlanMode == 0 && defVlanId == vlanId){
												// A non-member access port that defaults to this
												// VLAN flags the VLAN as well.
												if(wrongConfiguration == null){
													wrongConfiguration = new HashMap<Integer, Boolean>();
												}
												wrongConfiguration.put(vlanId, true);
											}
										}
									}
								
								
							}
						}
					}catch(Exception ex){
						NmpLogManager.getLogManager().debugLog(ex);
					}	
				}
				else if(device.getDeviceType() ==  DeviceTypeAndStatus.SNMP_NON_SELVEVIO && isVlanEabled(device)){
					// This branch has no catch, so an exception from the SNMP helpers leaves
					// through the DeviceVlan constructor and through setDeviceVlans.
					IfUtils ifUtils = new IfUtils(device);
					VlanUtils vlanUtils = new VlanUtils(device);
					
					HashMap<Integer,VlanUtils.Vlan> vlans = vlanUtils.getVlans();
					for(VlanUtils.Vlan vlan : vlans.values()){
						int vlanId = vlan.getVlanId();
						ArrayList<Integer> portMembers = vlan.getPortMembersOfVlan();
						// A VLAN without a member list gets no alias and is skipped completely.
						if(portMembers != null){
							if(vlanAliases == null){
								vlanAliases = new HashMap<Integer, String>();
							}
							vlanAliases.put(vlanId, vlan.getStaticName());
						}
						else{
							continue;
						}
						// A port is kept when it is missing from the interface table or when its
						// ifType is 6. Known interfaces of any other type are skipped.
						for(Integer port : portMembers){
							// skip known interfaces that are not ethernet (ifType 6)
							if ((ifUtils == null) || 
									(ifUtils != null && !ifUtils.getInterfaces().containsKey(port) 
											|| ifUtils != null && ifUtils.getInterfaces().containsKey(port) && ifUtils.getInterfaces().get(port).getIfType() == 6)
							){
								int vlanMode = vlanUtils.getPortVlanMode(port);
								// Mode 0 is access, 2 is trunk and 1 is hybrid. SNMP port numbers
								// are reduced by 1 for every mode.
								if(vlanMode==0){
									if(accessPorts== null){
										accessPorts = new HashMap<Integer, ArrayList<Integer>>();
									}
									if(accessPorts.containsKey(vlanId)){
										if(!accessPorts.get(vlanId).contains(port-1)){
											accessPorts.get(vlanId).add(port-1);
										}
									}else{
										ArrayList<Integer> portList = new ArrayList<Integer>();
										portList.add(port-1);
										accessPorts.put(vlanId, portList);
									}
									// Unlike the XML and UDP branches, this branch lists an access
									// port even when its default VLAN differs, and also flags the
									// VLAN.
									if(vlanId != vlanUtils.getPortVlanDVID(port)){
										if(wrongConfiguration == null){
											wrongConfiguration = new HashMap<Integer, Boolean>();
										}
										wrongConfiguration.put(vlanId, true);
									}
								}else if(vlanMode==2){
									if(trunkPorts == null){
										trunkPorts = new HashMap<Integer, ArrayList<Integer>>();
									}
									if(trunkPorts.containsKey(vlanId)){
										if(!trunkPorts.get(vlanId).contains(port-1)){
											trunkPorts.get(vlanId).add(port-1);
										}
									}else{
										ArrayList<Integer> portList = new ArrayList<Integer>();
										portList.add(port-1);
										trunkPorts.put(vlanId, portList);
									}
								}else if(vlanMode==1){
									if(hybridPorts == null){
										hybridPorts = new HashMap<Integer, ArrayList<Integer>>();
									}
									if(hybridPorts.containsKey(vlanId)){
										if(!hybridPorts.get(vlanId).contains(port-1)){
											hybridPorts.get(vlanId).add(port-1);
										}
									}else{
										ArrayList<Integer> portList = new ArrayList<Integer>();
										portList.add(port-1);
										hybridPorts.put(vlanId, portList);
									}
								}
							}
						}
					}
				}
			}
		}
		
		/**
		 * The maps are checked in the order access, trunk, hybrid, so a port found in more than
		 * one map for a VLAN is reported by the first match.
		 */
		public int getPortVlanMode(int vlan_id, int port_id){
			if( accessPorts != null && accessPorts.containsKey(vlan_id) && accessPorts.get(vlan_id) != null 
					&& accessPorts.get(vlan_id).contains(port_id)){
				return VLAN_ACCESS;
			}
			else if( trunkPorts != null && trunkPorts.containsKey(vlan_id) && trunkPorts.get(vlan_id) != null 
					&& trunkPorts.get(vlan_id).contains(port_id)){
				return VLAN_TRUNK;
			}
			else if( hybridPorts != null && hybridPorts.containsKey(vlan_id) && hybridPorts.get(vlan_id) != null 
					&& hybridPorts.get(vlan_id).contains(port_id))
			{
				return VLAN_HYBRID;
			}
			return VLAN_NONE;
		}
		
		/**
		 * Returns the list held inside the map, so changes a caller makes to it also change this
		 * table. Returns null when the VLAN has no access ports.
		 */
		public ArrayList<Integer> getVlanAccessPorts(int vlan_id){
			return ((accessPorts != null)?accessPorts.get(vlan_id):null);
		}
	}
	
	/**
	 * XML switches count as enabled when VLAN filtering reads "1", and UDP switches when a V frame
	 * exists and its VEE field is "1". SNMP_NON_SELVEVIO devices are always enabled, and a null
	 * device or any other type is not.
	 */
	private boolean isVlanEabled(DeviceObject device){
		if(device != null){
			if(	device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML && 
					XmlHandler.getXmlHandlerInstance().getValue_stax(device, "vlan_config", XmlHandler.xpath_config_vlan_enable_vlan_filtering).
					equals("1")
			)
			{
				return true;
			}else if(device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP && 
					device.checkDeviceUdpDataFrame("V") && device.getUdpData("V","VEE").equals("1")
			)
			{
				return true;
			}
			else if(device.getDeviceType() ==  DeviceTypeAndStatus.SNMP_NON_SELVEVIO){
				return true;
			}
		}
		return false;
	}
}
