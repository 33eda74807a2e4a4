package com.selvevio.device.xmlG6Switches.gui;

import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.deviceList.DevicesLogicTree.TreeNode;
import com.selvevio.gui.GuiActions;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Firmware update of the G6 switches (device type 110) of a tree item: the item itself, or with
 * wholeGroup every G6 switch of the group below it. The switches are handed to the firmware update
 * dialog of GuiActions, which asks for the update mode and starts G6SwitchUpdateFirmwareProcedure.
 */
public class G6SwitchUpdateFirmwareWindow {

	public G6SwitchUpdateFirmwareWindow(Shell parentShell, TreeItem treeItem, boolean wholeGroup) {
		// An item without a "node" datum, or a null item, does nothing.
		TreeNode node = (treeItem == null || treeItem.getData("node") == null) ? null : (TreeNode) treeItem.getData("node");
		if (node == null) {
			return;
		}
		ArrayList<TreeNode> candidates = new ArrayList<TreeNode>();
		if (wholeGroup && node.getChildNodes() != null) {
			// With wholeGroup, what getWholeChildrenOfTreeNode returns for the node is considered
			// as well.
			candidates.addAll(node.getWholeChildrenOfTreeNode(node));
		}
		// The item's own node is always a candidate and comes last.
		candidates.add(node);
		ArrayList<TreeNode> switches = new ArrayList<TreeNode>();
		for (TreeNode candidate : candidates) {
			// Only type 110 devices are kept; groups, unauthorized switches (type 111) and other
			// devices are dropped.
			if (candidate.isDevice() && candidate.getDeviceObject() != null && candidate.getDeviceObject().getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML) {
				switches.add(candidate);
			}
		}
		// The list is handed over even when it is empty.
		GuiActions.getGuiActionsInstance().updateSelectedTreeNodesFirmware(switches);
	}
}
