package com.selvevio.eventManager;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ServerConfigurations;
import com.selvevio.client_server.server.ServerSettings;

import java.util.HashMap;
import java.util.Map;

/**
 * This class stores the event type constants and configuration options to configure
 * notification method for the events. Event type numbers must be unique!
 */
public class EventsConfig {    
  
  /**
   * Each TYPE_ value is a case label in the switches below, so two constants sharing a number fail
   * to compile there with a duplicate label. The numbers are contiguous from 0 to 34; a new type
   * takes the next free number and needs a case in all three switches.
   */
  public final static int TYPE_SYSTEM_INFO = 0; 
  
  public final static int TYPE_SYSTEM_OK = 1; 
  
  public final static int TYPE_SYSTEM_ERROR = 2; 

  public final static int TYPE_DEVICE_SNMP_TRAP = 3; 
  
  public final static int TYPE_DEVICE_RESPONSE_OK = 4; 

  public final static int TYPE_DEVICE_RESPONSE_ERROR = 5; 

  public final static int TYPE_DEVICE_ACCESS_ERROR = 6; 

  public final static int TYPE_DEVICE_CONFIG_SEND = 7; 
  
  public final static int TYPE_DEVICE_CONFIG_ACCEPTED = 8; 
  
  public final static int TYPE_DEVICE_CONFIG_ERROR = 9; 
  
  public final static int TYPE_DEVICE_CONFIG_BACKUP_SAVE = 10; 
  
  public final static int TYPE_DEVICE_CONFIG_BACKUP_DELETE = 11; 
  
  public final static int TYPE_DEVICE_FIRMWARE_INFO = 12; 
  
  public final static int TYPE_DEVICE_FIRMWARE_OK = 13; 
  
  public final static int TYPE_DEVICE_FIRMWARE_ERROR = 14; 

  public final static int TYPE_DEVICE_RING_ERROR = 15; 
  
  public final static int TYPE_DEVICE_STATUS_INFO = 16; 
  
  public final static int TYPE_DEVICE_STATUS_ERROR = 17; 

  public final static int TYPE_DEVICE_SERVICE_INFO = 18; 
  
  public final static int TYPE_DEVICE_SERVICE_ERROR = 19; 
  
  public final static int TYPE_DEVICE_SPARE_PART_MODE = 20; 
  
  public final static int TYPE_DEVICE_SYSLOG = 21; 
  
  public final static int TYPE_SMARTOFFICE_SNMP_TRAP = 22; 
  
  public final static int TYPE_SMARTOFFICE_SYSTEM_INFO = 23; 
  
  public final static int TYPE_SMARTOFFICE_OK = 24; 
  
  public final static int TYPE_SMARTOFFICE_WARNING = 25; 
  
  public final static int TYPE_SMARTOFFICE_ALARM = 26; 
  
  public final static int TYPE_SYSTEM_WARNING = 27; 
  
  public final static int TYPE_SMARTOFFICE_ROOM_GUEST_INFO = 28; 
  
  public final static int TYPE_SMARTOFFICE_ROOM_GUEST_ERROR = 29; 

  public final static int TYPE_SMARTOFFICE_ROOM_STATUS_INFO = 30; 
  
  public final static int TYPE_SMARTOFFICE_ROOM_STATUS_ERROR = 31; 

  public final static int TYPE_RULE_MANAGER_EVENT = 32; 
  
  public final static int TYPE_SCHEDULER_EVENT = 33; 
  
  public final static int TYPE_MQTT_EVENT = 34; 
  
  /**
   * Event sources.
   * USER|SYSTEM|DEVICE|SERVICE|SMART_DIRECTOR|SMART_OFFICE|SMART_OFFICE_GUEST_CTRL|SMART_OFFICE_ROOM_CTRL|RULE|SCHEDULE|MQTT
   */
  public static enum Source {
    /**
     * Each id equals the constant's declaration position. valueOf(int) indexes by position, not by
     * id, so reordering or renumbering these makes the two disagree.
     */
    SYSTEM(0),
    USER(1),
    DEVICE(2),
    SERVICE(3),
    SMART_DIRECTOR(4),
    SMART_OFFICE(5),
    SMART_OFFICE_GUEST_CTRL(6),
    SMART_OFFICE_ROOM_CTRL(7),
    RULE(8),
    SCHEDULE(9),
    MQTT(10);
    
    private final int id;
    /**
     * values() returns a fresh copy on every call, so the array is cached once for the lookup in
     * valueOf(int).
     */
    private static final Source[] values = values();      
    
    Source(int id) { this.id = id; }
    
    public int getId() { return id; }  
    
    @Override
    public String toString() {
      // The default branch runs only for a constant without its own case, and then yields the
      // lowercased enum name, for example "smart_office" instead of "SmartOffice".
      switch (this) {
        case SYSTEM: return "System";
        case USER: return "User";
        case DEVICE: return "Device";
        case SERVICE: return "Service";
        case SMART_DIRECTOR: return "SmartDirector";
        case SMART_OFFICE: return "SmartOffice";
        case SMART_OFFICE_GUEST_CTRL: return "RoomGuestCtrl";
        case SMART_OFFICE_ROOM_CTRL: return "RoomCtrl";
        case RULE: return "Rule";
        case SCHEDULE: return "Schedule";
        case MQTT: return "MQTT";
        default: return this.name().toLowerCase();
      }
    }
    
    /**
     * Gets a enum value of the Source by its position in the declaration order.
     * @param id The position of the enum value
     * @return The Source value, or SYSTEM if the position is out of range
     */    
    public final static Source valueOf(int id) {
      try {
    	  // Any position outside 0..10, negative ones included, ends in the catch and maps to
    	  // SYSTEM, so an unknown source is reported as SYSTEM rather than failing.
    	  return values[id];
      } catch (ArrayIndexOutOfBoundsException e) {
        return SYSTEM;
      }
    }
  }

