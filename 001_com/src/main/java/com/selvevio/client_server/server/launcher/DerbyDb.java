package com.selvevio.client_server.server.launcher;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.server.ServerSettings;
import com.selvevio.client_server.server.loggers.NmpServerLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.derby.drda.NetworkServerControl;

/**
 * The server's Derby database nmp_server_db in the data folder's "database" folder, served to the
 * clients by the Derby network server on the settings' dbPort. Connections are checked by Derby's
 * built-in user authentication, set in the database: the user is fixed (APP, whose default schema APP holds the
 * tables that the code names without a schema and the entities' tables), and the password is made
 * once on the first start and kept in database/db.properties ("dbPass"). The tables the server uses through JDBC
 * are made from resources/server_db_schema.sql when they are missing.
 */
public class DerbyDb {

	/**
	 * User APP's default schema is APP, which is where createMissingTables looks for and makes
	 * tables.
	 */
	private static final String DB_USER = "APP";
	private static DerbyDb derbyDb = null;
	private static String dbPassword = null;

	private NetworkServerControl networkServer = null;

	private DerbyDb() {
	}

	public static synchronized DerbyDb derbyInstance() {
		if (derbyDb == null)
			derbyDb = new DerbyDb();
		return derbyDb;
	}

	public static String getDbUser() {
		return DB_USER;
	}

	/**
	 * dbPass is read only while no password is cached; a null result is not cached, so the next
	 * call reads again.
	 */
	public static synchronized String getDbPassword() {
		if (dbPassword == null)
			dbPassword = ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("dbPass");
		return dbPassword;
	}

	public static synchronized void setDbPassword(String password) {
		dbPassword = password;
	}

	/**
	 * Reads the database password (false), or makes and saves one when the data folder has none yet
	 * (true); null when it cannot be saved.
	 */
	private Boolean initDbPassword() {
		ServerSettings settings = ServerSettings.getServerSettingsInstance();
		// With db.properties present, the password already set in the database is reused; a new
		// one would not match it.
		if (settings.loadDatabaseProperties()) {
			setDbPassword(settings.getConfiguration().getProperty("dbPass"));
			return false;
		}
		// 12 random bytes, two hex digits each, give a 24-character password; byte 0x0a becomes
		// "0a".
		byte[] random = new byte[12];
		new SecureRandom().nextBytes(random);
		StringBuilder password = new StringBuilder();
		for (byte b : random)
			password.append(String.format("%02x", b));
		File dir = new File(settings.getConfiguration().getProperty("dataDir"), "database");
		// A folder that cannot be made shows up as the write below failing, which returns null.
		dir.mkdirs();
		Properties db = new Properties();
		db.setProperty("dbPass", password.toString());
		try (OutputStream out = new FileOutputStream(new File(dir, "db.properties"))) {
			db.store(out, "NMP Server database");
		} catch (Exception e) {
			NmpServerLogger.getNmpServerLoggerInstance().logDbMessage(e, NmpServerLogger.SEVERE);
			// null stops the start: a database protected by a password that was not saved could
			// not be opened again.
			return null;
		}
		// The settings and the cache both get the new password, so getDbPassword returns it
		// without a reload.
		settings.getConfiguration().setProperty("dbPass", password.toString());
		setDbPassword(password.toString());
		return true;
	}

	/**
	 * Makes the database accept only its user with the password: Derby's built-in authentication,
	 * set in the database itself (so other Derby databases of the process are not touched). It is
	 * in force from the database's next boot.
	 */
	private void requireAuthentication(Connection connection, String password) throws SQLException {
		// derby.user.APP holds the user's password; propertiesOnly makes these database properties
		// count over system-wide ones.
		String[][] properties = { { "derby.user." + DB_USER, password }, { "derby.authentication.provider", "BUILTIN" },
				{ "derby.connection.requireAuthentication", "true" }, { "derby.database.propertiesOnly", "true" } };
		// One prepared call, run once for each name/value pair.
		try (PreparedStatement ps = connection.prepareStatement("CALL SYSCS_UTIL.SYSCS_SET_DATABASE_PROPERTY(?, ?)")) {
			for (String[] property : properties) {
				ps.setString(1, property[0]);
				ps.setString(2, property[1]);
				ps.execute();
			}
		}
	}

	private static void shutdownDatabase() {
		try {
			// The shutdown must give the user and password once authentication is in force.
			DriverManager.getConnection("jdbc:derby:nmp_server_db;shutdown=true", DB_USER, getDbPassword());
		} catch (SQLException e) {
			// Derby reports a successful shutdown with an SQLException (state 08006)
			if (!"08006".equals(e.getSQLState()))
				NmpServerLogger.getNmpServerLoggerInstance().logDbMessage(e, NmpServerLogger.WARNING);
		}
	}

