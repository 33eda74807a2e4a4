package com.selvevio.device.modular10GSystem;

import static com.selvevio.device.modular10GSystem.Modular10GSystemAdditionlActions.entOid;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.device.Utilities;
import com.selvevio.deviceDataBeans.DeviceObject;

import java.util.HashMap;
import java.util.TreeMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Info tabs of a modular 10G system: the agent's general data and inventory, the table of the
 * plugged modules (slot table .7.1.2.1.1: position, name, line ports) and a detail tab for each
 * module that has one: the pm1008pc tab reads the subtree .47 of the msXTP10G8MPC/8MPLH/8MPHC
 * modules (as the link checks of DeviceObject and Utilities do), the OTDR tab that of the OTDR
 * modules.
 */
public class Modular10GSystemCTabInfo {

	/**
	 * Prefix of the agent subtree (.7) under the enterprise. The general values and the slot table
	 * columns all hang off it.
	 */
	private static final String AGENT = ".1.3.6.1.4.1." + entOid + ".7.";

	public void createTextInfo(DeviceObject device, CTabFolder cTabFolder, Font textInfoFont) {
		ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		String[][] general = {
				{ "Name", AGENT + "1.5.0" },
				{ "Contact", ".1.3.6.1.2.1.1.4.0" },
				{ "Location", ".1.3.6.1.2.1.1.6.0" },
				{ "IP address", AGENT + "1.1.2.0" },
				{ "Subnet mask", AGENT + "1.1.4.0" },
				{ "MAC address", ".1.3.6.1.2.1.2.2.1.6.2" },
				{ "Hardware inventory", AGENT + "6.1.0" },
				{ "Software inventory", AGENT + "6.2.0" },
				{ "Fan inventory", AGENT + "6.9.0" },
				{ "Backplane inventory", AGENT + "6.8.0" } };
		// The general tab is created first, so it stays the leftmost tab, ahead of the module
		// table and the module tabs.
		Utilities.createValueTableTab(device, cTabFolder, textInfoFont, al.bundle.getString("info.txt1"), general, null);

		// slot position -> module name, from the slot table
		TreeMap<Integer, String[]> modules = new TreeMap<Integer, String[]>();
		HashMap<String, String> data = device.getDeviceHashMapDataSNMP();
		if (data != null) {
			// Only slot table rows 0 to 24 are read. A row counts only when both its position and
			// its name are reported.
			for (int i = 0; i < 25; i++) {
				String position = data.get(AGENT + "1.2.1.1.2." + i);
				String name = data.get(AGENT + "1.2.1.1.3." + i);
				if (position == null || name == null) continue;
				try {
					String linePorts = data.get(AGENT + "1.2.1.1.5." + i);
					// Keyed by the parsed position. The TreeMap orders the table and the module
					// tabs by slot, and a later row with the same position replaces the earlier
					// one. Missing line ports show as "---".
					modules.put(Integer.parseInt(position.trim()), new String[] { name, linePorts != null ? linePorts : "---" });
				} catch (NumberFormatException e) {
					// a row without a numeric position is no plugged module
				}
			}
		}

		CTabItem modulesItem = new CTabItem(cTabFolder, SWT.NONE);
		modulesItem.setText(al.bundle.getString("info.txt3"));
		Table table = new Table(cTabFolder, SWT.SINGLE | SWT.FULL_SELECTION);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setBackground(table.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		if (textInfoFont != null) table.setFont(textInfoFont);
		for (String column : new String[] { "Slot", "Module", "Line ports" }) {
			new TableColumn(table, SWT.LEFT).setText(column);
		}
		for (Integer slot : modules.keySet()) {
			new TableItem(table, SWT.NONE).setText(new String[] { String.valueOf(slot), modules.get(slot)[0], modules.get(slot)[1] });
		}
		for (TableColumn column : table.getColumns()) column.pack();
		modulesItem.setControl(table);

		// Module tabs are added after the module table, in slot order. The pm1008pc match ignores
		// case, but the msXTP10G8MP prefix and "OTDR" are matched exactly. A name matching both
		// checks gets only the pm1008pc tab.
		for (Integer slot : modules.keySet()) {
			String name = modules.get(slot)[0];
			if (name.toLowerCase().contains("pm1008pc") || name.startsWith("msXTP10G8MP")) {
				CTabItem tiModule = new CTabItem(cTabFolder, SWT.NONE);
				tiModule.setText("Slot " + slot + ": " + name);
				new Modular10GSystemCTabModule_pm1008pc().createModuleDetails(cTabFolder, tiModule, device, slot);
			} else if (name.contains("OTDR")) {
				CTabItem tiModule = new CTabItem(cTabFolder, SWT.NONE);
				tiModule.setText("Slot " + slot + ": " + name);
				new Modular10GSystemCTabModule_msXTPOTDR().createModuleDetails(cTabFolder, tiModule, device, slot);
			}
		}
	}
}
