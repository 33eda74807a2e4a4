package com.selvevio.deviceDataBeans;

import com.selvevio.device.modular10GSystem.Modular10GSystemAdditionlActions;
import com.selvevio.device.modular10GSystem.ModulesDescriptor_10G;
import com.selvevio.device.modularSystem.ModulesDescriptor_MsCwdm;
import com.selvevio.device.msSwitches.Switch;
import com.selvevio.device.teraMileChassis.utilities.ModulesDescriptor_LMMP;
import com.selvevio.device.xmlG6Switches.utilities.XmlHandler;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.deviceList.DevicesLogicTree.TreeNode;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.gui.DevicesGuiTree;
import com.selvevio.interfaces.AccumulatedDbLogSource;
import com.selvevio.log.NmpLogManager;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.snmp4j.smi.VariableBinding;

public class DeviceObject implements DeviceTypeAndStatus, Serializable, AccumulatedDbLogSource {
	
	private String deviceAddress;
	private int deviceType;
	private HashMap<String, String> deviceHashMapDataSNMP;
	private int deviceStatus;
	
	public boolean globalAlarmConfirmed = false;
	public transient boolean previousAlarmStatus = false;
	
	private String mask = "";
	private String gateway = "";
	private String dhcp_mode = "";
	private String mac = "";
	private String article_no = "";
	private String serial_no = "";
	private String hw_ver = "";
	private String inv_str = "";
	private String firmware_ver = "";
	private String contact = "";
	private String location = "";
	/**
	 * Transient, so after deserialization these are null and their getters return "".
	 */
	private transient String uptime = "";
	private transient String temperature = "";
	
	public String getDeviceLocation() {
		return (this.location != null ? this.location : "");
	}
	
	public String getDeviceContact() {
		return (this.contact != null ? this.contact : "");
	}
	
	public String getDeviceInventoryString() {
		return (this.inv_str != null ? this.inv_str : "");
	}
	
	public String getDeviceMac() {
		return (this.mac != null ? this.mac : "");
	}
	
	public String getDeviceHardwareVersion() {
		return (this.hw_ver != null ? this.hw_ver : "");
	}
	
	public String getDeviceFirmwareVersion() {
		return (this.firmware_ver != null ? this.firmware_ver : "");
	}
	
	public String getDeviceArticleNo() {
		return (this.article_no != null ? this.article_no : "");
	}
	
	public String getDeviceSerialNo() {
		return (this.serial_no != null ? this.serial_no : "");
	}
	
	public String getDeviceGatewayAddress() {
		return (this.gateway != null ? this.gateway : "");
	}
	
	public String getDeviceSubnetMask() {
		return (this.mask != null ? this.mask : "");
	}
	
	public String getDeviceUptime() {
		return (this.uptime != null ? this.uptime : "");
	}
	
	public String getDeviceDhcpMode() {
		return (this.dhcp_mode != null ? this.dhcp_mode : "");
	}
	
