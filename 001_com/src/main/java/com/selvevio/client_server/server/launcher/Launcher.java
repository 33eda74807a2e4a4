package com.selvevio.client_server.server.launcher;

import com.selvevio.ReleaseInfo;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.applicationLogic.Versionization;
import com.selvevio.client_server.server.ServerSettings;
import com.selvevio.client_server.server.backup.Backup;
import com.selvevio.client_server.server.replication.Replication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Starts the NMP server with its settings. As a program (RunNmpServer) it opens the server's
 * window - a start/stop button, the replication mode and status, database backup and restore,
 * the service installer and the server log - and starts the server; closing the window stops it.
 * As a service (RunNmpServerService) it has no window: startServerService and stopServerService
 * start and stop the server.
 */
public class Launcher {

	private static final Logger logger = Logger.getLogger(Launcher.class.getName());
	/**
	 * The index is the syslog severity given to logMessage: 0 is EMERGENCY, 7 is DEBUG.
	 */
	private static final String[] LEVEL_NAMES = { "EMERGENCY", "ALERT", "CRITICAL", "ERROR", "WARNING", "NOTICE", "INFO", "DEBUG" };

	/** The server's window; null in service mode or without a display. */
	public Shell sh = null;

	private final boolean serviceMode;
	private Button btStartStop;
	private Button btBackup;
	private Button btRestore;
	private Button btService;
	private Combo replicationModeSelector;
	private Label replicationStatusLabel;
	private Table logTable;

	public Launcher() {
		// In service mode no window is made and nothing starts here; the service calls
		// startServerService.
		serviceMode = ApplicationLogic.getApplicationLogicInstance().nmpServerServiceMode;
		if (serviceMode)
			return;
		Display display;
		try {
			display = Display.getDefault();
		} catch (SWTError | UnsatisfiedLinkError e) {
			// no display: run without the window until the process ends
			logger.warning("no display, the server runs without its window: " + e.getMessage());
			// Here the start runs on the constructor's thread; the hook stops the server when the
			// JVM exits.
			startServerService();
			Runtime.getRuntime().addShutdownHook(new Thread(this::stopServerService));
			return;
		}
		createWindow(display);
		// Called before the event loop, so the start thread's asyncExec calls are run by the loop
		// below.
		startServerOutsideWindow();
		while (!sh.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		stopServer();
		display.dispose();
		// System.exit ends the process even if threads of the server's parts are still running.
		System.exit(0);
	}

	private void createWindow(Display display) {
		sh = new Shell(display);
		sh.setText(Versionization.getBrandingData("company") + " " + (ReleaseInfo.getReleaseInfo().isSBM() ? "SBM" : "NMP")
				+ " Server " + ReleaseInfo.getReleaseInfo().getProductVersion());
		sh.setLayout(new GridLayout(4, false));

		btStartStop = new Button(sh, SWT.PUSH);
		// Initial text only; setStopButtonStatus sets it once the start has finished.
		btStartStop.setText("Stop server");
		btStartStop.addListener(SWT.Selection, e -> {
			// Decided from the server's status at click time, so one button both starts and stops.
			if (NmpServer.getNmpServerInstance().isActiveStatus())
				stopServer();
			else
				startServerOutsideWindow();
		});

		new Label(sh, SWT.NONE).setText("Replication mode:");
		replicationModeSelector = new Combo(sh, SWT.READ_ONLY);
		replicationModeSelector.setItems(new String[] { "No replication", "Master", "Slave" });
		replicationModeSelector.addListener(SWT.Selection, e -> {
			Properties changed = new Properties();
			int index = replicationModeSelector.getSelectionIndex();
			// Index 0 is "No replication", 1 Master, 2 Slave, as in setItems; replicationMode is
			// written only when enabling, so disabling keeps the last mode.
			changed.setProperty("replication", index == 0 ? "disable" : "enable");
			if (index > 0)
				changed.setProperty("replicationMode", index == 1 ? "master" : "slave");
			ServerSettings.getServerSettingsInstance().setProperties(changed);
			// Only the settings change; the running replication keeps its mode until the server is
			// restarted.
			logMessage("Replication mode set to " + replicationModeSelector.getText() + ", restart the server to apply it", 5);
		});
		replicationStatusLabel = new Label(sh, SWT.NONE);
		replicationStatusLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		btBackup = new Button(sh, SWT.PUSH);
		btBackup.setText("Backup database");
		btBackup.addListener(SWT.Selection, e -> Backup.getBackup().startBackupProcedure(this));
		btRestore = new Button(sh, SWT.PUSH);
		btRestore.setText("Restore database");
		btRestore.addListener(SWT.Selection, e -> Backup.getBackup().startRestoreProcedure(this));
		btService = new Button(sh, SWT.PUSH);
		btService.setText("Server service...");
		btService.addListener(SWT.Selection, e -> new ServerServiceController().openServiceControllerWindow(sh));
		// An empty label fills the fourth column, so the log table starts on a new row.
		new Label(sh, SWT.NONE);

		logTable = new Table(sh, SWT.BORDER | SWT.FULL_SELECTION);
		logTable.setHeaderVisible(true);
		String[] columns = { "Time", "Level", "Message" };
		int[] widths = { 140, 80, 520 };
		for (int i = 0; i < columns.length; i++) {
			TableColumn column = new TableColumn(logTable, SWT.NONE);
			column.setText(columns[i]);
			column.setWidth(widths[i]);
		}
		// Spans all four columns and takes the extra space when the window grows.
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);
		gd.heightHint = 300;
		logTable.setLayoutData(gd);

		// Both go through asyncExec, so they run on a later pass of the event loop, after the
		// window opens.
		updateReplicationModeSelector();
		updateReplicationStatus();
		sh.pack();
		sh.open();
	}

