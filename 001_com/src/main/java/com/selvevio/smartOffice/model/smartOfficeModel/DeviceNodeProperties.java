package com.selvevio.smartOffice.model.smartOfficeModel;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

/**
 * Static properties of a device node: besides its localized names, the node (building, floor or
 * room) the device controls, its span of control.
 */
@Entity
@DiscriminatorValue(NodeProperties.DEVICE_NODE_PROPERTIES)
@NamedQueries({
	// The query names the field span_of_control_node, so renaming the field breaks it.
	@NamedQuery(name = "getDeviceNodePropertiesBySpanOfControlNode", query = "select p from DeviceNodeProperties p WHERE p.span_of_control_node = :spanOfControlNode")
})
public class DeviceNodeProperties extends NodeProperties {

	// Many-to-one: several devices may control the same node, and the query above finds them all.
	@ManyToOne
	@JoinColumn(name = "span_of_control_node_id")
	private SmartOfficeNode span_of_control_node;

	public DeviceNodeProperties() {
	}

	public SmartOfficeNode getSpan_of_control_node() {
		return span_of_control_node;
	}

	public void setSpan_of_control_node(SmartOfficeNode span_of_control_node) {
		this.span_of_control_node = span_of_control_node;
	}
}
