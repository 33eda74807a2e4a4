/*
 * Builds a PoE panel for Utepo switches from SNMP values. For the four metropolis types and the
 * two hermes types it shows a three-value power-setting grid, then a four-value power-status grid,
 * then a six-column per-port table. Both model groups use the same labels and types; only the
 * subtree differs, .3.5 for metropolis and .4.1 for hermes. Other models get nothing from this
 * method.
 */
package com.selvevio.device.switch_UTEPO.status;

import com.selvevio.device.switch_UTEPO.tools.UtepoHelper;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;

import org.eclipse.swt.widgets.Composite;

public class Utepo_PortConfiguratonPoESetting extends Utepo_StatusPanel {

	/**
	 * Panel for PoE port settings
	 * @param passedDevice device snmp object
	 * @param name panel name
	 */
	public Utepo_PortConfiguratonPoESetting(DeviceObject passedDevice, String name) {
		super(passedDevice, name);
	}
	
	/**
	 * Adds widgets only through inherited helpers; contentComposite is not used.
	 */
	@Override
	protected void createPanelContent(DeviceObject passedDevice, Composite contentComposite) {

		// metropolis 4x0980M - layer 3
		if(passedDevice.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M ||
		   passedDevice.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX ||
		   passedDevice.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M ||
		   passedDevice.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M){

			// power settings
			String[] sfp = new String[] { "Power provided [W]", "Overload limit [%]", "Reserved rate [%]"};
			// The three labels in sfp pair by position with these three types.
			UtepoHelper.SNMP_OBJECT_TYPE[] oidTypes = new UtepoHelper.SNMP_OBJECT_TYPE[] { UtepoHelper.SNMP_OBJECT_TYPE.INTEGER,
												UtepoHelper.SNMP_OBJECT_TYPE.INTEGER,
												UtepoHelper.SNMP_OBJECT_TYPE.INTEGER};
			// Grid bases end in a dot while table bases do not; each is passed on unchanged, so
			// keep that form when editing.
			String oidName = ".1.3.6.1.4.1.3181.10.120." + UtepoHelper.getSnmpOID(passedDevice) + ".3.5.1.";
			createLabelValueGrid("Power setting", oidName, sfp, oidTypes);

			// power status
			sfp = new String[] { "Consumed [W]", "Remaining [W]", "Reserved [W]", "Provided [W]"};
			// sfp and oidTypes are reassigned here; the three watt readings use HEXSTRING while
			// Provided stays INTEGER.
			oidTypes = new UtepoHelper.SNMP_OBJECT_TYPE[] { UtepoHelper.SNMP_OBJECT_TYPE.HEXSTRING,
												UtepoHelper.SNMP_OBJECT_TYPE.HEXSTRING,
												UtepoHelper.SNMP_OBJECT_TYPE.HEXSTRING,
												UtepoHelper.SNMP_OBJECT_TYPE.INTEGER};
			oidName = ".1.3.6.1.4.1.3181.10.120." + UtepoHelper.getSnmpOID(passedDevice) + ".3.5.2.";
			createLabelValueGrid("Power status", oidName, sfp, oidTypes);

			// simple table
			String portTableHeader = "Port status and control";
			// Table rows sit under .3.5.3.2.1, a separate branch from the grids at .3.5.1 and
			// .3.5.2.
			oidName 			= ".1.3.6.1.4.1.3181.10.120." + UtepoHelper.getSnmpOID(passedDevice) + ".3.5.3.2.1";
			// Same start index as the other port tables, but the row count passed below comes from
			// getPoeIfNumber rather than getIfNumber.
			int startIdx 			= 2;
			// Six titles match the six entries assigned to oidTypes next; Consumed is read as
			// HEXSTRING like the status grid.
			String[] columnWidths 		= new String[] {"Port", "Port mark", "Consumed [W]", "Power limit [W]", "Priority", "Port status"};
			oidTypes 			= new UtepoHelper.SNMP_OBJECT_TYPE[] { UtepoHelper.SNMP_OBJECT_TYPE.INTEGER,
																		UtepoHelper.SNMP_OBJECT_TYPE.DISPLAYSTRING,
																		UtepoHelper.SNMP_OBJECT_TYPE.HEXSTRING,
																		UtepoHelper.SNMP_OBJECT_TYPE.INTEGER,
																		UtepoHelper.SNMP_OBJECT_TYPE.INTEGER,
																		UtepoHelper.SNMP_OBJECT_TYPE.INTEGER};
			// create port table
			createPortTable(portTableHeader, oidName, startIdx, columnWidths, UtepoHelper.getPoeIfNumber(passedDevice), oidTypes);
		}
		
		// hermes 8 ports
		if(passedDevice.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_IND_8x1G_RJ_2x1G_SFP ||
		   passedDevice.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_DESK_8x1G_RJ_2x1G_SFP){

			// power settings
			String[] sfp = new String[] { "Power provided [W]", "Overload limit [%]", "Reserved rate [%]"};
			UtepoHelper.SNMP_OBJECT_TYPE[] oidTypes = new UtepoHelper.SNMP_OBJECT_TYPE[] { UtepoHelper.SNMP_OBJECT_TYPE.INTEGER,
												UtepoHelper.SNMP_OBJECT_TYPE.INTEGER,
												UtepoHelper.SNMP_OBJECT_TYPE.INTEGER};
			// Hermes power settings live at .4.1.1., so only the subtree changes from the
			// metropolis branch; labels and types are identical.
			String oidName = ".1.3.6.1.4.1.3181.10.120." + UtepoHelper.getSnmpOID(passedDevice) + ".4.1.1.";
			createLabelValueGrid("Power setting", oidName, sfp, oidTypes);

			// power status
			sfp = new String[] { "Consumed [W]", "Remaining [W]", "Reserved [W]", "Provided [W]"};
			oidTypes = new UtepoHelper.SNMP_OBJECT_TYPE[] { UtepoHelper.SNMP_OBJECT_TYPE.HEXSTRING,
												UtepoHelper.SNMP_OBJECT_TYPE.HEXSTRING,
												UtepoHelper.SNMP_OBJECT_TYPE.HEXSTRING,
												UtepoHelper.SNMP_OBJECT_TYPE.INTEGER};
			// Status grid under .4.1.2., with the same four labels and types as .3.5.2. above.
			oidName = ".1.3.6.1.4.1.3181.10.120." + UtepoHelper.getSnmpOID(passedDevice) + ".4.1.2.";
			createLabelValueGrid("Power status", oidName, sfp, oidTypes);

			// simple table
			String portTableHeader = "Port status and control";
			// Hermes table base is .4.1.3.2.1; columns, types and the getPoeIfNumber row count
			// match the metropolis table.
			oidName 			= ".1.3.6.1.4.1.3181.10.120." + UtepoHelper.getSnmpOID(passedDevice) + ".4.1.3.2.1";
			int startIdx 			= 2;
			String[] columnWidths 		= new String[] {"Port", "Port mark", "Consumed [W]", "Power limit [W]", "Priority", "Port status"};
			oidTypes 			= new UtepoHelper.SNMP_OBJECT_TYPE[] { UtepoHelper.SNMP_OBJECT_TYPE.INTEGER,
																		UtepoHelper.SNMP_OBJECT_TYPE.DISPLAYSTRING,
																		UtepoHelper.SNMP_OBJECT_TYPE.HEXSTRING,
																		UtepoHelper.SNMP_OBJECT_TYPE.INTEGER,
																		UtepoHelper.SNMP_OBJECT_TYPE.INTEGER,
																		UtepoHelper.SNMP_OBJECT_TYPE.INTEGER};
			// create port table
			createPortTable(portTableHeader, oidName, startIdx, columnWidths, UtepoHelper.getPoeIfNumber(passedDevice), oidTypes);
		}
	}
}
