/*
 * Handles an input-register point that is always read-only: isForceReadOnly and isReadWrite both
 * return true/false constants, and setReadWrite ignores its argument. The JSON forms only add the
 * input-register type to the parent's fields, with no value range.
 */
package com.selvevio.smartOffice.model.smartOfficeModel;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClass;

import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue(DataPointModBus.DATA_POINT_MODBUS_IR)
public class DataPointModBusIr extends DataPointModBus {

	@Override
	public boolean isForceReadOnly() {
		return true;
	}

	/**
	 * Always stores false, whatever is passed in, so the stored flag can never turn the point
	 * writable.
	 */
	@Override
	public void setReadWrite(boolean isReadWrite) {
		this.isReadWrite = false;
	}

	@Override
	public boolean isReadWrite() {
		return false;
	}

	/**
	 * Also requires the other object to be an input-register point.
	 */
	public boolean isEqual(Object o) {

		if (this == o)
			return true;

		if (!(o instanceof DataPointModBusIr))
			return false;

		if (super.isEqual(o) && register_no == ((DataPointModBusIr) o).register_no && bit_no == ((DataPointModBusIr) o).bit_no)
			return true;

		return false;
	}

	@Override
	public ObjectNode getAsJsonNodeObject(ObjectMapper mapper) {
		ObjectNode jsonObjectBuilder = super.getAsJsonNodeObject(mapper);
		jsonObjectBuilder.put("type", DataPointModBus.DATA_POINT_MODBUS_IR);
		return jsonObjectBuilder;
	}

	@Override
	public JsonObjectBuilder getAsJsonObjectBuilder() {
		JsonObjectBuilder jsonObjectBuilder = super.getAsJsonObjectBuilder();
		jsonObjectBuilder.add("type", DataPointModBus.DATA_POINT_MODBUS_IR);
		return jsonObjectBuilder;
	}
	

	/**
	 * Builds the builder twice, once for the null check and once for the result; on an exception
	 * it logs and returns null.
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
