/*
 * Runs the server's SNMP agent as one shared instance on top of the SNMP4J BaseAgent:
 * initSnmpAgentInstance builds it and reads its settings, startAgent brings it up, and stopAgent
 * and reload take it down or rebuild it. loadConfiguration copies ServerSettings properties into
 * fields. Those fields then drive the UDP transport, the community, VACM and USM tables, and up to
 * four trap destinations. The overridden hooks (initTransportMappings, registerSnmpMIBs, addViews,
 * addUsmUser, addCommunities, addNotificationTargets) are invoked by the base class during init
 * and finishInit, not called here directly. Values that managers write to sysContact, sysName and
 * sysLocation are copied back into the settings.
 */
package com.selvevio.client_server.server.launcher;

import com.selvevio.ReleaseInfo;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.server.ServerSettings;
import com.selvevio.client_server.server.mibs.NmpServerMib;
import com.selvevio.eventManager.EventsConfig.Relevance;
import com.selvevio.eventManager.EventsConfig.Severity;
import com.selvevio.eventManager.ServerInitLogs;
import com.selvevio.log.NmpLogManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.snmp4j.TransportMapping;
import org.snmp4j.agent.BaseAgent;
import org.snmp4j.agent.CommandProcessor;
import org.snmp4j.agent.DuplicateRegistrationException;
import org.snmp4j.agent.MOGroup;
import org.snmp4j.agent.ManagedObject;
import org.snmp4j.agent.mo.MOChangeEvent;
import org.snmp4j.agent.mo.MOChangeListener;
import org.snmp4j.agent.mo.MOScalar;
import org.snmp4j.agent.mo.snmp.RowStatus;
import org.snmp4j.agent.mo.snmp.SNMPv2MIB;
import org.snmp4j.agent.mo.snmp.SnmpCommunityMIB;
import org.snmp4j.agent.mo.snmp.SnmpNotificationMIB;
import org.snmp4j.agent.mo.snmp.SnmpTargetMIB;
import org.snmp4j.agent.mo.snmp.StorageType;
import org.snmp4j.agent.mo.snmp.TransportDomains;
import org.snmp4j.agent.mo.snmp.VacmMIB;
import org.snmp4j.agent.security.MutableVACM;
import org.snmp4j.asn1.BER;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.MessageProcessingModel;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivAES192;
import org.snmp4j.security.PrivAES256;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityModel;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.TransportMappings;
import org.snmp4j.util.ThreadPool;
import org.snmp4j.util.WorkerPool;

/**
 * Builds on BaseAgent, whose init sets up the fields used throughout: agent (the command
 * processor), server, dispatcher, session and the standard MIB objects.
 */
public class SnmpAgent extends BaseAgent
{
	// do not reject BER sequences with a mismatching length
	static
	{
		// Set in a static block, so it takes effect once when the class loads; being a static
		// setter, it applies to every BER decode in the JVM, not just this agent's.
		BER.setCheckSequenceLength(false);
	}

	/**
	 * Public and mutable; sendTrapColdStart parses it into an OID on each call.
	 */
	public static String coldStartOid = "1.3.6.1.6.3.1.1.5.1";
	/**
	 * Set by initSnmpAgentInstance and cleared by shutDownSnmpAgent; null means no agent exists.
	 */
	private static SnmpAgent snmpAgentInstance = null;
	private ServerSettings configuration;

	/**
	 * These are only starting values: loadConfiguration overwrites every field from here through
	 * snmpV3Context, using the same defaults as fallbacks, while notifyContext stays fixed.
	 */
	private String agentInterfaceAddress = "127.0.0.1";
	private int port = 161;
	private boolean snmpV1 = false;
	private boolean snmpV2 = false;
	private boolean snmpV3 = false;
	private String readContext = "public";
	private String writeContext = "private";
	private String usmUser = "user";
	/**
	 * The values 0, 1 and 2 map to noAuthNoPriv, authNoPriv and authPriv wherever this field is
	 * read; any other value gives noAuthNoPriv in VACM entries and adds no USM user.
	 */
	private int securityLevel = 0;
	private String authAlg = "SHA";
	private String authPass = "password";
	private String privAlg = "DES";
	private String privPass = "password";
	private String snmpV3Context = "context";
	private String notifyContext = "notifyContext";
	/**
	 * Created anew in each startAgent, then stopped and cleared in stopAgent, so a restart never
	 * reuses a stopped pool.
	 */
	private WorkerPool workerPool;
	/**
	 * Built once per instance from the release version and the JVM's os.* properties; reload does
	 * not rebuild it.
	 */
	private OctetString sysDescr = new OctetString("SELVEVIO NMP/SBM Server " + ReleaseInfo.getReleaseInfo().getProductVersion() + " - "
			+ System.getProperty("os.name", "") + " - " + System.getProperty("os.arch") + " - " + System.getProperty("os.version"));

	/**
	 * Passed together with sysDescr to the replacement SNMPv2MIB built in startAgent.
	 */
	private OID sysOID = new OID(("1.3.6.1.4.1.3181.5909"));
	/**
	 * Created in registerSnmpMIBs and null until the first start, which is why unregisterSnmpMIBs
	 * checks it.
	 */
	private NmpServerMib nmpServerMib = null;

