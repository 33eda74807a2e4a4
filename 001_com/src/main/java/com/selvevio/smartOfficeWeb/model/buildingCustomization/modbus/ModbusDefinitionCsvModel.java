package com.selvevio.smartOfficeWeb.model.buildingCustomization.modbus;

/**
 * One row of a Modbus definitions CSV import: the Modbus device and the register data point it
 * defines.
 */
public class ModbusDefinitionCsvModel {

	/**
	 * Every row carries its device, so the rows of one device repeat the same device data.
	 */
	private ModbusDeviceModel modbusDeviceModel;
	private ModbusDatapointModel modbusDatapointModel;

	public ModbusDeviceModel getModbusDeviceModel() {
		return modbusDeviceModel;
	}

	public void setModbusDeviceModel(ModbusDeviceModel modbusDeviceModel) {
		this.modbusDeviceModel = modbusDeviceModel;
	}

	public ModbusDatapointModel getModbusDatapointModel() {
		return modbusDatapointModel;
	}

	public void setModbusDatapointModel(ModbusDatapointModel modbusDatapointModel) {
		this.modbusDatapointModel = modbusDatapointModel;
	}
}
