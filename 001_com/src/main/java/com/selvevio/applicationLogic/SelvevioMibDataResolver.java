package com.selvevio.applicationLogic;

/**
 * Turns SNMP values read from devices into the texts the device windows show. Standard MIB-II
 * interface values (RFC 2863) and the status codes the windows colour (alarm, link, power,
 * service port) get their names; values of the device families' own MIBs are shown as the device
 * reports them. A missing value gives an empty text.
 */
public class SelvevioMibDataResolver {

	/**
	 * MIB-II ifEntry prefix. The column number follows it, then the interface index: 3 ifType, 5
	 * ifSpeed, 7 ifAdminStatus, 8 ifOperStatus, 9 ifLastChange.
	 */
	private static final String IF_ENTRY = ".1.3.6.1.2.1.2.2.1.";

	private static String text(Object value) {
		return value == null ? "" : String.valueOf(value);
	}

	/** Interface table values (ifType, ifSpeed, ifAdminStatus, ifOperStatus, ifLastChange); others as read. */
	public static String rfcMibDataResolver(Object value, String oid) {
		String v = text(value);
		if (v.isEmpty() || oid == null)
			return v;
		// OIDs may arrive with or without the leading dot. Adding the dot lets the prefix match
		// work for both.
		String o = oid.startsWith(".") ? oid : "." + oid;
		// A value under a matched column that is not a number is returned as read instead of
		// failing.
		try {
			if (o.startsWith(IF_ENTRY + "3."))
				return ifType(Integer.parseInt(v));
			if (o.startsWith(IF_ENTRY + "5.")) {
				long bps = Long.parseLong(v);
				// Integer division truncates, so 2500000000 gives "2 Gbit/s" and 100000000 gives
				// "100 Mbit/s".
				return bps >= 1000000000L ? (bps / 1000000000L) + " Gbit/s" : bps >= 1000000L ? (bps / 1000000L) + " Mbit/s" : bps + " bit/s";
			}
			if (o.startsWith(IF_ENTRY + "7."))
				return pick(Integer.parseInt(v), "up", "down", "testing");
			if (o.startsWith(IF_ENTRY + "8."))
				return pick(Integer.parseInt(v), "up", "down", "testing", "unknown", "dormant", "notPresent", "lowerLayerDown");
			if (o.startsWith(IF_ENTRY + "9."))
				return timeTicks(Long.parseLong(v));
		} catch (NumberFormatException e) {
			return v;
		}
		return v;
	}

	private static String pick(int code, String... names) {
		// Codes are 1-based as in the MIB, so 2 for ifOperStatus gives "down". Codes out of range
		// show as the number.
		return code >= 1 && code <= names.length ? names[code - 1] : String.valueOf(code);
	}

	/**
	 * Only the listed ifType values get names. Any other type shows as its number.
	 */
	private static String ifType(int type) {
		switch (type) {
		case 1: return "other";
		case 6: return "ethernetCsmacd";
		case 24: return "softwareLoopback";
		case 53: return "propVirtual";
		case 117: return "gigabitEthernet";
		case 131: return "tunnel";
		case 135: return "l2vlan";
		case 136: return "l3ipvlan";
		case 161: return "ieee8023adLag";
		default: return String.valueOf(type);
		}
	}

	/** Hundredths of a second as "d days, hh:mm:ss". */
	private static String timeTicks(long ticks) {
		// For example, 9000000 ticks is 90000 s, which gives "1 days, 01:00:00".
		long seconds = ticks / 100;
		return String.format("%d days, %02d:%02d:%02d", seconds / 86400, (seconds / 3600) % 24, (seconds / 60) % 60, seconds % 60);
	}

	/** 0 no alarm, 1 alarm, 2 warning. */
	public static String alarmResolver(String value) {
		// Codes compare as exact text, so " 1" or "01" are returned unchanged and null gives "".
		return "0".equals(value) ? "No alarm" : "1".equals(value) ? "Alarm" : "2".equals(value) ? "Warning" : text(value);
	}

	/** 0 link down, 1 link up. */
	public static String linkStatusResolver(String value) {
		return "0".equals(value) ? "Link down" : "1".equals(value) ? "Link up" : text(value);
	}

	/** 0 power failure, 1 power OK. */
	public static String powerStatusResolver(String value) {
		return "0".equals(value) ? "Failure" : "1".equals(value) ? "OK" : text(value);
	}

	/** A service port (telnet, www) of the device: 0 disabled, 1 enabled. */
	public static String portStatusResolver(String value) {
		return "0".equals(value) ? "Disabled" : "1".equals(value) ? "Enabled" : text(value);
	}

	/** A module port's setting (copper or fibre port) as the device reports it. */
	public static String portResolver(String value, boolean twistedPair) {
		return text(value);
	}

	public static String gsmModeResolver(String value) {
		return text(value);
	}

	public static String G10DataResolver(Object value, String oid) {
		return text(value);
	}

	public static String compactCwdmDataResolver(Object value, String oid) {
		return text(value);
	}

	public static String fisecFm100DataResolver(Object value, String oid) {
		return text(value);
	}

	public static String ipMuxTdmMuxDataResolver(Object value, String oid, int deviceType) {
		return text(value);
	}
}
