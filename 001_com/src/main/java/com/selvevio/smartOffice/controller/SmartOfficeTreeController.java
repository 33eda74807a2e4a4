package com.selvevio.smartOffice.controller;

import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.smartOffice.model.smartAccess.SmartAdminGroup;
import com.selvevio.smartOffice.model.smartAccess.SmartUserGroup;
import com.selvevio.smartOffice.model.smartDevices.SmartDevice;
import com.selvevio.smartOffice.model.smartDevices.SmartDevicesModel;
import com.selvevio.smartOffice.model.smartOfficeModel.DeviceNode;
import com.selvevio.smartOffice.model.smartOfficeModel.ISmartOfficeModelChangeListener;
import com.selvevio.smartOffice.model.smartOfficeModel.RoomNode;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartDirectorNode;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;
import com.selvevio.smartOffice.views.smartDevices.SmartDevicesTableView;
import com.selvevio.smartOffice.views.smartOfficeTopology.SmartTopologyView;
import com.selvevio.smartOffice.views.smartOfficeTree.SmartOfficeTreeView;

import java.util.ArrayList;
import java.util.List;

import brivano.view.smartOffice.SmartOfficePerspectiveController;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;

import resources.Localization;

public class SmartOfficeTreeController {

	private static SmartOfficeTreeController smartOfficeTreeController = null;
	private ISmartOfficeModelChangeListener modelChangeListener;
	
	private TreeViewer treeViewer;	
	
	/**Private constructor
	 * 
	 */
	private SmartOfficeTreeController(){}
	
	/**GetInstance pattern
	 * 
	 * @return
	 */
	public static SmartOfficeTreeController getSmartOfficeTreeController(){
		// The single instance is created on the first call. The check is not synchronized.
		if (smartOfficeTreeController == null){
			smartOfficeTreeController = new SmartOfficeTreeController();
		}
		return smartOfficeTreeController;
	}
	
	/**Set TreeViewer
	 * 
	 * @param treeViewer
	 */
	public void setTreeViewer(TreeViewer treeViewer){
		this.treeViewer = treeViewer;
	}
	
	/**Set Model change ChangeListener
	 * 
	 * @param modelChangeListener
	 */
	public void setModelChangeListener(ISmartOfficeModelChangeListener modelChangeListener) {
		this.modelChangeListener = modelChangeListener;
	}

	/**Get Model change Listener
	 * 
	 * @return
	 */
	public ISmartOfficeModelChangeListener getModelChangeListener() {
		return modelChangeListener;
	}
	
	/**Sets the input of TreeViewer with the root element.
	 * Sets also ChangeListeners for Model changes
	 * 
	 */
	public void setViewerInput(){
		// Each call registers the listener set at that moment on the root again.
		// setModelChangeListener has to be called first for a listener to be passed.
		SmartOfficeNode input = SmartOfficeModelController.getSmartOfficeModelController().getRoot();
		/*----- add topology model change listener -----*/
		input.addTopologyModelChangeListener(modelChangeListener);
		// The listener is added before setInput, so the root already carries it when the viewer
		// takes it as input.
		this.treeViewer.setInput(input);
	}
	
	/*----- SmartOfficeTree editable functions -----*/

	private boolean editable = false;
	
	/** Returns true if the SmartNetwork administration is in edit mode and false when not edit mode.
	 * 
	 * @return
	 */
	public boolean isEditable(){
		return this.editable;
	}

	/** Sets the edit mode of the SmartNetwork administration
	 * 
	 * @param editable
	 */
	public void setEditable(boolean editable){
		// The view indicator is set before the flag, so the view shows the new mode even though
		// isEditable() still returns the old value during this call.
		SmartOfficeTreeView.getSmartOfficeTreeView().setEditableIndicator(editable);
		this.editable = editable;
	}

	
	/*----- SmartOfficeTree actions -----*/
	
