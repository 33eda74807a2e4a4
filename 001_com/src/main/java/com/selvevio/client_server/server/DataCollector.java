/*
 * Polls managed network devices on a schedule and records changes in their availability and
 * transceiver readings to a database. A timer that ticks every 100 ms walks the device list and
 * turns each due device into a priority task through createPollTask. It hands that task to a
 * thread pool whose work queue orders tasks by due time, while queuedAddresses keeps at most one
 * pending task per address. Each task runs devicePollAction, which snapshots the UDP stats,
 * refreshes the device, raises events, sets the next due time and passes the snapshot to
 * saveDeviceStats. The flags isRunning and isSuspended gate every stage, and stopDevicesTimer and
 * shutDown discard the queue, the address set and the pool.
 */
package com.selvevio.client_server.server;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.ReleaseInfo;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.dbConnection.DbConnector;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceDataBeans.ModBusDeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.deviceOperationLogic.DeviceHttpGetSetData;
import com.selvevio.eventManager.EventManager;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.controller.SmartOfficeController;
import com.selvevio.tools.services.logic.VerifyServiceDevice;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

/**
 * Single shared instance reached through getDataCollector; the pool, queues and flags belong to
 * it.
 */
public class DataCollector {
/**
 * Created on the first getDataCollector call.
 */
private static DataCollector dataCollector = null;
private static Logger loggerDevicePoll = NmpLogManager.getLogManager().getLogger(NmpLogManager.DefaultLogger.DevicePoll);
private boolean isRunning = false;
private boolean isSuspended = false;
/**
 * Read only when startDevicesTimer builds the pool, so a new value takes effect only after
 * stopDevicesTimer and startDevicesTimer again.
 */
public int maxThreadsNonUser = 50;
/**
 * Counters reported by queueInfo; pool threads change them as tasks start and finish.
 */
private int currentInProgress = 0;
private long alreadyProcessed = 0;
//Timer parametars
private TimerTask devicesTimerTask = null;
private Timer devicesTimer = null;
//busines objects
private ThreadPoolExecutor threadPool = null;
/**
 * Work queue of the pool, ordered by ComparePriority. A forced poll with priority -2 sorts ahead
 * of every scheduled poll, whose priority is a due time in milliseconds.
 */
private PriorityBlockingQueue<java.lang.Runnable> queue = null;
/**
 * Addresses with a task that is waiting or running. An address is added in createPollTask and
 * removed in the task's finally block, which stops the 100 ms tick from queuing the same device
 * twice.
 */
private LinkedBlockingQueue<String> queuedAddresses = null;



/**
 * Ascending order by priority; with priorities 5000 and -2, the -2 task is taken first.
 */
private class ComparePriority<T extends RunWithPriority> implements Comparator<T> {
	public int compare(T o1, T o2) {
		return o1.getPriority().compareTo(o2.getPriority());
	}
}

private DataCollector() {
	
}

public static DataCollector getDataCollector() {
	if (dataCollector == null) { 
		dataCollector = new DataCollector();
	}
	return dataCollector;
}

/**
 * Only stores the value; an existing pool keeps its size.
 */
public void setMaxPollThreads(int maxPollThreads) {
	maxThreadsNonUser = maxPollThreads;
	loggerDevicePoll.info("" + maxPollThreads);
}

@SuppressWarnings({ "unchecked", "rawtypes" })
public void startDevicesTimer() {
	if (devicesTimerTask == null) {
		queue = new PriorityBlockingQueue<java.lang.Runnable>(50, new ComparePriority());
		queuedAddresses = new LinkedBlockingQueue<String>();
		threadPool = new ThreadPoolExecutor(maxThreadsNonUser, maxThreadsNonUser, 5, TimeUnit.SECONDS, queue);
		
		isRunning = true;
		isSuspended = false;
		devicesTimerTask =  new TimerTask() {
				@Override
				public void run() {
					// The flags are checked again at each step below so that a stop or suspend
					// takes effect partway through a tick.
					if ((!isSuspended) && (isRunning) && (DevicesList.getDevicesListInstance().getLogicTree().getDevicesList().size() > 0)) {
						// Works over a snapshot of the keys; a device removed meanwhile comes back
						// null from get and is skipped.
						Object [] keySet = DevicesList.getDevicesListInstance().getLogicTree().getDevicesList().keySet().toArray();
						for (int i = 0; i < keySet.length; i++) {
							DeviceObject dev =DevicesList.getDevicesListInstance().getLogicTree().getDevicesList().get(keySet[i]);
							if ((!isSuspended) && (isRunning)) {
								if (dev != null) {
									// Auto-refresh devices are polled when due; advancedCounter -2
									// marks a forced poll, which is accepted even without
									// auto-refresh.
									if ((dev.getAutoRefresh()) || (dev.advancedCounter == -2)) {
										if (queuedAddresses != null) {
											long currentTime = System.currentTimeMillis();
											// Due when advancedCounter is not later than now, so
											// -2 is always due. advancedCounter only moves forward
											// when a poll finishes, so the address check keeps
											// later ticks from queuing the same device again.
											if ((!isSuspended) && (isRunning) && (dev.advancedCounter <= currentTime) && (!queuedAddresses.contains(dev.getDeviceAddressx()))) {
												Runnable task = createPollTask(dev);
												loggerDevicePoll.finest(dev.getDeviceAddress() + ": createPollTask");
												if (((!isSuspended) && (isRunning)) && (task != null)) {
													runTask(task);
												}
											}
										}
									}
								}
							}
							// Session upkeep runs on the timer thread itself, even while
							// suspended. A loginStatusCounter of 0 only schedules the first
							// refresh; later ticks log in when that time has passed and schedule
							// the next one.
							if (dev != null) {
								if (dev.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML) { //update g6 devices sessions
									if ((dev.loginStatusCounter != 0) && (dev.loginStatusCounter <= System.currentTimeMillis())) {
										DeviceHttpGetSetData go = new DeviceHttpGetSetData(dev);
										go.login();
										dev.setG6NextLoginUpdate();
									}
									else if (dev.loginStatusCounter == 0) {
										dev.setG6NextLoginUpdate();
									}
								}
							}
						}
					}
				}
			};
		devicesTimer = new Timer("DevicePoll - Timer");
		// No initial delay, then every 100 ms.
		devicesTimer.schedule(devicesTimerTask, 0, 100);
	}
}

/**
 * Nulling the timer task lets a later startDevicesTimer build everything again.
 */
public void stopDevicesTimer() {
	isRunning = false;
	isSuspended = false;
	try {
		shutDown();
		if (devicesTimerTask != null) {
			devicesTimerTask.cancel();
			devicesTimer.cancel();
		}
		devicesTimerTask = null;
		devicesTimer = null;
	}
	catch (Exception e) {
		NmpLogManager.getLogManager().debugLog(e);
	}
}

/**
 * Tasks are dropped while suspended. An execute failure, such as rejection after shutDown, is only
 * logged.
 */
private void runTask(java.lang.Runnable task) {
	try {
		if (!isSuspended) {
			threadPool.execute(task);
		}
	}
	catch (Exception e) {
		NmpLogManager.getLogManager().debugLog(e);
	}
}


/**
 * shutdownNow interrupts running polls and discards waiting tasks. Running tasks check
 * queuedAddresses for null in their finally block because it is nulled here.
 */
public void shutDown() {
	isRunning = false;
	if (queue != null) {
		queue.clear();
		queue = null;
	}
	if (queuedAddresses != null) {
		queuedAddresses.clear();
		queuedAddresses = null;
	}
	if (threadPool != null) {
		threadPool.shutdownNow();
		threadPool = null;
	}
}

/**
 * Carries the due time that ComparePriority sorts on; every task this class submits to the pool is
 * of this kind.
 */
private abstract class RunWithPriority implements java.lang.Runnable {
	private Long priority = -1L;
	public RunWithPriority(Long prio) {
	    this.priority = prio;
	  }
	
