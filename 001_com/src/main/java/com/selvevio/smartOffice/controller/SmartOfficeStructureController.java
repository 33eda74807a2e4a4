package com.selvevio.smartOffice.controller;

import com.selvevio.applicationLogic.model.Users;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.smartOffice.model.smartAccess.SmartAdminGroup;
import com.selvevio.smartOffice.model.smartOfficeModel.RoomNode;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;
import com.selvevio.userAccess.view.composite.BuildingAccessCmp.GROUP_MODE;

import java.util.LinkedHashSet;
import java.util.LinkedList;

/**
 * Questions about the structure of the smart building tree.
 */
public final class SmartOfficeStructureController {

	private SmartOfficeStructureController() {
	}

	/**
	 * Replaces the given nodes by the rooms with an assigned smart director found at or below
	 * them, in tree order and each room once.
	 */
	public static void getRoomsListWithDirectors(LinkedList<SmartOfficeNode> nodes) {
		// Insertion order is tree order, and the set drops a room reached from two given nodes,
		// such as a building and one of its floors.
		LinkedHashSet<SmartOfficeNode> rooms = new LinkedHashSet<>();
		for (SmartOfficeNode node : nodes)
			collectRoomsWithDirectors(node, rooms);
		// The list is both input and output. It is cleared only after the walk, because the walk
		// iterates over it.
		nodes.clear();
		nodes.addAll(rooms);
	}

	private static void collectRoomsWithDirectors(SmartOfficeNode node, LinkedHashSet<SmartOfficeNode> rooms) {
		if (node == null)
			return;
		if (node instanceof RoomNode) {
			if (((RoomNode) node).isSmartDirectorAssigned())
				rooms.add(node);
			// The walk stops at rooms; nothing below a room is searched.
			return;
		}
		for (SmartOfficeNode child : node.getChildren())
			collectRoomsWithDirectors(child, rooms);
	}

	/**
	 * Adds the rooms at or below node that can be given to a group: for a tenant (smart admin
	 * group) every room, for a smart user group the rooms of the logged in user's smart admin
	 * group (every room when the user has none).
	 */
	public static void getListForRooms(SmartOfficeNode node, LinkedList<SmartOfficeNode> rooms, GROUP_MODE groupMode) {
		if (node == null)
			return;
		if (node instanceof RoomNode) {
			// Only SOGROUP filters rooms; every other mode adds each room.
			if (groupMode != GROUP_MODE.SOGROUP || isOfUsersAdminGroup(node))
				rooms.add(node);
			return;
		}
		for (SmartOfficeNode child : node.getChildren())
			getListForRooms(child, rooms, groupMode);
	}

	private static boolean isOfUsersAdminGroup(SmartOfficeNode room) {
		Users user = ClientLoginManager.getInstance().getUserObject();
		SmartAdminGroup adminGroup = user != null ? user.getSmartAdminGroup() : null;
		// With no logged-in user, or a user without a smart admin group, every room passes.
		return adminGroup == null || room.getSmartAdminGroups().contains(adminGroup);
	}

	/**
	 * True when parent is the node itself or one of its ancestors.
	 */
	public static boolean isParent(SmartOfficeNode node, SmartOfficeNode parent) {
		// Gives false when either node is null.
		return node != null && parent != null && node.isChildOf(parent);
	}
}