	/**Adds a new TreeNode to the SmartOfficeTree with the 
	 * given nodeType, ROOM / USERGROUP / ADMINGROUP
	 * in the current selected SmartOfficeTree node.
	 * 
	 * @param nodeType ROOM / USERGROUP / ADMINGROUP
	 */
	public void addTreeNode(String nodeType) {
		// Tree edits run only while isConfigLocked() is true. Otherwise message _3 is shown.
		if(SmartOfficeController.getSmartOfficeController().isConfigLocked())
		{
			String name = renameDialog(Localization.SmartOfficeTreeController_0 + " (" + nodeType + ")", "");
			if (name != null) {
				// With several nodes selected, the new node goes under the root, not under any of
				// them.
				SmartOfficeNode parentNode = getSelectedTreeNode();
				if(parentNode == null){
					/* ----- no single node selected, use root node ----- */
					parentNode = SmartOfficeModelController.getSmartOfficeModelController().getRoot();
				}
				// Labels must be unique among the children of one parent. A duplicate shows
				// message _10 and nothing is added.
				if (parentNode != null && parentNode.findChildByLabel(name) == null) {
					SmartOfficeModelController.getSmartOfficeModelController().
						addNode(parentNode, nodeType, name);
					SmartOfficeTreeView.getSmartOfficeTreeView().expandNode(parentNode);
				} else {
					MessageDialog.openError(SmartOfficePerspectiveController
							.getSmartOfficePerspectiveController().getShell(),
							Localization.SmartOfficeTreeController_0,
							Localization.SmartOfficeTreeController_10);
				}
			}
		}else{
			MessageDialog.openError(
					SmartOfficePerspectiveController.getSmartOfficePerspectiveController().getShell(), 
					Localization.SmartOfficeTreeController_0,
					Localization.SmartOfficeTreeController_3);
		}
	}
	
	/**Adds the given TreeNode to the SmartOfficeTree as child node to the current selected node.
	 * 
	 * @param node
	 */
	public void addTreeNode(SmartOfficeNode node) {
		if(SmartOfficeController.getSmartOfficeController().isConfigLocked())
		{
			if (node != null) {
				SmartOfficeNode parentNode = getSelectedTreeNode();
				if(parentNode == null){
					/* ----- no single node selected, use root node ----- */
					parentNode = SmartOfficeModelController.getSmartOfficeModelController().getRoot();
				}
				if (parentNode != null && parentNode.findChildByLabel(node.getLabel()) == null) {
					SmartOfficeModelController.getSmartOfficeModelController().
						addNode(parentNode, node);
					SmartOfficeTreeView.getSmartOfficeTreeView().expandNode(parentNode);
				} else {
					MessageDialog.openError(SmartOfficePerspectiveController
							.getSmartOfficePerspectiveController().getShell(),
							Localization.SmartOfficeTreeController_0,
							Localization.SmartOfficeTreeController_10);
				}
			}
		}else{
			MessageDialog.openError(
					SmartOfficePerspectiveController.getSmartOfficePerspectiveController().getShell(), 
					Localization.SmartOfficeTreeController_0,
					Localization.SmartOfficeTreeController_3);
		}
	}
	
	/**Adds the given TreeNode to the SmartOfficeTree as child node to 
	 * the given parent TreeNode parentNode.
	 * 
	 * @param parentNode
	 * @param node
	 */
	public void addTreeNode(SmartOfficeNode parentNode, SmartOfficeNode node) {
		if(SmartOfficeController.getSmartOfficeController().isConfigLocked())
		{
			// A null node is ignored without a message.
			if (node != null) {
				if(parentNode == null){
					/* ----- no parent node given, use root node ----- */
					parentNode = SmartOfficeModelController.getSmartOfficeModelController().getRoot();
				}
				// Unlike the other overloads, a duplicate label here is ignored without a message.
				if (parentNode != null && parentNode.findChildByLabel(node.getLabel()) == null) {
					SmartOfficeModelController.getSmartOfficeModelController().
						addNode(parentNode, node);
					SmartOfficeTreeView.getSmartOfficeTreeView().expandNode(parentNode);
				}
			}
		}else{
			MessageDialog.openError(
					SmartOfficePerspectiveController.getSmartOfficePerspectiveController().getShell(), 
					Localization.SmartOfficeTreeController_0,
					Localization.SmartOfficeTreeController_3);
		}
	}
	
