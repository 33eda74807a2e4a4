package com.selvevio.client_server.server.launcher;

import com.selvevio.ReleaseInfo;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.server.DataCollector;
import com.selvevio.client_server.server.ServerSettings;
import com.selvevio.client_server.server.backup.Backup;
import com.selvevio.client_server.server.deviceList.DbDeviceListLoader;
import com.selvevio.client_server.server.fias.client.FiasClientManager;
import com.selvevio.client_server.server.launcher.websockets.dashboards.ChartsUpdateScheduler;
import com.selvevio.client_server.server.launcher.websockets.wholeApp.WholeAppScheduler;
import com.selvevio.client_server.server.loggers.NmpServerLogger;
import com.selvevio.client_server.server.replication.Replication;
import com.selvevio.client_server.server.syslog.SyslogServerManager;
import com.selvevio.client_server.server.userManager.UserManager;
import com.selvevio.eventManager.EventManager;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager;
import com.selvevio.lmmpProcessor.Lmmp;
import com.selvevio.lmmpProcessor.server.LmmpNmpServer;
import com.selvevio.tools.keyStoreEditor.SslManager;
import com.selvevio.tools.scheduler.Scheduler;
import com.selvevio.tools.services.ServicesLogicHandler;
import com.selvevio.log.NmpLogManager;
import com.selvevio.network.SnmpTrapReceiver;
import com.selvevio.network.UdpDatagramOperations;
import com.selvevio.smartOffice.controller.SmartOfficeController;
import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.smartOffice.controller.SmartOfficeModelJpaEntityManagerFactory;
import com.selvevio.smartOfficeWeb.controller.chart.GlobalChartHistoryController;
import com.selvevio.taskExecutorService.globalData.GlobalDataScheduler;
import com.selvevio.taskExecutorService.scheduler.SchedulesQuartzController;

import resources.Localization;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.quartz.impl.matchers.GroupMatcher;

/**
 * The NMP server itself: starts and stops its parts in order (texts and logging, Derby network
 * server, licence check, event manager, building model, EJB client-server communication, FTP,
 * Jetty with the REST API and web sockets, MQTT broker and client, SNMP agent, InfluxDB client,
 * schedulers, syslog server, FIAS client, scheduled backups, replication, and - licensed only - the
 * device list, trap listener, device polling and scheduled tasks) and knows whether it is running. One server runs per data folder: a lock file there
 * tells a second instance that the first is running.
 */
public class NmpServer {

	/**
	 * Created on the first getNmpServerInstance call; the synchronized getter keeps it to one
	 * instance.
	 */
	private static NmpServer nmpServer = null;

	private final Logger logger = Logger.getLogger(NmpServer.class.getName());

	private boolean activeStatus = false;
	private boolean licensed = false;
	private FileChannel lockChannel = null;
	private FileLock instanceLock = null;
	private final List<String> startMessages = new ArrayList<String>();

	private NmpServer() {
	}

	public static synchronized NmpServer getNmpServerInstance() {
		if (nmpServer == null)
			nmpServer = new NmpServer();
		return nmpServer;
	}

	/** true while the server's parts run (between a successful start and the stop). */
	public boolean isActiveStatus() {
		return activeStatus;
	}

	/** true when the last start found a valid product licence for this release. */
	public boolean isLicensed() {
		return licensed;
	}

	/**
	 * Takes the lock file nmp_server.lock in the server's folder; true when another running
	 * server holds it.
	 */
	public synchronized boolean isNmpServerInstanceAlreadyRunning() {
		// Once this instance holds the lock it is the running server, so later calls answer false
		// and do not lock again.
		if (instanceLock != null)
			return false;
		try {
			File dir = new File(ApplicationLogic.getApplicationLogicInstance().getStaticAppPath());
			dir.mkdirs();
			// The channel stays open in a field and the lock lasts as long as the channel, so it
			// is held until the process exits. tryLock gives null when another process holds the
			// file.
			lockChannel = new RandomAccessFile(new File(dir, "nmp_server.lock"), "rw").getChannel();
			instanceLock = lockChannel.tryLock();
			return instanceLock == null;
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			// If the file cannot be opened or locked, no other instance counts as running.
			return false;
		}
	}

	/** Messages of the last start: one line per part, as "name: started" or "name: not started". */
	public List<String> getStartMessages() {
		return startMessages;
	}

	/**
	 * Returns the status unchanged, so a report can sit inside a condition.
	 */
	private boolean report(String part, boolean status) {
		String message = part + (status ? ": started" : ": not started");
		startMessages.add(message);
		if (status)
			logger.info(message);
		else
			logger.severe(message);
		return status;
	}

