/*
 * Builds and opens an SWT window that collects FTP server settings and a firmware image location,
 * shows one status row per switch IP, and lets the user start, stop, schedule or close a firmware
 * update. The input boxes are filled first from cached fields and then from the application config
 * map, and the values are written back to that map, with the password encrypted, when an update
 * starts. The switch IPs move between four lists (pending, in progress, finished OK, finished with
 * error), and updateInfo links each IP to its table row and progress bar. The inProgress,
 * closeAllowed and wasScheduled flags decide what the start button and the window close do.
 * ipList, the three other IP lists, updateInfo and al must be set before
 * displayExternalFtpVersionGui runs, because it reads their sizes and fills updateInfo.
 */
package com.selvevio.device.jsonApiSwitches;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.applicationLogic.DesEncrypter;
import com.selvevio.applicationLogic.LogShortFormatter;
import com.selvevio.client_server.beans.DeviceFirmwareUpdateProcedure;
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
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * State and widgets of the firmware update window; the anonymous listeners created in
 * displayExternalFtpVersionGui read and change these fields while the window is open.
 */
public class JsonApiSwitchFirmwareUpdateProcedure {

	/**
	 * Reference to this instance that the anonymous listeners use to reach the outer fields and
	 * shell.
	 */
	private JsonApiSwitchFirmwareUpdateProcedure this_obj = this;

	/**
	 * When false, every attempt to close the shell is vetoed in the shell listener.
	 */
	private boolean closeAllowed = true;
	/**
	 * True once an update has started; it turns the start button into a stop action and makes
	 * closing ask for confirmation.
	 */
	private boolean inProgress = false;
	/**
	 * When true, closing the window in client mode skips the bean's finishUpdateProcedure call.
	 */
	private boolean wasScheduled = false;

	/**
	 * Cached input values; a null value means the box falls back to the stored config value or to
	 * a fixed default.
	 */
	private String originalFileName = null;
	private String ftpFilePath = null;
	private String ftpAddress = null;
	private String ftpPort = null;
	private String ftpUser = null;
	private String ftpPassword = null;
	private String ftpClients = null;
	/**
	 * IPs still waiting for an update; the start handler moves IPs from the error and in-progress
	 * lists back into this list before a new run.
	 */
	private ArrayList<String> ipList = null;
	private ArrayList<String> ipListInProgress = null;
	private ArrayList<String> ipListFinishedOk = null;
	private ArrayList<String> ipListFinishedError = null;
	/**
	 * Keyed by IP; each entry is created in the table-building loop and holds that IP's row,
	 * progress bar and update status.
	 */
	private HashMap<String, SwitchUpdateInfo> updateInfo = null;
	private Logger logger = null;
	/**
	 * Target of the optional log file; the log checkbox handler always stores it with a .csv
	 * ending, and unticking the box sets it back to null.
	 */
	private String logFilePath = null;

	private ApplicationLogic al;
	private Shell parentShell;
	private Shell shell;

	private Table statusTable;
	private ProgressBar totalBar;
	private Button btStartUpdate;
	private Button btLogFile;
	private Button btScheduleUpdate;
	private Button btClose;
	private Label lUpdateStatus;
	private Label lLogPath;

	/**
	 * Maximum of every per-switch progress bar, so each switch's progress is shown in five steps.
	 */
	private int bar_max = 5;
	private Text firmwarFilePath;
	private Text firmwarFileName;
	private Text ftpServerAddress;
	private Text ftpServerPort;
	private Text ftpUserName;
	private Text ftpUserPassword;
	private Text ftpMaxClient;
	private Button ftpsEnabled;

	/**
	 * Used only when the window closes in client mode with no update running, to call
	 * finishUpdateProcedure on it.
	 */
	private DeviceFirmwareUpdateProcedure deviceFirmwareUpdateProcedureBean = null;

