/*
 * Fills a reset cascade in the tree menu with three amplifier actions, each run through a new
 * RamanAdditionalFunctions object when chosen. The enable state is computed once while the menu is
 * built, so it reflects rights and device status at that moment, not when an item is clicked.
 */
package com.selvevio.device.raman;

import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.gui.MsgBox;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * Builds the Raman amplifier part of a device's context menu: pumps restart, cold restart and
 * reset to factory defaults (RamanAdditionalFunctions). The items are enabled only for users with
 * edit rights on a reachable device (status 3); the two restarts of the whole amplifier ask first.
 */
public class RamanMenu {

	public void getMenu(final DeviceObject device, final Menu treeMenu, final Shell parentShell) {
		final ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		// The device must not be null here, since getDeviceStatus is called on it directly. The
		// rights come from the client login in client mode, otherwise from the admin login.
		final boolean enabled = (al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceDataEditRights() : al.getAdminLoggedStatus())
				&& device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK;

		MenuItem menuItem = new MenuItem(treeMenu, SWT.CASCADE);
		menuItem.setText(al.bundle.getString("popup.dev.txt14"));
		final Menu resetSubmenu = new Menu(parentShell, SWT.DROP_DOWN);
		menuItem.setMenu(resetSubmenu);
		// Disabling the cascade blocks all three items at once.
		menuItem.setEnabled(enabled);

		MenuItem item = new MenuItem(resetSubmenu, SWT.PUSH);
		item.setText("Raman pumps restart");
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// The pumps restart runs at once, with no confirmation.
				new RamanAdditionalFunctions().ramanPumpsRestart(device);
			}
		});

		item = new MenuItem(resetSubmenu, SWT.PUSH);
		item.setText("Raman cold restart");
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Any answer other than Yes leaves the amplifier untouched.
				if (MsgBox.displayBox(parentShell, SWT.ICON_QUESTION | SWT.YES | SWT.NO, "Raman cold restart",
						"Restart the amplifier " + device.getDeviceAddress() + "?") == SWT.YES) {
					new RamanAdditionalFunctions().ramanColdRestart(device);
				}
			}
		});

		item = new MenuItem(resetSubmenu, SWT.PUSH);
		item.setText("Raman reset to factory defaults");
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// The factory reset also needs Yes; the device address in the question names the
				// amplifier.
				if (MsgBox.displayBox(parentShell, SWT.ICON_QUESTION | SWT.YES | SWT.NO, "Raman reset to factory defaults",
						"Reset the amplifier " + device.getDeviceAddress() + " to factory defaults?") == SWT.YES) {
					new RamanAdditionalFunctions().ramanResetToFactory(device);
				}
			}
		});
	}
}
