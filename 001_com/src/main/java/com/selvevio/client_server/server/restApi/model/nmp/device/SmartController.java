/*
 * A mutable bean holding one controller's inventory values. All nine fields are text and start as
 * null. The class adds no checks, parsing or equality method, so two instances with the same
 * values are still different objects to a set or a map.
 */
package com.selvevio.client_server.server.restApi.model.nmp.device;

/**
 * Inventory data of one controller of a smart device, keyed "ip_index" by the devices controller.
 */
public class SmartController {
    private String hardwareId;
    private String deviceType;
    /**
     * This is free text, not an enum, so any state string that is set is stored as it is, with no
     * list of allowed values.
     */
    private String operationalState;
    private String vendorName;
    private String articleNumber;
    private String serialNumber;
    private String hardwareRevision;
    /**
     * The version is kept as a string and nothing here parses it. Ordering two versions therefore
     * needs its own parsing, because as strings "10.0" sorts before "9.0".
     */
    private String softwareVersion;
    /**
     * This has no fixed format and stays null when it is never set.
     */
    private String additionalInfo;

    public String getHardwareId() {
        return hardwareId;
    }

    public void setHardwareId(String hardwareId) {
        this.hardwareId = hardwareId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getOperationalState() {
        return operationalState;
    }

    public void setOperationalState(String operationalState) {
        this.operationalState = operationalState;
    }

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public String getArticleNumber() {
        return articleNumber;
    }

    public void setArticleNumber(String articleNumber) {
        this.articleNumber = articleNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getHardwareRevision() {
        return hardwareRevision;
    }

    public void setHardwareRevision(String hardwareRevision) {
        this.hardwareRevision = hardwareRevision;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }
}
