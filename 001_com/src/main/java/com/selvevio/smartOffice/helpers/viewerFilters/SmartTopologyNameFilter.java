package com.selvevio.smartOffice.helpers.viewerFilters;

import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Shows the nodes whose label contains the searched text (ignoring case), with the path down to
 * them and everything below them. No text, or an empty one, shows every node.
 */
public class SmartTopologyNameFilter extends ViewerFilter {

	private String searchFor = null;

	public void setSearchFor(String searchFor) {
		// Lowercased once here; matches() lowercases each label to compare.
		this.searchFor = searchFor != null ? searchFor.toLowerCase() : null;
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (searchFor == null || searchFor.isEmpty())
			return true;
		if (!(element instanceof SmartOfficeNode))
			return false;
		SmartOfficeNode node = (SmartOfficeNode) element;
		// A match on the node or any ancestor shows the node, so everything below a match stays
		// visible.
		for (SmartOfficeNode tmp = node; tmp != null; tmp = tmp.getParent()) {
			if (matches(tmp))
				return true;
		}
		// A match further down keeps the path to it visible. This walks the whole subtree for
		// every element checked.
		return matchesBelow(node);
	}

	private boolean matches(SmartOfficeNode node) {
		return node.getLabel().toLowerCase().contains(searchFor);
	}

	private boolean matchesBelow(SmartOfficeNode node) {
		for (SmartOfficeNode child : node.getChildren()) {
			if (matches(child) || matchesBelow(child))
				return true;
		}
		return false;
	}
}