	public Long getPriority() {
	    return priority;
	  }

}

/**
 * Registers the address before returning the task, so a second call for the same address returns
 * null until the task finishes. Also returns null when stopped, when suspended or when the address
 * is null.
 */
private java.lang.Runnable createPollTask(final DeviceObject device) {
	try {
		final String deviceAddress = device.getDeviceAddressx();
		if ((!isSuspended) && (isRunning) && (queuedAddresses != null) && (deviceAddress != null) && (!queuedAddresses.contains(deviceAddress))) {
			queuedAddresses.add(deviceAddress);
			// The priority is the device's due time at creation, or -2 for a forced poll.
			Runnable task = new RunWithPriority(new Long(device.advancedCounter)) {
				public void run() {
					loggerDevicePoll.finest(deviceAddress);
					// A task that starts after a stop or suspend returns without polling.
					if ((isRunning) && (!isSuspended)) {
						currentInProgress++;
						try {
							if (device != null) {
								loggerDevicePoll.finest(deviceAddress + ": start poll action, currentInProgress = " + currentInProgress + ", alreadyProcessed = " + alreadyProcessed);
								devicePollAction(device);
							}
						}
						finally {
							if (queuedAddresses != null) {
								queuedAddresses.remove(deviceAddress);
							}
							currentInProgress--;
							alreadyProcessed++;
						}
					}
				}
			};
			return task;
		}
		else {
			// Also reached when stopped, suspended or the address is null; the logged flag shows
			// whether a duplicate was the cause.
			loggerDevicePoll.warning(deviceAddress + ": poll task not created, is already at the queue = " + queuedAddresses.contains(deviceAddress));
			return null;
		}
	}
	catch (Exception e) {
		loggerDevicePoll.severe(device.getDeviceAddress() + ": " + e.getMessage());
		return null;
	}
	
}

/**
 * Polls the devices of the given nodes in a separate thread.
 * @param treeNodes
 */
public void startGroupPolling(final ArrayList<DevicesLogicTree.TreeNode> treeNodes) {
	// Polls on a new thread of its own, outside the pool, without the address check or the running
	// flags.
	if (treeNodes != null) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				loggerDevicePoll.finest("treeNodes size = " + treeNodes.size());
				pollDevicesGroup(treeNodes);
			}
		});
		t.start();
		t.setName("GroupPooling");
	}
}

