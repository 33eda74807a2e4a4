package com.selvevio.client_server.server.zoneApp.model.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.selvevio.client_server.server.zoneApp.model.ZoneData;
import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPoint;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointSmartDirectorSensor;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClass;

import javax.json.JsonObjectBuilder;
import javax.persistence.Entity;

/**
 * A zone data entry that shows the status of one Smart Director sensor (classType "sensor").
 */
@Entity
public class ZoneDataSensorStatus extends ZoneData {

	private String device;
	private String instance;
	private String dpClassName;

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public String getInstance() {
		return instance;
	}

	public void setInstance(String instance) {
		this.instance = instance;
	}

	public String getDpClassName() {
		return dpClassName;
	}

	public void setDpClassName(String dpClassName) {
		this.dpClassName = dpClassName;
	}

	/**
	 * @return the model data point this entry shows: one of the controller ctrlID with the same
	 *         class name and device and instance, or null
	 */
	@JsonIgnore
	public DataPoint findDataPoint() {
		// Without a model root there is nothing to search; null leaves the JSON value empty.
		if (SmartOfficeModelController.getSmartOfficeModelController().getRoot() == null) {
			return null;
		}
		String ctrlId = getCtrlID();
		DataPointClass.DataPointClassName className = DataPointClass.DataPointClassName.fromString(dpClassName);
		// ctrlID is compared with the parent device's IP address. The instanceof test must stay
		// ahead of the casts; && stops other data point types before they reach them. A null
		// device or instance matches nothing, and findAny may return any of several matches.
		return SmartOfficeModelController.getSmartOfficeModelController().getRoot().getDataPoints().stream()
				.filter(dp -> dp.getParentDeviceNode() != null
						&& dp.getParentDeviceNode().getDeviceIpAddress().equals(ctrlId)
						&& dp instanceof DataPointSmartDirectorSensor
						&& device != null && device.equals(((DataPointSmartDirectorSensor) dp).getDevice())
						&& instance != null && instance.equals(((DataPointSmartDirectorSensor) dp).getInstance())
						&& dp.getDataPointClassName().equals(className))
				.findAny().orElse(null);
	}

	/**
	 * Adds this entry's fields and the current value of its data point, picked by dataValueType
	 * (empty while the data point is not found).
	 */
	@Override
	@JsonIgnore
	protected JsonObjectBuilder getAsJsonBuilder() {
		JsonObjectBuilder jsonObjectBuilder = super.getAsJsonBuilder();
		// A null builder from ZoneData is passed on as it is, with nothing added.
		if (jsonObjectBuilder == null) {
			return null;
		}
		jsonObjectBuilder.add("device", device != null ? device : "");
		jsonObjectBuilder.add("instance", instance != null ? instance : "");
		jsonObjectBuilder.add("dpClassName", dpClassName != null ? dpClassName : "");
		DataPoint dp = findDataPoint();
		// Without a dataValueType the "value" type is read.
		String value = dp != null ? getDpValueByValueType(getDataValueType() != null ? getDataValueType() : "value", dp) : null;
		// The key is always written, empty when there is no data point or no value.
		jsonObjectBuilder.add("value", value != null ? value : "");
		return jsonObjectBuilder;
	}
}
