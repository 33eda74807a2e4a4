/*
 * Sets up java.util.logging for the application through a lazily created singleton whose
 * constructor makes sure the log folder exists. init() loads logging.properties from the working
 * directory, points FileHandler patterns into the log folder, and then adds file handlers to
 * loggers it builds in code. A commons-io monitor polls the working directory every 10 seconds
 * and, when logging.properties changes, rereads it, reloads handlers through reflection and reruns
 * the code-built logger setup. The server-mode flag decides which of those loggers are built,
 * while the debug logger is built in both modes. shutdown() stops the monitor that init() started.
 */
package com.selvevio.log;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.server.ServerSettings;
import com.selvevio.client_server.server.loggers.NmpServerLogger;
import com.selvevio.eventManager.EventManager;
import com.selvevio.tools.g6RescueTool.G6RescueTool;
import com.selvevio.tools.gis_system.gpx.GPXParser;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Iterator;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.apache.commons.io.monitor.FileAlterationListener;
import org.apache.commons.io.monitor.FileAlterationListenerAdaptor;
import org.apache.commons.io.monitor.FileAlterationMonitor;
import org.apache.commons.io.monitor.FileAlterationObserver;

/**
 * LogManager singleton class for maintaining a configuration for application loggers
 *
 */

public class NmpLogManager {

	/**
	 * Names of loggers configured here in code rather than by user-chosen levels;
	 * ServerReplication and DebugLogger are the names the getters below use.
	 */
	public static enum DefaultNoUserConfigurableLogger {
		ServerService,
		ServerReplication,
		DebugLogger
	}
	
	/**
	 * Names of loggers that init() sets to OFF before reading logging.properties, so they stay
	 * silent when that file cannot be loaded.
	 */
	public static enum DefaultLogger {
		DevicePoll,
		DeviceDiscovery,
		DeviceCommunication,
		FiasController,
		MqttLogger
	}
	
	/**
	 * Created on the first getLogManager call and reused afterwards.
	 */
	private static NmpLogManager nmpLogManager = null;
	/**
	 * Array order puts ALL first and OFF last with SEVERE down to FINEST between them, which is
	 * not the order of their intValue.
	 */
	public static Level[] levels = {Level.ALL, Level.SEVERE, Level.WARNING, Level.INFO , Level.CONFIG , Level.FINE , Level.FINER , Level.FINEST , Level.OFF};
	
