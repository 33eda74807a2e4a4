/*
 * A plain holder for a login and a password. Both are set and read through accessors, with no
 * checks on their values.
 */
package com.selvevio.client_server.server.launcher.security;

/**
 * The login form's JSON body: {"login": ..., "password": ...}.
 */
public class LoginPasswordWrapper {

	private String login;
	private String password;

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
