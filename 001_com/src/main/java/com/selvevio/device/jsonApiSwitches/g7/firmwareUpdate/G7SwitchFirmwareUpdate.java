/*
 * Runs firmware updates for switches of one device type. Each device's progress is kept in a
 * SwitchUpdateInfo per address, and the address moves from ipList through ipListInProgress to
 * ipListFinishedOk or ipListFinishedError; setStatus reports the sizes of those lists. The direct
 * path handles one device in a single blocking sequence: checks, upload, a fixed wait,
 * availability polling, then a read of the running version, which is compared with the one
 * recorded before. The FTP path builds one UpdateTask per address; each run performs one state and
 * reschedules itself, sharing a bounded pool of download slots and a counter of live tasks. fail
 * is the common exit for errors, and logResult writes one line per finished device.
 */
package com.selvevio.device.jsonApiSwitches.g7.firmwareUpdate;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.client_server.server.restApi.model.nmp.device.ExternalFtpWrapper;
import com.selvevio.device.jsonApiSwitches.JsonHandler;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceOperationLogic.JsonApiCommunicationController;
import com.selvevio.deviceOperationLogic.JsonApiResponseData;
import com.selvevio.deviceOperationLogic.firmwareUpdate.FirmwareUpdate;
import com.selvevio.deviceOperationLogic.firmwareUpdate.SwitchUpdateInfo;
import com.selvevio.eventManager.EventManager;
import com.selvevio.gui.GuiActions;
import com.selvevio.log.NmpLogManager;

import java.io.File;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Firmware update of G7 (type 112) and G6s (type 113) switches over their JSON API, started from the
 * REST API of the server. update() uploads the file to one device and waits for the new firmware;
 * startExternalFtpUpdateProcedure lets each device pull the file from an external FTP server,
 * driven by UpdateTask state machines on a scheduled pool. Progress goes to the web client through
 * SwitchUpdateInfo and the totals of FirmwareUpdate.
 */
public class G7SwitchFirmwareUpdate extends FirmwareUpdate {

	/**
	 * Value the per-device bar is set to when a device fails; update steps the bar through 1 to 4
	 * before that.
	 */
	private int bar_max = 5;

	/**
	 * States of UpdateTask, in the order a successful device passes through them: checks, FTP
	 * pull, waiting for the install, polling for the new version.
	 */
	private int STATE_INIT = 0;
	private int STATE_INIT_PULL_FIRMWARE = 1;
	private int STATE_FIRMWARE_INSTALL = 2;
	private int STATE_CHECK_UPDATE_STATUS = 3;

	/**
	 * These counters are shared by all UpdateTasks across executor threads, so they are changed
	 * only inside the synchronized methods below; max_ftp_downloads is replaced by the parsed
	 * ftpMaxClients when an FTP run starts.
	 */
	private int max_ftp_downloads = 10;
	private int current_ftp_downloads = 0;
	private int remaining_tasks = 0;

	public G7SwitchFirmwareUpdate(String firmwareFilePath, List<String> ipList, boolean isHttps, boolean multiThread, boolean externalFtp, ExternalFtpWrapper externalFtpWrapper) {
		super(firmwareFilePath, ipList, isHttps, multiThread, externalFtp, false, externalFtpWrapper);
	}

	/**
	 * Returns the entry for the address, creating it on first use, so later calls for that address
	 * work on the same object.
	 */
	private SwitchUpdateInfo switchUpdateInfo(String deviceAddress) {
		if (!updateInfo.containsKey(deviceAddress)) {
			updateInfo.put(deviceAddress, new SwitchUpdateInfo(deviceAddress));
		}
		return updateInfo.get(deviceAddress);
	}

	/**
	 * Passes the status code with the current list sizes, so call it after the address has moved
	 * between lists; the counts then include that move. In this class 1 marks failure, 0 a changed
	 * firmware and -1 every other state.
	 */
	private void setStatus(SwitchUpdateInfo switchUpdateInfo, int status) {
		switchUpdateInfo.setSwitchUpdateStatus(status, ipListSize, ipListFinishedOk.size(), ipListInProgress.size(), ipListFinishedError.size());
	}

