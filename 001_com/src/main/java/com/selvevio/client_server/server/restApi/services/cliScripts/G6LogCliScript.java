package com.selvevio.client_server.server.restApi.services.cliScripts;

import com.selvevio.client_server.server.launcher.websockets.cliScripts.CliScriptServletController;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceHttpGetSetData;
import com.selvevio.log.NmpLogManager;

/**
 * Downloads the log of the last CLI script a G6 device executed and hands it to the CLI script
 * web clients in the device's "actionLog" column.
 */
public class G6LogCliScript implements Runnable {

	private final DeviceObject device;

	public G6LogCliScript(DeviceObject device) {
		this.device = device;
	}

	@Override
	public void run() {
		String ipAddr = device.getDeviceAddress();
		String log;
		try {
			// The second argument selects which script log the device returns.
			byte[] data = new DeviceHttpGetSetData(device).downloadScriptLogsTextFile(ipAddr, "files.scripts.execute");
			// new String uses the platform default charset to decode the bytes.
			log = data != null ? new String(data) : "Could not load the log file.";
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			log = "Could not load the log file.";
		}
		// Reached on every path, so the column always gets either the log or the error text.
		CliScriptServletController.getInstance().updateCliScriptTableStatus(ipAddr, "actionLog", log);
	}
}
