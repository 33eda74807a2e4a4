/*
 * Keeps a SmartOfficeNode visible when it, a node reached from parentElement upward, or any node
 * below it carries one of the given user groups; other elements are hidden.
 */
package com.selvevio.smartOffice.helpers.viewerFilters;

import com.selvevio.smartOffice.model.smartAccess.SmartUserGroup;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;

import java.util.List;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class SmartTreeAssignedSmartUserGroupsFilter extends ViewerFilter {

	/**
	 * When null, checkAssignedGroups always returns false and every node is hidden.
	 */
	private List<SmartUserGroup> smartUserGroups = null;

	public SmartTreeAssignedSmartUserGroupsFilter(List<SmartUserGroup> list) {

		smartUserGroups = list;
	}

	public boolean select(Viewer viewer, Object parentElement, Object element) {

		List<SmartOfficeNode> listOfChildren = null;
		if (element instanceof SmartOfficeNode) {
			listOfChildren = ((SmartOfficeNode) element).getChildren();

			SmartOfficeNode tmpNode = null;

			// element check
			if (element instanceof SmartOfficeNode) {
				tmpNode = (SmartOfficeNode) element;
				List<SmartUserGroup> elementSUGroups = tmpNode.getSmartUserGroups();
				if (checkAssignedGroups(elementSUGroups)) {
					return true;
				}
			}

			// parents check
			tmpNode = (SmartOfficeNode) parentElement;
			// The climb starts at parentElement, not element's getParent; a null parentElement
			// skips the loop.
			while (tmpNode instanceof SmartOfficeNode) {

				if (checkAssignedGroups(tmpNode.getSmartUserGroups())) {
					return true;
				}

				tmpNode = tmpNode.getParent();
			}

			// child check
			for (Object child : listOfChildren) {
				// The recursion passes element as parent, so each child checks the same ancestor
				// chain again plus its own subtree.
				if (select(viewer, element, child)) {
					return true;
				}
			}

		}

		return false;

	}

	private boolean checkAssignedGroups(List<SmartUserGroup> elementSUGroups) {

		if (elementSUGroups == null || smartUserGroups == null) {
			return false;
		}

		for (SmartUserGroup elementSUgroup : elementSUGroups) {
			// contains compares through SmartUserGroup's equals.
			if (smartUserGroups.contains(elementSUgroup)) {
				return true;
			}
		}

		return false;
	}

}
