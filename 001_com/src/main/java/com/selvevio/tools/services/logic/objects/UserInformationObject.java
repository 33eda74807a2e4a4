/*
 * Four strings set by the constructor and read through getters only; with no setters, changing any
 * value needs a new object.
 */
package com.selvevio.tools.services.logic.objects;

import java.io.Serializable;

/** The end user at a point of a service. */
public class UserInformationObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name = "";
	private String telephone = "";
	private String email = "";
	private String note = "";

	public UserInformationObject(String name, String telephone, String email, String note) {
		this.name = name;
		this.telephone = telephone;
		this.email = email;
		this.note = note;
	}

	public String getName() {
		return name;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getEmail() {
		return email;
	}

	public String getNote() {
		return note;
	}
}
