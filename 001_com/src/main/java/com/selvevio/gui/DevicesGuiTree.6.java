package com.selvevio.gui;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.AclView;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.log.NmpLogManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * This class is Tree GUI manager. This class based on
 * {@link DevicesLogicTree} with interaction on {@link GuiApplicationMain}
 */
@SuppressWarnings("WeakerAccess")
public class DevicesGuiTree {
    private ApplicationLogic al = null;
    private Tree guiTree = null;

    /**
     * Get TreeItem text
     *
     * @param treeNode TreeNode
     * @return TreeItem text string
     */
    private String getTreeItemText(DevicesLogicTree.TreeNode treeNode) {
        try {
            if (treeNode == null)
                return "";

            if (!treeNode.isDevice()) {
                int count = 0;
                int alarm = 0;
                // The two zero arguments only seed the counters. The result array holds the device
                // count at index 0 and the alarm count at index 1. A group with 5 devices, 2 of
                // them in alarm, shows as "Name (2/5)", or as "Name [NO ACCESS] (2/5)" without
                // access.
                int[] counters = treeNode.getChildDeviceNodesCount(count,
                        alarm);
                count = counters[0];
                alarm = counters[1];
                return (treeNode.getAccessMode() != AclView.ACCESS_MODE_NO_ACCESS ? treeNode
                        .getTreeNodeName() : treeNode.getTreeNodeName()
                        + " [NO ACCESS]")
                        + " ("
                        + alarm
                        + "/"
                        + count
                        + ")";
            }

            // Display modes: "1" is the node name, "2" the device name, "3" the node name and
            // device name, "4" the hostname, "5" the node name and hostname. Any other value, or a
            // node without a device object, falls back to the node name. A missing or non-string
            // "displayTree" entry throws inside the try, and the item text becomes empty.
            String displayMode = (String) this.al.getApplicationConfigData()
                    .get("displayTree");
            if (displayMode.equals("3")) return treeNode.getDeviceObject() != null ? treeNode
                    .getTreeNodeName()
                    + " : "
                    + treeNode.getDeviceObject().getDeviceName() : treeNode
                    .getTreeNodeName();
            if (displayMode.equals("1")) return treeNode.getTreeNodeName();
            else if (displayMode.equals("2")) return treeNode.getDeviceObject() != null ? treeNode
                    .getDeviceObject().getDeviceName() : treeNode
                    .getTreeNodeName();
            else if (displayMode.equals("4")) return treeNode.getDeviceObject() != null ? treeNode
                    .getDeviceObject().getDeviceHostname() : treeNode
                    .getTreeNodeName();
            else if (displayMode.equals("5")) return treeNode.getDeviceObject() != null ? treeNode
                    .getTreeNodeName()
                    + " : "
                    + treeNode.getDeviceObject().getDeviceHostname() : treeNode
                    .getTreeNodeName();
            return treeNode.getTreeNodeName();
        } catch (Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
        }
        return "";
    }

    /**
     * Set {@link DevicesLogicTree} Tree data to GUI tree
     *
     * @param logicTree {@link DevicesLogicTree} Logic Tree
     */
    public void setTreeData(DevicesLogicTree logicTree) {
        if (logicTree.getTreeRootNodesList() != null) {
            final DevicesLogicTree logicTreeF = logicTree;
            // syncExec runs the block on the UI thread and blocks the caller until it finishes, so
            // this method may be called from any thread.
            guiTree.getDisplay().syncExec(new Runnable() {
                @Override
                public void run() {
                    // The root node list becomes the tree's data, and the root item count is
                    // matched to its size. The items take their content from that data, not from
                    // this block.
                    guiTree.setData(logicTreeF.getTreeRootNodesList());
                    guiTree.setItemCount(logicTreeF.getTreeRootNodesList()
                            .size());
                }
            });
        }
    }

