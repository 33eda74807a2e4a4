/*
 * Starts the server in interactive mode, and only when product.ini exists in the working
 * directory. Otherwise it shows a warning and stops. It sets both mode flags on the shared
 * ApplicationLogic singleton and initialises the application path. A -c context folder then
 * replaces that path if it names an existing directory. A Launcher is created only when no other
 * server instance is detected. Any exception is debug-logged and written with the version, date,
 * time and report contact to nmp_error_report.log in the app data path, and the process then exits
 * with status -1.
 */
package com;

import com.selvevio.CommandLineArguments;
import com.selvevio.ReleaseInfo;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.applicationLogic.Versionization;
import com.selvevio.client_server.server.launcher.Launcher;
import com.selvevio.client_server.server.launcher.NmpServer;
import com.selvevio.log.NmpLogManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class RunNmpServer {

	public RunNmpServer() {
	}

	public static void main(String[] args) {

		try {

			// The check looks for product.ini relative to the current working directory, so
			// starting the program from another folder shows the warning instead of launching.
			if (ReleaseInfo.isProductIni()) {
				// Launch NMP Server Mode
				ApplicationLogic.getApplicationLogicInstance().nmpServerMode = true;
				// Interactive launch, so service mode is false; RunNmpServerService sets it to
				// true instead.
				ApplicationLogic.getApplicationLogicInstance().nmpServerServiceMode = false;
				// The path is initialised before the command line is read, so a valid -c folder
				// applied below is set after this default.
				ApplicationLogic.getApplicationLogicInstance().initApplicationPath();
				
				// Evaluate optional command-line parameters
				if (args != null && args.length > 0) {
					// Passing true selects the server option set, where only -c/--context is
					// recognised; a parse error leaves the context path null.
					CommandLineArguments.initCommandLineArguments(args, true);
					if (CommandLineArguments.getCommandLineArguments() != null && CommandLineArguments.getCommandLineArguments().getContextFolderPath()!=null) {
						String contextFolderPath = CommandLineArguments.getCommandLineArguments().getContextFolderPath();
						// A path that does not exist or names a regular file is ignored without a
						// message, and the default path stays in place.
						if (Files.isDirectory(Paths.get(contextFolderPath))) {
							ApplicationLogic.getApplicationLogicInstance().setStaticAppPath(contextFolderPath);
						}
					}
				}
				
				// Launch NMP Server application instance unless one is already running
				boolean test = NmpServer.getNmpServerInstance().isNmpServerInstanceAlreadyRunning();
				if (!test) {
					// The Launcher is constructed only for what its constructor does; no reference
					// is kept.
					new Launcher();

				} else {
					Launcher.displayAnotherInstanceWarningMessage(null);
				}
			} else {
				Launcher.displayNoProductIniWarningMessage(null);
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);

			// Log error to file
			try {
				// PrintStream(File) creates or truncates the file, so each failure overwrites the
				// previous report; if it cannot be opened, the report is skipped but the exit
				// below still runs.
				PrintStream filePrintStream = new PrintStream(new File(ApplicationLogic.getApplicationLogicInstance().getAppDataPath()+"/nmp_error_report.log"));

				String version_number = "unknown version number";
				// The implementation version comes from the jar manifest and is null when classes
				// run outside a jar with that entry.
				if (RunNmpServer.class.getPackage().getImplementationVersion()!=null){
					version_number = RunNmpServer.class.getPackage().getImplementationVersion(); 
				}
						
				Calendar now = Calendar.getInstance();
				SimpleDateFormat formatterDate = new SimpleDateFormat("dd.MM.yyyy");  
				SimpleDateFormat formatterTime = new SimpleDateFormat("HH:mm:ss");  
				String time = formatterTime.format(now.getTime());
				String date = formatterDate.format(now.getTime());
		  		filePrintStream.println("NMP Server release version: "+version_number);
		  		filePrintStream.println("Date: "+date);
		  		filePrintStream.println("Time: "+time);
		  		filePrintStream.println("Report to: "+Versionization.getBrandingData("bug_report"));
		  		filePrintStream.println("----------------------------------");
		  		filePrintStream.println("Error Stack Trace");
		  		filePrintStream.println();
				e.printStackTrace(filePrintStream);
				filePrintStream.close();
			} catch (FileNotFoundException e1) {
				// Do nothing, continue execution
			}

			// Status -1 is seen as 255 by most Unix shells.
			System.exit(-1);
		}
	}

}
