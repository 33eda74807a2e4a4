/*
 * Adds one push item to a device's context menu that opens the Modbus edit window for that device.
 */
package com.selvevio.device.modbus;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceDataBeans.ModBusDeviceObject;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * Builds the Modbus part of a device's context menu: the settings window of the Modbus device
 * (ModBusDeviceGui), enabled for users with edit rights.
 */
public class ModBusDeviceMenu {

	public void getMenu(final DeviceObject device, final Menu treeMenu, final Shell parentShell) {
		final ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		MenuItem menuItem = new MenuItem(treeMenu, SWT.PUSH);
		menuItem.setText(al.bundle.getString("popup.dev.txt2"));
		// Enabled only for a Modbus device object whose user may edit. In client mode the login
		// manager's device data edit rights decide, otherwise the admin login status. Both are
		// read once, when the menu is built.
		menuItem.setEnabled(device instanceof ModBusDeviceObject
				&& (al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceDataEditRights() : al.getAdminLoggedStatus()));
		menuItem.addSelectionListener(new SelectionAdapter() {
			// A disabled item sends no selection, so the cast below is reached only for Modbus
			// devices.
			public void widgetSelected(SelectionEvent event) {
				// A new edit window object is created on each selection, with parentShell as its
				// parent.
				new ModBusDeviceGui(parentShell).openEditWindow((ModBusDeviceObject) device);
			}
		});
	}
}
