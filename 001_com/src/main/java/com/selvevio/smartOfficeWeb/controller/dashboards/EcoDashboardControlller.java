/*
 * Computes the figures of an eco dashboard for one building, or for all buildings under a
 * location. getEcoDashboardData finds each building's global summary chart. addBuildingData then
 * adds four figures for that building into one shared EcoDashboard: its averaged electrical power,
 * its consumption as the rise of that chart's history between the two dates, and the CO2 and tree
 * savings derived from that consumption. The savings compare the consumption with the part of the
 * annual consumption from the building config that has elapsed by today's day of the year.
 * calculateTotalPowerConsumption instead integrates raw data point histories, treating each
 * reading as a step held until the next one.
 */
package com.selvevio.smartOfficeWeb.controller.dashboards;

import com.selvevio.smartOffice.model.smartOfficeModel.BuildingNode;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPoint;
import com.selvevio.smartOffice.model.smartOfficeModel.LocationNode;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClass;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClassPowerConsumption;
import com.selvevio.smartOfficeWeb.controller.buildingCustomization.GlobalConfigController;
import com.selvevio.smartOfficeWeb.controller.chart.ChartsEntityController;
import com.selvevio.smartOfficeWeb.controller.chart.GlobalChartHistoryController;
import com.selvevio.smartOfficeWeb.model.chart.global.GlobalSummaryChart;
import com.selvevio.smartOfficeWeb.model.dashboards.DataPointHistory;
import com.selvevio.smartOfficeWeb.model.dashboards.EcoDashboard;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.DoubleSummaryStatistics;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.joda.time.Interval;

public class EcoDashboardControlller {

	/**
	 * Multiplies power by the duration converted from milliseconds to hours (3,600,000 ms per
	 * hour), so 500 W over 7,200,000 ms gives 500 * 2 = 1000 Wh.
	 */
	public static double calculatePowerConsumed(double powerValue, double durationInMilis) {
		double durationH = durationInMilis / 3600000;
		return powerValue * durationH;
	}

	/**
	 * Returns end minus start in milliseconds as a double; Joda's Interval throws if end lies
	 * before start.
	 */
	public static double calculateTimeElapsed(Date start, Date end) {
		Interval interval = new Interval(start.getTime(), end.getTime());
		return interval.toDurationMillis();
	}

	/**
	 * Treats the chart history as a running total and takes the difference between the first value
	 * after start and the last value before end; bNode is not read here.
	 */
	public static double getPowerConsumptionFromGlobalHistory(BuildingNode bNode, Date start, Date end,
			long globalChartId) {
		double firstValue = GlobalChartHistoryController.getHistoryInstance()
				.getFirstValueAfterDateFromGlobalHistory(globalChartId, start);
		double lastValue = GlobalChartHistoryController.getHistoryInstance()
				.getLastValueBeforeDateFromGlobalHistory(globalChartId, end);
		double result = lastValue - firstValue;
		
		// A zero first value or a drop between the two readings yields 0 instead of the
		// difference, e.g. first 1200 and last 1500 gives 300, while first 1500 and last 1200
		// gives 0.
		if (firstValue == 0 || result < 0) {
			return 0;
		}
		
		return result;
	}

	public static double calculateTotalPowerConsumption(List<DataPointHistory> dpsHistory) {
		// Single-element array so the lambdas below can add to the running sum, since captured
		// locals must be effectively final.
		double[] totalPowerConsumption = { 0 };
		// grouping by dpId
		Map<Long, List<DataPointHistory>> historyGroupedById = dpsHistory.stream()
				.collect(Collectors.groupingBy(DataPointHistory::getDpId));
		// Loop through each id and calculate total power from its dpHistory
		historyGroupedById.forEach((dpId, dpHistory) -> {
			dpHistory.forEach(actual -> {
				// Zero readings add nothing and are skipped; each non-zero reading counts as held
				// until the next entry of the same data point, in list order.
				if (actual.getValue() != 0) {
					try {
						// indexOf locates the entry by equality; on the last entry index plus one
						// is out of range and the catch branch measures up to the current time
						// instead.
						DataPointHistory nextPointInHistory = dpHistory.get(dpHistory.indexOf(actual) + 1);
						double durationTime = EcoDashboardControlller.calculateTimeElapsed(actual.getDate(),
								nextPointInHistory.getDate());
						double powerConsumed = EcoDashboardControlller.calculatePowerConsumed(actual.getValue(),
								durationTime);
						totalPowerConsumption[0] = totalPowerConsumption[0] + powerConsumed;
					} catch (IndexOutOfBoundsException e) {
						// No next point in history: calculate duration up to now
						double durationTime = EcoDashboardControlller.calculateTimeElapsed(actual.getDate(),
								new Date());
						double powerConsumed = EcoDashboardControlller.calculatePowerConsumed(actual.getValue(),
								durationTime);
						totalPowerConsumption[0] = totalPowerConsumption[0] + powerConsumed;
					}
				}
			});
		});
		return totalPowerConsumption[0];
	}

