package com.selvevio.client_server.server.fias.pdus;

/**
 * FIAS RE record (Room Equipment status).
 */
public class PduRE extends Pdu {

	/**
	 * No getters; fields are read with getField, e.g. getField("RN").
	 */
	public PduRE() {
		super("RE");
	}
}
