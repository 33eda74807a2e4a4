/*
 * Runs a firmware update on G6 switches, one device address per call to updateRemote, and tracks
 * each address as it moves from ipList to ipListInProgress and then to ipListFinishedOk or
 * ipListFinishedError. Per device, the server bean checks reachability, and devices at or below
 * 10.4.2 may be rebooted first. With https off, the device's FTP server is started before the
 * upload and restored after it. The server then pushes the file, the install is triggered, and
 * availability is checked again. uploadFirmwareFile puts a local file on the NMP server's FTP, and
 * getNotification summarises the finished lists.
 */
package com.selvevio.device.xmlG6Switches.gui;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.beans.DeviceFirmwareUpdateMethods;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.client_server.client.ServerConfigurations;
import com.selvevio.device.xmlG6Switches.utilities.FirmwareVersion;
import com.selvevio.device.xmlG6Switches.utilities.G6Actions;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.eventManager.EventManager;
import com.selvevio.gui.GuiActions;
import com.selvevio.log.NmpLogManager;
import com.selvevio.network.FtpsOperations;
import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Logger;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamAdapter;
import org.eclipse.swt.widgets.Shell;

public class G6SwitchUpdateFirmwareProcedure {

	/**
	 * Monitor notified after each https send, and the object through which updateRemote reaches
	 * the firmware file.
	 */
	private G6SwitchUpdateFirmwareProcedure		this_obj;
	/**
	 * True selects the https upload path; when false, the device's FTP server is switched on
	 * before the upload and back to its earlier state afterwards.
	 */
	private boolean																		https						 														= true;
	
	// List of devices ip addresses for update.
	private ArrayList<String>																			ipList;
	
	// List of devices ip addresses with firmware update status info (in progress).
	private ArrayList<String>																			ipListInProgress;
	
	// List of devices ip addresses with firmware update status info (finished with success).
	private ArrayList<String>																			ipListFinishedOk;
	
	// List of devices ip addresses with firmware update status info (finished with error).
	private ArrayList<String>																			ipListFinishedError;
	
	// Hashmap with devices ip addresses and firmware update target objects.
	private HashMap<String,SwitchUpdateInfo>															updateInfo;
	private Logger 																		logger;
	/**
	 * DEBUG lines are written only when this is true and a logger is set.
	 */
	private boolean																		debug					 														= true;
	
	/**
	 * When true, devices whose running firmware parses at or below 10.4.2 are rebooted before the
	 * upload.
	 */
	private boolean																		reboot						 														= true;
	
	/**
	 * Cleared after every send attempt in updateRemote, on both the FTP and https paths.
	 */
	private Boolean																		uploadInProgress																= false;
	
	private ApplicationLogic														 			al;
	private Shell																			parentShell;
	/**
	 * Copy-stream listener handed to uploadFile; it may stay null.
	 */
	private CopyStreamAdapter														 			cpLis				 						= null;

	/**
	 * Progress value used to fill the bar on error paths; the success path steps through 1 to 4
	 * and then calls fillProgressBar.
	 */
	private int 																		bar_max 																		     = 5;
	/**
	 * Every remote check, FTP server change and upload goes through this bean; when it is null,
	 * each helper reports failure instead of throwing.
	 */
	private DeviceFirmwareUpdateMethods 															deviceFirmwareUpdateMethodsBean 					 		 = null;

	/**
	 * Name of the file on the NMP server, passed along when the server is asked to send the
	 * firmware to a device.
	 */
	private String																		serverFileName					 					 	    = null;

