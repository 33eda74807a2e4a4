/*
 * A read-only result whose three values are set once by the constructor. The message is stored as
 * given, so it can be null or empty whether the result is a success or a failure.
 */
package com.selvevio.client_server.server.restApi.model.nmp.device.configurationBackup;

/**
 * Outcome of exporting or importing the configuration of one device.
 */
public class DeviceConfigStatus {
    private String ipAddress;
    private boolean success;
    private String message;

    public DeviceConfigStatus(String ipAddress, boolean success, String message) {
        this.ipAddress = ipAddress;
        this.success = success;
        this.message = message;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
