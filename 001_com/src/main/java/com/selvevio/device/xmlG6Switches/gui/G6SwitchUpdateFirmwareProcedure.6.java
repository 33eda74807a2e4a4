/*
 * Builds and drives an SWT window for pushing one firmware file to the G6 devices whose IPs are in
 * ipList, showing a row per device with its own progress bar and log link. The display method lays
 * out four areas (file selection, reboot option, status table, action buttons) and wires listeners
 * that fill the firmware fields, reset rows and call startUpdateProcedure, finishUpdateProcedure
 * or the schedule window. The four IP lists and the updateInfo map, which is keyed by IP, are
 * shared state that the start handler and the summary label read and move entries between. In
 * client mode a file choice goes to startClientServerUpdateProcedure instead of enabling the local
 * start button. The window sets the global firmwareUpdateInProgress flag on opening, and its close
 * paths clear it.
 */
package com.selvevio.device.xmlG6Switches.gui;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.applicationLogic.LogShortFormatter;
import com.selvevio.client_server.beans.DeviceFirmwareUpdateProcedure;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.gui.GuiActions;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.gui.GuiLogicAndAdditionalWindows;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager;
import com.selvevio.log.NmpLogManager;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Class manages the firmware update procedure for different G6 devices.
 */
public class G6SwitchUpdateFirmwareProcedure {

	/**
	 * Referenced from the anonymous listeners; it must point at this instance before the window is
	 * shown, or every handler that uses it fails.
	 */
	private G6SwitchUpdateFirmwareProcedure this_obj;
	/**
	 * When false, the close handler vetoes every attempt to close the shell, including the Close
	 * button.
	 */
	private boolean closeAllowed = true;
	/**
	 * Switches the start button between starting (false) and finishing (true), and makes closing
	 * ask for confirmation while true.
	 */
	private boolean inProgress = false;
	/**
	 * In client mode a true value stops the close handler from calling finishUpdateProcedure on
	 * the server bean.
	 */
	private boolean wasScheduled = false;
	/**
	 * Passed unchanged to startUpdateProcedure when the start button is pressed.
	 */
	private boolean multiThread = false;
	private File firmware;
	private String originalFileName;
	private String releaseVersion;
	/**
	 * Stays -1 until a firmware file is chosen; then it is length*2 plus length/2, so a 1000-byte
	 * file gives 2000 + 500 = 2500.
	 */
	private int fileSize = -1;
	/**
	 * Set to the number of devices in ipList when a file is chosen, and used as the maximum of the
	 * total progress bar.
	 */
	private int maxSize = -1;
	/**
	 * Loaded from the deleteFwFile config entry when that entry is non-empty, otherwise left
	 * false; refreshed from the checkbox at start.
	 */
	private boolean deleteFirmware;
	/**
	 * Devices still waiting; the start handler moves failed or in-progress IPs back here before a
	 * rerun.
	 */
	private ArrayList<String> ipList;
	private ArrayList<String> ipListInProgress;
	private ArrayList<String> ipListFinishedOk;
	private ArrayList<String> ipListFinishedError;
	/**
	 * One SwitchUpdateInfo per IP, holding that row's table item, progress bar and log link so
	 * that status can be written back to the right row.
	 */
	private HashMap<String, SwitchUpdateInfo> updateInfo;
	private Logger logger;
	private String logFilePath;
	/**
	 * Mirrors the reboot checkbox, which also starts checked, so both agree until the user toggles
	 * it.
	 */
	private boolean reboot = true;
	private ApplicationLogic al;
	private Shell parentShell;

	private Shell shell;
	private Table statusTable;
	private ProgressBar totalBar;
	private Button btStartUpdate;
	private Button btFileSelect;
	private Button btLogFile;
	private Button btReboot;
	private Button btScheduleUpdate;
	private Button btClose;
	private Label lUpdateStatus;
	private Label lName;
	private Label lReleaseVer;
	private Label lStatus;
	private ProgressBar fileUploadBar;
	private Label lLogPath;
	private Button deleteFirmwareFile;
	
