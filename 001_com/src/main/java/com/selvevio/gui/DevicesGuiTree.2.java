package com.selvevio.gui;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.AclView;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree.TreeNode;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager;
import com.selvevio.tools.production.cfgScriptExecutor.Production_CfgScriptExecutor;
import java.util.ArrayList;
import java.util.HashMap;
import brivano.view.networkElementManager.NetworkElementManagerPerspectiveController;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.DragDetectEvent;
import org.eclipse.swt.events.DragDetectListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class DevicesGuiTree {

	private ApplicationLogic al 					= null;
	private Tree guiTree							= null;
	private HashMap<String, Image> imageRegistry    = null;
	private Font treeFont;

	final ArrayList<TreeNode> clipboardList 		   	= new ArrayList<TreeNode>();
	final ArrayList<TreeItem> clipboardItemList 		= new ArrayList<TreeItem>();
	final boolean[] copy 							   	= {true};
	final boolean[] drag_copy 						   	= new boolean[1];

	/**
	 * Method for registering listeners for devices tree
	 */
	private void addTreeListeners() {
		// Add listener for handling "setData()" for TreeItems
		guiTree.addListener(SWT.SetData, new Listener() {
			// Virtual tree: SWT asks for each item's content on demand. Root items index into the
			// list stored on guiTree's data, and child items index into the list stored on their
			// parent item.
			public void handleEvent(Event event) {
				TreeItem item = (TreeItem) event.item;
				TreeItem parentItem = item.getParentItem();

				TreeNode treeNode = null;

				// Read root device list
				if(parentItem == null) {
					@SuppressWarnings("unchecked") ArrayList<TreeNode> treeNodes = (ArrayList<TreeNode>)guiTree.getData();
					treeNode = treeNodes.get(event.index);
				}

				// Read device childs
				else {
					@SuppressWarnings("unchecked") ArrayList<TreeNode> treeNodes = (ArrayList<TreeNode>)parentItem.getData();

					if(treeNodes.size() > event.index) treeNode = treeNodes.get(event.index);
				}

				// If node is defined, update tree item
				if(treeNode != null) {
					if(treeNode.getChildNodesCount() > 0) {
						// The child list stored on this item is what SetData later reads for its
						// children, and the item count creates that many virtual children.
						item.setData(treeNode.getChildNodes());
						item.setItemCount(treeNode.getChildNodesCount());
					}

					setupTreeItem(item, treeNode);
				}
			}});

		// KeyListener for poll, rename, delete, expand/collapse, copy, cut and paste in the tree
		guiTree.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// = Poll selected devices or groups = //
				if(e.keyCode == SWT.F5) {
					TreeItem ti[] = guiTree.getSelection();
					if(ti != null && ti.length > 0) {
						for(int i=0; i<ti.length; i++) {
							// Module items carry "parentDeviceNode", which takes precedence, so
							// polling a module polls its whole device.
							TreeNode tmp = (ti[i].getData("parentDeviceNode") != null)?(TreeNode)ti[i].getData("parentDeviceNode"):(ti[i].getData("node") != null)?(TreeNode)ti[i].getData("node"):null;
							if(tmp != null && tmp.isDevice() && tmp.getDeviceObject() != null) {
								GuiActions.getGuiActionsInstance().devicePollRequest(tmp.getDeviceObject(),true,false);
							}
							else if(tmp != null && !tmp.isDevice()) {
								ArrayList<TreeNode> treeNodes = new ArrayList<>();
								treeNodes.add(tmp);
								// Each selected group is polled separately, with a list of one
								// node.
								GuiActions.getGuiActionsInstance().startGroupPolling(treeNodes);
							}
						}
					}
				}

				//  = Rename devices or groups = //
				else if(e.keyCode == SWT.F2) {

					boolean doIt = true;		// check for access rights

					// In client mode, editing needs edit rights and an unlocked device list.
					if(al.nmpClientMode) {
						doIt = ClientLoginManager.getInstance().getDeviceListEditRights() && !DevicesList.getDevicesListInstance().isDeviceListLocked();
					}

					if(doIt) {
						TreeItem ti[] = guiTree.getSelection();
						// Only single items with a "node" and no "parentDeviceNode" can be
						// renamed, so module items are excluded.
						if(ti != null && ti.length == 1 && ti[0] != null && ti[0].getData("node") != null && ti[0].getData("parentDeviceNode") == null) {
							TreeNode tmp = (ti[0].getData("node") != null)?(TreeNode)ti[0].getData("node"):null;
							// Rename device in device tree
							if(tmp != null && tmp.isDevice() && tmp.getDeviceObject() != null) {
								// Open device name dialog for selected devices
								GuiActions.getGuiActionsInstance().displayDeviceNameWindow(guiTree.getShell(), tmp.getDeviceObject());
							}

							// Rename devices group
							else if(tmp != null && !tmp.isDevice()) {
								// In client mode, a group can be renamed only with read-write
								// access.
								if(!al.nmpClientMode || (al.nmpClientMode && tmp.getAccessMode() == AclView.ACCESS_MODE_READ_WRITE)) {
									changeTreeItemDescription(ti[0]);
								}
							}
						}
					}
					else {
						// The warning text depends on whether edit rights exist, which separates
						// the missing-rights case from the locked-list case.
						String message = (ClientLoginManager.getInstance().getDeviceListEditRights())?al.bundle.getString("info.txt1149"):al.bundle.getString("info.txt1148");
						MsgBox.displayBox(guiTree.getShell(), SWT.ICON_WARNING | SWT.OK, al.bundle.getString("info.txt1150"), message);
					}
				}

				// = Delete devices or groups = //
				else if(e.keyCode == SWT.DEL) {
					boolean doIt = true;		// check for access rights

					if(al.nmpClientMode) {
						doIt = ClientLoginManager.getInstance().getDeviceListEditRights() && !DevicesList.getDevicesListInstance().isDeviceListLocked();
					}

					if(doIt) {
						// Get selected tree items
						TreeItem ti[] = guiTree.getSelection();
						boolean containsToDeleteNodes = false;

						for(TreeItem treeItem : ti) {
							// The delete prompt appears only if at least one selected item is not
							// a module item.
							if(treeItem.getData("parentDeviceNode") == null) containsToDeleteNodes = true;
						}

						if(ti != null && ti.length > 0 && containsToDeleteNodes) {
							int response = MsgBox.displayYesToAllQuestionBox(guiTree.getShell(), "", al.bundle.getString("info.txt253")+"\n"+al.bundle.getString("deleteDevices.deleteAllCopies"));

							if(response == MsgBox.YES || response == MsgBox.YES_TO_ALL) {
								// Answering "yes to all" passes true as the second argument of
								// deleteTreeItems.
								deleteTreeItems(ti, (response == MsgBox.YES_TO_ALL), true);
							}
						}
					}
					else {
						String message = (ClientLoginManager.getInstance().getDeviceListEditRights())?al.bundle.getString("info.txt1149"):al.bundle.getString("info.txt1148");
						MsgBox.displayBox(guiTree.getShell(), SWT.ICON_WARNING | SWT.OK, al.bundle.getString("info.txt1150"), message);
					}
				}

				else if(e.keyCode == SWT.ARROW_RIGHT) {
					TreeItem ti[] = guiTree.getSelection();
					if(ti != null && ti.length == 1 && ti[0] != null && ti[0].isDisposed() == false) {
						ti[0].setExpanded(true);
					}
				}

				else if(e.keyCode == SWT.ARROW_LEFT) {
					TreeItem ti[] = guiTree.getSelection();
					if(ti != null && ti.length == 1 && ti[0] != null && ti[0].isDisposed() == false) {
						ti[0].setExpanded(false);
					}
				}

				//  = copy = //
				else if(e.stateMask == SWT.CTRL && (e.keyCode == 99 || e.keyCode == 67)) {

					boolean doIt = true;		// check for access rights

					if(al.nmpClientMode) {
						doIt = ClientLoginManager.getInstance().getDeviceListEditRights() && !DevicesList.getDevicesListInstance().isDeviceListLocked();
					}

					if(doIt) {
						// Get selected tree items
						if(guiTree.getSelectionCount() > 0) {
							clipboardList.clear();

							ArrayList<TreeNode> nodes = getSelectedNodes(true, true);

							if(nodes != null) {
								for(TreeNode tmp : nodes) {
									// A node whose parent is also selected is skipped, because
									// copying the parent already carries the whole subtree. Only
									// read-write nodes reach the clipboard.
									if(!nodes.contains(tmp.getParentTreeNode())) {
										if(tmp.getAccessMode() == AclView.ACCESS_MODE_READ_WRITE) {
											clipboardList.add(tmp);
										}
									}
								}
							}

							// true makes the next paste copy the nodes, and false (set by cut)
							// makes it move them.
							copy[0] = true;
							guiTree.deselectAll();
						}
					}
					else {
						String message = (ClientLoginManager.getInstance().getDeviceListEditRights())?al.bundle.getString("info.txt1149"):al.bundle.getString("info.txt1148");
						MsgBox.displayBox(guiTree.getShell(), SWT.ICON_WARNING | SWT.OK, al.bundle.getString("info.txt1150"), message);
					}
				}

				//  = cut = //
				else if(e.stateMask == SWT.CTRL && (e.keyCode == 120 || e.keyCode == 88)) {

					boolean doIt = true;		// check for access rights

					if(al.nmpClientMode) {
						doIt = ClientLoginManager.getInstance().getDeviceListEditRights() && !DevicesList.getDevicesListInstance().isDeviceListLocked();
					}

					if(doIt) {
						// Get selected tree items
						if(guiTree.getSelectionCount() > 0) {
							clipboardList.clear();

							ArrayList<TreeItem> cutList = new ArrayList<TreeItem>();
							ArrayList<TreeNode> nodes = getSelectedNodes(true, true);

							if(nodes != null) {
								for(TreeNode tmp : nodes) {
									if(tmp.getParentTreeNode() != null) {
										if(!nodes.contains(tmp.getParentTreeNode())) {
											if(tmp.getAccessMode() == AclView.ACCESS_MODE_READ_WRITE) {
												clipboardList.add(tmp);
												cutList.add(tmp.getNodeTreeItem());
											}
										}
									}
									else {
										// Don't move where devices
										if(!tmp.getFlag(0)) {
											if(tmp.getAccessMode() == AclView.ACCESS_MODE_READ_WRITE) {
												clipboardList.add(tmp);
												cutList.add(tmp.getNodeTreeItem());
											}
										}
									}
								}
							}

							for(TreeItem treeItem : cutList) {
								if(treeItem != null && !treeItem.isDisposed()) {
									// Cut only disposes the items. The TreeNodes stay under their
									// old parent until a paste moves them, so without a paste they
									// just disappear from the view until the tree is rebuilt.
									treeItem.dispose();
								}
							}

							copy[0] = false;
							guiTree.deselectAll();
						}
					}
					else {
						String message = (ClientLoginManager.getInstance().getDeviceListEditRights())?al.bundle.getString("info.txt1149"):al.bundle.getString("info.txt1148");
						MsgBox.displayBox(guiTree.getShell(), SWT.ICON_WARNING | SWT.OK, al.bundle.getString("info.txt1150"), message);
					}
				}

				//  = paste = //
				else if(e.stateMask == SWT.CTRL && (e.keyCode == 118 || e.keyCode == 86)) {

					boolean doIt = true;		// check for access rights

					if(al.nmpClientMode) {
						doIt = ClientLoginManager.getInstance().getDeviceListEditRights() && !DevicesList.getDevicesListInstance().isDeviceListLocked();
					}

					if(doIt) {
						if(clipboardList.size() > 0) {
							TreeNode parentTreeNode = null;	 				  				// Parent tree node
							TreeNode parentTreeNode2 = null; 				  				// If paste over root node, change root node

							boolean pasteAllow1 = true;

							// Paste target: with exactly one selected item, that item's node.
							// Otherwise it is the root node with flag 0, which is selected so that
							// the refresh below can reach its item.
							if(guiTree.getSelectionCount() == 1) {
								parentTreeNode = (TreeNode)guiTree.getSelection()[0].getData("node");

								// Module items carry only "parentDeviceNode" and no "node", so
								// they are refused as paste targets.
								if(parentTreeNode == null && guiTree.getSelection()[0].getData("parentDeviceNode") != null) {
									pasteAllow1 = false;
								}
							}
							else {
								parentTreeNode = DevicesList.getDevicesListInstance().getLogicTree().getRootNodeWithFlag(0);
								selectTreeNode(parentTreeNode);
							}

							if(parentTreeNode != null && parentTreeNode.getAccessMode() != AclView.ACCESS_MODE_READ_WRITE) {
								pasteAllow1 = false;
							}

							if(pasteAllow1) {
								if(parentTreeNode == null || (parentTreeNode != null && !parentTreeNode.isDevice() && !parentTreeNode.isStackUnitDevice())) {
									for(int i=0; i<clipboardList.size(); i++) {
										TreeNode tmpTreeNode = clipboardList.get(i);

										if(!copy[0])  parentTreeNode2 = tmpTreeNode.moveNodeToNewParentNode(parentTreeNode);
										else parentTreeNode2 = tmpTreeNode.copyNodeToNewParentNode(parentTreeNode);
									}

									if(parentTreeNode != null) {
										// selectTreeNode above made the fallback root the
										// selection, so getSelection()[0] is always the paste
										// target here. Collapsing, clearing and resetting data and
										// item count makes the virtual tree ask for the children
										// again through SetData, this time with the updated child
										// list.
										guiTree.getSelection()[0].setExpanded(false);
										guiTree.getSelection()[0].removeAll();
										guiTree.getSelection()[0].setData(parentTreeNode.getChildNodes());
										guiTree.getSelection()[0].setItemCount(parentTreeNode.getChildNodesCount());
										guiTree.getSelection()[0].setExpanded(true);
									}
									else if(parentTreeNode == null && parentTreeNode2 != null) {
										// A null target pastes at root level. Only the node
										// returned for the last clipboard entry gets a new root
										// item here.
										TreeItem newRootItem = new TreeItem(guiTree, 0);

										if(parentTreeNode2.getChildNodesCount() > 0) {
											newRootItem.setData(parentTreeNode2.getChildNodes());
											newRootItem.setItemCount(parentTreeNode2.getChildNodes().size());
										}

										setupTreeItem(newRootItem, parentTreeNode2);
									}

									// The clipboard is emptied after one paste, so a single cut or
									// copy can be pasted only once.
									clipboardList.clear();

									// Update statistics table
									GuiApplicationMain.getGuiApplicationMainInstance().fillStatsTable(parentTreeNode, true);

									// Update unallocated elements window
									if(GuiApplicationMain.getGuiApplicationMainInstance().tm != null) {
										GuiApplicationMain.getGuiApplicationMainInstance().tm.updateUnallocatedElementsWindow();
									}
								}
							}
						}
					}
					else {
						String message = (ClientLoginManager.getInstance().getDeviceListEditRights())?al.bundle.getString("info.txt1149"):al.bundle.getString("info.txt1148");
						MsgBox.displayBox(guiTree.getShell(), SWT.ICON_WARNING | SWT.OK, al.bundle.getString("info.txt1150"), message);
					}
				}

				//  = production config script = //
				else if(e.keyCode == SWT.F6) {
					// The production config script runs only outside client mode and with a
					// production license.
					if(!al.nmpClientMode && Nmpv2LicenseManager.getLicenseManager().isModeProduction()) {
						TreeItem ti[] = guiTree.getSelection();
						if(ti != null && ti.length == 1) {
							TreeNode tmp = (ti[0].getData("parentDeviceNode") != null)?(TreeNode)ti[0].getData("parentDeviceNode"):(ti[0].getData("node") != null)?(TreeNode)ti[0].getData("node"):null;
							if(tmp != null && tmp.isDevice() && tmp.getDeviceObject() != null) {
								(new Production_CfgScriptExecutor(guiTree.getShell())).startProcedure(tmp.getDeviceObject());
							}
						}
					}
				}
			}
		});

		// DisposeListener for devices tree
		guiTree.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				// Stop tree timer
				stopTreeTimer();

				// Stop reminder timer
				stopReminderTimer();

				// Dispose tree images
				if(imageRegistry != null && imageRegistry.size() > 0) {
					// The keys are copied to an array before the images are disposed.
					Object keySet[] = imageRegistry.keySet().toArray();

					for(int i=0; i<keySet.length; i++) {
						if(imageRegistry.get(keySet[i]) != null && !imageRegistry.get(keySet[i]).isDisposed()) {
							imageRegistry.get(keySet[i]).dispose();
						}
					}
				}

				// Dispose tree font
				if(treeFont != null && !treeFont.isDisposed()) {
					treeFont.dispose();
				}
			}
		});

		// SelectionListener for devices tree
		guiTree.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Remove device alarm indication if selected
				if(e.item != null && e.item.getData("node") != null && ((TreeNode)e.item.getData("node")).isDevice()) {
					DeviceObject device = ((TreeNode)e.item.getData("node")).getDeviceObject();

					if(device != null && device.getAlarmIndicator()) {
						device.setAlarmIndicator(false);
						device.refreshTreeNodes(false, true);
					}
				}

				// Single selection on master nodes
				TreeItem[] ti = guiTree.getSelection();

				// Update GUI for device nodes
				if(ti != null && ti.length == 1 && ti[0] != null && ti[0].getData("node") != null && ti[0].getData("parentDeviceNode") == null && !((TreeNode)ti[0].getData("node")).isStackNodeDevice() && !((TreeNode)ti[0].getData("node")).isStackUnitDevice() && ((TreeNode)ti[0].getData("node")).isDevice()) {
					DeviceObject device = ((TreeNode)ti[0].getData("node")).getDeviceObject();

					if(device != null) {
						// Update statistics table
						GuiApplicationMain.getGuiApplicationMainInstance().fillStatsTable(((TreeNode)ti[0].getData("node")).getParentTreeNode(), false);

						// Update interface tab: "Interface"
						GuiApplicationMain.getGuiApplicationMainInstance().createTextTabs(device,-1,-1,-1,-1);

						// Update device view
						GuiApplicationMain.getGuiApplicationMainInstance().createDeviceVisualisation(device,-1,-1);

						// Update devices on map
						GuiApplicationMain.getGuiApplicationMainInstance().createMapInterface(((TreeNode)ti[0].getData("node")).getParentTreeNode());
					}
				}

				// Update GUI for device module nodes

				else if(ti != null && ti.length == 1 && ti[0] != null && ti[0].getData("parentDeviceNode") != null) {
					DeviceObject device = ((TreeNode)ti[0].getData("parentDeviceNode")).isDevice()?((TreeNode)ti[0].getData("parentDeviceNode")).getDeviceObject():null;

					// nodeId falls back to "parentNodeId" and rackId to "parentRackId". Each is -1
					// if neither key is set.
					int nodeId = (ti[0].getData("nodeId") != null)?((Integer)ti[0].getData("nodeId")).intValue():(ti[0].getData("parentNodeId") != null)?((Integer)ti[0].getData("parentNodeId")).intValue():-1;
					int rackId = (ti[0].getData("rackId") != null)?((Integer)ti[0].getData("rackId")).intValue():(ti[0].getData("parentRackId") != null)?((Integer)ti[0].getData("parentRackId")).intValue():-1;
					int slotId = (ti[0].getData("slotId") != null)?((Integer)ti[0].getData("slotId")).intValue():-1;

					// moduleType is read only when slotId is set, so every item that carries
					// "slotId" must also carry "moduleType".
					int moduleType = (slotId != -1)?((Integer)ti[0].getData("moduleType")).intValue():-1;

					// Update statistics table
					GuiApplicationMain.getGuiApplicationMainInstance().fillStatsTable(((TreeNode)ti[0].getData("parentDeviceNode")), false);

					if(device != null) {
						// Update interface tab: "Interface"
						GuiApplicationMain.getGuiApplicationMainInstance().createTextTabs(device, nodeId, rackId, slotId, moduleType);

						// Update device view
						GuiApplicationMain.getGuiApplicationMainInstance().createDeviceVisualisation(device, nodeId, rackId);
					}
				}

				// Update GUI for group nodes
				else if(ti != null && ti.length == 1 && ti[0] != null && ti[0].getData("node") != null && !((TreeNode)ti[0].getData("node")).isDevice()) {
					// Update statistics table
					GuiApplicationMain.getGuiApplicationMainInstance().fillStatsTable(((TreeNode)ti[0].getData("node")), false);

					// Update interface tab: "Interface"
					GuiApplicationMain.getGuiApplicationMainInstance().createTextTabs(null,-1,-1,-1,-1);

					// Update device view
					GuiApplicationMain.getGuiApplicationMainInstance().createDeviceVisualisation(null,-1,-1);

					// Update devices on map
					GuiApplicationMain.getGuiApplicationMainInstance().createMapInterface(((TreeNode)ti[0].getData("node")));
				}

				// Update GUI for multiselection
				else if(ti != null && ti.length > 1) {

					// Update statistics table and map
					TreeNode nearestParent = null;
					TreeNode tmpTreeNode = null;
					try {
						// Finds the nearest common ancestor of the selection. A device contributes
						// its parent group and a group contributes itself. Example: a device in
						// A/B plus group A/C gives B and C. B's chain is [B, A, …], C's chain is
						// walked up until A matches, so nearestParent becomes A.
						for(TreeItem treeItem : ti) {
							if(nearestParent == null) {
								// Get parent of first selected item
								nearestParent = (((TreeNode)treeItem.getData("node")).isDevice())?((TreeNode)treeItem.getData("node")).getParentTreeNode():(TreeNode)treeItem.getData("node");
							}
							else {
								tmpTreeNode = (((TreeNode)treeItem.getData("node")).isDevice())?((TreeNode)treeItem.getData("node")).getParentTreeNode():(TreeNode)treeItem.getData("node");

								if(!tmpTreeNode.equals(nearestParent)) {
									// Search for first matching parent node
									ArrayList<TreeNode> parentList = new ArrayList<TreeNode>();

									tmpTreeNode = nearestParent;
									while(tmpTreeNode != null) {
										parentList.add(tmpTreeNode);
										tmpTreeNode = tmpTreeNode.getParentTreeNode();
									}

									tmpTreeNode = (((TreeNode)treeItem.getData("node")).isDevice())?((TreeNode)treeItem.getData("node")).getParentTreeNode():(TreeNode)treeItem.getData("node");
									while(tmpTreeNode != null) {
										if(parentList.contains(tmpTreeNode)) {
											nearestParent = tmpTreeNode;
											break;
										}
										tmpTreeNode = tmpTreeNode.getParentTreeNode();
									}
								}
							}
						}
					}
					catch (Exception ex) {

					}

					// Update statistics table
					GuiApplicationMain.getGuiApplicationMainInstance().fillStatsTable(nearestParent, false);

					// Update interface tab: "Interface"
					GuiApplicationMain.getGuiApplicationMainInstance().createTextTabs(null,-1,-1,-1,-1);

					// Update device view
					GuiApplicationMain.getGuiApplicationMainInstance().createDeviceVisualisation(null,-1,-1);

					// Update devices on map
					GuiApplicationMain.getGuiApplicationMainInstance().createMapInterface(null);
				}

				// Without selection
				else {
					// Update statistics table
					GuiApplicationMain.getGuiApplicationMainInstance().fillStatsTable(null, false);

					// Update interface tab: "Interface"
					GuiApplicationMain.getGuiApplicationMainInstance().createTextTabs(null,-1,-1,-1,-1);

					// Update device view
					GuiApplicationMain.getGuiApplicationMainInstance().createDeviceVisualisation(null,-1,-1);

					// Update devices on map
					GuiApplicationMain.getGuiApplicationMainInstance().createMapInterface(null);
				}

				// Update GUI
				NetworkElementManagerPerspectiveController.getNetworkElementManagerPerspectiveController().updatePerspectiveParts();

				// Enable force device poll menu item in NMP Client if only one device node is selected
				if(al.nmpClientMode) {
					// Force poll is enabled only when exactly one item is selected and it resolves
					// to exactly one node.
					NetworkElementManagerPerspectiveController.getNetworkElementManagerPerspectiveController().updateForcePollItem((getTreeItemSelectionCount() == 1 && getSelectedNodes(false, true).size() == 1));
				}
			}
		});

		guiTree.addTreeListener(new TreeListener() {
			public void treeExpanded(TreeEvent e) {	// Update GUI for expanded nodes
				// Mirrors the widget's expanded state into the TreeNode. Group items also get
				// their look refreshed.
				if(((TreeItem)e.item).getData("node") != null) {
					((TreeNode)((TreeItem)e.item).getData("node")).setExpanded(true);
					if(!((TreeNode)((TreeItem)e.item).getData("node")).isDevice()) {
						setTreeItemLook(((TreeItem)e.item));
					}
				}
			}
			public void treeCollapsed(TreeEvent e) { // Update GUI for collapsed nodes
				if(((TreeItem)e.item).getData("node") != null) {
					((TreeNode)((TreeItem)e.item).getData("node")).setExpanded(false);
					if(!((TreeNode)((TreeItem)e.item).getData("node")).isDevice()) {
						setTreeItemLook(((TreeItem)e.item));
					}
				}
			}
		});

		guiTree.addMenuDetectListener(new MenuDetectListener() {
			public void menuDetected(MenuDetectEvent e) {

				// Dispose menu for tree
				if(guiTree.getMenu() != null) {
					// The menu is rebuilt on every right click, so the previous one is disposed
					// first.
					guiTree.getMenu().dispose();
				}

				// Set tree menu to "null"
				guiTree.setMenu(null);

				Point point = guiTree.toControl(new Point(e.x, e.y));

				// Get selected tree item
				TreeItem item = guiTree.getItem(point);

				// A right click on empty space clears the selection and fires Selection with a
				// null event item. widgetSelected then resets all panes through its no-selection
				// branch.
				if(item == null) {
					guiTree.deselectAll();
					guiTree.notifyListeners(SWT.Selection, null);
				}

				// Get selected tree item
				TreeItem ti[] = guiTree.getSelection();

				// Add/remove menu for single selection
				if(ti.length == 1) {
					guiTree.setMenu(addTreeMenu(false, false, 8, (TreeNode)ti[0].getData("node"), null));
				}

				// Add/remove menu for multiselection
				else {
					guiTree.setMenu(addTreeMenu(false, false, 8, null, null));
				}
			}
		});

		// Drag & drop functionality
		guiTree.addDragDetectListener(new DragDetectListener() {
			public void dragDetected(DragDetectEvent e) {
				// Holding Ctrl when the drag starts turns the drop into a copy instead of a move.
				if((e.stateMask & SWT.CTRL) != 0) {
					drag_copy[0] = true;
				}
				else {
					drag_copy[0] = false;
				}
			}
		});

		// Add mouse listener
		guiTree.addMouseListener(new MouseListener() {
			public void mouseUp(MouseEvent e) {

			}

			public void mouseDown(MouseEvent e) {

			}

			public void mouseDoubleClick(MouseEvent e) {
				// Poll devices
				TreeItem[] ti = guiTree.getSelection();
				if(ti != null && ti.length == 1) {
					for(int i=0; i<ti.length; i++) {
						TreeNode tmp = (ti[i].getData("parentDeviceNode") != null)?(TreeNode)ti[i].getData("parentDeviceNode"):(ti[i].getData("node") != null)?(TreeNode)ti[i].getData("node"):null;
						if(tmp != null && tmp.isDevice() && tmp.getDeviceObject() != null) {
							GuiActions.getGuiActionsInstance().devicePollRequest(tmp.getDeviceObject(),true,false);
						}
					}
				}
			}
		});

		// Add drag listener to tree
		Transfer[] types = new Transfer[] { TextTransfer.getInstance() };
		int operations = DND.DROP_MOVE | DND.DROP_COPY;

		final DragSource source = new DragSource(guiTree, operations);
		source.setTransfer(types);

		source.addDragListener(new DragSourceListener() {
			public void dragStart(DragSourceEvent event) {
				TreeItem selection[] = guiTree.getSelection();

				if(selection.length > 0) {
					boolean doIt = true;		// check for access rights

					if(al.nmpClientMode) {
						doIt = ClientLoginManager.getInstance().getDeviceListEditRights() && !DevicesList.getDevicesListInstance().isDeviceListLocked();
					}

					// Check Acesss mode
					if(doIt) {
						// In client mode, only a single-item drag is checked against NO_ACCESS
						// here. For multiple items, dragSetData keeps only read-write nodes.
						if(al.nmpClientMode && selection.length == 1 && selection[0].getData("node") != null) {
							if(((TreeNode)selection[0].getData("node")).getAccessMode() == AclView.ACCESS_MODE_NO_ACCESS) {
								doIt = false;
							}
						}
					}

					if(doIt) {
						event.doit = true;
						// Starting a drag empties clipboardList, so any pending Ctrl+C or Ctrl+X
						// content is lost. dragSetData only appends, so it depends on this clear.
						clipboardList.clear();
						clipboardItemList.clear();
					} else {
						event.doit = false;		// Cancel drag and drop
					}

				} else {
					event.doit = false;
				}
			}

			public void dragSetData(DragSourceEvent event) {
				// The transferred text is only a fixed marker. drop checks just that data is
				// present and takes the real payload from clipboardList. A foreign text drop with
				// an empty clipboardList is rejected by the size check.
				event.data = "drag&drop";

				// Get selected tree items
				ArrayList<TreeNode> nodes = getSelectedNodes(true, true);

				if(nodes != null) {
					for(TreeNode tmp : nodes) {
						if(tmp.getParentTreeNode() != null) {
							if(!nodes.contains(tmp.getParentTreeNode())) {
								if(tmp.getAccessMode() == AclView.ACCESS_MODE_READ_WRITE) {
									clipboardList.add(tmp);
									clipboardItemList.add(tmp.getNodeTreeItem());
								}
							}
						}
						else {
							// Don't move where devices
							if(!tmp.getFlag(0)) {
								if(tmp.getAccessMode() == AclView.ACCESS_MODE_READ_WRITE) {
									clipboardList.add(tmp);
									clipboardItemList.add(tmp.getNodeTreeItem());
								}
							}
						}
					}
				}
			}

			public void dragFinished(DragSourceEvent event) {
				// Source items are disposed only for a move. A copy leaves them in place, and the
				// moved nodes appear under the drop target after its rebuild.
				if (event.detail == DND.DROP_MOVE) {
					for(int i=0; i<clipboardItemList.size(); i++) {
						if(clipboardItemList.get(i) != null && clipboardItemList.get(i).isDisposed() == false) {
							clipboardItemList.get(i).dispose();
						}
					}
				}
				drag_copy[0] = false;
				clipboardItemList.clear();
				// Expand root items
				expandRootItems();
			}
		});

		// Add drop listener to tree
		final DropTarget target = new DropTarget(guiTree, operations);
		target.setTransfer(types);

		target.addDropListener(new DropTargetAdapter() {
			public void dragOver(DropTargetEvent event) {
				// The "expTreeOnDragOver" config entry must be present. A value of "1" expands
				// groups while hovering over them.
				String expTreeOnDragOver = (String)al.getApplicationConfigData().get("expTreeOnDragOver");

				if(expTreeOnDragOver.equals("1")) {
					event.feedback = DND.FEEDBACK_EXPAND | DND.FEEDBACK_SCROLL;
				}
				else {
					event.feedback = DND.FEEDBACK_SCROLL;
				}

				if(event.item != null) {
					// Only read-write groups accept a drop. Devices, module items and blank space
					// get DROP_NONE.
					if(((TreeItem)event.item).getData("node") != null && !((TreeNode)((TreeItem)event.item).getData("node")).isDevice()) {
						if(((TreeNode)((TreeItem)event.item).getData("node")).getAccessMode() == AclView.ACCESS_MODE_READ_WRITE) {
							event.feedback |= DND.FEEDBACK_SELECT;
							event.detail = (drag_copy[0])?DND.DROP_COPY:DND.DROP_MOVE;
						}
						else {
							event.feedback |= DND.FEEDBACK_NONE;
							event.detail = DND.DROP_NONE;
						}
					}
					else {
						event.feedback |= DND.FEEDBACK_NONE;
						event.detail = DND.DROP_NONE;
					}
				} else {
					event.detail = DND.DROP_NONE;
				}
			}

			public void drop(DropTargetEvent event) {
				TreeItem dropParentTreeItem = null;

				TreeNode dropParentTreeNode = null;
				TreeNode parentTreeNode = null; 			// Moved node

				if(event.item != null) {
					dropParentTreeItem = (TreeItem)event.item;
					dropParentTreeNode = (TreeNode)dropParentTreeItem.getData("node");
				}

				// Drop master devices, no moving into devices
				if(event.data != null && clipboardList != null && clipboardList.size() != 0 && (dropParentTreeNode == null || !dropParentTreeNode.isDevice())) {
					for(int i=0; i<clipboardList.size(); i++) {
						TreeNode tmp = clipboardList.get(i);
						// Avoid recursive tree on move operation
						if(event.detail == DND.DROP_MOVE && dropParentTreeNode != null && (tmp == dropParentTreeNode ||
								dropParentTreeNode == tmp.getParentTreeNode() ||
								tmp == dropParentTreeNode.getTopRootNode() ||
								tmp.isRootNode(dropParentTreeNode))) {
							event.detail = DND.DROP_NONE;
							clipboardList.clear();
							clipboardItemList.clear();
							return;
						}
					}

					// Avoid drop on node which isn't group
					if(dropParentTreeNode != null && dropParentTreeNode.isDevice()) {
						event.detail = DND.DROP_NONE;
						return;
					}

					// There was tree item in clipboard
					for(int i=0; i<clipboardList.size(); i++) {
						TreeNode tmp = clipboardList.get(i);

						// There was move operation
						if(event.detail == DND.DROP_MOVE) {
							// Avoid recursive tree
							if(dropParentTreeNode != null && (tmp == dropParentTreeNode ||
									dropParentTreeNode == tmp.getParentTreeNode() ||
									tmp == dropParentTreeNode.getTopRootNode() ||
									tmp.isRootNode(dropParentTreeNode))) {
								parentTreeNode = tmp;
								// A nulled entry is skipped by dragFinished, so the source item of
								// a node that was not moved stays in the tree. Entries in
								// clipboardList and clipboardItemList share the same index because
								// dragSetData adds them in pairs.
								clipboardItemList.set(i, null);
							}
							else parentTreeNode = tmp.moveNodeToNewParentNode(dropParentTreeNode);
						}

						// There was copy operation
						else {
							parentTreeNode = tmp.copyNodeToNewParentNode(dropParentTreeNode);
						}
					}

					// Expand new parent node
					if(dropParentTreeNode != null) {
						// Same rebuild as after paste: collapse, drop the old child items, install
						// the updated child list and count, then expand so SetData fills the
						// children again.
						dropParentTreeItem.setExpanded(false);
						dropParentTreeItem.removeAll();
						dropParentTreeItem.setData(dropParentTreeNode.getChildNodes());
						dropParentTreeItem.setItemCount(dropParentTreeNode.getChildNodesCount());
						dropParentTreeItem.setExpanded(true);

						setupTreeItem(dropParentTreeItem, dropParentTreeNode);

						// Select new drop place
						selectTreeNode(dropParentTreeNode);
					}
					// Expand root node
					else if(dropParentTreeNode == null && parentTreeNode != null) {
						TreeItem newRootItem = new TreeItem(guiTree, 0);

						if(parentTreeNode.getChildNodesCount() > 0) {
							newRootItem.setData(parentTreeNode.getChildNodes());
							newRootItem.setItemCount(parentTreeNode.getChildNodes().size());
						}

						setupTreeItem(newRootItem, parentTreeNode);
					}

					// clipboardItemList is kept until dragFinished, which disposes the moved
					// source items.
					clipboardList.clear();
				}
				else event.detail = DND.DROP_NONE;
			}
		});
	}

}
