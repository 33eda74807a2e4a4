package com.selvevio.deviceDataBeans;
import com.selvevio.device.xmlG6Switches.utilities.XmlHandler;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.gui.DevicesGuiTree;
import com.selvevio.interfaces.AccumulatedDbLogSource;
import com.selvevio.lmmpProcessor.Lmmp;
import com.selvevio.lmmpProcessor.LmmpMsg;
import com.selvevio.log.NmpLogManager;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceObject implements DeviceTypeAndStatus, Serializable, AccumulatedDbLogSource{
	
	// SNMP params
	private String snmpVersion;
	private String snmpUsmUser;
	private String snmpAuthAlgorithm;
	private String snmpAuthPass;
	private String snmpPrivAlgorithm;
	private String snmpPrivPass;
	private String snmpContext;
	private String snmpGetCommunityString;
	private String snmpSetCommunityString;
	private int snmpRetriesCount;
	private int snmpTimeoutSec;

	
	private String ftpLogin;
	private String ftpPass;
	private int autoRefreshInterval;
	private String deviceAddress;
	private int deviceType;
	private int downloadDeviceType;
	private int deviceStatus;
	
	private ArrayList<Object> treeNodes=null;
	
	//LMMP support
	private transient HashMap<String, Integer> lmmpDeviceUnitSubtype=null;
	private HashMap<Integer, HashMap<Integer, HashMap<Integer, HashMap<Integer, LmmpMsg>>>> teraMileDeviceData = null;
	
	//G6 session
	private String sessionUserNameG6 = "admin";
	private String sessionUserPasswordG6 = "administrator";
	
	public int calculateTeraMileDeviceStatus(int selectedNode, int selectedUnit){
		HashMap<Integer, HashMap<Integer, HashMap<Integer, HashMap<Integer, LmmpMsg>>>> teraMileDeviceData = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(this.deviceAddress).getDeviceLmmpDataMap();
		final int[] colors = {15, 5, 7, 3};
		int tmpSts = -1;
		if (teraMileDeviceData != null){
			// Keys are copied to an array before looping, so the walk reads a snapshot of the map.
			// A selectedNode of -1 takes every node, and a selectedUnit of -1 takes every unit.
			for (Object n : teraMileDeviceData.keySet().toArray()){
				if ((selectedNode == -1) || (selectedNode == (Integer) n)){
					HashMap<Integer, HashMap<Integer, HashMap<Integer, LmmpMsg>>> teraMileNodeData = teraMileDeviceData.get(n);
					int nodeStatus = -1;
					if (teraMileNodeData != null){
						for (Object u : teraMileNodeData.keySet().toArray()){
							if ((selectedUnit == -1) || (selectedUnit == (Integer) u)){
								HashMap<Integer, HashMap<Integer, LmmpMsg>> teraMileUnitData = teraMileNodeData.get(u);
								int unitStatus = -1;
								if (teraMileUnitData != null){
									for (Object s : teraMileUnitData.keySet().toArray()){
										int moduleStatus = -1;
										HashMap<Integer, LmmpMsg> teraMileSlotData = teraMileUnitData.get((Integer) s);
										// Only slots that hold a non-null message 26 count. A slot
										// without one stays at -1 and cannot raise the unit
										// status.
										if ( (teraMileSlotData != null) && teraMileSlotData.containsKey(26) && (teraMileSlotData.get(26) != null) ){
											// module LED bits mapped to a status index into colors
											int modLeds = teraMileSlotData.get(26).getBit8At(3);
											// The bits are tested in a fixed order, so only the
											// first match counts. 0x08 gives index 0, the lowest
											// rank, even when other bits are also set.
											if ((modLeds & 0x08) != 0x00){
												moduleStatus = 0;
											}else if ((modLeds & 0x02) != 0x00){
												moduleStatus = 3;
											}else if ((modLeds & 0x04) != 0x00){
												moduleStatus = 2;
											}else if ((modLeds & 0x01) != 0x00){
												moduleStatus = 1;
											}
										}
										// Math.max keeps the highest index seen. For example, one
										// module with 0x01 (index 1) and one with 0x02 (index 3)
										// give 3, so colors[3] = 3 is returned.
										unitStatus = Math.max(unitStatus, moduleStatus);
									}
								}
								nodeStatus = Math.max(nodeStatus, unitStatus);
							}
						}
					}
					tmpSts = Math.max(tmpSts, nodeStatus);
				}
			}
		}
		// Returns -1 when the map is null, nothing matches the selection, or no selected slot has
		// a usable message 26.
		return (tmpSts != -1)? colors[tmpSts] : -1;
	}
	
	public void clearPassiveModulesData(){
		//remove passive modules entries
		HashMap<Integer, HashMap<Integer, HashMap<Integer, HashMap<Integer, LmmpMsg>>>> teraMileDeviceData = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(this.deviceAddress).getDeviceLmmpDataMap();
		if (teraMileDeviceData != null){
			for (Object n : teraMileDeviceData.keySet().toArray()){
				HashMap<Integer, HashMap<Integer, HashMap<Integer, LmmpMsg>>> teraMileNodeData = teraMileDeviceData.get(n);
				if (teraMileNodeData != null){
					for (Object u : teraMileNodeData.keySet().toArray()){
						HashMap<Integer, HashMap<Integer, LmmpMsg>> teraMileUnitData = teraMileNodeData.get(u);
						if (teraMileUnitData != null){
							// This walks a snapshot of the keys, so teraMileUnitData.remove(s)
							// inside the loop cannot throw ConcurrentModificationException.
							for (Object s : teraMileUnitData.keySet().toArray()){
								HashMap<Integer, LmmpMsg> teraMileSlotData = teraMileUnitData.get((Integer) s);
								if ( (teraMileSlotData != null) && teraMileSlotData.containsKey(26) && (teraMileSlotData.get(26) != null) ){
									LmmpMsg lmmpMsg = teraMileSlotData.get(26);
									// A slot is dropped when byte 1 of its message 26 equals 3.
									if (lmmpMsg.getBit8At(1) == 3){
										teraMileUnitData.remove(s);
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	public void setLmmpDeviceUnitSubtype(int nodeId, int unitId, int lmmpDeviceSubtype){
		if (this.lmmpDeviceUnitSubtype == null){
			this.lmmpDeviceUnitSubtype = new HashMap<String, Integer>();
		}
		// The key is "node:unit", so node 1 unit 12 and node 11 unit 2 stay distinct ("1:12"
		// against "11:2").
		this.lmmpDeviceUnitSubtype.put(nodeId+":"+unitId, lmmpDeviceSubtype);
	}
	
	/**
	 * Returns -1 when the map is null or has no entry for this node and unit. The map is
	 * transient, so it is null after deserialization until it is set again.
	 */
	public int getLmmpDeviceUnitSubtype(int nodeId, int unitId){
		int unitSubtype = -1;
		if (lmmpDeviceUnitSubtype != null){
			if ( (lmmpDeviceUnitSubtype == null) || ((lmmpDeviceUnitSubtype != null) && (lmmpDeviceUnitSubtype.containsKey(nodeId+":"+unitId))) ){
				unitSubtype = lmmpDeviceUnitSubtype.get(nodeId+":"+unitId);
			}
		}
		return unitSubtype;
	}
	
	public HashMap<String, Integer> getLmmpDeviceUnitSubtypeData(){
		return lmmpDeviceUnitSubtype;
	}
	
	public void setLmmpDeviceUnitSubtypeData(HashMap<String, Integer> lmmpDeviceUnitSubtypeData){
		lmmpDeviceUnitSubtype = lmmpDeviceUnitSubtypeData;
	}
	
	/**
	 * Returns null rather than an empty iterator when no LMMP data exists. The iterator runs over
	 * the live key set, so changing that map during iteration throws.
	 */
	public Iterator<Integer> getLmmpDeviceNodeIds(){
		Iterator<Integer> it = null;
		HashMap<Integer, HashMap<Integer, HashMap<Integer, HashMap<Integer, LmmpMsg>>>> teraMileDeviceData = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(this.deviceAddress).getDeviceLmmpDataMap();
		if (teraMileDeviceData != null){
			it = teraMileDeviceData.keySet().iterator();
		}
		return it;
	}
	
	public Iterator<Integer> getLmmpDeviceUnitIds(int nodeId){
		Iterator<Integer> it = null;
		HashMap<Integer, HashMap<Integer, HashMap<Integer, HashMap<Integer, LmmpMsg>>>> teraMileDeviceData = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(this.deviceAddress).getDeviceLmmpDataMap();
		if ( (teraMileDeviceData != null) && teraMileDeviceData.containsKey(nodeId) && (teraMileDeviceData.get(nodeId) != null) ){
			it = teraMileDeviceData.get(nodeId).keySet().iterator();
		}
		return it;
	}
	
	/**
	 * Returns null when the node or unit is absent. A slot is listed only when it has both a -1
	 * entry and a 26 entry, and its name comes from byte 1 of message 26.
	 */
	public HashMap<Integer, String> getLmmpDeviceModulesList(int nodeId, int unitId){
		HashMap<Integer, String> modulesList = null;
		HashMap<Integer, HashMap<Integer, HashMap<Integer, HashMap<Integer, LmmpMsg>>>> teraMileDeviceData = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(this.deviceAddress).getDeviceLmmpDataMap();
		if ( (teraMileDeviceData != null) && teraMileDeviceData.containsKey(nodeId) && (teraMileDeviceData.get(nodeId) != null) && teraMileDeviceData.get(nodeId).containsKey(unitId) && (teraMileDeviceData.get(nodeId).get(unitId) != null) ){
			modulesList = new HashMap<Integer, String>();
			HashMap<Integer, HashMap<Integer, LmmpMsg>> unit = teraMileDeviceData.get(nodeId).get(unitId);
			for (Object slot : unit.keySet().toArray()){
				int moduleType = -1;
				HashMap<Integer, LmmpMsg> slotData = unit.get(slot);
				if ( slotData.containsKey(-1) && slotData.containsKey(26) ){
					moduleType = slotData.get(26).getBit8At(1);
					modulesList.put((Integer) slot, Lmmp.resolveModuleName(moduleType, true));
				}
			}
		}
		return modulesList;
	}
	
	/**
	 * The result defaults to true. A missing leds, status or valid-slot message, a portNo of 4 or
	 * more, or an unlisted module type all report the link as up.
	 */
	public boolean checkLmmpModuleLinkStatus(int nodeId, int unitId, int slotNo, int portNo){
		boolean linkStatus = true;
		LmmpMsg msgLeds = this.getTeraMileDeviceData(nodeId, unitId, slotNo, 26);
		LmmpMsg msgStatus = this.getTeraMileDeviceData(nodeId, unitId, slotNo, 14);
		LmmpMsg msgValidSlot = this.getTeraMileDeviceData(nodeId, unitId, slotNo, -1);
		if ( (msgStatus != null) && (msgLeds != null) && (msgValidSlot != null) ){
			int moduleType = msgLeds.getBit8At(1);
			int[] mspStatus = new int[4];
			int blockLen = 0;
			int msgOfs = 2;
			// With more than 5 fields the blocks are not parsed, and every port keeps -1.
			int fieldsCount = (int) msgStatus.getBit8At(1);
			for (int i = 0; i < mspStatus.length; i++){
				mspStatus[i] = -1;
			}
			// each block: type byte, length byte, then data
			if (fieldsCount <= 5)
				while (fieldsCount > 0){
				if (msgStatus.getBit8At(msgOfs) == 0x41){
					blockLen = (int) msgStatus.getBit8At(msgOfs + 1);
				}else if (msgStatus.getBit8At(msgOfs) == 0x81){ //port status block: port number followed by its flags
					blockLen = (int) msgStatus.getBit8At(msgOfs + 1);
					int port = (int) msgStatus.getBit8At(msgOfs + 2);
					// Port numbers outside 0..3 are skipped so they cannot index past mspStatus.
					if ((port >= 0) && (port < mspStatus.length)){
						mspStatus[port] = (int) msgStatus.getBit8At(msgOfs + 3);
					}
				}
				// Each block takes blockLen + 2 bytes. For example, a block at offset 2 with
				// length 2 puts the next block at offset 6.
				msgOfs += blockLen + 2;
				fieldsCount--;
			}
			if (portNo < mspStatus.length){
				if ( ((moduleType == 101) || (moduleType == 108) || (moduleType == 110)) && (checkDeviceUdpDataFrame("Y")) ){
					try{
						//search port id accordingly to port layout
						portNo = ((portNo == 2) || (portNo == 3))? portNo + 2 : portNo;
						//check dataStorage XML section exists
						if (checkDeviceXmlDataFrame("port_status") == false){
							linkStatus = false;
							return linkStatus;
						}
						String tmpPortLinkStatus = "";
						try{
							tmpPortLinkStatus = XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(this, "port_status", XmlHandler.xpath_status_port_status_link_up, portNo);
							linkStatus = tmpPortLinkStatus.equals("1");
						}catch (Exception e1){
							linkStatus = false;
							return linkStatus;
						}
					}catch (Exception ex){
						//error while reading xml, treat link as down
						NmpLogManager.getLogManager().debugLog(ex);
						linkStatus = false;
					}
				}else if ( (moduleType == 54) || (moduleType == 61) || (moduleType == 84) || (moduleType == 85) || (moduleType == 62) || (moduleType == 88) || (moduleType == 56) || (moduleType == 60) || (moduleType == 63) || (moduleType == 87) ){
					// -1 means no port block was received, which counts as up. Any of the bits
					// 0x80, 0x40, 0x02 or 0x10 means down.
					if (mspStatus[portNo] == -1){
						linkStatus = true;
					}else if ( ((mspStatus[portNo] & 0x80) != 0) ){
						linkStatus = false;
					}else if ( ((mspStatus[portNo] & 0x40) != 0) ){
						linkStatus = false;
					}else if ( ((mspStatus[portNo] & 0x02) != 0) ){
						linkStatus = false;
					}else if ( ((mspStatus[portNo] & 0x10) != 0) ){
						linkStatus = false;
					}else{
						linkStatus = true;
					}
				}else if ( (moduleType == 3) || (moduleType == 102) ){
					linkStatus = true;
				}
			}
		}
		return linkStatus;
	}
	
	public void updateLmmpDeviceUnitNodeMapElement(){
		if (getAllNodeCopies() != null){
			ArrayList<Object> copyList = getAllNodeCopies();
			for (int i = 0; i < copyList.size(); i++){
				if ( (copyList.get(i) != null) && (copyList.get(i) instanceof DevicesLogicTree.TreeNode) ){
					((DevicesLogicTree.TreeNode) copyList.get(i)).refreshNodeTreeItemLook(true);
				}
			}
		}
	}
	
	public void updateLmmpDeviceRackUnitModules(int nodeId, int rackId){
		if (getAllNodeCopies() != null){
			ArrayList<Object> copyList = getAllNodeCopies();
			for (int i = 0; i < copyList.size(); i++){
				if ( (copyList.get(i) != null) && (copyList.get(i) instanceof DevicesLogicTree.TreeNode) ){
					((DevicesLogicTree.TreeNode) copyList.get(i)).refreshRackUnitModules(nodeId, rackId, true);
				}
			}
		}
	}
	
	public void updateLmmpDeviceRackUnitModules_xml(){
		if (DevicesGuiTree.getDevicesTreeInstance() != null){
			try{
				// A missing or non-numeric value throws here and is caught below. That ends the
				// refresh before any slot is updated.
				int runningTornadoRackId = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValue_stax(this, "msp1000_status", XmlHandler.xpath_status_msp1000_system_status_used_node_id));
				int localTornadoRackId = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValue_stax(this, "msp1000_status", XmlHandler.xpath_status_msp1000_system_status_local_rack));
				
				HashMap<String, HashMap<Integer, String>> msp1000_module_status = XmlHandler.getXmlHandlerInstance().getIndexStructureMap_stax(this, "msp1000_status", XmlHandler.xpath_status_msp1000_module_status);
				if ( (msp1000_module_status != null) && msp1000_module_status.containsKey("module") && msp1000_module_status.containsKey("system_ok") && msp1000_module_status.containsKey("error_condition") && msp1000_module_status.containsKey("test_mode") && msp1000_module_status.containsKey("spare_part") ){
					// Exactly 12 slots are read. Each one is passed to the GUI numbered from 1, so
					// slot 0 is sent as 1.
					for (int slot = 0; slot < 12; slot++){
						String moduleType = msp1000_module_status.get("module").get(slot);
						boolean systemOk = msp1000_module_status.get("system_ok").get(slot).equals("1");
						boolean errorCondition = msp1000_module_status.get("error_condition").get(slot).equals("1");
						boolean testMode = msp1000_module_status.get("test_mode").get(slot).equals("1");
						boolean sparePart = msp1000_module_status.get("spare_part").get(slot).equals("1");
						if (getAllNodeCopies() != null){
							ArrayList<Object> copyList = getAllNodeCopies();
							for (int i = 0; i < copyList.size(); i++){
								if ( (copyList.get(i) != null) && (copyList.get(i) instanceof DevicesLogicTree.TreeNode) ){
									DevicesGuiTree.getDevicesTreeInstance().refreshRackUnitModuleTreeItemIndicators_xml((DevicesLogicTree.TreeNode) copyList.get(i), runningTornadoRackId, localTornadoRackId, slot + 1, moduleType, systemOk, errorCondition, testMode, sparePart);
								}
							}
						}
					}
				}
			}catch (Exception e){
				NmpLogManager.getLogManager().debugLog(e);
				//error getting modules status
			}
		}
	}
	
	// secured connection session data
	private String sessionUserName = "local";
	private String sessionUserPassword = "admin";
	/**
	 * Transient fields are not serialized. After deserialization they hold false, 0 or null, so
	 * lockedUdpFrames is null until it is assigned.
	 */
	private transient boolean sessionRequired = false;
	private transient int sessionId = 0;
	private transient int protocolVersion = 0;
	private transient int userLevel = 0;
	private transient ConcurrentHashMap<String, Long> lockedUdpFrames;
	
	// secured connection session methods
	public void setSecuredSessionUserName(String userName){
		sessionUserName = "local";
	}
	
	public String getSecuredSessionUserName(){
		sessionUserName = "local";
		return sessionUserName;
	}
	
	public void setSecuredSessionUserPassword(String userPassword){
		sessionUserPassword = userPassword;
	}
	
	public String getSecuredSessionUserPassword(){
		return sessionUserPassword;
	}
	
	public boolean isSecuredSessionRequired(){
		return sessionRequired;
	}
	
	public void setSecuredSessionRequired(boolean required){
		sessionRequired = required;
	}
	
	public int getSecuredSessionId(){
		return sessionId;
	}
	
	public void setSecuredSessionId(int sessId){
		sessionId = sessId;
	}
	
	public int getSecuredSessionProtocolVersion(){
		return protocolVersion;
	}
	
	public void setSecuredSessionProtocolVersion(int version){
		protocolVersion = version;
	}
	
	public int getSecuredSessionUserLevel(){
		return userLevel;
	}
	
	public void setSecuredSessionUserLevel(int userlevel){
		userLevel = userlevel;
	}
	
	/**
	 * Copies the SNMP, FTP, session credential and type/status settings onto a new object for the
	 * given address. It does not copy treeNodes, the LMMP subtype map, the transient session state
	 * or lockedUdpFrames.
	 */
	public DeviceObject cloneDeviceObject(String deviceAddress){
		DeviceObject cloneObj = new DeviceObject(deviceAddress);
		cloneObj.snmpVersion = this.snmpVersion;
		cloneObj.snmpUsmUser = this.snmpUsmUser;
		cloneObj.snmpAuthAlgorithm = this.snmpAuthAlgorithm;
		cloneObj.snmpAuthPass = this.snmpAuthPass;
		cloneObj.snmpPrivAlgorithm = this.snmpPrivAlgorithm;
		cloneObj.snmpPrivPass = this.snmpPrivPass;
		cloneObj.snmpContext = this.snmpContext;
		cloneObj.snmpGetCommunityString = this.snmpGetCommunityString;
		cloneObj.snmpSetCommunityString = this.snmpSetCommunityString;
		cloneObj.snmpRetriesCount = this.snmpRetriesCount;
		cloneObj.snmpTimeoutSec = this.snmpTimeoutSec;

		cloneObj.ftpLogin = this.ftpLogin;
		cloneObj.ftpPass = this.ftpPass;
		cloneObj.deviceType = this.deviceType;
		cloneObj.downloadDeviceType = this.downloadDeviceType;
		cloneObj.sessionUserName = this.sessionUserName;
		cloneObj.sessionUserPassword = this.sessionUserPassword;
		cloneObj.sessionUserNameG6 = this.sessionUserNameG6;
		cloneObj.sessionUserPasswordG6 = this.sessionUserPasswordG6;
		cloneObj.autoRefreshInterval = this.autoRefreshInterval;
		cloneObj.deviceStatus = this.deviceStatus;
		return cloneObj;
	}
	
}
