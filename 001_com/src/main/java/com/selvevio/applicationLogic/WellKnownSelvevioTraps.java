/*
 * Turns the fields of an SNMPv1 trap into readable text, and maps selected variable-binding values
 * to the event relevance and severity ids defined in EventsConfig. getTrapName labels a trap from
 * its enterprise OID and its generic and specific codes. The two map methods each translate values
 * of two fixed OIDs and return -1 for anything else. resolveTrap rewrites octet strings shaped
 * like DateAndTime through getTimeStampAsText. All methods are static, share no state and can be
 * called in any order.
 */
package com.selvevio.applicationLogic;

import com.selvevio.eventManager.EventsConfig;

/**
 * Holds only static lookups; nothing is instantiated or cached, so each call depends solely on its
 * arguments.
 */
public class WellKnownSelvevioTraps  {

	/**
	 * Walks one if-else chain from top to bottom and keeps the first branch that matches, so an
	 * earlier condition shadows any later one with the same codes. Generic codes 0 to 5 are the
	 * standard SNMPv1 traps and are judged without the enterprise OID. Code 6 is
	 * enterprise-specific and needs an exact OID match. For example, generic 2 with specific 3
	 * gives "[Link Down Trap][Interface IDX = 3]". Combinations that match nothing, such as
	 * generic 0 with specific 1, generic 7, or generic 6 with specific -1, return the empty
	 * string.
	 */
	public static String getTrapName(String enterprise, int generic, int specific) {
		// Starts empty, and the enterprise branches below append this still-empty value. Each of
		// their labels therefore ends in a single trailing space, e.g. "[Link Change Trap] ".
		String trap = "";
		// Cold start, warm start, authentication failure and EGP neighbour loss only match with
		// specific 0. Any other specific code for these generics falls through every branch and
		// yields "".
		if (generic == 0 && specific == 0) {
			trap = "[Cold Start Trap]";
		} else if (generic == 1 && specific == 0) {
			trap = "[Warm Start Trap]";
		} else if (generic == 2) {
			// For link down and link up, the specific code is read as an interface index and
			// printed as is, whatever its value.
			trap  = "[Link Down Trap][Interface IDX = " + specific + "]";
		} else if (generic == 3) {
			trap  = "[Link Up Trap][Interface IDX = " + specific + "]";
		} else if (generic == 4 && specific == 0) {
			trap = "[Authentication Failure Trap]";
		} else if (generic == 5 && specific == 0) {
			trap = "[EgpNeighborLoss Trap]";
		} else if (generic == 6 && specific == 0 && enterprise.equals("1.3.6.1.4.1.3181.3.4")) {
			trap = "[Link Change Trap] " + trap;
		} else if (generic == 6 && specific == 1 && enterprise.equals("1.3.6.1.4.1.3181.3.4")) {
			trap = "[Power Status Trap] " + trap;
		} else if (generic == 6 && specific == 2 && enterprise.equals("1.3.6.1.4.1.3181.3.4")) {
			trap = "[Module Failure Trap] " + trap;
		} else if (generic == 6 && specific == 3 && enterprise.equals("1.3.6.1.4.1.3181.3.4")) {
			trap = "[Alarm Status Trap] " + trap;
		} else if (generic == 6 && specific == 4 && enterprise.equals("1.3.6.1.4.1.3181.3.4")) {
			trap = "[Temperature Trap] " + trap;
		} else if (generic == 6 && specific == 5 && enterprise.equals("1.3.6.1.4.1.3181.3.4")) {
			trap = "[Module Insertion Trap] " + trap;
		} else if (generic == 6 && specific == 1 && enterprise.equals("1.3.6.1.4.1.3181.3.4.28")) {
			trap = "[Crossbar Module Trap] " + trap;
		} else if (generic == 6 && specific == 2 && enterprise.equals("1.3.6.1.4.1.3181.3.4.28")) {
			trap = "[Crossbar Link Trap] " + trap;
		} else if (generic == 6 && specific == 3 && enterprise.equals("1.3.6.1.4.1.3181.3.4.28")) {
			trap = "[Crossbar Lock Trap] " + trap;
		} else if (generic == 6 && specific == 4 && enterprise.equals("1.3.6.1.4.1.3181.3.4.28")) {
			trap = "[Crossbar Protection Trap] " + trap;
		} else if (generic == 6 && specific == 1 && enterprise.equals("1.3.6.1.4.1.3181.3.4.29")) {
			trap = "[MultiRate Retimer Module Trap] " + trap;
		} else if (generic == 6 && specific == 2 && enterprise.equals("1.3.6.1.4.1.3181.3.4.29")) {
			trap = "[MultiRate Retimer Link Trap] " + trap;
		} else if (generic == 6 && specific == 3 && enterprise.equals("1.3.6.1.4.1.3181.3.4.29")) {
			trap = "[MultiRate Retimer Lock Status Trap] " + trap;
		} else if (generic == 6 && specific == 1 && enterprise.equals("1.3.6.1.4.1.3181.3.4.30")) {
			trap = "[GigabiEthernet Access Module Trap] " + trap;
		} else if (generic == 6 && specific == 2 && enterprise.equals("1.3.6.1.4.1.3181.3.4.30")) {
			trap = "[GigabiEthernet Access FX Link Trap] " + trap;
		} else if (generic == 6 && specific == 3 && enterprise.equals("1.3.6.1.4.1.3181.3.4.30")) {
			trap = "[GigabiEthernet Access TX Link Trap] " + trap;
		} else if (generic == 6 && specific == 0 && enterprise.equals("1.3.6.1.4.1.3181.6.4")) {
			trap = "[Minor Alarm Trap] " + trap;
		} else if (generic == 6 && specific == 1 && enterprise.equals("1.3.6.1.4.1.3181.6.4")) {
			trap = "[Major Alarm Trap] " + trap;
		} else if (generic == 6 && specific == 2 && enterprise.equals("1.3.6.1.4.1.3181.6.4")) {
			trap = "[Power Supply Trap] " + trap;
		} else if (generic == 6 && specific == 3 && enterprise.equals("1.3.6.1.4.1.3181.6.4")) {
			trap = "[Temperature Alarm Trap] " + trap;
		} else if (generic == 6 && specific == 4 && enterprise.equals("1.3.6.1.4.1.3181.6.4")) {
			trap = "[Temperature Shutdown Trap] " + trap;
		} else if (generic == 6 && specific == 5 && enterprise.equals("1.3.6.1.4.1.3181.6.4")) {
			trap = "[Fan Alarm Trap] " + trap;
		} else if (generic == 6 && specific == 6 && enterprise.equals("1.3.6.1.4.1.3181.6.4")) {
			trap = "[Local Link Change Trap] " + trap;
		} else if (generic == 6 && specific == 7 && enterprise.equals("1.3.6.1.4.1.3181.6.4")) {
			trap = "[Line Link Change Trap] " + trap;
		} else if (generic == 6 && specific == 2 && enterprise.equals("1.3.6.1.4.1.3181.8.2")) {
			trap = "[Interface Status Change Trap] " + trap;
		} else if (generic == 6 && specific == 3 && enterprise.equals("1.3.6.1.4.1.3181.8.2")) {
			trap = "[Ethernet Interface Status Change Trap] " + trap;
		} else if (generic == 6 && specific == 4 && enterprise.equals("1.3.6.1.4.1.3181.8.2")) {
			trap = "[Uplink Port Status Change Trap] " + trap;
		} else if (generic == 6 && specific == 5 && enterprise.equals("1.3.6.1.4.1.3181.8.2")) {
			trap = "[SFP Module Added Trap] " + trap;
		} else if (generic == 6 && specific == 6 && enterprise.equals("1.3.6.1.4.1.3181.8.2")) {
			trap = "[SFP Module Removed Trap] " + trap;
		} else if (generic == 6 && specific == 7 && enterprise.equals("1.3.6.1.4.1.3181.8.2")) {
			trap = "[SFP Line Port Status Change Trap] " + trap;
		} else if (generic == 6 && specific == 7 && enterprise.equals("1.3.6.1.4.1.3181.8.2")) {
			trap = "[Power Supply Status Change Trap] " + trap;
		} else if (generic == 6 && specific == 1 && enterprise.equals("1.3.6.1.4.1.3181.8.3")) {
			trap = "[Module Added Trap] " + trap;
		} else if (generic == 6 && specific == 2 && enterprise.equals("1.3.6.1.4.1.3181.8.3")) {
			trap = "[Module Removed Trap] " + trap;
		} else if (generic == 6 && specific == 3 && enterprise.equals("1.3.6.1.4.1.3181.8.3")) {
			trap = "[Interface Added Trap] " + trap;
		} else if (generic == 6 && specific == 4 && enterprise.equals("1.3.6.1.4.1.3181.8.3")) {
			trap = "[Interface Removed Trap] " + trap;
		} else if (generic == 6 && specific == 5 && enterprise.equals("1.3.6.1.4.1.3181.8.3")) {
			trap = "[Interface Status Change Trap] " + trap;
		} else if (generic == 6 && specific == 6 && enterprise.equals("1.3.6.1.4.1.3181.8.3")) {
			trap = "[Uplink Port Status Change Trap] " + trap;
		} else if (generic == 6 && specific == 0 && enterprise.equals("1.3.6.1.4.1.3181.10")) {
			trap = "[Link Change Trap] " + trap;
		} else if (generic == 6 && specific == 1 && enterprise.equals("1.3.6.1.4.1.3181.10")) {
			trap = "[Factory Reset Trap] " + trap;
		} else if (generic == 6 && specific == 2 && enterprise.equals("1.3.6.1.4.1.3181.10")) {
			trap = "[Temperature Alarm Trap] " + trap;
		} else if (generic == 6 && specific == 3 && enterprise.equals("1.3.6.1.4.1.3181.10")) {
			trap = "[Errors Received At Port Trap] " + trap;
		} else if (generic == 6 && specific == 4 && enterprise.equals("1.3.6.1.4.1.3181.10")) {
			trap = "[PoE Port Voltage Alarm Trap] " + trap;
		} else if (generic == 6 && specific == 5 && enterprise.equals("1.3.6.1.4.1.3181.10")) {
			trap = "[Temperature Shutdown Trap] " + trap;
		} else if (generic == 6 && specific == 6 && enterprise.equals("1.3.6.1.4.1.3181.10")) {
			trap = "[Port PoE Turn Off Trap] " + trap;
		} else if (generic == 6 && specific == 1 && enterprise.equals("1.3.6.1.4.1.3181.10.3")) {
			trap = "[Link Change Trap] " + trap;
		} else if (generic == 6 && specific == 2 && enterprise.equals("1.3.6.1.4.1.3181.10.3")) {
			trap = "[Factory Reset Trap] " + trap;
		} else if (generic == 6 && specific == 3 && enterprise.equals("1.3.6.1.4.1.3181.10.3")) {
			trap = "[Temperature Level Change Trap] " + trap;
		} else if (generic == 6 && specific == 4 && enterprise.equals("1.3.6.1.4.1.3181.10.3")) {
			trap = "[Errors Received At Port Trap] " + trap;
		} else if (generic == 6 && specific == 5 && enterprise.equals("1.3.6.1.4.1.3181.10.3")) {
			trap = "[PoE Port Voltage Alarm Trap] " + trap;
		} else if (generic == 6 && specific == 6 && enterprise.equals("1.3.6.1.4.1.3181.10.3")) {
			trap = "[Temperature Shutdown Trap] " + trap;
		} else if (generic == 6 && specific == 7 && enterprise.equals("1.3.6.1.4.1.3181.10.3")) {
			trap = "[Port PoE Turn Off Trap] " + trap;
		} else if (generic == 6 && specific == 8 && enterprise.equals("1.3.6.1.4.1.3181.10.3")) {
			trap = "[Powe Supply Status Change Trap] " + trap;
		} else if (generic == 6 && specific == 9 && enterprise.equals("1.3.6.1.4.1.3181.10.3")) {
			trap = "[SFP Status Change Trap] " + trap;
		} else if (generic == 6 && specific == 10 && enterprise.equals("1.3.6.1.4.1.3181.10.3")) {
			trap = "[Login Failure Trap] " + trap;
		} else if (generic == 6 && specific == 11 && enterprise.equals("1.3.6.1.4.1.3181.10.3")) {
			trap = "[Link change detect at activated ring port] " + trap;
		} else if (generic == 6 && specific == 12 && enterprise.equals("1.3.6.1.4.1.3181.10.3")) {
			trap = "[Ring alert reception] " + trap;
		} else if (generic == 6 && specific == 13 && enterprise.equals("1.3.6.1.4.1.3181.10.3")) {
			trap = "[AuthPW Failure] " + trap;
		} else if (generic == 6 && specific == 14 && enterprise.equals("1.3.6.1.4.1.3181.10.3")) {
			trap = "[PrivPW Failure] " + trap;
		} else if (generic == 6 && specific == 15 && enterprise.equals("1.3.6.1.4.1.3181.10.3")) {
			trap = "[Access Perm. Failure] " + trap;
		} else if (generic == 6 && specific == 16 && enterprise.equals("1.3.6.1.4.1.3181.10.3")) {
			trap = "[SecLevel Failure] " + trap;
		} else if (generic == 6 && specific == 17 && enterprise.equals("1.3.6.1.4.1.3181.10.3")) {
			trap = "[Loop Protection Change] " + trap;
		} else if (generic == 6 && specific == 0 && enterprise.equals("1.3.6.1.4.1.3181.3.6")) {
			trap = "[Login Failure Trap] " + trap;
		} else if (generic == 6 && specific == 1 && enterprise.equals("1.3.6.1.4.1.3181.3.6")) {
			trap = "[Powe Supply Status Change Trap] " + trap;
		} else if (generic == 6 && specific == 2 && enterprise.equals("1.3.6.1.4.1.3181.3.6")) {
			trap = "[Fan Status Change Trap] " + trap;
		} else if (generic == 6 && specific == 3 && enterprise.equals("1.3.6.1.4.1.3181.3.6")) {
			trap = "[Temperature Level Change Trap] " + trap;
		} else if (generic == 6 && specific >= 4 && specific <= 27 && enterprise.equals("1.3.6.1.4.1.3181.3.6")) {
			trap = "[Fiber Link Change Trap] " + trap;
		} else if (generic == 6 && specific >= 28 && specific <= 51 && enterprise.equals("1.3.6.1.4.1.3181.3.6")) {
			trap = "[TP Link Change Trap] " + trap;
		} else if (generic == 6 && specific == 1 && enterprise.equals("1.3.6.1.4.1.3181.3.10")) {
			trap = "[Factory Reset Trap] " + trap;
		} else if (generic == 6 && specific == 2 && enterprise.equals("1.3.6.1.4.1.3181.3.10")) {
			trap = "[TP Link Change Trap] " + trap;
		} else if (generic == 6 && specific == 3 && enterprise.equals("1.3.6.1.4.1.3181.3.10")) {
			trap = "[Fiber Link Change Trap] " + trap;
		} else if (generic == 6 && specific == 4 && enterprise.equals("1.3.6.1.4.1.3181.3.10")) {
			trap = "[Login Failure Trap] " + trap;
		} else if (generic == 6 && specific == 5 && enterprise.equals("1.3.6.1.4.1.3181.3.10")) {
			trap = "[Power Supply Status Change Trap] " + trap;
		} else if (generic == 6 && specific == 6 && enterprise.equals("1.3.6.1.4.1.3181.3.10")) {
			trap = "[Fan Status Change Trap] " + trap;
		} else if (generic == 6 && specific == 7 && enterprise.equals("1.3.6.1.4.1.3181.3.10")) {
			trap = "[Temperature Level Change Trap] " + trap;
		} else if (generic == 6 && specific == 1 && enterprise.equals("1.3.6.1.4.1.3181.1.4.16.2.9")) {
			trap = "[System Power Down] " + trap;
		} else if (generic == 6 && specific == 2 && enterprise.equals("1.3.6.1.4.1.3181.1.4.16.2.9")) {
			trap = "[Broadcast Storm] " + trap;
		} else if (generic == 6 && specific == 3 && enterprise.equals("1.3.6.1.4.1.3181.1.4.16.2.9")) {
			trap = "[Broadcast Normal] " + trap;
		} else if (generic == 6 && specific == 4 && enterprise.equals("1.3.6.1.4.1.3181.1.4.16.2.9")) {
			trap = "[Case Fan 1] " + trap;
		} else if (generic == 6 && specific == 5 && enterprise.equals("1.3.6.1.4.1.3181.1.4.16.2.9")) {
			trap = "[Case Fan 2] " + trap;
		} else if (generic == 6 && specific == 6 && enterprise.equals("1.3.6.1.4.1.3181.1.4.16.2.9")) {
			trap = "[Case Fan 3] " + trap;
		} else if (generic == 6 && specific == 7 && enterprise.equals("1.3.6.1.4.1.3181.1.4.16.2.9")) {
			trap = "[SFP Abnormality] " + trap;
		} else if (generic == 6 && specific == 8 && enterprise.equals("1.3.6.1.4.1.3181.1.4.16.2.9")) {
			trap = "[Fault Alarm] " + trap;
		} else if (generic == 6 && specific != -1) {
			trap = "[GenericTrap = 6, SepecificCode = " + specific + ", Enterprise = " + enterprise + "] " + trap;
		}
		return trap;
	}

