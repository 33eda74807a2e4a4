package com.selvevio.client_server.server.launcher.websockets.devices;

import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the managed devices of the server's device list for the devices web socket.
 */
public class DeviceDAO {

	public static List<Device> findDevices() {
		List<Device> devices = new ArrayList<Device>();
		// Builds a new Device for each entry on every call, in the order the map's values are
		// iterated.
		for (DeviceObject device : DevicesList.getDevicesListInstance().getLogicTree().getDevicesList().values())
			devices.add(new Device(device));
		return devices;
	}
}
