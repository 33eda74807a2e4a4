/*
 * Sets up to four java.util.logging loggers, each writing to its own rotating file set in the
 * server log directory, and sends plain messages or exception traces to them. Callers get the one
 * shared instance from getNmpServerLoggerInstance and must call initLogger before any log call
 * writes anything, because every log method does nothing while its logger field is null.
 * stopLogger closes the files and nulls the fields, so later log calls are dropped until
 * initLogger runs again. The two SBM loggers are created only for an SBM release.
 */
package com.selvevio.client_server.server.loggers;

import com.selvevio.ReleaseInfo;
import com.selvevio.client_server.server.ServerSettings;
import com.selvevio.log.NmpLogManager;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * class for manage NMP server logs
 */

public class NmpServerLogger {
    /**
     * Shared instance, created on first request; isInitialized only reports whether it exists, not
     * whether initLogger has run.
     */
    private static NmpServerLogger nmpServerLogger = null;

    /**
     * logDbMessage and logHttpMessage compare the passed level against these by reference, so any
     * other Level, such as FINE, is written as info.
     */
    public static Level INFO = Level.INFO;
    public static Level WARNING = Level.WARNING;
    public static Level SEVERE = Level.SEVERE;

    /**
     * Message-type codes 0 to 9; no method in this class reads them.
     */
    public static int MSG_UNAVAILABEL = 0;
    public static int MSG_TRAP = 1;
    public static int MSG_FIRMWARE_UPDATE = 2;
    public static int MSG_SEND_NEW_SETTINGS = 3;
    public static int MSG_CONFIGURATION_SAVE = 4;
    public static int MSG_CONFIGURATION_LOAD = 5;
    public static int MSG_CONFIGURATION_DELETE = 6;
    public static int MSG_USER_LOGIN = 7;
    public static int MSG_USER_LOGOUT = 8;
    public static int MSG_DHCP_AUTOCONFIG = 9;

    /**
     * Each logger field stays null until initLogger sets it and becomes null again in stopLogger;
     * the log methods test for null before writing.
     */
    private Logger dbEngineLogger = null;
    private Logger httpEngineLogger = null;
    private Logger sbmMqttHealthMonitorLogger = null;
    private Logger sbmDebugLogger = null;

    /**
     * Private so that the instance can only be obtained through getNmpServerLoggerInstance.
     */
    private NmpServerLogger() {}

    public static boolean isInitialized()
    {
        if(nmpServerLogger == null)
        {
            return false;
        }
        return true;
    }

    public static NmpServerLogger getNmpServerLoggerInstance()
    {
        if(nmpServerLogger == null)
        {
            nmpServerLogger = new NmpServerLogger();
        }
        return nmpServerLogger;
    }

