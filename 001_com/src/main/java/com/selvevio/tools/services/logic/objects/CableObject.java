package com.selvevio.tools.services.logic.objects;

import java.io.Serializable;

/**
 * A cable of the cable manager's list. Services hold the same objects as parts, so a change made
 * in the cable manager shows in every service using the cable.
 */
public class CableObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name = "";
	private String type = "";
	private String length = "";
	private String description = "";

	/**
	 * All fields are free text. The length is typed in and never parsed.
	 */
	public CableObject(String name, String type, String length, String description) {
		this.name = name;
		this.type = type;
		this.length = length;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	/**
	 * Setters change the shared object in place. Every service holding this cable sees the new
	 * values, because services are tied to a cable by identity, not by name.
	 */
	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
