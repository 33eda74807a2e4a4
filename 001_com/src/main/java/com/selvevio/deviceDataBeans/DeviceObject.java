package com.selvevio.deviceDataBeans;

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

    private String sessionUserNameG6 = "admin";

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
        setDeviceStatus(0, false);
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
            autoRefresh = config.getProperty("defaultDeviceAutoRefresh", "true").equals("true");
            // The first automatic poll is scheduled 0 to 9 seconds from now (nextInt(10) gives
            // 0..9, times 1000 ms). This spreads out the first polls of devices created together.
            advancedCounter = autoRefresh ? System.currentTimeMillis() + (new Random().nextInt(10) * 1000) : -1;
            try {
                autoRefreshInterval = Integer.parseInt(config.getProperty("defaultDeviceAutoPollInterval", "30"));
            } catch (Exception ex) {
                autoRefreshInterval = 30;
            }
        } else {
            snmpVersion = (String) al.getApplicationConfigData().get("defSnmpVer");
            snmpUsmUser = (String) al.getApplicationConfigData().get("defSnmpUsmUser");
            snmpAuthAlgorithm = (String) al.getApplicationConfigData().get("defSnmpAuthAlg");
            snmpAuthPass = (String) al.getApplicationConfigData().get("defSnmpAuthPass");
            snmpPrivAlgorithm = (String) al.getApplicationConfigData().get("defSnmpPrivAlg");
            snmpPrivPass = (String) al.getApplicationConfigData().get("defSnmpPrivPass");
            snmpContext = (String) al.getApplicationConfigData().get("defSnmpContext");
            snmpGetCommunityString = (String) al.getApplicationConfigData().get("defSnmpGet");
            snmpSetCommunityString = (String) al.getApplicationConfigData().get("defSnmpSet");
            // In this branch a missing or non-numeric value throws out of the constructor, and a
            // missing "poolAuto" fails on equals below. No default is applied.
            snmpRetriesCount = Integer.parseInt((String) al.getApplicationConfigData().get("defSnmpRet"));
            snmpTimeoutSec = Integer.parseInt((String) al.getApplicationConfigData().get("defSnmpTO"));
            ftpLogin = (String) al.getApplicationConfigData().get("defFtpLog");
            ftpPass = (String) al.getApplicationConfigData().get("defFtpPass");
            sessionUserName = (String) al.getApplicationConfigData().get("ssUname");
            sessionUserPassword = (String) al.getApplicationConfigData().get("ssPass");
            sessionUserNameG6 = (String) al.getApplicationConfigData().get("ssUnameG6");
            sessionUserPasswordG6 = (String) al.getApplicationConfigData().get("ssPassG6");
            setG6NextLoginUpdate();
            // Only the exact string "1" enables auto-refresh.
            if (((String) al.getApplicationConfigData().get("poolAuto")).equals("1")) autoRefresh = true; else autoRefresh = false;
            advancedCounter = autoRefresh ? System.currentTimeMillis() + (new Random().nextInt(10) * 1000) : -1;
            autoRefreshInterval = Integer.parseInt((String) al.getApplicationConfigData().get("poolAutoInt"));
        }
    }

    /**
	 * Constructor - used for default device creation
	 * Settings other than the address are taken from the configuration of the given application logic
	 */
    public DeviceObject(String deviceAddress, ApplicationLogic al) {
        creationTimestamp = System.currentTimeMillis();
        snmpVersion = (String) al.getApplicationConfigData().get("defSnmpVer");
        snmpUsmUser = (String) al.getApplicationConfigData().get("defSnmpUsmUser");
        snmpAuthAlgorithm = (String) al.getApplicationConfigData().get("defSnmpAuthAlg");
        snmpAuthPass = (String) al.getApplicationConfigData().get("defSnmpAuthPass");
        snmpPrivAlgorithm = (String) al.getApplicationConfigData().get("defSnmpPrivAlg");
        snmpPrivPass = (String) al.getApplicationConfigData().get("defSnmpPrivPass");
        snmpContext = (String) al.getApplicationConfigData().get("defSnmpContext");
        snmpGetCommunityString = (String) al.getApplicationConfigData().get("defSnmpGet");
        snmpSetCommunityString = (String) al.getApplicationConfigData().get("defSnmpSet");
        snmpRetriesCount = Integer.parseInt((String) al.getApplicationConfigData().get("defSnmpRet"));
        snmpTimeoutSec = Integer.parseInt((String) al.getApplicationConfigData().get("defSnmpTO"));
        ftpLogin = (String) al.getApplicationConfigData().get("defFtpLog");
        ftpPass = (String) al.getApplicationConfigData().get("defFtpPass");
        this.deviceAddress = deviceAddress;
        setDeviceType(-1);
        downloadDeviceType = -1;
        deviceGroup = "Device List";
        deviceDescription = "";
        sessionUserName = (String) al.getApplicationConfigData().get("ssUname");
        sessionUserPassword = (String) al.getApplicationConfigData().get("ssPass");
        sessionUserNameG6 = (String) al.getApplicationConfigData().get("ssUnameG6");
        sessionUserPasswordG6 = (String) al.getApplicationConfigData().get("ssPassG6");
        setG6NextLoginUpdate();
        autoRefreshInterval = Integer.parseInt((String) al.getApplicationConfigData().get("poolAutoInt"));
        setDeviceStatus(0, false);
        if (((String) al.getApplicationConfigData().get("poolAuto")).equals("1")) {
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
        setDeviceStatus(0, false);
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
            setDeviceStatus(2, true);
            setDeviceType(-1);
            deviceAccessible = false;
            return;
        }
        // Status 6 holds while detection runs. Every path below replaces it, with 0 on success or
        // 2 when nothing answered.
        setDeviceStatus(6, true);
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
            if (currentDeviceType == 110 || currentDeviceType == 111 || (currentDeviceType == DeviceTypeAndStatus.LMMP_DEVICE && checkDeviceUdpDataFrame("Y"))) {
                newDeviceType = udpOP.isTypeG6OrMSP1000NM3(-1);
            } else if (currentDeviceType == 112 || currentDeviceType == 113) {
                newDeviceType = JsonApiCommunicationController.checkDeviceType(this);
            } else if (currentDeviceType == 100) {
                newDeviceType = udpOP.isTypeG5OrOlderUDP(-1);
            } else if (currentDeviceType == DeviceTypeAndStatus.UDP_CONV_12_NEW || currentDeviceType == DeviceTypeAndStatus.UDP_CONV_24_NEW) {
                newDeviceType = udpOP.isTypeMediaConverter(-1);
            } else {
                // Confirmation uses the configured SNMP version, while detection above passes -1.
                newDeviceType = snmpOP.checkSELVEVIODeviceMainType(snmpTimeoutSec * 1000, getSnmpVersionNo());
            }
        }
        if (newDeviceType != -1) {
            setDeviceStatus(0, false);
            setDeviceType(newDeviceType);
            deviceAccessible = true;
            // For type 110, an HTTP request for "factory_config" decides further: 200 with data
            // keeps 110, 401 gives 111, anything else or an exception gives -1. The deviceType
            // field was already set to 110 above, so only downloadDeviceType gets this refined
            // value.
            if (newDeviceType == 110) {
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
                setDeviceStatus(2, true);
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
            setDeviceStatus(2, true);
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
    }
}
