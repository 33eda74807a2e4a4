package com.selvevio.tools.services.logic.deviceSupport;

import com.selvevio.deviceDataBeans.DeviceObject;

/** Tells whether a device takes part in a service, whose status then depends on its polling. */
public class DeviceService {

	/**
	 * True only when one of the lists filled by the last pairing is non-empty.
	 */
	public static boolean isServiceDevice(DeviceObject device) {
		return device != null && ((device.parentServices != null && !device.parentServices.isEmpty())
				|| (device.parentServiceInService != null && !device.parentServiceInService.isEmpty()));
	}
}
