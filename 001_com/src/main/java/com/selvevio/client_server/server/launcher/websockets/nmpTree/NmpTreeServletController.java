package com.selvevio.client_server.server.launcher.websockets.nmpTree;

import com.selvevio.log.NmpLogManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the NMP device tree web socket clients and sends them tree changes (such as the device list being unlocked).
 */
public class NmpTreeServletController {

	private static NmpTreeServletController instance;

	/**
	 * Copy-on-write, so updateClient can remove a client while a broadcast iterates over a
	 * snapshot.
	 */
	private final List<NmpTreeSocket> clients = new CopyOnWriteArrayList<>();

	private NmpTreeServletController() {
	}

	public static synchronized NmpTreeServletController getInstance() {
		if (instance == null)
			instance = new NmpTreeServletController();
		return instance;
	}

	public List<NmpTreeSocket> getClients() {
		return clients;
	}

	public void addClient(NmpTreeSocket client) {
		if (!clients.contains(client))
			clients.add(client);
	}

	public void removeClient(NmpTreeSocket client) {
		clients.remove(client);
	}

	/** Sends message to every connected client. */
	public void updateWebSocketClients(String message) {
		for (NmpTreeSocket client : clients)
			updateClient(client, message);
	}

	/** Sends message to the client; a client whose session is gone is dropped. */
	public void updateClient(NmpTreeSocket client, String message) {
		// Does not wait for delivery. A client without an open session is dropped, and an
		// exception is logged so the broadcast goes on.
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