	/**
	 * Starts the server's parts with the given settings; true when the database (none on a replication
	 * slave) and the client-server communication run (the other parts are reported one by one).
	 */
	public synchronized boolean startNmpServer(boolean serviceMode, String deviceInterfaceAddress,
			String clientServerCommunicationInterface, boolean enableWebServer, int httpPort, boolean securedHttp,
			int commandsPort, int ftpPort, String ftpUser, String ftpPass, int dbPort, boolean replication,
			int replicationPort, String localReplicationInterface, String remoteReplicationServerIp,
			int remoteServerCommandPort) {
		// Only the messages of this start are kept.
		startMessages.clear();
		ServerSettings settings = ServerSettings.getServerSettingsInstance();
		startPart(() -> {
			Localization.initLocalization();
			return true;
		});
		startPart(() -> {
			NmpLogManager.getLogManager().init();
			return true;
		});
		if (!NmpServerLogger.isInitialized())
			NmpServerLogger.getNmpServerLoggerInstance().initLogger();
		logger.info("starting NMP server " + ReleaseInfo.getReleaseInfo().getProductVersion() + " (device interface "
				+ deviceInterfaceAddress + ", client-server interface " + clientServerCommunicationInterface + ")");

		// a replication slave's database is the master's copy in Derby's slave mode, booted by the replication code
		// with the password read here: the parts that use the server's own database start when the replication code
		// restarts the server in no-replication mode (failover)
		boolean slave = replication && !settings.getConfiguration().getProperty("replicationMode", "master").equals("master");
		if (slave)
			settings.loadDatabaseProperties();
		// On a slave the database counts as up without being started here. When the local database
		// fails, nothing else starts and the start answers false.
		boolean dbStatus = slave || report("Database (port " + dbPort + ")",
				DerbyDb.derbyInstance().startNmpServerDatabase(clientServerCommunicationInterface, dbPort));
		if (!dbStatus)
			return false;

		// Set before the device block below, and read by stopNmpServer to decide whether scheduled
		// tasks are saved.
		licensed = checkLicense();
		ApplicationLogic.getApplicationLogicInstance().setCurrentApplicationStatus(licensed);
		startMessages.add(licensed ? "Licence: valid" : "Licence: no valid licence for this release");

		// the building model, with the users and access levels, in the database (its JPA unit also creates the
		// events table that the event manager counts from)
		if (!slave) {
			report("Building model", startPart(() -> {
				SmartOfficeController.getSmartOfficeController().init();
				return true;
			}));
			report("Event manager", startPart(() -> {
				EventManager.getEventManager().initEventManager();
				return true;
			}));
		}

		// key store of the secured client-server communication and of FTPS
		report("SSL key store", startPart(() -> SslManager.getSSLManager().init() == null));

		EjbServer ejb = EjbServer.getInstance();
		ejb.setInterfaceAddress(clientServerCommunicationInterface);
		ejb.setPort(commandsPort);
		// Together with the database, this decides the start's result; every other part is only
		// reported.
		boolean ejbStatus = report("Client-Server communication (port " + commandsPort + ")", startPart(ejb::startEjbContainer));
		// logs out NMP Clients that have not been active for 5 minutes
		startPart(() -> {
			UserManager.getUserManager().startNmpClientTimer();
			return true;
		});

		Ftp ftp = Ftp.ftpServerInstance();
		ftp.setFtpIpAddress(clientServerCommunicationInterface);
		ftp.setFtpPort(ftpPort);
		ftp.setFtpUser(ftpUser);
		ftp.setFtpPass(ftpPass);
		report("FTP server (port " + ftpPort + ")", startPart(ftp::startFtpServer));

		if (enableWebServer) {
			Jetty jetty = Jetty.jettyInstance();
			jetty.setInterfaceAddress(clientServerCommunicationInterface);
			jetty.setPort(httpPort);
			jetty.setSecuredHttp(securedHttp);
			report("Web server (port " + httpPort + ")", startPart(jetty::startJetty));
		}

		ConfigParams.MqttParams mqtt = ConfigParams.Mqtt();
		boolean brokerStatus = report("MQTT broker (port " + mqtt.getPort() + ")",
				startPart(() -> MqttBroker.getMqttBrokerInstance().start_ipv4(mqtt.getIpv4(), mqtt.getPort())));
		// The MQTT client starts only when the broker came up.
		if (brokerStatus)
			report("MQTT client", startPart(() -> MqttClient.getInstance().start()));

		if (settings.getConfiguration().getProperty("snmpAgent", "disable").equals("enable"))
			if (report("SNMP agent", startPart(() -> SnmpAgent.initSnmpAgentInstance().startAgent())))
				startPart(() -> {
					SnmpAgent.getSnmpAgentInstance().sendTrapColdStart();
					return true;
				});

		// the InfluxDB client connects when it is set up (databaseUrl and the other database settings)
		if (settings.getConfiguration().getProperty("databaseUrl") != null)
			report("InfluxDB client", startPart(() -> InfluxDbClient.getInfluxDbClient().isInfluxDbUsed()
					&& InfluxDbClient.getInfluxDbClient().connect()));

		if (!slave)
			report("Schedulers", startPart(this::startSchedulers));

		if (settings.getConfiguration().getProperty("syslogServer", "disable").equals("enable"))
			report("Syslog server", startPart(() -> SyslogServerManager.getInstance().startServer()));

		if (settings.getConfiguration().getProperty("fiasClientEnabled", "false").equals("true"))
			report("FIAS client", startPart(() -> FiasClientManager.getFiasClientManager().startFiasClient()));

		if (settings.getConfiguration().getProperty("periodicalBackup", "false").equals("true"))
			report("Scheduled database backups", startPart(() -> {
				Backup.getBackup().startScheduledBackupsTimer();
				return true;
			}));

		if (replication) {
			report("Replication (port " + replicationPort + ")", startPart(() -> {
				// With replication on, this flag is always the negation of slave.
				Replication controller = Replication.initReplicationController(serviceMode,
						settings.getConfiguration().getProperty("replicationMode", "master").equals("master"),
						remoteReplicationServerIp, remoteServerCommandPort, localReplicationInterface, replicationPort);
				boolean status = controller.initReplication();
				// a master whose database the sync replaced with the slave's (the out-of-sync question answered NO)
				if (!slave && !DerbyDb.derbyInstance().isNmpServerDatabaseStarted())
					startReceivedDatabase(clientServerCommunicationInterface, dbPort);
				return status;
			}));
		}

		// the managed devices count against the licence, so device management runs only when licensed
		if (licensed && !slave) {
			report("Device list", startPart(() -> new DbDeviceListLoader().loadDeviceListFromDb()));
			// the services the clients save (DeviceListExchangeBean) are kept in the database (none on a first start)
			report("Services", startPart(() -> {
				ServicesLogicHandler.getInstance().loadServicesFromDb();
				return true;
			}));
			report("LMMP server (port 4003)", startPart(() -> {
				LmmpNmpServer.getLmmpNmpServer().start();
				return LmmpNmpServer.getLmmpNmpServer().isRunning();
			}));
			// the devices' discovery answers (IP requests, UTEPO) reach the server's discovery and its web sockets through these listeners
			report("Device discovery listeners", startPart(() -> new UdpDatagramOperations().startSwitchIpRequestThread(null)
					& new UdpDatagramOperations().startUtepoDiscoveryThread(null)));
			if (settings.getConfiguration().getProperty("startTrapListener", "false").equals("true"))
				report("SNMP trap listener", startPart(() -> {
					SnmpTrapReceiver.getTrapReceiverInstance(true).startSnmpTrapListener();
					return SnmpTrapReceiver.getTrapReceiverInstance(true).status();
				}));
			report("Device polling", startPart(() -> {
				DataCollector.getDataCollector().startDevicesTimer();
				return true;
			}));
			// in server mode the scheduled tasks' list is kept in the database
			report("Scheduled tasks", startPart(() -> {
				Scheduler.getScheduler().loadScheduledTaskList();
				return true;
			}));
		}

		// A failed EJB start leaves the server inactive even when other parts run.
		activeStatus = ejbStatus;
		return activeStatus;
	}

