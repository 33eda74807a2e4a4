package com.selvevio.tools;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree.TreeNode;
import com.selvevio.gui.DevicesGuiTree;
import com.selvevio.gui.GuiActions;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Tool to detect duplicated entires in the device list tree.
 * <p>
 * 
 */
public class DuplicatedDeviceEntriesDetector {

	/** Reference to the application logic instance */
	private ApplicationLogic al = null;

	/** Flag to update the devices tree or not */
	private boolean updateTree = true;

	/**
	 * Default constructor
	 */
	public DuplicatedDeviceEntriesDetector() {
		al = ApplicationLogic.getApplicationLogicInstance();
	}

	/** Dialogs shell */
	private Shell shell = null;

	/** Button to detect duplicates */
	private Button btDetectDuplicates = null;

	/** Checkbox to skip alarm list entries */
	private Button btSkipAlarmEntries = null;

	/** Container for the duplicates */
	private Composite duplicatesContainer;

	/** Progressbar */
	private ProgressBar pb = null;

	/** Button to delete duplicates */
	private Button btDelete = null;

	/** List of delete buttons */
	private ArrayList<Button> deviceDelete = null;

	/** Current action */
	private Thread currentAction = null;

	/**
	 * Open a dialog that can be used to delete duplicated elements from the
	 * devices list tree
	 * <p>
	 * 
	 * @param parentShell
	 *            Parent shell to use
	 */
	public void openTool(Shell parentShell) {
		// Initialize the dialogs shell
		shell = new Shell(parentShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL
				| SWT.RESIZE | SWT.TOOL);
		shell.setText(al.bundle.getString("menu.edit.detectDuplicatedDevices"));
		shell.setImage(parentShell.getImage());
		shell.setLayout(new GridLayout(2, false));

		// Detect duplicates button
		btDetectDuplicates = new Button(shell, SWT.PUSH);
		btDetectDuplicates.setText(al.bundle
				.getString("menu.edit.detectDuplicatedDevices"));
		btDetectDuplicates
				.setLayoutData(new GridData(GridData.END, GridData.CENTER,
						false, false, 1, 1));

		// Checkbox to skip alarm list duplicates
		btSkipAlarmEntries = new Button(shell, SWT.CHECK);
		btSkipAlarmEntries.setText(al.bundle
				.getString("duplicatedDeviceEntriesDetector.skipAlarmEntries"));
		btSkipAlarmEntries.setLayoutData(new GridData(GridData.BEGINNING,
				GridData.CENTER, false, false, 1, 1));

		// On selection action
		btDetectDuplicates.addSelectionListener(new SelectionAdapter() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse
			 * .swt.events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				detectDuplicatedDeviceEntries(btSkipAlarmEntries.getSelection());
			}
		});

		// Separator line
		new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(
				new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));

		// Scroll composite to contain the duplicated detions
		GridData scGridData = new GridData(GridData.FILL, GridData.FILL, true,
				true, 2, 1);
		scGridData.heightHint = 150;
		ScrolledComposite sc = new ScrolledComposite(shell, SWT.H_SCROLL
				| SWT.V_SCROLL);
		sc.setLayoutData(scGridData);
		sc.setLayout(new GridLayout(1, true));

		// Header of the list
		String[] headers = new String[] {
				al.bundle.getString("info.txt1000"),
				al.bundle.getString("info.txt708"),
				al.bundle.getString("macTable.numberOfEntries"),
				al.bundle.getString("duplicatedDeviceEntriesDetector.selectMainEntry"),
				al.bundle.getString("duplicatedDeviceEntriesDetector.deleteCopies") };
		// The column count comes from the headers, so adding a header means each result row must
		// add one more control.
		GridLayout layout = new GridLayout(headers.length, false);
		layout.horizontalSpacing = 15;
		duplicatesContainer = new Composite(sc, SWT.NONE);
		duplicatesContainer.setLayout(layout);
		duplicatesContainer.setLayoutData(new GridData());
		for (String header : headers) {
			Label l = new Label(duplicatesContainer, SWT.NONE);
			l.setData("header", true);
			l.setText(header);
			l.setLayoutData(new GridData());
		}
		duplicatesContainer.pack();

		// Set as the scrollcomposites container
		sc.setContent(duplicatesContainer);

		// Progressbar
		pb = new ProgressBar(shell, SWT.SMOOTH);
		pb.setVisible(false);
		pb.setMaximum(0);
		// While hidden, the bar is excluded from the grid layout, so it leaves no empty gap.
		pb.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false,
				2, 1));
		((GridData) pb.getLayoutData()).exclude = true;

		// Separator line
		new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(
				new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));

		// Delete all duplicates button
		btDelete = new Button(shell, SWT.PUSH);
		btDelete.setText(al.bundle
				.getString("duplicatedDeviceEntriesDetector.deleteCopies"));
		btDelete.setLayoutData(new GridData(GridData.END, GridData.CENTER,
				true, false));

		// On selection action
		btDelete.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Check for editing permissions
				boolean editPossible = DevicesGuiTree.getDevicesTreeInstance()
						.ifDeviceListEditAllowed();
				
				// If editing is allowed and there is something to delete...
				if ((editPossible) && (deviceDelete.size() > 0)) {
					btDetectDuplicates.setEnabled(false);
					btDelete.setEnabled(false);
					pb.setMaximum(deviceDelete.size());
					pb.setSelection(0);
					// The bar is included in the layout while it is shown. The shell is laid out
					// again so the bar takes its space.
					pb.setVisible(true);
					((GridData) pb.getLayoutData()).exclude = false;
					shell.layout();
					currentAction = new Thread(new Runnable() {
						@Override
						public void run() {
							for (int i=0; i<deviceDelete.size(); i++){
								final int itemIndex = i;
								// Row buttons see this flag and skip refreshing the devices tree
								// per row, so a bulk delete refreshes it only once, after the
								// loop.
								updateTree = false;
								if (shell != null && !shell.isDisposed()) {
									shell.getDisplay().syncExec(new Runnable(){
										@Override
										public void run() {
											// The shell may have been closed between the check on
											// the worker thread and this block running on the UI
											// thread.
											if ((shell != null) && (!shell.isDisposed()))	{
												Button button = deviceDelete.get(itemIndex);
												if ((button != null) && (!button.isDisposed()) && (button.isEnabled())) {
													// This runs the row's own delete handler. Rows
													// already handled have a disabled button and are
													// skipped, so each row is deleted at most once.
													button.notifyListeners(SWT.Selection, null);
												}
											}
										}
									});
								} else {
									break;
								}
								updateProgressBar();
							}
							// The flag is restored even when the loop stops early because the
							// shell was closed.
							updateTree = true;
							if (shell != null && !shell.isDisposed()) {
								shell.getDisplay().syncExec(new Runnable() {
									@Override
									public void run() {
										if ((shell != null)
												&& (!shell.isDisposed())) {
											DevicesGuiTree
													.getDevicesTreeInstance()
													.getGuiTree()
													.deselectAll();
											// A selection event with nothing selected lets the
											// tree's listeners refresh once for the whole bulk
											// delete.
											DevicesGuiTree
													.getDevicesTreeInstance()
													.getGuiTree()
													.notifyListeners(
															SWT.Selection,
															null);
										}
									}
								});
							}
							// Clearing the reference tells the close button there is no running
							// action left to stop.
							currentAction = null;
						}
					});
					currentAction.start();
				}
			}
		});

		// Add close button
		Button btClose = new Button(shell, SWT.PUSH);
		btClose.setText(al.bundle.getString("global.buttonClose"));
		btClose.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true,
				false));
		btClose.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (currentAction != null)
					currentAction.interrupt();
				shell.close();
			}
		});

		// Open shell
		shell.pack();
		shell.open();

		// Detect duplicates
		detectDuplicatedDeviceEntries(false);

		// Wait as long as the shell is open
		while (!shell.isDisposed()) {
			// This call blocks until the dialog is closed, dispatching events meanwhile.
			if (!shell.getDisplay().readAndDispatch()) shell.getDisplay().sleep();
		}
	}

	/**
	 * Method to start the duplicated device entries detection.
	 */
	private void detectDuplicatedDeviceEntries(final boolean skipAlarmEntries) {
		// Disable detect button until the process is finished
		btDetectDuplicates.setEnabled(false);
		btDelete.setEnabled(false);

		// Clear the duplicates list
		clearDuplicatesContainter();

		// Read the list of device ip's
		final ConcurrentHashMap<String, DeviceObject> deviceList = DevicesList.getDevicesListInstance().getLogicTree().getDevicesList();
		// The keys are copied up front, so devices added or removed during the scan don't affect
		// the loop. Each device is looked up again and may already be gone, which is why null is
		// checked.
		final Object[] ipAddresses = deviceList.keySet().toArray();
		pb.setMaximum(deviceList.size());
		pb.setSelection(0);
		pb.setVisible(true);
		((GridData) pb.getLayoutData()).exclude = false;
		shell.layout();

		// Iterate threw the devices list
		currentAction = new Thread(new Runnable() {
			@Override
			public void run() {
				// Iterate through list of ip-addresses
				for (Object ipAddress : ipAddresses) {
					// Check if the shell is still existent
					if ((shell == null) || (shell.isDisposed())) break;

					// Read device object reference
					DeviceObject device = DevicesList.getDevicesListInstance()
							.getDeviceObject((String) ipAddress);

					// Check if the device object has multiple copies
					if ((device != null) && (device.hasNodeCopies()))
						addDuplicatedDevice(device, skipAlarmEntries);

					// Update progressbar
					updateProgressBar();
				}
				
				// Adjust the shells size if its not disposed
				if ((shell != null) && (!shell.isDisposed())) {
					// All widget access goes through syncExec because this code runs on the worker
					// thread. The worker waits until the UI thread has finished the block.
					shell.getDisplay().syncExec(new Runnable() {
						public void run() {
							if ((shell != null) && (!shell.isDisposed())) {
								shell.pack();
								Point windowSize = GuiActions.calculateWindowSize(shell);
								// The shell is resized only when a size is returned.
								if (windowSize != null) shell.setSize(windowSize);
							}
						}
					});
				}
				
				// Reset the currentAction variable
				currentAction = null;
			}
		});
		currentAction.start();
	}

	/**
	 * Method to clear and initialize the duplicates container
	 */
	private void clearDuplicatesContainter() {
		// The list is replaced, not cleared, so the bulk delete only sees buttons of the current
		// result rows.
		deviceDelete = new ArrayList<Button>();

		if ((shell != null) && (!shell.isDisposed())) {
			shell.getDisplay().syncExec(new Runnable() {
				@Override
				public void run() {
					duplicatesContainer.setVisible(false);
					// Header labels carry the "header" data key and are kept. Every other child is
					// a result row and is disposed.
					for (Control control : duplicatesContainer.getChildren()) {
						if ((control.getData("header") == null)
								|| (!(Boolean) control.getData("header")))
							control.dispose();
					}
					duplicatesContainer.setVisible(true);
				}
			});
		}
	}

	/**
	 * Method to add information of a device to the duplicates list
	 * 
	 * @param device
	 *            Device object to use
	 * @param skipAlarmListEntries
	 *            True, if duplicate copies in the alarm list should be skipped
	 */
	private void addDuplicatedDevice(final DeviceObject device,
			final boolean skipAlarmListEntries) {
		if ((shell != null) && (!shell.isDisposed())) {
			shell.getDisplay().syncExec(new Runnable() {
				@Override
				public void run() {
					GridData gd = null;
					ArrayList<Object> nodes = device.getAllNodeCopies();
					// Skip duplicates, where some of them are in the alarm list
					if (skipAlarmListEntries) {
						// Copies whose parent is missing or has flag 1 set are dropped. A device
						// is listed only if more than one copy is left after filtering.
						nodes = new ArrayList<Object>();
						// Iterate through all copies
						for (Object obj : device.getAllNodeCopies()) {
							// Continue, only if the node has a parent that is
							// not flagged as the alarm list (flag 1)
							if ((((TreeNode) obj).getParentTreeNode() != null)
									&& (!((TreeNode) obj).getParentTreeNode()
											.getFlag(1)))
								nodes.add(obj);
						}
					}

					// Process duplicates, if only these exist
					if (nodes.size() > 1) {
						final ArrayList<Object> rowNodes = nodes;
						// Check if the duplicates container is still existing
						if ((duplicatesContainer != null)
								&& (!duplicatesContainer.isDisposed())) {

							// Create new label for ip-address
							Label l = new Label(duplicatesContainer, SWT.NONE);
							l.setText(device.getDeviceAddress());
							l.setLayoutData(new GridData());
							
							// Create new label for device name
							l = new Label(duplicatesContainer, SWT.NONE);
							l.setText(device.getDeviceName());
							l.setLayoutData(new GridData());

							// Create new label for number of entries
							final Label lNoOfEntries = new Label(
									duplicatesContainer, SWT.NONE);
							lNoOfEntries.setText("" + nodes.size());
							lNoOfEntries.setLayoutData(new GridData());

							// Create new combo for selecting the main copy
							final Combo duplicates = new Combo(
									duplicatesContainer, SWT.BORDER
											| SWT.READ_ONLY);
							gd = new GridData();
							// This caps the combo width, since tree node paths can be long.
							gd.widthHint = 80;
							for (int i = 0; i < nodes.size(); i++) {
								duplicates.add(((TreeNode) nodes.get(i))
										.getTreeNodePath());
								
							}
							// The first copy is preselected as the entry to keep.
							duplicates.select(0);
							duplicates.setLayoutData(gd);

							// Delete copies button
							final Button btDelete = new Button(
									duplicatesContainer, SWT.PUSH);
							btDelete.setText(al.bundle
									.getString("duplicatedDeviceEntriesDetector.deleteCopies"));
							btDelete.setLayoutData(new GridData());
							btDelete.addSelectionListener(new SelectionAdapter() {
								@Override
								public void widgetSelected(SelectionEvent e) {
									// Check if editing is possible
									boolean editPossible = DevicesGuiTree
											.getDevicesTreeInstance()
											.ifDeviceListEditAllowed();

									// Continue if editing is possible
									if (editPossible) {
										ArrayList<TreeItem> treeItems = new ArrayList<TreeItem>();
										ArrayList<TreeNode> treeNodes = new ArrayList<TreeNode>();
										int selected = duplicates.getSelectionIndex();
										for (int i = 0; i < rowNodes.size(); i++) {
											if (i != selected) {
												TreeNode tn = (TreeNode) rowNodes.get(i);
												if (tn != null) {
													// Copies that still have a live tree item are
													// removed through the GUI tree. The others exist
													// only in the logic tree and are deleted directly
													// below.
													if ((tn.getNodeTreeItem() != null)	&& (!tn.getNodeTreeItem().isDisposed())) {
														treeItems.add(tn.getNodeTreeItem());
													} else {
														treeNodes.add(tn);
													}
												}
											}
										}
										TreeItem[] itemsArray = new TreeItem[treeItems.size()];
										treeItems.toArray(itemsArray);
										
										DevicesGuiTree
												.getDevicesTreeInstance()
												.deleteTreeItems(
														itemsArray,
														false, updateTree);

										// Delete all other nodes except the
										// selected one
										for (TreeNode treeNode : treeNodes) {
											if (treeNode != null) {
												if ((treeNode.getParentTreeNode() != null) && 
														(treeNode.getParentTreeNode().getNodeTreeItem() != null) &&	
														(!treeNode.getParentTreeNode().getNodeTreeItem().isDisposed())) {
													// The removed node has no tree item of its own, so
													// the parent's item count is reduced by one by hand
													// to match the remaining children.
													treeNode.getParentTreeNode().getNodeTreeItem().setItemCount(treeNode.getParentTreeNode().getNodeTreeItem().getItemCount() - 1);
												}
												treeNode.deleteTreeNode();
											}
										}
										// After deleting, only the chosen entry is left. Disabling
										// the button also makes the bulk delete skip this row.
										lNoOfEntries.setText("1");
										duplicates.setEnabled(false);
										duplicates.removeAll();
										btDelete.setEnabled(false);
									}
								}
							});
							deviceDelete.add(btDelete);
							duplicatesContainer.layout();
							// The scrolled composite shows its content at the content's own size,
							// so the container is packed again after every added row.
							duplicatesContainer.pack();
						}
					}
				}
			});
		}
	}

	/**
	 * Method to update the progressbar
	 */
	private void updateProgressBar() {
		if ((shell != null) && (!shell.isDisposed())) {
			shell.getDisplay().syncExec(new Runnable() {
				@Override
				public void run() {
					if ((pb != null) && (!pb.isDisposed())) {
						pb.setSelection(pb.getSelection() + 1);
						// The bar reaching its maximum is the only place the two action buttons
						// are enabled again. This holds for both detection and bulk deletion.
						if (pb.getSelection() == pb.getMaximum()) {
							pb.setVisible(false);
							((GridData) pb.getLayoutData()).exclude = true;
							shell.layout();
							btDetectDuplicates.setEnabled(true);
							btDelete.setEnabled(true);
						}
					}
				}
			});
		}
	}
}
