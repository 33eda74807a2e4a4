package com.selvevio.client_server.server.launcher.websockets.devices;

import com.selvevio.deviceDataBeans.DeviceObject;

/**
 * A managed device as the devices web socket sends it: address, name, type and status.
 */
public class Device {

	private final String address;
	private final String name;
	private final int type;
	private final int status;

	public Device(DeviceObject device) {
		this.address = device.getDeviceAddress();
		this.name = device.getDeviceName();
		this.type = device.getDeviceType();
		this.status = device.getDeviceStatus();
	}

	public String getAddress() {
		return address;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public int getStatus() {
		return status;
	}
}
