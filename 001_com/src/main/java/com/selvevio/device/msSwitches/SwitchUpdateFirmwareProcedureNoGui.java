/*
 * Updates device firmware over TFTP for a list of device addresses, starting on its own from the
 * constructor when the firmware file exists and the list is not empty. With multiThread false, one
 * thread runs update() for each address in turn. Otherwise each address gets an UpdateTask on a
 * ScheduledThreadPoolExecutor, which steps through command_Init, command_PushFirmware and
 * command_CheckFirmwareInstallStatus by rescheduling itself. Both paths move addresses from ipList
 * to ipListInProgress and then to ipListFinishedOk or ipListFinishedError, keeping one
 * SwitchUpdateInfo per address in updateInfo. finishUpdateProcedure re-polls leftover devices,
 * restores the polling thread limit and reports to the scheduled task.
 */
package com.selvevio.device.msSwitches;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.server.DataCollector;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceOperationLogic.DeviceSelvevioUdpGetSetData;
import com.selvevio.eventManager.EventManager;
import com.selvevio.gui.GuiActions;
import com.selvevio.log.NmpLogManager;
import com.selvevio.network.TftpClient;
import com.selvevio.tools.scheduler.FirmwareUpdateTask;
import com.selvevio.tools.scheduler.ScheduledTask;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The Class SwitchUpdateFirmwareProcedureNoGui contains logic needed to update the firmware of devices.
 */
public class SwitchUpdateFirmwareProcedureNoGui {

	/**
	 * Holds this instance so the anonymous Runnable in one_by_one_UpdateProcedure and the other
	 * methods reach the outer object's fields through one name.
	 */
	private SwitchUpdateFirmwareProcedureNoGui this_obj;

	/**
	 * Set true by startUpdateProcedure and startScheduledTasksUpdateProcedure and back to false
	 * near the end of finishUpdateProcedure; when it is true, autoStart finishes the procedure
	 * instead of starting it.
	 */
	private boolean inProgress = false;

	/**
	 * Chooses the scheduled-task path in startUpdateProcedure, and in finishUpdateProcedure
	 * decides whether multiUpdateThreads or the in-progress and error lists are re-checked.
	 */
	private boolean multiThread = false;
    private Thread updateProcedureThread;
    /**
     * Threads keyed by device address; finishUpdateProcedure stops each entry, re-checks its
     * device and then clears the map.
     */
    private HashMap<String, Thread> multiUpdateThreads;

    private File firmware;

    
	/**
	 * Addresses still waiting; an address is removed once its device is found in the device list
	 * and work on it starts.
	 */
	private ArrayList<String> ipList;
	/**
	 * Addresses whose update has started but has no final result yet; on the one-by-one path
	 * finishUpdateProcedure re-polls whatever is left here.
	 */
	private ArrayList<String> ipListInProgress;
	/**
	 * Addresses whose update ended with status 0; getNotification reports only how many there are.
	 */
	private ArrayList<String> ipListFinishedOk;
	/**
	 * Addresses whose update failed at any step; getNotification lists each one, and autoStart can
	 * put them back on ipList.
	 */
	private ArrayList<String> ipListFinishedError;
	/**
	 * Per-address progress record; an existing entry is reused when the same address is processed
	 * again, so its timestamp stays that of the first attempt.
	 */
	private HashMap<String, SwitchUpdateInfo> updateInfo;

	/**
	 * Value of DataCollector.maxThreadsNonUser saved before it is lowered to 1, written back by
	 * finishUpdateProcedure unless it was 0.
	 */
	private int maxPollThread;

	/**
	 * Maps TftpClient.sendFile result codes to text stored in SwitchUpdateInfo; a code outside 0
	 * to 5 yields null.
	 */
	private HashMap<Integer, String> msg;

	/**
	 * May be null; when set, it receives the getNotification text and the finished status once the
	 * procedure ends.
	 */
	private FirmwareUpdateTask scheduledTask;

	
	/**
	 * Instantiates a new switch update firmware procedure for automatic update.
	 *
	 * @param ipListsTmp list of device IP addresses
	 * @param multiThread multiThread update flag
	 * @param firmWareFile firmware file object
	 * @param scheduledTask the scheduled task to notify when finished
	 */
	public SwitchUpdateFirmwareProcedureNoGui(ArrayList<String> ipListsTmp, boolean multiThread, File firmWareFile, FirmwareUpdateTask scheduledTask) {

		// TFTP client result messages
		msg = new HashMap<Integer, String>();
		msg.put(0, "File transfer completed.");
		msg.put(1, "Error: could not open local UDP socket.");
		msg.put(2, "Error: could not open local file for reading.");
		msg.put(3, "Error: could not resolve hostname.");
		msg.put(4, "Error: I/O exception occurred while sending file.");
		msg.put(5, "Error: error closing file.");
		
		this.multiThread = multiThread;
		this.firmware = firmWareFile;

		this_obj = this;

		// Copies the caller's addresses one by one, so later additions or removals on the caller's
		// list do not change which devices are updated here.
		ipList = new ArrayList<String>();
		for (String ip : ipListsTmp) {
			ipList.add(ip);
		}
		
		ipListInProgress = new ArrayList<String>();
		ipListFinishedOk = new ArrayList<String>();
		ipListFinishedError = new ArrayList<String>();
		updateInfo = new HashMap<String, SwitchUpdateInfo>();

		
		this.scheduledTask = scheduledTask;
		
		// Work begins inside the constructor, so by the time it returns the update is already
		// running or nothing was started.
		autoStart();
	}

	
	/**
	 * Start update procedure method.
	 *
	 * @param multiUpdateStart the multi update start flag
	 */
	private void startUpdateProcedure(boolean multiUpdateStart, boolean auto) {

		// The previous limit is saved first so finishUpdateProcedure can restore it; setting it to
		// 1 limits non-user polling threads while devices are being updated.
		maxPollThread = DataCollector.getDataCollector().maxThreadsNonUser;
		DataCollector.getDataCollector().maxThreadsNonUser = 1;

		inProgress = true;

		// false runs the devices one after another on a single thread; true hands each one to the
		// scheduled executor.
		if (!multiUpdateStart) {
			one_by_one_UpdateProcedure();
		} else {
			startScheduledTasksUpdateProcedure();
		}

	}
	
