package com.selvevio.gui;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.AclView;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager;
import java.util.ArrayList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * SWT view of DevicesLogicTree, where each item keeps its TreeNode under the key "node". Widget
 * calls must run on the UI thread, which is why background paths go through syncExec.
 */
public class DevicesGuiTree {
  private ApplicationLogic al = null;

  private Tree guiTree = null;

  private Font treeFont;

  public void deleteTreeItems(TreeItem[] toDelete, boolean deleteCopies, boolean selectParent) {
    if (toDelete != null && toDelete.length > 0) {
      DevicesLogicTree.TreeNode parentNode = null;

      // Parent selection applies only when exactly one item is deleted; with several items
      // parentNode stays null.
      if (selectParent && toDelete.length == 1) {
        // The parent is read now, before the loop disposes the item and its parent link is gone.
        // Items tagged "parentDeviceNode" get no parent selection, just as the loop skips them.
        if (toDelete[0] != null && !toDelete[0].isDisposed() && toDelete[0].getData("parentDeviceNode") == null) {
          TreeItem parenItem = toDelete[0].getParentItem();
          
          parentNode = (parenItem != null) ? ((DevicesLogicTree.TreeNode) parenItem.getData("node")) : null;
        }
      }

      for (int i = 0; i < toDelete.length; i++) {
        // Null, already disposed and "parentDeviceNode" items are skipped, so such items survive
        // this call.
        if (toDelete[i] == null || toDelete[i].isDisposed() || toDelete[i].getData("parentDeviceNode") != null) {
          continue;
        }

        if (toDelete[i].getData("node") == null) {
          // In a virtual SWT tree an item may not be filled yet. Asking for its text fires the
          // SetData callback that fills it, so the "node" data can be read on the next line.
          toDelete[i].getText();
        }

        DevicesLogicTree.TreeNode treeNode = (DevicesLogicTree.TreeNode) toDelete[i].getData("node");

        if (treeNode != null) {
          // Check access mode (read only or read write)
          if (al.nmpClientMode && treeNode.getAccessMode() != AclView.ACCESS_MODE_READ_WRITE) {
            continue;
          }

          if (treeNode.isDevice() && treeNode.getDeviceObject() != null) {
            // Select deletion mode (all copies or this node only)
            int repl = (deleteCopies) ? 0x40 : 0x80;

            // Check if we must delete all copies
            if (repl == 0x40) {
              ArrayList<Object> copies = treeNode.getDeviceObject().getAllNodeCopies();

              if (copies != null) {
                // Loop through all copies and delete them
                int size = copies.size();

                for (int x = 0; x < size; x++) {
                  // Every pass reads index 0, and the pass count is fixed beforehand in size. This
                  // relies on deleteTreeNode at the end of each pass taking that copy out of the
                  // list, so the next copy moves to index 0. For three copies, three passes each
                  // handle the current first entry.
                  TreeItem tmp = ((DevicesLogicTree.TreeNode) copies.get(0)).getNodeTreeItem();

                  if (tmp != null && !tmp.isDisposed()) {
                    tmp.dispose();
                  } else if (tmp == null) {
                    DevicesLogicTree.TreeNode parentTreeNode = ((DevicesLogicTree.TreeNode) copies.get(0)).getParentTreeNode();

                    // No tree item exists for this copy, so decrease the item count of its parent
                    if (parentTreeNode != null) {
                      if (parentTreeNode.getNodeTreeItem() != null) {
                        parentTreeNode.getNodeTreeItem().setItemCount(parentTreeNode.getNodeTreeItem().getItemCount() - 1);
                      }
                    }
                  }

                  // Check if topology map is enabled
                  if (GuiApplicationMain.getGuiApplicationMainInstance().tm != null) {
                    // Check if we must delete stack units from map
                    if (((DevicesLogicTree.TreeNode) copies.get(0)).isDevice() && ((DevicesLogicTree.TreeNode) copies.get(0)).getFlag(0x4) && ((DevicesLogicTree.TreeNode) copies.get(0)).getDeviceObject() != null && !((DevicesLogicTree.TreeNode) copies.get(0)).getDeviceObject().checkDeviceUdpDataFrame("Y")) {
                      // For a device with flag 0x4 that fails the "Y" frame check, each stack unit
                      // under its stack nodes has its own map element, and each is removed one by
                      // one. Otherwise only the node's own map element is removed.
                      ArrayList<DevicesLogicTree.TreeNode> stackNodes = ((DevicesLogicTree.TreeNode) copies.get(0)).getChildNodes();

                      // We must delete all stack units from the topology map
                      if (stackNodes != null) {
                        // Loop through all stack devices
                        for (int y = 0; y < stackNodes.size(); y++) {
                          DevicesLogicTree.TreeNode stackedNodeNode = stackNodes.get(y);

                          if (stackedNodeNode.isStackNodeDevice()) {
                            // Get stack units
                            ArrayList<DevicesLogicTree.TreeNode> stackUnits = stackedNodeNode.getChildNodes();

                            if (stackUnits != null) {
                              for (int z = 0; z < stackUnits.size(); z++) {
                                DevicesLogicTree.TreeNode stackedUnitNode = stackUnits.get(z);

                                // Check if this is a stack unit node
                                if (stackedUnitNode.isStackUnitDevice()) {
                                  // Delete stack unit from map
                                  if (stackedUnitNode.getMapElementLocation() != null) {
                                    // Make sure that this node has not been deleted in the meantime
                                    if (stackedUnitNode.getMapComposite() != null && !stackedUnitNode.getMapComposite().isDisposed()) {
                                      // Delete stack unit from map
                                      GuiApplicationMain.getGuiApplicationMainInstance().tm.deleteMapElement(stackedUnitNode, false);
                                    }
                                  }
                                }
                              }
                            }
                          }
                        }
                      }
                    } else {
                      // Only need to delete the map element
                      if (((DevicesLogicTree.TreeNode) copies.get(0)).getMapComposite() != null && !((DevicesLogicTree.TreeNode) copies.get(0)).getMapComposite().isDisposed()) {
                        // Delete map element
                        GuiApplicationMain.getGuiApplicationMainInstance().tm.deleteMapElement((DevicesLogicTree.TreeNode) copies.get(0), false);
                      }
                    }
                  }

                  ((DevicesLogicTree.TreeNode) copies.get(0)).deleteTreeNode();
                }
              }
            } else {
              // Check if topology map is enabled
              if (GuiApplicationMain.getGuiApplicationMainInstance().tm != null) {
                // Check if we must delete stack units from map
                if (treeNode.isDevice() && treeNode.getFlag(0x4) && treeNode.getDeviceObject() != null && !treeNode.getDeviceObject().checkDeviceUdpDataFrame("Y")) {
                  // Same stack unit handling as for the copies above, but for this single node
                  // only.
                  ArrayList<DevicesLogicTree.TreeNode> stackNodes = treeNode.getChildNodes();

                  // We must delete all stack units from the topology map
                  if (stackNodes != null) {
                    // Loop through all stack devices
                    for (int x = 0; x < stackNodes.size(); x++) {
                      DevicesLogicTree.TreeNode stackedNodeNode = stackNodes.get(x);

                      if (stackedNodeNode.isStackNodeDevice()) {
                        // Get stack units
                        ArrayList<DevicesLogicTree.TreeNode> stackUnits = stackedNodeNode.getChildNodes();

                        if (stackUnits != null) {
                          for (int y = 0; y < stackUnits.size(); y++) {
                            DevicesLogicTree.TreeNode stackedUnitNode = stackUnits.get(y);

                            // Check if this is a stack unit node
                            if (stackedUnitNode.isStackUnitDevice()) {
                              // Delete stack unit from map
                              if (stackedUnitNode.getMapElementLocation() != null) {
                                // Make sure that this node has not been deleted in the meantime
                                if (stackedUnitNode.getMapComposite() != null && !stackedUnitNode.getMapComposite().isDisposed()) {
                                  // Delete stack unit from map
                                  GuiApplicationMain.getGuiApplicationMainInstance().tm.deleteMapElement(stackedUnitNode, false);
                                }
                              }
                            }
                          }
                        }
                      }
                    }
                  }
                } else {
                  // Only need to delete the map element
                  if (treeNode.getMapComposite() != null && !treeNode.getMapComposite().isDisposed()) {
                    // Delete map element
                    GuiApplicationMain.getGuiApplicationMainInstance().tm.deleteMapElement(treeNode, false);
                  }
                }
              }

              // Only this node and its item are removed; other copies of the same device stay in
              // the tree. The logic node is deleted before its item is disposed.
              treeNode.deleteTreeNode();
              toDelete[i].dispose();
            }
          } else {
            boolean operationPossible = true;

            if (al.nmpClientMode) {
              DevicesList.getDevicesListInstance().getLogicTree().walkDevicesTree();

              // Check if this group may be deleted (cannot delete groups with
              // hidden subgroups)
              operationPossible = !treeNode.hasHiddenGroups();
            }

            // A group with hidden subgroups is left in place and a message is shown. Outside
            // client mode the deletion always proceeds.
            if (operationPossible) {
              ArrayList<DevicesLogicTree.TreeNode> devices = new ArrayList<DevicesLogicTree.TreeNode>();

              treeNode.getChildDeviceNodesList(devices);

              // Delete topology map element of this group
              if (GuiApplicationMain.getGuiApplicationMainInstance().tm != null) {
                // Only need to delete the map element
                if (treeNode.getMapComposite() != null && !treeNode.getMapComposite().isDisposed()) {
                  // Delete map element
                  GuiApplicationMain.getGuiApplicationMainInstance().tm.deleteMapElement(treeNode, false);
                }
              }

              treeNode.deleteTreeNode();
              toDelete[i].dispose();
            } else {
              MsgBox.displayBox(guiTree.getShell(), 0x28, "NMP Client", "This group contians hidden sub-groups and can not be deleted.");
            }
          }
        } else {
          // An item that still has no node after the fill attempt is just disposed.
          toDelete[i].dispose();
        }
      }

      // Check if we deleted all tree items, and then create default root group
      TreeItem[] items = guiTree.getItems();

      // The tree is never left empty. When the last root is gone, a fresh expanded "Device List"
      // group with flag 0 set is inserted at the top and registered as a root.
      if (items == null || items.length == 0) {
        // Create default root group
        TreeItem newGroupItem = new TreeItem(guiTree, SWT.NONE, 0);
        DevicesLogicTree.TreeNode newGroupNode = DevicesList.getDevicesListInstance().getLogicTree().new TreeNode(null, "Device List", false);

        newGroupNode.setFlag(0, true);

        // Expand root group
        newGroupNode.setExpanded(true);

        // Add tree node as root node
        DevicesList.getDevicesListInstance().getLogicTree().addTreeRootNode(newGroupNode);

        setupTreeItem(newGroupItem, newGroupNode);
      } else {
        // Make sure we have a valid default root group
        boolean test = false;

        for (TreeItem treeItem : items) {
          // Flag 0 marks the default root group, as set with setFlag(0, true) above. If no
          // remaining root carries it, a new one is inserted even though other roots remain.
          if (treeItem.getData("node") != null && ((DevicesLogicTree.TreeNode) treeItem.getData("node")).getFlag(0x0)) {
            test = true;
            break;
          }
        }

        // If test is still false, then create a new default root node
        if (!test) {
          // Create default root group
          TreeItem newGroupItem = new TreeItem(guiTree, SWT.NONE, 0);
          DevicesLogicTree.TreeNode newGroupNode = DevicesList.getDevicesListInstance().getLogicTree().new TreeNode(null, "Device List", false);

          newGroupNode.setFlag(0, true);

          // Expand root group
          newGroupNode.setExpanded(true);

          // Add tree node as root node
          DevicesList.getDevicesListInstance().getLogicTree().addTreeRootNode(newGroupNode);

          setupTreeItem(newGroupItem, newGroupNode);
        }
      }

      // Check if we must select the parent tree item
      if (selectParent) {
        // parentNode is null for multi-item deletes and for top-level items. The topology and
        // statistics updates still run, and fillStatsTable then gets null.
        if (parentNode != null) {
          // Select the parent tree node
          selectTreeNode(parentNode);
        }

        // Update the currently selected topology manager
        GuiApplicationMain.getGuiApplicationMainInstance().updateCurrentTopologyManagerInterface();

        // Update treenode statistics view
        GuiApplicationMain.getGuiApplicationMainInstance().fillStatsTable(parentNode, true);
      }
    }
  }

