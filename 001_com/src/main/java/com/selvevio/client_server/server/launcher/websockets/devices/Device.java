package com.selvevio.client_server.server.launcher.websockets.devices;

import com.selvevio.client_server.server.restApi.model.nmp.device.DeviceSummary;
import com.selvevio.deviceDataBeans.DeviceObject;

/**
 * A managed device as the devices web socket sends it: the summary row that DevicesLogicTree also
 * pushes to the socket's clients when the device's state changes.
 */
public class Device extends DeviceSummary {

	/**
	 * Adds no fields, so it serializes exactly as its DeviceSummary.
	 */
	public Device(DeviceObject device) {
		super(device);
	}
}
