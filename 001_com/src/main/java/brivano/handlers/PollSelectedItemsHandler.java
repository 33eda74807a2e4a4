package brivano.handlers;

import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.gui.DevicesGuiTree;
import com.selvevio.gui.GuiActions;

import java.util.ArrayList;

import org.eclipse.e4.core.di.annotations.Execute;

/**
 * Menu and tool handler (also F5) that polls the groups and devices selected in the device tree.
 */
public class PollSelectedItemsHandler {

	@Execute
	public void execute() {
		ArrayList<DevicesLogicTree.TreeNode> treeNodes = DevicesGuiTree.getDevicesTreeInstance().getSelectedNodes(true, true);
		// A null list means nothing is polled.
		if (treeNodes != null) {
			GuiActions.getGuiActionsInstance().startGroupPolling(treeNodes);
		}
	}
}
