package com.selvevio.client_server.beans;

import java.util.HashMap;
import java.util.Properties;

/**
 * Remote interface of the ServerConfigurationBean EJB: the methods that clients call on it.
 */
public interface ServerConfiguration {

	HashMap<String, String> getServerConfiguration();

	Properties getServerProperties(boolean encrypted, boolean shadowPasswords);

	String getServerProperty(String key);

	HashMap<String, String> getServerReplicationStatus();

	long[] getServerUptime();

	HashMap<String, HashMap<String, String>> getConnectedClients();

	HashMap<String, String> getDatabaseInfo();

	void setServerDefaultNewDeviceProperties(Properties properties);

	String serverSelfTest();
}
