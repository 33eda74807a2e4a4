package com.selvevio.device.modular10GSystem;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ModulesDescriptor_10GTest {

	@Test
	void monitoredLinkIsTheObjectTheLinkCheckReads() {
		// msXTP2G53R: port 0 is the client (.2.2.3.8), port 1 the line (.2.3.3.7), subtree .21
		assertArrayEquals(new String[] { "Client", "Line" }, ModulesDescriptor_10G.getModulePortList("msXTP2G53R"));
		// Slot 3, port 1 gives "slot3_", subtree .21, the line table .2.3.3.7 and then ".12.0".
		assertEquals("slot3_.1.3.6.1.4.1.20044.21.2.3.3.7.12.0", ModulesDescriptor_10G.getModulePortMonitorParameters("msXTP2G53R", 3, 1).get("Link status"));
		assertEquals("slot3_.1.3.6.1.4.1.20044.21.2.2.3.8.12.0", ModulesDescriptor_10G.getModulePortMonitorParameters("msXTP2G53R", 3, 0).get("Link status"));
		// msXTP10GTDM5: port 0 is line row 0, port n client row n-1, subtree .26
		assertEquals("slot2_.1.3.6.1.4.1.20044.26.2.2.3.8.1.13.3", ModulesDescriptor_10G.getModulePortMonitorParameters("msXTP10GTDM5", 2, 4).get("Link status"));
		// a port the module lacks, and a module whose layout depends on its line port count
		assertNull(ModulesDescriptor_10G.getModulePortMonitorParameters("msXTP10GLH", 1, 2));
		assertNull(ModulesDescriptor_10G.getModulePortMonitorParameters("msXTP10GTDM8", 1, 0));
	}

	@Test
	void coldResetOnlyWhenTheModuleRunsAnotherReleaseThanTheActiveOne() {
		String inventory = "Part Number: X\nActive Release Name: 5.2 b3\nPassive Release Name: 5.1\n";
		// "5.2 b3" matches "5.2b3": the comparison ignores the space.
		assertFalse(ModulesDescriptor_10G.coldResetProcedure(inventory, "5.2b3"));
		// The module runs "5.1", which is not the active release, so a cold reset is needed.
		assertTrue(ModulesDescriptor_10G.coldResetProcedure(inventory, "5.1"));
		// Either argument being null gives false rather than an exception.
		assertFalse(ModulesDescriptor_10G.coldResetProcedure(null, "5.1"));
		assertFalse(ModulesDescriptor_10G.coldResetProcedure(inventory, null));
	}
}
