package brivano.handlers;

import com.selvevio.deviceList.DevicesList;
import com.selvevio.gui.GuiActions;

import org.eclipse.e4.core.di.annotations.Execute;

/**
 * Menu and tool handler that polls the whole device list by its root nodes.
 */
public class PollAllDevicesHandler {

	@Execute
	public void execute() {
		// Starting from the root nodes takes in every group and device below them.
		GuiActions.getGuiActionsInstance().startGroupPolling(DevicesList.getDevicesListInstance().getLogicTree().getTreeRootNodesList());
	}
}