	/**
	 * Estimates savings as the consumption expected so far this year minus the measured value. The
	 * annual figure in MWh is parsed from the building config (a non-numeric string throws
	 * NumberFormatException), spread evenly over 365 days and multiplied by today's day of the
	 * year. Units other than W and kW return 0.
	 */
	public static double calculateApproxEnergySavings(double powerConsumptionValue,
			DataPointClassPowerConsumption.Units unit, GlobalConfigController.ConfigWrapper config) {
		// Assumption
		// Get annual consumption (MWh) from settings
		double annualAssumptedConsumptionInMWh = Double
				.parseDouble((config.getNcBuilding().getAnnualConsumption()));
		// calculate consumption for each day
		double eachDayValue = 0;
		double approxPC = 0;
		if (unit.equals(DataPointClassPowerConsumption.Units.W)) {
			// MWh to Wh: with 365 MWh a year one day is 1,000,000 Wh, so on day 10 the assumption
			// is 10,000,000 Wh and a measured 4,000,000 Wh leaves 6,000,000 Wh; the result is
			// negative when consumption exceeds the assumption.
			eachDayValue = (annualAssumptedConsumptionInMWh * 1000 * 1000) / 365;
			double assumptionForTodayInWh = new DateTime().getDayOfYear() * eachDayValue;
			approxPC = assumptionForTodayInWh - powerConsumptionValue;
		} else if (unit.equals(DataPointClassPowerConsumption.Units.kW)) {
			// Same estimate in kWh: 365 MWh a year gives 1000 kWh per day.
			eachDayValue = (annualAssumptedConsumptionInMWh * 1000) / 365;
			double assumptionForTodayInKWh = new DateTime().getDayOfYear() * eachDayValue;
			approxPC = assumptionForTodayInKWh - powerConsumptionValue;
		}

		return approxPC;
	}

	/**
	 * Scales the energy saving back to MWh (divide by 1,000,000 for Wh, by 1000 for kWh) and
	 * multiplies by the global carbon conversion factor, e.g. 6,000,000 Wh with factor 0.4 gives
	 * 2.4; other units give 0.
	 */
	public static double calculateCO2Savings(double powerConsumptionValue, DataPointClassPowerConsumption.Units unit,
			GlobalConfigController.ConfigWrapper config) {
		double energySaving = EcoDashboardControlller.calculateApproxEnergySavings(powerConsumptionValue, unit,
				config);
		Double emissionFactorInMWh = Double.parseDouble(config.getNcGlobal().getCarbonConversion());
		double CO2SavingsInTones = 0;

		if (unit.equals(DataPointClassPowerConsumption.Units.W)) {
			CO2SavingsInTones = (energySaving / 1000000) * emissionFactorInMWh;
		} else if (unit.equals(DataPointClassPowerConsumption.Units.kW)) {
			CO2SavingsInTones = (energySaving / 1000) * emissionFactorInMWh;
		}

		return CO2SavingsInTones;
	}

	/**
	 * Same scaling to MWh as calculateCO2Savings, multiplied by the global trees conversion factor
	 * instead.
	 */
	public static double calculateTreeSavings(double powerConsumptionValue, DataPointClassPowerConsumption.Units unit,
			GlobalConfigController.ConfigWrapper config) {
		double energySaving = EcoDashboardControlller.calculateApproxEnergySavings(powerConsumptionValue, unit,
				config);
		Double treesConversion = Double.parseDouble(config.getNcGlobal().getTriesConversion());
		double treeSavings = 0;

		if (unit.equals(DataPointClassPowerConsumption.Units.W)) {
			treeSavings = (energySaving / 1000000) * treesConversion;
		} else if (unit.equals(DataPointClassPowerConsumption.Units.kW)) {
			treeSavings = (energySaving / 1000) * treesConversion;
		}

		return treeSavings;
	}

