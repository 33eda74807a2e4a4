/*
 * Checks how multiPortConverterDataResolver formats raw SNMP values by object name: firmware
 * octets become trimmed text, MAC addresses stay colon-separated hex in upper case, and null
 * passes through.
 */
package com.selvevio.device.converter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class ConverterMibDataResolverTest {

	@Test
	void firmwareGivenAsHexOctetsIsShownAsText() {
		// "V1.05" followed by a NUL, as an octet string with an unprintable byte arrives
		assertEquals("V1.05", ConverterMibDataResolver.multiPortConverterDataResolver("56:31:2e:30:35:00", "agentFirmware.0"));
		// A firmware value that is already text only loses its surrounding spaces.
		assertEquals("V1.05", ConverterMibDataResolver.multiPortConverterDataResolver(" V1.05 ", "agentFirmware.0"));
	}

	@Test
	void macAddressStaysHexAndNullStaysNull() {
		assertEquals("00:1A:2B:3C:4D:5E", ConverterMibDataResolver.multiPortConverterDataResolver("00:1a:2b:3c:4d:5e", "agentMacAddress.0"));
		assertNull(ConverterMibDataResolver.multiPortConverterDataResolver(null, "agentFirmware.0"));
	}
}
