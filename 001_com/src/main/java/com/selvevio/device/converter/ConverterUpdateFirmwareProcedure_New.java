/*
 * Runs firmware updates for a list of converter devices, given by address, from a modal SWT window
 * that shows one table row and one progress bar per device. The constructor builds the window and
 * starts at once when a firmware file is passed in. It then runs its own event loop, so it returns
 * only after the window is disposed. The start button hands off to a sequential procedure or a
 * bounded multi-thread procedure. Each device goes through update (standalone, local TFTP) or
 * updateRemote (client mode, where the server does the transfer after the file is uploaded by
 * FTPS), moving between four address lists while its SwitchUpdateInfo pushes each change to the
 * table on the display thread; finishUpdateProcedure ends a run, rechecks unfinished devices in
 * the background, closes the CSV log and reports to a scheduled task if there is one.
 */
package com.selvevio.device.converter;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.applicationLogic.FirmwareUpdateProgressBarInterface;
import com.selvevio.applicationLogic.LogShortFormatter;
import com.selvevio.client_server.beans.DeviceFirmwareUpdateMethods;
import com.selvevio.client_server.beans.DeviceFirmwareUpdateProcedure;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.client_server.client.ServerConfigurations;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.eventManager.EventManager;
import com.selvevio.gui.GuiActions;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.gui.GuiLogicAndAdditionalWindows;
import com.selvevio.gui.MsgBox;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager;
import com.selvevio.log.NmpLogManager;
import com.selvevio.network.FtpsOperations;
import com.selvevio.network.TftpClient;
import com.selvevio.tools.scheduler.FirmwareUpdateTask;
import com.selvevio.tools.scheduler.ScheduledTask;
import com.selvevio.tools.scheduler.ScheduledTaskEditor;
import com.selvevio.tools.scheduler.Scheduler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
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

/**
 * Anonymous listeners and worker threads reach the window state through this_obj. The address
 * lists and counters are shared between the SWT thread, the dispatcher thread and the per-device
 * workers. The multi-thread counter and the worker map are changed under the monitor of this
 * instance, and that monitor is also what the dispatcher waits on.
 */
public class ConverterUpdateFirmwareProcedure_New {
        /**
         * Holds this instance so anonymous inner classes can reach its fields and its monitor by a
         * short name.
         */
        private ConverterUpdateFirmwareProcedure_New this_obj;
        /**
         * Cleared while the firmware file is being uploaded to the server in client mode; while it
         * is false the shell-close handler vetoes every close request without asking.
         */
        private boolean closeAllowed = true;
        /**
         * True from the moment the start button begins a run until finishUpdateProcedure. It
         * decides whether the start button starts or aborts, and whether closing the window asks
         * for confirmation first.
         */
        private boolean inProgress = false;
        /**
         * Set once a task has been handed to the scheduler. In client mode it stops the close
         * handler from ending the server-side procedure, which the scheduled task was registered
         * with.
         */
        private boolean wasScheduled = false;
        /**
         * Chooses multi_UpdateProcedure over one_by_one_UpdateProcedure, and tells
         * finishUpdateProcedure to look for worker threads that are still running.
         */
        private boolean multiThread = false;
        /**
         * Dispatcher thread of the current run; finishUpdateProcedure stops it as its very last
         * step.
         */
        private Thread updateProcedureThread;
        /**
         * Maps each address to its running worker in multi-thread mode. A worker removes its own
         * entry when it is done, so an entry still present at finish time belongs to a device
         * whose update was cut short.
         */
        private HashMap<String, Thread> multiUpdateThreads;
        private File firmware;
        /**
         * Firmware size in 512-byte units plus one; for example 1,000,000 bytes gives 1953 + 1 =
         * 1954, and exactly 1024 bytes gives 3. It is the maximum of every row bar, and it stays
         * -1 until a file is chosen.
         */
        private int fileSize = -1;
        /**
         * Maximum of the total bar: device count times fileSize, so 3 devices with a fileSize of
         * 1954 give 5862.
         */
        private int maxSize = -1;
        /**
         * Addresses still waiting to be updated. update, updateRemote and the multi-thread
         * dispatcher remove addresses from it, and the start button puts failed or interrupted
         * addresses back before a retry.
         */
        private ArrayList<String> ipList;
        /**
         * Forms the status counts under the table together with ipList and the two finished lists.
         * Each transition in update and updateRemote removes the address from one list before
         * adding it to the next.
         */
        private ArrayList<String> ipListInProgress;
        private ArrayList<String> ipListFinishedOk;
        /**
         * Addresses whose update failed; getNotification lists them, and finishUpdateProcedure
         * rechecks each one in the background.
         */
        private ArrayList<String> ipListFinishedError;
        /**
         * Per-address record with its table bindings. It is filled for every address when the
         * window is built, and looked up by update, updateRemote, the start button and the
         * scheduler.
         */
        private HashMap<String, SwitchUpdateInfo> updateInfo;
        /**
         * Non-null only while a run writes a CSV log. The start button creates it when the log box
         * is ticked, and finishUpdateProcedure closes it and clears it again.
         */
        private Logger logger;
        /**
         * Path of the CSV log file, or null when no log is wanted; it is set by the log check box
         * or by the constructor argument.
         */
        private String logFilePath;
        /**
         * Upper bound on how many worker threads the multi-thread dispatcher runs at the same
         * time.
         */
        private int maxConcurentTftpClients = 10;
        /**
         * Number of workers running now. The dispatcher raises it and each worker lowers it, both
         * under the monitor of this_obj.
         */
        private int currentConcurentTftpClients = 0;

        private ApplicationLogic al;

        private Shell parentShell;
        private Shell shell;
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
         * The application's non-user thread limit, saved when a run starts so
         * finishUpdateProcedure can restore it; a value of 0 means nothing is restored.
         */
        private int maxPollThread;

        /**
         * Text for each transfer result code from 0 to 5, read from the resource bundle. update
         * and updateRemote look up here the code returned by the transfer; a code outside that
         * range gives null.
         */
        private HashMap<Integer, String> msg;
        /**
         * Upload listener created once by startClientServerUpdateProcedure and reused for every
         * later upload from this window.
         */
        private CopyStreamAdapter cpLis = null;

        /**
         * Task that opened this window from the scheduler, or null for an interactive run;
         * finishUpdateProcedure sends it the summary and marks it finished.
         */
        private FirmwareUpdateTask scheduledTask;

        /**
         * Builds the window and copies the address list, so the removals made during a run never
         * change the caller's list. It starts the update at once when a firmware file is given.
         * Because eventLoop runs before the constructor returns, the calling thread is blocked
         * until the window is disposed; scheduledTask only matters when the run finishes.
         */
        public ConverterUpdateFirmwareProcedure_New(ArrayList<String> ipList, boolean multiThread, Shell parentShell, File firmareFile, String logFilePath, FirmwareUpdateTask scheduledTask){
                // BASE INIT
                al = ApplicationLogic.getApplicationLogicInstance();

                msg = new HashMap<Integer, String>();
                msg.put(0, al.bundle.getString("info.txt691"));
                msg.put(1, al.bundle.getString("info.txt692"));
                msg.put(2, al.bundle.getString("info.txt693"));
                msg.put(3, al.bundle.getString("info.txt694"));
                msg.put(4, al.bundle.getString("info.txt695"));
                msg.put(5, al.bundle.getString("info.txt696"));

                this.multiThread = multiThread;
                this.firmware = firmareFile;
                this.logFilePath = logFilePath;
                this_obj = this;
                this.ipList = new ArrayList<String>();
                for (String ip : ipList)
                        this.ipList.add(ip);
                this.ipListInProgress = new ArrayList<String>();
                this.ipListFinishedOk = new ArrayList<String>();
                this.ipListFinishedError = new ArrayList<String>();
                this.updateInfo = new HashMap<String, SwitchUpdateInfo>();
                this.parentShell = parentShell;
                this.scheduledTask = scheduledTask;
                // A firmware file supplied by the caller is the only condition for starting
                // without user input.
                boolean autoStart = false;
                if (firmareFile != null)
                        autoStart = true;
                // CREATE AND OPEN UPDATE PROGRESS BAR WINDOW
                this.displayProgressBarWindow();
                // IF REQUIREMENTS TO AUTOSTART HAVE BEEN FULFILLED THEN START FIRMWARE UPDATE PROCEDURE
                if (autoStart)
                        autoStart();
                // Runs SWT events here until the shell is disposed, and only then returns from the
                // constructor.
                eventLoop();
        }

        /**
         * Called by the start button after it has reset the lists and opened the log. It saves the
         * application's non-user thread limit and lowers it to 1 for the run. It writes the CSV
         * header, whose seven semicolon-separated columns match the line that update and
         * updateRemote log for each device. It then hands off to the chosen procedure, which runs
         * on its own thread, so this method returns at once.
         */
        private void startUpdateProcedure(boolean multiThread) {
                maxPollThread = GuiActions.getGuiActionsInstance().getMaxThreadsNonUser();
                GuiActions.getGuiActionsInstance().setMaxThreadsNonUser(1);

                inProgress = true;
                if (logger != null)
                        logger.info("Device IP address;Start time;End time;Old revision;New revision;TFTP Client message;Update status");
                if (!multiThread) { // ONE BY ONE THROUGH GLOBALLY SET PROCEDURE
                        one_by_one_UpdateProcedure();
                } else { // MULTI THREAD PROCEDURE
                        multi_UpdateProcedure();
                }
        }

