package com.selvevio.applicationLogic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The device list export (the inventory file the device list window writes) of an SNMP expert
 * switch: its article number follows from the device type, its serial number is not known, the
 * DHCP status reads ON, the other columns come from the switch's SNMP values, and the columns the
 * switch has no value for are empty cells, so every cell stands under its header.
 */
class DeviceListGeneratorTest {

	@TempDir
	Path folder;

	@Test
	void expertSwitchRowKeepsItsCellsUnderTheHeaders() throws Exception {
		DeviceObject expert = new DeviceObject("127.0.0.70");
		expert.setDeviceType(DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_6TX);
		HashMap<String, String> snmp = new HashMap<String, String>();
		snmp.put("swFwVer.1", "2.1.0");
		// The expected row shows this name without its leading "=".
		snmp.put("swsysName.1", "=hall switch");
		snmp.put("swsysContact.1", "ops");
		snmp.put("swsysLocation.1", "hall 3");
		snmp.put("swIpCfgDHCPStatus.1", "1");
		snmp.put("swIpCfgAddress.1", "127.0.0.70");
		snmp.put("swIpCfgSubMask.1", "255.0.0.0");
		snmp.put("swIpCfgGateway.1", "127.0.0.1");
		snmp.put("swMacAddress.1", "00:11:22:33:44:55");
		expert.setDeviceHashMapDataSNMP(snmp);
		HashMap<String, DeviceObject> devices = new HashMap<String, DeviceObject>();
		devices.put(expert.getDeviceAddress(), expert);
		// There is one flag per header column, 17 in all, and every flag set gives the full
		// header.
		boolean[] allColumns = new boolean[17];
		Arrays.fill(allColumns, true);
		Path file = folder.resolve("devices_list.csv");

		assertTrue(new DeviceListGenerator().generateCVSInventoryList(file.toString(), devices, true, false, false, false, false,
				allColumns, false, false));

		List<String> lines = Files.readAllLines(file);
		String header = "Group;Article no.;Serial no.;Firmware version;Device name;System contact;System location;DHCP mode;"
				+ "IP address;Subnet mask;Gateway;MAC Address;Inventory string;Hardware version;Last Poll;Last response;Uptime;";
		// Two lines precede the header, so the header is the third line and the switch's row the
		// fourth.
		assertEquals(header, lines.get(2));
		// The Group cell, Inventory string, Hardware version and Uptime stay empty. Every cell,
		// the last included, ends with ";", so the row has exactly as many cells as the header.
		assertEquals(";MS651310M;unknown;2.1.0;hall switch;ops;hall 3;ON;127.0.0.70;255.0.0.0;127.0.0.1;00:11:22:33:44:55;;;"
				+ expert.lastPollTime + ";" + expert.lastResponseTime + ";;", lines.get(3));
	}

	@Test
	void cwdmSystemWithoutSnmpDataIsWrittenWithUnknownCells() throws Exception {
		DeviceObject cwdm = new DeviceObject("127.0.0.80");
		cwdm.setDeviceType(DeviceTypeAndStatus.CWDM_8);
		// a list entry that carries no SNMP data, as a virtual device that never answered
		cwdm.setDeviceHashMapDataSNMP(null);
		HashMap<String, DeviceObject> devices = new HashMap<String, DeviceObject>();
		devices.put(cwdm.getDeviceAddress(), cwdm);
		boolean[] columns = new boolean[17];
		columns[4] = true; // Device name
		columns[8] = true; // IP address
		Path file = folder.resolve("devices_list.csv");

		assertTrue(new DeviceListGenerator().generateCVSInventoryList(file.toString(), devices, false, false, false, true, false,
				columns, false, false));

		List<String> lines = Files.readAllLines(file);
		// Only the flagged columns are written, in header order.
		assertEquals("Device name;IP address;", lines.get(2));
		// The name, which comes from SNMP data, reads "unknown", while the IP address comes from
		// the device object itself.
		assertEquals("unknown;127.0.0.80;", lines.get(3));
	}
}
