/*
 * Builds the 802.1P QoS configuration window from the device's SNMP data: two enable checkboxes
 * and a scheduling-mode combo in one group, each tagged with its OID under
 * .1.3.6.1.4.1.3181.10.120 plus the model OID from UtepoHelper. The tagged widgets are collected
 * in a list and handed to the base window with addSnmpWidgetsList once the group is complete.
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
import org.eclipse.swt.widgets.Widget;

/**
 * 802.1P QoS window: QoS status (.4.3.1.1.0), scheduling mode (.4.3.1.2.0: 0 relative, 1
 * absolute priority) and 802.1P status (.4.3.2.1.0). The queue weights are set in the WRR window.
 */
public class Utepo_EthernetSwitch8021PQoS extends Utepo_ConfigurationWindow {

	public Utepo_EthernetSwitch8021PQoS(DeviceObject device, String title) {
		super(device, title);
	}

	@Override
	protected void createWindowContent() {
		HashMap<String, String> data = device.getDeviceHashMapDataSNMP();
		contentComposite.setLayout(new GridLayout(1, false));
		// For example, a model OID of 5 would give the base ".1.3.6.1.4.1.3181.10.120.5", and QoS
		// status would then be read at that base + ".4.3.1.1.0".
		String base = ".1.3.6.1.4.1.3181.10.120." + UtepoHelper.getSnmpOID(device);
		ArrayList<Widget> snmpWidgetsList = new ArrayList<Widget>();
		Group grp = createSingleObjectsGroup("QoS");

		addCheck(grp, "QoS Status", base + ".4.3.1.1.0", data, snmpWidgetsList);

		Label l = new Label(grp, SWT.NONE);
		l.setText("Scheduling Mode");
		l.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		String oid = base + ".4.3.1.2.0";
		// Combo item i stands for the raw value valuesMap[i], so "0" selects relativePriority and
		// "1" selects absolutePriority; findIntValueIndex maps the stored value to that index, and
		// a missing OID is passed as "-1".
		int[] valuesMap = { 0, 1 };
		Combo combo = new Combo(grp, SWT.READ_ONLY);
		combo.setItems(new String[] { "relativePriority", "absolutePriority" });
		combo.select(UtepoHelper.findIntValueIndex(data.getOrDefault(oid, "-1"), valuesMap));
		combo.setData("valuesMap", valuesMap);
		combo.setData("oid", oid);
		snmpWidgetsList.add(combo);

		addCheck(grp, "802.1P Status", base + ".4.3.2.1.0", data, snmpWidgetsList);
		addSnmpWidgetsList(snmpWidgetsList);
	}

	/**
	 * Adds a label and an "enable" checkbox to the group in that order, so they pair up, and
	 * appends only the checkbox to the widget list.
	 */
	private void addCheck(Group grp, String text, String oid, HashMap<String, String> data, ArrayList<Widget> snmpWidgetsList) {
		Label l = new Label(grp, SWT.NONE);
		l.setText(text);
		l.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		Button bt = new Button(grp, SWT.CHECK);
		bt.setText("enable");
		// Checked only when the value is exactly "1"; a missing OID defaults to "-1", and that or
		// any other value leaves the box unchecked.
		bt.setSelection(data.getOrDefault(oid, "-1").equals("1"));
		bt.setData("oid", oid);
		snmpWidgetsList.add(bt);
	}

	@Override
	protected void applyAction() {
	}
}
