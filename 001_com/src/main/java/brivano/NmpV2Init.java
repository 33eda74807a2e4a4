/*
 * Runs the application's startup sequence on a background thread and reports each step on a splash
 * screen. The constructor puts the shared ApplicationLogic singleton into a mode with both the
 * client and server flags cleared, then stores the arguments. init() loads configuration and
 * logging first, because every later step writes through debugLogger and reads
 * applicationLogic.bundle. The remaining steps run only when the product ini check and the license
 * check both pass: migration, argument parsing, interface validation, UDP and SNMP listeners,
 * device list, function map, scheduler, login and event manager, in that order. Non-fatal failures
 * are gathered in initErrors and shown together just before login.
 */
package brivano;

import com.selvevio.CommandLineArguments;
import com.selvevio.ReleaseInfo;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceOperationLogic.SelvevioUdpFunctionMap;
import com.selvevio.eventManager.EventManager;
import com.selvevio.gui.GuiLogin;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager;
import com.selvevio.licenseManager.v2.licenseManagerGUI.LicenseManagerGUI;
import com.selvevio.log.NmpLogManager;
import com.selvevio.network.SnmpSession;
import com.selvevio.network.SnmpTrapReceiver;
import com.selvevio.network.UdpDatagramOperations;
import com.selvevio.tools.deviceDiscovery.DeviceDiscovery;
import com.selvevio.tools.nmpv2MigrationTool.NmpV2MigrationTool;
import com.selvevio.tools.scheduler.Scheduler;
import com.selvevio.tools.services.ServicesLogicHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.logging.Logger;

import brivano.view.SplashScreen;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.swt.widgets.Display;

import resources.Localization;

/**
 * Drives startup once per instance: construct it with the arguments, workbench context and splash,
 * then call init().
 */
public class NmpV2Init {

	private String[] args = null;
	/**
	 * Eclipse 4 context that receives the configured locale in loadConfiguration.
	 */
	private IEclipseContext workbenchContext = null;
	/**
	 * Splash screen that every step reports to; it also hosts the license prompt and is closed
	 * when the startup thread finishes.
	 */
	private SplashScreen splash = null;
	private ApplicationLogic applicationLogic = null;

	/**
	 * BrivaNo initialization object
	 * 
	 * @param args command line arguments
	 * @param workbenchContext workbench context
	 * @param splash splash screen showing the startup progress
	 */
	public NmpV2Init(final String[] args, final IEclipseContext workbenchContext, final SplashScreen splash) {
		// Switches the JDK's object sorting from TimSort back to the legacy merge sort. It is set
		// before any other startup work, so that it is in place before anything sorts.
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
		this.applicationLogic = ApplicationLogic.getApplicationLogicInstance();
		// Clearing both mode flags selects the mode in which neither the client nor the server
		// flag is set.
		applicationLogic.nmpClientMode = false;
		applicationLogic.nmpServerMode = false;
		applicationLogic.initApplicationPath();
		this.args = args;
		this.workbenchContext = workbenchContext;
		this.splash = splash;
	}

	/**
	 * Messages for failures that do not stop startup. Disk space, interface, listener and device
	 * list checks add to it, and the list is passed to splash.displayInitErrors after the
	 * scheduler loads, which happens only when the license check passes.
	 */
	private ArrayList<String> initErrors = new ArrayList<String>();

	/**
	 * Stays null until loadConfiguration runs, so nothing may log through it before that call.
	 */
	private Logger debugLogger = null;