    /**
     * Add device to Tree GUI
     *
     * @param device {@link DeviceObject} device
     */
    public void addTreeDevice(DeviceObject device) {
        // Target group, in order of preference: a selected group without "parentDeviceNode" data;
        // the parent group of a selected device, if that parent has a tree item; the first root
        // node, if it is a group; otherwise a new "Device List" group.
        TreeItem deviceTreeItemRoot = null;
        DevicesLogicTree.TreeNode parentDeviceNode = null;
        // if one node selected, try to add device into selected group
        if (guiTree.getSelectionCount() == 1)
            if (guiTree.getSelection()[0].getData("parentDeviceNode") == null
                    && guiTree.getSelection()[0].getData("node") != null
                    && !((DevicesLogicTree.TreeNode) guiTree.getSelection()[0]
                    .getData("node")).isDevice()) {
                parentDeviceNode = (DevicesLogicTree.TreeNode) guiTree
                        .getSelection()[0].getData("node");
                deviceTreeItemRoot = guiTree.getSelection()[0];
            } else if (guiTree.getSelection()[0].getData("parentDeviceNode") == null
                    && guiTree.getSelection()[0].getData("node") != null
                    && ((DevicesLogicTree.TreeNode) guiTree.getSelection()[0]
                    .getData("node")).isDevice()
                    && ((DevicesLogicTree.TreeNode) guiTree.getSelection()[0]
                    .getData("node")).getParentTreeNode() != null
                    && ((DevicesLogicTree.TreeNode) guiTree.getSelection()[0]
                    .getData("node")).getParentTreeNode()
                    .getNodeTreeItem() != null) {
                parentDeviceNode = ((DevicesLogicTree.TreeNode) guiTree
                        .getSelection()[0].getData("node")).getParentTreeNode();
                deviceTreeItemRoot = ((DevicesLogicTree.TreeNode) guiTree
                        .getSelection()[0].getData("node")).getParentTreeNode()
                        .getNodeTreeItem();
            }

        // try to add device as first root group parentDeviceNode
        if (parentDeviceNode == null
                && (DevicesList.getDevicesListInstance().getLogicTree()
                .getTreeRootNodesList() != null
                && DevicesList.getDevicesListInstance().getLogicTree()
                .getTreeRootNodesList().size() > 0 && !((DevicesLogicTree.TreeNode) DevicesList
                .getDevicesListInstance().getLogicTree().getTreeRootNodesList()
                .get(0)).isDevice())) {
            parentDeviceNode = (DevicesLogicTree.TreeNode) DevicesList
                    .getDevicesListInstance().getLogicTree()
                    .getTreeRootNodesList().get(0);
            deviceTreeItemRoot = parentDeviceNode.getNodeTreeItem();
        }

        // create and add device to new group
        else if (parentDeviceNode == null) {
            // addTreeGroup may refuse because of rights or the lock and show its own warning. It
            // then returns null, and the device is not added.
            deviceTreeItemRoot = addTreeGroup("Device List");
            parentDeviceNode = deviceTreeItemRoot != null ? (DevicesLogicTree.TreeNode) deviceTreeItemRoot
                    .getData("node") : null;
        }

        // check for rights on device
        if (al.nmpClientMode && parentDeviceNode != null
                && parentDeviceNode.getAccessMode() != AclView.ACCESS_MODE_READ_WRITE) {
            MsgBox.displayBox(guiTree.getShell(), SWT.ICON_WARNING | SWT.OK,
                    al.bundle.getString("info.txt1150"), "[NO ACCESS]");
            return;
        }

        if (device == null || parentDeviceNode == null
                || deviceTreeItemRoot == null)
            return;

        // add node to the tree group
        DevicesLogicTree.TreeNode deviceTreeNode = parentDeviceNode
                .addChildNode(device.getDeviceAddress(), true);
        if (deviceTreeNode != null) {
            device.addTreeNode(deviceTreeNode);
            // This method does not switch to the UI thread itself, and SWT throws when a TreeItem
            // is created from another thread.
            TreeItem deviceTreeItem = new TreeItem(deviceTreeItemRoot,
                    SWT.NONE);
            deviceTreeItem.setData("node", deviceTreeNode);
            deviceTreeItem.setData("alarmColor", false);
            // The node is linked to its item before the look refresh, which acts on the node's
            // tree item.
            deviceTreeNode.setNodeTreeItem(deviceTreeItem);
            deviceTreeNode.refreshNodeTreeItemLook(true);
            deviceTreeNode.setDeviceObject(device, true);

            GuiApplicationMain.getGuiApplicationMainInstance()
                    .updateCurrentTopologyManagerInterface();
            GuiApplicationMain.getGuiApplicationMainInstance().fillStatsTable(parentDeviceNode, true);
        }
    }

