package com.selvevio.gui;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesLogicTree.TreeNode;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.lmmpProcessor.Lmmp;
import com.selvevio.lmmpProcessor.LmmpMsg;
import java.util.Arrays;
import java.util.HashMap;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Renders TreeNode instances into the SWT tree. Each item carries its node under the data key
 * "node", plus id keys ("nodeId", "rackId", "slotId", "parentNodeId", "parentDeviceNode") that
 * other code reads back. Methods without "Exec" touch widgets directly, so SWT requires them to
 * run on the UI thread.
 */
public class DevicesGuiTree {

	private ApplicationLogic al = null;
	private Tree guiTree = null;
	private HashMap<String,Image > imageRegistry=null;

	/**
	 * Sets up the given tree item. The data elements "node" and "alarmColor" 
	 * are used to set the properties for the tree item.
	 * 
	 * @param item					The tree item
	 * @param treeNode				The TreeNode instance linked to the given item
	 */
	public void setupTreeItem(TreeItem item, TreeNode treeNode) {
		if (item != null && treeNode != null) {
			// Link the node to its item first, so later refreshes that start from the node can
			// find this item.
			treeNode.setNodeTreeItem(item);

			item.setData("node", treeNode);
			item.setData("alarmColor", Boolean.valueOf(false));

			// Stack node items carry the same keys that setupStackedNodeItem writes. Items then
			// read the same whichever path created them.
			if (treeNode.isStackNodeDevice() && treeNode.getParentTreeNode() != null) {
				item.setData("nodeId", Integer.valueOf(treeNode.getNodeId()));
				item.setData("parentDeviceNode", treeNode.getParentTreeNode());
			}
			// A rack unit needs both a parent and a grandparent: "parentDeviceNode" is the
			// grandparent (the stacked device), not the direct parent.
			if (treeNode.isStackUnitDevice() && treeNode.getParentTreeNode() != null
			&& treeNode.getParentTreeNode().getParentTreeNode() != null) {
				item.setData("parentNodeId", Integer.valueOf(treeNode.getParentTreeNode().getNodeId()));
				item.setData("rackId", Integer.valueOf(treeNode.getRackUnitId()));
				item.setData("parentDeviceNode", treeNode.getParentTreeNode().getParentTreeNode());
			}

			// Applies the look before restoring the expansion state. setTreeItemLook may remove
			// the children of a stacked device.
			setTreeItemLook(item);

			item.setExpanded(treeNode.isExpanded());

			if (treeNode.isStackUnitDevice() && treeNode.getParentTreeNode() != null
			&& treeNode.getParentTreeNode().getParentTreeNode() != null) {
				// Rebuilds the module (slot) children of the unit. This does nothing unless the
				// grandparent is a device with flag 4 set.
				refreshRackUnitModuleTreeItems(
						treeNode.getParentTreeNode().getParentTreeNode(),
						treeNode.getParentTreeNode(),
						treeNode);
			}
		}
	}

	/**
	 * Expands the root items of the Device-List
	 */
	public void expandRootItems() {
		// guiTree is used without a null check here, so it must already be set.
		TreeItem[] rootItems = guiTree.getItems();
		for (int i = 0; i < rootItems.length; i++) {
			rootItems[i].toString();
			// Only non-device root items get their expansion restored; device roots keep their
			// current state.
			if (rootItems[i].getData("node") != null && 
					!((TreeNode) rootItems[i].getData("node")).isDevice()
					) {
				rootItems[i].setExpanded(((TreeNode) rootItems[i].getData("node")).isExpanded());
			}
		}
	}