	/**
	 * Launch the startup thread
	 */
	public void init() {
		// This first message is set on the calling thread, before the worker starts.
		splash.setMessage("NMP Professional startup", SplashScreen.MESSAGE_INFO);
		// The startup runs off the UI thread. Dialogs are pushed to the SWT thread with
		// Display.syncExec, which blocks this worker until the dialog code returns, so the steps
		// stay strictly in sequence.
		new Thread(new Runnable() {

			public void run() {

				// Must come first: it creates debugLogger, which the very next line dereferences,
				// and reports the result of loading the configuration.
				loadConfiguration();

				debugLogger.fine("init localization");
				splash.setMessage("Set locale", SplashScreen.MESSAGE_INFO);
				Localization.initLocalization();

				// Without a product ini, every later step is skipped; the thread only shows a
				// warning and closes the splash.
				if (ReleaseInfo.isProductIni()) {
					debugLogger.fine("init license manager");
					splash.setMessage("Init License Manager", SplashScreen.MESSAGE_INFO);
					Nmpv2LicenseManager.getLicenseManager().initLicenseManager();

					// The data path and disk space checks only warn, and startup continues
					// whatever they find.
					checkStartConfiguration();

					checkDiskSpace();

					// License gate. When it fails, nothing below runs except closing the splash,
					// and checkLicense has already set the application status to false.
					boolean licenseTest = checkLicense();

					if (licenseTest) {

						debugLogger.fine("check if migration from NMPv1 necessary");
						splash.setMessage("Check if migration from NMPv1 needed", SplashScreen.MESSAGE_INFO);
						NmpV2MigrationTool migrationTool = new NmpV2MigrationTool();
						// Opens the migration window only when the tool reports that no migration
						// has been done yet.
						if (!migrationTool.isMigrated()) {
							debugLogger.fine("propose migration from NMPv1");
							splash.setMessage("Migration from NMPv1...", SplashScreen.MESSAGE_INFO);
							migrationTool.openMigrationToolWindow();
						}

						// Arguments are parsed only when some were passed. Later code therefore
						// checks getCommandLineArguments() for null before using it.
						if (args != null && args.length > 0) {
							debugLogger.fine("process command line arguments");
							CommandLineArguments.initCommandLineArguments(args, false);
						}

						// Runs before the listeners start, so any interface it resets to the
						// wildcard address is already in the config map. Its return value is
						// ignored; failures reach the user through initErrors.
						checkConfiguredInterface();

						// The boolean results of these listener starts are ignored here; each
						// method records its own failure in initErrors.
						startSwitchIpRequestListener();
						startUtepoDiscoveryListener();

						startBootpRequestListener();

						startRingErrorFrameListener();

						loadDeviceList();

						startSnmpTrapListeners();

						loadSwitchFunctionMap();

						debugLogger.fine("loading scheduled tasks list");
						splash.setMessage("Load scheduled tasks...", SplashScreen.MESSAGE_INFO);

						Scheduler.getScheduler().loadScheduledTaskList();
						splash.displayInitErrors(initErrors);
						splash.setMessage(applicationLogic.bundle.getString("login.title"), SplashScreen.MESSAGE_INFO);

						// Automatic login needs login and password both given on the command line
						// and accepted by checkLogin. Otherwise the GuiLogin dialog is built on
						// the UI thread, and this worker waits for it to return.
						if (CommandLineArguments.getCommandLineArguments() != null
								&& CommandLineArguments.getCommandLineArguments().getLogin() != null
								&& CommandLineArguments.getCommandLineArguments().getPassword() != null
								&& applicationLogic.checkLogin(CommandLineArguments.getCommandLineArguments().getLogin(),
										CommandLineArguments.getCommandLineArguments().getPassword())) {
							debugLogger.fine("credentials provided via command line args");
							applicationLogic.setCurrentApplicationStatus(true);
						} else {
							debugLogger.fine("display login prompt");
							Display.getDefault().syncExec(new Runnable() {
								public void run() {
									new GuiLogin(Display.getDefault().getActiveShell(), applicationLogic);
								}
							});
						}

						// Reached after either login path, so the event manager starts no matter
						// how login ended.
						startNmp();
					}
				} else {
					debugLogger.severe("could not determine software class (NMP/SBM). Check your installation!");
					splash.displayNoProductIniWarningMessage();
				}

				// Reached both after a full startup and after a failed license check. An exception
				// thrown earlier would skip it.
				splash.close();
				debugLogger.fine("==== NMP Professional startup phase finished ====");
			}
		}).start();
	}

