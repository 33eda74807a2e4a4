package com.selvevio.smartOfficeWeb.model.buildingCustomization;

import java.util.List;

/**
 * The building configurations sent by the client, one entry per building.
 */
public class BuildingConfigurationBuildingConfigModel {

	/**
	 * Null until set. There is no default empty list.
	 */
	private List<BuildingConfigFields> buildingConfigFields;

	public List<BuildingConfigFields> getBuildingConfigFields() {
		return buildingConfigFields;
	}

	public void setBuildingConfigFields(List<BuildingConfigFields> buildingConfigFields) {
		this.buildingConfigFields = buildingConfigFields;
	}
}
