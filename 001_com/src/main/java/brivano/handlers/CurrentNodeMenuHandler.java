package brivano.handlers;

import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.gui.DevicesGuiTree;

import java.util.ArrayList;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.swt.SWT;

/**
 * Menu handler of the configure menu's current device and current group items: opens the configuration menu of the
 * device (parameter "device") or group ("group") selected alone in the device tree, as the classic menu bar shows it.
 */
public class CurrentNodeMenuHandler {

	@CanExecute
	public boolean canExecute(@Named("brivano.commandparameter.nodeKind") String nodeKind) {
		DevicesLogicTree.TreeNode node = getSelectedNode();
		// Any parameter other than "device" asks for a node that is not a device, that is a group.
		return node != null && node.isDevice() == nodeKind.equals("device");
	}

	@Execute
	public void execute() {
		// Builds a pop-up menu for the node and shows it at once.
		DevicesGuiTree.getDevicesTreeInstance().addTreeMenu(false, true, SWT.POP_UP, getSelectedNode(), null).setVisible(true);
	}

	private DevicesLogicTree.TreeNode getSelectedNode() {
		ArrayList<DevicesLogicTree.TreeNode> nodes = DevicesGuiTree.getDevicesTreeInstance().getSelectedNodes(true, true);
		// No selection, a null list or several selected nodes all give null, which disables the
		// command.
		return nodes != null && nodes.size() == 1 ? nodes.get(0) : null;
	}
}
