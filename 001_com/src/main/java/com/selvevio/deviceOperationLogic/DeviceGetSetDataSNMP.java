package com.selvevio.deviceOperationLogic;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.applicationLogic.IpRequestDisplayerInterface;
import com.selvevio.client_server.beans.ServerDeviceDiscoveryBean;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.log.NmpLogManager;
import com.selvevio.network.SnmpSession;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.InterfaceAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.UserTarget;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivAES192;
import org.snmp4j.security.PrivAES256;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityModel;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.UnsignedInteger32;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TreeEvent;
import org.snmp4j.util.TreeUtils;

/**
 * SNMP access to one device (or, without a device, a discovery scan) through the program's
 * SNMP session (SnmpSession), with the device's version, communities and SNMPv3 user.
 * Values read are keyed by their dotted OID with a leading dot (".1.3.6.1.2.1.1.5.0"); values of
 * the switch and converter MIB objects that the device windows read by name are keyed as
 * "name.instance" too.
 * Values to set are given as text with a leading type letter: i Integer32, u Unsigned32,
 * g Gauge32, t TimeTicks, a IpAddress, o OID, s text, h and x hex bytes separated by ':'.
 */
public class DeviceGetSetDataSNMP {

	/** MIB-II system group */
	private static final String OID_SYSTEM = ".1.3.6.1.2.1.1";
	private static final String OID_SYS_DESCR = ".1.3.6.1.2.1.1.1.0";
	private static final String OID_SYS_OBJECT_ID = ".1.3.6.1.2.1.1.2.0";
	private static final String OID_SYS_NAME = ".1.3.6.1.2.1.1.5.0";
	/** interfaces table and its extension */
	private static final String OID_IF_TABLE = ".1.3.6.1.2.1.2.2";
	private static final String OID_IFX_TABLE = ".1.3.6.1.2.1.31.1.1";
	/** the SELVEVIO enterprise, under which its own agents answer */
	public static final String OID_SELVEVIO_ENTERPRISE = ".1.3.6.1.4.1.3181";
	private static final String OID_ENTERPRISES = ".1.3.6.1.4.1.";

	/**
	 * Objects of the modular switch's MIB (under .1.3.6.1.4.1.3181.16.1) that its windows read by
	 * name: each column as Modular3SwitchWindow{EventLog,Vlan}Settings and
	 * Modular3SwitchWindowMulicastFiltering write it and then keep its value under that name.
	 */
	private static final String[][] MODULAR3_NAMES = {
			{ ".1.4.1.1", "swSyslogStatus" }, { ".1.4.1.2", "swSyslogServerAddr" },
			{ ".1.4.2.1", "swSyslogEmailAlertStatus" }, { ".1.4.2.2", "swSyslogEmailAlertAddr" },
			{ ".1.4.2.3", "swSyslogEmailAlertSubject" }, { ".1.4.2.4", "swSyslogEmailAlertSender" },
			{ ".1.4.2.5", "swSyslogEmailAlertAuthentication" }, { ".1.4.2.6", "swSyslogEmailAlertAccount" },
			{ ".1.4.2.7", "swSyslogEmailAlertPassword" }, { ".1.4.2.8.1.2", "swSyslogEmailAlertRcptEmailAddr" },
			{ ".1.4.3.1.1.2", "swSyslogDeviceColdStartEvent" }, { ".1.4.3.1.1.3", "swSyslogDeviceWarmStartEvent" },
			{ ".1.4.3.1.1.4", "swSyslogAuthenticationFailureEvent" }, { ".1.4.3.1.1.5", "swSyslogXRingTopologyChangeEvent" },
			{ ".1.4.3.2.1.2", "swSyslogPortEventLog" }, { ".1.4.3.2.1.3", "swSyslogPortEventSMTP" },
			{ ".3.1.1", "vlanOperationMode" }, { ".3.1.2", "vlanGVRP" }, { ".3.1.6", "vlanMgtVID" },
			{ ".3.1.3.1.2", "vlanPortBasedGroupName" }, { ".3.1.3.1.3", "vlanPortBasedVid" },
			{ ".3.1.3.1.4", "vlanPortBasedMembers" }, { ".3.1.3.1.5", "vlanPortBasedStatus" },
			{ ".3.1.4.1.3", "vlanIEEE8021QLinkType" }, { ".3.1.4.1.4", "vlanIEEE8021QUntaggedVid" },
			{ ".3.1.4.1.5", "vlanIEEE8021QTaggedVids" }, { ".3.1.5.1.2", "vlanIEEE8021QGroupName" },
			{ ".4.2.5.1.2", "macMgtMulticastFilterAddr" }, { ".4.2.5.1.3", "macMgtMulticastFilterVid" },
			{ ".4.2.5.1.4", "macMgtMulticastFilterMembers" } };

