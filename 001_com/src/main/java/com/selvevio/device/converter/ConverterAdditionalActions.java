package com.selvevio.device.converter;

import com.selvevio.client_server.server.userManager.UserData;
import com.selvevio.device.DeviceFrontView;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceGetSetDataSNMP;
import com.selvevio.eventManager.EventManager;
import com.selvevio.log.NmpLogManager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Configuration backup and restore of the new SNMP multi-port converters (CONFIG_TYPE "MPC_NEW"),
 * and the objects of the converter agent (.1.3.6.1.4.1.3181.3.10) that the settings windows read
 * and write. A configuration is a HashMap of CONFIG_* entries: IP mode (CONFIG_DHCP "1" DHCP, "2"
 * static), CONFIG_IP, CONFIG_MASK, CONFIG_GATE, CONFIG_MAC (by which a backup of the converter is
 * found again), CONFIG_NAME, CONFIG_CONTACT, CONFIG_LOCATION, and
 * per port CONFIG_IFALIAS.&lt;ifIndex&gt; (its description) and CONFIG_IFADMIN.&lt;ifIndex&gt;
 * (enabled 1, disabled 2). Files (.mpccf) hold it serialized, as the database backups do.
 */
public class ConverterAdditionalActions {

	public static final String CONFIG_TYPE_MPC_NEW = "MPC_NEW";

	static final String AGENT = ".1.3.6.1.4.1.3181.3.10";
	static final String OID_MAC = AGENT + ".2.2.0";
	/** IP mode: 1 DHCP, 2 static */
	static final String OID_IP_MODE = AGENT + ".2.3.0";
	static final String OID_IP = AGENT + ".2.4.0";
	static final String OID_MASK = AGENT + ".2.5.0";
	static final String OID_GATE = AGENT + ".2.6.0";
	/** writing 1 restarts the agent, which also activates new IP settings */
	static final String OID_RESET = AGENT + ".2.7.0";
	/** name, location and contact: the objects the inventory lists in the same columns for the agent */
	static final String OID_NAME = AGENT + ".1.4.0";
	static final String OID_LOCATION = AGENT + ".1.6.0";
	static final String OID_CONTACT = AGENT + ".1.7.0";
	/** IF-MIB ifAlias, the port description */
	static final String OID_IF_ALIAS = ".1.3.6.1.2.1.31.1.1.1.18.";
	/** MIB-II ifAdminStatus, a channel enabled (1) or disabled (2) */
	static final String OID_IF_ADMIN_STATUS = ".1.3.6.1.2.1.2.2.1.7.";

	/** {configuration key, MIB name, OID} of the text settings */
	static final String[][] TEXT_SETTINGS = {
			{ "CONFIG_NAME", "deviceName.0", OID_NAME },
			{ "CONFIG_CONTACT", "deviceContact.0", OID_CONTACT },
			{ "CONFIG_LOCATION", "deviceLocation.0", OID_LOCATION } };

	/** @return the value under the converter's MIB name or its OID */
	static String value(Map<String, String> data, String name, String oid) {
		return ConverterMibDataResolver.multiPortConverterDataResolver(DeviceFrontView.value(data, name, oid), name);
	}

	/** @return the configuration of the converter, from its last polled values; null without data */
	public HashMap<String, String> exportConverterConfigurationDb(DeviceObject device) {
		HashMap<String, String> data = device != null ? device.getDeviceHashMapDataSNMP() : null;
		// Without polled data there is nothing to export; the file export then returns false.
		if (data == null) return null;
		HashMap<String, String> config = new HashMap<String, String>();
		config.put("CONFIG_TYPE", CONFIG_TYPE_MPC_NEW);
		String mode = value(data, "agentIpMode.0", OID_IP_MODE);
		if (mode != null) config.put("CONFIG_DHCP", mode);
		putIfPresent(config, "CONFIG_IP", value(data, "agentIpAddress.0", OID_IP));
		putIfPresent(config, "CONFIG_MASK", value(data, "agentSubnetMask.0", OID_MASK));
		putIfPresent(config, "CONFIG_GATE", value(data, "agentGateway.0", OID_GATE));
		putIfPresent(config, "CONFIG_MAC", value(data, "agentMacAddress.0", OID_MAC));
		for (String[] setting : TEXT_SETTINGS) {
			putIfPresent(config, setting[0], value(data, setting[1], setting[2]));
		}
		// Port entries cover only the indexes the ifTable lists, and they are read without the
		// converter resolver.
		for (int ifIndex : DeviceFrontView.interfaceIndexes(data)) {
			putIfPresent(config, "CONFIG_IFALIAS." + ifIndex, DeviceFrontView.value(data, "ifAlias." + ifIndex, OID_IF_ALIAS + ifIndex));
			putIfPresent(config, "CONFIG_IFADMIN." + ifIndex, DeviceFrontView.value(data, "ifAdminStatus." + ifIndex, OID_IF_ADMIN_STATUS + ifIndex));
		}
		return config;
	}