  /**
   * Event relevance.
   * POSITIVE|NEGATIVE|INFO / POSITIVE:0x00|NEGATIVE:0x01|INFO:0x02
   */
  public static enum Relevance {
    /**
     * The ids fill the low four bits of an event configuration value (0x0 to 0x2), below the
     * severity bits, so adding one never carries into another field.
     */
    POSITIVE(0x00),
    NEGATIVE(0x01),
    INFO(0x02);

    private final long id;
    /**
     * An enum constructor may not touch a non-constant static field of its own enum, so the map is
     * filled in the static block after all constants exist, not in the constructor.
     */
    private static Map<Long, Relevance> map = new HashMap<Long, Relevance>();
    
    static {
      for (Relevance relevance : Relevance.values()) {
        map.put(relevance.id, relevance);
      }
    }    

    Relevance(long id) { this.id = id; }
    
    public long getId() { return id; }  
    
    /**
     * Gets a enum value of the Relevance by a id long-value
     * @param id The id of the enum value   
     * @return The Relevance value
     */
    public final static Relevance valueOf(long id) {
      // Returns null for any id without a constant, for example 0x03. The long argument is boxed
      // to Long, matching the map's key type.
      return map.get(id);
    }
  }  
  
  /**
   * Event Severity.
   * 
   * Standard:
   * DISABLED|INFO|NOTICE|WARNING|ERROR|CRITICAL|ALERT|EMERGENCY|DEBUG/
   * DISABLED:0x00|INFO:0x10|NOTICE:0x20|WARNING:0x30|ERROR:0x40|CRITICAL:0x50|ALERT:0x60|EMERGENCY:0x70|DEBUG:0x80
   */
  public static enum Severity {
    /**
     * The ids fill bits 4 to 7 of an event configuration value (0x00 to 0x80), between relevance
     * and the sound flag. DEBUG has the largest number, so ordering by id does not rank DEBUG as
     * less serious.
     */
    DISABLED(0x00),
    INFO(0x10),
    NOTICE(0x20),
    WARNING(0x30),
    ERROR(0x40),
    CRITICAL(0x50),
    ALERT(0x60),
    EMERGENCY(0x70),
    DEBUG(0x80);

    private final long id;
    private static Map<Long, Severity> map = new HashMap<Long, Severity>();
    
    static {
      for (Severity severity : Severity.values()) {
        map.put(severity.id, severity);
      }
    }    

    Severity(long id) { this.id = id; }
    
    public long getId() { return id; }  
    
    /**
     * Gets a enum value of the Severity by a id long-value
     * @param id The id of the enum value   
     * @return The Severity value
     */
    public static Severity valueOf(long id) {
      // Returns null for any id that is not an exact multiple listed above, for example 0x15,
      // which holds relevance bits too. Callers that hold a combined configuration must keep only
      // the severity bits first.
      return map.get(id);
    }    

    @Override
    public String toString() {
      // The style is read again on every call, so the same constant may print differently once the
      // configuration changes. The running mode decides where the setting is read from.
      boolean itu_severity_style = false;
      if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode == true) {
        // In server mode a missing property counts as "SYSLOG". The check is an exact,
        // case-sensitive match, so any value other than "ITU" gives the syslog labels.
        itu_severity_style = (ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("eventsSeverityStyle", "SYSLOG").equals("ITU"));
      } else if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode == true) {
        itu_severity_style = (ServerConfigurations.eventSeverityStyle.equals("ITU"));
      } else {
        // Outside server and client mode the value comes from the application config map and is
        // cast to String, so that entry must hold a String.
        itu_severity_style = (ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("eventSeverityStyle").equals("ITU"));
      }
      