	/**Manage to set the Custom Id for the selected tree node
	 */
	public void setCustomIdForSelectedTreeNode(){
		if(SmartOfficeController.getSmartOfficeController().isConfigLocked())
		{
			SmartOfficeNode node = getSelectedTreeNode();
			if(node != null)
			{
				String oldCustomId = node.getCustom_id();
				String newCustomId = customIdDialog(Localization.SmartOfficeTreeController_13, oldCustomId);
				
				// Null also arrives when the old id was already null and the dialog was cancelled,
				// so in that case the model gets null again.
				if(newCustomId == null) /**when the user confirm empty input field**/
				{
					SmartOfficeModelController.getSmartOfficeModelController().setCustomIdForNode(node, null);
				}
				else 
				{
					// Cancel returns the old id, so cancelling with an existing id changes
					// nothing.
					if(oldCustomId == null || !newCustomId.equals(oldCustomId)) //if an old id existed and the customId is unchanged, model is not refreshed
					{
						boolean containsCustomId = SmartOfficeModelController.getSmartOfficeModelController().containsSmartOfficeNodeWithCustomId(newCustomId, node);
						
						/*-----Proof if an equivalent customId for another node exists-----*/
						if(containsCustomId == false)
						{
							SmartOfficeModelController.getSmartOfficeModelController().setCustomIdForNode(node, newCustomId);
						}
						else
						{
							MessageDialog.openError(SmartOfficePerspectiveController.getSmartOfficePerspectiveController().getShell(),
									Localization.SmartOfficeTreeController_13,
									Localization.SmartOfficeTreeController_14);
						}
					}
				}
			}
			else
			{
				MessageDialog.openError(SmartOfficePerspectiveController.getSmartOfficePerspectiveController().getShell(),
						Localization.SmartOfficeTreeController_13,
						Localization.SmartOfficeTreeController_1);
			}
		}
		else 
		{
			MessageDialog.openError(
					SmartOfficePerspectiveController.getSmartOfficePerspectiveController().getShell(), 
					Localization.SmartOfficeTreeController_13,
					Localization.SmartOfficeTreeController_3);
		}
	}
	
	/* ----- remove tree nodes for config mode -----*/
	
