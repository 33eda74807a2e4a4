package com.selvevio.deviceDataBeans;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.server.ServerSettings;
import com.selvevio.deviceOperationLogic.DeviceGetSetDataSNMP;
import com.selvevio.deviceOperationLogic.DeviceHttpGetSetData;
import com.selvevio.deviceOperationLogic.DeviceSelvevioUdpGetSetData;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.deviceOperationLogic.JsonApiCommunicationController;
import com.selvevio.interfaces.AccumulatedDbLogSource;
import com.selvevio.log.NmpLogManager;
import java.io.Serializable;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.Random;
import java.util.logging.Logger;
import com.selvevio.device.modular10GSystem.Modular10GSystemAdditionlActions;
import com.selvevio.eventManager.EventManager;
import com.selvevio.lmmpProcessor.Lmmp;
import com.selvevio.lmmpProcessor.LmmpProcessor;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import com.selvevio.device.modularSystem.AdditionalAlarms_ModularSystem;
import com.selvevio.device.xmlG6Switches.utilities.XmlHandler;
import com.selvevio.deviceList.DevicesLogicTree;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import static com.selvevio.device.modular10GSystem.Modular10GSystemAdditionlActions.entOid;
import com.fasterxml.jackson.databind.JsonNode;
import com.selvevio.device.jsonApiSwitches.JsonHandler;
import com.selvevio.device.msSwitches.Switch;
import java.util.Iterator;
import com.selvevio.device.converter.ConverterMibDataResolver;
import com.selvevio.device.switch_UTEPO.tools.UtepoHelper;
import com.selvevio.device.modular10GSystem.ModulesDescriptor_10G;
import com.selvevio.device.modularSystem.ModulesDescriptor_MsCwdm;
import com.selvevio.device.teraMileChassis.utilities.ModulesDescriptor_LMMP;
import com.selvevio.deviceList.DevicesLogicTree.TreeNode;
import com.selvevio.gui.DevicesGuiTree;
import org.snmp4j.smi.VariableBinding;
import com.selvevio.deviceList.DevicesLogicTree.ChannelConnection;
import com.selvevio.lmmpProcessor.LmmpMsg;
import java.util.concurrent.ConcurrentHashMap;
import com.selvevio.device.xmlG6Switches.utilities.XmlAccessRights;
import com.selvevio.networkAdministration.controller.activeAlarms.ActiveAlarm;
import com.selvevio.smartOffice.model.smartStatistics.StatisticDB;
import com.selvevio.tools.services.logic.objects.ServiceObject;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.DatagramSocket;

/**
 * Device bean. Holds the polling routine that fetches a device's data
 * according to its type and updates its status and description.
 *
 * Holds a device's address and type codes. The shown methods read SNMP values and UDP frames from
 * the DeviceDataStorage entry looked up by deviceAddress, not from this object's own fields.
 *
 * Bean for one device's settings and status. The UDP frame map and the SNMP data map are kept in
 * DeviceDataStorage under deviceAddress rather than in this object, so deviceAddress must be set
 * before those accessors are used, and changing it switches which storage entry they read and
 * write.
 *
 * Per-device record combining the device's address, its type code and a map of SNMP values keyed
 * by object name or dotted OID, optionally with a slot prefix. checkDeviceLinkStatus picks its
 * data source and key layout from the type code.
 *
 * Holds one device's address, type and alarm-confirmation state. deviceAlarmIndicator is
 * transient, so a deserialized copy starts with it false. checkDeviceSfpPresence reads port data
 * from the entry stored in DeviceDataStorage under deviceAddress, through a local map that shadows
 * the field of the same name.
 *
 * Holds one device's address, type code, description and raw SNMP values. It also caches display
 * fields derived from them by setCachedValues.
 *
 * Holds one device's state and the data maps received from it. It is Serializable, so transient
 * fields are null or false again after deserialization.
 *
 * Per-device state. The XML, JSON, SNMP and UDP data maps live in the shared DeviceDataStorage
 * entry keyed by deviceAddress, so deviceAddress must be set before any data accessor is used.
 * Transient fields fall back to their Java defaults after deserialization unless readObject sets
 * them.
 */
public class DeviceObject implements DeviceTypeAndStatus, Serializable, AccumulatedDbLogSource {

    /**
	 * Serial UID
	 */
    private static final long serialVersionUID = 10000000001L;

    /**
	 * 
	 *  Version of SNMP used by the device for communications, possible values:
	 *  1 - SNMPv1
	 *  2 - SNMPv2c
	 *  3 - SNMPv3
	 */
    private String snmpVersion;

    /**
	 * User name for SNMPV3 communications
	 */
    private String snmpUsmUser;

    /**
	 * Algorithm name for SNMPV3 message hash caclulation
	 */
    private String snmpAuthAlgorithm;

    /**
	 * SNMPV3 communication authentication password
	 */
    private String snmpAuthPass;

    /**
	 * Encryption algorithm name for SNMPV3 communications
	 */
    private String snmpPrivAlgorithm;

    /**
	 * SNMPV3 communications encryption key (for selected encryption algorithm)
	 */
    private String snmpPrivPass;

    /**
	 * SNMPV3 context name
	 */
    private String snmpContext;

    /**
	 * SNMP v1/v2 communication profile name (READ community)
	 */
    private String snmpGetCommunityString;

    /**
	 * SNMP v1/v2 communication profile name (WRITE community)
	 */
    private String snmpSetCommunityString;

    /**
	 * number of retries for failed communication of NMP with network device
	 */
    private int snmpRetriesCount;

    /**
	 * timeout for reply from device to NMP in case of SNMP communication
	 */
    private int snmpTimeoutSec;

    /**
	 * FTP communication login used by NMP in case of FTP communicationf with network device
	 */
    private String ftpLogin;

    /**
	 * FTP communication password used by NMP in case of FTP communicationf with network device
	 */
    private String ftpPass;

    /**
	 * set to true if auto-refresh of device data is enabled for this device
	 */
    private boolean autoRefresh;

    /**
	 * auto-refresh interval of device data in [in seconds]
	 */
    private int autoRefreshInterval;

    /**
	 * network device IP address
	 */
    private String deviceAddress;

    /**
	 * Type of the device basing on automatic device type detection, -1 if not detected
	 */
    private int deviceType;

    // type of the added device
	
	/**
	 * When this is -1, no branch in devicePoolData polls anything: the device gets status 2 and no
	 * cached values are filled. Every branch repeats the check, so a new branch must include it
	 * too.
	 */
	private int downloadDeviceType;

    /**
	 * name of group to which device belongs - use to categorize devices
	 * to be set by user
	 */
    private String deviceGroup;

    /**
	 * device description - given by user as additional free information about device
	 */
    private String deviceDescription;

    /**
	 * HasMap to which are extracted SNMP data from remote SNMP device
	 */
    private HashMap<String, String> deviceHashMapDataSNMP;

    /**
	 * HasMap to which are extracted SNMP data from remote SNMP device and are related with PORTS description (for those devices which have it)
	 */
    private HashMap<String, String> devicePortDescHashMapDataSNMP;

    /**
	 * HashMap holding Udp get data replies
	 */
    private HashMap<String, byte[]> udpData;

    /**
	 * Current device status code
	 */
    private int deviceStatus;

    /**
     * -1 is the initial value and is restored whenever detection finds nothing.
     */
    private int deviceWebServerStatus = -1;

    /**
	 * time (in ms) of the next automatic data download, -1 if auto-refresh is disabled
	 */
    public long advancedCounter = -1L;

    /**
	 * confirmation that device is currently has or has not an idle alarm generated
	 */
    public boolean globalAlarmConfirmed = false;

    /**
	 * Date and time of last device response for data request (in form of string - for showing in tables)
	 */
    public String lastResponseTime = "no response";

    /**
	 * Date and time of last data poll to device (in form of string - for showing in tables)
	 */
    public String lastPollTime = "no data poll";

    /**
	 * user defined additional alarm data
	 */
    private int deviceAdditionalUserAlarmStatus;

    /**
	 * alarm flags of the device port links, keyed by port number
	 */
    private HashMap<Integer, ArrayList<Boolean>> devicePortLinkAlarms;

    /**
	 * message id for outgoing messages 
	 */
    private long messageId = -1L;

    private long initialTimestamp = -1L;

    private long creationTimestamp = -1L;

    /**
	 * 
	 *  boolean object which determinates if device should be treated as "virtual" 
	 */
    public transient boolean virtualDevice = false;

    /**
     * Transient fields are not serialized. After deserialization they hold Java defaults (false,
     * 0), not the initial values written here, so the timestamps read 0 rather than -1.
     */
    public transient boolean previousAlarmStatus = false;

    public transient boolean deviceAccessible = false;

    public transient long lastPollTimestamp = -1L;

    public transient long lastResponseTimestamp = -1L;

    /**
     * These initial values remain only when the parameter constructor is used; the other
     * constructors overwrite them from the configuration.
     */
    private String sessionUserName = "local";

    private String sessionUserPassword = "admin";

    //G6 session
	private String sessionUserNameG6 = "admin";

    // session user
    private String sessionUserPasswordG6 = "administrator";

    /**
	 * Constructor - used for default device creation
	 * properties to be taken from already loaded properties
	 */
    public DeviceObject(String deviceAddress) {
        // Set once at construction; later detection does not change it.
        creationTimestamp = System.currentTimeMillis();
        this.deviceAddress = deviceAddress;
        setDeviceType(-1);
        downloadDeviceType = -1;
        deviceGroup = "Device List";
        deviceDescription = "";
        setDeviceStatus(STATUS_NO_STATUS, false);
        ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
        if (al.nmpServerMode) {
            Properties config = ServerSettings.getServerSettingsInstance().getConfiguration();
            // In server mode the SNMP version is always "1" and is not read from the
            // configuration.
            snmpVersion = "1";
            snmpUsmUser = config.getProperty("defaultDeviceSnmpV3UsmUser", "user");
            snmpAuthAlgorithm = config.getProperty("defaultDeviceSnmpV3AuthAlgorithm", "MD5");
            snmpAuthPass = config.getProperty("defaultDeviceSnmpV3AuthPassword", "password");
            snmpPrivAlgorithm = config.getProperty("defaultDeviceSnmpV3PrivAlgorithm", "DES");
            snmpPrivPass = config.getProperty("defaultDeviceSnmpV3PrivPassword", "password");
            snmpContext = config.getProperty("defaultDeviceSnmpV3Context", "context");
            snmpGetCommunityString = config.getProperty("defaultDeviceSnmpGetCommunity", "public");
            snmpSetCommunityString = config.getProperty("defaultDeviceSnmpSetCommunity", "private");
            // In server mode a non-numeric setting falls back to the built-in default instead of
            // failing construction.
            try {
                snmpRetriesCount = Integer.parseInt(config.getProperty("defaultDeviceConnectionRetries", "2"));
            } catch (Exception ex) {
                snmpRetriesCount = 2;
            }
            try {
                snmpTimeoutSec = Integer.parseInt(config.getProperty("defaultDeviceConnectionTimeout", "3"));
            } catch (Exception ex) {
                snmpTimeoutSec = 3;
            }
            ftpLogin = config.getProperty("defaultDeviceFtpLogin", "admin");
            ftpPass = config.getProperty("defaultDeviceFtpPassword", "selvevio");
            sessionUserName = config.getProperty("defaultDeviceSecuredSessionUser", "local");
            sessionUserPassword = config.getProperty("defaultDeviceSecuredSessionPassword", "admin");
            sessionUserNameG6 = config.getProperty("defaultDeviceSecuredSessionUserG6", "admin");
            sessionUserPasswordG6 = config.getProperty("defaultDeviceSecuredSessionPasswordG6", "administrator");
            setG6NextLoginUpdate();
            // Only the exact string "true" enables auto-refresh; any other value disables it.
            autoRefresh = config.getProperty("defaultDeviceAutoPoll", "true").equals("true");
            // The first automatic poll is scheduled 0 to 9 seconds from now (nextInt(10) gives
            // 0..9, times 1000 ms). This spreads out the first polls of devices created together.
            advancedCounter = autoRefresh ? System.currentTimeMillis() + (new Random().nextInt(10) * 1000) : -1;
            try {
                autoRefreshInterval = Integer.parseInt(config.getProperty("defaultDeviceAutoPollInterval", "30"));
            } catch (Exception ex) {
                autoRefreshInterval = 30;
            }
        } else {
            snmpVersion = al.getApplicationConfigData().get("defSnmpVer");
            snmpUsmUser = al.getApplicationConfigData().get("defSnmpUsmUser");
            snmpAuthAlgorithm = al.getApplicationConfigData().get("defSnmpAuthAlg");
            snmpAuthPass = al.getApplicationConfigData().get("defSnmpAuthPass");
            snmpPrivAlgorithm = al.getApplicationConfigData().get("defSnmpPrivAlg");
            snmpPrivPass = al.getApplicationConfigData().get("defSnmpPrivPass");
            snmpContext = al.getApplicationConfigData().get("defSnmpContext");
            snmpGetCommunityString = al.getApplicationConfigData().get("defSnmpGet");
            snmpSetCommunityString = al.getApplicationConfigData().get("defSnmpSet");
            // In this branch a missing or non-numeric value throws out of the constructor, and a
            // missing "poolAuto" fails on equals below. No default is applied.
            snmpRetriesCount = Integer.parseInt(al.getApplicationConfigData().get("defSnmpRet"));
            snmpTimeoutSec = Integer.parseInt(al.getApplicationConfigData().get("defSnmpTO"));
            ftpLogin = al.getApplicationConfigData().get("defFtpLog");
            ftpPass = al.getApplicationConfigData().get("defFtpPass");
            sessionUserName = al.getApplicationConfigData().get("ssUname");
            sessionUserPassword = al.getApplicationConfigData().get("ssPass");
            sessionUserNameG6 = al.getApplicationConfigData().get("ssUnameG6");
            sessionUserPasswordG6 = al.getApplicationConfigData().get("ssPassG6");
            setG6NextLoginUpdate();
            // Only the exact string "1" enables auto-refresh.
            if (al.getApplicationConfigData().get("poolAuto").equals("1")) autoRefresh = true; else autoRefresh = false;
            advancedCounter = autoRefresh ? System.currentTimeMillis() + (new Random().nextInt(10) * 1000) : -1;
            autoRefreshInterval = Integer.parseInt(al.getApplicationConfigData().get("poolAutoInt"));
        }
    }

    /**
	 * Constructor - used for default device creation
	 * Settings other than the address are taken from the configuration of the given application logic
	 */
    public DeviceObject(String deviceAddress, ApplicationLogic al) {
        creationTimestamp = System.currentTimeMillis();
        snmpVersion = al.getApplicationConfigData().get("defSnmpVer");
        snmpUsmUser = al.getApplicationConfigData().get("defSnmpUsmUser");
        snmpAuthAlgorithm = al.getApplicationConfigData().get("defSnmpAuthAlg");
        snmpAuthPass = al.getApplicationConfigData().get("defSnmpAuthPass");
        snmpPrivAlgorithm = al.getApplicationConfigData().get("defSnmpPrivAlg");
        snmpPrivPass = al.getApplicationConfigData().get("defSnmpPrivPass");
        snmpContext = al.getApplicationConfigData().get("defSnmpContext");
        snmpGetCommunityString = al.getApplicationConfigData().get("defSnmpGet");
        snmpSetCommunityString = al.getApplicationConfigData().get("defSnmpSet");
        snmpRetriesCount = Integer.parseInt(al.getApplicationConfigData().get("defSnmpRet"));
        snmpTimeoutSec = Integer.parseInt(al.getApplicationConfigData().get("defSnmpTO"));
        ftpLogin = al.getApplicationConfigData().get("defFtpLog");
        ftpPass = al.getApplicationConfigData().get("defFtpPass");
        this.deviceAddress = deviceAddress;
        setDeviceType(-1);
        downloadDeviceType = -1;
        deviceGroup = "Device List";
        deviceDescription = "";
        sessionUserName = al.getApplicationConfigData().get("ssUname");
        sessionUserPassword = al.getApplicationConfigData().get("ssPass");
        sessionUserNameG6 = al.getApplicationConfigData().get("ssUnameG6");
        sessionUserPasswordG6 = al.getApplicationConfigData().get("ssPassG6");
        setG6NextLoginUpdate();
        autoRefreshInterval = Integer.parseInt(al.getApplicationConfigData().get("poolAutoInt"));
        setDeviceStatus(STATUS_NO_STATUS, false);
        if (al.getApplicationConfigData().get("poolAuto").equals("1")) {
            autoRefresh = true;
            advancedCounter = System.currentTimeMillis() + (new Random().nextInt(10) * 1000);
        } else {
            autoRefresh = false;
            advancedCounter = -1;
        }
    }

    /**
	 * Constructor - used for creation of device by parsing of configuration file - all data to be sent by parameters
	 * WARNING: sessionUser and password not set by this constructor, they keep their default values
	 */
    public DeviceObject(String deviceAddress, String snmpGetCommunityString, String snmpSetCommunityString, int snmpRetriesCount, int snmpTimeoutSec, String ftpLogin, String ftpPass, String deviceGroup, String deviceDescription, boolean autoRefresh, int autoRefreshInterval) {
        creationTimestamp = System.currentTimeMillis();
        this.snmpGetCommunityString = snmpGetCommunityString;
        this.snmpSetCommunityString = snmpSetCommunityString;
        this.snmpRetriesCount = snmpRetriesCount;
        this.snmpTimeoutSec = snmpTimeoutSec;
        this.ftpLogin = ftpLogin;
        this.ftpPass = ftpPass;
        this.deviceAddress = deviceAddress;
        setDeviceType(-1);
        downloadDeviceType = -1;
        this.deviceGroup = deviceGroup;
        this.deviceDescription = deviceDescription;
        this.autoRefresh = autoRefresh;
        this.autoRefreshInterval = autoRefreshInterval;
        setDeviceStatus(STATUS_NO_STATUS, false);
        // The first poll time is randomized the same way as in the other constructors, 0 to 9000
        // ms ahead.
        advancedCounter = System.currentTimeMillis() + (new Random().nextInt(10) * 1000);
        setG6NextLoginUpdate();
    }

    /**
	 * - method which checks type of device that object is representing
	 *    - a known type is confirmed with the matching protocol, an unknown one is detected via UDP, JSON API and SNMP in turn
	 *    - the device type is set to -1 if no connection with device was detected
	 */
    public void checkDeviceType() {
        Logger loggerDeviceCommunication = NmpLogManager.getLogManager().getLogger(NmpLogManager.DefaultLogger.DeviceCommunication);
        loggerDeviceCommunication.fine(deviceAddress + ": checking device type");
        // An IPv6 address cannot be used while IPv6 device communication is off. The device is
        // marked status 2, type -1 and not accessible without any network traffic.
        if (!ApplicationLogic.getApplicationLogicInstance().isIPv6ForDeviceCommunicationUsed() && ApplicationLogic.getApplicationLogicInstance().isValidIPv6(getDeviceAddress())) {
            loggerDeviceCommunication.fine(deviceAddress + ": device address IPv6, but IPv6 not used by NMP");
            setDeviceStatus(STATUS_UNAVAILABLE, true);
            setDeviceType(-1);
            deviceAccessible = false;
            return;
        }
        // Status 6 holds while detection runs. Every path below replaces it, with 0 on success or
        // 2 when nothing answered.
        setDeviceStatus(STATUS_CHECKING, true);
        int currentDeviceType = getDeviceType();
        int newDeviceType = -1;
        DeviceSelvevioUdpGetSetData udpOP = new DeviceSelvevioUdpGetSetData(this);
        DeviceGetSetDataSNMP snmpOP = new DeviceGetSetDataSNMP(this);
        // With no known type, protocols are tried in a fixed order: UDP, then JSON API, then SNMP.
        // Each runs only if the previous one returned -1.
        if (currentDeviceType == -1 || currentDeviceType == DeviceTypeAndStatus.SNMP_NON_SELVEVIO) {
            loggerDeviceCommunication.fine(deviceAddress + ": check if G6 or older Gx device type");
            newDeviceType = udpOP.checkDeviceType(-1);
            if (newDeviceType == -1) {
                loggerDeviceCommunication.fine(deviceAddress + ": check if G7 or G6s");
                newDeviceType = JsonApiCommunicationController.checkDeviceType(this);
            }
            if (newDeviceType == -1) {
                loggerDeviceCommunication.fine(deviceAddress + ": check if SNMP based device");
                // snmpTimeoutSec is in seconds and is converted to ms here, so 3 becomes 3000.
                newDeviceType = snmpOP.checkSELVEVIODeviceMainType(snmpTimeoutSec * 1000, -1);
            }
        } else {
            loggerDeviceCommunication.fine(deviceAddress + ": confirm device type, current is " + currentDeviceType);
            // A known type is confirmed only with the protocol that identifies its family, so a
            // confirmation costs one round of requests.
            if (currentDeviceType == SWITCH_SELVEVIO_XML || currentDeviceType == SWITCH_SELVEVIO_XML_UNAUTHORIZED || (currentDeviceType == DeviceTypeAndStatus.LMMP_DEVICE && checkDeviceUdpDataFrame("Y"))) {
                newDeviceType = udpOP.isTypeG6OrMSP1000NM3(-1);
            } else if (currentDeviceType == SWITCH_SELVEVIO_G7 || currentDeviceType == SWITCH_SELVEVIO_G6s) {
                newDeviceType = JsonApiCommunicationController.checkDeviceType(this);
            } else if (currentDeviceType == SWITCH_SELVEVIO_UDP) {
                newDeviceType = udpOP.isTypeG5OrOlderUDP(-1);
            } else if (currentDeviceType == DeviceTypeAndStatus.UDP_CONV_12_NEW || currentDeviceType == DeviceTypeAndStatus.UDP_CONV_24_NEW) {
                newDeviceType = udpOP.isTypeMediaConverter(-1);
            } else {
                // Confirmation uses the configured SNMP version, while detection above passes -1.
                newDeviceType = snmpOP.checkSELVEVIODeviceMainType(snmpTimeoutSec * 1000, getSnmpVersionNo());
            }
        }
        if (newDeviceType != -1) {
            setDeviceStatus(STATUS_NO_STATUS, false);
            setDeviceType(newDeviceType);
            deviceAccessible = true;
            // For type 110, an HTTP request for "factory_config" decides further: 200 with data
            // keeps 110, 401 gives 111, anything else or an exception gives -1. The deviceType
            // field was already set to 110 above, so only downloadDeviceType gets this refined
            // value.
            if (newDeviceType == SWITCH_SELVEVIO_XML) {
                DeviceHttpGetSetData http = new DeviceHttpGetSetData(this);
                try {
                    http.checkRemotePort();
                    Object[] data = http.checkDeviceAccessRights(getDeviceAddress(), "factory_config");
                    if (data != null && data.length == 2) {
                        // equals(200) compares against a boxed Integer, so a status code of any
                        // other numeric type never matches.
                        if (data[0].equals(200) && data[1] != null) {
                            newDeviceType = 110;
                        } else if (data[0].equals(401)) {
                            newDeviceType = 111;
                        } else {
                            newDeviceType = -1;
                        }
                    } else {
                        newDeviceType = -1;
                    }
                } catch (Exception ex) {
                    newDeviceType = -1;
                    NmpLogManager.getLogManager().debugLog(ex);
                }
                http = null;
            }
        } else {
            if (currentDeviceType == -1) {
                loggerDeviceCommunication.fine(deviceAddress + ": device type could not be detected, unavailable?");
                setDeviceStatus(STATUS_UNAVAILABLE, true);
                deviceWebServerStatus = -1;
                try {
                    // Even with no type detected, a 1000 ms reachability probe decides
                    // deviceAccessible. A host can therefore be accessible while having status 2.
                    deviceAccessible = InetAddress.getByName(getDeviceAddress()).isReachable(1000);
                } catch (Exception ex) {
                    deviceAccessible = false;
                }
            } else {
                setDeviceType(-1);
                // This retries full detection after a confirmed type stopped answering. The type
                // is reset to -1 first, so the inner call takes the detection branch and cannot
                // recurse again.
                checkDeviceType();
            }
        }
        // This records the outcome of this call, including -1 when detection failed.
        downloadDeviceType = newDeviceType;
        loggerDeviceCommunication.fine(deviceAddress + ": detected device type = " + DeviceType.valueOf(newDeviceType));
    }

    /**
	 * Checks device type with custom communication settings
	 * @param timeout communication timeout for single UDP packet
	 * @param ret repeats used for detecting
	 * @return current device type
	 */
    public int checkDeviceType(int timeout, int ret) {
        Logger loggerDeviceCommunication = NmpLogManager.getLogManager().getLogger(NmpLogManager.DefaultLogger.DeviceCommunication);
        loggerDeviceCommunication.fine(deviceAddress + ": checking device type (timeout = " + timeout + ", retries = " + ret + ")");
        if (!ApplicationLogic.getApplicationLogicInstance().isIPv6ForDeviceCommunicationUsed() && ApplicationLogic.getApplicationLogicInstance().isValidIPv6(getDeviceAddress())) {
            loggerDeviceCommunication.fine(deviceAddress + ": device address IPv6, but IPv6 not used by NMP");
            setDeviceStatus(STATUS_UNAVAILABLE, true);
            setDeviceType(-1);
            deviceAccessible = false;
            return -1;
        }
        // Detection here runs with a fifth of the timeout, converted to ms: timeout 3 gives 600,
        // timeout 1 gives 200, and integer division makes timeout 0 give 0. The same value also
        // goes to the SNMP check.
        int t = (timeout * 1000) / 5;
        DeviceSelvevioUdpGetSetData udpOP = new DeviceSelvevioUdpGetSetData(this, timeout, ret);
        int newType = udpOP.checkDeviceType(t);
        setDeviceType(newType);
        downloadDeviceType = newType;
        // The deviceType field is tested after setDeviceType, so later steps run only while no
        // type has been found.
        if (deviceType == -1) {
            loggerDeviceCommunication.fine(deviceAddress + ": check if G7 or G6s");
            newType = JsonApiCommunicationController.checkDeviceType(this);
            setDeviceType(newType);
            downloadDeviceType = newType;
        }
        if (deviceType == -1) {
            DeviceGetSetDataSNMP snmpOP = new DeviceGetSetDataSNMP(this);
            newType = snmpOP.checkSELVEVIODeviceMainType(t, -1);
            setDeviceType(newType);
            downloadDeviceType = newType;
        }
        loggerDeviceCommunication.fine(deviceAddress + ": detected device type = " + newType);
        // The stored type is returned; when every step failed this is -1.
        return deviceType;
    }

    /**
	 * - method which checks if device is reachable
	 *   - in case of positive result returns true, false otherwise
	 */
    public boolean isAccesible(int timeout) {
        try {
            // A single retry is used. Any exception during detection counts as not accessible.
            boolean test = checkDeviceType(timeout, 1) != -1;
            return test;
        } catch (Exception ex) {
            NmpLogManager.getLogManager().debugLog(ex);
            return false;
        }
    }   // defines current deviceStatus (status of devices, determiniation about platform and more details are defined in "DeviceTypeAndStatus" interface)
	

	/**
	 *  polls data from the device according to its type and updates
	 *  the device status and description
	 */  
	public void devicePoolData(){
			
    	/*LOG*/ Logger loggerDevicePoll = NmpLogManager.getLogManager().getLogger(NmpLogManager.DefaultLogger.DevicePoll);
    	/*LOG*/ loggerDevicePoll.fine(deviceAddress + ": polling device data");

		/**
		 * select type of polling method based on device platform and identification
		 */         
		if (downloadDeviceType != -1 && deviceType == SNMP_NON_SELVEVIO) {		    
			// Every branch follows the same status order: 1 before any request, then 3 when usable
			// data came back and 2 when it did not. After the chain, cached values are filled only
			// for 3 or 7, so a branch that ends on another value (such as 8 further down) leaves
			// them unfilled.
			this.setDeviceStatus(STATUS_DOWNLOADING, true);
			
			//get SNMP data
			DeviceGetSetDataSNMP snmpOP = new DeviceGetSetDataSNMP(this);
			// A null or empty reply counts as a failed poll (status 2). The storage entry is then
			// not touched, so the data from earlier polls stays as it was.
			HashMap<String, String> temp = snmpOP.getSELVEVIODeviceData(deviceType);
			if(temp != null && temp.size() > 0)
			{
				//add polled data to device data
				HashMap<String, String> deviceHashMapDataSNMP = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).appendDeviceHashMapDataSNMP(temp);
				//now work on pulled data
				if (deviceHashMapDataSNMP != null && deviceHashMapDataSNMP.containsKey(".1.3.6.1.2.1.1.5.0")) {
					//check if name/description has been changed
					if (!this.deviceDescription.equals("") && !this.deviceDescription.equals(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"))) {
						// Event 16 fires only when a description was already known and the device
						// now reports a different one. On the first successful poll the
						// description is still empty, so the name is taken over without an event.
						EventManager.getEventManager().deviceEvent(this,EventsConfig.TYPE_DEVICE_STATUS_INFO, "Device name was changed at the device -> from '"+this.deviceDescription+"' to '"+ deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0")+"'",true);
					}
					// The key is the standard MIB-II sysName.0 object. The device-side name always
					// wins: the description is overwritten whenever the key is present, even when
					// it differs.
					this.setDeviceDescription(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"));
				}
				// Any non-empty reply counts as success, whether or not the name object was part
				// of it.
				this.setDeviceStatus(STATUS_OK, true);					
				//empty/prepare temp hash map for next use
				temp.clear();
			}
			else
			{
				this.setDeviceStatus(STATUS_UNAVAILABLE, true);
			}
			temp = null;
			snmpOP = null;
		} 
		else if (downloadDeviceType != -1 && (deviceType == SNMP_2 || deviceType == SNMP_3 || deviceType == SNMP_14 || deviceType == SNMP_28)) {
			// This is the same SNMP pattern as above, but the merged map is used without a null
			// check, so appendDeviceHashMapDataSNMP must return a map for these types.
			this.setDeviceStatus(STATUS_DOWNLOADING, true);
			//get SNMP data
			DeviceGetSetDataSNMP snmpOP = new DeviceGetSetDataSNMP(this);
			HashMap<String, String> temp = snmpOP.getSELVEVIODeviceData(deviceType);
			if(temp != null && temp.size() > 0)
			{
				//add polled data to device data
				HashMap<String, String> deviceHashMapDataSNMP = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).appendDeviceHashMapDataSNMP(temp);
				//now work on pulled data
				if (deviceHashMapDataSNMP.containsKey(".1.3.6.1.2.1.1.5.0")) {
					//check if name/description has been changed
					if (!this.deviceDescription.equals("") && !this.deviceDescription.equals(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"))) {
						EventManager.getEventManager().deviceEvent(this,EventsConfig.TYPE_DEVICE_STATUS_INFO, "Device name was changed at the device -> from '"+this.deviceDescription+"' to '"+ deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0")+"'",true);  				
					}
					this.setDeviceDescription(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"));
				}
				this.setDeviceStatus(STATUS_OK, true);					
				//empty/prepare temp hash map for next use
				temp.clear();
			}else
			{
				this.setDeviceStatus(STATUS_UNAVAILABLE, true);
			}			
			temp = null;	
			snmpOP = null;
		} 
		else if (downloadDeviceType != -1 && deviceType == CWDM_8) {
			// The SNMP branches from here down to the converter types repeat that pattern, each
			// for its own types. A change to the pattern has to be made in every one of them.
			this.setDeviceStatus(STATUS_DOWNLOADING, true);
			DeviceGetSetDataSNMP snmpOP = new DeviceGetSetDataSNMP(this);
			HashMap<String, String> temp = snmpOP.getSELVEVIODeviceData(deviceType);
			if(temp != null && temp.size() > 0){
				HashMap<String, String> deviceHashMapDataSNMP = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).appendDeviceHashMapDataSNMP(temp);
				if (deviceHashMapDataSNMP.containsKey(".1.3.6.1.2.1.1.5.0")) {
					if (!this.deviceDescription.equals("") && !this.deviceDescription.equals(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"))) {
						EventManager.getEventManager().deviceEvent(this,EventsConfig.TYPE_DEVICE_STATUS_INFO, "Device name was changed at the device -> from '"+this.deviceDescription+"' to '"+ deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0")+"'",true);                  
					}
					this.setDeviceDescription(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"));
				}
				this.setDeviceStatus(STATUS_OK, true);
			}else{
				this.setDeviceStatus(STATUS_UNAVAILABLE, true);
			}          
		}
		else if (downloadDeviceType != -1 && (deviceType == SMART_IO_MODULE || deviceType == FISEC_FM_100)) {                        
			this.setDeviceStatus(STATUS_DOWNLOADING, true);

			DeviceGetSetDataSNMP snmpOP = new DeviceGetSetDataSNMP(this);
			HashMap<String, String> temp = snmpOP.getSELVEVIODeviceData(deviceType);
			if(temp != null && temp.size() > 0)
			{
				HashMap<String, String> deviceHashMapDataSNMP = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).appendDeviceHashMapDataSNMP(temp);

				if (deviceHashMapDataSNMP.containsKey(".1.3.6.1.2.1.1.5.0")) {
					if (!this.deviceDescription.equals("") && !this.deviceDescription.equals(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"))) {
						EventManager.getEventManager().deviceEvent(this,EventsConfig.TYPE_DEVICE_STATUS_INFO, "Device name was changed at the device -> from '"+this.deviceDescription+"' to '"+ deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0")+"'",true);
					}
					this.setDeviceDescription(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"));
				}
				this.setDeviceStatus(STATUS_OK, true);

			}else{
				this.setDeviceStatus(STATUS_UNAVAILABLE, true);
			}
		}
		else if (downloadDeviceType != -1
				&& (deviceType == IP_MUX_1 || deviceType == IP_MUX_4)) {                        
			this.setDeviceStatus(STATUS_DOWNLOADING, true);

			DeviceGetSetDataSNMP snmpOP = new DeviceGetSetDataSNMP(this);
			HashMap<String, String> temp = snmpOP.getSELVEVIODeviceData(deviceType);
			if(temp != null && temp.size() > 0)
			{
				HashMap<String, String> deviceHashMapDataSNMP = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).appendDeviceHashMapDataSNMP(temp);

				if (deviceHashMapDataSNMP.containsKey(".1.3.6.1.2.1.1.5.0")) {
					if (!this.deviceDescription.equals("") && !this.deviceDescription.equals(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"))) {
						EventManager.getEventManager().deviceEvent(this,EventsConfig.TYPE_DEVICE_STATUS_INFO, "Device name was changed at the device -> from '"+this.deviceDescription+"' to '"+ deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0")+"'",true);
					}
					this.setDeviceDescription(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"));
				}
				this.setDeviceStatus(STATUS_OK, true);
			}else{
				this.setDeviceStatus(STATUS_UNAVAILABLE, true);
			}
		}
		else if (downloadDeviceType != -1
				&& (deviceType == GTDM_MUX_2 || deviceType == GTDM_MUX_4 || deviceType == GTDM_MUX_8)) {                        
			this.setDeviceStatus(STATUS_DOWNLOADING, true);

			DeviceGetSetDataSNMP snmpOP = new DeviceGetSetDataSNMP(this);
			HashMap<String, String> temp = snmpOP.getSELVEVIODeviceData(deviceType);
			if(temp != null && temp.size() > 0)
			{
				HashMap<String, String> deviceHashMapDataSNMP = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).appendDeviceHashMapDataSNMP(temp);

				if (deviceHashMapDataSNMP.containsKey(".1.3.6.1.2.1.1.5.0")) {
					if (!this.deviceDescription.equals("") && !this.deviceDescription.equals(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"))) {
						EventManager.getEventManager().deviceEvent(this,EventsConfig.TYPE_DEVICE_STATUS_INFO, "Device name was changed at the device -> from '"+this.deviceDescription+"' to '"+ deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0")+"'",true);
					}
					this.setDeviceDescription(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"));
				}
				this.setDeviceStatus(STATUS_OK, true);

			}else{
				this.setDeviceStatus(STATUS_UNAVAILABLE, true);
			}
		}
		else if (downloadDeviceType != -1 
				&& deviceType == SNMP_SWITCH_MS453522M) {                        
			this.setDeviceStatus(STATUS_DOWNLOADING, true);

			DeviceGetSetDataSNMP snmpOP = new DeviceGetSetDataSNMP(this);
			HashMap<String, String> temp = snmpOP.getSELVEVIODeviceData(deviceType);
			if(temp != null && temp.size() > 0)
			{
				HashMap<String, String> deviceHashMapDataSNMP = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).appendDeviceHashMapDataSNMP(temp);

				if (deviceHashMapDataSNMP.containsKey(".1.3.6.1.2.1.1.5.0")) {
					if (!this.deviceDescription.equals("") && !this.deviceDescription.equals(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"))) {
						EventManager.getEventManager().deviceEvent(this,EventsConfig.TYPE_DEVICE_STATUS_INFO, "Device name was changed at the device -> from '"+this.deviceDescription+"' to '"+ deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0")+"'",true);
					}
					this.setDeviceDescription(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"));
				}
				this.setDeviceStatus(STATUS_OK, true);

			}else{
				this.setDeviceStatus(STATUS_UNAVAILABLE, true);
			}
		}
		else if (downloadDeviceType != -1 && 
				deviceType == SNMP_SWITCH_MS453490M) {                        
			this.setDeviceStatus(STATUS_DOWNLOADING, true);

			DeviceGetSetDataSNMP snmpOP = new DeviceGetSetDataSNMP(this);
			HashMap<String, String> temp = snmpOP.getSELVEVIODeviceData(deviceType);
			if(temp != null && temp.size() > 0)
			{
				HashMap<String, String> deviceHashMapDataSNMP = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).appendDeviceHashMapDataSNMP(temp);

				if (deviceHashMapDataSNMP.containsKey(".1.3.6.1.2.1.1.5.0")) {
					if (!this.deviceDescription.equals("") && !this.deviceDescription.equals(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"))) {
						EventManager.getEventManager().deviceEvent(this,EventsConfig.TYPE_DEVICE_STATUS_INFO, "Device name was changed at the device -> from '"+this.deviceDescription+"' to '"+ deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0")+"'",true);
					}
					this.setDeviceDescription(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"));
				}
				this.setDeviceStatus(STATUS_OK, true);

			}else{
				this.setDeviceStatus(STATUS_UNAVAILABLE, true);
			}
		}
		else if (downloadDeviceType != -1 && 
				deviceType == SNMP_SWITCH_MS400834M) {                        
			this.setDeviceStatus(STATUS_DOWNLOADING, true);

			DeviceGetSetDataSNMP snmpOP = new DeviceGetSetDataSNMP(this);
			HashMap<String, String> temp = snmpOP.getSELVEVIODeviceData(deviceType);
			if(temp != null && temp.size() > 0)
			{
				HashMap<String, String> deviceHashMapDataSNMP = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).appendDeviceHashMapDataSNMP(temp);

				if (deviceHashMapDataSNMP.containsKey(".1.3.6.1.2.1.1.5.0")) {
					if (!this.deviceDescription.equals("") && !this.deviceDescription.equals(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"))) {
						EventManager.getEventManager().deviceEvent(this,EventsConfig.TYPE_DEVICE_STATUS_INFO, "Device name was changed at the device -> from '"+this.deviceDescription+"' to '"+ deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0")+"'",true);
					}
					this.setDeviceDescription(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"));
				}
				this.setDeviceStatus(STATUS_OK, true);

			}else{
				this.setDeviceStatus(STATUS_UNAVAILABLE, true);
			}
		}
		else if (downloadDeviceType != -1 && 
				deviceType == SNMP_SWITCH_MS653410MX) {                        
			this.setDeviceStatus(STATUS_DOWNLOADING, true);

			DeviceGetSetDataSNMP snmpOP = new DeviceGetSetDataSNMP(this);
			HashMap<String, String> temp = snmpOP.getSELVEVIODeviceData(deviceType);
			if(temp != null && temp.size() > 0)
			{
				HashMap<String, String> deviceHashMapDataSNMP = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).appendDeviceHashMapDataSNMP(temp);

				if (deviceHashMapDataSNMP.containsKey(".1.3.6.1.2.1.1.5.0")) {
					if (!this.deviceDescription.equals("") && !this.deviceDescription.equals(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"))) {
						EventManager.getEventManager().deviceEvent(this,EventsConfig.TYPE_DEVICE_STATUS_INFO, "Device name was changed at the device -> from '"+this.deviceDescription+"' to '"+ deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0")+"'",true);
					}
					this.setDeviceDescription(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"));
				}
				this.setDeviceStatus(STATUS_OK, true);

			}else{
				this.setDeviceStatus(STATUS_UNAVAILABLE, true);
			}
		}
		else if (downloadDeviceType != -1 
				&& (deviceType == SNMP_SWITCH_UTEPO_MS400980M || deviceType == SNMP_SWITCH_UTEPO_MS657308PMX || deviceType == SNMP_SWITCH_UTEPO_L2_IND_8x1G_RJ_2x1G_SFP || deviceType == SNMP_SWITCH_UTEPO_L2_DESK_8x1G_RJ_2x1G_SFP || deviceType == SNMP_SWITCH_UTEPO_MS400981M || deviceType == SNMP_SWITCH_UTEPO_MS400990M)) {                        
			this.setDeviceStatus(STATUS_DOWNLOADING, true);

			DeviceGetSetDataSNMP snmpOP = new DeviceGetSetDataSNMP(this);
			HashMap<String, String> temp = snmpOP.getSELVEVIODeviceData(deviceType);
			if(temp != null && temp.size() > 0)
			{
				HashMap<String, String> deviceHashMapDataSNMP = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).appendDeviceHashMapDataSNMP(temp);

				if (deviceHashMapDataSNMP.containsKey(".1.3.6.1.2.1.1.5.0")) {
					if (!this.deviceDescription.equals("") && !this.deviceDescription.equals(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"))) {
						EventManager.getEventManager().deviceEvent(this,EventsConfig.TYPE_DEVICE_STATUS_INFO, "Device name was changed at the device -> from '"+this.deviceDescription+"' to '"+ deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0")+"'",true);
					}
					this.setDeviceDescription(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"));
				}
				this.setDeviceStatus(STATUS_OK, true);

			}else{
				this.setDeviceStatus(STATUS_UNAVAILABLE, true);
			}
		}
		else if (downloadDeviceType != -1 &&
				(deviceType == SNMP_SWITCH_EXPERT_8TX_OLD || deviceType == SNMP_SWITCH_EXPERT_8TX || deviceType == SNMP_SWITCH_EXPERT_6TX || deviceType == SNMP_SWITCH_EXPERT_16TX)) {                        
			this.setDeviceStatus(STATUS_DOWNLOADING, true);

			DeviceGetSetDataSNMP snmpOP = new DeviceGetSetDataSNMP(this);
			HashMap<String, String> temp = snmpOP.getSELVEVIODeviceData(deviceType);
			if(temp != null && temp.size() > 0)
			{
				HashMap<String, String> deviceHashMapDataSNMP = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).appendDeviceHashMapDataSNMP(temp);

				if (deviceHashMapDataSNMP.containsKey(".1.3.6.1.2.1.1.5.0")) {
					if (!this.deviceDescription.equals("") && !this.deviceDescription.equals(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"))) {
						EventManager.getEventManager().deviceEvent(this,EventsConfig.TYPE_DEVICE_STATUS_INFO, "Device name was changed at the device -> from '"+this.deviceDescription+"' to '"+ deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0")+"'",true);
					}
					this.setDeviceDescription(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"));
				}
				this.setDeviceStatus(STATUS_OK, true);

			}else{
				this.setDeviceStatus(STATUS_UNAVAILABLE, true);
			}
		}
		else if (downloadDeviceType != -1 && 
				deviceType == SNMP_SWITCH_MODULAR_3) {                        
			this.setDeviceStatus(STATUS_DOWNLOADING, true);

			DeviceGetSetDataSNMP snmpOP = new DeviceGetSetDataSNMP(this);
			HashMap<String, String> temp = snmpOP.getSELVEVIODeviceData(deviceType);
			if(temp != null && temp.size() > 0)
			{
				HashMap<String, String> deviceHashMapDataSNMP = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).appendDeviceHashMapDataSNMP(temp);

				if (deviceHashMapDataSNMP.containsKey(".1.3.6.1.2.1.1.5.0")) {
					if (!this.deviceDescription.equals("") && !this.deviceDescription.equals(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"))) {
						EventManager.getEventManager().deviceEvent(this,EventsConfig.TYPE_DEVICE_STATUS_INFO, "Device name was changed at the device -> from '"+this.deviceDescription+"' to '"+ deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0")+"'",true);
					}
					this.setDeviceDescription(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"));
				}
				this.setDeviceStatus(STATUS_OK, true);

			}else{
				this.setDeviceStatus(STATUS_UNAVAILABLE, true);
			}
		}
		else if (downloadDeviceType != -1 && deviceType == SNMP_CONV_24_OLD) {                        
			this.setDeviceStatus(STATUS_DOWNLOADING, true);

			DeviceGetSetDataSNMP snmpOP = new DeviceGetSetDataSNMP(this);
			HashMap<String, String> temp = snmpOP.getSELVEVIODeviceData(deviceType);
			if(temp != null && temp.size() > 0)
			{
				HashMap<String, String> deviceHashMapDataSNMP = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).appendDeviceHashMapDataSNMP(temp);

				if (deviceHashMapDataSNMP.containsKey(".1.3.6.1.2.1.1.5.0")) {
					if (!this.deviceDescription.equals("") && !this.deviceDescription.equals(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"))) {
						EventManager.getEventManager().deviceEvent(this,EventsConfig.TYPE_DEVICE_STATUS_INFO, "Device name was changed at the device -> from '"+this.deviceDescription+"' to '"+ deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0")+"'",true);
					}
					this.setDeviceDescription(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"));
				}
				this.setDeviceStatus(STATUS_OK, true);

			}else{
				this.setDeviceStatus(STATUS_UNAVAILABLE, true);
			}
		}
		else if (downloadDeviceType != -1 &&
				(deviceType == SNMP_CONV_24_NEW || deviceType == SNMP_CONV_12_NEW)) {                        
			this.setDeviceStatus(STATUS_DOWNLOADING, true);

			DeviceGetSetDataSNMP snmpOP = new DeviceGetSetDataSNMP(this);
			DeviceSelvevioUdpGetSetData udpOP;
			// Only the SNMP reply decides the status here. The UDP hardware query below can return
			// nothing without turning the poll into a failure.
			HashMap<String, String> temp = snmpOP.getSELVEVIODeviceData(deviceType);
			if(temp != null && temp.size() > 0)
			{
				HashMap<String, String> deviceHashMapDataSNMP = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).appendDeviceHashMapDataSNMP(temp);



				udpOP = new DeviceSelvevioUdpGetSetData(this);
				byte[] hwInfo = udpOP.getHardwareConverterInfo();
				if (hwInfo != null) {
					HashMap<String, byte[]> udpData = new HashMap<String, byte[]>();
					// When hardware info arrives, the stored UDP map is set to a new empty map.
					// hwInfo itself is not stored; only two fields are taken from it.
					DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).setDeviceUdpDataMap(
							udpData);

					String consolePrompt = udpOP.getDataFrom_CONV_HARDWARE_C0_frame("CONSP", hwInfo);
					String consoleTimeout = udpOP.getDataFrom_CONV_HARDWARE_C0_frame("CONST", hwInfo);
					// The console prompt and timeout are put into the merged SNMP map under the
					// keys consolePrompt.0 and consoleTimeout.0, next to the OID values.
					deviceHashMapDataSNMP.put("consolePrompt.0", consolePrompt);
					deviceHashMapDataSNMP.put("consoleTimeout.0", consoleTimeout);
				}
				// These converters report their name under "deviceName.0" rather than the sysName
				// OID.
				if (deviceHashMapDataSNMP.containsKey("deviceName.0")) {
					if (!this.deviceDescription.equals("") && !this.deviceDescription.equals(deviceHashMapDataSNMP.get("deviceName.0"))) {
						EventManager.getEventManager().deviceEvent(this,EventsConfig.TYPE_DEVICE_STATUS_INFO, "Device name was changed at the device -> from '"+this.deviceDescription+"' to '"+ deviceHashMapDataSNMP.get("deviceName.0")+"'",true);
					}
					this.setDeviceDescription(deviceHashMapDataSNMP.get("deviceName.0"));
				}
				this.setDeviceStatus(STATUS_OK, true);
			}else{
				this.setDeviceStatus(STATUS_UNAVAILABLE, true);
			}
		}

		/**
		 * GIGA10 platform
		 */
		else if (downloadDeviceType != -1 && (deviceType == GIGA10_SMALL || deviceType == GIGA10_SMALL_8SLOT || deviceType == GIGA10_BIG_6HU || deviceType == GIGA10_BIG_7HU || deviceType == GIGA100_1HU)) {                        
			this.setDeviceStatus(STATUS_DOWNLOADING, true);

			DeviceGetSetDataSNMP snmpOP = new DeviceGetSetDataSNMP(this);
			HashMap<String, String> temp = snmpOP.getSELVEVIODeviceData(deviceType);
			if(temp != null && temp.size() > 0)
			{
				HashMap<String, String> deviceHashMapDataSNMP = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).appendDeviceHashMapDataSNMP(temp);

				// The name under the enterprise OID is preferred. sysName.0 is read only when that
				// key is absent, and only one of the two can raise the event.
				if (deviceHashMapDataSNMP.containsKey(".1.3.6.1.4.1.20044.7.1.5.0")) {
					if (!this.deviceDescription.equals("") && !this.deviceDescription.equals(deviceHashMapDataSNMP.get(".1.3.6.1.4.1.20044.7.1.5.0"))) {
						EventManager.getEventManager().deviceEvent(this,EventsConfig.TYPE_DEVICE_STATUS_INFO, "Device name was changed at the device -> from '"+this.deviceDescription+"' to '"+ deviceHashMapDataSNMP.get(".1.3.6.1.4.1.20044.7.1.5.0")+"'",true);
					}
					this.setDeviceDescription(deviceHashMapDataSNMP.get(".1.3.6.1.4.1.20044.7.1.5.0"));
				}
				else if (deviceHashMapDataSNMP.containsKey(".1.3.6.1.2.1.1.5.0")) {
					if (!this.deviceDescription.equals("") && !this.deviceDescription.equals(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"))) {
						EventManager.getEventManager().deviceEvent(this,EventsConfig.TYPE_DEVICE_STATUS_INFO, "Device name was changed at the device -> from '"+this.deviceDescription+"' to '"+ deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0")+"'",true);
					}
					this.setDeviceDescription(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"));
				}
				// Active alarms are refreshed only after a non-empty SNMP reply, after the
				// description update and before status 3 is set.
				Modular10GSystemAdditionlActions.setActiveAlarmsList(this);
				this.setDeviceStatus(STATUS_OK, true);

			}else{
				this.setDeviceStatus(STATUS_UNAVAILABLE, true);
			}
		}

		/**
		 * Raman platforms
		 */
		else if (downloadDeviceType != -1 
				&& (deviceType == RAMAN)) {
			this.setDeviceStatus(STATUS_DOWNLOADING, true);

			DeviceGetSetDataSNMP snmpOP = new DeviceGetSetDataSNMP(this);
			HashMap<String, String> temp = snmpOP.getSELVEVIODeviceData(deviceType);
			if(temp != null && temp.size() > 0)
			{
				HashMap<String, String> deviceHashMapDataSNMP = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).appendDeviceHashMapDataSNMP(temp);
				if (deviceHashMapDataSNMP.containsKey(".1.3.6.1.2.1.1.5.0")) {
					if (!this.deviceDescription.equals("") && !this.deviceDescription.equals(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"))) {
						EventManager.getEventManager().deviceEvent(this,EventsConfig.TYPE_DEVICE_STATUS_INFO, "Device name was changed at the device -> from '"+this.deviceDescription+"' to '"+ deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0")+"'",true);
					}
					this.setDeviceDescription(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"));
				}
				this.setDeviceStatus(STATUS_OK, true);
			}else{
				this.setDeviceStatus(STATUS_UNAVAILABLE, true);
			}
		}
		/**
		 * UDP converter devices
		 */                
		else if (downloadDeviceType != -1 && (deviceType == UDP_CONV_12_NEW || deviceType == UDP_CONV_24_NEW)) {
			this.setDeviceStatus(STATUS_DOWNLOADING, true);
			DeviceSelvevioUdpGetSetData udpOP = new DeviceSelvevioUdpGetSetData(this);
			HashMap<String, byte[]> udpData = udpOP.getDataFromConverter();
			// The result goes to the storage entry before it is checked, so the entry receives it
			// even when it is null or empty.
			DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).setDeviceUdpDataMap(udpData);
			// Success requires frame C0. Its NAME field supplies the description.
			if(udpData != null && udpData.size() > 0 && udpData.containsKey("C0"))
			{
				if (!this.deviceDescription.equals("") && !this.deviceDescription.equals(this.getUdpData("C0", "NAME"))) {
					EventManager.getEventManager().deviceEvent(this,EventsConfig.TYPE_DEVICE_STATUS_INFO, "Device name was changed at the device -> from '"+this.deviceDescription+"' to '"+ this.getUdpData("C0", "NAME")+"'",true);
				}
				this.setDeviceDescription(this.getUdpData("C0", "NAME"));
				this.setDeviceStatus(STATUS_OK, true);
			}else{
				this.setDeviceStatus(STATUS_UNAVAILABLE, true);
			}
		}
		/**
		 * LMMP devices
		 */                
		else if (downloadDeviceType != -1 && deviceType == LMMP_DEVICE) {
			this.setDeviceStatus(STATUS_DOWNLOADING, true);

			DeviceSelvevioUdpGetSetData udpOP = new DeviceSelvevioUdpGetSetData(this);
			//check if UDP data is already polled, otherwise poll UDP data
			if(DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).getDeviceUdpDataMap() == null || 
					(DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).getDeviceUdpDataMap() != null && DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).getDeviceUdpDataMap().size() == 0)){
				// With nothing stored yet, the whole map is set from this poll. Once frames exist
				// they are updated one at a time, so a frame missing from a later poll keeps its
				// earlier content.
				HashMap<String, byte[]> udpData = udpOP.getDataFromG6Device();
				DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).setDeviceUdpDataMap(udpData);
			}
			else{
				HashMap<String, byte[]> tmpData = udpOP.getDataFromG6Device();
				// tmpData is iterated without a null check, so getDataFromG6Device must return a
				// map on this path.
				for(String frameId : tmpData.keySet()){
					DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).setDeviceUdpDataFrame(frameId, tmpData.get(frameId));
				}
				tmpData = null;
			}
			//if G6 device, poll additional data via XML

			if(DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).checkDeviceUdpDataFrame("Y")){
				// The presence of frame Y selects the HTTP/XML poll. Without it, the name is read
				// via SNMP instead.
				DeviceHttpGetSetData xmlOP = new DeviceHttpGetSetData(this);
				xmlOP.poolData();

				if(DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress) != null && DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).checkDeviceUdpDataFrame("Y") && 
						DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).checkDeviceXmlDataFrame("factory_config")){
					// This status 3 is overwritten below. The final status of an LMMP device
					// depends only on whether an LMMP processor exists.
					this.setDeviceStatus(STATUS_OK, true);
				}
			}
			else
			{
				// The SNMP path sets no status of its own. An empty reply just leaves the
				// description unchanged.
				DeviceGetSetDataSNMP snmpOP = new DeviceGetSetDataSNMP(this);
				HashMap<String, String> temp = snmpOP.getSELVEVIODeviceData(deviceType);
				if(temp != null && temp.size() > 0){
					HashMap<String, String> deviceHashMapDataSNMP = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).appendDeviceHashMapDataSNMP(temp);
					//now work on pulled data
					if (deviceHashMapDataSNMP.containsKey(".1.3.6.1.2.1.1.5.0")) {
						//check if name/description has been changed
						if (!this.deviceDescription.equals("") && !this.deviceDescription.equals(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"))) {
							EventManager.getEventManager().deviceEvent(this,EventsConfig.TYPE_DEVICE_STATUS_INFO, "Device name was changed at the device -> from '"+this.deviceDescription+"' to '"+ deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0")+"'",true);  				
						}
						this.setDeviceDescription(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"));
					}
				}
			}

			// Regardless of how the UDP, XML or SNMP polls above went, the status ends as 3 when a
			// processor is returned for this device and as 2 otherwise. setUsedNodeId is called
			// before discover.
			LmmpProcessor lmmpProcessor = Lmmp.lmmpInstance().getLmmpProcessor(this);
			if(lmmpProcessor != null){
				lmmpProcessor.setUsedNodeId();
				lmmpProcessor.discover();	
				this.setDeviceStatus(STATUS_OK, true);					

			}
			else{
				this.setDeviceStatus(STATUS_UNAVAILABLE, true);					
			}
		}
		/**
		 * G6 Ethernet-Switch UDP devices
		 */                
		else if (downloadDeviceType != -1 && deviceType == SWITCH_SELVEVIO_UDP) {
			this.setDeviceStatus(STATUS_DOWNLOADING, true);

			DeviceSelvevioUdpGetSetData udpOP = new DeviceSelvevioUdpGetSetData(this);
			//check if UDP data is already polled, otherwise poll UDP data
			if(DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).getDeviceUdpDataMap() == null || 
					(DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).getDeviceUdpDataMap() != null && DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).getDeviceUdpDataMap().size() == 0)){
				// This is the same replace-then-merge rule as for LMMP devices: a full map on the
				// first poll, then frame by frame.
				DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).setDeviceUdpDataMap(udpOP.getDataFromSwitch());
			}
			else{
				HashMap<String, byte[]> tmpData = udpOP.getDataFromSwitch();
				for(String frameId : tmpData.keySet()){
					// Frames for which isFrameLocked is true keep their stored content; only
					// unlocked frames take the new data. The lock is not checked when the whole
					// map is set on the first poll.
					if(isFrameLocked(frameId) == false)
						DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).setDeviceUdpDataFrame(frameId, tmpData.get(frameId));
				}
				tmpData = null;
			}

			//checking if frame with item code M is available to fill hashtable as successful data polling
			if(DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).checkDeviceUdpDataFrame("M"))
			{
				//check if name/description has been changed
				if (!this.deviceDescription.equals("") && !this.deviceDescription.equals(this.getUdpData("M", "UDS"))) {
					EventManager.getEventManager().deviceEvent(this,EventsConfig.TYPE_DEVICE_STATUS_INFO, "Device name was changed at the device -> from '"+this.deviceDescription+"' to '"+ this.getUdpData("M", "UDS")+"'",true);
				}
				// The description comes from field UDS of frame M. Frame M is also what makes this
				// poll count as successful.
				this.setDeviceDescription(this.getUdpData("M", "UDS"));                                     
				// The port usage map is filled only after a poll that yielded frame M, and before
				// status 3 is set.
				this.fillDevicePortUsageMap();                                      
				//now set device status ready!
				this.setDeviceStatus(STATUS_OK, true);
			}
			else{
				//finish as failed
				this.setDeviceStatus(STATUS_UNAVAILABLE, true);
			}
		}
		/**
		 * G6 devices: UDP data, additional XML data for download type 110
		 */                
		else if (downloadDeviceType != -1 && (deviceType == SWITCH_SELVEVIO_XML || deviceType == SWITCH_SELVEVIO_XML_UNAUTHORIZED)) {
			this.setDeviceStatus(STATUS_DOWNLOADING, true);

			DeviceSelvevioUdpGetSetData udpOP = new DeviceSelvevioUdpGetSetData(this);
			//check if UDP data is already polled, otherwise poll UDP data
			if(DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).getDeviceUdpDataMap() == null || 
					(DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).getDeviceUdpDataMap() != null && DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).getDeviceUdpDataMap().size() == 0)){
				// As for the other UDP devices, a full map is set on the first poll and frames are
				// merged one by one afterwards, here without any lock check.
				DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).setDeviceUdpDataMap(udpOP.getDataFromG6Device());
			}
			else{
				HashMap<String, byte[]> tmpData = udpOP.getDataFromG6Device();
				for(String frameId : tmpData.keySet()){
					DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).setDeviceUdpDataFrame(frameId, tmpData.get(frameId));
				}
				tmpData = null;
			}
			// Only download type 110 gets the XML poll. Success then needs both frame Y and the
			// factory_config XML frame, and only in that case is the port usage map filled.
			if(downloadDeviceType == SWITCH_SELVEVIO_XML){
				DeviceHttpGetSetData xmlOP = new DeviceHttpGetSetData(this);
				xmlOP.poolData();

				if(DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress) != null && DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).checkDeviceUdpDataFrame("Y") && 
						DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).checkDeviceXmlDataFrame("factory_config")){
					//POLLING SUCCESSFUL
					this.fillDevicePortUsageMap();                                      
					//now set device status ready!
					this.setDeviceStatus(STATUS_OK, true);
				}
				else{
					//finish as failed
					this.setDeviceStatus(STATUS_UNAVAILABLE, true);
				}
			}
			else{
				// For any other download type, frame Y alone counts as success but yields status
				// 8. Status 8 is not among the values for which cached values are filled below,
				// and the port usage map is not filled either.
				if(DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).checkDeviceUdpDataFrame("Y"))
				{
					this.setDeviceStatus(STATUS_OK_UNAUTHORIZED, true);                                                                                     
				}

				else{
					//finish as failed
					this.setDeviceStatus(STATUS_UNAVAILABLE, true);
				}
			}

		}
		/**
		 * G7 Switch devices
		 */             
		else if (downloadDeviceType != -1 
				&& (deviceType == SWITCH_SELVEVIO_G7) ) {
			this.setDeviceStatus(STATUS_DOWNLOADING, true);

			JsonApiCommunicationController g7CommunicationController = new JsonApiCommunicationController(this);

			g7CommunicationController.pollData();
			// Success here only means that a storage entry exists after pollData. The content of
			// the JSON reply is not checked.
			if(DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress) != null ){
				this.setDeviceStatus(STATUS_OK, true);
			}
			else{
				this.setDeviceStatus(STATUS_UNAVAILABLE, true);

			}
		}
		/**
		 * G6s Switch devices
		 */             
		else if (downloadDeviceType != -1 
				&& (deviceType == SWITCH_SELVEVIO_G6s) ) {
			this.setDeviceStatus(STATUS_DOWNLOADING, true);

			// G6s switches use the same JSON controller and the same success rule as type 112.
			JsonApiCommunicationController g6sCommunicationController = new JsonApiCommunicationController(this);

			g6sCommunicationController.pollData();
			if(DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress) != null ){
				this.setDeviceStatus(STATUS_OK, true);
			}
			else{
				this.setDeviceStatus(STATUS_UNAVAILABLE, true);

			}
		}
		
		else if (downloadDeviceType != -1 && (deviceType == SCALANCE || deviceType == SCALANCE_XM408_4C_L3 || deviceType == SCALANCE_XM408_8C_L3 || deviceType == SCALANCE_XM408_4C || deviceType == SCALANCE_XM408_8C)) {
			this.setDeviceStatus(STATUS_DOWNLOADING, true);

			//get SNMP data
			DeviceGetSetDataSNMP snmpOP = new DeviceGetSetDataSNMP(this);
			// The Scalance types go through the same SNMP call, name handling and status order as
			// the SNMP branches above.
			HashMap<String, String> temp = snmpOP.getSELVEVIODeviceData(deviceType);
			if(temp != null && temp.size() > 0)
			{
				//add polled data to device data
				HashMap<String, String> deviceHashMapDataSNMP = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).appendDeviceHashMapDataSNMP(temp);
				//now work on pulled data
				if (deviceHashMapDataSNMP.containsKey(".1.3.6.1.2.1.1.5.0")) {
					//check if name/description has been changed
					if (!this.deviceDescription.equals("") && !this.deviceDescription.equals(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"))) {
						EventManager.getEventManager().deviceEvent(this,EventsConfig.TYPE_DEVICE_STATUS_INFO, "Device name was changed at the device -> from '"+this.deviceDescription+"' to '"+ deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0")+"'",true);  				
					}
					this.setDeviceDescription(deviceHashMapDataSNMP.get(".1.3.6.1.2.1.1.5.0"));
				}
				this.setDeviceStatus(STATUS_OK, true);					
				//empty/prepare temp hash map for next use
				temp.clear();
			}
			else
			{
				this.setDeviceStatus(STATUS_UNAVAILABLE, true);

			}
			temp = null;	
			snmpOP = null;
		}
		
		else{
			// Unknown device types and any device with downloadDeviceType -1 end here with status
			// 2. Status 1 is never set and the device is not contacted.
			this.setDeviceStatus(STATUS_UNAVAILABLE, true);
		}
		
		// Cached values are filled after status 3 or 7. This method never sets 7 itself, and
		// statuses 2 and 8 are skipped.
		if ((downloadDeviceType != -1)&&((deviceStatus == STATUS_OK) || (deviceStatus == STATUS_USER_ALARM))){
			//fill device cached valued
			this.setCachedValues();
		}
		/*LOG*/ loggerDevicePoll.fine(deviceAddress + ": polling device data finished, device status = " + deviceStatus);
	}


    /**
     * Checks whether the device reports a changed firmware and updates the stored data.
     *
     * @return true if new firmware data was detected
     */
    public boolean deviceCheckFirmwareUpdateStatus() {
        // SNMP switch types keep the firmware version under "agentVersion.0" and the description
        // under the standard sysDescr OID. The converter branch below uses "agentFirmware.0" and
        // "deviceName.0" instead.
        if (downloadDeviceType == SNMP_2 || downloadDeviceType == SNMP_3 || downloadDeviceType == SNMP_14 || downloadDeviceType == SNMP_28) {
            DeviceGetSetDataSNMP snmpOP = new DeviceGetSetDataSNMP(this);

            // The query is keyed by the current deviceType, not by downloadDeviceType.
            String[] newVer = snmpOP.checkSELVEVIOAgentUpdateStatus(this.deviceType);
            String oldVer = "";

            // This local hides the field of the same name, so the stored version is read from and
            // written to the shared storage entry.
            HashMap<String, String> deviceHashMapDataSNMP = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).getDeviceHashMapDataSNMP();
            if (deviceHashMapDataSNMP != null && deviceHashMapDataSNMP.get("agentVersion.0") != null) {
                oldVer = deviceHashMapDataSNMP.get("agentVersion.0");
            }

            // A missing stored version compares as "", so any reply of exactly two elements with a
            // non-empty version counts as a change. newVer[0] is the version and newVer[1] is the
            // text stored beside it.
            if (newVer == null || newVer.length != 2 || oldVer.equals(newVer[0])) {
                return false;
            } else {
                if (newVer == null || newVer.length != 2) {
                    return false;
                }
                deviceHashMapDataSNMP.put("agentVersion.0", newVer[0]);
                deviceHashMapDataSNMP.put(".1.3.6.1.2.1.1.1.0", newVer[1]);
                return true;
            }
        } else if (downloadDeviceType == SNMP_CONV_12_NEW || downloadDeviceType == SNMP_CONV_24_NEW) {
            DeviceGetSetDataSNMP snmpOP = new DeviceGetSetDataSNMP(this);

            String[] newVer = snmpOP.checkSELVEVIOAgentUpdateStatus(this.deviceType);
            String oldVer = "";

            HashMap<String, String> deviceHashMapDataSNMP = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).getDeviceHashMapDataSNMP();
            if (deviceHashMapDataSNMP != null && deviceHashMapDataSNMP.get("agentFirmware.0") != null) {
                oldVer = deviceHashMapDataSNMP.get("agentFirmware.0");
            }

            if (newVer == null || newVer.length != 2 || oldVer.equals(newVer[0])) {
                return false;
            } else {
                if (newVer == null || newVer.length != 2) {
                    return false;
                }
                deviceHashMapDataSNMP.put("agentFirmware.0", newVer[0]);
                deviceHashMapDataSNMP.put("deviceName.0", newVer[1]);
                return true;
            }
        } else if (downloadDeviceType == UDP_CONV_12_NEW || downloadDeviceType == UDP_CONV_24_NEW) {
            // The UDP and JSON branches detect a change only through a new device type. -1 means
            // none was found, and deviceType is then left unchanged.
            DeviceSelvevioUdpGetSetData udpOP = new DeviceSelvevioUdpGetSetData(this, 2, 1);

            int newDeviceType = udpOP.isTypeMediaConverter(-1);
            udpOP = null;

            if (newDeviceType == -1) {
                return false;
            }
            this.deviceType = newDeviceType;
            return true;
        } else if (downloadDeviceType == SWITCH_SELVEVIO_UDP) {
            DeviceSelvevioUdpGetSetData udpOP = new DeviceSelvevioUdpGetSetData(this, 2, 1);

            int newDeviceType = udpOP.isTypeG5OrOlderUDP(-1);
            udpOP = null;

            if (newDeviceType == -1) {
                return false;
            }
            this.deviceType = newDeviceType;
            return true;
        } else if (downloadDeviceType == SWITCH_SELVEVIO_XML || (downloadDeviceType == LMMP_DEVICE && checkDeviceUdpDataFrame("Y"))) {
            DeviceSelvevioUdpGetSetData udpOP = new DeviceSelvevioUdpGetSetData(this, 3, 2);

            int newDeviceType = udpOP.isTypeG6OrMSP1000NM3(-1);
            udpOP = null;

            if (newDeviceType == -1) {
                return false;
            }
            this.deviceType = newDeviceType;
            return true;
        } else if (downloadDeviceType == SWITCH_SELVEVIO_G7 || downloadDeviceType == SWITCH_SELVEVIO_G6s) {
            int newDeviceType = JsonApiCommunicationController.checkDeviceType(this);
            if (newDeviceType == -1) {
                return false;
            }
            this.deviceType = newDeviceType;
            return true;
        } else {
            return false;
        }
    }

    /**
     * @return creation time in epoch milliseconds, -1 if not set
     */
    public long getCreationTimestamp() {
        return creationTimestamp;
    }

    /**
     * @return true if the creation time lies within the last 24 hours
     */
    public boolean isAddedWithinLast24h() {
        if (creationTimestamp != -1) {
            Instant creation = Instant.ofEpochMilli(creationTimestamp);
            Instant now = Instant.now();
            Instant twentyFourHoursEarlier = now.minus(24, ChronoUnit.HOURS);
            // The window is half-open, [now - 24h, now). A creation exactly 24 hours ago counts;
            // one at or after now does not. With now = 1,000,000,000 ms, a creation time of
            // 913,600,000 returns true and 1,000,000,000 returns false.
            boolean within24Hours = !creation.isBefore(twentyFourHoursEarlier) && creation.isBefore(now);
            return within24Hours;
        } else {
            return false;
        }
    }


    /**
     * @param dataIdentifier frame identifier
     * @param key            mib entry
     * @return value read from the frame, empty if unavailable
     */
    public String getUdpData(String dataIdentifier, String key) {
        // This reads the frame map from the storage entry, not the udpData field.
        HashMap<String, byte[]> udpData = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).getDeviceUdpDataMap();

        // An empty string is returned when there is no map, the frame is not stored, it fails
        // checkDeviceUdpDataFrame, or no branch matches.
        if (udpData == null || !udpData.containsKey(dataIdentifier)) {
            return "";
        }

        DeviceSelvevioUdpGetSetData operation = new DeviceSelvevioUdpGetSetData(this);
        // Single-letter frames are matched with equals, so "C" does not catch "C0" to "C4", which
        // fall through to their startsWith branches below. Any other identifier starting with "C"
        // returns "".
        if (dataIdentifier.equals("P") && checkDeviceUdpDataFrame("P")) {
            return operation.getDataFrom_SNMP_P_frame(key, udpData.get("P"));
        } else if (dataIdentifier.equals("T") && checkDeviceUdpDataFrame("T")) {
            return operation.getDataFrom_TRAP_T_frame(key, udpData.get("T"));
        } else if (dataIdentifier.equals("G") && checkDeviceUdpDataFrame("G")) {
            return operation.getDataFrom_ADMIN_G_frame(key, udpData.get("G"));
        } else if (dataIdentifier.equals("D") && checkDeviceUdpDataFrame("D")) {
            return operation.getDataFrom_SYSLOG_D_frame(key, udpData.get("D"));
        } else if (dataIdentifier.equals("L") && checkDeviceUdpDataFrame("L")) {
            return operation.getDataFrom_ENHANCED_SWITCH_L_frame(key, udpData.get("L"));
        } else if (dataIdentifier.equals("W") && checkDeviceUdpDataFrame("W")) {
            return operation.getDataFrom_EXT_VLAN_W_frame(key, udpData.get("W"));
        } else if (dataIdentifier.equals("H") && checkDeviceUdpDataFrame("H")) {
            return operation.getDataFrom_CDP_H_frame(key, udpData.get("H"));
        } else if (dataIdentifier.equals("N") && checkDeviceUdpDataFrame("N")) {
            return operation.getDataFrom_MAC_TABLE_ENTRY_N_frame(key, udpData.get("N"));
        } else if (dataIdentifier.equals("C") && checkDeviceUdpDataFrame("C")) {
            return operation.getDataFrom_RADIUS_C_frame(key, udpData.get("C"));
        } else if (dataIdentifier.equals("A") && checkDeviceUdpDataFrame("A")) {
            return operation.getDataFrom_AUTHENTICATION_A_frame(key, udpData.get("A"));
        } else if (dataIdentifier.equals("U") && checkDeviceUdpDataFrame("U")) {
            return operation.getDataFrom_ENHANCED_PORT_U_frame(key, udpData.get("U"));
        } else if (dataIdentifier.equals("B") && checkDeviceUdpDataFrame("B")) {
            return operation.getDataFrom_RSTP_B_frame(key, udpData.get("B"));
        } else if (dataIdentifier.equals("V") && checkDeviceUdpDataFrame("V")) {
            return operation.getDataFrom_VLAN_V_frame(key, udpData.get("V"));
        } else if (dataIdentifier.equals("M") && checkDeviceUdpDataFrame("M")) {
            return operation.getDataFrom_HARDWARE_M_frame(key, udpData.get("M"));
        } else if (dataIdentifier.equals("J") && checkDeviceUdpDataFrame("J")) {
            // For J, X and K, dataIdentifier equals the literal, so the lookup is the same as in
            // the branches above.
            return operation.getDataFrom_IGMP_J_frame(key, udpData.get(dataIdentifier));
        } else if (dataIdentifier.equals("X") && checkDeviceUdpDataFrame("X")) {
            return operation.getDataFrom_RTC_X_frame(key, udpData.get(dataIdentifier));
        } else if (dataIdentifier.equals("K") && checkDeviceUdpDataFrame("K")) {
            return operation.getDataFrom_IGMP_K_frame(key, udpData.get(dataIdentifier));
        } else if (dataIdentifier.startsWith("R") && checkDeviceUdpDataFrame(dataIdentifier)) {
            return operation.getDataFrom_AUTHENTICATION_STATUS_Rx_frame(key, udpData.get(dataIdentifier));
        } else if (dataIdentifier.startsWith("S") && checkDeviceUdpDataFrame(dataIdentifier)) {
            return operation.getDataFrom_PORT_STATS_Sx_frame(key, udpData.get(dataIdentifier));
        } else if (dataIdentifier.startsWith("6") && checkDeviceUdpDataFrame(dataIdentifier)) {
            return operation.getDataFrom_SNMPv3_6_frame(key, udpData.get(dataIdentifier));
        } else if (dataIdentifier.startsWith("4") && checkDeviceUdpDataFrame(dataIdentifier)) {
            return operation.getDataFrom_SfpInfo_4_frame(key, udpData.get(dataIdentifier));
        } else if (dataIdentifier.startsWith("7") && checkDeviceUdpDataFrame(dataIdentifier)) {
            return operation.getDataFrom_IPv6_7_frame(key, udpData.get(dataIdentifier));
        } else if (dataIdentifier.startsWith("C0") && checkDeviceUdpDataFrame(dataIdentifier)) {
            return operation.getDataFrom_CONV_HARDWARE_C0_frame(key, udpData.get(dataIdentifier));
        } else if (dataIdentifier.startsWith("C1") && checkDeviceUdpDataFrame(dataIdentifier)) {
            return operation.getDataFrom_CONV_CHANNEL_C1_frame(key, udpData.get(dataIdentifier));
        } else if (dataIdentifier.startsWith("C2") && checkDeviceUdpDataFrame(dataIdentifier)) {
            return operation.getDataFrom_CONV_SNMP_C2_frame(key, udpData.get(dataIdentifier));
        } else if (dataIdentifier.startsWith("C3") && checkDeviceUdpDataFrame(dataIdentifier)) {
            return operation.getDataFrom_CONV_SYSLOG_C3_frame(key, udpData.get(dataIdentifier));
        } else if (dataIdentifier.startsWith("C4") && checkDeviceUdpDataFrame(dataIdentifier)) {
            return operation.getDataFrom_CONV_ADMIN_C4_frame(key, udpData.get(dataIdentifier));
        } else if (dataIdentifier.equals("Y") && checkDeviceUdpDataFrame(dataIdentifier)) {
            return operation.getDataFrom_DISCOVERY_Y_frame(key, udpData.get(dataIdentifier));
        }
        return "";
    }

    /**
     * @param dataIdentifier frame identifier
     * @param key            mib entry
     * @param data           value to write into the frame
     */
    public void setDeviceUdpData(String dataIdentifier, String key, String data) {
        HashMap<String, byte[]> udpData = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).getDeviceUdpDataMap();

        if (udpData == null || !udpData.containsKey(dataIdentifier)) {
            return;
        }
        // The frame is locked before the branch is chosen. It is locked even when no branch
        // matches or the frame check fails.
        lockFrame(dataIdentifier);
        DeviceSelvevioUdpGetSetData operation = new DeviceSelvevioUdpGetSetData(this);


        // Writing matches identifiers only with equals. The N, K, Y, R and S frames, and indexed
        // forms of 6, 4 and 7, are never written by this method.
        if (dataIdentifier.equals("P") && checkDeviceUdpDataFrame("P")) {
            operation.setDataTo_SNMP_P_frame(key, udpData.get("P"), data);
        } else if (dataIdentifier.equals("T") && checkDeviceUdpDataFrame("T")) {
            operation.setDataTo_TRAP_T_frame(key, udpData.get("T"), data);
        } else if (dataIdentifier.equals("G") && checkDeviceUdpDataFrame("G")) {
            operation.setDataTo_ADMIN_G_frame(key, udpData.get("G"), data);
        } else if (dataIdentifier.equals("D") && checkDeviceUdpDataFrame("D")) {
            operation.setDataTo_SYSLOG_D_frame(key, udpData.get("D"), data);
        } else if (dataIdentifier.equals("L") && checkDeviceUdpDataFrame("L")) {
            operation.setDataTo_ENHANCED_SWITCH_L_frame(key, udpData.get("L"), data);
        } else if (dataIdentifier.equals("W") && checkDeviceUdpDataFrame("W")) {
            operation.setDataTo_EXT_VLAN_W_frame(key, udpData.get("W"), data);
        } else if (dataIdentifier.equals("H") && checkDeviceUdpDataFrame("H")) {
            operation.setDataTo_CDP_H_frame(key, udpData.get("H"), data);
        } else if (dataIdentifier.equals("C") && checkDeviceUdpDataFrame("C")) {
            operation.setDataTo_RADIUS_C_frame(key, udpData.get("C"), data);
        } else if (dataIdentifier.equals("A") && checkDeviceUdpDataFrame("A")) {
            operation.setDataTo_AUTHENTICATION_A_frame(key, udpData.get("A"), data);
        } else if (dataIdentifier.equals("U") && checkDeviceUdpDataFrame("U")) {
            operation.setDataTo_ENHANCED_PORT_U_frame(key, udpData.get("U"), data);
        } else if (dataIdentifier.equals("B") && checkDeviceUdpDataFrame("B")) {
            operation.setDataTo_RSTP_B_frame(key, udpData.get("B"), data);
        } else if (dataIdentifier.equals("V") && checkDeviceUdpDataFrame("V")) {
            operation.setDataTo_VLAN_V_frame(key, udpData.get("V"), data);
        } else if (dataIdentifier.equals("M") && checkDeviceUdpDataFrame("M")) {
            operation.setDataTo_HARDWARE_M_frame(key, udpData.get("M"), data);

        } else if (dataIdentifier.equals("J") && checkDeviceUdpDataFrame("J")) {
            operation.setDataTo_IGMP_J_frame(key, udpData.get("J"), data);
        } else if (dataIdentifier.equals("X") && checkDeviceUdpDataFrame("X")) {
            operation.setDataTo_RTC_X_frame(key, udpData.get("X"), data);
        } else if (dataIdentifier.equals("6") && checkDeviceUdpDataFrame("6")) {
            operation.setDataTo_SNMPv3_6_frame(key, udpData.get("6"), data);
        } else if (dataIdentifier.equals("4") && checkDeviceUdpDataFrame("4")) {
            operation.setDataTo_SfpInfo_4_frame(key, udpData.get("4"), data);
        } else if (dataIdentifier.equals("7") && checkDeviceUdpDataFrame("7")) {
            operation.setDataTo_IPv6_7_frame(key, udpData.get("7"), data);
        } else if (dataIdentifier.equals("C0") && checkDeviceUdpDataFrame("C0")) {
            operation.setDataTo_CONV_HARDWARE_C0_frame(key, udpData.get("C0"), data);
        } else if (dataIdentifier.equals("C1") && checkDeviceUdpDataFrame("C1")) {
            operation.setDataTo_CONV_CHANNEL_C1_frame(key, udpData.get("C1"), data);
        } else if (dataIdentifier.equals("C2") && checkDeviceUdpDataFrame("C2")) {
            operation.setDataTo_CONV_SNMP_C2_frame(key, udpData.get("C2"), data);
        } else if (dataIdentifier.equals("C3") && checkDeviceUdpDataFrame("C3")) {
            operation.setDataTo_CONV_SYSLOG_C3_frame(key, udpData.get("C3"), data);
        } else if (dataIdentifier.equals("C4") && checkDeviceUdpDataFrame("C4")) {
            operation.setDataTo_CONV_ADMIN_C4_frame(key, udpData.get("C4"), data);
        }
    }

    public boolean checkDeviceUdpDataFrame(String dataIdentifier) {
        // Each call looks up the storage entry again by deviceAddress.
        return DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).checkDeviceUdpDataFrame(dataIdentifier);
    }

    public byte[] getDeviceUdpDataFrame(String dataIdentifier) {
        return DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).getUdpData(dataIdentifier);
    }

    /**
     * @param dataIdentifier frame identifier
     * @param data           raw frame data
     * @param lockFrame      whether to lock the frame before storing
     */
    public void setDeviceUdpDataFrame(String dataIdentifier, byte[] data, boolean lockFrame) {
        // The data is stored only when the storage entry accepts the identifier. Otherwise it is
        // dropped without a signal, and no lock is taken even if lockFrame is true.
        if (DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).checkDeviceUdpDataFrame(dataIdentifier)) {
            if (lockFrame) {
                lockFrame(dataIdentifier);
            }
            DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).setDeviceUdpDataFrame(dataIdentifier, data);
        }
    }
	private transient String hostname = "";
	
	
	/** UDP data frame */
	public byte[] getDeviceUdpDataSendFrame(final String dataIdentifier)	{
				
		// Reads the storage entry for deviceAddress. The field of the same name is not consulted
		// here.
		HashMap<String, byte[]> udpData = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).getDeviceUdpDataMap();
		
		DeviceSelvevioUdpGetSetData  selvevioUdpGetSetData = new DeviceSelvevioUdpGetSetData(this);
		
		if (udpData != null )	{
			
			// && binds tighter than ||. An identifier starting with "W" needs the single key "W"
			// to be present, and any other identifier needs its own key. An unknown identifier or
			// a missing key returns null.
			if (!dataIdentifier.startsWith("W") && udpData.containsKey(dataIdentifier) || dataIdentifier.startsWith("W") && udpData.containsKey("W"))	{
				
				// Each branch also needs checkDeviceUdpDataFrame to pass. If the check fails, the
				// later branches cannot match either, so the call ends in null. Matches are exact,
				// so "C0" never falls into the "C" branch.
				if (dataIdentifier.equals("P") && this.checkDeviceUdpDataFrame("P"))	{
					
					this.unlockFrame(dataIdentifier);
					return selvevioUdpGetSetData.createFrameToSend_SNMP_P(udpData.get(dataIdentifier));
				}
				else
				if (dataIdentifier.equals("T") && this.checkDeviceUdpDataFrame("T"))	{
					
					this.unlockFrame(dataIdentifier);
					return selvevioUdpGetSetData.createFrameToSend_TRAP_T(udpData.get(dataIdentifier));
				}
				else
				if (dataIdentifier.equals("G") && this.checkDeviceUdpDataFrame("G"))		{
					
					this.unlockFrame(dataIdentifier);
					return selvevioUdpGetSetData.createFrameToSend_ADMIN_G(udpData.get(dataIdentifier));
				}
				else
				if (dataIdentifier.equals("D") && this.checkDeviceUdpDataFrame("D"))		{
					
					this.unlockFrame(dataIdentifier);
					return selvevioUdpGetSetData.createFrameToSend_SYSLOG_D(udpData.get(dataIdentifier));
				}
				else
				if (dataIdentifier.equals("L") && this.checkDeviceUdpDataFrame("L"))		{
					
					this.unlockFrame(dataIdentifier);
					return selvevioUdpGetSetData.createFrameToSend_ENHANCED_SWITCH_L(udpData.get(dataIdentifier));
				}
				else
				if (dataIdentifier.startsWith("W") && this.checkDeviceUdpDataFrame("W"))		{
					
					// Every "W…" identifier shares the one "W" frame for both the check and the
					// unlock. The full identifier is still passed on so the builder can tell which
					// one was asked for.
					this.unlockFrame("W");
					return selvevioUdpGetSetData.createFrameToSend_EXT_VLAN_W(dataIdentifier, udpData.get("W"));
				}
				else
				if (dataIdentifier.equals("H") && this.checkDeviceUdpDataFrame("H"))		{
					
					this.unlockFrame(dataIdentifier);
					return selvevioUdpGetSetData.createFrameToSend_CDP_H(udpData.get(dataIdentifier));
				}
				else
				if (dataIdentifier.equals("C") && this.checkDeviceUdpDataFrame("C"))		{
					
					this.unlockFrame(dataIdentifier);
					return selvevioUdpGetSetData.createFrameToSend_RADIUS_C(udpData.get(dataIdentifier));
				}
				else
				if (dataIdentifier.equals("A") && this.checkDeviceUdpDataFrame("A"))		{
				
					this.unlockFrame(dataIdentifier);
					return selvevioUdpGetSetData.createFrameToSend_AUTHENTICATION_A(udpData.get(dataIdentifier));
				}
				else
				if (dataIdentifier.equals("B") && this.checkDeviceUdpDataFrame("B"))		{
					
					this.unlockFrame(dataIdentifier);
					return selvevioUdpGetSetData.createFrameToSend_RSTP_B(udpData.get(dataIdentifier));
				}
				else
				if (dataIdentifier.equals("U") && this.checkDeviceUdpDataFrame("U"))		{
					
					this.unlockFrame(dataIdentifier);
					return selvevioUdpGetSetData.createFrameToSend_ENHANCED_PORT_U(udpData.get(dataIdentifier));
				}
				else
				if (dataIdentifier.equals("V") && this.checkDeviceUdpDataFrame("V"))		{
					
					this.unlockFrame(dataIdentifier);
					return selvevioUdpGetSetData.createFrameToSend_VLAN_V(udpData.get(dataIdentifier));
				}
				else
				if (dataIdentifier.equals("M") && this.checkDeviceUdpDataFrame("M"))		{
					
					this.unlockFrame(dataIdentifier);
					return selvevioUdpGetSetData.createFrameToSend_HARDWARE_M(udpData.get(dataIdentifier));
				}
				else
				if (dataIdentifier.equals("J") && this.checkDeviceUdpDataFrame("J"))		{
					
					this.unlockFrame(dataIdentifier);
					return selvevioUdpGetSetData.createFrameToSend_IGMP_J(udpData.get(dataIdentifier));
				}
				else
				if (dataIdentifier.equals("X") && this.checkDeviceUdpDataFrame("X"))		{
					
					this.unlockFrame(dataIdentifier);
					return selvevioUdpGetSetData.createFrameToSend_RTC_X(udpData.get(dataIdentifier));
				}
				else
				if (dataIdentifier.equals("6") && this.checkDeviceUdpDataFrame("6"))	{
					
					this.unlockFrame(dataIdentifier);
					return selvevioUdpGetSetData.createFrameToSend_SNMPv3_6(udpData.get(dataIdentifier));
				}
				else
				if (dataIdentifier.equals("7") && this.checkDeviceUdpDataFrame("7"))	{
					
					this.unlockFrame(dataIdentifier);
					return selvevioUdpGetSetData.createFrameToSend_IPv6_7(udpData.get(dataIdentifier));
				}
				else
				if (dataIdentifier.equals("C0") && this.checkDeviceUdpDataFrame("C0"))	{
					
					this.unlockFrame(dataIdentifier);
					return selvevioUdpGetSetData.createFrameToSend_CONV_HARDWARE_C0(udpData.get(dataIdentifier));
				}
				else
				if (dataIdentifier.equals("C2") && this.checkDeviceUdpDataFrame("C2"))	{
					
					this.unlockFrame(dataIdentifier);
					return selvevioUdpGetSetData.createFrameToSend_CONV_SNMP_C2(udpData.get(dataIdentifier));
				}
				else
				if (dataIdentifier.equals("C3") && this.checkDeviceUdpDataFrame("C3"))		{
					
					this.unlockFrame(dataIdentifier);
					return selvevioUdpGetSetData.createFrameToSend_CONV_SYSLOG_C3(udpData.get(dataIdentifier));
				}
				else
				if (dataIdentifier.equals("C4") && this.checkDeviceUdpDataFrame("C4"))		{
					
					this.unlockFrame(dataIdentifier);
					return selvevioUdpGetSetData.createFrameToSend_CONV_ADMIN_C4(udpData.get(dataIdentifier));
				}
				else
					return null;
			}
			else
				return null;			
		}
		else
			return null;
	}
	
	
	public HashMap<String, byte[]>	getDeviceUdpDataMap()							{
		
		return 	DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).getDeviceUdpDataMap();
	}
	
	
	public void setDeviceUdpDataMap(HashMap<String, byte[]>		devicUdpDataMap)	{
		
		DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).setDeviceUdpDataMap(devicUdpDataMap);
		
		// Runs after the new map is in storage, so it works on that map rather than the previous
		// one.
		this.setCachedValues();
	}

	
	/** SNMP data map */
	public HashMap<String, String> getDeviceHashMapDataSNMP()							{
	
		return 	DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).getDeviceHashMapDataSNMP();	
	}
		
	
	public void setDeviceHashMapDataSNMP(HashMap<String, String>	deviceHashMapData)	{
		
		DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).setDeviceHashMapDataSNMP(deviceHashMapData);	
	}

	
	
	/**  Port Description */
	   
	public  void    setDevicePortDescHashMapDataSNMP(HashMap<String, String> devicePortDescHashMapData)		{
		
		// Unlike the SNMP data map, port descriptions live in this object and may be null until
		// set.
		devicePortDescHashMapDataSNMP  =    devicePortDescHashMapData;
	}
	
	public  HashMap<String, String>    getDevicePortDescHashMapDataSNMP ()		{
		
		return   	devicePortDescHashMapDataSNMP;
	}

	/**  Device Address */
			
    public String getDeviceAddress() {
        
    	return deviceAddress;
    }
       
    public String getDeviceAddressx() {
            
    	return deviceAddress;
    }
        
    public void setDeviceAddress(String deviceAddress) {
    	
    	this.deviceAddress = deviceAddress;
    }

    
    /** Device Type */
    
	public int  getDeviceType() {
    
		return  deviceType;
	}
    
    public void setDeviceType(int deviceType) {
    
    	this.deviceType = deviceType;
    	
    	// Storage is updated under the current deviceAddress, so the address has to be set before
    	// the type.
    	DeviceDataStorage .getDeviceDataContainer().updateDeviceDataStorage(deviceAddress, deviceType);
    }
            
    public int getDownloadDeviceType()	{
    	
		return downloadDeviceType;
	}

	protected void setDownloadDeviceType(int downloadDeviceType) {
		
		this.downloadDeviceType = downloadDeviceType;
	}

    	
	/**	 FTP Logins */
		
    public String	getFtpLogin()			{
    	
    	return ftpLogin;
    }
    
    public void setFtpLogin(String ftpLogin) {
    	
    	this.ftpLogin = ftpLogin;
    }
    
    public String	getFtpPass()			{
    	
    	return ftpPass;
    }
    
    public void setFtpPass(String ftpPass) {
    	
    	this.ftpPass = ftpPass;
    }
    
    /** SNMP community strings */
    
    
    
	public String getSnmpGetCommunityString() {
	
		return snmpGetCommunityString;
	}

	
	public void setSnmpGetCommunityString(String snmpGetCommunityString) {
		
		this.snmpGetCommunityString = snmpGetCommunityString;
	}

	
	public String getSnmpSetCommunityString() {
		
		return snmpSetCommunityString;
	}

	
	public void setSnmpSetCommunityString(String snmpSetCommunityString) {
		
		this.snmpSetCommunityString = snmpSetCommunityString;
	}

	
	public int getSnmpRetriesCount() {
		
		return snmpRetriesCount;
	}

	
	public void setSnmpRetriesCount(int snmpRetriesCount) {
		
		this.snmpRetriesCount = snmpRetriesCount;
	}

	
	public int getSnmpTimeoutSec() {
		
		return snmpTimeoutSec;
	}

	
	public void setSnmpTimeoutSec(int snmpTimeoutSec) {
		
		this.snmpTimeoutSec = snmpTimeoutSec;
	}

	    
	/** Device group */
	
		public String	getDeviceGroup()					{
		
			return 	deviceGroup;
		}
		
		
		public void 	setDeviceGroup(String deviceGroup)	{
			
			this.deviceGroup=deviceGroup;	
		}

		
		public String	getDeviceGroupChain(boolean includeItself)	{
			
			// A null or non-TreeNode node yields "".
			if (this.getTreeNode() instanceof DevicesLogicTree.TreeNode )	{
				
				DevicesLogicTree.TreeNode  treeNode = (DevicesLogicTree.TreeNode)this.getTreeNode();
				
				
				// When includeItself is false the chain starts at the parent. A node with no
				// parent then yields "".
				if (!includeItself)
					if (treeNode != null) treeNode = treeNode.getParentTreeNode();
				
				if (treeNode != null )	{
					
					
					String  groupChain = treeNode.getTreeNodeName();
					
					treeNode   =  treeNode.getParentTreeNode();
					
					while (treeNode != null )	{
						
						// Builds the chain from the root down. For root "R" > group "A" > device
						// "D", it returns "R->A->D" with includeItself true and "R->A" with it
						// false.
						groupChain  = treeNode.getTreeNodeName()+"->"+groupChain; 
						
						treeNode   =  treeNode.getParentTreeNode();
					}
						
					return groupChain;
				}
				else
					return "";	
			}
			else
				return "";				
		}
	
	
	/** Device Name */
	
	public String 	getDeviceName()						{
		
		if (this.deviceDescription != null)
				return 	this.deviceDescription;
		else
				return "";
	
	}
	
	
	
	
	/** Device Hostname */
	
	public String 	getDeviceHostname()						{
	
		// Null after deserialization because hostname is transient, so the result is "-".
		if (this.hostname != null)
				return 	this.hostname;
		else
				return "-";
	}
	
	
	
	// PoE powered	
	public String 	getDevicePoePoweredDeviceStatus()						{
		
		String status = "-"; 
		
		// Only device type 110 is checked. It needs both the "Y" UDP frame and the
		// "hardware_status" XML before the value is read.
		if (deviceType == SWITCH_SELVEVIO_XML)		{
			
			if (this.checkDeviceUdpDataFrame("Y") && this.checkDeviceXmlDataFrame("hardware_status"))	{
				
				try	{
					
					String  val = XmlHandler.getXmlHandlerInstance().getValue_stax(this, "hardware_status", 
								                                   XmlHandler.xpath_status_hardware_running_on_poe);
					
					// "1" gives "yes" and any other value gives "no". A missing value or any
					// exception gives "-".
					if (val != null)
							status = val.equals("1")?"yes":"no";
					else
							status = "-";
							
				}
				catch (Exception e)			{
					
					status = "-";
				}
				
				
			}
			else
				status = "-";
			
		}
		else
			status = "-";
		
		return status;
	}
	
			
    /**  Device Description */
    
    public void      setDeviceDescription(String		deviceDescription)		{
    	
    	this.deviceDescription = deviceDescription;
    }
    
    
    /** Device Status */
    
    public  int     getDeviceStatus()									{
    	
        return deviceStatus;
    }
    
    
    public  void    setDeviceStatus(int deviceStatus, boolean refreshTreeNode)	{
  	   
  	   Calendar     calendar   =  null;
  	   
  	   // New formatters on each call because SimpleDateFormat is not thread-safe and must not be
  	   // shared. The texts come out as "dd.MM.yyyy - HH:mm:ss".
  	   SimpleDateFormat formatterDate    =  new  SimpleDateFormat("dd.MM.yyyy");;
  	   SimpleDateFormat formatterTime    = 	new  SimpleDateFormat("HH:mm:ss");
  	   
  	   String    timInString = "";
  	   String    dateInString = "";
       
  	  calendar            =  Calendar.getInstance();
  	  
  	   timInString  =  formatterTime.format(calendar.getTime());
  	   
  	   dateInString = formatterDate.format(calendar.getTime());
  	   
		
   	// Must run before the status is overwritten. The flag only changes when the old status is 2, 3
   	// or 8: old 2 sets it true, old 3 or 8 sets it false. Any other old status leaves it as it
   	// was.
   	if ((this.deviceStatus == STATUS_UNAVAILABLE) ||( this.deviceStatus == STATUS_OK) || (this.deviceStatus == STATUS_OK_UNAUTHORIZED))
        		previousAlarmStatus = !((this.deviceStatus == STATUS_OK) ||( this.deviceStatus == STATUS_OK_UNAUTHORIZED));
        	
        this.deviceStatus = deviceStatus;
        
        // One reading serves both the response and the poll timestamps, so they are equal when
        // both are set.
        long  timstamp = System.currentTimeMillis();
                    	
        // Statuses 3 and 8 count as a response. Only then are the response time and the additional
        // alarm status updated.
        if ((this.deviceStatus == STATUS_OK) ||( this.deviceStatus == STATUS_OK_UNAUTHORIZED) )	{
        	
        	this.lastResponseTime = dateInString  + " - " + timInString;
        	
            this.lastResponseTimestamp =  timstamp;
            
            if (this.devicePortLinkAlarms != null && this.devicePortLinkAlarms.size()>0)   {
            	
            	// Recomputed only when port link alarms exist. It is passed false so the tree is
            	// refreshed at most once, at the end.
            	this.setDeviceAdditionalUserAlarmStatus(new AdditionalAlarms_ModularSystem().checkTdmAlarmStatus(this), false);
            }
        }
                  
        // The poll time changes on every call, whatever the status.
        this.lastPollTime = dateInString  + " - " + timInString;
        
        this.lastPollTimestamp = timstamp;
        
        if (refreshTreeNode)  	this.refreshTreeNodes(true, true);
    }
    
    
    public  void    setDeviceStatus(final int deviceStatus, final long timestampLastPollMilisec, final long timestampLastResponceMilisec, final boolean refreshTreeNode)	{
	  	   
	  	   SimpleDateFormat formatterDate  = new SimpleDateFormat("dd.MM.yyyy");
	  	   SimpleDateFormat formatterTime  = new SimpleDateFormat("HH:mm:ss");
	  	   		
	  	   // Times come from the caller rather than the clock. The response strings are formatted
	  	   // even when the status does not use them.
	  	   final String  timInString         =  formatterTime.format(timestampLastPollMilisec);
	  	   final String  dateInString        =  formatterDate.format(timestampLastPollMilisec);
	  	   final String  timInStringRes      =  formatterTime.format(timestampLastResponceMilisec);
	  	   final String  dateInStringRes     =  formatterDate.format(timestampLastResponceMilisec);
	  	 
	    	if (this.deviceStatus == STATUS_UNAVAILABLE ||this.deviceStatus == STATUS_OK || this.deviceStatus == STATUS_OK_UNAUTHORIZED)
	        		previousAlarmStatus = !(this.deviceStatus == STATUS_OK || this.deviceStatus == STATUS_OK_UNAUTHORIZED);
	        	
	        this.deviceStatus = deviceStatus;
	             	
	        if (this.deviceStatus == STATUS_OK || this.deviceStatus == STATUS_OK_UNAUTHORIZED )	{
	        	
	        	this.lastResponseTime = dateInStringRes  + " - " + timInStringRes;
	            this.lastResponseTimestamp =  timestampLastResponceMilisec;
	            
	            if (this.devicePortLinkAlarms != null && this.devicePortLinkAlarms.size()>0)
	            	this.setDeviceAdditionalUserAlarmStatus(new AdditionalAlarms_ModularSystem().checkTdmAlarmStatus(this), false);
	        }
	                  
	        // This tests the timestamp already stored, before it is replaced below. While the
	        // stored value is still -1 or 0, the text stays "no data poll".
	        if (this.lastPollTimestamp <= 0)
	        		this.lastPollTime = "no data poll";
	        else			{
	        	
	        		this.lastPollTime = dateInString  + " - " + timInString;
	        }
	        
	        this.lastPollTimestamp = timestampLastPollMilisec;
	        
	        
	        if (refreshTreeNode)  	this.refreshTreeNodes(true, true);
	    }
    
    
    	    
    public  int     getDeviceAdditionalUserAlarmStatus()									{
    	
    	return deviceAdditionalUserAlarmStatus;
    }
	    
    
    
    public  void    setDeviceAdditionalUserAlarmStatus(int	deviceUserAlarmStatus, boolean updateTree)		{
    	
    	this.deviceAdditionalUserAlarmStatus = deviceUserAlarmStatus;
    	
		// Callers that refresh the tree themselves pass false to avoid a second refresh.
		if (updateTree)  this.refreshTreeNodes(true, true);
	}
   
    
    
    
  /** Web server ON status */
    
    
    
    public int getDeviceWebServerStatus() {
		return deviceWebServerStatus;
	}

	public void setDeviceWebServerStatus(int deviceWebServerStatus) {
		
		this.deviceWebServerStatus = deviceWebServerStatus;
	}

	/** Autorefresh */
	    
    public boolean getAutoRefresh()  							{
    	
    	return autoRefresh;
    }
    
    
    public void setAutoRefresh(boolean refresh)  				{
    	
    	this.autoRefresh = refresh;
    }
    
    /** Autorefresh interval */
    
    public int getAutoRefreshInterval()  						{
    	
    	return autoRefreshInterval;
    }
    
    
    public void setAutoRefreshInterval(int refreshInterval)  	{
    	
    	this.autoRefreshInterval = refreshInterval;
    }
    
    
    /** SNMP Version */
	    
    public String getSnmpVersion() 							{

    	return this.snmpVersion;
    }

	
    /**
     * "1" maps to 1, "2c" to 2 and "3" to 3. Any other text maps to 2. snmpVersion must not be
     * null, because equals on null throws.
     */
    public int getSnmpVersionNo() 							{

    	if (this.snmpVersion.equals("1"))
    		return 1;
    	else 
    		if (this.snmpVersion.equals("2c"))
    			return 2;
    		else  
    			if (this.snmpVersion.equals("3"))
    				return 3;
    			else
    				return 2;   //  default
    }
    
    public void setSnmpVersion(String snmpVersion) 			{

    	this.snmpVersion = snmpVersion;
    }

	/** SNMPv3 Username */
    
    public String getSnmpUsmUser()							{
    	
    	return this.snmpUsmUser;
    }
    
    
	public void setSnmpUsmUser(String snmpUsmUser) 			{
		
		this.snmpUsmUser = snmpUsmUser;
	}
	
	
	/** SNMPv3 Authentication algorithm */

	
	public String getSnmpAuthAlgorithm() 					{
		
		return this.snmpAuthAlgorithm;
	}
	
	
	public void setSnmpAuthAlgorithm(String snmpAuthAlgorithm) {
	
		this.snmpAuthAlgorithm = snmpAuthAlgorithm;
	}
	
	
	/** SNMPv3 Authentication password */
	
	public String getSnmpAuthPass() 						{
	
		return this.snmpAuthPass;
	}

	
	public void setSnmpAuthPass(String snmpAuthPass) 		{
		
		this.snmpAuthPass = snmpAuthPass;
	}

	
	/** SNMPv3 Privacy algorithm */
	
	public String getSnmpPrivAlgorithm() 					{
	
		return this.snmpPrivAlgorithm;
	}

	
	public void setSnmpPrivAlgorithm(String snmpPrivAlgorithm) {
		
		this.snmpPrivAlgorithm = snmpPrivAlgorithm;
	}

	
	/** SNMPv3 Privacy password */
	public String getSnmpPrivPass() 						{
	
		return this.snmpPrivPass;
	}

	
	public void setSnmpPrivPass(String snmpPrivPass) 		{
		
		this.snmpPrivPass = snmpPrivPass;
	}

	
	/** SNMPv3 Context */
	
	public String getSnmpContext() 						{
		
		return this.snmpContext;
	}

	
	public void setSnmpContext(String snmpContext) 		{
		
		this.snmpContext = snmpContext;
	}

	
    /** TDM Port Link Alarms */
	public HashMap<Integer, ArrayList<Boolean>> getDevicePortLinkAlarms() {
		
		// May be null. setDeviceStatus treats null or empty as no TDM alarms to evaluate.
		return devicePortLinkAlarms;
	}

	
	public void setDevicePortLinkAlarms(HashMap<Integer, ArrayList<Boolean>> devicePortLinkAlarms) {
		this.devicePortLinkAlarms = devicePortLinkAlarms;
	}

	// Decides, for the device type, module and port, whether the port has link, based on the SNMP, XML or JSON data
	public boolean checkDeviceLinkStatus(int nodeId, int unitId, int moduleNo, int portNo) {
		// Starts as true, so any branch that finds no matching key, row or port number reports the
		// port as having link. Only explicit "down" values, failed lookups in the nested checks,
		// or caught exceptions yield false.
		boolean linkStatus = true;
		// The map is fetched from the shared storage entry for this address. A null map skips
		// every SNMP branch, so for SNMP device types the result is the default true.
		HashMap<String, String> hashMapSNMPData = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress).getDeviceHashMapDataSNMP();
		// moduleNo is zero-based while every key below uses the one-based slot number, hence
		// moduleNo+1 throughout. For example, moduleNo 2 reads "artNo.3".
		if(hashMapSNMPData != null && (deviceType == SNMP_14 || deviceType == SNMP_28 || deviceType == SNMP_2 || deviceType == SNMP_3)){
			
			// modules with article number MS416195 report their link state per channel
			if(hashMapSNMPData.containsKey("artNo."+(moduleNo+1)) && hashMapSNMPData.get("artNo."+(moduleNo+1)).indexOf("MS416195")!=-1){
				// Holds the first channel index belonging to this slot; -1 means no channel
				// matched, and the method then returns the default true.
				int s8400DataIndex[] = {-1};
				String swf8400PortLinkCheckOid = "";
				// Channels are scanned from 1 to 84 and the first one whose slot id equals
				// moduleNo+1 wins, so later channels of the same slot are taken as consecutive
				// indexes after it.
				for(int i=1; i<=84; i++){
					if(hashMapSNMPData.get("geamChannelSlotId."+(i)) != null && hashMapSNMPData.get("geamChannelSlotId."+(i)).equals((moduleNo+1)+"")){
						s8400DataIndex[0] = i;
						break;
					}
				}
				if(s8400DataIndex[0] != -1){
					// Each module spans three consecutive channels, each with an Fx and a Tx key:
					// even ports read Fx and odd ports read Tx at index + portNo/2. For example,
					// first channel 7 and portNo 3 give "geamChannelTxLink.8". A portNo above 5
					// leaves the key empty, no key matches, and the result stays true.
					if(portNo==0){
						swf8400PortLinkCheckOid = "geamChannelFxLink."+(s8400DataIndex[0]+0);
					}else if(portNo==1){
						swf8400PortLinkCheckOid = "geamChannelTxLink."+(s8400DataIndex[0]+0);
					}else if(portNo==2){
						swf8400PortLinkCheckOid = "geamChannelFxLink."+(s8400DataIndex[0]+1);
					}else if(portNo==3){
						swf8400PortLinkCheckOid = "geamChannelTxLink."+(s8400DataIndex[0]+1);
					}else if(portNo==4){
						swf8400PortLinkCheckOid = "geamChannelFxLink."+(s8400DataIndex[0]+2);
					}else if(portNo==5){
						swf8400PortLinkCheckOid = "geamChannelTxLink."+(s8400DataIndex[0]+2);
					}
					// "1" means link and "2" or "-255" means no link. Any other value, or a
					// missing key, keeps the default true.
					if(hashMapSNMPData != null && hashMapSNMPData.containsKey(swf8400PortLinkCheckOid) && hashMapSNMPData.get(swf8400PortLinkCheckOid).equals("1")){
						linkStatus = true;
					}else if(hashMapSNMPData != null && hashMapSNMPData.containsKey(swf8400PortLinkCheckOid) && (hashMapSNMPData.get(swf8400PortLinkCheckOid).equals("2") || (hashMapSNMPData.get(swf8400PortLinkCheckOid).equals("-255")))){
						linkStatus = false;
					}
				}
			}else{
				// Other modules use fixed per-slot keys: tpLink1, fbLink1, tpLink2 and fbLink2,
				// suffixed with the slot number.
				String portKey = "";
				if(hashMapSNMPData.containsKey("artNo."+(moduleNo+1))){
					// portNo is translated from a position in the module's port list to a key
					// slot, but only when the list has fewer than 4 entries and more than portNo.
					// Translations: 0 with "FO" becomes 1, 1 with "FO" becomes 3, 1 with "TP"
					// becomes 2, and 2 with "FO" becomes 3. In every other case portNo passes
					// through unchanged.
					String[] ports = getModulePorts(hashMapSNMPData.get("artNo."+(moduleNo+1)));
					if(ports != null && ports.length > portNo && ports.length < 4){
						if(portNo == 0 && ports[portNo].indexOf("FO") != -1){
							portNo = 1;
						}else if(portNo == 1 && ports[portNo].indexOf("FO") != -1){
							portNo = 3;
						}else if(portNo == 1 && ports[portNo].indexOf("TP") != -1){
							portNo = 2;
						}else if(portNo == 2 && ports[portNo].indexOf("FO") != -1){
							portNo = 3;
						}
					}
				}
				// Key slots 0 to 3 map to tpLink1, fbLink1, tpLink2 and fbLink2. For example, slot
				// 3 and moduleNo 0 give "fbLink2.1". Any other value leaves portKey empty, which
				// matches no key.
				if(portNo == 0){
					portKey = "tpLink1."+(moduleNo+1);
				}else if(portNo == 1){
					portKey = "fbLink1."+(moduleNo+1);
				}else if(portNo == 2){
					portKey = "tpLink2."+(moduleNo+1);
				}else if(portNo == 3){
					portKey = "fbLink2."+(moduleNo+1);
				}
				
				// "1" means link and "0" or "2" means no link. Other values and missing keys keep
				// the default true.
				if(hashMapSNMPData != null && hashMapSNMPData.containsKey(portKey) && hashMapSNMPData.get(portKey).equals("1")){
					linkStatus = true;
				}else if(hashMapSNMPData != null && hashMapSNMPData.containsKey(portKey) && (hashMapSNMPData.get(portKey).equals("0") || hashMapSNMPData.get(portKey).equals("2"))){
					linkStatus = false;
				}
			}
		}else if(hashMapSNMPData != null && deviceType == GIGA100_1HU){
			// Module table rows are matched by slot number. Column 2 of a row holds the slot,
			// column 3 the module identity string and column 5 an integer (lpc) that some module
			// types use to pick a port layout.
			String portIdent = "";
			int lpc = -1;
			// Only rows 0 and 1 are examined for this chassis type.
			for(int i=0; i<=1; i++){
				if(hashMapSNMPData.containsKey(".1.3.6.1.4.1."+entOid+".7.1.2.1.1.2."+i) && hashMapSNMPData.get(".1.3.6.1.4.1."+entOid+".7.1.2.1.1.2."+i) != null && hashMapSNMPData.get(".1.3.6.1.4.1."+entOid+".7.1.2.1.1.2."+i).equals((moduleNo+1)+"")){
					if(hashMapSNMPData.containsKey(".1.3.6.1.4.1."+entOid+".7.1.2.1.1.3."+i) && hashMapSNMPData.get(".1.3.6.1.4.1."+entOid+".7.1.2.1.1.3."+i) != null){
						portIdent = hashMapSNMPData.get(".1.3.6.1.4.1."+entOid+".7.1.2.1.1.3."+i);
					}
					if(hashMapSNMPData.containsKey(".1.3.6.1.4.1."+entOid+".7.1.2.1.1.5."+i) && hashMapSNMPData.get(".1.3.6.1.4.1."+entOid+".7.1.2.1.1.5."+i) != null){
						// A value that does not parse leaves lpc at -1. The module is then not
						// evaluated, and the method returns the default true at the end of the
						// loop body.
						try{lpc = Integer.parseInt(hashMapSNMPData.get(".1.3.6.1.4.1."+entOid+".7.1.2.1.1.5."+i));}catch(Exception ex){}
					}
					// Both identity and lpc must be present before any per-module key is read.
					if(!portIdent.equals("") && lpc != -1){
						if(portIdent.equals("RM_10010MP") || portIdent.equals("msXTP100G10MP-RM") || portIdent.equals("msXTP100G10MP")){
							// Per-slot keys take the form "slot<moduleNo+1>_" followed by the OID.
							// Port 0 reads three module-level keys ending in ".0"; every other
							// port reads three keys indexed by portNo-1, so port 3 uses index 2.
							// All three must equal "1" for link; a missing or other value at any
							// level gives false.
							if(portNo == 0){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".54.2.3.3.24.1.7.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".54.2.3.3.24.1.7.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".54.2.3.3.24.1.7.0").equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".54.2.3.3.24.1.2.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".54.2.3.3.24.1.2.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".54.2.3.3.24.1.2.0").equals("1")){
										if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".54.2.3.2.152.1.2.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".54.2.3.2.152.1.2.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".54.2.3.2.152.1.2.0").equals("1")){
											linkStatus = true;
										}else{
											linkStatus = false;	
										}
									}else{
										linkStatus = false;	
									}
								}else {
									linkStatus = false;	
								}
							}else{
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".54.2.2.3.8.1.7."+(portNo-1)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".54.2.2.3.8.1.7."+(portNo-1)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".54.2.2.3.8.1.7."+(portNo-1)).equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".54.2.2.3.8.1.2."+(portNo-1)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".54.2.2.3.8.1.2."+(portNo-1)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".54.2.2.3.8.1.2."+(portNo-1)).equals("1")){
										if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".54.2.2.2.88.1.3."+(portNo-1)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".54.2.2.2.88.1.3."+(portNo-1)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".54.2.2.2.88.1.3."+(portNo-1)).equals("1")){
											linkStatus = true;
										}else{
											linkStatus = false;	
										}
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}
						}else if(portIdent.equals("msXTP100GE40")){
							// Same three-level layout as the branch above, under a different
							// subtree.
							if(portNo == 0){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".57.2.3.3.24.1.7.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".57.2.3.3.24.1.7.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".57.2.3.3.24.1.7.0").equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".57.2.3.3.24.1.2.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".57.2.3.3.24.1.2.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".57.2.3.3.24.1.2.0").equals("1")){
										if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".57.2.3.2.152.1.2.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".57.2.3.2.152.1.2.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".57.2.3.2.152.1.2.0").equals("1")){
											linkStatus = true;
										}else{
											linkStatus = false;	
										}
									}else{
										linkStatus = false;	
									}
								}else {
									linkStatus = false;	
								}
							}else{
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".57.2.2.3.8.1.7."+(portNo-1)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".57.2.2.3.8.1.7."+(portNo-1)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".57.2.2.3.8.1.7."+(portNo-1)).equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".57.2.2.3.8.1.2."+(portNo-1)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".57.2.2.3.8.1.2."+(portNo-1)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".57.2.2.3.8.1.2."+(portNo-1)).equals("1")){
										if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".57.2.2.2.88.1.3."+(portNo-1)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".57.2.2.2.88.1.3."+(portNo-1)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".57.2.2.2.88.1.3."+(portNo-1)).equals("1")){
											linkStatus = true;
										}else{
											linkStatus = false;	
										}
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}
						}
					}
				}
			}
		}else if(hashMapSNMPData != null && (deviceType == GIGA10_SMALL || deviceType == GIGA10_SMALL_8SLOT || deviceType == GIGA10_BIG_6HU || deviceType == GIGA10_BIG_7HU)){
			// The same slot-matching scan over module table rows 0 to 24, followed by a check that
			// depends on the module identity string.
			String portIdent = "";
			int lpc = -1;
			for(int i=0; i<25; i++){
				if(hashMapSNMPData.containsKey(".1.3.6.1.4.1."+entOid+".7.1.2.1.1.2."+i) && hashMapSNMPData.get(".1.3.6.1.4.1."+entOid+".7.1.2.1.1.2."+i) != null && hashMapSNMPData.get(".1.3.6.1.4.1."+entOid+".7.1.2.1.1.2."+i).equals((moduleNo+1)+"")){
					if(hashMapSNMPData.containsKey(".1.3.6.1.4.1."+entOid+".7.1.2.1.1.3."+i) && hashMapSNMPData.get(".1.3.6.1.4.1."+entOid+".7.1.2.1.1.3."+i) != null){
						portIdent = hashMapSNMPData.get(".1.3.6.1.4.1."+entOid+".7.1.2.1.1.3."+i);
					}
					if(hashMapSNMPData.containsKey(".1.3.6.1.4.1."+entOid+".7.1.2.1.1.5."+i) && hashMapSNMPData.get(".1.3.6.1.4.1."+entOid+".7.1.2.1.1.5."+i) != null){
						try{lpc = Integer.parseInt(hashMapSNMPData.get(".1.3.6.1.4.1."+entOid+".7.1.2.1.1.5."+i));}catch(Exception ex){}
					}
					if(!portIdent.equals("") && lpc != -1){
						if(portIdent.equals("msXTP2G53R")){
							// Port 1 reads the ".3" subtree and port 0 the ".2" subtree, both with
							// fixed ".0" indexes. Other port numbers are not handled here and stay
							// true.
							if(portNo == 1){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".21.2.3.3.7.1.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".21.2.3.3.7.1.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".21.2.3.3.7.1.0").equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".21.2.3.3.24.4.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".21.2.3.3.24.4.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".21.2.3.3.24.4.0").equals("1")){
										linkStatus = true;				
									}else{
										linkStatus = false;	
									}
								}else {
									linkStatus = false;	
								}
							}else if(portNo == 0){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".21.2.2.3.8.1.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".21.2.2.3.8.1.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".21.2.2.3.8.1.0").equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".21.2.2.3.16.4.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".21.2.2.3.16.4.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".21.2.2.3.16.4.0").equals("1")){
										linkStatus = true;
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}
						}else if(portIdent.equals("msXTPAPC")){
							// Ports 0 and 1 share one module-wide key; higher ports stay true.
							if(portNo==0 || portNo==1){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".42.2.1.2.64.16.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".42.2.1.2.64.16.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".42.2.1.2.64.16.0").equals("1")){
									linkStatus = true;
								}else{
									linkStatus = false;	
								}
							}
						}else if(portIdent.equals("msXTPO6006MP")){
							// Ports 0 to 5 are indexed directly in the ".2" subtree. Port 6 and
							// above are rebased into the ".3" subtree as portNo-6, so port 7 reads
							// index 1. Both keys must be "1".
							if(portNo <= 5){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".70.2.2.3.8.1.2."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".70.2.2.3.8.1.2."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".70.2.2.3.8.1.2."+portNo).equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".70.2.2.2.88.1.3."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".70.2.2.2.88.1.3."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".70.2.2.2.88.1.3."+portNo).equals("1")){
										linkStatus = true;
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}else{
								int portMapped = portNo-6;
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".70.2.3.3.24.1.2."+portMapped) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".70.2.3.3.24.1.2."+portMapped) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".70.2.3.3.24.1.2."+portMapped).equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".70.2.3.2.152.1.3."+portMapped) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".70.2.3.2.152.1.3."+portMapped) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".70.2.3.2.152.1.3."+portMapped).equals("1")){
										linkStatus = true;
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}
						}else if(portIdent.equals("msXTP20020E40MA")){
							if(portNo <= 19){
								// Ports 2, 5, 8 and 11 are always reported without link for this
								// module. The other ports up to 19 read two keys indexed by
								// portNo.
								if(portNo != 2 && portNo != 5 && portNo != 8 && portNo != 11){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".69.2.2.3.8.1.2."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".69.2.2.3.8.1.2."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".69.2.2.3.8.1.2."+portNo).equals("1")){
										if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".69.2.2.2.152.1.3."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".69.2.2.2.152.1.3."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".69.2.2.2.152.1.3."+portNo).equals("1")){
											linkStatus = true;
										}else{
											linkStatus = false;	
										}
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;
								}
							}else{
								// Ports from 20 upward are rebased to start at 0 in the ".3"
								// subtree; for example, port 21 reads index 1.
								int portMapped = portNo-20;
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".69.2.3.3.40.1.2."+portMapped) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".69.2.3.3.40.1.2."+portMapped) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".69.2.3.3.40.1.2."+portMapped).equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".69.2.3.2.196.1.2."+portMapped) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".69.2.3.2.196.1.2."+portMapped) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".69.2.3.2.196.1.2."+portMapped).equals("1")){
										linkStatus = true;
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}
						}else if(portIdent.equals("msXTP200G20MPF-PM")){
							// Same split as the previous module: ports 0 to 19 are indexed
							// directly, and port 20 and above are rebased by 20. There are no
							// excluded ports here.
							if(portNo <= 19){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".87.2.2.3.8.1.2."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".87.2.2.3.8.1.2."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".87.2.2.3.8.1.2."+portNo).equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".87.2.2.2.152.1.3."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".87.2.2.2.152.1.3."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".87.2.2.2.152.1.3."+portNo).equals("1")){
										linkStatus = true;
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}else{
								int portMapped = portNo-20;
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".87.2.3.3.40.1.2."+portMapped) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".87.2.3.3.40.1.2."+portMapped) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".87.2.3.3.40.1.2."+portMapped).equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".87.2.3.2.196.1.2."+portMapped) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".87.2.3.2.196.1.2."+portMapped) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".87.2.3.2.196.1.2."+portMapped).equals("1")){
										linkStatus = true;
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}
						}else if(portIdent.equals("PM_100G-AGG") || portIdent.equals("msXTP100G-AGG")){
							// Ports 0 to 9 are indexed directly. Every port from 10 upward reads
							// the same index-0 keys, so they all report the same state.
							if(portNo <= 9){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".91.2.2.3.8.1.2."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".91.2.2.3.8.1.2."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".91.2.2.3.8.1.2."+portNo).equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".91.2.2.2.152.1.3."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".91.2.2.2.152.1.3."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".91.2.2.2.152.1.3."+portNo).equals("1")){
										linkStatus = true;
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}else{
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".91.2.3.3.40.1.2.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".91.2.3.3.40.1.2.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".91.2.3.3.40.1.2.0").equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".91.2.3.2.196.1.2.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".91.2.3.2.196.1.2.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".91.2.3.2.196.1.2.0").equals("1")){
										linkStatus = true;
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}
						}else if(portIdent.equals("msXTPCRYPTO")){
							// Same split as the previous module, under its own subtree: ports 0 to
							// 9 are indexed and all higher ports share index 0.
							if(portNo <= 9){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".96.2.2.3.8.1.2."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".96.2.2.3.8.1.2."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".96.2.2.3.8.1.2."+portNo).equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".96.2.2.2.152.1.3."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".96.2.2.2.152.1.3."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".96.2.2.2.152.1.3."+portNo).equals("1")){
										linkStatus = true;
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}else{
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".96.2.3.3.40.1.2.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".96.2.3.3.40.1.2.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".96.2.3.3.40.1.2.0").equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".96.2.3.2.196.1.2.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".96.2.3.2.196.1.2.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".96.2.3.2.196.1.2.0").equals("1")){
										linkStatus = true;
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}
						}else if(portIdent.equals("msXTPCRYPTO-E100-PM")){
							// Ports 0 and 1 are indexed directly; all higher ports share the
							// index-0 keys of the ".3" subtree.
							if(portNo <= 1){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".101.2.2.3.8.1.2."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".101.2.2.3.8.1.2."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".101.2.2.3.8.1.2."+portNo).equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".101.2.2.2.152.1.3."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".101.2.2.2.152.1.3."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".101.2.2.2.152.1.3."+portNo).equals("1")){
										linkStatus = true;
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}else{
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".101.2.3.3.40.1.2.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".101.2.3.3.40.1.2.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".101.2.3.3.40.1.2.0").equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".101.2.3.2.196.1.2.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".101.2.3.2.196.1.2.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".101.2.3.2.196.1.2.0").equals("1")){
										linkStatus = true;
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}
						}else if(portIdent.equals("msXTP200FRS02") || portIdent.equals("PM_200FRS02")){
							// Ports 0 and 1 are indexed directly; all higher ports share the
							// index-0 keys of the ".3" subtree.
							if(portNo <= 1){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".90.2.2.3.8.1.2."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".90.2.2.3.8.1.2."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".90.2.2.3.8.1.2."+portNo).equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".90.2.2.2.152.1.3."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".90.2.2.2.152.1.3."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".90.2.2.2.152.1.3."+portNo).equals("1")){
										linkStatus = true;
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}else{
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".90.2.3.3.40.1.2.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".90.2.3.3.40.1.2.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".90.2.3.3.40.1.2.0").equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".90.2.3.2.196.1.2.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".90.2.3.2.196.1.2.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".90.2.3.2.196.1.2.0").equals("1")){
										linkStatus = true;
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}
						}else if(portIdent.equals("msXTP1G2TDM4")){
							// Port 4 reads fixed index-0 keys in the ".3" subtree. Every other
							// port reads the ".2" subtree with index portNo, not portNo-1.
							if(portNo == 4){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".16.2.3.3.7.1.2.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".16.2.3.3.7.1.2.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".16.2.3.3.7.1.2.0").equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".16.2.3.3.64.1.5.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".16.2.3.3.64.1.5.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".16.2.3.3.64.1.5.0").equals("1")){
										linkStatus = true;
									}else{
										linkStatus = false;	
									}
								}else{
									 linkStatus = false;	
								}
							}else{
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".16.2.2.3.8.1.2."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".16.2.2.3.8.1.2."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".16.2.2.3.8.1.2."+portNo).equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".16.2.2.3.16.1.5."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".16.2.2.3.16.1.5."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".16.2.2.3.16.1.5."+portNo).equals("1")){
										linkStatus = true;
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}
						}else if(portIdent.equals("msXTP10GLH") || portIdent.equals("msXTP10GVLH") || portIdent.equals("msXTPC10G") || portIdent.equals("msXTPC10GHC")){
							// Port 1 reads the ".2" subtree and port 0 the ".3" subtree. Other
							// port numbers stay true.
							if(portNo == 1){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".10.2.2.3.8.1.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".10.2.2.3.8.1.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".10.2.2.3.8.1.0").equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".10.2.2.3.16.4.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".10.2.2.3.16.4.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".10.2.2.3.16.4.0").equals("1")){
										linkStatus = true;
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}else if(portNo == 0){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".10.2.3.3.7.1.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".10.2.3.3.7.1.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".10.2.3.3.7.1.0").equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".10.2.3.3.133.16.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".10.2.3.3.133.16.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".10.2.3.3.133.16.0").equals("1")){
										linkStatus = true;
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}
						}else if(portIdent.equals("PM_OTDR") || portIdent.equals("msXTPOTDR-PM")){
							// Both ports of this module are always reported without link; other
							// port numbers stay true.
							if(portNo == 0){
								linkStatus = false;
							}else if(portNo == 1){
								linkStatus = false;
							}
						}else if(portIdent.equals("msXTP10GRR") || portIdent.equals("msXTP10GRRT")){
							// Port 0 reads the ".3" subtree and port 1 the ".2" subtree. Other
							// port numbers stay true.
							if(portNo == 0){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".8.2.3.3.7.1.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".8.2.3.3.7.1.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".8.2.3.3.7.1.0").equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".8.2.3.3.27.4.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".8.2.3.3.27.4.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".8.2.3.3.27.4.0").equals("1")){
										linkStatus = true;
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}else if(portNo == 1){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".8.2.2.3.8.1.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".8.2.2.3.8.1.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".8.2.2.3.8.1.0").equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".8.2.2.3.19.4.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".8.2.2.3.19.4.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".8.2.2.3.19.4.0").equals("1")){
										linkStatus = true;
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}
						}else if(portIdent.equals("msXTP10GTDM4V")){
							// Ports 0 and 1 are indexed by portNo in the ".3" subtree. Port 6
							// needs two keys, the first at index 6 and the second at index 5. All
							// other ports read a single key at index portNo-1, so port 3 reads
							// index 2.
							if(portNo == 0 || portNo == 1){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".32.2.3.3.7.1.2."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".32.2.3.3.7.1.2."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".32.2.3.3.7.1.2."+portNo).equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".32.2.3.3.133.1.17."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".32.2.3.3.133.1.17."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".32.2.3.3.133.1.17."+portNo).equals("1")){
										linkStatus = true;
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							
							}else if(portNo == 6){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".32.2.2.3.8.1.2."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".32.2.2.3.8.1.2."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".32.2.2.3.8.1.2."+portNo).equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".32.2.2.3.16.1.5."+(portNo-1)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".32.2.2.3.16.1.5."+(portNo-1)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".32.2.2.3.16.1.5."+(portNo-1)).equals("1")){
										linkStatus = true;
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}else{
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".32.2.2.3.16.1.5."+(portNo-1)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".32.2.2.3.16.1.5."+(portNo-1)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".32.2.2.3.16.1.5."+(portNo-1)).equals("1")){
									linkStatus = true;
								}else{
									linkStatus = false;	
								}	
							}
						}else if(portIdent.equals("msXTP10GTDM2")){
							// Every port other than 0 and 1 reads the same three index-0 keys, so
							// they all report the same state. Ports 0 and 1 use portNo for the
							// first two keys and portNo-1 for the third.
							if(portNo != 0 && portNo != 1){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".50.2.2.3.8.1.2.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".50.2.2.3.8.1.2.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".50.2.2.3.8.1.2.0").equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".50.2.2.3.8.1.7.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".50.2.2.3.8.1.7.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".50.2.2.3.8.1.7.0").equals("1")){
										if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".50.2.2.3.16.1.5.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".50.2.2.3.16.1.5.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".50.2.2.3.16.1.5.0").equals("1")){
											linkStatus = true;
										}else{
											linkStatus = false;	
										}
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}else{
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".50.2.3.3.7.1.2."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".50.2.3.3.7.1.2."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".50.2.3.3.7.1.2."+portNo).equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".50.2.3.3.7.1.7."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".50.2.3.3.7.1.7."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".50.2.3.3.7.1.7."+portNo).equals("1")){
										if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".50.2.3.3.133.1.17."+(portNo-1)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".50.2.3.3.133.1.17."+(portNo-1)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".50.2.3.3.133.1.17."+(portNo-1)).equals("1")){
											linkStatus = true;
										}else{
											linkStatus = false;	
										}
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}
						}else if(portIdent.equals("msXTP8GRR")){
							// Port 0 reads the ".3" subtree and port 1 the ".2" subtree. Other
							// port numbers stay true.
							if(portNo == 0){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".48.2.3.3.7.1.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".48.2.3.3.7.1.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".48.2.3.3.7.1.0").equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".48.2.3.3.27.4.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".48.2.3.3.27.4.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".48.2.3.3.27.4.0").equals("1")){
										linkStatus = true;
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}else if(portNo == 1){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".48.2.2.3.8.1.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".48.2.2.3.8.1.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".48.2.2.3.8.1.0").equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".48.2.2.3.19.4.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".48.2.2.3.19.4.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".48.2.2.3.19.4.0").equals("1")){
										linkStatus = true;
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}
						}else if(portIdent.equals("msXTPOSC")){
							// Port 1 reads the ".3" subtree and port 0 the ".2" subtree. Other
							// port numbers stay true.
							if(portNo == 1){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".14.2.3.3.7.1.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".14.2.3.3.7.1.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".14.2.3.3.7.1.0").equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".14.2.3.3.24.4.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".14.2.3.3.24.4.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".14.2.3.3.24.4.0").equals("1")){
										linkStatus = true;
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}else if(portNo == 0){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".14.2.2.3.8.1.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".14.2.2.3.8.1.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".14.2.2.3.8.1.0").equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".14.2.2.3.16.4.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".14.2.2.3.16.4.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".14.2.2.3.16.4.0").equals("1")){
										linkStatus = true;
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}
						}else if(portIdent.equals("msXTP10GTDMXC") || portIdent.equals("msXTP10GTDM8") || portIdent.equals("msXTP10GTDM8T") || portIdent.equals("msXTP10GD")){
							// For these modules lpc sets how many leading ports live in the ".3"
							// subtree. With lpc 1 only port 0 does, and port n from 1 upward reads
							// index n-1 in the ".2" subtree. Any lpc other than 1 or 2 leaves the
							// result true.
							if(lpc == 1){
								if(portNo == 0){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.3.3.7.1.2."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.3.3.7.1.2."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.3.3.7.1.2."+portNo).equals("1")){
										if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.3.3.7.1.7."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.3.3.7.1.7."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.3.3.7.1.7."+portNo).equals("1")){
											if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.3.3.133.1.17."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.3.3.133.1.17."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.3.3.133.1.17."+portNo).equals("1")){
												linkStatus = true;	
											}else{
												linkStatus = false;	
											}
										}else{
											linkStatus = false;	
										}
									}else {
										linkStatus = false;	
									}
								}else{
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.2.3.8.1.2."+(portNo-1)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.2.3.8.1.2."+(portNo-1)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.2.3.8.1.2."+(portNo-1)).equals("1")){
										if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.2.3.8.1.7."+(portNo-1)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.2.3.8.1.7."+(portNo-1)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.2.3.8.1.7."+(portNo-1)).equals("1")){
											if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.2.3.16.1.5."+(portNo-1)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.2.3.16.1.5."+(portNo-1)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.2.3.16.1.5."+(portNo-1)).equals("1")){
												linkStatus = true;	
											}else{
												linkStatus = false;	
											}
										}else{
											linkStatus = false;	
										}
									}else{
										linkStatus = false;	
									}
								}
							}else if(lpc == 2){
								// With lpc 2, ports 0 and 1 read the ".3" subtree and port n from
								// 2 upward reads index n-2; for example, port 5 reads index 3.
								if(portNo == 0 || portNo == 1){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.3.3.7.1.2."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.3.3.7.1.2."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.3.3.7.1.2."+portNo).equals("1")){
										if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.3.3.7.1.7."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.3.3.7.1.7."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.3.3.7.1.7."+portNo).equals("1")){
											if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.3.3.133.1.17."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.3.3.133.1.17."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.3.3.133.1.17."+portNo).equals("1")){
												linkStatus = true;
											}else{
												linkStatus = false;	
											}
										}else{
											linkStatus = false;	
										}
									}else{
										linkStatus = false;	
									}
								}else{
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.2.3.8.1.2."+(portNo-2)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.2.3.8.1.2."+(portNo-2)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.2.3.8.1.2."+(portNo-2)).equals("1")){
										if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.2.3.8.1.7."+(portNo-2)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.2.3.8.1.7."+(portNo-2)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.2.3.8.1.7."+(portNo-2)).equals("1")){
											if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.2.3.16.1.5."+(portNo-2)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.2.3.16.1.5."+(portNo-2)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".3.2.2.3.16.1.5."+(portNo-2)).equals("1")){
												linkStatus = true;
											}else{
												linkStatus = false;	
											}
										}else{
											linkStatus = false;	
										}
									}else{
										linkStatus = false;	
									}
								}
							}
						}else if(portIdent.equals("msXTP10GTDM8DC") || portIdent.equals("msXTP10GTDM8GE") || portIdent.equals("msXTP10G8GEC")){
							// Only lpc 2 is handled for these modules, with ports 0 and 1 in the
							// ".3" subtree and the rest rebased by 2. Any other lpc stays true.
							if(lpc == 2){
								if(portNo == 0 || portNo == 1){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".27.2.3.3.7.1.2."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".27.2.3.3.7.1.2."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".27.2.3.3.7.1.2."+portNo).equals("1")){
										if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".27.2.3.3.7.1.7."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".27.2.3.3.7.1.7."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".27.2.3.3.7.1.7."+portNo).equals("1")){
											if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".27.2.3.3.133.1.17."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".27.2.3.3.133.1.17."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".27.2.3.3.133.1.17."+portNo).equals("1")){
												linkStatus = true;
											}else{
												linkStatus = false;	
											}
										}else{
											linkStatus = false;	
										}
									}else{
										linkStatus = false;	
									}
								}else{
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".27.2.2.3.8.1.2."+(portNo-2)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".27.2.2.3.8.1.2."+(portNo-2)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".27.2.2.3.8.1.2."+(portNo-2)).equals("1")){
										if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".27.2.2.3.8.1.7."+(portNo-2)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".27.2.2.3.8.1.7."+(portNo-2)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".27.2.2.3.8.1.7."+(portNo-2)).equals("1")){
											if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".27.2.2.3.16.1.5."+(portNo-2)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".27.2.2.3.16.1.5."+(portNo-2)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".27.2.2.3.16.1.5."+(portNo-2)).equals("1")){
												linkStatus = true;
											}else{
												linkStatus = false;	
											}
										}else{
											linkStatus = false;	
										}
									}else{
										linkStatus = false;	
									}
								}
							}
						}else if(portIdent.equals("msXTP10G8MPC") || portIdent.equals("msXTP10G8MPLH") || portIdent.equals("msXTP10G8MPHC")){
							// Only lpc 2 is handled, with the same rebasing by 2 as the branch
							// above.
							if(lpc == 2){
								if(portNo == 0 || portNo == 1){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".47.2.3.3.7.1.2."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".47.2.3.3.7.1.2."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".47.2.3.3.7.1.2."+portNo).equals("1")){
										if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".47.2.3.3.7.1.7."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".47.2.3.3.7.1.7."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".47.2.3.3.7.1.7."+portNo).equals("1")){
											if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".47.2.3.3.133.1.17."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".47.2.3.3.133.1.17."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".47.2.3.3.133.1.17."+portNo).equals("1")){
												linkStatus = true;
											}else{
												linkStatus = false;	
											}
										}else{
											linkStatus = false;	
										}
									}else{
										linkStatus = false;	
									}
								}else{
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".47.2.2.3.8.1.2."+(portNo-2)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".47.2.2.3.8.1.2."+(portNo-2)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".47.2.2.3.8.1.2."+(portNo-2)).equals("1")){
										if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".47.2.2.3.8.1.7."+(portNo-2)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".47.2.2.3.8.1.7."+(portNo-2)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".47.2.2.3.8.1.7."+(portNo-2)).equals("1")){
											if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".47.2.2.3.16.1.5."+(portNo-2)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".47.2.2.3.16.1.5."+(portNo-2)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".47.2.2.3.16.1.5."+(portNo-2)).equals("1")){
												linkStatus = true;
											}else{
												linkStatus = false;	
											}
										}else{
											linkStatus = false;	
										}
									}else{
										linkStatus = false;	
									}
								}
							}
						}else if(portIdent.equals("msXTP10GTDM5") || portIdent.equals("msXTP10GTDM5T")){
							// Port 0 reads the ".3" subtree; port n from 1 upward reads index n-1
							// in the ".2" subtree.
							if(portNo == 0){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".26.2.3.3.7.1.2."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".26.2.3.3.7.1.2."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".26.2.3.3.7.1.2."+portNo).equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".26.2.3.3.7.1.7."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".26.2.3.3.7.1.7."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".26.2.3.3.7.1.7."+portNo).equals("1")){
										if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".26.2.3.3.133.1.17."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".26.2.3.3.133.1.17."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".26.2.3.3.133.1.17."+portNo).equals("1")){
											linkStatus = true;
										}else{
											linkStatus = false;	
										}
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}else{
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".26.2.2.3.8.1.2."+(portNo-1)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".26.2.2.3.8.1.2."+(portNo-1)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".26.2.2.3.8.1.2."+(portNo-1)).equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".26.2.2.3.8.1.7."+(portNo-1)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".26.2.2.3.8.1.7."+(portNo-1)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".26.2.2.3.8.1.7."+(portNo-1)).equals("1")){
										if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".26.2.2.3.16.1.5."+(portNo-1)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".26.2.2.3.16.1.5."+(portNo-1)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".26.2.2.3.16.1.5."+(portNo-1)).equals("1")){
											linkStatus = true;
										}else{
											linkStatus = false;	
										}
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}
						}else if(portIdent.equals("msXTP10GTDM4") || portIdent.equals("msXTP10GTDM4T") || portIdent.equals("msXTP10GTD")){
							// Only lpc 1 is handled, with port 0 in the ".3" subtree and the rest
							// rebased by 1. Any other lpc stays true.
							if(lpc == 1){
								if(portNo == 0){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".18.2.3.3.7.1.2."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".18.2.3.3.7.1.2."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".18.2.3.3.7.1.2."+portNo).equals("1")){
										if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".18.2.3.3.7.1.7."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".18.2.3.3.7.1.7."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".18.2.3.3.7.1.7."+portNo).equals("1")){
											if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".18.2.3.3.133.1.17."+portNo) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".18.2.3.3.133.1.17."+portNo) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".18.2.3.3.133.1.17."+portNo).equals("1")){
												linkStatus = true;
											}else{
												linkStatus = false;	
											}
										}else{
											linkStatus = false;	
										}
									}else{
										linkStatus = false;	
									}
								}else{
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".18.2.2.3.8.1.2."+(portNo-1)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".18.2.2.3.8.1.2."+(portNo-1)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".18.2.2.3.8.1.2."+(portNo-1)).equals("1")){
										if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".18.2.2.3.8.1.7."+(portNo-1)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".18.2.2.3.8.1.7."+(portNo-1)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".18.2.2.3.8.1.7."+(portNo-1)).equals("1")){
											if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".18.2.2.3.16.1.5."+(portNo-1)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".18.2.2.3.16.1.5."+(portNo-1)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".18.2.2.3.16.1.5."+(portNo-1)).equals("1")){
												linkStatus = true;
											}else{
												linkStatus = false;	
											}
										}else{
											linkStatus = false;	
										}
									}else{
										linkStatus = false;	
									}
								}
							}
						}else if(portIdent.equals("msXTP4G43R")){
							// Even ports map to the ".2" subtree at portNo/2 and odd ports to the
							// ".3" subtree at (portNo-1)/2. For example, port 4 reads ".2" index 2
							// and port 5 reads ".3" index 2. Ports above 7 stay true. Reassigning
							// portNo here does not affect any later check, because the method
							// returns at the end of this loop iteration.
							if(portNo == 0 || portNo == 2 || portNo == 4 || portNo == 6){
								portNo = portNo/2;
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".25.2.2.3.8.1.2."+(portNo)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".25.2.2.3.8.1.2."+(portNo)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".25.2.2.3.8.1.2."+(portNo)).equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".25.2.2.3.8.1.7."+(portNo)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".25.2.2.3.8.1.7."+(portNo)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".25.2.2.3.8.1.7."+(portNo)).equals("1")){
										if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".25.2.2.3.16.1.5."+(portNo)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".25.2.2.3.16.1.5."+(portNo)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".25.2.2.3.16.1.5."+(portNo)).equals("1")){
											linkStatus = true;	
										}else{
											linkStatus = false;	
										}
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}else if(portNo == 1 || portNo == 3 || portNo == 5 || portNo == 7){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".25.2.3.3.12.1.2."+((portNo-1)/2)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".25.2.3.3.12.1.2."+((portNo-1)/2)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".25.2.3.3.12.1.2."+((portNo-1)/2)).equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".25.2.3.3.12.1.7."+((portNo-1)/2)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".25.2.3.3.12.1.7."+((portNo-1)/2)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".25.2.3.3.12.1.7."+((portNo-1)/2)).equals("1")){
										if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".25.2.3.3.20.1.5."+((portNo-1)/2)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".25.2.3.3.20.1.5."+((portNo-1)/2)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".25.2.3.3.20.1.5."+((portNo-1)/2)).equals("1")){
											linkStatus = true;	
										}else{
											linkStatus = false;	
										}
									}else{
										linkStatus = false;	
									}
								}else {
									linkStatus = false;	
								}
							}
						}else if(portIdent.equals("msXTP16G43R")){
							// Same even/odd split as the branch above, under its own subtree.
							if(portNo == 0 || portNo == 2 || portNo == 4 || portNo == 6){
								portNo = portNo/2;
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".77.2.2.3.8.1.2."+(portNo)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".77.2.2.3.8.1.2."+(portNo)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".77.2.2.3.8.1.2."+(portNo)).equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".77.2.2.3.8.1.7."+(portNo)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".77.2.2.3.8.1.7."+(portNo)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".77.2.2.3.8.1.7."+(portNo)).equals("1")){
										if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".77.2.2.3.16.1.5."+(portNo)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".77.2.2.3.16.1.5."+(portNo)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".77.2.2.3.16.1.5."+(portNo)).equals("1")){
											linkStatus = true;
										}else{
											linkStatus = false;
										}
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}else if(portNo == 1 || portNo == 3 || portNo == 5 || portNo == 7){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".77.2.3.3.12.1.2."+((portNo-1)/2)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".77.2.3.3.12.1.2."+((portNo-1)/2)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".77.2.3.3.12.1.2."+((portNo-1)/2)).equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".77.2.3.3.12.1.7."+((portNo-1)/2)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".77.2.3.3.12.1.7."+((portNo-1)/2)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".77.2.3.3.12.1.7."+((portNo-1)/2)).equals("1")){
										if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".77.2.3.3.20.1.5."+((portNo-1)/2)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".77.2.3.3.20.1.5."+((portNo-1)/2)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".77.2.3.3.20.1.5."+((portNo-1)/2)).equals("1")){
											linkStatus = true;
										}else{
											linkStatus = false;
										}
									}else{
										linkStatus = false;	
									}
								}else {
									linkStatus = false;	
								}
							}
						}else if(portIdent.equals("msXTP2G5TDM3")){
							// portNo is shifted up by one before matching. Original ports 1 and 2
							// become ".2" indexes 0 and 1, original port 0 becomes ".2" index 2,
							// and original ports 3 and 4 become ".3" indexes 0 and 1. Any other
							// port stays true.
							portNo = portNo+1;
							if(portNo == 2 || portNo == 3){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".13.2.2.3.8.1.2."+(portNo-2)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".13.2.2.3.8.1.2."+(portNo-2)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".13.2.2.3.8.1.2."+(portNo-2)).equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".13.2.2.3.8.1.7."+(portNo-2)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".13.2.2.3.8.1.7."+(portNo-2)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".13.2.2.3.8.1.7."+(portNo-2)).equals("1")){
										if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".13.2.2.3.16.1.5."+(portNo-2)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".13.2.2.3.16.1.5."+(portNo-2)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".13.2.2.3.16.1.5."+(portNo-2)).equals("1")){
											linkStatus = true;	
										}else{
											linkStatus = false;	
										}
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}else if(portNo == 1){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".13.2.2.3.8.1.2."+(2)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".13.2.2.3.8.1.2."+(2)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".13.2.2.3.8.1.2."+(2)).equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".13.2.2.3.8.1.7."+(2)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".13.2.2.3.8.1.7."+(2)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".13.2.2.3.8.1.7."+(2)).equals("1")){
										if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".13.2.2.3.16.1.5."+(2)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".13.2.2.3.16.1.5."+(2)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".13.2.2.3.16.1.5."+(2)).equals("1")){
											linkStatus = true;	
										}else{
											linkStatus = false;	
										}
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}else if(portNo == 4 || portNo == 5){
								portNo = portNo-4;
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".13.2.3.3.4.1.2."+(portNo)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".13.2.3.3.4.1.2."+(portNo)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".13.2.3.3.4.1.2."+(portNo)).equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".13.2.3.3.4.1.7."+(portNo)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".13.2.3.3.4.1.7."+(portNo)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".13.2.3.3.4.1.7."+(portNo)).equals("1")){
										if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".13.2.3.3.160.1.5."+(portNo)) && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".13.2.3.3.160.1.5."+(portNo)) != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".13.2.3.3.160.1.5."+(portNo)).equals("1")){
											linkStatus = true;	
										}else{
											linkStatus = false;	
										}
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}
						}else if(portIdent.equals("msXTPOAB") || portIdent.equals("msXTPoab") || portIdent.equals("msXTPOAB-E")  || portIdent.equals("msXTPOAB-EO") || portIdent.equals("PMOAB-E")){
							// Ports 0 and 2 share one module-wide key; all other ports are
							// reported without link.
							if(portNo == 0 || portNo == 2){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".23.2.2.3.35.4.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".23.2.2.3.35.4.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".23.2.2.3.35.4.0").equals("1")){
									linkStatus = true;
								}else{
									linkStatus = false;	
								}
							}else{
								linkStatus = false;
							}
						}else if(portIdent.equals("msXTPOABP-E") || portIdent.equals("msXTPOABP-EO") || portIdent.equals("msXTPOABP-LC")){
							// Port 0 reads a ".2" key and port 1 a ".3" key; all other ports are
							// reported without link.
							if(portNo == 0){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".9.2.2.3.35.4.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".9.2.2.3.35.4.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".9.2.2.3.35.4.0").equals("1")){
									linkStatus = true;
								}else{
									linkStatus = false;	
								}
							}else if(portNo == 1){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".9.2.3.3.43.4.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".9.2.3.3.43.4.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".9.2.3.3.43.4.0").equals("1")){
									linkStatus = true;
								}else{
									linkStatus = false;	
								}
							}else{
								linkStatus = false;
							}
							
						}else if(portIdent.equals("msXTPOABP")  || portIdent.equals("msXTPoabp") || portIdent.equals("pm_oabp")){
							// Ports 0 to 3 all read the same key, so they always agree; higher
							// ports are reported without link.
							if(portNo == 0 || portNo == 2){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".9.2.2.3.35.4.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".9.2.2.3.35.4.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".9.2.2.3.35.4.0").equals("1")){
									linkStatus = true;
								}else{
									linkStatus = false;	
								}
							}else if(portNo == 1 || portNo == 3){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".9.2.2.3.35.4.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".9.2.2.3.35.4.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".9.2.2.3.35.4.0").equals("1")){
									linkStatus = true;
								}else{
									linkStatus = false;	
								}
							}else{
								linkStatus = false;
							}
						}else if(portIdent.equals("msXTPLPM1")){
							// Ports 0 and 1 each need two keys at indexes 0 and 1 respectively.
							// Port 2 is always reported with link, and higher ports without.
							if(portNo == 0){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".2.3.2.32.1.2.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".2.3.2.32.1.2.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".2.3.2.32.1.2.0").equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".2.3.2.32.1.4.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".2.3.2.32.1.4.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".2.3.2.32.1.4.0").equals("1")){
										linkStatus = true;
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}else if(portNo == 1){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".2.3.2.32.1.2.1") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".2.3.2.32.1.2.1") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".2.3.2.32.1.2.1").equals("1")){
									if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".2.3.2.32.1.4.1") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".2.3.2.32.1.4.1") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".2.3.2.32.1.4.1").equals("1")){
										linkStatus = true;
									}else{
										linkStatus = false;	
									}
								}else{
									linkStatus = false;	
								}
							}else if(portNo == 2){
								linkStatus = true;
							}else{
								linkStatus = false;
							}
						}else if(portIdent.equals("msXTPOAB-17")){
							// Port 0 reads a ".3" key and port 1 a ".2" key; higher ports are
							// reported without link.
							if(portNo == 0){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".61.2.3.3.43.4.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".61.2.3.3.43.4.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".61.2.3.3.43.4.0").equals("1")){
									linkStatus = true;
								}else{
									linkStatus = false;	
								}
							}else if(portNo == 1){
								if(hashMapSNMPData.containsKey("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".61.2.2.3.35.4.0") && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".61.2.2.3.35.4.0") != null && hashMapSNMPData.get("slot"+(moduleNo+1)+"_.1.3.6.1.4.1."+entOid+".61.2.2.3.35.4.0").equals("1")){
									linkStatus = true;
								}else{
									linkStatus = false;	
								}
							}else{
								linkStatus = false;
							}
						}else if(portIdent.equals("msXTPETH")){
							//port has no link support
							linkStatus = false;
						}else if(portIdent.equals("msXTPOAIL")){
							//port has no link support
							linkStatus = false;
						}
					}
					// The method returns after the first row whose slot matches, whether or not
					// its identity was recognised. Any later rows for the same slot are never
					// consulted. If no row matches, control falls through to the final return of
					// the default true.
					return linkStatus;
				}
			}
		}else if(hashMapSNMPData != null && (deviceType == SNMP_SWITCH_EXPERT_6TX || deviceType == SNMP_SWITCH_EXPERT_8TX_OLD || deviceType == SNMP_SWITCH_EXPERT_8TX || deviceType == SNMP_SWITCH_EXPERT_16TX)){
			// Link is evaluated only when the port state key equals "1". If the state is missing
			// or has another value, the result stays true.
			if(hashMapSNMPData.containsKey("swPortStatState."+(portNo+1)) && hashMapSNMPData.get("swPortStatState."+(portNo+1)).equals("1")){
				if(hashMapSNMPData.containsKey("swPortStatLink."+(portNo+1)) && hashMapSNMPData.get("swPortStatLink."+(portNo+1)).equals("1")){
					linkStatus = true;
				}else{
					linkStatus = false;
				}
			}
		}else if(hashMapSNMPData != null && deviceType == SNMP_SWITCH_MS453522M){
			// A missing state counts as enabled, and only a value containing "Disable" disables
			// the port. Link is a substring match on "up", so a missing link key means no link.
			boolean portEnabled = hashMapSNMPData.get("ms453522mPortStatusPortState."+(portNo+1)) == null || hashMapSNMPData.get("ms453522mPortStatusPortState."+(portNo+1)).indexOf("Disable") == -1;
			boolean portLink = hashMapSNMPData.get("ms453522mPortStatusLink."+(portNo+1)) != null && hashMapSNMPData.get("ms453522mPortStatusLink."+(portNo+1)).indexOf("up") != -1;
			if(portEnabled && portLink){
				linkStatus = true;
			}else{
				linkStatus = false;
			}
		}else if(hashMapSNMPData != null && deviceType == SNMP_SWITCH_MS400834M){
			// Both the enabled key and the link key must be present and equal "1"; a missing key
			// gives false.
			boolean portEnabled = hashMapSNMPData.get(".1.3.6.1.2.1.2.2.1.7."+(portNo+1)) != null && hashMapSNMPData.get(".1.3.6.1.2.1.2.2.1.7."+(portNo+1)).equals("1");
			boolean portLink = hashMapSNMPData.get(".1.3.6.1.2.1.2.2.1.8."+(portNo+1)) != null && hashMapSNMPData.get(".1.3.6.1.2.1.2.2.1.8."+(portNo+1)).equals("1");
			if(portEnabled && portLink){
				linkStatus = true;
			}else{
				linkStatus = false;
			}
		}else if(hashMapSNMPData != null && deviceType == SNMP_SWITCH_MS653410MX){
			// The interface index is portNo+1; port 0 reads index 1. Anything other than "1",
			// including a missing key, gives false.
			int ifIndex = portNo+1;
			if(getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.2.2.1.8."+ifIndex) && getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.2.2.1.8."+ifIndex).equals("1")){
				linkStatus = true;
			}else{
				linkStatus = false;
			}
		}else if(hashMapSNMPData != null && (deviceType == SNMP_SWITCH_UTEPO_MS400980M || deviceType == SNMP_SWITCH_UTEPO_MS657308PMX || deviceType == SNMP_SWITCH_UTEPO_L2_IND_8x1G_RJ_2x1G_SFP || deviceType == SNMP_SWITCH_UTEPO_L2_DESK_8x1G_RJ_2x1G_SFP || deviceType == SNMP_SWITCH_UTEPO_MS400981M || deviceType == SNMP_SWITCH_UTEPO_MS400990M)){
			// Same one-based index rule as the branch above; anything other than "1" gives false.
			int ifIndex = portNo+1;
			if(getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.2.2.1.8."+ifIndex) && getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.2.2.1.8."+ifIndex).equals("1")){
				linkStatus = true;
			}else{
				linkStatus = false;
			}
		}else if(deviceType == SWITCH_SELVEVIO_UDP){
			// The port number is passed one-based. The boolean is turned into "ON"/"OFF" and back,
			// so exactly one of the two branches below always applies.
			String linkRes = Switch.getPortLink_Status(this, getUdpData("M", "ARTNO"), portNo+1) ? "ON" : "OFF";
			if(linkRes.equals("ON")){
				linkStatus = true;
			}else if(linkRes.equals("OFF")){
				linkStatus = false;
			}
		}else if(deviceType == SWITCH_SELVEVIO_XML){
			try{
				// If the stored "port_status" frame check fails, the port is reported without link
				// and no XML is read.
				if(!checkDeviceXmlDataFrame("port_status")){
					linkStatus = false;
					return linkStatus;
				}
				try{
					// Unlike the other branches, the zero-based portNo is passed unchanged. Any
					// exception from the lookup, or a null value on equals, is caught as no link
					// without being logged.
					String value = XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(this, "port_status", XmlHandler.xpath_status_port_status_link_up, portNo);
					return value.equals("1");
				}catch(Exception e){
					linkStatus = false;
					return linkStatus;
				}
			}catch(Exception e){
				// Only exceptions raised outside the inner lookup reach this catch and are logged.
				NmpLogManager.getLogManager().debugLog(e);
				linkStatus = false;
				return linkStatus;
			}
		}else if(deviceType == SWITCH_SELVEVIO_G7){
			try{
				// Ports are matched on a one-based "portNo" field inside the "list" array.
				JsonNode portsStatusJsonNode = JsonHandler.getJsonHandler().getDeviceJsonNode(this, "/api/v1/port/basic/status");
				if(portsStatusJsonNode != null && portsStatusJsonNode.has("list")){
					JsonNode portsStatusListJsonNode = portsStatusJsonNode.get("list");
					if(portsStatusListJsonNode != null && portsStatusListJsonNode.isArray()){
						Iterator<JsonNode> elementsList = portsStatusListJsonNode.elements();
						while(elementsList.hasNext()){
							JsonNode portStatusListJsonNode = elementsList.next();
							if(portStatusListJsonNode.has("portNo") && portStatusListJsonNode.get("portNo").asInt() == portNo+1 && portStatusListJsonNode.has("linkUp")){
								// Only the first element matching the port is used. A non-boolean
								// "linkUp" value reads as false.
								return portStatusListJsonNode.get("linkUp").asBoolean(false);
							}
						}
					}
				}
				// No matching element, or no usable list, leaves the default true.
				return linkStatus;
			}catch(Exception e){
				NmpLogManager.getLogManager().debugLog(e);
				linkStatus = false;
				return linkStatus;
			}
		}else if(deviceType == SWITCH_SELVEVIO_G6s){
			try{
				// Ports are matched on a one-based "port" field inside the "ports" array.
				JsonNode portsStatusJsonNode = JsonHandler.getJsonHandler().getDeviceJsonNode(this, "/api/v1/ports/basic/status");
				if(portsStatusJsonNode != null && portsStatusJsonNode.has("ports")){
					JsonNode portsStatusListJsonNode = portsStatusJsonNode.get("ports");
					if(portsStatusListJsonNode != null && portsStatusListJsonNode.isArray()){
						Iterator<JsonNode> elementsList = portsStatusListJsonNode.elements();
						while(elementsList.hasNext()){
							JsonNode portStatusListJsonNode = elementsList.next();
							if(portStatusListJsonNode.has("port") && portStatusListJsonNode.get("port").asInt() == portNo+1 && portStatusListJsonNode.has("status")){
								// Only an exact status string counts as link; a missing or
								// non-text status reads as "" and gives false.
								return portStatusListJsonNode.get("status").asText("").equals("PORTS_STATUS_STATUS_UP");
							}
						}
					}
				}
				return linkStatus;
			}catch(Exception e){
				NmpLogManager.getLogManager().debugLog(e);
				linkStatus = false;
				return linkStatus;
			}
		}else if(deviceType == LMMP_DEVICE){
			// The slot is passed one-based and the port zero-based, as received.
			linkStatus = checkLmmpModuleLinkStatus(nodeId, unitId, moduleNo+1, portNo);
		}else if(deviceType == SNMP_NON_SELVEVIO){
			// Same one-based interface index and "1" rule as the other generic SNMP branches.
			int ifIndex = portNo+1;
			if(getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.2.2.1.8."+ifIndex) && getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.2.2.1.8."+ifIndex).equals("1")){
				linkStatus = true;
			}else{
				linkStatus = false;
			}
		}
		// Reached by every branch that does not return early. Device types matching no branch get
		// the default true.
		return linkStatus;
	}

    /**
     * Used to indicate the latest device alarm status; cleared when the global alarm is confirmed
     */
    private transient boolean deviceAlarmIndicator = false;

    /**
     * Checks whether an SFP is present on the given module and port.
     * @param moduleNo module (slot) index
     * @param portNo port index on the module
     */
    public boolean checkDeviceSfpPresence(int moduleNo, int portNo) {
        // Starts false and stays false for every device type, module name or port number that no
        // branch below handles.
        boolean link = false;

        // take the hashMap Data of the current device
        HashMap<String, String> deviceHashMapDataSNMP = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(deviceAddress)
                .getDeviceHashMapDataSNMP();
        // For these SNMP types, presence means only that some extended-port row names this slot
        // and port. No status value is read.
        if (deviceType == DeviceTypeAndStatus.SNMP_14 || deviceType == DeviceTypeAndStatus.SNMP_28
                || deviceType == DeviceTypeAndStatus.SNMP_2 || deviceType == DeviceTypeAndStatus.SNMP_3) {
            // Rows 1 to 168 inclusive are scanned. A slot/port pair stored in a higher row is
            // never found.
            for (int i = 1; i <= 168; i++) {
                // Both values are compared as decimal strings, so moduleNo 3 matches only the
                // exact text "3". Here module and port numbers are used as given, not shifted by
                // one as in the modular branches.
                if (deviceHashMapDataSNMP != null
                        && deviceHashMapDataSNMP.containsKey("extPortSlotId." + i)
                        && deviceHashMapDataSNMP.get("extPortSlotId." + i).equals(moduleNo + "")) {
                    if (deviceHashMapDataSNMP != null
                            && deviceHashMapDataSNMP.containsKey("extPortNumber." + i)
                            && deviceHashMapDataSNMP.get("extPortNumber." + i).equals(portNo + "")) {
                        link = true;
                        // The first matching row settles the answer.
                        break;
                    }
                }
            }
        } else if (deviceHashMapDataSNMP != null && deviceType == DeviceTypeAndStatus.GIGA100_1HU) {
            // Declared outside the loop, so a name or port count found in row 0 is still set when
            // row 1 is examined, even if row 1 lacks that column.
            String slotName = "";
            int slotPortNo = -1;
            // Only slot-table rows 0 and 1 are examined for this type.
            for (int i = 0; i <= 1; i++) {
                // The slot table holds 1-based slot numbers, so moduleNo 0 matches the value "1".
                if (deviceHashMapDataSNMP.containsKey(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.1.2.1.1.2." + i)
                        && deviceHashMapDataSNMP.get(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.1.2.1.1.2." + i) != null
                        && deviceHashMapDataSNMP.get(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.1.2.1.1.2." + i).equals((moduleNo + 1) + "")) {
                    if (deviceHashMapDataSNMP.containsKey(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.1.2.1.1.3." + i)
                            && deviceHashMapDataSNMP.get(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.1.2.1.1.3." + i) != null) {
                        // Column 3 of the matched row gives the module name that selects the key
                        // layout below.
                        slotName = deviceHashMapDataSNMP.get(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.1.2.1.1.3." + i);
                    }

                    if (deviceHashMapDataSNMP.containsKey(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.1.2.1.1.5." + i)
                            && deviceHashMapDataSNMP.get(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.1.2.1.1.5." + i) != null) {
                        try {
                            // A non-integer value is ignored and leaves slotPortNo at whatever it
                            // held before, which may be a value left over from row 0.
                            slotPortNo = Integer.parseInt(deviceHashMapDataSNMP.get(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.1.2.1.1.5." + i));
                        } catch (Exception e) {
                        }
                    }

                    // Both the name and a parsed port count are needed. Otherwise no key is read
                    // and link keeps its current value.
                    if (!slotName.equals("") && slotPortNo != -1) {
                        // Only these module names are handled for this type; any other name leaves
                        // link unchanged. The loop does not return after a match, so if both rows
                        // carry the module number, the second row decides.
                        if (slotName.equals("RM_10010MP") || slotName.equals("msXTP100G10MP-RM") || slotName.equals("msXTP100G10MP")) {
                            // Port 0 is read from the .54.2.3.3.24.1 table at index 0. Every other
                            // port comes from .54.2.2.3.8.1.
                            if (portNo == 0) {
                                // Slot-scoped keys carry the prefix "slot", the 1-based slot
                                // number and an underscore, so moduleNo 1 gives "slot2_".
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".54.2.3.3.24.1.7.0")
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".54.2.3.3.24.1.7.0") != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".54.2.3.3.24.1.7.0").equals("1")) {

                                    // Both column 7 and column 2 must read "1". Either one missing
                                    // or different gives false.
                                    if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".54.2.3.3.24.1.2.0")
                                            && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".54.2.3.3.24.1.2.0") != null
                                            && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".54.2.3.3.24.1.2.0").equals("1")) {
                                        link = true;
                                    } else
                                        link = false;
                                } else
                                    link = false;
                            } else {
                                // Ports from 1 upward map to index portNo - 1, so portNo 4 reads
                                // index 3. The same two-column rule as for port 0 applies.
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".54.2.2.3.8.1.7." + (portNo - 1))
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".54.2.2.3.8.1.7." + (portNo - 1)) != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".54.2.2.3.8.1.7." + (portNo - 1)).equals("1")) {
                                    if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".54.2.2.3.8.1.2." + (portNo - 1))
                                            && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".54.2.2.3.8.1.2." + (portNo - 1)) != null
                                            && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".54.2.2.3.8.1.2." + (portNo - 1)).equals("1")) {
                                        link = true;
                                    } else
                                        link = false;

                                } else
                                    link = false;
                            }
                        }
                    }
                }
            }
        } else if (deviceType == DeviceTypeAndStatus.GIGA10_SMALL || deviceType == DeviceTypeAndStatus.GIGA10_SMALL_8SLOT || deviceType == DeviceTypeAndStatus.GIGA10_BIG_6HU || deviceType == DeviceTypeAndStatus.GIGA10_BIG_7HU || deviceType == DeviceTypeAndStatus.GIGA100_1HU) {
            // These hold values from the matched row only, because the method returns at the end
            // of that row.
            String slotName = "";
            int slotPortNo = -1;
            // Slot-table rows 0 to 24 are scanned.
            for (int i = 0; i < 25; i++) {
                // As above, the stored slot number is 1-based, so moduleNo 4 matches "5".
                if (deviceHashMapDataSNMP.containsKey(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.1.2.1.1.2." + i)
                        && deviceHashMapDataSNMP.get(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.1.2.1.1.2." + i) != null
                        && deviceHashMapDataSNMP.get(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.1.2.1.1.2." + i).equals((moduleNo + 1) + "")) {
                    if (deviceHashMapDataSNMP.containsKey(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.1.2.1.1.3." + i)
                            && deviceHashMapDataSNMP.get(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.1.2.1.1.3." + i) != null) {
                        slotName = deviceHashMapDataSNMP.get(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.1.2.1.1.3." + i);
                    }
                    if (deviceHashMapDataSNMP.containsKey(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.1.2.1.1.5." + i)
                            && deviceHashMapDataSNMP.get(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.1.2.1.1.5." + i) != null) {
                        try {
                            // A value that is not an integer is swallowed and slotPortNo stays -1.
                            // The slot is then treated as unknown, no key is read, and the method
                            // returns false for this module.
                            slotPortNo = Integer.parseInt(deviceHashMapDataSNMP.get(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.1.2.1.1.5." + i));
                        } catch (Exception e) {
                        }

                    }

                    // Without both a name and a port count no key is read. link stays false, and
                    // the return after this block still ends the search.
                    if (!slotName.equals("") && slotPortNo != -1) {
                        // Each name selects an OID subtree under entOid, and every presence value
                        // must equal the string "1". A port number that a name's branch does not
                        // cover leaves link false.
                        if (slotName.equals("msXTP2G53R")) {
                            // Port 1 and port 0 come from different tables, .21.2.3.3.7 and
                            // .21.2.2.3.8, each read at index 0.
                            if (portNo == 1) {
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".21.2.3.3.7.1.0")
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".21.2.3.3.7.1.0") != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".21.2.3.3.7.1.0").equals("1")) {
                                    link = true;
                                } else
                                    link = false;
                            } else if (portNo == 0) {
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".21.2.2.3.8.1.0")
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".21.2.2.3.8.1.0") != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".21.2.2.3.8.1.0").equals("1")) {
                                    link = true;
                                } else
                                    link = false;
                            }
                        } else if (slotName.equals("msXTPO6006MP")) {
                            // Ports 0 to 5 use .70.2.2.3.8 indexed by portNo. Higher ports use
                            // .70.2.3.3.24 starting at index 0.
                            if (portNo <= 5) {
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".70.2.2.3.8.1.2." + portNo)
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".70.2.2.3.8.1.2." + portNo) != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".70.2.2.3.8.1.2." + portNo).equals("1")) {
                                    link = true;
                                } else
                                    link = false;
                            } else {
                                // portNo 7 reads index 1.
                                int indx = portNo - 6;
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".70.2.3.3.24.1.2." + indx)
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".70.2.3.3.24.1.2." + indx) != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".70.2.3.3.24.1.2." + indx).equals("1")) {
                                    link = true;
                                } else
                                    link = false;
                            }

                        } else if (slotName.equals("msXTP20020E40MA")) {
                            // ports 2, 5, 8 and 11 never report an SFP
                            if (portNo <= 19) {
                                // The remaining ports up to 19 use portNo itself as the index in
                                // .69.2.2.3.8.
                                if (portNo == 2 || portNo == 5 || portNo == 8 || portNo == 11)
                                    link = false;
                                else if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".69.2.2.3.8.1.2." + portNo)
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".69.2.2.3.8.1.2." + portNo) != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".69.2.2.3.8.1.2." + portNo).equals("1")) {
                                    link = true;
                                } else
                                    link = false;
                            } else {
                                // Ports from 20 use .69.2.3.3.40 starting at index 0, so portNo 21
                                // reads index 1.
                                int indx = portNo - 20;
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".69.2.3.3.40.1.2." + indx)
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".69.2.3.3.40.1.2." + indx) != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".69.2.3.3.40.1.2." + indx).equals("1")) {
                                    link = true;
                                } else
                                    link = false;
                            }

                        } else if (slotName.equals("msXTP200G20MPF-PM")) {
                            // Same split at 20 as the module above, under subtree .87, with no
                            // excluded ports.
                            if (portNo <= 19) {
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".87.2.2.3.8.1.2." + portNo)
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".87.2.2.3.8.1.2." + portNo) != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".87.2.2.3.8.1.2." + portNo).equals("1")) {
                                    link = true;
                                } else
                                    link = false;
                            } else {
                                // portNo 20 reads index 0.
                                int indx = portNo - 20;
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".87.2.3.3.40.1.2." + indx)
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".87.2.3.3.40.1.2." + indx) != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".87.2.3.3.40.1.2." + indx).equals("1")) {
                                    link = true;
                                } else
                                    link = false;
                            }
                        } else if (slotName.equals("PM_100G-AGG") || slotName.equals("msXTP100G-AGG")) {
                            // Ports 0 to 9 use portNo as the index. Every port from 10 upward
                            // reads the single index 0 entry of .91.2.3.3.40, so all of those
                            // ports share one answer.
                            if (portNo <= 9) {
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".91.2.2.3.8.1.2." + portNo)
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".91.2.2.3.8.1.2." + portNo) != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".91.2.2.3.8.1.2." + portNo).equals("1")) {
                                    link = true;
                                } else
                                    link = false;
                            } else {
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".91.2.3.3.40.1.2.0")
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".91.2.3.3.40.1.2.0") != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".91.2.3.3.40.1.2.0").equals("1")) {
                                    link = true;
                                } else
                                    link = false;
                            }
                        } else if (slotName.equals("msXTPCRYPTO")) {
                            // Same split at 10 as the aggregation module, under subtree .96.
                            if (portNo <= 9) {
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".96.2.2.3.8.1.2." + portNo)
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".96.2.2.3.8.1.2." + portNo) != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".96.2.2.3.8.1.2." + portNo).equals("1")) {
                                    link = true;
                                } else
                                    link = false;
                            } else {
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".96.2.3.3.40.1.2.0")
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".96.2.3.3.40.1.2.0") != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".96.2.3.3.40.1.2.0").equals("1")) {
                                    link = true;
                                } else
                                    link = false;
                            }
                        } else if (slotName.equals("msXTPCRYPTO-E100-PM")) {

                            // Only ports 0 and 1 are indexed. Any higher port reads the index 0
                            // entry of .101.2.3.3.40.
                            if (portNo <= 1) {

                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".101.2.2.3.8.1.2." + portNo)
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".101.2.2.3.8.1.2." + portNo) != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".101.2.2.3.8.1.2." + portNo).equals("1")) {
                                    link = true;
                                } else

                                    link = false;
                            } else {
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".101.2.3.3.40.1.2.0")
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".101.2.3.3.40.1.2.0") != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".101.2.3.3.40.1.2.0").equals("1")) {

                                    link = true;
                                } else

                                    link = false;
                            }

                        } else if (slotName.equals("PM_200FRS02") || slotName.equals("msXTP200FRS02")) {
                            // Same layout as the module above, under subtree .90. Ports 0 and 1
                            // are read by index, and all others share index 0 of .90.2.3.3.40.
                            if (portNo <= 1) {
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".90.2.2.3.8.1.2." + portNo)
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".90.2.2.3.8.1.2." + portNo) != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".90.2.2.3.8.1.2." + portNo).equals("1")) {
                                    link = true;
                                } else
                                    link = false;
                            } else if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".90.2.3.3.40.1.2.0")
                                    && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".90.2.3.3.40.1.2.0") != null
                                    && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".90.2.3.3.40.1.2.0").equals("1")) {
                                link = true;
                            } else
                                link = false;
                        } else if (slotName.equals("msXTP10GTDM4V")) {
                            // Ports 0 and 1 come from .32.2.3.3.7. Only port 6 is read from
                            // .32.2.2.3.8, using 6 itself as the index. Ports 2 to 5 and above 6
                            // give false.
                            if (portNo == 0 || portNo == 1) {
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".32.2.3.3.7.1.2." + portNo)
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".32.2.3.3.7.1.2." + portNo) != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".32.2.3.3.7.1.2." + portNo).equals("1")) {
                                    link = true;
                                } else
                                    link = false;
                            } else if (portNo == 6) {
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".32.2.2.3.8.1.2." + portNo)
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".32.2.2.3.8.1.2." + portNo) != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".32.2.2.3.8.1.2." + portNo).equals("1")) {
                                    link = true;
                                } else
                                    link = false;
                            }
                        } else if (slotName.equals("msXTP10GTDM2")) {
                            // Ports 0 and 1 come from .50.2.3.3.7. Every other port reads the same
                            // index 0 entry of .50.2.2.3.8.
                            if (portNo == 0 || portNo == 1) {
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".50.2.3.3.7.1.2." + portNo)
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".50.2.3.3.7.1.2." + portNo) != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".50.2.3.3.7.1.2." + portNo).equals("1")) {
                                    link = true;
                                } else
                                    link = false;
                            } else if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".50.2.2.3.8.1.2.0")
                                    && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".50.2.2.3.8.1.2.0") != null
                                    && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".50.2.2.3.8.1.2.0").equals("1")) {
                                link = true;
                            } else
                                link = false;
                        } else if (slotName.equals("msXTP10GLH") || slotName.equals("msXTP10GVLH") || slotName.equals("msXTPC10G") || slotName.equals("msXTPC10GHC")) {

                            // Port 1 reads .10.2.2.3.8.1.0 and port 0 reads .10.2.3.3.7.1.0. These
                            // keys have no column-2 component.
                            if (portNo == 1) {
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".10.2.2.3.8.1.0")
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".10.2.2.3.8.1.0") != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".10.2.2.3.8.1.0").equals("1")) {
                                    link = true;
                                } else
                                    link = false;

                            } else if (portNo == 0) {
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".10.2.3.3.7.1.0")
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".10.2.3.3.7.1.0") != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".10.2.3.3.7.1.0").equals("1")) {

                                    link = true;
                                } else
                                    link = false;
                            }


                        } else if (slotName.equals("msXTPOTDR-PM") || slotName.equals("PM_OTDR")) {

                            // Both ports come from .95.2.3.3.24, with portNo as the index.
                            if (portNo == 0) {
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".95.2.3.3.24.1.2.0")
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".95.2.3.3.24.1.2.0") != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".95.2.3.3.24.1.2.0").equals("1")) {
                                    link = true;
                                } else
                                    link = false;

                            } else if (portNo == 1) {
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".95.2.3.3.24.1.2.1")
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".95.2.3.3.24.1.2.1") != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".95.2.3.3.24.1.2.1").equals("1")) {

                                    link = true;
                                } else
                                    link = false;
                            }

                        } else if (slotName.equals("msXTP1G2TDM4")) {
                            // Port 4 is the only port read from .16.2.3.3.7. All other ports use
                            // portNo, unshifted, as the index into .16.2.2.3.8.
                            if (portNo == 4) {
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".16.2.3.3.7.1.2.0")
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".16.2.3.3.7.1.2.0") != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".16.2.3.3.7.1.2.0").equals("1")) {
                                    link = true;
                                } else
                                    link = false;
                            } else if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".16.2.2.3.8.1.2." + portNo)
                                    && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".16.2.2.3.8.1.2." + portNo) != null
                                    && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".16.2.2.3.8.1.2." + portNo).equals("1")) {
                                link = true;
                            } else
                                link = false;
                        } else if (slotName.equals("msXTP10GRR") || slotName.equals("msXTP10GRRT")) {
                            // Port 0 reads the .8.2.3.3.7 table and port 1 reads the .8.2.2.3.8
                            // table.
                            if (portNo == 0) {
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".8.2.3.3.7.1.0")
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".8.2.3.3.7.1.0") != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".8.2.3.3.7.1.0").equals("1")) {
                                    link = true;
                                } else
                                    link = false;
                            } else if (portNo == 1) {
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".8.2.2.3.8.1.0")
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".8.2.2.3.8.1.0") != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".8.2.2.3.8.1.0").equals("1")) {
                                    link = true;
                                } else
                                    link = false;
                            }
                        } else if (slotName.equals("msXTP8GRR")) {
                            // Same port-to-table pairing as msXTP10GRR, under subtree .48.
                            if (portNo == 0) {
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".48.2.3.3.7.1.0")
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".48.2.3.3.7.1.0") != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".48.2.3.3.7.1.0").equals("1")) {
                                    link = true;
                                } else
                                    link = false;
                            } else if (portNo == 1) {
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".48.2.2.3.8.1.0")
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".48.2.2.3.8.1.0") != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".48.2.2.3.8.1.0").equals("1")) {
                                    link = true;
                                } else
                                    link = false;
                            }
                        } else if (slotName.equals("msXTPOSC")) {
                            // This pairing is the reverse of the RR modules: port 1 reads
                            // .14.2.3.3.7 and port 0 reads .14.2.2.3.8.
                            if (portNo == 1) {
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".14.2.3.3.7.1.0")
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".14.2.3.3.7.1.0") != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".14.2.3.3.7.1.0").equals("1")) {
                                    link = true;
                                } else
                                    link = false;
                            } else if (portNo == 0) {
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".14.2.2.3.8.1.0")
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".14.2.2.3.8.1.0") != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".14.2.2.3.8.1.0").equals("1")) {
                                    link = true;
                                } else
                                    link = false;
                            }
                        } else if (slotName.equals("msXTP10GTDMXC") || slotName.equals("msXTP10GTDM8") || slotName.equals("msXTP10GTDM8T") || slotName.equals("msXTP10GD")) {
                            // slotPortNo gives how many leading ports are read from .3.2.3.3.7.
                            // Later ports are shifted down by that count into .3.2.2.3.8. Counts
                            // other than 1 and 2 give false.
                            if (slotPortNo == 1) {
                                // With one leading port, port 0 reads .3.2.3.3.7 and portNo 3
                                // reads index 2 of .3.2.2.3.8.
                                if (portNo == 0) {
                                    if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".3.2.3.3.7.1.2." + portNo)
                                            && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".3.2.3.3.7.1.2." + portNo) != null
                                            && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".3.2.3.3.7.1.2." + portNo).equals("1")) {
                                        link = true;
                                    } else
                                        link = false;
                                } else if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".3.2.2.3.8.1.2." + (portNo - 1))
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".3.2.2.3.8.1.2." + (portNo - 1)) != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".3.2.2.3.8.1.2." + (portNo - 1)).equals("1")) {
                                    link = true;
                                } else
                                    link = false;
                            } else if (slotPortNo == 2) {
                                // With two leading ports, ports 0 and 1 use portNo as index and
                                // portNo 5 reads index 3 of .3.2.2.3.8.
                                if (portNo == 0 || portNo == 1) {
                                    if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".3.2.3.3.7.1.2." + portNo)
                                            && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".3.2.3.3.7.1.2." + portNo) != null
                                            && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".3.2.3.3.7.1.2." + portNo).equals("1")) {
                                        link = true;
                                    } else
                                        link = false;
                                } else if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".3.2.2.3.8.1.2." + (portNo - 2))
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".3.2.2.3.8.1.2." + (portNo - 2)) != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".3.2.2.3.8.1.2." + (portNo - 2)).equals("1")) {

                                    link = true;
                                } else
                                    link = false;
                            }
                        } else if (slotName.equals("msXTP10GTDM8DC") || slotName.equals("msXTP10GTDM8GE") || slotName.equals("msXTP10G8GEC")) {
                            // Only a slotPortNo of 2 is handled for these names. Ports 0 and 1
                            // read .27.2.3.3.7 and later ports are shifted down by 2. With any
                            // other count link stays false.
                            if (slotPortNo == 2) {
                                if (portNo == 0 || portNo == 1) {
                                    if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".27.2.3.3.7.1.2." + portNo)
                                            && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".27.2.3.3.7.1.2." + portNo) != null
                                            && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".27.2.3.3.7.1.2." + portNo).equals("1")) {
                                        link = true;
                                    } else
                                        link = false;
                                } else if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".27.2.2.3.8.1.2." + (portNo - 2))
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".27.2.2.3.8.1.2." + (portNo - 2)) != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".27.2.2.3.8.1.2." + (portNo - 2)).equals("1")) {

                                    link = true;
                                } else
                                    link = false;
                            }
                        } else if (slotName.equals("msXTP10G8MPC") || slotName.equals("msXTP10G8MPLH") || slotName.equals("msXTP10G8MPHC")) {
                            // Same rule as the module above, under subtree .47. For example,
                            // portNo 4 reads index 2 of .47.2.2.3.8.
                            if (slotPortNo == 2) {
                                if (portNo == 0 || portNo == 1) {
                                    if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".47.2.3.3.7.1.2." + portNo)
                                            && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".47.2.3.3.7.1.2." + portNo) != null
                                            && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".47.2.3.3.7.1.2." + portNo).equals("1")) {
                                        link = true;
                                    } else
                                        link = false;
                                } else if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".47.2.2.3.8.1.2." + (portNo - 2))
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".47.2.2.3.8.1.2." + (portNo - 2)) != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".47.2.2.3.8.1.2." + (portNo - 2)).equals("1")) {

                                    link = true;
                                } else
                                    link = false;
                            }
                        } else if (slotName.equals("msXTP10GTDM5") || slotName.equals("msXTP10GTDM5T")) {
                            // There is no slotPortNo test here. Port 0 always reads .26.2.3.3.7,
                            // and portNo n from 1 reads index n - 1 of .26.2.2.3.8.
                            if (portNo == 0) {
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".26.2.3.3.7.1.2." + portNo)
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".26.2.3.3.7.1.2." + portNo) != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".26.2.3.3.7.1.2." + portNo).equals("1")) {
                                    link = true;
                                } else
                                    link = false;

                            } else {
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".26.2.2.3.8.1.2." + (portNo - 1))
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".26.2.2.3.8.1.2." + (portNo - 1)) != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".26.2.2.3.8.1.2." + (portNo - 1)).equals("1")) {

                                    link = true;
                                } else
                                    link = false;
                            }
                        } else if (slotName.equals("msXTP10GTDM4") || slotName.equals("msXTP10GTDM4T") || slotName.equals("msXTP10GTD")) {

                            // Only a slotPortNo of 1 is handled. Port 0 reads .18.2.3.3.7 and
                            // portNo n reads index n - 1 of .18.2.2.3.8.
                            if (slotPortNo == 1) {
                                if (portNo == 0) {
                                    if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".18.2.3.3.7.1.2." + portNo)
                                            && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".18.2.3.3.7.1.2." + portNo) != null
                                            && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".18.2.3.3.7.1.2." + portNo).equals("1")) {
                                        link = true;
                                    } else
                                        link = false;

                                } else if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".18.2.2.3.8.1.2." + (portNo - 1))
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".18.2.2.3.8.1.2." + (portNo - 1)) != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".18.2.2.3.8.1.2." + (portNo - 1)).equals("1")) {

                                    link = true;
                                } else
                                    link = false;
                            }
                        } else if (slotName.equals("msXTP4G43R")) {
                            // even ports and odd ports are read from different tables
                            if (portNo == 0 || portNo == 2 || portNo == 4 || portNo == 6) {
                                // Even ports map to index portNo / 2, so port 6 reads index 3.
                                int indx = portNo / 2;
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".25.2.2.3.8.1.2." + indx)
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".25.2.2.3.8.1.2." + indx) != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".25.2.2.3.8.1.2." + indx).equals("1")) {
                                    link = true;
                                } else
                                    link = false;
                            } else if (portNo == 1 || portNo == 3 || portNo == 5 || portNo == 7) {
                                // Odd ports map to (portNo - 1) / 2 in .25.2.3.3.12, so port 5
                                // reads index 2. Ports above 7 give false.
                                int indx = (portNo - 1) / 2;
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".25.2.3.3.12.1.2." + indx)
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".25.2.3.3.12.1.2." + indx) != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".25.2.3.3.12.1.2." + indx).equals("1")) {
                                    link = true;
                                } else
                                    link = false;
                            }
                        } else if (slotName.equals("msXTP16G43R")) {
                            // Same even/odd mapping as msXTP4G43R, under subtree .77.
                            if (portNo == 0 || portNo == 2 || portNo == 4 || portNo == 6) {
                                int indx = portNo / 2;
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".77.2.2.3.8.1.2." + indx)
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".77.2.2.3.8.1.2." + indx) != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".77.2.2.3.8.1.2." + indx).equals("1")) {
                                    link = true;
                                } else
                                    link = false;
                            } else if (portNo == 1 || portNo == 3 || portNo == 5 || portNo == 7) {
                                int indx = (portNo - 1) / 2;
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".77.2.3.3.12.1.2." + indx)
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".77.2.3.3.12.1.2." + indx) != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".77.2.3.3.12.1.2." + indx).equals("1")) {
                                    link = true;
                                } else
                                    link = false;
                            }
                        } else if (slotName.equals("msXTP2G5TDM3")) {
                            // Shifts the port to 1-based for the tests below. Java passes the int
                            // by value, so the change stays inside this call and the caller's
                            // value is untouched.
                            portNo += 1;
                            // Original ports 1 and 2 (now 2 and 3) read indexes 0 and 1 of
                            // .13.2.2.3.8.
                            if (portNo == 2 || portNo == 3)
                            {
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".13.2.2.3.8.1.2." + (portNo - 2))
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".13.2.2.3.8.1.2." + (portNo - 2)) != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".13.2.2.3.8.1.2." + (portNo - 2)).equals("1")) {
                                    link = true;
                                } else
                                    link = false;
                            } else if (portNo == 1)
                            {
                                // Original port 0 (now 1) reads index 2 of the same table, after
                                // the two ports above.
                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".13.2.2.3.8.1.2." + (2))
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".13.2.2.3.8.1.2." + (2)) != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".13.2.2.3.8.1.2." + (2)).equals("1")) {
                                    link = true;
                                } else
                                    link = false;
                            } else if (portNo == 4 || portNo == 5) {
                                // Original ports 3 and 4 read indexes 0 and 1 of .13.2.3.3.4.
                                // Higher ports give false.
                                portNo = portNo - 4;

                                if (deviceHashMapDataSNMP.containsKey("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".13.2.3.3.4.1.2." + portNo)
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".13.2.3.3.4.1.2." + portNo) != null
                                        && deviceHashMapDataSNMP.get("slot" + (moduleNo + 1) + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".13.2.3.3.4.1.2." + portNo).equals("1")) {
                                    link = true;
                                } else
                                    link = false;
                            }


                        }
                    }
                    // only the first slot entry matching the module is evaluated
                    return link;
                }
            }
        }
        // Returns link as set by the SNMP and GIGA100_1HU branches. It is false when no slot row
        // in the general branch matches the module or the device type is not handled.
        return link;
    }

    public boolean isGlobalAlarmConfirmed() {
        return globalAlarmConfirmed;
    }

    /**
     * Confirming also clears deviceAlarmIndicator, while passing false leaves the indicator as it
     * was. Writing the public field directly skips this clearing.
     */
    public void setGlobalAlarmConfirmed(boolean globalAlarmConfirmed) {
        this.globalAlarmConfirmed = globalAlarmConfirmed;
        if (globalAlarmConfirmed) {
            deviceAlarmIndicator = false;
        }
    }

    /**
     * Cached fields start as "" so readers see an empty text instead of null until a branch fills
     * them.
     */
    private String mask = "";
    private String gateway = "";
    private String dhcp_mode = "";
    private String mac = "";
    private String article_no = "";
    private String serial_no = "";
    private String hw_ver = "";
    private String inv_str = "";
    private String firmware_ver = "";
    private String contact = "";
    private String location = "";
    /**
     * uptime, temperature and hostname are transient, so Java serialization does not write them.
     * After deserialization they hold null, not "", because field initializers do not run for a
     * Serializable class. They stay null until setCachedValues assigns them, and some branches
     * below never touch them.
     */
    private transient String uptime = "";
    private transient String temperature = "";

    /**
     * Fills the cached device fields (description, location, contact, MAC, versions, article
     * and serial numbers, addressing, uptime and temperature) from the data source that
     * matches the device type.
     */
    private void setCachedValues() {

        // Each UDP frame ("M", "L", "G") is checked on its own. Fields fed by a frame that is
        // absent keep their previous values instead of being cleared.
        if (deviceType == SWITCH_SELVEVIO_UDP) {
            // **********************************************************
            // UDP Section
            // **********************************************************
            if (checkDeviceUdpDataFrame("M")) {
                deviceDescription = getUdpData("M", "UDS");
                this.location = getUdpData("M", "LOCATION");
                this.contact = getUdpData("M", "CONTACT");

                this.inv_str = getUdpData("L", "IS");
                this.mac = getUdpData("M", "MAC");
                this.firmware_ver = getUdpData("M", "SREV");
                this.article_no = getUdpData("M", "ARTNO");
                this.serial_no = getUdpData("M", "SERNO");
                this.gateway = getUdpData("M", "GATE");
                this.mask = getUdpData("M", "MASK");
                // Only "1" counts as DHCP on. Any other value, including an empty one, is shown as
                // "off".
                this.dhcp_mode = getUdpData("M", "DHCP").equals("1") ? "on" : "off";
                this.temperature = getUdpData("M", "TEMP");
            }

            // The "L" frame supplies only the hardware version in this branch.
            if (checkDeviceUdpDataFrame("L")) {
                this.hw_ver = getUdpData("L", "HWS");
            }

            // The "G" frame supplies only the uptime, stored unformatted.
            if (checkDeviceUdpDataFrame("G")) {
                this.uptime = getUdpData("G", "UPT");
            }
        } else if (deviceType == SWITCH_SELVEVIO_XML && checkDeviceUdpDataFrame("Y")
                || deviceType == DeviceTypeAndStatus.LMMP_DEVICE && checkDeviceUdpDataFrame("Y")) {
            // Reached only for type 110 or LMMP devices that also have a "Y" UDP frame. && binds
            // tighter than ||, so the "Y" check applies to both alternatives. A type-110 device
            // without that frame falls through every branch and keeps its old values.
            try {
                // **********************************************************
                // XML Section
                // **********************************************************
                if (checkDeviceXmlDataFrame("snmp_config")) {

                    String value = XmlHandler.getXmlHandlerInstance().getValue_stax(this, "snmp_config",
                            XmlHandler.xpath_config_snmp_device_info_sys_location);
                    // A value absent from the XML is stored as "" so callers never see null.
                    this.location = value != null ? value : "";

                    value = XmlHandler.getXmlHandlerInstance().getValue_stax(this, "snmp_config",
                            XmlHandler.xpath_config_snmp_device_info_sys_contact);
                    this.contact = value != null ? value : "";
                }

                if (checkDeviceXmlDataFrame("system_config")) {
                    String value = XmlHandler.getXmlHandlerInstance().getValue_stax(this, "system_config",
                            XmlHandler.xpath_config_system_inventory);
                    this.inv_str = value != null ? value : "";

                    value = XmlHandler.getXmlHandlerInstance().getValue_stax(this, "snmp_config",
                            XmlHandler.xpath_config_snmp_device_info_sys_name);
                    this.deviceDescription = value != null ? value : "";

                }

                if (checkDeviceXmlDataFrame("system_status")) {
                    String value = XmlHandler.getXmlHandlerInstance().getValue_stax(this, "system_status",
                            XmlHandler.xpath_status_system_uptime);
                    // The XML uptime is a number of seconds, for example 3725 for 1 h 2 min 5 s. A
                    // non-numeric value makes Long.parseLong throw, which jumps to the catch
                    // below. Temperature, hostname and all the "Y" frame fields after this point
                    // are then left unchanged for this call.
                    this.uptime = value != null ? ApplicationLogic.formatSecondsIntoHHMMSS(Long.parseLong(value)) : "";

                    value = XmlHandler.getXmlHandlerInstance().getValue_stax(this, "system_status",
                            XmlHandler.xpath_status_system_temperature);
                    this.temperature = value != null ? value : "";
                }

                if (checkDeviceXmlDataFrame("ip_config")) {
                    String value = XmlHandler.getXmlHandlerInstance().getValue_stax(this, "ip_config",
                            XmlHandler.xpath_config_ip_hostname);
                    this.hostname = value != null ? value : "";
                }
                // **********************************************************
                // UDP Section
                // **********************************************************
                this.mac = getUdpData("Y", "MAC");
                this.hw_ver = getUdpData("Y", "HWVER");
                this.firmware_ver = getUdpData("Y", "FWVER");
                this.article_no = getUdpData("Y", "ARTNO");
                this.serial_no = getUdpData("Y", "SERNO");
                this.gateway = getUdpData("Y", "GATE");
                this.mask = getUdpData("Y", "MASK");

                // Maps the numeric DHCP code to text: "0" off, "1" on, "2" on with script. Any
                // other code is shown as "?" rather than guessed.
                String dhcpMode = getUdpData("Y", "DHCP");
                switch ( dhcpMode ) {
                    case "0":
                        this.dhcp_mode = "off";
                        break;
                    case "1":
                        this.dhcp_mode = "on";
                        break;
                    case "2":
                        this.dhcp_mode = "on with script";
                        break;
                    default:
                        this.dhcp_mode = "?";
                        break;
                }

            } catch (Exception ex) {
                // fall back to the name from the UDP frame
                this.deviceDescription = getUdpData("Y", "NAME");
            }

            // Placed after the try/catch so the ring data is refreshed even when reading the XML
            // frames failed.
            setG6_ring_data();
        }
        /** Switch with JSON resources */
        else if (deviceType == SWITCH_SELVEVIO_G7) {
            // Each JSON resource is read only when its frame is present. jsonNode is reused for
            // every resource, so each block must test it for null again.
            try {
                JsonNode jsonNode = null;

                if (checkDeviceJsonDataFrame("/api/v1/system/information/factory")) {
                    jsonNode = JsonHandler.getJsonHandler().resourceToJson(
                            getDeviceJsonByteArray("/api/v1/system/information/factory"));

                    // resourceToJson may yield null. The resource is then skipped and its fields
                    // keep their previous values.
                    if (jsonNode != null) {
                        // Jackson's get returns null for a missing field, and asText on that null
                        // throws. The outer catch then only logs, so one missing key skips every
                        // later field of this device type for this call.
                        this.article_no = jsonNode.get("articleNumber").asText();
                        this.mac = jsonNode.get("deviceMAC").asText();
                        this.serial_no = jsonNode.get("serialNumber").asText();
                        this.hw_ver = jsonNode.get("hardwareVersion").asText();
                        this.inv_str = jsonNode.get("inventory").asText();
                    }
                }

                if (checkDeviceJsonDataFrame("/api/v1/system/information/system-status")) {
                    jsonNode = JsonHandler.getJsonHandler().resourceToJson(
                            getDeviceJsonByteArray("/api/v1/system/information/system-status"));

                    if (jsonNode != null) {
                        this.temperature = jsonNode.get("temperature").asText();
                        // Uptime is shown formatted when formatting succeeds. If
                        // formatSecondsIntoHHMMSS throws, the raw text of the same field is stored
                        // instead.
                        try {
                            this.uptime = ApplicationLogic
                                    .formatSecondsIntoHHMMSS(jsonNode.get("uptime").asLong());
                        } catch (Exception ex) {
                            this.uptime = jsonNode.get("uptime").asText();
                        }
                    }
                }

                if (checkDeviceJsonDataFrame("/api/v1/system/information/firmware")) {
                    jsonNode = JsonHandler.getJsonHandler().resourceToJson(
                            getDeviceJsonByteArray("/api/v1/system/information/firmware"));

                    if (jsonNode != null) {
                        this.firmware_ver = jsonNode.get("runningVersion").asText();
                    }
                }

                if (checkDeviceJsonDataFrame("/api/v1/ip/v4/status")) {
                    jsonNode = JsonHandler.getJsonHandler().resourceToJson(
                            getDeviceJsonByteArray("/api/v1/ip/v4/status"));

                    if (jsonNode != null) {
                        // Gateway and mask come from the status resource, so they reflect the
                        // values currently in use. The DHCP mode below comes from the
                        // configuration resource.
                        this.gateway = jsonNode.get("dynamicGateway").asText();
                        this.mask = jsonNode.get("dynamicSubnetMask").asText();
                    }
                }

                if (checkDeviceJsonDataFrame("/api/v1/ip/v4/configuration")) {
                    jsonNode = JsonHandler.getJsonHandler().resourceToJson(
                            getDeviceJsonByteArray("/api/v1/ip/v4/configuration"));

                    if (jsonNode != null) {
                        // The dhcpMode text is stored exactly as the device sends it, without the
                        // on/off mapping the other branches apply.
                        this.dhcp_mode = jsonNode.get("dhcpMode").asText();
                    }
                }

                if (checkDeviceJsonDataFrame("/api/v1/ip/basic")) {
                    jsonNode = JsonHandler.getJsonHandler().resourceToJson(
                            getDeviceJsonByteArray("/api/v1/ip/basic"));

                    if (jsonNode != null) {
                        this.hostname = jsonNode.get("hostname").asText();
                    }
                }

                // Read last in this branch, so the SNMP sysName here overrides any earlier
                // description.
                if (checkDeviceJsonDataFrame("/api/v1/ui/snmp/configuration")) {
                    jsonNode = JsonHandler.getJsonHandler().resourceToJson(
                            getDeviceJsonByteArray("/api/v1/ui/snmp/configuration"));

                    if (jsonNode != null) {
                        this.location = jsonNode.get("sysLocation").asText();
                        this.contact = jsonNode.get("sysContact").asText();
                        this.deviceDescription = jsonNode.get("sysName").asText();
                    }
                }

            } catch (Exception ex) {
                // Failures are only logged at debug level. Fields set before the exception stay
                // set, and later ones keep their previous values.
                NmpLogManager.getLogManager().debugLog(ex);
            }
        }
        /** Device with JSON resources */
        else if (deviceType == SWITCH_SELVEVIO_G6s) {
            // Same pattern as type 112, but with this device's resource paths and field names. A
            // missing field or frame leaves the affected values unchanged.
            try {
                JsonNode jsonNode = null;

                if (checkDeviceJsonDataFrame("/api/v1/system/information")) {
                    jsonNode = JsonHandler.getJsonHandler()
                            .resourceToJson(getDeviceJsonByteArray("/api/v1/system/information"));

                    if (jsonNode != null) {
                        this.article_no = jsonNode.get("article").asText();
                        this.serial_no = jsonNode.get("serialNumber").asText();
                        this.temperature = jsonNode.get("cpuTemperature").asText();
                        // Uptime and temperature are stored as the device sends them; nothing here
                        // formats them.
                        this.uptime = jsonNode.get("upTime").asText();
                        this.firmware_ver = jsonNode.get("softwareVersion").asText();
                    }
                }

                if (checkDeviceJsonDataFrame("/api/v1/system/hardware/configuration")) {
                    jsonNode = JsonHandler.getJsonHandler()
                            .resourceToJson(getDeviceJsonByteArray("/api/v1/system/hardware/configuration"));

                    if (jsonNode != null) {
                        this.mac = jsonNode.get("macAddress").asText();
                    }
                }

                if (checkDeviceJsonDataFrame("/api/v1/system/configuration")) {
                    jsonNode = JsonHandler.getJsonHandler()
                            .resourceToJson(getDeviceJsonByteArray("/api/v1/system/configuration"));

                    if (jsonNode != null) {
                        this.inv_str = jsonNode.get("inventory").asText();
                    }
                }

                if (checkDeviceJsonDataFrame("/api/v1/userinterface/snmp/configuration")) {
                    jsonNode = JsonHandler.getJsonHandler()
                            .resourceToJson(getDeviceJsonByteArray("/api/v1/userinterface/snmp/configuration"));

                    if (jsonNode != null) {
                        this.deviceDescription = jsonNode.get("sysName").asText();
                        this.location = jsonNode.get("sysLocation").asText();
                        this.contact = jsonNode.get("sysContact").asText();
                    }
                }

                if (checkDeviceJsonDataFrame("/api/v1/system/ipaddress/hostname")) {
                    jsonNode = JsonHandler.getJsonHandler()
                            .resourceToJson(getDeviceJsonByteArray("/api/v1/system/ipaddress/hostname"));

                    if (jsonNode != null) {
                        this.hostname = jsonNode.get("hostname").asText();
                    }
                }

                if (checkDeviceJsonDataFrame("/api/v1/system/ipaddress/ipv4/configuration")) {
                    jsonNode = JsonHandler.getJsonHandler()
                            .resourceToJson(getDeviceJsonByteArray("/api/v1/system/ipaddress/ipv4/configuration"));

                    // The IPv4 settings are nested under "mainip". Without that member, DHCP mode,
                    // gateway and mask all keep their previous values.
                    if (jsonNode != null && jsonNode.has("mainip")) {
                        jsonNode = jsonNode.get("mainip");

                        if (jsonNode != null) {
                            // dhcpClient is stored as raw text, like dhcpMode for type 112.
                            this.dhcp_mode = jsonNode.get("dhcpClient").asText();
                            this.gateway = jsonNode.get("gw").asText();
                            this.mask = jsonNode.get("mask").asText();
                        }

                    }
                }

            } catch (Exception ex) {
                NmpLogManager.getLogManager().debugLog(ex);
            }
        } else if ((deviceType == DeviceTypeAndStatus.UDP_CONV_12_NEW
                || deviceType == DeviceTypeAndStatus.UDP_CONV_24_NEW) && checkDeviceUdpDataFrame("C0")) {
            // Parentheses make the "C0" frame check apply to both converter types. Unlike the "M"
            // frame, this frame also carries uptime.
            this.deviceDescription = getUdpData("C0", "NAME");
            this.location = getUdpData("C0", "LOCATION");
            this.contact = getUdpData("C0", "CONTACT");

            this.mac = getUdpData("C0", "MAC");
            this.firmware_ver = getUdpData("C0", "SREV");
            this.article_no = getUdpData("C0", "ARTNO");
            this.serial_no = getUdpData("C0", "SERNO");
            this.gateway = getUdpData("C0", "GATE");
            this.mask = getUdpData("C0", "MASK");
            this.uptime = getUdpData("C0", "UPT");
            // As in the "M" frame, only "1" means DHCP on.
            this.dhcp_mode = getUdpData("C0", "DHCP").equals("1") ? "on" : "off";
        } else if (deviceType != -1 && deviceType < 100) {
            // Most lookups below use this map. Some sections call getDeviceHashMapDataSNMP() on
            // this object instead, so those sections depend on that map being filled as well.
            HashMap<String, String> hashMapData = DeviceDataStorage.getDeviceDataContainer()
                    .getDeviceDataStorageEntry(deviceAddress).getDeviceHashMapDataSNMP();

            // With no SNMP data at all, every cached field keeps its previous value.
            if (hashMapData != null) {

                // The new converters report name, location and contact under symbolic keys. All
                // other SNMP types use the MIB-II OIDs sysName (.1.3.6.1.2.1.1.5.0), sysLocation
                // (.1.6.0) and sysContact (.1.4.0). A missing or null entry gives "".
                if (deviceType == DeviceTypeAndStatus.SNMP_CONV_12_NEW
                        || deviceType == DeviceTypeAndStatus.SNMP_CONV_24_NEW) {
                    // take device description and location
                    if (hashMapData != null && hashMapData.containsKey("deviceName.0")
                            && hashMapData.get("deviceName.0") != null)
                        deviceDescription = hashMapData.get("deviceName.0");
                    else
                        deviceDescription = "";

                    if (hashMapData != null && hashMapData.containsKey("deviceLocation.0")
                            && hashMapData.get("deviceLocation.0") != null)
                        this.location = hashMapData.get("deviceLocation.0");
                    else
                        this.location = "";

                    if (hashMapData != null && hashMapData.containsKey("deviceContact.0")
                            && hashMapData.get("deviceContact.0") != null)
                        this.contact = hashMapData.get("deviceContact.0");
                    else
                        this.contact = "";
                } else {
                    // take device description and location
                    if (hashMapData != null && hashMapData.containsKey(".1.3.6.1.2.1.1.5.0")
                            && hashMapData.get(".1.3.6.1.2.1.1.5.0") != null)
                        deviceDescription = hashMapData.get(".1.3.6.1.2.1.1.5.0");
                    else
                        deviceDescription = "";

                    if (hashMapData != null && hashMapData.containsKey(".1.3.6.1.2.1.1.6.0")
                            && hashMapData.get(".1.3.6.1.2.1.1.6.0") != null)
                        this.location = hashMapData.get(".1.3.6.1.2.1.1.6.0");
                    else
                        this.location = "";

                    if (hashMapData != null && hashMapData.containsKey(".1.3.6.1.2.1.1.4.0")
                            && hashMapData.get(".1.3.6.1.2.1.1.4.0") != null)
                        this.contact = hashMapData.get(".1.3.6.1.2.1.1.4.0");
                    else
                        this.contact = "";
                }

                // SNMP devices supply no inventory string, so a "-" placeholder is shown for every
                // SNMP type.
                this.inv_str = "-";

                // MAC source per type. An absent or null entry gives "", except for the 10G/100G
                // family and for unlisted types, which show "-".
                if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_MS453522M) {
                    if (hashMapData != null && hashMapData.containsKey("ms453522mHostMacAddress.0")
                            && hashMapData.get("ms453522mHostMacAddress.0") != null)
                        this.mac = hashMapData.get("ms453522mHostMacAddress.0");
                    else
                        this.mac = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_CONV_24_NEW
                        || deviceType == DeviceTypeAndStatus.SNMP_CONV_12_NEW) {
                    if (hashMapData != null && hashMapData.containsKey("agentMacAddress.0")
                            && hashMapData.get("agentMacAddress.0") != null)
                        this.mac = hashMapData.get("agentMacAddress.0");
                    else
                        this.mac = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_CONV_24_OLD
                        || deviceType == DeviceTypeAndStatus.SNMP_CONV_12_OLD) {
                    // .1.3.6.1.2.1.2.2.1.6.2 is the MIB-II ifPhysAddress of interface index 2.
                    if (hashMapData != null && hashMapData.containsKey(".1.3.6.1.2.1.2.2.1.6.2")
                            && hashMapData.get(".1.3.6.1.2.1.2.2.1.6.2") != null)
                        this.mac = hashMapData.get(".1.3.6.1.2.1.2.2.1.6.2");
                    else
                        this.mac = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_16TX
                        || deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_6TX
                        || deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX
                        || deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX_OLD) {
                    if (hashMapData != null && hashMapData.containsKey("swMacAddress.1")
                            && hashMapData.get("swMacAddress.1") != null)
                        this.mac = hashMapData.get("swMacAddress.1");
                    else
                        this.mac = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_2 || deviceType == DeviceTypeAndStatus.SNMP_3
                        || deviceType == DeviceTypeAndStatus.SNMP_14 || deviceType == DeviceTypeAndStatus.SNMP_28) {
                    if (hashMapData != null && hashMapData.containsKey(".1.3.6.1.2.1.2.2.1.6.2")
                            && hashMapData.get(".1.3.6.1.2.1.2.2.1.6.2") != null)
                        this.mac = hashMapData.get(".1.3.6.1.2.1.2.2.1.6.2");
                    else
                        this.mac = "";
                } else if (deviceType == DeviceTypeAndStatus.CWDM_8) {
                    if (hashMapData != null && hashMapData.containsKey(".1.3.6.1.2.1.2.2.1.6.2")
                            && hashMapData.get(".1.3.6.1.2.1.2.2.1.6.2") != null)
                        this.mac = hashMapData.get(".1.3.6.1.2.1.2.2.1.6.2");
                    else
                        this.mac = "";
                } else if (deviceType == DeviceTypeAndStatus.GIGA10_BIG_6HU
                        || deviceType == DeviceTypeAndStatus.GIGA10_BIG_7HU
                        || deviceType == DeviceTypeAndStatus.GIGA10_SMALL
                        || deviceType == DeviceTypeAndStatus.GIGA10_SMALL_8SLOT
                        || deviceType == DeviceTypeAndStatus.GIGA100_1HU) {
                    if (hashMapData != null && hashMapData.containsKey(".1.3.6.1.2.1.2.2.1.6.2")
                            && hashMapData.get(".1.3.6.1.2.1.2.2.1.6.2") != null)
                        this.mac = hashMapData.get(".1.3.6.1.2.1.2.2.1.6.2");
                    else
                        this.mac = "-";
                } else if (deviceType == DeviceTypeAndStatus.IP_MUX_1 || deviceType == DeviceTypeAndStatus.IP_MUX_4) {
                    if (hashMapData != null && hashMapData.containsKey("MAC")
                            && hashMapData.get("MAC") != null)
                        this.mac = hashMapData.get("MAC");
                    else
                        this.mac = "";
                } else if (deviceType == DeviceTypeAndStatus.GTDM_MUX_2 || deviceType == DeviceTypeAndStatus.GTDM_MUX_4
                        || deviceType == DeviceTypeAndStatus.GTDM_MUX_8) {
                    if (hashMapData != null && hashMapData.containsKey("MAC")
                            && hashMapData.get("MAC") != null)
                        this.mac = hashMapData.get("MAC");
                    else
                        this.mac = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_MS653410MX) {
                    if (hashMapData != null && hashMapData.containsKey(".1.3.6.1.4.1.3181.1.20.2.12.0")
                            && hashMapData.get(".1.3.6.1.4.1.3181.1.20.2.12.0") != null)
                        this.mac = hashMapData.get(".1.3.6.1.4.1.3181.1.20.2.12.0");
                    else
                        this.mac = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX) {
                    // These switches deliver the value as hex. It passes through
                    // UtepoHelper.convertHexToString with ":" as the separator before it is
                    // stored.
                    if (hashMapData != null && hashMapData.containsKey(".1.3.6.1.4.1.3181.10.120.5.2.1.2.0")
                            && hashMapData.get(".1.3.6.1.4.1.3181.10.120.5.2.1.2.0") != null)
                        this.mac = UtepoHelper.convertHexToString(
                                hashMapData.get(".1.3.6.1.4.1.3181.10.120.5.2.1.2.0"), ":");
                    else
                        this.mac = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_IND_8x1G_RJ_2x1G_SFP) {
                    if (hashMapData != null && hashMapData.containsKey(".1.3.6.1.4.1.3181.10.120.6.2.1.2.0")
                            && hashMapData.get(".1.3.6.1.4.1.3181.10.120.6.2.1.2.0") != null)
                        this.mac = UtepoHelper.convertHexToString(
                                hashMapData.get(".1.3.6.1.4.1.3181.10.120.6.2.1.2.0"), ":");
                    else
                        this.mac = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_DESK_8x1G_RJ_2x1G_SFP) {
                    if (hashMapData != null && hashMapData.containsKey(".1.3.6.1.4.1.3181.10.120.4.2.1.2.0")
                            && hashMapData.get(".1.3.6.1.4.1.3181.10.120.4.2.1.2.0") != null)
                        this.mac = UtepoHelper.convertHexToString(
                                hashMapData.get(".1.3.6.1.4.1.3181.10.120.4.2.1.2.0"), ":");
                    else
                        this.mac = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M) {
                    if (hashMapData != null && hashMapData.containsKey(".1.3.6.1.4.1.3181.10.120.2.2.1.2.0")
                            && hashMapData.get(".1.3.6.1.4.1.3181.10.120.2.2.1.2.0") != null)
                        this.mac = UtepoHelper.convertHexToString(
                                hashMapData.get(".1.3.6.1.4.1.3181.10.120.2.2.1.2.0"), ":");
                    else
                        this.mac = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M) {
                    if (hashMapData != null && hashMapData.containsKey(".1.3.6.1.4.1.3181.10.120.5.2.1.2.0")
                            && hashMapData.get(".1.3.6.1.4.1.3181.10.120.5.2.1.2.0") != null)
                        this.mac = UtepoHelper.convertHexToString(
                                hashMapData.get(".1.3.6.1.4.1.3181.10.120.5.2.1.2.0"), ":");
                    else
                        this.mac = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M) {
                    if (hashMapData != null && hashMapData.containsKey(".1.3.6.1.4.1.3181.10.120.1.2.1.2.0")
                            && hashMapData.get(".1.3.6.1.4.1.3181.10.120.1.2.1.2.0") != null)
                        this.mac = UtepoHelper.convertHexToString(
                                hashMapData.get(".1.3.6.1.4.1.3181.10.120.1.2.1.2.0"), ":");
                    else
                        this.mac = "";
                } else {
                    // SNMP types without a known MAC source show "-".
                    this.mac = "-";
                }
                // **********************************************************************************************//

                if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_MS453522M) {
                    this.hw_ver = "-";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_16TX
                        || deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_6TX
                        || deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX
                        || deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX_OLD) {
                    this.hw_ver = "-";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_2 || deviceType == DeviceTypeAndStatus.SNMP_3
                        || deviceType == DeviceTypeAndStatus.SNMP_14 || deviceType == DeviceTypeAndStatus.SNMP_28) {
                    this.hw_ver = "-";
                } else if (deviceType == DeviceTypeAndStatus.GIGA10_BIG_6HU
                        || deviceType == DeviceTypeAndStatus.GIGA10_BIG_7HU
                        || deviceType == DeviceTypeAndStatus.GIGA10_SMALL
                        || deviceType == DeviceTypeAndStatus.GIGA10_SMALL_8SLOT
                        || deviceType == DeviceTypeAndStatus.GIGA100_1HU) {
                    // The hardware inventory under entOid ".7.6.1.0" is one multi-line text block.
                    // Part number and serial number are both cut out of it by searching for their
                    // labels.
                    if (getDeviceHashMapDataSNMP() != null
                            && getDeviceHashMapDataSNMP()
                                    .containsKey(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid
                                            + ".7.6.1.0")) {
                        // The vendor name is rewritten in its three casings before the label
                        // search. replaceAll treats its first argument as a regular expression,
                        // which is harmless here because these words contain no metacharacters.
                        String hwInv = getDeviceHashMapDataSNMP()
                                .get(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.6.1.0")
                                .replaceAll("ekinops", "SELVEVIO").replaceAll("Ekinops", "SELVEVIO")
                                .replaceAll("EKINOPS", "SELVEVIO");

                        if (hwInv != null) {
                            // search 'Part Number'
                            String start_search = "Part Number";
                            int start = hwInv.indexOf(start_search);
                            if (start != -1) {
                                // Keeps the text between the end of the label and the next newline
                                // after it. The label's line must end in '\n'. Otherwise indexOf
                                // returns -1 and substring throws an exception that nothing in
                                // this branch catches.
                                hwInv = hwInv.substring(start + start_search.length(),
                                        hwInv.indexOf("\n", start + start_search.length()));
                                // Strips every colon and every space, including those inside the
                                // value. For example, "Part Number : Rev A 12\n" yields "RevA12",
                                // not "Rev A 12".
                                hwInv = hwInv.replaceAll(":", "").replaceAll(" ", "");
                                this.hw_ver = hwInv;
                            } else
                                this.hw_ver = "-";
                        } else
                            this.hw_ver = "-";
                    } else
                        this.hw_ver = "-";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_CONV_24_OLD
                        || deviceType == DeviceTypeAndStatus.SNMP_CONV_12_OLD) {
                    this.hw_ver = "-";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_CONV_24_NEW
                        || deviceType == DeviceTypeAndStatus.SNMP_CONV_12_NEW) {
                    this.hw_ver = "-";
                } else if (deviceType == DeviceTypeAndStatus.CWDM_8) {
                    this.hw_ver = "-";
                } else if (deviceType == DeviceTypeAndStatus.IP_MUX_1 || deviceType == DeviceTypeAndStatus.IP_MUX_4) {
                    this.hw_ver = "-";
                } else if (deviceType == DeviceTypeAndStatus.GTDM_MUX_2 || deviceType == DeviceTypeAndStatus.GTDM_MUX_4
                        || deviceType == DeviceTypeAndStatus.GTDM_MUX_8) {
                    this.hw_ver = "-";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_MS653410MX) {
                    if (hashMapData != null && hashMapData.containsKey(".1.3.6.1.4.1.3181.1.20.2.11.1.0")
                            && hashMapData.get(".1.3.6.1.4.1.3181.1.20.2.11.1.0") != null)
                        this.hw_ver = hashMapData.get(".1.3.6.1.4.1.3181.1.20.2.11.1.0");
                    else
                        this.hw_ver = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX) {
                    if (hashMapData != null && hashMapData.containsKey(".1.3.6.1.4.1.3181.10.120.5.2.1.4.0")
                            && hashMapData.get(".1.3.6.1.4.1.3181.10.120.5.2.1.4.0") != null)
                        this.hw_ver = UtepoHelper.convertHexToString(
                                hashMapData.get(".1.3.6.1.4.1.3181.10.120.5.2.1.4.0"), ":");
                    else
                        this.hw_ver = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_IND_8x1G_RJ_2x1G_SFP) {
                    if (hashMapData != null && hashMapData.containsKey(".1.3.6.1.4.1.3181.10.120.6.2.1.4.0")
                            && hashMapData.get(".1.3.6.1.4.1.3181.10.120.6.2.1.4.0") != null)
                        this.hw_ver = UtepoHelper.convertHexToString(
                                hashMapData.get(".1.3.6.1.4.1.3181.10.120.6.2.1.4.0"), ":");
                    else
                        this.hw_ver = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_DESK_8x1G_RJ_2x1G_SFP) {
                    if (hashMapData != null && hashMapData.containsKey(".1.3.6.1.4.1.3181.10.120.4.2.1.4.0")
                            && hashMapData.get(".1.3.6.1.4.1.3181.10.120.4.2.1.4.0") != null)
                        this.hw_ver =
                                UtepoHelper.convertHexToString(hashMapData.get(".1.3.6.1.4.1.3181.10.120.4.2.1.4.0"), ":");
                    else
                        this.hw_ver = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M) {
                    if (hashMapData != null && hashMapData.containsKey(".1.3.6.1.4.1.3181.10.120.1.2.1.4.0")
                            && hashMapData.get(".1.3.6.1.4.1.3181.10.120.1.2.1.4.0") != null)
                        this.hw_ver = UtepoHelper.convertHexToString(
                                hashMapData.get(".1.3.6.1.4.1.3181.10.120.1.2.1.4.0"), ":");
                    else
                        this.hw_ver = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M
                        || deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M) {
                    if (hashMapData != null && hashMapData.containsKey(".1.3.6.1.4.1.3181.10.120.5.2.1.4.0")
                            && hashMapData.get(".1.3.6.1.4.1.3181.10.120.5.2.1.4.0") != null)
                        this.hw_ver = UtepoHelper.convertHexToString(
                                hashMapData.get(".1.3.6.1.4.1.3181.10.120.5.2.1.4.0"), ":");
                    else
                        this.hw_ver = "";
                }
                // **********************************************************************************************//

                if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_MS453522M) {
                    if (hashMapData != null && hashMapData.containsKey("ms453522mFirmwareVersion.0")
                            && hashMapData.get("ms453522mFirmwareVersion.0") != null)
                        this.firmware_ver = hashMapData.get("ms453522mFirmwareVersion.0");
                    else
                        this.firmware_ver = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_16TX
                        || deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_6TX
                        || deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX
                        || deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX_OLD) {
                    if (hashMapData != null && hashMapData.containsKey("swFwVer.1")
                            && hashMapData.get("swFwVer.1") != null)
                        this.firmware_ver = hashMapData.get("swFwVer.1");
                    else
                        this.firmware_ver = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_2 || deviceType == DeviceTypeAndStatus.SNMP_3
                        || deviceType == DeviceTypeAndStatus.SNMP_14 || deviceType == DeviceTypeAndStatus.SNMP_28) {
                    if (hashMapData != null && hashMapData.containsKey("agentVersion.0")
                            && hashMapData.get("agentVersion.0") != null)
                        this.firmware_ver = hashMapData.get("agentVersion.0");
                    else
                        this.firmware_ver = "";
                } else if (deviceType == DeviceTypeAndStatus.GIGA10_BIG_6HU
                        || deviceType == DeviceTypeAndStatus.GIGA10_BIG_7HU
                        || deviceType == DeviceTypeAndStatus.GIGA10_SMALL
                        || deviceType == DeviceTypeAndStatus.GIGA10_SMALL_8SLOT
                        || deviceType == DeviceTypeAndStatus.GIGA100_1HU) {
                    // Firmware comes from a second inventory block, ".7.6.2.0", labelled "Active
                    // Release Name". A missing block or label gives "" here, while the hardware
                    // and serial lookups give "-".
                    if (getDeviceHashMapDataSNMP() != null
                            && getDeviceHashMapDataSNMP()
                                    .containsKey(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid
                                            + ".7.6.2.0")) {
                        String swInv = getDeviceHashMapDataSNMP()
                                .get(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.6.2.0")
                                .replaceAll("ekinops", "SELVEVIO").replaceAll("Ekinops", "SELVEVIO")
                                .replaceAll("EKINOPS", "SELVEVIO");
                        if (swInv != null) {
                            // search 'Active Release Name'
                            String start_search = "Active Release Name";
                            int start = swInv.indexOf(start_search);
                            if (start != -1) {
                                // Same cut as for the part number: from after the label to the
                                // next '\n', then colons and spaces are removed. For example,
                                // "Active Release Name: 5.2 b3\n" gives "5.2b3".
                                swInv = swInv.substring(start + start_search.length(),
                                        swInv.indexOf("\n", start + start_search.length()));
                                swInv = swInv.replaceAll(":", "").replaceAll(" ", "");
                                this.firmware_ver = swInv;
                            } else
                                this.firmware_ver = "";
                        } else
                            this.firmware_ver = "";
                    } else
                        this.firmware_ver = "";
                } else if (deviceType == DeviceTypeAndStatus.IP_MUX_1 || deviceType == DeviceTypeAndStatus.IP_MUX_4) {
                    if (hashMapData != null && hashMapData.containsKey("unitSoftwareRevision.0")
                            && hashMapData.get("unitSoftwareRevision.0") != null)
                        this.firmware_ver = hashMapData.get("unitSoftwareRevision.0");
                    else
                        this.firmware_ver = "";
                } else if (deviceType == DeviceTypeAndStatus.GTDM_MUX_2 || deviceType == DeviceTypeAndStatus.GTDM_MUX_4
                        || deviceType == DeviceTypeAndStatus.GTDM_MUX_8) {
                    if (hashMapData != null && hashMapData.containsKey("gtdmDeviceSoftwareRevision.0")
                            && hashMapData.get("gtdmDeviceSoftwareRevision.0") != null)
                        this.firmware_ver = hashMapData.get("gtdmDeviceSoftwareRevision.0");
                    else
                        this.firmware_ver = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_CONV_24_NEW
                        || deviceType == DeviceTypeAndStatus.SNMP_CONV_12_NEW) {
                    // Converter firmware values go through ConverterMibDataResolver together with
                    // their key name before display.
                    if (hashMapData != null && hashMapData.containsKey("agentFirmware.0")
                            && hashMapData.get("agentFirmware.0") != null)
                        this.firmware_ver = ConverterMibDataResolver
                                .multiPortConverterDataResolver(hashMapData.get("agentFirmware.0"), "agentFirmware.0");
                    else
                        this.firmware_ver = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_CONV_24_OLD
                        || deviceType == DeviceTypeAndStatus.SNMP_CONV_12_OLD) {
                    if (hashMapData != null && hashMapData.containsKey("agentVersion.0")
                            && hashMapData.get("agentVersion.0") != null)
                        this.firmware_ver = ConverterMibDataResolver
                                .multiPortConverterDataResolver(hashMapData.get("agentVersion.0"), "agentVersion.0");
                    else
                        this.firmware_ver = "";
                } else if (deviceType == DeviceTypeAndStatus.CWDM_8) {
                    if (hashMapData != null && hashMapData.containsKey("agentFirmware.0")
                            && hashMapData.get("agentFirmware.0") != null)
                        this.firmware_ver = hashMapData.get("agentFirmware.0");
                    else
                        this.firmware_ver = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_MS653410MX) {
                    if (hashMapData != null && hashMapData.containsKey(".1.3.6.1.4.1.3181.1.20.2.4.0")
                            && hashMapData.get(".1.3.6.1.4.1.3181.1.20.2.4.0") != null)
                        this.firmware_ver = hashMapData.get(".1.3.6.1.4.1.3181.1.20.2.4.0");
                    else
                        this.firmware_ver = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX) {
                    if (hashMapData != null && hashMapData.containsKey(".1.3.6.1.4.1.3181.10.120.5.2.1.3.0")
                            && hashMapData.get(".1.3.6.1.4.1.3181.10.120.5.2.1.3.0") != null)
                        this.firmware_ver = UtepoHelper.convertHexToString(
                                hashMapData.get(".1.3.6.1.4.1.3181.10.120.5.2.1.3.0"), ":");
                    else
                        this.firmware_ver = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_IND_8x1G_RJ_2x1G_SFP) {
                    if (hashMapData != null && hashMapData.containsKey(".1.3.6.1.4.1.3181.10.120.6.2.1.3.0")
                            && hashMapData.get(".1.3.6.1.4.1.3181.10.120.6.2.1.3.0") != null)
                        this.firmware_ver = UtepoHelper.convertHexToString(
                                hashMapData.get(".1.3.6.1.4.1.3181.10.120.6.2.1.3.0"), ":");
                    else
                        this.firmware_ver = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_DESK_8x1G_RJ_2x1G_SFP) {
                    if (hashMapData != null && hashMapData.containsKey(".1.3.6.1.4.1.3181.10.120.4.2.1.3.0")
                            && hashMapData.get(".1.3.6.1.4.1.3181.10.120.4.2.1.3.0") != null)
                        this.firmware_ver = UtepoHelper.convertHexToString(
                                hashMapData.get(".1.3.6.1.4.1.3181.10.120.4.2.1.3.0"), ":");
                    else
                        this.firmware_ver = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M) {
                    if (hashMapData != null && hashMapData.containsKey(".1.3.6.1.4.1.3181.10.120.1.2.1.3.0")
                            && hashMapData.get(".1.3.6.1.4.1.3181.10.120.1.2.1.3.0") != null)
                        this.firmware_ver = UtepoHelper.convertHexToString(
                                hashMapData.get(".1.3.6.1.4.1.3181.10.120.1.2.1.3.0"), ":");
                    else
                        this.firmware_ver = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M
                        || deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M) {
                    if (hashMapData != null && hashMapData.containsKey(".1.3.6.1.4.1.3181.10.120.5.2.1.3.0")
                            && hashMapData.get(".1.3.6.1.4.1.3181.10.120.5.2.1.3.0") != null)
                        this.firmware_ver = UtepoHelper.convertHexToString(
                                hashMapData.get(".1.3.6.1.4.1.3181.10.120.5.2.1.3.0"), ":");
                    else
                        this.firmware_ver = "";
                }
                // **********************************************************************************************//
                if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_MS453522M) {
                    this.article_no = "MS453522M";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_16TX
                        || deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_6TX
                        || deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX
                        || deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX_OLD) {
                    String art_no = "unknown";
                    // The exact type code selects the article number. A code outside 70 to 73
                    // leaves "unknown".
                    switch ( getDeviceType() ) {
                        case 70:
                            art_no = "MS651310M";
                            break;
                        case 71:
                            art_no = "MS651220PM-48";
                            break;
                        case 72:
                            art_no = "MS651230M";
                            break;
                        case 73:
                            art_no = "MS655166PM-48";
                            break;
                    }
                    this.article_no = art_no;
                } else if (deviceType == DeviceTypeAndStatus.SNMP_2 || deviceType == DeviceTypeAndStatus.SNMP_3
                        || deviceType == DeviceTypeAndStatus.SNMP_14 || deviceType == DeviceTypeAndStatus.SNMP_28) {
                    if (hashMapData != null && hashMapData.containsKey("agentArtNo.0")
                            && hashMapData.get("agentArtNo.0") != null)
                        this.article_no = hashMapData.get("agentArtNo.0");
                    else
                        this.article_no = "";
                } else if (deviceType == DeviceTypeAndStatus.GIGA10_BIG_6HU
                        || deviceType == DeviceTypeAndStatus.GIGA10_BIG_7HU
                        || deviceType == DeviceTypeAndStatus.GIGA10_SMALL
                        || deviceType == DeviceTypeAndStatus.GIGA10_SMALL_8SLOT
                        || deviceType == DeviceTypeAndStatus.GIGA100_1HU) {
                    this.article_no = "MS430520M";
                } else if (deviceType == DeviceTypeAndStatus.IP_MUX_1 || deviceType == DeviceTypeAndStatus.IP_MUX_4) {
                    if (hashMapData != null && hashMapData.containsKey("ARTNO") && hashMapData.get("ARTNO") != null)
                        this.article_no = hashMapData.get("ARTNO");
                    else
                        this.article_no = "";
                } else if (deviceType == DeviceTypeAndStatus.GTDM_MUX_2 || deviceType == DeviceTypeAndStatus.GTDM_MUX_4
                        || deviceType == DeviceTypeAndStatus.GTDM_MUX_8) {
                    if (hashMapData != null && hashMapData.containsKey("ARTNO") && hashMapData.get("ARTNO") != null)
                        this.article_no = hashMapData.get("ARTNO");
                    else
                        this.article_no = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_CONV_24_NEW
                        || deviceType == DeviceTypeAndStatus.SNMP_CONV_12_NEW) {
                    if (hashMapData != null && hashMapData.containsKey("deviceArtNo.0")
                            && hashMapData.get("deviceArtNo.0") != null)
                        this.article_no = hashMapData.get("deviceArtNo.0");
                    else
                        this.article_no = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_CONV_24_OLD
                        || deviceType == DeviceTypeAndStatus.SNMP_CONV_12_OLD) {
                    if (hashMapData != null && hashMapData.containsKey("deviceArtNo.1")
                            && hashMapData.get("deviceArtNo.1") != null)
                        this.article_no = hashMapData.get("deviceArtNo.1");
                    else
                        this.article_no = "";
                } else if (deviceType == DeviceTypeAndStatus.CWDM_8) {
                    if (hashMapData != null && hashMapData.containsKey("deviceArtNo.1")
                            && hashMapData.get("deviceArtNo.1") != null)
                        this.article_no = hashMapData.get("deviceArtNo.1");
                    else
                        this.article_no = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_MS653410MX) {
                    this.article_no = "MS653410MX";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX) {
                    this.article_no = "MS657308PMX";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M) {
                    this.article_no = "MS657308PMX";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M) {
                    this.article_no = "MS400990M";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M) {
                    this.article_no = "MS400980M";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_IND_8x1G_RJ_2x1G_SFP) {
                    this.article_no = "MS657409PMX";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_DESK_8x1G_RJ_2x1G_SFP) {
                    this.article_no = "MS453536PM";
                }
                // **********************************************************************************************//

                if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_MS453522M) {
                    if (hashMapData != null && hashMapData.containsKey("ms453522mSerialNumber.0")
                            && hashMapData.get("ms453522mSerialNumber.0") != null)
                        this.serial_no = hashMapData.get("ms453522mSerialNumber.0");
                    else
                        this.serial_no = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_16TX
                        || deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_6TX
                        || deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX
                        || deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX_OLD) {
                    this.serial_no = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_2 || deviceType == DeviceTypeAndStatus.SNMP_3
                        || deviceType == DeviceTypeAndStatus.SNMP_14 || deviceType == DeviceTypeAndStatus.SNMP_28) {
                    if (hashMapData != null && hashMapData.containsKey("agentSerNo.0")
                            && hashMapData.get("agentSerNo.0") != null)
                        this.serial_no = hashMapData.get("agentSerNo.0");
                    else
                        this.serial_no = "";
                } else if (deviceType == DeviceTypeAndStatus.GIGA10_BIG_6HU
                        || deviceType == DeviceTypeAndStatus.GIGA10_BIG_7HU
                        || deviceType == DeviceTypeAndStatus.GIGA10_SMALL
                        || deviceType == DeviceTypeAndStatus.GIGA10_SMALL_8SLOT
                        || deviceType == DeviceTypeAndStatus.GIGA100_1HU) {
                    if (getDeviceHashMapDataSNMP() != null
                            && getDeviceHashMapDataSNMP()
                                    .containsKey(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid
                                            + ".7.6.1.0")) {
                        String hwInv = getDeviceHashMapDataSNMP()
                                .get(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.6.1.0")
                                .replaceAll("ekinops", "SELVEVIO").replaceAll("Ekinops", "SELVEVIO")
                                .replaceAll("EKINOPS", "SELVEVIO");
                        if (hwInv != null) {
                            // search 'Serial Number'
                            String start_search = "Serial Number";
                            int start = hwInv.indexOf(start_search);
                            if (start != -1) {
                                // Serial number uses the same hardware block and cut as the part
                                // number, with the label "Serial Number". A missing label gives
                                // "-".
                                hwInv = hwInv.substring(start + start_search.length(),
                                        hwInv.indexOf("\n", start + start_search.length()));
                                hwInv = hwInv.replaceAll(":", "").replaceAll(" ", "");
                                this.serial_no = hwInv;
                            } else
                                this.serial_no = "-";
                        } else
                            this.serial_no = "-";
                    } else
                        this.serial_no = "-";
                } else if (deviceType == DeviceTypeAndStatus.IP_MUX_1 || deviceType == DeviceTypeAndStatus.IP_MUX_4) {
                    if (hashMapData != null && hashMapData.containsKey("unitSerialNumber.0")
                            && hashMapData.get("unitSerialNumber.0") != null)
                        this.serial_no = hashMapData.get("unitSerialNumber.0");
                    else
                        this.serial_no = "";
                } else if (deviceType == DeviceTypeAndStatus.GTDM_MUX_2 || deviceType == DeviceTypeAndStatus.GTDM_MUX_4
                        || deviceType == DeviceTypeAndStatus.GTDM_MUX_8) {
                    if (hashMapData != null && hashMapData.containsKey("gtdmDeviceSerialNumber.0")
                            && hashMapData.get("gtdmDeviceSerialNumber.0") != null)
                        this.serial_no = hashMapData.get("gtdmDeviceSerialNumber.0");
                    else
                        this.serial_no = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_CONV_24_NEW
                        || deviceType == DeviceTypeAndStatus.SNMP_CONV_12_NEW) {
                    if (hashMapData != null && hashMapData.containsKey("deviceSerNo.0")
                            && hashMapData.get("deviceSerNo.0") != null)
                        this.serial_no = hashMapData.get("deviceSerNo.0");
                    else
                        this.serial_no = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_CONV_24_OLD
                        || deviceType == DeviceTypeAndStatus.SNMP_CONV_12_OLD) {
                    if (hashMapData != null && hashMapData.containsKey("deviceSerNo.1")
                            && hashMapData.get("deviceSerNo.1") != null)
                        this.serial_no = hashMapData.get("deviceSerNo.1");
                    else
                        this.serial_no = "";
                } else if (deviceType == DeviceTypeAndStatus.CWDM_8) {
                    if (hashMapData != null && hashMapData.containsKey("deviceSerNo.1")
                            && hashMapData.get("deviceSerNo.1") != null)
                        this.serial_no = hashMapData.get("deviceSerNo.1");
                    else
                        this.serial_no = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_MS653410MX) {
                    // Only containsKey is checked, so a key present with a null value stores null.
                    // A missing key gives "-".
                    String serialNumber = getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.4.1.3181.1.20.217.1.7.0.1")
                            ? getDeviceHashMapDataSNMP().get(".1.3.6.1.4.1.3181.1.20.217.1.7.0.1") : "-";
                    this.serial_no = serialNumber;
                }
                // **********************************************************************************************//

                if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_MS453522M) {
                    if (hashMapData != null && hashMapData.containsKey("ms453522mDefaultGateway.0")
                            && hashMapData.get("ms453522mDefaultGateway.0") != null)
                        this.gateway = hashMapData.get("ms453522mDefaultGateway.0");
                    else
                        this.gateway = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_16TX
                        || deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_6TX
                        || deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX
                        || deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX_OLD) {
                    if (hashMapData != null && hashMapData.containsKey("swIpCfgGateway.1")
                            && hashMapData.get("swIpCfgGateway.1") != null)
                        this.gateway = hashMapData.get("swIpCfgGateway.1");
                    else
                        this.gateway = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_2 || deviceType == DeviceTypeAndStatus.SNMP_3
                        || deviceType == DeviceTypeAndStatus.SNMP_14 || deviceType == DeviceTypeAndStatus.SNMP_28) {
                    if (hashMapData != null && hashMapData.containsKey("GATE") && hashMapData.get("GATE") != null)
                        this.gateway = hashMapData.get("GATE");
                    else
                        this.gateway = "";
                } else if (deviceType == DeviceTypeAndStatus.GIGA10_BIG_6HU
                        || deviceType == DeviceTypeAndStatus.GIGA10_BIG_7HU
                        || deviceType == DeviceTypeAndStatus.GIGA10_SMALL
                        || deviceType == DeviceTypeAndStatus.GIGA10_SMALL_8SLOT
                        || deviceType == DeviceTypeAndStatus.GIGA100_1HU) {
                    if (hashMapData != null && hashMapData
                            .containsKey(".1.3.6.1.4.1.20044.7.1.1.5.1.2.0")
                            && hashMapData.get(".1.3.6.1.4.1.20044.7.1.1.5.1.2.0") != null)
                        this.gateway = hashMapData.get(".1.3.6.1.4.1.20044.7.1.1.5.1.2.0");
                    else
                        this.gateway = "-";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_CONV_24_NEW
                        || deviceType == DeviceTypeAndStatus.SNMP_CONV_12_NEW) {
                    if (hashMapData != null && hashMapData.containsKey("agentGateway.0")
                            && hashMapData.get("agentGateway.0") != null)
                        this.gateway = hashMapData.get("agentGateway.0");
                    else
                        this.gateway = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_CONV_24_OLD
                        || deviceType == DeviceTypeAndStatus.SNMP_CONV_12_OLD) {
                    if (hashMapData != null && hashMapData.containsKey("agentGateway.0")
                            && hashMapData.get("agentGateway.0") != null)
                        this.gateway = hashMapData.get("agentGateway.0");
                    else
                        this.gateway = "";
                } else if (deviceType == DeviceTypeAndStatus.GTDM_MUX_2 || deviceType == DeviceTypeAndStatus.GTDM_MUX_4
                        || deviceType == DeviceTypeAndStatus.GTDM_MUX_8) {
                    if (hashMapData != null && hashMapData.containsKey("GATE") && hashMapData.get("GATE") != null)
                        this.gateway = hashMapData.get("GATE");
                    else
                        this.gateway = "";
                } else if (deviceType == DeviceTypeAndStatus.IP_MUX_1 || deviceType == DeviceTypeAndStatus.IP_MUX_4) {
                    if (hashMapData != null && hashMapData.containsKey("GATE") && hashMapData.get("GATE") != null)
                        this.gateway = hashMapData.get("GATE");
                    else
                        this.gateway = "";
                } else if (deviceType == DeviceTypeAndStatus.CWDM_8) {
                    if (hashMapData != null && hashMapData.containsKey("agentGateway.0")
                            && hashMapData.get("agentGateway.0") != null)
                        this.gateway = hashMapData.get("agentGateway.0");
                    else
                        this.gateway = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_MS653410MX) {
                    // the gateway is kept unchanged if no matching OID is found
                    String key = null;
                    // Takes the first key that starts with this prefix in HashMap iteration order.
                    // That order is unspecified, so if several matching OIDs are present, which
                    // one supplies the gateway is not fixed.
                    for ( Iterator<String> oidsiter = getDeviceHashMapDataSNMP().keySet().iterator(); oidsiter.hasNext(); ) {
                        String oid = oidsiter.next();
                        if (oid.startsWith(".1.3.6.1.4.1.3181.1.20.26.17.1.1.4.")) {
                            key = oid;
                            break;
                        }
                    }
                    // If no key matched, the gateway keeps its previous value.
                    if (key != null) {
                        this.gateway = getDeviceHashMapDataSNMP().containsKey(key)
                                ? getDeviceHashMapDataSNMP().get(key) : "-";
                    }
                }
                // **********************************************************************************************//

                if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_MS453522M) {
                    if (hashMapData != null && hashMapData.containsKey("ms453522mNetMask.0")
                            && hashMapData.get("ms453522mNetMask.0") != null)
                        this.mask = hashMapData.get("ms453522mNetMask.0");
                    else
                        this.mask = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_16TX
                        || deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_6TX
                        || deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX
                        || deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX_OLD) {
                    if (hashMapData != null && hashMapData.containsKey("swIpCfgSubMask.1")
                            && hashMapData.get("swIpCfgSubMask.1") != null)
                        this.mask = hashMapData.get("swIpCfgSubMask.1");
                    else
                        this.mask = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_2 || deviceType == DeviceTypeAndStatus.SNMP_3
                        || deviceType == DeviceTypeAndStatus.SNMP_14 || deviceType == DeviceTypeAndStatus.SNMP_28) {
                    if (hashMapData != null && hashMapData.containsKey("MASK") && hashMapData.get("MASK") != null)
                        this.mask = hashMapData.get("MASK");
                    else
                        this.mask = "";
                } else if (deviceType == DeviceTypeAndStatus.GIGA10_BIG_6HU
                        || deviceType == DeviceTypeAndStatus.GIGA10_BIG_7HU
                        || deviceType == DeviceTypeAndStatus.GIGA10_SMALL
                        || deviceType == DeviceTypeAndStatus.GIGA10_SMALL_8SLOT
                        || deviceType == DeviceTypeAndStatus.GIGA100_1HU) {
                    if (hashMapData != null
                            && hashMapData.containsKey(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid
                                    + ".7.1.1.4.0")
                            && hashMapData.get(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid
                                    + ".7.1.1.4.0") != null)
                        this.mask = hashMapData.get(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid
                                + ".7.1.1.4.0");
                    else
                        this.mask = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_CONV_24_NEW
                        || deviceType == DeviceTypeAndStatus.SNMP_CONV_12_NEW) {
                    if (hashMapData != null && hashMapData.containsKey("agentSubnetMask.0")
                            && hashMapData.get("agentSubnetMask.0") != null)
                        this.mask = hashMapData.get("agentSubnetMask.0");
                    else
                        this.mask = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_CONV_24_OLD
                        || deviceType == DeviceTypeAndStatus.SNMP_CONV_12_OLD) {
                    if (hashMapData != null && hashMapData.containsKey("agentSubnetMask.0")
                            && hashMapData.get("agentSubnetMask.0") != null)
                        this.mask = hashMapData.get("agentSubnetMask.0");
                    else
                        this.mask = "";
                } else if (deviceType == DeviceTypeAndStatus.GTDM_MUX_2 || deviceType == DeviceTypeAndStatus.GTDM_MUX_4
                        || deviceType == DeviceTypeAndStatus.GTDM_MUX_8) {
                    if (hashMapData != null && hashMapData.containsKey("MASK") && hashMapData.get("MASK") != null)
                        this.mask = hashMapData.get("MASK");
                    else
                        this.mask = "";
                } else if (deviceType == DeviceTypeAndStatus.IP_MUX_1 || deviceType == DeviceTypeAndStatus.IP_MUX_4) {
                    if (hashMapData != null && hashMapData.containsKey("MASK") && hashMapData.get("MASK") != null)
                        this.mask = hashMapData.get("MASK");
                    else
                        this.mask = "";
                } else if (deviceType == DeviceTypeAndStatus.CWDM_8) {
                    if (hashMapData != null && hashMapData.containsKey("agentSubnetMask.0")
                            && hashMapData.get("agentSubnetMask.0") != null)
                        this.mask = hashMapData.get("agentSubnetMask.0");
                    else
                        this.mask = "";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_MS653410MX) {
                    this.mask = getDeviceHashMapDataSNMP()
                            .containsKey(".1.3.6.1.4.1.3181.1.20.26.1.1.3." + deviceAddress)
                                    ? getDeviceHashMapDataSNMP()
                                            .get(".1.3.6.1.4.1.3181.1.20.26.1.1.3." + deviceAddress)
                                    : "-";
                }
                // **********************************************************************************************//
                if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_MS453522M) {
                    this.uptime = getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.1.3.0")
                            ? getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.1.3.0") : "-";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_16TX
                        || deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_6TX
                        || deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX
                        || deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX_OLD) {
                    this.uptime = getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.1.3.0")
                            ? getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.1.3.0") : "-";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_2 || deviceType == DeviceTypeAndStatus.SNMP_3
                        || deviceType == DeviceTypeAndStatus.SNMP_14 || deviceType == DeviceTypeAndStatus.SNMP_28) {
                    this.uptime = getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.1.3.0")
                            ? getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.1.3.0") : "-";
                } else if (deviceType == DeviceTypeAndStatus.GIGA10_BIG_6HU
                        || deviceType == DeviceTypeAndStatus.GIGA10_BIG_7HU
                        || deviceType == DeviceTypeAndStatus.GIGA10_SMALL
                        || deviceType == DeviceTypeAndStatus.GIGA10_SMALL_8SLOT
                        || deviceType == DeviceTypeAndStatus.GIGA100_1HU) {
                    this.uptime = getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.1.3.0")
                            ? getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.1.3.0") : "-";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_CONV_24_NEW
                        || deviceType == DeviceTypeAndStatus.SNMP_CONV_12_NEW) {
                    // The new converters report uptime under their own key instead of sysUpTime.
                    this.uptime = getDeviceHashMapDataSNMP().containsKey("deviceUpTime.0")
                            ? getDeviceHashMapDataSNMP().get("deviceUpTime.0") : "-";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_CONV_24_OLD
                        || deviceType == DeviceTypeAndStatus.SNMP_CONV_12_OLD) {
                    this.uptime = getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.1.3.0")
                            ? getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.1.3.0") : "-";
                } else if (deviceType == DeviceTypeAndStatus.GTDM_MUX_2 || deviceType == DeviceTypeAndStatus.GTDM_MUX_4
                        || deviceType == DeviceTypeAndStatus.GTDM_MUX_8) {
                    this.uptime = getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.1.3.0")
                            ? getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.1.3.0") : "-";
                } else if (deviceType == DeviceTypeAndStatus.IP_MUX_1 || deviceType == DeviceTypeAndStatus.IP_MUX_4) {
                    this.uptime = getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.1.3.0")
                            ? getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.1.3.0") : "-";
                } else if (deviceType == DeviceTypeAndStatus.CWDM_8) {
                    this.uptime = getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.1.3.0")
                            ? getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.1.3.0") : "-";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_MS653410MX) {
                    this.uptime = getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.1.3.0")
                            ? getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.1.3.0") : "-";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX) {
                    this.uptime = getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.1.3.0")
                            ? getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.1.3.0") : "-";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_IND_8x1G_RJ_2x1G_SFP) {
                    this.uptime = getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.1.3.0")
                            ? getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.1.3.0") : "-";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_DESK_8x1G_RJ_2x1G_SFP) {
                    this.uptime = getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.1.3.0")
                            ? getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.1.3.0") : "-";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M) {
                    this.uptime = getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.1.3.0")
                            ? getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.1.3.0") : "-";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M) {
                    this.uptime = getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.1.3.0")
                            ? getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.1.3.0") : "-";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M) {
                    this.uptime = getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.1.3.0")
                            ? getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.1.3.0") : "-";
                }
                // **********************************************************************************************//

                if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_MS453522M) {
                    // For these types "1" means DHCP on and any other present value means off. A
                    // missing key gives "unknown". Only containsKey is tested, so a key mapped to
                    // null throws here.
                    this.dhcp_mode = getDeviceHashMapDataSNMP().containsKey("ms453522mDhcpSetting.0")
                            ? (getDeviceHashMapDataSNMP().get("ms453522mDhcpSetting.0").equals("1") ? "on" : "off")
                            : "unknown";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_16TX
                        || deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_6TX
                        || deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX
                        || deviceType == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX_OLD) {
                    this.dhcp_mode = getDeviceHashMapDataSNMP().containsKey("swIpCfgDHCPStatus.1")
                            ? (getDeviceHashMapDataSNMP().get("swIpCfgDHCPStatus.1").equals("1") ? "on" : "off")
                            : "unknown";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_2 || deviceType == DeviceTypeAndStatus.SNMP_3
                        || deviceType == DeviceTypeAndStatus.SNMP_14 || deviceType == DeviceTypeAndStatus.SNMP_28) {
                    // No DHCP source is read for these types, so DHCP is always shown as off.
                    this.dhcp_mode = "off";
                } else if (deviceType == DeviceTypeAndStatus.GIGA10_BIG_6HU
                        || deviceType == DeviceTypeAndStatus.GIGA10_BIG_7HU
                        || deviceType == DeviceTypeAndStatus.GIGA10_SMALL
                        || deviceType == DeviceTypeAndStatus.GIGA10_SMALL_8SLOT
                        || deviceType == DeviceTypeAndStatus.GIGA100_1HU) {
                    // In this family, "2" means DHCP on and any other value means off. A missing
                    // key gives "unknown".
                    this.dhcp_mode = getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.4.1."
                            + Modular10GSystemAdditionlActions.entOid + ".7.1.1.3.0")
                                    ? (getDeviceHashMapDataSNMP()
                                            .get(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid
                                                    + ".7.1.1.3.0")
                                            .equals("2") ? "on" : "off")
                                    : "unknown";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_CONV_24_NEW
                        || deviceType == DeviceTypeAndStatus.SNMP_CONV_12_NEW) {
                    this.dhcp_mode = getDeviceHashMapDataSNMP().containsKey("agentIpMode.0")
                            ? (getDeviceHashMapDataSNMP().get("agentIpMode.0").equals("1") ? "on" : "off")
                            : "unknown";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_CONV_24_OLD
                        || deviceType == DeviceTypeAndStatus.SNMP_CONV_12_OLD) {
                    this.dhcp_mode = "off";
                } else if (deviceType == DeviceTypeAndStatus.GTDM_MUX_2 || deviceType == DeviceTypeAndStatus.GTDM_MUX_4
                        || deviceType == DeviceTypeAndStatus.GTDM_MUX_8) {
                    // The raw DHCP value from the map is shown as is, without mapping to on/off.
                    this.dhcp_mode = getDeviceHashMapDataSNMP().containsKey("DHCP")
                            ? getDeviceHashMapDataSNMP().get("DHCP") : "unknown";
                } else if (deviceType == DeviceTypeAndStatus.IP_MUX_1 || deviceType == DeviceTypeAndStatus.IP_MUX_4) {
                    this.dhcp_mode = getDeviceHashMapDataSNMP().containsKey("DHCP")
                            ? getDeviceHashMapDataSNMP().get("DHCP") : "unknown";
                } else if (deviceType == DeviceTypeAndStatus.CWDM_8) {
                    this.dhcp_mode = "off";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_MS653410MX) {
                    // Uses the same address-suffixed OID layout as the mask. Only "2" means DHCP
                    // on, every other value means off, and a missing key gives "-".
                    this.dhcp_mode = getDeviceHashMapDataSNMP()
                            .containsKey(".1.3.6.1.4.1.3181.1.20.26.1.1.10." + deviceAddress)
                                    ? (getDeviceHashMapDataSNMP()
                                            .get(".1.3.6.1.4.1.3181.1.20.26.1.1.10." + deviceAddress)
                                            .equals("2") ? "on" : "off")
                                    : "-";
                }
                // **********************************************************************************************//
                if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_MS653410MX) {
                    this.hostname = getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.1.5.0")
                            ? getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.1.5.0") : "-";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX) {
                    this.hostname = getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.1.5.0")
                            ? getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.1.5.0") : "-";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_IND_8x1G_RJ_2x1G_SFP) {
                    this.hostname = getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.1.5.0")
                            ? getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.1.5.0") : "-";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_DESK_8x1G_RJ_2x1G_SFP) {
                    this.hostname = getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.1.5.0")
                            ? getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.1.5.0") : "-";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M) {
                    this.hostname = getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.1.5.0")
                            ? getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.1.5.0") : "-";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M) {
                    this.hostname = getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.1.5.0")
                            ? getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.1.5.0") : "-";
                } else if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M) {
                    this.hostname = getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.1.5.0")
                            ? getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.1.5.0") : "-";
                }
                // **********************************************************************************************//
                if (deviceType == DeviceTypeAndStatus.SNMP_SWITCH_MS653410MX) {
                    // Temperature is filled only for this switch type, from one fixed OID. A
                    // missing key gives "-".
                    this.temperature = getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.4.1.3181.1.20.83.2.1.1.1.4.68420482")
                            ? getDeviceHashMapDataSNMP().get(".1.3.6.1.4.1.3181.1.20.83.2.1.1.1.4.68420482") : "-";
                }
            }
        }

    }
	
	public String getDeviceLocation() {
		return (this.location != null ? this.location : "");
	}
	
	public String getDeviceContact() {
		return (this.contact != null ? this.contact : "");
	}
	
	public String getDeviceInventoryString() {
		return (this.inv_str != null ? this.inv_str : "");
	}
	
	public String getDeviceMac() {
		return (this.mac != null ? this.mac : "");
	}
	
	public String getDeviceHardwareVersion() {
		return (this.hw_ver != null ? this.hw_ver : "");
	}
	
	public String getDeviceFirmwareVersion() {
		return (this.firmware_ver != null ? this.firmware_ver : "");
	}
	
	public String getDeviceArticleNo() {
		return (this.article_no != null ? this.article_no : "");
	}
	
	public String getDeviceSerialNo() {
		return (this.serial_no != null ? this.serial_no : "");
	}
	
	public String getDeviceGatewayAddress() {
		return (this.gateway != null ? this.gateway : "");
	}
	
	public String getDeviceSubnetMask() {
		return (this.mask != null ? this.mask : "");
	}
	
	public String getDeviceUptime() {
		return (this.uptime != null ? this.uptime : "");
	}
	
	public String getDeviceDhcpMode() {
		return (this.dhcp_mode != null ? this.dhcp_mode : "");
	}
	
	public String getDeviceTemperature() {
		// Only null gives an empty result. The default "" still returns a space plus the character
		// with code 8451 (U+2103) and no reading.
		return (this.temperature != null ? (this.temperature + (" " + (char)8451)) : "");
	}
	
	
	public HashMap<Integer, String> getModulesList() {
		HashMap<Integer, String> deviceModules = null;
		
		// This local hides the field of the same name. Module data always comes from the storage
		// entry for this address, and the lookup runs even for types that never use it.
		HashMap<String, String> deviceHashMapDataSNMP = DeviceDataStorage.getDeviceDataContainer()
				.getDeviceDataStorageEntry(this.deviceAddress).getDeviceHashMapDataSNMP();
		
		if(this.deviceType == DeviceTypeAndStatus.SNMP_2 
				|| this.deviceType == DeviceTypeAndStatus.SNMP_3 
				|| this.deviceType == DeviceTypeAndStatus.SNMP_14
				|| this.deviceType == DeviceTypeAndStatus.SNMP_28) {
			if(deviceHashMapDataSNMP != null) {
				deviceModules = new HashMap<Integer, String>();
				
				// The device type value is also the upper slot bound, so artNo.1 up to
				// artNo.<deviceType> are read. Missing entries and "unknown" are left out.
				for(int i=1; i <= this.deviceType; i++) {
					if(deviceHashMapDataSNMP.get("artNo." + i) != null) {
						if(!deviceHashMapDataSNMP.get("artNo." + i).equals("unknown"))
							deviceModules.put(i, deviceHashMapDataSNMP.get("artNo." + i));
					}
				}
			}
			
		} else if(this.deviceType == DeviceTypeAndStatus.GIGA10_SMALL 
				|| this.deviceType == DeviceTypeAndStatus.GIGA10_SMALL_8SLOT 
				|| this.deviceType == DeviceTypeAndStatus.GIGA10_BIG_6HU
				|| this.deviceType == DeviceTypeAndStatus.GIGA10_BIG_7HU
				|| this.deviceType == DeviceTypeAndStatus.GIGA100_1HU) {
			if(deviceHashMapDataSNMP != null) {
				deviceModules = new HashMap<Integer, String>();
				
				Object[] keySet = deviceHashMapDataSNMP.keySet().toArray();
				
				for(int i=0; i<keySet.length; i++) {
					// A key under column .1 holds a row index. Its value, not the key suffix, is
					// appended to columns .2 (slot) and .3 (article). For example, value "5" reads
					// ...7.1.2.1.1.2.5 and ...7.1.2.1.1.3.5.
					if(keySet[i].toString().startsWith(".1.3.6.1.4.1." 
							+ Modular10GSystemAdditionlActions.entOid
							+ ".7.1.2.1.1.1.")) {
						
						if(deviceHashMapDataSNMP.get(".1.3.6.1.4.1." 
							+ Modular10GSystemAdditionlActions.entOid 
							+ ".7.1.2.1.1.2." 
							+ deviceHashMapDataSNMP.get(keySet[i])) != null
							&&
							deviceHashMapDataSNMP.get(".1.3.6.1.4.1." 
								+ Modular10GSystemAdditionlActions.entOid 
								+ ".7.1.2.1.1.3." 
								+ deviceHashMapDataSNMP.get(keySet[i])) != null) {
							
							// A slot number that does not parse as int drops only that row. Two
							// rows with the same slot keep whichever HashMap iteration reaches
							// last.
							try {
								deviceModules.put(Integer.parseInt(deviceHashMapDataSNMP.get(".1.3.6.1.4.1." 
										+ Modular10GSystemAdditionlActions.entOid 
										+ ".7.1.2.1.1.2." 
										+ deviceHashMapDataSNMP.get(keySet[i]))), deviceHashMapDataSNMP.get(".1.3.6.1.4.1." 
												+ Modular10GSystemAdditionlActions.entOid 
												+ ".7.1.2.1.1.3." 
												+ deviceHashMapDataSNMP.get(keySet[i])));
							} catch(NumberFormatException exception) {}
						}
					} 
				}
			}
			
		} else if(this.deviceType == SWITCH_SELVEVIO_UDP) {
			deviceModules = new HashMap<Integer, String>();
			deviceModules.put(0, getUdpData("M", "ARTNO"));
			
		} else if(this.deviceType == SWITCH_SELVEVIO_XML) {
			deviceModules = new HashMap<Integer, String>();
			deviceModules.put(0, getUdpData("Y", "ARTNO"));
			
		} else if(this.deviceType == SWITCH_SELVEVIO_G7) {
			deviceModules = new HashMap<Integer, String>();
			deviceModules.put(0, getDeviceArticleNo());
			
		} else if(this.deviceType == SWITCH_SELVEVIO_G6s) {
			deviceModules = new HashMap<Integer, String>();
			deviceModules.put(0, getDeviceArticleNo());
			
		} else {
			deviceModules = null;
		}
		
		return deviceModules;
	}
	
	
	public String[] getModulePorts(String articleNo) {
		
		if(this.deviceType == DeviceTypeAndStatus.SNMP_2 
				|| this.deviceType == DeviceTypeAndStatus.SNMP_3 
				|| this.deviceType == DeviceTypeAndStatus.SNMP_14
				|| this.deviceType == DeviceTypeAndStatus.SNMP_28) {
			return ModulesDescriptor_MsCwdm.getModulePortList(articleNo);
			
		} else if(this.deviceType == DeviceTypeAndStatus.GIGA10_SMALL 
				|| this.deviceType == DeviceTypeAndStatus.GIGA10_SMALL_8SLOT 
				|| this.deviceType == DeviceTypeAndStatus.GIGA10_BIG_6HU
				|| this.deviceType == DeviceTypeAndStatus.GIGA10_BIG_7HU
				|| this.deviceType == DeviceTypeAndStatus.GIGA100_1HU) {
			return ModulesDescriptor_10G.getModulePortList(articleNo);
			
		} else if(this.deviceType == DeviceTypeAndStatus.LMMP_DEVICE) {
			return ModulesDescriptor_LMMP.getModulePortList(articleNo);
			
		} else if(this.deviceType == SWITCH_SELVEVIO_UDP) {
			// Labels are "<port> [<connector>]", numbered from 1. A count of zero or less gives
			// null, not an empty array.
			if(Switch.getPortCount(articleNo) > 0) {
				String[] ports = new String[Switch.getPortCount(articleNo)];
				
				for(int i=1; i<=ports.length; i++) {
					ports[i-1] = i + " [" + Switch.getPortConnector(articleNo, i) + "]";
				}
				
				return ports;
				
			} else {
				return null;
			}
			
		} else if(this.deviceType == SWITCH_SELVEVIO_XML) {
			
			try {
				
				if(checkDeviceXmlDataFrame("hardware_status")) {
					
					String value = XmlHandler.getXmlHandlerInstance().getValue_stax(this, "hardware_status", XmlHandler.xpath_status_hardware_num_of_ports);
					int num_of_ports = 0;
					
					try {
						// If the count does not parse it stays 0, so the result is an empty array
						// rather than null.
						num_of_ports = Integer.parseInt(value);
					} catch (Exception exc) {}
					
					String[] ports = new String[num_of_ports];
					
					for(int i=1; i<=ports.length; i++) {
						
						long portProperties = 0;
						short userSlot = -1;
						short userPort = -1;
						
						// One try covers all three reads. If the first fails, slot and port stay
						// -1 and the label reads "-1 / -1". If a later read fails, the values read
						// before it are kept.
						try {
							
							value = XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(this, "hardware_status", XmlHandler.xpath_status_hardware_port_info_properties, i-1);
							portProperties = Long.parseLong(value);
							
							value = XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(this, "hardware_status", XmlHandler.xpath_status_hardware_port_info_user_slot, i-1);
							userSlot = Short.parseShort(value);
							
							value = XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(this, "hardware_status", XmlHandler.xpath_status_hardware_port_info_user_port, i-1);
							userPort = Short.parseShort(value);
							
						} catch (Exception exc) {}
						
						String connector = "";
						
						// Bits are tested in this order and the first match wins. For example, 48
						// (16|32) gives RJ45, and no matching bit gives no suffix.
						if((portProperties & 16) != 0) {
							connector = " [RJ45]";
						} else if((portProperties & 32) != 0) {
							connector = " [SFP]";
						} else if((portProperties & 64) != 0) {
							connector = " [SC]";
						}
						
						// For example, slot 1, port 3 with bit 32 gives "1 / 3 [SFP]".
						ports[i-1] = userSlot + " / " + userPort + connector;
					}
					
					return ports;
					
				} else {
					return null;
				}
				
			} catch (Exception exc) {
				NmpLogManager.getLogManager().debugLog(exc);
				return null;
			}
			
		} else if(this.deviceType == SWITCH_SELVEVIO_G7) {
			String[] ports = new String[]{"1 [RJ45]", "2 [RJ45]", "3 [RJ45]", "4 [RJ45]", "5 [SFP]", "6 [SFP]", "7 [RJ45]"};
			return ports;

		} else if(this.deviceType == SWITCH_SELVEVIO_G6s) {
			String[] ports = new String[]{"1 [RJ45]", "2 [RJ45]", "3 [RJ45]", "4 [RJ45]", "5 [RJ45/SFP]", "6 [RJ45/SFP]"};
			return ports;
			
		} else {
			return null;
		}
	}
	
	
	/**
	 * Only the 10G family has monitor parameters. Every other type returns null.
	 */
	public HashMap<String, String> getModulePortMonitorParameters(String articleNo, int slot, int port) {
		
		if(this.deviceType == DeviceTypeAndStatus.SNMP_2 
				|| this.deviceType == DeviceTypeAndStatus.SNMP_3 
				|| this.deviceType == DeviceTypeAndStatus.SNMP_14
				|| this.deviceType == DeviceTypeAndStatus.SNMP_28) {
			return null;
			
		} else if(this.deviceType == DeviceTypeAndStatus.GIGA10_SMALL 
				|| this.deviceType == DeviceTypeAndStatus.GIGA10_SMALL_8SLOT
				|| this.deviceType == DeviceTypeAndStatus.GIGA10_BIG_6HU
				|| this.deviceType == DeviceTypeAndStatus.GIGA10_BIG_7HU
				|| this.deviceType == DeviceTypeAndStatus.GIGA100_1HU) {
			return ModulesDescriptor_10G.getModulePortMonitorParameters(articleNo, slot, port);
			
		} else if(this.deviceType == SWITCH_SELVEVIO_UDP) {
			return null;
			
		} else if(this.deviceType == SWITCH_SELVEVIO_XML) {
			return null;
			
		} else if(this.deviceType == SWITCH_SELVEVIO_G7) {
			return null;
		
		} else if(this.deviceType == SWITCH_SELVEVIO_G6s) {
			return null;
		
		} else {
			return null;
		}
	}
	
	public void setAlarmIndicator(boolean globalAlarmIndicator) {
		
		// A confirmed global alarm clears the indicator whatever is passed in. The indicator is
		// transient, so it is false after deserialization.
		if(this.globalAlarmConfirmed == true) {
			this.deviceAlarmIndicator = false;
		} else {
			this.deviceAlarmIndicator = globalAlarmIndicator;
		}
	}
	
	public boolean getAlarmIndicator() {
		return this.deviceAlarmIndicator;
	}
	
	
	public void importDataFromTrap(boolean v1Trap,
							String enterprise,
							int generic,
							int specific,
							VariableBinding[] vbsTab) {
		
		// Any exception, including a value that does not parse as int, drops the whole trap with
		// no data update and no tree refresh.
		try{
			
			// Traps are ignored while the status is 0 or 2.
			if(this.deviceStatus == STATUS_UNAVAILABLE || this.deviceStatus == STATUS_NO_STATUS)
				return;
			
			boolean linkChange = false;
			boolean linkUp = false;
			int interfaceNo = -1;
			
			boolean sfpStatusChange = false;
			int sfpNo = -1;
			boolean sfpDetect = false;
			
			// Only type 100 handles traps. All other types ignore them.
			if(this.deviceType == SWITCH_SELVEVIO_UDP) {
				
				String articleNo = getUdpData("M", "ARTNO");
				
				// Flags persist across bindings, so a later binding overrides an earlier one. With
				// an empty binding array nothing is set, but the tree is still refreshed.
				for(int i=0; i<vbsTab.length; i++) {
					if(vbsTab[i].getOid().toString().equals("1.3.6.1.6.3.1.1.4.1.0")) {
						if(vbsTab[i].toValueString().equals("1.3.6.1.6.3.1.1.5.3")) {
							linkChange = true;
							linkUp = false;
						} else if(vbsTab[i].toValueString().equals("1.3.6.1.6.3.1.1.5.4")) {
							linkChange = true;
							linkUp = true;
							
						} else if(vbsTab[i].toValueString().equals("1.3.6.1.4.1.3181.10.3.100.1")) {
							// LinkStatusChangeTrap
							linkChange = true;
						} else if(vbsTab[i].toValueString().equals("1.3.6.1.4.1.3181.10.3.100.9")) {
							// SfpTrap
							sfpStatusChange = true;
						}
					}
					
					if(vbsTab[i].getOid().toString().equals("1.3.6.1.2.1.2.2.1.1.1")) {
						// LinkStatusChangeTrap
						interfaceNo = Integer.parseInt(vbsTab[i].toValueString());

					} else if(vbsTab[i].getOid().toString().startsWith("1.3.6.1.4.1.3181.10.3.3.10.1.1.")) {
						// LinkStatusChangeTrap
						interfaceNo = Integer.parseInt(vbsTab[i].toValueString());
						
					} else if(vbsTab[i].getOid().toString().startsWith("1.3.6.1.4.1.3181.10.3.3.10.1.3.")) {
						// LinkStatusChangeTrap
						linkUp = (Integer.parseInt(vbsTab[i].toValueString()) == 1);
						
					} else if(vbsTab[i].getOid().toString().startsWith("1.3.6.1.4.1.3181.10.3.9.10.1.2.")) {
						// SfpTrap
						sfpNo = Integer.parseInt(vbsTab[i].toValueString());
						
					} else if(vbsTab[i].getOid().toString().startsWith("1.3.6.1.4.1.3181.10.3.9.10.1.3.")) {
						// SfpTrap
						sfpDetect = (Integer.parseInt(vbsTab[i].toValueString()) == 1);
					}
					
					// This check runs once per binding, after that binding is parsed. For a v1
					// trap with generic 2 or 3, the generic code always decides linkUp over any
					// binding value.
					if(v1Trap) {
						// v1 trap
						if(specific == 0) {
							if(generic == 2 || generic == 3) {
								// v1 linkDown / linkUp trap
								linkChange = true;
								
								if(generic == 2) {
									linkUp = false;
								} else if(generic == 3) {
									linkUp = true;
								}
							}
						}
						
						if(enterprise.startsWith("1.3.6.1.4.1.3181.10.3")) {
							if(generic == 6 && specific == 1) {
								linkChange = true;
							} else if(generic == 6 && specific == 9) {
								sfpStatusChange = true;
							}
						}
					}
				}

				// A link change takes precedence. The SFP update happens only when no link update
				// qualifies.
				if(linkChange == true && interfaceNo != -1
						&& Switch.getPortBit(articleNo, interfaceNo) != -1
						&& checkDeviceUdpDataFrame("M") == true) {
					String key = "LS" + Switch.getPortBit(articleNo, interfaceNo);
					
					// Interfaces up to 8 use "LS", higher ones "ELS", each followed by the port
					// bit. For example, interface 10 with bit 2 gives "ELS2".
					if(interfaceNo <= 8)
						key = "LS" + Switch.getPortBit(articleNo, interfaceNo);
					else
						key = "ELS" + Switch.getPortBit(articleNo, interfaceNo);
					
					setDeviceUdpData("M", key, linkUp ? "1" : "0");
				} else if(sfpStatusChange == true && sfpNo != -1 && checkDeviceUdpDataFrame("4") == true) {
					// sfpNo only has to be set. It is not part of the key, so every SFP trap
					// writes the same field.
					setDeviceUdpData("4", "SET0" + "SFP_DETECT", sfpDetect ? "1" : "0");
				}
				
				// The refresh leaves alarm counters unchanged.
				refreshTreeNodes(false, true);
				DevicesGuiTree.getDevicesTreeInstance().notifySelectedDeviceTreeItem(this);
			}
			
		}catch(Exception e) {}
	}
	
	/**
	 * Created on first add, so it may be null. Entries are cast to TreeNode elsewhere, and one
	 * device can sit under several parents.
	 */
	private ArrayList<Object> treeNodes = null;
	private ArrayList<DevicesLogicTree.ChannelConnection> channelConnections;
	
	public void addTreeNode(Object treeNode) {
		
		if(this.treeNodes == null)
			this.treeNodes = new ArrayList<Object>();
		
		// The same node is never added twice.
		if(this.treeNodes.contains(treeNode))
			return;
		
		this.treeNodes.add(treeNode);
	}
	
	/**
	 * The first node added counts as the primary one.
	 */
	public Object getTreeNode() {
		if(this.treeNodes != null && this.treeNodes.size() > 0) {
			return this.treeNodes.get(0);
		}
		
		return null;
	}
	
	/**
	 * With one node it is returned without checking its parent. With several, the one under
	 * parentNode is returned, or null if none matches. Null entries are skipped.
	 */
	public Object getTreeNodeOfParentNode(TreeNode parentNode) {
		if(this.treeNodes != null && this.treeNodes.size() == 1) {
			return this.treeNodes.get(0);
			
		} else if(this.treeNodes != null && this.treeNodes.size() > 1) {
			
			TreeNode selected = null;
			
			for(Object treeNode : this.treeNodes) {
				if(treeNode != null) {
					if(((TreeNode) treeNode).getParentTreeNode().equals(parentNode)) {
						selected = (TreeNode) treeNode;
						break;
					}
				}
			}
			
			return selected;
		}
		
		return null;
	}
	
	public boolean hasNodeCopies() {
		if(this.treeNodes != null && this.treeNodes.size() > 1) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns the internal list itself, which may be null. Changes to it affect this object.
	 */
	public ArrayList<Object> getAllNodeCopies() {
		return this.treeNodes;
	}
	
	/**
	 * Counters move only on a state change. Status 3 or 8 decrements when the previous state was
	 * alarmed, and status 2 increments when it was not. previousAlarmStatus is not updated here,
	 * so the caller must update it or a later call counts again.
	 */
	public void refreshTreeNodes(boolean change_alarm_counter, boolean synch) {
		if(this.treeNodes != null) {
			
			if(change_alarm_counter == true) {
				if(this.deviceStatus == STATUS_OK || this.deviceStatus == STATUS_OK_UNAUTHORIZED) {
					
					if(this.previousAlarmStatus == true) {
						for(int i=0; i<this.treeNodes.size(); i++) {
							((TreeNode)this.treeNodes.get(i)).decreaseAlarmCounter();
							if(synch) {
								((TreeNode)this.treeNodes.get(i)).refreshParentTreeNodesGroupAlarmCounter();
							} else {
								((TreeNode)this.treeNodes.get(i)).refreshParentTreeNodesGroupAlarmCounter_noSync();
							}
						}
					}
					
				} else if(this.deviceStatus == STATUS_UNAVAILABLE) {
					
					if(this.previousAlarmStatus == false) {
						for(int i=0; i<this.treeNodes.size(); i++) {
							((TreeNode)this.treeNodes.get(i)).increaseAlarmCounter();
							if(synch) {
								((TreeNode)this.treeNodes.get(i)).refreshParentTreeNodesGroupAlarmCounter();
							} else {
								((TreeNode)this.treeNodes.get(i)).refreshParentTreeNodesGroupAlarmCounter_noSync();
							}
						}
					}
				}
			}
			
			// Names and look are refreshed for every node, whether or not counters changed.
			for(int i=0; i<this.treeNodes.size(); i++) {
				((TreeNode)this.treeNodes.get(i)).changeTreeNodeName(this.deviceAddress);
				if(synch) {
					((TreeNode)this.treeNodes.get(i)).refreshNodeTreeItemLook(false);
				} else {
					((TreeNode)this.treeNodes.get(i)).refreshNodeTreeItemLook_noSync(false);
				}
			}
		}
	}
	
	public void removeTreeNode(Object treeNode) {
		if(this.treeNodes != null) {
			if(this.treeNodes.contains(treeNode))
				this.treeNodes.remove(treeNode);
		}
	}
	
	public void removeAllNodes() {
		if(this.treeNodes != null) {
			this.treeNodes.clear();
		}
	}
    
 	private HashMap<String,byte[]> xmlData;
 	
 	
 	
	/**
	 * Outside client mode the device always counts as visible. In client mode it counts as visible
	 * only if at least one TreeNode copy is visible on the tree.
	 */
	public boolean isDeviceTreeNodeVisible()
    {
       boolean visible = false;

       if (!ApplicationLogic.getApplicationLogicInstance().nmpClientMode)
          visible = true;

       else if (getAllNodeCopies() != null)
       {
          Iterator it = getAllNodeCopies().iterator();
          TreeNode n;
          // Stops at the first visible copy. Null entries and entries that are not TreeNodes are
          // skipped.
          while (visible == false && it.hasNext())
          {
             Object o = it.next();
             if (o == null || !(o instanceof TreeNode))
                continue;

             n = (TreeNode) o;
             if (n.isVisibleOnTree())
                visible = true;
          }
       }

       return visible;
    }

    /**
     * Resets type, status and counters but keeps deviceAddress, the data maps and the channel
     * connections.
     */
    public void clearToSaveObject()
    {
       deviceType = -1;
       downloadDeviceType = -1;
       deviceGroup = "";
       deviceStatus = STATUS_NO_STATUS;
       previousAlarmStatus = false;

       deviceWebServerStatus = -1;
       advancedCounter = -1;
       // In NMP server or client mode the accumulated message id survives the reset, so the link
       // to earlier DB messages is kept.
       if (!ApplicationLogic.getApplicationLogicInstance().nmpServerMode && !ApplicationLogic.getApplicationLogicInstance().nmpClientMode)
          messageId = -1;
    }
    
    //Copies the SNMP, UDP, XML and LMMP data maps and clears them on this object
    public HashMap<String, HashMap<?, ?>> copyDataBeforeClearing ()
    {
       // Keys in the result are "snmp", "udp", "xml" and "lmmp", and only maps that were non-null
       // are included. Each copy is shallow: byte arrays and nested maps are shared with the
       // cleared originals. On an exception it returns null, and any maps handled before the
       // failure are already cleared.
       try
       {
          HashMap<String, HashMap<?, ?>> dataMaps = new HashMap<String, HashMap<?, ?>> ();

          if (deviceHashMapDataSNMP != null)
          {
             dataMaps.put ("snmp", new HashMap<String, String> (deviceHashMapDataSNMP));
             deviceHashMapDataSNMP.clear ();
             deviceHashMapDataSNMP = null;
          }
          if (udpData != null)
          {
             dataMaps.put ("udp", new HashMap<String, byte[]> (udpData));
             udpData.clear ();
             udpData = null;
          }
          if (xmlData != null)
          {
             dataMaps.put ("xml", new HashMap<String, byte[]> (xmlData));
             xmlData.clear ();
             xmlData = null;
          }

          // This uses the field, not the storage-entry map that the other LMMP methods read.
          if (teraMileDeviceData != null)
          {
             dataMaps.put ("lmmp", new HashMap<Integer, HashMap<Integer, HashMap<Integer, HashMap<Integer, LmmpMsg>>>> (teraMileDeviceData));
             teraMileDeviceData.clear ();
             teraMileDeviceData = null;
          }

          return dataMaps;
       }
       catch (Exception e)
       {
          return null;
       }
    }

    /**
     * A null argument does nothing. A missing key leaves that field unchanged, and any exception
     * is swallowed.
     */
    public void restoreDataAfterClearing (HashMap<String, HashMap<?, ?>> dataMaps)
    {
       try
       {
          if (dataMaps != null)
          {
             if (dataMaps.containsKey ("snmp"))
             {
                @SuppressWarnings ("unchecked")
                HashMap<String, String> tmp = (HashMap<String, String>) dataMaps.get ("snmp");
                this.deviceHashMapDataSNMP = new HashMap<String, String> (tmp);
             }
             if (dataMaps.containsKey ("udp"))
             {
                @SuppressWarnings ("unchecked")
                HashMap<String, byte[]> tmp = (HashMap<String, byte[]>) dataMaps.get ("udp");
                this.udpData = new HashMap<String, byte[]> (tmp);
             }
             if (dataMaps.containsKey ("xml"))
             {
                @SuppressWarnings ("unchecked")
                HashMap<String, byte[]> tmp = (HashMap<String, byte[]>) dataMaps.get ("xml");
                this.xmlData = new HashMap<String, byte[]> (tmp);
             }
             if (dataMaps.containsKey ("lmmp"))
             {
                @SuppressWarnings ("unchecked")
                HashMap<Integer, HashMap<Integer, HashMap<Integer, HashMap<Integer, LmmpMsg>>>> tmp = (HashMap<Integer, HashMap<Integer, HashMap<Integer, HashMap<Integer, LmmpMsg>>>>) dataMaps.get ("lmmp");
                this.teraMileDeviceData = new HashMap<Integer, HashMap<Integer, HashMap<Integer, HashMap<Integer, LmmpMsg>>>> (tmp);
             }
          }
       }
       catch (Exception e)
       {
       }
    }
 	
    
    //Save the supplied channel connection to this device 
    public void addChannelConnection(ChannelConnection connection)
    {
      // The list is created even when the connection is null. Duplicates are not filtered.
      if(channelConnections == null)
      {
    	  channelConnections = new ArrayList<ChannelConnection>();
      }
      
      if(connection != null)
      {
    	  // The connection takes the device type current at the time of adding and is not updated
    	  // later.
    	  connection.setDeviceType(deviceType);
    	  channelConnections.add(connection);
      }
    }
    
    //Remove the channel connection to this device 
    public void removeChannelConnection(ChannelConnection connection)
    {
    	 if(channelConnections != null)
         {
     	    channelConnections.remove(connection);
     	    if (channelConnections.size() == 0)
     	    {
     	       // An emptied list becomes null, so getChannelConnections returns null rather than
     	       // an empty list.
     	       channelConnections = null;
     	    }
         }
    }
   
    //Return all the channel connections that are attached to this device
    public ArrayList<ChannelConnection> getChannelConnections()
    {
    	return channelConnections;
    }
    
    

    
    /**
     * Transient, so the usage history is lost on serialization and is rebuilt by later fill calls.
     */
    private transient HashMap<Integer, Long> portUsageMap = null;
    
    public HashMap<Integer, Long> getPortUsageMap ()
    {
       return portUsageMap;
    }
    
    public void setPortUsageMap (HashMap<Integer, Long> portUsageMap)
    {
       this.portUsageMap = portUsageMap;
    }
    
    /**
     * Each value is either -1 (the port was never seen with link up) or the millisecond time of
     * the last call that saw link up.
     */
    private void fillDevicePortUsageMap ()
    {
       if (this.checkDeviceUdpDataFrame ("M") && this.getUdpData ("M", "ARTNO") != null)
       {
          if (portUsageMap == null)
             portUsageMap = new HashMap<Integer, Long> ();
          String art_no = this.getUdpData ("M", "ARTNO");
          int portMask;
          
          boolean link;
          portMask = Switch.getNoUplinkPortMask (this.getUdpData ("M", "ARTNO"));

          for (int source_per_rudp_port_number = 1; source_per_rudp_port_number <= Switch.getPortCount (art_no); source_per_rudp_port_number++)
          {
             // A set bit in the mask excludes the port. Ports are 1-based here, so port 3 tests 1
             // << 2 = 4.
             if ( (portMask & ( (1 << (source_per_rudp_port_number - 1)))) == 0)
             {
                link = Switch.getPortLink_Status (this, art_no, source_per_rudp_port_number);
                if (!portUsageMap.containsKey (source_per_rudp_port_number))
                {
                   //ADDING A KEY. VALUE = -1 REPRESENTS THAT THE PORT NEVER GOT LINK-UP 
                   portUsageMap.put (source_per_rudp_port_number, -1L);
                }
                if (link)
                {
                   //UPDATING THE TIME WHENEVER THERE IS A LINK-UP 
                   portUsageMap.put (source_per_rudp_port_number, System.currentTimeMillis ());
                }
             }
          }
       }
       else if (deviceType == SWITCH_SELVEVIO_XML)
       {
          //Only ports with role 0 or 1 are tracked
          if (this.checkDeviceUdpDataFrame ("Y"))
          {
             try
             {
                if (portUsageMap == null)
                {
                   portUsageMap = new HashMap<Integer, Long> ();
                }
                // A null or non-numeric port count makes parseInt throw. The catch below swallows
                // it, leaving the map created but unchanged.
                String num_of_ports = XmlHandler.getXmlHandlerInstance ().
                                         getValue_stax (this, "hardware_status", XmlHandler.xpath_status_hardware_num_of_ports);

                
                //GET ALL THE PORT ROLES 
                HashMap<Integer, String> portRole = XmlHandler.getXmlHandlerInstance ().
                      getIndexValueMap_stax (this, "port_config", XmlHandler.xpath_config_port_config_role);
                
                //GET ALL PORT LINKS 
                HashMap<Integer, String> portLink = XmlHandler.getXmlHandlerInstance ().
                      getIndexValueMap_stax (this, "port_status", XmlHandler.xpath_status_port_status_link_up);
                
                int num_of_ports_int = Integer.parseInt (num_of_ports);
               
                boolean link;
                
                // Ports are 0-based in this branch, unlike the 1-based loop above.
                for (int source_per_rudp_port_number = 0; source_per_rudp_port_number < num_of_ports_int; source_per_rudp_port_number++)
                {
                   if (portRole.containsKey (source_per_rudp_port_number) && (portRole.get (source_per_rudp_port_number).equals ("0") || portRole.get (
                         source_per_rudp_port_number).equals ("1")))
                   {
                      if (portLink.containsKey (source_per_rudp_port_number))
                      {
                         // Only the string "1" counts as link up. A port missing from portLink is
                         // not added to the map.
                         link = (portLink.get (source_per_rudp_port_number).equals ("1")) ? true : false;
                         if (!portUsageMap.containsKey (source_per_rudp_port_number))
                         {
                            //ADDING A KEY. VALUE = -1 REPRESENTS THAT THE PORT NEVER GOT LINK-UP 
                            portUsageMap.put (source_per_rudp_port_number, -1L);
                         }
                         if (link)
                         {
                            //UPDATING THE TIME WHENEVER THERE IS A LINK-UP 
                            portUsageMap.put (source_per_rudp_port_number, System.currentTimeMillis ());
                         }
                         
                      }
                   }
                   
                }
             }
             catch (Exception e)
             {
                
             }
          }

       }
    }
    
    /**************************************************************
	 ************** Accumulated DB Logic Features *****************
     **************************************************************/
    
    /**
     * Setting the message id of the last saved DB message related to given object.
     * The first id after a reset also records the initial timestamp; -1 resets
     * both the id and the timestamp.
     *
     * @param dbMessageId - last message in the DB concerning given object 
     */
    @Override
	public void setAccumulatedMessageId(long dbMessageId)
    {
       if (dbMessageId == -1L)
       {
          messageId = -1L;
          initialTimestamp = -1L;
       }
       else
       {
          if (messageId == -1L)
             initialTimestamp = System.currentTimeMillis();

          messageId = dbMessageId;
       }
    }

    /**
     * Message id, which can be used for receiving full list of accumulated data 
     * related to that object.
     *
     * @return message id or -1 if none exists
     */
    @Override
	public long getAccumulatedMessageId()
    {
       return messageId;
    }

    @Override
	public long getInitialAccumulatedMessageTimestamp()
    {
       return initialTimestamp;
    }
    
    /*******************************************************
	 ****************** LMMP MODULE DATA *******************
     *******************************************************/ 
	private transient HashMap<String, Integer> lmmpDeviceUnitSubtype = null;
	private HashMap<Integer, HashMap<Integer,HashMap<Integer,HashMap<Integer,LmmpMsg>>>>	teraMileDeviceData = null;
	
	/**
	 * Data is stored as node -> rack -> slot -> message type. A newer message of the same type
	 * replaces the older one.
	 */
	public void addTeraMileModuleData(LmmpMsg lmmpMsg)
	{
		
		boolean newNodeId = false;
		boolean newRackId = false;
		boolean newModule = false;
		
		int msgType = lmmpMsg.getMessageType();
		int nodeId = lmmpMsg.getSourceNodeId();
		int rackId = lmmpMsg.getSourceRackId();
		int slotId = lmmpMsg.getSourceSlotId();
		boolean frontModule = lmmpMsg.isSourceFrontModule();
		//We store module related data only for front modules. 
		if(frontModule)
		{
			
			// This local variable shadows the field. It is the map held by the DeviceDataStorage
			// entry for deviceAddress.
			HashMap<Integer, HashMap<Integer, HashMap<Integer, HashMap<Integer, LmmpMsg>>>> teraMileDeviceData = DeviceDataStorage.getDeviceDataContainer
					().getDeviceDataStorageEntry (deviceAddress).getDeviceLmmpDataMap ();
	
			HashMap<Integer,HashMap<Integer,HashMap<Integer,LmmpMsg>>> nodeData  = null;
			if(!teraMileDeviceData.containsKey(nodeId))
			{
				//Map entry for a new node 
				nodeData = new HashMap<Integer, HashMap<Integer,HashMap<Integer,LmmpMsg>>>();
				teraMileDeviceData.put(nodeId, nodeData);
				newNodeId = true;
		    }
			else
			{
				//Get available node data
				nodeData = teraMileDeviceData.get(nodeId);
			}
			
			HashMap<Integer,HashMap<Integer,LmmpMsg>> rackData = null;
			
			if (!nodeData.containsKey(rackId))
			{
			   //Map entry for a new rack 
			   rackData = new HashMap<Integer, HashMap<Integer,LmmpMsg>>();
			   nodeData.put(rackId, rackData);
			   newRackId = true; 
			}
			else
			{
			   //Get available rack data 
				rackData = nodeData.get(rackId);
			}
			
			HashMap<Integer,LmmpMsg> slotData = null;
			if (!rackData.containsKey(slotId))
			{
				//Map entry for a new slot id 
				slotData = new HashMap<Integer, LmmpMsg>();
				rackData.put(slotId, slotData);
				
			}
			else
			{
				slotData = rackData.get(slotId);
			}
			
			slotData.put(lmmpMsg.getMessageType (), lmmpMsg);
			
			
			// Type 26 or 14 marks the slot valid by storing a generated message under key -1.
			// newModule is true only the first time this happens.
			if (msgType == 26 ||
			    msgType == 14)
			{
				LmmpMsg validSlotMsg = new LmmpMsg();
				
				validSlotMsg.setMessageType (2, 0, false); 
				validSlotMsg.setBit8At (0, 1);
				validSlotMsg.setDataFieldLength (1);
				
				if(!slotData.containsKey(-1))
				{
					newModule = true; 
				}
				
				//Index -1 marks the slot as valid
				slotData.put(-1, validSlotMsg);
			}
				
			// Tree updates are skipped in NMP server mode. The stored data is updated either way.
			if(!ApplicationLogic.getApplicationLogicInstance ().nmpServerMode)
			{
				// Stack node and stack unit tree nodes are created only when this message
				// introduced a new node or rack id.
				if(newNodeId || newRackId)
				{
					if (treeNodes != null)
					{
						for (int i = 0; i < treeNodes.size (); i++)
						{
							if (newNodeId)
							{
								//Create stack node tree node
								TreeNode t = (TreeNode) treeNodes.get (i);
								t.setupStackNodeTreeNode (nodeId);
							}
							if (newRackId)
							{
								//Create stack unit tree node
								TreeNode t = (TreeNode) treeNodes.get (i);
								t.setupStackUnitTreeNode (nodeId, rackId);
							}

							((TreeNode) treeNodes.get (i)).refreshRackUnitModules (nodeId, rackId, newModule);
							// When the node or rack is new, type 26 triggers these refreshes both
							// here and in the block below.
							if (msgType == 26)
								DevicesGuiTree.getDevicesTreeInstance ().refreshRackUnitModuleTreeItemIndicator ( (TreeNode) treeNodes.get (i), lmmpMsg.getSourceNodeId (),
										lmmpMsg.getSourceRackId (), lmmpMsg.getSourceSlotId (), lmmpMsg);
						}
					}
				}
				if (msgType == 26)
				{
					if (treeNodes != null)
					{
						for(int i=0; i<treeNodes.size(); i++)
						{
							((TreeNode)treeNodes.get(i)).refreshRackUnitModules(nodeId, rackId, newModule);
							if (DevicesGuiTree.getDevicesTreeInstance () != null)
								DevicesGuiTree.getDevicesTreeInstance ().refreshRackUnitModuleTreeItemIndicator ( (TreeNode) treeNodes.get (i), lmmpMsg.getSourceNodeId (),
										lmmpMsg.getSourceRackId (), lmmpMsg.getSourceSlotId (), lmmpMsg);
						}
					}
				}
			}
		}
	}
	
	
	
	public HashMap<Integer, HashMap<Integer,HashMap<Integer,HashMap<Integer,LmmpMsg>>>> getTeraMileDeviceData()
	{
	   return DeviceDataStorage.getDeviceDataContainer
		().getDeviceDataStorageEntry (deviceAddress).getDeviceLmmpDataMap ();
	}
	
	/**
	 * Stores the map in the storage entry, then rebuilds the tree from the map the entry returns.
	 * Missing stack node and unit nodes are created, and every rack is refreshed with newModule
	 * true.
	 */
	public void setTeraMileDeviceData(HashMap<Integer, HashMap<Integer,HashMap<Integer,HashMap<Integer,LmmpMsg>>>> tmDeviceData)
	{
		
	   HashMap<Integer, HashMap<Integer,HashMap<Integer,HashMap<Integer,LmmpMsg>>>> teraMileDeviceData = DeviceDataStorage.getDeviceDataContainer
			   ().getDeviceDataStorageEntry (deviceAddress).setDeviceLmmpDataMap (tmDeviceData);
		
		if(teraMileDeviceData != null)
		{	 
			if(treeNodes != null)
			{
				for(int i=0; i<treeNodes.size(); i++)
				{
					TreeNode treeNode = (TreeNode)treeNodes.get(i);
					
					if(treeNode != null)
					{
						Iterator<Integer> nodeIdKeys = teraMileDeviceData.keySet().iterator();
						while (nodeIdKeys.hasNext())
						{
							int nodeId = nodeIdKeys.next ();
							if (treeNode.getStackNodeTreeNode (nodeId) == null)
							{
								treeNode.setupStackNodeTreeNode (nodeId);
							}
							if (teraMileDeviceData.get (nodeId) != null)
							{
								Iterator<Integer> rackIdKeys = teraMileDeviceData.get (nodeId).keySet
										().iterator ();
								while (rackIdKeys.hasNext ())
								{
									int rackId = rackIdKeys.next ();
									// The unit tree node is looked up by rackId alone, but it is
									// created with nodeId and rackId.
									if (treeNode.getStackUnitTreeNode (rackId) == null)
									{
										treeNode.setupStackUnitTreeNode (nodeId, rackId);
									}
									treeNode.refreshRackUnitModules (nodeId, rackId, true);
								}
							}
						}
					}
				}
			}
		}
		
		
		
	}
	
	//Allows to get any type of msg data of the selected module
	public LmmpMsg getTeraMileDeviceData(int nodeId, int rackId, int slotId, int msgType)
	{
	   // Returns null if the node, rack, slot or message type is absent, or if its value is null.
	   HashMap<Integer, HashMap<Integer,HashMap<Integer,HashMap<Integer,LmmpMsg>>>> teraMileDeviceData = DeviceDataStorage.getDeviceDataContainer
				().getDeviceDataStorageEntry (deviceAddress).getDeviceLmmpDataMap ();

		if(teraMileDeviceData != null && teraMileDeviceData.containsKey(nodeId))
		{
			//Get node data 
			HashMap<Integer,HashMap<Integer,HashMap<Integer,LmmpMsg>>> nodeData = teraMileDeviceData.get(nodeId);
			if(nodeData != null && nodeData.containsKey(rackId))
			{
				//Get rack data 
				HashMap<Integer,HashMap<Integer,LmmpMsg>> rackData = nodeData.get(rackId);
				if(rackData != null && rackData.containsKey(slotId) && rackData.get(slotId) != null)
				{
					//Get slot data 
					HashMap<Integer,LmmpMsg> slotData = rackData.get(slotId);
					if(slotData != null && slotData.containsKey (msgType) && slotData.get (msgType) != null)
					{
						//The valid-slot message of a slot is stored at index -1
						LmmpMsg lmmpMsg = slotData.get (msgType);
						return lmmpMsg;
					}
				}
   		 }
   	}
	return null;
   }
	
	
	/**
	 * Returns true under exactly the conditions in which getTeraMileDeviceData(nodeId, rackId,
	 * slotId, msgType) returns non-null.
	 */
	public boolean isLmmpFrameAvailable(int nodeId, int rackId, int slotId, int msgType)
	{
	   HashMap<Integer, HashMap<Integer,HashMap<Integer,HashMap<Integer,LmmpMsg>>>> teraMileDeviceData = DeviceDataStorage.getDeviceDataContainer
				().getDeviceDataStorageEntry (deviceAddress).getDeviceLmmpDataMap ();
	   
		if(teraMileDeviceData != null && teraMileDeviceData.containsKey(nodeId))
		{
			//Get node data 
			HashMap<Integer,HashMap<Integer,HashMap<Integer,LmmpMsg>>> nodeData = teraMileDeviceData.get(nodeId);
			if(nodeData != null && nodeData.containsKey(rackId))
			{
				//Get rack data 
				HashMap<Integer,HashMap<Integer,LmmpMsg>> rackData = nodeData.get(rackId);
				if(rackData != null && rackData.containsKey(slotId) && rackData.get(slotId) != null)
				{
					//Get slot data 
					HashMap<Integer,LmmpMsg> slotData = rackData.get(slotId);
					if(slotData != null && slotData.containsKey (msgType) && slotData.get (msgType) != null)
					{
						
						return true;
					}
					else
					{
						return false;
					}
				}
				else
				{
					return false;
				}
   		 }
   		else
			{
				return false;
			}
   	}
   	else
		{
			return false; 
		}
   }
	
	//Updates the LED status of a module from an LED change trap and refreshes the module status data
	public void setTeraMileDeviceModuleLedStatus (LmmpMsg trapMsg)
	{
	   HashMap<Integer, HashMap<Integer,HashMap<Integer,HashMap<Integer,LmmpMsg>>>> teraMileDeviceData = DeviceDataStorage.getDeviceDataContainer
				().getDeviceDataStorageEntry (deviceAddress).getDeviceLmmpDataMap ();
	   
	   // Only type 15 traps are handled, and only when a type 26 message already exists for the
	   // source slot.
	   if ((teraMileDeviceData != null) && trapMsg != null &&
        		trapMsg.getMessageType()==15)
        {
           LmmpMsg ledMsg = getTeraMileDeviceData (trapMsg.getSourceNodeId(), trapMsg.getSourceRackId(), trapMsg.getSourceSlotId(), 26);
                           
           if(ledMsg != null)
           {
              try
              {
                 // The trap's 16-bit value at index 16 is copied into the stored type 26 message
                 // at index 2. Nothing else happens unless the two differ.
                 if(trapMsg.getBit16At(16) != ledMsg.getBit16At(2))
                 {
                    ledMsg.setBit16At (2, trapMsg.getBit16At(16));
                    for(int i=0; i<treeNodes.size(); i++)
                    {
                       DevicesGuiTree.getDevicesTreeInstance ().refreshRackUnitModuleTreeItemIndicator ( (TreeNode) treeNodes.get (i), ledMsg.getSourceNodeId (),
                                ledMsg.getSourceRackId (), ledMsg.getSourceSlotId (), ledMsg);
                    }
                    // Outside NMP server mode, the slot change also triggers a fresh download of
                    // "msp1000_status" and "sfp_status". Download errors are ignored, and the tree
                    // indicator has already been updated by then.
                    if (!ApplicationLogic.getApplicationLogicInstance ().nmpServerMode)  
                    {
                       try
                       {
                          DeviceHttpGetSetData httpsClient = new DeviceHttpGetSetData(this);
                          byte[] data = httpsClient.downloadDeviceStatusResource (this.getDeviceAddress(), "msp1000_status");
                          this.setDeviceXmlByteDataFrame ("msp1000_status", data, false);
                          data = httpsClient.downloadDeviceStatusResource (this.getDeviceAddress(), "sfp_status");
                          this.setDeviceXmlByteDataFrame ("sfp_status", data, false);
                          DevicesGuiTree.getDevicesTreeInstance ().notifySelectedDeviceTreeItem (this);
                       }
                       catch (Exception e)
                       {
                          
                       }
                    }
                 }
              }
              catch (Exception e)
              {
                        			
              }
           }
        }
	}
	
	public int calculateTeraMileDeviceStatus(int selectedNode, int selectedUnit){
		HashMap<Integer, HashMap<Integer, HashMap<Integer, HashMap<Integer, LmmpMsg>>>> teraMileDeviceData = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(this.deviceAddress).getDeviceLmmpDataMap();
		final int[] colors = {15, 5, 7, 3};
		int tmpSts = -1;
		if (teraMileDeviceData != null){
			// Keys are copied to an array before looping, so the walk reads a snapshot of the map.
			// A selectedNode of -1 takes every node, and a selectedUnit of -1 takes every unit.
			for (Object n : teraMileDeviceData.keySet().toArray()){
				if ((selectedNode == -1) || (selectedNode == (Integer) n)){
					HashMap<Integer, HashMap<Integer, HashMap<Integer, LmmpMsg>>> teraMileNodeData = teraMileDeviceData.get(n);
					int nodeStatus = -1;
					if (teraMileNodeData != null){
						for (Object u : teraMileNodeData.keySet().toArray()){
							if ((selectedUnit == -1) || (selectedUnit == (Integer) u)){
								HashMap<Integer, HashMap<Integer, LmmpMsg>> teraMileUnitData = teraMileNodeData.get(u);
								int unitStatus = -1;
								if (teraMileUnitData != null){
									for (Object s : teraMileUnitData.keySet().toArray()){
										int moduleStatus = -1;
										HashMap<Integer, LmmpMsg> teraMileSlotData = teraMileUnitData.get((Integer) s);
										// Only slots that hold a non-null message 26 count. A slot
										// without one stays at -1 and cannot raise the unit
										// status.
										if ( (teraMileSlotData != null) && teraMileSlotData.containsKey(26) && (teraMileSlotData.get(26) != null) ){
											// module LED bits mapped to a status index into colors
											int modLeds = teraMileSlotData.get(26).getBit8At(3);
											// The bits are tested in a fixed order, so only the
											// first match counts. 0x08 gives index 0, the lowest
											// rank, even when other bits are also set.
											if ((modLeds & 0x08) != 0x00){
												moduleStatus = 0;
											}else if ((modLeds & 0x02) != 0x00){
												moduleStatus = 3;
											}else if ((modLeds & 0x04) != 0x00){
												moduleStatus = 2;
											}else if ((modLeds & 0x01) != 0x00){
												moduleStatus = 1;
											}
										}
										// Math.max keeps the highest index seen. For example, one
										// module with 0x01 (index 1) and one with 0x02 (index 3)
										// give 3, so colors[3] = 3 is returned.
										unitStatus = Math.max(unitStatus, moduleStatus);
									}
								}
								nodeStatus = Math.max(nodeStatus, unitStatus);
							}
						}
					}
					tmpSts = Math.max(tmpSts, nodeStatus);
				}
			}
		}
		// Returns -1 when the map is null, nothing matches the selection, or no selected slot has
		// a usable message 26.
		return (tmpSts != -1)? colors[tmpSts] : -1;
	}
	
	public void clearPassiveModulesData(){
		//remove passive modules entries
		HashMap<Integer, HashMap<Integer, HashMap<Integer, HashMap<Integer, LmmpMsg>>>> teraMileDeviceData = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(this.deviceAddress).getDeviceLmmpDataMap();
		if (teraMileDeviceData != null){
			for (Object n : teraMileDeviceData.keySet().toArray()){
				HashMap<Integer, HashMap<Integer, HashMap<Integer, LmmpMsg>>> teraMileNodeData = teraMileDeviceData.get(n);
				if (teraMileNodeData != null){
					for (Object u : teraMileNodeData.keySet().toArray()){
						HashMap<Integer, HashMap<Integer, LmmpMsg>> teraMileUnitData = teraMileNodeData.get(u);
						if (teraMileUnitData != null){
							// This walks a snapshot of the keys, so teraMileUnitData.remove(s)
							// inside the loop cannot throw ConcurrentModificationException.
							for (Object s : teraMileUnitData.keySet().toArray()){
								HashMap<Integer, LmmpMsg> teraMileSlotData = teraMileUnitData.get((Integer) s);
								if ( (teraMileSlotData != null) && teraMileSlotData.containsKey(26) && (teraMileSlotData.get(26) != null) ){
									LmmpMsg lmmpMsg = teraMileSlotData.get(26);
									// A slot is dropped when byte 1 of its message 26 equals 3.
									if (lmmpMsg.getBit8At(1) == 3){
										teraMileUnitData.remove(s);
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	public void setLmmpDeviceUnitSubtype(int nodeId, int unitId, int lmmpDeviceSubtype){
		if (this.lmmpDeviceUnitSubtype == null){
			this.lmmpDeviceUnitSubtype = new HashMap<String, Integer>();
		}
		// The key is "node:unit", so node 1 unit 12 and node 11 unit 2 stay distinct ("1:12"
		// against "11:2").
		this.lmmpDeviceUnitSubtype.put(nodeId+":"+unitId, lmmpDeviceSubtype);
	}
	
	/**
	 * Returns -1 when the map is null or has no entry for this node and unit. The map is
	 * transient, so it is null after deserialization until it is set again.
	 */
	public int getLmmpDeviceUnitSubtype(int nodeId, int unitId){
		int unitSubtype = -1;
		if (lmmpDeviceUnitSubtype != null){
			if ( (lmmpDeviceUnitSubtype == null) || ((lmmpDeviceUnitSubtype != null) && (lmmpDeviceUnitSubtype.containsKey(nodeId+":"+unitId))) ){
				unitSubtype = lmmpDeviceUnitSubtype.get(nodeId+":"+unitId);
			}
		}
		return unitSubtype;
	}
	
	public HashMap<String, Integer> getLmmpDeviceUnitSubtypeData(){
		return lmmpDeviceUnitSubtype;
	}
	
	public void setLmmpDeviceUnitSubtypeData(HashMap<String, Integer> lmmpDeviceUnitSubtypeData){
		lmmpDeviceUnitSubtype = lmmpDeviceUnitSubtypeData;
	}
	
	/**
	 * Returns null rather than an empty iterator when no LMMP data exists. The iterator runs over
	 * the live key set, so changing that map during iteration throws.
	 */
	public Iterator<Integer> getLmmpDeviceNodeIds(){
		Iterator<Integer> it = null;
		HashMap<Integer, HashMap<Integer, HashMap<Integer, HashMap<Integer, LmmpMsg>>>> teraMileDeviceData = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(this.deviceAddress).getDeviceLmmpDataMap();
		if (teraMileDeviceData != null){
			it = teraMileDeviceData.keySet().iterator();
		}
		return it;
	}
	
	public Iterator<Integer> getLmmpDeviceUnitIds(int nodeId){
		Iterator<Integer> it = null;
		HashMap<Integer, HashMap<Integer, HashMap<Integer, HashMap<Integer, LmmpMsg>>>> teraMileDeviceData = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(this.deviceAddress).getDeviceLmmpDataMap();
		if ( (teraMileDeviceData != null) && teraMileDeviceData.containsKey(nodeId) && (teraMileDeviceData.get(nodeId) != null) ){
			it = teraMileDeviceData.get(nodeId).keySet().iterator();
		}
		return it;
	}
	
	/**
	 * Returns null when the node or unit is absent. A slot is listed only when it has both a -1
	 * entry and a 26 entry, and its name comes from byte 1 of message 26.
	 */
	public HashMap<Integer, String> getLmmpDeviceModulesList(int nodeId, int unitId){
		HashMap<Integer, String> modulesList = null;
		HashMap<Integer, HashMap<Integer, HashMap<Integer, HashMap<Integer, LmmpMsg>>>> teraMileDeviceData = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(this.deviceAddress).getDeviceLmmpDataMap();
		if ( (teraMileDeviceData != null) && teraMileDeviceData.containsKey(nodeId) && (teraMileDeviceData.get(nodeId) != null) && teraMileDeviceData.get(nodeId).containsKey(unitId) && (teraMileDeviceData.get(nodeId).get(unitId) != null) ){
			modulesList = new HashMap<Integer, String>();
			HashMap<Integer, HashMap<Integer, LmmpMsg>> unit = teraMileDeviceData.get(nodeId).get(unitId);
			for (Object slot : unit.keySet().toArray()){
				int moduleType = -1;
				HashMap<Integer, LmmpMsg> slotData = unit.get(slot);
				if ( slotData.containsKey(-1) && slotData.containsKey(26) ){
					moduleType = slotData.get(26).getBit8At(1);
					modulesList.put((Integer) slot, Lmmp.resolveModuleName(moduleType, true));
				}
			}
		}
		return modulesList;
	}
	
	/**
	 * The result defaults to true. A missing leds, status or valid-slot message, a portNo of 4 or
	 * more, or an unlisted module type all report the link as up.
	 */
	public boolean checkLmmpModuleLinkStatus(int nodeId, int unitId, int slotNo, int portNo){
		boolean linkStatus = true;
		LmmpMsg msgLeds = this.getTeraMileDeviceData(nodeId, unitId, slotNo, 26);
		LmmpMsg msgStatus = this.getTeraMileDeviceData(nodeId, unitId, slotNo, 14);
		LmmpMsg msgValidSlot = this.getTeraMileDeviceData(nodeId, unitId, slotNo, -1);
		if ( (msgStatus != null) && (msgLeds != null) && (msgValidSlot != null) ){
			int moduleType = msgLeds.getBit8At(1);
			int[] mspStatus = new int[4];
			int blockLen = 0;
			int msgOfs = 2;
			// With more than 5 fields the blocks are not parsed, and every port keeps -1.
			int fieldsCount = msgStatus.getBit8At(1);
			for (int i = 0; i < mspStatus.length; i++){
				mspStatus[i] = -1;
			}
			// each block: type byte, length byte, then data
			if (fieldsCount <= 5)
				while (fieldsCount > 0){
				if (msgStatus.getBit8At(msgOfs) == 0x41){
					blockLen = msgStatus.getBit8At(msgOfs + 1);
				}else if (msgStatus.getBit8At(msgOfs) == 0x81){ //port status block: port number followed by its flags
					blockLen = msgStatus.getBit8At(msgOfs + 1);
					int port = msgStatus.getBit8At(msgOfs + 2);
					// Port numbers outside 0..3 are skipped so they cannot index past mspStatus.
					if ((port >= 0) && (port < mspStatus.length)){
						mspStatus[port] = msgStatus.getBit8At(msgOfs + 3);
					}
				}
				// Each block takes blockLen + 2 bytes. For example, a block at offset 2 with
				// length 2 puts the next block at offset 6.
				msgOfs += blockLen + 2;
				fieldsCount--;
			}
			if (portNo < mspStatus.length){
				if ( ((moduleType == 101) || (moduleType == 108) || (moduleType == 110)) && (checkDeviceUdpDataFrame("Y")) ){
					try{
						//search port id accordingly to port layout
						portNo = ((portNo == 2) || (portNo == 3))? portNo + 2 : portNo;
						//check dataStorage XML section exists
						if (checkDeviceXmlDataFrame("port_status") == false){
							linkStatus = false;
							return linkStatus;
						}
						String tmpPortLinkStatus = "";
						try{
							tmpPortLinkStatus = XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(this, "port_status", XmlHandler.xpath_status_port_status_link_up, portNo);
							linkStatus = tmpPortLinkStatus.equals("1");
						}catch (Exception e1){
							linkStatus = false;
							return linkStatus;
						}
					}catch (Exception ex){
						//error while reading xml, treat link as down
						NmpLogManager.getLogManager().debugLog(ex);
						linkStatus = false;
					}
				}else if ( (moduleType == 54) || (moduleType == 61) || (moduleType == 84) || (moduleType == 85) || (moduleType == 62) || (moduleType == 88) || (moduleType == 56) || (moduleType == 60) || (moduleType == 63) || (moduleType == 87) ){
					// -1 means no port block was received, which counts as up. Any of the bits
					// 0x80, 0x40, 0x02 or 0x10 means down.
					if (mspStatus[portNo] == -1){
						linkStatus = true;
					}else if ( ((mspStatus[portNo] & 0x80) != 0) ){
						linkStatus = false;
					}else if ( ((mspStatus[portNo] & 0x40) != 0) ){
						linkStatus = false;
					}else if ( ((mspStatus[portNo] & 0x02) != 0) ){
						linkStatus = false;
					}else if ( ((mspStatus[portNo] & 0x10) != 0) ){
						linkStatus = false;
					}else{
						linkStatus = true;
					}
				}else if ( (moduleType == 3) || (moduleType == 102) ){
					linkStatus = true;
				}
			}
		}
		return linkStatus;
	}
	
	public void updateLmmpDeviceUnitNodeMapElement(){
		if (getAllNodeCopies() != null){
			ArrayList<Object> copyList = getAllNodeCopies();
			for (int i = 0; i < copyList.size(); i++){
				if ( (copyList.get(i) != null) && (copyList.get(i) instanceof DevicesLogicTree.TreeNode) ){
					((DevicesLogicTree.TreeNode) copyList.get(i)).refreshNodeTreeItemLook(true);
				}
			}
		}
	}
	
	public void updateLmmpDeviceRackUnitModules(int nodeId, int rackId){
		if (getAllNodeCopies() != null){
			ArrayList<Object> copyList = getAllNodeCopies();
			for (int i = 0; i < copyList.size(); i++){
				if ( (copyList.get(i) != null) && (copyList.get(i) instanceof DevicesLogicTree.TreeNode) ){
					((DevicesLogicTree.TreeNode) copyList.get(i)).refreshRackUnitModules(nodeId, rackId, true);
				}
			}
		}
	}
	
	public void updateLmmpDeviceRackUnitModules_xml(){
		if (DevicesGuiTree.getDevicesTreeInstance() != null){
			try{
				// A missing or non-numeric value throws here and is caught below. That ends the
				// refresh before any slot is updated.
				int runningTornadoRackId = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValue_stax(this, "msp1000_status", XmlHandler.xpath_status_msp1000_system_status_used_node_id));
				int localTornadoRackId = Integer.parseInt(XmlHandler.getXmlHandlerInstance().getValue_stax(this, "msp1000_status", XmlHandler.xpath_status_msp1000_system_status_local_rack));
				
				HashMap<String, HashMap<Integer, String>> msp1000_module_status = XmlHandler.getXmlHandlerInstance().getIndexStructureMap_stax(this, "msp1000_status", XmlHandler.xpath_status_msp1000_module_status);
				if ( (msp1000_module_status != null) && msp1000_module_status.containsKey("module") && msp1000_module_status.containsKey("system_ok") && msp1000_module_status.containsKey("error_condition") && msp1000_module_status.containsKey("test_mode") && msp1000_module_status.containsKey("spare_part") ){
					// Exactly 12 slots are read. Each one is passed to the GUI numbered from 1, so
					// slot 0 is sent as 1.
					for (int slot = 0; slot < 12; slot++){
						String moduleType = msp1000_module_status.get("module").get(slot);
						boolean systemOk = msp1000_module_status.get("system_ok").get(slot).equals("1");
						boolean errorCondition = msp1000_module_status.get("error_condition").get(slot).equals("1");
						boolean testMode = msp1000_module_status.get("test_mode").get(slot).equals("1");
						boolean sparePart = msp1000_module_status.get("spare_part").get(slot).equals("1");
						if (getAllNodeCopies() != null){
							ArrayList<Object> copyList = getAllNodeCopies();
							for (int i = 0; i < copyList.size(); i++){
								if ( (copyList.get(i) != null) && (copyList.get(i) instanceof DevicesLogicTree.TreeNode) ){
									DevicesGuiTree.getDevicesTreeInstance().refreshRackUnitModuleTreeItemIndicators_xml((DevicesLogicTree.TreeNode) copyList.get(i), runningTornadoRackId, localTornadoRackId, slot + 1, moduleType, systemOk, errorCondition, testMode, sparePart);
								}
							}
						}
					}
				}
			}catch (Exception e){
				NmpLogManager.getLogManager().debugLog(e);
				//error getting modules status
			}
		}
	}
	/**
	 * Transient fields are not serialized. After deserialization they hold false, 0 or null, so
	 * lockedUdpFrames is null until it is assigned.
	 */
	private transient boolean sessionRequired = false;
	private transient int sessionId = 0;
	private transient int protocolVersion = 0;
	private transient int userLevel = 0;
	private transient ConcurrentHashMap<String, Long> lockedUdpFrames;
	
	// secured connection session methods
	public void setSecuredSessionUserName(String userName){
		sessionUserName = "local";
	}
	
	public String getSecuredSessionUserName(){
		sessionUserName = "local";
		return sessionUserName;
	}
	
	public void setSecuredSessionUserPassword(String userPassword){
		sessionUserPassword = userPassword;
	}
	
	public String getSecuredSessionUserPassword(){
		return sessionUserPassword;
	}
	
	public boolean isSecuredSessionRequired(){
		return sessionRequired;
	}
	
	public void setSecuredSessionRequired(boolean required){
		sessionRequired = required;
	}
	
	public int getSecuredSessionId(){
		return sessionId;
	}
	
	public void setSecuredSessionId(int sessId){
		sessionId = sessId;
	}
	
	public int getSecuredSessionProtocolVersion(){
		return protocolVersion;
	}
	
	public void setSecuredSessionProtocolVersion(int version){
		protocolVersion = version;
	}
	
	public int getSecuredSessionUserLevel(){
		return userLevel;
	}
	
	public void setSecuredSessionUserLevel(int userlevel){
		userLevel = userlevel;
	}
	
	/**
	 * Copies the SNMP, FTP, session credential and type/status settings onto a new object for the
	 * given address. It does not copy treeNodes, the LMMP subtype map, the transient session state
	 * or lockedUdpFrames.
	 */
	public DeviceObject cloneDeviceObject(String deviceAddress){
		DeviceObject cloneObj = new DeviceObject(deviceAddress);
		cloneObj.snmpVersion = this.snmpVersion;
		cloneObj.snmpUsmUser = this.snmpUsmUser;
		cloneObj.snmpAuthAlgorithm = this.snmpAuthAlgorithm;
		cloneObj.snmpAuthPass = this.snmpAuthPass;
		cloneObj.snmpPrivAlgorithm = this.snmpPrivAlgorithm;
		cloneObj.snmpPrivPass = this.snmpPrivPass;
		cloneObj.snmpContext = this.snmpContext;
		cloneObj.snmpGetCommunityString = this.snmpGetCommunityString;
		cloneObj.snmpSetCommunityString = this.snmpSetCommunityString;
		cloneObj.snmpRetriesCount = this.snmpRetriesCount;
		cloneObj.snmpTimeoutSec = this.snmpTimeoutSec;

		cloneObj.ftpLogin = this.ftpLogin;
		cloneObj.ftpPass = this.ftpPass;
		cloneObj.deviceType = this.deviceType;
		cloneObj.downloadDeviceType = this.downloadDeviceType;
		cloneObj.sessionUserName = this.sessionUserName;
		cloneObj.sessionUserPassword = this.sessionUserPassword;
		cloneObj.sessionUserNameG6 = this.sessionUserNameG6;
		cloneObj.sessionUserPasswordG6 = this.sessionUserPasswordG6;
		cloneObj.autoRefreshInterval = this.autoRefreshInterval;
		cloneObj.deviceStatus = this.deviceStatus;
		return cloneObj;
	}
    
    /**
     * Locking a frame that is already locked just restarts its one-minute expiry.
     */
    public void lockFrame(String resource_name)
    {
    	if(lockedUdpFrames == null) lockedUdpFrames = new ConcurrentHashMap<>();
    	
    	lockedUdpFrames.put(resource_name, Long.valueOf(System.currentTimeMillis()));
    }
    
    public void unlockFrame(String resource_name)
    {
    	if(lockedUdpFrames != null && lockedUdpFrames.containsKey(resource_name)) 
    	{
    		
    		lockedUdpFrames.remove(resource_name);
    		    		
    	}
    }
    
    public void unlockAllFrames()
    {
    	if(lockedUdpFrames != null) 
    	{    		
    		lockedUdpFrames.clear();
    	}
    }
    
    /**
     * Locks expire lazily. An expired entry is removed only when it is queried. Example: locked at
     * t=1000 ms and queried at t=61000 ms gives a difference of 60000, so the frame counts as
     * unlocked and its entry is dropped.
     */
    public boolean isFrameLocked(String resource_name)
    {
    	if(lockedUdpFrames != null && lockedUdpFrames.containsKey(resource_name)) 
    	{
    		
    		long lock_time = lockedUdpFrames.get(resource_name).longValue();
    		        		
    		long current_time = System.currentTimeMillis();
    		
    	    long difference = current_time - lock_time;
    		
    		// locks expire after one minute
    		if (difference>=60000) 
    		{
    			lockedUdpFrames.remove(resource_name);
    			return false;
    		}
    		
    		return true;
    		
    	}
    	
    	return false;
	}
    
//////////////////////////////////////////////////////////////////////////////////////////////////////////
// SNMP/UDP Socket handling	    
//////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    private transient  DatagramSocket switchSocket = null;
    
    /**
     * One socket per device, reused until it is closed. socket_timeout only takes effect when a
     * new socket is created. If creation throws, the error is ignored and the previous value, null
     * or the closed socket, is returned.
     */
    public DatagramSocket getDatagramSocket(int socket_timeout)
    {
    	if(switchSocket==null||(switchSocket!=null&&switchSocket.isClosed()))
    	{
    		
    		boolean isIPv6 = ApplicationLogic.getApplicationLogicInstance().isValidIPv6(deviceAddress);
    		
    		String ip_str = isIPv6?"0:0:0:0:0:0:0:0":"0.0.0.0";
    		
    		if(isIPv6)
    		{
	    		if(ApplicationLogic.getApplicationLogicInstance().nmpServerMode)
	    		{
	    			// Server mode reads the bind address from server settings, falling back to
	    			// the IPv6 wildcard here and to the IPv4 wildcard below. Otherwise it comes from
	    			// the application config.
	    			ip_str = ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("deviceInterfaceAddressV6", "0:0:0:0:0:0:0:0");
	    		}
	    		else
	    		{
	    			ip_str = ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("ipv6Interface");
	    		}
    		}
    		else
    		{
    			if(ApplicationLogic.getApplicationLogicInstance().nmpServerMode)
	    		{
	    			ip_str = ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("deviceInterfaceAddress", "0.0.0.0");
	    		}
	    		else
	    		{
	    			ip_str = ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("defSnmpTrapInterface");
	    		}
    		}
    			
    		try {

				// Port 0 lets the OS pick a free local port.
				switchSocket = new DatagramSocket(0,InetAddress.getByName(ip_str));
				switchSocket.setSoTimeout(socket_timeout);
				
			} catch (Exception e) {
			}
    		
    	}
    	
    	return switchSocket;
    	
    }
    
    public void closeDatagramSocket()
    {
    	
    	if(switchSocket!=null)
    	{
    		switchSocket.close();   
    		// Cleared so the next getDatagramSocket call opens a new socket.
    		switchSocket=null;
    	}
    	
    }			// password to access XML session for G6 switch
    public transient boolean loggedIn = false;						// currently logged in and a valid session is established
    public transient int loginLevel = 0;							// login level
    public transient long loginStatusCounter = 0;			// time at which the login status is rechecked next
    public transient int httpsPort = 0;
    
    // { Login related
    public void setSecuredSessionUserNameG6(String session_user_name) 
	{ 
		// Changing the user name while logged in, with deviceStatus 3 and deviceType 110, logs the
		// session out first. The new name is stored after the logout call.
		if(loggedIn&&!sessionUserNameG6.equals(session_user_name)&&deviceStatus==STATUS_OK&&deviceType==SWITCH_SELVEVIO_XML)
		{
			(new DeviceHttpGetSetData(this)).logout();
		}
		
    	this.sessionUserNameG6 = session_user_name; 
    
	}
    
    public String getSecuredSessionUserNameG6() 
    {
    	// A null user name falls back to "admin".
    	if(sessionUserNameG6==null)
		{
			setSecuredSessionUserNameG6("admin");	
		}
    	return this.sessionUserNameG6; 
    
	}
    
    public void setSecuredSessionUserPasswordG6(String session_user_password) 
	{ 
    	this.sessionUserPasswordG6 = session_user_password;    
	}
    
    public String getSecuredSessionUserPasswordG6() 
    {
    	// A null password is replaced by the result of getSecuredSessionUserPassword, and that
    	// value is kept.
    	if(sessionUserPasswordG6==null) setSecuredSessionUserPasswordG6(getSecuredSessionUserPassword());
    	
    	return sessionUserPasswordG6; 
	}
    
    /**
     * Next check is 5 minutes plus 0 to 59 whole seconds from now. Example: a draw of 37 gives now
     * + 300000 + 37000 = now + 337000 ms. The latest possible time is now + 359000 ms.
     */
    public void setG6NextLoginUpdate()
	{
		//Every 5 min+Offset check login status
		// time in future in which to recheck login
		this.loginStatusCounter = System.currentTimeMillis() + 300000 + ((new Random().nextInt(60))*1000);
	}
	
    // } Login related
    
	public int getHttpsCommunicationPort()
	{
		// 0 means no port has been set, and 1025 is returned in that case.
		if(httpsPort==0)
		{
			return 1025;
		}
		
		else 
		{
			return httpsPort;
		}
	}
	
	/**
	 * The parameter is the HTTPS port, not a status.
	 */
	public void setHttpsCommunicationPort(int status)
	{		
		this.httpsPort = status;
	}
	
	public HashMap<String, byte[]> getDeviceXmlDataMap()
	{				
		return DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(this.deviceAddress).getDeviceXmlDataMap();	
	}
	
	public void setDeviceXmlDataMap(HashMap<String, byte[]> xml_data_map)
	{					
		DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(this.deviceAddress).setDeviceXmlDataMap(xml_data_map);
				
		setCachedValues();
	}
	
	public boolean checkDeviceXmlDataFrame(String data_identifyier)
	{				
		return DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(this.deviceAddress).checkDeviceXmlDataFrame(data_identifyier);		
	}
	
		
	public byte[] getDeviceXmlByteArray(String resource_name)
	{							
		return DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(this.deviceAddress).getDeviceXmlByteArray(resource_name);
	}
	
	public byte[] getDeviceXmlByteArray_not_compressed(String resource_name)
	{		
		return DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(this.deviceAddress).getDeviceXmlByteArray_not_compressed(resource_name);
	}
	
	/**
	 * A null array is ignored entirely, so no lock is taken and nothing is stored. The lock is
	 * taken before the frame is stored. Storing logging_config also recomputes short_trap.
	 */
	public void setDeviceXmlByteDataFrame(String resource_name, byte[] file_byte_array, boolean lock_frame)
	{			
				
		if(file_byte_array!=null)
		{
			if(lock_frame) this.lockFrame(resource_name);
			
			DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(this.deviceAddress).setDeviceXmlByteDataFrame(resource_name, file_byte_array);
			
			if(resource_name.equals("logging_config"))
			{
				this.setTrapDetailLevel();
			}
		}
	}
	
	private transient XmlAccessRights accessRights = null;
	
	/**
	 * accessRights stays null until an access_config frame exists. Until then, every
	 * getXmlAccessRights call retries.
	 */
	public void setXmlAccessRights()
	{
		
		if(checkDeviceXmlDataFrame("access_config"))
		{
			accessRights = new XmlAccessRights(this);
		}
		
	}
	
	public XmlAccessRights getXmlAccessRights()
	{
		
		if(accessRights==null)
		{
			setXmlAccessRights();
		}
		
		return accessRights;
		
	}
	
	// } XML data
	
	// { JSON data (kept in the XML data storage)

	public HashMap<String, byte[]> getDeviceJsonDataMap()
	{				
		return DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(this.deviceAddress).getDeviceXmlDataMap();	
	}
		
	public void setDeviceJsonDataMap(HashMap<String, byte[]> xml_data_map)
	{					
		DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(this.deviceAddress).setDeviceXmlDataMap(xml_data_map);
				
		setCachedValues();
	}
	
	public boolean checkDeviceJsonDataFrame(String data_identifyier)
	{				
		return DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(this.deviceAddress).checkDeviceXmlDataFrame(data_identifyier);		
	}
	
	public byte[] getDeviceJsonByteArray(String resource_name)
	{							
		return DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(this.deviceAddress).getDeviceXmlByteArray(resource_name);
	}
	
	public byte[] getDeviceJsonByteArray_not_compressed(String resource_name)
	{		
		return DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(this.deviceAddress).getDeviceXmlByteArray_not_compressed(resource_name);
	}
	
	/**
	 * Unlike the XML setter, storing logging_config here does not recompute short_trap.
	 */
	public void setDeviceJsonByteDataFrame(String resource_name, byte[] file_byte_array, boolean lock_frame)
	{			
				
		if(file_byte_array!=null)
		{
			if(lock_frame) this.lockFrame(resource_name);
			
			DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(this.deviceAddress).setDeviceXmlByteDataFrame(resource_name, file_byte_array);
			
		}
	}

	private transient ArrayList<ActiveAlarm> activeAlarmsList;
    
    public boolean snmpVisualizationStackedUnits = false;
	//default number of ports per line on SNMP devices
    public int snmpVisualizationDevNumPortsPerLine = 12;
    //default number of ports per unit on SNMP devices
    public int snmpVisualizationDevNumPortsPerUnit = 12;
    public boolean autoMeasurementStarted = false;
   	    
    public int mesaurementIntervalIndex = 1;
    
    public String devicePairedWith = null;

//////////////////////////////////////////////////////////////////////////////////////////////////////////
// Virtual device functions
//////////////////////////////////////////////////////////////////////////////////////////////////////////	
	
	public void setVirtualDeviceType(int device_type)
	{		
		this.deviceType = device_type;			
		this.downloadDeviceType = device_type;
		
		DeviceDataStorage.getDeviceDataContainer().updateDeviceDataStorage(this.deviceAddress, device_type);
	}
		
	/**
	 * The three local maps are non-transient, so they travel with serialization. This method
	 * pushes them into the shared storage. initVirtualDeviceLocalDataMaps copies in the opposite
	 * direction.
	 */
	public void initVirtualDeviceDataStorage()
	{		
		this.setDeviceHashMapDataSNMP(deviceHashMapDataSNMP);
		// setDeviceXmlDataMap also runs setCachedValues after the map is stored.
		this.setDeviceXmlDataMap(xmlData);
		this.setDeviceUdpDataMap(udpData);
		
	}
	
	public void initVirtualDeviceLocalDataMaps()
	{		
		deviceHashMapDataSNMP = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(this.deviceAddress).getDeviceHashMapDataSNMP();
		xmlData = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(this.deviceAddress).getDeviceXmlDataMap();
		udpData = DeviceDataStorage.getDeviceDataContainer().getDeviceDataStorageEntry(this.deviceAddress).getDeviceUdpDataMap();
		
	}
	
	public void clearVirtualDeviceLocalDataMaps()
	{		
		deviceHashMapDataSNMP = null;
		xmlData = null;
		udpData = null;
		
	}
	
//////////////////////////////////////////////////////////////////////////////////////////////////////////
// Smart Office	    
//////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public transient ArrayList<ServiceObject> parentServices = null;
	public transient ArrayList<ServiceObject> parentServiceInService = null; // is parent to service
	public transient Integer directorHistoryId = null;
	public transient StatisticDB.DirectorMode directorHistoryMode = null; 
	
	public transient boolean short_trap = true;
	
	/**
	 * Runs only in server or standalone mode, not in client mode. It looks for logging targets
	 * whose host address equals this application's trap interface. short_trap becomes true when
	 * that target's detail level is 0. If several targets match, the last one iterated wins. Any
	 * exception, such as a non-numeric level, leaves short_trap unchanged, and its initial value
	 * is true.
	 */
	private void setTrapDetailLevel()
	{		
		
		try 
		{						
			ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
			
			if(al.nmpServerMode||!al.nmpClientMode)
			{
				if(this.checkDeviceXmlDataFrame("logging_config"))
				{
					HashMap<String, HashMap<Integer,String>> logging_target = XmlHandler.getXmlHandlerInstance().getIndexStructureMap_stax(this, "logging_config", XmlHandler.xpath_config_logging_target);

					int key;
					
					if (logging_target!=null&&logging_target.containsKey("host_address"))
					{
						
						String trap_interface = al.nmpServerMode?(ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("deviceInterfaceAddress", "127.0.0.1")):(al.getApplicationConfigData().get("defSnmpTrapInterface"));						
										
						HashMap<Integer,String> host_address;
						HashMap<Integer,String> detail_level;
						
						if((host_address = logging_target.get("host_address"))!=null)
						{
							Iterator<Integer> keys_iterator = host_address.keySet().iterator();
							
							while(keys_iterator.hasNext())
							{						
								key = keys_iterator.next().intValue();
							
								if(host_address.get(key)!=null&&host_address.get(key).equals(trap_interface))
								{
									if((detail_level = logging_target.get("detail_level"))!=null&&detail_level.containsKey(key))
									{
										short_trap = Integer.parseInt(detail_level.get(key))==0;
									}											
								}
							}						
						}
					}						
				}
			}
			
		} 
		catch (Exception e) 
		{
		}
	
	}

	/**
	 * Transient fields come back as false, 0 or null. isManaged is set back to true, and httpsPort
	 * to 443 so getHttpsCommunicationPort does not report its 1025 fallback for a deserialized
	 * device.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		
		isManaged = true;
		httpsPort = 443;
	}

//////////////////////////////////////////////////////////////////////////////////////////////////////////
// XML/WEBSERVER - OSS
//////////////////////////////////////////////////////////////////////////////////////////////////////////

    public boolean canBeSmartOfficeDeviceType()
	{
	
		// Only device types 110 and 111 qualify.
		if(deviceType == SWITCH_SELVEVIO_XML || deviceType == SWITCH_SELVEVIO_XML_UNAUTHORIZED) return true;
		
    	return false;
    
	}

	public boolean isSmartOfficeDeviceType()
	{
    	
    	return isSmartDirector();    	
    	
	}
	
	public transient boolean isSmartDirectorInitialized = false;
	public transient boolean isSmartDirector = false;
	
    /**
     * deviceStatus 2 always counts as a director. For type 110, only a positive result (smart
     * office enable equals "1") is cached. A negative result is re-read from smartoffice_config on
     * every call.
     */
    public boolean isSmartDirector()
    {    	
   	
    	if(deviceStatus==STATUS_UNAVAILABLE)
		{
			return true;
		}
		else if(deviceType==SWITCH_SELVEVIO_XML)
		{
    	
	    	if(!isSmartDirectorInitialized)
	    	{
			
	    		if(this.checkDeviceXmlDataFrame("smartoffice_config") && XmlHandler.getXmlHandlerInstance().getValue_stax(this, "smartoffice_config", XmlHandler.xpath_config_smartoffice_enable_smart_office).equals("1"))
	    		{
		    		isSmartDirectorInitialized=true;
		    		isSmartDirector=true;
		    		return true;
	    		}
    		
	    		return false;
	    	}
	    	else
	    	{
	    		return isSmartDirector;
	    	}
			
		}
		else 
		{
			return false;
		}

    }
    
    public ArrayList<ActiveAlarm> getAlarmsList() {
    	return activeAlarmsList;
    	
    }
    
    /**
     * Returns null, not an empty list, when there are no alarms or none is active.
     */
    public ArrayList<ActiveAlarm> getActiveAlarmsList() {
    	ArrayList<ActiveAlarm> ret = null;
    	if (activeAlarmsList != null) {
    		for (ActiveAlarm aa : activeAlarmsList) {
    			if (aa.isActive()) {
    				if (ret == null) {
    					ret = new ArrayList<>();
    				}
    				ret.add(aa);
    			}
    		}
    		return ret;
    	} else {
    		return ret;
    	}
    }
    
    public void setActiveAlarmsList(ArrayList<ActiveAlarm> activeAlarmsList) {
    	this.activeAlarmsList = activeAlarmsList;
    }
    
    public void addActiveAlarm(ActiveAlarm activeAlarm) {
    	if (activeAlarmsList == null) {
    		activeAlarmsList = new ArrayList<>();
    	}
    	activeAlarmsList.add(activeAlarm);
    }
    
    /**
     * Updates the alarm object only. It does not add the alarm to this device's list.
     */
    public void setActiveAlarmActive(ActiveAlarm a){
    	if (a != null) {
    		a.setLastSeenTimestamp();
    		a.increaseCount();
    		a.setActive(true);
    	}
    }
    
    /**
     * Removes only the first equal entry.
     */
    public void removeActiveAlarm(ActiveAlarm activeAlarm) {
    	if(activeAlarmsList != null && activeAlarmsList.contains(activeAlarm)) {
    		activeAlarmsList.remove(activeAlarm);
    	}
    }
    
    public void inactivateAlarm(ActiveAlarm activeAlarm) {
    	if (activeAlarm != null) {
    		activeAlarm.setActive(false);
    	}
    }
   
    private transient String r1e = null;
    private transient String r1m = null;
    private transient String r1s = null;
    private transient String r2e = null;
    private transient String r2m = null;
    private transient String r2s = null;
    
    /**
     * Reads rings 0 and 1 from ring_config and ring_status. Any missing list, index or null value
     * becomes "0".
     */
    private void setG6_ring_data()
    {
    	HashMap<String, HashMap<Integer,String>> ring_config = XmlHandler.getXmlHandlerInstance().getIndexStructureMap_stax(this, "ring_config", XmlHandler.xpath_config_ring_config);
    	
    	HashMap<Integer,String> enable_ring;
    	HashMap<Integer,String> ring_master;
    	
    	if(ring_config.containsKey("enable_ring") && ring_config.get("enable_ring")!=null) {
    		enable_ring = ring_config.get("enable_ring");
    	
	    	r1e = enable_ring.containsKey(Integer.valueOf(0)) && enable_ring.get(Integer.valueOf(0))!=null?enable_ring.get(Integer.valueOf(0)):"0";
	    	r2e = enable_ring.containsKey(Integer.valueOf(1)) && enable_ring.get(Integer.valueOf(1))!=null?enable_ring.get(Integer.valueOf(1)):"0";
 
    	}
    	else
    	{
	    	r1e = "0";
	    	r2e = "0";    		
    	}
    	
    	if(ring_config.containsKey("ring_master") && ring_config.get("ring_master")!=null) {    		
    		ring_master = ring_config.get("ring_master"); 
	    	    	
	    	r1m = ring_master.containsKey(Integer.valueOf(0)) && ring_master.get(Integer.valueOf(0))!=null?ring_master.get(Integer.valueOf(0)):"0";
	    	r2m = ring_master.containsKey(Integer.valueOf(1)) && ring_master.get(Integer.valueOf(1))!=null?ring_master.get(Integer.valueOf(1)):"0";
    	}
    	else
    	{
	    	r1m = "0";
	    	r2m = "0";    		
    	}


    	HashMap<String, HashMap<Integer,String>> ring_status = XmlHandler.getXmlHandlerInstance().getIndexStructureMap_stax(this, "ring_status", XmlHandler.xpath_status_ring_status);
    	
    	HashMap<Integer,String> global_ring_alarm;
    	
    	if(ring_status.containsKey("global_ring_alarm") && ring_status.get("global_ring_alarm")!=null) {
    		global_ring_alarm = ring_status.get("global_ring_alarm");
	    	
	    	r1s = global_ring_alarm.containsKey(Integer.valueOf(0)) && global_ring_alarm.get(Integer.valueOf(0))!=null?global_ring_alarm.get(Integer.valueOf(0)):"0";
	    	r2s = global_ring_alarm.containsKey(Integer.valueOf(1)) && global_ring_alarm.get(Integer.valueOf(1))!=null?global_ring_alarm.get(Integer.valueOf(1)):"0";
    	}
    	else
    	{
	    	r1s = "0";
	    	r2s = "0";    		
    	}
    }

    /**
     * Any idx other than 0 or 1, or a value not yet read, gives "0". The same applies to the two
     * getters below.
     */
    public String getG6_ring_config_enable_ring(int idx) 
    {
    	
    	if(idx==0) return r1e!=null?r1e:"0";
    	if(idx==1) return r2e!=null?r2e:"0";
    			
    	return "0";
    }
    
    public String getG6_ring_config_ring_master(int idx) 
    {
    	
    	if(idx==0) return r1m!=null?r1m:"0";
    	if(idx==1) return r2m!=null?r2m:"0";
    			
    	return "0";
    }
    
    public String getG6_ring_status_global_ring_alarm(int idx) 
    {
    	
    	if(idx==0) return r1s!=null?r1s:"0";
    	if(idx==1) return r2s!=null?r2s:"0";
    			
    	return "0";
    }
            
//////////////////////////////////////////////////////////////////////////////////////////////////////////
// Device Management	    
//////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    private transient boolean isManaged = true;

	public boolean isManaged() {
		return isManaged;
	}

	/**
	 * Unmanaging resets the type to -1 and the status to 0. Setting managed back to true does not
	 * restore them.
	 */
	public void setManaged(boolean isManaged) {
		this.isManaged = isManaged;
		if (!this.isManaged) {
			//reset device type and status
			deviceType = -1;
			downloadDeviceType = -1;
			deviceStatus = STATUS_NO_STATUS;
		}
    	
	}
}
