/*
 * Runs a small SNMP agent on SNMP4J that answers GET, GETNEXT and GETBULK from a sorted map of
 * OIDs, then points the program's SNMP poller at it to see how replies land in a device's data
 * map. Each test fills the map with put before polling. The agent's responder thread and the test
 * thread share the map, so both touch it only under its lock. The agent is opened before each test
 * and closed after it, so no test sees another's objects. The checks cover symbolic names per
 * device type, the removal of deleted table rows and the update check's two answers.
 */
package com.selvevio.deviceOperationLogic;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.selvevio.deviceDataBeans.DeviceObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.TreeMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Polls an SNMP agent the test runs on 127.0.0.1, port 161 (the port the program asks devices
 * on); the tests are skipped where that port cannot be bound.
 */
class DeviceGetSetDataSNMPTest {

	/**
	 * TreeMap keeps OIDs in their SNMP order, and higherKey relies on that order to find the next
	 * object in GETNEXT and GETBULK walks.
	 */
	private final TreeMap<OID, Variable> mib = new TreeMap<OID, Variable>();
	private Snmp agent;

	@BeforeEach
	void startAgent() {
		try {
			// Binding port 161 usually needs elevated rights. The IOException is caught so the
			// assumption below skips the test instead of failing it.
			agent = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/161")));
		} catch (IOException e) {
			agent = null;
		}
		assumeTrue(agent != null, "UDP port 161 on 127.0.0.1 cannot be bound here");
		agent.addCommandResponder(new CommandResponder() {
			@Override
			public void processPdu(CommandResponderEvent e) {
				PDU request = e.getPDU();
				if (request == null) {
					return;
				}
				PDU response = new PDU();
				response.setType(PDU.RESPONSE);
				// The request ID is copied so the poller can match this response to its request.
				response.setRequestID(request.getRequestID());
				synchronized (mib) {
					if (request.getType() == PDU.GETBULK) {
						OID next = request.get(0).getOid();
						// GETBULK walks only from the first binding and returns up to
						// max-repetitions successors; a maximum of 0 still yields one. Example:
						// with objects .1.5.0 and .1.5.1 and a start at .1.5, three repetitions
						// give both objects and then endOfMibView under .1.5.1.
						for (int i = 0; i < Math.max(1, request.getMaxRepetitions()); i++) {
							OID o = mib.higherKey(next);
							if (o == null) {
								response.add(new VariableBinding(next, Null.endOfMibView));
								break;
							}
							response.add(new VariableBinding(o, mib.get(o)));
							next = o;
						}
					} else {
						for (VariableBinding vb : request.getVariableBindings()) {
							// GET looks up each OID as given and answers noSuchObject when it is
							// absent. GETNEXT takes the next higher OID, and past the last one it
							// answers endOfMibView under the OID that was asked for.
							OID o = request.getType() == PDU.GETNEXT ? mib.higherKey(vb.getOid()) : vb.getOid();
							Variable v = o == null ? Null.endOfMibView : mib.containsKey(o) ? mib.get(o) : Null.noSuchObject;
							response.add(new VariableBinding(o == null ? vb.getOid() : o, v));
						}
					}
				}
				try {
					e.getMessageDispatcher().returnResponsePdu(e.getMessageProcessingModel(), e.getSecurityModel(), e.getSecurityName(),
							e.getSecurityLevel(), response, e.getMaxSizeResponsePDU(), e.getStateReference(), new StatusInformation());
				} catch (Exception ex) {
					// the poller then sees no answer
				}
				// Marking the event processed tells SNMP4J that this responder has answered it.
				e.setProcessed(true);
			}
		});
		try {
			// listen starts the transport's receive thread; without it no request reaches the
			// responder.
			agent.listen();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@AfterEach
	void stopAgent() throws IOException {
		// agent is null when the bind failed and the test was skipped, so there is nothing to
		// close.
		if (agent != null) {
			agent.close();
		}
	}

	/**
	 * Writes take the same lock as the responder, which reads the map on the agent's thread.
	 */
	private void put(String oid, Variable v) {
		synchronized (mib) {
			mib.put(new OID(oid), v);
		}
	}

	private static DeviceObject device(int type) {
		// Every device points at the test agent with community public and SNMP v2c; only the type
		// changes between tests.
		DeviceObject device = new DeviceObject("127.0.0.1", "public", "private", 0, 2, "", "", "", "", false, 60);
		device.setSnmpVersion("2c");
		device.setDeviceType(type);
		return device;
	}

	@Test
	void pollOfAModularSwitchKeepsItsMibObjectsUnderTheNamesItsWindowsRead() {
		// Two standard system objects and four enterprise objects are served. Two of the
		// enterprise objects end in table indexes 3 and 2, which checks that symbolic names keep
		// their instance suffix.
		put("1.3.6.1.2.1.1.2.0", new OID("1.3.6.1.4.1.3181.16"));
		put("1.3.6.1.2.1.1.5.0", new OctetString("switch-a"));
		put("1.3.6.1.4.1.3181.16.1.1.4.1.1.0", new Integer32(1));
		put("1.3.6.1.4.1.3181.16.1.1.4.1.2.0", new IpAddress("127.0.0.1"));
		put("1.3.6.1.4.1.3181.16.1.1.4.3.2.1.2.3", new Integer32(2));
		// The VLAN member list is raw bytes, and the expected text shows they come back as
		// colon-separated hex.
		put("1.3.6.1.4.1.3181.16.1.3.1.3.1.4.2", OctetString.fromHexString("05:80:00"));

		DeviceObject device = device(DeviceTypeAndStatus.SNMP_SWITCH_MODULAR_3);
		// The poll keys each value by its dotted OID with a leading dot. Objects that the MIB of
		// the given type knows are also keyed by a symbolic name plus instance suffix.
		HashMap<String, String> data = new DeviceGetSetDataSNMP(device).getSELVEVIODeviceData(device.getDeviceType());

		assertEquals("switch-a", data.get(".1.3.6.1.2.1.1.5.0"));
		assertEquals("1", data.get(".1.3.6.1.4.1.3181.16.1.1.4.1.1.0"));
		// Modular3SwitchWindowEventLogSettings and ...VlanSettings read these by name
		assertEquals("1", data.get("swSyslogStatus.0"));
		assertEquals("127.0.0.1", data.get("swSyslogServerAddr.0"));
		assertEquals("2", data.get("swSyslogPortEventLog.3"));
		assertEquals("05:80:00", data.get("vlanPortBasedMembers.2"));
		// an expert line switch has its objects elsewhere: these are no names of its MIB
		HashMap<String, String> other = new DeviceGetSetDataSNMP(device(DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX))
				.getSELVEVIODeviceData(DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX);
		// The expert switch still gets the numeric key but no modular-switch name, so the naming
		// depends on the type passed to the poll.
		assertEquals("1", other.get(".1.3.6.1.4.1.3181.16.1.1.4.1.1.0"));
		assertFalse(other.containsKey("swSyslogStatus.0"));
	}

	@Test
	void tableRefreshDropsDeletedRowsUnderTheirNamesToo() {
		// Row 1 of the VLAN group table exists on the agent. Row 5 exists only in the stored map,
		// like a row deleted on the device since the last poll.
		put("1.3.6.1.4.1.3181.17.1.1.3.1.4.1.2.1", new OctetString("office"));
		put("1.3.6.1.4.1.3181.17.1.1.3.1.4.1.3.1", new Integer32(10));
		DeviceObject device = device(DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(".1.3.6.1.4.1.3181.17.1.1.3.1.4.1.2.5", "deleted");
		map.put("vlanPortBasedGroupName.5", "deleted");
		map.put("vlanOperationMode.0", "2");
		device.setDeviceHashMapDataSNMP(map);

		// The refresh walks only the given table prefix and returns true. Rows it no longer sees
		// must be dropped under both the numeric and the symbolic key.
		assertTrue(new DeviceGetSetDataSNMP(device).pollSnmpTableData("1.3.6.1.4.1.3181.17.1.1.3.1.4"));
		HashMap<String, String> data = device.getDeviceHashMapDataSNMP();
		assertEquals("office", data.get("vlanPortBasedGroupName.1"));
		assertEquals("10", data.get("vlanPortBasedVid.1"));
		assertFalse(data.containsKey("vlanPortBasedGroupName.5"));
		assertFalse(data.containsKey(".1.3.6.1.4.1.3181.17.1.1.3.1.4.1.2.5"));
		// outside the refreshed table nothing changes
		assertEquals("2", data.get("vlanOperationMode.0"));
	}

	@Test
	void converterUpdateCheckGivesItsFirmwareTextAndItsDeviceName() {
		// The first expected value is sysDescr and the second the converter's enterprise name
		// object; the returned array keeps that order.
		put("1.3.6.1.2.1.1.1.0", new OctetString("MPC agent 2.14"));
		put("1.3.6.1.4.1.3181.3.10.1.4.0", new OctetString("conv-a"));
		DeviceObject device = device(DeviceTypeAndStatus.SNMP_CONV_12_NEW);
		assertArrayEquals(new String[] { "MPC agent 2.14", "conv-a" },
				new DeviceGetSetDataSNMP(device).checkSELVEVIOAgentUpdateStatus(device.getDeviceType()));
	}
}
