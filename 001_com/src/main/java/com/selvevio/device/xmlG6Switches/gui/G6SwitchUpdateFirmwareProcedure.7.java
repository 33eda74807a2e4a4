/*
 * Builds and runs an SWT window for a batch firmware update, pushed from an FTP server to devices
 * listed by IP, and shows each device's progress and the overall progress. Each form field is
 * filled from the matching instance field when that field is already set, otherwise from the
 * application config map. When the update starts, the entered values are written back to that map
 * and then passed to startExternalFtpUpdateProcedure. Per-device widgets live in updateInfo, keyed
 * by IP, and the sizes of the four IP lists feed the status line. The inProgress and closeAllowed
 * flags decide what the start button and the window's close event do. Before the window is built,
 * al, ipList, the other three lists, updateInfo and this_obj must all be set, because the code
 * uses them without null checks.
 */
package com.selvevio.device.xmlG6Switches.gui;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.applicationLogic.DesEncrypter;
import com.selvevio.applicationLogic.LogShortFormatter;
import com.selvevio.client_server.beans.DeviceFirmwareUpdateProcedure;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.gui.GuiActions;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.gui.GuiLogicAndAdditionalWindows;
import com.selvevio.gui.MsgBox;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager;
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
import org.eclipse.swt.widgets.Text;

/**
 * Holds the form, progress and flag state that the window's listeners keep reading and changing
 * after displayExternalFtpVersionGui has returned.
 */
public class G6SwitchUpdateFirmwareProcedure {
	/**
	 * Self reference through which the anonymous listeners reach shell and the IP lists; it must
	 * be assigned before any of those listeners fires.
	 */
	private G6SwitchUpdateFirmwareProcedure this_obj = null;

	/**
	 * When false, shellClosed cancels every close attempt, whatever inProgress says, so neither
	 * the title-bar close nor btClose can close the window.
	 */
	private boolean closeAllowed = true;
	/**
	 * Set to true when the start button launches an update. While it is true, the next press of
	 * that button calls finishUpdateProcedure, and closing the window first asks for confirmation.
	 */
	private boolean inProgress = false;
	/**
	 * Read only by the close handler in NMP client mode: when it is true, the bean's
	 * finishUpdateProcedure is not called on an idle close.
	 */
	private boolean wasScheduled = false;

	/**
	 * Pre-fill value for the firmware file name field; when it is null at build time, the build
	 * step may load it from the config map.
	 */
	private String originalFileName;

	/**
	 * Pre-fill values for the form. Any of these still null at build time is looked up in the
	 * config map; an empty stored string leaves it null, so the field falls back to its hard-coded
	 * default.
	 */
	private String ftpFilePath;
	private String ftpAddress;
	private String ftpPort;
	private String ftpUser;
	private String ftpPassword;
	private String ftpClients;
	/**
	 * Overwritten from the deleteFwFile config entry whenever that entry is non-empty, and set
	 * again from the checkbox when the update starts.
	 */
	private boolean deleteFirmware;

	/**
	 * Devices still to run. A restart moves IPs back here from the error and in-progress lists,
	 * and the start button checks this list's size, not the size of updateInfo.
	 */
	private ArrayList<String> ipList;
	private ArrayList<String> ipListInProgress;
	private ArrayList<String> ipListFinishedOk;
	private ArrayList<String> ipListFinishedError;

	/**
	 * One SwitchUpdateInfo per IP in ipList at build time, holding that row's TableItem,
	 * ProgressBar and Link so later updates can find them by IP; it must be non-null before the
	 * window is built.
	 */
	private HashMap<String, SwitchUpdateInfo> updateInfo = null;

	/**
	 * Created only when the log checkbox is ticked at start, with a FileHandler that appends to
	 * logFilePath.
	 */
	private Logger logger = null;
	/**
	 * Non-null only while the log checkbox is ticked and a file has been chosen; the checkbox
	 * listener keeps the two in step.
	 */
	private String logFilePath = null;
	/**
	 * Mirrors the reboot checkbox; the box starts ticked, so both begin as true.
	 */
	private boolean reboot = true;

	/**
	 * Supplies the resource bundle for every label, the config map used to pre-fill and persist
	 * settings, and the client-mode flag read on close.
	 */
	private ApplicationLogic al = null;
	/**
	 * Optional owner. When it is null, the window becomes a top-level shell on the shared display
	 * and gets no icon from a parent.
	 */
	private Shell parentShell;
	private Shell shell;

	private Table statusTable;
	private ProgressBar totalBar;
	private Button btStartUpdate;
	private Button btLogFile;
	private Button btReboot;
	private Button btScheduleUpdate;
	private Button btClose;
	private Label lUpdateStatus;
	private Label lLogPath;
	private Button deleteFirmwareFile;

