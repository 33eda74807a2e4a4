/*
 * Builds a port-settings panel as one per-port SNMP table, with columns chosen by device model.
 * Both model groups read the same base OID ending .3.1.2.1 but decode it differently. The four
 * metropolis types use seven columns, and the two hermes types use nine, adding Idx, Port
 * Description and Port Type. Other models get nothing from this method.
 */
package com.selvevio.device.switch_UTEPO.status;

import com.selvevio.device.switch_UTEPO.tools.UtepoHelper;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;

import org.eclipse.swt.widgets.Composite;

/**
 * Panel with Port configuration
 *
 */
public class Utepo_PortConfiguratonPortSetting extends Utepo_StatusPanel {

	/**
	 * List all relevant port information
	 * @param passedDevice snmp object
	 * @param name panel name
	 */
	public Utepo_PortConfiguratonPortSetting(DeviceObject passedDevice, String name) {
		super(passedDevice, name);
	}
	
	/**
	 * contentComposite goes unused; the table is added through the inherited createPortTable.
	 */
	@Override
	protected void createPanelContent(DeviceObject passedDevice, Composite contentComposite) {
		// metropolis 4x0980M - layer 3
		if(passedDevice.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M ||
		   passedDevice.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX ||
		   passedDevice.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M ||
		   passedDevice.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M){
			
			// simple table
			String portTableHeader = "";
			// For example, with getSnmpOID returning 5, the base is
			// .1.3.6.1.4.1.3181.10.120.5.3.1.2.1.
			String oidName 			= ".1.3.6.1.4.1.3181.10.120." + UtepoHelper.getSnmpOID(passedDevice) + ".3.1.2.1";
			int startIdx 			= 2;
			// Seven titles pair by position with seven oidTypes; Port Mark and Current Status are
			// read as DISPLAYSTRING.
			String[] columnWidths 		= new String[] {"Port", "Port Mark", "Current Status", "Port Speed", "Port Duplex", "Traffic Control", "Port State"};
			UtepoHelper.SNMP_OBJECT_TYPE[] oidTypes 			= new UtepoHelper.SNMP_OBJECT_TYPE[] { UtepoHelper.SNMP_OBJECT_TYPE.INTEGER,
																		UtepoHelper.SNMP_OBJECT_TYPE.DISPLAYSTRING,
																		UtepoHelper.SNMP_OBJECT_TYPE.DISPLAYSTRING,
																		UtepoHelper.SNMP_OBJECT_TYPE.INTEGER,
																		UtepoHelper.SNMP_OBJECT_TYPE.INTEGER,
																		UtepoHelper.SNMP_OBJECT_TYPE.INTEGER,
																		UtepoHelper.SNMP_OBJECT_TYPE.INTEGER};
	
			// create port table
			createPortTable(portTableHeader, oidName, startIdx, columnWidths, UtepoHelper.getIfNumber(passedDevice), oidTypes);
		}
		
		// hermes 8 ports
		if(passedDevice.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_IND_8x1G_RJ_2x1G_SFP ||
		   passedDevice.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_DESK_8x1G_RJ_2x1G_SFP){
			// layer 2
			String portTableHeader = "";
			// Identical to the metropolis base; the two branches differ only in columns and types.
			String oidName 			= ".1.3.6.1.4.1.3181.10.120." + UtepoHelper.getSnmpOID(passedDevice) + ".3.1.2.1";
			// Same start index 2 as the metropolis table despite the extra leading Idx column.
			int startIdx 			= 2;
			// Nine titles against nine types; the leading columns differ from the metropolis
			// layout, and since pairing is by position, a title shift here misaligns every later
			// column.
			String[] columnWidths 		= new String[] {"Idx", "Port", "Port Description", "Current Status", "Port Type", "Port Speed", "Port Duplex", "Flow Control", "Port State"};
			UtepoHelper.SNMP_OBJECT_TYPE[] oidTypes 			= new UtepoHelper.SNMP_OBJECT_TYPE[] { 	UtepoHelper.SNMP_OBJECT_TYPE.INTEGER,
																		UtepoHelper.SNMP_OBJECT_TYPE.DISPLAYSTRING,
																		UtepoHelper.SNMP_OBJECT_TYPE.DISPLAYSTRING,
																		UtepoHelper.SNMP_OBJECT_TYPE.DISPLAYSTRING,
																		UtepoHelper.SNMP_OBJECT_TYPE.INTEGER,
																		UtepoHelper.SNMP_OBJECT_TYPE.INTEGER,
																		UtepoHelper.SNMP_OBJECT_TYPE.INTEGER,
																		UtepoHelper.SNMP_OBJECT_TYPE.INTEGER,
																		UtepoHelper.SNMP_OBJECT_TYPE.INTEGER};


			// create port table
			createPortTable(portTableHeader, oidName, startIdx, columnWidths, UtepoHelper.getIfNumber(passedDevice), oidTypes);
		}
	}
}
