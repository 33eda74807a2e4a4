package com.selvevio.client_server.server.syslog.syslog4j.server;

/**
 * One received syslog message.
 */
public interface SyslogServerEventIF {

	/** @return the facility code (0 kern, 1 user, ... 23 local7), -1 when the message had no priority */
	int getFacility();

	/** @return the severity (0 emergency ... 7 debug) */
	int getLevel();

	/** @return the message text without priority, timestamp and host name */
	String getMessage();
}
