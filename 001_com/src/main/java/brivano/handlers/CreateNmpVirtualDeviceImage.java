/*
 * Eclipse e4 handler that exports the single device selected in the devices tree as a virtual
 * device image file. It goes ahead only when exactly one item is selected, that item's "node" data
 * is a device TreeNode with a device object, and that device's status is STATUS_OK. Otherwise it
 * shows a warning: info.txt738 for a wrong selection, and info.txt737 for a non-device node, a
 * missing device object or a bad status. The image is saved through
 * ApplicationLogic.saveDeviceImage, between filling and clearing the device's virtual local data
 * maps.
 */
package brivano.handlers;

import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceList.DevicesLogicTree.TreeNode;
import com.selvevio.gui.DevicesGuiTree;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;

public class CreateNmpVirtualDeviceImage {

	@Execute
	public void execute(Shell shell) {

		ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();

		TreeItem[] selection = DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection();

		// Zero or several selected items both lead to the info.txt738 warning.
		if (selection!= null && selection.length == 1 && selection[0]!=null) {

			// The "node" data is read on each check and cast to TreeNode, so a non-null value of
			// any other type would throw ClassCastException.
			if (selection[0].getData("node")!=null && ((TreeNode)selection[0].getData("node")).isDevice()) {
				if (((TreeNode) selection[0].getData("node")).getDeviceObject()!=null &&  
						((TreeNode)selection[0].getData("node")).getDeviceObject().getDeviceStatus()==DeviceTypeAndStatus.STATUS_OK) {

					TreeNode treeNode = (TreeNode) selection[0].getData("node");

					FileDialog fd = new FileDialog(shell,SWT.SAVE);
					// The suggested name is built from the node name, so a node called Switch1
					// gives Switch1_virtual_device_image.dimg.
					fd.setFileName(treeNode.getTreeNodeName()+"_virtual_device_image.dimg");
					String[] filterExt = {"*.dimg"};
					fd.setFilterExtensions(filterExt);

					String path = fd.open();

					// FileDialog.open returns null when the user cancels, and then the maps are
					// never filled and nothing is saved.
					if(path != null){
						//init device
						treeNode.getDeviceObject().initVirtualDeviceLocalDataMaps();
						//save device image
						al.saveDeviceImage(path, treeNode.getDeviceObject());
						//clear local data maps
						treeNode.getDeviceObject().clearVirtualDeviceLocalDataMaps();
					}
				}
				else {
					MessageBox mb = new MessageBox(shell, SWT.ICON_WARNING);
			    	mb.setMessage(al.bundle.getString("info.txt737"));
			    	mb.open();
				}
			}
			else {
				MessageBox mb = new MessageBox(shell, SWT.ICON_WARNING);
		    	mb.setMessage(al.bundle.getString("info.txt737"));
		    	mb.open();
			}
		}
		else {
			MessageBox mb = new MessageBox(shell, SWT.ICON_WARNING);
	    	mb.setMessage(al.bundle.getString("info.txt738"));
	    	mb.open();
		}
	}
}
