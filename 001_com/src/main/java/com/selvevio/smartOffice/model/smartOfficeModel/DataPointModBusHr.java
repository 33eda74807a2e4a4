/*
 * Handles a holding-register point whose write permission follows the definition's editable flag,
 * or is true when there is no definition. A write goes through the Modbus device of a
 * ModbusControllerNode parent as a double, and the stored value changes only on success. The JSON
 * forms add the holding-register type and the definition's own limits.
 */
package com.selvevio.smartOffice.model.smartOfficeModel;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.selvevio.deviceDataBeans.ModBusDeviceObject;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClass;

import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.apache.commons.lang3.math.NumberUtils;

@Entity
@DiscriminatorValue(DataPointModBus.DATA_POINT_MODBUS_HR)
public class DataPointModBusHr extends DataPointModBus {

	@Override
	public boolean isReadWrite() {
		if (definition != null) {
			return definition.isEditable();
		}
		return true;
	}

	/**
	 * Returns false unless the parent is a ModbusControllerNode with a non-null device and the
	 * text is numeric per NumberUtils.isCreatable. Exceptions from parsing or writing are logged
	 * and give false.
	 */
	@Override
	public boolean writeValue(String value, boolean log_write_status, String username) {
		// only Modbus controller nodes can be written to
		if (parentNode instanceof ModbusControllerNode) {
			// get corresponding device
			ModBusDeviceObject device = (ModBusDeviceObject) ((ModbusControllerNode) parentNode).getDeviceObject();
			if (device != null && NumberUtils.isCreatable(value)) {
				boolean status = false;
				try {
					status = device.writeModbusRegister(username, definition,   Double.parseDouble(value));
				} catch (Exception e) {
					NmpLogManager.getLogManager().debugLog(e);
				}
				// Only a successful device write replaces the stored value.
				if (status) {
					setValue(value);
				}
				return status;
			}

		}
		return false;
	}

	/**
	 * Also requires the other object to be a holding-register point.
	 */
	public boolean isEqual(Object o) {

		if (this == o)
			return true;

		if (!(o instanceof DataPointModBusHr))
			return false;

		if (super.isEqual(o) && register_no == ((DataPointModBusHr) o).register_no && bit_no == ((DataPointModBusHr) o).bit_no)
			return true;

		return false;
	}

	/**
	 * Each limit is copied from the definition unless it is -255; for example, min 0 and max -255
	 * writes only value_range_min 0.
	 */
	@Override
	public ObjectNode getAsJsonNodeObject(ObjectMapper mapper) {
		ObjectNode jsonObjectBuilder = super.getAsJsonNodeObject(mapper);
		jsonObjectBuilder.put("type", DataPointModBus.DATA_POINT_MODBUS_HR);
		// Add information about the value ranges
		if (definition != null) {
			if (definition.getMinValue() != -255) {
				jsonObjectBuilder.put("value_range_min", definition.getMinValue());
			}
			if (definition.getMaxValue() != -255) {
				jsonObjectBuilder.put("value_range_max", definition.getMaxValue());
			}
		}
		return jsonObjectBuilder;
	}

	/**
	 * Applies the same -255 rule as getAsJsonNodeObject, so both JSON forms report the same range.
	 */
	@Override
	public JsonObjectBuilder getAsJsonObjectBuilder() {
		JsonObjectBuilder jsonObjectBuilder = super.getAsJsonObjectBuilder();
		jsonObjectBuilder.add("type", DataPointModBus.DATA_POINT_MODBUS_HR);
		// Add information about the value ranges
		if (definition != null) {
			if (definition.getMinValue() != -255) {
				jsonObjectBuilder.add("value_range_min", definition.getMinValue());
			}
			if (definition.getMaxValue() != -255) {
				jsonObjectBuilder.add("value_range_max", definition.getMaxValue());
			}
		}
		return jsonObjectBuilder;
	}
	

	/**
	 * A null builder or an exception gives null, and the exception is logged at debug level.
	 */
	@Override
	public JsonObject getAsJsonObject() {
		try {
			JsonObjectBuilder job = getAsJsonObjectBuilder();
			if (job == null) {
				return null;
			}
			JsonObject jsonObj = getAsJsonObjectBuilder().build();
			return jsonObj;
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		return null;
	}
	
	
	@Override
	public Class<?> getDataPointJavaClass() {
		return DataPointClass.class;
	}
}
