/*
 * Room in the smart office node tree, stored under discriminator ROOM, with room number and type
 * kept in RoomNodeProperties. A room takes at most one child, a smart director, and reads its
 * hotel status flags (make-up-room and do-not-disturb) from that director's status data point.
 * Check-in and check-out set or clear an eagerly loaded RoomGuest, which is also what the
 * reserved-rooms query tests. The room exports itself as JSON in two styles and builds REST URLs
 * by extending its parent's path. Before deletion it detaches device properties that use it as
 * span of control.
 */
package com.selvevio.smartOffice.model.smartOfficeModel;

import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.smartOffice.model.smartDevices.SmartDevice;

import java.util.List;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.persistence.CascadeType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToOne;
import javax.persistence.PreRemove;

@Entity
@DiscriminatorValue("ROOM")
@NamedQueries({ 
	// The TYPE check keeps only rows whose properties are exactly RoomNodeProperties before the
	// roomNumber parameter is matched.
	@NamedQuery(name = RoomNode.FIND_BY_ROOM_NO, query = "select n from RoomNode n join TREAT(n.nodeProperties AS RoomNodeProperties) rp " + 
		"WHERE TYPE(rp) = RoomNodeProperties AND rp.roomNumber = :roomNumber")
	, @NamedQuery(name = RoomNode.FIND_ALL_RESERVED, query = "select n from RoomNode n WHERE n.roomGuest != null") 
})
public class RoomNode extends SmartOfficeNode{

	/*************************************************
	* Constant declaration                           *
	**************************************************/
	public static final String FIND_BY_ROOM_NO = "RoomNode.findByRoomNo";
	// Name of the query returning every room that currently has a guest, meaning every checked-in
	// room.
	public static final String FIND_ALL_RESERVED = "RoomNode.findAllReserved";

	
	/*************************************************
	* Private memeber variable                       *
	**************************************************/
	@OneToOne(cascade = CascadeType.ALL, orphanRemoval = false, fetch=FetchType.EAGER)
	@JoinColumn(name="guest_id")
	private RoomGuest roomGuest;
	

	
	public RoomNode() {
	}

	// a smart director is assigned when it is the only child of the room
	public boolean isSmartDirectorAssigned(){
		// Short-circuiting makes sure get(0) runs only when there is exactly one child. A room
		// holding a director plus any other child has size 2 and yields false.
		if(this.hasChildren() 
			&& this.getChildren().size() == 1
			&& this.getChildren().get(0) instanceof SmartDirectorNode){
			return true;
		}
		else{
			return false;
		}
	}
	
	public SmartDirectorNode getAssignedSmartDirector(){
		if(isSmartDirectorAssigned()){
			// The cast holds because isSmartDirectorAssigned already checked the child's runtime
			// type.
			return (SmartDirectorNode) this.getChildren().get(0);
		}
		else{
			return null;
		}
	}


	public RoomNodeProperties getRoomNodeProperties() {
		// Yields null both when no properties are set and when the inherited field holds another
		// NodeProperties type.
		return (this.nodeProperties != null && this.nodeProperties instanceof RoomNodeProperties ? (RoomNodeProperties) this.nodeProperties : null);
	}


	public void setRoomNodeProperties(RoomNodeProperties roomNodeProperties) {
		// Writes the inherited nodeProperties field, replacing whatever properties object was
		// there.
		this.nodeProperties = roomNodeProperties;
	}

	@Override
	public boolean elementCanBeAdd(Object obj) {
		// A SmartDevice whose type is not SMART_DIRECTOR is rejected outright. Anything else is
		// decided by canBeChild using its runtime class.
		if (obj instanceof SmartDevice && ((SmartDevice)obj).getType() != SmartDevice.SmartDeviceType.SMART_DIRECTOR){
			return false;
		}
		return canBeChild(obj.getClass());
	}


	@Override
	public boolean canBeChild(Class<? extends Object> contentClass) {
		// Uses exact class equality, so subclasses of SmartDevice fail here. Requiring an empty
		// child list limits a room to one child added through this check.
		if ((contentClass == SmartDevice.class || contentClass == SmartDirectorNode.class ) && (getChildren().isEmpty())){
			return true;
		}
		return false;
	}
	

