package com.selvevio.gui;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.deviceList.DevicesLogicTree.TreeNode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class DevicesGuiTree {

	/** ******* Fields ********** */
	private static DevicesGuiTree devicesGuiTreeInstance = null;

	private ApplicationLogic al = null;

	private Tree guiTree = null;

	private HashMap<String, Image> imageRegistry = null;

	/**
	 * Returns the nodes of the selected tree items. Devices are returned if devices are allowed, groups if groups are allowed. A selected
	 * device yields its parent group if only groups are allowed.
	 * 
	 * @return the selected nodes
	 */
	public ArrayList<DevicesLogicTree.TreeNode> getSelectedNodes(boolean groups, boolean devices) {
		ArrayList<DevicesLogicTree.TreeNode> selectedNodes = new ArrayList<DevicesLogicTree.TreeNode>();

		TreeItem[] selected = guiTree.getSelection();
		for (int i = 0; i < selected.length; i++) {

			if ((selected[i] != null && !selected[i].isDisposed()) && selected[i].getData("node") == null) {
				selected[i].getText();
			}

			if (selected[i] != null && !selected[i].isDisposed()) {
				if (selected[i].getData("node") != null || selected[i].getData("parentDeviceNode") != null) {

					// A "parentDeviceNode" entry takes precedence over "node", so an item placed
					// under a device resolves to that device's node rather than its own.
					DevicesLogicTree.TreeNode selectedNode = selected[i].getData("parentDeviceNode") != null ? (DevicesLogicTree.TreeNode) selected[i]
							.getData("parentDeviceNode") : selected[i].getData("node") != null ? (DevicesLogicTree.TreeNode) selected[i]
							.getData("node") : null;

					// A device -> return if devices allowed
					if (selectedNode != null && selectedNode.isDevice() && devices) {
						// Several selected items can resolve to the same node, for example two
						// items under one device, so each node is added only once.
						if (!selectedNodes.contains(selectedNode)) {
							selectedNodes.add(selectedNode);
						}
						// A group -> return if group allowed
					} else if (selectedNode != null && !selectedNode.isDevice() && groups) {
						if (!selectedNodes.contains(selectedNode)) {
							selectedNodes.add(selectedNode);
						}
						// A device -> return its parent group if only groups allowed
					} else if (selectedNode != null && selectedNode.isDevice() && groups && selectedNode.getParentTreeNode() != null
							&& !selectedNodes.contains(selectedNode.getParentTreeNode())) {
						selectedNodes.add(selectedNode.getParentTreeNode());
					}
				}
			}
		}

		return selectedNodes;
	}

	public Tree getGuiTree() {
		return guiTree;
	}

	/**
	 * @return The image registered under the given key, or null
	 */
	public Image getTreeImage(String key) {
		// A null registry yields null for every key.
		if (imageRegistry != null) {
			return imageRegistry.get(key);
		}
		return null;
	}

	/**
	 * Selects the top tree item of the tree and notifies the selection listeners.
	 */
	public void selectTreeTopNode() {
		// syncExec lets this be called from any thread. The caller blocks until the selection is
		// done.
		guiTree.getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				try {
					guiTree.deselectAll();
					// getTopItem is the item currently scrolled to the top of the view, not
					// necessarily the first root item.
					guiTree.select(guiTree.getTopItem());
					guiTree.notifyListeners(SWT.Selection, null);

				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Selects and makes a device tree node visible if it belongs to the current tree.
	 * 
	 * @param deviceToSelect
	 */
	public void selectTreeNode(DeviceObject deviceToSelect) {

		// In NMP client mode, only devices whose tree node is visible are selected.
		if (deviceToSelect != null && (!al.nmpClientMode || (al.nmpClientMode && deviceToSelect.isDeviceTreeNodeVisible()))) {

			// The visible tree item of the device
			TreeItem selection = null;

			// A device can own several node copies. The first copy with a live tree item is used.
			ArrayList<Object> deviceToSelectTreeNodes = deviceToSelect.getAllNodeCopies();
			for (int i = 0; i < deviceToSelectTreeNodes.size(); i++) {

				if (deviceToSelectTreeNodes.get(i) != null
						&& ((TreeNode) deviceToSelectTreeNodes.get(i)).getNodeTreeItem() != null
						&& !((TreeNode) deviceToSelectTreeNodes.get(i)).getNodeTreeItem().isDisposed()) {
					selection = ((TreeNode) deviceToSelectTreeNodes.get(i)).getNodeTreeItem();
					break;
				}
			}

			// Did not find the given tree node. Expand the tree to find it
			if (selection == null) {

				// The current tree item node
				TreeNode treeNode = (TreeNode) deviceToSelect.getTreeNode();

				if (treeNode != null) {
					// Build an array containing the current device all its parents down to the first available parent for selection
					// Starting from the furthest parent to the existing device node
					ArrayList<TreeNode> nodesChain = new ArrayList<TreeNode>();
					// The chain is built from the nearest ancestor without an item down to the
					// device. It stops before the first ancestor that has an item, so that
					// ancestor is not part of it.
					TreeNode parentNode = treeNode.getParentTreeNode();

					nodesChain.add(0, treeNode);
					if (parentNode != null) {
						while (parentNode != null && parentNode.getNodeTreeItem() == null) {
							nodesChain.add(0, parentNode);
							parentNode = parentNode.getParentTreeNode();
						}
					}

					// Nodes are handled parent first, because scrollToSelectedDevice needs the
					// parent's item. Each item is looked up again at every step.
					for (int i = 0; i < nodesChain.size(); i++) {

						if (nodesChain.get(i).getNodeTreeItem() != null && !nodesChain.get(i).getNodeTreeItem().isDisposed()) {

							guiTree.deselectAll();
							guiTree.setTopItem(nodesChain.get(i).getNodeTreeItem());
							guiTree.select(nodesChain.get(i).getNodeTreeItem());
							nodesChain.get(i).getNodeTreeItem().setExpanded(true);
							guiTree.update();

						} else {
							// Scroll down through the parent's items until the node is reached
							scrollToSelectedDevice(nodesChain.get(i));
						}
					}

					// Listeners are notified once, after the whole chain is handled.
					guiTree.notifyListeners(SWT.Selection, null);

				}
			} else {
				guiTree.deselectAll();
				guiTree.select(selection);
				guiTree.notifyListeners(SWT.Selection, null);
				guiTree.showItem(selection);
			}

		} else if (al.nmpClientMode && !deviceToSelect.isDeviceTreeNodeVisible()) {
			guiTree.deselectAll();
			guiTree.notifyListeners(SWT.Selection, null);
		}
	}

	/**
	 * Selects and makes a device tree node (stack item selection) visible if it belongs to the current tree.
	 * 
	 * @param stackDeviceToSelect
	 */
	public void selectTreeNode(DeviceObject stackDeviceToSelect, int nodeId, int rackId, int slotId) {

		// The visible tree item of the stack device
		TreeItem stackTreeItem = null;

		if (stackDeviceToSelect != null) {
			ArrayList<Object> deviceToSelectTreeNodes = stackDeviceToSelect.getAllNodeCopies();
			for (int i = 0; i < deviceToSelectTreeNodes.size(); i++) {

				if (deviceToSelectTreeNodes.get(i) != null
						&& ((TreeNode) deviceToSelectTreeNodes.get(i)).getNodeTreeItem() != null
						&& !((TreeNode) deviceToSelectTreeNodes.get(i)).getNodeTreeItem().isDisposed()) {
					stackTreeItem = ((TreeNode) deviceToSelectTreeNodes.get(i)).getNodeTreeItem();
					break;
				}
			}
		}

		if (stackTreeItem != null) {
			stackTreeItem.setExpanded(true);

			// Walk down the node, rack and slot levels below the stack item
			TreeItem[] nodeChildItems = stackTreeItem.getItems();
			if (nodeChildItems != null) {
				for (TreeItem nodeItem : nodeChildItems) {

					// The stored ids must be Integer. The cast unboxes, so == compares values, not
					// references.
					if (nodeItem != null && !nodeItem.isDisposed() && nodeItem.getData("nodeId") != null
							&& (((Integer) nodeItem.getData("nodeId")) == nodeId)) {

						// The search stops at the first item whose node id matches, even if no
						// rack or slot under it matches.
						TreeItem[] rackChildItems = nodeItem.getItems();
						if (rackChildItems != null) {
							for (TreeItem rackItem : rackChildItems) {
								if (rackItem != null && !rackItem.isDisposed() && rackItem.getData("rackId") != null
										&& (((Integer) rackItem.getData("rackId")) == rackId)) {

									rackItem.setExpanded(true);
									TreeItem[] slotChildItems = rackItem.getItems();
									for (TreeItem slotItem : slotChildItems) {
										if (slotItem != null && !slotItem.isDisposed() && slotItem.getData("slotId") != null
												&& (((Integer) slotItem.getData("slotId")) == slotId)) {
											guiTree.deselectAll();
											guiTree.select(slotItem);
											guiTree.notifyListeners(SWT.Selection, null);
											return;
										}
									}
									return;

								}
							}
							return;
						} else {
							return;
						}
					}
				}
			} else {
				return;
			}
		}
	}

	/**
	 * Selects and makes a tree node visible if it belongs to the current tree.
	 * 
	 * @param treeNode
	 */
	public void selectTreeNode(TreeNode treeNode) {

		if (treeNode != null) {
			// Ask the node for its tree item
			TreeItem selection = treeNode.getNodeTreeItem();

			if (selection == null) { // The node has no tree item yet. Expand the tree to reach it

				// Build an array containing the current device all its parents down to the first available parent for selection
				// Starting from the furthest parent to the existing device node
				ArrayList<TreeNode> nodesChain = new ArrayList<TreeNode>();
				// This builds the same chain as in the device variant: the nearest ancestor
				// without an item first, the requested node last.
				TreeNode parentNode = treeNode.getParentTreeNode();

				nodesChain.add(0, treeNode);
				if (parentNode != null) {
					while (parentNode != null && parentNode.getNodeTreeItem() == null) {
						nodesChain.add(0, parentNode);
						parentNode = parentNode.getParentTreeNode();
					}
				}

				try {
					for (int i = 0; i < nodesChain.size(); i++) {

						if (nodesChain.get(i).getNodeTreeItem() != null && !nodesChain.get(i).getNodeTreeItem().isDisposed()) {
							guiTree.deselectAll();
							guiTree.setTopItem(nodesChain.get(i).getNodeTreeItem());
							guiTree.select(nodesChain.get(i).getNodeTreeItem());
							nodesChain.get(i).getNodeTreeItem().setExpanded(true);
							guiTree.update();

						} else {
							// Scroll down through the parent's items until the node is reached
							scrollToSelectedDevice(nodesChain.get(i));
						}
					}
				} catch (Exception e) {
				}

				guiTree.notifyListeners(SWT.Selection, null);

			} else { // The node belongs to the current tree and was found

				// A disposed item leads to no selection and no notification.
				if (!selection.isDisposed()) {
					guiTree.deselectAll();
					guiTree.select(selection);
					guiTree.notifyListeners(SWT.Selection, null);
					guiTree.showItem(selection);
				}
			}
		}
	}

	/**
	 * Scrolls down the tree view through the items of the node's parent, expanding them, until the node's item is found and selected.
	 * 
	 * @param node
	 */
	private void scrollToSelectedDevice(TreeNode node) {
		if (node != null && node.getNodeTreeItem() == null) {
			TreeNode parentNode = node.getParentTreeNode();
			if (parentNode != null) {

				TreeItem parentItem = parentNode.getNodeTreeItem();

				if (parentItem != null && !parentItem.isDisposed()) {

					// Each child is scrolled to the top and expanded in turn until the item whose
					// "node" equals the given node is found.
					guiTree.setTopItem(parentItem);

					if (parentItem.getItemCount() > 0) {
						for (int i = 0; i < parentItem.getItemCount(); i++) {

							guiTree.setTopItem(parentItem.getItem(i));
							parentItem.getItem(i).setExpanded(true);
							guiTree.update();

							if (parentItem.getItem(i).getData("node") != null && ((TreeNode) parentItem.getItem(i).getData("node")).equals(node)) {
								guiTree.deselectAll();
								guiTree.select(parentItem.getItem(i));
								guiTree.notifyListeners(SWT.Selection, null);
								break;
							}
						}
					}
				}

			} else {
				// A node without a parent is searched among the root items instead.
				if (guiTree.getItemCount() > 0) {
					for (int i = 0; i < guiTree.getItemCount(); i++) {
						guiTree.setTopItem(guiTree.getItem(i));

						guiTree.getItem(i).setExpanded(true);
						guiTree.update();
						if (guiTree.getItem(i).getData("node") != null && ((TreeNode) guiTree.getItem(i).getData("node")).equals(node)) {
							guiTree.select(guiTree.getItem(i));
							guiTree.notifyListeners(SWT.Selection, null);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Shows all devices of the passed device node list. If devices are hidden in a group, the group is expanded to show them.
	 * 
	 * @param treeNodes
	 *            Array of device nodes to show
	 */
	public void showSelectedDevices(ArrayList<TreeNode> treeNodes) {

		if (treeNodes != null && treeNodes.size() > 0) {

			TreeItem[] selection = guiTree.getSelection();
			TreeItem visibleParentTreeItem = null;
			TreeItem visibleParentTreeItemChild = null;
			for (TreeNode treeNode : treeNodes) {
				if (treeNode != null && treeNode.getNodeTreeItem() == null) {
					// Build an array containing the current device all its parents down to the first available parent for selection
					// Starting from the furthest parent to the existing device node
					ArrayList<TreeNode> nodesChain = new ArrayList<TreeNode>();

					TreeNode topNode = treeNode;
					// This requires some ancestor, or the node itself, to have a tree item. The
					// walk climbs parents until it finds one.
					while (topNode.getNodeTreeItem() == null) {
						nodesChain.add(0, topNode);
						topNode = topNode.getParentTreeNode();
					}
					// The chain starts with the nearest node that has an item and ends with the
					// requested node. With a device D in group G2 under G1, where only G1 has an
					// item, the chain is [G1, G2, D].
					nodesChain.add(0, topNode); // Add the node that has a tree item

					for (int j = 0; j < nodesChain.size(); j++) {

						topNode = nodesChain.get(j);
						TreeNode nextInChainNode = nodesChain.size() > j + 1 ? nodesChain.get(j + 1) : null;
						visibleParentTreeItem = topNode.getNodeTreeItem();
						// Nodes later in the chain may still have no item. They are skipped here,
						// and only nodes with items are expanded.
						if (visibleParentTreeItem != null) {

							guiTree.setTopItem(visibleParentTreeItem);
							visibleParentTreeItem.setExpanded(true);
							guiTree.update();

							// Each child is expanded and scrolled to in turn, stopping at the next
							// node of the chain. If no next node exists, every child is walked.
							for (int i = 0; i < visibleParentTreeItem.getItemCount(); i++) {

								visibleParentTreeItemChild = visibleParentTreeItem.getItem(i);

								guiTree.setTopItem(visibleParentTreeItemChild);
								visibleParentTreeItemChild.setExpanded(true);
								guiTree.update();

								if (nextInChainNode != null && visibleParentTreeItemChild.getData("node") != null
										&& ((TreeNode) visibleParentTreeItemChild.getData("node")).equals(nextInChainNode)) {
									break;
								}
							}
						}
					}
				}
			}
			// A single prior selection is scrolled back into view. Any other prior selection is
			// cleared and the listeners are told.
			if (selection != null && selection.length == 1 && !selection[0].isDisposed()) {
				guiTree.setTopItem(selection[0]);
			} else {
				guiTree.deselectAll();
				guiTree.notifyListeners(SWT.Selection, null);
			}
		}
	}

	/**
	 * Stores the index of the currently selected tab that was selected when the selected device tree item was left.
	 * 
	 * @param tabSelection
	 *            The index of the selected tab
	 */
	public void setTabSelectionIndex(int tabSelection) {
		// The tab index is stored on the tree item under "tab_index", and only when a single
		// device is selected.
		if (guiTree.getSelection() != null && guiTree.getSelection().length == 1
				&& guiTree.getSelection()[0].getData("node") != null && ((TreeNode) guiTree.getSelection()[0].getData("node")).isDevice()) {
			guiTree.getSelection()[0].setData("tab_index", tabSelection);
		}
	}

	/**
	 * @return The recored tab selection index for the current selected device
	 */
	public int getTabSelectionIndex() {
		if (guiTree.getSelection() != null && guiTree.getSelection().length == 1
				&& guiTree.getSelection()[0].getData("node") != null && ((TreeNode) guiTree.getSelection()[0].getData("node")).isDevice()
				&& guiTree.getSelection()[0].getData("tab_index") != null) {
			return ((Integer) guiTree.getSelection()[0].getData("tab_index"));
		}

		// 0 is returned when no single device is selected or no index was recorded.
		return 0;
	}

	/**
	 * Clears the devices list and the whole tree after confirmation, if the user is allowed to edit the list.
	 */
	public void clearGuiTree() {

		// In client mode, clearing needs edit rights and an unlocked list. Otherwise an admin must
		// be logged in.
		boolean doIt = al.nmpClientMode ? (ClientLoginManager.getInstance().getDeviceListEditRights() && !DevicesList.getDevicesListInstance()
				.isDeviceListLocked()) : al.getAdminLoggedStatus();

		if (doIt) {
			// Display confirmation message
			MessageBox mb = new MessageBox(guiTree.getShell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO);
			mb.setMessage(ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt941"));

			int reponse = mb.open();

			if (reponse == SWT.YES) {

				boolean operationAllowed = true;
				if (al.nmpClientMode) {
					tree_root_group_nodes: for (Iterator<?> iterator = DevicesList.getDevicesListInstance().getLogicTree()
							.getTreeRootNodesList().iterator(); iterator.hasNext();) {
						TreeNode subgroup = (TreeNode) iterator.next();
						// In client mode, any root node holding hidden groups blocks clearing the
						// whole list.
						if (subgroup.hasHiddenGroups()) {
							operationAllowed = false;
							break tree_root_group_nodes;
						}
					}
				}

				if (operationAllowed) {
					// Items are removed before the list is cleared. Listeners are notified twice:
					// once for the empty tree, then again after the new root group is selected.
					guiTree.removeAll();

					// Clear the devices list
					DevicesList.getDevicesListInstance().clearDevicesList(true, true);
					guiTree.notifyListeners(SWT.Selection, null);

					// Add again a root group
					TreeItem newItem = this.addTreeGroup("Device List");
					guiTree.select(newItem);
					guiTree.notifyListeners(SWT.Selection, null);

				} else {
					MsgBox.displayBox(guiTree.getShell(), SWT.ICON_WARNING | SWT.OK, "NMP Client", "Devie list contians hidden sub-groups and can not be cleared.");
				}
			}
		} else {

			// Which warning text is shown depends on whether edit rights are held.
			String message = ClientLoginManager.getInstance().getDeviceListEditRights() ? al.bundle.getString("info.txt1149") : al.bundle
					.getString("info.txt1148");

			MsgBox.displayBox(guiTree.getShell(), SWT.ICON_WARNING | SWT.OK, al.bundle.getString("info.txt1150"), message);
		}
	}

	/**
	 * Clears the tree view completly of all it's content.
	 */
	public void clearWholeGuiTree() {

		// Runs on the UI thread, so this can be called from other threads.
		guiTree.getDisplay().syncExec(new Runnable() {

			@Override
			public void run() {

				// Clear all the tree items
				guiTree.removeAll();
				guiTree.notifyListeners(SWT.Selection, null);

			}
		});

	}

	/**
	 * Releases the shared instance of this tree.
	 */
	public void disposeDevicesGuiTree() {

		// Only the shared reference is cleared. The Tree widget and the image registry are left as
		// they are.
		devicesGuiTreeInstance = null;
	}

	/**
	 * Asks for confirmation, then rebuilds the structure of the given node and refreshes the given tree item while showing a busy cursor.
	 */
	private void rebuildTreeStructure(final TreeItem ti, final TreeNode treeNode) {

		int response = MsgBox.displayBox(guiTree.getShell(), SWT.ICON_QUESTION | SWT.OK | SWT.CANCEL, al.bundle.getString("info.txt1210"),
				al.bundle.getString("info.txt1211"));

		if (response == SWT.OK) {
			Runnable longJob = new Runnable() {
				boolean done = false;

				public void run() {
					// The worker thread only posts a syncExec, so the rebuild and refresh run on
					// the UI thread. The UI thread is inside showWhile at this point, so that
					// syncExec runs only because the loop below keeps calling readAndDispatch.
					Thread thread = new Thread(new Runnable() {
						public void run() {
							guiTree.getDisplay().syncExec(new Runnable() {
								public void run() {

									// If the shell is gone, done is never set. The waiting loop
									// still ends because it also checks for shell disposal.
									if (guiTree.getShell().isDisposed()) {
										return;
									}

									DevicesList.getDevicesListInstance().rebuildTreeStrusture(treeNode);
									refreshTree(ti);

									done = true;
									// wake() lets the UI thread return from sleep() right away, so
									// the loop sees done without waiting for another event.
									guiTree.getShell().getDisplay().wake();
								}
							});
						}
					});
					thread.start();
					// This nested event loop keeps the UI responsive and lets the pending syncExec
					// run while the busy cursor is shown.
					while (!done && !guiTree.getShell().isDisposed()) {
						if (!guiTree.getShell().getDisplay().readAndDispatch()) {
							guiTree.getShell().getDisplay().sleep();
						}
					}
				}
			};
			BusyIndicator.showWhile(guiTree.getShell().getDisplay(), longJob);
		}
	}

	/**
	 * Notifies the selection listeners if the single selected tree item belongs to the given device.
	 */
	public void notifySelectedDeviceTreeItem(final DeviceObject device) {

		guiTree.getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {

				TreeItem[] selectedItems = guiTree.getSelection();

				if (selectedItems != null && selectedItems.length == 1 && selectedItems[0] != null && !selectedItems[0].isDisposed()) {

					TreeNode selectedTreeNode = null;
					if (selectedItems[0].getData("parentDeviceNode") != null) {
						selectedTreeNode = (TreeNode) selectedItems[0].getData("parentDeviceNode");
					} else if (selectedItems[0].getData("node") != null) {
						selectedTreeNode = (TreeNode) selectedItems[0].getData("node");
					}

					if (selectedTreeNode != null) {
						// Listeners are notified only if the selected node is one of the device's
						// node copies.
						if (device.getAllNodeCopies().contains(selectedTreeNode)) {
							guiTree.notifyListeners(SWT.Selection, null);
						}
					}
				}

			}
		});
		
	}
}
