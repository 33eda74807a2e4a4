package com.selvevio.client_server.server.syslog.syslog4j.server;

import java.io.Serializable;
import java.net.SocketAddress;

/**
 * Receives the events of a syslog server that has no sessions (UDP): each message on its own.
 */
public interface SyslogServerSessionlessEventHandlerIF extends Serializable {

	/** Called once when the server starts. */
	void initialize(SyslogServerIF syslogServer);

	/** Called for each received message; socketAddress is the sender's address. */
	void event(SyslogServerIF syslogServer, SocketAddress socketAddress, SyslogServerEventIF event);

	/** Called when receiving fails; socketAddress is null when no sender is known. */
	void exception(SyslogServerIF syslogServer, SocketAddress socketAddress, Exception exception);

	/** Called once when the server shuts down. */
	void destroy(SyslogServerIF syslogServer);
}
