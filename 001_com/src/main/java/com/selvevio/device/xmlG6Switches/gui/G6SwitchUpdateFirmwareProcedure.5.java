package com.selvevio.device.xmlG6Switches.gui;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.device.xmlG6Switches.utilities.G6XmlResponse;
import com.selvevio.device.xmlG6Switches.utilities.XmlHandler;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceHttpGetSetData;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.log.NmpLogManager;
import com.selvevio.network.FtpOperations;
import com.selvevio.network.HttpClient;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.logging.Logger;
import org.eclipse.swt.widgets.Shell;

public class G6SwitchUpdateFirmwareProcedure {

	private Logger logger;
	private boolean debug = true;
	private ApplicationLogic al;
	private Shell parentShell;

	private boolean checkDeviceAvailiability(DeviceObject device, boolean testEndOfUploadAction, boolean applyResetStatus) {
		
		if (debug && logger != null)
			logger.info("DEBUG: " + device.getDeviceAddress() + " => checkDeviceAvailiability (testEndOfUpload: " + testEndOfUploadAction + ", applyReset: " + applyResetStatus);
		
		if (applyResetStatus) {
			device.setDeviceStatus(4, true);
		}
		
		if (testEndOfUploadAction) {
			boolean logFileWasDetected = false;
			boolean endOfUpdateAction = false;
			int dataNullCounter = 100;
			DeviceHttpGetSetData scriptLogClient = new DeviceHttpGetSetData(device);
			do {
				try {
					Thread.sleep(2000);
					// test the install_software_update_log
					byte[] data = scriptLogClient.downloadScriptLogsTextFile_short_timeout(device.getDeviceAddress(), "files.firmware.install_software_update");
					if (data != null) {
						String log = new String(data);
						if (log != null && (log.toLowerCase().indexOf("rebooting the device now") != -1 || log.toLowerCase().indexOf("end of action command") != -1
								|| log.toLowerCase().indexOf("legacy updates not supported") != -1 || log.toLowerCase().indexOf("end of action response") != -1)) {
							if (debug && logger != null)
								logger.info("DEBUG: " + device.getDeviceAddress() + " => checkDeviceAvailiability install_software_update script log file loaded, update installed");
							endOfUpdateAction = true;
							// From here testEndOfUploadAction records whether the update looks
							// finished. Below it picks 40 rather than 20 poll rounds.
							testEndOfUploadAction = true;
						} else {
							if (debug && logger != null)
								logger.info("DEBUG: " + device.getDeviceAddress() + " => checkDeviceAvailiability install_software_update script log file loaded, update NOT installed");
							testEndOfUploadAction = false;
						}
						// Every successful download resets the budget to 100. The loop therefore
						// ends only on a marker line or after 100 consecutive failed or throwing
						// downloads, which takes at least 200 s at 2 s apiece. A log that keeps
						// loading without a marker keeps the loop running.
						dataNullCounter = 100;
						logFileWasDetected = true;
					} else {
						if (debug && logger != null)
							logger.info("DEBUG: " + device.getDeviceAddress() + " => checkDeviceAvailiability could not load install_software_update script log file (" + dataNullCounter + ")");	
						testEndOfUploadAction = false;
						dataNullCounter--;
					}
				} catch (Exception e) {
					if (debug && logger != null)
						logger.info("DEBUG: " + device.getDeviceAddress() + " => checkDeviceAvailiability Exception " + e.getMessage() + " (" + dataNullCounter + ")");	
					NmpLogManager.getLogManager().debugLog(e);
					dataNullCounter--;
				}
				// The endOfUpdateAction check stops this from firing after a marker was already
				// found on the same pass.
				if (dataNullCounter == 0 && !endOfUpdateAction) {
					endOfUpdateAction = true;
					if (!logFileWasDetected) {
						// the log file was never detected GUI has to decide which test must be used
						if (debug && logger != null)
							logger.info("DEBUG: " + device.getDeviceAddress() + " => checkDeviceAvailiability end action test (" + dataNullCounter + ")");
					} else {						
						// no action happened now, but action was triggered, just to test the update as it was happens
						testEndOfUploadAction = true;
						if (debug && logger != null)
							logger.info("DEBUG: " + device.getDeviceAddress() + " => checkDeviceAvailiability end action test (" + dataNullCounter + ") log file was detected but it was already deleted");
					}
				}

			} while (!endOfUpdateAction);
		}

		boolean testSwitch = false;

		int pollTest = 0;
		// There are 40 or 20 rounds, and the 5 s pause follows only a negative update-status
		// check. The worst case is therefore about 200 s or 100 s plus the checks themselves.
		for (int x = 0; x < (testEndOfUploadAction ? 40 : 20); x++) {
			int type = device.checkDeviceType(2, 2);
			if (type == 110 || (type == DeviceTypeAndStatus.LMMP_DEVICE && device.checkDeviceUdpDataFrame("Y"))) {
				testSwitch = device.deviceCheckFirmwareUpdateStatus();
			}
			if (debug && logger != null)
				logger.info("DEBUG: " + device.getDeviceAddress() + " => checkDeviceAvailiability -> deviceCheckFirmwareUpdateStatus = "  + testSwitch + " (" + x + ") devType: " + device.getDeviceType());
			if (testSwitch) {
				// start performing continue device status polls
				device.setDeviceStatus(0, true);
				device.devicePoolData();
				if (device.getDeviceStatus() == 3) {
					testSwitch = true;
					break;
				} else {
					testSwitch = false;
					pollTest++;
					// Give up after five polls that came back without status 3, even if rounds
					// remain.
					if (pollTest == 5) {
						break;
					}
				}
			} else {
				try {
					// wait until switch is back again online
					Thread.sleep(5000);
				} catch (Exception e) {
					NmpLogManager.getLogManager().debugLog(e);
				}
			}
		}

		// if switch was not detected as available from above, after upload action we test
		// the status combined with firmware version 
		if (parentShell != null && !parentShell.isDisposed() && !applyResetStatus) {
			// This is reached only with a live parent shell and no reset request. It runs even
			// when the loop above already succeeded, so its checks can replace that result.
			try {
				// wait until switch is back again online
				Thread.sleep(5000);
			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
			// These five polls run back to back without a pause. Only a positive update-status
			// check after status 3 ends them early.
			for (int x = 0; x < 5; x++) {
				device.setDeviceStatus(0, true);
				device.devicePoolData();
				if (device.getDeviceStatus() == 3 && (device.getDeviceType() == 110 || (device.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE && device.checkDeviceUdpDataFrame("Y")))) {
					testSwitch = device.deviceCheckFirmwareUpdateStatus();
					if (testSwitch)
						break;
				}
			}
		}

		if (debug && logger != null)
			logger.info("DEBUG: " + device.getDeviceAddress() + " => checkDeviceAvailiability return = "  + testSwitch);
		return testSwitch;
	}
	
	
	public String ftpClient_SendFile(DeviceObject device, File f, String originalFileName, Object progressBar) {

		if (debug && logger != null)
			logger.info("DEBUG: " + device.getDeviceAddress() + " => ftpClient_SendFile");
		
		String message = null;

		// upload file using ftp client
		if (f != null && f.exists()) {

			String host = device.getDeviceAddress();
			String user = device.getSecuredSessionUserNameG6();
			String pass = device.getSecuredSessionUserPasswordG6();
			String path = "/updates/";
			int port = 21;

			FtpOperations ftp = new FtpOperations();

			boolean connectionTest = false;
			
			int ftpConnectionsRetriesCount = 3;
			int tryCount = 0; 
			
			// This makes up to four attempts, since tryCount 0 to 3 all pass the check. Each
			// attempt is followed by a 500 ms pause, even the one that succeeds.
			do {
				connectionTest = ftp.connectAndLogin(host, port, user, pass);
				try {Thread.sleep(500);} catch (InterruptedException e) {}
				tryCount++;
			} while (!connectionTest && tryCount <= ftpConnectionsRetriesCount);
			
			if (debug && logger != null)
				logger.info("DEBUG: " + device.getDeviceAddress() + " => ftpClient_SendFile connectionTest = "  + connectionTest);

			if (connectionTest) {

				try {
					// set passive mode
					ftp.setPassiveMode(true);
					// Tell server to use local passive mode.
					ftp.enterLocalPassiveMode();
					// Use a 1 MiB transfer buffer (1048576 bytes).
					ftp.setBufferSize(1048576);

					// binary transfer
					boolean binaryTransfer = false;
					// Binary mode must be set before storeFile. In ASCII mode FTP may rewrite line
					// endings and corrupt the image.
					binaryTransfer = ftp.binary();
					if (binaryTransfer) {
						FileInputStream input;
						try {

							input = new FileInputStream(f);
							if (debug && logger != null)
								logger.info("DEBUG: " + device.getDeviceAddress() + " => ftpClient_SendFile storeFile");
							// The remote name comes from originalFileName, not from the local file
							// f, and is placed under /updates/.
							boolean fileExist = ftp.storeFile(path + originalFileName, input);
							if (debug && logger != null)
								logger.info("DEBUG: " + device.getDeviceAddress() + " => ftpClient_SendFile storeFile result = "  + fileExist);

							// On failure the server's raw reply text is returned. On success the
							// caller gets the localized info.txt691 text.
							if (!fileExist) {
								message = ftp.getReplyString();
							} else {
								message = al.bundle.getString("info.txt691");
							}

						} catch (IOException e) {
							NmpLogManager.getLogManager().debugLog(e);
							message = al.bundle.getString("info.txt693");
						}
					} else {
						message = ftp.getReplyString();
					}

					ftp.logout();
					ftp.disconnect();

				} catch (Exception ftpe) {
					NmpLogManager.getLogManager().debugLog(ftpe);
					// getMessage can be null, so this path may return null.
					message = ftpe.getMessage();
					if (debug && logger != null)
						logger.info("DEBUG: " + device.getDeviceAddress() + " => ftpClient_SendFile return = "  + message);
					return message;
				}

			} else {
				if (debug && logger != null)
					logger.info("DEBUG: " + device.getDeviceAddress() + " => ftpClient_SendFile return = "  + al.bundle.getString("msg.txt16") + " (" + al.bundle.getString("msg.txt17") + ")");
				return al.bundle.getString("msg.txt16") + " (" + al.bundle.getString("msg.txt17") + ")";
			}
		} else {
			if (debug && logger != null)
				logger.info("DEBUG: " + device.getDeviceAddress() + " => ftpClient_SendFile return = "  + al.bundle.getString("info.txt693"));
			// This is the same key as the IOException case, so a missing file and a read failure
			// give the same message.
			return al.bundle.getString("info.txt693");
		}
		
		if (debug && logger != null)
			logger.info("DEBUG: " + device.getDeviceAddress() + " => ftpClient_SendFile return = "  + message);
		return message;
	}

	public String httpsClient_SendFile(DeviceObject device, File f, String originalFileName, Object progressBar) {

		if (debug && logger != null)
			logger.info("DEBUG: " + device.getDeviceAddress() + " => httpsClient_SendFile");
		
		String message = null;
		// upload file using http post multipart client
		if (f != null && f.exists()) {

			String host = device.getDeviceAddress();

			try {

				HttpClient client = HttpClient.getHttpClientInstace();

				FileInputStream fis = new FileInputStream(f);

				// Any exception while opening the file or uploading maps to info.txt695. Otherwise
				// the device's response text is returned.
				G6XmlResponse response = client.uploadFirmwarFile(host, device.getHttpsCommunicationPort(), originalFileName, fis, device.loginLevel);
				message = response.getResponseMessage();

			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
				message = al.bundle.getString("info.txt695");
			}

		} else {
			message = al.bundle.getString("info.txt693");
		}

		if (debug && logger != null)
			logger.info("DEBUG: " + device.getDeviceAddress() + " => httpsClient_SendFile return = "  + message);
		return message;
	}

	/**
	 * switch the ftp server on the device on or off, unless the previous
	 * status says it has to stay as it is
	 * 
	 * @param start true to enable the ftp server, false to disable it
	 */
	public boolean setFtpServerStatus(DeviceObject device, boolean start, boolean previousStatus) {

		boolean ftpServerTest = false;

		try {

			if (debug && logger != null)
				logger.info("DEBUG: " + device.getDeviceAddress() + " => setFtpServerStatus " + start);
			
			// Without a files_config frame nothing is sent and false is returned.
			if (device.checkDeviceXmlDataFrame("files_config")) {
				if (start) {
					// When previousStatus is true nothing is sent, and true is returned whichever
					// way start points.
					if (!previousStatus) {
						XmlHandler.getXmlHandlerInstance().setValue(device, "files_config", XmlHandler.xpath_config_files_server_enable_ftp, "1");
						G6XmlResponse response = XmlHandler.getXmlHandlerInstance().sendConfig(device, "files_config");
						ftpServerTest = response.isPositiveResponse();
					} else {
						ftpServerTest = true;
					}
				} else {
					if (!previousStatus) {
						XmlHandler.getXmlHandlerInstance().setValue(device, "files_config", XmlHandler.xpath_config_files_server_enable_ftp, "0");
						G6XmlResponse response = XmlHandler.getXmlHandlerInstance().sendConfig(device, "files_config");
						ftpServerTest = response.isPositiveResponse();
					} else {
						ftpServerTest = true;
					}
				}
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			ftpServerTest = false;
		}

		if (debug && logger != null)
			logger.info("DEBUG: " + device.getDeviceAddress() + " => setFtpServerStatus status = " + ftpServerTest);
		
		return ftpServerTest;
	}
	
	/**
	 * get current ftp status on device
	 * 
	 * @param device
	 * @return true if the ftp server is enabled on the device
	 */
	private boolean getCurrentFtpServerStatus(DeviceObject device) {

		try {
			if (device.checkDeviceXmlDataFrame("files_config")) {
				String value = XmlHandler.getXmlHandlerInstance().getValue_stax(device, "files_config", XmlHandler.xpath_config_files_server_enable_ftp);
				if (value != null) {
					if (debug && logger != null)
						logger.info("DEBUG: " + device.getDeviceAddress() + " => getCurrentFtpServerStatus value = "  + value);
					// Only the exact value "1" counts as enabled.
					return value.equals("1");
				} else {
					// device not supporting ftp server on files.conf config
					if (debug && logger != null)
						logger.info("DEBUG: " + device.getDeviceAddress() + " => getCurrentFtpServerStatus not possible (1)");
					return false;
				}
			} else {
				// device not supporting ftp server on files.conf config
				if (debug && logger != null)
					logger.info("DEBUG: " + device.getDeviceAddress() + " => getCurrentFtpServerStatus not possible (2)");
				return false;
			}

		} catch (Exception e) {
			// on error the ftp server is treated as inactive
			if (debug && logger != null)
				logger.info("DEBUG: " + device.getDeviceAddress() + " => getCurrentFtpServerStatus not possible (3) " + e.getMessage());
			return false;
		}
	}

	private String getRunningFirmareVersion(DeviceObject deviceObject) {

		// This never returns null. It returns "" when the value is missing or reading throws.
		String firmware_running_version = "";

		try {

			String value = XmlHandler.getXmlHandlerInstance().getValue_stax(deviceObject, "system_status", XmlHandler.xpath_status_system_firmware_running_version);
			if (value != null) {
				firmware_running_version = value;
			}
		} catch (Exception e) {

		}
		if (debug && logger != null)
			logger.info("DEBUG: " + deviceObject.getDeviceAddress() + " => getRunningFirmareVersion = "  + firmware_running_version);
		return firmware_running_version;
	}

	private void waitForFirmwareUpdate(DeviceObject device, SwitchUpdateInfo updateInfo) {

		DeviceHttpGetSetData httpClient = new DeviceHttpGetSetData(device);

		int retries = 20;
		int timeout = 15000;
		// At most 20 downloads are made. Only a null result waits 15 s; an exception retries at
		// once. The worst case is about 300 s, and if every attempt fails updateInfo is left
		// unchanged.
		for (int i = 0; i < retries; i++) {
			try {
				// if response was successfull, device try to reboot, we need to
				// monitor the system_status
				// firmware version while device is rebooting
				if (debug && logger != null)
					logger.info("DEBUG: " + device.getDeviceAddress() + " => waitForFirmwareUpdate counter = "  + i);
				byte[] xmlData = httpClient.downloadDeviceStatusResource(device.getDeviceAddress(), "system_status");
				if (xmlData != null) {
					// The frame must be stored first, because getRunningFirmareVersion reads the
					// version from the stored system_status frame.
					device.setDeviceXmlByteDataFrame("system_status", xmlData, false);
					// get firmware version from frame
					final String currentFirmwareString = getRunningFirmareVersion(device);
					// store the firmware version now running on the device
					if (debug && logger != null)
						logger.info("DEBUG: " + device.getDeviceAddress() + " => waitForFirmwareUpdate currentFirmwareString = "  + currentFirmwareString);
					// The first successful download ends the wait, even if the version is
					// unchanged or empty.
					updateInfo.setSwitchNewFirmware(currentFirmwareString);
					// end waiting
					return;
				} else {
					if (debug && logger != null)
						logger.info("DEBUG: " + device.getDeviceAddress() + " => waitForFirmwareUpdate could not load system_status"); 
					Thread.sleep(timeout);
				}

			} catch (Exception e) {
			}
		}
	}
	
}
