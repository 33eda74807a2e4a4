package com.selvevio.gui;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceList.DevicesLogicTree;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class DevicesGuiTree {

	private static DevicesGuiTree devicesGuiTreeInstance = null;

	private ApplicationLogic al = null;

	private Tree guiTree = null;

	private HashMap<String, Image> imageRegistry = null;

	private Font treeFont;

	public Label deviceListLockedStatus = null;

	private DevicesGuiTree(Composite parentControl) {

		al = ApplicationLogic.getApplicationLogicInstance();

		// In client mode the border moves from the tree to a wrapping composite, so the lock
		// status label and the tree sit inside one frame.
		if (al.nmpClientMode) {
			// Two columns with zero margins: the label takes the first cell of row one, and the
			// tree below spans both columns to fill the frame.
			GridLayout treeLayout = new GridLayout(2, false);
			treeLayout.marginWidth = 0;
			treeLayout.marginTop = 0;
			treeLayout.marginRight = 0;
			treeLayout.marginLeft = 0;
			treeLayout.marginHeight = 0;
			treeLayout.marginBottom = 0;
			treeLayout.verticalSpacing = 1;
			treeLayout.horizontalSpacing = 1;

			Composite treeComposite = new Composite(parentControl, SWT.BORDER);
			treeComposite.setLayout(treeLayout);

			GridData labelGd = new GridData(SWT.FILL, SWT.BEGINNING, true,
					false);
			// Keeps the status row 16 pixels high while the tree takes all remaining vertical
			// space.
			labelGd.heightHint = 16;
			deviceListLockedStatus = new Label(treeComposite, SWT.NONE);
			deviceListLockedStatus.setBackground(GuiApplicationMain.cPastelLightGreen);
			deviceListLockedStatus.setText(al.bundle.getString("nmpClient.devListLocked"));
			deviceListLockedStatus.setLayoutData(labelGd);

			// Horizontal span 2 pushes the tree onto its own row under the label.
			GridData treeGd = new GridData(SWT.FILL, SWT.FILL, true, true, 2,
					1);
			guiTree = new Tree(treeComposite, SWT.MULTI | SWT.VIRTUAL);
			guiTree.setLayoutData(treeGd);

			if (guiTree != null && guiTree.isDisposed() == false) {
				initImages();
				addTreeListeners();
				startTreeTimer();
			}

		} else {
			guiTree = new Tree(parentControl,
					SWT.BORDER | SWT.MULTI | SWT.VIRTUAL);

			if (guiTree != null && guiTree.isDisposed() == false) {
				initImages();
				addTreeListeners();
				startTreeTimer();
			}
		}

		guiTree.setHeaderVisible(false);
		guiTree.setLinesVisible(false);

		setTreeFont();

		updateTreeItemsText();

	}

	/**
	 * This method initializes the ONE tree instance of DevicesTree.
	 * 
	 * @param parentControl
	 * @return the one instance for DevicesGuiTree
	 */
	public static DevicesGuiTree initDevicesGuiTreeInstance(Composite parentControl) {
		// Only the first call builds the tree; later calls return that same instance and ignore
		// their parentControl.
		if (devicesGuiTreeInstance == null) {
			devicesGuiTreeInstance = new DevicesGuiTree(parentControl);
		}
		return devicesGuiTreeInstance;
	}

	/**
	 * This method returns the ONE tree instance of DevicesTree.
	 * 
	 * @return the one instance for DevicesGuiTree
	 */
	public static DevicesGuiTree getDevicesTreeInstance() {
		return devicesGuiTreeInstance;
	}

	/**
	 * This method checks whether the guiTree is already disposed.
	 * 
	 * @return true is guiTree is not available or already disposed
	 */
	public boolean isTreeDisposed() {
		if (guiTree == null) {
			return true;
		}

		if (guiTree.isDisposed() == true) {
			return true;
		}

		return false;
	}

	/**
	 * Loads the tree icons. Each entry of images is the registry key, the entry at the same index of
	 * images_name is the resource file loaded for it from /images/app_img/.
	 */
	private void initImages() {

		imageRegistry = new HashMap<String, Image>();

		// Lookup keys. The entry at the same index in images_name is the file actually loaded, and
		// the two can differ, for example key "device_bad.gif" is loaded from "device_error.png".
		// Both arrays must stay index-aligned when entries are added or removed.
		String[] images = { "topology_small.png", "device_stack_ok_red.png", "device_stack_ok_yellow.png",
				"device_stack_ok_green.png", "device_red.png", "device_warning_red.png", "device_warning_orange.png",
				"device_yellow.png", "device_warning_yellow.png", "device_green.png", "device_ok_green.png",
				"indicator_yellow.gif", "indicator_red.gif", "indicator_green.gif", "indicator_gray.gif",
				"device_stack_upload.gif", "device_stack_ring_err.gif", "device_stack_reset.gif", "device_stack_ok.gif",
				"device_stack_download.gif", "device_stack_check.gif", "device_stack_bad.gif",
				"device_stack_acknowledged.gif", "device_stack.gif", "device.gif", "device_bad.gif", "device_check.gif",
				"device_download.gif", "device_ok.gif", "device_okunauth.png", "device_reset.gif",
				"device_ring_err.gif", "device_upload.gif", "tree_root.gif", "tree_root_gray.gif",
				"tree_root_warning.gif", "tree_root_warning_gray.gif", "tree_group.gif", "tree_group_gray.gif",
				"tree_group_warning.gif", "tree_group_warning_gray.gif", "tree_group_closed.gif",
				"tree_group_closed_gray.gif", "tree_group_closed_warning.gif", "tree_group_closed_warning_gray.gif",
				"tree_root_alarms.gif", "tree_root_alarms_gray.gif", "tree_root_alarms_closed.gif",
				"tree_root_alarms_closed_gray.gif", "device_acknowledged.gif", "tree_root_rings.gif",
				"tree_root_rings_closed.gif", "locked.png", "unlocked.png", "device_acknowledged_rm.gif",
				"device_bad_rm.gif", "device_check_rm.gif", "device_download_rm.gif", "device_ok_rm.gif",
				"device_reset_rm.gif", "device_ring_err_rm.gif", "device_upload_rm.gif", "remotecontrol2.png" };

		String[] images_name = { "topology_small.png", "device_stack_ok_red.png", "device_stack_ok_yellow.png",
				"device_stack_ok_green.png", "device_red.png", "device_warning_red.png", "device_warning_orange.png",
				"device_yellow.png", "device_warning_yellow.png", "device_green.png", "device_ok_green.png",
				"indicator_yellow.gif", "indicator_red.gif", "indicator_green.gif", "indicator_gray.gif",
				"device_stack_upload.png", "device_stack_ring_err.png", "device_stack_reset.png", "device_stack_ok.png",
				"device_stack_download.png", "device_stack_check.png", "device_stack_bad.png",
				"device_stack_acknowledged.png", "device_stack.png", "device.png", "device_error.png",
				"device_unknown.png", "device_refresh.png", "device_ok.png", "device_okunauth.png", "device_reset.png",
				"device_warning.png", "device_upload.png", "project.png", "project_gray.png", "project_warning.png",
				"project_warning_gray.png", "group_open.png", "group_open_gray.png", "group_open_warning.png",
				"group_open_warning_gray.png", "group_closed.png", "group_closed_gray.png", "group_closed_warning.png",
				"group_closed_warning_gray.png", "alarmgroup_open.png", "alarmgroup_open_gray.png",
				"alarmgroup_closed.png", "alarmgroup_closed_gray.png", "device_acknowledged.png", "tree_root_rings.png",
				"tree_root_rings_closed.png", "locked.png", "unlocked.png", "device_acknowledged_rm.png",
				"device_bad_rm.png", "device_check_rm.png", "device_download_rm.png", "device_ok_rm.png",
				"device_reset_rm.png", "device_ring_err_rm.png", "device_upload_rm.png", "remotecontrol2.png" };

		// A missing resource or a failed decode leaves its key absent from imageRegistry, so
		// lookups for that key return null, and the loop moves on to the next image.
		for (int i = 0; i < images.length; i++) {
			try {
				InputStream is = getClass().getResourceAsStream("/images/app_img/" + images_name[i]);
				if (is != null) {
					Image img = new Image(guiTree.getDisplay(), is);
					imageRegistry.put(images[i], img);
					is.close();
				}
			} catch (Exception e) {
			}
		}
	}

	final ArrayList<DevicesLogicTree.TreeNode> clipboardList = new ArrayList<DevicesLogicTree.TreeNode>();
	final ArrayList<TreeItem> clipboardItemList = new ArrayList<TreeItem>();
	/**
	 * One-element arrays keep the field reference final while still letting inner classes change
	 * the flag. copy starts true and drag_copy starts false.
	 */
	final boolean[] copy = { true };
	final boolean[] drag_copy = { false };
	int cnt = 0;

}
