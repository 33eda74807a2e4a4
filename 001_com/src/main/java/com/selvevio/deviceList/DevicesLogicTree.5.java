package com.selvevio.deviceList;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.server.launcher.websockets.devices.DevicesServletController;
import com.selvevio.client_server.server.launcher.websockets.devices.DevicesSocket;
import com.selvevio.client_server.server.restApi.model.nmp.device.DeviceSummary;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.gui.DevicesGuiTree;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.lmmpProcessor.Lmmp;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.TreeItem;
import org.json.JSONObject;

/**
 * The tree keeps group and device nodes under an ordered list of roots, plus a map of devices.
 * Because TreeNode is an inner class, serializing a node also serializes this enclosing tree.
 */
public class DevicesLogicTree implements Serializable, Cloneable {
    private ArrayList<TreeNode> rootNodes;

    private HashMap<String,AclView> views = null;
    private HashMap<String,ArrayList<String>> userViews = null;

    /**
     *  TreeNode class representing a tree entry: either a device or a group
     */
    public class TreeNode implements Serializable, Comparable<TreeNode>, Cloneable { // if isDevice is false -> group node

        private ArrayList<TreeNode> childNodes = null;

        private boolean isDevice = false;

        private boolean treeGroupNodeHasMap = false;
        private String mapBackgroundFileName = null;
        private Point mapElementLocation = null;
        private int imageColorStyle = -1;
        private int imageVisible = 8;
        private Double[][] mapSettings = null;
        private int[] lastImageSize = null;
        private boolean openUnallocatedElementsWindowIfAny = true;

        /**
         * Object[] keys hash and compare by identity, so a lookup only finds a link when given the
         * same array instance that was used to store it.
         */
        private HashMap<Object[], MapLink> mapLinks;
        private ArrayList<OffMapConnection> offMapConnections;

        /**
         * Transient fields come back as false, 0 or null after deserialization, not as their
         * initializer values. That includes visibleOnTree and accessMode further down.
         */
        private transient Composite map_composite = null;

        private transient boolean blink_indicator = false;

        public boolean getBlinkIndicator () {
            return blink_indicator;
        }

        /**
         * Resets the map settings to the same defaults as the field initializers. Only direct
         * children have their map position and composite cleared.
         */
        public void deleteTopologyElements () {

            treeGroupNodeHasMap = false;
            mapBackgroundFileName = null;
            imageColorStyle = -1;
            imageVisible = 8;
            mapSettings = null;
            lastImageSize = null;
            openUnallocatedElementsWindowIfAny = true;

            mapElementLocation = null;

            map_composite = null;

            if (mapLinks != null)
                mapLinks.clear();

            if (offMapConnections != null) {
                // The remote end of each off-map connection is removed before the list is cleared,
                // so neither side keeps a dangling link.
                for (OffMapConnection offMapConnection : offMapConnections)
                    offMapConnection.deleteRemoteOffMapConnection();

                offMapConnections.clear();
            }

            ArrayList<TreeNode> childNodes = getChildNodes();
            if (childNodes != null) {
                for (TreeNode treeNode : childNodes) {
                    treeNode.setBlink(false);
                    treeNode.setMapElementLocation(null);
                    treeNode.setMapComposite(null);
                }
            }
        }

        //This following is TreeNode Alarm counter logic
        public transient int alarmCounter = 0;

        /**
         * For a device the counter works as a 0/1 flag: repeated alarms never raise it above 1.
         * Calls on group nodes are ignored.
         */
        public void increaseAlarmCounter () {

            if (isDevice) {
                if (alarmCounter == 0)
                    alarmCounter = 1;
            }
        }

        /**
         * Clears the device flag at once, however many increases came before. Group nodes are
         * untouched.
         */
        public void decreaseAlarmCounter () {

            if (isDevice)
                alarmCounter = 0;
        }

        //returns array of 2 elements; [0] -> general number of device leafs (devices) in this group and its subgroups; [1] - alarm number: in error state devices in this group and its subgroups
        public int[] getChildDeviceNodesCount (int counter, int alarm) {
            ArrayList<TreeNode> childNodes = getChildNodes();
            if (childNodes != null && childNodes.size() > 0) {
                for (int i = 0; i < childNodes.size(); i++) {

                    boolean hiddenView = false;
                    // The test looks at this node, not at the child, so a hidden group in client
                    // mode counts none of its children.
                    if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode && !this.isDevice && !isVisibleOnTree()) // in nmpClientMode, groups hidden in the current view are not counted
                        hiddenView = true;

                    if (!hiddenView) {
                        if (childNodes.get(i).isDevice) {
                            ++counter;
                            if (childNodes.get(i).alarmCounter == 1)
                                ++alarm;
                        } else {
                            int[] counters = childNodes.get(i).getChildDeviceNodesCount(counter, alarm);
                            counter = counters[0];
                            alarm = counters[1];
                        }
                    }
                }

                this.alarmCounter = alarm;
            } else
                this.alarmCounter = 0;

