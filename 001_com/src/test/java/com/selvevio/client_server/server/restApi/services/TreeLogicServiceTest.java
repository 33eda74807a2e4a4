package com.selvevio.client_server.server.restApi.services;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.selvevio.client_server.server.restApi.model.sbm.tree.TreeNodeModel;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.deviceList.DevicesLogicTree.TreeNode;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** A group that the tree sent back by the web client no longer holds is marked for removal. */
class TreeLogicServiceTest {

	@Test
	void groupMissingFromTheSentTreeIsRemovedOnce() throws Exception {
		DevicesLogicTree tree = new DevicesLogicTree();
		TreeNode building = tree.addTreeRootNode("Building", false);
		building.setId("building");
		// Inner nodes are made through the tree; the link between floor and building is set on
		// both sides.
		TreeNode floor = tree.new TreeNode(null, "Floor", false);
		floor.setId("floor");
		floor.setParentTreeNode(building);
		building.addChildNode(floor);

		// the building comes back without its floor
		TreeNodeModel sent = new TreeNodeModel();
		sent.setId("building");
		// The building comes back with no children, so the floor is the only node to remove, and
		// it is listed exactly once.
		assertEquals(Arrays.asList(floor), new TreeLogicService().findTreeNodesToRemove(building, Arrays.asList(sent),
				tree, (DevicesLogicTree) tree.clone(), new ArrayList<>()));
	}
}
