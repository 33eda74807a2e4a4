package brivano.handlers;

import brivano.NmpV2GuiController;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.Execute;

/**
 * Menu handler that switches to the perspective named by the item's parameter; the menus and tool
 * bars follow the new perspective.
 */
public class PerspectiveSwitchHandler {

	@Execute
	public void execute(@Named("brivano.commandparameter.perspectiveId") String perspectiveId) {
		// The id comes unchanged from the menu item's command parameter.
		NmpV2GuiController.getNmpV2GuiController().switchPerspective(perspectiveId);
	}
}