            return new int[] {counter, alarm};
        }

        //_________________________________________Establish relation between tree node and tree view items _____________________________________
        private transient TreeItem treeItem = null;
        public void setNodeTreeItem (TreeItem treeItem) {
            this.treeItem = treeItem;
        }

        private transient Object webTreeItem = null;
        public void setNodeWebTreeItem (Object webTreeItem) {
            this.webTreeItem = webTreeItem;
        }

        /**
         * After the GUI tree, map and stats table are refreshed, a device node also pushes a fresh
         * summary to every connected web client. The _noSync variant does not.
         */
        public void refreshNodeTreeItemLook (boolean refreshParents) {

            DevicesGuiTree guiTree = DevicesGuiTree.getDevicesTreeInstance();
            if (guiTree != null) {
                guiTree.setTreeItemLook (treeItem); //Refreshing color for device with its own parent
                updateMapCompositeColor(true);

                if (tableItem != null && !tableItem.isDisposed())
                    GuiApplicationMain.getGuiApplicationMainInstance().updateStatsTableItem (tableItem, this);
            }

            // With refreshParents set, the refresh climbs one parent at a time up to the root.
            if (refreshParents && getParentTreeNode() != null)
                refreshParentTreeNodesLook(); // Refreshing color for group node where device or subgroup belongs whose look has changed

            if (isDevice && getDeviceObject() != null) {
                DeviceSummary deviceSummary = new DeviceSummary(this);
                DevicesServletController d = DevicesServletController.getInstance();
                for(final DevicesSocket client : d.getClients()) {
                    JSONObject obj = new JSONObject(deviceSummary);
                    d.updateClient(client, obj.toString());
                }
            }
        }

        //(when we need to refresh look of multiple TreeItems in a cycle only, we call this method last time to push all updates to physical User Interface)
        public void refreshNodeTreeItemLook_noSync (boolean refreshParents) {
            DevicesGuiTree guiTree = DevicesGuiTree.getDevicesTreeInstance();
            if (guiTree != null) {
                guiTree.setTreeItemLook_noSync(treeItem, this); //Refreshing color for device with its own parent
                updateMapCompositeColor(false);

                if (tableItem != null &&!tableItem.isDisposed())
                    GuiApplicationMain.getGuiApplicationMainInstance().updateStatsTableItem_noSync(tableItem, this);
            }

            if (refreshParents && getParentTreeNode() != null)
                refreshParentTreeNodesLook_noSync(); // Refreshing color for group node where device or subgroup belongs whose look has changed
        }

        public void refreshParentTreeNodesLook () {
            if (getParentTreeNode() != null)
                getParentTreeNode().refreshNodeTreeItemLook (true); // Refreshing color for group node where device or subgroup belongs whose look has changed
        }

        public void refreshParentTreeNodesLook_noSync () {
            if (getParentTreeNode() != null)
                getParentTreeNode().refreshNodeTreeItemLook_noSync (true); // Refreshing color for group node where device or subgroup belongs whose look has changed
        }

        public void refreshNodeTreeItemCounter (boolean refreshParents) {
            DevicesGuiTree guiTree = DevicesGuiTree.getDevicesTreeInstance();
            if (guiTree != null) {
                guiTree.setTreeItemAlarmCounter (treeItem); //Refreshing Alarm counter for device with its own parent
            }
            // Parents get their look refreshed here, not their alarm counter.
            if (refreshParents && getParentTreeNode() != null)
                refreshParentTreeNodesLook(); // Refreshing color for group node where device or subgroup belongs whose look has changed

        }

        public void refreshParentTreeNodesGroupAlarmCounter () {
            if (getParentTreeNode() != null)
                getParentTreeNode().refreshNodeTreeItemCounter (true); // Refreshing Alarm counter for group node where device or subgroup belongs whose look has changed
        }

