package com.selvevio.client_server.client;

/**
 * The NMP Server's settings as an NMP Client learned them at login (NmpClientLoginPrompt fills
 * them from ServerConfiguration.getServerConfiguration()). Defaults match the server's own
 * defaults until then.
 */
public class ServerConfigurations {

	/** Client commands protocol version the server reported */
	public static int serverCommandsProtocolVersion = -1;

	/** NMP Server FTP(S) access */
	public static int ftpPort = 4001;
	public static String ftpUser = "msserverftp";
	public static String ftpPass = "";

	/** NMP Server Derby network server port */
	public static int dbPort = 4002;

	/** NMP Server release */
	public static String serverVersionString = "";
	public static String serverBuildNumberString = "";
	public static int serverReleaseDate = 0;

	/** NMP Server web server */
	public static boolean webServerEnabled = false;
	public static String webServerUrl = "";

	/** Event severity labels used by the server: "ITU" or "SYSLOG" */
	public static String eventSeverityStyle = "SYSLOG";
}
