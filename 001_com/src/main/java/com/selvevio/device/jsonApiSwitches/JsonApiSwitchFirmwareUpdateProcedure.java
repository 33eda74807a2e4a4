/*
 * Runs a firmware update over a list of JSON-API switches, either inside its own progress window
 * or headless, and records each switch's result in a SwitchUpdateInfo row and in a
 * semicolon-separated log. There are three delivery paths. The local path uploads a file to each
 * switch over HTTPS (update, run one by one or on up to ten worker threads). The client path has a
 * server push an uploaded file (updateRemote). The external-FTP path has each switch pull the
 * image from an FTP URL through the scheduled UpdateTask state machine. Every path moves addresses
 * from ipList to ipListInProgress and then to ipListFinishedOk or ipListFinishedError, and ends in
 * finishUpdateProcedure, which re-checks unfinished devices, restores the saved thread limit,
 * closes the log and resets the buttons. With a parent shell the constructor builds the window and
 * blocks in the SWT event loop until that window closes.
 */
package com.selvevio.device.jsonApiSwitches;
import com.selvevio.eventManager.EventsConfig;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.eventManager.EventManager;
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
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager;
import com.selvevio.tools.scheduler.ScheduledTask;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.Level;
import org.eclipse.swt.widgets.Text;
import com.selvevio.deviceOperationLogic.JsonApiCommunicationController;
import com.selvevio.deviceOperationLogic.JsonApiResponseData;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.util.RawValue;
import java.io.IOException;
import java.io.StringWriter;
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
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import com.selvevio.applicationLogic.DesEncrypter;
import com.selvevio.gui.MsgBox;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.tools.scheduler.ScheduledTaskEditor;
import com.selvevio.tools.scheduler.Scheduler;
import java.util.Date;
import com.selvevio.client_server.beans.DeviceFirmwareUpdateMethods;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import org.eclipse.swt.custom.BusyIndicator;
import com.selvevio.client_server.client.ServerConfigurations;
import com.selvevio.network.FtpsOperations;
import java.io.OutputStream;
import org.apache.commons.net.ftp.FTPReply;

public class JsonApiSwitchFirmwareUpdateProcedure {

    /**
     * Step count of a row's progress bar. The update paths set steps 1 to 4 and use bar_max to
     * jump a failed row to its last step; the external window sets each row maximum to this value,
     * and the local window sets it to 5 by hand.
     */
    private int bar_max = 5;
    /**
     * Alias of this, so anonymous Runnables and listeners can reach outer fields. It is the same
     * monitor that the synchronized blocks on JsonApiSwitchFirmwareUpdateProcedure.this,
     * takeFtpSlot and releaseFtpSlot lock, so currentConcurentProcedures, multiUpdateThreads and
     * pendingTaskRuns all share one lock.
     */
    private JsonApiSwitchFirmwareUpdateProcedure this_obj;
    /**
     * Cleared only while a client-mode upload of the file to the server runs; both shell listeners
     * then veto every close request until it is set again.
     */
    private boolean closeAllowed = true;
    /**
     * Set when a run starts and cleared first in finishUpdateProcedure. The start buttons read it
     * to choose between starting and cancelling, the close handlers read it to decide whether to
     * ask the user, and UpdateTask runs skip all work once it is false.
     */
    private boolean inProgress = false;
    /**
     * Set once a task has been handed to a scheduler; a client-mode window close then leaves the
     * server-side procedure open instead of finishing it.
     */
    private boolean wasScheduled = false;
    /**
     * Chooses between one_by_one_UpdateProcedure and multi_UpdateProcedure for the local and
     * client paths, and tells finishUpdateProcedure whether worker threads may still be running.
     */
    private boolean multiThread = false;
    /**
     * Selects the external-FTP window and the UpdateTask flow, and also decides which table column
     * receives the status message (column 4 instead of 5).
     */
    private boolean externalFtp = false;
    private Thread updateProcedureThread = null;
    /**
     * Worker threads keyed by device address. The dispatcher fills it and each worker removes
     * itself under the this_obj monitor; the worker that leaves it empty ends the run.
     */
    private HashMap<String, Thread> multiUpdateThreads = null;
    /**
     * Local image used by the local path. It is set by the constructor, by the file dialog or by
     * production-mode reuse, and in client mode it is the file uploaded to the server.
     */
    private File firmware = null;
    private String originalFileName = null;
    private int fileSize = -1;
    private int maxSize = -1;
    private int deviceType = -1;
    /**
     * Server settings for the external-FTP path, taken from the constructor. The window prefills
     * its fields from them, and the headless start passes them straight to
     * startExternalFtpUpdateProcedure.
     */
    private String ftpFilePath = null;
    private String ftpAddress = null;
    private String ftpPort = null;
    private String ftpUser = null;
    private String ftpPassword = null;
    private String ftpClients = null;
    private boolean ftps = false;
    /**
     * Addresses not yet started. update, updateRemote and command_Init move an address to
     * ipListInProgress, and each outcome moves it on to ipListFinishedOk or ipListFinishedError;
     * the start buttons move unfinished or failed addresses back here for another run.
     */
    private ArrayList<String> ipList = null;
    private ArrayList<String> ipListInProgress = null;
    private ArrayList<String> ipListFinishedOk = null;
    private ArrayList<String> ipListFinishedError = null;
    /**
     * One SwitchUpdateInfo per address. The window builders create them bound to a table row; the
     * update paths create an unbound one when an address has none, so headless runs still keep
     * per-device data for the log and the notification.
     */
    private HashMap<String, SwitchUpdateInfo> updateInfo;
    /**
     * Non-null only when a start-button listener created it because the log checkbox was ticked.
     * Log writes in the update code check it for null, and finishUpdateProcedure closes its
     * handlers and drops it.
     */
    private Logger logger = null;
    private String logFilePath = null;
    /**
     * When true, DEBUG lines go into the same log file as the result rows whenever a logger
     * exists.
     */
    private boolean debug = true;
    /**
     * Most local or client updates that multi_UpdateProcedure lets run at the same time.
     */
    private int maxConcurentProcedures = 10;
    /**
     * Core pool size of the scheduled executor that runs the UpdateTask steps.
     */
    private int maxConcurentProceduresExternalFtp = 20;     //for external FTP
    /**
     * Number of running multi_UpdateProcedure workers. It changes only under the this_obj monitor
     * and is compared with maxConcurentProcedures by the dispatcher.
     */
    private int currentConcurentProcedures = 0;
    private Boolean uploadInProgress = false;
    private ApplicationLogic al;
    /**
     * Non-null means window mode; checkDeviceAvailiability also reads it to decide whether to run
     * its third polling phase.
     */
    private Shell parentShell = null;
    /**
     * The update window itself, null in headless runs; the progress-bar helpers in
     * SwitchUpdateInfo do nothing while it is null or disposed.
     */
    private Shell shell = null;
    private Table statusTable;
    private ProgressBar totalBar;
    private Button btStartUpdate;
    private Button btFileSelect;
    private Button btLogFile;
    private Button btScheduleUpdate;
    private Button btClose;
    private Label lUpdateStatus;
    private Label lName;
    private Label lStatus;
    private ProgressBar fileUploadBar;
    private Label lLogPath;
    /**
     * Non-user thread limit saved before a run lowers it to 1; finishUpdateProcedure restores it
     * when it is not 0.
     */
    private int maxPollThread;
    private HashMap<Integer, String> msg = null;
    /**
     * Upload listener created once in startClientServerUpdateProcedure and passed to
     * uploadFirmwareFile to drive fileUploadBar.
     */
    private CopyStreamAdapter cpLis = null;
    /**
     * Set when a scheduler launches this run; finishUpdateProcedure marks it finished and, in
     * server mode, sends it the summary from getNotification.
     */
    private FirmwareUpdateTask scheduledTask = null;

    /**
     * @param ipList: switches to update
     * @param externalFTP: use external FTP server or built-in one for file
     * transfer
     * @param multiThread: use thread per device or one after another
     * @param parent: not null if we are running with GUI
     * @param firmwareFile: selected firmware file
     * @param logFilePath: log file path of the FW update procedure
     * @param originalFileName
     * @param firmwareFilePath
     * @param ftpClientsNo
     */
    public JsonApiSwitchFirmwareUpdateProcedure(ArrayList<String> ipList, boolean externalFTP, boolean multiThread, Shell parent, File firmwareFile, String logFilePath, String originalFileName,
                                                String firmwareFilePath,
                                                boolean ssl_enabled,
                                                String ftpServerIpAddress, String ftpServerPort, String ftpServerUserName, String ftpServerPassword,
                                                String ftpClientsNo,FirmwareUpdateTask scheduledTask) {

        // Must be set first, because every window and every status row reads its localized text
        // through al.bundle.
        al = ApplicationLogic.getApplicationLogicInstance();

        msg = new HashMap<Integer, String>();
        msg.put(0, al.bundle.getString("info.txt691"));
        msg.put(1, al.bundle.getString("info.txt692"));
        msg.put(2, al.bundle.getString("info.txt693"));
        msg.put(3, al.bundle.getString("info.txt694"));
        msg.put(4, al.bundle.getString("info.txt695"));
        msg.put(5, al.bundle.getString("info.txt696"));
        msg.put(6, new StringBuilder(String.valueOf(al.bundle.getString("msg.txt16"))).append(" (").append(al.bundle.getString("msg.txt17")).append(")").toString());

        this.multiThread = multiThread;
        this.externalFtp = externalFTP;

        this.firmware = firmwareFile;
        this.originalFileName = originalFileName;
        this.logFilePath = logFilePath;

        this.ftpFilePath = firmwareFilePath;
        this.ftpAddress = ftpServerIpAddress;
        this.ftpPort = ftpServerPort;
        this.ftpUser = ftpServerUserName;
        this.ftpPassword = ftpServerPassword;
        this.ftpClients = ftpClientsNo;
        this.ftps = ssl_enabled;

        this_obj = this;
        this.ipList = new ArrayList<String>();
        // The caller's list is copied, so removals during the run never touch it. deviceType comes
        // from the first address that resolves to a DeviceObject: while it is still -1 each
        // address is looked up, and an unknown address leaves it -1 so the next one is tried. For
        // addresses A (unknown) and B (type T), deviceType becomes T, and checkDeviceStatus later
        // refuses every device not of type T.
        for (String s : ipList) {
            this.ipList.add(s);
            if (deviceType == -1) {
                DeviceObject deviceObject = DevicesList.getDevicesListInstance().getDeviceObject(s);
                deviceType = deviceObject != null ? deviceObject.getDeviceType() : -1;
            }
        }
        this.ipListInProgress = new ArrayList<String>();
        this.ipListFinishedOk = new ArrayList<String>();
        this.ipListFinishedError = new ArrayList<String>();
        this.updateInfo = new HashMap<String, SwitchUpdateInfo>();
        this.parentShell = parent;
        this.scheduledTask = scheduledTask;
        // A run starts without a click when a local firmware file was passed, or when external FTP
        // is used and a server address was passed. Otherwise the window waits for user input, and
        // a headless call does nothing further.
        boolean autoStart = false;

        //we have file for transportation
        if (firmwareFile != null) {
            autoStart = true;
            //external ftp is used and server ip address is given
        } else if (externalFTP) {
            if (ftpServerIpAddress != null)
                autoStart = true;
        }
        // With a parent shell the window is built first, autoStart then fires the start button's
        // listener on it, and eventLoop keeps the constructor inside the SWT loop until the window
        // is disposed. The constructor therefore returns only after the user closes the window.
        if (parent != null) {
            if (externalFTP)
                displayExternalFtpVersionGui();//external ftp has other gui windows
            else
                displayProgressBarWindow();//internal ftp has this gui

            if (autoStart)
                autoStart();
            eventLoop();
        }
        else if (autoStart)
            autoStart_NoGui();
    }

