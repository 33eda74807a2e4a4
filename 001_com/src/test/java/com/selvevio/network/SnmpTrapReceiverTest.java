/*
 * Tests the server's SNMP trap listener. Setup switches to server mode with temporary folders and
 * registers an event recipient that queues each event's fields. It also adds a managed device with
 * SNMPv3 credentials to the device tree and starts the trap listener bound to 127.0.0.1. Each test
 * clears the queue, sends a trap from a loopback SNMP sender and takes the event it produced. When
 * status_ipv4() is false the tests are skipped. The receiver, sender, queue and tree group are
 * shared statics, and the last two are removed again in stopTrapListener.
 */
package com.selvevio.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.server.ServerSettings;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree.TreeNode;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.eventManager.EventManager;
import com.selvevio.eventManager.EventRecipient;
import com.selvevio.eventManager.EventsConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.snmp4j.CommunityTarget;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.UserTarget;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * The server's trap listener, on the device interface 127.0.0.1 and port 162 (the port it always
 * listens on; the tests are skipped where that port cannot be bound), turns the traps an SNMP
 * sender in the test sends into device events. A managed device's SNMPv3 user is known to the
 * listener from its start, and a FiSec FM100 fibre monitor's fault trap reports the fault's place
 * on the fibre's route (read from the monitor's agent, which the test runs on 127.0.0.1, port 161).
 */
class SnmpTrapReceiverTest {

	@TempDir
	static Path serverFolder;

	/**
	 * The same id is used to register the recipient and to unregister it after all tests.
	 */
	private static final String RECIPIENT_ID = "trapReceiverTest";
	/**
	 * The listener's thread adds to this queue and the test thread polls it, so it must be
	 * thread-safe. Each entry holds the source, source id, type, relevance, severity and text, in
	 * the index order the assertions use.
	 */
	private static final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();
	private static SnmpTrapReceiver receiver;
	private static Snmp sender;
	private static TreeNode group;

	@BeforeAll
	static void startTrapListener() throws Exception {
		ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		al.nmpServerMode = true;
		al.setStaticAppPath(serverFolder.toString());
		al.setAppDataPath(serverFolder.toString());
		// The listener is placed on the loopback interface. IPv6 is off, so only the IPv4 status
		// matters to the assumptions.
		Properties cfg = ServerSettings.getServerSettingsInstance().getConfiguration();
		cfg.setProperty("deviceInterfaceAddress", "127.0.0.1");
		cfg.setProperty("ipv6Enabled", "false");
		// The recipient only records events. Its unregister does nothing, because the manager
		// unregisters it by id in stopTrapListener.
		EventManager.getEventManager().registerRecipient(RECIPIENT_ID, new EventRecipient(RECIPIENT_ID) {
			@Override
			public void event(long timestamp, EventsConfig.Source event_source, String source_id, int event_type,
					EventsConfig.Relevance event_relevance, EventsConfig.Severity event_severity, long event_mode,
					String event_text) {
				events.add(new Object[] { event_source, source_id, event_type, event_relevance, event_severity, event_text });
			}

			@Override
			public void unregister() {
			}
		});
		// Putting the device in its own root group lets stopTrapListener delete both together.
		group = DevicesList.getDevicesListInstance().getLogicTree().addTreeRootNode("Trap senders", false);
		group.setId("trapSenders");
		DeviceObject device = new DeviceObject("192.0.2.20");
		// These credentials must match the UsmUser the SNMPv3 test builds: same user name, SHA
		// authentication and AES128 privacy.
		device.setSnmpUsmUser("trapuser");
		device.setSnmpAuthAlgorithm("SHA");
		device.setSnmpAuthPass("authpass123");
		device.setSnmpPrivAlgorithm("AES128");
		device.setSnmpPrivPass("privpass123");
		group.addChildNode("192.0.2.20", true).setDeviceObject(device, true);
		// The device is added before the listener starts, because the SNMPv3 test relies on its
		// user being known from the start.
		receiver = SnmpTrapReceiver.getTrapReceiverInstance(true);
		receiver.startSnmpTrapListener();
		sender = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/0")));
	}

	@AfterAll
	static void stopTrapListener() throws Exception {
		// Stops the listener and the sender first, so no trap arrives after the recipient is gone.
		receiver.stopSnmpTrapListener();
		sender.close();
		EventManager.getEventManager().unregisterRecipient(RECIPIENT_ID);
		group.deleteTreeNode();
	}

	private static CommunityTarget target(int version) {
		CommunityTarget target = new CommunityTarget(new UdpAddress("127.0.0.1/162"), new OctetString("public"));
		target.setVersion(version);
		return target;
	}

	private static Object[] nextEvent() throws InterruptedException {
		// A 10 s poll turns a missing event into an assertion failure with a message, not a
		// NullPointerException.
		Object[] event = events.poll(10, TimeUnit.SECONDS);
		assertNotNull(event, "no event for the trap");
		return event;
	}

