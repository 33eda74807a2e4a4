package com.selvevio.applicationLogic;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * One short line a log record: "yyyy-MM-dd HH:mm:ss LEVEL message", with the stack trace of a
 * logged exception below it (firmware update logs).
 */
public class LogShortFormatter extends Formatter {

	/**
	 * Synchronized, and a new SimpleDateFormat is made on each call because that class is not
	 * thread-safe. The time is in the JVM's default time zone.
	 */
	@Override
	public synchronized String format(LogRecord record) {
		StringBuilder sb = new StringBuilder();
		sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(record.getMillis()))).append(' ')
				.append(record.getLevel().getName()).append(' ').append(formatMessage(record)).append(System.lineSeparator());
		if (record.getThrown() != null) {
			java.io.StringWriter sw = new java.io.StringWriter();
			// printStackTrace ends every line with its own separator, so nothing more is appended
			// after the trace.
			record.getThrown().printStackTrace(new java.io.PrintWriter(sw));
			sb.append(sw);
		}
		return sb.toString();
	}
}