  public void refreshTree(TreeItem groupItem) {
    if (groupItem == null || groupItem.isDisposed()) {
      // A null or disposed item means a full rebuild: all items are removed and refilled from the
      // logic tree on the UI thread. syncExec blocks the caller until this is done.
      guiTree.getDisplay().syncExec(new Runnable() {
        public void run() {
          guiTree.removeAll();
          setTreeData(DevicesList.getDevicesListInstance().getLogicTree());
          expandRootItems();

          try {
            guiTree.select(guiTree.getTopItem());
            // 13 is SWT.Selection, so selection listeners react as if the user had picked the top
            // item. Exceptions here are swallowed, e.g. select with a null top item on an empty
            // tree; the rebuild above has already happened.
            guiTree.notifyListeners(13, null);
          } catch (Exception e) {
          }
        }
      });
    } else if (groupItem.getData("node") != null) {
      // This branch touches widgets without syncExec, so it must run on the UI thread. The
      // children are dropped and recreated lazily from the node's child count. The plain data
      // holds the child list, while the "node" key stays set.
      groupItem.removeAll();
      groupItem.setData(((DevicesLogicTree.TreeNode) groupItem.getData("node")).getChildNodes());
      groupItem.setItemCount(((DevicesLogicTree.TreeNode) groupItem.getData("node")).getChildNodesCount());
      groupItem.setExpanded(((DevicesLogicTree.TreeNode) groupItem.getData("node")).isExpanded());
    }
  }

