/*
 * Drives firmware updates of switches through a remote server bean and reports the results.
 * uploadFirmwareFile pushes the local firmware to the NMP Server over FTPS. updateRemote takes one
 * device address through a readiness check, a server-side upload under serverFileName, an
 * availability check and result bookkeeping. During that run the address moves from ipList to
 * ipListInProgress and then to the finished-OK or finished-error list, while a per-address
 * SwitchUpdateInfo carries messages, status and progress. getNotification turns those lists into a
 * summary text. When deviceFirmwareUpdateMethodsBean is null, each remote call takes its failure
 * path.
 */
package com.selvevio.device.jsonApiSwitches;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.beans.DeviceFirmwareUpdateMethods;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.client_server.client.ServerConfigurations;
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

public class JsonApiSwitchFirmwareUpdateProcedure {

	/**
	 * Supplies the firmware file to updateRemote and serves as the monitor that updateRemote
	 * notifies once the send step returns.
	 */
	private JsonApiSwitchFirmwareUpdateProcedure this_obj;
	/**
	 * Pending addresses; updateRemote removes a found device's address here before its update
	 * starts.
	 */
	private ArrayList<String> ipList;
	/**
	 * Addresses whose update has begun; each outcome branch removes the address again and adds it
	 * to exactly one finished list.
	 */
	private ArrayList<String> ipListInProgress;
	private ArrayList<String> ipListFinishedOk;
	private ArrayList<String> ipListFinishedError;
	/**
	 * Keyed by device address; updateRemote reuses an existing entry or creates and registers a
	 * new one.
	 */
	private HashMap<String, SwitchUpdateInfo> updateInfo;
	/**
	 * Optional; every use is guarded by a null check, so a null logger only suppresses logging.
	 */
	private Logger logger;
	/**
	 * When true, each remote step writes a "DEBUG:" line to the logger.
	 */
	private boolean debug = true;
	
	/**
	 * Cleared by updateRemote right after the send step, just before the monitor on this_obj is
	 * notified.
	 */
	private Boolean uploadInProgress = false;
	private ApplicationLogic al;
	
	/**
	 * Maximum value of the per-device progress bar.
	 */
	private int bar_max = 5;

	/**
	 * Null means no client-server connection: the status check, availability check and send all
	 * fall back to failure results.
	 */
	private DeviceFirmwareUpdateMethods deviceFirmwareUpdateMethodsBean = null;
	
	/**
	 * Name under which the firmware is stored on the NMP Server; passed to the server-side
	 * JSON-API upload.
	 */
	private String serverFileName = null;
	