	public String getDeviceTemperature() {
		// Only null gives an empty result. The default "" still returns a space plus the character
		// with code 8451 (U+2103) and no reading.
		return (this.temperature != null ? (this.temperature + (" " + (char)8451)) : "");
	}
	
	
	public HashMap<Integer, String> getModulesList() {
		HashMap<Integer, String> deviceModules = null;
		
		// This local hides the field of the same name. Module data always comes from the storage
		// entry for this address, and the lookup runs even for types that never use it.
		HashMap<String, String> deviceHashMapDataSNMP = DeviceDataStorage.getDeviceDataContainer()
				.getDeviceDataStorageEntry(this.deviceAddress).getDeviceHashMapDataSNMP();
		
		if(this.deviceType == DeviceTypeAndStatus.SNMP_2 
				|| this.deviceType == DeviceTypeAndStatus.SNMP_3 
				|| this.deviceType == DeviceTypeAndStatus.SNMP_14
				|| this.deviceType == DeviceTypeAndStatus.SNMP_28) {
			if(deviceHashMapDataSNMP != null) {
				deviceModules = new HashMap<Integer, String>();
				
				// The device type value is also the upper slot bound, so artNo.1 up to
				// artNo.<deviceType> are read. Missing entries and "unknown" are left out.
				for(int i=1; i <= this.deviceType; i++) {
					if(deviceHashMapDataSNMP.get("artNo." + i) != null) {
						if(!deviceHashMapDataSNMP.get("artNo." + i).equals("unknown"))
							deviceModules.put(i, deviceHashMapDataSNMP.get("artNo." + i));
					}
				}
			}
			
		} else if(this.deviceType == DeviceTypeAndStatus.GIGA10_SMALL 
				|| this.deviceType == DeviceTypeAndStatus.GIGA10_SMALL_8SLOT 
				|| this.deviceType == DeviceTypeAndStatus.GIGA10_BIG_6HU
				|| this.deviceType == DeviceTypeAndStatus.GIGA10_BIG_7HU
				|| this.deviceType == DeviceTypeAndStatus.GIGA100_1HU) {
			if(deviceHashMapDataSNMP != null) {
				deviceModules = new HashMap<Integer, String>();
				
				Object[] keySet = deviceHashMapDataSNMP.keySet().toArray();
				
				for(int i=0; i<keySet.length; i++) {
					// A key under column .1 holds a row index. Its value, not the key suffix, is
					// appended to columns .2 (slot) and .3 (article). For example, value "5" reads
					// ...7.1.2.1.1.2.5 and ...7.1.2.1.1.3.5.
					if(keySet[i].toString().startsWith(".1.3.6.1.4.1." 
							+ Modular10GSystemAdditionlActions.entOid
							+ ".7.1.2.1.1.1.")) {
						
						if(deviceHashMapDataSNMP.get(".1.3.6.1.4.1." 
							+ Modular10GSystemAdditionlActions.entOid 
							+ ".7.1.2.1.1.2." 
							+ deviceHashMapDataSNMP.get(keySet[i])) != null
							&&
							deviceHashMapDataSNMP.get(".1.3.6.1.4.1." 
								+ Modular10GSystemAdditionlActions.entOid 
								+ ".7.1.2.1.1.3." 
								+ deviceHashMapDataSNMP.get(keySet[i])) != null) {
							
							// A slot number that does not parse as int drops only that row. Two
							// rows with the same slot keep whichever HashMap iteration reaches
							// last.
							try {
								deviceModules.put(Integer.parseInt(deviceHashMapDataSNMP.get(".1.3.6.1.4.1." 
										+ Modular10GSystemAdditionlActions.entOid 
										+ ".7.1.2.1.1.2." 
										+ deviceHashMapDataSNMP.get(keySet[i]))), deviceHashMapDataSNMP.get(".1.3.6.1.4.1." 
												+ Modular10GSystemAdditionlActions.entOid 
												+ ".7.1.2.1.1.3." 
												+ deviceHashMapDataSNMP.get(keySet[i])));
							} catch(NumberFormatException exception) {}
						}
					} 
				}
			}
			
		} else if(this.deviceType == 100) {
			deviceModules = new HashMap<Integer, String>();
			deviceModules.put(0, getUdpData("M", "ARTNO"));
			
		} else if(this.deviceType == 110) {
			deviceModules = new HashMap<Integer, String>();
			deviceModules.put(0, getUdpData("Y", "ARTNO"));
			
		} else if(this.deviceType == 112) {
			deviceModules = new HashMap<Integer, String>();
			deviceModules.put(0, getDeviceArticleNo());
			
		} else if(this.deviceType == 113) {
			deviceModules = new HashMap<Integer, String>();
			deviceModules.put(0, getDeviceArticleNo());
			
		} else {
			deviceModules = null;
		}
		
		return deviceModules;
	}
	
	
	public String[] getModulePorts(String articleNo) {
		
		if(this.deviceType == DeviceTypeAndStatus.SNMP_2 
				|| this.deviceType == DeviceTypeAndStatus.SNMP_3 
				|| this.deviceType == DeviceTypeAndStatus.SNMP_14
				|| this.deviceType == DeviceTypeAndStatus.SNMP_28) {
			return ModulesDescriptor_MsCwdm.getModulePortList(articleNo);
			
		} else if(this.deviceType == DeviceTypeAndStatus.GIGA10_SMALL 
				|| this.deviceType == DeviceTypeAndStatus.GIGA10_SMALL_8SLOT 
				|| this.deviceType == DeviceTypeAndStatus.GIGA10_BIG_6HU
				|| this.deviceType == DeviceTypeAndStatus.GIGA10_BIG_7HU
				|| this.deviceType == DeviceTypeAndStatus.GIGA100_1HU) {
			return ModulesDescriptor_10G.getModulePortList(articleNo);
			
		} else if(this.deviceType == DeviceTypeAndStatus.LMMP_DEVICE) {
			return ModulesDescriptor_LMMP.getModulePortList(articleNo);
			
		} else if(this.deviceType == 100) {
			// Labels are "<port> [<connector>]", numbered from 1. A count of zero or less gives
			// null, not an empty array.
			if(Switch.getPortCount(articleNo) > 0) {
				String[] ports = new String[Switch.getPortCount(articleNo)];
				
				for(int i=1; i<=ports.length; i++) {
					ports[i-1] = i + " [" + Switch.getPortConnector(articleNo, i) + "]";
				}
				
				return ports;
				
			} else {
				return null;
			}
			
		} else if(this.deviceType == 110) {
			
			try {
				
				if(checkDeviceXmlDataFrame("hardware_status")) {
					
					String value = XmlHandler.getXmlHandlerInstance().getValue_stax(this, "hardware_status", XmlHandler.xpath_status_hardware_num_of_ports);
					int num_of_ports = 0;
					
					try {
						// If the count does not parse it stays 0, so the result is an empty array
						// rather than null.
						num_of_ports = Integer.parseInt(value);
					} catch (Exception exc) {}
					
					String[] ports = new String[num_of_ports];
					
					for(int i=1; i<=ports.length; i++) {
						
						long portProperties = 0;
						short userSlot = -1;
						short userPort = -1;
						
						// One try covers all three reads. If the first fails, slot and port stay
						// -1 and the label reads "-1 / -1". If a later read fails, the values read
						// before it are kept.
						try {
							
							value = XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(this, "hardware_status", XmlHandler.xpath_status_hardware_port_info_properties, i-1);
							portProperties = Long.parseLong(value);
							
							value = XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(this, "hardware_status", XmlHandler.xpath_status_hardware_port_info_user_slot, i-1);
							userSlot = Short.parseShort(value);
							
							value = XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(this, "hardware_status", XmlHandler.xpath_status_hardware_port_info_user_port, i-1);
							userPort = Short.parseShort(value);
							
						} catch (Exception exc) {}
						
						String connector = "";
						
						// Bits are tested in this order and the first match wins. For example, 48
						// (16|32) gives RJ45, and no matching bit gives no suffix.
						if((portProperties & 16) != 0) {
							connector = " [RJ45]";
						} else if((portProperties & 32) != 0) {
							connector = " [SFP]";
						} else if((portProperties & 64) != 0) {
							connector = " [SC]";
						}
						
						// For example, slot 1, port 3 with bit 32 gives "1 / 3 [SFP]".
						ports[i-1] = userSlot + " / " + userPort + connector;
					}
					
					return ports;
					
				} else {
					return null;
				}
				
			} catch (Exception exc) {
				NmpLogManager.getLogManager().debugLog(exc);
				return null;
			}
			
		} else if(this.deviceType == 112) {
			String[] ports = new String[]{"1 [RJ45]", "2 [RJ45]", "3 [RJ45]", "4 [RJ45]", "5 [SFP]", "6 [SFP]", "7 [RJ45]"};
			return ports;

		} else if(this.deviceType == 113) {
			String[] ports = new String[]{"1 [RJ45]", "2 [RJ45]", "3 [RJ45]", "4 [RJ45]", "5 [RJ45/SFP]", "6 [RJ45/SFP]"};
			return ports;
			
		} else {
			return null;
		}
	}
	
	
	/**
	 * Only the 10G family has monitor parameters. Every other type returns null.
	 */
	public HashMap<String, String> getModulePortMonitorParameters(String articleNo, int slot, int port) {
		
		if(this.deviceType == DeviceTypeAndStatus.SNMP_2 
				|| this.deviceType == DeviceTypeAndStatus.SNMP_3 
				|| this.deviceType == DeviceTypeAndStatus.SNMP_14
				|| this.deviceType == DeviceTypeAndStatus.SNMP_28) {
			return null;
			
		} else if(this.deviceType == DeviceTypeAndStatus.GIGA10_SMALL 
				|| this.deviceType == DeviceTypeAndStatus.GIGA10_SMALL_8SLOT
				|| this.deviceType == DeviceTypeAndStatus.GIGA10_BIG_6HU
				|| this.deviceType == DeviceTypeAndStatus.GIGA10_BIG_7HU
				|| this.deviceType == DeviceTypeAndStatus.GIGA100_1HU) {
			return ModulesDescriptor_10G.getModulePortMonitorParameters(articleNo, slot, port);
			
		} else if(this.deviceType == 100) {
			return null;
			
		} else if(this.deviceType == 110) {
			return null;
			
		} else if(this.deviceType == 112) {
			return null;
		
		} else if(this.deviceType == 113) {
			return null;
		
		} else {
			return null;
		}
	}
	
	
	private transient boolean deviceAlarmIndicator = false;
	
