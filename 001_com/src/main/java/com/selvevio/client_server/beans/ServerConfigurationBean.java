/*
 * Reports server state and configuration to remote clients as a stateless EJB, and lets them merge
 * properties into the live server configuration. Each method reads shared singletons such as
 * ServerSettings, the replication controller, UserManager, ServerInfo and DbConnector. It packs
 * the values into maps, arrays or text whose string keys clients must match. Most methods swallow
 * exceptions and return null, so a null reply means the data could not be gathered. serverSelfTest
 * runs a fixed sequence of checks and writes every result, errors included, into one report
 * string.
 */
package com.selvevio.client_server.beans;

import com.selvevio.ReleaseInfo;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.dbConnection.DbConnector;
import com.selvevio.client_server.server.ServerInfo;
import com.selvevio.client_server.server.ServerSettings;
import com.selvevio.client_server.server.launcher.DerbyDb;
import com.selvevio.client_server.server.launcher.NmpServer;
import com.selvevio.client_server.server.launcher.Utils;
import com.selvevio.client_server.server.replication.Replication;
import com.selvevio.client_server.server.userManager.UserData;
import com.selvevio.client_server.server.userManager.UserManager;
import com.selvevio.log.NmpLogManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import javax.ejb.Remote;
import javax.ejb.Stateless;

import org.apache.commons.io.FileUtils;

/**
 * ServerConfigurationBean.
 *
 * Use this class to access the NMP Server Configuration EJB.
 *
 */

@Stateless
@Remote
public class ServerConfigurationBean implements ServerConfiguration {

	/**
	 * Creates a new {@code ServerConfigurationBean} object.
	 */
	public ServerConfigurationBean(){}

	/* (non-Javadoc)
	 * @see com.selvevio.client_server.beans.ServerConfiguration#getServerConfiguration()
	 */
	@Override
	public HashMap<String, String> getServerConfiguration(){
		try{
			
			// Fixed value sent as nmps_protocol_version; it is not read from the settings file.
			final int serverCommandsProtocolVersion = 63;
			
			// An inactive server yields null instead of a partial map.
			if(!NmpServer.getNmpServerInstance().isActiveStatus()) return null;
			
			HashMap<String, String> configuration = new HashMap<String, String>();
			configuration.put("nmps_protocol_version", serverCommandsProtocolVersion+"");
			configuration.put("nmps_version", ReleaseInfo.getReleaseInfo().getVersion());
			configuration.put("nmps_build_number", ReleaseInfo.getReleaseInfo().getBuildNumber());
			configuration.put("nmps_release_date", ReleaseInfo.getReleaseInfo().getReleaseDate() + "");
			// Properties.getProperty gives null for absent keys, and HashMap stores that null, so
			// missing ports or flags arrive as null values. Only the FTP user and password have
			// fallbacks.
			configuration.put("nmps_ftp_port", ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("ftpPort"));
			configuration.put("nmps_ftp_user", ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("ftpUser", "msserverftp"));
			configuration.put("nmps_ftp_pass", ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("ftpPass", "msserverftp"));
			configuration.put("nmps_db_port", ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("dbPort"));
			configuration.put("nmps_db_pass", DerbyDb.getDbPassword());
			configuration.put("nmps_web_server_status", ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("enableWebServer"));
			configuration.put("nmps_web_server_https_enabled", ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("securedHttp"));
			configuration.put("nmps_web_server_port", ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("httpPort"));
			configuration.put("nmps_event_severity_style", ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("eventsSeverityStyle"));
			return configuration;

		}
		catch(Exception e){
			return null;
		}
	}

	/* (non-Javadoc)
	 * @see com.selvevio.client_server.beans.ServerConfiguration#getServerProperties()
	 */
	@Override
	public Properties getServerProperties(boolean encrypted, boolean shadowPasswords){
		try{
			// The encrypted flag selects getEncryptedConfiguration and passes shadowPasswords
			// through; otherwise the plain configuration is returned. Failures are logged and end
			// in null.
			if(encrypted)
				return ServerSettings.getServerSettingsInstance().getEncryptedConfiguration(shadowPasswords);
			else
				return ServerSettings.getServerSettingsInstance().getConfiguration();
		}catch (Exception e) {
			
			NmpLogManager.getLogManager().debugLog(e);
		}

		return null;
	}


	/* (non-Javadoc)
	 * @see com.selvevio.client_server.beans.ServerConfiguration#getServerProperty(java.lang.String)
	 */
	@Override
	public String getServerProperty(String key){
		try{
			return ServerSettings.getServerSettingsInstance().getConfiguration().getProperty(key);
		}catch (Exception e) {
			return null;
		}
	}

