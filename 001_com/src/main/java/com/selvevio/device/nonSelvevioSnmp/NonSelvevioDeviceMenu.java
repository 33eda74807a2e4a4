/*
 * Appends a settings cascade to the tree menu with two items. Each item opens its own settings
 * window for the device, created only when the item is chosen. The enable rule at the end decides
 * whether the whole cascade can be opened.
 */
package com.selvevio.device.nonSelvevioSnmp;

import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.deviceDataBeans.DeviceObject;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * Device-tree context menu of an SNMP device of another maker: a settings cascade with the device
 * settings (system name, contact, location) and the 802.1Q VLAN settings, enabled with edit rights
 * for a device in status 3.
 */
public class NonSelvevioDeviceMenu {

	/**
	 * The device may be null: the items are still built, but the cascade then stays disabled.
	 */
	public void getMenu(final DeviceObject device, Menu treeMenu, final Shell parentShell) {
		ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		MenuItem settingsMenu = new MenuItem(treeMenu, SWT.CASCADE);
		settingsMenu.setText(al.bundle.getString("popup.dev.txt2"));
		Menu settingsSubmenu = new Menu(parentShell, SWT.DROP_DOWN);
		MenuItem item = new MenuItem(settingsSubmenu, SWT.PUSH);
		item.setText(al.bundle.getString("popup.dev.txt26"));
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Opens the dialog for system name, contact and location.
				new NonSelvevioDeviceSettingsWindow().displayGbEDeskSwitchDeviceWindow(parentShell, device);
			}
		});
		item = new MenuItem(settingsSubmenu, SWT.PUSH);
		item.setText("VLAN");
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Opens the 802.1Q VLAN settings window for the same device.
				new NonSelvevioDeviceVlanSettingsWindow().displayVlanSettingsWindow(parentShell, device);
			}
		});
		settingsMenu.setMenu(settingsSubmenu);
		// In client mode the right comes from the client login, otherwise from the local admin
		// login. The device must also be non-null and in status OK.
		settingsMenu.setEnabled((al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceDataEditRights() : al.getAdminLoggedStatus())
				&& device != null && device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK);
	}
}
