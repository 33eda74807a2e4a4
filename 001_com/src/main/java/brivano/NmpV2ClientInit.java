/*
 * Runs the client startup sequence on a background thread and reports progress on the splash
 * screen. Configuration and logging come first, then localization, the database connector and a
 * login prompt on the SWT UI thread, then the license checks, and last the event manager and
 * optional SmartOffice data. After each stage, the shared ApplicationLogic status flag and the
 * client connection status decide whether startup goes on. The constructor must run before init,
 * and the worker closes the splash at the end of its run.
 */
package brivano;

import com.selvevio.ReleaseInfo;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.client_server.dbConnection.DbConnector;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.eventManager.EventManager;
import com.selvevio.gui.NmpClientLoginPrompt;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager;
import com.selvevio.licenseManager.v2.licenseManagerGUI.LicenseManagerGUI;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.controller.SmartOfficeController;

import java.util.logging.Logger;

import brivano.view.SplashScreen;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.translation.TranslationService;
import org.eclipse.swt.widgets.Display;

import resources.Localization;

public class NmpV2ClientInit
{
	private IEclipseContext workbenchContext = null;
	private SplashScreen splash = null;
	private ApplicationLogic applicationLogic = null;
	private Logger debugLogger = null;

	public NmpV2ClientInit(String[] args, IEclipseContext workbenchContext, SplashScreen splash)
	{
		// Set before any startup code sorts anything. It tells java.util.Arrays and Collections to
		// use the legacy merge sort, which does not throw when a comparator breaks the Comparator
		// contract.
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");

		applicationLogic = ApplicationLogic.getApplicationLogicInstance();
		// These flags live on the shared ApplicationLogic singleton, so every component that reads
		// them sees this process as the client.
		applicationLogic.nmpClientMode = true;
		applicationLogic.nmpServerMode = false;
		applicationLogic.initApplicationPath();
		this.workbenchContext = workbenchContext;
		this.splash = splash;
	}

	public void init()
	{
		splash.setMessage( "NMP Enterprise Client startup", SplashScreen.MESSAGE_INFO );
		// Startup work runs off the UI thread so the splash stays responsive, and each step that
		// creates widgets is wrapped in Display.syncExec.
		new Thread( new Runnable()
		{
			@Override
			public void run()
			{
				// Must come first because it assigns debugLogger, which every later step uses.
				loadConfiguration();
				debugLogger.fine( "init localization" );
				splash.setMessage( "Set locale", SplashScreen.MESSAGE_INFO );
				Localization.initLocalization();

				// Without the product ini the software class cannot be told apart, so the whole
				// login and start path is skipped and only a warning is shown.
				if( ReleaseInfo.isProductIni() )
				{
					debugLogger.fine( "init server db connector" );
					splash.setMessage( "Init server db connector...", SplashScreen.MESSAGE_INFO );
					DbConnector.getDbConnectorInstance();
	
					debugLogger.fine( "display login prompt" );
					splash.setMessage( applicationLogic.bundle.getString("login.title"), SplashScreen.MESSAGE_INFO );
					// syncExec blocks this worker until the prompt's constructor has returned on
					// the UI thread, and only after that are the status flags below read.
					Display.getDefault().syncExec( new Runnable()
					{
						@Override
						public void run()
						{
							new NmpClientLoginPrompt( splash.getSplashShell(), false );
						}
					});
	
					//check if NMP started successfully
					if( applicationLogic.getCurrentApplicationStatus() && ClientCommands.getClientCommands().connectionStatus )
					{
						debugLogger.fine( "init license manager" );
						splash.setMessage( "Init License Manager", SplashScreen.MESSAGE_INFO );
						Nmpv2LicenseManager.getLicenseManager().initLicenseManager();
						
						// If the client and server software classes do not match, a message is
						// shown on the UI thread and the application status is cleared, so the
						// next check skips startNmp.
						boolean softwareClassMatch = Nmpv2LicenseManager.getLicenseManager().isClientServerSoftwareClassMatch();
						if( !softwareClassMatch )
						{
							debugLogger.severe( "license manager - software class does not match" );
	
							// display message and shutdown
							Display.getDefault().syncExec( new Runnable()
							{
								@Override
								public void run()
								{
									LicenseManagerGUI gui = new LicenseManagerGUI();
									gui.displaySoftwareClassMismatchMessage();
								}
							} );
							
							applicationLogic.setCurrentApplicationStatus( false );
						}
					}
					
					// Checked again because the license step above may have cleared the status;
					// both the application status and the server connection must hold for the
					// client to start.
					if( applicationLogic.getCurrentApplicationStatus() && ClientCommands.getClientCommands().connectionStatus )
					{
						//start nmp client
						startNmp();
					}
					else
					{
						if( !applicationLogic.getCurrentApplicationStatus() )
						{
							debugLogger.severe( "bad init status");
						}
						if( !ClientCommands.getClientCommands().connectionStatus )
						{
							debugLogger.severe( "no server connection");
						}
					}
	
					
				}
				else
				{
					debugLogger.severe( "could not determine software class (NMP/SBM). Check your installation!" );
					
					splash.displayNoProductIniWarningMessage();
				}

				// Reached on every branch, failures included, so the splash is closed whether or
				// not the client started.
				splash.close();	
				debugLogger.fine( "==== NMP Enterprise Client startup phase finished ====" );
			}
		}).start();
	}

