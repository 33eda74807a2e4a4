/*
 * Quartz job that computes one hourly history entry for a global summary chart. execute reads
 * "globalSummaryChartID", loads the chart model and picks a branch by chart class. A
 * PowerConsumption chart gets an energy figure for its building, made from ElectricalPower
 * history, and this is added to the chart's previous total. An ElectricalPower chart gets min,
 * max, average and sum over its building's ElectricalPower samples; any other class gets the same
 * figures over palette-matched data points. The building branches find the building by walking
 * root, then locations, then buildings, and they use -255 to mean "no result".
 */
package com.selvevio.taskExecutorService.globalData;

import com.selvevio.client_server.server.launcher.websockets.dashboards.DashboardsServletController;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.smartOffice.model.smartOfficeModel.BuildingNode;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPoint;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClass;
import com.selvevio.smartOfficeWeb.controller.chart.ChartsEntityController;
import com.selvevio.smartOfficeWeb.controller.chart.DPHistoryDBController;
import com.selvevio.smartOfficeWeb.controller.chart.GlobalChartHistoryController;
import com.selvevio.smartOfficeWeb.controller.common.DataPointPalletFilter;
import com.selvevio.smartOfficeWeb.model.chart.ChartHistoryModel;
import com.selvevio.smartOfficeWeb.model.chart.global.GlobalSummaryChart;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.DoubleSummaryStatistics;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.joda.time.Interval;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class GlobalDataExecutor implements Job {

	/**
	 * Each history date string must match this pattern; a string that fails to parse becomes null
	 * in getDateFromString.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public GlobalDataExecutor() {
		super();
	}

	/*
	 * returns the elapsed time in milliseconds, or -1 if a date is missing
	 */
	public double calculateTimeElapsed(Date start, Date end) {
		if (start != null && end != null) {
			// A Joda Interval throws IllegalArgumentException if end is before start, and
			// calculateHistoryValue does not catch that; for example, 10:00 to 10:30 gives
			// 1,800,000.
			Interval interval = new Interval(start.getTime(), end.getTime());
			return interval.toDurationMillis();
		}
		return -1;
	}

	/*Time elapsed is in milliseconds*/
	public double calculatePowerConsumed(double powerValue, double duration) {
		// The -1 "missing date" marker turns into -255, which calculateHistoryValue skips.
		if (duration == -1)
			return -255;
		
		// Converts milliseconds to hours, so 2000 over 1,800,000 ms is 2000 × 0.5 = 1000.
		double durationH = duration / (1000 * 60 * 60);
		
		return powerValue * durationH;
	}

	private Date getDateFromString(String d) {
		Date date = null;
		try {
			date = sdf.parse(d);
		} catch (ParseException e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		// Returns null on a parse error; that null leads to -1, then -255, so the sample is
		// skipped.
		return date;
	}
  
	/**
	 * Treats each non-zero sample as constant until the next sample, and the last one as constant
	 * until now, then sums value × hours. Example: 100 at 10:00, 0 at 10:30, 200 at 10:45, now
	 * 11:00 gives 100×0.5 + 200×0.25 = 100.
	 */
	public double calculateHistoryValue(ConcurrentHashMap<Long, ArrayList<ChartHistoryModel>> map){
		//return real consumption
		
		final double[] totalPowerConsumption = {0};
		
		// The one-element array lets the lambdas add to the total.
		map.forEach((dpId, dpHistory) -> {

			// Sorts each history list in place, using ChartHistoryModel's own ordering, so the
			// "next sample" below is its successor in that order.
			Collections.sort(dpHistory);

			dpHistory.forEach(actual -> {
				if (actual.getValue() != 0) {
					try {
						// On the last sample, index + 1 runs past the end, and the
						// IndexOutOfBoundsException sends it to the "until now" case.
						ChartHistoryModel nextPointInHistory = dpHistory.get(dpHistory.indexOf(actual) + 1);
						double durationTime = calculateTimeElapsed(getDateFromString(actual.getDate()),
								getDateFromString(nextPointInHistory.getDate()));
						double powerConsumed = calculatePowerConsumed(actual.getValue(), durationTime);
						if(powerConsumed!=-255)
							totalPowerConsumption[0] = totalPowerConsumption[0]+powerConsumed;
					} catch (IndexOutOfBoundsException e) {
						//last point in history lasts until now
						double durationTime = calculateTimeElapsed(getDateFromString(actual.getDate()), new Date());
						
						double powerConsumed = calculatePowerConsumed(actual.getValue(), durationTime);
						
						if(powerConsumed!=-255)
							totalPowerConsumption[0] = totalPowerConsumption[0]+powerConsumed;
					}
				}
			});					
		});
		
		return totalPowerConsumption[0];
	}

	/*
	getDataPoint history values for the last hour 
	*/
	private ConcurrentHashMap<Long, ArrayList<ChartHistoryModel>> getLastHourHistoryDataPoints(
			List<DataPoint> dpsList,Date startTime) {

		Calendar cal = Calendar.getInstance();
		Date start;
		if(startTime==null) {
			// A null startTime, which execute always passes, gives a window from one hour ago
			// until now.
			cal.add(Calendar.HOUR, -1);//calculate startTime
			start = cal.getTime();
		}else {
			start = startTime;
		}
		HashMap<String, Date> rangeMap = new HashMap<>();
		rangeMap.put("start", start);
		rangeMap.put("end", new Date());
		
		DPHistoryDBController dphdbc = new DPHistoryDBController(dpsList,rangeMap,0);

		return dphdbc.buildChartData();
		
	}

	/**
	 * history values of a single data point, or null if there are none
	 * **/
	private List<Double> findChartDataValues(DataPoint dp,Date startTime){
		List<DataPoint> dpList = new ArrayList<>();
		dpList.add(dp);

		ConcurrentHashMap<Long, ArrayList<ChartHistoryModel>> chartDataMap = getLastHourHistoryDataPoints(dpList,startTime);
		
		long id = dp.getId();
		
		if (chartDataMap != null && chartDataMap.get(id) != null) {
			ArrayList<ChartHistoryModel> valuesList = chartDataMap.get(id);
			List<Double> values = valuesList.stream().map(x->x.getValue()).collect(Collectors.toList());
			return values;
		}
		
		return null;
	}

	/**
	 * power consumption of a building for the last hour
	 */
	public double calculatePowerConsumption(long buildingID, Date startTime) {

		// Stays -255 when the model tree or the building can't be found.
		double totalValue = -255;

		SmartOfficeNode root = SmartOfficeModelController.getSmartOfficeModelController().getRoot();
		
		if (root == null || root.getChildren() == null || root.getChildren().isEmpty()) {
			return totalValue;
		}

		List<SmartOfficeNode> locations = root.getChildren();

		if (locations == null || locations.isEmpty()) {
			return totalValue;
		}

		List<SmartOfficeNode> buildings = new ArrayList<>();
		// Buildings are the root's grandchildren; a location whose children list is null makes
		// addAll throw, and execute logs it.
		locations.forEach(location -> buildings.addAll(location.getChildren()));

		SmartOfficeNode building = buildings.stream().filter(b -> b.getId() == buildingID).findAny().orElse(null);

		if (building == null || !(building instanceof BuildingNode)) {
			return totalValue;
		}

		BuildingNode bNode = (BuildingNode) building;

		List<Integer> nodesIds = new ArrayList<>();
		// nodesIds starts empty, is passed to getChildsIds, and then filters both data point
		// queries below.
		SmartOfficeModelController.getSmartOfficeModelController().getChildsIds(bNode, nodesIds);
		
		List<DataPoint> dpsElecPowerHistory = SmartOfficeModelController.getSmartOfficeModelController()
				.getDataPointsAssignedToSmartOfficeNodesSpecificClass(nodesIds,DataPointClass.DataPointClassName.ElectricalPower );

		ConcurrentHashMap<Long, ArrayList<ChartHistoryModel>> chartDataMap = getLastHourHistoryDataPoints(dpsElecPowerHistory,startTime);
		
		//power consumption dps
		List<DataPoint> dpsPowerConsHistory = SmartOfficeModelController.getSmartOfficeModelController()
				.getDataPointsAssignedToSmartOfficeNodesSpecificClass(nodesIds,
						DataPointClass.DataPointClassName.PowerConsumption);
		List<Double> values = new ArrayList<Double>();
		// Each PowerConsumption data point adds one value, the average of its own samples.
		dpsPowerConsHistory.stream().forEach(dp->{
			List<Double> v = findChartDataValues(dp,startTime);
			if(v!=null) {
				DoubleSummaryStatistics stats1 = v.stream().mapToDouble((x) -> x).summaryStatistics();
				values.add(stats1.getAverage());
			}
		});
		
		// Averages the per-point averages, so averages 15 and 30 give 22.5; with no points,
		// getAverage returns 0.0.
		DoubleSummaryStatistics stats = values.stream().mapToDouble((x) -> x).summaryStatistics();
		
		// Adds the ElectricalPower energy integral to that average.
		totalValue = calculateHistoryValue(chartDataMap)+stats.getAverage();
		
		return totalValue;
	}

	/**
	 * Uses the same building lookup as calculatePowerConsumption, but returns an empty list where
	 * that method returns -255. Pools the raw samples of every ElectricalPower point in the
	 * building.
	 */
	public List<Double> findElectricalPowerValues(long buildingID, Date startTime) {
		
		List<Double> values = new ArrayList<Double>();

		SmartOfficeNode root = SmartOfficeModelController.getSmartOfficeModelController().getRoot();
		
		if (root == null || root.getChildren() == null || root.getChildren().isEmpty()) {
			return values;
		}

		List<SmartOfficeNode> locations = root.getChildren();

		if (locations == null || locations.isEmpty()) {
			return values;
		}

		List<SmartOfficeNode> buildings = new ArrayList<>();
		locations.forEach(location -> buildings.addAll(location.getChildren()));

		SmartOfficeNode building = buildings.stream().filter(b -> b.getId() == buildingID).findAny().orElse(null);

		if (building == null || !(building instanceof BuildingNode)) {
			return values;
		}

		BuildingNode bNode = (BuildingNode) building;

		List<Integer> nodesIds = new ArrayList<>();
		SmartOfficeModelController.getSmartOfficeModelController().getChildsIds(bNode, nodesIds);

		List<DataPoint> dpsElecPowerHistory = SmartOfficeModelController.getSmartOfficeModelController()
				.getDataPointsAssignedToSmartOfficeNodesSpecificClass(nodesIds,
						DataPointClass.DataPointClassName.ElectricalPower);
		
		dpsElecPowerHistory.stream().forEach(dp->{
			List<Double> v = findChartDataValues(dp,startTime);
			if(v!=null) {
				values.addAll(v);
			}
		});
			
		return values;
		
	}
	
	/**
	 * Builds the palette's data points from the chart's palette, palette data id and user, keeps
	 * those that findMatchedDps matches against the chart definitions, and pools their samples.
	 */
	private List<Double> findMatchedDatapointsValues(GlobalSummaryChart globalModel, Date startTime){
		
		List<Double> values = new ArrayList<Double>();
		
		DataPointPalletFilter dppf = new DataPointPalletFilter(globalModel.getPallett(), globalModel.getPallettDataId(), globalModel.getUserName());
		
		List<DataPoint> palletDps = dppf.findPalletDps();
		
		List<DataPoint> matchedDps = SmartOfficeModelController.getSmartOfficeModelController().findMatchedDps(palletDps,
				globalModel.getDefinitionsDps());
		
		matchedDps.stream().forEach(dp->{
			List<Double> v = findChartDataValues(dp,startTime);
			if(v!=null) {
				values.addAll(v);
			}
		});
		
		return values;		
	}

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {

		try {
			
			Date startTime = null;

			long globalSummaryChartID = context.getMergedJobDataMap().getLongValue("globalSummaryChartID");

			GlobalSummaryChart globalModel = ChartsEntityController.getChartsController()
					.getGlobalSummaryChartModel(globalSummaryChartID);
			
			// A missing chart model throws here, and the catch at the end logs it.
			boolean isPowerConsumptionPerHours = globalModel.getChartClass()
					.equals(DataPointClass.DataPointClassName.PowerConsumption.toString());
			boolean isElectricalPowerPerHours = globalModel.getChartClass()
					.equals(DataPointClass.DataPointClassName.ElectricalPower.toString());
	
			if (isPowerConsumptionPerHours) {
				
				double powerConsumptionLastHour = calculatePowerConsumption(globalModel.getPallettDataId(),startTime);
				
				// The total stored before, read with a null date; adding this hour's figure keeps
				// a running total.
				double consumptionBefore = GlobalChartHistoryController.getHistoryInstance().getLastValueBeforeDateFromGlobalHistory(globalSummaryChartID,null);
				
				double totalPC = powerConsumptionLastHour+consumptionBefore;
			
				// totalPC is already computed, but it is only stored when a building was found.
				if(powerConsumptionLastHour!=-255) {

					// The hourly figure fills the three slots that the other branches fill with
					// min, max and average.
					GlobalChartHistoryController.getHistoryInstance().insertHistoryValues(globalSummaryChartID,
							powerConsumptionLastHour, powerConsumptionLastHour, powerConsumptionLastHour, totalPC);
					
					//update dashboard power consumption widget
					DashboardsServletController.getInstance().updateEcoDashboardGlobalCharts("GLOBAL_DATA_CALCULATION",DataPointClass.DataPointClassName.PowerConsumption.getName());
				}
				
			} else if (isElectricalPowerPerHours) {
				
				List<Double> values = findElectricalPowerValues(globalModel.getPallettDataId(),startTime);
				
				if(!values.isEmpty()) {	
					// Statistics cover all samples from all data points pooled together, not per
					// point.
					DoubleSummaryStatistics stats = values.stream().mapToDouble((x) -> x).summaryStatistics();
		
					GlobalChartHistoryController.getHistoryInstance().insertHistoryValues(globalSummaryChartID,
							stats.getMin(), stats.getMax(), stats.getAverage(), stats.getSum());	
					//update dashboard electrical power widget
					DashboardsServletController.getInstance().updateEcoDashboardGlobalCharts("GLOBAL_DATA_CALCULATION",DataPointClass.DataPointClassName.ElectricalPower.getName());
				}	
				
			} else {
				// This branch stores history but sends no dashboard update.
				List<Double> values = findMatchedDatapointsValues(globalModel,startTime);
				
				if(!values.isEmpty()) {	
				
					DoubleSummaryStatistics stats = values.stream().mapToDouble((x) -> x).summaryStatistics();

					GlobalChartHistoryController.getHistoryInstance().insertHistoryValues(globalSummaryChartID,
						stats.getMin(), stats.getMax(), stats.getAverage(), stats.getSum());
				}						
			}	
			
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}

	}
	
}
