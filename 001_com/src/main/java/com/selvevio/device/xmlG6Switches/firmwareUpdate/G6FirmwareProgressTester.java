/*
 * Polls a device log over HTTP on a background Timer and forwards each download to the
 * FirmwareProgressTesterServletController singleton. The object registers itself with that
 * controller, so the controller can read getWriteProgress. startActionExecuteStatusTester turns
 * the progress flag on and schedules the polling task. Each tick parses percentages, pushes the
 * log text, and turns the flag off once an end marker appears or downloads keep returning null.
 * stopActionExecuteTester clears the log text and cancels both the task and the timer.
 */
package com.selvevio.device.xmlG6Switches.firmwareUpdate;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.server.launcher.websockets.firmwareProgressTester.FirmwareProgressTesterServletController;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceHttpGetSetData;
import com.selvevio.log.NmpLogManager;

import java.util.Timer;
import java.util.TimerTask;

public class G6FirmwareProgressTester {

	private ApplicationLogic al = null;
	private DeviceObject device = null;
	private String logFile = null;

	/* ########################################################################## Constructor ############# */

	public G6FirmwareProgressTester(DeviceObject device, String logFile) {
		this.al = ApplicationLogic.getApplicationLogicInstance();
		this.device = device;
		this.logFile = logFile;
	}

	/* ########################################################################## Action execute status tester ############# */

	private DeviceHttpGetSetData httpClient = null;
	private Timer testerTimer = null;
	private TimerTask testerTimerTask = null;
	/**
	 * Only null downloads decrement this, and it is never reset, so five null results in total end
	 * polling. An exception thrown while downloading is logged but does not count.
	 */
	private int noDataCounter = 5; 	// Anzahl erlaubter Fehlversuche beim Laden des Logs...
	/** Last percentage ("NN%") the polled log shows, 100 once the action has ended. */
	private volatile int writeProgress = 0;
	/**
	 * Captures one to three digits in front of a percent sign, with optional whitespace between
	 * them.
	 */
	private static final java.util.regex.Pattern PERCENT = java.util.regex.Pattern.compile("(\\d{1,3})\\s*%");

	/**
	 * Read from threads other than the Timer thread that writes it, which is why the field is
	 * volatile.
	 */
	public int getWriteProgress() {
		return writeProgress;
	}

	public void startActionExecuteStatusTester() {
		// Registered before anything is scheduled, so the controller can query this tester's
		// progress from the start.
		FirmwareProgressTesterServletController.getInstance().setFirmwareProgressTester(this);
		// Progress-Bar einblenden...
		FirmwareProgressTesterServletController.getInstance().updateFirmwareProgressStatus("progressEnabled", true);

		FirmwareProgressTesterServletController.getInstance().updateFirmwareProgressStatus("updateLogText", al.bundle.getString("commandExecution") + "\n");

		httpClient = new DeviceHttpGetSetData(device);
		testerTimer = new Timer("G6 Action Status Tester");
		testerTimerTask = new TimerTask() {
			@Override
			public void run() {
				try {
					byte[] data = null;
					// "last_update_log" is fetched through the update-log download; every other
					// name goes through the script-log download.
					if (logFile.equals("last_update_log")) {
						data = httpClient.downloadLogTextFile(device.getDeviceAddress(), logFile);
					} else {
						data = httpClient.downloadScriptLogsTextFile(device.getDeviceAddress(), logFile);
					}

					if (data != null) {
						// Decoded with the platform default charset.
						String log = new String(data);

						java.util.regex.Matcher percent = PERCENT.matcher(log);
						// Only the last match is kept. A log holding "10%" and then "45%" leaves
						// 45, and "250%" is capped to 100 by Math.min.
						while (percent.find()) {
							writeProgress = Math.min(100, Integer.parseInt(percent.group(1)));
						}

						// Log-Anzeige ergänzen...
						FirmwareProgressTesterServletController.getInstance().updateFirmwareProgressStatus("updateLogText", log);

						// Prüfen, ob ein Abbruchbedingung gegeben ist...
						if (log.toLowerCase().indexOf("end of action command") != -1 || log.toLowerCase().indexOf("end of action response") != -1) {
							writeProgress = 100;
							// Progress-Bar ausblenden und Timer stoppen...
							FirmwareProgressTesterServletController.getInstance().updateFirmwareProgressStatus("progressEnabled", false);
							// Only the task is cancelled here; testerTimer itself is cancelled
							// only in stopActionExecuteTester.
							testerTimerTask.cancel();
							testerTimerTask = null;
						}
					} else {
						// Fehlversuch zählen...
						noDataCounter--;
					}

					// Checked after either branch, so it fires on the same tick as the fifth null
					// download.
					if (noDataCounter == 0) {
						FirmwareProgressTesterServletController.getInstance().updateFirmwareProgressStatus("updateLogText", "Log file could not be loaded!");

						FirmwareProgressTesterServletController.getInstance().updateFirmwareProgressStatus("progressEnabled", false);
						testerTimerTask.cancel();
						testerTimerTask = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
					NmpLogManager.getLogManager().debugLog(e);
				}
			}
		};

		// The update log is fetched once after 100 ms. Script logs are polled every second after
		// the same 100 ms delay.
		if (logFile.equals("last_update_log")) {
			testerTimer.schedule(testerTimerTask, 100);
		} else {
			testerTimer.schedule(testerTimerTask, 100, 1000);
		}
	}

	public void stopActionExecuteTester() {
		// Each cancel sits in its own try block, so a failure on the task still lets the timer be
		// cancelled.
		FirmwareProgressTesterServletController.getInstance().updateFirmwareProgressStatus("updateLogText", "");

		try {
			if (testerTimerTask != null) {
				testerTimerTask.cancel();
				testerTimerTask = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		try {
			if (testerTimer != null) {
				testerTimer.cancel();
				testerTimer = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
