/*
 * Exposes the device logic tree under /server/v1.0/logic-tree. Clients can lock and unlock it,
 * read it as TreeNodeModel lists, replace it from a submitted list, start polls for one device or
 * a group, and add, delete or update single group nodes. The injected TreeLogicService does most
 * of the work. The full-tree update and the poll endpoints act directly on the live tree held by
 * the DevicesList singleton and on the DataCollector singleton.
 */
package com.selvevio.client_server.server.restApi.controller.nmp;

import com.selvevio.applicationLogic.controller.UsersController;
import com.selvevio.client_server.server.DataCollector;
import com.selvevio.client_server.server.restApi.exceptions.CustomException;
import com.selvevio.client_server.server.restApi.model.sbm.tree.TreeNodeModel;
import com.selvevio.client_server.server.restApi.services.TreeLogicService;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.log.NmpLogManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/server/v1.0/logic-tree")
public class TreeLogicController {

    private TreeLogicService treeLogicService;

    @Autowired
    public TreeLogicController(TreeLogicService treeLogicService) {
        this.treeLogicService = treeLogicService;
    }

    @GetMapping("/lock")
    public boolean lockTopologyByUser() {
        return treeLogicService.lockTopology();
    }

    @GetMapping("/unlock")
    public boolean unlockTopologyByUser() {
        return treeLogicService.unlockTopology();
    }

    @GetMapping
    @ResponseBody
    public List<TreeNodeModel> getLogicTree() {
        try {
            // A CloneNotSupportedException is logged and null is returned, so the client gets an
            // empty body instead of an error status.
            return treeLogicService.getTreeTopology();
        } catch (CloneNotSupportedException e) {
            NmpLogManager.getLogManager().debugLog(e);
            return null;
        }
    }

    @PostMapping
    public void updateLogicTreeNodes(@RequestBody List<TreeNodeModel> newTree) {
        try {
            // The clone has the logged-in user's ACL rules applied and serves only as the
            // comparison tree for findTreeNodesToRemove; every change below is made to the live
            // tree.
            DevicesLogicTree deviceLogicTreeCopy = (DevicesLogicTree) DevicesList.getDevicesListInstance().getLogicTree().clone();
            String contextUserLogin = SecurityContextHolder.getContext().getAuthentication().getName();
            deviceLogicTreeCopy.applyAclListRules(contextUserLogin, UsersController.getUserByLogin(contextUserLogin).getRights());

            DevicesLogicTree deviceLogicTree = DevicesList.getDevicesListInstance().getLogicTree();

            // Each submitted node is passed along with the whole submitted list.
            for (TreeNodeModel tn : newTree)
                treeLogicService.addAndMoveTreeNodes(newTree, tn, deviceLogicTree);

            ArrayList<DevicesLogicTree.TreeNode> treeRootNodes =  deviceLogicTree.getAllTreeRootNodesList();
            List<DevicesLogicTree.TreeNode> treeNodesToRemove = new ArrayList<>();

            // The removal list is threaded through every root: each call gets the list built so
            // far and returns the extended one.
            for (DevicesLogicTree.TreeNode rootNode : treeRootNodes) {
                treeNodesToRemove = treeLogicService.findTreeNodesToRemove(rootNode, newTree, deviceLogicTree, deviceLogicTreeCopy, treeNodesToRemove);
            }

            // Nodes are deleted only after all roots have been walked, so the tree stays unchanged
            // while findTreeNodesToRemove compares it.
            for (Iterator<DevicesLogicTree.TreeNode> iterator = treeNodesToRemove.iterator(); iterator.hasNext();) {
                DevicesLogicTree.TreeNode rootNode = iterator.next();
                rootNode.deleteTreeNode();
            }

            // Runs last, once the additions, moves and deletions are all done.
            DevicesList.getDevicesListInstance().setDeviceListId();
        } catch (CloneNotSupportedException e) {
            NmpLogManager.getLogManager().debugLog(e);
            throw new RuntimeException(e);
        } catch (Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
            throw new RuntimeException(e);
        }
    }

    @GetMapping("/device-pool-data")
    public void pollDeviceData(@RequestParam String deviceId){
        DevicesLogicTree deviceLogicTree = DevicesList.getDevicesListInstance().getLogicTree();
        DevicesLogicTree.TreeNode tn = deviceLogicTree.findTreeNodeById(deviceId);
        DataCollector dc = DataCollector.getDataCollector();
        dc.pollRequest(tn.getDeviceObject());
    }

    @GetMapping("/group-pool-data")
    public void pollGroupData(@RequestParam String groupId){
        DataCollector dc = DataCollector.getDataCollector();
        DevicesLogicTree deviceLogicTree = DevicesList.getDevicesListInstance().getLogicTree();
        DevicesLogicTree.TreeNode groupNode = deviceLogicTree.findTreeNodeById(groupId);
        // The group node is both receiver and argument of getWholeChildrenOfTreeNode, and the node
        // list it returns is what startGroupPolling receives.
        dc.startGroupPolling(groupNode.getWholeChildrenOfTreeNode(groupNode));
    }

    @PostMapping("/group")
    public TreeNodeModel addTreeNode(@RequestBody TreeNodeModel group) throws CustomException {
        // A CustomException from the service propagates to the caller unchanged.
        return treeLogicService.addTreeNode(group);
    }

    @DeleteMapping("/group")
    public void deleteTreeNode(@RequestParam String treeNodeId) throws CustomException {
        treeLogicService.deleteTreeNode(treeNodeId);
    }

    @PutMapping("/group")
    public TreeNodeModel updateTreeNode(@RequestBody TreeNodeModel treeNode) {
        return treeLogicService.updateTreeNode(treeNode);
    }
}
