package com.selvevio.smartOffice.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvevio.applicationLogic.controller.UsersController;
import com.selvevio.client_server.server.ServerSettings;
import com.selvevio.client_server.server.launcher.DerbyDb;
import com.selvevio.client_server.server.launcher.TestServerDatabase;

import java.nio.file.Path;

import javax.persistence.PersistenceException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A replication slave has no database until it takes over: a user looked up meanwhile (a web login) fails, and the
 * takeover's building model then starts on the database as on any start.
 */
class BuildingModelAfterUnreachableDatabaseTest {

	@TempDir
	static Path serverFolder;

	@Test
	void buildingModelStartsAfterAUserLookupWithoutDatabase() throws Exception {
		// the data folder's database and its password, as the server's first start makes them
		DerbyDb db = TestServerDatabase.start(serverFolder);
		// Stopping the database right after it is made leaves the lookup below with no reachable
		// database, as on a slave before takeover.
		db.stopNmpServerDatabase();

		assertThrows(PersistenceException.class, () -> UsersController.getUserByLogin("sysadmin"));

		// The restart uses the port from the server settings, the one the data folder's database
		// was made for.
		int port = Integer.parseInt(ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("dbPort"));
		assertTrue(db.startNmpServerDatabase("127.0.0.1", port));
		try {
			SmartOfficeController.getSmartOfficeController().init();
			// A single user read after the failed lookup shows the model works on the restarted
			// database.
			assertEquals(1, UsersController.getUsers().size());
		} finally {
			// Stopped in finally so the database in the shared folder is not left running.
			db.stopNmpServerDatabase();
		}
	}
}