/**
 * Device nodes are polled one after another on the calling thread. Non-device nodes with children
 * are expanded through getChildDeviceNodesList and handled recursively.
 */
private void pollDevicesGroup(ArrayList<DevicesLogicTree.TreeNode> treeNodes) {
	if (treeNodes != null) {
		for (int i = 0; i < treeNodes.size(); i++) {
			if (treeNodes.get(i).isDevice() && (treeNodes.get(i).getDeviceObject() != null)) {
				devicePollAction(treeNodes.get(i).getDeviceObject());
			}
			else if (!treeNodes.get(i).isDevice() && !(treeNodes.get(i).getChildNodesCount() == 0)) {
				ArrayList<DevicesLogicTree.TreeNode> devicesList = new ArrayList<DevicesLogicTree.TreeNode>();
				treeNodes.get(i).getChildDeviceNodesList(devicesList);
				pollDevicesGroup(devicesList);
			}
		}
	}
}

/**
 * Setting -2 gives the task top priority and makes the timer pick the device up later if no task
 * is created now. If a task for the address is already queued, that task stands.
 */
public void pollRequest(DeviceObject device) {
	loggerDevicePoll.info(device.getDeviceAddress() + ": force poll");
	device.advancedCounter = -2;
	java.lang.Runnable task = createPollTask(device);
	if (task != null) {
		runTask(task);
	}
}

/**
 * Unmanaged devices are reset and rescheduled. The broadcast address returns without polling and
 * keeps its old due time.
 */
