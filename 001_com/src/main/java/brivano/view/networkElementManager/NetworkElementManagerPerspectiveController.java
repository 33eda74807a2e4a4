package brivano.view.networkElementManager;

import java.util.Collections;
import java.util.List;

import org.eclipse.e4.ui.model.application.ui.menu.MMenuItem;
import org.eclipse.e4.ui.model.application.ui.menu.impl.HandledMenuItemImpl;
import org.eclipse.swt.widgets.MenuItem;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.networkAdministration.views.activeAlarms.ActiveAlarmsView;

import brivano.view.PerspectiveController;

/**
 * Keeps the parts and items of the network element manager perspective (device tree, device
 * status, device visualisation, events and, in client mode, the server's active alarms) in step
 * with the application state.
 */
public class NetworkElementManagerPerspectiveController extends PerspectiveController {

	public static final String perspectiveId_networkElementManager = "brivano.perspective.networkElementManager";

	private static NetworkElementManagerPerspectiveController networkElementManagerPerspectiveController = null;

	private NetworkElementManagerPerspectiveController() {
	}

	public static NetworkElementManagerPerspectiveController getNetworkElementManagerPerspectiveController() {
		// Created on first use.
		if (networkElementManagerPerspectiveController == null) {
			networkElementManagerPerspectiveController = new NetworkElementManagerPerspectiveController();
		}
		return networkElementManagerPerspectiveController;
	}

	/** Run when the perspective becomes active: parts for the mode, force poll off until a single node is selected. */
	public void updatePerspectiveOnStartup() {
		updatePerspectiveParts();
		// Force poll is switched off only in client mode; standalone leaves the item as it is.
		if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode) {
			updateForcePollItem(false);
		}
	}

	@Override
	public void updatePerspectiveParts() {
		updateActiveAlarmsPart();
	}

	/**
	 * The active alarms are kept by the server, so their part is shown only in client mode; the
	 * part refreshes its table itself.
	 */
	public void updateActiveAlarmsPart() {
		// Before the model is handed over there is nothing to show or hide.
		if (eModelService == null || mWindow == null) {
			return;
		}
		ActiveAlarmsView.setPartVisibility(eModelService, getEPartService(), mWindow,
				ApplicationLogic.getApplicationLogicInstance().nmpClientMode);
	}

	/** Map editing follows the lock, so the topology tool bar is refreshed. */
	@Override
	public void updateDeviceListLockGuiItems(boolean isLocked) {
		GuiApplicationMain gui = GuiApplicationMain.getGuiApplicationMainInstance();
		// Before the shared GuiApplicationMain exists there is no topology tool bar to refresh.
		if (gui != null) {
			gui.updateTopologyManagerToolBarButtons();
		}
	}

	/** Enables the "force poll of the selected item" menu entry. */
	public void updateForcePollItem(boolean enable) {
		// Before the model is handed over no menu item can be found.
		if (eModelService == null || mApplication == null) {
			return;
		}
		List<MMenuItem> listMenuItems = eModelService.findElements(mApplication, "brivano.handledmenuitem.force_poll_selected_item",
				MMenuItem.class, Collections.emptyList(), 32);
		// Only exactly one rendered match is changed; none or several leave the menu as it is.
		if (listMenuItems != null && listMenuItems.size() == 1 && listMenuItems.get(0).isToBeRendered()) {
			// The model flag and the rendered widget are both set, so the shown menu changes at
			// once.
			listMenuItems.get(0).setEnabled(enable);
			Object widget = ((HandledMenuItemImpl) listMenuItems.get(0)).getWidget();
			// A missing or disposed widget is skipped; the model flag is set all the same.
			if (widget instanceof MenuItem && !((MenuItem) widget).isDisposed()) {
				((MenuItem) widget).setEnabled(enable);
			}
		}
	}
}
