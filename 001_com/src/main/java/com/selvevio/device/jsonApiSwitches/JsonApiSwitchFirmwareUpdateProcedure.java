package com.selvevio.device.jsonApiSwitches;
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

public class JsonApiSwitchFirmwareUpdateProcedure {

    private int bar_max = 5;
    private JsonApiSwitchFirmwareUpdateProcedure this_obj;
    private boolean closeAllowed = true;
    private boolean inProgress = false;
    private boolean wasScheduled = false;
    private boolean multiThread = false;
    private boolean externalFtp = false;
    private Thread updateProcedureThread = null;
    private HashMap<String, Thread> multiUpdateThreads = null;
    private File firmware = null;
    private String originalFileName = null;
    private int fileSize = -1;
    private int maxSize = -1;
    private int deviceType = -1;
    private String ftpFilePath = null;
    private String ftpAddress = null;
    private String ftpPort = null;
    private String ftpUser = null;
    private String ftpPassword = null;
    private String ftpClients = null;
    private boolean ftps = false;
    private ArrayList<String> ipList = null;
    private ArrayList<String> ipListInProgress = null;
    private ArrayList<String> ipListFinishedOk = null;
    private ArrayList<String> ipListFinishedError = null;
    private HashMap<String, SwitchUpdateInfo> updateInfo;
    private Logger logger = null;
    private String logFilePath = null;
    private boolean debug = true;
    private int maxConcurentProcedures = 10;
    private int maxConcurentProceduresExternalFtp = 20;     //for external FTP
    private int currentConcurentProcedures = 0;
    private Boolean uploadInProgress = false;
    private ApplicationLogic al;
    private Shell parentShell = null;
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
    private int maxPollThread;
    private HashMap<Integer, String> msg = null;
    private CopyStreamAdapter cpLis = null;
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

        al = ApplicationLogic.getApplicationLogicInstance();

