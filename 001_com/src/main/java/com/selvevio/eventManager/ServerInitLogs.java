package com.selvevio.eventManager;

import com.selvevio.log.NmpLogManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the messages the server's parts write while starting (and when they are restarted),
 * so that clients can show how the start went. The messages also go to the program log.
 */
public class ServerInitLogs {

	private static ServerInitLogs instance = null;

	/**
	 * Grows for the instance's lifetime, since no method removes messages.
	 */
	private final List<ServerInitLog> logs = new ArrayList<ServerInitLog>();

	private ServerInitLogs() {
	}

	public static synchronized ServerInitLogs getServerInitLogs() {
		if (instance == null) {
			instance = new ServerInitLogs();
		}
		return instance;
	}

	public void addMessage(EventsConfig.Relevance relevance, EventsConfig.Severity severity, String message) {
		// Every access to the list holds its lock, so messages can be added while another thread
		// copies it.
		synchronized (logs) {
			logs.add(new ServerInitLog(System.currentTimeMillis(), relevance, severity, message));
		}
		// Logged outside the lock. Without a logger the message is kept only in the list.
		java.util.logging.Logger logger = NmpLogManager.getLogManager().getEventManagerLogger();
		if (logger != null) {
			logger.info(relevance + " " + severity + ": " + message);
		}
	}

	/** @return a copy of the messages, oldest first */
	public List<ServerInitLog> getServerInitLogsList() {
		synchronized (logs) {
			return new ArrayList<ServerInitLog>(logs);
		}
	}
}
