/*
 * Parses and builds FIAS records. Each field is a two-letter id followed by its value and ends
 * with "|", so "RN102" becomes room number "102" and "G#4711" becomes guest number "4711". A field
 * that is left out, such as GT, reads as null.
 */
package com.selvevio.client_server.server.fias.pdus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PduFactoryTest {

	@Test
	void guestRecordFromThePmsIsParsedIntoItsFields() {
		Pdu pdu = PduFactory.createInstance("GC|RN102|RO101|G#4711|GNSmith|GFAnna|GLEN|DA250303|");
		PduGC guestChange = assertInstanceOf(PduGC.class, pdu);
		assertEquals("4711", guestChange.getGuestNumber());
		assertEquals("102", guestChange.getRoomNumber());
		assertEquals("101", guestChange.getOldRoomNumber());
		assertEquals("Smith", guestChange.getGuestName());
		assertEquals("Anna", guestChange.getGuestFirstName());
		assertEquals("EN", guestChange.getGuestLanguage());
		assertEquals("250303", guestChange.getDate());
		assertNull(guestChange.getGuestTitle());
		// an unknown record keeps its id and fields, and is built again as it came
		assertEquals("XX|AB1|CD|", PduFactory.createInstance("XX|AB1|CD|").toString());
	}

	@Test
	void linkRecordsSentToThePmsAreBuilt() {
		PduLR lr = new PduLR();
		// The checkout link record lists the field ids it asks for, run together after FL.
		lr.init_guestCheckOut();
		assertEquals("LR|RIGO|FLG#RNDATI|", lr.toString());

		PduLA la = new PduLA();
		la.init();
		assertTrue(la.toString().matches("LA\\|DA\\d{6}\\|TI\\d{6}\\|"), la.toString());
		// A record built here parses back into its own class.
		assertInstanceOf(PduLA.class, PduFactory.createInstance(la.toString()));
	}
}
