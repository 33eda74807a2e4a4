package com.selvevio.device.nonSelvevioSnmp;

import com.selvevio.deviceDataBeans.DeviceObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The interfaces of an SNMP device from its polled data: the interface table (ifType,
 * .1.3.6.1.2.1.2.2.1.3) keyed by bridge port, as VlanUtils numbers the ports. A bridge port is
 * mapped to its interface through dot1dBasePortIfIndex (.1.3.6.1.2.1.17.1.4.1.2); without that
 * mapping the interface index itself is the key.
 */
public class IfUtils {

	private static final String IF_TYPE = ".1.3.6.1.2.1.2.2.1.3.";
	private static final String BASE_PORT_IF_INDEX = ".1.3.6.1.2.1.17.1.4.1.2.";

	/**
	 * Stays empty when the device or its SNMP data is null.
	 */
	private HashMap<Integer, Interface> interfaces = new HashMap<Integer, Interface>();

	public IfUtils(DeviceObject device) {
		HashMap<String, String> data = device == null ? null : device.getDeviceHashMapDataSNMP();
		if (data == null) {
			return;
		}
		// First pass over all rows, because HashMap order is arbitrary and the port mapping below
		// needs every ifType row already collected.
		HashMap<Integer, Interface> byIfIndex = new HashMap<Integer, Interface>();
		for (Map.Entry<String, String> entry : data.entrySet()) {
			if (entry.getKey().startsWith(IF_TYPE)) {
				try {
					int ifIndex = Integer.parseInt(entry.getKey().substring(IF_TYPE.length()));
					// A suffix with more arcs or a non-numeric value fails to parse, and that row
					// is dropped.
					byIfIndex.put(ifIndex, new Interface(ifIndex, Integer.parseInt(entry.getValue().trim())));
				} catch (NumberFormatException e) {
					// not an interface row
				}
			}
		}
		boolean bridgePorts = false;
		for (Map.Entry<String, String> entry : data.entrySet()) {
			if (entry.getKey().startsWith(BASE_PORT_IF_INDEX)) {
				try {
					int port = Integer.parseInt(entry.getKey().substring(BASE_PORT_IF_INDEX.length()));
					// A bridge port whose ifIndex has no ifType row is left out.
					Interface itf = byIfIndex.get(Integer.parseInt(entry.getValue().trim()));
					if (itf != null) {
						interfaces.put(port, itf);
						bridgePorts = true;
					}
				} catch (NumberFormatException e) {
					// not a port row
				}
			}
		}
		// Only when not a single bridge port mapped are the keys ifIndex values instead.
		if (!bridgePorts) {
			interfaces = byIfIndex;
		}
	}

	/** Interfaces by port number. */
	public HashMap<Integer, Interface> getInterfaces() {
		return interfaces;
	}

	public static class Interface {
		private final int ifType;

		public Interface(int ifIndex, int ifType) {
			this.ifType = ifType;
		}

		/** IANA ifType, 6 is ethernetCsmacd. */
		public int getIfType() {
			return ifType;
		}
	}
}
