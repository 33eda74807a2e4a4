/*
 * Turns raw SNMP values cached on a DeviceObject into display text and GUI colours, and sums up
 * the switch's ring (ls) state. Every method is static and reads the device's SNMP map, which is
 * keyed by OID strings, so no state is kept between calls. isMsRingVersion decides which of two ls
 * domain tables is read: the one under ...57.9.4.1 or the one under ...57.9.5.1. mapOidValue,
 * isRingEnabled and getRingStatus all branch on it. getValue sends each value to hex decoding or
 * code-to-name mapping according to its SNMP_OBJECT_TYPE.
 */
package com.selvevio.device.switch_MS653410MX.tools;

import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.log.NmpLogManager;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.swt.graphics.Color;

public class MS653410MXHelper {
	/**
	 * Tells getValue how to render a raw value: only HEXSTRING and INTEGER change it, and the
	 * other types pass through unchanged.
	 */
	public static enum SNMP_OBJECT_TYPE {
		HEXSTRING, INTEGER, DISPLAYSTRING, TIMETICKS
	}

	/**
	 * Reads the interface count from the SNMP map and falls back to 28 when the entry is absent or
	 * not an integer; a parse failure is logged at debug level.
	 */
	public static int getIfNumber(DeviceObject d) {
		int ifNumber = 28;
		String ifNumberStr = d.getDeviceHashMapDataSNMP().getOrDefault(".1.3.6.1.2.1.2.1.0", "28");
		try {
			ifNumber = Integer.parseInt(ifNumberStr);
			
		} catch (Exception r) {
			ifNumber = 28;
			NmpLogManager.getLogManager().debugLog(r);
		}
	
		return ifNumber;
	}

	/**
	 * Returns true when the map is null, when it has no ...57.9.3.0 entry, or when it has no value
	 * for ...20.2.3.0. True selects the ...9.4.1 domain table and false selects ...9.5.1.
	 */
	public static boolean isMsRingVersion(DeviceObject d) {
		return  d.getDeviceHashMapDataSNMP() == null
				|| !d.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.4.1.3181.1.20.57.9.3.0") || d.getDeviceHashMapDataSNMP().get(".1.3.6.1.4.1.3181.1.20.2.3.0") == null;
	}

	/**
	 * Splits x on the delimiter, which split treats as a regex, and reads each piece as a base-16
	 * character code: "41:42" with ":" gives "AB". If any piece fails to parse, the whole input is
	 * returned unchanged rather than a partial result.
	 */
	public static String convertHexToString(final String x, final String delimiter) {
		String txt = "";
		try {
			final String[] split = x.split(delimiter);
			for (int j = 0; j < split.length; j++) {
				final int num = Integer.parseInt(split[j], 16);
				txt = txt + (char) num;
			}
		} catch (final Exception e) {
			txt = x;
		}
		return txt;
	}

