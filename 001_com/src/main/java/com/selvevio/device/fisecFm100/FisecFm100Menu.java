package com.selvevio.device.fisecFm100;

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
 * Builds the FiSec FM100 part of a device's context menu. The FM100 is a third-party SNMP device
 * (enterprise 27418), so its settings are those of the other third-party SNMP devices: the MIB-II
 * system name, contact and location. The fibre monitor's own settings are made in its web
 * interface, which the device's browser tab shows. Enabled with edit rights (client) or the admin
 * login (local) for a reachable device (status 3).
 */
public class FisecFm100Menu {

	/**
	 * Adds the settings cascade with the device settings item.
	 */
	public void getMenu(final DeviceObject device, final Menu treeMenu, final Shell parentShell) {
		final ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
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
		// device must not be null, because getDeviceStatus is called on it. Client mode uses edit
		// rights, local mode the admin login.
		menuItem.setEnabled((al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceDataEditRights() : al.getAdminLoggedStatus())
				&& device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK);
	}
}
