/*
 * Backs the REST device endpoints with the application-wide DevicesList singleton and its logic
 * tree, which every method but sortByFieldName reads or changes directly. sortByFieldName orders
 * DeviceSummary rows by reflecting on a field named by the caller. addNewDevice, updateDevice and
 * deleteDevice change the list and then call setDeviceListId on it. updateDevice and deleteDevice
 * find their target through getListedDevice, keyed by IP address. When copying model settings onto
 * a DeviceObject, null strings become "", except the G345 secured-session user name, which becomes
 * "local".
 */
package com.selvevio.client_server.server.restApi.services;

import com.selvevio.client_server.server.restApi.exceptions.CustomException;
import com.selvevio.client_server.server.restApi.exceptions.ExceptionCode;
import com.selvevio.client_server.server.restApi.model.nmp.device.DeviceModel;
import com.selvevio.client_server.server.restApi.model.nmp.device.DeviceSummary;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.log.NmpLogManager;
import com.selvevio.network.SnmpTrapReceiver;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * Service to handle general actions with devices.
 */
@Service
public class DeviceService {
    /**
     * Used here only for ipToLong when sorting by IP address.
     */
    private DeviceHelpers deviceHelpers;

    public DeviceService() {
        this.deviceHelpers = new DeviceHelpers();
    }

    /**
     * Sort given list of devices with field name passed to function.
     * @param deviceList network devices list.
     * @param field field name to sort device list.
     * @return sorted list.
     */
    public List<DeviceSummary> sortByFieldName(List<DeviceSummary> deviceList, String field, String direction) throws NoSuchFieldException{
        // An unknown field name throws NoSuchFieldException to the caller before any sorting;
        // setAccessible lets the comparator read private fields.
        Field fieldObj = DeviceSummary.class.getDeclaredField(field);
        fieldObj.setAccessible(true);

        // The field name picks the comparison: "status" compares as Integer, "ipAddress" compares
        // the long values ipToLong returns rather than the text, and any other field is cast to
        // String and compared with compareTo. A null status or a null String value throws
        // NullPointerException inside the comparator, and a non-String field under the default
        // branch throws ClassCastException.
        List<DeviceSummary> sortedList = deviceList.stream()
                    .sorted((a, b) -> {
                        try{
                            switch (fieldObj.getName()) {
                                case "status":
                                    Integer aVal = (Integer) fieldObj.get(a);
                                    Integer bVal = (Integer) fieldObj.get(b);

                                    return Integer.compare(aVal,bVal);
                                case "ipAddress":
                                    Long lValue1 = deviceHelpers.ipToLong((String) fieldObj.get(a));
                                    Long lValue2 = deviceHelpers.ipToLong((String) fieldObj.get(b));
                                    return Long.compare(lValue1,lValue2);
                                default:
                                    String aVal1 = (String) fieldObj.get(a);
                                    String bVal1 = (String) fieldObj.get(b);

                                    return aVal1.compareTo(bVal1);
                            }

                        }catch (IllegalAccessException e){
                            // The comparator lambda cannot throw the checked
                            // IllegalAccessException, so it is rethrown unchecked and ends the
                            // whole sort.
                            throw new RuntimeException("Error", e);
                        }
                    })
                    .collect(Collectors.toList());

            // Only "DSC" reverses the collected list in place; "ASC" and any other direction,
            // including an unknown one, give ascending order.
            if (direction.equals("ASC")) return sortedList;
            else if (direction.equals("DSC")) {
                Collections.reverse(sortedList);
            return sortedList;
            }
            else return sortedList;


    }



    public boolean checkIfDeviceAlreadyExist(DeviceModel device) {
        return false;
    }

