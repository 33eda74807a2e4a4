package com.selvevio.client_server.server.fias.pdus;

/**
 * FIAS LR record (Link Record): names a record the interface wants to exchange (RI) and the
 * fields it uses in it (FL, the field ids written one after another).
 */
public class PduLR extends Pdu {

	public PduLR() {
		super("LR");
	}

	/**
	 * A second init call on the same object overwrites RI and FL, so each record type needs its
	 * own LR.
	 */
	private void init(String recordId, String... fieldIds) {
		addField("RI", recordId);
		// The ids are joined without a separator: "G#", "RN", "DA" gives "G#RNDA", and RI comes
		// before FL.
		addField("FL", String.join("", fieldIds));
	}

	/** Guest check-in: the fields RoomGuestController reads from a GI record */
	public void init_guestCheckIn() {
		init("GI", "G#", "RN", "GN", "GF", "GL", "GT", "GV", "GA", "GD", "DA", "TI");
	}

	/** Guest check-out: the fields RoomGuestController reads from a GO record */
	public void init_guestCheckOut() {
		init("GO", "G#", "RN", "DA", "TI");
	}

	/** Guest data change, also a room move (RO is the old room) */
	public void init_guestChange() {
		init("GC", "G#", "RN", "RO", "GN", "GF", "GL", "GT", "GV", "GA", "GD", "DA", "TI");
	}

	/** Room equipment */
	public void init_roomEquipment() {
		init("RE", "RN", "DA", "TI");
	}
}
