/*
 * Coordinates master-slave database replication between this server and one remote partner server.
 * A single controller instance, built by initReplicationController, reaches the partner through a
 * remote EJB lookup over ejbds. It uses that link to check the partner's version and mode and to
 * pass numbered message codes, and it exchanges full database copies as a zip uploaded over FTPS.
 * initReplication blocks on the instance monitor until endProcedure signals that the handshake has
 * ended, while startMaster, startSlave, slaveNeedSync, masterNeedSync and receiveSyncDb are the
 * steps called as the exchange proceeds. Once replication runs, a timer task polls the partner
 * every 30 seconds; if the partner stops answering, it restarts the local server without
 * replication and schedules a second task that waits until the partner allows a re-init.
 */
package com.selvevio.client_server.server.replication;

import com.selvevio.ReleaseInfo;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.dbConnection.DbConnector;
import com.selvevio.client_server.server.ServerSettings;
import com.selvevio.client_server.server.launcher.DerbyDb;
import com.selvevio.client_server.server.launcher.Launcher;
import com.selvevio.client_server.server.launcher.NmpServer;
import com.selvevio.log.NmpLogManager;
import com.selvevio.network.FtpsOperations;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.commons.io.FileUtils;
import org.apache.commons.net.ftp.FTPReply;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * Singleton controller: the static field replication holds the one instance, and all timers, flags
 * and the cached remote connection below belong to it.
 */
public class Replication {

	private Logger logger = NmpLogManager.getLogManager().getServerReplicationLogger();

	//CODES:
	//local server to remote server
	public static final int MESSAGE_START_SLAVE = 400;
	/**
	 * Together with MESSAGE_START_SLAVE these are consecutive codes from 400 to 419. They are sent
	 * to the partner through sendMessageToPartner, and several are also passed to endProcedure,
	 * which reacts to NOT_RECEIVED_SYNC_DB, DB_AUTH_ERROR, SEND_SYNC_DB_ERROR, MASTER_STARTED,
	 * MASTER_NOT_STARTED, SLAVE_DB_READY and SLAVE_STARTED.
	 */
	public static final int MESSAGE_SLAVE_DB_READY = 401;
	public static final int MESSAGE_SLAVE_NEED_SYNC = 402;
	public static final int MESSAGE_SENDING_SYNC_DB = 403;
	public static final int MESSAGE_SLAVE_RECEIVED_SYNC_DB = 404;
	public static final int MESSAGE_NOT_RECEIVED_SYNC_DB = 405;
	public static final int MESSAGE_MASTER_NEED_SYNC = 406;
	public static final int MESSAGE_SENDING_MASTER_URL = 407;
	public static final int MESSAGE_ARE_YOU_ALIVE = 408;
	public static final int MESSAGE_IM_ALIVE = 409;
	public static final int MESSAGE_GET_SERVER_VERSION = 410;
	public static final int MESSAGE_SERVER_VERSION = 411;
	public static final int MESSAGE_MASTER_SYNC_SENT = 412;
	public static final int MESSAGE_SLAVE_SYNC_SENT = 413;
	public static final int MESSAGE_MASTER_RECEIVED_SYNC_DB = 414;
	public static final int MESSAGE_MASTER_STARTED = 415;
	public static final int MESSAGE_SEND_SYNC_DB_ERROR = 416;
	public static final int MESSAGE_MASTER_NOT_STARTED = 417;
	public static final int MESSAGE_SLAVE_STARTED = 418;
	public static final int MESSAGE_DB_AUTH_ERROR = 419;
	
	/**
	 * Mode values compared in checkRemoteServerReplicationMode with the mode the partner reports;
	 * UNKNOWN from the partner makes that check keep asking.
	 */
	public static final int REPLICATION_MODE_UNKNOWN = -1;
	public static final int REPLICATION_MODE_NO_REPLICATION = 0;
	public static final int REPLICATION_MODE_SLAVE = 1;
	public static final int REPLICATION_MODE_MASTER = 2;

	/**
	 * Null before initReplicationController runs and again after destroyReplication, so
	 * getReplicationController can return null.
	 */
	private static Replication replication = null;
	private Launcher launcher = null;
	private boolean serviceMode = false;
	/**
	 * The constructor always replaces UNKNOWN with MASTER or SLAVE, and nothing in this class
	 * changes it afterwards.
	 */
	private int replicationMode = REPLICATION_MODE_UNKNOWN;
	/**
	 * Set true only by startReplicationTesterTimerTask; cleared on sync or start failures and in
	 * stopReplicationServer. It is the result of initReplication and getReplicationStatus, and in
	 * master mode it decides whether stopReplicationServer stops the master database.
	 */
	public boolean replicationTest = false;
	/**
	 * Set true once the partner passed the version and mode checks in
	 * checkRemoteReplicationPartnerServer; cleared when the tester task starts or replication
	 * stops.
	 */
	public boolean readyToInit = false;
	/**
	 * True while checkRemoteReplicationPartnerServer waits for the partner and while the failover
	 * task is waiting; cleared once the partner is ready or the tester task starts.
	 */
	public boolean waitingForRemoteServer = false;
	private String remoteServerIp = null;
	/**
	 * The 4001 default only holds until initReplicationCommander succeeds, which overwrites port,
	 * user and password with the values the partner reports.
	 */
	private int remoteServerFtpsPort = 4001;
	private String remoteServerFtpsUser = null;
	private String remoteServerFtpsPassword = null;
	private int remoteServerCommandPort = -1;
	private String localReplicationInterface = null;
	private int replicationDbPort = -1;

	/**
	 * Cached remote connection shared by every call that talks to the partner;
	 * getReplicationCommander reuses it, and closeReplicationCommander clears it so the next call
	 * reconnects.
	 */
	private InitialContext remoteContext = null;
	private ReplicationCommands replicationCommands = null;

	private Replication(boolean serviceMode, boolean masterMode, 
			String remoteServerIp, int remoteServerCommandPort, String localInterface, int replicationPort) {
		this.serviceMode = serviceMode;
		this.replicationMode = masterMode ? REPLICATION_MODE_MASTER : REPLICATION_MODE_SLAVE;
		this.remoteServerIp = remoteServerIp;
		this.remoteServerCommandPort = remoteServerCommandPort;
		localReplicationInterface = localInterface;
		replicationDbPort = replicationPort;
		logger.info("Init Replication Controller [serviceMode = " + serviceMode +
				", masterMode = " + masterMode + 
				", remoteServerIp = " + remoteServerIp + 
				", remoteServerCommandPort = " + remoteServerCommandPort + 
				", localInterface = " + localInterface +
				", replicationPort = " + replicationPort + 
				"]");
		// The timer must exist before either timer task is scheduled. A Timer created this way
		// runs a non-daemon thread, which stays alive until stopReplicationTimer cancels it during
		// destroyReplication.
		initReplicationTimer();
	}

	/**
	 * Only the first call builds the instance; later calls return it unchanged and ignore their
	 * arguments until destroyReplication clears the static field.
	 */
	public static Replication initReplicationController(boolean serviceMode, boolean masterMode, 
			String remoteServerIp, int remoteServerCommandPort, String localInterface, int replicationPort) {
		if (replication == null)
			replication = new Replication(serviceMode, masterMode, 
					remoteServerIp, remoteServerCommandPort, localInterface, replicationPort);
		return replication;
	}

	public static Replication getReplicationController() {
		return replication;
	}
	
	/**
	 * Only the exact value "enable" counts; a missing key falls back to "disable", and a
	 * differently cased value such as "Enable" also yields false.
	 */
	public static boolean isReplicationEnabled() {
		ServerSettings configuration = ServerSettings.getServerSettingsInstance();
		return configuration.getConfiguration().getProperty("replication", "disable").equals("enable");
	}

	public int getReplicationMode() {
		return replicationMode;
	}

	public void setLauncher(Launcher launcher) {
		this.launcher = launcher;
	}

	/**
	 * Connects to the partner's command server and fetches its FTPS settings; returns true only
	 * when the lookup and all three remote calls succeed, and false on any exception.
	 */
	private boolean initReplicationCommander()
	{
		// These are JVM-wide system properties, set again on every connection attempt, so they
		// affect every openejb client in the process.
		System.setProperty("openejb.client.enabledCipherSuites",
		"TLS_RSA_WITH_AES_256_CBC_SHA," + "TLS_RSA_WITH_AES_128_CBC_SHA");

		System.setProperty("openejb.client.connectionpool.size", "5");
		System.setProperty("openejb.client.connectionpool.timeout", "5000");
		
		Properties properties = new Properties();
		properties.setProperty(Context.INITIAL_CONTEXT_FACTORY,"org.apache.openejb.client.RemoteInitialContextFactory");
		properties.setProperty("openejb.embedded.initialcontext.close", "DESTROY");
		properties.setProperty(Context.PROVIDER_URL, "ejbds://" + remoteServerIp + ":" + remoteServerCommandPort);
		
		try
		{
			logger.info("remote replication: " + "ejbds://" + remoteServerIp + ":" + remoteServerCommandPort);
			remoteContext = new InitialContext(properties);
			// The three calls that follow fill the credentials uploadSyncFile later uses to push
			// the zipped database to the partner.
			replicationCommands = (ReplicationCommands)remoteContext.lookup("ReplicationCommandsBeanRemote");
			remoteServerFtpsPort =  replicationCommands.getRemoteServerFtpPort();
			remoteServerFtpsUser =  replicationCommands.getRemoteServerFtpUser();
			remoteServerFtpsPassword =  replicationCommands.getRemoteServerFtpPassword();
			logger.info("remote FTPS: [remoteServerFtpsPort = " + remoteServerFtpsPort + ", " +
					"remoteServerFtpsUser = " + remoteServerFtpsUser + ", " +
					"remoteServerFtpsPassword = **********");
			return true;
		}
		catch (Exception e)
		{
			logger.severe(e.getMessage());
			return false;
		}
	}

