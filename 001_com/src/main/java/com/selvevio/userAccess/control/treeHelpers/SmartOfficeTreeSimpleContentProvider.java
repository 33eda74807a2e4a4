package com.selvevio.userAccess.control.treeHelpers;

import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Gives a tree viewer the smart office tree below its input node (the input itself is not shown),
 * as it is when the viewer is refreshed; it does not follow model changes by itself.
 */
public class SmartOfficeTreeSimpleContentProvider implements ITreeContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		// The top level is the input's children, so the input node itself never appears as a row.
		return getChildren(inputElement);
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		// A non-node, or a node with null children, yields an empty array, never null.
		if (parentElement instanceof SmartOfficeNode && ((SmartOfficeNode) parentElement).getChildren() != null)
			return ((SmartOfficeNode) parentElement).getChildren().toArray();
		return new Object[0];
	}

	@Override
	public Object getParent(Object element) {
		return element instanceof SmartOfficeNode ? ((SmartOfficeNode) element).getParent() : null;
	}

	@Override
	public boolean hasChildren(Object element) {
		// The expand arrow comes from the node's own hasChildren, without building the children
		// array.
		return element instanceof SmartOfficeNode && ((SmartOfficeNode) element).hasChildren();
	}
}
