/*
 * Declares the firmware update operations a client calls on a device, each keyed by the device
 * address string: four boolean checks or toggles, one update call returning an int, and two file
 * uploads that return a String.
 */
package com.selvevio.client_server.beans;

/**
 * Remote interface of the DeviceFirmwareUpdateMethodsBean EJB: the methods that clients call on it.
 */
public interface DeviceFirmwareUpdateMethods {

	boolean checkUpdatedDeviceStatus(String deviceAddress);

	int updateDeviceFirmware(String deviceAddress, String firmwareFileName);

	boolean checkAfterUpdateAvailability(String deviceAddress, boolean testEndOfUploadAction);

	boolean checkDeviceUmacRights(String deviceAddress);

	boolean changeG6DeviceFtpServerStatus(String deviceAddress, boolean start, boolean previousStatus);

	String uploadG6DeviceFirmwareFile(String deviceAddress , String serverFirmwareFileName, String originalFileName, boolean https);

	String uploadJsonApiDeviceFirmwareFile(String deviceAddress , String serverFirmwareFileName, String originalFileName);
}
