/*
 * Turns an option array into an SNMP4J target and request, then runs it synchronously on a fresh
 * UDP session. The constructor parses the options into fields, and performSnmpOperation may reset
 * and parse them again. target then builds a community target for v1/v2c or a USM user target for
 * v3. Either a subtree walk per OID or one GET/GETNEXT PDU fills a map from dotted OID to value
 * text.
 */
package com.selvevio.network;

import java.util.HashMap;
import java.util.List;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.UserTarget;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TreeEvent;
import org.snmp4j.util.TreeUtils;

/**
 * One SNMP request given as command line options (as the SNMP4J console tools take them):
 * -r retries, -t timeout ms, -v 1|2c|3, -c community, -u user, -a MD5|SHA, -A auth password,
 * -x DES|AES, -X privacy password, -n context, -p GET|GETNEXT, -Ow (walk the subtree), -d debug
 * level (ignored), then the agent address ("host/port") and the OIDs. performSnmpOperation sends it
 * on its own SNMP session and returns the values by OID.
 */
public class SnmpRequest {

	private int retries = 1;
	private long timeout = 5000;
	private String version = "2c";
	private String community = "public";
	private String user = "";
	private String authProtocol = "";
	private String authPassword = "";
	private String privProtocol = "";
	private String privPassword = "";
	private String context = "";
	private int pduType = PDU.GET;
	private boolean walk = false;
	private String address = null;
	private final java.util.ArrayList<OID> oids = new java.util.ArrayList<OID>();

	public SnmpRequest(String[] args) {
		parse(args);
	}

	/**
	 * Options that take a value read the next element and skip it with i++. A value missing at the
	 * end reads as "", so a trailing -r or -t throws NumberFormatException. -d consumes its value
	 * but stores nothing. The first bare argument becomes the address and every later one an OID,
	 * with one leading dot stripped: ".1.3.6.1.2.1.1.1.0" becomes "1.3.6.1.2.1.1.1.0".
	 */
	private void parse(String[] args) {
		oids.clear();
		for (int i = 0; i < args.length; i++) {
			String a = args[i];
			String v = i + 1 < args.length ? args[i + 1] : "";
			switch (a) {
			case "-d": i++; break;
			case "-r": retries = Integer.parseInt(v); i++; break;
			case "-t": timeout = Long.parseLong(v); i++; break;
			case "-v": version = v; i++; break;
			case "-c": community = v; i++; break;
			case "-u": user = v; i++; break;
			case "-a": authProtocol = v; i++; break;
			case "-A": authPassword = v; i++; break;
			case "-x": privProtocol = v; i++; break;
			case "-X": privPassword = v; i++; break;
			case "-n": context = v; i++; break;
			case "-p": pduType = v.equalsIgnoreCase("GETNEXT") ? PDU.GETNEXT : PDU.GET; i++; break;
			case "-Ow": walk = true; break;
			default:
				if (address == null) {
					address = a;
				} else {
					oids.add(new OID(a.startsWith(".") ? a.substring(1) : a));
				}
			}
		}
	}

