/*
 * Builds the 802.1x authentication settings window from SNMP values in the device's data map, for
 * the same four listed device types; any other type gets an empty window. A first group holds the
 * global enable checkbox. A second group holds the reauthentication timer, the RADIUS server mode,
 * address and shared key, and two port numbers. Each editable widget stores its OID under the
 * "oid" key, and each group's widgets are passed as one batch to the inherited addSnmpWidgetsList.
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
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class Utepo_SecurityConfiguration8021xAuthentication extends Utepo_ConfigurationWindow {

	public Utepo_SecurityConfiguration8021xAuthentication(DeviceObject device, String name) {
		super(device, name);
	}

	@Override
	protected void createWindowContent() {
		// Missing OIDs fall back per field: "-1" for the checkbox and the combo, an empty string
		// for the text fields.
		HashMap<String, String> data = device.getDeviceHashMapDataSNMP();

		contentComposite.setLayout(new GridLayout(1, false));

		final Button[] btGlopbalSetting = new Button[1];
		if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M || device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX || device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M
				|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M) {
			ArrayList<Widget> snmpWidgetsList = new ArrayList<>();
			Group grp = createSingleObjectsGroup("");

			Label l;

			l = new Label(grp, SWT.NONE);
			l.setText("Global Setting");
			l.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			// Scalar OIDs are the fixed prefix, the per-device segment from UtepoHelper.getSnmpOID
			// and a suffix under .8.1.
			String oid = new StringBuilder().append(".1.3.6.1.4.1.3181.10.120.").append(UtepoHelper.getSnmpOID(device)).append(".8.1.1.0").toString();
			// Only a stored "1" checks the box; any other value, a missing one included, leaves it
			// unchecked.
			boolean selected = data.getOrDefault(oid, "-1").equals("1");
			btGlopbalSetting[0] = new Button(grp, SWT.CHECK);
			btGlopbalSetting[0].setSelection(selected);
			btGlopbalSetting[0].setData("oid", oid);
			snmpWidgetsList.add(btGlopbalSetting[0]);

			// The checkbox is registered alone, before the second group is created.
			addSnmpWidgetsList(snmpWidgetsList);

			snmpWidgetsList = new ArrayList<>();
			grp = createSingleObjectsGroup("");

			l = new Label(grp, SWT.NONE);
			l.setText("Timing Update Authentication (60 - 40000000)");
			l.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			oid = new StringBuilder().append(".1.3.6.1.4.1.3181.10.120.").append(UtepoHelper.getSnmpOID(device)).append(".8.1.2.0").toString();
			GridData gd;
			// Numeric fields get a 70-pixel width hint, while the address and key fields below get
			// 150.
			gd = new GridData();
			gd.widthHint = 70;
			Text txtTimingUpdateAuthentication = new Text(grp, SWT.BORDER);
			txtTimingUpdateAuthentication.setText(data.getOrDefault(oid, ""));
			txtTimingUpdateAuthentication.setData("oid", oid);
			txtTimingUpdateAuthentication.setData("type", "i");
			txtTimingUpdateAuthentication.setLayoutData(gd);
			snmpWidgetsList.add(txtTimingUpdateAuthentication);

			l = new Label(grp, SWT.NONE);
			l.setText("Radius Server");
			l.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			oid = new StringBuilder().append(".1.3.6.1.4.1.3181.10.120.").append(UtepoHelper.getSnmpOID(device)).append(".8.1.3.0").toString();
			Combo cbRadiusServer = new Combo(grp, SWT.READ_ONLY);
			cbRadiusServer.add("Remote");
			cbRadiusServer.add("Local");
			// Stored "0" selects Remote and "1" selects Local; any other value leaves the combo
			// with no selection.
			if (data.getOrDefault(oid, "-1").equals("0")) {
				cbRadiusServer.select(0);
			} else if (data.getOrDefault(oid, "-1").equals("1")) {
				cbRadiusServer.select(1);
			}
			cbRadiusServer.setData("oid", oid);
			snmpWidgetsList.add(cbRadiusServer);

			l = new Label(grp, SWT.NONE);
			l.setText("Radius Server IP Address");
			l.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			oid = new StringBuilder().append(".1.3.6.1.4.1.3181.10.120.").append(UtepoHelper.getSnmpOID(device)).append(".8.1.4.0").toString();
			gd = new GridData();
			gd.widthHint = 150;
			Text txtRadiusServerIPAddress = new Text(grp, SWT.BORDER);
			// Unlike the other fields, the stored value is passed through UtepoHelper.getValue
			// with the HEXSTRING object type before it is shown. When the OID is missing, the
			// empty-string default is what gets passed in.
			txtRadiusServerIPAddress.setText(UtepoHelper.getValue(device, UtepoHelper.SNMP_OBJECT_TYPE.HEXSTRING, oid, data.getOrDefault(oid, "")));
			txtRadiusServerIPAddress.setData("oid", oid);
			txtRadiusServerIPAddress.setData("type", "s");
			txtRadiusServerIPAddress.setLayoutData(gd);
			snmpWidgetsList.add(txtRadiusServerIPAddress);

			l = new Label(grp, SWT.NONE);
			l.setText("Radius Server Shared Key");
			l.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			oid = new StringBuilder().append(".1.3.6.1.4.1.3181.10.120.").append(UtepoHelper.getSnmpOID(device)).append(".8.1.5.0").toString();
			gd = new GridData();
			gd.widthHint = 150;
			// SWT.PASSWORD masks the characters on screen, but the stored key is still loaded into
			// the field as plain text.
			Text txtRadiusServerSharedKey = new Text(grp, SWT.BORDER | SWT.PASSWORD);
			txtRadiusServerSharedKey.setText(data.getOrDefault(oid, ""));
			txtRadiusServerSharedKey.setData("oid", oid);
			txtRadiusServerSharedKey.setData("type", "s");
			txtRadiusServerSharedKey.setLayoutData(gd);
			snmpWidgetsList.add(txtRadiusServerSharedKey);

			l = new Label(grp, SWT.NONE);
			l.setText("Billing Server Port No (0 - 65535)");
			l.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			oid = new StringBuilder().append(".1.3.6.1.4.1.3181.10.120.").append(UtepoHelper.getSnmpOID(device)).append(".8.1.6.0").toString();
			gd = new GridData();
			gd.widthHint = 70;
			Text txtBillingServerPortNo = new Text(grp, SWT.BORDER);
			txtBillingServerPortNo.setText(data.getOrDefault(oid, ""));
			txtBillingServerPortNo.setData("oid", oid);
			txtBillingServerPortNo.setData("type", "i");
			txtBillingServerPortNo.setLayoutData(gd);
			snmpWidgetsList.add(txtBillingServerPortNo);

			l = new Label(grp, SWT.NONE);
			l.setText("Authentication Server Port No (0 - 65535)");
			l.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			oid = new StringBuilder().append(".1.3.6.1.4.1.3181.10.120.").append(UtepoHelper.getSnmpOID(device)).append(".8.1.7.0").toString();
			gd = new GridData();
			gd.widthHint = 70;
			Text txtAuthenticationServerPortNo = new Text(grp, SWT.BORDER);
			txtAuthenticationServerPortNo.setText(data.getOrDefault(oid, ""));
			txtAuthenticationServerPortNo.setData("oid", oid);
			txtAuthenticationServerPortNo.setData("type", "i");
			txtAuthenticationServerPortNo.setLayoutData(gd);
			snmpWidgetsList.add(txtAuthenticationServerPortNo);

			addSnmpWidgetsList(snmpWidgetsList);
		}
	}

	@Override
	protected void applyAction() {
	}
}
