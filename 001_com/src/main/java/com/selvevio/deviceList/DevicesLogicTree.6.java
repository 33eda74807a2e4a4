package com.selvevio.deviceList;
import com.selvevio.device.xmlG6Switches.utilities.XmlHandler;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceHttpGetSetData;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.lmmpProcessor.Lmmp;
import com.selvevio.tools.services.ServicesLogicHandler;
import com.selvevio.tools.services.logic.PairServiceDevice;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tree of root nodes over a device map keyed by device address. Group roots are found by flag: 1
 * is "Alarm List", 2 is "Rings", 3 is "RMA List". Most methods return null and change nothing
 * while the device map is null.
 */
public class DevicesLogicTree implements Serializable, Cloneable {

    private ArrayList<TreeNode> rootNodes;
    private ConcurrentHashMap<String, DeviceObject> devicesList = null;
    private boolean compareByIp = true;

    /**
     * Files each device with an enabled ring under "Rings" / "Ring no <number>" and returns the
     * "Rings" root. It returns null when no device has an enabled ring, even if a "Rings" root
     * already exists, because that root is only looked up or created on the first qualifying
     * device.
     */
    public TreeNode groupRingDevices() {
        if (devicesList != null) {
            TreeNode ringsGroupNode = null;
            // Iterates over a snapshot of the keys. A device removed meanwhile makes get return
            // null, hence the null check below.
            Object[] keySet = devicesList.keySet().toArray();

            for (int i = 0; i < keySet.length; i++) {
                DeviceObject tmp = devicesList.get(keySet[i]);
                // An "M" frame device is only considered when all six ring values are non-empty. A
                // device that has an "M" frame but misses any of them is not tried on the "Y" path
                // either, because that is an else-if.
                if (tmp != null && tmp.checkDeviceUdpDataFrame("M") && !tmp.getUdpData("M", "RIM1").equals("") && !tmp.getUdpData("M", "RIN1").equals("") && !tmp.getUdpData("M", "RIC1").equals("") && !tmp.getUdpData("M", "RIM2").equals("") && !tmp.getUdpData("M", "RIN2").equals("") && !tmp.getUdpData("M", "RIC2").equals("")) {
                    if (tmp.getUdpData("M", "RIM1").equals("1") || tmp.getUdpData("M", "RIM2").equals("1")) {
                        // Created or fetched once and reused for the rest of the loop, so repeated
                        // calls add to the same root instead of making a second one.
                        if (ringsGroupNode == null) {
                            if (getRootNodeWithFlag(2) == null) {
                                ringsGroupNode = addTreeRootNode("Rings", false, 2, true);
                            } else {
                                ringsGroupNode = getRootNodeWithFlag(2);
                            }
                        }
                        if (ringsGroupNode != null) {
                            if (tmp.getUdpData("M", "RIM1").equals("1")) {
                                String ringNo = tmp.getUdpData("M", "RIN1");
                                TreeNode ringNoNode = null;

                                // Ring groups are matched by their exact name, so "Ring no 3" from
                                // an "M" device and from a "Y" device share one group.
                                if (ringsGroupNode.isGroupChildNodeExist(new String("Ring no " + ringNo))) {
                                    for (int x = 0; x < ringsGroupNode.getChildNodes().size(); x++) {
                                        if (ringsGroupNode.getChildNodes().get(x).getTreeNodeName().equals(new String("Ring no " + ringNo))) {
                                            ringNoNode = ringsGroupNode.getChildNodes().get(x);
                                            break;
                                        }
                                    }
                                } else {
                                    ringNoNode = ringsGroupNode.addChildNode(new String("Ring no " + ringNo), false);
                                }
                                if (ringNoNode != null) {
                                    boolean ringTest = true;
                                    // A device already present under this ring is not copied
                                    // again. Presence means a child named like the device address.
                                    // This also keeps a device whose two rings carry the same
                                    // number from appearing twice.
                                    if (ringNoNode.getChildNodes() != null) {
                                        for (int x = 0; x < ringNoNode.getChildNodes().size(); x++) {
                                            if (ringNoNode.getChildNodes().get(x).getTreeNodeName().equals(tmp.getDeviceAddress())) {
                                                ringTest = false;
                                                break;
                                            }
                                        }
                                    }
                                    if (ringTest) {
                                        TreeNode deviceTreeNode = (TreeNode) tmp.getTreeNode();
                                        // A device without a tree node of its own is skipped,
                                        // since there is nothing to copy.
                                        if (deviceTreeNode != null) {
                                            deviceTreeNode.copyNodeToNewParentNode(ringNoNode);
                                        }
                                    }
                                }
                            }
                            // Checked independently of the first ring, so a device in two
                            // different rings gets a copy under each ring group.
                            if (tmp.getUdpData("M", "RIM2").equals("1")) {
                                String ringNo = tmp.getUdpData("M", "RIN2");
                                TreeNode ringNoNode = null;

                                if (ringsGroupNode.isGroupChildNodeExist(new String("Ring no " + ringNo))) {
                                    for (int x = 0; x < ringsGroupNode.getChildNodes().size(); x++) {
                                        if (ringsGroupNode.getChildNodes().get(x).getTreeNodeName().equals(new String("Ring no " + ringNo))) {
                                            ringNoNode = ringsGroupNode.getChildNodes().get(x);
                                            break;
                                        }
                                    }
                                } else {
                                    ringNoNode = ringsGroupNode.addChildNode(new String("Ring no " + ringNo), false);
                                }

                                if (ringNoNode != null) {
                                    boolean ringTest = true;
                                    if (ringNoNode.getChildNodes() != null) {
                                        for (int x = 0; x < ringNoNode.getChildNodes().size(); x++) {
                                            if (ringNoNode.getChildNodes().get(x).getTreeNodeName().equals(tmp.getDeviceAddress())) {
                                                ringTest = false;
                                                break;
                                            }
                                        }
                                    }
                                    if (ringTest) {
                                        TreeNode deviceTreeNode = (TreeNode) tmp.getTreeNode();
                                        if (deviceTreeNode != null) {
                                            deviceTreeNode.copyNodeToNewParentNode(ringNoNode);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if (tmp != null && tmp.checkDeviceUdpDataFrame("Y") && tmp.checkDeviceXmlDataFrame("ring_config")) {

                    String enable_ring_0 = XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(tmp, "ring_config", XmlHandler.xpath_config_ring_config_enable_ring, 0);
                    String enable_ring_1 = XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(tmp, "ring_config", XmlHandler.xpath_config_ring_config_enable_ring, 1);

                    if (enable_ring_0.equals("1") || enable_ring_1.equals("1")) {
                        if (ringsGroupNode == null) {
                            if (getRootNodeWithFlag(2) == null) {
                                ringsGroupNode = addTreeRootNode("Rings", false, 2, true);
                            } else {
                                ringsGroupNode = getRootNodeWithFlag(2);
                            }
                        }
                        if (ringsGroupNode != null) {
                            if (enable_ring_0.equals("1")) {
                                String ringNo = XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(tmp, "ring_config", XmlHandler.xpath_config_ring_config_number, 0);
                                TreeNode ringNoNode = null;

                                if (ringsGroupNode.isGroupChildNodeExist(new String("Ring no " + ringNo))) {
                                    for (int x = 0; x < ringsGroupNode.getChildNodes().size(); x++) {
                                        if (ringsGroupNode.getChildNodes().get(x).getTreeNodeName().equals(new String("Ring no " + ringNo))) {
                                            ringNoNode = ringsGroupNode.getChildNodes().get(x);
                                            break;
                                        }
                                    }
                                } else {
                                    ringNoNode = ringsGroupNode.addChildNode(new String("Ring no " + ringNo), false);
                                }
                                if (ringNoNode != null) {
                                    boolean ringTest = true;
                                    if (ringNoNode.getChildNodes() != null) {
                                        for (int x = 0; x < ringNoNode.getChildNodes().size(); x++) {
                                            if (ringNoNode.getChildNodes().get(x).getTreeNodeName().equals(tmp.getDeviceAddress())) {
                                                ringTest = false;
                                                break;
                                            }
                                        }
                                    }
                                    if (ringTest) {
                                        TreeNode deviceTreeNode = (TreeNode) tmp.getTreeNode();
                                        if (deviceTreeNode != null) {
                                            deviceTreeNode.copyNodeToNewParentNode(ringNoNode);
                                        }
                                    }
                                }
                            }
                            if (enable_ring_1.equals("1")) {
                                String ringNo = XmlHandler.getXmlHandlerInstance().getValueIndexed_stax(tmp, "ring_config", XmlHandler.xpath_config_ring_config_number, 1);
                                TreeNode ringNoNode = null;

                                if (ringsGroupNode.isGroupChildNodeExist(new String("Ring no " + ringNo))) {
                                    for (int x = 0; x < ringsGroupNode.getChildNodes().size(); x++) {
                                        if (ringsGroupNode.getChildNodes().get(x).getTreeNodeName().equals(new String("Ring no " + ringNo))) {
                                            ringNoNode = ringsGroupNode.getChildNodes().get(x);
                                            break;
                                        }
                                    }
                                } else {
                                    ringNoNode = ringsGroupNode.addChildNode(new String("Ring no " + ringNo), false);
                                }

                                if (ringNoNode != null) {
                                    boolean ringTest = true;
                                    if (ringNoNode.getChildNodes() != null) {
                                        for (int x = 0; x < ringNoNode.getChildNodes().size(); x++) {
                                            if (ringNoNode.getChildNodes().get(x).getTreeNodeName().equals(tmp.getDeviceAddress())) {
                                                ringTest = false;
                                                break;
                                            }
                                        }
                                    }
                                    if (ringTest) {
                                        TreeNode deviceTreeNode = (TreeNode) tmp.getTreeNode();
                                        if (deviceTreeNode != null) {
                                            deviceTreeNode.copyNodeToNewParentNode(ringNoNode);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return ringsGroupNode;
        } else {
            return null;
        }
    }

    /**
     * Copies every device with status 2 whose global alarm is unconfirmed under "Alarm List". The
     * root is created even when no device qualifies.
     */
    public TreeNode groupNotAvailableDevices() {
        if (devicesList != null) {
            TreeNode alarmListGroupNode = null;
            if (getRootNodeWithFlag(1) == null) {
                alarmListGroupNode = addTreeRootNode("Alarm List", false, 1, true);
            } else {
                alarmListGroupNode = getRootNodeWithFlag(1);
            }

            Object[] keySet = devicesList.keySet().toArray();

            for (int i = 0; i < keySet.length; i++) {
                DeviceObject tmp = devicesList.get(keySet[i]);
                if (tmp != null && tmp.getDeviceStatus() == 2 && !tmp.isGlobalAlarmConfirmed() && alarmListGroupNode != null) {
                    boolean atTheList = false;
                    if (alarmListGroupNode.getChildNodes() != null) {
                        // Presence is tested by identity against every copy of the device, so a
                        // device with a copy already under the alarm root is not added again.
                        for (int x = 0; x < tmp.getAllNodeCopies().size(); x++) {
                            if (alarmListGroupNode.getChildNodes().contains(tmp.getAllNodeCopies().get(x))) {
                                atTheList = true;
                                break;
                            }
                        }
                    }

                    if (!atTheList) {
                        TreeNode deviceTreeNode = (TreeNode) tmp.getTreeNode();
                        if (deviceTreeNode != null) {
                            deviceTreeNode.copyNodeToNewParentNode(alarmListGroupNode);
                        }
                    }
                }
            }
            return alarmListGroupNode;
        } else {
            return null;
        }
    }

    /**
     * Looks up or creates the "Alarm List" root. Only a newly created root is collapsed; an
     * existing one keeps its expansion state.
     */
    public TreeNode getAlarmListNode() {
        if (devicesList != null) {
            TreeNode alarmListGroupNode = null;
            if (getRootNodeWithFlag(1) == null) {
                alarmListGroupNode = addTreeRootNode("Alarm List", false, 1, true);
                alarmListGroupNode.setExpanded(false);
            } else {
                alarmListGroupNode = getRootNodeWithFlag(1);
            }
            return alarmListGroupNode;
        } else {
            return null;
        }
    }

    /**
     * Returns the new alarm copy only when one was added. It returns null when the device does not
     * qualify, is already listed or has no tree node.
     */
    public TreeNode addToAlarmList(DeviceObject device) {
        if (devicesList != null) {
            TreeNode alarmListGroupNode = getAlarmListNode();

            if (alarmListGroupNode != null && device != null && device.getDeviceStatus() == 2 && !device.isGlobalAlarmConfirmed()) {

                boolean atTheList = false;
                if (alarmListGroupNode.getChildNodes() != null && device.getAllNodeCopies() != null) {

                    for (int x = 0; x < device.getAllNodeCopies().size(); x++) {
                        if (alarmListGroupNode.getChildNodes().contains(device.getAllNodeCopies().get(x))) {
                            atTheList = true;
                            break;
                        }
                    }
                }

                if (!atTheList) {
                    TreeNode deviceTreeNode = (TreeNode) device.getTreeNode();
                    if (deviceTreeNode != null) {
                        // The copy is built with the alarm root as parent and filled from the
                        // device node before it is attached, so it enters the list complete.
                        TreeNode copyOfCurrentNode = new TreeNode(alarmListGroupNode, deviceTreeNode.treeNodeName, deviceTreeNode.isDevice);
                        deviceTreeNode.createCopyOfTreeNode(deviceTreeNode, copyOfCurrentNode);
                        alarmListGroupNode.addChildNode(copyOfCurrentNode);
                        return copyOfCurrentNode;
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Finds the alarm root by name rather than by flag 1, and requires rootNodes to be non-null.
     * Returns that root whether or not anything was removed, and null only when no "Alarm List"
     * root exists.
     */
    public TreeNode removeFromAlarmList(DeviceObject device) {
        TreeNode alarmListGroupNode = null;
        for (int x = 0; x < rootNodes.size(); x++) {
            if (rootNodes.get(x).getTreeNodeName().equals("Alarm List")) {
                alarmListGroupNode = rootNodes.get(x);
                break;
            }
        }

        if (alarmListGroupNode != null) {
            if (device != null) {
                for (int i = 0; i < device.getAllNodeCopies().size(); i++) {
                    TreeNode tmpNode = (TreeNode) device.getAllNodeCopies().get(i);
                    if (alarmListGroupNode.childNodes != null && alarmListGroupNode.childNodes.contains(tmpNode)) {
                        // With two or more copies, the alarm copy is a duplicate: it is removed
                        // from the group and from the device's copy list. With a single copy, that
                        // node is the device's only node, so it is detached from the alarm root
                        // but stays registered with the device. Only the first matching copy is
                        // handled.
                        if (device.getAllNodeCopies() != null && device.getAllNodeCopies().size() >= 2) {
                            alarmListGroupNode.removeChildNode(tmpNode);
                            device.removeTreeNode(tmpNode);
                            return alarmListGroupNode;
                        } else if (device.getAllNodeCopies() != null && device.getAllNodeCopies().size() == 1) {
                            tmpNode.moveNodeToNewParentNode(null);
                            return alarmListGroupNode;
                        } else {
                            return alarmListGroupNode;
                        }
                    }
                }
                return alarmListGroupNode;
            } else {
                return alarmListGroupNode;
            }
        } else {
            return null;
        }
    }

    /**
     * Looks up or creates the "RMA List" root.
     */
    public TreeNode getRmaListNode() {
        if (devicesList != null) {
            TreeNode rmaListGroupNode = null;
            if (getRootNodeWithFlag(3) == null) {
                rmaListGroupNode = addTreeRootNode("RMA List", false, 3, true);
            } else {
                rmaListGroupNode = getRootNodeWithFlag(3);
            }
            return rmaListGroupNode;
        } else {
            return null;
        }
    }

    /**
     * With a null alias, returns the "RMA List" root itself. Otherwise it returns the child group
     * with that exact name, creating it if absent. The root is created as a side effect in both
     * cases.
     */
    public TreeNode getRmaRangeNode(String rangeAlias) {
        if (devicesList != null) {
            TreeNode rmaListGroupNode = getRmaListNode();

            if (rangeAlias != null) {
                // add node, if does not exist
                // search
                TreeNode rangeNode = null;
                if (rmaListGroupNode != null) {
                    ArrayList<TreeNode> rangeNodes = rmaListGroupNode.getGroupChildNodes();
                    for (TreeNode treeNode : rangeNodes) {
                        if (treeNode != null && treeNode.getTreeNodeName().equals(rangeAlias)) {
                            rangeNode = treeNode;
                            break;
                        }
                    }
                    // add
                    if (rangeNode == null) {
                        rangeNode = rmaListGroupNode.addChildNode(rangeAlias, false);
                    }
                    return rangeNode;
                } else {
                    return rangeNode;
                }
            } else {
                return rmaListGroupNode;
            }
        } else {
            return null;
        }
    }

    /**
     * Adds the device under the RMA range group named by rangeAlias. Returns the added node, or
     * null when nothing was added.
     */
    public TreeNode addToRmaList(String rangeAlias, DeviceObject device) {
        if (devicesList != null) {
            TreeNode rmaListGroupNode = getRmaRangeNode(null);

            if (rmaListGroupNode != null && device != null) {

                ArrayList<TreeNode> childDeviceNodesList = new ArrayList<TreeNode>();
                // Device nodes are collected from the whole RMA subtree, so a device already
                // listed under any range is not added to another range.
                rmaListGroupNode.getChildDeviceNodesList(childDeviceNodesList);

                boolean atTheList = false;
                if (childDeviceNodesList != null && childDeviceNodesList.size() > 0 && device.getAllNodeCopies() != null) {

                    for (int x = 0; x < device.getAllNodeCopies().size(); x++) {
                        if (childDeviceNodesList.contains(device.getAllNodeCopies().get(x))) {
                            atTheList = true;
                            break;
                        }
                    }
                }

                // Resolved after the duplicate check, so the range group is created even when the
                // device is already listed and nothing is added.
                rmaListGroupNode = getRmaRangeNode(rangeAlias);
                if (rmaListGroupNode != null) {
                    if (!atTheList) {
                        TreeNode deviceTreeNode = (TreeNode) device.getTreeNode();
                        if (deviceTreeNode != null) {
                            TreeNode copyOfCurrentNode = new TreeNode(rmaListGroupNode, deviceTreeNode.treeNodeName, deviceTreeNode.isDevice);
                            deviceTreeNode.createCopyOfTreeNode(deviceTreeNode, copyOfCurrentNode);
                            rmaListGroupNode.addChildNode(copyOfCurrentNode);
                            return copyOfCurrentNode;
                        } else {
                            // A device without a tree node gets a fresh device node named by its
                            // address. That node is registered as one of the device's nodes
                            // instead of being a copy.
                            deviceTreeNode = rmaListGroupNode.addChildNode(device.getDeviceAddress(), true);
                            if (deviceTreeNode != null) {
                                device.addTreeNode(deviceTreeNode);
                                deviceTreeNode.setDeviceObject(device, true);
                                return deviceTreeNode;
                            } else {
                                return null;
                            }
                        }
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Remembers the ordering choice in compareByIp and sorts every root subtree with it.
     */
    public void sortTree(boolean byIp) {
        compareByIp = byIp;
        if (rootNodes != null && rootNodes.size() > 0) {
            for (int i = 0; i < rootNodes.size(); i++) {
                rootNodes.get(i).sortTreeNodes(compareByIp);
            }
        }
    }

    /**
     * The device must be non-null; it is dereferenced before any check. Nothing happens when its
     * address is not a key in the map.
     */
    private void removeDeviceFromList(DeviceObject device) {

        if (devicesList != null && devicesList.containsKey(device.getDeviceAddress())) {
            // Protocol-side cleanup runs before the entry is dropped, while the device is still in
            // the map. Type LMMP_DEVICE is unregistered from the Lmmp processor and type 110 is
            // logged out.
            if (device.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE) {
                Lmmp.lmmpInstance().unregisterLmmpProcessor(device.getDeviceAddress());
            } else if (device.getDeviceType() == 110) {
                new DeviceHttpGetSetData(device).logout();
            }
            devicesList.remove(device.getDeviceAddress());
            // The device-to-service pairing is rebuilt from all services after every removal.
            PairServiceDevice.fillDeviceObjectsServicesListFromServices(ServicesLogicHandler.getInstance().getArrayServices());
        }
    }
}
