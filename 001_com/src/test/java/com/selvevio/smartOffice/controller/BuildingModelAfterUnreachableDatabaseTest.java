package com.selvevio.smartOffice.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvevio.applicationLogic.ApplicationLogic;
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
		ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		al.nmpServerMode = true;
		al.setStaticAppPath(serverFolder.toString());
		al.setAppDataPath(serverFolder.toString());
		int port = TestServerDatabase.freePort();
		ServerSettings.getServerSettingsInstance().getConfiguration().setProperty("dbPort", "" + port);
		DerbyDb db = DerbyDb.derbyInstance();
		// the data folder's database and its password, as the server's first start makes them
		assertTrue(db.startNmpServerDatabase("127.0.0.1", port));
		db.stopNmpServerDatabase();

		assertThrows(PersistenceException.class, () -> UsersController.getUserByLogin("sysadmin"));

		assertTrue(db.startNmpServerDatabase("127.0.0.1", port));
		try {
			SmartOfficeController.getSmartOfficeController().init();
			assertEquals(1, UsersController.getUsers().size());
		} finally {
			db.stopNmpServerDatabase();
		}
	}
}