	private SnmpAgent()
	{
		// Both files resolve against the working directory; the engine ID comes from
		// MPv3.createLocalEngineID() each time an instance is constructed.
		super(new File("bootCounter.agent"), new File("conf.agent"), new CommandProcessor(new OctetString(MPv3.createLocalEngineID())));

		this.configuration = ServerSettings.getServerSettingsInstance();
		// Settings must be loaded before startAgent, because init reads the address and port when
		// it calls initTransportMappings.
		this.loadConfiguration();
	}

	/**
	 * Init single instance of snmp agent class, or return the actual instance
	 * 
	 * @return snmp agent instance
	 */
	public static SnmpAgent initSnmpAgentInstance()
	{
		// Creates the agent only on the first call, or the first call after shutDownSnmpAgent;
		// later calls return the same object and never start it.
		if (snmpAgentInstance == null)
		{

			snmpAgentInstance = new SnmpAgent();
		}

		return snmpAgentInstance;
	}

	/**
	 * Return the single instance of snmp agent class
	 * 
	 * @return snmp agent instance
	 */
	public static SnmpAgent getSnmpAgentInstance()
	{
		// Returns null before initSnmpAgentInstance and after shutDownSnmpAgent.
		return snmpAgentInstance;
	}

	/**
	 * Stop and destroy instance of snmp agent
	 */
	public static void shutDownSnmpAgent()
	{
		if (snmpAgentInstance != null)
		{
			snmpAgentInstance.stopAgent();
			// Clearing the reference makes the next initSnmpAgentInstance build a fresh agent with
			// freshly read settings.
			snmpAgentInstance = null;
		}
	}

	/**
	 * Load snmp agent configuration
	 */
	private void loadConfiguration()
	{
		// Falls back to the loopback address when the property is missing.
		this.agentInterfaceAddress = this.configuration.getConfiguration().getProperty("clientServerCommunicationInterface", "127.0.0.1");
		// Reset before parsing, so a failed parse during reload falls back to 161 instead of
		// keeping the previous port.
		this.port = 161;

		try
		{
			// Non-numeric text such as "16x" throws, and the empty catch leaves the port at 161.
			this.port = Integer.parseInt(this.configuration.getConfiguration().getProperty("snmpAgentPort", "161"));
		} catch (Exception e)
		{
		}

		// Only the exact lowercase text "enable" turns a version on; "Enable", "true" or a missing
		// key leave it off.
		this.snmpV1 = this.configuration.getConfiguration().getProperty("snmpAgentEnablev1", "disable").equals("enable") ? true : false;
		this.snmpV2 = this.configuration.getConfiguration().getProperty("snmpAgentEnablev2c", "disable").equals("enable") ? true : false;
		this.snmpV3 = this.configuration.getConfiguration().getProperty("snmpAgentEnablev3", "disable").equals("enable") ? true : false;

		// Each community string also serves as a context name and a VACM security name in
		// configureReadContext and configureWriteContext.
		this.readContext = this.configuration.getConfiguration().getProperty("snmpAgentReadCommunityString", "public");
		this.writeContext = this.configuration.getConfiguration().getProperty("snmpAgentWriteCommunityString", "private");

		this.usmUser = this.configuration.getConfiguration().getProperty("snmpAgentV3UsmUser", "user");

		try
		{
			// securityLevel is not reset first, so an unparseable value keeps the previous level
			// (0 on the first load).
			this.securityLevel = Integer.parseInt(this.configuration.getConfiguration().getProperty("snmpAgentV3SecLevel", "0"));
		} catch (Exception e)
		{
		}

		// addUsmUser matches these names case-sensitively and falls back to SHA and DES for
		// unknown names.
		this.authAlg = this.configuration.getConfiguration().getProperty("snmpAgentV3AuthAlgorithm", "SHA");
		this.authPass = this.configuration.getConfiguration().getProperty("snmpAgentV3AuthPassword", "password");
		this.privAlg = this.configuration.getConfiguration().getProperty("snmpAgentV3PrivacyAlgorithm", "DES");
		this.privPass = this.configuration.getConfiguration().getProperty("snmpAgentV3PrivacyPassword", "password");

		this.snmpV3Context = this.configuration.getConfiguration().getProperty("snmpAgentV3Context", "context");
	}

