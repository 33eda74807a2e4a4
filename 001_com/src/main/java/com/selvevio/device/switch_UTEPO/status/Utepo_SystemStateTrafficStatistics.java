/*
 * Shows per-port interface traffic counters in a status table: twelve headings, one display-string
 * type per heading, and the interfaces-table base OID with first column 10 go to the inherited
 * createPortTable, with the row count taken from the device's interface number.
 */
package com.selvevio.device.switch_UTEPO.status;

import com.selvevio.device.switch_UTEPO.tools.UtepoHelper;
import com.selvevio.device.switch_UTEPO.tools.UtepoHelper.SNMP_OBJECT_TYPE;
import com.selvevio.deviceDataBeans.DeviceObject;

import org.eclipse.swt.widgets.Composite;

/**
 * Traffic counters per port, read from the standard interfaces table (ifTable, columns
 * ifInOctets .10 to ifOutErrors .20).
 */
public class Utepo_SystemStateTrafficStatistics extends Utepo_StatusPanel {

	public Utepo_SystemStateTrafficStatistics(DeviceObject device, String name) {
		super(device, name);
	}

	@Override
	protected void createPanelContent(DeviceObject device, Composite composite) {
		String[] columns = { "Port", "In Octets", "In Unicast", "In Non-Unicast", "In Discards", "In Errors", "In Unknown Protocols",
				"Out Octets", "Out Unicast", "Out Non-Unicast", "Out Discards", "Out Errors" };
		SNMP_OBJECT_TYPE[] types = new SNMP_OBJECT_TYPE[columns.length];
		// Every column, the counters included, gets the same display-string type, and sizing the
		// array from columns keeps both arrays the same length.
		java.util.Arrays.fill(types, SNMP_OBJECT_TYPE.DISPLAYSTRING);
		createPortTable("", ".1.3.6.1.2.1.2.2.1", 10, columns, UtepoHelper.getIfNumber(device), types);
	}
}
