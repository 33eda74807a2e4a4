package com.selvevio.device.msSwitches;

import com.selvevio.deviceDataBeans.DeviceObject;

/**
 * Port layout and per-port settings of the UDP managed MS switches (device type 100).
 * <p>
 * The hardware layout (port count, connectors, speeds, PoE, uplinks) follows from the article
 * number ("ARTNO" of the M frame): the longest matching family prefix of {@link #FAMILIES} gives
 * the layout, and a "P" after the digits marks the PoE variant, whose copper ports deliver PoE.
 * The feature set of the firmware follows from the switch chip code in the firmware version
 * ("SREV"), the same codes the firmware update procedure checks: 5313 is the small two-queue chip,
 * 5324 and 5331 the four-queue gigabit chips, 7007 and 7018 the industrial chips.
 * <p>
 * Per-port values are read from the device frames with the same keys the settings windows write:
 * ports 1 to 8 use the plain keys, higher ports the "E" keys, both suffixed by the port bit.
 */
public class Switch {

	private static final String TP = "TP";
	private static final String SFP = "SFP";
	private static final String FX = "FX";

	/** One article family: prefixes, switch type code of the non-PoE variant, and its ports. */
	private static final class Family {
		final String[] prefixes;
		final int type;
		/** connector per port, index port - 1 */
		final String[] connectors;
		/** selectable speeds per port, index port - 1 */
		final String[][] speeds;

		/**
		 * portGroups are triples of (count, connector, speeds). The counts are summed first to
		 * size the arrays. Example: 4, TP, FE, 1, FX, FX100 gives ports 1 to 4 as TP at 10/100 and
		 * port 5 as FX at 100. A wrong arity or type throws when the class loads. Ports of one
		 * group share the same speeds array.
		 */
		Family(String[] prefixes, int type, Object... portGroups) {
			this.prefixes = prefixes;
			this.type = type;
			int count = 0;
			for (int i = 0; i < portGroups.length; i += 3) {
				count += (Integer) portGroups[i];
			}
			connectors = new String[count];
			speeds = new String[count][];
			int p = 0;
			for (int i = 0; i < portGroups.length; i += 3) {
				for (int n = 0; n < (Integer) portGroups[i]; n++, p++) {
					connectors[p] = (String) portGroups[i + 1];
					speeds[p] = (String[]) portGroups[i + 2];
				}
			}
		}
	}

	private static final String[] FE = { "10", "100" };
	private static final String[] GE = { "10", "100", "1000" };
	private static final String[] FX100 = { "100" };
	private static final String[] SFP_GE = { "100", "1000" };

	// switch type codes, see SwitchMasterConfigurationEditor: the PoE variant is type + 1
	private static final Family[] FAMILIES = {
			// FTTO FastEthernet switches, chip 5313 (G01x-100-4RJ...: four RJ45 ports)
			new Family(new String[] { "MS4501", "MS4502", "MS4503", "MS4508", "MS45308", "MS45309", "MS450230", "MS450231" }, 5,
					4, TP, FE, 1, FX, FX100),
			// FTTO GigabitEthernet switches, chips 5324/5331
			new Family(new String[] { "MS45086", "MS45087", "MS45018", "MS45019", "MS4402", "MS453501", "MS453510" }, 7,
					4, TP, GE, 1, SFP, SFP_GE),
			// FTTO switches with FastEthernet ports and a GigabitEthernet uplink
			new Family(new String[] { "MS4507", "MS4509" }, 9,
					4, TP, FE, 1, SFP, SFP_GE),
			// desktop switches
			new Family(new String[] { "MS4531", "MS453522", "MS453490" }, 11,
					8, TP, FE, 2, SFP, SFP_GE),
			// industrial GigabitEthernet switches, chips 7007/7018
			new Family(new String[] { "MS6508", "MS65082", "MS65083", "MS65084", "MS65085", "MS65086", "MS415259" }, 1,
					8, TP, GE, 2, SFP, SFP_GE),
			new Family(new String[] { "MS6505" }, 1,
					4, TP, GE, 1, SFP, SFP_GE),
			new Family(new String[] { "MS65046" }, 1,
					4, TP, GE, 2, SFP, SFP_GE), };

