package com.selvevio.client_server.beans;

import java.util.HashMap;

/**
 * Remote interface of the SmartOfficeRemoteInterface EJB: SmartOffice data points of the NMP
 * Server read and written by an NMP Client.
 */
public interface SmartOfficeRemoteInterface {

	/**
	 * False both for an unknown data point id and for a write that failed.
	 */
	boolean writeMqttDataPoint(long dataPointId, String payload, String user);

	/**
	 * Null when the server has no data point with this id.
	 */
	HashMap<String, String> getDataPointData(long dataPointId);
}