    public void initLogger()
    {
        try
        {
            // Create directory for logs if doesn't exists
            File f = new File(ServerSettings.getServerSettingsInstance().serverLogDirPath);
            if(!f.exists()) {
                f.mkdirs();
            }

            boolean append = true;
            // One formatter is shared by every handler and writes one line per record: the date at
            // formatting time (not the record's own timestamp), the level, a tab and the raw
            // message. For example, "disk full" at SEVERE becomes "<date> SEVERE\tdisk full".
            // Message parameters are not substituted.
            Formatter formatter = new Formatter() {
                @Override
                public String format(LogRecord rec) {
                    StringBuffer buf = new StringBuffer(1000);
                    buf.append(new Date());
                    buf.append(' ');
                    buf.append(rec.getLevel());
                    buf.append('\t');
                    buf.append(rec.getMessage());
                    buf.append('\n');
                    return buf.toString();
                }
            };

            // FileHandler replaces %g with the generation number and rotates over
            // maxServerInfoLogsCount files of up to maxServerInfoLogSize_MB * 1000000 bytes each.
            // For example, 5 and 3 give derby_0.log to derby_2.log, each up to 5,000,000 bytes.
            // Because append is true, an existing file is continued rather than truncated.
            FileHandler fh = new FileHandler(ServerSettings.getServerSettingsInstance().serverLogDirPath+"/derby_%g.log", ServerSettings.getServerSettingsInstance().maxServerInfoLogSize_MB * 1000000, ServerSettings.getServerSettingsInstance().maxServerInfoLogsCount, append);
            fh.setFormatter(formatter);
            dbEngineLogger = Logger.getLogger("dbEngineLogger");
            // Level.ALL lets every record reach the file handler, and turning off parent handlers
            // keeps the records out of the root logger's output.
            dbEngineLogger.setLevel(Level.ALL);
            dbEngineLogger.setUseParentHandlers(false);
            dbEngineLogger.addHandler(fh);

            fh = new FileHandler(ServerSettings.getServerSettingsInstance().serverLogDirPath+"/jetty_%g.log", ServerSettings.getServerSettingsInstance().maxServerInfoLogSize_MB * 1000000, ServerSettings.getServerSettingsInstance().maxServerInfoLogsCount, append);
            fh.setFormatter(formatter);
            httpEngineLogger = Logger.getLogger("httpEngineLogger");
            httpEngineLogger.setLevel(Level.ALL);
            httpEngineLogger.setUseParentHandlers(false);
            httpEngineLogger.addHandler(fh);

            // For any other release both SBM loggers stay null, so their log methods do nothing.
            if(ReleaseInfo.getReleaseInfo().isSBM()){

                fh = new FileHandler(ServerSettings.getServerSettingsInstance().serverLogDirPath+"/sbm_health_monitor_%g.log", ServerSettings.getServerSettingsInstance().maxServerInfoLogSize_MB * 1000000, ServerSettings.getServerSettingsInstance().maxServerInfoLogsCount, append);
                fh.setFormatter(formatter);
                sbmMqttHealthMonitorLogger = Logger.getLogger("sbmMqttHealthMonitorLogger");
                sbmMqttHealthMonitorLogger.setLevel(Level.ALL);
                sbmMqttHealthMonitorLogger.setUseParentHandlers(false);
                sbmMqttHealthMonitorLogger.addHandler(fh);

                fh = new FileHandler(ServerSettings.getServerSettingsInstance().serverLogDirPath+"/sbm_debug_%g.log", ServerSettings.getServerSettingsInstance().maxServerInfoLogSize_MB * 1000000, ServerSettings.getServerSettingsInstance().maxServerInfoLogsCount, append);
                fh.setFormatter(formatter);
                sbmDebugLogger = Logger.getLogger("sbmDebugLogger");
                sbmDebugLogger.setLevel(Level.ALL);
                sbmDebugLogger.setUseParentHandlers(false);
                sbmDebugLogger.addHandler(fh);
            }

        } catch (IOException e) {
            // An IOException from any FileHandler stops setup at that point; loggers created
            // earlier stay usable and the rest remain null.
            NmpLogManager.getLogManager().debugLog(e);
        }
    }

    /**
     * Each non-null logger is switched off, its handlers are closed and detached so their files
     * are released, and then its field is nulled. A second call finds only nulls and does nothing.
     */
    public void stopLogger()
    {
        if(dbEngineLogger != null)
        {
            dbEngineLogger.setLevel(Level.OFF);
            // getHandlers returns an array, so removing handlers inside the loop does not disturb
            // the iteration.
            Handler[] handlers = dbEngineLogger.getHandlers();
            for(int i=0; i < handlers.length; i++)
            {
                handlers[i].setLevel(Level.OFF);
                handlers[i].close();
                dbEngineLogger.removeHandler(handlers[i]);
            }
            dbEngineLogger = null;
        }
        if(httpEngineLogger != null)
        {
            httpEngineLogger.setLevel(Level.OFF);
            Handler[] handlers = httpEngineLogger.getHandlers();
            for(int i=0; i < handlers.length; i++)
            {
                handlers[i].setLevel(Level.OFF);
                handlers[i].close();
                httpEngineLogger.removeHandler(handlers[i]);
            }
            httpEngineLogger = null;
        }
        if(sbmMqttHealthMonitorLogger != null)
        {
            sbmMqttHealthMonitorLogger.setLevel(Level.OFF);
            Handler[] handlers = sbmMqttHealthMonitorLogger.getHandlers();
            for(int i=0; i < handlers.length; i++)
            {
                handlers[i].setLevel(Level.OFF);
                handlers[i].close();
                sbmMqttHealthMonitorLogger.removeHandler(handlers[i]);
            }
            sbmMqttHealthMonitorLogger = null;
        }
        if(sbmDebugLogger != null)
        {
            sbmDebugLogger.setLevel(Level.OFF);
            Handler[] handlers = sbmDebugLogger.getHandlers();
            for(int i=0; i < handlers.length; i++)
            {
                handlers[i].setLevel(Level.OFF);
                handlers[i].close();
                sbmDebugLogger.removeHandler(handlers[i]);
            }
            sbmDebugLogger = null;
        }
    }

    public void logDbMessage(String message, Level level)
    {
        if(dbEngineLogger != null)
        {
            // Reference comparison with the class's Level constants; any other level falls through
            // to info.
            if(level == SEVERE)
            {
                dbEngineLogger.severe(message);
            }
            else if(level == WARNING)
            {
                dbEngineLogger.warning(message);
            }
            else
            {
                dbEngineLogger.info(message);
            }
        }
    }