	/**Removes the current selected SmartOfficeNode from the NMP SmartOffice Topology Tree.
	 * 
	 */
	public void removeSelectedTreeNode() {
		if(SmartOfficeController.getSmartOfficeController().isConfigLocked())
		{
			SmartOfficeNode node = getSelectedTreeNode();
			if (node != null) {
				// Nodes that refuse deletion show message _12 and are left in place.
				if(node.canBeDeleted()){
					boolean remove = MessageDialog.openConfirm(treeViewer.getTree()
							.getShell(), Localization.SmartOfficeTreeController_5,
							Localization.SmartOfficeTreeController_6);
					if (remove) {
						/*----- remove background from smartnetwork ----*/
						SmartOfficeTopologyController.getSmartOfficeTopologyController().removeTopologyBackground(node, true);
						/* ----- remove entry from model tree ----*/
						SmartOfficeModelController.getSmartOfficeModelController().removeNode(node);
						/*----- remove smart office links/elements therefore -----*/
						SmartTopologyView.getSmartTopologyView().removeFromTopology(node);
						// A removed device refreshes only its own table row. Any other node has
						// its branch walked for smart directors.
						if(node instanceof DeviceNode){
							/*----- refresh device in SmartManagementView based for smart devices -----*/
							SmartDevice smartDevice = SmartDevicesModel.getSmartDevicesModelInstance()
									.getSmartDevice(((DeviceNode)node).getDeviceIpAddress());
							// The device may be unknown to SmartDevicesModel, in which case no row
							// is refreshed.
							if(smartDevice != null){
								/*----- refresh device entry -----*/
								SmartDevicesTableView.getSmartDevicesView().refresh(smartDevice);
							}
						}
						else {
							/*----- update highest related smart devices recursively by delete a tree branch -----*/
							this.updateRecursivelyOnRemove(node);
						}
					}
				}else{
					MessageDialog.openError(SmartOfficePerspectiveController.
							getSmartOfficePerspectiveController().getShell(),
							Localization.SmartOfficeTreeController_2,
							Localization.SmartOfficeTreeController_12);
				}
			}else{
				MessageDialog.openError(SmartOfficePerspectiveController.
						getSmartOfficePerspectiveController().getShell(),
						Localization.SmartOfficeTreeController_2,
						Localization.SmartOfficeTreeController_1);
			}
		}else{
			MessageDialog.openError(
					SmartOfficePerspectiveController.getSmartOfficePerspectiveController().getShell(), 
					Localization.SmartOfficeTreeController_2,
					Localization.SmartOfficeTreeController_3);
		}
	}
	
	/**Refreshes the smart directors below a removed node recursively
	 * 
	 * @param removedNode
	 */
	private void updateRecursivelyOnRemove(SmartOfficeNode removedNode) {
		// Recursion stops at each SmartDirectorNode, so children of a director are not visited.
		if(removedNode == null || !removedNode.hasChildren()){
			return; //break here to prevent update of unnecessary smart devices in table
		}
		//check for children devices
		for(SmartOfficeNode child : removedNode.getChildren()){
			if(child instanceof SmartDirectorNode){
				/*----- refresh device in SmartManagementView based for smart devices -----*/
				SmartDevice smartDirector = SmartDevicesModel.getSmartDevicesModelInstance()
						.getSmartDevice(((SmartDirectorNode)child).getDeviceIpAddress());
				if(smartDirector != null){
					/*----- refresh only device entry related to the given deleted node branch/substructure -----*/
					SmartDevicesTableView.getSmartDevicesView().refresh(smartDirector);
				}
			}
			else { //child is not a smart director
				/*----- update all children recursively -----*/
				this.updateRecursivelyOnRemove(child);
			}
		}
	}
	
	/*----- SmartOfficeNode selection methods -----*/
	
	private SmartOfficeNode selectedNode = null;
	
	/**Sets the selected SmartOfficeNode of the SmartOfficeTree
	 * 
	 * @param selectedNode
	 */
	public void setSelectedSmartOfficeNode(SmartOfficeNode selectedNode){
		// Null is stored as the current root. Together with the getter, the selected node is never
		// null unless the root is null.
		if(selectedNode == null){
			this.selectedNode = SmartOfficeModelController.getSmartOfficeModelController().getRoot();
		}else{
			this.selectedNode = selectedNode;
		}
	}
	
	/**Returns the current selected SmartOfficeNode of the SmartOfficeTree, or the root node if none is set
	 * 
	 * @return
	 */
	public SmartOfficeNode getSelectedSmartOfficeNode(){
		// A null field means no selection has been set, and the root is returned in that case.
		if(this.selectedNode == null){
			return SmartOfficeModelController.getSmartOfficeModelController().getRoot();
		}else{
			return this.selectedNode;
		}
	}
	