	/**
	 * Start SNMP agent
	 * 
	 * @return true if SNMP started, false if SNMP not started
	 */
	public boolean startAgent()
	{

		ServerInitLogs.getServerInitLogs().addMessage(Relevance.INFO, Severity.NOTICE, "SNMP Agent: starting...");
		// The twenty threads serve incoming requests through the command processor.
		this.workerPool = ThreadPool.create("AgentSnmpRequestThreadPool", 20);
		this.agent.setWorkerPool(this.workerPool);

		try
		{
			// init opens the transport built from agentInterfaceAddress and port and registers the
			// MIBs through registerSnmpMIBs; a bind failure throws into the catch below, so
			// startAgent returns false.
			this.init();

			// Override default System services from SNMPv2MIB - "1.3.6.1.6.3.1"
			this.snmpv2MIB.unregisterMOs(this.server, this.getContext(this.snmpv2MIB));

			// The default MIB must be unregistered first, or the replacement would clash on the
			// same OIDs. Because the replacement is a new object, it has to be wired again to the
			// dispatcher and command-processor counters and to the notification originator.
			this.snmpv2MIB = new SNMPv2MIB(sysDescr, sysOID, sysServices);
			this.dispatcher.addCounterListener(this.snmpv2MIB);
			this.agent.addCounterListener(this.snmpv2MIB);
			this.snmpv2MIB.setNotificationOriginator(this.agent);
			this.snmpv2MIB.registerMOs(this.server, this.getContext(this.snmpv2MIB));

			// The three system values are read from the settings on each start, so values written
			// back by the listeners below survive a reload.
			if (this.configuration != null)
			{
				this.snmpv2MIB.setContact(new OctetString(this.configuration.getConfiguration().getProperty("snmpAgent.sysContact",
						"support@nmp-server.example")));
				this.snmpv2MIB.setName(new OctetString(this.configuration.getConfiguration().getProperty("snmpAgent.sysName",
						"SELVEVIO NMP Server")));
				this.snmpv2MIB.setLocation(new OctetString(this.configuration.getConfiguration().getProperty("snmpAgent.sysLocation",
						"default location")));
			}

			// The cast expects sysContact to be registered as an OctetString scalar; if the lookup
			// returns null, the NullPointerException lands in the catch and the start fails.
			MOScalar<OctetString> mos_Contact = (MOScalar<OctetString>) this.server.getManagedObject(new OID(SnmpConstants.sysContact),
					this.getContext(this.snmpv2MIB));
			// Only afterMOChange acts, so a SET is copied into the settings only once the new
			// value has been applied.
			mos_Contact.addMOChangeListener(new MOChangeListener()
			{
				public void beforePrepareMOChange(MOChangeEvent arg0)
				{
				}

				public void beforeMOChange(MOChangeEvent arg0)
				{
				}

				public void afterPrepareMOChange(MOChangeEvent arg0)
				{
				}

				public void afterMOChange(MOChangeEvent arg0)
				{
					if (SnmpAgent.this.configuration != null)
					{
						SnmpAgent.this.configuration.getConfiguration().setProperty("snmpAgent.sysContact", arg0.getNewValue().toString());
					}
				}
			});

			// Same write-back as for sysContact, stored under snmpAgent.sysName.
			MOScalar<OctetString> mos_Name = (MOScalar<OctetString>) this.server.getManagedObject(new OID(SnmpConstants.sysName),
					this.getContext(this.snmpv2MIB));
			mos_Name.addMOChangeListener(new MOChangeListener()
			{
				public void beforePrepareMOChange(MOChangeEvent arg0)
				{
				}

				public void beforeMOChange(MOChangeEvent arg0)
				{
				}

				public void afterPrepareMOChange(MOChangeEvent arg0)
				{
				}

				public void afterMOChange(MOChangeEvent arg0)
				{
					if (SnmpAgent.this.configuration != null)
					{
						SnmpAgent.this.configuration.getConfiguration().setProperty("snmpAgent.sysName", arg0.getNewValue().toString());
					}
				}
			});

			// Same write-back, stored under snmpAgent.sysLocation.
			MOScalar<OctetString> mos_Location = (MOScalar<OctetString>) this.server.getManagedObject(new OID(SnmpConstants.sysLocation),
					this.getContext(this.snmpv2MIB));
			mos_Location.addMOChangeListener(new MOChangeListener()
			{
				public void beforePrepareMOChange(MOChangeEvent arg0)
				{
				}

				public void beforeMOChange(MOChangeEvent arg0)
				{
				}

				public void afterPrepareMOChange(MOChangeEvent arg0)
				{
				}

				public void afterMOChange(MOChangeEvent arg0)
				{
					if (SnmpAgent.this.configuration != null)
					{
						SnmpAgent.this.configuration.getConfiguration().setProperty("snmpAgent.sysLocation", arg0.getNewValue().toString());
					}
				}
			});

			// The v3 context is added before the read and write setup, because their USM access
			// rows name it.
			this.getServer().addContext(new OctetString(this.snmpV3Context));

			// With the defaults, community public gets read-only access in context public, and
			// community private gets read-write access in context private.
			this.configureReadContext(this.readContext);
			this.configureWriteContext(this.writeContext);
			this.configureNotifyContext();
			// Does nothing unless the VACM, target and community MIBs created by init all exist.
			this.configureNotificationTargets();

			// finishInit runs the table hooks overridden below, which fill in the views, USM user,
			// communities and notify entry.
			this.finishInit();

			// The custom originator is installed after finishInit, so it is the one in effect when
			// sendTrap calls the command processor.
			SnmpAgentMyNotificationOriginator myNotificationOriginator = new SnmpAgentMyNotificationOriginator(this.session, this.vacmMIB,
					this.snmpv2MIB.getSysUpTime(), this.snmpTargetMIB, this.snmpNotificationMIB, this.snmpCommunityMIB);
			this.agent.setNotificationOriginator(myNotificationOriginator);
			// run() starts serving requests; only after it returns is the start reported as
			// successful.
			this.run();

			ServerInitLogs.getServerInitLogs().addMessage(Relevance.POSITIVE, Severity.INFO, "SNMP Agent: started");
			return true;
		} catch (Exception e)
		{
			// Any exception in the start sequence is logged for debugging and reported in the init
			// log with its message.
			NmpLogManager.getLogManager().debugLog(e);
			ServerInitLogs.getServerInitLogs().addMessage(Relevance.NEGATIVE, Severity.ERROR, "SNMP Agent: not started. " + e.getMessage());
			return false;
		}
	}