	/**
	 * The same for the expert line switches, under .1.3.6.1.4.1.3181.{17|303}.1.{devId}, as
	 * SwitchExpertWindow{EventLog,Vlan}Settings write and keep them.
	 */
	private static final String[][] EXPERT_NAMES = {
			{ ".1.4.1", "swSyslogStatus" }, { ".1.4.2", "swSyslogServerAddr" },
			{ ".1.4.3", "swSyslogEmailAlertStatus" }, { ".1.4.4", "swSyslogEmailAlertAddr" },
			{ ".1.4.5", "swSyslogEmailAlertSender" }, { ".1.4.6", "swSyslogEmailAlertAuthentication" },
			{ ".1.4.7", "swSyslogEmailAlertAccount" }, { ".1.4.8", "swSyslogEmailAlertPassword" },
			{ ".1.4.9.1.2", "swSyslogEmailAlertRcptEmailAddr" },
			{ ".1.4.10.1.2", "swSyslogDeviceColdStartEvent" }, { ".1.4.10.1.3", "swSyslogDeviceWarmStartEvent" },
			{ ".1.4.10.1.4", "swSyslogAuthenticationFailureEvent" }, { ".1.4.10.1.5", "swSyslogMRingTopologyChangeEvent" },
			{ ".1.4.11.1.2", "swSyslogPortEventLog" }, { ".1.4.11.1.3", "swSyslogPortEventSMTP" },
			{ ".3.1.1", "vlanOperationMode" }, { ".3.1.2", "vlanGVRP" }, { ".3.1.3", "vlanMgtVID" },
			{ ".3.1.4.1.2", "vlanPortBasedGroupName" }, { ".3.1.4.1.3", "vlanPortBasedVid" },
			{ ".3.1.4.1.4", "vlanPortBasedMembers" }, { ".3.1.4.1.5", "vlanPortBasedStatus" },
			{ ".3.1.5.1.3", "vlanIEEE8021QLinkType" }, { ".3.1.5.1.4", "vlanIEEE8021QUntaggedVid" },
			{ ".3.1.5.1.5", "vlanIEEE8021QTaggedVids" }, { ".3.1.6.1.2", "vlanIEEE8021QGroupName" } };

	/**
	 * The same for the new SNMP multi-port converters, under .1.3.6.1.4.1.3181.3.10: the MAC address
	 * RmaConfigurator compares with agentMacAddress.0, the IP mode, address, mask and gateway it
	 * writes for the IP settings, and name, contact and location, which DeviceListGenerator lists
	 * in the same columns for the CWDM agent under these OIDs.
	 */
	private static final String[][] CONVERTER_NAMES = {
			{ ".2.2", "agentMacAddress" }, { ".2.3", "agentIpMode" }, { ".2.4", "agentIpAddress" },
			{ ".2.5", "agentSubnetMask" }, { ".2.6", "agentGateway" },
			{ ".1.4", "deviceName" }, { ".1.6", "deviceLocation" }, { ".1.7", "deviceContact" } };

	private final DeviceObject device;
	private String getCommunity;
	private String setCommunity;
	private String usmUser;
	private String authAlgorithm;
	private String authPass;
	private String privAlgorithm;
	private String privPass;
	private String context;
	private int retries;
	private long timeoutMs;
	private final Logger logger = NmpLogManager.getLogManager().getLogger(NmpLogManager.DefaultLogger.DeviceCommunication);

	/** Access with the SNMP settings of the device. */
	public DeviceGetSetDataSNMP(DeviceObject device) {
		this.device = device;
		if (device != null) {
			getCommunity = device.getSnmpGetCommunityString();
			setCommunity = device.getSnmpSetCommunityString();
			usmUser = device.getSnmpUsmUser();
			authAlgorithm = device.getSnmpAuthAlgorithm();
			authPass = device.getSnmpAuthPass();
			privAlgorithm = device.getSnmpPrivAlgorithm();
			privPass = device.getSnmpPrivPass();
			context = device.getSnmpContext();
			retries = device.getSnmpRetriesCount();
			// With a null device every setting keeps its default (null, 0). A timeout below one
			// second is raised to it: 0 s gives 1000 ms.
			timeoutMs = Math.max(1, device.getSnmpTimeoutSec()) * 1000L;
		}
	}

	/** Access with given settings (discovery: device is null); timeoutSec in seconds. */
	public DeviceGetSetDataSNMP(DeviceObject device, String getCommunity, String setCommunity, String usmUser, String authAlgorithm,
			String authPass, String privAlgorithm, String privPass, String context, int retries, int timeoutSec, ApplicationLogic al) {
		this.device = device;
		this.getCommunity = getCommunity;
		this.setCommunity = setCommunity;
		this.usmUser = usmUser;
		this.authAlgorithm = authAlgorithm;
		this.authPass = authPass;
		this.privAlgorithm = privAlgorithm;
		this.privPass = privPass;
		this.context = context;
		this.retries = retries;
		// Seconds become milliseconds, at least 1000 ms.
		this.timeoutMs = Math.max(1, timeoutSec) * 1000L;
	}