  public void refreshParentGroup(final TreeItem ti) {
    if (guiTree != null && !guiTree.isDisposed() && ti != null && !ti.isDisposed()) {
      guiTree.getDisplay().syncExec(new Runnable() {
        public void run() {
          // Checked again inside the runnable, because the item can be disposed between the outer
          // check and the UI thread running this.
          if (ti != null && !ti.isDisposed()) {
            if (ti.getParentItem() != null && !ti.getParentItem().isDisposed()) {
              if (ti.getParentItem().getData("node") != null) {
                ti.getParentItem().setText(getTreeItemText(((DevicesLogicTree.TreeNode) ti.getParentItem().getData("node"))));
                refreshTree(ti.getParentItem());
              }
            }
          }
        }
      });
    }
  }

  private void groupRingDevices() {
    // Generate ring list
    DevicesLogicTree.TreeNode ringNode = DevicesList.getDevicesListInstance().getLogicTree().groupRingDevices();

    if (ringNode != null) {
      // The group item is created once and only refreshed on later calls. This runs on the calling
      // thread, which must be the UI thread since it creates widgets.
      if (ringNode.getNodeTreeItem() == null || ringNode.getNodeTreeItem().isDisposed()) {
        // Create tree item for group
        TreeItem newGroupItem = new TreeItem(guiTree, SWT.NONE);

        newGroupItem.setData(ringNode.getChildNodes());
        newGroupItem.setItemCount(ringNode.getChildNodesCount());

        setupTreeItem(newGroupItem, ringNode);
      } else {
        refreshTree(ringNode.getNodeTreeItem());
      }

      GuiApplicationMain.getGuiApplicationMainInstance().updateCurrentTopologyManagerInterface();

      GuiApplicationMain.getGuiApplicationMainInstance().fillStatsTable(ringNode, true);
    }
  }

