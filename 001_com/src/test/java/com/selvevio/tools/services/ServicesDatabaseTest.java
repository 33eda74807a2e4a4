package com.selvevio.tools.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.server.launcher.DerbyDb;
import com.selvevio.tools.services.logic.ServicesLogic;
import com.selvevio.tools.services.logic.objects.ServiceObject;

import java.net.ServerSocket;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServicesDatabaseTest {

	@TempDir
	static Path serverFolder;

	@Test
	void servicesAClientSavesAreLoadedAtTheServersNextStart() throws Exception {
		ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		al.nmpServerMode = true;
		al.setStaticAppPath(serverFolder.toString());
		al.setAppDataPath(serverFolder.toString());
		int port;
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		DerbyDb db = DerbyDb.derbyInstance();
		assertTrue(db.startNmpServerDatabase("127.0.0.1", port));
		try {
			ServicesLogicHandler handler = ServicesLogicHandler.getInstance();
			ServicesLogic saved = new ServicesLogic();
			ServiceObject service = new ServiceObject();
			service.setName("Line 1");
			saved.getArrayServices().add(service);
			handler.setServiceLogic(saved);
			// as DeviceListExchangeBean stores what a client sends
			assertTrue(handler.saveServicesIntoDb());

			handler.setServiceLogic(new ServicesLogic());
			// as the server's start reads it back
			assertTrue(handler.loadServicesFromDb());
			assertEquals(1, handler.getArrayServices().size());
			assertEquals("Line 1", handler.getArrayServices().get(0).getName());
		} finally {
			db.stopNmpServerDatabase();
		}
	}
}
