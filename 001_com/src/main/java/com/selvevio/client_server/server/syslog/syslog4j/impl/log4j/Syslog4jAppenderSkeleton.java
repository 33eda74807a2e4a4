package com.selvevio.client_server.server.syslog.syslog4j.impl.log4j;

import java.io.Serializable;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;

/**
 * Base of log4j appenders that send each log event as a syslog message (RFC 3164 priority,
 * optionally the timestamp and host header) to a syslog host. The subclass names the protocol in
 * initializeSyslog4jAppenderSkeleton(); "udp" is the one served.
 */
public abstract class Syslog4jAppenderSkeleton extends AbstractAppender {

	private static final long serialVersionUID = 5418620624315394584L;

	/** syslog facility code (1 = user) */
	protected int facility = 1;
	protected String syslogHost = "127.0.0.1";
	protected int port = 514;
	/** whether the "Mmm dd hh:mm:ss host " header is sent before the message */
	protected boolean header = false;
	protected String ident = "";

	private String protocol = null;

	protected Syslog4jAppenderSkeleton(String name, Filter filter, Layout<? extends Serializable> layout, boolean ignoreExceptions, Property[] properties) {
		super(name, filter, layout, ignoreExceptions, properties);
	}

	/**
	 * @return the syslog protocol this appender sends with
	 */
	public abstract String initializeSyslog4jAppenderSkeleton();

	@Override
	public void append(LogEvent event) {
		// The protocol is asked for on the first event rather than in the constructor, so the
		// subclass is fully constructed by then.
		if (protocol == null) {
			protocol = initializeSyslog4jAppenderSkeleton();
		}
		if (!"udp".equalsIgnoreCase(protocol)) {
			error("Syslog protocol not supported: " + protocol);
			return;
		}
		// Without a layout, only the formatted message is sent, with no level or logger name.
		String text = getLayout() != null ? new String(getLayout().toByteArray(event), StandardCharsets.UTF_8) : event.getMessage().getFormattedMessage();
		StringBuilder message = new StringBuilder();
		// Priority is facility * 8 + severity. For example, facility 1 (user) with ERROR (3) gives
		// "<11>".
		message.append('<').append(facility * 8 + getSyslogLevel(event.getLevel())).append('>');
		if (header) {
			// The format is created per event because SimpleDateFormat is not thread-safe. English
			// month names are used whatever the default locale.
			message.append(new SimpleDateFormat("MMM dd HH:mm:ss", Locale.ENGLISH).format(new Date(event.getTimeMillis())));
			try {
				// If the local host name cannot be looked up, "localhost" is sent instead.
				message.append(' ').append(InetAddress.getLocalHost().getHostName()).append(' ');
			} catch (Exception e) {
				message.append(" localhost ");
			}
		}
		if (ident != null && !ident.isEmpty()) {
			message.append(ident).append(": ");
		}
		message.append(text);
		byte[] data = message.toString().getBytes(StandardCharsets.UTF_8);
		// A new socket is opened for each event and closed after it. A failed send goes to the
		// appender's error handler and is not thrown to the caller.
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(syslogHost), port));
		} catch (Exception e) {
			error("Syslog message not sent to " + syslogHost + ":" + port, event, e);
		}
	}

	/**
	 * @return the syslog severity of a log4j level (FATAL 2 critical ... TRACE 7 debug)
	 */
	protected static int getSyslogLevel(Level level) {
		// isMoreSpecificThan means equal or more severe. A custom level between two standard ones
		// therefore gets the number of the less severe neighbour. Severity 5 (notice) is never
		// produced.
		if (level.isMoreSpecificThan(Level.FATAL)) {
			return 2;
		} else if (level.isMoreSpecificThan(Level.ERROR)) {
			return 3;
		} else if (level.isMoreSpecificThan(Level.WARN)) {
			return 4;
		} else if (level.isMoreSpecificThan(Level.INFO)) {
			return 6;
		}
		return 7;
	}
}
