/*
 * Stateless bean that keeps no state between calls. Each process call looks the address up in the
 * device list singleton, builds a fresh handler, copies the client's options onto it and returns
 * the handler's String unchanged. The two list calls read a subfolder of the app data path.
 */
package com.selvevio.client_server.beans;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.device.switch_MS653410MX.tools.ConfigurationFileHandler;
import com.selvevio.device.switch_MS653410MX.tools.FirmwareFileHandler;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;

import java.io.File;
import java.util.ArrayList;

import javax.ejb.Remote;
import javax.ejb.Stateless;

/**
 * Server side of the MS653410MX configuration and firmware tools: the server runs the handler
 * against the device with the device's secured session credentials, on the files in its
 * DeviceConfigurationFiles and FTP folders. An unknown address returns a message string.
 */
@Stateless
@Remote
public class MS653410MXBean implements MS653410MX {

	/**
	 * @return the plain files of the app data subfolder, or null when it cannot be listed
	 */
	private static ArrayList<String> listFiles(String folder) {
		// File.listFiles yields null when the folder is missing, is not a directory or cannot be
		// read, and that null reaches the client as is.
		File[] files = new File(ApplicationLogic.getApplicationLogicInstance().getAppDataPath() + File.separator + folder).listFiles();
		if (files == null) {
			return null;
		}
		ArrayList<String> results = new ArrayList<>();
		for (File file : files) {
			// Subfolders are left out, and entries keep the order listFiles gives, which carries
			// no guaranteed order.
			if (file.isFile()) {
				results.add(file.getName());
			}
		}
		return results;
	}

	@Override
	public ArrayList<String> getConfigurationFilesList() {
		return listFiles("DeviceConfigurationFiles");
	}

	@Override
	public String processDeviceConfigurationFile(String deviceAddress, int operationMode, boolean overwriteExistingConfigurations, boolean restoreFromSpecificFile,
			String specificConfigurationFile, boolean transferToStartupConfiguration, boolean reloadDeviceConfiguration) {
		// The lookup runs before any handler is built, so an address missing from the list returns
		// the message without contacting the device.
		DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(deviceAddress);
		if (device == null) {
			return "Device not at the list!";
		}
		// A new handler per call keeps one client's options from reaching another call.
		// operationMode goes to the constructor, and the remaining options are set before
		// processDevice acts on them.
		ConfigurationFileHandler cfgHandler = new ConfigurationFileHandler(operationMode);
		cfgHandler.setOverwriteExistingConfigurations(overwriteExistingConfigurations);
		cfgHandler.setRestoreFromSpecificFile(restoreFromSpecificFile);
		cfgHandler.setSpecificConfigurationFile(specificConfigurationFile);
		cfgHandler.setTransferToStartupConfiguration(transferToStartupConfiguration);
		cfgHandler.setReloadDeviceConfiguration(reloadDeviceConfiguration);
		return cfgHandler.processDevice(deviceAddress, device.getSecuredSessionUserNameG6(), device.getSecuredSessionUserPasswordG6());
	}

	@Override
	public ArrayList<String> getFirmwareFilesList() {
		return listFiles("FTP");
	}

	@Override
	public String processDeviceFirmwareFile(String deviceAddress, String specificFirmwareFile) {
		DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(deviceAddress);
		if (device == null) {
			return "Device not at the list!";
		}
		FirmwareFileHandler firmwareHandler = new FirmwareFileHandler();
		firmwareHandler.setSpecificFirmwareFile(specificFirmwareFile);
		return firmwareHandler.processDevice(deviceAddress, device.getSecuredSessionUserNameG6(), device.getSecuredSessionUserPasswordG6());
	}
}
