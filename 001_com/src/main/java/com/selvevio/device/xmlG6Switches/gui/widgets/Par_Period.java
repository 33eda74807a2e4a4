package com.selvevio.device.xmlG6Switches.gui.widgets;

import java.util.List;

import org.jdom2.Element;

/**
 * A period in seconds. It is edited as a number; a status shows it as days, hours, minutes and
 * seconds.
 */
public class Par_Period extends Par_Unknown {

	public Par_Period(Element element_par, int idx, List<Element> element_val_list, String xpath, String name, String type, int len, String range, boolean list, String trait, String oid, String oid_name, String description, String[] default_val, boolean array_key) {
		super(element_par, idx, element_val_list, xpath, name, type, len, range, list, trait, oid, oid_name, description, default_val, array_key);
	}

	@Override
	public String getStringValue() {
		String value = getValue();
		if (!value.matches("^\\d+$")) {
			return value;
		}
		long seconds = valToLong(value);
		return String.format("%dd %02d:%02d:%02d", seconds / 86400, (seconds % 86400) / 3600, (seconds % 3600) / 60, seconds % 60);
	}
}
