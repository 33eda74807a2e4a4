/*
 * Runs a firmware rollout over a list of device addresses and leaves the per-device work to
 * subclasses: update, the status and availability checks, and the external FTP path.
 * initStartUpdateProcedure is the entry point. It rejects an empty list, pushes a summary status
 * and fetches the logger, then either starts the internal procedure or hands the external FTP
 * settings to the subclass. startUpdateProcedure runs update for each address, either one after
 * another on a single thread or through a dispatcher that keeps up to ten device threads running.
 * finishUpdateProcedure unlocks the device list, rechecks devices left unfinished, releases the
 * logger and restores the saved polling limit.
 */
package com.selvevio.deviceOperationLogic.firmwareUpdate;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.server.ServerSettings;
import com.selvevio.client_server.server.launcher.websockets.firmwareUpdate.FirmwareUpdateServletController;
import com.selvevio.client_server.server.restApi.exceptions.CustomException;
import com.selvevio.client_server.server.restApi.exceptions.ExceptionCode;
import com.selvevio.client_server.server.restApi.model.nmp.device.ExternalFtpWrapper;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.gui.GuiActions;
import com.selvevio.log.NmpLogManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.http.HttpStatus;

public abstract class FirmwareUpdate {

    /**
     * Points to this same instance; the dispatcher and the device threads synchronize, wait and
     * notify on it.
     */
    public FirmwareUpdate this_obj;
    protected ApplicationLogic al;
    /**
     * Stays -1 until the constructor finds an address that the device list knows; it then takes
     * that device's type.
     */
    protected int deviceType = -1;
    protected String firmwareFilePath;
    protected File firmware;
    protected String originalFileName;
    public boolean deleteFirmware;

    protected List<String> ipList;
    protected int ipListSize;
    protected boolean isHttps = false;
    private boolean multiThread = false;

    /**
     * Holds either the sequential worker or the multi-mode dispatcher; finishUpdateProcedure stops
     * it as its last step.
     */
    private Thread updateProcedureThread;
    /**
     * Maps each address to its running device thread in multi mode, guarded by this_obj. When it
     * becomes empty while ipList is also empty, the procedure ends.
     */
    private HashMap<String, Thread> multiUpdateThreads;
    /**
     * Holds the non-user polling thread limit saved before the update; finishUpdateProcedure
     * restores it only when it is non-zero.
     */
    public int maxPollThread;

    /**
     * Caps the number of device threads running at once in multi mode. currentConcurentProcedures
     * counts threads started and not yet finished, and it changes only while this_obj is held.
     */
    private int maxConcurentProcedures = 10;
    public int maxConcurentProceduresExternalFtp = 20;
    private int currentConcurentProcedures = 0;

    /**
     * Only their contents and sizes are read in this class: the sizes go into the summary text,
     * and the in-progress and error entries are rechecked when the procedure finishes.
     */
    protected ArrayList<String> ipListInProgress;
    protected ArrayList<String> ipListFinishedOk;
    protected ArrayList<String> ipListFinishedError;
    protected HashMap<String, SwitchUpdateInfo> updateInfo;

    protected boolean inProgress = false;
    /**
     * In multi mode this is set to isHttps when a device thread is dispatched. With HTTPS the next
     * device waits until the current update returns; without HTTPS it stays false and only the cap
     * applies.
     */
    protected boolean uploadInProgress = false;
    protected Logger logger;
    public int totalProgressBar;

    public String totalUpdateStatus;

    public boolean externalFtp = false;
    public ScheduledThreadPoolExecutor executor = null;

    public int getTotalProgressBar() {
        return totalProgressBar;
    }

    public void setTotalProgressBar(int totalProgressBar) {
        this.totalProgressBar = totalProgressBar;
    }

    /**
     * Adds one to the total bar and pushes the new value under totalProgress, so 3 becomes 4.
     */
    public void updateTotalProgress(){
        setTotalProgressBar(totalProgressBar+1);
        FirmwareUpdateServletController.getInstance().updateFirmwareTotalProgress("totalProgress",totalProgressBar);
    }