	/* (non-Javadoc)
	 * @see com.selvevio.client_server.beans.ServerConfiguration#getServerReplicationStatus()
	 */
	@Override
	public HashMap<String, String> getServerReplicationStatus(){
		try{
			HashMap<String, String> replicationStatusMap = new HashMap<String, String>();
			Replication replication = Replication.getReplicationController();
			// A missing replication controller means replication is off. It is reported as
			// Disabled locally and Unknown for the remote side.
			if(replication != null){
				//replication mode 2 = master
				replicationStatusMap.put("localStatus", "Up");
				// While readyToInit is set, mode and status read unknown. Mode 2 shows this server
				// as Master and the peer as Slave, and any other mode swaps them. Status is Ok
				// only when remoteStatus and replicationTest are both true, so a reachable peer
				// with a failed test shows Error on both sides.
				replicationStatusMap.put("localRepMode", (replication.readyToInit) ? "unknown" : ((replication.getReplicationMode() == 2) ? "Master" : "Slave"));
				replicationStatusMap.put("localRepStatus", (replication.readyToInit) ? "unknown" : ((replication.remoteStatus & replication.replicationTest) ? "Ok" : "Error"));
				// Peer reachability is reported even while readyToInit is set.
				replicationStatusMap.put("remoteStatus", replication.remoteStatus ? "Up" : "Down");
				replicationStatusMap.put("remoteRepMode", (replication.readyToInit) ? "unknown" : ((replication.getReplicationMode() == 2) ? "Slave" : "Master"));
				replicationStatusMap.put("remoteRepStatus", (replication.readyToInit) ? "unknown" : ((replication.remoteStatus & replication.replicationTest) ? "Ok" : "Error"));
			}
			else{
				replicationStatusMap.put("localStatus", "Up");
				replicationStatusMap.put("localRepMode", "Disabled");
				replicationStatusMap.put("localRepStatus", "Disabled");
				replicationStatusMap.put("remoteStatus", "Unknown");
				replicationStatusMap.put("remoteRepMode", "Unknown");
				replicationStatusMap.put("remoteRepStatus", "Unknown");
			}
			return replicationStatusMap;
		}
		catch(Exception e){
			return null;
		}
	}

	/* (non-Javadoc)
	 * @see com.selvevio.client_server.beans.ServerConfiguration#getServerUptime()
	 */
	@Override
	public long[] getServerUptime(){
		try{
			// Element 0 is the start time stamp and element 1 the uptime, both as ServerSettings
			// returns them.
			return new long[]{ServerSettings.getServerSettingsInstance().getServerStartTimeStamp(),
					ServerSettings.getServerSettingsInstance().getServerUptime()};
		}
		catch(Exception e){
			return null;
		}
	}

	/* (non-Javadoc)
	 * @see com.selvevio.client_server.beans.ServerConfiguration#getConnectedClients()
	 */
	@Override
	public HashMap<String, HashMap<String, String>> getConnectedClients(){
		try{
			HashMap<String, HashMap<String, String>> usersDataMap = new HashMap<String, HashMap<String, String>>();
			UserManager userManager = UserManager.getUserManager();
			// The result is keyed by login name, and each inner map holds name, surname, rights,
			// ip, app and loginTime.
			HashMap<String, UserData> usersData = userManager.getUsersData();
			Iterator<String> usersDataIterator = usersData.keySet().iterator();
			while(usersDataIterator.hasNext()){
				String userLogin = usersDataIterator.next();
				UserData userData = usersData.get(userLogin);
				HashMap<String, String> userDataMap = new HashMap<String, String>();
				userDataMap.put("name", userData.getUserName());
				userDataMap.put("surname", userData.getUserSurname());
				userDataMap.put("rights", userData.getUserRightsText());
				userDataMap.put("ip", userData.getUserIp());
				// Sessions not flagged as NMP client are labelled Web Client.
				userDataMap.put("app", (userData.isNmpClient()) ? "NMP Client" : "Web Client");
				userDataMap.put("loginTime", userData.getLoginTimeText());
				usersDataMap.put(userLogin, userDataMap);
			}
			return usersDataMap;
		}
		catch(Exception e){
			// An exception on any single user discards the whole map and returns null.
			return null;
		}
	}

	/* (non-Javadoc)
	 * @see com.selvevio.client_server.beans.ServerConfiguration#getDatabaseInfo()
	 */
	@Override
	public HashMap<String, String> getDatabaseInfo(){
		try {
				HashMap<String, String> dbInfo = new HashMap<String, String>();
				// Measures the database folder under the application data path and formats the
				// byte count for display. FileUtils.sizeOfDirectory throws when the folder is
				// missing, and that ends in null.
				dbInfo.put("dbSize", ApplicationLogic.humanReadableByteCount(FileUtils.sizeOfDirectory(new File(ApplicationLogic.getApplicationLogicInstance().getAppDataPath() + "/database")), true));
				return dbInfo;
		}
		catch(Exception e) {
			return null;					
		}
	}
	
	/* (non-Javadoc)
	 * @see com.selvevio.client_server.beans.ServerConfiguration#setServerDefaultNewDeviceProperties()
	 */
	@Override
	public void setServerDefaultNewDeviceProperties(Properties properties){
		try {
			
			// A null or empty argument changes nothing.
			if(properties == null || properties.isEmpty()) return;
			Enumeration<Object> keys = properties.keys();
			while(keys.hasMoreElements()){
				Object key = keys.nextElement();
				// Each entry goes straight into the live configuration and overwrites any existing
				// key. An exception stops the loop silently, and the entries already copied stay
				// in place.
				ServerSettings.getServerSettingsInstance().getConfiguration().put(key, properties.get(key));
			}
	}
	catch(Exception e) {
	}
		
	}


