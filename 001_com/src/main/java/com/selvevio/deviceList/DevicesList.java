/*
 * Holds the application's single device tree (a DevicesLogicTree plus the address-keyed device map
 * it exposes) and the operations that fill, store and reshape it. Devices reach the tree from
 * scans, searches, auto-registration, Modbus, legacy XML files and CSV or semicolon text imports;
 * those paths stop once the device map reaches the license manager's maximum. The tree is stored
 * with Java serialization to .nmpdl files with a ten-slot rotating backup, and can be exported
 * alone or zipped with the MapsBg background images. Trees that are loaded or imported as .nmpdl
 * pass through checkDevicesList, which rebuilds the links between device objects and tree nodes
 * before the tree is used. A lock flag with an optional owning user guards the list, and
 * regrouping methods rebuild a group node from each device's location and group data.
 */
package com.selvevio.deviceList;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.applicationLogic.DesEncrypter;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.client_server.server.restApi.services.TreeLogicService;
import com.selvevio.client_server.server.userManager.UserData;
import com.selvevio.device.xmlG6Switches.utilities.XmlHandler;
import com.selvevio.deviceDataBeans.DeviceDataStorage;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceDataBeans.ModBusDeviceObject;
import com.selvevio.deviceList.DevicesLogicTree.MapLink;
import com.selvevio.deviceList.DevicesLogicTree.OffMapConnection;
import com.selvevio.deviceList.DevicesLogicTree.TreeNode;
import com.selvevio.deviceOperationLogic.DeviceHttpGetSetData;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.gui.DevicesGuiTree;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager;
import com.selvevio.log.NmpLogManager;
import com.selvevio.network.SnmpTrapReceiver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.io.FileUtils;
import org.eclipse.swt.graphics.Point;

/**
 * 
 * A class to store the managed devices
 * 
 *
 */
public class DevicesList {


    // singleton instance
    private static DevicesList devicesList = null;

    // the devices list is saved only if true
    private boolean saveDevicesList = false;

    // devicesLogicTree object
    private DevicesLogicTree devicesLogicTree = null;

    // device list locker 
    private UserData deviceListLocker = null;

    // device list global locker
    private boolean deviceListLock = false;

    


    /**
     * Used only to notify tree clients from the two setDeviceListId overloads, before the list id
     * changes.
     */
    private TreeLogicService treeLogicService = null;
    
    
    // constructor. Private access
    private DevicesList() {
        // The only constructor runs from getDevicesListInstance, so a fresh tree always exists
        // after the first call.
        treeLogicService = new TreeLogicService();
        devicesLogicTree = new DevicesLogicTree();
        // In client mode the list starts locked with no owning user, so lockDeviceList(UserData)
        // can still take it.
        if(ApplicationLogic.getApplicationLogicInstance().nmpClientMode)
            deviceListLock=true;
    }


    /**
     * Get the instance singleton
     * @return the DevicesList Instance
     */
    public static DevicesList getDevicesListInstance() {
        // The first call builds the instance; the constructor reads ApplicationLogic's client-mode
        // flag, so ApplicationLogic must be usable before this is first called.
        if (devicesList == null) {
            devicesList = new DevicesList();
        }

        return devicesList;
    }



    /**
     * get if the Devices List will be saved or not
     * @return <b>true</b> to save it, otherwise, <b>false</b>
     */
    public boolean isSaveDevicesList() {
        return saveDevicesList;
    }



    /**
     * Set if the Devices List will be saved or not
     * @param saveDevicesList (set to <b>true</b> to save it, otherwise put it <b>false</b>)
     */
    public void setSaveDevicesList(boolean saveDevicesList) {
        this.saveDevicesList = saveDevicesList;
    }

 




    /**
     * Get the number of the current devices which are stored in the Devices List
     * @return the number of the Devices
     */
    public int getDevicesListSize(){
        // Counts entries in the device map, one per key, not tree nodes, so a device shown under
        // several groups counts once.
        return (devicesLogicTree.getDevicesList().size());
    }



    /**
     * Same count as getDevicesListSize, under the name the license code reads.
     */
    public int getNumberOfManagedDevices(){
        return getDevicesListSize();
    }
    
    public long getNumberOfManagedDevicesAddedInLast24h() {
        Collection<DeviceObject> deviceObjects = devicesLogicTree.getDevicesList().values();
        // Counts map entries whose device reports being added in the last 24 hours; an empty map
        // gives 0.
        long counter = deviceObjects.stream().filter(DeviceObject::isAddedWithinLast24h).count();
        return counter;
    }

    /**
     * -255 marks that setManagedDevices has not yet run, so its first call always applies the
     * allowance.
     */
    private int currentNumberOfManagedObjects = -255;

    /**
     * Brings the number of devices flagged as managed in line with the license allowance by
     * flipping flags only on the surplus or the shortfall, leaving the rest alone. A negative
     * allowance means no limit and marks every device managed.
     */
    public void setManagedDevices(final int allowedNoOfManagedObjects){
        // Repeating the allowance that was last applied does nothing, so devices picked by hand
        // keep their flags.
        if(currentNumberOfManagedObjects == -255 || currentNumberOfManagedObjects != allowedNoOfManagedObjects ){
            if(allowedNoOfManagedObjects < 0){
                // A parallelism threshold of Long.MAX_VALUE makes ConcurrentHashMap run
                // forEachValue sequentially in the calling thread.
                devicesLogicTree.getDevicesList().forEachValue(Long.MAX_VALUE, deviceObject ->{deviceObject.setManaged(true);});
            }else{
                ArrayList<DeviceObject> managedDeviceObjectsList = new ArrayList<>();
                ArrayList<DeviceObject> unmanagedDeviceObjectsList = new ArrayList<>();
                // Splits the devices by their current flag so only one side needs to change.
                devicesLogicTree.getDevicesList().forEachValue(Long.MAX_VALUE, deviceObject ->{
                    if(deviceObject.isManaged())
                        managedDeviceObjectsList.add(deviceObject);
                    else
                        unmanagedDeviceObjectsList.add(deviceObject);
                });

                // Example: allowance 3 and 5 managed devices gives excessCount 2, so the first two
                // managed devices in map iteration order become unmanaged. An allowance of 0
                // unmanages all of them.
                if(managedDeviceObjectsList.size() > allowedNoOfManagedObjects) {
                    int excessCount = managedDeviceObjectsList.size() - allowedNoOfManagedObjects;
                    int cnt = 0;
                    for(DeviceObject deviceObject : managedDeviceObjectsList) {
                        deviceObject.setManaged(false);
                        if( ++cnt == excessCount) break;
                    }
                }else if(managedDeviceObjectsList.size() < allowedNoOfManagedObjects) {
                    // Example: allowance 10, 7 managed and 5 unmanaged gives missingCount 3, so
                    // the first three unmanaged devices become managed. With fewer unmanaged
                    // devices than missing, all of them are flipped and the loop ends by itself.
                    int missingCount = allowedNoOfManagedObjects - managedDeviceObjectsList.size();
                    int cnt = 0;
                    for(DeviceObject deviceObject : unmanagedDeviceObjectsList) {
                        deviceObject.setManaged(true);
                        if( ++cnt == missingCount) break;
                    }
                }
            }

            // Remembered so the early check above can skip a repeat call with the same allowance.
            currentNumberOfManagedObjects = allowedNoOfManagedObjects;
        }

    }



    /**
     * Get the special device from Devices List by the device ip Address
     * @param ipAddress - the device ip address (IPV4)
     * @return <b>null </b>if the ip address does not exist in the Devices List or return the device object if exist 
     */
    public DeviceObject getDeviceObject(String ipAddress){
        // Returns null both when no tree exists and when the address is not a key of the device
        // map.
        if(devicesLogicTree != null){
            return devicesLogicTree.getDevicesList().get(ipAddress);
        }else{
            return null;
        }
    }



    /**
     * Delete the device which has the <b>ipAddress</b> 
     * @param ipAddress - the device ip address (IPV4)
     */
    public void removeDeviceObject(String ipAddress){
        // Only the map entry is removed here; tree nodes that point to the device are not touched
        // by this method.
        if(devicesLogicTree.getDevicesList().containsKey(ipAddress)){
            devicesLogicTree.getDevicesList().remove(ipAddress);
        }
    }



    /**
     * Get the devices logic tree
     * @return the tree which holds all devices objects
     */
    public DevicesLogicTree getLogicTree(){
        return devicesLogicTree;
    }



    /**
     * Set a new DeviceList tree object
     * @param logicTree - the new instance
     */
    public void setLogicTree(DevicesLogicTree logicTree){
        // setUniqeIds runs on the new tree right away; a null argument fails with a
        // NullPointerException on that call.
        devicesLogicTree = logicTree;
        devicesLogicTree.setUniqeIds();
    }



    /**
     * Check if the device is already exist in the <b>Devices List</b>
     * @param deviceAddress The device name address
     * @return <b>true</b> if exist, otherwise <b>false</b>
     */
    public boolean containsDevice(String deviceAddress) {
        // Delegates to the tree, which is searched by the device address string.
        return devicesLogicTree.containsDevice(deviceAddress);
    }
    
    /**
     * Check if there is already any MSP 1000 NM3 or G6 device, or an LMMP device
     * whose UDP data frame contains "Y".
     *
     * return true if found one, otherwise false.
     */
    
    public boolean containsAnyMSP1000_NM3OrG6DeviceType() {
        // Walks the device map values and skips null entries; the first match ends the scan.
        Iterator<DeviceObject> devices = devicesLogicTree.getDevicesList().values().iterator();
        while (devices.hasNext()) {
            DeviceObject device = devices.next();
            if (device != null) {
                // Matches the two XML switch type constants outright, and an LMMP_DEVICE only when
                // its UDP data frame check for "Y" passes.
                if (device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML 
                        || device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML_UNAUTHORIZED 
                        || (device.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE 
                        && device.checkDeviceUdpDataFrame("Y"))) {
                    return true;
                }
            }
        }
        
        return false;
    }
    

    /**
     * Add the scan results to <b>devicesLogicTree</b>
     * @param scanResults - the scan results
     * @param scanType - the scan operation which generates the scan results, such as SNMP scan, IP-based discovery, auto discovery...
     * @return the top root node of the tree
     */
    public TreeNode addScanResultsToList(HashMap<String, DeviceObject> scanResults, int scanType) {
        // Returns null for a null or empty result map; otherwise it returns the top root of the
        // group chain that received the devices.
        if(scanResults != null && scanResults.size() >0){
            String nodeChain = "Scan results";
            // Types 1 to 7 choose the group chain name; any other value keeps the plain "Scan
            // results" group. Example: scanType 2 gives "Scan results.IP-based discovery".
            if(scanType == 1){
                nodeChain = "Scan results."+"SNMP-based Disovery";
            }else if(scanType == 2){
                nodeChain = "Scan results."+"IP-based discovery";
            }else if(scanType == 3){
                nodeChain = "Scan results."+"Device auto-discovery";
            }else if (scanType == 4) {
				nodeChain = "Scan results."+"IP range scan";
			}else if (scanType == 5) {
				nodeChain = "Device images";
			}else if (scanType == 6) {
				nodeChain = "DHCP Autoconfig";
			}else if (scanType == 7) {
				nodeChain = "Scan results."+"MSP 1000 Platform";
			}
            // Builds or reuses the group chain for the chosen name and returns its deepest node,
            // which becomes the parent of the scanned devices.
            TreeNode scanRootNode = devicesLogicTree.addTreeGroupNodeChain(nodeChain);
            // The group gets a new random id on each call, even when addTreeGroupNodeChain returns
            // an existing group.
            scanRootNode.setId(UUID.randomUUID().toString());

            Object[] keySet = scanResults.keySet().toArray();
            // The license cap is rechecked before each result, so with a cap of 100, 98 devices
            // and 5 results the loop stops once the size reaches 100.
            for (int i = 0;(i < keySet.length) && (getDevicesListSize()< Nmpv2LicenseManager.getLicenseManager().getMaxPossibleNumberOfManagedDevices()); i++) {
                DeviceObject tmpDev =   scanResults.get(keySet[i]);
				// SNMPv3 USM credentials are registered with the trap receiver only when one is
				// returned; getTrapReceiverInstance(false) can return null here.
				if(SnmpTrapReceiver.getTrapReceiverInstance(false)!=null) {
					SnmpTrapReceiver.getTrapReceiverInstance(false).addUSMUser(tmpDev.getDeviceAddress(), tmpDev.getSnmpUsmUser(),
							tmpDev.getSnmpAuthPass(), tmpDev.getSnmpAuthAlgorithm(), tmpDev.getSnmpPrivPass(), tmpDev.getSnmpPrivAlgorithm());
				}
                // The map key, the device address, becomes the node name; each device node also
                // gets its own random id below.
                TreeNode childNode = scanRootNode.addChildNode((String) keySet[i], true);
                childNode.setDeviceObject(tmpDev, true);
                childNode.setId(UUID.randomUUID().toString());
            }

            // Expands the group and its top root so the new devices are visible in the tree.
            scanRootNode.setExpanded(true);
            if(scanRootNode.getTopRootNode() != null)
                scanRootNode.getTopRootNode().setExpanded(true);

            // Can return null when the group has no top root node.
            return scanRootNode.getTopRootNode();
        }
        return null;
    }
    
