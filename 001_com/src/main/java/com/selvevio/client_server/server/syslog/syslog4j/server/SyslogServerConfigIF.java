package com.selvevio.client_server.server.syslog.syslog4j.server;

import java.util.List;

/**
 * Configuration of a syslog server: the address and port it listens on and its event handlers.
 */
public interface SyslogServerConfigIF {

	String getHost();

	void setHost(String host);

	int getPort();

	void setPort(int port);

	/**
	 * Every received message is handed to these handlers in list order.
	 */
	List<SyslogServerSessionlessEventHandlerIF> getEventHandlers();

	void addEventHandler(SyslogServerSessionlessEventHandlerIF eventHandler);

	void removeAllEventHandlers();
}
