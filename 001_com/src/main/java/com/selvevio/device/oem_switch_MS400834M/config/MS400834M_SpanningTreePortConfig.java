/*
 * Builds the port grid of one MSTP instance inside the base configuration window.
 * createWindowContent resets snmpWidgetsList and sendOidDataMap and finds the instance's ports in
 * the device's SNMP cache. For each port it adds a priority combo and a path-cost field, each
 * tagged with "oid" and "type" data and put in the list, plus fixed labels for state and role.
 * applyAction only sets the subtree to poll again.
 */
package com.selvevio.device.oem_switch_MS400834M.config;

import com.selvevio.deviceDataBeans.DeviceObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * Port settings of one MSTP instance, from the MSTP port table
 * (ieee8021MstpPortTable .1.3.111.2.802.1.1.6.1.4.1, indexed by component 1, instance and port):
 * priority (column 6) and path cost (column 7) are editable, state (5) and role (12) are shown.
 */
public class MS400834M_SpanningTreePortConfig extends MS400834M_ConfigurationWindow {

	private static final String PORT_ENTRY = ".1.3.111.2.802.1.1.6.1.4.1.";
	/**
	 * The index is the polled integer value; entry 0 is an empty placeholder, so "4" maps to
	 * "forwarding".
	 */
	private static final String[] STATES = { "", "disabled", "listening", "learning", "forwarding", "blocking" };
	private static final String[] ROLES = { "", "root", "alternate", "designated", "backup", "master", "disabled" };

	/**
	 * The instance number as text, inserted into every OID unchanged.
	 */
	private final String instance;

	public MS400834M_SpanningTreePortConfig(DeviceObject device, String name, String instance) {
		super(device, name);
		this.instance = instance;
	}

	@Override
	protected void createWindowContent() {
		// The device must already have polled SNMP data, since entrySet is called on this map
		// directly.
		final HashMap<String, String> data = device.getDeviceHashMapDataSNMP();
		snmpWidgetsList = new ArrayList<Widget>();
		sendOidDataMap = new LinkedHashMap<String, String>();
		contentComposite.setLayout(new GridLayout(1, false));

		final String[] headers = { "Port", "Priority", "Path Cost", "State", "Role" };
		final Group grp = new Group(contentComposite, SWT.NONE);
		grp.setLayout(new GridLayout(headers.length, false));
		grp.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		for (final String header : headers) {
			new Label(grp, SWT.NONE).setText(header);
		}

		// ports of this instance, in port order
		final String rowPrefix = PORT_ENTRY + "6.1." + instance + ".";
		final TreeMap<Integer, String> ports = new TreeMap<Integer, String>();
		for (final Map.Entry<String, String> entry : data.entrySet()) {
			if (entry.getKey().startsWith(rowPrefix)) {
				try {
					ports.put(Integer.parseInt(entry.getKey().substring(rowPrefix.length())), entry.getValue());
				} catch (final NumberFormatException e) {
					// not a port index
				}
			}
		}
		// port priority in steps of 16, as 802.1Q allows
		final String[] priorities = new String[16];
		// This gives the items "0", "16", … "240".
		for (int i = 0; i < priorities.length; i++) {
			priorities[i] = String.valueOf(i * 16);
		}
		for (final Map.Entry<Integer, String> port : ports.entrySet()) {
			final String index = "1." + instance + "." + port.getKey();
			new Label(grp, SWT.NONE).setText(String.valueOf(port.getKey()));

			final Combo cmbPriority = new Combo(grp, SWT.READ_ONLY);
			cmbPriority.setItems(priorities);
			// The combo shows the priority value kept from the row scan, which is the same column
			// 6 value.
			cmbPriority.setText(port.getValue());
			cmbPriority.setData("oid", PORT_ENTRY + "6." + index);
			// Both editable widgets carry the type letter "i" beside their full column OID for
			// this port.
			cmbPriority.setData("type", "i");
			snmpWidgetsList.add(cmbPriority);

			final Text txtPathCost = new Text(grp, SWT.BORDER);
			final GridData gd = new GridData();
			gd.widthHint = 90;
			txtPathCost.setLayoutData(gd);
			// The path cost shows "0" when column 7 was not polled for this port.
			txtPathCost.setText(data.getOrDefault(PORT_ENTRY + "7." + index, "0"));
			txtPathCost.setData("oid", PORT_ENTRY + "7." + index);
			txtPathCost.setData("type", "i");
			snmpWidgetsList.add(txtPathCost);

			new Label(grp, SWT.NONE).setText(name(STATES, data.get(PORT_ENTRY + "5." + index)));
			new Label(grp, SWT.NONE).setText(name(ROLES, data.get(PORT_ENTRY + "12." + index)));
		}
		// When no port rows were found, a single note spans all five columns.
		if (ports.isEmpty()) {
			final Label l = new Label(grp, SWT.NONE);
			l.setText("No ports reported for instance " + instance);
			l.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, headers.length, 1));
		}
	}

	/**
	 * "3" with ROLES gives "designated". "9" raises an index error and returns "9" as it is. null
	 * fails the parse and returns "-".
	 */
	private static String name(final String[] names, final String value) {
		try {
			return names[Integer.parseInt(value)];
		} catch (final Exception e) {
			return value == null ? "-" : value;
		}
	}

	/**
	 * Only refreshOids is set. It names the whole MSTP port table, one level above PORT_ENTRY and
	 * without the leading dot.
	 */
	@Override
	protected void applyAction() {
		// the port table is polled again after the apply
		refreshOids = new String[] { "1.3.111.2.802.1.1.6.1.4" };
	}
}
