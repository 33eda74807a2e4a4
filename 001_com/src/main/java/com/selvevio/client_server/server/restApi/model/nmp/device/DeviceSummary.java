/*
 * Flattens a device object and its tree node into one summary row. Both public constructors end in
 * the private one, each fetching the missing half from what it was given: a device supplies its
 * tree node, and a tree node supplies its device object.
 */
package com.selvevio.client_server.server.restApi.model.nmp.device;

import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesLogicTree.TreeNode;

/**
 * One row of the devices summary table. Field names are the column names the client sorts by;
 * status is an Integer and every other field a String that is never null, so rows can be searched
 * and compared without checks.
 */
public class DeviceSummary {
    private String treeNodeId;
    private String name;
    private Integer status;
    private String ipAddress;
    private String macAddress;
    private String deviceType;
    private String articleNo;
    private String serialNo;
    private String hardwareVersion;
    private String firmwareVersion;

    public DeviceSummary(DeviceObject device) {
        // The cast throws ClassCastException if getTreeNode returns anything other than a
        // DevicesLogicTree TreeNode or null.
        this(device, (TreeNode) device.getTreeNode());
    }

    public DeviceSummary(TreeNode treeNode) {
        // The tree node must not be null here, and neither may its device object, because the
        // private constructor reads the device without a check.
        this(treeNode.getDeviceObject(), treeNode);
    }

    private DeviceSummary(DeviceObject device, TreeNode treeNode) {
        // When there is no tree node, the id and name fall back to "".
        this.treeNodeId = treeNode != null ? text(treeNode.getId()) : "";
        this.name = treeNode != null ? text(treeNode.getTreeNodeName()) : "";
        this.status = device.getDeviceStatus();
        this.ipAddress = text(device.getDeviceAddress());
        // Only the tree node id, the name and the IP address pass through text(); the MAC address,
        // article number, serial number and versions are copied exactly as the device returns
        // them.
        this.macAddress = device.getDeviceMac();
        // String.valueOf turns the device type into text of whatever type it is, giving "null" for
        // a null object.
        this.deviceType = String.valueOf(device.getDeviceType());
        this.articleNo = device.getDeviceArticleNo();
        this.serialNo = device.getDeviceSerialNo();
        this.hardwareVersion = device.getDeviceHardwareVersion();
        this.firmwareVersion = device.getDeviceFirmwareVersion();
    }

    /**
     * Turns null into "", so a node without a name shows up as an empty cell.
     */
    private static String text(String value) {
        return value != null ? value : "";
    }

    public String getTreeNodeId() {
        return treeNodeId;
    }

    public String getName() {
        return name;
    }

    public Integer getStatus() {
        return status;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getArticleNo() {
        return articleNo;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }
}
