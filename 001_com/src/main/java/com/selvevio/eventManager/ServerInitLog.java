/*
 * Immutable record of one start-up message: its time in milliseconds, relevance, severity and
 * text, all fixed by the constructor. ServerInitLogs creates one per message and hands copies of
 * its list to readers.
 */
package com.selvevio.eventManager;

/**
 * One message of the server start-up log (shown by the REST API at /server-init-logs).
 */
public class ServerInitLog {

	private final long timestamp;
	private final EventsConfig.Relevance relevance;
	private final EventsConfig.Severity severity;
	private final String message;

	public ServerInitLog(long timestamp, EventsConfig.Relevance relevance, EventsConfig.Severity severity, String message) {
		this.timestamp = timestamp;
		this.relevance = relevance;
		this.severity = severity;
		this.message = message;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public EventsConfig.Relevance getRelevance() {
		return relevance;
	}

	public EventsConfig.Severity getSeverity() {
		return severity;
	}

	public String getMessage() {
		return message;
	}
}