	public void setAlarmIndicator(boolean globalAlarmIndicator) {
		
		// A confirmed global alarm clears the indicator whatever is passed in. The indicator is
		// transient, so it is false after deserialization.
		if(this.globalAlarmConfirmed == true) {
			this.deviceAlarmIndicator = false;
		} else {
			this.deviceAlarmIndicator = globalAlarmIndicator;
		}
	}
	
	public boolean getAlarmIndicator() {
		return this.deviceAlarmIndicator;
	}
	
	
	public void importDataFromTrap(boolean v1Trap,
							String enterprise,
							int generic,
							int specific,
							VariableBinding[] vbsTab) {
		
		// Any exception, including a value that does not parse as int, drops the whole trap with
		// no data update and no tree refresh.
		try{
			
			// Traps are ignored while the status is 0 or 2.
			if(this.deviceStatus == 2 || this.deviceStatus == 0)
				return;
			
			boolean linkChange = false;
			boolean linkUp = false;
			int interfaceNo = -1;
			
			boolean sfpStatusChange = false;
			int sfpNo = -1;
			boolean sfpDetect = false;
			
			// Only type 100 handles traps. All other types ignore them.
			if(this.deviceType == 100) {
				
				String articleNo = getUdpData("M", "ARTNO");
				
				// Flags persist across bindings, so a later binding overrides an earlier one. With
				// an empty binding array nothing is set, but the tree is still refreshed.
				for(int i=0; i<vbsTab.length; i++) {
					if(vbsTab[i].getOid().toString().equals("1.3.6.1.6.3.1.1.4.1.0")) {
						if(vbsTab[i].toValueString().equals("1.3.6.1.6.3.1.1.5.3")) {
							linkChange = true;
							linkUp = false;
						} else if(vbsTab[i].toValueString().equals("1.3.6.1.6.3.1.1.5.4")) {
							linkChange = true;
							linkUp = true;
							
						} else if(vbsTab[i].toValueString().equals("1.3.6.1.4.1.3181.10.3.100.1")) {
							// LinkStatusChangeTrap
							linkChange = true;
						} else if(vbsTab[i].toValueString().equals("1.3.6.1.4.1.3181.10.3.100.9")) {
							// SfpTrap
							sfpStatusChange = true;
						}
					}
					
					if(vbsTab[i].getOid().toString().equals("1.3.6.1.2.1.2.2.1.1.1")) {
						// LinkStatusChangeTrap
						interfaceNo = Integer.parseInt(vbsTab[i].toValueString());

					} else if(vbsTab[i].getOid().toString().startsWith("1.3.6.1.4.1.3181.10.3.3.10.1.1.")) {
						// LinkStatusChangeTrap
						interfaceNo = Integer.parseInt(vbsTab[i].toValueString());
						
					} else if(vbsTab[i].getOid().toString().startsWith("1.3.6.1.4.1.3181.10.3.3.10.1.3.")) {
						// LinkStatusChangeTrap
						linkUp = (Integer.parseInt(vbsTab[i].toValueString()) == 1);
						
					} else if(vbsTab[i].getOid().toString().startsWith("1.3.6.1.4.1.3181.10.3.9.10.1.2.")) {
						// SfpTrap
						sfpNo = Integer.parseInt(vbsTab[i].toValueString());
						
					} else if(vbsTab[i].getOid().toString().startsWith("1.3.6.1.4.1.3181.10.3.9.10.1.3.")) {
						// SfpTrap
						sfpDetect = (Integer.parseInt(vbsTab[i].toValueString()) == 1);
					}
					
					// This check runs once per binding, after that binding is parsed. For a v1
					// trap with generic 2 or 3, the generic code always decides linkUp over any
					// binding value.
					if(v1Trap) {
						// v1 trap
						if(specific == 0) {
							if(generic == 2 || generic == 3) {
								// v1 linkDown / linkUp trap
								linkChange = true;
								
								if(generic == 2) {
									linkUp = false;
								} else if(generic == 3) {
									linkUp = true;
								}
							}
						}
						
						if(enterprise.startsWith("1.3.6.1.4.1.3181.10.3")) {
							if(generic == 6 && specific == 1) {
								linkChange = true;
							} else if(generic == 6 && specific == 9) {
								sfpStatusChange = true;
							}
						}
					}
				}

				// A link change takes precedence. The SFP update happens only when no link update
				// qualifies.
				if(linkChange == true && interfaceNo != -1
						&& Switch.getPortBit(articleNo, interfaceNo) != -1
						&& checkDeviceUdpDataFrame("M") == true) {
					String key = "LS" + Switch.getPortBit(articleNo, interfaceNo);
					
					// Interfaces up to 8 use "LS", higher ones "ELS", each followed by the port
					// bit. For example, interface 10 with bit 2 gives "ELS2".
					if(interfaceNo <= 8)
						key = "LS" + Switch.getPortBit(articleNo, interfaceNo);
					else
						key = "ELS" + Switch.getPortBit(articleNo, interfaceNo);
					
					setDeviceUdpData("M", key, linkUp ? "1" : "0");
				} else if(sfpStatusChange == true && sfpNo != -1 && checkDeviceUdpDataFrame("4") == true) {
					// sfpNo only has to be set. It is not part of the key, so every SFP trap
					// writes the same field.
					setDeviceUdpData("4", "SET0" + "SFP_DETECT", sfpDetect ? "1" : "0");
				}
				
				// The refresh leaves alarm counters unchanged.
				refreshTreeNodes(false, true);
				DevicesGuiTree.getDevicesTreeInstance().notifySelectedDeviceTreeItem(this);
			}
			
		}catch(Exception e) {}
	}
	