    /**
     * Add the search results to <b>devicesLogicTree</b>
     * @param searchResults - the search results
     * @param searchResultsGrpName - the group name for the results, "Search results" if null
     * @return the top root node of the tree
     */
    public TreeNode addSearchResultsToList(HashMap<String, DeviceObject> searchResults, String searchResultsGrpName) {
        // Returns null for a null or empty map. Devices already under the target group are removed
        // from the caller's map before adding, so the map passed in is modified.
        if(searchResults != null && searchResults.size() >0){
            String nodeChain = "Search results";
            // A non-null group name replaces the default "Search results" chain.
            if(searchResultsGrpName!=null)
            	nodeChain = searchResultsGrpName;
            TreeNode searchRootNode = devicesLogicTree.addTreeGroupNodeChain(nodeChain);
            
            // Any failure while collecting existing nodes is ignored and the add below still runs
            // with whatever was removed so far.
            try {
                ArrayList<TreeNode> childDeviceNodesList = new ArrayList<>();
                // Fills the list with device nodes found under the search group.
                searchRootNode.getChildDeviceNodesList(childDeviceNodesList);
                // Drops each address already present under this group so a repeated search does
                // not add a second node for it.
                for (TreeNode treeNode : childDeviceNodesList) {
                    if(treeNode.isDevice() && treeNode.getDeviceObject() !=null) {
                        DeviceObject tmp =treeNode.getDeviceObject();
                        if(searchResults.containsKey(tmp.getDeviceAddress())) {
                            searchResults.remove(tmp.getDeviceAddress());
                        }
                    }
                }
            }catch (Exception e) {}

            Object[] keySet = searchResults.keySet().toArray();
            // Same per-result license cap check as addScanResultsToList.
            for (int i = 0;(i < keySet.length) && (getDevicesListSize()< Nmpv2LicenseManager.getLicenseManager().getMaxPossibleNumberOfManagedDevices()); i++) {
                DeviceObject tmpDev =   searchResults.get(keySet[i]);
				TreeNode childNode = searchRootNode.addChildNode((String) keySet[i], true);
                // Expansion is reapplied on every pass; the result is the same as expanding once.
                searchRootNode.setExpanded(true);
                if(searchRootNode.getTopRootNode() != null)
                    searchRootNode.getTopRootNode().setExpanded(true);
                childNode.setDeviceObject(tmpDev, true);
            }

            return searchRootNode.getTopRootNode();
        }
        return null;
    }



    /**
     * Add an auto-registered device to <b>devicesLogicTree</b>
     * @param deviceAddress - the IP Address of the auto-registered device
     * @return the new device node, or null if it was not added
     */
    public TreeNode addAutoRegisteredDeviceToList(String deviceAddress) {
        // An address that is already in the list yields null and adds nothing.
        if(!containsDevice(deviceAddress)) {

            // At or over the license maximum the device is refused and null is returned.
            if(getDevicesListSize()>= Nmpv2LicenseManager.getLicenseManager().getMaxPossibleNumberOfManagedDevices())
                return null;

            String nodeChain = "Auto registration";
            // All auto-registered devices share the "Auto registration" group.
            TreeNode autoRegisteredGroup = devicesLogicTree.addTreeGroupNodeChain(nodeChain);
            if(autoRegisteredGroup != null) {
                // The new device object starts with only its address; other settings come from
                // DeviceObject's constructor.
                DeviceObject tmpDev =   new DeviceObject(deviceAddress);
                TreeNode autoRegistredDeviceNodeNode = autoRegisteredGroup.addChildNode(deviceAddress, true);
                autoRegistredDeviceNodeNode.setDeviceObject(tmpDev, true);
                autoRegisteredGroup.setExpanded(true);
                return autoRegistredDeviceNodeNode;
            }	
        }
        return null;
    }
    
  /**
     * Add a Modbus controller to <b>devicesLogicTree</b>
     * @param modbusController - the Modbus device to add
     * @return the new device node, or null if it was not added
     */
    public TreeNode addModbusDeviceToList(ModBusDeviceObject modbusController) {
        // Same duplicate and license checks as addAutoRegisteredDeviceToList; a null
        // modbusController throws at getDeviceAddress.
        if(!containsDevice(modbusController.getDeviceAddress())) {

            if(getDevicesListSize()>= Nmpv2LicenseManager.getLicenseManager().getMaxPossibleNumberOfManagedDevices())
                return null;

            String nodeChain = "Modbus";
            TreeNode  modbusGroup = devicesLogicTree.addTreeGroupNodeChain(nodeChain);
            if(modbusGroup != null) {
                TreeNode modbusDeviceNode = modbusGroup.addChildNode(modbusController.getDeviceAddress(), true);
                modbusDeviceNode.setDeviceObject(modbusController, true);
				modbusGroup.setExpanded(true);
                return  modbusDeviceNode;
            }
        }
        return null;
    }



    /**
     * WARNING: After clean the <b>devicesList</b> and still <b>false</b> to <b>cleanDataStorage</b>, then the device's folder inside <b>deviceDataStorage</b>
     * object will be inconsistent. 
     * <p>Remove the Devices List from the memory and maybe (according to <b>cleanDataStorage</b> value) clean the devices 
     * which exists in <b>deviceDataStorage</b> variable</p> 
     * @param cleanDataStorage <b>true</b> if it is necessary to clean the <b>deviceDataStorage</b> object
     */
    public void clearDevicesList(boolean cleanDataStorage, boolean cleanMapsBg) {
        // The tree is cleared first; the device data storage and the map backgrounds are cleared
        // only when their flags ask for it.
        devicesLogicTree.clearDevicesLogicTree();

        // With cleanDataStorage false the data storage keeps entries for devices that are no
        // longer in the tree.
        if(cleanDataStorage)
            DeviceDataStorage.getDeviceDataContainer().clearDeviceDataStorage();

        // Deletes each entry directly inside the MapsBg folder under the app data path, then the
        // folder itself.
        if(cleanMapsBg){
            File mapsBgFiles = new File(ApplicationLogic.getApplicationLogicInstance().getAppDataPath() + "/MapsBg");
            if(mapsBgFiles.exists()){
                for (File file : mapsBgFiles.listFiles()) {
                    file.delete();
                }

                mapsBgFiles.delete();
            }
        } 
    }


    /**
     * Close the datagram sockets of all devices
     */
    public void closeDeviceSockets(){

        // Works on a snapshot array of keys, so map changes during the loop do not disturb the
        // iteration.
        Object[] keySet = devicesLogicTree.getDevicesList().keySet().toArray();
        for (int i = 0; i < keySet.length; i++) {
            (devicesLogicTree.getDevicesList().get(keySet[i])).closeDatagramSocket();
        }
    }




    /**
     * Compares the current tree (old) with newLogicTree before it takes its place and carries
     * state across. Server mode drops storage entries of removed devices and copies live state of
     * devices whose old status is OK. Client mode drops removed entries and resets new devices
     * that have no usable state. Must be called while the field still holds the old tree.
     */
    public void copyExistingDeviceDataToNewLogicTree(DevicesLogicTree newLogicTree) {

        // In neither server nor client mode nothing is done.
        if(ApplicationLogic.getApplicationLogicInstance().nmpServerMode){


            // Delete information in DDS. Server mode only
            ConcurrentHashMap<String, DeviceObject> devices = devicesLogicTree.getDevicesList();
            Iterator<String> device_keys = devices.keySet().iterator();
            // Device objects of the new tree are initialised before any state is copied into them.
            newLogicTree.initDeviceObjects();
            while(device_keys.hasNext()){
                String device_key = device_keys.next();

                // getDeviceObject reads the current field, which still holds the old tree at this
                // point.
                DeviceObject oldDevice = getDeviceObject(device_key);

                // A key missing from the new tree means the device was deleted, so its stored data
                // is dropped.
                if(!newLogicTree.containsDevice(device_key)){//device was deleted

                    DeviceDataStorage.getDeviceDataContainer().deleteDeviceDataStorageEntry(device_key);

                }else if(newLogicTree.containsDevice(device_key) && (oldDevice!=null && oldDevice.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK)){//device already exists and is up

                    // Only devices whose old status is STATUS_OK reach here, so their type,
                    // status, poll and response timestamps, counter and active alarms move to the
                    // new object.
                    DeviceObject newDevice = newLogicTree.getDevicesList().get(device_key);

                    if(newDevice!=null){
                        newDevice.setDeviceType(oldDevice.getDeviceType());
                        newDevice.setDeviceStatus(oldDevice.getDeviceStatus(), oldDevice.lastPollTimestamp, oldDevice.lastResponseTimestamp,true);
                        newDevice.advancedCounter = oldDevice.advancedCounter;
                        newDevice.setActiveAlarmsList(oldDevice.getActiveAlarmsList());
                    }
                }
            }

        }else if(ApplicationLogic.getApplicationLogicInstance().nmpClientMode){
            // First pass: drop stored data for every old key that the new tree no longer has.
            ConcurrentHashMap<String, DeviceObject> devices = devicesLogicTree.getDevicesList();
            Iterator<String> device_keys = devices.keySet().iterator();
            while(device_keys.hasNext()){
                String device_key = device_keys.next();

                // The same key comparison as in server mode, without copying any state.
                if(!newLogicTree.containsDevice(device_key)) {//device was deleted
                    DeviceDataStorage.getDeviceDataContainer().deleteDeviceDataStorageEntry(device_key);
                }
            }

            // Second pass over the new tree's devices.
            devices = newLogicTree.getDevicesList();
            device_keys = devices.keySet().iterator();
            while(device_keys.hasNext()){
                String device_key = device_keys.next();

                DeviceObject newDevice = newLogicTree.getDevicesList().get(device_key);

                // A device is reset when it is new to the current tree, has no stored data entry,
                // or is not STATUS_OK; containsDevice here checks the old tree.
                if(newDevice!=null && (!containsDevice(device_key) || !DeviceDataStorage.getDeviceDataContainer().containsDeviceDataStorageEntry(device_key) || newDevice.getDeviceStatus() != DeviceTypeAndStatus.STATUS_OK)){
                    // -1 for type, timestamps and counter, with STATUS_NO_STATUS, mark the device
                    // as not yet polled.
                    newDevice.setDeviceType(-1);
                    newDevice.setDeviceStatus(DeviceTypeAndStatus.STATUS_NO_STATUS, -1, -1, false);
                    newDevice.previousAlarmStatus = false;
                    newDevice.advancedCounter = -1;
                }
            }
        }
    }

    /**
     * Tries the roots in list order and returns the first node whose name contains the text; each
     * root's result is also printed to standard output.
     */
    public TreeNode searchForFirstTreeNodeWithName(String searchFor){
        ArrayList<TreeNode> roots = this.getLogicTree().getTreeRootNodesList();
        for (TreeNode root : roots) {
            TreeNode node = searchForFirstTreeNodeWithName(root, searchFor);
            // Diagnostic output only; the return value does not depend on it.
            System.out.println("search "+root.getTreeNodeName()+" found: "+(node != null ? node.getTreeNodeName() : "null"));
            if(node != null){
                return node;
            }
        }
        return null;
    }

    /**
     * Depth-first search by substring. Each child's own name is tested before its subtree.
     * Example: root "A" with children "B" (child "Bx") and "x", searching "x": A and B fail, the
     * recursion into B finds "Bx", which is returned before "x" is reached.
     */
    private TreeNode searchForFirstTreeNodeWithName(TreeNode treeNode, String searchFor){
        System.out.println("search deeper "+treeNode.getTreeNodeName());
        TreeNode found = null;
        // A match on the node itself ends the search without looking at its children.
        if(treeNode.getTreeNodeName().contains(searchFor))
            found = treeNode;
        else{
            ArrayList<TreeNode> children = treeNode.getChildNodes();
            if(children!=null){
                for (TreeNode child : children) {
                    // A matching child is returned at once; otherwise its subtree is searched
                    // before the next sibling.
                    if(child.getTreeNodeName().contains(searchFor)){
                        found = child;
                        break;
                    }else{
                        TreeNode node = searchForFirstTreeNodeWithName(child, searchFor);
                        if(node!=null){
                            found = node;
                            break;
                        }
                    }
                }
            }
        }

        return found;
    }

    /**
     * -1 means no tree is present.
     */
    public long getDeviceListId() {
        return devicesLogicTree != null ? devicesLogicTree.getId() : -1;
    }

    /**
     * Clients are notified first, then the id becomes the current time in milliseconds; a
     * CloneNotSupportedException is only logged.
     */
    public void setDeviceListId() {
        try{
            // The notification runs before the id changes.
            treeLogicService.notifyTreeClients();
        }catch(CloneNotSupportedException e){
            NmpLogManager.getLogManager().debugLog(e);
        }
        // Without a tree the notification still happens but no id is set.
        if(devicesLogicTree!=null)
            devicesLogicTree.setId(System.currentTimeMillis());
    }

    /**
     * Same as the no-argument form but with an id given by the caller.
     */
    public void setDeviceListId(long newId) {
        try{
            treeLogicService.notifyTreeClients();
        }catch(CloneNotSupportedException e){
            NmpLogManager.getLogManager().debugLog(e);
        }
        if(devicesLogicTree!=null)
            devicesLogicTree.setId(newId);
    }

    /**
     * Sets the flag without an owner, so lockDeviceList(UserData) still succeeds afterwards
     * because it checks only the owner field.
     */
    public void lockDeviceList(){
        deviceListLock = true;
    }

    public boolean isDeviceListLocked() {
        return deviceListLock;
    }

    public UserData getDeviceListLocker() {
        return deviceListLocker;
    }

    /**
     * The first user to call wins; any later call, even by the same user, returns false until
     * unlockDeviceList runs.
     */
    public boolean lockDeviceList(UserData user) {
        if(deviceListLocker == null){
            deviceListLocker=user;
            deviceListLock = true;
            return true;
        }else{
            return false;
        }
    }

