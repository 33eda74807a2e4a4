package com.selvevio.client_server.beans;

/**
 * Remote interface of the DeviceFirmwareUpdateProcedure EJB: the server side of a firmware update
 * started from an NMP Client, around a firmware file uploaded to the server.
 */
public interface DeviceFirmwareUpdateProcedure {

	/**
	 * True only when the named file is a plain file in the server's FTP folder; the device list is
	 * then locked.
	 */
	boolean initUpdateProcedure(String serverFirmwareFileName);

	/**
	 * Unlocks the device list that a successful initUpdateProcedure locked.
	 */
	void finishUpdateProcedure();

	void deleteUnusedFirmwareFile(String serverFirmwareFileName);
}