	/** @param seconds timeout of one request */
	public void setTimeOut(int seconds) {
		this.timeoutMs = Math.max(1, seconds) * 1000L;
	}

	// ------------------------------------------------------------------ session and targets
	private Snmp snmp(String address) {
		// Any colon marks the address as IPv6, so such an address goes through the IPv6 session.
		boolean v6 = address != null && address.contains(":");
		return v6 ? SnmpSession.getSnmp_IPV6() : SnmpSession.getSnmp_IPV4();
	}

	/**
	 * Only 1 and 3 are mapped explicitly; 2 and any other number give v2c.
	 */
	private static int versionOf(int snmpVersion) {
		if (snmpVersion == 1) {
			return SnmpConstants.version1;
		}
		if (snmpVersion == 3) {
			return SnmpConstants.version3;
		}
		return SnmpConstants.version2c;
	}

	/**
	 * @param snmpVersion 1, 2 or 3; -1 for the device's own version
	 */
	private Target target(String address, int snmpVersion, boolean write, long timeout) {
		if (snmpVersion == -1) {
			// A device with no SNMP version set is addressed with v2c.
			snmpVersion = device != null && device.getSnmpVersion() != null ? device.getSnmpVersionNo() : 2;
		}
		// The agent is always addressed on UDP port 161.
		UdpAddress udp = (UdpAddress) GenericAddress.parse("udp:" + address + "/161");
		Target target;
		if (snmpVersion == 3) {
			OctetString user = new OctetString(usmUser == null ? "" : usmUser);
			OID auth = null;
			// A null or unknown algorithm leaves authentication off, and with it privacy, because
			// privacy is only chosen when auth is set.
			if ("MD5".equalsIgnoreCase(authAlgorithm)) {
				auth = AuthMD5.ID;
			} else if ("SHA".equalsIgnoreCase(authAlgorithm)) {
				auth = AuthSHA.ID;
			}
			OID priv = null;
			// An unknown privacy name falls back to no privacy, not to an error.
			if (auth != null && privAlgorithm != null) {
				switch (privAlgorithm.toUpperCase()) {
				case "DES": priv = PrivDES.ID; break;
				case "AES": priv = PrivAES128.ID; break;
				case "AES192": priv = PrivAES192.ID; break;
				case "AES256": priv = PrivAES256.ID; break;
				default: priv = null;
				}
			}
			// The user is added to the process-wide USM on every v3 request, before the send. If
			// no USM is registered, the request goes out without the user's keys.
			USM usm = (USM) SecurityModels.getInstance().getSecurityModel(new Integer32(SecurityModel.SECURITY_MODEL_USM));
			if (usm != null) {
				usm.addUser(user, new UsmUser(user, auth, auth != null ? new OctetString(authPass) : null, priv,
						priv != null ? new OctetString(privPass) : null));
			}
			UserTarget ut = new UserTarget();
			ut.setSecurityName(user);
			// The level follows what was configured: none, authentication only, or authentication
			// with privacy.
			ut.setSecurityLevel(auth == null ? SecurityLevel.NOAUTH_NOPRIV : (priv == null ? SecurityLevel.AUTH_NOPRIV : SecurityLevel.AUTH_PRIV));
			target = ut;
		} else {
			CommunityTarget ct = new CommunityTarget();
			String community = write ? setCommunity : getCommunity;
			// A missing community falls back to "public", for sets as well as gets.
			ct.setCommunity(new OctetString(community == null ? "public" : community));
			target = ct;
		}
		target.setVersion(versionOf(snmpVersion));
		target.setAddress(udp);
		// A negative retry count becomes 0.
		target.setRetries(Math.max(0, retries));
		target.setTimeout(timeout);
		return target;
	}

	private PDU pdu(Target target, int type) {
		PDU pdu;
		// v3 needs a scoped PDU. The context name is set only when it is non-empty; otherwise the
		// default context is used.
		if (target.getVersion() == SnmpConstants.version3) {
			ScopedPDU scoped = new ScopedPDU();
			if (context != null && !context.isEmpty()) {
				scoped.setContextName(new OctetString(context));
			}
			pdu = scoped;
		} else {
			pdu = new PDU();
		}
		pdu.setType(type);
		return pdu;
	}

	private static String key(OID oid) {
		// Map keys carry a leading dot: OID 1.3.6.1.2.1.1.5.0 becomes ".1.3.6.1.2.1.1.5.0".
		return "." + oid.toDottedString();
	}

	private static OID oid(String key) {
		// Accepts keys with or without the leading dot and strips a single one.
		return new OID(key.startsWith(".") ? key.substring(1) : key);
	}

