/*
 * Builds and runs a modal SWT dialog that edits a switch's syslog, SMTP alert and per-event
 * notification settings, then writes the changes to the device over SNMP. Each control is first
 * filled from the device's SNMP value map, which is keyed by names such as "swSyslogStatus.0".
 * Enable/disable listeners keep dependent controls in step with the syslog mode combo and the two
 * SMTP check boxes. Apply validates the enabled IP fields, packs the choices into several
 * OID-to-value maps and hands them to a background thread. That thread sends the maps in a fixed
 * order and copies each accepted value back into the same device map, and the method itself
 * returns only after the dialog is disposed.
 */
package com.selvevio.device.modular3Switch;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceGetSetDataSNMP;
import com.selvevio.eventManager.EventManager;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.log.NmpLogManager;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Holds no state; all widgets are locals of the one display method, and the listeners reach them
 * through final variables.
 */
public class Modular3SwitchWindowEventLogSettings {
	public Modular3SwitchWindowEventLogSettings() {}

	/**
	 * Blocks the caller in its own event loop until the dialog closes; the SNMP send started by
	 * Apply may still be running after this returns.
	 */
	public void displayExpertSwitchEventLogSettings(final Shell parentShell, final DeviceObject device) {
		final ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();

		// APPLICATION_MODAL stops the user from working in other windows of the application while
		// these settings are open.
		final Shell sh = new Shell(parentShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		// The title ends with the device address, so the edited device shows in the title bar.
		sh.setText("System event log - " + al.bundle.getString("main.menu.appSett.sett") + " - " + device.getDeviceAddress());
		// Offsets the dialog from the parent's top-left corner by 10 px across and 20 px down.
		sh.setLocation(parentShell.getLocation().x + 10, parentShell.getLocation().y + 20);
		sh.setImage(parentShell.getImage());

		// The shell has two columns: the syslog and SMTP groups stack in the left column, the
		// event group fills the right column over both rows, and the button bar spans both columns
		// at the bottom. This layout is attached to the shell only just before pack.
		GridLayout shGl = new GridLayout();
		shGl.numColumns = 2;
		shGl.makeColumnsEqualWidth = false;
		shGl.marginHeight = 5;
		shGl.marginWidth = 5;

		// A fresh GridData is made for every control below, because SWT does not allow one
		// GridData object to be shared by several controls.
		GridData shGd = new GridData();
		shGd.grabExcessHorizontalSpace = true;
		shGd.horizontalAlignment = SWT.FILL;

		Group grp = new Group(sh, SWT.NONE);
		grp.setText("Syslog configuration");
		grp.setLayoutData(shGd);

		GridLayout grpGl = new GridLayout();
		grpGl.numColumns = 2;
		grpGl.makeColumnsEqualWidth = false;
		grpGl.marginHeight = 5;
		grpGl.marginWidth = 5;
		grpGl.horizontalSpacing = 10;
		grp.setLayout(grpGl);

		GridData grpGd = new GridData();
		// The label and the combo fill the two columns of one row; each later label/field pair in
		// this group relies on the same alternation.
		Label l = new Label(grp, SWT.NONE);
		l.setText("Syslog client mode");
		l.setLayoutData(grpGd);

		grpGd = new GridData();
		grpGd.widthHint = 100;
		// Index 0 shows a bundle text and stands for device value 4, while indices 1 to 3 match
		// device values 1 to 3 directly; Apply reverses this mapping.
		final Combo cbSyslogMode = new Combo(grp, SWT.BORDER | SWT.READ_ONLY);
		cbSyslogMode.add(al.bundle.getString("info.txt230"));
		cbSyslogMode.add("Client only");
		cbSyslogMode.add("Server only");
		cbSyslogMode.add("Both");
		// Preselecting index 0 means that a missing key, a value outside 1 to 4, or a non-numeric
		// value each leave the combo on index 0.
		cbSyslogMode.select(0);
		cbSyslogMode.setLayoutData(grpGd);

		if(device.getDeviceHashMapDataSNMP() != null) {
			if(device.getDeviceHashMapDataSNMP().containsKey("swSyslogStatus.0")) {
				try {
					// Example: "2" selects "Server only" and "4" selects index 0. A non-numeric
					// value throws NumberFormatException, which is only written to the debug log,
					// so the default selection stays.
					int sel = Integer.parseInt(device.getDeviceHashMapDataSNMP().get("swSyslogStatus.0"));
					if(sel == 1)
						cbSyslogMode.select(1);
					else if(sel == 2)
						cbSyslogMode.select(2);
					else if(sel == 3)
						cbSyslogMode.select(3);
					else if(sel == 4)
						cbSyslogMode.select(0);
				} catch(NumberFormatException e) {
					NmpLogManager.getLogManager().debugLog(e);
				}
			}
		}
		grpGd = new GridData();
		l = new Label(grp, SWT.NONE);
		l.setText("Syslog server IP address");
		l.setLayoutData(grpGd);

		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = SWT.FILL;

		// Disabled later when the mode index is 0 or 1; Apply checks the text as IPv4 only while
		// this field is enabled.
		final Text txtSyslogSrvIp = new Text(grp, SWT.BORDER);
		txtSyslogSrvIp.setLayoutData(grpGd);

		if(device.getDeviceHashMapDataSNMP() != null) {
			if(device.getDeviceHashMapDataSNMP().containsKey("swSyslogServerAddr.0")) {
				txtSyslogSrvIp.setText(device.getDeviceHashMapDataSNMP().get("swSyslogServerAddr.0"));
			}
		}

		// Event configuration
		shGd = new GridData();
		shGd.grabExcessHorizontalSpace = true;
		shGd.horizontalAlignment = SWT.FILL;
		// Spanning two rows lets the event group stand beside both the syslog group and the SMTP
		// group in the left column.
		shGd.verticalSpan = 2;
		shGd.grabExcessVerticalSpace = true;
		shGd.verticalAlignment = SWT.FILL;

		final Group grpEvent = new Group(sh, SWT.NONE);
		grpEvent.setLayoutData(shGd);
		grpEvent.setText("Event configuration");

		grpGl = new GridLayout();
		grpGl.numColumns = 1;
		grpGl.makeColumnsEqualWidth = true;
		grpGl.marginHeight = 5;
		grpGl.marginWidth = 5;
		grpGl.horizontalSpacing = 10;

		grpEvent.setLayout(grpGl);

		// System event settings
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = SWT.FILL;
		grpGd.grabExcessVerticalSpace = true;
		grpGd.verticalAlignment = SWT.FILL;

		grp = new Group(grpEvent, SWT.NONE);
		grp.setText("System event selection");
		grp.setLayoutData(grpGd);

		// Three columns give each event row a label, a syslog check box and an SMTP check box; the
		// header labels fill the first row, and the full-width separator takes a row of its own.
		grpGl = new GridLayout();
		grpGl.numColumns = 3;
		grpGl.makeColumnsEqualWidth = false;
		grpGl.marginHeight = 5;
		grpGl.marginWidth = 5;
		grpGl.horizontalSpacing = 10;
		grp.setLayout(grpGl);

		// Header columns
		grpGd = new GridData();
		l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("info.txt347"));
		l.setLayoutData(grpGd);

		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.CENTER;
		l = new Label(grp, SWT.NONE);
		l.setText("Syslog");
		l.setLayoutData(grpGd);

		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.CENTER;
		l = new Label(grp, SWT.NONE);
		l.setText("SMTP");
		l.setLayoutData(grpGd);

		// horizontalSpan 3 stretches the separator over the whole row, so the event rows start on
		// a fresh line.
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = SWT.FILL;
		grpGd.horizontalSpan = 3;
		l = new Label(grp, SWT.SEPARATOR | SWT.HORIZONTAL);
		l.setLayoutData(grpGd);

		// Event(s)
		// Device cold restart
		grpGd = new GridData();
		l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("info.txt171"));
		l.setLayoutData(grpGd);

		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.CENTER;