public void devicePollAction(DeviceObject device) {
	loggerDevicePoll.info(device.getDeviceAddress() + ": isManaged = " + device.isManaged());
	String deviceAddress = "";
	if ((device == null) || (!device.isManaged())
		|| (device.getDeviceAddress().equals("255.255.255.255"))) {
		
		if (!device.isManaged()) {
			device.setAlarmIndicator(false);
			device.setDeviceType(-1);
			device.setDeviceStatus(DeviceTypeAndStatus.STATUS_NO_STATUS, false);
			// A positive interval counts minutes plus a jitter of 0 to 60 s in 10 s steps; an
			// interval of 5 gives 300000 to 360000 ms. Zero or less counts seconds with the sign
			// flipped: -30 gives 30000 ms and 0 makes the device due at once.
			int interval_ms = (device.getAutoRefreshInterval() > 0) ? 
					(60000 * device.getAutoRefreshInterval()) + (new Random().nextInt(7) * 10000)
					: (-1000) * device.getAutoRefreshInterval();
			// With auto-refresh off the device gets -1 and the tick skips it unless it is forced.
			device.advancedCounter = (device.getAutoRefresh()) ?
					System.currentTimeMillis() + interval_ms : -1;
			
		}
		return;
	}
	deviceAddress = device.getDeviceAddress();
	
	//Collect the current stats before the device is polled
	HashMap<String, Object> previousStats = null;
	// Taken before devicePoolData replaces the UDP data, so that saveDeviceStats can compare new
	// values against these. Availability uses the same -1/1 coding as saveDeviceStats.
	if (device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP) {
		previousStats = new HashMap<String, Object>();
		previousStats.put("availability", (device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_UNAVAILABLE) ? -1 : 1);
		if (device.checkDeviceUdpDataFrame("M")) {
			previousStats.put("temperature", Double.parseDouble(device.getUdpData("M", "TL")));
		}
		// Values are read per SFP index but stored per port number, so they can be matched across
		// polls even if the order of the indexes changes. A parse error stops the loop, and the
		// ports already stored stay in the map.
		if ((device.checkDeviceUdpDataFrame("4")) && (!device.getUdpData("4", "SFPCNT").equals("0"))) {
			int sfpCnt = 0;
			try {
				sfpCnt = Integer.parseInt(device.getUdpData("4", "SFPCNT"));
				for (int i = 0; i < sfpCnt; i++) {
					int port_no = Integer.parseInt(device.getUdpData("4", "SET" + i + "SFP_PN"));
					previousStats.put("SFP" + port_no + "_port_temp", Double.parseDouble(device.getUdpData("4", "SET" + i + "SFP_TEMP")));
					previousStats.put("SFP" + port_no + "_port_voltage", Double.parseDouble(device.getUdpData("4", "SET" + i + "SFP_VOLT")));
					previousStats.put("SFP" + port_no + "_port_bias", Double.parseDouble(device.getUdpData("4", "SET" + i + "SFP_BIAS")));
					previousStats.put("SFP" + port_no + "_port_rxpower", Double.parseDouble(device.getUdpData("4", "SET" + i + "SFP_RXPOW_dBm")));
					previousStats.put("SFP" + port_no + "_port_txpower", Double.parseDouble(device.getUdpData("4", "SET" + i + "SFP_TXPOW_dBm")));
				}
			}
			catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
		}
	}
	
	device.checkDeviceType(); // Update device object
	loggerDevicePoll.fine(device.getDeviceAddress() + ": confirmed device type = " + device.getDownloadDeviceType());
	final boolean isSBM = ReleaseInfo.getReleaseInfo().isSBM();

	// A type of -1 means the type was not confirmed, which is reported as a response error.
	if (device.getDeviceType() != -1) {
		// Admission happens twice: canBeSmartOfficeDeviceType decides whether to poll at all, then
		// isSmartOfficeDeviceType, checked after the poll, decides whether events and updates
		// follow. Outside the SBM release, or with sbmSupportsNonSbmDevices set to true, both
		// checks pass.
		if (!isSBM || //every device is accepted.
		ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("sbmSupportsNonSbmDevices", "false").equals("true") || //special property that allows all devices to register with this release
		(isSBM && device.canBeSmartOfficeDeviceType())) { //sbm - special case for other devices, depending on device type
			device.devicePoolData();
			if (!isSBM || //every device is accepted.
			ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("sbmSupportsNonSbmDevices", "false").equals("true") || //special property that allows all devices to register with this release
			(isSBM && device.isSmartOfficeDeviceType())) { //sbm - special case for other devices, depending on device type
				if (device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_UNAVAILABLE) { // offline device operation
					EventManager.getEventManager().deviceEvent(
							deviceAddress,
							EventsConfig.TYPE_DEVICE_RESPONSE_ERROR,
							ApplicationLogic.getApplicationLogicInstance().bundle
									.getString("msg.txt22_2"), true);
				} else {
					// online runtime events
					EventManager
							.getEventManager()
							.deviceEvent(
									deviceAddress,
									EventsConfig.TYPE_DEVICE_RESPONSE_OK,
									ApplicationLogic
											.getApplicationLogicInstance().bundle
											.getString("msg.txt22"), true);
				}
				// Modbus devices skip the service membership check.
				if (!(device instanceof ModBusDeviceObject)) {
					VerifyServiceDevice.verifyDeviceInParentServices(device);
				}
				if (isSBM) {
					SmartOfficeController.getSmartOfficeController().updateSmartDeviceStatus(
							device);
				}
			} else { //sbm - no assignments to Tree devices
				// logging event
				EventManager.getEventManager().deviceEvent(deviceAddress, EventsConfig.TYPE_DEVICE_STATUS_INFO, "Not Smart Office device. Ignored.", true);
				// Rejected devices are shown as unavailable, which saveDeviceStats then records as
				// availability -1.
				device.setDeviceStatus(DeviceTypeAndStatus.STATUS_UNAVAILABLE, false);
			}
		} else { //sbm - no assignments to Tree devices
			// logging event
			EventManager.getEventManager().deviceEvent(deviceAddress, EventsConfig.TYPE_DEVICE_STATUS_INFO, "Not Smart Office device. Ignored.", true);
			device.setDeviceStatus(DeviceTypeAndStatus.STATUS_UNAVAILABLE, false);
		}
	} else {
		// logging offline runtime event
		EventManager
				.getEventManager()
				.deviceEvent(
						deviceAddress,
						EventsConfig.TYPE_DEVICE_RESPONSE_ERROR,
						ApplicationLogic.getApplicationLogicInstance().bundle
								.getString("msg.txt22_2"), true);
		if (isSBM) {
			// In SBM, an unconfirmed device gets a status update only if it is assigned as a smart
			// device.
			if (SmartOfficeController.getSmartOfficeController().isDeviceAssignedAsSmartDevice(device)) { //block device if needed
				SmartOfficeController.getSmartOfficeController().updateSmartDeviceStatus(device);
			}
		}
	}
	// Same formula as for unmanaged devices. It is counted from the end of the poll, so slow polls
	// push the next one later.
	int interval_ms = (device.getAutoRefreshInterval() > 0) ? 
			(60000 * device.getAutoRefreshInterval()) + (new Random().nextInt(7) * 10000)
			: (-1000) * device.getAutoRefreshInterval();
	device.advancedCounter = (device.getAutoRefresh()) ?
			System.currentTimeMillis() + interval_ms : -1;
	
	saveDeviceStats(device, previousStats);
	}