	/** @return the value of a variable as text, null for "no such object/instance" */
	private static String text(Variable v) {
		// Exception values such as noSuchObject, noSuchInstance and endOfMibView give null, so
		// callers leave them out of the maps.
		if (v == null || v.isException()) {
			return null;
		}
		return v.toString();
	}

	// ------------------------------------------------------------------ get
	private HashMap<String, String> get(String address, List<String> oids, int snmpVersion, long timeout) {
		HashMap<String, String> result = new HashMap<String, String>();
		try {
			Target target = target(address, snmpVersion, false, timeout);
			PDU pdu = pdu(target, PDU.GET);
			for (String o : oids) {
				pdu.add(new VariableBinding(oid(o)));
			}
			ResponseEvent event = snmp(address).send(pdu, target);
			PDU response = event != null ? event.getResponse() : null;
			// An error status drops the whole answer, and the result stays empty as on a timeout.
			// Only objects that had a value appear in the map.
			if (response != null && response.getErrorStatus() == PDU.noError) {
				for (VariableBinding vb : response.getVariableBindings()) {
					String value = text(vb.getVariable());
					if (value != null) {
						result.put(key(vb.getOid()), value);
					}
				}
			}
		} catch (Exception e) {
			// Failures give an empty map, so callers cannot tell a timeout from an error.
			NmpLogManager.getLogManager().debugLog(e);
		}
		return result;
	}

	/** @return the value of one object of the device, null when it did not answer */
	public String getSingleSnmpOid(String oid) {
		if (device == null) {
			return null;
		}
		// Normalized to a leading dot because the result keys always have one.
		String k = oid.startsWith(".") ? oid : "." + oid;
		return get(device.getDeviceAddress(), Collections.singletonList(k), -1, timeoutMs).get(k);
	}

	/** Walks a subtree of the device into the map; @return false when the walk failed */
	private boolean walk(String address, String root, HashMap<String, String> into, int snmpVersion) {
		try {
			Target target = target(address, snmpVersion, false, timeoutMs);
			// SNMPv1 has no GETBULK, so the walk uses GETNEXT there.
			TreeUtils tree = new TreeUtils(snmp(address), new DefaultPDUFactory(target.getVersion() == SnmpConstants.version1 ? PDU.GETNEXT : PDU.GETBULK));
			List<TreeEvent> events = tree.getSubtree(target, oid(root));
			// Becomes true once any event carries bindings, so a walk that breaks off after some
			// rows still counts as done.
			boolean ok = false;
			for (TreeEvent event : events) {
				if (event == null) {
					continue;
				}
				if (event.isError()) {
					logger.fine(address + ": walk of " + root + " failed: " + event.getErrorMessage());
					continue;
				}
				VariableBinding[] vbs = event.getVariableBindings();
				if (vbs == null) {
					continue;
				}
				ok = true;
				for (VariableBinding vb : vbs) {
					String value = text(vb.getVariable());
					if (value != null) {
						into.put(key(vb.getOid()), value);
					}
				}
			}
			return ok;
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return false;
		}
	}

	/**
	 * Polls the device: the system group, the interfaces tables and the enterprise subtree of the
	 * agent's vendor (taken from sysObjectID).
	 * @return the values read, empty when the device did not answer
	 */
	public HashMap<String, String> getSELVEVIODeviceData(int deviceType) {
		HashMap<String, String> data = new HashMap<String, String>();
		if (device == null) {
			return data;
		}
		String address = device.getDeviceAddress();
		// The system group doubles as the reachability test. When it yields nothing, no other
		// subtree is tried and the map stays empty.
		if (!walk(address, OID_SYSTEM, data, -1)) {
			return data;
		}
		walk(address, OID_IF_TABLE, data, -1);
		walk(address, OID_IFX_TABLE, data, -1);
		// sysObjectID "1.3.6.1.4.1.3181.17.1" leads to a walk of ".1.3.6.1.4.1.3181". An id
		// outside enterprises, or a missing one, falls back to the SELVEVIO subtree.
		String enterprise = enterpriseOf(data.get(OID_SYS_OBJECT_ID));
		walk(address, enterprise != null ? enterprise : OID_SELVEVIO_ENTERPRISE, data, -1);
		// Names are added only after all walks, so they cover every column that was read.
		addNames(data);
		logger.fine(address + ": SNMP poll of type " + deviceType + " read " + data.size() + " values");
		return data;
	}