	/**
	 * Sets up the look of the given tree item. A synchronization with the UI-thread by using Display.syncExec
	 * is available by this method.
	 * 
	 * @param item					The tree item
	 */
	public void setTreeItemLook(final TreeItem item) {
		if (guiTree != null && !guiTree.isDisposed() && item != null) {

			// syncExec blocks the caller until the UI thread has run this. When already on the UI
			// thread it runs at once.
			guiTree.getDisplay().syncExec(new Runnable()
			{
				public void run() {
					// Checked again inside run, because the item may be disposed between
					// scheduling and execution.
					if (item != null && !item.isDisposed() && item.getData("node") != null) {
						TreeNode treeNode = (TreeNode) item.getData("node");

						// A device with flag 4, a known type (not -1) and a type other than
						// LMMP_DEVICE loses its stack children in both the model and the tree.
						if (treeNode.isDevice() && treeNode.getFlag(4)
								&& treeNode.getDeviceObject() != null && 
								treeNode.getDeviceObject().getDeviceType() != -1 &&
								treeNode.getDeviceObject().getDeviceType() != DeviceTypeAndStatus.LMMP_DEVICE) {
							treeNode.clearStackNode();
							item.removeAll();
						}

						item.setText(getTreeItemText(treeNode));
						item.setImage(getTreeItemImage(treeNode));
						item.setBackground(guiTree.getDisplay().getSystemColor(getTreeItemBackground(treeNode)));
						item.setForeground(guiTree.getDisplay().getSystemColor(getTreeItemForeground(treeNode)));
					}
				}
			});
		}
	}

	/**
	 * Sets up the tree items alarm counter text.  A synchronization with the UI-thread by using Display.syncExec
	 * is available by this method.
	 * 
	 * @param item					The tree item
	 */
	public void setTreeItemAlarmCounter(final TreeItem item) {
		if (guiTree != null && !guiTree.isDisposed() && item != null) {

			guiTree.getDisplay().syncExec(new Runnable()
			{
				public void run() {
					if (item != null && !item.isDisposed() && item.getData("node") != null) {
						TreeNode treeNode = (TreeNode) item.getData("node");
						item.setText(getTreeItemText(treeNode));
						// Also refreshes the image, unlike setTreeItemAlarmCounter_noSync, which
						// sets only the text.
						item.setImage(getTreeItemImage(treeNode));
					}
				}
			});
		}
	}

	/**
	 * Same as setTreeItemLook without the thread hop. The caller must be on the UI thread and pass
	 * a non-null treeNode, which is used unchecked.
	 */
	public void setTreeItemLook_noSync(final TreeItem item, final TreeNode treeNode) {
		if (guiTree != null && !guiTree.isDisposed() && item != null && !item.isDisposed()) {

			if (treeNode.isDevice() && treeNode.getFlag(4)
					&& treeNode.getDeviceObject() != null && 
					treeNode.getDeviceObject().getDeviceType() != -1 &&
					treeNode.getDeviceObject().getDeviceType() != DeviceTypeAndStatus.LMMP_DEVICE) {
				treeNode.clearStackNode();
				item.removeAll();
			}

			item.setText(getTreeItemText(treeNode));
			item.setImage(getTreeItemImage(treeNode));
			item.setBackground(guiTree.getDisplay().getSystemColor(getTreeItemBackground(treeNode)));
			item.setForeground(guiTree.getDisplay().getSystemColor(getTreeItemForeground(treeNode)));
		}
	}
	public void setTreeItemAlarmCounter_noSync(final TreeItem item, final TreeNode treeNode) {
		if (guiTree != null && !guiTree.isDisposed() && item != null && !item.isDisposed()) {
			item.setText(getTreeItemText(treeNode));
		}
	}

