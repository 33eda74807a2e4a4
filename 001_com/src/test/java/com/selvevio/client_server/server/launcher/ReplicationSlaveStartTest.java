package com.selvevio.client_server.server.launcher;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.server.ServerSettings;
import com.selvevio.client_server.server.replication.Replication;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReplicationSlaveStartTest {

	@TempDir
	static Path serverFolder;

	/**
	 * A replication slave starts without its own database, which Derby's slave mode fills with the master's copy; its
	 * partner here is itself, a slave too, so its replication part reports that it did not start.
	 */
	@Test
	void slaveStartsWithoutItsDatabaseAndReportsItsReplication() throws Exception {
		// The log path points into the temporary folder and is set before any of the shared
		// instances below is first obtained.
		System.setProperty("logPath", serverFolder.toString());
		ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		al.nmpServerMode = true;
		al.setStaticAppPath(serverFolder.toString());
		al.setAppDataPath(serverFolder.toString());
		// Each port comes from freePort, so the commands port and the replication port are never
		// the same number within this JVM.
		int commandsPort = TestServerDatabase.freePort();
		int replicationPort = TestServerDatabase.freePort();
		Properties settings = ServerSettings.getServerSettingsInstance().getConfiguration();
		settings.setProperty("replicationMode", "slave");
		// the SNMP agent stays off, and the MQTT broker too: its port is the EJB server's
		settings.setProperty("snmpAgent", "disable");
		settings.setProperty("mqttPort", "" + commandsPort);
		NmpServer server = NmpServer.getNmpServerInstance();
		// The server is stopped in the finally block, so a failed assertion does not leave it
		// running for later tests in this JVM.
		boolean started = server.startNmpServer(false, "127.0.0.1", "127.0.0.1", false, 0, false, commandsPort,
				TestServerDatabase.freePort(), "ftp", "ftp", TestServerDatabase.freePort(), true, replicationPort, "127.0.0.1",
				"127.0.0.1", commandsPort);
		try {
			List<String> messages = server.getStartMessages();
			assertTrue(started, messages.toString());
			// No start message begins with "Database" or "Building model": a slave neither starts
			// nor builds its own database.
			assertFalse(messages.stream().anyMatch(m -> m.startsWith("Database") || m.startsWith("Building model")),
					messages.toString());
			// The replication step reports its own port in this exact text.
			assertTrue(messages.contains("Replication (port " + replicationPort + "): not started"), messages.toString());
			// A slave never creates the database folder under the server folder.
			assertFalse(Files.exists(serverFolder.resolve("database/nmp_server_db")));
		} finally {
			server.stopNmpServer();
		}
	}

	/** A database sync that never arrived is not imported: the import reports the failure. */
	@Test
	void aMissingDatabaseSyncIsNotReportedAsImported() throws Exception {
		ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		al.nmpServerMode = true;
		al.setStaticAppPath(serverFolder.toString());
		al.setAppDataPath(serverFolder.toString());
		// The controller gets two fresh ports and is destroyed in finally, even when the assertion
		// fails.
		Replication replication = Replication.initReplicationController(false, false, "127.0.0.1",
				TestServerDatabase.freePort(), "127.0.0.1", TestServerDatabase.freePort());
		try {
			// Nothing was ever sent, so the import must report false rather than success.
			assertFalse(replication.receiveSyncDb(false));
		} finally {
			replication.destroyReplication();
		}
	}
}
