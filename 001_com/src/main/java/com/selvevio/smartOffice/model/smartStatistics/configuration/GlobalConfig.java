package com.selvevio.smartOffice.model.smartStatistics.configuration;

import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;

/**
 * The statistics settings for all buildings, stored on the root node: currency, energy price per
 * MWh and the conversions of a MWh into kg CO2 and into trees.
 */
public class GlobalConfig extends NodeConfig {

	private static final String CURRENCY = "currency";
	private static final String ENERGY_PRICE_MWH = "energyPriceMWh";
	private static final String CARBON_CONVERSION = "carbonConversion";
	/**
	 * The key is stored as spelled here; changing it loses the values saved under it.
	 */
	private static final String TRIES_CONVERSION = "triesConversion";

	public GlobalConfig(SmartOfficeNode root) {
		super(root);
	}

	public String getCurrency() {
		return getParameter(CURRENCY);
	}

	public void setCurrency(String currency) {
		setParameter(CURRENCY, currency);
	}

	public String getEnergyPriceMWh() {
		return getParameter(ENERGY_PRICE_MWH);
	}

	public void setEnergyPriceMWh(String energyPriceMWh) {
		// The price is kept as the text given; null removes it, so getEnergyPriceMWh returns null.
		setParameter(ENERGY_PRICE_MWH, energyPriceMWh);
	}

	public String getCarbonConversion() {
		return getParameter(CARBON_CONVERSION);
	}

	public void setCarbonConversion(String carbonConversion) {
		setParameter(CARBON_CONVERSION, carbonConversion);
	}

	public String getTriesConversion() {
		return getParameter(TRIES_CONVERSION);
	}

	public void setTriesConversion(String triesConversion) {
		setParameter(TRIES_CONVERSION, triesConversion);
	}
}
