package com.selvevio.client_server.server.launcher.websockets.dataPoints;

import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPoint;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks up the data points the data point web sockets show, in the building model.
 */
public class DataPointDAO {

	/** The data points of the room (all levels below it); none when there is no such room. */
	public static List<DataPoint> findDataPoints(Integer roomId) {
		// A null id and an unknown id both give a new empty list, never null.
		SmartOfficeNode room = roomId == null ? null : SmartOfficeModelController.getSmartOfficeModelController().findNodeById(roomId.longValue());
		return room == null ? new ArrayList<DataPoint>() : room.getDataPoints();
	}

	public static List<DataPoint> findDataPointsByIds(List<Long> dpsIds) {
		return SmartOfficeModelController.getSmartOfficeModelController().getDataPointsByIds(dpsIds);
	}
}
