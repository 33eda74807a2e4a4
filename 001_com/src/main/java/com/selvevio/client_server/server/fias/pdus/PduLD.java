package com.selvevio.client_server.server.fias.pdus;

/**
 * FIAS LD record (Link Description): tells the PMS which interface is connecting, sent first in
 * the link initialisation.
 */
public class PduLD extends Pdu {

	/** FIAS interface version (V#) */
	public static final String INTERFACE_VERSION = "1.0";

	/** FIAS interface family (IF): energy management / room control */
	public static final String INTERFACE_FAMILY = "EM";

	public PduLD() {
		super("LD");
	}

	/**
	 * Fills the record with the current date and time, the interface version and family.
	 */
	public void init() {
		// Insertion order gives DA, TI, V#, IF on the link, e.g.
		// "LD|DA210303|TI122200|V#1.0|IFEM|".
		addDateTime();
		addField("V#", INTERFACE_VERSION);
		addField("IF", INTERFACE_FAMILY);
	}
}
