/*
 * Runs a firmware update through an external FTP server on each switch address in this_obj.ipList,
 * with one UpdateTask per switch on a shared ScheduledThreadPoolExecutor.
 * startExternalFtpUpdateProcedure sets the limits, builds the FTP URL and schedules the tasks.
 * Each task then moves its switch through init, an optional reboot, pull, install and status
 * check, rescheduling itself with a delay between polls. Synchronized counters shared by all tasks
 * cap concurrent FTP downloads and track running steps, and the step that finds no work left calls
 * finishUpdateProcedure.
 */
package com.selvevio.device.xmlG6Switches.gui;

import com.selvevio.device.xmlG6Switches.utilities.FirmwareVersion;
import com.selvevio.gui.GuiActions;
import java.util.HashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;
import org.eclipse.swt.widgets.Text;

public class G6SwitchUpdateFirmwareProcedure {
	private G6SwitchUpdateFirmwareProcedure this_obj;
	private boolean inProgress = false;
	private boolean deleteFirmware;
	/**
	 * Keyed by device IP and filled by the UpdateTask constructor, which runs on the caller's
	 * thread; a duplicate IP in the list makes two tasks share one SwitchUpdateInfo.
	 */
	private HashMap<String, SwitchUpdateInfo> updateInfo;
	private Logger logger;
	private boolean debug = true;
	private boolean reboot = true;
	private int maxConcurentProceduresExternalFtp = 20;
	private int maxPollThread;


	private ScheduledThreadPoolExecutor executor = null;

	/**
	 * Each task gets a first delay of 100 ms, so the callbacks start while this method returns;
	 * after that the tasks pace themselves.
	 */
	private void startExternalFtpUpdateProcedure(final String ftpServerIp, final String ftpPort, final String ftpUser, final String ftpPass, final String ftpMaxClients, final String filePath, final String firmwareName, boolean deleteFwFile) {
		if (debug && logger != null)
			logger.info("DEBUG: Start External FTP Server Update Procedure (" + ftpServerIp + ", " + ftpPort + ", " + ftpMaxClients + ", " + filePath + ", " + firmwareName + ", " + deleteFwFile + ")");
		// Stores the current GuiActions non-user thread limit in maxPollThread before lowering it
		// to 1 for the rest of the procedure.
		maxPollThread = GuiActions.getGuiActionsInstance()
				.getMaxThreadsNonUser();
		GuiActions.getGuiActionsInstance().setMaxThreadsNonUser(1);
		inProgress = true;
		// Header of the semicolon-separated result rows that each task writes when it reaches a
		// final state.
		if (logger != null)
			logger.info("Device IP address;Start time;End time;Old revision;New revision;Update status");

		try {
			// A value that is not a number (for example an empty field) falls back to 10 slots; a
			// parsed 0 turns the slot limit off in acquireFtpSlot.
			this.max_ftp_downloads = Integer.parseInt(ftpMaxClients);
		} catch (Exception e) {
			this.max_ftp_downloads = 10; /* default FTP clients */
		}

		// The pool has 20 core threads, so at most 20 task steps run at once, whatever the FTP
		// slot limit is.
		executor = new ScheduledThreadPoolExecutor (maxConcurentProceduresExternalFtp);
		// The tasks iterate over an array copy of the list, not over the list itself.
		String ipListCopy[] = new String[this.this_obj.ipList.size()];
		this.this_obj.ipList.toArray(ipListCopy);

		/* Run update routine for every device separately */
		for (int i = 0; i < ipListCopy.length; i++) {
			// The path is appended straight after the port, so filePath must supply any leading
			// separator.
			UpdateTask task = new UpdateTask(ipListCopy[i], "ftp://" + ftpUser + ":" + ftpPass + "@" + ftpServerIp + ":" + ftpPort + filePath + firmwareName, firmwareName);
			if (debug && logger != null)
				logger.info("DEBUG: Create Update Task for " + ipListCopy[i]);
			executor.schedule(task,100,TimeUnit.MILLISECONDS);
		}
	}


	private int bar_max = 5;

	/**
	 * The states are plain ints, compared by value in UpdateTask.run.
	 */
	private int STATE_INIT = 0;                             /* run update task */
	private int STATE_REBOOT = 1;                           /* reboot the switch before the update if its version is <= 10.4.2 */
	private int STATE_INIT_PULL_FIRMWARE = 2;               /* send command to download firmware from the ftp server */
	private int STATE_PULL_FIRMWARE = 3;                    /* wait for firmware download completed */
	private int STATE_FIRMWARE_INSTALL = 4;                 /* install downloaded firmware */
	private int STATE_CHECK_UPDATE_STATUS = 5;              /* check update status */

