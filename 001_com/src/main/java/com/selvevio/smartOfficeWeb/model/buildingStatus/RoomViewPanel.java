/*
 * A JPA entity for one room template panel that can also render itself as a Jackson tree holding
 * its id, name and ordered definitions, leaving the owning template out.
 */
package com.selvevio.smartOfficeWeb.model.buildingStatus;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointDefinition;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OrderColumn;

/**
 * One named panel (Light, Climate, Blinds ...) of a room template, with the data point
 * definitions it shows, in display order.
 */
@Entity
public class RoomViewPanel {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	private String name;

	/**
	 * The order column stores each definition's list index, so the display order is kept across
	 * saves and reloads.
	 */
	@ElementCollection(fetch = FetchType.EAGER)
	@OrderColumn
	private List<DataPointDefinition> definitionsDps = new ArrayList<>();

	/** Owns the foreign key of RoomTemplate.panels; left out of JSON, the template holds the panel. */
	@JsonIgnore
	@ManyToOne
	private RoomTemplate parentTemplate;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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
		ObjectMapper mapperRef = mapper == null ? new ObjectMapper() : mapper;
		ObjectNode object = mapperRef.createObjectNode();
		// The id is absent until the database assigns one, so a panel that was never saved
		// serialises without "id".
		if (id != null) {
			object.put("id", id);
		}
		// Put even when null, so "name" is always present and becomes a JSON null when unset.
		object.put("name", name);
		ArrayNode defs = mapperRef.createArrayNode();
		if (definitionsDps != null) {
			// Definitions are added in list order, keeping the stored display order; a null list
			// still gives an empty array.
			definitionsDps.forEach(def -> defs.add(def.getAsJsonNodeBuilder(mapperRef)));
		}
		object.set("definitionsDps", defs);
		// parentTemplate isn't written, which avoids looping back through the template that holds
		// this panel.
		return object;
	}
}
