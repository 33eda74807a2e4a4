package com.selvevio.gui;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.AclView;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree.OffMapConnection;
import com.selvevio.deviceList.DevicesLogicTree.TreeNode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import brivano.view.PerspectiveController;

import org.apache.commons.lang.time.DurationFormatUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/*
 *         -----------------
 *         | DevicesGuiTree |
 *         ------------------
 */
public class DevicesGuiTree {
	/*
	 * ----------------------------- VAR DEFINITIONS ------------------------
	 */
	private ApplicationLogic al = null;
	private Tree guiTree = null;
	private HashMap<String, Image> imageRegistry = null;
	/* reference vor GUI */
	public Label deviceListLockedStatus = null;
	/*
	 * ----------------------------- FUNCTION DEFINITIONS ------------------------
	 */

	class ActivitiListener implements Listener {
		/**
		 * Set at construction, so the inactivity time counts from when the listener was created
		 * until the first mouse move.
		 */
		private long lastActiviti = -1;

		public ActivitiListener() {
			lastActiviti = System.currentTimeMillis();
		}

		@Override
		public void handleEvent(Event event) {
			lastActiviti = System.currentTimeMillis();
		}

		public long getInactivitiTimeMilis() {
			return System.currentTimeMillis() - lastActiviti;
		}

	}

	public Tree createTreeCopy(Composite parentComposite, int treeSelection) {
		// SWT.VIRTUAL: items are created empty and filled on demand by the SetData handler below.
		final Tree treeCopy = new Tree(parentComposite, SWT.VIRTUAL | treeSelection | SWT.BORDER);
		treeCopy.setHeaderVisible(false);
		treeCopy.setLinesVisible(false);
		treeCopy.addListener(SWT.SetData, new Listener() {
			public void handleEvent(Event event) {
				TreeItem item = (TreeItem) event.item;
				TreeItem parentItem = item.getParentItem();
				TreeNode treeNode = null;
				if (parentItem == null) {
					@SuppressWarnings("unchecked")
					ArrayList<TreeNode> treeNodes = (ArrayList<TreeNode>) guiTree.getData();
					// An index beyond the list leaves the item blank instead of throwing.
					if (treeNodes.size() > event.index) {
						treeNode = treeNodes.get(event.index);
					}
				} else {
					@SuppressWarnings("unchecked")
					ArrayList<TreeNode> treeNodes = (ArrayList<TreeNode>) parentItem.getData();
					if (treeNodes.size() > event.index) {
						treeNode = treeNodes.get(event.index);
					}
				}
				if (treeNode != null) {
					// Only nodes with children get a child list and an item count, so leaves show
					// no expander. Each item's data holds its child list so that SetData for its
					// children can find them by event.index.
					if (treeNode.getChildNodesCount() > 0) {
						item.setData(treeNode.getChildNodes());
						item.setItemCount(treeNode.getChildNodesCount());
					}

					item.setData("node", treeNode);
					item.setText(getTreeItemText(treeNode));
					if (treeNode.getAccessMode() == AclView.ACCESS_MODE_NO_ACCESS) {
						item.setForeground(item.getDisplay().getSystemColor(SWT.COLOR_GRAY));
					}

					String imageKey = "";
					if (!treeNode.isDevice()) {
						String gray = (treeNode.getAccessMode() == AclView.ACCESS_MODE_NO_ACCESS) ? "_gray" : "";
						// Flags 0, 1 and 2 are checked in that order and only for level-0 nodes.
						// Devices always use "device.gif", never a gray icon. A key missing from
						// imageRegistry gives a null image.
						if (treeNode.getNodeLevel() == 0 && treeNode.getFlag(0)) {
							imageKey = "tree_root" + gray + ".gif";
						} else if (treeNode.getNodeLevel() == 0
								&& treeNode.getFlag(1)) {
							imageKey = "tree_root_alarms" + gray + ".gif";
						} else if (treeNode.getNodeLevel() == 0 && treeNode.getFlag(2)) {
							imageKey = "tree_root_rings" + gray + ".gif";
						} else {
							imageKey = "tree_group" + gray + ".gif";
						}
					} else {
						imageKey = "device.gif";
					}
					item.setImage(imageRegistry.get(imageKey));
				}

			}
		});
		DevicesList devList = DevicesList.getDevicesListInstance();
		if (devList != null && devList.getLogicTree().getTreeRootNodesList() != null) {
			treeCopy.setData(devList.getLogicTree().getTreeRootNodesList());
			treeCopy.setItemCount(devList.getLogicTree().getTreeRootNodesList().size());
		}
		return treeCopy;
	}