	/**
	 * Starts the server in its own thread: the window goes on drawing, and the replication's dialogs (waiting for the
	 * partner, the out-of-sync question), which wait for the window's thread, are answered while the start waits for them.
	 */
	private void startServerOutsideWindow() {
		// Disabled during the start so a second click cannot start twice; enabled again once
		// startServerWithSettings returns.
		btStartStop.setEnabled(false);
		new Thread(() -> {
			startServerWithSettings();
			asyncInWindow(() -> btStartStop.setEnabled(true));
		}, "NMP server start").start();
	}

	/** Starts the server with the values of the server settings. */
	private boolean startServerWithSettings() {
		Properties c = ServerSettings.getServerSettingsInstance().getConfiguration();
		boolean replication = Replication.isReplicationEnabled();
		// The client-server interface is passed twice: as the clients' interface and as the local
		// replication interface; the replication port is -1 when replication is off.
		return startServer(serviceMode,
				c.getProperty("deviceInterfaceAddress", "127.0.0.1"),
				c.getProperty("clientServerCommunicationInterface", "127.0.0.1"),
				c.getProperty("enableWebServer", "false").equals("true"),
				Integer.parseInt(c.getProperty("httpPort", "8080")),
				c.getProperty("securedHttp", "false").equals("true"),
				Integer.parseInt(c.getProperty("commandsPort", "4000")),
				Integer.parseInt(c.getProperty("ftpPort", "4001")),
				c.getProperty("ftpUser", "msserverftp"),
				c.getProperty("ftpPass", "msserverftp"),
				Integer.parseInt(c.getProperty("dbPort", "4002")),
				replication, replication ? Integer.parseInt(c.getProperty("replicationServerPort", "4177")) : -1,
				c.getProperty("clientServerCommunicationInterface", "127.0.0.1"),
				c.getProperty("remoteReplicationServerIp", "127.0.0.1"),
				Integer.parseInt(c.getProperty("replicationRemoteServerCommunicationPort", "4000")));
	}

	/** Starts the server's parts (see NmpServer.startNmpServer) and logs each part's result. */
	public boolean startServer(boolean serviceMode, String deviceInterfaceAddress, String clientServerCommunicationInterface,
			boolean enableWebServer, int httpPort, boolean securedHttp, int commandsPort, int ftpPort, String ftpUser,
			String ftpPass, int dbPort, boolean replication, int replicationPort, String localReplicationInterface,
			String remoteReplicationServerIp, int remoteServerCommandPort) {
		logMessage("Starting server...", 6);
		NmpServer server = NmpServer.getNmpServerInstance();
		// Made only while none exists; a later start keeps the existing controller and its
		// parameters.
		if (replication && Replication.getReplicationController() == null) {
			// the controller reports to this window from its first message on
			Replication.initReplicationController(serviceMode,
					ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("replicationMode", "master").equals("master"),
					remoteReplicationServerIp, remoteServerCommandPort, localReplicationInterface, replicationPort).setLauncher(this);
		}
		boolean status = server.startNmpServer(serviceMode, deviceInterfaceAddress, clientServerCommunicationInterface,
				enableWebServer, httpPort, securedHttp, commandsPort, ftpPort, ftpUser, ftpPass, dbPort, replication,
				replicationPort, localReplicationInterface, remoteReplicationServerIp, remoteServerCommandPort);
		for (String message : server.getStartMessages())
			logMessage(message, message.contains("not started") || message.contains("no valid") ? 3 : 6);
		logMessage(status ? "Server started" : "Server not started", status ? 6 : 3);
		// Goes through asyncInWindow, so the start thread can call it.
		setStopButtonStatus(status);
		return status;
	}

	/** Stops the server's parts. */
	public void stopServer() {
		logMessage("Stopping server...", 6);
		// Runs on the caller's thread; from the button it holds the window until all parts have
		// stopped.
		NmpServer.getNmpServerInstance().stopNmpServer();
		logMessage("Server stopped", 6);
		setStopButtonStatus(false);
	}

