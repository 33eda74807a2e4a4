/*
 * Describes an unmanaged part with four strings that only the constructor sets, read back through
 * getters. The ETEM conversion fills name with the device IP, type with the module art and
 * location with "Port n".
 */
package com.selvevio.tools.services.logic.objects;

import java.io.Serializable;

/** A device of a service that is not managed (patch panel, third-party device, ...). */
public class PassiveDeviceObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name = "";
	private String type = "";
	private String location = "";
	private String note = "";

	public PassiveDeviceObject(String name, String type, String location, String note) {
		this.name = name;
		this.type = type;
		this.location = location;
		this.note = note;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getLocation() {
		return location;
	}

	public String getNote() {
		return note;
	}
}
