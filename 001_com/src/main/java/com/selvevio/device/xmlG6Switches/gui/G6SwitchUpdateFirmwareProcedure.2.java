/*
 * Runs the firmware update for one G6 switch and tears the update procedure down afterwards.
 * update() takes one device address through a fixed sequence: it checks the device, checks that
 * the firmware file suits it, and may reboot it. It then uploads the file over HTTPS or through
 * the device's FTP server, triggers installation, waits, and checks the resulting version. Along
 * the way it moves the address between the shared ip lists and fills a per-device
 * SwitchUpdateInfo. finishUpdateProcedure() stops the worker threads, restores device,
 * thread-limit and logging state, and updates the dialog buttons.
 */
package com.selvevio.device.xmlG6Switches.gui;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.beans.DeviceFirmwareUpdateProcedure;
import com.selvevio.device.xmlG6Switches.utilities.FirmwareVersion;
import com.selvevio.device.xmlG6Switches.utilities.G6Actions;
import com.selvevio.device.xmlG6Switches.utilities.XmlHandler;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.eventManager.EventManager;
import com.selvevio.gui.GuiActions;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager;
import com.selvevio.tools.scheduler.FirmwareUpdateTask;
import com.selvevio.tools.scheduler.ScheduledTask;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;

/*
 * Drives the firmware update of G6 switches.
 */
public class G6SwitchUpdateFirmwareProcedure 
{
	/**
	 * Reference to this instance, used as the wait/notify monitor and to reach the firmware fields
	 * and buttons from update() and from the anonymous Runnables.
	 */
	private G6SwitchUpdateFirmwareProcedure this_obj;
	
	// Status flags
	private boolean inProgress = false;
	/**
	 * When true, finishUpdateProcedure stops the per-device threads in multiUpdateThreads;
	 * otherwise it walks the in-progress and error lists instead.
	 */
	private boolean multiThread = false;
	private boolean https = true;
	private boolean externalFtp = false;
	
	// Update thread
	private Thread updateProcedureThread;

	// Holds threads
	private HashMap<String, Thread> multiUpdateThreads;
	/**
	 * Firmware file sent to every device, together with the file name that the install and delete
	 * actions use on the device side.
	 */
	private File firmware;
	private String originalFileName;
	private boolean deleteFirmware;


	/**
	 * An address moves from ipList to ipListInProgress once its status check starts, and from
	 * there to ipListFinishedOk or ipListFinishedError when update() ends.
	 */
	private ArrayList<String> ipList;
	private ArrayList<String> ipListInProgress;
	private ArrayList<String> ipListFinishedOk;
	private ArrayList<String> ipListFinishedError;
	
	// Update information per device address
	private HashMap<String, SwitchUpdateInfo> updateInfo;
	private Logger logger;
	
	private boolean debug = true;
	
	// If set to true reboot switches before running update
	private boolean reboot = true;
	
	// Upload state
	private Boolean uploadInProgress = false;
	
	private ApplicationLogic al;
	private Shell parentShell, shell;
	private Button btStartUpdate, btFileSelect, btLogFile, btReboot, btScheduleUpdate, btClose;
	
	/**
	 * Thread limit restored through GuiActions at finish; zero means there is nothing to restore.
	 */
	private int maxPollThread;
	private FirmwareUpdateTask scheduledTask;

	/**
	 * Progress value used as the full bar; normal steps go 1 to 4 in update(), and each error
	 * branch jumps straight to this value.
	 */
	private int bar_max = 5;

	/**
	 * In client mode this bean is told when the procedure finishes; any exception it throws is
	 * ignored.
	 */
	private DeviceFirmwareUpdateProcedure deviceFirmwareUpdateProcedureBean = null;
	
