package com.selvevio.smartOfficeWeb.model.buildingCustomization;

/**
 * The global (all buildings) configuration sent by the client: currency, energy price per MWh and the CO2 and trees conversion factors per MWh.
 */
public class BuildingConfigurationGlobalConfigModel {

	/**
	 * Every value is free text as sent. Nothing here parses or checks it.
	 */
	private String currency;
	/**
	 * Price per MWh, so 2 MWh at 150 costs 300 in the currency.
	 */
	private String energyPriceMWh;
	private String carbonConversion;
	private String triesConversion;

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getEnergyPriceMWh() {
		return energyPriceMWh;
	}

	public void setEnergyPriceMWh(String energyPriceMWh) {
		this.energyPriceMWh = energyPriceMWh;
	}

	public String getCarbonConversion() {
		return carbonConversion;
	}

	public void setCarbonConversion(String carbonConversion) {
		this.carbonConversion = carbonConversion;
	}

	public String getTriesConversion() {
		return triesConversion;
	}

	public void setTriesConversion(String triesConversion) {
		this.triesConversion = triesConversion;
	}
}