  private void groupNotAvailableDevices() {
    // The grouping runs off the UI thread, and only the widget updates go through syncExec. The
    // method returns at once, before the tree is updated.
    Thread groupNotAvailableThread = new Thread(new Runnable() {
      public void run() {
        // Generate not available list
        final DevicesLogicTree.TreeNode alarmListNode = DevicesList.getDevicesListInstance().getLogicTree().groupNotAvailableDevices();

        if (alarmListNode != null && guiTree != null && !guiTree.isDisposed()) {
          guiTree.getDisplay().syncExec(new Runnable() {
            public void run() {
              if (alarmListNode.getNodeTreeItem() == null || alarmListNode.getNodeTreeItem().isDisposed()) {
                // Create tree item for group
                TreeItem newGroupItem = new TreeItem(guiTree, SWT.NONE);

                newGroupItem.setData(alarmListNode.getChildNodes());
                newGroupItem.setItemCount(alarmListNode.getChildNodesCount());

                setupTreeItem(newGroupItem, alarmListNode);
              } else {
                refreshTree(alarmListNode.getNodeTreeItem());
              }

              GuiApplicationMain.getGuiApplicationMainInstance().fillStatsTable(alarmListNode, true);
            }
          });
        }
      }
    });

    groupNotAvailableThread.start();
  }