	/**
	 * The longest matching prefix wins. "MS450861" matches both "MS4508" (type 5) and "MS45086"
	 * (type 7), and takes type 7. For prefixes of equal length, the first family listed wins. A
	 * null or unmatched article gives null.
	 */
	private static Family family(String articleNumber) {
		Family found = null;
		int length = 0;
		if (articleNumber != null) {
			for (Family f : FAMILIES) {
				for (String prefix : f.prefixes) {
					if (articleNumber.startsWith(prefix) && prefix.length() > length) {
						found = f;
						length = prefix.length();
					}
				}
			}
		}
		return found;
	}

	/** PoE variants carry a "P" after the digits of the article number, e.g. MS450851P. */
	private static boolean isPoeArticle(String articleNumber) {
		if (articleNumber == null || !articleNumber.startsWith("MS")) {
			return false;
		}
		// The digits after "MS" are skipped, and "P" must follow them directly. In "MS450851P" the
		// P sits at index 8, so the article is PoE.
		int i = 2;
		while (i < articleNumber.length() && Character.isDigit(articleNumber.charAt(i))) {
			i++;
		}
		return i < articleNumber.length() && articleNumber.charAt(i) == 'P';
	}

	private static String connector(String articleNumber, int portNo) {
		Family f = family(articleNumber);
		return (f == null || portNo < 1 || portNo > f.connectors.length) ? "" : f.connectors[portNo - 1];
	}