	/**
	 * This method should be used when setting up a node link tree item under a device tree node.
	 * 
	 * @param stackDeviceTreeNode			TreeNode of a stacked instance
	 * @param stackDeviceNodeTreeNode		TreeNode of a stack node instance
	 */
	public void setupStackedNodeItem(final TreeNode stackDeviceTreeNode, final TreeNode stackDeviceNodeTreeNode) {
		if (guiTree != null && !guiTree.isDisposed()) {
			guiTree.getDisplay().syncExec(new Runnable()
			{
				public void run() {

					// The parent item is looked up on the UI thread so that its disposal state is
					// current.
					TreeItem stackDeviceTreeItem = stackDeviceTreeNode != null ? stackDeviceTreeNode.getNodeTreeItem() : null;
					if (stackDeviceTreeItem != null && !stackDeviceTreeItem.isDisposed() && stackDeviceNodeTreeNode != null) {
						TreeItem nodeItem = new TreeItem(stackDeviceTreeItem, SWT.NONE);
						nodeItem.setText(stackDeviceNodeTreeNode.getTreeNodeName());
						nodeItem.setData("nodeId", Integer.valueOf(stackDeviceNodeTreeNode.getNodeId()));
						nodeItem.setData("parentDeviceNode", stackDeviceTreeNode);
						nodeItem.setData("node", stackDeviceNodeTreeNode);
						nodeItem.setData("alarmColor", Boolean.valueOf(false));
						nodeItem.setData("statusColor", Integer.valueOf(0));

						stackDeviceNodeTreeNode.setNodeTreeItem(nodeItem);
						stackDeviceNodeTreeNode.refreshNodeTreeItemLook(false);
					}
				}
			});
		}
	}

	/**
	 * This method should be used when setting up a rack node link tree item under a sub node tree node.
	 * 
	 * @param stackDeviceNodeTreeNode		TreeNode of a stack node instance
	 * @param stackDeviceUnitTreeNode		TreeNode of a stack rack unit instance
	 */
	public void setupStackedRackUnitItem(final TreeNode stackDeviceNodeTreeNode, final TreeNode stackDeviceUnitTreeNode) {
		if (guiTree != null && !guiTree.isDisposed()) {
			guiTree.getDisplay().syncExec(new Runnable()
			{
				public void run() {

					TreeItem stackDeviceNodeTreeItem = stackDeviceNodeTreeNode != null ? stackDeviceNodeTreeNode.getNodeTreeItem() : null;
					if (stackDeviceNodeTreeItem != null && !stackDeviceNodeTreeItem.isDisposed() && stackDeviceUnitTreeNode != null) {
						TreeItem rackItem = new TreeItem(stackDeviceNodeTreeItem, SWT.NONE);
						rackItem.setText(stackDeviceUnitTreeNode.getTreeNodeName());

						rackItem.setData("rackId", Integer.valueOf(stackDeviceUnitTreeNode.getRackUnitId()));
						rackItem.setData("parentNodeId", Integer.valueOf(stackDeviceNodeTreeNode.getNodeId()));
						// The unit's "parentDeviceNode" is the node's parent, matching the
						// grandparent set in setupTreeItem.
						rackItem.setData("parentDeviceNode", stackDeviceNodeTreeNode.getParentTreeNode());
						rackItem.setData("node", stackDeviceUnitTreeNode);
						rackItem.setData("alarmColor", Boolean.valueOf(false));
						rackItem.setData("statusColor", Integer.valueOf(0));

						stackDeviceUnitTreeNode.setNodeTreeItem(rackItem);
						stackDeviceUnitTreeNode.refreshNodeTreeItemLook(false);
					}
				}
			});
		}
	}

