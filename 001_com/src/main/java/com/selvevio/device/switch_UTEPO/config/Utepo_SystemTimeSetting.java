/*
 * Builds the time setting window of the Utepo L2 models from the scalars under the device's
 * ".2.1." base: a time-zone combo, a daylight-saving checkbox, a time-source combo, an NTP server
 * text field and a read-only system time label. Each label is added just before its widget. The
 * editable widgets carry their OID and go into the list handed to addSnmpWidgetsList.
 */
package com.selvevio.device.switch_UTEPO.config;

import com.selvevio.device.switch_UTEPO.tools.UtepoHelper;
import com.selvevio.deviceDataBeans.DeviceObject;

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

/**
 * Time setting window of the L2 models, on the scalars under .2.1: time zone (.2.1.1.0), automatic
 * daylight saving time (.2.1.2.0), time source (.2.1.3.0: 0 local, 1 ntp), NTP server
 * (.2.1.4.0); the system time (.2.1.5.0) is shown.
 */
public class Utepo_SystemTimeSetting extends Utepo_ConfigurationWindow {

	public Utepo_SystemTimeSetting(DeviceObject device, String title) {
		super(device, title);
	}

	@Override
	protected void createWindowContent() {
		HashMap<String, String> data = device.getDeviceHashMapDataSNMP();
		contentComposite.setLayout(new GridLayout(1, false));
		String base = ".1.3.6.1.4.1.3181.10.120." + UtepoHelper.getSnmpOID(device) + ".2.1.";
		ArrayList<Widget> snmpWidgetsList = new ArrayList<Widget>();
		Group grp = createSingleObjectsGroup("Time");

		// the zone codes are those UtepoHelper names
		String oid = base + "1.0";
		ArrayList<String> zones = new ArrayList<String>();
		ArrayList<Integer> codes = new ArrayList<Integer>();
		// Probes every code from 0 to 255 through mapOidValue; a code counts as a zone only when
		// the mapping returns something other than its own decimal text, so zones and codes stay
		// parallel lists in ascending code order.
		for (int code = 0; code <= 255; code++) {
			String zone = UtepoHelper.mapOidValue(device, oid, String.valueOf(code));
			if (!zone.equals(String.valueOf(code))) {
				zones.add(zone);
				codes.add(code);
			}
		}
		// Copies the code list into the value map, so combo item i stands for the raw zone code
		// valuesMap[i]; for example, if only codes 3 and 8 had names, item 1 would mean code 8.
		int[] valuesMap = new int[codes.size()];
		for (int i = 0; i < valuesMap.length; i++) {
			valuesMap[i] = codes.get(i);
		}
		label(grp, "World Time Zone");
		Combo comboZone = new Combo(grp, SWT.READ_ONLY);
		comboZone.setItems(zones.toArray(new String[0]));
		comboZone.select(UtepoHelper.findIntValueIndex(data.getOrDefault(oid, "-1"), valuesMap));
		comboZone.setData("valuesMap", valuesMap);
		comboZone.setData("oid", oid);
		snmpWidgetsList.add(comboZone);

		oid = base + "2.0";
		label(grp, "Auto adjust DST");
		Button btDst = new Button(grp, SWT.CHECK);
		btDst.setText("yes");
		// Checked only for exactly "1"; a missing value defaults to "-1" and leaves the box
		// unchecked.
		btDst.setSelection(data.getOrDefault(oid, "-1").equals("1"));
		btDst.setData("oid", oid);
		snmpWidgetsList.add(btDst);

		oid = base + "3.0";
		// Item 0 is local and item 1 is ntp, the same as their raw values.
		int[] sourceMap = { 0, 1 };
		label(grp, "Time source");
		Combo comboSource = new Combo(grp, SWT.READ_ONLY);
		comboSource.setItems(new String[] { "local", "ntp" });
		comboSource.select(UtepoHelper.findIntValueIndex(data.getOrDefault(oid, "-1"), sourceMap));
		comboSource.setData("valuesMap", sourceMap);
		comboSource.setData("oid", oid);
		snmpWidgetsList.add(comboSource);

		label(grp, "NTP Server");
		snmpWidgetsList.add(text(grp, base + "4.0", data));
		// the system time is shown only, sending it back would set the clock to a stale value
		label(grp, "System Time");
		// Decoded as HEXSTRING through getValue, the same way as the NTP server; a missing value
		// passes "-" to that call.
		label(grp, UtepoHelper.getValue(device, UtepoHelper.SNMP_OBJECT_TYPE.HEXSTRING, base + "5.0", data.getOrDefault(base + "5.0", "-")));

		addSnmpWidgetsList(snmpWidgetsList);
	}

	private void label(Group grp, String text) {
		Label l = new Label(grp, SWT.NONE);
		l.setText(text);
		l.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
	}

	/**
	 * Creates a bordered text field 150 pixels wide showing the OID's value decoded as HEXSTRING,
	 * with an empty default when the value is missing, and tags it with the OID and type "s"; the
	 * caller adds it to the widget list.
	 */
	private Text text(Group grp, String oid, HashMap<String, String> data) {
		Text txt = new Text(grp, SWT.BORDER);
		GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gd.widthHint = 150;
		txt.setLayoutData(gd);
		txt.setText(UtepoHelper.getValue(device, UtepoHelper.SNMP_OBJECT_TYPE.HEXSTRING, oid, data.getOrDefault(oid, "")));
		txt.setData("oid", oid);
		txt.setData("type", "s");
		return txt;
	}

	@Override
	protected void applyAction() {
	}
}