	/** @return column OID -> name of the objects the device's windows read by name, empty for other types */
	private Map<String, String> namedColumns() {
		LinkedHashMap<String, String> columns = new LinkedHashMap<String, String>();
		int t = device != null ? device.getDeviceType() : -1;
		String base = null;
		String[][] names = EXPERT_NAMES;
		// Unlisted types leave base null and get no names; the expert types keep the default
		// EXPERT_NAMES with their own base.
		if (t == -1) {
			return columns;
		} else if (t == DeviceTypeAndStatus.SNMP_SWITCH_MODULAR_3) {
			base = OID_SELVEVIO_ENTERPRISE + ".16.1";
			names = MODULAR3_NAMES;
		} else if (t == DeviceTypeAndStatus.SNMP_CONV_12_NEW || t == DeviceTypeAndStatus.SNMP_CONV_24_NEW) {
			base = OID_SELVEVIO_ENTERPRISE + ".3.10";
			names = CONVERTER_NAMES;
		} else if (t == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX) {
			base = OID_SELVEVIO_ENTERPRISE + ".17.1.1";
		} else if (t == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX_OLD) {
			base = OID_SELVEVIO_ENTERPRISE + ".303.1.64";
		} else if (t == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_6TX) {
			base = OID_SELVEVIO_ENTERPRISE + ".17.1.3";
		} else if (t == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_16TX) {
			base = OID_SELVEVIO_ENTERPRISE + ".17.1.2";
		}
		if (base != null) {
			for (String[] n : names) {
				columns.put(base + n[0], n[1]);
			}
		}
		return columns;
	}

	/** Puts each value of a named column also under "name.instance", as the windows read it. */
	private void addNames(HashMap<String, String> data) {
		Map<String, String> columns = namedColumns();
		if (columns.isEmpty()) {
			return;
		}
		HashMap<String, String> named = new HashMap<String, String>();
		for (Map.Entry<String, String> e : data.entrySet()) {
			for (Map.Entry<String, String> c : columns.entrySet()) {
				// The key must go on with "." after the column, so ".1.4.1" never matches
				// ".1.4.10.1.2". For example, base ".1.3.6.1.4.1.3181.17.1.1" plus ".1.4.1.0"
				// becomes "swSyslogStatus.0".
				if (e.getKey().startsWith(c.getKey() + ".")) {
					named.put(c.getValue() + e.getKey().substring(c.getKey().length()), e.getValue());
				}
			}
		}
		// The names are gathered apart and added afterwards, because putting into data while
		// iterating its entries would throw ConcurrentModificationException.
		data.putAll(named);
	}

	/** @return ".1.3.6.1.4.1.N" of an object id under enterprises, else null */
	private static String enterpriseOf(String sysObjectId) {
		if (sysObjectId == null) {
			return null;
		}
		String s = sysObjectId.startsWith(".") ? sysObjectId : "." + sysObjectId;
		if (!s.startsWith(OID_ENTERPRISES)) {
			return null;
		}
		String rest = s.substring(OID_ENTERPRISES.length());
		int dot = rest.indexOf('.');
		// ".1.3.6.1.4.1.3181.17.1" gives ".1.3.6.1.4.1.3181"; ".1.3.6.1.4.1.3181" is returned as
		// it is.
		return OID_ENTERPRISES + (dot < 0 ? rest : rest.substring(0, dot));
	}

	/**
	 * Reads a table (or any subtree) again and puts its values into the device's data map.
	 * @return true when the device answered
	 */
	public boolean pollSnmpTableData(String tableOid) {
		if (device == null) {
			return false;
		}
		HashMap<String, String> data = new HashMap<String, String>();
		String root = tableOid.startsWith(".") ? tableOid : "." + tableOid;
		boolean ok = walk(device.getDeviceAddress(), root, data, -1);
		// The old values are replaced only when the walk got an answer, so a failed poll keeps the
		// previous data.
		if (ok) {
			HashMap<String, String> map = device.getDeviceHashMapDataSNMP();
			if (map != null) {
				// rows deleted on the device disappear from the map too, under their names as well
				map.keySet().removeIf(k -> k.startsWith(root + "."));
				for (Map.Entry<String, String> c : namedColumns().entrySet()) {
					// Also true when the column is the walked root itself. Its named copies are
					// dropped so that removed rows lose their names too.
					if ((c.getKey() + ".").startsWith(root + ".")) {
						map.keySet().removeIf(k -> k.startsWith(c.getValue() + "."));
					}
				}
				// Names are added after the removal, so the fresh rows come back under their
				// names.
				addNames(data);
				map.putAll(data);
			}
		}
		return ok;
	}

	// ------------------------------------------------------------------ set
	/** @return the variable for a value with its leading type letter */
	static Variable variableOf(String typedValue) {
		// The first character is the type and the rest is the value: "i5" gives Integer32 5,
		// "h0a:ff" gives bytes 0x0a 0xff. An empty string or an unknown letter throws.
		char type = typedValue.charAt(0);
		String v = typedValue.substring(1);
		switch (type) {
		case 'i': return new Integer32(Integer.parseInt(v.trim()));
		case 'u': return new UnsignedInteger32(Long.parseLong(v.trim()));
		case 'g': return new Gauge32(Long.parseLong(v.trim()));
		case 't': return new TimeTicks(Long.parseLong(v.trim()));
		case 'a': return new IpAddress(v.trim());
		case 'o': return new OID(v.trim().startsWith(".") ? v.trim().substring(1) : v.trim());
		case 'h':
		// A bare "h" or "x" gives an empty octet string.
		case 'x': return v.isEmpty() ? new OctetString() : OctetString.fromHexString(v.trim(), ':');
		// Text values are not trimmed, so spaces at either end are sent.
		case 's': return new OctetString(v);
		default: throw new IllegalArgumentException("unknown SNMP value type '" + type + "'");
		}
	}

