/*
 * Builds read-only tabs in a CTabFolder from the device's cached UDP data: a key/value table from
 * the M frame, one row per front port, ring rows when the ring count is above zero, and a CDP tab
 * filled by SwitchCTabInfoCDP when an H frame is present. Port and ring values come from static
 * Switch helpers keyed by the article number. After the tabs are built, the folder selects the
 * last tab whose text matches selectedTab, or the first tab.
 */
package com.selvevio.device.msSwitches;

import com.selvevio.deviceDataBeans.DeviceObject;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * The information tabs of an MS switch (device type 100) from its UDP frames: the device data of
 * the M frame, the port table (settings and status per front port), the rings when the switch
 * has any, and the CDP neighbours when the H frame is present. The tab whose text equals
 * selectedTab is selected, otherwise the first one.
 */
public class SwitchCTabInfo {

	/**
	 * Pairs of row label and M-frame key; the array order is the row order of the Device tab.
	 */
	private static final String[][] DEVICE_KEYS = { { "Article number", "ARTNO" }, { "Serial number", "SERNO" }, { "Firmware", "SREV" },
			{ "Device name", "UDS" }, { "MAC address", "MAC" }, { "DHCP", "DHCP" }, { "IP address", "IP" }, { "Subnet mask", "MASK" },
			{ "Gateway", "GATE" }, { "Location", "LOCATION" }, { "Contact", "CONTACT" }, { "Temperature", "TEMP" } };

	public void createTextInfo(DeviceObject device, CTabFolder cTabFolder, Font textInfoFont, String selectedTab) {
		String articleNumber = device.getUdpData("M", "ARTNO");

		// Empty column titles hide the header row (see the check in table).
		Table table = table(cTabFolder, textInfoFont, "Device", new String[] { "", "" });
		for (String[] key : DEVICE_KEYS) {
			new TableItem(table, SWT.NONE).setText(new String[] { key[0], device.getUdpData("M", key[1]) });
		}
		pack(table);

		table = table(cTabFolder, textInfoFont, "Ports", new String[] { "Port", "Alias", "Enabled", "Link", "Speed", "Duplex", "Auto-Negotiation" });
		// The port count comes from the article number alone, not from the frame data.
		for (int portNo = 1; portNo <= Switch.getPortCount(articleNumber); portNo++) {
			// Speed and duplex are left blank for a port whose link is down.
			boolean link = Switch.getPortLink_Status(device, articleNumber, portNo);
			new TableItem(table, SWT.NONE).setText(new String[] { portNo + " [" + Switch.getPortConnector(articleNumber, portNo) + "]",
					Switch.getPortAlias_Settings(device, portNo), String.valueOf(Switch.getPortStatus_Settings(device, articleNumber, portNo)),
					link ? "up" : "down", link ? Switch.getPortSpeed_Status(device, articleNumber, portNo) : "",
					link ? Switch.getPortDuplex_Status(device, articleNumber, portNo) : "",
					String.valueOf(Switch.getPortAutoNegotiation_Settings(device, articleNumber, portNo)) });
		}
		pack(table);

		int rings = Switch.getRingNumber(device, articleNumber);
		if (rings > 0) {
			table = table(cTabFolder, textInfoFont, "Rings", new String[] { "Ring", "Mode", "Number", "Configuration", "Status" });
			for (int ring = 1; ring <= rings; ring++) {
				// Ring keys carry the ring number, e.g. ring 2 reads RIM2, RIN2, RIC2 and RS2.
				new TableItem(table, SWT.NONE).setText(new String[] { String.valueOf(ring), Switch.ringModeResolver(device.getUdpData("M", "RIM" + ring)),
						device.getUdpData("M", "RIN" + ring), Switch.ringCfgResolver(device.getUdpData("M", "RIC" + ring)),
						Switch.ringStatResolver(device.getUdpData("M", "RS" + ring)) });
			}
			pack(table);
		}

		if (device.checkDeviceUdpDataFrame("H")) {
			CTabItem cdpItem = new CTabItem(cTabFolder, SWT.NONE);
			cdpItem.setText("CDP");
			new SwitchCTabInfoCDP().createTextInfo(device, cTabFolder, cdpItem, textInfoFont);
		}

		int selection = 0;
		// Scans every tab in the folder, including any added before this call. A later match
		// overrides an earlier one, and no match keeps index 0.
		for (int i = 0; i < cTabFolder.getItemCount(); i++) {
			if (cTabFolder.getItem(i).getText().equals(selectedTab)) {
				selection = i;
			}
		}
		if (cTabFolder.getItemCount() > 0) {
			cTabFolder.setSelection(selection);
		}
	}

	/**
	 * Creates a tab and its table together and attaches the table as the tab's control.
	 */
	private static Table table(CTabFolder cTabFolder, Font textInfoFont, String text, String[] columns) {
		CTabItem item = new CTabItem(cTabFolder, SWT.NONE);
		item.setText(text);
		Table table = new Table(cTabFolder, SWT.SINGLE | SWT.FULL_SELECTION);
		table.setLinesVisible(true);
		// The first column title decides whether headers are shown for the whole table.
		table.setHeaderVisible(columns[0].length() > 0);
		if (textInfoFont != null) {
			table.setFont(textInfoFont);
		}
		for (String column : columns) {
			new TableColumn(table, SWT.LEFT).setText(column);
		}
		item.setControl(table);
		return table;
	}

	/**
	 * Sizes each column to its content, so it must run after the rows are added.
	 */
	private static void pack(Table table) {
		for (TableColumn column : table.getColumns()) {
			column.pack();
		}
	}
}
