/*
 * Carries the settings of a configuration backup request as plain mutable properties. These are
 * the configuration identifier, a flag for whether an existing backup may be overwritten, and
 * optional schedule details held in a separate object. The setters store each value as given,
 * without checks.
 */
package com.selvevio.client_server.server.restApi.model.nmp.device.configurationBackup;

public class BackupDetails {
    private String configurationId;
    private boolean overwriteExisting;
    private BackupScheduleDetails scheduleDetails;

    public String getConfigurationId() {
        return configurationId;
    }

    public void setConfigurationId(String configurationId) {
        this.configurationId = configurationId;
    }

    public boolean isOverwriteExisting() {
        return overwriteExisting;
    }

    public void setOverwriteExisting(boolean overwriteExisting) {
        this.overwriteExisting = overwriteExisting;
    }

    public BackupScheduleDetails getScheduleDetails() {
        return scheduleDetails;
    }

    public void setScheduleDetails(BackupScheduleDetails scheduleDetails) {
        this.scheduleDetails = scheduleDetails;
    }
}
