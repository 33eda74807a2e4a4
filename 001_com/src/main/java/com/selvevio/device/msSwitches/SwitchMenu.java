/*
 * Adds two entries for an MS switch to the device-tree context menu: a settings cascade that opens
 * the port settings, port access control and IP settings windows, and a firmware update item for
 * this node only. Both are enabled only with edit rights on a device in STATUS_OK. Each listener
 * creates its window when clicked, so nothing opens while the menu is built.
 */
package com.selvevio.device.msSwitches;

import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesLogicTree.TreeNode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * Device-tree context menu of an MS switch (device type 100): a settings cascade with the port
 * settings, the port access control and the IP settings, and the firmware update of the switch,
 * enabled with edit rights for a device in status 3.
 */
public class SwitchMenu {

	public void getMenu(final TreeNode treeNode, Menu treeMenu, final Shell parentShell) {
		ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		final DeviceObject device = treeNode.getDeviceObject();
		// In client mode the rights come from the server login, otherwise from the local admin
		// login. A null device or any status other than STATUS_OK disables both entries.
		boolean editRights = (al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceDataEditRights() : al.getAdminLoggedStatus())
				&& device != null && device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK;

		MenuItem settingsMenu = new MenuItem(treeMenu, SWT.CASCADE);
		settingsMenu.setText(al.bundle.getString("popup.dev.txt2"));
		Menu settingsSubmenu = new Menu(parentShell, SWT.DROP_DOWN);
		MenuItem item = new MenuItem(settingsSubmenu, SWT.PUSH);
		item.setText(al.bundle.getString("info.txt142"));
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				new SwitchPortSettingsWindow().displayPortSettingsWindow(parentShell, device);
			}
		});
		item = new MenuItem(settingsSubmenu, SWT.PUSH);
		item.setText("Port Access Control");
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				new SwitchPortAccessControlWindow().displayPortAccessControlSettingsWindow(parentShell, device);
			}
		});
		item = new MenuItem(settingsSubmenu, SWT.PUSH);
		item.setText("IP " + al.bundle.getString("popup.dev.txt2"));
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// With setName true the dialog also offers the device name. Its returned address
				// and name are not used here.
				new SwitchApplyIpWindow().displayApplyIpToSwitchWindow(parentShell, device, true);
			}
		});
		settingsMenu.setMenu(settingsSubmenu);
		// Disabling the cascade item blocks its whole submenu, so the three items inside need no
		// check of their own.
		settingsMenu.setEnabled(editRights);

		item = new MenuItem(treeMenu, SWT.PUSH);
		item.setText(al.bundle.getString("popup.dev.txt22"));
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// wholeGroup false limits the update to this node. The constructor does all the
				// work, so the new object is not kept.
				new SwitchUpdateFirmwareWindow(parentShell, treeNode.getNodeTreeItem(), false);
			}
		});
		item.setEnabled(editRights);
	}
}
