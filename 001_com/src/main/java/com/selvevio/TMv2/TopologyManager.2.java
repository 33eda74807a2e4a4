package com.selvevio.TMv2;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.gui.DevicesGuiTree;
import java.util.ArrayList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolItem;

public class TopologyManager {
    private ApplicationLogic al = null;
    private DevicesLogicTree.TreeNode selectedTreeNode = null;
    private Point lastUnallocatedElementsWindowLocation = null;
    private Shell unallocatedElementsShell = null;
	private Table unallocatedElementsTable = null;
	public ToolItem unallocatedElementsToolItem = null;

    /**
     * With the window open, this refills or closes it; with it closed, it only sets whether the
     * toolbar button is enabled.
     */
    public void updateUnallocatedElementsWindow() {
		ArrayList<DevicesLogicTree.TreeNode> childNodes = selectedTreeNode.getMapChildNodes(false);
		ArrayList<DevicesLogicTree.TreeNode> unallocatedChildNodes = new ArrayList<DevicesLogicTree.TreeNode>();

		if(childNodes != null) {
			for(int i = 0; i < childNodes.size(); i++) {
				// A node counts as unallocated when it has no map location; in NMP client mode it
				// must also be visible on the tree.
				if(childNodes.get(i).getMapElementLocation() == null && 
						(!al.nmpClientMode || (al.nmpClientMode && childNodes.get(i).isVisibleOnTree())))
					unallocatedChildNodes.add(childNodes.get(i));
			}
		}

		if(unallocatedElementsShell != null) {
			// An empty list closes the open window instead of leaving an empty table.
			if(unallocatedChildNodes.size() != 0) {
				unallocatedElementsTable.clearAll();
				unallocatedElementsTable.removeAll();

				for(int i = 0; i < unallocatedChildNodes.size(); i++) {
					if(unallocatedChildNodes.get(i).getMapElementLocation() == null) {
						TableItem ti = new TableItem(unallocatedElementsTable, SWT.NONE);
						ti.setData("node", unallocatedChildNodes.get(i));

						ti.setImage(0, 
								unallocatedChildNodes.get(i).getNodeTreeItem() != null ? 
										(unallocatedChildNodes.get(i).isDevice() ? DevicesGuiTree.getDevicesTreeInstance().getTreeImage("device.gif") : 
										DevicesGuiTree.getDevicesTreeInstance().getTreeImage("tree_group.gif")) : null);
						
						ti.setText(1, unallocatedChildNodes.get(i).getTreeNodeName());
						String description = "";
						// Stack units show their parent device's name; other nodes show an empty
						// description.
						if(unallocatedChildNodes.get(i).isDevice() == true && unallocatedChildNodes.get(i).getDeviceObject() != null)
							description = unallocatedChildNodes.get(i).getDeviceObject().getDeviceName();
						else if(unallocatedChildNodes.get(i).isStackUnitDevice() == true && 
								unallocatedChildNodes.get(i).getStackUnitParentDeviceObject() != null)
							description = unallocatedChildNodes.get(i).getStackUnitParentDeviceObject().getDeviceName();
						
						ti.setText(2, description);
					}
				}
				
				// Columns are packed after filling so their widths fit the new texts.
				for (TableColumn column : unallocatedElementsTable.getColumns() ) {
					if(column != null && !column.isDisposed() )
						column.pack();
				}      
			}
			else
				unallocatedElementsShell.close();
		}
		else {
			if(unallocatedChildNodes.size() == 0)
				unallocatedElementsToolItem.setEnabled(false);
			else {
				// Client mode enables the button only with edit rights on an unlocked device list.
				if(al.nmpClientMode) {
					if(ClientLoginManager.getInstance().getDeviceListEditRights() && DevicesList.getDevicesListInstance().isDeviceListLocked() == false)
						unallocatedElementsToolItem.setEnabled(true);
					else
						unallocatedElementsToolItem.setEnabled(false);
				}
				else
					unallocatedElementsToolItem.setEnabled(true);
			}
		}
    }

    public void destroyNullMapElementLocationsWindow() {
		if(unallocatedElementsShell != null && unallocatedElementsShell.isDisposed() == false) {
			boolean lastWindowMode = selectedTreeNode.isOpenUnallocatedElementsWindow();

			// The location is read before dispose, because SWT throws on a disposed shell.
			lastUnallocatedElementsWindowLocation = unallocatedElementsShell.getLocation();
			unallocatedElementsShell.dispose();
			// Nulling these makes later updates take the closed-window branch.
			unallocatedElementsShell = null;
			unallocatedElementsTable = null;

			// disposing the shell may reset the node's window flag, so restore it
			selectedTreeNode.setOpenUnallocatedElementsWindow(lastWindowMode);
		}
	}
}
