/*
 * A mutable holder for one discovered device. It can be created empty and then filled through
 * setters, or built in one step with the sixteen-argument constructor, whose parameters follow the
 * field order. The class has no equals method, so two DTOs for the same device are different
 * objects to a set or a map.
 */
package com.selvevio.client_server.server.restApi.model.nmp.discovery;

/**
 * A device found by the network discovery, in the order of the discovery answer: DHCP mode,
 * addresses, name, MAC, article and serial number, password, the four transaction ids and the
 * extended article number. tmp holds the raw answer, which an IP change request sends back.
 */
public class DiscoveryDto {
    /**
     * This is a numeric code. No values are named or checked here, so any int is accepted.
     */
    private int dhcpMode;
    private String ipAddress;
    private String subnetMask;
    private String gateway;
    private String deviceName;
    private String macAddress;
    private String articleNo;
    private String serialNo;
    private String adminPassword;
    /**
     * The four transaction ids are separate ints with no checks. When the no-argument constructor
     * is used, each of them starts at 0.
     */
    private int tid1;
    private int tid2;
    private int tid3;
    private int tid4;
    private String extendedArtNo;
    /**
     * The constructor and the setter store this array by reference, and the getter returns that
     * same array. If the caller changes the array's bytes afterwards, what an IP change request
     * sends back changes too.
     */
    private byte[] tmp;
    /**
     * With the empty constructor this flag starts as false. Nothing in this class sets it from the
     * answer data.
     */
    private boolean deviceOnList;

    /**
     * This constructor leaves every reference field null and every number and flag at 0 or false.
     * An instance can therefore be filled only partly, for example with an IP address set and the
     * tmp array still null.
     */
    public DiscoveryDto() {
    }

    /**
     * The parameters are assigned by position. Several of them share a type: the four tid ints,
     * the nine Strings and the dhcpMode int. Swapping tid2 and tid3, or ipAddress and gateway,
     * still compiles and stores the values in the wrong fields.
     */
    public DiscoveryDto(int dhcpMode, String ipAddress, String subnetMask, String gateway, String deviceName,
            String macAddress, String articleNo, String serialNo, String adminPassword, int tid1, int tid2, int tid3,
            int tid4, String extendedArtNo, byte[] tmp, boolean deviceOnList) {
        this.dhcpMode = dhcpMode;
        this.ipAddress = ipAddress;
        this.subnetMask = subnetMask;
        this.gateway = gateway;
        this.deviceName = deviceName;
        this.macAddress = macAddress;
        this.articleNo = articleNo;
        this.serialNo = serialNo;
        this.adminPassword = adminPassword;
        this.tid1 = tid1;
        this.tid2 = tid2;
        this.tid3 = tid3;
        this.tid4 = tid4;
        this.extendedArtNo = extendedArtNo;
        this.tmp = tmp;
        this.deviceOnList = deviceOnList;
    }

    public int getDhcpMode() {
        return dhcpMode;
    }

    public void setDhcpMode(int dhcpMode) {
        this.dhcpMode = dhcpMode;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getSubnetMask() {
        return subnetMask;
    }

    public void setSubnetMask(String subnetMask) {
        this.subnetMask = subnetMask;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getArticleNo() {
        return articleNo;
    }

    public void setArticleNo(String articleNo) {
        this.articleNo = articleNo;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getAdminPassword() {
        return adminPassword;
    }

    public void setAdminPassword(String adminPassword) {
        this.adminPassword = adminPassword;
    }

    public int getTid1() {
        return tid1;
    }

    public void setTid1(int tid1) {
        this.tid1 = tid1;
    }

    public int getTid2() {
        return tid2;
    }

    public void setTid2(int tid2) {
        this.tid2 = tid2;
    }

    public int getTid3() {
        return tid3;
    }

    public void setTid3(int tid3) {
        this.tid3 = tid3;
    }

    public int getTid4() {
        return tid4;
    }

    public void setTid4(int tid4) {
        this.tid4 = tid4;
    }

    public String getExtendedArtNo() {
        return extendedArtNo;
    }

    public void setExtendedArtNo(String extendedArtNo) {
        this.extendedArtNo = extendedArtNo;
    }

    /**
     * This returns the stored array itself, not a copy.
     */
    public byte[] getTmp() {
        return tmp;
    }

    public void setTmp(byte[] tmp) {
        this.tmp = tmp;
    }

    public boolean isDeviceOnList() {
        return deviceOnList;
    }

    public void setDeviceOnList(boolean deviceOnList) {
        this.deviceOnList = deviceOnList;
    }
}