		// Each system event has one device value shared by its two check boxes: 1 means syslog
		// only, 2 SMTP only and 3 both. The tests below read it this way, and Apply rebuilds it
		// the same way.
		final Button btEvSysColdRes = new Button(grp, SWT.CHECK);
		btEvSysColdRes.setLayoutData(grpGd);

		if(device.getDeviceHashMapDataSNMP() != null) {
			if(device.getDeviceHashMapDataSNMP().containsKey("swSyslogDeviceColdStartEvent.1")) {
				// Example: a stored "3" ticks both this box and the SMTP box below, "2" ticks only
				// the SMTP box, and any other value leaves both clear.
				if(device.getDeviceHashMapDataSNMP().get("swSyslogDeviceColdStartEvent.1").equals("1")
				   || device.getDeviceHashMapDataSNMP().get("swSyslogDeviceColdStartEvent.1").equals("3")) {
					btEvSysColdRes.setSelection(true);
				}
			}
		}

		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.CENTER;
		// Like the other SMTP event boxes, this one is disabled further down when the email alert
		// box is clear.
		final Button btEvSmtpColdRes = new Button(grp, SWT.CHECK);
		btEvSmtpColdRes.setLayoutData(grpGd);

		if(device.getDeviceHashMapDataSNMP() != null) {
			if(device.getDeviceHashMapDataSNMP().containsKey("swSyslogDeviceColdStartEvent.1")) {
				if(device.getDeviceHashMapDataSNMP().get("swSyslogDeviceColdStartEvent.1").equals("2")
				   || device.getDeviceHashMapDataSNMP().get("swSyslogDeviceColdStartEvent.1").equals("3")) {
					btEvSmtpColdRes.setSelection(true);
				}
			}
		}

		// Device warm restart
		grpGd = new GridData();
		l = new Label(grp, SWT.NONE);
		l.setText("Warm start");
		l.setLayoutData(grpGd);

		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.CENTER;
		// Uses the same 1/2/3 scheme as the cold start row, under its own key.
		final Button btEvSysWarmRes = new Button(grp, SWT.CHECK);
		btEvSysWarmRes.setLayoutData(grpGd);

		if(device.getDeviceHashMapDataSNMP() != null) {
			if(device.getDeviceHashMapDataSNMP().containsKey("swSyslogDeviceWarmStartEvent.1")) {
				if(device.getDeviceHashMapDataSNMP().get("swSyslogDeviceWarmStartEvent.1").equals("1")
				   || device.getDeviceHashMapDataSNMP().get("swSyslogDeviceWarmStartEvent.1").equals("3")) {
					btEvSysWarmRes.setSelection(true);
				}
			}
		}

		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.CENTER;
		final Button btEvSmtpWarmRes = new Button(grp, SWT.CHECK);
		btEvSmtpWarmRes.setLayoutData(grpGd);

		if(device.getDeviceHashMapDataSNMP() != null) {
			if(device.getDeviceHashMapDataSNMP().containsKey("swSyslogDeviceWarmStartEvent.1")) {
				if(device.getDeviceHashMapDataSNMP().get("swSyslogDeviceWarmStartEvent.1").equals("2")
				   || device.getDeviceHashMapDataSNMP().get("swSyslogDeviceWarmStartEvent.1").equals("3")) {
					btEvSmtpWarmRes.setSelection(true);
				}
			}
		}

		// Authentication failure
		grpGd = new GridData();
		l = new Label(grp, SWT.NONE);
		l.setText("Authentication failure");
		l.setLayoutData(grpGd);

		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.CENTER;
		final Button btEvSysAuthFail = new Button(grp, SWT.CHECK);
		btEvSysAuthFail.setLayoutData(grpGd);

		if(device.getDeviceHashMapDataSNMP() != null) {
			if(device.getDeviceHashMapDataSNMP().containsKey("swSyslogAuthenticationFailureEvent.1")) {
				// Authentication failure uses the same 1/2/3 scheme, read from
				// "swSyslogAuthenticationFailureEvent.1".
				if(device.getDeviceHashMapDataSNMP().get("swSyslogAuthenticationFailureEvent.1").equals("1")
				   || device.getDeviceHashMapDataSNMP().get("swSyslogAuthenticationFailureEvent.1").equals("3")) {
					btEvSysAuthFail.setSelection(true);
				}
			}
		}

		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.CENTER;
		final Button btEvSmtpAuthFail = new Button(grp, SWT.CHECK);
		btEvSmtpAuthFail.setLayoutData(grpGd);

		if(device.getDeviceHashMapDataSNMP() != null) {
			if(device.getDeviceHashMapDataSNMP().containsKey("swSyslogAuthenticationFailureEvent.1")) {
				if(device.getDeviceHashMapDataSNMP().get("swSyslogAuthenticationFailureEvent.1").equals("2")
				   || device.getDeviceHashMapDataSNMP().get("swSyslogAuthenticationFailureEvent.1").equals("3")) {
					btEvSmtpAuthFail.setSelection(true);
				}
			}
		}

		// M-Ring topology change
		grpGd = new GridData();
		l = new Label(grp, SWT.NONE);
		l.setText("M-Ring topology change");
		l.setLayoutData(grpGd);

		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.CENTER;
		final Button btEvSysRingCh = new Button(grp, SWT.CHECK);
		btEvSysRingCh.setLayoutData(grpGd);

