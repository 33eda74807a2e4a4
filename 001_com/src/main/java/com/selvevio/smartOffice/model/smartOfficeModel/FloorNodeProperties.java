/*
 * Adds to the shared node properties a many-to-one link to a FloorType in floor_type_id, so many
 * floors can share one type; an untyped floor keeps null.
 */
package com.selvevio.smartOffice.model.smartOfficeModel;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

/**
 * Static properties of a floor node: its floor type.
 */
@Entity
@DiscriminatorValue(NodeProperties.FLOOR_NODE_PROPERTIES)
public class FloorNodeProperties extends NodeProperties {

	@ManyToOne
	@JoinColumn(name = "floor_type_id")
	private FloorType floorType;

	public FloorNodeProperties() {
	}

	public FloorType getFloorType() {
		return floorType;
	}

	public void setFloorType(FloorType floorType) {
		this.floorType = floorType;
	}
}
