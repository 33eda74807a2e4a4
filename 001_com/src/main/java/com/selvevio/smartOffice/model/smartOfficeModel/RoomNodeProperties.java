/*
 * Extends the shared node properties with a room number and a many-to-one link to a RoomType in
 * room_type_id; RoomType.findByRoomType queries these rows to find the rooms of one type.
 */
package com.selvevio.smartOffice.model.smartOfficeModel;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

/**
 * Static properties of a room node: its room number and its room type.
 */
@Entity
@DiscriminatorValue(NodeProperties.ROOM_NODE_PROPERTIES)
public class RoomNodeProperties extends NodeProperties {

	/**
	 * Kept as text, so a leading zero or letters stay as entered.
	 */
	private String roomNumber;

	@ManyToOne
	@JoinColumn(name = "room_type_id")
	private RoomType roomType;

	public RoomNodeProperties() {
	}

	public String getRoomNumber() {
		return roomNumber;
	}

	public void setRoomNumber(String roomNumber) {
		this.roomNumber = roomNumber;
	}

	public RoomType getRoomType() {
		return roomType;
	}

	public void setRoomType(RoomType roomType) {
		this.roomType = roomType;
	}
}
