package com.selvevio.client_server.server.fias.pdus;

/**
 * FIAS LE record (Link End: the link is being closed).
 */
public class PduLE extends Pdu {

	public PduLE() {
		super("LE");
	}

	/**
	 * Fills the record with the current date and time.
	 */
	public void init() {
		// The same DA and TI fields as LA; only the record id differs.
		addDateTime();
	}
}
