/*
 * Extends SNMP4J's NotificationOriginatorImpl only to log each outgoing notification. The log
 * entry is at FINE level and names its OID and context. All sending is left to the superclass,
 * which picks the targets from the target, notification and community MIBs it was built with.
 */
package com.selvevio.client_server.server.launcher;

import java.util.logging.Logger;

import org.snmp4j.Session;
import org.snmp4j.agent.mo.snmp.NotificationOriginatorImpl;
import org.snmp4j.agent.mo.snmp.SnmpCommunityMIB;
import org.snmp4j.agent.mo.snmp.SnmpNotificationMIB;
import org.snmp4j.agent.mo.snmp.SnmpTargetMIB;
import org.snmp4j.agent.mo.snmp.SysUpTime;
import org.snmp4j.agent.security.VACM;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;

/**
 * The SNMP agent's notification originator: sends the server's traps to the configured targets
 * (community based targets included) and logs each trap it sends.
 */
public class SnmpAgentMyNotificationOriginator extends NotificationOriginatorImpl {

	private static final Logger logger = Logger.getLogger(SnmpAgentMyNotificationOriginator.class.getName());

	public SnmpAgentMyNotificationOriginator(Session session, VACM vacm, SysUpTime sysUpTime, SnmpTargetMIB targetMIB,
			SnmpNotificationMIB notificationMIB, SnmpCommunityMIB communityMIB) {
		// All MIBs and the session are passed through unchanged.
		super(session, vacm, sysUpTime, targetMIB, notificationMIB, communityMIB);
	}

	@Override
	public Object notify(OctetString context, OID notificationID, VariableBinding[] vbs) {
		logger.fine("SNMP notification " + notificationID + " (context " + context + ")");
		// The superclass's result is returned as is, so callers see the same value as without the
		// logging.
		return super.notify(context, notificationID, vbs);
	}
}
