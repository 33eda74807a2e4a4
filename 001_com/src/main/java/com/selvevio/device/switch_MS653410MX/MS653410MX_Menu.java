/*
 * Adds the MS653410MX entries to a device-tree context menu: a settings cascade that opens the
 * generic SNMP settings and VLAN windows, and three tool cascades for backup, restore and firmware
 * update. Each tool cascade offers three scopes, and the device list for the chosen scope is built
 * only when the entry is clicked, then passed to ConfigurationFileHandler or FirmwareFileHandler.
 * Entries that change the device need edit rights and a device whose status is OK.
 */
package com.selvevio.device.switch_MS653410MX;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.device.nonSelvevioSnmp.NonSelvevioDeviceSettingsWindow;
import com.selvevio.device.nonSelvevioSnmp.NonSelvevioDeviceVlanSettingsWindow;
import com.selvevio.device.switch_MS653410MX.tools.ConfigurationFileHandler;
import com.selvevio.device.switch_MS653410MX.tools.FirmwareFileHandler;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree.TreeNode;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * Device-tree context menu of the MS653410MX switch: the SNMP settings, and the backup, restore
 * and firmware update tools, each for this device, the devices of its group or all MS653410MX
 * devices.
 */
public class MS653410MX_Menu {

	/**
	 * Passed to toolMenu in place of a ConfigurationFileHandler mode so that a click opens
	 * FirmwareFileHandler; if a configuration mode had the same value, that entry would open the
	 * firmware tool instead.
	 */
	private static final int MODE_FIRMWARE = -1;

	public void getMenu(final TreeNode treeNode, final DeviceObject device, final Menu treeMenu, final Shell parentShell) {
		ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		// In client mode the rights come from the logged-in client's device data edit rights,
		// otherwise from the administrator login state; in either case a null device, or one whose
		// status is not STATUS_OK, gives false.
		boolean editRights = (al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceDataEditRights() : al.getAdminLoggedStatus())
				&& device != null && device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK;

		MenuItem settingsMenu = new MenuItem(treeMenu, SWT.CASCADE);
		settingsMenu.setText(al.bundle.getString("popup.dev.txt2"));
		Menu settingsSubmenu = new Menu(parentShell, SWT.DROP_DOWN);
		MenuItem item = new MenuItem(settingsSubmenu, SWT.PUSH);
		item.setText(al.bundle.getString("popup.dev.txt26"));
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				new NonSelvevioDeviceSettingsWindow().displayGbEDeskSwitchDeviceWindow(parentShell, device);
			}
		});
		item = new MenuItem(settingsSubmenu, SWT.PUSH);
		item.setText("VLAN");
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				new NonSelvevioDeviceVlanSettingsWindow().displayVlanSettingsWindow(parentShell, device);
			}
		});
		settingsMenu.setMenu(settingsSubmenu);
		// Without edit rights the whole cascade, with both windows, is disabled.
		settingsMenu.setEnabled(editRights);

		// Backup is enabled without edit rights and needs only a device with status OK; restore
		// and firmware update below follow editRights.
		toolMenu(treeNode, device, treeMenu, parentShell, "Backup configuration", ConfigurationFileHandler.MODE_BACKUP)
				.setEnabled(device != null && device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK);
		toolMenu(treeNode, device, treeMenu, parentShell, "Restore configuration", ConfigurationFileHandler.MODE_RESTORE).setEnabled(editRights);
		toolMenu(treeNode, device, treeMenu, parentShell, "Firmware update", MODE_FIRMWARE).setEnabled(editRights);
	}

	/** A cascade with the entries "This device only", "Devices from this group" and "All devices". */
	private MenuItem toolMenu(final TreeNode treeNode, final DeviceObject device, final Menu treeMenu, Shell parentShell, String text, final int mode) {
		MenuItem toolMenu = new MenuItem(treeMenu, SWT.CASCADE);
		toolMenu.setText(text);
		Menu submenu = new Menu(parentShell, SWT.DROP_DOWN);
		String[] scopes = { "This device only", "Devices from this group", "All devices" };
		for (int i = 0; i < scopes.length; i++) {
			// Copy of the loop index for the listener, so each entry keeps its own scope 0, 1 or 2
			// in the order of scopes.
			final int scope = i;
			MenuItem item = new MenuItem(submenu, SWT.PUSH);
			item.setText(scopes[i]);
			item.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					ArrayList<DeviceObject> list = new ArrayList<DeviceObject>();
					// Scope 0 takes the device as given, without the type filter that the other
					// two scopes apply.
					if (scope == 0) {
						list.add(device);
					} else if (scope == 1) {
						// Scope 1 collects the device nodes under this node's parent and keeps
						// only the MS653410MX devices among them.
						ArrayList<TreeNode> childDeviceNodeList = new ArrayList<TreeNode>();
						treeNode.getParentTreeNode().getChildDeviceNodesList(childDeviceNodeList);
						for (TreeNode devNode : childDeviceNodeList) {
							addIfMS653410MX(list, devNode.getDeviceObject());
						}
					} else {
						for (DeviceObject dev : DevicesList.getDevicesListInstance().getLogicTree().getDevicesList().values()) {
							addIfMS653410MX(list, dev);
						}
					}
					// The list is passed on even when it is empty, for example when no device in
					// the group is an MS653410MX.
					if (mode == MODE_FIRMWARE) {
						new FirmwareFileHandler(list).openToolWindow(treeMenu.getShell());
					} else {
						new ConfigurationFileHandler(mode, list).openToolWindow(treeMenu.getShell());
					}
				}
			});
		}
		toolMenu.setMenu(submenu);
		return toolMenu;
	}

	/**
	 * Filter for the group and all-devices scopes: it drops null entries and devices of any other
	 * type.
	 */
	private static void addIfMS653410MX(ArrayList<DeviceObject> list, DeviceObject dev) {
		if (dev != null && dev.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_MS653410MX) {
			list.add(dev);
		}
	}
}