	/**
	 * Created on first add, so it may be null. Entries are cast to TreeNode elsewhere, and one
	 * device can sit under several parents.
	 */
	private ArrayList<Object> treeNodes = null;
	private ArrayList<DevicesLogicTree.ChannelConnection> channelConnections;
	
	public void addTreeNode(Object treeNode) {
		
		if(this.treeNodes == null)
			this.treeNodes = new ArrayList<Object>();
		
		// The same node is never added twice.
		if(this.treeNodes.contains(treeNode))
			return;
		
		this.treeNodes.add(treeNode);
	}
	
	/**
	 * The first node added counts as the primary one.
	 */
	public Object getTreeNode() {
		if(this.treeNodes != null && this.treeNodes.size() > 0) {
			return this.treeNodes.get(0);
		}
		
		return null;
	}
	
	/**
	 * With one node it is returned without checking its parent. With several, the one under
	 * parentNode is returned, or null if none matches. Null entries are skipped.
	 */
	public Object getTreeNodeOfParentNode(TreeNode parentNode) {
		if(this.treeNodes != null && this.treeNodes.size() == 1) {
			return this.treeNodes.get(0);
			
		} else if(this.treeNodes != null && this.treeNodes.size() > 1) {
			
			TreeNode selected = null;
			
			for(Object treeNode : this.treeNodes) {
				if(treeNode != null) {
					if(((TreeNode) treeNode).getParentTreeNode().equals(parentNode)) {
						selected = (TreeNode) treeNode;
						break;
					}
				}
			}
			
			return selected;
		}
		
		return null;
	}
	