	/**
	 * Returns the cached proxy when both the context and the proxy are already set. Otherwise it
	 * first makes up to three connection attempts through initReplicationCommander, stopping at
	 * the first success. Every caller treats a null result as "partner unreachable".
	 */
	private ReplicationCommands getReplicationCommander() {
		boolean test = true;
		if (remoteContext == null || replicationCommands == null) {
			for (int i = 0; i < 3; i++) {
				test = initReplicationCommander();
				if (test)
					break;
			}
			test = false;
		}
		if (!test) {
			logger.severe("could not init connection to remote replication server");
			return null;
		}
		return replicationCommands;
	}

	/**
	 * Resets the cached connection so the failover restart and destroyReplication start from a
	 * fresh lookup. If close throws, the exception is only logged and both fields keep their
	 * values.
	 */
	private void closeReplicationCommander() {
		try {
			if (remoteContext != null) {
				remoteContext.close();
				remoteContext = null;
			}
			replicationCommands = null;
			logger.info("close connection to remote replication server");
		}
		catch (Exception e) {
			logger.severe(e.getMessage());
		}
	}
	
	/**
	 * Cancels both timer tasks before the timer itself, then drops the remote connection, and
	 * finally clears the singleton so a later initReplicationController builds a new instance with
	 * a new timer.
	 */
	public void destroyReplication() {
		logger.info("stop replication");
		
		stopReplicationTesterTimerTask(); 
		
		stopReplicationFailoverTimerTask();
		
		stopReplicationTimer();

		closeReplicationCommander(); 

		replication = null;
	}


	/**
	 * Guarded by this instance's monitor: initReplication waits on it and endProcedure sets it and
	 * calls notifyAll.
	 */
	private boolean procedureEnded = false;

	/**
	 * Blocking handshake with the partner. It checks the partner first, then on the master sends
	 * the start command, and then waits until endProcedure ends the procedure; the result is
	 * replicationTest as left by the steps that ran meanwhile.
	 */
	public boolean initReplication() {
		logger.info("initReplication");
		// Reset before the partner check so that a flag left true by an earlier run cannot let the
		// wait below return at once.
		synchronized (this) {
			procedureEnded = false;
		}

		boolean remoteServerStatus = checkRemoteReplicationPartnerServer();

		if (remoteServerStatus) {
			// Only the master starts the exchange; the slave side just waits here until the steps
			// triggered by the master's messages reach endProcedure.
			if (replicationMode == REPLICATION_MODE_MASTER) {
				logger.info("sending start slave command to remote server");
				logMessage("Sending start slave command to remote server, " +
						"please wait...", 2);
				try {
					// One-second pause before sending the start command; an interruption is only
					// logged and the command is still sent.
					Thread.sleep(1000);
				} catch (Exception e) {
					logger.severe(e.getMessage());
				}
				sendMessageToPartner(MESSAGE_START_SLAVE);
			}

			synchronized (this) {
				try {
					// The loop guards against spurious wakeups: only endProcedure setting
					// procedureEnded ends it, which happens for every code except
					// MESSAGE_SLAVE_DB_READY. When the partner check failed, this wait is skipped
					// entirely.
					logger.fine("waiting to finish the replication init procedure...");
					//wait for slave start
					//wait for remote db sync
					//wait for master db start
					//wait for slave db start
					while (!procedureEnded)
						this.wait();
					logger.fine("the replication init procedure finished...");
				} catch (InterruptedException ex) {
					logger.severe(ex.getMessage());
				}
			}
		}
		else {
			logger.severe("remoteServerStatus = " + remoteServerStatus);
		}

		logger.info("initReplicationStatus = " + replicationTest);
		// True only if startReplicationTesterTimerTask ran before the wait ended, as in the
		// MESSAGE_MASTER_STARTED path.
		return replicationTest;
	}

