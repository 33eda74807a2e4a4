package brivano.handlers;

import com.selvevio.gui.DevicesGuiTree;

import org.eclipse.e4.core.di.annotations.Execute;

/**
 * Menu handler that adds a group to the device tree and opens its name for editing.
 */
public class AddGroupHandler {

	@Execute
	public void execute() {
		// addTreeGroup returns the new item, which goes straight to editing so the placeholder
		// name can be replaced.
		DevicesGuiTree.getDevicesTreeInstance().changeTreeItemDescription(DevicesGuiTree.getDevicesTreeInstance().addTreeGroup("new group"));
	}
}
