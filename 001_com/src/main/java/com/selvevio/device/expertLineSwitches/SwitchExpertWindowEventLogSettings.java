/*
 * Builds a modal dialog that shows and edits a switch's syslog and SMTP alert settings, starting
 * from the device's cached SNMP value map. Each widget is filled from that map when it is created.
 * Two checkboxes and the syslog mode combo then decide which widgets are enabled. Apply turns the
 * current widget state into several maps of SNMP keys and prefixed values. A worker thread sends
 * these maps in a fixed order and copies each accepted set back into the cache, while the event
 * manager reports the start and the result on the UI thread. The method blocks in its own event
 * loop until the dialog is disposed.
 */
package com.selvevio.device.expertLineSwitches;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceGetSetDataSNMP;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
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
 * Class for generating the System Event Log settings pop-up window for the switch from SelveVio expert line
 */
public class SwitchExpertWindowEventLogSettings {
	
	/**
	 * Empty constructor
	 */
	public SwitchExpertWindowEventLogSettings() {}
	
	/**
	 * This method generates the pop-up window to configure System Event Log for switch from SelveVio expert line by
	 * given parent shell and the device object.
	 * 
	 * @param parentShell
	 * 			parent shell
	 * @param device
	 * 			device for which window should be opened
	 */
	public void displayExpertSwitchEventLogSettings(final Shell parentShell, final DeviceObject device) {
		// al supplies the resource bundle behind every visible text in the dialog and the IPv4
		// check that Apply runs on the two server address fields.
		final ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		
		// APPLICATION_MODAL blocks input to the application's other windows while this shell is
		// open. The loop at the end of the method keeps this call from returning until the shell
		// is disposed.
		final Shell sh = new Shell(parentShell, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		sh.setText("Syslog - " + al.bundle.getString("main.menu.appSett.sett") + " - " + device.getDeviceAddress());
		// Places the dialog near the horizontal middle of the parent and just below its top edge.
		// For example, a parent at x 200, y 50 and 800 wide gives x 200 + 400 - 100 = 500 and y
		// 70.
		sh.setLocation(parentShell.getLocation().x + (parentShell.getSize().x / 2) - 100, parentShell.getLocation().y + 20);
		sh.setImage(parentShell.getImage());
		// The shell grid has two columns. The syslog group and the SMTP group stack in the first
		// column, the event group spans two rows in the second, and the button row spans both.
		// This layout is only attached to the shell just before pack.
		GridLayout shGl = new GridLayout();
		shGl.numColumns = 2;
		shGl.makeColumnsEqualWidth = false;
		shGl.marginHeight = 5;
		shGl.marginWidth = 5;
		// Each control gets its own GridData instance, because SWT layout data must not be shared
		// between controls. That is why a fresh one is created before every widget below.
		GridData shGd = new GridData();
		shGd.grabExcessHorizontalSpace = true;
		shGd.horizontalAlignment = GridData.FILL;
		
		
		Group grp = new Group(sh, SWT.NONE);
		grp.setText("Syslog " + al.bundle.getString("info.txt369_1"));
		grp.setLayoutData(shGd);
		
		GridLayout grpGl = new GridLayout();
		grpGl.numColumns = 2;
		grpGl.makeColumnsEqualWidth = false;
		grpGl.marginHeight = 5;
		grpGl.marginWidth = 5;
		grpGl.horizontalSpacing = 10;
		grp.setLayout(grpGl);
		
		GridData grpGd = new GridData();
		Label l = new Label(grp, SWT.NONE);
		l.setText("Syslog " + al.bundle.getString("info.txt506"));
		l.setLayoutData(grpGd);
		
		grpGd = new GridData();
		grpGd.widthHint = 100;
		// The item order fixes the mapping to device values. Index 0 stands for device value 4 and
		// indices 1 to 3 for values 1 to 3, both when reading here and when sending in Apply.
		final Combo cbSyslogMode = new Combo(grp, SWT.READ_ONLY | SWT.BORDER);
		cbSyslogMode.add(al.bundle.getString("info.txt230"));
		cbSyslogMode.add(al.bundle.getString("info.txt498"));
		cbSyslogMode.add(al.bundle.getString("info.txt499"));
		cbSyslogMode.add(al.bundle.getString("info.txt507"));
		// Index 0 is kept when the cache has no status, an unparsable one, or a number outside 1
		// to 4. Only 1, 2 and 3 move the selection; 4 reselects index 0.
		cbSyslogMode.select(0);
		cbSyslogMode.setLayoutData(grpGd);
		
		// The cached map may be null. Every read in this method is guarded by the same null check
		// and by containsKey, so a missing value simply leaves the widget at its default.
		if(device.getDeviceHashMapDataSNMP() != null) {
			if(device.getDeviceHashMapDataSNMP().containsKey("swSyslogStatus.0")) {
				try {
					int sel = Integer.parseInt(device.getDeviceHashMapDataSNMP().get("swSyslogStatus.0"));
					if(sel == 1)
						cbSyslogMode.select(1);
					else if (sel == 2)
						cbSyslogMode.select(2);
					else if (sel == 3)
						cbSyslogMode.select(3);
					else if (sel == 4)
						cbSyslogMode.select(0);
				} catch(NumberFormatException e) {
					// A non-numeric cached status is only logged at debug level, and the combo
					// stays on index 0.
					NmpLogManager.getLogManager().debugLog(e);
				}
			}
		}
		
		grpGd = new GridData();
		l = new Label(grp, SWT.NONE);
		l.setText("Syslog " + al.bundle.getString("info.txt290"));
		l.setLayoutData(grpGd);
		
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.FILL;
		// Filled from the cache as is. Apply checks its text as IPv4 only while the field is
		// enabled, which is when the syslog mode index is 2 or 3.
		final Text txtSyslogSrvIp = new Text(grp, SWT.BORDER);
		txtSyslogSrvIp.setLayoutData(grpGd);
		
		if(device.getDeviceHashMapDataSNMP() != null) {
			if(device.getDeviceHashMapDataSNMP().containsKey("swSyslogServerAddr.0"))
				txtSyslogSrvIp.setText(device.getDeviceHashMapDataSNMP().get("swSyslogServerAddr.0"));
		}
		
		
		// verticalSpan 2 lets the event group fill the second shell column beside both the syslog
		// group and the SMTP group below it.
		shGd = new GridData();
		shGd.grabExcessHorizontalSpace = true;
		shGd.horizontalAlignment = GridData.FILL;
		shGd.verticalSpan = 2;
		shGd.grabExcessVerticalSpace = true;
		shGd.verticalAlignment = GridData.FILL;
		
		Group grpEvent = new Group(sh, SWT.NONE);
		grpEvent.setLayoutData(shGd);
		grpEvent.setText(al.bundle.getString("info.txt508"));
		
		grpGl = new GridLayout();
		grpGl.numColumns = 1;
		grpGl.makeColumnsEqualWidth = true;
		grpGl.marginHeight = 5;
		grpGl.marginWidth = 5;
		grpGl.horizontalSpacing = 10;
		grpEvent.setLayout(grpGl);
		
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.FILL;
		grpGd.grabExcessVerticalSpace = true;
		grpGd.verticalAlignment = GridData.FILL;
		grp = new Group(grpEvent, SWT.NONE);
		grp.setText(al.bundle.getString("info.txt509"));
		grp.setLayoutData(grpGd);
		
		// Each row has three columns: event name, syslog checkbox and SMTP checkbox. The header
		// labels and the separator spanning all three columns set up that pattern for the rows
		// below.
		grpGl = new GridLayout();
		grpGl.numColumns = 3;
		grpGl.makeColumnsEqualWidth = false;
		grpGl.marginHeight = 5;
		grpGl.marginWidth = 5;
		grpGl.horizontalSpacing = 10;
		grp.setLayout(grpGl);
		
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
		
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.FILL;
		grpGd.horizontalSpan = 3;
		l = new Label(grp, SWT.SEPARATOR | SWT.HORIZONTAL);
		l.setLayoutData(grpGd);
		
		grpGd = new GridData();
		l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("info.txt171"));
		l.setLayoutData(grpGd);
		
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.CENTER;
		// One device value packs both columns of a row: 1 means syslog only, 2 SMTP only and 3
		// both. So '1' or '3' ticks this syslog box, and '2' or '3' ticks the SMTP box next to it.
		// Any other value, such as 4, leaves both boxes unticked.
		final Button btEvSysColdRes = new Button(grp, SWT.CHECK);
		btEvSysColdRes.setLayoutData(grpGd);
		if(device.getDeviceHashMapDataSNMP() != null) {
			if(device.getDeviceHashMapDataSNMP().containsKey("swSyslogDeviceColdStartEvent.1"))
				if(device.getDeviceHashMapDataSNMP().get("swSyslogDeviceColdStartEvent.1").equals("1")
						|| device.getDeviceHashMapDataSNMP().get("swSyslogDeviceColdStartEvent.1").equals("3"))
					btEvSysColdRes.setSelection(true);
		}
		
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.CENTER;
		final Button btEvSmtpColdRes = new Button(grp, SWT.CHECK);
		btEvSmtpColdRes.setLayoutData(grpGd);
		if(device.getDeviceHashMapDataSNMP() != null) {
			if(device.getDeviceHashMapDataSNMP().containsKey("swSyslogDeviceColdStartEvent.1"))
				if(device.getDeviceHashMapDataSNMP().get("swSyslogDeviceColdStartEvent.1").equals("2")
						|| device.getDeviceHashMapDataSNMP().get("swSyslogDeviceColdStartEvent.1").equals("3"))
					btEvSmtpColdRes.setSelection(true);
		}
		
		
		grpGd = new GridData();
		l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("info.txt510"));
		l.setLayoutData(grpGd);
		
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.CENTER;
		final Button btEvSysAuthFail = new Button(grp, SWT.CHECK);
		btEvSysAuthFail.setLayoutData(grpGd);
		if(device.getDeviceHashMapDataSNMP() != null) {
			if(device.getDeviceHashMapDataSNMP().containsKey("swSyslogAuthenticationFailureEvent.1"))
				if(device.getDeviceHashMapDataSNMP().get("swSyslogAuthenticationFailureEvent.1").equals("1")
						|| device.getDeviceHashMapDataSNMP().get("swSyslogAuthenticationFailureEvent.1").equals("3"))
					btEvSysAuthFail.setSelection(true);
		}
		
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.CENTER;
		final Button btEvSmtpAuthFail = new Button(grp, SWT.CHECK);
		btEvSmtpAuthFail.setLayoutData(grpGd);
		if(device.getDeviceHashMapDataSNMP() != null) {
			if(device.getDeviceHashMapDataSNMP().containsKey("swSyslogAuthenticationFailureEvent.1"))
				if(device.getDeviceHashMapDataSNMP().get("swSyslogAuthenticationFailureEvent.1").equals("2")
						|| device.getDeviceHashMapDataSNMP().get("swSyslogAuthenticationFailureEvent.1").equals("3"))
					btEvSmtpAuthFail.setSelection(true);
		}
		
		
		grpGd = new GridData();
		l = new Label(grp, SWT.NONE);
		l.setText("M-Ring " + al.bundle.getString("info.txt511"));
		l.setLayoutData(grpGd);
		
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.CENTER;
		// The ring topology row uses the same two-bit encoding as the cold start and
		// authentication failure rows. Apply packs the three rows back under the keys ending
		// .10.1.2.1, .10.1.4.1 and .10.1.5.1.
		final Button btEvSysRingCh = new Button(grp, SWT.CHECK);
		btEvSysRingCh.setLayoutData(grpGd);
		if(device.getDeviceHashMapDataSNMP() != null) {
			if(device.getDeviceHashMapDataSNMP().containsKey("swSyslogMRingTopologyChangeEvent.1"))
				if(device.getDeviceHashMapDataSNMP().get("swSyslogMRingTopologyChangeEvent.1").equals("1")
						|| device.getDeviceHashMapDataSNMP().get("swSyslogMRingTopologyChangeEvent.1").equals("3"))
					btEvSysRingCh.setSelection(true);
		}
		
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.CENTER;
		final Button btEvSmtpRingCh = new Button(grp, SWT.CHECK);
		btEvSmtpRingCh.setLayoutData(grpGd);
		if(device.getDeviceHashMapDataSNMP() != null) {
			if(device.getDeviceHashMapDataSNMP().containsKey("swSyslogMRingTopologyChangeEvent.1"))
				if(device.getDeviceHashMapDataSNMP().get("swSyslogMRingTopologyChangeEvent.1").equals("2")
						|| device.getDeviceHashMapDataSNMP().get("swSyslogMRingTopologyChangeEvent.1").equals("3"))
					btEvSmtpRingCh.setSelection(true);
		}
		
		
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.FILL;
		grpGd.grabExcessVerticalSpace = true;
		grpGd.verticalAlignment = GridData.FILL;
		grp = new Group(grpEvent, SWT.NONE);
		grp.setText(al.bundle.getString("info.txt512"));
		grp.setLayoutData(grpGd);
		
