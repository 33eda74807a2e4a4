package com.selvevio.client_server.server.restApi.controller.nmp;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.selvevio.applicationLogic.controller.UsersController;
import com.selvevio.applicationLogic.model.UserDto;
import com.selvevio.applicationLogic.model.Users;
import com.selvevio.client_server.server.launcher.websockets.wholeApp.AppName;
import com.selvevio.deviceList.AclView;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * ACL views on the device logic tree and the view names assigned to each user login. All state
 * lives in the logic tree of the DevicesList instance, not in this controller.
 */
@RestController
@RequestMapping("/server/v1.0")
public class NetworkPermissionsController {

	@GetMapping("/views")
	public HashMap<String, AclView> getViews() throws JsonProcessingException {
		HashMap<String,AclView> views = DevicesList.getDevicesListInstance().getLogicTree().getAclViews();
		return views;
	}

	/**
	 * Returns the view node's position as indexes, root first. A node that is child 1 of child 0
	 * of root 2 gives [2, 0, 1], and with applyToSubGroups [2, 0, 1, -1]. Without the -1 this is
	 * the nodesIds path that the POST endpoints walk.
	 */
	@GetMapping("/views/{viewName}")
	public List<Integer> getViews(@PathVariable String viewName) throws JsonProcessingException, CloneNotSupportedException {
		HashMap<String,AclView> views = DevicesList.getDevicesListInstance().getLogicTree().getAclViews();
		AclView view = views.get(viewName);			// Get view by name
		boolean applyToSubGroups = view.isApplyToSubGroups();		// Check if ACL rule applies to sub branches
		List<Integer> treeNodesIds = new ArrayList<>();

		DevicesLogicTree.TreeNode childNode = view.getTreeNode();					//returns the deepest node in branch
		DevicesLogicTree.TreeNode parentNode = null;
		if(childNode.getParentTreeNode() != null)
			parentNode = childNode.getParentTreeNode();	// check if view has parent nodes (this does not have to be top most level)
		
		// Starts as the view node itself, so a view set on a root node still matches in the root
		// lookup below.
		DevicesLogicTree.TreeNode rootNode = (DevicesLogicTree.TreeNode) childNode.clone();		// Becomes a clone of the branch's topmost node in the loop below
		if(parentNode != null){				// View node is not a root node
			while(parentNode != null){		// Walk up the parent chain

				int index = 0;					// Index of the child within its parent
				Iterator<DevicesLogicTree.TreeNode> it = parentNode.getChildNodes().iterator();
				while(it.hasNext()){
					DevicesLogicTree.TreeNode tn = it.next();		// parentNode child for loop
					if(tn.equals(childNode)){						// tn has to be equal to current node in order to check if it has parents
						treeNodesIds.add(index);					// parent has been found, add index to list
						rootNode = (DevicesLogicTree.TreeNode) parentNode.clone();				// get branch clone
						childNode = parentNode;						// parent node is now node in order to check if it has parent
					}
					index++;
				}
				parentNode = parentNode.getParentTreeNode();		// if has no parents null, if parents next while loop
			}
		}

		//Identify root node.
		ArrayList<DevicesLogicTree.TreeNode> treeRootNodes =  DevicesList.getDevicesListInstance().getLogicTree().getAllTreeRootNodesList();
		int index = 0;				// Root nodes index
		Iterator<DevicesLogicTree.TreeNode> it = treeRootNodes.iterator();
		while(it.hasNext()){		// Root node loop
			DevicesLogicTree.TreeNode tn = it.next();	// Root loop node
			// Matched by compareTo, not identity, since rootNode is a clone.
			if(tn.compareTo(rootNode) == 0)				// matching root node, add its index to treeNodesIds
				treeNodesIds.add(index);
			index++;
		}
		// Indexes were gathered leaf to root.
		Collections.reverse(treeNodesIds);

		// Added after the reversal so the marker is always last.
		if(applyToSubGroups)
			treeNodesIds.add(-1);
		return treeNodesIds;
	}
	
	
	@DeleteMapping("/views/{view}")
	public void deleteAclView(@PathVariable String view) {
		DevicesList.getDevicesListInstance().getLogicTree().deleteAclView(view);
	}
	
	
	/**
	 * The view is found by the name in the body; the {view} path segment is not read.
	 */
	@PostMapping("/views/{view}")
	public void updateAclView(@RequestParam List<Integer> nodesIds, @RequestBody AclView aclView){
		HashMap<String,AclView> views = DevicesList.getDevicesListInstance().getLogicTree().getAclViews();
		AclView view = views.get(aclView.getViewName());			//Get view by name

		ArrayList<DevicesLogicTree.TreeNode> treeNodes = DevicesList.getDevicesListInstance().getLogicTree().getAllTreeRootNodesList();
		DevicesLogicTree.TreeNode treeNode = null;			//Get AclView tree node
		for(Integer id : nodesIds){
			treeNode = treeNodes.get(id);
			treeNodes = treeNode.getChildNodes();
		}
		view.setTreeNode(treeNode);

		view.setAccessMode(aclView.getAccessMode());
		view.setApplyToSubGroups(aclView.isApplyToSubGroups());
		views.put(aclView.getViewName(), view);
	}
	
	
	/**
	 * nodesIds is a root-first index path: the first id picks from the root list, each next id
	 * from the children of the node just picked, and the last node reached becomes the view's
	 * node. An empty list leaves it null; an index out of range throws IndexOutOfBoundsException.
	 */
	@PostMapping("/views")
	public void addNewAclView(@RequestParam List<Integer> nodesIds, @RequestBody AclView aclView){
		ArrayList<DevicesLogicTree.TreeNode> treeNodes = DevicesList.getDevicesListInstance().getLogicTree().getAllTreeRootNodesList();
		DevicesLogicTree.TreeNode treeNode = null;
		for(Integer id : nodesIds){
			treeNode = treeNodes.get(id);
			treeNodes = treeNode.getChildNodes();
		}
		aclView.setTreeNode(treeNode);
		DevicesList.getDevicesListInstance().getLogicTree().addAclView(aclView.getViewName(),aclView);
	}

	
	@GetMapping("/view/all-tree-root-nodes")
	public List<String> getAllTreeRootNodeList(){
		List<String> treeRootNodesListNames = new ArrayList<String>();
		ArrayList<DevicesLogicTree.TreeNode> treeNodes = DevicesList.getDevicesListInstance().getLogicTree().getAllTreeRootNodesList();
		for(DevicesLogicTree.TreeNode node : treeNodes){
			treeRootNodesListNames.add(node.getTreeNodeName());
		}
		return treeRootNodesListNames;
	}
	
	
	/**
	 * The index path comes in the body. An empty path returns the root names; [0] returns the
	 * names of the first root's children.
	 */
	@PostMapping("/view/tree-node-childs")
	public List<String> getViewChilds(@RequestBody ArrayList<Integer> nodesIds){
		ArrayList<DevicesLogicTree.TreeNode> treeNodes = DevicesList.getDevicesListInstance().getLogicTree().getAllTreeRootNodesList();
		for(Integer id : nodesIds){
			treeNodes = treeNodes.get(id).getChildNodes();
		}

		List<String> views = new ArrayList<>();
		if(treeNodes != null && !treeNodes.isEmpty()){
			for(DevicesLogicTree.TreeNode tn : treeNodes){
				views.add(tn.getTreeNodeName());
			}
			return views;
		}
		return views;
	}
	
	
	@GetMapping("/users-views")
	public List<UserDto> getUsersAndViews(){
		List<Users> list = UsersController.getUsers();
		List<UserDto> dtoUsers = new ArrayList<>();
		HashMap<String, ArrayList<String>> views = DevicesList.getDevicesListInstance().getLogicTree().getUserViews();

		// Only users whose access level lists NMP; a null access level or product list leaves the
		// user out.
		List<Users> nmpUsers = list.stream().filter(user -> user.getUserAccessLevel() != null && user.getUserAccessLevel().getUseByProduct() != null &&
		user.getUserAccessLevel().getUseByProduct().contains(AppName.NMP)).collect(Collectors.toList());

		for(Users usr : nmpUsers)
			dtoUsers.add(new UserDto(usr));

        // Logins with no entry in the map keep whatever views UserDto gives them.
        for(Map.Entry<String,ArrayList<String>> view : views.entrySet())
            for(UserDto usr : dtoUsers)
                if(usr.getLogin().equals(view.getKey()))
                    usr.setViews(view.getValue());

		return dtoUsers;
	}
	
	
	@PutMapping("/users-views/{userLogin}")
	public void addViewToUser(@PathVariable String userLogin, @RequestParam(name = "viewName") String viewName){
		HashMap<String, ArrayList<String>> views = DevicesList.getDevicesListInstance().getLogicTree().getUserViews();
		ArrayList<String> userViews = views.get(userLogin);
		// The first view for a login creates its list; a view already assigned is not added twice.
		if(userViews == null)
			userViews = new ArrayList<>();
		if(!userViews.contains(viewName))
			userViews.add(viewName);
		views.put(userLogin,userViews);
		DevicesList.getDevicesListInstance().getLogicTree().setUserViews(views);
	}
	
	
	@DeleteMapping("/users-views/{userLogin}")
	public void removeViewFromUser(@PathVariable String userLogin, @RequestParam(name = "viewName") String viewName){
		HashMap<String, ArrayList<String>> views = DevicesList.getDevicesListInstance().getLogicTree().getUserViews();
		ArrayList<String> userViews = views.get(userLogin);
		// User has no views assigned, nothing to remove
		if(userViews == null)
			return;
		if(userViews.contains(viewName))
			userViews.remove(viewName);
		// A login whose last view is removed keeps an empty list in the map.
		views.put(userLogin,userViews);
		DevicesList.getDevicesListInstance().getLogicTree().setUserViews(views);
	}
	
}
