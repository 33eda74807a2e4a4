/*
 * Builds a storm-control panel as a single per-port SNMP table. No device type is checked, so
 * every device passed in gets the same table, unlike the model-gated panels beside it.
 */
package com.selvevio.device.switch_UTEPO.status;

import com.selvevio.device.switch_UTEPO.tools.UtepoHelper;
import com.selvevio.deviceDataBeans.DeviceObject;

import org.eclipse.swt.widgets.Composite;

public class Utepo_PortConfigurationStormControl extends Utepo_StatusPanel {

	/**
	 * Show storm control information
	 * @param passedDevice device snmp object
	 * @param name panel name
	 */
	public Utepo_PortConfigurationStormControl(DeviceObject passedDevice, String name) {
		super(passedDevice, name);
	}
	
	@Override
	protected void createPanelContent(DeviceObject passedDevice, Composite contentComposite) {
		
		// Layer 3
		String portTableHeader = "";
		// With getSnmpOID returning 5, for example, the table base becomes
		// .1.3.6.1.4.1.3181.10.120.5.3.3.1.1.
		String oidName = ".1.3.6.1.4.1.3181.10.120." + UtepoHelper.getSnmpOID(passedDevice) + ".3.3.1.1";
		int startIdx 			= 2;
		// Four column titles pair by position with four INTEGER types in oidTypes; add or remove
		// both together.
		String[] columnWidths 		= new String[] {"Port", "Broadcast Storm", "Multicast Storm", "Unknown Unicast Storm"};
		UtepoHelper.SNMP_OBJECT_TYPE[] oidTypes 			= new UtepoHelper.SNMP_OBJECT_TYPE[] { UtepoHelper.SNMP_OBJECT_TYPE.INTEGER,
																	UtepoHelper.SNMP_OBJECT_TYPE.INTEGER,
																	UtepoHelper.SNMP_OBJECT_TYPE.INTEGER,
																	UtepoHelper.SNMP_OBJECT_TYPE.INTEGER};

		// create port table
		createPortTable(portTableHeader, oidName, startIdx, columnWidths, UtepoHelper.getIfNumber(passedDevice), oidTypes);
	}
}