	/**
	 * Master-side step that starts the master replication database and picks the next action from
	 * the returned status. Going by the branches below, null means started, code 0 means out of
	 * sync with the detail text in element 1, code 1 means not started, and code 2 means already
	 * started.
	 */
	public void startMaster() {
		logger.info("start master");
		
		Object[] status = null;
		// Up to 10 attempts with a 5-second pause after each unresolved one, so about 50 seconds
		// of waiting before giving up with the last status.
		for (int i = 0; i < 10; i++) {
			logger.fine("starting master database (ret " + i + ")");
			status = DbConnector.getDbConnectorInstance().startMasterReplicationServer(remoteServerIp, replicationDbPort);
			logger.fine("status (ret " + i + ") = " + (status == null ? 
					"OK" : status[0] + " -> " + status[1]));
			// Statuses null, 0 and 2 end the retries; only other codes, such as 1, are retried.
			if (status == null || (status != null && ((Integer)status[0]).intValue() == 0) || 
					(status != null && ((Integer)status[0]).intValue() == 2))
				//db status known, stop retrying
				break;
			try {
				//wait 5sec and try again
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				logger.severe(e.getMessage());
			}
		}

		logger.info("master database status = " + (status == null ? 
				"OK" : status[0] + " -> " + status[1]));
		
		// An already running master database is left alone, and no partner message or endProcedure
		// call follows from this branch.
		if (status != null && status.length == 2 && ((Integer)status[0]).intValue() == 2) {
			//master db already started
			logger.info("Master received 'start master db' request, but the master database is already started... ignore!");
		}
		else {
			logMessage("Slave replication server is ready...", 6);
			logger.info("Slave replication server is ready...");
			
			logMessage("Starting master replication server...", 2);
			logger.info("Starting master replication server...");

			//check if master is ok, send event to slave
			if (status == null) {
				//master started
				//notify slave that master started
				logger.info("Master replication server started. Notify slave server.");
				// The slave is told first, then the tester task starts; that task sets
				// replicationTest and calls endProcedure, which releases initReplication.
				sendMessageToPartner(MESSAGE_MASTER_STARTED);
				startReplicationTesterTimerTask(MESSAGE_MASTER_STARTED);
			}
			else if (status.length == 2 && ((Integer)status[0]).intValue() == 0) {
				//slave or master needs sync
				replicationTest = false;

				// The launcher status view is refreshed only while its shell exists and is not
				// disposed, which is the same guard used for every launcher UI call in this class.
				if (launcher != null && launcher.sh != null && !launcher.sh.isDisposed())
					launcher.updateReplicationStatus();

				String out_of_sync_message = (String)status[1];

				try {
					logMessage("Master/Slave out of sync...", 2);
					logger.info("Master/Slave out of sync. Synchronization needed. " +
							"(status = " + out_of_sync_message + ")");

					String master_log_no = null, slave_log_no = null;
					try {
						// Cuts the two log instants out of the database error text. With
						// "...master log instant is 5:1200, whereas the slave log instant is
						// 4:900. This is fatal..." this gives "5:1200" and "4:900". If a marker is
						// missing, substring throws and both stay null.
						master_log_no = out_of_sync_message.substring(out_of_sync_message.indexOf("master " +
								"log instant is ") + "master log instant is ".length(), out_of_sync_message.indexOf(", whereas"));
						logger.fine("master_log_no = " + master_log_no);
						slave_log_no = out_of_sync_message.substring(out_of_sync_message.indexOf("the slave log " +
								"instant is ") + "the slave log instant is ".length(), out_of_sync_message.indexOf(". This is fatal"));
						logger.fine("slave_log_no = " + slave_log_no);
					}
					catch (Exception e) {
						logger.severe("could not get master/slave log number (" + e.getMessage() + ")");
					}
					logger.info("MASTER: local database log instant is: " + master_log_no + 
							", remote database log instant is: " + slave_log_no);
					logMessage("Master (local) database log instant is: " + master_log_no + 
							", slave (remote) database log instant is: " + slave_log_no, 2);

					// YES selects the master (local) database; it stays the default when the
					// automatic choice cannot parse the numbers.
					int response = SWT.YES;

					//display selection dialog and set if master or slave
					//is choosed
					ServerSettings configuration = ServerSettings.getServerSettingsInstance();
					boolean automatedGuiDbFailover = 
						configuration.getConfiguration().getProperty("replicationDbFailoverAutoGuiMode", "false").equals("true");
					// An automatic choice is made in service mode, or in GUI mode when
					// replicationDbFailoverAutoGuiMode is "true"; otherwise the user is asked
					// below.
					if (serviceMode || (!serviceMode && automatedGuiDbFailover)) {
						try {
							String replicationDbFailoverMode = configuration.getConfiguration().getProperty(
									"replicationDbFailoverMode", "0");
							logger.info("replicationDbFailoverMode = " + replicationDbFailoverMode);
							
							// Mode "0" compares the log instants, "1" forces the master database
							// and "2" forces the slave database; any other value keeps the YES
							// default.
							if (replicationDbFailoverMode.equals("0")) {
								//get master db instance number and slave db instance number
								//decide using this numbers - higher is the best

								if (master_log_no != null && !master_log_no.equals(null) && master_log_no.indexOf(":") != -1 && 
										slave_log_no != null && !slave_log_no.equals(null) && slave_log_no.indexOf(":") != -1) {
									// Only values with exactly one colon give two parts; anything
									// else is logged and keeps YES.
									String[] master_log_no_tmp = master_log_no.split(":");
									String[] slave_log_no_tmp = slave_log_no.split(":");
									
									if (master_log_no_tmp != null && master_log_no_tmp.length == 2 && 
											slave_log_no_tmp != null && slave_log_no_tmp.length == 2) {
										// Non-numeric parts, or parts beyond the int range, make
										// parseInt throw; the catch below logs it and the response
										// stays YES.
										long masterNo1 = Integer.parseInt(master_log_no_tmp[0]);
										long masterNo2 = Integer.parseInt(master_log_no_tmp[1]);
										logger.finest("parsed master log no = " + masterNo1 + " : " + masterNo2);
										
										long slaveNo1 = Integer.parseInt(slave_log_no_tmp[0]);
										long slaveNo2 = Integer.parseInt(slave_log_no_tmp[1]);
										logger.finest("parsed slave log no = " + slaveNo1 + " : " + slaveNo2);
										
										// The first number decides, and the second only breaks a
										// tie. For example, 5:1200 against 4:900 picks master
										// (YES), 5:1200 against 5:1300 picks slave (NO), and equal
										// instants pick master.
										if (masterNo1 > slaveNo1) {
											response = SWT.YES;
											logger.finest("auto-choose main db for replication [1] -> master");
										}
										else if (masterNo1 < slaveNo1) {
											response = SWT.NO;
											logger.finest("auto-choose main db for replication [1] -> slave");
										}
										else if (masterNo2 > slaveNo2) {
											response = SWT.YES;
											logger.finest("auto-choose main db for replication [2] -> master");
										}
										else if (masterNo2 < slaveNo2) {
											response = SWT.NO;
											logger.finest("auto-choose main db for replication [2] -> slave");
										}
										else {
											response = SWT.YES;
											logger.finest("auto-choose main db for replication [master=slave] -> master");
										}
									}
									else {
										logger.severe("could not parse master/slave log numbers " +
												"(masterLogNo = " + master_log_no + ", " +
												"slaveLogNo = " + slave_log_no + ")");
									}
									
								}
								else {
									logger.severe("could not parse master/slave log numbers " +
											"(masterLogNo = " + master_log_no + ", " +
											"slaveLogNo = " + slave_log_no + ")");
								}
							}
							else if (replicationDbFailoverMode.equals("1")) {
								//use master db for replication failover
								response = SWT.YES;
							}
							else if (replicationDbFailoverMode.equals("2")) {
								//use slave db for replication failover
								response = SWT.NO;
							}
						} catch (Exception e) {
							logger.severe("could not read replicationDbFailoverMode " +
									"(" + e.getMessage() + ")");
						}
					}


					if (serviceMode) {
						logger.info("NMP Server in service/daemon mode");
					}
					else {
						logger.info("NMP Server not in service/daemon mode");
						
						if (automatedGuiDbFailover) {
							logger.info("auto-select failover mechanism in GUI mode");
						}
						else {
							String message = "The master and slave databases are out of " +
							"sync.\nChoose which database should be used to synchronize " +
							"master and slave servers.\nPress [YES] for master database and " +
							"[NO] for slave database.";
	
							message = message + "\n\nMaster (local) database instance number:\t" + 
							master_log_no + " - [YES] button" + "\nSlave (remote) database instance number:\t" + 
							slave_log_no + " - [NO] button";
	
							message = message + "\n\nIn most cases the higher instance number means " +
							"most recent database.";
							
							// Without an open launcher shell this returns -1, which matches
							// neither YES nor NO, so neither sync path below runs.
							response = displayOutOfSyncMesage(message);
	
							logger.info("MASTER: User choosed (response = " + response + ") " + 
									(response == SWT.YES ? "master" : "slave") + 
									" database for replication");
						}
					}
					
					// YES keeps the local database and pushes it to the slave; NO stops the local
					// master so the slave's database can be pulled here.
					if (response == SWT.YES) {
						logger.info("MASTER: Choosing master (local) database as a " +
								"master database for replication. Slave needs sync.");

						logMessage("Choosing master (local) database as a " +
								"master database for replication...", 2);

						//if master has selected, check slave for db sync needed
						slaveNeedSync();
					}
					else if (response == SWT.NO) {
						logger.info("MASTER: Choosing slave (remote) database as a " +
								"master database for replication. Master needs sync.");

						logMessage("Choosing slave (remote) database as a " +
								"master database for replication...", 2);

						//if slave selected then ask to get sync.db zip from slave and
						//run replication
						masterNeedSync();
					}
				}
				catch (Exception e) {
					logger.severe(e.getMessage());
				}
			}
			else if (status.length == 2 && ((Integer)status[0]).intValue() == 1) {
				//master is not run
				logger.severe("Master not started. Database error.");

				// Status code 1: replication is marked as not running and the waiting
				// initReplication is released with MESSAGE_MASTER_NOT_STARTED.
				replicationTest = false;

				if (launcher != null && launcher.sh != null && !launcher.sh.isDisposed())
					launcher.updateReplicationStatus();

				endProcedure(MESSAGE_MASTER_NOT_STARTED);
			}
		}
	}

	/**
	 * Slave-side step run when the master asks for a slave start. The calling thread blocks while
	 * starting the slave database, and a helper thread reports the outcome to the master 10
	 * seconds later.
	 */
	public void startSlave() {
		//start slave db (with sync if required)
		//wait when slave db started
		//reply to master with status/event (own code)
		ServerSettings configuration = ServerSettings.getServerSettingsInstance();
		// The database password comes from the local settings and is handed to DerbyDb before the
		// slave database is started.
		String dbPass = configuration.getConfiguration().getProperty("dbPass");
		logger.fine("set database password from local properties **********");
		DerbyDb.setDbPassword(dbPass);

		// One-element holder so the reporting thread can read the status that the blocking start
		// call below stores.
		final Object[] test = new Object[1];

		new Thread(
				new Runnable() {
					public void run() {

						logger.fine("waiting for slave database status...");
						try {
							// Fixed 10-second delay before the status is read; an interruption
							// only shortens it and is logged.
							Thread.sleep(10000);
						} catch (InterruptedException e) {
							logger.severe("error while waiting for slave database status..." + e.getMessage());
						}

						logger.info("start slave status = " + (test[0] != null ? 
								(((Object[])test[0])[0] + ":" + ((Object[])test[0])[1]) : "no status"));

						int message = MESSAGE_SLAVE_NEED_SYNC;
						// The status array carries a Boolean success flag in element 0 and an
						// Integer code in element 1. A null status or a true flag means the
						// database is ready, false with code 1 is an authentication error, and any
						// other failure means the databases are out of sync.
						if (test[0] == null || ((Boolean)((Object[])test[0])[0]).booleanValue()) {
							//no error or db ok
							logger.info("slave database ready");
							message = MESSAGE_SLAVE_DB_READY;
							// SLAVE_DB_READY does not release initReplication, so the slave keeps
							// waiting after reporting it; the message is still sent to the master
							// below.
							endProcedure(MESSAGE_SLAVE_DB_READY);
						}
						else if (!((Boolean)((Object[])test[0])[0]).booleanValue() && ((Integer)((Object[])test[0])[1]).intValue() == 1) {
							logger.severe("slave database not started, wrong password");
							message = MESSAGE_DB_AUTH_ERROR;
							logMessage("Database authentication error...", 3);
						}
						else {
							logger.info("slave database needs sync");
							message = MESSAGE_SLAVE_NEED_SYNC;
							logMessage("Master/Slave out of sync...", 2);
						}

						logger.info("slave database status code = " + message);
						sendMessageToPartner(message);

						// The authentication error is sent first and then ends the procedure with
						// -1, which logs the generic error and wakes initReplication.
						if (message == MESSAGE_DB_AUTH_ERROR) {
							endProcedure(-1);
						}
					}
				}
		).start();


		// The launcher's stop button is disabled while the slave database starts; endProcedure
		// enables it again.
		if (launcher != null && launcher.sh != null && !launcher.sh.isDisposed())
			launcher.setStopButtonStatus(false);

		//start slave db, the thread above reports its status to master
		logger.info("Trying to start slave replication database server, please wait...");
		logMessage("Trying to start slave replication database server, please wait...", 2);
		// This call blocks until the database reports back; its result is what the helper thread
		// above reads.
		test[0] = DbConnector.getDbConnectorInstance().startSlaveReplicationServer(
				localReplicationInterface, replicationDbPort);

		logger.info("Slave replication database status = " + (test[0] != null ? 
				(((Object[])test[0])[0] + ":" + ((Object[])test[0])[1]) : "no status"));
	}

