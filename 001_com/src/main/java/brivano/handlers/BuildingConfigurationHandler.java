package brivano.handlers;

import com.selvevio.smartOffice.views.tools.BuildingConfiguration;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.swt.widgets.Shell;

/**
 * Tool handler that opens the building configuration window.
 */
public class BuildingConfigurationHandler {

	@Execute
	public void execute(Shell shell) {
		// A new BuildingConfiguration for every run, opened on the injected shell.
		new BuildingConfiguration().open(shell);
	}
}