	/**
	 * Loads the application config, sets up logging and the locale, then maps the load result to a
	 * splash message. Result codes, as the log texts name them: 0 no error, 1 file not found, 2
	 * file corrupted, 3 I/O exception, any other value unknown.
	 */
	private void loadConfiguration() {

		// getting application config data
		int errorNo = applicationLogic.loadApplicationConfigData();

		// The config is loaded before the log manager exists, so the outcome can only be logged
		// and shown after NmpLogManager is initialised below.
		splash.setMessage("Init log manager...", SplashScreen.MESSAGE_INFO);

		// adding log path to system properties
		System.setProperty("logPath", new StringBuilder().append(ApplicationLogic.getApplicationLogicInstance().getAppDataPath()).append("/LOG").toString());

		// log manager instantiation
		NmpLogManager.getLogManager().init();

		debugLogger = NmpLogManager.getLogManager().getDebugLogger();

		debugLogger.fine("==== NMP Professional startup phase begin ====");

		// Publishes the locale chosen by the loaded config to the Eclipse context under the e4
		// locale key.
		workbenchContext.set("org.eclipse.e4.core.locale", applicationLogic.locale);

		splash.setMessage(applicationLogic.bundle.getString("init.configLoading"), SplashScreen.MESSAGE_INFO);

		// Each error message pairs a reason-specific text with the shared init.configError5 text,
		// joined by " -> ".
		if (errorNo == 0) {
			debugLogger.fine("config load status = NO_ERROR");
			splash.setMessage(applicationLogic.bundle.getString("init.configLoaded"), SplashScreen.MESSAGE_OK);
		} else if (errorNo == 2) {
			debugLogger.severe("config load status = FILE_CORRUPTED");
			splash.setMessage(new StringBuilder().append(applicationLogic.bundle.getString("init.configError1")).append(" -> ").append(applicationLogic.bundle.getString("init.configError5"))
					.toString(), SplashScreen.MESSAGE_ERROR);
		} else if (errorNo == 1) {
			debugLogger.severe("config load status = FILE_NOT_FOUND");
			splash.setMessage(new StringBuilder().append(applicationLogic.bundle.getString("init.configError2")).append(" -> ").append(applicationLogic.bundle.getString("init.configError5"))
					.toString(), SplashScreen.MESSAGE_ERROR);
		} else if (errorNo == 3) {
			debugLogger.severe("config load status = FILE_IO_EXCEPTION");
			splash.setMessage(new StringBuilder().append(applicationLogic.bundle.getString("init.configError3")).append(" -> ").append(applicationLogic.bundle.getString("init.configError5"))
					.toString(), SplashScreen.MESSAGE_ERROR);
		} else {
			debugLogger.severe("config load status = UNKNOWN ERROR");
			splash.setMessage(new StringBuilder().append(applicationLogic.bundle.getString("init.configError4")).append(" -> ").append(applicationLogic.bundle.getString("init.configError5"))
					.toString(), SplashScreen.MESSAGE_ERROR);
		}

	}

	/**
	 * Checks that the configured app data directory can be found or created. On failure it logs
	 * the static application path and shows a dialog, but does not stop startup.
	 */
	private void checkStartConfiguration() {
		debugLogger.fine("check application data path");
		splash.setMessage(new StringBuilder().append(applicationLogic.bundle.getString("init.title")).append("...").toString(), SplashScreen.MESSAGE_INFO);

		String configuredAppDataPath = ApplicationLogic.getApplicationLogicInstance().getAppDataPath();
		boolean path_test = ApplicationLogic.getApplicationLogicInstance().checkAppDataPath();
		if (!path_test) {
			debugLogger.warning(new StringBuilder().append("could not find or create the ").append(configuredAppDataPath).append(" directory... default directory for NMP data files is: ")
					.append(ApplicationLogic.getApplicationLogicInstance().getStaticAppPath()).toString());
			splash.displayAppDataPathErrorMessage(configuredAppDataPath);
		}
	}

