package com.selvevio.device.xmlG6Switches.gui.widgets;

import java.util.List;

import org.jdom2.Element;

/**
 * A MAC address parameter, checked by its $MAC range.
 */
public class Par_Mac extends Par_Unknown {

	public Par_Mac(Element element_par, int idx, List<Element> element_val_list, String xpath, String name, String type, int len, String range, boolean list, String trait, String oid, String oid_name, String description, String[] default_val, boolean array_key) {
		super(element_par, idx, element_val_list, xpath, name, type, len, range, list, trait, oid, oid_name, description, default_val, array_key);
	}
}
