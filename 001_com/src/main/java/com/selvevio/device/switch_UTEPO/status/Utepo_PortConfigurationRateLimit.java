/*
 * Builds a rate-limit panel for a Utepo switch by picking SNMP OIDs by device model. The four
 * metropolis types get a single rate-limit status value followed by a per-port table. The two
 * hermes types get only the table, read from a different subtree. For any other model this method
 * adds nothing.
 */
package com.selvevio.device.switch_UTEPO.status;

import com.selvevio.device.switch_UTEPO.tools.UtepoHelper;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;

import org.eclipse.swt.widgets.Composite;

public class Utepo_PortConfigurationRateLimit extends Utepo_StatusPanel {

	/**
	 * Create a new panel for displaying rate limit information
	 * @param passedDevice device snmp object
	 * @param name panel name
	 */
	public Utepo_PortConfigurationRateLimit(DeviceObject passedDevice, String name) {
		super(passedDevice, name);
	}
	
	/**
	 * Ignores contentComposite and adds all widgets through the inherited create helpers.
	 */
	@Override
	protected void createPanelContent(DeviceObject passedDevice, Composite contentComposite) {

		// The two if blocks test disjoint device-type constants, so at most one of them adds
		// content.
		if(passedDevice.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M ||
		   passedDevice.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX ||
		   passedDevice.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M ||
		   passedDevice.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M){
			// metropolis 400980M

			// Layer 2
			Composite partContainer = this.createContainerForSingleValues();
			// enable / disable rate limit
			String oidName = ".1.3.6.1.4.1.3181.10.120." + UtepoHelper.getSnmpOID(passedDevice) + ".3.2.1.0";
			// The trailing .0 marks the scalar instance; for example, if getSnmpOID returned 5,
			// the OID read is .1.3.6.1.4.1.3181.10.120.5.3.2.1.0.
			UtepoHelper.SNMP_OBJECT_TYPE oidType  = UtepoHelper.SNMP_OBJECT_TYPE.INTEGER;
			String description = "Rate Limit Status"; // 0:disable; 1:enable
			// Needs the container made above, so createContainerForSingleValues must run first.
			createSingleLabelValue(partContainer, description, oidName, oidType);

			// point setup
			String portTableHeader = "";
			oidName = ".1.3.6.1.4.1.3181.10.120." + UtepoHelper.getSnmpOID(passedDevice) + ".3.2.2.1";
			int startIdx = 2;
			// Column titles pair by position with oidTypes, so both arrays must stay the same
			// length, four here.
			String[] columnWidths = new String[] {"Port", "Port Mark", "Input Speed", "Output Speed"};
			UtepoHelper.SNMP_OBJECT_TYPE[] oidTypes = new UtepoHelper.SNMP_OBJECT_TYPE[] { UtepoHelper.SNMP_OBJECT_TYPE.INTEGER,
															UtepoHelper.SNMP_OBJECT_TYPE.DISPLAYSTRING,
															UtepoHelper.SNMP_OBJECT_TYPE.INTEGER,
															UtepoHelper.SNMP_OBJECT_TYPE.INTEGER};

			// The row count comes from UtepoHelper.getIfNumber for this device rather than being
			// fixed.
			createPortTable(portTableHeader, oidName, startIdx, columnWidths, UtepoHelper.getIfNumber(passedDevice), oidTypes);
		}
		
		
		// hermes 8 ports
		if(passedDevice.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_IND_8x1G_RJ_2x1G_SFP ||
		   passedDevice.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_DESK_8x1G_RJ_2x1G_SFP){
			// layer 2
			String portTableHeader = "";

			// Hermes models read the table from .3.2.1.1, a sibling of the metropolis scalar at
			// .3.2.1.0, and show no separate status value.
			String oidName = ".1.3.6.1.4.1.3181.10.120." + UtepoHelper.getSnmpOID(passedDevice) + ".3.2.1.1";
			
			int startIdx 			= 2;
			String[] columnWidths 		= new String[] {"Port","Port Mark", "Input Speed", "Output Speed"};
			UtepoHelper.SNMP_OBJECT_TYPE[] oidTypes 			= new UtepoHelper.SNMP_OBJECT_TYPE[] { UtepoHelper.SNMP_OBJECT_TYPE.INTEGER,
																		UtepoHelper.SNMP_OBJECT_TYPE.DISPLAYSTRING,
																		UtepoHelper.SNMP_OBJECT_TYPE.INTEGER,
																		UtepoHelper.SNMP_OBJECT_TYPE.INTEGER};

			// create port table
			createPortTable(portTableHeader, oidName, startIdx, columnWidths, UtepoHelper.getIfNumber(passedDevice), oidTypes);
		}
	}
}
