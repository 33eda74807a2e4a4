package com.selvevio.client_server.beans;

/**
 * Remote interface of the NmpClientLoginBean EJB: the methods that clients call on it.
 */
public interface NmpClientLogin {

	String login(String user, String password, String ip);

	int getUserRights(String user);

	boolean isOnlySmartOfficeSysadminCanUnlockSbmConfig();

	int getUserDbId(String user);

	String[] getFullUserName(String user);

	void logout(String user);

	long setActive(String user);
}
