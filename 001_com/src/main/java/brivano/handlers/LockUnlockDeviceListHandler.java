package brivano.handlers;

import com.selvevio.gui.DevicesGuiTree;

import org.eclipse.e4.core.di.annotations.Execute;

/**
 * Menu and tool handler (client mode) that locks the server's device list for this user, or
 * unlocks it when this user holds the lock.
 */
public class LockUnlockDeviceListHandler {

	@Execute
	public void execute() {
		// One command for both directions; the tree decides from the current lock.
		DevicesGuiTree.getDevicesTreeInstance().toggleDeviceListLock(false);
	}
}
