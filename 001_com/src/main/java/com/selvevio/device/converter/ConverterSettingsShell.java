package com.selvevio.device.converter;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceGetSetDataSNMP;
import com.selvevio.eventManager.EventManager;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * The modal two-column window the converter settings windows share: labelled fields, an Apply
 * and a Close button, and the SNMP write of the applied values in a worker thread, logged as a
 * user event with its outcome.
 */
class ConverterSettingsShell {

	final ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
	final Shell shell;
	final DeviceObject device;

	ConverterSettingsShell(Shell parentShell, DeviceObject device, String title) {
		this.device = device;
		// Application-modal, so the main window takes no input until this one is closed.
		shell = new Shell(parentShell, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM | SWT.RESIZE);
		shell.setText(title + " - " + device.getDeviceAddress());
		shell.setImage(parentShell.getImage());
		// Two columns: label and value. field adds one full row, and open adds Apply (or a
		// placeholder) and Close as the last row.
		shell.setLayout(new GridLayout(2, false));
	}

	Text field(String label, String value, boolean editable) {
		new Label(shell, SWT.NONE).setText(label);
		Text text = new Text(shell, SWT.BORDER);
		// A null value is shown as "". Callers therefore compare edits against "" for a null
		// current value.
		text.setText(value != null ? value : "");
		text.setEditable(editable);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.widthHint = 220;
		text.setLayoutData(gd);
		return text;
	}

	/** Adds Apply (when apply is not null) and Close, then opens the window and blocks until it is closed. */
	void open(final Runnable apply) {
		if (apply != null) {
			Button btApply = new Button(shell, SWT.PUSH);
			btApply.setText(al.bundle.getString("bt.1"));
			btApply.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			btApply.addListener(SWT.Selection, e -> apply.run());
		} else {
			// The empty label keeps Close in the second column when there is no Apply.
			new Label(shell, SWT.NONE);
		}
		Button btClose = new Button(shell, SWT.PUSH);
		btClose.setText(al.bundle.getString("global.buttonClose"));
		btClose.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		btClose.addListener(SWT.Selection, e -> shell.close());
		shell.pack();
		shell.open();
		// This loop blocks the caller until the window is disposed, either by Close or by write
		// closing it.
		while (!shell.isDisposed()) {
			if (!shell.getDisplay().readAndDispatch()) shell.getDisplay().sleep();
		}
	}

	/**
	 * Adds a read-only table of the values the converter reported under MIB names that contain one
	 * of the given parts (case-insensitive), sorted by name; a note when it reported none.
	 */
	void reportedValues(java.util.Map<String, String> data, String... nameParts) {
		// A TreeMap sorts the rows by MIB name. A key that matches several parts is still listed
		// once.
		java.util.TreeMap<String, String> rows = new java.util.TreeMap<String, String>();
		if (data != null) {
			for (String key : data.keySet()) {
				for (String part : nameParts) {
					// Keys starting with "." are numeric OIDs and are skipped. Only the key is
					// lower-cased, so name parts must be given in lower case.
					if (!key.startsWith(".") && key.toLowerCase().contains(part)) {
						rows.put(key, ConverterMibDataResolver.multiPortConverterDataResolver(data.get(key), key));
					}
				}
			}
		}
		if (rows.isEmpty()) {
			Label note = new Label(shell, SWT.WRAP);
			note.setText("The converter reported no values of this group.");
			// The note spans both columns.
			note.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			return;
		}
		Table table = new Table(shell, SWT.BORDER | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		new TableColumn(table, SWT.LEFT).setText("Object");
		new TableColumn(table, SWT.LEFT).setText("Value");
		for (java.util.Map.Entry<String, String> row : rows.entrySet()) {
			new TableItem(table, SWT.NONE).setText(new String[] { row.getKey(), row.getValue() != null ? row.getValue() : "" });
		}
		table.getColumn(0).pack();
		table.getColumn(1).pack();
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gd.heightHint = 240;
		table.setLayoutData(gd);
	}

	/** Writes the values (OID to typed value) in a worker thread, logs the outcome under what and closes the window. */
	void write(final HashMap<String, String> values, final String what) {
		// The user name is read before the worker starts, on the thread that opened the window.
		final String user = EventManager.getCurrentUserName();
		// The request is logged before the write starts. The outcome is logged separately by the
		// worker as event 8 (OK) or 9 (failed).
		EventManager.getEventManager().userDeviceEvent(user, device, EventsConfig.TYPE_DEVICE_CONFIG_SEND, what, false);
		new Thread(new Runnable() {
			public void run() {
				// The SNMP write runs off the UI thread, so a slow or unreachable converter does
				// not freeze the window.
				boolean ok = new DeviceGetSetDataSNMP(device).setSELVEVIODeviceData(values, 1);
				EventManager.getEventManager().deviceEvent(device, ok ? 8 : 9, what + (ok ? " - OK" : " - failed"), false);
			}
		}).start();
		// Closes immediately; the result only appears as the logged event.
		shell.close();
	}
}
