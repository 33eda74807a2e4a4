package com.selvevio.tools.keyStoreEditor;

import org.apache.ftpserver.ssl.SslConfiguration;

import nl.altindag.ssl.SSLFactory;

/**
 * Every method shown returns null, so callers must cope with a null manager, status or
 * configuration.
 */
public class SslManager {
	private static SslManager sslManagerInstance;
	private SSLFactory sslFactory;
	private static String defaultSystemKeyStorePath;
	private static String defaultSystemKeyStorePassword;

	private SslManager(){}



	public static SslManager getSSLManager() {

		return null;
	}

	public String init() {

		return null;
	}

	public String reload() {

		return null;
	}


	public static SslConfiguration getFtpsServerSslConfig() {
		return null;
	}

}
