package com.selvevio.smartOffice.views.smartNode.modbusController;
public class ModbusControllerNodeDataPointDefinition {}
