/*
 * Defines a folder entity in the node tree. It decides which child types a folder accepts and
 * tells whether the folder wraps exactly one device node. It walks the ancestor chain to find
 * which top-level branch the folder lies in, and gathers the data points of its direct children as
 * JSON.
 */
package com.selvevio.smartOffice.model.smartOfficeModel;

import com.selvevio.smartOffice.model.smartDevices.SmartDevice;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("FOLDER")
public class FolderNode extends SmartOfficeNode {
	
	/**
	 * True only when there is exactly one child and it is a DeviceNode or a subclass, so a folder
	 * holding only a ModbusControllerNode also counts.
	 */
	public boolean isDeviceNodeAssigned() {
		// must only have one child and this child must be DeviceNode
		if (hasChildren() && getChildren().size() == 1 && getChildren().get(0) instanceof DeviceNode) {
			return true;
		}
		
		return false;
	}

	public DeviceNode getAssignedDeviceNode() {
		if (isDeviceNodeAssigned()) {
			return (DeviceNode)getChildren().get(0);
		}
		
		return null;
	}
	
	@Override
	public boolean elementCanBeAdd(Object object) {
		// Smart director devices are refused outright; every other object is judged by its exact
		// runtime class.
		if (object instanceof SmartDevice && ((SmartDevice)object).getType() == SmartDevice.SmartDeviceType.SMART_DIRECTOR) {
			return false;
		}
		
		return canBeChild(object.getClass());
	}
	
	@Override
	public boolean canBeChild(Class<? extends Object> naodeObjectClass) {
		// && binds tighter than ||, so only FloorNode depends on the folder lying under a building
		// room automation branch. Classes are compared with ==, so subclasses do not match.
		if (naodeObjectClass == FolderNode.class ||
			naodeObjectClass == FloorNode.class && isBuildingStructureNode() ||
			naodeObjectClass == ModbusControllerNode.class ||
			naodeObjectClass == SmartDevice.class) {
			
			return true;
		}
		
		return false;
	}

	public boolean isBuildingStructureNode() {
		// The walk starts at this node itself and stops after the root, whose parent is null.
		SmartOfficeNode node = this;
		
		while (node != null) {
			if (node instanceof FolderBuildingRoomAutomationNode)
				return true;

			node = node.getParent();				
		}
		
		return false;
	}
	
	public boolean isTechnicNode() {
		SmartOfficeNode node = this;
		
		while (node != null) {
			if (node instanceof FolderBuildingTechnicsNode)
				return true;

			node = node.getParent();
		}
		
		return false;
	}

	public JsonArray getDataPointsAsJsonObject() {
		JsonArrayBuilder dataPointsArrayBuilder = Json.createArrayBuilder();
		
		// Only direct children are read, and points whose JSON is null are left out.
		for (SmartOfficeNode childNode : getChildren()) {
			if (childNode.getDataPoints() != null) {
				for (DataPoint datapoint : childNode.getDataPoints()) {
					JsonObject tmpDp = datapoint.getAsJsonObject();
					if (tmpDp != null) {
						dataPointsArrayBuilder.add(tmpDp);
					}
				}
			}
		}
		
		return dataPointsArrayBuilder.build();
	}

	public JsonObject getDataPointAsJsonObject(int datapointId) {
		// Returns the first match over direct children, or null when none matches.
		for (SmartOfficeNode childNode : getChildren()) {
			if (childNode.getDataPoints() != null) {
				for (DataPoint datapoint : childNode.getDataPoints()) {
					if (datapoint.getId() == datapointId)
						return datapoint.getAsJsonObject();
				}
			}
		}
		
		return null;
	}

	@Override
	protected String getRestApiNodeUrlPath() {
		return getParent().getRestApiNodeUrlPath() + "/" + getId();
	}
	
	@Override
	public String getRestApiNodeUrl() {
		return getParent().getRestApiNodeUrlPath();
	}
}