	/**
	 * Blocks the calling thread for at least five minutes after a successful upload. That time
	 * adds to the reboot waits and the availability and installation checks. The result is left in
	 * switchUpdateInfo and the ip lists, so callers run it on a worker thread.
	 */
	private void update(String deviceAddress)
	{
		DeviceObject deviceObject = DevicesList.getDevicesListInstance().getDeviceObject(deviceAddress);
		EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), deviceObject, 12, al.bundle.getString("msg.txt20"), false);
		
		SwitchUpdateInfo switchUpdateInfo = null;
		// Reuses an existing SwitchUpdateInfo for the address, so progress and messages persist
		// across runs; otherwise it creates and registers one.
		if (updateInfo.containsKey(deviceAddress))
		{
			switchUpdateInfo = updateInfo.get(deviceAddress);
		}
		else
		{
			switchUpdateInfo = new SwitchUpdateInfo();
			updateInfo.put(deviceAddress, switchUpdateInfo);
		}
		// Check device
		if (deviceObject == null || !deviceObject.checkDeviceXmlDataFrame("factory_config"))
		{
			if (debug && logger != null)
				logger.info("DEBUG: "+deviceAddress+" => DeviceObject ERROR or factory_config ERROR");
			
			// A missing device object, or one without factory_config XML data, ends the update at
			// once with error status 1 and a full bar.
			switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt860"));
			EventManager.getEventManager().deviceEvent(deviceObject, 14, al.bundle.getString("info.txt860"), false);
			ipListInProgress.remove(deviceAddress);
			ipListFinishedError.add(deviceAddress);
			switchUpdateInfo.setSwitchUpdateStatus(1);
			switchUpdateInfo.updateProgressBar((long) bar_max);
			switchUpdateInfo.updateTotalProgressBarOnError();
		}
		else
		{
			if (debug && logger != null)
				logger.info("DEBUG: "+deviceAddress+" => DeviceObject OK, factory_config OK");
			
			// From here the address counts as in progress, with status -1, until one of the
			// branches below settles it.
			boolean deviceStatus = checkDeviceStatus(deviceObject);
			ipList.remove(deviceAddress);
			ipListInProgress.add(deviceAddress);
			switchUpdateInfo.setSwitchUpdateStatus(-1);
			if (deviceStatus)
			{
				if (debug && logger != null)
					logger.info("DEBUG: "+deviceAddress+" => DeviceStatus OK");
				
				switchUpdateInfo.updateProgressBar(1L);
				// Starts as true, so devices without the 0x80000 mechanical feature bit, file
				// names matching neither pattern, or any parse failure caught below all pass the
				// check.
				boolean testFirmwareVersion = true;
				// devices with mechanical feature 0x80000 need a minimum firmware version
				try {
					String mechanical_features = XmlHandler.getXmlHandlerInstance().getValue_stax(deviceObject, "factory_config", XmlHandler.xpath_config_factory_mechanical_features);
					if ((XmlHandler.converter_toLongValue(mechanical_features) & 0x80000) == 0x80000)
					{
						String firmwareName = firmware.getName();
						if (firmwareName.indexOf("mf5916v") != -1)
						{
							// The prefix is replaced by a non-digit before all non-digits are
							// stripped, so the prefix's own digits do not leak into the number.
							// For example, mf5916v10.04.01.bin gives 100401, which passes the
							// 100303 minimum.
							String versionNumber = firmwareName.replaceAll("mf5916v", "x").replaceAll("\\D+", ""); // mf5916 is not a number
							int fv = Integer.parseInt(versionNumber);
							if (fv >= 100303)
								testFirmwareVersion = true;
							else
								testFirmwareVersion = false;
						}
						else if (firmwareName.indexOf("u") != -1 
								&& firmwareName.indexOf("_rc") != -1
								&& firmwareName.indexOf("u") < firmwareName.indexOf("_rc"))
						{
							// Takes the digits between the first u and _rc. For example,
							// fw_u1034_rc2.bin gives u1034, so the result is 1034, which passes
							// the 1033 minimum. The u must come before _rc, or this branch is
							// skipped.
							String versionNumber = firmwareName.substring(firmwareName.indexOf("u"),  firmwareName.indexOf("_rc")).replaceAll("\\D+", "");
							int fv = Integer.parseInt(versionNumber);
							if (fv >= 1033)
								testFirmwareVersion = true;
							else
								testFirmwareVersion = false;
						}
					}
				} catch (final Exception e) {
					// An exception here, such as NumberFormatException when no digits remain, is
					// only logged, and testFirmwareVersion keeps its current value.
					if (debug && logger != null)
						logger.info("DEBUG: "+deviceAddress+" => CheckFirmwareFile "+e.getMessage());
				}
				
				if (debug && logger != null) logger.info("DEBUG: "+deviceAddress+" => testFirmware result = "+testFirmwareVersion);
				if (testFirmwareVersion)
				{
					switchUpdateInfo.updateProgressBar(2L);
					String firmware_running_version = getRunningFirmareVersion(deviceObject); 
					switchUpdateInfo.setSwitchOldFirmware(firmware_running_version);
					
					// devices running firmware 10.4.2 or older are rebooted before the update
					try {
						// Reboots only when the reboot flag is set and the running version
						// compares at or below 10.4.2. It then waits for the device to answer
						// again. A parse or action failure is only logged, and the update goes on
						// without a reboot.
						if (reboot && (FirmwareVersion.parse(firmware_running_version).compareTo(FirmwareVersion.parse("10.4.2")) <= 0)) 
						{
							switchUpdateInfo.setSwitchUpdateAdditionalMessage("Rebooting...");
							boolean test = new G6Actions(deviceObject).fireAction_reboot_device();
							// wait for the device to come back online
							test = checkDeviceAvailiability(deviceObject, false, true);
							if (debug && logger != null)
								logger.info("DEBUG: "+deviceAddress+" => device reboot result = "+test);
						}
					} catch (final Exception e) {
						if (debug && logger != null)
							logger.info("DEBUG: "+deviceAddress+" => device reboot = "+e.getMessage());
					}

					deviceObject.setDeviceStatus(5, true);

					// start the FTP server if needed
					boolean serverStart = true;
					// On the FTP path the device's current FTP server state is saved, so it can be
					// restored after the upload through setFtpServerStatus(false, previous).
					if (!https)
					{
						switchUpdateInfo.setSwitchUpdateAdditionalMessage("Starting FTP Server");
						switchUpdateInfo.setPreviousFtpServerStatus(getCurrentFtpServerStatus(deviceObject));
						serverStart = setFtpServerStatus(deviceObject, true, switchUpdateInfo.isPreviousFtpServerStatus());
						if (debug && logger != null)
							logger.info("DEBUG: "+deviceAddress+" => Device FTP Server start status  = "+serverStart);
					}
					if (serverStart)
					{
						switchUpdateInfo.updateProgressBar(3L);
						switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("msg.txt4"));
						
						// start the upload
						String messageCode = "";
						if (!https)
						{
							// Both transfer branches clear uploadInProgress. Only the HTTPS branch
							// also calls notify on this_obj, which wakes one thread waiting on
							// that monitor, if any.
							messageCode = ftpClient_SendFile(deviceObject, this_obj.firmware, this_obj.originalFileName, switchUpdateInfo);
							if (debug && logger != null)
								logger.info("DEBUG: "+deviceAddress+" => FTP File Transfer msgCode = "+messageCode);
							uploadInProgress = false;
						}
						else
						{
							messageCode = httpsClient_SendFile(deviceObject, this_obj.firmware, this_obj.originalFileName, switchUpdateInfo);
							if (debug && logger != null)
								logger.info("DEBUG: "+deviceAddress+" => HTTPS File Transfer msgCode = "+messageCode);
							uploadInProgress = false;
							synchronized(this_obj)
							{
								this_obj.notify();
							}
						}
						
						// Result of the upload
						switchUpdateInfo.setTftpClientMessage(messageCode);
						boolean testEndOfUpload = false;
						// The upload counts as successful only when the client message equals the
						// localized info.txt691 text. The same comparison decides the three
						// outcome branches below.
						if (messageCode.equals(al.bundle.getString("info.txt691")))
						{
							switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("msg.txt13"));
							if (debug && logger != null)
								logger.info("DEBUG: "+deviceAddress+" => Install software update ACTION");
							new G6Actions(deviceObject).fireAction_install_software_update(this_obj.originalFileName);
							if (parentShell != null)
								switchUpdateInfo.enableLogLink();
							// Firmware update will start, wait approx 5 mins
							testEndOfUpload = true;

							try {
								// Gives the switch time to install after the install action; an
								// interrupt ends the wait early and is ignored.
								Thread.sleep(5*60*1000); // 5 min
							} catch (Exception e) {}
							
						}
						else
						{
							if (debug && logger != null)
								logger.info("DEBUG: "+deviceAddress+" => Firmware file not uploaded???");
							
							switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("msg.txt15"));
							testEndOfUpload = false;
						}
						switchUpdateInfo.updateProgressBar(4L);
						
						// The first argument tells the availability check whether an installation
						// was started.
						boolean afterUpdateTest = checkDeviceAvailiability(deviceObject, testEndOfUpload, true);
						if (debug && logger != null)
							logger.info("DEBUG: "+deviceAddress+" => AfterUpdateTest (check device availability) = "+afterUpdateTest);
						
						// device reachable and firmware uploaded
						if (afterUpdateTest && messageCode.equals(al.bundle.getString("info.txt691")))
						{
							// Wait for firmware installation to complete 
							waitForFirmwareUpdate(deviceObject, switchUpdateInfo);
							
							//---------- new firmware installed?
							if (!switchUpdateInfo.getSwitchOldFirmware().equals(switchUpdateInfo.getSwitchNewFirmware()))
							{
								// A changed version gives success status 0. An unchanged version
								// logs a separate message and leaves status -1, yet the address
								// still goes to ipListFinishedOk.
								if (debug && logger != null)
									logger.info("DEBUG: "+deviceAddress+" => Firmware file updated");
								
								switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("msg.txt18"));
								EventManager.getEventManager().deviceEvent(deviceObject, 13, al.bundle.getString("msg.txt18"), false);
								switchUpdateInfo.setSwitchUpdateStatus(0);
							}
							else
							{
								if (debug && logger != null)
									logger.info("DEBUG: "+deviceAddress+" => Firmware file updated (the same version)");
								
								switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("firmwareUpdate.oldEqualsNew"));
								EventManager.getEventManager().deviceEvent(deviceObject, 12, al.bundle.getString("firmwareUpdate.oldEqualsNew"), false);
								switchUpdateInfo.setSwitchUpdateStatus(-1);
							}
							ipListInProgress.remove(deviceAddress);
							ipListFinishedOk.add(deviceAddress);
						}
						else if (afterUpdateTest && !messageCode.equals(al.bundle.getString("info.txt691")))
						{
							switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt697"));
							EventManager.getEventManager().deviceEvent(deviceObject, 14, al.bundle.getString("info.txt697"), false);
							ipListInProgress.remove(deviceAddress);
							ipListFinishedError.add(deviceAddress);
							switchUpdateInfo.setSwitchUpdateStatus(1);
						}
						else
						{
							// no answer
							switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt698"));
							EventManager.getEventManager().deviceEvent(deviceObject, 14, al.bundle.getString("info.txt698"), false);
							ipListInProgress.remove(deviceAddress);
							ipListFinishedError.add(deviceAddress);
							switchUpdateInfo.setSwitchUpdateStatus(1);
						}
						if (!https)
							setFtpServerStatus(deviceObject, false, switchUpdateInfo.isPreviousFtpServerStatus());
						
						// delete firmware from device
						if (deleteFirmware)
						{
							// Runs after any upload attempt, whatever the outcome, when
							// deleteFirmware is set.
							new G6Actions(deviceObject).fireAction_delete_firmware_file(this_obj.originalFileName);
						}
						// All branches that reach the upload end with a full bar; the early error
						// branches instead also call updateTotalProgressBarOnError.
						switchUpdateInfo.fillProgressBar();
					}
					else
					{
						switchUpdateInfo.setSwitchUpdateAdditionalMessage("Remote device not ready");
						EventManager.getEventManager().deviceEvent(deviceObject, 14, "FTP Server not started", false);
						ipListInProgress.remove(deviceAddress);
						ipListFinishedError.add(deviceAddress);
						switchUpdateInfo.setSwitchUpdateStatus(1);
						switchUpdateInfo.updateProgressBar((long) bar_max);
						switchUpdateInfo.updateTotalProgressBarOnError();
					}
				}
				else
				{
					switchUpdateInfo.setSwitchUpdateAdditionalMessage("Wrong firmware version for selected device");
					EventManager.getEventManager().deviceEvent(deviceObject, 14, "Wrong firmware version for selected device", false);
					ipListInProgress.remove(deviceAddress);
					ipListFinishedError.add(deviceAddress);
					switchUpdateInfo.setSwitchUpdateStatus(1);
					switchUpdateInfo.updateProgressBar((long) bar_max);
					switchUpdateInfo.updateTotalProgressBarOnError();
				}
			}
			else
			{
				if (debug && logger != null)
					logger.info("DEBUG: "+deviceAddress+" => DeviceStatus ERROR");
				
				switchUpdateInfo.setSwitchUpdateAdditionalMessage(al.bundle.getString("info.txt859"));
				EventManager.getEventManager().deviceEvent(deviceObject, 14, al.bundle.getString("info.txt859"), false);

				ipListInProgress.remove(deviceAddress);
				ipListFinishedError.add(deviceAddress);
				switchUpdateInfo.setSwitchUpdateStatus(1);
				switchUpdateInfo.updateProgressBar((long) bar_max);
				switchUpdateInfo.updateTotalProgressBarOnError();
			}
		}
		// Writes one semicolon-separated record per device: address, start time, end time, old and
		// new firmware, transfer message with newlines removed, and final message.
		// setSwitchUpdateEndTime supplies the end time as it is logged.
		if (logger != null)
			logger.info(deviceAddress+";"+switchUpdateInfo.getSwitchUpdateStartTime()+";"+switchUpdateInfo.setSwitchUpdateEndTime()+";"+
			switchUpdateInfo.getSwitchOldFirmware()+";"+switchUpdateInfo.getSwitchNewFirmware()+";"+switchUpdateInfo.getTftpClientMessage().replaceAll("\n", "")+";"+
			switchUpdateInfo.getSwitchUpdateAdditionalMessage());
	}

	/**
	 * Cleanup runs in a fixed order: worker threads, device re-checks, the executor, buttons, the
	 * logger, the thread limit and the scheduled task, and last the procedure thread itself.
	 * Because the logger is nulled here, updates still running afterwards stop writing log
	 * records.
	 */
	private void finishUpdateProcedure()
	{
		if (debug && logger != null) logger.info("DEBUG: Finish update procedure");
		inProgress = false;
		if (al.nmpClientMode && deviceFirmwareUpdateProcedureBean != null)
		{
			try {
				deviceFirmwareUpdateProcedureBean.finishUpdateProcedure();
			} catch (Exception e1) {
			}
		}
			
		// Keys of multiUpdateThreads are device addresses, so each key both finds the thread to
		// stop and looks up the device to re-check.
		if (multiThread && multiUpdateThreads != null && multiUpdateThreads.size() > 0)
		{
			for (Object key : multiUpdateThreads.keySet().toArray())
			{
				Thread thread = multiUpdateThreads.get(key);
				// After a thread is stopped, a separate thread runs the availability check, so
				// this method does not wait for slow devices.
				if (thread != null) thread.stop();
				
				// check IP availability and set current operation to false
				final DeviceObject deviceObject = DevicesList.getDevicesListInstance().getDeviceObject((String)key); 
				if (deviceObject != null)
				{
					Thread t = new Thread(new Runnable()
					{
						public void run()
						{
							checkDeviceAvailiability(deviceObject, false, false);
						}
					});
					t.setName("finish update procedure thread");
					t.start();
				}
			}
			multiUpdateThreads.clear();
		}
		else
		{
			// In single-thread mode only devices still in progress or finished with an error are
			// re-checked; successful ones are left alone.
			for (int i=0; i<ipListInProgress.size(); i++)
			{
				final DeviceObject deviceObject = DevicesList.getDevicesListInstance().getDeviceObject(ipListInProgress.get(i));
				if (deviceObject != null)
				{
					Thread t = new Thread(new Runnable()
					{
						public void run()
						{
							checkDeviceAvailiability(deviceObject, false, false);
						}
					});
					t.setName("finish update procedure thread");
					t.start();
				}
			}
			for (int i=0; i<ipListFinishedError.size(); i++)
			{
				final DeviceObject deviceObject = DevicesList.getDevicesListInstance().getDeviceObject(ipListFinishedError.get(i));
				if (deviceObject != null)
				{
					Thread t = new Thread(new Runnable()
					{
						public void run()
						{
							checkDeviceAvailiability(deviceObject, false, false);
						}
					});
					t.setName("finish update procedure thread");
					t.start();
				}
			}
		}
		// The executor is purged and shut down only when an external FTP server was used.
		if (externalFtp && executor != null)
		{
			executor.purge();
			executor.shutdown();
		}
			
		// Update buttons when the update procedure is finished
		if (shell != null)
		{
			// syncExec runs the button changes on the SWT UI thread and blocks until they are
			// done. Each widget is tested for disposal, because the dialog may already be closed.
			// Start, file, log and reboot are disabled, and Close is enabled; the schedule button
			// is touched only outside the standard license variant.
			shell.getDisplay().syncExec(new Runnable()
			{
				public void run()
				{
					if (this_obj.btStartUpdate != null && !this_obj.btStartUpdate.isDisposed())
					{
						this_obj.btStartUpdate.setText(al.bundle.getString("info.txt878"));
						this_obj.btStartUpdate.setEnabled(false);
					}
					if (this_obj.btFileSelect != null && !this_obj.btFileSelect.isDisposed())
						this_obj.btFileSelect.setEnabled(false);
					if (this_obj.btLogFile != null && !this_obj.btLogFile.isDisposed())
						this_obj.btLogFile.setEnabled(false);
					if (this_obj.btReboot != null && !this_obj.btReboot.isDisposed())
						this_obj.btReboot.setEnabled(false);
					if (this_obj.btScheduleUpdate != null && !this_obj.btScheduleUpdate.isDisposed() && !Nmpv2LicenseManager.getLicenseManager().isStandardVariant())
						this_obj.btScheduleUpdate.setEnabled(false);
					if (this_obj.btClose != null && !this_obj.btClose.isDisposed())
						this_obj.btClose.setEnabled(true);
				}
			});
		}
		// Remove logger handlers
		if (logger != null)
		{
			// Each handler is closed and then detached, so log files are released before the
			// logger is switched off and dropped.
			Handler[] handlers = logger.getHandlers();
			if (handlers != null)
			{
				for (int i=0; i<handlers.length; i++)
				{
					handlers[i].close();
					logger.removeHandler(handlers[i]);
				}
			}
			logger.setLevel(Level.OFF);
			logger = null;
		}
		if (maxPollThread != 0)
			GuiActions.getGuiActionsInstance().setMaxThreadsNonUser(maxPollThread);
		// In server mode a status notification goes out before the task is marked finished.
		if (scheduledTask != null)
		{
			if (al.nmpServerMode)
				scheduledTask.sendTaskStatusNotification(getNotification());
			scheduledTask.setStatus(ScheduledTask.TASK_STATUS_FINISHED);
		}
		// Kept last so that all cleanup above has completed before the procedure thread is
		// stopped, even when this method runs on that thread.
		if (updateProcedureThread != null)
			updateProcedureThread.stop();
	}
	
	/**
	 * Used only by finishUpdateProcedure, which shuts it down when externalFtp is set.
	 */
	private ScheduledThreadPoolExecutor executor = null;
}
