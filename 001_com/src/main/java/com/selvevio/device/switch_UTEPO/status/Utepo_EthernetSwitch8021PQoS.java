/*
 * Fills the QoS status tab from the device's SNMP data through the base panel helpers: a scalar
 * group read under .4.3.1, another under .4.3.2, and the WRR table under .4.3.3.1.1 for queues 1
 * to 8.
 */
package com.selvevio.device.switch_UTEPO.status;

import com.selvevio.device.switch_UTEPO.tools.UtepoHelper;
import com.selvevio.device.switch_UTEPO.tools.UtepoHelper.SNMP_OBJECT_TYPE;
import com.selvevio.deviceDataBeans.DeviceObject;

import org.eclipse.swt.widgets.Composite;

/**
 * QoS state: the QoS scalars under .4.3.1 (status, scheduling mode), the 802.1P status under
 * .4.3.2 and the eight WRR queue weights of the table .4.3.3.1.1.
 */
public class Utepo_EthernetSwitch8021PQoS extends Utepo_StatusPanel {

	public Utepo_EthernetSwitch8021PQoS(DeviceObject device, String name) {
		super(device, name);
	}

	@Override
	protected void createPanelContent(DeviceObject device, Composite composite) {
		String base = ".1.3.6.1.4.1.3181.10.120." + UtepoHelper.getSnmpOID(device);
		// Label i reads base + ".4.3.1." + (i + 1) + ".0", so QoS Status is .4.3.1.1.0 and
		// Scheduling Mode is .4.3.1.2.0.
		createLabelValueGrid("QoS", base + ".4.3.1.", new String[] { "QoS Status", "Scheduling Mode" },
				new SNMP_OBJECT_TYPE[] { SNMP_OBJECT_TYPE.INTEGER, SNMP_OBJECT_TYPE.INTEGER });
		createLabelValueGrid("802.1P", base + ".4.3.2.", new String[] { "802.1P Status" },
				new SNMP_OBJECT_TYPE[] { SNMP_OBJECT_TYPE.INTEGER });
		// With startIdx 2, the weight column reads table column 2; queues with no weight in the
		// data are left out.
		createPortTable("WRR", base + ".4.3.3.1.1", 2, new String[] { "WRR queue", "WRR bandwidth weights" }, 8,
				new SNMP_OBJECT_TYPE[] { SNMP_OBJECT_TYPE.INTEGER, SNMP_OBJECT_TYPE.INTEGER });
	}
}
