package com.selvevio.smartOffice.model.smartDevices;

import java.util.ArrayList;
import java.util.List;

/**
 * The smart devices (smart directors and modbus controllers) known to this NMP, one entry an IP
 * address.
 */
public class SmartDevicesModel {

	private static SmartDevicesModel smartDevicesModel = null;

	private final List<SmartDevice> smartDevices = new ArrayList<SmartDevice>();

	private SmartDevicesModel() {
	}

	/**
	 * synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized SmartDevicesModel getSmartDevicesModelInstance() {
		if (smartDevicesModel == null)
			smartDevicesModel = new SmartDevicesModel();
		return smartDevicesModel;
	}

	/**
	 * A copy, so callers may remove devices while they walk it.
	 */
	public synchronized List<SmartDevice> getSmartDevices() {
		return new ArrayList<SmartDevice>(smartDevices);
	}

	/**
	 * The device with this IP address, or null.
	 */
	public synchronized SmartDevice getSmartDevice(String ipAddress) {
		// A null address never matches, even a device stored with a null address.
		if (ipAddress == null)
			return null;
		for (SmartDevice smartDevice : smartDevices) {
			if (ipAddress.equals(smartDevice.getIpAddress()))
				return smartDevice;
		}
		return null;
	}

	public synchronized boolean addSmartDevice(SmartDevice smartDevice) {
		// A second device with an address already stored is refused, and the list stays unchanged.
		if (getSmartDevice(smartDevice.getIpAddress()) != null)
			return false;
		return smartDevices.add(smartDevice);
	}

	public synchronized boolean removeSmartDevice(SmartDevice smartDevice) {
		// Matches by IP address, so a different object with the same address removes the stored
		// one.
		return smartDevices.removeIf(device -> device.getIpAddress().equals(smartDevice.getIpAddress()));
	}
}