	private static boolean chip(String firmwareVersion, String... codes) {
		for (String code : codes) {
			if (firmwareVersion != null && firmwareVersion.indexOf(code) != -1) {
				return true;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- hardware

	/** Switch type code (see SwitchMasterConfigurationEditor), 0 for an unknown article. */
	public static int getSwitchType(String articleNumber) {
		Family f = family(articleNumber);
		// PoE variants take the family type + 1. Example: "MS450851P" matches "MS4508" (type 5)
		// and yields 6.
		return f == null ? 0 : f.type + (isPoeArticle(articleNumber) ? 1 : 0);
	}

	/** Number of front ports, 0 for an unknown article. */
	public static int getPortCount(String articleNumber) {
		Family f = family(articleNumber);
		return f == null ? 0 : f.connectors.length;
	}

	/** Connector of a front port ("TP", "SFP" or "FX"), empty for a port the article lacks. */
	public static String getPortConnector(String articleNumber, int portNo) {
		return connector(articleNumber, portNo);
	}

	/** PoE variants deliver PoE on their copper ports. */
	public static int getPoePortCount(String articleNumber) {
		int count = 0;
		if (isPoeArticle(articleNumber)) {
			for (int portNo = 1; portNo <= getPortCount(articleNumber); portNo++) {
				if (TP.equals(connector(articleNumber, portNo))) {
					count++;
				}
			}
		}
		return count;
	}

	/** Front port number (1-based) of the poeIndex-th PoE port (1-based), -1 if there is none. */
	public static int getPoePortNumber(String articleNumber, int poeIndex) {
		int count = 0;
		if (isPoeArticle(articleNumber)) {
			for (int portNo = 1; portNo <= getPortCount(articleNumber); portNo++) {
				// The count only advances on copper ports. For a PoE 4 TP + 1 FX article, poeIndex
				// 2 gives port 2 and poeIndex 5 gives -1.
				if (TP.equals(connector(articleNumber, portNo)) && ++count == poeIndex) {
					return portNo;
				}
			}
		}
		return -1;
	}

	/** Bit of the port in its 8-bit register: ports 1-8 use the plain keys, 9-16 the "E" keys. */
	public static int getPortBit(String articleNumber, int portNo) {
		// Example: port 10 gives bit 1, read with the "E" keys. Ports outside 1 to the port count
		// give -1.
		return (portNo < 1 || portNo > getPortCount(articleNumber)) ? -1 : (portNo - 1) % 8;
	}

	/**
	 * VLAN member bit (switch chip port) of a front port; port 0 is the manager (CPU) port. The
	 * CPU sits after the front ports, at chip port 8 at most, and front ports beyond it follow
	 * it, so the MAC table port numbers (bit + 1) map back as DeviceSearchTool does.
	 */
	public static int getPortVlanMemberBitNo(String articleNumber, int portNo) {
		// The CPU bit is the port count capped at 8. On a 10-port switch, ports 1 to 8 use bits 0
		// to 7, the CPU uses 8, and ports 9 and 10 use bits 9 and 10. On a 5-port switch the CPU
		// uses bit 5.
		int managerBit = Math.min(getPortCount(articleNumber), 8);
		if (portNo == 0) {
			return managerBit;
		}
		return portNo <= managerBit ? portNo - 1 : portNo;
	}

	/** Bits (port - 1) of the uplink ports, i.e. the ports that are not copper access ports. */
	public static int getNoUplinkPortMask(String articleNumber) {
		int mask = 0;
		for (int portNo = 1; portNo <= getPortCount(articleNumber); portNo++) {
			if (!TP.equals(connector(articleNumber, portNo))) {
				// Example: 4 TP ports plus 1 SFP port give mask 0x10.
				mask |= 1 << (portNo - 1);
			}
		}
		return mask;
	}

	/** Speeds a port can be set to. */
	public static String[] getPortSpeed(String articleNumber, int portNo, DeviceObject device) {
		Family f = family(articleNumber);
		// A copy is returned because the speed arrays are shared constants, common to many ports
		// and families.
		return (f == null || portNo < 1 || portNo > f.speeds.length) ? new String[0] : f.speeds[portNo - 1].clone();
	}

	public static boolean enablePortStatusButton(String articleNumber, int portNo) {
		// uplinks stay enabled, switching one off would cut the management access
		return TP.equals(connector(articleNumber, portNo));
	}

	public static boolean enablePortAutonegotiationButton(String articleNumber, int portNo) {
		return TP.equals(connector(articleNumber, portNo));
	}

	public static boolean enablePortSpeedCombo(String articleNumber, int portNo) {
		// The combo is enabled only when there is a choice, so FX ports (100 only) and unknown
		// ports have none.
		return getPortSpeed(articleNumber, portNo, null).length > 1;
	}

	public static boolean enablePortDuplexCombo(String articleNumber, int portNo) {
		String c = connector(articleNumber, portNo);
		return TP.equals(c) || FX.equals(c);
	}

	/** Auto MDI and the MDI/MDIX choice exist for copper ports 1 to 8 (keys AC and MDI). */
	public static boolean enablePortAutoMdiButtonAndCombo(String articleNumber, int portNo) {
		// AC and MDI are read with plain keys only; there are no "E" variants, hence the limit of
		// 8.
		return portNo <= 8 && TP.equals(connector(articleNumber, portNo));
	}

	public static boolean enablePortAliasText(DeviceObject device) {
		return device.checkDeviceUdpDataFrame("U");
	}

	public static boolean enablePortFlowCtrlCombo(DeviceObject device) {
		// Flow control is offered only when the U frame carries FCSEF1.
		return device.checkDeviceUdpDataFrame("U") && !device.getUdpData("U", "FCSEF1").isEmpty();
	}

	/** Far end fault applies to 100BASE-FX ports. */
	public static boolean enablePortFefButton(DeviceObject device, String articleNumber, int portNo) {
		return device.checkDeviceUdpDataFrame("U") && FX.equals(connector(articleNumber, portNo));
	}

	public static boolean enablePortAdvertiseGigabitButton(DeviceObject device, String articleNumber, int portNo, String firmwareVersion) {
		return device.checkDeviceUdpDataFrame("U") && TP.equals(connector(articleNumber, portNo))
				&& java.util.Arrays.asList(getPortSpeed(articleNumber, portNo, device)).contains("1000");
	}

	/** Devices whose chip (5324) carries at most two gigabit links on ports 1 to 4. */
	public static boolean isPortReducedSpeedDevice(DeviceObject device) {
		int type = getSwitchType(device.getUdpData("M", "ARTNO"));
		// Types 7 and 8 are the FTTO GigabitEthernet family and its PoE variant.
		return (type == 7 || type == 8) && chip(device.getUdpData("M", "SREV"), "5324");
	}

	// ---------------------------------------------------------------- port settings (M and U frame)

	private static String portKey(String key, int portNo, String articleNumber) {
		// Example: PS for port 3 is "PS2", and for port 10 it is "EPS1".
		return (portNo <= 8 ? key : "E" + key) + getPortBit(articleNumber, portNo);
	}

	public static String getPortAlias_Settings(DeviceObject device, int portNo) {
		// U frame keys take the front port number itself, with no bit and no "E" split. The same
		// holds for FCSEF, FEFSEF and AGF.
		return device.getUdpData("U", "PA" + portNo);
	}

	public static boolean getPortStatus_Settings(DeviceObject device, String articleNumber, int portNo) {
		return device.getUdpData("M", portKey("PS", portNo, articleNumber)).equals("1");
	}

	public static boolean getPortAutoNegotiation_Settings(DeviceObject device, String articleNumber, int portNo) {
		return device.getUdpData("M", portKey("AN", portNo, articleNumber)).equals("1");
	}

	/** "10", "100" or "1000", as the port settings window writes SS/GSS. */
	public static String getPortSpeed_Settings(DeviceObject device, String articleNumber, int portNo) {
		// The gigabit flag is checked first and overrides SS. SS "1" means 100, anything else 10.
		if (device.getUdpData("M", (portNo <= 8 ? "GSS" : "GESS") + getPortBit(articleNumber, portNo)).equals("1")) {
			return "1000";
		}
		return device.getUdpData("M", portKey("SS", portNo, articleNumber)).equals("1") ? "100" : "10";
	}

	public static String getPortDuplex_Settings(DeviceObject device, String articleNumber, int portNo) {
		return device.getUdpData("M", portKey("DUS", portNo, articleNumber)).equals("1") ? "FDX" : "HDX";
	}

	public static boolean getPortAutoMdi_Settings(DeviceObject device, String articleNumber, int portNo) {
		return device.getUdpData("M", "AC" + getPortBit(articleNumber, portNo)).equals("1");
	}

	public static String getPortMdiMdix_Settings(DeviceObject device, String articleNumber, int portNo) {
		return device.getUdpData("M", "MDI" + getPortBit(articleNumber, portNo)).equals("1") ? "MDI" : "MDIX";
	}

	/** Index into the flow control combo: 0 enabled, 1 disabled. */
	public static int getPortFlowCtrl_Settings(DeviceObject device, String articleNumber, int portNo) {
		return device.getUdpData("U", "FCSEF" + portNo).equals("1") ? 0 : 1;
	}

	public static boolean getPortFef_Settings(DeviceObject device, int portNo) {
		return device.getUdpData("U", "FEFSEF" + portNo).equals("1");
	}

	public static boolean getPortAdvertiseGigabit_Settings(DeviceObject device, int portNo) {
		return device.getUdpData("U", "AGF" + portNo).equals("1");
	}

	/** PP/EPP is the low and GPP/GEPP the high bit of the port priority. */
	public static int getPortPrioritySelectionIndex(DeviceObject device, String articleNumber, int portNo) {
		int low = device.getUdpData("M", portKey("PP", portNo, articleNumber)).equals("1") ? 1 : 0;
		// Example: PP "1" and GPP "1" give index 3. Only GPP "1" gives 2.
		int high = device.getUdpData("M", (portNo <= 8 ? "GPP" : "GEPP") + getPortBit(articleNumber, portNo)).equals("1") ? 2 : 0;
		return low + high;
	}

	/** POLML is kept in tenths of a watt. */
	public static String getPortPoePsePower_Settings(DeviceObject device, String articleNumber, int poePortNo) {
		// POLML and POLPP are numbered by PoE port, not front port; getPoePortNumber maps between
		// them.
		return tenthsOfWatt(device.getUdpData("M", "POLML" + poePortNo));
	}

	public static String getPortPoePsePower_Status(DeviceObject device, String articleNumber, int poePortNo) {
		return tenthsOfWatt(device.getUdpData("M", "POLPP" + poePortNo));
	}

	private static String tenthsOfWatt(String value) {
		try {
			// Example: "125" gives "12.5". A value that does not parse is returned unchanged.
			int tenths = Integer.parseInt(value.trim());
			return (tenths / 10) + "." + (tenths % 10);
		} catch (NumberFormatException e) {
			return value;
		}
	}

	// ---------------------------------------------------------------- port status

	public static boolean getPortLink_Status(DeviceObject device, String articleNumber, int portNo) {
		return device.getUdpData("M", portKey("LS", portNo, articleNumber)).equals("1");
	}

	public static String getPortSpeed_Status(DeviceObject device, String articleNumber, int portNo) {
		if (device.getUdpData("M", (portNo <= 8 ? "GSP" : "GESP") + getPortBit(articleNumber, portNo)).equals("1")) {
			return "1000";
		}
		return device.getUdpData("M", portKey("SP", portNo, articleNumber)).equals("1") ? "100" : "10";
	}

	public static String getPortDuplex_Status(DeviceObject device, String articleNumber, int portNo) {
		return device.getUdpData("M", portKey("FD", portNo, articleNumber)).equals("1") ? "FDX" : "HDX";
	}

	// ---------------------------------------------------------------- firmware features

	/** 1: four queues (combos 0-3), 2: one threshold tag (radios), 3: HIGH/LOW per tag. */
	public static int getTagPrioritizationType(String articleNumber, String firmwareVersion) {
		// The order matters: a version naming several codes takes the first group that matches. No
		// known code gives 0, which the callers below treat like the two-level chips.
		if (chip(firmwareVersion, "5324", "5331")) {
			return 1;
		} else if (chip(firmwareVersion, "7007", "7018")) {
			return 2;
		} else if (chip(firmwareVersion, "5313")) {
			return 3;
		}
		return 0;
	}

	public static boolean isDiffServPrioritizationCombo(String articleNumber, String firmwareVersion) {
		return getTagPrioritizationType(articleNumber, firmwareVersion) == 1;
	}

	public static String[] getPortPrioritizationValues(String articleNumber, String firmwareVersion) {
		return getTagPrioritizationType(articleNumber, firmwareVersion) == 1 ? new String[] { "0", "1", "2", "3" } : new String[] { "LOW", "HIGH" };
	}

	/** Queue scheduling choices (PRIOS) of the four-queue chips; null where there is no choice. */
	public static String[] getBasicPrioritizationType(String articleNumber, String firmwareVersion) {
		return getTagPrioritizationType(articleNumber, firmwareVersion) == 1 ? new String[] { "Strict priority", "Weighted round robin" } : null;
	}

	/** The small chip has only one trap destination. */
	public static boolean smallSnmpSettings(String articleNumber, String firmwareVersion) {
		return chip(firmwareVersion, "5313");
	}

	/** The small chip knows the trunk checkbox layout instead of the VLAN port modes. */
	public static boolean isVlanTrunkButton(String articleNumber, String firmwareVersion) {
		return chip(firmwareVersion, "5313");
	}

	/**
	 * Bundle key of the force default VID checkbox text: the label that VlanSettingsPanel gives
	 * the same setting (NR) in its three-choice form.
	 */
	public static String getForceDefaultVlanString(String articleNumber, String firmwareVersion) {
		return "info.txt1060";
	}

	public static boolean enableRingSettings(DeviceObject device, String articleNumber, String firmwareVersion) {
		return getRingNumber(device, articleNumber) > 0;
	}

	/** Number of rings the device reports (RIM1, RIM2), at most 2. */
	public static int getRingNumber(DeviceObject device, String articleNumber) {
		int rings = 0;
		// RIM2 counts only when RIM1 is reported. The count stops at the first missing ring.
		while (rings < 2 && !device.getUdpData("M", "RIM" + (rings + 1)).isEmpty()) {
			rings++;
		}
		return rings;
	}

	/**
	 * False when a port of an enabled ring (RIM<n> "1") has no link. The ring ports are read from
	 * RING<n>PORT1/RING<n>PORT2; a ring without known ports is not checked.
	 */
	public static boolean ringPortLinksChecker(DeviceObject device, String articleNumber) {
		for (int ring = 1; ring <= getRingNumber(device, articleNumber); ring++) {
			if (device.getUdpData("M", "RIM" + ring).equals("1")) {
				for (String key : new String[] { "PORT1", "PORT2" }) {
					try {
						// A ring port that does not parse, or lies outside the article's ports, is
						// skipped rather than failing the check.
						int portNo = Integer.parseInt(device.getUdpData("M", "RING" + ring + key).trim());
						if (getPortBit(articleNumber, portNo) != -1 && !getPortLink_Status(device, articleNumber, portNo)) {
							return false;
						}
					} catch (NumberFormatException e) {
						// ring port not reported
					}
				}
			}
		}
		return true;
	}

	/** Ring coupling is offered by the industrial switches. */
	public static boolean enableRingCouplingSettings(String articleNumber, String firmwareVersion) {
		int type = getSwitchType(articleNumber);
		// Type codes 1 to 4 and 13 up. An unknown article (0) is not offered ring coupling.
		return (type >= 1 && type <= 4) || type >= 13;
	}

	public static boolean enablePortMonitorSettings(DeviceObject device, String articleNumber, String firmwareVersion) {
		// Port monitoring is offered whenever the M frame carries MOMDE, whatever the article.
		return !device.getUdpData("M", "MOMDE").isEmpty();
	}

	/** FEFI on switches with a 100BASE-FX uplink. */
	public static boolean enableFefSettings(String articleNumber, String firmwareVersion) {
		for (int portNo = 1; portNo <= getPortCount(articleNumber); portNo++) {
			if (FX.equals(connector(articleNumber, portNo))) {
				return true;
			}
		}
		return false;
	}

	/** Uplink alarm (ALM) on the FTTO switches without a FX uplink. */
	public static boolean enableAlmSettings(String articleNumber, String firmwareVersion) {
		int type = getSwitchType(articleNumber);
		// Types 5 to 10 are the FTTO families and their PoE variants. Type 5/6 has an FX port and
		// so gets FEFI instead.
		return type >= 5 && type <= 10 && !enableFefSettings(articleNumber, firmwareVersion);
	}

	// ---------------------------------------------------------------- value texts

	public static String fefiResolver(String value) {
		return "1".equals(value) ? "ON" : "OFF";
	}

	public static String ringModeResolver(String value) {
		// Values other than "0" and "1" are shown as they are.
		return "1".equals(value) ? "enabled" : "0".equals(value) ? "disabled" : value;
	}

	public static String ringCfgResolver(String value) {
		return "0".equals(value) ? "slave" : "1".equals(value) ? "master" : value;
	}

	public static String ringStatResolver(String value) {
		return "1".equals(value) ? "closed" : "0".equals(value) ? "open" : value;
	}

	/** Text of a response code that a frame send returned from the switch's secured session. */
	public static String resolveSecuredSessionResponseCode(int code) {
		// The code is shown as a number only; it is not interpreted.
		return "Secured session refused the settings (response code " + code + ")";
	}
}
