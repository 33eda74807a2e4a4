package com.selvevio.client_server.server.zoneApp.model.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.selvevio.client_server.server.zoneApp.model.ZoneData;
import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPoint;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClass;

import javax.json.JsonObjectBuilder;
import javax.persistence.Entity;

/**
 * A zone data entry that shows and sets the status of a Smart Director actor group (classType "actor_group_status").
 */
@Entity
public class ZoneDataActorGroupStatus extends ZoneData {

	private String name;
	private String dpClassName;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDpClassName() {
		return dpClassName;
	}

	public void setDpClassName(String dpClassName) {
		this.dpClassName = dpClassName;
	}

	/**
	 * @return the model data point this entry shows: one of the controller ctrlID with the same
	 *         class name and data point name, or null
	 */
	@JsonIgnore
	public DataPoint findDataPoint() {
		// Without a model root there is nothing to search; null leaves the JSON value empty.
		if (SmartOfficeModelController.getSmartOfficeModelController().getRoot() == null) {
			return null;
		}
		String ctrlId = getCtrlID();
		DataPointClass.DataPointClassName className = DataPointClass.DataPointClassName.fromString(dpClassName);
		// ctrlID is compared with the parent device's IP address. A null name matches nothing, and
		// if several data points match, findAny may return any of them.
		return SmartOfficeModelController.getSmartOfficeModelController().getRoot().getDataPoints().stream()
				.filter(dp -> dp.getParentDeviceNode() != null
						&& dp.getParentDeviceNode().getDeviceIpAddress().equals(ctrlId)
						&& name != null && name.equals(dp.getName())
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
		jsonObjectBuilder.add("name", name != null ? name : "");
		jsonObjectBuilder.add("dpClassName", dpClassName != null ? dpClassName : "");
		DataPoint dp = findDataPoint();
		// Without a dataValueType the "value" type is read.
		String value = dp != null ? getDpValueByValueType(getDataValueType() != null ? getDataValueType() : "value", dp) : null;
		// The key is always written, empty when there is no data point or no value.
		jsonObjectBuilder.add("value", value != null ? value : "");
		return jsonObjectBuilder;
	}
}
