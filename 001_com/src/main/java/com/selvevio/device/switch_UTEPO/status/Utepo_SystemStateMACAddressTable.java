/*
 * Shows the device's bridge forwarding table as three columns: MAC address, port and status. Rows
 * are found through the port column and keyed by the six-octet index that follows it. The status
 * is read from the status column under the same index, and macAddress turns the index into a
 * colon-separated hex address.
 */
package com.selvevio.device.switch_UTEPO.status;

import com.selvevio.deviceDataBeans.DeviceObject;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * The learned MAC addresses of the bridge forwarding table (BRIDGE-MIB dot1dTpFdbTable): one row
 * per address with its port and entry status. The table is indexed by the six address octets.
 */
public class Utepo_SystemStateMACAddressTable extends Utepo_StatusPanel {

	private static final String FDB_PORT = ".1.3.6.1.2.1.17.4.3.1.2.";
	private static final String FDB_STATUS = ".1.3.6.1.2.1.17.4.3.1.3.";
	/**
	 * Indexed by the raw status value 1 to 5; slot 0 holds an empty text.
	 */
	private static final String[] STATUS = { "", "other", "invalid", "learned", "self", "mgmt" };

	public Utepo_SystemStateMACAddressTable(DeviceObject device, String name) {
		super(device, name);
	}

	@Override
	protected void createPanelContent(DeviceObject device, Composite composite) {
		Table table = new Table(composite, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		for (String column : new String[] { "MAC Address", "Port", "Status" }) {
			new TableColumn(table, SWT.LEFT).setText(column);
		}
		HashMap<String, String> data = data();
		// sorted by address
		TreeMap<String, String> rows = new TreeMap<String, String>();
		// The TreeMap orders the dotted decimal index as a string, so an octet "100" sorts before
		// "20".
		for (Map.Entry<String, String> entry : data.entrySet()) {
			if (entry.getKey().startsWith(FDB_PORT)) {
				rows.put(entry.getKey().substring(FDB_PORT.length()), entry.getValue());
			}
		}
		for (Map.Entry<String, String> row : rows.entrySet()) {
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(0, macAddress(row.getKey()));
			item.setText(1, row.getValue());
			String status = data.get(FDB_STATUS + row.getKey());
			// A value that is not a number, or that falls outside 0 to 5, throws here and falls
			// back to the raw value, or to "-" when the status is missing; a value of 0 shows the
			// empty slot 0.
			try {
				item.setText(2, STATUS[Integer.parseInt(status)]);
			} catch (Exception e) {
				item.setText(2, status == null ? "-" : status);
			}
		}
		for (TableColumn column : table.getColumns()) {
			column.pack();
		}
	}

	/** "0.17.34.51.68.85" gives "00:11:22:33:44:55". */
	static String macAddress(String index) {
		StringBuilder mac = new StringBuilder();
		// Each dotted decimal octet becomes two uppercase hex digits; any non-numeric octet makes
		// the method return the index unchanged.
		for (String octet : index.split("\\.")) {
			try {
				mac.append(mac.length() > 0 ? ":" : "").append(String.format("%02X", Integer.parseInt(octet)));
			} catch (NumberFormatException e) {
				return index;
			}
		}
		return mac.toString();
	}
}
