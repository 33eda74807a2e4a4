package com.selvevio.smartOfficeWeb.model.buildingCustomization;

/**
 * The request to create a building automatically: its name, number of floors, rooms per floor and the room type of its rooms.
 */
public class CreateAutoBuilding {

	private String buildingName;
	/**
	 * Unset ints stay 0, with no range check. 3 floors with 4 rooms each gives 12 rooms.
	 */
	private int noFloors;
	private int noRoomsOnFloor;
	private String roomType;

	public String getBuildingName() {
		return buildingName;
	}

	public void setBuildingName(String buildingName) {
		this.buildingName = buildingName;
	}

	public int getNoFloors() {
		return noFloors;
	}

	public void setNoFloors(int noFloors) {
		this.noFloors = noFloors;
	}

	public int getNoRoomsOnFloor() {
		return noRoomsOnFloor;
	}

	public void setNoRoomsOnFloor(int noRoomsOnFloor) {
		this.noRoomsOnFloor = noRoomsOnFloor;
	}

	public String getRoomType() {
		return roomType;
	}

	public void setRoomType(String roomType) {
		this.roomType = roomType;
	}
}
