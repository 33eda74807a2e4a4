/*
 * Defines the location entity of the node tree. It accepts only buildings as children and reports
 * itself in two JSON forms, plus REST links built under its parent's path.
 */
package com.selvevio.smartOffice.model.smartOfficeModel;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.selvevio.log.NmpLogManager;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("LOCATION")
public class LocationNode extends SmartOfficeNode {

	@Override
	public boolean elementCanBeAdd(Object object) {
		return canBeChild(object.getClass());
	}
	
	@Override
	public boolean canBeChild(Class<? extends Object> naodeObjectClass) {
		// Only BuildingNode passes, compared by exact class, so no other node type is placed under
		// a location through this check.
		if (naodeObjectClass == BuildingNode.class) {
			return true;
		}
		
		return false;
	}
	
	@Override
	public ObjectNode getAsJsonNodeObject(ObjectMapper mapper) {
		ObjectNode builder = super.getAsJsonNodeObject(mapper);
		builder.put("object", getClass().getSimpleName());
		builder.put("no_of_buildings", getChildren().size());
		return builder;
	}

	@Override
	public JsonObject getAsJsonObject() {
		try {
			JsonObjectBuilder builder = Json.createObjectBuilder();
			builder.add("id", getId());
			builder.add("custom_id", getCustom_id() != null ? getCustom_id() : "unknown");
			builder.add("object", getClass().getSimpleName());
			builder.add("label", getLabel());
			builder.add("no_of_buildings", getChildren().size());
			return builder.build();
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return null;
		}
	}

	@Override
	protected String getRestApiNodeUrlPath() {
		// For id 5 the path is the parent's path followed by /location/5, while the URL below uses
		// the query form /location?id=5.
		return getParent().getRestApiNodeUrlPath() + "/location/" + getId();
	}

	@Override
	public String getRestApiNodeUrl() {
		return getParent().getRestApiNodeUrlPath() + "/location?id=" + getId();
	}
}