	/**
	 * @param args the options of the request (parsed again, so a request can be changed)
	 * @param listener not used: the request is answered synchronously
	 * @return the values read by dotted OID
	 */
	public HashMap<String, String> performSnmpOperation(String[] args, Object listener) throws Exception {
		// parse only overwrites the options it sees, so every field is reset to its default first;
		// otherwise options of the previous request would carry into this one. With null args the
		// options parsed by the constructor are used.
		if (args != null) {
			address = null;
			retries = 1;
			timeout = 5000;
			version = "2c";
			community = "public";
			user = "";
			authProtocol = "";
			authPassword = "";
			privProtocol = "";
			privPassword = "";
			context = "";
			pduType = PDU.GET;
			walk = false;
			parse(args);
		}
		HashMap<String, String> result = new HashMap<String, String>();
		DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping();
		Snmp snmp = new Snmp(transport);
		try {
			Target target = target(snmp);
			// listen starts the transport so answers can be received, and the finally block closes
			// the session even when sending throws.
			snmp.listen();
			if (walk) {
				// Each root OID is walked with GETNEXT requests. Null, failed or empty events are
				// skipped, so a partly failed walk still returns what it got. All roots share one
				// map, so an OID reached twice keeps its last value.
				TreeUtils tree = new TreeUtils(snmp, new DefaultPDUFactory(PDU.GETNEXT));
				for (OID root : oids) {
					List<TreeEvent> events = tree.getSubtree(target, root);
					for (TreeEvent event : events) {
						if (event == null || event.isError() || event.getVariableBindings() == null) {
							continue;
						}
						for (VariableBinding vb : event.getVariableBindings()) {
							result.put(vb.getOid().toDottedString(), vb.getVariable().toString());
						}
					}
				}
			} else {
				// Version 3 needs a ScopedPDU to carry the context name, which is set only when -n
				// gave one.
				PDU pdu = target.getVersion() == SnmpConstants.version3 ? new ScopedPDU() : new PDU();
				if (pdu instanceof ScopedPDU && !context.isEmpty()) {
					((ScopedPDU) pdu).setContextName(new OctetString(context));
				}
				pdu.setType(pduType);
				for (OID oid : oids) {
					pdu.add(new VariableBinding(oid));
				}
				ResponseEvent event = snmp.send(pdu, target);
				// A timeout gives a null response, leaving the map empty instead of throwing.
				if (event != null && event.getResponse() != null) {
					for (VariableBinding vb : event.getResponse().getVariableBindings()) {
						result.put(vb.getOid().toDottedString(), vb.getVariable().toString());
					}
				}
			}
		} finally {
			snmp.close();
		}
		return result;
	}

	private Target target(Snmp snmp) {
		Target target;
		// Version 3 builds a USM with a new local engine ID, registers it in the process-wide
		// SecurityModels and adds the user under its own name.
		if (version.equals("3")) {
			USM usm = new USM(SecurityProtocols.getInstance(), new OctetString(MPv3.createLocalEngineID()), 0);
			SecurityModels.getInstance().addSecurityModel(usm);
			OID auth = authProtocol.equalsIgnoreCase("MD5") ? AuthMD5.ID : authProtocol.equalsIgnoreCase("SHA") ? AuthSHA.ID : null;
			// Privacy is taken only when authentication was, and any -x starting with AES maps to
			// AES-128. The level follows from both: -a SHA without -x gives AUTH_NOPRIV, and no -a
			// gives NOAUTH_NOPRIV whatever -x says.
			OID priv = auth == null ? null : privProtocol.equalsIgnoreCase("DES") ? PrivDES.ID : privProtocol.toUpperCase().startsWith("AES") ? PrivAES128.ID : null;
			usm.addUser(new OctetString(user), new UsmUser(new OctetString(user), auth, auth != null ? new OctetString(authPassword) : null,
					priv, priv != null ? new OctetString(privPassword) : null));
			UserTarget ut = new UserTarget();
			ut.setSecurityName(new OctetString(user));
			ut.setSecurityLevel(auth == null ? SecurityLevel.NOAUTH_NOPRIV : priv == null ? SecurityLevel.AUTH_NOPRIV : SecurityLevel.AUTH_PRIV);
			ut.setVersion(SnmpConstants.version3);
			target = ut;
		} else {
			CommunityTarget ct = new CommunityTarget();
			ct.setCommunity(new OctetString(community));
			// Any version other than "1" or "3", such as "2", falls to v2c.
			ct.setVersion(version.equals("1") ? SnmpConstants.version1 : SnmpConstants.version2c);
			target = ct;
		}
		target.setAddress(GenericAddress.parse("udp:" + address));
		target.setRetries(retries);
		target.setTimeout(timeout);
		return target;
	}
}