	/**
	 * Maps a numeric code to a name by OID prefix, and returns the raw value when no prefix or
	 * code matches. The order of the branches matters because matching is by startsWith.
	 */
	public static String mapOidValue(DeviceObject d, final String oid, final String value) {
		// IFtable
		if (oid.startsWith(".1.3.6.1.2.1.2.2.1.3")) {
			switch (value) {
				case "6":
					return "ethernetCsmacd";
			}
		} else if (oid.startsWith(".1.3.6.1.2.1.2.2.1.5")) {
			try {
				final long intSpeed = Long.parseLong(value);
				// Integer division truncates the result: "100000000" gives "100 Mbps", and
				// "1500000" gives "1 Mbps".
				return intSpeed / 1000000 + " Mbps";
			} catch (final NumberFormatException e) {
				// not a number: the raw value is returned below
			}
		} else if (oid.startsWith(".1.3.6.1.2.1.2.2.1.7") || oid.startsWith(".1.3.6.1.2.1.2.2.1.8")) {
			switch (value) {
				case "1":
					return "up";
				case "2":
					return "down";
				case "3":
					return "testing";
				case "4":
					return "unknown";
				case "5":
					return "dormant";
				case "6":
					return "notPresent";
				case "7":
					return "lowerLayerDown";
			}
		}

		// ms630200_lsTable
		else if (oid.startsWith(".1.3.6.1.4.1.3181.1.20.57.9.1.0")) { // lsGlobalStateEnableL2
			switch (value) {
				case "1":
					return "on";
				case "2":
					return "off";
			}
		}

		// ms630200_lsDomainTable
		else if (isMsRingVersion(d) && oid.startsWith(".1.3.6.1.4.1.3181.1.20.57.9.4.1")) { // lsDomainTable
			// .1.3.6.1.4.1.3181.1.20.57.9.4.1.1 (lsDomainIndex)
			// .1.3.6.1.4.1.3181.1.20.57.9.4.1.2 (lsDomainVid)
			// .1.3.6.1.4.1.3181.1.20.57.9.4.1.3 (lsDomainStpState)
			if (oid.startsWith(".1.3.6.1.4.1.3181.1.20.57.9.4.1.4")) {
				switch (value) {
					case "1":
						return "on";
					case "2":
						return "off";
				} // lsDomainEnableL2
			} else if (oid.startsWith(".1.3.6.1.4.1.3181.1.20.57.9.4.1.5")) {
				switch (value) {
					case "0":
						return "primary ring";
				} // lsDomainType
			} else if (oid.startsWith(".1.3.6.1.4.1.3181.1.20.57.9.4.1.6")) {
				switch (value) {
					case "1":
						return "master";
					case "2":
						return "transit";
				} // lsDomainRole
			} else if (oid.startsWith(".1.3.6.1.4.1.3181.1.20.57.9.4.1.9")
					|| oid.startsWith(".1.3.6.1.4.1.3181.1.20.57.9.4.1.10")) {
				switch (value) {
					case "0":
						return "unknown";
					case "1":
						return "blocking";
					case "2":
						return "down";
					case "3":
						return "forwarding";
				} // R1Stp ,R2Stp
			} else if (oid.startsWith(".1.3.6.1.4.1.3181.1.20.57.9.4.1.11")) {
				switch (value) {
					case "0":
						return "idle";
					case "1":
						return "normal";
					case "2":
						return "backup";
					case "3":
						return "error";
					case "4":
						return "missconfig";
				} // lsDomainState
			} else if (oid.startsWith(".1.3.6.1.4.1.3181.1.20.57.9.4.1.12")
					|| oid.startsWith(".1.3.6.1.4.1.3181.1.20.57.9.4.1.13")
					|| oid.startsWith(".1.3.6.1.4.1.3181.1.20.57.9.4.1.14")) {
				switch (value) {
					case "1":
						return "true";
					case "2":
						return "false";
				} // lsAbleToSendTc lsAbleToRecieveTcM lsAbleToRecieveTcS
			}

		} else if (!isMsRingVersion(d) && oid.startsWith(".1.3.6.1.4.1.3181.1.20.57.9.5.1")) { // lsDomainTable
			if (oid.startsWith(".1.3.6.1.4.1.3181.1.20.57.9.5.1.3")) {
				switch (value) {
					case "1":
						return "on";
					case "2":
						return "off";
				} // lsDomainEnableL2
			} else if (oid.startsWith(".1.3.6.1.4.1.3181.1.20.57.9.5.1.4") ){
				// lsDomainMemDomainType
				switch (value) {
					case "0":
						return "primary ring";
				}
			} else if (oid.startsWith(".1.3.6.1.4.1.3181.1.20.57.9.5.1.5")){
				// lsDomainMemRole
				switch (value) {
					case "1":
						return "master";
					case "2":
						return "transit";
				}
			} else if (oid.startsWith(".1.3.6.1.4.1.3181.1.20.57.9.5.1.8") || oid.startsWith(".1.3.6.1.4.1.3181.1.20.57.9.5.1.9")){
				// R1Stp ,R2Stp
				switch (value) {
					case "0":
						return "unknown";
					case "1":
						return "blocking";
					case "2":
						return "down";
					case "3":
						return "forwarding";
				}
			} else if (oid.startsWith(".1.3.6.1.4.1.3181.1.20.57.9.5.1.10") || oid.startsWith(".1.3.6.1.4.1.3181.1.20.57.9.5.1.11")){
				switch (value) {
					case "0":
						return "unknown";
					case "1":
						return "upstream";
					case "2":
						return "downstream";
				} // lsUpstreamLink lsDownstreamLink
			} else if (oid.startsWith(".1.3.6.1.4.1.3181.1.20.57.9.5.1.12")){
				switch (value) {
					case "0":
						return "disable";
					case "1":
						return "primary";
					case "2":
						return "secondary";
					case "3":
						return "both";
				} // lsCfgTcOps
			} else if (oid.startsWith(".1.3.6.1.4.1.3181.1.20.57.9.5.1.13")){
				// lsDomainMemState
				switch (value) {
					case "0":
						return "idle";
					case "1":
						return "complete";
					case "2":
						return "failed";
					case "3":
						return "links up";
					case "4":
						return "link down";
					case "5":
						return "preforwarding";
				}
			}
		
		}
		return value;
	}