    /**
     * Clears both owner and flag whoever calls it.
     */
    public void unlockDeviceList(){
        deviceListLocker=null;
        deviceListLock = false;
    }

    /**
     * Clears the confirmed flag on every device and refreshes tree nodes only for devices whose
     * flag was set.
     */
    public void deleteConfirmedAlarms() {

        Object[] keySet = devicesLogicTree.getDevicesList().keySet().toArray();
        for (int i = 0; i < keySet.length; i++) {
            // The old value is read first because the refresh below is only needed where the flag
            // actually changed.
            boolean before = (devicesLogicTree.getDevicesList().get(keySet[i])).isGlobalAlarmConfirmed();
            (devicesLogicTree.getDevicesList().get(keySet[i])).setGlobalAlarmConfirmed(false);
            if(before){
                (devicesLogicTree.getDevicesList().get(keySet[i])).refreshTreeNodes(false, true);
            }
        }

    }


    /**
     * Sends an HTTP logout to each device of the XML switch type.
     */
    public void logoutG6Devices(){

        Object[] keySet = devicesLogicTree.getDevicesList().keySet().toArray();
        for (int i = 0; i < keySet.length; i++) {
            try{
                // Errors are caught per device, so one failing logout does not stop the rest.
                if (devicesLogicTree.getDevicesList().get(keySet[i]).getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML)
                    new DeviceHttpGetSetData((devicesLogicTree.getDevicesList().get(keySet[i]))).logout();
            }catch(Exception e){

            }
        }
    }



    /**
     * Save the <b>devicesList</b> variable into a file.
     * If <b>saveDevicesList</b> is <b>false</b>, the file will not be created
     * If <b>path</b> is <b>null</b>, then <b>devicesList.nmpdl</b> (<b>serverList.nmpdl</b> in client mode) will be created in <b>Application Data Folder</b>
     * @param path (the file path)
     * @return <b>true</b> if success, otherwise <b>false</b>
     */

    public boolean saveDevicesList(String path){

        // With saving turned off, nothing is written and false is returned.
        if(saveDevicesList){
            try {
                // Marks the stored tree as version 1; checkDevicesList runs its root-group
                // migration only for version 0 trees.
                devicesLogicTree.setVersionNumber(1);
                // These two calls change the live in-memory tree, not a copy, before it is
                // written.
                devicesLogicTree.initDeviceObjects();
                devicesLogicTree.removeDynamicGroups();

                // A null path selects serverList.nmpdl in client mode and devicesList.nmpdl
                // otherwise, both in the app data folder.
                File file = (path == null ? new File(ApplicationLogic.getApplicationLogicInstance().getAppDataPath()+"/"+(ApplicationLogic.getApplicationLogicInstance().nmpClientMode ? "serverList.nmpdl" : "devicesList.nmpdl")) : new File(path)) ;
                FileOutputStream fos = new FileOutputStream(file);

                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(devicesLogicTree);   
                oos.flush();        
                oos.close();
                fos.flush();
                fos.close();

                // Only saves to the default file are rotated into the backup folder.
                if(path==null)//only for internal device list dumps
                    backupDeviceList(file);

                return true;
            }catch(Exception e){
                NmpLogManager.getLogManager().debugLog(e);
                return false;
            }
        }else{
            return false;
        }
    }


    /**
     * Keeps up to ten copies named pattern1 to pattern10, with 1 the newest. The prefix is
     * server_dl in server mode, client_dl in client mode and nmp_dl otherwise. Nothing is backed
     * up while the device map is empty.
     */
    private void backupDeviceList(File dl_file){
        // The emptiness check reads the current tree, not the file being backed up.
        if(devicesLogicTree.getDevicesList() != null && devicesLogicTree.getDevicesList().size() > 0){
            String backup_dir =null;
            String backupName_pattern = "nmp_dl";
            // Both branches use the same device_list_backup folder; only the prefix differs.
            if(ApplicationLogic.getApplicationLogicInstance().nmpServerMode){
                backup_dir = ApplicationLogic.getApplicationLogicInstance().getAppDataPath()+"/device_list_backup";
                backupName_pattern = "server_dl";
            } else {
                backup_dir = ApplicationLogic.getApplicationLogicInstance().getAppDataPath()+"/device_list_backup";
                if(ApplicationLogic.getApplicationLogicInstance().nmpClientMode){
                    backupName_pattern = "client_dl";
                }
            }

            if(backup_dir!=null){
                try{
                    File dir = new File(backup_dir);
                    if(!dir.exists()){
                        dir.mkdirs();
                    }

                    // Example: with files 1 to 10 present, 10 is deleted, 9 becomes 10 and so on
                    // down to 1 becoming 2. Going downward frees each target name before it is
                    // needed.
                    for (int i = 10; i >= 1; i--) {
                        File f = new File(backup_dir+"/"+backupName_pattern+i+".nmpdl");	
                        if(f.exists()){
                            if(i == 10){
                                f.delete();
                            }else{
                                // Gaps are fine: a missing slot is skipped and the next lower file
                                // simply moves up one number.
                                f.renameTo(new File(backup_dir+"/"+backupName_pattern+(i+1)+".nmpdl"));
                            }
                        }
                    }

                    // The copy keeps the source file name and is renamed to slot 1 below.
                    FileUtils.copyFileToDirectory(dl_file, dir);

                    File f = new File(backup_dir+"/"+dl_file.getName());
                    // Slot 1 is free at this point because the loop above moved it to slot 2.
                    f.renameTo(new File(backup_dir+"/"+backupName_pattern+1+".nmpdl"));
                }catch(Exception e){
                    NmpLogManager.getLogManager().debugLog(e);
                }
            }
        }
    }


    /**
     * Reads a serialized tree, repairs it with checkDevicesList, removes dynamic groups and
     * applies ACL rules. A missing file or any exception falls back to the legacy text loader for
     * the same path.
     */
    public boolean loadDevicesList(String path) {
        try {
            // A null path reads devicesList.nmpdl from the app data folder.
            File file = (path == null ? new File(ApplicationLogic.getApplicationLogicInstance().getAppDataPath()+"/devicesList.nmpdl") : new File(path));
            if(file.exists()){
                FileInputStream fis = new FileInputStream(file);
                ObjectInputStream ois = new ObjectInputStream(fis);
                Object o;
                o = ois.readObject();
                fis.close();
                ois.close();
                // A file holding some other object returns false without trying the legacy loader.
                if(o!=null && o instanceof DevicesLogicTree){
                    devicesLogicTree = (DevicesLogicTree)o;
                    checkDevicesList(devicesLogicTree);
                    devicesLogicTree.removeDynamicGroups();
                    // Outside client mode no user is given and -255 is passed as the rights value.
                    devicesLogicTree.applyAclListRules((ApplicationLogic.getApplicationLogicInstance().nmpClientMode ? ClientLoginManager.getInstance().getUser():null), (ApplicationLogic.getApplicationLogicInstance().nmpClientMode ? ClientLoginManager.getInstance().getRights() : -255));

                    try {
                        // A leftover devicesList.nmpdl.backup is moved into the rotating backups
                        // and then deleted; failures here are only logged.
                        String backup_path = ApplicationLogic.getApplicationLogicInstance().getAppDataPath()+"/devicesList.nmpdl.backup";
                        File old_backup = new File(backup_path);
                        if(old_backup.exists()){
                            backupDeviceList(old_backup);
                            old_backup.delete();
                        }
                    }

                    catch (Exception e) {
                        NmpLogManager.getLogManager().debugLog(e);
                    }
                    
                    // A new id also notifies tree clients.
                    this.setDeviceListId();
                    // Lets the license manager recompute the allowed number of managed devices for
                    // the newly loaded list.
                    Nmpv2LicenseManager.getLicenseManager().setDeviceListAllowedNumberOfManagedDevices();
                    return true;
                }else{
                    return false;
                }
            }else{
                // With no .nmpdl file, the legacy format is tried; its default file is
                // devicesList.xml.
                return loadOldDeviceList(path, null);
            }
        } catch (Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
            // After a failed .nmpdl read the legacy loader gets the same path, so a given path is
            // read again as text.
            return loadOldDeviceList(path, null);
        }
    }



    /**
     * Parses the legacy text format by finding <device>...</device> blocks and building a device
     * from each. Devices go into tmpLogicTree when given, otherwise into the live tree.
     * checkDevicesList always runs on the live tree field. Returns true only when the file existed
     * and parsing finished.
     */
    private boolean loadOldDeviceList(String path, DevicesLogicTree tmpLogicTree) {
        // The encrypter, built from a fixed passphrase string, decrypts the stored community
        // strings and passwords in each block.
        DesEncrypter encrypter =new DesEncrypter("DES_PASSPHRASE_PLACEHOLDER");
        try {
            File file = (path == null ? new File(ApplicationLogic.getApplicationLogicInstance().getAppDataPath()+"/devicesList.xml") : new File(path));
            if(file.exists()){
                //load devices list to string
                int bufLen = 20480000;
                // Reads the whole file in chunks of up to 20,480,000 bytes.
                FileInputStream fis  = new FileInputStream(file);
                InputStream in  = new BufferedInputStream(fis);
                byte[] buf = new byte[bufLen];
                byte[] tmp=null;
                int len=0;

                List<byte[]> data = new ArrayList<byte[]>(24);

                // Each chunk is copied into its own array because buf is reused by the next read.
                while ((len = in.read(buf, 0, bufLen)) != -1) {
                    tmp=new byte[len];
                    System.arraycopy(buf, 0, tmp, 0, len);
                    data.add(tmp);
                }
                fis.close();
                in.close();

                // Two passes: the first adds up the chunk lengths, the second joins the chunks.
                // Example: chunks of 20,480,000 and 5,000 bytes give one 20,485,000-byte array.
                len = 0;
                for (int i = 0; i < data.size(); i++) {
                    len += data.get(i).length;
                }

                // The joined array is filled in place, with len as the write offset.
                buf = new byte[len];
                len = 0;
                for (int i = 0; i < data.size(); i++) {
                    tmp = data.get(i);
                    System.arraycopy(tmp, 0, buf, len, tmp.length);
                    len += tmp.length;

                    tmp=null;
                }

                data.clear();
                data = null;

                // The bytes are decoded with the platform default charset.
                String deviceFileData = new String(buf);
                buf = new byte[0];
                buf = null;
                
                int x1=0;
                int x2=1;
                // Each pass handles one block; the license cap ends the loop early once the list
                // is full.
                while( getDevicesListSize()< Nmpv2LicenseManager.getLicenseManager().getMaxPossibleNumberOfManagedDevices()) {						
                    //loop to read data about devices
                    x1 = deviceFileData.indexOf("<device>");
                    // x2 points just past the first closing tag. If that tag is missing, indexOf
                    // gives -1 and x2 becomes 8, so the x2>x1 test does the rejecting.
                    x2 = deviceFileData.indexOf("</device>")+"</device>".length();
                    // Only a block whose closing tag follows its opening tag is parsed.
                    if(x1!=-1 && x2!=-1 && x2>x1){
                        String singleDevice = deviceFileData.substring(x1, x2);
                        // Blocks missing a required tag pair are skipped but still consumed.
                        if(checkDevData(singleDevice)){
                            //Create new device object and add it to the tree
                            DeviceObject deviceObj = createDeviceObject(singleDevice,encrypter); 
                            if(deviceObj !=null){
                                // Chooses the import tree when one is given, otherwise the live
                                // tree.
                                if(tmpLogicTree == null){
                                    devicesLogicTree.addTreeDeviceNode(deviceObj);
                                }else{
                                    tmpLogicTree.addTreeDeviceNode(deviceObj);
                                }
                            }
                        }

                        singleDevice = "";
                        singleDevice = null;

                        // Drops everything up to the end of the handled block.
                        deviceFileData = deviceFileData.substring(x2);
                    }else if(x1!=-1){
                        // A closing tag that comes before the next opening tag: the text is cut to
                        // start at that opening tag. Example: "</device><device>a</device>" gives
                        // x1 9 and x2 9, so the text is cut at 9 and the next pass reads the
                        // block.
                        deviceFileData = deviceFileData.substring(x1);
                    }
                    // No opening tag left ends the loop.
                    if(x1==-1){
                        break;
                    }
                }
                deviceFileData = "";
                deviceFileData = null;
                encrypter = null;
                
                // Repairs the live tree even when the devices went into tmpLogicTree.
                checkDevicesList(devicesLogicTree);
                return true;
            }else{
                // A missing file still triggers the repair and returns false.
                encrypter = null;
                checkDevicesList(devicesLogicTree);
                return false;
            }
        } catch (Exception e) {
            encrypter = null;
            NmpLogManager.getLogManager().debugLog(e);
            checkDevicesList(devicesLogicTree);
            return false;
        }
    }