	/**
	 * One by one update procedure method.
	 */
	private void one_by_one_UpdateProcedure() {
		
		// One background thread handles all devices in sequence, so the caller returns while the
		// update runs.
		updateProcedureThread = new Thread(new Runnable() {

			public void run() {
				// update() removes each address from ipList as it starts, so the loop walks an
				// array copy taken beforehand; iterating ipList itself would skip entries as the
				// list shrinks.
				String[] ipListsTmp = new String[this_obj.ipList.size()];
				this_obj.ipList.toArray(ipListsTmp);

				for (int i = 0; i < ipListsTmp.length; i++) {
					this_obj.update(ipListsTmp[i]);
				}

				// Runs on this same thread after the last address, whatever the per-device results
				// were.
				finishUpdateProcedure();
			}
		});

		updateProcedureThread.start();
	}
	
	
	/**
	 * Update method performs all needed operations to update the device.
	 *
	 * @param deviceAddress the IP address of the device
	 */
	private void update(String deviceAddress) {

		// Logged for every address, before it is known whether the device exists.
		EventManager.getEventManager().userDeviceEvent("System", deviceAddress, EventsConfig.TYPE_DEVICE_FIRMWARE_INFO,
				"Starting TFTP firmware update", true); //$NON-NLS-1$

		// A null result means the address is not in the device list; that case falls to the last
		// else branch and is recorded as an error.
		DeviceObject deviceObject = DevicesList.getDevicesListInstance().getDeviceObject(deviceAddress);

		SwitchUpdateInfo switchUpdateInfo = null;
		// Reuses the record of an earlier attempt for this address, so its message and status are
		// overwritten rather than duplicated.
		if (updateInfo.containsKey(deviceAddress)) {
			switchUpdateInfo = updateInfo.get(deviceAddress);
		} else {
			switchUpdateInfo = new SwitchUpdateInfo();
			updateInfo.put(deviceAddress, switchUpdateInfo);
		}

		// if device is known
		if (deviceObject != null) {

			// Passes only for the switch device type with status OK or DOWNLOADING; the result is
			// acted on after the address has been moved to the in-progress list.
			boolean deviceStatus = checkDeviceStatus(deviceObject); // check device type and status
			ipList.remove(deviceAddress);
			ipListInProgress.add(deviceAddress);
			// Marks the record as in progress; every branch below replaces this with a final
			// status.
			switchUpdateInfo.setSwitchUpdateStatus(-1);

			if (deviceStatus) {
				DeviceSelvevioUdpGetSetData deviceUdpDataOperations = new DeviceSelvevioUdpGetSetData(deviceObject);
				// Without firmware-update rights the device is recorded as an error and no file is
				// sent.
				boolean checkUmacRights = deviceUdpDataOperations.checkFirmwareUpdateRights();

				if (checkUmacRights) {

					String artNo = deviceObject.getUdpData("M", "ARTNO"); //$NON-NLS-1$ //$NON-NLS-2$
					String extArtNo = deviceObject.getUdpData("M", "ARTNOEXT"); //$NON-NLS-1$ //$NON-NLS-2$
					switchUpdateInfo.setSwitchOldFirmware(deviceObject.getUdpData("M", "SREV")); //$NON-NLS-1$ //$NON-NLS-2$

					
					// Checks that the firmware file's header or trailer id fits this device's
					// article number, and for some ids its current revision, before anything is
					// uploaded.
					boolean fileTest = fileTest(this_obj.firmware, artNo, extArtNo, deviceObject.getUdpData("M", "SREV"), //$NON-NLS-1$ //$NON-NLS-2$
							deviceObject.getDeviceType());
					if (fileTest) {
						// The device status is switched to firmware update before the transfer
						// starts.
						deviceObject.setDeviceStatus(DeviceTypeAndStatus.STATUS_FIRMWARE_UPDATE, true);
						
						TftpClient tftpClient = new TftpClient(deviceAddress, this_obj.firmware.getAbsolutePath()); // start
																							// sending
																							// process
						
						
						switchUpdateInfo.setSwitchUpdateAdditionalMessage("Uploading firmware file");
						
						int messageCode = tftpClient.sendFile(switchUpdateInfo);

						// An unknown result code stores null as the TFTP message.
						switchUpdateInfo.setTftpClientMessage(msg.get(messageCode));
						switchUpdateInfo.setSwitchUpdateAdditionalMessage("File uploaded... checking file and resetting device...");
							
						// Marks the device as resetting and waits for it to answer, up to 30 polls
						// 5 seconds apart; the result is true only if it then reports status OK.
						boolean afterUpdateTest = checkDeviceAvailiability(deviceObject, true);
						// Success needs both a transfer code of 0 and a responding device; a
						// device that answers after a failed transfer is reported as not finished.
						if (afterUpdateTest && messageCode == 0) {
							
								switchUpdateInfo.setSwitchNewFirmware(deviceObject.getUdpData("M", "SREV"));
								switchUpdateInfo.setSwitchUpdateAdditionalMessage("Firmware updated successfully..."); //$NON-NLS-1$
								EventManager.getEventManager().deviceEvent(deviceAddress, EventsConfig.TYPE_DEVICE_FIRMWARE_OK,
											"Firmware updated successfully...", true);

								ipListInProgress.remove(deviceAddress);
								ipListFinishedOk.add(deviceAddress);
								switchUpdateInfo.setSwitchUpdateStatus(0);
								
						} else if (afterUpdateTest && messageCode != 0) {
							switchUpdateInfo.setSwitchUpdateAdditionalMessage("Error: firmware update not finished."); //$NON-NLS-1$
							EventManager.getEventManager().deviceEvent(deviceAddress, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR,
									"Error: firmware update not finished...", true);

							ipListInProgress.remove(deviceAddress);
							ipListFinishedError.add(deviceAddress);
							switchUpdateInfo.setSwitchUpdateStatus(1);
							
						} else {
							switchUpdateInfo.setSwitchUpdateAdditionalMessage("Error: device not responding after firmware update, check device status."); //$NON-NLS-1$
							EventManager.getEventManager().deviceEvent(deviceAddress, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR,
									"Error: device not responding after firmware update, check device status.", true);

							ipListInProgress.remove(deviceAddress);
							ipListFinishedError.add(deviceAddress);
							switchUpdateInfo.setSwitchUpdateStatus(1);
						}
						
					} else {
						// fileTest returned false, so nothing was sent to the device.
						switchUpdateInfo.setSwitchUpdateAdditionalMessage("Error: wrong firmware file."); //$NON-NLS-1$
						EventManager.getEventManager().deviceEvent(deviceAddress, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, "Error: wrong firmware file.", true);

						ipListInProgress.remove(deviceAddress);
						ipListFinishedError.add(deviceAddress);
						switchUpdateInfo.setSwitchUpdateStatus(1);
					}

				} else {
					switchUpdateInfo.setSwitchUpdateAdditionalMessage("Error: You have insufficient rights to do this action on the selected device"); //$NON-NLS-1$
					EventManager.getEventManager().deviceEvent(deviceAddress, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR,
							"Error: You have insufficient rights to do this action on the selected device", true);

					ipListInProgress.remove(deviceAddress);
					ipListFinishedError.add(deviceAddress);
					switchUpdateInfo.setSwitchUpdateStatus(1);
				}

			} else {
				switchUpdateInfo.setSwitchUpdateAdditionalMessage("Error: device not responding."); //$NON-NLS-1$
				EventManager.getEventManager().deviceEvent(deviceAddress, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, "Error: device not responding.", true);

				ipListInProgress.remove(deviceAddress);
				ipListFinishedError.add(deviceAddress);
				switchUpdateInfo.setSwitchUpdateStatus(1);
			}
		} else {
			switchUpdateInfo.setSwitchUpdateAdditionalMessage("Error: device not available at the NMP DeviceList."); //$NON-NLS-1$
			EventManager.getEventManager().deviceEvent(deviceAddress, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR,
					"Error: device not available at the NMP DeviceList.", true);

			ipListInProgress.remove(deviceAddress);
			ipListFinishedError.add(deviceAddress);
			switchUpdateInfo.setSwitchUpdateStatus(1);
		}
		
		

	}

