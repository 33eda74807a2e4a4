package com.selvevio.client_server.server.launcher;

import com.RunNmpServerService;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.server.ServerSettings;
import com.selvevio.eventManager.EventsConfig.Relevance;
import com.selvevio.eventManager.EventsConfig.Severity;
import com.selvevio.eventManager.ServerInitLogs;
import com.selvevio.log.NmpLogManager;
import com.selvevio.tools.keyStoreEditor.SslManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.SaltedPasswordEncryptor;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * Helper class to initiate the FTP server.
 */
public class Ftp {

	/**
	 * Singleton instance
	 */
	private static Ftp ftp = null;

	/**
	 * Apache FTP server object
	 */
	private FtpServer server = null;

	/**
	 * FTP server's port
	 */
	private int FTP_PORT = 4001;
	
	/**
	 * FTP server's listening ip address
	 */
	private String FTP_ADDRESS = "127.0.0.1";
	
	/**
	 * FTP server's authentication user name
	 */
	private String FTP_USER = "msserverftp";
	
	/**
	 * FTP server's authentication user password
	 */
	private String FTP_PASS = "<FTP_PASSWORD>";

	private Ftp() {
	}

	/**
	 * 
	 * @return the same Ftp instance
	 */
	public static Ftp ftpServerInstance() {
		if (ftp == null) {
			ftp = new Ftp();
		}
		return ftp;
	}

	/**
	 * Starts the Apache FTP server and returns true on success
	 * 
	 * @return true on success
	 */
	public boolean startFtpServer() {

		// mkdir creates only the last directory, so the application data path must already exist.
		File ftpHomeDir = new File(ApplicationLogic
				.getApplicationLogicInstance().getAppDataPath()
				+ "/" + "FTP" + "/");
		if (!ftpHomeDir.exists()) {
			ftpHomeDir.mkdir();
		}

		FtpServerFactory serverFactory = new FtpServerFactory();
		
		PropertiesUserManagerFactory userManagerFactory = new PropertiesUserManagerFactory();
	    // Passwords pass through a salted encryptor rather than staying in the user manager as
	    // given.
	    userManagerFactory.setPasswordEncryptor(new SaltedPasswordEncryptor());
	    UserManager userManager = userManagerFactory.createUserManager();

	    BaseUser user = new BaseUser();
	    user.setName(FTP_USER);
	    user.setPassword(FTP_PASS);
	    user.setHomeDirectory(ApplicationLogic.getApplicationLogicInstance().getAppDataPath()
				+ "/" + "FTP" + "/");

	    List<Authority> auths = new ArrayList<Authority>();
	    // Write permission is the only authority granted to the user.
	    auths.add(new WritePermission());
	    user.setAuthorities(auths);
	    try {
			userManager.save(user);
		} catch (FtpException e) {
			NmpLogManager.getLogManager().debugLog(e);
			// Init log and service trace entries are written only in server service mode.
			// Otherwise the failure is only debug-logged.
			if(ApplicationLogic.getApplicationLogicInstance().nmpServerMode){
				if(ApplicationLogic.getApplicationLogicInstance().nmpServerServiceMode){
					ServerInitLogs.getServerInitLogs().addMessage(Relevance.NEGATIVE, Severity.ERROR, "FTP Server: not started. "+e.getMessage());
					RunNmpServerService.trace(" - StartServerService: (FTP Fail) "+e.getMessage());
				}
			}
			return false;
		}

		ListenerFactory listenerFactory = new ListenerFactory();
		listenerFactory.setServerAddress(FTP_ADDRESS);
		listenerFactory.setPort(FTP_PORT);
		listenerFactory.setSslConfiguration(SslManager.getFtpsServerSslConfig());
		// Implicit SSL means TLS starts with the connection on this port, so clients must use
		// implicit FTPS.
		listenerFactory.setImplicitSsl(true);
		serverFactory.addListener("default", listenerFactory.createListener());
		serverFactory.setUserManager(userManager);

		// Each start creates a new server object, and stopFtpServer stops only the latest one.
		server = serverFactory.createServer();
		try {
			server.start();
			 
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			if(ApplicationLogic.getApplicationLogicInstance().nmpServerMode){
				if(ApplicationLogic.getApplicationLogicInstance().nmpServerServiceMode){
					ServerInitLogs.getServerInitLogs().addMessage(Relevance.NEGATIVE, Severity.ERROR, "FTP Server: not started. "+e.getMessage());
					RunNmpServerService.trace(" - StartServerService: (FTP Fail) "+e.getMessage());
				}
			}
			return false;
		}
		return true;

	}

	/**
	 * Stops the FTP server
	 */
	public void stopFtpServer() {
		server.stop();
	}

	/**
	 * Stops FTP server, reads the FTP configuration properties from the
	 * server settings and starts new FTP server with new properties.
	 * 
	 * @return true on success.
	 */
	public boolean reloadFtpServer() {
		try {
			ServerInitLogs.getServerInitLogs().addMessage(Relevance.INFO, Severity.NOTICE, "FTP Server: stop");
			// Stopped before the settings are reread. The listen address shares the
			// "clientServerCommunicationInterface" key with the EJB server.
			stopFtpServer();
			// Read configuration File and get properties and load
			// FTP_ADDRESS and FTP_PORT
			ServerSettings configuration = ServerSettings
					.getServerSettingsInstance();
			setFtpIpAddress(configuration.getConfiguration().getProperty(
					"clientServerCommunicationInterface", "127.0.0.1"));
			// A non-numeric "ftpPort" throws and is caught below, returning false with the server
			// already stopped.
			setFtpPort(Integer.parseInt(configuration.getConfiguration()
					.getProperty("ftpPort", "4001")));
			setFtpUser(configuration.getConfiguration().getProperty("ftpUser",
					"msserverftp"));
			setFtpPass(configuration.getConfiguration().getProperty("ftpPass",
					"<FTP_PASSWORD>"));
			ServerInitLogs.getServerInitLogs().addMessage(Relevance.INFO, Severity.NOTICE, "FTP Server: starting...");
			boolean status = startFtpServer();
			ServerInitLogs
					.getServerInitLogs()
					.addMessage(status ? Relevance.POSITIVE : Relevance.NEGATIVE,
							status ? Severity.INFO : Severity.ERROR,
							status ? "FTP Server: started"
									: "FTP Server: not started");
			return status;
		} catch (Exception e) {
			ServerInitLogs.getServerInitLogs().addMessage(Relevance.NEGATIVE, Severity.ERROR, "FTP Server: not started. "+e.getMessage());
			return false;
		}
	}

	/**
	 * Sets FTP server's authentication user name
	 * 
	 * @param user - FTP user name
	 */
	public void setFtpUser(String user) {
		this.FTP_USER = user;
	}
	
	/**
	 * Sets FTP server's authentication user password
	 * 
	 * @param password - FTP user password
	 */
	public void setFtpPass(String password) {
		this.FTP_PASS = password;
	}
	/**
	 * Sets FTP server's port
	 * 
	 * @param port - FTP server's port
	 */
	public void setFtpPort(int port) {
		this.FTP_PORT = port;
	}
	/**
	 * Sets FTP server's listening ip address
	 * 
	 * @param ipAddress - FTP server's ip address
	 */
	public void setFtpIpAddress (String ipAddress) {
		this.FTP_ADDRESS = ipAddress;
	}
}
