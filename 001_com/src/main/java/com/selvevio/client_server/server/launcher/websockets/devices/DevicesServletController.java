package com.selvevio.client_server.server.launcher.websockets.devices;

import com.selvevio.client_server.server.launcher.websockets.dataPoints.ServerWebSockets;
import com.selvevio.log.NmpLogManager;

import java.util.List;

/**
 * Keeps the devices web socket clients and sends them device summaries.
 */
public class DevicesServletController {

	private static DevicesServletController instance;

	/**
	 * This is ServerWebSockets.devicesSockets itself, shared with every other user of that list.
	 */
	private final List<DevicesSocket> clients = ServerWebSockets.devicesSockets;

	private DevicesServletController() {
	}

	public static synchronized DevicesServletController getInstance() {
		if (instance == null)
			instance = new DevicesServletController();
		return instance;
	}

	public List<DevicesSocket> getClients() {
		return clients;
	}

	public void addClient(DevicesSocket client) {
		if (!clients.contains(client))
			clients.add(client);
	}

	public void removeClient(DevicesSocket client) {
		clients.remove(client);
	}

	/** Sends message to every connected client. */
	public void updateWebSocketClients(String message) {
		for (DevicesSocket client : clients)
			updateClient(client, message);
	}

	/** Sends message to the client; a client whose session is gone is dropped. */
	public void updateClient(DevicesSocket client, String message) {
		// Does not wait on the send. A client with no open session is dropped, and an exception is
		// logged without ending the loop over the rest.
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
