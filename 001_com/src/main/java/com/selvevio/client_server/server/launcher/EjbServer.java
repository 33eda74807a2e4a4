package com.selvevio.client_server.server.launcher;

import com.selvevio.client_server.server.ServerSettings;
import com.selvevio.eventManager.EventsConfig.Relevance;
import com.selvevio.eventManager.EventsConfig.Severity;
import com.selvevio.eventManager.ServerInitLogs;
import com.selvevio.log.NmpLogManager;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.openejb.server.ServiceManager;

/**
 * EJB server initialization class
 * 
 */
public class EjbServer {

	// Singleton instance of this class
	private static EjbServer ejbServer = null;


	// OpenEjb service manager
	private ServiceManager serviceManager = null;

	// OpenEjb initial context
	private InitialContext context = null;

	// Interface IP address for EJBD server to use
	private String interfaceAddress = "127.0.0.1";

	// Default interface port for EJBD server to use
	private int port = 4201; // as default value

	// Flag indicates if EJBD server was started properly
	private boolean ejbServerWorks = false;

	/**
	 * Constructor
	 */
	private EjbServer() {
	}

	/**
	 * Returns the singleton instance of this class
	 * 
	 * @return The singleton instance of this class
	 */
	public static EjbServer getInstance() {
		// Created lazily on the first call. No locking is done here.
		if (ejbServer == null) {
			ejbServer = new EjbServer();
		}
		return ejbServer;
	}

