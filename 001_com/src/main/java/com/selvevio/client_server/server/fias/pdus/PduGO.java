package com.selvevio.client_server.server.fias.pdus;

/**
 * FIAS GO record (Guest check-Out) sent by the PMS.
 */
public class PduGO extends Pdu {

	public PduGO() {
		super("GO");
	}

	/**
	 * Only G# and RN have getters; each is null when its field is absent.
	 */
	public String getGuestNumber() {
		return getField("G#");
	}

	public String getRoomNumber() {
		return getField("RN");
	}
}
