package com.selvevio.client_server.server.launcher.websockets.deviceAction;

import com.selvevio.client_server.server.launcher.websockets.dataPoints.ServerWebSockets;
import com.selvevio.log.NmpLogManager;

import java.util.List;

/**
 * Sends the results of device actions (configuration, commands) to the device action web socket clients.
 */
public class DeviceActionController {

	private static DeviceActionController instance;

	/**
	 * This is the ServerWebSockets.deviceActionSockets list itself, so clients added here show up
	 * there and the reverse.
	 */
	private final List<DeviceActionSocket> clients = ServerWebSockets.deviceActionSockets;

	private DeviceActionController() {
	}

	public static synchronized DeviceActionController getInstance() {
		if (instance == null)
			instance = new DeviceActionController();
		return instance;
	}

	public List<DeviceActionSocket> getClients() {
		return clients;
	}

	public void addClient(DeviceActionSocket client) {
		if (!clients.contains(client))
			clients.add(client);
	}

	public void removeClient(DeviceActionSocket client) {
		clients.remove(client);
	}

	/** Sends message to every connected client. */
	public void updateWebSocketClients(String message) {
		for (DeviceActionSocket client : clients)
			updateClient(client, message);
	}

	/** Sends message to the clients of the user with this login. */
	public void updateWebSocketClient(String message, String user) {
		// A null user matches no client. A user with several open pages gets the message on each.
		for (DeviceActionSocket client : clients)
			if (user != null && user.equals(client.getLogin()))
				updateClient(client, message);
	}

	/** Sends message to the client; a client whose session is gone is dropped. */
	public void updateClient(DeviceActionSocket client, String message) {
		// The send is asynchronous. An exception is logged at debug level and does not stop a loop
		// over the other clients.
		try {
			if (client.getSession() != null && client.getSession().isOpen())
				client.getSession().getRemote().sendStringByFuture(message);
			else
				clients.remove(client);
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}
}
