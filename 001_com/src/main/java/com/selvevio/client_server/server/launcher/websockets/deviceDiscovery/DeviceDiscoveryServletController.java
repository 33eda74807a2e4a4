package com.selvevio.client_server.server.launcher.websockets.deviceDiscovery;

import com.selvevio.client_server.server.launcher.websockets.dataPoints.ServerWebSockets;
import com.selvevio.log.NmpLogManager;

import java.util.List;

/**
 * Sends the devices found by a device discovery to the discovery web socket clients.
 */
public class DeviceDiscoveryServletController {

	private static DeviceDiscoveryServletController instance;

	/**
	 * This is ServerWebSockets.deviceDiscoverySockets itself, so adding or removing here changes
	 * that list too.
	 */
	private final List<DeviceDiscoverySocket> clients = ServerWebSockets.deviceDiscoverySockets;

	private DeviceDiscoveryServletController() {
	}

	public static synchronized DeviceDiscoveryServletController getInstance() {
		if (instance == null)
			instance = new DeviceDiscoveryServletController();
		return instance;
	}

	public List<DeviceDiscoverySocket> getClients() {
		return clients;
	}

	public void addClient(DeviceDiscoverySocket client) {
		if (!clients.contains(client))
			clients.add(client);
	}

	public void removeClient(DeviceDiscoverySocket client) {
		clients.remove(client);
	}

	/** Sends message to every connected client. */
	public void updateWebSocketClients(String message) {
		for (DeviceDiscoverySocket client : clients)
			updateClient(client, message);
	}

	/** Sends message to the client; a client whose session is gone is dropped. */
	public void updateClient(DeviceDiscoverySocket client, String message) {
		// The copy-on-write list lets a closed client be removed while updateWebSocketClients
		// iterates. A failing send is only logged.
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
