/*
 * Spring service that edits and reads the shared device topology tree held by the DevicesList
 * singleton, turning REST tree models (TreeNodeModel, DeviceModel) into live TreeNode and
 * DeviceObject instances. A client's edited tree is merged in two passes: addAndMoveTreeNodes
 * creates, renames, moves and reconfigures nodes, while findTreeNodesToRemove or removeTreeNodes
 * drop nodes the client left out. Both passes match nodes by ID, and removal only touches nodes
 * visible in an ACL-filtered clone of the tree. Reads always clone the live tree and apply the
 * user's ACL rules first, so filtering never changes the shared tree. Lock and unlock calls guard
 * editing by the authenticated user, and notifyTreeClients pushes each websocket client a tree
 * filtered for its own login.
 */
package com.selvevio.client_server.server.restApi.services;

import com.selvevio.applicationLogic.controller.UsersController;
import com.selvevio.applicationLogic.model.Users;
import com.selvevio.client_server.server.launcher.websockets.firmwareUpdate.FirmwareUpdateServletController;
import com.selvevio.client_server.server.launcher.websockets.nmpTree.NmpTreeServletController;
import com.selvevio.client_server.server.launcher.websockets.nmpTree.NmpTreeSocket;
import com.selvevio.client_server.server.restApi.exceptions.CustomException;
import com.selvevio.client_server.server.restApi.exceptions.ExceptionCode;
import com.selvevio.client_server.server.restApi.model.nmp.device.DeviceModel;
import com.selvevio.client_server.server.restApi.model.sbm.tree.NodeType;
import com.selvevio.client_server.server.restApi.model.sbm.tree.TreeNodeModel;
import com.selvevio.client_server.server.userManager.UserData;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.deviceList.DevicesLogicTree.TreeNode;
import com.selvevio.log.NmpLogManager;
import com.selvevio.network.SnmpTrapReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.springframework.http.HttpStatus;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;

@Service
public class TreeLogicService {

	/**
	 * Builds a DeviceObject from the REST model and hangs it under the node with ID parentNodeId,
	 * using treeNodeId as the new node's ID. The constructor receives retries + 1 and timeout + 2
	 * (e.g. 2 retries and 5 s become 3 and 7), unlike addAndMoveTreeNodes, which passes them
	 * unchanged.
	 */
	public void addDevice(String parentNodeId, DeviceModel deviceModel, String treeNodeId) {
		DeviceObject device = new DeviceObject(	deviceModel.getIpAddress(), deviceModel.getSnmpGetCommunityString()
			,	deviceModel.getSnmpSetCommunityString(), deviceModel.getConnectionRetries() + 1, deviceModel.getConnectionTimeOut() + 2
			,	deviceModel.getFtpLogin(), deviceModel.getFtpPassword(), "", "", deviceModel.getAutorefresh(), deviceModel.getDataAutoPollTimeInterval());
		device.setSnmpUsmUser(deviceModel.getUsmUser());
		device.setSnmpAuthAlgorithm(deviceModel.getAuthAlgorithm());
		device.setSnmpAuthPass(deviceModel.getAuthPassword());
		device.setSnmpPrivAlgorithm(deviceModel.getPrivacyAlgorithm());
		device.setSnmpPrivPass(deviceModel.getPrivacyPassword());
		device.setSnmpContext(deviceModel.getContextName());
		device.setSecuredSessionUserName(deviceModel.getSecuredSessionUserNameG345());
		device.setSecuredSessionUserPassword(deviceModel.getSecuredSessionPasswordG345());
		device.setSecuredSessionUserNameG6(deviceModel.getSecuredSessionUserNameG6());
		device.setSecuredSessionUserPasswordG6(deviceModel.getSecuredSessionPasswordG6());
		// The USM user is registered only when a trap receiver instance is returned; with none,
		// the device is still added to the tree.
		if (SnmpTrapReceiver.getTrapReceiverInstance(false) != null) {
			//register the device's USM user at the trap receiver
			SnmpTrapReceiver.getTrapReceiverInstance(false).addUSMUser(device.getDeviceAddress(), device.getSnmpUsmUser(),
				device.getSnmpAuthPass(), device.getSnmpAuthAlgorithm(), device.getSnmpPrivPass(), device.getSnmpPrivAlgorithm());
		}
		// A parentNodeId that matches no node yields null here, and the next line then throws
		// NullPointerException.
		DevicesLogicTree.TreeNode parentTreeNode = DevicesList.getDevicesListInstance().getLogicTree().findTreeNodeById(parentNodeId);
		TreeNode deviceTreeNode = parentTreeNode.addChildNode(device.getDeviceAddress(), true, treeNodeId);
		// addChildNode can return null; the device and the tree node are then not linked to each
		// other.
		if (deviceTreeNode != null) {
			deviceTreeNode.setDeviceObject(device, true);
			device.addTreeNode(deviceTreeNode);
		}
		// If setting the poll interval throws, the interval falls back to 3 rather than failing
		// the whole add.
		try {
			device.setAutoRefreshInterval(deviceModel.getDataAutoPollTimeInterval());
		} catch (Exception e) {
			device.setAutoRefreshInterval(3);
		}
	}

