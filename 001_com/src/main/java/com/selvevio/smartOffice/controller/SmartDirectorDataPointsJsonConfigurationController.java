/*
 * Loads two JSON files from ./data once, when the single instance is first requested. One holds
 * per-data-point settings and the other maps SmartDirector attribute names to data point class
 * names. configureDataPoint builds a lookup key for a data point and applies any matching
 * settings, and mapDataPointAttribute translates an attribute name. When a file is missing or
 * cannot be parsed, its field stays null and lookups fall back: no settings are applied, and
 * attributes map to Other.
 */
package com.selvevio.smartOffice.controller;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPoint;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointSmartDirectorActor;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointSmartDirectorSensor;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointSmartDirectorSensorGroup;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClass;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SmartDirectorDataPointsJsonConfigurationController {

	/**
	 * Parameters a configuration entry may carry. configureDataPoint checks them in declaration
	 * order but applies only SAVE_HISTORY and MAIN_VALUE_KEY.
	 */
	public enum DataPointConfigurationParameterId {
		SAVE_HISTORY, NAME, MAIN_VALUE_KEY
	}

	private static SmartDirectorDataPointsJsonConfigurationController smartDirectorDataPointsJsonConfigurationControllerInstance = null;

	/**
	 * Null when the file is absent or failed to parse.
	 */
	private DataPointsConfiguration dataPointsConfiguration = null;
	/**
	 * Attribute name to class name text, read from SmartDirectorAttributeMap.json. Null when that
	 * file is absent or failed to parse.
	 */
	private HashMap<String, String> attributeMap = null;

	private SmartDirectorDataPointsJsonConfigurationController() {
		this.init();
	}

	/**
	 * Each file is read in its own try block, so a failure in one does not stop the other from
	 * loading. Errors are only logged.
	 */
	private void init() {

		// dataPointsConfiguration
		try {
			File dataPointsConfigurationFile = new File("./data/DataPointsConfiguration.json");

			if (dataPointsConfigurationFile.exists()) {
				ObjectMapper mapper = new ObjectMapper();
				dataPointsConfiguration = mapper.readValue(dataPointsConfigurationFile, DataPointsConfiguration.class);
			}

		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}

		try {
			File attributeMapFile = new File("./data/SmartDirectorAttributeMap.json");

			if (attributeMapFile.exists()) {
				ObjectMapper mapper = new ObjectMapper();
				attributeMap = (HashMap<String, String>) mapper.readValue(attributeMapFile, new TypeReference<Map<String, String>>() {
				});
			}

		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}

	public static SmartDirectorDataPointsJsonConfigurationController getDataPointsJsonConfigurationController() {
		if (smartDirectorDataPointsJsonConfigurationControllerInstance == null) {
			smartDirectorDataPointsJsonConfigurationControllerInstance = new SmartDirectorDataPointsJsonConfigurationController();
		}
		return smartDirectorDataPointsJsonConfigurationControllerInstance;
	}

	/**
	 * Sensors and actors are keyed as "device:instance:attribute". For example, device "d1",
	 * instance 2 and attribute X give "d1:2:X". Any other data point is looked up by its name. A
	 * null argument is ignored.
	 */
	public void configureDataPoint(DataPoint dp) {
		if (dp != null) {
			String dpName = dp.getName();
			if (dp instanceof DataPointSmartDirectorSensor || dp instanceof DataPointSmartDirectorActor) {
				if (dp instanceof DataPointSmartDirectorSensor) {
					dpName = ((DataPointSmartDirectorSensor) dp).getDevice();
					dpName += ":" + ((DataPointSmartDirectorSensor) dp).getInstance();
					dpName += ":" + ((DataPointSmartDirectorSensor) dp).getAttribute().toString();
				} else if (dp instanceof DataPointSmartDirectorActor) {
					dpName = ((DataPointSmartDirectorActor) dp).getDevice();
					dpName += ":" + ((DataPointSmartDirectorActor) dp).getInstance();
					dpName += ":" + ((DataPointSmartDirectorActor) dp).getAttribute().toString();
				}
			}

			DataPointConfiguration dpCfg = getDataPointConfiguration(dpName);
			if (dpCfg != null) {
				for (DataPointConfigurationParameterId dataPointConfigurationParameterId : DataPointConfigurationParameterId
						.values()) {
					if (dpCfg.containsConfigurationParameter(dataPointConfigurationParameterId)) {
						// SAVE_HISTORY is applied to any data point type, while MAIN_VALUE_KEY is
						// applied only to sensor groups. Other parameters have no effect here.
						if (dataPointConfigurationParameterId == DataPointConfigurationParameterId.SAVE_HISTORY) {
							dp.setSaveHistory(dpCfg.isSaveHistory());
						} else if (dp instanceof DataPointSmartDirectorSensorGroup) {
							if (dataPointConfigurationParameterId == DataPointConfigurationParameterId.MAIN_VALUE_KEY) {
								((DataPointSmartDirectorSensorGroup) dp).setMainValueKey(dpCfg.getMainValueKey());
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Returns null when no configuration was loaded, the configuration has no data point map, or
	 * the key is absent.
	 */
	private DataPointConfiguration getDataPointConfiguration(String dataPointName) {
		if (containsDataPointConfiguration(dataPointName)) {
			return dataPointsConfiguration.getDataPoints().get(dataPointName);
		}
		return null;
	}

	private boolean containsDataPointConfiguration(String dataPointName) {
		if (dataPointsConfiguration != null && dataPointsConfiguration.getDataPoints() != null
				&& dataPointsConfiguration.getDataPoints().containsKey(dataPointName))
			return true;

		return false;
	}

	/**
	 * Returns Other when the map was not loaded or the attribute is not in it. Otherwise the
	 * mapped text is converted with fromString.
	 */
	public DataPointClass.DataPointClassName mapDataPointAttribute(String attribute) {
		if (attributeMap != null && attributeMap.containsKey(attribute)) {
			return DataPointClass.DataPointClassName.fromString(attributeMap.get(attribute));
		}
		return DataPointClass.DataPointClassName.Other;
	}

}