	public boolean hasNodeCopies() {
		if(this.treeNodes != null && this.treeNodes.size() > 1) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns the internal list itself, which may be null. Changes to it affect this object.
	 */
	public ArrayList<Object> getAllNodeCopies() {
		return this.treeNodes;
	}
	
	/**
	 * Counters move only on a state change. Status 3 or 8 decrements when the previous state was
	 * alarmed, and status 2 increments when it was not. previousAlarmStatus is not updated here,
	 * so the caller must update it or a later call counts again.
	 */
	public void refreshTreeNodes(boolean change_alarm_counter, boolean synch) {
		if(this.treeNodes != null) {
			
			if(change_alarm_counter == true) {
				if(this.deviceStatus == 3 || this.deviceStatus == 8) {
					
					if(this.previousAlarmStatus == true) {
						for(int i=0; i<this.treeNodes.size(); i++) {
							((TreeNode)this.treeNodes.get(i)).decreaseAlarmCounter();
							if(synch) {
								((TreeNode)this.treeNodes.get(i)).refreshParentTreeNodesGroupAlarmCounter();
							} else {
								((TreeNode)this.treeNodes.get(i)).refreshParentTreeNodesGroupAlarmCounter_noSync();
							}
						}
					}
					
				} else if(this.deviceStatus == 2) {
					
					if(this.previousAlarmStatus == false) {
						for(int i=0; i<this.treeNodes.size(); i++) {
							((TreeNode)this.treeNodes.get(i)).increaseAlarmCounter();
							if(synch) {
								((TreeNode)this.treeNodes.get(i)).refreshParentTreeNodesGroupAlarmCounter();
							} else {
								((TreeNode)this.treeNodes.get(i)).refreshParentTreeNodesGroupAlarmCounter_noSync();
							}
						}
					}
				}
			}
			
			// Names and look are refreshed for every node, whether or not counters changed.
			for(int i=0; i<this.treeNodes.size(); i++) {
				((TreeNode)this.treeNodes.get(i)).changeTreeNodeName(this.deviceAddress);
				if(synch) {
					((TreeNode)this.treeNodes.get(i)).refreshNodeTreeItemLook(false);
				} else {
					((TreeNode)this.treeNodes.get(i)).refreshNodeTreeItemLook_noSync(false);
				}
			}
		}
	}
	
	public void removeTreeNode(Object treeNode) {
		if(this.treeNodes != null) {
			if(this.treeNodes.contains(treeNode))
				this.treeNodes.remove(treeNode);
		}
	}
	
	public void removeAllNodes() {
		if(this.treeNodes != null) {
			this.treeNodes.clear();
		}
	}
}