	/**
	 * Finish update procedure method.
	 */
	@SuppressWarnings("deprecation")
	private void finishUpdateProcedure() {
		// With multiThread set and threads registered, each registered thread is stopped and its
		// device re-checked; otherwise the in-progress and error lists are re-checked.
		if (multiThread && multiUpdateThreads != null && multiUpdateThreads.size() > 0) {
			Object[] keySet = multiUpdateThreads.keySet().toArray();
			for (Object key : keySet) {
				Thread thread = multiUpdateThreads.get(key);
				if (thread != null) {
					// Thread.stop is deprecated, which is why this method suppresses deprecation
					// warnings.
					thread.stop();
				}
				final DeviceObject deviceObject = DevicesList.getDevicesListInstance().getDeviceObject((String)key);
				if(deviceObject!=null) {
					// Each re-check runs on its own thread because checkDeviceAvailiability can
					// sleep up to 30 times 5 seconds; finishUpdateProcedure does not wait for
					// these threads.
					new Thread(new Runnable() {
						public void run() {
							checkDeviceAvailiability(deviceObject, false);						
						}
					}).start();
				}
			}
			// Cleared so a later call finds no threads to stop.
			multiUpdateThreads.clear();
		} else {
			// Devices still in progress or failed are re-polled with resetDevice false, so their
			// status in the device list is refreshed after the procedure.
			for (int i = 0; i < ipListInProgress.size(); i++){
				final DeviceObject deviceObject = DevicesList.getDevicesListInstance().getDeviceObject(ipListInProgress.get(i));
				if(deviceObject!=null) {
					new Thread(new Runnable() {
						public void run() {
							checkDeviceAvailiability(deviceObject, false);						
						}
					}).start();		
				}
 			}
			
			for (int i = 0; i < ipListFinishedError.size(); i++){
				final DeviceObject deviceObject = DevicesList.getDevicesListInstance().getDeviceObject(ipListFinishedError.get(i));
				if(deviceObject!=null) {
					new Thread(new Runnable() {
						public void run() {
							checkDeviceAvailiability(deviceObject, false);						
						}
					}).start();
				}
 			}
		}
		 
		
		
		// Only startScheduledTasksUpdateProcedure creates the executor; on the one-by-one path it
		// stays null.
		if(executor!=null) {
			executor.shutdown();
		}

		// A saved value of 0 is not written back, so in that case the limit stays at 1.
		if (maxPollThread != 0) {
			DataCollector.getDataCollector().maxThreadsNonUser = maxPollThread;
		}

		// The notification is sent before the task is marked finished, so its text already
		// reflects the final lists.
		if(scheduledTask!=null) {
			scheduledTask.sendTaskStatusNotification(this.getNotification());
			scheduledTask.setStatus(ScheduledTask.TASK_STATUS_FINISHED);
		}
		
		inProgress = false;
		// Only one_by_one_UpdateProcedure sets this thread, and on that path this method runs on
		// it, so stopping it throws ThreadDeath here and ends the thread.
		if(updateProcedureThread!=null) {
			updateProcedureThread.stop();
		}
		
	}
	
	
	/**
	 * Check device status method.
	 *
	 * @param deviceTmp the device object
	 * @return true, if successful
	 */
	private boolean checkDeviceStatus(DeviceObject deviceTmp) {

		// Returns true only for the switch device type with status OK or DOWNLOADING; any other
		// type or status gives false.
		if (deviceTmp.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP) {
			if (deviceTmp.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK
					|| deviceTmp.getDeviceStatus() == DeviceTypeAndStatus.STATUS_DOWNLOADING) {
				// proceed with updating
				return true;
			}
		}
		return false;

	}
	
	
	/**
	 * Check device availiability method waits until the device answers again.
	 *
	 * @param deviceObject the device object
	 * @param resetDevice whether the device status is set to restart first
	 * @return true, if successful
	 */
	private boolean checkDeviceAvailiability(DeviceObject deviceObject, boolean resetDevice){
		
		// With resetDevice true the device is first marked as resetting, as is done right after an
		// upload.
		if(resetDevice){
			deviceObject.setDeviceStatus(DeviceTypeAndStatus.STATUS_RESSETING, true);
	    }
		boolean testSwitch = false;
		
		// Polls up to 30 times, sleeping 5 seconds after each negative answer, so a device that
		// never answers holds the caller for about 150 seconds.
		for(int x = 0; x<30; x++){
			testSwitch = deviceObject.deviceCheckFirmwareUpdateStatus(); // check device firmware update status
	    	
	    	// An interrupt during the sleep is swallowed and the loop goes on to the next poll.
	    	if(!testSwitch){
	    		try{
	    		Thread.sleep(5000);
	    		}catch(Exception e){}
	    	} else {
	    		// Once the device answers, its status is cleared and fresh data is polled; the
	    		// result is true only if that poll leaves the status at OK.
	    		deviceObject.setDeviceStatus(DeviceTypeAndStatus.STATUS_NO_STATUS, true);
	    		
	    		deviceObject.devicePoolData();
	    		
	    		if(deviceObject.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK){
	    			testSwitch = true;
	    		} else {
	    			testSwitch = false;
	    		}

				break;
	    	}
	    	
		}
		
		// Without reset, the loop above still runs, then the device is polled once more and the
		// result comes from the firmware update status check instead.
		if(!resetDevice){
			deviceObject.setDeviceStatus(DeviceTypeAndStatus.STATUS_NO_STATUS, true);
    		
    		deviceObject.devicePoolData();
    		
    		testSwitch = deviceObject.deviceCheckFirmwareUpdateStatus();
		}
    	
		return testSwitch;
	}

