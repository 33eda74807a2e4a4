package brivano.handlers;

import com.selvevio.gui.DevicesGuiTree;
import com.selvevio.tools.DeviceSearchTool;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.swt.widgets.Shell;

/**
 * Menu and tool handler that opens the device search window on the device tree, unless it is open
 * already.
 */
public class DeviceSearchHandler {

	@Execute
	public void execute(Shell shell) {
		// While DeviceSearchTool.dst is set, this handler opens no second search window.
		if (DeviceSearchTool.dst == null) {
			new DeviceSearchTool().displayDeviceSearchToolWindow(shell, DevicesGuiTree.getDevicesTreeInstance().getGuiTree());
		}
	}
}
