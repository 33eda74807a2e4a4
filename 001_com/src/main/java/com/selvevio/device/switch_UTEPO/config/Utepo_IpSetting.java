/*
 * Shows the IP interfaces of the switch as a read-only table, one row per address found in the
 * standard ipAddrTable within the device's SNMP data. Rows are found through the address column
 * and keyed by the index that follows it; the interface and netmask columns are then looked up
 * under the same index.
 */
package com.selvevio.device.switch_UTEPO.config;

import com.selvevio.deviceDataBeans.DeviceObject;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * IP setting window: the IP interfaces of the switch from the standard address table
 * (ipAddrTable: address .1, interface .2, netmask .3). The addresses are shown only; the apply
 * action is hidden.
 */
public class Utepo_IpSetting extends Utepo_ConfigurationWindow {

	private static final String IP_ADDR_ENTRY = ".1.3.6.1.2.1.4.20.1.";

	public Utepo_IpSetting(DeviceObject device, String title) {
		super(device, title);
	}

	@Override
	protected void createWindowContent() {
		// The window creates no editable widgets, so the apply action is hidden.
		hideApplyAction(true);
		HashMap<String, String> data = device.getDeviceHashMapDataSNMP();
		contentComposite.setLayout(new GridLayout(1, false));
		Group grp = createTableGroup("", new String[] { "IP Address", "Interface", "Subnet Mask" });
		// Keyed by the index suffix, which in ipAddrTable is the address itself; the TreeMap
		// orders it as a string, so an index starting with "10." sorts before one starting with
		// "9.".
		TreeMap<String, String> rows = new TreeMap<String, String>();
		for (Map.Entry<String, String> entry : data.entrySet()) {
			if (entry.getKey().startsWith(IP_ADDR_ENTRY + "1.")) {
				rows.put(entry.getKey().substring((IP_ADDR_ENTRY + "1.").length()), entry.getValue());
			}
		}
		for (Map.Entry<String, String> row : rows.entrySet()) {
			// Three labels per row, in the same order as the table group's columns: the address,
			// then the interface index or "-", then the netmask or "-".
			label(grp, row.getValue());
			label(grp, data.getOrDefault(IP_ADDR_ENTRY + "2." + row.getKey(), "-"));
			label(grp, data.getOrDefault(IP_ADDR_ENTRY + "3." + row.getKey(), "-"));
		}
	}

	private void label(Group grp, String text) {
		Label l = new Label(grp, SWT.NONE);
		l.setText(text);
		l.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
	}

	@Override
	protected void applyAction() {
	}
}
