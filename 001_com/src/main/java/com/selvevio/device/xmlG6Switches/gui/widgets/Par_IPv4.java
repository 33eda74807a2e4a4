package com.selvevio.device.xmlG6Switches.gui.widgets;

import java.util.List;

import org.jdom2.Element;

/**
 * An IPv4 address parameter, checked by its $IP V4 range.
 */
public class Par_IPv4 extends Par_Unknown {

	public Par_IPv4(Element element_par, int idx, List<Element> element_val_list, String xpath, String name, String type, int len, String range, boolean list, String trait, String oid, String oid_name, String description, String[] default_val, boolean array_key) {
		super(element_par, idx, element_val_list, xpath, name, type, len, range, list, trait, oid, oid_name, description, default_val, array_key);
	}
}
