package com.selvevio.eventManager;

import com.selvevio.client_server.server.launcher.SnmpAgent;
import com.selvevio.log.NmpLogManager;

import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;

/**
 * Sends each event whose configuration has the SNMP trap flag (EventsConfig.NOTIFY_SNMPTRAP_ENABLED)
 * as a notification of the server's SNMP agent to its configured trap receivers. The notification
 * lies under the server agent's own object (1.3.6.1.4.1.3181.5909): notification .0.1 with the
 * event source (.1.1), source id (.1.2), type (.1.3), severity id (.1.4) and text (.1.5). A
 * binding under that object itself marks the trap as resent by an NMP server, as the trap
 * receiver (network.SnmpTrapReceiver) of another NMP looks for it.
 */
public class EventRecipient_SnmpTrapReceiver extends EventRecipient {

	/**
	 * Trap receivers of other NMP servers look for this OID. Changing it stops them from
	 * recognizing resent traps.
	 */
	static final String NMP_EVENT_OID = "1.3.6.1.4.1.3181.5909";
	static final OID NMP_EVENT_NOTIFICATION = new OID(NMP_EVENT_OID + ".0.1");

	public EventRecipient_SnmpTrapReceiver(String recipient_id) {
		super(recipient_id);
	}

	@Override
	public void event(long timestamp, EventsConfig.Source event_source, String source_id, int event_type,
			EventsConfig.Relevance event_relevance, EventsConfig.Severity event_severity, long event_mode, String event_text) {
		if ((event_mode & EventsConfig.NOTIFY_SNMPTRAP_ENABLED) == 0) {
			return;
		}
		SnmpAgent agent = SnmpAgent.getSnmpAgentInstance();
		// Without an agent the event is dropped, not queued for later.
		if (agent == null) {
			return;
		}
		try {
			// The first binding, on the base OID itself, is the resent marker and carries the
			// source id. Null ids and texts go as empty strings. Severity goes as its numeric id,
			// the others as strings.
			agent.sendTrap(NMP_EVENT_NOTIFICATION, new VariableBinding[] {
					new VariableBinding(new OID(NMP_EVENT_OID), new OctetString(source_id == null ? "" : source_id)),
					new VariableBinding(new OID(NMP_EVENT_OID + ".1.1"), new OctetString(String.valueOf(event_source))),
					new VariableBinding(new OID(NMP_EVENT_OID + ".1.2"), new OctetString(source_id == null ? "" : source_id)),
					new VariableBinding(new OID(NMP_EVENT_OID + ".1.3"), new OctetString(EventsConfig.getEventTypeString(event_type))),
					new VariableBinding(new OID(NMP_EVENT_OID + ".1.4"), new Integer32((int) event_severity.getId())),
					new VariableBinding(new OID(NMP_EVENT_OID + ".1.5"), new OctetString(event_text == null ? "" : event_text)) });
		} catch (Exception e) {
			// Failures only reach the debug log, so a failed trap never propagates out of event().
			NmpLogManager.getLogManager().debugLog(e);
		}
	}

	@Override
	public void unregister() {
		// the SNMP agent is owned and stopped by the server launcher
	}
}
