/*
 * Declares per-device configuration, firmware, reload and factory-default operations that take a
 * device address and return a String, plus two file list getters. The firmware call also takes a
 * local-TFTP flag and a remote TFTP server address.
 */
package com.selvevio.client_server.beans;

import java.util.ArrayList;

/**
 * Remote interface of the SwitchUtepoBean EJB: the methods that clients call on it.
 */
public interface SwitchUtepo {

	String processDeviceConfigurationFile(String deviceAddress, int operationMode, boolean overwriteExistingConfigurations, boolean restoreFromSpecificFile, String specificConfigurationFile);

	ArrayList<String> getConfigurationFilesList();

	ArrayList<String> getFirmwareFilesList();

	String processDeviceFirmwareFile(String deviceAddress, boolean modeLocalTftpServer, String specificFirmwareFile, String remoteTftpServerAddress);

	String processReload(String deviceAddress);

	String processFactoryDefaults(String deviceAddress);
}
