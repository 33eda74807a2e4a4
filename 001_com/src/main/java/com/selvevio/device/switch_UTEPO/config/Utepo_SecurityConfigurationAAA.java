/*
 * Builds the AAA login settings window. For one of four listed device types it adds one group with
 * a single combo that chooses Local or Radius login. The combo is filled from the device's SNMP
 * data map and tagged with its OID before being passed to the inherited addSnmpWidgetsList. Any
 * other device type gets an empty window.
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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Widget;

public class Utepo_SecurityConfigurationAAA extends Utepo_ConfigurationWindow {

	public Utepo_SecurityConfigurationAAA(DeviceObject device, String name) {
		super(device, name);
	}

	@Override
	protected void createWindowContent() {
		HashMap<String, String> data = device.getDeviceHashMapDataSNMP();

		contentComposite.setLayout(new GridLayout(1, false));

		if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M || device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX || device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M
				|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M) {
			ArrayList<Widget> snmpWidgetsList = new ArrayList<>();
			Group grp = createSingleObjectsGroup("");

			Label l;

			l = new Label(grp, SWT.NONE);
			l.setText("Authentication login");
			l.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			// The OID is the fixed prefix, then the per-device segment from
			// UtepoHelper.getSnmpOID, then the suffix .8.2.1.0.
			String oid = new StringBuilder().append(".1.3.6.1.4.1.3181.10.120.").append(UtepoHelper.getSnmpOID(device)).append(".8.2.1.0").toString();
			Combo cbAuthenticationLogin = new Combo(grp, SWT.READ_ONLY);
			cbAuthenticationLogin.add("Local");
			cbAuthenticationLogin.add("Radius");
			// Stored "0" selects Local and "1" selects Radius. A missing value defaults to "-1"
			// and, like any other value, leaves the combo unselected.
			if (data.getOrDefault(oid, "-1").equals("0")) {
				cbAuthenticationLogin.select(0);
			} else if (data.getOrDefault(oid, "-1").equals("1")) {
				cbAuthenticationLogin.select(1);
			}
			cbAuthenticationLogin.setData("oid", oid);
			snmpWidgetsList.add(cbAuthenticationLogin);

			addSnmpWidgetsList(snmpWidgetsList);
		}
	}

	@Override
	protected void applyAction() {
	}
}
