package com.selvevio.smartOfficeWeb.model.buildingCustomization;

/**
 * The configuration of one building as sent by the client: expected annual consumption (MWh) and, when updateOffsetConspution is set, a new consumption offset.
 */
public class BuildingConfigFields {

	private int buildingId;
	/**
	 * Kept as the text sent. Nothing here checks that it is a number.
	 */
	private String annualConsumption;
	private String offsetConsumption;
	/**
	 * When false, offsetConsumption carries no change to apply.
	 */
	private boolean updateOffsetConspution;

	public int getBuildingId() {
		return buildingId;
	}

	public void setBuildingId(int buildingId) {
		this.buildingId = buildingId;
	}

	public String getAnnualConsumption() {
		return annualConsumption;
	}

	public void setAnnualConsumption(String annualConsumption) {
		this.annualConsumption = annualConsumption;
	}

	public String getOffsetConsumption() {
		return offsetConsumption;
	}

	public void setOffsetConsumption(String offsetConsumption) {
		this.offsetConsumption = offsetConsumption;
	}

	public boolean isUpdateOffsetConspution() {
		return updateOffsetConspution;
	}

	public void setUpdateOffsetConspution(boolean updateOffsetConspution) {
		this.updateOffsetConspution = updateOffsetConspution;
	}
}
