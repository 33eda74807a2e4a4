/*
 * Walks the logic tree from every root to gather the off-map connections of other mapped groups,
 * then lists them under a leading "-" entry. On Apply, the chosen connection and the edited one
 * are first freed from any earlier partners and then set to point at each other, with their map
 * nodes. Icons of every changed end are redrawn through the topology manager of
 * GuiApplicationMain.
 */
package com.selvevio.TMv2;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree.OffMapConnection;
import com.selvevio.deviceList.DevicesLogicTree.TreeNode;
import com.selvevio.gui.GuiApplicationMain;

/**
 * Dialog that pairs an off-map connection with an off-map connection on another map, so that
 * either end leads to the other. The list offers every off-map connection of every other group
 * that has a map; a choice links both ends to each other, "no link" removes the pairing.
 */
public class LinkToOffMapConnectionWindow {

	public void displayWindow(Shell parentShell, final TreeNode mapNode, final OffMapConnection offMap) {
		if (mapNode == null || offMap == null) {
			return;
		}
		ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();

		// These two lists are parallel: entry i of targetMaps is the map holding entry i of
		// targets. A map with three connections therefore appears three times.
		final ArrayList<TreeNode> targetMaps = new ArrayList<TreeNode>();
		final ArrayList<OffMapConnection> targets = new ArrayList<OffMapConnection>();
		ArrayList<TreeNode> roots = DevicesList.getDevicesListInstance().getLogicTree().getTreeRootNodesList();
		if (roots != null) {
			for (TreeNode root : roots) {
				collectOffMapConnections(root, mapNode, targetMaps, targets);
			}
		}

		final Shell shell = new Shell(parentShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
		shell.setText(al.bundle.getString("topologyManager.linkToOtherOffMapConn"));
		shell.setImage(parentShell != null ? parentShell.getImage() : null);
		shell.setLayout(new GridLayout(2, true));

		Label l = new Label(shell, SWT.NONE);
		l.setText(offMap.getName());
		l.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		final List list = new List(shell, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gd.heightHint = 200;
		gd.widthHint = 350;
		list.setLayoutData(gd);
		list.add("-");
		list.select(0);
		// Row i+1 shows target i, because row 0 is "-". For example, if offMap is paired with
		// targets[2], row 3 is preselected; with no match, "-" stays selected.
		for (int i = 0; i < targets.size(); i++) {
			list.add(targetMaps.get(i).getTreeNodeName() + " / " + targets.get(i).getName());
			if (targets.get(i) == offMap.getRemoteOffMapConnection()) {
				list.select(i + 1);
			}
		}

		Button btApply = new Button(shell, SWT.PUSH);
		btApply.setText(al.bundle.getString("global.buttonApply"));
		btApply.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		btApply.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int index = list.getSelectionIndex();
				// Runs for every choice, including "-" (index 0), so the old partner of offMap is
				// always released first.
				unlink(offMap);
				if (index > 0) {
					OffMapConnection remote = targets.get(index - 1);
					// Also frees the chosen target from its own partner. For example, with A
					// paired to B and C paired to D, choosing C for A clears A–B and C–D before
					// setting A–C.
					unlink(remote);
					offMap.setRemoteOffMapConnection(remote);
					offMap.setRemoteOffMapParentTreeNode(targetMaps.get(index - 1));
					remote.setRemoteOffMapConnection(offMap);
					remote.setRemoteOffMapParentTreeNode(mapNode);
					updateIcon(remote);
				}
				// Called on every Apply, so the icon reflects both a new pairing and a removed
				// one.
				updateIcon(offMap);
				shell.close();
			}
		});
		Button btClose = new Button(shell, SWT.PUSH);
		btClose.setText(al.bundle.getString("global.buttonClose"));
		btClose.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		btClose.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});

		shell.pack();
		shell.open();
	}

	/**
	 * Recurses through group children only and stops at devices. The excluded map contributes no
	 * connections, but its subgroups are still visited. Null connections are skipped and both
	 * lists grow together, so they keep the same length.
	 */
	private static void collectOffMapConnections(TreeNode node, TreeNode exclude, ArrayList<TreeNode> maps,
			ArrayList<OffMapConnection> offMaps) {
		if (node == null || node.isDevice()) {
			return;
		}
		if (node != exclude && node.isTreeNodeHasMap() && node.getOffMapConnections() != null) {
			for (OffMapConnection c : node.getOffMapConnections()) {
				if (c != null) {
					maps.add(node);
					offMaps.add(c);
				}
			}
		}
		for (TreeNode child : node.getAllGroupChildNodes()) {
			collectOffMapConnections(child, exclude, maps, offMaps);
		}
	}

	/** Removes the pairing of c on both ends. */
	private static void unlink(OffMapConnection c) {
		// The partner is cleared only if it points back to c, so a one-sided link never breaks the
		// partner's pairing with another connection. c itself is cleared whenever it had a remote.
		OffMapConnection remote = c.getRemoteOffMapConnection();
		if (remote != null && remote.getRemoteOffMapConnection() == c) {
			remote.setRemoteOffMapConnection(null);
			remote.setRemoteOffMapParentTreeNode(null);
			updateIcon(remote);
		}
		if (remote != null) {
			c.setRemoteOffMapConnection(null);
			c.setRemoteOffMapParentTreeNode(null);
		}
	}

	/**
	 * Does nothing when no GUI or topology manager exists, or when the connection has no live map
	 * element.
	 */
	private static void updateIcon(OffMapConnection c) {
		GuiApplicationMain gam = GuiApplicationMain.getGuiApplicationMainInstance();
		if (gam != null && gam.tm != null && c.getOffMapConnectionComposite() != null
				&& !c.getOffMapConnectionComposite().isDisposed()) {
			gam.tm.updateOffMapElementImageIcon(c.getOffMapConnectionComposite(), c);
		}
	}
}
