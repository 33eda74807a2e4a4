package com.selvevio.client_server.server.syslog.syslog4j.server;

import com.selvevio.client_server.server.syslog.syslog4j.server.impl.net.udp.UDPNetSyslogServer;

/**
 * Creates syslog servers, each running in its own thread, and stops them.
 */
public class SyslogServer {

	private SyslogServer() {
	}

	/**
	 * Creates a server for the protocol with the configuration and starts its thread.
	 *
	 * @param protocol "udp" (the only protocol served)
	 */
	public static SyslogServerIF createThreadedInstance(String protocol, SyslogServerConfigIF config) {
		SyslogServerIF server;
		if ("udp".equalsIgnoreCase(protocol)) {
			// The server keeps the protocol name in lower case.
			server = new UDPNetSyslogServer(protocol.toLowerCase(), config);
		} else {
			throw new IllegalArgumentException("Syslog server protocol not supported: " + protocol);
		}
		// A daemon thread, so a running server does not keep the JVM alive.
		Thread thread = new Thread(server, "SyslogServer: " + protocol);
		thread.setDaemon(true);
		thread.start();
		return server;
	}

	/**
	 * Stops the server; its thread ends once the socket is closed.
	 */
	public static void destroyInstance(SyslogServerIF syslogServer) {
		if (syslogServer != null) {
			syslogServer.shutdown();
		}
	}
}
