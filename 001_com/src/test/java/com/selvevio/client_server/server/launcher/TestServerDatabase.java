package com.selvevio.client_server.server.launcher;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.server.ServerSettings;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

/**
 * The server's Derby database as the server starts it (server mode, data in the given folder), on a free loopback
 * port that the server settings name.
 */
public final class TestServerDatabase {

	private TestServerDatabase() {
	}

	public static DerbyDb start(Path serverFolder) throws IOException {
		ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		al.nmpServerMode = true;
		al.setStaticAppPath(serverFolder.toString());
		al.setAppDataPath(serverFolder.toString());
		int port = freePort();
		// Names the same port in the settings, so code that reads dbPort connects to this
		// database.
		ServerSettings.getServerSettingsInstance().getConfiguration().setProperty("dbPort", "" + port);
		DerbyDb db = DerbyDb.derbyInstance();
		assertTrue(db.startNmpServerDatabase("127.0.0.1", port));
		return db;
	}

	/**
	 * Ports are never removed from this set; freePort guards it by being synchronized.
	 */
	private static final Set<Integer> givenPorts = new HashSet<>();

	/** A TCP port on this machine that is free now, and not given before in this JVM (the system may offer one twice). */
	public static synchronized int freePort() throws IOException {
		// The probe closes again, so a port is free only at that moment; the loop repeats until
		// the system offers a port not given before.
		while (true) {
			try (ServerSocket probe = new ServerSocket(0)) {
				// add returns false for a port already in the set.
				if (givenPorts.add(probe.getLocalPort()))
					return probe.getLocalPort();
			}
		}
	}
}
