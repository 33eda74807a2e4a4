package com.selvevio.tools;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree.TreeNode;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus.DeviceType;

import java.util.ArrayList;
import java.util.HashSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * "Find unused devices" (NMP client): lists the devices of a group, or of the whole device list,
 * that are not in use. The rule: a device is unused when it has been polled (the server reports a
 * last poll time) and has not answered for at least the chosen number of days, or has never
 * answered, and was not added to the list within those days. Devices not yet polled are left out,
 * since nothing is known about them. The poll and response times are the ones the server reports
 * with each poll (see GuiActions), so a device that never answered is measured from the server's
 * start. Only one finder window exists at a time: udf holds it while it is open.
 */
public class UnusedDeviceFinder {

	/** the open finder, null while no finder window is open */
	public static UnusedDeviceFinder udf = null;

	/**
	 * 86,400,000 ms.
	 */
	private static final long DAY_MS = 24L * 60L * 60L * 1000L;

	private final TreeNode treeNode;

	private final ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();

	private Table table = null;

	/** @param treeNode the group to search, null for the whole device list */
	public UnusedDeviceFinder(TreeNode treeNode) {
		this.treeNode = treeNode;
	}

	/**
	 * The rule of the class comment. Timestamps are epoch milliseconds, 0 or less for "never".
	 * @return true when a device with these times counts as unused at time now
	 */
	static boolean isUnused(long lastPoll, long lastResponse, long created, int days, long now) {
		// days * DAY_MS is long arithmetic, so 3650 days (315,360,000,000 ms) can't overflow. With
		// days 30 the cutoff is now - 2,592,000,000.
		long cutoff = now - days * DAY_MS;
		// Devices never polled are left out, and so are devices added after the cutoff. A creation
		// time of 0 or less counts as old. With days 0 the cutoff is now, so almost every polled
		// device counts.
		if (lastPoll <= 0 || created > cutoff) {
			return false;
		}
		// A device that never answered (0 or less) is unused once the rest holds, because the
		// cutoff is positive.
		return lastResponse <= cutoff;
	}

	/** @return the unused devices of the node (or of the whole list), each device once */
	ArrayList<TreeNode> findUnusedDevices(int days) {
		ArrayList<TreeNode> nodes = new ArrayList<TreeNode>();
		if (treeNode != null) {
			treeNode.getChildDeviceNodesList(nodes);
		} else {
			DevicesList.getDevicesListInstance().getLogicTree().getChildDeviceNodesList(nodes);
		}
		ArrayList<TreeNode> unused = new ArrayList<TreeNode>();
		// Duplicates are found by address. The first node of an address decides, and later nodes
		// with that address are skipped even when the first was not unused.
		HashSet<String> seen = new HashSet<String>();
		// One value of now for all devices, so every device is measured against the same cutoff.
		long now = System.currentTimeMillis();
		for (TreeNode node : nodes) {
			DeviceObject device = node != null ? node.getDeviceObject() : null;
			if (device != null && seen.add(device.getDeviceAddress()) && isUnused(device.lastPollTimestamp, device.lastResponseTimestamp, device.getCreationTimestamp(), days, now)) {
				unused.add(node);
			}
		}
		return unused;
	}

	public void displayToolWindow(Shell parentShell) {
		// Set before the window is built. The dispose listener clears it again however the window
		// closes.
		udf = this;
		final Shell shell = new Shell(parentShell, SWT.SHELL_TRIM);
		shell.setText(al.bundle.getString("tool.findUnusedDevices") + (treeNode != null ? " - " + treeNode.getTreeNodeName() : ""));
		shell.setImage(parentShell.getImage());
		shell.setLayout(new GridLayout(4, false));
		shell.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				udf = null;
			}
		});

		new Label(shell, SWT.NONE).setText("No response for at least (days):");
		final Spinner spDays = new Spinner(shell, SWT.BORDER);
		// Selection 30, minimum 0, maximum 3650, no decimal digits, step 1, page step 10.
		spDays.setValues(30, 0, 3650, 0, 1, 10);
		Button btSearch = new Button(shell, SWT.PUSH);
		btSearch.setText("Search");
		final Label lbCount = new Label(shell, SWT.NONE);
		lbCount.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		table = new Table(shell, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);
		gd.heightHint = 300;
		gd.widthHint = 700;
		table.setLayoutData(gd);
		for (String header : new String[] { "Address", "Name", "Group", "Type", "Last poll", "Last response" }) {
			new TableColumn(table, SWT.NONE).setText(header);
		}

		btSearch.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fillTable(findUnusedDevices(spDays.getSelection()));
				lbCount.setText(table.getItemCount() + " device(s)");
			}
		});

		Button btClose = new Button(shell, SWT.PUSH);
		btClose.setText("Close");
		btClose.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false, 4, 1));
		btClose.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});

		// Runs a first search with the default 30 days as the window opens.
		btSearch.notifyListeners(SWT.Selection, null);
		shell.pack();
		shell.open();
	}

	private void fillTable(ArrayList<TreeNode> nodes) {
		table.removeAll();
		for (TreeNode node : nodes) {
			DeviceObject device = node.getDeviceObject();
			// When valueOf finds no type, the raw type number is shown instead.
			DeviceType type = DeviceType.valueOf(device.getDeviceType());
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(new String[] { device.getDeviceAddress(), device.getDeviceName() != null ? device.getDeviceName() : "",
					node.getParentTreeNode() != null ? node.getParentTreeNode().getTreeNodeName() : "",
					type != null ? type.getTypeName() : String.valueOf(device.getDeviceType()),
					device.lastPollTime != null ? device.lastPollTime : "", device.lastResponseTime != null ? device.lastResponseTime : "" });
			item.setData("node", node);
		}
		for (TableColumn column : table.getColumns()) {
			// Packed after the rows are in, so the widths fit the contents.
			column.pack();
		}
	}
}
