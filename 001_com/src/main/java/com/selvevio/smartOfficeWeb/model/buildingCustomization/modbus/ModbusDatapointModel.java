/*
 * Holds the configuration of one Modbus register datapoint, including an optional value
 * transformation and a map from raw values to labels, and serialises it to a Jackson ObjectNode.
 * The fields are package-private, so code in the same package can set them without going through
 * the setters. getAsJsonObject writes the current field values under keys named like the fields,
 * with some keys left out depending on the state.
 */
package com.selvevio.smartOfficeWeb.model.buildingCustomization.modbus;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.selvevio.deviceDataBeans.ModBusDeviceObject.ModBusType;
import com.selvevio.deviceDataBeans.ModBusDeviceObject.ValueTranformationOperationType;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClass.DataPointClassName;

import java.util.LinkedHashMap;
import java.util.Map;

public class ModbusDatapointModel {

	String context;
	String registerName = "";
	ModBusType registerType = null;
	int register_no = 0;
	int bit_no = -255;
	int bit_no_range = 0;
	boolean editable = false;
	DataPointClassName dpClassName = DataPointClassName.Other;
	double minVal = -255;
	double maxVal = -255;
	boolean saveHistory = false;
	boolean logOnValueChange = false;
	boolean isSigned = false;
	boolean isReal = false;
	boolean transformationEnabled = false;
	ValueTranformationOperationType transformationOperator = null;
	double transformationValue = 0d;
	/**
	 * Insertion-ordered, so the serialised valueMap lists entries in the order they were added.
	 */
	LinkedHashMap<Integer, String> valueMap = new LinkedHashMap<>();
	String description = "";
	String unit = "";
	private String value = "";
	private String extendedRegister = "";

	public String getRegisterName() {
		return registerName;
	}

	public void setRegisterName(String registerName) {
		this.registerName = registerName;
	}

	public ModBusType getRegisterType() {
		return registerType;
	}

	public void setRegisterType(ModBusType registerType) {
		this.registerType = registerType;
	}

	public int getRegister_no() {
		return register_no;
	}

	public void setRegister_no(int register_no) {
		this.register_no = register_no;
	}

	public int getBit_no() {
		return bit_no;
	}

	public void setBit_no(int bit_no) {
		this.bit_no = bit_no;
	}

	public int getBit_no_range() {
		return bit_no_range;
	}

	public void setBit_no_range(int bit_no_range) {
		this.bit_no_range = bit_no_range;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public DataPointClassName getDpClassName() {
		return dpClassName;
	}

	public void setDpClassName(DataPointClassName dpClassName) {
		this.dpClassName = dpClassName;
	}

	public double getMinVal() {
		return minVal;
	}

	public void setMinVal(double minVal) {
		this.minVal = minVal;
	}

	public double getMaxVal() {
		return maxVal;
	}

	public void setMaxVal(double maxVal) {
		this.maxVal = maxVal;
	}

	public boolean isSaveHistory() {
		return saveHistory;
	}

	public void setSaveHistory(boolean saveHistory) {
		this.saveHistory = saveHistory;
	}

	public boolean isLogOnValueChange() {
		return logOnValueChange;
	}

	public void setLogOnValueChange(boolean logOnValueChange) {
		this.logOnValueChange = logOnValueChange;
	}

	public boolean isSigned() {
		return isSigned;
	}

	public void setSigned(boolean isSigned) {
		this.isSigned = isSigned;
	}

	public boolean isReal() {
		return isReal;
	}

	public void setReal(boolean isReal) {
		this.isReal = isReal;
	}

	public boolean isTransformationEnabled() {
		return transformationEnabled;
	}

	public void setTransformationEnabled(boolean transformationEnabled) {
		this.transformationEnabled = transformationEnabled;
	}

	public ValueTranformationOperationType getTransformationOperator() {
		return transformationOperator;
	}

	public void setTransformationOperator(ValueTranformationOperationType transformationOperator) {
		this.transformationOperator = transformationOperator;
	}

	public double getTransformationValue() {
		return transformationValue;
	}

	public void setTransformationValue(double transformationValue) {
		this.transformationValue = transformationValue;
	}

	public LinkedHashMap<Integer, String> getValueMap() {
		// Returns the same map instance held here, so changes made through it alter this model.
		return valueMap;
	}

	/**
	 * Stores the reference as given, and a null map makes getAsJsonObject omit the valueMap key.
	 */
	public void setValueMap(LinkedHashMap<Integer, String> valueMap) {
		this.valueMap = valueMap;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}



	public String getExtendedRegister() {
		return extendedRegister;
	}

	public void setExtendedRegister(String extendedRegister) {
		this.extendedRegister = extendedRegister;
	}

	public ObjectNode getAsJsonObject() {

		// A new ObjectMapper is created on each call only to build the node tree; nothing is
		// written to a string here.
		ObjectMapper objectMapper = new ObjectMapper();
		ObjectNode jsonObject = objectMapper.createObjectNode();

		// context is the only plain field checked for null before writing, and the other String
		// fields are put as they are.
		if (context != null) {
			jsonObject.put("context", context);
		}
		jsonObject.put("registerName", registerName);
		// registerType has no default, so it must be set before serialising, since name() on a
		// null value throws NullPointerException.
		jsonObject.put("registerType", registerType.name());
		jsonObject.put("register_no", register_no);
		jsonObject.put("bit_no", bit_no);
		jsonObject.put("bit_no_range", bit_no_range);
		jsonObject.put("editable", editable);
		jsonObject.put("dpClassName", dpClassName.name());
		jsonObject.put("minVal", minVal);
		jsonObject.put("maxVal", maxVal);
		jsonObject.put("saveHistory", saveHistory);
		jsonObject.put("logOnValueChange", logOnValueChange);
		jsonObject.put("isSigned", isSigned);
		jsonObject.put("isReal", isReal);
		jsonObject.put("transformationEnabled", transformationEnabled);

		// The operator and value are emitted only when the transformation is enabled, and in that
		// case transformationOperator must be non-null for name() to succeed.
		if (transformationEnabled == true) {
			jsonObject.put("transformationOperator", transformationOperator.name());
			jsonObject.put("transformationValue", transformationValue);
		}
		jsonObject.put("description", description);
		jsonObject.put("unit", unit);
		jsonObject.put("value", value);
		jsonObject.put("extendedRegister", extendedRegister);

		// valueMap
		if (valueMap != null) {
			ObjectNode valueMapObject = objectMapper.createObjectNode();
			for (Map.Entry<Integer, String> entry : valueMap.entrySet()) {
				// These locals shadow the value and description fields, but the fields were
				// already written above, so the output is unaffected.
				int value = entry.getKey();
				String description = entry.getValue();
				// JSON object keys are strings, so integer keys are converted, turning {0=Off,
				// 1=On} into {"0":"Off","1":"On"}.
				valueMapObject.put(String.valueOf(value), description);
			}
			// set attaches the nested node, and when valueMap is null the key is simply absent
			// from the result.
			jsonObject.set("valueMap", valueMapObject);
			return jsonObject;
		} else {
			return jsonObject;
		}

	}
}