	/**
	 * Method helps to convert TreeNodeModel list into a dynamic, self tree. Checks whether tree node is new or updated.
	 * Recursively iterates through the entire list and checks each tree node for new, updated values.
	 */
	public void addAndMoveTreeNodes(List<TreeNodeModel> roots, TreeNodeModel tn, DevicesLogicTree deviceLogicTree) {
		// IDs starting with "new_node_" mark nodes created on the client; they get a server UUID
		// and are built from scratch, while any other ID must already exist in deviceLogicTree.
		if (tn.getId().startsWith("new_node_")) {
			TreeNode newTreeNode = deviceLogicTree.new TreeNode(deviceLogicTree.findTreeNodeById(tn.getParent()), tn.getText(), false);
			// create random UUID, set as ID for tn and real topology node
			String id = UUID.randomUUID().toString();
			newTreeNode.setId(id);
			tn.setId(id);
			if (tn.getDevice() != null && tn.getType() == NodeType.DeviceNode) {
				newTreeNode.setDevice(true);
				DeviceModel device = tn.getDevice();
				// Null text fields from the client become empty strings, and the node text doubles
				// as the device's name argument.
				DeviceObject deviceObject = new DeviceObject(device.getIpAddress(), (device.getSnmpGetCommunityString() != null)?device.getSnmpGetCommunityString():"",
				(device.getSnmpSetCommunityString() != null)?device.getSnmpSetCommunityString():"", device.getConnectionRetries(), device.getConnectionTimeOut()
				, (device.getFtpLogin() != null)?device.getFtpLogin():"", (device.getFtpPassword() != null)?device.getFtpPassword():"", tn.getText(), "", device.getAutorefresh(), device.getDataAutoPollTimeInterval());
				deviceObject.setSnmpUsmUser((device.getUsmUser() != null)?device.getUsmUser():"");
				deviceObject.setSnmpAuthAlgorithm(device.getAuthAlgorithm());
				deviceObject.setSnmpAuthPass((device.getAuthPassword() != null)?device.getAuthPassword():"");
				deviceObject.setSnmpPrivAlgorithm(device.getPrivacyAlgorithm());
				deviceObject.setSnmpPrivPass((device.getPrivacyPassword() != null)?device.getPrivacyPassword():"");
				deviceObject.setSnmpContext((device.getContextName() != null)?device.getContextName():"");
				// A missing G345 secured session user name defaults to "local"; every other
				// missing credential becomes an empty string.
				deviceObject.setSecuredSessionUserName((device.getSecuredSessionUserNameG345() != null)?device.getSecuredSessionUserNameG345():"local");
				deviceObject.setSecuredSessionUserPassword((device.getSecuredSessionPasswordG345() != null)?device.getSecuredSessionPasswordG345():"");
				deviceObject.setSecuredSessionUserNameG6((device.getSecuredSessionUserNameG6() != null)?device.getSecuredSessionUserNameG6():"");
				deviceObject.setSecuredSessionUserPasswordG6((device.getSecuredSessionPasswordG6() != null)?device.getSecuredSessionPasswordG6():"");
				deviceObject.addTreeNode(newTreeNode);
				newTreeNode.setDeviceObject(deviceObject, true);

			}
			// Children still carry the client-side "new_node_" parent ID, so it is rewritten to
			// the new UUID before they recurse and look up their parent.
			if (tn.getChilds() != null && tn.getChilds().size() > 0) {
				for (TreeNodeModel updateModel : tn.getChilds()) {
					updateModel.setParent(id);
				}
			}
			TreeNode parent = deviceLogicTree.findTreeNodeById(tn.getParent());
			// The node must be attached before recursing, because each child's
			// findTreeNodeById(parent) has to find it in the tree.
			parent.addChildNode(newTreeNode);
			if (tn.getChilds() != null && tn.getChilds().size() > 0) {
				for (TreeNodeModel updateModel : tn.getChilds()) {
					addAndMoveTreeNodes(roots, updateModel, deviceLogicTree);
				}
			}
		} else {
			// treeNode is already existing in Copy of topology.
			// check parent and text
			TreeNode treeNode = deviceLogicTree.findTreeNodeById(tn.getId());
			if (!(tn.getText() == treeNode.getTreeNodeName())) {
				treeNode.setTreeNodeName(tn.getText());
			}
			// Root nodes have no parent and are never moved, even if the model names a different
			// parent.
			if (treeNode.getParentTreeNode() != null) {
				if (!tn.getParent().equals(treeNode.getParentTreeNode().getId())) {
					// parent has changed: move node to the new parent
					TreeNode oldParentNode = treeNode.getParentTreeNode();
					oldParentNode.removeChildNode(treeNode);
					// The node is detached from its old parent before setParentTreeNode and
					// addChildNode, so it never sits under two parents.
					TreeNode newParentNode = deviceLogicTree.findTreeNodeById(tn.getParent());
					treeNode.setParentTreeNode(newParentNode);
					newParentNode.addChildNode(treeNode);
				}
			}
			// Device settings are copied only when the model and the existing tree node both mark
			// it as a device; a group node cannot become a device here.
			if (tn.getDevice() != null && tn.getType() == NodeType.DeviceNode && treeNode.isDevice()) {
				DeviceModel device = tn.getDevice();
				// The device object is looked up by the node's current name, which the rename step
				// above has already set to the model text.
				DeviceObject devObj = DevicesList.getDevicesListInstance().getDeviceObject(treeNode.getTreeNodeName());
				if (devObj != null) {
					devObj.setSnmpGetCommunityString((device.getSnmpGetCommunityString() != null)?device.getSnmpGetCommunityString():"");
					devObj.setSnmpSetCommunityString((device.getSnmpSetCommunityString() != null)?device.getSnmpSetCommunityString():"");
					devObj.setSnmpRetriesCount(device.getConnectionRetries());
					devObj.setSnmpTimeoutSec(device.getConnectionTimeOut());
					devObj.setFtpLogin((device.getFtpLogin() != null)?device.getFtpLogin():"");
					devObj.setFtpPass((device.getFtpPassword() != null)?device.getFtpPassword():"");
					devObj.setAutoRefresh(device.getAutorefresh());
					devObj.setAutoRefreshInterval(device.getDataAutoPollTimeInterval());
					devObj.setSnmpUsmUser((device.getUsmUser() != null)?device.getUsmUser():"");
					devObj.setSnmpAuthAlgorithm(device.getAuthAlgorithm());
					devObj.setSnmpAuthPass((device.getAuthPassword() != null)?device.getAuthPassword():"");
					devObj.setSnmpPrivAlgorithm(device.getPrivacyAlgorithm());
					devObj.setSnmpPrivPass((device.getPrivacyPassword() != null)?device.getPrivacyPassword():"");
					devObj.setSnmpContext((device.getContextName() != null)?device.getContextName():"");
					devObj.setSecuredSessionUserName((device.getSecuredSessionUserNameG345() != null)?device.getSecuredSessionUserNameG345():"local");
					devObj.setSecuredSessionUserPassword((device.getSecuredSessionPasswordG345() != null)?device.getSecuredSessionPasswordG345():"");
					devObj.setSecuredSessionUserNameG6((device.getSecuredSessionUserNameG6() != null)?device.getSecuredSessionUserNameG6():"");
					devObj.setSecuredSessionUserPasswordG6((device.getSecuredSessionPasswordG6() != null)?device.getSecuredSessionPasswordG6():"");
				}
			}
			// Children are visited after their parent has been renamed, moved or reconfigured, so
			// their own parent IDs resolve against the updated tree.
			if (tn.getChilds() != null && tn.getChilds().size() > 0) {
				for (TreeNodeModel updateModel : tn.getChilds()) {
					addAndMoveTreeNodes(roots, updateModel, deviceLogicTree);
				}
			}
		}
	}