		if(device.getDeviceHashMapDataSNMP() != null) {
			if(device.getDeviceHashMapDataSNMP().containsKey("swSyslogXRingTopologyChangeEvent.1")) {
				// Ring topology changes use the same scheme, read from
				// "swSyslogXRingTopologyChangeEvent.1".
				if(device.getDeviceHashMapDataSNMP().get("swSyslogXRingTopologyChangeEvent.1").equals("1")
				   || device.getDeviceHashMapDataSNMP().get("swSyslogXRingTopologyChangeEvent.1").equals("3")) {
					btEvSysRingCh.setSelection(true);
				}
			}
		}

		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.CENTER;
		final Button btEvSmtpRingCh = new Button(grp, SWT.CHECK);
		btEvSmtpRingCh.setLayoutData(grpGd);

		if(device.getDeviceHashMapDataSNMP() != null) {
			if(device.getDeviceHashMapDataSNMP().containsKey("swSyslogXRingTopologyChangeEvent.1")) {
				if(device.getDeviceHashMapDataSNMP().get("swSyslogXRingTopologyChangeEvent.1").equals("2")
				   || device.getDeviceHashMapDataSNMP().get("swSyslogXRingTopologyChangeEvent.1").equals("3")) {
					btEvSmtpRingCh.setSelection(true);
				}
			}
		}

		// Port event settings (26 ports)
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = SWT.FILL;
		grpGd.grabExcessVerticalSpace = true;
		grpGd.verticalAlignment = SWT.FILL;

		grp = new Group(grpEvent, SWT.NONE);
		grp.setText("Port event selection");
		grp.setLayoutData(grpGd);

		grpGl = new GridLayout();
		// Six columns place two ports side by side, each as a label plus a syslog combo and an
		// SMTP combo; the header row repeats its three labels twice to match.
		grpGl.numColumns = 6;
		grpGl.makeColumnsEqualWidth = false;
		grpGl.marginHeight = 5;
		grpGl.marginWidth = 5;
		grpGl.horizontalSpacing = 10;
		grp.setLayout(grpGl);