    /**
     * Add group in Tree GUI
     *
     * @param groupName new group name
     */
    public TreeItem addTreeGroup(String groupName) {
        boolean doIt;
        // Client mode needs edit rights and an unlocked device list. Standalone mode always allows
        // editing.
        if (al.nmpClientMode)
            doIt = ClientLoginManager.getInstance().getDeviceListEditRights()
                    && !DevicesList.getDevicesListInstance()
                    .isDeviceListLocked();
        else
            doIt = true;
        if (doIt) {
            TreeItem newGroupItem = null;
            DevicesLogicTree.TreeNode newGroupNode = null;
            // In client mode, a selected node without read-write access blocks the new group, and
            // null is returned after the warning.
            if (al.nmpClientMode
                    && guiTree.getSelectionCount() == 1
                    && (DevicesLogicTree.TreeNode) guiTree.getSelection()[0]
                    .getData("node") != null
                    && ((DevicesLogicTree.TreeNode) guiTree.getSelection()[0]
                    .getData("node")).getAccessMode() != AclView.ACCESS_MODE_READ_WRITE) {
                // ok, so nothing to do for NoAccess groups!!!
                MsgBox.displayBox(guiTree.getShell(), SWT.ICON_WARNING | SWT.OK,
                        al.bundle.getString("info.txt1150"), "[NO ACCESS]");
                return newGroupItem;
            }
            // add group to existing tree structure
            else if (guiTree.getSelectionCount() == 1
                    && (DevicesLogicTree.TreeNode) guiTree.getSelection()[0]
                    .getData("node") != null
                    && (DevicesLogicTree.TreeNode) guiTree.getSelection()[0]
                    .getData("parentDeviceNode") == null) {
                if (!((DevicesLogicTree.TreeNode) guiTree.getSelection()[0]
                        .getData("node")).isDevice()) {
                    newGroupItem = new TreeItem(guiTree.getSelection()[0],
                            SWT.NONE);
                    newGroupNode = ((DevicesLogicTree.TreeNode) guiTree
                            .getSelection()[0].getData("node")).addChildNode(
                            groupName, false);
                    setupTreeItem(newGroupItem, newGroupNode);
                } else {
                    // A selected device gets the new group as a sibling under its parent. With no
                    // parent item, the group becomes a new root.
                    DevicesLogicTree.TreeNode parentDeviceNode = ((DevicesLogicTree.TreeNode) guiTree
                            .getSelection()[0].getData("node"))
                            .getParentTreeNode();
                    if (parentDeviceNode != null
                            && parentDeviceNode.getNodeTreeItem() != null) {
                        newGroupItem = new TreeItem(
                                parentDeviceNode.getNodeTreeItem(), SWT.NONE);
                        newGroupNode = parentDeviceNode.addChildNode(groupName,
                                false);
                        setupTreeItem(newGroupItem, newGroupNode);
                    } else {
                        newGroupItem = new TreeItem(guiTree, SWT.NONE);
                        newGroupNode = DevicesList.getDevicesListInstance()
                                .getLogicTree().addTreeRootNode(groupName, false);
                        setupTreeItem(newGroupItem, newGroupNode);
                    }
                }
            }

            // add group as first Tree group
            else if (DevicesList.getDevicesListInstance().getLogicTree()
                    .getTreeRootNodesList() != null
                    && DevicesList.getDevicesListInstance().getLogicTree()
                    .getTreeRootNodesList().size() > 0
                    && !((DevicesLogicTree.TreeNode) DevicesList
                    .getDevicesListInstance().getLogicTree()
                    .getTreeRootNodesList().get(0)).isDevice()) {
                DevicesLogicTree.TreeNode parentGroupNode = (DevicesLogicTree.TreeNode) DevicesList
                        .getDevicesListInstance().getLogicTree()
                        .getTreeRootNodesList().get(0);
                // If the first root group has no tree item, nothing is created and null is
                // returned.
                TreeItem parentTreeItem = parentGroupNode != null ? parentGroupNode
                        .getNodeTreeItem() : null;
                if (parentTreeItem != null) {
                    newGroupItem = new TreeItem(parentTreeItem, SWT.NONE);
                    newGroupNode = parentGroupNode.addChildNode(groupName,
                            false);
                    setupTreeItem(newGroupItem, newGroupNode);
                }
            } else { // add group as first group
                // Reached with no usable selection and no group at the root. The new root is
                // always named "Device List" and is created expanded.
                newGroupItem = new TreeItem(guiTree, SWT.NONE);
                newGroupNode = DevicesList.getDevicesListInstance()
                        .getLogicTree().addTreeRootNode("Device List", false);
                newGroupNode.setFlag(0, true);
                newGroupNode.setExpanded(true);
                setupTreeItem(newGroupItem, newGroupNode);
            }

            if (newGroupItem != null) {
                guiTree.showItem(newGroupItem);
                GuiApplicationMain.getGuiApplicationMainInstance()
                        .updateCurrentTopologyManagerInterface();
            }
            return newGroupItem;
        } else {
            // With edit rights, the refusal can only come from the lock, so the message tells
            // which condition failed. Standalone mode never reaches this branch.
            String message = ClientLoginManager.getInstance()
                    .getDeviceListEditRights() ? al.bundle
                    .getString("info.txt1149") : al.bundle
                    .getString("info.txt1148");
            MsgBox.displayBox(guiTree.getShell(), SWT.ICON_WARNING | SWT.OK,
                    al.bundle.getString("info.txt1150"), message);
        }
        return null;
    }