	@Test
	void aV2cTrapBecomesADeviceEventWithTheTrapsRelevanceSeverityAndDescription() throws Exception {
		assumeTrue(receiver.status_ipv4(), "UDP port 162 on 127.0.0.1 cannot be bound here");
		events.clear();
		PDU trap = new PDU();
		trap.setType(PDU.TRAP);
		trap.add(new VariableBinding(SnmpConstants.sysUpTime, new TimeTicks(100)));
		trap.add(new VariableBinding(SnmpConstants.snmpTrapOID, new OID("1.3.6.1.4.1.3181.10.6.1.1.40")));
		trap.add(new VariableBinding(new OID("1.3.6.1.4.1.3181.10.6.1.2.3"), new Integer32(1))); // negative
		trap.add(new VariableBinding(new OID("1.3.6.1.4.1.3181.10.6.1.2.4"), new Integer32(5))); // error
		trap.add(new VariableBinding(new OID("1.3.6.1.4.1.3181.10.6.1.2.10"), new OctetString("Link down")));
		trap.add(new VariableBinding(new OID("1.3.6.1.2.1.2.2.1.2.3"), new OctetString("Port 3")));

		sender.send(trap, target(SnmpConstants.version2c));

		// In the expected text the description binding comes first. sysUpTime of 100 ticks is 1
		// second and is shown as 0:00:01.00, followed by the trap OID and "Port 3". The relevance
		// and severity bindings do not appear in the text.
		Object[] event = nextEvent();
		assertEquals(EventsConfig.Source.DEVICE, event[0]);
		// The source id is the address the trap was sent from.
		assertEquals("127.0.0.1", event[1]);
		assertEquals(EventsConfig.TYPE_DEVICE_SNMP_TRAP, event[2]);
		assertEquals(EventsConfig.Relevance.NEGATIVE, event[3]);
		assertEquals(EventsConfig.Severity.ERROR, event[4]);
		// the description in front, then the other bindings' values
		assertEquals("Link down 0:00:01.00 1.3.6.1.4.1.3181.10.6.1.1.40 Port 3", event[5]);
	}

	@Test
	void aV1TrapIsNamedByItsEnterpriseAndSpecificCodeAndKeepsTheTrapEventsConfiguration() throws Exception {
		assumeTrue(receiver.status_ipv4(), "UDP port 162 on 127.0.0.1 cannot be bound here");
		events.clear();
		PDUv1 trap = new PDUv1();
		trap.setType(PDU.V1TRAP);
		// A v1 trap is named by its enterprise OID together with specific code 9 and carries no
		// relevance or severity bindings.
		trap.setEnterprise(new OID("1.3.6.1.4.1.3181.10.3"));
		trap.setGenericTrap(PDUv1.ENTERPRISE_SPECIFIC);
		trap.setSpecificTrap(9);
		trap.setAgentAddress(new IpAddress("127.0.0.1"));
		trap.add(new VariableBinding(new OID("1.3.6.1.2.1.2.2.1.2.2"), new OctetString("SFP 2")));

		sender.send(trap, target(SnmpConstants.version1));

		Object[] event = nextEvent();
		assertEquals("127.0.0.1", event[1]);
		// With no bindings to read, relevance and severity come from the configured value:
		// relevance is its low four bits and severity the next four.
		long configured = EventManager.getEventManager().getEventConfiguration(EventsConfig.TYPE_DEVICE_SNMP_TRAP);
		assertEquals(EventsConfig.Relevance.valueOf(configured & 0xfL), event[3]);
		assertEquals(EventsConfig.Severity.valueOf(configured & 0xf0L), event[4]);
		String text = (String) event[5];
		// The text starts with the name the receiver gives this enterprise and code pair and ends
		// with the value of the trap's only binding.
		assertTrue(text.startsWith("[SFP Status Change Trap]") && text.endsWith("SFP 2"), text);
	}