		// Header columns
		grpGd = new GridData();
		l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("info.txt151"));
		l.setLayoutData(grpGd);

		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.CENTER;
		l = new Label(grp, SWT.NONE);
		l.setText("Syslog");
		l.setLayoutData(grpGd);

		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.CENTER;
		l = new Label(grp, SWT.NONE);
		l.setText("SMTP");
		l.setLayoutData(grpGd);

		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.CENTER;
		l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("info.txt151"));
		l.setLayoutData(grpGd);

		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.CENTER;
		l = new Label(grp, SWT.NONE);
		l.setText("Syslog");
		l.setLayoutData(grpGd);

		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.CENTER;
		l = new Label(grp, SWT.NONE);
		l.setText("SMTP");
		l.setLayoutData(grpGd);

		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = SWT.FILL;
		grpGd.horizontalSpan = 6;
		l = new Label(grp, SWT.SEPARATOR | SWT.HORIZONTAL);
		l.setLayoutData(grpGd);

		// The arrays are sized for 26 ports, and the write-back loops in the send thread also
		// count to 26 with a literal, so both places must change together.
		final int portNo = 26;
		final Combo[] cbSysPortEv = new Combo[portNo];
		final Combo[] cbSmtpPortEv = new Combo[portNo];

		// A port whose "swPortStatType.N" key is missing gets no row and leaves a null slot in
		// both arrays; each later loop over the arrays checks for null before use.
		for(int i = 0; i < portNo; i++) {
			// skip ports that do not exist on this device
			if(device.getDeviceHashMapDataSNMP() != null
			   && device.getDeviceHashMapDataSNMP().containsKey("swPortStatType." + (i + 1))) {
				// System event log server settings
				grpGd = new GridData();
				l = new Label(grp, SWT.NONE);
				// The name is built from the 0-based index in groups of eight: i = 0 shows "1.1",
				// i = 7 shows "1.8", i = 8 shows "2.1", and the last index, 25, shows "4.2".
				l.setText(al.bundle.getString("info.txt151") + " " + (i / 8 + 1) + "." + (i % 8 + 1));
				l.setLayoutData(grpGd);

				grpGd = new GridData();
				grpGd.widthHint = 100;
				// Unlike the mode combo, these combos get no default selection, so a port with no
				// stored value shows an empty combo.
				cbSysPortEv[i] = new Combo(grp, SWT.BORDER | SWT.READ_ONLY);
				cbSysPortEv[i].add(al.bundle.getString("info.txt230"));
				cbSysPortEv[i].add("Link up");
				cbSysPortEv[i].add("Link down");
				cbSysPortEv[i].add("Link up & Link down");
				cbSysPortEv[i].setLayoutData(grpGd);

				if(device.getDeviceHashMapDataSNMP() != null) {
					if(device.getDeviceHashMapDataSNMP().containsKey("swSyslogPortEventLog." + (i + 1))) {
						// Port event values use the same mapping as the syslog mode: 1 to 3 select
						// the same index, and 4 selects index 0. Any other value leaves the combo
						// with no selection, so getSelectionIndex returns -1 and Apply sends
						// nothing for that port.
						if(device.getDeviceHashMapDataSNMP().get("swSyslogPortEventLog." + (i + 1)).equals("1"))
							cbSysPortEv[i].select(1);
						else if(device.getDeviceHashMapDataSNMP().get("swSyslogPortEventLog." + (i + 1)).equals("2"))
							cbSysPortEv[i].select(2);
						else if(device.getDeviceHashMapDataSNMP().get("swSyslogPortEventLog." + (i + 1)).equals("3"))
							cbSysPortEv[i].select(3);
						else if(device.getDeviceHashMapDataSNMP().get("swSyslogPortEventLog." + (i + 1)).equals("4"))
							cbSysPortEv[i].select(0);
					}
				}

				// SMTP port settings
				grpGd = new GridData();
				grpGd.widthHint = 100;
				// Filled from "swSyslogPortEventSMTP.N" with the same value-to-index mapping as
				// the syslog combo to its left.
				cbSmtpPortEv[i] = new Combo(grp, SWT.BORDER | SWT.READ_ONLY);
				cbSmtpPortEv[i].add(al.bundle.getString("info.txt230"));
				cbSmtpPortEv[i].add("Link up");
				cbSmtpPortEv[i].add("Link down");
				cbSmtpPortEv[i].add("Link up & Link down");
				cbSmtpPortEv[i].setLayoutData(grpGd);
				if(device.getDeviceHashMapDataSNMP() != null) {
					if(device.getDeviceHashMapDataSNMP().containsKey("swSyslogPortEventSMTP." + (i + 1))) {
						if(device.getDeviceHashMapDataSNMP().get("swSyslogPortEventSMTP." + (i + 1)).equals("1"))
							cbSmtpPortEv[i].select(1);
						else if(device.getDeviceHashMapDataSNMP().get("swSyslogPortEventSMTP." + (i + 1)).equals("2"))
							cbSmtpPortEv[i].select(2);
						else if(device.getDeviceHashMapDataSNMP().get("swSyslogPortEventSMTP." + (i + 1)).equals("3"))
							cbSmtpPortEv[i].select(3);
						else if(device.getDeviceHashMapDataSNMP().get("swSyslogPortEventSMTP." + (i + 1)).equals("4"))
							cbSmtpPortEv[i].select(0);
					}
				}
			}
		}

		// SMTP configuration
		shGd = new GridData();
		shGd.grabExcessHorizontalSpace = true;
		shGd.horizontalAlignment = SWT.FILL;

		grp = new Group(sh, SWT.NONE);
		grp.setLayoutData(shGd);
		grp.setText("SMTP configuration");

		grpGl = new GridLayout();
		grpGl.numColumns = 2;
		grpGl.makeColumnsEqualWidth = false;
		grpGl.marginHeight = 5;
		grpGl.marginWidth = 5;
		grpGl.horizontalSpacing = 10;
		grp.setLayout(grpGl);

		// Enable
		grpGd = new GridData();
		l = new Label(grp, SWT.NONE);
		// The check box on this row drives the enabled state of every other SMTP field through the
		// listener further down.
		l.setText(al.bundle.getString("config.txt31"));
		l.setLayoutData(grpGd);

		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.CENTER;
		final Button btEmailAlert = new Button(grp, SWT.CHECK);
		btEmailAlert.setLayoutData(grpGd);

		if(device.getDeviceHashMapDataSNMP() != null) {
			// Only the value "1" ticks the box; Apply writes 1 when it is ticked and 2 when it is
			// clear.
			if(device.getDeviceHashMapDataSNMP().containsKey("swSyslogEmailAlertStatus.0")
			   && device.getDeviceHashMapDataSNMP().get("swSyslogEmailAlertStatus.0").equals("1"))
				btEmailAlert.setSelection(true);
		}

		// Mail server IP address
		grpGd = new GridData();
		l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("config.txt33"));
		l.setLayoutData(grpGd);

		grpGd = new GridData();
		grpGd.widthHint = 120;
		grpGd.horizontalAlignment = GridData.CENTER;
		final Text txtSmtpAddr = new Text(grp, SWT.BORDER);
		txtSmtpAddr.setLayoutData(grpGd);

		if(device.getDeviceHashMapDataSNMP() != null) {
			if(device.getDeviceHashMapDataSNMP().containsKey("swSyslogEmailAlertAddr.0")) {
				txtSmtpAddr.setText(device.getDeviceHashMapDataSNMP().get("swSyslogEmailAlertAddr.0"));
			}
		}

		// Mail subject
		grpGd = new GridData();
		l = new Label(grp, SWT.NONE);
		l.setText("Mail subject");
		l.setLayoutData(grpGd);

		grpGd = new GridData();
		grpGd.widthHint = 120;
		grpGd.horizontalAlignment = GridData.CENTER;
		final Text txtSmtpMailSub = new Text(grp, SWT.BORDER);
		txtSmtpMailSub.setLayoutData(grpGd);

		if(device.getDeviceHashMapDataSNMP() != null) {
			if(device.getDeviceHashMapDataSNMP().containsKey("swSyslogEmailAlertSubject.0")) {
				txtSmtpMailSub.setText(device.getDeviceHashMapDataSNMP().get("swSyslogEmailAlertSubject.0"));
			}
		}

		// Sender
		grpGd = new GridData();
		l = new Label(grp, SWT.NONE);
		l.setText("Sender");
		l.setLayoutData(grpGd);

		grpGd = new GridData();
		grpGd.widthHint = 120;
		grpGd.horizontalAlignment = GridData.CENTER;
		final Text txtSmtpSender = new Text(grp, SWT.BORDER);
		txtSmtpSender.setLayoutData(grpGd);

		if(device.getDeviceHashMapDataSNMP() != null) {
			if(device.getDeviceHashMapDataSNMP().containsKey("swSyslogEmailAlertSender.0")) {
				txtSmtpSender.setText(device.getDeviceHashMapDataSNMP().get("swSyslogEmailAlertSender.0"));
			}
		}

		// Authentication
		grpGd = new GridData();
		l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("popup.dev.txt10"));
		l.setLayoutData(grpGd);

		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.CENTER;
		final Button btSmtpAuth = new Button(grp, SWT.CHECK);
		btSmtpAuth.setLayoutData(grpGd);

		if(device.getDeviceHashMapDataSNMP() != null) {
			if(device.getDeviceHashMapDataSNMP().containsKey("swSyslogEmailAlertAuthentication.0")
			   && device.getDeviceHashMapDataSNMP().get("swSyslogEmailAlertAuthentication.0").equals("1"))
				btSmtpAuth.setSelection(true);
		}

		// Account
		grpGd = new GridData();
		l = new Label(grp, SWT.NONE);
		l.setText("Mail account");
		l.setLayoutData(grpGd);

		grpGd = new GridData();
		grpGd.widthHint = 120;
		grpGd.horizontalAlignment = GridData.CENTER;
		final Text txtSmtpMailAccount = new Text(grp, SWT.BORDER);
		txtSmtpMailAccount.setLayoutData(grpGd);

		if(device.getDeviceHashMapDataSNMP() != null) {
			if(device.getDeviceHashMapDataSNMP().containsKey("swSyslogEmailAlertAccount.0")) {
				txtSmtpMailAccount.setText(device.getDeviceHashMapDataSNMP().get("swSyslogEmailAlertAccount.0"));
			}
		}

		// Pass
		grpGd = new GridData();
		l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("login.password"));
		l.setLayoutData(grpGd);

		grpGd = new GridData();
		grpGd.widthHint = 120;
		grpGd.horizontalAlignment = GridData.CENTER;
		// The PASSWORD style masks the characters shown; the field is still filled from the stored
		// device value.
		final Text txtSmtpMailPass = new Text(grp, SWT.PASSWORD | SWT.BORDER);
		txtSmtpMailPass.setLayoutData(grpGd);

		if(device.getDeviceHashMapDataSNMP() != null) {
			if(device.getDeviceHashMapDataSNMP().containsKey("swSyslogEmailAlertPassword.0")) {
				txtSmtpMailPass.setText(device.getDeviceHashMapDataSNMP().get("swSyslogEmailAlertPassword.0"));
			}
		}

		// Six recipient rows; the recipient write-back loop in the send thread also uses a literal
		// 6, so the two must match.
		final int mailRccNumber = 6;
		final Text[] txtSmtpEmailRcp = new Text[mailRccNumber];
		for(int i = 0; i < mailRccNumber; i++) {
			// Recipient
			grpGd = new GridData();
			l = new Label(grp, SWT.NONE);
			// Example: the third row (i = 2) ends with " (3)", matching the key
			// "swSyslogEmailAlertRcptEmailAddr.3" read just below.
			l.setText(al.bundle.getString("config.txt37") + " " + al.bundle.getString("config.txt38") + " (" + (i + 1) + ")");
			l.setLayoutData(grpGd);

			grpGd = new GridData();
			grpGd.widthHint = 120;
			grpGd.horizontalAlignment = GridData.CENTER;
			txtSmtpEmailRcp[i] = new Text(grp, SWT.BORDER);
			txtSmtpEmailRcp[i].setLayoutData(grpGd);

			// A recipient row with no stored key starts empty, and while the alert is on, Apply
			// sends all six rows, empty ones included.
			if(device.getDeviceHashMapDataSNMP() != null) {
				if(device.getDeviceHashMapDataSNMP().containsKey("swSyslogEmailAlertRcptEmailAddr." + (i + 1))) {
					txtSmtpEmailRcp[i].setText(device.getDeviceHashMapDataSNMP().get("swSyslogEmailAlertRcptEmailAddr." + (i + 1)));
				}
			}
		}
		// This block sets the same initial states the listeners below would set. SWT selection
		// listeners fire only on user changes, not on the setSelection calls above. Without it,
		// the dialog would open with SMTP controls enabled while the alert is off.
		if(!btEmailAlert.getSelection()) {
			txtSmtpAddr.setEnabled(false);
			txtSmtpSender.setEnabled(false);
			txtSmtpMailSub.setEnabled(false);
			btSmtpAuth.setEnabled(false);
			txtSmtpMailAccount.setEnabled(false);
			txtSmtpMailPass.setEnabled(false);

			for(int i = 0; i < mailRccNumber; i++)
				txtSmtpEmailRcp[i].setEnabled(false);

			btEvSmtpAuthFail.setEnabled(false);
			btEvSmtpColdRes.setEnabled(false);
			btEvSmtpWarmRes.setEnabled(false);
			btEvSmtpRingCh.setEnabled(false);

			for(int i = 0; i < portNo; i++)
				if(cbSmtpPortEv[i] != null)
					cbSmtpPortEv[i].setEnabled(false);
		}

		// Runs after the alert block, so with the alert off the account and password fields are
		// disabled by both blocks; with the alert on, they follow the authentication box.
		if(!btSmtpAuth.getSelection()) {
			txtSmtpMailAccount.setEnabled(false);
			txtSmtpMailPass.setEnabled(false);
		}
		// Toggles only the account and password fields; it can fire only while the authentication
		// box is enabled, which needs the alert box ticked.
		btSmtpAuth.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(!btSmtpAuth.getSelection()) {
					txtSmtpMailAccount.setEnabled(false);
					txtSmtpMailPass.setEnabled(false);
				} else {
					txtSmtpMailAccount.setEnabled(true);
					txtSmtpMailPass.setEnabled(true);
				}
			}
		});
		// Turning the alert off disables every SMTP control, including the SMTP event boxes and
		// port combos. Turning it on enables them again, but account and password come back only
		// if authentication is ticked.
		btEmailAlert.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(!btEmailAlert.getSelection()) {
					txtSmtpAddr.setEnabled(false);
					txtSmtpSender.setEnabled(false);
					txtSmtpMailSub.setEnabled(false);
					btSmtpAuth.setEnabled(false);
					txtSmtpMailAccount.setEnabled(false);
					txtSmtpMailPass.setEnabled(false);

					for(int i = 0; i < mailRccNumber; i++)
						txtSmtpEmailRcp[i].setEnabled(false);

					btEvSmtpAuthFail.setEnabled(false);
					btEvSmtpColdRes.setEnabled(false);
					btEvSmtpWarmRes.setEnabled(false);
					btEvSmtpRingCh.setEnabled(false);

					// Loops over the array length rather than portNo; both equal 26, and the null
					// check skips ports that got no row.
					for(int i = 0; i < cbSmtpPortEv.length; i++)
						if(cbSmtpPortEv[i] != null)
							cbSmtpPortEv[i].setEnabled(false);

				} else {
					txtSmtpAddr.setEnabled(true);
					txtSmtpSender.setEnabled(true);
					txtSmtpMailSub.setEnabled(true);
					btSmtpAuth.setEnabled(true);

					if(btSmtpAuth.getSelection()) {
						txtSmtpMailAccount.setEnabled(true);
						txtSmtpMailPass.setEnabled(true);
					} else {
						txtSmtpMailAccount.setEnabled(false);
						txtSmtpMailPass.setEnabled(false);
					}

					for(int i = 0; i < mailRccNumber; i++)
						txtSmtpEmailRcp[i].setEnabled(true);

					btEvSmtpAuthFail.setEnabled(true);
					btEvSmtpColdRes.setEnabled(true);
					btEvSmtpWarmRes.setEnabled(true);
					btEvSmtpRingCh.setEnabled(true);

					for(int i = 0; i < cbSmtpPortEv.length; i++)
						if(cbSmtpPortEv[i] != null)
							cbSmtpPortEv[i].setEnabled(true);
				}
			}
		});

		// The server address field is disabled for index 0 and for "Client only" (index 1), and
		// stays enabled for "Server only" and "Both".
		if(cbSyslogMode.getSelectionIndex() == 0
		   || cbSyslogMode.getSelectionIndex() == 1)
			txtSyslogSrvIp.setEnabled(false);

		// Only index 0 disables the syslog event boxes and port combos; any other mode leaves them
		// enabled.
		if(cbSyslogMode.getSelectionIndex() == 0) {
			btEvSysColdRes.setEnabled(false);
			btEvSysWarmRes.setEnabled(false);
			btEvSysAuthFail.setEnabled(false);
			btEvSysRingCh.setEnabled(false);

			for(int i = 0; i < portNo; i++)
				if(cbSysPortEv[i] != null)
					cbSysPortEv[i].setEnabled(false);
		}

		// Repeats the two checks above on each user change, and each else branch re-enables what
		// the matching if branch disabled.
		cbSyslogMode.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(cbSyslogMode.getSelectionIndex() == 0 || cbSyslogMode.getSelectionIndex() == 1) {
					txtSyslogSrvIp.setEnabled(false);
				} else {
					txtSyslogSrvIp.setEnabled(true);
				}

				if(cbSyslogMode.getSelectionIndex() == 0) {
					btEvSysColdRes.setEnabled(false);
					btEvSysWarmRes.setEnabled(false);
					btEvSysAuthFail.setEnabled(false);
					btEvSysRingCh.setEnabled(false);

					for(int i = 0; i < cbSysPortEv.length; i++)
						if(cbSysPortEv[i] != null)
							cbSysPortEv[i].setEnabled(false);
				} else {
					btEvSysColdRes.setEnabled(true);
					btEvSysWarmRes.setEnabled(true);
					btEvSysAuthFail.setEnabled(true);
					btEvSysRingCh.setEnabled(true);

					for(int i = 0; i < cbSysPortEv.length; i++)
						if(cbSysPortEv[i] != null)
							cbSysPortEv[i].setEnabled(true);
				}
			}
		});

		// Two equal-width columns give the Apply and Close buttons the same size across the full
		// dialog width.
		shGd = new GridData();
		shGd.grabExcessHorizontalSpace = true;
		shGd.horizontalAlignment = SWT.FILL;
		shGd.horizontalSpan = 2;

		grp = new Group(sh, SWT.NONE);
		grp.setLayoutData(shGd);

		grpGl = new GridLayout();
		grpGl.numColumns = 2;
		grpGl.makeColumnsEqualWidth = true;
		grpGl.marginHeight = 5;
		grpGl.marginWidth = 5;
		grp.setLayout(grpGl);

		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = SWT.FILL;

		Button btApp = new Button(grp, SWT.PUSH);
		btApp.setText(al.bundle.getString("global.buttonApply"));
		btApp.setLayoutData(grpGd);
		btApp.addSelectionListener(new SelectionAdapter() {
			// Only enabled IP fields are validated, so a disabled syslog or mail server field
			// never blocks Apply. On failure, an error box appears, the dialog stays open and
			// nothing is sent.
			public void widgetSelected(SelectionEvent e) {
				// check input IP
				if((!txtSyslogSrvIp.isEnabled() || al.isValidIPv4(txtSyslogSrvIp.getText()))
				   && (!txtSmtpAddr.isEnabled() || al.isValidIPv4(txtSmtpAddr.getText()))) {
					// send data to device and change value in device data structure
					HashMap<String, String> data1Log = new HashMap<String, String>();
					// The syslog values are split across two maps: the mode alone goes in
					// data1Log, and the address and port values go in data2Log. The thread sends
					// data2Log only after data1Log is accepted.
					HashMap<String, String> data2Log = new HashMap<String, String>();
					// syslog mode
					String dataToSend = "";
					// Reverses the display mapping: index 0 becomes "4", and indices 1 to 3 become
					// "1" to "3" through string concatenation.
					if(cbSyslogMode.getSelectionIndex() == 0)
						dataToSend = "4";
					else
						dataToSend = cbSyslogMode.getSelectionIndex() + "";
					// Each value carries a one-letter prefix before its text; the send thread
					// strips it with substring(1) when it copies an accepted value back into the
					// device map.
					data1Log.put(".1.3.6.1.4.1.3181.16.1.1.4.1.1.0", "i" + dataToSend);

					// syslog adress and port settings
					if(!dataToSend.equals("4")) {
						// IP address
						data2Log.put(".1.3.6.1.4.1.3181.16.1.1.4.1.2.0", "a" + txtSyslogSrvIp.getText());

						// dataToSend is reused for each port here. Ports with no row (null) or no
						// selection (-1) are skipped, so the device keeps whatever it holds for
						// them.
						for(int i = 0; i < cbSysPortEv.length; i++) {
							if(cbSysPortEv[i] != null && cbSysPortEv[i].getSelectionIndex() >= 0) {
								if(cbSysPortEv[i].getSelectionIndex() == 0)
									dataToSend = "4";
								else
									dataToSend = cbSysPortEv[i].getSelectionIndex() + "";
								data2Log.put(".1.3.6.1.4.1.3181.16.1.1.4.3.2.1.2." + (i + 1), "i" + dataToSend);
							}
						}
					}

					// smtp adress and port settings
					HashMap<String, String> data1Smtp = new HashMap<String, String>();
					// data1Smtp holds only the alert status, data2Smtp the server, text, port and
					// recipient settings, and data3Smtp the account and password. The thread sends
					// the last two only after the first is accepted.
					HashMap<String, String> data2Smtp = new HashMap<String, String>();
					HashMap<String, String> data3Smtp = new HashMap<String, String>();

					if(btEmailAlert.getSelection())
						dataToSend = "1";
					else
						dataToSend = "2";
					// The other SMTP maps are filled only when this status is "1", so clearing the
					// alert box sends just status 2 and leaves the device's other SMTP settings
					// unchanged.
					data1Smtp.put(".1.3.6.1.4.1.3181.16.1.1.4.2.1.0", "i" + dataToSend);

					if(!dataToSend.equals("2")) { // enabled
						// IP address
						data2Smtp.put(".1.3.6.1.4.1.3181.16.1.1.4.2.2.0", "a" + txtSmtpAddr.getText());
						// Subject
						data2Smtp.put(".1.3.6.1.4.1.3181.16.1.1.4.2.3.0", "s" + txtSmtpMailSub.getText());
						// Sender
						data2Smtp.put(".1.3.6.1.4.1.3181.16.1.1.4.2.4.0", "s" + txtSmtpSender.getText());

						// Uses the same index-to-value conversion as the syslog port loop, under a
						// different OID column.
						for(int i = 0; i < cbSmtpPortEv.length; i++) {
							if(cbSmtpPortEv[i] != null && cbSmtpPortEv[i].getSelectionIndex() >= 0) {
								if(cbSmtpPortEv[i].getSelectionIndex() == 0)
									dataToSend = "4";
								else
									dataToSend = cbSmtpPortEv[i].getSelectionIndex() + "";
								data2Smtp.put(".1.3.6.1.4.1.3181.16.1.1.4.3.2.1.3." + (i + 1), "i" + dataToSend);
							}
						}
						// Recipient
						for(int i = 0; i < txtSmtpEmailRcp.length; i++)
							data2Smtp.put(".1.3.6.1.4.1.3181.16.1.1.4.2.8.1.2." + (i + 1), "s" + txtSmtpEmailRcp[i].getText());

						// Authentication
						dataToSend = "";
						// Reset here because dataToSend still holds the last port value from the
						// loop above.
						if(btSmtpAuth.getSelection())
							dataToSend = "1";
						else
							dataToSend = "2";
						data2Smtp.put(".1.3.6.1.4.1.3181.16.1.1.4.2.5.0", "i" + dataToSend);

						// Account and password go into their own map, so they are sent in a
						// separate request, and only when authentication is "1".
						if(dataToSend.equals("1")) {
							// Account
							data3Smtp.put(".1.3.6.1.4.1.3181.16.1.1.4.2.6.0", "s" + txtSmtpMailAccount.getText());
							// Password
							data3Smtp.put(".1.3.6.1.4.1.3181.16.1.1.4.2.7.0", "s" + txtSmtpMailPass.getText());
						}
					}

					// events settings
					HashMap<String, String> dataSysEv = new HashMap<String, String>();
					// Builds one value per system event from its two boxes, counting a disabled
					// box as clear: syslog adds 1 and SMTP adds 2. Example: both ticked gives 3,
					// only SMTP ticked gives 2, and both enabled but clear gives 4.
					int val = 0;
					if(btEvSysColdRes.isEnabled() && btEvSysColdRes.getSelection())
						val += 1;
					if(btEvSmtpColdRes.isEnabled() && btEvSmtpColdRes.getSelection())
						val += 2;
					// This check counts a disabled box as unchecked, like the sums above.
					if((btEvSysColdRes.isEnabled() || btEvSmtpColdRes.isEnabled())
					   && val == 0)
						val = 4;
					// val stays 0 only when both boxes are disabled, which happens when the syslog
					// mode is index 0 and the alert is off. The event is then left out, and the
					// device keeps its old value.
					if(val != 0)
						dataSysEv.put(".1.3.6.1.4.1.3181.16.1.1.4.3.1.1.2.1", "i" + val);

					val = 0;
					if(btEvSysWarmRes.isEnabled() && btEvSysWarmRes.getSelection())
						val += 1;
					if(btEvSmtpWarmRes.isEnabled() && btEvSmtpWarmRes.getSelection())
						val += 2;
					if((btEvSysWarmRes.isEnabled() || btEvSmtpWarmRes.isEnabled())
					   && val == 0)
						val = 4;
					if(val != 0)
						dataSysEv.put(".1.3.6.1.4.1.3181.16.1.1.4.3.1.1.3.1", "i" + val);

					val = 0;
					if(btEvSysAuthFail.isEnabled() && btEvSysAuthFail.getSelection())
						val += 1;
					if(btEvSmtpAuthFail.isEnabled() && btEvSmtpAuthFail.getSelection())
						val += 2;
					if((btEvSysAuthFail.isEnabled() || btEvSmtpAuthFail.isEnabled())
					   && val == 0)
						val = 4;
					if(val != 0)
						dataSysEv.put(".1.3.6.1.4.1.3181.16.1.1.4.3.1.1.4.1", "i" + val);

					val = 0;
					if(btEvSysRingCh.isEnabled() && btEvSysRingCh.getSelection())
						val += 1;
					if(btEvSmtpRingCh.isEnabled() && btEvSmtpRingCh.getSelection())
						val += 2;
					if((btEvSysRingCh.isEnabled() || btEvSmtpRingCh.isEnabled())
					   && val == 0)
						val = 4;
					if(val != 0)
						dataSysEv.put(".1.3.6.1.4.1.3181.16.1.1.4.3.1.1.5.1", "i" + val);

					// send data in thread
					new Thread(new Runnable() {
						// All widget values were read into the maps before this thread starts, so
						// the thread touches no widget; event-manager calls go back to the UI
						// thread through syncExec.
						public void run() {
							// Checking for disposal first avoids calling syncExec on a display
							// that is already gone, which would throw.
							if(!GuiDisplay.getDisplayInstance().isDisposed()) {
								GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
									public void run() {
										// Logs the start of the send as a user action before any
										// SNMP call is made.
										EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND, al.bundle.getString("msg.txt36") + " [System Event Log]", false);
									}
								});
							}
							// One sender handles every request in order: the syslog mode, then the
							// syslog address and ports, then the SMTP status, SMTP settings and
							// credentials, and finally the event values.
							DeviceGetSetDataSNMP sender = new DeviceGetSetDataSNMP(device);
							boolean test1Log = sender.setSELVEVIODeviceData(data1Log, 1);
							boolean test2Log = true;
							// Only after the device accepts a map are its values written back,
							// without the prefix, under the names the dialog reads on open, so
							// reopening the dialog shows what the device took.
							if(test1Log) {
								if(data1Log.containsKey(".1.3.6.1.4.1.3181.16.1.1.4.1.1.0"))
									device.getDeviceHashMapDataSNMP().put("swSyslogStatus.0",
									                                      data1Log.get(".1.3.6.1.4.1.3181.16.1.1.4.1.1.0").substring(1));
								if(data2Log.size() > 0) {
									// Sent only when the mode was not "4"; for mode 4, data2Log
									// stays empty and test2Log keeps its initial true.
									test2Log = sender.setSELVEVIODeviceData(data2Log, 1);
									if(test2Log) {
										if(data2Log.containsKey(".1.3.6.1.4.1.3181.16.1.1.4.1.2.0"))
											device.getDeviceHashMapDataSNMP().put("swSyslogServerAddr.0",
											                                      data2Log.get(".1.3.6.1.4.1.3181.16.1.1.4.1.2.0").substring(1));
										// This literal 26 must equal portNo above.
										for(int i = 0; i < 26; i++) {
											if(data2Log.containsKey(".1.3.6.1.4.1.3181.16.1.1.4.3.2.1.2." + (i + 1)))
												device.getDeviceHashMapDataSNMP().put("swSyslogPortEventLog." + (i + 1),
												                                      data2Log.get(".1.3.6.1.4.1.3181.16.1.1.4.3.2.1.2." + (i + 1)).substring(1));
										}
									}
								}
							}

							// The SMTP part is sent whatever happened to the syslog part; only a
							// rejected status request here skips data2Smtp and data3Smtp.
							boolean test1Smtp = sender.setSELVEVIODeviceData(data1Smtp, 1);
							boolean test2Smtp = true;
							boolean test3Smtp = true;
							if(test1Smtp) {
								if(data1Smtp.containsKey(".1.3.6.1.4.1.3181.16.1.1.4.2.1.0"))
									device.getDeviceHashMapDataSNMP().put("swSyslogEmailAlertStatus.0",
									                                      data1Smtp.get(".1.3.6.1.4.1.3181.16.1.1.4.2.1.0").substring(1));
								if(data2Smtp.size() > 0) {
									test2Smtp = sender.setSELVEVIODeviceData(data2Smtp, 1);
									// Values in data2Smtp, including the port and recipient
									// entries, are copied back only if the whole map was accepted.
									if(test2Smtp) {
										if(data2Smtp.containsKey(".1.3.6.1.4.1.3181.16.1.1.4.2.2.0"))
											device.getDeviceHashMapDataSNMP().put("swSyslogEmailAlertAddr.0",
											                                      data2Smtp.get(".1.3.6.1.4.1.3181.16.1.1.4.2.2.0").substring(1));
										if(data2Smtp.containsKey(".1.3.6.1.4.1.3181.16.1.1.4.2.3.0"))
											device.getDeviceHashMapDataSNMP().put("swSyslogEmailAlertSubject.0",
											                                      data2Smtp.get(".1.3.6.1.4.1.3181.16.1.1.4.2.3.0").substring(1));
										if(data2Smtp.containsKey(".1.3.6.1.4.1.3181.16.1.1.4.2.4.0"))
											device.getDeviceHashMapDataSNMP().put("swSyslogEmailAlertSender.0",
											                                      data2Smtp.get(".1.3.6.1.4.1.3181.16.1.1.4.2.4.0").substring(1));
										if(data2Smtp.containsKey(".1.3.6.1.4.1.3181.16.1.1.4.2.5.0"))
											device.getDeviceHashMapDataSNMP().put("swSyslogEmailAlertAuthentication.0",
											                                      data2Smtp.get(".1.3.6.1.4.1.3181.16.1.1.4.2.5.0").substring(1));
										for(int i = 0; i < 26; i++) {
											if(data2Smtp.containsKey(".1.3.6.1.4.1.3181.16.1.1.4.3.2.1.3." + (i + 1)))
												device.getDeviceHashMapDataSNMP().put("swSyslogPortEventSMTP." + (i + 1),
												                                      data2Smtp.get(".1.3.6.1.4.1.3181.16.1.1.4.3.2.1.3." + (i + 1)).substring(1));
										}

										// This literal 6 must equal mailRccNumber above.
										for(int i = 0; i < 6; i++) {
											if(data2Smtp.containsKey(".1.3.6.1.4.1.3181.16.1.1.4.2.8.1.2." + (i + 1)))
												device.getDeviceHashMapDataSNMP().put("swSyslogEmailAlertRcptEmailAddr." + (i + 1),
												                                      data2Smtp.get(".1.3.6.1.4.1.3181.16.1.1.4.2.8.1.2." + (i + 1)).substring(1));
										}
									}
								}
								// Sent even if data2Smtp was rejected, as long as the status
								// request was accepted.
								if(data3Smtp.size() > 0) {
									test3Smtp = sender.setSELVEVIODeviceData(data3Smtp, 1);
									if(test3Smtp) {
										if(data3Smtp.containsKey(".1.3.6.1.4.1.3181.16.1.1.4.2.6.0"))
											device.getDeviceHashMapDataSNMP().put("swSyslogEmailAlertAccount.0",
											                                      data3Smtp.get(".1.3.6.1.4.1.3181.16.1.1.4.2.6.0").substring(1));
										if(data3Smtp.containsKey(".1.3.6.1.4.1.3181.16.1.1.4.2.7.0"))
											device.getDeviceHashMapDataSNMP().put("swSyslogEmailAlertPassword.0",
											                                      data3Smtp.get(".1.3.6.1.4.1.3181.16.1.1.4.2.7.0").substring(1));
									}
								}
							}

							// Starts true so that an empty event map counts as success in the
							// final result.
							boolean testSysEv = true;
							if(dataSysEv.size() > 0) {
								testSysEv = sender.setSELVEVIODeviceData(dataSysEv, 1);
								if(testSysEv) {
									// Only entries that Apply put into the map are written back,
									// so an event that was left out keeps its old map value.
									if(dataSysEv.containsKey(".1.3.6.1.4.1.3181.16.1.1.4.3.1.1.2.1"))
										device.getDeviceHashMapDataSNMP().put("swSyslogDeviceColdStartEvent.1",
										                                      dataSysEv.get(".1.3.6.1.4.1.3181.16.1.1.4.3.1.1.2.1").substring(1));
									if(dataSysEv.containsKey(".1.3.6.1.4.1.3181.16.1.1.4.3.1.1.3.1"))
										device.getDeviceHashMapDataSNMP().put("swSyslogDeviceWarmStartEvent.1",
										                                      dataSysEv.get(".1.3.6.1.4.1.3181.16.1.1.4.3.1.1.3.1").substring(1));
									if(dataSysEv.containsKey(".1.3.6.1.4.1.3181.16.1.1.4.3.1.1.4.1"))
										device.getDeviceHashMapDataSNMP().put("swSyslogAuthenticationFailureEvent.1",
										                                      dataSysEv.get(".1.3.6.1.4.1.3181.16.1.1.4.3.1.1.4.1").substring(1));
									if(dataSysEv.containsKey(".1.3.6.1.4.1.3181.16.1.1.4.3.1.1.5.1"))
										device.getDeviceHashMapDataSNMP().put("swSyslogXRingTopologyChangeEvent.1",
										                                      dataSysEv.get(".1.3.6.1.4.1.3181.16.1.1.4.3.1.1.5.1").substring(1));
								}
							}

							// A flag for a request skipped by an earlier failure keeps its initial
							// true, but the failed request's own flag is false, so any rejected
							// request makes the result false.
							final boolean testFin = test1Log & test2Log & test1Smtp & test2Smtp & test3Smtp & testSysEv;
							if(!GuiDisplay.getDisplayInstance().isDisposed()) {
								GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
									public void run() {
										// Reports success only if every request that was sent was
										// accepted; after a partial failure, the accepted values
										// are still copied into the device map.
										if(testFin)
											EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED, al.bundle.getString("msg.txt37") + " "
											                                                      + al.bundle.getString("msg.txt40") + " [System Event Log]", false);
										else
											EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, al.bundle.getString("msg.txt37") + " "
											                                                      + al.bundle.getString("msg.txt41") + " [System Event Log]", false);
									}
								});
							}
						}
					}).start();

					// Closes the dialog right after starting the thread, without waiting for the
					// device's answer; the outcome appears only as a device event.
					sh.close();
				} else {
					// The same generic error is shown whichever IP field failed the check.
					MessageBox mb = new MessageBox(sh, SWT.ICON_ERROR);
					mb.setText(al.bundle.getString("global.error1"));
					mb.setMessage(al.bundle.getString("global.error2"));
					mb.open();
				}
			}
		});

		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = SWT.FILL;

		// Closing sends nothing, and any edits are discarded.
		Button btClose = new Button(grp, SWT.PUSH);
		btClose.setText(al.bundle.getString("global.buttonClose"));
		btClose.setLayoutData(grpGd);
		btClose.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				sh.close();
			}
		});

		// Setting the shell layout before pack lets pack compute the dialog size from the grid of
		// groups built above.
		sh.setLayout(shGl);
		sh.pack();
		sh.open();

		// A local event loop keeps this method from returning until the shell is disposed, whether
		// by Apply, Close or the window frame.
		while(!sh.isDisposed()) {
			if(!GuiDisplay.getDisplayInstance().readAndDispatch())
				GuiDisplay.getDisplayInstance().sleep();
		}
	}
}
