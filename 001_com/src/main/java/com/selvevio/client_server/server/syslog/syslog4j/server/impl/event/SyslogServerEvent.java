package com.selvevio.client_server.server.syslog.syslog4j.server.impl.event;

import com.selvevio.client_server.server.syslog.syslog4j.server.SyslogServerEventIF;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A syslog message parsed from its text (RFC 3164): "&lt;PRI&gt;Mmm dd hh:mm:ss host message". The
 * priority is facility * 8 + severity. Timestamp and host are dropped from the message when the
 * text has them; a message without priority gets facility -1 and severity notice (5).
 */
public class SyslogServerEvent implements SyslogServerEventIF {

	private static final Pattern PRIORITY = Pattern.compile("^<(\\d{1,3})>");
	/**
	 * For example, "Oct  5 14:03:22 sw1 " with a space-padded day. It is removed only when it
	 * directly follows the priority, or starts the text when there is no priority.
	 */
	private static final Pattern TIMESTAMP_AND_HOST = Pattern.compile("^[A-Z][a-z]{2} [ \\d]\\d \\d{2}:\\d{2}:\\d{2} \\S+ ");

	private int facility = -1;
	private int level = 5;
	private String message;

	public SyslogServerEvent(String text) {
		String rest = text.trim();
		Matcher priority = PRIORITY.matcher(rest);
		if (priority.find()) {
			// Up to three digits are accepted. "<11>" gives facility 1 and severity 3. Values
			// above 191 give facility codes above 23, for example 999 gives 124.
			int pri = Integer.parseInt(priority.group(1));
			facility = pri >> 3;
			level = pri & 7;
			rest = rest.substring(priority.end());
		}
		Matcher timestampAndHost = TIMESTAMP_AND_HOST.matcher(rest);
		if (timestampAndHost.find()) {
			rest = rest.substring(timestampAndHost.end());
		}
		message = rest;
	}

	@Override
	public int getFacility() {
		return facility;
	}

	@Override
	public int getLevel() {
		return level;
	}

	@Override
	public String getMessage() {
		return message;
	}
}