	/**
	 * Stop SNMP agent
	 */
	public void stopAgent()
	{
		try
		{
			// Any exception below skips the remaining steps and is only logged, so stopAgent never
			// throws.
			ServerInitLogs.getServerInitLogs().addMessage(Relevance.INFO, Severity.NOTICE, "SNMP Agent: stop");

			// The MIBs are unregistered first; the worker pool and the base agent are stopped one
			// second later.
			this.unregisterSnmpMIBs();
			Thread.sleep(1000);

			if (this.workerPool != null)
			{
				this.workerPool.stop();
				this.workerPool = null;
			}

			this.stop();
		} catch (Exception e)
		{
			NmpLogManager.getLogManager().debugLog(e);
			ServerInitLogs.getServerInitLogs().addMessage(Relevance.NEGATIVE, Severity.ERROR, "SNMP Agent: " + e.getMessage());
		}
	}

	/**
	 * Reload SNMP agent
	 * 
	 * @return false if the SNMP agent is enabled but could not be started, else true
	 */
	public boolean reload()
	{
		boolean status = true;
		// Stops unconditionally, so when the agent is disabled it ends up stopped and reload still
		// returns true.
		this.stopAgent();

		// Reads the master switch from a fresh settings lookup; only the exact text "enable"
		// restarts the agent.
		if (ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("snmpAgent", "disable").equals("enable"))
		{
			// Settings are reloaded before startAgent so the new port, versions and credentials
			// reach init and finishInit.
			this.loadConfiguration();
			status = this.startAgent();
		}

		return status;
	}

	@Override
	protected void initTransportMappings() throws IOException
	{
		this.transportMappings = new TransportMapping[1];

		// UDP transport
		Address addr = GenericAddress.parse(this.agentInterfaceAddress + "/" + this.port);
		this.transportMappings[0] = TransportMappings.getInstance().createTransportMapping(addr);
	}

	@Override
	protected void registerSnmpMIBs()
	{
		// super registers the standard MIBs first; the custom MIB is then created anew on each
		// call, so each start registers a fresh instance.
		super.registerSnmpMIBs();

		try
		{
			this.nmpServerMib = new NmpServerMib();
			this.nmpServerMib.registerMOs(this.server, this.getContext(this.nmpServerMib));
		} catch (DuplicateRegistrationException e)
		{
			// A duplicate registration is only logged, and the start continues.
			NmpLogManager.getLogManager().debugLog(e);
		}
	}

	@Override
	protected void unregisterSnmpMIBs()
	{
		super.unregisterSnmpMIBs();

		if (this.nmpServerMib != null)
		{
			// The null check covers a stop that happens before any start has created the custom
			// MIB.
			this.nmpServerMib.unregisterMOs(this.server, this.getContext(this.nmpServerMib));
		}
	}

	/**
	 * Left empty: the custom MIB is registered in registerSnmpMIBs, and other objects are added
	 * through registerManagedObject.
	 */
	protected void registerManagedObjects()
	{
	}

	public void registerManagedObject(ManagedObject mo)
	{
		try
		{
			// Registers with a null context; if the object's OID range is already taken, the
			// exception is logged and the object stays unregistered.
			this.server.register(mo, null);
		} catch (DuplicateRegistrationException e)
		{
			NmpLogManager.getLogManager().debugLog(e);
		}
	}

	protected void unregisterManagedObjects()
	{
	}

	public void unregisterManagedObject(MOGroup moGroup)
	{
		// Unregisters the group from the context that getContext returns for it, matching how the
		// groups above are registered.
		moGroup.unregisterMOs(this.server, this.getContext(moGroup));
	}

	protected void addNotificationTargets(SnmpTargetMIB targetMIB, SnmpNotificationMIB notificationMIB)
	{
		targetMIB.addDefaultTDomains();
		// The notify entry is named and tagged "trap" and has type 1, so the agent sends traps
		// rather than informs to every target address whose tag list contains "trap", which is how
		// configureNotificationTargets tags each destination.
		notificationMIB.addNotifyEntry(new OctetString("trap"), new OctetString("trap"), 1, StorageType.permanent);
	}

