package com.selvevio.smartOffice.views.smartOfficeTree;

import com.selvevio.smartOffice.controller.SmartOfficeTreeController;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;
import com.selvevio.smartOffice.views.SmartNodeDnD;

import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;

/**
 * Drags the selected node of the smart office tree, only in edit mode and only a node that may
 * be moved. The node travels through SmartNodeDnD; the transfer carries a marker text.
 */
public class SmartOfficeTreeDragListener implements DragSourceListener {

	public static final String DRAG_SOURCE_ID = "SmartOfficeNode";

	@Override
	public void dragStart(DragSourceEvent event) {
		// Starts from an empty list. The drop side takes exactly one element, so anything left
		// from an earlier drag would block the drop.
		SmartNodeDnD.getSmartNodeDnd().clear();
		SmartOfficeTreeController treeController = SmartOfficeTreeController.getSmartOfficeTreeController();
		SmartOfficeNode selected = treeController.getSelectedTreeNode();
		boolean movable = treeController.isEditable() && selected != null && selected.canBeMoved();
		if (movable)
			SmartNodeDnD.getSmartNodeDnd().addDragElement(selected);
		// Setting doit to false cancels the drag. Nothing is dragged outside edit mode, without a
		// selection, or for a node that cannot be moved.
		event.doit = movable;
	}

	@Override
	public void dragSetData(DragSourceEvent event) {
		// Only this marker text goes through the transfer. The dropped node itself is read from
		// SmartNodeDnD.
		event.data = DRAG_SOURCE_ID;
	}

	@Override
	public void dragFinished(DragSourceEvent event) {
		SmartNodeDnD.getSmartNodeDnd().clear();
	}
}
