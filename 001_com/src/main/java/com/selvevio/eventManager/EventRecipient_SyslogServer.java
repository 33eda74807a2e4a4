/*
 * Builds one syslog line for each flagged event and sends it. A socket is opened on first use and
 * kept for later events. Over TCP, each message goes over one kept connection followed by a
 * newline; over UDP, each message is sent as its own datagram. A send failure is logged and both
 * sockets are closed, so the next event opens new ones. Sending and closing are synchronized, so
 * unregister cannot close a socket during a send.
 */
package com.selvevio.eventManager;

import com.selvevio.log.NmpLogManager;

import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Forwards each event whose configuration has the syslog flag (EventsConfig.NOTIFY_SYSLOG_ENABLED)
 * to a syslog server as a BSD syslog message (RFC 3164), over UDP or TCP (octet framing by line).
 */
public class EventRecipient_SyslogServer extends EventRecipient {

	/** facility local0 */
	private static final int FACILITY = 16;

	private final String host;
	private final String protocol;
	private final int port;
	private DatagramSocket udpSocket = null;
	private Socket tcpSocket = null;
	private final SimpleDateFormat timestampFormat = new SimpleDateFormat("MMM dd HH:mm:ss", Locale.ENGLISH);

	public EventRecipient_SyslogServer(String recipient_id, String host, String protocol, int port) {
		super(recipient_id);
		this.host = host;
		this.protocol = protocol;
		this.port = port;
	}

	/** @return the syslog severity (0 emergency .. 7 debug) of an event severity */
	static int syslogSeverity(EventsConfig.Severity severity) {
		// Matches on the constant's name; any name not listed gives 7 (debug).
		switch (severity.name()) {
		case "EMERGENCY": return 0;
		case "ALERT": return 1;
		case "CRITICAL": return 2;
		case "ERROR": return 3;
		case "WARNING": return 4;
		case "NOTICE": return 5;
		case "INFO": return 6;
		default: return 7;
		}
	}

	@Override
	public synchronized void event(long timestamp, EventsConfig.Source event_source, String source_id, int event_type,
			EventsConfig.Relevance event_relevance, EventsConfig.Severity event_severity, long event_mode, String event_text) {
		if ((event_mode & EventsConfig.NOTIFY_SYSLOG_ENABLED) == 0) {
			return;
		}
		// PRI is facility times 8 plus severity: local0 (16) with ERROR gives 16 * 8 + 3 = 131,
		// sent as <131>.
		int pri = FACILITY * 8 + syslogSeverity(event_severity);
		String message = "<" + pri + ">" + timestampFormat.format(timestamp) + " NMP " + event_source + " " + source_id + ": "
				+ EventsConfig.getEventTypeString(event_type) + (event_text != null ? " " + event_text : "");
		byte[] bytes = message.getBytes(StandardCharsets.UTF_8);
		try {
			if ("TCP".equalsIgnoreCase(protocol)) {
				// A connection is made, with a 5 second timeout, only when none exists or the last
				// one was closed.
				if (tcpSocket == null || tcpSocket.isClosed()) {
					tcpSocket = new Socket();
					tcpSocket.connect(new InetSocketAddress(host, port), 5000);
				}
				OutputStream out = tcpSocket.getOutputStream();
				out.write(bytes);
				out.write('\n');
				out.flush();
			} else {
				if (udpSocket == null) {
					udpSocket = new DatagramSocket();
				}
				// The host name is resolved again for every datagram.
				udpSocket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName(host), port));
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			closeSockets();
		}
	}

	private void closeSockets() {
		try {
			if (tcpSocket != null) {
				tcpSocket.close();
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		// Set to null even when close fails, so the next TCP event reconnects.
		tcpSocket = null;
		if (udpSocket != null) {
			udpSocket.close();
			udpSocket = null;
		}
	}

	@Override
	public synchronized void unregister() {
		closeSockets();
	}
}
