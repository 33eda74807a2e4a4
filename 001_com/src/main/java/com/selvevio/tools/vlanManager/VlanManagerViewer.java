/*
 * Opens a resizable window whose six-column tree lists, under each device, one row per VLAN found
 * in its access, trunk or hybrid port maps. open builds the widgets and fills the tree once before
 * packing, and the Refresh button fills it again. refresh first passes every device of the logic
 * tree to the VlanManager singleton, then reads the manager's per-address VLAN data back and
 * builds rows ordered by device address and VLAN id. The shell and tree fields are shared by open,
 * refresh and close, so refresh may run only after open has created them.
 */
package com.selvevio.tools.vlanManager;

import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Window listing the VLANs of the switches in the devices list: for each VLAN its alias and its
 * access, trunk and hybrid ports, flagged when its configuration is wrong. The data is read from
 * the devices' last polled state into the VlanManager.
 */
public class VlanManagerViewer {

	/**
	 * Stays null until open runs, which is what close checks before closing.
	 */
	private Shell shell = null;
	private Tree tree = null;

	public void open(Shell parentShell) {
		shell = new Shell(parentShell, SWT.SHELL_TRIM);
		shell.setText("VLANs");
		shell.setImage(parentShell.getImage());
		// The tree spans both columns; below it Refresh sits on the left, and Close takes the
		// spare width with END alignment so it stays at the right edge.
		shell.setLayout(new GridLayout(2, false));

		tree = new Tree(shell, SWT.BORDER | SWT.FULL_SELECTION);
		tree.setHeaderVisible(true);
		tree.setLinesVisible(true);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		// pack uses this preferred height, so the window opens with the tree about 400 pixels tall
		// whatever the row count.
		gd.heightHint = 400;
		tree.setLayoutData(gd);
		for (String title : new String[] { "Device / VLAN", "Alias", "Access ports", "Trunk ports", "Hybrid ports", "Configuration" }) {
			TreeColumn column = new TreeColumn(tree, SWT.NONE);
			column.setText(title);
			// The first column gets 200 pixels and each of the other five gets 110.
			column.setWidth(title.startsWith("Device") ? 200 : 110);
		}

		Button btRefresh = new Button(shell, SWT.PUSH);
		btRefresh.setText("Refresh");
		btRefresh.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				refresh();
			}
		});
		Button btClose = new Button(shell, SWT.PUSH);
		btClose.setText("Close");
		btClose.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
		btClose.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});
		// The tree is filled before pack, so the packed size is computed with the rows already in
		// place.
		refresh();
		shell.pack();
		shell.open();
	}

	/**
	 * Does nothing when open was never called or the window is already disposed.
	 */
	public void close() {
		if (shell != null && !shell.isDisposed()) {
			shell.close();
		}
	}

	private void refresh() {
		VlanManager manager = VlanManager.getVlanManagerInstance();
		TreeMap<String, DeviceObject> devices = new TreeMap<String, DeviceObject>();
		if (DevicesList.getDevicesListInstance().getLogicTree() != null) {
			for (DeviceObject device : DevicesList.getDevicesListInstance().getLogicTree().getDevicesList().values()) {
				// Every device is handed to the manager before getDeviceVlans is read, so the rows
				// reflect the devices' current state.
				manager.setDeviceVlans(device);
				devices.put(device.getDeviceAddress(), device);
			}
		}
		// Old rows are cleared before the null check, so when the manager holds no data the tree
		// is left empty.
		tree.removeAll();
		if (manager.getDeviceVlans() == null) {
			return;
		}
		for (Map.Entry<String, DeviceObject> entry : devices.entrySet()) {
			VlanManager.DeviceVlan vlans = manager.getDeviceVlans().get(entry.getKey());
			// Devices without VLAN data get no row at all.
			if (vlans == null) {
				continue;
			}
			TreeItem deviceItem = new TreeItem(tree, SWT.NONE);
			// With no device name, the row shows the address followed by a space.
			deviceItem.setText(0, entry.getKey() + " " + (entry.getValue().getDeviceName() != null ? entry.getValue().getDeviceName() : ""));
			// Union of the ids from the three maps, without duplicates and ascending: access {10,
			// 20} and trunk {20, 30} give VLAN 10, 20 and 30.
			TreeSet<Integer> vlanIds = new TreeSet<Integer>();
			addKeys(vlanIds, vlans.getAccessPorts());
			addKeys(vlanIds, vlans.getTrunkPorts());
			addKeys(vlanIds, vlans.getHybridPorts());
			for (Integer vlanId : vlanIds) {
				TreeItem vlanItem = new TreeItem(deviceItem, SWT.NONE);
				vlanItem.setText(new String[] { "VLAN " + vlanId, vlans.getVlanAlias(vlanId), ports(vlans.getAccessPorts(), vlanId),
						ports(vlans.getTrunkPorts(), vlanId), ports(vlans.getHybridPorts(), vlanId),
						vlans.isVlanWrongConfiguration(vlanId) ? "wrong" : "OK" });
				if (vlans.isVlanWrongConfiguration(vlanId)) {
					vlanItem.setForeground(shell.getDisplay().getSystemColor(SWT.COLOR_RED));
				}
			}
			// Expanded only after its children exist, so every VLAN row is visible at once.
			deviceItem.setExpanded(true);
		}
	}

	/**
	 * A null map adds no ids.
	 */
	private static void addKeys(TreeSet<Integer> ids, HashMap<Integer, ArrayList<Integer>> map) {
		if (map != null) {
			ids.addAll(map.keySet());
		}
	}

	/**
	 * Joins the ports of one VLAN in ascending order without duplicates, e.g. [5, 2, 5] gives "2,
	 * 5"; a missing map or VLAN gives "".
	 */
	private static String ports(HashMap<Integer, ArrayList<Integer>> map, int vlanId) {
		if (map == null || map.get(vlanId) == null) {
			return "";
		}
		StringBuilder text = new StringBuilder();
		for (Integer port : new TreeSet<Integer>(map.get(vlanId))) {
			// The separator goes in only once text holds a port, so no comma leads the list.
			text.append(text.length() > 0 ? ", " : "").append(port);
		}
		return text.toString();
	}
}
