/*
 * Runs firmware updates on a set of JSON API switches, each as its own state machine on a shared
 * scheduled executor. Each UpdateTask reschedules itself after every step, moving from init
 * through the firmware pull and install to repeated status checks, and it stops by not
 * rescheduling. Device IPs move from the pending list to the in-progress list and, on failure, to
 * the error list. Per-IP SwitchUpdateInfo entries hold the progress and the fields of a
 * semicolon-separated result line. A shared counter caps how many devices pull firmware at once,
 * and the last task to run while the queue is empty calls finishUpdateProcedure.
 */
package com.selvevio.device.jsonApiSwitches;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceOperationLogic.JsonApiCommunicationController;
import com.selvevio.deviceOperationLogic.JsonApiResponseData;
import com.selvevio.eventManager.EventManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;
import org.eclipse.swt.widgets.Button;

public class JsonApiSwitchFirmwareUpdateProcedure
{
  /**
   * Cancellation flag read at the start of every run; while it is false a task does no work and
   * does not reschedule, so it drops out of the executor.
   */
  private boolean inProgress = false;

  private int deviceType = -1;

  /**
   * command_Init moves an address from ipList to ipListInProgress, and each failure path moves it
   * from ipListInProgress to ipListFinishedError.
   */
  private ArrayList<String> ipList = null;
  private ArrayList<String> ipListInProgress = null;
  private ArrayList<String> ipListFinishedError = null;

  /**
   * Per-IP progress and result record shared between tasks; a task built for an IP that is already
   * present reuses its entry rather than replacing it.
   */
  private HashMap<String,SwitchUpdateInfo> updateInfo;

  private Logger logger;
  private boolean debug = true;

  private ApplicationLogic al = null;
  
  private ScheduledThreadPoolExecutor executor = null;

  /**
   * Progress value written on every failure path, which fills that device's bar to its end.
   */
  private int bar_max = 5;
  /**
   * State codes compared with UpdateTask.currentState; each run handles exactly one state and then
   * schedules the next run or ends.
   */
  private int STATE_INIT = 0;
  private int STATE_REBOOT = 1;
  private int STATE_INIT_PULL_FIRMWARE = 2;
  private int STATE_FIRMWARE_INSTALL = 3;
  private int STATE_CHECK_UPDATE_STATUS = 4;
  
  /**
   * Cap on concurrent firmware pulls; current_ftp_downloads rises when a pull starts and falls on
   * a failed pull or on reaching STATE_FIRMWARE_INSTALL, so a slot is held through the pull and
   * the 60 second wait after it.
   */
  private int max_ftp_downloads = 10;
  private int current_ftp_downloads =  0;
  private Button ftpsEnabled;
  
  class UpdateTask implements Runnable
  {
    private SwitchUpdateInfo switchUpdateInfo = null;
    /**
     * Retry budget whose meaning depends on the state: reboot polls count down from 10, and status
     * checks reset it to 15.
     */
    private int currentState = STATE_INIT;  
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
      