    /**
     * Lowers the non-user thread limit to 1 for the length of the run after saving the old value,
     * writes the CSV header, then hands off to one of two thread models. Both return at once; the
     * run ends later in finishUpdateProcedure.
     */
    private void startUpdateProcedure(boolean multiThread) {
        maxPollThread = GuiActions.getGuiActionsInstance().getMaxThreadsNonUser();
        GuiActions.getGuiActionsInstance().setMaxThreadsNonUser(1);//only 1 is allowed during fw update
        inProgress = true;
        if (logger != null)
            logger.info("Device IP address;Start time;End time;Old revision;New revision;FTP Client message;Update status");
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
     * Runs devices one at a time on a single background thread. The loop walks a snapshot array,
     * because update and updateRemote remove each address from ipList while the loop runs.
     * finishUpdateProcedure runs on this same thread after the last device, and its final stop of
     * updateProcedureThread ends this thread there.
     */
    private void one_by_one_UpdateProcedure()	{

        updateProcedureThread = new Thread(new Runnable() {
            public void run() {

                String[] ipListCopy = new String[this_obj.ipList.size()];
                this_obj.ipList.toArray(ipListCopy);
                for (int i = 0; i < ipListCopy.length; i++) {
                    // In client mode each device goes through the server instead of a local HTTPS
                    // upload.
                    if (al.nmpClientMode) {
                        updateRemote(ipListCopy[i]);
                    } else {
                        update(ipListCopy[i]);
                    }
                }
                finishUpdateProcedure();
            }
        });
        updateProcedureThread.setName("firmware update thread");
        updateProcedureThread.start();
    }


    /**
     * Dispatcher thread that keeps at most maxConcurentProcedures workers alive. It takes the head
     * of ipList, registers the worker and raises the counter under the monitor before starting it,
     * and otherwise waits on the monitor until a worker notifies. With 25 addresses, 10 workers
     * start at once and the dispatcher waits; each finished worker lets one more start until
     * ipList is empty. The dispatcher then ends, and the worker that empties the map calls
     * finishUpdateProcedure.
     */
    private void multi_UpdateProcedure () {
        multiUpdateThreads = new HashMap<String, Thread>();

        updateProcedureThread = new Thread(new Runnable() {
            public void run() {
                while (this_obj.ipList.size() > 0) {

                    if (this_obj.currentConcurentProcedures < maxConcurentProcedures) {
                        uploadInProgress = true;
                        // The address is read here and removed from ipList before the worker
                        // starts, so the dispatcher never takes the same head twice and the later
                        // ipList.remove inside update finds nothing.
                        final String deviceAddress = this_obj.ipList.get(0);
                        Thread updateThread = new Thread(new Runnable() {

                            public void run() {

                                if (al.nmpClientMode) {
                                    updateRemote(deviceAddress);
                                } else {
                                    update(deviceAddress);
                                }

                                uploadInProgress = false;

                                // Under the monitor the worker gives back its slot and wakes the
                                // dispatcher; the emptiness check that follows decides whether
                                // this worker was the last one running.
                                synchronized (this_obj) {
                                    this_obj.currentConcurentProcedures--;
                                    this_obj.multiUpdateThreads.remove(deviceAddress);
                                    this_obj.notify();
                                }

                                if (this_obj.multiUpdateThreads.size() == 0) {
                                    finishUpdateProcedure();
                                }

                            }
                        });

                        updateThread.setName(new StringBuilder("update single device thread ").append(deviceAddress).toString());
                        this_obj.ipList.remove(0);

                        synchronized (this_obj) {
                            this_obj.currentConcurentProcedures++;
                            this_obj.multiUpdateThreads.put(deviceAddress, updateThread);
                        }
                        updateThread.start();

                    } else {
                        // No free slot: wait until a worker, or an upload step in update, calls
                        // notify. The outer loop then re-checks both the list and the counter, so
                        // a wake-up that freed no slot simply waits again.
                        synchronized (this_obj) {
                            try {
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
     * Full local update of one switch over HTTPS, run on a worker or on the sequential thread. The
     * steps are: check the device, check the file suffix for the G7 type, read the running
     * version, upload, wait two minutes, wait for the switch to answer, then read the new version.
     * The row's bar goes through steps 1 to 4 and is filled at the end. Every failure path sets
     * status 1, moves the address to ipListFinishedError and advances the total bar.
     */
    private void update(String deviceAddress) {

        DeviceObject deviceObject = DevicesList.getDevicesListInstance().getDeviceObject(deviceAddress);
        // The start event is raised even for an unknown address, in which case the device passed
        // to it is null.
        EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_INFO, al.bundle.getString("msg.txt20"), false);
        SwitchUpdateInfo switchUpdateInfo = null;

        // Reuse the row created by the window when there is one, so progress reaches the table;
        // headless runs get an unbound row here.
        if (updateInfo.containsKey(deviceAddress)) {

            switchUpdateInfo = updateInfo.get(deviceAddress);
        } else {

            switchUpdateInfo = new SwitchUpdateInfo();

            updateInfo.put(deviceAddress, switchUpdateInfo);
        }

        if (deviceObject != null) {
            if (debug && logger != null)
                logger.info("DEBUG: " + deviceAddress + " => DeviceObject OK");
            // Only a device of exactly deviceType whose status is OK or downloading may be
            // updated.
            boolean deviceStatus = checkDeviceStatus(deviceObject);

            // The address is marked in progress before the status result is acted on, so every
            // branch below can move it from ipListInProgress to a finished list.
            ipList.remove(deviceAddress);
            ipListInProgress.add(deviceAddress);

            // -1 paints the row black while the update runs.
            switchUpdateInfo.setSwitchUpdateStatus(-1);

            if (deviceStatus) {
                if (debug && logger != null)
                    logger.info("DEBUG: " + deviceAddress + " => DeviceStatus OK");
                switchUpdateInfo.updateProgressBar(1);

                boolean testFirmwareVersion = true;

                // For the G7 type the file name must end in .upg. Other types keep the default
                // true, and so does a name check that throws, for instance without a file. For
                // "fw.upg" the check passes; for "fw.bin" it fails and the device goes to the
                // error branch further down.
                if (deviceType == DeviceTypeAndStatus.SWITCH_SELVEVIO_G7) {
                    try {
                        String firmwareName = firmware.getName();

                        testFirmwareVersion = firmwareName.endsWith(".upg");

                    } catch (Exception e) {
                        if (debug && logger != null)
                            logger.info("DEBUG: " + deviceAddress + " => CheckFirmwareFile " + e.getMessage());
                    }
                }
                if (debug && logger != null)
                    logger.info("DEBUG: " + deviceAddress + " => testFirmware result = " + testFirmwareVersion);
                if (testFirmwareVersion) {
                    switchUpdateInfo.updateProgressBar(2);

                    // Reads the version from the device's stored firmware JSON, not from the
                    // network, and yields an empty string when that resource or key is missing.
                    String firmware_running_version = getRunningFirmareVersion(deviceObject);

                    switchUpdateInfo.setSwitchOldFirmware(firmware_running_version);


                    // STATUS_FIRMWARE_UPDATE marks the device busy while the file is sent.
                    deviceObject.setDeviceStatus(DeviceTypeAndStatus.STATUS_FIRMWARE_UPDATE, true);

                    switchUpdateInfo.updateProgressBar(3);

                    switchUpdateInfo.setSwitchUpdateAdditionalMessage(this_obj.al.bundle.getString("msg.txt4"));
                    // On success this returns exactly the localized text info.txt691, so the
                    // equality checks below act as the success test. Any other text is an error
                    // description, which is stored in the table's client-message column.
                    String messageCode = httpsClient_SendFile(deviceObject, this_obj.firmware, switchUpdateInfo);
                    if (debug && logger != null)
                        logger.info("DEBUG: " + deviceAddress + " => HTTPS File Transfer msgCode = " + messageCode);

                    // Wakes the multi-thread dispatcher after each upload. The dispatcher only
                    // re-checks its slot counter, which this worker still holds, so no extra
                    // worker starts here.
                    uploadInProgress = false;
                    synchronized (this_obj) {
                        this_obj.notify();
                    }


                    switchUpdateInfo.setTftpClientMessage(messageCode);

                    boolean testEndOfUpload = false;
                    // After a successful upload the switch is left alone for two minutes before
                    // polling starts. A failed upload skips that wait and polls with
                    // testEndOfUpload false.
                    if (messageCode.equals(this_obj.al.bundle.getString("info.txt691"))) {
                        switchUpdateInfo.setSwitchUpdateAdditionalMessage(this_obj.al.bundle.getString("msg.txt13"));
                        testEndOfUpload = true;
                        try {
                            Thread.sleep(120000);// wait 2 minutes
                        } catch (Exception e) {
                        }
                    } else {
                        if (debug && logger != null)
                            logger.info("DEBUG: " + deviceAddress + " => Firmware file not uploaded???");

                        switchUpdateInfo.setSwitchUpdateAdditionalMessage(this_obj.al.bundle.getString("msg.txt15"));
                        testEndOfUpload = false;
                    }

                    switchUpdateInfo.updateProgressBar(4);
                    // Blocks until the switch answers again. With testEndOfUpload true it first
                    // polls the firmware resource every 10 seconds, then confirms through the
                    // polled device status; applyResetStatus true marks the device as resetting.
                    boolean afterUpdateTest = checkDeviceAvailiability(deviceObject, testEndOfUpload, true);
                    if (debug && logger != null)
                        logger.info("DEBUG: " + deviceAddress + " => AfterUpdateTest (check device availability) = " + afterUpdateTest);
                    // There are three outcomes: the switch is back and the file was uploaded, it
                    // is back but the upload failed, or it is not back. Only the first reads the
                    // new version. A new version equal to the old one gets status -1 but still
                    // lands in ipListFinishedOk, so a later restart from the window does not
                    // requeue it.
                    if (afterUpdateTest && messageCode.equals(this_obj.al.bundle.getString("info.txt691"))) {
                        // Stores the running version, read once the firmware resource loads again,
                        // as the row's new version.
                        waitForFirmwareUpdate(deviceObject, switchUpdateInfo);
                        if (!switchUpdateInfo.getSwitchOldFirmware().equals(switchUpdateInfo.getSwitchNewFirmware())) {
                            if (debug && logger != null)
                                logger.info("DEBUG: " + deviceAddress + " => Firmware file updated");
                            switchUpdateInfo.setSwitchUpdateAdditionalMessage(this_obj.al.bundle.getString("msg.txt18"));
                            EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_OK, this_obj.al.bundle.getString("msg.txt18"), false);
                            switchUpdateInfo.setSwitchUpdateStatus(0);
                        } else {
                            if (debug && logger != null)
                                logger.info("DEBUG: " + deviceAddress + " => Firmware file updated (the same version)");
                            switchUpdateInfo.setSwitchUpdateAdditionalMessage(this_obj.al.bundle.getString("firmwareUpdate.oldEqualsNew"));
                            EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_INFO, this_obj.al.bundle.getString("firmwareUpdate.oldEqualsNew"), false);
                            switchUpdateInfo.setSwitchUpdateStatus(-1);
                        }
                        ipListInProgress.remove(deviceAddress);
                        ipListFinishedOk.add(deviceAddress);
                    } else if (afterUpdateTest && !messageCode.equals(this_obj.al.bundle.getString("info.txt691"))) {
                        switchUpdateInfo.setSwitchUpdateAdditionalMessage(this_obj.al.bundle.getString("info.txt697"));
                        EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, this_obj.al.bundle.getString("info.txt697"), false);
                        ipListInProgress.remove(deviceAddress);
                        ipListFinishedError.add(deviceAddress);
                        switchUpdateInfo.setSwitchUpdateStatus(1);
                    } else {
                        switchUpdateInfo.setSwitchUpdateAdditionalMessage(this_obj.al.bundle.getString("info.txt698"));
                        EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, this_obj.al.bundle.getString("info.txt698"), false);
                        ipListInProgress.remove(deviceAddress);
                        ipListFinishedError.add(deviceAddress);
                        switchUpdateInfo.setSwitchUpdateStatus(1);
                    }
                    // Sets the row bar to its maximum and adds one to the total bar for every
                    // device that reached the after-upload check, whatever its outcome.
                    switchUpdateInfo.fillProgressBar();
                } else {
                    //set log message and add device to failed list
                    switchUpdateInfo.setSwitchUpdateAdditionalMessage("Wrong firmware version for selected device");
                    EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, "Wrong firmware version for selected device", false);
                    ipListInProgress.remove(deviceAddress);
                    ipListFinishedError.add(deviceAddress);
                    switchUpdateInfo.setSwitchUpdateStatus(1);
                    // bar_max jumps the row to its last step while the total bar still advances by
                    // one, so the total bar counts every device however it ended.
                    switchUpdateInfo.updateProgressBar(bar_max);
                    switchUpdateInfo.updateTotalProgressBarOnError();
                }
            } else {
                if (debug && logger != null)
                    logger.info("DEBUG: " + deviceAddress + " => DeviceStatus ERROR");
                // The device is known but is of another type, or its status is neither OK nor
                // downloading.
                switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt859"));
                EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, al.bundle.getString("info.txt859"), false);
                ipListInProgress.remove(deviceAddress);
                ipListFinishedError.add(deviceAddress);
                switchUpdateInfo.setSwitchUpdateStatus(1);
                switchUpdateInfo.updateProgressBar(bar_max);
                switchUpdateInfo.updateTotalProgressBarOnError();
            }
        } else {
            if (debug && logger != null)
                logger.info("DEBUG: " + deviceAddress + " => DeviceObject ERROR or factory_config ERROR");
            // The address is not in the device list. It was never added to ipListInProgress, so
            // the remove below changes nothing and the address only joins the error list.
            switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt860"));
            EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, al.bundle.getString("info.txt860"), false);
            ipListInProgress.remove(deviceAddress);
            ipListFinishedError.add(deviceAddress);
            switchUpdateInfo.setSwitchUpdateStatus(1);
            switchUpdateInfo.updateProgressBar(bar_max);
            switchUpdateInfo.updateTotalProgressBarOnError();
        }
        // Writes one CSV row per device in the header's column order. setSwitchUpdateEndTime both
        // stamps and returns the end time, so the end time is recorded only when a logger exists.
        // Line breaks are stripped from the client message to keep the row on one line.
        if (logger != null)
            logger.info(new StringBuilder(String.valueOf(deviceAddress))
                    .append(";")
                    .append(switchUpdateInfo.getSwitchUpdateStartTime())
                    .append(";")
                    .append(switchUpdateInfo.setSwitchUpdateEndTime())
                    .append(";")
                    .append(switchUpdateInfo.getSwitchOldFirmware())
                    .append(";")
                    .append(switchUpdateInfo.getSwitchNewFirmware())
                    .append(";")
                    .append(switchUpdateInfo.getTftpClientMessage().replaceAll("\n", ""))
                    .append(";")
                    .append(switchUpdateInfo.getSwitchUpdateAdditionalMessage())
                    .toString());

    }
    /**
     * Finishes the update procedure
     */
    private void finishUpdateProcedure()
    {
    	// Ends a run for all three paths. It is reached from the end of a sequential or
    	// multi-thread run, from the last UpdateTask step, from the start button during a run
    	// (cancel), and from the close dialog. It can therefore run on a worker, an executor or
    	// the UI thread, which is why the button changes go through syncExec.
    	if(debug)
        {
            if(logger != null)logger.info("DEBUG: Finish update procedure");
        }
        // Cleared first, so queued UpdateTask steps stop doing work and the next click on the
        // start button starts a new run instead of cancelling.
        inProgress = false ;

        // In client mode the server-side procedure is closed too; failures are ignored so the
        // local clean-up still runs.
        if(al.nmpClientMode)
        {
            if(deviceFirmwareUpdateProcedureBean != null)
            {
                try {
                    this.deviceFirmwareUpdateProcedureBean.finishUpdateProcedure();
                } catch (Exception e) {
                }
            }
        }

        // Workers still running when the run ends are stopped. Each of their devices gets its own
        // re-check thread, which polls the device status back from the firmware-update or
        // resetting state using up to 20 polls and, in window mode, five forced polls.
        if(multiThread && multiUpdateThreads != null && multiUpdateThreads.size() > 0)
        {
            for(Object key : multiUpdateThreads.keySet().toArray())
            {
                Thread thread = multiUpdateThreads.get(key);
                if(thread != null)thread.stop();
                final DeviceObject deviceObject = DevicesList.getDevicesListInstance().getDeviceObject((String)key);
                if(deviceObject != null)
                {
                    Thread t = new Thread(new Runnable()
                    {
                        public void run()
                        {
                            checkDeviceAvailiability(deviceObject,false,false);
                        }
                    });
                    t.setName("finish update procedure thread");
                    t.start();
                }
            }
            multiUpdateThreads.clear();
        }else
        {
            // Without worker threads, devices still in progress and devices that ended with an
            // error are re-checked in the background in the same way; finished-OK devices are left
            // alone.
            for(int i=0;i<ipListInProgress.size();i++)
            {
                final DeviceObject deviceObject = DevicesList.getDevicesListInstance().getDeviceObject(ipListInProgress.get(i));
                if(deviceObject != null)
                {
                    Thread t = new Thread(new Runnable()
                    {
                        public void run()
                        {

                            checkDeviceAvailiability(deviceObject,false,false);
                        }
                    });
                    t.setName("finish update procedure thread");
                    t.start();
                }
            }

            for(int i=0;i<ipListFinishedError.size();i++)
            {
                final DeviceObject deviceObject = DevicesList.getDevicesListInstance().getDeviceObject(ipListFinishedError.get(i));
                if(deviceObject != null)
                {
                    Thread t = new Thread(new Runnable()
                    {
                        public void run()
                        {

                            checkDeviceAvailiability(deviceObject,false,false);
                        }
                    });
                    t.setName("finish update procedure thread");
                    t.start();
                }
            }
        }


        // The external-FTP executor is shut down. Under the executor's default policy, delayed
        // steps already queued still run; they find inProgress false and only count themselves out
        // of pendingTaskRuns, and the one that brings the count to zero calls this method once
        // more.
        if(externalFtp)
        {
            if(executor != null)
            {
            	executor.purge();
            	executor.shutdown();
            }
        }

        // Button changes run synchronously on the UI thread, and each control is checked for
        // disposal because the window may already be closing. After a run only Close stays usable;
        // the start button gets its start text back but stays disabled, and in the standard
        // variant the schedule button is left as it is.
        if (shell != null)
        {
            shell.getDisplay().syncExec(new Runnable()
            {
                public void run()
                {
                    if(this_obj.btStartUpdate != null && !this_obj.btStartUpdate.isDisposed())
                    {
                        this_obj.btStartUpdate.setText(al.bundle.getString("info.txt878"));
                        this_obj.btStartUpdate.setEnabled(false);
                    }
                    if(this_obj.btFileSelect != null && !this_obj.btFileSelect.isDisposed())
                    {
                        this_obj.btFileSelect.setEnabled(false);
                    }
                    if(this_obj.btLogFile != null && !this_obj.btLogFile.isDisposed())
                    {
                        this_obj.btLogFile.setEnabled(false);
                    }
                    if(this_obj.btScheduleUpdate != null && !this_obj.btScheduleUpdate.isDisposed())
                	{
                    	if(!Nmpv2LicenseManager.getLicenseManager().isStandardVariant())this_obj.btScheduleUpdate.setEnabled(false);
                	}
                    if(this_obj.btClose != null && !this_obj.btClose.isDisposed())this_obj.btClose.setEnabled(true);
                }
            });
        }

        // The named logger outlives this object along with its handlers. Each handler is therefore
        // closed, which releases the CSV file, and removed, and the level is set to OFF before the
        // reference is dropped.
        if(logger != null)
        {
            Handler[] handlers = logger.getHandlers();
            if(handlers != null)
            {
                for(int i=0;i< handlers.length;i++)
                {
                    handlers[i].close();
                    logger.removeHandler(handlers[i]);
                }
            }
            logger.setLevel(Level.OFF);
            logger = null;
        }
        
        // 0 is the field's default before either start method saved a limit, so in that case there
        // is nothing to restore.
        if(maxPollThread != 0)
		{
			GuiActions.getGuiActionsInstance().setMaxThreadsNonUser(maxPollThread);
		}
        
        // A scheduler-started run reports back: in server mode the summary text goes to the task's
        // notification, and the task is then marked finished.
        if(scheduledTask != null)
		{
        	if(al.nmpServerMode)scheduledTask.sendTaskStatusNotification(getNotification());
			scheduledTask.setStatus(ScheduledTask.TASK_STATUS_FINISHED);
		}
        // Stops the sequential or dispatcher thread. On the sequential path this method runs on
        // that very thread, so the stop ends the caller at this line; nothing placed after it
        // would run on that path.
        if(this.updateProcedureThread !=null)this.updateProcedureThread.stop();
    }

    /**
     * Runs the UpdateTask steps of the external-FTP path; a new one is created for each run in
     * startExternalFtpUpdateProcedure.
     */
    private ScheduledThreadPoolExecutor executor=null;
    /**
     * Starts the update procedure via an external ftp server
     * @param ftpsEnabled boolean
     * @param ftpServerIp String ftp adress/ip
     * @param ftpPort String ftp
     * @param ftpUser String ftp
     * @param ftpPass String ftp
     * @param ftpMaxClients String ftp
     * @param filePath string firmware file path
     * @param firmwareName string firmware file name
     */
    private void startExternalFtpUpdateProcedure(boolean ftpsEnabled, String ftpServerIp,String ftpPort,String ftpUser,String ftpPass,String ftpMaxClients, String filePath, String firmwareName)
    {
        // Starts one UpdateTask chain per address on a scheduled pool. Unlike the other paths it
        // returns at once and relies on pendingTaskRuns to detect the end of the run.
        if(debug && logger != null)
        {
            logger.info("DEBUG: Start External FTP Server Update Procedure (ftps = " + ftpsEnabled + ", " + ftpServerIp+ ", " + ftpPort+ ", " + ftpMaxClients + ", " + filePath+ ", " +  firmwareName + ")");
        }

        maxPollThread = GuiActions.getGuiActionsInstance().getMaxThreadsNonUser();
		GuiActions.getGuiActionsInstance().setMaxThreadsNonUser(1);

        inProgress = true;

        // The header has no client-message column, because UpdateTask rows leave that column out.
        if(logger != null)logger.info("Device IP address;Start time;End time;Old revision;New revision;Update status");

        // A missing or non-numeric client limit falls back to 10; a value of 0 is kept, and
        // takeFtpSlot treats it as no limit.
        try {
            max_ftp_downloads = Integer.parseInt(ftpMaxClients);
        } catch (Exception ex) {
            max_ftp_downloads = 10;
        }

        // Every schedule call, including each task rescheduling itself, adds one pending run under
        // this object's monitor before the task is queued, and every run subtracts one when it
        // ends. A task reschedules before its run returns, so the count stays above zero while any
        // chain is alive. With two devices it starts at 2; a step that reschedules goes 2 to 3 and
        // back to 2, and a chain that ends drops it to 1.
        executor = new ScheduledThreadPoolExecutor(maxConcurentProceduresExternalFtp) {
            @Override
            public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
                synchronized (JsonApiSwitchFirmwareUpdateProcedure.this) {
                    pendingTaskRuns++;
                }
                return super.schedule(command, delay, unit);
            }
        };

        final String ipList[] = new String[this_obj.ipList.size()];
        this_obj.ipList.toArray(ipList);

        for(int i = 0; i < ipList.length; i++)
        {
            final UpdateTask updateTask = new UpdateTask(ipList[i],ftpsEnabled,"ftp://"+ftpUser+":"+ftpPass+"@"+ftpServerIp+":"+ftpPort+filePath+firmwareName,firmwareName);
            if(debug && logger != null)logger.info("DEBUG: Create Update Task for " + ipList[i]);
            // All tasks start 100 ms later on the pool. The pool's 20 threads bound how many steps
            // run at once, while takeFtpSlot bounds how many devices download together.
            executor.schedule(updateTask, 100, TimeUnit.MILLISECONDS);
        }
    }
    /**
     * Labels for UpdateTask.currentState; each run of a task does the work of its current state
     * and schedules itself again for the next one.
     */
    private int STATE_INIT=0;
    private int STATE_REBOOT=1;
    private int STATE_INIT_PULL_FIRMWARE=2;
    private int STATE_FIRMWARE_INSTALL=3;
    private int STATE_CHECK_UPDATE_STATUS=4;
    /**
     * Most devices allowed in the pull-and-install window at once, taken from the user's client
     * limit; 0 lifts the limit.
     */
    private int max_ftp_downloads = 10;
    /**
     * Devices currently holding a download slot; it changes only inside the synchronized take and
     * release methods.
     */
    private int current_ftp_downloads = 0;
    /**
     * Number of scheduled UpdateTask runs that have not finished yet; see the schedule override on
     * the executor.
     */
    private int pendingTaskRuns = 0;