      return (toString(itu_severity_style));
    }
    
    public String toString(boolean itu_severity_style) {
      // In the ITU style ERROR, CRITICAL and ALERT move up one name: ERROR prints "MINOR",
      // CRITICAL "MAJOR" and ALERT "CRITICAL". The text "CRITICAL" therefore names a different
      // severity in each style, and turning a label back into a constant needs the style too.
      switch (this) {
        case DISABLED: return "disabled";
        case INFO: 
          if (itu_severity_style)
            return "cleared"; 
          else
            return "info"; 
        case NOTICE: 
          if (itu_severity_style)
            return "normal"; 
          else
            return "notice"; 
        // WARNING and EMERGENCY print the same in both styles. Labels from WARNING upward are
        // upper case and the lower ones are lower case, in either style.
        case WARNING: return "WARNING";
        case ERROR: 
          if (itu_severity_style)
            return "MINOR"; 
          else
            return "ERROR"; 
        case CRITICAL: 
          if (itu_severity_style)
            return "MAJOR"; 
          else
            return "CRITICAL"; 
        case ALERT: 
          if (itu_severity_style)
            return "CRITICAL"; 
          else
            return "ALERT"; 
        case EMERGENCY: return "EMERGENCY";
        case DEBUG: return "debug";
        default: return this.name().toLowerCase();
      }
    }
  }  
  
  /**
   * Returns the event type string for the specified id. UPPERCASE!
   * @param event_type The event type id.
   * @return The event type string.
   */
  public static String getEventTypeString(final int event_type)
  {
    // An unknown type returns "unknown", not null, so callers can print the result directly.
    String type_name = "unknown";
    
    switch (event_type) {
      case TYPE_SYSTEM_INFO:
        type_name = "SYSTEM_INFO";
        break;
      case TYPE_SYSTEM_OK:
        type_name = "SYSTEM_OK";
        break;
      case TYPE_SYSTEM_ERROR:
        type_name = "SYSTEM_ERROR";
        break;
      case TYPE_DEVICE_SNMP_TRAP:
        type_name = "DEVICE_SNMP_TRAP";
        break;
      case TYPE_DEVICE_RESPONSE_OK:
        type_name = "DEVICE_RESPONSE_OK";
        break;
      case TYPE_DEVICE_RESPONSE_ERROR:
        type_name = "DEVICE_RESPONSE_ERROR";
        break;
      case TYPE_DEVICE_ACCESS_ERROR:
        type_name = "DEVICE_ACCESS_ERROR";
        break;
      case TYPE_DEVICE_CONFIG_SEND:
        // The three configuration types use CONFIGURATION_ names without the DEVICE_ prefix. These
        // strings differ from the constant names, so getEventTypeName is the one to use when the
        // constant name is wanted.
        type_name = "CONFIGURATION_SEND";
        break;
      case TYPE_DEVICE_CONFIG_ACCEPTED:
        type_name = "CONFIGURATION_ACCEPTED";
        break;
      case TYPE_DEVICE_CONFIG_ERROR:
        type_name = "CONFIGURATION_NOT_ACCEPTED";
        break;
      case TYPE_DEVICE_CONFIG_BACKUP_SAVE:
        type_name = "DEVICE_CONFIGURATION_BACKUP_SAVE";
        break;
      case TYPE_DEVICE_CONFIG_BACKUP_DELETE:
        type_name = "DEVICE_CONFIGURATION_BACKUP_DELETE";
        break;
      case TYPE_DEVICE_FIRMWARE_INFO:
        type_name = "FIRMWARE_UDPATE_INFO";
        break;
      case TYPE_DEVICE_FIRMWARE_OK:
        type_name = "FIRMWARE_UPDATED";
        break;
      case TYPE_DEVICE_FIRMWARE_ERROR:
        type_name = "FIRMWARE_NOT_UPDATED";
        break;
      case TYPE_DEVICE_RING_ERROR:
        type_name = "DEVICE_RING_ERROR";
        break;
      case TYPE_DEVICE_STATUS_INFO:
        type_name = "DEVICE_STATUS_INFO";
        break;
      case TYPE_DEVICE_STATUS_ERROR:
        type_name = "DEVICE_STATUS_ERROR";
        break;
      case TYPE_DEVICE_SERVICE_INFO:
        type_name = "SERVICE_INFO";
        break;
      case TYPE_DEVICE_SERVICE_ERROR:
        type_name = "SERVICE_ERROR";
        break;
      case TYPE_DEVICE_SPARE_PART_MODE:
        type_name = "DEVICE_IN_SPARE_PART_MODE";
        break;
      case TYPE_DEVICE_SYSLOG:
        type_name = "DEVICE_SYSLOG";
        break;
      case TYPE_SMARTOFFICE_SNMP_TRAP:
        type_name = "SMART_OFFICE_SNMP_TRAP";
        break;
      case TYPE_SMARTOFFICE_SYSTEM_INFO:
        type_name = "SMART_OFFICE_SYSTEM_INFO";
        break;
      case TYPE_SMARTOFFICE_OK:
        type_name = "SMART_OFFICE_OK";
        break;
      case TYPE_SMARTOFFICE_WARNING:
        type_name = "SMART_OFFICE_WARNING";
        break;
      case TYPE_SMARTOFFICE_ALARM:
        type_name = "SMART_OFFICE_ALARM";
        break;
      case TYPE_SYSTEM_WARNING:
        type_name = "SYSTEM_WARNING";
        break;
      case TYPE_SMARTOFFICE_ROOM_GUEST_INFO:
        type_name = "SMART_OFFICE_GUEST_CTRL_INFO";
        break;
      case TYPE_SMARTOFFICE_ROOM_GUEST_ERROR:
        type_name = "SMART_OFFICE_GUEST_CTRL_ERROR";
        break;
      case TYPE_SMARTOFFICE_ROOM_STATUS_INFO:
        type_name = "SMART_OFFICE_ROOM_CTRL_INFO";
        break;
      case TYPE_SMARTOFFICE_ROOM_STATUS_ERROR:
        type_name = "SMART_OFFICE_ROOM_CTRL_ERROR";
        break;
      case TYPE_RULE_MANAGER_EVENT:
        // Unlike the entries above, the last three strings keep the TYPE_ prefix and match their
        // constant names.
        type_name = "TYPE_RULE_MANAGER_EVENT";
        break;
        case TYPE_SCHEDULER_EVENT:
        type_name = "TYPE_SCHEDULER_EVENT";
        break;
        case TYPE_MQTT_EVENT:
            type_name = "TYPE_MQTT_EVENT";
            break;        
      default:
        break;
    }
    
    return type_name;
  }  

  /**
   * Returns the event type constant name for the specified id.
   * @param event_type The event type id.
   * @return The event type constant name.
   */
  public static String getEventTypeName(final int event_type)
  {
    // An unknown type returns "unknown", the same fallback as getEventTypeString.
    String type_name = "unknown";
    
    switch (event_type) {
      case TYPE_SYSTEM_INFO:
        type_name = "TYPE_SYSTEM_INFO";
        break;
      case TYPE_SYSTEM_OK:
        type_name = "TYPE_SYSTEM_OK";
        break;
      case TYPE_SYSTEM_ERROR:
        type_name = "TYPE_SYSTEM_ERROR";
        break;
      case TYPE_DEVICE_SNMP_TRAP:
        type_name = "TYPE_DEVICE_SNMP_TRAP";
        break;
      case TYPE_DEVICE_RESPONSE_OK:
        type_name = "TYPE_DEVICE_RESPONSE_OK";
        break;
      case TYPE_DEVICE_RESPONSE_ERROR:
        type_name = "TYPE_DEVICE_RESPONSE_ERROR";
        break;
      case TYPE_DEVICE_ACCESS_ERROR:
        type_name = "TYPE_DEVICE_ACCESS_ERROR";
        break;
      case TYPE_DEVICE_CONFIG_SEND:
        type_name = "TYPE_DEVICE_CONFIG_SEND";
        break;
      case TYPE_DEVICE_CONFIG_ACCEPTED:
        type_name = "TYPE_DEVICE_CONFIG_ACCEPTED";
        break;
      case TYPE_DEVICE_CONFIG_ERROR:
        type_name = "TYPE_DEVICE_CONFIG_ERROR";
        break;
      case TYPE_DEVICE_CONFIG_BACKUP_SAVE:
        type_name = "TYPE_DEVICE_CONFIG_BACKUP_SAVE";
        break;
      case TYPE_DEVICE_CONFIG_BACKUP_DELETE:
        type_name = "TYPE_DEVICE_CONFIG_BACKUP_DELETE";
        break;
      case TYPE_DEVICE_FIRMWARE_INFO:
        type_name = "TYPE_DEVICE_FIRMWARE_INFO";
        break;
      case TYPE_DEVICE_FIRMWARE_OK:
        type_name = "TYPE_DEVICE_FIRMWARE_OK";
        break;
      case TYPE_DEVICE_FIRMWARE_ERROR:
        type_name = "TYPE_DEVICE_FIRMWARE_ERROR";
        break;
      case TYPE_DEVICE_RING_ERROR:
        type_name = "TYPE_DEVICE_FIRMWARE_ERROR";
        break;
      case TYPE_DEVICE_STATUS_INFO:
        type_name = "TYPE_DEVICE_STATUS_INFO";
        break;
      case TYPE_DEVICE_STATUS_ERROR:
        type_name = "TYPE_DEVICE_STATUS_ERROR";
        break;
      case TYPE_DEVICE_SERVICE_INFO:
        type_name = "TYPE_DEVICE_SERVICE_INFO";
        break;
      case TYPE_DEVICE_SERVICE_ERROR:
        type_name = "TYPE_DEVICE_SERVICE_ERROR";
        break;
      case TYPE_DEVICE_SPARE_PART_MODE:
        type_name = "TYPE_DEVICE_SPARE_PART_MODE";
        break;
      case TYPE_DEVICE_SYSLOG:
        type_name = "TYPE_DEVICE_SYSLOG";
        break;
      case TYPE_SMARTOFFICE_SNMP_TRAP:
        // The SMARTOFFICE constants come back with SMART_OFFICE spelt with an underscore, and the
        // room types as GUEST_CTRL and ROOM_CTRL, so these results are not always the exact
        // constant names.
        type_name = "TYPE_SMART_OFFICE_SNMP_TRAP";
        break;
      case TYPE_SMARTOFFICE_SYSTEM_INFO:
        type_name = "TYPE_SMART_OFFICE_SYSTEM_INFO";
        break;
      case TYPE_SMARTOFFICE_OK:
        type_name = "TYPE_SMART_OFFICE_OK";
        break;
      case TYPE_SMARTOFFICE_WARNING:
        type_name = "TYPE_SMART_OFFICE_WARNING";
        break;
      case TYPE_SMARTOFFICE_ALARM:
        type_name = "TYPE_SMART_OFFICE_ALARM";
        break;
      case TYPE_SYSTEM_WARNING:
        type_name = "TYPE_SYSTEM_WARNING";
        break;
      case TYPE_SMARTOFFICE_ROOM_GUEST_INFO:
        type_name = "TYPE_SMART_OFFICE_GUEST_CTRL_INFO";
        break;
      case TYPE_SMARTOFFICE_ROOM_GUEST_ERROR:
        type_name = "TYPE_SMART_OFFICE_GUEST_CTRL_ERROR";
        break;
      case TYPE_SMARTOFFICE_ROOM_STATUS_INFO:
        type_name = "TYPE_SMART_OFFICE_ROOM_CTRL_INFO";
        break;
      case TYPE_SMARTOFFICE_ROOM_STATUS_ERROR:
        type_name = "TYPE_SMART_OFFICE_ROOM_CTRL_ERROR";
        break;
      case TYPE_RULE_MANAGER_EVENT:
        type_name = "TYPE_RULE_MANAGER_EVENT";
        break;
        case TYPE_SCHEDULER_EVENT:
        type_name = "TYPE_SCHEDULER_EVENT";
        break;
        case TYPE_MQTT_EVENT:
            type_name = "TYPE_MQTT_EVENT";
            break;
      default:
        break;
    }
    
    return type_name;
  }  
  
  /**
   * Each channel flag sits on its own hex digit (bits 8, 12, 16 and 20), above the relevance and
   * severity bits, so adding the flags to a configuration acts as a bitwise OR. The DISABLED
   * values are zero and add nothing.
   */
  public static int NOTIFY_SOUND_DISABLED   = 0x00000000;
  public static int NOTIFY_SOUND_ENABLED    = 0x00000100;
  public static int NOTIFY_EMAIL_DISABLED   = 0x00000000;
  public static int NOTIFY_EMAIL_ENABLED    = 0x00001000;
  public static int NOTIFY_SYSLOG_DISABLED  = 0x00000000;
  public static int NOTIFY_SYSLOG_ENABLED   = 0x00010000;
  public static int NOTIFY_SNMPTRAP_DISABLED  = 0x00000000;
  public static int NOTIFY_SNMPTRAP_ENABLED   = 0x00100000;

  
  /**
   * Each event type has a configuration value that combines the notification flags
   * with the relevance and severity. This returns the default configuration for the
   * given event type, or -1 if the event type has no default configuration.
   * 
   * @param event_type The event type id.
   * @return The default configuration, or -1.
   */
  public static long getDefaultEventConfiguration(int event_type) {
    // Any type without a case keeps -1, and so does TYPE_RULE_MANAGER_EVENT, which has no case
    // below. As a long, -1 has every bit set, so callers must check for it before reading flags or
    // severity from the value.
    long defaultCfg = -1;
    
    switch (event_type) {
      case TYPE_SYSTEM_INFO:
        // Every case builds the value by addition from zero. This is safe only because the fields
        // never overlap, and each channel is listed even when disabled so the choice stays
        // visible. For example, TYPE_SYSTEM_INFO is 0x02 + 0x10 = 0x12.
        defaultCfg = 0x00000; // Nothing
        defaultCfg += NOTIFY_SNMPTRAP_DISABLED; // SNMP trap
        defaultCfg += NOTIFY_SYSLOG_DISABLED; // Syslog
        defaultCfg += NOTIFY_EMAIL_DISABLED; // E-Mail
        defaultCfg += NOTIFY_SOUND_DISABLED; // Sound
        defaultCfg += Relevance.INFO.getId(); // Information relevance
        defaultCfg += Severity.INFO.getId(); // Information severity
        break;
        
      case TYPE_SYSTEM_OK:
        defaultCfg = 0x00000; // Nothing
        defaultCfg += NOTIFY_SNMPTRAP_DISABLED; // SNMP trap
        defaultCfg += NOTIFY_SYSLOG_DISABLED; // Syslog
        defaultCfg += NOTIFY_EMAIL_DISABLED; // E-Mail
        defaultCfg += NOTIFY_SOUND_DISABLED; // Sound
        defaultCfg += Relevance.POSITIVE.getId(); // Positive event relevance
        defaultCfg += Severity.NOTICE.getId(); // Notice severity
        break;
        
      case TYPE_SYSTEM_ERROR:
        defaultCfg = 0x00000; // Nothing
        defaultCfg += NOTIFY_SNMPTRAP_DISABLED; // SNMP trap
        defaultCfg += NOTIFY_SYSLOG_DISABLED; // Syslog
        // Worked value for TYPE_SYSTEM_ERROR: 0x1000 (e-mail) + 0x100 (sound) + 0x01 (negative) +
        // 0x40 (error) = 0x1141.
        defaultCfg += NOTIFY_EMAIL_ENABLED; // E-Mail
        defaultCfg += NOTIFY_SOUND_ENABLED; // Sound
        defaultCfg += Relevance.NEGATIVE.getId(); // Negative  event relevance
        defaultCfg += Severity.ERROR.getId(); // Error severity
        break;
        
      case TYPE_SYSTEM_WARNING:
        defaultCfg = 0x00000; // Nothing
        defaultCfg += NOTIFY_SNMPTRAP_DISABLED; // SNMP trap
        defaultCfg += NOTIFY_SYSLOG_DISABLED; // Syslog
        defaultCfg += NOTIFY_EMAIL_ENABLED; // E-Mail
        defaultCfg += NOTIFY_SOUND_ENABLED; // Sound
        defaultCfg += Relevance.NEGATIVE.getId(); // Negative  event relevance
        defaultCfg += Severity.WARNING.getId(); // Warning severity
        break;
        
      case TYPE_DEVICE_SNMP_TRAP: 
        defaultCfg = 0x00000; // Nothing
        defaultCfg += NOTIFY_SNMPTRAP_DISABLED; // SNMP trap
        defaultCfg += NOTIFY_SYSLOG_DISABLED; // Syslog
        defaultCfg += NOTIFY_EMAIL_ENABLED; // E-Mail
        defaultCfg += NOTIFY_SOUND_ENABLED; // Sound
        defaultCfg += Relevance.INFO.getId(); // Information relevance
        defaultCfg += Severity.WARNING.getId(); // Warning severity
        break;
        
      case TYPE_DEVICE_RESPONSE_OK:
        defaultCfg = 0x00000; // Nothing
        defaultCfg += NOTIFY_SNMPTRAP_DISABLED; // SNMP trap
        defaultCfg += NOTIFY_SYSLOG_DISABLED; // Syslog
        defaultCfg += NOTIFY_EMAIL_DISABLED; // E-Mail
        defaultCfg += NOTIFY_SOUND_DISABLED; // Sound
        defaultCfg += Relevance.POSITIVE.getId(); // Positive relevance
        // The default is decided when this is called. In server mode the severity is DISABLED,
        // giving 0x00; otherwise it is NOTICE, giving 0x20. The same type can therefore return
        // different defaults in different modes.
        defaultCfg += (ApplicationLogic.getApplicationLogicInstance().nmpServerMode) ? Severity.DISABLED.getId() : Severity.NOTICE.getId(); // Disabled in server mode, otherwise notice severity
        break;
        
      case TYPE_DEVICE_RESPONSE_ERROR: 
        defaultCfg = 0x00000; // Nothing
        defaultCfg += NOTIFY_SNMPTRAP_DISABLED; // SNMP trap
        defaultCfg += NOTIFY_SYSLOG_DISABLED; // Syslog
        defaultCfg += NOTIFY_EMAIL_ENABLED; // E-Mail
        defaultCfg += NOTIFY_SOUND_ENABLED; // Sound
        defaultCfg += Relevance.NEGATIVE.getId(); // Negative  event relevance
        defaultCfg += Severity.CRITICAL.getId(); // Critical severity
        break;
        
      case TYPE_DEVICE_ACCESS_ERROR: 
        defaultCfg = 0x00000; // Nothing
        defaultCfg += NOTIFY_SNMPTRAP_DISABLED; // SNMP trap
        defaultCfg += NOTIFY_SYSLOG_DISABLED; // Syslog
        defaultCfg += NOTIFY_EMAIL_ENABLED; // E-Mail
        defaultCfg += NOTIFY_SOUND_ENABLED; // Sound
        defaultCfg += Relevance.NEGATIVE.getId(); // Negative  event relevance
        defaultCfg += Severity.ERROR.getId(); // Error severity
        break;
        
      case TYPE_DEVICE_CONFIG_SEND:
        defaultCfg = 0x00000; // Nothing
        defaultCfg += NOTIFY_SNMPTRAP_DISABLED; // SNMP trap
        defaultCfg += NOTIFY_SYSLOG_DISABLED; // Syslog
        defaultCfg += NOTIFY_EMAIL_DISABLED; // E-Mail
        defaultCfg += NOTIFY_SOUND_DISABLED; // Sound
        defaultCfg += Relevance.INFO.getId(); // Information relevance
        defaultCfg += Severity.INFO.getId(); // Information severity
        break;
        
      case TYPE_DEVICE_CONFIG_ACCEPTED: 
        defaultCfg = 0x00000; // Nothing
        defaultCfg += NOTIFY_SNMPTRAP_DISABLED; // SNMP trap
        defaultCfg += NOTIFY_SYSLOG_DISABLED; // Syslog
        defaultCfg += NOTIFY_EMAIL_DISABLED; // E-Mail
        defaultCfg += NOTIFY_SOUND_DISABLED; // Sound
        defaultCfg += Relevance.POSITIVE.getId(); // Positive  event relevance
        defaultCfg += Severity.NOTICE.getId(); // Notice severity
        break;
        
      case TYPE_DEVICE_CONFIG_ERROR: 
        defaultCfg = 0x00000; // Nothing
        defaultCfg += NOTIFY_SNMPTRAP_DISABLED; // SNMP trap
        defaultCfg += NOTIFY_SYSLOG_DISABLED; // Syslog
        defaultCfg += NOTIFY_EMAIL_ENABLED; // E-Mail
        defaultCfg += NOTIFY_SOUND_ENABLED; // Sound
        defaultCfg += Relevance.NEGATIVE.getId(); // Negative  event relevance
        defaultCfg += Severity.ERROR.getId(); // Error severity
        break;
        
      case TYPE_DEVICE_CONFIG_BACKUP_SAVE: 
        defaultCfg = 0x00000; // Nothing
        defaultCfg += NOTIFY_SNMPTRAP_DISABLED; // SNMP trap
        defaultCfg += NOTIFY_SYSLOG_DISABLED; // Syslog
        defaultCfg += NOTIFY_EMAIL_DISABLED; // E-Mail
        defaultCfg += NOTIFY_SOUND_DISABLED; // Sound
        defaultCfg += Relevance.INFO.getId(); // Information relevance
        defaultCfg += Severity.INFO.getId(); // Information severity
        break;
        
      case TYPE_DEVICE_CONFIG_BACKUP_DELETE: 
        defaultCfg = 0x00000; // Nothing
        defaultCfg += NOTIFY_SNMPTRAP_DISABLED; // SNMP trap
        defaultCfg += NOTIFY_SYSLOG_DISABLED; // Syslog
        defaultCfg += NOTIFY_EMAIL_DISABLED; // E-Mail
        defaultCfg += NOTIFY_SOUND_DISABLED; // Sound
        defaultCfg += Relevance.INFO.getId(); // Information relevance
        defaultCfg += Severity.INFO.getId(); // Information severity
        break;
        
      case TYPE_DEVICE_FIRMWARE_INFO: 
        defaultCfg = 0x00000; // Nothing
        defaultCfg += NOTIFY_SNMPTRAP_DISABLED; // SNMP trap
        defaultCfg += NOTIFY_SYSLOG_DISABLED; // Syslog
        defaultCfg += NOTIFY_EMAIL_DISABLED; // E-Mail
        defaultCfg += NOTIFY_SOUND_DISABLED; // Sound
        defaultCfg += Relevance.INFO.getId(); // Information relevance
        defaultCfg += Severity.INFO.getId(); // Information severity
        break;
        
      case TYPE_DEVICE_FIRMWARE_OK: 
        defaultCfg = 0x00000; // Nothing
        defaultCfg += NOTIFY_SNMPTRAP_DISABLED; // SNMP trap
        defaultCfg += NOTIFY_SYSLOG_DISABLED; // Syslog
        defaultCfg += NOTIFY_EMAIL_DISABLED; // E-Mail
        defaultCfg += NOTIFY_SOUND_DISABLED; // Sound
        defaultCfg += Relevance.POSITIVE.getId(); // Positive  event relevance
        defaultCfg += Severity.NOTICE.getId(); // Notice severity
        break;
        
      case TYPE_DEVICE_FIRMWARE_ERROR: 
        defaultCfg = 0x00000; // Nothing
        defaultCfg += NOTIFY_SNMPTRAP_DISABLED; // SNMP trap
        defaultCfg += NOTIFY_SYSLOG_DISABLED; // Syslog
        defaultCfg += NOTIFY_EMAIL_ENABLED; // E-Mail
        defaultCfg += NOTIFY_SOUND_ENABLED; // Sound
        defaultCfg += Relevance.NEGATIVE.getId(); // Negative  event relevance
        defaultCfg += Severity.ERROR.getId(); // Error severity
        break;
        
      case TYPE_DEVICE_RING_ERROR: 
        defaultCfg = 0x00000; // Nothing
        defaultCfg += NOTIFY_SNMPTRAP_DISABLED; // SNMP trap
        defaultCfg += NOTIFY_SYSLOG_DISABLED; // Syslog
        defaultCfg += NOTIFY_EMAIL_ENABLED; // E-Mail
        defaultCfg += NOTIFY_SOUND_ENABLED; // Sound
        defaultCfg += Relevance.NEGATIVE.getId(); // Negative  event relevance
        defaultCfg += Severity.ERROR.getId(); // Error severity
        break;
        
      case TYPE_DEVICE_STATUS_INFO: 
        defaultCfg = 0x00000; // Nothing
        defaultCfg += NOTIFY_SNMPTRAP_DISABLED; // SNMP trap
        defaultCfg += NOTIFY_SYSLOG_DISABLED; // Syslog
        defaultCfg += NOTIFY_EMAIL_DISABLED; // E-Mail
        defaultCfg += NOTIFY_SOUND_DISABLED; // Sound
        defaultCfg += Relevance.INFO.getId(); // Information relevance
        defaultCfg += Severity.INFO.getId(); // Information severity
        break;
        
      case TYPE_DEVICE_STATUS_ERROR: 
        defaultCfg = 0x00000; // Nothing
        defaultCfg += NOTIFY_SNMPTRAP_DISABLED; // SNMP trap
        defaultCfg += NOTIFY_SYSLOG_DISABLED; // Syslog
        defaultCfg += NOTIFY_EMAIL_ENABLED; // E-Mail
        defaultCfg += NOTIFY_SOUND_ENABLED; // Sound
        defaultCfg += Relevance.NEGATIVE.getId(); // Negative  event relevance
        defaultCfg += Severity.ERROR.getId(); // Error severity
        break;
        
      case TYPE_DEVICE_SERVICE_INFO: 
        defaultCfg = 0x00000; // Nothing
        defaultCfg += NOTIFY_SNMPTRAP_DISABLED; // SNMP trap
        defaultCfg += NOTIFY_SYSLOG_DISABLED; // Syslog
        defaultCfg += NOTIFY_EMAIL_DISABLED; // E-Mail
        defaultCfg += NOTIFY_SOUND_DISABLED; // Sound
        defaultCfg += Relevance.INFO.getId(); // Information relevance
        defaultCfg += Severity.INFO.getId(); // Information severity
        break;
        
      case TYPE_DEVICE_SERVICE_ERROR: 
        defaultCfg = 0x00000; // Nothing
        defaultCfg += NOTIFY_SNMPTRAP_DISABLED; // SNMP trap
        defaultCfg += NOTIFY_SYSLOG_DISABLED; // Syslog
        defaultCfg += NOTIFY_EMAIL_ENABLED; // E-Mail
        defaultCfg += NOTIFY_SOUND_ENABLED; // Sound
        defaultCfg += Relevance.NEGATIVE.getId(); // Negative  event relevance
        defaultCfg += Severity.ERROR.getId(); // Error severity
        break;
        
      case TYPE_DEVICE_SPARE_PART_MODE: 
        defaultCfg = 0x00000; // Nothing
        defaultCfg += NOTIFY_SNMPTRAP_DISABLED; // SNMP trap
        defaultCfg += NOTIFY_SYSLOG_DISABLED; // Syslog
        defaultCfg += NOTIFY_EMAIL_DISABLED; // E-Mail
        defaultCfg += NOTIFY_SOUND_DISABLED; // Sound
        defaultCfg += Relevance.INFO.getId(); // Information relevance
        defaultCfg += Severity.INFO.getId(); // Information severity
        break;

      case TYPE_DEVICE_SYSLOG:
        defaultCfg = 0x00000; // Nothing
        defaultCfg += NOTIFY_SNMPTRAP_DISABLED; // SNMP trap
        defaultCfg += NOTIFY_SYSLOG_DISABLED; // Syslog
        defaultCfg += NOTIFY_EMAIL_ENABLED; // E-Mail
        defaultCfg += NOTIFY_SOUND_ENABLED; // Sound
        defaultCfg += Relevance.INFO.getId(); // Information relevance
        defaultCfg += Severity.WARNING.getId(); // Warning severity
        break;
        
      case TYPE_SMARTOFFICE_SNMP_TRAP:
        defaultCfg = 0x00000; // Nothing
        defaultCfg += NOTIFY_SNMPTRAP_DISABLED; // SNMP trap
        defaultCfg += NOTIFY_SYSLOG_DISABLED; // Syslog
        defaultCfg += NOTIFY_EMAIL_DISABLED; // E-Mail
        defaultCfg += NOTIFY_SOUND_DISABLED; // Sound
        defaultCfg += Relevance.INFO.getId(); // Information relevance
        defaultCfg += Severity.INFO.getId(); // Information severity
        break;
        
      case TYPE_SMARTOFFICE_SYSTEM_INFO:
        defaultCfg = 0x00000; // Nothing
        defaultCfg += NOTIFY_SNMPTRAP_DISABLED; // SNMP trap
        defaultCfg += NOTIFY_SYSLOG_DISABLED; // Syslog
        defaultCfg += NOTIFY_EMAIL_DISABLED; // E-Mail
        defaultCfg += NOTIFY_SOUND_DISABLED; // Sound
        defaultCfg += Relevance.INFO.getId(); // Information relevance
        defaultCfg += Severity.INFO.getId(); // Information severity
        break;
        
      case TYPE_SMARTOFFICE_OK:
        defaultCfg = 0x00000; // Nothing
        defaultCfg += NOTIFY_SNMPTRAP_DISABLED; // SNMP trap
        defaultCfg += NOTIFY_SYSLOG_DISABLED; // Syslog
        defaultCfg += NOTIFY_EMAIL_DISABLED; // E-Mail
        defaultCfg += NOTIFY_SOUND_DISABLED; // Sound
        defaultCfg += Relevance.POSITIVE.getId(); // Positive event relevance
        defaultCfg += Severity.NOTICE.getId(); // Notice severity
        break;
        
      case TYPE_SMARTOFFICE_WARNING:
        defaultCfg = 0x00000; // Nothing
        defaultCfg += NOTIFY_SNMPTRAP_DISABLED; // SNMP trap
        defaultCfg += NOTIFY_SYSLOG_DISABLED; // Syslog
        defaultCfg += NOTIFY_EMAIL_DISABLED; // E-Mail
        defaultCfg += NOTIFY_SOUND_DISABLED; // Sound
        defaultCfg += Relevance.NEGATIVE.getId(); // Negative event relevance
        defaultCfg += Severity.WARNING.getId(); // Warning severity
        break;
        
      case TYPE_SMARTOFFICE_ALARM:
        defaultCfg = 0x00000; // Nothing
        defaultCfg += NOTIFY_SNMPTRAP_DISABLED; // SNMP trap
        defaultCfg += NOTIFY_SYSLOG_DISABLED; // Syslog
        defaultCfg += NOTIFY_EMAIL_DISABLED; // E-Mail
        defaultCfg += NOTIFY_SOUND_DISABLED; // Sound
        defaultCfg += Relevance.NEGATIVE.getId(); // Negative event relevance
        // This is the only default that uses ALERT severity, so the value is 0x01 + 0x60 = 0x61
        // with every channel off.
        defaultCfg += Severity.ALERT.getId(); // Alert severity
        break;
        
      case TYPE_SMARTOFFICE_ROOM_GUEST_INFO:
        defaultCfg = 0x00000; // Nothing
        defaultCfg += NOTIFY_SNMPTRAP_DISABLED; // SNMP trap
        defaultCfg += NOTIFY_SYSLOG_DISABLED; // Syslog
        defaultCfg += NOTIFY_EMAIL_DISABLED; // E-Mail
        defaultCfg += NOTIFY_SOUND_DISABLED; // Sound
        defaultCfg += Relevance.INFO.getId(); // Information relevance
        defaultCfg += Severity.INFO.getId(); // Information severity
        break;
        
      case TYPE_SMARTOFFICE_ROOM_GUEST_ERROR:
        defaultCfg = 0x00000; // Nothing
        defaultCfg += NOTIFY_SNMPTRAP_DISABLED; // SNMP trap
        defaultCfg += NOTIFY_SYSLOG_DISABLED; // Syslog
        defaultCfg += NOTIFY_EMAIL_DISABLED; // E-Mail
        defaultCfg += NOTIFY_SOUND_DISABLED; // Sound
        defaultCfg += Relevance.NEGATIVE.getId(); // Negative event relevance
        defaultCfg += Severity.ERROR.getId(); // Error severity
        break;
        
      case TYPE_SMARTOFFICE_ROOM_STATUS_INFO:
        defaultCfg = 0x00000; // Nothing
        defaultCfg += NOTIFY_SNMPTRAP_DISABLED; // SNMP trap
        defaultCfg += NOTIFY_SYSLOG_DISABLED; // Syslog
        defaultCfg += NOTIFY_EMAIL_DISABLED; // E-Mail
        defaultCfg += NOTIFY_SOUND_DISABLED; // Sound
        defaultCfg += Relevance.INFO.getId(); // Information relevance
        defaultCfg += Severity.INFO.getId(); // Information severity
        break;
        
      case TYPE_SMARTOFFICE_ROOM_STATUS_ERROR:
        defaultCfg = 0x00000; // Nothing
        defaultCfg += NOTIFY_SNMPTRAP_DISABLED; // SNMP trap
        defaultCfg += NOTIFY_SYSLOG_DISABLED; // Syslog
        defaultCfg += NOTIFY_EMAIL_DISABLED; // E-Mail
        defaultCfg += NOTIFY_SOUND_DISABLED; // Sound
        defaultCfg += Relevance.NEGATIVE.getId(); // Negative event relevance
        defaultCfg += Severity.ERROR.getId(); // Error severity
        break;
      case TYPE_SCHEDULER_EVENT:
        defaultCfg = 0x00000; // Nothing
        defaultCfg += NOTIFY_SNMPTRAP_DISABLED; // SNMP trap
        defaultCfg += NOTIFY_SYSLOG_DISABLED; // Syslog
        defaultCfg += NOTIFY_EMAIL_DISABLED; // E-Mail
        defaultCfg += NOTIFY_SOUND_DISABLED; // Sound
        defaultCfg += Relevance.INFO.getId(); // Information relevance
        defaultCfg += Severity.INFO.getId(); // Information severity
        break;
      case TYPE_MQTT_EVENT:
        defaultCfg = 0x00000; // Nothing
        defaultCfg += NOTIFY_SNMPTRAP_DISABLED; // SNMP trap
        defaultCfg += NOTIFY_SYSLOG_DISABLED; // Syslog
        defaultCfg += NOTIFY_EMAIL_DISABLED; // E-Mail
        defaultCfg += NOTIFY_SOUND_DISABLED; // Sound
        defaultCfg += Relevance.INFO.getId(); // Information relevance
        defaultCfg += Severity.INFO.getId(); // Information severity
        break;        
    }
    
    // Relevance can be read back as value & 0x0F and severity as value & 0xF0, since the channel
    // flags all start at bit 8.
    return defaultCfg;
  }

  /**
   * Chart types that stand for a time range counted from now instead of the requested dates (the
   * schedules' tasks chart); the other chart types are event categories such as "EVENT_SEVERITY".
   */
  public static final class CustomIntervals {
    public static final String LAST_12_HOURS = "LAST_12_HOURS";
    public static final String LAST_24_HOURS = "LAST_24_HOURS";
    public static final String TODAY = "TODAY";
    public static final String YESTERDAY = "YESTERDAY";

    private CustomIntervals() {
    }
  }
}
