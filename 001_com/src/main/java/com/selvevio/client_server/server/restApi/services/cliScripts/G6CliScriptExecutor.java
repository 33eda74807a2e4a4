/*
 * Configures G6-family switches by uploading a CLI script, triggering it, then polling the
 * device's script log for the outcome. createTask wraps these three steps into one pool task per
 * device and writes each step's message and state to the CLI script table, keyed by device
 * address. The upload filters the script into a temp file, and the execute step refers to the
 * uploaded file by its name. The shared finishedTasks counter lets the last task to finish call
 * stopProcedure.
 */
package com.selvevio.client_server.server.restApi.services.cliScripts;

import com.selvevio.client_server.server.launcher.websockets.cliScripts.CliScriptServletController;
import com.selvevio.device.xmlG6Switches.utilities.G6Actions;
import com.selvevio.device.xmlG6Switches.utilities.G6XmlResponse;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceHttpGetSetData;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.gui.GuiActions;
import com.selvevio.log.NmpLogManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.IOUtils;

public class G6CliScriptExecutor extends CliScriptExecutor {

	/**
	 * Counts tasks that ran their checks; it is compared against the number of non-null devices in
	 * deviceList.
	 */
	private final AtomicInteger finishedTasks = new AtomicInteger(0);

	public G6CliScriptExecutor(List<DeviceObject> deviceList, String cliPath) {
		super(deviceList, cliPath);
	}

	@Override
	public void createTask(DeviceObject device) {

		Runnable task = new Runnable() {

			@Override
			public void run() {

				// A task run after inProgress was cleared does nothing and is not counted.
				if (inProgress) {

					String ipAddr = device.getDeviceAddress();

					// Accepted devices are not unavailable and are either XML switches or LMMP
					// devices whose UDP data frame check passes for "Y".
					if (((device.getDeviceStatus() != DeviceTypeAndStatus.STATUS_UNAVAILABLE)
							&& ((device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML)
									|| (device.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE
											&& device.checkDeviceUdpDataFrame("Y"))))) {

						// upload script
						CliScriptServletController.getInstance().updateCliScriptTableStatus(ipAddr,
								"actionMessage", "Sending configuration CLI Script");
						CliScriptServletController.getInstance().updateCliScriptTableStatus(ipAddr, "actionState",
								CliActionStates.ACTION);

						// Each step runs only if the previous one succeeded; a failed upload skips
						// both the execute step and status polling.
						ActionResult ar = cliScriptUploadAction(device);

						if (ar.isActionResult()) {

							CliScriptServletController.getInstance().updateCliScriptTableStatus(ipAddr,
									"actionMessage", ar.getActionMessage());
							CliScriptServletController.getInstance().updateCliScriptTableStatus(ipAddr,
									"actionState", CliActionStates.SUCCESS);

							// execute script
							ar = cliScriptExecuteAcion(device);

							if (ar.isActionResult()) {

								CliScriptServletController.getInstance().updateCliScriptTableStatus(ipAddr,
										"actionMessage", ar.getActionMessage());
								CliScriptServletController.getInstance().updateCliScriptTableStatus(ipAddr,
										"actionState", CliActionStates.SUCCESS);

								// check execute status
								int test = cliScriptExecuteStatus(device);

								// A started script whose log never gave a result stays in the
								// ACTION state rather than ERROR.
								if (test == EXECUTED_NO_STATUS) {
									CliScriptServletController.getInstance().updateCliScriptTableStatus(ipAddr,
											"actionMessage",
											"CLI Script transferred and started correctly, device not responding!");
									CliScriptServletController.getInstance().updateCliScriptTableStatus(ipAddr,
											"actionState", CliActionStates.ACTION);
								} else if (test == EXECUTED_WITH_ERRORS) {
									CliScriptServletController.getInstance().updateCliScriptTableStatus(ipAddr,
											"actionMessage",
											"CLI Script was executed with errors. See the log file for details!");
									CliScriptServletController.getInstance().updateCliScriptTableStatus(ipAddr,
											"actionState", CliActionStates.ERROR);
								} else {
									CliScriptServletController.getInstance().updateCliScriptTableStatus(ipAddr,
											"actionMessage",
											"CLI Script was executed. See the log file for details.");
									CliScriptServletController.getInstance().updateCliScriptTableStatus(ipAddr,
											"actionState", CliActionStates.SUCCESS);
								}

							} else {

								CliScriptServletController.getInstance().updateCliScriptTableStatus(ipAddr,
										"actionMessage", ar.getActionMessage());
								CliScriptServletController.getInstance().updateCliScriptTableStatus(ipAddr,
										"actionState", CliActionStates.ERROR);

							}

							// Requested after any successful upload, whether or not execution
							// succeeded.
							GuiActions.getGuiActionsInstance().devicePollRequest(device, true, true);

						} else {

							CliScriptServletController.getInstance().updateCliScriptTableStatus(ipAddr,
									"actionMessage", ar.getActionMessage());
							CliScriptServletController.getInstance().updateCliScriptTableStatus(ipAddr, "actionState",
									CliActionStates.ERROR);

						}

						// Every device that reaches the type check sends exactly one -1 progress
						// update, whichever branch it takes.
						CliScriptServletController.getInstance().updateCliScriptProgress(-1);

					} else {

						CliScriptServletController.getInstance().updateCliScriptTableStatus(ipAddr, "actionMessage",
								"Wrong device type! Configuration not possible!");
						CliScriptServletController.getInstance().updateCliScriptTableStatus(ipAddr, "actionState",
								CliActionStates.ERROR);
						CliScriptServletController.getInstance().updateCliScriptProgress(-1);
					}

					// The task that brings the finished count to the device count is the last
					// task, so it ends the run. This check is reached only while inProgress.
					if (finishedTasks.incrementAndGet() == deviceList.stream().filter(d -> d != null).count()) {
						stopProcedure();
					}

				}
			}
		};

		threadPool.execute(task);

	}