	/**
	 * Returns false when the file is missing, the FTPS client can't be built, login fails on every
	 * try, the server refuses the data transfer, or anything throws.
	 */
	private boolean uploadFirmwareFile(File firmwareFile, String serverFileName){
		if (firmwareFile.exists()){
			 FtpsOperations ftp = null;
			 try{
				 // A failing constructor leaves ftp null, so connectionTest stays false and the
				 // method returns false.
				 ftp = new FtpsOperations(true);
			 } catch(Exception e){}
			 boolean connectionTest = false;
		     int tryCount = 0;
		     if (ftp != null){
			     // tryCount is raised after each attempt, and the loop runs while it is at most 2,
			     // so there are up to three logins at tryCount 0, 1 and 2, each followed by a 500
			     // ms sleep, even the successful one.
			     do {
			    	 connectionTest = ftp.connectAndLogin(ClientCommands.getClientCommands().getNmps_ip_address(), ServerConfigurations.ftpPort, ServerConfigurations.ftpUser, ServerConfigurations.ftpPass);
					 try {
					 	Thread.sleep(500);
				 	 } catch (InterruptedException e) { }
			    	 tryCount ++;
			     } while (!connectionTest && tryCount <= 2); 
		     }
			 if (connectionTest){
				try {
					// 1048576 bytes is a 1 MiB transfer buffer.
					ftp.setBufferSize(1048576);
					ftp.setPassiveMode(true);
					ftp.enterLocalPassiveMode();
					ftp.setPassiveMode(true);
					ftp.binary();
					// Opens the data connection for the store; the reply code read just below
					// tells whether the server is ready to receive.
					OutputStream out = ftp.storeFileStream(serverFileName);
			    	
					boolean uploadTest = false;
					// Only a 1xx (positive preliminary) reply means the server awaits data;
					// otherwise nothing is written and the result is false.
					if(!FTPReply.isPositivePreliminary(ftp.getReplyCode())){
						// no action
						uploadTest = false;
					}else{
						uploadTest = ftp.uploadFile(firmwareFile.getAbsolutePath(), out, cpLis);	
					}
					
					// Logout and disconnect run only on the normal path; an exception skips them
					// and returns false after logging.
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
		// The device is looked up before the null check, so the start event is fired even when the
		// address is not in the device list.
		DeviceObject deviceObject = DevicesList.getDevicesListInstance().getDeviceObject(deviceAddress);
		EventManager.getEventManager().deviceEvent(deviceObject, 12, al.bundle.getString("msg.txt20"), false);
		
		SwitchUpdateInfo switchUpdateInfo = null;
		// Reusing the stored info means a repeated call for the same address updates the same
		// progress and status object.
		if (updateInfo.containsKey(deviceAddress)) {
			switchUpdateInfo = updateInfo.get(deviceAddress);
		} else {
			switchUpdateInfo = new SwitchUpdateInfo();
			updateInfo.put(deviceAddress, switchUpdateInfo);
		}
		
		if (deviceObject != null) {
			switchUpdateInfo.updateProgressBar(1l);
			boolean deviceStatus =  checkRemoteDeviceStatus(deviceObject);
			// The address moves from ipList to ipListInProgress only when the device exists and
			// its reachability has been checked.
			ipList.remove(deviceAddress);
			ipListInProgress.add(deviceAddress);
			// Status values set here: -1 while running, 0 on success, 1 on error.
			switchUpdateInfo.setSwitchUpdateStatus(-1);
			if (deviceStatus) {
				switchUpdateInfo.updateProgressBar(2l);
				String firmware_running_version = getRunningFirmareVersion(deviceObject); 
				switchUpdateInfo.setSwitchOldFirmware(firmware_running_version);
				
				try{
					// If parse or compareTo throws, the exception is swallowed: the reboot is
					// skipped and the update goes on. After a reboot, the availability check runs
					// with testEndOfUploadAction false, to wait for the device to return.
					if(reboot && FirmwareVersion.parse(firmware_running_version).compareTo(FirmwareVersion.parse("10.4.2")) <= 0 ){
						switchUpdateInfo.setSwitchUpdateAdditionalMessage("Rebooting....");
						G6Actions actions = new G6Actions(deviceObject);
						actions.fireAction_reboot_device();
						checkRemoteDeviceAvailiability(deviceObject, false, true);
					}
				}catch(Exception e){
					
				}
				
				deviceObject.setDeviceStatus(5, true);
				
				boolean serverStart = true;
				if (!https){
					switchUpdateInfo.setSwitchUpdateAdditionalMessage("Starting FTP Server");
					// The earlier FTP server state is saved so that the later call with start
					// false can restore it.
					switchUpdateInfo.setPreviousFtpServerStatus((getCurrentFtpServerStatus(deviceObject)));
					serverStart = setRemoteFtpServerStatus(deviceObject, true, switchUpdateInfo.isPreviousFtpServerStatus());	
				}
				
				if (serverStart){
					
					switchUpdateInfo.updateProgressBar(3l);
					switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("msg.txt4"));
					String messageCode = "";
					if (!https){
						// Only the https branch notifies this_obj; the FTP branch just clears
						// uploadInProgress.
						messageCode =  ftpRemoteClient_SendFile(deviceObject, this_obj.firmware, switchUpdateInfo);
						uploadInProgress = false;
					} else {
						messageCode = httpsRemoteClient_SendFile(deviceObject, this_obj.firmware, switchUpdateInfo);
						uploadInProgress = false;
						// notify must run while holding this_obj's monitor, or it throws
						// IllegalMonitorStateException.
						synchronized (this_obj) {
							this_obj.notify();
						}
						
					}
					
					switchUpdateInfo.setTftpClientMessage(messageCode);
					boolean firmareFileUploaded = false;
					// The transfer counts as successful only when the message equals the localized
					// info.txt691 text or the literal "File transfer completed."; connection-error
					// text and exception messages fall into the failure branch.
					if (messageCode.equals(al.bundle.getString("info.txt691")) || messageCode.equals("File transfer completed.")) {
						switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("msg.txt13"));
						G6Actions actions = new G6Actions(deviceObject);
						// The install is requested by the firmware file's name, the same name
						// passed to the server upload.
						actions.fireAction_install_software_update(this_obj.firmware.getName());
						if (parentShell != null) {
							switchUpdateInfo.enableLogLink();
						}
						firmareFileUploaded = true;
					} else {
						switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("msg.txt15"));
					}
					switchUpdateInfo.updateProgressBar(4l);
					// firmareFileUploaded tells the availability check whether to expect the end
					// of an install.
					boolean afterUpdateTest = checkRemoteDeviceAvailiability(deviceObject, firmareFileUploaded, true);
					// There are three outcomes. If the device is reachable and the transfer
					// succeeded, the code waits for the update and records success. If it is
					// reachable but the transfer failed, the error is info.txt697. If it is
					// unreachable, the error is info.txt698 whatever the transfer result.
					if (afterUpdateTest && (messageCode.equals(al.bundle.getString("info.txt691")) || messageCode.equals("File transfer completed."))) {
						waitForFirmwareUpdate(deviceObject, switchUpdateInfo);
						switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("msg.txt18"));
						EventManager.getEventManager().deviceEvent(deviceObject, 13, al.bundle.getString("msg.txt18"), false);
						ipListInProgress.remove(deviceAddress);
						ipListFinishedOk.add(deviceAddress);
						switchUpdateInfo.setSwitchUpdateStatus(0);
					} else if (afterUpdateTest && (!(messageCode.equals(al.bundle.getString("info.txt691")) || messageCode.equals("File transfer completed.")))){
						switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt697"));
						EventManager.getEventManager().deviceEvent(deviceObject, 14, al.bundle.getString("info.txt697"), false);
						ipListInProgress.remove(deviceAddress);
						ipListFinishedError.add(deviceAddress);
						switchUpdateInfo.setSwitchUpdateStatus(1);
					} else {
						switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt698"));
						EventManager.getEventManager().deviceEvent(deviceObject, 14, al.bundle.getString("info.txt698"), false);
						ipListInProgress.remove(deviceAddress);
						ipListFinishedError.add(deviceAddress);
						switchUpdateInfo.setSwitchUpdateStatus(1);
					}
					// With https off, the FTP server is put back after every outcome of the
					// upload.
					if(!https){
						setRemoteFtpServerStatus(deviceObject, false, switchUpdateInfo.isPreviousFtpServerStatus());
					}
					switchUpdateInfo.fillProgressBar();	
				}else{
					// The error branches fill the bar to bar_max and call
					// updateTotalProgressBarOnError instead of fillProgressBar.
					switchUpdateInfo.setSwitchUpdateAdditionalMessage("FTP Server not started");
					EventManager.getEventManager().deviceEvent(deviceObject, 14, "FTP Server not started", false);
					ipListInProgress.remove(deviceAddress);
					ipListFinishedError.add(deviceAddress);
					switchUpdateInfo.setSwitchUpdateStatus(1);
					switchUpdateInfo.updateProgressBar(bar_max);
					switchUpdateInfo.updateTotalProgressBarOnError();
					
				}
				
			} else {
				switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt859"));
				EventManager.getEventManager().deviceEvent(deviceObject, 14, al.bundle.getString("info.txt859"), false);
				ipListInProgress.remove(deviceAddress);
				ipListFinishedError.add(deviceAddress);
				switchUpdateInfo.setSwitchUpdateStatus(1);
				switchUpdateInfo.updateProgressBar(bar_max);
				switchUpdateInfo.updateTotalProgressBarOnError();
			}
		} else {
			switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt860"));
			EventManager.getEventManager().deviceEvent(deviceObject, 14, al.bundle.getString("info.txt860"), false);
			ipListInProgress.remove(deviceAddress);
			ipListFinishedError.add(deviceAddress);
			switchUpdateInfo.setSwitchUpdateStatus(1);
			switchUpdateInfo.updateProgressBar(bar_max);
			switchUpdateInfo.updateTotalProgressBarOnError();
		}
		