    /**
     * Window to change Tree item description
     *
     * @param treeItem {@link org.eclipse.swt.widgets.TreeItem} TreeItem
     */
    public void changeTreeItemDescription(final TreeItem treeItem) {
        if (treeItem == null)
            return;

        // create new Shell
        final Shell shell = new Shell(guiTree.getShell(), SWT.CLOSE | SWT.TITLE
                | SWT.BORDER | SWT.APPLICATION_MODAL);
        shell.setText(al.bundle.getString("info.txt595"));
        // The dialog's left edge sits 300 px left of the parent's horizontal centre, and its top
        // sits 20 px below the parent's top. A parent at x=100 with width 1000 puts the dialog at
        // x=300.
        shell.setLocation(guiTree.getShell().getLocation().x
                + guiTree.getShell().getSize().x / 2 - 300, guiTree.getShell()
                .getLocation().y + 20);
        shell.setImage(guiTree.getShell().getImage());

        shell.setLayout(new GridLayout());
        // This layout replaces the one set just above.
        GridLayout shellGl = new GridLayout();
        shellGl.numColumns = 1;
        shellGl.makeColumnsEqualWidth = true;
        shellGl.marginHeight = 5;
        shellGl.marginWidth = 5;
        shellGl.horizontalSpacing = 5;
        shell.setLayout(shellGl);
        GridData shellGd = new GridData();
        shellGd.grabExcessHorizontalSpace = true;
        shellGd.horizontalAlignment = GridData.FILL;

        Group grp = new Group(shell, SWT.NONE);
        grp.setLayoutData(shellGd);
        GridLayout descGl = new GridLayout();
        descGl.numColumns = 2;
        descGl.makeColumnsEqualWidth = false;
        descGl.marginHeight = 5;
        descGl.marginWidth = 5;
        grp.setLayout(descGl);
        GridData descGd = new GridData();
        Label l = new Label(grp, SWT.NONE);
        l.setText(al.bundle.getString("info.txt595") + ":");
        l.setLayoutData(descGd);

        descGd = new GridData();
        descGd.widthHint = 200;
        final Text txtName = new Text(grp, SWT.BORDER);
        // Groups are prefilled with their stored name. Other items get their displayed text, which
        // may include device names.
        txtName.setText(((treeItem.getData("node") != null && !((DevicesLogicTree.TreeNode) treeItem
                .getData("node")).isDevice()) ? ((DevicesLogicTree.TreeNode) treeItem
                .getData("node")).getTreeNodeName() : treeItem.getText()));
        txtName.setLayoutData(descGd);
	    txtName.selectAll();
	    // Names are capped at 250 characters.
	    txtName.setTextLimit(250);

        shellGd = new GridData();
        shellGd.grabExcessHorizontalSpace = true;
        shellGd.horizontalAlignment = GridData.FILL;
        grp = new Group(shell, SWT.NONE);
        grp.setLayoutData(shellGd);
        descGl = new GridLayout();
        descGl.numColumns = 2;
        descGl.makeColumnsEqualWidth = true;
        descGl.marginHeight = 5;
        descGl.marginWidth = 5;
        descGd = new GridData();
        descGd.grabExcessHorizontalSpace = true;
        descGd.horizontalAlignment = GridData.FILL;
        Button appBt = new Button(grp, SWT.PUSH);
        appBt.setText(al.bundle.getString("global.buttonApply"));
        appBt.addSelectionListener(new SelectionAdapter() {
            @Override
	        @SuppressWarnings("ConstantConditions")
            public void widgetSelected(SelectionEvent e) {
                boolean doIt;
                // Rights are checked again on Apply because the list may have been locked while
                // the dialog was open.
                if (al.nmpClientMode)
                    doIt = ClientLoginManager.getInstance()
                            .getDeviceListEditRights()
                            && !DevicesList.getDevicesListInstance()
                            .isDeviceListLocked();
                else
                    doIt = true;
                if (doIt) {
                    // Only spaces are stripped, so a name made only of spaces leaves the old name
                    // unchanged, yet the dialog still closes. A name made only of tabs is
                    // accepted.
                    if (!txtName.getText().replaceAll(" ", "").equals("")) {
                        ((DevicesLogicTree.TreeNode) treeItem.getData("node")).setTreeNodeName(txtName
		                        .getText());
                        setTreeItemLook(treeItem);
                    }
                    shell.close();
                } else {
                    String message = ClientLoginManager.getInstance()
                            .getDeviceListEditRights() ? al.bundle
                            .getString("info.txt1149") : al.bundle
                            .getString("info.txt1148");
                    MsgBox.displayBox(guiTree.getShell(), SWT.ICON_WARNING | SWT.OK, al.bundle
		                    .getString("info.txt1150"), message);
                    shell.close();
                }
            }
        });
        appBt.setLayoutData(descGd);
        descGd = new GridData();
        descGd.grabExcessHorizontalSpace = true;
        descGd.horizontalAlignment = GridData.FILL;
        Button closeBt = new Button(grp, SWT.PUSH);
        closeBt.setText(al.bundle.getString("global.buttonClose"));
        closeBt.addSelectionListener(new SelectionAdapter() {
            @Override
	        public void widgetSelected(SelectionEvent e) {
                shell.close();
            }
        });
        closeBt.setLayoutData(descGd);
        grp.setLayout(descGl);

        shell.pack();
        // Pressing Enter in the text field triggers Apply.
        shell.setDefaultButton(appBt);
        shell.open();
        // Nested event loop: this method returns only after the dialog has been closed.
        while (!shell.isDisposed()) {
            if (!shell.getDisplay().readAndDispatch())
                shell.getDisplay().sleep();
        }
    }