	private static void putIfPresent(HashMap<String, String> config, String key, String value) {
		if (value != null) config.put(key, value);
	}

	/** Writes the converter's configuration to a file; @return false when it could not */
	public boolean exportConverterConfiguration(DeviceObject device, String path) {
		HashMap<String, String> config = exportConverterConfigurationDb(device);
		if (config == null) return false;
		// FileOutputStream replaces an existing file; try-with-resources closes it on failure too.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path))) {
			out.writeObject(config);
			return true;
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return false;
		}
	}

	/** Reads a configuration file and restores it (see importConverterConfigurationDb). */
	@SuppressWarnings("unchecked")
	public boolean importConverterConfiguration(DeviceObject device, String path, boolean apply, boolean multipleDevices) {
		HashMap<String, String> config;
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(path))) {
			// Only HashMap, Map.Entry and String are let through; anything else fails readObject
			// and the import returns false. The filter has to be set before the first readObject.
			in.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.util.HashMap;java.util.Map$Entry;java.lang.String;!*"));
			config = (HashMap<String, String>) in.readObject();
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return false;
		}
		return importConverterConfigurationDb(device, config, apply, multipleDevices, null);
	}

	/**
	 * Restores a configuration: its CONFIG_* entries go into the device's SNMP map (the IP entries
	 * are taken from there by the IP settings window and the RMA exchange, which apply them as
	 * their own step); with apply, the name, contact, location, port descriptions and port states are written to
	 * the converter. With multipleDevices the device name is not written, as one file then
	 * configures several converters.
	 * @return false when the configuration is not one of a new converter or a write failed
	 */
	public boolean importConverterConfigurationDb(DeviceObject device, HashMap<String, String> config, boolean apply,
			boolean multipleDevices, UserData userData) {
		// Configurations of any other CONFIG_TYPE, or of none, are refused before anything
		// changes.
		if (device == null || config == null || !CONFIG_TYPE_MPC_NEW.equals(config.get("CONFIG_TYPE"))) return false;
		HashMap<String, String> data = device.getDeviceHashMapDataSNMP();
		// CONFIG_TYPE is left out, and other CONFIG_ entries replace what the map held. Without an
		// SNMP map nothing is stored, but apply still writes.
		if (data != null) {
			for (Map.Entry<String, String> e : config.entrySet()) {
				if (e.getKey().startsWith("CONFIG_") && !e.getKey().equals("CONFIG_TYPE")) data.put(e.getKey(), e.getValue());
			}
		}
		// Without apply only the device's map changes; the converter is not contacted.
		if (!apply) return true;
		HashMap<String, String> set = new HashMap<String, String>();
		for (String[] setting : TEXT_SETTINGS) {
			if (multipleDevices && setting[0].equals("CONFIG_NAME")) continue;
			// Values carry a type prefix: "s" for text, and "i" for ifAdminStatus below.
			if (config.get(setting[0]) != null) set.put(setting[2], "s" + config.get(setting[0]));
		}
		for (String key : config.keySet()) {
			// Both prefixes are 15 characters long: "CONFIG_IFALIAS.3" writes OID_IF_ALIAS + "3".
			if (key.startsWith("CONFIG_IFALIAS.")) set.put(OID_IF_ALIAS + key.substring(15), "s" + config.get(key));
			if (key.startsWith("CONFIG_IFADMIN.")) set.put(OID_IF_ADMIN_STATUS + key.substring(15), "i" + config.get(key));
		}
		String user = userData != null ? userData.getUserName() + " " + userData.getUserSurname() : EventManager.getCurrentUserName();
		// With nothing to write, the device is not contacted and the restore counts as done.
		boolean ok = set.isEmpty() || new DeviceGetSetDataSNMP(device).setSELVEVIODeviceData(set, 1);
		// The outcome is logged as a user event either way.
		EventManager.getEventManager().userDeviceEvent(user, device, ok ? 8 : 9,
				"Converter configuration " + (ok ? "applied" : "not applied"), true);
		return ok;
	}
}
