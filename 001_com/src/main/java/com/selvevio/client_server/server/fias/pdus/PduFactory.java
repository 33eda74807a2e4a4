/*
 * Parses a pipe-separated string into a Pdu. An exactly two-character first part picks one of nine
 * record subclasses, or else a plain Pdu whose record id is that code. Each later part becomes a
 * field with a two-character id and the rest as its value.
 */
package com.selvevio.client_server.server.fias.pdus;

import com.selvevio.log.NmpLogManager;

import java.util.logging.Level;

/**
 * Factory class which helps to create Fias PDUs which are containing String
 * 
 */
public class PduFactory {
	/**
	 * Creates a new Fias PDU Object
	 * 
	 * @param pduData
	 * @return Fias PDU Object
	 */
	public static Pdu createInstance(String pduData) {
		Pdu pdu = null;
		if (pduData != null) {
			String[] parts = pduData.split("\\|");
			if (parts != null && parts.length >= 1) {
				// A first part of any other length leaves pdu null, so null is returned, as it is
				// for null input.
				if (parts[0].length() == 2) {
					String s = parts[0];
					if (s.equals("LA")) {
						pdu = new PduLA();
					} else if (s.equals("LD")) {
						pdu = new PduLD();
					} else if (s.equals("LE")) {
						pdu = new PduLE();
					} else if (s.equals("LR")) {
						pdu = new PduLR();
					} else if (s.equals("LS")) {
						pdu = new PduLS();
					} else if (s.equals("GI")) {
						pdu = new PduGI();
					} else if (s.equals("GO")) {
						pdu = new PduGO();
					} else if (s.equals("GC")) {
						pdu = new PduGC();
					} else if (s.equals("RE")) {
						pdu = new PduRE();
					} else {
						pdu = new Pdu();
						pdu.setRecordId(s);
					}
				}
				if (pdu != null) {
					for (int i = 1; i < parts.length; i++) {
						// For example, "RN12" adds field "RN" with value "12"; parts shorter than
						// two characters are only logged and skipped.
						if (parts[i].length() >= 2) {
							String id = parts[i].substring(0, 2);
							String val = parts[i].substring(2);
							pdu.addField(id, val);
						} else {
							NmpLogManager
									.getLogManager()
									.debugLog(
											PduFactory.class,
											"CREATE PDU FIELD from part not possible ("
													+ parts[i] + ")",
											Level.WARNING);
						}
					}
					return pdu;
				}
			}
		}
		return pdu;
	}
}
