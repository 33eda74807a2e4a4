/*
 * Shows or hides the room control part in the workbench; hiding also stops it from being rendered.
 * The part has no content built here.
 */
package com.selvevio.smartOffice.views.smartNode.room;

import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;

import java.util.List;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EPartService;

/**
 * The room control part of the smart office perspective; the perspective keeps it hidden.
 */
public class RoomNodeControlView {

	public static String partId = "brivano.part.smartOffice.roomControl";

	private RoomNodeControlView() {
	}

	/**
	 * selectedParts and selectedNode are not read; only the part's visibility changes.
	 */
	public static void setPartVisibility(EPartService ePartService, boolean visible, List<String> selectedParts, SmartOfficeNode selectedNode) {
		if (ePartService == null)
			return;
		MPart part = ePartService.findPart(partId);
		if (part == null)
			return;
		part.setToBeRendered(visible);
		part.setVisible(visible);
		if (visible)
			ePartService.showPart(part, EPartService.PartState.CREATE);
	}
}
