package com.selvevio.client_server.server.launcher.websockets.alarmsEventsCenter;

import com.selvevio.log.NmpLogManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the alarms and events center web socket clients and tells them when alarms or events change.
 */
public class AECServletController {

	/**
	 * Created lazily by getInstance, so one controller serves every alarm and event page.
	 */
	private static AECServletController instance;

	/**
	 * Copy-on-write, so updateClient can remove a client while a broadcast loop runs over a
	 * snapshot of the list.
	 */
	private final List<AECSocket> clients = new CopyOnWriteArrayList<>();

	private AECServletController() {
	}

	public static synchronized AECServletController getInstance() {
		if (instance == null)
			instance = new AECServletController();
		return instance;
	}

	public List<AECSocket> getClients() {
		return clients;
	}

	public void addClient(AECSocket client) {
		if (!clients.contains(client))
			clients.add(client);
	}

	public void removeClient(AECSocket client) {
		clients.remove(client);
	}

	/** Sends message to every connected client. */
	public void updateWebSocketClients(String message) {
		for (AECSocket client : clients)
			updateClient(client, message);
	}

	/** Sends message to the client; a client whose session is gone is dropped. */
	public void updateClient(AECSocket client, String message) {
		// The send does not wait for delivery. An exception from one client is logged at debug
		// level, and a broadcast goes on to the others.
		try {
			if (client.getSession() != null && client.getSession().isOpen())
				client.getSession().getRemote().sendStringByFuture(message);
			else
				clients.remove(client);
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}

	/** Page type of a client showing the active alarms. */
	public static final int CLIENT_ALARMS = 1;
	/** Page type of a client showing the events. */
	public static final int CLIENT_EVENTS = 2;

	/** Tells the clients of the given page type (CLIENT_ALARMS or CLIENT_EVENTS) that their data changed. */
	public void updateWebSocketClients(int clientType) {
		// Any type other than CLIENT_ALARMS is sent as events; type 1 gives {"update":"alarms"}.
		String message = new org.json.JSONObject().put("update", clientType == CLIENT_ALARMS ? "alarms" : "events").toString();
		for (AECSocket client : getClients()) {
			if (client.getClientType() == clientType && client.getSession() != null && client.getSession().isOpen())
				client.getSession().getRemote().sendStringByFuture(message);
		}
	}
}
