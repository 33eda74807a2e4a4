package com.selvevio.gui;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientDeviceListOperations;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree.TreeNode;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class DevicesGuiTree {
  	private ApplicationLogic al = null;
  
  	private Tree guiTree = null;
  	public Label deviceListLockedStatus = null;
  	
  	/**
  	 * Only users with device-list edit rights may change the lock; others get a warning. When the
  	 * list is locked, this unlocks it; otherwise it locks it.
  	 */
  	public void toggleDeviceListLock(boolean autoSyncServerMode) {
		if (ClientLoginManager.getInstance().getDeviceListEditRights()) {
			boolean isLocked = DevicesList.getDevicesListInstance().isDeviceListLocked();
			if (isLocked) {
				new ClientDeviceListOperations(false, false).unlockLocalDeviceList(this.guiTree.getShell());
			} else {// lock local devices list
				
				if (GuiApplicationMain.firmwareUpdateInProgress){
          MsgBox.displayBox(this.guiTree.getShell(),
              SWT.ICON_WARNING | SWT.OK, al.bundle.getString("info.txt1150"), 
              "Firmware update in progress!");
          return;
        }
			  
			  String message = al.bundle.getString("nmpClient.devListSyncQuestion");
			  // In auto-sync server mode the dialog is skipped and the answer counts as YES (lock
			  // and sync).
			  int response = autoSyncServerMode ? SWT.YES :
					  MsgBox.displayBox(this.guiTree.getShell(), 
	                                      SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL, 
	                                      al.bundle.getString("info.txt1150"), 
	                                      message);
				// YES and NO both lock the list first. Any other answer, such as CANCEL, leaves
				// everything unchanged.
				if (response == SWT.YES || response == SWT.NO) {
					this.stopReminderTimer();// stop reminder timer after pressing lock button
					DevicesList.getDevicesListInstance().lockDeviceList();
					this.setTreeData(DevicesList.getDevicesListInstance().getLogicTree());
					GuiApplicationMain.getGuiApplicationMainInstance().updateTopologyManagerToolBarButtons();
					if (response == SWT.YES) {//lock and sync
						new ClientDeviceListOperations(false, false).openDeviceListSyncInterface(
								this.guiTree.getShell(), false, true, false);
					} else if (response == SWT.NO) {// lock only
						// Only the lock-only path sets the list id before locking.
						DevicesList.getDevicesListInstance().setDeviceListId();
						new ClientDeviceListOperations(false, false).lockLocalDeviceList();
					}
				}
			}
		} else {
		  
		  String message = al.bundle.getString("info.txt1148");
			MsgBox.displayBox(this.guiTree.getShell(), SWT.ICON_WARNING | SWT.OK, al.bundle.getString("info.txt1150"), message);
		}
	}

	/**
	 * Nothing changes unless the tree and status label are live and the local list is locked. A
	 * non-null locker shows the unlocked text with the locker's name on light blue. A null locker
	 * shows the locked text on light green.
	 */
	public void setDeviceListLocker(final String locker) {
		if ((this.guiTree != null) && !this.guiTree.isDisposed() && (locker != null) && DevicesList.getDevicesListInstance().isDeviceListLocked()
				&& (this.deviceListLockedStatus != null) && !this.deviceListLockedStatus.isDisposed()) {
			// syncExec blocks the caller until the UI thread has updated the label, so this can be
			// called from a non-UI thread.
			this.guiTree.getDisplay().syncExec(new Runnable() {
				@Override
        public void run() {
					DevicesGuiTree.this.deviceListLockedStatus.setText(al.bundle.getString("nmpClient.devListUnlocked") + " (" + al.bundle.getString("info.txt788") + ": " + locker + ")");
					DevicesGuiTree.this.deviceListLockedStatus.setBackground(GuiApplicationMain.cPastelLightBlue);
					DevicesGuiTree.this.deviceListLockedStatus.update();
				}
			});
		} else if ((this.guiTree != null) && !this.guiTree.isDisposed() && (locker == null) && DevicesList.getDevicesListInstance().isDeviceListLocked()
				&& (this.deviceListLockedStatus != null) && !this.deviceListLockedStatus.isDisposed()) {
			this.guiTree.getDisplay().syncExec(new Runnable() {
				@Override
        public void run() {
					DevicesGuiTree.this.deviceListLockedStatus.setText(al.bundle.getString("nmpClient.devListLocked"));
					DevicesGuiTree.this.deviceListLockedStatus.setBackground(GuiApplicationMain.cPastelLightGreen);
					DevicesGuiTree.this.deviceListLockedStatus.update();
				}
			});
		}
	}

	/**
	 * In client mode, editing needs edit rights and an unlocked list; otherwise it needs an admin
	 * login. On refusal a warning is shown, chosen by edit rights alone, so callers only check the
	 * result.
	 */
	public boolean ifDeviceListEditAllowed() {
		boolean doIt;

		if (al.nmpClientMode) {
			doIt = ClientLoginManager.getInstance().getDeviceListEditRights() && !DevicesList.getDevicesListInstance().isDeviceListLocked();
		} else {
			doIt = al.getAdminLoggedStatus();
		}

		if (!doIt) {
			String message;
			if (ClientLoginManager.getInstance().getDeviceListEditRights()) {
				message = al.bundle.getString("info.txt1149");
			} else {
				message = al.bundle.getString("info.txt1148");
			}
			  MsgBox.displayBox(this.guiTree.getShell(), SWT.ICON_WARNING | SWT.OK, al.bundle.getString("info.txt1150"), message);
		}
		return doIt;
	}

	public void createDeviceCopy(String deviceIp) {
		// The parent is, in order: the selected non-device node not under a device; the selected
		// device's parent if it has a tree item; or the first root node if it is not a device.
		TreeNode newParentNode = null;
		if ((this.guiTree.getSelectionCount() == 1) && (this.guiTree.getSelection()[0].getData("parentDeviceNode") == null)
				&& (this.guiTree.getSelection()[0].getData("node") != null)
				&& !((TreeNode) this.guiTree.getSelection()[0].getData("node")).isDevice()) {
			newParentNode = (TreeNode) this.guiTree.getSelection()[0].getData("node");
		} else if ((this.guiTree.getSelectionCount() == 1) && (this.guiTree.getSelection()[0].getData("parentDeviceNode") == null)
				&& (this.guiTree.getSelection()[0].getData("node") != null)
				&& ((TreeNode) this.guiTree.getSelection()[0].getData("node")).isDevice()
				&& (((TreeNode) this.guiTree.getSelection()[0].getData("node")).getParentTreeNode() != null)
				&& (((TreeNode) this.guiTree.getSelection()[0].getData("node")).getParentTreeNode().getNodeTreeItem() != null)) {
			newParentNode = ((TreeNode) this.guiTree.getSelection()[0].getData("node")).getParentTreeNode();
		} else if ((DevicesList.getDevicesListInstance().getLogicTree().getTreeRootNodesList() != null)
				&& (DevicesList.getDevicesListInstance().getLogicTree().getTreeRootNodesList().size() > 0)
				&& !((TreeNode) DevicesList.getDevicesListInstance().getLogicTree().getTreeRootNodesList().get(0)).isDevice()) {
			newParentNode = (TreeNode) DevicesList.getDevicesListInstance().getLogicTree().getTreeRootNodesList().get(0);
		}
		// Copy only into a group node with a live tree item, and only for a device present in the
		// list.
		if ((newParentNode != null) && !newParentNode.isDevice() && !newParentNode.isStackUnitDevice()
				&& (DevicesList.getDevicesListInstance().getDeviceObject(deviceIp) != null) && (newParentNode.getNodeTreeItem() != null)
				&& !newParentNode.getNodeTreeItem().isDisposed()) {
			TreeNode nodeToMove = (TreeNode) DevicesList.getDevicesListInstance().getDeviceObject(deviceIp).getTreeNode();
			nodeToMove.copyNodeToNewParentNode(newParentNode);
			TreeItem item = newParentNode.getNodeTreeItem();
			// Collapse and clear first, then reset the data and item count, so the copied device
			// shows after re-expanding.
			item.setExpanded(false);
			item.removeAll();
			item.setData(newParentNode.getChildNodes());
			item.setItemCount(newParentNode.getChildNodesCount());
			item.setExpanded(true);
			GuiApplicationMain.getGuiApplicationMainInstance().fillStatsTable(newParentNode, true);
			if (GuiApplicationMain.getGuiApplicationMainInstance().tm != null) {
				GuiApplicationMain.getGuiApplicationMainInstance().tm.updateUnallocatedElementsWindow();
			}
		}
	}  	

	class ActivitiListener implements Listener {
		/**
		 * Inactivity counts from construction until the first event, and every event resets it.
		 */
		private long lastActiviti = -1;

		public ActivitiListener() {
			this.lastActiviti = System.currentTimeMillis();
		}

		@Override
	  public void handleEvent(Event e) {
			this.lastActiviti = System.currentTimeMillis();
		}

		public long getInactivitiTimeMilis() {
			return System.currentTimeMillis() - this.lastActiviti;
		}
	}

}
