package com.selvevio.client_server.server.launcher.websockets.ipRangeScan;

import com.selvevio.log.NmpLogManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the IP range scan web socket clients and sends them each scanned address as it is found.
 */
public class IpRangeScanController {

	private static IpRangeScanController instance;

	/**
	 * Copy-on-write, so removing a closed client inside the loop below is allowed; the loop runs
	 * over a snapshot.
	 */
	private final List<IpRangeScanSocket> clients = new CopyOnWriteArrayList<>();

	private IpRangeScanController() {
	}

	public static synchronized IpRangeScanController getInstance() {
		if (instance == null)
			instance = new IpRangeScanController();
		return instance;
	}

	public void addClient(IpRangeScanSocket client) {
		if (!clients.contains(client))
			clients.add(client);
	}

	public void removeClient(IpRangeScanSocket client) {
		clients.remove(client);
	}

	/** Sends message to every connected client; a client whose session is gone is dropped. */
	public void updateWebSocketClients(String message) {
		for (IpRangeScanSocket client : clients) {
			try {
				// Each client gets its own try, so one failing send is logged and the other
				// clients still get the address.
				if (client.getSession() != null && client.getSession().isOpen())
					client.getSession().getRemote().sendStringByFuture(message);
				else
					clients.remove(client);
			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
		}
	}
}
