/*
 * Starts a firmware update from the device tree. The constructor reads the TreeNode stored under
 * the key node on the tree item and gathers the addresses of devices of the requested type from it
 * and, with wholeGroup, from its descendants. It then opens a modal dialog whose Update button
 * passes the addresses and chosen options to JsonApiSwitchFirmwareUpdateProcedure. Nothing opens
 * while GuiApplicationMain reports an update in progress or when no matching device is found.
 */
package com.selvevio.device.jsonApiSwitches;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceList.DevicesLogicTree.TreeNode;
import com.selvevio.gui.GuiApplicationMain;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Starts the firmware update of the JSON API switches of one device type (112 G7, 113 G6s) of a
 * tree item: the item itself, or with wholeGroup every such switch of the group below it. A small
 * dialog asks for the update mode (one by one or all at once, external FTP server) and then opens
 * JsonApiSwitchFirmwareUpdateProcedure for the collected addresses.
 */
public class JsonApiSwitchFirmwareUpdateInit {

	/**
	 * All work happens in the constructor, and the object keeps no state. deviceType is compared
	 * exactly with each device's getDeviceType.
	 */
	public JsonApiSwitchFirmwareUpdateInit(Shell parentShell, TreeItem treeItem, boolean wholeGroup, int deviceType) {
		// A null item, or an item with no node data, ends the constructor silently.
		TreeNode node = (treeItem == null || treeItem.getData("node") == null) ? null : (TreeNode) treeItem.getData("node");
		if (node == null || GuiApplicationMain.firmwareUpdateInProgress) {
			return;
		}
		ArrayList<TreeNode> candidates = new ArrayList<TreeNode>();
		// Descendants are added only for a node with a child list. The node itself is appended
		// last, so with wholeGroup false it is the only candidate.
		if (wholeGroup && node.getChildNodes() != null) {
			candidates.addAll(node.getWholeChildrenOfTreeNode(node));
		}
		candidates.add(node);
		final ArrayList<String> ipList = new ArrayList<String>();
		for (TreeNode candidate : candidates) {
			// Non-device nodes, devices of another type and addresses already collected are all
			// skipped. A switch found twice in the subtree is therefore listed once, and the list
			// keeps tree order.
			if (candidate.isDevice() && candidate.getDeviceObject() != null && candidate.getDeviceObject().getDeviceType() == deviceType
					&& !ipList.contains(candidate.getDeviceObject().getDeviceAddress())) {
				ipList.add(candidate.getDeviceObject().getDeviceAddress());
			}
		}
		// An empty list opens no dialog, for example for a group holding only other device types.
		if (ipList.isEmpty()) {
			return;
		}
		openModeDialog(parentShell, ipList);
	}

	private void openModeDialog(Shell parentShell, final ArrayList<String> ipList) {
		final ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		final Shell shell = new Shell(parentShell, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		shell.setImage(parentShell.getImage());
		shell.setText(al.bundle.getString("popup.dev.txt22"));
		shell.setLayout(new GridLayout(1, false));

		Group grp = new Group(shell, SWT.NONE);
		grp.setText(al.bundle.getString("info.txt700"));
		grp.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		grp.setLayout(new GridLayout(1, false));
		// One by one is preselected. The two radios share a group, so btMulti being selected means
		// all at once.
		final Button btOneByOne = new Button(grp, SWT.RADIO);
		btOneByOne.setText(al.bundle.getString("info.txt701"));
		btOneByOne.setSelection(true);
		final Button btMulti = new Button(grp, SWT.RADIO);
		btMulti.setText(al.bundle.getString("info.txt702"));
		final Button btExternalFtpServer = new Button(grp, SWT.CHECK);
		btExternalFtpServer.setText(al.bundle.getString("firmwareUpdateProcedure.useExternalFtpServer"));

		Group buttons = new Group(shell, SWT.NONE);
		buttons.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		buttons.setLayout(new GridLayout(2, true));
		Button btUpdate = new Button(buttons, SWT.PUSH);
		btUpdate.setText(al.bundle.getString("popup.dev.txt22"));
		btUpdate.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		btUpdate.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// read the choices before closing disposes the buttons
				boolean multiThread = btMulti.getSelection();
				boolean externalFtp = btExternalFtpServer.getSelection();
				shell.close();
				// The procedure receives the main application shell, not this dialog's parent, and
				// null or false for its remaining parameters.
				new JsonApiSwitchFirmwareUpdateProcedure(ipList, externalFtp, multiThread,
						GuiApplicationMain.getGuiApplicationMainInstance().getApplicationShell(),
						null, null, null, null, false, null, null, null, null, null, null);
			}
		});
		Button btClose = new Button(buttons, SWT.PUSH);
		btClose.setText(al.bundle.getString("global.buttonClose"));
		btClose.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		btClose.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Close dismisses the dialog without starting any update.
				shell.close();
			}
		});
		shell.pack();
		shell.open();
	}
}
