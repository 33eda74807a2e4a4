/*
 * Decides each element in two steps: the node or any model ancestor carrying the group shows it,
 * else a depth-first search for a descendant carrying it.
 */
package com.selvevio.smartOffice.helpers.viewerFilters;

import com.selvevio.smartOffice.model.smartAccess.SmartAdminGroup;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Shows the nodes a smart admin group administers: a node carrying the group, the path down to it
 * and everything below it. Without a group nothing is shown.
 */
public class SmartTreeAssignedToSpecificSmartAdminGroupFilter extends ViewerFilter {

	/**
	 * Null until given, and select hides every element while it is null.
	 */
	private SmartAdminGroup smartAdminGroup;

	public SmartTreeAssignedToSpecificSmartAdminGroupFilter() {
	}

	public SmartTreeAssignedToSpecificSmartAdminGroupFilter(SmartAdminGroup smartAdminGroup) {
		this.smartAdminGroup = smartAdminGroup;
	}

	public void setSmartAdminGroup(SmartAdminGroup smartAdminGroup) {
		this.smartAdminGroup = smartAdminGroup;
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (smartAdminGroup == null || !(element instanceof SmartOfficeNode))
			return false;
		SmartOfficeNode node = (SmartOfficeNode) element;
		// Climbs through getParent from the node itself, ignoring parentElement.
		for (SmartOfficeNode tmp = node; tmp != null; tmp = tmp.getParent()) {
			if (carriesGroup(tmp))
				return true;
		}
		return carriedBelow(node);
	}

	private boolean carriesGroup(SmartOfficeNode node) {
		// A null group list counts as not carrying the group.
		return node.getSmartAdminGroups() != null && node.getSmartAdminGroups().contains(smartAdminGroup);
	}

	private boolean carriedBelow(SmartOfficeNode node) {
		for (SmartOfficeNode child : node.getChildren()) {
			// Depth-first; stops at the first descendant found.
			if (carriesGroup(child) || carriedBelow(child))
				return true;
		}
		return false;
	}
}
