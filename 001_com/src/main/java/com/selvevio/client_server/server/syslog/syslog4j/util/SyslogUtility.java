package com.selvevio.client_server.server.syslog.syslog4j.util;

/**
 * Syslog helper functions.
 */
public final class SyslogUtility {

	/** Facility names by facility code (RFC 3164) */
	private static final String[] FACILITY_NAMES = { "kern", "user", "mail", "daemon", "auth", "syslog", "lpr", "news", "uucp", "cron",
			"authpriv", "ftp", "ntp", "audit", "alert", "clock", "local0", "local1", "local2", "local3", "local4", "local5", "local6", "local7" };

	private SyslogUtility() {
	}

	/**
	 * @param syslogFacility the facility as it stands in the priority value: facility code * 8
	 * @return the facility's name, "UNKNOWN" for any other value
	 */
	public static String getFacilityString(int syslogFacility) {
		// The argument must be a multiple of 8. For example, 8 gives "user", 184 (23 * 8) gives
		// "local7", and 12 or 192 give "UNKNOWN".
		if (syslogFacility < 0 || syslogFacility % 8 != 0 || syslogFacility / 8 >= FACILITY_NAMES.length) {
			return "UNKNOWN";
		}
		return FACILITY_NAMES[syslogFacility / 8];
	}
}
