/*
 * Runs a manual configuration backup of one simulated converter against a temporary Derby server
 * database, then reads it back three ways: as the list of backups for its IP, as network settings
 * found by MAC, and as a restore into a second device object. The database is started first and
 * stopped in finally, and every call in between needs it running. The converter helper builds the
 * original and the replacement with the same type and status, so they differ only in address and
 * SNMP map.
 */
package com.selvevio.deviceList;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvevio.client_server.server.launcher.DerbyDb;
import com.selvevio.client_server.server.launcher.TestServerDatabase;
import com.selvevio.client_server.server.restApi.model.nmp.device.configurationBackup.ConfigurationBackup;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A converter's configuration backup in the server database, as the REST export stores it, found
 * again by the MAC address the RMA tool is given, and restored into the replacement device.
 */
class DeviceConfigurationLoadSaveTest {

	@TempDir
	static Path serverFolder;

	/**
	 * The type and status are the same for both devices, so backup and restore treat them alike.
	 * The map passed in becomes the device's SNMP data, and it is empty for the replacement.
	 */
	private static DeviceObject converter(String address, HashMap<String, String> data) {
		DeviceObject device = new DeviceObject(address, "public", "private", 1, 1, "", "", "", "", false, 60);
		device.setDeviceType(DeviceTypeAndStatus.SNMP_CONV_12_NEW);
		device.setDeviceStatus(3, false);
		device.setDeviceHashMapDataSNMP(data);
		return device;
	}

	@Test
	void converterBackupIsFoundByItsMacAndRestoredIntoTheReplacement() throws Exception {
		DerbyDb db = TestServerDatabase.start(serverFolder);
		try {
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("agentMacAddress.0", "00:11:22:aa:bb:cc"); // as SNMP gives an octet string
			data.put("agentIpMode.0", "2");
			data.put("agentIpAddress.0", "127.0.0.21");
			data.put("agentSubnetMask.0", "255.0.0.0");
			data.put("agentGateway.0", "127.0.0.1");
			ArrayList<DeviceObject> old = new ArrayList<DeviceObject>();
			old.add(converter("127.0.0.21", data));
			DeviceConfigurationLoadSave loadSave = new DeviceConfigurationLoadSave();
			assertEquals(DeviceConfigurationLoadSave.STATUS_BACKUP_OK,
					loadSave.writeDeviceConfig("before-rma", DeviceConfigurationLoadSave.MODE_BACKUP_MANUAL, old, false, null));

			// Asking by the old IP with both filters null must yield exactly the one backup just
			// written, under the id given to writeDeviceConfig.
			List<ConfigurationBackup> backups = loadSave.getConfigsFromDevices(new ArrayList<String>(List.of("127.0.0.21")), null, null);
			assertEquals(1, backups.size());
			assertEquals("before-rma", backups.get(0).getConfigId());

			// the RMA tool asks with the MAC as typed: upper case, '-'
			assertArrayEquals(new String[] { "2", "127.0.0.21", "255.0.0.0", "127.0.0.1" },
					loadSave.searchMacDeviceConfiguration("00-11-22-AA-BB-CC"));

			// The replacement has a different address and no SNMP data. The restore must fill its
			// map from the backup that getLastCfgIdByIp picks for the old address.
			ArrayList<DeviceObject> replacement = new ArrayList<DeviceObject>();
			replacement.add(converter("127.0.0.22", new HashMap<String, String>()));
			// The long run of false flags leaves every optional restore step off. The test only
			// expects the stored data to arrive, checked through CONFIG_IP, which must carry the
			// old device's address and not the replacement's.
			assertTrue(loadSave.readDeviceConfig(replacement, false, null, loadSave.getLastCfgIdByIp("127.0.0.21"), null, false,
					false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false));
			assertEquals("127.0.0.21", replacement.get(0).getDeviceHashMapDataSNMP().get("CONFIG_IP"));
		} finally {
			// Stopping in finally keeps a failed assertion from leaving the database running for
			// later tests in the same JVM.
			db.stopNmpServerDatabase();
		}
	}
}