        public void refreshNodeTreeItemCounter_noSync (boolean refreshParents) {
            DevicesGuiTree guiTree = DevicesGuiTree.getDevicesTreeInstance();
            if (guiTree != null) {
                guiTree.setTreeItemAlarmCounter_noSync(treeItem, this); //Refreshing Alarm counter for device with its own parent
            }
            if (refreshParents && getParentTreeNode() != null)
                refreshParentTreeNodesLook_noSync(); // Refreshing color for group node where device or subgroup belongs whose look has changed
        }

        public void refreshParentTreeNodesGroupAlarmCounter_noSync () {
            if (getParentTreeNode() != null)
                getParentTreeNode().refreshNodeTreeItemCounter_noSync (true); // Refreshing Alarm counter for group node where device or subgroup belongs whose look has changed
        }

        public TreeItem getNodeTreeItem () {
            return treeItem;
        }

        public Object getNodeWebTreeItemId () {
            return webTreeItem;
        }

        private transient TableItem tableItem = null;
        public void setNodeTableItem (TableItem devicesTableItem) {
            tableItem = devicesTableItem;
        }
        public TableItem getNodeTableItem () {
            return tableItem;
        }

        private boolean hideTopologyLabels = false;
        private transient boolean visibleOnTree = true;
        private transient boolean hasHiddenGroup = false;
        private transient int accessMode = AclView.ACCESS_MODE_READ_WRITE;

        public boolean isVisibleOnTree() {
            return visibleOnTree;
        }
        /**
         * Showing a node also shows every hidden ancestor. The recursion stops at the first
         * ancestor that is already visible.
         */
        private void setVisibleOnTree(boolean visibleOnTree) {
            this.visibleOnTree = visibleOnTree;
            if (visibleOnTree && getParentTreeNode() != null && !getParentTreeNode().isVisibleOnTree())
                getParentTreeNode().setVisibleOnTree (true);
        }
        public boolean hasHiddenGroups() {
            return hasHiddenGroup;
        }

        public int getAccessMode() {
            return accessMode;
        }

        /**
         * With inheritance the whole subtree gets the mode. Without it, only direct device
         * children do. Ancestors become visible through setVisibleOnTree.
         */
        private void setAccessMode_ShowAndRead (int readAccessMode, boolean inheritance) {

            //setting node itself
            this.accessMode = readAccessMode;
            this.setVisibleOnTree(true);
            this.hasHiddenGroup = false;

            //setting child-s
            if (getAllChildNodes() != null) {
                for (TreeNode child : getAllChildNodes()) {
                    if (inheritance)
                        child.setAccessMode_ShowAndRead (readAccessMode, inheritance);
                    else if (!inheritance && child.isDevice)
                        child.setAccessMode_ShowAndRead (readAccessMode, false);
                    //else: group children are left unchanged
                }
            }
        }

        /**
         * The field is set directly rather than through setVisibleOnTree, so hiding a node never
         * changes its ancestors.
         */
        private void setAccessMode_HideAndNoAccess (boolean inheritance) {

            //setting node itself
            this.visibleOnTree = false;
            this.accessMode = AclView.ACCESS_MODE_NO_ACCESS;

            //setting child-s
            if (getAllChildNodes() != null) {
                for (TreeNode child : getAllChildNodes()) {
                    if (inheritance)
                        child.setAccessMode_HideAndNoAccess (inheritance);
                    else if (!inheritance && child.isDevice)
                        child.setAccessMode_HideAndNoAccess (false);
                    //else: group children are left unchanged
                }
            }

            // a group stays visible if any of its child groups is visible (evaluated after the children are processed)
            if (!inheritance && !this.isDevice)
                this.visibleOnTree = hasAnyVisibleChildGroup();

            // Every ancestor of a hidden group is marked, even when the group itself stayed
            // visible in the step above.
            if (!this.isDevice) {
                TreeNode parentNode = getParentTreeNode();
                while (parentNode != null) {
                    parentNode.hasHiddenGroup = true;

                    parentNode = parentNode.getParentTreeNode();
                }
            }
        }

        /**
         * Puts the whole subtree back to visible and read-write with no hidden groups. Ancestors
         * are not touched.
         */
        private void setAccessMode_initAcl() {

            //setting node itself
            this.visibleOnTree = true;
            this.hasHiddenGroup = false;
            this.accessMode = AclView.ACCESS_MODE_READ_WRITE;

            //setting child-s
            if (getAllChildNodes() != null) {
                for (TreeNode child : getAllChildNodes())
                    child.setAccessMode_initAcl();
            }
        }

