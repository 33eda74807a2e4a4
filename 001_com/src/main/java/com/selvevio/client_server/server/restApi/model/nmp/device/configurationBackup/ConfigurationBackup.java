/*
 * The constructor sets all twelve fields and the class has no setters, so no field can be given a
 * new value after the object is created. The fields are stored exactly as passed, with no checks.
 */
package com.selvevio.client_server.server.restApi.model.nmp.device.configurationBackup;

import java.util.Date;

/**
 * One stored configuration backup of a device, with the device data saved beside it.
 */
public class ConfigurationBackup {
    /**
     * The numeric id and the textual configId are stored as given. Nothing here checks that either
     * one is set or unique.
     */
    private int id;
    private String configId;
    private Date time;
    /**
     * DHCP is held as text here, while DiscoveryDto holds it as an int dhcpMode. No conversion
     * between the two happens in this class.
     */
    private String dhcp;
    private String subnetMask;
    private String gateway;
    private String macAddress;
    private String articleNo;
    private String deviceName;
    private String ipAddress;
    private String serialNo;
    private String firmwareVersion;

    /**
     * The arguments are assigned by position, and ten of them are Strings. Swapping two of them,
     * for example passing ipAddress where gateway belongs, still compiles and stores the values in
     * the wrong fields.
     */
    public ConfigurationBackup(int id, String configId, Date time, String dhcp, String subnetMask, String gateway,
            String macAddress, String articleNo, String deviceName, String ipAddress, String serialNo,
            String firmwareVersion) {
        this.id = id;
        this.configId = configId;
        this.time = time;
        this.dhcp = dhcp;
        this.subnetMask = subnetMask;
        this.gateway = gateway;
        this.macAddress = macAddress;
        this.articleNo = articleNo;
        this.deviceName = deviceName;
        this.ipAddress = ipAddress;
        this.serialNo = serialNo;
        this.firmwareVersion = firmwareVersion;
    }

    public int getId() {
        return id;
    }

    public String getConfigId() {
        return configId;
    }

    /**
     * This returns the stored Date itself, not a copy, so changing the returned object also
     * changes this backup's time.
     */
    public Date getTime() {
        return time;
    }

    public String getDhcp() {
        return dhcp;
    }

    public String getSubnetMask() {
        return subnetMask;
    }

    public String getGateway() {
        return gateway;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getArticleNo() {
        return articleNo;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }
}
