package com.selvevio.client_server.server.launcher.websockets.tree;

import com.selvevio.log.NmpLogManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the building tree web socket clients and sends them the tree changes.
 */
public class TreeServletController {

	private static TreeServletController instance;

	/**
	 * Copy-on-write, so updateClient can remove a client while a broadcast iterates over a
	 * snapshot.
	 */
	private final List<TreeSocket> clients = new CopyOnWriteArrayList<>();

	private TreeServletController() {
	}

	public static synchronized TreeServletController getInstance() {
		if (instance == null)
			instance = new TreeServletController();
		return instance;
	}

	public List<TreeSocket> getClients() {
		return clients;
	}

	public void addClient(TreeSocket client) {
		if (!clients.contains(client))
			clients.add(client);
	}

	public void removeClient(TreeSocket client) {
		clients.remove(client);
	}

	/** Sends message to every connected client. */
	public void updateWebSocketClients(String message) {
		for (TreeSocket client : clients)
			updateClient(client, message);
	}

	/** Sends message to the client; a client whose session is gone is dropped. */
	public void updateClient(TreeSocket client, String message) {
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
