/*
 * Fills a FiSec FM100's tab folder, starting with a two-column table of the MIB-II system group
 * read from the device's cached SNMP map. It then adds the port, event and web interface tabs. The
 * folder shows the tabs in the order they are created, so the general tab comes first.
 */
package com.selvevio.device.fisecFm100;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceDataBeans.DeviceObject;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Info tabs of a FiSec FM100: the general device data (MIB-II system group), the port table, the
 * events and the web interface.
 */
public class FisecFm100CTabInfo {

	/**
	 * Reads only cached values and sends no SNMP request of its own.
	 */
	public void createTextInfo(DeviceObject device, CTabFolder cTabFolder, Font textInfoFont) {
		ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		CTabItem item = new CTabItem(cTabFolder, SWT.NONE);
		item.setText(al.bundle.getString("info.txt1"));
		Table table = new Table(cTabFolder, SWT.SINGLE | SWT.FULL_SELECTION);
		table.setLinesVisible(true);
		table.setBackground(table.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		if (textInfoFont != null) table.setFont(textInfoFont);
		new TableColumn(table, SWT.LEFT);
		new TableColumn(table, SWT.LEFT);
		// labels and keys are parallel arrays, so labels[i] names the value at keys[i], and both
		// must keep the same length and order. The keys are the standard sysDescr, sysObjectID,
		// sysUpTime, sysContact, sysName and sysLocation.
		String[] labels = { al.bundle.getString("info.txt14"), al.bundle.getString("info.txt10"), al.bundle.getString("info.txt11"),
				al.bundle.getString("info.txt12"), al.bundle.getString("config.txt16"), al.bundle.getString("info.txt13") };
		String[] keys = { ".1.3.6.1.2.1.1.1.0", ".1.3.6.1.2.1.1.2.0", ".1.3.6.1.2.1.1.3.0", ".1.3.6.1.2.1.1.4.0", ".1.3.6.1.2.1.1.5.0", ".1.3.6.1.2.1.1.6.0" };
		for (int i = 0; i < keys.length; i++) {
			TableItem ti = new TableItem(table, SWT.NONE);
			ti.setText(0, labels[i]);
			// A missing map and a missing key both show the info.txt68 text instead of an empty
			// cell.
			String value = device.getDeviceHashMapDataSNMP() != null ? device.getDeviceHashMapDataSNMP().get(keys[i]) : null;
			ti.setText(1, value != null ? value : al.bundle.getString("info.txt68"));
		}
		// The columns are packed after every row exists, so they fit the widest label and value.
		table.getColumn(0).pack();
		table.getColumn(1).pack();
		item.setControl(table);

		new FisecFm100CTabPorts().createTextInfo(device, cTabFolder, textInfoFont);
		new FisecFm100CTabEvents().createTextInfo(device, cTabFolder, textInfoFont);
		new FisecFm100CTabBrowser().createTextInfo(device, cTabFolder);
	}
}
