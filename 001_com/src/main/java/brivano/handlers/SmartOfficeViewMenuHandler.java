package brivano.handlers;

import brivano.view.smartOffice.SmartOfficePerspectiveController;

import org.eclipse.e4.core.di.annotations.Execute;

/**
 * Handler of the check items in the Smart Office parts' view menus (show sensors list, show actors
 * list, show not assigned): the parts are updated for the new check state.
 */
public class SmartOfficeViewMenuHandler {

	@Execute
	public void execute() {
		// No check state is passed in; the controller updates the parts from the current state.
		SmartOfficePerspectiveController.getSmartOfficePerspectiveController().updatePerspectiveParts();
	}
}
