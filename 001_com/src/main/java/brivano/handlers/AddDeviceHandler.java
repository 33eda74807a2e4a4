package brivano.handlers;

import com.selvevio.gui.GuiActions;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.swt.widgets.Shell;

/**
 * Menu handler that opens the window for adding a new device to the device list.
 */
public class AddDeviceHandler {

	@Execute
	public void execute(Shell shell) {
		// The injected shell is passed on to the add device window.
		GuiActions.getGuiActionsInstance().displayAddNewDeviceWindow(shell);
	}
}
