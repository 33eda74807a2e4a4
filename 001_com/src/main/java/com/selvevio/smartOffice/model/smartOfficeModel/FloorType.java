package com.selvevio.smartOffice.model.smartOfficeModel;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * A floor type that floors can be assigned to, identified to users by its label.
 */
@Entity
@Table(schema = "APP", name = "FloorType")
@NamedQueries({
	// findByFloorType returns FloorNodeProperties, the floors using the given type, not floor
	// types.
	@NamedQuery(name = "FloorType.findAll", query = "select t from FloorType t order by t.id"),
	@NamedQuery(name = "FloorType.findByFloorType", query = "select p from FloorNodeProperties p WHERE p.floorType = :floorType")
})
public class FloorType {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	private String label;

	public FloorType() {
	}

	public FloorType(String label) {
		this.label = label;
	}

	public Integer getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * A null mapper is replaced by a new one. The id is left out until the type is persisted.
	 */
	public ObjectNode getAsJsonObjectNode(ObjectMapper mapper) {
		if (mapper == null)
			mapper = new ObjectMapper();
		ObjectNode object = mapper.createObjectNode();
		// The id is left out of the JSON rather than written as null.
		if (id != null)
			object.put("id", id);
		object.put("label", label);
		return object;
	}
}
