package com.selvevio.client_server.server.fias.pdus;

/**
 * FIAS DR record (Database Resync request: asks the PMS to send its current guest data again).
 */
public class PduDR extends Pdu {

	public PduDR() {
		super("DR");
	}

	/**
	 * Fills the record with the current date and time.
	 */
	public void init() {
		// Calling init again only replaces DA and TI with the new time.
		addDateTime();
	}
}