	/** Service start: the server with the values of the server settings; true when it runs. */
	public boolean startServerService() {
		return startServerWithSettings();
	}

	public void stopServerService() {
		stopServer();
	}

	/** Shows the button as "Stop server" while the server runs (running = true), else as "Start server". */
	public void setStopButtonStatus(final boolean running) {
		asyncInWindow(() -> btStartStop.setText(running ? "Stop server" : "Start server"));
	}

	/** Enables (disable = false) or disables all controls, as during a restore. */
	public void disableAllControls(final boolean disable) {
		asyncInWindow(() -> {
			// Only these five controls; the log table stays usable.
			for (org.eclipse.swt.widgets.Control control : new org.eclipse.swt.widgets.Control[] { btStartStop, btBackup,
					btRestore, btService, replicationModeSelector })
				control.setEnabled(!disable);
		});
	}

	public void updateReplicationModeSelector() {
		asyncInWindow(() -> {
			Properties c = ServerSettings.getServerSettingsInstance().getConfiguration();
			// 0 unless replication is exactly "enable"; then 1 for master, also the default, and 2
			// for anything else.
			replicationModeSelector.select(!c.getProperty("replication", "disable").equals("enable") ? 0
					: c.getProperty("replicationMode", "master").equals("master") ? 1 : 2);
		});
	}

	public void updateReplicationStatus() {
		asyncInWindow(() -> {
			Replication replication = Replication.getReplicationController();
			String text;
			if (replication == null)
				text = "Replication: disabled";
			else if (replication.readyToInit)
				text = "Replication: initialising";
			else
				text = "Replication: " + (replication.getReplicationMode() == Replication.REPLICATION_MODE_MASTER ? "master" : "slave")
						+ ", partner " + (replication.remoteStatus ? "up" : "down") + ", "
						+ (replication.remoteStatus && replication.replicationTest ? "in sync" : "not in sync");
			replicationStatusLabel.setText(text);
			// The label's text length changes, so the window is laid out again.
			sh.layout(true);
		});
	}

	/**
	 * Asks which database wins when master and slave are out of sync: SWT.YES keeps this (master)
	 * server's database, SWT.NO takes the other one.
	 */
	public int displayOutOfSyncMessage(final String message) {
		// Stays -1 without a window, so the caller sees neither SWT.YES nor SWT.NO.
		final int[] response = { -1 };
		if (sh != null && !sh.isDisposed()) {
			// syncExec holds the calling thread until the box is answered; on the window's own
			// thread it runs at once.
			sh.getDisplay().syncExec(() -> {
				MessageBox box = new MessageBox(sh, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
				box.setText("Replication");
				box.setMessage(message);
				response[0] = box.open();
			});
		}
		return response[0];
	}

	/** Adds a line to the server log; type is the syslog severity (0 emergency ... 3 error ... 6 info, 7 debug). */
	public void logMessage(final String message, final int type) {
		// A type outside 0-7 is shown as its number, e.g. 9 shows "9".
		String level = type >= 0 && type < LEVEL_NAMES.length ? LEVEL_NAMES[type] : String.valueOf(type);
		// Types up to 3, negative ones included, go to the logger as SEVERE; all others as INFO.
		if (type <= 3)
			logger.severe(message);
		else
			logger.info(message);
		// The time is taken when the message is logged, not when the row is added later.
		final String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		asyncInWindow(() -> {
			TableItem item = new TableItem(logTable, SWT.NONE);
			item.setText(new String[] { time, level, message });
			logTable.showItem(item);
		});
	}

	private void asyncInWindow(Runnable r) {
		// Without a window, as in service mode, these updates are dropped.
		if (sh != null && !sh.isDisposed())
			sh.getDisplay().asyncExec(() -> {
				// Checked again because the window may close between queuing and running.
				if (!sh.isDisposed())
					r.run();
			});
	}

	public static void displayAnotherInstanceWarningMessage(Shell parent) {
		displayWarning(parent, "NMP Server", "Another instance of the server is already running.");
	}

	public static void displayNoProductIniWarningMessage(Shell parent) {
		displayWarning(parent, "NMP Server",
				"Could not find product.ini. The software class (NMP/SBM) can not be determined. Check your installation!");
	}

	/** Shows the warning in a message box, or on the error output when there is no display. */
	private static void displayWarning(Shell parent, String title, String message) {
		logger.warning(message);
		try {
			// Without a parent a temporary shell is made and disposed after the box closes.
			Shell shell = parent != null ? parent : new Shell(Display.getDefault());
			MessageBox box = new MessageBox(shell, SWT.ICON_WARNING | SWT.OK);
			box.setText(title);
			box.setMessage(message);
			box.open();
			if (parent == null)
				shell.dispose();
		} catch (SWTError | UnsatisfiedLinkError e) {
			// Without a display SWT fails here, and the message goes to the error output instead.
			System.err.println(title + ": " + message);
		}
	}
}
