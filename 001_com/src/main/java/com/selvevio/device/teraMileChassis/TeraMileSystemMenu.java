package com.selvevio.device.teraMileChassis;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.lmmpProcessor.Lmmp;
import com.selvevio.lmmpProcessor.LmmpProcessor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * Builds the TeraMile (LMMP) chassis part of a device's context menu: a new discovery of the
 * nodes and modules behind the device's LMMP connection. It is enabled only while the device has
 * an LMMP processor.
 */
public class TeraMileSystemMenu {

	public void getMenu(final DevicesLogicTree.TreeNode treeNode, final Menu treeMenu, final Shell parentShell) {
		final ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		final DeviceObject device = treeNode.getDeviceObject();
		final LmmpProcessor lmmpProcessor = Lmmp.lmmpInstance().getLmmpProcessor(device);
		MenuItem menuItem = new MenuItem(treeMenu, SWT.PUSH);
		menuItem.setText("Discover LMMP modules");
		// Needs an LMMP processor. In client mode it also needs the data edit rights of the login,
		// otherwise an administrator login.
		menuItem.setEnabled(lmmpProcessor != null
				&& (al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceDataEditRights() : al.getAdminLoggedStatus()));
		menuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Discovery runs on its own thread so the menu's event thread is not held. The
				// thread is named after the device address.
				new Thread(() -> lmmpProcessor.discover(), "LMMP discovery " + device.getDeviceAddress()).start();
			}
		});
	}
}
