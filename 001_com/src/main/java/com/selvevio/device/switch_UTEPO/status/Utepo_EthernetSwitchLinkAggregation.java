package com.selvevio.device.switch_UTEPO.status;

import com.selvevio.device.switch_UTEPO.tools.UtepoHelper;
import com.selvevio.device.switch_UTEPO.tools.UtepoHelper.SNMP_OBJECT_TYPE;
import com.selvevio.deviceDataBeans.DeviceObject;

import org.eclipse.swt.widgets.Composite;

/**
 * Link aggregation state: the aggregated load pattern (.4.1.1.0) and the trunk entries 1 to 8 of
 * the table .4.1.2.1 (index, name, aggregation pattern), as the configuration window reads them.
 */
public class Utepo_EthernetSwitchLinkAggregation extends Utepo_StatusPanel {

	public Utepo_EthernetSwitchLinkAggregation(DeviceObject device, String name) {
		super(device, name);
	}

	@Override
	protected void createPanelContent(DeviceObject device, Composite composite) {
		String base = ".1.3.6.1.4.1.3181.10.120." + UtepoHelper.getSnmpOID(device);
		// Base ".4.1." makes the single label read ".4.1.1.0".
		createLabelValueGrid("", base + ".4.1.", new String[] { "Aggregated Load Pattern" }, new SNMP_OBJECT_TYPE[] { SNMP_OBJECT_TYPE.INTEGER });
		// The trunk ID comes from column 1, name and pattern from columns 2 and 3; types needs one
		// entry per header.
		createPortTable("", base + ".4.1.2.1", 2, new String[] { "Trunk ID", "Trunk Name", "Aggregation Pattern" }, 8,
				new SNMP_OBJECT_TYPE[] { SNMP_OBJECT_TYPE.INTEGER, SNMP_OBJECT_TYPE.DISPLAYSTRING, SNMP_OBJECT_TYPE.INTEGER });
	}
}