    /**
     * Grants a slot unless a limit is set and already reached. With a limit of 3 and 3 slots held
     * it returns false; with a limit of 0 it returns true and still counts the slot.
     */
    private synchronized boolean takeFtpSlot() {
        if (max_ftp_downloads != 0 && current_ftp_downloads >= max_ftp_downloads) return false;
        current_ftp_downloads++;
        return true;
    }

    /**
     * Called once per granted slot, either when the pull request fails or when the task reaches
     * the install-wait state.
     */
    private synchronized void releaseFtpSlot() {
        current_ftp_downloads--;
    }

    /**
     * Input fields of the external-FTP window. They stay null while the local window is shown,
     * which is why the scheduling code checks them before use.
     */
    private Text firmwarFilePath;
    private Text firmwarFileName;
    private Text ftpServerAddress;
    private Text ftpServerPort;
    private Text ftpUserName;
    private Text ftpUserPassword;
    private Text ftpMaxClient;
    private Button ftpsEnabled;

    /**
     * Server-side procedure handle used in client mode. It is fetched on the first client upload
     * and closed when the run ends or when the window closes without a schedule.
     */
    private DeviceFirmwareUpdateProcedure deviceFirmwareUpdateProcedureBean = null;
  
  /**
   * One device's external-FTP update as a resumable state machine. Each run does one step and
   * reschedules itself on the executor with the delay the next step needs, so no pool thread
   * sleeps while a switch downloads or installs. On success the timeline is: init, pull 1 s later,
   * install wait 60 s after that, first status check 30 s after that, then further checks every 10
   * s.
   */
  class UpdateTask implements Runnable
  {
    private SwitchUpdateInfo switchUpdateInfo = null;
    private int currentState = STATE_INIT;  
    /**
     * Attempts left in the current waiting state; the install-wait step sets it to 15 before the
     * status checks begin.
     */
    private int counter = 10;
    private String deviceIp = null;
    private String ftpUrl = null;
    private boolean ftpsEnabled = false;
    private String fileName = null;
    
    public UpdateTask(String deviceIp,boolean ftpsEnabled, String ftpUrl,String fileName)
    {
      this.deviceIp = deviceIp;
      this.ftpUrl = ftpUrl;
      this.ftpsEnabled = ftpsEnabled;
      this.fileName = fileName;
      
      // Reuses the window's row for this address, so progress reaches the table.
      if (updateInfo.containsKey(deviceIp))
      {
        switchUpdateInfo = updateInfo.get(deviceIp);
      }
      else
      {
        switchUpdateInfo = new SwitchUpdateInfo();
        updateInfo.put(deviceIp,switchUpdateInfo);
      }
    }
    
    @Override
    public void run()
    {
      // A cancel clears inProgress; later runs then do no work and only count themselves out at
      // the end of this method.
      if (inProgress) //check if not canceled
      {
        if (currentState == STATE_INIT) //set lock and check firmware file
        {
          if (debug && logger!=null) logger.info("DEBUG: "+deviceIp+" => STATE_INIT");
          // Checks device type, status and file suffix, and records the running version. On
          // failure the device is already in the error list and the chain ends after one log row.
          boolean init_test = command_Init(switchUpdateInfo,deviceIp,fileName);
          if (debug && logger!=null) logger.info("DEBUG: "+deviceIp+" => STATE_INIT = "+init_test);
          //step 1 finished correctly -> go to pull firmware
          if (init_test)
          {
            currentState = STATE_INIT_PULL_FIRMWARE;
            executor.schedule(this,1L,TimeUnit.SECONDS);
          }
          else
          {
            //error, log result
            if (logger!=null) logger.info(deviceIp+";"+
                                    switchUpdateInfo.getSwitchUpdateStartTime()+";"+
                                    switchUpdateInfo.setSwitchUpdateEndTime()+";"+
                                    switchUpdateInfo.getSwitchOldFirmware()+";"+
                                    switchUpdateInfo.getSwitchNewFirmware()+";"+
                                    switchUpdateInfo.getSwitchUpdateAdditionalMessage());
          }
        }
        else if (currentState == STATE_REBOOT) //wait until device is reachable after reboot
        {
          if (debug && logger!=null) logger.info("DEBUG: "+deviceIp+" => STATE_REBOOT");
          boolean available = command_CheckIfAvailable(switchUpdateInfo,deviceIp,counter);
          if (debug && logger!=null) logger.info("DEBUG: "+deviceIp+" => STATE_REBOOT available = "+available+" (after reboot)");
          //device available again -> go to pull firmware
          if (available)
          {
            currentState = STATE_INIT_PULL_FIRMWARE;
            executor.schedule(this,1L,TimeUnit.SECONDS);
          }
          else
          {
            if (counter!=0)
            {
              counter--;
              executor.schedule(this,10L,TimeUnit.SECONDS);
            }
            else
            {
              //error, log result
              if (debug && logger!=null) logger.info("DEBUG: "+deviceIp+" => STATE_REBOOT device not available after reboot");
              if (logger!=null) logger.info(deviceIp+";"+
                                      switchUpdateInfo.getSwitchUpdateStartTime()+";"+
                                      switchUpdateInfo.setSwitchUpdateEndTime()+";"+
                                      switchUpdateInfo.getSwitchOldFirmware()+";"+
                                      switchUpdateInfo.getSwitchNewFirmware()+";"+
                                      switchUpdateInfo.getSwitchUpdateAdditionalMessage());
            }
          }
        }
        else if (currentState == STATE_INIT_PULL_FIRMWARE) //pull firmware
        {
          if (debug && logger!=null) logger.info("DEBUG: "+deviceIp+" => STATE_INIT_PULL_FIRMWARE");
          
          //a limit of 0 means unlimited parallel downloads
          if (!takeFtpSlot())
          {
            if (debug && logger!=null) logger.info("DEBUG: "+deviceIp+" => STATE_INIT_PULL_FIRMWARE = no available FTP Server slots, wait");
            currentState = STATE_INIT_PULL_FIRMWARE;
            executor.schedule(this,5L,TimeUnit.SECONDS);
          }
          else
          {
            
            // The slot taken above is held until the install-wait step runs 60 s later, so the
            // limit covers the time the switches spend downloading.
            boolean test = command_PullFirmware(switchUpdateInfo,deviceIp,ftpUrl,ftpsEnabled);
            if (debug && logger!=null) logger.info("DEBUG: "+deviceIp+" => STATE_INIT_PULL_FIRMWARE test = "+test+" (command_PullFirmware)");
            if (test)
            {
              command_InstallFirmware(switchUpdateInfo,deviceIp,fileName);
              currentState = STATE_FIRMWARE_INSTALL;
              counter = 1;
              // The install-wait step runs 60 s later and gives back the download slot then.
              executor.schedule(this,60L,TimeUnit.SECONDS);
            }
            else
            {
              releaseFtpSlot();
              //error, log result
              if (logger!=null) logger.info(deviceIp+";"+
                                      switchUpdateInfo.getSwitchUpdateStartTime()+";"+
                                      switchUpdateInfo.setSwitchUpdateEndTime()+";"+
                                      switchUpdateInfo.getSwitchOldFirmware()+";"+
                                      switchUpdateInfo.getSwitchNewFirmware()+";"+
                                      switchUpdateInfo.getSwitchUpdateAdditionalMessage());
            }
          }
        }
        else if (currentState == STATE_FIRMWARE_INSTALL)  //release download slot, wait before status check
        {
          if (debug && logger!=null) logger.info("DEBUG: "+deviceIp+" => STATE_FIRMWARE_INSTALL");
          
          // Gives back the slot taken in the pull step, which lets a waiting device start its
          // download.
          releaseFtpSlot();
          
          currentState = STATE_CHECK_UPDATE_STATUS;
          // 15 attempts: the counter drops to 14 before the first check, and the check passed
          // attempt 0 is the last. That makes 15 checks 10 s apart, the first 90 s and the last
          // 230 s after the pull request succeeded.
          counter = 15;
          executor.schedule(this,30L,TimeUnit.SECONDS);
        }
        else if (currentState == STATE_CHECK_UPDATE_STATUS) //check install status
        {
          if (debug && logger!=null) logger.info("DEBUG: "+deviceIp+" => STATE_CHECK_UPDATE_STATUS");
          counter--;
          
          // Returns true as soon as the firmware resource loads, even when the version is
          // unchanged; on attempt 0 without success it records the error itself.
          boolean test = command_CheckFirmwareInstallStatus(switchUpdateInfo,deviceIp,fileName,counter);
          if (debug && logger!=null) logger.info("DEBUG: "+deviceIp+" => STATE_CHECK_UPDATE_STATUS test = "+test+" (command_CheckFirmwareInstallStatus)");
          if (test)
          {
            //update finished
            if (logger!=null) logger.info(deviceIp+";"+
                                    switchUpdateInfo.getSwitchUpdateStartTime()+";"+
                                    switchUpdateInfo.setSwitchUpdateEndTime()+";"+
                                    switchUpdateInfo.getSwitchOldFirmware()+";"+
                                    switchUpdateInfo.getSwitchNewFirmware()+";"+
                                    switchUpdateInfo.getSwitchUpdateAdditionalMessage());
          }
          else
          {
            //not finished yet, retry while attempts are left
            if (counter!=0)
            {
              executor.schedule(this,10L,TimeUnit.SECONDS); 
            }
            else
            {
              if (debug && logger!=null) logger.info("DEBUG: "+deviceIp+" => STATE_CHECK_UPDATE_STATUS device not updated");
              if (logger!=null) logger.info(deviceIp+";"+
                                      switchUpdateInfo.getSwitchUpdateStartTime()+";"+
                                      switchUpdateInfo.setSwitchUpdateEndTime()+";"+
                                      switchUpdateInfo.getSwitchOldFirmware()+";"+
                                      switchUpdateInfo.getSwitchNewFirmware()+";"+
                                      switchUpdateInfo.getSwitchUpdateAdditionalMessage());
            }
          }
        }
      }
      
      //check if all update tasks are finished
      boolean lastRun;
      // Every run, including skipped and finished ones, counts itself out here. The run that
      // brings the count to zero is the last live step of all chains, and it ends the procedure.
      synchronized (JsonApiSwitchFirmwareUpdateProcedure.this)
      {
        lastRun = --pendingTaskRuns == 0;
      }
      if (lastRun)
      {
        finishUpdateProcedure();  
      }      
    }
  }
    
  //command
  private boolean command_Init(SwitchUpdateInfo switchUpdateInfo, String ipAddress, String firmwareName)
  {
    // Applies the same admission checks as update, but reads the running version before the suffix
    // check and takes the suffix from the file name typed for the FTP server. It returns true only
    // when the device passed all checks; otherwise the row and the lists already show the error.
    boolean init_test = false;
    
    DeviceObject deviceObject = DevicesList.getDevicesListInstance().getDeviceObject(ipAddress);
    EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(),deviceObject,EventsConfig.TYPE_DEVICE_FIRMWARE_INFO,al.bundle.getString("msg.txt20"),false);
    if (deviceObject!= null)
    {
      boolean deviceStatus = checkDeviceStatus(deviceObject);
      ipList.remove(ipAddress);
      ipListInProgress.add(ipAddress);
      
      switchUpdateInfo.setSwitchUpdateStatus(-1);
      
      if (deviceStatus)
      {
        String firmware_running_version = getRunningFirmareVersion(deviceObject);
        switchUpdateInfo.setSwitchOldFirmware(firmware_running_version);
        
        boolean testFirmwareVersion = true;
    
    // The .upg rule applies only to the G7 type; a null name throws, is caught, and leaves the
    // default true.
    if (deviceType==DeviceTypeAndStatus.SWITCH_SELVEVIO_G7)
    {
        try
        {
          testFirmwareVersion = firmwareName.endsWith(".upg");
        }
        catch (Exception e)
        {
          if (debug && logger!=null) logger.info("DEBUG: "+ipAddress+" => CheckFirmwareFile "+e.getMessage());
        }
    }
        
        if (!testFirmwareVersion)
        {
          //TODO display error info
          switchUpdateInfo.setSwitchUpdateAdditionalMessage("Wrong firmware version for selected device");
          EventManager.getEventManager().deviceEvent(deviceObject,EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR,"Wrong firmware version for selected device",false);
          ipListInProgress.remove(ipAddress);
          ipListFinishedError.add(ipAddress);
          
          switchUpdateInfo.updateTotalProgressBarOnError();
          switchUpdateInfo.updateProgressBar(bar_max);
          switchUpdateInfo.setSwitchUpdateStatus(1);
        }
        else
        {
          init_test = testFirmwareVersion;
          switchUpdateInfo.updateProgressBar(1);
        }
      }
      else
      {
        //TODO display error info
        switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt859"));
        EventManager.getEventManager().deviceEvent(deviceObject,EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR,al.bundle.getString("info.txt859"),false);
        ipListInProgress.remove(ipAddress);
        ipListFinishedError.add(ipAddress);
        
        switchUpdateInfo.updateTotalProgressBarOnError();
        switchUpdateInfo.updateProgressBar(bar_max);
        switchUpdateInfo.setSwitchUpdateStatus(1);
      }
    }
    else
    {
      //TODO DISPLAY ERROR INFO
      switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt860"));
      EventManager.getEventManager().deviceEvent(deviceObject,EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR,al.bundle.getString("info.txt860"),false);
      ipListInProgress.remove(ipAddress);
      ipListFinishedError.add(ipAddress);
      
      switchUpdateInfo.updateTotalProgressBarOnError();
      switchUpdateInfo.updateProgressBar(bar_max);
      switchUpdateInfo.setSwitchUpdateStatus(1);
    }
    
