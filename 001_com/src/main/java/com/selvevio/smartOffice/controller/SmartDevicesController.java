package com.selvevio.smartOffice.controller;

import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.smartOffice.model.smartDevices.SmartDevice;
import com.selvevio.smartOffice.model.smartDevices.SmartDevicesModel;

/**
 * Keeps the list of smart devices (SmartDevicesModel) in step with the devices of the NMP: a
 * device of a smart office type is listed, one that is no longer such a device is dropped.
 */
public class SmartDevicesController {

	/**
	 * What updateSmartDevicesList did with a device.
	 */
	public enum SmartDeviceStatus {
		ADDED,
		UPDATED,
		REMOVED,
		NOT_SMART_DEVICE
	}

	private static SmartDevicesController smartDevicesController = null;

	private SmartDevicesController() {
	}

	/**
	 * Synchronized so that threads calling at the same time on first use all get the same
	 * instance.
	 */
	public static synchronized SmartDevicesController getSmartDevicesController() {
		if (smartDevicesController == null)
			smartDevicesController = new SmartDevicesController();
		return smartDevicesController;
	}

	public SmartDevicesModel getModel() {
		return SmartDevicesModel.getSmartDevicesModelInstance();
	}

	/**
	 * Lists a smart office device that is not listed yet (ADDED) or reports it as listed already
	 * (UPDATED); a listed device that is no longer a smart office device is dropped (REMOVED). A
	 * null device, or one that never was a smart device, gives NOT_SMART_DEVICE.
	 */
	public SmartDeviceStatus updateSmartDevicesList(DeviceObject deviceObject) {
		if (deviceObject == null)
			return SmartDeviceStatus.NOT_SMART_DEVICE;
		String ipAddress = deviceObject.getDeviceAddress();
		// The list is looked up by IP address. UPDATED only reports that an entry exists; the
		// entry itself is neither replaced nor changed.
		SmartDevice listed = getModel().getSmartDevice(ipAddress);
		if (deviceObject.isSmartOfficeDeviceType()) {
			if (listed != null)
				return SmartDeviceStatus.UPDATED;
			getModel().addSmartDevice(new SmartDevice(ipAddress));
			return SmartDeviceStatus.ADDED;
		}
		// A device that is not of a smart office type is removed only if it is listed; otherwise
		// nothing changes.
		if (listed != null) {
			removeSmartDevice(listed);
			return SmartDeviceStatus.REMOVED;
		}
		return SmartDeviceStatus.NOT_SMART_DEVICE;
	}

	public void removeSmartDevice(SmartDevice smartDevice) {
		if (smartDevice != null)
			getModel().removeSmartDevice(smartDevice);
	}
}
