package com.selvevio.client_server.server.launcher.websockets.firmwareUpdate;

import com.selvevio.log.NmpLogManager;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the firmware update web socket clients and sends them the update procedure's state, the switches' rows and the total progress.
 */
public class FirmwareUpdateServletController {

	private static FirmwareUpdateServletController instance;

	/**
	 * Copy-on-write, so removing a closed client during a broadcast is allowed; the loop sees a
	 * snapshot.
	 */
	private final List<FirmwareUpdateSocket> clients = new CopyOnWriteArrayList<>();

	private FirmwareUpdateServletController() {
	}

	public static synchronized FirmwareUpdateServletController getInstance() {
		if (instance == null)
			instance = new FirmwareUpdateServletController();
		return instance;
	}

	public List<FirmwareUpdateSocket> getClients() {
		return clients;
	}

	public void addClient(FirmwareUpdateSocket client) {
		if (!clients.contains(client))
			clients.add(client);
	}

	public void removeClient(FirmwareUpdateSocket client) {
		clients.remove(client);
	}

	/** Sends message to every connected client. */
	public void updateWebSocketClients(String message) {
		for (FirmwareUpdateSocket client : clients)
			updateClient(client, message);
	}

	/** Sends message to the client; a client whose session is gone is dropped. */
	public void updateClient(FirmwareUpdateSocket client, String message) {
		// The send is asynchronous. An exception is logged at debug level, and the loop goes on to
		// the other clients.
		try {
			if (client.getSession() != null && client.getSession().isOpen())
				client.getSession().getRemote().sendStringByFuture(message);
			else
				clients.remove(client);
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}

	/**
	 * Volatile, so a reader on another thread sees the last value written.
	 */
	private volatile boolean processStarted = false;
	/**
	 * Starts at 0 and keeps the last value across procedures until the next total progress is
	 * sent.
	 */
	private volatile Object totalProgress = 0;

	public boolean isProcessStarted() {
		return processStarted;
	}

	/** A firmware update procedure started (true) or ended (false). */
	public void updateFirmwareProcessStatus(boolean started) {
		// Set before broadcasting, so a client that reads isProcessStarted during the send already
		// sees the new state.
		processStarted = started;
		updateWebSocketClients(new JSONObject().put("processStarted", started).toString());
	}

	public void updateFirmwareProcedureFinished() {
		// Clears processStarted the way updateFirmwareProcessStatus(false) does, but sends
		// procedureFinished instead of processStarted.
		processStarted = false;
		updateWebSocketClients(new JSONObject().put("procedureFinished", true).toString());
	}

	/** One switch's row: key (updateStatus, oldVersion, newVersion, message, progress) and its value. */
	public void updateFirmwareTableStatus(String ipAddress, String key, Object value) {
		updateWebSocketClients(new JSONObject().put("ipAddress", ipAddress).put(key, value).toString());
	}

	public void updateFirmwareTotalProgress(String key, Object value) {
		// Stored before sending, so WebsocketConfiguration.getFirmwareUpdateProgress gives clients
		// that join later the last total.
		totalProgress = value;
		updateWebSocketClients(new JSONObject().put(key, value).toString());
	}

	/** The last total progress sent. */
	public Object getTotalProgress() {
		return totalProgress;
	}

	public void updateFirmwareTotalStatus(String key, Object value) {
		// Unlike updateFirmwareTotalProgress, nothing is stored; only clients connected now see
		// the value.
		updateWebSocketClients(new JSONObject().put(key, value).toString());
	}
}
