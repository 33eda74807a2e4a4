/*
 * Holds the connection settings of one Modbus device and serialises them into a flat Jackson
 * ObjectNode. The port defaults to 502, the standard Modbus TCP port.
 */
package com.selvevio.smartOfficeWeb.model.buildingCustomization.modbus;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class ModbusDeviceModel {
	
	String modbusIpAddress = null;
	boolean rtuOverTcp = false;
	boolean autoRefresh = true;
	int unitId = -255;
	int autoRefreshInterval = 5;
	int port = 502;
	String deviceName = "";
	int parentNodeId = 0;

	public String getModbusIpAddress() {
		return modbusIpAddress;
	}

	public void setModbusIpAddress(String modbusIpAddress) {
		this.modbusIpAddress = modbusIpAddress;
	}

	public boolean isRtuOverTcp() {
		return rtuOverTcp;
	}

	public void setRtuOverTcp(boolean rtuOverTcp) {
		this.rtuOverTcp = rtuOverTcp;
	}

	public boolean isAutoRefresh() {
		return autoRefresh;
	}

	public void setAutoRefresh(boolean autoRefresh) {
		this.autoRefresh = autoRefresh;
	}

	public int getUnitId() {
		return unitId;
	}

	public void setUnitId(int unitId) {
		this.unitId = unitId;
	}

	public int getAutoRefreshInterval() {
		return autoRefreshInterval;
	}

	public void setAutoRefreshInterval(int autoRefreshInterval) {
		this.autoRefreshInterval = autoRefreshInterval;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public int getParentNodeId() {
		return parentNodeId;
	}

	public void setParentNodeId(int parentNodeId) {
		this.parentNodeId = parentNodeId;
	}
	
	/**
	 * Writes every field unconditionally under a key equal to its name, so the JSON always has the
	 * same eight keys; a new ObjectMapper is created per call.
	 */
	public ObjectNode getAsJsonObject() {
		ObjectMapper objectMapper = new ObjectMapper();
		ObjectNode jsonObject = objectMapper.createObjectNode();
		
		// ObjectNode.put with a null String stores a null node, so an unset address appears as
		// JSON null rather than being skipped.
		jsonObject.put("modbusIpAddress", modbusIpAddress);
		jsonObject.put("rtuOverTcp", rtuOverTcp);
		jsonObject.put("autoRefresh", autoRefresh);
		jsonObject.put("unitId", unitId);
		jsonObject.put("autoRefreshInterval", autoRefreshInterval);
		jsonObject.put("port", port);
		jsonObject.put("deviceName", deviceName);
		jsonObject.put("parentNodeId", parentNodeId);
		
		return jsonObject;
	}
}
