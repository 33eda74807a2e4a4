/*
 * Holds the options for a firmware update request: the firmware file path, the target IP list,
 * five boolean flags and optional external FTP settings. It is a mutable bean with no logic or
 * validation, and each flag defaults to false until set.
 */
package com.selvevio.client_server.server.restApi.model.nmp.device;

import java.util.List;

public class FirmwareUpdateWrapper {
    private String firmwareFilePath;
    /**
     * Stored and returned by reference without copying, so later changes to the caller's list show
     * through. A null list stays null.
     */
    private List<String> ipList;
    /**
     * The field is named isHttps, but because the methods are isHttps and setHttps, JavaBeans
     * naming makes the property https rather than isHttps.
     */
    private boolean isHttps;
    private boolean multiThread;
    private boolean externalFtp;
    private boolean reboot;
    private boolean deleteFirmware;
    /**
     * Set independently of the externalFtp flag; nothing here requires this object when that flag
     * is true, or clears it when the flag is false.
     */
    private ExternalFtpWrapper externalFtpWrapper;

    public String getFirmwareFilePath() {
        return firmwareFilePath;
    }

    public void setFirmwareFilePath(String firmwareFilePath) {
        this.firmwareFilePath = firmwareFilePath;
    }

    public List<String> getIpList() {
        return ipList;
    }

    public void setIpList(List<String> ipList) {
        this.ipList = ipList;
    }

    public boolean isHttps() {
        return isHttps;
    }

    public void setHttps(boolean https) {
        isHttps = https;
    }

    public boolean isMultiThread() {
        return multiThread;
    }

    public void setMultiThread(boolean multiThread) {
        this.multiThread = multiThread;
    }

    public boolean isExternalFtp() {
        return externalFtp;
    }

    public void setExternalFtp(boolean externalFtp) {
        this.externalFtp = externalFtp;
    }

    public boolean isReboot() {
        return reboot;
    }

    public void setReboot(boolean reboot) {
        this.reboot = reboot;
    }

    public boolean isDeleteFirmware() {
        return deleteFirmware;
    }

    public void setDeleteFirmware(boolean deleteFirmware) {
        this.deleteFirmware = deleteFirmware;
    }

    public ExternalFtpWrapper getExternalFtpWrapper() {
        return externalFtpWrapper;
    }

    public void setExternalFtpWrapper(ExternalFtpWrapper externalFtpWrapper) {
        this.externalFtpWrapper = externalFtpWrapper;
    }
}
