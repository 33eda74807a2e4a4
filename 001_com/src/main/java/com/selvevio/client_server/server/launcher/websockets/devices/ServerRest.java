package com.selvevio.client_server.server.launcher.websockets.devices;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The JSON the devices web socket sends.
 */
public class ServerRest {

	/** The devices as a JSON array of their summaries, in the form a device's update is pushed. */
	public static String devicesToJSON(List<Device> devices) {
		JSONArray array = new JSONArray();
		// org.json builds each object from the Device's public getters, so the keys follow
		// DeviceSummary's getter names.
		for (Device device : devices)
			array.put(new JSONObject(device));
		return array.toString();
	}
}
