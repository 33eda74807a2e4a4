package com.selvevio.client_server.server.mibs;

import com.selvevio.ReleaseInfo;
import com.selvevio.client_server.server.ServerSettings;

import org.snmp4j.agent.DuplicateRegistrationException;
import org.snmp4j.agent.MOGroup;
import org.snmp4j.agent.MOServer;
import org.snmp4j.agent.mo.MOAccessImpl;
import org.snmp4j.agent.mo.MOScalar;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;

/**
 * The NMP server's own objects in its SNMP agent, under the server's system OID
 * 1.3.6.1.4.1.3181.5909: product version (.1.1.0), build number (.1.2.0), software class name
 * (.1.3.0) and server uptime (.1.4.0), all read-only; and the server's shutdown notification.
 */
public class NmpServerMib implements MOGroup {

	/**
	 * The scalars are 1.0 to 4.0 under this OID. The shutdown notification sits under .2 of the
	 * parent instead.
	 */
	public static final OID NMP_SERVER_OID = new OID("1.3.6.1.4.1.3181.5909.1");

	/** The notification the agent sends when the server shuts down. */
	public static final String nmpServerShutdownEvent = "1.3.6.1.4.1.3181.5909.2.1";

	private final MOScalar<OctetString> productVersion;
	private final MOScalar<OctetString> buildNumber;
	private final MOScalar<OctetString> softwareClass;
	private final MOScalar<TimeTicks> serverUptime;

	public NmpServerMib() {
		// Copying the constant before append keeps NMP_SERVER_OID itself unchanged, since append
		// extends the OID it is called on. "1.0" gives 1.3.6.1.4.1.3181.5909.1.1.0.
		productVersion = new MOScalar<OctetString>(new OID(NMP_SERVER_OID).append("1.0"), MOAccessImpl.ACCESS_READ_ONLY,
				new OctetString(ReleaseInfo.getReleaseInfo().getProductVersion()));
		buildNumber = new MOScalar<OctetString>(new OID(NMP_SERVER_OID).append("2.0"), MOAccessImpl.ACCESS_READ_ONLY,
				new OctetString(ReleaseInfo.getReleaseInfo().getBuildNumber()));
		softwareClass = new MOScalar<OctetString>(new OID(NMP_SERVER_OID).append("3.0"), MOAccessImpl.ACCESS_READ_ONLY,
				new OctetString(ReleaseInfo.getReleaseInfo().getSoftwareClassName()));
		// The 0 given here is not what getValue returns, because getValue computes the uptime on
		// every read.
		serverUptime = new MOScalar<TimeTicks>(new OID(NMP_SERVER_OID).append("4.0"), MOAccessImpl.ACCESS_READ_ONLY, new TimeTicks(0)) {
			// Dividing by 10 gives the hundredths the comment names; 90000 gives 9000 ticks, which
			// is 90 seconds.
			@Override
			public TimeTicks getValue() {
				// hundredths of a second since the server started
				return new TimeTicks(ServerSettings.getServerSettingsInstance().getServerUptime() / 10);
			}
		};
	}

	@Override
	public void registerMOs(MOServer server, OctetString context) throws DuplicateRegistrationException {
		// Registering the same scalar twice in one context throws DuplicateRegistrationException.
		server.register(productVersion, context);
		server.register(buildNumber, context);
		server.register(softwareClass, context);
		server.register(serverUptime, context);
	}

	@Override
	public void unregisterMOs(MOServer server, OctetString context) {
		// Unregisters the same four scalars that registerMOs registered, in the given context.
		server.unregister(productVersion, context);
		server.unregister(buildNumber, context);
		server.unregister(softwareClass, context);
		server.unregister(serverUptime, context);
	}
}