		grpGl = new GridLayout();
		grpGl.numColumns = 3;
		grpGl.makeColumnsEqualWidth = false;
		grpGl.marginHeight = 5;
		grpGl.marginWidth = 5;
		grpGl.horizontalSpacing = 10;
		grp.setLayout(grpGl);
		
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
		grpGd.horizontalAlignment = GridData.FILL;
		grpGd.horizontalSpan = 3;
		l = new Label(grp, SWT.SEPARATOR | SWT.HORIZONTAL);
		l.setLayoutData(grpGd);
		
		// The number of port rows comes from the cached swPortNumber.1, not from the device type.
		// With no map, no key or an unparsable value it stays 0, both arrays below are empty, and
		// no port rows are built.
		int portNo = 0;
		if(device.getDeviceHashMapDataSNMP() != null) {
			if(device.getDeviceHashMapDataSNMP().containsKey("swPortNumber.1")) {
				try {
					portNo = Integer.parseInt(device.getDeviceHashMapDataSNMP().get("swPortNumber.1"));
				} catch(NumberFormatException e) {
					// unparsable port count: no port rows are shown
				}
			}
		}
		
		// One syslog combo and one SMTP combo per port. Arrays are indexed from 0 while the SNMP
		// keys count ports from 1, so element i belongs to key suffix i + 1.
		final Combo[] cbSysPortEv = new Combo[portNo];
		final Combo[] cbSmtpPortEv = new Combo[portNo];
		
