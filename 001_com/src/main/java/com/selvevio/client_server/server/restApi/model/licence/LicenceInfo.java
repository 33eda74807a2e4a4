/*
 * Holds licence details as a mutable bean: software class and variant, end of maintenance, whether
 * updates are possible, limits and current counts of managed devices and datapoints, and two key
 * identifiers. Every field is a boxed type or String, so an unset value stays null rather than
 * becoming zero or false. The setters store whatever they receive without checks.
 */
package com.selvevio.client_server.server.restApi.model.licence;

public class LicenceInfo {
    private String softwareClass;
    private String softwareVariant;
    /**
     * Kept as a String, with no date parsing or format check here, so its format is whatever the
     * caller sets.
     */
    private String endOfSoftwareMaintenance;
    /**
     * Boxed Boolean, so it can be true, false or null for not yet set; code that unboxes it must
     * handle null.
     */
    private Boolean isSoftwareUpdatePossible;
    /**
     * Device figures come in three: an absolute maximum, a maximum under maintenance and the
     * current number. These are independent values set separately, and nothing here keeps the
     * current count within either limit.
     */
    private Integer maxPossibleNumberOfManagedDevices;
    private Integer maxDevicesForMaintenance;
    private Integer currentNumberOfManagedDevices;
    /**
     * Datapoint figures mirror the device ones: three independent Integers with no relation
     * enforced between current and maximum.
     */
    private Integer maxPossibleNumberOfManagedDatapoints;
    private Integer maxDatapointsForMaintenance;
    private Integer currentNumberOfManagedDatapoints;
    /**
     * Both key identifiers are plain Strings stored as set, with no format check.
     */
    private String usbKeyId;
    private String systemKeyId;

    public String getSoftwareClass() {
        return softwareClass;
    }

    public void setSoftwareClass(String softwareClass) {
        this.softwareClass = softwareClass;
    }

    public String getSoftwareVariant() {
        return softwareVariant;
    }

    public void setSoftwareVariant(String softwareVariant) {
        this.softwareVariant = softwareVariant;
    }

    public String getEndOfSoftwareMaintenance() {
        return endOfSoftwareMaintenance;
    }

    public void setEndOfSoftwareMaintenance(String endOfSoftwareMaintenance) {
        this.endOfSoftwareMaintenance = endOfSoftwareMaintenance;
    }

    /**
     * Under JavaBeans naming, this getter and setter form a property called
     * isSoftwareUpdatePossible, because only the get or set prefix is stripped. Renaming either
     * method changes that property name.
     */
    public Boolean getIsSoftwareUpdatePossible() {
        return isSoftwareUpdatePossible;
    }

    public void setIsSoftwareUpdatePossible(Boolean softwareUpdatePossible) {
        isSoftwareUpdatePossible = softwareUpdatePossible;
    }

    public Integer getMaxPossibleNumberOfManagedDevices() {
        return maxPossibleNumberOfManagedDevices;
    }

    public void setMaxPossibleNumberOfManagedDevices(Integer maxPossibleNumberOfManagedDevices) {
        this.maxPossibleNumberOfManagedDevices = maxPossibleNumberOfManagedDevices;
    }

    public Integer getMaxDevicesForMaintenance() {
        return maxDevicesForMaintenance;
    }

    public void setMaxDevicesForMaintenance(Integer maxDevicesForMaintenance) {
        this.maxDevicesForMaintenance = maxDevicesForMaintenance;
    }

    public Integer getCurrentNumberOfManagedDevices() {
        return currentNumberOfManagedDevices;
    }

    public void setCurrentNumberOfManagedDevices(Integer currentNumberOfManagedDevices) {
        this.currentNumberOfManagedDevices = currentNumberOfManagedDevices;
    }

    public Integer getMaxPossibleNumberOfManagedDatapoints() {
        return maxPossibleNumberOfManagedDatapoints;
    }

    public void setMaxPossibleNumberOfManagedDatapoints(Integer maxPossibleNumberOfManagedDatapoints) {
        this.maxPossibleNumberOfManagedDatapoints = maxPossibleNumberOfManagedDatapoints;
    }

    public Integer getMaxDatapointsForMaintenance() {
        return maxDatapointsForMaintenance;
    }

    public void setMaxDatapointsForMaintenance(Integer maxDatapointsForMaintenance) {
        this.maxDatapointsForMaintenance = maxDatapointsForMaintenance;
    }

    public Integer getCurrentNumberOfManagedDatapoints() {
        return currentNumberOfManagedDatapoints;
    }

    public void setCurrentNumberOfManagedDatapoints(Integer currentNumberOfManagedDatapoints) {
        this.currentNumberOfManagedDatapoints = currentNumberOfManagedDatapoints;
    }

    public String getUsbKeyId() {
        return usbKeyId;
    }

    public void setUsbKeyId(String usbKeyId) {
        this.usbKeyId = usbKeyId;
    }

    public String getSystemKeyId() {
        return systemKeyId;
    }

    public void setSystemKeyId(String systemKeyId) {
        this.systemKeyId = systemKeyId;
    }
}