	protected void addViews(VacmMIB vacm)
	{
		// The read and write views include the whole tree under 1.3 except two excluded subtrees,
		// while the notify view excludes nothing. An empty mask means every sub-identifier of the
		// subtree OID must match.
		vacm.addViewTreeFamily(new OctetString("fullReadView"), new OID("1.3"), new OctetString(), VacmMIB.vacmViewIncluded,
				StorageType.nonVolatile);
		vacm.addViewTreeFamily(new OctetString("fullReadView"), new OID("1.3.6.1.4.1.4976"), new OctetString(), VacmMIB.vacmViewExcluded,
				StorageType.nonVolatile);
		vacm.addViewTreeFamily(new OctetString("fullReadView"), new OID("1.3.6.1.6.3"), new OctetString(), VacmMIB.vacmViewExcluded,
				StorageType.nonVolatile);

		vacm.addViewTreeFamily(new OctetString("fullWriteView"), new OID("1.3"), new OctetString(), VacmMIB.vacmViewIncluded,
				StorageType.nonVolatile);
		vacm.addViewTreeFamily(new OctetString("fullWriteView"), new OID("1.3.6.1.4.1.4976"), new OctetString(), VacmMIB.vacmViewExcluded,
				StorageType.nonVolatile);
		vacm.addViewTreeFamily(new OctetString("fullWriteView"), new OID("1.3.6.1.6.3"), new OctetString(), VacmMIB.vacmViewExcluded,
				StorageType.nonVolatile);

		vacm.addViewTreeFamily(new OctetString("fullNotifyView"), new OID("1.3"), new OctetString(), VacmMIB.vacmViewIncluded,
				StorageType.nonVolatile);
	}

	/**
	 * Maps a community string to a context of the same name and grants read-only access for each
	 * enabled version. Example: for community public, the row is indexed "public2public" and its
	 * security name and context are both public. A v2c request with that community lands in group
	 * publicv2group, which may read fullReadView in context public.
	 */
	private void configureReadContext(String contextName)
	{
		this.getServer().addContext(new OctetString(contextName));

		SnmpCommunityMIB communityMIB = this.getSnmpCommunityMIB();
		if (communityMIB != null)
		{
			// The columns follow the community table: community, security name, context engine ID,
			// context name, an empty transport tag that places no limit on source addresses,
			// storage type, and row status active.
			Variable[] com2sec = new Variable[] { 
					new OctetString(contextName),
					new OctetString(contextName),
					this.getAgent().getContextEngineID(),
					new OctetString(contextName), 
					new OctetString(), 
					new Integer32(StorageType.nonVolatile), 
					new Integer32(RowStatus.active) };
			SnmpCommunityMIB.SnmpCommunityEntryRow row = communityMIB.getSnmpCommunityEntry().createRow(
					new OctetString(contextName + "2public").toSubIndex(true), com2sec);
			communityMIB.getSnmpCommunityEntry().addRow(row);
		}

		VacmMIB vacm = this.getVacmMIB();
		if (vacm != null)
		{
			if (this.snmpV1)
			{
				vacm.addGroup(SecurityModel.SECURITY_MODEL_SNMPv1, new OctetString(contextName), new OctetString(contextName + "v1group"),
						StorageType.nonVolatile);
				vacm.addAccess(new OctetString(contextName + "v1group"), new OctetString(contextName), SecurityModel.SECURITY_MODEL_SNMPv1,
						SecurityLevel.NOAUTH_NOPRIV, MutableVACM.VACM_MATCH_EXACT, new OctetString("fullReadView"), null, null,
						StorageType.nonVolatile);
			}

			if (this.snmpV2)
			{
				vacm.addGroup(SecurityModel.SECURITY_MODEL_SNMPv2c, new OctetString(contextName), new OctetString(contextName + "v2group"),
						StorageType.nonVolatile);
				vacm.addAccess(new OctetString(contextName + "v2group"), new OctetString(contextName), SecurityModel.SECURITY_MODEL_SNMPv2c,
						SecurityLevel.NOAUTH_NOPRIV, MutableVACM.VACM_MATCH_EXACT, new OctetString("fullReadView"), null, null,
						StorageType.nonVolatile);
			}

			if (this.snmpV3)
			{
				// Levels outside 0 to 2 keep noAuthNoPriv.
				int secLevel = SecurityLevel.NOAUTH_NOPRIV;
				if (this.securityLevel == 0)
					secLevel = SecurityLevel.NOAUTH_NOPRIV;
				else if (this.securityLevel == 1)
					secLevel = SecurityLevel.AUTH_NOPRIV;
				else if (this.securityLevel == 2)
					secLevel = SecurityLevel.AUTH_PRIV;

				// v3 grants are keyed by the USM user rather than the community, and the access
				// row names snmpV3Context, so v3 reads must use that context.
				vacm.addGroup(SecurityModel.SECURITY_MODEL_USM, new OctetString(this.usmUser), new OctetString(contextName + "v3group"),
						StorageType.nonVolatile);
				vacm.addAccess(new OctetString(contextName + "v3group"), new OctetString(this.snmpV3Context), SecurityModel.SECURITY_MODEL_USM,
						secLevel, MutableVACM.VACM_MATCH_EXACT, new OctetString("fullReadView"), null, null, StorageType.nonVolatile);
			}
		}

	}

