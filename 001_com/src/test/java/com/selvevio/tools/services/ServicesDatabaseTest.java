/*
 * Starts a test database in a temporary folder and saves one service through ServicesLogicHandler.
 * It then loads the services back into the same handler and checks that exactly that service
 * returns.
 */
package com.selvevio.tools.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvevio.client_server.server.launcher.DerbyDb;
import com.selvevio.client_server.server.launcher.TestServerDatabase;
import com.selvevio.tools.services.logic.ServicesLogic;
import com.selvevio.tools.services.logic.objects.ServiceObject;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServicesDatabaseTest {

	@TempDir
	static Path serverFolder;

	@Test
	void servicesAClientSavesAreLoadedAtTheServersNextStart() throws Exception {
		DerbyDb db = TestServerDatabase.start(serverFolder);
		try {
			ServicesLogicHandler handler = ServicesLogicHandler.getInstance();
			ServicesLogic saved = new ServicesLogic();
			ServiceObject service = new ServiceObject();
			service.setName("Line 1");
			saved.getArrayServices().add(service);
			handler.setServiceLogic(saved);
			// as DeviceListExchangeBean stores what a client sends
			assertTrue(handler.saveServicesIntoDb());

			// An empty ServicesLogic replaces the saved one, so a service found afterwards can
			// only have come from the database.
			handler.setServiceLogic(new ServicesLogic());
			// as the server's start reads it back
			assertTrue(handler.loadServicesFromDb());
			assertEquals(1, handler.getArrayServices().size());
			assertEquals("Line 1", handler.getArrayServices().get(0).getName());
		} finally {
			// Stopping in finally ends the database even when an assertion fails.
			db.stopNmpServerDatabase();
		}
	}
}
