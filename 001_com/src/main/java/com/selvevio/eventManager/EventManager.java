package com.selvevio.eventManager;

import com.selvevio.ReleaseInfo;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.beans.ServerConfiguration;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.client_server.server.ServerSettings;
import com.selvevio.client_server.server.replication.Replication;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.interfaces.AccumulatedDbLogSource;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager;
import com.selvevio.log.NmpLogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/*
 * Description:
 * -----------------------------------------------------
 * This class acts as the central EventManager that is responsible for registering
 * EventRecipients and passing events to the registered EventRecipients.
 * These EventRecipients are responsible for handling the incoming events.
 * New event handlers can be implemented by extending the EventRecipient class and
 * registering it into the EventManager.
 */
public class EventManager {
    /** the singleton instance **/
    private static EventManager eventManager = null;

    /**
     * Get EventManager singleton instance
     **/
    public static EventManager getEventManager() {
        // The instance is created on first use. Recipients exist only after a later
        // initEventManager call.
        if (eventManager == null) {
            eventManager = new EventManager();
        }

        return eventManager;
    }

    /** The ID of the standard NMP log file recipient. **/
    public static String EVENT_RECIPIENT_STANDARD_NMP_LOG_FILE_ID = "messages";
    /** The ID of the standard log recipient in the GUI. **/
    public static String EVENT_RECIPIENT_STANDARD_GUI_TABLE_ID = "loggui";
    /** The ID of the standard NMPs database recipient. **/
    public static String EVENT_RECIPIENT_STANDARD_DB_ID = "dbEvents";
    /** The ID of the email message recipient. **/
    public static String EVENT_RECIPIENT_EMAIL_ID = "email";
    /** The ID of the syslog server recipient. **/
    public static String EVENT_RECIPIENT_SYSLOG_SERVER_ID = "syslog";
    /** The ID of the snmptrap recipient. **/
    public static String EVENT_RECIPIENT_SNMPTRAP_ID = "snmptrap";

    /**
     * Hide the EventManager constructor to prevent direct access (enforcing the
     * Singleton pattern).
     */
    private EventManager() {
        // Supported types are filled in first, so getSupportedEventsList never returns null. The
        // constructor registers no recipients.
        initSupportedEventsList();
        registeredRecipients = new ConcurrentHashMap<String, EventRecipient>();
    }

