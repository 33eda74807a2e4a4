package com.selvevio.device.xmlG6Switches.gui;

import com.selvevio.deviceDataBeans.DeviceObject;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Status tab of a switch known only from its discovery frame "Y" (for example a G6 switch the user
 * is not authorized for): the device data that frame holds.
 */
public class StatusYTab {

	private static final String[][] Y_KEYS = { { "Device name", "NAME" }, { "Article number", "ARTNO" }, { "Serial number", "SERNO" },
			{ "Hardware version", "HWVER" }, { "Firmware version", "FWVER" }, { "Project number", "PRJNO" }, { "MAC address", "MAC" },
			{ "DHCP", "DHCP" }, { "IP address", "IPv4" }, { "Subnet mask", "MASK" }, { "Gateway", "GATE" }, { "Location", "LOCATION" },
			{ "Group", "GROUP" }, { "HTTPS port", "HTTPS_PORT" } };

	private CTabFolder cTabFolder;
	private DeviceObject device;
	private CTabItem tabItem;

	public StatusYTab(CTabFolder cTabFolder, String text, DeviceObject device) {
		this.cTabFolder = cTabFolder;
		this.device = device;
		this.tabItem = new CTabItem(cTabFolder, SWT.NONE);
		this.tabItem.setText(text);
	}

	public void displayStatusData() {
		Table table = new Table(cTabFolder, SWT.SINGLE | SWT.FULL_SELECTION);
		table.setLinesVisible(true);
		if (cTabFolder.getData("font") instanceof org.eclipse.swt.graphics.Font) {
			table.setFont((org.eclipse.swt.graphics.Font) cTabFolder.getData("font"));
		}
		new TableColumn(table, SWT.LEFT);
		new TableColumn(table, SWT.LEFT);
		new TableItem(table, SWT.NONE).setText(new String[] { "Address", device.getDeviceAddress() });
		for (String[] key : Y_KEYS) {
			String value = device.getUdpData("Y", key[1]);
			if (value != null && !value.equals("")) {
				new TableItem(table, SWT.NONE).setText(new String[] { key[0], value });
			}
		}
		for (TableColumn column : table.getColumns()) {
			column.pack();
		}
		tabItem.setControl(table);
		cTabFolder.setSelection(tabItem);
	}
}