	private boolean set(Map<String, String> data, int snmpVersion, long timeout) {
		// An empty map sends nothing and counts as a failure.
		if (device == null || data == null || data.isEmpty()) {
			return false;
		}
		String address = device.getDeviceAddress();
		try {
			Target target = target(address, snmpVersion, true, timeout);
			PDU pdu = pdu(target, PDU.SET);
			for (Map.Entry<String, String> e : data.entrySet()) {
				// A value that does not parse throws before the send, so none of the values is
				// set.
				pdu.add(new VariableBinding(oid(e.getKey()), variableOf(e.getValue())));
			}
			ResponseEvent event = snmp(address).send(pdu, target);
			PDU response = event != null ? event.getResponse() : null;
			if (response == null) {
				logger.warning(address + ": SNMP set got no response");
				return false;
			}
			// An error status means the agent rejected the request. The error index is the 1-based
			// position of the failing binding.
			if (response.getErrorStatus() != PDU.noError) {
				logger.warning(address + ": SNMP set failed: " + response.getErrorStatusText() + " at " + response.getErrorIndex());
				return false;
			}
			return true;
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return false;
		}
	}

	/**
	 * Sets the values in one request, in OID order.
	 * @param snmpVersion 1, 2 or 3 (-1: the device's own)
	 * @return true when the device accepted all of them
	 */
	public boolean setSELVEVIODeviceData(HashMap<String, String> data, int snmpVersion) {
		return setSELVEVIODeviceData(data, snmpVersion, timeoutMs);
	}

	/** As setSELVEVIODeviceData(data, version), with the timeout in ms (long operations). */
	public boolean setSELVEVIODeviceData(HashMap<String, String> data, int snmpVersion, int timeoutMs) {
		return setSELVEVIODeviceData(data, snmpVersion, (long) timeoutMs);
	}

	private boolean setSELVEVIODeviceData(HashMap<String, String> data, int snmpVersion, long timeout) {
		if (data == null) {
			return false;
		}
		ArrayList<String> keys = new ArrayList<String>(data.keySet());
		// OIDs compare number by number, not as text, so ".1.9" sorts before ".1.10".
		keys.sort((a, b) -> oid(a).compareTo(oid(b)));
		LinkedHashMap<String, String> sorted = new LinkedHashMap<String, String>();
		for (String k : keys) {
			sorted.put(k, data.get(k));
		}
		return set(sorted, snmpVersion, timeout);
	}

	/** Sets the values in one request, in the order the map gives them. */
	public boolean setSELVEVIODeviceDataUnsort(HashMap<String, String> data, int snmpVersion) {
		return set(data, snmpVersion, timeoutMs);
	}

	/**
	 * Selects the board (slot) of a modular 10G system that the following requests address. The
	 * management object for it is named by the application setting "snmp10GBoardSelectOid".
	 */
	public boolean set10GSystemSelectedBoardNo(int slotNo) {
		String selectOid = configured("snmp10GBoardSelectOid");
		if (selectOid == null) {
			logger.warning("no board selection object configured (snmp10GBoardSelectOid)");
			return false;
		}
		HashMap<String, String> data = new HashMap<String, String>();
		data.put(selectOid, "i" + slotNo);
		// Always sent with v2c, whatever version the device is set to.
		return setSELVEVIODeviceData(data, 2);
	}

	/**
	 * Makes the software memory bank marked active the one started after a reset, for the module
	 * with the given id under the enterprise. The object (relative to the module, for example
	 * ".6.1.4.0") is named by the application setting "snmp10GActiveSwBankOid".
	 */
	public boolean setActive10GSWMemoryBank(Object entOid, int moduleId) {
		String relative = configured("snmp10GActiveSwBankOid");
		if (relative == null) {
			logger.warning("no active software bank object configured (snmp10GActiveSwBankOid)");
			return false;
		}
		HashMap<String, String> data = new HashMap<String, String>();
		// entOid 3181, module 5 and ".6.1.4.0" give ".1.3.6.1.4.1.3181.5.6.1.4.0", set to 1.
		data.put(OID_ENTERPRISES + entOid + "." + moduleId + relative, "i1");
		return setSELVEVIODeviceData(data, 2);
	}

	private static String configured(String key) {
		try {
			String v = ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get(key);
			// A blank setting, or one that cannot be read, counts as not configured.
			return v == null || v.trim().isEmpty() ? null : v.trim();
		} catch (Exception e) {
			return null;
		}
	}

