package com.selvevio.device.fisecFm100;

import com.selvevio.deviceList.DevicesList;

import java.util.HashMap;
import java.util.Timer;

/**
 * Holds the timers that run the automatic measurements of FiSec FM100 devices, one per device
 * address. When the device list changes, the timers of devices that left the list are stopped;
 * at shutdown all of them are.
 */
public class AutoMeasurementHandler {

	/** measurement timer per device address */
	public static HashMap<String, Timer> devicesTask = new HashMap<String, Timer>();

	/**
	 * Created lazily by getInstance, which is synchronized so that only one instance is made.
	 */
	private static AutoMeasurementHandler instance = null;

	public static synchronized AutoMeasurementHandler getInstance() {
		if (instance == null) instance = new AutoMeasurementHandler();
		return instance;
	}

	/** Stops the measurements of devices that are no longer in the device list. */
	public synchronized void checkDevicesTask() {
		// Loops over a copy because entries are removed inside the loop. Removing while iterating
		// the map's own keySet would throw ConcurrentModificationException.
		for (String address : new HashMap<String, Timer>(devicesTask).keySet()) {
			if (!DevicesList.getDevicesListInstance().containsDevice(address)) {
				devicesTask.remove(address).cancel();
			}
		}
	}

	/** Stops all measurements. */
	public synchronized void shutdown() {
		// Every timer is cancelled before the map is emptied, so no measurement keeps running
		// unreferenced.
		for (Timer timer : devicesTask.values()) timer.cancel();
		devicesTask.clear();
	}
}
