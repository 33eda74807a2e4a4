package brivano.handlers;

import brivano.NmpV2GuiController;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.Execute;

/**
 * Radio menu handler that shows the tool bar icons in the size of the item's parameter (16x16 or
 * 32x32).
 */
public class ToolBarIconSizeHandler {

	@Execute
	public void execute(@Named("brivano.commandparameter.size") String size) {
		// The parameter value is passed on unchanged.
		NmpV2GuiController.getNmpV2GuiController().changeToolBarIconSize(size);
	}
}