    /**
     * Accepts a block only if every required tag pair is present: address, both communities,
     * retries, timeout, FTP login and password, auto refresh flag, interval and group.
     */
    private boolean checkDevData(String devFileData){
        // Only presence is checked; tag order and contents are left to createDeviceObject.
        if(devFileData.indexOf("<device>")==-1|| devFileData.indexOf("</device>")==-1){
            return false;
        }else if (devFileData.indexOf("<deviceAddress>")==-1 || devFileData.indexOf("</deviceAddress>")==-1 ) {
            return false;
        }else if (devFileData.indexOf("<deviceSnmpGetCommunity>")==-1 || devFileData.indexOf("</deviceSnmpGetCommunity>")==-1 ) {
            return false;
        }else if (devFileData.indexOf("<deviceSnmpSetCommunity>")==-1 || devFileData.indexOf("</deviceSnmpSetCommunity>")==-1 ) {
            return false;
        }else if (devFileData.indexOf("<deviceSnmpRetries>")==-1 || devFileData.indexOf("</deviceSnmpRetries>")==-1 ) {
            return false;
        }else if (devFileData.indexOf("<deviceSnmpTimeOut>")==-1 || devFileData.indexOf("</deviceSnmpTimeOut>")==-1 ) {
            return false;
        }else if (devFileData.indexOf("<deviceFtpLogin>")==-1 || devFileData.indexOf("</deviceFtpLogin>")==-1 ) {
            return false;
        }else if (devFileData.indexOf("<deviceFtpPass>")==-1 || devFileData.indexOf("</deviceFtpPass>")==-1 ) {
            return false;
        }else if (devFileData.indexOf("<autoRefresh>")==-1 || devFileData.indexOf("</autoRefresh>")==-1 ) {
            return false;
        }else if (devFileData.indexOf("<autoRefreshInterval>")==-1 || devFileData.indexOf("</autoRefreshInterval>")==-1 ) {
            return false;
        }else if (devFileData.indexOf("<autoRefreshInterval>")==-1 || devFileData.indexOf("</autoRefreshInterval>")==-1 ) {
            return false;
        }else if (devFileData.indexOf("<deviceGroup>")==-1 || devFileData.indexOf("</deviceGroup>")==-1 ) {
            return false;
        }

        return true;
    }




    /**
     * Builds a device from one legacy block by cutting the text between each tag pair. Returns
     * null when the address is not valid IPv4. Secrets pass through the encrypter, missing
     * optional SNMP fields take defaults from the application config, and bad numbers fall back to
     * fixed values.
     */
    private DeviceObject createDeviceObject(String deviceFileData, DesEncrypter encrypter){
        //get device ip Address
        String devAddress = deviceFileData.substring(deviceFileData.indexOf("<deviceAddress>") + "<deviceAddress>".length(), deviceFileData.indexOf("</deviceAddress>"));
        // A device with an invalid IPv4 address is dropped here, before any other field is read.
        if(!ApplicationLogic.getApplicationLogicInstance().isValidIPv4(devAddress))//check ip address
            return null;
        //get device description
        String devDescription = deviceFileData.substring(deviceFileData.indexOf("<deviceDescription>") + "<deviceDescription>".length(), deviceFileData.indexOf("</deviceDescription>"));

        //get getCommunity
        String devSnmpGetCommunity = encrypter.decrypt(deviceFileData.substring(deviceFileData.indexOf("<deviceSnmpGetCommunity>") + "<deviceSnmpGetCommunity>".length(), deviceFileData.indexOf("</deviceSnmpGetCommunity>")));
        //get setCommunity
        String devSnmpSetCommunity = encrypter.decrypt(deviceFileData.substring(deviceFileData.indexOf("<deviceSnmpSetCommunity>") + "<deviceSnmpSetCommunity>".length(), deviceFileData.indexOf("</deviceSnmpSetCommunity>")));
        //get snmp retries
        int devSnmpRetries = 0;
        // An unparsable retries value becomes 2.
        try {
            devSnmpRetries = Integer.parseInt(deviceFileData.substring(deviceFileData.indexOf("<deviceSnmpRetries>") + "<deviceSnmpRetries>".length(), deviceFileData.indexOf("</deviceSnmpRetries>")));
        } catch (NumberFormatException e) {
            devSnmpRetries = 2;
        }
        //get snmp timeout
        int devSnmpTimeOut;
        try {
            devSnmpTimeOut = Integer.parseInt(deviceFileData.substring(deviceFileData.indexOf("<deviceSnmpTimeOut>") + "<deviceSnmpTimeOut>".length(), deviceFileData.indexOf("</deviceSnmpTimeOut>")));
        } catch (NumberFormatException e) {
            devSnmpTimeOut = 2;
        }
        //get ftp login
        String devFtpLogin = deviceFileData.substring(deviceFileData.indexOf("<deviceFtpLogin>") + "<deviceFtpLogin>".length(), deviceFileData.indexOf("</deviceFtpLogin>"));
        //ftp password
        String devFtpPass = encrypter.decrypt(deviceFileData.substring(deviceFileData.indexOf("<deviceFtpPass>") + "<deviceFtpPass>".length(), deviceFileData.indexOf("</deviceFtpPass>")));
        //device group
        String devGroup = deviceFileData.substring(deviceFileData.indexOf("<deviceGroup>")+"<deviceGroup>".length(), deviceFileData.indexOf("</deviceGroup>"));
        // Rewrites group names starting with "No Devices" or "Devcies"; String.replace changes
        // every occurrence, not only the prefix.
        if(devGroup.startsWith("No Devices"))
            devGroup = devGroup.replace("No Devices", "Devices");
        // Example: "Devcies.Lab" becomes "Devices.Lab".
        if(devGroup.startsWith("Devcies"))
            devGroup = devGroup.replace("Devcies", "Devices");
        //device auto refresh interval
        int devAutoRefInt ;
        try {
            devAutoRefInt = Integer.parseInt(deviceFileData.substring(deviceFileData.indexOf("<autoRefreshInterval>") + "<autoRefreshInterval>".length(), deviceFileData.indexOf("</autoRefreshInterval>")));
        } catch (NumberFormatException e) {
            devAutoRefInt = 5;
        }


        // Only the exact text "1" turns auto refresh on; any other value turns it off.
        boolean autoRefresh=true;
        String tmpStrAutoRef = deviceFileData.substring(deviceFileData.indexOf("<autoRefresh>") + "<autoRefresh>".length(), deviceFileData.indexOf("</autoRefresh>"));
        if(tmpStrAutoRef.equals("1")){
            autoRefresh = true;
        }else{
            autoRefresh = false;
        }

        // The interval falls back to 5 and the timeout to 2 when their text is not a number.
        DeviceObject devObj = new DeviceObject(devAddress, devSnmpGetCommunity, devSnmpSetCommunity, devSnmpRetries, devSnmpTimeOut, devFtpLogin, devFtpPass, devGroup, devDescription, autoRefresh, devAutoRefInt);

        // Every legacy device gets the fixed user name "local" and session passwords taken from
        // the application config.
        devObj.setSecuredSessionUserName("local");
        devObj.setSecuredSessionUserPassword(ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("ssPass"));
        devObj.setSecuredSessionUserNameG6(ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("ssUnameG6"));
        devObj.setSecuredSessionUserPasswordG6(ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("ssPassG6"));

        // Presence is tested with the bare tag name without angle brackets, then the value is cut
        // between the full tags. Only versions 1, 2c and 3 are kept; anything else takes the
        // defSnmpVer default.
        if(deviceFileData.indexOf("deviceSnmpVersion")!=-1 && deviceFileData.indexOf("/deviceSnmpVersion")!=-1){
            String tmp = deviceFileData.substring(deviceFileData.indexOf("<deviceSnmpVersion>")+"<deviceSnmpVersion>".length(), deviceFileData.indexOf("</deviceSnmpVersion>"));
            if(tmp.equals("1") || tmp.equals("2c") || tmp.equals("3")){
                devObj.setSnmpVersion(tmp);
            }else{
                devObj.setSnmpVersion(ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("defSnmpVer"));
            }
        }else{
            devObj.setSnmpVersion(ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("defSnmpVer"));
        }
        // A present USM user is taken as is, without validation.
        if(deviceFileData.indexOf("deviceSnmpUsmUser")!=-1 && deviceFileData.indexOf("/deviceSnmpUsmUser")!=-1){
            String tmp = deviceFileData.substring(deviceFileData.indexOf("<deviceSnmpUsmUser>")+"<deviceSnmpUsmUser>".length(), deviceFileData.indexOf("</deviceSnmpUsmUser>"));
            devObj.setSnmpUsmUser(tmp);
        }else{
            devObj.setSnmpUsmUser(ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("defSnmpUsmUser"));
        }
        // Only MD5 or SHA are kept as the auth algorithm; other values take the config default.
        if(deviceFileData.indexOf("deviceSnmpAuthAlg")!=-1 && deviceFileData.indexOf("/deviceSnmpAuthAlg")!=-1){
            String tmp = deviceFileData.substring(deviceFileData.indexOf("<deviceSnmpAuthAlg>")+"<deviceSnmpAuthAlg>".length(), deviceFileData.indexOf("</deviceSnmpAuthAlg>"));
            if(tmp.equals("MD5") || tmp.equals("SHA")){
                devObj.setSnmpAuthAlgorithm(tmp);
            }else{
                devObj.setSnmpAuthAlgorithm(ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("defSnmpAuthAlg"));
            }
        }else{
            devObj.setSnmpAuthAlgorithm(ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("defSnmpAuthAlg"));
        }
        // The stored auth password is decrypted before use.
        if(deviceFileData.indexOf("deviceSnmpAuthPass")!=-1 && deviceFileData.indexOf("/deviceSnmpAuthPass")!=-1){
            String tmp = deviceFileData.substring(deviceFileData.indexOf("<deviceSnmpAuthPass>")+"<deviceSnmpAuthPass>".length(), deviceFileData.indexOf("</deviceSnmpAuthPass>"));
            tmp = encrypter.decrypt(tmp);
            devObj.setSnmpAuthPass(tmp);
        }else{
            devObj.setSnmpAuthPass(ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("defSnmpAuthPass"));
        }
        // Privacy algorithms outside DES, AES, AES192, AES256 and 3DES take the config default.
        if(deviceFileData.indexOf("deviceSnmpPrivAlg")!=-1 && deviceFileData.indexOf("/deviceSnmpPrivAlg")!=-1){
            String tmp = deviceFileData.substring(deviceFileData.indexOf("<deviceSnmpPrivAlg>")+"<deviceSnmpPrivAlg>".length(), deviceFileData.indexOf("</deviceSnmpPrivAlg>"));
            if(tmp.equals("DES") || tmp.equals("AES") || tmp.equals("AES192") || tmp.equals("AES256") || tmp.equals("3DES")){
                devObj.setSnmpPrivAlgorithm(tmp);
            }else{
                devObj.setSnmpPrivAlgorithm(ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("defSnmpPrivAlg"));
            }
        }else{
            devObj.setSnmpPrivAlgorithm(ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("defSnmpPrivAlg"));
        }
        // The privacy password is decrypted like the auth password; without the tag a config
        // default is used.
        if(deviceFileData.indexOf("deviceSnmpPrivPass")!=-1 && deviceFileData.indexOf("/deviceSnmpPrivPass")!=-1){
            String tmp = deviceFileData.substring(deviceFileData.indexOf("<deviceSnmpPrivPass>")+"<deviceSnmpPrivPass>".length(), deviceFileData.indexOf("</deviceSnmpPrivPass>"));
            tmp = encrypter.decrypt(tmp);
            devObj.setSnmpPrivPass(tmp);
        }else{
            devObj.setSnmpPrivPass(ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("defSnmpAuthPass"));
        }
        // The SNMP context is taken as is, or from defSnmpContext when absent.
        if(deviceFileData.indexOf("deviceSnmpContext")!=-1 && deviceFileData.indexOf("/deviceSnmpContext")!=-1){
            String tmp = deviceFileData.substring(deviceFileData.indexOf("<deviceSnmpContext>")+"<deviceSnmpContext>".length(), deviceFileData.indexOf("</deviceSnmpContext>"));
            devObj.setSnmpContext(tmp);
        }else{
            devObj.setSnmpContext(ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("defSnmpContext"));
        }

        // Collects repeated port description blocks into a map from port key to description text.
        if(deviceFileData.indexOf("<portDescription>")!=-1 && deviceFileData.indexOf("</portDescription>")!=-1){
            HashMap<String, String> portDesc = new HashMap<String, String>();
            // Starts at the first block; the loop advances past one closing tag per pass.
            String portDescTemp = deviceFileData.substring(deviceFileData.indexOf("<portDescription>"));
            do {
                // Each pass looks only at the text up to the next closing tag, so key and
                // description are read from the current block.
                String tempData = portDescTemp.substring(0, portDescTemp.indexOf("</portDescription>"));
                // Blocks lacking a key or description pair are skipped; a repeated key keeps the
                // last description.
                if(tempData.indexOf("<portKey>")!=-1 && tempData.indexOf("</portKey>")!=-1 && tempData.indexOf("<description>")!=-1 && tempData.indexOf("</description>")!=-1){
                    String key = tempData.substring(tempData.indexOf("<portKey>")+"<portKey>".length(), tempData.indexOf("</portKey>"));
                    String desc = tempData.substring(tempData.indexOf("<description>")+"<description>".length(), tempData.indexOf("</description>"));
                    portDesc.put(key, desc);
                }
                // The loop ends when no further opening tag follows.
                if(portDescTemp.indexOf("</portDescription>")!=-1)
                    portDescTemp = portDescTemp.substring(portDescTemp.indexOf("</portDescription>")+"</portDescription>".length());
            } while (portDescTemp.indexOf("<portDescription>")!=-1);
            // The map is attached only when at least one port description block existed.
            devObj.setDevicePortDescHashMapDataSNMP(portDesc);
        }

        //Set it to null to release memory;

        deviceFileData = "";
        deviceFileData = null;

        return devObj;  
    }



