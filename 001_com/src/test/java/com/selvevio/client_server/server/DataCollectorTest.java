/*
 * Runs the server's device polling against a local SNMP agent. The test points the application at
 * a temporary folder, starts Derby on a free port, adds a device through DeviceService with a
 * one-second poll, starts the DataCollector timer and waits for the device to become reachable. It
 * then closes the agent and waits for the device to turn unavailable. An EventRecipient collects
 * the events raised meanwhile, and availabilities() reads the availability rows written to
 * device_stats. ApplicationLogic, DerbyDb, EventManager, DevicesList and DataCollector are shared
 * instances, so the finally block undoes each step.
 */
package com.selvevio.client_server.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.dbConnection.DbConnector;
import com.selvevio.client_server.server.launcher.DerbyDb;
import com.selvevio.client_server.server.restApi.model.nmp.device.DeviceModel;
import com.selvevio.client_server.server.restApi.services.DeviceService;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree.TreeNode;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.eventManager.EventManager;
import com.selvevio.eventManager.EventRecipient;
import com.selvevio.eventManager.EventsConfig;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * The server's poll job: a device added to the device list is polled by the running
 * DataCollector; an SNMP agent the test runs on 127.0.0.1:161 stands for the device (skipped
 * where that port cannot be bound).
 */
class DataCollectorTest {

	/**
	 * Shared by the whole class; the application's static and data paths are pointed here before
	 * the database starts.
	 */
	@TempDir
	static Path serverFolder;

	/**
	 * Holds "<source_id> <event_type>" for each delivered event; copy-on-write so waitFor sees
	 * entries added by whatever thread delivers the event.
	 */
	private final List<String> events = new CopyOnWriteArrayList<String>();

	@Test
	void aPolledDeviceThatStopsAnsweringGoesOfflineRaisesItsEventAndItsAvailabilityIsStored() throws Exception {
		ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		al.nmpServerMode = true;
		al.setStaticAppPath(serverFolder.toString());
		al.setAppDataPath(serverFolder.toString());
		Snmp agent = startAgent();
		// The test is skipped, not failed, when startAgent could not bind UDP port 161.
		assumeTrue(agent != null, "UDP port 161 on 127.0.0.1 cannot be bound here");
		int port;
		// The OS picks a free TCP port; the probe socket is closed again so Derby can bind that
		// port.
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		DerbyDb db = DerbyDb.derbyInstance();
		assertTrue(db.startNmpServerDatabase("127.0.0.1", port));
		EventManager.getEventManager().registerRecipient("test", new EventRecipient("test") {
			@Override
			public void event(long timestamp, EventsConfig.Source source, String source_id, int event_type,
					EventsConfig.Relevance relevance, EventsConfig.Severity severity, long event_mode, String event_text) {
				events.add(source_id + " " + event_type);
			}

			@Override
			public void unregister() {
			}
		});
		DataCollector collector = DataCollector.getDataCollector();
		// A root node with id "polled" is the group that addNewDevice is given below; it is
		// deleted again in finally.
		TreeNode group = DevicesList.getDevicesListInstance().getLogicTree().addTreeRootNode("Polled", false);
		group.setId("polled");
		try {
			// added as POST /device does: polled every second (a negative interval is in seconds),
			// 1 s timeout, no retries
			DeviceModel model = new DeviceModel();
			model.setIpAddress("127.0.0.1");
			model.setSnmpGetCommunityString("public");
			model.setConnectionTimeOut(1);
			model.setConnectionRetries(0);
			model.setAutorefresh(true);
			model.setDataAutoPollTimeInterval(-1);
			new DeviceService().addNewDevice(model, "polled");
			// The device list keys the new entry by its IP address.
			DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject("127.0.0.1");
			// Polling begins only here, after the device is in the list.
			collector.startDevicesTimer();

			// the "device reachable" event (4) is off by default in the server
			waitFor(() -> device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK);
			// The type and the name follow from the agent's sysObjectID and sysName answers.
			assertEquals(DeviceTypeAndStatus.SNMP_NON_SELVEVIO, device.getDeviceType());
			assertEquals("router-a", device.getDeviceName());
			// The spaces around the value make " 1 " match a whole entry, so a stored -1 does not
			// count.
			waitFor(() -> availabilities().contains(" 1 "));

			agent.close();
			// Set to null so the finally block does not close the agent a second time.
			agent = null;
			// With the agent gone, the 1 s timeout and zero retries make the next poll fail; both
			// the status change and the event must be seen.
			waitFor(() -> device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_UNAVAILABLE && events.contains("127.0.0.1 5"));
			assertEquals(-1, device.getDeviceType());
			waitFor(() -> availabilities().contains(" -1 "));
		} finally {
			// Stopped first, so no poll runs while the group, the recipient and the database are
			// being removed.
			collector.stopDevicesTimer();
			group.deleteTreeNode();
			EventManager.getEventManager().unregisterRecipient("test");
			if (agent != null) {
				agent.close();
			}
			db.stopNmpServerDatabase();
		}
	}