	/* (non-Javadoc)
	 * @see com.selvevio.client_server.beans.ServerConfiguration#serverSelfTest()
	 */
	@Override
	public String serverSelfTest(){

		// The report is collected by printing into this in-memory stream and converted to a string
		// at the end.
		ByteArrayOutputStream baos =
				new ByteArrayOutputStream();
		PrintStream ps =
				new PrintStream(baos);

		String testResult = "\nSERVER SELF TEST\n\n";

		//Testing Disk Space (Data + Installation folders)
		ps.println("TESTING SERVER: Disk Space");
		ps.println("--------------------------------");
		ps.println("Data Folder: " + Utils.checkDiskSpace());
		ps.println("Installation Folder: " + Utils.checkInstallationFolderDiskSpace());
		ps.println("================================");
		ps.println();


		// The database check has its own catch, so a failure is written into the report and the
		// later sections still run.
		try{
			//Testing Database Connection
			ps.println("TESTING SERVER: Database Connection");
			ps.println("--------------------------------");
			DbConnector conector = DbConnector.getDbConnectorInstance();
			if(conector != null){
				Connection dbConnection = conector.getDbConnection();
				if(dbConnection != null){

					Statement dbStatement = dbConnection.createStatement();
					// Runs a count on the users table as a live query, and OK is printed only when
					// a row comes back.
					ResultSet rs = dbStatement.executeQuery("SELECT COUNT(*) FROM users");
					if(rs != null){
						if(rs.next()){
							ps.println();
							ps.println("Database Connection: OK");
							ps.println("================================");
							ps.println();
						}
						rs.close();
					}
					else{
						ps.println();
						ps.println("Database Connection: ERROR (could not get data)");
						ps.println("================================");
						ps.println();
					}
					dbStatement.close();
					dbConnection.close();
				}
				else{
					ps.println();
					// An empty errorMessage falls back to a generic text, printing "ERROR (could
					// not establish connection)".
					ps.println("Database Connection: ERROR (" + ((conector.errorMessage.equals("")) ? "could not establish connection" : conector.errorMessage) + ")");
					ps.println("================================");
					ps.println();
				}
			}
			else{
				ps.println();
				ps.println("Database Connection: ERROR (no connection)");
				ps.println("================================");
				ps.println();
			}
		}
		catch(Exception ignored){
			ps.println();
			ps.println("Database Connection: ERROR");
			ps.println(ignored.getMessage());
			// The stack trace goes into the report, not the log, so the caller sees it in the
			// returned text.
			ignored.printStackTrace(ps);
			ps.println("================================");
			ps.println();
		}

		//Testing Replication (mode 2 = master)
		ps.println("TESTING SERVER: Replication");
		ps.println("--------------------------------");
		// Mode stays 0 when no replication controller exists, and the detailed flags are listed
		// only for master mode 2.
		int mode = 0;
		if(Replication.getReplicationController() != null)
			mode = Replication.getReplicationController().getReplicationMode();
		ps.println("Replication mode: " + mode);
		if(Replication.getReplicationController() != null && mode == 2){
			ps.println("ReadyToInit: " + Replication.getReplicationController().readyToInit);
			ps.println("RemoteStatus: " + Replication.getReplicationController().remoteStatus);
			ps.println("WaitingForRemote: " + Replication.getReplicationController().waitingForRemoteServer);
			ps.println("ReplicationTest: " + Replication.getReplicationController().replicationTest);
		}
		ps.println("================================");
		ps.println();

		//EJBD info
		ps.println("TESTING SERVER: EJBD");
		ps.println("--------------------------------");
		// The EJBD, Derby and memory sections print ServerInfo's text without their own exception
		// handling, so a failure there ends the call with an exception.
		ps.println(ServerInfo.getServerInfoInstance().getEjbdThreadPoolInfo());
		ps.println("================================");
		ps.println();

		//DERBY info
		ps.println("TESTING SERVER: DERBY");
		ps.println("--------------------------------");
		ps.println(ServerInfo.getServerInfoInstance().getDerbyDbInfo());
		ps.println("================================");
		ps.println();

		//NMPS Memory
		ps.println("TESTING SERVER: NMPS MEMORY");
		ps.println("--------------------------------");
		ps.println(ServerInfo.getServerInfoInstance().getNmpsMemoryInfo(false));
		ps.println("================================");
		ps.println();

		try{
			// The text must be taken before reset, which empties the buffer. Errors while closing
			// are only logged, and the text already taken is still returned.
			testResult = baos.toString();					
			baos.flush();
			baos.reset();
			baos.close();
			ps.close();
		}
		catch(Exception e){
			NmpLogManager.getLogManager().debugLog(e);
		}
		return testResult;

	}
	
}
