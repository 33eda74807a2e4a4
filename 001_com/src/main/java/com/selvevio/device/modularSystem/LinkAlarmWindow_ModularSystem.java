/*
 * Builds a modal dialog with one row per plugged module, holding a check box for each of the
 * module's four links. Boxes start from the flags stored in the device. Apply turns the boxes back
 * into per-slot flag lists, stores them in the device and sets the additional user alarm status at
 * once, so the choice takes effect without waiting for the next poll.
 */
package com.selvevio.device.modularSystem;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.deviceDataBeans.DeviceObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Window to choose, for each plugged module of a modular system, which of its links (TP/FB link
 * 1 and 2) raise the device's link alarm when they go down. Applying stores the choice in the
 * device and evaluates it at once.
 */
public class LinkAlarmWindow_ModularSystem {

	/**
	 * The order must match AdditionalAlarms_ModularSystem.LINK_KEYS: box i of a row reads
	 * LINK_KEYS[i] and becomes flag i of the slot's list, so reordering one array alone would swap
	 * which link raises the alarm.
	 */
	private static final String[] LINK_TITLES = { "TP Link 1", "FB Link 1", "TP Link 2", "FB Link 2" };

	public void displayModuleLinkAlarm(Shell parentShell, final DeviceObject device) {
		final ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		final Shell shell = new Shell(parentShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText(al.bundle.getString("info.txt985") + " - " + device.getDeviceAddress());
		// Two columns for slot and module plus one per link (6 in all), so each slot fills exactly
		// one grid row.
		shell.setLayout(new GridLayout(LINK_TITLES.length + 2, false));

		new Label(shell, SWT.NONE).setText("Slot");
		new Label(shell, SWT.NONE).setText("Module");
		for (String title : LINK_TITLES) new Label(shell, SWT.NONE).setText(title);

		HashMap<String, String> data = device.getDeviceHashMapDataSNMP();
		HashMap<Integer, ArrayList<Boolean>> current = device.getDevicePortLinkAlarms();
		final TreeMap<Integer, Button[]> checks = new TreeMap<Integer, Button[]>();
		// Slots 0 to 31 are scanned; with no SNMP data the loop never runs and only the headers
		// and Apply show.
		for (int slot = 0; data != null && slot < 32; slot++) {
			String artNo = data.get("artNo." + slot);
			if (artNo == null || artNo.equals("unknown")) continue;
			new Label(shell, SWT.NONE).setText(String.valueOf(slot));
			new Label(shell, SWT.NONE).setText(artNo);
			Button[] row = new Button[LINK_TITLES.length];
			for (int i = 0; i < row.length; i++) {
				row[i] = new Button(shell, SWT.CHECK);
				// A box is enabled only when the module data holds that link for this slot, e.g.
				// "fbLink2.3" for link 4 of slot 3.
				row[i].setEnabled(data.containsKey(AdditionalAlarms_ModularSystem.LINK_KEYS[i] + slot));
				// A slot missing from the stored alarms, or a shorter flag list, leaves the box
				// unchecked.
				row[i].setSelection(current != null && current.get(slot) != null && i < current.get(slot).size()
						&& Boolean.TRUE.equals(current.get(slot).get(i)));
			}
			checks.put(slot, row);
		}

		Button btApply = new Button(shell, SWT.PUSH);
		btApply.setText(al.bundle.getString("global.buttonApply"));
		btApply.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, LINK_TITLES.length + 2, 1));
		btApply.setEnabled(al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceListEditRights() : al.getAdminLoggedStatus());
		btApply.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				HashMap<Integer, ArrayList<Boolean>> alarms = new HashMap<Integer, ArrayList<Boolean>>();
				for (Integer slot : checks.keySet()) {
					ArrayList<Boolean> flags = new ArrayList<Boolean>();
					boolean any = false;
					for (Button b : checks.get(slot)) {
						flags.add(b.getSelection());
						any |= b.getSelection();
					}
					// Slots with no box checked are left out of the map, so the alarm check skips
					// them entirely.
					if (any) alarms.put(slot, flags);
				}
				device.setDevicePortLinkAlarms(alarms);
				// Runs after the store, because checkTdmAlarmStatus reads the flags back from the
				// device; it yields 7 when a watched link reads "0", else 0.
				device.setDeviceAdditionalUserAlarmStatus(new AdditionalAlarms_ModularSystem().checkTdmAlarmStatus(device), true);
				shell.close();
			}
		});
		shell.pack();
		shell.open();
	}
}
