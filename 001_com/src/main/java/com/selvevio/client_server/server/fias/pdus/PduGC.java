package com.selvevio.client_server.server.fias.pdus;

/**
 * FIAS GC record (Guest data Change) sent by the PMS; a room move carries the old room in RO.
 */
public class PduGC extends Pdu {

	public PduGC() {
		super("GC");
	}

	/**
	 * Each getter reads one field by id and returns null when the record lacks it; values stay the
	 * raw strings as sent.
	 */
	public String getGuestNumber() {
		return getField("G#");
	}

	public String getRoomNumber() {
		return getField("RN");
	}

	public String getDate() {
		return getField("DA");
	}

	public String getTime() {
		return getField("TI");
	}

	public String getGuestName() {
		return getField("GN");
	}

	public String getGuestFirstName() {
		return getField("GF");
	}

	public String getGuestLanguage() {
		return getField("GL");
	}

	public String getGuestTitle() {
		return getField("GT");
	}

	public String getGuestVipStatus() {
		return getField("GV");
	}

	public String getGuestArrivalDate() {
		return getField("GA");
	}

	public String getGuestDepartureDate() {
		return getField("GD");
	}

	/**
	 * The room the guest moved from; null when the record has no RO field.
	 */
	public String getOldRoomNumber() {
		return getField("RO");
	}
}
