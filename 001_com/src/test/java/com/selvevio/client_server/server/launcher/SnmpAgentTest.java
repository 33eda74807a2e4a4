/*
 * Starts the server's SNMP agent on loopback with settings written through ServerSettings, then
 * acts as a manager against it. It waits for the agent's cold-start trap, reads sysObjectID
 * through the read community and writes sysLocation through the write community, and the written
 * value must then appear in the settings. A single snmp4j session both receives the trap and sends
 * the GET and SET. The agent is shut down and the session closed in a finally block.
 */
package com.selvevio.client_server.server.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.server.ServerSettings;

import java.io.File;
import java.net.DatagramSocket;
import java.nio.file.Path;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

class SnmpAgentTest {

	@TempDir
	static Path serverFolder;

	// the agent keeps its boot counter in the working folder
	private static final File BOOT_COUNTER = new File("bootCounter.agent");
	/**
	 * Records whether a boot counter file was already in the working folder before the tests, so
	 * the cleanup deletes only a file that this run created.
	 */
	private static boolean bootCounterExisted;

	@BeforeAll
	static void useTemporaryServerFolder() {
		ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		al.nmpServerMode = true;
		al.setStaticAppPath(serverFolder.toString());
		al.setAppDataPath(serverFolder.toString());
		bootCounterExisted = BOOT_COUNTER.exists();
	}

	@AfterAll
	static void removeBootCounter() {
		if (!bootCounterExisted)
			BOOT_COUNTER.delete();
	}

	/**
	 * Binds a UDP socket to port 0 to learn a free port, then closes it so the agent can bind that
	 * port.
	 */
	private static int freeUdpPort() throws Exception {
		try (DatagramSocket s = new DatagramSocket(0)) {
			return s.getLocalPort();
		}
	}

	@Test
	void agentAnswersOnItsCommunitiesAndSendsColdStartToTheTrapDestination() throws Exception {
		LinkedBlockingQueue<PDU> traps = new LinkedBlockingQueue<PDU>();
		// The manager listens on a free loopback port; each incoming request or notification, the
		// trap among them, is put on the queue for the test thread to poll.
		Snmp manager = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/0")));
		manager.addCommandResponder(e -> traps.add(e.getPDU()));
		manager.listen();
		// Reads back the port that the manager's first transport mapping listens on; it becomes
		// the port of trap destination 0.
		int trapPort = ((UdpAddress) manager.getMessageDispatcher().getTransportMappings().iterator().next().getListenAddress()).getPort();
		int agentPort = freeUdpPort();

		// The agent listens on loopback on the free port, with v2c enabled, read community public
		// and write community private; destination 0 sends v2c traps to the manager with community
		// traps. These are stored before startAgent, so the agent starts with them.
		Properties changed = new Properties();
		changed.setProperty("clientServerCommunicationInterface", "127.0.0.1");
		changed.setProperty("snmpAgentPort", "" + agentPort);
		changed.setProperty("snmpAgentEnablev2c", "enable");
		changed.setProperty("snmpAgentReadCommunityString", "public");
		changed.setProperty("snmpAgentWriteCommunityString", "private");
		changed.setProperty("trapDestinationEnable_0", "v2c");
		changed.setProperty("trapDestinationIpAddress_0", "127.0.0.1");
		changed.setProperty("trapDestinationPort_0", "" + trapPort);
		changed.setProperty("trapDestinationCommunity_0", "traps");
		ServerSettings.getServerSettingsInstance().setProperties(changed);

		assertTrue(SnmpAgent.initSnmpAgentInstance().startAgent());
		try {
			SnmpAgent.getSnmpAgentInstance().sendTrapColdStart();
			// Waits up to 10 seconds for the trap; its snmpTrapOID binding must equal the agent's
			// cold-start OID.
			PDU trap = traps.poll(10, TimeUnit.SECONDS);
			assertNotNull(trap);
			assertEquals(SnmpAgent.coldStartOid, trap.getVariable(SnmpConstants.snmpTrapOID).toString());

			// With a 3 second timeout, a null response means the agent did not answer on the read
			// community.
			CommunityTarget target = new CommunityTarget(new UdpAddress("127.0.0.1/" + agentPort), new OctetString("public"));
			target.setVersion(SnmpConstants.version2c);
			target.setTimeout(3000);
			PDU get = new PDU();
			get.add(new VariableBinding(SnmpConstants.sysObjectID));
			ResponseEvent response = manager.get(get, target);
			assertNotNull(response.getResponse());
			// The agent must answer sysObjectID with exactly this OID.
			assertEquals(new OID("1.3.6.1.4.1.3181.5909"), response.getResponse().get(0).getVariable());

			// a write through the write community is kept in the settings
			target.setCommunity(new OctetString("private"));
			PDU set = new PDU();
			set.setType(PDU.SET);
			set.add(new VariableBinding(SnmpConstants.sysLocation, new OctetString("rack 4")));
			response = manager.set(set, target);
			assertNotNull(response.getResponse());
			assertEquals(PDU.noError, response.getResponse().getErrorStatus());
			// The SET value is expected in the settings under the key snmpAgent.sysLocation.
			assertEquals("rack 4", ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("snmpAgent.sysLocation"));
		} finally {
			// Runs even when an assertion fails, so the agent releases its port and the manager's
			// transport closes.
			SnmpAgent.shutDownSnmpAgent();
			manager.close();
		}
	}
}