	/**
	 * Refreshes the module sub-items under the tree item of the specified rack unit tree node.
	 * 
	 * @param stackDeviceTreeNode			TreeNode of a stacked instance
	 * 
	 * @param stackDeviceNodeTreeNode		TreeNode of a stack node instance
	 * @param stackDeviceUnitTreeNode		TreeNode of a stack rack unit instance
	 */
	public void refreshRackUnitModuleTreeItems(
			final TreeNode stackDeviceTreeNode, 
			final TreeNode stackDeviceNodeTreeNode,
			final TreeNode stackDeviceUnitTreeNode) {

		// The if has no braces, so only the syncExec call is conditional.
		if (guiTree != null && !guiTree.isDisposed()
				&& stackDeviceTreeNode != null && stackDeviceTreeNode.isDevice()
				&& stackDeviceTreeNode.getFlag(4)
				&& stackDeviceNodeTreeNode != null && stackDeviceUnitTreeNode != null)
			guiTree.getDisplay().syncExec(new Runnable()
			{
				public void run()
				{
					if (guiTree != null && !guiTree.isDisposed()) {
						String previousSelection = null;

						// Saves the selected text before removeAll disposes the slot items. The
						// selection is matched again by text after the rebuild; if several slots
						// share a text, the last one wins.
						TreeItem[] treeSelection = guiTree.getSelection();
						if (treeSelection != null && treeSelection.length == 1 && treeSelection[0] != null && !treeSelection[0].isDisposed()) {
							TreeItem currentSelection = (TreeItem) treeSelection[0];
							previousSelection = currentSelection.getText();
						}

						TreeItem stackDeviceUnitTreeItem = 
							stackDeviceUnitTreeNode != null ? stackDeviceUnitTreeNode.getNodeTreeItem() : null;

							if (stackDeviceUnitTreeItem != null && !stackDeviceUnitTreeItem.isDisposed()
									&& stackDeviceUnitTreeNode.isStackUnitDevice()) {

								DeviceObject teraMileDevice = stackDeviceTreeNode.getDeviceObject();

								if (teraMileDevice != null && 
										teraMileDevice.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE
										&& teraMileDevice.getTeraMileDeviceData() != null) {

									// Children are cleared only for an LMMP_DEVICE with data.
									// Otherwise the existing children stay untouched.
									stackDeviceUnitTreeItem.removeAll();

									// Nested maps run node id -> rack id -> slot id -> message key
									// -> LmmpMsg.
									HashMap<Integer,HashMap<Integer, HashMap<Integer, HashMap<Integer , LmmpMsg>>>> nodes = teraMileDevice.getTeraMileDeviceData(); 
									if (nodes != null && nodes.containsKey(stackDeviceNodeTreeNode.getNodeId())) {

										HashMap<Integer, HashMap<Integer, HashMap<Integer , LmmpMsg>>> racks = nodes.get(stackDeviceNodeTreeNode.getNodeId());
										if (racks != null && racks.containsKey(stackDeviceUnitTreeNode.getRackUnitId())) {

											HashMap<Integer, HashMap<Integer , LmmpMsg>> rack = racks.get(stackDeviceUnitTreeNode.getRackUnitId());

											if (rack != null) {
												TreeItem treeItemToSelect = null;

												Object[] slotsKeySet = rack.keySet().toArray();
												// The keys are Integer, so slots appear in ascending
												// numeric order.
												Arrays.sort(slotsKeySet);
												for (Object slotId : slotsKeySet) {

													int moduleType = -1;
													String moduleStatusIndicator = null;

													HashMap<Integer, LmmpMsg> slotData = rack.get(slotId);
													// A slot is listed only when its map holds key -1.
													// Without key 26 it still appears, with module type
													// -1 and no indicator image.
													if (slotData.containsKey(-1)) {

														if (slotData.containsKey(26)) {

															// Byte 1 gives the module type and byte 3 the LED
															// bits. Priority is 8, then 2, then 4, then 1. For
															// example, ledStatus 6 (2|4) shows red, 9 shows
															// gray, and 0 shows no image.
															moduleType = slotData.get(26).getBit8At(1);
															int ledStatus = slotData.get(26).getBit8At(3);

															// LED indicator may use following bit masks (1,2,4 and 8)
															if ((ledStatus & 8) != 0)
																moduleStatusIndicator = "indicator_gray.gif";
															else if ((ledStatus & 2) != 0)
																moduleStatusIndicator = "indicator_red.gif";
															else if ((ledStatus & 4) != 0)
																moduleStatusIndicator = "indicator_yellow.gif";
															else if ((ledStatus & 1) != 0)
																moduleStatusIndicator = "indicator_green.gif";

														}		
														TreeItem slotItem = new TreeItem(stackDeviceUnitTreeItem, SWT.NONE);
														// al and imageRegistry are dereferenced here without
														// checks, so both must be set before modules are
														// built.
														slotItem.setText(al.bundle.getString("slot") +" " + slotId + " - " + 
																Lmmp.resolveModuleName(moduleType, true));

														slotItem.setImage(moduleStatusIndicator != null ? imageRegistry.get(moduleStatusIndicator) : null);

														slotItem.setData("slotId", slotId);
														slotItem.setData("moduleType", Integer.valueOf(moduleType));
														slotItem.setData("parentRackId", Integer.valueOf(stackDeviceUnitTreeNode.getRackUnitId()));
														slotItem.setData("parentNodeId", Integer.valueOf(stackDeviceNodeTreeNode.getNodeId()));
														slotItem.setData("parentDeviceNode", stackDeviceTreeNode);

														if (previousSelection != null && !previousSelection.equals(null) && slotItem.getText().equals(previousSelection))
															treeItemToSelect = slotItem; 
													}
												}

												// The expansion state comes back from the model
												// after the rebuild, because removeAll does not keep
												// it.
												stackDeviceUnitTreeItem.setExpanded(stackDeviceUnitTreeNode.isExpanded());

												// When no slot matched the old selection and nothing
												// is selected, the unit item is selected instead.
												if (treeItemToSelect != null && !treeItemToSelect.isDisposed()) {
													guiTree.select(treeItemToSelect);
												}
												else if (guiTree.getSelectionCount() == 0 && 
														stackDeviceUnitTreeItem != null && !stackDeviceUnitTreeItem.isDisposed())
													guiTree.select(stackDeviceUnitTreeItem);

												if (stackDeviceUnitTreeItem != null && !stackDeviceUnitTreeItem.isDisposed()) {

													// Status is computed at three levels: (node, unit)
													// for the unit, (node, -1) for the node, and (-1,
													// -1) for the whole device. 5 maps to green, 7 to
													// yellow and 3 to red. Any other value keeps the
													// default key.
													int status = teraMileDevice.calculateTeraMileDeviceStatus(stackDeviceNodeTreeNode.getNodeId(), 
															stackDeviceUnitTreeNode.getRackUnitId());

													String status_key = "device.png";

													if (status == 5)
														status_key = "device_green.png";
													else 
														if (status == 7)
															status_key = "device_yellow.png";
														else
															if (status == 3)
																status_key = "device_red.png";

													stackDeviceUnitTreeItem.setImage(
															imageRegistry.get(status_key));
												}

												if (stackDeviceNodeTreeNode.getNodeTreeItem() != null && !stackDeviceNodeTreeNode.getNodeTreeItem().isDisposed()) {

													int status = teraMileDevice.calculateTeraMileDeviceStatus(stackDeviceNodeTreeNode.getNodeId(), -1);

													String status_key = "device.png";

													if (status == 5)
														status_key = "device_green.png";
													else 
														if (status == 7)
															status_key = "device_yellow.png";
														else
															if (status == 3)
																status_key = "device_red.png";

													stackDeviceNodeTreeNode.getNodeTreeItem().setImage(
															imageRegistry.get(status_key));
												}

												if (stackDeviceTreeNode.getNodeTreeItem() != null && !stackDeviceTreeNode.getNodeTreeItem().isDisposed()) {

													int status = teraMileDevice.calculateTeraMileDeviceStatus(-1, -1);

													String status_key = "device_stack_ok.png";

													if (status == 5)
														status_key = "device_stack_ok_green.png";
													else 
														if (status == 7)
															status_key = "device_stack_ok_yellow.png";
														else
															if (status == 3)
																status_key = "device_stack_ok_red.png";

													stackDeviceTreeNode.getNodeTreeItem().setImage(
															imageRegistry.get(status_key));
												}
											}
										}
									}
								}
							}
					}
				}
			});
	}