	// cliScript upload
	private ActionResult cliScriptUploadAction(DeviceObject device) {

		ActionResult ar = new ActionResult(false, "");

		try {

			// The filtered copy goes to a temp file, but it is uploaded under the original
			// script's name.
			File temp = File
					.createTempFile("tempfile_" + System.currentTimeMillis(),
							".tmp");

			BufferedReader reader = new BufferedReader(new FileReader(cliScriptFile));
			BufferedWriter writer = new BufferedWriter(new FileWriter(temp));

			String currentLine;
			while ((currentLine = reader.readLine()) != null) {

				// don't re-write static address if configuring device pack

				if (deviceList.size() > 1
						&& (currentLine.toLowerCase().startsWith("device.ip.v4_config.static_device_ip")
								|| currentLine.toLowerCase().startsWith("device.ip.v6_address"))) {
					// deviceList.size() includes null entries, so a list holding one device and a
					// null still drops these lines; the match ignores case.
					continue;
				}

				writer.write(currentLine);
				writer.write(System.getProperty("line.separator"));

			}

			// Flushed before the temp file is reopened for reading; without it, buffered lines
			// could be missing from the uploaded bytes.
			writer.flush();

			FileInputStream fileInputStream = new FileInputStream(temp);
			byte[] cliBytes = IOUtils.toByteArray(fileInputStream);
			fileInputStream.close();

			DeviceHttpGetSetData deviceHttpGetSetData = new DeviceHttpGetSetData(device);

			G6XmlResponse g6XmlResponse = deviceHttpGetSetData.uploadCliScriptFile(device.getDeviceAddress(),
					cliScriptFile.getName(), cliBytes);

			if (g6XmlResponse.isPositiveResponse()) {

				// A positive response still fails if its message contains "ERROR"; this match is
				// case-sensitive.
				if (g6XmlResponse.getResponseMessage().indexOf("ERROR") == -1) {
					ar.setActionResult(true);
					ar.setActionMessage("CLI script was uploaded");
				} else {

					ar.setActionResult(false);
					ar.setActionMessage("CLI script was not uploaded (" + g6XmlResponse.getResponseMessage() + ")");
				}
			} else {

				ar.setActionResult(false);
				ar.setActionMessage("CLI script was not uploaded (" + g6XmlResponse.getResponseMessage() + ")");
			}

			reader.close();
			writer.close();
			temp.delete();

		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);

			ar.setActionResult(false);
			ar.setActionMessage("CLI script was not uploaded (" + e.getMessage() + ")");
		}

		return ar;
	}

	private ActionResult cliScriptExecuteAcion(DeviceObject device) {
		ActionResult ar = new ActionResult(false, "");

		G6Actions g6Actions = new G6Actions(device);
		// The device is told to run the script by file name, which matches the name used at
		// upload.
		boolean test = g6Actions.fireAction_execute_cli_script(cliScriptFile.getName());

		if (!test) {
			ar.setActionResult(false);
			ar.setActionMessage("CLI script was not executed");
		} else {
			ar.setActionResult(true);
			ar.setActionMessage("Executing CLI script, please wait...");
		}

		return ar;
	}

	/**
	 * Return codes of cliScriptExecuteStatus, compared by createTask.
	 */
	private int EXECUTED_NO_STATUS = -1;
	private int EXECUTED_CORRECTLY = 0;
	private int EXECUTED_WITH_ERRORS = 1;

	private int cliScriptExecuteStatus(DeviceObject device) {

		// polls the device's script log; after ten failed reads the status counts as unknown

		boolean executed = false;
		boolean executionStatus = false;
		boolean noStatus = false;

		// Failed reads allowed: each null download or exception takes one off, each after a
		// one-second sleep, so giving up takes about ten seconds plus the download times.
		int dataNullCounter = 10;

		DeviceHttpGetSetData tmp = new DeviceHttpGetSetData(device);
		do {

			try {

				Thread.sleep(1000);

				byte[] data = tmp.downloadScriptLogsTextFile_short_timeout(device.getDeviceAddress(),
						"files.scripts.execute");

				if (data != null) {

					String log = new String(data);

					// Either end marker means the script finished; the log is lowercased for each
					// check.
					if (log.toLowerCase().indexOf("end of action command") != -1
							|| log.toLowerCase().indexOf("end of action response") != -1) {

						// Both phrases only need to appear somewhere in the log, not together on
						// one line.
						if (log.toLowerCase().indexOf("script file completed with") != -1
								&& log.toLowerCase().indexOf("error") != -1) {
							executionStatus = false;
						} else {
							executionStatus = true;
						}

						executed = true;

					}

				} else {
					dataNullCounter--;
				}

			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
				dataNullCounter--;
			}

			// A log that arrives without an end marker does not count down, so polling continues
			// until a marker appears or inProgress is cleared.
			if (dataNullCounter == 0 && !executed) {
				executed = true;
				noStatus = true;
			}

		} while (inProgress && !executed);

		// A marker without error gives EXECUTED_CORRECTLY (0), a marker with error gives
		// EXECUTED_WITH_ERRORS (1), and ten failed reads give EXECUTED_NO_STATUS (-1); leaving the
		// loop because inProgress was cleared also yields -1.
		if (executed) {
			if (executionStatus && !noStatus) {
				return EXECUTED_CORRECTLY;
			} else if (noStatus) {
				return EXECUTED_NO_STATUS;
			} else {
				return EXECUTED_WITH_ERRORS;
			}
		} else {
			return EXECUTED_NO_STATUS;
		}

	}

}
