/*
 * Holds two optional per-data-point settings bound from JSON by Jackson, ignoring unknown
 * properties so extra keys do not fail binding. Both stay strings, with null marking an absent
 * setting; containsConfigurationParameter reports that presence, while isSaveHistory treats only
 * the exact text "true" as enabled.
 */
package com.selvevio.smartOffice.controller;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvevio.smartOffice.controller.SmartDirectorDataPointsJsonConfigurationController.DataPointConfigurationParameterId;

@JsonIgnoreProperties(ignoreUnknown = true)
class DataPointConfiguration {
	private String saveHistory;
	private String mainValueKey;

	
	protected boolean containsConfigurationParameter(DataPointConfigurationParameterId dataPointConfigurationParameterId) {
		if (dataPointConfigurationParameterId == DataPointConfigurationParameterId.SAVE_HISTORY) {
			if (saveHistory != null) {
				return true;
			}
			else {
				return false;
			}
		}
		else if (dataPointConfigurationParameterId == DataPointConfigurationParameterId.MAIN_VALUE_KEY) {
			if (mainValueKey != null) {
				return true;
			}
			else {
				return false;
			}
		}
		
		// Any other parameter id is reported as not present.
		return false;
	}
	
	protected String getSaveHistory() {
		return saveHistory;
	}
	
	protected void setSaveHistory(String saveHistory) {
		this.saveHistory = saveHistory;
	}
	
	protected boolean isSaveHistory() {
		if ((saveHistory != null) && saveHistory.equals("true")) {
			return true;
		}
		else {
			return false;
		}
	}
	
	protected String getMainValueKey() {
		return mainValueKey;
	}

	protected void setMainValueKey(String mainValueKey) {
		this.mainValueKey = mainValueKey;
	}
	
}