	/**
	 * Returns the id of an EventsConfig.Relevance constant for values of two known OIDs, and -1
	 * for an unknown OID or a value outside the listed codes. Both arguments are matched as exact
	 * strings, so "01" or " 1" is not read as 1. A null oid throws NullPointerException, and so
	 * does a null value once one of the OIDs matches. Example: oid
	 * "1.3.6.1.4.1.20044.1000.1.2.1.8" with value "3" gives the NEGATIVE id, and with "6" the
	 * POSITIVE id.
	 */
	public static long mapTrapRelevanceToNmpRelevance(String oid, String value) {
		long relevance = -1;
		// Codes 0, 1 and 2 of this OID map one to one onto positive, negative and info; any other
		// value stays -1.
		if (oid.equals("1.3.6.1.4.1.3181.10.6.1.2.3")) {
			if (value.equals("0")) {
				relevance = EventsConfig.Relevance.POSITIVE.getId();
			} else if (value.equals("1")) {
				relevance = EventsConfig.Relevance.NEGATIVE.getId();
			} else if (value.equals("2")) {
				relevance = EventsConfig.Relevance.INFO.getId();
			}
		} else if (oid.equals("1.3.6.1.4.1.20044.1000.1.2.1.8")) {
			if (value.equals("1")) {
				relevance = EventsConfig.Relevance.NEGATIVE.getId();
			} else if (value.equals("2")) {
				relevance = EventsConfig.Relevance.NEGATIVE.getId();
			} else if (value.equals("3")) {
				relevance = EventsConfig.Relevance.NEGATIVE.getId();
			} else if (value.equals("4")) {
				relevance = EventsConfig.Relevance.NEGATIVE.getId();
			} else if (value.equals("5")) {
				relevance = EventsConfig.Relevance.INFO.getId();
			} else if (value.equals("6")) {
				relevance = EventsConfig.Relevance.POSITIVE.getId();
			}
		}
		return relevance;
	}