	/**
	 * Builds the whole window, fills it from the cached fields or the config map, creates one row
	 * per IP in ipList, opens the shell and then attaches the button listeners.
	 */
	private void displayExternalFtpVersionGui() {
		// Set before the shell exists; only the shell close handler sets it back to false.
		GuiApplicationMain.firmwareUpdateInProgress = true;
		// With a parent shell, the window becomes its child and takes its icon; otherwise it is a
		// top-level shell on the shared display.
		if (parentShell != null) {
			shell = new Shell(parentShell, SWT.CLOSE | SWT.TITLE | SWT.MIN | SWT.MAX | SWT.RESIZE);
			shell.setImage(parentShell.getImage());
		} else
			shell = new Shell(GuiDisplay.getDisplayInstance(), SWT.CLOSE | SWT.TITLE | SWT.MIN | SWT.MAX | SWT.RESIZE);

		shell.setText(al.bundle.getString("popup.dev.txt22"));

		GridLayout shGl = new GridLayout();
		shGl.numColumns = 1;

		GridData shellGd = new GridData();
		shellGd.grabExcessHorizontalSpace = true;
		shellGd.horizontalAlignment = GridData.FILL;
		shellGd.grabExcessVerticalSpace = true;
		shellGd.verticalAlignment = GridData.FILL;

		// The settings, log and status groups sit inside this scrolled composite, so a small
		// window can still reach every part.
		final ScrolledComposite sc = new ScrolledComposite(shell, SWT.H_SCROLL | SWT.V_SCROLL);
		sc.setLayoutData(shellGd);

		RowLayout rl = new RowLayout(SWT.VERTICAL);
		rl.fill = true;

		final Composite container = new Composite(sc, SWT.NONE);
		container.setLayout(rl);

		// Firmware file
		Group grp = new Group(container, SWT.NONE);
		grp.setText(al.bundle.getString("firmwareUpdateProcedure.groupTitle"));
		grp.setLayoutData(new RowData());

		GridLayout grpGl = new GridLayout();
		// Four columns hold two label and input pairs on each grid row.
		grpGl.numColumns = 4;
		grpGl.makeColumnsEqualWidth = false;

		Label l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("info.txt291"));
		l.setLayoutData(new GridData());

		// Firmware's ftp image path
		firmwarFilePath = new Text(grp, SWT.BORDER);
		firmwarFilePath.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		// The stored path is used only when no path is cached and the stored value is non-empty;
		// otherwise the box shows "/".
		if (ftpFilePath == null && !((String) al.getApplicationConfigData().get("lastFtpFirmwarePath")).equals(""))
			ftpFilePath = (String) al.getApplicationConfigData().get("lastFtpFirmwarePath");
		firmwarFilePath.setText(ftpFilePath != null ? ftpFilePath : "/");

