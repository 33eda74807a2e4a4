package brivano.handlers;

import com.selvevio.smartOffice.controller.SmartOfficeController;

import org.eclipse.e4.core.di.annotations.Execute;

/**
 * Tool handler that locks the Smart Office configuration for editing by this client, or unlocks
 * it when it is locked.
 */
public class SmartOfficeConfigLockHandler {

	@Execute
	public void execute() {
		SmartOfficeController controller = SmartOfficeController.getSmartOfficeController();
		// The current lock state decides the direction, so one tool item both locks and unlocks.
		if (controller.isConfigLocked()) {
			controller.unlockConfig();
		} else {
			// the client locks for its logged-in user; the user argument is read in server mode only
			controller.lockConfig(null);
		}
	}
}