	/*************************************************
	* Guest Check-In methode                         *
	**************************************************/
	public void guestCheckIn(RoomGuest roomGuest) {
		// Overwrites any current guest without checking. Cascade ALL persists the new guest
		// together with the room.
		setRoomGuest(roomGuest);;
	}

	/*************************************************
	* Guest Check-Out methode                        *
	**************************************************/
	public void guestCheckOut() {
		// With orphanRemoval false, clearing the reference unlinks the guest row but does not
		// delete it.
		setRoomGuest(null);
	}

	/*************************************************
	* Is Guest Checked in methode                    *
	**************************************************/
	public boolean isGuestCheckedIn() {
		if (roomGuest != null){
			return true;
		}
		return false;
	}

	/*************************************************
	* Getting the Guest Check in Origin              *
	**************************************************/
	public RoomGuest.CheckInOrigin getGuestCheckInOrigin() {
		// Rooms without a guest report NONE rather than null, so callers need no null check.
		return (roomGuest != null ? roomGuest.getCheck_in_origin() : RoomGuest.CheckInOrigin.NONE);
	}


	/*************************************************
	* Room Guest Getter and Setter Method            *
	**************************************************/
	private void setRoomGuest(RoomGuest roomGuest) {
		// Kept private so the guest changes only through guestCheckIn and guestCheckOut.
		this.roomGuest = roomGuest;
	}
	
	public RoomGuest getRoomGuest() {
		return roomGuest;
	}

	/*************************************************
	* Is Room Mur methode                            *
	**************************************************/
	public boolean isMur() {
		// Stays false when there is no single director child or the director has no hotel status
		// data point.
		boolean mur_dp = false;
		if (isSmartDirectorAssigned()) {
			SmartDirectorNode director = getAssignedSmartDirector();
			if (director != null) {
				DataPointSmartDirectorHotelRoomStatus dp = director.getDataPointHotelRoomStatus();
				if (dp  != null) {
					mur_dp = dp.isMur();
				}
			}
		}
		return mur_dp;
	}

	/*************************************************
	* Is Room Dnd methode                            *
	**************************************************/
	public boolean isDnd() {
		// Same null-guarded path as isMur, reading the DND flag instead.
		boolean dnd_dp = false;
		if (isSmartDirectorAssigned()) {
			SmartDirectorNode director = getAssignedSmartDirector();
			if (director != null) {
				DataPointSmartDirectorHotelRoomStatus dp = director.getDataPointHotelRoomStatus();
				if (dp  != null) {
					dnd_dp = dp.isDnd();
				}
			}
		}
		return dnd_dp;
	}


	@Override
	public ObjectNode getAsJsonNodeObject(ObjectMapper mapper) {
		// Starts from the superclass's fields and adds the class name plus a nested properties
		// object.
		ObjectNode jsonObjectBuilder = super.getAsJsonNodeObject(mapper);
		jsonObjectBuilder.put("object", getClass().getSimpleName());
		if (getRoomNodeProperties() != null) {
			ObjectNode propertiesJsonObjectBuilder = mapper.createObjectNode();
			// Missing values get fixed placeholders: a null room type becomes "UNDEFINED" and a
			// null number becomes "".
			propertiesJsonObjectBuilder.put("room_type", (getRoomNodeProperties().getRoomType() != null ? getRoomNodeProperties().getRoomType().getLabel() : "UNDEFINED"));
			propertiesJsonObjectBuilder.put("room_no", (getRoomNodeProperties().getRoomNumber() != null ? getRoomNodeProperties().getRoomNumber() : ""));
			jsonObjectBuilder.set("properties",propertiesJsonObjectBuilder);
		}
		return jsonObjectBuilder;
	}

