/*
 * Updates the firmware of switches held in the shared device list, in one of two ways. In the
 * direct path, update runs the whole procedure for one address on the calling thread: it checks
 * the device and the firmware name, may reboot, pushes the file to the device by FTP or HTTPS,
 * starts the install action and waits for the device to report a version again. In the
 * external-FTP path, startExternalFtpUpdateProcedure schedules one UpdateTask per address on a
 * thread pool; each task is a state machine that reschedules itself and calls the command_
 * methods, which make the device pull the file from an outside FTP server. Both paths share the
 * inherited address lists (pending, in progress, finished OK, finished with error) and the
 * per-address SwitchUpdateInfo map, and their end branches move the address to a finished list and
 * log one semicolon-separated result line.
 */
package com.selvevio.device.xmlG6Switches.firmwareUpdate;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.client_server.server.restApi.model.nmp.device.ExternalFtpWrapper;
import com.selvevio.device.xmlG6Switches.utilities.FirmwareVersion;
import com.selvevio.device.xmlG6Switches.utilities.G6Actions;
import com.selvevio.device.xmlG6Switches.utilities.G6XmlResponse;
import com.selvevio.device.xmlG6Switches.utilities.XmlHandler;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceOperationLogic.DeviceHttpGetSetData;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.deviceOperationLogic.firmwareUpdate.FirmwareUpdate;
import com.selvevio.deviceOperationLogic.firmwareUpdate.SwitchUpdateInfo;
import com.selvevio.eventManager.EventManager;
import com.selvevio.gui.GuiActions;
import com.selvevio.log.NmpLogManager;
import com.selvevio.network.FtpOperations;
import com.selvevio.network.HttpClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class G6SwitchFirmwareUpdate extends FirmwareUpdate implements G6FtpCommands {
	

	/**
	 * When true, both paths reboot the device before the transfer, but only if its running
	 * firmware parses as 10.4.2 or older.
	 */
	private boolean reboot = false;
	
	/**
	 * Progress value written on every error exit; successful runs call fillProgressBar instead,
	 * while the normal steps set 1 to 4.
	 */
	private int bar_max = 5;
	
	/**
	 * States of UpdateTask; currentState is compared against these values to pick the step that a
	 * scheduled run performs.
	 */
	private int STATE_INIT = 0;
	private int STATE_REBOOT = 1;
	private int STATE_INIT_PULL_FIRMWARE = 2;
	private int STATE_PULL_FIRMWARE = 3;
	private int STATE_FIRMWARE_INSTALL = 4;
	private int STATE_CHECK_UPDATE_STATUS = 5;
	
	/**
	 * Cap on devices pulling from the external FTP server at the same time;
	 * startExternalFtpUpdateProcedure overwrites it from ftpMaxClients, and 0 means no cap.
	 */
	private int max_ftp_downloads = 10;
	/**
	 * One counter shared by all UpdateTasks: raised when a pull command is sent and lowered when
	 * that pull succeeds, fails to start or runs out of checks.
	 */
	private int current_ftp_downloads = 0;
	
	/**
	 * Number of UpdateTask runs executing right now; the run that brings it back to 0 with an
	 * empty queue ends the whole procedure.
	 */
	private AtomicInteger runningTasks = new AtomicInteger(0);
	
	public G6SwitchFirmwareUpdate(String firmwareFilePath, List<String> ipList, boolean isHttps, boolean multiThread, boolean externalFtp, boolean reboot, boolean deleteFirmware, ExternalFtpWrapper externalFtpWrapper) {
		super(firmwareFilePath, ipList, isHttps, multiThread, externalFtp, deleteFirmware, externalFtpWrapper);
		// Both update and UpdateTask read this flag; the other options are handed to the
		// superclass.
		this.reboot = reboot;
		this.deleteFirmware = deleteFirmware;
	}

	/**
	 * G6 Update procedure
	 */
	@Override
	public void update(String deviceAddress){		
			
		// The device can be missing from the list; the null case falls through to the last else
		// branch, after the start event has already been sent with that null object.
		DeviceObject deviceObject = DevicesList.getDevicesListInstance().getDeviceObject(deviceAddress);

		EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(),deviceObject,EventsConfig.TYPE_DEVICE_FIRMWARE_INFO,al.bundle.getString("msg.txt20"),false);
		
		// The progress record is kept per address in the inherited map, so one record is reused if
		// the address was seen before and a new one is stored otherwise.
		SwitchUpdateInfo switchUpdateInfo = null;
		
		if(updateInfo.containsKey(deviceAddress)){
			switchUpdateInfo = updateInfo.get(deviceAddress);
		}
		else{
			switchUpdateInfo = new SwitchUpdateInfo(deviceAddress);
			updateInfo.put(deviceAddress, switchUpdateInfo);
		}
			
		// The factory_config frame is required because the firmware name check below reads the
		// mechanical features value from it.
		if(deviceObject != null && deviceObject.checkDeviceXmlDataFrame("factory_config")){
			
			logger.fine("DEBUG: "+deviceAddress+" => DeviceObject OK, factory_config OK");
			
			boolean deviceStatus = checkDeviceStatus(deviceObject);
			
			//here remove from ipList and add to iplListInProgress
			
			ipList.remove(deviceAddress);
			// The address leaves the pending list before any other check, so every later outcome
			// has to move it from in-progress to one of the finished lists. Status -1 is written
			// here while the update runs; 0 marks success and 1 an error further down.
			ipListInProgress.add(deviceAddress);	
			switchUpdateInfo.setSwitchUpdateStatus(-1,ipListSize,ipListFinishedOk.size(),ipListInProgress.size(),ipListFinishedError.size());
			
			if(deviceStatus){
				
				logger.fine("DEBUG: "+deviceAddress+" => DeviceStatus OK");
				
				// Progress steps go 1 to 4 as the procedure advances.
				switchUpdateInfo.setProgressBarStatus(1);
				
				// Starts as true, so a device whose mechanical features lack the tested bit, a
				// name matching neither pattern, or any parse failure all let the update go on.
				boolean testFirmwareVersion = true;
				
				try {
					// The firmware name rule only applies to devices with bit 0x80000 of this
					// value set.
					String mechanical_features = XmlHandler.getXmlHandlerInstance().getValue_stax(deviceObject, "factory_config", XmlHandler.xpath_config_factory_mechanical_features);
					
					if((XmlHandler.converter_toLongValue(mechanical_features) & 0x80000) == 0x80000){
						
						//firmware
						String firmwareName = firmware.getName();
						
						// Example: "mf5916v10.03.02.img" becomes "x10.03.02.img", then "100302"
						// once non-digits are removed; 100302 is below 100303, so the file is
						// rejected. Replacing the prefix first keeps its own digits out of the
						// number.
						if(firmwareName.indexOf("mf5916v")!=-1){
							
							String versionNumber = firmwareName.replaceAll("mf5916v", "x");
							versionNumber = versionNumber.replaceAll("\\D+","");
													
							int fv = Integer.parseInt(versionNumber);
							
							if(fv>=100303) testFirmwareVersion = true;
							else testFirmwareVersion = false;
						}
						else if(firmwareName.indexOf("u")!=-1 && firmwareName.indexOf("_rc")!=-1 && firmwareName.indexOf("u")<firmwareName.indexOf("_rc")){
							
							// Takes the text from the first "u" up to the first "_rc" and keeps
							// only digits. Example: "fw_u10.3.3_rc1" gives "u10.3.3", then "1033",
							// which passes. A name with no digits there, or too many for an int,
							// throws and leaves the result true.
							String versionNumber = firmwareName.substring(firmwareName.indexOf("u"),firmwareName.indexOf("_rc"));
							versionNumber = versionNumber.replaceAll("\\D+","");
							
							int fv = Integer.parseInt(versionNumber);
							
							if(fv>=1033) testFirmwareVersion = true;
							else testFirmwareVersion = false;
						}
					}
				} catch (Exception e1) {
					// A parse failure is only logged here; testFirmwareVersion keeps its last
					// value.
					logger.severe("DEBUG: "+deviceAddress+" => CheckFirmwareFile "+e1.getMessage());
				}
				
				logger.fine("DEBUG: "+deviceAddress+" => testFirmware result = "+testFirmwareVersion);
				
				if(testFirmwareVersion){	
					
					////////////////////////////////////////START UPDATE PROCEDURE/////////////////////////////////////////////////////	
									
					switchUpdateInfo.setProgressBarStatus(2);
						
					//STEP 1-> first retrieve old Firmware version from remote device
					String firmware_running_version = getRunningFirmareVersion(deviceObject);
					
					// The old version is stored before any change so step 8 can compare it with
					// the version read back after install.
					switchUpdateInfo.setSwitchOldFirmware(firmware_running_version);
											
					//reboot only when requested and the running firmware is 10.4.2 or older
					try{
						// If the version string cannot be parsed, the exception skips the reboot
						// and the update continues.
						if(reboot && FirmwareVersion.parse(firmware_running_version).compareTo(FirmwareVersion.parse("10.4.2"))<=0){

							//STEP 2-> reboot device
							switchUpdateInfo.setSwitchUpdateAdditionalMessage("Rebooting...");
							
							// The reboot result is overwritten at once; only the availability
							// check decides what gets logged.
							boolean test = new G6Actions(deviceObject).fireAction_reboot_device();
							
							// testEndOfUploadAction is false, so no install log is awaited: the
							// method only polls the device until it answers again, up to 20 times.
							test = checkDeviceAvailiability(deviceObject,false,true);
							
							logger.fine("DEBUG: "+deviceAddress+" => device reboot result = "+test);
						}
					}
					catch(Exception e){
						logger.severe("DEBUG: "+deviceAddress+" => device reboot = "+e.getMessage());
					}
						
					//STEP 3 -> prepare device for downloading firmware file
					deviceObject.setDeviceStatus(DeviceTypeAndStatus.STATUS_FIRMWARE_UPDATE,true);
					
					// Stays true on HTTPS, where no FTP server has to be started on the device.
					boolean serverStart = true;
					
					if(!isHttps){
						
						switchUpdateInfo.setSwitchUpdateAdditionalMessage("Starting FTP Server");
				    	
				    	//we have to retrieve current FTP Server status (it can be turned on or off)
				    	//we should save this status and restore it at the end of update procedure
				    	switchUpdateInfo.setPreviousFtpServerStatus(getCurrentFtpServerStatus(deviceObject));

						    	
						//then turn on FTP Server
				    	serverStart = setFtpServerStatus(deviceObject,true,switchUpdateInfo.isPreviousFtpServerStatus());
				    	
				    	// When the server was already on, setFtpServerStatus sends nothing and
				    	// returns true.
				    	logger.fine("DEBUG: "+deviceAddress+" => Device FTP Server start status  = "+serverStart);
					}
					
				    if(serverStart){

						//STEP 4 -> File transfer
						switchUpdateInfo.setProgressBarStatus(3);
						
						// Progress 3 marks the file transfer.
						switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("msg.txt4"));
				    	
						//here are now two possibilities - HTTPS or FTP 
						
						String messageCode = "";
					
						if(!isHttps){
							
							// The file goes to the device's own FTP server, into its /updates/
							// folder.
							messageCode = ftpClient_SendFile(deviceObject, firmware, originalFileName, switchUpdateInfo);
							
							logger.fine("DEBUG: "+deviceAddress+" => FTP File Transfer msgCode = "+messageCode);
													
							uploadInProgress = false;
						}
						else{
													
							// The file is uploaded over HTTPS on the device's HTTPS port.
							messageCode = httpsClient_SendFile(deviceObject, firmware, originalFileName, switchUpdateInfo);
							
							logger.fine("DEBUG: "+deviceAddress+" => HTTPS File Transfer msgCode = "+messageCode);
													
							uploadInProgress = false;
							
							// Wakes one thread waiting on the inherited this_obj monitor once the
							// HTTPS upload ends; the FTP branch does no such notify.
							synchronized (this_obj) {
					            this_obj.notify();
					        }
						}
						
						// The transfer result is kept so the final log line can show it.
						switchUpdateInfo.setTftpClientMessage(messageCode);
						
											
						boolean testEndOfUpload = false;
						
						G6FirmwareProgressTester progressTester = null;
													
						//STEP 5 - start Install Software Update Action
						if(messageCode.equals(al.bundle.getString("info.txt691"))){
													

							switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("msg.txt13"));
													
							logger.fine("DEBUG: "+deviceAddress+" => Install software update ACTION");
													
							//firmware file selected from remote device by update info
							new G6Actions(deviceObject).fireAction_install_software_update(originalFileName);							
							
							//the install log goes to the firmware progress web clients
							progressTester = new G6FirmwareProgressTester(deviceObject, "files.firmware.install_software_update");
							// Runs until stopActionExecuteTester is called.
							progressTester.startActionExecuteStatusTester();
							
							testEndOfUpload = true;
							
							//give the device time to install the firmware and boot up again
							try {
								// Five minutes (300000 ms) of waiting before any polling; an
								// interrupt only ends the wait early.
								Thread.sleep(300000);
							} catch (Exception e) {
							
							}
						}
						else{
							
							// if upload failed
							logger.fine("DEBUG: "+deviceAddress+" => Firmware file not uploaded???");
												
							switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("msg.txt15"));
							
							// False here makes the availability check skip the install log wait
							// and poll the device only 20 times.
							testEndOfUpload = false;
						}
							
						//bar=4
						switchUpdateInfo.setProgressBarStatus(4);
													
						//STEP 6 -> check if device is available again (it can be rebooted a few times)
						boolean afterUpdateTest = checkDeviceAvailiability(deviceObject,testEndOfUpload,true);
						
						if(progressTester != null) progressTester.stopActionExecuteTester();
						
						logger.fine("DEBUG: "+deviceAddress+" => AfterUpdateTest (check device availability) = "+afterUpdateTest);
														
						
						//STEP 7 -> waitForFirmwareUpdate - to get current firmware version of device
						if(afterUpdateTest && messageCode.equals(al.bundle.getString("info.txt691"))){
							
																											
							// Reads system_status again and stores the running version as the new
							// firmware in the progress record.
							waitForFirmwareUpdate(deviceObject,switchUpdateInfo);
														
							
							//STEP 8 -> compare old with new firmware version
							if(!switchUpdateInfo.getSwitchOldFirmware().equals(switchUpdateInfo.getSwitchNewFirmware()))	{						
								
								logger.fine("DEBUG: "+deviceAddress+" => Firmware file updated");
								switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("msg.txt18"));
									
								//event manager
								EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_OK,al.bundle.getString("msg.txt18"), false);								
								
								switchUpdateInfo.setSwitchUpdateStatus(0,ipListSize,ipListFinishedOk.size(),ipListInProgress.size(),ipListFinishedError.size());
							}
							else{
								
								logger.fine("DEBUG: "+deviceAddress+" => Firmware file updated (the same version)");
								switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("firmwareUpdate.oldEqualsNew"));
								
								//event manager
								EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_INFO,al.bundle.getString("firmwareUpdate.oldEqualsNew"), false);	
							}
							
							ipListInProgress.remove(deviceAddress);
							ipListFinishedOk.add(deviceAddress);
							
							// Final status: -1 when old and new version are equal, 0 when they
							// differ.
							switchUpdateInfo.setSwitchUpdateStatus(switchUpdateInfo.getSwitchOldFirmware().equals(switchUpdateInfo.getSwitchNewFirmware()) ? -1 : 0,ipListSize,ipListFinishedOk.size(),ipListInProgress.size(),ipListFinishedError.size());
						}
						else if(afterUpdateTest && !messageCode.equals(al.bundle.getString("info.txt691"))){
							
							// Transfer failed but the device answers: error event and
							// finished-error list.
							switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt697"));
								
							//event manager
							EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR,al.bundle.getString("info.txt697"), false);	
							
							ipListInProgress.remove(deviceAddress);
							ipListFinishedError.add(deviceAddress);
												
							switchUpdateInfo.setSwitchUpdateStatus(1,ipListSize,ipListFinishedOk.size(),ipListInProgress.size(),ipListFinishedError.size());
						}
						else{
							
							// The device did not come back in time, whatever the transfer result.
							switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt698"));
							
							//event manager
							EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR,al.bundle.getString("info.txt698"), false);	
							
							ipListInProgress.remove(deviceAddress);
							ipListFinishedError.add(deviceAddress);
												
							switchUpdateInfo.setSwitchUpdateStatus(1,ipListSize,ipListFinishedOk.size(),ipListInProgress.size(),ipListFinishedError.size());
						}							
														
						//STEP 9 - restore FTP Server status (off or on)
						if(!isHttps) setFtpServerStatus(deviceObject,false,switchUpdateInfo.isPreviousFtpServerStatus());
						
						//STEP 10 - remove firmware file from device
						if(deleteFirmware){
							
							// Runs whatever the install outcome, as long as the FTP server step
							// above succeeded.
							new G6Actions(deviceObject).fireAction_delete_firmware_file(originalFileName);
						}
							
						//STEP 11 - finish the procedure
						switchUpdateInfo.fillProgressBar();
						
						updateTotalProgress();
						
					}//if server started
					else{
						
						// Reached when enabling the device's FTP server was refused or failed; no
						// file was sent.
						switchUpdateInfo.setSwitchUpdateAdditionalMessage("Remote device not ready");							
						
						//event manager
						EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR,"FTP Server not started", false);	
						
						
						ipListInProgress.remove(deviceAddress);
						ipListFinishedError.add(deviceAddress);
																
						switchUpdateInfo.setSwitchUpdateStatus(1,ipListSize,ipListFinishedOk.size(),ipListInProgress.size(),ipListFinishedError.size());	
						
						// Error exits set the bar to its maximum, then update the total bar
						// through the error path.
						switchUpdateInfo.setProgressBarStatus(bar_max);
						
						updateTotalProgressBarOnError();
					}
					
					////////////////////////////////////////END UPDATE PROCEDURE/////////////////////////////////////////////////////						
				}//after file update test
				
				else{ // if firmware differ to much
					
					// The firmware name check above failed for this device's mechanical features.
					switchUpdateInfo.setSwitchUpdateAdditionalMessage("Wrong firmware version for selected device");
					
					//event manager
					EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR,"Wrong firmware version for selected device", false);
					
					ipListInProgress.remove(deviceAddress);
					ipListFinishedError.add(deviceAddress);
							
					switchUpdateInfo.setSwitchUpdateStatus(1,ipListSize,ipListFinishedOk.size(),ipListInProgress.size(),ipListFinishedError.size());	

					switchUpdateInfo.setProgressBarStatus(bar_max);
					
					updateTotalProgressBarOnError();
				}
			}//if device status
			
			else{ // if status is MISSING or DAMAGED
				// checkDeviceStatus returned false: wrong device type, or a status other than OK
				// or downloading.
				logger.fine("DEBUG: "+deviceAddress+" => DeviceStatus ERROR");
				
				switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt859"));
				
				//event manager
				EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR,al.bundle.getString("info.txt859"), false);
				
				ipListInProgress.remove(deviceAddress);
				ipListFinishedError.add(deviceAddress);
				
				switchUpdateInfo.setSwitchUpdateStatus(1,ipListSize,ipListFinishedOk.size(),ipListInProgress.size(),ipListFinishedError.size());
								
				switchUpdateInfo.setProgressBarStatus(bar_max);

				updateTotalProgressBarOnError();
			}
			
		}///null or no config xml data frame
		else{
			
			// Either the address is not in the device list or the device has no factory_config
			// frame.
			logger.fine("DEBUG: "+deviceAddress+" => DeviceObject ERROR or factory_config ERROR");
			
			
			switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt860"));
			
			//event manager
			EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR,al.bundle.getString("info.txt860"), false);
			
			ipListInProgress.remove(deviceAddress);
			ipListFinishedError.add(deviceAddress);
			
			switchUpdateInfo.setSwitchUpdateStatus(1,ipListSize,ipListFinishedOk.size(),ipListInProgress.size(),ipListFinishedError.size());
			switchUpdateInfo.setProgressBarStatus(bar_max);

			updateTotalProgressBarOnError();
		}
		
									
		// One semicolon-separated line per device: address, start, end, old version, new version,
		// transfer message and final message. Line breaks are removed from the transfer message so
		// the line stays whole.
		logger.info(deviceAddress+";"+switchUpdateInfo.getSwitchUpdateStartTime()+";"+switchUpdateInfo.setSwitchUpdateEndTime()+";"+switchUpdateInfo.getSwitchOldFirmware()+";"+switchUpdateInfo.getSwitchNewFirmware()+";"+switchUpdateInfo.getTftpClientMessage().replaceAll("\n",  "")+";"+switchUpdateInfo.getSwitchUpdateAdditionalMessage());
	}
	
	/**
	 * external FTP server procedure
	 * @param ftpsEnabled
	 * @param ftpServerIp
	 * @param ftpPort
	 * @param ftpUser
	 * @param ftpPass
	 * @param ftpMaxClients
	 * @param filePath
	 * @param firmwareName
	 */
	@Override
    public void startExternalFtpUpdateProcedure(boolean ftpsEnabled, String ftpServerIp, String ftpPort, String ftpUser, String ftpPass, String ftpMaxClients, String filePath, String firmwareName){
	    	
    	// The FTP password is not written to this line, though the URL built below holds it.
    	logger.info("DEBUG: Start External FTP Server Update Procedure ("+ftpServerIp+", "+ftpPort+", "+ftpMaxClients+", "+filePath+", "+firmwareName+", "+deleteFirmware+")"); 
    	    	
    	// The current limit is kept in maxPollThread before the limit is forced to 1 for the run.
    	maxPollThread = GuiActions.getGuiActionsInstance().getMaxThreadsNonUser();
		GuiActions.getGuiActionsInstance().setMaxThreadsNonUser(1);  //no other actions while updating procedure
    	
    	// Every UpdateTask checks this flag on each run; clearing it makes the tasks stop
    	// rescheduling.
    	inProgress = true;
    	
    	//headers for log
		logger.info("Device IP address;Start time;End time;Old revision;New revision;Update status");
		
		//other fields
		try {
			// A value that is not a number falls back to 10 parallel pulls; 0 removes the cap, as
			// the gate in STATE_INIT_PULL_FIRMWARE shows.
			max_ftp_downloads = Integer.parseInt(ftpMaxClients);
		} catch (Exception e) {
			max_ftp_downloads = 10; //default
		}
    	
    	// Pool size comes from the inherited limit, so at most that many task steps run at the
    	// same time.
    	executor = new ScheduledThreadPoolExecutor(maxConcurentProceduresExternalFtp);
    	
    	// Tasks are built from a copy because command_Init removes addresses from ipList while the
    	// tasks run.
    	String [] ipListCopy = new String[ipList.size()];
    	ipList.toArray(ipListCopy);
    	
    	for(int i=0;i<ipListCopy.length;i++){
    		
    		UpdateTask task = new UpdateTask(ipListCopy[i], "ftp://"+ftpUser+":"+ftpPass+"@"+ftpServerIp+":"+ftpPort+filePath+firmwareName,firmwareName);
    		
    		logger.fine("DEBUG: Create Update Task for "+ipListCopy[i]);
    		// Each task starts after 100 ms; from then on it schedules its own next step on the
    		// same executor.
    		executor.schedule(task, 100, TimeUnit.MILLISECONDS);    		
    	}
    	
    	//the last running task finishes the procedure
    }
    
        
    ///////////////////////////////////////////////Update Task (thread)//////////////////////////////////////////////////
    class UpdateTask implements Runnable {
        
		/**
		 * Shared with the inherited updateInfo map, so the GUI and these steps see the same
		 * record.
		 */
		private SwitchUpdateInfo switchUpdateInfo = null;
    	
    	/**
    	 * Each run does the one step for this state, then schedules the next run with a delay, so
    	 * no pool thread waits between steps.
    	 */
    	private int currentState = 0;
        /**
         * Attempts left in the current state; the states that poll reset it on entry, and the
         * reboot wait uses the starting value of 10.
         */
        private int counter = 10; // used mostly inside states, to count attempts
        /**
         * Extra pull rounds allowed after the first; with 2, the device is asked up to three times
         * to download the file.
         */
        private int ftpPullRetriesCounter = 2; //retries of the pull firmware step (goes back to STATE_INIT_PULL_FIRMWARE)
        
        private String deviceIp = null;
        private String ftpUrl = null;
        private String fileName = null;

        public UpdateTask(String deviceIp, String ftpUrl, String fileName) {
        	this.deviceIp = deviceIp;
        	this.ftpUrl = ftpUrl;
        	this.fileName = fileName;
        	
        	// Same reuse-or-create rule as update, keyed by the device address.
        	if(updateInfo.containsKey(deviceIp)){
    			switchUpdateInfo = updateInfo.get(deviceIp);
    		}
    		else{
    			switchUpdateInfo = new SwitchUpdateInfo(deviceIp);
    			updateInfo.put(deviceIp, switchUpdateInfo);
    		}
        }

        @Override
        public void run() {  
        	
        	// Counted at the start of every run, including reruns of the same task.
        	runningTasks.incrementAndGet();
        	
        	// If the procedure was stopped, this run does nothing and schedules nothing, so the
        	// task ends.
        	if(inProgress){
        		 		        			
    			if(currentState == STATE_INIT){
    								
    				logger.fine("DEBUG: "+deviceIp+" => STATE_INIT");
    				
    				// On failure command_Init has already moved the address to the error list and
    				// set the messages, so this branch only writes the log line.
    				boolean init_test = command_Init(switchUpdateInfo,deviceIp,fileName);
    				
    				logger.fine("DEBUG: "+deviceIp+" => STATE_INIT = "+init_test);
    				
    				if(init_test){
    					
    					boolean invoke_reboot = false;
    					
    					try{
    						// An unparsable old version throws, and the empty catch leaves
    						// invoke_reboot false.
    						if(reboot && FirmwareVersion.parse(switchUpdateInfo.getSwitchOldFirmware()).compareTo(FirmwareVersion.parse("10.4.2"))<=0){        							
    							invoke_reboot = true;
    						}
    					}
    					catch(Exception e){
    						
    					}
    					
    					if(invoke_reboot){
    						
    						command_Reboot(switchUpdateInfo,deviceIp);
	    					
	    		            //next state
	    		            currentState = STATE_REBOOT;
	    		            // The first availability check comes 60 s after the reboot command.
	    		            executor.schedule(this, 60, TimeUnit.SECONDS);    		
    					}
    					else{
    						currentState = STATE_INIT_PULL_FIRMWARE;
    						// Without a reboot the pull step starts one second later.
    						executor.schedule(this, 1, TimeUnit.SECONDS); 
    					}
    				}
    				else{// Error - stop here
    					
    					logger.info(deviceIp+";"+switchUpdateInfo.getSwitchUpdateStartTime()+";"+switchUpdateInfo.setSwitchUpdateEndTime()+";"+switchUpdateInfo.getSwitchOldFirmware()+";"+switchUpdateInfo.getSwitchNewFirmware()+";"+switchUpdateInfo.getSwitchUpdateAdditionalMessage());
    				}
    			}
    			else if(currentState == STATE_REBOOT){
    				
    				logger.fine("DEBUG: "+deviceIp+" => STATE_REBOOT");
    		
    	    		// counter starts at 10 and drops by one per miss, so there are 11 checks 10 s
    	    		// apart after the first 60 s wait. The last one runs with attempt 0, which
    	    		// makes command_CheckIfAvailable record the failure.
    	    		boolean available = command_CheckIfAvailable(switchUpdateInfo,deviceIp,counter);
    	    		
    	    		logger.fine("DEBUG: "+deviceIp+" => STATE_REBOOT available = "+available+" (after reboot)");
    				
    				if(available){
    					
    					currentState = STATE_INIT_PULL_FIRMWARE;
    					executor.schedule(this, 1, TimeUnit.SECONDS);     
    				}
    				else{
    					
    					// Once counter reaches 0 the task logs and stops, because
    					// command_CheckIfAvailable has already moved the address to the error
    					// list.
    					if(counter!=0){
    						
    						counter--;
    						executor.schedule(this, 10, TimeUnit.SECONDS); 
    					}
    					else{// Error - stop here
    						
    						logger.fine("DEBUG: "+deviceIp+" => STATE_REBOOT device not available after reboot");
    						
    						
    						logger.info(deviceIp+";"+switchUpdateInfo.getSwitchUpdateStartTime()+";"+switchUpdateInfo.setSwitchUpdateEndTime()+";"+switchUpdateInfo.getSwitchOldFirmware()+";"+switchUpdateInfo.getSwitchNewFirmware()+";"+switchUpdateInfo.getSwitchUpdateAdditionalMessage());
    					}
    				}
    			}	
    			else if(currentState == STATE_INIT_PULL_FIRMWARE){

    				logger.fine("DEBUG: "+deviceIp+" => STATE_INIT_PULL_FIRMWARE");

					// Slot gate for the external server. Example with a cap of 10: ten devices
					// hold slots while pulling, so the eleventh waits here, checking again every 5
					// s until a pull ends and frees a slot.
					if(max_ftp_downloads==0 || ((max_ftp_downloads!=0 && current_ftp_downloads < max_ftp_downloads))){
    					
						// The slot is taken before the command is sent and kept until
						// STATE_PULL_FIRMWARE sees the file or runs out of checks.
						current_ftp_downloads++;
						
						boolean test = command_PullFirmware(switchUpdateInfo,deviceIp, ftpUrl);
						
						logger.fine("DEBUG: "+deviceIp+" => STATE_INIT_PULL_FIRMWARE test = "+test+" (command_PullFirmware)");
						
    					if(test){
    						
    						currentState = STATE_PULL_FIRMWARE;
    						counter = 30;
    						// Download progress is checked 30 s later, up to 31 times 30 s apart.
    						executor.schedule(this, 30, TimeUnit.SECONDS);   
    					}
    					else{// Error - stop here
    						
    						// The pull command was refused, so the slot is given back at once.
    						current_ftp_downloads--;
    						
    						logger.info(deviceIp+";"+switchUpdateInfo.getSwitchUpdateStartTime()+";"+switchUpdateInfo.setSwitchUpdateEndTime()+";"+switchUpdateInfo.getSwitchOldFirmware()+";"+switchUpdateInfo.getSwitchNewFirmware()+";"+switchUpdateInfo.getSwitchUpdateAdditionalMessage());
    					}  
					}
					else{ //wait / rerun
    						
    					logger.fine("DEBUG: "+deviceIp+" => STATE_INIT_PULL_FIRMWARE = no available FTP Server slots, wait");
    						
						// Stays in the same state; only the delay changes.
						currentState = STATE_INIT_PULL_FIRMWARE;
						executor.schedule(this, 5, TimeUnit.SECONDS);
					}
    			}
    			else if(currentState == STATE_PULL_FIRMWARE){
    			
    				logger.fine("DEBUG: "+deviceIp+" => STATE_PULL_FIRMWARE");
    					
    				// The last argument is true only in the final pull round, so the device is
    				// marked as failed only when no retry is left.
    				boolean test = command_CheckFirmwarePull(switchUpdateInfo,deviceIp,fileName, counter, ftpPullRetriesCounter == 0);
    				
    				logger.fine("DEBUG: "+deviceIp+" => STATE_PULL_FIRMWARE test = "+test+" (command_CheckFirmwarePull)");
    				
    				if(test){
    					
    					//free the FTP download slot
    					current_ftp_downloads--;
    					
    					// The returned value is not used; whether the install ran is judged by
    					// command_CheckIfInstalled.
    					command_InstallFirmware(switchUpdateInfo,deviceIp,fileName);
    					
    					
		    			currentState = STATE_FIRMWARE_INSTALL;  
		    			counter = 60;
		    			ftpPullRetriesCounter = 2;
		    			// Install gets eight minutes (480 s) before the first check, then up to 60
		    			// more checks 30 s apart.
		    			executor.schedule(this, 480, TimeUnit.SECONDS);     			            
    				}
    				else{
    					
    					if(counter!=0){
    						
    						counter--;
    						executor.schedule(this, 30, TimeUnit.SECONDS); 
    					}
    					else{ // Error - retry or stop here
    						
    						//free the FTP download slot
    						current_ftp_downloads--;
    						
		            		// Another pull round starts from STATE_INIT_PULL_FIRMWARE after 5 s,
		            		// which takes a slot again and resets counter to 30.
		            		if(ftpPullRetriesCounter!=0){						            			
		            			
		            			//previous state
		            			currentState = STATE_INIT_PULL_FIRMWARE;
		    		            ftpPullRetriesCounter--;  
		    		            executor.schedule(this, 5, TimeUnit.SECONDS); 
		            		}
		            		else{//ERROR
								
								// command_CheckFirmwarePull has already recorded the error, as
								// this was the last round.
								logger.fine("DEBUG: "+deviceIp+" => STATE_INIT_PULL_FIRMWARE = firmware file not downloaded");
								
		    					logger.info(deviceIp+";"+switchUpdateInfo.getSwitchUpdateStartTime()+";"+switchUpdateInfo.setSwitchUpdateEndTime()+";"+switchUpdateInfo.getSwitchOldFirmware()+";"+switchUpdateInfo.getSwitchNewFirmware()+";"+switchUpdateInfo.getSwitchUpdateAdditionalMessage());
						    }
    					}
    				}
    			}
    			else if(currentState == STATE_FIRMWARE_INSTALL){
    						
    				logger.fine("DEBUG: "+deviceIp+" => STATE_FIRMWARE_INSTALL");
    				
        			// The last check runs with attempt 0, which makes command_CheckIfInstalled
        			// record the failure.
        			boolean installed = command_CheckIfInstalled(switchUpdateInfo,deviceIp,counter);
        			
        			logger.fine("DEBUG: "+deviceIp+" => STATE_FIRMWARE_INSTALL installed = "+installed+" (command_CheckIfInstalled)");
        			
        			if(installed){
        				
        				currentState = STATE_CHECK_UPDATE_STATUS;
            			// Up to 15 version checks follow; the first one comes 30 s later, the rest
            			// 10 s apart.
            			counter = 15;
            			executor.schedule(this, 30, TimeUnit.SECONDS);     
        			}
        			else{
        				if(counter!=0){
    						
    						counter--;
    						executor.schedule(this, 30, TimeUnit.SECONDS); 
        				}
        				else{ // Error - stop here

    						
    						logger.fine("DEBUG: "+deviceIp+" => STATE_FIRMWARE_INSTALL check if installed fail");
    						
    						logger.info(deviceIp+";"+switchUpdateInfo.getSwitchUpdateStartTime()+";"+switchUpdateInfo.setSwitchUpdateEndTime()+";"+switchUpdateInfo.getSwitchOldFirmware()+";"+switchUpdateInfo.getSwitchNewFirmware()+";"+switchUpdateInfo.getSwitchUpdateAdditionalMessage());
    					}
        			}
    			}
    			else if(currentState == STATE_CHECK_UPDATE_STATUS){
    						
    				logger.fine("DEBUG: "+deviceIp+" => STATE_CHECK_UPDATE_STATUS");
    				
    				// Decremented before the call, so the checks see 14 down to 0 and the
    				// fifteenth is the final one with attempt 0.
    				counter--;
    					
        				// On success it has already set the messages, the lists and the progress
        				// bar.
        				boolean test = command_CheckFirmwareInstallStatus(switchUpdateInfo,deviceIp,fileName,deleteFirmware, counter);
        				
        				logger.fine("DEBUG: "+deviceIp+" => STATE_CHECK_UPDATE_STATUS test = "+test+" (command_CheckFirmwareInstallStatus)");
                    	
                	    //if not finished...wait again and try to check status
                    	if(test == true){
                    		
                	        //full log here
                    		logger.info(deviceIp+";"+switchUpdateInfo.getSwitchUpdateStartTime()+";"+switchUpdateInfo.setSwitchUpdateEndTime()+";"+switchUpdateInfo.getSwitchOldFirmware()+";"+switchUpdateInfo.getSwitchNewFirmware()+";"+switchUpdateInfo.getSwitchUpdateAdditionalMessage());
                    	}
                    	else{
                    		
                    		//finish state set
                    		if(counter==0){

	                    		logger.fine("DEBUG: "+deviceIp+" => STATE_CHECK_UPDATE_STATUS device not updated");
	                    		
	                    		logger.info(deviceIp+";"+switchUpdateInfo.getSwitchUpdateStartTime()+";"+switchUpdateInfo.setSwitchUpdateEndTime()+";"+switchUpdateInfo.getSwitchOldFirmware()+";"+switchUpdateInfo.getSwitchNewFirmware()+";"+switchUpdateInfo.getSwitchUpdateAdditionalMessage());
                    		} 
                    		else{
                    			// The device's system_status could not be read yet, so the task
                    			// tries again in 10 s.
                    			executor.schedule(this, 10, TimeUnit.SECONDS);
                    		}
                    	}
        				
    			}
            }

        	//last running task with an empty queue finishes the procedure
        	if(runningTasks.decrementAndGet()==0 && executor.getQueue().size() == 0){      
            	
            	// Because every step schedules its next run before this point, the queue is not
            	// empty while any task still has work, so only the very last run ends the
            	// procedure.
            	finishUpdateProcedure();
        	}
        }
    }
    
    ////////////////////////////////////////////////////G6 Commands//////////////////////////////////////////////////////////////////////   
         
    /**
     * Returns true if device is a G6 switch (type 110) or an LMMP device with "Y" UDP data frame,
     * and its status is 3 or 1.
     */
    @Override
    public boolean checkDeviceStatus(DeviceObject device){
    	
    	// The UDP frame check runs only for LMMP devices, because of short-circuit evaluation; the
    	// status test applies to both types.
    	if(((device.getDeviceType()==DeviceTypeAndStatus.SWITCH_SELVEVIO_XML) || (device.getDeviceType()==DeviceTypeAndStatus.LMMP_DEVICE && device.checkDeviceUdpDataFrame("Y")))
			&&(device.getDeviceStatus()==DeviceTypeAndStatus.STATUS_OK || device.getDeviceStatus()==DeviceTypeAndStatus.STATUS_DOWNLOADING)){
			
			logger.fine("DEBUG: "+device.getDeviceAddress()+" => checkDeviceStatus = true");
			return true;
		}
		else{
			
			logger.fine("DEBUG: "+device.getDeviceAddress()+" => checkDeviceStatus = false");
			return false;
		}    	
    }
    
    /**
     * Check if device is available after update
     */
    @Override
    public boolean checkDeviceAvailiability(DeviceObject device, boolean testEndOfUploadAction, boolean applyResetStatus){
    	
    	if(device!=null) logger.fine("DEBUG: "+device.getDeviceAddress()+" => checkDeviceAvailiability (testEndOfUpload: "+testEndOfUploadAction+", applyReset: "+applyResetStatus+"");
    
    	// The device is marked as resetting before polling starts, so its status does not report
    	// OK while the device may be down.
    	if(applyResetStatus) device.setDeviceStatus(DeviceTypeAndStatus.STATUS_RESSETING,true);
    	
    	if(testEndOfUploadAction){  //only if it is required
	    	  	
    		// Set once any load of the install log succeeds; it decides what an exhausted budget
    		// means.
    		boolean logFileWasDetected = false;
	    	boolean endOfUpdateAction = false;
	    	
	    	//number of allowed failed attempts to get the log file
	    	int dataNullCounter = 100;
	    	
	    	//first need to know that log file exists
	    	DeviceHttpGetSetData httpClient = new DeviceHttpGetSetData(device);
	    	
	    	// The loop ends when the log holds one of the four markers or when the budget of 100
	    	// passes is used up, roughly 200 s of 2 s waits. Failed loads and loads without a
	    	// marker use it up; only the first successful load resets it to 100.
	    	do{
	    		
	    		//do without xml only text file
			    try {
			    	
			    	// Each pass waits 2 s first, so the first load happens 2 s after the call.
			    	Thread.sleep(2000);
					
	    			// A short-timeout variant is used, so a device that is down costs little time
	    			// per pass.
	    			byte [] data = httpClient.downloadScriptLogsTextFile_short_timeout(device.getDeviceAddress(), "files.firmware.install_software_update");
	    			
	    			if(data!=null){
	    				
	    				
	    				String log = new String(data);
	    				
	    				// The log is searched in lower case; any of these four texts means the
	    				// install script has finished or stopped.
	    				if(log.toLowerCase().indexOf("rebooting the device now")==-1 &&
	    						log.toLowerCase().indexOf("end of action command")==-1 &&
	    							log.toLowerCase().indexOf("legacy updates not supported")==-1 &&
	    								log.toLowerCase().indexOf("end of action response")==-1){
	    					
	    					logger.fine("DEBUG: "+device.getDeviceAddress()+" => checkDeviceAvailiability install_software_update script log file loaded, update NOT installed");
	    					dataNullCounter--;
	    					// testEndOfUploadAction is overwritten on each pass. After the loop it
	    					// is true if a marker was found or if the log had been seen before the
	    					// budget ran out. It is false if the log never loaded.
	    					testEndOfUploadAction = false;
	    				}
	    				else{
	    					
	    					logger.fine("DEBUG: "+device.getDeviceAddress()+" => checkDeviceAvailiability install_software_update script log file loaded, update installed");
	    					endOfUpdateAction = true;
	    					
	    					testEndOfUploadAction = true;
	    				}
	    				
	    				// Failures counted before the log first appeared are dropped, so the full
	    				// 100 passes remain for the marker wait.
	    				if(!logFileWasDetected) dataNullCounter = 100;
	    				
	    				logFileWasDetected = true;
	    			}
	    			else{
	    				
	    				logger.fine("DEBUG: "+device.getDeviceAddress()+" => checkDeviceAvailiability could not load install_software_update script log file ("+dataNullCounter+")");
	    				testEndOfUploadAction = false;
	    				dataNullCounter--;	
	    			}
			    }
			    catch (Exception e){
			    	
			    	logger.severe("DEBUG: "+device.getDeviceAddress()+" => checkDeviceAvailiability Exception "+e.getMessage()+" ("+dataNullCounter+")");
			    	
			    	NmpLogManager.getLogManager().debugLog(e);
			    	
			    	dataNullCounter--;	
			    }
	    		
	    		// Example: the log never loads, so after 100 failed passes (about 200 s) the loop
	    		// ends with testEndOfUploadAction false and the device gets 20 polls below.
	    		if(dataNullCounter == 0 && !endOfUpdateAction){
		    		
	    			//this can happen when some error occurs during log file creation
		    		endOfUpdateAction = true;
		    		
		    		if(!logFileWasDetected){
		    			
		    			logger.fine("DEBUG: "+device.getDeviceAddress()+" => checkDeviceAvailiability end action test ("+dataNullCounter+")");
		    		}
		    		else{
		    			testEndOfUploadAction = true;
		    			logger.info("DEBUG: "+device.getDeviceAddress()+" => checkDeviceAvailiability end action test ("+dataNullCounter+") log file was detected but it was already deleted");
		    		}
		    		
		    		
		    	}   	    		
	    	}
	    	while(!endOfUpdateAction);
    	}
    	
    		
    	boolean testSwitch = false;
    	int pollTest = 0;
    	
    	//more attempts when the update was installed (device reboots)
    	int timeout = testEndOfUploadAction ? 40 : 20;
    	
    	// Up to 40 or 20 rounds. A round without a confirmed update sleeps 5 s, so 40 rounds take
    	// about 200 s plus call time; a round where the update is confirmed but the device is not
    	// OK does not sleep.
    	for(int x=0;x<timeout;x++){
    		
    		// Reads the device type again, since the device may have rebooted.
    		int type = device.checkDeviceType(2,2);
    		
    		if(type == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML || (type == DeviceTypeAndStatus.LMMP_DEVICE && device.checkDeviceUdpDataFrame("Y"))){
    			
    			// Stays false for any other type, so such a round only sleeps.
    			testSwitch = device.deviceCheckFirmwareUpdateStatus();
    		}
    		
    		if(logger!=null && device!=null){
    			logger.info("DEBUG: "+device.getDeviceAddress()+" => checkDeviceAvailiability -> deviceCheckFirmwareUpdateStatus = "+testSwitch+" ("+x+") devType: "+device.getDeviceType());
    		}
    			
    		if(testSwitch){
	    		
	    		// Status is cleared before polling so the result shows what the device answers
	    		// now, not an older value.
	    		device.setDeviceStatus(DeviceTypeAndStatus.STATUS_NO_STATUS,true);
	    		
	    		device.devicePoolData();
	    		
	    		if(device.getDeviceStatus()==DeviceTypeAndStatus.STATUS_OK){
	    			testSwitch = true;
	    			break;
	    		}
	    		else{
	    			testSwitch = false;
	    			
		    		pollTest++;
		    		
		    		// Five rounds with the update confirmed but the device not OK end the loop
		    		// early and return false.
		    		if(pollTest == 5) break;
	    		}    			
	    	}
	    	
	    	else{
	    		try {
					Thread.sleep(5000);
				} catch (Exception e) {
					NmpLogManager.getLogManager().debugLog(e);
				}
	    	}
    	}
    	
    	
    	// Only callers that pass applyResetStatus false get this confirmation; both calls in
    	// update pass true.
    	if(!applyResetStatus){
    		
    		try {
    			Thread.sleep(5000);
    		} 
    		catch (Exception e) {
    			NmpLogManager.getLogManager().debugLog(e);
    		}
    			    		
    		// Up to five fresh polls; the loop stops at the first one that finds the device OK, of
    		// a G6 type, and confirming the update.
    		for(int x=0;x<5;x++){
    		      		
	    		device.setDeviceStatus(DeviceTypeAndStatus.STATUS_NO_STATUS,true);
	    		
	    		device.devicePoolData();
	    		
	    		if(device.getDeviceStatus()==DeviceTypeAndStatus.STATUS_OK && 
	    				(device.getDeviceType()==DeviceTypeAndStatus.SWITCH_SELVEVIO_XML || (device.getDeviceType()==DeviceTypeAndStatus.LMMP_DEVICE && device.checkDeviceUdpDataFrame("Y")))){
	    	
		    		testSwitch = device.deviceCheckFirmwareUpdateStatus();	
		    		
		    		if(testSwitch) break; //break after confirmation
	    		}
    		}
    	}
    	    	 	 	
    	logger.fine("DEBUG: "+device.getDeviceAddress()+" => checkDeviceAvailiability return = "+testSwitch);
    	return testSwitch;
    }
        
    /**
     * 
     * Init command - with smallest possible data
     * checks if device is accesible and if firmware is OK
     * 
     */
    @Override
   	public boolean command_Init(SwitchUpdateInfo switchUpdateInfo,String ipAddress, String firmwareName){
    	
   		// False unless the device passes the status check and the firmware name check below.
   		boolean init_test = false;
        	    		
   		// The address may be missing from the device list; that case is handled by the final else.
   		DeviceObject deviceObject = DevicesList.getDevicesListInstance().getDeviceObject(ipAddress);
   		
   		// The start event is sent before any check, so it appears even for devices rejected next.
   		EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(),deviceObject,EventsConfig.TYPE_DEVICE_FIRMWARE_INFO,al.bundle.getString("msg.txt20"),false);
		
		if(deviceObject != null && deviceObject.checkDeviceXmlDataFrame("factory_config")){
			
			//init
			boolean deviceStatus = checkDeviceStatus(deviceObject);
			
			// Same list move as in update: from pending to in progress, before any check.
			ipList.remove(ipAddress);
			ipListInProgress.add(ipAddress);	
			switchUpdateInfo.setSwitchUpdateStatus(-1,ipListSize,ipListFinishedOk.size(),ipListInProgress.size(),ipListFinishedError.size());
			
			if(deviceStatus){
				
				// The old version is read here, during init, because UpdateTask uses it to decide
				// on a reboot.
				String firmware_running_version = getRunningFirmareVersion(deviceObject);
				
				switchUpdateInfo.setSwitchOldFirmware(firmware_running_version);
				
				// Same name rules as in update; failures are silent here, and the default true
				// lets the update go on.
				boolean testFirmwareVersion = true;
				
				try {
					String mechanical_features = XmlHandler.getXmlHandlerInstance().getValue_stax(deviceObject, "factory_config", XmlHandler.xpath_config_factory_mechanical_features);
					
					if((XmlHandler.converter_toLongValue(mechanical_features) & 0x80000) == 0x80000){
						
						if(firmwareName.indexOf("mf5916v")!=-1){
							
							String versionNumber = firmwareName.replaceAll("mf5916v", "x");
							versionNumber = versionNumber.replaceAll("\\D+","");
													
							int fv = Integer.parseInt(versionNumber);
							
							if(fv>=100303) testFirmwareVersion = true;
							else testFirmwareVersion = false;
						}
						else if(firmwareName.indexOf("u")!=-1 && firmwareName.indexOf("_rc")!=-1 && firmwareName.indexOf("u")<firmwareName.indexOf("_rc")){
							
							String versionNumber = firmwareName.substring(firmwareName.indexOf("u"),firmwareName.indexOf("_rc"));
							versionNumber = versionNumber.replaceAll("\\D+","");
							
							int fv = Integer.parseInt(versionNumber);
							
							if(fv>=1033) testFirmwareVersion = true;
							else testFirmwareVersion = false;
						}
					}
				} catch (Exception e1) {
				}
				
				// A rejected name ends this device here: event, error list, full bar, status 1.
				if(!testFirmwareVersion){
					
					//remove from queue
					//stop here
					
					switchUpdateInfo.setSwitchUpdateAdditionalMessage("Wrong firmware version for selected device");
					
					//event manager
					EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR,"Wrong firmware version for selected device", false);
					
					ipListInProgress.remove(ipAddress);
					ipListFinishedError.add(ipAddress);
					
					//here update status
					updateTotalProgressBarOnError();
					
					switchUpdateInfo.setProgressBarStatus(bar_max);
					
					switchUpdateInfo.setSwitchUpdateStatus(1,ipListSize,ipListFinishedOk.size(),ipListInProgress.size(),ipListFinishedError.size());
				}
				else{
					
					//remains in ipListInProgress
					switchUpdateInfo.setProgressBarStatus(1);
				}
				// With a good device status, the result is exactly the firmware check result.
				init_test = testFirmwareVersion;
			}
			else{ // if status is MISSING or DAMAGED
				
				//remove from queue
				//stop here
				
				switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt859"));
				
				//event manager
				EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR,al.bundle.getString("info.txt859"), false);
				
				// Rejected for its type or status; the address moves to the error list.
				ipListInProgress.remove(ipAddress);
				ipListFinishedError.add(ipAddress);
		
				//here update status
				updateTotalProgressBarOnError();
				
				switchUpdateInfo.setProgressBarStatus(bar_max);
				
				switchUpdateInfo.setSwitchUpdateStatus(1,ipListSize,ipListFinishedOk.size(),ipListInProgress.size(),ipListFinishedError.size());
			}
		}
		else{
			
			//remove from queue
			//stop here
						
			switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt860"));
			
			//event manager
			EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR,al.bundle.getString("info.txt860"), false);
			
			// Unknown address or no factory_config frame; the address moves to the error list.
			ipListInProgress.remove(ipAddress);
			ipListFinishedError.add(ipAddress);
							
			//here update status
			updateTotalProgressBarOnError();
			
			switchUpdateInfo.setProgressBarStatus(bar_max);
			
			switchUpdateInfo.setSwitchUpdateStatus(1,ipListSize,ipListFinishedOk.size(),ipListInProgress.size(),ipListFinishedError.size());
		}
		
		return init_test;
    }
    
    /**
     * reboot command with none or smallest possible data
     */
    @Override
    public void command_Reboot(SwitchUpdateInfo switchUpdateInfo,String ipAddress){
    	
    	// If the address is not in the list, nothing is done and no error is recorded.
    	DeviceObject deviceObject = DevicesList.getDevicesListInstance().getDeviceObject(ipAddress);
    	
    	if(deviceObject!=null){
    		
    		//set device status
			deviceObject.setDeviceStatus(DeviceTypeAndStatus.STATUS_RESSETING,true);
					
			switchUpdateInfo.setSwitchUpdateAdditionalMessage("Rebooting...");
			
			//call the reboot action
			new G6Actions(deviceObject).fireAction_reboot_device();
    	}
    }
    
    /**
     * Check if device is accessible
     * on the last attempt (attempt == 0) the device is marked as failed
     * @param ipAddress
     * @return
     */
    @Override
	public boolean command_CheckIfAvailable(SwitchUpdateInfo switchUpdateInfo,String ipAddress, int attempt){
		
		boolean available = false;
		
		DeviceObject deviceObject = DevicesList.getDevicesListInstance().getDeviceObject(ipAddress);
    	
    	if(deviceObject!=null){
    		
    		// In client mode the direct check is skipped and only the HTTP request below is tried.
    		if(!al.nmpClientMode){
    			available = deviceObject.isAccesible(5);
    		}   	
    		
    		if(!available){
    			
    			//check resource system status
        		try {
        			
        			// Fallback when the direct check fails: any non-null system_status reply
        			// counts as available, and an exception counts as not available.
        			DeviceHttpGetSetData httpsClient = new DeviceHttpGetSetData(deviceObject);
    	    		
        			//just to check if device is available, this request does not require lots of data
        			byte [] data  = httpsClient.downloadDeviceStatusResource(ipAddress, "system_status");

        			available = data!=null ? true : false;
	    						
				} 
        		catch (Exception e) {
				}    				    
    		}
    	}
    	
    	// Only the last attempt, with attempt 0, records the failure; earlier misses just return
    	// false so the task can retry.
    	if(!available && attempt == 0){
    		
    		//final - device not availiable after reboot
			EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR,"Device not accessible", false);	
			
			ipListInProgress.remove(ipAddress);
			ipListFinishedError.add(ipAddress);
		
			switchUpdateInfo.setSwitchUpdateAdditionalMessage("Device not accessible");
			switchUpdateInfo.setSwitchUpdateStatus(1,ipListSize,ipListFinishedOk.size(),ipListInProgress.size(),ipListFinishedError.size());
			
			switchUpdateInfo.setProgressBarStatus(bar_max);
			
			updateTotalProgressBarOnError();
    	}
		
		return available;
	}
	
	/**
	 * pull_firmware action
	 * @param ipAddress
	 * @param actionString
	 * @return
	 */
    @Override
	public boolean command_PullFirmware(SwitchUpdateInfo switchUpdateInfo,String ipAddress, String actionString){
		
		boolean pull_status = false;
	
		//call action
		HashMap<String, String> parameters = new HashMap<String, String>();
		
		// p1 to p3 select the action call, the download action, and the FTP URL that the device
		// pulls the file from.
		parameters.put("p1", "action");
		parameters.put("p2", "files.firmware.download");
		parameters.put("p3", actionString);
		
		DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(ipAddress);
		
		if(device!=null){
			
			// The device has to accept the command; a negative reply ends this device at once,
			// since no retry is made for a refused command.
			G6XmlResponse response = new G6Actions(device).fireAction(parameters);
			
			if(response.isPositiveResponse()){
				
				switchUpdateInfo.setSwitchUpdateAdditionalMessage("Downloading firmware file");
				
				//mark device for futher response data usage
				device.setDeviceStatus(DeviceTypeAndStatus.STATUS_FIRMWARE_UPDATE,true);
				
				switchUpdateInfo.setSwitchUpdateStatus(-1,ipListSize,ipListFinishedOk.size(),ipListInProgress.size(),ipListFinishedError.size());
				
				// Progress 2 while the device downloads the file.
				switchUpdateInfo.setProgressBarStatus(2);
				
				pull_status = true;
			}
			else{
				
				// The device's own reply message is included in the event and the status text.
				EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR,"Could not download firmware file ("+response.getResponseMessage()+")", false);
				
				ipListInProgress.remove(ipAddress);
				ipListFinishedError.add(ipAddress);
				switchUpdateInfo.setSwitchUpdateAdditionalMessage("Could not download firmware file ("+response.getResponseMessage()+")");
					
				switchUpdateInfo.setSwitchUpdateStatus(1,ipListSize,ipListFinishedOk.size(),ipListInProgress.size(),ipListFinishedError.size());
				
				switchUpdateInfo.setProgressBarStatus(bar_max);
		
				updateTotalProgressBarOnError();
			}
		}
		
		//mark the fact that command is sent
		return pull_status;
	}
	
    @Override
	public boolean command_CheckFirmwarePull(SwitchUpdateInfo switchUpdateInfo,String ipAddress,String fileName,int attempt,boolean updateTotalProgress){
		
		boolean command_status = false;
		
		// Progress 3 while the download is being checked.
		switchUpdateInfo.setSwitchUpdateAdditionalMessage("Checking firmware file");
		
		switchUpdateInfo.setProgressBarStatus(3);
		
		DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(ipAddress);
		
		//here first check action status from script log
		//then check if firmware file is listed in files (may not be there if download has failed)
		if(device!=null){
			
			//only script logs text file
			
			DeviceHttpGetSetData httpClient = new DeviceHttpGetSetData(device);
		
	    	// Both polling loops below share one budget of 5 failed loads, and it is not reset
	    	// between them. Apart from that budget, the first loop also ends on a log without a
	    	// marker, leaving later checks to the task; the second ends only on an end-of-action
	    	// marker, so a log that keeps loading without a marker keeps it polling.
	    	int noDataCounter = 5;
	    	
	    	// Set only when the download log holds an end marker; the file list is requested only
	    	// then.
	    	boolean endOfDownloadAction = false;
	    	
	    	boolean endOfActionTesting = false;
	    	
	    	byte [] data = null;
	    	
	    	do{
	    		    	    		
			    try {
			    	
			    	// Each pass waits 2 s first.
			    	Thread.sleep(2000);
					
			    	data  = httpClient.downloadScriptLogsTextFile(device.getDeviceAddress(), "files.firmware.download");	    			    		
	    			
	    			if(data!=null){
	    					    								    				
	    				String log = new String(data);
	    				
	    				//no ending by this message = ERROR 				
	    				if(log.toLowerCase().indexOf("end of action command")!=-1 ||
	    							log.toLowerCase().indexOf("end of action response")!=-1){
	    					
		    				// An end marker means the download action finished, though not that it
		    				// worked; the file list below decides that.
		    				endOfActionTesting = true;
		    				
		    				endOfDownloadAction = true;
	    				}
	    				else{
	    					
	    					//download still running, the next state run checks again
	    					endOfActionTesting = true;
	    				}
	    			}
	    			else{
	    				
	    				noDataCounter--;	
	    			}
			    }
			    catch (Exception e){	
				    
				    //count failed attempts like missing data
			    	data = null;
			    	noDataCounter--;	
			    }
	    		
	    		// With the budget used up and no log seen, the loop ends with nothing found.
	    		if(noDataCounter == 0 && !endOfActionTesting){
		    		
		    		endOfActionTesting = true;
		    	}   	    		
	    	}while(!endOfActionTesting);
	    	
		    if(endOfDownloadAction){
		    	
		    	//only if action is finished
		    	HashMap<String, String> parameters = new HashMap<String, String>();
				
				// Asks the device to list its firmware files; the list arrives as the action's
				// script log.
				parameters.put("p1", "action");
				parameters.put("p2", "files.firmware.display_files");
				// p3 is "0" for the file listing.
				parameters.put("p3", "0");
				
				// A refused listing returns false with the message set, and the task retries
				// later.
				G6XmlResponse response = new G6Actions(device).fireAction(parameters);
				
				if(response.isPositiveResponse()){
					
					endOfActionTesting = false;
			    	
			    	data  = null;
			    	
			    	do{
			    		    	    		
					    try {
					    	
					    	// Polled every second until the listing log has an end marker or the
					    	// shared budget runs out.
					    	Thread.sleep(1000);
							
					    	data  = httpClient.downloadScriptLogsTextFile(device.getDeviceAddress(), "files.firmware.display_files");
			    			
			    			if(data!=null){
			    					    								    				
			    				String log = new String(data);
			    				
			    				//no ending by this message = ERROR 				
			    				if(log.toLowerCase().indexOf("end of action command")!=-1 ||
			    							log.toLowerCase().indexOf("end of action response")!=-1){
			    					
				    				endOfActionTesting = true;			    				
			    				}
			    			}
			    			else{
			    				
			    				noDataCounter--;	
			    			}
					    }
					    catch (Exception e){	
						    
						    //count failed attempts like missing data
					    	data = null;
					    	noDataCounter--;	
					    }
			    		
			    		if(noDataCounter == 0 && !endOfActionTesting){
				    		
				    		endOfActionTesting = true;
				    	}   	    		
			    	}while(!endOfActionTesting);
			    	
			    	// If the budget ended the loop, data holds the last failed load, which is
			    	// null, so the result stays false.
			    	if(data!=null){
			    							    								    				
		    			String log = new String(data);
		    				
		    			// The file name is searched case-sensitively in the listing. Example:
		    			// fileName "a.bin" and a listing that contains "a.bin" give true.
		    			command_status = log.indexOf(fileName)!=-1 ? true : false;						
					}
				}
				else{
					
					switchUpdateInfo.setSwitchUpdateAdditionalMessage("List Files: Action error");
				}					
		    }
		}
		else{
			
			switchUpdateInfo.setSwitchUpdateAdditionalMessage("Internal error, null device");
		}
		
		//last update failed attempt
		//or error if no connection
								
		if(!command_status && attempt == 0 && updateTotalProgress){
			
			EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR,"Firmware file was not downloaded from FTP server", false);
			
			
			ipListInProgress.remove(ipAddress);
			ipListFinishedError.add(ipAddress);
		
			switchUpdateInfo.setSwitchUpdateAdditionalMessage("Firmware file was not downloaded from FTP server");
			
			switchUpdateInfo.setProgressBarStatus(bar_max);
			
			updateTotalProgressBarOnError();
			
			switchUpdateInfo.setSwitchUpdateStatus(1,ipListSize,ipListFinishedOk.size(),ipListInProgress.size(),ipListFinishedError.size());
		}
		
		return command_status;
	}
	
	/**
	 * install_software_update action
	 * @param ipAddress
	 * @param fileName
	 * @return
	 */
    @Override
	public boolean command_InstallFirmware(SwitchUpdateInfo switchUpdateInfo,String ipAddress, String fileName){
		
		DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(ipAddress);
		
		boolean command_status = false;		
			
			// Progress 4 during install.
			switchUpdateInfo.setSwitchUpdateAdditionalMessage("Installing new firmware file ("+fileName+")");
			
			switchUpdateInfo.setProgressBarStatus(4);
			
			// The device is marked as resetting because installing reboots it.
			device.setDeviceStatus(DeviceTypeAndStatus.STATUS_RESSETING,true);
			
			//firmware install action
			new G6Actions(device).fireAction_install_software_update(fileName);
		
		//mark the fact that action is sent
		return command_status;
	}
	
    @Override
	public boolean command_CheckIfInstalled(SwitchUpdateInfo switchUpdateInfo,String ipAddress, int attempt){
		
		DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(ipAddress);
		
		boolean installed = false;
				
			DeviceHttpGetSetData httpClient = new DeviceHttpGetSetData(device);
			
		    try{
					
				// The install script log: a missing file or an end marker both count as installed.
				byte [] data = httpClient.downloadScriptLogsTextFile(device.getDeviceAddress(), "files.firmware.install_software_update");
					
				//while the device reboots it may not return this file,
				//so if null is returned, try to open it again several times
						
				if(data==null){
						
					// Counts how many of five more loads return null; a 500 ms wait follows each
					// null only.
					int nullCounter = 0;
						
					for(int i=0;i<5;i++){
							
						// A load that returns the file adds nothing, and the next try runs at
						// once.
						if(httpClient.downloadScriptLogsTextFile(device.getDeviceAddress(), "files.firmware.install_software_update")==null){						
							nullCounter++;
							Thread.sleep(500);
						}
					}
					
					//log file is gone every time - device is rebooting
					if(nullCounter==5) installed = true;	
				}
					
				//else...log file exists....
				else{
							
					String log = new String(data);
					
					// Same four lower-case markers that checkDeviceAvailiability waits for; any
					// one of them ends the wait.
					if(log.toLowerCase().indexOf("rebooting the device now") != -1 ||
							log.toLowerCase().indexOf("end of action command") != -1 ||
							log.toLowerCase().indexOf("legacy updates not supported") != -1 ||
								log.toLowerCase().indexOf("end of action response") != -1){
						
						installed = true;
					}
					
				}
				
			}
			catch(Exception e){
				// A failed load is only logged and counts as not installed.
				NmpLogManager.getLogManager().debugLog(e);
				
			}
		   	
		// Only the call with attempt 0, the last of the STATE_FIRMWARE_INSTALL checks, records the
		// failure.
		if(!installed && attempt == 0){
			
			//final error - update procedure failed
			
			//event manager
			EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR,al.bundle.getString("info.txt698"), false);
			
			ipListInProgress.remove(ipAddress);
			ipListFinishedError.add(ipAddress);
			
			switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt698"));
			
			switchUpdateInfo.setProgressBarStatus(bar_max);
			
			updateTotalProgressBarOnError();
			
			switchUpdateInfo.setSwitchUpdateStatus(1,ipListSize,ipListFinishedOk.size(),ipListInProgress.size(),ipListFinishedError.size());
		}
		
		return installed;
	}
	
	/**
	 * here file name is needed only if delete firmware option is selected
	 * @param ipAddress
	 * @param fileName
	 * @param deleteFwFile
	 * @param attempt
	 * @return
	 */
    @Override
	public boolean command_CheckFirmwareInstallStatus(SwitchUpdateInfo switchUpdateInfo,String ipAddress, String fileName, boolean deleteFwFile, int attempt){
		
		// True once system_status was read and the outcome recorded, whether or not the version
		// changed.
		boolean update_status = false;
		
		DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(ipAddress);
		
		DeviceHttpGetSetData httpClient = new DeviceHttpGetSetData(device);
				
		try {
					
			//system status resource, the version is enough
			byte [] xmlData  = httpClient.downloadDeviceStatusResource(device.getDeviceAddress(), "system_status");
								
			//null can be here (no data sometimes)
			if(xmlData!=null){
								
				// Stored on the device first, because getRunningFirmareVersion reads the version
				// from the stored frame.
				device.setDeviceXmlByteDataFrame("system_status", xmlData, false); //false to not check xml schema if it is proper device system status
						
				String currentFirmwareString = getRunningFirmareVersion(device);
				
				switchUpdateInfo.setSwitchNewFirmware(currentFirmwareString);
				
				// A changed version string means success; the event shows the old and the new
				// version.
				if(!switchUpdateInfo.getSwitchOldFirmware().equals(switchUpdateInfo.getSwitchNewFirmware())){
					
					switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("msg.txt18"));
					
					//event manager
					EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_FIRMWARE_OK, al.bundle.getString("msg.txt18")+" ("+al.bundle.getString("info.txt870")+" = "+switchUpdateInfo.getSwitchOldFirmware()+", "+al.bundle.getString("info.txt871")+" = "+switchUpdateInfo.getSwitchNewFirmware()+")",false);
					
					//update status
					switchUpdateInfo.setSwitchUpdateStatus(0,ipListSize,ipListFinishedOk.size(),ipListInProgress.size(),ipListFinishedError.size());
							
					ipListInProgress.remove(ipAddress);
					ipListFinishedOk.add(ipAddress);					
					
				}
				else{
					
					// Same version as before: info event, status -1, and the address goes to the
					// error list.
					switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("firmwareUpdate.oldEqualsNew"));
					
					//event manager
					EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_FIRMWARE_INFO,al.bundle.getString("firmwareUpdate.oldEqualsNew"), false);	
						
					switchUpdateInfo.setSwitchUpdateStatus(-1,ipListSize,ipListFinishedOk.size(),ipListInProgress.size(),ipListFinishedError.size());
					
		        	ipListInProgress.remove(ipAddress);
					ipListFinishedError.add(ipAddress);					
				}
					
				// The firmware file is deleted only when system_status was read, whatever the
				// version outcome.
				if(deleteFwFile){
					new G6Actions(device).fireAction_delete_firmware_file(fileName);
				}
					
				// Fills this device's bar and advances the overall progress.
				switchUpdateInfo.fillProgressBar();
				
				updateTotalProgress();
				
				update_status = true;	
			}
				
		}
		catch (Exception e) {
		}
		
		// Only the final check, with attempt 0, records the failure; earlier misses return false
		// for a retry.
		if(!update_status && attempt == 0){ // update_status false
			
			//ERROR
			EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR,al.bundle.getString("info.txt698"), false);
        	
        	ipListInProgress.remove(ipAddress);
			ipListFinishedError.add(ipAddress);
			
			switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt698"));
			
			switchUpdateInfo.setProgressBarStatus(bar_max);
			
			updateTotalProgressBarOnError();
			
			switchUpdateInfo.setSwitchUpdateStatus(1,ipListSize,ipListFinishedOk.size(),ipListInProgress.size(),ipListFinishedError.size());			
		}
		
		// Runs on every call, so the device is marked OK even after a failed check.
		device.setDeviceStatus(DeviceTypeAndStatus.STATUS_OK,true);
		
		return update_status;
	}
	
    
    ///////////////////////////////////////////////G6 Commands End//////////////////////////////////////////////////////////////////////
    
    /////////////////////////////////////////////////////Helper Private Methods///////////////////////////////////////////////////////
    /**
	 * Get G6 Switch running firmware version
	 */
	
	private String getRunningFirmareVersion(DeviceObject deviceObject){
		
		// An empty string is returned when the frame or the value is missing, or reading throws.
		String firmware_running_version = "";
				
		try
		{
			// Reads from the system_status frame already stored on the device, not from the device
			// itself.
			String value = XmlHandler.getXmlHandlerInstance().getValue_stax(deviceObject, "system_status",XmlHandler.xpath_status_system_firmware_running_version);
			
			if(value!=null){
				firmware_running_version = value;	
			}
		}catch(Exception e){}
		
		logger.fine("DEBUG: "+deviceObject.getDeviceAddress()+" => getRunningFirmareVersion = "+firmware_running_version);
		
		return firmware_running_version;
	}
	
	private boolean getCurrentFtpServerStatus(DeviceObject device){
    	
    	// Any failure, a missing frame or missing value counts as off, so a later restore would
    	// write "0".
    	try{
    		
    		if(device.checkDeviceXmlDataFrame("files_config")){
    										    		
				String value = XmlHandler.getXmlHandlerInstance().getValue_stax(device, "files_config", XmlHandler.xpath_config_files_server_enable_ftp);
				
				
				if(value!=null){
					
					logger.fine("DEBUG: "+device.getDeviceAddress()+" => getCurrentFtpServerStatus value = "+value);
					
					// Only "1" counts as on.
					return value.equals("1") ? true : false;
				}
				else{
					
					logger.fine("DEBUG: "+device.getDeviceAddress()+" => getCurrentFtpServerStatus not possible (1)");
					
					return false;
				}
			}
    		else{
    			
    			logger.fine("DEBUG: "+device.getDeviceAddress()+" => getCurrentFtpServerStatus not possible (2)");
				
    			return false;
    		}
    	}
    	catch(Exception e){
    		
    		logger.severe("DEBUG: "+device.getDeviceAddress()+" => getCurrentFtpServerStatus not possible (3) "+e.getMessage());
    		return false;
    	}
    }
	
	/**
     * Turns the device FTP server on or off; nothing is changed if it was already enabled before
     * @param device
     * @param start
     * @param previousStatus
     * @return
     */
    public boolean setFtpServerStatus(DeviceObject device, boolean start, boolean previousStatus){
    	
    	// Stays false when the device has no files_config frame, so update aborts the transfer in
    	// that case.
    	boolean ftpServerTest = false;
    	
    	try{
    		
    		logger.fine("DEBUG: "+device.getDeviceAddress()+" => setFtpServerStatus "+start);
    		
    		if(device.checkDeviceXmlDataFrame("files_config")){
    								
    			if(start){
    				
    				// Example: server was off, so start writes "1" and the restore later writes
    				// "0"; server was on, so both calls send nothing and return true.
    				if(!previousStatus){
    					
						XmlHandler.getXmlHandlerInstance().setValue(device, "files_config", XmlHandler.xpath_config_files_server_enable_ftp, "1");	
						
						// Sends the whole files_config frame; the result is the device's reply.
						G6XmlResponse response = XmlHandler.getXmlHandlerInstance().sendConfig(device, "files_config");
						
						ftpServerTest = response.isPositiveResponse();
    				}
    				else{
    					
    					ftpServerTest = true;
    				}
					
				}
				else{
					
					if(!previousStatus){
						
						XmlHandler.getXmlHandlerInstance().setValue(device, "files_config", XmlHandler.xpath_config_files_server_enable_ftp, "0");	
						
						G6XmlResponse response = XmlHandler.getXmlHandlerInstance().sendConfig(device, "files_config");
						
						ftpServerTest = response.isPositiveResponse();
					}
					else{
						
						ftpServerTest = true;
					}
				}					
    		}
    	}
    	catch(Exception e){
    		NmpLogManager.getLogManager().debugLog(e);
    		
    		ftpServerTest = false;
    	}
    	
    	logger.fine("DEBUG: "+device.getDeviceAddress()+" => setFtpServerStatus status = "+ftpServerTest);
		
		return ftpServerTest;
		    	
    }
    
    ///////////////////////////////////////////////File Transfer Methods//////////////////////////////////////////////////////////////
    
    public String ftpClient_SendFile(DeviceObject device,File f, String originalFileName, Object progressBar){
    	
    	logger.fine("DEBUG: "+device.getDeviceAddress()+" => ftpClient_SendFile");
    	
		if(f!=null && f.exists()){
			
			String host = device.getDeviceAddress();
			String user = device.getSecuredSessionUserNameG6();
			String pass = device.getSecuredSessionUserPasswordG6();
			
			// Upload target folder on the device; the install and delete actions use the same name
			// without the folder.
			String path = "/updates/"; //for G6 Switches
			
			int port = 21;
			
			FtpOperations ftp = new FtpOperations();
			
			boolean connectionTest = false;
			// The loop allows up to four attempts (tryCount 0 to 3), each followed by a 500 ms
			// wait even when it succeeds.
			int ftpConnectionsRetriesCount = 3;
			int tryCount = 0;
			
			do{
				
				connectionTest = ftp.connectAndLogin(host, port, user, pass);
				
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
				
				tryCount++;	
			}
			while(connectionTest==false && tryCount<=ftpConnectionsRetriesCount);
			
			logger.fine("DEBUG: "+device.getDeviceAddress()+" => ftpClient_SendFile connectionTest = "+connectionTest);
			
			if(connectionTest){
				
				try{
					
					String message = null;
					
					// Passive mode is set so the data connection is opened from this side; buffer
					// size is 1 MiB.
					ftp.setPassiveMode(true);
					ftp.enterLocalPassiveMode();
					ftp.setBufferSize(1048576);
					
					//need to set binary mode to transfer properly firmware images
					if(ftp.binary()){
						
						FileInputStream input = null;
				
						try {
							
							input = new FileInputStream(f);					
							
							logger.fine("DEBUG: "+device.getDeviceAddress()+" => ftpClient_SendFile storeFile");
							// The file is stored under /updates/ with its original name.
							boolean test = ftp.storeFile(path+originalFileName, input);
							
							logger.fine("DEBUG: "+device.getDeviceAddress()+" => ftpClient_SendFile storeFile result = "+test);
							
							if(!test){
								
								message = ftp.getReplyString();
							}
							else{
								
								// This bundle text is what update treats as a successful transfer.
								message = al.bundle.getString("info.txt691");	
							}	
							
						} 
						catch (IOException e) {
							NmpLogManager.getLogManager().debugLog(e);					
							// A read or transfer failure returns the same text as a missing local
							// file.
							message = al.bundle.getString("info.txt693");
						}					
					}
					else{
						message = ftp.getReplyString();
					}
					
					// The session is closed in both the success and failure cases above.
					ftp.logout();
			    	ftp.disconnect();
			    	
			    	logger.fine("DEBUG: "+device.getDeviceAddress()+" => ftpClient_SendFile return = "+message);
					
					return message;//set this message to device
					
				}catch(Exception ftpe){
					
					NmpLogManager.getLogManager().debugLog(ftpe);
					
					logger.fine("DEBUG: "+device.getDeviceAddress()+" => ftpClient_SendFile return = "+ftpe.getMessage());
					
					// Any other FTP error returns the exception message, which update treats as a
					// failed transfer.
					return ftpe.getMessage();
				}
			}
			else{
				
				logger.fine("DEBUG: "+device.getDeviceAddress()+" => ftpClient_SendFile return = "+al.bundle.getString("msg.txt16")+" ("+al.bundle.getString("msg.txt17")+")");
				
				// The connection failed after all attempts.
				return al.bundle.getString("msg.txt16")+" ("+al.bundle.getString("msg.txt17")+")";
			}
		}
		else{
			logger.fine("DEBUG: "+device.getDeviceAddress()+" => ftpClient_SendFile return = "+al.bundle.getString("info.txt693"));
			
			// No local file, or the file does not exist.
			return al.bundle.getString("info.txt693");
		}
	}
    
    public String httpsClient_SendFile(DeviceObject device,File f, String originalFileName, Object progressBar){
    	
    	logger.fine("DEBUG: "+device.getDeviceAddress()+" => httpsClient_SendFile");
		
		String message = null;
		
		if(f!=null && f.exists()){
			
			String host = device.getDeviceAddress();
			
			try{

				// Uses the shared client instance with the device's HTTPS port and login level.
				HttpClient client = HttpClient.getHttpClientInstace();

				FileInputStream fis = new FileInputStream(f);
				
				G6XmlResponse response = client.uploadFirmwarFile(host, device.getHttpsCommunicationPort(), originalFileName, fis, device.loginLevel);

				// The device's reply text becomes the result; update counts the transfer as good
				// only when it equals the bundle text info.txt691.
				message = response.getResponseMessage();		
			}
			catch(Exception e){
				
				NmpLogManager.getLogManager().debugLog(e);	
				// Any exception during upload gives the info.txt695 text.
				message = al.bundle.getString("info.txt695"); 				
			}	
		}
		else{
			
			// No local file, or the file does not exist.
			message = al.bundle.getString("info.txt693");
		}
		
		logger.fine("DEBUG: "+device.getDeviceAddress()+" => httpsClient_SendFile return = "+message);
		
		return message;
	}
    
    
    /**
     * The updateInfo parameter hides the inherited map of the same name; here it is one device's
     * record.
     */
    private void waitForFirmwareUpdate(DeviceObject device, SwitchUpdateInfo updateInfo){
    	
    	DeviceHttpGetSetData httpClient = new DeviceHttpGetSetData(device);
    	
    	// 20 tries with a 15 s wait after each failed read is about 300 s. An exception skips the
    	// wait, so tries that throw follow each other at once.
    	int retries = 20; //300 sec
    	int timeout = 15000;
    	
    	for(int i=0;i<retries;i++){
    		
    		try{
    			logger.fine("DEBUG: "+device.getDeviceAddress()+" => waitForFirmwareUpdate counter = "+i);
    			
    			//just download XML resource file as byte buffer
    			byte [] xmlData  = httpClient.downloadDeviceStatusResource(device.getDeviceAddress(), "system_status");
    			
    			//null can be here (no data sometimes)
    			if(xmlData!=null){
    				
    				// Stored before reading, since the version is taken from the stored frame.
    				device.setDeviceXmlByteDataFrame("system_status", xmlData, false); //false to not check xml schema if it is proper device system status
    				
    				String currentFirmwareString = getRunningFirmareVersion(device);
    				
    				logger.fine("DEBUG: "+device.getDeviceAddress()+" => waitForFirmwareUpdate currentFirmwareString = "+currentFirmwareString);
    				
    				updateInfo.setSwitchNewFirmware(currentFirmwareString);
    				
    				// Returns on the first good read. If none succeeds, the new firmware value
    				// keeps what the record already held.
    				return;
    			}
    			else {
    				
    				logger.fine("DEBUG: "+device.getDeviceAddress()+" => waitForFirmwareUpdate could not load system_status");
    				Thread.sleep(timeout);
    			}	
    		}
    		catch (Exception e) {
    		}
    	}
    }
}
