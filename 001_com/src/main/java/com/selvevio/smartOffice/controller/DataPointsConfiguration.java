package com.selvevio.smartOffice.controller;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;

/**
 * Content of data/DataPointsConfiguration.json: the configuration of data points by name, for
 * sensors and actors by "device:instance:attribute".
 * <pre>{ "dataPoints": { "d1:2:TEMPERATURE": { "saveHistory": "true" } } }</pre>
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class DataPointsConfiguration {

	/**
	 * Stays null when the file has no "dataPoints" entry. Keys are the data point names, as in the
	 * example above.
	 */
	private HashMap<String, DataPointConfiguration> dataPoints;

	protected HashMap<String, DataPointConfiguration> getDataPoints() {
		return dataPoints;
	}

	protected void setDataPoints(HashMap<String, DataPointConfiguration> dataPoints) {
		this.dataPoints = dataPoints;
	}
}