	/**
	 * Starts EJB server.
	 * 
	 * @return <b>true</b> if method completed successfully, otherwise
	 *         <b>false</b>
	 */
	public boolean startEjbContainer() {
		try {
			// With a live context this does nothing and returns true, so new address or port
			// values only apply after stopEjbContainer.
			if (context == null) {
				Properties properties = new Properties();
				properties.setProperty(Context.INITIAL_CONTEXT_FACTORY,
						"org.apache.openejb.core.LocalInitialContextFactory");
				properties.setProperty("openejb.embedded.remotable", "true");
				// DESTROY makes context.close() in stopEjbContainer shut down the embedded
				// container.
				properties.setProperty(
						"openejb.embedded.initialcontext.close", "DESTROY");
				// Plain EJBD stays off, so only the SSL listener configured below is bound to
				// interfaceAddress and port.
				properties.setProperty("ejbd.disabled", "true");

				// To disable SSL just set 'ejbds.disabled' property to
				// 'true' value instead of the next ('false' to use SSL)
				// line:
				properties.setProperty("ejbds.disabled", "false");

				properties.setProperty("ejbds.server",
						"org.apache.openejb.server.ejbd.EjbServer");
				properties.setProperty("ejbds.bind", interfaceAddress + "");
				properties.setProperty("ejbds.port", port + "");
				properties.setProperty("ejbds.secure", "true");

				// IMPORTANT: Separator must be ',' not a ';' !!!
				properties
						.setProperty(
								"ejbds.enabledCipherSuites",
								"TLS_RSA_WITH_AES_256_CBC_SHA,TLS_RSA_WITH_AES_128_CBC_SHA");

				properties.setProperty("ejbds.threads",
						"200");// as default value
				// Set size of core EJB threads
				properties.setProperty("ejbds.threadsCore",
						"200");// as default value

				properties.setProperty("httpejbd.disabled", "true");
				properties.setProperty("telnet.disabled", "true");
				properties.setProperty("hsql.disabled", "true");
				properties.setProperty("admin.disabled", "true");
				properties.setProperty("cxf.disabled", "true");
				properties.setProperty("multipoint.disabled", "true");
				properties.setProperty("multicast.disabled", "true");
				properties.setProperty("multipulse.disabled", "true");

				// These JVM-wide properties are set before the InitialContext below so they are in
				// place when the container is built.
				System.setProperty(
						"Default Stateless Container.MaxSize",
						200 + "");// as default value
				System.setProperty(
						"Default Stateless Container.PoolSize",
						200 + "");// as default value
				System.setProperty(
						"Default Stateless Container.StrictPooling", "false");
				System.setProperty("Default Stateless Container.TimeOut",
						"10"); // default value
				System.setProperty("Default Stateful Container.TimeOut",
						"30"); // default value

				context = new InitialContext(properties);

				// Kept for restart(), which returns false while this is null.
				serviceManager = ServiceManager.getManager();

				ejbServerWorks = true;

				// The daily restart is scheduled only after the context was created.
				startMonitorTimer();
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			// If creating the context failed, context stays null, so a later call tries again.
			ejbServerWorks = false;
			return false;
		}
		return true;
	}

	/**
	 * Stops EJB server.
	 */
	public void stopEjbContainer() {
		try {
			 // The timer is stopped first so the daily task cannot restart services while the
			 // context closes.
			 stopMonitorTimer();
			context.close();
			// Cleared so the next startEjbContainer builds a new context.
			context = null;
			ejbServerWorks = false;
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}

	/**
	 * Fully restarts EJB server with the current server settings.
	 * 
	 * @return <b>true</b> if method completed successfully, otherwise
	 *         <b>false</b>
	 */
	public boolean reloadEjbContainer() {
		try {
			ServerInitLogs
					.getServerInitLogs()
					.addMessage(Relevance.INFO, Severity.NOTICE,
							"Client-Server communication: stop");
			stopEjbContainer();
			ServerInitLogs
					.getServerInitLogs()
					.addMessage(Relevance.INFO, Severity.NOTICE,
							"Client-Server communication: starting...");
			ServerSettings configuration = ServerSettings
					.getServerSettingsInstance();
			setInterfaceAddress(configuration.getConfiguration().getProperty(
					"clientServerCommunicationInterface", "127.0.0.1"));
			// After a reload the port comes from "commandsPort" (default 4000), not the field
			// default 4201. A non-numeric value throws and lands in the catch below, with the
			// container already stopped.
			setPort(Integer.parseInt(configuration.getConfiguration()
					.getProperty("commandsPort", "4000")));
			boolean status = startEjbContainer();
			ServerInitLogs.getServerInitLogs().addMessage(
					status ? Relevance.POSITIVE : Relevance.NEGATIVE,
					status ? Severity.INFO : Severity.ERROR,
					status ? "Client-Server communication: started"
							: "Client-Server communication: not started");
			return status;
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			ServerInitLogs.getServerInitLogs().addMessage(Relevance.NEGATIVE,
					Severity.ERROR,
					"Client-Server communication: not started. "+e.getMessage());
			return false;
		}
	}

	/**
	 * Sets service interface IP address.
	 * 
	 * @param interfaceAddress
	 *            - interface IP address
	 */
	public void setInterfaceAddress(String interfaceAddress) {
		this.interfaceAddress = interfaceAddress;
	}

	/**
	 * Sets service port.
	 * 
	 * @param port
	 *            - service port
	 */
	public void setPort(int port) {
		this.port = port;
	}
	
	
	private Timer monitorTimer = null;
	private TimerTask dailyMaintenanceTimerTask = null;
	private boolean isBeeingRestarted = false;
	
	// Schedules a daily restart of the EJB services at 02:15
	private void startMonitorTimer() {
		// check if this server is running in master mode
		ServerSettings configuration = ServerSettings
				.getServerSettingsInstance();
		boolean replicationEnabled = configuration.getConfiguration()
				.getProperty("replication", "disable").equals("enable");
		boolean replicationMaster = configuration.getConfiguration()
				.getProperty("replicationMode", "master").equals("master");
		// Equivalent to replication off or this server being master. A missing replicationMode
		// counts as master.
		if (!replicationEnabled || replicationEnabled && replicationMaster) {
			LocalDateTime currentTime = LocalDateTime.now();
		    // Today's 02:15 local time. At 14:00 the delay runs to tomorrow's 02:15: 12 h 15 min =
		    // 44,100,000 ms. At 01:00 it is 1 h 15 min = 4,500,000 ms.
		    LocalDateTime executionDate = LocalDateTime.of(currentTime.getYear(), currentTime.getMonth(), currentTime.getDayOfMonth(), 2, 15);
		    long initialDelay;
		    if (currentTime.isAfter(executionDate)) {
		    	initialDelay = currentTime.until(executionDate.plusDays(1), ChronoUnit.MILLIS);
		    }
		    else {
		       initialDelay = currentTime.until(executionDate, ChronoUnit.MILLIS);
		    }
			// Prevents a second timer. stopMonitorTimer nulls both fields so the next start
			// schedules again.
			if (monitorTimer == null) {
				monitorTimer = new Timer("EJBD monitor timer");
				
				if (dailyMaintenanceTimerTask == null) {
					dailyMaintenanceTimerTask = new TimerTask() {
	
						@Override
						public void run() {
							// Skips the run if a restart is still in progress.
							if (!isBeeingRestarted) {
								ejbServerWorks = restart();
							}
						}
					};
					// The period is 86,400,000 ms. Fixed-rate timing counts elapsed milliseconds,
					// so after a daylight saving change runs no longer fall at 02:15 wall-clock
					// time.
					monitorTimer.scheduleAtFixedRate(dailyMaintenanceTimerTask, initialDelay, 
							24 // Every 24 hours period
							*60 // 60 minutes per hour
							*60 // 60 seconds per minute
							*1000);// 1000 milliseconds per second
				}
			}
		}
	}

	private void stopMonitorTimer() {
		// The task is cancelled before the timer, and both are cleared so startMonitorTimer can
		// create new ones.
		if (dailyMaintenanceTimerTask != null) {
			dailyMaintenanceTimerTask.cancel();
			dailyMaintenanceTimerTask = null;
		}
		if (monitorTimer != null) {
			monitorTimer.cancel();
			monitorTimer = null;
		}
	}
	
	/**
	 * Restarts the OpenEjb services.
	 * 
	 * @return <b>true</b> if the services were restarted, otherwise
	 *         <b>false</b>
	 */
	public boolean restart() {
		boolean restartResult = false;
        try {
            // Read by the timer task to skip overlapping restarts. Every path below resets it.
            isBeeingRestarted = true;
            if (serviceManager != null) {
                serviceManager.stop();
                serviceManager.init();
                serviceManager.start(false);
                restartResult = true;
                isBeeingRestarted = false;
            } else {
                restartResult = false;
                isBeeingRestarted = false;
            }
        } catch (Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
            restartResult = false;
            isBeeingRestarted = false;
        }
        return restartResult;
    }
}
