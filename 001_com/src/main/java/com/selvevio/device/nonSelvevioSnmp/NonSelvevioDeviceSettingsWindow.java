/*
 * Opens a modal dialog with one text field per system object, prefilled from the device's SNMP
 * cache. Apply compares each field with its cached value, closes the dialog and, if anything
 * differs, logs a config-send event and runs the SNMP set on a background thread. That thread
 * writes the new values into the cache on success and posts the result event back on the UI
 * thread.
 */
package com.selvevio.device.nonSelvevioSnmp;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceGetSetDataSNMP;
import com.selvevio.eventManager.EventManager;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Device settings of an SNMP switch that is not a Selvevio device: the MIB-II system name,
 * contact and location (sysName, sysContact, sysLocation). Changed values are set over SNMP and,
 * once the set succeeded, stored in the device's SNMP data.
 */
public class NonSelvevioDeviceSettingsWindow {

	/**
	 * OIDS and LABELS are parallel: index i pairs an OID with its label and with texts[i].
	 */
	private static final String[] OIDS = { ".1.3.6.1.2.1.1.5.0", ".1.3.6.1.2.1.1.4.0", ".1.3.6.1.2.1.1.6.0" };
	private static final String[] LABELS = { "System Name", "System Contact", "System Location" };

	/**
	 * The device must not be null, since its address goes into the title.
	 */
	public void displayGbEDeskSwitchDeviceWindow(Shell parentShell, final DeviceObject device) {
		final ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		final Shell shell = new Shell(parentShell, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		shell.setText(al.bundle.getString("popup.dev.txt26") + " - " + device.getDeviceAddress());
		shell.setImage(parentShell.getImage());
		shell.setLayout(new GridLayout(1, false));

		// When nothing has been polled, an empty map is used: the fields start empty, and any
		// typed text counts as a change.
		final HashMap<String, String> cache = device.getDeviceHashMapDataSNMP() != null ? device.getDeviceHashMapDataSNMP() : new HashMap<String, String>();
		Group grp = new Group(shell, SWT.NONE);
		grp.setLayout(new GridLayout(2, false));
		grp.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		final Text[] texts = new Text[OIDS.length];
		for (int i = 0; i < OIDS.length; i++) {
			new Label(grp, SWT.NONE).setText(LABELS[i] + ":");
			texts[i] = new Text(grp, SWT.BORDER);
			GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
			gd.widthHint = 250;
			texts[i].setLayoutData(gd);
			// 255 is the size limit of the MIB-II DisplayString these three objects use.
			texts[i].setTextLimit(255);
			texts[i].setText(cache.getOrDefault(OIDS[i], ""));
		}

		Button btApply = new Button(shell, SWT.PUSH);
		btApply.setText(al.bundle.getString("bt.1"));
		btApply.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
		btApply.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// only the changed values are set
				final HashMap<String, String> data = new HashMap<String, String>();
				for (int i = 0; i < OIDS.length; i++) {
					// The same "" default as the prefill is used, so an untouched field of an
					// unpolled object is not sent.
					if (!texts[i].getText().equals(cache.getOrDefault(OIDS[i], ""))) {
						// The value is prefixed with the type letter "s", so "Lab" is sent as
						// "sLab".
						data.put(OIDS[i], "s" + texts[i].getText());
					}
				}
				// The dialog closes before the set runs, so the user learns the outcome only
				// through the result event.
				shell.close();
				if (data.isEmpty()) {
					return;
				}
				// The display is captured here on the UI thread, because the worker thread has no
				// current display.
				final Display display = Display.getCurrent();
				EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,
						al.bundle.getString("msg.txt36") + " [" + al.bundle.getString("popup.dev.txt26") + "]", false);
				new Thread(new Runnable() {
					public void run() {
						// The set blocks, so it runs off the UI thread; the second argument 1 is
						// passed through unchanged.
						final boolean test = new DeviceGetSetDataSNMP(device).setSELVEVIODeviceData(data, 1);
						if (test && device.getDeviceHashMapDataSNMP() != null) {
							// the cache keeps the values without the type letter
							for (String oid : data.keySet()) {
								device.getDeviceHashMapDataSNMP().put(oid, data.get(oid).substring(1));
							}
						}
						// The result event is posted only while the display still exists;
						// asyncExec hands it to the UI thread.
						if (!display.isDisposed()) {
							display.asyncExec(new Runnable() {
								public void run() {
									// Event type 8 reports success and 9 reports failure, with
									// matching message texts.
									EventManager.getEventManager().deviceEvent(device, test ? 8 : 9, al.bundle.getString("msg.txt37") + " "
											+ al.bundle.getString(test ? "msg.txt40" : "msg.txt41") + " [" + al.bundle.getString("popup.dev.txt26") + "]", false);
								}
							});
						}
					}
				}).start();
			}
		});
		shell.pack();
		shell.open();
	}
}
