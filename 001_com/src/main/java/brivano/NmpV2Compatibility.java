package brivano;

import org.eclipse.swt.widgets.Shell;

import com.selvevio.gui.GuiApplicationMain;

import brivano.view.networkElementManager.NetworkElementManagerPerspectiveController;

/**
 * Lets the Eclipse 4 parts reuse the classic main window code: the parts share one
 * GuiApplicationMain, and requests of that code to show one of its tabs open the matching part.
 */
public class NmpV2Compatibility {

	/**
	 * Created on first request under the class lock; the layer keeps no state of its own.
	 */
	private static NmpV2Compatibility compatibilityLayer = null;

	private NmpV2Compatibility() {
	}

	/**
	 * Synchronized, so two threads asking at once still get one and the same layer.
	 */
	public static synchronized NmpV2Compatibility getCompatibilityLayer() {
		if (compatibilityLayer == null) {
			compatibilityLayer = new NmpV2Compatibility();
		}
		return compatibilityLayer;
	}

	/** The shared GuiApplicationMain, created for the given shell on first use. */
	public synchronized GuiApplicationMain getGuiApplicationMain(Shell shell) {
		// A new GuiApplicationMain is built only when getGuiApplicationMainInstance returns null,
		// so every part works on the existing one.
		GuiApplicationMain gui = GuiApplicationMain.getGuiApplicationMainInstance();
		if (gui == null) {
			gui = new GuiApplicationMain(shell);
		}
		return gui;
	}

	/** Shows the device status part, which holds the device data tabs. */
	public void showDeviceDataTab() {
		// selectPart ignores an id that is not in the model.
		NetworkElementManagerPerspectiveController.getNetworkElementManagerPerspectiveController().selectPart("brivano.part.deviceStatus");
	}
}
