/*
 * A floor entity in the smart office tree, stored under discriminator "FLOOR", that accepts only
 * rooms as children. It keeps its static properties in the shared nodeProperties field when that
 * field holds floor properties. It serializes to javax.json and Jackson objects with its room
 * count and floor type and builds its REST paths by extending its parent's path. Before JPA
 * removes it, it clears any device node properties that name it as span of control.
 */
package com.selvevio.smartOffice.model.smartOfficeModel;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.controller.SmartOfficeModelController;

import java.util.List;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.PreRemove;

/**
 * Floor Node for smart office model
 *
 */
@Entity
@DiscriminatorValue("FLOOR")
public class FloorNode extends SmartOfficeNode {
	
	
	/**************************** PROPERTIES *****************************/
	
	/**
	 * Gets properties node that is pair of this node to store static properties
	 * such as name or span of control
	 */
	public FloorNodeProperties getFloorNodeProperties() {
		// Returns null both when no properties are set and when the shared field holds properties
		// of another node type.
		return this.nodeProperties != null && this.nodeProperties instanceof FloorNodeProperties ? (FloorNodeProperties)this.nodeProperties : null;
	}
	
	public void setFloorNodeProperties(FloorNodeProperties floorNodeProperties) {
		this.nodeProperties = floorNodeProperties;
	}
	

	/**
	 * validate if an object type can be added 
	 */
	@Override
	public boolean elementCanBeAdd(Object obj) {
		// The object's runtime class decides, so a null argument throws instead of returning
		// false.
		return canBeChild(obj.getClass());
	}	
	
	/**
	 * Checks is possible that child element can be added to this type of the node or not.
	 */
	@Override
	public boolean canBeChild(Class<? extends Object> contentClass) {
		// The comparison is exact, so only RoomNode itself is accepted; a subclass of RoomNode
		// would be refused.
		if (contentClass == RoomNode.class)
			return true;
		
		return false;
	}	
	
	
	/*************** JSON SERIALIZATION MAGIC ******************/

	
	
	/******* JACKSON JSON SERIALIZATION STUFF ****************/

	@Override
	public ObjectNode getAsJsonNodeObject(ObjectMapper mapper) {
		ObjectNode jsonObjectBuilder = super.getAsJsonNodeObject(mapper);
		jsonObjectBuilder.put("object", this.getClass().getSimpleName());
		// The count is the size of the children list, whatever their type.
		jsonObjectBuilder.put("no_of_rooms", this.getChildren().size());
		if (this.getFloorNodeProperties() != null) {
			ObjectNode propertiesJsonObjectBuilder = mapper.createObjectNode();
			// The properties object appears only when floor properties exist; inside it, a missing
			// floor type is written as "UNDEFINED".
			propertiesJsonObjectBuilder.put("floor_type", this.getFloorNodeProperties().getFloorType() != null ? this.getFloorNodeProperties().getFloorType().getLabel() : "UNDEFINED");
			jsonObjectBuilder.set("properties", propertiesJsonObjectBuilder);
		}
		return jsonObjectBuilder;
	}
	

	/* (non-Javadoc)
	 * @see com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode#getAsJsonObject()
	 */
	@Override
	public JsonObject getAsJsonObject() {
		try {
			JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
			jsonObjectBuilder.add("id", this.getId());
			jsonObjectBuilder.add("custom_id", this.getCustom_id() != null ? this.getCustom_id() : "unknown");
			jsonObjectBuilder.add("object", this.getClass().getSimpleName());
			// A null label is written as "unknown" so the builder never receives a null value.
			jsonObjectBuilder.add("label", this.getLabel() != null ? this.getLabel() : "unknown");
			jsonObjectBuilder.add("no_of_rooms", this.getChildren().size());
			
			if (this.getFloorNodeProperties() != null) {
				JsonObjectBuilder propertiesJsonObjectBuilder = Json.createObjectBuilder();
				propertiesJsonObjectBuilder.add("floor_type", this.getFloorNodeProperties().getFloorType() != null ? this.getFloorNodeProperties().getFloorType().getLabel() : "UNDEFINED");
				JsonObject propertiesJsonObject = propertiesJsonObjectBuilder.build();
				jsonObjectBuilder.add("properties", propertiesJsonObject);
			}
			
			return jsonObjectBuilder.build();
		}
		catch(Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			// Any failure during serialization is logged at debug level and null is returned.
			return null;
		}
	}	
	
	
	
	/**
	 * Gets rest api url
	 */
	@Override
	protected String getRestApiNodeUrlPath() {
		// The path form appends "/floor/<id>" to the parent's path, e.g. "<parent>/floor/7". A
		// floor without a parent throws here.
		return new StringBuilder().append(this.getParent().getRestApiNodeUrlPath())
								  .append("/floor/").
								  append(this.getId()).toString();
	}
	
	@Override
	public String getRestApiNodeUrl() {
		// The URL form uses a query parameter instead, e.g. "<parent>/floor?id=7".
		return new StringBuilder().append(this.getParent().getRestApiNodeUrlPath()).append("/floor?id=").append(this.getId()).toString();
	}		
	
	
	/*********** Lifecycle supports *************/
	@PreRemove
	void onPreRemove(){
		//remove this as a span of control in device node properties
		List<DeviceNodeProperties> properties = SmartOfficeModelController.getSmartOfficeModelController().getDeviceNodePropertiesBySpanOfControl(this);
		// Only properties returned by the span of control lookup for this floor are visited.
		for (DeviceNodeProperties deviceNodeProperty: properties) {
			if (deviceNodeProperty.getSpan_of_control_node() != null &&
				deviceNodeProperty.getSpan_of_control_node().equals(this)) {
				// The reference is cleared before removal so no device node properties still point
				// at the deleted floor.
				deviceNodeProperty.setSpan_of_control_node(null);
			}
		}
	}	
}
