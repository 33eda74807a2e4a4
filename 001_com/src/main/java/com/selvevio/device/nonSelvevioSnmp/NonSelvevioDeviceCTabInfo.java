/*
 * Fills a tab folder with the info tabs of an SNMP device. createTextInfo builds the system tab
 * itself and then lets five builder classes append their tabs in turn, so the tab order follows
 * the call order. Afterwards the first tab is selected if none of the builders selected one.
 */
package com.selvevio.device.nonSelvevioSnmp;

import com.selvevio.deviceDataBeans.DeviceObject;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * The information tabs of an SNMP device from its polled standard MIBs: the MIB-II system group,
 * then the ports, interface statistics, RMON, port VLAN and LLDP tabs.
 */
public class NonSelvevioDeviceCTabInfo {

	/**
	 * The labels follow the system group's arcs 1 to 6. createSystemInfo derives each OID from a
	 * label's position, so reordering the array would pair labels with the wrong values.
	 */
	private static final String[] SYSTEM_LABELS = { "Description", "Object ID", "Up time", "Contact", "Name", "Location" };

	public void createTextInfo(DeviceObject device, CTabFolder cTabFolder, Font textInfoFont) {
		createSystemInfo(device, cTabFolder, textInfoFont);
		new NonSelvevioDeviceCTabInfoPorts().createTextInfo(device, cTabFolder, textInfoFont);
		new NonSelvevioDeviceCTabInfoIfStats().createTextInfo(device, cTabFolder, textInfoFont);
		new NonSelvevioDeviceCTabInfoRmon().createTextInfo(device, cTabFolder, textInfoFont);
		new NonSelvevioDeviceCTabInfoPortVlanTable().createTextInfo(device, cTabFolder, textInfoFont);
		new NonSelvevioDeviceCTabInfoLldp().createTextInfo(device, cTabFolder, textInfoFont);
		// An empty folder is left as it is; an existing selection is kept.
		if (cTabFolder.getSelectionIndex() == -1 && cTabFolder.getItemCount() > 0) {
			cTabFolder.setSelection(0);
		}
	}

	/** One row per object of the system group (.1.3.6.1.2.1.1.1.0 to .6.0); "-" when not polled. */
	static void createSystemInfo(DeviceObject device, CTabFolder cTabFolder, Font textInfoFont) {
		CTabItem item = new CTabItem(cTabFolder, SWT.NONE);
		item.setText("System");
		// The table is a child of the folder and only becomes the tab's control once it is filled.
		Table table = new Table(cTabFolder, SWT.SINGLE | SWT.FULL_SELECTION);
		table.setLinesVisible(true);
		if (textInfoFont != null) {
			table.setFont(textInfoFont);
		}
		new TableColumn(table, SWT.LEFT);
		new TableColumn(table, SWT.LEFT);
		// A device with no polled data gets an empty map, so every row shows "-".
		HashMap<String, String> data = device.getDeviceHashMapDataSNMP() != null ? device.getDeviceHashMapDataSNMP() : new HashMap<String, String>();
		for (int i = 0; i < SYSTEM_LABELS.length; i++) {
			TableItem row = new TableItem(table, SWT.NONE);
			// For example, i = 2 reads ".1.3.6.1.2.1.1.3.0" for the "Up time" row.
			row.setText(new String[] { SYSTEM_LABELS[i], data.getOrDefault(".1.3.6.1.2.1.1." + (i + 1) + ".0", "-") });
		}
		// The columns have no header text; packing after all rows exist sizes them to their widest
		// cell.
		for (TableColumn column : table.getColumns()) {
			column.pack();
		}
		item.setControl(table);
	}
}
