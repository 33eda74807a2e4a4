/*
 * Runs one CLI script file against a list of devices on a worker pool, with subclasses deciding
 * what each device's task does. The constructor resolves the script under the configured dataDir.
 * startProcedure caps non-user threads at 2, builds the pool and starts a thread that passes each
 * non-null device to createTask. stopProcedure restores the cap, drops queued tasks, interrupts
 * running ones and reports the end. createTask submits to threadPool, so it only works after
 * startProcedure.
 */
package com.selvevio.client_server.server.restApi.services.cliScripts;

import com.selvevio.client_server.server.ServerSettings;
import com.selvevio.client_server.server.launcher.websockets.cliScripts.CliScriptServletController;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.gui.GuiActions;

import java.io.File;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class CliScriptExecutor {

	protected File cliScriptFile = null;

	public abstract void createTask(DeviceObject device);
	
	protected ThreadPoolExecutor threadPool = null;

	private LinkedBlockingQueue<Runnable> queue = null;

	protected List<DeviceObject> deviceList;

	public CliScriptExecutor(List<DeviceObject> deviceList, String cliPath) {
		// Plain string concatenation: no separator is added between the dataDir value and cliPath.
		String locationPath = ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("dataDir") + cliPath;
		File file = new File(locationPath);
		this.cliScriptFile = file;
		this.deviceList = deviceList;
	}
	
	private int maxPollThread = 0;

	private Thread procedureThread = null;

	protected boolean inProgress = false;

	public void startProcedure() {

		// Saved so stopProcedure can restore it; zero there means nothing to restore.
		maxPollThread = GuiActions.getGuiActionsInstance().getMaxThreadsNonUser();
		GuiActions.getGuiActionsInstance().setMaxThreadsNonUser(2);

		int poolSize = 20;
		queue = new LinkedBlockingQueue<Runnable>();
		// Twenty core and maximum threads over an unbounded queue, so devices past the twentieth
		// wait in the queue.
		threadPool = new ThreadPoolExecutor(poolSize, poolSize, 0, TimeUnit.SECONDS, queue);

		inProgress = true;

		CliScriptServletController.getInstance().updateCliScriptStart(true);

		CliScriptServletController.getInstance().updateCliScriptProgress(0);

		procedureThread = new Thread(new Runnable() {
			@Override
			public void run() {

				for (DeviceObject deviceObject : deviceList) {
					// Checked before each device, so stopProcedure halts further submissions.
					if (!inProgress) {
						break;
					}
					if (deviceObject != null) {
						DeviceObject device = deviceObject;

						createTask(device);

					}
				}

			}
		});

		procedureThread.start();

	}

	public void stopProcedure() {

		inProgress = false;
		if (maxPollThread != 0) {
			GuiActions.getGuiActionsInstance().setMaxThreadsNonUser(maxPollThread);
		}

		if (queue != null) {
			queue.clear();
			queue = null;
		}

		if (threadPool != null) {
			threadPool.shutdownNow();
			threadPool = null;
		}

		CliScriptServletController.getInstance().updateCliScriptFinished();

	}

}