		// One semicolon-separated record is written for every outcome: address, start time, end
		// time (the value setSwitchUpdateEndTime returns), old firmware, new firmware, client
		// message and additional message.
		if (logger != null) {
			logger.info(deviceAddress + ";" + switchUpdateInfo.getSwitchUpdateStartTime() + ";" + switchUpdateInfo.setSwitchUpdateEndTime() + ";"+ switchUpdateInfo.getSwitchOldFirmware() + ";" + switchUpdateInfo.getSwitchNewFirmware() + ";" + switchUpdateInfo.getTftpClientMessage()+ ";" + switchUpdateInfo.getSwitchUpdateAdditionalMessage());
		}
		
	}

	/**
	 * This method checks the device's availability through contacting NMP server (ClientServerNmps).
	 */
	private boolean checkRemoteDeviceStatus(DeviceObject device) {
		if (debug && logger != null) {
			logger.info("DEBUG: " + device.getDeviceAddress() +  " => checkRemoteDeviceStatus");
		}
		
		try {
			// Without the bean the device is treated as unreachable.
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
		// Exceptions are swallowed, so any failure returns false.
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
		boolean testSwitch = false;
		if (debug && logger != null) {
			logger.info("DEBUG: " + device.getDeviceAddress() +  " => checkRemoteDeviceAvailiability");
		}
		
		// The device status is set to 4 before checking and to 0 once the bean answers.
		device.setDeviceStatus(4, true);

		// There are at most two attempts. The loop breaks after the first call that returns
		// without throwing, whatever testSwitch is, so it retries only on an exception or a null
		// bean.
		int cnt = 2;
		for (int i = 0; i < cnt; i++) {
			try {
				if (deviceFirmwareUpdateMethodsBean != null) {
					testSwitch = deviceFirmwareUpdateMethodsBean.checkAfterUpdateAvailability(device.getDeviceAddress(), testEndOfUploadAction);
					device.setDeviceStatus(0, true);
					
					// The device is refreshed in the GUI synchronously before leaving the loop.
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
	
	private String ftpRemoteClient_SendFile(DeviceObject device, File firmwareFile, SwitchUpdateInfo switchUpdateInfo) {
		if (debug && logger != null) {
			logger.info("DEBUG: " + device.getDeviceAddress() +  " => ftpRemoteClient_SendFile");
		}
		// This helper and the https one differ only in the last flag passed to
		// uploadG6DeviceFirmwareFile and in their log text.
		device.setDeviceStatus(5, true);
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
				// The localized connection-error text does not match either success string, so
				// updateRemote treats it as a failed transfer.
				return ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt695");
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			if (debug && logger != null) {
				logger.info("DEBUG: " + device.getDeviceAddress() +  " => ftpRemoteClient_SendFile: " + e.getMessage());
			}
			
			// The exception message becomes the message code, which likewise lands in the failure
			// branch.
			return e.getMessage();
		}
	}
	
	private String httpsRemoteClient_SendFile(DeviceObject device, File firmwareFile, SwitchUpdateInfo switchUpdateInfo) {
		if (debug && logger != null) {
			logger.info("DEBUG: " + device.getDeviceAddress() +  " => httpsRemoteClient_SendFile");
		}
		device.setDeviceStatus(5, true);
		switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("msg.txt4"));
		try {
			if (deviceFirmwareUpdateMethodsBean != null) {
				// true selects the server's https transfer for this device.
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
	 * Builds the summary text from the finished lists. For example, 3 successes and 1 error give
	 * the header, "3 devices were updated successfully.", the error paragraph and one " - address"
	 * line. With both lists empty, only the header is returned. Any exception yields null.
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
					// Name and location are added only when the address is still in the device
					// list.
					statInfo += " - " + ipListFinishedError.get(i) + (tmp_dev != null ? "(Name: " + tmp_dev.getDeviceName() + ", Location: " + tmp_dev.getDeviceLocation() + ")" : "") + "\n";
				}
			}
			return statInfo;
		} catch (Exception e) {
			return null;
		}
	}

}