	/**
	 * Tears down the database side of replication and resets the shared flags. Unlike
	 * destroyReplication it cancels only the tester task and keeps the timer and the remote
	 * connection.
	 */
	public void stopReplicationServer() {
		logger.info("stop replication");
		stopReplicationTesterTimerTask();

		// On the master, the master database is stopped only when replication had been confirmed;
		// on the slave, the slave database is stopped in every case.
		if (replicationMode == REPLICATION_MODE_MASTER) {
			//check that if replication was initialized then stop master
			if (replicationTest)
				DbConnector.getDbConnectorInstance().stopMasterReplicationServer(remoteServerIp, replicationDbPort);
		}
		else {
			//stop slave
			DbConnector.getDbConnectorInstance().stopSlaveReplicationServer(remoteServerIp, replicationDbPort);
		}

		// Clears the partner state so a following initReplication starts from a clean set of flags
		// and a fresh master URL.
		masterUrl = null;
		replicationTest = false;
		readyToInit = false;
		waitingForRemoteServer = false;

		if (launcher != null && launcher.sh != null && !launcher.sh.isDisposed())
			launcher.updateReplicationStatus();

		logger.info("replication stopped");
	}

	/**
	 * Return replication test status (OK if replication is initiated).
	 * 
	 * @return boolean replication test status
	 */
	public boolean getReplicationStatus() {
		return replicationTest;
	}

	/**
	 * Delegates the YES/NO dialog to the launcher and returns its answer, or -1 when no open
	 * launcher shell exists.
	 */
	private int displayOutOfSyncMesage(final String message) {
		if (launcher != null && launcher.sh != null && !launcher.sh.isDisposed()) {
			int response = launcher.displayOutOfSyncMessage(message); 
			
			return response;
		}
		return -1;
	}

	/**
	 * Local master database needs a sync from the remote slave server.
	 */
	private void masterNeedSync() {
		// Order matters: the master replication database and then the server database are stopped
		// before the slave is asked for its copy, so the local database files are no longer in use
		// when receiveSyncDb replaces them.
		logger.info("master needs sync");
		//stop master replication
		DbConnector.getDbConnectorInstance().stopMasterReplicationServer(remoteServerIp, replicationDbPort);

		//stop server database
		DerbyDb.derbyInstance().stopNmpServerDatabase();

		//ask the remote server to send its database sync
		logger.info("getting database sync from slave server...");
		logMessage("Getting database sync from slave server...", 2);
		
		sendMessageToPartner(MESSAGE_MASTER_NEED_SYNC);
	}

	/**
	 * Remote slave database needs a sync from this master server.
	 */
	public void slaveNeedSync() {
		// Master-side push of the local database. The master database is frozen, the partner is
		// told a sync is coming, and the zip is uploaded; the partner is then told it was sent, or
		// on failure the database is unfrozen and the error is reported to both sides.
		logger.info("slave needs sync");
		DbConnector.getDbConnectorInstance().serverDisabled = false;
		//freez master database
		boolean testFreez = DbConnector.getDbConnectorInstance().freezMasterReplicationServer();

		if (testFreez) {
			// The partner is warned before the upload starts, which on that side leads to
			// receivingSyncDb.
			sendMessageToPartner(MESSAGE_SENDING_SYNC_DB);
			logger.severe("master db freezed, sending sync to slave");
			//zip db and send it to remote server via ftps
			boolean syncTest = sendSyncDb();
			if (syncTest) {
				logger.info("sync sent to slave");
				//notify slave that the sync was sent
				sendMessageToPartner(MESSAGE_MASTER_SYNC_SENT);
			}
			else {
				logger.severe("failed to send sync to slave, try to unfreez");
				// Unfreezing on failure returns the master database to service, because no sync
				// will follow.
				DbConnector.getDbConnectorInstance().unfreezMasterReplicationServer();

				sendMessageToPartner(MESSAGE_SEND_SYNC_DB_ERROR);
				endProcedure(MESSAGE_SEND_SYNC_DB_ERROR);
			}
		}
		else {
			logger.severe("failed to freez master db, try to unfreez");

			DbConnector.getDbConnectorInstance().unfreezMasterReplicationServer();

			sendMessageToPartner(MESSAGE_SEND_SYNC_DB_ERROR);
			endProcedure(MESSAGE_SEND_SYNC_DB_ERROR);
		}
	}

	/**
	 * Slave-side counterpart of slaveNeedSync, used when the master chose the slave database. It
	 * sends the same messages but does not freeze anything first.
	 */
	public void sendSyncToMaster() {
		logger.info("sending sync to master");
		sendMessageToPartner(MESSAGE_SENDING_SYNC_DB);
		//zip db
		//send it to remote server via ftps
		boolean syncTest = sendSyncDb();
		if (syncTest) {
			logger.info("sync sent to master");
			sendMessageToPartner(MESSAGE_SLAVE_SYNC_SENT);
		}
		else {
			logger.severe("failed to send sync to master");
			sendMessageToPartner(MESSAGE_SEND_SYNC_DB_ERROR);
			endProcedure(MESSAGE_SEND_SYNC_DB_ERROR);
		}
	}

	/**
	 * Zips the local database folder into tmp.zip under the application data path and uploads it;
	 * returns true only when both steps succeed.
	 */
	private boolean sendSyncDb() {
		//compress db
		//send zip db file via ftps
		logger.info("sending database sync to remote server...");

		logMessage("Sending database sync to remote server...", 2);
		String tmp_file = ApplicationLogic.getApplicationLogicInstance().getAppDataPath() + "/tmp.zip";

		boolean zipTest = zipDbFiles(tmp_file);
		if (zipTest) {
			try {
				File file = new File(tmp_file);
				logger.fine("sending file: " + file.getAbsolutePath());
				boolean test = uploadSyncFile(file);
				//remove temp zip file
				file.delete();
				if (test) {
					logger.info("database sync sent to remote server");
					logMessage("Database sync sent to remote server...", 6);
					return true;
				}
				else {
					logger.severe("database sync not sent to remote server");
					logMessage("Error during database sync sending to remote server...", 3);
					return false;
				}
			}
			catch (Exception ex) {
				logger.severe("error during database sync sending to remote server, "+ ex.getMessage());
				logMessage("Error during database sync sending to remote server...", 3);
				return false;
			}
		}
		else {
			logger.severe("error during database sync sending to remote server, database compression failed");
			logMessage("Error during database sync sending to remote server...", 3);
			return false;
		}
	}

	/**
	 * Only logs and updates the launcher; the actual import happens in receiveSyncDb once the
	 * sender reports the upload as finished.
	 */
	public void receivingSyncDb() {
		logger.info("receiving database sync from remote server...");
		logMessage("Receiving database sync from remote server...", 2);
		//nothing to do
	}

	/**
	 * Replaces the local database with the uploaded copy and tells the partner the outcome. The
	 * masterServer flag only selects which confirmation code is sent.
	 */
	public boolean receiveSyncDb(boolean masterServer) {
		logger.info("importing received database sync...");
		logMessage("Received database sync...", 6);

		//remove old database
		logMessage("Importing received database sync...", 2);

		final File currentDb = new File(ApplicationLogic.getApplicationLogicInstance().getAppDataPath() + "/database");
		logger.fine("removing existing database (" + currentDb.getAbsolutePath() + ")");

		// The existing database folder is deleted before the archive is opened, so if unzipping
		// fails the folder is already gone.
		boolean deleteTest = deleteDirectory(currentDb);

		logger.fine("existing database " + (deleteTest ? "removed" : "not removed"));

		//uncompress 'sync.db' from ftp folder
		//remove sync.db
		//return true
		boolean test = false;
		try {
			// Reads the FTP/sync.db file under the application data path, which is the name
			// uploadSyncFile stores on the receiving side; the file is deleted after extraction.
			String fileName = ApplicationLogic.getApplicationLogicInstance().getAppDataPath() + "/FTP/sync.db";
			File file = new File(fileName);
			test = unzipDir(fileName);
			file.delete();
		} catch (Exception e) {
			logger.severe(e.getMessage());
			test = false;
		}

		if (test) {
			//read database password
			logger.info("reading database password");
			// The imported database brings its own db.properties, so the password is reloaded from
			// it before the import counts as complete.
			boolean loadPasswordTest = readDbPassword();
			if (loadPasswordTest) {
				logger.info("database sync imported");
				logMessage("Database sync successfully imported...", 6);
				
				if (masterServer)
					sendMessageToPartner(MESSAGE_MASTER_RECEIVED_SYNC_DB);
				else
					sendMessageToPartner(MESSAGE_SLAVE_RECEIVED_SYNC_DB);
			}
			else {
				logger.severe("database password not read, database sync not imported");
				logMessage("Error during database sync, no db password...", 3);
				
				sendMessageToPartner(MESSAGE_NOT_RECEIVED_SYNC_DB);
				endProcedure(MESSAGE_NOT_RECEIVED_SYNC_DB);
			}
		}
		else {
			logger.severe("database sync not imported");
			logMessage("Error during database sync...", 3);
			
			sendMessageToPartner(MESSAGE_NOT_RECEIVED_SYNC_DB);
			endProcedure(MESSAGE_NOT_RECEIVED_SYNC_DB);
		}

		// Returns the unzip result alone, so callers see true even when the password step failed
		// and the failure message was already sent.
		return test;
	}

