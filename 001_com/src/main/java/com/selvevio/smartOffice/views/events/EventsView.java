package com.selvevio.smartOffice.views.events;

import java.util.List;

import org.eclipse.e4.ui.model.application.ui.advanced.MPlaceholder;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;

/**
 * The part of the smart office perspective that holds the event log (the log table of the NMP
 * client GUI logger). It is shown while a smart office node other than a device is selected.
 */
public class EventsView {

	public static String partId = "brivano.part.smartOffice.events";

	private EventsView() {
	}

	/**
	 * Both the placeholder and the part are switched, so the part is hidden or shown wherever the
	 * window places it. Only showing calls showPart with CREATE, which creates the part if needed
	 * without activating it.
	 */
	public static void setPartVisibility(EModelService eModelService, EPartService ePartService, MWindow mWindow, boolean visible,
			List<String> selectedParts) {
		if (ePartService == null)
			return;
		MPart part = ePartService.findPart(partId);
		if (part == null)
			return;
		MPlaceholder placeholder = eModelService.findPlaceholderFor(mWindow, part);
		if (placeholder != null) {
			placeholder.setToBeRendered(visible);
			placeholder.setVisible(visible);
		}
		part.setToBeRendered(visible);
		part.setVisible(visible);
		if (visible)
			ePartService.showPart(part, EPartService.PartState.CREATE);
	}
}