    /**
     * Moves the bar exactly as updateTotalProgress does, so a device that failed still advances it
     * by one step.
     */
    public void updateTotalProgressBarOnError() {
        setTotalProgressBar(totalProgressBar+1);
        FirmwareUpdateServletController.getInstance().updateFirmwareTotalProgress("totalProgress",totalProgressBar);
    }

    public  void updateTotalUpdateStatus(String status){
        totalUpdateStatus = status;

        FirmwareUpdateServletController.getInstance().updateFirmwareTotalStatus("globalStatusText", totalUpdateStatus);
    }

    private ExternalFtpWrapper externalFtpWrapper;

    /**
     * ipList is stored by reference, and multi mode removes entries from it as it dispatches them.
     */
    public FirmwareUpdate(String firmwareFilePath, List<String> ipList, boolean https, boolean multiThread, boolean externalFtp, boolean deleteFile, ExternalFtpWrapper exFtpWrapper) {

        this_obj = this;
        al = ApplicationLogic.getApplicationLogicInstance();
        ipListInProgress = new ArrayList<>();
        ipListFinishedOk = new ArrayList<>();
        ipListFinishedError = new ArrayList<>();
        updateInfo = new HashMap<>();

        this.firmwareFilePath = firmwareFilePath;
        this.ipList = ipList;
        // Keeps looking up addresses until one resolves to a known device; later addresses do not
        // change the type once it is set.
        for(String adr : ipList) {
            if(deviceType == -1) {
                DeviceObject d = DevicesList.getDevicesListInstance().getDeviceObject(adr);
                deviceType = d!=null ? d.getDeviceType(): -1;
            }
        }
        // Captured before any dispatching, so the summary text still shows the original count
        // after multi mode has emptied ipList.
        ipListSize = ipList.size();
        this.isHttps = https;
        this.multiThread = multiThread;
        this.externalFtp = externalFtp;
        this.deleteFirmware = deleteFile;
        this.externalFtpWrapper = exFtpWrapper;

        // A null or empty path leaves firmware and originalFileName null.
        if(firmwareFilePath != null && !firmwareFilePath.equals("")) {
            // The dataDir property and the relative path are joined as plain strings with no
            // separator added, so the path must supply its own.
            String filePath = ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("dataDir") + firmwareFilePath;
            File fw = new File(filePath);
            originalFileName = fw.getName();
            firmware = fw;
        }
    }

    // check update procedureType
    public void startUpdateProcedure() {

        // Saves the current limit and caps non-user polling at one thread while the update runs;
        // finishUpdateProcedure puts the limit back.
        maxPollThread = GuiActions.getGuiActionsInstance().getMaxThreadsNonUser();
        GuiActions.getGuiActionsInstance().setMaxThreadsNonUser(1);

        inProgress = true;
        FirmwareUpdateServletController.getInstance().updateFirmwareProcessStatus(true);

        // logger is assigned only in initStartUpdateProcedure, so that method has to run before
        // this point is reached.
        if(!multiThread) {
            logger.fine("DEBUG: one by one update procedure");
            one_by_one_UpdateProcedure();
        }
        else {
            logger.fine("DEBUG: multi update procedure");
            multi_UpdateProcedure();
        }
    }