  public void addToAlarmList(DeviceObject device) {
    // Needs the professional variant and "autoAlarmList" set to "1". A missing key gives null, and
    // equals then throws NullPointerException.
    if (Nmpv2LicenseManager.getLicenseManager().isProfessionalVariant() && ((String) al.getApplicationConfigData().get("autoAlarmList")).equals("1")) {
      // Get alarm list node
      final DevicesLogicTree.TreeNode alarmListNode = DevicesList.getDevicesListInstance().getLogicTree().getAlarmListNode();

      if (alarmListNode != null && guiTree != null && !guiTree.isDisposed()) {
        guiTree.getDisplay().syncExec(new Runnable() {
          public void run() {
            if (guiTree != null && !guiTree.isDisposed()) {
              // Check if alarm list group already exists
              TreeItem alarmGroupItem = alarmListNode.getNodeTreeItem();

              // Create new tree item
              if (guiTree != null && !guiTree.isDisposed() && (alarmGroupItem == null || alarmGroupItem.isDisposed())) {
                // Create tree item for group
                alarmGroupItem = new TreeItem(guiTree, SWT.NONE);

                alarmGroupItem.setData(alarmListNode.getChildNodes());
                alarmGroupItem.setItemCount(alarmListNode.getChildNodesCount());

                setupTreeItem(alarmGroupItem, alarmListNode);
              }

              // Generate alarm list tree node
              final DevicesLogicTree.TreeNode alarmItemNode = DevicesList.getDevicesListInstance().getLogicTree().addToAlarmList(device);

              if (alarmItemNode != null && alarmGroupItem != null && !alarmGroupItem.isDisposed()) {
                // Create new alarm list item
                TreeItem newAlarmItem = new TreeItem(alarmGroupItem, SWT.NONE);

                setupTreeItem(newAlarmItem, alarmItemNode);

                // Refreshing the group drops and recreates its children from the logic node, so
                // what is shown follows the node's child count.
                refreshTree(alarmListNode.getNodeTreeItem());
              }
            }
          }
        });
      }
    }
  }

  public void removeFromAlarmList(DeviceObject device) {
    // Also requires "autoRemoveAlarmList" to be "1"; otherwise devices stay in the alarm list.
    if (Nmpv2LicenseManager.getLicenseManager().isProfessionalVariant() && ((String) al.getApplicationConfigData().get("autoAlarmList")).equals("1") && ((String) al.getApplicationConfigData().get("autoRemoveAlarmList")).equals("1")) {
      // Remove from alarm list
      final DevicesLogicTree.TreeNode alarmList = DevicesList.getDevicesListInstance().getLogicTree().removeFromAlarmList(device);

      if (alarmList != null && alarmList.getNodeTreeItem() != null) {
        if (guiTree != null && !guiTree.isDisposed()) {
          guiTree.getDisplay().syncExec(new Runnable() {
            public void run() {
              if (guiTree != null && !guiTree.isDisposed() && alarmList.getNodeTreeItem() != null && !alarmList.getNodeTreeItem().isDisposed()) {
                refreshTree(alarmList.getNodeTreeItem());
                setTreeItemAlarmCounter(alarmList.getNodeTreeItem());
              }
            }
          });
        }
      }
    }
  }