	// ------------------------------------------------------------------ bits and tables
	/** @return bit bitNo (0 = least significant) of a numeric value, 0 for no value */
	public static int get10GBit(String value, int bitNo) {
		if (value == null || value.trim().isEmpty()) {
			return 0;
		}
		// "6" gives 1 for bit 1 and 0 for bit 0. Java uses only the low six bits of the shift, so
		// bitNo 64 reads bit 0. Non-numeric text throws.
		return (int) ((Long.parseLong(value.trim()) >> bitNo) & 1L);
	}

	/** @return the numeric value with bit bitNo set to bit (0 or 1) */
	public static String set10GBit(String value, int bitNo, int bit) {
		long v = (value == null || value.trim().isEmpty()) ? 0L : Long.parseLong(value.trim());
		// "6" with bit 0 set gives "7"; "6" with bit 1 cleared gives "4".
		v = bit != 0 ? (v | (1L << bitNo)) : (v & ~(1L << bitNo));
		return String.valueOf(v);
	}

	/** @return the number of rows of a table column in the device's data map */
	public static int getTableLength(DeviceObject device, String columnOid) {
		HashMap<String, String> map = device != null ? device.getDeviceHashMapDataSNMP() : null;
		if (map == null) {
			return 0;
		}
		// Counts every key under the column, including deeper sub-OIDs. Named copies are not
		// counted, because they do not start with the OID.
		String prefix = columnOid + ".";
		int count = 0;
		for (String k : map.keySet()) {
			if (k.startsWith(prefix)) {
				count++;
			}
		}
		return count;
	}

	// ------------------------------------------------------------------ type and version checks
	/**
	 * Asks the agent for its system identity.
	 * @param timeout in ms
	 * @param snmpVersion -1 tries the configured version, then v2c and v1; else the version to use
	 * @return the device's current type when it is an SNMP type and the agent answers, else
	 *         SNMP_NON_SELVEVIO for any answering agent, -1 when none answers
	 */
	public int checkSELVEVIODeviceMainType(int timeout, int snmpVersion) {
		if (device == null) {
			return -1;
		}
		List<String> oids = java.util.Arrays.asList(OID_SYS_OBJECT_ID, OID_SYS_NAME);
		int own = device.getSnmpVersion() != null ? device.getSnmpVersionNo() : 2;
		// The configured version is tried first: v3 tries 3, 2, 1; v1 tries 1, 2; anything else
		// tries 2, 1.
		int[] versions = snmpVersion != -1 ? new int[] { snmpVersion } : own == 3 ? new int[] { 3, 2, 1 } : own == 1 ? new int[] { 1, 2 } : new int[] { 2, 1 };
		for (int v : versions) {
			// Each try waits at least 200 ms.
			HashMap<String, String> reply = get(device.getDeviceAddress(), oids, v, Math.max(200, timeout));
			if (reply.containsKey(OID_SYS_OBJECT_ID)) {
				if (v != own) {
					// detection found the agent with another version than the configured one
					device.setSnmpVersion(v == 1 ? "1" : "2c");
				}
				int current = device.getDeviceType();
				// Only types below SWITCH_SELVEVIO_UDP, other than LMMP_DEVICE, are kept. Any
				// other answering agent, including one of unset type -1, is reported as
				// SNMP_NON_SELVEVIO.
				if (current != -1 && current < DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP && current != DeviceTypeAndStatus.LMMP_DEVICE) {
					return current;
				}
				return DeviceTypeAndStatus.SNMP_NON_SELVEVIO;
			}
		}
		return -1;
	}

	/**
	 * @return { agent version text, description } read from the agent (sysDescr carries the
	 *         firmware version; the description is sysDescr, for a converter its deviceName),
	 *         null when the device does not answer
	 */
	public String[] checkSELVEVIOAgentUpdateStatus(int deviceType) {
		if (device == null) {
			return null;
		}
		String nameOid = null;
		// Only the converter names include "deviceName", so for other types only sysDescr is asked
		// for.
		for (Map.Entry<String, String> c : namedColumns().entrySet()) {
			if (c.getValue().equals("deviceName")) {
				nameOid = c.getKey() + ".0";
			}
		}
		HashMap<String, String> reply = get(device.getDeviceAddress(), nameOid == null ? Collections.singletonList(OID_SYS_DESCR)
				: java.util.Arrays.asList(OID_SYS_DESCR, nameOid), -1, timeoutMs);
		String descr = reply.get(OID_SYS_DESCR);
		String text = nameOid == null ? descr : reply.get(nameOid);
		// Null when either value is missing, not only when the device is silent.
		return descr == null || text == null ? null : new String[] { descr, text };
	}

