/*
 * Builds one device object whose polled SNMP map holds only VLAN tables, then classifies its ports
 * twice: directly through VlanUtils.getPortVlanMode with 1-based port numbers, and through the
 * VlanManager singleton, which is loaded with setDeviceVlans and queried by address with 0-based
 * port indexes. Port 1 must come out hybrid and port 2 trunk in both paths.
 */
package com.selvevio.device.nonSelvevioSnmp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.tools.vlanManager.VlanManager;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

class VlanUtilsTest {

	@Test
	void portUntaggedInItsDefaultVlanAndTaggedInAnotherIsHybrid() {
		VlanUtils vlanUtils = new VlanUtils(hybridPort1TrunkPort2("127.0.0.21"));
		assertEquals(VlanUtils.VLAN_MODE_HYBRID, vlanUtils.getPortVlanMode(1));
		assertEquals(VlanUtils.VLAN_MODE_TRUNK, vlanUtils.getPortVlanMode(2));
	}

	/** The VLAN manager (topology VLAN view) reports each SNMP port's mode at the port's 0-based index. */
	@Test
	void vlanManagerReportsEachModeAtThePortsIndex() {
		DeviceObject device = hybridPort1TrunkPort2("127.0.0.22");
		device.setDeviceType(DeviceTypeAndStatus.SNMP_NON_SELVEVIO);
		// The manager is a shared singleton, so this test uses its own address and reads back only
		// the entries it loaded.
		VlanManager.getVlanManagerInstance().setDeviceVlans(device);
		assertEquals(VlanManager.VLAN_HYBRID, VlanManager.getVlanManagerInstance().getPortVlanMode("127.0.0.22", 10, 0));
		assertEquals(VlanManager.VLAN_TRUNK, VlanManager.getVlanManagerInstance().getPortVlanMode("127.0.0.22", 10, 1));
	}

	/**
	 * Each call creates a fresh device and map, so neither test sees changes the other makes.
	 */
	private static DeviceObject hybridPort1TrunkPort2(String address) {
		DeviceObject device = new DeviceObject(address, "public", "private", 1, 1, "", "", "", "", false, 60);
		HashMap<String, String> data = new HashMap<String, String>();
		// VLAN 1: ports 1 and 2 egress, port 1 untagged; VLAN 10: ports 1 and 2 egress, tagged
		data.put(".1.3.6.1.2.1.17.7.1.4.3.1.1.1", "default");
		data.put(".1.3.6.1.2.1.17.7.1.4.3.1.2.1", "c0:00");
		data.put(".1.3.6.1.2.1.17.7.1.4.3.1.4.1", "80:00");
		data.put(".1.3.6.1.2.1.17.7.1.4.3.1.1.10", "office");
		data.put(".1.3.6.1.2.1.17.7.1.4.3.1.2.10", "c0:00");
		data.put(".1.3.6.1.2.1.17.7.1.4.3.1.4.10", "00:00");
		data.put(".1.3.6.1.2.1.17.7.1.4.5.1.1.1", "1");
		data.put(".1.3.6.1.2.1.17.7.1.4.5.1.1.2", "1");
		device.setDeviceHashMapDataSNMP(data);
		return device;
	}
}
