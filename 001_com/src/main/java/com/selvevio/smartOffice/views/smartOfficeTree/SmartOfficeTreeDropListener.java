package com.selvevio.smartOffice.views.smartOfficeTree;

import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.smartOffice.controller.SmartOfficeTreeController;
import com.selvevio.smartOffice.model.smartDevices.SmartDevice;
import com.selvevio.smartOffice.model.smartOfficeModel.DeviceNode;
import com.selvevio.smartOffice.model.smartOfficeModel.ModbusControllerNode;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartDirectorNode;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;
import com.selvevio.smartOffice.views.SmartNodeDnD;

import java.util.List;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Drops onto a node of the smart office tree, in edit mode: a dragged tree node is moved below the
 * target, a dragged smart device (from the smart devices table) is added below it as a smart
 * director or modbus controller node. The target must accept the element.
 */
public class SmartOfficeTreeDropListener extends DropTargetAdapter {

	private final SmartOfficeTreeView treeView;

	public SmartOfficeTreeDropListener(SmartOfficeTreeView treeView) {
		this.treeView = treeView;
	}

	@Override
	public void dragOver(DropTargetEvent event) {
		event.feedback = DND.FEEDBACK_SELECT | DND.FEEDBACK_SCROLL | DND.FEEDBACK_EXPAND;
		SmartOfficeNode target = getTarget(event);
		Object element = getDraggedElement();
		// Same test as in drop, so the cursor shows move only where a drop will act.
		event.detail = target != null && element != null && accepts(target, element) ? DND.DROP_MOVE : DND.DROP_NONE;
	}

	@Override
	public void drop(DropTargetEvent event) {
		SmartOfficeNode target = getTarget(event);
		Object element = getDraggedElement();
		// The test is repeated here because drop acts only on what it checks itself, not on the
		// last dragOver.
		if (target == null || element == null || !accepts(target, element)) {
			event.detail = DND.DROP_NONE;
			return;
		}
		if (element instanceof SmartOfficeNode) {
			// A tree node is moved as it is, keeping its identity. A smart device is copied into a
			// new node below.
			SmartOfficeModelController.getSmartOfficeModelController().changeParent(target, (SmartOfficeNode) element, -1);
		} else {
			SmartDevice smartDevice = (SmartDevice) element;
			// Every type other than SMART_DIRECTOR becomes a modbus controller node. UNKNOWN has
			// already been rejected by accepts.
			DeviceNode deviceNode = smartDevice.getType() == SmartDevice.SmartDeviceType.SMART_DIRECTOR ? new SmartDirectorNode() : new ModbusControllerNode();
			deviceNode.setDeviceIpAddress(smartDevice.getIpAddress());
			deviceNode.setLabel(smartDevice.getName());
			SmartOfficeTreeController.getSmartOfficeTreeController().addTreeNode(target, deviceNode);
		}
		treeView.expandNode(target);
		// Emptied after the drop, so a later dragOver finds no element until a new drag starts.
		SmartNodeDnD.getSmartNodeDnd().clear();
	}

	/**
	 * Null when the pointer is over no item, such as below the last row, or over an item whose
	 * data is not a node.
	 */
	private static SmartOfficeNode getTarget(DropTargetEvent event) {
		if (event.item instanceof TreeItem && ((TreeItem) event.item).getData() instanceof SmartOfficeNode)
			return (SmartOfficeNode) ((TreeItem) event.item).getData();
		return null;
	}

	private static Object getDraggedElement() {
		List<Object> elements = SmartNodeDnD.getSmartNodeDnd().getDragElements();
		// An empty list or several elements count as no element, so no drop is offered.
		return elements.size() == 1 ? elements.get(0) : null;
	}

	/**
	 * Only in edit mode; a node is never dropped onto itself or below itself, a smart device must
	 * be a smart director or modbus controller.
	 */
	private static boolean accepts(SmartOfficeNode target, Object element) {
		if (!SmartOfficeTreeController.getSmartOfficeTreeController().isEditable())
			return false;
		if (element instanceof SmartOfficeNode) {
			SmartOfficeNode node = (SmartOfficeNode) element;
			// A node may not go into its own subtree, which would cut it off from the root.
			// Dropping onto its present parent is refused because it would change nothing.
			return node.canBeMoved() && !target.isChildOf(node) && node.getParent() != target && target.elementCanBeAdd(node);
		}
		if (element instanceof SmartDevice) {
			SmartDevice.SmartDeviceType type = ((SmartDevice) element).getType();
			return type != SmartDevice.SmartDeviceType.UNKNOWN && target.elementCanBeAdd(element);
		}
		return false;
	}
}
