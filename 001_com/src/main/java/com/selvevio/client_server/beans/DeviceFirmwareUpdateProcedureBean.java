package com.selvevio.client_server.beans;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.log.NmpLogManager;

import java.io.File;
import java.io.IOException;

import javax.ejb.Remote;
import javax.ejb.Stateless;

/**
 * Server side of a firmware update run by an NMP Client: the firmware file the client uploaded to
 * the server's FTP folder is checked, the device list stays locked while the update runs, and a
 * firmware file no longer needed is deleted.
 */
@Stateless
@Remote
public class DeviceFirmwareUpdateProcedureBean implements DeviceFirmwareUpdateProcedure {

	/**
	 * Resolves the name inside the FTP folder and returns null when it leads out, e.g.
	 * "../Settings.properties". getCanonicalPath can throw IOException, which callers catch.
	 */
	private static File getFirmwareFile(String serverFirmwareFileName) throws IOException {
		File folder = new File(ApplicationLogic.getApplicationLogicInstance().getAppDataPath() + "/FTP/");
		File file = new File(folder, serverFirmwareFileName);
		// a name that leads out of the FTP folder names no firmware file
		return file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator) ? file : null;
	}

	/**
	 * @return true when the firmware file is on the server; the device list is then locked
	 */
	@Override
	public boolean initUpdateProcedure(String serverFirmwareFileName) {
		try {
			File firmwareFile = getFirmwareFile(serverFirmwareFileName);
			// A missing file, a directory or a name outside the folder returns false without
			// locking.
			if (firmwareFile == null || !firmwareFile.isFile()) {
				return false;
			}
			// The lock is taken only on a true return, so every true needs a later
			// finishUpdateProcedure or the list stays locked.
			DevicesList.getDevicesListInstance().lockDeviceList();
			return true;
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return false;
		}
	}

	@Override
	public void finishUpdateProcedure() {
		DevicesList.getDevicesListInstance().unlockDeviceList();
	}

	@Override
	public void deleteUnusedFirmwareFile(String serverFirmwareFileName) {
		try {
			File firmwareFile = getFirmwareFile(serverFirmwareFileName);
			if (firmwareFile != null && firmwareFile.isFile()) {
				firmwareFile.delete();
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}
}
