/*
 * Holds the listen address and port that a UDP server binds once in run(), and the handler list
 * that the server reads again for every message. Defaults bind the wildcard address on port 514.
 */
package com.selvevio.client_server.server.syslog.syslog4j.server.impl.net.udp;

import com.selvevio.client_server.server.syslog.syslog4j.server.SyslogServerConfigIF;
import com.selvevio.client_server.server.syslog.syslog4j.server.SyslogServerSessionlessEventHandlerIF;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Configuration of a UDP syslog server; by default it listens on all addresses, port 514.
 */
public class UDPNetSyslogServerConfig implements SyslogServerConfigIF {

	private String host = "0.0.0.0";
	private int port = 514;
	/**
	 * Copy-on-write, so the server thread can iterate over the handlers while another thread adds
	 * or clears them. Each loop sees the list as it was when the loop began.
	 */
	private final List<SyslogServerSessionlessEventHandlerIF> eventHandlers = new CopyOnWriteArrayList<SyslogServerSessionlessEventHandlerIF>();

	@Override
	public String getHost() {
		return host;
	}

	@Override
	public void setHost(String host) {
		this.host = host;
	}

	@Override
	public int getPort() {
		return port;
	}

	@Override
	public void setPort(int port) {
		this.port = port;
	}

	@Override
	public List<SyslogServerSessionlessEventHandlerIF> getEventHandlers() {
		return eventHandlers;
	}

	@Override
	public void addEventHandler(SyslogServerSessionlessEventHandlerIF eventHandler) {
		eventHandlers.add(eventHandler);
	}

	@Override
	public void removeAllEventHandlers() {
		eventHandlers.clear();
	}
}