	/**Returns the selected SmartOfficeNode from the SmartOfficeTree if only one node is selected else null.
	 * 
	 * @return
	 */
	public SmartOfficeNode getSelectedTreeNode(){
		/*----- get selection from tree -----*/
		ISelection treeSelection = (treeViewer != null) ? treeViewer.getSelection(): null;
		// A missing viewer is treated like an empty selection.
		if(treeSelection != null && !treeSelection.isEmpty()){
			if(treeSelection instanceof IStructuredSelection){
				IStructuredSelection selection = (IStructuredSelection) treeSelection;
				/*----- check if non or only one element is selected -----*/
				if(selection.size() == 1){
					/*----- check if selected element is instance of SmartOfficeNode -----*/
					Object selected = selection.getFirstElement();
					// Returns null for an empty selection, a multi-selection or a non-node
					// element. The add actions then fall back to the root.
					return (selected instanceof SmartOfficeNode ? (SmartOfficeNode) selected : null);
				}
			}
		}
		return null;
	}
	
	/**Returns all smart director nodes accessible in the given node, or null if there are none
	 * 
	 * @return
	 */
	public ArrayList<DeviceNode> getSmartOfficeNodeSmartDirectors(SmartOfficeNode node){
		ArrayList<DeviceNode> smartDirectors = new ArrayList<DeviceNode>();
		/*----- get selected devices if existent
		 * 		and if the current user has rights to access (ADMIN or USER with belong to the
		 * 		corresponding UserGroups  -----*/
		this.getTreeNodeDevices(node, smartDirectors, true);
		// Returns null, not an empty list, when nothing is found, so callers must check for null.
		if(smartDirectors.size() > 0){
			return smartDirectors;
		}
		return null;	
	}
	
	/**Returns all related DeviceObjects related to the Selected TreeNodes
	 * 
	 * @return
	 */
	public ArrayList<DeviceObject> getSelectedTreeNodeSmartDeviceObjects(){
		/*----- get selection from tree -----*/
		ISelection treeSelection = (treeViewer != null) ? treeViewer.getSelection(): null;
		if(treeSelection != null && !treeSelection.isEmpty()){
			if(treeSelection instanceof IStructuredSelection){
				ArrayList<DeviceNode> smartDevices = new ArrayList<DeviceNode>();
				IStructuredSelection selection = (IStructuredSelection) treeSelection;
				/*----- check if non or only one element is selected -----*/
				if(selection.size() == 1){
					/*----- get selected devices if existent
					 * 		and if the current user has rights to access (ADMIN or USER with belong to the
					 * 		corresponding UserGroups  -----*/
					Object selected = selection.getFirstElement();
					// The single selected element is cast without a type check, so it must be a
					// SmartOfficeNode.
					getTreeNodeDevices((SmartOfficeNode) selected, smartDevices, false);
					//collect the device objects of the found device nodes
					ArrayList<DeviceObject> deviceObjects = new ArrayList<DeviceObject>();
					// Device nodes without a DeviceObject are skipped. If none remain, the method
					// returns null.
					for(DeviceNode deviceNode : smartDevices){
						if(deviceNode.getDeviceObject() != null){
							deviceObjects.add(deviceNode.getDeviceObject());
						}
					}
					if(deviceObjects.size() > 0){
						return deviceObjects;
					}
				}
			}
		}
		return null;
	}
	
	/**Returns all related device IP Addresses related to the Selected TreeNodes
	 * 
	 * @return
	 */
	public ArrayList<String> getSelectedTreeNodeDeviceIps(){
		/*----- get selection from tree -----*/
		ISelection treeSelection = (treeViewer != null) ? treeViewer.getSelection(): null;
		if(treeSelection != null && !treeSelection.isEmpty()){
			if(treeSelection instanceof IStructuredSelection){
				ArrayList<DeviceNode> devices = new ArrayList<DeviceNode>();
				IStructuredSelection selection = (IStructuredSelection) treeSelection;
				/*----- check if non or only one element is selected -----*/
				if(selection.size() == 1){
					/*----- get selected devices if existent
					 * 		and if the current user has rights to access (ADMIN or USER with belong to the
					 * 		corresponding UserGroups  -----*/
					Object selected = selection.getFirstElement();
					getTreeNodeDevices((SmartOfficeNode) selected, devices, false);
					//collect the IP addresses of the found device nodes
					ArrayList<String> deviceIps = new ArrayList<String>();
					for(DeviceNode deviceNode : devices){
						// Device nodes without an IP address are skipped. If none remain, the
						// method returns null.
						if(deviceNode.getDeviceIpAddress() != null){
							deviceIps.add(deviceNode.getDeviceIpAddress());
						}
					}
					if(deviceIps.size() > 0){
						return deviceIps;
					}
				}
			}
		}
		return null;
	}