	public Tree createTopologyManagerTreeCopy(Composite parentComposite) {
		final Tree treeCopy = new Tree(parentComposite, SWT.VIRTUAL | SWT.BORDER | SWT.SINGLE);
		treeCopy.setHeaderVisible(false);
		treeCopy.setLinesVisible(false);
		treeCopy.addListener(SWT.SetData, new Listener() {
			@SuppressWarnings("unchecked")
			public void handleEvent(Event event) {
				TreeItem item = (TreeItem) event.item;
				TreeItem parentItem = item.getParentItem();
				Object itemObject = null;
				if (parentItem == null) {
					ArrayList<Object> treeNodes = (ArrayList<Object>) guiTree.getData();
					if (treeNodes.size() > event.index) {
						itemObject = treeNodes.get(event.index);
					}
				} else {
					ArrayList<Object> treeNodes = (ArrayList<Object>) parentItem.getData();
					if (treeNodes.size() > event.index) {
						itemObject = treeNodes.get(event.index);
					}
				}
				if (itemObject != null && itemObject instanceof TreeNode) {
					TreeNode treeNode = (TreeNode) itemObject;
					if (treeNode.getChildNodesCount() > 0) {
						ArrayList<TreeNode> childNodes = treeNode.getChildNodes();
						// Children here are group nodes only, followed by the node's off-map
						// connections; device nodes are left out of this tree.
						ArrayList<Object> indexs = new ArrayList<Object>();
						for (int i = 0; i < childNodes.size(); i++) {
							if (!childNodes.get(i).isDevice()) {
								indexs.add(childNodes.get(i));
							}
						}
						if (treeNode.getOffMapConnections() != null) {
							indexs.addAll(treeNode.getOffMapConnections());
						}
						item.setData(indexs);
						item.setItemCount(indexs.size());
					} else {
						// A childless node gets data and an item count only when it has off-map
						// connections.
						ArrayList<Object> indexs = new ArrayList<Object>();
						if (treeNode.getOffMapConnections() != null) {
							indexs.addAll(treeNode.getOffMapConnections());
							item.setData(indexs);
							item.setItemCount(indexs.size());
						}
					}

					item.setData("node", treeNode);
					item.setText(getTreeItemText(treeNode));
					// Every node item expands as soon as it is filled, so the whole group tree
					// unfolds.
					item.setExpanded(true);
					if (treeNode.getAccessMode() == AclView.ACCESS_MODE_NO_ACCESS) {
						item.setForeground(item.getDisplay().getSystemColor(SWT.COLOR_GRAY));
					}
					String imageKey = "";
					if (!treeNode.isDevice()) {
						String gray = (treeNode.getAccessMode() == AclView.ACCESS_MODE_NO_ACCESS) ? "_gray" : "";
						if (treeNode.getNodeLevel() == 0 && treeNode.getFlag(0)) {
							imageKey = "tree_root" + gray + ".gif";
						} else if (treeNode.getNodeLevel() == 0
								&& treeNode.getFlag(1)) {
							imageKey = "tree_root_alarms" + gray + ".gif";
						} else if (treeNode.getNodeLevel() == 0 && treeNode.getFlag(2)) {
							imageKey = "tree_root_rings" + gray + ".gif";
						} else {
							imageKey = "tree_group" + gray + ".gif";
						}
					} else {
						imageKey = "device.gif";
					}

					item.setImage(imageRegistry.get(imageKey));
				} else if (itemObject instanceof OffMapConnection) {
					OffMapConnection offMap = (OffMapConnection) itemObject;
					item.setData("offMap", offMap);
					item.setText(offMap.getName());
					item.setImage(imageRegistry.get("topology_small.png"));
				}
			}
		});
		DevicesList devList = DevicesList.getDevicesListInstance();
		if (devList != null && devList.getLogicTree().getTreeRootNodesList() != null) {
			treeCopy.setData(devList.getLogicTree().getTreeRootNodesList());
			treeCopy.setItemCount(devList.getLogicTree().getTreeRootNodesList().size());
		}
		return treeCopy;
	}

