package com.selvevio.client_server.server.fias.pdus;

/**
 * FIAS LA record (Link Alive: sent periodically to check that the link is up).
 */
public class PduLA extends Pdu {

	public PduLA() {
		super("LA");
	}

	/**
	 * Fills the record with the current date and time.
	 */
	public void init() {
		// Calling init again refreshes DA and TI; the fields keep their place.
		addDateTime();
	}
}
