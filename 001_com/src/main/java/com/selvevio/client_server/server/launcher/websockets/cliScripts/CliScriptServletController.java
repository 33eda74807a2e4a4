package com.selvevio.client_server.server.launcher.websockets.cliScripts;

import com.selvevio.log.NmpLogManager;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the CLI script web socket clients and sends them a script run's start, progress, device rows and end.
 */
public class CliScriptServletController {

	private static CliScriptServletController instance;

	/**
	 * Copy-on-write, so dropping a closed client inside updateWebSocketClients does not disturb
	 * the loop, which works on a snapshot.
	 */
	private final List<CliScriptSocket> clients = new CopyOnWriteArrayList<>();

	private CliScriptServletController() {
	}

	public static synchronized CliScriptServletController getInstance() {
		if (instance == null)
			instance = new CliScriptServletController();
		return instance;
	}

	public List<CliScriptSocket> getClients() {
		return clients;
	}

	public void addClient(CliScriptSocket client) {
		if (!clients.contains(client))
			clients.add(client);
	}

	public void removeClient(CliScriptSocket client) {
		clients.remove(client);
	}

	/** Sends message to every connected client. */
	public void updateWebSocketClients(String message) {
		for (CliScriptSocket client : clients)
			updateClient(client, message);
	}

	/** Sends message to the client; a client whose session is gone is dropped. */
	public void updateClient(CliScriptSocket client, String message) {
		// The send does not wait for delivery. An exception is logged at debug level, and the next
		// client is still served.
		try {
			if (client.getSession() != null && client.getSession().isOpen())
				client.getSession().getRemote().sendStringByFuture(message);
			else
				clients.remove(client);
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}

	/** A CLI script run started (running = true). */
	public void updateCliScriptStart(boolean running) {
		updateWebSocketClients(new JSONObject().put("scriptStarted", running).toString());
	}

	/** The run's total progress in percent; -1 when it failed. */
	public void updateCliScriptProgress(int progress) {
		// For example 40 gives {"progress":40}, and a failed run gives {"progress":-1}.
		updateWebSocketClients(new JSONObject().put("progress", progress).toString());
	}

	/** One device's row: key (actionLog, actionMessage, actionState) and its value. */
	public void updateCliScriptTableStatus(String ipAddress, String key, Object value) {
		// The key is put after ipAddress, so a key named ipAddress would replace the address.
		// Every client gets every device's row.
		updateWebSocketClients(new JSONObject().put("ipAddress", ipAddress).put(key, value).toString());
	}

	public void updateCliScriptFinished() {
		updateWebSocketClients(new JSONObject().put("scriptFinished", true).toString());
	}
}