	private Timer treeTimer = null;
	private TimerTask treeTimerTask = null;

	public void startTreeTimer() {
		// Runs only if no blink timer exists yet and the config value "blinkAlarm" is "1"; the
		// config must hold that key as a String.
		if (this.treeTimer == null && ((String) al.getApplicationConfigData().get("blinkAlarm")).equals("1")) {
			treeTimerTask = new TimerTask() {
				public void run() {
					// Runs on the timer thread, so every widget access goes through syncExec. Any
					// exception is swallowed because an uncaught one would end the Timer thread
					// and stop blinking for good.
					try {
						Iterator<DeviceObject> devices = DevicesList.getDevicesListInstance().getLogicTree()
								.getDevicesList().values().iterator();
						while (devices.hasNext()) {
							DeviceObject deviceObject = (DeviceObject) devices.next();
							if (deviceObject.getAlarmIndicator()) {
								ArrayList<Object> nodes = deviceObject.getAllNodeCopies();
								Iterator<Object> deviceNodes = nodes.iterator();
								while (deviceNodes.hasNext()) {
									final TreeNode deviceNode = (TreeNode) deviceNodes.next();
									final TreeItem nodeTreeItem = deviceNode.getNodeTreeItem();
									final TableItem nodeTableItem = deviceNode.getNodeTableItem();
									if (nodeTreeItem != null && guiTree != null  && !guiTree.isDisposed()) {
										guiTree.getDisplay().syncExec(new Runnable() {
											public void run() {
												if (!nodeTreeItem.isDisposed()) {
													boolean visible = false;
													int areaHeight = guiTree.getParent().getSize().y;
													int itemY = nodeTreeItem.getBounds().y;
													// Rows whose top lies within 4 px of the parent's
													// bottom edge, or above the top, count as not
													// visible. Root items have no parent item, so they
													// never get the tree background.
													if ((itemY + 4) >= areaHeight) {
														visible = false;
													} else if (itemY < 0) {
														visible = false;
													} else {
														visible = nodeTreeItem.getParentItem() != null
																&& nodeTreeItem.getParentItem().getExpanded();
													}
													// Only items whose "alarmColor" entry was already
													// set blink; the flag flips every tick, so with a
													// 1000 ms period one red/plain cycle takes 2 s.
													if (nodeTreeItem.getData("alarmColor") != null) {
														if (!(boolean) nodeTreeItem.getData("alarmColor")) {
															if (visible) {
																nodeTreeItem.setBackground(
																		GuiApplicationMain.cPastelLightRed);
															}
															// The table row is toggled even when the tree row is
															// hidden, so both stay in step.
															if (nodeTableItem != null && !nodeTableItem.isDisposed()) {
																nodeTableItem.setBackground(
																		GuiApplicationMain.cPastelLightRed);
															}
															nodeTreeItem.setData("alarmColor", true);
														} else {
															if (visible) {
																nodeTreeItem.setBackground(null);
															}
															if (nodeTableItem != null && !nodeTableItem.isDisposed()) {
																nodeTableItem.setBackground(null);
															}
															nodeTreeItem.setData("alarmColor", false);
														}
													}
												}
											}
										});
									}
								}
							}

						}
					} catch (Exception e) {
					}
				}

			};
			treeTimer = new Timer("TreeAlarmIndicatorTimer");
			treeTimer.scheduleAtFixedRate(treeTimerTask, 1000, 1000);
		}
	}

