package com.selvevio.applicationLogic.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A user as the network permissions page shows it: login, names and the device views the user
 * may see.
 */
public class UserDto {

	private String login;
	private String name;
	private String surname;
	private List<String> views = new ArrayList<>();

	/**
	 * Only the login and names are taken from user. Views start empty until setViews is called.
	 */
	public UserDto(Users user) {
		this.login = user.getLogin();
		this.name = user.getName();
		this.surname = user.getSurname();
	}

	public String getLogin() {
		return login;
	}

	public String getName() {
		return name;
	}

	public String getSurname() {
		return surname;
	}

	public List<String> getViews() {
		return views;
	}

	public void setViews(List<String> views) {
		// Keeps the list as given, not a copy.
		this.views = views;
	}
}