        /**
         * Despite the name, any visible child counts, device or group. Hidden children are
         * searched recursively for a visible descendant.
         */
        private boolean hasAnyVisibleChildGroup() {
            boolean hasVisibleChild = false;
            if (getAllChildNodes() != null) {
                for (TreeNode child : getAllChildNodes()) {
                    if (child.isVisibleOnTree())
                        hasVisibleChild = true;
                    else {
                        hasVisibleChild = child.hasAnyVisibleChildGroup(); //recurse
                    }
                    if (hasVisibleChild) //no need to check the remaining children once a visible one is found
                        break;
                }
            }
            return hasVisibleChild;
        }

        /**
         * Here a "hidden group" is an ancestor with no access that is still shown. Each level
         * overwrites the flag, so the result comes only from the last ancestor checked, the root.
         */
        public boolean isChildOfHiddenGroup() {
            boolean isChildOfHiddenGroup = false;
            TreeNode parentNode = getParentTreeNode();
            while (parentNode != null) {
                if (parentNode.getAccessMode() == AclView.ACCESS_MODE_NO_ACCESS && parentNode.isVisibleOnTree())
                    isChildOfHiddenGroup = true;
                else
                    isChildOfHiddenGroup = false;

                parentNode = parentNode.getParentTreeNode();
            }
            return isChildOfHiddenGroup;
        }

        private void inheritAclFromParent (TreeNode parentTreeNode) {
        }

        private String id;


        public String getId() {
            return id;
        }