	@Override
	public JsonObject getAsJsonObject() {
		// Any exception, for example a null label rejected by the JSON builder, is logged at debug
		// level and the method returns null.
		try {
			JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
			jsonObjectBuilder.add("id", getId());
			jsonObjectBuilder.add("custom_id", (getCustom_id() != null) ? getCustom_id() : "unknown");
			jsonObjectBuilder.add("object", getClass().getSimpleName());
			jsonObjectBuilder.add("label", getLabel());
			if (getRoomNodeProperties() != null) {
				JsonObjectBuilder propertiesJsonObjectBuilder = Json.createObjectBuilder();
				propertiesJsonObjectBuilder.add("room_type", (getRoomNodeProperties().getRoomType() != null ? getRoomNodeProperties().getRoomType().getLabel() : "UNDEFINED"));
				propertiesJsonObjectBuilder.add("room_no", (getRoomNodeProperties().getRoomNumber() != null ? getRoomNodeProperties().getRoomNumber() : ""));
				JsonObject propertiesJsonObject = propertiesJsonObjectBuilder.build();
				jsonObjectBuilder.add("properties", propertiesJsonObject);
			}
			return jsonObjectBuilder.build();
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		return null;
	}

	public JsonArray getDataPointsAsJsonObject() {
		// Returns an empty array when no director is assigned or it has no data points.
		JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();
		SmartDirectorNode smartDirectorNode = this.getAssignedSmartDirector();
		if (smartDirectorNode != null && smartDirectorNode.getDataPoints() != null) {
			for (DataPoint dataPoint : smartDirectorNode.getDataPoints()) {
				JsonObject jsonObject = dataPoint.getAsJsonObject();
				// Data points whose own export fails, returning null, are skipped rather than
				// added.
				if (jsonObject != null) {
					jsonArrayBuilder.add(jsonObject);
				}
			}
		}
		return jsonArrayBuilder.build();
	}

	@Override
	protected String getRestApiNodeUrlPath() {
		// Recurses through the parents, so a parent path P and room id 7 give P/room/7. This needs
		// a non-null parent.
		return getParent().getRestApiNodeUrlPath() + "/room/" + this.getId();
	}

	@Override
	public String getRestApiNodeUrl() {
		// The public URL uses the query form instead, for example P/room?id=7.
		return getParent().getRestApiNodeUrlPath() + "/room?id=" + this.getId();
	}

	public String getRestApiNodeDataPointsUrl() {
		// Builds on the path form, for example P/room/7/dps.
		return getRestApiNodeUrlPath() + "/dps";
	}

	// JPA runs this before the room is deleted. The equals test re-checks each record the
	// controller returns before clearing it.
	@PreRemove
	void onPreRemove() {
		// before we remove the room node we must 
		// set the span of control to null before remove.
		List<DeviceNodeProperties> properties = SmartOfficeModelController.getSmartOfficeModelController().getDeviceNodePropertiesBySpanOfControl(this);
		for (DeviceNodeProperties deviceNodeProperty : properties) {
			if (deviceNodeProperty.getSpan_of_control_node() != null && deviceNodeProperty.getSpan_of_control_node().equals(this)) {
				deviceNodeProperty.setSpan_of_control_node(null);
			}
		}

	}

	// Works on the argument, not on this. Whenever a device object exists, the availability branch
	// below assigns in both arms, so its value is the one returned.
	public String getRoomStatus(RoomNode node) {
		String status = "";
		SmartDirectorNode snode = node != null ? node.getAssignedSmartDirector() : null;
		if (snode != null && snode.getDeviceObject() != null) {
			if (snode.getDeviceObject().getDeviceStatus() == DeviceTypeAndStatus.STATUS_UNAVAILABLE) {
				status = "status_error";
			}
			if (snode.getDeviceObject().getDeviceStatus() == DeviceTypeAndStatus.STATUS_NO_STATUS) {
				status = "status_nostatus";
			}
			if (snode.isDeviceAvailable()) {
				if (snode.status()) {
					status = "status_ok";
				} else {
					status = "status_warning";
				}
			} else {
				status = "status_error";
			}
		} else if (node != null && node.getDataPoints().size() > 0) {
			status = "status_nostatus";
		} else {
			status = "status_error";
		}
		return status;
	}

}