	/**
	 * File test method.
	 *
	 * @param f file for testing
	 * @param artNo device article number
	 * @param extArtNo device extendet article number
	 * @param currentFirmware current device firmware
	 * @param devType device type
	 * @return true, if successful
	 */
	private boolean fileTest(File f, String artNo, String extArtNo, String currentFirmware, int devType) {

		// An article number containing one of these numeric codes is replaced by a prefix string
		// that the startsWith checks below can match; any other artNo is used as the device
		// reported it.
		if (artNo.contains("1028453")||artNo.contains("1022098")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			artNo = "MS450231"; //$NON-NLS-1$
			if (artNo.contains("1028453")) { //$NON-NLS-1$
				artNo = "MS450231P"; //$NON-NLS-1$
			}
			
		} else if (artNo.contains("1045332")) { //$NON-NLS-1$
			artNo = "MS450851P"; //$NON-NLS-1$
		} else if (artNo.contains("1028454")) { //$NON-NLS-1$
			artNo = "MS450851P"; //$NON-NLS-1$
		} else if (artNo.contains("1045337")) { //$NON-NLS-1$
			artNo = "MS450871P"; //$NON-NLS-1$
			
		} else if (artNo.contains("1032970")||artNo.contains("1032981")) { //$NON-NLS-1$ //$NON-NLS-2$
			artNo = "MS650501"; //$NON-NLS-1$
		} else if (artNo.contains("1032982")||artNo.contains("1040791")) { //$NON-NLS-1$ //$NON-NLS-2$
			artNo = "MS650830"; //$NON-NLS-1$
		} else if (artNo.contains("1032983")||artNo.contains("1041192")||artNo.contains("1040941")||artNo.contains("1041431")) {  //$NON-NLS-1$//$NON-NLS-1$//$NON-NLS-1$
			artNo = "MS650850"; //$NON-NLS-1$
			if (artNo.contains("1041192")||artNo.contains("1041431")) { //$NON-NLS-1$
				artNo = "MS650851P"; //$NON-NLS-1$
			}
		} else if (artNo.contains("1041191")) { //$NON-NLS-1$
			artNo = "MS650861"; //$NON-NLS-1$
		} else if (artNo.contains("1041430")) { //$NON-NLS-1$
			artNo = "MS650862"; //$NON-NLS-1$
		} else if (artNo.contains("1041174")) { //$NON-NLS-1$
			artNo = "MS453082P"; //$NON-NLS-1$
		} else if (artNo.contains("1041173")) { //$NON-NLS-1$
			artNo = "MS453082"; //$NON-NLS-1$
		}
		
		// Stays false unless a header or trailer id matches the article number, so an unreadable
		// file gives false.
		boolean test = false;

		try {
			// Opened read-only; the file is only inspected.
			RandomAccessFile raf = new RandomAccessFile(f, "r"); //$NON-NLS-1$

			// Only the switch device type is examined; any other type returns false without
			// reading a byte.
			if (devType == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP) {
				// The firmware type id is taken from the two bytes at offsets 4 and 5.
				raf.seek(4);
				// read firmware type id from the header
				String tmp = ""; //$NON-NLS-1$
				// Each byte becomes hex text without zero padding and the two are joined, so bytes
				// 0x70 and 0x14 give "7014", while a byte below 0x10 adds only one digit; end of
				// file (-1) gives "ffffffff".
				tmp = Integer.toHexString(raf.read());
				tmp += Integer.toHexString(raf.read()); // tmp is now "5316", "5324", "5331"...

				
				// Each known id accepts only certain article-number prefixes; ids 5324 and 5331
				// also need the device's current revision to contain the same id, otherwise the
				// chain falls through to the trailer search below.
				if (tmp.equals("5313")) { //$NON-NLS-1$
					if (artNo.startsWith("MS4508")||artNo.startsWith("MS4503")||artNo.startsWith("MS4502")||artNo.startsWith("MS4501")||artNo.startsWith("MS45308")||artNo.startsWith("MS45309")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$
						test = true;
					} else {
						test = false;
					}
				} else if (tmp.equals("5324") && currentFirmware.indexOf("5324") != -1) { //$NON-NLS-1$ //$NON-NLS-2$
					if (artNo.startsWith("MS45086")||artNo.startsWith("MS45087")||artNo.startsWith("MS45018")||artNo.startsWith("MS45019")||artNo.startsWith("MS4402")||artNo.startsWith("MS453501")||artNo.startsWith("MS453510")||artNo.startsWith("MS45308")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
						test = true;
					} else {
						test = false;
					}
				} else if (tmp.equals("5331") && currentFirmware.indexOf("5331") != -1) { //$NON-NLS-1$ //$NON-NLS-2$
					if (artNo.startsWith("MS45086")||artNo.startsWith("MS45087")||artNo.startsWith("MS45018")||artNo.startsWith("MS45019")||artNo.startsWith("MS4402")||artNo.startsWith("MS453501")||artNo.startsWith("MS453510")||artNo.startsWith("MS45308")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
						test = true;
					} else {
						test = false;
					}
				} else if (tmp.equals("7007") || tmp.equals("7018")) { //$NON-NLS-1$ //$NON-NLS-2$
					if (artNo.startsWith("MS65082")||artNo.startsWith("MS6505")||artNo.startsWith("MS65046")) {  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						test = true;
					} else {
						test = false;
					}
				} else if (tmp.equals("7012")) { //$NON-NLS-1$
					if (artNo.startsWith("MS65083")) { //$NON-NLS-1$
						test = true;
					} else {
						test = false;
					}
				} else if (tmp.equals("7014")) { //$NON-NLS-1$
					if (artNo.startsWith("MS65084")||artNo.startsWith("MS65085")||artNo.startsWith("MS65086")||artNo.startsWith("MS415259")) {  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
						test = true;
					} else {
						test = false;
					}
				} else if (tmp.equals("5316")) { //$NON-NLS-1$
					if (artNo.startsWith("MS4508")) { //$NON-NLS-1$
						test = true;
					} else {
						test = false;
					}
				} else if (tmp.equals("1405")) { //$NON-NLS-1$
					if (artNo.startsWith("MS4531")) { //$NON-NLS-1$
						test = true;
					} else {
						test = false;
					}
				} else if (tmp.equals("3076")) { //$NON-NLS-1$
					if (artNo.startsWith("MS41522")) { //$NON-NLS-1$
						test = true;
					} else {
						test = false;
					}
				} else if (tmp.equals("5309")) { //$NON-NLS-1$
					if (artNo.startsWith("MS4507")||artNo.startsWith("MS4509")) {  //$NON-NLS-1$ //$NON-NLS-2$
						test = true;
					} else {
						test = false;
					}
				} else if (tmp.equals("9121")) { //$NON-NLS-1$
					if (artNo.startsWith("IPC087.")) { //$NON-NLS-1$
						test = true;
					} else {
						test = false;
					}
				} else if (tmp.equals("9135")) { //$NON-NLS-1$
					if (artNo.startsWith("BCOM")) { //$NON-NLS-1$
						test = true;
					} else {
						test = false;
					}
				} else {
					// An id not recognised in the header moves the search to the last 30 bytes; a
					// file shorter than 30 bytes makes seek throw an IOException, which leaves
					// test false.
					raf.seek(f.length() - 30);
					tmp = ""; //$NON-NLS-1$
					// search the last 30 bytes for "/project.txt" followed by the firmware type id
					for (int i = 0; i < 30; i++) {
						// Bytes are appended one at a time and the checks run after each byte, so
						// the first id found after "/project.txt" decides; if two ids are already
						// present, branch order decides, and every match breaks out with its
						// result.
						tmp += (char) raf.read();
						if (tmp.indexOf("/project.txt") != -1 && tmp.indexOf("7007") != -1 //$NON-NLS-1$ //$NON-NLS-2$
								&& tmp.indexOf("/project.txt") < tmp.indexOf("7007")) { //$NON-NLS-1$ //$NON-NLS-2$
							if (artNo.startsWith("MS65082")||artNo.startsWith("MS6505")||artNo.startsWith("MS65046")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
								test = true;
								break;
							} else {
								test = false;
								break;
							}
						} else if (tmp.indexOf("/project.txt") != -1 && tmp.indexOf("7018") != -1 //$NON-NLS-1$ //$NON-NLS-2$ 
								&& tmp.indexOf("/project.txt") < tmp.indexOf("7018")) { //$NON-NLS-1$ //$NON-NLS-2$ 
							// In the trailer, 7018 accepts only the MS6505 prefix, a narrower set
							// than the header case it shares with 7007.
							if (artNo.startsWith("MS6505")) { //$NON-NLS-1$ 
								test = true;
								break;
							} else {
								test = false;
								break;
							}
						} else if (tmp.indexOf("/project.txt") != -1 && tmp.indexOf("7012") != -1 //$NON-NLS-1$ //$NON-NLS-2$ 
								&& tmp.indexOf("/project.txt") < tmp.indexOf("7012")) { //$NON-NLS-1$ //$NON-NLS-2$ 
							if (artNo.startsWith("MS65083")) { //$NON-NLS-1$ 
								test = true;
								break;
							} else {
								test = false;
								break;
							}
						} else if (tmp.indexOf("/project.txt") != -1 && tmp.indexOf("7014") != -1 //$NON-NLS-1$ //$NON-NLS-2$ 
								&& tmp.indexOf("/project.txt") < tmp.indexOf("7014")) { //$NON-NLS-1$ //$NON-NLS-2$ 
							if (artNo.startsWith("MS65085")||artNo.startsWith("MS65086")||artNo.startsWith("MS65084")||artNo.startsWith("MS415259")) {  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
								test = true;
								break;
							} else {
								test = false;
								break;
							}
						} else if (tmp.indexOf("/project.txt") != -1 && tmp.indexOf("5313") != -1 //$NON-NLS-1$ //$NON-NLS-2$ 
								&& tmp.indexOf("/project.txt") < tmp.indexOf("5313")) { //$NON-NLS-1$ //$NON-NLS-2$ 
							if (artNo.startsWith("MS4508")||artNo.startsWith("MS4503")||artNo.startsWith("MS4502")||artNo.startsWith("MS4501")||artNo.startsWith("MS45308")||artNo.startsWith("MS45309")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
								test = true;
								break;
							} else {
								test = false;
								break;
							}
						} else if (tmp.indexOf("/project.txt") != -1 && tmp.indexOf("5324") != -1 //$NON-NLS-1$ //$NON-NLS-2$ 
								&& tmp.indexOf("/project.txt") < tmp.indexOf("5324") //$NON-NLS-1$ //$NON-NLS-2$ 
								&& currentFirmware.indexOf("5324") != -1) { //$NON-NLS-1$ 
							// This prefix list is shorter than the header case for the same id,
							// which also accepts MS45018, MS45019, MS4402 and MS453510.
							if (artNo.startsWith("MS45086")||artNo.startsWith("MS45087")||artNo.startsWith("MS453501")||artNo.startsWith("MS45308")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
								test = true;
								break;
							} else {
								test = false;
								break;
							}
						} else if (tmp.indexOf("/project.txt") != -1 && tmp.indexOf("5331") != -1 //$NON-NLS-1$ //$NON-NLS-2$ 
								&& tmp.indexOf("/project.txt") < tmp.indexOf("5331") //$NON-NLS-1$ //$NON-NLS-2$ 
								&& currentFirmware.indexOf("5331") != -1) { //$NON-NLS-1$ 
							if (artNo.startsWith("MS45086")||artNo.startsWith("MS45087")||artNo.startsWith("MS453501")||artNo.startsWith("MS45308")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
								test = true;
								break;
							} else {
								test = false;
								break;
							}
						} else if (tmp.indexOf("/project.txt") != -1 && tmp.indexOf("5316") != -1 //$NON-NLS-1$ //$NON-NLS-2$ 
								&& tmp.indexOf("/project.txt") < tmp.indexOf("5316")) { //$NON-NLS-1$ //$NON-NLS-2$ 
							if (artNo.startsWith("MS4508")) { //$NON-NLS-1$ 
								test = true;
								break;
							} else {
								test = false;
								break;
							}
						} else if (tmp.indexOf("/project.txt") != -1 && tmp.indexOf("1405") != -1 //$NON-NLS-1$ //$NON-NLS-2$ 
								&& tmp.indexOf("/project.txt") < tmp.indexOf("1405")) { //$NON-NLS-1$ //$NON-NLS-2$ 
							if (artNo.startsWith("MS4531")) { //$NON-NLS-1$ 
								test = true;
								break;
							} else {
								test = false;
								break;
							}
						} else if (tmp.indexOf("/project.txt") != -1 && tmp.indexOf("3076") != -1 //$NON-NLS-1$ //$NON-NLS-2$ 
								&& tmp.indexOf("/project.txt") < tmp.indexOf("3076")) { //$NON-NLS-1$ //$NON-NLS-2$ 
							if (artNo.startsWith("MS41522")) { //$NON-NLS-1$ 
								test = true;
								break;
							} else {
								test = false;
								break;
							}
						} else if (tmp.indexOf("/project.txt") != -1 && tmp.indexOf("5309") != -1 //$NON-NLS-1$ //$NON-NLS-2$ 
								&& tmp.indexOf("/project.txt") < tmp.indexOf("5309")) { //$NON-NLS-1$ //$NON-NLS-2$ 
							if (artNo.startsWith("MS4507")||artNo.startsWith("MS4509")) { //$NON-NLS-1$ //$NON-NLS-2$
								test = true;
								break;
							} else {
								test = false;
								break;
							}
						} else if (tmp.indexOf("/project.txt") != -1 && tmp.indexOf("9121") != -1 //$NON-NLS-1$ //$NON-NLS-2$ 
								&& tmp.indexOf("/project.txt") < tmp.indexOf("9121")) { //$NON-NLS-1$ //$NON-NLS-2$ 
							if (artNo.startsWith("IPC087.")) { //$NON-NLS-1$ 
								test = true;
								break;
							} else {
								test = false;
								break;
							}
						} else if (tmp.indexOf("/project.txt") != -1 && tmp.indexOf("9135") != -1 //$NON-NLS-1$ //$NON-NLS-2$ 
								&& tmp.indexOf("/project.txt") < tmp.indexOf("9135")) { //$NON-NLS-1$ //$NON-NLS-2$ 
							if (artNo.startsWith("BCOM")) { //$NON-NLS-1$ 
								test = true;
								break;
							} else {
								test = false;
								break;
							}
						} 
					}
				}
			} else {
				test = false;
			}

			raf.close();
		} catch (IOException e) {
			// The exception is only logged; test keeps the value it had, so a file that cannot be
			// opened or read returns false.
			NmpLogManager.getLogManager().debugLog(e);
		}

		return test;
	}

	
	/**
	 * Auto start update procedure.
	 */
	private void autoStart(){
		// Without an existing firmware file nothing starts and inProgress stays false.
		if (this_obj.firmware == null || !this_obj.firmware.exists()) {
				// no firmware file available
				return;
		}
		
		// If the procedure is already running, calling this stops it through finishUpdateProcedure
		// instead.
		if (!inProgress) { // run procedure

			
			// An empty address list starts nothing.
			if (this_obj.ipList.size() > 0) {
				Object[] keySet = updateInfo.keySet().toArray();
				for(Object key : keySet){
					// Addresses whose record is not status 0 are taken from the error or
					// in-progress list and put back on ipList; addresses that finished ok stay
					// where they are.
					if(updateInfo.get(key).getSwitchUpdateStatus() != 0){
						if(this_obj.ipListFinishedError.contains(key)){
							this_obj.ipListFinishedError.remove(key);
							this_obj.ipList.add((String)key);
						} else if(this_obj.ipListInProgress.contains(key)){
							this_obj.ipListInProgress.remove(key);
							this_obj.ipList.add((String)key);
						}
						
						
					}
				}
				
				
				inProgress = true;
				startUpdateProcedure(this_obj.multiThread, true);
			}
		} else { // stop update procedure
			this_obj.finishUpdateProcedure();
		}

	}	
		
	
	/**
	 * Progress record for one address: a creation timestamp, the revisions before and after, a
	 * status, a user-facing message and the TFTP result text.
	 */
	final class SwitchUpdateInfo {
		private String switchUpdateDate;
		private String switchOldFirmware;
		private String switchNewFirmware;
		private int switchUpdateStatus;
		private String switchUpdateAdditionalMessage;
		private String tftpClientMessage;

