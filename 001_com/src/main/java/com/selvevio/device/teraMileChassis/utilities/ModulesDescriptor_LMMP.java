package com.selvevio.device.teraMileChassis.utilities;

import com.selvevio.TMv2.PortToPortLinkConnectionWindow;

/**
 * Ports of an LMMP (TeraMile) module, by the module name Lmmp.resolveModuleName gives: one
 * "Port n" per port of the module's picture port map ("&lt;name&gt;.png", as the port-to-port window
 * keys it). Passive and unknown modules have no port list.
 */
public class ModulesDescriptor_LMMP {

	public static String[] getModulePortList(String articleNo) {
		// Passive and unknown modules return null, not an empty array.
		if (articleNo == null || articleNo.equals("PASSIVE")) return null;
		Integer[][] map = PortToPortLinkConnectionWindow.getDeviceImagePortMap(articleNo + ".png");
		if (map == null) return null;
		String[] ports = new String[map.length];
		// Ports are numbered from 1: a map of 4 rows gives "Port 1" to "Port 4".
		for (int i = 0; i < ports.length; i++) ports[i] = "Port " + (i + 1);
		return ports;
	}
}
