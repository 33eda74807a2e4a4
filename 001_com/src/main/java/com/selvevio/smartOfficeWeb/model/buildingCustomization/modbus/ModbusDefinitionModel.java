/*
 * Holds one Modbus device model and its data point models, and turns them into one JSON text by
 * asking each part for its own JSON and joining the results.
 */
package com.selvevio.smartOfficeWeb.model.buildingCustomization.modbus;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

/**
 * A Modbus device with its register data points, as the client sends and receives it.
 */
public class ModbusDefinitionModel {

	private ModbusDeviceModel modbusDeviceModel;
	/**
	 * Starts as an empty list, so a fresh model serialises an empty array; the setter can still
	 * put null here, which getAsJsonObject tolerates.
	 */
	private List<ModbusDatapointModel> modbusDatapoints = new ArrayList<>();

	public ModbusDeviceModel getModbusDeviceModel() {
		return modbusDeviceModel;
	}

	public void setModbusDeviceModel(ModbusDeviceModel modbusDeviceModel) {
		this.modbusDeviceModel = modbusDeviceModel;
	}

	public List<ModbusDatapointModel> getModbusDatapoints() {
		return modbusDatapoints;
	}

	public void setModbusDatapoints(List<ModbusDatapointModel> modbusDatapoints) {
		this.modbusDatapoints = modbusDatapoints;
	}

	/**
	 * The device under "modbusDeviceModel" and its data points under "modbusDatapoints".
	 */
	@JsonIgnore
	public String getAsJsonObject() {
		// A new ObjectMapper is made on each call; the JsonIgnore above keeps Jackson from also
		// writing this getter out as an "asJsonObject" property.
		ObjectNode object = new ObjectMapper().createObjectNode();
		// With no device the key is left out entirely, so readers must allow "modbusDeviceModel"
		// to be missing.
		if (modbusDeviceModel != null) {
			object.set("modbusDeviceModel", modbusDeviceModel.getAsJsonObject());
		}
		// putArray always adds the key, so "modbusDatapoints" is present even when the list is
		// null or empty.
		ArrayNode dps = object.putArray("modbusDatapoints");
		if (modbusDatapoints != null) {
			modbusDatapoints.forEach(dp -> dps.add(dp.getAsJsonObject()));
		}
		return object.toString();
	}
}
