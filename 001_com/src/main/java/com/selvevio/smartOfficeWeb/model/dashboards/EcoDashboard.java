package com.selvevio.smartOfficeWeb.model.dashboards;

/**
 * Figures of the eco dashboard for a building or location over a time range: current electric
 * power, power consumed, and the CO2 and trees saved against the expected consumption. Sent to
 * the client as JSON.
 */
public class EcoDashboard {

	/**
	 * All figures default to 0.0, so a figure that was never set is sent as 0 rather than left
	 * out.
	 */
	private double electricPower;
	private double powerConsumption;
	private double CO2Saving;
	private double treesPlanted;

	public double getElectricPower() {
		return electricPower;
	}

	public void setElectricPower(double electricPower) {
		this.electricPower = electricPower;
	}

	public double getPowerConsumption() {
		return powerConsumption;
	}

	public void setPowerConsumption(double powerConsumption) {
		this.powerConsumption = powerConsumption;
	}

	public double getCO2Saving() {
		return CO2Saving;
	}

	public void setCO2Saving(double CO2Saving) {
		this.CO2Saving = CO2Saving;
	}

	public double getTreesPlanted() {
		return treesPlanted;
	}

	public void setTreesPlanted(double treesPlanted) {
		this.treesPlanted = treesPlanted;
	}
}