	/**
	 * Sets the LED indicator of a single module and refreshes the status images of its rack unit,
	 * its node and the whole device.
	 * 
	 * @param stackDeviceTreeNode			TreeNode of a stacked instance
	 * @param nodeId						NodeId where the LED status is available
	 * @param unitId						Rack unitId where the LED status is available
	 * @param slotId						Slot Id of the module witch LED status is available
	 * @param ledMsg						Lmmp LedMessage	
	 */
	public void refreshRackUnitModuleTreeItemIndicator(final TreeNode stackDeviceTreeNode, 
			final int nodeId, final int unitId, final int slotId, final LmmpMsg ledMsg) {

		if (guiTree != null && !guiTree.isDisposed()
				&& stackDeviceTreeNode != null && stackDeviceTreeNode.isDevice()
				&& stackDeviceTreeNode.getFlag(4))

			guiTree.getDisplay().asyncExec(new Runnable() {
				public void run() {

					TreeItem stackDeviceTreeItem = stackDeviceTreeNode.getNodeTreeItem();

					if (stackDeviceTreeItem != null && !stackDeviceTreeItem.isDisposed()) {

						for (TreeItem nodeTi : stackDeviceTreeItem.getItems()) {

							if (nodeTi != null && !nodeTi.isDisposed() && nodeTi.getData("nodeId") != null
									&& (Integer) nodeTi.getData("nodeId") == nodeId) {

								for (TreeItem unitTi : nodeTi.getItems()) {

									if (unitTi != null && !unitTi.isDisposed() && unitTi.getData("rackId") != null
											&& (Integer) unitTi.getData("rackId") == unitId) {

										for (TreeItem moduleTi : unitTi.getItems()) {
											// The "slotId" data holds the Integer key stored when
											// the slot item was built, so the cast works, and !=
											// compares values.
											if (moduleTi == null || moduleTi.isDisposed() || moduleTi.getData("slotId") == null || (Integer) moduleTi.getData("slotId") != slotId) 
												continue;
											else {
												String moduleStatusIndicator = null;
												int moduleType = ledMsg.getBit8At(1);
												int ledStatus = ledMsg.getBit8At(3);

												// LED indicator may use following bit masks (1,2,4 and 8)
												if ((ledStatus & 8) != 0)
													moduleStatusIndicator = "indicator_gray.gif";
												else if ((ledStatus & 2) != 0)
													moduleStatusIndicator = "indicator_red.gif";
												else if ((ledStatus & 4) != 0)
													moduleStatusIndicator = "indicator_yellow.gif";
												else if ((ledStatus & 1) != 0)
													moduleStatusIndicator = "indicator_green.gif";

												moduleTi.setText(al.bundle.getString("slot") +" " + slotId + " - " 
														+ Lmmp.resolveModuleName(moduleType, true));
												moduleTi.setImage(moduleStatusIndicator != null ? imageRegistry.get(moduleStatusIndicator) : null);
												moduleTi.setData("moduleType", Integer.valueOf(moduleType));

												// Only the first item with a matching slot is
												// updated.
												break;
											}
										}

										// Unit, node and device images are refreshed even when no
										// module item matched slotId.
										if (stackDeviceTreeNode.getDeviceObject() != null && 
												stackDeviceTreeNode.getDeviceObject().getTeraMileDeviceData() != null) {

											int status = stackDeviceTreeNode.getDeviceObject().calculateTeraMileDeviceStatus(nodeId, unitId);
											String status_key = "device.png";
											if (status == 5)
												status_key = "device_green.png";
											else 
												if (status == 7)
													status_key = "device_yellow.png";
												else
													if (status == 3)
														status_key = "device_red.png";

											unitTi.setImage(imageRegistry.get(status_key));

											status = stackDeviceTreeNode.getDeviceObject().calculateTeraMileDeviceStatus(nodeId, -1);
											status_key = "device.png";
											if (status == 5)
												status_key = "device_green.png";
											else 
												if (status == 7)
													status_key = "device_yellow.png";
												else
													if (status == 3)
														status_key = "device_red.png";

											nodeTi.setImage(imageRegistry.get(status_key));

											status = stackDeviceTreeNode.getDeviceObject().calculateTeraMileDeviceStatus(-1, -1);
											status_key = "device_stack_ok.gif";
											if (status == 5)
												status_key = "device_stack_ok_green.png";
											else 
												if (status == 7)
													status_key = "device_stack_ok_yellow.png";
												else
													if (status == 3)
														status_key = "device_stack_ok_red.png";

											stackDeviceTreeItem.setImage(imageRegistry.get(status_key));
										}
										// After the first matching unit, the remaining units are
										// not scanned.
										break;
									}
								}
								// Only the first item with a matching node id is processed.
								break;
							}
						}
					}
				}
			});
	}
}