	/**
	 * Both references are cleared because a cancelled Timer cannot be rescheduled; startTreeTimer
	 * then builds a new one.
	 */
	public void stopTreeTimer() {
		if (treeTimerTask != null) {
			treeTimerTask.cancel();
		}
		if (treeTimer != null) {
			treeTimer.cancel();
		}
		treeTimer = null;
		treeTimerTask = null;
	}

	private Timer reminderTimer = null;
	private TimerTask reminderTimerTask = null;
	private ActivitiListener activitiListener = null;
	private boolean boxDisplayed = false;

	public void startReminderTimer() {
		activitiListener = new ActivitiListener();
		// A display filter sees mouse moves over every widget, so any movement in the application
		// resets the inactivity time.
		Display.getDefault().addFilter(SWT.MouseMove, activitiListener);
		reminderTimerTask = new TimerTask() {
			// Elapsed time is measured from when the task was created, e.g. 125000 ms shows as
			// "00:02:05".
			long startTime = System.currentTimeMillis();
			int seconds = 0;

			public void run() {
				try {
					guiTree.getDisplay().syncExec(new Runnable() {
						public void run() {
							if (deviceListLockedStatus != null && !deviceListLockedStatus.isDisposed()) {
								if (!DevicesList.getDevicesListInstance().isDeviceListLocked()) {
									// A missing "autoLockDeviceList" key counts as enabled.
									if (!al.getApplicationConfigData().containsKey("autoLockDeviceList")
											|| ((String) al.getApplicationConfigData().get("autoLockDeviceList"))
													.equals("1")) {
										// On the first tick while unlocked, a box opens that does
										// not lock when it closes.
										if (seconds == 0) {
											deviceListLockedStatus
													.setText(al.bundle.getString("nmpClient.devListEditable"));
											deviceListLockedStatus
													.setBackground(GuiApplicationMain.cPastelLightOrange);
											deviceListLockedStatus.setData("backgroundColored", true);
											deviceListLockedStatus.update();
											displayCountDownMessageBox(false);
										} else if (!boxDisplayed
												&& (seconds == 5 * 60
														|| activitiListener.getInactivitiTimeMilis() >= (5 * 60 * 1000))
												&& !GuiApplicationMain.firmwareUpdateInProgress
												&& !GuiApplicationMain.ipRangeScanInProgress) {
											displayCountDownMessageBox(true);
										}
									}

									// Alternates orange and white each tick so the label blinks
									// while the list is editable.
									if (deviceListLockedStatus.getData("backgroundColored") != null
											&& !(Boolean) deviceListLockedStatus.getData("backgroundColored")) {
										deviceListLockedStatus.setBackground(GuiApplicationMain.cPastelLightOrange);
										deviceListLockedStatus.update();
										deviceListLockedStatus.setData("backgroundColored", true);
									} else {
										deviceListLockedStatus
												.setBackground(deviceListLockedStatus.getDisplay().getSystemColor(SWT.COLOR_WHITE));

										deviceListLockedStatus.update();
										deviceListLockedStatus.setData("backgroundColored", false);
									}

									deviceListLockedStatus.setText(
											al.bundle.getString("nmpClient.devListEditable") + " [" + DurationFormatUtils
													.formatDuration(System.currentTimeMillis() - startTime, "HH:mm:ss")
													+ "]");

									// Counts only ticks where the list is unlocked, so the
									// 300-tick check refers to unlocked time.
									seconds++;
								}
							}
						}
					});

				} catch (Exception e) {
				}
			}
		};
		reminderTimer = new Timer("UnlockedDeviceListReminderTimer");
		reminderTimer.scheduleAtFixedRate(reminderTimerTask, 1000, 1000);
	}