	private File firmware = null;
	
	
	/**
	 * Uploads the firmware file to the NMP Server via FTPS.
	 * @param firmwareFile
	 * @param serverFileName
	 * @return true if the upload succeeded
	 */
	private boolean uploadFirmwareFile(File firmwareFile, String serverFileName) {
		
		// A missing local file returns false without opening any connection.
		if (firmwareFile.exists()) {
			
			// NMP Server ftp client
			FtpsOperations ftp = null;
			try {
				
				// A failing constructor is swallowed, so ftp stays null, the connect loop is
				// skipped and the method returns false.
				ftp = new FtpsOperations(true);
				
			} catch (Exception e) {}
			
			boolean connectionTest = false;
			int tryCount = 0;
			
			if (ftp != null) {
				
				// tryCount is incremented after each attempt, so the loop makes at most three
				// attempts (tryCount 1, 2, 3) and stops at the first successful login.
				do {

					connectionTest = ftp.connectAndLogin(
							ClientCommands.getClientCommands().getNmps_ip_address(),
							ServerConfigurations.ftpPort,
							ServerConfigurations.ftpUser,
							ServerConfigurations.ftpPass
					);

					try {

						// The 500 ms pause runs after every attempt, including a successful one;
						// interruption is ignored.
						Thread.sleep(500);

					} catch (InterruptedException e) {}
					
					tryCount++;
					
				} while (connectionTest == false && tryCount <= 2);
				
			}
			
			if (connectionTest == true) {

				try {

					// Uses a 1 MiB buffer (1024 × 1024) and passive mode. Binary type keeps the
					// firmware image from line-ending conversion.
					ftp.setBufferSize(1048576);
					ftp.setPassiveMode(true);
					ftp.enterLocalPassiveMode();
					ftp.setPassiveMode(true);
					ftp.binary();

					OutputStream out = ftp.storeFileStream(serverFileName);

					boolean uploadTest = false;
					
					// storeFileStream must leave a 1xx preliminary reply meaning the server is
					// ready for data; otherwise nothing is written and the result is false.
					if (!FTPReply.isPositivePreliminary(ftp.getReplyCode())) {
						
						uploadTest = false;
							
					} else {
						
						// Copies the file into the data stream, reporting progress through cpLis.
						uploadTest = ftp.uploadFile(firmwareFile.getAbsolutePath(), out, this.cpLis);
						
					}
					
					ftp.logout();
					ftp.disconnect();

					return uploadTest;
					
				} catch (Exception ftpe) {
					
					// Any FTP exception is logged and reported as a failed upload.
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
	
	/**
	 * CopyStreamAdapter for the progress bar graphic control during upload.
	 */
	private CopyStreamAdapter cpLis = null;
	
	/**
	 * Runs the whole update for one address, advancing the progress bar through steps 1 to 4 and
	 * then filling it. Three failure points lead to status 1 and a type-14 event: no device
	 * object, device not ready, or the upload/availability outcome. Only a successful transfer
	 * followed by a positive availability check reaches status 0.
	 */
	private void updateRemote(String deviceAddress) {
		
		// May yield null for an unknown address, which leads to the final error branch; that
		// branch does not touch ipList.
		DeviceObject deviceObject = DevicesList.getDevicesListInstance().getDeviceObject(deviceAddress);
		
		// event 12: scheduled firmware update started
		EventManager.getEventManager().deviceEvent(deviceObject,
				12,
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
			
			// Asks the server whether the switch is ready; false leads to the info.txt859 error
			// branch.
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
				deviceObject.setDeviceStatus(5, true);
				
				switchUpdateInfo.updateProgressBar(3);
				switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("msg.txt4"));
				
				// Blocks until the server answers with a message string; the notify that follows
				// lets any thread waiting on this_obj resume.
				String messageCode =
						this.httpsRemoteClient_SendFile(deviceObject, this_obj.firmware, switchUpdateInfo);
				this.uploadInProgress = false;
				synchronized (this_obj) {
					this_obj.notify();
				}
				switchUpdateInfo.setTftpClientMessage(messageCode);
				
				boolean firmareFileUploaded = false;
				
				// A transfer counts as successful when the message equals either the localized
				// info.txt691 text or the literal "File transfer completed.".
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
				
				// Runs even after a failed transfer, passing that result as testEndOfUploadAction,
				// so the device status is refreshed in both cases.
				boolean afterUpdateTest = 
						checkRemoteDeviceAvailiability(deviceObject,
						 firmareFileUploaded, 
						 true);

				// Three outcomes: available with a success message gives status 0; available with
				// any other message gives info.txt697 and status 1; not available gives
				// info.txt698 and status 1 whatever the message.
				if (afterUpdateTest && (messageCode.equals(al.bundle.getString("info.txt691"))
						|| messageCode.equals("File transfer completed."))) {
					
					waitForFirmwareUpdate(deviceObject, switchUpdateInfo);
					
					switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("msg.txt18"));
					// event 13: scheduled firmware update finished
					EventManager.getEventManager().deviceEvent(deviceObject, 
							13, 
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
					EventManager.getEventManager().deviceEvent(deviceObject, 14,
							al.bundle.getString("info.txt697"),
							false);
					
					ipListInProgress.remove(deviceAddress);
					ipListFinishedError.add(deviceAddress);
					
					// 1: error
					switchUpdateInfo.setSwitchUpdateStatus(1);
					
				} else {
					
					switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt698"));						
					EventManager.getEventManager().deviceEvent(deviceObject, 14,
							al.bundle.getString("info.txt698"),
							false);
					
					ipListInProgress.remove(deviceAddress);
					ipListFinishedError.add(deviceAddress);
					
					switchUpdateInfo.setSwitchUpdateStatus(1);
					
				}
				
				// Completes the per-device bar for all three outcomes of a ready device.
				switchUpdateInfo.fillProgressBar();
				
			} else {
			
				switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt859"));
				EventManager.getEventManager().deviceEvent(deviceObject, 
						14,
						al.bundle.getString("info.txt859"),
						false);
				
				ipListInProgress.remove(deviceAddress);
				ipListFinishedError.add(deviceAddress);
				
				switchUpdateInfo.setSwitchUpdateStatus(1);
				
				// The early error paths jump straight to bar_max (5) and also adjust the total
				// progress bar.
				switchUpdateInfo.updateProgressBar(bar_max);
				switchUpdateInfo.updateTotalProgressBarOnError();		
			}
		
		} else {
			
			switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt860"));
			EventManager.getEventManager().deviceEvent(deviceObject,
					14,
					al.bundle.getString("info.txt860"),
					false);
			
			ipListInProgress.remove(deviceAddress);
			ipListFinishedError.add(deviceAddress);
			
			switchUpdateInfo.setSwitchUpdateStatus(1);

			switchUpdateInfo.updateProgressBar(bar_max);
			switchUpdateInfo.updateTotalProgressBarOnError();
		}
		
		// Writes one semicolon-separated record: address;start;end;old firmware;new
		// firmware;transfer message;additional message. setSwitchUpdateEndTime is called only
		// inside this block.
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
		
		// Returns the server's readiness answer; a null bean or any exception gives false.
		if (this.debug && logger != null)
			logger.info("DEBUG: " + device.getDeviceAddress() + " => checkRemoteDeviceStatus");
		
		try {
			
			boolean status;
			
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
		
		// Sets status 4 and tries up to two times. The loop breaks after the first server call
		// that does not throw, whether it reported true or false. The status is reset to 0 and the
		// GUI refreshed only on that path, so with a null bean the device keeps status 4 and the
		// result is false.
		if (this.debug && logger != null)
			logger.info("DEBUG: " + device.getDeviceAddress() + " => checkRemoteDeviceAvailiability");
		
		// 4: firmware update test
		device.setDeviceStatus(4, true);
		
		boolean testSwitch = false;
		
		// 2 attempts
		int cnt = 2;
		for (int i=0; i < cnt; i++) {
			
			try {
			
				if (this.deviceFirmwareUpdateMethodsBean != null) {
					// Remote Server

					testSwitch = deviceFirmwareUpdateMethodsBean.checkAfterUpdateAvailability(device.getDeviceAddress(), testEndOfUploadAction);
					
					// 0: default device status
					device.setDeviceStatus(0, true);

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
		
		// Sets status 5 and the msg.txt4 message before the server call. The result is the
		// server's message, the localized info.txt695 text when no bean is set, or the exception's
		// message when the call throws.
		if (this.debug && logger != null)
			logger.info("DEBUG: " + device.getDeviceAddress() + " => httpsRemoteClient_SendFile");
		
		device.setDeviceStatus(5, true);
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
		
		// Builds the summary text: a fixed header, a success count only when nonzero, and a
		// failure count plus one line per failed address. For example, 3 successes and 1 failure
		// give "3 devices were updated successfully." followed by "1 devices were not updated…"
		// and a single device line. Any exception returns null.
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
					// The address is looked up again; if no device object is found, only the
					// address is printed without name and location.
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
