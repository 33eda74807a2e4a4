/*
 * Handles a coil-status point whose write permission comes from the definition's editable flag, or
 * is true when there is no definition. A write goes through the Modbus device of a
 * ModbusControllerNode parent, and the stored value changes only when the device reports success.
 * The JSON forms add the coil type and a fixed 0 to 1 range.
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
@DiscriminatorValue(DataPointModBus.DATA_POINT_MODBUS_CS)
public class DataPointModBusCs extends DataPointModBus {

	@Override
	public boolean isReadWrite() {
		if (definition != null) {
			return definition.isEditable();
		}
		return true;
	}

	/**
	 * Returns false unless the parent is a ModbusControllerNode with a device and
	 * NumberUtils.isCreatable accepts the text. A value that isCreatable accepts but
	 * Double.parseDouble rejects throws inside the try, is logged, and also gives false.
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
				// The local value is updated only after a confirmed device write, so a failed
				// write leaves the old value in place.
				if (status) {
					setValue(value);
				}
				return status;
			}
		}
		return false;
	}

	/**
	 * Same fields as the parent check, but the other object must also be a coil-status point.
	 */
	public boolean isEqual(Object o) {

		if (this == o)
			return true;

		if (!(o instanceof DataPointModBusCs))
			return false;

		if (super.isEqual(o) && register_no == ((DataPointModBusCs) o).register_no && bit_no == ((DataPointModBusCs) o).bit_no)
			return true;

		return false;
	}
	


	/**
	 * A bound is written only when the definition's limit is not the -255 sentinel, and it is then
	 * fixed at 0 or 1 whatever the definition holds.
	 */
	@Override
	public ObjectNode getAsJsonNodeObject(ObjectMapper mapper) {
		ObjectNode jsonObjectBuilder = super.getAsJsonNodeObject(mapper);
		jsonObjectBuilder.put("type", DataPointModBus.DATA_POINT_MODBUS_CS);
		// Add information about the value ranges (coil registers are always 0 and 1)
		if (definition != null) {
			if (definition.getMinValue() != -255) {
				jsonObjectBuilder.put("value_range_min", 0);
			}
			if (definition.getMaxValue() != -255) {
				jsonObjectBuilder.put("value_range_max", 1);
			}
		}
		// Writes the description again with the same value the parent already put, replacing that
		// key.
		if (definition != null) {
			jsonObjectBuilder.put("description", definition.getDescription() != null ? definition.getDescription() : "");
		}
		return jsonObjectBuilder;
	}
	
	@Override
	public JsonObjectBuilder getAsJsonObjectBuilder() {
		JsonObjectBuilder jsonObjectBuilder = super.getAsJsonObjectBuilder();
		jsonObjectBuilder.add("type", DataPointModBus.DATA_POINT_MODBUS_CS);
		// Add information about the value ranges (coil registers are always 0 and 1)
		if (definition != null) {
			if (definition.getMinValue() != -255) {
				jsonObjectBuilder.add("value_range_min", 0);
			}
			if (definition.getMaxValue() != -255) {
				jsonObjectBuilder.add("value_range_max", 1);
			}
		}
		return jsonObjectBuilder;
	}
	

	/**
	 * Same build-twice flow as the parent: a null builder or an exception gives null, and the
	 * exception is logged.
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