    public void logDbMessage(Exception e, Level level)
    {
        if(dbEngineLogger != null)
        {
            // Builds the trace text: a newline, the exception message (the text "null" if there is
            // none), a newline, then one line per stack frame. For example, a frame becomes "\tat
            // a.B.run(B.java:10)". Causes and suppressed exceptions are not included.
            String stack = "\n"+e.getMessage()+"\n";
            for(StackTraceElement stackTraceElement: e.getStackTrace()) {
                stack += "\tat "+stackTraceElement.getClassName() + "." + stackTraceElement.getMethodName()
                        + "(" + stackTraceElement.getFileName() + ":" + stackTraceElement.getLineNumber() + ")\n";
            }
            if(level == SEVERE)
            {
                dbEngineLogger.severe(stack);
            }
            else if(level == WARNING)
            {
                dbEngineLogger.warning(stack);
            }
            else
            {
                dbEngineLogger.info(stack);
            }
        }
    }

    /**
     * Same level mapping as logDbMessage, but written to the jetty files.
     */
    public void logHttpMessage(String message, Level level)
    {
        if(httpEngineLogger != null)
        {
            if(level == SEVERE)
            {
                httpEngineLogger.severe(message);
            }
            else if(level == WARNING)
            {
                httpEngineLogger.warning(message);
            }
            else
            {
                httpEngineLogger.info(message);
            }
        }
    }

    public void logHttpMessage(Exception e, Level level)
    {
        if(httpEngineLogger != null)
        {
            String stack = "\n"+e.getMessage()+"\n";
            for(StackTraceElement stackTraceElement: e.getStackTrace()) {
                stack += "\tat "+stackTraceElement.getClassName() + "." + stackTraceElement.getMethodName()
                        + "(" + stackTraceElement.getFileName() + ":" + stackTraceElement.getLineNumber() + ")\n";
            }
            if(level == SEVERE)
            {
                httpEngineLogger.severe(stack);
            }
            else if(level == WARNING)
            {
                httpEngineLogger.warning(stack);
            }
            else
            {
                httpEngineLogger.info(stack);
            }
        }
    }

    /**
     * Unlike the db and http methods, the level goes straight to Logger.log, so FINE and other
     * levels are kept. The message is prefixed as "[clazz:method] ". For example, Mqtt, connect
     * and ok give "[Mqtt:connect] ok".
     */
    public void logSbmMqttHealthMonitorMessage(String clazz, String method, String message, Level level)
    {
        if(sbmMqttHealthMonitorLogger != null)
        {
            sbmMqttHealthMonitorLogger.log(level,"["+clazz + ":" + method+"] "+message);
        }
    }

    /**
     * Same trace layout as logDbMessage, with the [clazz:method] prefix placed in front.
     */
    public void logSbmMqttHealthMonitorMessage(String clazz, String method, Exception e, Level level)
    {
        if( sbmMqttHealthMonitorLogger != null)
        {
            String stack = "\n"+e.getMessage()+"\n";
            for(StackTraceElement stackTraceElement: e.getStackTrace()) {
                stack += "\tat "+stackTraceElement.getClassName() + "." + stackTraceElement.getMethodName()
                        + "(" + stackTraceElement.getFileName() + ":" + stackTraceElement.getLineNumber() + ")\n";
            }

            sbmMqttHealthMonitorLogger.log(level,"["+clazz + ":" + method +"] "+stack);
        }
    }

    /**
     * Same prefix and level handling as the health-monitor method, written to the sbm_debug files.
     */
    public void logSbmDebugMessage(String clazz, String method, String message, Level level)
    {
        if(sbmDebugLogger != null)
        {
            sbmDebugLogger.log(level,"["+clazz + ":" + method+"] "+message);
        }
    }

    /**
     * Trace is built the same way as the other exception overloads and logged at the caller's
     * level.
     */
    public void logSbmDebugMessage(String clazz, String method, Exception e, Level level)
    {
        if(sbmDebugLogger != null)
        {
            String stack = "\n"+e.getMessage()+"\n";
            for(StackTraceElement stackTraceElement: e.getStackTrace()) {
                stack += "\tat "+stackTraceElement.getClassName() + "." + stackTraceElement.getMethodName()
                        + "(" + stackTraceElement.getFileName() + ":" + stackTraceElement.getLineNumber() + ")\n";
            }

            sbmDebugLogger.log(level,"["+clazz + ":" + method +"] "+stack);
        }
    }
}
