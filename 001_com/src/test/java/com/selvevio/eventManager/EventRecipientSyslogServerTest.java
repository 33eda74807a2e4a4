/*
 * Sends syslog from the server to a UDP socket on a free loopback port and checks that only an
 * event configured with the syslog flag arrives there. The application singleton is switched to
 * server mode and given the temporary folder as its paths before the settings are read. The
 * recipient is reloaded after the properties change so that it takes the new destination, protocol
 * and port. Both event configurations are set before any event is raised.
 */
package com.selvevio.eventManager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.server.ServerSettings;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The server's syslog client, started from the server settings, forwards the events whose
 * configuration asks for syslog to a syslog server on this machine.
 */
class EventRecipientSyslogServerTest {

	@TempDir
	static Path serverFolder;

	@Test
	void eventsWithTheSyslogFlagReachTheConfiguredSyslogServer() throws Exception {
		ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		al.nmpServerMode = true;
		al.setStaticAppPath(serverFolder.toString());
		al.setAppDataPath(serverFolder.toString());
		// Port 0 lets the system choose a free port, which is then written into the settings. The
		// receive timeout turns a missing message into a failure instead of a hang.
		try (DatagramSocket syslogServer = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
			syslogServer.setSoTimeout(10000);
			Properties cfg = ServerSettings.getServerSettingsInstance().getConfiguration();
			cfg.setProperty("syslogClient", "enable");
			// the client refuses 127.0.0.1 itself; the name points at this machine all the same
			cfg.setProperty("syslogClient_destinationIp", "localhost");
			cfg.setProperty("syslogClient_usedProtocol", "UDP");
			cfg.setProperty("syslogClient_serverPort", "" + syslogServer.getLocalPort());

			EventManager em = EventManager.getEventManager();
			assertTrue(em.reloadRecipient_SyslogServer());
			// Relevance and severity ids are summed into one configuration value. Event 1 gets no
			// syslog flag, and event 2 adds NOTIFY_SYSLOG_ENABLED.
			em.setEventConfiguration(1, EventsConfig.Relevance.INFO.getId() + EventsConfig.Severity.INFO.getId());
			em.setEventConfiguration(2, EventsConfig.Relevance.NEGATIVE.getId() + EventsConfig.Severity.WARNING.getId()
					+ EventsConfig.NOTIFY_SYSLOG_ENABLED);
			em.serverEvent(1, "not for syslog");
			em.serverEvent(2, "fan failed");

			DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
			// Only one packet is received. If event 1 were forwarded too, its text would come
			// first and the endsWith check would fail.
			syslogServer.receive(packet);
			String message = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
			assertTrue(message.endsWith("fan failed"), message);
			// PRI = facility * 8 + severity; 4 is warning
			assertEquals(4, Integer.parseInt(message.substring(1, message.indexOf('>'))) % 8, message);
		}
	}
}