	/**
	 * Shared by all tasks and read only inside synchronized methods, together with
	 * current_ftp_downloads and runningSteps.
	 */
	private int max_ftp_downloads = 10; /* This number should be smaller or equal to the maximum files download in ftp server */
	private int current_ftp_downloads = 0;
	private int runningSteps = 0;

	private synchronized boolean acquireFtpSlot() {
		// With a limit of 10 and 10 pulls active, this returns false and the caller polls again 5
		// s later; a limit of 0 never refuses.
		if (max_ftp_downloads != 0 && current_ftp_downloads >= max_ftp_downloads)
			return false;
		current_ftp_downloads++;
		return true;
	}

	private synchronized void releaseFtpSlot() {
		current_ftp_downloads--;
	}

	private synchronized void stepStarted() {
		runningSteps++;
	}

	private synchronized boolean stepEnded() {
		runningSteps--;
		// A task that has just rescheduled itself is already in the executor queue, so the
		// procedure only ends once no task has further work.
		return runningSteps == 0 && executor.getQueue().size() == 0;
	}



	/*
	 * Steps a single switch through the update states, rescheduling itself on the executor.
	 */
	class UpdateTask implements Runnable {
		private  SwitchUpdateInfo switchUpdateInfo = null;
		/**
		 * Starts at STATE_INIT (0); each run handles the current state and then either sets the
		 * next state and reschedules, or writes a result row and stops.
		 */
		private int currentState = 0;
		/**
		 * Poll budget for the current state. It starts at 10 for the reboot wait, which gives up
		 * to 11 checks 10 s apart after the first 60 s delay.
		 */
		private int counter = 10;
		/**
		 * With 2 retries a switch gets up to 3 pull attempts. The last attempt passes true to
		 * command_CheckFirmwarePull.
		 */
		private int ftpPullRetriesCounter = 2;
		private String deviceIp = null;
		private String ftpUrl = null; 
		private String fileName = null;

		public UpdateTask(String deviceIp, String ftpUrl, String fileName) {
			this.deviceIp = deviceIp;
			this.ftpUrl = ftpUrl;
			this.fileName = fileName;

			if (updateInfo.containsKey(deviceIp)) {
				switchUpdateInfo = updateInfo.get(deviceIp);
			} else {
				switchUpdateInfo = new SwitchUpdateInfo();
				updateInfo.put(deviceIp, switchUpdateInfo);
			}

		}