	/**
	 * Builds a space-separated list of the stored availabilities in time order: rows 1, 1, -1 give
	 * " 1 1 -1 ". Any SQL failure, such as the table not existing yet, yields just " ".
	 */
	private static String availabilities() {
		String found = "";
		try (Connection c = DbConnector.getDbConnectorInstance().getDbConnection();
				ResultSet rs = c.createStatement().executeQuery("SELECT AVAILABILITY FROM device_stats WHERE IP = '127.0.0.1' ORDER BY TIME")) {
			while (rs.next()) {
				found += " " + rs.getInt(1);
			}
		} catch (Exception e) {
			// not written yet
		}
		return found + " ";
	}

	/**
	 * Checks the condition every 100 ms and fails with "timed out" if it is still false after 60
	 * s.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(100);
		}
	}

	/** an agent with the system group of a device that is not a SELVEVIO one */
	private static Snmp startAgent() throws IOException {
		final TreeMap<OID, Variable> mib = new TreeMap<OID, Variable>();
		// The three entries are sysDescr, sysObjectID and sysName of the standard MIB-2 system
		// group; the TreeMap keeps them in OID order for GETNEXT and GETBULK walks.
		mib.put(new OID("1.3.6.1.2.1.1.1.0"), new OctetString("router"));
		mib.put(new OID("1.3.6.1.2.1.1.2.0"), new OID("1.3.6.1.4.1.9.1.1"));
		mib.put(new OID("1.3.6.1.2.1.1.5.0"), new OctetString("router-a"));
		Snmp agent;
		try {
			agent = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/161")));
		} catch (IOException e) {
			// A null result tells the caller that the port could not be bound.
			return null;
		}
		agent.addCommandResponder(new CommandResponder() {
			@Override
			public void processPdu(CommandResponderEvent e) {
				PDU request = e.getPDU();
				if (request == null) {
					return;
				}
				PDU response = new PDU();
				response.setType(PDU.RESPONSE);
				response.setRequestID(request.getRequestID());
				// GETBULK yields max-repetitions successors per binding, at least one even when it
				// asks for 0; every other request type yields one value per binding.
				int rows = request.getType() == PDU.GETBULK ? Math.max(1, request.getMaxRepetitions()) : 1;
				for (VariableBinding vb : request.getVariableBindings()) {
					OID next = vb.getOid();
					for (int i = 0; i < rows; i++) {
						// GET answers the requested OID itself, and an OID missing from the map
						// gets noSuchObject. GETNEXT and GETBULK step to the next key. Example: a
						// GETBULK from 1.3.6.1.2.1.1 with max-repetitions 4 returns .1.0, .2.0 and
						// .5.0, then endOfMibView bound to .5.0, and stops.
						OID o = request.getType() == PDU.GET ? next : mib.higherKey(next);
						Variable v = o == null ? Null.endOfMibView : mib.containsKey(o) ? mib.get(o) : Null.noSuchObject;
						response.add(new VariableBinding(o == null ? next : o, v));
						if (o == null) {
							break;
						}
						next = o;
					}
				}
				try {
					e.getMessageDispatcher().returnResponsePdu(e.getMessageProcessingModel(), e.getSecurityModel(), e.getSecurityName(),
							e.getSecurityLevel(), response, e.getMaxSizeResponsePDU(), e.getStateReference(), new StatusInformation());
				} catch (Exception ex) {
					// the poller then sees no answer
				}
				// Marks the request as handled by this responder.
				e.setProcessed(true);
			}
		});
		agent.listen();
		return agent;
	}
}
