package com.selvevio.deviceDataBeans;

import com.selvevio.device.modular10GSystem.Modular10GSystemAdditionlActions;
import com.selvevio.deviceOperationLogic.DeviceGetSetDataSNMP;
import com.selvevio.deviceOperationLogic.DeviceHttpGetSetData;
import com.selvevio.deviceOperationLogic.DeviceSelvevioUdpGetSetData;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.deviceOperationLogic.JsonApiCommunicationController;
import com.selvevio.eventManager.EventManager;
import com.selvevio.interfaces.AccumulatedDbLogSource;
import com.selvevio.lmmpProcessor.Lmmp;
import com.selvevio.lmmpProcessor.LmmpProcessor;
import com.selvevio.log.NmpLogManager;
import java.io.Serializable;
import java.util.HashMap;
import java.util.logging.Logger;

/**
 * Device bean. Holds the polling routine that fetches a device's data
 * according to its type and updates its status and description.
 */
public class DeviceObject implements DeviceTypeAndStatus, Serializable, AccumulatedDbLogSource {

	private String deviceAddress;         // address of the added device
	
	private int deviceType;         // type of the added device
	
	/**
	 * When this is -1, no branch in devicePoolData polls anything: the device gets status 2 and no
	 * cached values are filled. Every branch repeats the check, so a new branch must include it
	 * too.
	 */
	private int downloadDeviceType;
	/**
	 * devicePoolData overwrites this with the name the device reports. An empty value means no
	 * name is known yet, and then no name-change event is raised. It must not be null when a poll
	 * succeeds, because equals is called on it.
	 */
	private String deviceDescription;     // deviceDescription of the added device (only for end users)
	/**
	 * devicePoolData never writes this field. Its local maps of the same name are the merged maps
	 * returned by the storage entry.
	 */
	private HashMap<String, String> deviceHashMapDataSNMP;        // only relevant for SNMP devices: HashMap storage <OID, OIDValue>
	/**
	 * devicePoolData never writes this field either. The UDP maps it polls are handed to the
	 * storage entry, and its local udpData variables only hide this field.
	 */
	private HashMap<String, byte[]> udpData;        // only relevant for UDP devices: HashMap storage <Frame-ID-as-String, byte-Array>
	private int deviceStatus;   // defines current deviceStatus (status of devices, determiniation about platform and more details are defined in "DeviceTypeAndStatus" interface)
	

