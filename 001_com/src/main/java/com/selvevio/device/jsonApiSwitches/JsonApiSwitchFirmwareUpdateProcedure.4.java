package com.selvevio.device.jsonApiSwitches;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.util.RawValue;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceOperationLogic.JsonApiCommunicationController;
import com.selvevio.deviceOperationLogic.JsonApiResponseData;
import com.selvevio.eventManager.EventManager;
import com.selvevio.log.NmpLogManager;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.logging.Logger;
import org.eclipse.swt.widgets.Shell;

/**
 * Drives firmware updates on network switches through the JSON API:
 * pulling and installing firmware files, checking the install status,
 * polling device availability after an update, uploading a local file
 * and reading the running firmware version.
 */
public class JsonApiSwitchFirmwareUpdateProcedure  {

	/** The device type, which is relevant for this class. */
	private int deviceType = -1;

	/** The ip list in progress. */
	private ArrayList<String> ipListInProgress = new ArrayList<String>();

	/** The ip list, which have finished the update without errors. */
	private ArrayList<String> ipListFinishedOk = new ArrayList<String>();

	/** The ip list, which have finished the update with errors. */
	private ArrayList<String> ipListFinishedError = new ArrayList<String>();

	/** The logger. */
	private Logger logger;

	/** The debug flag. */
	private boolean debug = true;

	/** The ApplicationLogic class instance. */
	private ApplicationLogic al;

	/** The parent shell. */
	private Shell parentShell;

	/** Indicates how often the progress bar status should be increased. */
	private int bar_max = 5;
	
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

		boolean pull_status = false;

		DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(ipAddress);
		// If the address is not in the devices list, nothing is sent, no IP list changes and the
		// method returns false.
		if (device != null) {
			JsonApiCommunicationController client = new JsonApiCommunicationController(device);

			ObjectNode jsonData = (ObjectNode) JsonNodeFactory.instance.objectNode();
			jsonData.put("path", actionString);

			/* The ftpsEnabled flag is only sent for device type 112 */
			if (deviceType == 112)
				jsonData.putRawValue("ftpsEnabled", new RawValue(Boolean.valueOf(ftpsEnabled).toString()));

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

			// The node is written out as text and parsed back through JsonHandler. If writing
			// fails, the exception is only logged and the parse still runs on whatever the writer
			// holds.
			final JsonNode data = JsonHandler.getJsonHandler().resourceToJson(jsonObjectWriter.toString().getBytes());

			// Only device types 112 and 113 send a request. For any other deviceType responseData
			// stays null and the else branch reports a failed download.
			JsonApiResponseData responseData = null;
			if (deviceType == 112)
				responseData = client.postData(client.staticJsonApiUrls.api_url_maintenance_firmware_upgrade_ftp, data);
			else if (deviceType == 113) {
				responseData = client.putData(client.staticJsonApiUrls.api_url_maintenance_firmware_upgrade_ftp, data);
				// For device type 113 the response code is set to 200 right after the PUT, before
				// the validity check below.
				if (responseData != null)
					responseData.setResponseCode(200);
			}

			if (responseData != null && responseData.isValid()) {
				switchUpdateInfo.setSwitchUpdateAdditionalMessage("Firmware file downloaded, installing...");
				device.setDeviceStatus(5, true);
				switchUpdateInfo.setSwitchUpdateStatus(-1);
				switchUpdateInfo.updateProgressBar(2);
				pull_status = true;
			} else {
				EventManager.getEventManager().deviceEvent(device, 14, "Could not download firmware file", false);
				// On failure the IP moves from the in-progress list to the error list, and the
				// device bar is filled to bar_max.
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
		// The device is not null-checked, so the address must be in the devices list. The message
		// and progress bar are already updated before this call.
		device.setDeviceStatus(4, true);
							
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
		// The device must be in the devices list. Any exception in the try block, including one
		// from a bundle lookup or a null old firmware, leaves update_status false.
		JsonApiCommunicationController httpClient = new JsonApiCommunicationController(device);
		
		try {
			
			JsonApiResponseData response = httpClient.getData(
					httpClient.staticJsonApiUrls.api_url_system_firmware_data, true);
			
			if(response != null && response.isValid()){
				/* Update device JSON resource */
				device.setDeviceJsonByteDataFrame(
						httpClient.staticJsonApiUrls.api_url_system_firmware_data, 
						response.getData(), 
						false);
			
				/* Get the device running firmware */
				final String currentFirmwareString = getRunningFirmareVersion(device);
				switchUpdateInfo.setSwitchNewFirmware(currentFirmwareString);
				// Success depends only on whether the version string changed.
				// getRunningFirmareVersion returns "" when it cannot read a version, so an
				// unreadable version counts as changed whenever the old firmware string is not
				// empty.
				if (!switchUpdateInfo.getSwitchOldFirmware().equals(switchUpdateInfo.getSwitchNewFirmware())) {
					switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("msg.txt18"));
					EventManager.getEventManager().deviceEvent(
							device, 
							13, 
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
							12, 
							al.bundle.getString("firmwareUpdate.oldEqualsNew"), 
							false);
					/* Print an error */
					switchUpdateInfo.setSwitchUpdateStatus(-1);
					ipListInProgress.remove(ipAddress);
					ipListFinishedError.add(ipAddress);
				}
				/* UPDATE PROGRESSBAR */
				switchUpdateInfo.fillProgressBar();
				// This is also true on the old-equals-new branch. A true result means a firmware
				// response was read and the IP was moved to a final list, not that the update
				// worked.
				update_status = true;
			}
		}catch(Exception e){}
		
		// Failure is reported only when attempt is 0. With any other attempt value the method
		// returns false and leaves the lists, message and status untouched.
		if(!update_status && attempt == 0){
			EventManager.getEventManager().deviceEvent(device, 14, al.bundle.getString("info.txt698"), false);
			ipListInProgress.remove(ipAddress);
			ipListFinishedError.add(ipAddress);
			
			switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt698"));
			
			/* Update the progress bar */
			switchUpdateInfo.updateProgressBar(bar_max);
			switchUpdateInfo.updateTotalProgressBarOnError();
			
			/* Print an error */
			switchUpdateInfo.setSwitchUpdateStatus(1);
		}
		
		// Status 3 is set on every path, including failure and non-final attempts.
		device.setDeviceStatus(3, true);
		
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
			if (device.getDeviceStatus() == 3
					|| device.getDeviceStatus() == 1) {
				if (debug && logger!=null)
					logger.info("DEBUG: " + device.getDeviceAddress() + " => checkDeviceStatus = true");
				return true;
			}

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
		
		if (debug && logger!=null)
			logger.info("DEBUG: " + device.getDeviceAddress()
					+ " => checkDeviceAvailiability (testEndOfUpload: " + testEndOfUploadAction + ", applyReset: " + applyResetStatus);
		
		/* Set the device status for the reset */
		if (applyResetStatus)
			device.setDeviceStatus(4, true);
		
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
				// Each pass sleeps 10 s first, then logs in and reads the firmware data. A failed
				// login counts the same as a missing response.
				try {
					/* Sleep for 10 seconds */
					Thread.sleep(10000);

					/* Test if system firmware data is loaded */
					JsonApiResponseData responseData = tmp.login() ? tmp.getData(tmp.staticJsonApiUrls.api_url_system_firmware_data, true) : null;

					if (responseData != null && responseData.isValid()) {
						
						/* Create JsonNode out of responseData */
						final JsonNode jsonNode = JsonHandler.getJsonHandler().resourceToJson(responseData.getData());
						
						// The loop ends as soon as the running-version key appears. A valid
						// response without the key still resets the counter below, so only
						// consecutive failures count toward the limit.
						if (jsonNode != null && jsonNode.has(tmp.staticJsonApiUrls.key_system_firmware_data_runningVersion)) {
							if (debug && logger!=null)
								logger.info("DEBUG: " + device.getDeviceAddress()
								+ " => checkDeviceAvailiability " + tmp.staticJsonApiUrls.api_url_system_firmware_data + " loaded, update installed");
							/* The update is installed, set to end action */
							endOfAtion = true;
							// A true value here selects the 40-pass poll below instead of 20
							// passes.
							testEndOfUploadAction = true;
						}
						
						/* Reset the dataNullCounter */
						dataNullCounter = 100;
						/* Set the log file detected flag to true 
						 * A connection could be established, so set it to true
						 */
						logFileWasDetected = true;
						
					} else {
						// Clearing the flag means that if the counter runs out, only an earlier
						// successful connection brings it back to true.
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
					// The counter reaches 0 after 100 consecutive failed passes, which is at least
					// 100 × 10 s, about 17 minutes, of sleep.
					if(!endOfAtion){
						endOfAtion = true;
						// If no connection was ever made, the flag stays false and the shorter
						// poll follows.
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
		
		// Counts passes where the firmware check was positive but the device did not reach status
		// 3 after polling. Five such passes end the loop early.
		int pollTest = 0;
		/* Try to check the firmare update status with polled data */
		for (int x = 0; x < (testEndOfUploadAction? 40 : 20); x++) {
			// The firmware check runs only if the detected type equals deviceType exactly.
			// Otherwise testSwitch keeps its previous value.
			int type = device.checkDeviceType(2, 2);
			
			if(type == deviceType){
				testSwitch = device.deviceCheckFirmwareUpdateStatus();
			}
			
			if (debug && logger!=null)
				logger.info("DEBUG: " + device.getDeviceAddress()
						+ " => checkDeviceAvailiability -> deviceCheckFirmwareUpdateStatus = " + testSwitch + " (" + x + ") devType: "
						+ device.getDeviceType());
			
			// A positive check is trusted only if a fresh poll from status 0 ends in status 3.
			// These passes do not sleep.
			if (testSwitch) {
				/* Set the status to 0 so auto detect will always pool fresh data */
				device.setDeviceStatus(0, true);
				/* Pool the data  */				
				device.devicePoolData();
				/* The testswitch should be true, but we want to be sure, 
				   so we test the device status again after the pool */
				if (device.getDeviceStatus() == 3) {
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
					// Only passes with a negative check sleep, so the loop sleeps at most 40 × 5 s
					// = 200 s, or 100 s with 20 passes.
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
				// This second round is skipped when applyResetStatus is true or the shell is gone.
				// It also runs after the first loop has already succeeded.
				Thread.sleep(5000);
			}catch(Exception e){
				/* Log the exception */
				NmpLogManager.getLogManager().debugLog(e);
			}
			
			/* Run the 5 device firmware update status tests */
			for(int x=0; x < 5; x++){
				/* Set the device status to 0, so we get fresh data */
				device.setDeviceStatus(0, true);
				/* Pool the data  */	
				device.devicePoolData();
				/* Check the device status, and is correct device type */
				if (device.getDeviceStatus() == 3 && device.getDeviceType() == deviceType) {
					// Each pass that reaches status 3 with the right type overwrites testSwitch.
					// An earlier true can therefore become false, and the earlier value is kept
					// only if no pass matches.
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
		// The device is used before any other check, so it must not be null. The progressBar
		// argument is not read.
		if (debug && logger != null)
			logger.info("DEBUG: " + device.getDeviceAddress() + " => httpsClient_SendFile");
		
		/* Preset the message string */		
		String message = null;

		// A null or missing file returns the info.txt693 text without contacting the device.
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
					
					// The reply body is lowercased, and success requires a valid response, code
					// 200, and both "result" and "ok" somewhere in the body.
					if (responseData.isValid() && responseData.getResponseCode() == 200
							&& message.contains("result")
							&& message.contains("ok")) {
						// On success the reply text is replaced by the localized message.
						// Otherwise the caller gets the code and the raw lowercased body.
						message = al.bundle.getString("info.txt691");
					} else
						message = "Error: " + responseData.getResponseCode() + ", " + message;
				}else{
					// A null response from uploadFile returns this fixed text.
					message = "Some error!";
				}
			} catch (Exception e) {
				/* Log the exception */
				NmpLogManager.getLogManager().debugLog(e);
				// Any exception during the upload returns the info.txt695 text.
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
		
		try{
			
			// Reads the firmware data stored in the device. The callers in this class store a
			// fresh frame just before calling.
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
		
		// Returns "" when the node is missing, when the key is missing, or when any exception
		// occurs.
		return firmware_running_version;
	}

	/**
	 * Polls the firmware data until it can be loaded and stores the running
	 * firmware version as the new firmware in the update info.
	 */
	private void waitForFirmwareUpdate(final DeviceObject device, final SwitchUpdateInfo updateInfo) {

		JsonApiCommunicationController httpClient = new JsonApiCommunicationController(device);
		String currentFirmwareString = "";

		int retries = 20;
		// 20 tries with a 15 s sleep after each failed read, so at most 300 s of sleep.
		int timeout = 15000;
		
		JsonApiResponseData responseData = null;

		for (int i = 0; i < retries; i++) {
			// An exception skips the sleep, so the next try starts at once. If every try fails,
			// the new firmware is never set.
			try {
				if (debug && logger!=null)
					logger.info("DEBUG: " + device.getDeviceAddress() + " => waitForFirmwareUpdate counter = " + i);

				responseData = httpClient.getData(httpClient.staticJsonApiUrls.api_url_system_firmware_data, true);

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
					// Returns on the first valid response, whether or not the version has changed.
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
}
