package com.selvevio.device.xmlG6Switches.gui;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.gui.GuiActions;
import com.selvevio.log.NmpLogManager;
import com.selvevio.tools.scheduler.FirmwareUpdateTask;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Logger;
import org.apache.commons.net.io.CopyStreamAdapter;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

public class G6SwitchUpdateFirmwareProcedure {

	/*
	 * -------------- variables ------------------
	 */
	private G6SwitchUpdateFirmwareProcedure this_obj;
	private boolean closeAllowed = true;
	private boolean inProgress = false;
	private boolean wasScheduled = false;
	private boolean multiThread = false;
	private boolean https = true;
	private boolean externalFtp = false;
	private Thread updateProcedureThread; // for one by one update procedure
	private HashMap<String, Thread> multiUpdateThreads; // for multi update
														// procedure

	private File firmware;
	private String originalFileName;
	private String releaseVersion; // firmware release version
	/**
	 * Set to -1 until a real size is known.
	 */
	private int fileSize = -1;
	private int maxSize = -1;
	// variables for external ftp usage
	private String ftpFilePath;
	private String ftpAddress;
	private String ftpPort;
	private String ftpUser;
	private String ftpPassword;
	private String ftpClients;
	private boolean deleteFirmware;
	// array lists with device ip addresses
	private ArrayList<String> ipList; // to update
	private ArrayList<String> ipListInProgress; // devices with update in
												// progress

	private ArrayList<String> ipListFinishedOk; // devices with already updated
												// firmware
	private ArrayList<String> ipListFinishedError; // devices with update
													// finished with errors
	private HashMap<String, SwitchUpdateInfo> updateInfo; // update info
															// hashmap, key =
															// ip_address,
															// value =
															// SwitchUpdateInfo
															// object
	/*
	 * logs
	 */
	private Logger logger;
	private String logFilePath;
	private boolean debug = true;

	private boolean reboot = true; // by default true
	// max concurrent procedures
	private int maxConcurentProcedures = 10;
	private int maxConcurentProceduresExternalFtp = 20;
	// current concurent procedures
	private int currentConcurentProcedures = 0;
	// is upload in progress for multi update procedures
	private Boolean uploadInProgress = false;

	private ApplicationLogic al;
	// shell variables
	private Shell parentShell;
	private Shell shell;
	// gui elements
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
	// nmpClient variables
	private int maxPollThread;
	// messages hash map
	private HashMap<Integer, String> msg;
	private CopyStreamAdapter cpLis = null;
	// scheduled task object
	private FirmwareUpdateTask scheduledTask;

	/**
	 * 
	 * @param ipList
	 *            list of devices ip addresses to start firmware update
	 * @param externalFTP
	 *            allow to use external ftp server
	 * @param httpsUpload
	 *            use https file upload mechanism
	 * @param multiThread
	 *            allow multi threaded update procedure
	 * @param parentShell
	 *            parent shell
	 * @param firmwareFile
	 *            firmware file to upload
	 * @param logFilePath
	 *            log file path
	 * @param originalFileName
	 *            original firmware file name
	 * @param firmwareFilePath
	 *            firmware file path
	 * @param ftpServerIp
	 *            ftp server address
	 * @param ftpServerPort
	 *            ftp server port
	 * @param ftpUserName
	 *            ftp user name
	 * @param ftpUserPass
	 *            ftp user password
	 * @param ftpClientsNo
	 *            allowed concurrent update procedures (external ftp)
	 * @param deleteFirmware
	 *            if set then on external ftp server firmware file will be
	 *            deleted after update
	 * @param scheduledTask
	 *            scheduled task object
	 */
	public G6SwitchUpdateFirmwareProcedure(ArrayList<String> ipList, boolean externalFTP, boolean httpsUpload,
			boolean multiThread, Shell parentShell, File firmwareFile, String logFilePath, String originalFileName,
			String firmwareFilePath, String ftpServerIp, String ftpServerPort, String ftpUserName, String ftpUserPass,
			String ftpClientsNo, boolean deleteFirmware, FirmwareUpdateTask scheduledTask) {

		this.al = ApplicationLogic.getApplicationLogicInstance();

		this.msg = new HashMap<Integer, String>();
		// Messages are looked up by keys 0 to 6; key 6 joins two bundle texts, with the second one
		// in brackets.
		this.msg.put(0, al.bundle.getString("info.txt691"));
		this.msg.put(1, al.bundle.getString("info.txt692"));
		this.msg.put(2, al.bundle.getString("info.txt693"));
		this.msg.put(3, al.bundle.getString("info.txt694"));
		this.msg.put(4, al.bundle.getString("info.txt695"));
		this.msg.put(5, al.bundle.getString("info.txt696"));
		this.msg.put(6, al.bundle.getString("msg.txt16") + " (" + al.bundle.getString("msg.txt17") + ")");

		this.multiThread = multiThread;
		this.https = httpsUpload;
		this.externalFtp = externalFTP;
		this.firmware = firmwareFile;
		this.originalFileName = originalFileName;
		this.logFilePath = logFilePath;

		this.ftpFilePath = firmwareFilePath;
		this.ftpAddress = ftpServerIp;
		this.ftpPort = ftpServerPort;
		this.ftpUser = ftpUserName;
		this.ftpPassword = ftpUserPass;
		this.ftpClients = ftpClientsNo;
		this.deleteFirmware = deleteFirmware;
		// reference used in threads
		this.this_obj = this;

		// device address ip list to change
		this.ipList = new ArrayList<String>();
		// The caller's list is copied because the multi update procedure removes entries from
		// this.ipList while it runs.
		for (String ip : ipList) {
			this.ipList.add(ip);
		}

		// device ip lists in different state
		ipListInProgress = new ArrayList<String>();
		ipListFinishedOk = new ArrayList<String>();
		ipListFinishedError = new ArrayList<String>();

		// update info hash map
		updateInfo = new HashMap<String, G6SwitchUpdateFirmwareProcedure.SwitchUpdateInfo>();
		this.parentShell = parentShell;
		this.scheduledTask = scheduledTask;

		// The procedure starts without user action when a firmware file is given, or when external
		// FTP is selected with a server address.
		boolean autoStart = false;
		// if a firmware file or an external ftp server is given then start
		// procedure immediately
		if (firmwareFile != null || (externalFTP && ftpServerIp != null))
			autoStart = true;

		// Without a parent shell no window is created, and the update runs only through
		// autoStart_NoGui when autoStart is set.
		if (this.parentShell != null) {
			if (!externalFTP)
				displayProgressBarWindow();
			else
				displayExternalFtpVersionGui();

			// autoStart runs before eventLoop, so the procedure is already started when the
			// window's event loop begins.
			if (autoStart)
				autoStart();
			eventLoop();
		} else if (autoStart)
			autoStart_NoGui();

	}

