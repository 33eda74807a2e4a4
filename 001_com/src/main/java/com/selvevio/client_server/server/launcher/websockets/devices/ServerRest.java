package com.selvevio.client_server.server.launcher.websockets.devices;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The JSON the devices web socket sends.
 */
public class ServerRest {

	/** The devices as a JSON array of {address, name, type, status}. */
	public static String devicesToJSON(List<Device> devices) {
		JSONArray array = new JSONArray();
		for (Device device : devices)
			array.put(new JSONObject().put("address", device.getAddress()).put("name", device.getName())
					.put("type", device.getType()).put("status", device.getStatus()));
		return array.toString();
	}
}
