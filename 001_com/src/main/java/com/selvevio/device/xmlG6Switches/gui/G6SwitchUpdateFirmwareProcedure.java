/*
 * Drives firmware updates for a list of switches, addressed by IP, and shows their progress in an
 * SWT window or runs without one. On the device-side path, this machine uploads the file to each
 * switch by device FTP or HTTPS and then fires the install. That runs one device after another or
 * on several worker threads, and in client mode the same steps go through server beans. On the
 * external-FTP path, each switch pulls the file itself, driven by a per-device state machine on a
 * scheduled executor. Every path moves addresses from ipList through ipListInProgress into a
 * finished list, records results in SwitchUpdateInfo rows, and ends in finishUpdateProcedure.
 */
package com.selvevio.device.xmlG6Switches.gui;

import com.selvevio.eventManager.EventsConfig;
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
import com.selvevio.client_server.beans.DeviceFirmwareUpdateProcedure;
import com.selvevio.device.xmlG6Switches.utilities.FirmwareVersion;
import com.selvevio.device.xmlG6Switches.utilities.G6Actions;
import com.selvevio.device.xmlG6Switches.utilities.XmlHandler;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.eventManager.EventManager;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager;
import com.selvevio.tools.scheduler.ScheduledTask;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ScheduledFuture;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.concurrent.TimeUnit;
import org.eclipse.swt.widgets.Text;
import com.selvevio.device.xmlG6Switches.utilities.G6XmlResponse;
import com.selvevio.deviceOperationLogic.DeviceHttpGetSetData;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.network.FtpOperations;
import com.selvevio.network.HttpClient;
import java.io.FileInputStream;
import java.io.IOException;
import com.selvevio.applicationLogic.LogShortFormatter;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.gui.GuiLogicAndAdditionalWindows;
import java.util.logging.FileHandler;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import com.selvevio.applicationLogic.DesEncrypter;
import com.selvevio.gui.MsgBox;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.tools.scheduler.ScheduledTaskEditor;
import com.selvevio.tools.scheduler.Scheduler;
import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Date;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import com.selvevio.client_server.beans.DeviceFirmwareUpdateMethods;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import org.eclipse.swt.custom.BusyIndicator;
import com.selvevio.client_server.client.ServerConfigurations;
import com.selvevio.network.FtpsOperations;
import java.io.OutputStream;
import org.apache.commons.net.ftp.FTPReply;

/**
 * The constructor that takes arguments covers the whole life of the window. When a parent shell is
 * given, it returns only after the window has been disposed, because it ends in the SWT event
 * loop.
 */
public class G6SwitchUpdateFirmwareProcedure {

	/*
	 * -------------- variables ------------------
	 */
	private G6SwitchUpdateFirmwareProcedure this_obj;
	/**
	 * Cleared only while startClientServerUpdateProcedure uploads the file to the server. Both
	 * shell-close listeners refuse to close the window while it is false, so the upload thread
	 * never loses its widgets.
	 */
	private boolean closeAllowed = true;
	/**
	 * Set when a run starts and cleared first thing in finishUpdateProcedure. The start buttons
	 * read true as a request to stop, and queued UpdateTask runs skip all work once it is false.
	 */
	private boolean inProgress = false;
	/**
	 * Set after a task has been handed to a scheduler. From then on, closing the idle window in
	 * client mode leaves the server-side procedure bean running instead of finishing it.
	 */
	private boolean wasScheduled = false;
	/**
	 * Chooses multi_UpdateProcedure over one_by_one_UpdateProcedure in startUpdateProcedure.
	 * finishUpdateProcedure also reads it to decide whether to stop the workers still registered
	 * in multiUpdateThreads.
	 */
	private boolean multiThread = false;
	/**
	 * True uploads over HTTPS; false switches on the device's own FTP server and uploads to it. In
	 * multi mode, true also lets only one upload run at a time, because the dispatcher copies this
	 * value into uploadInProgress.
	 */
	private boolean https = true;
	/**
	 * Selects the window built by displayExternalFtpVersionGui and the UpdateTask state machine,
	 * where the switches pull the file themselves. It also moves the status message from table
	 * column 5 to column 4.
	 */
	private boolean externalFtp = false;
	/**
	 * Used by both sequential and multi runs: it is the loop thread of one_by_one_UpdateProcedure
	 * or the dispatcher of multi_UpdateProcedure. Either way, finishUpdateProcedure stops it as
	 * its last step.
	 */
	private Thread updateProcedureThread; // for one by one update procedure
	/**
	 * Maps each device address to its worker thread. Entries are added by the dispatcher and
	 * removed by the worker itself, both while holding the this_obj monitor.
	 */
	private HashMap<String, Thread> multiUpdateThreads; // for multi update
														// procedure

	private File firmware;
	/**
	 * The name under which the file is stored on the device, and the name given to the install and
	 * delete actions. In the external-FTP window it is the file name on the FTP server.
	 */
	private String originalFileName;
	private String releaseVersion; // firmware release version
	/**
	 * Set from the file length in different units depending on the path: about two and a half
	 * times the byte count after a manual selection, bytes in autoStart, and 512-byte chunks in
	 * autoStart_NoGui.
	 */
	private int fileSize = -1;
	/**
	 * In the window paths this is the device count and becomes the maximum of totalBar.
	 * autoStart_NoGui sets it to the device count times the chunk count instead.
	 */
	private int maxSize = -1;
	// variables for external ftp usage
	private String ftpFilePath;
	/**
	 * The external-FTP values come from the constructor. When they are null,
	 * displayExternalFtpVersionGui fills them from the saved application configuration before
	 * showing them in its fields.
	 */
	private String ftpAddress;
	private String ftpPort;
	private String ftpUser;
	private String ftpPassword;
	private String ftpClients;
	/**
	 * When true, the firmware file is deleted from the switch once its update has ended. Both
	 * windows load this setting from the deleteFwFile configuration key and write it back when a
	 * run starts.
	 */
	private boolean deleteFirmware;
	// array lists with device ip addresses
	private ArrayList<String> ipList; // to update
	/**
	 * Each outcome branch removes the address here before adding it to ipListFinishedOk or
	 * ipListFinishedError. The sizes of all four lists make up the status line that
	 * setSwitchUpdateStatus refreshes.
	 */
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
	/**
	 * Target CSV file of the run log. It is set by the constructor or by the log checkbox dialog,
	 * which appends .csv when missing, and cleared when the checkbox is unticked.
	 */
	private String logFilePath;
	/**
	 * While true, every step also writes a DEBUG line into the same CSV log, provided a logger
	 * exists.
	 */
	private boolean debug = true;

	/**
	 * Bound to the reboot checkbox of both windows. When true, switches whose running version
	 * compares at or below 10.4.2 are rebooted before any firmware is sent to them.
	 */
	private boolean reboot = true; // by default true
	// max concurrent procedures
	private int maxConcurentProcedures = 10;
	/**
	 * Core pool size of the executor in startExternalFtpUpdateProcedure. Up to this many
	 * UpdateTask runs can sit blocked in their polling loops at the same time.
	 */
	private int maxConcurentProceduresExternalFtp = 20;
	// current concurent procedures
	private int currentConcurentProcedures = 0;
	// is upload in progress for multi update procedures
	private Boolean uploadInProgress = false;

	/**
	 * The shared application object. It supplies the resource bundle for all texts, the client and
	 * server mode flags, and the saved configuration map.
	 */
	private ApplicationLogic al;
	// shell variables
	private Shell parentShell;
	/**
	 * The window created by one of the two display methods. eventLoop runs until it is disposed,
	 * and the progress helpers of SwitchUpdateInfo post their changes to its display.
	 */
	private Shell shell;
	// gui elements
	private Table statusTable;
	/**
	 * Its maximum is the device count. Each device adds one step when it ends, through
	 * fillProgressBar after a completed upload branch or through updateTotalProgressBarOnError on
	 * an early error.
	 */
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
	/**
	 * Created only in client mode. The copy listener in startClientServerUpdateProcedure drives it
	 * from the byte counts of the upload to the server.
	 */
	private ProgressBar fileUploadBar;
	private Label lLogPath;
	/**
	 * Checkbox that mirrors deleteFirmware. Its state is copied into deleteFirmware and into the
	 * configuration when a run starts.
	 */
	private Button deleteFirmwareFile;
	// nmpClient variables
	private int maxPollThread;
	// messages hash map
	private HashMap<Integer, String> msg;
	/**
	 * Created once by startClientServerUpdateProcedure and passed to the FTPS upload, so that each
	 * transferred block moves fileUploadBar.
	 */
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

		// All texts come from this object's bundle, so it must be set before the message map below
		// is filled.
		this.al = ApplicationLogic.getApplicationLogicInstance();

		// Localized upload result texts keyed 0 to 6. Entry 0 is the text ftpClient_SendFile
		// returns after a stored file, and entry 6 is the text it returns when no FTP connection
		// could be made.
		this.msg = new HashMap<Integer, String>();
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

		// FTP fields stay null when no value was passed. That lets displayExternalFtpVersionGui
		// fill them from the saved configuration.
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
		// A private copy, so removing started devices during a run never changes the caller's
		// list.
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

		// Example: a call with firmwareFile null and externalFTP false only opens the window,
		// which then waits for the user to pick a file and press start.
		boolean autoStart = false;
		// if a firmware file or an external ftp server is given then start
		// procedure immediately
		if (firmwareFile != null || (externalFTP && ftpServerIp != null))
			autoStart = true;

