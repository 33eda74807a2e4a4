package com.selvevio.smartOffice.model.smartOfficeModel;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * The fixed technics folder every building gets; it holds the building technics folders, devices
 * and modbus controllers, as a plain folder does.
 */
@Entity
@DiscriminatorValue(SmartOfficeNode.NODE_ID_FOLDER_BUILDING_TECHNIQUE)
public class FolderBuildingTechnicsNode extends FolderNode {

	@Override
	public boolean canBeMoved() {
		return false;
	}

	@Override
	public boolean canBeDeleted() {
		return false;
	}

	/**
	 * Sub folders extend this path with their ids, "/technic/[id]/...".
	 */
	@Override
	protected String getRestApiNodeUrlPath() {
		// Needs a parent; a null parent throws. Example: parent path P gives P/technic, and a sub
		// folder with id 7 gives P/technic/7/...
		return getParent().getRestApiNodeUrlPath() + "/technic";
	}

	@Override
	public String getRestApiNodeUrl() {
		// Builds on the parent's path, not its own, with the plural "/technics". Example: parent
		// path P gives P/technics.
		return getParent().getRestApiNodeUrlPath() + "/technics";
	}
}