    /**
     * Initializes the standard recipients depending on the running
     * configuration (NMP / NMPc / NMPs).
     **/
    public void initEventManager() {
        // Standalone NMP and NMPc both register the standard recipients; NMPc first loads its
        // event configuration from the server.
        if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode == false) {
            if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode) {
                // NMP admin configuration
                initNmpClientEventConfiguration();
            }
            initStandardNmpRecipients();
        }
        // NMPs
        else {
            // skip the server recipients in replication mode 1 while the
            // remote status is set
            if (Replication.getReplicationController() == null || (Replication.getReplicationController() != null && Replication.getReplicationController().getReplicationMode() != 1)
                    || (Replication.getReplicationController() != null && Replication.getReplicationController().getReplicationMode() == 1 && Replication.getReplicationController().remoteStatus == false)) {
                // Server recipients are skipped only when a replication controller exists, its
                // mode is 1 and remoteStatus is true. Every other combination registers them.
                initStandardNmpsRecipients();
            }
        }
    }

    /** the hashmap used to store all registered recipients **/
    private ConcurrentHashMap<String, EventRecipient> registeredRecipients = null;

    /**
     * Add a new recipient to log messages to a file.
     * 
     * @param recipient_id
     **/
    public void registerRecipient_logFile(String recipient_id) {
        EventRecipient_NmpLogFile nmpLogFileRecipient = new EventRecipient_NmpLogFile(recipient_id);
        nmpLogFileRecipient.register();
    }

    /**
     * Add a new recipient to log messages in the GUI.
     * 
     * @param guiLogger
     *            the GUI recipient
     **/
    public void registerRecipient_guiTable(EventRecipient guiLogger) {
        guiLogger.register();
    }

    /**
     * Add a new recipient to the list of recipients.
     * 
     * @param recipient_id
     *            the specific recipient id
     * @param recipient
     *            the recipient object
     **/
    public void registerRecipient(String recipient_id, EventRecipient recipient) {
        if (registeredRecipients != null) {
            // A second registration under an existing id is ignored: the first recipient stays,
            // and the new one is neither stored nor unregistered. ConcurrentHashMap rejects null
            // keys and values, so a null id or recipient throws NullPointerException.
            if (registeredRecipients.containsKey(recipient_id) == false) {
                registeredRecipients.put(recipient_id, recipient);
            }
        }
    }

    /**
     * Removes a recipient from the list of recipients.
     * 
     * @param recipient_id
     *            the specific recipient id
     **/
    public void unregisterRecipient(String recipient_id) {
        if (registeredRecipients != null) {
            if (registeredRecipients.containsKey(recipient_id)) {
                EventRecipient recipient = registeredRecipients.get(recipient_id);
                if (recipient != null) {
                    // The recipient is told to unregister before it leaves the map.
                    recipient.unregister();
                    registeredRecipients.remove(recipient_id);
                }
            }
        }
    }

    /**
     * Cleanup all event recipients
     **/
    public void unregisterAllRecipients() {
        if (registeredRecipients != null) {
            // A ConcurrentHashMap iterator never throws ConcurrentModificationException. A
            // recipient added during the loop may miss its unregister call, but clear below still
            // drops it.
            Iterator<EventRecipient> eventRecipients = registeredRecipients.values().iterator();

            while (eventRecipients.hasNext()) {
                EventRecipient recipient = eventRecipients.next();
                if (recipient != null) {
                    recipient.unregister();
                }
            }

            registeredRecipients.clear();
        }
    }

    /**
     * Returns a specific recipient from the list of recipients.
     * 
     * @param recipient_id
     *            the specific recipient id
     **/
    public EventRecipient getEventRecipient(String recipient_id) {
        // A null id throws NullPointerException from the ConcurrentHashMap; an unknown id returns
        // null.
        if (registeredRecipients != null && registeredRecipients.containsKey(recipient_id)) {
            return registeredRecipients.get(recipient_id);
        }

        return null;
    }

    /**
     * Reload the syslog server recipient. The running syslog recipient is
     * stopped and, if enabled in the server settings, a new one is started.
     * 
     * @return false if the syslog client is enabled but its configuration is
     *         invalid, otherwise true
     **/
    public boolean reloadRecipient_SyslogServer() {
        if (registeredRecipients != null) {
            Iterator<EventRecipient> iter = registeredRecipients.values().iterator();

            while (iter.hasNext()) {
                EventRecipient eventRecipient = iter.next();
                if (eventRecipient instanceof EventRecipient_SyslogServer) {
                    ServerInitLogs.getServerInitLogs().addMessage(EventsConfig.Relevance.INFO, EventsConfig.Severity.NOTICE, "Syslog Client: stop");
                    // Removing through unregisterRecipient while iterating is allowed on a
                    // ConcurrentHashMap. The break stops after the first syslog recipient found,
                    // so only that one is stopped.
                    unregisterRecipient(eventRecipient.getRecipient_id());
                    break;
                }
            }

            // only start syslog recipient if it has been configured
            if (ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("syslogClient", "disable").equals("enable")) {
                ServerInitLogs.getServerInitLogs().addMessage(EventsConfig.Relevance.INFO, EventsConfig.Severity.NOTICE, "Syslog Client: starting...");

                String host = ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("syslogClient_destinationIp", "0.0.0.0");
                String protocol = ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("syslogClient_usedProtocol", "UDP");
                // A non-numeric port makes parseInt throw NumberFormatException out of this
                // method, after the old recipient has already been stopped.
                int port = Integer.parseInt(ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("syslogClient_serverPort", "514"));

                if (host.equals("0.0.0.0") != true && host.equals("127.0.0.1") != true && host.equals(ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("deviceInterfaceAddress", "127.0.0.1")) != true) {
                    EventRecipient_SyslogServer syslogServerRecipient = new EventRecipient_SyslogServer(EVENT_RECIPIENT_SYSLOG_SERVER_ID + "_" + host + "_" + protocol + "_" + port, host, protocol, port);
                    syslogServerRecipient.register();
                    ServerInitLogs.getServerInitLogs().addMessage(EventsConfig.Relevance.POSITIVE, EventsConfig.Severity.INFO, "Syslog Client: started");

                    return true;
                } else {
                    ServerInitLogs.getServerInitLogs().addMessage(EventsConfig.Relevance.NEGATIVE, EventsConfig.Severity.ERROR, "Syslog Client: not started (wrong configuration)");
                }

                // false is returned only when the syslog client is enabled and the host is
                // refused. A disabled syslog client, or a null map, returns true.
                return false;
            }
        }

        return true;
    }

    /**
     * Register and initialize the standard NMP recipients depending on the
     * NMP configuration.
     **/
    private void initStandardNmpRecipients() {
        // check global NMP configuration for activated recipients
        // log file
        if (ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("logEnabled").equals("1") == true) {
            EventRecipient_NmpLogFile nmpLogFileRecipient = new EventRecipient_NmpLogFile(EVENT_RECIPIENT_STANDARD_NMP_LOG_FILE_ID);
            nmpLogFileRecipient.register();

        }

        // email recipient (stand alone mode, not for the standard variant)
        if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode == false
                && ApplicationLogic.getApplicationLogicInstance().nmpClientMode == false
                && Nmpv2LicenseManager.getLicenseManager().isStandardVariant() == false) {
            // This is reached only in standalone mode with a non-standard license variant. An NMPc
            // registers at most the log file recipient.
            if (ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("smtpEnable").equals("1") == true)
            {
                EventRecipient_EmailRecipient nmpEmailRecipient = new EventRecipient_EmailRecipient(EVENT_RECIPIENT_EMAIL_ID);
                nmpEmailRecipient.register();

            }
        }
    }

    /**
     * Register and initialize the standard NMPs recipients depending on the
     * NMPs configuration.
     **/
    private void initStandardNmpsRecipients() {
        // register the database recipient that stores log messages into the
        // database
        EventRecipient_Database dbRecipient = new EventRecipient_Database(EVENT_RECIPIENT_STANDARD_DB_ID);
        // In NMPs the database recipient is registered on every start, independent of any setting.
        dbRecipient.register();

        // only start syslog recipient if it has been configured
        if (ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("syslogClient", "disable").equals("enable")) {
            String host = ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("syslogClient_destinationIp", "0.0.0.0");
            String protocol = ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("syslogClient_usedProtocol", "UDP");
            // A non-numeric port throws here, after the database recipient but before the syslog,
            // email and SNMP trap recipients are registered.
            int port = Integer.parseInt(ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("syslogClient_serverPort", "514"));

            // This is the same refusal of local destinations as in reloadRecipient_SyslogServer,
            // so both places accept the same hosts.
            if (host.equals("0.0.0.0") != true && host.equals("127.0.0.1") != true && host.equals(ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("deviceInterfaceAddress", "127.0.0.1")) != true) {
                EventRecipient_SyslogServer syslogServerRecipient = new EventRecipient_SyslogServer(EVENT_RECIPIENT_SYSLOG_SERVER_ID + "_" + host + "_" + protocol + "_" + port, host, protocol, port);
                syslogServerRecipient.register();
            }
        }

        // email notification
        if (ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("smtpEmailNotification", "disable").equals("enable")) {
            EventRecipient_EmailRecipient nmpEmailRecipient = new EventRecipient_EmailRecipient(EVENT_RECIPIENT_EMAIL_ID);
            nmpEmailRecipient.register();
        }

        if (ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("snmpAgent", "disable").equals("enable")) {
            // register the snmp trap recipient
            EventRecipient_SnmpTrapReceiver trapRecipient = new EventRecipient_SnmpTrapReceiver(EVENT_RECIPIENT_SNMPTRAP_ID);
            trapRecipient.register();
        }
    }

    /**
     * Signal a system event. The system event will be passed to all registered
     * recipients.
     * 
     * @param event_type
     *            the event type
     * @param event_text
     *            the event text message
     **/
    public void systemEvent(int event_type, String event_text) {
        // localLog is true, so system events stay local and are never forwarded in NMPc mode.
        event(EventsConfig.Source.SYSTEM, "System", event_type, getEventConfiguration(event_type), event_text, true);
    }

    /**
     * Signal a server event. The server event will be passed to all registered
     * recipients.
     * 
     * @param event_type
     *            the event type
     * @param event_text
     *            the event text message
     **/
    public void serverEvent(int event_type, String event_text) {
        event(EventsConfig.Source.SYSTEM, "Server", event_type, getEventConfiguration(event_type), event_text, true);
    }

    /**
     * Signal a license manager event. The license manager event will be
     * passed to all registered recipients.
     * 
     * @param event_type
     *            the event type
     * @param event_text
     *            the event text message
     **/
    public void licenseManagerEvent(int event_type, String event_text) {
        event(EventsConfig.Source.SYSTEM, "LicenceManager", event_type, getEventConfiguration(event_type), event_text, true);
    }

    /**
     * Signal a user generated event. The user event will be passed to all
     * registered recipients.
     * 
     * @param userId
     *            the user id as string
     * @param event_type
     *            the event type
     * @param event_text
     *            the event text message
     **/
    public void userEvent(String userId, int event_type, String event_text) {
        // localLog is true, so user events stay local and are never forwarded in NMPc mode.
        event(EventsConfig.Source.USER, userId, event_type, getEventConfiguration(event_type), event_text, true);
    }

    /**
     * Convert an SNMP trap into an event.
     * 
     * @param ipAddress
     *            the sender's ipAddress
     * @param event_text
     *            the event text message
     * @param relevance
     *            SNMP trap relevance
     * @param severity
     *            SNMP trap severity
     * @param event_group
     *            SNMP trap group
     **/
    public void trapEvent(String ipAddress, String event_text, long relevance, long severity, int event_group) {

        // copy the configuration of event type 3 for modification
        long event_mode = getEventConfiguration(EventsConfig.TYPE_DEVICE_SNMP_TRAP);

        if (relevance != -1) {
            // A relevance of -1 keeps the configured value of type 3. The new value is ORed in
            // unmasked, so it must lie in 0x0..0xf. Anything larger would also set severity bits.
            event_mode &= ~0xfL;
            event_mode |= relevance;
        }

        if (severity != -1) {
            // The severity must already sit in the 0xf0 position, for example 0x30 and not 3. Low
            // bits in it would alter the relevance nibble written just above.
            event_mode &= ~0xf0L;
            event_mode |= severity;
        }

        // traps of group 29 are reported as smart director events of type 22
        event(event_group == 29 ? EventsConfig.Source.SMART_DIRECTOR : EventsConfig.Source.DEVICE, ipAddress, event_group == 29 ? 22 : 3, event_mode, event_text, true);
    }

    /**
     * Convert a syslog message into an event.
     * 
     * @param ipAddress
     *            the sender's ipAddress
     * @param event_level
     *            syslog severity level
     * @param event_text
     *            the event text message
     **/
    public void syslogEvent(String ipAddress, int event_level, String event_text) {
        // copy the configuration of event type 21 for modification
        long event_mode = getEventConfiguration(EventsConfig.TYPE_DEVICE_SYSLOG);

        // Syslog levels 0 and 2 both become CRITICAL, 1 and 3 become ERROR, 4 becomes WARNING and
        // 5 to 7 become INFO, each with the matching relevance. Any other level keeps the
        // configured relevance and severity of type 21.
        switch (event_level) {
        case 0:
        case 2:
            event_mode &= ~0xfL;
            event_mode |= EventsConfig.Relevance.NEGATIVE.getId();
            event_mode &= ~0xf0L;
            event_mode |= EventsConfig.Severity.CRITICAL.getId();
            break;
        case 1:
        case 3:
            event_mode &= ~0xfL;
            event_mode |= EventsConfig.Relevance.NEGATIVE.getId();
            event_mode &= ~0xf0L;
            event_mode |= EventsConfig.Severity.ERROR.getId();
            break;
        case 4:
            event_mode &= ~0xfL;
            event_mode |= EventsConfig.Relevance.NEGATIVE.getId();
            event_mode &= ~0xf0L;
            event_mode |= EventsConfig.Severity.WARNING.getId();
            break;
        case 5:
        case 6:
        case 7:
            event_mode &= ~0xfL;
            event_mode |= EventsConfig.Relevance.INFO.getId();
            event_mode &= ~0xf0L;
            event_mode |= EventsConfig.Severity.INFO.getId();
            break;
        }

        event(EventsConfig.Source.DEVICE, ipAddress, EventsConfig.TYPE_DEVICE_SYSLOG, event_mode, event_text, true);
    }

    /**
     * Signal a UserDeviceEvent. The device specific event will be passed to
     * all registered recipients. Additionally, the user will be notified that
     * a device specific event has been called.
     * 
     * @param userId
     *            the user id as string
     * @param device
     *            the device object
     * @param event_type
     *            the event type
     * @param event_text
     *            the event text message
     * @param localLog
     *            whether or not the device event is kept local (not forwarded
     *            to the server in NMP client mode)
     **/
    public void userDeviceEvent(String userId, DeviceObject device, int event_type, String event_text, boolean localLog) {
        if (device != null) {
            // user message
            event(EventsConfig.Source.USER, userId, event_type, getEventConfiguration(event_type), event_text + " (device: " + device.getDeviceAddress() + ")", false);

            // device event
            event(EventsConfig.Source.DEVICE, device.getDeviceAddress(), event_type, getEventConfiguration(event_type), event_text + " (by " + userId + ")", localLog);
        }
    }

    /**
     * Signal a UserDeviceEvent. The device specific event will be passed to
     * all registered recipients. Additionally, the user will be notified that
     * a device specific event has been called.
     * 
     * @param userId
     *            the user id as string
     * @param device
     *            the device ip string
     * @param event_type
     *            the event type
     * @param event_text
     *            the event text message
     * @param localLog
     *            whether or not the device event is kept local (not forwarded
     *            to the server in NMP client mode)
     **/
    public void userDeviceEvent(String userId, String device, int event_type, String event_text, boolean localLog) {
        if (device != null) {
            // user message
            event(EventsConfig.Source.USER, userId, event_type, getEventConfiguration(event_type), event_text + " (device: " + device + ")", false);

            // device event
            event(EventsConfig.Source.DEVICE, device, event_type, getEventConfiguration(event_type), event_text + " (by " + userId + ")", localLog);
        }
    }

    /**
     * Signal a DeviceObject event. The event will be passed to all registered
     * recipients; events of type 5 are accumulated per device.
     * 
     * @param device
     *            the device object
     * @param event_type
     *            the event type
     * @param event_text
     *            the event text message
     * @param localLog
     *            whether or not the event is kept local (not forwarded to the
     *            server in NMP client mode)
     **/
    public void deviceEvent(DeviceObject device, int event_type, String event_text, boolean localLog) {
        if (device != null) {
            // special handling of alarm messages in alarm confirmed mode
            // change event type to show acceptable level
            if (device.isGlobalAlarmConfirmed()) {
                // The remap happens before the type 5 test below. A device with a confirmed global
                // alarm therefore never accumulates, and all its events use the configuration of
                // type 20.
                event_type = EventsConfig.TYPE_DEVICE_SPARE_PART_MODE;
            }

            // create the event
            if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode == true) {
                if (event_type == EventsConfig.TYPE_DEVICE_RESPONSE_ERROR) {
                    event_dbAccumulated(device, EventsConfig.Source.DEVICE, device.getDeviceAddress(), event_type, getEventConfiguration(event_type), event_text);

                } else {
                    // Resetting to -1 ends any running accumulation. The next type 5 event of this
                    // device then counts as a first message again and is emailed.
                    device.setAccumulatedMessageId(-1);
                    event(EventsConfig.Source.DEVICE, device.getDeviceAddress(), event_type, getEventConfiguration(event_type), event_text, localLog);
                }
            } else if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode == false && ApplicationLogic.getApplicationLogicInstance().nmpClientMode == false) {
                if (event_type == EventsConfig.TYPE_DEVICE_RESPONSE_ERROR) {
                    event_accumulated(device, EventsConfig.Source.DEVICE, device.getDeviceAddress(), event_type, getEventConfiguration(event_type), event_text);
                } else {
                    device.setAccumulatedMessageId(-1);
                    event(EventsConfig.Source.DEVICE, device.getDeviceAddress(), event_type, getEventConfiguration(event_type), event_text, localLog);
                }
            } else {
                // In NMPc mode nothing is accumulated; localLog alone decides whether the event is
                // also forwarded to the server.
                event(EventsConfig.Source.DEVICE, device.getDeviceAddress(), event_type, getEventConfiguration(event_type), event_text, localLog);
            }
        }
    }

    /**
     * Signal a device event. The event will be passed to all registered
     * recipients; events of type 5 of known devices are accumulated per
     * device.
     * 
     * @param device
     *            the ip string
     * @param event_type
     *            the event type
     * @param event_text
     *            the event text message
     * @param localLog
     *            whether or not the event is kept local (not forwarded to the
     *            server in NMP client mode)
     **/
    public void deviceEvent(String device, int event_type, String event_text, boolean localLog) {
        if (device != null) {
            // special handling of alarm messages in alarm confirmed mode
            // change event type to show acceptable level
            DevicesList devicesList = DevicesList.getDevicesListInstance();

            // An address missing from the devices list, or listed without an object, keeps its
            // type and falls through to the plain event call, so it is never accumulated.
            if (devicesList.containsDevice(device) && devicesList.getDeviceObject(device) != null && devicesList.getDeviceObject(device).isGlobalAlarmConfirmed()) {
                event_type = EventsConfig.TYPE_DEVICE_SPARE_PART_MODE;
            }

            // create the event
            if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode == true && devicesList.containsDevice(device) && devicesList.getDeviceObject(device) != null) {
                DeviceObject deviceObj = devicesList.getDeviceObject(device);
                if (event_type == EventsConfig.TYPE_DEVICE_RESPONSE_ERROR) {
                    event_dbAccumulated(deviceObj, EventsConfig.Source.DEVICE, device, event_type, getEventConfiguration(event_type), event_text);

                } else {
                    deviceObj.setAccumulatedMessageId(-1);
                    event(EventsConfig.Source.DEVICE, device, event_type, getEventConfiguration(event_type), event_text, localLog);
                }

            } else if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode == false && ApplicationLogic.getApplicationLogicInstance().nmpClientMode == false && devicesList.containsDevice(device) && devicesList.getDeviceObject(device) != null) {
                DeviceObject deviceObj = devicesList.getDeviceObject(device);
                if (event_type == EventsConfig.TYPE_DEVICE_RESPONSE_ERROR) {
                    event_accumulated(deviceObj, EventsConfig.Source.DEVICE, device, event_type, getEventConfiguration(event_type), event_text);
                } else {
                    deviceObj.setAccumulatedMessageId(-1);
                    event(EventsConfig.Source.DEVICE, device, event_type, getEventConfiguration(event_type), event_text, localLog);
                }

            } else {
                event(EventsConfig.Source.DEVICE, device, event_type, getEventConfiguration(event_type), event_text, localLog);
            }
        }
    }

    /**
     * Signal a ServiceEvent event. The event will be passed to
     * all registered recipients.
     * 
     * @param accumulatedMessageSource
     *            the source used for message accumulation in server mode
     * @param serviceId
     *            the service id
     * @param event_type
     *            the event type
     * @param event_text
     *            the event text message
     **/
    public void serviceEvent(AccumulatedDbLogSource accumulatedMessageSource, String serviceId, int event_type, String event_text) {
        // Only NMPs accumulates service events against the caller's source. Elsewhere the event
        // goes out with localLog true and is never forwarded to a server.
        if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode) {

            event_dbAccumulated(accumulatedMessageSource, EventsConfig.Source.SERVICE, serviceId, event_type, getEventConfiguration(event_type), event_text);

        } else {
            serviceEvent(serviceId, event_type, event_text, true);
        }
    }

    /**
     * Signal a ServiceEvent event. The event will be passed to
     * all registered recipients.
     * 
     * @param serviceId
     *            the service id
     * @param event_type
     *            the event type
     * @param event_text
     *            the event text message
     * @param localLog
     *            whether or not the event is kept local (not forwarded to the
     *            server in NMP client mode)
     **/
    public void serviceEvent(String serviceId, int event_type, String event_text, boolean localLog) {
        event(EventsConfig.Source.SERVICE, serviceId, event_type, getEventConfiguration(event_type), event_text, localLog);
    }

    /**
     * Pass smartoffice events to the event recipients.
     * 
     * @param device
     *            the device of the smartoffice message source
     * @param event_type
     *            the NMP event type
     * @param event_text
     *            the NMP event text
     **/
    public void smartOfficeEvent(DeviceObject device, int event_type, String event_text) {
        // device is dereferenced without a null check, so callers must pass a non-null device.
        event(EventsConfig.Source.SMART_OFFICE, device.getDeviceAddress(), event_type, getEventConfiguration(event_type), event_text, true);
    }

    /**
     * Pass an MQTT event to the event recipients.
     * 
     * @param mqttTopic
     *            the MQTT topic
     * @param event_type
     *            the NMP event type
     * @param event_text
     *            the NMP event text
     **/
    public void smartOfficeMqttEvent(String mqttTopic, int event_type, String event_text) {
        event(EventsConfig.Source.MQTT, mqttTopic, event_type, getEventConfiguration(event_type), event_text, true);
    }

    /**
     * Pass an event to all registered message recipients.
     * 
     * @param event_source
     *            the event source
     * @param source_id
     *            the specific source object id where the event was generated
     *            (e.g. source_id == device_ip_address, service_id, etc)
     * @param event_type
     *            the event type
     * @param event_mode
     *            the event configuration (relevance and severity bits)
     * @param event_text
     *            the description of the event
     * @param localLog
     *            whether or not the event is kept local (not forwarded to the
     *            server in NMP client mode)
     **/
    public void event(EventsConfig.Source event_source, String source_id, int event_type, long event_mode, String event_text, boolean localLog) {
        // The disabled check reads the stored configuration of event_type, not the event_mode
        // argument. Relevance or severity overrides from traps and syslog therefore can neither
        // disable nor re-enable a type. A disabled type reaches no recipient and is not forwarded
        // to the server either.
        if (registeredRecipients != null && (isDisabledMessage(event_type) == false)) {
            // One timestamp is taken before the loop, so all recipients record the same time for
            // this event.
            long timestamp = System.currentTimeMillis();
            Iterator<EventRecipient> eventRecipients = registeredRecipients.values().iterator();

            while (eventRecipients.hasNext()) {
                EventRecipient recipient = eventRecipients.next();
                if (recipient != null) {
                    // event_mode packs relevance into bits 0-3 and severity into bits 4-7, and the
                    // severity is looked up by its unshifted id. For event_mode 0x23 the relevance
                    // id is 0x3 and the severity id is 0x20. Higher bits are not decoded but are
                    // passed on unchanged in event_mode.
                    long event_relevance_id = (event_mode & 0xfL);
                    EventsConfig.Relevance event_relevance = EventsConfig.Relevance.valueOf(event_relevance_id);

                    long event_severity_id = (event_mode & 0xf0L);
                    EventsConfig.Severity event_severity = EventsConfig.Severity.valueOf(event_severity_id);

                    // hand the event directly to each recipient
                    recipient.event(timestamp, event_source, source_id, event_type, event_relevance, event_severity, event_mode, event_text);
                }
            }

            // forward the event to the server in NMP client mode
            if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode == true && localLog == false) {
                // Only source, source id, type and text go to the server; the relevance and
                // severity in event_mode are not sent.
                ClientCommands.getClientCommands().getRemoteEventManager().remoteEvent(event_source, source_id, event_type, event_text);
            }
        }
    }

    /**
     * Pass an accumulated event to all registered message recipients (server
     * mode only). The database recipient accumulates the message, email
     * recipients only get the first message of an accumulation.
     * 
     * @param accumulatedMessageSource
     *            the source of the accumulated messages
     * @param event_source
     *            the event source
     * @param source_id
     *            the specific source object id where the event was generated
     *            (e.g. source_id == device_ip_address, service_id, etc)
     * @param event_type
     *            the event type
     * @param event_mode
     *            the event configuration (relevance and severity bits)
     * @param event_text
     *            the description of the event
     **/
    public void event_dbAccumulated(AccumulatedDbLogSource accumulatedMessageSource, EventsConfig.Source event_source, String source_id, int event_type, long event_mode, String event_text) {
        if ((ApplicationLogic.getApplicationLogicInstance().nmpServerMode) && (registeredRecipients != null) && (isDisabledMessage(event_type) == false)) {
            // -1 means no accumulation is running for this source. Unlike event_accumulated, this
            // method never sets the id itself, so the first-message state only changes outside it.
            boolean isFirstMessage = (accumulatedMessageSource.getAccumulatedMessageId() == -1);
            long timestamp = System.currentTimeMillis();
            Iterator<EventRecipient> eventRecipients = registeredRecipients.values().iterator();

            while (eventRecipients.hasNext()) {
                EventRecipient recipient = eventRecipients.next();
                // The database recipient gets every message of an accumulation through its own
                // event_accumulated call instead of the plain event call.
                if ((recipient != null) && (recipient instanceof EventRecipient_Database)) {
                    ((EventRecipient_Database) recipient).event_accumulated(accumulatedMessageSource, timestamp, event_source, source_id, event_type, event_mode, event_text);

                } else if ((recipient != null) && (recipient instanceof EventRecipient_EmailRecipient) == false || ((recipient instanceof EventRecipient_EmailRecipient) && isFirstMessage)) {
                    long event_relevance_id = (event_mode & 0xfL);
                    EventsConfig.Relevance event_relevance = EventsConfig.Relevance.valueOf(event_relevance_id);

                    long event_severity_id = (event_mode & 0xf0L);
                    EventsConfig.Severity event_severity = EventsConfig.Severity.valueOf(event_severity_id);

                    recipient.event(timestamp, event_source, source_id, event_type, event_relevance, event_severity, event_mode, event_text);
                }
            }
        }
    }

    /**
     * Pass an accumulated event to all registered message recipients. Email
     * recipients only get the first message of an accumulation.
     * 
     * @param accumulatedMessageSource
     *            the source of the accumulated messages
     * @param event_source
     *            the event source
     * @param source_id
     *            the specific source object id where the event was generated
     *            (e.g. source_id == device_ip_address, service_id, etc)
     * @param event_type
     *            the event type
     * @param event_mode
     *            the event configuration (relevance and severity bits)
     * @param event_text
     *            the description of the event
     **/
    public void event_accumulated(AccumulatedDbLogSource accumulatedMessageSource, EventsConfig.Source event_source, String source_id, int event_type, long event_mode, String event_text) {
        if (registeredRecipients != null && (isDisabledMessage(event_type) == false)) {
            boolean isFirstMessage = (accumulatedMessageSource.getAccumulatedMessageId() == -1);
            long timestamp = System.currentTimeMillis();
            Iterator<EventRecipient> eventRecipients = registeredRecipients.values().iterator();

            while (eventRecipients.hasNext()) {
                EventRecipient recipient = eventRecipients.next();
                if ((recipient != null) && (recipient instanceof EventRecipient_EmailRecipient) == false || ((recipient instanceof EventRecipient_EmailRecipient) && isFirstMessage)) {
                    long event_relevance_id = (event_mode & 0xfL);
                    EventsConfig.Relevance event_relevance = EventsConfig.Relevance.valueOf(event_relevance_id);

                    long event_severity_id = (event_mode & 0xf0L);
                    EventsConfig.Severity event_severity = EventsConfig.Severity.valueOf(event_severity_id);

                    recipient.event(timestamp, event_source, source_id, event_type, event_relevance, event_severity, event_mode, event_text);
                }
            }

            // Setting the id to the first message's timestamp marks the accumulation as running.
            // Further type 5 events of the same source then skip email until deviceEvent resets
            // the id to -1 on an event of another type.
            if (isFirstMessage) {
                accumulatedMessageSource.setAccumulatedMessageId(timestamp);
            }
        }
    }

    /** the event types that are supported in this version of NMP **/
    private ArrayList<Integer> supportedEventsList = null;

    /**
     * Initialize the events list with the supported NMP event types.
     **/
    private void initSupportedEventsList() {
        // add all supported event types
        supportedEventsList = new ArrayList<Integer>();
        // List order is the order in which initNmpClientEventConfiguration reads the types. 21
        // sits after 3, and types 22 to 31 follow only in SBM releases.
        supportedEventsList.add(0);
        supportedEventsList.add(1);
        supportedEventsList.add(2);
        supportedEventsList.add(3);
        supportedEventsList.add(21);
        supportedEventsList.add(4);
        supportedEventsList.add(5);
        supportedEventsList.add(6);
        supportedEventsList.add(7);
        supportedEventsList.add(8);
        supportedEventsList.add(9);
        supportedEventsList.add(10);
        supportedEventsList.add(11);
        supportedEventsList.add(12);
        supportedEventsList.add(13);
        supportedEventsList.add(14);
        supportedEventsList.add(15);
        supportedEventsList.add(16);
        supportedEventsList.add(17);
        supportedEventsList.add(18);
        supportedEventsList.add(19);
        supportedEventsList.add(20);
        supportedEventsList.add(32);
        supportedEventsList.add(33);
        supportedEventsList.add(34);

        // SBM events
        if (ReleaseInfo.getReleaseInfo().isSBM()) {
            // Type 27 is added in neither branch, so it is never part of the supported list.
            supportedEventsList.add(22);
            supportedEventsList.add(23);
            supportedEventsList.add(24);
            supportedEventsList.add(25);
            supportedEventsList.add(26);
            supportedEventsList.add(28);
            supportedEventsList.add(29);
            supportedEventsList.add(30);
            supportedEventsList.add(31);
        }

    }

    /**
     * Returns the list of all supported NMP events.
     * 
     * @return supportedEventsList the array list of supported NMP events
     **/
    public ArrayList<Integer> getSupportedEventsList() {
        return supportedEventsList;
    }

    /** the event configuration when working in NMPc mode **/
    private HashMap<Integer, Long> nmpClientEventConfiguration = null;

    /**
     * Initializes the event configuration of the NMP client mode from the
     * configuration of the server. Missing or invalid entries fall back to the
     * default event configuration.
     **/
    private void initNmpClientEventConfiguration() {
        try {
            // get configuration from server
            ServerConfiguration serverConfiguration = ClientCommands.getClientCommands().getRemoteConfiguration();

            if (serverConfiguration != null) {
                HashMap<String, String> cfg_map = serverConfiguration.getServerConfiguration();

                if (cfg_map != null) {

                    // The map is created only when the server returned a configuration. Otherwise
                    // it stays null and getEventConfiguration uses the defaults.
                    nmpClientEventConfiguration = new HashMap<Integer, Long>();
                    // event types configuration
                    Iterator<Integer> iter = getSupportedEventsList().iterator();
                    int event_type = -1;
                    while (iter.hasNext()) {
                        event_type = iter.next();
                        try {
                            // The key "EVENT_" plus the type name is the same property name NMPs
                            // reads and writes in getEventConfiguration and setEventConfiguration.
                            // The client therefore sees the values stored on the server, and a
                            // missing key yields the default.
                            long event_mode = ((cfg_map.containsKey("EVENT_" + EventsConfig.getEventTypeName(event_type))) ? Long.parseLong(cfg_map.get("EVENT_" + EventsConfig.getEventTypeName(event_type))) : EventsConfig.getDefaultEventConfiguration(event_type));
                            nmpClientEventConfiguration.put(event_type, event_mode);
                        } catch (NumberFormatException nfe) {
                            // An unparsable value resets only its own type to the default.
                            nmpClientEventConfiguration.put(event_type, EventsConfig.getDefaultEventConfiguration(event_type));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // error
            nmpClientEventConfiguration = null;
            // Any other failure drops the whole map, so every type falls back to its default.
            NmpLogManager.getLogManager().debugLog(e);
        }
    }

    /**
     * Get the event configuration for the specified event_type in this
     * NMP/NMPc/NMPs version.
     * 
     * @param event_type
     *            the event type
     **/
    public long getEventConfiguration(int event_type) {

        // Client mode is checked first and takes precedence over the server flag. A type missing
        // from the remote map uses the default.
        if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode) {
            // remote event configuration
            if ((nmpClientEventConfiguration != null) && (nmpClientEventConfiguration.containsKey(event_type))) {
                return nmpClientEventConfiguration.get(event_type);
            }
            return EventsConfig.getDefaultEventConfiguration(event_type);
        }

        if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode) {
            // NMPs configuration
            String event_mode = ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("EVENT_" + EventsConfig.getEventTypeName(event_type), EventsConfig.getDefaultEventConfiguration(event_type) + "");

            try {
                return Long.parseLong(event_mode);
            } catch (Exception e) {
                return EventsConfig.getDefaultEventConfiguration(event_type);
            }
        }

        // NMP configuration
        if (ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().containsKey(EventsConfig.getEventTypeName(event_type))) {
            try {
                return Long.parseLong(ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get(EventsConfig.getEventTypeName(event_type)));
            } catch (Exception e) {
                return EventsConfig.getDefaultEventConfiguration(event_type);
            }
        }
        return EventsConfig.getDefaultEventConfiguration(event_type);
    }

    /**
     * Set the event configuration for the specified event_type in this
     * NMP/NMPc/NMPs version.
     * 
     * @param event_type
     *            the event type
     * @param event_mode
     *            the new event configuration
     **/
    public void setEventConfiguration(int event_type, long event_mode) {

        // server -> serversettings
        if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode) {
            // The value is stored as a decimal string under the key getEventConfiguration reads.
            // For example, mode 0x23 is written as "35".
            ServerSettings.getServerSettingsInstance().getConfiguration().setProperty("EVENT_" + EventsConfig.getEventTypeName(event_type), "" + event_mode);
        } else
        // stand alone -> applicationconfiguration
        if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode == false) {
            ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().put(EventsConfig.getEventTypeName(event_type), "" + event_mode);
        }
        // nothing is stored in NMP client mode
    }

    /**
     * Returns whether or not the event type is configured as disabled.
     * 
     * @param event_type
     *            the event type that should be checked
     * 
     * @return isDisabled whether or not the event type is disabled
     **/
    public boolean isDisabledMessage(int event_type) {
        boolean isDisabled = false;
        long event_mode = getEventConfiguration(event_type);

        // Only the severity bits decide; relevance is ignored. A disabled type is dropped by
        // event, event_accumulated and event_dbAccumulated.
        if ((event_mode & 0xf0L) == EventsConfig.Severity.DISABLED.getId()) {
            isDisabled = true;
        }

        return isDisabled;
    }

    /**
     * Returns whether or not the event type is configured with an error
     * severity (critical, error, alert or emergency).
     * 
     * @param event_type
     *            the event type that should be checked
     * 
     * @return isError whether or not the event type is an error message
     **/
    public boolean isErrorMessage(int event_type) {
        boolean isError = false;
        long event_mode = getEventConfiguration(event_type);

        // The check uses the stored configuration of the type, not a per-event override from a
        // trap or syslog message.
        if (((event_mode & 0xf0L) == EventsConfig.Severity.CRITICAL.getId()) || ((event_mode & 0xf0L) == EventsConfig.Severity.ERROR.getId()) || ((event_mode & 0xf0L) == EventsConfig.Severity.ALERT.getId()) || ((event_mode & 0xf0L) == EventsConfig.Severity.EMERGENCY.getId())) {
            isError = true;
        }

        return isError;
    }

    /**
     * Returns whether or not an alarm message should be auto-confirmed in the
     * GUI. Disabled, Debug, Info and Notice messages are automatically
     * confirmed.
     * 
     * @param event_type
     *            the event type
     * @param event_severity
     *            the severity that should be checked
     * 
     * @return isAutoAck whether or not an alarm message should be auto
     *         confirmed
     **/
    public boolean isAutoAckMessage(int event_type, EventsConfig.Severity event_severity) {
        boolean isAutoAck = false;

        // Only the severity argument decides; WARNING and the error severities are not auto
        // confirmed.
        if ((event_severity == EventsConfig.Severity.DISABLED) || (event_severity == EventsConfig.Severity.DEBUG) || (event_severity == EventsConfig.Severity.INFO) || (event_severity == EventsConfig.Severity.NOTICE)) {
            isAutoAck = true;
        }

        return isAutoAck;
    }

    /**
     * Get the current user name in the current NMP operation mode.
     * 
     * @return user name string
     **/
    public static String getCurrentUserName() {
        String userName = "";

        if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode || ApplicationLogic.getApplicationLogicInstance().nmpServerMode) {
            // NMP client or server mode
            if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode) {
                userName = ClientLoginManager.getInstance().getFullUserName();
            } else if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode) {
                // In NMPs every event is attributed to "System" rather than to a logged-in user.
                userName = "System";
            }
        } else {
            // stand alone mode
            userName = System.getProperty("user.name");
        }

        // In NMPc a null full user name, and in standalone a missing user.name property, both end
        // up as "unknown".
        return (userName != null) ? userName : "unknown";
    }
}
