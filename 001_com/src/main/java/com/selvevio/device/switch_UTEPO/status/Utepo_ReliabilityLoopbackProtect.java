package com.selvevio.device.switch_UTEPO.status;

import com.selvevio.device.switch_UTEPO.tools.UtepoHelper;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;

import org.eclipse.swt.widgets.Composite;

/**
 * Panel giving relevant information for loopback protection
 *
 */
public class Utepo_ReliabilityLoopbackProtect extends Utepo_StatusPanel {

	/**
	 * Lists the loop detection settings and status of all ports
	 * @param passedDevice device snmp object
	 * @param name panel name
	 */
	public Utepo_ReliabilityLoopbackProtect(DeviceObject passedDevice, String name) {
		super(passedDevice, name);
	}
	
	/**
	 * Only the four listed model types get a table; for any other device type the panel stays
	 * empty.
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
			// Loop detection rows come from subtree .6.2.4.1 under the getSnmpOID segment, with
			// one row per interface counted by getIfNumber.
			String oidName 			= ".1.3.6.1.4.1.3181.10.120." + UtepoHelper.getSnmpOID(passedDevice) + ".6.2.4.1";
			int startIdx 			= 2;
			String[] columnWidths 		= new String[] {"Port", "Loop Detecion", "Loop Detecion Status"};
			// There are three INTEGER types, one per column label by position; keep both arrays
			// the same length.
			UtepoHelper.SNMP_OBJECT_TYPE[] oidTypes 			= new UtepoHelper.SNMP_OBJECT_TYPE[] { UtepoHelper.SNMP_OBJECT_TYPE.INTEGER,
																		UtepoHelper.SNMP_OBJECT_TYPE.INTEGER,
																		UtepoHelper.SNMP_OBJECT_TYPE.INTEGER};
	
			// create port table
			createPortTable(portTableHeader, oidName, startIdx, columnWidths, UtepoHelper.getIfNumber(passedDevice), oidTypes);
		}
	}
	
	
}