	/**Recursively creates a list of all devices in the given SmartOffice Node
	 * 
	 * @param node SmartOfficeNode
	 * @param smartDevices List of devices
	 */
	private ArrayList<DeviceNode> getTreeNodeDevices(SmartOfficeNode node, ArrayList<DeviceNode> smartDevices, 
			boolean smartDirectorsOnly){
		/*----- rooms and devices have their access rights checked -----*/
		if(node instanceof RoomNode || node instanceof DeviceNode){
			/*----- check if rights are given to current user for the given node
			 * 		Note: current implementation assumes that Rooms/Assets are always at first children-level
			 * 			  of a build of SmartOfficeTree-"-Substructure
			 * 			  e.g. (Rooms - (Sub-)Rooms - Assets)
			 * 		Rights for User-/AdminGroups of Assets at deeper levels are ignored		  		-----*/
			//is true, when the user may access the node through its Admin- or UserGroups,
			//or for any other access level
			boolean process = false; 
			// A room is checked against its own groups, a device against its parent's groups. A
			// device with no parent leaves process false and is skipped.
			SmartOfficeNode checkNode = node instanceof RoomNode ? node : node.getParent();
			if(checkNode != null){
				/* ----- case ADMIN user, check if User belongs to current AdminGroup ----- */
				if(ClientLoginManager.getInstance().getUserObject().getRights().intValue() == 4){
					/*----- search for related AdminGroup -----*/
					for(SmartAdminGroup g : checkNode.getSmartAdminGroups()){
						// Admin access matches an AdminGroup by name only. The user case below
						// matches through contains() on the user's group list.
						if(g.getName().equals(ClientLoginManager.getInstance().getUserObject().getSmartAdminGroup().getName())){
							process = true;
							break;
						}
					}
				}
				/* ----- case USER user, check if User belongs to current UserGroup ----- */
				else if(
						ClientLoginManager.getInstance().getUserObject().getRights().intValue() == 5){
					/*-----search for related UserGroups -----*/
					for(SmartUserGroup g : checkNode.getSmartUserGroups()){
						if(ClientLoginManager.getInstance().getUserObject().getUserGroups().contains(g)){
							process = true;
							break;
						}
					}
				}
				else{
					// Any rights value other than the two checked above sees every room and
					// device.
					process = true;
				}
			}
			
			if(process){
				/*----- get assigned device / smart director for NormalRoom or as assigned device -----*/
				if(node instanceof DeviceNode){
					/* ----- add smart device to device list -----*/
					if(smartDirectorsOnly){
						if(node instanceof SmartDirectorNode){
							smartDevices.add((DeviceNode) node);
						}
					}else{
						smartDevices.add((DeviceNode) node);
					}
					// A DeviceNode always ends its branch. In directors-only mode, devices that
					// are not SmartDirectorNodes are dropped here.
					return smartDevices;
				}
				else if(node instanceof RoomNode && ((RoomNode) node).isSmartDirectorAssigned() && smartDirectorsOnly){
					/* ----- add smart device to device list -----*/
					smartDevices.add(((RoomNode) node).getAssignedSmartDirector());
					return smartDevices;
				}
				else if(node instanceof RoomNode && !smartDirectorsOnly){
					/* ----- search the devices and sub-rooms of an accessible room -----*/
					for(SmartOfficeNode child : node.getChildren()){
						getTreeNodeDevices(child, smartDevices, smartDirectorsOnly);
					}
				}
			}
			// Devices end the descent. Children of an accessible RoomNode are visited only in
			// all-devices mode. For example, with root > group > room R > device X and access
			// granted, all-devices mode gives [X].
			return smartDevices;
		}
		/* ----- child tree node search -----*/
		List<SmartOfficeNode> children = node.getChildren();
		// Non-room, non-device nodes such as groups only pass the search on to all their children.
		for(SmartOfficeNode child : children){
			getTreeNodeDevices(child, smartDevices, smartDirectorsOnly);
		}
		return smartDevices;
	}
	