	// ------------------------------------------------------------------ discovery
	/**
	 * Sends a broadcast SNMP request for sysObjectID and sysName on each IPv4 interface and
	 * collects the agents that answer within the timeout.
	 * @param displayer shown each found device, may be null
	 * @param searchForNonSelvevio false keeps only agents of the SELVEVIO enterprise
	 * @return the found devices by address
	 */
	public HashMap<String, DeviceObject> scanForSnmpDevices(IpRequestDisplayerInterface displayer, boolean searchForNonSelvevio) {
		final ConcurrentHashMap<String, String[]> answers = new ConcurrentHashMap<String, String[]>();
		try {
			Snmp snmp = SnmpSession.getSnmp_IPV4();
			ResponseListener listener = new ResponseListener() {
				@Override
				public void onResponse(ResponseEvent event) {
					PDU response = event.getResponse();
					// Replies arrive on the session's thread, hence the concurrent map. A later
					// reply from the same address replaces the earlier one.
					if (response == null || !(event.getPeerAddress() instanceof UdpAddress)) {
						return;
					}
					String ip = ((UdpAddress) event.getPeerAddress()).getInetAddress().getHostAddress();
					String[] v = new String[2];
					for (VariableBinding vb : response.getVariableBindings()) {
						if (key(vb.getOid()).equals(OID_SYS_OBJECT_ID)) {
							v[0] = text(vb.getVariable());
						} else if (key(vb.getOid()).equals(OID_SYS_NAME)) {
							v[1] = text(vb.getVariable());
						}
					}
					answers.put(ip, v);
				}
			};
			for (String broadcast : broadcastAddresses()) {
				// Discovery always asks with v2c and the get community, or "public".
				Target target = target(broadcast, 2, false, timeoutMs);
				PDU pdu = pdu(target, PDU.GET);
				pdu.add(new VariableBinding(oid(OID_SYS_OBJECT_ID)));
				pdu.add(new VariableBinding(oid(OID_SYS_NAME)));
				// The send is asynchronous; only replies in by the end of the sleep below are
				// reported.
				snmp.send(pdu, target, null, listener);
			}
			// One timeout in all, not one per interface.
			Thread.sleep(timeoutMs);
		} catch (InterruptedException e) {
			// The flag is restored, and the replies gathered so far are still reported.
			Thread.currentThread().interrupt();
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		HashMap<String, DeviceObject> found = new HashMap<String, DeviceObject>();
		for (Map.Entry<String, String[]> a : answers.entrySet()) {
			// Normalized to a leading dot. A missing sysObjectID gives "", which never matches, so
			// such agents show up only when non-SELVEVIO agents are wanted.
			String sysObjectId = a.getValue()[0] == null ? "" : "." + a.getValue()[0].replaceFirst("^\\.", "");
			// The trailing dot keeps an enterprise such as 31810 from matching 3181.
			boolean selvevio = sysObjectId.startsWith(OID_SELVEVIO_ENTERPRISE + ".");
			if (!selvevio && !searchForNonSelvevio) {
				continue;
			}
			DeviceObject d = new DeviceObject(a.getKey(), ApplicationLogic.getApplicationLogicInstance());
			// Marked v2c because that is the version that answered the scan.
			d.setSnmpVersion("2c");
			if (a.getValue()[1] != null) {
				d.setDeviceDescription(a.getValue()[1]);
			}
			found.put(a.getKey(), d);
			// Thirteen columns, all empty except 0 ("0"), 1 (address), 4 (sysName) and 5 ("SNMP_"
			// plus address).
			String[] row = new String[13];
			java.util.Arrays.fill(row, "");
			row[0] = "0";
			row[1] = a.getKey();
			row[4] = a.getValue()[1] == null ? "" : a.getValue()[1];
			row[5] = "SNMP_" + a.getKey();
			// an SNMP answer's row goes with a frame starting 'S', as the discovery window and the server's discovery tell them
			byte[] frame = { (byte) 'S' };
			// In server mode rows go only to the server's discovery; otherwise they go to the
			// displayer, if one is given.
			if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode && ServerDeviceDiscoveryBean.serverDeviceDiscovery != null) {
				ServerDeviceDiscoveryBean.serverDeviceDiscovery.addDiscoveredDeviceEntry(frame, row);
			} else if (displayer != null) {
				displayer.displayIpRequest(row, frame, false);
			}
		}
		return found;
	}

	/** @return the IPv4 broadcast address of each interface that is up */
	private static List<String> broadcastAddresses() throws Exception {
		List<String> list = new ArrayList<String>();
		Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
		while (nis != null && nis.hasMoreElements()) {
			NetworkInterface ni = nis.nextElement();
			// Down and loopback interfaces are skipped. IPv6 addresses have no broadcast, so only
			// IPv4 ones are collected, each once.
			if (!ni.isUp() || ni.isLoopback()) {
				continue;
			}
			for (InterfaceAddress ia : ni.getInterfaceAddresses()) {
				InetAddress b = ia.getBroadcast();
				if (b != null && !list.contains(b.getHostAddress())) {
					list.add(b.getHostAddress());
				}
			}
		}
		return list;
	}
}