		/**
		 * The timestamp is taken once here as "dd.MM.yyyy HH:mm:ss" using the default time zone;
		 * both revisions start as "unknown".
		 */
		public SwitchUpdateInfo() {
			Calendar now = Calendar.getInstance();
			SimpleDateFormat formatterDate = new SimpleDateFormat("dd.MM.yyyy");
			SimpleDateFormat formatterTime = new SimpleDateFormat("HH:mm:ss");
			String time = formatterTime.format(now.getTime());
			String date = formatterDate.format(now.getTime());
			switchUpdateDate = date + " " + time; //$NON-NLS-1$
			switchOldFirmware = "unknown"; //$NON-NLS-1$
			switchNewFirmware = "unknown"; //$NON-NLS-1$

			switchUpdateStatus = -1; // -1 = in
										// progress; 0 = ok; 1 = error;

			switchUpdateAdditionalMessage = ""; //$NON-NLS-1$
			
			
			tftpClientMessage = ""; //$NON-NLS-1$

		}

		public int getSwitchUpdateStatus() {
			return switchUpdateStatus;
		}

		public void setSwitchUpdateStatus(int switchUpdateStatus) {
			this.switchUpdateStatus = switchUpdateStatus;
		}

		public String getSwitchOldFirmware() {
			return switchOldFirmware;
		}

