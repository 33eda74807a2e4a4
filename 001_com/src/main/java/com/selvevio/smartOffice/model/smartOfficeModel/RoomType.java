package com.selvevio.smartOffice.model.smartOfficeModel;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.selvevio.smartOfficeWeb.model.buildingStatus.RoomTemplate;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * A room type that rooms can be assigned to, identified to users by its label. Each type shows its
 * rooms through a room template.
 */
@Entity
@Table(schema = "APP", name = "RoomType")
@NamedQueries({
	// findByRoomType returns RoomNodeProperties, the rooms using the given type, not room types.
	@NamedQuery(name = "RoomType.findAll", query = "select t from RoomType t order by t.id"),
	@NamedQuery(name = "RoomType.findByRoomType", query = "select p from RoomNodeProperties p WHERE p.roomType = :roomType")
})
public class RoomType {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	private String label;

	// Eager, so the template comes with every loaded type, and getAsJsonObjectNode can read its id
	// without a further load.
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "room_template_id")
	private RoomTemplate roomTemplate;

	public RoomType() {
	}

	public RoomType(String label) {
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

	public RoomTemplate getRoomTemplate() {
		return roomTemplate;
	}

	public void setRoomTemplate(RoomTemplate roomTemplate) {
		this.roomTemplate = roomTemplate;
	}

	/**
	 * A null mapper is replaced by a new one. The id is left out until the type is persisted, the
	 * template id while no template is assigned.
	 */
	public ObjectNode getAsJsonObjectNode(ObjectMapper mapper) {
		// A null mapper is replaced by a new one.
		if (mapper == null)
			mapper = new ObjectMapper();
		ObjectNode object = mapper.createObjectNode();
		if (id != null)
			object.put("id", id);
		object.put("label", label);
		// Both checks are needed: the template may be unset, or set but not yet persisted.
		if (roomTemplate != null && roomTemplate.getId() != null)
			object.put("roomTemplateId", roomTemplate.getId());
		return object;
	}
}