	/**
	 * Averages the current numeric values of data points that save history and have class
	 * ElectricalPower, leaving out values equal to -255.0; with no value left
	 * DoubleSummaryStatistics returns an average of 0.
	 */
	public static double calculateElectricsPower(BuildingNode bNode) {
		List<DataPoint> dpsElectricPower = bNode.getDataPoints().stream()
				.filter(dp -> dp.isSaveHistory() && dp.getDataPointClassName() != null
						&& dp.getDataPointClassName().equals(DataPointClass.DataPointClassName.ElectricalPower))
				.collect(Collectors.toList());
		List<Double> values = new ArrayList<>();
		dpsElectricPower.stream().forEach(dp -> {
			if(dp.getNumericValue() != -255.0) {
				values.add(dp.getNumericValue());
			}
		});
		DoubleSummaryStatistics stats = values.stream().mapToDouble(x -> x).summaryStatistics();
		return stats.getAverage();
	}

	/**
	 * Adds this building's figures to those already in ecoDashboard rather than replacing them, so
	 * calls for several buildings sum up. The chart history consumption is passed to the savings
	 * methods with unit W, so it is handled as Wh.
	 */
	public static void addBuildingData(BuildingNode bNode, Date start, Date end, EcoDashboard ecoDashboard,
			long chartId) {
		GlobalConfigController gcc = new GlobalConfigController();
		GlobalConfigController.ConfigWrapper config = gcc.getGlobalAndBuildingConfig(bNode);
		double power = EcoDashboardControlller.getPowerConsumptionFromGlobalHistory(bNode, start, end,
				chartId);

		ecoDashboard.setElectricPower(
				ecoDashboard.getElectricPower() + EcoDashboardControlller.calculateElectricsPower(bNode));
		ecoDashboard.setPowerConsumption(ecoDashboard.getPowerConsumption() + power);
		ecoDashboard.setCO2Saving(ecoDashboard.getCO2Saving()
				+ EcoDashboardControlller.calculateCO2Savings(power, DataPointClassPowerConsumption.Units.W, config));
		ecoDashboard.setTreesPlanted(ecoDashboard.getTreesPlanted()
				+ EcoDashboardControlller.calculateTreeSavings(power, DataPointClassPowerConsumption.Units.W, config));
	}

	/**
	 * Starts from a fresh EcoDashboard; a node that is neither a building nor a location, or a
	 * building without a matching chart, leaves every figure at its initial value.
	 */
	public static EcoDashboard getEcoDashboardData(SmartOfficeNode foundNode, Date start, Date end)
			throws SQLException {
		// get all global summary charts
		List<GlobalSummaryChart> globalCharts = ChartsEntityController.getChartsController()
				.getAllGlobalSummaryChartModels();
		EcoDashboard ecoDashboard = new EcoDashboard();
		// A chart belongs to a building when its pallett data id equals the node id; only the
		// first match is used.
		if (foundNode instanceof BuildingNode) {
			// get charts for building
			GlobalSummaryChart chart = globalCharts.stream()
					.filter(gc -> gc.getPallettDataId() == foundNode.getId()).findFirst().orElse(null);
			// findFirst of buildingCharts
			if (chart != null) {
				EcoDashboardControlller.addBuildingData((BuildingNode) foundNode, start, end, ecoDashboard,
						chart.getGlobalSummaryChartID());
			}
		} else if (foundNode instanceof LocationNode) {
			// A location without children returns the empty dashboard. Each child is cast to
			// BuildingNode, so every child must be one, or a ClassCastException ends the loop.
			if (foundNode.getChildren() != null && !foundNode.getChildren().isEmpty()) {
				if (foundNode.getChildren() == null || foundNode.getChildren().isEmpty())
					return null;
				List<SmartOfficeNode> buildings = foundNode.getChildren();
				buildings.forEach(building -> {
					GlobalSummaryChart chart = globalCharts.stream()
							.filter(gc -> gc.getPallettDataId() == building.getId()).findFirst().orElse(null);
					// findFirst of buildingCharts
					if (chart != null) {
						EcoDashboardControlller.addBuildingData((BuildingNode) building, start, end,
								ecoDashboard, chart.getGlobalSummaryChartID());
					}
				});

			}
		}
		return ecoDashboard;
	}

}
