package com.selvevio.client_server.beans;

import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPoint;

import java.util.HashMap;

import javax.ejb.Remote;
import javax.ejb.Stateless;

/**
 * Server side of the SmartOffice data points for an NMP Client: a client writes a data point
 * through the server's own model, and reads its current value, state and last update from it.
 */
@Stateless
@Remote
public class SmartOfficeRemoteInterfaceBean implements SmartOfficeRemoteInterface {

	/**
	 * @return true when the data point exists and the server wrote the value
	 */
	@Override
	public boolean writeMqttDataPoint(long dataPointId, String payload, String user) {
		DataPoint dataPoint = SmartOfficeModelController.getSmartOfficeModelController().findDataPointById(dataPointId);
		// The && short-circuits, so writeValue runs only on a data point that was found.
		return dataPoint != null && dataPoint.writeValue(payload, true, user);
	}

	/**
	 * @return "value", "state" and "lastUpdate" of the data point, or null when the server has no
	 *         such data point
	 */
	@Override
	public HashMap<String, String> getDataPointData(long dataPointId) {
		DataPoint dataPoint = SmartOfficeModelController.getSmartOfficeModelController().findDataPointById(dataPointId);
		if (dataPoint == null) {
			return null;
		}
		// Only strings go back, so the client gets no DataPoint object.
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("value", dataPoint.getValue());
		data.put("state", dataPoint.getStateName());
		data.put("lastUpdate", dataPoint.getLastUpdateDateTime());
		return data;
	}
}
