package com.selvevio.tools;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Answers the proxy's authentication request of the NMP updater's downloads with the configured
 * proxy user and password.
 */
public class ProxyAuth extends Authenticator {

	private final String user;
	private final char[] password;

	public ProxyAuth(String user, String password) {
		this.user = user;
		// PasswordAuthentication copies the array, and a null password would fail there, so an
		// empty one is sent instead.
		this.password = password == null ? new char[0] : password.toCharArray();
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		// only the proxy gets these credentials, never the server behind it
		if (getRequestorType() == RequestorType.PROXY) {
			return new PasswordAuthentication(user, password);
		}
		return null;
	}
}
