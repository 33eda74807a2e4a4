package com.selvevio.smartOfficeWeb.content.controller;

import com.selvevio.applicationLogic.controller.UsersController;
import com.selvevio.applicationLogic.model.Users;
import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.smartOffice.model.smartAccess.SmartUserGroup;
import com.selvevio.smartOffice.model.smartOfficeModel.BuildingNode;
import com.selvevio.smartOffice.model.smartOfficeModel.FloorNode;
import com.selvevio.smartOffice.model.smartOfficeModel.LocationNode;
import com.selvevio.smartOffice.model.smartOfficeModel.RoomNode;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * The part of the building structure one user may see. Smart office super and system admins see
 * everything. Any other user sees the nodes assigned to his smart admin group and smart user
 * groups (only the user group with the given id, when it is not -1), everything below them, and
 * the buildings and floors that lead to them. The lists are read when asked, from the model's
 * current tree; the floor and room lists cover the building passed in, or all the user's
 * buildings when it is null.
 */
public class UserStructureCache {

	private final BuildingNode building;
	private final boolean seesAll;
	/**
	 * Ids only, so nodes of the model's current tree match even when they are other objects than
	 * those held by the groups.
	 */
	private final Set<Integer> assignedIds = new HashSet<>();

	/**
	 * A null login or an unknown user leaves seesAll false and assignedIds empty, so nothing is
	 * visible.
	 */
	public UserStructureCache(int userGroupId, BuildingNode building, String userLogin) {
		this.building = building;
		Users user = userLogin == null ? null : UsersController.getUserByLogin(userLogin);
		seesAll = user != null && user.getRights() != null && UsersController.isSOSuperOrSysAdmin(user.getRights());
		if (user != null && !seesAll) {
			// The smart admin group counts only when no particular user group is asked for.
			if (userGroupId == -1 && user.getSmartAdminGroup() != null) {
				user.getSmartAdminGroup().getSmartOfficeNodes().forEach(n -> assignedIds.add(n.getId()));
			}
			if (user.getUserGroups() != null) {
				for (SmartUserGroup group : user.getUserGroups()) {
					if (userGroupId == -1 || group.getId() == userGroupId) {
						group.getSmartOfficeNodes().forEach(n -> assignedIds.add(n.getId()));
					}
				}
			}
		}
	}

	/** The user's buildings, location by location. */
	public LinkedList<BuildingNode> getBuildings() {
		LinkedList<BuildingNode> buildings = new LinkedList<>();
		SmartOfficeNode root = SmartOfficeModelController.getSmartOfficeModelController().getRoot();
		if (root == null) {
			return buildings;
		}
		for (SmartOfficeNode location : root.getChildren()) {
			if (location instanceof LocationNode) {
				for (SmartOfficeNode node : location.getChildren()) {
					if (node instanceof BuildingNode && isVisible(node)) {
						buildings.add((BuildingNode) node);
					}
				}
			}
		}
		return buildings;
	}

	/** The user's floors of the building (of all his buildings without one). */
	public LinkedList<SmartOfficeNode> getFilteredFloorsNodes() {
		LinkedList<SmartOfficeNode> floors = new LinkedList<>();
		getBuildingFloors().forEach(floors::add);
		return floors;
	}

	public LinkedList<FloorNode> getBuildingFloors() {
		LinkedList<FloorNode> floors = new LinkedList<>();
		// Without a building, every visible building of the user is scanned.
		for (BuildingNode b : building != null ? Collections.singletonList(building) : getBuildings()) {
			for (SmartOfficeNode node : b.getFloorChildren()) {
				if (node instanceof FloorNode && isVisible(node)) {
					floors.add((FloorNode) node);
				}
			}
		}
		return floors;
	}

	/** The user's rooms of the building, floor by floor. */
	public LinkedList<RoomNode> getBuildingRooms() {
		LinkedList<RoomNode> rooms = new LinkedList<>();
		for (FloorNode floor : getBuildingFloors()) {
			for (SmartOfficeNode node : floor.getChildren()) {
				if (node instanceof RoomNode && isVisible(node)) {
					rooms.add((RoomNode) node);
				}
			}
		}
		return rooms;
	}

	private boolean isVisible(SmartOfficeNode node) {
		if (seesAll) {
			return true;
		}
		// Visible when the node or any ancestor is assigned, which covers everything below an
		// assigned node.
		for (SmartOfficeNode n = node; n != null; n = n.getParent()) {
			if (assignedIds.contains(n.getId())) {
				return true;
			}
		}
		// Otherwise visible when anything below it is assigned, which shows the buildings and
		// floors leading to it. This walks the whole subtree on each call.
		return hasAssignedDescendant(node);
	}

	private boolean hasAssignedDescendant(SmartOfficeNode node) {
		List<SmartOfficeNode> children = node.getChildren();
		if (children == null) {
			return false;
		}
		for (SmartOfficeNode child : children) {
			if (assignedIds.contains(child.getId()) || hasAssignedDescendant(child)) {
				return true;
			}
		}
		return false;
	}
}