	/**
	 * Same mapping as configureReadContext, but every access row also names fullWriteView, so
	 * these communities can SET. The row index gets the suffix "2private", giving
	 * "private2private" for the default community.
	 */
	private void configureWriteContext(String contextName)
	{
		this.getServer().addContext(new OctetString(contextName));

		SnmpCommunityMIB communityMIB = this.getSnmpCommunityMIB();
		if (communityMIB != null)
		{
			Variable[] com2sec = new Variable[] { new OctetString(contextName),
					new OctetString(contextName),
					this.getAgent().getContextEngineID(),
					new OctetString(contextName), 
					new OctetString(),
					new Integer32(StorageType.nonVolatile), 
					new Integer32(RowStatus.active) };
			SnmpCommunityMIB.SnmpCommunityEntryRow row = communityMIB.getSnmpCommunityEntry().createRow(
					new OctetString(contextName + "2private").toSubIndex(true), com2sec);
			communityMIB.getSnmpCommunityEntry().addRow(row);
		}

		VacmMIB vacm = this.getVacmMIB();
		if (vacm != null)
		{
			if (this.snmpV1)
			{
				vacm.addGroup(SecurityModel.SECURITY_MODEL_SNMPv1, new OctetString(contextName), new OctetString(contextName + "v1group"),
						StorageType.nonVolatile);
				vacm.addAccess(new OctetString(contextName + "v1group"), new OctetString(contextName), SecurityModel.SECURITY_MODEL_SNMPv1,
						SecurityLevel.NOAUTH_NOPRIV, MutableVACM.VACM_MATCH_EXACT, new OctetString("fullReadView"),
						new OctetString("fullWriteView"), null, StorageType.nonVolatile);
			}

			if (this.snmpV2)
			{
				vacm.addGroup(SecurityModel.SECURITY_MODEL_SNMPv2c, new OctetString(contextName), new OctetString(contextName + "v2group"),
						StorageType.nonVolatile);
				vacm.addAccess(new OctetString(contextName + "v2group"), new OctetString(contextName), SecurityModel.SECURITY_MODEL_SNMPv2c,
						SecurityLevel.NOAUTH_NOPRIV, MutableVACM.VACM_MATCH_EXACT, new OctetString("fullReadView"), new OctetString(
								"fullWriteView"), null, StorageType.nonVolatile);
			}

			if (this.snmpV3)
			{
				int secLevel = SecurityLevel.NOAUTH_NOPRIV;
				if (this.securityLevel == 0)
					secLevel = SecurityLevel.NOAUTH_NOPRIV;
				else if (this.securityLevel == 1)
					secLevel = SecurityLevel.AUTH_NOPRIV;
				else if (this.securityLevel == 2)
					secLevel = SecurityLevel.AUTH_PRIV;

				vacm.addGroup(SecurityModel.SECURITY_MODEL_USM, new OctetString(this.usmUser), new OctetString(contextName + "v3group"),
						StorageType.nonVolatile);
				vacm.addAccess(new OctetString(contextName + "v3group"), new OctetString(this.snmpV3Context), SecurityModel.SECURITY_MODEL_USM,
						secLevel, MutableVACM.VACM_MATCH_EXACT, new OctetString("fullReadView"), new OctetString("fullWriteView"), null,
						StorageType.nonVolatile);
			}
		}

	}

	private void configureNotifyContext()
	{
		// Only creates the context: sendTrap issues notifications in it, and
		// configureNotificationTargets grants its access rights.
		this.getServer().addContext(new OctetString(this.notifyContext));
	}

