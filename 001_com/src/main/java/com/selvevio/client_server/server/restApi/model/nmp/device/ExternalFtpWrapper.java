/*
 * A plain mutable bean for the external FTP settings. Every field starts at its Java default
 * (false or null) until its setter runs, and no getter or setter checks, trims or converts a
 * value.
 */
package com.selvevio.client_server.server.restApi.model.nmp.device;

/**
 * Settings of an external FTP server that devices fetch a firmware file from, with the file's
 * path and name on that server.
 */
public class ExternalFtpWrapper {
    /**
     * This is a primitive boolean, so a value that is never set reads as false rather than null.
     */
    private boolean ftpsEnabled;
    private String ftpServerIp;
    /**
     * The port is kept as text. Nothing here makes sure it is a number or in the valid port range,
     * so a value such as "abc" is stored and returned unchanged.
     */
    private String ftpPort;
    private String ftpUser;
    private String ftpPass;
    /**
     * Like the port, this is text, so a value such as "5" is passed on unparsed. Any numeric limit
     * has to be read from it elsewhere.
     */
    private String ftpMaxClients;
    /**
     * The path and the firmware name are two separate fields. Nothing here joins them or adds a
     * separator.
     */
    private String filePath;
    private String firmwareName;

    public boolean isFtpsEnabled() {
        return ftpsEnabled;
    }

    public void setFtpsEnabled(boolean ftpsEnabled) {
        this.ftpsEnabled = ftpsEnabled;
    }

    public String getFtpServerIp() {
        return ftpServerIp;
    }

    public void setFtpServerIp(String ftpServerIp) {
        this.ftpServerIp = ftpServerIp;
    }

    public String getFtpPort() {
        return ftpPort;
    }

    public void setFtpPort(String ftpPort) {
        this.ftpPort = ftpPort;
    }

    public String getFtpUser() {
        return ftpUser;
    }

    public void setFtpUser(String ftpUser) {
        this.ftpUser = ftpUser;
    }

    public String getFtpPass() {
        return ftpPass;
    }

    public void setFtpPass(String ftpPass) {
        this.ftpPass = ftpPass;
    }

    public String getFtpMaxClients() {
        return ftpMaxClients;
    }

    public void setFtpMaxClients(String ftpMaxClients) {
        this.ftpMaxClients = ftpMaxClients;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFirmwareName() {
        return firmwareName;
    }

    public void setFirmwareName(String firmwareName) {
        this.firmwareName = firmwareName;
    }
}