	/**
	 * Searches and checks tree for nodes which should be removed.
	 */
	public List<TreeNode> findTreeNodesToRemove(TreeNode rootNode, List<TreeNodeModel> updatedTree, DevicesLogicTree deviceLogicTree
	, DevicesLogicTree deviceLogicTreeCopy, List<TreeNode> treeNodesToRemove) {
		// Collects the topmost nodes missing from updatedTree instead of deleting them; the caller
		// deletes them and their subtrees.
		boolean delete = true;
		// as TreeNode ID and TreeNodeModel ID are equal => UUID must be sent to GUI and
		// processed back.
		// a node deleted on GUI may only be removed if it is visible for the user => ACL.
		if (findTreeNodeModelById(rootNode.getId(), updatedTree) == null
				&& deviceLogicTreeCopy.findTreeNodeById(rootNode.getId()).isVisibleOnTree()) {
			// check for groups which should stay in tree. check it in original tree
			delete = !rootNode.hasHiddenGroups();
			// mark also all children of treeNode for removal
			if (delete) {
				// add top node to removal. All others, children of this node, will follow as
				// well
				treeNodesToRemove.add(rootNode);
				// Recursion stops at a removed node because deleting it takes all its descendants
				// with it.
				return treeNodesToRemove;
			}
		} else if (rootNode != null && rootNode.getChildNodes() != null && rootNode.getChildNodes().size() > 0) {
			for (TreeNode tn : rootNode.getChildNodes()) {
				findTreeNodesToRemove(tn, updatedTree, deviceLogicTree, deviceLogicTreeCopy, treeNodesToRemove);
			}
			return treeNodesToRemove;
		}
		return treeNodesToRemove;
	}