	/**
	 *  polls data from the device according to its type and updates
	 *  the device status and description
	 */  
	public void devicePoolData(){
			
    	/*LOG*/ Logger loggerDevicePoll = NmpLogManager.getLogManager().getLogger(NmpLogManager.DefaultLogger.DevicePoll);
    	/*LOG*/ loggerDevicePoll.fine(deviceAddress + ": polling device data");

		/**
		 * select type of polling method based on device platform and identification
		 */         
		if (downloadDeviceType != -1 && deviceType == SNMP_NON_SELVEVIO) {		    
			// Every branch follows the same status order: 1 before any request, then 3 when usable
			// data came back and 2 when it did not. After the chain, cached values are filled only
			// for 3 or 7, so a branch that ends on another value (such as 8 further down) leaves
			// them unfilled.
			this.setDeviceStatus(1, true);
			
			//get SNMP data
			DeviceGetSetDataSNMP snmpOP = new DeviceGetSetDataSNMP(this);
			// A null or empty reply counts as a failed poll (status 2). The storage entry is then
			// not touched, so the data from earlier polls stays as it was.
			HashMap<String, String> temp = snmpOP.getSELVEVIODeviceData(deviceType);
			if(temp != null && temp.size() > 0)
			{
				//add polled data to device data
				HashMap<String, String> deviceHashMapDataSNMP = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).appendDeviceHashMapDataSNMP(temp);
				//now work on pulled data
				if (deviceHashMapDataSNMP != null && deviceHashMapDataSNMP.containsKey(".1.3.6.1.2.1.1.5.0")) {
					//check if name/description has been changed
					if (!this.deviceDescription.equals("") && !this.deviceDescription.equals(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"))) {
						// Event 16 fires only when a description was already known and the device
						// now reports a different one. On the first successful poll the
						// description is still empty, so the name is taken over without an event.
						EventManager.getEventManager().deviceEvent(this,16, "Device name was changed at the device -> from '"+this.deviceDescription+"' to '"+ deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0")+"'",true);
					}
					// The key is the standard MIB-II sysName.0 object. The device-side name always
					// wins: the description is overwritten whenever the key is present, even when
					// it differs.
					this.setDeviceDescription(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"));
				}
				// Any non-empty reply counts as success, whether or not the name object was part
				// of it.
				this.setDeviceStatus(3, true);					
				//empty/prepare temp hash map for next use
				temp.clear();
			}
			else
			{
				this.setDeviceStatus(2, true);
			}
			temp = null;
			snmpOP = null;
		} 
		else if (downloadDeviceType != -1 && (deviceType == SNMP_2 || deviceType == SNMP_3 || deviceType == SNMP_14 || deviceType == SNMP_28)) {
			// This is the same SNMP pattern as above, but the merged map is used without a null
			// check, so appendDeviceHashMapDataSNMP must return a map for these types.
			this.setDeviceStatus(1, true);
			//get SNMP data
			DeviceGetSetDataSNMP snmpOP = new DeviceGetSetDataSNMP(this);
			HashMap<String, String> temp = snmpOP.getSELVEVIODeviceData(deviceType);
			if(temp != null && temp.size() > 0)
			{
				//add polled data to device data
				HashMap<String, String> deviceHashMapDataSNMP = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).appendDeviceHashMapDataSNMP(temp);
				//now work on pulled data
				if (deviceHashMapDataSNMP.containsKey(".1.3.6.1.2.1.1.5.0")) {
					//check if name/description has been changed
					if (!this.deviceDescription.equals("") && !this.deviceDescription.equals(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"))) {
						EventManager.getEventManager().deviceEvent(this,16, "Device name was changed at the device -> from '"+this.deviceDescription+"' to '"+ deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0")+"'",true);  				
					}
					this.setDeviceDescription(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"));
				}
				this.setDeviceStatus(3, true);					
				//empty/prepare temp hash map for next use
				temp.clear();
			}else
			{
				this.setDeviceStatus(2, true);
			}			
			temp = null;	
			snmpOP = null;
		} 
		else if (downloadDeviceType != -1 && deviceType == CWDM_8) {
			// The SNMP branches from here down to the converter types repeat that pattern, each
			// for its own types. A change to the pattern has to be made in every one of them.
			this.setDeviceStatus(1, true);
			DeviceGetSetDataSNMP snmpOP = new DeviceGetSetDataSNMP(this);
			HashMap<String, String> temp = snmpOP.getSELVEVIODeviceData(deviceType);
			if(temp != null && temp.size() > 0){
				HashMap<String, String> deviceHashMapDataSNMP = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).appendDeviceHashMapDataSNMP(temp);
				if (deviceHashMapDataSNMP.containsKey(".1.3.6.1.2.1.1.5.0")) {
					if (!this.deviceDescription.equals("") && !this.deviceDescription.equals(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"))) {
						EventManager.getEventManager().deviceEvent(this,16, "Device name was changed at the device -> from '"+this.deviceDescription+"' to '"+ deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0")+"'",true);                  
					}
					this.setDeviceDescription(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"));
				}
				this.setDeviceStatus(3, true);
			}else{
				this.setDeviceStatus(2, true);
			}          
		}
		else if (downloadDeviceType != -1 && (deviceType == SMART_IO_MODULE || deviceType == FISEC_FM_100)) {                        
			this.setDeviceStatus(1, true);

			DeviceGetSetDataSNMP snmpOP = new DeviceGetSetDataSNMP(this);
			HashMap<String, String> temp = snmpOP.getSELVEVIODeviceData(deviceType);
			if(temp != null && temp.size() > 0)
			{
				HashMap<String, String> deviceHashMapDataSNMP = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).appendDeviceHashMapDataSNMP(temp);

				if (deviceHashMapDataSNMP.containsKey(".1.3.6.1.2.1.1.5.0")) {
					if (!this.deviceDescription.equals("") && !this.deviceDescription.equals(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"))) {
						EventManager.getEventManager().deviceEvent(this,16, "Device name was changed at the device -> from '"+this.deviceDescription+"' to '"+ deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0")+"'",true);
					}
					this.setDeviceDescription(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"));
				}
				this.setDeviceStatus(3, true);

			}else{
				this.setDeviceStatus(2, true);
			}
		}
		else if (downloadDeviceType != -1
				&& (deviceType == IP_MUX_1 || deviceType == IP_MUX_4)) {                        
			this.setDeviceStatus(1, true);

			DeviceGetSetDataSNMP snmpOP = new DeviceGetSetDataSNMP(this);
			HashMap<String, String> temp = snmpOP.getSELVEVIODeviceData(deviceType);
			if(temp != null && temp.size() > 0)
			{
				HashMap<String, String> deviceHashMapDataSNMP = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).appendDeviceHashMapDataSNMP(temp);

				if (deviceHashMapDataSNMP.containsKey(".1.3.6.1.2.1.1.5.0")) {
					if (!this.deviceDescription.equals("") && !this.deviceDescription.equals(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"))) {
						EventManager.getEventManager().deviceEvent(this,16, "Device name was changed at the device -> from '"+this.deviceDescription+"' to '"+ deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0")+"'",true);
					}
					this.setDeviceDescription(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"));
				}
				this.setDeviceStatus(3, true);
			}else{
				this.setDeviceStatus(2, true);
			}
		}
		else if (downloadDeviceType != -1
				&& (deviceType == GTDM_MUX_2 || deviceType == GTDM_MUX_4 || deviceType == GTDM_MUX_8)) {                        
			this.setDeviceStatus(1, true);

			DeviceGetSetDataSNMP snmpOP = new DeviceGetSetDataSNMP(this);
			HashMap<String, String> temp = snmpOP.getSELVEVIODeviceData(deviceType);
			if(temp != null && temp.size() > 0)
			{
				HashMap<String, String> deviceHashMapDataSNMP = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).appendDeviceHashMapDataSNMP(temp);

				if (deviceHashMapDataSNMP.containsKey(".1.3.6.1.2.1.1.5.0")) {
					if (!this.deviceDescription.equals("") && !this.deviceDescription.equals(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"))) {
						EventManager.getEventManager().deviceEvent(this,16, "Device name was changed at the device -> from '"+this.deviceDescription+"' to '"+ deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0")+"'",true);
					}
					this.setDeviceDescription(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"));
				}
				this.setDeviceStatus(3, true);

			}else{
				this.setDeviceStatus(2, true);
			}
		}
		else if (downloadDeviceType != -1 
				&& deviceType == SNMP_SWITCH_MS453522M) {                        
			this.setDeviceStatus(1, true);

			DeviceGetSetDataSNMP snmpOP = new DeviceGetSetDataSNMP(this);
			HashMap<String, String> temp = snmpOP.getSELVEVIODeviceData(deviceType);
			if(temp != null && temp.size() > 0)
			{
				HashMap<String, String> deviceHashMapDataSNMP = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).appendDeviceHashMapDataSNMP(temp);

				if (deviceHashMapDataSNMP.containsKey(".1.3.6.1.2.1.1.5.0")) {
					if (!this.deviceDescription.equals("") && !this.deviceDescription.equals(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"))) {
						EventManager.getEventManager().deviceEvent(this,16, "Device name was changed at the device -> from '"+this.deviceDescription+"' to '"+ deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0")+"'",true);
					}
					this.setDeviceDescription(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"));
				}
				this.setDeviceStatus(3, true);

			}else{
				this.setDeviceStatus(2, true);
			}
		}
		else if (downloadDeviceType != -1 && 
				deviceType == SNMP_SWITCH_MS453490M) {                        
			this.setDeviceStatus(1, true);

			DeviceGetSetDataSNMP snmpOP = new DeviceGetSetDataSNMP(this);
			HashMap<String, String> temp = snmpOP.getSELVEVIODeviceData(deviceType);
			if(temp != null && temp.size() > 0)
			{
				HashMap<String, String> deviceHashMapDataSNMP = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).appendDeviceHashMapDataSNMP(temp);

				if (deviceHashMapDataSNMP.containsKey(".1.3.6.1.2.1.1.5.0")) {
					if (!this.deviceDescription.equals("") && !this.deviceDescription.equals(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"))) {
						EventManager.getEventManager().deviceEvent(this,16, "Device name was changed at the device -> from '"+this.deviceDescription+"' to '"+ deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0")+"'",true);
					}
					this.setDeviceDescription(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"));
				}
				this.setDeviceStatus(3, true);

			}else{
				this.setDeviceStatus(2, true);
			}
		}
		else if (downloadDeviceType != -1 && 
				deviceType == SNMP_SWITCH_MS400834M) {                        
			this.setDeviceStatus(1, true);

			DeviceGetSetDataSNMP snmpOP = new DeviceGetSetDataSNMP(this);
			HashMap<String, String> temp = snmpOP.getSELVEVIODeviceData(deviceType);
			if(temp != null && temp.size() > 0)
			{
				HashMap<String, String> deviceHashMapDataSNMP = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).appendDeviceHashMapDataSNMP(temp);

				if (deviceHashMapDataSNMP.containsKey(".1.3.6.1.2.1.1.5.0")) {
					if (!this.deviceDescription.equals("") && !this.deviceDescription.equals(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"))) {
						EventManager.getEventManager().deviceEvent(this,16, "Device name was changed at the device -> from '"+this.deviceDescription+"' to '"+ deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0")+"'",true);
					}
					this.setDeviceDescription(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"));
				}
				this.setDeviceStatus(3, true);

			}else{
				this.setDeviceStatus(2, true);
			}
		}
		else if (downloadDeviceType != -1 && 
				deviceType == SNMP_SWITCH_MS653410MX) {                        
			this.setDeviceStatus(1, true);

			DeviceGetSetDataSNMP snmpOP = new DeviceGetSetDataSNMP(this);
			HashMap<String, String> temp = snmpOP.getSELVEVIODeviceData(deviceType);
			if(temp != null && temp.size() > 0)
			{
				HashMap<String, String> deviceHashMapDataSNMP = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).appendDeviceHashMapDataSNMP(temp);

				if (deviceHashMapDataSNMP.containsKey(".1.3.6.1.2.1.1.5.0")) {
					if (!this.deviceDescription.equals("") && !this.deviceDescription.equals(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"))) {
						EventManager.getEventManager().deviceEvent(this,16, "Device name was changed at the device -> from '"+this.deviceDescription+"' to '"+ deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0")+"'",true);
					}
					this.setDeviceDescription(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"));
				}
				this.setDeviceStatus(3, true);

			}else{
				this.setDeviceStatus(2, true);
			}
		}
		else if (downloadDeviceType != -1 
				&& (deviceType == SNMP_SWITCH_UTEPO_MS400980M || deviceType == SNMP_SWITCH_UTEPO_MS657308PMX || deviceType == SNMP_SWITCH_UTEPO_L2_IND_8x1G_RJ_2x1G_SFP || deviceType == SNMP_SWITCH_UTEPO_L2_DESK_8x1G_RJ_2x1G_SFP || deviceType == SNMP_SWITCH_UTEPO_MS400981M || deviceType == SNMP_SWITCH_UTEPO_MS400990M)) {                        
			this.setDeviceStatus(1, true);

			DeviceGetSetDataSNMP snmpOP = new DeviceGetSetDataSNMP(this);
			HashMap<String, String> temp = snmpOP.getSELVEVIODeviceData(deviceType);
			if(temp != null && temp.size() > 0)
			{
				HashMap<String, String> deviceHashMapDataSNMP = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).appendDeviceHashMapDataSNMP(temp);

				if (deviceHashMapDataSNMP.containsKey(".1.3.6.1.2.1.1.5.0")) {
					if (!this.deviceDescription.equals("") && !this.deviceDescription.equals(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"))) {
						EventManager.getEventManager().deviceEvent(this,16, "Device name was changed at the device -> from '"+this.deviceDescription+"' to '"+ deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0")+"'",true);
					}
					this.setDeviceDescription(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"));
				}
				this.setDeviceStatus(3, true);

			}else{
				this.setDeviceStatus(2, true);
			}
		}
		else if (downloadDeviceType != -1 &&
				(deviceType == SNMP_SWITCH_EXPERT_8TX_OLD || deviceType == SNMP_SWITCH_EXPERT_8TX || deviceType == SNMP_SWITCH_EXPERT_6TX || deviceType == SNMP_SWITCH_EXPERT_16TX)) {                        
			this.setDeviceStatus(1, true);

			DeviceGetSetDataSNMP snmpOP = new DeviceGetSetDataSNMP(this);
			HashMap<String, String> temp = snmpOP.getSELVEVIODeviceData(deviceType);
			if(temp != null && temp.size() > 0)
			{
				HashMap<String, String> deviceHashMapDataSNMP = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).appendDeviceHashMapDataSNMP(temp);

				if (deviceHashMapDataSNMP.containsKey(".1.3.6.1.2.1.1.5.0")) {
					if (!this.deviceDescription.equals("") && !this.deviceDescription.equals(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"))) {
						EventManager.getEventManager().deviceEvent(this,16, "Device name was changed at the device -> from '"+this.deviceDescription+"' to '"+ deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0")+"'",true);
					}
					this.setDeviceDescription(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"));
				}
				this.setDeviceStatus(3, true);

			}else{
				this.setDeviceStatus(2, true);
			}
		}
		else if (downloadDeviceType != -1 && 
				deviceType == SNMP_SWITCH_MODULAR_3) {                        
			this.setDeviceStatus(1, true);

			DeviceGetSetDataSNMP snmpOP = new DeviceGetSetDataSNMP(this);
			HashMap<String, String> temp = snmpOP.getSELVEVIODeviceData(deviceType);
			if(temp != null && temp.size() > 0)
			{
				HashMap<String, String> deviceHashMapDataSNMP = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).appendDeviceHashMapDataSNMP(temp);

				if (deviceHashMapDataSNMP.containsKey(".1.3.6.1.2.1.1.5.0")) {
					if (!this.deviceDescription.equals("") && !this.deviceDescription.equals(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"))) {
						EventManager.getEventManager().deviceEvent(this,16, "Device name was changed at the device -> from '"+this.deviceDescription+"' to '"+ deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0")+"'",true);
					}
					this.setDeviceDescription(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"));
				}
				this.setDeviceStatus(3, true);

			}else{
				this.setDeviceStatus(2, true);
			}
		}
		else if (downloadDeviceType != -1 && deviceType == SNMP_CONV_24_OLD) {                        
			this.setDeviceStatus(1, true);

			DeviceGetSetDataSNMP snmpOP = new DeviceGetSetDataSNMP(this);
			HashMap<String, String> temp = snmpOP.getSELVEVIODeviceData(deviceType);
			if(temp != null && temp.size() > 0)
			{
				HashMap<String, String> deviceHashMapDataSNMP = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).appendDeviceHashMapDataSNMP(temp);

				if (deviceHashMapDataSNMP.containsKey(".1.3.6.1.2.1.1.5.0")) {
					if (!this.deviceDescription.equals("") && !this.deviceDescription.equals(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"))) {
						EventManager.getEventManager().deviceEvent(this,16, "Device name was changed at the device -> from '"+this.deviceDescription+"' to '"+ deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0")+"'",true);
					}
					this.setDeviceDescription(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"));
				}
				this.setDeviceStatus(3, true);

			}else{
				this.setDeviceStatus(2, true);
			}
		}
		else if (downloadDeviceType != -1 &&
				(deviceType == SNMP_CONV_24_NEW || deviceType == SNMP_CONV_12_NEW)) {                        
			this.setDeviceStatus(1, true);

			DeviceGetSetDataSNMP snmpOP = new DeviceGetSetDataSNMP(this);
			DeviceSelvevioUdpGetSetData udpOP;
			// Only the SNMP reply decides the status here. The UDP hardware query below can return
			// nothing without turning the poll into a failure.
			HashMap<String, String> temp = snmpOP.getSELVEVIODeviceData(deviceType);
			if(temp != null && temp.size() > 0)
			{
				HashMap<String, String> deviceHashMapDataSNMP = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).appendDeviceHashMapDataSNMP(temp);



				udpOP = new DeviceSelvevioUdpGetSetData(this);
				byte[] hwInfo = udpOP.getHardwareConverterInfo();
				if (hwInfo != null) {
					HashMap<String, byte[]> udpData = new HashMap<String, byte[]>();
					// When hardware info arrives, the stored UDP map is set to a new empty map.
					// hwInfo itself is not stored; only two fields are taken from it.
					DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).setDeviceUdpDataMap(
							udpData);

					String consolePrompt = udpOP.getDataFrom_CONV_HARDWARE_C0_frame("CONSP", hwInfo);
					String consoleTimeout = udpOP.getDataFrom_CONV_HARDWARE_C0_frame("CONST", hwInfo);
					// The console prompt and timeout are put into the merged SNMP map under the
					// keys consolePrompt.0 and consoleTimeout.0, next to the OID values.
					deviceHashMapDataSNMP.put("consolePrompt.0", consolePrompt);
					deviceHashMapDataSNMP.put("consoleTimeout.0", consoleTimeout);
				}
				// These converters report their name under "deviceName.0" rather than the sysName
				// OID.
				if (deviceHashMapDataSNMP.containsKey("deviceName.0")) {
					if (!this.deviceDescription.equals("") && !this.deviceDescription.equals(deviceHashMapDataSNMP.get("deviceName.0"))) {
						EventManager.getEventManager().deviceEvent(this,16, "Device name was changed at the device -> from '"+this.deviceDescription+"' to '"+ deviceHashMapDataSNMP.get("deviceName.0")+"'",true);
					}
					this.setDeviceDescription(deviceHashMapDataSNMP.get("deviceName.0"));
				}
				this.setDeviceStatus(3, true);
			}else{
				this.setDeviceStatus(2, true);
			}
		}

		/**
		 * GIGA10 platform
		 */
		else if (downloadDeviceType != -1 && (deviceType == GIGA10_SMALL || deviceType == GIGA10_SMALL_8SLOT || deviceType == GIGA10_BIG_6HU || deviceType == GIGA10_BIG_7HU || deviceType == GIGA100_1HU)) {                        
			this.setDeviceStatus(1, true);

			DeviceGetSetDataSNMP snmpOP = new DeviceGetSetDataSNMP(this);
			HashMap<String, String> temp = snmpOP.getSELVEVIODeviceData(deviceType);
			if(temp != null && temp.size() > 0)
			{
				HashMap<String, String> deviceHashMapDataSNMP = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).appendDeviceHashMapDataSNMP(temp);

				// The name under the enterprise OID is preferred. sysName.0 is read only when that
				// key is absent, and only one of the two can raise the event.
				if (deviceHashMapDataSNMP.containsKey(".1.3.6.1.4.1.20044.7.1.5.0")) {
					if (!this.deviceDescription.equals("") && !this.deviceDescription.equals(deviceHashMapDataSNMP.get(".1.3.6.1.4.1.20044.7.1.5.0"))) {
						EventManager.getEventManager().deviceEvent(this,16, "Device name was changed at the device -> from '"+this.deviceDescription+"' to '"+ deviceHashMapDataSNMP.get(".1.3.6.1.4.1.20044.7.1.5.0")+"'",true);
					}
					this.setDeviceDescription(deviceHashMapDataSNMP.get(".1.3.6.1.4.1.20044.7.1.5.0"));
				}
				else if (deviceHashMapDataSNMP.containsKey(".1.3.6.1.2.1.1.5.0")) {
					if (!this.deviceDescription.equals("") && !this.deviceDescription.equals(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"))) {
						EventManager.getEventManager().deviceEvent(this,16, "Device name was changed at the device -> from '"+this.deviceDescription+"' to '"+ deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0")+"'",true);
					}
					this.setDeviceDescription(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"));
				}
				// Active alarms are refreshed only after a non-empty SNMP reply, after the
				// description update and before status 3 is set.
				Modular10GSystemAdditionlActions.setActiveAlarmsList(this);
				this.setDeviceStatus(3, true);

			}else{
				this.setDeviceStatus(2, true);
			}
		}

		/**
		 * Raman platforms
		 */
		else if (downloadDeviceType != -1 
				&& (deviceType == RAMAN)) {
			this.setDeviceStatus(1, true);

			DeviceGetSetDataSNMP snmpOP = new DeviceGetSetDataSNMP(this);
			HashMap<String, String> temp = snmpOP.getSELVEVIODeviceData(deviceType);
			if(temp != null && temp.size() > 0)
			{
				HashMap<String, String> deviceHashMapDataSNMP = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).appendDeviceHashMapDataSNMP(temp);
				if (deviceHashMapDataSNMP.containsKey(".1.3.6.1.2.1.1.5.0")) {
					if (!this.deviceDescription.equals("") && !this.deviceDescription.equals(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"))) {
						EventManager.getEventManager().deviceEvent(this,16, "Device name was changed at the device -> from '"+this.deviceDescription+"' to '"+ deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0")+"'",true);
					}
					this.setDeviceDescription(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"));
				}
				this.setDeviceStatus(3, true);
			}else{
				this.setDeviceStatus(2, true);
			}
		}
		/**
		 * UDP converter devices
		 */                
		else if (downloadDeviceType != -1 && (deviceType == UDP_CONV_12_NEW || deviceType == UDP_CONV_24_NEW)) {
			this.setDeviceStatus(1, true);
			DeviceSelvevioUdpGetSetData udpOP = new DeviceSelvevioUdpGetSetData(this);
			HashMap<String, byte[]> udpData = udpOP.getDataFromConverter();
			// The result goes to the storage entry before it is checked, so the entry receives it
			// even when it is null or empty.
			DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).setDeviceUdpDataMap(udpData);
			// Success requires frame C0. Its NAME field supplies the description.
			if(udpData != null && udpData.size() > 0 && udpData.containsKey("C0"))
			{
				if (!this.deviceDescription.equals("") && !this.deviceDescription.equals(this.getUdpData("C0", "NAME"))) {
					EventManager.getEventManager().deviceEvent(this,16, "Device name was changed at the device -> from '"+this.deviceDescription+"' to '"+ this.getUdpData("C0", "NAME")+"'",true);
				}
				this.setDeviceDescription(this.getUdpData("C0", "NAME"));
				this.setDeviceStatus(3, true);
			}else{
				this.setDeviceStatus(2, true);
			}
		}
		/**
		 * LMMP devices
		 */                
		else if (downloadDeviceType != -1 && deviceType == LMMP_DEVICE) {
			this.setDeviceStatus(1, true);

			DeviceSelvevioUdpGetSetData udpOP = new DeviceSelvevioUdpGetSetData(this);
			//check if UDP data is already polled, otherwise poll UDP data
			if(DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).getDeviceUdpDataMap() == null || 
					(DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).getDeviceUdpDataMap() != null && DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).getDeviceUdpDataMap().size() == 0)){
				// With nothing stored yet, the whole map is set from this poll. Once frames exist
				// they are updated one at a time, so a frame missing from a later poll keeps its
				// earlier content.
				HashMap<String, byte[]> udpData = udpOP.getDataFromG6Device();
				DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).setDeviceUdpDataMap(udpData);
			}
			else{
				HashMap<String, byte[]> tmpData = udpOP.getDataFromG6Device();
				// tmpData is iterated without a null check, so getDataFromG6Device must return a
				// map on this path.
				for(String frameId : tmpData.keySet()){
					DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).setDeviceUdpDataFrame(frameId, tmpData.get(frameId));
				}
				tmpData = null;
			}
			//if G6 device, poll additional data via XML

			if(DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).checkDeviceUdpDataFrame("Y")){
				// The presence of frame Y selects the HTTP/XML poll. Without it, the name is read
				// via SNMP instead.
				DeviceHttpGetSetData xmlOP = new DeviceHttpGetSetData(this);
				xmlOP.poolData();

				if(DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress) != null && DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).checkDeviceUdpDataFrame("Y") && 
						DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).checkDeviceXmlDataFrame("factory_config")){
					// This status 3 is overwritten below. The final status of an LMMP device
					// depends only on whether an LMMP processor exists.
					this.setDeviceStatus(3, true);
				}
			}
			else
			{
				// The SNMP path sets no status of its own. An empty reply just leaves the
				// description unchanged.
				DeviceGetSetDataSNMP snmpOP = new DeviceGetSetDataSNMP(this);
				HashMap<String, String> temp = snmpOP.getSELVEVIODeviceData(deviceType);
				if(temp != null && temp.size() > 0){
					HashMap<String, String> deviceHashMapDataSNMP = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).appendDeviceHashMapDataSNMP(temp);
					//now work on pulled data
					if (deviceHashMapDataSNMP.containsKey(".1.3.6.1.2.1.1.5.0")) {
						//check if name/description has been changed
						if (!this.deviceDescription.equals("") && !this.deviceDescription.equals(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"))) {
							EventManager.getEventManager().deviceEvent(this,16, "Device name was changed at the device -> from '"+this.deviceDescription+"' to '"+ deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0")+"'",true);  				
						}
						this.setDeviceDescription(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"));
					}
				}
			}

			// Regardless of how the UDP, XML or SNMP polls above went, the status ends as 3 when a
			// processor is returned for this device and as 2 otherwise. setUsedNodeId is called
			// before discover.
			LmmpProcessor lmmpProcessor = Lmmp.lmmpInstance().getLmmpProcessor(this);
			if(lmmpProcessor != null){
				lmmpProcessor.setUsedNodeId();
				lmmpProcessor.discover();	
				this.setDeviceStatus(3, true);					

			}
			else{
				this.setDeviceStatus(2, true);					
			}
		}
		/**
		 * G6 Ethernet-Switch UDP devices
		 */                
		else if (downloadDeviceType != -1 && deviceType == 100) {
			this.setDeviceStatus(1, true);

			DeviceSelvevioUdpGetSetData udpOP = new DeviceSelvevioUdpGetSetData(this);
			//check if UDP data is already polled, otherwise poll UDP data
			if(DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).getDeviceUdpDataMap() == null || 
					(DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).getDeviceUdpDataMap() != null && DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).getDeviceUdpDataMap().size() == 0)){
				// This is the same replace-then-merge rule as for LMMP devices: a full map on the
				// first poll, then frame by frame.
				DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).setDeviceUdpDataMap(udpOP.getDataFromSwitch());
			}
			else{
				HashMap<String, byte[]> tmpData = udpOP.getDataFromSwitch();
				for(String frameId : tmpData.keySet()){
					// Frames for which isFrameLocked is true keep their stored content; only
					// unlocked frames take the new data. The lock is not checked when the whole
					// map is set on the first poll.
					if(isFrameLocked(frameId) == false)
						DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).setDeviceUdpDataFrame(frameId, tmpData.get(frameId));
				}
				tmpData = null;
			}

			//checking if frame with item code M is available to fill hashtable as successful data polling
			if(DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).checkDeviceUdpDataFrame("M"))
			{
				//check if name/description has been changed
				if (!this.deviceDescription.equals("") && !this.deviceDescription.equals(this.getUdpData("M", "UDS"))) {
					EventManager.getEventManager().deviceEvent(this,16, "Device name was changed at the device -> from '"+this.deviceDescription+"' to '"+ this.getUdpData("M", "UDS")+"'",true);
				}
				// The description comes from field UDS of frame M. Frame M is also what makes this
				// poll count as successful.
				this.setDeviceDescription(this.getUdpData("M", "UDS"));                                     
				// The port usage map is filled only after a poll that yielded frame M, and before
				// status 3 is set.
				this.fillDevicePortUsageMap();                                      
				//now set device status ready!
				this.setDeviceStatus(3, true);
			}
			else{
				//finish as failed
				this.setDeviceStatus(2, true);
			}
		}
		/**
		 * G6 devices: UDP data, additional XML data for download type 110
		 */                
		else if (downloadDeviceType != -1 && (deviceType == 110 || deviceType == 111)) {
			this.setDeviceStatus(1, true);

			DeviceSelvevioUdpGetSetData udpOP = new DeviceSelvevioUdpGetSetData(this);
			//check if UDP data is already polled, otherwise poll UDP data
			if(DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).getDeviceUdpDataMap() == null || 
					(DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).getDeviceUdpDataMap() != null && DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).getDeviceUdpDataMap().size() == 0)){
				// As for the other UDP devices, a full map is set on the first poll and frames are
				// merged one by one afterwards, here without any lock check.
				DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).setDeviceUdpDataMap(udpOP.getDataFromG6Device());
			}
			else{
				HashMap<String, byte[]> tmpData = udpOP.getDataFromG6Device();
				for(String frameId : tmpData.keySet()){
					DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).setDeviceUdpDataFrame(frameId, tmpData.get(frameId));
				}
				tmpData = null;
			}
			// Only download type 110 gets the XML poll. Success then needs both frame Y and the
			// factory_config XML frame, and only in that case is the port usage map filled.
			if(downloadDeviceType == 110){
				DeviceHttpGetSetData xmlOP = new DeviceHttpGetSetData(this);
				xmlOP.poolData();

				if(DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress) != null && DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).checkDeviceUdpDataFrame("Y") && 
						DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).checkDeviceXmlDataFrame("factory_config")){
					//POLLING SUCCESSFUL
					this.fillDevicePortUsageMap();                                      
					//now set device status ready!
					this.setDeviceStatus(3, true);
				}
				else{
					//finish as failed
					this.setDeviceStatus(2, true);
				}
			}
			else{
				// For any other download type, frame Y alone counts as success but yields status
				// 8. Status 8 is not among the values for which cached values are filled below,
				// and the port usage map is not filled either.
				if(DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).checkDeviceUdpDataFrame("Y"))
				{
					this.setDeviceStatus(8, true);                                                                                     
				}

				else{
					//finish as failed
					this.setDeviceStatus(2, true);
				}
			}

		}
		/**
		 * G7 Switch devices
		 */             
		else if (downloadDeviceType != -1 
				&& (deviceType == 112) ) {
			this.setDeviceStatus(1, true);

			JsonApiCommunicationController g7CommunicationController = new JsonApiCommunicationController(this);

			g7CommunicationController.pollData();
			// Success here only means that a storage entry exists after pollData. The content of
			// the JSON reply is not checked.
			if(DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress) != null ){
				this.setDeviceStatus(3, true);
			}
			else{
				this.setDeviceStatus(2, true);

			}
		}
		/**
		 * G6s Switch devices
		 */             
		else if (downloadDeviceType != -1 
				&& (deviceType == 113) ) {
			this.setDeviceStatus(1, true);

			// G6s switches use the same JSON controller and the same success rule as type 112.
			JsonApiCommunicationController g6sCommunicationController = new JsonApiCommunicationController(this);

			g6sCommunicationController.pollData();
			if(DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress) != null ){
				this.setDeviceStatus(3, true);
			}
			else{
				this.setDeviceStatus(2, true);

			}
		}
		
		else if (downloadDeviceType != -1 && (deviceType == SCALANCE || deviceType == SCALANCE_XM408_4C_L3 || deviceType == SCALANCE_XM408_8C_L3 || deviceType == SCALANCE_XM408_4C || deviceType == SCALANCE_XM408_8C)) {
			this.setDeviceStatus(1, true);

			//get SNMP data
			DeviceGetSetDataSNMP snmpOP = new DeviceGetSetDataSNMP(this);
			// The Scalance types go through the same SNMP call, name handling and status order as
			// the SNMP branches above.
			HashMap<String, String> temp = snmpOP.getSELVEVIODeviceData(deviceType);
			if(temp != null && temp.size() > 0)
			{
				//add polled data to device data
				HashMap<String, String> deviceHashMapDataSNMP = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).appendDeviceHashMapDataSNMP(temp);
				//now work on pulled data
				if (deviceHashMapDataSNMP.containsKey(".1.3.6.1.2.1.1.5.0")) {
					//check if name/description has been changed
					if (!this.deviceDescription.equals("") && !this.deviceDescription.equals(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"))) {
						EventManager.getEventManager().deviceEvent(this,16, "Device name was changed at the device -> from '"+this.deviceDescription+"' to '"+ deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0")+"'",true);  				
					}
					this.setDeviceDescription(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"));
				}
				this.setDeviceStatus(3, true);					
				//empty/prepare temp hash map for next use
				temp.clear();
			}
			else
			{
				this.setDeviceStatus(2, true);

			}
			temp = null;	
			snmpOP = null;
		}
		
		else{
			// Unknown device types and any device with downloadDeviceType -1 end here with status
			// 2. Status 1 is never set and the device is not contacted.
			this.setDeviceStatus(2, true);
		}
		
		// Cached values are filled after status 3 or 7. This method never sets 7 itself, and
		// statuses 2 and 8 are skipped.
		if ((downloadDeviceType != -1)&&((deviceStatus == 3) || (deviceStatus == 7))){
			//fill device cached valued
			this.setCachedValues();
		}
		/*LOG*/ loggerDevicePoll.fine(deviceAddress + ": polling device data finished, device status = " + deviceStatus);
	}
	

}
