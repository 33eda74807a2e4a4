package com.selvevio.smartOffice.controller;

import com.selvevio.smartOffice.model.smartOfficeModel.RoomNode;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;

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
		LinkedHashSet<SmartOfficeNode> rooms = new LinkedHashSet<>();
		for (SmartOfficeNode node : nodes)
			collectRoomsWithDirectors(node, rooms);
		nodes.clear();
		nodes.addAll(rooms);
	}

	private static void collectRoomsWithDirectors(SmartOfficeNode node, LinkedHashSet<SmartOfficeNode> rooms) {
		if (node == null)
			return;
		if (node instanceof RoomNode) {
			if (((RoomNode) node).isSmartDirectorAssigned())
				rooms.add(node);
			return;
		}
		for (SmartOfficeNode child : node.getChildren())
			collectRoomsWithDirectors(child, rooms);
	}

	/**
	 * True when parent is the node itself or one of its ancestors.
	 */
	public static boolean isParent(SmartOfficeNode node, SmartOfficeNode parent) {
		return node != null && parent != null && node.isChildOf(parent);
	}
}