    /**
     * The folder is checked first, so a request missing both folder and device fails with DM006,
     * not DM007.
     */
    public void addNewDevice(DeviceModel device, String folderName) {
        if (folderName == null || folderName.equals("")) throw new CustomException(ExceptionCode.DM006, HttpStatus.UNPROCESSABLE_ENTITY);

        if (device == null || ( device != null && (device.getIpAddress() == null || device.getIpAddress().equals("")))) throw new CustomException(ExceptionCode.DM007, HttpStatus.UNPROCESSABLE_ENTITY);

        DevicesLogicTree deviceLogicTree = DevicesList.getDevicesListInstance().getLogicTree();

        // The folder is looked up by id, but the device's group passed below is the found node's
        // name.
        DevicesLogicTree.TreeNode foundTreeNode = deviceLogicTree.findTreeNodeById(folderName);

        if (foundTreeNode != null) {
            // Settings absent from the model become "" rather than null, so the new DeviceObject
            // holds no null strings for these fields.
            DeviceObject deviceObject = new DeviceObject(device.getIpAddress(),
                    device.getSnmpGetCommunityString() != null ? device.getSnmpGetCommunityString() : "",
                    device.getSnmpSetCommunityString() != null ? device.getSnmpSetCommunityString() : "",
                    device.getConnectionRetries(), device.getConnectionTimeOut(),
                    device.getFtpLogin() != null ? device.getFtpLogin() : "",
                    device.getFtpPassword() != null ? device.getFtpPassword() : "",
                    foundTreeNode.getTreeNodeName(), "",
                    device.getAutorefresh(), device.getDataAutoPollTimeInterval());
            //connection  g345

            deviceObject.setSnmpUsmUser(device.getUsmUser() != null ? device.getUsmUser() : "");
            deviceObject.setSnmpAuthAlgorithm(device.getAuthAlgorithm());
            deviceObject.setSnmpAuthPass(device.getAuthPassword() != null ? device.getAuthPassword() : "");
            deviceObject.setSnmpPrivAlgorithm(device.getPrivacyAlgorithm());
            deviceObject.setSnmpPrivPass(device.getPrivacyPassword() != null ? device.getPrivacyPassword() : "");
            deviceObject.setSnmpContext(device.getContextName() != null ? device.getContextName() : "");
            // Unlike the other credentials, a missing G345 user name falls back to "local".
            deviceObject.setSecuredSessionUserName(device.getSecuredSessionUserNameG345() != null ? device.getSecuredSessionUserNameG345() : "local");
            deviceObject.setSecuredSessionUserPassword(device.getSecuredSessionPasswordG345() != null ? device.getSecuredSessionPasswordG345() : "");

            //connection g6
            deviceObject.setSecuredSessionUserNameG6(device.getSecuredSessionUserNameG6() != null ? device.getSecuredSessionUserNameG6() : "");
            deviceObject.setSecuredSessionUserPasswordG6(device.getSecuredSessionPasswordG6() != null ? device.getSecuredSessionPasswordG6() : "");

            // A child node named after the IP is hung under the folder, then linked both ways: the
            // object records its node and the node holds the object.
            DevicesLogicTree.TreeNode deviceTreeNode = foundTreeNode.addChildNode(device.getIpAddress(), true);
            deviceObject.addTreeNode(deviceTreeNode);
            deviceTreeNode.setDeviceObject(deviceObject, true);

            // Run after the tree and object are linked, as updateDevice and deleteDevice also do
            // after their changes.
            DevicesList.getDevicesListInstance().setDeviceListId();


        } else throw new CustomException(ExceptionCode.DM006, HttpStatus.UNPROCESSABLE_ENTITY);
    }

    /**
     * Writes the communication settings of the model into the listed device with the model's IP
     * address, as the desktop client's device settings dialog does.
     * @return the device's settings after the change.
     */
    public DeviceModel updateDevice(DeviceModel device) {
        // Throws before any setter runs if the IP is missing or unlisted, so a failed lookup
        // leaves no half-applied settings.
        DeviceObject devObj = getListedDevice(device);
        devObj.setSnmpGetCommunityString(device.getSnmpGetCommunityString() != null ? device.getSnmpGetCommunityString() : "");
        devObj.setSnmpSetCommunityString(device.getSnmpSetCommunityString() != null ? device.getSnmpSetCommunityString() : "");
        // Retries, timeout, auto-refresh and the algorithm fields are copied as given, with no
        // null substitution.
        devObj.setSnmpRetriesCount(device.getConnectionRetries());
        devObj.setSnmpTimeoutSec(device.getConnectionTimeOut());
        devObj.setFtpLogin(device.getFtpLogin() != null ? device.getFtpLogin() : "");
        devObj.setFtpPass(device.getFtpPassword() != null ? device.getFtpPassword() : "");
        devObj.setAutoRefresh(device.getAutorefresh());
        devObj.setAutoRefreshInterval(device.getDataAutoPollTimeInterval());
        devObj.setSnmpUsmUser(device.getUsmUser() != null ? device.getUsmUser() : "");
        devObj.setSnmpAuthAlgorithm(device.getAuthAlgorithm());
        devObj.setSnmpAuthPass(device.getAuthPassword() != null ? device.getAuthPassword() : "");
        devObj.setSnmpPrivAlgorithm(device.getPrivacyAlgorithm());
        devObj.setSnmpPrivPass(device.getPrivacyPassword() != null ? device.getPrivacyPassword() : "");
        devObj.setSnmpContext(device.getContextName() != null ? device.getContextName() : "");
        devObj.setSecuredSessionUserName(device.getSecuredSessionUserNameG345() != null ? device.getSecuredSessionUserNameG345() : "local");
        devObj.setSecuredSessionUserPassword(device.getSecuredSessionPasswordG345() != null ? device.getSecuredSessionPasswordG345() : "");
        devObj.setSecuredSessionUserNameG6(device.getSecuredSessionUserNameG6() != null ? device.getSecuredSessionUserNameG6() : "");
        devObj.setSecuredSessionUserPasswordG6(device.getSecuredSessionPasswordG6() != null ? device.getSecuredSessionPasswordG6() : "");
        // The USM user is registered only when a trap receiver instance already exists; the false
        // argument is passed on both calls.
        if (SnmpTrapReceiver.getTrapReceiverInstance(false) != null) {
            //register the device's USM user at the trap receiver
            SnmpTrapReceiver.getTrapReceiverInstance(false).addUSMUser(devObj.getDeviceAddress(), devObj.getSnmpUsmUser(),
                    devObj.getSnmpAuthPass(), devObj.getSnmpAuthAlgorithm(), devObj.getSnmpPrivPass(), devObj.getSnmpPrivAlgorithm());
        }
        DevicesList.getDevicesListInstance().setDeviceListId();
        // The returned model is rebuilt from the updated DeviceObject, so it reflects what was
        // stored, including the "" and "local" fallbacks.
        return new DeviceModel(devObj);
    }