        /**
         * Updates every device in turn on one background thread, then calls finishUpdateProcedure
         * from that same thread.
         */
        private void one_by_one_UpdateProcedure() {
                updateProcedureThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                                // The loop walks a snapshot because update and updateRemote remove
                                // the current address from ipList. An index loop over the live
                                // list would skip the next entry after each removal.
                                String[] ipListCopy = new String[this_obj.ipList.size()];
                                this_obj.ipList.toArray(ipListCopy);
                                for (int i = 0; i < ipListCopy.length; i++) {
                                        if (al.nmpClientMode) {
                                                // CLIENT-SERVER SYSTEM UPDATE
                                                updateRemote(ipListCopy[i]);
                                        } else {
                                                // STANDALONE SYSTEM UPDATE
                                                update(ipListCopy[i]);
                                        }                                       
                                }
                                // Runs on the dispatcher thread, so the closing stop of
                                // updateProcedureThread in finishUpdateProcedure also ends this
                                // thread.
                                finishUpdateProcedure();
                        }
                });
                updateProcedureThread.setName("firmware update thread");
                updateProcedureThread.start();
        }

        /**
         * Dispatcher for parallel updates. While fewer than maxConcurentTftpClients workers are
         * running, it takes the address at the head of ipList and starts one worker for it;
         * otherwise it waits on this_obj until a worker finishes and calls notify. It leaves the
         * loop once ipList is empty, and the last worker finishes the run. Example: 25 addresses
         * with a bound of 10 start 10 workers, then each completion lets one more start.
         */
        private void multi_UpdateProcedure() {
                multiUpdateThreads = new HashMap<String, Thread>();
                updateProcedureThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                                while (this_obj.ipList.size() > 0) {
                                        if (this_obj.currentConcurentTftpClients < this_obj.maxConcurentTftpClients) { // MAY START
                                                // Always the head of the list, because the
                                                // synchronized block below removes index 0 right
                                                // after this worker is created.
                                                final String deviceAddress = this_obj.ipList.get(0);
                                                // Each worker updates one device, then gives back
                                                // its slot and may close the whole run.
                                                Thread updateThread = new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                        if (al.nmpClientMode) {
                                                                // CLIENT-SERVER SYSTEM UPDATE
                                                                updateRemote(deviceAddress);
                                                        } else {
                                                                // STANDALONE SYSTEM UPDATE
                                                                update(deviceAddress);
                                                        }

                                                        boolean allDone;
                                                        // The count is lowered and the map entry removed in
                                                        // the same block that calls notify, so the waiting
                                                        // dispatcher wakes to a slot that is already free.
                                                        synchronized (this_obj) {
                                                                this_obj.currentConcurentTftpClients--;
                                                                this_obj.multiUpdateThreads.remove(deviceAddress);
                                                                allDone = this_obj.multiUpdateThreads.size() == 0 && this_obj.ipList.size() == 0;
                                                                this_obj.notify();
                                                        }

                                                        // The worker that empties the map once no address is
                                                        // left is the last one running, so it is the one that
                                                        // finishes the whole procedure. At that point the map
                                                        // is empty, so finishUpdateProcedure takes its
                                                        // per-list branch rather than stopping threads.
                                                        if (allDone)
                                                                finishUpdateProcedure();
                                                }
                                                        });
                                                updateThread.setName("update single device thread "+deviceAddress);
                                                // The address leaves ipList, the count rises and the
                                                // map entry is added under the monitor before the
                                                // worker starts. This means a fast worker can never
                                                // decrement the count or remove its entry before
                                                // they exist.
                                                synchronized (this_obj) {
                                                        this_obj.ipList.remove(0);
                                                        this_obj.currentConcurentTftpClients++;
                                                        this_obj.multiUpdateThreads.put(deviceAddress, updateThread);
                                                }
                                                updateThread.start();
                                        } else {
                                                synchronized (this_obj) {
                                                        try {
                                                                // The bound is checked again under the monitor. If a
                                                                // worker freed a slot between the first check and
                                                                // here, waiting would miss its notify, so the
                                                                // dispatcher goes around the loop instead.
                                                                if (this_obj.currentConcurentTftpClients >= this_obj.maxConcurentTftpClients)
                                                                        this_obj.wait();
                                                        } catch (InterruptedException e) {
                                                                // An interrupt only ends the wait early; the loop
                                                                // then checks the count again.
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
         * Updates one device over local TFTP on the dispatcher or a worker thread. The device must
         * still be in the device list and pass checkDeviceStatus, and the file must pass fileTest
         * for its type; then the file is sent and the device is checked after its reset. The final
         * status is 0 only when the device answers again and the transfer code is 0. A device that
         * answers with a nonzero code, and a device that does not answer, both end as errors with
         * different messages. Every branch ends with status 0 or 1, and one CSV line is logged.
         */
        private void update(final String deviceAddress) {
                // Null means the address is no longer in the device list; that case is handled by
                // the last branch.
                DeviceObject deviceObject = DevicesList.getDevicesListInstance().getDeviceObject(deviceAddress);
                EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_INFO, al.bundle.getString("msg.txt20"), false);

                // Reuses the record made together with the table row, so updates reach the right
                // row. A newly made record has no table item, so its setters change no part of the
                // UI.
                SwitchUpdateInfo switchUpdateInfo = null;
                if (updateInfo.containsKey(deviceAddress)) {
                        switchUpdateInfo = updateInfo.get(deviceAddress);
                } else {
                        switchUpdateInfo = new SwitchUpdateInfo();
                        updateInfo.put(deviceAddress, switchUpdateInfo);
                }

                if (deviceObject != null) {
                        // CHECK DEVICE STATUS
                        boolean deviceStatus = checkDeviceStatus(deviceObject);

                        // The address moves to in-progress before any check, so even a device that
                        // fails its status check passes through the in-progress count.
                        ipList.remove(deviceAddress);
                        ipListInProgress.add(deviceAddress);
                        // A status of -1 leaves the row colour as it is and only rebuilds the
                        // count label.
                        switchUpdateInfo.setSwitchUpdateStatus(-1);

                        if (deviceStatus) {
                                // DEVICE STATUS IS CORRECT
                                switchUpdateInfo.setSwitchOldFirmware(ConverterMibDataResolver.multiPortConverterDataResolver(deviceObject.getDeviceHashMapDataSNMP().get("agentFirmware.0"), "agentFirmware.0")); 
                                // fileTest runs for each device because the header check depends
                                // on that device's type.
                                boolean fileTest = fileTest(this_obj.firmware, deviceObject.getDeviceType());
                                if (fileTest) {
                                        // FILE PASSES QUALITY TEST
                                        deviceObject.setDeviceStatus(DeviceTypeAndStatus.STATUS_FIRMWARE_UPDATE, true);
                                        // sendFile receives the record, which implements
                                        // FirmwareUpdateProgressBarInterface; each
                                        // updateProgressBar call on it adds one step to the row
                                        // bar and the total bar.
                                        TftpClient tftpClient = new TftpClient(deviceAddress, this_obj.firmware.getAbsolutePath());
                                        switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("msg.txt4"));
                                        int messageCode = tftpClient.sendFile(switchUpdateInfo);
                                        switchUpdateInfo.setTftpClientMessage(msg.get(messageCode));

                                        // Codes 1 to 4 set one follow-up message and any other
                                        // code, 0 included, sets the other; the final message is
                                        // set again below from the availability result.
                                        if (messageCode == 1 || messageCode == 2 ||
                                                        messageCode == 3 || messageCode == 4) {

                                                switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt697"));
                                        } else {
                                                switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("msg.txt13"));
                                        }

                                        // The availability check runs whatever code the transfer
                                        // returned. With true it first marks the device as
                                        // resetting, and it can block this thread for up to about
                                        // 157 s.
                                        boolean afterUpdateTest = checkDeviceAvailiability(deviceObject, true);
                                        // Only this combination counts as success: the device
                                        // answers again and the transfer reported code 0. The new
                                        // version is read from the refreshed SNMP data.
                                        if (afterUpdateTest && messageCode == 0) {
                                                // AFTER FIRMWARE UPDATE TEST IS OK
                                                switchUpdateInfo.setSwitchNewFirmware(ConverterMibDataResolver.multiPortConverterDataResolver(
                                                                deviceObject.getDeviceHashMapDataSNMP().get("agentFirmware.0"),
                                                                "agentFirmware.0"));
                                                switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("msg.txt18"));
                                                EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_OK, al.bundle.getString("msg.txt18"), false);
                                                ipListInProgress.remove(deviceAddress);
                                                ipListFinishedOk.add(deviceAddress);
                                                switchUpdateInfo.setSwitchUpdateStatus(0);
                                        } else if (afterUpdateTest && messageCode != 0) {
                                                switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt697"));
                                                EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, al.bundle.getString("info.txt697"),false);
                                                ipListInProgress.remove(deviceAddress);
                                                ipListFinishedError.add(deviceAddress);
                                                switchUpdateInfo.setSwitchUpdateStatus(1);
                                        } else {
                                                switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt698"));
                                                EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, al.bundle.getString("info.txt698"),false);
                                                ipListInProgress.remove(deviceAddress);
                                                ipListFinishedError.add(deviceAddress);
                                                switchUpdateInfo.setSwitchUpdateStatus(1);
                                        }
                                } else {
                                        // FILE DO NOT PASSES QUALITY TEST
                                        switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt699"));
                                        EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, al.bundle.getString("info.txt699"),false);
                                        ipListInProgress.remove(deviceAddress);
                                        ipListFinishedError.add(deviceAddress);
                                        switchUpdateInfo.setSwitchUpdateStatus(1);
                                }
                        } else {
                                // DEVICE STATUS IS UNAVAILABLE
                                switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt859"));
                                EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, al.bundle.getString("info.txt859"), false);
                                ipListInProgress.remove(deviceAddress);
                                ipListFinishedError.add(deviceAddress);
                                switchUpdateInfo.setSwitchUpdateStatus(1);
                        }
                } else {
                        // DEVICE LOST FROM LIST
                        switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt860"));
                        EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, al.bundle.getString("info.txt860"), false);
                        ipListInProgress.remove(deviceAddress);
                        ipListFinishedError.add(deviceAddress);
                        switchUpdateInfo.setSwitchUpdateStatus(1);
                }

                // setSwitchUpdateEndTime both stamps and returns the end time, so the end column
                // holds the moment this line is built. The start column is the time the record was
                // created.
                if (logger != null)
                        logger.info(new StringBuilder(String.valueOf(deviceAddress)).append(";")
                                        .append(switchUpdateInfo.getSwitchUpdateStartTime()).append(";")
                                        .append(switchUpdateInfo.setSwitchUpdateEndTime()).append(";")
                                        .append(switchUpdateInfo.getSwitchOldFirmware()).append(";")
                                        .append(switchUpdateInfo.getSwitchNewFirmware()).append(";")
                                        .append(switchUpdateInfo.getTftpClientMessage()).append(";")
                                        .append(switchUpdateInfo.getSwitchUpdateAdditionalMessage())
                                        .toString());
        }

        /**
         * Ends a run. It is called by the one-by-one dispatcher after the last device, by the last
         * multi-thread worker, by the start button when it is pressed to abort, and by closing the
         * window during a run. It tells the server in client mode, rechecks unfinished devices in
         * the background, leaves the window with only Close enabled, closes the log, restores the
         * thread limit and reports to a scheduled task. Because it runs on background threads as
         * well as the SWT thread, all widget changes go through syncExec.
         */
        private void finishUpdateProcedure() {
                // In client mode the server is told that its procedure is over. Failures are
                // ignored so the local clean-up still runs.
                if (al.nmpClientMode) {
                        if (deviceFirmwareUpdateProcedureBean != null) {
                                try {
                                        deviceFirmwareUpdateProcedureBean.finishUpdateProcedure();
                                } catch (Exception e) {}
                        }
                }

                // Workers remove themselves before the last one calls this method, so entries left
                // here belong to a run that was cut short. Those workers are stopped, and each of
                // their devices gets a background recheck so its status is refreshed.
                if (multiThread && multiUpdateThreads != null && multiUpdateThreads.size() > 0) {
                        for (Object object : multiUpdateThreads.keySet().toArray()) {
                                Thread thread = multiUpdateThreads.get(object);
                                if (thread != null)
                                        thread.stop();
                                // The recheck runs on its own thread without setting the reset
                                // status, because checkDeviceAvailiability sleeps for seconds and
                                // this method may be running on the SWT thread.
                                final DeviceObject deviceObject = DevicesList.getDevicesListInstance().getDeviceObject((String)object);
                                if (deviceObject != null) {
                                        Thread t = new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                        checkDeviceAvailiability(deviceObject, false);
                                                }
                                        });
                                        t.setName("finish update procedure thread");
                                        t.start();
                                }
                        }
                        multiUpdateThreads.clear();
                } else {
                        // In sequential mode, or after a normal parallel finish, devices still in
                        // progress or in error get the same background recheck, so their shown
                        // status reflects the device after its reset.
                        for (int i = 0; i < ipListInProgress.size(); i++) {
                                final DeviceObject deviceObject = DevicesList.getDevicesListInstance().getDeviceObject(ipListInProgress.get(i));
                                if (deviceObject != null) {
                                        Thread t = new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                        checkDeviceAvailiability(deviceObject, false);
                                                }
                                        });
                                        t.setName("finish update procedure thread");
                                        t.start();
                                }
                        }
                        for (int i = 0; i < ipListFinishedError.size(); i++) {
                                final DeviceObject deviceObject = DevicesList.getDevicesListInstance().getDeviceObject(ipListFinishedError.get(i));
                                if (deviceObject != null) {
                                        Thread t = new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                        checkDeviceAvailiability(deviceObject, false);
                                                }
                                        });
                                        t.setName("finish update procedure thread");
                                        t.start();
                                }
                        }
                }
                // When called from the SWT thread, syncExec runs the block directly. Afterwards
                // the start button shows its initial label and is disabled; the file, log and
                // schedule buttons are disabled, and Close is enabled. The schedule button is only
                // touched when the license is not the standard variant.
                shell.getDisplay().syncExec(new Runnable() {
                        public void run() {
                                if (btStartUpdate != null && !btStartUpdate.isDisposed()) {
                                        btStartUpdate.setText(al.bundle.getString("info.txt878"));
                                        btStartUpdate.setEnabled(false);
                                }
                                if (btFileSelect != null && !btFileSelect.isDisposed()) {
                                        btFileSelect.setEnabled(false);
                                }
                                if (btLogFile != null && !btLogFile.isDisposed()) {
                                        btLogFile.setEnabled(false);
                                }
                                if (btScheduleUpdate != null && !btScheduleUpdate.isDisposed() && !Nmpv2LicenseManager.getLicenseManager().isStandardVariant()) {
                                        btScheduleUpdate.setEnabled(false);
                                }
                                if (btClose != null && !btClose.isDisposed()) {
                                        btClose.setEnabled(true);
                                }
                        }
                });
                // Closing and removing every handler releases the CSV file. Logger.getLogger
                // returns the same named logger each time, so handlers left attached would still
                // be on it for the next run.
                if (logger != null) {
                        Handler[] handlers = logger.getHandlers();
                        if (handlers != null) {
                                for (int i = 0; i < handlers.length; i++) {
                                        handlers[i].close();
                                        logger.removeHandler(handlers[i]);
                                }
                        }
                        logger.setLevel(Level.OFF);
                        logger = null;
                }
                // Restores the limit saved by startUpdateProcedure; the field default of 0 means
                // it was never saved, so nothing is restored.
                if (maxPollThread != 0)
                        GuiActions.getGuiActionsInstance().setMaxThreadsNonUser(maxPollThread);

                // For a scheduled run, the summary from getNotification is sent to the task before
                // the task is marked finished.
                if (scheduledTask != null) {
                        scheduledTask.sendTaskStatusNotification(getNotification());
                        scheduledTask.setStatus(ScheduledTask.TASK_STATUS_FINISHED);
                }
                // Cleared before the stop below, so a later press of the start button or a later
                // close sees an idle window.
                inProgress = false;
                // Stopping the dispatcher comes last. In sequential mode this method runs on that
                // very thread, and stopping it ends the current thread, so nothing placed after
                // this line would run.
                if (updateProcedureThread != null)
                        updateProcedureThread.stop();
        }

        /**
         * Returns true only for the four converter types listed and only when the status is OK or
         * DOWNLOADING. Any other type or status keeps the device out of the update and marks it as
         * an error.
         */
        private boolean checkDeviceStatus(DeviceObject device) {
                if ((device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_12_NEW
                     || device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_24_NEW
                     || device.getDeviceType() == DeviceTypeAndStatus.UDP_CONV_24_NEW
                     || device.getDeviceType() == DeviceTypeAndStatus.UDP_CONV_12_NEW) 
                    &&
                    (device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK ||
                     device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_DOWNLOADING)) {
                        return true;
                }  else {
                        return false;
                }
        }

        /**
         * Waits 2 s, optionally marks the device as resetting, then checks
         * deviceCheckFirmwareUpdateStatus up to 31 times with 5 s between failed checks, so the
         * worst case is about 2 + 31 × 5 = 157 s. On the first passing check it clears the status,
         * polls the device data and returns whether the status is now OK. Polling stops early when
         * parentShell is null or disposed, and the result is then false. In recheck mode
         * (applyResetStatus false) with a live parent shell, one more clear, poll and
         * firmware-status check decides the result.
         */
        private boolean checkDeviceAvailiability(DeviceObject device, boolean applyResetStatus){
                try {
                        Thread.sleep(2000);
                } catch (Exception e){
                        NmpLogManager.getLogManager().debugLog(e);
                }
                if (applyResetStatus)
                        device.setDeviceStatus(DeviceTypeAndStatus.STATUS_RESSETING, true);

                boolean testSwitch = false;
                // x runs from 0 to 30 inclusive, which gives 31 checks.
                for (int x = 0; x <= 30; x++) {
                        if (parentShell != null && !parentShell.isDisposed()) {
                                testSwitch = device.deviceCheckFirmwareUpdateStatus();
                                if (!testSwitch) { // TEST_FIRMWARE_UPDATE IS NOT OK - WAIT FOR ...
                                        try {
                                                Thread.sleep(5000);
                                        } catch (Exception e){}
                                } else { // TEST_FIRMWARE_UPDATE IS OK
                                        // After a passing check the status is cleared and the data
                                        // polled again; only a resulting STATUS_OK counts as
                                        // available.
                                        device.setDeviceStatus(DeviceTypeAndStatus.STATUS_NO_STATUS, true);
                                        device.devicePoolData();
                                        if (device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK) {
                                                testSwitch = true;
                                        } else {
                                                testSwitch = false;
                                        }
                                        break;
                                }
                        } else {
                                // A closed parent window stops polling at once, leaving the result
                                // false.
                                break;
                        }
                }
                // Recheck mode ignores the loop's result and makes one final poll and
                // firmware-status check, which decides the return value.
                if (parentShell != null && !parentShell.isDisposed() && !applyResetStatus) {
                        device.setDeviceStatus(DeviceTypeAndStatus.STATUS_NO_STATUS, true);
                        device.devicePoolData();
                        testSwitch = device.deviceCheckFirmwareUpdateStatus();
                }
                return testSwitch;
        }

        /**
         * Checks the firmware file header for the four converter types; for any other type the
         * check always fails. The bytes at offsets 4 and 5 are each turned into lowercase hex
         * without padding, joined, and compared with a fixed string. Without padding, a byte 0x0A
         * gives "a", so bytes 0x0A and 0x3F give "a3f". A read past the end of the file returns
         * -1, which gives "ffffffff". An IOException, such as a missing file, leaves the result
         * false.
         */
        private boolean fileTest(File f, int devType) {
                boolean test = false; // TEST RESULT

                try {
                        RandomAccessFile raf = new RandomAccessFile(f, "r");
                        if (devType == DeviceTypeAndStatus.SNMP_CONV_12_NEW
                        || devType == DeviceTypeAndStatus.SNMP_CONV_24_NEW
                        || devType == DeviceTypeAndStatus.UDP_CONV_24_NEW
                        || devType == DeviceTypeAndStatus.UDP_CONV_12_NEW) {
                                raf.seek(4);
                                String tmp = "";
                                tmp += Integer.toHexString(raf.read());
                                tmp += Integer.toHexString(raf.read());
                                if (tmp.equals("4011"))
                                        test = true;
                                else
                                        test = false;
                        } else {
                                test = false;
                        }
                        raf.close();
                } catch (IOException e){
                        NmpLogManager.getLogManager().debugLog(e);
                }
                return test;
        }

        /**
         * Builds the modal shell: a scrolled area holding the file group and the status table,
         * then a row with the start, schedule and close buttons. It creates one SwitchUpdateInfo
         * for each address with its table row and bar, and wires every listener. In production
         * license mode it also preselects the last firmware file used. Start, schedule and log
         * stay disabled until a firmware file is set.
         */
        private void displayProgressBarWindow() {
                // The flag set here is cleared only in the close handler, when the shell is
                // allowed to close.
                GuiApplicationMain.firmwareUpdateInProgress = true; // SET GLOBAL VARIABLE ON WHEN WINDOW IS OPEN

                if (parentShell != null) {
                        shell = new Shell(parentShell, SWT.SHELL_TRIM | SWT.APPLICATION_MODAL);
                        shell.setImage(parentShell.getImage());
                } else {
                        shell = new Shell(GuiDisplay.getDisplayInstance(), SWT.SHELL_TRIM | SWT.APPLICATION_MODAL);
                }

                shell.setText(al.bundle.getString("popup.dev.txt22"));
                GridLayout shGl = new GridLayout();
                shGl.numColumns = 1;
                GridData shellGd = new GridData();
                shellGd.grabExcessHorizontalSpace = true;
                shellGd.horizontalAlignment = SWT.FILL;
                shellGd.grabExcessVerticalSpace = true;
                shellGd.verticalAlignment = SWT.FILL;
                ScrolledComposite sc = new ScrolledComposite(shell, SWT.V_SCROLL | SWT.H_SCROLL);
                sc.setLayoutData(shellGd);
                RowLayout rl = new RowLayout(SWT.VERTICAL);
                rl.fill = true;
                Composite container = new Composite(sc, SWT.NONE);
                container.setLayout(rl);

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
                btFileSelect = new Button(grp, SWT.PUSH);
                btFileSelect.setText(al.bundle.getString("info.txt862"));
                btFileSelect.setLayoutData(grpGd);
                grpGd = new GridData(SWT.BEGINNING, GridData.CENTER, false, false);
                Label l = new Label(grp, SWT.NONE);
                // Client mode labels the row differently and adds an upload progress bar, which
                // the upload listener drives. In standalone mode fileUploadBar stays null.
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
                grpGd = new GridData();
                l = new Label(grp, SWT.NONE);
                l.setText(al.bundle.getString("info.txt590")+":");
                l.setLayoutData(grpGd);
                grpGd = new GridData();
                grpGd.grabExcessHorizontalSpace = true;
                grpGd.horizontalAlignment = SWT.FILL;
                lName = new Label(grp, SWT.NONE);
                lName.setText(al.bundle.getString("info.txt864"));
                lName.setLayoutData(grpGd);
                grpGd = new GridData();
                grpGd.grabExcessHorizontalSpace = true;
                grpGd.horizontalAlignment = SWT.FILL;
                grpGd.horizontalSpan = 2;
                l = new Label(grp, SWT.SEPARATOR | SWT.HORIZONTAL);
                l.setLayoutData(grpGd);
                grpGd = new GridData();
                l = new Label(grp, SWT.NONE);
                l.setText(al.bundle.getString("info.txt865")+":");
                l.setLayoutData(grpGd);
                grpGd = new GridData();
                btLogFile = new Button(grp, SWT.CHECK);
                btLogFile.setLayoutData(grpGd);
                // The log box only becomes usable once a firmware file has been set.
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
                // Six columns: address, progress bar, old version, new version, transfer message
                // and update status; the SwitchUpdateInfo setters write columns 2 to 5 by index.
                for (int i = 0; i < 6; i++)
                        new TableColumn(statusTable, SWT.NONE);
                statusTable.getColumn(0).setText(al.bundle.getString("ipReq.ip"));
                statusTable.getColumn(1).setText(al.bundle.getString("info.txt869"));
                statusTable.getColumn(2).setText(al.bundle.getString("info.txt870"));
                statusTable.getColumn(3).setText(al.bundle.getString("info.txt871"));
                statusTable.getColumn(4).setText(al.bundle.getString("info.txt872"));
                statusTable.getColumn(5).setText(al.bundle.getString("info.txt868"));

                // One record per address is created before any run, so every later lookup by
                // address finds its row. The bar is laid over column 1 with a TableEditor that
                // fills the cell.
                for (int i = 0; i < ipList.size(); i++) {
                        SwitchUpdateInfo switchUpdateInfo = new SwitchUpdateInfo();
                        this_obj.updateInfo.put(ipList.get(i), switchUpdateInfo);
                        TableItem item = new TableItem(statusTable, SWT.NONE);
                        item.setText(ipList.get(i));
                        ProgressBar bar = new ProgressBar(statusTable, SWT.SMOOTH);
                        bar.setSelection(0);
                        TableEditor editor = new TableEditor(statusTable);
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
                // The count label shows the sizes of the waiting, in-progress, ok and error lists;
                // the same text is rebuilt by the start button and by setSwitchUpdateStatus.
                lUpdateStatus.setText(al.bundle.getString("info.txt868")+": "+this_obj.ipList.size()+" "+al.bundle.getString("info.txt873")
                                +", "+this_obj.ipListInProgress.size()+" "+al.bundle.getString("info.txt874")+", "+this_obj.ipListFinishedOk.size()
                                +" "+al.bundle.getString("info.txt875")+", "+this_obj.ipListFinishedError.size()+" "+al.bundle.getString("info.txt876")+".");
                lUpdateStatus.setLayoutData(grpGd);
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
                grp.setLayout(grpGl);


                container.pack();
                sc.setContent(container);

                GridData shGd = new GridData();
                shGd.grabExcessHorizontalSpace = true;
                shGd.horizontalAlignment=SWT.FILL;
                grp = new Group(shell, SWT.NONE);
                grp.setLayoutData(shGd);
                grpGl = new GridLayout();
                grpGl.numColumns = 3;
                grpGl.makeColumnsEqualWidth = true;
                grpGd = new GridData();
                grpGd.grabExcessHorizontalSpace = true;
                grpGd.horizontalAlignment = SWT.FILL;
                btStartUpdate = new Button(grp, SWT.PUSH);
                btStartUpdate.setText(al.bundle.getString("info.txt878"));
                btStartUpdate.setLayoutData(grpGd);
                // Enabled only once a firmware file is set, by the file dialog, the production
                // preselect or a successful server upload.
                btStartUpdate.setEnabled(false);
                grpGd = new GridData();
                grpGd.grabExcessHorizontalSpace = true;
                grpGd.horizontalAlignment = SWT.FILL;
                btScheduleUpdate= new Button(grp, SWT.PUSH);
                btScheduleUpdate.setText(al.bundle.getString("info.txt879"));
                btScheduleUpdate.setLayoutData(grpGd);
                btScheduleUpdate.setEnabled(false);
                // In the standard variant the schedule button only gets an image; the enable steps
                // after a file is chosen skip it.
                if (Nmpv2LicenseManager.getLicenseManager().isStandardVariant() && GuiApplicationMain.getGuiApplicationMainInstance().appImages.get("pro")!=null)
                        btScheduleUpdate.setImage(GuiApplicationMain.getGuiApplicationMainInstance().appImages.get("pro"));
                grpGd = new GridData();
                grpGd.grabExcessHorizontalSpace = true;
                grpGd.horizontalAlignment = SWT.FILL;
                btClose = new Button(grp, SWT.PUSH);
                btClose.setText(al.bundle.getString("global.buttonClose"));
                btClose.setLayoutData(grpGd);
                grp.setLayout(grpGl);

                //----- SHELL LISTENERS
                shell.addShellListener(new ShellAdapter(){
                        // Closing rules: while an upload runs (closeAllowed false), every close is
                        // vetoed. During a run, the user must confirm, and confirming ends the
                        // run. Otherwise the window closes at once after any client-mode clean-up.
                        public void shellClosed(ShellEvent e) {
                                if (closeAllowed) {
                                        if (inProgress) { // UPDATE PROCEDURE IN PROGRESS
                                                MessageBox mb = new MessageBox(this_obj.shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
                                                mb.setMessage(al.bundle.getString("info.txt880")+"\n"+al.bundle.getString("info.txt881"));
                                                int response = mb.open();
                                                if (response == SWT.NO) {
                                                        e.doit = false;
                                                } else {
                                                        e.doit = true;
                                                        GuiApplicationMain.firmwareUpdateInProgress = false; // SET GLOBAL VARIABLE OFF WHEN WINDOW IS CLOSE
                                                        finishUpdateProcedure();
                                                }
                                        } else { // UPDATE PROCEDURE IS NOT IN PROGRESS
                                                if (al.nmpClientMode) {
                                                        // When no run is active, client mode ends the
                                                        // server-side procedure, unless a task was scheduled
                                                        // with it.
                                                        if (deviceFirmwareUpdateProcedureBean!= null && !wasScheduled) {
                                                                try {
                                                                        deviceFirmwareUpdateProcedureBean.finishUpdateProcedure();
                                                                } catch (Exception ex) {}
                                                        }
                                                }
                                                e.doit = true;
                                                GuiApplicationMain.firmwareUpdateInProgress = false; // SET GLOBAL VARIABLE OFF WHEN WINDOW IS CLOSE

                                        }
                                } else {
                                        e.doit = false;
                                }
                        }
                });

                shell.setLayout(shGl);
                // A null size from calculateWindowSize falls back to the packed size.
                Point windowSize = GuiActions.calculateWindowSize(shell);
                if (windowSize == null) {
                        shell.pack();
                } else {
                        shell.setSize(windowSize);
                }
                shell.setMinimumSize(400,300);
                shell.open();

                //----- BUTTON SELECTION OF FIRMWARE FILE LISTENERS
                btFileSelect.addSelectionListener(new SelectionAdapter(){
                        public void widgetSelected(SelectionEvent e){
                                FileDialog fd = new FileDialog(this_obj.shell, SWT.OPEN | SWT.SINGLE);
                                fd.setText(al.bundle.getString("popup.dev.txt22"));
                                // The dialog opens in the last firmware folder used; a missing or
                                // empty setting gives a null filter path.
                                fd.setFilterPath(al.getApplicationConfigData().get("lastFirmwarePath") == null || al.getApplicationConfigData().get("lastFirmwarePath").equals("") ? null : al.getApplicationConfigData().get("lastFirmwarePath"));
                                String[] filterExt = {"*"};
                                fd.setFilterExtensions(filterExt);
                                String selected = fd.open();
                                if (selected != null) {
                                        this_obj.firmware = new File(selected);
                                        if (this_obj.firmware != null) { // LAST FIRMWARE PATH AND NAME UPDATE
                                                // The folder and name are stored in the application
                                                // config, which the production-mode preselect reads
                                                // when the window is next opened.
                                                al.getApplicationConfigData().put("lastFirmwarePath", this_obj.firmware.getParent());
                                                al.getApplicationConfigData().put("lastFirmwareName", this_obj.firmware.getName());
                                                // For example, a 1,000,000-byte file gives fileSize
                                                // 1954, and with 4 addresses the total bar maximum
                                                // is 7816.
                                                this_obj.fileSize = (int)(this_obj.firmware.length()/512L)+1;
                                                this_obj.maxSize = this_obj.ipList.size() * this_obj.fileSize;
                                                totalBar.setMaximum(this_obj.maxSize);
                                                for (int i = 0; i < this_obj.ipList.size(); i++) {
                                                        SwitchUpdateInfo deviceInfo = this_obj.updateInfo.get(this_obj.ipList.get(i));
                                                        if (deviceInfo != null && deviceInfo.getProgressBar() != null && !deviceInfo.getProgressBar().isDisposed())
                                                                deviceInfo.getProgressBar().setMaximum(this_obj.fileSize);
                                                }
                                                // CLIENT-SERVER SYSTEM UPDATE
                                                if (al.nmpClientMode) {
                                                        startClientServerUpdateProcedure();
                                                        return;
                                                }
                                                // STANDALONE SYSTEM UPDATE
                                                lStatus.setText(this_obj.firmware.getParent());
                                                lName.setText(this_obj.firmware.getName());
                                                btStartUpdate.setEnabled(true);
                                                if (!Nmpv2LicenseManager.getLicenseManager().isStandardVariant()) {
                                                        btScheduleUpdate.setEnabled(true);
                                                }
                                                btLogFile.setEnabled(true);
                                        } else { // THERE IS NO FIRMWARE FILE
                                                btStartUpdate.setEnabled(false);
                                                btScheduleUpdate.setEnabled(false);
                                                btLogFile.setEnabled(false);
                                        }
                                }
                        }
                });

                //----- BUTTON LOG FILE SAVE LISTENERS
                btLogFile.addSelectionListener(new SelectionAdapter(){
                        @Override
                        public void widgetSelected(SelectionEvent e){
                                // Ticking the box opens a save dialog, and cancelling it unticks
                                // the box again. Unticking clears the path, so no log is written.
                                if (btLogFile.getSelection()) {
                                        FileDialog fd = new FileDialog(this_obj.shell, SWT.SAVE | SWT.SINGLE);
                                        fd.setText(al.bundle.getString("info.txt866"));
                                        String[] filterExt = {"*.csv"};
                                        fd.setFilterExtensions(filterExt);
                                        String selected = fd.open();
                                        if (selected != null) {
                                                File f = new File(selected);
                                                lLogPath.setText(f.getAbsolutePath());
                                                this_obj.logFilePath = selected;
                                        } else {
                                                btLogFile.setSelection(false);
                                        }
                                } else {
                                        lLogPath.setText(al.bundle.getString("info.txt867"));
                                        this_obj.logFilePath = null;
                                }
                        }
                });

                //----- BUTTON START UPDATE PROCEDURE LISTENERS
                btStartUpdate.addSelectionListener(new SelectionAdapter(){
                        @Override
                        public void widgetSelected(SelectionEvent e){
                                // The same button starts a run when idle and aborts it when
                                // running, through finishUpdateProcedure.
                                if (!inProgress) {
                                        if (this_obj.ipList.size() > 0) {
                                                // CLEAN PREVIOUS PROCEDURE
                                                for (Object key : updateInfo.keySet().toArray()) {
                                                        if (updateInfo.get(key).getSwitchUpdateStatus() != 0) {
                                                                TableItem ti = updateInfo.get(key).getTableItem();
                                                                if (ti != null && !ti.isDisposed()) {
                                                                        ti.setForeground(ti.getDisplay().getSystemColor(SWT.COLOR_BLACK));
                                                                        ti.setText(2, ""); // OLD VERSION
                                                                        ti.setText(3, ""); // NEW VERSION
                                                                        ti.setText(4, ""); // TFTP CLIENT STATUS
                                                                        ti.setText(5, ""); // DEVICES UPDATE STATUS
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
                                                lUpdateStatus.setText(al.bundle.getString("info.txt868")+": "+this_obj.ipList.size()+" "+al.bundle.getString("info.txt873")
                                                                +", "+this_obj.ipListInProgress.size()+" "+al.bundle.getString("info.txt874")+", "+this_obj.ipListFinishedOk.size()
                                                                +" "+al.bundle.getString("info.txt875")+", "+this_obj.ipListFinishedError.size()+" "+al.bundle.getString("info.txt876")+".");
                                                btStartUpdate.setText(al.bundle.getString("info.txt205"));
                                                if (btFileSelect != null && !btFileSelect.isDisposed())
                                                        btFileSelect.setEnabled(false);
                                                if (btLogFile != null && !btLogFile.isDisposed())
                                                        btLogFile.setEnabled(false);
                                                if (btScheduleUpdate != null && !btScheduleUpdate.isDisposed())
                                                        btScheduleUpdate.setEnabled(false);
                                                if (btClose != null && !btClose.isDisposed())
                                                        btClose.setEnabled(false);
                                                // Set before the run starts, so a second press of
                                                // this button aborts it.
                                                inProgress = true;
                                                if (btLogFile.getSelection()) {
                                                        // The handler appends to the chosen file, and every
                                                        // file handler on the shared logger gets
                                                        // LogShortFormatter so each line is written in short
                                                        // form. A file that cannot be opened only leaves the
                                                        // logger without a file handler.
                                                        logger = Logger.getLogger(GuiLogicAndAdditionalWindows.class.getName());
                                                        logger.setLevel(Level.INFO);
                                                        try {
                                                                logger.addHandler(new FileHandler(this_obj.logFilePath, true));
                                                        } catch (IOException ex) {
                                                                NmpLogManager.getLogManager().debugLog(ex);
                                                        }
                                                        Handler[] handlers = logger.getHandlers();
                                                        for (int i = 0; i < handlers.length; i++) {
                                                                if (handlers[i] instanceof FileHandler)
                                                                        ((FileHandler)handlers[i]).setFormatter(new LogShortFormatter());
                                                        }
                                                }
                                                startUpdateProcedure(this_obj.multiThread);
                                        } else { // NO DEVICES ON LIST
                                                MessageBox mb = new MessageBox(this_obj.shell, SWT.ICON_INFORMATION);
                                                mb.setMessage(al.bundle.getString("info.txt882"));
                                                mb.open();
                                        }
                                } else { // PROCEDURE IS in Progress - abort procedure
                                        finishUpdateProcedure();
                                }
                        }
                });

                // Disables the other controls while the schedule editor is open;
                // displayTimeScheduleFirmUpdateWindow enables them again when the editor is
                // cancelled or the server call fails.
                btScheduleUpdate.addSelectionListener(new SelectionAdapter(){
                        @Override
                        public void widgetSelected(SelectionEvent e){
                                btScheduleUpdate.setEnabled(false);
                                btStartUpdate.setEnabled(false);
                                btFileSelect.setEnabled(false);
                                btLogFile.setEnabled(false);
                                displayTimeScheduleFirmUpdateWindow(this_obj.shell);
                        }
                });

                //----- BUTTON CLOSE LISTENERS
                btClose.addSelectionListener(new SelectionAdapter(){
                        @Override
                        public void widgetSelected(SelectionEvent e){
                                // Goes through the shell-close handler, so its confirmation and
                                // veto rules apply here too.
                                this_obj.shell.close();
                        }
                });


                // AUTO OPEN LAST USED FIRMWARE FILE IN PRODUCTION LICENSE MODE
                if (Nmpv2LicenseManager.getLicenseManager().isModeProduction() && !al.getApplicationConfigData().get("lastFirmwarePath").equals("") && !al.getApplicationConfigData().get("lastFirmwareName").equals("")) {
                        try {
                                String path = al.getApplicationConfigData().get("lastFirmwarePath")+System.getProperty("file.separator")+al.getApplicationConfigData().get("lastFirmwareName");
                                File file = new File(path);
                                if (file != null && file.exists()) {
                                        this_obj.firmware = file;
                                        this_obj.fileSize = (int)(this_obj.firmware.length()/512L)+1;
                                        this_obj.maxSize = this_obj.ipList.size() * this_obj.fileSize;
                                        totalBar.setMaximum(this_obj.maxSize);
                                        for (int i = 0; i < this_obj.ipList.size(); i++) {
                                                SwitchUpdateInfo deviceInfo = this_obj.updateInfo.get(this_obj.ipList.get(i));
                                                if (deviceInfo != null && deviceInfo.getProgressBar() != null && !deviceInfo.getProgressBar().isDisposed())
                                                        deviceInfo.getProgressBar().setMaximum(this_obj.fileSize);
                                        }
                                        // CLIENT-SERVER SYSTEM UPDATE
                                        if (al.nmpClientMode) {
                                                startClientServerUpdateProcedure();
                                                return;
                                        }
                                        // STANDALONE SYSTEM UPDATE
                                        lStatus.setText(this_obj.firmware.getParent());
                                        lName.setText(this_obj.firmware.getName());
                                        btStartUpdate.setEnabled(true);
                                        if (!Nmpv2LicenseManager.getLicenseManager().isStandardVariant()) {
                                                btScheduleUpdate.setEnabled(true);
                                        }
                                        btLogFile.setEnabled(true);

                                } else { // THERE IS NO FIRMWARE FILE 
                                        btStartUpdate.setEnabled(false);
                                        btScheduleUpdate.setEnabled(false);
                                        btLogFile.setEnabled(false);
                                }
                        } catch (Exception e) {
                                NmpLogManager.getLogManager().debugLog(e);
                        }

                }
        }

        /**
         * Applies the constructor's file as the file dialog would: it sets the labels and the bar
         * maxima, and ticks the log box when a log path was given. It then fires the start
         * button's selection listeners directly, so the run starts with the same reset and logging
         * steps as a click. It runs in the constructor, before the event loop.
         */
        private void autoStart() {
                if (firmware != null) {
                        lStatus.setText(firmware.getParent());
                        lName.setText(firmware.getName());
                        this_obj.fileSize = (int)(this_obj.firmware.length()/512L)+1;
                        this_obj.maxSize = this_obj.ipList.size() * this_obj.fileSize;
                        totalBar.setMaximum(this_obj.maxSize);
                        for (int i = 0; i < this_obj.ipList.size(); i++) {
                                SwitchUpdateInfo deviceInfo = this_obj.updateInfo.get(this_obj.ipList.get(i));
                                if (deviceInfo != null && deviceInfo.getProgressBar() != null && !deviceInfo.getProgressBar().isDisposed())
                                        deviceInfo.getProgressBar().setMaximum(this_obj.fileSize);
                        }
                }
                if (logFilePath != null) { // LOG FILE SET
                        // The start listener creates the logger only when this box is ticked, so
                        // ticking it here is what turns on logging for an automatic start.
                        btLogFile.setSelection(true); // SET CHECK BOX ON
                        lLogPath.setText(logFilePath); // LOG FILE SET
                }
                btStartUpdate.setSelection(true);
                btStartUpdate.notifyListeners(SWT.Selection, null);
        }

        /**
         * Standard SWT loop: it dispatches events, sleeps when none are waiting, and returns once
         * the shell is disposed.
         */
        private void eventLoop() {
                while(!shell.isDisposed()){
                        if (!shell.getDisplay().readAndDispatch()){
                                shell.getDisplay().sleep();
                        }
                }
        }      

        /**
         * Builds a FirmwareUpdateTask from the current list, firmware, log path and mode, and
         * opens the schedule editor on it. A start time that is non-null after the editor returns
         * counts as accepted. On accept, every row shows its scheduled time and only Close stays
         * enabled. On cancel, the task is dropped and the controls are enabled again. In client
         * mode the task is also sent to the server, together with the name of the uploaded file.
         */
        private void displayTimeScheduleFirmUpdateWindow(Shell parentShell) {
                FirmwareUpdateTask fut = new FirmwareUpdateTask();
                fut.setMultiThread(this_obj.multiThread);
                fut.setIpList(this_obj.ipList);
                // In client mode no local path is stored; the server-side name from the earlier
                // upload goes with the task instead.
                fut.setFirmwareFilePath(al.nmpClientMode ? null : this_obj.firmware); // -> "null" in client-server mode
                fut.setLogFilePath(this_obj.logFilePath);
                fut.setType(ScheduledTask.TASK_FIRMWARE_UPDATE);
                fut.setDeviceType(FirmwareUpdateTask.DEVICE_MS_CONVERTER);

                new ScheduledTaskEditor(parentShell, fut,false);
                if (fut.getStartTime() != null) {
                        Scheduler.getScheduler().addTask(fut);
                        Date startUpdate = fut.getStartTime().getTime();
                        // The Date getters give the year minus 1900 and a zero-based month, so
                        // both are corrected; values below 10 get a leading zero, so month index 2
                        // becomes "03" and hour 9 becomes "09", in the form year.month.day -
                        // hour:minute.
                        String updateDate = ""+(startUpdate.getYear()+1900)+"."+
                        (startUpdate.getMonth()+1 <= 9 ? "0"+(startUpdate.getMonth()+1) : ""+(startUpdate.getMonth()+1))+"."+
                        (startUpdate.getDate() <= 9 ? "0"+(startUpdate.getDate()): ""+(startUpdate.getDate()))+" - "+
                        (startUpdate.getHours() <= 9 ? "0"+(startUpdate.getHours()) : ""+(startUpdate.getHours()))+":"+
                        (startUpdate.getMinutes() <= 9 ? "0"+(startUpdate.getMinutes()) : ""+(startUpdate.getMinutes()));
                        for (Object key : updateInfo.keySet().toArray())
                                updateInfo.get(key).setSwitchUpdateAdditionalMessage("Scheduled for "+updateDate);
                        btScheduleUpdate.setEnabled(false);
                        btStartUpdate.setEnabled(false);
                        btFileSelect.setEnabled(false);
                        btLogFile.setEnabled(false);
                        btClose.setEnabled(true);
                } else {
                        fut = null;
                        btScheduleUpdate.setEnabled(true);
                        btStartUpdate.setEnabled(true);
                        btFileSelect.setEnabled(true);
                        btLogFile.setEnabled(true);
                        btClose.setEnabled(true);
                        return;
                }
                // CLIENT-SERVER COMMUNICATION 
                // ADD SCHEDULED TASK TO SERVER SCHEDULER TASK LIST
                // COMMUNICATION ONLY AVAILABLE IN CLIENT-SERVER SYSTEM
                if (al.nmpClientMode) {
                        // A failed server call shows a warning and enables the controls again;
                        // wasScheduled then stays false.
                        try {
                                ClientCommands.getClientCommands().getServerScheduler().addNewScheduledFirmwareUpdateTask(fut, serverFileName);
                                wasScheduled = true;
                        } catch (Exception e) {
                                MsgBox.displayBox(btScheduleUpdate.getShell(), SWT.ICON_WARNING, "NMP Client", "NMP Client-Server connection error.\nRestart NMP Client and check NMP Server status.");
                                fut = null;
                                btScheduleUpdate.setEnabled(true);
                                btStartUpdate.setEnabled(true);
                                btFileSelect.setEnabled(true);
                                btLogFile.setEnabled(true);
                                btClose.setEnabled(true);
                        }
                } else { // NMP Standalone
                        Scheduler.getScheduler().addTask(fut);
                        wasScheduled = true;
                }
        }

        /**
         * Holds one device's update record: times, old and new version, transfer message, status
         * text and status code, plus its table row and bar. Setters are called from dispatcher and
         * worker threads; each one stores the value and queues the table change with asyncExec,
         * because SWT widgets may only be touched on the display thread. It also implements the
         * progress interface used by the local transfer.
         */
        final class SwitchUpdateInfo implements FirmwareUpdateProgressBarInterface{

                private String switchUpdateStartTime;
                private String switchUpdateEndTime;
                private String switchOldFirmware;
                private String switchNewFirmware;
                private int switchUpdateStatus; // FOR: NEGATIVE NUMBER = NO STATUS (UNKNOWN OR NOT IN PROGRESS); 0 = SUCCESS; POSITIVE (>= 1) = ERROR
                private String switchUpdateAdditionalMessage;
                private String tftpClientMessage;
                private TableItem tableItem;
                private ProgressBar progressBar;

                /**
                 * The start time is the creation time. Records made with the table rows are reused
                 * by update, so for those it is the time the window was built.
                 */
                public SwitchUpdateInfo() {
                        Calendar now = Calendar.getInstance();
                        SimpleDateFormat formatterDate = new SimpleDateFormat("dd.MM.yyyy");
                        SimpleDateFormat formatterTime = new SimpleDateFormat("HH:mm:ss");
                        String time = formatterTime.format(now.getTime());
                        String date = formatterDate.format(now.getTime());
                        switchUpdateStartTime = date+" "+time;

                        switchOldFirmware = al.bundle.getString("info.txt67");
                        switchNewFirmware = al.bundle.getString("info.txt67");
                        switchUpdateStatus = -1;
                        switchUpdateAdditionalMessage = "";
                        tftpClientMessage = "";
                }

                public int getSwitchUpdateStatus() {
                        return switchUpdateStatus;
                }

                /**
                 * Status 1 paints the row red and also adds fileSize to the total bar, so a failed
                 * device still advances it by one full share. Status 0 paints it dark green. Every
                 * status value, -1 included, rebuilds the count label from the four lists.
                 */
                public void setSwitchUpdateStatus(final int switchUpdateStatus) {
                        this.switchUpdateStatus = switchUpdateStatus;
                        if (tableItem != null && !tableItem.isDisposed()) {
                                tableItem.getDisplay().asyncExec(new Runnable() {
                                        public void run() {
                                                if (switchUpdateStatus == 1) { // ERROR
                                                        tableItem.setForeground(tableItem.getDisplay().getSystemColor(SWT.COLOR_RED));
                                                        updateTotalProgressBarOnError();
                                                } else if (switchUpdateStatus == 0) { // SUCCESS
                                                        tableItem.setForeground(tableItem.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
                                                }
                                                lUpdateStatus.setText(al.bundle.getString("info.txt868")+": "+this_obj.ipList.size()+" "+al.bundle.getString("info.txt873")
                                                        +", "+this_obj.ipListInProgress.size()+" "+al.bundle.getString("info.txt874")+", "+this_obj.ipListFinishedOk.size()
                                                        +" "+al.bundle.getString("info.txt875")+", "+this_obj.ipListFinishedError.size()+" "+al.bundle.getString("info.txt876")+".");

                                        }
                                });
                        }
                }

                public String getSwitchOldFirmware() {
                        return switchOldFirmware;
                }

                /**
                 * A null version is stored as the text "null", so the table cell and the log never
                 * receive a null.
                 */
                public void setSwitchOldFirmware(final String switchOldFirmwareTmp) {
                        if (switchOldFirmwareTmp == null) {
                                this.switchOldFirmware = "null";                                
                        } else {
                                this.switchOldFirmware = switchOldFirmwareTmp;
                        }
                        if (tableItem != null && !tableItem.isDisposed()) {
                                tableItem.getDisplay().asyncExec(new Runnable() {
                                        public void run() {
                                                tableItem.setText(2, switchOldFirmware);
                                        }
                                });
                        }
                }

                public String getSwitchNewFirmware() {
                        return switchNewFirmware;
                }

                /**
                 * Same null handling as the old version; column 3 shows the result.
                 */
                public void setSwitchNewFirmware(final String switchNewFirmwareTmp) {
                        if (switchNewFirmwareTmp == null) {
                                this.switchNewFirmware = "null";
                        } else {
                                this.switchNewFirmware = switchNewFirmwareTmp;
                        }
                        if (tableItem != null && !tableItem.isDisposed()) {
                                tableItem.getDisplay().asyncExec(new Runnable() {
                                        public void run() {
                                                tableItem.setText(3, switchNewFirmware);
                                        }
                                });
                        }
                }

                public String getSwitchUpdateAdditionalMessage() {
                        return switchUpdateAdditionalMessage;
                }

                /**
                 * Stores the message for the log line and shows it in column 5.
                 */
                public void setSwitchUpdateAdditionalMessage(final String switchUpdateAdditionalMessage) {
                        this.switchUpdateAdditionalMessage = switchUpdateAdditionalMessage;
                        if (tableItem != null && !tableItem.isDisposed()) {
                                tableItem.getDisplay().asyncExec(new Runnable() {
                                        public void run() {
                                                tableItem.setText(5, switchUpdateAdditionalMessage);
                                        }
                                });
                        }
                }

                public String getSwitchUpdateStartTime() {
                        return switchUpdateStartTime;
                }

                /**
                 * Despite the set prefix, this stamps the current time as the end time and returns
                 * it; update and updateRemote call it while building the log line.
                 */
                public String setSwitchUpdateEndTime() {
                        Calendar now = Calendar.getInstance();
                        SimpleDateFormat formatterDate = new SimpleDateFormat("dd.MM.yyyy");
                        SimpleDateFormat formatterTime = new SimpleDateFormat("HH:mm:ss");
                        String time = formatterTime.format(now.getTime());
                        String date = formatterDate.format(now.getTime());
                        switchUpdateEndTime = date+" "+time;

                        return switchUpdateEndTime;
                }

                public String getSwitchUpdateEndTime() {
                        return switchUpdateEndTime != null ? switchUpdateEndTime : "not available";
                }

                public String getTftpClientMessage() {
                        return tftpClientMessage;
                }

                /**
                 * Stores the text for the transfer code and shows it in column 4.
                 */
                public void setTftpClientMessage(final String tftpClientMessage) {
                        this.tftpClientMessage = tftpClientMessage;
                        if (tableItem != null && !tableItem.isDisposed()) {
                                tableItem.getDisplay().asyncExec(new Runnable() {
                                        public void run() {
                                                tableItem.setText(4, tftpClientMessage);
                                        }
                                });
                        }
                }

                public TableItem getTableItem() {
                        return tableItem;
                }

                public void setTableItem(TableItem tableItem) {
                        this.tableItem = tableItem;
                }

                public ProgressBar getProgressBar() {
                        return progressBar;
                }

                public void setProgressBar(ProgressBar progressBar) {
                        this.progressBar = progressBar;
                }

                /**
                 * The argument is not used: each call adds exactly one step to the row bar and the
                 * total bar. With fileSize 1954 the row bar is full after 1954 calls, matching the
                 * 512-byte units that fileSize is counted in.
                 */
                @Override
                public void updateProgressBar(int selection) {
                        if (this_obj.shell != null && !this_obj.shell.isDisposed()) {
                                this_obj.shell.getDisplay().asyncExec(new Runnable() {
                                        public void run() {
                                                if (progressBar != null && !progressBar.isDisposed())
                                                        progressBar.setSelection(progressBar.getSelection()+1);
                                                if (totalBar != null && !totalBar.isDisposed())
                                                        totalBar.setSelection(totalBar.getSelection()+1);
                                        }
                                });
                        }
                }

                /**
                 * Sets the row bar to its maximum in one step and adds a full fileSize to the
                 * total bar. updateRemote calls it after code 0, since the server transfer gives
                 * no per-block progress.
                 */
                public void fillProgressBar() {
                        if (this_obj.shell != null && !this_obj.shell.isDisposed()) {
                                this_obj.shell.getDisplay().asyncExec(new Runnable() {
                                        public void run() {
                                                if (progressBar != null && !progressBar.isDisposed())
                                                        progressBar.setSelection(progressBar.getMaximum());
                                                if (totalBar != null && !totalBar.isDisposed())
                                                        totalBar.setSelection(totalBar.getSelection()+fileSize);
                                        }
                                });
                        }
                }

                /**
                 * Adds one device's full share to the total bar; setSwitchUpdateStatus calls it
                 * for every error.
                 */
                public void updateTotalProgressBarOnError() {
                        if (this_obj.shell != null && !this_obj.shell.isDisposed()) {
                                this_obj.shell.getDisplay().asyncExec(new Runnable() {
                                        public void run() {
                                                if (totalBar != null && !totalBar.isDisposed())
                                                        totalBar.setSelection(totalBar.getSelection()+fileSize);
                                        }
                                });
                        }
                }

        }

        /**
         * Server-side procedure handle, obtained during the upload. finishUpdateProcedure and the
         * close handler end it.
         */
        private DeviceFirmwareUpdateProcedure deviceFirmwareUpdateProcedureBean = null;
        /**
         * Server-side update operations; while it is null, every remote status check fails and
         * every remote transfer returns code 4.
         */
        private DeviceFirmwareUpdateMethods deviceFirmwareUpdateMethodsBean = null;
        /**
         * Name of the uploaded file on the server; set on each upload and used by the remote
         * transfer and by scheduling.
         */
        private String serverFileName = null;

        /**
         * Uploads the chosen firmware to the server and prepares the server-side procedure,
         * keeping the window responsive meanwhile. BusyIndicator runs the job on the SWT thread
         * with a busy cursor. The job disables the controls, starts the upload on its own thread,
         * and pumps SWT events until that thread sets done. Success enables start, log and
         * (outside the standard variant) schedule; failure shows an error. File select and Close
         * are always enabled again at the end.
         */
        private void startClientServerUpdateProcedure() {
                if (cpLis == null) {
                        cpLis = new CopyStreamAdapter() {
                                // Called on the upload thread for each transferred chunk. It
                                // updates the upload bar through syncExec, with the byte counts
                                // cast to int.
                                public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {
                                        if (fileUploadBar != null)
                                        {
                                                GuiDisplay.getDisplayInstance().syncExec(new Runnable(){

                                                        public void run(){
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

                        public void run(){
                                // Blocks closing the window until the upload thread is done.
                                closeAllowed = false;
                                btFileSelect.setEnabled(false);
                                btClose.setEnabled(false);
                                btStartUpdate.setEnabled(false);
                                btScheduleUpdate.setEnabled(false);
                                btLogFile.setEnabled(false);
                                lStatus.setText(al.bundle.getString("firmwareUpload.uploading"));
                                fileUploadBar.setSelection(0);
                                Thread thread = new Thread(new Runnable() {
                                        public void run(){
                                                if (shell.isDisposed())
                                                        return;
                                                // Each upload gets a new server name, made of the
                                                // current milliseconds, an underscore and the file
                                                // name; for example 123456 and fw.bin give
                                                // 123456_fw.bin.
                                                serverFileName = System.currentTimeMillis()+"_"+this_obj.firmware.getName();
                                                boolean uploadTest = uploadFirmwareFile(this_obj.firmware, serverFileName);
                                                if (uploadTest) {
                                                        shell.getDisplay().syncExec(new Runnable() {
                                                                public void run(){
                                                                        lStatus.setForeground(lStatus.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
                                                                        lStatus.setText(al.bundle.getString("firmwareUpload.uploaded"));
                                                                }
                                                        });
                                                        // A one-element array lets the UI runnable below
                                                        // read the result set on this thread.
                                                        final boolean[] procedureInitStatus = new boolean[1];
                                                        try {
                                                                if (deviceFirmwareUpdateProcedureBean == null)
                                                                        deviceFirmwareUpdateProcedureBean = ClientCommands.getClientCommands().getDeviceFirmwareUpdateProcedureBean();
                                                                // The server prepares the procedure for the uploaded
                                                                // name; the operations bean is fetched only once.
                                                                // Any exception leaves the status false, which the
                                                                // UI reports as failed.
                                                                procedureInitStatus[0] = deviceFirmwareUpdateProcedureBean.initUpdateProcedure(serverFileName);
                                                                if (procedureInitStatus[0]) {
                                                                        if (deviceFirmwareUpdateMethodsBean == null) {
                                                                                deviceFirmwareUpdateMethodsBean = ClientCommands.getClientCommands().getDeviceFirmwareUpdateMethodsBean();
                                                                                if (deviceFirmwareUpdateMethodsBean != null)
                                                                                        procedureInitStatus[0] = true;
                                                                        }
                                                                }
                                                        } catch (Exception e) {}
                                                        shell.getDisplay().syncExec(new Runnable() {
                                                                public void run(){
                                                                        if (procedureInitStatus[0]) {
                                                                                lStatus.setForeground(lStatus.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
                                                                                lStatus.setText(al.bundle.getString("firmwareUpdate.clientServer.procedureReady"));
                                                                                lStatus.pack();
                                                                                lName.setText(this_obj.firmware.getName());
                                                                                btStartUpdate.setEnabled(true);
                                                                                if (!Nmpv2LicenseManager.getLicenseManager().isStandardVariant()) {
                                                                                        btScheduleUpdate.setEnabled(true);
                                                                                }
                                                                                btLogFile.setEnabled(true);
                                                                        } else {
                                                                                lStatus.setForeground(lStatus.getDisplay().getSystemColor(SWT.COLOR_RED));
                                                                                lStatus.setText(al.bundle.getString("firmwareUpdate.updateFailed"));
                                                                                MsgBox.displayBox(shell, SWT.ICON_ERROR | SWT.OK, "NMP Client", "Update procedure failed...");
                                                                        }
                                                                }
                                                        });
                                                } else {
                                                        shell.getDisplay().syncExec(new Runnable() {
                                                                public void run(){
                                                                        lStatus.setForeground(lStatus.getDisplay().getSystemColor(SWT.COLOR_RED));
                                                                        lStatus.setText(al.bundle.getString("firmwareUpload.uploadError"));
                                                                        fileUploadBar.setSelection(0);
                                                                }
                                                        });
                                                        MsgBox.displayBox(shell, SWT.ICON_ERROR | SWT.OK, "NMP Client", "Firmware file upload error!");
                                                }
                                                // done is set before wake, so the sleeping display
                                                // returns and the loop below sees it.
                                                done = true;
                                                shell.getDisplay().wake();
                                        }                               
                                });     
                                thread.start();

                                // Pumps events until the upload thread finishes or the shell is
                                // disposed; this keeps the progress updates from syncExec flowing.
                                while(done != true && !shell.isDisposed()){
                                        if (!shell.getDisplay().readAndDispatch()){
                                                shell.getDisplay().sleep();
                                        }
                                }
                                btFileSelect.setEnabled(true);
                                btClose.setEnabled(true);
                                closeAllowed = true;
                        }
                };
                // showWhile returns only after longJob returns, which in turn waits for the upload
                // thread.
                BusyIndicator.showWhile(shell.getDisplay(), longJob);
        }

        /**
         * Uploads the firmware to the server over FTPS. It makes up to 3 login attempts, pausing
         * 500 ms after each, then switches to passive binary mode, opens a store stream and copies
         * the file through cpLis so the upload bar follows. It returns false when the file does
         * not exist, the client cannot be created, every login fails, the server's reply is not
         * 1xx, or any exception occurs.
         */
        private boolean uploadFirmwareFile(File firmwareFile, String serverFileName) {
                if (firmwareFile.exists()) {
                        FtpsOperations ftp = null;
                        try {
                                ftp = new FtpsOperations(true);
                        } catch (Exception e) {}
                        boolean connectionTest = false;
                        int tryCount = 0;
                        if (ftp != null) {
                                do {
                                        connectionTest = ftp.connectAndLogin(ClientCommands.getClientCommands().getNmps_ip_address(), ServerConfigurations.ftpPort, ServerConfigurations.ftpUser, ServerConfigurations.ftpPass);
                                        try {
                                                Thread.sleep(500);
                                        } catch (InterruptedException e) {}
                                        // Trace: attempt one leaves tryCount at 1, attempt two at
                                        // 2 and attempt three at 3, so a third failure ends the
                                        // loop.
                                        tryCount++;
                                } while (connectionTest != true && tryCount <= 2);
                        }    

                        if (connectionTest) {
                                try {
                                        ftp.setPassiveMode(true);
                                        ftp.binary(); // SET BINARY MODE TO FILE XFR
                                        final OutputStream out = ftp.storeFileStream(serverFileName);
                                        boolean uploadTest = false;
                                        // A 1xx reply means the server is ready to receive data;
                                        // anything else skips the copy and returns false.
                                        if (!FTPReply.isPositivePreliminary(ftp.getReplyCode())){
                                                uploadTest = false;
                                        } else {
                                                uploadTest = ftp.uploadFile(firmwareFile.getAbsolutePath(), out, cpLis);
                                        }
                                        // Logs out and disconnects on both the success path and
                                        // the rejected path before the result is returned.
                                        ftp.logout();
                                        ftp.disconnect();
                                        return uploadTest;                              
                                } catch (Exception ftpe) {
                                        NmpLogManager.getLogManager().debugLog(ftpe);
                                }
                                return false;
                        }
                        return false;
                }
                return false;
        }

        /**
         * Client-mode counterpart of update. The device status, the transfer and the after-update
         * check are asked of the server through the operations bean, so they all fail while that
         * bean is null. The file header is still checked locally. Since the server gives no block
         * progress, the row bar is filled in one step on code 0. The list moves, outcome rules and
         * log line are the same as in update.
         */
        private void updateRemote(final String deviceAddress) {
                DeviceObject deviceObject = DevicesList.getDevicesListInstance().getDeviceObject(deviceAddress);
                EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_INFO, al.bundle.getString("msg.txt20"), false);

                SwitchUpdateInfo switchUpdateInfo = null;
                if (updateInfo.containsKey(deviceAddress)) {
                        switchUpdateInfo = updateInfo.get(deviceAddress);
                } else {
                        switchUpdateInfo = new SwitchUpdateInfo();
                        updateInfo.put(deviceAddress, switchUpdateInfo);
                }

                if (deviceObject != null) {
                        // CHECK DEVICE STATUS
                        boolean deviceStatus = checkRemoteDeviceStatus(deviceObject);

                        ipList.remove(deviceAddress);
                        ipListInProgress.add(deviceAddress);
                        switchUpdateInfo.setSwitchUpdateStatus(-1);

                        if (deviceStatus) {
                                // DEVICE STATUS IS CORRECT
                                switchUpdateInfo.setSwitchOldFirmware(ConverterMibDataResolver.multiPortConverterDataResolver(deviceObject.getDeviceHashMapDataSNMP().get("agentFirmware.0"), "agentFirmware.0")); 
                                boolean fileTest = fileTest(this_obj.firmware, deviceObject.getDeviceType());
                                if (fileTest) {
                                        // FILE PASSES QUALITY TEST
                                        deviceObject.setDeviceStatus(DeviceTypeAndStatus.STATUS_FIRMWARE_UPDATE, true);
                                        int messageCode = tftpRemoteUpdate(deviceObject, switchUpdateInfo);
                                        // Filled only for code 0; on any other code the row bar
                                        // stays where it was.
                                        if (messageCode == 0)
                                                switchUpdateInfo.fillProgressBar();
                                        switchUpdateInfo.setTftpClientMessage(msg.get(messageCode));          
                                        // Unlike update, the follow-up message here does not
                                        // depend on the code.
                                        switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("msg.txt13"));
                                        // The after-update check is done on the server.
                                        boolean afterUpdateTest = checkRemoteDeviceAvailiability(deviceObject, true);
                                        if (afterUpdateTest && messageCode == 0) {
                                                // AFTER FIRMWARE UPDATE TEST IS OK
                                                switchUpdateInfo.setSwitchNewFirmware(ConverterMibDataResolver.multiPortConverterDataResolver(
                                                                deviceObject.getDeviceHashMapDataSNMP().get("agentFirmware.0"),
                                                                "agentFirmware.0"));
                                                switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("msg.txt18"));
                                                EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_OK, al.bundle.getString("msg.txt18"), false);
                                                ipListInProgress.remove(deviceAddress);
                                                ipListFinishedOk.add(deviceAddress);
                                                switchUpdateInfo.setSwitchUpdateStatus(0);
                                        } else if (afterUpdateTest && messageCode != 0) {
                                                switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt697"));
                                                EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, al.bundle.getString("info.txt697"),false);
                                                ipListInProgress.remove(deviceAddress);
                                                ipListFinishedError.add(deviceAddress);
                                                switchUpdateInfo.setSwitchUpdateStatus(1);
                                        } else {
                                                switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt698"));
                                                EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, al.bundle.getString("info.txt698"),false);
                                                ipListInProgress.remove(deviceAddress);
                                                ipListFinishedError.add(deviceAddress);
                                                switchUpdateInfo.setSwitchUpdateStatus(1);
                                        }
                                } else {
                                        // FILE DO NOT PASSES QUALITY TEST
                                        switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt699"));
                                        EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, al.bundle.getString("info.txt699"),false);
                                        ipListInProgress.remove(deviceAddress);
                                        ipListFinishedError.add(deviceAddress);
                                        switchUpdateInfo.setSwitchUpdateStatus(1);
                                }
                        } else {
                                // DEVICE STATUS IS UNAVAILABLE
                                switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt859"));
                                EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, al.bundle.getString("info.txt859"), false);
                                ipListInProgress.remove(deviceAddress);
                                ipListFinishedError.add(deviceAddress);
                                switchUpdateInfo.setSwitchUpdateStatus(1);
                        }
                } else {
                        // DEVICE LOST FROM LIST
                        switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt860"));
                        EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, al.bundle.getString("info.txt860"), false);
                        ipListInProgress.remove(deviceAddress);
                        ipListFinishedError.add(deviceAddress);
                        switchUpdateInfo.setSwitchUpdateStatus(1);
                }

                if (logger != null)
                        logger.info(new StringBuilder(String.valueOf(deviceAddress)).append(";")
                                        .append(switchUpdateInfo.getSwitchUpdateStartTime()).append(";")
                                        .append(switchUpdateInfo.setSwitchUpdateEndTime()).append(";")
                                        .append(switchUpdateInfo.getSwitchOldFirmware()).append(";")
                                        .append(switchUpdateInfo.getSwitchNewFirmware()).append(";")
                                        .append(switchUpdateInfo.getTftpClientMessage()).append(";")
                                        .append(switchUpdateInfo.getSwitchUpdateAdditionalMessage())
                                        .toString());

        }

        /**
         * Returns false when the operations bean is missing or the call throws, which ends the
         * device as an error.
         */
        private boolean checkRemoteDeviceStatus(DeviceObject device) {
                try {
                        if (deviceFirmwareUpdateMethodsBean == null)
                                return false;
                        return deviceFirmwareUpdateMethodsBean.checkUpdatedDeviceStatus(device.getDeviceAddress());
                } catch (Exception e) {
                        return false;
                }
        }

        /**
         * Marks the device as resetting, asks the server whether it answered after the update,
         * then clears the status and refreshes the device on the current thread. A missing bean
         * gives false. An exception ends the method with whatever result had been reached.
         */
        private boolean checkRemoteDeviceAvailiability(DeviceObject device, boolean applyResetStatus) {
                device.setDeviceStatus(DeviceTypeAndStatus.STATUS_RESSETING, true);
                boolean testSwitch = false;
                try {
                        if (deviceFirmwareUpdateMethodsBean != null) {
                                testSwitch = deviceFirmwareUpdateMethodsBean.checkAfterUpdateAvailability(device.getDeviceAddress(), false);
                                device.setDeviceStatus(DeviceTypeAndStatus.STATUS_NO_STATUS, true);
                                GuiActions.getGuiActionsInstance().remoteDeviceRefreshAction_NoThreaded(device);                               
                        } else {
                                testSwitch = false;
                        }
                } catch (Exception e) {
                }
                return testSwitch;
        }

        /**
         * Marks the device as being updated and asks the server to send the named file to it. A
         * missing bean or an exception returns 4, so those cases show the text for code 4.
         */
        private int tftpRemoteUpdate(DeviceObject device, SwitchUpdateInfo switchUpdateInfo) {
                device.setDeviceStatus(DeviceTypeAndStatus.STATUS_FIRMWARE_UPDATE, true);
                switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("msg.txt4"));

                try {
                        if (deviceFirmwareUpdateMethodsBean == null)
                                return 4;
                        return deviceFirmwareUpdateMethodsBean.updateDeviceFirmware(device.getDeviceAddress(), serverFileName);
                } catch (Exception e) {
                        NmpLogManager.getLogManager().debugLog(e);
                        return 4;
                }
        }

        /**
         * Builds the summary sent to a scheduled task: a header, the ok count when it is not zero,
         * the error count when it is not zero, and then one line per failed address with its name
         * and location while it is still in the device list. For example, 3 ok and 1 error give
         * both count sentences and one device line. It returns null if building the text throws.
         */
        public String getNotification() {
                try {
                        String statInfo = "Scheduled firmware update task has been finished.\n\n"+
                                        (ipListFinishedOk.size() != 0 ? ipListFinishedOk.size()+" devices were updated successfully.\n\n" : "")+
                                        (ipListFinishedError.size() != 0 ? ipListFinishedError.size()+" devices were not updated or NMP Server could not check the device status after the firmware update.\n\nPlease check the  following devices:\n" : "");
                        if (ipListFinishedError.size() != 0) {
                                for (int i = 0; i < ipListFinishedError.size(); i++) {
                                        DeviceObject tmp_dev = DevicesList.getDevicesListInstance().getDeviceObject(ipListFinishedError.get(i));
                                        statInfo += " - "+ipListFinishedError.get(i)+(tmp_dev != null ? "(Name: "+tmp_dev.getDeviceName()+", Location: "+tmp_dev.getDeviceLocation()+")" : "")+"\n";
                                }
                                return statInfo;
                        } else {
                                return statInfo;
                        }
                } catch (Exception e) {
                        return null;
                }
        }
}