	/**
	 * Prepare to run update procedure from gui
	 */
	private void startUpdateProcedure(boolean multiThread) {
		// remember current value of non user poll threads
		maxPollThread = GuiActions.getGuiActionsInstance().getMaxThreadsNonUser();
		// limit non user poll threads to 1 during the update
		GuiActions.getGuiActionsInstance().setMaxThreadsNonUser(1);

		inProgress = true;
		// The header uses the same semicolon-separated column order as the per-device log lines.
		if (logger != null) {
			logger.info(
					"Device IP address;Start time;End time;Old revision;New revision;FTP Client message;Update status");
		}

		if (!multiThread) {
			if (debug && logger != null)
				logger.info("DEBUG: one by one update procedure");

			one_by_one_UpdateProcedure();
		} else {
			if (debug && logger != null)
				logger.info("DEBUG: multi update procedure");

			multi_UpdateProcedure();
		}

	}

	/**
	 * Update procedure that updates devices one by one
	 */
	private void one_by_one_UpdateProcedure() {
		updateProcedureThread = new Thread(new Runnable() {

			@Override
			public void run() {

				// The loop runs over an array copy of ipList taken at thread start, so changes to
				// ipList during the run do not affect it.
				String ipListCopy[] = new String[this_obj.ipList.size()];
				this_obj.ipList.toArray(ipListCopy);
				for (int i = 0; i < ipListCopy.length; i++) {
					// update device with ip_adress ipList.get(i)
					if (al.nmpClientMode)
						updateRemote(ipListCopy[i]);
					else
						update(ipListCopy[i]);
				}
				// Called after every address has been processed in list order, whatever each
				// single update returned.
				G6SwitchUpdateFirmwareProcedure.this.finishUpdateProcedure();

			}
		});
		updateProcedureThread.setName("firmware update thread");
		updateProcedureThread.start();
	}

	/**
	 * Multi update procedure. Updates devices in maxConcurentProcedures
	 * threads. When one device update finishes then next device update thread
	 * will start
	 */
	private void multi_UpdateProcedure() {
		// A new map is created on each run, so threads from an earlier run are no longer tracked.
		multiUpdateThreads = new HashMap<String, Thread>();

		updateProcedureThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// while there are any ip left
				while (this_obj.ipList.size() > 0) {

					// can start new update thread
					if ((this_obj.currentConcurentProcedures < this_obj.maxConcurentProcedures)
							&& uploadInProgress == false) {
						// With HTTPS upload the flag blocks new threads until the running upload
						// finishes, so only one device is updated at a time; without HTTPS it
						// stays false and only maxConcurentProcedures limits the number of
						// threads.
						uploadInProgress = https;
						final String deviceAddress = this_obj.ipList.get(0);
						Thread updateThread = new Thread(new Runnable() {

							@Override
							public void run() {
								// update single device

								if (al.nmpClientMode)
									// update single device with nmpClient app
									updateRemote(deviceAddress);
								else
									update(deviceAddress);

								// when device update finished release thread
								uploadInProgress = false;
								// The counter and the thread map are changed under the same
								// monitor that the scheduler thread waits on, and notify() wakes
								// that scheduler so it can start the next device.
								synchronized (this_obj) {
									this_obj.currentConcurentProcedures--;
									this_obj.multiUpdateThreads.remove(deviceAddress);

									// notify thread that one has finished
									this_obj.notify();
								}

								// Only the thread that finds the map empty after its own removal
								// calls finishUpdateProcedure, so it is called once the last
								// running update has ended.
								if (this_obj.multiUpdateThreads.size() == 0)
									finishUpdateProcedure();
							}
						});
						updateThread.setName("update single device thread " + deviceAddress);
						// remove first ip used
						this_obj.ipList.remove(0);
						// The counter is raised before start() so that a thread finishing quickly
						// cannot decrement it first.
						this_obj.currentConcurentProcedures++;
						// add new update thread
						this_obj.multiUpdateThreads.put(deviceAddress, updateThread);
						// start new thread;
						updateThread.start();
					} else {
						// wait for thread to finish
						synchronized (this_obj) {
							try {
								// wait() releases the monitor until a finishing update thread
								// calls notify(), after which the loop checks the limit and the
								// upload flag again.
								this_obj.wait();
							} catch (InterruptedException e) {
								NmpLogManager.getLogManager().debugLog(e);
							}
						}
					}

				}

			}

		});
		updateProcedureThread.setName("multi firmware update thread");
		updateProcedureThread.start();
	}
}