		for(int i = 0; i < portNo; i++) {
			grpGd = new GridData();
			l = new Label(grp, SWT.NONE);
			l.setText(al.bundle.getString("info.txt151") + " " + (i + 1));
			l.setLayoutData(grpGd);
			
			grpGd = new GridData();
			grpGd.widthHint = 100;
			// No default selection is made here. A port with no cached value, or with a value
			// outside 1 to 4, therefore shows an empty combo with index -1, and Apply skips that
			// port.
			cbSysPortEv[i] = new Combo(grp, SWT.READ_ONLY | SWT.BORDER);
			cbSysPortEv[i].add(al.bundle.getString("info.txt230"));
			cbSysPortEv[i].add(al.bundle.getString("info.txt513"));
			cbSysPortEv[i].add(al.bundle.getString("info.txt514"));
			cbSysPortEv[i].add(al.bundle.getString("info.txt513") + " & " + al.bundle.getString("info.txt514"));
			cbSysPortEv[i].setLayoutData(grpGd);
			
			if(device.getDeviceHashMapDataSNMP() != null) {
				if(device.getDeviceHashMapDataSNMP().containsKey("swSyslogPortEventLog." + (i + 1))) {
					// Device values 1 to 3 select the same index, and value 4 selects index 0.
					// This matches the mapping of the mode combo.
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
			
			grpGd = new GridData();
			grpGd.widthHint = 100;
			cbSmtpPortEv[i] = new Combo(grp, SWT.READ_ONLY | SWT.BORDER);
			cbSmtpPortEv[i].add(al.bundle.getString("info.txt230"));
			cbSmtpPortEv[i].add(al.bundle.getString("info.txt513"));
			cbSmtpPortEv[i].add(al.bundle.getString("info.txt514"));
			cbSmtpPortEv[i].add(al.bundle.getString("info.txt513") + " & " + al.bundle.getString("info.txt514"));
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
		
		
		
		
		
		shGd = new GridData();
		shGd.grabExcessHorizontalSpace = true;
		shGd.horizontalAlignment = GridData.FILL;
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
		
		grpGd = new GridData();
		l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("config.txt31"));
		l.setLayoutData(grpGd);
		
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.CENTER;
		// Only a cached alert state of '1' ticks the box. Apply sends 1 for ticked and 2 for
		// unticked.
		final Button btEmailAlert = new Button(grp, SWT.CHECK);
		btEmailAlert.setLayoutData(grpGd);
		if(device.getDeviceHashMapDataSNMP() != null) {
			if(device.getDeviceHashMapDataSNMP().containsKey("swSyslogEmailAlertStatus.0")) {
				if(device.getDeviceHashMapDataSNMP().get("swSyslogEmailAlertStatus.0").equals("1"))
					btEmailAlert.setSelection(true);
			}
		}
		
		grpGd = new GridData();
		l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("config.txt33"));
		l.setLayoutData(grpGd);
		
		grpGd = new GridData();
		grpGd.widthHint = 120;
		grpGd.horizontalAlignment = GridData.CENTER;
		// Checked as IPv4 in Apply whenever it is enabled, which is while email alert is ticked.
		final Text txtSmtpAddr = new Text(grp, SWT.BORDER);
		txtSmtpAddr.setLayoutData(grpGd);
		
		if(device.getDeviceHashMapDataSNMP() != null) {
			if(device.getDeviceHashMapDataSNMP().containsKey("swSyslogEmailAlertAddr.0"))
				txtSmtpAddr.setText(device.getDeviceHashMapDataSNMP().get("swSyslogEmailAlertAddr.0"));
		}
		
		
		grpGd = new GridData();
		l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("info.txt515"));
		l.setLayoutData(grpGd);
		
