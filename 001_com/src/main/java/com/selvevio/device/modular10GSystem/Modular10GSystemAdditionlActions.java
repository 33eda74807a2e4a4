package com.selvevio.device.modular10GSystem;

import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.eventManager.EventsConfig;
import com.selvevio.networkAdministration.controller.activeAlarms.ActiveAlarm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Actions of the modular 10G system beside its tabs: the enterprise OID of its MIB, the active
 * alarms taken from the module alarm tables, and the timer shown while loops are engaged.
 */
public class Modular10GSystemAdditionlActions {

	/** enterprise number of the 10G system MIB (.1.3.6.1.4.1.entOid...) */
	public static final String entOid = "20044";

	/**
	 * Alarm cells of the module alarm tables as the modules' tabs read them: key
	 * "slotN_.1.3.6.1.4.1.entOid.moduleOid.2.side.3.table.1.column.index" (side 2 client, 3 line),
	 * value "1" (clear) or "2" (raised).
	 */
	private static final Pattern ALARM_KEY = Pattern.compile(
			"^slot(\\d+)_\\.1\\.3\\.6\\.1\\.4\\.1\\." + entOid + "\\.(\\d+)\\.2\\.([23])\\.3\\.(\\d+)\\.1\\.(\\d+)\\.(\\d+)$");

	/**
	 * Brings the device's active alarms in line with the alarm cells of its last SNMP poll: each
	 * raised cell is an active alarm (slot = source, table = group, column = object, index =
	 * port, side = subcode), counted once each time it goes from clear to raised; each cleared
	 * cell inactivates its alarm.
	 */
	public static void setActiveAlarmsList(DeviceObject device) {
		HashMap<String, String> data = device.getDeviceHashMapDataSNMP();
		if (data == null) return;
		// The loop runs over a copy of the map, so changes to the device's map during the loop do
		// not break the iteration.
		for (Map.Entry<String, String> cell : new HashMap<String, String>(data).entrySet()) {
			Matcher m = ALARM_KEY.matcher(cell.getKey());
			// Example: "slot3_.1.3.6.1.4.1.20044.5.2.3.3.4.1.7.0" gives slot 3, module 5, side 3
			// (line), table 4, column 7 and index 0. Keys that do not match, and null values, are
			// skipped.
			if (!m.matches() || cell.getValue() == null) continue;
			int slot = Integer.parseInt(m.group(1));
			int side = Integer.parseInt(m.group(3));
			int index = Integer.parseInt(m.group(6));
			// This alarm is the probe for compareTo below, so the fields set here decide which
			// known alarm it matches.
			ActiveAlarm alarm = ActiveAlarm.create()
					.setEventGroup(Integer.parseInt(m.group(4)))
					.setObjSource(slot)
					.setObjPortId(index)
					.setObjObjectId(Integer.parseInt(m.group(5)))
					.setPortStatusSubcode(side)
					.setEventSeverity(EventsConfig.Severity.WARNING.getId());
			ActiveAlarm existing = null;
			ArrayList<ActiveAlarm> known = device.getAlarmsList();
			if (known != null) {
				for (ActiveAlarm a : known) {
					if (a.compareTo(alarm) == 0) {
						existing = a;
						break;
					}
				}
			}
			// Values other than "1" and "2" change nothing.
			if (cell.getValue().equals("2")) {
				if (existing != null && existing.isActive()) {
					// still raised since an earlier poll: seen again, not raised again
					existing.setLastSeenTimestamp();
				} else if (existing != null) {
					// A known but inactive alarm is reactivated rather than added again, so each
					// cell keeps one entry.
					device.setActiveAlarmActive(existing);
				} else {
					alarm.setDeviceIpAddress(device.getDeviceAddress());
					alarm.setDeviceName(device.getDeviceName());
					alarm.setModule("Slot " + slot);
					alarm.setPort((side == 3 ? "Line " : "Client ") + (index + 1));
					alarm.setDescription("Module alarm " + m.group(2) + ".2." + side + ".3." + m.group(4) + ".1." + m.group(5));
					device.addActiveAlarm(alarm);
				}
			} else if (cell.getValue().equals("1") && existing != null) {
				device.inactivateAlarm(existing);
			}
		}
	}

	/**
	 * Shows how long the loops of a module (side "_LOC" client or "_LIN" line) have been engaged.
	 * The window counts while any of loopButtons is selected and closes once none is (checked
	 * every second) or when the user closes it. Nothing is shown when no loop is engaged.
	 */
	public void display10GLoopTimer(Shell parentShell, DeviceObject device, int slotNo, String side, final Button[] loopButtons) {
		// The method returns before any shell is created.
		if (!anySelected(loopButtons)) return;
		final Shell shell = new Shell(parentShell, SWT.DIALOG_TRIM);
		shell.setText(device.getDeviceAddress() + " - Slot " + slotNo + ("_LIN".equals(side) ? " line loops" : " client loops"));
		shell.setLayout(new GridLayout(1, false));
		final Label label = new Label(shell, SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		label.setText("Loops engaged for 00:00:00");
		shell.setSize(320, 90);
		shell.open();
		final long start = System.currentTimeMillis();
		// The one-element array lets the lambda refer to itself to reschedule.
		final Runnable[] tick = new Runnable[1];
		tick[0] = () -> {
			// The user closed the window, so the timer stops rescheduling.
			if (shell.isDisposed()) return;
			if (!anySelected(loopButtons)) {
				shell.dispose();
				return;
			}
			// Example: s = 3725 shows 01:02:05.
			long s = (System.currentTimeMillis() - start) / 1000;
			label.setText(String.format("Loops engaged for %02d:%02d:%02d", s / 3600, (s % 3600) / 60, s % 60));
			// The lambda reschedules itself each second. timerExec runs it on the UI thread, where
			// the widgets may be touched.
			shell.getDisplay().timerExec(1000, tick[0]);
		};
		shell.getDisplay().timerExec(1000, tick[0]);
	}

	private static boolean anySelected(Button[] buttons) {
		for (Button b : buttons) {
			// Null and disposed buttons count as not selected.
			if (b != null && !b.isDisposed() && b.getSelection()) return true;
		}
		return false;
	}
}