	private boolean startSchedulers() {
		ChartsUpdateScheduler.getScheduleInstance().init();
		WholeAppScheduler.getScheduleInstance().init();
		// the hourly history of the global charts, and each building's power charts the eco dashboards read
		GlobalDataScheduler.getScheduleInstance().initGlobalChartsFromDB();
		GlobalChartHistoryController.getHistoryInstance().createInitialGlobalChartsIfNeeded();
		// the building schedules stored in the database
		SchedulesQuartzController.getScheduleInstance().initTasksFromDB();
		return true;
	}

	/**
	 * Serves the database that a replication sync put in place of the server's own (with the partner's data and
	 * password) on dbPort, and starts the parts that read the database on it: the JPA unit with the building
	 * model, and the schedulers, whose jobs of the replaced database's schedules and charts go.
	 */
	private void startReceivedDatabase(String clientServerCommunicationInterface, int dbPort) {
		if (!report("Database (port " + dbPort + ")",
				DerbyDb.derbyInstance().startNmpServerDatabase(clientServerCommunicationInterface, dbPort)))
			return;
		report("Building model", startPart(() -> {
			SmartOfficeModelJpaEntityManagerFactory.getSmartTopologyEntityManagerFactory().reloadEclipseLink();
			return SmartOfficeModelController.getSmartOfficeModelController().init();
		}));
		report("Schedulers", startPart(() -> {
			// Jobs in groups starting with "Group_Job_" are removed from both Quartz schedulers
			// before startSchedulers creates them again from the received database. getJobKeys
			// gives a Set, and deleteJobs takes a List.
			for (org.quartz.Scheduler scheduler : new org.quartz.Scheduler[] {
					SchedulesQuartzController.getScheduleInstance().getScheduler(), GlobalDataScheduler.getScheduleInstance().getScheduler() })
				scheduler.deleteJobs(new ArrayList<>(scheduler.getJobKeys(GroupMatcher.jobGroupStartsWith("Group_Job_"))));
			return startSchedulers();
		}));
	}

