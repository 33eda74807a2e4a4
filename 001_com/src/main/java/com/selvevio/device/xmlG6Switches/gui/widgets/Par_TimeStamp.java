package com.selvevio.device.xmlG6Switches.gui.widgets;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.jdom2.Element;

/**
 * A point in time in seconds since 1970. It is edited as a number; a status shows it as a date.
 */
public class Par_TimeStamp extends Par_Unknown {

	public Par_TimeStamp(Element element_par, int idx, List<Element> element_val_list, String xpath, String name, String type, int len, String range, boolean list, String trait, String oid, String oid_name, String description, String[] default_val, boolean array_key) {
		super(element_par, idx, element_val_list, xpath, name, type, len, range, list, trait, oid, oid_name, description, default_val, array_key);
	}

	@Override
	public String getStringValue() {
		String value = getValue();
		if (!value.matches("^\\d+$")) {
			return value;
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(valToLong(value) * 1000L));
	}
}
