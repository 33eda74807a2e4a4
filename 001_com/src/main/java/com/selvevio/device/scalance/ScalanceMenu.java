/*
 * Appends a settings cascade with three items to the tree menu. Each item creates its
 * configuration window object only when chosen and opens it over the parent shell for this device.
 * The cascade's enabled state is set last.
 */
package com.selvevio.device.scalance;

import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.device.scalance.config.ScalanceNatConfig;
import com.selvevio.device.scalance.config.ScalanceRouteMaps;
import com.selvevio.device.scalance.config.ScalanceSystemTimeConfig;
import com.selvevio.deviceDataBeans.DeviceObject;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * Device-tree context menu of a Scalance switch: a settings cascade with the system time, NAT and
 * route map windows, enabled with edit rights for a device in status 3.
 */
public class ScalanceMenu {

	/**
	 * The device may be null: the items are still built, but the cascade then stays disabled.
	 */
	public void getMenu(final DeviceObject device, Menu treeMenu, final Shell parentShell) {
		ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		MenuItem settingsMenu = new MenuItem(treeMenu, SWT.CASCADE);
		settingsMenu.setText(al.bundle.getString("popup.dev.txt2"));
		Menu settingsSubmenu = new Menu(parentShell, SWT.DROP_DOWN);

		MenuItem item = new MenuItem(settingsSubmenu, SWT.PUSH);
		item.setText("System Time");
		// Each click builds a fresh window object, so nothing carries over from one opening to the
		// next.
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				new ScalanceSystemTimeConfig().displayConfigWindow(parentShell, device);
			}
		});
		item = new MenuItem(settingsSubmenu, SWT.PUSH);
		item.setText("NAT");
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// NAT and Route Maps open the same way, each with its own config class.
				new ScalanceNatConfig().displayConfigWindow(parentShell, device);
			}
		});
		item = new MenuItem(settingsSubmenu, SWT.PUSH);
		item.setText("Route Maps");
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				new ScalanceRouteMaps().displayConfigWindow(parentShell, device);
			}
		});
		settingsMenu.setMenu(settingsSubmenu);
		// Edit rights come from the client login in client mode, otherwise from the admin login;
		// the device must also be non-null and in status OK.
		settingsMenu.setEnabled((al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceDataEditRights() : al.getAdminLoggedStatus())
				&& device != null && device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK);
	}
}