	/**
	 * Uses the same exact-string matching and the same -1 default as
	 * mapTrapRelevanceToNmpRelevance, but produces EventsConfig.Severity ids. The second OID here
	 * is the same one read for relevance, so one binding of it yields both a relevance and a
	 * severity.
	 */
	public static long mapTrapSeverityToNmpSeverity(String oid, String value) {
		long severity = -1;
		// Values 0 to 8 map in ascending order from DISABLED to EMERGENCY, so "5" gives the ERROR
		// id. "9" or higher stays -1.
		if (oid.equals("1.3.6.1.4.1.3181.10.6.1.2.4")) {
			if (value.equals("0")) {
				severity = EventsConfig.Severity.DISABLED.getId();
			} else if (value.equals("1")) {
				severity = EventsConfig.Severity.DEBUG.getId();
			} else if (value.equals("2")) {
				severity = EventsConfig.Severity.INFO.getId();
			} else if (value.equals("3")) {
				severity = EventsConfig.Severity.NOTICE.getId();
			} else if (value.equals("4")) {
				severity = EventsConfig.Severity.WARNING.getId();
			} else if (value.equals("5")) {
				severity = EventsConfig.Severity.ERROR.getId();
			} else if (value.equals("6")) {
				severity = EventsConfig.Severity.CRITICAL.getId();
			} else if (value.equals("7")) {
				severity = EventsConfig.Severity.ALERT.getId();
			} else if (value.equals("8")) {
				severity = EventsConfig.Severity.EMERGENCY.getId();
			}
		} else if (oid.equals("1.3.6.1.4.1.20044.1000.1.2.1.8")) {
			if (value.equals("1")) {
				severity = EventsConfig.Severity.CRITICAL.getId();
			} else if (value.equals("2")) {
				severity = EventsConfig.Severity.ERROR.getId();
			} else if (value.equals("3")) {
				severity = EventsConfig.Severity.WARNING.getId();
			} else if (value.equals("4")) {
				severity = EventsConfig.Severity.WARNING.getId();
			} else if (value.equals("5")) {
				severity = EventsConfig.Severity.WARNING.getId();
			} else if (value.equals("6")) {
				severity = EventsConfig.Severity.NOTICE.getId();
			}
		}
		return severity;
	}

