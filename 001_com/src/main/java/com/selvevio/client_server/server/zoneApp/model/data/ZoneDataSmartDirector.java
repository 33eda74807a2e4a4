package com.selvevio.client_server.server.zoneApp.model.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.selvevio.client_server.server.zoneApp.model.ZoneData;
import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPoint;
import com.selvevio.smartOffice.model.smartOfficeModel.DeviceNode;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartDirectorNode;

import java.util.List;

import javax.json.JsonObjectBuilder;
import javax.persistence.Entity;

/**
 * A zone data entry that shows a function of a whole Smart Director (classType "SmartDirector"):
 * its dataSubType names the function ("climate_config" with the climate configuration's idx,
 * "hotel_room_status", "human_centric_lighting").
 */
@Entity
public class ZoneDataSmartDirector extends ZoneData {

	private String idx;

	public String getIdx() {
		return idx;
	}

	public void setIdx(String idx) {
		this.idx = idx;
	}

	/**
	 * @return the Smart Director's data point of this function, or null when the controller
	 *         ctrlID is not exactly one Smart Director or the function is unknown
	 */
	@JsonIgnore
	public DataPoint findDataPoint() {
		// The lookup gives a list; anything but exactly one SmartDirectorNode returns null instead
		// of picking one.
		List<DeviceNode> listDN = SmartOfficeModelController.getSmartOfficeModelController().getSmartDeviceNodesByIp(getCtrlID());
		// dataSubType is checked here so the equals calls below never see null.
		if (listDN == null || listDN.size() != 1 || !(listDN.get(0) instanceof SmartDirectorNode) || getDataSubType() == null) {
			return null;
		}
		SmartDirectorNode smartDirector = (SmartDirectorNode) listDN.get(0);
		if (getDataSubType().equals("climate_config")) {
			return smartDirector.getDataPointClimateConfigByIdx(idx);
		} else if (getDataSubType().equals("hotel_room_status")) {
			return smartDirector.getDataPointHotelRoomStatus();
		} else if (getDataSubType().equals("human_centric_lighting")) {
			return smartDirector.getDataPointHumanCentricLighting();
		}
		// Any other dataSubType has no data point, so its JSON value is empty.
		return null;
	}

	/**
	 * Adds the idx and the current value of the function's data point, picked by dataValueType
	 * (empty while the data point is not found).
	 */
	@Override
	@JsonIgnore
	protected JsonObjectBuilder getAsJsonBuilder() {
		JsonObjectBuilder jsonObjectBuilder = super.getAsJsonBuilder();
		if (jsonObjectBuilder == null) {
			return null;
		}
		jsonObjectBuilder.add("idx", idx != null ? idx : "");
		DataPoint dp = findDataPoint();
		// Without a dataValueType the "value" type is read; the value key is always written, empty
		// when nothing is found.
		String value = dp != null ? getDpValueByValueType(getDataValueType() != null ? getDataValueType() : "value", dp) : null;
		jsonObjectBuilder.add("value", value != null ? value : "");
		return jsonObjectBuilder;
	}
}
