package com.selvevio.device.converter;

import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesLogicTree.TreeNode;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.gui.GuiActions;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Firmware update of the SNMP multi-port converters of a tree item: the item itself, or with
 * wholeGroup every converter of the group below it. The converters are handed to the firmware
 * update dialog of GuiActions, which asks for the update mode and starts
 * ConverterUpdateFirmwareProcedure_New.
 */
public class ConverterUpdateFirmwareWindow_New {

	public ConverterUpdateFirmwareWindow_New(Shell parentShell, TreeItem treeItem, boolean wholeGroup) {
		// Without a tree node nothing is opened.
		TreeNode node = (treeItem == null || treeItem.getData("node") == null) ? null : (TreeNode) treeItem.getData("node");
		if (node == null) {
			return;
		}
		ArrayList<TreeNode> candidates = new ArrayList<TreeNode>();
		if (wholeGroup && node.getChildNodes() != null) {
			// With wholeGroup, every descendant is collected first, then the node itself.
			candidates.addAll(node.getWholeChildrenOfTreeNode(node));
		}
		candidates.add(node);
		ArrayList<TreeNode> converters = new ArrayList<TreeNode>();
		for (TreeNode candidate : candidates) {
			DeviceObject device = candidate.isDevice() ? candidate.getDeviceObject() : null;
			// Only new-agent SNMP converters are kept; old-agent and UDP converters and non-device
			// nodes are skipped.
			if (device != null && (device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_12_NEW
					|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_24_NEW)) {
				converters.add(candidate);
			}
		}
		// The list is handed over even when it is empty.
		GuiActions.getGuiActionsInstance().updateSelectedTreeNodesFirmware(converters);
	}
}