	/**
	 * The configuration error code is kept and shown on the splash only after the log manager is
	 * ready; a non-zero code shows an error message but does not stop startup.
	 */
	private void loadConfiguration()
	{
		//Load NMP configuration
		int errorNo = applicationLogic.loadApplicationConfigData();

		//Init NMP Log Manager
		splash.setMessage( "Init log manager...", SplashScreen.MESSAGE_INFO );
		// The logPath property is set before the log manager is initialized and points to a LOG
		// folder under the application data path.
		System.setProperty( "logPath", ApplicationLogic.getApplicationLogicInstance().getAppDataPath()+"/LOG" );
		NmpLogManager.getLogManager().init();
		debugLogger = NmpLogManager.getLogManager().getDebugLogger();
		debugLogger.fine( "==== NMP Enterprise Client startup phase begin ====" );

		// Hands the configured locale to the workbench translation service.
		workbenchContext.set( TranslationService.LOCALE, applicationLogic.locale );
		splash.setMessage( applicationLogic.bundle.getString("init.configLoading"), SplashScreen.MESSAGE_INFO);
		if(errorNo == 0)
		{
			splash.setMessage( applicationLogic.bundle.getString("init.configLoaded"), SplashScreen.MESSAGE_OK );
		}
		else
		{
			// Codes 2, 1 and 3 each pick their own message, and any other non-zero code uses
			// configError4; configError5 is always appended, so code 2 shows the configError1
			// text, then " -> ", then the configError5 text.
			if( errorNo == 2 )
			{
				splash.setMessage( applicationLogic.bundle.getString("init.configError1")+" -> "+applicationLogic.bundle.getString("init.configError5"), SplashScreen.MESSAGE_ERROR );
			}
			else if( errorNo == 1 )
			{
				splash.setMessage( applicationLogic.bundle.getString("init.configError2")+" -> "+applicationLogic.bundle.getString("init.configError5"), SplashScreen.MESSAGE_ERROR );
			}
			else if( errorNo == 3 )
			{
				splash.setMessage( applicationLogic.bundle.getString("init.configError3")+" -> "+applicationLogic.bundle.getString("init.configError5"), SplashScreen.MESSAGE_ERROR );
			}
			else
			{
				splash.setMessage( applicationLogic.bundle.getString("init.configError4")+" -> "+applicationLogic.bundle.getString("init.configError5"), SplashScreen.MESSAGE_ERROR );
			}
		}
	}

	/**
	 * Starts the event manager and turns on saving of the devices list. SmartOffice data is then
	 * loaded, but only for SBM releases and only while the application status is still good.
	 */
	private void startNmp()
	{
		debugLogger.fine( "starting event manager service" );
		splash.setMessage( "Starting event manager...", SplashScreen.MESSAGE_INFO );
		EventManager.getEventManager().initEventManager();
		DevicesList.getDevicesListInstance().setSaveDevicesList( true );

		if( applicationLogic.getCurrentApplicationStatus() )
		{
			if( ReleaseInfo.getReleaseInfo().isSBM() )
			{
				debugLogger.fine( "loading smart office data" );
				splash.setMessage( "Loading SmartOffice data...", SplashScreen.MESSAGE_INFO );
				SmartOfficeController.getSmartOfficeController().init();
				debugLogger.fine( "smart office data loaded" );
			}

			
			debugLogger.fine( "status ok, starting nmp client" );
			splash.setMessage( "Starting NMP...", SplashScreen.MESSAGE_OK );
		}
		else
		{
			debugLogger.severe( "bad status, nmp client not started" );
			splash.setMessage( "Closing NMP...", SplashScreen.MESSAGE_ERROR );
		}
	}
}
