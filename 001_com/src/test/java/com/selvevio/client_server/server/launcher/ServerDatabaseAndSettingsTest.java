/*
 * Checks the server's settings file and its Derby network database against a temporary server
 * folder. The one-time setup points the application's static and data paths at that folder and
 * switches on server mode, so the settings and database files are expected there. The one-time
 * cleanup clears the Derby home system property, so a value left by this class does not carry into
 * later classes in the same JVM.
 */
package com.selvevio.client_server.server.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.server.ServerSettings;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerDatabaseAndSettingsTest {

	@TempDir
	static Path serverFolder;

	/**
	 * Runs once before any test; the settings and database locations follow these paths, so the
	 * paths must be set before either is first used.
	 */
	@BeforeAll
	static void useTemporaryServerFolder() {
		ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		al.nmpServerMode = true;
		al.setStaticAppPath(serverFolder.toString());
		al.setAppDataPath(serverFolder.toString());
	}

	@AfterAll
	static void forgetDerbyHome() {
		System.clearProperty("derby.system.home");
	}

	@Test
	void firstStartWritesDefaultSettingsThatChangesThenKeep() {
		ServerSettings settings = ServerSettings.getServerSettingsInstance();
		// The settings file is expected directly under the data folder, and dataDir must name that
		// folder; dbPort keeps its default of 4002, while the database test below starts Derby on
		// a port of its own.
		File file = serverFolder.resolve("Settings.properties").toFile();
		assertTrue(file.exists());
		assertEquals(serverFolder.toString(), settings.getConfiguration().getProperty("dataDir"));
		assertEquals("4002", settings.getConfiguration().getProperty("dbPort"));

		Properties changed = new Properties();
		changed.setProperty("httpPort", "18080");
		// setProperties reports success with true; the new value is read after
		// reloadConfiguration, so it must survive that reload and not only sit in memory.
		assertTrue(settings.setProperties(changed));
		settings.reloadConfiguration();
		assertEquals("18080", settings.getConfiguration().getProperty("httpPort"));
	}

	@Test
	void databaseServesItsUserOnlyAndStops() throws Exception {
		// Port 0 lets the system pick a free port; the probe closes at the end of the block so
		// Derby can bind the port.
		int port;
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		DerbyDb db = DerbyDb.derbyInstance();
		assertTrue(db.startNmpServerDatabase("127.0.0.1", port));
		try {
			String url = "jdbc:derby://127.0.0.1:" + port + "/nmp_server_db";
			// Connects with the database's own user and password; the COUNT query only has to
			// return a row, which shows that server_config exists in the new database.
			try (Connection c = DriverManager.getConnection(url, DerbyDb.getDbUser(), DerbyDb.getDbPassword())) {
				assertTrue(c.isValid(5));
				try (ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM server_config")) {
					assertTrue(rs.next());
				}
			}
			// The same user with a wrong password must be refused, and db.properties must exist
			// under the database folder once Derby is up.
			assertThrows(SQLException.class, () -> DriverManager.getConnection(url, DerbyDb.getDbUser(), "wrong"));
			assertTrue(serverFolder.resolve("database/db.properties").toFile().exists());
		} finally {
			// Stopped in finally so a failed assertion does not leave Derby listening; after the
			// stop, a new connection to the same URL must fail.
			db.stopNmpServerDatabase();
		}
		assertThrows(SQLException.class,
				() -> DriverManager.getConnection("jdbc:derby://127.0.0.1:" + port + "/nmp_server_db", DerbyDb.getDbUser(), DerbyDb.getDbPassword()));
	}
}