    /**
     * Add imported items to Tree GUI
     *
     * @param importedTreeNode tree node holding the imported devices
     */
    public void addImportedItems(DevicesLogicTree.TreeNode importedTreeNode) {
        if (importedTreeNode == null)
            return;

        final DevicesLogicTree.TreeNode importedTreeNodeF = importedTreeNode;
        guiTree.getDisplay().syncExec(new Runnable() {
            @Override
	        public void run() {
                TreeItem newGroupItem = null;

                // An existing, undisposed item of the imported node is reused. Otherwise a new
                // root item is created for it.
                if (importedTreeNodeF.getNodeTreeItem() != null
                        && !importedTreeNodeF.getNodeTreeItem().isDisposed())
                    newGroupItem = importedTreeNodeF.getNodeTreeItem();
                else {
                    newGroupItem = new TreeItem(guiTree, SWT.NONE);
                    setupTreeItem(newGroupItem, importedTreeNodeF);
                }

                // Old children are dropped. The child node list becomes the item's data and its
                // size the child item count, so the children are rebuilt from the current list.
                newGroupItem.removeAll();
                newGroupItem.setData(importedTreeNodeF.getChildNodes());
                newGroupItem.setItemCount(importedTreeNodeF
                        .getChildNodesCount());
                // Items without "node" data are always expanded.
                newGroupItem.setExpanded(newGroupItem.getData("node") != null ? ((DevicesLogicTree.TreeNode) newGroupItem
		                .getData("node")).isExpanded() : true);

                GuiApplicationMain.getGuiApplicationMainInstance()
                        .updateCurrentTopologyManagerInterface();
                GuiApplicationMain.getGuiApplicationMainInstance().fillStatsTable(null, true);
            }
        });
    }