/**
 * Inset statistics if some conditions are met
 * @param device
 * @param previousStats
 */
public void saveDeviceStats(DeviceObject device, HashMap<String, Object> previousStats) {
	int availability = (device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_UNAVAILABLE) ? -1 : 1;
	Timestamp time = new Timestamp(new Date().getTime());
	double temperature = 0.0;
	// Stays 0, so every port row carries module 0.
	int module_no = 0; 
	int port_no = 0;
	double port_temp = 0.0;
	double port_voltage = 0.0;
	double port_bias = 0.0;
	double port_rxpower = 0.0;
	double port_txpower = 0.0;
	 
	// Parallel lists: the statement at index q is bound with the parameters at the same index.
	ArrayList<String> queries = new ArrayList<String>();
	ArrayList<Object[]> queryParams = new ArrayList<Object[]>();
	if (device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP) {
		//Collect modul stats
		try {
			// A reading of -255 is stored as 0. If TL fails to parse, the outer catch skips this
			// device's rows entirely.
			temperature = Double.parseDouble(device.getUdpData("M", "TL"));
			if (temperature == -255)
				temperature = 0;
			
			boolean availabilityChanged = true;
			boolean temperatureChanged = true;
			
			//Calculate if changed
			if (previousStats != null) {
				try {
					// A device row is written if either value differs. Temperature uses exact
					// equality, so any change counts.
					if (previousStats.containsKey("availability")) if ((Integer)previousStats.get("availability") == availability) availabilityChanged = false;
					if (previousStats.containsKey("temperature")) if ((Double)previousStats.get("temperature") == temperature) temperatureChanged = false;
				}
				catch (Exception e) {
				}
			}
			if (availabilityChanged || temperatureChanged) {
				queries.add("INSERT INTO device_stats (IP, TIME, AVAILABILITY, TEMPERATURE) VALUES(?, ?, ?, ?)");
				queryParams.add(new Object[] {device.getDeviceAddressx(), time, availability, temperature});
			}
			
			//Collect port stats
			if ((device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP) && (device.checkDeviceUdpDataFrame("4")) && (!device.getUdpData("4", "SFPCNT").equals("0"))) {
				module_no = 0;
				int sfpCnt = 0;
				try {
					sfpCnt = Integer.parseInt(device.getUdpData("4", "SFPCNT"));
					for (int i = 0; i < sfpCnt; i++) {
						// Only ports reporting SFP_DETECT 1 are recorded.
						String detect = device.getUdpData("4", "SET" + i + "SFP_DETECT");  
						if (detect.equals("1")) {
							port_no = Integer.parseInt(device.getUdpData("4", "SET" + i + "SFP_PN"));
							port_temp = Double.parseDouble(device.getUdpData("4", "SET" + i + "SFP_TEMP"));
							port_voltage = Double.parseDouble(device.getUdpData("4", "SET" + i + "SFP_VOLT"));
							port_bias = Double.parseDouble(device.getUdpData("4", "SET" + i + "SFP_BIAS"));
							port_rxpower = Double.parseDouble(device.getUdpData("4", "SET" + i + "SFP_RXPOW_dBm"));
							port_txpower = Double.parseDouble(device.getUdpData("4", "SET" + i + "SFP_TXPOW_dBm"));
							
							//Calculate if changed
							boolean port_tempChanged = true;
							boolean port_voltageChanged = true;
							boolean port_biasChanged = true;
							boolean port_rxpowerChanged = true;
							boolean port_txpowerChanged = true;
							if (previousStats != null) {
								try {
									// Tolerances are 0.5 for temperature and both optical powers
									// and 0.2 for voltage and bias. With a previous temperature of
									// 40.0, a reading of 40.3 counts as unchanged, but a change in
									// any one value writes the whole row.
									if (previousStats.containsKey("SFP" + port_no + "_port_temp")) if (Math.abs((Double)previousStats.get("SFP" + port_no + "_port_temp") - port_temp) < 0.5) port_tempChanged = false;
									if (previousStats.containsKey("SFP" + port_no + "_port_voltage")) if (Math.abs((Double)previousStats.get("SFP" + port_no + "_port_voltage") - port_voltage) < 0.2) port_voltageChanged = false;
									if (previousStats.containsKey("SFP" + port_no + "_port_bias")) if (Math.abs((Double)previousStats.get("SFP" + port_no + "_port_bias") - port_bias) < 0.2) port_biasChanged = false;
									if (previousStats.containsKey("SFP" + port_no + "_port_rxpower")) if (Math.abs((Double)previousStats.get("SFP" + port_no + "_port_rxpower") - port_rxpower) < 0.5) port_rxpowerChanged = false;
									if (previousStats.containsKey("SFP" + port_no + "_port_txpower")) if (Math.abs((Double)previousStats.get("SFP" + port_no + "_port_txpower") - port_txpower) < 0.5) port_txpowerChanged = false;
								}
								catch (Exception e) {
									NmpLogManager.getLogManager().debugLog(e);
								}
							}
							if (port_tempChanged || port_voltageChanged || port_biasChanged || port_rxpowerChanged || port_txpowerChanged) {
								queries.add("INSERT INTO port_stats (IP, TIME, MODULE_NO, PORT_NO, TEMP, VOLTAGE, BIAS, RXPOWER, TXPOWER) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)");
								queryParams.add(new Object[] {device.getDeviceAddressx(), time, module_no, port_no,
										port_temp, port_voltage, port_bias, port_rxpower, port_txpower});
							}
						}
					}
				}
				catch (Exception e) {}
			}
		}
		catch (Exception e) {}
	}
	else {
		try {
			boolean availabilityChanged = true;
			//Calculate if changed
			if (previousStats != null) {
				try {
					// Devices that are not UDP switches record availability only, with temperature
					// left at 0.0.
					if (previousStats.containsKey("availability")) if ((Integer)previousStats.get("availability") == availability) availabilityChanged = false;
				}
				catch (Exception e) {
				}
			}
			if (availabilityChanged) {
				queries.add("INSERT INTO device_stats (IP, TIME, AVAILABILITY, TEMPERATURE) VALUES(?, ?, ?, ?)");
				queryParams.add(new Object[] {device.getDeviceAddressx(), time, availability, temperature});
			}
		}
		catch (Exception e) {}
	}
	//Database insert operations
	if (isRunning && (!isSuspended)) {
		if (queries != null) {
			if (queries.size() > 0) {
				Connection connection = DbConnector.getDbConnectorInstance().getDbConnection();
				if (connection != null) {
					// Statements run in order, and the first failure skips the rest. The
					// connection is closed in every case.
					try {
						for (int q = 0; q < queries.size(); q++) {
							PreparedStatement s = connection.prepareStatement(queries.get(q));
							try {
								Object[] params = queryParams.get(q);
								for (int p = 0; p < params.length; p++) {
									s.setObject(p + 1, params[p]);
								}
								s.executeUpdate();
							}
							finally {
								s.close();
							}
						}
					}
					catch (Exception e) {}
					finally {
						try {
							connection.close();
						}
						catch (Exception e) {}
					}
				}
			}
		}
	}
}

/**
 * While suspended, the tick queues nothing, runTask drops tasks, and queued tasks return without
 * polling.
 */
public void suspend(boolean suspend) {
	isSuspended = suspend;
	loggerDevicePoll.info(suspend + "");
}

/**
 * Drops waiting tasks and the address set; polls already running continue, and their later removal
 * of the address does no harm.
 */
public void clearTasksQueue() {
	try {
		if (queue != null) {
			queue.clear();
		}
		if (queuedAddresses != null) {
			queuedAddresses.clear();
		}
	}
	catch (Exception e) {
		
	}
}

/**
 * The address must be in the same form as getDeviceAddressx, which is the key used when queuing.
 */
public boolean isAtThePollQueue(String ip) {
	if (queuedAddresses != null) {
		if (queuedAddresses.contains(ip)) {
			return true;
		}
	}
	return false;
}

/**
 * Meant for use after startDevicesTimer, since shutDown leaves both queues null. "A Queue" counts
 * addresses waiting or running and "TQueue" counts tasks waiting in the pool.
 */
public String queueInfo() {
	return "A Queue: " + queuedAddresses.size() + ", TQueue: " + queue.size() + ", InProgress: " + currentInProgress + ", Procesed: " + alreadyProcessed;
}
}
