/*
 * Adds the status tabs of an MS653410MX switch to a given tab folder: first the generic SNMP tabs,
 * then a "Ring" tab whose table rows come from MS653410MXHelper. The device and the folder are
 * fixed at construction, and each call of createStatusPanels adds the full set of tabs again.
 */
package com.selvevio.device.switch_MS653410MX.status;

import com.selvevio.device.nonSelvevioSnmp.NonSelvevioDeviceCTabInfo;
import com.selvevio.device.switch_MS653410MX.tools.MS653410MXHelper;
import com.selvevio.deviceDataBeans.DeviceObject;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Builds the status tabs of an MS653410MX switch: the tabs of its standard MIBs, then the ring
 * state as MS653410MXHelper reads it from the ring MIB.
 */
public class MS653410MX_StatusPanelFactory {

	private DeviceObject device;
	private CTabFolder cTabFolder;

	public MS653410MX_StatusPanelFactory(DeviceObject device, CTabFolder cTabFolder) {
		this.device = device;
		this.cTabFolder = cTabFolder;
	}

	public void createStatusPanels() {
		// The generic standard MIB tabs come first, so the Ring tab ends up last; null is passed
		// as the font.
		new NonSelvevioDeviceCTabInfo().createTextInfo(device, cTabFolder, null);

		CTabItem item = new CTabItem(cTabFolder, SWT.NONE);
		item.setText("Ring");
		Table table = new Table(cTabFolder, SWT.SINGLE | SWT.FULL_SELECTION);
		table.setLinesVisible(true);
		new TableColumn(table, SWT.LEFT);
		new TableColumn(table, SWT.LEFT);
		boolean enabled = MS653410MXHelper.isRingEnabled(device);
		new TableItem(table, SWT.NONE).setText(new String[] { "Ring", enabled ? "enabled" : "disabled" });
		// The ring status row exists only when the ring is enabled, so a disabled ring gives a
		// one-row table.
		if (enabled) {
			new TableItem(table, SWT.NONE).setText(new String[] { "Ring status", MS653410MXHelper.getRingStatus(device) ? "OK" : "failed" });
		}
		// The columns are packed after all rows exist, so each width fits its longest text.
		for (TableColumn column : table.getColumns()) {
			column.pack();
		}
		item.setControl(table);
	}
}
