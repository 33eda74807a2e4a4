package com.selvevio.smartOfficeWeb.model.buildingCustomization;

import com.selvevio.deviceDataBeans.ModBusDeviceObject;
import com.selvevio.smartOffice.model.smartOfficeModel.DeviceNode;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;
import com.selvevio.smartOfficeWeb.model.buildingCustomization.modbus.ModbusDefinitionCsvModel;

import java.util.List;

/**
 * What a Modbus CSV import collected for one Modbus device: the device, the building node its
 * data points go to, its controller node in the tree and its imported rows.
 */
public class ModbusHashMapObjectWrapper {

	/**
	 * All fields are final and set once. The row list is kept as passed in, so later changes to
	 * the caller's list show here.
	 */
	private final ModBusDeviceObject modbusDeviceObject;
	private final SmartOfficeNode parentNode;
	private final DeviceNode modbusControllerNode;
	private final List<ModbusDefinitionCsvModel> csvModels;

	public ModbusHashMapObjectWrapper(ModBusDeviceObject modbusDeviceObject, SmartOfficeNode parentNode,
			DeviceNode modbusControllerNode, List<ModbusDefinitionCsvModel> csvModels) {
		this.modbusDeviceObject = modbusDeviceObject;
		this.parentNode = parentNode;
		this.modbusControllerNode = modbusControllerNode;
		this.csvModels = csvModels;
	}

	public ModBusDeviceObject getModbusDeviceObject() {
		return modbusDeviceObject;
	}

	public SmartOfficeNode getParentNode() {
		return parentNode;
	}

	public DeviceNode getModbusControllerNode() {
		return modbusControllerNode;
	}

	public List<ModbusDefinitionCsvModel> getCsvModels() {
		return csvModels;
	}
}