	/**
	 * Returns a background colour for ifAdmin/ifOperStatus and for the ...9.5.1 STP and
	 * member-state codes. A null return means no highlight, both for listed codes and for any OID
	 * or code not matched. The ...9.4.1 table is not coloured whatever the version.
	 */
	public static Color mapOidValueColor(DeviceObject d, final String oid, final String value) {
		// IFtable
		if (oid.startsWith(".1.3.6.1.2.1.2.2.1.7") || oid.startsWith(".1.3.6.1.2.1.2.2.1.8")) {
			// ifAdminStatus ,ifOperStatus
			switch (value) {
				case "1":
					return GuiApplicationMain.cPastelLightGreen; //up
				case "2":
					return GuiApplicationMain.cPastelLightRed;  //down
				case "3":
					return GuiApplicationMain.cPastelLightOrange; //testing
			}
		} 
		// ms630200_lsDomainTable
		else if (oid.startsWith(".1.3.6.1.4.1.3181.1.20.57.9.5.1.8") || oid.startsWith(".1.3.6.1.4.1.3181.1.20.57.9.5.1.9")) { // lsDomainTable
			// R1Stp ,R2Stp
			switch (value) {
				case "0":
					return GuiApplicationMain.cPastelLightGray; 
				case "1":
					return null;
				case "2":
					return GuiApplicationMain.cPastelLightRed; 
				case "3":
					return GuiApplicationMain.cPastelLightGreen; 
			}
		} else if (oid.startsWith(".1.3.6.1.4.1.3181.1.20.57.9.5.1.13")) { // lsDomainTable
			switch (value) {
				case "0":
					return null;
				case "1":
					return GuiApplicationMain.cPastelLightGreen; 
				case "2":
					return GuiApplicationMain.cPastelLightRed; 
				case "3":
					return null;
				case "4":
					return null;
				case "5":
					return null;
			} //lsDomainMemState
		}
		return null;
	}

	/**
	 * A null type returns the value unchanged. Hex strings are decoded with ":" as the separator,
	 * then newlines are replaced by spaces so the text stays on one line.
	 */
	public static String getValue(DeviceObject d, final SNMP_OBJECT_TYPE type, final String oid, final String value) {
		String text = value;
		if(type != null) {
			switch (type) {
				case HEXSTRING:
					text = MS653410MXHelper.convertHexToString(value, ":").replaceAll("\n", " ");
					break;
				case INTEGER:
					text = MS653410MXHelper.mapOidValue(d, oid, value);
					break;
				case DISPLAYSTRING:
					text = value;
					break;
				case TIMETICKS:
					text = value;
					break;
			}
		}
		return text;
	}