		@Override
		public void run() {
			// Counted before the inProgress check, so a task that finds the procedure stopped
			// still ends its step and can trigger the finish.
			stepStarted();
			if (inProgress) {
				if (currentState == STATE_INIT) {
					if (debug && logger != null)
						logger.info("DEBUG: " + deviceIp + " => STATE_INIT");

					// Send init command
					boolean init_test = command_Init(switchUpdateInfo, deviceIp, fileName);
					if (debug && logger != null)
						logger.info("DEBUG: " + deviceIp + " => STATE_INIT = " + init_test);
					if (init_test) {

						boolean invoke_reboot = false;
						try {
							// A parse failure is swallowed and leaves invoke_reboot false, so an
							// unreadable old version skips the reboot.
							if (reboot && FirmwareVersion.parse(switchUpdateInfo.getSwitchOldFirmware()).compareTo(FirmwareVersion.parse("10.4.2")) <= 0) {
								invoke_reboot = true;
							}
						} catch (Exception e) {

						}

						if (invoke_reboot) {
							// Reboot device
							command_Reboot(switchUpdateInfo, deviceIp);

							currentState = STATE_REBOOT;
							executor.schedule(this,60,TimeUnit.SECONDS);
						} else {
							currentState = STATE_INIT_PULL_FIRMWARE;
							executor.schedule(this,1,TimeUnit.SECONDS);
						}
					} else {
						// update fail, write log
						if (logger != null) {
							// Logs a failure row; whatever setSwitchUpdateEndTime returns goes
							// into the end-time column.
							logger.info(	deviceIp + ";" +
									switchUpdateInfo.getSwitchUpdateStartTime() + ";" +
									switchUpdateInfo.setSwitchUpdateEndTime() + ";" +
									switchUpdateInfo.getSwitchOldFirmware() + ";" +
									switchUpdateInfo.getSwitchNewFirmware() + ";" +
									switchUpdateInfo.getSwitchUpdateAdditionalMessage());
						}
					}
				} else if (currentState == STATE_REBOOT) {
					if (debug && logger != null)
						logger.info("DEBUG: " + deviceIp + " => STATE_REBOOT");

					// Send check if available command
					boolean available = command_CheckIfAvailable(switchUpdateInfo, deviceIp, counter);
					if (debug && logger != null)
						logger.info("DEBUG: " + deviceIp + " => STATE_REBOOT available = " + available + " (after reboot)");
					if (available) {
						currentState = STATE_INIT_PULL_FIRMWARE;
						executor.schedule(this,1,TimeUnit.SECONDS);
					} else {
						if (counter == 0) {
							// device not available, write log
							if (debug && logger != null)
								logger.info("DEBUG: " + deviceIp + " => STATE_REBOOT device not available after reboot");
							if (logger != null) {
								logger.info(	deviceIp + ";" +
										switchUpdateInfo.getSwitchUpdateStartTime() + ";" +
										switchUpdateInfo.setSwitchUpdateEndTime() + ";" +
										switchUpdateInfo.getSwitchOldFirmware() + ";" +
										switchUpdateInfo.getSwitchNewFirmware() + ";" +
										switchUpdateInfo.getSwitchUpdateAdditionalMessage());
							}
						} else {
							counter--;
							executor.schedule(this,10,TimeUnit.SECONDS);
						}
					}
				} else
					if (currentState == STATE_INIT_PULL_FIRMWARE) {
						/* Start FTP file pull */
						if (debug && logger != null)
							logger.info("DEBUG: " + deviceIp + " => STATE_INIT_PULL_FIRMWARE");

						// Without a slot the state stays the same and the task polls again in 5 s,
						// without consuming a pull retry.
						if (!acquireFtpSlot()) {

							if (debug && logger != null)
								logger.info("DEBUG: " + deviceIp + " => STATE_INIT_PULL_FIRMWARE = no available FTP Server slots, wait");

							this.currentState = STATE_INIT_PULL_FIRMWARE;
							executor.schedule(this, 5, TimeUnit.SECONDS);
						} else {
							// A slot is held from the pull command until the pull succeeds, fails
							// to start or times out. Each of those paths gives it back exactly
							// once.
							// Send init Pull command
							boolean test = command_PullFirmware(switchUpdateInfo, deviceIp, this.ftpUrl);
							if (debug && logger != null)
								logger.info("DEBUG: " + deviceIp + " => STATE_INIT_PULL_FIRMWARE test = " + test + " (command_PullFirmware)");
							if (test) {
								currentState = STATE_PULL_FIRMWARE;
								// 30 polls 30 s apart after a 30 s wait: the checks run at counter
								// 30 down to 0, 31 checks over about 15.5 minutes.
								counter = 30;
								executor.schedule(this,30,TimeUnit.SECONDS);
							} else {
								releaseFtpSlot();
								
								// Pull init fail, write log
								if (logger != null) {
									logger.info(	deviceIp + ";" +
											switchUpdateInfo.getSwitchUpdateStartTime() + ";" +
											switchUpdateInfo.setSwitchUpdateEndTime() + ";" +
											switchUpdateInfo.getSwitchOldFirmware() + ";" +
											switchUpdateInfo.getSwitchNewFirmware() + ";" +
											switchUpdateInfo.getSwitchUpdateAdditionalMessage());
								}
							}
						}
					}else if (currentState == STATE_PULL_FIRMWARE) {
						if (debug && logger != null)
							logger.info("DEBUG: " + deviceIp + " => STATE_PULL_FIRMWARE");

						// Check whether the firmware pull has finished
						boolean test = command_CheckFirmwarePull(switchUpdateInfo, deviceIp, this.fileName, counter, (ftpPullRetriesCounter == 0) );
						if (debug && logger != null)
							logger.info("DEBUG: " + deviceIp + " => STATE_PULL_FIRMWARE test = " + test + " (command_CheckFirmwarePull)");
						if (test) {
							releaseFtpSlot();
							
							// Pull finished, send install command
							command_InstallFirmware(switchUpdateInfo, deviceIp, this.fileName);
							currentState = STATE_FIRMWARE_INSTALL;
							// The install is first checked after 480 s, then up to 60 more times
							// at 30 s intervals.
							counter = 60;
							ftpPullRetriesCounter = 2;
							executor.schedule(this,480,TimeUnit.SECONDS);
						} else {
							if (counter == 0) {
								releaseFtpSlot();
								
								// The slot was released above, so a retry competes for a new one
								// like any other task.
								if (ftpPullRetriesCounter != 0) {
									/* Retry firmware download */
									this.currentState = STATE_INIT_PULL_FIRMWARE;
									this.ftpPullRetriesCounter--;
									executor.schedule(this, 5, TimeUnit.SECONDS);
								} else {
									// update fail, write log
									if (debug && logger != null)
										logger.info("DEBUG: " + deviceIp + " => STATE_INIT_PULL_FIRMWARE = firmware file not downloaded");
									if (logger != null) {
										logger.info(	deviceIp + ";" +
												switchUpdateInfo.getSwitchUpdateStartTime() + ";" +
												switchUpdateInfo.setSwitchUpdateEndTime() + ";" +
												switchUpdateInfo.getSwitchOldFirmware() + ";" +
												switchUpdateInfo.getSwitchNewFirmware() + ";" +
												switchUpdateInfo.getSwitchUpdateAdditionalMessage());
									}
								}
							} else {
								counter--;
								executor.schedule(this,30,TimeUnit.SECONDS);
							}
						}
					} else if (currentState == STATE_FIRMWARE_INSTALL) {
						if (debug && logger != null)
							logger.info("DEBUG: " + deviceIp + " => STATE_FIRMWARE_INSTALL");

						// Send check if installed
						boolean installed = command_CheckIfInstalled(switchUpdateInfo, deviceIp, counter);
						if (debug && logger != null)
							logger.info("DEBUG: " + deviceIp + " => STATE_FIRMWARE_INSTALL installed = " + installed + " (command_CheckIfInstalled)");
						if (installed) {
							// Device installed new firmware
							currentState = STATE_CHECK_UPDATE_STATUS;
							// 15 here gives 15 status checks, because counter is decremented
							// before each call: the first passes 14 and the last passes 0.
							counter = 15;
							executor.schedule(this,30,TimeUnit.SECONDS);
						} else {

							if (counter == 0) {
								// update fail, write log
								if (debug && logger != null)
									logger.info("DEBUG: " + deviceIp + " => STATE_FIRMWARE_INSTALL check if installed fail");
								if (logger != null) {
									logger.info(	deviceIp + ";" +
											switchUpdateInfo.getSwitchUpdateStartTime() + ";" +
											switchUpdateInfo.setSwitchUpdateEndTime() + ";" +
											switchUpdateInfo.getSwitchOldFirmware() + ";" +
											switchUpdateInfo.getSwitchNewFirmware() + ";" +
											switchUpdateInfo.getSwitchUpdateAdditionalMessage());
								}
							} else {
								counter--;
								executor.schedule(this,30,TimeUnit.SECONDS);
							}
						}
					} else if (currentState == STATE_CHECK_UPDATE_STATUS) {
						if (debug && logger != null)
							logger.info("DEBUG: " + deviceIp + " => STATE_CHECK_UPDATE_STATUS");
						counter--;
						boolean test = command_CheckFirmwareInstallStatus(switchUpdateInfo, deviceIp, this.fileName, deleteFirmware, counter);
						if (debug && logger != null)
							logger.info("DEBUG: " + deviceIp + " => STATE_CHECK_UPDATE_STATUS test = " + test + " (command_CheckFirmwareInstallStatus)");
						if (test) {
							// firmware update success
							if (logger != null) {
								logger.info(	deviceIp + ";" +
										switchUpdateInfo.getSwitchUpdateStartTime() + ";" +
										switchUpdateInfo.setSwitchUpdateEndTime() + ";" +
										switchUpdateInfo.getSwitchOldFirmware() + ";" +
										switchUpdateInfo.getSwitchNewFirmware() + ";" +
										switchUpdateInfo.getSwitchUpdateAdditionalMessage());
							}
						} else {
							if (counter == 0) {
								// update fail, write log
								if (debug && logger != null)
									logger.info("DEBUG: " + deviceIp + " => STATE_CHECK_UPDATE_STATUS device not updated");
								if (logger != null) {
									logger.info(	deviceIp + ";" +
											switchUpdateInfo.getSwitchUpdateStartTime() + ";" +
											switchUpdateInfo.setSwitchUpdateEndTime() + ";" +
											switchUpdateInfo.getSwitchOldFirmware() + ";" +
											switchUpdateInfo.getSwitchNewFirmware() + ";" +
											switchUpdateInfo.getSwitchUpdateAdditionalMessage());
								}
							} else {
								// The counter was already decremented at the top of this state, so
								// no decrement is needed here.
								executor.schedule(this,10,TimeUnit.SECONDS);
							}
						}
					}
			}
			// The procedure ends only when the task running now is the last running step and
			// nothing is queued. So it ends when the last task stops without rescheduling
			// itself.
			if (stepEnded())
				finishUpdateProcedure();

			return;
		} /* end of run task */
	}
	
	/**
	 * SWT Text widgets; startExternalFtpUpdateProcedure takes its FTP settings as String
	 * parameters rather than reading them from widgets.
	 */
	private Text firmwarFilePath;
	private Text firmwarFileName;
	private Text ftpServerAddress;
	private Text ftpServerPort;
	private Text ftpUserName;
	private Text ftpUserPassword;
	private Text ftpMaxClient;

}