      // Only one SwitchUpdateInfo exists per IP, so progress and messages written by the command
      // methods land in the shared map entry.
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
      if (inProgress) //check if not canceled
      {
        if (currentState == STATE_INIT) //set lock and check firmware file
        {
          if (debug && logger!=null) logger.info("DEBUG: "+deviceIp+" => STATE_INIT");
          boolean init_test = command_Init(switchUpdateInfo,deviceIp,fileName);
          if (debug && logger!=null) logger.info("DEBUG: "+deviceIp+" => STATE_INIT = "+init_test);
          //step 1 finished correctly -> go to pull firmware
          if (init_test)
          {
            currentState = STATE_INIT_PULL_FIRMWARE;
            // The same task object is rescheduled, so currentState and counter carry over into the
            // next run.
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
            // With counter starting at 10, availability is polled with 10, 9, ... 0, which is
            // eleven polls 10 seconds apart; only the call that passes 0 marks the device as
            // failed inside command_CheckIfAvailable.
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
          if ((max_ftp_downloads!=0) && (max_ftp_downloads==0 || (current_ftp_downloads>=max_ftp_downloads)))
          {
            if (debug && logger!=null) logger.info("DEBUG: "+deviceIp+" => STATE_INIT_PULL_FIRMWARE = no available FTP Server slots, wait");
            currentState = STATE_INIT_PULL_FIRMWARE;
            executor.schedule(this,5L,TimeUnit.SECONDS);
          }
          else
          {
            // The slot is taken before the pull so that tasks running alongside see it as used.
            current_ftp_downloads++;
            
            boolean test = command_PullFirmware(switchUpdateInfo,deviceIp,ftpUrl,ftpsEnabled);
            if (debug && logger!=null) logger.info("DEBUG: "+deviceIp+" => STATE_INIT_PULL_FIRMWARE test = "+test+" (command_PullFirmware)");
            if (test)
            {
              // Install starts right after a successful pull and its result is not checked here;
              // the next state runs 60 seconds later.
              command_InstallFirmware(switchUpdateInfo,deviceIp,fileName);
              currentState = STATE_FIRMWARE_INSTALL;
              counter = 1;
              executor.schedule(this,60L,TimeUnit.SECONDS);
            }
            else
            {
              // A failed pull ends this device, so the slot taken above is given back.
              current_ftp_downloads--;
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
          
          // Releases the download slot taken in STATE_INIT_PULL_FIRMWARE.
          current_ftp_downloads--;
          
          currentState = STATE_CHECK_UPDATE_STATUS;
          counter = 15;
          executor.schedule(this,30L,TimeUnit.SECONDS);
        }
        else if (currentState == STATE_CHECK_UPDATE_STATUS) //check install status
        {
          if (debug && logger!=null) logger.info("DEBUG: "+deviceIp+" => STATE_CHECK_UPDATE_STATUS");
          // Decrementing before the call means that from 15 the checks receive 14, 13, ... 0,
          // giving fifteen checks 10 seconds apart after the 30 second wait.
          counter--;
          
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
      if ((executor.getActiveCount()==1) && (executor.getQueue().size()==0))
      {
        finishUpdateProcedure();  
      }      
    }
  }
    
  //command
  private boolean command_Init(SwitchUpdateInfo switchUpdateInfo, String ipAddress, String firmwareName)
  {
    boolean init_test = false;
    
    DeviceObject deviceObject = DevicesList.getDevicesListInstance().getDeviceObject(ipAddress);
    EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(),deviceObject,12,al.bundle.getString("msg.txt20"),false);
    if (deviceObject!= null)
    {
      boolean deviceStatus = checkDeviceStatus(deviceObject);
      ipList.remove(ipAddress);
      ipListInProgress.add(ipAddress);
      
      // Status -1 marks a running device; each error path below sets 1 to mark it finished.
      switchUpdateInfo.setSwitchUpdateStatus(-1);
      
      if (deviceStatus)
      {
        String firmware_running_version = getRunningFirmareVersion(deviceObject);
        switchUpdateInfo.setSwitchOldFirmware(firmware_running_version);
        
        boolean testFirmwareVersion = true;
    
    // Only device type 112 checks the file, which must end in ".upg"; if endsWith throws, as on a
    // null name, the exception is logged and the check stays true.
    if (deviceType==112)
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
        
        // A wrong file ends this device: it moves to the error list, its bar is filled and the
        // total bar is updated for the error.
        if (!testFirmwareVersion)
        {
          //TODO display error info
          switchUpdateInfo.setSwitchUpdateAdditionalMessage("Wrong firmware version for selected device");
          EventManager.getEventManager().deviceEvent(deviceObject,14,"Wrong firmware version for selected device",false);
          ipListInProgress.remove(ipAddress);
          ipListFinishedError.add(ipAddress);
          
          switchUpdateInfo.updateTotalProgressBarOnError();
          switchUpdateInfo.updateProgressBar(bar_max);
          switchUpdateInfo.setSwitchUpdateStatus(1);
        }
        else
        {
          init_test = testFirmwareVersion;
          // A progress value of 1 marks the first of the bar_max steps as done.
          switchUpdateInfo.updateProgressBar(1);
        }
      }
      else
      {
        //TODO display error info
        switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt859"));
        EventManager.getEventManager().deviceEvent(deviceObject,14,al.bundle.getString("info.txt859"),false);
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
      EventManager.getEventManager().deviceEvent(deviceObject,14,al.bundle.getString("info.txt860"),false);
      ipListInProgress.remove(ipAddress);
      ipListFinishedError.add(ipAddress);
      
      switchUpdateInfo.updateTotalProgressBarOnError();
      switchUpdateInfo.updateProgressBar(bar_max);
      switchUpdateInfo.setSwitchUpdateStatus(1);
    }
    
    return init_test;
  }
  
  /**
   * Reports whether the device answers; when attempt is 0 and it does not, it also raises an
   * event, moves the IP to the error list and fills the progress bar, so callers pass their
   * remaining retry count.
   */
  private boolean command_CheckIfAvailable(SwitchUpdateInfo switchUpdateInfo,String ipAddress,int attempt)
  {
    boolean available = false;

    DeviceObject deviceObject = DevicesList.getDevicesListInstance().getDeviceObject(ipAddress);
    if (deviceObject != null)
    {
    // When al.nmpClientMode is false, a direct check with argument 5 runs first, and the JSON API
    // request below runs only if that check fails.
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
        // Any valid response from the firmware-upgrade FTP endpoint counts as reachable; an
        // exception leaves available false, so it is treated as one more failed poll.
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
      // Earlier failed polls leave no trace, so a device that comes back before the last attempt
      // is not marked as failed.
      if (attempt==0)
      {
      EventManager.getEventManager().deviceEvent(deviceObject,14,"Device not accessible",false);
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
}