	private interface Part {
		boolean start() throws Exception;
	}

	/** Runs one part's start; a part that fails (also with an Error of unfinished code) counts as not started. */
	private boolean startPart(Part part) {
		try {
			return part.start();
		} catch (Throwable t) {
			logger.severe(t.toString());
			NmpLogManager.getLogManager().debugLog(t);
			return false;
		}
	}

	/** The product licence check of a start: a valid product record that allows this release. */
	private boolean checkLicense() {
		try {
			Nmpv2LicenseManager lm = Nmpv2LicenseManager.getLicenseManager();
			lm.initLicenseManager();
			// The && skips the release check when there is no valid product record.
			return lm.isValidProductRecordAvailable()
					&& lm.isSoftwareReleaseUsagePossible(ReleaseInfo.getReleaseInfo().getReleaseDate());
		} catch (Throwable t) {
			logger.severe("licence check failed: " + t);
			return false;
		}
	}

	/** Stops all parts in reverse order; the lock file stays held until the process ends. */
	public synchronized void stopNmpServer() {
		logger.info("stopping NMP server");
		// Cleared first, so isActiveStatus answers false while the parts go down.
		activeStatus = false;
		stopPart(() -> {
			// Saved only when licensed, because a start loads the list only then.
			if (licensed) {
				Scheduler.getScheduler().saveScheduledTaskList();
				Scheduler.getScheduler().stopTaskTimers();
			}
		});
		stopPart(() -> DataCollector.getDataCollector().stopDevicesTimer());
		stopPart(() -> LmmpNmpServer.getLmmpNmpServer().stop());
		stopPart(() -> Lmmp.lmmpInstance().destroyLmmp());
		stopPart(() -> UdpDatagramOperations.closeDiscoverySockets());
		stopPart(() -> {
			if (SnmpTrapReceiver.getTrapReceiverInstance(false) != null)
				SnmpTrapReceiver.getTrapReceiverInstance(false).stopSnmpTrapListener();
		});
		stopPart(() -> Backup.getBackup().stopScheduledBackupsTimer());
		stopPart(() -> SyslogServerManager.getInstance().stopServer());
		stopPart(() -> FiasClientManager.getFiasClientManager().stopFiasClient());
		// the controller stays: its tester and failover tasks restart the server and go on on its timer
		stopPart(() -> {
			if (Replication.getReplicationController() != null)
				Replication.getReplicationController().stopReplicationServer();
		});
		stopPart(() -> ChartsUpdateScheduler.getScheduleInstance().shutdownScheduler());
		stopPart(() -> WholeAppScheduler.getScheduleInstance().shutdownScheduler());
		stopPart(() -> GlobalDataScheduler.shutdownScheduler());
		stopPart(() -> SchedulesQuartzController.shutdownScheduler());
		stopPart(() -> {
			// Disconnects under the same databaseUrl condition that made the start connect.
			if (ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("databaseUrl") != null)
				InfluxDbClient.getInfluxDbClient().disconnect();
		});
		stopPart(() -> {
			if (SnmpAgent.getSnmpAgentInstance() != null)
				SnmpAgent.getSnmpAgentInstance().sendTrapShutdown();
			SnmpAgent.shutDownSnmpAgent();
		});
		stopPart(() -> MqttClient.getInstance().stop());
		stopPart(() -> MqttBroker.getMqttBrokerInstance().stop());
		stopPart(() -> Jetty.jettyInstance().stopJetty());
		stopPart(() -> Ftp.ftpServerInstance().stopFtpServer());
		stopPart(() -> {
			UserManager.getUserManager().stopNmpClientTimer();
			UserManager.getUserManager().unregisterAllUsers();
		});
		stopPart(() -> EjbServer.getInstance().stopEjbContainer());
		// The database stops last, after every part that started after it.
		stopPart(() -> DerbyDb.derbyInstance().stopNmpServerDatabase());
		logger.info("NMP server stopped");
	}

	/**
	 * A part's failure is only logged as a warning, so the remaining parts still stop.
	 */
	private void stopPart(Runnable part) {
		try {
			part.run();
		} catch (Throwable t) {
			logger.warning(t.toString());
		}
	}
}
