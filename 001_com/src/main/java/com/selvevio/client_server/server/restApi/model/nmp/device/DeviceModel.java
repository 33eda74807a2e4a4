/*
 * Carries one device's SNMP, FTP and secured-session credentials, together with timeout, retry and
 * automatic-refresh settings, as a mutable bean. It is filled either through the long constructor
 * or setters, or copied from a DeviceObject whose differently named getters are mapped onto these
 * fields. When Jackson writes it, null strings are dropped, while the int and boolean fields
 * always appear.
 */
package com.selvevio.client_server.server.restApi.model.nmp.device;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.selvevio.deviceDataBeans.DeviceObject;

/**
 * Null String properties are left out of the serialized JSON. The primitive fields default to 0 or
 * false and are still written, so an unset timeout shows as 0 rather than being absent.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DeviceModel {
    /**
     * Filled from getDeviceAddress in the DeviceObject constructor, so its name differs from the
     * source getter's.
     */
    private String ipAddress;
    private String usmUser;
    private String authAlgorithm;
    /**
     * The passwords and community strings are plain Strings with public getters, so under NON_NULL
     * any one that is set appears in serialized output.
     */
    private String authPassword;
    private String privacyAlgorithm;
    private String privacyPassword;
    private String contextName;
    private String snmpGetCommunityString;
    private String snmpSetCommunityString;
    private String ftpLogin;
    private String ftpPassword;
    /**
     * There are two credential pairs: the G345 pair is filled from the DeviceObject getters
     * without a suffix, and the G6 pair from those ending in G6.
     */
    private String securedSessionUserNameG345;
    private String securedSessionPasswordG345;
    private String securedSessionUserNameG6;
    private String securedSessionPasswordG6;
    /**
     * Filled from getSnmpTimeoutSec in the copy constructor, and connectionRetries from
     * getSnmpRetriesCount.
     */
    private int connectionTimeOut;
    private int connectionRetries;
    private boolean autorefresh;
    /**
     * Filled from getAutoRefreshInterval. It sits beside the autorefresh flag, but nothing here
     * ties the two together.
     */
    private int dataAutoPollTimeInterval;

    /**
     * Arguments are stored positionally in field order. Many neighbouring parameters share a type,
     * so swapping two Strings, such as a user name and a password, compiles and stores them in the
     * wrong fields.
     */
    public DeviceModel(String ipAddress, String usmUser, String authAlgorithm,
                       String authPassword, String privacyAlgorithm, String privacyPassword,
                       String contextName, String snmpGetCommunityString, String snmpSetCommunityString,
                       String ftpLogin, String ftpPassword, String securedSessionUserNameG345, String securedSessionPasswordG345,
                       String securedSessionUserNameG6, String securedSessionPasswordG6, int connectionTimeOut, int connectionRetries,
                       boolean autorefresh, int dataAutoPollTimeInterval) {
        this.ipAddress = ipAddress;
        this.usmUser = usmUser;
        this.authAlgorithm = authAlgorithm;
        this.authPassword = authPassword;
        this.privacyAlgorithm = privacyAlgorithm;
        this.privacyPassword = privacyPassword;
        this.contextName = contextName;
        this.snmpGetCommunityString = snmpGetCommunityString;
        this.snmpSetCommunityString = snmpSetCommunityString;
        this.ftpLogin = ftpLogin;
        this.ftpPassword = ftpPassword;
        this.securedSessionUserNameG345 = securedSessionUserNameG345;
        this.securedSessionPasswordG345 = securedSessionPasswordG345;
        this.securedSessionUserNameG6 = securedSessionUserNameG6;
        this.securedSessionPasswordG6 = securedSessionPasswordG6;
        this.connectionTimeOut = connectionTimeOut;
        this.connectionRetries = connectionRetries;
        this.autorefresh = autorefresh;
        this.dataAutoPollTimeInterval = dataAutoPollTimeInterval;
    }

    /**
     * Leaves every String null, the ints at 0 and autorefresh false. Jackson needs a no-argument
     * constructor like this to build instances during deserialization before filling them through
     * setters.
     */
    public DeviceModel() {
    }

    /**
     * Copies one getter per field, for example getFtpPass into ftpPassword and
     * getSnmpPrivAlgorithm into privacyAlgorithm. A null device throws NullPointerException on the
     * first line, and this mapping is the only link shown between the two models.
     */
    public DeviceModel(DeviceObject device) {
        this.ipAddress = device.getDeviceAddress();
        this.usmUser = device.getSnmpUsmUser();
        this.authAlgorithm = device.getSnmpAuthAlgorithm();
        this.authPassword = device.getSnmpAuthPass();
        this.privacyAlgorithm = device.getSnmpPrivAlgorithm();
        this.privacyPassword = device.getSnmpPrivPass();
        this.contextName = device.getSnmpContext();
        this.snmpGetCommunityString = device.getSnmpGetCommunityString();
        this.snmpSetCommunityString = device.getSnmpSetCommunityString();
        this.ftpLogin = device.getFtpLogin();
        this.ftpPassword = device.getFtpPass();
        this.securedSessionUserNameG345 = device.getSecuredSessionUserName();
        this.securedSessionPasswordG345 = device.getSecuredSessionUserPassword();
        this.securedSessionUserNameG6 = device.getSecuredSessionUserNameG6();
        this.securedSessionPasswordG6 = device.getSecuredSessionUserPasswordG6();
        this.connectionTimeOut = device.getSnmpTimeoutSec();
        this.connectionRetries = device.getSnmpRetriesCount();
        this.autorefresh = device.getAutoRefresh();
        this.dataAutoPollTimeInterval = device.getAutoRefreshInterval();
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getUsmUser() {
        return usmUser;
    }

    public void setUsmUser(String usmUser) {
        this.usmUser = usmUser;
    }

    public String getAuthAlgorithm() {
        return authAlgorithm;
    }

    public void setAuthAlgorithm(String authAlgorithm) {
        this.authAlgorithm = authAlgorithm;
    }

    public String getAuthPassword() {
        return authPassword;
    }

    public void setAuthPassword(String authPassword) {
        this.authPassword = authPassword;
    }

    public String getPrivacyAlgorithm() {
        return privacyAlgorithm;
    }

    public void setPrivacyAlgorithm(String privacyAlgorithm) {
        this.privacyAlgorithm = privacyAlgorithm;
    }

    public String getPrivacyPassword() {
        return privacyPassword;
    }

    public void setPrivacyPassword(String privacyPassword) {
        this.privacyPassword = privacyPassword;
    }

    public String getContextName() {
        return contextName;
    }

    public void setContextName(String contextName) {
        this.contextName = contextName;
    }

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

    public String getFtpLogin() {
        return ftpLogin;
    }

    public void setFtpLogin(String ftpLogin) {
        this.ftpLogin = ftpLogin;
    }

    public String getFtpPassword() {
        return ftpPassword;
    }

    public void setFtpPassword(String ftpPassword) {
        this.ftpPassword = ftpPassword;
    }

    public String getSecuredSessionUserNameG345() {
        return securedSessionUserNameG345;
    }

    public void setSecuredSessionUserNameG345(String securedSessionUserNameG345) {
        this.securedSessionUserNameG345 = securedSessionUserNameG345;
    }

    public String getSecuredSessionPasswordG345() {
        return securedSessionPasswordG345;
    }

    public void setSecuredSessionPasswordG345(String securedSessionPasswordG345) {
        this.securedSessionPasswordG345 = securedSessionPasswordG345;
    }

    public String getSecuredSessionUserNameG6() {
        return securedSessionUserNameG6;
    }

    public void setSecuredSessionUserNameG6(String securedSessionUserNameG6) {
        this.securedSessionUserNameG6 = securedSessionUserNameG6;
    }

    public String getSecuredSessionPasswordG6() {
        return securedSessionPasswordG6;
    }

    public void setSecuredSessionPasswordG6(String securedSessionPasswordG6) {
        this.securedSessionPasswordG6 = securedSessionPasswordG6;
    }

    public int getConnectionTimeOut() {
        return connectionTimeOut;
    }

    public void setConnectionTimeOut(int connectionTimeOut) {
        this.connectionTimeOut = connectionTimeOut;
    }

    public int getConnectionRetries() {
        return connectionRetries;
    }

    public void setConnectionRetries(int connectionRetries) {
        this.connectionRetries = connectionRetries;
    }

    /**
     * Named with get rather than is. For a primitive boolean, Jackson accepts either prefix, so
     * the property stays autorefresh.
     */
    public boolean getAutorefresh() {
        return autorefresh;
    }

    public void setAutorefresh(boolean autorefresh) {
        this.autorefresh = autorefresh;
    }

    public int getDataAutoPollTimeInterval() {
        return dataAutoPollTimeInterval;
    }

    public void setDataAutoPollTimeInterval(int dataAutoPollTimeInterval) {
        this.dataAutoPollTimeInterval = dataAutoPollTimeInterval;
    }
}
