/*
 * Checks the frame filter and the input guards of sendIpConfiguration in Msp1000IpOperations.
 */
package com.selvevio.device.teraMileChassis.utilities;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class Msp1000IpOperationsTest {

	@Test
	void onlyFramesStartingWithTheMsp1000HeaderAreTaken() {
		assertTrue(Msp1000IpOperations.isMsp1000Frame(new byte[] { 0, 0, 0, (byte) 0xF7, 1 }, 5));
		assertFalse(Msp1000IpOperations.isMsp1000Frame(new byte[] { 0x59, 0, 0, (byte) 0xF7 }, 4));
		// The length argument, not the array size, is what counts: three bytes are too short for
		// the four-byte header.
		assertFalse(Msp1000IpOperations.isMsp1000Frame(new byte[] { 0, 0, 0, (byte) 0xF7 }, 3));
	}

	@Test
	void rowWithoutKnownMacIsNotSent() {
		// A second argument that is not a MAC address, or a null IP with a valid MAC, makes it
		// return false.
		assertFalse(new Msp1000IpOperations().sendIpConfiguration("192.0.2.10", "MSP1000_192.0.2.5"));
		assertFalse(new Msp1000IpOperations().sendIpConfiguration(null, "00-11-22-33-44-55"));
	}
}