    /**
     * Export the <b>Devices list</b> to a file
     * @param path
     * @return <b>true</b> if successful, otherwise <b>false</b>
     */
    public boolean exportDevicesList(String path){
        // Makes a deep copy of the live tree by writing it to a temp file and reading it back,
        // then strips the copy, so unlike saveDevicesList the live tree is left as it is. With no
        // map backgrounds the copy is written directly; otherwise a zip holding the backgrounds
        // and the list is written to path.
        try{
            String tmp_path =  ApplicationLogic.getApplicationLogicInstance().getAppDataPath();
            // The time-stamped name keeps temp files apart; it also contains
            // "devicesList.nmpdl_tmp", which unzipDeviceListWithMapBgFiles looks for.
            String tmp_file = System.currentTimeMillis()+"_devicesList.nmpdl_tmp";

            File file = new File(tmp_path, tmp_file);
            FileOutputStream fos = new FileOutputStream(file);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(devicesLogicTree);   
            oos.close();
            fos.close();

            // The round trip stands in for a deep copy; the temp file is deleted once read.
            if(file.exists()) {

                FileInputStream fis = new FileInputStream(file);
                ObjectInputStream ois = new ObjectInputStream(fis);
                Object o = ois.readObject();
                fis.close();
                ois.close();

                file.delete();
                tmp_file = System.currentTimeMillis()+"_devicesList.nmpdl_tmp";

                // Anything but a DevicesLogicTree returns false.
                if(o!=null && o instanceof DevicesLogicTree){

                    DevicesLogicTree devicesLogicTreeTmp = (DevicesLogicTree)o;

                    //if no maps, export only devicesList;
                    //otherwise export devicesList+maps to a zip file

                    devicesLogicTreeTmp.initDeviceObjects();
                    // These calls act on the copy only.
                    devicesLogicTreeTmp.removeDynamicGroups();

                    // list() returns null when the folder does not exist, which counts as no maps.
                    File mapBgDir = new File(tmp_path+"/MapsBg");
                    String[] bgList = mapBgDir.list();

                    // Plain export: the serialized copy is the whole output file.
                    if(bgList == null || bgList.length ==0){

                        tmp_file = System.currentTimeMillis()+"_devicesList.nmpdl_tmp";
                        File tmpFile = new File(tmp_path, tmp_file);
                        fos = new FileOutputStream(tmpFile);
                        oos = new ObjectOutputStream(fos);
                        oos.writeObject(devicesLogicTreeTmp);   
                        devicesLogicTreeTmp = null;
                        oos.close();
                        fos.close();

                        File outFile = new File(path);
                        // The result of copying the temp file to the target path is what the
                        // method returns.
                        boolean copyTest = ApplicationLogic.getApplicationLogicInstance().copyFile(tmpFile, outFile);

                        tmpFile.delete();
                        // Only a request to the garbage collector after the large temporary
                        // objects are dropped.
                        System.gc();

                        return copyTest;

                    }else{

                        tmp_file = System.currentTimeMillis()+"_devicesList.nmpdl_tmp";
                        File tmpFile = new File(tmp_path, tmp_file);
                        fos = new FileOutputStream(tmpFile);
                        oos = new ObjectOutputStream(fos);
                        oos.writeObject(devicesLogicTreeTmp);   
                        devicesLogicTreeTmp = null;
                        oos.close();
                        fos.close();

                        try {

                            // The zip is built next to the temp list and then copied to the
                            // target.
                            File tmpZippedList = new File(tmp_path+"/zipped"+tmp_file);
                            ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(tmpZippedList));
                            byte[] readBuffer = new byte[2156];
                            int bytesIn = 0;
                            for (int i = 0; i < bgList.length; i++) {
                                File f = new File(mapBgDir,bgList[i]);
                                fis = new FileInputStream(f);
                                // Entries are named by absolute path, which is why the unzip side
                                // searches names for "MapsBg" and "devicesList.nmpdl_tmp" and
                                // takes the character before them as the separator.
                                ZipEntry anEntry = new ZipEntry(f.getAbsolutePath());
                                zos.putNextEntry(anEntry);
                                while((bytesIn = fis.read(readBuffer)) != -1)
                                    zos.write(readBuffer, 0, bytesIn);
                                fis.close();
                            }

                            fis = new FileInputStream(tmpFile);
                            // The serialized list is the last entry in the zip.
                            ZipEntry anEntry = new ZipEntry(tmpFile.getAbsolutePath());
                            zos.putNextEntry(anEntry);
                            while((bytesIn = fis.read(readBuffer)) != -1)
                                zos.write(readBuffer, 0, bytesIn);
                            fis.close();

                            zos.close();

                            File outFile = new File(path);
                            // As in the plain branch, the returned value is the result of the
                            // copy.
                            boolean copyTest = ApplicationLogic.getApplicationLogicInstance().copyFile(tmpZippedList, outFile);

                            tmpZippedList.delete();
                            tmpFile.delete();
                            System.gc();

                            return copyTest;

                        }
                        catch (Exception e) {
                            // On a zip error the temp list is deleted and false returned.
                            tmpFile.delete();
                            NmpLogManager.getLogManager().debugLog(e);
                            System.gc();
                            return false;
                        }
                    }		
                }else{
                    return false;
                }
            }else{
                return false;
            }

        }catch(Exception e){
            NmpLogManager.getLogManager().debugLog(e);
            return false;
        }
    }



    /**
     * Import the devices list according to its file extension (.nmpdl or .zip)
     * @param path the devices list file directory
     * @param fileName the devices list file name
     * @param rootNode the root node where the new items will be added
     * @param testMode to specify if the function will be used just for testing or not 
     * @return <b>true</b> if successful, otherwise <b>false</b>
     */
    public boolean importDevicesList(String path, String fileName, TreeNode rootNode, boolean testMode) {
        // Chooses the format from the file name: a name containing ".nmpdl" is read as a
        // serialized tree, zipped or not, and one containing ".zip" as a zip of the legacy text
        // list. A name containing both takes the .nmpdl branch. With testMode the file is only
        // parsed and the live tree is left unchanged.
        char fileSeparator = System.getProperty("file.separator").toCharArray()[0];

        String tmp_path =  ApplicationLogic.getApplicationLogicInstance().getAppDataPath();
        // The source is copied to this time-stamped local file before reading.
        String tmp_localFile = System.currentTimeMillis()+".tmp";
        File dir = new File(tmp_path);
        if(!dir.exists()){
            if(!dir.mkdirs()){
                return false;
            }
        }

        if(dir.exists()) {

            File remoteFile = new File(path+fileSeparator+fileName); 

            // Works on the local copy, never reading the source file directly.
            if(remoteFile.exists() && fileName.indexOf(".nmpdl")!=-1){

                try{
                    File localFile = new File(tmp_path, tmp_localFile);
                    boolean copyTest = ApplicationLogic.getApplicationLogicInstance().copyFile(remoteFile, localFile);

                    if(copyTest && localFile.exists()){

                        // A copy that opens as a zip is unpacked, which must yield
                        // devicesList.nmpdl_tmp in the app data folder; otherwise the copy itself
                        // is read as a serialized tree.
                        boolean zipTest = isValid(localFile) && unzipDeviceListWithMapBgFiles(localFile);
                        // If unpacking produced no list file, the exists check below fails and
                        // false is returned.
                        File nmpdlFile = zipTest ? new File(tmp_path+"/devicesList.nmpdl_tmp") : localFile;

                        if(nmpdlFile.exists()){

                            FileInputStream fis = new FileInputStream(nmpdlFile);
                            ObjectInputStream ois = new ObjectInputStream(fis);
                            Object o = ois.readObject();
                            fis.close();
                            ois.close();

                            // The imported tree is repaired with checkDevicesList before any use,
                            // also in test mode.
                            if(o!=null && o instanceof DevicesLogicTree){	
                                DevicesLogicTree tmpTreeInstance = ((DevicesLogicTree)o);
                                checkDevicesList(tmpTreeInstance);

                                // In test mode only parsing and repair happen; temp files are
                                // still removed and true returned.
                                if(!testMode){

                                    //check if current devicesList is empty and replace it with the imported list
                                    ArrayList<TreeNode> roots = devicesLogicTree.getAllTreeRootNodesList();
                                    // A current tree with exactly one root and no children counts
                                    // as empty and is replaced outright.
                                    if(roots !=null && roots.size() == 1 && roots.get(0)!=null && roots.get(0).getAllChildNodesCount()==0){

                                        // The old id is remembered so the replacement can keep it.
                                        long oldDevListId = devicesLogicTree.getId();
                                        devicesLogicTree = tmpTreeInstance;

                                        // An imported id of 0 takes the old id; in client mode a
                                        // non-zero old id is kept. Example: client mode, old 500,
                                        // imported 700 gives 500; server mode gives 700.
                                        if(devicesLogicTree.getId()==0 || (ApplicationLogic.getApplicationLogicInstance().nmpClientMode && (oldDevListId != devicesLogicTree.getId() && oldDevListId != 0))){
                                            devicesLogicTree.setId(oldDevListId);
                                        }
                                        // Same ACL choice as loadDevicesList: client user and
                                        // rights only in client mode.
                                        devicesLogicTree.applyAclListRules((ApplicationLogic.getApplicationLogicInstance().nmpClientMode ? ClientLoginManager.getInstance().getUser():null), (ApplicationLogic.getApplicationLogicInstance().nmpClientMode ? ClientLoginManager.getInstance().getRights() : -255));

                                        // The GUI tree is refreshed only when it exists.
                                        if(DevicesGuiTree.getDevicesTreeInstance()!=null){
                                            DevicesGuiTree.getDevicesTreeInstance().setTreeData(devicesLogicTree);
                                            DevicesGuiTree.getDevicesTreeInstance().refreshTree(null);
                                        }

                                    }else if(roots !=null && roots.size() >0){//create a new rootNode for imported items
                                        // Without a given rootNode, imported items go under a new
                                        // root named "Imported devices lists".
                                        TreeNode importedLocalRootNode = (rootNode==null ? devicesLogicTree.addTreeRootNode("Imported devices lists", false): rootNode);
                                        // Nodes are copied one by one, so the license cap applies
                                        // per imported node.
                                        copyNodeListToNewLocalNode(importedLocalRootNode, tmpTreeInstance.getAllTreeRootNodesList());
                                        if(DevicesGuiTree.getDevicesTreeInstance()!=null){
                                            DevicesGuiTree.getDevicesTreeInstance().addImportedItems(importedLocalRootNode);
                                        }

                                        // This branch and the next pass the client login user and
                                        // rights in every mode.
                                        devicesLogicTree.applyAclListRules(ClientLoginManager.getInstance().getUser(), ClientLoginManager.getInstance().getRights());

                                    }else{
                                        // A tree with no roots at all is replaced by the imported
                                        // one.
                                        devicesLogicTree = tmpTreeInstance;
                                        devicesLogicTree.applyAclListRules(ClientLoginManager.getInstance().getUser(), ClientLoginManager.getInstance().getRights());

                                        if(DevicesGuiTree.getDevicesTreeInstance()!=null){
                                            DevicesGuiTree.getDevicesTreeInstance().setTreeData(devicesLogicTree);
                                            DevicesGuiTree.getDevicesTreeInstance().refreshTree(null);
                                        }
                                    }
                                }
                                // Both temp files are removed only on this success path.
                                tmpTreeInstance = null;

                                if(localFile.exists())
                                    localFile.delete();
                                if(nmpdlFile.exists())
                                    nmpdlFile.delete();

                                return true;

                            }else{			
                                return false;
                            }
                        }else{			
                            return false;
                        }
                    }else{
                        return false;
                    }
                }catch(Exception e){
                    NmpLogManager.getLogManager().debugLog(e);
                    return false;
                }

            }else if(remoteFile.exists() && fileName.indexOf(".zip")!=-1){

                // The legacy zip branch: entries are unpacked into the app data folder and read as
                // text.
                fileSeparator = System.getProperty("file.separator").toCharArray()[0];

                boolean test = false;

                try {
                    FileInputStream fi = new FileInputStream(path+fileSeparator+fileName);
                    // CheckedInputStream computes a CRC32 while the zip is read.
                    CheckedInputStream csumi = new CheckedInputStream(fi, new CRC32());
                    ZipInputStream in = new ZipInputStream(new BufferedInputStream(csumi));

                    // unzipping the zipped File 
                    ZipEntry zi = null;
                    ArrayList<File> tmpFiles = new ArrayList<File>();
                    while ((zi = in.getNextEntry()) != null) {

                        // Each entry lands at its own name under the app data folder.
                        File tmpFile = new File(dir.getAbsolutePath()+"/"+zi.getName());
                        // Entries whose resolved path would fall outside the app data folder are
                        // skipped.
                        if(!tmpFile.getCanonicalPath().startsWith(dir.getCanonicalPath()+File.separator))
                            continue;
                        tmpFiles.add(tmpFile);
                        FileOutputStream file_output = new FileOutputStream(tmpFile);
                        DataOutputStream data_out = new DataOutputStream(file_output);	

                        // Each entry is copied through a 20,480,000-byte buffer.
                        int bufLen = 20480000;
                        byte[] buf = new byte[bufLen];
                        byte[] tmp=null;
                        int len=0;

                        while ((len = in.read(buf, 0, bufLen)) != -1) {
                            tmp=new byte[len];
                            System.arraycopy(buf, 0, tmp, 0, len);
                            // The bytes are turned into a String with the default charset and
                            // written back with writeBytes, which keeps the low eight bits of each
                            // char.
                            data_out.writeBytes(new String(tmp));
                        }	
                        file_output.close();
                        data_out.close();
                    }

                    in.close();
                    fi.close();
                    csumi.close();

                    // The imported devices go into a separate tree, not the live one.
                    DevicesLogicTree tmpTreeInstance = new DevicesLogicTree();
                    // A null path reads devicesList.xml from the app data folder, so the zip must
                    // hold an entry of that name at its top level.
                    test = loadOldDeviceList(null, tmpTreeInstance);

                    // The imported root is added only when parsing succeeded outside test mode.
                    if(test && !testMode){

                        // Unlike the .nmpdl branch this always adds a new root, and it calls the
                        // GUI tree without a null check.
                        TreeNode importedLocalRootNode = devicesLogicTree.addTreeRootNode("Imported devices list", false);
                        copyNodeListToNewLocalNode(importedLocalRootNode, tmpTreeInstance.getAllTreeRootNodesList());
                        DevicesGuiTree.getDevicesTreeInstance().addImportedItems(importedLocalRootNode);
                    }

                    tmpTreeInstance = null;
                    // Removes every file unpacked above.
                    for (int i = 0; i < tmpFiles.size(); i++) {
                        if(tmpFiles.get(i).exists())
                            tmpFiles.get(i).delete();
                    }

                    return test;

                } catch (FileNotFoundException e) {
                    NmpLogManager.getLogManager().debugLog(e);
                    return false;
                } catch (IOException e) {
                    NmpLogManager.getLogManager().debugLog(e);
                    return false;
                }

            }else{
                return false;
            }
        }else{
            return false;
        }
    }



    /**
     * Copies imported nodes under localParentNode recursively: map settings, device objects,
     * off-map connections and map links. Links are re-pointed at the new local nodes. The license
     * cap is checked before each sibling, so a full list stops the copy part way.
     */
    private void copyNodeListToNewLocalNode(TreeNode localParentNode, ArrayList<TreeNode> importedNodeList) {
        if(localParentNode!=null && importedNodeList != null){

            for (int i = 0; (i < importedNodeList.size()) && (getDevicesListSize()< Nmpv2LicenseManager.getLicenseManager().getMaxPossibleNumberOfManagedDevices()); i++) {
                TreeNode importedNode = importedNodeList.get(i);
                if(importedNode !=null){

                    // A node is added with the imported name and its device flag.
                    TreeNode localNode = localParentNode.addChildNode(importedNode.getTreeNodeName(), importedNode.isDevice());

                    if(localNode!=null){
                        // Map appearance and layout values are carried over one by one.
                        localNode.setTreeNodeHasMap(importedNode.isTreeNodeHasMap());
                        localNode.setMapBackgroundFieName(importedNode.getMapBackgroundFieName());
                        localNode.setMapElementLocation(importedNode.getMapElementLocation());
                        localNode.setBlackAndWhiteImage(importedNode.getBlackAndWhiteImage());
                        localNode.setVisibleImage(importedNode.getVisibleImage());
                        localNode.setMapSettings(importedNode.getMapSettings());
                        localNode.setLastImageSize(importedNode.getLastImageSize());
                        localNode.setOpenUnallocatedElementsWindow(importedNode.isOpenUnallocatedElementsWindow());

                        // Device nodes take over the imported device object; group nodes keep
                        // their off-map connections.
                        if(importedNode.isDevice()){
                            // The device's node references are cleared before it is attached to
                            // the local node.
                            if(importedNode.getDeviceObject()!=null)
                                importedNode.getDeviceObject().removeAllNodes();
                            localNode.setDeviceObject(importedNode.getDeviceObject(), true);

                            // device in alarm state
                            if(localNode.getDeviceObject().getDeviceStatus() == DeviceTypeAndStatus.STATUS_UNAVAILABLE){
                                // A device imported as STATUS_UNAVAILABLE starts with its node's
                                // alarm counter raised and its look refreshed.
                                localNode.increaseAlarmCounter();
                                localNode.refreshNodeTreeItemLook(true);
                            }
                        }else{
                            // Off-map connections are copied only when present.
                            if(importedNode.getOffMapConnections()!=null && importedNode.getOffMapConnections().size()>0){
                                localNode.setOffMapConnections(importedNode.getOffMapConnections());
                            }
                        }

                        // Children are copied before the links, so the local children exist when
                        // link endpoints are matched.
                        if(importedNode.getAllChildNodesCount()>0){
                            //add imported node children nodes to `localNode`'s list
                            copyNodeListToNewLocalNode(localNode, importedNode.getAllChildNodes());
                        }

                        // Map links are keyed by two-element arrays {start, end}. Each endpoint is
                        // matched to a local child or off-map connection at the same map
                        // coordinates. Example: an imported link from a node at (40,60) to a
                        // connection at (200,10) is re-pointed at the local child at (40,60) and
                        // the local connection at (200,10).
                        if(importedNode.getMapLinks()!=null && importedNode.getMapLinks().size()>0){
                        	
                        	HashMap<Object[], MapLink> importedMapLinks = importedNode.getMapLinks();
                        	HashMap<Object[], MapLink> localMapLinks = new HashMap<Object[], MapLink>();
                        	
                        	// Read after the recursion, so these are the copies just made.
                        	ArrayList<TreeNode> localChildrens = localNode.getAllChildNodes();
                        	ArrayList<OffMapConnection> localOffMapConnections = localNode.getOffMapConnections();
                        	
                        	// Iterates over a key snapshot; the MapLink objects themselves are
                        	// reused and changed below.
                        	for (Object key : importedMapLinks.keySet().toArray()) {
                        		
                        		Object[] startEndLink = (Object[])key;
                        		// Keys of any other length are dropped.
                        		if(startEndLink.length == 2){
                        			
                        			Object startNode = startEndLink[0];
                        			Object endNode = startEndLink[1];
                        			
                        			try{
                        				
										Object newStartNode = null;
										// TreeNode endpoints are matched by getMapElementLocation;
										// the first local child with equal x and y wins.
										if(startNode instanceof TreeNode){
											
											// Coordinates are compared field by field.
											Point importedLocaltion = ((TreeNode)startNode).getMapElementLocation();
											for (TreeNode localChild : localChildrens) {
												Point localChildLocation = localChild.getMapElementLocation();
												if(importedLocaltion.x == localChildLocation.x && importedLocaltion.y == localChildLocation.y){
													newStartNode = localChild;
													break;
												}
											}
											
										}else if(startNode instanceof OffMapConnection){
											
											// OffMapConnection endpoints are matched by
											// getPosition against the local off-map connections.
											Point importedLocaltion = ((OffMapConnection)startNode).getPosition();
											for (OffMapConnection localOffMapConnection : localOffMapConnections) {
												Point localChildLocation = localOffMapConnection.getPosition();
												if(importedLocaltion.x == localChildLocation.x && importedLocaltion.y == localChildLocation.y){
													newStartNode = localOffMapConnection;
													break;
												}
											}
											
										}
										
										// The end point is resolved the same way as the start.
										Object newEndNode = null;
										if(endNode instanceof TreeNode){
											
											Point importedLocaltion = ((TreeNode)endNode).getMapElementLocation();
											for (TreeNode localChild : localChildrens) {
												Point localChildLocation = localChild.getMapElementLocation();
												if(importedLocaltion.x == localChildLocation.x && importedLocaltion.y == localChildLocation.y){
													newEndNode = localChild;
													break;
												}
											}
											
										}else if(endNode instanceof OffMapConnection){
											
											Point importedLocaltion = ((OffMapConnection)endNode).getPosition();
											for (OffMapConnection localOffMapConnection : localOffMapConnections) {
												Point localChildLocation = localOffMapConnection.getPosition();
												if(importedLocaltion.x == localChildLocation.x && importedLocaltion.y == localChildLocation.y){
													newEndNode = localOffMapConnection;
													break;
												}
											}
											
										}
										
										// A link with an unmatched endpoint is left out of the
										// local map.
										if(newStartNode != null && newEndNode!=null){
											
											MapLink mapLink = importedMapLinks.get(key);
											mapLink.setStart(newStartNode);
											mapLink.setEnd(newEndNode);
											// HashMap compares array keys by identity, so lookups
											// in the new map need these exact array instances.
											localMapLinks.put(new Object[]{newStartNode, newEndNode}, mapLink);
										}                        			
                        			}catch(Exception e){}
                        			
                        		}
                        		
                        	}	
                        	
							// The local node gets only the links whose endpoints both matched;
							// errors during matching were swallowed above.
							localNode.setMapLinks(localMapLinks);
                        }
                    }
                }
            }
        }
    }


    /**
     * Reads a semicolon-separated text list. A line "NAME;;" means the next line holds the group
     * name. Lines with at least three fields and an IPv4 first field become devices in a temporary
     * tree, which is then copied under a new root.
     */
    public boolean importDevManDeviceList(String path) {
        File ip_scan = new File(path);
        try{
            FileReader input = new FileReader(ip_scan);    

            BufferedReader bufRead = new BufferedReader(input);

            // Default group name until a NAME line sets one.
            String devManGrp = "Device Manager Devices";

            // The license cap is checked before each line, so a full list ends the import quietly.
            String line = bufRead.readLine();
            DevicesLogicTree tmpTreeInstance = new DevicesLogicTree();
            while (line != null && (getDevicesListSize()< Nmpv2LicenseManager.getLicenseManager().getMaxPossibleNumberOfManagedDevices())) {
                //   Line is the group name (line is not empty)
                if(line.equals("NAME;;")){
                    // The group line is consumed here and then also runs through the device test
                    // below. Example: "Plant;;" splits to ["Plant"], length 1, so it is not taken
                    // as a device and the group becomes "Plant".
                    line = bufRead.readLine();
                    // An empty line after NAME keeps the previous group name.
                    if(!line.equals(""))
                        devManGrp = line.replaceAll(";", "");
                    //<GROUP_NAME>;;
                }
                
                // String.split drops trailing empty fields, which is why a "name;;" line yields
                // one element.
                String[] data = line.split(";");
                //   Line is an IP address
                    if(data.length >= 3 && ApplicationLogic.getApplicationLogicInstance().isValidIPv4(data[0])){
                        // Example: with group "Plant", a line of an IPv4 address, "Pump" and
                        // "Hall" gives description "Pump" and group "Devices.Plant.Hall".
                        DeviceObject tmpDev = new DeviceObject(data[0], ApplicationLogic.getApplicationLogicInstance());
                        tmpDev.setDeviceDescription(data[1]);
                        tmpDev.refreshTreeNodes(false, true);
                        // The group path always starts with "Devices.".
                        tmpDev.setDeviceGroup("Devices."+devManGrp+"."+data[2]);
                        tmpTreeInstance.addTreeDeviceNode(tmpDev);
                    }
                    line = bufRead.readLine();
            }
            
            // A new root is added only when the temporary tree has at least one root.
            if(tmpTreeInstance.getAllTreeRootNodesList().size()>0){
                TreeNode importedLocalRootNode = devicesLogicTree.addTreeRootNode("Imported devices list", false);
                copyNodeListToNewLocalNode(importedLocalRootNode, tmpTreeInstance.getAllTreeRootNodesList());
                DevicesGuiTree.getDevicesTreeInstance().addImportedItems(importedLocalRootNode);
            }
            
            tmpTreeInstance = null;
            bufRead.close();
            input.close();
        }catch (Exception e) {
            // Any failure returns false without logging.
            return false;
        }
        return true;
    }

    
    /**
     * Import the devices list into UI
     * @param csvFilePath the CSV device list file including the path
     */
    public void importCsvDeviceList(String csvFilePath) {
        // Reads the whole file and hands the bytes to the byte[] overload; errors are only logged.
        FileInputStream fis = null;

        try {
            File f = new File(csvFilePath);
            fis = new FileInputStream(f);
            byte[] csvFile = fis.readAllBytes();

            // The CSV parsing and tree update happen in the byte[] overload.
            importCsvDeviceList(csvFile);
        } catch (Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    NmpLogManager.getLogManager().debugLog(e);
                }
            }
        }
    }


    /**
     * Column headers the CSV must carry in its first row; values are looked up by these names.
     */
    private static enum CsvDeviceListHeaders {
        IP_ADDRESS ("IP address"),
        DEVICE_NAME ("Device name"),
        GROUP ("Group");

        private final String header;

        private CsvDeviceListHeaders(String header) {
            this.header = header;
        }
        public String getHeader() {
            return header;
        }
    }


    /**
     * Import the devices list into UI
     * @param csvFile the device list data read from a CSV file
     */
    public void importCsvDeviceList(byte[] csvFile) {
        // Parses a semicolon-separated CSV whose first row is the header. Each row with a valid
        // IPv4 or IPv6 address becomes a device in a temporary tree, which is then copied under a
        // new root.
        Reader in = null;

        try {
            in = new StringReader(new String(csvFile));
            // Excel CSV rules with ';' as delimiter and the first record as the header map.
            Iterable<CSVRecord> records = CSVFormat.EXCEL
                    .withDelimiter(';')
                    .withFirstRecordAsHeader()
                    .parse(in);

            // Rows are collected here first so the live tree changes only once, through
            // copyNodeListToNewLocalNode.
            DevicesLogicTree tmpTreeInstance = new DevicesLogicTree();

            for (CSVRecord record : records) {
                try {
                    // A row missing one of the header columns throws; the catch below logs it and
                    // moves on to the next row.
                    String ip_address = record.get(CsvDeviceListHeaders.IP_ADDRESS.getHeader());
                    String device_name = record.get(CsvDeviceListHeaders.DEVICE_NAME.getHeader());
                    String group = record.get(CsvDeviceListHeaders.GROUP.getHeader());

                    // Unlike the semicolon text import, IPv6 addresses are accepted here.
                    if (ApplicationLogic.getApplicationLogicInstance().isValidIPv4(ip_address) || 
                            ApplicationLogic.getApplicationLogicInstance().isValidIPv6(ip_address)) {
                        DeviceObject tmpDev = new DeviceObject(ip_address, ApplicationLogic.getApplicationLogicInstance());
                        tmpDev.setDeviceDescription(device_name);
                        tmpDev.refreshTreeNodes(false, true);
                        tmpDev.setDeviceGroup(group);
                        tmpTreeInstance.addTreeDeviceNode(tmpDev);
                    }
                } catch (Exception e) {
                    // A bad row is logged and skipped; the other rows still import.
                    NmpLogManager.getLogManager().debugLog(e);
                }
            }

            // Nothing is added when no row produced a device.
            if(tmpTreeInstance.getAllTreeRootNodesList().size()>0){
                TreeNode importedLocalRootNode = devicesLogicTree.addTreeRootNode("Imported devices list", false);
                copyNodeListToNewLocalNode(importedLocalRootNode, tmpTreeInstance.getAllTreeRootNodesList());
                DevicesGuiTree.getDevicesTreeInstance().addImportedItems(importedLocalRootNode);
            }

            tmpTreeInstance = null;
        } catch (Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    NmpLogManager.getLogManager().debugLog(e);
                }
            }
        }
    }

    /**
     * Save the devices which exist in <b>ipList</b> to the file at <b>path</b>
     * @param path (the file path)
     * @param ipList (the IP address list)
     * @return <b>true</b> if successful, otherwise <b>false</b>.
     */
    public boolean saveDeviceList(String path, ArrayList<String> ipList){

        // Writes a stand-alone list holding only the given addresses, under one "Search results"
        // root. Addresses not in the device map are skipped, so a list with no known addresses
        // still writes an empty root and returns true. A null or empty list returns false.
        if(ipList != null && ipList.size() > 0){

            DevicesLogicTree tmpTreeInstance = new DevicesLogicTree();
            DevicesLogicTree devicesLogicTreeCopy =null;

            // The temporary tree has a single root that holds all chosen devices.
            TreeNode searchResultNode = tmpTreeInstance.addTreeRootNode("Search results", false);

            // Each known address becomes a device node that points at the live device object.
            for (int i = 0; i < ipList.size(); i++) {
                if(getDeviceObject(ipList.get(i)) != null){
                    TreeNode devNode = searchResultNode.addChildNode(ipList.get(i), true);
                    devNode.setDeviceObject(getDeviceObject(ipList.get(i)), true);
                }
            }

            try {

                // An in-memory serialize and read-back gives a deep copy, so the calls below do
                // not touch the live device objects.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(baos);
                oos.writeObject(tmpTreeInstance);

                ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
                ObjectInputStream ois = new ObjectInputStream(bais);
                devicesLogicTreeCopy = (DevicesLogicTree)ois.readObject();

                baos.close();
                oos.close();
                bais.close();

                // Same preparation as saveDevicesList, applied to the copy only.
                devicesLogicTreeCopy.initDeviceObjects();
                devicesLogicTreeCopy.removeDynamicGroups();


                // The target file is overwritten.
                File file = new File(path);
                FileOutputStream fos = new FileOutputStream(file);
                oos = new ObjectOutputStream(fos);
                oos.writeObject(devicesLogicTreeCopy);   
                devicesLogicTreeCopy = null;
                tmpTreeInstance = null;
                oos.close();
                fos.close();

                // True once the copy is written, whatever number of addresses matched.
                return true;

            } catch (Exception e) {
                NmpLogManager.getLogManager().debugLog(e);
                devicesLogicTreeCopy = null;
                tmpTreeInstance = null;
                return false;
            }

        }else{
            return false;
        }
    }

    /**
     * Deletes the tree node of the first map key until the device count is at or below the license
     * maximum.
     */
    private void deleteDevicesWhenLimitReached(){
        // The count is reread each pass; a pass whose first device has no tree node deletes
        // nothing.
        while (getDevicesListSize()> Nmpv2LicenseManager.getLicenseManager().getMaxPossibleNumberOfManagedDevices()) {
            Object[] keySet = devicesLogicTree.getDevicesList().keySet().toArray();
            if(keySet!=null && keySet.length>0){
                // The first key of a fresh key snapshot is taken on each pass.
                DeviceObject dev = devicesLogicTree.getDevicesList().get(keySet[0]);
                if(dev.getTreeNode() != null){
                    ((TreeNode)dev.getTreeNode()).deleteTreeNode();
                }
            }
        }
    }


    /**
     * Repairs a tree after deserialization so device objects, their node copies and parent child
     * lists agree. It then migrates version 0 root flags, ensures at least one "Device List" root
     * and adds a SHOW_ALL ACL view. Acts on its argument, which shadows the field and may be an
     * import tree.
     */
    public void checkDevicesList(DevicesLogicTree devicesLogicTree) {

        // First pass: every node copy of a device is put back into its parent's child list if
        // missing.
        Object[] keySet = devicesLogicTree.getDevicesList().keySet().toArray();
        for (int x = 0; x < keySet.length; x++) {
            DeviceObject device = devicesLogicTree.getDevicesList().get(keySet[x]);
            // Only devices that have node copies are checked.
            if (device != null && device.getAllNodeCopies() != null && device.getAllNodeCopies().size() > 0) {	
                for (Object devTreeNode : device.getAllNodeCopies()) {
                    if (devTreeNode != null && ((TreeNode)devTreeNode).getParentTreeNode() != null) {
                        TreeNode devParentNode = ((TreeNode)devTreeNode).getParentTreeNode();
                        // A parent whose child list lacks the node has its null entries removed
                        // and the node re-added as a device node.
                        if (devParentNode.getAllChildNodes() == null || (devParentNode.getAllChildNodes() != null && !devParentNode.getAllChildNodes().contains(devTreeNode))) {	
                            // Null entries are removed before the node is added back.
                            devParentNode.getAllChildNodes().remove(null);
                            ((TreeNode)devTreeNode).setDevice(true);
                            ((TreeNode)devTreeNode).setDeviceObject(device, false);
                            // The node is re-added with its device flag and device object set
                            // again.
                            devParentNode.addChildNode(((TreeNode)devTreeNode));
                        }
                    }
                }
            }
        }

        // Second pass: devices without node copies leave the map; for the others every ancestor
        // chain is relinked up to a root.
        keySet = devicesLogicTree.getDevicesList().keySet().toArray();
        for (int x = 0; x < keySet.length; x++) {
            // A device that no node refers to is removed from the map.
            if(devicesLogicTree.getDevicesList().get(keySet[x]).getAllNodeCopies() == null || devicesLogicTree.getDevicesList().get(keySet[x]).getAllNodeCopies().size()==0){
                devicesLogicTree.getDevicesList().remove(keySet[x]);
            }else{	
                if(devicesLogicTree.getDevicesList().get(keySet[x]).getAllNodeCopies() != null){
                    for (int y = 0; y < devicesLogicTree.getDevicesList().get((keySet[x])).getAllNodeCopies().size(); y++) {
                        TreeNode checked = (TreeNode) devicesLogicTree.getDevicesList().get((keySet[x])).getAllNodeCopies().get(y);
                        TreeNode checked_parent = ((checked != null) ? checked.getParentTreeNode() : null);
                        // Walks from the node up to its topmost ancestor, clearing null children
                        // and re-adding each missing child link along the way.
                        while (checked_parent != null) {
                            if (checked_parent.getAllChildNodes() != null) {
                                checked_parent.getAllChildNodes().remove(null);
                            }
                            // Each node is put back into its parent's child list if missing.
                            if (checked_parent.getAllChildNodes() != null && !checked_parent.getAllChildNodes().contains(checked)) {	
                                checked_parent.addChildNode(checked);
                            }
                            checked = checked_parent;
                            checked_parent = ((checked != null) ? checked.getParentTreeNode() : null);
                        }
                        // The topmost ancestor becomes a root if the tree does not list it yet.
                        if (checked != null && !devicesLogicTree.getAllTreeRootNodesList().contains(checked)) {	
                            devicesLogicTree.addTreeRootNode(checked);
                        }
                    }
                }
            }
        }

        // Third pass over all device nodes: remove nodes with no device, nodes their device does
        // not list, and nodes whose device is not in the map.
        ArrayList<DevicesLogicTree.TreeNode> nodesList = new ArrayList<>();
        devicesLogicTree.getChildDeviceNodesList_Full(nodesList);
        // Works on the list gathered above, so deletions do not disturb the walk.
        for (int x = 0; x < nodesList.size(); x++) {
            if(nodesList.get(x).isDevice()){
                if(nodesList.get(x).getDeviceObject()==null){
                    nodesList.get(x).deleteTreeNode();
                }else{
                    if(nodesList.get(x).getDeviceObject().getAllNodeCopies()==null || nodesList.get(x).getDeviceObject().getAllNodeCopies().size()==0){
                        nodesList.get(x).deleteTreeNode();
                    } else {
                        if (nodesList.get(x).getDeviceObject().getAllNodeCopies() != null && nodesList.get(x).getDeviceObject().getAllNodeCopies().size() > 0 && !nodesList.get(x).getDeviceObject().getAllNodeCopies().contains(nodesList.get(x))) {
                            nodesList.get(x).deleteTreeNode();
                        } else {
                            // ConcurrentHashMap.contains tests values, not keys, so this asks
                            // whether the device object itself is in the map.
                            if (!devicesLogicTree.getDevicesList().contains(nodesList.get(x).getDeviceObject())) {
                                nodesList.get(x).deleteTreeNode();
                            }
                        }
                    }
                }
            }    
        }

        // Version 0 migration: roots with flag 0 or 1 are special groups. One ordinary root takes
        // flag 0; several are moved under a new "Device List" root with flag 0.
        if(devicesLogicTree.getVersionNumber() == 0 && devicesLogicTree.getAllTreeRootNodesList()!=null){

            ArrayList<TreeNode> oldRootNodes = devicesLogicTree.getAllTreeRootNodesList();
            ArrayList<TreeNode> oldRoots = new ArrayList<>();
            ArrayList<TreeNode> oldSpecialGroups = new ArrayList<>();
            for (TreeNode treeNode : oldRootNodes) {
                // Roots carrying flag 0 or flag 1 are kept apart from ordinary roots.
                if(treeNode.getFlag(0) || treeNode.getFlag(1)){
                    oldSpecialGroups.add(treeNode);
                }else{
                    oldRoots.add(treeNode);	
                }
            }

            // A single ordinary root becomes the flagged main root itself.
            if(oldRoots.size() == 1 && oldRoots.get(0) != null){

                TreeNode newRootNode = oldRoots.get(0);
                newRootNode.setFlag(0, true);
                newRootNode.setExpanded(true);
            }else{                        

                // Several or no ordinary roots: a new main root is created and the ordinary roots
                // move under it.
                TreeNode newRootNode = devicesLogicTree.addTreeRootNode("Device List", false);
                newRootNode.setFlag(0, true);
                newRootNode.setExpanded(true);

                for (int x = 0; x < oldRoots.size(); x++) {
                    TreeNode oldRootNode = oldRoots.get(x);
                    oldRootNode.moveNodeToNewParentNode(newRootNode);
                }
            }

            // Special roots shift flags 1 to 2 and 0 to 1. Flag 1 is handled first, so a root
            // moved from 0 to 1 is not pushed on to 2. Example: a root with flags 0 and 1 ends
            // with flags 1 and 2.
            for (int x = 0; x < oldSpecialGroups.size(); x++) {
                TreeNode oldRootNode = oldSpecialGroups.get(x);
                // Handled before flag 0 so each flag moves only one step.
                if(oldRootNode.getFlag(1)){
                    oldRootNode.setFlag(1, false);
                    oldRootNode.setFlag(2, true);
                }
                if(oldRootNode.getFlag(0)){
                    oldRootNode.setFlag(0, false);
                    oldRootNode.setFlag(1, true);
                }

            }
        }

        // A tree without roots always gets a flagged, expanded "Device List" root.
        if(devicesLogicTree.getAllTreeRootNodesList() == null || devicesLogicTree.getAllTreeRootNodesList().size() == 0){
            TreeNode newRootNode = devicesLogicTree.addTreeRootNode("Device List", false);
            newRootNode.setFlag(0, true);
            newRootNode.setExpanded(true);
        }

        // A missing SHOW_ALL view is added as a read-write view.
        if(devicesLogicTree.getAclViews() == null || devicesLogicTree.getAclViews().size() == 0 || !devicesLogicTree.getAclViews().containsKey("SHOW_ALL")){
            devicesLogicTree.addAclView("SHOW_ALL", new AclView("SHOW_ALL", AclView.ACCESS_MODE_READ_WRITE, null, true));
        }
    }


    /**
     * Unpacks an exported zip into the app data folder. The list entry is written as
     * devicesList.nmpdl_tmp and MapsBg entries keep their path from "MapsBg" on. Entry names must
     * contain "NMP" or "SBM". Returns true whenever no exception occurs, even if no list entry was
     * found.
     */
    private boolean unzipDeviceListWithMapBgFiles(File zipFile){

        String tmp_path = ApplicationLogic.getApplicationLogicInstance().getAppDataPath();
        try{

            BufferedOutputStream dest = null;

            FileInputStream fis = new FileInputStream(zipFile);
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry entry;
            while((entry = zis.getNextEntry()) != null) {

                String file = null;
                String separator = null;
                String file_path = null;

                // The character right before the matched name is taken as the separator the zip
                // entry used.
                if((entry.getName().indexOf("NMP")!=-1 || entry.getName().indexOf("SBM")!=-1) && entry.getName().indexOf("devicesList.nmpdl_tmp")!=-1){
                    file = "devicesList.nmpdl_tmp";
                    // For the list entry only the separator is worked out; the file goes straight
                    // into the app data folder.
                    separator = entry.getName().substring(entry.getName().indexOf("devicesList.nmpdl_tmp")-1, entry.getName().indexOf("devicesList.nmpdl_tmp"));
                    file_path = "";
                }else if((entry.getName().indexOf("NMP")!=-1 || entry.getName().indexOf("SBM")!=-1) && entry.getName().indexOf("MapsBg")!=-1){
                    // Example: an entry ending "\MapsBg\floor1.png" gives separator "\", folder
                    // "MapsBg" and file "MapsBg" plus the platform separator plus "floor1.png".
                    file = entry.getName().substring(entry.getName().indexOf("MapsBg"));
                    separator = entry.getName().substring(entry.getName().indexOf("MapsBg")-1, entry.getName().indexOf("MapsBg"));
                    file_path = file.substring(0, file.lastIndexOf(separator));
                    // The entry's separator is swapped for the platform one in both file and
                    // folder.
                    file = file.replace(separator, File.separator); 
                    file_path = file_path.replace(separator, File.separator);
                }

                int count;
                byte data[] = new byte[2048];

                // Entries whose target would resolve outside the app data folder are skipped.
                if(!new File(tmp_path+"/"+file).getCanonicalPath().startsWith(new File(tmp_path).getCanonicalPath()+File.separator))
                    continue;

                // Creates the target folder before writing.
                File f = new File(tmp_path+"/"+file_path);
                f.mkdirs();

                f = new File(tmp_path+"/"+file);
                f.createNewFile();

                FileOutputStream fos = new FileOutputStream(tmp_path+"/"+file);
                dest = new BufferedOutputStream(fos, 2048);
                // Copies the entry in 2048-byte chunks; the read returns -1 at the end of each
                // entry.
                while ((count = zis.read(data, 0, 2048)) != -1) {
                    dest.write(data, 0, count);
                }
                dest.flush();
                dest.close();
            }
            zis.close();

            // The caller then checks whether devicesList.nmpdl_tmp actually exists.
            return true;

        }catch(Exception e){
            NmpLogManager.getLogManager().debugLog(e);
            return false;
        }
    }



    /**
     * True when the file opens as a zip, so a plain serialized .nmpdl gives false and is read
     * directly.
     */
    private boolean isValid(File file) {
        ZipFile zipfile = null;
        try {
            // Opening is the whole test; the file is closed at once.
            zipfile = new ZipFile(file);
            zipfile.close();
            zipfile = null;
            return true;
        } catch (ZipException e) {
            return false;
        } catch (IOException e) {
            return false;
        }
    }


	/**
	 * Adds scan results under a caller-supplied node and returns a map from each added address to
	 * its new node. Null or empty input returns null, and the license cap is checked before each
	 * result.
	 */
	public HashMap<String, DevicesLogicTree.TreeNode> addWebScanResultsToList(HashMap<String, DeviceObject> scanResults, TreeNode scanRootNode) {
		
		if(scanResults != null && scanResults.size() >0){
			
			HashMap<String, DevicesLogicTree.TreeNode> new_nodes = new HashMap<>();
			
			Object[] keySet = scanResults.keySet().toArray();
			// Results beyond the license cap are left out of both the tree and the returned map.
			for (int i = 0;(i < keySet.length) && getDevicesListSize()< Nmpv2LicenseManager.getLicenseManager().getMaxPossibleNumberOfManagedDevices(); i++) {
				DeviceObject tmpDev =   scanResults.get(keySet[i]);
				TreeNode childNode = scanRootNode.addChildNode((String) keySet[i], true);
				scanRootNode.setExpanded(true);
				if(scanRootNode.getTopRootNode() != null){
					scanRootNode.getTopRootNode().setExpanded(true);
				}
				childNode.setDeviceObject(tmpDev, true);
				// The returned map holds only the nodes actually created.
				new_nodes.put((String) keySet[i], childNode);
				
			}
			
			return new_nodes;
		}
		
		return null;
	}

	/**
	 * Regroups every device under treeGroupNode into a location, then group, then device
	 * hierarchy. Locations come from the device location and groups from UDP data or SNMP XML
	 * config, each split on ";". The node is cleared and rebuilt only when it had at least one
	 * device node. Example: location "Site;Hall" and group "Pumps" give Site, Hall, Pumps, then
	 * the device.
	 */
	@SuppressWarnings("unchecked")
	public void rebuildTreeStrusture(TreeNode treeGroupNode){
		
		if(treeGroupNode != null){
			
			String separator = ";";
			HashMap<String, Object> tree = new HashMap<String, Object>(); 
			ArrayList<TreeNode> childDeviceNodesList = new ArrayList<TreeNode>();				
			treeGroupNode.getChildDeviceNodesList(childDeviceNodesList);
			for (int i = 0; i < childDeviceNodesList.size(); i++) {
				
				DeviceObject devObject = childDeviceNodesList.get(i).getDeviceObject();
				if(devObject != null){
					
					// An empty location becomes the single level "unknown location".
					String[] locations = devObject.getDeviceLocation().equals("") ? new String[] {"unknown location"} : devObject.getDeviceLocation().split(separator);
					// Device types other than the UDP and XML switch types stay under "unknown
					// group".
					String[] groups = new String[] {"unknown group"};
					
					// MSP device: groups from the UDP frame data
					if(devObject.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP){
						// UDP switches read their groups from the "GRP" field of the "M" UDP data.
						groups = devObject.getUdpData("M", "GRP").equals("") ? new String[] {"unknown group"} : devObject.getUdpData("M", "GRP").split(separator);	
					
					// G6 device: groups from the SNMP configuration
					}else	if(devObject.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML){
						// An error while reading the XML value is logged and "unknown group" is
						// kept.
						try {
							// XML switches read the SNMP system group from the device's
							// snmp_config XML.
							String value = XmlHandler.getXmlHandlerInstance().getValue_stax(devObject, "snmp_config", XmlHandler.xpath_config_snmp_device_info_sys_group);
							groups = value.equals("") ? new String[] {"unknown group"} : value.split(separator);
						} catch (Exception e) {
							NmpLogManager.getLogManager().debugLog(e);
						}
					}
					
					// The chain is locations followed by groups, one tree level per element.
					ArrayList<String> chain = new ArrayList<String>(Arrays.asList(locations));
					chain.addAll(Arrays.asList(groups));
					addToTreeStructure(tree, chain, devObject);
				}
				
			}
			
			// Nothing is cleared when no device nodes were found, so an empty group keeps its
			// current children.
			if(childDeviceNodesList.size()>0){
				// Old child nodes go first; the new structure is built from the map collected
				// above.
				treeGroupNode.clearNode();
				createTreeNodeStructure(treeGroupNode, tree);
			}
			
		}
	}

	/**
	 * Consumes the chain from the front, creating or reusing a nested map per element, and stores
	 * the device under its address at the end of the chain.
	 */
	@SuppressWarnings("unchecked")
	private void addToTreeStructure(HashMap<String, Object> tree, ArrayList<String> chain, DeviceObject device){
		
		// The chain list is changed in place; it is empty once the device is stored.
		if(chain.size()>0){
			
			String firstChainElement = chain.get(0);
			chain.remove(0);
			
			// An existing level is reused, so devices with the same chain prefix share group
			// nodes.
			if(!tree.containsKey(firstChainElement)){	
				HashMap<String, Object> subtree = new HashMap<String, Object>();
				tree.put(firstChainElement, subtree);
				addToTreeStructure(subtree, chain, device);
			}else{
				HashMap<String, Object> subtree = (HashMap<String, Object>)tree.get(firstChainElement);
				addToTreeStructure(subtree, chain, device);
			}
			
		}else{
			// A repeated address at the same level keeps the last device stored.
			tree.put(device.getDeviceAddress(), device);
		}
		
	}

	/**
	 * Turns the nested maps into nodes: DeviceObject values become device nodes and map values
	 * become group nodes, recursively. Sibling order follows HashMap iteration, not any sort.
	 */
	@SuppressWarnings("unchecked")
	private void createTreeNodeStructure(TreeNode treeGroupNode, HashMap<String, Object> tree){
		
		for(Object key : tree.keySet().toArray()){
			
			// Values are either DeviceObject leaves or nested maps, as built by
			// addToTreeStructure.
			Object value = tree.get(key);
			if(value instanceof DeviceObject){
				DeviceObject device = (DeviceObject)value;
				// The device's old node references are cleared before it gets its new node.
				device.removeAllNodes();
				TreeNode deviceNode = treeGroupNode.addChildNode(device.getDeviceAddress(), true);
				deviceNode.setDeviceObject(device, true);
				
			}else{
				// Keys of nested maps become group node names.
				TreeNode childNode = treeGroupNode.addChildNode((String) key, false);
				createTreeNodeStructure(childNode, (HashMap<String, Object>)value);
			}
			
		}
	}
	
	/**
	 * Regroups devices under treeGroupNode into location, group and device levels using the "M"
	 * UDP fields LOCATION and GRP, without splitting them. The old group node is deleted and
	 * recreated under its parent with the same name. A node with no parent keeps its place, and
	 * the new structure goes under the root flagged 0, created as "Device List" if missing.
	 */
	public void rebuildDevicesList(TreeNode treeGroupNode){
		
		HashMap<String, HashMap<String, HashMap<String, DeviceObject>>> locationsMap = new HashMap<String, HashMap<String, HashMap<String, DeviceObject>>>();
		
		ArrayList<TreeNode> childDeviceNodesList = new ArrayList<TreeNode>();				
		treeGroupNode.getChildDeviceNodesList(childDeviceNodesList);
		for (int i = 0; i < childDeviceNodesList.size(); i++) {
			
			DeviceObject devObject = childDeviceNodesList.get(i).getDeviceObject();
			if(devObject != null){
				
				// Empty fields become "unknown location" and "unknown".
				String location = devObject.getUdpData("M", "LOCATION").equals("") ? "unknown location" : devObject.getUdpData("M", "LOCATION");
				String group = devObject.getUdpData("M", "GRP").equals("") ? "unknown" : devObject.getUdpData("M", "GRP");
				String address = devObject.getDeviceAddress();
				
				if(!locationsMap.containsKey(location)){
					HashMap<String, HashMap<String, DeviceObject>> locationMap = new HashMap<String, HashMap<String, DeviceObject>>();
					locationsMap.put(location, locationMap);
				}	
				
				HashMap<String, HashMap<String, DeviceObject>> groupsMap = locationsMap.get(location);
				if(!groupsMap.containsKey(group)){
					HashMap<String, DeviceObject> groupMap = new HashMap<String, DeviceObject>();
					groupsMap.put(group, groupMap);
				}
				
				HashMap<String, DeviceObject> devicesMap = groupsMap.get(group);
				// An address already present in the same location and group is kept once.
				if(!devicesMap.containsKey(address)){
					devicesMap.put(address, devObject);
				}
			}
		}

		// Parent and name are read before the node is deleted below.
		TreeNode parentNode = treeGroupNode.getParentTreeNode();
		String groupName = treeGroupNode.getTreeNodeName();
		// The group is replaced by a fresh empty node with the same name, which receives the new
		// levels.
		if(parentNode != null){
			treeGroupNode.deleteTreeNode();
			parentNode = parentNode.addChildNode(groupName, false);
		}else{
			// A root group is not deleted; the regrouped devices are added under the main root
			// instead.
			parentNode = getLogicTree().getRootNodeWithFlag(0);
			if(parentNode == null){
				TreeNode rootNode = getLogicTree().addTreeRootNode("Device List", false);
				rootNode.setFlag(0, true);
				rootNode.setExpanded(true);
				parentNode = rootNode;
			}
		}
				
		// keySet().toArray() is rebuilt on each pass; the order stays the same because the map is
		// not changed inside the loop.
		for (int i = 0; i < locationsMap.keySet().toArray().length; i++) {
			String location = locationsMap.keySet().toArray()[i].toString(); 
			TreeNode newLocationGroupNode = parentNode.addChildNode(location, false);
			
			HashMap<String, HashMap<String, DeviceObject>> groupsMap = locationsMap.get(locationsMap.keySet().toArray()[i]);
			for (int j = 0; j < groupsMap.keySet().toArray().length; j++) {
				String group = groupsMap.keySet().toArray()[j].toString();
				TreeNode newGroupGroupNode = newLocationGroupNode.addChildNode(group, false);
				
				HashMap<String, DeviceObject> devicesMap = groupsMap.get(groupsMap.keySet().toArray()[j]);
				for (int k = 0; k < devicesMap.keySet().toArray().length; k++) {
					DeviceObject device = devicesMap.get((String)devicesMap.keySet().toArray()[k]);
					// Clears the device's previous node references before attaching the new node.
					device.removeAllNodes();
					TreeNode deviceNode = newGroupGroupNode.addChildNode(device.getDeviceAddress(), true);
					deviceNode.setDeviceObject(device, true);
				}
			}
		}
	}
	
	/**
	 * Adds devices with consecutive IPv4 addresses directly under the first root with auto refresh
	 * off, with no license check.
	 */
	public void fillDeviceList(){
		long firstIp = ApplicationLogic.getApplicationLogicInstance().ipToLong("192.168.1.1");
		int counter = 0;
		// The bound is inclusive, so firstIp to firstIp+12000 adds 12001 devices.
		for (long i = firstIp; i <= (firstIp+12000); i++) {
			String ip = ApplicationLogic.getApplicationLogicInstance().longToIp(i);
			DeviceObject newDevice = new DeviceObject(ip);
			newDevice.setAutoRefresh(false);
			TreeNode parentDeviceNode = DevicesList.getDevicesListInstance().getLogicTree().getTreeRootNodesList().get(0);
			TreeNode deviceTreeNode = parentDeviceNode.addChildNode(newDevice.getDeviceAddress(), true);
			deviceTreeNode.setDeviceObject(newDevice, true);
			counter++;	
			// Progress is printed after every 100 devices.
			if((counter % 100) == 0){
				System.out.println("added: "+counter);
			}
		}
	}
}
