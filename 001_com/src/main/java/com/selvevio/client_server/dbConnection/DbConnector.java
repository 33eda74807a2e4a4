/*
 * Opens JDBC connections to the Derby database nmp_server_db, either embedded in this process or
 * over the network client. It also drives that database's replication, freeze, backup and restore
 * through Derby URL attributes and SYSCS_UTIL procedures. A single lazily created instance is
 * shared, and its public serverDisabled and serverLocked flags gate only getDbConnection. Each of
 * the four open methods returns null on failure and records the exception text in errorMessage.
 * The static block sets derby.system.home before anything boots the embedded engine, and the two
 * pool methods at the end forward to the DbConnectionDriver built there.
 */
package com.selvevio.client_server.dbConnection;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.client_server.client.ServerConfigurations;
import com.selvevio.client_server.server.launcher.DerbyDb;
import com.selvevio.client_server.server.loggers.NmpServerLogger;
import com.selvevio.log.NmpLogManager;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class DbConnector {

	/**
	 * Instance handed out by getDbConnectorInstance; created on the first call and reused
	 * afterwards.
	 */
	private static DbConnector dbConnector = null;
	/**
	 * Built once in the static block and used only by stopConnectionPool and closeConnections.
	 */
	private static DbConnectionDriver driver = null;
	/**
	 * When either serverDisabled or serverLocked is true, getDbConnection returns null without
	 * trying to connect; the other open methods ignore both flags.
	 */
	public boolean serverDisabled = false;
	public boolean serverLocked = false;
	/**
	 * Holds the message of the most recent SQLException from one of the four open methods; a later
	 * successful open does not clear it.
	 */
	public String errorMessage = "";

	private DbConnector() {}

	public static DbConnector getDbConnectorInstance(){
		if(dbConnector == null){
			dbConnector = new DbConnector();
		}
		return dbConnector;
	}

	static {
		try {
			// This must happen before the embedded engine boots, because Derby resolves the plain
			// database name nmp_server_db under derby.system.home, here the database folder inside
			// the application data path.
			System.setProperty("derby.system.home", ApplicationLogic.getApplicationLogicInstance().getAppDataPath()+"/database");
			driver = new DbConnectionDriver("org.apache.derby.jdbc.EmbeddedDriver","jdbc:", DerbyDb.getDbUser(), DerbyDb.getDbPassword());
		} catch (Exception e) {
			// Failures are logged only when the application runs in server mode; otherwise they
			// pass without any trace.
			if(ApplicationLogic.getApplicationLogicInstance().nmpServerMode)NmpServerLogger.getNmpServerLoggerInstance().logDbMessage(e, NmpServerLogger.SEVERE);
		}
	}

	public Connection getDbConnection(){
		Connection con = null;
		if(!serverDisabled && !serverLocked){
			try {
				// This plain embedded URL only opens a database that already exists; creating it
				// is left to getDbSetupConnection.
				con = DriverManager.getConnection("jdbc:derby:nmp_server_db",DerbyDb.getDbUser(),DerbyDb.getDbPassword());
			} catch (SQLException e) {
				NmpServerLogger.getNmpServerLoggerInstance().logDbMessage(e, NmpServerLogger.SEVERE);
				errorMessage = e.getMessage();
			}
		}
		return con;
	}

	public Connection getRemoteDbConnection(){
		Connection con = null;
		try {
			// The network client URL is built from the server address held by the client commands
			// and the configured database port, the same target as the pooled client DataSource.
			con = DriverManager.getConnection("jdbc:derby://"+ClientCommands.getClientCommands().getNmps_ip_address()+":"+ServerConfigurations.dbPort+"/nmp_server_db",DerbyDb.getDbUser(),DerbyDb.getDbPassword());
		} catch (SQLException e) {
			NmpServerLogger.getNmpServerLoggerInstance().logDbMessage(e, NmpServerLogger.SEVERE);
			errorMessage = e.getMessage();
		}
		return con;
	}

	public Connection getDbSetupConnection(){
		Connection con = null;
		try {
			// With create=true Derby creates the database on first use, and it simply opens the
			// database when it already exists.
			con = DriverManager.getConnection("jdbc:derby:nmp_server_db;create=true", DerbyDb.getDbUser(),DerbyDb.getDbPassword());
		} catch (SQLException e) {
			NmpServerLogger.getNmpServerLoggerInstance().logDbMessage(e, NmpServerLogger.SEVERE);
			errorMessage = e.getMessage();
		}
		return con;
	}

	public Connection getDbUpdateConnection(){
		Connection con = null;
		try {
			// The password is masked in the log line; only the user name is written out.
			NmpServerLogger.getNmpServerLoggerInstance().logDbMessage("start derby database: "+"jdbc:derby:nmp_server_db;upgrade=true"+", user: "+DerbyDb.getDbUser()+", pass = ********", NmpServerLogger.INFO);
			// With upgrade=true Derby upgrades the database files to the running engine version
			// while booting.
			con = DriverManager.getConnection("jdbc:derby:nmp_server_db;upgrade=true",DerbyDb.getDbUser(),DerbyDb.getDbPassword());
		} catch (SQLException e) {
			NmpServerLogger.getNmpServerLoggerInstance().logDbMessage(e, NmpServerLogger.SEVERE);
			errorMessage = e.getMessage();
		}
		return con;
	}

	/**
	 * Returns a pair {Boolean started, Integer code}: {true,0} when Derby answers with XRE08,
	 * {false,1} for 08004, and {false,-1} for any other error. Derby reports the outcome of
	 * startSlave by throwing, so a normal return from getConnection leaves the default {false,-1}.
	 */
	public Object[] startSlaveReplicationServer(String localReplicationInterface,int replicationPort){
		NmpLogManager.getLogManager().getServerReplicationLogger().info("starting slave replication database ("+"jdbc:derby:nmp_server_db;startSlave=true;slaveHost="+localReplicationInterface+";slavePort="+replicationPort+", user = "+DerbyDb.getDbUser()+", pass = ********)");

		Object test[] = {false,-1};

		try {
			DriverManager.getConnection("jdbc:derby:nmp_server_db;startSlave=true;slaveHost="+localReplicationInterface+";slavePort="+replicationPort,DerbyDb.getDbUser(),DerbyDb.getDbPassword());
			NmpLogManager.getLogManager().getServerReplicationLogger().info("slave replication database started");
		} catch (SQLException se) {

			// Both recognised outcomes also require vendor error code 40000; the same SQL state
			// with another code falls through to the last branch.
			if(se.getErrorCode() == 40000 && "XRE08".equals(se.getSQLState())){
				//XRE08: slave started, treated as success
				NmpLogManager.getLogManager().getServerReplicationLogger().info("slave replication database started: code = "+se.getErrorCode()+", SQL state = "+se.getSQLState()+", message = "+se.getMessage());
				NmpServerLogger.getNmpServerLoggerInstance().logDbMessage(se, NmpServerLogger.INFO);
				test = new Object[] {true,0};
			}
			else if(se.getErrorCode() == 40000 && "08004".equals(se.getSQLState())){
				//08004: slave not started, only logged as info
				NmpLogManager.getLogManager().getServerReplicationLogger().info("slave replication database not started: code = "+se.getErrorCode()+", SQL state = "+se.getSQLState()+", message = "+se.getMessage());
				NmpServerLogger.getNmpServerLoggerInstance().logDbMessage(se, NmpServerLogger.INFO);
				test = new Object[] {false,1};
			}
			else{
				//slave not started
				NmpLogManager.getLogManager().getServerReplicationLogger().severe("slave replication database not started: error code = "+se.getErrorCode()+", SQL state = "+se.getSQLState()+", message = "+se.getMessage());
				NmpServerLogger.getNmpServerLoggerInstance().logDbMessage(se, NmpServerLogger.SEVERE);
				// Derby may chain several exceptions, and each one in the chain is logged, so a
				// root cause behind a generic first message still reaches the logs.
				SQLException nes = se.getNextException();
				while(nes!=null){
					NmpLogManager.getLogManager().getServerReplicationLogger().severe("slave replication database not started: error code = "+nes.getErrorCode()+", SQL state = "+nes.getSQLState()+", message = "+nes.getMessage());
					NmpServerLogger.getNmpServerLoggerInstance().logDbMessage(nes, NmpServerLogger.SEVERE);
					nes = nes.getNextException();
				}
				test = new Object[] {false,-1};
			}
		}
		return test;
	}

	/**
	 * Runs SYSCS_FREEZE_DATABASE over an ordinary embedded connection and returns true only if it
	 * completes. A null connection from getDbConnection, whether from the flags or a failed open,
	 * raises a NullPointerException that the general branch catches, so the method returns false.
	 */
	public boolean freezMasterReplicationServer(){
		NmpLogManager.getLogManager().getServerReplicationLogger().info("freez master replication database");
		try {
			Connection con = getDbConnection();
			CallableStatement cs = con.prepareCall("CALL SYSCS_UTIL.SYSCS_FREEZE_DATABASE()");
			cs.execute();
			cs.close();
			con.close();
			NmpLogManager.getLogManager().getServerReplicationLogger().info("master replication database freezed");
			return true;
		} catch (SQLException e) {
			NmpLogManager.getLogManager().getServerReplicationLogger().severe("master replication database not freezed: error code = "+e.getErrorCode()+", SQL state = "+e.getSQLState()+", message = "+e.getMessage());
			NmpServerLogger.getNmpServerLoggerInstance().logDbMessage(e, NmpServerLogger.SEVERE);
			SQLException nes = e.getNextException();
			while(nes!=null){
				NmpLogManager.getLogManager().getServerReplicationLogger().severe("master replication database not freezed (nested): error code = "+nes.getErrorCode()+", SQL state = "+nes.getSQLState()+", message = "+nes.getMessage());
				NmpServerLogger.getNmpServerLoggerInstance().logDbMessage(nes, NmpServerLogger.SEVERE);
				nes = nes.getNextException();
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().getServerReplicationLogger().severe("master replication database not freezed: message = "+e.getMessage());
			NmpServerLogger.getNmpServerLoggerInstance().logDbMessage(e, NmpServerLogger.SEVERE);
		}
		return false;
	}

	/**
	 * Mirrors freezMasterReplicationServer with SYSCS_UNFREEZE_DATABASE, with the same return
	 * value and the same handling of a null connection or chained exceptions.
	 */
	public boolean unfreezMasterReplicationServer(){
		NmpLogManager.getLogManager().getServerReplicationLogger().info("unfreez master replication database");
		try {
			Connection con = getDbConnection();
			CallableStatement cs = con.prepareCall("CALL SYSCS_UTIL.SYSCS_UNFREEZE_DATABASE()");
			cs.execute();
			cs.close();
			con.close();
			NmpLogManager.getLogManager().getServerReplicationLogger().info("master replication database unfreezed");
			return true;
		} catch (SQLException e) {
			NmpLogManager.getLogManager().getServerReplicationLogger().severe("master replication database not unfreezed: error code = "+e.getErrorCode()+", SQL state = "+e.getSQLState()+", message = "+e.getMessage());
			NmpServerLogger.getNmpServerLoggerInstance().logDbMessage(e, NmpServerLogger.SEVERE);
			SQLException nes = e.getNextException();
			while(nes!=null){
				NmpLogManager.getLogManager().getServerReplicationLogger().severe("master replication database not unfreezed (nested): error code = "+nes.getErrorCode()+", SQL state = "+nes.getSQLState()+", message = "+nes.getMessage());
				NmpServerLogger.getNmpServerLoggerInstance().logDbMessage(nes, NmpServerLogger.SEVERE);
				nes = nes.getNextException();
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().getServerReplicationLogger().severe("master replication database not unfreezed: message = "+e.getMessage());
			NmpServerLogger.getNmpServerLoggerInstance().logDbMessage(e, NmpServerLogger.SEVERE);
		}
		return false;
	}

	/**
	 * Returns null when getConnection returns normally, otherwise {Integer kind, String message}.
	 * The kind is 0 for error code 40000 with XRE05, 2 for XRE22 with any error code, and 1 for
	 * everything else. Every failure is first written as severe to the replication logger,
	 * whatever its kind.
	 */
	public Object[] startMasterReplicationServer(String remoteHost,int replicationPort){
		NmpLogManager.getLogManager().getServerReplicationLogger().info("starting master replication database ("+"jdbc:derby:nmp_server_db;startMaster=true;slaveHost="+remoteHost+";slavePort="+replicationPort+", user = "+DerbyDb.getDbUser()+", pass = ********)");
		try {
			DriverManager.getConnection("jdbc:derby:nmp_server_db;startMaster=true;slaveHost="+remoteHost+";slavePort="+replicationPort,DerbyDb.getDbUser(),DerbyDb.getDbPassword());
			NmpLogManager.getLogManager().getServerReplicationLogger().info("master replication database started");
			return null;
		} catch (SQLException se) {
			NmpLogManager.getLogManager().getServerReplicationLogger().severe("master replication database not started: error code = "+se.getErrorCode()+", SQL state = "+se.getSQLState()+", message = "+se.getMessage());
			if(se.getErrorCode() == 40000 && "XRE05".equals(se.getSQLState())){
				//XRE05: only logged as info
				NmpServerLogger.getNmpServerLoggerInstance().logDbMessage(se, NmpServerLogger.INFO);
				return new Object[] {0,se.getMessage()};
			}
			else if("XRE22".equals(se.getSQLState())){
				//XRE22: only logged as info
				NmpServerLogger.getNmpServerLoggerInstance().logDbMessage(se, NmpServerLogger.INFO);
				return new Object[] {2,se.getMessage()};
			}
			else{
				NmpServerLogger.getNmpServerLoggerInstance().logDbMessage(se, NmpServerLogger.SEVERE);
				return new Object[] {1,se.getMessage()};
			}
		}
	}

	/**
	 * Reports nothing to the caller; success shows only through the XRE42 branch in the logs, and
	 * a normal return from getConnection is not logged at all.
	 */
	public void stopSlaveReplicationServer(String localReplicationInterface,int replicationPort){
		NmpLogManager.getLogManager().getServerReplicationLogger().info("stopping slave replication database ("+"jdbc:derby:nmp_server_db;stopSlave=true;slaveHost="+localReplicationInterface+";slavePort="+replicationPort+")");
		try {
			DriverManager.getConnection("jdbc:derby:nmp_server_db;stopSlave=true;slaveHost="+localReplicationInterface+";slavePort="+replicationPort,DerbyDb.getDbUser(),DerbyDb.getDbPassword());
		} catch (SQLException se) {
			if(se.getErrorCode() == 40000 && "XRE42".equals(se.getSQLState())){
				//XRE42: slave stopped
				NmpLogManager.getLogManager().getServerReplicationLogger().info("slave replication database stopped");
			}
			else{
				NmpLogManager.getLogManager().getServerReplicationLogger().severe("slave replication database not stopped: error code = "+se.getErrorCode()+", SQL state = "+se.getSQLState()+", message = "+se.getMessage());
				NmpServerLogger.getNmpServerLoggerInstance().logDbMessage(se, NmpServerLogger.SEVERE);
				SQLException nes = se.getNextException();
				while(nes!=null){
					NmpLogManager.getLogManager().getServerReplicationLogger().severe("slave replication database not stopped (nested): error code = "+nes.getErrorCode()+", SQL state = "+nes.getSQLState()+", message = "+nes.getMessage());
					NmpServerLogger.getNmpServerLoggerInstance().logDbMessage(nes, NmpServerLogger.SEVERE);
					nes = nes.getNextException();
				}
			}
		}
	}

	/**
	 * Returns true only when getConnection returns normally; any SQLException, whatever its state,
	 * yields false after its whole chain is logged.
	 */
	public boolean stopMasterReplicationServer(String remoteHost,int replicationPort){
		NmpLogManager.getLogManager().getServerReplicationLogger().info("stopping master replication database ("+"jdbc:derby:nmp_server_db;stopMaster=true;slaveHost="+remoteHost+";slavePort="+replicationPort+")");
		try {
			DriverManager.getConnection("jdbc:derby:nmp_server_db;stopMaster=true;slaveHost="+remoteHost+";slavePort="+replicationPort,DerbyDb.getDbUser(),DerbyDb.getDbPassword());
			NmpLogManager.getLogManager().getServerReplicationLogger().info("master replication database stopped");
			return true;
		} catch (SQLException se) {
			NmpLogManager.getLogManager().getServerReplicationLogger().severe("master replication database not stopped: error code = "+se.getErrorCode()+", SQL state = "+se.getSQLState()+", message = "+se.getMessage());
			NmpServerLogger.getNmpServerLoggerInstance().logDbMessage(se, NmpServerLogger.SEVERE);
			SQLException nes = se.getNextException();
			while(nes!=null){
				NmpLogManager.getLogManager().getServerReplicationLogger().severe("master replication database not stopped (nested): error code = "+nes.getErrorCode()+", SQL state = "+nes.getSQLState()+", message = "+nes.getMessage());
				NmpServerLogger.getNmpServerLoggerInstance().logDbMessage(nes, NmpServerLogger.SEVERE);
				nes = nes.getNextException();
			}
		}
		return false;
	}

	/**
	 * Exports the EVENTS table from the current schema, with ';' as column delimiter and '%' as
	 * character delimiter; the null codeset leaves the encoding to the JVM default. Returns null
	 * on success, or the SQLException message.
	 */
	public String exporDbTable(String backupPath){
		try {
			Connection con = getDbConnection();
			CallableStatement cs = con.prepareCall("CALL SYSCS_UTIL.SYSCS_EXPORT_TABLE (null,'EVENTS','x:\\myfile.del',';','%',null)");
			cs.execute();

			cs.close();
			con.close();
		} catch (SQLException e) {
			NmpServerLogger.getNmpServerLoggerInstance().logDbMessage(e, NmpServerLogger.SEVERE);
			return e.getMessage();
		}
		return null;
	}

	/**
	 * Returns null on success, otherwise a message. The message is a fixed text when no connection
	 * is available, which includes the case where serverDisabled or serverLocked is set, and the
	 * SQLException message otherwise. SYSCS_BACKUP_DATABASE copies the live database into a folder
	 * named after it under backupPath.
	 */
	public String backupDatabase(String backupPath){
		try {
			Connection con = getDbConnection();
			if(con == null) return "database connection not available";
			CallableStatement cs = con.prepareCall("CALL SYSCS_UTIL.SYSCS_BACKUP_DATABASE(?)");
			cs.setString(1, backupPath);
			cs.execute();

			cs.close();
			con.close();
		} catch (SQLException e) {
			NmpServerLogger.getNmpServerLoggerInstance().logDbMessage(e, NmpServerLogger.SEVERE);
			return e.getMessage();
		}
		return null;
	}

	public String restoreDatabase(String backupPath){
		try {
			// With restoreFrom, Derby rebuilds nmp_server_db from the backup at backupPath,
			// replacing the current copy, and boots it; the returned connection is discarded.
			DriverManager.getConnection("jdbc:derby:nmp_server_db;restoreFrom="+backupPath,DerbyDb.getDbUser(),DerbyDb.getDbPassword());
			return null;
		} catch (SQLException e) {
			NmpServerLogger.getNmpServerLoggerInstance().logDbMessage(e, NmpServerLogger.SEVERE);
			// message of the innermost cause, or of the exception itself when there is no cause
			Throwable ex = e.getCause();
			String message = e.getMessage();
			// For a chain e -> A -> B, the loop ends with B's message, and if B's message is null,
			// that null is returned.
			while (ex != null) {
				message = ex.getMessage();
				ex = ex.getCause();
			}
			return message;
		}
	}

	/**
	 * Both pool methods forward to the DbConnectionDriver built in the static block, whereas
	 * connections from the getDb* methods come straight from DriverManager rather than through
	 * that driver.
	 */
	public void stopConnectionPool(){
		driver.stopConnectionPool();
	}

	public void closeConnections(){
		driver.closeConnections();
	}
}