        // Key 0 holds the text that httpsClient_SendFile results are compared against to detect a
        // successful transfer.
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
        // Copy the caller's list, because this list is emptied while the update runs.
        this.ipList = new ArrayList<String>();
        for (String s : ipList) {
            this.ipList.add(s);
            // The device type comes from the first address that resolves to a known device, and is
            // then used for every device in the list. It stays -1 if none resolve.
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
        // Start without user action only if a firmware file was given, or if an external FTP
        // server address was given.
        boolean autoStart = false;

        //we have file for transportation
        if (firmwareFile != null) {
            autoStart = true;
            //external ftp is used and server ip address is given
        } else if (externalFTP) {
            if (ftpServerIpAddress != null)
                autoStart = true;
        }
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

    private void startUpdateProcedure(boolean multiThread) {
        maxPollThread = GuiActions.getGuiActionsInstance().getMaxThreadsNonUser();
        // The previous non-user thread limit is kept in maxPollThread before being forced to 1, so
        // it can be put back when the update ends.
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
     * Updates the devices one after another on a single background thread, then calls
     * finishUpdateProcedure() once.
     */
    private void one_by_one_UpdateProcedure()	{

        updateProcedureThread = new Thread(new Runnable() {
            public void run() {

                // Iterate over a snapshot because update() removes each address from ipList while
                // this loop is still running.
                String[] ipListCopy = new String[this_obj.ipList.size()];
                this_obj.ipList.toArray(ipListCopy);
                for (int i = 0; i < ipListCopy.length; i++) {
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
     * One dispatcher thread starts a worker per device and keeps at most maxConcurentProcedures of
     * them running, waiting on this_obj when the limit is reached.
     */
    private void multi_UpdateProcedure () {
        multiUpdateThreads = new HashMap<String, Thread>();

        updateProcedureThread = new Thread(new Runnable() {
            public void run() {
                // Ends once every address has been handed to a worker thread. It does not wait for
                // the workers; the last worker to finish calls finishUpdateProcedure().
                while (this_obj.ipList.size() > 0) {

                    if (this_obj.currentConcurentProcedures < maxConcurentProcedures) {
                        uploadInProgress = true;
                        final String deviceAddress = this_obj.ipList.get(0);
                        Thread updateThread = new Thread(new Runnable() {

                            public void run() {

                                if (al.nmpClientMode) {
                                    updateRemote(deviceAddress);
                                } else {
                                    update(deviceAddress);
                                }

                                uploadInProgress = false;

                                // Decrement and notify under the same monitor the dispatcher waits
                                // on, so a free slot wakes it.
                                synchronized (this_obj) {
                                    this_obj.currentConcurentProcedures--;
                                    this_obj.multiUpdateThreads.remove(deviceAddress);
                                    this_obj.notify();
                                }

                                // Whichever worker leaves the map empty triggers the final step.
                                if (this_obj.multiUpdateThreads.size() == 0) {
                                    finishUpdateProcedure();
                                }

                            }
                        });

                        updateThread.setName(new StringBuilder("update single device thread ").append(deviceAddress).toString());
                        // The head is removed on this dispatcher thread before the worker starts,
                        // so the loop condition sees the shorter list at once. The later
                        // ipList.remove() in update() then finds nothing to remove.
                        this_obj.ipList.remove(0);

                        this_obj.currentConcurentProcedures++;
                        this_obj.multiUpdateThreads.put(deviceAddress, updateThread);
                        updateThread.start();

                    } else {
                        synchronized (this_obj) {
                            try {
                                // Woken by a finishing worker, and also by update() right after a
                                // file transfer. In the second case the count is unchanged, so the
                                // loop checks again and waits again while at the limit.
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
     * Runs the full update for one device. Each device ends in ipListFinishedOk or
     * ipListFinishedError, and one semicolon-separated result line is logged.
     */
    private void update(String deviceAddress) {

        DeviceObject deviceObject = DevicesList.getDevicesListInstance().getDeviceObject(deviceAddress);
        EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), deviceObject, 12, al.bundle.getString("msg.txt20"), false);
        SwitchUpdateInfo switchUpdateInfo = null;

        // Reuse an existing record, so a repeated address shares one SwitchUpdateInfo.
        if (updateInfo.containsKey(deviceAddress)) {

            switchUpdateInfo = updateInfo.get(deviceAddress);
        } else {

            switchUpdateInfo = new SwitchUpdateInfo();

            updateInfo.put(deviceAddress, switchUpdateInfo);
        }

        if (deviceObject != null) {
            if (debug && logger != null)
                logger.info("DEBUG: " + deviceAddress + " => DeviceObject OK");
            boolean deviceStatus = checkDeviceStatus(deviceObject);

            ipList.remove(deviceAddress);
            ipListInProgress.add(deviceAddress);

            // Status values used here: -1 in progress or same version, 0 updated, 1 failed.
            switchUpdateInfo.setSwitchUpdateStatus(-1);

            if (deviceStatus) {
                if (debug && logger != null)
                    logger.info("DEBUG: " + deviceAddress + " => DeviceStatus OK");
                // The per-device bar advances in steps 1 to 4 here. Error paths jump straight to
                // bar_max (5).
                switchUpdateInfo.updateProgressBar(1);

                boolean testFirmwareVersion = true;

                // Only for type 112 is the file name checked, and only files ending ".upg" are
                // accepted. With no local file, getName() throws, the exception is caught, and the
                // check stays true.
                if (deviceType == 112) {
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

                    String firmware_running_version = getRunningFirmareVersion(deviceObject);

                    switchUpdateInfo.setSwitchOldFirmware(firmware_running_version);


                    deviceObject.setDeviceStatus(5, true);

                    switchUpdateInfo.updateProgressBar(3);

                    switchUpdateInfo.setSwitchUpdateAdditionalMessage(this_obj.al.bundle.getString("msg.txt4"));
                    String messageCode = httpsClient_SendFile(deviceObject, this_obj.firmware, switchUpdateInfo);
                    if (debug && logger != null)
                        logger.info("DEBUG: " + deviceAddress + " => HTTPS File Transfer msgCode = " + messageCode);

                    // The transfer is over, so wake the dispatcher. The slot itself is only
                    // released when the whole update() returns.
                    uploadInProgress = false;
                    synchronized (this_obj) {
                        this_obj.notify();
                    }


                    switchUpdateInfo.setTftpClientMessage(messageCode);

                    boolean testEndOfUpload = false;
                    // A transfer only counts as successful when the result equals the msg key 0
                    // text.
                    if (messageCode.equals(this_obj.al.bundle.getString("info.txt691"))) {
                        switchUpdateInfo.setSwitchUpdateAdditionalMessage(this_obj.al.bundle.getString("msg.txt13"));
                        testEndOfUpload = true;
                        try {
                            // Fixed two-minute pause after a good transfer, before the
                            // availability check. An interruption is ignored and the method
                            // continues.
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
                    // testEndOfUpload is true only when the transfer succeeded.
                    boolean afterUpdateTest = checkDeviceAvailiability(deviceObject, testEndOfUpload, true);
                    if (debug && logger != null)
                        logger.info("DEBUG: " + deviceAddress + " => AfterUpdateTest (check device availability) = " + afterUpdateTest);
                    // Both conditions must hold: the device answers and the file was transferred.
                    // Only then is the running version compared with the new one.
                    if (afterUpdateTest && messageCode.equals(this_obj.al.bundle.getString("info.txt691"))) {
                        waitForFirmwareUpdate(deviceObject, switchUpdateInfo);
                        // Equal versions still go to the finished-OK list, but with status -1
                        // instead of 0.
                        if (!switchUpdateInfo.getSwitchOldFirmware().equals(switchUpdateInfo.getSwitchNewFirmware())) {
                            if (debug && logger != null)
                                logger.info("DEBUG: " + deviceAddress + " => Firmware file updated");
                            switchUpdateInfo.setSwitchUpdateAdditionalMessage(this_obj.al.bundle.getString("msg.txt18"));
                            EventManager.getEventManager().deviceEvent(deviceObject, 13, this_obj.al.bundle.getString("msg.txt18"), false);
                            switchUpdateInfo.setSwitchUpdateStatus(0);
                        } else {
                            if (debug && logger != null)
                                logger.info("DEBUG: " + deviceAddress + " => Firmware file updated (the same version)");
                            switchUpdateInfo.setSwitchUpdateAdditionalMessage(this_obj.al.bundle.getString("firmwareUpdate.oldEqualsNew"));
                            EventManager.getEventManager().deviceEvent(deviceObject, 12, this_obj.al.bundle.getString("firmwareUpdate.oldEqualsNew"), false);
                            switchUpdateInfo.setSwitchUpdateStatus(-1);
                        }
                        ipListInProgress.remove(deviceAddress);
                        ipListFinishedOk.add(deviceAddress);
                    } else if (afterUpdateTest && !messageCode.equals(this_obj.al.bundle.getString("info.txt691"))) {
                        switchUpdateInfo.setSwitchUpdateAdditionalMessage(this_obj.al.bundle.getString("info.txt697"));
                        EventManager.getEventManager().deviceEvent(deviceObject, 14, this_obj.al.bundle.getString("info.txt697"), false);
                        ipListInProgress.remove(deviceAddress);
                        ipListFinishedError.add(deviceAddress);
                        switchUpdateInfo.setSwitchUpdateStatus(1);
                    } else {
                        switchUpdateInfo.setSwitchUpdateAdditionalMessage(this_obj.al.bundle.getString("info.txt698"));
                        EventManager.getEventManager().deviceEvent(deviceObject, 14, this_obj.al.bundle.getString("info.txt698"), false);
                        ipListInProgress.remove(deviceAddress);
                        ipListFinishedError.add(deviceAddress);
                        switchUpdateInfo.setSwitchUpdateStatus(1);
                    }
                    switchUpdateInfo.fillProgressBar();
                } else {
                    //set log message and add device to failed list
                    switchUpdateInfo.setSwitchUpdateAdditionalMessage("Wrong firmware version for selected device");
                    EventManager.getEventManager().deviceEvent(deviceObject, 14, "Wrong firmware version for selected device", false);
                    ipListInProgress.remove(deviceAddress);
                    ipListFinishedError.add(deviceAddress);
                    switchUpdateInfo.setSwitchUpdateStatus(1);
                    switchUpdateInfo.updateProgressBar(bar_max);
                    switchUpdateInfo.updateTotalProgressBarOnError();
                }
            } else {
                if (debug && logger != null)
                    logger.info("DEBUG: " + deviceAddress + " => DeviceStatus ERROR");
                switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt859"));
                EventManager.getEventManager().deviceEvent(deviceObject, 14, al.bundle.getString("info.txt859"), false);
                ipListInProgress.remove(deviceAddress);
                ipListFinishedError.add(deviceAddress);
                switchUpdateInfo.setSwitchUpdateStatus(1);
                switchUpdateInfo.updateProgressBar(bar_max);
                switchUpdateInfo.updateTotalProgressBarOnError();
            }
        } else {
            // Unknown address. deviceObject is null here and is still passed to the event below.
            if (debug && logger != null)
                logger.info("DEBUG: " + deviceAddress + " => DeviceObject ERROR or factory_config ERROR");
            switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt860"));
            EventManager.getEventManager().deviceEvent(deviceObject, 14, al.bundle.getString("info.txt860"), false);
            ipListInProgress.remove(deviceAddress);
            ipListFinishedError.add(deviceAddress);
            switchUpdateInfo.setSwitchUpdateStatus(1);
            switchUpdateInfo.updateProgressBar(bar_max);
            switchUpdateInfo.updateTotalProgressBarOnError();
        }
        // Fields follow the header written in startUpdateProcedure(). Newlines are stripped from
        // the client message so each device stays on one log line. setSwitchUpdateEndTime() both
        // records the end time and returns the value written here.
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

}