	/**
	 * Boots nmp_server_db (created when missing) and starts the network server on the given
	 * interface and port; true when both run.
	 */
	public synchronized boolean startNmpServerDatabase(String interfaceAddress, int port) {
		try {
			// derby.system.home is read when the embedded engine boots, so it is set before the
			// first connection; nmp_server_db resolves relative to it.
			String home = ApplicationLogic.getApplicationLogicInstance().getAppDataPath() + "/database";
			new File(home).mkdirs();
			System.setProperty("derby.system.home", home);
			// null: the password could not be saved; true: a new password, and the database is
			// still to be created.
			Boolean newPassword = initDbPassword();
			if (newPassword == null)
				return false;
			if (newPassword) {
				// a new database: it gets its user's password, in force after this reboot
				try (Connection connection = DriverManager.getConnection("jdbc:derby:nmp_server_db;create=true", DB_USER, getDbPassword())) {
					requireAuthentication(connection, getDbPassword());
				}
				// Shutting down makes the next connection boot the database again, so
				// authentication is in force before the network server serves it.
				shutdownDatabase();
			}
			// No create=true here: if db.properties exists but the database does not, this throws
			// and the start returns false.
			try (Connection connection = DriverManager.getConnection("jdbc:derby:nmp_server_db", DB_USER, getDbPassword())) {
				createMissingTables(connection);
			}
			// The network server takes the same user and password as the database.
			networkServer = new NetworkServerControl(InetAddress.getByName(interfaceAddress), port, DB_USER, getDbPassword());
			networkServer.start(new PrintWriter(System.out, true));
			// Up to 50 pings 100 ms apart: about 5 seconds for the server to answer before the
			// start gives up.
			for (int i = 0; i < 50; i++) {
				try {
					networkServer.ping();
					NmpServerLogger.getNmpServerLoggerInstance().logDbMessage("derby network server listening on " + interfaceAddress + ":" + port, NmpServerLogger.INFO);
					return true;
				} catch (Exception e) {
					Thread.sleep(100);
				}
			}
			NmpServerLogger.getNmpServerLoggerInstance().logDbMessage("derby network server did not answer on " + interfaceAddress + ":" + port, NmpServerLogger.SEVERE);
			return false;
		} catch (Exception e) {
			NmpServerLogger.getNmpServerLoggerInstance().logDbMessage(e, NmpServerLogger.SEVERE);
			return false;
		}
	}

	/**
	 * Runs the CREATE statements of resources/server_db_schema.sql whose table (or index) is not in
	 * the database yet.
	 */
	private void createMissingTables(Connection connection) throws Exception {
		String schema;
		try (InputStream in = DerbyDb.class.getResourceAsStream("/resources/server_db_schema.sql")) {
			schema = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		DatabaseMetaData meta = connection.getMetaData();
		// Lines starting with -- are removed before the text is split at ';'.
		for (String statement : schema.replaceAll("(?m)^--.*$", "").split(";")) {
			statement = statement.trim();
			// Only CREATE statements that name their table or index as APP.name are handled;
			// anything else, e.g. an INSERT, is skipped.
			Matcher m = Pattern.compile("CREATE (TABLE|INDEX) APP\\.(\\w+)", Pattern.CASE_INSENSITIVE).matcher(statement);
			if (!m.find())
				continue;
			// Derby stores unquoted identifiers in upper case, so the metadata lookups use the
			// upper-case name.
			String name = m.group(2).toUpperCase();
			boolean exists;
			if (m.group(1).equalsIgnoreCase("TABLE")) {
				try (ResultSet rs = meta.getTables(null, "APP", name, null)) {
					exists = rs.next();
				}
			} else {
				// The index's table is taken from "ON APP.table", since getIndexInfo lists indexes
				// per table.
				String table = statement.replaceAll("(?is).* ON APP\\.(\\w+).*", "$1").toUpperCase();
				exists = false;
				// unique=false lists all indexes, not only unique ones.
				try (ResultSet rs = meta.getIndexInfo(null, "APP", table, false, false)) {
					while (rs.next())
						exists |= name.equals(rs.getString("INDEX_NAME"));
				}
			}
			// An existing table is never altered, so a changed column in the script does not reach
			// an existing database.
			if (!exists) {
				try (Statement st = connection.createStatement()) {
					st.execute(statement);
				}
			}
		}
	}

	/** true while the network server runs (a replication sync that replaces the database stops it). */
	public synchronized boolean isNmpServerDatabaseStarted() {
		return networkServer != null;
	}

	/** Stops the network server and shuts the database down. */
	public synchronized void stopNmpServerDatabase() {
		if (networkServer != null) {
			try {
				networkServer.shutdown();
			} catch (Exception e) {
				NmpServerLogger.getNmpServerLoggerInstance().logDbMessage(e, NmpServerLogger.WARNING);
			}
			// Cleared even when shutdown fails, so isNmpServerDatabaseStarted reports false and a
			// later start makes a new network server.
			networkServer = null;
		}
		// Runs with or without a network server, so the embedded database is closed either way.
		shutdownDatabase();
	}
}