		/**
		 * A null revision is stored as the text "null", so the getters here never return null and
		 * the equals comparison in command_CheckFirmwareInstallStatus is safe.
		 */
		public void setSwitchOldFirmware(String switchOldFirmwareTmp) {
			if(switchOldFirmwareTmp == null){
				this.switchOldFirmware = "null"; //$NON-NLS-1$
			} else{
				this.switchOldFirmware = switchOldFirmwareTmp;
			}
		}

		public String getSwitchNewFirmware() {
			return switchNewFirmware;
		}

		/**
		 * Same null handling as the old revision.
		 */
		public void setSwitchNewFirmware(String switchNewFirmwareTmp) {
			if(switchNewFirmwareTmp == null){
				this.switchNewFirmware = "null"; //$NON-NLS-1$
			} else{	
				this.switchNewFirmware = switchNewFirmwareTmp;			
			}			
		}

		public String getSwitchUpdateAdditionalMessage() {
			return switchUpdateAdditionalMessage;
		}

		public void setSwitchUpdateAdditionalMessage(String switchUpdateAdditionalMessage) {
			this.switchUpdateAdditionalMessage = switchUpdateAdditionalMessage;
		}

		public String getSwitchUpdateDate() {
			return switchUpdateDate;
		}

		public String getTftpClientMessage() {
			return tftpClientMessage;
		}

		public void setTftpClientMessage(String tftpClientMessage) {
			this.tftpClientMessage = tftpClientMessage;
		}

		
	}
	
	
	/**
	 * Builds the report sent to the scheduled task: a heading, the ok count, the error count and
	 * one line per failed address, with name and location when the device is still listed; a
	 * section with count 0 is left out.
	 */
	public String getNotification(){
		try{	
		String statInfo = "Scheduled firmware update task has been finished.\n\n";
		statInfo = statInfo + ((this.ipListFinishedOk.size()!=0)?this.ipListFinishedOk.size()+" devices were updated successfully.\n\n":"");
		statInfo = statInfo + ((this.ipListFinishedError.size()!=0)?this.ipListFinishedError.size()+" devices were not updated or NMP Server could not check the device status after the firmware update.\n\nPlease check the  following devices:\n":"");
		
		if(this.ipListFinishedError.size()!=0){
			for(int i = 0; i<this.ipListFinishedError.size();i++){
				DeviceObject tmp_dev = DevicesList.getDevicesListInstance().getDeviceObject(ipListFinishedError.get(i));
				// With two failures, for example, the error section is followed by two lines of
				// the form " - address(Name: ..., Location: ...)".
				statInfo = statInfo + " - " + ipListFinishedError.get(i)+((tmp_dev!=null)?"(Name: "+tmp_dev.getDeviceName()+", Location: "+tmp_dev.getDeviceLocation()+")":"")+"\n";
			}
		}
		return statInfo;
		
		} catch (Exception e){
			NmpLogManager.getLogManager().debugLog(e);
			return null;
		}
	}
	
	
	/**
	 * Core pool size of the executor, so up to 20 devices are worked on at the same time.
	 */
	private int maxConcurrentTasks = 20;
	/**
	 * Created in startScheduledTasksUpdateProcedure and shut down in finishUpdateProcedure; it
	 * stays null on the one-by-one path.
	 */
	private ScheduledThreadPoolExecutor executor = null;
	/**
	 * Counts UpdateTasks that have not yet ended for good; the task that brings it to 0 calls
	 * finishUpdateProcedure.
	 */
	private final AtomicInteger remainingTasks = new AtomicInteger();

	/**
	 * Synchronized on this instance so pool threads moving different addresses do not change the
	 * shared lists at once; ArrayList.remove drops only the first match, and the address is added
	 * to the target even if it was not in the source.
	 */
	private synchronized void moveAddress(String ipAddress, ArrayList<String> from, ArrayList<String> to){
		from.remove(ipAddress);
		to.add(ipAddress);
	}
	