	/**
	 * The text of one trap variable binding: an SNMP DateAndTime value (its octets shown as hex
	 * separated by colons) is written as a date, any other value as it is.
	 */
	public static String resolveTrap(String oid, String value) {
		// The pattern accepts 8 to 11 two-digit hex groups joined by colons: seven "xx:" groups,
		// zero to three more, then one final group. Any octet string of that shape is rewritten
		// regardless of oid, and a null value is returned unchanged as null.
		if (value != null && value.matches("^([0-9a-fA-F]{2}:){7}([0-9a-fA-F]{2}:){0,3}[0-9a-fA-F]{2}$")) {
			String timeStamp = getTimeStampAsText(value.split(":"));
			// An empty result means parsing failed, and the raw value is returned instead.
			if (!timeStamp.isEmpty()) {
				return timeStamp;
			}
		}
		// Reached both for values that do not fit the pattern and for failed parses.
		return value;
	}

	// Parses hex fields: year (two bytes), month, day, hour, minute, last field
	private static String getTimeStampAsText(String[] s) {
		// Only the first seven fields are read, and the extra octets the pattern allows are
		// ignored. Any exception, such as an array with fewer than seven fields or a non-hex
		// field, ends in "", which resolveTrap treats as "not a timestamp".
		try {
			String hyear = s[0] + s[1];
			String hmonth = s[2];
			String hday = s[3];
			String hhour = s[4];
			String hmin = s[5];
			String hmil = s[6];
			// The year is the first two fields joined before parsing, which reads them as a
			// big-endian 16-bit number. For example, "01" and "00" become "0100", which is 256.
			int dyear = Integer.parseInt(hyear, 16);
			// Each remaining field is parsed on its own with no range check, so "ff" in the month
			// position prints as 255.
			int dmonth = Integer.parseInt(hmonth, 16);
			int dday = Integer.parseInt(hday, 16);
			int dhour = Integer.parseInt(hhour, 16);
			int dmin = Integer.parseInt(hmin, 16);
			int dmil = Integer.parseInt(hmil, 16);
			// Numbers are printed without zero padding: fields 00:01:02:03:04:05:06:00 give "1-2-3
			// 4:5:6".
			return dyear + "-" + dmonth + "-" + dday + " " + dhour + ":" + dmin + ":" + dmil;
		} catch (Exception e) {
			return "";
		}
	}
}