	/**
	 * When valuesMap is null, the parsed number itself is the index. Otherwise the result is its
	 * position in valuesMap, so {1,2,4} with "4" gives 2. An absent value or a parse failure gives
	 * -1; a parse failure is also logged.
	 */
	public static int findIntValueIndex(final String valueStr, final int[] valuesMap) {
		int valueIdx = -1;
		
		try {
			if (valuesMap == null) {
				valueIdx = Integer.parseInt(valueStr);
			} else {
				valueIdx = ArrayUtils.indexOf(valuesMap, Integer.parseInt(valueStr));
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	
		return valueIdx;
	}
	
	/**
	 * True only when the global enable flag is "1" and at least one of domains 0 to 15 has its
	 * enable flag set to "1". A missing key defaults to "2", which counts as off. A null map gives
	 * false.
	 */
	public static boolean isRingEnabled(DeviceObject d) {
		boolean ringEanbled = false;
		
		if (isMsRingVersion(d)) {
			if (d.getDeviceHashMapDataSNMP() != null){
				if(d.getDeviceHashMapDataSNMP().getOrDefault(".1.3.6.1.4.1.3181.1.20.57.9.1.0","2").equals("1")) {  //lsGlobalStateEnableL2
					for (int domainId = 0; domainId <= 15; domainId++) {
						// The key for domain 3 is ".1.3.6.1.4.1.3181.1.20.57.9.4.1.4.3.0". The
						// loop returns on the first enabled domain.
						if(d.getDeviceHashMapDataSNMP().getOrDefault(".1.3.6.1.4.1.3181.1.20.57.9.4.1.4." + domainId + ".0","2").equals("1")) { //lsDomainEnableL2
							ringEanbled = true;
							return ringEanbled;
						}
					}
				}
			}
		} else {
			if (d.getDeviceHashMapDataSNMP() != null){
				if(d.getDeviceHashMapDataSNMP().getOrDefault(".1.3.6.1.4.1.3181.1.20.57.9.1.0","2").equals("1")) { //lsGlobalStateEnableL2
					for (int domainId = 0; domainId <= 15; domainId++) {
						if(d.getDeviceHashMapDataSNMP().getOrDefault(".1.3.6.1.4.1.3181.1.20.57.9.5.1.3." + domainId + ".0","2").equals("1")){ //lsDomainEnableL2
							ringEanbled = true;
							return ringEanbled;
						}
					}
				}
			}
			
		}
		return ringEanbled;
	}
	
	/**
	 * Starts from healthy and returns false on the first domain among 0 to 15 whose state is a
	 * fault code. Missing domains default to "1", so a null or empty map reports a healthy ring.
	 */
	public static boolean getRingStatus(DeviceObject d) {
		boolean ringStatus = true;
		
		if (isMsRingVersion(d)) {
			if (d.getDeviceHashMapDataSNMP() != null) {
				for (int domainId = 0; domainId <= 15; domainId++) {
					String ringState = d.getDeviceHashMapDataSNMP().getOrDefault(".1.3.6.1.4.1.3181.1.20.57.9.4.1.11." + domainId + ".0","1"); //lsDomainState
					// In this table, 2, 3 and 4 mean backup, error and missconfig.
					if (ringState.equals("2") || ringState.equals("3")  || ringState.equals("4")) {
						ringStatus = false;
						return ringStatus;
					}
				}				
			}
		} else {
			if (d.getDeviceHashMapDataSNMP() != null) {
				for (int domainId = 0; domainId <= 15; domainId++) {
					String ringState = d.getDeviceHashMapDataSNMP().getOrDefault(".1.3.6.1.4.1.3181.1.20.57.9.5.1.13." + domainId + ".0","1"); //lsDomainMemState
					// In this table only failed (2) and link down (4) count as faults. Codes 3 and
					// 5 (links up, preforwarding) leave the status healthy.
					if (ringState.equals("2") || ringState.equals("4")) {
						ringStatus = false;
						return ringStatus;
					}
				}				
			}
		}
		return ringStatus;
	}
}
