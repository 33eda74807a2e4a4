package com.selvevio.client_server.server.launcher.websockets.firmwareProgressTester;

import com.selvevio.device.xmlG6Switches.firmwareUpdate.G6FirmwareProgressTester;
import com.selvevio.log.NmpLogManager;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the firmware write progress web socket clients and sends them the write's state.
 */
public class FirmwareProgressTesterServletController {

	private static FirmwareProgressTesterServletController instance;

	/**
	 * Copy-on-write, so updateClient can drop a closed client while a broadcast iterates over a
	 * snapshot.
	 */
	private final List<FirmwareProgressTesterSocket> clients = new CopyOnWriteArrayList<>();

	private FirmwareProgressTesterServletController() {
	}

	public static synchronized FirmwareProgressTesterServletController getInstance() {
		if (instance == null)
			instance = new FirmwareProgressTesterServletController();
		return instance;
	}

	public List<FirmwareProgressTesterSocket> getClients() {
		return clients;
	}

	public void addClient(FirmwareProgressTesterSocket client) {
		if (!clients.contains(client))
			clients.add(client);
	}

	public void removeClient(FirmwareProgressTesterSocket client) {
		clients.remove(client);
	}

	/** Sends message to every connected client. */
	public void updateWebSocketClients(String message) {
		for (FirmwareProgressTesterSocket client : clients)
			updateClient(client, message);
	}

	/** Sends message to the client; a client whose session is gone is dropped. */
	public void updateClient(FirmwareProgressTesterSocket client, String message) {
		// The send does not wait for delivery. An exception is logged at debug level, so the other
		// clients still get the message.
		try {
			if (client.getSession() != null && client.getSession().isOpen())
				client.getSession().getRemote().sendStringByFuture(message);
			else
				clients.remove(client);
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}

	/** The tester last started; its progress answers the clients' requests. */
	private volatile G6FirmwareProgressTester firmwareProgressTester;

	/**
	 * Null until setFirmwareProgressTester has been called.
	 */
	public G6FirmwareProgressTester getFirmwareProgressTester() {
		return firmwareProgressTester;
	}

	/**
	 * The field is volatile, so a tester set on one thread is seen by other threads. A new tester
	 * replaces the last one.
	 */
	public void setFirmwareProgressTester(G6FirmwareProgressTester firmwareProgressTester) {
		this.firmwareProgressTester = firmwareProgressTester;
	}

	/** One state of the firmware write: key (progressEnabled, updateLogText) and its value. */
	public void updateFirmwareProgressStatus(String key, Object value) {
		// For example ("progressEnabled", true) gives {"progressEnabled":true}.
		updateWebSocketClients(new JSONObject().put(key, value).toString());
	}
}