	/**
	 * Warns when the disk holding app_path has 50 MB or less free. The byte count is divided down
	 * to whole megabytes with integer division. For example, 52,428,800 bytes gives 50 and warns,
	 * while 53,477,376 bytes gives 51 and passes.
	 */
	private void checkDiskSpace() {
		debugLogger.fine("check disk space");
		splash.setMessage(applicationLogic.bundle.getString("lowDiskSpaceWarning.check"), SplashScreen.MESSAGE_INFO);
		// check disk space (in the installation directory)
		File nmp_dir = new File(applicationLogic.getApplicationConfigData().get("app_path"));
		// File.getFreeSpace returns 0 for a path that names no partition, so a missing directory
		// is only logged instead of raising a false low-space warning.
		if (nmp_dir.exists()) {
			long freeSpace = nmp_dir.getFreeSpace() / 1024 / 1024;
			if (freeSpace <= 50) {
				debugLogger.warning("low disk space warning");
				String message = new StringBuilder().append(applicationLogic.bundle.getString("lowDiskSpaceWarning.message")).append(" (").append(nmp_dir.getAbsolutePath())
						.append(" <= 50 MB)\n").append(applicationLogic.bundle.getString("lowDiskSpaceWarning.availableSpace")).append(": ").append(freeSpace).append(" MB").toString();
				splash.setMessage(message, SplashScreen.MESSAGE_ERROR);
				initErrors.add(message);
			} else {
				debugLogger.fine("disk space ok");
			}
		} else {
			debugLogger.warning("could not check disk space");
		}
	}

