package com.selvevio.smartOffice.model.smartStatistics.configuration;

import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;

/**
 * The statistics settings of one building: its assumed annual energy consumption and an offset
 * added to the measured consumption (both in MWh), with the time (epoch milliseconds, as text) the
 * offset was last changed.
 */
public class BuildingConfig extends NodeConfig {

	/**
	 * These keys name the stored parameters; renaming one leaves values saved under the old name
	 * unread.
	 */
	private static final String ANNUAL_CONSUMPTION = "annualConsumption";
	private static final String OFFSET_CONSUMPTION = "offsetConsumption";
	private static final String DATE_CONFIG_CHANGE = "dateConfigChange";

	public BuildingConfig(SmartOfficeNode building) {
		super(building);
	}

	public String getAnnualConsumption() {
		return getParameter(ANNUAL_CONSUMPTION);
	}

	public void setAnnualConsumption(String annualConsumption) {
		setParameter(ANNUAL_CONSUMPTION, annualConsumption);
	}

	public String getOffsetConsumption() {
		return getParameter(OFFSET_CONSUMPTION);
	}

	public void setOffsetConsumption(String offsetConsumption) {
		setParameter(OFFSET_CONSUMPTION, offsetConsumption);
	}

	public String getDateConfigChange() {
		return getParameter(DATE_CONFIG_CHANGE);
	}

	public void setDateConfigChange(String dateConfigChange) {
		// Values are kept as text; null removes the parameter, so the getter returns null again.
		setParameter(DATE_CONFIG_CHANGE, dateConfigChange);
	}
}
