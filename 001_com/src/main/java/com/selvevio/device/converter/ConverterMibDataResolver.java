package com.selvevio.device.converter;

/**
 * Turns the values that the multi-port converters return over SNMP into display text. SNMP
 * octet strings holding unprintable bytes (a trailing NUL of the firmware string, for example)
 * reach the value map as colon-separated hex octets; those are decoded back into their text.
 * Address values (MAC) stay in their hex form.
 */
public class ConverterMibDataResolver {

	/**
	 * Needs at least two colon-joined pairs, so a plain value such as "12" is never decoded.
	 */
	private static final String HEX_OCTETS = "^[0-9a-fA-F]{2}(:[0-9a-fA-F]{2})+$";

	/**
	 * @param value the raw value from the device's SNMP map
	 * @param key   its MIB key (e.g. "agentFirmware.0")
	 * @return the value as it is shown; null stays null
	 */
	public static String multiPortConverterDataResolver(String value, String key) {
		if (value == null) return null;
		String v = value.trim();
		// Checked before the hex rule, because a MAC address matches HEX_OCTETS and would
		// otherwise be decoded into characters.
		if (key != null && key.toLowerCase().contains("macaddress")) {
			return v.toUpperCase();
		}
		if (v.matches(HEX_OCTETS)) {
			StringBuilder text = new StringBuilder();
			for (String octet : v.split(":")) {
				int c = Integer.parseInt(octet, 16);
				// Only printable ASCII is kept, so NUL and control bytes drop out; for example
				// "41:42:00" becomes "AB".
				if (c >= 0x20 && c < 0x7F) text.append((char) c);
			}
			return text.toString().trim();
		}
		return v;
	}
}
