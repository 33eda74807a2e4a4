/*
 * Appends a settings cascade of twelve configuration items to the tree menu. When an item is
 * chosen, it constructs a new window object for the device, passes the item's own text as the
 * window name and opens the window over the parent shell; no window exists before that. The
 * cascade's enabled state is set last, from the user's rights and the device status, and applies
 * to all twelve items at once.
 */
package com.selvevio.device.oem_switch_MS400834M;

import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.device.oem_switch_MS400834M.config.*;
import com.selvevio.deviceDataBeans.DeviceObject;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * Device-tree context menu of the MS400834M switch: a settings cascade with its configuration
 * windows (IP, security, spanning tree, VLAN), enabled with edit rights for a device in status 3.
 */
public class MS400834M_Menu {

	/**
	 * The device may be null: the items are still built, but the cascade then stays disabled.
	 */
	public void getMenu(final DeviceObject device, Menu treeMenu, final Shell parentShell) {
		ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		MenuItem settingsMenu = new MenuItem(treeMenu, SWT.CASCADE);
		settingsMenu.setText(al.bundle.getString("popup.dev.txt2"));
		Menu settingsSubmenu = new Menu(parentShell, SWT.DROP_DOWN);
		// One variable is reused for every item. Each listener reads its item from the event, not
		// from this variable, so reassigning it does not change which item a listener sees.
		MenuItem item;
		item = new MenuItem(settingsSubmenu, SWT.PUSH);
		item.setText("IP Advanced Settings");
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// e.widget is the chosen item, so each window's name always equals its menu label;
				// renaming an item renames its window.
				new MS400834M_IpAdvancedSettings(device, ((MenuItem) e.widget).getText()).openWindow(parentShell);
			}
		});
		item = new MenuItem(settingsSubmenu, SWT.PUSH);
		item.setText("Account");
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Account and the three items after it open the security windows.
				new MS400834M_SecurityAccount(device, ((MenuItem) e.widget).getText()).openWindow(parentShell);
			}
		});
		item = new MenuItem(settingsSubmenu, SWT.PUSH);
		item.setText("TACACS+");
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				new MS400834M_SecurityTACACSConfiguration(device, ((MenuItem) e.widget).getText()).openWindow(parentShell);
			}
		});
		item = new MenuItem(settingsSubmenu, SWT.PUSH);
		// ARP inspection has two separate windows: this static table, and the per-VLAN
		// configuration that follows.
		item.setText("ARP Inspection Static Table");
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				new MS400834M_SecurityArpInspectionStaticTable(device, ((MenuItem) e.widget).getText()).openWindow(parentShell);
			}
		});
		item = new MenuItem(settingsSubmenu, SWT.PUSH);
		item.setText("ARP Inspection VLAN Configuration");
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				new MS400834M_SecurityArpInspectionVlanConfiguration(device, ((MenuItem) e.widget).getText()).openWindow(parentShell);
			}
		});
		item = new MenuItem(settingsSubmenu, SWT.PUSH);
		item.setText("IP Source Guard Static Table");
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				new MS400834M_SecurityIPSourceGuardStaticTable(device, ((MenuItem) e.widget).getText()).openWindow(parentShell);
			}
		});
		item = new MenuItem(settingsSubmenu, SWT.PUSH);
		// The spanning tree window; per-instance port settings are in
		// MS400834M_SpanningTreePortConfig.
		item.setText("Spanning Tree");
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				new MS400834M_SpanningTree(device, ((MenuItem) e.widget).getText()).openWindow(parentShell);
			}
		});
		item = new MenuItem(settingsSubmenu, SWT.PUSH);
		// The five items from here open VLAN windows: subnet-based VLANs, the two-step protocol
		// grouping, voice VLAN and its OUI table.
		item.setText("IP Subnet Based VLAN");
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				new MS400834M_VlanIpSubnetBased(device, ((MenuItem) e.widget).getText()).openWindow(parentShell);
			}
		});
		item = new MenuItem(settingsSubmenu, SWT.PUSH);
		// Protocol to Group and the next item form one mapping chain: protocols into groups, then
		// groups onto VLANs.
		item.setText("Protocol to Group");
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				new MS400834M_VlanProtocolToGroup(device, ((MenuItem) e.widget).getText()).openWindow(parentShell);
			}
		});
		item = new MenuItem(settingsSubmenu, SWT.PUSH);
		item.setText("Protocol Group to VLAN");
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				new MS400834M_VlanProtocolGroupToVlan(device, ((MenuItem) e.widget).getText()).openWindow(parentShell);
			}
		});
		item = new MenuItem(settingsSubmenu, SWT.PUSH);
		item.setText("Voice VLAN");
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				new MS400834M_VlanVoiceConfiguration(device, ((MenuItem) e.widget).getText()).openWindow(parentShell);
			}
		});
		item = new MenuItem(settingsSubmenu, SWT.PUSH);
		item.setText("Voice VLAN OUI Table");
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				new MS400834M_VlanVoiceOUITable(device, ((MenuItem) e.widget).getText()).openWindow(parentShell);
			}
		});
		settingsMenu.setMenu(settingsSubmenu);
		// The same rule as the other device menus: edit rights from the client login or the admin
		// login, a non-null device and status OK.
		settingsMenu.setEnabled((al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceDataEditRights() : al.getAdminLoggedStatus())
				&& device != null && device.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK);
	}
}