	@Test
	void aV3TrapWithTheUserOfAManagedDeviceIsDecoded() throws Exception {
		assumeTrue(receiver.status_ipv4(), "UDP port 162 on 127.0.0.1 cannot be bound here");
		events.clear();
		OctetString user = new OctetString("trapuser");
		// The sender's own USM uses its own engine ID and 0 engine boots. AUTH_PRIV needs both the
		// authentication and the privacy password.
		USM usm = new USM(SecurityProtocols.getInstance().addDefaultProtocols(), new OctetString("trap-test-sender"), 0);
		usm.addUser(user, new UsmUser(user, AuthSHA.ID, new OctetString("authpass123"), PrivAES128.ID, new OctetString("privpass123")));
		MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
		dispatcher.addMessageProcessingModel(new MPv3(usm));
		// This dispatcher holds only the MPv3 model, so this Snmp instance can only send version 3
		// messages.
		Snmp v3sender = new Snmp(dispatcher, new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/0")));
		try {
			UserTarget target = new UserTarget();
			target.setAddress(new UdpAddress("127.0.0.1/162"));
			target.setVersion(SnmpConstants.version3);
			target.setSecurityLevel(SecurityLevel.AUTH_PRIV);
			target.setSecurityName(user);
			ScopedPDU trap = new ScopedPDU();
			trap.setType(PDU.TRAP);
			trap.add(new VariableBinding(SnmpConstants.snmpTrapOID, new OID("1.3.6.1.4.1.3181.10.6.1.1.40")));
			trap.add(new VariableBinding(new OID("1.3.6.1.2.1.2.2.1.2.4"), new OctetString("Port 4")));

			// the users are registered beside the start; a few tries leave it the time
			Object[] event = null;
			for (int i = 0; i < 5 && event == null; i++) {
				v3sender.send(trap, target);
				event = events.poll(1, TimeUnit.SECONDS);
			}
			assertNotNull(event, "the SNMPv3 trap was not decoded");
			// Decoding shows up as the event text ending with the trap's last binding value.
			assertTrue(((String) event[5]).endsWith("Port 4"), (String) event[5]);
		} finally {
			v3sender.close();
		}
	}

	@Test
	void aFibreMonitorsFaultTrapReportsTheFaultPositionOnTheFibresRoute() throws Exception {
		assumeTrue(receiver.status_ipv4(), "UDP port 162 on 127.0.0.1 cannot be bound here");
		Snmp agent;
		try {
			// Port 161 may be in use or need privileges. The IOException is turned into null so
			// the assumption below can skip the test.
			agent = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/161")));
		} catch (IOException e) {
			agent = null;
		}
		assumeTrue(agent != null, "UDP port 161 on 127.0.0.1 cannot be bound here");
		OID faultDistance = new OID("1.3.6.1.4.1.27418.1.1.3.1.1.2.1");
		// The fake agent answers every request with a copy of the request as a RESPONSE. The
		// fault-distance OID is filled with 16679, and every other OID gets noSuchObject.
		agent.addCommandResponder(e -> {
			PDU response = (PDU) e.getPDU().clone();
			response.setType(PDU.RESPONSE);
			for (VariableBinding vb : response.getVariableBindings()) {
				// 1667.9 m, in tenths of a metre
				vb.setVariable(vb.getOid().equals(faultDistance) ? new Integer32(16679) : Null.noSuchObject);
			}
			try {
				// The response is returned with the request's own security settings.
				// MessageException is checked, so it is wrapped, because the lambda cannot throw
				// it.
				e.getMessageDispatcher().returnResponsePdu(e.getMessageProcessingModel(), e.getSecurityModel(), e.getSecurityName(),
						e.getSecurityLevel(), response, e.getMaxSizeResponsePDU(), e.getStateReference(), new StatusInformation());
			} catch (MessageException ex) {
				throw new IllegalStateException(ex);
			}
		});
		// listen() starts the transport, and only then are requests on port 161 received.
		agent.listen();
		// the fibre's route: two legs along the equator, 0.01 degree (about 1112 m) each
		Files.createDirectories(serverFolder.resolve("GIS"));
		// The route file is named after the monitor's address and lies in the GIS folder of the
		// temporary folder, which serves as both the static and the data path.
		Files.write(serverFolder.resolve("GIS/127.0.0.1.gpx"), ("<?xml version=\"1.0\"?><gpx version=\"1.1\" xmlns=\"http://www.topografix.com/GPX/1/1\">"
				+ "<trk><trkseg><trkpt lat=\"0\" lon=\"0\"/><trkpt lat=\"0\" lon=\"0.01\"/><trkpt lat=\"0\" lon=\"0.02\"/></trkseg></trk></gpx>").getBytes("UTF-8"));
		TreeNode monitors = DevicesList.getDevicesListInstance().getLogicTree().addTreeRootNode("Fibre monitors", false);
		monitors.setId("fibreMonitors");
		// The finally block removes the monitor group and closes the agent even if an assertion
		// fails.
		try {
			DeviceObject monitor = new DeviceObject("127.0.0.1");
			monitor.setDeviceType(DeviceTypeAndStatus.FISEC_FM_100);
			monitors.addChildNode("127.0.0.1", true).setDeviceObject(monitor, true);
			events.clear();
			PDU trap = new PDU();
			trap.setType(PDU.TRAP);
			trap.add(new VariableBinding(SnmpConstants.sysUpTime, new TimeTicks(100)));
			trap.add(new VariableBinding(SnmpConstants.snmpTrapOID, new OID("1.3.6.1.4.1.27418.1.1.0.27")));

			sender.send(trap, target(SnmpConstants.version2c));

			Object[] event = nextEvent();
			// Events whose text does not start with "FiberMonitor" are skipped; each wait is still
			// limited by nextEvent's 10 s poll.
			while (!((String) event[5]).startsWith("FiberMonitor")) {
				event = nextEvent();
			}
			assertEquals("127.0.0.1", event[1]);
			// 16679 tenths are 1667.9 m. The first leg is about 1112 m, so about 555.9 m lie on
			// the second leg, about 0.005 degree. 0.015 degree is 0.9 minute, which is 54.00
			// seconds east.
			assertEquals(EventsConfig.TYPE_DEVICE_STATUS_ERROR, event[2]);
			// 1667.9 m along the route: 0.015 degree east
			assertTrue(((String) event[5]).startsWith("FiberMonitor - error position: 0°00'00.00\"N 0°00'54.00\"E"), (String) event[5]);
		} finally {
			// Closing the agent frees port 161.
			monitors.deleteTreeNode();
			agent.close();
		}
	}
}
