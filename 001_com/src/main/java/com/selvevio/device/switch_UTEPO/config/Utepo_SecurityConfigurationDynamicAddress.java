/*
 * Builds the aging-time settings window for four specific switch device types. It reads the
 * device's cached SNMP values and shows one text field holding the aging time. That field, tagged
 * with its OID and integer type, is registered through addSnmpWidgetsList.
 */
package com.selvevio.device.switch_UTEPO.config;

import com.selvevio.device.switch_UTEPO.tools.UtepoHelper;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class Utepo_SecurityConfigurationDynamicAddress extends Utepo_ConfigurationWindow{

	public Utepo_SecurityConfigurationDynamicAddress(DeviceObject device, String windowTitle) {
		super(device, windowTitle);
	}

	@Override
	protected void createWindowContent() {
		final HashMap<String, String> data = this.device.getDeviceHashMapDataSNMP();
		this.contentComposite.setLayout(new GridLayout(1, false));
		
		// Only these four device types get the group; for any other, the content composite keeps
		// its one-column layout and stays empty.
		if (this.device.getDeviceType()==(DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M)
				|| this.device.getDeviceType()==(DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX)
				|| this.device.getDeviceType()==(DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M)
				|| this.device.getDeviceType()==(DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M)) {
			ArrayList<Widget> snmpWidgetsList = new ArrayList<Widget>();
			Label l;
			Text txtAgingTime;
			GridData gd;
			String oid;
			
			Group grp = createSingleObjectsGroup("Aging Config");
			
			l = new Label(grp, SWT.NONE);
			l.setText("Aging Time (10 - 1000000)");
			l.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			// The OID joins a fixed prefix, the device-specific segment from
			// UtepoHelper.getSnmpOID and the scalar suffix .2.3.3.0. The same string is the lookup
			// key into the cached map and the tag stored on the widget.
			oid = ".1.3.6.1.4.1.3181.10.120."+UtepoHelper.getSnmpOID(this.device)+".2.3.3.0";
			gd = new GridData();
			gd.widthHint = 70;
			txtAgingTime = new Text(grp, SWT.BORDER);
			// When the map has no entry for this OID, the field shows 300.
			txtAgingTime.setText(data.getOrDefault(oid, "300"));
			txtAgingTime.setData("oid", oid);
			txtAgingTime.setData("type", "i");
			snmpWidgetsList.add(txtAgingTime);
			
			this.addSnmpWidgetsList(snmpWidgetsList);
		}
	}

	@Override
	protected void applyAction() {

		
	}
	

}
