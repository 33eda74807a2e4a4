package brivano.handlers;

import brivano.NmpV2Shutdown;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

import resources.Localization;

/**
 * Menu handler that ends the program after a confirmation: the services are stopped in order by
 * NmpV2Shutdown, which also ends the JVM.
 */
public class ExitHandler {

	@Execute
	public void execute(Shell shell) {
		// Cancelling the dialog leaves the program running with nothing stopped.
		if (MessageDialog.openConfirm(shell, Localization.ExitHandler_0, Localization.ExitHandler_2)) {
			new NmpV2Shutdown().stopNmp();
		}
	}
}