	/**
	 * Maximum of each per-row progress bar, so a row's bar fills in five steps; the total bar uses
	 * the device count instead.
	 */
	private int bar_max = 5;
	private Text firmwarFilePath;
	private Text firmwarFileName;
	private Text ftpServerAddress;
	private Text ftpServerPort;
	private Text ftpUserName;
	private Text ftpUserPassword;
	private Text ftpMaxClient;

	/**
	 * Update procedure bean, used when running in NMP client mode.
	 */
	private DeviceFirmwareUpdateProcedure deviceFirmwareUpdateProcedureBean =  null;
	
	/**
	 * create window with status info about external FTP firmware update
	 */
	private void displayExternalFtpVersionGui() {
		// Marked as running as soon as the window is built, not when the update starts; both exit
		// paths of the close handler set it back to false.
		GuiApplicationMain.firmwareUpdateInProgress = true;
		
		if (this.parentShell != null) {
			this.shell = new Shell(this.parentShell, SWT.SHELL_TRIM);
			this.shell.setImage(this.parentShell.getImage());
		} else {
			this.shell = new Shell(GuiDisplay.getDisplayInstance(), SWT.SHELL_TRIM);
		}
		this.shell.setText(al.bundle.getString("popup.dev.txt22"));

		// One-column shell layout, with the scrolling form area above and the button group below.
		// It is applied only near the end, once both children exist.
		GridLayout shGl = new GridLayout();
		shGl.numColumns = 1;
		GridData shellGd = new GridData();
		shellGd.grabExcessHorizontalSpace = true;
		shellGd.horizontalAlignment = GridData.FILL;
		shellGd.grabExcessVerticalSpace = true;
		shellGd.verticalAlignment = GridData.FILL;

		// Lets the form scroll when the window is smaller than the packed container; the
		// container's size comes from pack() just before setContent.
		ScrolledComposite sc = new ScrolledComposite(this.shell, SWT.H_SCROLL | SWT.V_SCROLL);
		sc.setLayoutData(shellGd);

		// A vertical RowLayout with fill stacks the groups one under another and stretches each to
		// the same width.
		RowLayout rl = new RowLayout(SWT.VERTICAL);
		rl.fill = true;
		Composite container = new Composite(sc, SWT.NONE);
		container.setLayout(rl);

		Group grp = new Group(container, SWT.NONE);
		grp.setText(al.bundle.getString("firmwareUpdateProcedure.groupTitle"));
		grp.setLayoutData(new RowData());

		// Four columns hold two label/field pairs per row, because every field below is created
		// right after its label.
		GridLayout grpGl = new GridLayout();
		grpGl.numColumns = 4;
		grpGl.makeColumnsEqualWidth = false;

		// ------------------------------------------------------------------------------------------------
		Label l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("info.txt291"));
		l.setLayoutData(new GridData());

		this.firmwarFilePath = new Text(grp, SWT.BORDER);
		GridData gd = new GridData(GridData.FILL, GridData.CENTER, true, false);
		this.firmwarFilePath.setLayoutData(gd);

