package com.selvevio.smartOffice.model.smartOfficeModel;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * The fixed room automation folder every building gets; it holds the building's floors (as a
 * folder of the building structure, see FolderNode).
 */
@Entity
@DiscriminatorValue(SmartOfficeNode.NODE_ID_FOLDER_BUILDING_ROOM_AUTOMATION)
public class FolderBuildingRoomAutomationNode extends FolderNode {

	@Override
	public boolean canBeMoved() {
		return false;
	}

	@Override
	public boolean canBeDeleted() {
		return false;
	}

	@Override
	protected String getRestApiNodeUrlPath() {
		// The node must hang under its building; a null parent throws. Example: parent path P
		// gives P/room_automation.
		return getParent().getRestApiNodeUrlPath() + "/room_automation";
	}

	@Override
	public String getRestApiNodeUrl() {
		// Example: parent path P gives P/room_automation/floors.
		return getRestApiNodeUrlPath() + "/floors";
	}
}