    /**
     * Add automatically registered device to Tree GUI
     *
     * @param autoRegisteredDeviceNode tree node of the auto-registered device
     */
    public void addAutoRegisteredDeviceToTree(
            DevicesLogicTree.TreeNode autoRegisteredDeviceNode) {
        if (autoRegisteredDeviceNode == null)
            return;

        final DevicesLogicTree.TreeNode autoRegisteredDeviceNodeF = autoRegisteredDeviceNode;
        guiTree.getDisplay().syncExec(new Runnable() {
            @Override
	        public void run() {
                DevicesLogicTree.TreeNode autoRegisteredGroupNode = autoRegisteredDeviceNodeF
                        .getParentTreeNode();

                TreeItem autoRegisteredGroupTreeItem = autoRegisteredGroupNode
                        .getNodeTreeItem();
                // A missing or disposed group item is recreated at the root.
                if (autoRegisteredGroupTreeItem == null
                        || autoRegisteredGroupTreeItem.isDisposed()) {
                    autoRegisteredGroupTreeItem = new TreeItem(guiTree,
                            SWT.NONE);
                    setupTreeItem(autoRegisteredGroupTreeItem,
                            autoRegisteredGroupNode);
                }

                TreeItem autoRegisteredDeviceTreeItem = new TreeItem(
                        autoRegisteredGroupTreeItem, SWT.NONE);
                setupTreeItem(autoRegisteredDeviceTreeItem,
                        autoRegisteredDeviceNodeF);

                // Data and count are reset after the device item is created, using the group's
                // current child list.
                autoRegisteredGroupTreeItem.setData(autoRegisteredGroupNode
                        .getChildNodes());
                autoRegisteredGroupTreeItem.setItemCount(autoRegisteredGroupNode
                        .getChildNodes().size());
                autoRegisteredGroupTreeItem.setExpanded(autoRegisteredGroupNode
                        .isExpanded());

                // Keeps the group's counter in step with the new child.
                autoRegisteredGroupNode.refreshNodeTreeItemCounter(false);

                TreeItem[] selection = guiTree.getSelection();
                // The stats table is refreshed only when the single selected item is the group
                // itself or one of its direct children.
                if (selection.length == 1
                        && (selection[0].equals(autoRegisteredGroupTreeItem) || (selection[0]
                        .getParentItem() != null && selection[0]
                        .getParentItem().equals(autoRegisteredGroupTreeItem))))
                    GuiApplicationMain.getGuiApplicationMainInstance()
                            .fillStatsTable(autoRegisteredGroupNode, true);

            }
        });
    }

}
