package com.selvevio.smartOffice.views;

import com.selvevio.smartOffice.model.smartOfficeModel.BuildingNode;
import com.selvevio.smartOffice.model.smartOfficeModel.DeviceNode;
import com.selvevio.smartOffice.model.smartOfficeModel.FloorNode;
import com.selvevio.smartOffice.model.smartOfficeModel.FolderNode;
import com.selvevio.smartOffice.model.smartOfficeModel.LocationNode;
import com.selvevio.smartOffice.model.smartOfficeModel.ModbusControllerNode;
import com.selvevio.smartOffice.model.smartOfficeModel.RoomNode;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartDirectorNode;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;

/**
 * The icon (in icons/o_collection_office/[size]) shown for each kind of smart office node.
 */
public final class SmartNodeImages {

	private SmartNodeImages() {
	}

	public static String getSmartNodeImageName(SmartOfficeNode node) {
		// A null node gets the same fallback icon as an unknown class.
		return node == null ? "earth.png" : getSmartNodeImageName(node.getClass());
	}

	/**
	 * Subclasses take the icon of the kind they belong to, e.g. the building folders the folder
	 * icon.
	 */
	public static String getSmartNodeImageName(Class<?> nodeClass) {
		// The first match wins. A class assignable to several of these types gets the icon of the
		// earliest check, so a new kind must be tested before any type it extends. A null class
		// makes isAssignableFrom throw NullPointerException.
		if (SmartDirectorNode.class.isAssignableFrom(nodeClass))
			return "smartdirector.png";
		if (ModbusControllerNode.class.isAssignableFrom(nodeClass))
			return "cpu.png";
		if (DeviceNode.class.isAssignableFrom(nodeClass))
			return "pda.png";
		if (RoomNode.class.isAssignableFrom(nodeClass))
			return "door.png";
		if (FloorNode.class.isAssignableFrom(nodeClass))
			return "layers.png";
		if (FolderNode.class.isAssignableFrom(nodeClass))
			return "folder.png";
		if (BuildingNode.class.isAssignableFrom(nodeClass))
			return "office_building.png";
		if (LocationNode.class.isAssignableFrom(nodeClass))
			return "map_location.png";
		return "earth.png";
	}
}