	private void configureNotificationTargets()
	{
		VacmMIB vacm = this.getVacmMIB();
		SnmpTargetMIB targetMIB = this.getSnmpTargetMIB();
		SnmpCommunityMIB communityMIB = this.getSnmpCommunityMIB();

		if (vacm != null && targetMIB != null && communityMIB != null)
		{
			// The flags record which versions occur across the four slots, so each version's
			// access row is added only once, after the loop.
			boolean atLeastOneDestinationEnabled = false;
			boolean atLeastOneDestinationV1 = false;
			boolean atLeastOneDestinationV2c = false;
			boolean atLeastOneDestinationV3 = false;

			// parse destination table
			for (int i = 0; i < 4; i++)
			{

				// load destination settings
				boolean destinationEnabled = this.configuration.getConfiguration().getProperty("trapDestinationEnable_" + i, "disable")
						.equals("v1")
						|| this.configuration.getConfiguration().getProperty("trapDestinationEnable_" + i, "disable").equals("v2c")
						|| this.configuration.getConfiguration().getProperty("trapDestinationEnable_" + i, "disable").equals("v3") ? true : false;
				// destinationEnabled is true only when this setting is exactly v1, v2c or v3; any
				// other text, such as "disable", skips the slot.
				String destinationVersion = this.configuration.getConfiguration().getProperty("trapDestinationEnable_" + i, "disable");
				String destinationIpAddress = this.configuration.getConfiguration().getProperty("trapDestinationIpAddress_" + i, "0.0.0.0");
				String destinationPort = this.configuration.getConfiguration().getProperty("trapDestinationPort_" + i, "162");
				String destinationCommunity = this.configuration.getConfiguration().getProperty("trapDestinationCommunity_" + i, "public");

				// process settings, if destination enabled and valid
				if (destinationEnabled && ApplicationLogic.getApplicationLogicInstance().isValidIPv4(destinationIpAddress))
				{
					atLeastOneDestinationEnabled = true;

					// SNMP v1
					if (destinationVersion.equals("v1"))
					{
						vacm.addGroup(SecurityModel.SECURITY_MODEL_SNMPv1, new OctetString(destinationCommunity), new OctetString(
								this.notifyContext + "v1group"), StorageType.nonVolatile);
						targetMIB.addTargetAddress(new OctetString("notificationV1_" + i), TransportDomains.transportDomainUdpIpv4, new OctetString(
								new UdpAddress(destinationIpAddress + "/" + destinationPort).getValue()), 200, 1, new OctetString("trap"),
								new OctetString(destinationIpAddress + "_v1"), StorageType.permanent);
						targetMIB.addTargetParams(new OctetString(destinationIpAddress + "_v1"), MessageProcessingModel.MPv1,
								SecurityModel.SECURITY_MODEL_SNMPv1, new OctetString(destinationCommunity), SecurityLevel.NOAUTH_NOPRIV,
								StorageType.permanent);

						atLeastOneDestinationV1 = true;

						// SNMP v2c
					}
					else if (destinationVersion.equals("v2c"))
					{
						// Same as v1, except v2c message processing selects v2c notification PDUs.
						vacm.addGroup(SecurityModel.SECURITY_MODEL_SNMPv2c, new OctetString(destinationCommunity), new OctetString(
								this.notifyContext + "v2group"), StorageType.nonVolatile);
						targetMIB.addTargetAddress(new OctetString("notificationV2c_" + i), TransportDomains.transportDomainUdpIpv4,
								new OctetString(new UdpAddress(destinationIpAddress + "/" + destinationPort).getValue()), 200, 1, new OctetString(
										"trap"), new OctetString(destinationIpAddress + "_v2c"), StorageType.permanent);
						targetMIB.addTargetParams(new OctetString(destinationIpAddress + "_v2c"), MessageProcessingModel.MPv2c,
								SecurityModel.SECURITY_MODEL_SNMPv2c, new OctetString(destinationCommunity), SecurityLevel.NOAUTH_NOPRIV,
								StorageType.permanent);

						atLeastOneDestinationV2c = true;

						// SNMP v3
					}
					else if (destinationVersion.equals("v3"))
					{
						// v3 targets authenticate as the single configured USM user at the
						// configured level, not with the slot's community.
						vacm.addGroup(SecurityModel.SECURITY_MODEL_USM, new OctetString(this.usmUser), new OctetString(this.notifyContext
								+ "v3group"), StorageType.nonVolatile);

						int secLevel = SecurityLevel.NOAUTH_NOPRIV;
						if (this.securityLevel == 0)
							secLevel = SecurityLevel.NOAUTH_NOPRIV;
						else if (this.securityLevel == 1)
							secLevel = SecurityLevel.AUTH_NOPRIV;
						else if (this.securityLevel == 2)
							secLevel = SecurityLevel.AUTH_PRIV;

						targetMIB.addTargetAddress(new OctetString("notificationV3_" + i), TransportDomains.transportDomainUdpIpv4,
								new OctetString(new UdpAddress(destinationIpAddress + "/" + destinationPort).getValue()), 200, 1, new OctetString(
										"trap"), new OctetString(destinationIpAddress + "_v3"), StorageType.permanent);
						targetMIB.addTargetParams(new OctetString(destinationIpAddress + "_v3"), MessageProcessingModel.MPv3,
								SecurityModel.SECURITY_MODEL_USM, new OctetString(this.usmUser), secLevel, StorageType.permanent);

						atLeastOneDestinationV3 = true;
					}
				}
			}

			// read access on notify context for communities
			if (atLeastOneDestinationEnabled)
			{
				if (atLeastOneDestinationV1)
				{
					// An empty context with prefix matching matches every context, and
					// fullNotifyView lets notifications sent in notifyContext carry any object.
					vacm.addAccess(new OctetString(this.notifyContext + "v1group"), new OctetString(), SecurityModel.SECURITY_MODEL_SNMPv1,
							SecurityLevel.NOAUTH_NOPRIV, MutableVACM.VACM_MATCH_PREFIX, new OctetString("fullReadView"), null, new OctetString(
									"fullNotifyView"), StorageType.nonVolatile);
				}

				if (atLeastOneDestinationV2c)
				{
					vacm.addAccess(new OctetString(this.notifyContext + "v2group"), new OctetString(), SecurityModel.SECURITY_MODEL_SNMPv2c,
							SecurityLevel.NOAUTH_NOPRIV, MutableVACM.VACM_MATCH_PREFIX, new OctetString("fullReadView"), null, new OctetString(
									"fullNotifyView"), StorageType.nonVolatile);
				}

				// read access on notify context for v3 users
				if (atLeastOneDestinationV3)
				{
					int secLevel = SecurityLevel.NOAUTH_NOPRIV;
					if (this.securityLevel == 0)
						secLevel = SecurityLevel.NOAUTH_NOPRIV;
					else if (this.securityLevel == 1)
						secLevel = SecurityLevel.AUTH_NOPRIV;
					else if (this.securityLevel == 2)
						secLevel = SecurityLevel.AUTH_PRIV;

					// The v3 row uses the same level mapping as the USM user, so the user's keys
					// and the access row agree.
					vacm.addAccess(new OctetString(this.notifyContext + "v3group"), new OctetString(), SecurityModel.SECURITY_MODEL_USM,
							secLevel, MutableVACM.VACM_MATCH_PREFIX, new OctetString("fullReadView"), null, new OctetString("fullNotifyView"),
							StorageType.nonVolatile);
				}
			}
		}
	}