	/**
	 * Blocks until the partner answers, passes the version and mode checks, and reports itself
	 * ready to init, or until the user cancels the wait dialog. Without an open launcher shell
	 * there is no dialog, so the waiting loops can only end through the partner.
	 */
	private boolean checkRemoteReplicationPartnerServer() {
		//connect to remote command server - check if remote server ready
		//for replication, check version of remote server
		//check replication mode on remote server
		final boolean[] remoteReady = new boolean[1];
		final boolean[] commanderStatus = new boolean[1];

		// Starts true and is set false only by the dialog's dispose listener; both waiting loops
		// stop as soon as it turns false.
		final boolean[] guiRunning = new boolean[] {true};

		waitingForRemoteServer = true;
		logger.info("waiting for remote replication partner server...");
		logMessage("Waiting for remote replication partner server...", 2);

		final Shell[] shell = new Shell[1];

		if (launcher != null && launcher.sh != null && !launcher.sh.isDisposed()) {
			// syncExec runs on the UI thread and returns only after the dialog is open, so the
			// waiting loops below start with the dialog visible.
			launcher.sh.getDisplay().syncExec(new Runnable() {
				public void run() {
					shell[0] = new Shell(launcher.sh, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
					shell[0].setLayout(new GridLayout());
					shell[0].addDisposeListener(new DisposeListener() {
						public void widgetDisposed(DisposeEvent e) {
							guiRunning[0] = false;
						}
					});

					//message
					Label l = new Label(shell[0], SWT.NONE);
					l.setText("Waiting for remote replication partner server...");
					l.setLayoutData(new GridData());

					//progress bar - INDETERMINATE
					ProgressBar pb = new ProgressBar(shell[0], SWT.HORIZONTAL | SWT.INDETERMINATE);
					pb.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

					//cancel button
					Button btCancel = new Button(shell[0], SWT.PUSH);
					btCancel.setText("Cancel");
					btCancel.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
					btCancel.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							// Closing the shell disposes it, which fires the dispose listener and
							// ends the waiting loops.
							shell[0].close();
						}
					});

					shell[0].pack();
					shell[0].open();
				}
			});
		}


		// Retries the connection once per second with no attempt limit; only success or cancelling
		// ends the loop.
		while (!commanderStatus[0] && guiRunning[0]) {
			commanderStatus[0] = initReplicationCommander();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				logger.severe(e.getMessage());
			}
		}

		if (commanderStatus[0] && guiRunning[0]) {

			boolean remoteVersionTest = checkRemoteServerVersion();
			logger.fine("remote server version status = " + remoteVersionTest);

			// The mode check runs only after the version check passed, since that check can wait
			// up to ten minutes on its own.
			boolean remoteServerReplicationModeStatus = 
				remoteVersionTest ? checkRemoteServerReplicationMode() : false;
			logger.fine("remote server replication mode status = " + 
					remoteServerReplicationModeStatus);

			if (remoteVersionTest && remoteServerReplicationModeStatus) {
				//set readyToInit status
				readyToInit = true;
				logMessage("Local server ready to init replication...", 6);

				//wait until the remote server is ready to init
				while (!remoteReady[0] && guiRunning[0]) {
					// Polls the partner once per second until it also reports readiness, or until
					// the dialog is closed.
					remoteReady[0] = isRemoteReadyToInit();
					logger.finest("is remote ready to init = " + remoteReady[0]);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						logger.severe(e.getMessage());
					}
				}
			}
		}

		if (remoteReady[0]) {
			waitingForRemoteServer = false;
			logger.info("remote replication partner server ready...");
			logMessage("Remote replication partner server ready...", 6);
		}
		else {
			logger.severe("remote replication partner server not ready...");
			logMessage("Remote replication partner server not ready...", 3);
		}
		
		//update replication status
		remoteStatus = remoteReady[0];
		
		
		// The dialog is closed on the UI thread in every outcome, and the launcher status is then
		// refreshed from remoteStatus.
		if (launcher != null && launcher.sh != null && !launcher.sh.isDisposed()) {
			launcher.sh.getDisplay().syncExec(new Runnable() {
				public void run() {
					if (shell[0] != null && !shell[0].isDisposed())
						shell[0].close();
				}
			});

			launcher.updateReplicationStatus();
		}

		return remoteReady[0];
	}
	
	/**
	 * Last known reachability of the partner, written by checkRemoteReplicationPartnerServer and
	 * isRemoteReplicationAlive.
	 */
	public boolean remoteStatus = false;

	/**
	 * Up to 4 remote calls with 10 seconds between failed ones, so a dead partner costs about 30
	 * seconds of waiting plus the call time. An exception or a missing connection counts as not
	 * alive.
	 */
	public boolean isRemoteReplicationAlive() {
		int tries = 4;
		int counter = 0;
		boolean test = false;

		while (!test) {
			try {
				ReplicationCommands replicationCommands = getReplicationCommander();
				if (replicationCommands != null) {
					test = replicationCommands.isRemoteReplicationAlive();
					logger.finest("is remote replication server alive (" + counter + ") = " + test);
				}
			} catch (Exception e) {
				logger.severe("remote replication server not alive (" + counter + ")," +
						e.getMessage());
				test = false;
			}
			counter ++;
			if (counter == tries || test)
				break;
			try {
				Thread.sleep(10000);
			} catch (InterruptedException e) {
				logger.severe(e.getMessage());
			}
		}
		
		remoteStatus = test;
		
		if (launcher != null && launcher.sh != null && !launcher.sh.isDisposed())
			launcher.updateReplicationStatus();
		
		logger.info("remote replication server alive = " + test);

		return test;
	}

	/**
	 * Any exception or missing connection counts as not ready, so the polling loop in
	 * checkRemoteReplicationPartnerServer simply keeps trying.
	 */
	private boolean isRemoteReadyToInit() {
		boolean test;
		try {
			ReplicationCommands replicationCommands = getReplicationCommander();
			if (replicationCommands != null) {
				test = replicationCommands.areYouReadyToInit();
			}
			else {
				test = false;
			}
		} catch (Exception e) {
			logger.severe("isRemoteReadyToInit check failed (" + e.getMessage() + ")");
			test = false;
		}
		logger.info("remote ready to Init replication = " + test);
		return test;
	}

	/**
	 * Used by the failover task; failures count as not ready, and the task then tries again on its
	 * next run 30 seconds later.
	 */
	private boolean isRemoteReadyToReInitReplication() {
		boolean test;
		try {
			ReplicationCommands replicationCommands = getReplicationCommander();
			if (replicationCommands != null) {
				test = replicationCommands.areYouReadyToReInitReplication();
			}
			else {
				test = false;
			}
		} catch (Exception e) {
			logger.severe("isRemoteReadyToReInitReplication check failed (" + e.getMessage() + ")");
			test = false;
		}
		return test;
	}

	/**
	 * The versions must match as exact strings, so for example "2.1" and "2.1.0" count as
	 * different; a missing connection or an exception also fails the check.
	 */
	private boolean checkRemoteServerVersion() {
		logger.info("checking remote server version...");
		logMessage("Checking remote server version...", 2);
		try {
			ReplicationCommands replicationCommands = getReplicationCommander();
			if (replicationCommands != null) {
				String remoteVersion = replicationCommands.getRemoteServerVersion();
				String localVersion = ReleaseInfo.getReleaseInfo().getProductVersion();
				if (localVersion.equals(remoteVersion)) {
					logger.info("remote server version correct (" + remoteVersion + ")");
					logMessage("Remote server version correct (" + remoteVersion + ")...", 
							6);
					return true;
				}
				else {
					logger.severe("remote server version is different then local server version (" + 
							remoteVersion + " != " + localVersion + ")");
					logMessage("Remote server version is different then local server version (" + 
							remoteVersion + " != " + localVersion + ")...", 
							3);
					logMessage("Master and slave server version must be the same to start the " +
									"replication procedure...", 
											3);
					return false;
				}
			}
			else {
				logger.severe("checking remote server version failed");
				logMessage("Checking remote server version failed...", 
						3);
				return false;
			}
		} catch (Exception e) {
			logger.severe("checking remote server version failed (" + e.getMessage() + ")");
			logMessage("Checking remote server version failed...", 
					3);
			return false;
		}
	}

	/**
	 * Asks the partner for its mode, and repeats every 10 seconds while it reports UNKNOWN. After
	 * 60 repeats, about 600 seconds, it gives up with UNKNOWN. Only one master paired with one
	 * slave passes.
	 */
	private boolean checkRemoteServerReplicationMode() {
		logger.info("checking remote server replication mode...");
		logMessage("Checking remote server replication mode...", 2);
		try {
			ReplicationCommands replicationCommands = getReplicationCommander();
			if (replicationCommands != null) {
				int tries = 60;
				int counter = 0;
				int remoteMode = replicationCommands.getRemoteReplicationMode();
				
				while (remoteMode == REPLICATION_MODE_UNKNOWN) {
					if (counter == tries) {
						//give up, remote mode stays unknown
						remoteMode = REPLICATION_MODE_UNKNOWN;
						break;
					}
					try {
						//wait a while and ask again
						Thread.sleep(10000);
					} catch (Exception e) {
					}
					
					remoteMode = replicationCommands.getRemoteReplicationMode();
					counter ++;
				}
				
				int localMode = replicationMode;

				String remoteReplicationModeString = "unknown";
				switch (remoteMode) {
				case REPLICATION_MODE_UNKNOWN:
					remoteReplicationModeString = "unknown";
					break;
				case REPLICATION_MODE_NO_REPLICATION:
					remoteReplicationModeString = "replication disabled";
					break;
				case REPLICATION_MODE_MASTER:
					remoteReplicationModeString = "master";
					break;
				case REPLICATION_MODE_SLAVE:
					remoteReplicationModeString = "slave";
					break;
				default:
					remoteReplicationModeString = "unknown";
					break;
				}

				// Accepted pairs are local MASTER with remote SLAVE and local SLAVE with remote
				// MASTER; equal modes, a remote without replication, and unknown or other values
				// are rejected with their own messages.
				if ((localMode == REPLICATION_MODE_MASTER && remoteMode == REPLICATION_MODE_SLAVE) || 
						localMode == REPLICATION_MODE_SLAVE && remoteMode == REPLICATION_MODE_MASTER) {
					logger.info("remote server replication mode correct (" + remoteReplicationModeString + ")");
					logMessage("Remote server replication mode correct (" + remoteReplicationModeString + ")...", 
							6);
					return true;
				}
				else if ((localMode == REPLICATION_MODE_MASTER && remoteMode == REPLICATION_MODE_MASTER) ||
						(localMode == REPLICATION_MODE_SLAVE && remoteMode == REPLICATION_MODE_SLAVE)) {
					logger.warning("remote server replication mode is the same as local replication mode " +
							"(" + remoteReplicationModeString + ")");
					logMessage("Remote server replication mode is the same as local replication " + 
							"mode (" + remoteReplicationModeString + ")...", 
							3);
					logMessage("Replication can be started in master-slave mode only...", 
							3);
					return false;
				}
				else if (remoteMode == REPLICATION_MODE_NO_REPLICATION) {
					logger.warning("remote server is started in no-replication mode");
					logMessage("Remote server is started in no-replication mode...", 
							3);
					logMessage("Replication can be started in master-slave mode only...", 
							3);
					return false;
				}
				else {
					logger.warning("remote server is started is unknown");
					logMessage("Remote server replication mode is unknown...", 
							3);
					logMessage("Replication can be started in master-slave mode only...", 
							3);
					return false;
				}
			}
			else {
				logger.severe("checking remote server replication mode failed");
				logMessage("Checking remote server replication mode failed...", 
						3);
				return false;
			}
		} catch (Exception e) {
			logger.severe("checking remote server replication mode failed (" + e.getMessage() + ")");
			logMessage("Checking remote server replication mode failed...", 
					3);
			return false;
		}
	}
	
	/**
	 * Single timer thread shared by the tester and failover tasks, so a slow run of one task
	 * delays the other.
	 */
	private Timer replicationTimer = null;
	
	private void initReplicationTimer() {
		replicationTimer = new Timer("ReplicationTimer");
	}
	
	private void stopReplicationTimer() {
		if (replicationTimer != null) {
			replicationTimer.cancel();
			replicationTimer = null;
		}
	}

	/**
	 * Periodic liveness check started once replication is confirmed; after it switches the server
	 * to standalone mode, it cancels itself.
	 */
	private TimerTask replicationTesterTimerTask = null;

	/**
	 * Marks replication as running, schedules the liveness check, and ends the handshake with
	 * msg_code. The failover path it may trigger calls launcher without a null check, so a
	 * launcher must be set by then.
	 */
	public void startReplicationTesterTimerTask(int msg_code) {
		waitingForRemoteServer = false;
		replicationTest = true;
		readyToInit = false;
		
		replicationTesterTimerTask = new TimerTask() {
			public void run() {
				
				boolean isRemoteAlive = isRemoteReplicationAlive();
				if (!isRemoteAlive) {
					if (replicationMode == REPLICATION_MODE_SLAVE && 
							NmpServer.getNmpServerInstance().isActiveStatus()) {
						logger.severe("master server is not available, switching to no replication mode...");
						logMessage("Master server is not available, switching to no replication mode...", 
								3);
					}
					else if (replicationMode == REPLICATION_MODE_MASTER) {
						logger.severe("slave server is not available, switching to no replication mode...");
						logMessage("Slave server is not available, switching to no replication mode...", 
								3);
					}

					//stop and start as a standalone server (no replication)
					logger.info("stop nmp server");
					// The server is stopped and started again with the same settings, except that
					// replication is off: false and -1 stand where the failover task passes true
					// and the replicationServerPort value.
					launcher.stopServer();
					logger.info("nmp server stopped");

					if (launcher.sh != null && !launcher.sh.isDisposed()) {
						launcher.updateReplicationModeSelector();
						launcher.updateReplicationStatus();
					}

					ServerSettings configuration = ServerSettings.getServerSettingsInstance();
					
					logger.info("starting nmp server in no-replication mode");
					launcher.startServer(serviceMode,
							configuration.getConfiguration().getProperty("deviceInterfaceAddress", "127.0.0.1"),
							configuration.getConfiguration().getProperty("clientServerCommunicationInterface", "127.0.0.1"),
							configuration.getConfiguration().getProperty("enableWebServer", "false").equals("true"),
							Integer.parseInt(configuration.getConfiguration().getProperty("httpPort", "8080")),
							configuration.getConfiguration().getProperty("securedHttp", "false").equals("true"),
							Integer.parseInt(configuration.getConfiguration().getProperty("commandsPort", "4000")),
							Integer.parseInt(configuration.getConfiguration().getProperty("ftpPort", "4001")),
							configuration.getConfiguration().getProperty("ftpUser", "msserverftp"),
							configuration.getConfiguration().getProperty("ftpPass", "msserverftp"),
							Integer.parseInt(configuration.getConfiguration().getProperty("dbPort", "4002")),
							false, -1, configuration.getConfiguration().getProperty("clientServerCommunicationInterface", "127.0.0.1"),
							configuration.getConfiguration().getProperty("remoteReplicationServerIp", "127.0.0.1"), 
							Integer.parseInt(configuration.getConfiguration().getProperty("replicationRemoteServerCommunicationPort", "4000")));
					logger.info("nmp server started in no-replication mode, starting failover procedure");

					//start failover
					startReplicationFailoverTimerTask();
					
					// The task cancels itself so no further liveness checks run against a server
					// that now works without replication.
					cancel();
				}
				else {
					logger.finest("master server is available");
				}
			}
		};

		// The first check runs after 100 ms and then every 30 seconds, measured from the start of
		// the previous run.
		replicationTimer.schedule(replicationTesterTimerTask, 100, 30000);


		//update replication gui status
		if (launcher != null && launcher.sh != null && !launcher.sh.isDisposed())
			launcher.updateReplicationStatus();
		
		// Releases the waiting initReplication; with MESSAGE_MASTER_STARTED this also logs the
		// success message.
		endProcedure(msg_code);
	}

	private void stopReplicationTesterTimerTask() {
		if (replicationTesterTimerTask != null) {
			replicationTesterTimerTask.cancel();
			replicationTesterTimerTask = null;
		}
	}

	private TimerTask replicationFailoverTimerTask = null;
	/**
	 * Waits for the partner to allow a re-init, polling every 30 seconds, and then restarts the
	 * local server with replication on.
	 */
	private void startReplicationFailoverTimerTask() {
		waitingForRemoteServer = true;
		logger.info("remote replication partner server is not available, waiting for remote server");
		logMessage("Remote replication partner server is not available. " +
				"Waiting for remote server...", 2);
		
		replicationFailoverTimerTask = new TimerTask() {
			public void run() {
				
				boolean isRemoteReadyToReInit = isRemoteReadyToReInitReplication();
				if (isRemoteReadyToReInit) {
					logger.info("remote replication partner server is ready to re-init the replication, " +
							"restarting server in replication mode");
					logMessage("Remote replication partner server is ready to re-init the replication. " +
							"Restarting the server in replication mode...", 6);
					
					//stop and start normally
					logger.info("stop nmp server");
					launcher.stopServer();
					logger.info("nmp server stopped");
					
					//close replication commander
					closeReplicationCommander();

					if (launcher.sh != null && !launcher.sh.isDisposed()) {
						launcher.updateReplicationModeSelector();
						launcher.updateReplicationStatus();
					}

					ServerSettings configuration = ServerSettings.getServerSettingsInstance();

					logger.info("starting nmp server in replication mode");
					// Unlike the standalone restart, replication is enabled here with the port
					// from replicationServerPort, which falls back to 4177.
					launcher.startServer(serviceMode,
							configuration.getConfiguration().getProperty("deviceInterfaceAddress", "127.0.0.1"),
							configuration.getConfiguration().getProperty("clientServerCommunicationInterface", "127.0.0.1"),
							configuration.getConfiguration().getProperty("enableWebServer", "false").equals("true"),
							Integer.parseInt(configuration.getConfiguration().getProperty("httpPort", "8080")),
							configuration.getConfiguration().getProperty("securedHttp", "false").equals("true"),
							Integer.parseInt(configuration.getConfiguration().getProperty("commandsPort", "4000")),
							Integer.parseInt(configuration.getConfiguration().getProperty("ftpPort", "4001")),
							configuration.getConfiguration().getProperty("ftpUser", "msserverftp"),
							configuration.getConfiguration().getProperty("ftpPass", "msserverftp"),
							Integer.parseInt(configuration.getConfiguration().getProperty("dbPort", "4002")),
							true, Integer.parseInt(configuration.getConfiguration().getProperty("replicationServerPort", "4177")),
							configuration.getConfiguration().getProperty("clientServerCommunicationInterface", "127.0.0.1"),
							configuration.getConfiguration().getProperty("remoteReplicationServerIp", "127.0.0.1"), 
							Integer.parseInt(configuration.getConfiguration().getProperty("replicationRemoteServerCommunicationPort", "4000")));
					logger.info("nmp server started in replication mode, stop failover procedure");
					
					// The task cancels itself after one successful restart, so it cannot restart
					// the server a second time.
					cancel();
				}
				else {
					logger.finest("remote server is not ready to re-init the replication");
				}
			}
		};

		replicationTimer.schedule(replicationFailoverTimerTask, 100, 30000);
	}
	
	private void stopReplicationFailoverTimerTask() {
		if (replicationFailoverTimerTask != null) {
			replicationFailoverTimerTask.cancel();
			replicationFailoverTimerTask = null;
		}
	}

	/**
	 * Forwards the text and the type code unchanged to the launcher; without a launcher, as in
	 * service mode, nothing is shown.
	 */
	public void logMessage(String message, int type) {
		if (launcher != null)
			launcher.logMessage(message, type);
	}

	/**
	 * Up to 10 attempts with 500 ms between failures, so at most about 4.5 seconds of waiting.
	 * When all attempts fail it calls endProcedure(-1), which releases a waiting initReplication.
	 */
	public boolean sendMessageToPartner(int messageCode) {
		logger.fine("sending message to partner, message code = " + messageCode);
		int tries = 10;
		int counter = 0;
		boolean test = false;

		while (!test) {
			try {
				ReplicationCommands replicationCommands = getReplicationCommander();
				if (replicationCommands != null) {
					replicationCommands.sendMessageToPartner(messageCode);
					//no exception, ok
					test = true;
				}
				else {
					test = false;
				}
			} catch (Exception e) {
				logger.severe("send message (" + messageCode + ") to partner failed, " +
						e.getMessage());
				test = false;
			}
			counter ++;
			if (counter == tries || test)
				break;
			try {
				//wait a while before retrying
				Thread.sleep(500);
			} catch (InterruptedException e) {
				logger.severe(e.getMessage());
			}
		}
		
		if (!test)
			endProcedure(-1);

		if (test)
			logger.fine("message sent to partner, message code = " + messageCode);
		else
			logger.severe("message not sent to partner, message code = " + messageCode);

		return test;
	}

	/**
	 * Final step of a replication attempt. It logs the outcome for the known codes, enables the
	 * launcher's stop button again, and for every code except MESSAGE_SLAVE_DB_READY wakes the
	 * thread waiting in initReplication.
	 */
	public void endProcedure(int errCode) {
		if (errCode == Replication.MESSAGE_NOT_RECEIVED_SYNC_DB) {
			logger.severe("server did not receive database sync, replication not started");
			logMessage("Server did not receive database sync...", 3);
			logMessage("Replication not started...", 3);
		}
		else if (errCode == Replication.MESSAGE_DB_AUTH_ERROR) {
			// On the master, an authentication failure on the slave side means no sync will
			// arrive, so the master database is unfrozen again.
			if (replicationMode == REPLICATION_MODE_MASTER) {
				//unfreez master db
				logger.info("try to unfreez master database");
				DbConnector.getDbConnectorInstance().unfreezMasterReplicationServer();
			}

			logger.severe("server could not start database, auth issue, replication not started");
			logMessage("Server could not start database (auth issue)...", 3);
			logMessage("Replication not started...", 3);
		}
		else if (errCode == Replication.MESSAGE_SEND_SYNC_DB_ERROR) {
			logger.severe("remote server did not receive database sync, replication not started");
			logMessage("Remote server did not receive database sync...", 3);
			logMessage("Replication not started...", 3);
		}
		else if (errCode == Replication.MESSAGE_MASTER_STARTED) {
			logger.info("master replication server started");
			logMessage("Master replication server started...", 6);
		}
		else if (errCode == Replication.MESSAGE_MASTER_NOT_STARTED) {
			logger.severe("master replication server not started");
			logMessage("Master replication server not started...", 3);
		}
		else if (errCode == Replication.MESSAGE_SLAVE_DB_READY) {
			logger.info("slave replication database ready");
			logMessage("Slave replication database ready...", 6);
		}
		else if (errCode == Replication.MESSAGE_SLAVE_STARTED) {
			logger.info("slave replication server started");
			logMessage("Slave replication server started...", 6);
		}
		else if (errCode == -1) {
			logger.info("replication not initialized, error has occured, please re-initialize");
			logMessage("Replication not initialized, error has occured, please re-initialize...", 
					3);
		}
		
		if (launcher != null && launcher.sh != null && !launcher.sh.isDisposed())
			launcher.setStopButtonStatus(true);

		if (errCode != MESSAGE_SLAVE_DB_READY) {
			//wake up initReplication; a ready slave db still waits for the sync
			synchronized (this) {
				procedureEnded = true;
				this.notifyAll();
			}
		}
	}

	/**
	 * URL received from the partner through receiveMasterUrl; cleared in stopReplicationServer.
	 */
	private String masterUrl = null;
	
	/**
	 * A failed send is only logged; unlike sendMessageToPartner it neither retries nor ends the
	 * procedure.
	 */
	public void sendMasterUrlToSlave(String masterUrl) {
		try {
			ReplicationCommands replicationCommands = getReplicationCommander();
			if (replicationCommands != null) {
				replicationCommands.sendMasterUrlToSlave(masterUrl);
				logger.info("sending master server URL to slave (URL = " + masterUrl + ")");
			}
			else
				logger.severe("could not send master server URL to slave (URL = " + masterUrl + ")");
		} catch (Exception e) {
			logger.severe("could not send master server URL to slave (URL = " + masterUrl + 
					"), " + e.getMessage());
		}
	}

	/**
	 * Receive master URL and save it to local variable.
	 * 
	 * @param masterUrl new master url from remote server
	 */
	public void receiveMasterUrl(String masterUrl) {
		logger.info("received master server url address (URL = " + masterUrl + ")");

		logMessage("Received master server url address [" + masterUrl + "]...",
				2);
		this.masterUrl = masterUrl;
	}

	/**
	 * Return master URL.
	 * 
	 * @return String master URL
	 */
	public String getMasterUrl() {
		return masterUrl;
	}

	/**
	 * Writes the whole database folder into tmp_file and logs its size before and after
	 * compression; returns false if zipping failed or threw.
	 */
	private boolean zipDbFiles(String tmp_file) {
		//compress database at requested local dir (its result is next sent
		//via ftp to remote server)
		try {
			logger.info("compressing database files (" + tmp_file + ")");

			final File dbFolder = new File(ApplicationLogic.getApplicationLogicInstance().getAppDataPath() + "/database");
			long sizeInBytes = FileUtils.sizeOfDirectory(dbFolder);

			logger.info("database size before compression = " + FileUtils.byteCountToDisplaySize(sizeInBytes));

			// The stream is closed right after zipDir returns, which completes the archive before
			// it is measured and uploaded.
			ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(tmp_file));

			boolean zipTest = zipDir(ApplicationLogic.getApplicationLogicInstance().getAppDataPath() + "/database", zos);

			zos.close();
			
			if (zipTest) {
				final File compressedDb = new File(tmp_file);
				sizeInBytes = FileUtils.sizeOf(compressedDb);

				logger.info("database size after compression = " + FileUtils.byteCountToDisplaySize(sizeInBytes));
			}
			else {
				logger.severe("failed to compress database files");
			}

			return zipTest;
		}
		catch (Exception e) {
			logger.severe("failed to compress database files (" + e.getMessage() + ")");
			return false;
		}
	}
	
	/**
	 * Recurses through dir2zip and adds each regular file under its absolute path. unzipDir relies
	 * on that path containing "database" to rebuild the layout. Any exception makes the whole call
	 * return false.
	 */
	private boolean zipDir(String dir2zip, ZipOutputStream zos) {
		try {
			File zipDir = new File(dir2zip);
			//get a listing of the directory content
			String[] dirList = zipDir.list();
			// The buffer size only sets how much is copied per read; entries are written in full
			// either way.
			byte[] readBuffer = new byte[2156];
			int bytesIn = 0;
			//loop through dirList, and zip the files
			for(int i=0; i<dirList.length; i++) {
				File f = new File(zipDir, dirList[i]);

				if(f != null && f.exists() && f.isDirectory()) {
					//if the File object is a directory, call this
					//function again to add it's content recursively
					String filePath = f.getPath();
					if (!zipDir(filePath, zos))
						return false;
					//loop again
					continue;
				}
				// Entries that disappeared between listing and reading are skipped rather than
				// failing the archive.
				if(f != null && f.exists()) {
					//if we reached here, the File object f was not
					//a directory
					//create a FileInputStream on top of f
					FileInputStream fis = 
						new FileInputStream(f);
					//create a new zip entry
					ZipEntry anEntry = 
						new ZipEntry(f.getAbsolutePath());
					//place the zip entry in the ZipOutputStream object
					zos.putNextEntry(anEntry);
					//now write the content of the file to the ZipOutputStream
					while((bytesIn = fis.read(readBuffer)) != -1)
					{
						zos.write(readBuffer, 0, bytesIn);
					}
					//close the Stream
					fis.close();
				}
			}
			return true;
		}
		catch(Exception e)
		{
			logger.severe(e.getMessage());
			return false;
		}
	}
	
	/**
	 * Uncompress database sync.db file (from zip file).
	 * 
	 * @return boolean test status
	 */
	public boolean unzipDir(String zipFile) {
		//decompress database at requested local dir
		try {
			// Extracts every entry under the application data path, keeping each entry's path from
			// its first "database" segment on. Any malformed entry or I/O error stops the
			// extraction and returns false.
			File compressedDatabaseFile = new File(zipFile);
			long sizeInBytes = FileUtils.sizeOf(compressedDatabaseFile);

			logger.info("uncompress received database (file = " + zipFile + ", size = " +
					FileUtils.byteCountToDisplaySize(sizeInBytes) + ")");


			BufferedOutputStream dest = null;
			FileInputStream fis = new FileInputStream(zipFile);
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
			ZipEntry entry;

			//while there are entries I process them
			while((entry = zis.getNextEntry()) != null) {
				// For the entry "/app/data/database/seg0/c10.dat", file becomes
				// "database/seg0/c10.dat", the separator is "/", and file_path becomes
				// "database/seg0"; both are then rewritten with the local separator. An entry name
				// without "database", or with it at position 0, makes substring throw.
				String file = entry.getName().substring(entry.getName().indexOf("database"));
				String separator = entry.getName().substring(entry.getName().indexOf("database") - 1, entry.getName().indexOf("database"));
				String file_path = file.substring(0, file.lastIndexOf(separator));
				file = file.replace(separator, File.separator);
				file_path = file_path.replace(separator, File.separator);

				int count;
				byte data[] = new byte[2048];

				//make path and create file
				File baseDir = new File(ApplicationLogic.getApplicationLogicInstance().getAppDataPath()+"/");
				File f = new File(ApplicationLogic.getApplicationLogicInstance().getAppDataPath()+"/"+file_path);
				File target = new File(ApplicationLogic.getApplicationLogicInstance().getAppDataPath()+"/"+file);
				// Both the folder and the target file must resolve to a path inside the
				// application data folder, otherwise extraction stops with an IOException.
				if (!isInsideFolder(baseDir, f) || !isInsideFolder(baseDir, target))
					throw new IOException("zip entry outside of data folder: " + entry.getName());
				f.mkdirs();

				//create file
				f = target;
				f.createNewFile();

				// write the files to the disk
				FileOutputStream fos = new FileOutputStream(ApplicationLogic.getApplicationLogicInstance().getAppDataPath()+"/"+file);
				dest = new BufferedOutputStream(fos, 2048);

				// read returns -1 at the end of the current entry, so each loop copies exactly one
				// file.
				while ((count = zis.read(data, 0, 2048)) != -1) {
					dest.write(data, 0, count);
				}

				dest.flush();
				dest.close();
			}
			
			zis.close();

			return true;
		}
		catch (Exception e) {
			logger.severe("failed to uncompress database files (" + e.getMessage() + ")");
			return false;
		}
	}

	/**
	 * Compares canonical paths, so ".." segments and links are resolved first. The separator added
	 * to the prefix keeps a sibling such as "/app2/x" from matching the base "/app".
	 */
	private static boolean isInsideFolder(File base, File f) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = f.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.equals(basePath) || filePath.startsWith(prefix);
	}

	/**
	 * Deletes the folder's contents depth first, then the folder itself. The result reflects only
	 * the deletion of path, so it is false when path did not exist.
	 */
	private boolean deleteDirectory(File path) {
		if(path.exists()) {
			File[] files = path.listFiles();
			for(int i=0; i<files.length; i++) {
				if(files[i].isDirectory()) {
					deleteDirectory(files[i]);
				}
				else {
					files[i].delete();
				}
			}
		}
		return path.delete();
	}

	/**
	 * Retry limit for the FTPS login: the loop below allows tries 0, 1 and 2, which is three
	 * attempts.
	 */
	private final int ftpConnectionsRetriesCount = 2;

	/**
	 * Logs in to the partner's FTPS server with the credentials fetched in
	 * initReplicationCommander and stores the file remotely as "sync.db". Returns true only when
	 * the server accepted the transfer and the upload succeeded.
	 */
	private boolean uploadSyncFile(File f) {
		logger.info("uplaoding sync file " + (f != null && f.exists() ?
				f.getAbsolutePath() : "no file!"));
		
		if (f.exists()) {
	
			FtpsOperations ftp = null;
			try {
				ftp = new FtpsOperations(true);
			} catch (Exception e) {
				logger.severe(e.getMessage());
			}
	
			boolean connectionTest = false;
	
			int tryCount = 0;
	
			if (ftp != null) {
				logger.info("trying to connect with remote ftps server");
				// Each attempt is followed by a 500 ms pause, even a successful one.
				do {
					connectionTest = ftp.connectAndLogin(
							remoteServerIp, 
							remoteServerFtpsPort, 
							remoteServerFtpsUser, 
							remoteServerFtpsPassword);
					logger.fine("ftps connection  (" + tryCount + ") = " + connectionTest);
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {}
					tryCount++;
	
				}
				while (!connectionTest && tryCount <= ftpConnectionsRetriesCount);
			}
			else
				logger.severe("no ftps connection to remot server");
	
			if (connectionTest) {
				try {
					ftp.setPassiveMode(true);
					ftp.binary();
	
					// "sync.db" is the name receiveSyncDb expects under its FTP folder; the reply
					// code must be checked before any data is written to the returned stream.
					OutputStream out = ftp.storeFileStream("sync.db");
					boolean uploadTest = false;
	
					int replyCode = ftp.getReplyCode();
					logger.fine("ftp store file reply code = " + replyCode);
					
					String path = f.getAbsolutePath();
					f = null;
	
					//1xx: positive preliminary reply, the server waits for the data
					if (!FTPReply.isPositivePreliminary(replyCode)) {
						logger.fine("FTPReply.isPositivePreliminary = false");
						uploadTest = false;
					}
					else {
						// Copies the local zip into the open data stream; its result decides
						// uploadTest.
						boolean loadTest = ftp.uploadFile(path, out, null);
						logger.fine("upload status = " + loadTest);
	
						if (!loadTest)
							uploadTest = false;
						else
							uploadTest = true;
					}
					ftp.logout();
					ftp.disconnect();
	
					//remove temp zip file
					new File(path).delete();
	
					if (uploadTest)
						logger.info("file uploaded");
					else
						logger.severe("file not uploaded");
	
					return uploadTest;
				} catch (Exception e) {
					logger.severe("failed to upload sync file, " + e.getMessage());
					//remove temp zip file
					f.delete();
					return false;
				}
			}
			else {
				logger.severe("ftps connection with remote server failed");
				//remove temp zip file
				f.delete();
				return false;
			}
		}
		else {
			logger.severe("failed to uplaod sync file, does not exists?");
			return false;
		}
	}
	
	/**
	 * Loads database settings only when dataDir is configured and dataDir/database/db.properties
	 * exists. On success the loaded password is handed to DerbyDb; returns false when the file is
	 * missing or loading fails.
	 */
	private boolean readDbPassword() {
		boolean test = false;
		final Properties appProperties = ServerSettings.getServerSettingsInstance().getConfiguration();
		final File f = appProperties.containsKey("dataDir") ? 
				new File(appProperties.getProperty("dataDir") + 
						"/database/db.properties") : null;
		logger.info("reading database password from " +
				(f != null ? (f.getAbsolutePath() + ", exists = " + f.exists()) : 
					("null (dataDir " + (appProperties.containsKey("dataDir") ? appProperties.containsKey("dataDir") : "no dataDir"))));

		if (f != null && f.exists()) {
			test = ServerSettings.getServerSettingsInstance().loadDatabaseProperties();

			if (test) {
				String dbPass = ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("dbPass");
				DerbyDb.setDbPassword(dbPass);
				logger.finest("databse password = **********");
			}
			else {
				//failed to read db password
				logger.severe("could not read databse password");
			}
		}
		else {
			//could not read db password
			logger.severe("could not read databse password, file does not exists!");
		}
		return test;
	}

}