	// Client server mode
	private DeviceFirmwareUpdateProcedure deviceFirmwareUpdateProcedureBean = null;

	/**
	 * Display window with a progress bar to show the progress.
	 */
	private void displayProgressBarWindow () {

		
		// Set before any widget is built and cleared only by the close handler, so a vetoed close
		// leaves it true.
		GuiApplicationMain.firmwareUpdateInProgress = true;		
		if (parentShell != null) {
			shell = new Shell(parentShell, SWT.SHELL_TRIM);
            shell.setImage (parentShell.getImage());
		} else {
			shell = new Shell(GuiDisplay.getDisplayInstance(), SWT.SHELL_TRIM);
		}
		// A parent shell gives the window the parent's icon and keeps it attached to that window;
		// without one it is a top-level shell on the shared display.
		shell.setText(al.bundle.getString("popup.dev.txt22"));
		GridLayout shGl = new GridLayout();
		shGl.numColumns = 1;
		GridData shellGd = new GridData();
		shellGd.grabExcessHorizontalSpace = true;
		shellGd.horizontalAlignment = GridData.FILL;
		shellGd.grabExcessVerticalSpace = true;
		shellGd.verticalAlignment = GridData.FILL;
		
		// The three content groups go inside a scrolled composite so that a long device table can
		// still be reached in a small window.
		ScrolledComposite sc = new ScrolledComposite(shell, SWT.H_SCROLL | SWT.V_SCROLL);
		sc.setLayoutData(shellGd);
		RowLayout rl = new RowLayout(SWT.VERTICAL);
		rl.fill = true;
		Composite container = new Composite(sc, SWT.NONE);
		container.setLayout(rl);
		
		// Group 1
		
		Group grp = new Group(container, SWT.NONE);
		grp.setText(al.bundle.getString("info.txt861"));
		grp.setLayoutData(new RowData());
		GridLayout grpGl = new GridLayout();
		grpGl.numColumns = 2;
		grpGl.makeColumnsEqualWidth = false;
		GridData grpGd = new GridData();
		grpGd.horizontalSpan = 2;
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.FILL;
		grpGd.widthHint = 500;
		btFileSelect = new Button (grp, SWT.PUSH);
		btFileSelect.setText (al.bundle.getString("info.txt862"));
		btFileSelect.setLayoutData(grpGd);
		grpGd = new GridData (GridData.BEGINNING, GridData.CENTER, false, false);
		Label l = new Label(grp, SWT.NONE);
		// The caption beside lStatus reads as a status in client mode and uses a different text
		// otherwise, because lStatus shows the firmware folder only in local mode.
		l.setText ((al.nmpClientMode ? al.bundle.getString("global.status") : al.bundle.getString("info.txt291")) + ":");
		l.setLayoutData(grpGd);
		if (al.nmpClientMode) {
			// Label that displays status
			lStatus = new Label(grp, SWT.NONE);
			lStatus.setText(al.bundle.getString("info.txt864"));
			lStatus.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
			// Progress bar for the file upload
			fileUploadBar = new ProgressBar(grp, SWT.BORDER | SWT.SMOOTH);
			fileUploadBar.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));
		} else {
			// Label that displays status
			lStatus = new Label(grp, SWT.NONE);
			lStatus.setText(al.bundle.getString("info.txt864"));
			lStatus.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		}
		grpGd = new GridData (GridData.BEGINNING, GridData.CENTER, false, false);
		l = new Label(grp, SWT.NONE);
		l.setText (al.bundle.getString("info.txt590") + ":");
		l.setLayoutData(grpGd);
		grpGd = new GridData (GridData.FILL, GridData.CENTER, true, false);
		lName = new Label(grp, SWT.NONE);
		lName.setText(al.bundle.getString("info.txt864"));
		lName.setLayoutData(grpGd);
		grpGd = new GridData (GridData.BEGINNING, GridData.CENTER, false, false);
		l = new Label(grp, SWT.NONE);
		l.setText (al.bundle.getString("info.txt949") + ":");
		l.setLayoutData(grpGd);
		grpGd = new GridData (GridData.FILL, GridData.CENTER, true, false);
		lReleaseVer = new Label(grp, SWT.NONE);
		lReleaseVer.setText("");
		lReleaseVer.setLayoutData(grpGd);
		grpGd = new GridData (GridData.BEGINNING, GridData.CENTER, false, false);
		l = new Label(grp, SWT.NONE);
        l.setText(al.bundle.getString("firmwareUpdate.deleteFileFromDevice") + ":");
        l.setLayoutData(grpGd);
        grpGd = new GridData(GridData.FILL, GridData.CENTER, true, false);
        deleteFirmwareFile = new Button(grp, SWT.CHECK);
        deleteFirmwareFile.setLayoutData(grpGd);
        // An empty config value keeps deleteFirmware at false; any value other than "true" also
        // gives false.
        if (!((String)al.getApplicationConfigData().get("deleteFwFile")).equals(""))
        	deleteFirmware = ((String)al.getApplicationConfigData().get("deleteFwFile")).equals("true") ? true : false;
        deleteFirmwareFile.setSelection(deleteFirmware);
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.FILL;
		grpGd.horizontalSpan = 2;
		new Label(grp, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(grpGd);
		grpGd = new GridData();
		l = new Label (grp, SWT.NONE);
		l.setText(al.bundle.getString("info.txt865") + ":");
		l.setLayoutData(grpGd);
		grpGd = new GridData ();
		btLogFile = new Button(grp, SWT.CHECK);
		btLogFile.setLayoutData(grpGd);
		// The log-file checkbox stays disabled until a firmware file is loaded, so a log path can
		// only be picked once there is something to update.
		btLogFile.setEnabled(false);
		grpGd = new GridData();
		l = new Label (grp, SWT.NONE);
		l.setText(al.bundle.getString("info.txt866") + ":");
		l.setLayoutData(grpGd);
		grpGd = new GridData ();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.FILL;
		lLogPath = new Label(grp, SWT.NONE);
		lLogPath.setText(al.bundle.getString("info.txt867"));
		lLogPath.setLayoutData(grpGd);
		grp.setLayout(grpGl);
		
		// Group 2
		
		grp = new Group(container, SWT.NONE);
		grp.setText(al.bundle.getString("info.txt428") + " (" + al.bundle.getString("info.txt37") + " <= 10.4.2" + ")");
		grp.setLayoutData(new RowData());
		grpGl = new GridLayout();
		grpGl.numColumns = 1;
		grpGl.makeColumnsEqualWidth = false;
		grpGd = new GridData ();
		l = new Label (grp, SWT.NONE);
		l.setText(al.bundle.getString("firmwareUpdate.deleteMessage"));
		l.setLayoutData(grpGd);
		grpGd = new GridData ();
		btReboot = new Button(grp, SWT.CHECK);
		btReboot.setText(al.bundle.getString("info.txt428"));
		btReboot.setLayoutData(grpGd);
		btReboot.setSelection(true);
		// Keeps the reboot field in step with the checkbox; the start handler later disables the
		// checkbox so the value cannot change during a run.
		btReboot.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				reboot = btReboot.getSelection();				
			}
		});
		grp.setLayout(grpGl);
		
		// Group 3
		
		grp = new Group(container, SWT.NONE);
		grp.setText(al.bundle.getString("info.txt868"));
		grp.setLayoutData(new RowData());
		grpGl = new GridLayout();
		grpGl.numColumns = 1;
		grpGl.makeColumnsEqualWidth = false;
		grpGd = new GridData ();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.FILL;
		grpGd.heightHint = 300;
		statusTable = new Table(grp, SWT.BORDER);
		statusTable.setHeaderVisible(true);
		statusTable.setLinesVisible(true);
		// Seven columns: IP, per-device progress bar, four text columns (indexes 2 to 5) that the
		// start handler clears, and the log link.
		for (int i = 0; i < 7; i++ )
			new TableColumn(statusTable, SWT.NONE);
		statusTable.getColumn(0).setText(al.bundle.getString("ipReq.ip"));
		statusTable.getColumn(1).setText(al.bundle.getString("info.txt869"));
		statusTable.getColumn(2).setText(al.bundle.getString("info.txt870"));
		statusTable.getColumn(3).setText(al.bundle.getString("info.txt871"));
		statusTable.getColumn(4).setText(al.bundle.getString("info.txt872"));
		statusTable.getColumn(5).setText(al.bundle.getString("info.txt868"));
		statusTable.getColumn(6).setText(al.bundle.getString("config.txt27"));
		
		// Each IP gets a fresh SwitchUpdateInfo put into updateInfo under its IP; a repeated IP
		// would add a second row but leave the map pointing only at the later one.
		for (int i = 0; i < ipList.size(); i++) {
			final String deviceIp = ipList.get(i);
			final SwitchUpdateInfo si = new SwitchUpdateInfo();
			updateInfo.put(ipList.get(i), si);
			TableItem item = new TableItem(statusTable, SWT.NONE);
			item.setText(ipList.get(i));
			// Progress bars and links are child widgets of the table, placed over cells with
			// TableEditors that grab the whole cell, because table cells cannot hold widgets
			// themselves.
			ProgressBar bar = new ProgressBar(statusTable, SWT.SMOOTH);
			bar.setSelection(0);
			TableEditor editor = new TableEditor(statusTable);
			editor.grabVertical = true;
			editor.grabHorizontal = true;
			editor.setEditor(bar, item, 1);
			Link logLink = new Link(statusTable, SWT.NONE);
			logLink.setText("<a>" + al.bundle.getString("config.txt27")+"</a>");
			logLink.setEnabled(false);
			logLink.addSelectionListener(new SelectionAdapter () {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// The status is read at click time, so the link shows whichever view fits the
					// device's current state.
					int test = si.getSwitchUpdateStatus();
					DeviceObject dev = DevicesList.getDevicesListInstance().getDeviceObject(deviceIp);
					// Nothing opens if the device list no longer holds an entry for this IP.
					if(dev != null){
					// Status 0 or 1 opens the device's last update log; any other value opens the
					// live install progress for the same device.
					if (test == 0 || test == 1) {
						// Status 0 or 1: show the last update log
						new G6ActionProgressTester(parentShell, dev, "last_update_log").displayActionProgressWindow(false);
					} else {
						// Any other status: show the install progress
						new G6ActionProgressTester(parentShell, dev, "files.firmware.install_software_update").displayActionProgressWindow(false);
					}
					}
					}
				});
			editor = new TableEditor(statusTable);
			editor.grabVertical = true;
			editor.grabHorizontal = true;
			editor.setEditor(logLink, item, 6);
			// Handing the widgets to the SwitchUpdateInfo lets other code find a row's table item,
			// bar and link through updateInfo by IP.
			si.setTableItem(item);
			si.setProgressBar(bar);
			si.setLogLink(logLink);
		}
		statusTable.getColumn(0).setWidth(100);
		statusTable.getColumn(1).setWidth(100);
		statusTable.getColumn(2).setWidth(75);
		statusTable.getColumn(3).setWidth(75);
		statusTable.getColumn(4).setWidth(150);
		statusTable.getColumn(5).setWidth(250);
		statusTable.getColumn(6).setWidth(70);
		statusTable.setLayoutData(grpGd);
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.FILL;
		lUpdateStatus = new Label(grp, SWT.NONE);
		// Summary counts come straight from the sizes of the four lists; at this point only ipList
		// is expected to be non-empty.
		lUpdateStatus.setText (al.bundle.getString("info.txt868") + ": " + ipList.size() + " " + al.bundle.getString("info.txt873")
				+ ", " + ipListInProgress.size() + " " + al.bundle.getString("info.txt874")
				+ ", " + ipListFinishedOk.size() + " " + al.bundle.getString("info.txt875")
				+ ", " + ipListFinishedError.size() + " " + al.bundle.getString("info.txt876") + ".");
		lUpdateStatus.setLayoutData(grpGd);
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.FILL;
		l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("info.txt877"));
		l.setLayoutData(grpGd);
		grpGd = new GridData ();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.FILL;
		totalBar = new ProgressBar(grp, SWT.SMOOTH);
		totalBar.setSelection(0);
		totalBar.setLayoutData(grpGd);
		grp.setLayout(grpGl);
		
		// Finalize
		container.pack();
		sc.setContent(container);
		GridData shGd = new GridData ();
		shGd.grabExcessHorizontalSpace = true;
		shGd.horizontalAlignment = GridData.FILL;
		grp = new Group (shell, SWT.NONE);
		grp.setLayoutData(shGd);
		grpGl = new GridLayout ();
		grpGl.numColumns = 3;
		grpGl.makeColumnsEqualWidth = true;
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.FILL;
		// Start and schedule buttons stay disabled until a firmware file has been loaded, either
		// by the file dialog or by the preload at the end of this method.
		btStartUpdate = new Button(grp, SWT.PUSH);
		btStartUpdate.setText(al.bundle.getString("info.txt878"));
		btStartUpdate.setLayoutData(grpGd);
		btStartUpdate.setEnabled(false);
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.FILL;
		btScheduleUpdate = new Button (grp, SWT.PUSH);
		btScheduleUpdate.setText (al.bundle.getString("info.txt879"));
		btScheduleUpdate.setLayoutData(grpGd);
		btScheduleUpdate.setEnabled(false);
		
		//Show the "pro" image if the standard variant is used.
		if(Nmpv2LicenseManager.getLicenseManager().isStandardVariant() && 
				GuiApplicationMain.getGuiApplicationMainInstance().appImages.get("pro") != null){
			btScheduleUpdate.setImage(GuiApplicationMain.getGuiApplicationMainInstance().appImages.get("pro"));
		}
		
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.FILL;
		btClose = new Button (grp, SWT.PUSH);
		btClose.setText(al.bundle.getString("global.buttonClose"));
		btClose.setLayoutData(grpGd);
		grp.setLayout(grpGl);
		shell.addShellListener (new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent e) {
				// Three cases: closing is locked, an update is running (the user confirms, and a
				// yes finishes the procedure), or nothing is running (the window closes at once).
				if (closeAllowed) {
					if (inProgress) {

						MessageBox mb = new MessageBox (this_obj.shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
						mb.setMessage (al.bundle.getString("info.txt880") + "\n" + al.bundle.getString("info.txt881"));
						int response = mb.open();
						// Answering no vetoes the close and leaves the run and the global flag
						// untouched.
						if (response == SWT.NO)
							e.doit = false;
						else {
							e.doit = true;
							GuiApplicationMain.firmwareUpdateInProgress = false;
							finishUpdateProcedure();
						}
					} else {
						// With nothing running, client mode tells the server bean to finish unless
						// the update was handed to the scheduler; any exception from that call is
						// dropped so the window still closes.
						if(al.nmpClientMode && deviceFirmwareUpdateProcedureBean != null){
							if(!wasScheduled){
								try{
								deviceFirmwareUpdateProcedureBean.finishUpdateProcedure();
								} catch(Exception ec){}
							}
						}
		            	e.doit = true;	
		            	GuiApplicationMain.firmwareUpdateInProgress = false;	
					}
				} else {					
					e.doit = false;
				}
			}
		});
		shell.setLayout(shGl);
		// When no stored size is returned the shell is packed to fit its content; either way it
		// cannot shrink below 450 by 300.
		Point windowSize = GuiActions.calculateWindowSize (shell);
		if (windowSize == null)
			shell.pack();
		else
			shell.setSize(windowSize);
		shell.setMinimumSize (450, 300);
		shell.open();
		// Listeners are attached after open(), which still catches every click, because this code
		// runs on the UI thread and events are only dispatched once control returns to the display
		// loop.
		btFileSelect.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog fd = new FileDialog(this_obj.shell, SWT.OPEN | SWT.SINGLE);
				fd.setText(al.bundle.getString("popup.dev.txt22"));
				// The dialog opens in the last firmware folder when the config holds a non-empty
				// one, and otherwise in the platform default.
				fd.setFilterPath (al.getApplicationConfigData().get("lastFirmwarePath") != null && !((String)al.getApplicationConfigData().get("lastFirmwarePath")).equals("") ? (String)al.getApplicationConfigData().get("lastFirmwarePath") : null);
				String[] filterExt = { "*"};
				fd.setFilterExtensions(filterExt);
				String selected = fd.open();
				if (selected != null) {
					this_obj.firmware = new java.io.File(selected);
					if (this_obj.firmware != null) {
						// The folder and file name are written to the config so that the next
						// dialog, and the production-mode preload, start from this file.
						al.getApplicationConfigData().put("lastFirmwarePath", this_obj.firmware.getParent());
						al.getApplicationConfigData().put("lastFirmwareName", this_obj.firmware.getName());
						getNewFirmwareReleaseInfo();
						this_obj.originalFileName = this_obj.firmware.getName();
						this_obj.fileSize = (int)(this_obj.firmware.length() * 2 + (int)this_obj.firmware.length() / 2);
						// The total bar counts finished devices, so four devices give a bar from 0
						// to 4; each row's bar is set to a maximum of 5.
						this_obj.maxSize = this_obj.ipList.size();
						this_obj.totalBar.setMaximum(this_obj.maxSize);
						for (int i = 0; i < this_obj.ipList.size(); i++) {
							SwitchUpdateInfo deviceInfo = this_obj.updateInfo.get(this_obj.ipList.get(i));
							if (deviceInfo != null && deviceInfo.getProgressBar() != null && !deviceInfo.getProgressBar().isDisposed())
								deviceInfo.getProgressBar().setMaximum(5);
						}
						getNewFirmwareReleaseInfo();
						// Client mode hands the chosen file to the server procedure at once; local
						// mode only shows the file details and enables the buttons.
						if(al.nmpClientMode){
							// start the procedure using the deviceFirmwareUpdateBean
							startClientServerUpdateProcedure();
						}else{
							lStatus.setText(this_obj.firmware.getParent());
							lName.setText(this_obj.firmware.getName());
							lReleaseVer.setText(this_obj.releaseVersion != null ? this_obj.releaseVersion : "-");
							btStartUpdate.setEnabled (true);
							//Activate Schedule Update Button if the standard variant is not in use:
							if(!Nmpv2LicenseManager.getLicenseManager().isStandardVariant()){
								btScheduleUpdate.setEnabled(true);
							}
							btLogFile.setEnabled(true);
						}
					} else {
						btStartUpdate.setEnabled(false);
						btScheduleUpdate.setEnabled(false);
						btLogFile.setEnabled(false);
					}
				}
			}
		});
		btLogFile.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btLogFile.getSelection()) {
					// A save dialog filtered to CSV; a name without the extension gets it added,
					// so "report" becomes "report.csv" while "report.csv" is kept as it is.
					FileDialog fd = new FileDialog(this_obj.shell, SWT.SAVE | SWT.SINGLE);
					fd.setText(al.bundle.getString("info.txt866"));
					String[] filterExt = { "*.csv" };
					fd.setFilterExtensions(filterExt);
					String selected = fd.open();
					if (selected != null) {
						java.io.File f = new java.io.File(selected.endsWith(".csv") ? selected : selected + ".csv");
						lLogPath.setText(f.getAbsolutePath());
						this_obj.logFilePath = f.getAbsolutePath();
					} else {
						// Cancelling the dialog unchecks the box, so the box stays checked only
						// while a log path is set.
						btLogFile.setSelection(false);
					}
				} else {
					// Unchecking clears the stored path and puts the placeholder text back.
					lLogPath.setText(al.bundle.getString("info.txt867"));
					this_obj.logFilePath = null;
				}
			}
		});
		btStartUpdate.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The same button starts a run when idle and, once its text has changed, finishes
				// the running procedure.
				if (!inProgress) {
					if (this_obj.ipList.size() > 0) {
						// Only devices with a status other than 0 are reset: their text columns 2
						// to 5 are cleared, the bar goes back to 0 and the IP moves from the error
						// or in-progress list back into ipList.
						Object[] keyArray = updateInfo.keySet().toArray();
						for (Object key : keyArray) {
							if (updateInfo.get(key).getSwitchUpdateStatus() != 0) {
								TableItem ti = updateInfo.get(key).getTableItem();
								if (ti != null && !ti.isDisposed()) {
									ti.setForeground(ti.getDisplay().getSystemColor(SWT.COLOR_BLACK));
									ti.setText(2, "");
									ti.setText(3, "");
									ti.setText(4, "");
									ti.setText(5, "");
								}
								ProgressBar pb = updateInfo.get(key).getProgressBar();
								if (pb != null && !pb.isDisposed())
									pb.setSelection(0);
								if (this_obj.ipListFinishedError.contains(key)) {
									this_obj.ipListFinishedError.remove(key);
									this_obj.ipList.add((String)key);
								} else if (this_obj.ipListInProgress.contains(key)) {
									this_obj.ipListInProgress.remove(key);
									this_obj.ipList.add((String)key);
								}
							}
						}
						lUpdateStatus.setText(al.bundle.getString("info.txt868") + ": " + this_obj.ipList.size() + " "
								+ al.bundle.getString("info.txt873") + ", " + this_obj.ipListInProgress.size() + " "
								+ al.bundle.getString("info.txt874") + ", " + this_obj.ipListFinishedOk.size() + " " + al.bundle.getString("info.txt875")
								+ ", " + this_obj.ipListFinishedError.size() + " " + al.bundle.getString("info.txt876") + ".");
						// The button text changes to show that pressing it again ends the run.
						btStartUpdate.setText(al.bundle.getString("info.txt205"));
						// All controls that could change the input are disabled for the run; each
						// is checked for disposal first.
						if (btFileSelect != null && !btFileSelect.isDisposed())
							btFileSelect.setEnabled(false);
						if (btLogFile != null && !btLogFile.isDisposed())
							btLogFile.setEnabled(false);
						if (btReboot != null && !btReboot.isDisposed())
							btReboot.setEnabled(false);
						if (btScheduleUpdate != null && !btScheduleUpdate.isDisposed())
							btScheduleUpdate.setEnabled(false);
						if (btClose!= null && !btClose.isDisposed())
							btClose.setEnabled(false);
						inProgress = true;
						if (btLogFile.getSelection()) {
							// The named logger is shared process-wide through java.util.logging;
							// an appending FileHandler is added for the chosen path, and if it
							// cannot be opened the run continues without a file log.
							logger = Logger.getLogger(GuiLogicAndAdditionalWindows.class.getName());
							logger.setLevel(Level.INFO);
							try {
									logger.addHandler(new FileHandler(this_obj.logFilePath, true));
								} catch (IOException e1) {
								}
							Handler[] handlers = logger.getHandlers();
							// Every FileHandler on the logger gets the short formatter, including
							// any attached to the same logger before this run.
							for (int i = 0; i < handlers.length; i++)
								if (handlers[i] instanceof FileHandler)
									((FileHandler)handlers[i]).setFormatter(new LogShortFormatter());
						}
						// The checkbox choice is saved to the config and copied into
						// deleteFirmware before the procedure starts, so the run and the next
						// window both use it.
						al.getApplicationConfigData().put("deleteFwFile", deleteFirmwareFile.getSelection() ? "true" : "false");
						deleteFirmware = deleteFirmwareFile.getSelection();
						startUpdateProcedure(this_obj.multiThread);
					} else {
						// With no device left in ipList there is nothing to start, so only an
						// information box is shown.
						MessageBox mb = new MessageBox (this_obj.shell, SWT.ICON_INFORMATION);
						mb.setMessage(al.bundle.getString("info.txt882"));
						mb.open();
					}
				} else {
					finishUpdateProcedure();
				}
			}
		});
		btScheduleUpdate.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected (SelectionEvent e) {
				// Scheduling disables the controls that would start or change an update, then
				// opens the scheduling window with this shell as its parent.
				btScheduleUpdate.setEnabled(false);
				btStartUpdate.setEnabled(false);
				btFileSelect.setEnabled(false);
				btLogFile.setEnabled(false);
				btReboot.setEnabled(false);
				displayTimeScheduleFirmUpdateWindow(this_obj.shell);
			}
		});
		btClose.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Goes through shell.close() so that the close handler and its confirmation logic
				// run.
				this_obj.shell.close();
				}
			});

		// In production mode the last used firmware file is loaded at once if its saved folder and
		// name are non-empty and the file still exists, giving the same state as choosing it in
		// the dialog.
		if (Nmpv2LicenseManager.getLicenseManager().isModeProduction()) {
			if (!((String)al.getApplicationConfigData().get("lastFirmwarePath")).equals("") && !((String)al.getApplicationConfigData().get("lastFirmwareName")).equals("")) {
				try {
					// The saved folder and name are joined with the platform file separator.
					String path = (String)al.getApplicationConfigData().get("lastFirmwarePath") + System.getProperty("file.separator") + (String)al.getApplicationConfigData().get("lastFirmwareName");
					java.io.File file = new java.io.File(path);
					if (file != null && file.exists()) {
						this_obj.firmware = file;
						this_obj.originalFileName = this_obj.firmware.getName();
						this_obj.fileSize = (int)(this_obj.firmware.length() * 2 + (int)this_obj.firmware.length() / 2);
						this_obj.maxSize = this_obj.ipList.size();
						this_obj.totalBar.setMaximum(this_obj.maxSize);
						for (int i = 0; i < this_obj.ipList.size(); i++) {
							SwitchUpdateInfo deviceInfo = this_obj.updateInfo.get(this_obj.ipList.get(i));
							if (deviceInfo != null && deviceInfo.getProgressBar() != null && !deviceInfo.getProgressBar().isDisposed())
								deviceInfo.getProgressBar().setMaximum(5);
						}
						getNewFirmwareReleaseInfo();
						if(al.nmpClientMode){
							// start the procedure using the deviceFirmwareUpdateBean
							startClientServerUpdateProcedure();
						}else{
							lStatus.setText(this_obj.firmware.getParent());
							lName.setText(this_obj.firmware.getName());
							lReleaseVer.setText(this_obj.releaseVersion != null ? this_obj.releaseVersion : "-");
							btStartUpdate.setEnabled (true);
							//Activate Schedule Update Button if the standard variant is not in use:
							if(!Nmpv2LicenseManager.getLicenseManager().isStandardVariant()){
								btScheduleUpdate.setEnabled(true);
							}
							btLogFile.setEnabled(true);
						}
					} else {
						btStartUpdate.setEnabled(false);
						btScheduleUpdate.setEnabled(false);
						btLogFile.setEnabled(false);
					}
				} catch (Exception e) {
					// Any failure while preloading is only written to the debug log, leaving the
					// window in its no-file state.
					NmpLogManager.getLogManager().debugLog(e);
				}
			}
		}
	}

}
