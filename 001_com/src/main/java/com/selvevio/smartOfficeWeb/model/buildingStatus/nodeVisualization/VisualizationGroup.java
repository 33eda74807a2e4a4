/*
 * Persists one SVG group of a node visualization template and renders it as a Jackson object tree.
 * The group is its own row, its definitions are an eagerly loaded element collection, and the link
 * to the parent template is the many-to-one side that Jackson skips. getAsJsonObjectNode builds
 * the tree by hand and hands each definition the same mapper so it can build its own node.
 */
package com.selvevio.smartOfficeWeb.model.buildingStatus.nodeVisualization;

import com.fasterxml.jackson.annotation.JsonIgnore;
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

/**
 * One group of the template's SVG file (named by its element id) and the data point definitions
 * whose values it visualizes.
 */
@Entity
public class VisualizationGroup {

	/**
	 * Filled by the database's identity column on insert, so it stays null until the group is
	 * first persisted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * The element id inside the template's SVG; nothing here checks that it exists there or is
	 * unique.
	 */
	private String groupId;

	/**
	 * Eager, so the definitions are already loaded when getAsJsonObjectNode walks them.
	 */
	@ElementCollection(fetch = FetchType.EAGER)
	private List<DataPointDefinition> definitionsDps = new ArrayList<>();

	/** Owns the foreign key of NodeVisualizationTemplate.svgGroups; left out of JSON. */
	@JsonIgnore
	@ManyToOne
	private NodeVisualizationTemplate parentTemplate;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public List<DataPointDefinition> getDefinitionsDps() {
		return definitionsDps;
	}

	public void setDefinitionsDps(List<DataPointDefinition> definitionsDps) {
		this.definitionsDps = definitionsDps;
	}

	public NodeVisualizationTemplate getParentTemplate() {
		return parentTemplate;
	}

	public void setParentTemplate(NodeVisualizationTemplate parentTemplate) {
		this.parentTemplate = parentTemplate;
	}

	public ObjectNode getAsJsonObjectNode(ObjectMapper mapper) {
		// A null mapper is replaced by a fresh one, and that same mapperRef is passed to every
		// definition so all nodes come from one mapper.
		ObjectMapper mapperRef = mapper == null ? new ObjectMapper() : mapper;
		ObjectNode object = mapperRef.createObjectNode();
		// Jackson writes a null id as JSON null here, so an unsaved group still carries the "id"
		// key.
		object.put("id", id);
		object.put("groupId", groupId);
		ArrayNode defs = mapperRef.createArrayNode();
		// A null list still yields an empty "definitionsDps" array rather than a missing key.
		if (definitionsDps != null) {
			definitionsDps.forEach(def -> defs.add(def.getAsJsonNodeBuilder(mapperRef)));
		}
		object.set("definitionsDps", defs);
		return object;
	}
}
