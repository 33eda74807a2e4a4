package com.selvevio.userAccess.control.treeHelpers;

import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;

import java.util.List;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Shows the nodes of a list (which its owner may change; the viewer then only needs a refresh),
 * everything below them, and the nodes on the way to them.
 */
public class SOTreeTempSelectedFilter extends ViewerFilter {

	private final List<SmartOfficeNode> nodes;

	public SOTreeTempSelectedFilter(List<SmartOfficeNode> nodes) {
		this.nodes = nodes;
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		// Elements that are not smart office nodes are always hidden.
		if (!(element instanceof SmartOfficeNode))
			return false;
		// Walks from the element up to the root, so a listed node and everything below it are
		// shown.
		for (SmartOfficeNode n = (SmartOfficeNode) element; n != null; n = n.getParent()) {
			if (nodes.contains(n))
				return true;
		}
		return leadsToListed((SmartOfficeNode) element);
	}

	/**
	 * Searches the whole subtree below the node, so ancestors of a listed node are shown. A node
	 * with null children leads nowhere.
	 */
	private boolean leadsToListed(SmartOfficeNode node) {
		if (node.getChildren() == null)
			return false;
		for (SmartOfficeNode child : node.getChildren()) {
			if (nodes.contains(child) || leadsToListed(child))
				return true;
		}
		return false;
	}
}