    /**
     * Removes the device with the model's IP address from the device list, with all its copies in
     * the tree, as the desktop client's delete action does with "all copies".
     */
    public void deleteDevice(DeviceModel device) {
        DeviceObject devObj = getListedDevice(device);
        // The loop runs at most the list's starting size, so it still ends if a deletion does not
        // shrink the list, and it stops early once the list is empty.
        List<Object> copies = devObj.getAllNodeCopies();
        if (copies != null) {
            // deleteTreeNode takes each copy out of the list, so the next one moves to index 0
            for (int i = copies.size(); i > 0 && !copies.isEmpty(); i--) {
                ((DevicesLogicTree.TreeNode) copies.get(0)).deleteTreeNode();
            }
        }
        // The device object is removed by address only after its tree nodes are gone.
        DevicesList.getDevicesListInstance().removeDeviceObject(devObj.getDeviceAddress());
        DevicesList.getDevicesListInstance().setDeviceListId();
    }

    private DeviceObject getListedDevice(DeviceModel device) {
        // A missing IP gives DM007 with 422, while a well-formed IP not in the list gives the same
        // code with 404.
        if (device == null || device.getIpAddress() == null || device.getIpAddress().equals("")) throw new CustomException(ExceptionCode.DM007, HttpStatus.UNPROCESSABLE_ENTITY);
        DeviceObject devObj = DevicesList.getDevicesListInstance().getDeviceObject(device.getIpAddress());
        if (devObj == null) throw new CustomException(ExceptionCode.DM007, HttpStatus.NOT_FOUND);
        return devObj;
    }

    /**
     * The whole upload is read into memory; an IOException while reading it is logged and surfaces
     * as DM005.
     */
    public void uploadDeviceFromCsvFile(MultipartFile file) {
        try {
            //import all devices from the CSV file
            DevicesList.getDevicesListInstance().importCsvDeviceList(file.getBytes());
        } catch (IOException e) {
            NmpLogManager.getLogManager().debugLog(e);
            throw new CustomException(ExceptionCode.DM005, HttpStatus.UNPROCESSABLE_ENTITY);
        }

    }

    /**
     * Add new devices to list, base on ipAddress from argument list.
     * @param ipAddresses devices ip address list.
     */
    public void addNewDevicesByIpAddress(List<String> ipAddresses) {
        // IPs already in the list are skipped, and repeated IPs in the input collapse to one map
        // entry.
        HashMap<String, DeviceObject> devices = new HashMap<String, DeviceObject>();

        // A null list throws NullPointerException here; an empty list still calls
        // addScanResultsToList with an empty map.
        for(String ipAddress: ipAddresses) {
            if (DevicesList.getDevicesListInstance().getDeviceObject(ipAddress) == null) {
                DeviceObject device = new DeviceObject(ipAddress);
                devices.put(ipAddress, device);
            }
        }
        //add devices to default list in application.
        DevicesList.getDevicesListInstance().addScanResultsToList(devices, 4);


    }


    /**
     * Prints every key of the logic tree's device map with that entry's device address to standard
     * output and returns nothing.
     */
    public void getDuplicatedDevices() {
        ConcurrentHashMap<String, DeviceObject> devicesMap = DevicesList.getDevicesListInstance().getLogicTree().getDevicesList();
        for (Map.Entry<String, DeviceObject> entry : devicesMap.entrySet()) {
            System.out.println("KEY: "+entry.getKey());
            System.out.println("VALUE: "+entry.getValue().getDeviceAddress());
        }
    }
}