  public void addToRmaList(final String rangeAlias, DeviceObject device) {
    // Get rma list node
    final DevicesLogicTree.TreeNode rmaListNode = DevicesList.getDevicesListInstance().getLogicTree().getRmaListNode();

    if (rmaListNode != null && guiTree != null && !guiTree.isDisposed()) {
      // Get rma range node
      final DevicesLogicTree.TreeNode rmaRangeNode = (rangeAlias != null) ? DevicesList.getDevicesListInstance().getLogicTree().getRmaRangeNode(rangeAlias) : null;

      guiTree.getDisplay().syncExec(new Runnable() {
        public void run() {
          // Check if rma list group already exists
          TreeItem rmaGroupItem = rmaListNode.getNodeTreeItem();

          // Create new tree item
          if (rmaGroupItem == null || rmaGroupItem.isDisposed()) {
            // Create tree item for group
            rmaGroupItem = new TreeItem(guiTree, SWT.NONE);

            rmaGroupItem.setData(rmaListNode.getChildNodes());
            rmaGroupItem.setItemCount(rmaListNode.getChildNodesCount());

            setupTreeItem(rmaGroupItem, rmaListNode);
          }

          // Generate rma list tree node
          final DevicesLogicTree.TreeNode rmaItemNode = DevicesList.getDevicesListInstance().getLogicTree().addToRmaList(rangeAlias, device);

          if (rmaItemNode != null && rmaGroupItem != null) {
            // Create new range node (if applicable)
            TreeItem rmaRangeItem = null;

            if (rmaRangeNode != null && rmaGroupItem != null) {
              // Check if rma range item already exists
              rmaRangeItem = rmaRangeNode.getNodeTreeItem();

              if (rmaRangeItem == null || rmaRangeItem.isDisposed()) {
                // Create tree item for range
                rmaRangeItem = new TreeItem(rmaGroupItem, SWT.NONE);

                rmaRangeItem.setData(rmaRangeNode.getChildNodes());
                rmaRangeItem.setItemCount(rmaRangeNode.getChildNodesCount());

                setupTreeItem(rmaRangeItem, rmaRangeNode);
              }
            }

            // Create new rma list item
            TreeItem parentItem = ((rmaRangeItem == null) ? rmaGroupItem : rmaRangeItem);

            // Without a range item the new entry hangs directly under the RMA group.
            TreeItem newRmaItem = new TreeItem(parentItem, SWT.NONE);

            setupTreeItem(newRmaItem, rmaItemNode);

            refreshTree(rmaGroupItem);
          }
        }
      });
    }
  }

  /**
   * Builds the tree font from the "treeFontName", "treeFontSize" and "treeFontStyle" settings. A
   * non-numeric size makes Integer.parseInt throw NumberFormatException after the old font is
   * already disposed.
   */
  public void setTreeFont() {
    // Dispose tree font (if necessary)
    if (treeFont != null && !treeFont.isDisposed()) {
      // SWT fonts hold OS resources and must be disposed, so the old one is released before it is
      // replaced.
      treeFont.dispose();
    }

    // An unknown style string leaves 0, which equals SWT.NORMAL.
    int style = 0;

    if (((String) al.getApplicationConfigData().get("treeFontStyle")).equals("Reg")) {
      style = SWT.NORMAL;
    } else if (((String) al.getApplicationConfigData().get("treeFontStyle")).equals("Bold")) {
      style = SWT.BOLD;
    } else if (((String) al.getApplicationConfigData().get("treeFontStyle")).equals("Ital")) {
      style = SWT.ITALIC;
    } else if (((String) al.getApplicationConfigData().get("treeFontStyle")).equals("BoldItal")) {
      style = SWT.BOLD | SWT.ITALIC;
    }

    // Set tree font
    treeFont = new Font(GuiDisplay.getDisplayInstance(), (String) al.getApplicationConfigData().get("treeFontName"), Integer.parseInt((String) al.getApplicationConfigData().get("treeFontSize")), style);

    guiTree.setFont(treeFont);
  }

  public void updateTreeItemsText() {
    if (guiTree != null) {
      updateItems(guiTree.getItems());
    }
  }

  /**
   * Walks the whole tree depth-first, so recursion depth equals tree depth. Only device items are
   * restyled, but groups are recursed into so that nested devices are reached.
   */
  private void updateItems(TreeItem[] items) {
    if (items.length == 0) {
      return;
    }

    for (int i = 0; i < items.length; i++) {
      if (items[i].getData("node") != null && ((DevicesLogicTree.TreeNode) items[i].getData("node")).isDevice()) {
        setTreeItemLook(items[i]);
      }

      updateItems(items[i].getItems());
    }
  }

  public int getTreeItemSelectionCount() {
    return (guiTree.getSelectionCount());
  }

}
