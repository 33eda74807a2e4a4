package com.selvevio.smartOffice.helpers.viewerFilters;

import com.selvevio.smartOffice.model.smartOfficeModel.SmartDirectorNode;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Hides the smart director nodes, so a tree shows the building structure down to the rooms.
 */
public class SmartTreeWithoutDirectorFilter extends ViewerFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		// instanceof also hides subclasses of SmartDirectorNode, and a tree viewer then shows
		// nothing below them.
		return !(element instanceof SmartDirectorNode);
	}
}