	/**
	 * Send trap "cold start"
	 */
	public void sendTrapColdStart()
	{
		// Sends with no variable bindings, using the OID from the public coldStartOid field.
		this.sendTrap(new OID(coldStartOid), null);
	}

	/**
	 * Send trap "server shut down"
	 */
	public void sendTrapShutdown()
	{
		this.sendTrap(new OID(NmpServerMib.nmpServerShutdownEvent), null);
	}

	/**
	 * Send trap
	 * 
	 * @param notificationID
	 *          OID of trap
	 * @param variableBindings
	 *          array with VariableBindings
	 */
	public void sendTrap(OID notificationID, VariableBinding[] variableBindings)
	{
		// A null bindings array becomes an empty one; notifications are issued in notifyContext,
		// which the notify access rows match.
		this.agent.notify(new OctetString(this.notifyContext), notificationID, variableBindings == null ? new VariableBinding[0]
				: variableBindings);
	}

	public String getAgentInterfaceAddress()
	{
		return this.agentInterfaceAddress;
	}

	/**
	 * Adds one user for securityLevel, keyed by its name and the USM's local engine ID. Level 0
	 * gets no keys. Level 1 adds authentication with SHA, or MD5 when authAlg is exactly "MD5".
	 * Level 2 also adds privacy with DES, or AES when privAlg is exactly "AES128", "AES192" or
	 * "AES256". Any other level adds no user.
	 */
	protected void addUsmUser(USM usm)
	{
		if (this.securityLevel == 0)
		{
			UsmUser user = new UsmUser(new OctetString(this.usmUser), null, null, null, null);
			usm.addUser(user.getSecurityName(), usm.getLocalEngineID(), user);
		}
		else if (this.securityLevel == 1)
		{
			OID authId = AuthSHA.ID;
			if (this.authAlg.equals("SHA"))
				authId = AuthSHA.ID;
			else if (this.authAlg.equals("MD5"))
				authId = AuthMD5.ID;

			UsmUser user = new UsmUser(new OctetString(this.usmUser), authId, new OctetString(this.authPass), null, null);
			usm.addUser(user.getSecurityName(), usm.getLocalEngineID(), user);
		}
		else if (this.securityLevel == 2)
		{
			OID authId = AuthSHA.ID;
			if (this.authAlg.equals("SHA"))
				authId = AuthSHA.ID;
			else if (this.authAlg.equals("MD5"))
				authId = AuthMD5.ID;

			OID privId = PrivDES.ID;
			if (this.privAlg.equals("DES"))
				privId = PrivDES.ID;
			else if (this.privAlg.equals("AES128"))
				privId = PrivAES128.ID;
			else if (this.privAlg.equals("AES192"))
				privId = PrivAES192.ID;
			else if (this.privAlg.equals("AES256"))
				privId = PrivAES256.ID;

			UsmUser user = new UsmUser(new OctetString(this.usmUser), authId, new OctetString(this.authPass), privId, new OctetString(
					this.privPass));
			usm.addUser(user.getSecurityName(), usm.getLocalEngineID(), user);
		}
	}

	/**
	 * Adds one community row for each distinct community among the enabled trap destinations. The
	 * list skips repeats: if slots 0 and 2 both use public, only one row, indexed public2public,
	 * is added.
	 */
	protected void addCommunities(SnmpCommunityMIB communityMIB)
	{
		ArrayList<String> added = new ArrayList<String>();

		for (int i = 0; i < 4; i++)
		{
			boolean destinationEnabled = this.configuration.getConfiguration().getProperty("trapDestinationEnable_" + i, "disable").equals(
					"v1")
					|| this.configuration.getConfiguration().getProperty("trapDestinationEnable_" + i, "disable").equals("v2c")
					|| this.configuration.getConfiguration().getProperty("trapDestinationEnable_" + i, "disable").equals("v3") ? true : false;
			String destinationCommunity = this.configuration.getConfiguration().getProperty("trapDestinationCommunity_" + i, "public");

			if (destinationEnabled && added.indexOf(destinationCommunity) == -1)
			{
				// Unlike configureReadContext, the context-name column holds notifyContext, so
				// these communities resolve to the notify context.
				Variable[] com2sec1 = new Variable[] { new OctetString(destinationCommunity),
						new OctetString(destinationCommunity),
						this.getAgent().getContextEngineID(),
						new OctetString(this.notifyContext), 
						new OctetString(),
						new Integer32(StorageType.nonVolatile), 
						new Integer32(RowStatus.active) };
				SnmpCommunityMIB.SnmpCommunityEntryRow row = communityMIB.getSnmpCommunityEntry().createRow(
						new OctetString(destinationCommunity + "2public").toSubIndex(true), com2sec1);
				communityMIB.getSnmpCommunityEntry().addRow(row);

				added.add(destinationCommunity);
			}
		}
	}

}
