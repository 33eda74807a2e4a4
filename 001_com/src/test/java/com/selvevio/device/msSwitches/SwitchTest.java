package com.selvevio.device.msSwitches;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SwitchTest {

	@Test
	void managerSitsBetweenTheFrontPortsAsTheMacTableNumbersThem() {
		// a ten-port desktop switch: ports 1-8, the CPU at chip port 8, then ports 9 and 10
		String art = "MS453110";
		assertEquals(10, Switch.getPortCount(art));
		assertEquals(0, Switch.getPortVlanMemberBitNo(art, 1));
		assertEquals(7, Switch.getPortVlanMemberBitNo(art, 8));
		// Port 0 is the CPU. Its bit 8 lies between port 8 (bit 7) and port 9 (bit 9).
		assertEquals(8, Switch.getPortVlanMemberBitNo(art, 0));
		assertEquals(9, Switch.getPortVlanMemberBitNo(art, 9));
		// ports 9 and 10 use the E keys with bits 0 and 1; a port the switch lacks has none
		assertEquals(1, Switch.getPortBit(art, 10));
		// Port 11 is beyond the 10 ports, so -1.
		assertEquals(-1, Switch.getPortBit(art, 11));
		// a five-port switch has its CPU right after the front ports
		assertEquals(5, Switch.getPortVlanMemberBitNo("MS450851P", 0));
	}

	@Test
	void poeVariantDeliversPoeOnItsCopperPortsOnly() {
		assertEquals(6, Switch.getSwitchType("MS450851P"));
		assertEquals(5, Switch.getSwitchType("MS450850"));
		assertEquals(4, Switch.getPoePortCount("MS450851P"));
		assertEquals(0, Switch.getPoePortCount("MS450850"));
		assertEquals(4, Switch.getPoePortNumber("MS450851P", 4));
		// Port 5 is not one of the 4 PoE ports, so -1.
		assertEquals(-1, Switch.getPoePortNumber("MS450851P", 5));
		// the fibre uplink (port 5) is the port the uplink mask keeps
		assertEquals(1 << 4, Switch.getNoUplinkPortMask("MS450851P"));
		// An unknown article number has no ports.
		assertEquals(0, Switch.getPortCount("unknown"));
	}
}
