/*
 * Configures G7 switches by uploading a CLI script through the JSON API to an endpoint that runs
 * it, with one pool task per device. createTask checks the device type, reports each step to the
 * CLI script table by device address and requests a device poll after a successful upload. There
 * is no separate execute call or log polling, so success rests only on the upload response. The
 * shared finishedTasks counter lets the last task call stopProcedure.
 */
package com.selvevio.client_server.server.restApi.services.cliScripts;

import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.client_server.server.launcher.websockets.cliScripts.CliScriptServletController;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.JsonApiCommunicationController;
import com.selvevio.deviceOperationLogic.JsonApiResponseData;
import com.selvevio.gui.GuiActions;
import com.selvevio.log.NmpLogManager;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class G7CliScriptExecutor extends CliScriptExecutor {

	/**
	 * Incremented once by each task that runs while inProgress; when it equals the number of
	 * non-null devices, that task ends the run.
	 */
	private final AtomicInteger finishedTasks = new AtomicInteger(0);

	public G7CliScriptExecutor(List<DeviceObject> deviceList, String cliPath) {
		super(deviceList, cliPath);
	}

	@Override
	public void createTask(DeviceObject device) {

		Runnable task = new Runnable() {

			@Override
			public void run() {

				if (inProgress) {

					String ipAddr = device.getDeviceAddress();

					// Only available devices of type SWITCH_SELVEVIO_G7 are accepted; all others
					// get an error row.
					if (((device.getDeviceStatus() != DeviceTypeAndStatus.STATUS_UNAVAILABLE)
							&& ((device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_G7)))) {

						// upload script
						CliScriptServletController.getInstance().updateCliScriptTableStatus(ipAddr,
								"actionMessage", "Sending configuration CLI Script");
						CliScriptServletController.getInstance().updateCliScriptTableStatus(ipAddr, "actionState",
								CliActionStates.ACTION);

						ActionResult ar = cliScriptUploadAction(device);

						if (ar.isActionResult()) {

							CliScriptServletController.getInstance().updateCliScriptTableStatus(ipAddr,
									"actionMessage", ar.getActionMessage());
							CliScriptServletController.getInstance().updateCliScriptTableStatus(ipAddr,
									"actionState", CliActionStates.SUCCESS);

							GuiActions.getGuiActionsInstance().devicePollRequest(device, true, true);

						} else {

							CliScriptServletController.getInstance().updateCliScriptTableStatus(ipAddr,
									"actionMessage", ar.getActionMessage());
							CliScriptServletController.getInstance().updateCliScriptTableStatus(ipAddr, "actionState",
									CliActionStates.ERROR);

						}

						// Sent once per checked device, on both the success and failure paths.
						CliScriptServletController.getInstance().updateCliScriptProgress(-1);

					} else {

						CliScriptServletController.getInstance().updateCliScriptTableStatus(ipAddr, "actionMessage",
								"Wrong device type! Configuration not possible!");
						CliScriptServletController.getInstance().updateCliScriptTableStatus(ipAddr, "actionState",
								CliActionStates.ERROR);
						CliScriptServletController.getInstance().updateCliScriptProgress(-1);
					}

					// The task that brings the finished count to the device count is the last
					// task, so it ends the run.
					if (finishedTasks.incrementAndGet() == deviceList.stream().filter(d -> d != null).count()) {
						stopProcedure();
					}

				}
			}
		};

		threadPool.execute(task);

	}

	// cliScript upload, the device runs it on receipt
	private ActionResult cliScriptUploadAction(DeviceObject device) {

		ActionResult ar = new ActionResult(false, "");

		try {

			JsonApiCommunicationController controller = new JsonApiCommunicationController(device);

			// The script file is sent as is, with no filtering of address lines, under its own
			// name as the form-data file name.
			JsonApiResponseData responseData = controller.uploadFile(
					controller.staticJsonApiUrls.api_url_maintenance_cliscript_run_scriptFile_local,
					controller.staticJsonApiUrls.file_upload_http_method, cliScriptFile,
					controller.staticJsonApiUrls.file_upload_form_data_key, cliScriptFile.getName(), null);

			// A null or invalid response counts as failure; the message then shows the response
			// data as text, or nothing if there is none.
			if (responseData != null && responseData.isValid()) {
				ar.setActionResult(true);
				ar.setActionMessage("CLI script was executed");
			} else {

				ar.setActionResult(false);
				ar.setActionMessage("CLI script was not executed ("
						+ (responseData != null && responseData.getData() != null ? new String(responseData.getData()) : "") + ")");

			}

		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);

			ar.setActionResult(false);
			// Exceptions become a failed result carrying the exception message, so an upload error
			// still produces a table update.
			ar.setActionMessage("CLI script was not executed (" + e.getMessage() + ")");

		}

		return ar;
	}

}