        /**
         * An id is assigned only once. Later calls are ignored while the id is non-null and
         * non-empty.
         */
        public void setId(String id) {
            if (this.id == null || this.id.equals(""))
                this.id = id;
        }
    }

    private ConcurrentHashMap<String, DeviceObject> devicesList = null;

    private boolean compareByIp = true;

    private int devListVersion = 1;

    private long deviceListId = 0;

    public DevicesLogicTree() {
        devicesList = new ConcurrentHashMap<>();
    }

    /**
     * Object.clone is shallow: the clone shares rootNodes, views and devicesList with the
     * original.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    protected void clearDevicesLogicTree () {
        // SHOW_ALL is seeded only when the views map already exists. A tree that never had views
        // keeps it null.
        if (views != null) {
            views.clear();
            addAclView ("SHOW_ALL", new AclView("SHOW_ALL", AclView.ACCESS_MODE_READ_WRITE, null, true)); // the 'SHOW_ALL' view is always added back into the emptied acl-views group
        }

        if (userViews != null)
            userViews.clear();

        if (rootNodes != null)
            rootNodes.clear();

        if (devicesList != null) {
            // LMMP processors are unregistered together with the device map.
            devicesList.clear();
            Lmmp.lmmpInstance().unregisterAllLmmpProcessors ();
        }
    }

    //adding a TreeNodeChain (TreeNode and its subnodes) into common DevicesLogicTree, Returns a pointer to just added Tree Node (leaf Node, the deepest one)
    public TreeNode addTreeGroupNodeChain (String treeNodeChain) {

        if (rootNodes == null)
            rootNodes = new ArrayList<TreeNode>();

        TreeNode rootTreeNode = null;

        String[] nodeChain = treeNodeChain.split("\\.");
        if (nodeChain != null && nodeChain.length > 0) {
            // If several roots share the name, the last match in the list is used.
            if (isRootNodeExist(nodeChain[0])) {
                for (int i=0; i<rootNodes.size(); i++) {
                    if (rootNodes.get(i).getTreeNodeName().equals(nodeChain[0])) {
                        rootTreeNode = rootNodes.get(i);
                    }
                }
            }
            else {
                rootTreeNode = new TreeNode(null, nodeChain[0], false);
                rootTreeNode.setId(UUID.randomUUID().toString());
                rootNodes.add(rootTreeNode);
            }
        }
        else
            return null;


        return rootTreeNode.addGrpChildNodeChain(treeNodeChain);
    }

    //adding a treeNode (device) into common DevicesLogicTree, Returns a pointer to just added Tree Node
    public TreeNode addTreeDeviceNode (DeviceObject device) {

        // Throws if the group chain yields no node.
        TreeNode deviceParentNode = addTreeGroupNodeChain (device.getDeviceGroup());	// device's group node is added into the tree if it is not there yet
        TreeNode devNode = deviceParentNode.addChildNode (device.getDeviceAddress(), true);
        devNode.setDeviceObject(device, true);

        return devNode;
    }

    /**
     * Device roots go to the front and group roots to the end. Flags are set only on group roots.
     * No id is assigned here.
     */
    public TreeNode addTreeRootNode (String treeRootNodeName, boolean isDevice, int flagNo, boolean flagValue) {

        if (rootNodes == null)
            rootNodes = new ArrayList<TreeNode>();

        TreeNode rootTreeNode = new TreeNode(null, treeRootNodeName, isDevice);

        if (isDevice) {
            rootNodes.add(0, rootTreeNode);
        }
        else {
            rootTreeNode.setFlag (flagNo, flagValue);
            rootNodes.add(rootTreeNode);
        }
        return rootTreeNode;
    }

    public TreeNode addTreeRootNode(String treeRootNodeName, boolean isDevice) {
        if (rootNodes == null)
            rootNodes = new ArrayList<>();

        TreeNode rootTreeNode = new TreeNode(null, treeRootNodeName, isDevice);

        if (isDevice)
            rootNodes.add(0, rootTreeNode);
        else {
            rootNodes.add(rootTreeNode);
        }
        return rootTreeNode;
    }

    public TreeNode addTreeRootNode(TreeNode treeRootNode) {
        if (rootNodes == null)
            rootNodes = new ArrayList<>();

        // A node that is already present is not added again. Groups with flag 0 set are placed in
        // front.
        if (!rootNodes.contains(treeRootNode)) {
            if (treeRootNode.isDevice())
                rootNodes.add(0, treeRootNode);
            else {
                if (treeRootNode.getFlag(0))
                    rootNodes.add(0, treeRootNode);
                else
                    rootNodes.add(treeRootNode);
            }
        }

        return treeRootNode;
    }

    /**
     * Depth-first search that returns the first match. rootNodes must be non-null, and every node
     * visited must have a non-null id, otherwise it throws.
     */
    public TreeNode findTreeNodeById(String id) {
        TreeNode foundTreeNode = null;
        for (TreeNode tn : rootNodes) {
            foundTreeNode = iterateTreeNodes(id, tn);
            if (foundTreeNode != null)
                break;
        }

        return foundTreeNode;
    }

    private TreeNode iterateTreeNodes(String id, TreeNode node) {
        TreeNode foundTreeNode = null;
        if (node.getId().equals(id))
            return node;
        if (node.getChildNodes() != null && node.getChildNodes().size() > 0) {
            for (TreeNode root : node.getChildNodes()) {
                foundTreeNode = iterateTreeNodes(id, root);
                if (foundTreeNode != null)
                    break;
            }
        }

        return foundTreeNode;
    }

    /**
     * In client mode this returns a new list of visible roots. Otherwise it returns the live list,
     * where changes alter the tree.
     */
    public ArrayList<TreeNode> getTreeRootNodesList () {
        if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode) {
            if (rootNodes != null) {
                ArrayList<TreeNode> visibleChildNodes = new ArrayList<TreeNode>();
                for (TreeNode node : rootNodes) {
                    if (node.isVisibleOnTree())
                        visibleChildNodes.add(node);
                }
                return visibleChildNodes;
            }
            else
                return null;
        }
        else
            return getAllTreeRootNodesList();
    }

    public ArrayList<TreeNode> getAllTreeRootNodesList () {
        return rootNodes;
    }

    public ConcurrentHashMap<String, DeviceObject> getDevicesList () {
        return devicesList;
    }

    public boolean containsDevice(String deviceAddress) {
        return devicesList.containsKey(deviceAddress);
    }

    /**
     * Names must match exactly, including case.
     */
    public boolean isRootNodeExist( String grpChildNodeName) {

        if (rootNodes != null && rootNodes.size() > 0) {
            for (int i=0; i<rootNodes.size(); i++) {
                if (rootNodes.get(i).getTreeNodeName().equals(grpChildNodeName))
                    return true;
            }
            return false;
        }
        else
            return false;

    }

    /**
     * Returns the first root, in list order, whose flag is set.
     */
    public TreeNode getRootNodeWithFlag (int flagBitNo) {

        if (rootNodes != null && rootNodes.size() > 0) {
            for (int i=0; i<rootNodes.size(); i++) {
                boolean hasFlag = rootNodes.get(i).getFlag (flagBitNo);
                if (hasFlag)
                    return rootNodes.get(i);
            }
            return null;
        }
        else
            return null;

    }

}
