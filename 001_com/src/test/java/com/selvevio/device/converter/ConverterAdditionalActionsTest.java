/*
 * Round-trips a converter's settings through exportConverterConfiguration, which writes the polled
 * SNMP map of one device object to a file, and importConverterConfiguration, which loads that file
 * into another device's map under CONFIG_ keys. A second test hands importConverterConfigurationDb
 * a configuration map directly and checks that one marked with another type is refused without
 * touching the device's map.
 */
package com.selvevio.device.converter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvevio.deviceDataBeans.DeviceObject;

import java.io.File;
import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConverterAdditionalActionsTest {

	@Test
	void exportedFileRestoresTheSettingsIntoTheReplacementsData(@TempDir File dir) {
		DeviceObject old = new DeviceObject("127.0.0.11", "public", "private", 1, 1, "", "", "", "", false, 60);
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("agentIpMode.0", "2");
		data.put("agentIpAddress.0", "127.0.0.11");
		data.put("agentSubnetMask.0", "255.0.0.0");
		data.put(".1.3.6.1.4.1.3181.3.10.2.6.0", "127.0.0.1"); // gateway polled under its OID
		data.put("deviceName.0", "conv-a");
		data.put(".1.3.6.1.2.1.2.2.1.1.3", "3");
		data.put("ifAlias.3", "uplink");
		old.setDeviceHashMapDataSNMP(data);
		String path = new File(dir, "old.mpccf").getPath();
		assertTrue(new ConverterAdditionalActions().exportConverterConfiguration(old, path));

		DeviceObject replacement = new DeviceObject("127.0.0.12", "public", "private", 1, 1, "", "", "", "", false, 60);
		// Starting from an empty map means every CONFIG_ key read below came from the file.
		replacement.setDeviceHashMapDataSNMP(new HashMap<String, String>());
		assertTrue(new ConverterAdditionalActions().importConverterConfiguration(replacement, path, false, false));
		HashMap<String, String> restored = replacement.getDeviceHashMapDataSNMP();
		// the IP settings wait there for the IP step of the RMA exchange
		assertEquals("2", restored.get("CONFIG_DHCP"));
		assertEquals("127.0.0.11", restored.get("CONFIG_IP"));
		assertEquals("255.0.0.0", restored.get("CONFIG_MASK"));
		assertEquals("127.0.0.1", restored.get("CONFIG_GATE"));
		assertEquals("conv-a", restored.get("CONFIG_NAME"));
		// The interface alias keeps its port index 3 in the key, so per-port values stay apart.
		assertEquals("uplink", restored.get("CONFIG_IFALIAS.3"));
	}

	@Test
	void configurationOfAnotherDeviceTypeIsRefused() {
		DeviceObject device = new DeviceObject("127.0.0.13", "public", "private", 1, 1, "", "", "", "", false, 60);
		device.setDeviceHashMapDataSNMP(new HashMap<String, String>());
		HashMap<String, String> config = new HashMap<String, String>();
		// CONFIG_TYPE MPC is what marks this map as belonging to another device type; the IP entry
		// shows that nothing is copied on refusal.
		config.put("CONFIG_TYPE", "MPC");
		config.put("CONFIG_IP", "127.0.0.14");
		assertFalse(new ConverterAdditionalActions().importConverterConfigurationDb(device, config, false, false, null));
		assertFalse(device.getDeviceHashMapDataSNMP().containsKey("CONFIG_IP"));
	}
}
