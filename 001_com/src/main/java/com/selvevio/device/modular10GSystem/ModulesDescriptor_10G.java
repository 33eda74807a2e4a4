package com.selvevio.device.modular10GSystem;

import com.selvevio.TMv2.PortToPortLinkConnectionWindow;

import java.util.HashMap;

/**
 * Port layout and monitored objects of the modules of the modular 10G/100G systems, keyed by the
 * module name the chassis reports in its slot table (.7.1.2.1.1.3). Only what the link checks of
 * DeviceObject and Utilities already rely on is described here: each module's MIB subtree under
 * the enterprise, the line side (.2.3.x tables) and the client side (.2.2.x tables), and which port
 * index reads which table. Modules whose port count depends on their line port count (column
 * .7.1.2.1.1.5 of the slot table), or that no link check knows, have no fixed list.
 */
public class ModulesDescriptor_10G {

	/**
	 * These labels are compared in getModulePortMonitorParameters to choose the line or client
	 * table, so they must stay distinct.
	 */
	private static final String LINE = "Line", CLIENT = "Client";

	/**
	 * @return the port labels of a module (index = port number used by the link checks), from the
	 *         fixed two-port layouts, else one "Port n" per port of the module's drawn port map;
	 *         null when neither is known
	 */
	public static String[] getModulePortList(String artNo) {
		if (artNo == null) return null;
		String[] fixed = twoPortLayout(artNo);
		// A fixed two-port layout takes precedence over the drawn port map.
		if (fixed != null) return fixed.clone();
		// One port label per row of the module picture's port map. For example, a map with 3 rows
		// gives "Port 1" to "Port 3".
		Integer[][] map = PortToPortLinkConnectionWindow.getDeviceImagePortMap(Modular10GSystemVisualisation.getModule10GImage(artNo));
		if (map == null) return null;
		String[] ports = new String[map.length];
		for (int i = 0; i < ports.length; i++) ports[i] = "Port " + (i + 1);
		return ports;
	}

	/** Port 0 and 1 of the two-port modules, as the link checks read them. */
	private static String[] twoPortLayout(String name) {
		// A switch on a String throws on null, so callers must check for null first, as the public
		// methods here do.
		switch (name) {
		case "msXTP10GLH": case "msXTP10GVLH": case "msXTPC10G": case "msXTPC10GHC":
		case "msXTP10GRR": case "msXTP10GRRT": case "msXTP8GRR":
			return new String[] { LINE, CLIENT };
		case "msXTP2G53R": case "msXTPOSC":
			return new String[] { CLIENT, LINE };
		default:
			return null;
		}
	}

	/** @return the module's subtree number under the enterprise, -1 when unknown */
	static int subtree(String name) {
		switch (name) {
		case "msXTP10GTDMXC": case "msXTP10GTDM8": case "msXTP10GTDM8T": case "msXTP10GD": return 3;
		case "msXTP10GRR": case "msXTP10GRRT": return 8;
		case "msXTP10GLH": case "msXTP10GVLH": case "msXTPC10G": case "msXTPC10GHC": return 10;
		case "msXTPOSC": return 14;
		case "msXTP1G2TDM4": return 16;
		case "msXTP10GTDM4": case "msXTP10GTDM4T": case "msXTP10GTD": return 18;
		case "msXTP2G53R": return 21;
		case "msXTP10GTDM5": case "msXTP10GTDM5T": return 26;
		case "msXTP10GTDM4V": return 32;
		case "msXTP8GRR": return 48;
		case "msXTP10GTDM2": return 50;
		default: return -1;
		}
	}

	/**
	 * @param slot the slot number the slot table reports (1-based)
	 * @param port the port index (0-based)
	 * @return parameter name to the key of the port's link status in the device's SNMP map
	 *         ("slot&lt;n&gt;_" + OID), for the modules whose port-to-table mapping does not depend on
	 *         their line port count; null otherwise
	 */
	public static HashMap<String, String> getModulePortMonitorParameters(String articleNo, int slot, int port) {
		if (articleNo == null || port < 0) return null;
		int tree = subtree(articleNo);
		if (tree < 0) return null;
		// Example: slot 2 with msXTPOSC gives "slot2_.1.3.6.1.4.1." + entOid + ".14". The
		// "slot<n>_" prefix matches how the device map keys module values.
		String base = "slot" + slot + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + "." + tree;
		String oid = null;
		String[] fixed = twoPortLayout(articleNo);
		if (fixed != null) {
			// On two-port modules the line port reads .2.3.3.7.12.0 and the client port reads
			// .2.2.3.8.12.0. Ports from 2 up get no OID.
			if (port < fixed.length) oid = base + (fixed[port].equals(LINE) ? ".2.3.3.7.12.0" : ".2.2.3.8.12.0");
		} else if (articleNo.startsWith("msXTP10GTDM5")) {
			// Port 0 is the line port. Port n reads client row n - 1, so port 3 reads
			// .2.2.3.8.1.13.2.
			oid = port == 0 ? base + ".2.3.3.7.1.13.0" : base + ".2.2.3.8.1.13." + (port - 1);
		} else if (articleNo.equals("msXTP10GTDM2")) {
			// Ports 0 and 1 read line rows 0 and 1. Every higher port reads client row 0.
			oid = port <= 1 ? base + ".2.3.3.7.1.13." + port : base + ".2.2.3.8.1.13.0";
		} else if (articleNo.equals("msXTP10GTDM4V")) {
			// Only ports 0, 1 and 6 have a link status. All other ports give null.
			oid = port <= 1 ? base + ".2.3.3.7.1.13." + port : port == 6 ? base + ".2.2.3.8.1.13.6" : null;
		} else if (articleNo.equals("msXTP1G2TDM4")) {
			// Port 4 is the line port. Every other port reads the client row of its own number.
			oid = port == 4 ? base + ".2.3.3.7.1.13.0" : base + ".2.2.3.8.1.13." + port;
		}
		// Modules with a known subtree but none of the mappings above (e.g. the TDM8 and TDM4
		// families) end up here with null.
		if (oid == null) return null;
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("Link status", oid);
		return parameters;
	}

	/**
	 * Whether applying a module configuration must end with a cold reset of the module: true when
	 * the module reports a release (.47.7.5.0) other than the active release that the chassis
	 * software inventory (.7.6.2.0, "Active Release Name: ...") names. Without either value no
	 * cold reset is requested.
	 */
	public static boolean coldResetProcedure(String softwareInventory, String moduleRelease) {
		// A missing inventory or a missing or blank module release never requests a cold reset.
		if (softwareInventory == null || moduleRelease == null || moduleRelease.trim().isEmpty()) return false;
		String label = "Active Release Name";
		int start = softwareInventory.indexOf(label);
		if (start == -1) return false;
		int end = softwareInventory.indexOf("\n", start + label.length());
		// The value runs from just after the label to the end of its line, or to the end of the
		// text when there is no newline.
		String active = softwareInventory.substring(start + label.length(), end == -1 ? softwareInventory.length() : end);
		// Colons and spaces are removed on both sides, and case is ignored. So "Active Release
		// Name: V2.1" matches a module release "v2.1" and gives false. An empty active name also
		// gives false.
		active = active.replaceAll(":", "").replaceAll(" ", "");
		return !active.isEmpty() && !active.equalsIgnoreCase(moduleRelease.replaceAll(":", "").replaceAll(" ", ""));
	}
}