		// A config value is used only when the field is still null and the stored string is
		// non-empty. The cast and equals need the key to be present in the config map; an absent
		// key throws a NullPointerException.
		if (this.ftpFilePath == null) {
			if (!((String) al.getApplicationConfigData().get(
					"lastFtpFirmwarePath")).equals("")) {
				this.ftpFilePath = (String) al.getApplicationConfigData().get(
						"lastFtpFirmwarePath");
			}
		}
		// Falls back to the root path "/" when neither the field nor the config supplies a path.
		this.firmwarFilePath
				.setText(this.ftpFilePath != null ? this.ftpFilePath : "/");
		// ------------------------------------------------------------------------------------------------
		l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("info.txt590"));
		l.setLayoutData(new GridData());

		this.firmwarFileName = new Text(grp, SWT.BORDER);
		gd = new GridData(GridData.FILL, GridData.CENTER, true, false);
		this.firmwarFileName.setLayoutData(gd);

		// Same fallback pattern as the path; when nothing is found, the name field stays empty.
		if (this.originalFileName == null) {
			if (!((String) al.getApplicationConfigData().get(
					"lastFtpFirmwarePath")).equals("")) {
				this.originalFileName = (String) al.getApplicationConfigData()
						.get("lastFtpFirmwareName");
			}
		}
		this.firmwarFileName
				.setText(this.originalFileName != null ? this.originalFileName
						: "");
		// ------------------------------------------------------------------------------------------------
		l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("ftp.serverAddress"));
		l.setLayoutData(new GridData());

		this.ftpServerAddress = new Text(grp, SWT.BORDER);
		gd = new GridData(GridData.FILL, GridData.CENTER, true, false);
		this.ftpServerAddress.setLayoutData(gd);

		if (this.ftpAddress == null) {
			if (!((String) al.getApplicationConfigData().get("lastFtpAdress"))
					.equals("")) {
				this.ftpAddress = (String) al.getApplicationConfigData().get(
						"lastFtpAdress");
			}
		}
		this.ftpServerAddress.setText(this.ftpAddress != null ? this.ftpAddress
				: "");
		// ------------------------------------------------------------------------------------------------
		l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("ftp.serverPort"));
		l.setLayoutData(new GridData());

		// The port field gets a narrow 50-pixel width hint and is left-aligned rather than filling
		// its column.
		gd = new GridData(GridData.BEGINNING, GridData.CENTER, true, false);
		gd.widthHint = 50;
		this.ftpServerPort = new Text(grp, SWT.BORDER);

		// The parse only validates the stored value. For example, a stored "2121" passes and is
		// kept, while a stored "abc" throws; the exception is swallowed, ftpPort stays null and
		// the field shows 21.
		try {
			if (this.ftpPort == null) {
				if (!((String) al.getApplicationConfigData().get("lastFtpPort"))
						.equals("")) {
					Integer.parseInt((String) al.getApplicationConfigData()
							.get("lastFtpPort"));
					this.ftpPort = (String) al.getApplicationConfigData().get(
							"lastFtpPort");
				}
			}
		} catch (Exception e) {
			// do nothing here...
		}
		// 21 is the standard FTP control port, used when no valid port was found.
		this.ftpServerPort.setText(this.ftpPort != null ? this.ftpPort : "21");
		this.ftpServerPort.setLayoutData(gd);
		// ------------------------------------------------------------------------------------------------
		l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("ftp.userName"));
		l.setLayoutData(new GridData());

		this.ftpUserName = new Text(grp, SWT.BORDER);
		gd = new GridData(GridData.FILL, GridData.CENTER, true, false);
		this.ftpUserName.setLayoutData(gd);

		if (this.ftpUser == null) {
			if (!((String) al.getApplicationConfigData().get("lastFtpUser"))
					.equals("")) {
				this.ftpUser = (String) al.getApplicationConfigData().get(
						"lastFtpUser");
			}
		}
		this.ftpUserName.setText(this.ftpUser != null ? this.ftpUser : "");
		// ------------------------------------------------------------------------------------------------
		l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("ftp.password"));
		l.setLayoutData(new GridData());

		// SWT.PASSWORD masks the typed characters.
		this.ftpUserPassword = new Text(grp, SWT.BORDER | SWT.PASSWORD);
		gd = new GridData(GridData.FILL, GridData.CENTER, true, false);
		this.ftpUserPassword.setLayoutData(gd);

		// The stored password sits encrypted in the config map; it is decrypted here with the same
		// DesEncrypter passphrase that the start listener uses to encrypt it.
		if (this.ftpPassword == null) {
			if (!((String) al.getApplicationConfigData().get("lastFtpPass"))
					.equals("")) {
				DesEncrypter encrypter = new DesEncrypter(
						"PLACEHOLDER_PASSPHRASE");
				this.ftpPassword = encrypter
						.decrypt((String) al.getApplicationConfigData().get(
								"lastFtpPass"));
			}
		}
		this.ftpUserPassword
				.setText(this.ftpPassword != null ? this.ftpPassword : "");
		// ------------------------------------------------------------------------------------------------
		l = new Label(grp, SWT.NONE);
		// The label tells users that 0 means no limit; when nothing is stored, the field defaults
		// to 10.
		l.setText(al.bundle.getString("ftp.maxClients") + " (0 = "
				+ al.bundle.getString("unlimited") + ")");
		l.setLayoutData(new GridData());

		this.ftpMaxClient = new Text(grp, SWT.BORDER);
		gd = new GridData(GridData.FILL, GridData.CENTER, true, false);
		this.ftpMaxClient.setLayoutData(gd);

		if (this.ftpClients == null) {
			if (!((String) al.getApplicationConfigData().get(
					"lastFtpClientsNo")).equals("")) {
				this.ftpClients = (String) al.getApplicationConfigData().get(
						"lastFtpClientsNo");
			}
		}
		this.ftpMaxClient.setText(this.ftpClients != null ? this.ftpClients
				: "10");
		// ------------------------------------------------------------------------------------------------
		l = new Label(grp, SWT.NULL);
		l.setText(al.bundle.getString("firmwareUpdate.deleteFileFromDevice"));
		l.setLayoutData(new GridData());

		this.deleteFirmwareFile = new Button(grp, SWT.CHECK);
		gd = new GridData(GridData.FILL, GridData.CENTER, true, false);
		this.deleteFirmwareFile.setLayoutData(gd);

		// Unlike the other fields, this one reads the config every time, so a non-empty stored
		// value replaces any deleteFirmware value set before the window was built.
		if (!((String) al.getApplicationConfigData().get("deleteFwFile"))
				.equals("")) {
			this.deleteFirmware = ((String) al.getApplicationConfigData().get(
					"deleteFwFile")).equals("true");
		}
		this.deleteFirmwareFile.setSelection(this.deleteFirmware);
		grp.setLayout(grpGl);
		// ------------------------------------------------------------------------------------------------
		grp = new Group(container, SWT.NONE);
		grp.setText(al.bundle.getString("log.logFile"));
		grp.setLayoutData(new RowData());
		grpGl = new GridLayout();
		grpGl.numColumns = 2;
		grpGl.makeColumnsEqualWidth = false;
		grp.setLayout(grpGl);

		GridData grpGd = new GridData();
		l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("info.txt865") + ":");
		l.setLayoutData(grpGd);
		grpGd = new GridData();

		// Ticking this box opens a save dialog; see its listener further down.
		this.btLogFile = new Button(grp, SWT.CHECK);
		this.btLogFile.setLayoutData(grpGd);

		// ///////////////////////////////////////////////////////////////////

		grpGd = new GridData();
		l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("info.txt866") + ":");
		l.setLayoutData(grpGd);

		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.FILL;
		this.lLogPath = new Label(grp, SWT.NONE);
		// Shows a bundle text until a file is chosen, and shows it again after the box is
		// unticked.
		this.lLogPath.setText(al.bundle.getString("info.txt867"));
		this.lLogPath.setLayoutData(grpGd);
		// ------------------------------------------------------------------------------------------------
		grp = new Group(container, SWT.NONE);
		grp.setText(al.bundle.getString("info.txt428") + " ("
				+ al.bundle.getString("info.txt37") + " <= 10.4.2)");
		grp.setLayoutData(new RowData());
		grpGl = new GridLayout();
		grpGl.numColumns = 1;
		grpGl.makeColumnsEqualWidth = false;

		grpGd = new GridData();
		l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("firmwareUpdate.deleteMessage"));
		l.setLayoutData(grpGd);

		grpGd = new GridData();
		this.btReboot = new Button(grp, SWT.CHECK);
		this.btReboot.setText(al.bundle.getString("info.txt428"));
		this.btReboot.setLayoutData(grpGd);
		// Starts ticked, matching the initial true value of the reboot field.
		this.btReboot.setSelection(true);
		// Keeps the reboot field in step with the checkbox. The box is disabled once an update
		// starts, so the value is frozen from then on.
		this.btReboot.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				reboot = G6SwitchUpdateFirmwareProcedure.this.btReboot
						.getSelection();
			}
		});
		grp.setLayout(grpGl);
		// ------------------------------------------------------------------------------------------------
		grp = new Group(container, SWT.NONE);
		grp.setText(al.bundle.getString("info.txt868"));
		grp.setLayoutData(new RowData());
		grpGl = new GridLayout();
		grpGl.numColumns = 1;
		grpGl.makeColumnsEqualWidth = false;

		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.FILL;
		grpGd.heightHint = 300;
		this.statusTable = new Table(grp, SWT.BORDER);
		this.statusTable.setHeaderVisible(true);
		this.statusTable.setLinesVisible(true);

		// Six columns. Columns 1 and 5 hold widgets placed by TableEditors, and columns 2 to 4 are
		// plain text that the start listener clears on a restart.
		for (int i = 0; i < 6; i++) {
			new TableColumn(this.statusTable, SWT.NONE);
		}

		this.statusTable.getColumn(0).setText(al.bundle.getString("ipReq.ip"));
		this.statusTable.getColumn(1)
				.setText(al.bundle.getString("global.progres"));
		this.statusTable.getColumn(2)
				.setText(al.bundle.getString("info.txt870"));
		this.statusTable.getColumn(3)
				.setText(al.bundle.getString("info.txt871"));
		this.statusTable.getColumn(4).setText(al.bundle.getString("info.txt868"));
		this.statusTable.getColumn(5)
				.setText(al.bundle.getString("config.txt27"));

		// Builds one row per IP. deviceIp and switchUpdateInfo are final so that the row's link
		// listener captures this row's values. A duplicate IP would create two rows, but the map
		// would keep only the later SwitchUpdateInfo.
		for (int i = 0; i < this.ipList.size(); i++) {
			final String deviceIp = this.ipList.get(i);

			final SwitchUpdateInfo switchUpdateInfo = new SwitchUpdateInfo();

			this.updateInfo.put(this.ipList.get(i), switchUpdateInfo);

			TableItem item = new TableItem(this.statusTable, SWT.NONE);
			item.setText(this.ipList.get(i));

			// The bar is a child of the table and is pinned over cell 1 by a TableEditor that
			// grabs the cell's full width and height.
			ProgressBar bar = new ProgressBar(this.statusTable, SWT.SMOOTH);
			bar.setSelection(0);
			bar.setMaximum(bar_max);
			TableEditor editor = new TableEditor(this.statusTable);
			editor.grabVertical = true;
			editor.grabHorizontal = true;
			editor.setEditor(bar, item, 1);

			// The link is created disabled. When clicked, it opens a progress window for the
			// device if the IP is still in the device list, and does nothing otherwise.
			Link logLink = new Link(this.statusTable, SWT.NONE);
			logLink.setText("<a>" + al.bundle.getString("config.txt27") + "</a>");
			logLink.setEnabled(false);
			logLink.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {

					int test = switchUpdateInfo.getSwitchUpdateStatus();

					DeviceObject device = DevicesList
							.getDevicesListInstance().getDeviceObject(deviceIp);
					if (device != null) {
						// A status of 0 or 1 opens the last_update_log action; any other status
						// opens the files.firmware.install_software_update action.
						if (test == 0 || test == 1) {
							new G6ActionProgressTester(
									G6SwitchUpdateFirmwareProcedure.this.parentShell,
									device, "last_update_log")
									.displayActionProgressWindow(false);
						} else {
							new G6ActionProgressTester(
									G6SwitchUpdateFirmwareProcedure.this.parentShell,
									device, "files.firmware.install_software_update")
									.displayActionProgressWindow(false);
						}
					}

				}
			});

			// Each cell needs its own TableEditor, because one editor manages a single control;
			// reusing the first editor would move the bar out of column 1.
			editor = new TableEditor(this.statusTable);
			editor.grabVertical = true;
			editor.grabHorizontal = true;
			editor.setEditor(logLink, item, 5);

			// Stores the row's widgets so that later progress updates and the restart logic can
			// reach them by IP.
			switchUpdateInfo.setTableItem(item);
			switchUpdateInfo.setProgressBar(bar);
			switchUpdateInfo.setLogLink(logLink);
		}

		// Widths are set after the rows are built: 100 + 100 + 85 + 85 + 300 + 50 = 720 pixels in
		// total.
		this.statusTable.getColumn(0).setWidth(100);
		this.statusTable.getColumn(1).setWidth(100);
		this.statusTable.getColumn(2).setWidth(85);
		this.statusTable.getColumn(3).setWidth(85);
		this.statusTable.getColumn(4).setWidth(300);
		this.statusTable.getColumn(5).setWidth(50);

		this.statusTable.setLayoutData(grpGd);
		// //////////////////////////////////////////////////////////////////////
		// add status line for update
		// //////////////////////////////////////////////////////////////////////
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.FILL;
		this.lUpdateStatus = new Label(grp, SWT.NONE);
		// Status text built from the sizes of ipList, ipListInProgress, ipListFinishedOk and
		// ipListFinishedError, in that order. With five devices and nothing started, the counts
		// read 5, 0, 0, 0. The start listener rebuilds the same text.
		this.lUpdateStatus.setText(al.bundle.getString("info.txt868") + ": "
				+ this.ipList.size() + " " + al.bundle.getString("info.txt873")
				+ ", " + this.ipListInProgress.size() + " "
				+ al.bundle.getString("info.txt874") + ", "
				+ this.ipListFinishedOk.size() + " "
				+ al.bundle.getString("info.txt875") + ", "
				+ this.ipListFinishedError.size() + " "
				+ al.bundle.getString("info.txt876") + ".");
		this.lUpdateStatus.setLayoutData(grpGd);
		// --------------------------------------------------------------------------------------
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.FILL;
		l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("firmwareUpdate.progress"));
		l.setLayoutData(grpGd);

		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.FILL;
		this.totalBar = new ProgressBar(grp, SWT.SMOOTH);
		this.totalBar.setSelection(0);
		this.totalBar.setLayoutData(grpGd);
		// The maximum equals the size of ipList at build time; moving IPs between the lists later
		// does not change it.
		this.totalBar.setMaximum(this.ipList.size());

		grp.setLayout(grpGl);
		// ------------------------------------------------------------------------------------------------
		container.pack();
		sc.setContent(container);
		// ------------------------------------------------------------------------------------------------
		GridData shGd = new GridData();
		shGd.grabExcessHorizontalSpace = true;
		shGd.horizontalAlignment = GridData.FILL;
		// The button group is a direct child of the shell, outside the scrolled area, so the
		// buttons stay visible however far the form is scrolled.
		grp = new Group(this.shell, SWT.NONE);
		grp.setLayoutData(shGd);
		grpGl = new GridLayout();
		// Three equal columns for start, schedule and close.
		grpGl.numColumns = 3;
		grpGl.makeColumnsEqualWidth = true;
		// --------------------------------------------------------------------------------------
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.FILL;
		this.btStartUpdate = new Button(grp, SWT.PUSH);
		this.btStartUpdate.setText(al.bundle.getString("info.txt878"));
		this.btStartUpdate.setLayoutData(grpGd);
		// --------------------------------------------------------------------------------------
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.FILL;
		this.btScheduleUpdate = new Button(grp, SWT.PUSH);
		this.btScheduleUpdate.setText(al.bundle.getString("info.txt879"));
		this.btScheduleUpdate.setLayoutData(grpGd);
		// In the standard license variant, scheduling is unavailable: the button is disabled and
		// shows the "pro" image when that image is loaded.
		if (Nmpv2LicenseManager.getLicenseManager().isStandardVariant()) {
			this.btScheduleUpdate.setEnabled(false);
			if (GuiApplicationMain.getGuiApplicationMainInstance().appImages
					.get("pro") != null) {
				this.btScheduleUpdate
						.setImage(GuiApplicationMain
								.getGuiApplicationMainInstance().appImages
								.get("pro"));
			}
		}
		// --------------------------------------------------------------------------------------
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.FILL;
		this.btClose = new Button(grp, SWT.PUSH);
		this.btClose.setText(al.bundle.getString("global.buttonClose"));
		this.btClose.setLayoutData(grpGd);
		grp.setLayout(grpGl);

		// Close decision order: if closeAllowed is false, the close is blocked outright. During an
		// update, the user must confirm, and a yes runs finishUpdateProcedure. When idle in client
		// mode with a bean and no schedule, the bean is told to finish first.
		this.shell.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent e) {
				if (closeAllowed == true) {
					if (G6SwitchUpdateFirmwareProcedure.this.inProgress) {
						MessageBox mb = new MessageBox(
								this_obj.shell, SWT.ICON_QUESTION
										| SWT.YES | SWT.NO);
						mb.setMessage(al.bundle.getString("info.txt880")
								+ "\n" + al.bundle.getString("info.txt881"));
						int response = mb.open();
						if (response == SWT.NO) {
							e.doit = false;
						} else {
							e.doit = true;
							GuiApplicationMain.firmwareUpdateInProgress = false;
							finishUpdateProcedure();
						}
						
					} else {
						if( al.nmpClientMode 
						    && deviceFirmwareUpdateProcedureBean != null 
						    && wasScheduled == false){						
							// Exceptions from the bean are swallowed, so a failed call never keeps
							// the window open.
							try{
								deviceFirmwareUpdateProcedureBean.finishUpdateProcedure();
							}catch (Exception es) {
								// do nothing here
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

		// The shell layout is applied only now, after the scroll area and the button group both
		// exist.
		this.shell.setLayout(shGl);

		// calculateWindowSize may return null; the shell then falls back to its packed preferred
		// size.
		Point windowSize = GuiActions.calculateWindowSize(this.shell);
		if (windowSize == null) {
			this.shell.pack();
		} else {
			this.shell.setSize(windowSize);
		}

		// The minimum size is set after sizing, so a smaller calculated size is raised to 450 by
		// 300.
		this.shell.setMinimumSize(450, 300);

		this.shell.open();

		// The start button works as a toggle: when idle it resets rows and starts the update;
		// while inProgress is true it calls finishUpdateProcedure.
		this.btStartUpdate.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (!G6SwitchUpdateFirmwareProcedure.this.inProgress) {

					// An empty ipList means nothing is left to run, so only an information box is
					// shown.
					if (this_obj.ipList.size() > 0) {
						// Iterates over a copy of the keys. Each row with a non-zero status is
						// reset: text turns black, columns 2 to 4 are cleared and the bar returns
						// to 0. Its IP goes back into ipList from the error or in-progress list;
						// IPs in ipListFinishedOk stay where they are.
						Object[] keySet = updateInfo.keySet().toArray();
						for (Object key : keySet) {
							if (updateInfo.get(key)
									.getSwitchUpdateStatus() != 0) {

								TableItem ti = updateInfo.get(key).getTableItem();
								if (ti != null && !ti.isDisposed()) {
									ti.setForeground(ti.getDisplay().getSystemColor(
													SWT.COLOR_BLACK));
									ti.setText(2, "");
									ti.setText(3, "");
									ti.setText(4, "");
								}

								ProgressBar pb = updateInfo.get(key).getProgressBar();

								if (pb != null && !pb.isDisposed()) {
									pb.setSelection(0);
								}

								if (this_obj.ipListFinishedError
										.contains(key)) {
									this_obj.ipListFinishedError
											.remove(key);
									this_obj.ipList.add((String) key);
								} else if (this_obj.ipListInProgress
										.contains(key)) {
									this_obj.ipListInProgress
											.remove(key);
									this_obj.ipList.add((String) key);
								}
							}
						}

						lUpdateStatus.setText(al.bundle.getString("info.txt868")
										+ ": "
										+ this_obj.ipList.size()
										+ " "
										+ al.bundle.getString("info.txt873")
										+ ", "
										+ this_obj.ipListInProgress
												.size()
										+ " "
										+ al.bundle.getString("info.txt874")
										+ ", "
										+ this_obj.ipListFinishedOk.size()
										+ " "
										+ al.bundle.getString("info.txt875")
										+ ", "
										+ this_obj.ipListFinishedError
												.size()
										+ " "
										+ al.bundle.getString("info.txt876")
										+ ".");

						// The button is relabelled for its stop role, and reboot, schedule and
						// close are disabled so these cannot change mid-run. inProgress is set
						// before the start call, so the next click on this button finishes the
						// update instead of starting it again.
						G6SwitchUpdateFirmwareProcedure.this.btStartUpdate
								.setText(al.bundle.getString("info.txt205"));
						if (btReboot != null && !btReboot.isDisposed()) {
							btReboot.setEnabled(false);
						}
						if (btScheduleUpdate != null
								&& !btScheduleUpdate.isDisposed()) {
							btScheduleUpdate.setEnabled(false);
						}
						if (btClose != null && !btClose.isDisposed()) {
							btClose.setEnabled(false);
						}
						inProgress = true;

						// Logger.getLogger returns the same logger for the same name, so the
						// handlers pile up: each start with logging ticked adds one more appending
						// FileHandler. An IOException skips the new handler, and every FileHandler
						// present gets LogShortFormatter.
						if (G6SwitchUpdateFirmwareProcedure.this.btLogFile.getSelection()) {
							logger = Logger
									.getLogger(GuiLogicAndAdditionalWindows.class
											.getName());
							logger.setLevel(Level.INFO);
							try {
								logger.addHandler(new FileHandler(
										this_obj.logFilePath, true));
							} catch (IOException e1) {
								// do nothing
							}
							Handler[] handlers = logger.getHandlers();
							for (int i = 0; i < handlers.length; i++) {
								if (handlers[i] instanceof FileHandler) {
									((FileHandler) handlers[i])
											.setFormatter(new LogShortFormatter());
								}
							}
						}

						// Writes every field back to the config map before starting, with the
						// password encrypted, so the next window opens pre-filled with these
						// values.
						DesEncrypter encrypter = new DesEncrypter(
								"PLACEHOLDER_PASSPHRASE");
						al.getApplicationConfigData().put(
								"lastFtpFirmwarePath",
								G6SwitchUpdateFirmwareProcedure.this.firmwarFilePath
										.getText());
						al.getApplicationConfigData().put(
								"lastFtpFirmwareName",
								G6SwitchUpdateFirmwareProcedure.this.firmwarFileName
										.getText());
						al.getApplicationConfigData().put("lastFtpAdress",
								G6SwitchUpdateFirmwareProcedure.this.ftpServerAddress
										.getText());
						al.getApplicationConfigData().put(
								"lastFtpPort",
								G6SwitchUpdateFirmwareProcedure.this.ftpServerPort
										.getText());
						al.getApplicationConfigData().put("lastFtpPort",
								G6SwitchUpdateFirmwareProcedure.this.ftpServerPort
										.getText());
						al.getApplicationConfigData().put("lastFtpUser",
								G6SwitchUpdateFirmwareProcedure.this.ftpUserName
										.getText());
						al.getApplicationConfigData().put(
								"lastFtpPass",
								encrypter
										.encrypt(G6SwitchUpdateFirmwareProcedure.this.ftpUserPassword
												.getText()));
						al.getApplicationConfigData().put(
								"lastFtpClientsNo",
								G6SwitchUpdateFirmwareProcedure.this.ftpMaxClient
										.getText());
						al.getApplicationConfigData()
								.put("deleteFwFile",
										G6SwitchUpdateFirmwareProcedure.this.deleteFirmwareFile
												.getSelection() ? "true"
												: "false");

						// Takes the checkbox value at start time, replacing whatever was loaded
						// from the config.
						deleteFirmware = G6SwitchUpdateFirmwareProcedure.this.deleteFirmwareFile
								.getSelection();

						// Passes the raw field texts; port and client count are handed over as
						// strings, unparsed.
						startExternalFtpUpdateProcedure(
								G6SwitchUpdateFirmwareProcedure.this.ftpServerAddress
										.getText(),
								G6SwitchUpdateFirmwareProcedure.this.ftpServerPort
										.getText(),
								G6SwitchUpdateFirmwareProcedure.this.ftpUserName
										.getText(),
								G6SwitchUpdateFirmwareProcedure.this.ftpUserPassword
										.getText(),
								G6SwitchUpdateFirmwareProcedure.this.ftpMaxClient
										.getText(),
								G6SwitchUpdateFirmwareProcedure.this.firmwarFilePath
										.getText(),
								G6SwitchUpdateFirmwareProcedure.this.firmwarFileName
										.getText(),
								G6SwitchUpdateFirmwareProcedure.this.deleteFirmwareFile
										.getSelection());
					} else {
						MessageBox mb = new MessageBox(
								this_obj.shell, SWT.ICON_INFORMATION);
						mb.setMessage(al.bundle.getString("info.txt882"));
						mb.open();
					}
				} else {
					finishUpdateProcedure();
				}
			}
		});

		// Ticking opens a save dialog filtered to .csv. A chosen name gets .csv appended unless it
		// already ends with it, so "update" becomes "update.csv". Cancelling unticks the box, so a
		// ticked box always has a path; unticking clears the path.
		this.btLogFile.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (G6SwitchUpdateFirmwareProcedure.this.btLogFile.getSelection()) {
					FileDialog fd = new FileDialog(
							G6SwitchUpdateFirmwareProcedure.this.this_obj.shell,
							SWT.SAVE | SWT.SINGLE);
					fd.setText(al.bundle.getString("info.txt866"));
					String[] filterExt = { "*.csv" };
					fd.setFilterExtensions(filterExt);
					String selected = fd.open();
					if (selected != null) {
						File f = new File(selected.endsWith(".csv") ? selected
								: selected + ".csv");
						lLogPath.setText(f.getAbsolutePath());
						this_obj.logFilePath = f.getAbsolutePath();
					} else {
						G6SwitchUpdateFirmwareProcedure.this.btLogFile.setSelection(false);
					}
				} else {
					lLogPath.setText(al.bundle.getString("info.txt867"));
					this_obj.logFilePath = null;
				}
			}
		});

		// Scheduling requires address, port, user, password, path and name to be non-empty; the
		// client count is not checked.
		this.btScheduleUpdate.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (G6SwitchUpdateFirmwareProcedure.this.ftpServerAddress.getText().equals("")
						|| G6SwitchUpdateFirmwareProcedure.this.ftpServerPort.getText().equals("")
						|| G6SwitchUpdateFirmwareProcedure.this.ftpUserName.getText().equals("")
						|| G6SwitchUpdateFirmwareProcedure.this.ftpUserPassword.getText().equals("")
						|| G6SwitchUpdateFirmwareProcedure.this.firmwarFilePath.getText().equals("")
						|| G6SwitchUpdateFirmwareProcedure.this.firmwarFileName.getText().equals("")) {

					MsgBox.displayBox(this_obj.shell,
							1,
							this_obj.shell.getText(),
							"FTP Server configuration is needed in order to schedule the firmware update!");
				} else {
					// Locks the buttons and most form fields before the schedule window opens;
					// nothing here enables them again.
					G6SwitchUpdateFirmwareProcedure.this.btScheduleUpdate.setEnabled(false);
					G6SwitchUpdateFirmwareProcedure.this.btStartUpdate.setEnabled(false);
					G6SwitchUpdateFirmwareProcedure.this.btReboot.setEnabled(false);
					G6SwitchUpdateFirmwareProcedure.this.btLogFile.setEnabled(false);
					G6SwitchUpdateFirmwareProcedure.this.ftpServerAddress.setEnabled(false);
					G6SwitchUpdateFirmwareProcedure.this.ftpServerPort.setEnabled(false);
					G6SwitchUpdateFirmwareProcedure.this.ftpUserName.setEnabled(false);
					G6SwitchUpdateFirmwareProcedure.this.ftpUserName.setEnabled(false);
					G6SwitchUpdateFirmwareProcedure.this.ftpUserPassword.setEnabled(false);
					G6SwitchUpdateFirmwareProcedure.this.firmwarFileName.setEnabled(false);
					G6SwitchUpdateFirmwareProcedure.this.firmwarFilePath.setEnabled(false);
					
					// The schedule window opens owned by this shell.
					displayTimeScheduleFirmUpdateWindow(this_obj.shell);
				}
			}
		});

		// Goes through shell.close(), so the same shellClosed checks and confirmations apply as
		// for the title-bar close.
		this.btClose.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				this_obj.shell.close();
			}
		});
	}
}