		grpGd = new GridData();
		grpGd.widthHint = 120;
		grpGd.horizontalAlignment = GridData.CENTER;
		final Text txtSmtpSender = new Text(grp, SWT.BORDER);
		txtSmtpSender.setLayoutData(grpGd);
		
		if(device.getDeviceHashMapDataSNMP() != null) {
			if(device.getDeviceHashMapDataSNMP().containsKey("swSyslogEmailAlertSender.0"))
				txtSmtpSender.setText(device.getDeviceHashMapDataSNMP().get("swSyslogEmailAlertSender.0"));
		}
	
		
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
			if(device.getDeviceHashMapDataSNMP().containsKey("swSyslogEmailAlertAuthentication.0")) {
				if(device.getDeviceHashMapDataSNMP().get("swSyslogEmailAlertAuthentication.0").equals("1"))
					btSmtpAuth.setSelection(true);
			}
		}
		
		grpGd = new GridData();
		l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("info.txt516"));
		l.setLayoutData(grpGd);
		
		grpGd = new GridData();
		grpGd.widthHint = 120;
		grpGd.horizontalAlignment = GridData.CENTER;
		final Text txtSmtpMailAccount = new Text(grp, SWT.BORDER);
		txtSmtpMailAccount.setLayoutData(grpGd);
		
		if(device.getDeviceHashMapDataSNMP() != null) {
			if(device.getDeviceHashMapDataSNMP().containsKey("swSyslogEmailAlertAccount.0"))
				txtSmtpMailAccount.setText(device.getDeviceHashMapDataSNMP().get("swSyslogEmailAlertAccount.0"));
		}
		
		
		grpGd = new GridData();
		l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("login.password"));
		l.setLayoutData(grpGd);
		
		grpGd = new GridData();
		grpGd.widthHint = 120;
		grpGd.horizontalAlignment = GridData.CENTER;
		// SWT.PASSWORD masks the characters shown; the cached password text is placed into the
		// field as it is.
		final Text txtSmtpMailPass = new Text(grp, SWT.BORDER | SWT.PASSWORD);
		txtSmtpMailPass.setLayoutData(grpGd);
		
		if(device.getDeviceHashMapDataSNMP() != null) {
			if(device.getDeviceHashMapDataSNMP().containsKey("swSyslogEmailAlertPassword.0"))
				txtSmtpMailPass.setText(device.getDeviceHashMapDataSNMP().get("swSyslogEmailAlertPassword.0"));
		}
		
		
		// The six recipient rows are fixed. Field j maps to key suffix j + 1, and Apply sends all
		// six, empty ones included, while email alert is ticked.
		final Text[] txtSmtpEmailRcp = new Text[6];
		for(int j = 0; j < 6; j++) {
			grpGd = new GridData();
			l = new Label(grp, SWT.NONE);
			l.setText(al.bundle.getString("config.txt37") + " " + al.bundle.getString("config.txt38") + " (" + (j + 1) + ")");
			l.setLayoutData(grpGd);
			
			grpGd = new GridData();
			grpGd.widthHint = 120;
			grpGd.horizontalAlignment = GridData.CENTER;
			txtSmtpEmailRcp[j] = new Text(grp, SWT.BORDER);
			txtSmtpEmailRcp[j].setLayoutData(grpGd);
			
			if(device.getDeviceHashMapDataSNMP() != null) {
				if(device.getDeviceHashMapDataSNMP().containsKey("swSyslogEmailAlertRcptEmailAddr." + (j + 1)))
					txtSmtpEmailRcp[j].setText(device.getDeviceHashMapDataSNMP().get("swSyslogEmailAlertRcptEmailAddr." + (j + 1)));
			}
		}
		
		
		
		// The setSelection calls above fire no selection events. So the starting enabled state is
		// applied here by hand, using the same rules as the listeners below.
		if(!btEmailAlert.getSelection()) {
			txtSmtpAddr.setEnabled(false);
			txtSmtpSender.setEnabled(false);
			btSmtpAuth.setEnabled(false);
			txtSmtpMailAccount.setEnabled(false);
			txtSmtpMailPass.setEnabled(false);
			for(int j = 0; j < 6; j++)
				txtSmtpEmailRcp[j].setEnabled(false);
			btEvSmtpAuthFail.setEnabled(false);
			btEvSmtpColdRes.setEnabled(false);
			btEvSmtpRingCh.setEnabled(false);
			for(int j = 0; j < portNo; j++)
				cbSmtpPortEv[j].setEnabled(false);
		}
		
		// Account and password need both email alert and authentication ticked. This second check
		// covers the case where the alert is ticked but authentication is not.
		if(!btSmtpAuth.getSelection()) {
			txtSmtpMailAccount.setEnabled(false);
			txtSmtpMailPass.setEnabled(false);
		}
		
		// The user can only toggle this box while email alert is ticked, since it is disabled
		// otherwise. So this listener only needs to follow the box's own state.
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
		
		// Turning alerts off disables every SMTP control, including the SMTP event boxes and port
		// combos. Turning them back on re-enables all of them but sets account and password from
		// the authentication box, so the rule above still holds. cbSmtpPortEv.length equals
		// portNo.
		btEmailAlert.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(!btEmailAlert.getSelection()) {
					txtSmtpAddr.setEnabled(false);
					txtSmtpSender.setEnabled(false);
					btSmtpAuth.setEnabled(false);
					txtSmtpMailAccount.setEnabled(false);
					txtSmtpMailPass.setEnabled(false);
					for(int j = 0; j < 6; j++)
						txtSmtpEmailRcp[j].setEnabled(false);
					btEvSmtpAuthFail.setEnabled(false);
					btEvSmtpColdRes.setEnabled(false);
					btEvSmtpRingCh.setEnabled(false);
					for(int j = 0; j < cbSmtpPortEv.length; j++)
						cbSmtpPortEv[j].setEnabled(false);
				} else {
					txtSmtpAddr.setEnabled(true);
					txtSmtpSender.setEnabled(true);
					btSmtpAuth.setEnabled(true);
					if(btSmtpAuth.getSelection()) {
						txtSmtpMailAccount.setEnabled(true);
						txtSmtpMailPass.setEnabled(true);
					} else {
						txtSmtpMailAccount.setEnabled(false);
						txtSmtpMailPass.setEnabled(false);
					}
					for(int j = 0; j < 6; j++)
						txtSmtpEmailRcp[j].setEnabled(true);
					btEvSmtpAuthFail.setEnabled(true);
					btEvSmtpColdRes.setEnabled(true);
					btEvSmtpRingCh.setEnabled(true);
					for(int j = 0; j < cbSmtpPortEv.length; j++)
						cbSmtpPortEv[j].setEnabled(true);
				}
			}
		});
		
		
		
		// Mode index 0 or 1 disables the server field. Index 0 also disables the whole syslog
		// column of event boxes and port combos. The enabled state matters later, because Apply
		// validates and counts only enabled controls.
		if(cbSyslogMode.getSelectionIndex() == 0 || cbSyslogMode.getSelectionIndex() == 1)
			txtSyslogSrvIp.setEnabled(false);
		if(cbSyslogMode.getSelectionIndex() == 0) {
			btEvSysColdRes.setEnabled(false);
			btEvSysAuthFail.setEnabled(false);
			btEvSysRingCh.setEnabled(false);
			for(int j = 0; j < portNo; j++)
				cbSysPortEv[j].setEnabled(false);
		}
		
		// Re-applies the same rule on every user change of the mode. Index 2 or 3 enables
		// everything again, and index 1 enables the syslog column but not the server field.
		cbSyslogMode.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(cbSyslogMode.getSelectionIndex() == 0 || cbSyslogMode.getSelectionIndex() == 1)
					txtSyslogSrvIp.setEnabled(false);
				else
					txtSyslogSrvIp.setEnabled(true);
				if(cbSyslogMode.getSelectionIndex() == 0) {
					btEvSysColdRes.setEnabled(false);
					btEvSysAuthFail.setEnabled(false);
					btEvSysRingCh.setEnabled(false);
					for(int j = 0; j < cbSysPortEv.length; j++)
						cbSysPortEv[j].setEnabled(false);
				} else {
					btEvSysColdRes.setEnabled(true);
					btEvSysAuthFail.setEnabled(true);
					btEvSysRingCh.setEnabled(true);
					for(int j = 0; j < cbSysPortEv.length; j++)
						cbSysPortEv[j].setEnabled(true);
				}
			}
		});
		
		
		// The button row spans both shell columns. Its own two equal columns give Apply and Close
		// the same width.
		shGd = new GridData();
		shGd.grabExcessHorizontalSpace = true;
		shGd.horizontalAlignment = GridData.FILL;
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
		grpGd.horizontalAlignment = GridData.FILL;
		Button btApp = new Button(grp, SWT.PUSH);
		btApp.setText(al.bundle.getString("global.buttonApply"));
		btApp.setLayoutData(grpGd);
		btApp.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Single-element arrays serve as final holders, so the worker Runnable can read
				// values chosen in the branches below. A device type not listed keeps devId 1,
				// devType 17 and portCount 0.
				final String[] devId = {"1"};
				final String[] devType = {"17"};
				final int[] portCount = new int[1];
				// devType and devId are placed into every key. For example, an 8TX device makes
				// the mode key .1.3.6.1.4.1.3181.17.1.1.1.4.1.0. portCount only limits how many
				// port values are copied back into the cache after a send.
				if(device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX) {
					devId[0] = "1";
					portCount[0] = 10;
				} else if(device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX_OLD) {
					devId[0] = "64";
					devType[0] = "303";
					portCount[0] = 10;
				} else if(device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_6TX) {
					devId[0] = "3";
					portCount[0] = 8;
				} else if(device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_16TX) {
					devId[0] = "2";
					portCount[0] = 18;
				}
				
				// Each of the syslog server field and the SMTP server field that is enabled must
				// pass the IPv4 check before anything is sent. Otherwise an error box is shown and
				// the dialog stays open.
				if((!txtSyslogSrvIp.isEnabled() || al.isValidIPv4(txtSyslogSrvIp.getText()))
						&& (!txtSmtpAddr.isEnabled() || al.isValidIPv4(txtSmtpAddr.getText()))) {
					// Every widget value is read into these maps here on the UI thread, before the
					// worker starts. This is needed because sh.close() disposes the shell and its
					// widgets right after the thread is started.
					final HashMap<String, String> data1Log = new HashMap<String, String>();
					final HashMap<String, String> data2Log = new HashMap<String, String>();
					String dataToSend = "";
					// Index 0 is sent as 4 and indices 1 to 3 as themselves. For example, index 2
					// becomes 'i2'. Each value carries a one-letter prefix ('i' before numbers,
					// 'a' before addresses, 's' before other text), which the cache update later
					// strips with substring(1).
					if(cbSyslogMode.getSelectionIndex() == 0)
						dataToSend = "4";
					else
						dataToSend = cbSyslogMode.getSelectionIndex() + "";
					data1Log.put(".1.3.6.1.4.1.3181." + devType[0] + ".1." + devId[0] + ".1.4.1.0", "i" + dataToSend);
					// The server address and the port syslog values go into a second map that is
					// filled only when the mode is not 4. Ports whose combo has no selection are
					// left out.
					if(!dataToSend.equals("4")) {
						data2Log.put(".1.3.6.1.4.1.3181." + devType[0] + ".1." + devId[0] + ".1.4.2.0", "a" + txtSyslogSrvIp.getText());
						for(int i = 0; i < cbSysPortEv.length; i++) {
							if(cbSysPortEv[i].getSelectionIndex() < 0)
								continue;
							if(cbSysPortEv[i].getSelectionIndex() == 0)
								dataToSend = "4";
							else
								dataToSend = cbSysPortEv[i].getSelectionIndex() + "";
							data2Log.put(".1.3.6.1.4.1.3181." + devType[0] + ".1." + devId[0] + ".1.4.11.1.2." + (i + 1), "i" + dataToSend);
						}
					}
					// SMTP settings are split into three maps. The first holds the alert state.
					// The second holds the details, filled only when the alert is on. The third
					// holds account and password, filled only when authentication is on as well.
					final HashMap<String, String> data1Smtp = new HashMap<String, String>();
					final HashMap<String, String> data2Smtp = new HashMap<String, String>();
					final HashMap<String, String> data3Smtp = new HashMap<String, String>();
					if(btEmailAlert.getSelection())
						dataToSend = "1";
					else
						dataToSend = "2";
					data1Smtp.put(".1.3.6.1.4.1.3181." + devType[0] + ".1." + devId[0] + ".1.4.3.0", "i" + dataToSend);
					if(!dataToSend.equals("2")) {
						data2Smtp.put(".1.3.6.1.4.1.3181." + devType[0] + ".1." + devId[0] + ".1.4.4.0", "a" + txtSmtpAddr.getText());
						data2Smtp.put(".1.3.6.1.4.1.3181." + devType[0] + ".1." + devId[0] + ".1.4.5.0", "s" + txtSmtpSender.getText());
						for(int i = 0; i < cbSmtpPortEv.length; i++) {
							if(cbSmtpPortEv[i].getSelectionIndex() < 0)
								continue;
							if(cbSmtpPortEv[i].getSelectionIndex() == 0)
								dataToSend = "4";
							else
								dataToSend = cbSmtpPortEv[i].getSelectionIndex() + "";
							data2Smtp.put(".1.3.6.1.4.1.3181." + devType[0] + ".1." + devId[0] + ".1.4.11.1.3." + (i + 1), "i" + dataToSend);
						}
						// All six recipient fields are written, so clearing a field sends an empty
						// string for that slot.
						for(int i = 0; i < txtSmtpEmailRcp.length; i++)
							data2Smtp.put(".1.3.6.1.4.1.3181." + devType[0] + ".1." + devId[0] + ".1.4.9.1.2." + (i + 1), "s" + txtSmtpEmailRcp[i].getText());
						dataToSend = "";
						if(btSmtpAuth.getSelection())
							dataToSend = "1";
						else
							dataToSend = "2";
						data2Smtp.put(".1.3.6.1.4.1.3181." + devType[0] + ".1." + devId[0] + ".1.4.6.0", "i" + dataToSend);
						if(dataToSend.equals("1")) {
							data3Smtp.put(".1.3.6.1.4.1.3181." + devType[0] + ".1." + devId[0] + ".1.4.7.0", "s" + txtSmtpMailAccount.getText());
							data3Smtp.put(".1.3.6.1.4.1.3181." + devType[0] + ".1." + devId[0] + ".1.4.8.0", "s" + txtSmtpMailPass.getText());
						}
					}
					
					// Each event row is packed into one value: the syslog box adds 1, the SMTP box
					// adds 2, and a disabled box adds nothing even if ticked. For example, both
					// enabled with only SMTP ticked gives 2, and both ticked gives 3.
					final HashMap<String, String> dataSysEv = new HashMap<String, String>();
					int val = 0;
					if(btEvSysColdRes.isEnabled() && btEvSysColdRes.getSelection())
						val++;
					if(btEvSmtpColdRes.isEnabled() && btEvSmtpColdRes.getSelection())
						val = val + 2;
					// The value 4 is used only when at least one box of the row is enabled and
					// no enabled box is ticked; a disabled box counts as unticked, as in the sums.
					if((btEvSysColdRes.isEnabled() || btEvSmtpColdRes.isEnabled()) && val == 0)
						val = 4;
					// When both boxes of a row are disabled, val stays 0 and the key is left out,
					// so the device value for that row is not sent.
					if(val != 0)
						dataSysEv.put(".1.3.6.1.4.1.3181." + devType[0] + ".1." + devId[0] + ".1.4.10.1.2.1", "i" + val);
					
					val = 0;
					if(btEvSysAuthFail.isEnabled() && btEvSysAuthFail.getSelection())
						val++;
					if(btEvSmtpAuthFail.isEnabled() && btEvSmtpAuthFail.getSelection())
						val = val + 2;
					if((btEvSysAuthFail.isEnabled() || btEvSmtpAuthFail.isEnabled()) && val == 0)
						val = 4;
					if(val != 0)
						dataSysEv.put(".1.3.6.1.4.1.3181." + devType[0] + ".1." + devId[0] + ".1.4.10.1.4.1", "i" + val);
					
					val = 0;
					if(btEvSysRingCh.isEnabled() && btEvSysRingCh.getSelection())
						val++;
					if(btEvSmtpRingCh.isEnabled() && btEvSmtpRingCh.getSelection())
						val = val + 2;
					if((btEvSysRingCh.isEnabled() || btEvSmtpRingCh.isEnabled()) && val == 0)
						val = 4;
					if(val != 0)
						dataSysEv.put(".1.3.6.1.4.1.3181." + devType[0] + ".1." + devId[0] + ".1.4.10.1.5.1", "i" + val);
					
					// The SNMP sets run on a worker thread so the UI thread is not blocked. Each
					// event manager call is passed back with syncExec, after an isDisposed check,
					// because the display may already be gone by then.
					new Thread(new Runnable() {
						public void run() {
							if(!GuiDisplay.getDisplayInstance().isDisposed()) {
								GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
									public void run() {
										EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND, al.bundle.getString("msg.txt36") + " [System Event Log]", false);
									}
								});
							}
							
							DeviceGetSetDataSNMP sender = new DeviceGetSetDataSNMP(device);
							// The mode is sent first, and the second log map only if that set
							// succeeded, so a failed mode set also skips the server and port
							// values. On success, each sent key is copied into the cached map
							// without its prefix. For example, 'i2' is stored as '2' under
							// swSyslogStatus.0.
							boolean test1Log = sender.setSELVEVIODeviceData(data1Log, 1);
							boolean test2Log = true;
							if(test1Log) {
								if(data1Log.containsKey(".1.3.6.1.4.1.3181." + devType[0] + ".1." + devId[0] + ".1.4.1.0"))
									device.getDeviceHashMapDataSNMP().put("swSyslogStatus.0", data1Log.get(".1.3.6.1.4.1.3181." + devType[0] + ".1." + devId[0] + ".1.4.1.0").substring(1));
								if(data2Log.size() > 0) {
									test2Log = sender.setSELVEVIODeviceData(data2Log, 1);
									if(test2Log) {
										if(data2Log.containsKey(".1.3.6.1.4.1.3181." + devType[0] + ".1." + devId[0] + ".1.4.2.0"))
											device.getDeviceHashMapDataSNMP().put("swSyslogServerAddr.0", data2Log.get(".1.3.6.1.4.1.3181." + devType[0] + ".1." + devId[0] + ".1.4.2.0").substring(1));
										// Copies ports 1 to portCount. With an unlisted device
										// type portCount is 0, so no port values are copied back,
										// even though they may have been sent.
										for(int i = 0; i < portCount[0]; i++)
											if(data2Log.containsKey(".1.3.6.1.4.1.3181." + devType[0] + ".1." + devId[0] + ".1.4.11.1.2." + (i + 1)))
												device.getDeviceHashMapDataSNMP().put("swSyslogPortEventLog." + (i + 1), data2Log.get(".1.3.6.1.4.1.3181." + devType[0] + ".1." + devId[0] + ".1.4.11.1.2." + (i + 1)).substring(1));
									}
								}
							}
							
							// The SMTP group is sent whatever the log result was. data2Smtp and
							// data3Smtp are sent only after the alert state set succeeds, and
							// data3Smtp does not wait on the result of data2Smtp.
							boolean test1Smtp = sender.setSELVEVIODeviceData(data1Smtp, 1);
							boolean test2Smtp = true;
							boolean test3Smtp = true;
							if(test1Smtp) {
								if(data1Smtp.containsKey(".1.3.6.1.4.1.3181." + devType[0] + ".1." + devId[0] + ".1.4.3.0"))
									device.getDeviceHashMapDataSNMP().put("swSyslogEmailAlertStatus.0", data1Smtp.get(".1.3.6.1.4.1.3181." + devType[0] + ".1." + devId[0] + ".1.4.3.0").substring(1));
								if(data2Smtp.size() > 0) {
									test2Smtp = sender.setSELVEVIODeviceData(data2Smtp, 1);
									if(test2Smtp) {
										if(data2Smtp.containsKey(".1.3.6.1.4.1.3181." + devType[0] + ".1." + devId[0] + ".1.4.4.0"))
											device.getDeviceHashMapDataSNMP().put("swSyslogEmailAlertAddr.0", data2Smtp.get(".1.3.6.1.4.1.3181." + devType[0] + ".1." + devId[0] + ".1.4.4.0").substring(1));
										if(data2Smtp.containsKey(".1.3.6.1.4.1.3181." + devType[0] + ".1." + devId[0] + ".1.4.5.0"))
											device.getDeviceHashMapDataSNMP().put("swSyslogEmailAlertSender.0", data2Smtp.get(".1.3.6.1.4.1.3181." + devType[0] + ".1." + devId[0] + ".1.4.5.0").substring(1));
										if(data2Smtp.containsKey(".1.3.6.1.4.1.3181." + devType[0] + ".1." + devId[0] + ".1.4.6.0"))
											device.getDeviceHashMapDataSNMP().put("swSyslogEmailAlertAuthentication.0", data2Smtp.get(".1.3.6.1.4.1.3181." + devType[0] + ".1." + devId[0] + ".1.4.6.0").substring(1));
										for(int i = 0; i < portCount[0]; i++)
											if(data2Smtp.containsKey(".1.3.6.1.4.1.3181." + devType[0] + ".1." + devId[0] + ".1.4.11.1.3." + (i + 1)))
												device.getDeviceHashMapDataSNMP().put("swSyslogPortEventSMTP." + (i + 1), data2Smtp.get(".1.3.6.1.4.1.3181." + devType[0] + ".1." + devId[0] + ".1.4.11.1.3." + (i + 1)).substring(1));
										for(int i = 0; i < 6; i++)
											if(data2Smtp.containsKey(".1.3.6.1.4.1.3181." + devType[0] + ".1." + devId[0] + ".1.4.9.1.2." + (i + 1)))
												device.getDeviceHashMapDataSNMP().put("swSyslogEmailAlertRcptEmailAddr." + (i + 1), data2Smtp.get(".1.3.6.1.4.1.3181." + devType[0] + ".1." + devId[0] + ".1.4.9.1.2." + (i + 1)).substring(1));
									}
								}
								if(data3Smtp.size() > 0) {
									test3Smtp = sender.setSELVEVIODeviceData(data3Smtp, 1);
									if(test3Smtp) {
										if(data3Smtp.containsKey(".1.3.6.1.4.1.3181." + devType[0] + ".1." + devId[0] + ".1.4.7.0"))
											device.getDeviceHashMapDataSNMP().put("swSyslogEmailAlertAccount.0", data3Smtp.get(".1.3.6.1.4.1.3181." + devType[0] + ".1." + devId[0] + ".1.4.7.0").substring(1));
										if(data3Smtp.containsKey(".1.3.6.1.4.1.3181." + devType[0] + ".1." + devId[0] + ".1.4.8.0"))
											device.getDeviceHashMapDataSNMP().put("swSyslogEmailAlertPassword.0", data3Smtp.get(".1.3.6.1.4.1.3181." + devType[0] + ".1." + devId[0] + ".1.4.8.0").substring(1));
									}
								}
							}
							
							
							// The event rows are sent on their own, with no dependency on the log
							// or SMTP results. An empty map is not sent and counts as success.
							boolean testSysEv = true;
							if(dataSysEv.size() > 0) {
								testSysEv = sender.setSELVEVIODeviceData(dataSysEv, 1);
								if(testSysEv) {
									if(dataSysEv.containsKey(".1.3.6.1.4.1.3181." + devType[0] + ".1." + devId[0] + ".1.4.10.1.2.1"))
										device.getDeviceHashMapDataSNMP().put("swSyslogDeviceColdStartEvent.1", dataSysEv.get(".1.3.6.1.4.1.3181." + devType[0] + ".1." + devId[0] + ".1.4.10.1.2.1").substring(1));
									if(dataSysEv.containsKey(".1.3.6.1.4.1.3181." + devType[0] + ".1." + devId[0] + ".1.4.10.1.3.1"))
										device.getDeviceHashMapDataSNMP().put("swSyslogDeviceWarmStartEvent.1", dataSysEv.get(".1.3.6.1.4.1.3181." + devType[0] + ".1." + devId[0] + ".1.4.10.1.3.1").substring(1));
									if(dataSysEv.containsKey(".1.3.6.1.4.1.3181." + devType[0] + ".1." + devId[0] + ".1.4.10.1.4.1"))
										device.getDeviceHashMapDataSNMP().put("swSyslogAuthenticationFailureEvent.1", dataSysEv.get(".1.3.6.1.4.1.3181." + devType[0] + ".1." + devId[0] + ".1.4.10.1.4.1").substring(1));
									if(dataSysEv.containsKey(".1.3.6.1.4.1.3181." + devType[0] + ".1." + devId[0] + ".1.4.10.1.5.1"))
										device.getDeviceHashMapDataSNMP().put("swSyslogMRingTopologyChangeEvent.1", dataSysEv.get(".1.3.6.1.4.1.3181." + devType[0] + ".1." + devId[0] + ".1.4.10.1.5.1").substring(1));
								}
							}
							
							// Flags of groups that were not sent stay true, so testFin is false
							// only when an attempted set failed. The non-short-circuit & gives the
							// same result as && for these booleans.
							final boolean testFin = (test1Log & test2Log & test1Smtp & test2Smtp & test3Smtp & testSysEv);
							
							
							// A single accepted or error device event reports the combined result
							// of all the sets made above.
							if(!GuiDisplay.getDisplayInstance().isDisposed()) {
								GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
									public void run() {
										if(testFin)
											EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED, al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + " [System Event Log]", false);
										else
											EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [System Event Log]", false);
									}
								});
							}
						}
					}).start();
					// Closes the dialog at once without waiting for the worker. Success or failure
					// is reported only later, through the device event.
					sh.close();
				} else {
					MessageBox mb = new MessageBox(sh, SWT.ICON_ERROR);
					mb.setText(al.bundle.getString("global.error1"));
					mb.setMessage(al.bundle.getString("global.error2"));
					mb.open();
				}
			}
		});
		
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.FILL;
		Button btClose = new Button(grp, SWT.PUSH);
		btClose.setText(al.bundle.getString("global.buttonClose"));
		btClose.setLayoutData(grpGd);
		// Closing discards the edits: nothing is sent and the cached map is left unchanged.
		btClose.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				sh.close();
			}
		});		
		
		// The layout is attached last, and pack sizes the shell to its content, including the
		// variable number of port rows.
		sh.setLayout(shGl);
		sh.pack();
		sh.open();
		// Runs the display's event loop until the shell is disposed by Close, Apply or the title
		// bar close box. This method therefore returns only after the dialog is gone.
		while(!sh.isDisposed()) {
			if(!GuiDisplay.getDisplayInstance().readAndDispatch())
				GuiDisplay.getDisplayInstance().sleep();
		}
	}
}