		// Firmware's ftp image file name
		l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("info.txt590"));
		l.setLayoutData(new GridData());
		firmwarFileName = new Text(grp, SWT.BORDER);
		firmwarFileName.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		// The stored file name is taken only when no name is cached and the stored firmware path
		// is non-empty; otherwise the box starts empty.
		if (originalFileName == null && !((String) al.getApplicationConfigData().get("lastFtpFirmwarePath")).equals(""))
			originalFileName = (String) al.getApplicationConfigData().get("lastFtpFirmwareName");
		firmwarFileName.setText(originalFileName != null ? originalFileName : "");

		// FTP Server address
		l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("ftp.serverAddress"));
		l.setLayoutData(new GridData());
		ftpServerAddress = new Text(grp, SWT.BORDER);
		ftpServerAddress.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		if (ftpAddress == null && !((String) al.getApplicationConfigData().get("lastFtpAdress")).equals(""))
			ftpAddress = (String) al.getApplicationConfigData().get("lastFtpAdress");
		ftpServerAddress.setText(ftpAddress != null ? ftpAddress : "");

		// FTP Server port
		l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("ftp.serverPort"));
		l.setLayoutData(new GridData());
		// The port box is kept narrow (width hint 50) and left-aligned instead of stretching like
		// the other inputs.
		GridData gd = new GridData(SWT.BEGINNING, GridData.CENTER, true, false);
		gd.widthHint = 50;
		ftpServerPort = new Text(grp, SWT.BORDER);
		// parseInt only checks the stored port; for a stored value like "abc" it throws, the catch
		// leaves ftpPort null, and the box shows 21.
		try {
			if (ftpPort == null && !((String) al.getApplicationConfigData().get("lastFtpPort")).equals("")) {
				Integer.parseInt((String) al.getApplicationConfigData().get("lastFtpPort"));
				ftpPort = (String) al.getApplicationConfigData().get("lastFtpPort");
			}
		} catch (Exception e2) {

		}
		ftpServerPort.setText(ftpPort != null ? ftpPort : "21");
		ftpServerPort.setLayoutData(gd);

		// FTP Server user name
		l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("ftp.userName"));
		l.setLayoutData(new GridData());
		ftpUserName = new Text(grp, SWT.BORDER);
		ftpUserName.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		if (ftpUser == null && !((String) al.getApplicationConfigData().get("lastFtpUser")).equals(""))
			ftpUser = (String) al.getApplicationConfigData().get("lastFtpUser");
		ftpUserName.setText(ftpUser != null ? ftpUser : "");

		// FTP Server user password
		l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("ftp.password"));
		l.setLayoutData(new GridData());
		ftpUserPassword = new Text(grp, SWT.BORDER | SWT.PASSWORD);
		ftpUserPassword.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		// The config holds the password in encrypted form, so it is decrypted with the same
		// passphrase the start handler uses to encrypt it before the masked box shows it.
		if (ftpPassword == null && !((String) al.getApplicationConfigData().get("lastFtpPass")).equals("")) {
			DesEncrypter encrypter = new DesEncrypter("CHANGE_ME_PASSPHRASE");
			ftpPassword = encrypter.decrypt((String) al.getApplicationConfigData().get("lastFtpPass"));
		}
		ftpUserPassword.setText(ftpPassword != null ? ftpPassword : "");

		// FTP Server maximum clients no
		l = new Label(grp, SWT.NONE);
		// The label tells the user that 0 means no client limit; with nothing cached or stored,
		// the box shows 10.
		l.setText(al.bundle.getString("ftp.maxClients") + " (0 = " + al.bundle.getString("unlimited") + ")");
		l.setLayoutData(new GridData());
		ftpMaxClient = new Text(grp, SWT.BORDER);
		ftpMaxClient.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		if (ftpClients == null && !((String) al.getApplicationConfigData().get("lastFtpClientsNo")).equals(""))
			ftpClients = (String) al.getApplicationConfigData().get("lastFtpClientsNo");
		ftpMaxClient.setText(ftpClients != null ? ftpClients : "10");
		// FTPS Config
		l = new Label(grp, SWT.NONE);
		l.setText("FTPS");
		l.setLayoutData(new GridData());
		// The FTPS checkbox is neither prefilled nor saved to config; its state is only read when
		// an update starts.
		ftpsEnabled = new Button(grp, SWT.CHECK);
		ftpsEnabled.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false));

		grp.setLayout(grpGl);

		// Log file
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
		btLogFile = new Button(grp, SWT.CHECK);
		btLogFile.setLayoutData(grpGd);

		grpGd = new GridData();
		l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("info.txt866") + ":");
		l.setLayoutData(grpGd);

		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = SWT.FILL;
		lLogPath = new Label(grp, SWT.NONE);
		// Shows placeholder text until the log checkbox handler puts the chosen file's absolute
		// path here.
		lLogPath.setText(al.bundle.getString("info.txt867"));
		lLogPath.setLayoutData(grpGd);

		// Firmware status
		grp = new Group(container, SWT.NONE);
		grp.setText(al.bundle.getString("info.txt868"));
		grp.setLayoutData(new RowData());
		grpGl = new GridLayout();
		grpGl.numColumns = 1;
		grpGl.makeColumnsEqualWidth = false;

		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = SWT.FILL;
		grpGd.heightHint = 300;

		statusTable = new Table(grp, SWT.BORDER);
		statusTable.setHeaderVisible(true);
		statusTable.setLinesVisible(true);

		// 5 columns; column 0 holds the IP, column 1 the progress bar
		for (int i = 0; i < 5; i++)
			new TableColumn(statusTable, SWT.NONE);

		statusTable.getColumn(0).setText(al.bundle.getString("ipReq.ip"));
		statusTable.getColumn(1).setText(al.bundle.getString("global.progres"));
		statusTable.getColumn(2).setText(al.bundle.getString("info.txt870"));
		statusTable.getColumn(3).setText(al.bundle.getString("info.txt871"));
		statusTable.getColumn(4).setText(al.bundle.getString("info.txt868"));

		// For each pending IP this adds a status entry, a table row with the IP in column 0, and a
		// progress bar that a TableEditor places over column 1; a duplicate IP gets a second row
		// but replaces the first map entry.
		for (int i = 0; i < ipList.size(); i++) {
			SwitchUpdateInfo switchUpdateInfo = new SwitchUpdateInfo();
			updateInfo.put(ipList.get(i), switchUpdateInfo);
			final TableItem item = new TableItem(statusTable, SWT.NONE);
			item.setText(ipList.get(i));
			final ProgressBar bar = new ProgressBar(statusTable, SWT.SMOOTH);
			bar.setSelection(0);
			bar.setMaximum(bar_max);
			TableEditor editor = new TableEditor(statusTable);
			// Both grab flags make the bar fill the whole cell instead of keeping its preferred
			// size.
			editor.grabVertical = true;
			editor.grabHorizontal = true;
			editor.setEditor(bar, item, 1);
			switchUpdateInfo.setTableItem(item);
			switchUpdateInfo.setProgressBar(bar);
		}

		statusTable.getColumn(0).setWidth(100);
		statusTable.getColumn(1).setWidth(100);
		statusTable.getColumn(2).setWidth(85);
		statusTable.getColumn(3).setWidth(85);
		statusTable.getColumn(4).setWidth(300);

		statusTable.setLayoutData(grpGd);

		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = SWT.FILL;
		lUpdateStatus = new Label(grp, SWT.NONE);
		// Summary counts taken from the four IP lists; on open with 3 IPs this reads 3 pending and
		// 0 for the other three counts.
		lUpdateStatus.setText(al.bundle.getString("info.txt868") + ": " + ipList.size() + " "
				+ al.bundle.getString("info.txt873") + ", " + ipListInProgress.size() + " "
				+ al.bundle.getString("info.txt874") + ", " + ipListFinishedOk.size() + " "
				+ al.bundle.getString("info.txt875") + ", " + ipListFinishedError.size() + " "
				+ al.bundle.getString("info.txt876") + ".");
		lUpdateStatus.setLayoutData(grpGd);

		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = SWT.FILL;
		l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("firmwareUpdate.progress"));
		l.setLayoutData(grpGd);

		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = SWT.FILL;
		totalBar = new ProgressBar(grp, SWT.SMOOTH);
		totalBar.setSelection(0);
		totalBar.setLayoutData(grpGd);
		// The overall bar counts whole switches, so 4 IPs at open time give a maximum of 4.
		totalBar.setMaximum(ipList.size());

		grp.setLayout(grpGl);

		// The container is packed before it becomes the scrolled content, so the scrolled
		// composite gets a real content size to scroll over.
		container.pack();

		sc.setContent(container);

		GridData shGd = new GridData();
		shGd.grabExcessHorizontalSpace = true;
		shGd.horizontalAlignment = GridData.FILL;

		// The button group is added to the shell itself rather than the scrolled container, so the
		// buttons stay visible under the scroll area.
		grp = new Group(shell, SWT.NONE);
		grp.setLayoutData(shGd);
		grpGl = new GridLayout();
		grpGl.numColumns = 3;
		grpGl.makeColumnsEqualWidth = true;

		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.FILL;
		btStartUpdate = new Button(grp, SWT.PUSH);
		btStartUpdate.setText(al.bundle.getString("info.txt878"));
		btStartUpdate.setLayoutData(grpGd);

		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.FILL;
		btScheduleUpdate = new Button(grp, SWT.PUSH);
		btScheduleUpdate.setText(al.bundle.getString("info.txt879"));
		btScheduleUpdate.setLayoutData(grpGd);
		// In the standard license variant, scheduling is disabled, and the button gets the "pro"
		// image when one is loaded.
		if (Nmpv2LicenseManager.getLicenseManager().isStandardVariant()) {
			btScheduleUpdate.setEnabled(false);
			if (GuiApplicationMain.getGuiApplicationMainInstance().appImages.get("pro") != null)
				btScheduleUpdate.setImage(GuiApplicationMain.getGuiApplicationMainInstance().appImages.get("pro"));
		}

		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.FILL;
		btClose = new Button(grp, SWT.PUSH);
		btClose.setText(al.bundle.getString("global.buttonClose"));
		btClose.setLayoutData(grpGd);

		grp.setLayout(grpGl);

		// Close handling: a false closeAllowed always vetoes; during an update the user must
		// confirm, and Yes clears the global flag and finishes the procedure; otherwise the
		// client-mode bean is told to finish, and any exception from it is ignored so the window
		// still closes.
		shell.addShellListener(new ShellAdapter() {

			@Override
			public void shellClosed(ShellEvent e) {
				if (closeAllowed) {
					if (inProgress) {
						MessageBox mb = new MessageBox(this_obj.shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
						mb.setMessage(al.bundle.getString("info.txt880") + "\n" + al.bundle.getString("info.txt881"));
						int response = mb.open();
						if (response == SWT.NO)
							e.doit = false;
						else {
							e.doit = true;
							GuiApplicationMain.firmwareUpdateInProgress = false;
							finishUpdateProcedure();
						}
					} else {
						if (al.nmpClientMode && deviceFirmwareUpdateProcedureBean != null && !wasScheduled)
							try {
								deviceFirmwareUpdateProcedureBean.finishUpdateProcedure();
							} catch (Exception e2) {
							}
						e.doit = true;
						GuiApplicationMain.firmwareUpdateInProgress = false;
					}
				} else
					e.doit = false;
			}

		});

		shell.setLayout(shGl);
		// A null size from calculateWindowSize falls back to pack, so the window takes its
		// preferred size.
		Point windowSize = GuiActions.calculateWindowSize(shell);
		if (windowSize == null)
			shell.pack();
		else
			shell.setSize(windowSize);
		shell.setMinimumSize(450, 300);
		shell.open();

		btStartUpdate.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The same button starts an update when none is running and otherwise calls
				// finishUpdateProcedure, because it is relabelled once a run begins.
				if (!inProgress) {

					if (this_obj.ipList.size() > 0) {

						// Works on a copy of the keys; entries with status 0 are skipped, and
						// every other entry has its row cleared and its bar reset, while IPs found
						// in the error or in-progress list go back to ipList; for example, after
						// switch A finished OK and B failed, B becomes pending again and A stays
						// in the OK list.
						for (Object key : updateInfo.keySet().toArray()) {

							if (updateInfo.get(key).getSwitchUpdateStatus() == 0) {
								continue;
							}

							TableItem ti = updateInfo.get(key).getTableItem();

							if (ti != null && !ti.isDisposed()) {
								ti.setForeground(ti.getDisplay().getSystemColor(SWT.COLOR_BLACK));
								ti.setText(2, "");
								ti.setText(3, "");
								ti.setText(4, "");
							}

							ProgressBar pb = updateInfo.get(key).getProgressBar();

							if (pb != null && !pb.isDisposed()) {
								pb.setSelection(0);
							}

							if (this_obj.ipListFinishedError.contains(key)) {
								this_obj.ipListFinishedError.remove(key);
								this_obj.ipList.add((String) key);
							} else if (this_obj.ipListInProgress.contains(key)) {
								this_obj.ipListInProgress.remove(key);
								this_obj.ipList.add((String) key);
							}

						}

						lUpdateStatus.setText(al.bundle.getString("info.txt868") + ": " + this_obj.ipList.size() + " "
								+ al.bundle.getString("info.txt873") + ", " + this_obj.ipListInProgress.size() + " "
								+ al.bundle.getString("info.txt874") + ", " + this_obj.ipListFinishedOk.size() + " "
								+ al.bundle.getString("info.txt875") + ", " + this_obj.ipListFinishedError.size() + " "
								+ al.bundle.getString("info.txt876") + ".");

						// While the run lasts, schedule and close are disabled, so the window X,
						// which still goes through the shell listener, is the only other way out.
						btStartUpdate.setText(al.bundle.getString("info.txt205"));
						if (btScheduleUpdate != null && !btScheduleUpdate.isDisposed())
							btScheduleUpdate.setEnabled(false);
						if (btClose != null && !btClose.isDisposed())
							btClose.setEnabled(false);
						inProgress = true;

						// When logging is ticked, a file handler that appends to logFilePath is
						// added; an IOException is ignored so the update still starts without a
						// file log, and every FileHandler on the logger gets the short formatter.
						if (btLogFile.getSelection()) {
							logger = Logger.getLogger(GuiLogicAndAdditionalWindows.class.getName());
							logger.setLevel(Level.INFO);

							try {
								logger.addHandler(new FileHandler(this_obj.logFilePath, true));
							} catch (IOException e1) {

							}

							Handler[] handlers = logger.getHandlers();
							for (int i = 0; i < handlers.length; i++) {
								if (handlers[i] instanceof FileHandler) {
									((FileHandler) handlers[i]).setFormatter(new LogShortFormatter());
								}
							}
						}
						// The last inputs are stored before the procedure starts, and the password
						// is encrypted with the same passphrase used for decryption when the
						// window opens.
						DesEncrypter encrypter = new DesEncrypter("CHANGE_ME_PASSPHRASE");
						// add the last user inputs to the configuration data
						al.getApplicationConfigData().put("lastFtpFirmwarePath", firmwarFilePath.getText());
						al.getApplicationConfigData().put("lastFtpFirmwareName", firmwarFileName.getText());
						al.getApplicationConfigData().put("lastFtpAdress", ftpServerAddress.getText());
						al.getApplicationConfigData().put("lastFtpPort", ftpServerPort.getText());
						al.getApplicationConfigData().put("lastFtpPort", ftpServerPort.getText());
						al.getApplicationConfigData().put("lastFtpUser", ftpUserName.getText());
						al.getApplicationConfigData().put("lastFtpPass", encrypter.encrypt(ftpUserPassword.getText()));
						al.getApplicationConfigData().put("lastFtpClientsNo", ftpMaxClient.getText());
						// The procedure gets the raw box texts, with the FTPS checkbox state as
						// its first argument.
						startExternalFtpUpdateProcedure(ftpsEnabled.getSelection(), ftpServerAddress.getText(),
								ftpServerPort.getText(), ftpUserName.getText(), ftpUserPassword.getText(),
								ftpMaxClient.getText(), firmwarFilePath.getText(), firmwarFileName.getText());
					} else {
						// With no pending IPs, nothing starts and only an information box is
						// shown.
						MessageBox mb = new MessageBox(this_obj.shell, SWT.ICON_INFORMATION);
						mb.setMessage(al.bundle.getString("info.txt882"));
						mb.open();
					}
				} else {
					finishUpdateProcedure();
				}
			}

		});

		btLogFile.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Ticking the box opens a save dialog; cancelling it unticks the box again, and a
				// name without the extension gets one added, so "fw" becomes "fw.csv".
				if (btLogFile.getSelection()) {

					FileDialog fd = new FileDialog(this_obj.shell, SWT.SAVE | SWT.SINGLE);
					fd.setText(al.bundle.getString("info.txt866"));
					String[] filterExt = { "*.csv" };
					fd.setFilterExtensions(filterExt);
					String selected = fd.open();

					if (selected != null) {
						File f = new File(selected.endsWith(".csv") ? selected : selected + ".csv");
						lLogPath.setText(f.getAbsolutePath());
						this_obj.logFilePath = selected.endsWith(".csv") ? selected : selected + ".csv";
					} else {
						btLogFile.setSelection(false);
					}

				} else {

					// Unticking restores the placeholder text and clears the path, so the start
					// handler adds no file handler.
					lLogPath.setText(al.bundle.getString("info.txt867"));
					this_obj.logFilePath = null;

				}
			}

		});

		btScheduleUpdate.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// check to see if the user introduced all the required FTP data
				if (ftpServerAddress.getText().equals("") || ftpServerPort.getText().equals("")
						|| ftpUserName.getText().equals("") || ftpUserPassword.getText().equals("")
						|| firmwarFilePath.getText().equals("") || firmwarFileName.getText().equals("")) {
					MsgBox.displayBox(this_obj.shell, SWT.ICON_ERROR, this_obj.shell.getText(),
							"FTP Server configuration is needed in order to schedule the firmware update!");
					return;
				}

				// disable the user inputs after the schedule button is pressed
				btScheduleUpdate.setEnabled(false);
				btStartUpdate.setEnabled(false);

				btLogFile.setEnabled(false);

				ftpServerAddress.setEnabled(false);
				ftpServerPort.setEnabled(false);
				ftpUserName.setEnabled(false);
				ftpUserName.setEnabled(false);
				ftpUserPassword.setEnabled(false);

				firmwarFileName.setEnabled(false);
				firmwarFilePath.setEnabled(false);

				// Schedule window
				displayTimeScheduleFirmUpdateWindow(this_obj.shell);
			}

		});

		btClose.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// close() goes through the shell listener, so the same veto and confirmation rules
				// apply as for the window X.
				this_obj.shell.close();
			}

		});
	}
}