	/**
	 * Recursively iterates through the tree and deletes TreeNodes which are missing in the updated tree.
	 * A treeNode containing hidden groups is not removed.
	 */
	public void removeTreeNodes(TreeNode deleteTreeNode, List<TreeNodeModel> updatedTree, DevicesLogicTree deviceLogicTree
	, DevicesLogicTree deviceLogicTreeCopy) {
		// Same selection rule as findTreeNodesToRemove, but each matching node is deleted on the
		// spot.
		try {
			boolean delete = true;
			// as TreeNode ID and TreeNodeModel ID are equal => UUID must be sent to GUI and
			// processed back.
			// a node deleted on GUI may only be removed if it is visible for the user => ACL.
			if (findTreeNodeModelById(deleteTreeNode.getId(), updatedTree) == null
					&& deviceLogicTreeCopy.findTreeNodeById(deleteTreeNode.getId()).isVisibleOnTree()) {
				// check for groups which should stay in tree. check it in original tree
				delete = !deleteTreeNode.hasHiddenGroups();
				if (delete) {
					ArrayList<TreeNode> devices = new ArrayList<>();
					deleteTreeNode.getChildDeviceNodesList(devices);
					// Deletes the node together with its subtree once hiddenGroups has shown that
					// nothing hidden from this user lies below.
					deleteTreeNode.deleteTreeNode();
				}
			} else if (deleteTreeNode != null && deleteTreeNode.getChildNodes() != null && deleteTreeNode.getChildNodes().size() > 0) {
				for (TreeNode tn : deleteTreeNode.getChildNodes()) {
					removeTreeNodes(tn, updatedTree, deviceLogicTree, deviceLogicTreeCopy);
				}
				return;
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}

	/**
	 * Depth-first search over every root in order; returns the first model whose ID equals id, or
	 * null if none matches or the list is empty.
	 */
	public TreeNodeModel findTreeNodeModelById(String id, List<TreeNodeModel> rootNodes) {
		TreeNodeModel foundTreeNode = null;
		for (TreeNodeModel tn : rootNodes) {
			foundTreeNode = iterateTreeNodes(id, tn);
			if (foundTreeNode != null) {
				break;
			}
		}
		return foundTreeNode;
	}

	/**
	 * Adds a node named by the model text and returns its model; the client's ID is ignored and
	 * replaced by a new UUID.
	 */
	public TreeNodeModel addTreeNode(TreeNodeModel treeNode) {
		String id = UUID.randomUUID().toString();
		if (treeNode != null && treeNode.getText() != null) {
			DevicesLogicTree deviceLogicTree = DevicesList.getDevicesListInstance().getLogicTree();
			// A null or empty parent, or a parent ID not found in the tree, makes the node a new
			// root instead of failing.
			if (treeNode.getParent() != null && !treeNode.getParent().equals("")) {
				TreeNode parentNode = deviceLogicTree.findTreeNodeById(treeNode.getParent());
				if (parentNode != null) {
					// The node is created without a parent and linked afterwards through
					// setParentTreeNode plus addChildNode.
					TreeNode tn = deviceLogicTree.new TreeNode(null, treeNode.getText(), false);
					tn.setId(id);
					tn.setParentTreeNode(parentNode);
					parentNode.addChildNode(tn);
					return new TreeNodeModel(tn);
				} else {
					// parent not found
					// create new root node
					TreeNode tn = deviceLogicTree.new TreeNode(null, treeNode.getText(), false);
					tn.setId(id);
					deviceLogicTree.addTreeRootNode(tn);
					return new TreeNodeModel(tn);
				}
			} else {
				// create new root node
				TreeNode tn = deviceLogicTree.new TreeNode(null, treeNode.getText(), false);
				tn.setId(id);
				deviceLogicTree.addTreeRootNode(tn);
				return new TreeNodeModel(tn);
			}
		} else {
			// A null model or a null text is rejected with DM001 and HTTP 422.
			throw new CustomException(ExceptionCode.DM001, HttpStatus.UNPROCESSABLE_ENTITY);
		}
	}

	/**
	 * Detaches the node from its parent named in the model; a model with no parent (a root)
	 * changes nothing, and the node itself is not deleted.
	 */
	public void removeTreeNode(TreeNodeModel treeNode) {
		if (treeNode != null && treeNode.getId() != null) {
			DevicesLogicTree deviceLogicTree = DevicesList.getDevicesListInstance().getLogicTree();
			if (treeNode.getParent() != null && !treeNode.getParent().equals("")) {
				TreeNode parentNode = deviceLogicTree.findTreeNodeById(treeNode.getParent());
				TreeNode tn = deviceLogicTree.findTreeNodeById(treeNode.getId());
				parentNode.removeChildNode(tn);
			}
		} else {
			throw new CustomException(ExceptionCode.UM001, HttpStatus.UNPROCESSABLE_ENTITY);
		}

	}

	/**
	 * Deletes the node with this ID; an unknown ID is ignored, while a null or empty ID is
	 * rejected with UM001 and HTTP 422.
	 */
	public void deleteTreeNode(String treeNodeId) {
		if (treeNodeId != null && !treeNodeId.equals("")) {
			DevicesLogicTree deviceLogicTree = DevicesList.getDevicesListInstance().getLogicTree();
			TreeNode treeNode = deviceLogicTree.findTreeNodeById(treeNodeId);
			if (treeNode != null) {
				if (treeNode.getParentTreeNode() != null) {
					TreeNode parentNode = treeNode.getParentTreeNode();
					// A child node is unlinked from its parent before deleteTreeNode runs; a root
					// node only gets deleteTreeNode.
					parentNode.removeChildNode(treeNode);
					treeNode.deleteTreeNode();
				} else {
					treeNode.deleteTreeNode();
				}
			}
		} else {
			throw new CustomException(ExceptionCode.UM001, HttpStatus.UNPROCESSABLE_ENTITY);
		}
	}

	/**
	 * Renames the node and returns the caller's model unchanged; only the text is applied, and an
	 * ID not in the tree throws NullPointerException at the rename.
	 */
	public TreeNodeModel updateTreeNode(TreeNodeModel tn) {
		if (tn != null && tn.getId() != null && !tn.getId().equals("") && tn.getText() != null && !tn.getText().equals("")) {
			DevicesLogicTree deviceLogicTree = DevicesList.getDevicesListInstance().getLogicTree();
			TreeNode treeNode = deviceLogicTree.findTreeNodeById(tn.getId());
			treeNode.setTreeNodeName(tn.getText());
			return tn;
		} else {
			throw new CustomException(ExceptionCode.UM001, HttpStatus.UNPROCESSABLE_ENTITY);
		}
	}

	/**
	 * Pre-order search: checks this node, then each child subtree in order, returning the first
	 * match or null.
	 */
	private TreeNodeModel iterateTreeNodes(String id, TreeNodeModel node) {
		TreeNodeModel foundTreeNode = null;
		if (node.getId().equals(id)) {
			return node;
		} else {
			if (node.getChilds() != null && node.getChilds().size() > 0) {
				for (TreeNodeModel root : node.getChilds()) {
					foundTreeNode = iterateTreeNodes(id, root);
					if (foundTreeNode != null) {
						break;
					}
				}
			}
		}
		return foundTreeNode;
	}

	/**
	 * Returns false at once when some user already holds the lock, including the caller.
	 */
	public boolean lockTopology() {
		if (DevicesList.getDevicesListInstance().getDeviceListLocker() == null) {
			String contextUser = SecurityContextHolder.getContext().getAuthentication().getName();
			if (contextUser != null) {
				// Locking is refused with UM011 while a firmware update process is running.
				if (FirmwareUpdateServletController.getInstance().isProcessStarted()) {
					throw new CustomException(ExceptionCode.UM011, HttpStatus.UNPROCESSABLE_ENTITY);
				}
				// The lock owner is stored as a UserData snapshot of the user record, and its
				// login is what unlockTopology compares against.
				Users locker = UsersController.getUserByLogin(contextUser);
				UserData userData = new UserData(locker.getId(), locker.getRights(), locker.getLogin(), locker.getName()
					,	locker.getSurname(), locker.getEmail(), null, true);
				// The result of lockDeviceList decides the return value, so a lock that
				// DevicesList refuses also gives false.
				if (DevicesList.getDevicesListInstance().lockDeviceList(userData)) {
					return true;
				}
				return false;
			} else {
				throw new CustomException(ExceptionCode.UM009, HttpStatus.UNPROCESSABLE_ENTITY);
			}
		} else {
			return false;
		}
	}

	/**
	 * Only the user who holds the lock can release it; another user, or an unlocked tree, gets
	 * false.
	 */
	public boolean unlockTopology() {
		if (DevicesList.getDevicesListInstance().isDeviceListLocked()) {
			String contextUser = SecurityContextHolder.getContext().getAuthentication().getName();
			if (contextUser != null) {
				UserData locker = DevicesList.getDevicesListInstance().getDeviceListLocker();
				if (contextUser.equals(locker.getLogin())) {
					DevicesList.getDevicesListInstance().unlockDeviceList();
					NmpTreeServletController nmpTreeController = NmpTreeServletController.getInstance();
					// Connected tree websocket clients are told "unlocked" only after the lock has
					// been released.
					nmpTreeController.updateWebSocketClients("unlocked");
					return true;
				} else {
					return false;
				}
			} else {
				throw new CustomException(ExceptionCode.UM009, HttpStatus.UNPROCESSABLE_ENTITY);
			}
		} else {
			return false;
		}
	}

	public List<TreeNodeModel> getTreeTopology() throws CloneNotSupportedException {
		List<TreeNodeModel> tree = new ArrayList<TreeNodeModel>();
		// The live tree is cloned so that the ACL rules, which change node visibility, never alter
		// the shared tree.
		DevicesLogicTree deviceLogicTreeCopy = (DevicesLogicTree) DevicesList.getDevicesListInstance().getLogicTree().clone();
		String contextUserLogin = SecurityContextHolder.getContext().getAuthentication().getName();
		// for the current contextUser, apply ACL Rules for the copy of tree.
		deviceLogicTreeCopy.applyAclListRules(contextUserLogin, UsersController.getUserByLogin(contextUserLogin).getRights());
		ArrayList<TreeNode> treeRootNodes = deviceLogicTreeCopy.getAllTreeRootNodesList();
		// transform original TreeNode objects into TreeNodeModel objects for
		// transmitting them to JS
		for (TreeNode rootNode : treeRootNodes) {
			// Only visible roots are sent, and each one's visible descendants are converted
			// through iterateForTreeNodeChildren.
			if (rootNode.isVisibleOnTree()) {
				TreeNodeModel tnm = new TreeNodeModel(rootNode);
				if (rootNode.getChildNodes() != null && rootNode.getChildNodes().size() > 0) {
					tnm.setChilds(tnm.iterateForTreeNodeChildren(rootNode));
				}
				tree.add(tnm);
			}
		}
		return tree;
	}

	/**
	 * Same as getTreeTopology, but for an explicit login instead of the authenticated user, so a
	 * tree can be built for other sessions.
	 */
	public List<TreeNodeModel> getTreeTopologyForUser(String login) throws CloneNotSupportedException {
		List<TreeNodeModel> tree = new ArrayList<TreeNodeModel>();
		DevicesLogicTree deviceLogicTreeCopy = (DevicesLogicTree) DevicesList.getDevicesListInstance().getLogicTree().clone();
		// for the given user, apply ACL Rules for the copy of tree.
		deviceLogicTreeCopy.applyAclListRules(login, UsersController.getUserByLogin(login).getRights());
		ArrayList<TreeNode> treeRootNodes = deviceLogicTreeCopy.getAllTreeRootNodesList();
		// transform original TreeNode objects into TreeNodeModel objects for
		// transmitting them to JS
		for (TreeNode rootNode : treeRootNodes) {
			if (rootNode.isVisibleOnTree()) {
				TreeNodeModel tnm = new TreeNodeModel(rootNode);
				if (rootNode.getChildNodes() != null && rootNode.getChildNodes().size() > 0) {
					tnm.setChilds(tnm.iterateForTreeNodeChildren(rootNode));
				}
				tree.add(tnm);
			}
		}
		return tree;
	}

	/**
	 * Each connected client gets its own tree, built by getTreeTopologyForUser and sent as a JSON
	 * array string, so every user sees only nodes their ACL allows.
	 */
	public void notifyTreeClients() throws CloneNotSupportedException {
		NmpTreeServletController nmpTreeController = NmpTreeServletController.getInstance();
        for (NmpTreeSocket client: nmpTreeController.getClients()) {
        	JSONArray arr = new JSONArray(getTreeTopologyForUser(client.getLogin()));
        	nmpTreeController.updateClient(client, arr.toString());
        }
	}
}
