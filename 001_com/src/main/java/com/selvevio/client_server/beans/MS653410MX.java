package com.selvevio.client_server.beans;

import java.util.ArrayList;

/**
 * Remote interface of the MS653410MX EJB: configuration and firmware file handling of MS653410MX
 * switches done by the NMP Server for an NMP Client.
 */
public interface MS653410MX {

	/**
	 * Null when the server's DeviceConfigurationFiles folder cannot be listed.
	 */
	ArrayList<String> getConfigurationFilesList();

	/**
	 * Returns the handler's result text, or a message string when the address is not in the device
	 * list.
	 */
	String processDeviceConfigurationFile(String deviceAddress, int operationMode, boolean overwriteExistingConfigurations, boolean restoreFromSpecificFile, String specificConfigurationFile, boolean transferToStartupConfiguration, boolean reloadDeviceConfiguration);

	ArrayList<String> getFirmwareFilesList();

	String processDeviceFirmwareFile(String deviceAddress, String specificFirmwareFile);
}
