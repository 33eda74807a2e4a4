/*
 * Runs and tears down a firmware update of JSON-API switches, either through an external FTP
 * server or through per-device worker threads. startExternalFtpUpdateProcedure saves the non-user
 * poll thread limit, sets it to 1, and queues one UpdateTask per IP on a scheduled executor.
 * finishUpdateProcedure undoes that state: it stops the worker threads, starts a device
 * availability check for each tracked IP, shuts the executor down, and updates the SWT buttons. It
 * then closes the logger, restores the saved thread limit and reports the outcome to any scheduled
 * task. The two methods share inProgress, executor, logger and maxPollThread, so finish must
 * follow start.
 */
package com.selvevio.device.jsonApiSwitches;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.beans.DeviceFirmwareUpdateProcedure;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.gui.GuiActions;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager;
import com.selvevio.tools.scheduler.FirmwareUpdateTask;
import com.selvevio.tools.scheduler.ScheduledTask;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

@SuppressWarnings("deprecation")
public class JsonApiSwitchFirmwareUpdateProcedure
{
    /**
     * The anonymous UI Runnable and startExternalFtpUpdateProcedure both dereference this field,
     * so it must be assigned before either method runs or they throw NullPointerException.
     */
    private JsonApiSwitchFirmwareUpdateProcedure this_obj;
    private boolean inProgress = false;
    /**
     * Chooses how finishUpdateProcedure finds devices: from multiUpdateThreads when true, or from
     * ipListInProgress and ipListFinishedError when false.
     */
    private boolean multiThread = false;
    private boolean externalFtp = false;

    private Thread updateProcedureThread;
    /**
     * Keys are passed to getDeviceObject as Strings, so each key is the device identifier and each
     * value is the worker thread updating that device.
     */
    private HashMap<String,Thread> multiUpdateThreads ;

    private ArrayList<String> ipListInProgress;
    private ArrayList<String> ipListFinishedError;
    private Logger logger;

    private boolean debug = true;

    /**
     * Core pool size of the executor in startExternalFtpUpdateProcedure, independent of the
     * ftpMaxClients setting.
     */
    private int maxConcurentProceduresExternalFtp = 20;
    private ApplicationLogic al;

    private Shell shell ;
    private Button btStartUpdate;
    private Button btFileSelect;
    private Button btLogFile;
    private Button btScheduleUpdate;
    private Button btClose;
    /**
     * Thread limit saved at start. A value of 0 means nothing was saved, so finish leaves the
     * limit unchanged.
     */
    private int maxPollThread;
    private FirmwareUpdateTask scheduledTask;
    /**
     * Finishes the update procedure
     */
    private void finishUpdateProcedure()
    {
    	if(debug)
        {
            if(logger != null)logger.info("DEBUG: Finish update procedure");
        }
        inProgress = false ;

        // Exceptions from the bean are swallowed so that the thread, executor, UI and logger
        // cleanup below still runs.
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

        if(multiThread && multiUpdateThreads != null && multiUpdateThreads.size() > 0)
        {
            // Iterates over an array copy of the keys, so the map is not walked while it is later
            // cleared.
            for(Object key : multiUpdateThreads.keySet().toArray())
            {
                Thread thread = (Thread) multiUpdateThreads.get(key);
                if(thread != null)thread.stop();
                // Each availability check runs on its own thread, so finishing does not wait on
                // slow or unreachable devices.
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
            // A device listed both in progress and finished with error is checked twice, once for
            // each list.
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


        // shutdown refuses new tasks; under ScheduledThreadPoolExecutor's default policy, delayed
        // tasks already queued still run.
        if(externalFtp)
        {
            if(executor != null)
            {
            	executor.purge();
            	executor.shutdown();
            }
        }

        if (shell != null)
        {
            // syncExec blocks until the SWT UI thread has run this block, and each widget is
            // checked for disposal because the dialog may already be closed.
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
                    	// The schedule button is disabled only for non-standard license variants.
                    	if(!Nmpv2LicenseManager.getLicenseManager().isStandardVariant())this_obj.btScheduleUpdate.setEnabled(false);
                	}
                    if(this_obj.btClose != null && !this_obj.btClose.isDisposed())this_obj.btClose.setEnabled(true);
                }
            });
        }

        if(logger != null)
        {
            // Closing and removing the handlers releases their outputs. Setting the level to OFF
            // and nulling the field makes every later logger != null check skip logging.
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
        
        if(maxPollThread != 0)
		{
			GuiActions.getGuiActionsInstance().setMaxThreadsNonUser(maxPollThread);
		}
        
        if(scheduledTask != null)
		{
        	// In server mode the notification is sent before the status changes to FINISHED.
        	if(al.nmpServerMode)scheduledTask.sendTaskStatusNotification(getNotification());
			scheduledTask.setStatus(ScheduledTask.TASK_STATUS_FINISHED);
		}
        // Runs after all other cleanup has completed.
        if(this.updateProcedureThread !=null)this.updateProcedureThread.stop();
    }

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
        if(debug && logger != null)
        {
            logger.info("DEBUG: Start External FTP Server Update Procedure (ftps = " + ftpsEnabled + ", " + ftpServerIp+ ", " + ftpPort+ ", " + ftpMaxClients + ", " + filePath+ ", " +  firmwareName + ")");
        }

        // The saved value is restored in finishUpdateProcedure. Until then, non-user polling is
        // limited to one thread.
        maxPollThread = GuiActions.getGuiActionsInstance().getMaxThreadsNonUser();
		GuiActions.getGuiActionsInstance().setMaxThreadsNonUser(1);

        inProgress = true;

        if(logger != null)logger.info("Device IP address;Start time;End time;Old revision;New revision;Update status");

        // Null or non-numeric input falls back to 10; for example, "abc" gives 10 and "5" gives 5.
        try {
            max_ftp_downloads = Integer.parseInt(ftpMaxClients);
        } catch (Exception ex) {
            max_ftp_downloads = 10;
        }

        executor = new ScheduledThreadPoolExecutor(maxConcurentProceduresExternalFtp);

        // Copies the IP list so that the loop works on a fixed snapshot.
        final String ipList[] = new String[this_obj.ipList.size()];
        this_obj.ipList.toArray(ipList);

        for(int i = 0; i < ipList.length; i++)
        {
            final UpdateTask updateTask = new UpdateTask(ipList[i],ftpsEnabled,"ftp://"+ftpUser+":"+ftpPass+"@"+ftpServerIp+":"+ftpPort+filePath+firmwareName,firmwareName);
            if(debug && logger != null)logger.info("DEBUG: Create Update Task for " + ipList[i]);
            // Every task gets the same 100 ms delay, so up to maxConcurentProceduresExternalFtp of
            // them start almost together.
            executor.schedule(updateTask, 100, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Equals the number of STATE_ values below, which run from 0 to 4. These are instance ints,
     * not static constants.
     */
    private int bar_max = 5;
    private int STATE_INIT=0;
    private int STATE_REBOOT=1;
    private int STATE_INIT_PULL_FIRMWARE=2;
    private int STATE_FIRMWARE_INSTALL=3;
    private int STATE_CHECK_UPDATE_STATUS=4;
    /**
     * Set from ftpMaxClients at start, with 10 as the default and the fallback.
     */
    private int max_ftp_downloads = 10;
    private int current_ftp_downloads = 0;

    /**
     * SWT inputs that hold the FTP server settings and the firmware location.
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
     * Stays null unless assigned elsewhere; finishUpdateProcedure uses it only in client mode.
     */
    private DeviceFirmwareUpdateProcedure deviceFirmwareUpdateProcedureBean = null;
}