	/** Moves the device to the error list with the message, and fills its progress. */
	private void fail(SwitchUpdateInfo switchUpdateInfo, DeviceObject deviceObject, String deviceAddress, String message) {
		switchUpdateInfo.setSwitchUpdateAdditionalMessage(message);
		EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, message, false);
		// Removing the address from ipListInProgress before adding it to the error list keeps it
		// in one list. Callers must have put the address into ipListInProgress first.
		ipListInProgress.remove(deviceAddress);
		ipListFinishedError.add(deviceAddress);
		setStatus(switchUpdateInfo, 1);
		switchUpdateInfo.setProgressBarStatus(bar_max);
		updateTotalProgressBarOnError();
	}

	/** Only G7 switches check the file: their firmware files end in ".upg". */
	private boolean checkFirmwareFile(String firmwareName) {
		// Any other device type passes; for the G7 type a null name fails, "fw.upg" passes and
		// "fw.bin" fails.
		return deviceType != DeviceTypeAndStatus.SWITCH_SELVEVIO_G7 || (firmwareName != null && firmwareName.endsWith(".upg"));
	}

	private void logResult(String deviceAddress, SwitchUpdateInfo switchUpdateInfo) {
		// Nothing is written without a logger. The end time is set by this call, and newlines are
		// removed from the client message so each device takes one line.
		if (logger != null)
			logger.info(deviceAddress + ";" + switchUpdateInfo.getSwitchUpdateStartTime() + ";" + switchUpdateInfo.setSwitchUpdateEndTime() + ";"
					+ switchUpdateInfo.getSwitchOldFirmware() + ";" + switchUpdateInfo.getSwitchNewFirmware() + ";"
					+ switchUpdateInfo.getTftpClientMessage().replaceAll("\n", "") + ";" + switchUpdateInfo.getSwitchUpdateAdditionalMessage());
	}

	/** Takes one download slot; false when max_ftp_downloads are in use (0: no limit). */
	private synchronized boolean takeFtpSlot() {
		// With the default 10, the eleventh task to ask gets false and retries 5 s later; a limit
		// of 0 skips the check, so every call succeeds.
		if (max_ftp_downloads != 0 && current_ftp_downloads >= max_ftp_downloads)
			return false;
		current_ftp_downloads++;
		return true;
	}

	private synchronized void releaseFtpSlot() {
		current_ftp_downloads--;
	}

	/** Counts one UpdateTask as ended; true for the last one. */
	private synchronized boolean lastTaskEnded() {
		// remaining_tasks holds the number of addresses before any task is scheduled, so it only
		// reaches 0 once every task has ended.
		return --remaining_tasks == 0;
	}

	/**
	 * Uploads the firmware file to the device, waits until the device runs again and compares the
	 * running firmware with the one before.
	 */
	@Override
	public void update(String deviceAddress) {
		// The start event is sent before the null check, so it is raised even for an address with
		// no known device.
		DeviceObject deviceObject = DevicesList.getDevicesListInstance().getDeviceObject(deviceAddress);
		EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_INFO, al.bundle.getString("msg.txt20"), false);
		SwitchUpdateInfo switchUpdateInfo = switchUpdateInfo(deviceAddress);

		// An unknown address is still moved into ipListInProgress so that fail can take it out and
		// count it as an error.
		if (deviceObject == null) {
			ipList.remove(deviceAddress);
			ipListInProgress.add(deviceAddress);
			fail(switchUpdateInfo, deviceObject, deviceAddress, al.bundle.getString("info.txt860"));
			logResult(deviceAddress, switchUpdateInfo);
			return;
		}
		boolean deviceStatus = checkDeviceStatus(deviceObject);
		ipList.remove(deviceAddress);
		ipListInProgress.add(deviceAddress);
		// The address has already moved, so this report counts the device as in progress.
		setStatus(switchUpdateInfo, -1);

		if (!deviceStatus) {
			fail(switchUpdateInfo, deviceObject, deviceAddress, al.bundle.getString("info.txt859"));
		} else if (!checkFirmwareFile(firmware != null ? firmware.getName() : null)) {
			fail(switchUpdateInfo, deviceObject, deviceAddress, "Wrong firmware version for selected device");
		} else {
			switchUpdateInfo.setProgressBarStatus(1);
			// The old version is recorded before the status change and the upload; it is compared
			// later with the version read after the update.
			switchUpdateInfo.setSwitchOldFirmware(getRunningFirmareVersion(deviceObject));
			deviceObject.setDeviceStatus(DeviceTypeAndStatus.STATUS_FIRMWARE_UPDATE, true);
			switchUpdateInfo.setProgressBarStatus(2);

			switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("msg.txt4"));
			String messageCode = httpsClient_SendFile(deviceObject, firmware);
			switchUpdateInfo.setTftpClientMessage(messageCode);
			// httpsClient_SendFile returns exactly the info.txt691 bundle text on success, so
			// string equality decides whether the upload worked.
			boolean uploaded = messageCode.equals(al.bundle.getString("info.txt691"));
			switchUpdateInfo.setProgressBarStatus(3);

			if (uploaded) {
				switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("msg.txt13"));
				try {
					// the device installs the file and restarts
					Thread.sleep(120000);
				} catch (InterruptedException e) {
					// The interrupt flag is restored, and the flow continues to the availability
					// check without the full wait.
					Thread.currentThread().interrupt();
				}
			} else {
				switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("msg.txt15"));
			}
			switchUpdateInfo.setProgressBarStatus(4);
			// When the upload failed, the wait for the device to answer again is skipped and only
			// the shorter 20-round status poll runs.
			boolean afterUpdateTest = checkDeviceAvailiability(deviceObject, uploaded, true);

			// Both must hold. If the device came back but the upload failed, the message under
			// info.txt697 is used; otherwise the one under info.txt698.
			if (afterUpdateTest && uploaded) {
				waitForFirmwareUpdate(deviceObject, switchUpdateInfo);
				ipListInProgress.remove(deviceAddress);
				ipListFinishedOk.add(deviceAddress);
				// An unchanged version still counts the device as finished OK, but with status -1
				// and an info event instead of the OK event.
				if (!switchUpdateInfo.getSwitchOldFirmware().equals(switchUpdateInfo.getSwitchNewFirmware())) {
					switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("msg.txt18"));
					EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_OK, al.bundle.getString("msg.txt18"), false);
					setStatus(switchUpdateInfo, 0);
				} else {
					switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("firmwareUpdate.oldEqualsNew"));
					EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_INFO, al.bundle.getString("firmwareUpdate.oldEqualsNew"), false);
					setStatus(switchUpdateInfo, -1);
				}
				switchUpdateInfo.fillProgressBar();
				updateTotalProgress();
			} else {
				fail(switchUpdateInfo, deviceObject, deviceAddress, al.bundle.getString(afterUpdateTest ? "info.txt697" : "info.txt698"));
			}
		}
		logResult(deviceAddress, switchUpdateInfo);
	}

	/**
	 * Each device pulls the file from the external FTP server; at most ftpMaxClients devices
	 * download at once (0: no limit).
	 */
	@Override
	public void startExternalFtpUpdateProcedure(boolean ftpsEnabled, String ftpServerIp, String ftpPort, String ftpUser, String ftpPass, String ftpMaxClients, String filePath, String firmwareName) {
		// The previous limit is saved in maxPollThread before the limit of non-user threads is
		// lowered to 1 for the run.
		maxPollThread = GuiActions.getGuiActionsInstance().getMaxThreadsNonUser();
		GuiActions.getGuiActionsInstance().setMaxThreadsNonUser(1);
		inProgress = true;
		if (logger != null)
			logger.info("Device IP address;Start time;End time;Old revision;New revision;Update status");
		try {
			// A value that does not parse, such as an empty field, falls back to 10.
			max_ftp_downloads = Integer.parseInt(ftpMaxClients);
		} catch (Exception ex) {
			max_ftp_downloads = 10;
		}
		executor = new ScheduledThreadPoolExecutor(maxConcurentProceduresExternalFtp);
		// The addresses are copied first because command_Init removes each address from ipList
		// when its task starts.
		String[] ips = ipList.toArray(new String[0]);
		remaining_tasks = ips.length;
		for (String ip : ips) {
			executor.schedule(new UpdateTask(ip, ftpsEnabled, "ftp://" + ftpUser + ":" + ftpPass + "@" + ftpServerIp + ":" + ftpPort + filePath + firmwareName, firmwareName),
					100, TimeUnit.MILLISECONDS);
		}
	}

	/** State machine for one switch; it reschedules itself on the executor. */
	class UpdateTask implements Runnable {
		private SwitchUpdateInfo switchUpdateInfo;
		/**
		 * Rounds left for status checks; reset to 15 on entering STATE_CHECK_UPDATE_STATUS.
		 */
		private int currentState = STATE_INIT;
		private int counter = 15;
		private String deviceIp;
		private String ftpUrl;
		private boolean ftpsEnabled;
		private String fileName;

		UpdateTask(String deviceIp, boolean ftpsEnabled, String ftpUrl, String fileName) {
			this.deviceIp = deviceIp;
			this.ftpsEnabled = ftpsEnabled;
			this.ftpUrl = ftpUrl;
			this.fileName = fileName;
			this.switchUpdateInfo = switchUpdateInfo(deviceIp);
		}

		public void run() {
			// Each run that does not reschedule leaves ended true and counts the task out once.
			// This also covers runs after inProgress has been cleared, which stop without further
			// work.
			boolean ended = true;
			if (inProgress) {
				if (currentState == STATE_INIT) {
					if (command_Init(switchUpdateInfo, deviceIp, fileName)) {
						currentState = STATE_INIT_PULL_FIRMWARE;
						ended = false;
						executor.schedule(this, 1L, TimeUnit.SECONDS);
					} else {
						logResult(deviceIp, switchUpdateInfo);
					}
				} else if (currentState == STATE_INIT_PULL_FIRMWARE) {
					// A task waiting for a slot stays in this state and asks again every 5 s, so
					// at most max_ftp_downloads devices pull at once.
					if (!takeFtpSlot()) {
						// no free download slot yet
						ended = false;
						executor.schedule(this, 5L, TimeUnit.SECONDS);
					} else {
						if (command_PullFirmware(switchUpdateInfo, deviceIp, ftpUrl, ftpsEnabled)) {
							switchUpdateInfo.setSwitchUpdateAdditionalMessage("Installing new firmware file (" + fileName + ")");
							switchUpdateInfo.setProgressBarStatus(4);
							// The device is marked as resetting, and the next state comes 60 s
							// later, giving the device time to install before it is polled.
							DevicesList.getDevicesListInstance().getDeviceObject(deviceIp).setDeviceStatus(DeviceTypeAndStatus.STATUS_RESSETING, true);
							currentState = STATE_FIRMWARE_INSTALL;
							ended = false;
							executor.schedule(this, 60L, TimeUnit.SECONDS);
						} else {
							// The slot is given back on a failed pull, since no later state will
							// release it.
							releaseFtpSlot();
							logResult(deviceIp, switchUpdateInfo);
						}
					}
				} else if (currentState == STATE_FIRMWARE_INSTALL) {
					// the download slot is held until the install has started
					releaseFtpSlot();
					currentState = STATE_CHECK_UPDATE_STATUS;
					counter = 15;
					ended = false;
					executor.schedule(this, 30L, TimeUnit.SECONDS);
				} else if (currentState == STATE_CHECK_UPDATE_STATUS) {
					counter--;
					// counter is decremented first, so starting from 15 the checks run with 14
					// down to 0. That allows up to 15 reads 10 s apart, the first one 30 s after
					// the install state. A read at 0 that gets no answer is marked failed inside
					// command_CheckFirmwareInstallStatus.
					if (command_CheckFirmwareInstallStatus(switchUpdateInfo, deviceIp, counter) || counter == 0) {
						logResult(deviceIp, switchUpdateInfo);
					} else {
						ended = false;
						executor.schedule(this, 10L, TimeUnit.SECONDS);
					}
				}
			}
			// The task that takes remaining_tasks to 0 calls finishUpdateProcedure, whichever
			// device it belongs to.
			if (ended && lastTaskEnded()) {
				finishUpdateProcedure();
			}
		}
	}

	/**
	 * Moves the address into ipListInProgress first, then stops at the first failed check: unknown
	 * device, wrong type or status, or a firmware name the file check refuses. The old version is
	 * recorded before the name check.
	 */
	private boolean command_Init(SwitchUpdateInfo switchUpdateInfo, String ipAddress, String firmwareName) {
		DeviceObject deviceObject = DevicesList.getDevicesListInstance().getDeviceObject(ipAddress);
		EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_INFO, al.bundle.getString("msg.txt20"), false);
		ipList.remove(ipAddress);
		ipListInProgress.add(ipAddress);
		if (deviceObject == null) {
			fail(switchUpdateInfo, deviceObject, ipAddress, al.bundle.getString("info.txt860"));
			return false;
		}
		setStatus(switchUpdateInfo, -1);
		if (!checkDeviceStatus(deviceObject)) {
			fail(switchUpdateInfo, deviceObject, ipAddress, al.bundle.getString("info.txt859"));
			return false;
		}
		switchUpdateInfo.setSwitchOldFirmware(getRunningFirmareVersion(deviceObject));
		if (!checkFirmwareFile(firmwareName)) {
			fail(switchUpdateInfo, deviceObject, ipAddress, "Wrong firmware version for selected device");
			return false;
		}
		switchUpdateInfo.setProgressBarStatus(1);
		return true;
	}

	/** Tells the device to download the firmware file from the FTP url. */
	private boolean command_PullFirmware(SwitchUpdateInfo switchUpdateInfo, String ipAddress, String ftpUrl, boolean ftpsEnabled) {
		DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(ipAddress);
		if (device == null) {
			return false;
		}
		JsonApiCommunicationController client = new JsonApiCommunicationController(device);
		ObjectNode jsonData = JsonNodeFactory.instance.objectNode();
		jsonData.put("path", ftpUrl);
		JsonApiResponseData responseData = null;
		// The two types use different HTTP methods for the same URL, and only the POST body
		// carries ftpsEnabled. Any other device type sends nothing and leaves responseData null,
		// which ends in fail.
		if (deviceType == DeviceTypeAndStatus.SWITCH_SELVEVIO_G7) {
			jsonData.put("ftpsEnabled", ftpsEnabled);
			responseData = client.postData(client.staticJsonApiUrls.api_url_maintenance_firmware_upgrade_ftp, jsonData);
		} else if (deviceType == DeviceTypeAndStatus.SWITCH_SELVEVIO_G6s) {
			responseData = client.putData(client.staticJsonApiUrls.api_url_maintenance_firmware_upgrade_ftp, jsonData);
			// G6s switches answer the PUT without a usable code
			if (responseData != null)
				responseData.setResponseCode(200);
		}
		if (responseData != null && responseData.isValid()) {
			switchUpdateInfo.setSwitchUpdateAdditionalMessage("Firmware file downloaded, installing...");
			device.setDeviceStatus(DeviceTypeAndStatus.STATUS_FIRMWARE_UPDATE, true);
			setStatus(switchUpdateInfo, -1);
			switchUpdateInfo.setProgressBarStatus(2);
			return true;
		}
		fail(switchUpdateInfo, device, ipAddress, "Could not download firmware file");
		return false;
	}

	/**
	 * Reads the firmware data of the device; true once it answers, the device then being moved to
	 * a final list. On the last attempt (0) a device that did not answer is marked failed.
	 */
	private boolean command_CheckFirmwareInstallStatus(SwitchUpdateInfo switchUpdateInfo, String ipAddress, int attempt) {
		// update_status stays false on any error or invalid answer; the task then decides from the
		// attempt count whether to try again.
		boolean update_status = false;
		DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(ipAddress);
		try {
			JsonApiCommunicationController httpClient = new JsonApiCommunicationController(device);
			JsonApiResponseData response = httpClient.getData(httpClient.staticJsonApiUrls.api_url_system_firmware_data, true);
			if (response != null && response.isValid()) {
				// The answer is stored on the device before getRunningFirmareVersion is called,
				// because that method reads the stored data and not the network.
				device.setDeviceJsonByteDataFrame(httpClient.staticJsonApiUrls.api_url_system_firmware_data, response.getData(), false);
				switchUpdateInfo.setSwitchNewFirmware(getRunningFirmareVersion(device));
				ipListInProgress.remove(ipAddress);
				// The same version before and after puts the device in the error list here, while
				// update counts the same case as finished OK.
				if (!switchUpdateInfo.getSwitchOldFirmware().equals(switchUpdateInfo.getSwitchNewFirmware())) {
					switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("msg.txt18"));
					EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_FIRMWARE_OK, al.bundle.getString("msg.txt18") + " (" + al.bundle.getString("info.txt870") + " = "
							+ switchUpdateInfo.getSwitchOldFirmware() + ", " + al.bundle.getString("info.txt871") + " = " + switchUpdateInfo.getSwitchNewFirmware() + ")", false);
					ipListFinishedOk.add(ipAddress);
					setStatus(switchUpdateInfo, 0);
					updateTotalProgress();
				} else {
					switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("firmwareUpdate.oldEqualsNew"));
					EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_FIRMWARE_INFO, al.bundle.getString("firmwareUpdate.oldEqualsNew"), false);
					ipListFinishedError.add(ipAddress);
					setStatus(switchUpdateInfo, -1);
					updateTotalProgressBarOnError();
				}
				switchUpdateInfo.fillProgressBar();
				update_status = true;
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		if (!update_status && attempt == 0) {
			fail(switchUpdateInfo, device, ipAddress, al.bundle.getString("info.txt698"));
		}
		// The status is set back to OK after every check, whether or not the device answered.
		if (device != null)
			device.setDeviceStatus(DeviceTypeAndStatus.STATUS_OK, true);
		return update_status;
	}

	/** The device must be of the update's device type and reachable (status 3 or 1). */
	@Override
	public boolean checkDeviceStatus(DeviceObject device) {
		return device.getDeviceType() == deviceType && (device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK || device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_DOWNLOADING);
	}

	/**
	 * Waits until the device answers again after the upload (when testEndOfUploadAction, polling
	 * its firmware data every 10 s, up to 100 misses in a row), then polls the device until it
	 * reports the end of the firmware update.
	 */
	@Override
	public boolean checkDeviceAvailiability(DeviceObject device, boolean testEndOfUploadAction, boolean applyResetStatus) {
		boolean testSwitch = false;
		if (applyResetStatus)
			device.setDeviceStatus(DeviceTypeAndStatus.STATUS_RESSETING, true);
		if (testEndOfUploadAction) {
			boolean endOfAction = false;
			boolean connected = false;
			// Every round, answered or not, uses one of the 100 rounds. The loop therefore ends
			// after at most 100 sleeps of 10 s, or earlier once an answer carries the running
			// version.
			int dataNullCounter = 100;
			JsonApiCommunicationController tmp = new JsonApiCommunicationController(device);
			do {
				try {
					Thread.sleep(10000);
					// Without a successful login no request is made, and the round counts as a
					// miss.
					JsonApiResponseData responseData = tmp.login() ? tmp.getData(tmp.staticJsonApiUrls.api_url_system_firmware_data, true) : null;
					if (responseData != null && responseData.isValid()) {
						JsonNode jsonNode = JsonHandler.getJsonHandler().resourceToJson(responseData.getData());
						// testEndOfUploadAction is reused to record the last outcome: true once
						// the running version is seen, false after a round without a valid answer.
						if (jsonNode != null && jsonNode.has(tmp.staticJsonApiUrls.key_system_firmware_data_runningVersion)) {
							endOfAction = true;
							testEndOfUploadAction = true;
						}
						dataNullCounter--;
						connected = true;
					} else {
						testEndOfUploadAction = false;
						dataNullCounter--;
					}
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return false;
				} catch (Exception e) {
					NmpLogManager.getLogManager().debugLog(e);
					dataNullCounter--;
				}
				if (dataNullCounter == 0 && !endOfAction) {
					endOfAction = true;
					// a device that answered before may still have taken the update
					testEndOfUploadAction = connected;
				}
			} while (!endOfAction);
		}
		int pollTest = 0;
		// The flag chosen above sets the length of this poll: 40 rounds when the device answered
		// after the upload, 20 otherwise. Only rounds where the update status is not yet confirmed
		// sleep 5 s.
		for (int x = 0; x < (testEndOfUploadAction ? 40 : 20); x++) {
			// deviceCheckFirmwareUpdateStatus is asked only when the type check returns the
			// update's type; otherwise testSwitch stays false and the round waits.
			if (device.checkDeviceType(2, 2) == deviceType) {
				testSwitch = device.deviceCheckFirmwareUpdateStatus();
			}
			if (testSwitch) {
				// trusted only if a fresh poll ends in status 3
				device.setDeviceStatus(DeviceTypeAndStatus.STATUS_NO_STATUS, true);
				device.devicePoolData();
				if (device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK) {
					break;
				}
				testSwitch = false;
				// After 5 confirmations that do not end in STATUS_OK, the poll stops early with
				// false; these rounds do not sleep.
				if (++pollTest == 5)
					break;
			} else {
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					break;
				}
			}
		}
		return testSwitch;
	}

	/** Uploads the firmware file; returns the info.txt691 text on success, else the reason. */
	private String httpsClient_SendFile(DeviceObject device, File f) {
		// A null or missing file is reported with the info.txt693 text without contacting the
		// device.
		if (f == null || !f.exists()) {
			return al.bundle.getString("info.txt693");
		}
		try {
			JsonApiCommunicationController client = new JsonApiCommunicationController(device);
			JsonApiResponseData responseData = client.uploadFile(client.staticJsonApiUrls.api_url_maintenance_firmware_upgrade_local,
					client.staticJsonApiUrls.file_upload_http_method, f, client.staticJsonApiUrls.file_upload_form_data_key, f.getName(), null);
			if (responseData == null) {
				return "Some error!";
			}
			String message = responseData.getData() != null ? new String(responseData.getData()).toLowerCase() : "";
			// Example: a 200 answer with body {"result":"OK"} is lowercased and contains both
			// words, so it counts as uploaded. Any other answer returns its code and body.
			if (responseData.isValid() && responseData.getResponseCode() == 200 && message.contains("result") && message.contains("ok")) {
				return al.bundle.getString("info.txt691");
			}
			return "Error: " + responseData.getResponseCode() + ", " + message;
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			// Any exception during the upload is logged and reported with the info.txt695 text,
			// which update treats as a failed upload.
			return al.bundle.getString("info.txt695");
		}
	}

	/** The running firmware version from the device's stored firmware data, "" if unknown. */
	private String getRunningFirmareVersion(DeviceObject deviceObject) {
		try {
			JsonApiCommunicationController client = new JsonApiCommunicationController(deviceObject);
			// Reads the data stored on the device object, so the result is only as new as the last
			// stored firmware frame; a missing key or any exception gives "".
			JsonNode jsonNode = JsonHandler.getJsonHandler().getDeviceJsonNode(deviceObject, client.staticJsonApiUrls.api_url_system_firmware_data);
			if (jsonNode != null && jsonNode.has(client.staticJsonApiUrls.key_system_firmware_data_runningVersion)) {
				return jsonNode.get(client.staticJsonApiUrls.key_system_firmware_data_runningVersion).asText();
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		return "";
	}

	/** Polls the firmware data (20 tries, 15 s apart) and stores the running version as the new one. */
	private void waitForFirmwareUpdate(DeviceObject device, SwitchUpdateInfo switchUpdateInfo) {
		JsonApiCommunicationController httpClient = new JsonApiCommunicationController(device);
		// At most 20 reads. A failed answer waits 15 s before the next read, while an exception
		// skips the wait. If no read succeeds, the new version is not set, and an interrupt ends
		// the wait at once.
		for (int i = 0; i < 20; i++) {
			try {
				JsonApiResponseData responseData = httpClient.getData(httpClient.staticJsonApiUrls.api_url_system_firmware_data, true);
				if (responseData != null && responseData.isValid()) {
					device.setDeviceJsonByteDataFrame(httpClient.staticJsonApiUrls.api_url_system_firmware_data, responseData.getData(), false);
					switchUpdateInfo.setSwitchNewFirmware(getRunningFirmareVersion(device));
					return;
				}
				Thread.sleep(15000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
		}
	}
}