	private void startScheduledTasksUpdateProcedure(){
		
		// Lowers the non-user thread limit through GuiActions as well, on top of the DataCollector
		// field already set in startUpdateProcedure.
		GuiActions.getGuiActionsInstance().setMaxThreadsNonUser(1);
		inProgress = true;
		
		// A new executor is made for each run and kept in a field so each UpdateTask can
		// reschedule itself on it.
		executor = new ScheduledThreadPoolExecutor(maxConcurrentTasks);
		
		// Tasks move addresses out of ipList from pool threads, so the addresses are copied into
		// an array before any task is scheduled.
		String[] ipListsTmp = new String[this_obj.ipList.size()];
		this_obj.ipList.toArray(ipListsTmp);

		// The count is set to the full number before the first task can run, so an early task
		// cannot bring it to 0 while others are still being scheduled.
		remainingTasks.set(ipListsTmp.length);
		for(int i = 0; i<ipListsTmp.length; i++){
			UpdateTask task = new UpdateTask(ipListsTmp[i]);
			// Every task starts after 100 milliseconds; the pool then runs up to
			// maxConcurrentTasks of them in parallel.
			executor.schedule(task, 100, TimeUnit.MILLISECONDS);
		}
		
	}
	
	
	/**
	 * Phase values for UpdateTask.currentState: the first covers init and upload, the second the
	 * install check.
	 */
	private int STATE_INIT = 0;
	private int STATE_PUSH_FIRMWARE = 1;
	
	
	/**
	 * One device's update as a small state machine; its state lives in the task object between
	 * runs on the pool.
	 */
	class UpdateTask implements Runnable {
		
		private SwitchUpdateInfo switchUpdateInfo = null;
		/**
		 * 0 equals STATE_INIT, so a new task begins with init and upload.
		 */
		private int currentState = 0;
		/**
		 * Retries left in the current phase; when it reaches 0, the command methods record the
		 * final error themselves.
		 */
		private int counter = 3;
		private String deviceIp = null;
		
