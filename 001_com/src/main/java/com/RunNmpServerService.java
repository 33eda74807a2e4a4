/*
 * Runs the server as a background service driven by a "start" or "stop" word in the first
 * argument. A lazily created singleton holds the Launcher and two flags: serviceExecuting, read
 * and written through synchronized accessors, and serviceStopping. Start clears the log, parses
 * the arguments as server options, builds a Launcher and calls startServerService on the caller's
 * thread. Stop, or daemonStop, reaches abort, which calls stopServerService only when the service
 * is marked executing. Every step is appended as a timestamped line to nmp_server_service.log in
 * the working directory.
 */
package com;

import com.selvevio.CommandLineArguments;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.server.launcher.Launcher;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RunNmpServerService {

	
	/**
	 * One static SimpleDateFormat is shared by every trace call. Here hh is the 12-hour clock with
	 * no AM/PM marker, so 01:00 and 13:00 both print as 01. SS pads milliseconds to at least two
	 * digits, so 5 ms prints as 05.
	 */
	private static DateFormat dateFormat = new SimpleDateFormat("dd/MM/yy hh:mm:ss.SS");
	
	private static RunNmpServerService serviceInstance = null;
		
	private boolean serviceExecuting;
	private boolean serviceStopping;
	
	private Launcher nmpServerLauncher = null;
	
	
	/**
	 * All exceptions are swallowed, so a failure in initApplicationPath still yields a singleton
	 * with both flags false.
	 */
	private RunNmpServerService() {
		try {
			serviceExecuting = false;
			serviceStopping = false;
			setServiceExecuting(false);
	
			// Launch NMP Server Mode
			ApplicationLogic.getApplicationLogicInstance().nmpServerMode = true;
			ApplicationLogic.getApplicationLogicInstance().nmpServerServiceMode = true;
			ApplicationLogic.getApplicationLogicInstance().initApplicationPath();
		
		} catch (Exception e) {
			// Do nothing
		}
		
	}
	
	/**
	 * Synchronized on the class, so concurrent start and stop calls cannot create two instances.
	 */
	static synchronized RunNmpServerService getServiceInstance() {
		if(serviceInstance == null) {
			trace("Creating singleton instance of NMP Server Service object");
			serviceInstance = new RunNmpServerService();
		}
		return serviceInstance;
	}
	
	public static void main(String[] args) {

	    trace("NMP Server Service application main entry point invoked...");
		// Only args[0] is inspected, case-insensitively; "START" and "start" both start the
		// service.
		if (args.length == 0)
		    println("Doing nothing, no command-line parameter(s) specified");
		else if ("start".equalsIgnoreCase(args[0]))
		{
		    println("Start parameter specified");
		    // The whole array, including the word "start", is passed on. Commons CLI's
		    // DefaultParser keeps such a non-option token as a leftover argument rather than
		    // failing.
		    serviceStart(args);
		}
		else if ("stop".equalsIgnoreCase(args[0]))
		{
		    println("Stop parameter specified");
		    serviceStop();
		}
		else 
		{
		    println("Command-line parameter '" + args[0] + "' not recognised, doing nothing");
		}
		trace("NMP Server Service application main entry point completed.");
	    
	}
	
    private static void println(String message) {
    	// The file is reopened in append mode for each message and closed by try-with-resources;
    	// write errors go only to stderr.
    	try (PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter("nmp_server_service.log", true)))) {
			out.println(message);
		} catch (IOException e) {
			e.printStackTrace();
		}
    }

	private static String timestamp() {
    	return dateFormat.format(new Date());
	}

    public static void trace(String message) {
    	println(timestamp() + " " + message);
	}

	public static void serviceStart(String[] args)
	{
		
		try {
			// Deleting here also removes the lines main wrote just before, such as "Start
			// parameter specified", so the log of a started service begins at the next trace.
			File f = new File("nmp_server_service.log");
			if (f.exists()){
				f.delete();
			}
		} catch (Exception e) {
			// Do nothing
		}
	    trace("Service start function invoked...");
		getServiceInstance().execute(args);
	    
	}
	
	public static void serviceStop()
	{
	    trace("Service stop function invoked...");
		getServiceInstance().abort();
	}
	
	/**
	 * Unlike serviceStop, this never creates the singleton; it aborts only an existing instance
	 * that is marked executing.
	 */
	public static void daemonStop()
	{
	    trace("Daemon stop function invoked...");
	    if(serviceInstance != null) {
		    if(serviceInstance.isServiceExecuting())
				serviceInstance.abort();
		    else
		    	trace("Daemon was not executing...");
	    }
	    else
	    	trace("Daemon was not running...");
	}
	
	private synchronized void setServiceExecuting(boolean executingNow)
	{
		serviceExecuting = executingNow;
	}
	
	synchronized boolean isServiceExecuting()
	{
		return serviceExecuting;
	}
	
	/**
	 * Any exception is traced by its message alone, which can be the text "null" for exceptions
	 * without one.
	 */
	private void execute(String[] args) {
		try {
			trace("Starting service execution");
			
			// Evaluate optional command-line parameters
			CommandLineArguments.initCommandLineArguments(args, true);
			if (CommandLineArguments.getCommandLineArguments() != null && CommandLineArguments.getCommandLineArguments().getContextFolderPath()!=null) {
				String contextFolderPath = CommandLineArguments.getCommandLineArguments().getContextFolderPath();
				if (Files.isDirectory(Paths.get(contextFolderPath))) {
					ApplicationLogic.getApplicationLogicInstance().setStaticAppPath(contextFolderPath);
					trace("Set context path to "+ApplicationLogic.getApplicationLogicInstance().getStaticAppPath());
				}
			}
			
			// Launch NMP Server application instance
			nmpServerLauncher = new Launcher();
			
			// Start the server service
			boolean test = nmpServerLauncher.startServerService();
			
			if (test) {
				trace("Server is working");
				// serviceExecuting becomes true only when startServerService reports success, and
				// abort relies on it before touching nmpServerLauncher.
				setServiceExecuting(true);
			}
			else {
				trace("Server is not working");
				setServiceExecuting(false);
			}

			trace("Ended service execution");
		}
		catch (Exception e) {
			trace(e.getMessage());
		}
	}

	private void abort()
	{
		trace("Aborting service execution");
	    if (isServiceExecuting())
	    {
			// serviceStopping is set before the stop call and never cleared, so a second abort
			// made before the first one finishes is traced as already stopping.
			if (!serviceStopping) {
				serviceStopping = true;
		    	trace("Stopping server");
				nmpServerLauncher.stopServerService();
		    	trace("Server stopped");
				setServiceExecuting(false);
			}
			else {
				trace("Server already stopping");
			}
	
	    }
		else
		{
			trace("Server was not started");
	    	setServiceExecuting(false);
	    }
	}

}
