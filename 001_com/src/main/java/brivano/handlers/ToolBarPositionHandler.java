package brivano.handlers;

import brivano.NmpV2GuiController;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.Execute;

/**
 * Radio menu handler that moves the tool bar to the side of the item's parameter (top, left or
 * bottom).
 */
public class ToolBarPositionHandler {

	@Execute
	public void execute(@Named("brivano.commandparameter.position") String position) {
		// The parameter value is passed on unchanged.
		NmpV2GuiController.getNmpV2GuiController().changeToolBarPosition(position);
	}
}
