package com.selvevio.smartOffice.helpers.viewerFilters;

import com.selvevio.smartOffice.model.smartAccess.SmartUserGroup;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Shows the nodes a smart user group may use: a node carrying the group, the path down to it
 * and everything below it. Without a group every node is shown.
 */
public class SmartTreeAssignedToSpecificSmartUserGroupFilter extends ViewerFilter {

	/**
	 * Null means no filtering; select shows every element while no group is set.
	 */
	private SmartUserGroup smartUserGroup;

	public SmartTreeAssignedToSpecificSmartUserGroupFilter() {
	}

	public void setSmartUserGroup(SmartUserGroup smartUserGroup) {
		this.smartUserGroup = smartUserGroup;
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (smartUserGroup == null)
			return true;
		// Elements other than smart office nodes are hidden while a group is set.
		if (!(element instanceof SmartOfficeNode))
			return false;
		SmartOfficeNode node = (SmartOfficeNode) element;
		// First the node and its ancestors: everything below a node that carries the group is
		// shown.
		for (SmartOfficeNode tmp = node; tmp != null; tmp = tmp.getParent()) {
			if (carriesGroup(tmp))
				return true;
		}
		// Then its descendants, so the path down to a carrying node stays visible. This walks the
		// whole subtree on every call.
		return carriedBelow(node);
	}

	private boolean carriesGroup(SmartOfficeNode node) {
		// contains uses SmartUserGroup.equals, so a group loaded elsewhere still matches by its
		// stored id.
		return node.getSmartUserGroups() != null && node.getSmartUserGroups().contains(smartUserGroup);
	}

	private boolean carriedBelow(SmartOfficeNode node) {
		for (SmartOfficeNode child : node.getChildren()) {
			if (carriesGroup(child) || carriedBelow(child))
				return true;
		}
		return false;
	}
}
