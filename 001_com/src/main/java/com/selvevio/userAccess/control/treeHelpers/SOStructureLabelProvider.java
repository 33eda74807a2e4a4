package com.selvevio.userAccess.control.treeHelpers;

import com.selvevio.smartOffice.views.smartOfficeTree.SmartOfficeTreeLabelProvider;

import org.eclipse.swt.graphics.Color;

/**
 * Shows the building structure for access assignment: each node's label and icon, without the
 * warning and alarm colours of the status tree.
 */
public class SOStructureLabelProvider extends SmartOfficeTreeLabelProvider {

	/**
	 * Null lets the viewer use its default colour, so no warning or alarm colour is shown.
	 */
	@Override
	public Color getForeground(Object element) {
		return null;
	}
}