    return init_test;
  }
  
  private boolean command_CheckIfAvailable(SwitchUpdateInfo switchUpdateInfo,String ipAddress,int attempt)
  {
    boolean available = false;

    DeviceObject deviceObject = DevicesList.getDevicesListInstance().getDeviceObject(ipAddress);
    if (deviceObject != null)
    {
    if (!al.nmpClientMode)
    {
      available = deviceObject.isAccesible(5);
    }
  
    //fall back to a JSON API request
    if (!available)
    {
      try
      {
        JsonApiCommunicationController httpsClient = new JsonApiCommunicationController(deviceObject);
        JsonApiResponseData response = httpsClient.getData(httpsClient.staticJsonApiUrls.api_url_maintenance_firmware_upgrade_ftp,false);
        available = ((response!=null) && response.isValid());
      }
      catch (Exception e)
      {
      }
    }
    }
    
    if (!available)
    {
      if (attempt==0)
      {
      EventManager.getEventManager().deviceEvent(deviceObject,EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR,"Device not accessible",false);
      ipListInProgress.remove(ipAddress);
      ipListFinishedError.add(ipAddress);
        
      switchUpdateInfo.setSwitchUpdateAdditionalMessage("Device not accessible");
      switchUpdateInfo.setSwitchUpdateStatus(1);
      switchUpdateInfo.updateProgressBar(bar_max);
      switchUpdateInfo.updateTotalProgressBarOnError();
      }
    }
    
    return available;
  }
	
	/**
	 * Command_pull firmware
	 * 
	 * This method is setting the switch specific values for setting and
	 * executing the command: 
	 * - Firirmware upgrade maintenance api_url_maintenance_firmware_upgrade_ftp
	 *
	 * @param switchUpdateInfo the switch update info
	 * @param ipAddress the ip address
	 * @param actionString the action string
	 * @param ftpsEnabled the ftps enabled
	 * @return true, if successful
	 */
	private boolean command_PullFirmware(SwitchUpdateInfo switchUpdateInfo, String ipAddress, String actionString, boolean ftpsEnabled) {

		// Asks the switch to fetch the image itself from the FTP URL. For an unknown address it
		// returns false without touching the row or the lists; the caller then gives back the slot
		// and logs the row.
		boolean pull_status = false;

		DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(ipAddress);
		if (device != null) {
			JsonApiCommunicationController client = new JsonApiCommunicationController(device);

			// The body is {"path": url}. For the G7 type a raw, unquoted true or false is added
			// under ftpsEnabled, so the JSON carries a boolean rather than a string.
			ObjectNode jsonData = JsonNodeFactory.instance.objectNode();
			jsonData.put("path", actionString);

			/* The ftpsEnabled flag is only sent for device type 112 */
			if (deviceType == DeviceTypeAndStatus.SWITCH_SELVEVIO_G7)
				jsonData.putRawValue("ftpsEnabled", new RawValue(Boolean.valueOf(ftpsEnabled).toString()));

			// The node is written out as text and parsed again through JsonHandler, which yields
			// the JsonNode that the client's post and put methods take.
			JsonFactory factory = new JsonFactory();
			StringWriter jsonObjectWriter = new StringWriter();
			
			JsonGenerator generator = null;
			try {
				generator = factory.createGenerator(jsonObjectWriter);
				generator.setCodec(new ObjectMapper());
				generator.writeObject(jsonData);
			} catch (IOException e1) {
				/* Log the exception */
				NmpLogManager.getLogManager().debugLog(e1);
			}

			final JsonNode data = JsonHandler.getJsonHandler().resourceToJson(jsonObjectWriter.toString().getBytes());

			JsonApiResponseData responseData = null;
			// G7 switches get the request as a POST and G6s switches as a PUT; for G6s the
			// response code is set to 200 before the validity check. Any other type leaves the
			// response null and falls into the failure branch.
			if (deviceType == DeviceTypeAndStatus.SWITCH_SELVEVIO_G7)
				responseData = client.postData(client.staticJsonApiUrls.api_url_maintenance_firmware_upgrade_ftp, data);
			else if (deviceType == DeviceTypeAndStatus.SWITCH_SELVEVIO_G6s) {
				responseData = client.putData(client.staticJsonApiUrls.api_url_maintenance_firmware_upgrade_ftp, data);
				if (responseData != null)
					responseData.setResponseCode(200);
			}

			// A valid answer means the switch accepted the download request, not that the image is
			// installed; the install is confirmed later by command_CheckFirmwareInstallStatus.
			if (responseData != null && responseData.isValid()) {
				switchUpdateInfo.setSwitchUpdateAdditionalMessage("Firmware file downloaded, installing...");
				device.setDeviceStatus(DeviceTypeAndStatus.STATUS_FIRMWARE_UPDATE, true);
				switchUpdateInfo.setSwitchUpdateStatus(-1);
				switchUpdateInfo.updateProgressBar(2);
				pull_status = true;
			} else {
				EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, "Could not download firmware file", false);
				ipListInProgress.remove(ipAddress);
				ipListFinishedError.add(ipAddress);
				switchUpdateInfo.setSwitchUpdateAdditionalMessage("Could not download firmware file");
				switchUpdateInfo.setSwitchUpdateStatus(1);
				switchUpdateInfo.updateProgressBar(bar_max);
				switchUpdateInfo.updateTotalProgressBarOnError();
			}
		}
		
		return pull_status;
	}

	/**
	 * Command_install firmware
	 * 
	 * This method only sets the installing status and message for the overview;
	 * it sends no command to the device and always returns false.
	 *
	 * @param switchUpdateInfo the switch update info
	 * @param ipAddress the ip address
	 * @param fileName the file name
	 * @return false
	 */
	private boolean command_InstallFirmware(SwitchUpdateInfo switchUpdateInfo, String ipAddress, String fileName) {

		DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(ipAddress);
		
		boolean command_status = false;
		
		switchUpdateInfo.setSwitchUpdateAdditionalMessage(new StringBuilder("Installing new firmware file (").append(fileName)
				.append(")").toString());
			
		/* Update the progress bar */
		switchUpdateInfo.updateProgressBar(4);
		// The resetting status keeps the device marked busy while it installs;
		// command_CheckFirmwareInstallStatus sets it back to OK.
		device.setDeviceStatus(DeviceTypeAndStatus.STATUS_RESSETING, true);
							
		return command_status;		
	}

	/**
	 * Command_check firmware install status
	 * 
	 * This method is setting the switch specific values for setting and
	 * executing the command: 
	 * Firmware data request api_url_system_firmware_data
	 *
	 * @param switchUpdateInfo the switch update info
	 * @param ipAddress the ip address
	 * @param fileName the file name
	 * @param attempt the attempt
	 * @return true, if successful
	 */
	private boolean command_CheckFirmwareInstallStatus(SwitchUpdateInfo switchUpdateInfo, String ipAddress, String fileName, int attempt) {
				
		boolean update_status = false;
		DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(ipAddress);
		JsonApiCommunicationController httpClient = new JsonApiCommunicationController(device);
		
		try {
			
			JsonApiResponseData response = httpClient.getData(
					httpClient.staticJsonApiUrls.api_url_system_firmware_data, true);
			
			// The fresh response is stored in the device first, because getRunningFirmareVersion
			// reads only that stored copy.
			if(response != null && response.isValid()){
				/* Update device JSON resource */
				device.setDeviceJsonByteDataFrame(
						httpClient.staticJsonApiUrls.api_url_system_firmware_data, 
						response.getData(), 
						false);
			
				/* Get the device running firmware */
				final String currentFirmwareString = getRunningFirmareVersion(device);
				switchUpdateInfo.setSwitchNewFirmware(currentFirmwareString);
				// A changed version counts as success (status 0). An unchanged one gets status -1
				// and goes to the error list, so a restart from the window requeues it.
				if (!switchUpdateInfo.getSwitchOldFirmware().equals(switchUpdateInfo.getSwitchNewFirmware())) {
					switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("msg.txt18"));
					EventManager.getEventManager().deviceEvent(
							device, 
							EventsConfig.TYPE_DEVICE_FIRMWARE_OK, 
							al.bundle.getString("msg.txt18") + 
							" ("+
							al.bundle.getString("info.txt870") +
							" = " + 
							switchUpdateInfo.switchOldFirmware + 
							", " + 
							al.bundle.getString("info.txt871") +
							" = " +
							switchUpdateInfo.switchNewFirmware 
							+ ")",
							false);
					switchUpdateInfo.setSwitchUpdateStatus(0);
					ipListInProgress.remove(ipAddress);
					ipListFinishedOk.add(ipAddress);
				} else {
					/* Print the firmware update error message */
					switchUpdateInfo.setSwitchUpdateAdditionalMessage(
							al.bundle.getString("firmwareUpdate.oldEqualsNew"));
					EventManager.getEventManager().deviceEvent(
							device, 
							EventsConfig.TYPE_DEVICE_FIRMWARE_INFO, 
							al.bundle.getString("firmwareUpdate.oldEqualsNew"), 
							false);
					/* Print an error */
					switchUpdateInfo.setSwitchUpdateStatus(-1);
					ipListInProgress.remove(ipAddress);
					ipListFinishedError.add(ipAddress);
				}
				/* UPDATE PROGRESSBAR */
				switchUpdateInfo.fillProgressBar();
				// Any valid response ends the retries, whichever branch was taken.
				update_status = true;
			}
		}catch(Exception e){}
		
		// On the last attempt (attempt 0), a device that never gave a valid answer is reported as
		// failed.
		if(!update_status && attempt == 0){
			EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, al.bundle.getString("info.txt698"), false);
			ipListInProgress.remove(ipAddress);
			ipListFinishedError.add(ipAddress);
			
			switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt698"));
			
			/* Update the progress bar */
			switchUpdateInfo.updateProgressBar(bar_max);
			switchUpdateInfo.updateTotalProgressBarOnError();
			
			/* Print an error */
			switchUpdateInfo.setSwitchUpdateStatus(1);
		}
		
		// The device status is set back to OK after every check, including the failed ones before
		// the last attempt.
		device.setDeviceStatus(DeviceTypeAndStatus.STATUS_OK, true);
		
		return update_status;	
	}

	/**
	 * The method checks if the device is of desired type and the device
	 * status is 3 or 1.
	 * 
	 * @param device
	 *            the device to be checked
	 * @return <code>true</code> if device of desired type should be updated
	 */
	private boolean checkDeviceStatus(final DeviceObject device) {
		
		// must be the EXACT device type !
		if (device.getDeviceType() == deviceType)
			if (device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK
					|| device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_DOWNLOADING) {
				if (debug && logger!=null)
					logger.info("DEBUG: " + device.getDeviceAddress() + " => checkDeviceStatus = true");
				return true;
			}

		// Any other type, or any status other than OK and downloading (for example firmware update
		// or resetting left over from an earlier run), refuses the device.
		if (debug && logger!=null)
			logger.info("DEBUG: " + device.getDeviceAddress() + " => checkDeviceStatus = false");
		return false;
	}

	/**
	 * A helper method to check if the device is available.
	 * 
	 * @param device
	 *            the device to be checked
	 * @param testEndOfUploadAction
	 *            the test end of upload action
	 * @param applyResetStatus
	 *            the apply reset status
	 * @return true, if successful
	 */
	private boolean checkDeviceAvailiability(final DeviceObject device, boolean testEndOfUploadAction, final boolean applyResetStatus) {
		
		/* Preset the testSwitch */
		boolean testSwitch = false;
		
		// Waits for a switch to come back, in up to three phases. Phase one (only with
		// testEndOfUploadAction) polls the firmware resource every 10 s until the running-version
		// key appears or 100 passes are used. Phase two polls device type and status every 5 s, up
		// to 40 or 20 times. Phase three, only with a live parent window and no reset status,
		// forces five more polls. It returns the last result of deviceCheckFirmwareUpdateStatus as
		// confirmed by these polls.
		if (debug && logger!=null)
			logger.info("DEBUG: " + device.getDeviceAddress()
					+ " => checkDeviceAvailiability (testEndOfUpload: " + testEndOfUploadAction + ", applyReset: " + applyResetStatus);
		
		/* Set the device status for the reset */
		if (applyResetStatus)
			device.setDeviceStatus(DeviceTypeAndStatus.STATUS_RESSETING, true);
		
		/* Wait for the end of the firmware upload */
		if (testEndOfUploadAction) {

			/* Preset the end of action flag */
			boolean endOfAtion = false;
			/* Set the log file detected flag to false */
			boolean logFileWasDetected = false;
			/* Preset the data null counter */
			int dataNullCounter = 100;
			/* Create json api client */
			JsonApiCommunicationController tmp = new JsonApiCommunicationController(device);

			/* Run the test of end action */
			do {
				// Each pass logs in again before the request; a failed login counts as a failed
				// pass.
				try {
					/* Sleep for 10 seconds */
					Thread.sleep(10000);

					/* Test if system firmware data is loaded */
					JsonApiResponseData responseData = tmp.login() ? tmp.getData(tmp.staticJsonApiUrls.api_url_system_firmware_data, true) : null;

					if (responseData != null && responseData.isValid()) {
						
						/* Create JsonNode out of responseData */
						final JsonNode jsonNode = JsonHandler.getJsonHandler().resourceToJson(responseData.getData());
						
						// The loop ends as soon as the running-version key appears. A valid
						// response without the key also counts toward the limit below.
						if (jsonNode != null && jsonNode.has(tmp.staticJsonApiUrls.key_system_firmware_data_runningVersion)) {
							if (debug && logger!=null)
								logger.info("DEBUG: " + device.getDeviceAddress()
								+ " => checkDeviceAvailiability " + tmp.staticJsonApiUrls.api_url_system_firmware_data + " loaded, update installed");
							/* The update is installed, set to end action */
							endOfAtion = true;
							// Finding the key ends the loop with testEndOfUploadAction true, which
							// gives phase two 40 polls instead of 20.
							testEndOfUploadAction = true;
						}
						
						/* Decrease the data null counter */
						dataNullCounter--;
						/* Set the log file detected flag to true 
						 * A connection could be established, so set it to true
						 */
						logFileWasDetected = true;
						
					} else {
						if (debug && logger!=null)
							logger.info("DEBUG: " + device.getDeviceAddress() + " => checkDeviceAvailiability could not load "
									+ tmp.staticJsonApiUrls.api_url_system_firmware_data + " (" + dataNullCounter + ")");
						/* Set the test switch to false */
						testEndOfUploadAction = false;
						/* Decrease the data null counter */
						dataNullCounter--;
					}

				} catch (Exception e1) {
					if (debug && logger!=null)
						logger.info("DEBUG: " + device.getDeviceAddress()
								+ " => checkDeviceAvailiability Exception " + e1.getMessage() + " (" + dataNullCounter + ")");
					/* Log the exception */
					NmpLogManager.getLogManager().debugLog(e1);
					/* Decrease the data null counter */
					dataNullCounter--;
				}

				/* Check if the data null counter has reached 0 */
				if (dataNullCounter == 0) {
					// The counter reaches 0 after 100 passes without the key, which is at least
					// 100 × 10 s, about 17 minutes, of sleep.
					if(!endOfAtion){
						// When the budget runs out, testEndOfUploadAction ends true if any pass
						// got a valid answer, so phase two then gets 40 polls. Otherwise it keeps
						// what the failing passes left, which is false after a failed request. 100
						// passes take at least 100 × 10 s of sleep.
						endOfAtion = true;
						if (!logFileWasDetected) {
							if (debug && logger!=null)
								logger.info("DEBUG: " + device.getDeviceAddress() + " => checkDeviceAvailiability end action test (" + dataNullCounter + ")");
						}else{
							/* We want to assume, that the upload may be successful */ 
							testEndOfUploadAction = true;
							if (debug && logger!=null)
								logger.info("DEBUG: " + device.getDeviceAddress() + " => checkDeviceAvailiability end action test (" + dataNullCounter + ")");
						}
					}
				}
			} while (!endOfAtion);
		}
		
		// Phase two: up to 40 polls after a confirmed upload and 20 otherwise, 5 s apart while the
		// firmware check fails, so at most about 200 s or 100 s of sleep.
		int pollTest = 0;
		/* Try to check the firmare update status with polled data */
		for (int x = 0; x < (testEndOfUploadAction? 40 : 20); x++) {
			// The device type is detected again first; a switch of another type, or one not
			// answering yet, leaves testSwitch false for this pass.
			int type = device.checkDeviceType(2, 2);
			
			if(type == deviceType){
				testSwitch = device.deviceCheckFirmwareUpdateStatus();
			}
			
			if (debug && logger!=null)
				logger.info("DEBUG: " + device.getDeviceAddress()
						+ " => checkDeviceAvailiability -> deviceCheckFirmwareUpdateStatus = " + testSwitch + " (" + x + ") devType: "
						+ device.getDeviceType());
			
			// A positive check is confirmed by a fresh poll: the status is cleared to NO_STATUS so
			// the poll fetches new data, and only a resulting OK ends the loop. Five positive
			// checks that do not end in OK stop phase two early, and those passes do not sleep.
			if (testSwitch) {
				/* Set the status to 0 so auto detect will always pool fresh data */
				device.setDeviceStatus(DeviceTypeAndStatus.STATUS_NO_STATUS, true);
				/* Pool the data  */				
				device.devicePoolData();
				/* The testswitch should be true, but we want to be sure, 
				   so we test the device status again after the pool */
				if (device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK) {
					/* Finally the testswitch is true */
					testSwitch = true;
					break;
				}else{
					/* The device status is not 3, set the testswitch to false
					 * to poll the status again
					 */
					testSwitch = false;
					
					/* Increase the poll test variable */
					pollTest++;
					
					if(pollTest == 5)
						break;
					
				}	
			} else {
				/* Sleep for 5 seconds */
				try {
					Thread.sleep(5000);
				} catch (Exception e) {
					/* Log the exception */
					NmpLogManager.getLogManager().debugLog(e);
				}
			}
		}

		/* MultiTry test routine */
		/* Retry the test while the shell is active and no reset status was applied */
		if (parentShell != null && !parentShell.isDisposed() && !applyResetStatus) {
			/* Wait for a moment */
			try{
				// Phase three runs only for the clean-up re-checks that finishUpdateProcedure
				// starts in window mode, which pass applyResetStatus false. Each of its five
				// passes clears the status, polls, and accepts the first positive check on an OK
				// device of the right type.
				Thread.sleep(5000);
			}catch(Exception e){
				/* Log the exception */
				NmpLogManager.getLogManager().debugLog(e);
			}
			
			/* Run the 5 device firmware update status tests */
			for(int x=0; x < 5; x++){
				/* Set the device status to 0, so we get fresh data */
				device.setDeviceStatus(DeviceTypeAndStatus.STATUS_NO_STATUS, true);
				/* Pool the data  */	
				device.devicePoolData();
				/* Check the device status, and is correct device type */
				if (device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK && device.getDeviceType() == deviceType) {
					testSwitch = device.deviceCheckFirmwareUpdateStatus();
					if(testSwitch)
						break;
				}
			}		
		}

		/* Print a log message */
		if (debug && logger!=null)
			logger.info("DEBUG: " + device.getDeviceAddress()
					+ " => checkDeviceAvailiability return = " + testSwitch);
		
		/* Return the test value */
		return testSwitch;
	}

	/**
	 * HttpClient Send Update File.
	 * <i>This method is used for json api only.</i>
	 * 
	 * @param device
	 * 
	 * @param f
	 * 
	 * @param progressBar
	 * 
	 * @return the result message of the upload
	 */
	public String httpsClient_SendFile(DeviceObject device, File f, Object progressBar) {		
		// Uploads the file in one multipart request to the switch's local-upgrade URL, using the
		// method and form key from the URL table. On success the result is exactly the localized
		// text info.txt691. A refused upload gives "Error: <code>, <body>", no response gives a
		// fixed text, an exception gives info.txt695, and a missing file gives info.txt693.
		if (debug && logger != null)
			logger.info("DEBUG: " + device.getDeviceAddress() + " => httpsClient_SendFile");
		
		/* Preset the message string */		
		String message = null;

		if (f != null && f.exists()) {

			try {
				JsonApiCommunicationController client = new JsonApiCommunicationController(device);
				/* Upload file to api_url_maintenance_firmware_upgrade_local */
				JsonApiResponseData responseData = client.uploadFile(
						client.staticJsonApiUrls.api_url_maintenance_firmware_upgrade_local,
						client.staticJsonApiUrls.file_upload_http_method, 
						f, 
						client.staticJsonApiUrls.file_upload_form_data_key, 
						f.getName(), 
						null);
				/*
				 * A valid response with code 200 containing "result" and "ok"
				 * means the upload succeeded.
				 */
				if(responseData != null) {
					/* Preset the response data message */
					message = new String(responseData.getData()).toLowerCase();
					
					// Success needs a valid 200 answer whose lower-cased body contains both
					// "result" and "ok"; a body such as {"result":"ok"} passes.
					if (responseData.isValid() && responseData.getResponseCode() == 200
							&& message.contains("result")
							&& message.contains("ok")) {
						message = al.bundle.getString("info.txt691");
					} else
						message = "Error: " + responseData.getResponseCode() + ", " + message;
				}else{
					message = "Some error!";
				}
			} catch (Exception e) {
				/* Log the exception */
				NmpLogManager.getLogManager().debugLog(e);
				message = al.bundle.getString("info.txt695");
			}

		} else {
			message = al.bundle.getString("info.txt693");
		}

		if (debug && logger != null)
			logger.info("DEBUG: " + device.getDeviceAddress() + " => httpsClient_SendFile return = " + message);
		
		return message;
	}

	/**
	 * Gets the running firmare version.
	 *
	 * @param deviceObject the device object
	 * @return the running firmare version
	 */
	private String getRunningFirmareVersion(DeviceObject deviceObject) {
		
		/* Reset the firmware running version string */
		String firmware_running_version = "";
		
		// Reads only the device's stored copy of the firmware resource, so callers that need the
		// current version must store a fresh response first. It returns an empty string when the
		// resource, the key or the lookup fails.
		try{
			
			JsonApiCommunicationController client = new JsonApiCommunicationController(deviceObject);
			
			/* Get the resource json node */
			final JsonNode jsonNode = JsonHandler.getJsonHandler()
					.getDeviceJsonNode(deviceObject, client.staticJsonApiUrls.api_url_system_firmware_data);
			
			if (jsonNode != null) {
				if (jsonNode.has(client.staticJsonApiUrls.key_system_firmware_data_runningVersion))
					firmware_running_version = jsonNode.get(
							client.staticJsonApiUrls.key_system_firmware_data_runningVersion).asText();
			}
			
		}catch(Exception e){}
		
		if (debug && logger!=null)
			logger.info("DEBUG: " + deviceObject.getDeviceAddress() + " => getRunningFirmareVersion = " + firmware_running_version);
		
		return firmware_running_version;
	}

	/**
	 * Polls the firmware data until it can be loaded and stores the running
	 * firmware version as the new firmware in the update info.
	 */
	private void waitForFirmwareUpdate(final DeviceObject device, final SwitchUpdateInfo updateInfo) {

		// Up to 20 tries, sleeping 15 s after each failed load, so about 5 minutes at most; an
		// exception skips that try's sleep. Without a valid response the row's new version is left
		// unchanged.
		JsonApiCommunicationController httpClient = new JsonApiCommunicationController(device);
		String currentFirmwareString = "";

		int retries = 20;
		int timeout = 15000;
		
		JsonApiResponseData responseData = null;

		for (int i = 0; i < retries; i++) {
			try {
				if (debug && logger!=null)
					logger.info("DEBUG: " + device.getDeviceAddress() + " => waitForFirmwareUpdate counter = " + i);

				responseData = httpClient.getData(httpClient.staticJsonApiUrls.api_url_system_firmware_data, true);

				// The response is stored first, because getRunningFirmareVersion reads the stored
				// copy.
				if (responseData != null && responseData.isValid()) {
					/* Store the loaded firmware data in the device */
					device.setDeviceJsonByteDataFrame(httpClient.staticJsonApiUrls.api_url_system_firmware_data,
							responseData.getData(), false);

					/* Get new firware version */
					currentFirmwareString = getRunningFirmareVersion(device);

					if (debug && logger!=null)
						logger.info("DEBUG: " + device.getDeviceAddress() + " => waitForFirmwareUpdate currentFirmwareString = "
							+ currentFirmwareString);

					updateInfo.setSwitchNewFirmware(currentFirmwareString);
					return;
				} else {
					if (debug && logger!=null)
						logger.info("DEBUG: " + device.getDeviceAddress() + " => waitForFirmwareUpdate could not load "
							+ httpClient.staticJsonApiUrls.api_url_system_firmware_data);
					
					Thread.sleep(timeout);
				}

			} catch (Exception e) {
			}
		}
	} 

	/**
	 * Displays progress bar window
	 */
	private void displayProgressBarWindow() {
		// The close handler clears this global flag again when the window closes.
		GuiApplicationMain.firmwareUpdateInProgress = true; // this status disables all other interaction until firmware update is finished

		// shell
		if (this.parentShell != null) {
			shell = new Shell(this.parentShell, SWT.CLOSE|SWT.TITLE|SWT.MIN|SWT.MAX|SWT.RESIZE);
	        shell.setImage(this.parentShell.getImage());
		} else {
			shell = new Shell (GuiDisplay.getDisplayInstance(), SWT.CLOSE|SWT.TITLE|SWT.MIN|SWT.MAX|SWT.RESIZE); 
		}
		shell.setText(al.bundle.getString("popup.dev.txt22"));
		GridLayout shGl = new GridLayout();
		shGl.numColumns = 1;

		//composite
		GridData shellGd = new GridData();
		shellGd.grabExcessHorizontalSpace = true;
		shellGd.horizontalAlignment = SWT.FILL;
		shellGd.grabExcessVerticalSpace = true;
		shellGd.verticalAlignment = SWT.FILL;
		ScrolledComposite sc = new ScrolledComposite(shell, SWT.H_SCROLL | SWT.V_SCROLL);
		sc.setLayoutData(shellGd);
		
		RowLayout rl = new RowLayout(SWT.VERTICAL);
		rl.fill = true;
		
		Composite container = new Composite(sc, SWT.NONE);
		container.setLayout(rl);
		// .composite
		
		// grp1: update files
		Group grp = new Group(container, SWT.NONE);
		grp.setText(al.bundle.getString("info.txt861"));
		grp.setLayoutData(new RowData());
		GridLayout grpGl = new GridLayout();
		grpGl.numColumns = 2;
		grpGl.makeColumnsEqualWidth = false;
		
		GridData grpGd = new GridData();
		grpGd.horizontalSpan = 2;
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = SWT.FILL;
		grpGd.widthHint = 500;
		// button for firmware selection
		btFileSelect = new Button(grp, SWT.PUSH);
		btFileSelect.setText(al.bundle.getString("info.txt862"));
		btFileSelect.setLayoutData(grpGd);
		
		grpGd = new GridData(SWT.BEGINNING, GridData.CENTER, false, false);
		
		// name location
		Label l = new Label(grp, SWT.NONE);
		// In client mode the location row shows a status line plus an upload bar, because the file
		// goes to the server first; locally it shows the file's folder.
		l.setText(al.nmpClientMode ? al.bundle.getString("global.status")+":" : al.bundle.getString("info.txt291")+":");
		l.setLayoutData(grpGd);
		if (al.nmpClientMode) {
			lStatus = new Label(grp, SWT.NONE);
			lStatus.setText(al.bundle.getString("info.txt864"));
			lStatus.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
			fileUploadBar = new ProgressBar(grp, SWT.SMOOTH | SWT.BORDER);
			fileUploadBar.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
		} else {
			lStatus = new Label(grp, SWT.NONE);
			lStatus.setText(al.bundle.getString("info.txt864"));
			lStatus.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));	
		}
		// name of file
		grpGd = new GridData(SWT.BEGINNING, GridData.CENTER, false, false);
		l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("info.txt590")+":");
		l.setLayoutData(grpGd);
		grpGd = new GridData(SWT.FILL, GridData.CENTER, true, false);
		lName = new Label(grp, SWT.NONE);
		lName.setText(al.bundle.getString("info.txt864"));
		lName.setLayoutData(grpGd);
		
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = SWT.FILL;
		grpGd.horizontalSpan = 2;
		new Label (grp, SWT.SEPARATOR|SWT.HORIZONTAL).setLayoutData(grpGd);
		
		// log information
		grpGd = new GridData();
		l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("info.txt865")+":");
		l.setLayoutData(grpGd);
		grpGd = new GridData();
		// The log checkbox stays disabled until a firmware file is chosen.
		btLogFile = new Button(grp, SWT.CHECK);
		btLogFile.setLayoutData(grpGd);
		btLogFile.setEnabled(false);
		
		grpGd = new GridData();
		l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("info.txt866")+":");
		l.setLayoutData(grpGd);
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = SWT.FILL;
		lLogPath = new Label(grp, SWT.NONE);
		lLogPath.setText(al.bundle.getString("info.txt867"));
		lLogPath.setLayoutData(grpGd);
		
		grp.setLayout(grpGl);
		//.grp1
		
		// grp2: update information
		grp = new Group(container, SWT.NONE);
		grp.setText(al.bundle.getString("info.txt868"));
		grp.setLayoutData(new RowData());
		grpGl = new GridLayout();
		grpGl.numColumns = 1;
		grpGl.makeColumnsEqualWidth = false;
		
		// create table with information
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = SWT.FILL;
		grpGd.heightHint = 300; // height of the table
		statusTable = new Table(grp, SWT.BORDER);  
		statusTable.setHeaderVisible(true); 
		statusTable.setLinesVisible(true);
		// Six columns: address, progress bar, old version, new version, client message and status
		// message; SwitchUpdateInfo writes columns 2 to 5.
		for (int i=0; i<6; i++) {
			 new TableColumn(statusTable, SWT.NONE); 
		}
		statusTable.getColumn(0).setText(al.bundle.getString("ipReq.ip"));
		statusTable.getColumn(1).setText(al.bundle.getString("info.txt869"));
		statusTable.getColumn(2).setText(al.bundle.getString("info.txt870"));
		statusTable.getColumn(3).setText(al.bundle.getString("info.txt871"));
		statusTable.getColumn(4).setText(al.bundle.getString("info.txt872"));
		statusTable.getColumn(5).setText(al.bundle.getString("info.txt868"));
		// A fresh SwitchUpdateInfo is made for every address and bound to its row and to a
		// progress bar embedded in column 1 through a TableEditor, so updates from worker threads
		// can paint that row.
		for (int i=0; i<this.ipList.size(); i++) {
			SwitchUpdateInfo switchUpdateInfo = new SwitchUpdateInfo();
			
			this.updateInfo.put(this.ipList.get(i), switchUpdateInfo);
			
			TableItem item = new TableItem (statusTable, SWT.NONE);
			item.setText(this.ipList.get(i));
			
			ProgressBar bar = new ProgressBar (statusTable, SWT.SMOOTH);
			bar.setSelection(0);
			TableEditor editor = new TableEditor (statusTable);
			editor.grabVertical = true;
			editor.grabHorizontal = true;
			editor.setEditor(bar, item, 1);
			
			switchUpdateInfo.setTableItem(item);
			switchUpdateInfo.setProgressBar(bar);
		}
		statusTable.getColumn(0).setWidth(100);
		statusTable.getColumn(1).setWidth(100);
		statusTable.getColumn(2).setWidth(75);
		statusTable.getColumn(3).setWidth(75);
		statusTable.getColumn(4).setWidth(150);
		statusTable.getColumn(5).setWidth(250);		
		statusTable.setLayoutData(grpGd);
		
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = SWT.FILL;
		lUpdateStatus = new Label(grp, SWT.NONE);
		// update statistics
		lUpdateStatus.setText(al.bundle.getString("info.txt868") + ": "
				+ this.ipList.size() + " " + al.bundle.getString("info.txt873") + ", "
		        + this.ipListInProgress.size() + " " + al.bundle.getString("info.txt874") + ", "
				+ this.ipListFinishedOk.size() + " " + al.bundle.getString("info.txt875") + ", "
				+ this.ipListFinishedError.size() + " " + al.bundle.getString("info.txt876") + ".");
		lUpdateStatus.setLayoutData(grpGd);
		
		// total progress bar
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = SWT.FILL;
		l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("info.txt877"));
		l.setLayoutData(grpGd);
		
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = SWT.FILL;
		totalBar = new ProgressBar(grp, SWT.SMOOTH);
		totalBar.setSelection(0);
		totalBar.setLayoutData(grpGd);
		// .total progress bar
		
		grp.setLayout(grpGl);
		// .grp2
		
		container.pack();
	    sc.setContent(container);
		
	    GridData shGd = new GridData();
	    shGd.grabExcessHorizontalSpace = true;
		shGd.horizontalAlignment = SWT.FILL;
		
	    // grp3: buttons
		grp = new Group(shell, SWT.NONE);
		grp.setLayoutData(shGd);
		grpGl = new GridLayout();
		grpGl.numColumns = 3;
		grpGl.makeColumnsEqualWidth = true;
		
		//Start upload button
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = SWT.FILL;
        btStartUpdate = new Button(grp, SWT.PUSH); 
        btStartUpdate.setText(al.bundle.getString("info.txt878"));
        btStartUpdate.setLayoutData(grpGd);
        btStartUpdate.setEnabled(false);

     	// schedule firmware update button
     	grpGd = new GridData();
 		grpGd.grabExcessHorizontalSpace = true;
 		grpGd.horizontalAlignment = SWT.FILL;
         btScheduleUpdate = new Button(grp, SWT.PUSH); 
         btScheduleUpdate.setText(al.bundle.getString("info.txt879"));
         btScheduleUpdate.setLayoutData(grpGd);
         btScheduleUpdate.setEnabled(false);
         if (Nmpv2LicenseManager.getLicenseManager().isStandardVariant() && GuiApplicationMain.getGuiApplicationMainInstance().appImages.get("pro") != null) {
        	 btScheduleUpdate.setImage(GuiApplicationMain.getGuiApplicationMainInstance().appImages.get("pro"));
         }
         // close firmware update button
        grpGd = new GridData();
 		grpGd.grabExcessHorizontalSpace = true;
 		grpGd.horizontalAlignment = SWT.FILL;
        btClose = new Button(grp, SWT.PUSH); 
        btClose.setText(al.bundle.getString("global.buttonClose"));
        btClose.setLayoutData(grpGd);

        grp.setLayout(grpGl);
		// .grp3
        
        shell.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent e) {
				// Closing is refused while closeAllowed is false. During a run the user is asked,
				// and yes ends the run before the window closes. Without a run, a client-mode
				// procedure that was not scheduled is closed on the server. In both close cases
				// the global update flag is cleared.
				if ( closeAllowed ) {
					// Only in case if firmware update is really in progress we ask user what to do.
					if ( inProgress ) {
						MessageBox mb = new MessageBox(this_obj.shell, SWT.YES|SWT.NO|SWT.ICON_QUESTION);
						mb.setMessage(al.bundle.getString("info.txt880")+"\n"+al.bundle.getString("info.txt881"));
						int response = mb.open();
						if (response == SWT.NO) {
							e.doit = false;
						} else {
							e.doit = true;
							GuiApplicationMain.firmwareUpdateInProgress = false;
							finishUpdateProcedure();
						}
					} else {
						if (al.nmpClientMode && deviceFirmwareUpdateProcedureBean != null && !wasScheduled) {
				            try {
				            	deviceFirmwareUpdateProcedureBean.finishUpdateProcedure();
				            } catch (Exception ex) {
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
		
		// Uses a computed window size when one is available and falls back to the packed size.
		Point windowSize = GuiActions.calculateWindowSize(shell);
		if (windowSize == null) {
			shell.pack();
		} else {
			shell.setSize(windowSize);
		}
		
		shell.setMinimumSize(450, 300);
		shell.open();

		// add listener to Button btFileSelect
		btFileSelect.addSelectionListener(new SelectionAdapter() {
			// Choosing a file stores its folder and name in the config for next time, sizes the
			// total bar to the device count and each row bar to 5 steps, then either starts the
			// client-mode server upload or enables the start, schedule and log controls.
			// Scheduling stays disabled in the standard variant.
			public void widgetSelected(SelectionEvent e) {

				FileDialog fd = new FileDialog(this_obj.shell, SWT.OPEN | SWT.SINGLE);
				fd.setText(al.bundle.getString("popup.dev.txt22"));
				
				String lastDescriptorPath = null;
				if (al.getApplicationConfigData().get("lastFirmwarePath") != null) {
					String lastUsedDir = al.getApplicationConfigData().get("lastFirmwarePath");
					if (lastUsedDir!=null && !lastUsedDir.equals("")) {
						lastDescriptorPath = al.getApplicationConfigData().get("lastFirmwarePath");
					}
				}
				fd.setFilterPath(lastDescriptorPath);
				String[] filterExt = { "*" };
				fd.setFilterExtensions(filterExt);
				
				String selected = fd.open();
				
				// firmware file was selected by user
				if (selected != null) {
			        this_obj.firmware = new File(selected);

			        if (this_obj.firmware != null) {
			        	// save data for future use
			        	al.getApplicationConfigData().put("lastFirmwarePath", this_obj.firmware.getParent());
			        	al.getApplicationConfigData().put("lastFirmwareName", this_obj.firmware.getName());
			        	
			        	// set all firmware update parameters
			        	this_obj.originalFileName = this_obj.firmware.getName();
			        	this_obj.fileSize = (int)(this_obj.firmware.length() * 2 + (int) this_obj.firmware.length() / 2);
			        	
			        	this_obj.maxSize = this_obj.ipList.size();
			        	this_obj.totalBar.setMaximum(this_obj.maxSize);
			        	
			        	for (int i=0; i<this_obj.ipList.size(); i++) {
			        		SwitchUpdateInfo deviceInfo = this_obj.updateInfo.get(this_obj.ipList.get(i));
			        		if (deviceInfo != null) {
			        			if (deviceInfo.getProgressBar()!=null && !deviceInfo.getProgressBar().isDisposed()) {
			        				deviceInfo.getProgressBar().setMaximum(5);
			        			}
			        		}
			        	}

			        	// In client mode the file is uploaded to the server now, and the start
			        	// button is enabled only once the server-side procedure is ready.
			        	if (al.nmpClientMode) {
			        		startClientServerUpdateProcedure();
			        		return;
			        	}
			        	
			        	// display current settings
			        	lStatus.setText(this_obj.firmware.getParent());
			        	lName.setText(this_obj.firmware.getName());
			        	
			        	btStartUpdate.setEnabled(true);
			        	if (!Nmpv2LicenseManager.getLicenseManager().isStandardVariant()) {
			        		btScheduleUpdate.setEnabled(true);
			        	}
			        	btLogFile.setEnabled(true);
			        } else {
			        	btStartUpdate.setEnabled(false);
			        	btScheduleUpdate.setEnabled(false);
			        	btLogFile.setEnabled(false);
			        }
				}
			}
		});
		
		// add listener to Button btLogFile
		btLogFile.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				// Ticking the box asks for a CSV path and adds .csv when it is missing, so "run"
				// becomes "run.csv". Cancelling the dialog unticks the box, and unticking clears
				// the path.
				if (btLogFile.getSelection()) {
					FileDialog fd = new FileDialog(this_obj.shell, SWT.SAVE | SWT.SINGLE);
					fd.setText(al.bundle.getString("info.txt866"));
					String[] filterExt = { "*.csv" };
					fd.setFilterExtensions(filterExt);
					String selected = fd.open();
					if (selected != null) {
						File f;
						if (selected.endsWith(".csv")) {
							f = new File(selected);
						} else {
							f = new File(selected + ".csv");
						}
						lLogPath.setText(f.getAbsolutePath());
						this_obj.logFilePath =  (selected.endsWith(".csv") ? selected : (selected + ".csv"));
					} else {
						// cancel button in the dialog
						btLogFile.setSelection(false);
					}
				} else {
					// reset log file position
					lLogPath.setText(al.bundle.getString("info.txt867"));
					this_obj.logFilePath =  null;
				}				
			}
		});
		
		// add listener to Button btStartUpdate
		btStartUpdate.addSelectionListener(new SelectionAdapter() {
			// While no run is active the button starts one; during a run the same button cancels
			// it through finishUpdateProcedure.
			public void widgetSelected(SelectionEvent e) {
				
				// Start update procedure
				if (!inProgress) {
					
				    if (this_obj.ipList.size() > 0) {
						// reset switch update parameters
					    Object[] keySet = updateInfo.keySet().toArray();
					    // Devices whose last status is not 0 are reset for another run: columns 2
					    // to 5 are cleared, the bar is emptied, and the address moves back to
					    // ipList from the error or in-progress list. Succeeded devices keep their
					    // rows and are not updated again.
					    for (Object key : keySet) {
							if (updateInfo.get(key).getSwitchUpdateStatus()!=0) {
								
								// reset table information
								TableItem ti = updateInfo.get(key).getTableItem();
								if (ti!=null && !ti.isDisposed()) {
									ti.setForeground(ti.getDisplay().getSystemColor(SWT.COLOR_BLACK));
									ti.setText(2, "");
									ti.setText(3, "");
									ti.setText(4, "");
									ti.setText(5, "");
								}
								
								// change progress bar information
								ProgressBar pb = updateInfo.get(key).getProgressBar();
								if (pb!=null && !pb.isDisposed()) {
									pb.setSelection(0);
								}
								
								if (this_obj.ipListFinishedError.contains(key)) {
									this_obj.ipListFinishedError.remove(key);
									this_obj.ipList.add( (String)(key) );
								} else if (this_obj.ipListInProgress.contains(key)) {
									this_obj.ipListInProgress.remove(key);
									this_obj.ipList.add( (String)(key) );
								}
							}
						}
					    
					    // set update status			
					    lUpdateStatus.setText(al.bundle.getString("info.txt868") + ": "
								+ this_obj.ipList.size() + " " + al.bundle.getString("info.txt873") + ", "
								+ this_obj.ipListInProgress.size() + " " + al.bundle.getString("info.txt874") + ", "
								+ this_obj.ipListFinishedOk.size() + " " + al.bundle.getString("info.txt875") + ", "
								+ this_obj.ipListFinishedError.size() + " " + al.bundle.getString("info.txt876") + ".");
						
						// change button text
						btStartUpdate.setText(al.bundle.getString("info.txt205"));
						if (btFileSelect!=null && !btFileSelect.isDisposed()) {
							btFileSelect.setEnabled(false);
						}
						if (btLogFile!=null && !btLogFile.isDisposed()) {
							btLogFile.setEnabled(false);
						}
						if (btScheduleUpdate!=null && !btScheduleUpdate.isDisposed()) {
							btScheduleUpdate.setEnabled(false);
						}
						// close button
						if (btClose!=null && !btClose.isDisposed()) {
							btClose.setEnabled(false);
						}
						
						// start update
						inProgress = true;
						
						// create logger only if the option is selected
						if (btLogFile.getSelection()) {
							// The logger exists only when the box is ticked. Its FileHandler
							// appends to the chosen file and gets LogShortFormatter; a failure to
							// open the file is ignored and the run continues without a file
							// handler.
							logger = Logger.getLogger( GuiLogicAndAdditionalWindows.class.getName() );
							logger.setLevel(Level.INFO);
							
							// create a FileHandler object appending to the selected log file
							try{
								logger.addHandler(new FileHandler(this_obj.logFilePath, true));
							} catch (IOException ex) {
							}
							
							// change formatter for all handlers
							Handler[] handlers = logger.getHandlers();
							for (int i=0; i<handlers.length; i++) {
								if (handlers[i] instanceof FileHandler) { 
									((FileHandler)handlers[i]).setFormatter(new LogShortFormatter());
								}
							}
						}
						
						// run update process
					    startUpdateProcedure(this_obj.multiThread);
					    
				    // show warning
				    } else {
				    	MessageBox mb = new MessageBox(this_obj.shell, SWT.ICON_INFORMATION);
						mb.setMessage(al.bundle.getString("info.txt882"));
						mb.open();
					}
				} else {
					finishUpdateProcedure();
				}
			}
		});
		// add listener to Button btScheduleUpdate
		btScheduleUpdate.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Controls are disabled before the scheduling dialog opens;
				// displayTimeScheduleFirmUpdateWindow enables them again when nothing gets
				// scheduled.
				btScheduleUpdate.setEnabled(false);
				btStartUpdate.setEnabled(false);
				btFileSelect.setEnabled(false);
				btLogFile.setEnabled(false);
				displayTimeScheduleFirmUpdateWindow(this_obj.shell);

			}
		});
		// add listener to Button btClose
		btClose.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				this_obj.shell.close();
			}
		});
		// in production mode reuse the last selected firmware file
		
		if (Nmpv2LicenseManager.getLicenseManager().isModeProduction()) {
			// In production mode the last file from the config is reused when it still exists,
			// with the same setup as a manual choice.
			if (!al.getApplicationConfigData().get("lastFirmwarePath").equals("") && !al.getApplicationConfigData().get("lastFirmwareName").equals("")) {
				// check if such file exists
				File file=null;
				try {
					String path= al.getApplicationConfigData().get("lastFirmwarePath") + System.getProperty("file.separator") + al.getApplicationConfigData().get("lastFirmwareName");
					file=new File(path);
					if (file!=null && file.exists()) {
						this_obj.firmware=file;
						// set all firmware update parameters
			        	this_obj.originalFileName = this_obj.firmware.getName();
			        	this_obj.fileSize = (int)(this_obj.firmware.length() * 2 + (int) this_obj.firmware.length() / 2);
			        	
			        	this_obj.maxSize = this_obj.ipList.size();
			        	this_obj.totalBar.setMaximum(this_obj.maxSize);
			        	
			        	for (int i=0; i<this_obj.ipList.size(); i++) {
			        		SwitchUpdateInfo deviceInfo = this_obj.updateInfo.get(this_obj.ipList.get(i));
			        		if (deviceInfo != null) {
			        			if (deviceInfo.getProgressBar()!=null && !deviceInfo.getProgressBar().isDisposed()) {
			        				deviceInfo.getProgressBar().setMaximum(5);
			        			}
			        		}
			        	}
			        	if (al.nmpClientMode) {
			        		startClientServerUpdateProcedure();
			        		return;
			        	}
			        	
			        	lStatus.setText(this_obj.firmware.getParent());
			        	lName.setText(this_obj.firmware.getName());
			        	btStartUpdate.setEnabled(true);
			        	if (!Nmpv2LicenseManager.getLicenseManager().isStandardVariant()) {
			        		btScheduleUpdate.setEnabled(true);
			        	}
			        	btLogFile.setEnabled(true);
					}
					else {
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

	private void displayExternalFtpVersionGui() {
		// Builds the external-FTP window: server and file fields, a log group, a five-column
		// status table, and the start, schedule and close buttons. Each field is prefilled from
		// the constructor argument when one was given, otherwise from the last values stored in
		// the config.
		GuiApplicationMain.firmwareUpdateInProgress = true;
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
		grpGl.numColumns = 4;
		grpGl.makeColumnsEqualWidth = false;

		Label l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("info.txt291"));
		l.setLayoutData(new GridData());

		// Firmware's ftp image path
		firmwarFilePath = new Text(grp, SWT.BORDER);
		firmwarFilePath.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		if (ftpFilePath == null && !al.getApplicationConfigData().get("lastFtpFirmwarePath").equals(""))
			ftpFilePath = al.getApplicationConfigData().get("lastFtpFirmwarePath");
		// The path defaults to "/", which places the file in the server root when the URL is
		// built.
		firmwarFilePath.setText(ftpFilePath != null ? ftpFilePath : "/");

		// Firmware's ftp image file name
		l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("info.txt590"));
		l.setLayoutData(new GridData());
		firmwarFileName = new Text(grp, SWT.BORDER);
		firmwarFileName.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		if (originalFileName == null && !al.getApplicationConfigData().get("lastFtpFirmwarePath").equals(""))
			originalFileName = al.getApplicationConfigData().get("lastFtpFirmwareName");
		firmwarFileName.setText(originalFileName != null ? originalFileName : "");

		// FTP Server address
		l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("ftp.serverAddress"));
		l.setLayoutData(new GridData());
		ftpServerAddress = new Text(grp, SWT.BORDER);
		ftpServerAddress.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		if (ftpAddress == null && !al.getApplicationConfigData().get("lastFtpAdress").equals(""))
			ftpAddress = al.getApplicationConfigData().get("lastFtpAdress");
		ftpServerAddress.setText(ftpAddress != null ? ftpAddress : "");

		// FTP Server port
		l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("ftp.serverPort"));
		l.setLayoutData(new GridData());
		GridData gd = new GridData(SWT.BEGINNING, GridData.CENTER, true, false);
		gd.widthHint = 50;
		ftpServerPort = new Text(grp, SWT.BORDER);
		// A stored port is used only when it parses as an integer; otherwise the field shows 21.
		try {
			if (ftpPort == null && !al.getApplicationConfigData().get("lastFtpPort").equals("")) {
				Integer.parseInt(al.getApplicationConfigData().get("lastFtpPort"));
				ftpPort = al.getApplicationConfigData().get("lastFtpPort");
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
		if (ftpUser == null && !al.getApplicationConfigData().get("lastFtpUser").equals(""))
			ftpUser = al.getApplicationConfigData().get("lastFtpUser");
		ftpUserName.setText(ftpUser != null ? ftpUser : "");

		// FTP Server user password
		l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("ftp.password"));
		l.setLayoutData(new GridData());
		ftpUserPassword = new Text(grp, SWT.BORDER | SWT.PASSWORD);
		ftpUserPassword.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		// The password is kept encrypted in the config and decrypted here for the field.
		if (ftpPassword == null && !al.getApplicationConfigData().get("lastFtpPass").equals("")) {
			DesEncrypter encrypter = new DesEncrypter("CHANGE_ME_PASSPHRASE");
			ftpPassword = encrypter.decrypt(al.getApplicationConfigData().get("lastFtpPass"));
		}
		ftpUserPassword.setText(ftpPassword != null ? ftpPassword : "");

		// FTP Server maximum clients no
		l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("ftp.maxClients") + " (0 = " + al.bundle.getString("unlimited") + ")");
		l.setLayoutData(new GridData());
		ftpMaxClient = new Text(grp, SWT.BORDER);
		ftpMaxClient.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		if (ftpClients == null && !al.getApplicationConfigData().get("lastFtpClientsNo").equals(""))
			ftpClients = al.getApplicationConfigData().get("lastFtpClientsNo");
		// The default of 10 matches the fallback in startExternalFtpUpdateProcedure.
		ftpMaxClient.setText(ftpClients != null ? ftpClients : "10");
		// FTPS Config
		l = new Label(grp, SWT.NONE);
		l.setText("FTPS");
		l.setLayoutData(new GridData());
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

		for (int i = 0; i < ipList.size(); i++) {
			SwitchUpdateInfo switchUpdateInfo = new SwitchUpdateInfo();
			updateInfo.put(ipList.get(i), switchUpdateInfo);
			final TableItem item = new TableItem(statusTable, SWT.NONE);
			item.setText(ipList.get(i));
			final ProgressBar bar = new ProgressBar(statusTable, SWT.SMOOTH);
			bar.setSelection(0);
			// Row bars use bar_max steps; UpdateTask sets steps 1, 2 and 4 and fills the bar when
			// a result arrives.
			bar.setMaximum(bar_max);
			TableEditor editor = new TableEditor(statusTable);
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
		// The total bar counts finished devices, so its maximum is the device count.
		totalBar.setMaximum(ipList.size());

		grp.setLayout(grpGl);

		container.pack();

		sc.setContent(container);

		GridData shGd = new GridData();
		shGd.grabExcessHorizontalSpace = true;
		shGd.horizontalAlignment = GridData.FILL;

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
		// In the standard variant scheduling is disabled and the button shows the pro image.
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
				if (!inProgress) {

					if (this_obj.ipList.size() > 0) {

						// A restart works as in the local window: rows whose status is not 0 are
						// cleared (columns 2 to 4 here) and their addresses move back to ipList.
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

						btStartUpdate.setText(al.bundle.getString("info.txt205"));
						if (btScheduleUpdate != null && !btScheduleUpdate.isDisposed())
							btScheduleUpdate.setEnabled(false);
						if (btClose != null && !btClose.isDisposed())
							btClose.setEnabled(false);
						inProgress = true;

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
						// The current inputs are stored for the next session, with the password
						// encrypted; the typed values, not the constructor's, are then passed to
						// the start method.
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
						startExternalFtpUpdateProcedure(ftpsEnabled.getSelection(), ftpServerAddress.getText(),
								ftpServerPort.getText(), ftpUserName.getText(), ftpUserPassword.getText(),
								ftpMaxClient.getText(), firmwarFilePath.getText(), firmwarFileName.getText());
					} else {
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
					// Scheduling needs every server and file field; the client limit may be empty
					// and then falls back to 10 when the run starts.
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
				this_obj.shell.close();
			}

		});
	}

	/**
	 * Name under which the client upload stored the file on the server. It is set by
	 * startClientServerUpdateProcedure and passed to the server for each device and when
	 * scheduling.
	 */
	private String serverFileName = null;

	/**
	 * Prepares the window as the user would and then fires the start button's listener directly,
	 * so the normal start path runs. When a log path was passed the log checkbox is ticked first,
	 * which makes that listener create the logger.
	 */
	private void autoStart() {
		if (firmware != null){
			lStatus.setText(firmware.getParent());
			lName.setText(firmware.getName());
			this_obj.fileSize = (int) this_obj.firmware.length();
			this_obj.maxSize = this_obj.ipList.size();
			this_obj.totalBar.setMaximum (this_obj.maxSize);

			for (int i=0; i<this_obj.ipList.size(); i++){
				SwitchUpdateInfo deviceInfo = this_obj.updateInfo.get(this_obj.ipList.get(i));
				
				if (deviceInfo != null && deviceInfo.getProgressBar() != null && !deviceInfo.getProgressBar().isDisposed())
					deviceInfo.getProgressBar().setMaximum (this_obj.fileSize);
			}
		}

		if (logFilePath != null){
			btLogFile.setSelection(true);
			lLogPath.setText(logFilePath);
		}

		//simulate a click on the start button
		btStartUpdate.setSelection(true);
		btStartUpdate.notifyListeners(SWT.Selection,null);
	}

	/**
	 * Headless start. No logger is created on this path, so no CSV rows are written even when a
	 * log path was passed.
	 */
	private void autoStart_NoGui(){
		if (firmware != null && !externalFtp){
			//size counted in 512-byte blocks
			this_obj.fileSize = (int) (this_obj.firmware.length()/512) + 1;
			this_obj.maxSize = this_obj.ipList.size() * this_obj.fileSize;
			if (!inProgress){
				if (this_obj.ipList.size()>0){
					//requeue devices whose last update did not end with status 0
					for (Object key : updateInfo.keySet().toArray()) {
						if (updateInfo.get(key).getSwitchUpdateStatus() != 0) {
							if (this_obj.ipListFinishedError.contains(key)) {
								this_obj.ipListFinishedError.remove(key);
								this_obj.ipList.add((String) key);
							} else if (this_obj.ipListInProgress.contains(key)) {
								this_obj.ipListInProgress.remove(key);
								this_obj.ipList.add((String) key);
							}
						}
					}
					this.inProgress = true;
					startUpdateProcedure(this_obj.multiThread);
				} 
			} else {
				// If a run is already active, the call ends it instead.
				finishUpdateProcedure();
			}
		} 
		else if (externalFtp){
			// External FTP starts straight from the constructor arguments; a non-numeric client
			// limit falls back to 10.
			startExternalFtpUpdateProcedure(ftps, ftpAddress, ftpPort, ftpUser, ftpPassword, ftpClients, ftpFilePath, originalFileName);
		}
	}

	/**
	 * Standard SWT loop: it dispatches pending events and sleeps when none are queued, until the
	 * window is disposed, keeping the constructor's caller inside the loop.
	 */
	private void eventLoop(){
		while (!shell.isDisposed()) {
			if (!shell.getDisplay().readAndDispatch()) shell.getDisplay().sleep();
		}
	}

	/**
	 * Fills a FirmwareUpdateTask with everything a later run needs and opens the task editor. For
	 * external FTP the typed values are copied; otherwise the local file is copied, or none in
	 * client mode, where the server already holds it under serverFileName. A start time on return
	 * means the user scheduled the task.
	 */
	private void displayTimeScheduleFirmUpdateWindow(Shell parentShell){
		FirmwareUpdateTask fut = new FirmwareUpdateTask();
		fut.setMultiThread(multiThread);
		fut.setIpList(ipList);
		fut.setFirmwareFilePath(al.nmpClientMode ? null : firmware);	//NMP Client Mode: FirmwareFilePath is not available
		fut.setLogFilePath(logFilePath);
		fut.setType(ScheduledTask.TASK_FIRMWARE_UPDATE);
		fut.setDeviceType(FirmwareUpdateTask.DEVICE_JSON_API_SWITCH);
		fut.setOriginalFileName(externalFtp ? firmwarFileName.getText() : originalFileName);
		fut.setExternalFtp(externalFtp);
		fut.setFtpFirmwareFilePath(externalFtp ? firmwarFilePath.getText() : "");
		fut.setFtpAddress(externalFtp ? ftpServerAddress.getText() : "");
		fut.setFtpPort(externalFtp ? ftpServerPort.getText() : "");
		fut.setFtpUser(externalFtp ? ftpUserName.getText() : "");
		fut.setFtpPassword(externalFtp ? ftpUserPassword.getText() : "");
		fut.setFtpClientsNo(externalFtp ? ftpMaxClient.getText() : "10");
		fut.setFtpsEnabled(externalFtp && ftpsEnabled != null ? ftpsEnabled.getSelection() : ftps);
		new ScheduledTaskEditor(parentShell, fut, false);

		// The start time is formatted as year.month.day - hour:minute with two-digit fields; a
		// zero-based month index of 2 shows as "03", and 7 minutes as "07".
		if (fut.getStartTime() != null) {
			Date startUpdate = fut.getStartTime().getTime();
			String updateDate = (startUpdate.getYear()+1900) + "." 										//year 
					+ ((startUpdate.getMonth()+1<=9)?("0"+(startUpdate.getMonth()+1)):(""+(startUpdate.getMonth()+1))) + "." //month
					+ ((startUpdate.getDate()<=9)?("0"+startUpdate.getDate()):(""+startUpdate.getDate())) + " - "//day
					+ ((startUpdate.getHours()<=9)?("0"+startUpdate.getHours()):(""+startUpdate.getHours())) 	+ ":" //hour
					+ ((startUpdate.getMinutes()<=9)?("0"+startUpdate.getMinutes()):(""+startUpdate.getMinutes())); //min
			
			// Every row shows the scheduled time, and all controls except Close stay disabled.
			for (Object key : updateInfo.keySet().toArray()){
				updateInfo.get(key).setSwitchUpdateAdditionalMessage
				("Scheduled for " + updateDate);
			}
			
			btScheduleUpdate.setEnabled(false);
			btStartUpdate.setEnabled(false);
			if (btFileSelect != null) btFileSelect.setEnabled(false);
			btLogFile.setEnabled(false);
			btClose.setEnabled(true);
			
			if (externalFtp) {
				if (firmwarFilePath != null) firmwarFilePath.setEnabled(false);
				if (firmwarFileName != null) firmwarFileName.setEnabled(false);
				if (ftpServerAddress != null) ftpServerAddress.setEnabled(false);
				if (ftpServerPort != null) ftpServerPort.setEnabled(false);
				if (ftpUserName != null) ftpUserName.setEnabled(false);
				if (ftpUserPassword != null) ftpUserPassword.setEnabled(false);
			}
			
			if (al.nmpClientMode){
				try {
					// In client mode the task goes to the server's scheduler together with the
					// uploaded file name; a failure enables the controls again so the user can
					// retry.
					ClientCommands.getClientCommands().getServerScheduler().addNewScheduledFirmwareUpdateTask(fut, serverFileName);
					wasScheduled = true;
				} catch (Exception e){
					MsgBox.displayBox(btScheduleUpdate.getShell(), SWT.ICON_WARNING, "NMP Client", "NMP Client-Server connection error.\nRestart NMP Client and check NMP Server status.");
					fut = null;
					
					btScheduleUpdate.setEnabled(true);
					btStartUpdate.setEnabled(true);
					if (btFileSelect != null) btFileSelect.setEnabled(true);
					btLogFile.setEnabled(true);
					btClose.setEnabled(true);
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
		} else {
			// The editor closed without a start time, so everything the schedule button disabled
			// is enabled again.
			fut = null;
			
			btScheduleUpdate.setEnabled(true);
			btStartUpdate.setEnabled(true);
			if (btFileSelect != null) btFileSelect.setEnabled(true);
			btLogFile.setEnabled(true);
			btClose.setEnabled(true);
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
	
	// Update information of a single switch, shown in one row of the switch table
	final class SwitchUpdateInfo {
		
		private String switchUpdateStartTime;		// Date/time as string
		private String switchUpdateEndTime;			// Date/time as string
		private String switchOldFirmware;			// Old firmware version
		private String switchNewFirmware;			// New firmware version
		/**
		 * Values set by this class: -1 while running or when the version did not change, 0 on
		 * success, 1 on error; the value also chooses the row colour.
		 */
		private int    switchUpdateStatus;			// Update procedure status
		private String switchUpdateAdditionalMessage; // Additional update message
		private String tftpClientMessage; 			// TFTP client message
		private TableItem tableItem;
		private ProgressBar progressBar;
		
		/**
		 * The start time is taken when the row is created: when the window is built in window
		 * mode, or at the first update step of a headless run.
		 */
		public SwitchUpdateInfo() {
			// Initialise start time with the current date/time
			Calendar now = Calendar.getInstance();
			SimpleDateFormat formatterDate = new SimpleDateFormat("dd.MM.yyyy");
			SimpleDateFormat formatterTime = new SimpleDateFormat("HH:mm:ss");
			String time = formatterTime.format(now.getTime());
			String date = formatterDate.format(now.getTime());
			switchUpdateStartTime = date + " " + time;
			// Both versions start with the same localized placeholder until a read replaces them.
			switchOldFirmware = al.bundle.getString("info.txt67");
			switchNewFirmware = al.bundle.getString("info.txt67");
			switchUpdateStatus = -1;
			switchUpdateAdditionalMessage = "";
			tftpClientMessage = "";
		}
		
		public int getSwitchUpdateStatus() {
			return switchUpdateStatus;
		}
		public void setSwitchUpdateStatus(int switchUpdateStatus) {
			this.switchUpdateStatus = switchUpdateStatus;
			// The field is updated at once for the calling thread, while the colour change is
			// queued on the UI thread and reads the field when it runs, so two quick calls may
			// both paint the later value. The summary label is refreshed from the list sizes at
			// that moment.
			if (tableItem != null && !tableItem.isDisposed()) {
				// Update the table row asynchronously on the UI thread
				tableItem.getDisplay().asyncExec (new Runnable () {
					public void run() {
						if (switchUpdateStatus == -1) {
							if (tableItem != null && !tableItem.isDisposed())
								tableItem.setForeground(tableItem.getDisplay().getSystemColor(SWT.COLOR_BLACK));
						}
						else if (switchUpdateStatus == 1) {
							if (tableItem != null && !tableItem.isDisposed())
								tableItem.setForeground(tableItem.getDisplay().getSystemColor(SWT.COLOR_RED));
						}
						else if (switchUpdateStatus == 0) {
							if (tableItem != null && !tableItem.isDisposed())
								tableItem.setForeground(tableItem.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
						}
						else if (switchUpdateStatus == 2) {
							if (tableItem != null && !tableItem.isDisposed())
								tableItem.setForeground(tableItem.getDisplay().getSystemColor(SWT.COLOR_DARK_YELLOW));
						}
						
						lUpdateStatus.setText (al.bundle.getString("info.txt868") +	": " + this_obj.ipList.size() + " " + 
								al.bundle.getString("info.txt873") + ", " + this_obj.ipListInProgress.size() + " " + 
								al.bundle.getString("info.txt874") + ", " + this_obj.ipListFinishedOk.size() + " " + 
								al.bundle.getString("info.txt875") + ", " + this_obj.ipListFinishedError.size() + " " + 
								al.bundle.getString("info.txt876") + ".");
						}
				});
			}
		}

		public String getSwitchOldFirmware() {
			return switchOldFirmware;
		}
		public void setSwitchOldFirmware(String switchOldFirmwareTmp) {
			// A null version is stored as the text "null", so later equals calls and log rows
			// never meet a null.
			if (switchOldFirmwareTmp == null)
				this.switchOldFirmware = "null";
			else
				this.switchOldFirmware = switchOldFirmwareTmp;
			
			if (tableItem != null && !tableItem.isDisposed()) {
				// Update the table row asynchronously on the UI thread
				tableItem.getDisplay().asyncExec (new Runnable () {
					public void run() {
						if (tableItem != null && !tableItem.isDisposed())
							tableItem.setText(2, switchOldFirmware);
					}
				});
			}
		}
		
		public String getSwitchNewFirmware() {
			return switchNewFirmware;
		}
		public void setSwitchNewFirmware(String switchNewFirmwareTmp) {
			if (switchNewFirmwareTmp == null)
				this.switchNewFirmware = "null";
			else
				this.switchNewFirmware = switchNewFirmwareTmp;
			
			if (tableItem != null && !tableItem.isDisposed()) {
				// Update the table row asynchronously on the UI thread
				tableItem.getDisplay().asyncExec (new Runnable () {
					public void run() {
						if (tableItem != null && !tableItem.isDisposed())
							tableItem.setText(3, switchNewFirmware);
					}
				});
			}
		}
		
		public String getSwitchUpdateAdditionalMessage() {
			return switchUpdateAdditionalMessage;
		}
		public void setSwitchUpdateAdditionalMessage(
				String switchUpdateAdditionalMessage) {
			this.switchUpdateAdditionalMessage = switchUpdateAdditionalMessage;
			
			// The status message sits in column 5 of the local table and in column 4 of the
			// five-column external table.
			if (tableItem != null && !tableItem.isDisposed()) {
				// Update the table row asynchronously on the UI thread
				tableItem.getDisplay().asyncExec (new Runnable () {
					public void run() {
						if (tableItem != null && !tableItem.isDisposed())
							tableItem.setText(externalFtp ? 4: 5, switchUpdateAdditionalMessage);
					}
				});
			}
			
		}
		
		public String getSwitchUpdateStartTime() {
			return switchUpdateStartTime;
		}
		
		/**
		 * Stamps the end time with the current clock and returns it, which is why the log rows
		 * call it while composing the line.
		 */
		public String setSwitchUpdateEndTime() {
			Calendar now = Calendar.getInstance();
			SimpleDateFormat formatterDate = new SimpleDateFormat("dd.MM.yyyy");
			SimpleDateFormat formatterTime = new SimpleDateFormat("HH:mm:ss");
			String time = formatterTime.format(now.getTime());
			String date = formatterDate.format(now.getTime());
			switchUpdateEndTime = date + " " + time;
			return switchUpdateEndTime;
		}
		public String getSwitchUpdateEndTime() {
			return (switchUpdateEndTime != null) ? switchUpdateEndTime : "not available";
		}
		
		public String getTftpClientMessage() {
			return tftpClientMessage;
		}
		public void setTftpClientMessage(final String tftpClientMessage) {
			this.tftpClientMessage = tftpClientMessage;
			
			// Column 4 of the local table holds the client message.
			if (tableItem != null && !tableItem.isDisposed()) {
				// Update the table row asynchronously on the UI thread
				tableItem.getDisplay().asyncExec (new Runnable () {
					public void run() {
						if (tableItem != null && !tableItem.isDisposed())
							tableItem.setText(4, tftpClientMessage);
					}
				});
			}
			
		}
		
		public TableItem getTableItem() {
			return tableItem;
		}
		public void setTableItem(TableItem tableItemTmp) {
			this.tableItem = tableItemTmp;
		}
		
		public ProgressBar getProgressBar() {
			return progressBar;
		}
		public void setProgressBar(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}
		
		// Progress bar in row "name" is filled depending on sent bytes
		public void updateProgressBar(final long sent) { 
			// Only the step index is posted, and the maximum set by the window decides how full
			// the bar looks; without a window the call does nothing.
			if (this_obj.shell != null && !this_obj.shell.isDisposed()) {
				this_obj.shell.getDisplay().asyncExec(new Runnable() {
					public void run() {
						if (progressBar != null && !progressBar.isDisposed())
							progressBar.setSelection((int) sent);
					}
				});
			}
		}
		
		// Progress bar in row "name" is entirely filled if updating procedure for this switch is finished and total progress bar is increased
		public void fillProgressBar() { 
			// Each call adds one to the total bar, so with N devices that each finish once the bar
			// is full after N calls.
			if (this_obj.shell != null && !this_obj.shell.isDisposed()) {
				this_obj.shell.getDisplay().asyncExec(new Runnable() {
					public void run() {
						if (progressBar != null && !progressBar.isDisposed()) {
							progressBar.setSelection(progressBar.getMaximum());
						}
						
						if (this_obj.totalBar != null && !this_obj.totalBar.isDisposed()) {
							this_obj.totalBar.setSelection(this_obj.totalBar.getSelection() + 1);
						}
					}
				});
			}
		}
		
		// Progress bar in row "name" is kept as it is if updating procedure for this switch fails but total progress bar is increased
		public void updateTotalProgressBarOnError() { 
			if (this_obj.shell != null && !this_obj.shell.isDisposed()) {
				this_obj.shell.getDisplay().asyncExec(new Runnable() {
					public void run() {
						if (this_obj.totalBar != null && !this_obj.totalBar.isDisposed()) {
							this_obj.totalBar.setSelection(this_obj.totalBar.getSelection() + 1);
						}
					}
				});
			}
		}
	}

	/**
	 * Builds an instance with only the application logic reference; lists, maps and windows stay
	 * null, so the update methods need the full constructor.
	 */
	public JsonApiSwitchFirmwareUpdateProcedure() {
		al = ApplicationLogic.getApplicationLogicInstance();
	}
	/**
	 * Server-side methods handle for client mode; while it is null the remote checks and uploads
	 * fail.
	 */
	private DeviceFirmwareUpdateMethods deviceFirmwareUpdateMethodsBean = null;
	
	/* Function to perform a new client/server firmware update procedure */
	private void startClientServerUpdateProcedure() {
		// Uploads the chosen file to the server and prepares the server-side procedure; it runs on
		// the UI thread under a busy cursor.
		if (cpLis == null) {
			// The listener is built once and reused. It mirrors transferred bytes into
			// fileUploadBar through syncExec, because its callbacks arrive on the upload thread.
			cpLis = new CopyStreamAdapter() {
				
				public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {
					if (fileUploadBar != null) {
						 GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
							 public void run() {
								 fileUploadBar.setMaximum((int)streamSize);
								 fileUploadBar.setMinimum(0);
								 fileUploadBar.setSelection((int)totalBytesTransferred);
							 }
						});
					}
				}
				
			};
		}
		
		Runnable longJob = new Runnable() {
			boolean done = false;

			public void run() {
				// closeAllowed false makes the shell listener veto closing while the upload runs.
				closeAllowed = false;
				btFileSelect.setEnabled(false);
				btClose.setEnabled(false);
				btStartUpdate.setEnabled(false);
				btScheduleUpdate.setEnabled(false);
				btLogFile.setEnabled(false);
				lStatus.setText(al.bundle.getString("firmwareUpload.uploading"));
				fileUploadBar.setSelection(0);
				
				// The upload and the server calls run on a separate thread while this UI thread
				// keeps dispatching events below; without that loop the worker's syncExec calls
				// could not run.
				Thread thread = new Thread(new Runnable() {
					
					public void run() {
						if (shell.isDisposed())
							return;
						
						// Start update procedure
						// 1. Upload given firmware file to the server
						serverFileName = "" + System.currentTimeMillis() + "_" + this_obj.firmware.getName();
						boolean uploadTest = uploadFirmwareFile(this_obj.firmware, serverFileName);
						// 2. Initialise client/server firmware update procedure
						if (uploadTest) {
							shell.getDisplay().syncExec(new Runnable() {
								@Override
								public void run() {
									lStatus.setForeground(lStatus.getDisplay().getSystemColor (SWT.COLOR_DARK_GREEN));
									lStatus.setText(al.bundle.getString("firmwareUpload.uploaded"));
								}
							});
							final boolean[] procedureInitStatus = new boolean[1];
							try {
								if (deviceFirmwareUpdateProcedureBean == null)
									deviceFirmwareUpdateProcedureBean = ClientCommands.getClientCommands().getDeviceFirmwareUpdateProcedureBean();
								// The procedure counts as ready only when the server accepts the
								// file name; the methods bean is fetched once here and used later
								// for every remote device step.
								procedureInitStatus[0] = deviceFirmwareUpdateProcedureBean.initUpdateProcedure(serverFileName);
								if (procedureInitStatus[0]) {
									if (deviceFirmwareUpdateMethodsBean == null) {
										deviceFirmwareUpdateMethodsBean = ClientCommands.getClientCommands().getDeviceFirmwareUpdateMethodsBean();
										if (deviceFirmwareUpdateMethodsBean != null)
											procedureInitStatus[0] = true;
									}
								}
								
							}
							catch (Exception ex) {
							}
							
							shell.getDisplay().syncExec(new Runnable() {
								@Override
								public void run() {
									if (procedureInitStatus[0]) {
										lStatus.setForeground(lStatus.getDisplay().getSystemColor (SWT.COLOR_DARK_GREEN));
										lStatus.setText(al.bundle.getString("firmwareUpdate.clientServer.procedureReady"));
										lStatus.pack();
										lName.setText(this_obj.firmware.getName());
										btStartUpdate.setEnabled(true);
										if(!Nmpv2LicenseManager.getLicenseManager().isStandardVariant()) {
											btScheduleUpdate.setEnabled(true);
										}
										btLogFile.setEnabled(true);
									}
									else {
										lStatus.setForeground(lStatus.getDisplay().getSystemColor (SWT.COLOR_RED));
										lStatus.setText(al.bundle.getString("firmwareUpdate.updateFailed"));
										MsgBox.displayBox(shell, SWT.ICON_ERROR | SWT.OK, "NMP Client", "Update procedure failed...");
									}
								}
							});
						} else {
							shell.getDisplay().syncExec(new Runnable() {
								@Override
								public void run() {
									lStatus.setForeground(lStatus.getDisplay().getSystemColor (SWT.COLOR_RED));
									lStatus.setText(al.bundle.getString("firmwareUpload.uploadError"));
									fileUploadBar.setSelection(0);
								}
							}); 
							MsgBox.displayBox(shell, SWT.ICON_ERROR | SWT.OK, "NMP Client", "Firmware file upload error!");
						}
						// done and wake end the dispatch loop below; wake makes a sleeping display
						// return from sleep.
						done = true;
						shell.getDisplay().wake();
					}
				});
				thread.start();
				while( !done && !shell.isDisposed() ) {
					if( !shell.getDisplay().readAndDispatch()) {
						shell.getDisplay().sleep();
					}
				}	
					
					
				btFileSelect.setEnabled(true);
				btClose.setEnabled(true);
				closeAllowed = true;

			}
			
		};
		// Run the long job while showing the busy cursor
		BusyIndicator.showWhile(shell.getDisplay(), longJob);
	}
	
	
	/**
	 * Uploads the firmware file to the NMP Server via FTPS.
	 * @param firmwareFile
	 * @param serverFileName
	 * @return true if the upload succeeded
	 */
	private boolean uploadFirmwareFile(File firmwareFile, String serverFileName) {
		
		// Sends the file to the server's FTPS endpoint under serverFileName. It returns false for
		// a missing file, a client that could not be created, three failed logins, a store command
		// without a 1xx reply, or any exception.
		if (firmwareFile.exists()) {
			
			// NMP Server ftp client
			FtpsOperations ftp = null;
			try {
				
				ftp = new FtpsOperations(true);
				
			} catch (Exception e) {}
			
			boolean connectionTest = false;
			int tryCount = 0;
			
			if (ftp != null) {
				
				// Up to three login attempts (tryCount 0 to 2), each followed by a 500 ms pause,
				// including the successful one.
				do {

					connectionTest = ftp.connectAndLogin(
							ClientCommands.getClientCommands().getNmps_ip_address(),
							ServerConfigurations.ftpPort,
							ServerConfigurations.ftpUser,
							ServerConfigurations.ftpPass
					);

					try {

						Thread.sleep(500);

					} catch (InterruptedException e) {}
					
					tryCount++;
					
				} while (connectionTest == false && tryCount <= 2);
				
			}
			
			if (connectionTest == true) {

				try {

					// A 1 MiB buffer, passive mode and binary type are set before the store
					// command opens the data stream.
					ftp.setBufferSize(1048576);
					ftp.setPassiveMode(true);
					ftp.enterLocalPassiveMode();
					ftp.setPassiveMode(true);
					ftp.binary();

					OutputStream out = ftp.storeFileStream(serverFileName);

					boolean uploadTest = false;
					
					// A 1xx preliminary reply means the server opened the transfer; only then are
					// the bytes streamed, with cpLis reporting progress.
					if (!FTPReply.isPositivePreliminary(ftp.getReplyCode())) {
						
						uploadTest = false;
							
					} else {
						
						uploadTest = ftp.uploadFile(firmwareFile.getAbsolutePath(), out, this.cpLis);
						
					}
					
					ftp.logout();
					ftp.disconnect();

					return uploadTest;
					
				} catch (Exception ftpe) {
					
					NmpLogManager.getLogManager().debugLog(ftpe);
					
					return false;
					
				}
				
			} else {
				
				return false;
				
			}
			
		} else {
			
			return false;
			
		}
		
	}
	
	private void updateRemote(String deviceAddress) {
		
		// Client-mode counterpart of update: the server checks the device, pushes the file it
		// already holds, and checks the device afterwards. There is no .upg check and no
		// two-minute wait, and on success the new version is recorded without being compared with
		// the old one, so a return to the same version still gets status 0.
		DeviceObject deviceObject = DevicesList.getDevicesListInstance().getDeviceObject(deviceAddress);
		
		// event 12: scheduled firmware update started
		EventManager.getEventManager().deviceEvent(deviceObject,
				EventsConfig.TYPE_DEVICE_FIRMWARE_INFO,
				al.bundle.getString("msg.txt20"),
				false);
		
		SwitchUpdateInfo switchUpdateInfo = null;
		if (this.updateInfo.containsKey(deviceAddress)) {
			switchUpdateInfo = this.updateInfo.get(deviceAddress);
		} else {
			switchUpdateInfo = new SwitchUpdateInfo();
			this.updateInfo.put(deviceAddress, switchUpdateInfo);
		}
		
		if (deviceObject != null) {

			// Progressbar ++
			switchUpdateInfo.updateProgressBar(1);
			
			// Decided by the server; the result is false when no server connection exists.
			boolean deviceStatus = checkRemoteDeviceStatus(deviceObject);
			
			this.ipList.remove(deviceAddress);
			this.ipListInProgress.add(deviceAddress);
	
			// -1: in progress
			switchUpdateInfo.setSwitchUpdateStatus(-1);
			
			if (deviceStatus == true) {
	
				switchUpdateInfo.updateProgressBar(2);

				String firmware_running_version = getRunningFirmareVersion(deviceObject);
				switchUpdateInfo.setSwitchOldFirmware(firmware_running_version); // save in the bean				
				
				// 5: firmware update running
				deviceObject.setDeviceStatus(DeviceTypeAndStatus.STATUS_FIRMWARE_UPDATE, true);
				
				switchUpdateInfo.updateProgressBar(3);
				switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("msg.txt4"));
				
				String messageCode =
						this.httpsRemoteClient_SendFile(deviceObject, this_obj.firmware, switchUpdateInfo);
				this.uploadInProgress = false;
				synchronized (this_obj) {
					this_obj.notify();
				}
				switchUpdateInfo.setTftpClientMessage(messageCode);
				
				boolean firmareFileUploaded = false;
				
				// The server may report success either as the localized text or as the fixed "File
				// transfer completed." string, and both count.
				if (messageCode.equals(al.bundle.getString("info.txt691"))
						|| messageCode.equals("File transfer completed.")) {
					// successful
					switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("msg.txt13"));
					firmareFileUploaded = true;
				} else {
					switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("msg.txt15"));
				}
				
				// Progressbar ++
				switchUpdateInfo.updateProgressBar(4);
				
				// The upload result is passed on to the server's availability check.
				boolean afterUpdateTest = 
						checkRemoteDeviceAvailiability(deviceObject,
						 firmareFileUploaded, 
						 true);

				if (afterUpdateTest && (messageCode.equals(al.bundle.getString("info.txt691"))
						|| messageCode.equals("File transfer completed."))) {
					
					waitForFirmwareUpdate(deviceObject, switchUpdateInfo);
					
					switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("msg.txt18"));
					// event 13: scheduled firmware update finished
					EventManager.getEventManager().deviceEvent(deviceObject, 
							EventsConfig.TYPE_DEVICE_FIRMWARE_OK, 
							al.bundle.getString("msg.txt18"), 
							false);
					
					ipListInProgress.remove(deviceAddress);
					ipListFinishedOk.add(deviceAddress);
					
					// 0: success
					switchUpdateInfo.setSwitchUpdateStatus(0);
					
				} else if (afterUpdateTest && !messageCode.equals(al.bundle.getString("info.txt691"))
						&& !messageCode.equals("File transfer completed.")) {
					
					switchUpdateInfo.setSwitchUpdateAdditionalMessage(
							al.bundle.getString("info.txt697"));
					// event 14: scheduled firmware update failed
					EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR,
							al.bundle.getString("info.txt697"),
							false);
					
					ipListInProgress.remove(deviceAddress);
					ipListFinishedError.add(deviceAddress);
					
					// 1: error
					switchUpdateInfo.setSwitchUpdateStatus(1);
					
				} else {
					
					switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt698"));						
					EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR,
							al.bundle.getString("info.txt698"),
							false);
					
					ipListInProgress.remove(deviceAddress);
					ipListFinishedError.add(deviceAddress);
					
					switchUpdateInfo.setSwitchUpdateStatus(1);
					
				}
				
				switchUpdateInfo.fillProgressBar();
				
			} else {
			
				switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt859"));
				EventManager.getEventManager().deviceEvent(deviceObject, 
						EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR,
						al.bundle.getString("info.txt859"),
						false);
				
				ipListInProgress.remove(deviceAddress);
				ipListFinishedError.add(deviceAddress);
				
				switchUpdateInfo.setSwitchUpdateStatus(1);
				
				switchUpdateInfo.updateProgressBar(bar_max);
				switchUpdateInfo.updateTotalProgressBarOnError();		
			}
		
		} else {
			
			switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt860"));
			EventManager.getEventManager().deviceEvent(deviceObject,
					EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR,
					al.bundle.getString("info.txt860"),
					false);
			
			ipListInProgress.remove(deviceAddress);
			ipListFinishedError.add(deviceAddress);
			
			switchUpdateInfo.setSwitchUpdateStatus(1);

			switchUpdateInfo.updateProgressBar(bar_max);
			switchUpdateInfo.updateTotalProgressBarOnError();
		}
		
		if (logger != null) {
			logger.info(deviceAddress + ";" +
					switchUpdateInfo.getSwitchUpdateStartTime() + ";" +
					switchUpdateInfo.setSwitchUpdateEndTime() + ";" +
					switchUpdateInfo.getSwitchOldFirmware() + ";" +
					switchUpdateInfo.getSwitchNewFirmware() + ";" +
					switchUpdateInfo.getTftpClientMessage() + ";" +
					switchUpdateInfo.getSwitchUpdateAdditionalMessage());
		}
	}
	
	/**
	 * Asks the server whether the remote switch is ready for the firmware update.
	 * @param device
	 * @return
	 */
	private boolean checkRemoteDeviceStatus(final DeviceObject device) {
		
		if (this.debug && logger != null)
			logger.info("DEBUG: " + device.getDeviceAddress() + " => checkRemoteDeviceStatus");
		
		try {
			
			boolean status;
			
			// Without the methods bean the device is refused, and exceptions from the server
			// refuse it too.
			if (this.deviceFirmwareUpdateMethodsBean != null) {
				// Remote Server

				status = deviceFirmwareUpdateMethodsBean.checkUpdatedDeviceStatus(device.getDeviceAddress());
				
				if (this.debug && logger != null)
					logger.info("DEBUG: " + device.getDeviceAddress() + " => checkRemoteDeviceStatus: " + status);
				
				return status;
				
			} else {
				
				if (this.debug && logger != null)
					logger.info("DEBUG: " + device.getDeviceAddress() + " => checkRemoteDeviceStatus: client-server connection error");
				
				return false;
				
			}
			
		} catch (Exception e) {
			
			if (this.debug && logger != null)
				logger.info("DEBUG: " + device.getDeviceAddress() + " => checkRemoteDeviceStatus: " + e.getMessage());
			
			return false;
			
		}
		
	}
	
	/**
	 * Checks if the switch is available again after the firmware upload.
	 * @param device
	 * @param testEndOfUploadAction
	 * @param applyResetStatus
	 * @return
	 */
	private boolean checkRemoteDeviceAvailiability(final DeviceObject device, final boolean testEndOfUploadAction, final boolean applyResetStatus) {
		
		if (this.debug && logger != null)
			logger.info("DEBUG: " + device.getDeviceAddress() + " => checkRemoteDeviceAvailiability");
		
		// 4: firmware update test
		device.setDeviceStatus(DeviceTypeAndStatus.STATUS_RESSETING, true);
		
		// Two tries. The first call that returns without an exception ends the loop, whatever it
		// answered; after it the status is cleared and the device is refreshed through the server
		// so the table shows fresh data.
		boolean testSwitch = false;
		
		// 2 attempts
		int cnt = 2;
		for (int i=0; i < cnt; i++) {
			
			try {
			
				if (this.deviceFirmwareUpdateMethodsBean != null) {
					// Remote Server

					testSwitch = deviceFirmwareUpdateMethodsBean.checkAfterUpdateAvailability(device.getDeviceAddress(), testEndOfUploadAction);
					
					// 0: default device status
					device.setDeviceStatus(DeviceTypeAndStatus.STATUS_NO_STATUS, true);

					GuiActions.getGuiActionsInstance().remoteDeviceRefreshAction_NoThreaded(device);
					
					break;
					
				} else {
					
					if (this.debug && logger != null)
						logger.info("DEBUG: " + device.getDeviceAddress() + " => AfterUpdateTest: client-server connection error" + " (" + i + ")");
					
					testSwitch = false;
					
				}
			
			} catch (Exception e) {
				
				if (this.debug && logger != null)
					logger.info("DEBUG: " + device.getDeviceAddress() + " => AfterUpdateTest: " + e.getMessage() + " (" + i + ")");
				
			}
			
		}
		
		if (this.debug && logger != null)
			logger.info("DEBUG: " + device.getDeviceAddress() + " => AfterUpdateTest: " + (testSwitch ? " available" : " not available"));
		
		return testSwitch;
		
	}
	
	/**
	 * Uploads a firmware to a remote (https) switch.
	 * @param device
	 * @param firmwareFile
	 * @param updateInfo
	 * @return
	 */
	private String httpsRemoteClient_SendFile(final DeviceObject device, final File firmwareFile, SwitchUpdateInfo updateInfo) {
		
		if (this.debug && logger != null)
			logger.info("DEBUG: " + device.getDeviceAddress() + " => httpsRemoteClient_SendFile");
		
		// Marks the device busy and asks the server to push the file it stored under
		// serverFileName, passing the original file name as well. The server's message is returned
		// as is; no connection gives info.txt695, and an exception gives its own message.
		device.setDeviceStatus(DeviceTypeAndStatus.STATUS_FIRMWARE_UPDATE, true);
		updateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("msg.txt4"));
		
		try {
		
			if (this.deviceFirmwareUpdateMethodsBean != null) {

				String message = 
						this.deviceFirmwareUpdateMethodsBean.uploadJsonApiDeviceFirmwareFile(device.getDeviceAddress(), serverFileName, firmwareFile.getName());
				
				if (this.debug && logger != null)
					logger.info("DEBUG: " + device.getDeviceAddress() + " => httpsRemoteClient_SendFile: " + message);
				
				return message;
				
			} else {
				
				if (this.debug && logger != null)
					logger.info("DEBUG: " + device.getDeviceAddress() + " => httpsRemoteClient_SendFile: client-server connection error");
				
				return ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt695");
				
			}
			
		} catch (Exception e) {
			
			NmpLogManager.getLogManager().debugLog(e);
			
			if (this.debug && logger != null)
				logger.info("DEBUG: " + device.getDeviceAddress() + " => httpsRemoteClient_SendFile: " + e.getMessage());
			
			return e.getMessage();
			
		}
		
	}
		
	/**
	 * Scheduled update task notification methods
	 * 
	 * @return
	 */
	public String getNotification() {
		
		// Plain-text summary for the scheduler: a fixed heading, the success count and the failure
		// count when they are not zero, then one line per failed address, with name and location
		// when the device is known. Two failures give a "2 devices were not updated" line followed
		// by two " - address(Name: ..., Location: ...)" lines. The method returns null on an
		// exception.
		try {
					
			// Initial String with information
			String statInfo = "Scheduled firmware update task has" +
			" been finished." + "\n\n";
					
			// Devices totally updated
			statInfo += (ipListFinishedOk.size() != 0 ? ipListFinishedOk.size() + " devices " +
					"were updated successfully.\n\n" : "");
					
			// Devices which could not be updated
			statInfo += (ipListFinishedError.size() != 0 ? ipListFinishedError.size() + " devices "
			+ ""+"were not updated or NMP Server could not check the device status after the firmware update.\n\n"+
			"Please check the  following devices:\n" : "");
				
			if (ipListFinishedError.size() != 0) {
				for (int i = 0; i < ipListFinishedError.size(); i++) {
					DeviceObject tmp_dev = DevicesList.getDevicesListInstance().getDeviceObject(ipListFinishedError.get(i));
					statInfo += " - " + ipListFinishedError.get(i) + 
					(tmp_dev != null ? "(" + "Name: " + tmp_dev.getDeviceName() + ", " + "Location: " + tmp_dev.getDeviceLocation() + ")" : "") + "\n";
				}
			}
				
			return statInfo;
					
		} catch (Exception e) {
				return null;
		}
		
	}
}
