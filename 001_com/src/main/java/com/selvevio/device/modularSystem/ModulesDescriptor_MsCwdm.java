package com.selvevio.device.modularSystem;

/**
 * Ports of a module of the modular CWDM systems (device types SNMP_2/3/14/28). The chassis
 * reports each slot's links as tpLink1, fbLink1, tpLink2 and fbLink2 (twisted pair and fibre of
 * the module's two channels); a module's port list names these four in that order, so that the
 * list position is the link key DeviceObject.checkDeviceLinkStatus reads.
 */
public class ModulesDescriptor_MsCwdm {

	/** @return the module's ports, null for an empty or unknown slot */
	public static String[] getModulePortList(String articleNo) {
		if (articleNo == null || articleNo.isEmpty() || articleNo.equals("unknown")) return null;
		// The order must match AdditionalAlarms_ModularSystem.LINK_KEYS: TP 1 is tpLink1, FO 1 is
		// fbLink1, and so on. Every known module gets the same four ports.
		return new String[] { "TP 1", "FO 1", "TP 2", "FO 2" };
	}
}