    public void one_by_one_UpdateProcedure() {
        updateProcedureThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Iterates over a snapshot array, so each address is updated once and in list
                // order, with each update finishing before the next starts.
                String[] ip_tmpArr = new String[ipList.size()];
                ipList.toArray(ip_tmpArr);

                for(int i=0; i<ip_tmpArr.length; i++) {
                    update(ip_tmpArr[i]);
                }
                // all devices are updated
                finishUpdateProcedure();
            }
        });

        updateProcedureThread.setName("firmware update thread");
        updateProcedureThread.start();
    }

    public void multi_UpdateProcedure() {
        multiUpdateThreads = new HashMap<>();
        updateProcedureThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Dispatches until ipList is empty but never calls finishUpdateProcedure itself;
                // the last device thread to finish does that.
                while(ipList.size() > 0) {
                    // Starts a device only if a slot is free and no HTTPS upload is still pending.
                    if(currentConcurentProcedures < maxConcurentProcedures && !uploadInProgress) {
                        uploadInProgress = isHttps;
                        String deviceAddress = ipList.get(0);
                        final FirmwareUpdate this_Object = this_obj;

                        Thread updateThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                update(deviceAddress);
                                // Releases the HTTPS gate so that the dispatcher can start the
                                // next device.
                                uploadInProgress = false;
                                boolean allDone;
                                // Frees the slot, drops this device's entry and tests for
                                // completion under the same lock the dispatcher uses, then wakes
                                // the dispatcher if it is waiting.
                                synchronized (this_Object) {
                                    // one update procedure is finished, free one from pool
                                    currentConcurentProcedures--;

                                    multiUpdateThreads.remove(deviceAddress);
                                    allDone = multiUpdateThreads.size() == 0 && ipList.isEmpty();

                                    this_Object.notify();
                                }

                                // The thread whose removal empties the map, once no addresses
                                // remain, ends the whole procedure.
                                if(allDone) {
                                    finishUpdateProcedure();
                                }
                            }
                        });

                        updateThread.setName("update single device thread "+deviceAddress);

                        // The entry is added, and the count raised, before the thread starts, so
                        // the thread's own removal and allDone test always see it.
                        synchronized (this_obj) {
                            ipList.remove(0);
                            currentConcurentProcedures++;
                            multiUpdateThreads.put(deviceAddress, updateThread);
                        }
                        updateThread.start();
                    }
                    else {
                        // Rechecks the condition under the lock before waiting, so a slot freed
                        // between the outer test and here is not missed. For example, with 25
                        // addresses and no HTTPS, 10 start, the dispatcher waits, and each
                        // finishing thread lets one more start.
                        synchronized (this_obj) {
                            try
                            {
                                if(currentConcurentProcedures >= maxConcurentProcedures || uploadInProgress)
                                    this_obj.wait();
                            }
                            catch(InterruptedException e)
                            {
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

    public void finishUpdateProcedure() {
        logger.fine("DEBUG: Finish update procedure");
        DevicesList.getDevicesListInstance().unlockDeviceList();
        inProgress = false;
        // In multi mode, stops any device threads still running and rechecks each of those devices
        // on its own thread.
        if(multiThread && multiUpdateThreads!=null && multiUpdateThreads.size() > 0) {
            Object keys[] = multiUpdateThreads.keySet().toArray();
            for(Object k : keys) {
                Thread t = multiUpdateThreads.get(k);
                if(t != null) {t.stop();}

                final DeviceObject deviceObject = DevicesList.getDevicesListInstance().getDeviceObject((String) k);
                if(deviceObject != null) {
                    Thread tmpThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            checkDeviceAvailiability(deviceObject, false, false);
                        }
                    });
                    tmpThread.setName("finish update procedure thread");
                    tmpThread.start();
                }
            }
            multiUpdateThreads.clear();
        }
        else {
            // Otherwise rechecks the devices listed as in progress or failed, each on a separate
            // thread, so that finishing does not wait on the devices.
            for(int i=0; i<ipListInProgress.size(); i++) {
                final DeviceObject deviceObject = DevicesList.getDevicesListInstance().getDeviceObject(ipListInProgress.get(i));
                if(deviceObject != null) {
                    Thread tmpThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            checkDeviceAvailiability(deviceObject, false, false);
                        }
                    });
                    tmpThread.setName("finish update procedure thread");
                    tmpThread.start();
                }
            }
            for(int i=0; i<ipListFinishedError.size(); i++) {
                final DeviceObject deviceObject = DevicesList.getDevicesListInstance().getDeviceObject(ipListFinishedError.get(i));
                if(deviceObject != null) {
                    Thread tmpThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            checkDeviceAvailiability(deviceObject, false, false);
                        }
                    });
                    tmpThread.setName("finish update procedure thread");
                    tmpThread.start();
                }
            }
        }

        // Removes cancelled tasks from the external FTP executor's queue and then shuts it down.
        if(externalFtp && executor!= null) {
            executor.purge();
            executor.shutdown();
        }

        FirmwareUpdateServletController.getInstance().updateFirmwareProcedureFinished();

        // Closes and removes every handler, switches the logger off and clears the field; a later
        // run gets a new logger from initStartUpdateProcedure.
        if(logger!=null) {
            Handler[] handlers = logger.getHandlers();
            if(handlers!=null) {
                for(int h=0; h<handlers.length; h++) {
                    handlers[h].close();
                    logger.removeHandler(handlers[h]);
                }
            }
            logger.setLevel(Level.OFF);
            logger = null;
        }

        // restore the polling thread limit saved in startUpdateProcedure
        if(maxPollThread!=0)
            GuiActions.getGuiActionsInstance().setMaxThreadsNonUser(maxPollThread);

        // This comes last because in sequential mode finishUpdateProcedure runs on this very
        // thread.
        if(updateProcedureThread!=null) updateProcedureThread.stop();
    }

    /**
     * Called once per address, either on the sequential worker or concurrently on device threads
     * in multi mode.
     */
    public abstract void update(String deviceIP);

    public abstract void startExternalFtpUpdateProcedure(boolean isFTPS, String ftpServerLocalIp, String ftpPort, String user,String pass, String max, String filePath, String fileName);

    public abstract boolean checkDeviceStatus(DeviceObject deviceObject);

    /**
     * finishUpdateProcedure calls this with quick and update both false.
     */
    public abstract boolean checkDeviceAvailiability(DeviceObject deviceObject, boolean quick, boolean update);


    /**
     * Acts as a toggle: it starts a run when none is in progress and otherwise finishes the
     * current one. The empty-list CustomException is caught below and only printed, so nothing
     * reaches the caller.
     */
    public void initStartUpdateProcedure() {
        try {
            if(!inProgress) {
                if(ipList.size() <= 0) {
                    throw new CustomException(ExceptionCode.FU001, HttpStatus.NO_CONTENT);
                }

                // Summary built from ipListSize and the current sizes of the three lists, for
                // example total 5 with 0 in progress, 0 ok and 0 errors at the start.
                String info = al.bundle.getString("info.txt868")+": "+ipListSize+al.bundle.getString("info.txt873")+", "+ipListInProgress.size()+al.bundle.getString("info.txt874")+", "+ipListFinishedOk.size()+" "+al.bundle.getString("info.txt875")+", "+ipListFinishedError.size()+al.bundle.getString("info.txt876")+".";
                updateTotalUpdateStatus(info);

                inProgress = true;
                FirmwareUpdateServletController.getInstance().updateFirmwareProcessStatus(inProgress);
                logger = NmpLogManager.getLogManager().getLogger(NmpLogManager.DefaultLogger.DeviceCommunication);
                // writing configuration value deleteFwFile to True or False
                al.getApplicationConfigData().put("deleteFwFile", deleteFirmware ? "true" : "false");
                if (!externalFtp) {
                    startUpdateProcedure();
                }else{
                    // With externalFtp set but no wrapper, neither procedure starts.
                    if(externalFtpWrapper != null){
                        boolean isFTPS = externalFtpWrapper.isFtpsEnabled();
                        String ftpServerLocalIp = externalFtpWrapper.getFtpServerIp();
                        String ftpPort = externalFtpWrapper.getFtpPort();
                        String user = externalFtpWrapper.getFtpUser();
                        String pass = externalFtpWrapper.getFtpPass();
                        String maxClients = externalFtpWrapper.getFtpMaxClients();
                        String filePath = externalFtpWrapper.getFilePath();
                        String fileName = externalFtpWrapper.getFirmwareName();
                        startExternalFtpUpdateProcedure(isFTPS, ftpServerLocalIp, ftpPort, user,pass,maxClients, filePath, fileName);
                    }
                }
            } else {
                finishUpdateProcedure();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
