/*
 * A JPA entity for one room template icon that can also render itself as a Jackson tree.
 * getAsJsonObjectNode writes the id, class name, value type and each definition's own JSON, and
 * leaves out parentTemplate.
 */
package com.selvevio.smartOfficeWeb.model.buildingStatus;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointDefinition;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointValueType;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * One status icon of a room template: the data point class it shows, which value of the matched
 * data points it shows, and the definitions that select those data points in a room.
 */
@Entity
public class RoomPanelIcon {

	/**
	 * Filled by the database on insert, so it is null for an icon not yet persisted, and the JSON
	 * then has no "id".
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	private String className;

	/**
	 * May be null; the JSON then reports VALUE, so a client can't tell an unset type from an
	 * explicit VALUE.
	 */
	private DataPointValueType valueType;

	/**
	 * Loaded together with the icon; unlike the panel definitions it has no order column, so list
	 * order isn't guaranteed to survive a reload.
	 */
	@ElementCollection(fetch = FetchType.EAGER)
	private List<DataPointDefinition> definitionsDps = new ArrayList<>();

	/** Owns the foreign key of RoomTemplate.icons; left out of JSON, the template holds the icon. */
	@JsonIgnore
	@ManyToOne
	private RoomTemplate parentTemplate;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public DataPointValueType getValueType() {
		return valueType;
	}

	public void setValueType(DataPointValueType valueType) {
		this.valueType = valueType;
	}

	public List<DataPointDefinition> getDefinitionsDps() {
		return definitionsDps;
	}

	public void setDefinitionsDps(List<DataPointDefinition> definitionsDps) {
		this.definitionsDps = definitionsDps;
	}

	public RoomTemplate getParentTemplate() {
		return parentTemplate;
	}

	public void setParentTemplate(RoomTemplate parentTemplate) {
		this.parentTemplate = parentTemplate;
	}

	public JsonNode getAsJsonObjectNode(ObjectMapper mapper) {
		// A caller's mapper is reused when given; null makes a fresh one, which then also builds
		// each definition's node.
		ObjectMapper mapperRef = mapper == null ? new ObjectMapper() : mapper;
		ObjectNode object = mapperRef.createObjectNode();
		if (id != null) {
			object.put("id", id);
		}
		object.put("className", className);
		// Written as the enum constant's name, for example "VALUE".
		object.put("valueType", valueType != null ? valueType.name() : DataPointValueType.VALUE.name());
		ArrayNode defs = mapperRef.createArrayNode();
		if (definitionsDps != null) {
			// Each definition renders itself with the same mapper; a null list still yields an
			// empty "definitionsDps" array.
			definitionsDps.forEach(def -> defs.add(def.getAsJsonNodeBuilder(mapperRef)));
		}
		object.set("definitionsDps", defs);
		return object;
	}
}