	/**
	 * Returns true only when a valid product record exists and the release date is allowed by it.
	 * It also sets the application status, which loadSwitchFunctionMap and startNmp read later.
	 */
	private boolean checkLicense() {
		debugLogger.fine("checking licence file...");
		splash.setMessage("Checking licence file...", SplashScreen.MESSAGE_INFO);

		Nmpv2LicenseManager lm = Nmpv2LicenseManager.getLicenseManager();
		boolean isValidProductRecord = lm.isValidProductRecordAvailable();
		// The release check runs only when a valid product record exists; otherwise it is taken as
		// false.
		boolean isReleaseVersionAllowed = isValidProductRecord ? lm.isSoftwareReleaseUsagePossible(ReleaseInfo.getReleaseInfo().getReleaseDate()) : false;

		if (!isValidProductRecord || !isReleaseVersionAllowed) {
			// On failure, the license prompt opens once on the UI thread over the splash shell.
			// After it returns, both values are read again, and there is no second prompt.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					LicenseManagerGUI loginPrompt = new LicenseManagerGUI();
					loginPrompt.openLicensePromptGUI(splash.getSplashShell());
				}
			});

			// re-check license
			isValidProductRecord = lm.isValidProductRecordAvailable();
			isReleaseVersionAllowed = isValidProductRecord ? lm.isSoftwareReleaseUsagePossible(ReleaseInfo.getReleaseInfo().getReleaseDate()) : false;

		}

		// check license file (if it's valid and if the software release is
		// allowed to use together with the current
		// license record)
		if (isValidProductRecord && isReleaseVersionAllowed) {
			debugLogger.fine("licence file ok");
			splash.setMessage("Licence file checked...", SplashScreen.MESSAGE_OK);
			applicationLogic.setCurrentApplicationStatus(true);
		} else {
			debugLogger.severe("no valid license file");
			splash.setMessage("No valid licence file...", SplashScreen.MESSAGE_ERROR);
			applicationLogic.setCurrentApplicationStatus(false);
		}

		if (isValidProductRecord && isReleaseVersionAllowed) {
			return true;
		} else {
			return false;
		}
	}

	private boolean checkConfiguredInterface() {
		debugLogger.fine("check network interfaces");
		splash.setMessage("Check configured interfaces...", SplashScreen.MESSAGE_INFO);

		boolean netIntTest_v4 = false;
		// When IPv6 is not used for device communication, the IPv6 check starts as passed and is
		// never looked up.
		boolean netIntTest_v6 = !applicationLogic.isIPv6ForDeviceCommunicationUsed();

		boolean netIntDiscoveryTest_v4 = false;

		if (applicationLogic.getApplicationConfigData().get("defSnmpTrapInterface").equals("0.0.0.0")) {
			netIntTest_v4 = true;
		}

		if (!netIntTest_v6 && applicationLogic.getApplicationConfigData().get("ipv6Interface").equals("0:0:0:0:0:0:0:0")) {
			netIntTest_v6 = true;
		}

		if (applicationLogic.getApplicationConfigData().get("ipv4DiscoveryInterface").equals("0.0.0.0")) {
			netIntDiscoveryTest_v4 = true;
		}

		// check all interfaces if there is configured Ip address to be sure that the IP address is correct

		if (!netIntTest_v4 || !netIntTest_v6 || !netIntDiscoveryTest_v4) {
			// Scans the local interfaces only when some flag is still false.
			try {
				Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
				for (NetworkInterface netint : Collections.list(nets)) {

					Enumeration<InetAddress> inetAddresses = netint.getInetAddresses();
					for (InetAddress inetAddress : Collections.list(inetAddresses)) {

						String ip = inetAddress.toString().replaceAll("/", "");
						// Drops the zone suffix of scoped IPv6 addresses. The index is taken from
						// the unstripped text, so minus one corrects for the removed slash. For
						// example, "/fe80:0:0:0:0:0:0:1%lo" has % at 19, and substring(0, 18)
						// keeps "fe80:0:0:0:0:0:0:1".
						if (inetAddress instanceof Inet6Address && ip.indexOf("%") != -1) {
							ip = ip.substring(0, inetAddress.toString().indexOf("%") - 1);
						}
						// Matches are exact string comparisons, so a configured address must use
						// the same text form that Java prints.
						if (!netIntTest_v4 && applicationLogic.isValidIPv4(ip)
								&& applicationLogic.getApplicationConfigData().get("defSnmpTrapInterface").equals(ip)) {
							netIntTest_v4 = true;
						}
						if (!netIntTest_v6 && applicationLogic.isValidIPv6(ip)
								&& applicationLogic.getApplicationConfigData().get("ipv6Interface").equals(ip)) {
							netIntTest_v6 = true;
						}

						if (!netIntDiscoveryTest_v4 && applicationLogic.isValidIPv4(ip)
								&& applicationLogic.getApplicationConfigData().get("ipv4DiscoveryInterface").equals(ip)) {
							netIntDiscoveryTest_v4 = true;
						}
					}

					// Stops scanning interfaces once all three addresses are accounted for.
					if (netIntTest_v4 && netIntTest_v6 && netIntDiscoveryTest_v4) {
						break;
					}
				}
			} catch (SocketException e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
		}

		// Each unmatched address is replaced with its wildcard in the in-memory config map, and an
		// error is both shown and queued.
		if (!netIntTest_v4 || !netIntTest_v6 || !netIntDiscoveryTest_v4) {
			if (!netIntTest_v4) {
				applicationLogic.getApplicationConfigData().put("defSnmpTrapInterface", "0.0.0.0"); //$NON-NLS-1$ //$NON-NLS-2$
				splash.setMessage("[IPv4] " + applicationLogic.bundle.getString("info.txt414"), SplashScreen.MESSAGE_ERROR); //$NON-NLS-1$ //$NON-NLS-2$
				initErrors.add("[IPv4] " + applicationLogic.bundle.getString("info.txt414")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (!netIntTest_v6) {
				applicationLogic.getApplicationConfigData().put("ipv6Interface", "0:0:0:0:0:0:0:0"); //$NON-NLS-1$ //$NON-NLS-2$
				splash.setMessage("[IPv6] " + applicationLogic.bundle.getString("info.txt414"), SplashScreen.MESSAGE_ERROR); //$NON-NLS-1$ //$NON-NLS-2$
				initErrors.add("[IPv6] " + applicationLogic.bundle.getString("info.txt414")); //$NON-NLS-1$ //$NON-NLS-2$
			}

			if (!netIntDiscoveryTest_v4) {
				applicationLogic.getApplicationConfigData().put("ipv4DiscoveryInterface", "0.0.0.0"); //$NON-NLS-1$ //$NON-NLS-2$
				splash.setMessage("[IPv4] " + applicationLogic.bundle.getString("info.txt414_1"), SplashScreen.MESSAGE_ERROR); //$NON-NLS-1$ //$NON-NLS-2$
				initErrors.add("[IPv4] " + applicationLogic.bundle.getString("info.txt414_1")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			debugLogger.warning("some of configured interfaces not available");
		} else {
			debugLogger.fine("interfaces ok");
			splash.setMessage(applicationLogic.bundle.getString("info.txt413"), SplashScreen.MESSAGE_OK);
		}

		// Returns true only when all three addresses were matched or were wildcards.
		return netIntTest_v4 & netIntTest_v6 & netIntDiscoveryTest_v4;

	}

	/**
	 * Starts the switch IP request listener with a new UdpDatagramOperations object and the
	 * DeviceDiscovery singleton. The queued error uses init.error2, while the splash shows
	 * init.ipReqError.
	 */
	private boolean startSwitchIpRequestListener() {
		debugLogger.fine("start switch IP Request listener");
		splash.setMessage(applicationLogic.bundle.getString("init.ipReqStart"), SplashScreen.MESSAGE_INFO);
		UdpDatagramOperations ipReqListener = new UdpDatagramOperations();

		boolean test = ipReqListener.startSwitchIpRequestThread(DeviceDiscovery.getInstance());

		if (test) {
			debugLogger.fine("switch IP Request listener startred");
			splash.setMessage(applicationLogic.bundle.getString("init.ipReqStarted"), SplashScreen.MESSAGE_OK);
			return true;
		} else {
			debugLogger.warning("switch IP Request listener not startred");
			splash.setMessage(applicationLogic.bundle.getString("init.ipReqError"), SplashScreen.MESSAGE_ERROR);
			initErrors.add(applicationLogic.bundle.getString("init.error2"));
			return false;
		}
	}

	/**
	 * Same pattern as the switch IP request listener, but starts the discovery thread and prefixes
	 * every message with "[UTP]".
	 */
	private boolean startUtepoDiscoveryListener() {
		debugLogger.fine("start UTP discovery listener");
		splash.setMessage("[UTP] " + applicationLogic.bundle.getString("init.ipReqStart"), SplashScreen.MESSAGE_INFO);
		UdpDatagramOperations ipReqListener = new UdpDatagramOperations();

		boolean test = ipReqListener.startUtepoDiscoveryThread(DeviceDiscovery.getInstance());

		if (test) {
			debugLogger.fine("UTP discovery listener started");
			splash.setMessage("[UTP] " + applicationLogic.bundle.getString("init.ipReqStarted"), SplashScreen.MESSAGE_OK);
			return true;
		} else {
			debugLogger.warning("UTP discovery listener not started");
			splash.setMessage("[UTP] " + applicationLogic.bundle.getString("init.ipReqError"), SplashScreen.MESSAGE_ERROR);
			initErrors.add("[UTP] " + applicationLogic.bundle.getString("init.error2"));
			return false;
		}
	}

	/**
	 * Starts the BOOTP listener only when defBootpListenerStart is "1". A missing config map or a
	 * disabled setting returns true, so neither counts as a failure.
	 */
	private boolean startBootpRequestListener() {
		debugLogger.fine("start BOOTP listener");
		HashMap<String, String> config = applicationLogic.getApplicationConfigData();

		if (config != null && config.get("defBootpListenerStart").equals("1")) {
			splash.setMessage(applicationLogic.bundle.getString("init.bootPstarting"), SplashScreen.MESSAGE_INFO);
			UdpDatagramOperations ipReqListener = new UdpDatagramOperations();
			boolean test = ipReqListener.startSwitchBootPThread(DeviceDiscovery.getInstance());

			if (test) {
				debugLogger.fine("BOOTP listener started");
				splash.setMessage(applicationLogic.bundle.getString("init.bootPstarted"), SplashScreen.MESSAGE_OK);
				return true;
			} else {
				debugLogger.warning("BOOTP listener not started");
				splash.setMessage(applicationLogic.bundle.getString("init.bootPNotstarted"), SplashScreen.MESSAGE_ERROR);
				initErrors.add(applicationLogic.bundle.getString("init.bootPNotstarted"));
				return false;
			}
		}
		debugLogger.fine("BOOTP listener disabled");
		return true;
	}

	/**
	 * Starts the ring error frame listener. Unlike the discovery listeners, it takes no
	 * DeviceDiscovery argument.
	 */
	private boolean startRingErrorFrameListener() {
		debugLogger.fine("start RING Error listener");
		splash.setMessage(applicationLogic.bundle.getString("init.ringStart"), SplashScreen.MESSAGE_INFO);
		UdpDatagramOperations ipReqListener = new UdpDatagramOperations();

		boolean test = ipReqListener.startSwitchRingErrorFrameListener();
		if (test) {
			debugLogger.fine("RING Error listener started");
			splash.setMessage(applicationLogic.bundle.getString("init.ringStarted"), SplashScreen.MESSAGE_OK);
			return true;
		} else {
			debugLogger.warning("RING Error listener not started");
			splash.setMessage(applicationLogic.bundle.getString("init.ringError"), SplashScreen.MESSAGE_ERROR);
			initErrors.add(applicationLogic.bundle.getString("init.ringError"));
			return false;
		}
	}

	/**
	 * Command-line mode applies when a device is selected, or when both a list path and a list
	 * name are given. Both parts can run together, adding one selected device and importing a
	 * list. Otherwise the stored list and services are loaded. A false result queues info.txt1101.
	 */
	private boolean loadDeviceList() {
		debugLogger.fine("loading device list");
		boolean loadDlTest = true;
		splash.setMessage(applicationLogic.bundle.getString("init.deviceList"), SplashScreen.MESSAGE_INFO);
		if (CommandLineArguments.getCommandLineArguments() != null
				&& (CommandLineArguments.getCommandLineArguments().getSelectDevice() != null || (CommandLineArguments.getCommandLineArguments().getDevicesListPath() != null && CommandLineArguments
						.getCommandLineArguments().getDevicesListName() != null))) {
			if (CommandLineArguments.getCommandLineArguments().getSelectDevice() != null) {
				DeviceObject dev = new DeviceObject(CommandLineArguments.getCommandLineArguments().getSelectDevice(), applicationLogic);
				// Device list saving is switched off in command-line mode; startNmp switches it
				// back on at the end of startup.
				DevicesList.getDevicesListInstance().setSaveDevicesList(false);
				DevicesList.getDevicesListInstance().getLogicTree().addTreeDeviceNode(dev);
			}
			if (CommandLineArguments.getCommandLineArguments().getDevicesListPath() != null && CommandLineArguments.getCommandLineArguments().getDevicesListName() != null) {
				DevicesList.getDevicesListInstance().setSaveDevicesList(false);
				loadDlTest = DevicesList.getDevicesListInstance().importDevicesList(CommandLineArguments.getCommandLineArguments().getDevicesListPath(),
						CommandLineArguments.getCommandLineArguments().getDevicesListName(), null, false);

				// Services come from the command-line list path only in this part, so selecting a
				// single device alone loads no services.
				ServicesLogicHandler.getInstance().loadServices(CommandLineArguments.getCommandLineArguments().getDevicesListPath());
			}
			splash.setMessage(new StringBuilder().append(DevicesList.getDevicesListInstance().getDevicesListSize()).append(" ")
					.append(applicationLogic.bundle.getString("init.deviceLoaded")).toString(), SplashScreen.MESSAGE_OK);
		} else {
			// loading devices list
			loadDlTest = DevicesList.getDevicesListInstance().loadDevicesList(null);
			if (!loadDlTest) {
				// A failed load is an error only if devicesList.nmpdl exists in the app data path.
				// A missing file is reported as 0 devices and counts as success.
				File file = new File(new StringBuilder().append(applicationLogic.getAppDataPath()).append("/devicesList.nmpdl").toString());
				if (file.exists()) {
					splash.setMessage(applicationLogic.bundle.getString("init.deviceError"), SplashScreen.MESSAGE_ERROR);
				} else {
					loadDlTest = true;
					splash.setMessage(new StringBuilder().append("0 ").append(applicationLogic.bundle.getString("init.deviceLoaded")).toString(), SplashScreen.MESSAGE_OK);
				}
			} else {
				splash.setMessage(new StringBuilder().append(DevicesList.getDevicesListInstance().getDevicesListSize()).append(" ")
						.append(applicationLogic.bundle.getString("init.deviceLoaded")).toString(), SplashScreen.MESSAGE_OK);
			}

			// loading devices services
			ServicesLogicHandler.getInstance().loadServices(null);
		}

		if (!loadDlTest) {
			debugLogger.warning("device list not loaded");
			initErrors.add(applicationLogic.bundle.getString("info.txt1101"));
		} else {
			debugLogger.fine("device list loaded");
		}
		return loadDlTest;
	}

	/**
	 * SnmpSession is created first, whether or not trap listening is enabled. The trap receiver
	 * starts only when defSnmpTrapStart is "1". When the overall status fails, IPv4 and IPv6 are
	 * checked separately, so a failing family is reported even while the other one runs.
	 */
	private void startSnmpTrapListeners() {
		// trap listener instantiation and start
		debugLogger.fine("starting SNMP Trap listener");
		SnmpSession.getInstance();

		HashMap<String, String> config = applicationLogic.getApplicationConfigData();

		if (config != null && config.get("defSnmpTrapStart").equals("1")) {
			splash.setMessage(applicationLogic.bundle.getString("init.snmpTrapStart"), SplashScreen.MESSAGE_INFO);
			SnmpTrapReceiver trapListener = SnmpTrapReceiver.getTrapReceiverInstance(true);
			trapListener.startSnmpTrapListener();
			if (trapListener.status()) {
				splash.setMessage(applicationLogic.bundle.getString("init.snmpTrapStarted"), SplashScreen.MESSAGE_OK);
			} else {
				if (!trapListener.status_ipv4()) {
					splash.setMessage("[IPv4] " + applicationLogic.bundle.getString("init.snmpError3"), SplashScreen.MESSAGE_ERROR);
					initErrors.add("[IPv4] " + applicationLogic.bundle.getString("init.error1"));
				}
				if (!trapListener.status_ipv6()) {
					splash.setMessage("[IPv6] " + applicationLogic.bundle.getString("init.snmpError3"), SplashScreen.MESSAGE_ERROR);
					initErrors.add("[IPv6] " + applicationLogic.bundle.getString("init.error1"));
				}
			}
		} else {
			// When trap listening is disabled, both messages are shown only as info and nothing is
			// queued.
			splash.setMessage(applicationLogic.bundle.getString("init.snmpError3"), SplashScreen.MESSAGE_INFO);
			splash.setMessage(applicationLogic.bundle.getString("init.snmpError4"), SplashScreen.MESSAGE_INFO);
		}

	}

	/**
	 * Only when the application status is true, reads one serialized object from msfm.dat in the
	 * app data path, casts it and registers it as the function map instance. Any exception,
	 * including a missing file or a ClassCastException, skips creation without logging.
	 */
	private void loadSwitchFunctionMap() { // deserialization of SelvevioUdpFunctionMap instance
		debugLogger.fine("loading (G5) switch functions map");
		splash.setMessage("Loading switch function map...", SplashScreen.MESSAGE_INFO);
		if (applicationLogic.getCurrentApplicationStatus()) {
			try {
				FileInputStream fis = new FileInputStream(new StringBuilder().append(applicationLogic.getAppDataPath()).append("/msfm.dat").toString());
				ObjectInputStream ois = new ObjectInputStream(fis);
				Object o = ois.readObject();
				SelvevioUdpFunctionMap.createSelvevioUdpFunctionMapInstance((SelvevioUdpFunctionMap) o);
				ois.close();
				fis.close();
			} catch (Exception e) {
				// errors while loading the map are ignored
			}
		}
	}

	/**
	 * Starts the event manager whatever the application status is, and turns device list saving
	 * back on. It then only logs and shows whether the status allows NMP to start; nothing here
	 * stops the application.
	 */
	private void startNmp() {
		debugLogger.fine("starting event manager service");
		splash.setMessage("Starting event manager...", SplashScreen.MESSAGE_INFO);
		EventManager.getEventManager().initEventManager();

		DevicesList.getDevicesListInstance().setSaveDevicesList(true);

		if (applicationLogic.getCurrentApplicationStatus()) {
			debugLogger.fine("status ok, starting nmp");
			splash.setMessage("Starting NMP...", SplashScreen.MESSAGE_OK);
		} else {
			debugLogger.severe("bad status, nmp not started");
			splash.setMessage("Closing NMP...", SplashScreen.MESSAGE_ERROR);
		}
	}
}
