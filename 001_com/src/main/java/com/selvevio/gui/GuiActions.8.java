package com.selvevio.gui;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.device.jsonApiSwitches.JsonApiActions;
import com.selvevio.device.jsonApiSwitches.StaticJsonApiUrls;
import com.selvevio.device.msSwitches.Switch;
import com.selvevio.device.xmlG6Switches.utilities.XmlHandler;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.AclView;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.deviceOperationLogic.DeviceGetSetDataSNMP;
import com.selvevio.deviceOperationLogic.DeviceSelvevioUdpGetSetData;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.eventManager.EventManager;
import java.util.ArrayList;
import java.util.HashMap;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class GuiActions {

	private ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();

	/** One input dialog for all devices - edit name in device */
	public void displayDeviceNameWindow(final Shell parentShell, final DeviceObject device) {
		final Shell shell = new Shell(parentShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText(al.bundle.getString("info.txt708") + " - " + device.getDeviceAddress());
		// Places the dialog 300 px left of the parent's horizontal centre and 20 px below its top
		// edge.
		shell.setLocation(parentShell.getLocation().x + parentShell.getSize().x / 2 - 300,parentShell.getLocation().y + 20);
		shell.setImage(parentShell.getImage());
		GridLayout shellGl = new GridLayout();
		shellGl.numColumns = 1;
		shellGl.makeColumnsEqualWidth = true;
		shellGl.marginHeight = 5;
		shellGl.marginWidth = 5;
		shellGl.horizontalSpacing = 5;
		shell.setLayout(shellGl);

		GridData shellGd = new GridData();
		shellGd.grabExcessHorizontalSpace = true;
		shellGd.horizontalAlignment = GridData.FILL;

		// first group - device name
		Group grp = new Group(shell, SWT.NONE);
		grp.setLayoutData(shellGd);
		GridLayout descGl = new GridLayout();
		descGl.numColumns = 2;
		descGl.makeColumnsEqualWidth = false;
		descGl.marginHeight = 5;
		descGl.marginWidth = 5;
		grp.setLayout(descGl);
		GridData descGd = new GridData();
		Label l = new Label(grp, SWT.NONE);
		l.setText(al.bundle.getString("info.txt708") + ":");
		l.setLayoutData(descGd);
		descGd = new GridData();
		descGd.widthHint = 200;
		final Text txtName = new Text(grp, SWT.BORDER);
		txtName.setText(device.getDeviceName());
		txtName.setLayoutData(descGd);
		txtName.selectAll();
		// shorter name limit for device type 100
		txtName.setTextLimit(device.getDeviceType() == 100 ? 25 : 255);

		txtName.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				String oldS = txtName.getText();
				// Rebuild the text as it would be after this edit, so the check also catches edits
				// in the middle, such as deleting the "a" of "a-b", which leaves "-b".
				String newS = oldS.substring(0, e.start) + e.text + oldS.substring(e.end);
				// Reject any edit that would leave the name starting with "=", "+" or "-", whether
				// it comes from typing, pasting or deleting.
				if(newS.startsWith("=") || newS.startsWith("+") || newS.startsWith("-")){
					e.doit = false; 
				}
			}
		});
		// second group: buttons group
		shellGd = new GridData();
		shellGd.grabExcessHorizontalSpace = true;
		shellGd.horizontalAlignment = GridData.FILL;
		grp = new Group(shell, SWT.NONE);
		grp.setLayoutData(shellGd);
		descGl = new GridLayout();
		descGl.numColumns = 2;
		descGl.makeColumnsEqualWidth = true;
		descGl.marginHeight = 5;
		descGl.marginWidth = 5;
		descGd = new GridData();
		descGd.grabExcessHorizontalSpace = true;
		descGd.horizontalAlignment = GridData.FILL;
		Button appBt = new Button(grp,SWT.PUSH);
		appBt.setText(al.bundle.getString("global.buttonApply"));
		appBt.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// In client mode the rename needs edit rights and an unlocked device list; outside
				// client mode it is always allowed.
				boolean doIt = al.nmpClientMode ?
						(ClientLoginManager.getInstance().getDeviceListEditRights() && !DevicesList.getDevicesListInstance().isDeviceListLocked()) : true;
				if(!doIt){
					// If the user has edit rights, the refusal can only come from the lock, so the
					// message is chosen on that basis.
					String message = ClientLoginManager.getInstance().getDeviceListEditRights() ? al.bundle.getString("info.txt1149") : al.bundle.getString("info.txt1148");
					MsgBox.displayBox(parentShell, SWT.ICON_WARNING | SWT.OK, al.bundle.getString("info.txt1150"), message);
					shell.close();
					return;
				}
				// A one-element array lets the anonymous Thread read the name and lets the failure
				// branch replace it before the local update below.
				final String[] newName = new String[1];
				newName[0] = txtName.getText();
				// The name is sent to the device only at status 3; otherwise just the local
				// description changes.
				if(device.getDeviceStatus() == 3){
					// change device name on the device
					int response = SWT.YES;
					if(response == SWT.YES){
						if(device.getDeviceType() == 100){
							response = SWT.YES;
							if(response == SWT.YES){
								String oldName = device.getUdpData("M", "UDS");
								device.setDeviceUdpData("M", "UDS", newName[0]);
								DeviceSelvevioUdpGetSetData udpSetter = new DeviceSelvevioUdpGetSetData(device);
								int returnCode = udpSetter.sendDeviceFrameSettings("M" ,device.getDeviceUdpDataSendFrame("M"));
								// Any return code other than -1 is treated as a failure here.
								if(returnCode != -1){
									// restore the previous name and report the failure
									device.setDeviceUdpData("M", "UDS", oldName);
									// Reset newName as well, so the local description set below
									// keeps the old name.
									newName[0] = oldName;
									EventManager.getEventManager().deviceEvent(device, 6, Switch.resolveSecuredSessionResponseCode(returnCode), false);
									MessageBox mb = new MessageBox(shell,SWT.ICON_ERROR);
									mb.setMessage(Switch.resolveSecuredSessionResponseCode(returnCode));
									mb.open();
								}
							}
						}else if(device.getDeviceType() == 110 || (device.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE && device.checkDeviceUdpDataFrame("Y"))){
							response = SWT.YES;
							if(response == SWT.YES){
								XmlHandler.getXmlHandlerInstance().setValue(device,"snmp_config", XmlHandler.xpath_config_snmp_device_info_sys_name,newName[0]);
								// The XML config is sent on its own thread, so the dialog does not
								// wait for it.
								XmlHandler.getXmlHandlerInstance().sendConfig_new_thread(device,"snmp_config");
							}
						}else if(device.getDeviceType() == 112 || device.getDeviceType() == 113){
							response = SWT.YES;
							if(response == SWT.YES){
								JsonApiActions.getJsonApiActions(device).putAndSaveConfig(
										StaticJsonApiUrls.getStaticJsonApiUrls(device).api_url_sys_name,
										StaticJsonApiUrls.getStaticJsonApiUrls(device).api_key_sys_name_json_body,
										newName[0]);
							}
						}else{
							// The SNMP set runs on a worker thread, so the dialog closes and the
							// local description updates before the outcome is known.
							new Thread(){
								public void run(){
									DeviceGetSetDataSNMP snmpSetter = new DeviceGetSetDataSNMP(device);
									HashMap<String,String> data = new HashMap<String,String>();
									// The values sent carry an "s" prefix, while the cached map
									// below stores the bare name.
									data.put(".1.3.6.1.2.1.1.5.0", "s"+newName[0]);
									if(device.getDeviceType() == DeviceTypeAndStatus.GIGA10_SMALL
											|| device.getDeviceType() == DeviceTypeAndStatus.GIGA10_SMALL_8SLOT
											|| device.getDeviceType() == DeviceTypeAndStatus.GIGA10_BIG_6HU
											|| device.getDeviceType() == DeviceTypeAndStatus.GIGA10_BIG_7HU)
										data.put(".1.3.6.1.4.1.20044.7.1.5.0", "s"+newName[0]);
									boolean test = snmpSetter.setSELVEVIODeviceData(data, 1);
									// Update the cached SNMP values only if the set succeeded and
									// a cache exists.
									if(test && device.getDeviceHashMapDataSNMP() != null) {
										device.getDeviceHashMapDataSNMP().put(".1.3.6.1.2.1.1.5.0", newName[0]);
										if(device.getDeviceType() == DeviceTypeAndStatus.GIGA10_SMALL
												|| device.getDeviceType() == DeviceTypeAndStatus.GIGA10_SMALL_8SLOT
												|| device.getDeviceType() == DeviceTypeAndStatus.GIGA10_BIG_6HU
												|| device.getDeviceType() == DeviceTypeAndStatus.GIGA10_BIG_7HU)
											device.getDeviceHashMapDataSNMP().put(".1.3.6.1.4.1.20044.7.1.5.0", newName[0]);
									}
								}
							}.start();
						}
					}
				}
				// This runs on every path that was not refused above, including devices that are
				// not at status 3.
				device.setDeviceDescription(newName[0]);
				device.refreshTreeNodes(false, false);
				shell.close();
			}
		});
		appBt.setLayoutData(descGd);
		descGd = new GridData();
		descGd.grabExcessHorizontalSpace = true;
		descGd.horizontalAlignment = GridData.FILL;
		Button closeBt = new Button(grp,SWT.PUSH);
		closeBt.setText(al.bundle.getString("global.buttonClose"));
		closeBt.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});
		closeBt.setLayoutData(descGd);
		grp.setLayout(descGl);
		shell.pack();
		shell.setDefaultButton(appBt);
		shell.open();
		// Modal loop: this method returns only after the dialog is disposed.
		while(!shell.isDisposed())
			if(!parentShell.getDisplay().readAndDispatch()) 
				parentShell.getDisplay().sleep();
	}

	/**
	 * Builds tree items for group nodes only and skips device nodes. If parentControl is neither a
	 * Tree nor a TreeItem, no item is made, and the recursion gets null and returns.
	 */
	public void createGroupsTree(ArrayList<DevicesLogicTree.TreeNode> nodes, Object parentControl) {
		if(nodes==null || parentControl==null) return;
		for(int i=0;i<nodes.size();i++){
			DevicesLogicTree.TreeNode treeNode = nodes.get(i);
			if(!treeNode.isDevice()){
				TreeItem item = null;
				if(parentControl instanceof Tree){
					item = new TreeItem((Tree) parentControl, SWT.NONE);
				}else if(parentControl instanceof TreeItem){
					item = new TreeItem((TreeItem) parentControl, SWT.NONE);
				}
				if(item != null){
					// Nodes without access get a " [NO ACCESS]" suffix and grey text.
					item.setText(treeNode.getAccessMode() != AclView.ACCESS_MODE_NO_ACCESS ? treeNode.getTreeNodeName() : treeNode.getTreeNodeName() + " [NO ACCESS]");
					item.setForeground(item.getDisplay().getSystemColor(treeNode.getAccessMode() != AclView.ACCESS_MODE_NO_ACCESS ? SWT.COLOR_BLACK : SWT.COLOR_GRAY));
					if(treeNode.getNodeTreeItem() != null && !treeNode.getNodeTreeItem().isDisposed() && treeNode.getNodeTreeItem().getImage() != null) item.setImage(treeNode.getNodeTreeItem().getImage());
					item.setData("node", treeNode);
					// Expand the parent so the new child is visible.
					if(item.getParentItem() != null) item.getParentItem().setExpanded(true);
				}
				if(treeNode.getChildNodesCount() > 0){
					createGroupsTree(treeNode.getChildNodes(), item);
				}
			}
		}
	}

	public void reloadGuiTree(){
		// Clear the whole tree before rebuilding it from the current logic tree.
		DevicesGuiTree.getDevicesTreeInstance().clearWholeGuiTree();
		DevicesList devList = DevicesList.getDevicesListInstance();
		if(devList != null) DevicesGuiTree.getDevicesTreeInstance().setTreeData(devList.getLogicTree());
	}

	/**
	 * Returns null when the preferred size fits inside the screen client area less 50 px.
	 * Otherwise it returns the clamped size: on a 1920x1080 screen, a preferred size of 800x1200
	 * gives (800,1030).
	 */
	public static Point calculateWindowSize(Shell shell) {
		if(shell == null) return null;
		Rectangle screenClientArea = Display.getCurrent().getClientArea();
		Point preferredShellSize = shell.computeSize(SWT.DEFAULT,SWT.DEFAULT);		//preferred size
		int calculatedWidth = Math.min(screenClientArea.width - 50,preferredShellSize.x);
		int calculatedHeight = Math.min(screenClientArea.height - 50,preferredShellSize.y);
		// if too big, return calculated values
		return ((calculatedWidth == preferredShellSize.x && calculatedHeight == preferredShellSize.y) ? null : new Point(calculatedWidth,calculatedHeight));
	}

	public static Rectangle calculateWindowSizeAndPosition(Shell shell) {
		Monitor currentMonitor = null;
		// The monitor containing the parent's location is used; if none contains it, the primary
		// monitor is used.
		Point parentLocation = shell.getParent() != null ? shell.getParent().getLocation() : Display.getDefault().getActiveShell().getLocation();
		for(Monitor monitor : shell.getDisplay().getMonitors()){
			if(monitor.getBounds().contains(parentLocation)){
				currentMonitor = monitor;
				break;
			}
		}
		if(currentMonitor == null) currentMonitor = shell.getDisplay().getPrimaryMonitor();
		//does it fit in monitor? if so, current size is okey. if not, decrease size
		if(currentMonitor != null){
			int scrW = currentMonitor.getClientArea().width;
			int scrOffsetX = currentMonitor.getClientArea().x;
			int winX = shell.getLocation().x;
			int winW = shell.getSize().x;
			int calculatedWindowPositionX = winX;
			int calculatedWindowWidth = winW;
			// Checks whether the window fits between its left edge and the right edge of the
			// monitor's client area.
			if(scrW-(winX-scrOffsetX) >= winW){ /* fits, keep current values */ }
			else {
				int missingWidth = (winW-(scrW-winX));
				// Centre the window if it has room to move left. Example: scrW 1920, offset 0,
				// winX 1500, winW 800 gives missing 380, so x = (1920-800)/2 = 560.
				if (winX >= missingWidth) {
					calculatedWindowPositionX = scrOffsetX+(scrW-winW)/2;
				}else {
					// Otherwise pin the window 20 px from the edge and shrink it. Example: winX
					// 100, winW 2000 gives missing 180, so x = 20 and width = 1880.
					calculatedWindowPositionX = scrOffsetX+20; 
					calculatedWindowWidth = scrW-40;
				}												
			}
			int scrH = currentMonitor.getClientArea().height;
			int scrOffsetY = currentMonitor.getClientArea().y;
			int winY = shell.getLocation().y;					
			int winH = shell.getSize().y;		
			int calculatedWindowPositionY = winY;
			int calculatedWindowHeight = winH;
			if(scrH-(winY-scrOffsetY) >= winH){ /* fits, keep current values */ }
			else {
				int missingHeight = (winH-(scrH-winY));
				// Same rule for the vertical direction.
				if (winY >= missingHeight) {
					calculatedWindowPositionY = scrOffsetY+(scrH-winH)/2;
				}else {
					calculatedWindowPositionY = scrOffsetY+20; 
					calculatedWindowHeight = scrH-40;
				}					
			}
			return new Rectangle(calculatedWindowPositionX, calculatedWindowPositionY, calculatedWindowWidth, calculatedWindowHeight);
		}else return shell.getBounds();
	}	

	private void updateDeviceGuiElements(final ArrayList<DeviceObject> devices) {
		final DevicesGuiTree guiTree = DevicesGuiTree.getDevicesTreeInstance();
		if(guiTree != null && guiTree.getGuiTree() != null && !guiTree.getGuiTree().isDisposed()){
			// syncExec blocks the caller until the UI thread has refreshed every device. Nothing
			// happens if the tree is missing or disposed.
			guiTree.getGuiTree().getDisplay().syncExec(new Runnable() {
				public void run() {
					for(DeviceObject device : devices){
						if(device != null && !GuiDisplay.getDisplayInstance().isDisposed()){
							device.refreshTreeNodes(true, false);
							// devices with status 2 or an active alarm indicator go to the alarm list
							if(device.getDeviceStatus() == 2 || device.getAlarmIndicator()) guiTree.addToAlarmList(device);
						}
					}
				}
			});
		}
	}

}