	private NmpLogManager(){
		
		// The logPath system property wins; without it logs go to the user's home directory, and
		// every method below that builds a file path repeats this fallback.
		String logPath = System.getProperty("logPath", System.getProperty("user.home"));
		
		//create directory if missing
		try {
			File logPathFolder = new File(logPath);
			// mkdir creates only the last path element, so a missing parent leaves the folder
			// uncreated and handlers opening files there fail later.
			if(!logPathFolder.exists())
				logPathFolder.mkdir();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the single instance, creating it and the log folder on first use.
	 */
	public static NmpLogManager getLogManager(){
		
		if(nmpLogManager == null){
			nmpLogManager = new NmpLogManager();
		}
		return nmpLogManager;
	}
	
	
	/**
	 * loads logging.properties; sets default handler log file folder
	 */
	public void init(){
		
		// Captured so the pattern-rewriting lambda below can prefix handler file patterns with it.
		String logPath = System.getProperty("logPath", System.getProperty("user.home"));
		
		//configure change listener
		configChangesListener();
		
		//set root logger level
		Logger.getLogger("").setLevel(Level.ALL);
		
		//disable default loggers until configuration is loaded (if they arent loaded)
		for(DefaultLogger defaultLogger : DefaultLogger.values()) {
			// A file that loads can give these loggers levels; if loading fails they stay OFF.
			Logger.getLogger(defaultLogger.name()).setLevel(Level.OFF);	
		}
		
		//get log config file from working directory
		File file = new File("logging.properties");
		
		//try loading logging.properties file
		try {
			// A missing or unreadable file throws and is only printed, so init continues with the
			// levels set above and still builds the code-defined loggers.
			LogManager.getLogManager().readConfiguration(new FileInputStream(file));
						
			// sets the log folder and handlers log folder/*.log
			Function<String, BiFunction<String, String, String>> consume = 
		            key -> (o, n) -> {  
		            	// With no stream given, updateConfiguration rereads the JVM's configured
		            	// logging source; o is the value just read from logging.properties and n
		            	// the new one, so returning o keeps the file's values, and a key absent
		            	// from the file yields null and is dropped. Example: pattern
		            	// "%h/app%u.log" with logPath "/var/log" becomes "/var/log/app%u.log";
		            	// only the first %h is removed.
		            	if (key.contains("FileHandler.pattern") && o != null) {
		            		o = logPath + o.replaceFirst("%h", "");
		            	}
		        		return o;
		            };

			LogManager.getLogManager().updateConfiguration(consume);
			
		} catch (Exception e) {
			e.printStackTrace();
		}	
		
		
		//disable GPXParser Logger
		Logger.getLogger(GPXParser.class.getName()).setLevel(Level.OFF);
		
		// Runs last so the code-built handlers are added on top of the configuration just loaded.
		initProgramaticallyDefinedLoggers();
	}
	
	private void initProgramaticallyDefinedLoggers() {
		// In server mode, replication handlers are attached here only if
		// getServerReplicationLogger has already created that logger; client mode builds the
		// EventManager logger instead.
		if(ApplicationLogic.getApplicationLogicInstance().nmpServerMode) {
			//Logger with Handlers defined in SeverLogger class 
			NmpServerLogger.getNmpServerLoggerInstance().initLogger();
			initServerReplicationLoggerHandlers();
			
		}else {
			//init Default Logger for EventManager in Client Mode
			initEventManagerLogger();
		}
		
		//init debug logger in both modes
		initDebugLogger();
	}
	
	/**
	 * stops the logging configuration change listener
	 */
	public void shutdown() {
		stopConfigChangesListener();
	}
	
	/**
	 * load Logger for defined name
	 * @param loggerName
	 * @return
	 */
	public Logger getLogger(String loggerName) {
		Logger logger = Logger.getLogger(loggerName);
		
		return logger;
	}
	
	/**
	 * load Logger for defined name
	 * @param DefaultLoggerName
	 * @return
	 */
	public Logger getLogger(DefaultLogger defaultLogger) {
		// Returns the logger named after the constant, the same instance init() switched OFF and
		// setLoggerLevel adjusts.
		Logger logger = Logger.getLogger(defaultLogger.name());
		
		return logger;
	}
	
	/**
	 * sets the log level for a given logger
	 * @param defaultLogger
	 * @param level
	 */
	public void setLoggerLevel(DefaultLogger defaultLogger, String levelName) {
		setLoggerLevel(defaultLogger.name(), levelName);
	}

	/**
	 * sets the log level for a given logger name(defaultLoggerName or predefinedByLogPropertiesFile)
	 * @param defaultLogger
	 * @param level
	 */
	public void setLoggerLevel(String loggerName, String levelName) {
		// Level.parse takes names such as "FINE" or numeric strings; an unknown name throws
		// IllegalArgumentException to the caller before DeviceCommunication is touched.
		Logger.getLogger(loggerName).setLevel(Level.parse(levelName));
		
		
		// DeviceCommunication follows the more verbose of DeviceDiscovery and DevicePoll. A lower
		// intValue means more verbose, so Discovery FINE (500) and Poll OFF give FINE. It only
		// becomes OFF when neither has a level below OFF.
		if(DefaultLogger.DeviceDiscovery.name().equals(loggerName) || DefaultLogger.DevicePoll.name().equals(loggerName)) {
			// getLevel returns null for a logger that inherits its level, and such a logger does
			// not count toward the DeviceCommunication level.
			Level levelDeviceDiscovery = Logger.getLogger(DefaultLogger.DeviceDiscovery.name()).getLevel();
			Level levelDevicePoll = Logger.getLogger(DefaultLogger.DevicePoll.name()).getLevel();
			
			Level levelDeviceCommunication = Level.OFF;
			if(levelDeviceDiscovery != null && levelDeviceDiscovery.intValue() < levelDeviceCommunication.intValue()) {
				levelDeviceCommunication = levelDeviceDiscovery;
			}
			if(levelDevicePoll != null && levelDevicePoll.intValue() < levelDeviceCommunication.intValue()) {
				levelDeviceCommunication = levelDevicePoll;
			}
			
			Logger.getLogger(DefaultLogger.DeviceCommunication.name()).setLevel(levelDeviceCommunication);
		}
	}
	/**
	 * EventManagerLog
	 */
	private Logger eventManagerLogger = null;
	
	private void initEventManagerLogger() {
		// Defaults of 50 MB per file and 20 files, kept in client mode when the config entries are
		// missing or not numbers.
		int maxLogSize 		= 50;
		int maxLogFileCount = 20;
		
		String logPath = System.getProperty("logPath", System.getProperty("user.home")); 
	
		//get max log size and count
		if(ApplicationLogic.getApplicationLogicInstance().nmpServerMode) {
			// In server mode both limits come from the server settings.
			maxLogSize 		= ServerSettings.getServerSettingsInstance().maxServerDeviceLogSize_MB;
			maxLogFileCount = ServerSettings.getServerSettingsInstance().maxServerDeviceLogsCount;
		}else {
			try{
				// A parse failure is swallowed; if logSize parses but logFileCount does not, the
				// parsed size is kept and the count stays 20.
				maxLogSize 		= Integer.parseInt(ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("logSize"));
				maxLogFileCount = Integer.parseInt(ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("logFileCount"));
			} catch(Exception e) {}
		}

		
		//get eventManagerLogger
		eventManagerLogger = Logger.getLogger("EventManager");
		FileHandler fileHandler = null;
		try {
			// %g is the rotation generation and %u the unique number; the byte limit is megabytes
			// times 1,000,000, so 50 becomes 50,000,000, and sizes above 2147 overflow int. Append
			// mode keeps existing files, and each call adds another handler to the same named
			// logger.
			fileHandler = new FileHandler(logPath + "/" + EventManager.EVENT_RECIPIENT_STANDARD_NMP_LOG_FILE_ID +"_%g_%u.log", maxLogSize*1000000, maxLogFileCount, true);
			// Writes only date (%tc), localized level and raw message; source, parameters and
			// thrown exception are not printed.
			fileHandler.setFormatter(new SimpleFormatter() {
				private static final String format = "[%1$tc] %2$s: %3$s%n";

				@Override
				public synchronized String format(LogRecord logRecord) {
					return String.format(format, new Date(logRecord.getMillis()), logRecord.getLevel().getLocalizedName(),
							logRecord.getMessage());
				}
			});
			fileHandler.setLevel(Level.ALL);
			eventManagerLogger.addHandler(fileHandler);
			// Keeps these records out of the root logger's handlers, such as a console handler
			// from logging.properties.
			eventManagerLogger.setUseParentHandlers(false);
			eventManagerLogger.setLevel(Level.ALL);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public Logger getEventManagerLogger() {
		// Builds the logger on demand, which server mode needs because init() does not build it
		// there.
		if(eventManagerLogger == null)
			initEventManagerLogger();
		
		return eventManagerLogger;
	}
	
	/**
	 * configures the G6RescueTool Logger with a single log file handler
	 *
	 * @param the logFile path and filename
	 */
	public void configureG6RescueToolLogger(String logFile) {
		
		Logger g6RescueLogger = Logger.getLogger(G6RescueTool.class.getName());
		
		
		//remove existing console/file handlers
		for(Handler handler : g6RescueLogger.getHandlers()){
			// getHandlers returns an array, so removing inside the loop does not disturb
			// iteration; repeated calls write only to the newest file.
			g6RescueLogger.removeHandler(handler);
		}
					
		FileHandler fileHandler = null;
		try {
			
			//log file limited to 2048 bytes; just 1 generation (no auto increment; no auto generated postfix); no appending
			fileHandler = new FileHandler(logFile, 2048, 1,false);
			fileHandler.setFormatter(new SimpleFormatter() {
				// Prints date and time, level, source class and method, message, then the
				// throwable's toString or an empty string.
				private static final String format = "[%1$tF %1$tT] [%2$s] | (%3$s %4$s) | %5$s|%6$s%n";

				@Override
				public synchronized String format(LogRecord logRecord) {
					return String.format(format, new Date(logRecord.getMillis()), logRecord.getLevel().getLocalizedName(),
							logRecord.getSourceClassName(), logRecord.getSourceMethodName(),
							logRecord.getMessage(), logRecord.getThrown()!=null?logRecord.getThrown():"");
				}
			});
			fileHandler.setLevel(Level.ALL);
			g6RescueLogger.addHandler(fileHandler);
			g6RescueLogger.setUseParentHandlers(false);
			g6RescueLogger.setLevel(Level.ALL);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	
	/*******************************************************************************
	 * Apache Utils change Listener
	 ******************************************************************************/
	
	private FileAlterationObserver observer;
	private FileAlterationMonitor monitor;
	
	private void configChangesListener() {
		// Watches the working directory, the same place init() reads logging.properties from; if
		// it is missing, observer and monitor stay null, which stopConfigChangesListener
		// tolerates.
		File folder = new File(".");
		if(!folder.exists())
			return;
		
		observer = new FileAlterationObserver(folder);
		// Polling interval in milliseconds, so a changed file is picked up within about 10
		// seconds.
		monitor = new FileAlterationMonitor(10000);
		
		FileAlterationListener listener = new FileAlterationListenerAdaptor() {
			
			@Override
			public void onFileChange(File fileChanged) {
				try {
					// Changes to any other file in the folder are ignored.
					if(fileChanged.getName().equals("logging.properties")) {
						
						LogManager logManager = LogManager.getLogManager();
						logManager.readConfiguration(new FileInputStream(fileChanged));
						
						//prefix FileHandler patterns with the application log folder
						Function<String, BiFunction<String, String, String>> consume = 
					            key -> (o, n) -> {  
					            	if (key.contains("FileHandler.pattern") && o != null) {
					            		// Here the prefix is the application data path plus
					            		// "/LOG", not the logPath property used by init(), so
					            		// after a reload handler files can land in a different
					            		// folder.
					            		String logPath = ApplicationLogic.getApplicationLogicInstance().getAppDataPath() + "/LOG";
					            		o = logPath + o.replaceFirst("%h", "");
					            	}
					        		return o;
					            };

						logManager.updateConfiguration(consume);
						
						//force log manager to reload handlers
						try {
						// Calls a private LogManager method; if the runtime refuses access, the
						// exception is printed and the code-built loggers are still rebuilt below.
						Method loadLoggerHandlers = LogManager.class.getDeclaredMethod("loadLoggerHandlers", Logger.class, String.class, String.class);
						loadLoggerHandlers.setAccessible(true);
			            Iterator<String> loggerNames = logManager.getLoggerNames().asIterator();
			            while (loggerNames.hasNext()) {
			                String name = loggerNames.next();
			                // Asks LogManager to create handlers from the "<name>.handlers"
			                // property for each registered logger, including the root logger named
			                // "".
			                loadLoggerHandlers.invoke(logManager, logManager.getLogger(name), name, name + ".handlers");
			            }
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						//set default logger
						initProgramaticallyDefinedLoggers();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
		    }

		};
		//monitor alterations
		observer.addListener(listener);
		monitor.addObserver(observer);
		try {
			// Starting spawns the polling thread; starting an already running monitor throws,
			// which is only printed.
			monitor.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void stopConfigChangesListener() {
		try {
			// Both calls are guarded because configChangesListener may have returned before
			// creating them; any stop error is swallowed.
			if(monitor != null)
				monitor.stop();
			if(observer != null)
				observer.destroy();
		} catch (Exception e) {}
	}
	
	
	/*******************************************************************************
	 * Server Replication Logger; only for Server Mode
	 ******************************************************************************/
	
	private Logger serverReplicationLogger = null;
	
	private void initServerReplicationLoggerHandlers() {
		
		// Does nothing until getServerReplicationLogger has created the logger, which then calls
		// back into this method.
		if(serverReplicationLogger == null)
			return;
		
		try {
			String logPath = System.getProperty("logPath", System.getProperty("user.home"));	
			// Up to 5 files of 10,000,000 bytes each, appended across restarts.
			FileHandler serverReplicationLoggerHandler = new FileHandler(logPath + "/" + "serverReplication" +"_%g_%u.log", 10000000, 5, true);
			serverReplicationLoggerHandler.setFormatter(new SimpleFormatter() {
				private static final String format = "[%1$tF %1$tT] [%2$s] | (%3$s %4$s) | %5$s|%6$s%n";

				@Override
				public synchronized String format(LogRecord logRecord) {
					return String.format(format, new Date(logRecord.getMillis()), logRecord.getLevel().getLocalizedName(),
							logRecord.getSourceClassName(), logRecord.getSourceMethodName(),
							logRecord.getMessage(), logRecord.getThrown()!=null?logRecord.getThrown():"");
				}
			});
			serverReplicationLoggerHandler.setLevel(Level.ALL);
			serverReplicationLogger.addHandler(serverReplicationLoggerHandler);
			serverReplicationLogger.setUseParentHandlers(false);
			serverReplicationLogger.setLevel(Level.ALL);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * returns the ServerReplicationLogger, creating it and its handlers on first use
	 * @return
	 */
	public Logger getServerReplicationLogger() {
		if(serverReplicationLogger == null) {
			// The name comes from DefaultNoUserConfigurableLogger, so logging.properties settings
			// for that name apply to this same logger.
			serverReplicationLogger = Logger.getLogger(DefaultNoUserConfigurableLogger.ServerReplication.name());
			initServerReplicationLoggerHandlers();
		}
		
		return serverReplicationLogger;
	}
	
	
	/*******************************************************************************
	 * Application Debug Logger
	 ******************************************************************************/
	
	private Logger debugLogger = null;
	
	private void initDebugLogger() {
		// Logger.getLogger returns the same instance each time, so every call of this method adds
		// another file handler to it.
		debugLogger = Logger.getLogger(DefaultNoUserConfigurableLogger.DebugLogger.name());
		try {
			String logPath = System.getProperty("logPath", System.getProperty("user.home"));	
			// Same rotation as the replication log: 5 files of 10,000,000 bytes, appended.
			FileHandler debugLoggerHandler = new FileHandler(logPath + "/" + "debug" +"_%g_%u.log", 10000000, 5, true);
			debugLoggerHandler.setFormatter(new SimpleFormatter() {
				private static final String format = "[%1$tF %1$tT] [%2$s] | (%3$s %4$s) | %5$s|%6$s%n";

				@Override
				public synchronized String format(LogRecord logRecord) {
					return String.format(format, new Date(logRecord.getMillis()), logRecord.getLevel().getLocalizedName(),
							logRecord.getSourceClassName(), logRecord.getSourceMethodName(),
							logRecord.getMessage(), logRecord.getThrown()!=null?logRecord.getThrown():"");
				}
			});
			debugLoggerHandler.setLevel(Level.ALL);
			debugLogger.addHandler(debugLoggerHandler);
			debugLogger.setUseParentHandlers(false);
			debugLogger.setLevel(Level.ALL);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public Logger getDebugLogger() {
		if(debugLogger == null) {
			initDebugLogger();
		}
		
		return debugLogger;
	}
	
	public void debugLog(Throwable error) {
		debugLog(error, Level.SEVERE);
	}
	
	public void debugLog(Throwable error, Level logLevel) {

		if(debugLogger == null) {
			initDebugLogger();
		}
		
		// A null error logs nothing.
		if(error != null) {
			
			String stackTrace = "Stack Trace:\n";
			for(StackTraceElement stackTraceElement : error.getStackTrace()) {
				// Lists only the top-level throwable's frames; causes and suppressed exceptions
				// are not included, and the line number is negative when unknown.
				stackTrace += "\tat " + stackTraceElement.getClassName() + "." + stackTraceElement.getMethodName() + "(" + stackTraceElement.getFileName() + ":"+  stackTraceElement.getLineNumber() + ")\n";
			}
			
			debugLogger.log(logLevel, error.getClass().getName() + " -> " + error.getMessage() + "\n" + stackTrace);
		}
		
	}
	
	/**
	 * Overload resolution picks this for Exception arguments; the output matches the Throwable
	 * version.
	 */
	public void debugLog(Exception error) {
		debugLog(error, Level.SEVERE);
	}
	
	public void debugLog(Exception error, Level logLevel) {

		if(debugLogger == null) {
			initDebugLogger();
		}
		
		if(error != null) {
			
			String stackTrace = "Stack Trace:\n";
			for(StackTraceElement stackTraceElement : error.getStackTrace()) {
				stackTrace += "\tat " + stackTraceElement.getClassName() + "." + stackTraceElement.getMethodName() + "(" + stackTraceElement.getFileName() + ":"+  stackTraceElement.getLineNumber() + ")\n";
			}
			
			debugLogger.log(logLevel, error.getClass().getName() + " -> " + error.getMessage() + "\n" + stackTrace);
		}
		
	}
	
	public void debugLog(Class<?> sourceClass, String message, Level logLevel) {

		if(debugLogger == null) {
			initDebugLogger();
		}

		// Produces text such as "com.example.Foo -> message"; a null sourceClass throws
		// NullPointerException.
		debugLogger.log(logLevel, sourceClass.getName() + " -> " + message);
		
	}
	
}