		public UpdateTask(String ipAddress){
			deviceIp = ipAddress;
			
			// Reuses an earlier record for the address, as update() does.
			if (updateInfo.containsKey(ipAddress)) {
				switchUpdateInfo = updateInfo.get(ipAddress);
			} else {
				switchUpdateInfo = new SwitchUpdateInfo();
				updateInfo.put(ipAddress, switchUpdateInfo);
			}
			
		}
		
		
		/**
		 * Each UpdateTask reschedules itself on the shared executor instead of blocking. In
		 * STATE_INIT it repeats command_Init and then pushes the file, retrying every 15 seconds
		 * while counter runs down from 3, so at most four pushes are tried. After a successful
		 * push it switches to STATE_PUSH_FIRMWARE with counter 10 and polls every 5 seconds, so at
		 * most eleven checks are made over about 90 seconds. When the last task ends without
		 * rescheduling itself, the whole procedure is finished from this thread.
		 */
		public void run() {
			
			// Stays false when this run ends the task's work; only then does the run count down
			// remainingTasks.
			boolean rescheduled = false;
			if(currentState==STATE_INIT){
				System.out.println(deviceIp + " : INIT");
				// Init is repeated before every upload attempt, so device status, rights and the
				// firmware file are checked again each time.
				boolean init_test = command_Init(switchUpdateInfo, deviceIp);
				System.out.println(deviceIp + " : INIT -> " + init_test);
				
				// A failed init has already recorded its error; nothing is rescheduled, so the
				// task ends.
				if(init_test){
					System.out.println(deviceIp + " : PUSH FV");
					// The remaining counter is passed as the attempt number, so at counter 0
					// command_PushFirmware records the failure before returning.
					boolean test = command_PushFirmware(switchUpdateInfo, deviceIp, counter);
					System.out.println(deviceIp + " : PUSH FV -> " + test);
					
					if(test){
						currentState = STATE_PUSH_FIRMWARE; // go to next state
						counter = 10; // reset counter
						
						System.out.println(deviceIp + " : PUSH FV -> wait 30 sec");
						rescheduled = true;
						// The first install check runs 40 seconds after the upload.
						executor.schedule(this, 40, TimeUnit.SECONDS);
					} else {
						// At counter 0 the task is not rescheduled and ends with the error already
						// recorded.
						if(counter != 0){
							counter--;
							System.out.println(deviceIp + " : PUSH FV -> wait 15 sec and re-shedule");
							rescheduled = true;
							executor.schedule(this, 15, TimeUnit.SECONDS);
						}
					}
				}

			} else if (currentState==STATE_PUSH_FIRMWARE){
				System.out.println(deviceIp + " : CHECK");
				// Same attempt rule as the upload: at counter 0 the check records the error
				// itself.
				boolean test = command_CheckFirmwareInstallStatus(switchUpdateInfo, deviceIp, counter);
				System.out.println(deviceIp + " : CHECK -> " + test);
				// true means the device answered and an ok or failed result is recorded, so no
				// further check is scheduled.
				if(!test){
					if(counter != 0){
						counter--;
						System.out.println(deviceIp + " : CHECK wait 5 sec and re-shedule");
						rescheduled = true;
						executor.schedule(this, 5, TimeUnit.SECONDS);
					}
				}
			}

			
			// last task to end without rescheduling finishes the procedure
			if(!rescheduled && remainingTasks.decrementAndGet()==0){
				System.out.println("FINISH UPDATE");
				// Runs on a pool thread and shuts down the executor that is running this very
				// task.
				finishUpdateProcedure();
			}
			
		}
		
		
	}
	
	
	/**
	 * Validates one device before upload: listed in the device list, correct type and status,
	 * firmware-update rights, and a firmware file that fits it. Returns true only when all of
	 * these pass; each failure sets status 1, a message and an event, and moves the address to the
	 * error list.
	 */
	private boolean command_Init(SwitchUpdateInfo switchUpdateInfo, String ipAddress){
		boolean init_test = false;
		
		DeviceObject deviceObject = DevicesList.getDevicesListInstance().getDeviceObject(ipAddress);

		// Logged under the current user before the null check, so it is sent for an unknown
		// address too.
		EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_INFO,
				ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt20"), false); //$NON-NLS-1$

		// if device is known
		if (deviceObject != null) {

			boolean deviceStatus = checkDeviceStatus(deviceObject); // check device type and status
			// The address moves to in-progress before the status result is used, so each failure
			// below moves it on from there.
			moveAddress(ipAddress, ipList, ipListInProgress);
			switchUpdateInfo.setSwitchUpdateStatus(-1);

			if (deviceStatus) {
				DeviceSelvevioUdpGetSetData deviceUdpDataOperations = new DeviceSelvevioUdpGetSetData(deviceObject);
				boolean checkUmacRights = deviceUdpDataOperations.checkFirmwareUpdateRights();

				if (checkUmacRights) {

					String artNo = deviceObject.getUdpData("M", "ARTNO"); //$NON-NLS-1$ //$NON-NLS-2$
					String extArtNo = deviceObject.getUdpData("M", "ARTNOEXT"); //$NON-NLS-1$ //$NON-NLS-2$
					switchUpdateInfo.setSwitchOldFirmware(deviceObject.getUdpData("M", "SREV")); //$NON-NLS-1$ //$NON-NLS-2$

					
					// The current revision is read again and passed on so fileTest can apply its
					// revision checks.
					boolean testFirmwareVersion = fileTest(this_obj.firmware, artNo, extArtNo, deviceObject.getUdpData("M", "SREV"), //$NON-NLS-1$ //$NON-NLS-2$
							deviceObject.getDeviceType());
					
					// A file that does not fit the device fails init, so no upload is attempted.
					if(!testFirmwareVersion){
						switchUpdateInfo.setSwitchUpdateAdditionalMessage(ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt699"));
						EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR,
								ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt699"), false);
						
						moveAddress(ipAddress, ipListInProgress, ipListFinishedError);
						switchUpdateInfo.setSwitchUpdateStatus(1);					
						
					} else {
						init_test = true;
					}
					
				} else {
					switchUpdateInfo.setSwitchUpdateAdditionalMessage(ApplicationLogic.getApplicationLogicInstance().bundle.getString("switchSecuredSession.warningMessage")); //$NON-NLS-1$
					EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR,
							ApplicationLogic.getApplicationLogicInstance().bundle.getString("switchSecuredSession.warningMessage"), false);

					moveAddress(ipAddress, ipListInProgress, ipListFinishedError);
					switchUpdateInfo.setSwitchUpdateStatus(1);
				}

			} else {
				switchUpdateInfo.setSwitchUpdateAdditionalMessage(ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt859")); //$NON-NLS-1$
				EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt859"), false);

				moveAddress(ipAddress, ipListInProgress, ipListFinishedError);
				switchUpdateInfo.setSwitchUpdateStatus(1);
			}
		} else {
			switchUpdateInfo.setSwitchUpdateAdditionalMessage(ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt860")); //$NON-NLS-1$
			EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR,
					ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt860"), false);

			moveAddress(ipAddress, ipListInProgress, ipListFinishedError);
			switchUpdateInfo.setSwitchUpdateStatus(1);
		}
		return init_test;
	}
	
	
	
	/**
	 * Uploads the firmware file to one device over TFTP and returns true only for result code 0; a
	 * device missing from the list counts as a failed upload.
	 */
	private boolean command_PushFirmware(SwitchUpdateInfo switchUpdateInfo, String ipAddress, int attempt){
		boolean push_status = false;
		
		DeviceObject deviceObject = DevicesList.getDevicesListInstance().getDeviceObject(ipAddress);
		
		if(deviceObject!=null){
        	deviceObject.setDeviceStatus(DeviceTypeAndStatus.STATUS_FIRMWARE_UPDATE, true);
        	
        	switchUpdateInfo.setSwitchUpdateAdditionalMessage(ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt4"));
			TftpClient tftpClient = new TftpClient(ipAddress, this_obj.firmware.getAbsolutePath()); // start
																				// sending
																				// process
			
			int messageCode = tftpClient.sendFile();
			
			// An unknown result code stores null as the TFTP message.
			switchUpdateInfo.setTftpClientMessage(msg.get(messageCode));
			switchUpdateInfo.setSwitchUpdateAdditionalMessage(ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt13"));
			
			
        	push_status = (messageCode==0)?true:false;
        	
		}
		
		// Only the last attempt (attempt 0) records the failure; earlier failures leave the
		// address in progress for the next retry.
		if(!push_status && attempt==0){
			EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, "Could not upload the firmware file", false);
			moveAddress(ipAddress, ipListInProgress, ipListFinishedError);
			switchUpdateInfo.setSwitchUpdateAdditionalMessage("Could not upload the firmware file");
			switchUpdateInfo.setSwitchUpdateStatus(1);
		}
		
		return push_status;
	}
	
	
	/**
	 * Reads the device's revision after the upload and compares it with the one saved by
	 * command_Init. Returns true once the device has answered, whether or not the revision
	 * changed; false means no answer.
	 */
	private boolean command_CheckFirmwareInstallStatus(SwitchUpdateInfo switchUpdateInfo, String ipAddress, int attempt){
		boolean update_status = false;
		
		DeviceObject deviceObject = DevicesList.getDevicesListInstance().getDeviceObject(ipAddress);
		
		
		if(deviceObject!=null){
        	
        	byte[] m_frame = null;
		    try {
		    	DeviceSelvevioUdpGetSetData udpOp = new DeviceSelvevioUdpGetSetData(deviceObject);
		    	
		    	// The hardware switch info frame is read inside a secured session; any exception
		    	// is logged and leaves m_frame null, which counts as no answer.
		    	udpOp.startSecuredSession(-1, false);
		    	m_frame = udpOp.getHardwareSwitchInfo();
				udpOp.closeSecuredSession();
			} catch (Exception e){
				NmpLogManager.getLogManager().debugLog(e);
			}

		    
		    if(m_frame!=null){
		    	// Stores the frame as the device's M data, so getUdpData below reads the fresh
		    	// SREV.
		    	deviceObject.setDeviceUdpDataFrame("M", m_frame, false); // put M type frame in device's data object
		    					
		    	
		    	String currentFirmwareString = deviceObject.getUdpData("M", "SREV"); //$NON-NLS-1$ //$NON-NLS-2$
		    	
		    	switchUpdateInfo.setSwitchNewFirmware(currentFirmwareString);
		    	
				// If the revision read now differs from the one saved before the upload, the
				// update counts as done; the same text before and after counts as failed.
				if (!switchUpdateInfo.getSwitchOldFirmware().equals(switchUpdateInfo.getSwitchNewFirmware())){ // add message: firmware is updated
		    		switchUpdateInfo.setSwitchUpdateAdditionalMessage(ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt18"));
		    		EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_OK, ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt18"), false);
		    		switchUpdateInfo.setSwitchUpdateStatus(0);
		    		moveAddress(ipAddress, ipListInProgress, ipListFinishedOk);
				} else {														// add message: firmware update failed
					switchUpdateInfo.setSwitchUpdateAdditionalMessage(ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt19"));
					EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt19"), false);
					switchUpdateInfo.setSwitchUpdateStatus(1);
					moveAddress(ipAddress, ipListInProgress, ipListFinishedError);
				}
		    	
				// Set in both outcomes because the device answered, which stops further polling by
				// the UpdateTask.
				update_status = true;
				
		    } else
		    {
		    	System.out.println("could not get m frame"); //$NON-NLS-1$
		    }		    
        				
		}
		
		// Only the last attempt turns a missing answer into an error and marks the device
		// unavailable.
		if(!update_status && attempt == 0){
			EventManager.getEventManager().deviceEvent(deviceObject, EventsConfig.TYPE_DEVICE_FIRMWARE_ERROR, ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt698"), false);
			moveAddress(ipAddress, ipListInProgress, ipListFinishedError);
			switchUpdateInfo.setSwitchUpdateAdditionalMessage(ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt698"));
			switchUpdateInfo.setSwitchUpdateStatus(1);
			if(deviceObject!=null){
				deviceObject.setDeviceStatus(DeviceTypeAndStatus.STATUS_UNAVAILABLE, true);
			}
		} else if(update_status) {
			// After any answered check the device is set back to OK, even when the revision did
			// not change.
			deviceObject.setDeviceStatus(DeviceTypeAndStatus.STATUS_OK, true);
			
		}
		
		return update_status;
	}


}