		// With a shell, autoStart presses the start button before eventLoop begins dispatching,
		// and the constructor blocks in that loop until the window closes. Without a shell,
		// autoStart_NoGui launches the run on background threads and the constructor returns.
		if (this.parentShell != null) {
			if (!externalFTP)
				displayProgressBarWindow();
			else
				displayExternalFtpVersionGui();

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

		// finishUpdateProcedure restores the saved poll limit. The header row below names the
		// seven CSV columns that update and updateRemote write once per device.
		inProgress = true;
		if (logger != null) {
			logger.info(
					"Device IP address;Start time;End time;Old revision;New revision;FTP Client message;Update status");
		}

		// Both branches return at once, because the chosen procedure runs on its own thread.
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
		// A single thread walks the devices in list order and calls finishUpdateProcedure after
		// the last one. Each device's update, including its multi-minute waits, therefore
		// completes before the next device starts.
		updateProcedureThread = new Thread(new Runnable() {

			@Override
			public void run() {

				// Iterates a snapshot because update and updateRemote remove the started address
				// from ipList. Indexing the live list while entries are removed would skip
				// devices.
				String ipListCopy[] = new String[this_obj.ipList.size()];
				this_obj.ipList.toArray(ipListCopy);
				for (int i = 0; i < ipListCopy.length; i++) {
					// update device with ip_adress ipList.get(i)
					if (al.nmpClientMode)
						updateRemote(ipListCopy[i]);
					else
						update(ipListCopy[i]);
				}
				// Runs on this very thread. Its last step stops updateProcedureThread, which is
				// this thread, so nothing after it is reached.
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
		// A fresh map for each run. finishUpdateProcedure reads it to find workers that are still
		// running.
		multiUpdateThreads = new HashMap<String, Thread>();

		// The dispatcher takes the first waiting address whenever fewer than
		// maxConcurentProcedures workers run and no HTTPS upload is in progress; otherwise it
		// waits on the this_obj monitor. Example with FTP and 25 devices: ten workers start at
		// once, and each one that ends frees a place for the next.
		updateProcedureThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// while there are any ip left
				while (this_obj.ipList.size() > 0) {

					// can start new update thread
					if ((this_obj.currentConcurentProcedures < this_obj.maxConcurentProcedures)
							&& uploadInProgress == false) {
						// With HTTPS this blocks further starts until update clears the flag after
						// its upload. With FTP it stays false, so only the worker cap limits
						// starts.
						uploadInProgress = https;
						// Captured by the worker, so its address stays fixed after the dispatcher
						// removes it from ipList.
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
								boolean lastUpdate;
								// The dispatcher's wait and this notify share the this_obj
								// monitor. When the dispatcher wakes, it sees the decremented
								// count and the removed entry.
								synchronized (this_obj) {
									this_obj.currentConcurentProcedures--;
									this_obj.multiUpdateThreads.remove(deviceAddress);

									// notify thread that one has finished
									this_obj.notify();
									lastUpdate = this_obj.multiUpdateThreads.size() == 0 && this_obj.ipList.size() == 0;
								}

								// Only the thread that finds the map and the pending list empty
								// after its own removal calls finishUpdateProcedure, so it is called
								// once the last running update has ended.
								if (lastUpdate)
									finishUpdateProcedure();
							}
						});
						// Naming the thread after its address shows which device each running
						// worker handles.
						updateThread.setName("update single device thread " + deviceAddress);
						// Taking the address, counting the worker and registering it happen in one
						// monitor block. A worker that is finishing can therefore never see an
						// empty map in the middle of a start.
						synchronized (this_obj) {
							// remove first ip used
							this_obj.ipList.remove(0);
							this_obj.currentConcurentProcedures++;
							// add new update thread
							this_obj.multiUpdateThreads.put(deviceAddress, updateThread);
						}
						// start new thread;
						updateThread.start();
					} else {
						// wait for thread to finish
						synchronized (this_obj) {
							// The condition is tested again under the monitor, so a worker that
							// finished between the outer test and here is not waited for in vain.
							// An interrupt is only logged, and the loop tests again.
							try {
								if (this_obj.currentConcurentProcedures >= this_obj.maxConcurentProcedures || uploadInProgress)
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

	/**
	 * Number of progress stages in a device row. Bars move through 1 to 4 as steps pass and jump
	 * to this value on an early error.
	 */
	private int bar_max = 5;

	/**
	 * Server-side procedure bean, fetched once in client mode by startClientServerUpdateProcedure.
	 * finishUpdateProcedure and the close listeners tell it when the procedure has ended.
	 */
	private DeviceFirmwareUpdateProcedure deviceFirmwareUpdateProcedureBean = null;
	
	/**
	 * Uploads the firmware to one switch and installs it, blocking the calling thread for several
	 * minutes. It checks the device and file version, reboots old versions, enables FTP if needed,
	 * uploads, fires the install, waits five minutes, waits for the switch to answer and reads the
	 * new version. Each outcome moves the address to a finished list, sets the row status and
	 * writes one CSV line.
	 */
	private void update(String deviceAddress)
	{
		// Null when the device list does not know the address; the branch below then records an
		// error.
		DeviceObject deviceObject = DevicesList.getDevicesListInstance().getDeviceObject(deviceAddress);
		EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_INFO, al.bundle.getString("msg.txt20"), false);
		
		// Reuses the row object the window created, so the results appear in that table row.
		// Without a window a bare object is created, and its display calls do nothing.
		SwitchUpdateInfo switchUpdateInfo = null;
		if (updateInfo.containsKey(deviceAddress))
		{
			switchUpdateInfo = updateInfo.get(deviceAddress);
		}
		else
		{
			switchUpdateInfo = new SwitchUpdateInfo();
			updateInfo.put(deviceAddress, switchUpdateInfo);
		}
		// Check device
		if (deviceObject == null || !deviceObject.checkDeviceXmlDataFrame("factory_config"))
		{
			if (debug && logger != null)
				logger.info("DEBUG: "+deviceAddress+" => DeviceObject ERROR or factory_config ERROR");
			
			// Without a device record or its factory_config frame, nothing is sent. The device is
			// marked failed and its bar jumps to the end.
			switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt860"));
			EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, al.bundle.getString("info.txt860"), false);
			ipListInProgress.remove(deviceAddress);
			ipListFinishedError.add(deviceAddress);
			switchUpdateInfo.setSwitchUpdateStatus(1);
			switchUpdateInfo.updateProgressBar((long) bar_max);
			switchUpdateInfo.updateTotalProgressBarOnError();
		}
		else
		{
			if (debug && logger != null)
				logger.info("DEBUG: "+deviceAddress+" => DeviceObject OK, factory_config OK");
			
			// Only XML switches, or LMMP devices with a Y UDP frame, whose status is OK or
			// downloading pass this check.
			boolean deviceStatus = checkDeviceStatus(deviceObject);
			ipList.remove(deviceAddress);
			ipListInProgress.add(deviceAddress);
			// Status -1 paints the row black and refreshes the counts in the status line.
			switchUpdateInfo.setSwitchUpdateStatus(-1);
			if (deviceStatus)
			{
				if (debug && logger != null)
					logger.info("DEBUG: "+deviceAddress+" => DeviceStatus OK");
				
				// Bar stages in this method: 1 after the status check, 2 after the version check,
				// 3 when the upload starts, 4 after the install command, and full at the end.
				switchUpdateInfo.updateProgressBar(1L);
				// Stays true unless the feature bit is set and the file name yields a number below
				// the floor. Any exception, such as a name with no digits or no firmware file,
				// leaves it true.
				boolean testFirmwareVersion = true;
				// devices with mechanical feature 0x80000 need a minimum firmware version
				try {
					String mechanical_features = XmlHandler.getXmlHandlerInstance().getValue_stax(deviceObject, "factory_config", XmlHandler.xpath_config_factory_mechanical_features);
					// The mask tests bit 19 of the feature value. Example: 0x80001 has the bit and
					// needs a version check on the file name; 0x7FFFF does not.
					if ((XmlHandler.converter_toLongValue(mechanical_features) & 0x80000) == 0x80000)
					{
						String firmwareName = firmware.getName();
						if (firmwareName.indexOf("mf5916v") != -1)
						{
							// Every digit left anywhere in the name counts. Example:
							// mf5916v10.04.03.tar becomes x10.04.03.tar and then 100403, which
							// passes the 100303 floor.
							String versionNumber = firmwareName.replaceAll("mf5916v", "x").replaceAll("\\D+", ""); // mf5916 is not a number
							int fv = Integer.parseInt(versionNumber);
							if (fv >= 100303)
								testFirmwareVersion = true;
							else
								testFirmwareVersion = false;
						}
						else if (firmwareName.indexOf("u") != -1 
								&& firmwareName.indexOf("_rc") != -1
								&& firmwareName.indexOf("u") < firmwareName.indexOf("_rc"))
						{
							// Takes the text from the first u up to _rc. Example: fw_u1034_rc2
							// gives u1034 and then 1034, which passes the 1033 floor; a u earlier
							// in the name moves the start, and any digits up to _rc join the
							// number.
							String versionNumber = firmwareName.substring(firmwareName.indexOf("u"),  firmwareName.indexOf("_rc")).replaceAll("\\D+", "");
							int fv = Integer.parseInt(versionNumber);
							if (fv >= 1033)
								testFirmwareVersion = true;
							else
								testFirmwareVersion = false;
						}
					}
				} catch (final Exception e) {
					if (debug && logger != null)
						logger.info("DEBUG: "+deviceAddress+" => CheckFirmwareFile "+e.getMessage());
				}
				
				if (debug && logger != null) logger.info("DEBUG: "+deviceAddress+" => testFirmware result = "+testFirmwareVersion);
				// Reboot, upload and install run only when the file name passed the check.
				// Otherwise the else branch marks the device failed without contacting it further.
				if (testFirmwareVersion)
				{
					switchUpdateInfo.updateProgressBar(2L);
					// Empty string when system_status holds no version. FirmwareVersion.parse
					// below then decides, and any exception from it skips the reboot.
					String firmware_running_version = getRunningFirmareVersion(deviceObject); 
					switchUpdateInfo.setSwitchOldFirmware(firmware_running_version);
					
					// devices running firmware 10.4.2 or older are rebooted before the update
					try {
						// Example: a running 10.4.1 or 10.4.2 compares at or below 10.4.2, so the
						// switch is rebooted first; 10.5.0 is not. Exceptions here are only
						// logged, and the update goes on.
						if (reboot && (FirmwareVersion.parse(firmware_running_version).compareTo(FirmwareVersion.parse("10.4.2")) <= 0)) 
						{
							switchUpdateInfo.setSwitchUpdateAdditionalMessage("Rebooting...");
							// The reboot result is overwritten by the wait that follows. That wait
							// marks the device resetting and skips reading the install log, so it
							// only waits for the switch to answer again.
							boolean test = new G6Actions(deviceObject).fireAction_reboot_device();
							// wait for the device to come back online
							test = checkDeviceAvailiability(deviceObject, false, true);
							if (debug && logger != null)
								logger.info("DEBUG: "+deviceAddress+" => device reboot result = "+test);
						}
					} catch (final Exception e) {
						if (debug && logger != null)
							logger.info("DEBUG: "+deviceAddress+" => device reboot = "+e.getMessage());
					}

					// Marks the device as updating before any file is sent.
					deviceObject.setDeviceStatus(DeviceTypeAndStatus.STATUS_FIRMWARE_UPDATE, true);

					// start the FTP server if needed
					boolean serverStart = true;
					// For FTP, the current server state is saved in the row first. The server is
					// then switched off again afterwards only if it was off before.
					if (!https)
					{
						switchUpdateInfo.setSwitchUpdateAdditionalMessage("Starting FTP Server");
						switchUpdateInfo.setPreviousFtpServerStatus(getCurrentFtpServerStatus(deviceObject));
						serverStart = setFtpServerStatus(deviceObject, true, switchUpdateInfo.isPreviousFtpServerStatus());
						if (debug && logger != null)
							logger.info("DEBUG: "+deviceAddress+" => Device FTP Server start status  = "+serverStart);
					}
					if (serverStart)
					{
						switchUpdateInfo.updateProgressBar(3L);
						switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("msg.txt4"));
						
						// start the upload
						String messageCode = "";
						if (!https)
						{
							// Blocks until the whole file has been stored. The returned text
							// decides the outcome below.
							messageCode = ftpClient_SendFile(deviceObject, this_obj.firmware, this_obj.originalFileName, switchUpdateInfo);
							if (debug && logger != null)
								logger.info("DEBUG: "+deviceAddress+" => FTP File Transfer msgCode = "+messageCode);
							// With FTP the dispatcher never set this flag, so no notify is needed
							// here.
							uploadInProgress = false;
						}
						else
						{
							messageCode = httpsClient_SendFile(deviceObject, this_obj.firmware, this_obj.originalFileName, switchUpdateInfo);
							if (debug && logger != null)
								logger.info("DEBUG: "+deviceAddress+" => HTTPS File Transfer msgCode = "+messageCode);
							// Clears the HTTPS gate set by the multi dispatcher and wakes it, so
							// the next device can start uploading while this one installs.
							uploadInProgress = false;
							synchronized(this_obj)
							{
								this_obj.notify();
							}
						}
						
						// Result of the upload
						if (messageCode == null)
							messageCode = "";
						// A null result has already become an empty string, so the equals tests
						// below always have a value to compare.
						switchUpdateInfo.setTftpClientMessage(messageCode);
						boolean testEndOfUpload = false;
						// Only the exact text that marks a stored file counts as success. Any
						// other text, such as an FTP server reply or an error text, leads to the
						// upload-failed branch.
						if (messageCode.equals(al.bundle.getString("info.txt691")))
						{
							switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("msg.txt13"));
							if (debug && logger != null)
								logger.info("DEBUG: "+deviceAddress+" => Install software update ACTION");
							// Asks the switch to install the named file. The returned result is
							// not examined.
							new G6Actions(deviceObject).fireAction_install_software_update(this_obj.originalFileName);
							if (parentShell != null)
								switchUpdateInfo.enableLogLink();
							// Firmware update will start, wait approx 5 mins
							testEndOfUpload = true;

							try {
								// A five-minute pause while the switch installs, before any status
								// check. An interrupt cuts it short, and the exception is ignored.
								Thread.sleep(5*60*1000); // 5 min
							} catch (Exception e) {}
							
						}
						else
						{
							if (debug && logger != null)
								logger.info("DEBUG: "+deviceAddress+" => Firmware file not uploaded???");
							
							switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("msg.txt15"));
							testEndOfUpload = false;
						}
						switchUpdateInfo.updateProgressBar(4L);
						
						// After a successful upload, the install log is read first. Either way,
						// the switch must pass the type and update-state checks before the result
						// counts.
						boolean afterUpdateTest = checkDeviceAvailiability(deviceObject, testEndOfUpload, true);
						if (debug && logger != null)
							logger.info("DEBUG: "+deviceAddress+" => AfterUpdateTest (check device availability) = "+afterUpdateTest);
						
						// device reachable and firmware uploaded
						if (afterUpdateTest && messageCode.equals(al.bundle.getString("info.txt691")))
						{
							// Wait for firmware installation to complete 
							waitForFirmwareUpdate(deviceObject, switchUpdateInfo);
							
							//---------- new firmware installed?
							if (!switchUpdateInfo.getSwitchOldFirmware().equals(switchUpdateInfo.getSwitchNewFirmware()))
							{
								// The versions differ, so the update is reported as installed.
								// waitForFirmwareUpdate set the new version, or left the
								// constructor value if system_status never loaded.
								if (debug && logger != null)
									logger.info("DEBUG: "+deviceAddress+" => Firmware file updated");
								
								switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("msg.txt18"));
								EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_OK, al.bundle.getString("msg.txt18"), false);
								switchUpdateInfo.setSwitchUpdateStatus(0);
							}
							else
							{
								if (debug && logger != null)
									logger.info("DEBUG: "+deviceAddress+" => Firmware file updated (the same version)");
								
								// Same version before and after. This is reported as information
								// with status -1, yet the device still joins ipListFinishedOk
								// below.
								switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("firmwareUpdate.oldEqualsNew"));
								EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_INFO, al.bundle.getString("firmwareUpdate.oldEqualsNew"), false);
								switchUpdateInfo.setSwitchUpdateStatus(-1);
							}
							// Reached from both version outcomes, so an unchanged version still
							// counts as finished in the status line.
							ipListInProgress.remove(deviceAddress);
							ipListFinishedOk.add(deviceAddress);
						}
						else if (afterUpdateTest && !messageCode.equals(al.bundle.getString("info.txt691")))
						{
							// The switch answers but the upload did not succeed: an error event
							// and a red row.
							switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt697"));
							EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, al.bundle.getString("info.txt697"), false);
							ipListInProgress.remove(deviceAddress);
							ipListFinishedError.add(deviceAddress);
							switchUpdateInfo.setSwitchUpdateStatus(1);
						}
						else
						{
							// no answer
							switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt698"));
							// No answer after the waits, whatever the upload result: recorded as
							// an error.
							EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, al.bundle.getString("info.txt698"), false);
							ipListInProgress.remove(deviceAddress);
							ipListFinishedError.add(deviceAddress);
							switchUpdateInfo.setSwitchUpdateStatus(1);
						}
						// Returns the device FTP server to its saved state. setFtpServerStatus
						// does nothing when the server was already on before the update.
						if (!https)
							setFtpServerStatus(deviceObject, false, switchUpdateInfo.isPreviousFtpServerStatus());
						
						// delete firmware from device
						if (deleteFirmware)
						{
							// Runs after every outcome of the upload branch, failures included,
							// whenever deleteFirmware is set.
							new G6Actions(deviceObject).fireAction_delete_firmware_file(this_obj.originalFileName);
						}
						// Every device that reached the upload ends with a full bar and one step
						// on the total bar, whether it succeeded or not.
						switchUpdateInfo.fillProgressBar();
					}
					else
					{
						// The device FTP server could not be enabled, so nothing was sent. Only
						// FTP runs can get here, because serverStart starts out true.
						switchUpdateInfo.setSwitchUpdateAdditionalMessage("Remote device not ready");
						EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, "FTP Server not started", false);
						ipListInProgress.remove(deviceAddress);
						ipListFinishedError.add(deviceAddress);
						switchUpdateInfo.setSwitchUpdateStatus(1);
						switchUpdateInfo.updateProgressBar((long) bar_max);
						switchUpdateInfo.updateTotalProgressBarOnError();
					}
				}
				else
				{
					// The version in the file name is below the floor required by this device's
					// feature bit.
					switchUpdateInfo.setSwitchUpdateAdditionalMessage("Wrong firmware version for selected device");
					EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, "Wrong firmware version for selected device", false);
					ipListInProgress.remove(deviceAddress);
					ipListFinishedError.add(deviceAddress);
					switchUpdateInfo.setSwitchUpdateStatus(1);
					switchUpdateInfo.updateProgressBar((long) bar_max);
					switchUpdateInfo.updateTotalProgressBarOnError();
				}
			}
			else
			{
				if (debug && logger != null)
					logger.info("DEBUG: "+deviceAddress+" => DeviceStatus ERROR");
				
				// The device type or status was refused by checkDeviceStatus, so nothing is sent.
				switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt859"));
				EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, al.bundle.getString("info.txt859"), false);

				ipListInProgress.remove(deviceAddress);
				ipListFinishedError.add(deviceAddress);
				switchUpdateInfo.setSwitchUpdateStatus(1);
				switchUpdateInfo.updateProgressBar((long) bar_max);
				switchUpdateInfo.updateTotalProgressBarOnError();
			}
		}
		// One CSV row per device, in the column order of the header from startUpdateProcedure.
		// Newlines are stripped from the transfer message so the row stays on one line, and
		// setSwitchUpdateEndTime stamps the end time as it is read.
		if (logger != null)
			logger.info(deviceAddress+";"+switchUpdateInfo.getSwitchUpdateStartTime()+";"+switchUpdateInfo.setSwitchUpdateEndTime()+";"+
			switchUpdateInfo.getSwitchOldFirmware()+";"+switchUpdateInfo.getSwitchNewFirmware()+";"+switchUpdateInfo.getTftpClientMessage().replaceAll("\n", "")+";"+
			switchUpdateInfo.getSwitchUpdateAdditionalMessage());
	}

	/**
	 * Ends a run from any path: the last worker, the last UpdateTask run, or the start button or
	 * window close during a run. It starts background availability checks for unfinished devices,
	 * shuts down the executor, resets the buttons, closes the log, restores the poll limit,
	 * reports to a scheduled task, and finally stops the coordinator thread.
	 */
	private void finishUpdateProcedure()
	{
		if (debug && logger != null) logger.info("DEBUG: Finish update procedure");
		// Cleared first, so UpdateTask runs still in the queue stop doing work.
		inProgress = false;
		// A failure while telling the server is ignored, so the local clean-up still runs.
		if (al.nmpClientMode && deviceFirmwareUpdateProcedureBean != null)
		{
			try {
				deviceFirmwareUpdateProcedureBean.finishUpdateProcedure();
			} catch (Exception e1) {
			}
		}
			
		// True only while workers are still registered, as after a stop request. When the last
		// worker calls this method, its own removal has already emptied the map, and the else
		// branch runs.
		if (multiThread && multiUpdateThreads != null && multiUpdateThreads.size() > 0)
		{
			for (Object key : multiUpdateThreads.keySet().toArray())
			{
				Thread thread = multiUpdateThreads.get(key);
				// Stops the worker wherever it is. The device may be left in any step, so a check
				// thread below polls it again.
				if (thread != null) thread.stop();
				
				// check IP availability and set current operation to false
				final DeviceObject deviceObject = DevicesList.getDevicesListInstance().getDeviceObject((String)key); 
				if (deviceObject != null)
				{
					Thread t = new Thread(new Runnable()
					{
						public void run()
						{
							checkDeviceAvailiability(deviceObject, false, false);
						}
					});
					t.setName("finish update procedure thread");
					t.start();
				}
			}
			multiUpdateThreads.clear();
		}
		else
		{
			// Devices caught mid-update and failed devices each get one background check so their
			// status is polled again. Finished-ok devices are skipped.
			for (int i=0; i<ipListInProgress.size(); i++)
			{
				final DeviceObject deviceObject = DevicesList.getDevicesListInstance().getDeviceObject(ipListInProgress.get(i));
				if (deviceObject != null)
				{
					Thread t = new Thread(new Runnable()
					{
						public void run()
						{
							checkDeviceAvailiability(deviceObject, false, false);
						}
					});
					t.setName("finish update procedure thread");
					t.start();
				}
			}
			for (int i=0; i<ipListFinishedError.size(); i++)
			{
				final DeviceObject deviceObject = DevicesList.getDevicesListInstance().getDeviceObject(ipListFinishedError.get(i));
				if (deviceObject != null)
				{
					Thread t = new Thread(new Runnable()
					{
						public void run()
						{
							checkDeviceAvailiability(deviceObject, false, false);
						}
					});
					t.setName("finish update procedure thread");
					t.start();
				}
			}
		}
		// External-FTP runs only: the executor is purged and shut down so it accepts no more runs.
		if (externalFtp && executor != null)
		{
			executor.purge();
			executor.shutdown();
		}
			
		// Update buttons when the update procedure is finished
		if (shell != null)
		{
			// syncExec blocks this thread until the UI thread has applied the button states. The
			// start button is relabelled and disabled, and close is enabled, so a finished window
			// can only be closed.
			shell.getDisplay().syncExec(new Runnable()
			{
				public void run()
				{
					if (this_obj.btStartUpdate != null && !this_obj.btStartUpdate.isDisposed())
					{
						this_obj.btStartUpdate.setText(al.bundle.getString("info.txt878"));
						this_obj.btStartUpdate.setEnabled(false);
					}
					if (this_obj.btFileSelect != null && !this_obj.btFileSelect.isDisposed())
						this_obj.btFileSelect.setEnabled(false);
					if (this_obj.btLogFile != null && !this_obj.btLogFile.isDisposed())
						this_obj.btLogFile.setEnabled(false);
					if (this_obj.btReboot != null && !this_obj.btReboot.isDisposed())
						this_obj.btReboot.setEnabled(false);
					if (this_obj.btScheduleUpdate != null && !this_obj.btScheduleUpdate.isDisposed() && !Nmpv2LicenseManager.getLicenseManager().isStandardVariant())
						this_obj.btScheduleUpdate.setEnabled(false);
					if (this_obj.btClose != null && !this_obj.btClose.isDisposed())
						this_obj.btClose.setEnabled(true);
				}
			});
		}
		// Remove logger handlers
		if (logger != null)
		{
			// Closing each handler releases the CSV file. The logger is then silenced and dropped,
			// so later DEBUG and row writes see null and are skipped.
			Handler[] handlers = logger.getHandlers();
			if (handlers != null)
			{
				for (int i=0; i<handlers.length; i++)
				{
					handlers[i].close();
					logger.removeHandler(handlers[i]);
				}
			}
			logger.setLevel(Level.OFF);
			logger = null;
		}
		// Zero means no run in this instance saved a limit, so the setting is left alone.
		if (maxPollThread != 0)
			GuiActions.getGuiActionsInstance().setMaxThreadsNonUser(maxPollThread);
		// In server mode, the summary from getNotification is sent before the task is marked
		// finished.
		if (scheduledTask != null)
		{
			if (al.nmpServerMode)
				scheduledTask.sendTaskStatusNotification(getNotification());
			scheduledTask.setStatus(ScheduledTask.TASK_STATUS_FINISHED);
		}
		// Last step: stops the coordinator thread. When this method runs on that thread, as at the
		// end of one_by_one_UpdateProcedure, nothing after this line executes.
		if (updateProcedureThread != null)
			updateProcedureThread.stop();
	}
	
	/**
	 * Created for each external-FTP run. Every UpdateTask step is a delayed run on it.
	 */
	private ScheduledThreadPoolExecutor executor = null;
	/**
	 * Count of scheduled runs not yet finished, guarded by this object's monitor. It rises with
	 * each schedule call and falls at the end of each run.
	 */
	private int pendingUpdateRuns = 0;

	/**
	 * Starts the external-FTP path. It saves and lowers the poll limit, writes the six-column CSV
	 * header, reads the download limit and schedules one UpdateTask per device. It returns at
	 * once; the tasks reschedule themselves until each one ends, and the last run calls
	 * finishUpdateProcedure.
	 */
	private void startExternalFtpUpdateProcedure(final String ftpServerIp, final String ftpPort, final String ftpUser, final String ftpPass, final String ftpMaxClients, final String filePath, final String firmwareName, boolean deleteFwFile) {
		if (debug && logger != null)
			logger.info("DEBUG: Start External FTP Server Update Procedure (" + ftpServerIp + ", " + ftpPort + ", " + ftpMaxClients + ", " + filePath + ", " + firmwareName + ", " + deleteFwFile + ")");
		maxPollThread = GuiActions.getGuiActionsInstance()
				.getMaxThreadsNonUser();
		GuiActions.getGuiActionsInstance().setMaxThreadsNonUser(1);
		inProgress = true;
		if (logger != null)
			logger.info("Device IP address;Start time;End time;Old revision;New revision;Update status");

		try {
			// Text that is not a number, such as an empty field, falls back to 10 concurrent
			// downloads. A value of 0 means no limit in takeFtpDownloadSlot.
			this.max_ftp_downloads = Integer.parseInt(ftpMaxClients);
		} catch (Exception e) {
			this.max_ftp_downloads = 10; /* default FTP clients */
		}

		// Counting inside schedule covers both the first runs below and every reschedule by an
		// UpdateTask. The count therefore reaches zero only when the finishing run was the last
		// one queued.
		executor = new ScheduledThreadPoolExecutor (maxConcurentProceduresExternalFtp) {
			@Override
			public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
				synchronized (G6SwitchUpdateFirmwareProcedure.this) {
					pendingUpdateRuns++;
				}
				return super.schedule(command, delay, unit);
			}
		};
		// A snapshot, because command_Init removes each started address from ipList.
		String ipListCopy[] = new String[this.this_obj.ipList.size()];
		this.this_obj.ipList.toArray(ipListCopy);

		/* Run update routine for every device separately */
		for (int i = 0; i < ipListCopy.length; i++) {
			UpdateTask task = new UpdateTask(ipListCopy[i], "ftp://" + ftpUser + ":" + ftpPass + "@" + ftpServerIp + ":" + ftpPort + filePath + firmwareName, firmwareName);
			if (debug && logger != null)
				logger.info("DEBUG: Create Update Task for " + ipListCopy[i]);
			// All tasks become due 100 ms from now and then run in parallel, up to the pool size.
			executor.schedule(task,100,TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * States of UpdateTask, kept per task in currentState. Each state sends one command or check
	 * and reschedules the task with a delay suited to that step.
	 */
	private int STATE_INIT = 0;                             /* run update task */
	private int STATE_REBOOT = 1;                           /* reboot the switch before the update if its version is <= 10.4.2 */
	private int STATE_INIT_PULL_FIRMWARE = 2;               /* send command to download firmware from the ftp server */
	private int STATE_PULL_FIRMWARE = 3;                    /* wait for firmware download completed */
	private int STATE_FIRMWARE_INSTALL = 4;                 /* install downloaded firmware */
	private int STATE_CHECK_UPDATE_STATUS = 5;              /* check update status */

	/**
	 * Maximum number of switches downloading from the FTP server at once. It is set from the user
	 * value when a run starts, and 0 means no limit.
	 */
	private int max_ftp_downloads = 10; /* This number should be smaller or equal to the maximum files download in ftp server */
	/**
	 * Switches currently holding a download slot. It changes only in the two synchronized methods
	 * below.
	 */
	private int current_ftp_downloads = 0;

	/**
	 * Grants a slot unless a limit is set and already reached. Example: with a limit of 10, ten
	 * holders make the eleventh caller wait; with 0, every caller gets a slot.
	 */
	private synchronized boolean takeFtpDownloadSlot() {
		if (max_ftp_downloads != 0 && !(max_ftp_downloads != 0 && current_ftp_downloads < max_ftp_downloads))
			return false;
		current_ftp_downloads++;
		return true;
	}

	/**
	 * Called once per granted slot: when the pull command is refused, when the pull is confirmed,
	 * or when its checks run out.
	 */
	private synchronized void releaseFtpDownloadSlot() {
		current_ftp_downloads--;
	}



	/*
	 * Steps a single switch through the update states, rescheduling itself on the executor.
	 */
	class UpdateTask implements Runnable {
		/**
		 * Shared with the table row when a window built one, so every step shows in that row.
		 */
		private  SwitchUpdateInfo switchUpdateInfo = null;
		/**
		 * Starts at STATE_INIT, which equals 0.
		 */
		private int currentState = 0;
		/**
		 * Attempts left in the current state. Each state sets its own budget, and the commands
		 * treat 0 as the final attempt that records the failure.
		 */
		private int counter = 10;
		/**
		 * Extra download rounds after the first. A value of 2 allows three pulls in total, and
		 * only a timeout in the last round records the error.
		 */
		private int ftpPullRetriesCounter = 2;
		private String deviceIp = null;
		private String ftpUrl = null; 
		private String fileName = null;

		/**
		 * Builds a task for one switch with the pull URL and the file name the switch will store.
		 * It reuses or creates the row object for that address.
		 */
		public UpdateTask(String deviceIp, String ftpUrl, String fileName) {
			this.deviceIp = deviceIp;
			this.ftpUrl = ftpUrl;
			this.fileName = fileName;

			if (updateInfo.containsKey(deviceIp)) {
				switchUpdateInfo = updateInfo.get(deviceIp);
			} else {
				switchUpdateInfo = new SwitchUpdateInfo();
				updateInfo.put(deviceIp, switchUpdateInfo);
			}

		}

		/**
		 * One step per run. The state decides the command, and the task then either reschedules
		 * itself with a delay or stops, which ends that device. A stop writes the CSV row, and the
		 * final lines count this run down so the last run finishes the procedure.
		 */
		@Override
		public void run() {
			// After finishUpdateProcedure has run, queued runs skip all work and only count down.
			if (inProgress) {
				if (currentState == STATE_INIT) {
					if (debug && logger != null)
						logger.info("DEBUG: " + deviceIp + " => STATE_INIT");

					// Send init command
					boolean init_test = command_Init(switchUpdateInfo, deviceIp, fileName);
					if (debug && logger != null)
						logger.info("DEBUG: " + deviceIp + " => STATE_INIT = " + init_test);
					// When command_Init returns false it has already marked the device failed, so
					// the else branch only writes the row and lets the task end.
					if (init_test) {

						// Example: an old version of 10.4.2 reboots first and is checked again
						// after 60 s, while 10.5.0 goes to the pull after 1 s. An old version that
						// FirmwareVersion cannot parse skips the reboot.
						boolean invoke_reboot = false;
						try {
							if (reboot && FirmwareVersion.parse(switchUpdateInfo.getSwitchOldFirmware()).compareTo(FirmwareVersion.parse("10.4.2")) <= 0) {
								invoke_reboot = true;
							}
						} catch (Exception e) {

						}

						if (invoke_reboot) {
							// Reboot device
							command_Reboot(switchUpdateInfo, deviceIp);

							currentState = STATE_REBOOT;
							// Gives the switch a minute to go down before the first availability
							// check.
							executor.schedule(this,60,TimeUnit.SECONDS);
						} else {
							currentState = STATE_INIT_PULL_FIRMWARE;
							executor.schedule(this,1,TimeUnit.SECONDS);
						}
					} else {
						// update fail, write log
						if (logger != null) {
							logger.info(	deviceIp + ";" +
									switchUpdateInfo.getSwitchUpdateStartTime() + ";" +
									switchUpdateInfo.setSwitchUpdateEndTime() + ";" +
									switchUpdateInfo.getSwitchOldFirmware() + ";" +
									switchUpdateInfo.getSwitchNewFirmware() + ";" +
									switchUpdateInfo.getSwitchUpdateAdditionalMessage());
						}
					}
				} else if (currentState == STATE_REBOOT) {
					if (debug && logger != null)
						logger.info("DEBUG: " + deviceIp + " => STATE_REBOOT");

					// Send check if available command
					boolean available = command_CheckIfAvailable(switchUpdateInfo, deviceIp, counter);
					if (debug && logger != null)
						logger.info("DEBUG: " + deviceIp + " => STATE_REBOOT available = " + available + " (after reboot)");
					// With counter starting at 10, the switch gets eleven checks 10 s apart after
					// the first minute. On the check with counter 0, command_CheckIfAvailable
					// records the error.
					if (available) {
						currentState = STATE_INIT_PULL_FIRMWARE;
						executor.schedule(this,1,TimeUnit.SECONDS);
					} else {
						if (counter == 0) {
							// device not available, write log
							if (debug && logger != null)
								logger.info("DEBUG: " + deviceIp + " => STATE_REBOOT device not available after reboot");
							if (logger != null) {
								logger.info(	deviceIp + ";" +
										switchUpdateInfo.getSwitchUpdateStartTime() + ";" +
										switchUpdateInfo.setSwitchUpdateEndTime() + ";" +
										switchUpdateInfo.getSwitchOldFirmware() + ";" +
										switchUpdateInfo.getSwitchNewFirmware() + ";" +
										switchUpdateInfo.getSwitchUpdateAdditionalMessage());
							}
						} else {
							counter--;
							executor.schedule(this,10,TimeUnit.SECONDS);
						}
					}
				} else
					if (currentState == STATE_INIT_PULL_FIRMWARE) {
						/* Start FTP file pull */
						if (debug && logger != null)
							logger.info("DEBUG: " + deviceIp + " => STATE_INIT_PULL_FIRMWARE");

						// While the server is full, the task comes back to this state every 5 s
						// without sending any command.
						if (!takeFtpDownloadSlot()) {

							if (debug && logger != null)
								logger.info("DEBUG: " + deviceIp + " => STATE_INIT_PULL_FIRMWARE = no available FTP Server slots, wait");

							this.currentState = STATE_INIT_PULL_FIRMWARE;
							executor.schedule(this, 5, TimeUnit.SECONDS);
						} else {
							// A slot is held from the pull command until the pull succeeds, fails
							// to start or times out. Each of those paths gives it back exactly
							// once.
							// Send init Pull command
							boolean test = command_PullFirmware(switchUpdateInfo, deviceIp, this.ftpUrl);
							if (debug && logger != null)
								logger.info("DEBUG: " + deviceIp + " => STATE_INIT_PULL_FIRMWARE test = " + test + " (command_PullFirmware)");
							// The pull was accepted. Up to 31 checks follow, the first after 30 s
							// and then every 30 s, while the slot is still held.
							if (test) {
								currentState = STATE_PULL_FIRMWARE;
								counter = 30;
								executor.schedule(this,30,TimeUnit.SECONDS);
							} else {
								// A refused pull or a missing device ends the task.
								// command_PullFirmware records the error only when it had a device
								// to ask.
								releaseFtpDownloadSlot();
								
								// Pull init fail, write log
								if (logger != null) {
									logger.info(	deviceIp + ";" +
											switchUpdateInfo.getSwitchUpdateStartTime() + ";" +
											switchUpdateInfo.setSwitchUpdateEndTime() + ";" +
											switchUpdateInfo.getSwitchOldFirmware() + ";" +
											switchUpdateInfo.getSwitchNewFirmware() + ";" +
											switchUpdateInfo.getSwitchUpdateAdditionalMessage());
								}
							}
						}
					}else if (currentState == STATE_PULL_FIRMWARE) {
						if (debug && logger != null)
							logger.info("DEBUG: " + deviceIp + " => STATE_PULL_FIRMWARE");

						// Check whether the firmware pull has finished
						boolean test = command_CheckFirmwarePull(switchUpdateInfo, deviceIp, this.fileName, counter, (ftpPullRetriesCounter == 0) );
						if (debug && logger != null)
							logger.info("DEBUG: " + deviceIp + " => STATE_PULL_FIRMWARE test = " + test + " (command_CheckFirmwarePull)");
						// The pull is confirmed, so the slot is freed before the install and
						// another switch can start downloading.
						if (test) {
							releaseFtpDownloadSlot();
							
							// Pull finished, send install command
							command_InstallFirmware(switchUpdateInfo, deviceIp, this.fileName);
							currentState = STATE_FIRMWARE_INSTALL;
							// Installing gets an eight-minute head start, then up to 61 checks 30
							// s apart. The pull retry budget is reset here.
							counter = 60;
							ftpPullRetriesCounter = 2;
							executor.schedule(this,480,TimeUnit.SECONDS);
						} else {
							// The checks for this round have run out, so the slot is freed. The
							// pull is then retried from the start or, with no retries left, the
							// task ends; command_CheckFirmwarePull recorded the error only in that
							// last round.
							if (counter == 0) {
								releaseFtpDownloadSlot();
								
								if (ftpPullRetriesCounter != 0) {
									/* Retry firmware download */
									this.currentState = STATE_INIT_PULL_FIRMWARE;
									this.ftpPullRetriesCounter--;
									executor.schedule(this, 5, TimeUnit.SECONDS);
								} else {
									// update fail, write log
									if (debug && logger != null)
										logger.info("DEBUG: " + deviceIp + " => STATE_INIT_PULL_FIRMWARE = firmware file not downloaded");
									if (logger != null) {
										logger.info(	deviceIp + ";" +
												switchUpdateInfo.getSwitchUpdateStartTime() + ";" +
												switchUpdateInfo.setSwitchUpdateEndTime() + ";" +
												switchUpdateInfo.getSwitchOldFirmware() + ";" +
												switchUpdateInfo.getSwitchNewFirmware() + ";" +
												switchUpdateInfo.getSwitchUpdateAdditionalMessage());
									}
								}
							} else {
								counter--;
								executor.schedule(this,30,TimeUnit.SECONDS);
							}
						}
					} else if (currentState == STATE_FIRMWARE_INSTALL) {
						if (debug && logger != null)
							logger.info("DEBUG: " + deviceIp + " => STATE_FIRMWARE_INSTALL");

						// Send check if installed
						boolean installed = command_CheckIfInstalled(switchUpdateInfo, deviceIp, counter);
						if (debug && logger != null)
							logger.info("DEBUG: " + deviceIp + " => STATE_FIRMWARE_INSTALL installed = " + installed + " (command_CheckIfInstalled)");
						// The install log has finished or is absent. The version is checked 30 s
						// later, with a budget of 15 checks.
						if (installed) {
							// Device installed new firmware
							currentState = STATE_CHECK_UPDATE_STATUS;
							counter = 15;
							executor.schedule(this,30,TimeUnit.SECONDS);
						} else {

							if (counter == 0) {
								// update fail, write log
								if (debug && logger != null)
									logger.info("DEBUG: " + deviceIp + " => STATE_FIRMWARE_INSTALL check if installed fail");
								if (logger != null) {
									logger.info(	deviceIp + ";" +
											switchUpdateInfo.getSwitchUpdateStartTime() + ";" +
											switchUpdateInfo.setSwitchUpdateEndTime() + ";" +
											switchUpdateInfo.getSwitchOldFirmware() + ";" +
											switchUpdateInfo.getSwitchNewFirmware() + ";" +
											switchUpdateInfo.getSwitchUpdateAdditionalMessage());
								}
							} else {
								counter--;
								executor.schedule(this,30,TimeUnit.SECONDS);
							}
						}
					} else if (currentState == STATE_CHECK_UPDATE_STATUS) {
						if (debug && logger != null)
							logger.info("DEBUG: " + deviceIp + " => STATE_CHECK_UPDATE_STATUS");
						// Decremented before the call, so starting from 15 the checks see 14 down
						// to 0, and the one with 0 records the failure. That gives 15 checks, 10 s
						// apart after the first.
						counter--;
						boolean test = command_CheckFirmwareInstallStatus(switchUpdateInfo, deviceIp, this.fileName, deleteFirmware, counter);
						if (debug && logger != null)
							logger.info("DEBUG: " + deviceIp + " => STATE_CHECK_UPDATE_STATUS test = " + test + " (command_CheckFirmwareInstallStatus)");
						// True once system_status has loaded, whether or not the version changed.
						// The command has already sorted the device into a finished list.
						if (test) {
							// firmware update success
							if (logger != null) {
								logger.info(	deviceIp + ";" +
										switchUpdateInfo.getSwitchUpdateStartTime() + ";" +
										switchUpdateInfo.setSwitchUpdateEndTime() + ";" +
										switchUpdateInfo.getSwitchOldFirmware() + ";" +
										switchUpdateInfo.getSwitchNewFirmware() + ";" +
										switchUpdateInfo.getSwitchUpdateAdditionalMessage());
							}
						} else {
							if (counter == 0) {
								// update fail, write log
								if (debug && logger != null)
									logger.info("DEBUG: " + deviceIp + " => STATE_CHECK_UPDATE_STATUS device not updated");
								if (logger != null) {
									logger.info(	deviceIp + ";" +
											switchUpdateInfo.getSwitchUpdateStartTime() + ";" +
											switchUpdateInfo.setSwitchUpdateEndTime() + ";" +
											switchUpdateInfo.getSwitchOldFirmware() + ";" +
											switchUpdateInfo.getSwitchNewFirmware() + ";" +
											switchUpdateInfo.getSwitchUpdateAdditionalMessage());
								}
							} else {
								executor.schedule(this,10,TimeUnit.SECONDS);
							}
						}
					}
			}
			// The procedure ends only when no scheduled run of any task is still pending. So it
			// ends when the last task stops without rescheduling itself.
			boolean lastRun;
			// Runs for every execution, including those that rescheduled, because each schedule
			// call added one to the count.
			synchronized (G6SwitchUpdateFirmwareProcedure.this) {
				lastRun = --pendingUpdateRuns == 0;
			}
			// Example with two devices: the first schedules make 2. A run of A that reschedules
			// makes 3 and then 2. When A and B each stop without rescheduling, the count falls to
			// 1 and then 0, and that last run calls finishUpdateProcedure.
			if (lastRun)
				finishUpdateProcedure();

			return;
		} /* end of run task */
	}
	
	/**
	 * Input fields of the external-FTP window. They stay null in the other window, so readers test
	 * externalFtp first.
	 */
	private Text firmwarFilePath;
	private Text firmwarFileName;
	private Text ftpServerAddress;
	private Text ftpServerPort;
	private Text ftpUserName;
	private Text ftpUserPassword;
	private Text ftpMaxClient;

    /**
     * First UpdateTask step: checks the device record, type and status and the file name's version
     * floor, as update does, and moves the address from ipList to ipListInProgress. Returns true
     * only when the switch may be updated; every false result has already marked the device failed
     * and moved its bars.
     */
    private boolean command_Init(SwitchUpdateInfo switchUpdateInfo, String ipAddress, String firmwareName) {
        boolean init_test = false;

        DeviceObject deviceObject = DevicesList.getDevicesListInstance()
                .getDeviceObject(ipAddress);

        EventManager.getEventManager().userDeviceEvent(
                EventManager.getCurrentUserName(),
                deviceObject,
                EventsConfig.TYPE_DEVICE_FIRMWARE_INFO,
                al.bundle.getString("msg.txt20"), false);

        // check data available
        if (deviceObject != null && deviceObject.checkDeviceXmlDataFrame("factory_config")) {
            // step1. init
            boolean deviceStatus = checkDeviceStatus(deviceObject);

            // remove from Remaining list
            ipList.remove(ipAddress);

            // add to ipListInProgress
            ipListInProgress.add(ipAddress);

            switchUpdateInfo.setSwitchUpdateStatus(-1);

            if (deviceStatus) {
                // save old firmware on status
                String firmware_running_version = getRunningFirmareVersion(deviceObject);
                // The old version is stored here. STATE_INIT uses it to choose the reboot, and the
                // final check compares it with the version read after installing.
                switchUpdateInfo.setSwitchOldFirmware(firmware_running_version);

                boolean testFirmwareVersion = true;

                try {
                    // Any exception while reading or converting this value ends up in the catch
                    // below, which leaves the check passed.
                    String mechanical_features = XmlHandler.getXmlHandlerInstance().getValue_stax(deviceObject, "factory_config", XmlHandler.xpath_config_factory_mechanical_features);

                    // bit 19 of the mechanical features requires a minimum firmware version
                    if ((XmlHandler.converter_toLongValue(mechanical_features) & 0x80000L) == 524288L) {

                        // The same name rules and floors as in update, applied here to the file
                        // name on the FTP server rather than to a local file.
                        if (firmwareName.indexOf("mf5916v") != -1) {
                            String versionNumber = firmwareName.replaceAll("mf5916v", "x").replaceAll("\\D+", "");

                            int fv = Integer.parseInt(versionNumber);

                            if (fv >= 100303) {
                                testFirmwareVersion = true;
                            } else
                                testFirmwareVersion = false;

                        } else if (firmwareName.indexOf("u") != -1 && firmwareName.indexOf("_rc") != -1 && firmwareName.indexOf("u") < firmwareName.indexOf("_rc")) {
                            String versionNumber = firmwareName.substring(firmwareName.indexOf("u"), firmwareName.indexOf("_rc")).replaceAll("\\D+", "");

                            int fv = Integer.parseInt(versionNumber);

                            if (fv >= 1033)
                                testFirmwareVersion = true;
                            else
                                testFirmwareVersion = false;

                        }
                    }
                } catch (Exception e) {
                }

                // An exception in the check, such as a name without digits, leaves the test true
                // and lets the update go on.
                if (testFirmwareVersion == false) {
                    switchUpdateInfo.setSwitchUpdateAdditionalMessage("Wrong firmware version for selected device");
                    EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, "Wrong firmware version for selected device", false);

                    // remove from inProgress list
                    ipListInProgress.remove(ipAddress);
                    // add to error list
                    ipListFinishedError.add(ipAddress);

                    switchUpdateInfo.updateTotalProgressBarOnError();
                    switchUpdateInfo.updateProgressBar(bar_max);
                    switchUpdateInfo.setSwitchUpdateStatus(1);
                } else {
                    switchUpdateInfo.updateProgressBar(1);
                }

                init_test = testFirmwareVersion;
            } else {
                switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt859"));
                EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, al.bundle.getString("info.txt859"), false);

                // remove from inProgress list
                ipListInProgress.remove(ipAddress);

                // add to error list
                ipListFinishedError.add(ipAddress);

                switchUpdateInfo.updateTotalProgressBarOnError();
                switchUpdateInfo.updateProgressBar(bar_max);
                switchUpdateInfo.setSwitchUpdateStatus(1);
            }
        } else {
            switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt860"));
            EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, al.bundle.getString("info.txt860"), false);

            // remove from inProgress list
            ipListInProgress.remove(ipAddress);
            // add to error list
            ipListFinishedError.add(ipAddress);

            switchUpdateInfo.updateTotalProgressBarOnError();
            switchUpdateInfo.updateProgressBar(bar_max);
            switchUpdateInfo.setSwitchUpdateStatus(1);
        }

        return init_test;
    }

    /**
     * Fires the reboot without waiting; STATE_REBOOT then polls for the switch. A missing device
     * record is skipped silently.
     */
    private void command_Reboot(SwitchUpdateInfo switchUpdateInfo, String ipAddress) {
        DeviceObject deviceObject = DevicesList.getDevicesListInstance().getDeviceObject(ipAddress);

        if (deviceObject != null) {
            deviceObject.setDeviceStatus(DeviceTypeAndStatus.STATUS_RESSETING, true);
            switchUpdateInfo.setSwitchUpdateAdditionalMessage("Rebooting...");
            new G6Actions(deviceObject).fireAction_reboot_device();
        }
    }

    /**
     * Outside client mode a reachability test runs first. If it fails, or in client mode,
     * downloading system_status over HTTP decides. Failing on the final attempt, attempt 0, marks
     * the device failed.
     */
    private boolean command_CheckIfAvailable(SwitchUpdateInfo switchUpdateInfo, String ipAddress, int attempt) {
        boolean available = false;

        DeviceObject deviceObject = DevicesList.getDevicesListInstance()
                .getDeviceObject(ipAddress);

        if (deviceObject != null) {
            if (al.nmpClientMode == false) {
                available = deviceObject.isAccesible(5);
            }

            // check http
            if (available == false) {
                try {
                    DeviceHttpGetSetData httpsClient = new DeviceHttpGetSetData(deviceObject);

                    byte data[] = httpsClient.downloadDeviceStatusResource(ipAddress, "system_status");

                    // Any answer counts as reachable; the content is not read.
                    available = (data != null);
                } catch (Exception e) {
                }
            }

        }

        // Earlier attempts fail silently so the state machine can try again.
        if (available == false && attempt == 0) {
            EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, "Device not accessible", false);

            // remove from inProgress list
            ipListInProgress.remove(ipAddress);

            // add to error list
            ipListFinishedError.add(ipAddress);

            switchUpdateInfo.setSwitchUpdateAdditionalMessage("Device not accessible");
            switchUpdateInfo.setSwitchUpdateStatus(1);
            switchUpdateInfo.updateProgressBar(bar_max);
            switchUpdateInfo.updateTotalProgressBarOnError();
        }

        return available;
    }

    /**
     * Asks the switch to download the file from the given URL with the files.firmware.download
     * action, and returns whether it accepted. Acceptance only means the download started. A
     * refusal marks the device failed; a missing device record returns false without marking it.
     */
    private boolean command_PullFirmware(SwitchUpdateInfo switchUpdateInfo, String ipAddress, String actionString) {
        boolean pull_status = false;

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("p1", "action");
        parameters.put("p2", "files.firmware.download");
        parameters.put("p3", actionString);

        DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(ipAddress);

        if (device != null) {
            G6XmlResponse response = new G6Actions(device).fireAction(parameters);

            if (response.isPositiveResponse()) {
                switchUpdateInfo.setSwitchUpdateAdditionalMessage("Downloading firmware file");
                device.setDeviceStatus(DeviceTypeAndStatus.STATUS_FIRMWARE_UPDATE, true);
                switchUpdateInfo.setSwitchUpdateStatus(-1);
                switchUpdateInfo.updateProgressBar(2);
                pull_status = true;
            } else {
                EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, "Could not download firmware file (" + response.getResponseMessage() + ")", false);

                // remove from inProgress list
                ipListInProgress.remove(ipAddress);

                // add to error list
                ipListFinishedError.add(ipAddress);

                switchUpdateInfo.setSwitchUpdateAdditionalMessage("Could not download firmware file (" + response.getResponseMessage() + ")");
                switchUpdateInfo.setSwitchUpdateStatus(1);
                switchUpdateInfo.updateProgressBar(bar_max);
                switchUpdateInfo.updateTotalProgressBarOnError();
            }
        }

        return pull_status;
    }

    /**
     * Decides whether the download has finished and left the file on the switch. It reads the
     * download script log; when that log shows an end marker, it runs display_files and looks for
     * fileName in the listing. Returns false while the download still runs, and records the
     * failure only when attempt is 0 and updateTotalProgress is set.
     */
    private boolean command_CheckFirmwarePull(SwitchUpdateInfo switchUpdateInfo, String ipAddress, String fileName, int attempt, boolean updateTotalProgress) {
        boolean command_status = false;

        switchUpdateInfo.setSwitchUpdateAdditionalMessage("Checking firmware file");
        switchUpdateInfo.updateProgressBar(3);

        DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(ipAddress);

        if (device != null) {
            DeviceHttpGetSetData httpClient = new DeviceHttpGetSetData(device);

            // At most five missing logs in total across both loops below, because the second loop
            // keeps counting down the same budget.
            int noDataCounter = 5;
            boolean endOfDownloadAction = false, endOfActionTesting = false;
            byte data[] = null;

            // A loaded log, with or without an end-of-action marker, or using up the missing-log
            // budget ends this loop; only a missing log keeps it polling every 2 seconds.
            do {
                try {
                    Thread.sleep(2000);
                    // The script log is read from the switch over HTTP. An exception counts the
                    // same as a missing log.
                    data = httpClient.downloadScriptLogsTextFile(device.getDeviceAddress(), "files.firmware.download");
                } catch (Exception e) {
                    data = null;
                }

                if (data != null) {
                    String log = new String(data);

                    if (log.toLowerCase().indexOf("end of action command") != -1 ||
                            log.toLowerCase().indexOf("end of action response") != -1) {
                        endOfActionTesting = true;
                        endOfDownloadAction = true;
                    } else {
                        // download still running, the state machine polls again later
                        endOfActionTesting = true;
                    }
                } else {
                    noDataCounter--;
                }

                if (noDataCounter == 0 && endOfActionTesting == false)
                    endOfActionTesting = true;
            } while (endOfActionTesting == false);

            // Without an end marker the file list is not requested and false is returned, so
            // STATE_PULL_FIRMWARE polls again later.
            if (endOfDownloadAction) {
                HashMap<String, String> parameters = new HashMap<String, String>();
                parameters.put("p1", "action");
                parameters.put("p2", "files.firmware.display_files");
                parameters.put("p3", "0");

                G6XmlResponse response = new G6Actions(device).fireAction(parameters);

                if (response.isPositiveResponse()) {
                    endOfActionTesting = false;
                    data = null;

                    // Polls the listing log every second. Unlike the first loop, a log without a
                    // marker keeps this loop going; only the marker or the shared budget ends it.
                    do {
                        try {
                            Thread.sleep(1000);
                            data = httpClient.downloadScriptLogsTextFile(device.getDeviceAddress(), "files.firmware.display_files");
                        } catch (Exception e) {
                            data = null;
                        }

                        if (data != null) {
                            String log = new String(data);

                            if (log.toLowerCase().indexOf("end of action command") != -1 ||
                                    log.toLowerCase().indexOf("end of action response") != -1) {
                                endOfActionTesting = true;
                            }
                        } else {
                            noDataCounter--;
                        }

                        if (noDataCounter == 0 && endOfActionTesting == false)
                            endOfActionTesting = true;
                    } while (endOfActionTesting == false);

                    // Example: a.tar counts as downloaded when the last listing text contains
                    // a.tar anywhere. A null last read after the budget ran out gives false.
                    if (data != null) {
                        String log = new String(data);
                        command_status = (log.indexOf(fileName) != -1);
                    }

                } else {
                    switchUpdateInfo.setSwitchUpdateAdditionalMessage("List Files: Action error");
                }

            }
        } else {
            switchUpdateInfo.setSwitchUpdateAdditionalMessage("Internal error, null device");
        }

        // Recorded only on the last check of the last download round.
        if (command_status == false && attempt == 0 && updateTotalProgress) {
            EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, "Firmware file was not downloaded from FTP server", false);

            // remove from inProgress list
            ipListInProgress.remove(ipAddress);

            // add to error list
            ipListFinishedError.add(ipAddress);

            switchUpdateInfo.setSwitchUpdateAdditionalMessage("Firmware file was not downloaded from FTP server");
            switchUpdateInfo.updateProgressBar(bar_max);
            switchUpdateInfo.updateTotalProgressBarOnError();
            switchUpdateInfo.setSwitchUpdateStatus(1);
        }

        return command_status;
    }

    /**
     * Fires the install action and marks the device as resetting. UpdateTask does not read the
     * returned value; STATE_FIRMWARE_INSTALL judges the install instead.
     */
    private boolean command_InstallFirmware(SwitchUpdateInfo switchUpdateInfo, String ipAddress, String fileName) {
        DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(ipAddress);
        boolean command_status = false;

        switchUpdateInfo.setSwitchUpdateAdditionalMessage("Installing new firmware file (" + fileName + ")");
        switchUpdateInfo.updateProgressBar(4);
        device.setDeviceStatus(DeviceTypeAndStatus.STATUS_RESSETING, true);

        new G6Actions(device).fireAction_install_software_update(fileName);

        if (parentShell != null) {
            switchUpdateInfo.enableLogLink();
        }

        return command_status;
    }

    /**
     * Reads the install script log once. A log with any of the end markers means installed, and a
     * missing log leads to five more reads.
     */
    private boolean command_CheckIfInstalled(SwitchUpdateInfo switchUpdateInfo, String ipAddress, int attempt) {
        DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(ipAddress);
        boolean installed = false;

        DeviceHttpGetSetData tmp = new DeviceHttpGetSetData(device);

        try {
            byte data[] = tmp.downloadScriptLogsTextFile(device.getDeviceAddress(), "files.firmware.install_software_update");
            if (data == null) {
                // no log available several times in a row: treated as installed
                int nullCounter = 0;
                // Example: five misses in a row count as installed. If one of the five reads
                // succeeds, the count stays below five, the loaded text is not examined, and this
                // attempt reports false.
                for (int i = 0; i < 5; i++) {
                    data = tmp.downloadScriptLogsTextFile(device.getDeviceAddress(), "files.firmware.install_software_update");
                    if (data == null) {
                        nullCounter++;
                        Thread.sleep(500);
                    }
                }
                if (nullCounter == 5)
                    installed = true;
            } else {
                String log = new String(data);

                if (log.toLowerCase().indexOf("rebooting the device now") != -1 ||
                        log.toLowerCase().indexOf("end of action command") != -1 ||
                        log.toLowerCase().indexOf("legacy updates not supported") != -1 ||
                        log.toLowerCase().indexOf("end of action response") != -1) {
                    installed = true;
                }
            }
        } catch (Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
        }

        // Only the final attempt, attempt 0, records the failure.
        if (installed == false && attempt == 0) {
            EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, al.bundle.getString("info.txt698"), false);

            // remove from inProgress list
            ipListInProgress.remove(ipAddress);

            // add to error list
            ipListFinishedError.add(ipAddress);

            switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt698"));
            switchUpdateInfo.updateProgressBar(bar_max);
            switchUpdateInfo.updateTotalProgressBarOnError();
            switchUpdateInfo.setSwitchUpdateStatus(1);
        }

        return installed;
    }


    /**
     * Reads system_status, stores it on the device and compares the running version with the old
     * one. A change finishes the device OK with status 0; no change sends it to the error list
     * with status -1. Returns true whenever the status could be read, which stops the task;
     * deleting the file and filling the bars happen only in that case.
     */
    private boolean command_CheckFirmwareInstallStatus(SwitchUpdateInfo switchUpdateInfo, String ipAddress, String fileName, boolean deleteFwFile, int attempt) {
        boolean update_status = false;

        DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(ipAddress);

        DeviceHttpGetSetData httpClient = new DeviceHttpGetSetData(device);

        try {
            byte[] xmlData = httpClient.downloadDeviceStatusResource(device.getDeviceAddress(), "system_status");

            if (xmlData != null) {
                device.setDeviceXmlByteDataFrame("system_status", xmlData, false);

                String currentFirmwareString = getRunningFirmareVersion(device);
                switchUpdateInfo.setSwitchNewFirmware(currentFirmwareString);

                if (!switchUpdateInfo.getSwitchOldFirmware().equals(switchUpdateInfo.getSwitchNewFirmware())) {
                    switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("msg.txt18"));

                    EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_FIRMWARE_OK, al.bundle.getString("msg.txt18") + " (" + al.bundle.getString("info.txt870") +
                            " = " + switchUpdateInfo.switchOldFirmware + ", " + al.bundle.getString("info.txt871") +
                            " = " + switchUpdateInfo.switchNewFirmware + ")", false);

                    switchUpdateInfo.setSwitchUpdateStatus(0);

                    // remove from inProgress list
                    ipListInProgress.remove(ipAddress);

                    // add to ok list
                    ipListFinishedOk.add(ipAddress);

                } else {
                    switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("firmwareUpdate.oldEqualsNew"));
                    EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_FIRMWARE_INFO, al.bundle.getString("firmwareUpdate.oldEqualsNew"), false);

                    switchUpdateInfo.setSwitchUpdateStatus(-1);

                    // remove from inProgress list
                    ipListInProgress.remove(ipAddress);

                    // add to error list
                    ipListFinishedError.add(ipAddress);
                }

                if (deleteFwFile == true) {
                    new G6Actions(device).fireAction_delete_firmware_file(fileName);
                }

                // fill progress bar
                switchUpdateInfo.fillProgressBar();
                update_status = true;
            }
        } catch (Exception e) {
        }

        // A final attempt without a readable status records the failure.
        if (update_status == false && attempt == 0) {
            EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, al.bundle.getString("info.txt698"), false);

            // remove from inProgress list
            ipListInProgress.remove(ipAddress);

            // add to error list
            ipListFinishedError.add(ipAddress);

            switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt698"));

            switchUpdateInfo.updateProgressBar(bar_max);
            switchUpdateInfo.updateTotalProgressBarOnError();
            switchUpdateInfo.setSwitchUpdateStatus(1);
        }

        // Runs on every call, including retries where the device gave no answer, and sets the
        // device back to OK.
        device.setDeviceStatus(DeviceTypeAndStatus.STATUS_OK, true);

        return update_status;
    }

    /**
     * True for an XML switch, or an LMMP device with a Y UDP data frame, whose current status is
     * OK or downloading. Any other type or status refuses the update.
     */
    private boolean checkDeviceStatus(DeviceObject device) {
        if ((device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML ||
                (device.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE && device.checkDeviceUdpDataFrame("Y"))) &&
                (device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK ||
                        device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_DOWNLOADING)) {

            if (debug == true && logger != null)
                logger.info("DEBUG: " + device.getDeviceAddress() + " => checkDeviceStatus = true");

            return true;
        } else {
            if (debug == true && logger != null)
                logger.info("DEBUG: " + device.getDeviceAddress() + " => checkDeviceStatus = false");
            return false;
        }

    }

	/**
	 * Waits until the switch is back and its update check passes, in up to three phases. First it
	 * reads the install log when testEndOfUploadAction is set. Then it polls type and update state
	 * 20 or 40 times, and finally, with a window open and applyResetStatus false, adds five more
	 * status polls. Returns the last update check result.
	 */
	private boolean checkDeviceAvailiability(DeviceObject device, boolean testEndOfUploadAction, boolean applyResetStatus) {
		
		if (debug && logger != null)
			logger.info("DEBUG: " + device.getDeviceAddress() + " => checkDeviceAvailiability (testEndOfUpload: " + testEndOfUploadAction + ", applyReset: " + applyResetStatus);
		
		// Marks the device as resetting before the polls. finishUpdateProcedure passes false here
		// to keep the current status.
		if (applyResetStatus) {
			device.setDeviceStatus(DeviceTypeAndStatus.STATUS_RESSETING, true);
		}
		
		// Every log read uses a short-timeout download and is spaced 2 s apart.
		if (testEndOfUploadAction) {
			boolean logFileWasDetected = false;
			boolean endOfUpdateAction = false;
			int dataNullCounter = 100;
			DeviceHttpGetSetData scriptLogClient = new DeviceHttpGetSetData(device);
			do {
				try {
					Thread.sleep(2000);
					// test the install_software_update_log
					byte[] data = scriptLogClient.downloadScriptLogsTextFile_short_timeout(device.getDeviceAddress(), "files.firmware.install_software_update");
					if (data != null) {
						String log = new String(data);
						if (log != null && (log.toLowerCase().indexOf("rebooting the device now") != -1 || log.toLowerCase().indexOf("end of action command") != -1
								|| log.toLowerCase().indexOf("legacy updates not supported") != -1 || log.toLowerCase().indexOf("end of action response") != -1)) {
							if (debug && logger != null)
								logger.info("DEBUG: " + device.getDeviceAddress() + " => checkDeviceAvailiability install_software_update script log file loaded, update installed");
							endOfUpdateAction = true;
							// Keeps the 40-try budget for the next phase.
							testEndOfUploadAction = true;
						} else {
							if (debug && logger != null)
								logger.info("DEBUG: " + device.getDeviceAddress() + " => checkDeviceAvailiability install_software_update script log file loaded, update NOT installed");
							// A log without a marker lowers the next phase to 20 tries, unless a
							// later read finds a marker or the budget runs out after a log was
							// seen.
							testEndOfUploadAction = false;
						}
						// Every download counts against the budget of 100, so the loop ends on a
						// marker line or after 100 downloads, at least 200 s at 2 s apiece.
						dataNullCounter--;
						logFileWasDetected = true;
					} else {
						if (debug && logger != null)
							logger.info("DEBUG: " + device.getDeviceAddress() + " => checkDeviceAvailiability could not load install_software_update script log file (" + dataNullCounter + ")");	
						testEndOfUploadAction = false;
						dataNullCounter--;
					}
				} catch (Exception e) {
					if (debug && logger != null)
						logger.info("DEBUG: " + device.getDeviceAddress() + " => checkDeviceAvailiability Exception " + e.getMessage() + " (" + dataNullCounter + ")");	
					NmpLogManager.getLogManager().debugLog(e);
					dataNullCounter--;
				}
				// Example: no log in 100 reads leaves testEndOfUploadAction false, so the next
				// phase uses 20 tries. A log seen once but not at the end sets it true, giving 40
				// tries.
				if (dataNullCounter == 0 && !endOfUpdateAction) {
					endOfUpdateAction = true;
					if (!logFileWasDetected) {
						// the log file was never detected GUI has to decide which test must be used
						if (debug && logger != null)
							logger.info("DEBUG: " + device.getDeviceAddress() + " => checkDeviceAvailiability end action test (" + dataNullCounter + ")");
					} else {						
						// no action happened now, but action was triggered, just to test the update as it was happens
						testEndOfUploadAction = true;
						if (debug && logger != null)
							logger.info("DEBUG: " + device.getDeviceAddress() + " => checkDeviceAvailiability end action test (" + dataNullCounter + ") log file was detected but it was already deleted");
					}
				}

			} while (!endOfUpdateAction);
		}

		boolean testSwitch = false;

		int pollTest = 0;
		// Each try probes the device type. When the type fits and the update check passes, a full
		// poll must report OK; five passing checks without OK stop the loop, and a failing check
		// waits 5 s. Example: 40 failing tries take at least 200 s plus probe time.
		for (int x = 0; x < (testEndOfUploadAction ? 40 : 20); x++) {
			int type = device.checkDeviceType(2, 2);
			if (type == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML || (type == DeviceTypeAndStatus.LMMP_DEVICE && device.checkDeviceUdpDataFrame("Y"))) {
				testSwitch = device.deviceCheckFirmwareUpdateStatus();
			}
			if (debug && logger != null)
				logger.info("DEBUG: " + device.getDeviceAddress() + " => checkDeviceAvailiability -> deviceCheckFirmwareUpdateStatus = "  + testSwitch + " (" + x + ") devType: " + device.getDeviceType());
			if (testSwitch) {
				// start performing continue device status polls
				device.setDeviceStatus(DeviceTypeAndStatus.STATUS_NO_STATUS, true);
				device.devicePoolData();
				if (device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK) {
					testSwitch = true;
					break;
				} else {
					testSwitch = false;
					pollTest++;
					if (pollTest == 5) {
						break;
					}
				}
			} else {
				try {
					// wait until switch is back again online
					Thread.sleep(5000);
				} catch (Exception e) {
					NmpLogManager.getLogManager().debugLog(e);
				}
			}
		}

		// if switch was not detected as available from above, after upload action we test
		// the status combined with firmware version 
		if (parentShell != null && !parentShell.isDisposed() && !applyResetStatus) {
			// Only with a live window and applyResetStatus false, as in the checks from
			// finishUpdateProcedure. After 5 s it runs up to five full polls and stops at the
			// first OK switch whose update check passes.
			try {
				// wait until switch is back again online
				Thread.sleep(5000);
			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
			for (int x = 0; x < 5; x++) {
				device.setDeviceStatus(DeviceTypeAndStatus.STATUS_NO_STATUS, true);
				device.devicePoolData();
				if (device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK && (device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML || (device.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE && device.checkDeviceUdpDataFrame("Y")))) {
					testSwitch = device.deviceCheckFirmwareUpdateStatus();
					if (testSwitch)
						break;
				}
			}
		}

		if (debug && logger != null)
			logger.info("DEBUG: " + device.getDeviceAddress() + " => checkDeviceAvailiability return = "  + testSwitch);
		return testSwitch;
	}
	
	
	/**
	 * Stores the file on the device's FTP server as /updates/ plus originalFileName on port 21,
	 * using the device's secured-session credentials. Returns a text describing the outcome: the
	 * success text for a stored file, the server reply for a refused store, and set texts for a
	 * missing file, a failed connection or an IO error.
	 */
	public String ftpClient_SendFile(DeviceObject device, File f, String originalFileName, Object progressBar) {

		if (debug && logger != null)
			logger.info("DEBUG: " + device.getDeviceAddress() + " => ftpClient_SendFile");
		
		String message = null;

		// upload file using ftp client
		if (f != null && f.exists()) {

			String host = device.getDeviceAddress();
			String user = device.getSecuredSessionUserNameG6();
			String pass = device.getSecuredSessionUserPasswordG6();
			String path = "/updates/";
			int port = 21;

			FtpOperations ftp = new FtpOperations();

			boolean connectionTest = false;
			
			// The do-while condition tryCount <= 3 allows four connection attempts. Each is
			// followed by a 500 ms pause, even the successful one.
			int ftpConnectionsRetriesCount = 3;
			int tryCount = 0; 
			
			do {
				connectionTest = ftp.connectAndLogin(host, port, user, pass);
				try {Thread.sleep(500);} catch (InterruptedException e) {}
				tryCount++;
			} while (!connectionTest && tryCount <= ftpConnectionsRetriesCount);
			
			if (debug && logger != null)
				logger.info("DEBUG: " + device.getDeviceAddress() + " => ftpClient_SendFile connectionTest = "  + connectionTest);

			if (connectionTest) {

				// Passive mode and a 1 MiB buffer are set before switching to binary. If the
				// server refuses binary, its reply is returned and nothing is sent.
				try {
					// set passive mode
					ftp.setPassiveMode(true);
					// Tell server to use local passive mode.
					ftp.enterLocalPassiveMode();
					ftp.setBufferSize(1048576);

					// binary transfer
					boolean binaryTransfer = false;
					binaryTransfer = ftp.binary();
					if (binaryTransfer) {
						FileInputStream input;
						try {

							input = new FileInputStream(f);
							if (debug && logger != null)
								logger.info("DEBUG: " + device.getDeviceAddress() + " => ftpClient_SendFile storeFile");
							// The target path is /updates/ plus the caller's name, which the
							// install and delete actions later use.
							boolean fileExist = ftp.storeFile(path + originalFileName, input);
							if (debug && logger != null)
								logger.info("DEBUG: " + device.getDeviceAddress() + " => ftpClient_SendFile storeFile result = "  + fileExist);

							// A refused store returns the FTP server's reply text, which update
							// shows in the transfer column and writes to the CSV.
							if (!fileExist) {
								message = ftp.getReplyString();
							} else {
								message = al.bundle.getString("info.txt691");
							}

						} catch (IOException e) {
							NmpLogManager.getLogManager().debugLog(e);
							message = al.bundle.getString("info.txt693");
						}
					} else {
						message = ftp.getReplyString();
					}

					ftp.logout();
					ftp.disconnect();

				} catch (Exception ftpe) {
					NmpLogManager.getLogManager().debugLog(ftpe);
					message = ftpe.getMessage();
					if (debug && logger != null)
						logger.info("DEBUG: " + device.getDeviceAddress() + " => ftpClient_SendFile return = "  + message);
					// Any FTP exception returns its message, which the caller compares with the
					// success text like any other result.
					return message;
				}

			} else {
				if (debug && logger != null)
					logger.info("DEBUG: " + device.getDeviceAddress() + " => ftpClient_SendFile return = "  + al.bundle.getString("msg.txt16") + " (" + al.bundle.getString("msg.txt17") + ")");
				return al.bundle.getString("msg.txt16") + " (" + al.bundle.getString("msg.txt17") + ")";
			}
		} else {
			if (debug && logger != null)
				logger.info("DEBUG: " + device.getDeviceAddress() + " => ftpClient_SendFile return = "  + al.bundle.getString("info.txt693"));
			return al.bundle.getString("info.txt693");
		}
		
		if (debug && logger != null)
			logger.info("DEBUG: " + device.getDeviceAddress() + " => ftpClient_SendFile return = "  + message);
		return message;
	}

	/**
	 * Uploads the file to the device's HTTPS port with its login level and returns the response
	 * message. update treats the upload as done only when this message equals the stored-file
	 * text. A missing file or any exception returns a set error text.
	 */
	public String httpsClient_SendFile(DeviceObject device, File f, String originalFileName, Object progressBar) {

		if (debug && logger != null)
			logger.info("DEBUG: " + device.getDeviceAddress() + " => httpsClient_SendFile");
		
		String message = null;
		// upload file using http post multipart client
		if (f != null && f.exists()) {

			String host = device.getDeviceAddress();

			try {

				HttpClient client = HttpClient.getHttpClientInstace();

				FileInputStream fis = new FileInputStream(f);

				G6XmlResponse response = client.uploadFirmwarFile(host, device.getHttpsCommunicationPort(), originalFileName, fis, device.loginLevel);
				message = response.getResponseMessage();

			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
				message = al.bundle.getString("info.txt695");
			}

		} else {
			message = al.bundle.getString("info.txt693");
		}

		if (debug && logger != null)
			logger.info("DEBUG: " + device.getDeviceAddress() + " => httpsClient_SendFile return = "  + message);
		return message;
	}

	/**
	 * switch the ftp server on the device on or off, unless the previous
	 * status says it has to stay as it is
	 * 
	 * @param start true to enable the ftp server, false to disable it
	 */
	public boolean setFtpServerStatus(DeviceObject device, boolean start, boolean previousStatus) {

		// Stays false when the device has no files_config frame, so the caller reports the device
		// as not ready.
		boolean ftpServerTest = false;

		try {

			if (debug && logger != null)
				logger.info("DEBUG: " + device.getDeviceAddress() + " => setFtpServerStatus " + start);
			
			if (device.checkDeviceXmlDataFrame("files_config")) {
				if (start) {
					// A server that was already on is left alone and reported ready. Example: with
					// previousStatus true, both start and stop return true without sending
					// anything.
					if (!previousStatus) {
						XmlHandler.getXmlHandlerInstance().setValue(device, "files_config", XmlHandler.xpath_config_files_server_enable_ftp, "1");
						G6XmlResponse response = XmlHandler.getXmlHandlerInstance().sendConfig(device, "files_config");
						ftpServerTest = response.isPositiveResponse();
					} else {
						ftpServerTest = true;
					}
				} else {
					if (!previousStatus) {
						XmlHandler.getXmlHandlerInstance().setValue(device, "files_config", XmlHandler.xpath_config_files_server_enable_ftp, "0");
						G6XmlResponse response = XmlHandler.getXmlHandlerInstance().sendConfig(device, "files_config");
						ftpServerTest = response.isPositiveResponse();
					} else {
						ftpServerTest = true;
					}
				}
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			ftpServerTest = false;
		}

		if (debug && logger != null)
			logger.info("DEBUG: " + device.getDeviceAddress() + " => setFtpServerStatus status = " + ftpServerTest);
		
		return ftpServerTest;
	}
	
	/**
	 * get current ftp status on device
	 * 
	 * @param device
	 * @return true if the ftp server is enabled on the device
	 */
	private boolean getCurrentFtpServerStatus(DeviceObject device) {

		// Only the exact value 1 counts as enabled. A missing frame, a missing value or an
		// exception also gives false, which makes setFtpServerStatus switch the server on and
		// later off again.
		try {
			if (device.checkDeviceXmlDataFrame("files_config")) {
				String value = XmlHandler.getXmlHandlerInstance().getValue_stax(device, "files_config", XmlHandler.xpath_config_files_server_enable_ftp);
				if (value != null) {
					if (debug && logger != null)
						logger.info("DEBUG: " + device.getDeviceAddress() + " => getCurrentFtpServerStatus value = "  + value);
					return value.equals("1");
				} else {
					// device not supporting ftp server on files.conf config
					if (debug && logger != null)
						logger.info("DEBUG: " + device.getDeviceAddress() + " => getCurrentFtpServerStatus not possible (1)");
					return false;
				}
			} else {
				// device not supporting ftp server on files.conf config
				if (debug && logger != null)
					logger.info("DEBUG: " + device.getDeviceAddress() + " => getCurrentFtpServerStatus not possible (2)");
				return false;
			}

		} catch (Exception e) {
			// on error the ftp server is treated as inactive
			if (debug && logger != null)
				logger.info("DEBUG: " + device.getDeviceAddress() + " => getCurrentFtpServerStatus not possible (3) " + e.getMessage());
			return false;
		}
	}

	/**
	 * Reads the running version from the cached system_status frame. Returns an empty string when
	 * the value is missing or reading fails, so callers get a string rather than null.
	 */
	private String getRunningFirmareVersion(DeviceObject deviceObject) {

		String firmware_running_version = "";

		try {

			String value = XmlHandler.getXmlHandlerInstance().getValue_stax(deviceObject, "system_status", XmlHandler.xpath_status_system_firmware_running_version);
			if (value != null) {
				firmware_running_version = value;
			}
		} catch (Exception e) {

		}
		if (debug && logger != null)
			logger.info("DEBUG: " + deviceObject.getDeviceAddress() + " => getRunningFirmareVersion = "  + firmware_running_version);
		return firmware_running_version;
	}

	/**
	 * Polls the device's system_status over HTTP up to 20 times, 15 s apart, which is about five
	 * minutes when the device stays silent. The first answer is stored on the device and its
	 * version written to the row as the new firmware. If no answer arrives, the row keeps the
	 * value from the SwitchUpdateInfo constructor.
	 */
	private void waitForFirmwareUpdate(DeviceObject device, SwitchUpdateInfo updateInfo) {

		DeviceHttpGetSetData httpClient = new DeviceHttpGetSetData(device);

		int retries = 20;
		int timeout = 15000;
		for (int i = 0; i < retries; i++) {
			// An exception skips the 15 s sleep, so that try ends at once and the next one starts.
			try {
				// if response was successfull, device try to reboot, we need to
				// monitor the system_status
				// firmware version while device is rebooting
				if (debug && logger != null)
					logger.info("DEBUG: " + device.getDeviceAddress() + " => waitForFirmwareUpdate counter = "  + i);
				byte[] xmlData = httpClient.downloadDeviceStatusResource(device.getDeviceAddress(), "system_status");
				if (xmlData != null) {
					device.setDeviceXmlByteDataFrame("system_status", xmlData, false);
					// get firmware version from frame
					final String currentFirmwareString = getRunningFirmareVersion(device);
					// store the firmware version now running on the device
					if (debug && logger != null)
						logger.info("DEBUG: " + device.getDeviceAddress() + " => waitForFirmwareUpdate currentFirmwareString = "  + currentFirmwareString);
					updateInfo.setSwitchNewFirmware(currentFirmwareString);
					// end waiting
					return;
				} else {
					if (debug && logger != null)
						logger.info("DEBUG: " + device.getDeviceAddress() + " => waitForFirmwareUpdate could not load system_status"); 
					Thread.sleep(timeout);
				}

			} catch (Exception e) {
			}
		}
	}

	/**
	 * Display window with a progress bar to show the progress.
	 */
	private void displayProgressBarWindow () {

		
		// Builds the window for device-side uploads: a file group with status labels, the reboot
		// option, a status table with one row per device, the total bar and the buttons, and then
		// wires the listeners. Sets the application flag for an open update window; both close
		// paths clear it again.
		GuiApplicationMain.firmwareUpdateInProgress = true;		
		if (parentShell != null) {
			shell = new Shell(parentShell, SWT.SHELL_TRIM);
            shell.setImage (parentShell.getImage());
		} else {
			shell = new Shell(GuiDisplay.getDisplayInstance(), SWT.SHELL_TRIM);
		}
		shell.setText(al.bundle.getString("popup.dev.txt22"));
		GridLayout shGl = new GridLayout();
		shGl.numColumns = 1;
		GridData shellGd = new GridData();
		shellGd.grabExcessHorizontalSpace = true;
		shellGd.horizontalAlignment = GridData.FILL;
		shellGd.grabExcessVerticalSpace = true;
		shellGd.verticalAlignment = GridData.FILL;
		
		// All groups sit in a scrolled container, so the content scrolls when the window is
		// smaller than it.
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
		l.setText ((al.nmpClientMode ? al.bundle.getString("global.status") : al.bundle.getString("info.txt291")) + ":");
		l.setLayoutData(grpGd);
		// Client mode adds a bar for the upload to the server, which
		// startClientServerUpdateProcedure drives.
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
        // An empty configuration value keeps the value passed to the constructor; otherwise only
        // the text true selects deletion.
        if (!al.getApplicationConfigData().get("deleteFwFile").equals(""))
        	deleteFirmware = al.getApplicationConfigData().get("deleteFwFile").equals("true") ? true : false;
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
		// Stays disabled until a firmware file is known.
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
		// Checked by default, matching reboot's initial value of true; the listener keeps the
		// field in step with the box.
		btReboot.setSelection(true);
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
		// Columns: address, progress bar, old version, new version, transfer message, status
		// message and log link. Their indexes must match the setters of SwitchUpdateInfo.
		for (int i = 0; i < 7; i++ )
			new TableColumn(statusTable, SWT.NONE);
		statusTable.getColumn(0).setText(al.bundle.getString("ipReq.ip"));
		statusTable.getColumn(1).setText(al.bundle.getString("info.txt869"));
		statusTable.getColumn(2).setText(al.bundle.getString("info.txt870"));
		statusTable.getColumn(3).setText(al.bundle.getString("info.txt871"));
		statusTable.getColumn(4).setText(al.bundle.getString("info.txt872"));
		statusTable.getColumn(5).setText(al.bundle.getString("info.txt868"));
		statusTable.getColumn(6).setText(al.bundle.getString("config.txt27"));
		
		// One row per device. A new SwitchUpdateInfo replaces any earlier entry for the address,
		// and its row, bar and link let background threads update the table.
		for (int i = 0; i < ipList.size(); i++) {
			final String deviceIp = ipList.get(i);
			final SwitchUpdateInfo si = new SwitchUpdateInfo();
			updateInfo.put(ipList.get(i), si);
			TableItem item = new TableItem(statusTable, SWT.NONE);
			item.setText(ipList.get(i));
			// Embedded in column 1 through a TableEditor. Its maximum is set to 5 once a firmware
			// file is chosen.
			ProgressBar bar = new ProgressBar(statusTable, SWT.SMOOTH);
			bar.setSelection(0);
			TableEditor editor = new TableEditor(statusTable);
			editor.grabVertical = true;
			editor.grabHorizontal = true;
			editor.setEditor(bar, item, 1);
			// Stays disabled until an install has been triggered, when enableLogLink turns it on.
			Link logLink = new Link(statusTable, SWT.NONE);
			logLink.setText("<a>" + al.bundle.getString("config.txt27")+"</a>");
			logLink.setEnabled(false);
			logLink.addSelectionListener(new SelectionAdapter () {
				@Override
				public void widgetSelected(SelectionEvent e) {
					int test = si.getSwitchUpdateStatus();
					DeviceObject dev = DevicesList.getDevicesListInstance().getDeviceObject(deviceIp);
					if(dev != null){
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
		// Counts of waiting, running, finished and failed devices. setSwitchUpdateStatus rebuilds
		// the same text after every status change.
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
		btStartUpdate = new Button(grp, SWT.PUSH);
		btStartUpdate.setText(al.bundle.getString("info.txt878"));
		btStartUpdate.setLayoutData(grpGd);
		// Enabled only once a firmware file is known: by a manual selection, the production
		// preload, or a successful server preparation in client mode.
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
		// Closing is refused while closeAllowed is false. During a run the user must confirm, and
		// the run is then finished; an idle close in client mode ends the server-side procedure
		// unless a task was scheduled.
		shell.addShellListener (new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent e) {
				if (closeAllowed) {
					if (inProgress) {

						MessageBox mb = new MessageBox (this_obj.shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
						mb.setMessage (al.bundle.getString("info.txt880") + "\n" + al.bundle.getString("info.txt881"));
						int response = mb.open();
						if (response == SWT.NO)
							e.doit = false;
						else {
							e.doit = true;
							GuiApplicationMain.firmwareUpdateInProgress = false;
							finishUpdateProcedure();
						}
					} else {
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
		Point windowSize = GuiActions.calculateWindowSize (shell);
		if (windowSize == null)
			shell.pack();
		else
			shell.setSize(windowSize);
		shell.setMinimumSize (450, 300);
		shell.open();
		// Selecting a file stores its folder and name in the configuration, reads the release
		// version from the archive, and sets the total bar to the device count and each row bar to
		// 5 steps. It then prepares the server side in client mode, or otherwise enables start,
		// schedule and log.
		btFileSelect.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog fd = new FileDialog(this_obj.shell, SWT.OPEN | SWT.SINGLE);
				fd.setText(al.bundle.getString("popup.dev.txt22"));
				fd.setFilterPath (al.getApplicationConfigData().get("lastFirmwarePath") != null && !al.getApplicationConfigData().get("lastFirmwarePath").equals("") ? al.getApplicationConfigData().get("lastFirmwarePath") : null);
				String[] filterExt = { "*"};
				fd.setFilterExtensions(filterExt);
				String selected = fd.open();
				if (selected != null) {
					this_obj.firmware = new java.io.File(selected);
					if (this_obj.firmware != null) {
						al.getApplicationConfigData().put("lastFirmwarePath", this_obj.firmware.getParent());
						al.getApplicationConfigData().put("lastFirmwareName", this_obj.firmware.getName());
						getNewFirmwareReleaseInfo();
						this_obj.originalFileName = this_obj.firmware.getName();
						// Example: a 1,000,000-byte file gives 2,000,000 + 500,000 = 2,500,000.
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
				}
			}
		});
		// Ticking the box asks for a CSV target and adds .csv when missing; cancelling the dialog
		// unticks it again. Unticking clears logFilePath.
		btLogFile.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btLogFile.getSelection()) {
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
						btLogFile.setSelection(false);
					}
				} else {
					lLogPath.setText(al.bundle.getString("info.txt867"));
					this_obj.logFilePath = null;
				}
			}
		});
		// When idle, rows that did not finish OK are cleared, and their addresses go back to
		// ipList if they had failed or were caught in progress. The controls are then locked, the
		// CSV logger opened in append mode when chosen, the delete option saved and the run
		// started. During a run, the same button stops it.
		btStartUpdate.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (!inProgress) {
					// An empty ipList means nothing is left to start, so only an information box
					// opens.
					if (this_obj.ipList.size() > 0) {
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
						btStartUpdate.setText(al.bundle.getString("info.txt205"));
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
							// The logger is looked up by name, so every run shares it, and
							// finishUpdateProcedure removes all its handlers at the end. A file
							// that cannot be opened leaves the logger without a file handler.
							logger = Logger.getLogger(GuiLogicAndAdditionalWindows.class.getName());
							logger.setLevel(Level.INFO);
							try {
									logger.addHandler(new FileHandler(this_obj.logFilePath, true));
								} catch (IOException e1) {
								}
							Handler[] handlers = logger.getHandlers();
							for (int i = 0; i < handlers.length; i++)
								if (handlers[i] instanceof FileHandler)
									((FileHandler)handlers[i]).setFormatter(new LogShortFormatter());
						}
						al.getApplicationConfigData().put("deleteFwFile", deleteFirmwareFile.getSelection() ? "true" : "false");
						deleteFirmware = deleteFirmwareFile.getSelection();
						startUpdateProcedure(this_obj.multiThread);
					} else {
						MessageBox mb = new MessageBox (this_obj.shell, SWT.ICON_INFORMATION);
						mb.setMessage(al.bundle.getString("info.txt882"));
						mb.open();
					}
				} else {
					finishUpdateProcedure();
				}
			}
		});
		// Locks the controls before the schedule editor opens. displayTimeScheduleFirmUpdateWindow
		// unlocks them again when nothing was scheduled.
		btScheduleUpdate.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected (SelectionEvent e) {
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
				this_obj.shell.close();
				}
			});

		// In production mode, the last used firmware file is loaded at once if it still exists,
		// with the same steps as a manual selection.
		if (Nmpv2LicenseManager.getLicenseManager().isModeProduction()) {
			if (!al.getApplicationConfigData().get("lastFirmwarePath").equals("") && !al.getApplicationConfigData().get("lastFirmwareName").equals("")) {
				try {
					String path = al.getApplicationConfigData().get("lastFirmwarePath") + System.getProperty("file.separator") + al.getApplicationConfigData().get("lastFirmwareName");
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
					NmpLogManager.getLogManager().debugLog(e);
				}
			}
		}
	}
	
	/**
	 * create window with status info about external FTP firmware update
	 */
	private void displayExternalFtpVersionGui() {
		// Builds the window for switches that pull the firmware from an FTP server. It holds
		// fields for path, file name, address, port, user, password, client limit and delete
		// option, the log and reboot groups, a six-column status table and the buttons. Empty
		// constructor values are filled from the saved configuration.
		GuiApplicationMain.firmwareUpdateInProgress = true;
		
		if (this.parentShell != null) {
			this.shell = new Shell(this.parentShell, SWT.SHELL_TRIM);
			this.shell.setImage(this.parentShell.getImage());
		} else {
			this.shell = new Shell(GuiDisplay.getDisplayInstance(), SWT.SHELL_TRIM);
		}
		this.shell.setText(al.bundle.getString("popup.dev.txt22"));

		GridLayout shGl = new GridLayout();
		shGl.numColumns = 1;
		GridData shellGd = new GridData();
		shellGd.grabExcessHorizontalSpace = true;
		shellGd.horizontalAlignment = GridData.FILL;
		shellGd.grabExcessVerticalSpace = true;
		shellGd.verticalAlignment = GridData.FILL;

		ScrolledComposite sc = new ScrolledComposite(this.shell, SWT.H_SCROLL | SWT.V_SCROLL);
		sc.setLayoutData(shellGd);

		RowLayout rl = new RowLayout(SWT.VERTICAL);
		rl.fill = true;
		Composite container = new Composite(sc, SWT.NONE);
		container.setLayout(rl);

		Group grp = new Group(container, SWT.NONE);
		grp.setText(al.bundle.getString("firmwareUpdateProcedure.groupTitle"));
		grp.setLayoutData(new RowData());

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

		// Falls back to the saved path, and to a single slash when none is saved.
		if (this.ftpFilePath == null) {
			if (!al.getApplicationConfigData().get(
					"lastFtpFirmwarePath").equals("")) {
				this.ftpFilePath = al.getApplicationConfigData().get(
						"lastFtpFirmwarePath");
			}
		}
		this.firmwarFilePath
				.setText(this.ftpFilePath != null ? this.ftpFilePath : "/");
		// ------------------------------------------------------------------------------------------------
		l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("info.txt590"));
		l.setLayoutData(new GridData());

		this.firmwarFileName = new Text(grp, SWT.BORDER);
		gd = new GridData(GridData.FILL, GridData.CENTER, true, false);
		this.firmwarFileName.setLayoutData(gd);

		if (this.originalFileName == null) {
			if (!al.getApplicationConfigData().get(
					"lastFtpFirmwarePath").equals("")) {
				this.originalFileName = al.getApplicationConfigData()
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
			if (!(al.getApplicationConfigData().get("lastFtpAdress"))
					.equals("")) {
				this.ftpAddress = al.getApplicationConfigData().get(
						"lastFtpAdress");
			}
		}
		this.ftpServerAddress.setText(this.ftpAddress != null ? this.ftpAddress
				: "");
		// ------------------------------------------------------------------------------------------------
		l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("ftp.serverPort"));
		l.setLayoutData(new GridData());

		gd = new GridData(GridData.BEGINNING, GridData.CENTER, true, false);
		gd.widthHint = 50;
		this.ftpServerPort = new Text(grp, SWT.BORDER);

		// A saved port is used only if it parses as an integer; otherwise the field shows 21.
		try {
			if (this.ftpPort == null) {
				if (!(al.getApplicationConfigData().get("lastFtpPort"))
						.equals("")) {
					Integer.parseInt(al.getApplicationConfigData()
							.get("lastFtpPort"));
					this.ftpPort = al.getApplicationConfigData().get(
							"lastFtpPort");
				}
			}
		} catch (Exception e) {
			// do nothing here...
		}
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
			if (!(al.getApplicationConfigData().get("lastFtpUser"))
					.equals("")) {
				this.ftpUser = al.getApplicationConfigData().get(
						"lastFtpUser");
			}
		}
		this.ftpUserName.setText(this.ftpUser != null ? this.ftpUser : "");
		// ------------------------------------------------------------------------------------------------
		l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("ftp.password"));
		l.setLayoutData(new GridData());

		this.ftpUserPassword = new Text(grp, SWT.BORDER | SWT.PASSWORD);
		gd = new GridData(GridData.FILL, GridData.CENTER, true, false);
		this.ftpUserPassword.setLayoutData(gd);

		// The saved password is stored encrypted and is decrypted here before it appears in the
		// masked field.
		if (this.ftpPassword == null) {
			if (!(al.getApplicationConfigData().get("lastFtpPass"))
					.equals("")) {
				DesEncrypter encrypter = new DesEncrypter(
						"PLACEHOLDER_PASSPHRASE");
				this.ftpPassword = encrypter
						.decrypt(al.getApplicationConfigData().get(
								"lastFtpPass"));
			}
		}
		this.ftpUserPassword
				.setText(this.ftpPassword != null ? this.ftpPassword : "");
		// ------------------------------------------------------------------------------------------------
		l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("ftp.maxClients") + " (0 = "
				+ al.bundle.getString("unlimited") + ")");
		l.setLayoutData(new GridData());

		this.ftpMaxClient = new Text(grp, SWT.BORDER);
		gd = new GridData(GridData.FILL, GridData.CENTER, true, false);
		this.ftpMaxClient.setLayoutData(gd);

		if (this.ftpClients == null) {
			if (!al.getApplicationConfigData().get(
					"lastFtpClientsNo").equals("")) {
				this.ftpClients = al.getApplicationConfigData().get(
						"lastFtpClientsNo");
			}
		}
		// A missing value shows 10, the same default that startExternalFtpUpdateProcedure uses for
		// text that is not a number.
		this.ftpMaxClient.setText(this.ftpClients != null ? this.ftpClients
				: "10");
		// ------------------------------------------------------------------------------------------------
		l = new Label(grp, SWT.NULL);
		l.setText(al.bundle.getString("firmwareUpdate.deleteFileFromDevice"));
		l.setLayoutData(new GridData());

		this.deleteFirmwareFile = new Button(grp, SWT.CHECK);
		gd = new GridData(GridData.FILL, GridData.CENTER, true, false);
		this.deleteFirmwareFile.setLayoutData(gd);

		// An empty configuration value keeps the constructor's choice.
		if (!(al.getApplicationConfigData().get("deleteFwFile"))
				.equals("")) {
			this.deleteFirmware = al.getApplicationConfigData().get(
					"deleteFwFile").equals("true");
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
		this.btReboot.setSelection(true);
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

		// Columns: address, progress, old version, new version, status message and log link. That
		// is why the status message goes to column 4 when externalFtp is set.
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

		for (int i = 0; i < this.ipList.size(); i++) {
			final String deviceIp = this.ipList.get(i);

			final SwitchUpdateInfo switchUpdateInfo = new SwitchUpdateInfo();

			this.updateInfo.put(this.ipList.get(i), switchUpdateInfo);

			TableItem item = new TableItem(this.statusTable, SWT.NONE);
			item.setText(this.ipList.get(i));

			ProgressBar bar = new ProgressBar(this.statusTable, SWT.SMOOTH);
			bar.setSelection(0);
			// Unlike the other window, the maximum is set to bar_max at once, because this window
			// has no file selection step.
			bar.setMaximum(bar_max);
			TableEditor editor = new TableEditor(this.statusTable);
			editor.grabVertical = true;
			editor.grabHorizontal = true;
			editor.setEditor(bar, item, 1);

			Link logLink = new Link(this.statusTable, SWT.NONE);
			logLink.setText("<a>" + al.bundle.getString("config.txt27") + "</a>");
			logLink.setEnabled(false);
			logLink.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {

					int test = switchUpdateInfo.getSwitchUpdateStatus();

					DeviceObject device = DevicesList
							.getDevicesListInstance().getDeviceObject(deviceIp);
					if (device != null) {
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

			editor = new TableEditor(this.statusTable);
			editor.grabVertical = true;
			editor.grabHorizontal = true;
			editor.setEditor(logLink, item, 5);

			switchUpdateInfo.setTableItem(item);
			switchUpdateInfo.setProgressBar(bar);
			switchUpdateInfo.setLogLink(logLink);
		}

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
		// One step per device; each finished or failed device adds one.
		this.totalBar.setMaximum(this.ipList.size());

		grp.setLayout(grpGl);
		// ------------------------------------------------------------------------------------------------
		container.pack();
		sc.setContent(container);
		// ------------------------------------------------------------------------------------------------
		GridData shGd = new GridData();
		shGd.grabExcessHorizontalSpace = true;
		shGd.horizontalAlignment = GridData.FILL;
		grp = new Group(this.shell, SWT.NONE);
		grp.setLayoutData(shGd);
		grpGl = new GridLayout();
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

		// The same close rules as the device-side window.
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

		this.shell.setLayout(shGl);

		Point windowSize = GuiActions.calculateWindowSize(this.shell);
		if (windowSize == null) {
			this.shell.pack();
		} else {
			this.shell.setSize(windowSize);
		}

		this.shell.setMinimumSize(450, 300);

		this.shell.open();

		// Start works without a selection step. It resets unfinished rows, saves every field to
		// the configuration with the password encrypted, and passes the field values to
		// startExternalFtpUpdateProcedure.
		this.btStartUpdate.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (!G6SwitchUpdateFirmwareProcedure.this.inProgress) {

					if (this_obj.ipList.size() > 0) {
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

						// The password is saved only in encrypted form; the plain text goes to the
						// run and into the download URL.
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

						deleteFirmware = G6SwitchUpdateFirmwareProcedure.this.deleteFirmwareFile
								.getSelection();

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

		// The same CSV target choice as in the other window.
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

		// Scheduling needs every FTP field filled; only the client limit may stay empty.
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
					
					displayTimeScheduleFirmUpdateWindow(this_obj.shell);
				}
			}
		});

		this.btClose.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				this_obj.shell.close();
			}
		});
	}

	/**
	 * File name on the server in client mode: the upload time in milliseconds, an underscore and
	 * the local name. The remote uploads and scheduling use it.
	 */
	private String serverFileName = null;

	/**
	 * Fills the window from the constructor values and presses the start button by sending it a
	 * selection event, so the listener of whichever window was built starts the run.
	 */
	private void autoStart() {
		/* reset information about file size if necessary */
		if (this.firmware != null) { 
			getNewFirmwareReleaseInfo();
			
			lStatus.setText(this.firmware.getParent());
			lName.setText(this.firmware.getName());
			lReleaseVer.setText(this.releaseVersion != null ? this.releaseVersion : "-");

			// On this path the row bars get the file length in bytes as their maximum.
			this_obj.fileSize = (int)this_obj.firmware.length();
			this_obj.maxSize = this_obj.ipList.size();
			this_obj.totalBar.setMaximum(this_obj.maxSize);

			for (int i = 0; i < this_obj.ipList.size(); i++) {
				SwitchUpdateInfo deviceInfo = this_obj.updateInfo.get(this_obj.ipList.get(i));
				if (deviceInfo != null && deviceInfo.getProgressBar() != null && !deviceInfo.getProgressBar().isDisposed()) {
					deviceInfo.getProgressBar().setMaximum(this_obj.fileSize);
				}
			} 
		}

		// log file
		if (this.logFilePath != null) {
			this.btLogFile.setSelection(true);
			this.lLogPath.setText(this.logFilePath);
		}
		// reboot
		this.btReboot.setSelection(this.reboot);

		this.btStartUpdate.setSelection(true);
		this.btStartUpdate.notifyListeners(SWT.Selection, null);
	}

	/**
	 * Starts a run without a window: the device-side path when a file is given and externalFtp is
	 * off, otherwise the external-FTP path with the stored values. No logger is created here, so
	 * no CSV or DEBUG lines are written. Example: 1,048,576 bytes give 2048 + 1 = 2049 chunks, and
	 * with 3 devices maxSize is 6147.
	 */
	private void autoStart_NoGui() {
		/* reset information about file size if necessary */
		if (this.firmware != null && !externalFtp) { 
			/* read in byte as 512 b chunks so file size is expressed in 512 byte chunks */
			this_obj.fileSize = (int) (this_obj.firmware.length() / (long)512) + 1;
			/* we will be using max value for total progress bar */
			this_obj.maxSize = this_obj.ipList.size() * this_obj.fileSize;

			getNewFirmwareReleaseInfo();

			// inProgress is false on a fresh instance, so this branch starts the run; the else
			// branch only ends a run already going.
			if (!inProgress) {
				if (this_obj.ipList.size() > 0) {
					/* put switches that did not finish back into the update list */
					for (Object key : this.updateInfo.keySet().toArray()) {
						SwitchUpdateInfo updateInfo = this.updateInfo.get(key);
						if (updateInfo.getSwitchUpdateStatus() != 0) {
							/* remove from error or in progress list so it can be updated */
							if (this_obj.ipListFinishedError.contains(key)) {
								this_obj.ipListFinishedError.remove(key);
								this_obj.ipList.add((String)key);
							} else if (this_obj.ipListInProgress.contains(key)){
								this_obj.ipListInProgress.remove(key);
								this_obj.ipList.add((String)key);
							}
						}
					}

					this.inProgress = true;
					this.startUpdateProcedure(this_obj.multiThread);
				}
			} else { /* update ended, finish it */
				this.finishUpdateProcedure();
			}
		} else if (externalFtp) { /* update from an external ftp server */
			this.startExternalFtpUpdateProcedure(this.ftpAddress, this.ftpPort, this.ftpUser, this.ftpPassword, this.ftpClients, this.ftpFilePath, this.originalFileName, this.deleteFirmware);
		}

	}

	/**
	 * Sets releaseVersion from the firmware.ver entry of the firmware file, read as a tar archive:
	 * the first line starting with Release:, with the prefix and all spaces removed. Example:
	 * Release: 10.5.1 gives 10.5.1. A missing entry or line, or a file that is not a tar archive,
	 * keeps the dash.
	 */
	private void getNewFirmwareReleaseInfo() {
		this.releaseVersion = "-";
		if (this.firmware != null) {
			try {
				FileInputStream inputStream = new FileInputStream(this.firmware);
				TarArchiveInputStream tarIn = new TarArchiveInputStream(inputStream);
				TarArchiveEntry entry;
				while((entry = tarIn.getNextTarEntry()) != null){   
					if (entry.isDirectory()) {
						continue;
					}
					if (entry.getName().equals("firmware.ver")) {
						byte[] file_content = new byte[(int)entry.getSize()];
						
						int offset = 0;
						tarIn.read(file_content, offset, file_content.length - offset); 
						BufferedReader reader = new BufferedReader(new StringReader(new String(file_content)));
						String t = reader.readLine();
						while (t != null) {
							if (t.startsWith("Release:")) {
								this.releaseVersion = t.replace("Release:", "").replace(" ", "");
								break;
							} else {
								t = reader.readLine();
							}					
						}
						reader.close();
						break;
					}
				}
				tarIn.close();
				inputStream.close();
			}catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
		}
	}

	/**
	 * The SWT dispatch loop. It keeps the constructor's thread here until the window is disposed,
	 * and runs the UI updates that worker threads post.
	 */
	private void eventLoop() {
		while(!this.shell.isDisposed()) {
			if(!this.shell.getDisplay().readAndDispatch()) this.shell.getDisplay().sleep();
		}
	}


	/**
	 * Copies the current settings into a FirmwareUpdateTask and opens ScheduledTaskEditor for it.
	 * When a start time was set, each row shows it, the controls stay locked, and the task goes to
	 * the server scheduler in client mode or the local scheduler otherwise. Without a start time,
	 * or when the server call fails, the controls are unlocked again.
	 */
	private void displayTimeScheduleFirmUpdateWindow(Shell parentShell){	  
		com.selvevio.tools.scheduler.FirmwareUpdateTask fut = new com.selvevio.tools.scheduler.FirmwareUpdateTask(); 

		fut.setMultiThread(this.multiThread);
		fut.setHttps(this.https);
		fut.setIpList(this.ipList);				
		// In client mode the file already lies on the server, so no local path is passed;
		// serverFileName names it instead.
		fut.setFirmwareFilePath(this.al.nmpClientMode ? null : this.firmware);
		fut.setLogFilePath(this.logFilePath);
		fut.setType(ScheduledTask.TASK_FIRMWARE_UPDATE);
		fut.setDeviceType(FirmwareUpdateTask.DEVICE_MS_XML_SWITCH);
		fut.setOriginalFileName(externalFtp ? firmwarFileName.getText() : this.originalFileName);
		fut.setExternalFtp(externalFtp);
		fut.setFtpFirmwareFilePath(externalFtp ? firmwarFilePath.getText() : "");
		fut.setFtpAddress(externalFtp ? ftpServerAddress.getText() : "");
		fut.setFtpPort(externalFtp ? ftpServerPort.getText() : "");
		fut.setFtpUser(externalFtp ? ftpUserName.getText() : "");
		fut.setFtpPassword(externalFtp ? ftpUserPassword.getText() : "");
		fut.setFtpClientsNo(externalFtp ? ftpMaxClient.getText() : "10");
		fut.setDeleteFwFile(this.deleteFirmware);
		new ScheduledTaskEditor(parentShell, fut,  false);
		if(fut.getStartTime()!=null){
			// Built by hand as year.month.day - hour:minute, padding single digits with a zero.
			// Example: month index 2 gives 03, and hour 7 gives 07.
			Date startUpdate = fut.getStartTime().getTime();
			String updateDate = "";
			updateDate += (startUpdate.getYear()+1900)+".";
			updateDate += (startUpdate.getMonth()+1<=9)? "0"+(startUpdate.getMonth()+1):""+(startUpdate.getMonth()+1);
			updateDate += ".";
			updateDate += (startUpdate.getDate()<=9)? "0"+(startUpdate.getDate()):""+(startUpdate.getDate());
			updateDate += " - ";
			updateDate += (startUpdate.getHours()<=9)? "0"+(startUpdate.getHours()):""+(startUpdate.getHours());
			updateDate += ":";
			updateDate += (startUpdate.getMinutes()<=9)? "0"+(startUpdate.getMinutes()):""+(startUpdate.getMinutes());

			// Every row shows the scheduled time, not only the rows still waiting.
			for (Object key : this.updateInfo.keySet().toArray()) {
				SwitchUpdateInfo updateData = this.updateInfo.get(key);
				updateData.setSwitchUpdateAdditionalMessage("Scheduled for " + updateDate);
			}

			this.btScheduleUpdate.setEnabled(false);
			this.btStartUpdate.setEnabled(false);
			if (btFileSelect != null) this.btFileSelect.setEnabled(false);
			this.btLogFile.setEnabled(false);
			this.btReboot.setEnabled(false);
			this.btClose.setEnabled(true);

			if (externalFtp) {
				if (firmwarFilePath != null) firmwarFilePath.setEnabled(false);
				if (firmwarFileName != null) firmwarFileName.setEnabled(false);
				if (ftpServerAddress != null) ftpServerAddress.setEnabled(false);
				if (ftpServerPort != null) ftpServerPort.setEnabled(false);
				if (ftpUserName != null) ftpUserName.setEnabled(false);
				if (ftpUserPassword != null) ftpUserPassword.setEnabled(false);
			}

			if (this.al.nmpClientMode) { // client mode
				try {
					ClientCommands.getClientCommands().getServerScheduler().addNewScheduledFirmwareUpdateTask(fut, serverFileName);
					// Set only after the server accepted the task; closing the window then leaves
					// the server procedure in place for it.
					wasScheduled = true;
				} catch (Exception e) {
					MsgBox.displayBox(btScheduleUpdate.getShell(), SWT.ICON_WARNING, "NMP Client", "NMP Client-Server connection error.\nRestart NMP Client and check NMP Server status.");
					fut = null;
					this.btScheduleUpdate.setEnabled(true);
					this.btStartUpdate.setEnabled(true);
					if (btFileSelect != null) this.btFileSelect.setEnabled(true);
					this.btLogFile.setEnabled(true);
					this.btReboot.setEnabled(true);
					this.btClose.setEnabled(true);

					if (externalFtp) {
						if (firmwarFilePath != null) firmwarFilePath.setEnabled(true);
						if (firmwarFileName != null) firmwarFileName.setEnabled(true);
						if (ftpServerAddress != null) ftpServerAddress.setEnabled(true);
						if (ftpServerPort != null) ftpServerPort.setEnabled(true);
						if (ftpUserName != null) ftpUserName.setEnabled(true);
						if (ftpUserPassword != null) ftpUserPassword.setEnabled(true);
					}

				}
			} else {
				Scheduler.getScheduler().addTask(fut);
				wasScheduled = true;
			}
		}else{
			// No start time means the editor was left without scheduling, so fut is dropped and
			// the controls are unlocked.
			fut = null;
			this.btScheduleUpdate.setEnabled(true);
			this.btStartUpdate.setEnabled(true);
			if (btFileSelect != null) this.btFileSelect.setEnabled(true);
			this.btLogFile.setEnabled(true);
			this.btReboot.setEnabled(true);
			this.btClose.setEnabled(true);

			if (externalFtp) {
				if (firmwarFilePath != null) firmwarFilePath.setEnabled(true);
				if (firmwarFileName != null) firmwarFileName.setEnabled(true);
				if (ftpServerAddress != null) ftpServerAddress.setEnabled(true);
				if (ftpServerPort != null) ftpServerPort.setEnabled(true);
				if (ftpUserName != null) ftpUserName.setEnabled(true);
				if (ftpUserPassword != null) ftpUserPassword.setEnabled(true);
			}

		}
	}

	/**
	 * updating status of a switch is saved in this class
	 */
	final class SwitchUpdateInfo
	{
		/**
		 * Per-device result record and handle to its table row. Every setter stores the value and
		 * then, if a live row exists, posts the change to the UI thread with asyncExec, so the
		 * setters can be called from worker threads. Without a window the display calls are
		 * skipped, and only the values remain for the CSV line.
		 */
		private String switchUpdateStartTime;
		private String switchUpdateEndTime;
		private String switchOldFirmware;
		private String switchNewFirmware;
		/**
		 * -1 means unknown or running, 0 updated, 1 failed, and 2 is shown in dark yellow. The
		 * update steps set it; the log link and the start buttons read it.
		 */
		private int switchUpdateStatus;
		private String switchUpdateAdditionalMessage;
		/**
		 * Raw upload result shown in column 4 of the device-side table. The external-FTP path does
		 * not set it.
		 */
		private String tftpClientMessage;
		private TableItem tableItem;
		private ProgressBar progressBar;
		private Link logLink;

		/**
		 * constructor
		 */
		public SwitchUpdateInfo()
		{
			// The start time is when this object is created, which for window rows is when the
			// window was built, not when the device's update starts.
			Calendar now = Calendar.getInstance();
			SimpleDateFormat formatterDate = new SimpleDateFormat("dd.MM.yyyy");
			SimpleDateFormat formatterTime = new SimpleDateFormat("HH:mm:ss");
			String time = formatterTime.format(now.getTime());
			String date = formatterDate.format(now.getTime());
			switchUpdateStartTime = date + " " + time;

			// Both versions start with the same bundle text, so comparing them before any read
			// finds them equal.
			switchOldFirmware = al.bundle.getString("info.txt67");
			switchNewFirmware = al.bundle.getString("info.txt67");
			switchUpdateStatus = -1; // = unknown
			switchUpdateAdditionalMessage = "";
			tftpClientMessage = "";
		}

		/**
		 * getter
		 */
		public int getSwitchUpdateStatus()
		{
			return switchUpdateStatus;
		}

		/**
		 * setter, also recolours the table row and refreshes the status label
		 * 
		 * @param switchUpdateStatus
		 */
		public void setSwitchUpdateStatus(final int switchUpdateStatus)
		{
			// The value is stored before the post, so other threads read it at once; the posted
			// block uses the parameter, not the field.
			this.switchUpdateStatus = switchUpdateStatus;
			if (tableItem != null && !tableItem.isDisposed())
			{
				tableItem.getDisplay().asyncExec(new Runnable()
				{
					@Override
					public void run()
					{
						if (switchUpdateStatus == -1)
						{
							if (tableItem != null && !tableItem.isDisposed())
								tableItem.setForeground(tableItem.getDisplay().getSystemColor(SWT.COLOR_BLACK));
						}
						else if (switchUpdateStatus == 1)
						{
							if (tableItem != null && !tableItem.isDisposed())
								tableItem.setForeground(tableItem.getDisplay().getSystemColor(SWT.COLOR_RED)); // NOK
						}
						else if (switchUpdateStatus == 0)
						{
							if (tableItem != null && !tableItem.isDisposed())
								tableItem.setForeground(tableItem.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN)); // OK
						}
						else if (switchUpdateStatus == 2)
						{
							if (tableItem != null && !tableItem.isDisposed())
								tableItem.setForeground(tableItem.getDisplay().getSystemColor(SWT.COLOR_DARK_YELLOW));
						}
						// Rebuilt on every status change from the list sizes at the moment the UI
						// thread runs this block.
						lUpdateStatus.setText(al.bundle.getString("info.txt868") + ": " + this_obj.ipList.size() + " "
								+ al.bundle.getString("info.txt873") + ", " + this_obj.ipListInProgress.size() + " "
								+ al.bundle.getString("info.txt874") + ", " + this_obj.ipListFinishedOk.size() + " "
								+ al.bundle.getString("info.txt875") + ", " + this_obj.ipListFinishedError.size() + " "
								+ al.bundle.getString("info.txt876") + ".");
					}
				});
			}
		}

		/**
		 * getter
		 */
		public String getSwitchOldFirmware()
		{
			return switchOldFirmware;
		}

		/**
		 * setter
		 * 
		 * @param switchOldFirmwareTmp
		 */
		public void setSwitchOldFirmware(String switchOldFirmwareTmp)
		{
			// Null becomes the text null, so later equals calls and the CSV line always get a
			// string.
			if (switchOldFirmwareTmp == null)
				this.switchOldFirmware = "null";
			else
				this.switchOldFirmware = switchOldFirmwareTmp;
			if (tableItem != null && !tableItem.isDisposed())
			{
				tableItem.getDisplay().asyncExec(new Runnable()
				{
					@Override
					public void run()
					{
						if (tableItem != null && !tableItem.isDisposed())
							tableItem.setText(2, switchOldFirmware);
					}
				});
			}
		}

		/**
		 * getter
		 */
		public String getSwitchNewFirmware()
		{
			return switchNewFirmware;
		}

		/**
		 * setter
		 * 
		 * @param switchNewFirmwareTmp
		 */
		public void setSwitchNewFirmware(String switchNewFirmwareTmp)
		{
			if (switchNewFirmwareTmp == null)
				this.switchNewFirmware = "null";
			else
				this.switchNewFirmware = switchNewFirmwareTmp;
			if (tableItem != null && !tableItem.isDisposed())
			{
				tableItem.getDisplay().asyncExec(new Runnable()
				{
					@Override
					public void run()
					{
						if (tableItem != null && !tableItem.isDisposed())
							tableItem.setText(3, switchNewFirmware);
					}
				});
			}
		}

		/**
		 * getter
		 */
		public String getSwitchUpdateAdditionalMessage()
		{
			return switchUpdateAdditionalMessage;
		}

		/**
		 * setter
		 * 
		 * @param switchUpdateAdditionalMessage
		 */
		public void setSwitchUpdateAdditionalMessage(final String switchUpdateAdditionalMessage)
		{
			this.switchUpdateAdditionalMessage = switchUpdateAdditionalMessage;
			if (tableItem != null && !tableItem.isDisposed())
			{
				tableItem.getDisplay().asyncExec(new Runnable()
				{
					@Override
					public void run()
					{
						// Column 4 in the six-column external-FTP table, column 5 in the
						// seven-column one.
						if (tableItem != null && !tableItem.isDisposed())
							tableItem.setText(externalFtp ? 4 : 5, switchUpdateAdditionalMessage);
					}
				});
			}
		}

		/**
		 * getter
		 */
		public String getSwitchUpdateStartTime()
		{
			return switchUpdateStartTime;
		}

		/**
		 * sets the end time to now
		 * 
		 * @return the end time
		 */
		public String setSwitchUpdateEndTime()
		{
			// Stamps and returns the end time in one call; the CSV writers call it while building
			// the row.
			Calendar now = Calendar.getInstance();
			SimpleDateFormat formatterDate = new SimpleDateFormat("dd.MM.yyyy");
			SimpleDateFormat formatterTime = new SimpleDateFormat("HH:mm:ss");
			String time = formatterTime.format(now.getTime());
			String date = formatterDate.format(now.getTime());
			switchUpdateEndTime = date + " " + time;
			return switchUpdateEndTime;
		}

		/**
		 * getter
		 */
		public String getSwitchUpdateEndTime()
		{
			// Before the end time is stamped, this returns a constant text instead of null.
			return switchUpdateEndTime != null ? switchUpdateEndTime : "not available";
		}

		/**
		 * getter
		 */
		public String getTftpClientMessage()
		{
			return tftpClientMessage;
		}

		/**
		 * setter
		 * 
		 * @param tftpClientMessage
		 */
		public void setTftpClientMessage(final String tftpClientMessage)
		{
			this.tftpClientMessage = tftpClientMessage;
			if (tableItem != null && !tableItem.isDisposed())
			{
				tableItem.getDisplay().asyncExec(new Runnable()
				{
					@Override
					public void run()
					{
						if (tableItem != null && !tableItem.isDisposed())
							tableItem.setText(4, tftpClientMessage);
					}
				});
			}
		}

		/**
		 * getter
		 */
		public Link getLogLink()
		{
			return logLink;
		}

		/**
		 * setter
		 * 
		 * @param logLink
		 */
		public void setLogLink(Link logLink)
		{
			this.logLink = logLink;
		}

		/**
		 * enable the log link of this switch
		 */
		public void enableLogLink()
		{
			// Posts through the link's own display. Once enabled, the link opens the install log,
			// or the last update log when the status is 0 or 1.
			if (logLink != null && !logLink.isDisposed())
			{
				logLink.getDisplay().asyncExec(new Runnable()
				{
					@Override
					public void run()
					{
						if (logLink != null && !logLink.isDisposed())
							logLink.setEnabled(true);
					}
				});
			}
		}

		/**
		 * getter
		 */
		public TableItem getTableItem()
		{
			return tableItem;
		}

		/**
		 * setter
		 * 
		 * @param tableItem
		 */
		public void setTableItem(TableItem tableItem)
		{
			this.tableItem = tableItem;
		}

		/**
		 * getter
		 */
		public ProgressBar getProgressBar()
		{
			return progressBar;
		}

		/**
		 * setter
		 * 
		 * @param progressBar
		 */
		public void setProgressBar(ProgressBar progressBar)
		{
			this.progressBar = progressBar;
		}

		/**
		 * update progress bar of this switch,
		 * should be called only if data has been received or sent
		 * 
		 * @param sent
		 */
		public void updateProgressBar(final long sent)
		{
			// Posts through the window's display, so an update needs only the shell to be alive;
			// the bar itself is checked again on the UI thread.
			if (this_obj.shell != null && !this_obj.shell.isDisposed())
			{
				this_obj.shell.getDisplay().asyncExec(new Runnable()
				{
					@Override
					public void run()
					{
						if (progressBar == null || progressBar.isDisposed())
							return;
						// Example: with a bar maximum of 5, a value of 3 shows the bar at 60
						// percent.
						progressBar.setSelection((int) sent);
					}
				});
			}
		}

		/**
		 * fill the progress bar of this switch and advance the total bar
		 */
		public void fillProgressBar()
		{
			if (this_obj.shell != null && !this_obj.shell.isDisposed())
			{
				this_obj.shell.getDisplay().asyncExec(new Runnable()
				{
					@Override
					public void run()
					{
						if (progressBar != null && !progressBar.isDisposed())
							progressBar.setSelection(progressBar.getMaximum());
						// Adds one to the total; the early error paths call
						// updateTotalProgressBarOnError instead.
						if (this_obj.totalBar != null && !this_obj.totalBar.isDisposed())
							this_obj.totalBar.setSelection(this_obj.totalBar.getSelection() + 1);
					}
				});
			}
		}

		/**
		 * update total progress bar,
		 * should be called only on error
		 */
		public void updateTotalProgressBarOnError()
		{
			if (this_obj.shell != null && !this_obj.shell.isDisposed())
			{
				this_obj.shell.getDisplay().asyncExec(new Runnable()
				{
					@Override
					public void run()
					{
						if (this_obj.totalBar != null && !this_obj.totalBar.isDisposed())
							this_obj.totalBar.setSelection(this_obj.totalBar.getSelection() + 1);
					}
				});
			}
		}

		/**
		 * State of the device FTP server before the update, recorded by update and updateRemote
		 * when uploading over FTP.
		 */
		private boolean previousFtpServerStatus = false;

		public boolean isPreviousFtpServerStatus()
		{
			return previousFtpServerStatus;
		}

		public void setPreviousFtpServerStatus(boolean previousFtpServerStatus)
		{
			this.previousFtpServerStatus = previousFtpServerStatus;
		}
	} // end of class

	/**
	 * constructor
	 */
	public G6SwitchUpdateFirmwareProcedure()
	{
		// This form sets only the application reference, without lists, window or run state.
		// Methods that read the lists need the full constructor.
		al = ApplicationLogic.getApplicationLogicInstance();
	} // singleton
	// bean
	private DeviceFirmwareUpdateMethods deviceFirmwareUpdateMethodsBean = null; // name of uploaded file

	/**
	 * client/server procedure: upload the firmware file and init the update procedure on the server
	 */
	private void startClientServerUpdateProcedure()
	{
		// Runs on the UI thread under a busy cursor. It locks the controls, forbids closing, and
		// starts a thread that uploads the file to the server by FTPS and then asks the server
		// beans to prepare the update. The UI thread keeps dispatching events until that thread
		// sets done; start, schedule, log and reboot are enabled again only when the preparation
		// succeeded.
		if (cpLis == null)
		{
			// Created once and reused for later uploads from this window.
			cpLis = new CopyStreamAdapter()
			{
				@Override
				public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, final long streamSize)
				{
					if (fileUploadBar != null)
					{
						// syncExec makes the upload thread wait until the bar shows the new count;
						// streamSize sets the maximum on each call.
						GuiDisplay.getDisplayInstance().syncExec(new Runnable()
						{
							@Override
							public void run()
							{
								fileUploadBar.setMaximum((int) streamSize);
								fileUploadBar.setMinimum(0);
								fileUploadBar.setSelection((int) totalBytesTransferred);
							}
						});
					}
				}
			};
		}

		Runnable longJob = new Runnable()
		{
			// Written by the upload thread and read by the dispatch loop below on the UI thread.
			boolean done = false;

			@Override
			public void run()
			{
				closeAllowed = false;
				btFileSelect.setEnabled(false);
				btClose.setEnabled(false);
				btStartUpdate.setEnabled(false);
				btScheduleUpdate.setEnabled(false);
				btLogFile.setEnabled(false);
				btReboot.setEnabled(false);
				lStatus.setText(al.bundle.getString("firmwareUpload.uploading"));

				fileUploadBar.setSelection(0);

				// upload and server init run in a separate thread
				Thread thread = new Thread(new Runnable()
				{
					@Override
					public void run()
					{

						if (shell.isDisposed())
							return;

						// Prefixing the current time in milliseconds gives each upload its own
						// name on the server. The name is kept for the remote uploads and for
						// scheduling.
						serverFileName = System.currentTimeMillis() + "_" + this_obj.firmware.getName();
						boolean uploadTest = uploadFirmwareFile(this_obj.firmware, serverFileName);

						if (uploadTest)
						{

							shell.getDisplay().syncExec(new Runnable()
							{
								@Override
								public void run()
								{
									lStatus.setForeground(lStatus.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
									lStatus.setText(al.bundle.getString("firmwareUpload.uploaded"));
								}
							});

							// initiate update procedure on server now
							final boolean[] procedureInitStatus = new boolean[1];
							// A one-element array, so the UI runnable below can read the result
							// this thread sets.
							try
							{

								// init firmware update procedure
								if (deviceFirmwareUpdateProcedureBean == null)
								{
									deviceFirmwareUpdateProcedureBean = ClientCommands.getClientCommands()
											.getDeviceFirmwareUpdateProcedureBean(); // fetch
									// singleton
									// bean
									// from
									// server
								}
								procedureInitStatus[0] = deviceFirmwareUpdateProcedureBean.initUpdateProcedure(serverFileName); // init
								// update
								// procedure
								// on
								// server

								// fetch firmware update methods bean
								if (procedureInitStatus[0] && deviceFirmwareUpdateMethodsBean == null)
								{
									// The methods bean is fetched once, after a successful init;
									// an exception in either call sets the status to false.
									deviceFirmwareUpdateMethodsBean = ClientCommands.getClientCommands()
											.getDeviceFirmwareUpdateMethodsBean();
									if (deviceFirmwareUpdateMethodsBean != null)
										procedureInitStatus[0] = true;
								}
							} catch (Exception e)
							{
								procedureInitStatus[0] = false;
							}

							shell.getDisplay().syncExec(new Runnable()
							{

								@Override
								public void run()
								{
									if (procedureInitStatus[0])
									{
										lStatus.setForeground(lStatus.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
										lStatus.setText(al.bundle.getString("firmwareUpdate.clientServer.procedureReady"));
										lStatus.pack();
										lName.setText(this_obj.firmware.getName());
										lReleaseVer.setText(releaseVersion != null ? releaseVersion : "-");
										btStartUpdate.setEnabled(true);
										if (!Nmpv2LicenseManager.getLicenseManager().isStandardVariant())
											btScheduleUpdate.setEnabled(true);
										btLogFile.setEnabled(true);
										btReboot.setEnabled(true);
									}
									else
									{
										lStatus.setForeground(lStatus.getDisplay().getSystemColor(SWT.COLOR_RED));
										lStatus.setText(al.bundle.getString("firmwareUpdate.updateFailed"));
										MsgBox.displayBox(shell, SWT.ICON_ERROR | SWT.OK, "NMP Client",
												"Update procedure failed...");
									}
								}
							});

						}
						else
						{
							shell.getDisplay().syncExec(new Runnable()
							{
								@Override
								public void run()
								{
									lStatus.setForeground(lStatus.getDisplay().getSystemColor(SWT.COLOR_RED));
									lStatus.setText(al.bundle.getString("firmwareUpload.uploadError"));
									fileUploadBar.setSelection(0);
								}
							});
							MsgBox.displayBox(shell, SWT.ICON_ERROR | SWT.OK, "NMP Client", "Firmware file upload error!");
						}

						// wake makes the UI thread's sleep return, so the loop below sees done
						// without waiting for another event.
						done = true;
						// wake up waiting threads
						shell.getDisplay().wake();
					}
				});
				thread.start();
				// Keeps the window responsive while the upload runs; the loop also ends if the
				// window is disposed.
				while (!done && !shell.isDisposed())
				{
					if (!shell.getDisplay().readAndDispatch())
					{
						shell.getDisplay().sleep();
					}
				}

				// Only file selection and closing come back here; the other buttons depend on the
				// preparation result shown above.
				btFileSelect.setEnabled(true);
				btClose.setEnabled(true);
				closeAllowed = true;
			}
		};

		// Busy cursor while loading firmware
		BusyIndicator.showWhile(shell.getDisplay(), longJob);
	}

	/**
	 * Uploads the file by FTPS to the server address from ClientCommands under serverFileName,
	 * passing cpLis for progress. Returns true only when the server opened the data transfer and
	 * the copy reported success. A missing file, a failed construction, three failed logins or any
	 * exception gives false.
	 */
	private boolean uploadFirmwareFile(File firmwareFile, String serverFileName){
		if (firmwareFile.exists()){
			 FtpsOperations ftp = null;
			 try{
				 ftp = new FtpsOperations(true);
			 } catch(Exception e){}
			 boolean connectionTest = false;
		     int tryCount = 0;
		     if (ftp != null){
			     do {
			    	 // tryCount <= 2 allows three attempts, with 500 ms between them.
			    	 connectionTest = ftp.connectAndLogin(ClientCommands.getClientCommands().getNmps_ip_address(), ServerConfigurations.ftpPort, ServerConfigurations.ftpUser, ServerConfigurations.ftpPass);
					 try {
					 	Thread.sleep(500);
				 	 } catch (InterruptedException e) { }
			    	 tryCount ++;
			     } while (!connectionTest && tryCount <= 2); 
		     }
			 if (connectionTest){
				try {
					ftp.setBufferSize(1048576);
					ftp.setPassiveMode(true);
					ftp.enterLocalPassiveMode();
					ftp.setPassiveMode(true);
					ftp.binary();
					OutputStream out = ftp.storeFileStream(serverFileName);
			    	
					boolean uploadTest = false;
					// The store command must first get a 1xx preliminary reply, meaning the server
					// is ready for the data; any other reply skips the copy.
					if(!FTPReply.isPositivePreliminary(ftp.getReplyCode())){
						// no action
						uploadTest = false;
					}else{
						uploadTest = ftp.uploadFile(firmwareFile.getAbsolutePath(), out, cpLis);	
					}
					
					ftp.logout();
			    	ftp.disconnect();
					
			    	return uploadTest;
				} catch (Exception ftpe) {
					NmpLogManager.getLogManager().debugLog(ftpe);
					return false;
				}
			}else{
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Runs the firmware update for one device.
	 * @param deviceAddress String device ip address
	 * 
	 * A SwitchUpdateInfo object is created for each device, or the existing one is reused.
	 */
	private void updateRemote(String deviceAddress) {
		// Client-mode counterpart of update. Status checks, FTP server switching, upload and the
		// availability test go through the server's methods bean, while reboot and install are
		// sent directly. There is no file-name version check, and after a successful upload and an
		// answer the device is reported updated without comparing versions.
		DeviceObject deviceObject = DevicesList.getDevicesListInstance().getDeviceObject(deviceAddress);
		EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_INFO, al.bundle.getString("msg.txt20"), false);
		
		SwitchUpdateInfo switchUpdateInfo = null;
		if (updateInfo.containsKey(deviceAddress)) {
			switchUpdateInfo = updateInfo.get(deviceAddress);
		} else {
			switchUpdateInfo = new SwitchUpdateInfo();
			updateInfo.put(deviceAddress, switchUpdateInfo);
		}
		
		if (deviceObject != null) {
			switchUpdateInfo.updateProgressBar(1l);
			boolean deviceStatus =  checkRemoteDeviceStatus(deviceObject);
			ipList.remove(deviceAddress);
			ipListInProgress.add(deviceAddress);
			switchUpdateInfo.setSwitchUpdateStatus(-1);
			if (deviceStatus) {
				switchUpdateInfo.updateProgressBar(2l);
				String firmware_running_version = getRunningFirmareVersion(deviceObject); 
				switchUpdateInfo.setSwitchOldFirmware(firmware_running_version);
				
				try{
					// The same reboot rule as in update; any exception, including a version that
					// cannot be parsed, skips the reboot silently.
					if(reboot && FirmwareVersion.parse(firmware_running_version).compareTo(FirmwareVersion.parse("10.4.2")) <= 0 ){
						switchUpdateInfo.setSwitchUpdateAdditionalMessage("Rebooting....");
						G6Actions actions = new G6Actions(deviceObject);
						actions.fireAction_reboot_device();
						checkRemoteDeviceAvailiability(deviceObject, false, true);
					}
				}catch(Exception e){
					
				}
				
				deviceObject.setDeviceStatus(DeviceTypeAndStatus.STATUS_FIRMWARE_UPDATE, true);
				
				boolean serverStart = true;
				if (!https){
					switchUpdateInfo.setSwitchUpdateAdditionalMessage("Starting FTP Server");
					switchUpdateInfo.setPreviousFtpServerStatus((getCurrentFtpServerStatus(deviceObject)));
					serverStart = setRemoteFtpServerStatus(deviceObject, true, switchUpdateInfo.isPreviousFtpServerStatus());	
				}
				
				if (serverStart){
					
					switchUpdateInfo.updateProgressBar(3l);
					switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("msg.txt4"));
					String messageCode = "";
					if (!https){
						// Both upload forms name the server copy by serverFileName and the device
						// copy by the local file name.
						messageCode =  ftpRemoteClient_SendFile(deviceObject, this_obj.firmware, switchUpdateInfo);
						uploadInProgress = false;
					} else {
						messageCode = httpsRemoteClient_SendFile(deviceObject, this_obj.firmware, switchUpdateInfo);
						uploadInProgress = false;
						synchronized (this_obj) {
							this_obj.notify();
						}
						
					}
					
					switchUpdateInfo.setTftpClientMessage(messageCode);
					boolean firmareFileUploaded = false;
					// Accepts either the stored-file text or the literal text File transfer
					// completed. as success.
					if (messageCode.equals(al.bundle.getString("info.txt691")) || messageCode.equals("File transfer completed.")) {
						switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("msg.txt13"));
						G6Actions actions = new G6Actions(deviceObject);
						// Installs under the local file name, which is the name the upload gave
						// the file on the device.
						actions.fireAction_install_software_update(this_obj.firmware.getName());
						if (parentShell != null) {
							switchUpdateInfo.enableLogLink();
						}
						firmareFileUploaded = true;
					} else {
						switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("msg.txt15"));
					}
					switchUpdateInfo.updateProgressBar(4l);
					// A failed upload passes false, so the server is not asked to wait for the end
					// of the install.
					boolean afterUpdateTest = checkRemoteDeviceAvailiability(deviceObject, firmareFileUploaded, true);
					if (afterUpdateTest && (messageCode.equals(al.bundle.getString("info.txt691")) || messageCode.equals("File transfer completed."))) {
						// Reads the new version into the row before reporting success; the outcome
						// does not depend on it.
						waitForFirmwareUpdate(deviceObject, switchUpdateInfo);
						switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("msg.txt18"));
						EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_OK, al.bundle.getString("msg.txt18"), false);
						ipListInProgress.remove(deviceAddress);
						ipListFinishedOk.add(deviceAddress);
						switchUpdateInfo.setSwitchUpdateStatus(0);
					} else if (afterUpdateTest && (!(messageCode.equals(al.bundle.getString("info.txt691")) || messageCode.equals("File transfer completed.")))){
						switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt697"));
						EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, al.bundle.getString("info.txt697"), false);
						ipListInProgress.remove(deviceAddress);
						ipListFinishedError.add(deviceAddress);
						switchUpdateInfo.setSwitchUpdateStatus(1);
					} else {
						switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt698"));
						EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, al.bundle.getString("info.txt698"), false);
						ipListInProgress.remove(deviceAddress);
						ipListFinishedError.add(deviceAddress);
						switchUpdateInfo.setSwitchUpdateStatus(1);
					}
					if(!https){
						setRemoteFtpServerStatus(deviceObject, false, switchUpdateInfo.isPreviousFtpServerStatus());
					}
					switchUpdateInfo.fillProgressBar();	
				}else{
					switchUpdateInfo.setSwitchUpdateAdditionalMessage("FTP Server not started");
					EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, "FTP Server not started", false);
					ipListInProgress.remove(deviceAddress);
					ipListFinishedError.add(deviceAddress);
					switchUpdateInfo.setSwitchUpdateStatus(1);
					switchUpdateInfo.updateProgressBar(bar_max);
					switchUpdateInfo.updateTotalProgressBarOnError();
					
				}
				
			} else {
				switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt859"));
				EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, al.bundle.getString("info.txt859"), false);
				ipListInProgress.remove(deviceAddress);
				ipListFinishedError.add(deviceAddress);
				switchUpdateInfo.setSwitchUpdateStatus(1);
				switchUpdateInfo.updateProgressBar(bar_max);
				switchUpdateInfo.updateTotalProgressBarOnError();
			}
		} else {
			switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt860"));
			EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, al.bundle.getString("info.txt860"), false);
			ipListInProgress.remove(deviceAddress);
			ipListFinishedError.add(deviceAddress);
			switchUpdateInfo.setSwitchUpdateStatus(1);
			switchUpdateInfo.updateProgressBar(bar_max);
			switchUpdateInfo.updateTotalProgressBarOnError();
		}
		
		// The same seven columns as the rows written by update, but newlines in the transfer
		// message are kept.
		if (logger != null) {
			logger.info(deviceAddress + ";" + switchUpdateInfo.getSwitchUpdateStartTime() + ";" + switchUpdateInfo.setSwitchUpdateEndTime() + ";"+ switchUpdateInfo.getSwitchOldFirmware() + ";" + switchUpdateInfo.getSwitchNewFirmware() + ";" + switchUpdateInfo.getTftpClientMessage()+ ";" + switchUpdateInfo.getSwitchUpdateAdditionalMessage());
		}
		
	}

	/**
	 * This method checks the device's availability through contacting NMP server (ClientServerNmps).
	 */
	private boolean checkRemoteDeviceStatus(DeviceObject device) {
		// Without the methods bean, which only a successful server preparation provides, every
		// device is refused.
		if (debug && logger != null) {
			logger.info("DEBUG: " + device.getDeviceAddress() +  " => checkRemoteDeviceStatus");
		}
		
		try {
			if (deviceFirmwareUpdateMethodsBean != null) {
				boolean status = deviceFirmwareUpdateMethodsBean.checkUpdatedDeviceStatus(device.getDeviceAddress());
				if (debug && logger != null) {
					logger.info("DEBUG: " + device.getDeviceAddress() +  " => checkRemoteDeviceStatus: " + status);
				}
				return status;
			} else {
				if (debug && logger != null) {
					logger.info("DEBUG: " + device.getDeviceAddress() +  " => checkRemoteDeviceStatus: client-server connection error");
				}
				return false;
			}
		} catch (Exception e) {
			if (debug && logger != null) {
				logger.info("DEBUG: " + device.getDeviceAddress() +  " => checkRemoteDeviceStatus: " + e.getMessage());
			}
			return false;
		}
	}

	/**
	 * Starts or stops the device's FTP server; used only when https is off.
	 */
	private boolean setRemoteFtpServerStatus(DeviceObject device, boolean start, boolean previousStatus) {
		// An exception leaves the result false, so updateRemote treats the server as not started.
		boolean ftpServerTest = false;
		try {
			if (deviceFirmwareUpdateMethodsBean != null) {
				ftpServerTest = deviceFirmwareUpdateMethodsBean.changeG6DeviceFtpServerStatus(device.getDeviceAddress(), start, previousStatus);
			} else {
				ftpServerTest = false;
			}
		} catch (Exception e) {

		}
		
		return ftpServerTest;		
	}

	/**
	 * This method checks the device's availability through contacting NMP server (ClientServerNmps).
	 * 
	 * @param testEndOfUploadAction
	 */
	private boolean checkRemoteDeviceAvailiability(DeviceObject device, boolean testEndOfUploadAction, boolean applyResetStatus) {
		// Marks the device as resetting, then asks the server at most twice. The first call that
		// returns ends the loop and triggers a local refresh of the device; only a missing bean or
		// an exception leads to the second try.
		boolean testSwitch = false;
		if (debug && logger != null) {
			logger.info("DEBUG: " + device.getDeviceAddress() +  " => checkRemoteDeviceAvailiability");
		}
		
		device.setDeviceStatus(DeviceTypeAndStatus.STATUS_RESSETING, true);

		int cnt = 2;
		for (int i = 0; i < cnt; i++) {
			try {
				if (deviceFirmwareUpdateMethodsBean != null) {
					testSwitch = deviceFirmwareUpdateMethodsBean.checkAfterUpdateAvailability(device.getDeviceAddress(), testEndOfUploadAction);
					device.setDeviceStatus(DeviceTypeAndStatus.STATUS_NO_STATUS, true);
					
					GuiActions.getGuiActionsInstance().remoteDeviceRefreshAction_NoThreaded(device);
					break;
				} else {
					if (debug && logger != null) {
						logger.info("DEBUG: " + device.getDeviceAddress() +  " => AfterUpdateTest: client-server connection error" + " (" + i + ")");
					}
					testSwitch = false;
				}
			} catch (Exception e) {
				if (debug && logger != null) {
					logger.info("DEBUG: " + device.getDeviceAddress() +  " => AfterUpdateTest: " + e.getMessage() + " (" + i + ")");
				}
			}
		}
		
		if (debug && logger != null) {
			logger.info("DEBUG: " + device.getDeviceAddress() +  " => AfterUpdateTest: " + (testSwitch ? " available" : " not available"));
		}
		return testSwitch;
	}
	
	/**
	 * Asks the server to send its copy of the file to the device. It differs from
	 * httpsRemoteClient_SendFile only in passing false as the last argument. Returns the server's
	 * message, a set error text when there is no bean, or an exception message.
	 */
	private String ftpRemoteClient_SendFile(DeviceObject device, File firmwareFile, SwitchUpdateInfo switchUpdateInfo) {
		if (debug && logger != null) {
			logger.info("DEBUG: " + device.getDeviceAddress() +  " => ftpRemoteClient_SendFile");
		}
		device.setDeviceStatus(DeviceTypeAndStatus.STATUS_FIRMWARE_UPDATE, true);
		switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("msg.txt4"));
		try {
			if (deviceFirmwareUpdateMethodsBean != null) {
				String message = deviceFirmwareUpdateMethodsBean.uploadG6DeviceFirmwareFile(device.getDeviceAddress(), serverFileName, firmwareFile.getName(), false);
				if (debug && logger != null) {
					logger.info("DEBUG: " + device.getDeviceAddress() +  " => ftpRemoteClient_SendFile: " + message);
				}
				return message;
			} else {
				if (debug && logger != null) {
					logger.info("DEBUG: " + device.getDeviceAddress() +  " => ftpRemoteClient_SendFile: client-server connection error");
				}
				return ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt695");
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			if (debug && logger != null) {
				logger.info("DEBUG: " + device.getDeviceAddress() +  " => ftpRemoteClient_SendFile: " + e.getMessage());
			}
			
			return e.getMessage();
		}
	}
	
	/**
	 * Same as ftpRemoteClient_SendFile, but with true as the last argument of the server upload
	 * call.
	 */
	private String httpsRemoteClient_SendFile(DeviceObject device, File firmwareFile, SwitchUpdateInfo switchUpdateInfo) {
		if (debug && logger != null) {
			logger.info("DEBUG: " + device.getDeviceAddress() +  " => httpsRemoteClient_SendFile");
		}
		device.setDeviceStatus(DeviceTypeAndStatus.STATUS_FIRMWARE_UPDATE, true);
		switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("msg.txt4"));
		try {
			if (deviceFirmwareUpdateMethodsBean != null) {
				String message = deviceFirmwareUpdateMethodsBean.uploadG6DeviceFirmwareFile(device.getDeviceAddress(), serverFileName, firmwareFile.getName(), true);
				if (debug && logger != null) {
					logger.info("DEBUG: " + device.getDeviceAddress() +  " => httpsRemoteClient_SendFile: " + message);
				}
				return message;
			} else {
				if (debug && logger != null) {
					logger.info("DEBUG: " + device.getDeviceAddress() +  " => httpsRemoteClient_SendFile: client-server connection error");
				}
				return ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt695");
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			if (debug && logger != null) {
				logger.info("DEBUG: " + device.getDeviceAddress() +  " => httpsRemoteClient_SendFile: " + e.getMessage());
			}
			
			return e.getMessage();
		}
	}

	/**
	 * Builds the plain-text summary sent when a scheduled task finishes: counts of updated and
	 * failed devices, then one line per failed address with its name and location when known.
	 * Returns null if building the text throws. Example: 3 OK and 1 failed give both count
	 * sentences and one device line.
	 */
	public String getNotification() {
		try {
			DeviceObject tmp_dev = null;
			String statInfo = "Scheduled firmware update task has been finished.\n\n";
			statInfo += (ipListFinishedOk.size() != 0 ? "" + ipListFinishedOk.size() + " devices were updated successfully.\n\n" : "");
			statInfo += (ipListFinishedError.size() != 0 ? "" + ipListFinishedError.size() + " devices were not updated or NMP Server could not check the device status after the firmware update.\n\nPlease check the  following devices:\n" : "");
			if (ipListFinishedError.size() != 0) {
				for (int i = 0; i < ipListFinishedError.size(); i++) {
					tmp_dev = DevicesList.getDevicesListInstance().getDeviceObject(ipListFinishedError.get(i));
					// Each line is a dash and the address, followed by the name and location in
					// parentheses when the device list knows the address.
					statInfo += " - " + ipListFinishedError.get(i) + (tmp_dev != null ? "(Name: " + tmp_dev.getDeviceName() + ", Location: " + tmp_dev.getDeviceLocation() + ")" : "") + "\n";
				}
			}
			return statInfo;
		} catch (Exception e) {
			return null;
		}
	}
}
