package com.selvevio.device.ipMux;

import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.device.nonSelvevioSnmp.NonSelvevioDeviceSettingsWindow;
import com.selvevio.deviceDataBeans.DeviceObject;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * Builds the IP mux part of a device's context menu, as the TDM mux branch of the device tree
 * does: a settings cascade with the device settings (MIB-II system name, contact and location)
 * and, in local mode, the firmware update (IpMuxFirmwareUpdateWindow). Both need edit rights
 * (client) or the admin login (local) and a reachable device (status 3).
 */
public class IpMuxMenu {

	/**
	 * Adds the settings cascade and, in local mode only, the firmware update item.
	 */
	public void getMenu(final DeviceObject device, final Menu treeMenu, final Shell parentShell) {
		final ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		// Computed once and used for both items, so they are always enabled together. device must
		// not be null.
		final boolean enabled = (al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceDataEditRights() : al.getAdminLoggedStatus())
				&& device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK;

		MenuItem menuItem = new MenuItem(treeMenu, SWT.CASCADE);
		menuItem.setText(al.bundle.getString("popup.dev.txt2"));
		Menu m = new Menu(parentShell, SWT.DROP_DOWN);
		MenuItem item = new MenuItem(m, SWT.PUSH);
		item.setText(al.bundle.getString("popup.dev.txt26"));
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				new NonSelvevioDeviceSettingsWindow().displayGbEDeskSwitchDeviceWindow(parentShell, device);
			}
		});
		menuItem.setMenu(m);
		menuItem.setEnabled(enabled);

		// In client mode the firmware update item is left out entirely rather than shown disabled.
		if (!al.nmpClientMode) {
			MenuItem firmwareUpdateMenuItem = new MenuItem(treeMenu, SWT.PUSH);
			firmwareUpdateMenuItem.setText(al.bundle.getString("popup.dev.txt22"));
			firmwareUpdateMenuItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					new IpMuxFirmwareUpdateWindow().updateFirmwareMux(parentShell, device);
				}
			});
			firmwareUpdateMenuItem.setEnabled(enabled);
		}
	}
}