	public void stopReminderTimer() {
		if (reminderTimerTask != null) {
			reminderTimerTask.cancel();
		}
		if (reminderTimer != null) {
			reminderTimer.cancel();
		}
		reminderTimer = null;
		reminderTimerTask = null;
		// Removing the filter keeps old listeners from piling up across start/stop cycles.
		if (activitiListener != null) {
			Display.getDefault().removeFilter(SWT.MouseMove, activitiListener);
			activitiListener = null;
		}
		// syncExec lets this be called from a non-UI thread; the label is reset to the locked text
		// and green.
		guiTree.getDisplay().syncExec(new Runnable() {
			public void run() {
				if (deviceListLockedStatus != null && !deviceListLockedStatus.isDisposed()) {
					deviceListLockedStatus.setData("backgroundColored", false);
					deviceListLockedStatus.setBackground(GuiApplicationMain.cPastelLightGreen);

					deviceListLockedStatus.setText(al.bundle.getString("nmpClient.devListLocked"));
					deviceListLockedStatus.update();
				}
			}
		});

	}

	private void displayCountDownMessageBox(boolean lockAfterClosing) {
		final Timer timer = new Timer();
		// A one-element array so the listeners below can change it. When lockAfterClosing is false
		// it starts true, so closing never locks.
		final boolean[] confirmedByUser = { !lockAfterClosing };
		final Shell messageBoxShell = new Shell(guiTree.getShell(), SWT.TOOL | SWT.TITLE | SWT.APPLICATION_MODAL);
		messageBoxShell.setImage(guiTree.getShell().getImage());
		messageBoxShell.setText(al.bundle.getString("info.txt1150"));
		messageBoxShell.setLayout(new GridLayout(2, false));

		Label l = new Label(messageBoxShell, SWT.NONE);
		l.setImage(messageBoxShell.getDisplay().getSystemImage(SWT.ICON_INFORMATION));
		l.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 2));

		l = new Label(messageBoxShell, SWT.NONE);
		l.setText(al.bundle.getString("nmpClient.unclockDevListReminder"));

		l = new Label(messageBoxShell, SWT.NONE);
		l.setText(al.bundle.getString("nmpClient.unclockDevListReminderTimer"));

		final ProgressBar pb = new ProgressBar(messageBoxShell, SWT.SMOOTH | SWT.BORDER);
		pb.setMinimum(0);
		// The bar counts down from 60 by one per second. The first tick runs at once, so the box
		// closes itself about 60 s after opening.
		pb.setMaximum(60);
		pb.setSelection(60);
		pb.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));

		Button btClose = new Button(messageBoxShell, SWT.PUSH);
		btClose.setText("OK");
		btClose.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false, 2, 1));
		btClose.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				confirmedByUser[0] = true;
				messageBoxShell.close();
			}
		});

		messageBoxShell.addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent e) {
				// Closing without pressing OK calls toggleDeviceListLock(true). The lock state is
				// read before that call and passed on to the perspective GUI.
				if (!confirmedByUser[0]) {
					boolean isLocked = DevicesList.getDevicesListInstance().isDeviceListLocked();
					toggleDeviceListLock(true);
					PerspectiveController.updateDeviceListLockGui(isLocked);
				}
				boxDisplayed = false;
			}
		});

		// Cancels the countdown however the shell goes away, so its timer thread does not outlive
		// the box.
		messageBoxShell.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				if (timer != null) {
					timer.cancel();
				}
			}
		});

		messageBoxShell.pack();
		messageBoxShell.open();

		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				messageBoxShell.getDisplay().syncExec(new Runnable() {
					@Override
					public void run() {
						// The bar is disposed once the shell is gone, so the timer stops itself.
						if (pb == null || pb.isDisposed()) {
							try {
								if (timer != null) {
									timer.cancel();
								}
							} catch (Exception e) {
							}
						} else if (pb.getSelection() != 0) {
							pb.setSelection(pb.getSelection() - 1);
						} else {
							try {
								if (timer != null) {
									timer.cancel();
									messageBoxShell.close();
								}
							} catch (Exception e) {
							}
						}
					}
				});
			}
		}, 0, 1000);
		// Set after open(); shellClosed clears it again.
		boxDisplayed = true;

	}
}
