package com.selvevio.client_server.server.syslog.syslog4j.server;

/**
 * A syslog server: receives syslog messages and hands each one to the event handlers of its
 * configuration. SyslogServer runs it in its own thread.
 */
public interface SyslogServerIF extends Runnable {

	/**
	 * In lower case for servers made by SyslogServer.
	 */
	String getProtocol();

	SyslogServerConfigIF getConfig();

	/**
	 * Stops receiving, releases the socket and destroys the event handlers.
	 */
	void shutdown();
}