	/*----- TreeNode updates ----- */
	
	/**Selects the SmartOfficeNode node in the SmartOfficeTree
	 * 
	 * @param node
	 */
	public void selectTreeNode(SmartOfficeNode node){
		if(this.treeViewer != null){
			// The second argument asks the viewer to reveal the node, expanding and scrolling as
			// needed.
			this.treeViewer.setSelection(new StructuredSelection(node), true);
		}
	}
	
	/*----- General Tree Input Dialogues -----*/
	
	/**Creates a name input Dialog for a SmartOfficeNode
	 * 
	 * @param title Dialog title
	 * @param oldName Old Name of the SmartOfficeNode
	 */
	private String renameDialog(String title, String oldName) {
		// Requires setTreeViewer to have been called, since the dialog's shell comes from the
		// tree.
		InputDialog dialog = new InputDialog(treeViewer.getTree().getShell(), title,
				Localization.SmartOfficeTreeController_7 + ":", oldName,
				new IInputValidator() {
					@Override
					public String isValid(String name) {
						// Only an empty name is rejected, and returning a message keeps the
						// dialog's OK button disabled. A name of spaces only is accepted.
						if (name.length() == 0) {
							return Localization.SmartOfficeTreeController_9;
						}
						return null;
					}
				});
		// Cancel returns null, which makes addTreeNode do nothing.
		if (dialog.open() == Window.OK) {
			return dialog.getValue();
		}else{
			return null;
		}
	}
	
	/**Creates a new Dialog to insert a new custom id for a device or room
	 * 
	 * @param title
	 * @param currentCustomId
	 * @return
	 */
	private String customIdDialog(String title, String currentCustomId){
		// Requires setTreeViewer to have been called, since the dialog's shell comes from the
		// tree.
		InputDialog dialog = new InputDialog(treeViewer.getTree().getShell(), title,
				"Custom ID:", currentCustomId,
				new IInputValidator() {
					@Override
					public String isValid(String name) {
						// All input is accepted here; blank input is turned into null after OK.
						return null;
					}
				});
		if (dialog.open() == Window.OK) {
			// A value that is empty after removing space characters counts as no id and returns
			// null. Only ' ' is removed, and a kept value is not trimmed: "   " gives null, while
			// " A 1" is returned as " A 1". Cancel returns currentCustomId, so the caller sees the
			// id unchanged.
			String customId = (!dialog.getValue().replaceAll(" ", "").equals("") ? dialog.getValue() : null);
			return customId;
		} else {
			return currentCustomId;
		}
	}
	
	/*----- SmartOfficeNode update methods -----*/
	
	/**Updates a TreeNode in the SmartOfficeTree
	 * 
	 * @param node
	 */
	public void updateTreeNode(SmartOfficeNode node){
		// A null node is ignored.
		if(node != null){
			SmartOfficeTreeView.getSmartOfficeTreeView().refresh(node);
		}
	}
	
	/**Updates a Tree Branch of a SmartOfficeNode in the SmartOfficeTree
	 * 
	 * @param node
	 */
	public void updateTreeBranchOfNode(SmartOfficeNode node){
		// A null node is ignored.
		if(node != null){
			SmartOfficeTreeView.getSmartOfficeTreeView().refreshParentsOf(node);
		}
	}
	
}
