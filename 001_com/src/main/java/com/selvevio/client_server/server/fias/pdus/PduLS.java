package com.selvevio.client_server.server.fias.pdus;

/**
 * FIAS LS record (Link Start: the other side asks for the link to be (re)initialised).
 */
public class PduLS extends Pdu {

	/**
	 * Carries no fields; toString gives just "LS|".
	 */
	public PduLS() {
		super("LS");
	}
}
