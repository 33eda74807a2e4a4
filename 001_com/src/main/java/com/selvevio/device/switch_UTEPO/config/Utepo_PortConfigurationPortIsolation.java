/*
 * Builds the port isolation window: one row per port, numbered from 1 up to the interface count
 * UtepoHelper reports, read from a per-port table under the device's Utepo OID base. Each row
 * shows the port number, the port name as a label, and an editable isolation-type combo. Only the
 * combos go into the widget list handed to addSnmpWidgetsList.
 */
package com.selvevio.device.switch_UTEPO.config;

import com.selvevio.device.switch_UTEPO.tools.UtepoHelper;
import com.selvevio.deviceDataBeans.DeviceObject;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Widget;

/**
 * Port isolation window: per port of the table .3.4.1.1 its name (column 2, read only) and its
 * isolation type (column 3: 0 normal, 1 isolation).
 */
public class Utepo_PortConfigurationPortIsolation extends Utepo_ConfigurationWindow {

	public Utepo_PortConfigurationPortIsolation(DeviceObject device, String title) {
		super(device, title);
	}

	@Override
	protected void createWindowContent() {
		HashMap<String, String> data = device.getDeviceHashMapDataSNMP();
		contentComposite.setLayout(new GridLayout(1, false));
		String tableEntryOid = ".1.3.6.1.4.1.3181.10.120." + UtepoHelper.getSnmpOID(device) + ".3.4.1.1";
		Group grp = createTableGroup("", new String[] { "Port", "Port Name", "Isolation Type" });
		ArrayList<Widget> snmpWidgetsList = new ArrayList<Widget>();
		// Combo item i stands for the raw value valuesMap[i]: 0 is normal and 1 is isolation.
		int[] valuesMap = { 0, 1 };
		// The row count comes from the interface count, not from the data, so a count of 0 gives
		// an empty table, and ports missing from the data still get rows showing "-" and a combo
		// fed "-1".
		int tableLength = UtepoHelper.getIfNumber(device);
		for (int rowIdx = 1; rowIdx <= tableLength; rowIdx++) {
			Label l = new Label(grp, SWT.NONE);
			l.setText(String.valueOf(rowIdx));
			l.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			l = new Label(grp, SWT.NONE);
			l.setText(data.getOrDefault(tableEntryOid + ".2." + rowIdx, "-"));
			l.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			// For example, port 5 reads its isolation type from tableEntryOid + ".3.5" and its
			// name from tableEntryOid + ".2.5".
			String oid = tableEntryOid + ".3." + rowIdx;
			Combo combo = new Combo(grp, SWT.READ_ONLY);
			combo.setItems(new String[] { "normal", "isolation" });
			combo.select(UtepoHelper.findIntValueIndex(data.getOrDefault(oid, "-1"), valuesMap));
			combo.setData("valuesMap", valuesMap);
			combo.setData("oid", oid);
			snmpWidgetsList.add(combo);
		}
		addSnmpWidgetsList(snmpWidgetsList);
	}

	@Override
	protected void applyAction() {
	}
}
