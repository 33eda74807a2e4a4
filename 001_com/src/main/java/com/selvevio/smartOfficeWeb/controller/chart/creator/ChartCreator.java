/*
 * Builds Jackson JSON chart payloads for a charting front end from data point history. Most
 * methods put the start/end dates in a map under "start" and "end", load history through a history
 * DB controller, sort each series and turn every entry into an {x, y} object. Each series is
 * wrapped in a SingleChart together with display hints (line type, interpolation, color), which
 * are picked from the data point class name. Results are objects or arrays carrying "chartConfig"
 * and "chartProperties" keys, and the shared ObjectMapper field creates the nodes built here.
 */
package com.selvevio.smartOfficeWeb.controller.chart.creator;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.selvevio.client_server.server.restApi.controller.sbm.aec.ChartCategoryItemWrapper;
import com.selvevio.client_server.server.restApi.model.sbm.charts.ChartAggregateOptions;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPoint;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClass;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClass.DataPointClassName;
import com.selvevio.smartOfficeWeb.controller.chart.DPHistoryDBController;
import com.selvevio.smartOfficeWeb.controller.chart.GlobalHistoryDBController;
import com.selvevio.smartOfficeWeb.model.chart.Chart;
import com.selvevio.smartOfficeWeb.model.chart.ChartDataConfig;
import com.selvevio.smartOfficeWeb.model.chart.ChartHistoryModel;
import com.selvevio.smartOfficeWeb.model.chart.SingleChart;
import com.selvevio.smartOfficeWeb.model.chart.global.GlobalChartHistoryModel;
import com.selvevio.smartOfficeWeb.model.chart.global.GlobalSummaryChart;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class ChartCreator {

	/**
	 * Used only as a node factory by every builder method below; it is created once per
	 * ChartCreator.
	 */
	private ObjectMapper mapper;
	/**
	 * Serves as the line type returned by getChartLineType for the listed classes, and as both
	 * chart type and line type for event charts.
	 */
	private final String CHART_TYPE_BAR = "BAR";
	/**
	 * Key of the per-chart settings object (name, grouping, default-options flags) in every chart
	 * object built here.
	 */
	private final String PROPERTY_CHART_CONFIG = "chartConfig";
	/**
	 * Key of the array of SingleChart series objects in every chart object built here.
	 */
	private final String PROPERTY_CHART_PROPERTIES = "chartProperties";
	
	public ChartCreator() {
		this.mapper = new ObjectMapper();
	}
	
	/**
	 * Returns the history series of one data point from the given time onward; any exception is
	 * swallowed and null is returned, so callers must check for null.
	 */
	public ArrayNode createRestChartData(DataPoint dp, Calendar cal) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Builds a SQL condition fragment of the form " AND Entry_time >= 'yyyy-MM-dd
			// HH:mm:ss'" from the calendar time; the same formatted time is also passed separately
			// as the start string.
			String rangeTime = new StringBuilder(" AND Entry_time >= '")
					.append(sdf.format(cal.getTime())).append("'").toString();
			String dateStart = sdf.format(cal.getTime());
			
			// getSingleChartData takes an array of ids and returns a map keyed by id, so the
			// single id is wrapped here and then used again to pick this point's rows out of the
			// result.
			long[] id = { dp.getId() };
			DataPointHistoryCommonController dphcTest = new DataPointHistoryCommonController();
			ConcurrentHashMap<Long, ArrayList<HashMap<String, Object>>> historyChartsDataList = dphcTest
					.getSingleChartData(id, rangeTime, dateStart);

			HistoryChartsJsonCreator hcjc = new HistoryChartsJsonCreator();
			ArrayNode arrayChart = hcjc.getSingleRestData(historyChartsDataList.get(id[0]));
			
			return arrayChart;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Emits one chart object per saved Chart: its settings, one series per configured data point
	 * that still exists in the model, and the resolved points under "checkedList". One history
	 * query is made per chart.
	 */
	public ArrayNode createMultipleRestCustomChartData(Date start, Date end, int interval, final List<Chart> cList) {
		HashMap<String, Date> rangeMap = new HashMap<String, Date>();
		rangeMap.put("start", start);
		rangeMap.put("end", end);
		
		ArrayNode jsonArrayBuilder = this.mapper.createArrayNode();
		SmartOfficeNode root = SmartOfficeModelController.getSmartOfficeModelController().getRoot();

		for (Chart chart : cList) {	
			ObjectNode chartConfigBuilder = this.mapper.createObjectNode();
			chartConfigBuilder.put("groupAxisByAttribute", chart.getGroupAxisByAttribute());
			chartConfigBuilder.put("useDefaultChartOptions", chart.getUseDefaultChartOptions());
			chartConfigBuilder.put("name", chart.getName());
			chartConfigBuilder.put("chartType", chart.getChartType());
			chartConfigBuilder.put("chartGroup", chart.getGroupID());
			ArrayNode chartArrayBuilder = mapper.createArrayNode();
						
			// Resolves each configured id against the model root; ids with no matching data point
			// map to null and are filtered out, so only existing points are queried.
			List<DataPoint> dpList = chart.getChartDataConfig().stream()
				.map(cdc ->	{ 
					DataPoint dpp = root.getDataPointById(cdc.getId());
					if (dpp != null) {
						return dpp;
					}else 
						return null;
				})
				.filter(Objects::nonNull)
				.collect(Collectors.toList());
			
			DPHistoryDBController dphdbc =  new DPHistoryDBController(dpList, rangeMap, interval);
			ConcurrentHashMap<Long, ArrayList<ChartHistoryModel>> chartDataMap = dphdbc.buildChartData();
						
			// Loops over the saved configs rather than dpList, so each series takes its chart
			// type, line type, interpolation and color from its own config instead of the
			// class-based defaults.
			for (ChartDataConfig chartDataConfig : chart.getChartDataConfig()) {
				ArrayList<ChartHistoryModel> map = chartDataMap.get(chartDataConfig.getId());
				final DataPoint temporaryDP = root.getDataPointById(chartDataConfig.getId());
				// Configs whose data point has disappeared from the model are skipped, so no
				// series is emitted for them.
				if (temporaryDP == null) {
					continue;
				}
				ArrayNode dataMapArray = mapper.createArrayNode();
				// A point with no history rows still gets a series; its data array simply stays
				// empty.
				if (map != null) {
					// Sorts the list in place by ChartHistoryModel's natural order before the
					// points are written out.
					Collections.sort(map);
					for (ChartHistoryModel dpChartMap : map) {
						ObjectNode jsonMapObject = mapper.createObjectNode();																		
						jsonMapObject.put("x", dpChartMap.getDate()).put("y", dpChartMap.getValue());
						dataMapArray.add(jsonMapObject);
					}
				}
				
				// The series id is the config id turned into text, not the data point id, which is
				// passed separately as dpID.
				String id = new StringBuilder().append(chartDataConfig.getChartDataConfigID()).toString();
				long dpID = chartDataConfig.getId();
				final DataPointClassName dpClassNameDp = temporaryDP.getDataPointClassName();
				// Falls back to the name of the Other class when the point has no class, so the
				// label never shows "null" for the class.
				final String dpClassName = dpClassNameDp != null ? dpClassNameDp.getName() : DataPointClassName.Other.getName();
				// For a point named "T1" of class "Temperature" this gives "T1 [Temperature]".
				final String name = new StringBuilder(String.valueOf(temporaryDP.getName())).append(" [").append(dpClassName)
						.append("]").toString();
				final String location = temporaryDP.getContextPath();
				final String chartType = chartDataConfig.getChartType();
				final String lineType = chartDataConfig.getLineType();
				final String interpolation = chartDataConfig.getInterpolation();
				final String color = chartDataConfig.getColor();
				final String unit = temporaryDP.getUnit();
				
				final SingleChart sc = new SingleChart(id, name, location, dpClassName, chartType,
								lineType, interpolation, unit, color, dpID, dataMapArray);
				chartArrayBuilder.add(sc.getAsJsonObjectBuilder());						
			}				
			ArrayNode checkedList = mapper.createArrayNode(); 					
			dpList.forEach(dp -> checkedList.add(dp.getAsJsonNodeObject(mapper)));
			
			ObjectNode chartDataBuilder = mapper.createObjectNode();
			chartDataBuilder.put("id", chart.getChartID());
			chartDataBuilder.set(PROPERTY_CHART_PROPERTIES, chartArrayBuilder);
			chartDataBuilder.set(PROPERTY_CHART_CONFIG, chartConfigBuilder);
			chartDataBuilder.set("checkedList", checkedList);
			
			jsonArrayBuilder.add(chartDataBuilder);
		}
		return jsonArrayBuilder;
	}
	
	/**
	 * Emits one chart object with exactly one series per global summary chart, loading that
	 * chart's aggregated history by its ID; aggregateOption chooses which aggregate becomes y.
	 */
	public ArrayNode createRestGlobalSummaryChartData(Date start, Date end, List<GlobalSummaryChart> cList, ChartAggregateOptions aggregateOption) {
		HashMap<String, Date> rangeMap = new HashMap<String, Date>();
		rangeMap.put("start", start);
		rangeMap.put("end", end);
		
		ArrayNode jsonArrayBuilder = mapper.createArrayNode();
		
		for (GlobalSummaryChart chart : cList) {	
			ObjectNode chartDataBuilder = mapper.createObjectNode();
			ObjectNode chartConfigBuilder = mapper.createObjectNode();
			chartConfigBuilder.put("name", chart.getName());
			ArrayNode chartArrayBuilder = mapper.createArrayNode();
			
			GlobalHistoryDBController dphdbc =  new GlobalHistoryDBController(rangeMap);
			ArrayList<GlobalChartHistoryModel> chartDataMap = dphdbc.buildChartGlobalData(chart.getGlobalSummaryChartID());
			Collections.sort(chartDataMap);
			ArrayNode dataMapArray = mapper.createArrayNode();
			
			String dpClassName = chart.getChartClass();
			// A per-chart copy, declared inside the loop, so the PowerConsumption override below
			// affects only this chart and is reset for the next one.
			ChartAggregateOptions aggregateOptionTemporary = aggregateOption;
			for (GlobalChartHistoryModel dpChartMap : chartDataMap) {
				ObjectNode jsonMapObject = mapper.createObjectNode();							
				
				// power consumption is always summed up
				if (dpClassName.equals("PowerConsumption")) {
					aggregateOptionTemporary = ChartAggregateOptions.SUM_VALUE;
				}
				// For example, with AVG_VALUE on a "Temperature" chart y is the average, but a
				// "PowerConsumption" chart always plots the sum; unmatched options also use the
				// average.
				switch (aggregateOptionTemporary) {
					case MIN_VALUE:
						jsonMapObject.put("x", dpChartMap.getDate()).put("y", dpChartMap.getMinValue());
						break;
					case MAX_VALUE:
						jsonMapObject.put("x", dpChartMap.getDate()).put("y", dpChartMap.getMaxValue());
						break;
					case AVG_VALUE:
						jsonMapObject.put("x", dpChartMap.getDate()).put("y", dpChartMap.getAvgValue());
						break;
					case SUM_VALUE:
						jsonMapObject.put("x", dpChartMap.getDate()).put("y", dpChartMap.getSumValue());
						break;
					default:
						jsonMapObject.put("x", dpChartMap.getDate()).put("y", dpChartMap.getAvgValue());
						break;
				}
				
				dataMapArray.add(jsonMapObject);
			}
			
			// Unlike the per-point methods, location is empty and the display hints come only from
			// the chart's class string.
			final String id = new StringBuilder().append(chart.getGlobalSummaryChartID()).toString();
			final String name = chart.getName();
			final String location = "";
			final String chartType = "CUSTOM";
			final String lineType = getChartLineType(dpClassName);
			final String interpolation = getChartInterpolationType(dpClassName);
			final String color = getColorByDPClassName(dpClassName);
			final List<DataPointClass> dpClasses = SmartOfficeModelController.getSmartOfficeModelController().getDataPointClasses();
			// Finds the model's DataPointClass with the same class name string; the first match
			// supplies the unit.
			final List<DataPointClass> dpClassFoundList = dpClasses.stream().filter(dpc -> dpc.getClassNameString().equals(dpClassName)).collect(Collectors.toList());
			final DataPointClass dpClass = dpClassFoundList != null && !dpClassFoundList.isEmpty() ? dpClassFoundList.get(0) : null;			
			// Power consumption units get "h" appended (a unit of "kW" becomes "kWh"); if no class
			// matches, the unit is an empty string.
			final String unit = dpClass != null ? dpClass.getClassNameString().equals(DataPointClassName.PowerConsumption.toString()) ? new StringBuilder(String.valueOf(dpClass.getUnit())).append("h").toString() : dpClass.getUnit() : "";
			
			final SingleChart sc = new SingleChart(id, name, location, dpClassName, chartType,
							lineType, interpolation, unit, color, chart.getGlobalSummaryChartID(), dataMapArray);
			
			chartArrayBuilder.add(sc.getAsJsonObjectBuilder());
			chartDataBuilder.put("id", chart.getGlobalSummaryChartID());
			chartDataBuilder.set(PROPERTY_CHART_PROPERTIES, chartArrayBuilder);
			chartDataBuilder.set(PROPERTY_CHART_CONFIG, chartConfigBuilder);
			// Embeds the whole global chart object so the client receives its stored settings
			// along with the data.
			chartDataBuilder.set("globalChartObject", chart.getAsJsonNode(this.mapper));
			
			jsonArrayBuilder.add(chartDataBuilder);
		}
		return jsonArrayBuilder;
	}
	
	/**
	 * Builds a single chart with one series per data point that has history; points without
	 * history rows are left out, and the chart name is filled only when exactly one point is
	 * given.
	 */
	public ObjectNode createMultiLineSingleChart(Date start, Date end, int interval, final List<DataPoint> iList) {
		HashMap<String, Date> rangeMap = new HashMap<String, Date>();
		rangeMap.put("start", start);
		rangeMap.put("end", end);
		
		ObjectNode chartConfigBuilder = this.mapper.createObjectNode();
		chartConfigBuilder.put("groupAxisByAttribute", true);
		chartConfigBuilder.put("useDefaultChartOptions", true);
		
		String chartName = "";
		if (iList != null && iList.size() == 1) {
			// With one point named "T1" of class "Temperature" the chart is named "T1
			// [Temperature]"; for several points the name stays empty.
			chartName = new StringBuilder(String.valueOf(iList.get(0).getName())).append(" [").append(iList.get(0).getDataPointClassName().getName()).append("]").toString();
		}
		
		chartConfigBuilder.put("name", chartName);
		ArrayNode chartArrayBuilder = mapper.createArrayNode();
				
		List<DataPoint> dpList = iList;
		// An empty list skips the history query, and the result has an empty properties array.
		if (!dpList.isEmpty()) {
			DPHistoryDBController dphdbc =  new DPHistoryDBController(dpList, rangeMap, interval);
			ConcurrentHashMap<Long, ArrayList<ChartHistoryModel>> chartDataMap = dphdbc.buildChartData();
					
			for (DataPoint dp : dpList) {
				ArrayList<ChartHistoryModel> map = chartDataMap.get(dp.getId());
				if (map != null) {
					Collections.sort(map);
					ArrayNode dataMapArray = mapper.createArrayNode();					
					for (ChartHistoryModel dpChartMap : map) {
						ObjectNode jsonMapObject = mapper.createObjectNode();							
						jsonMapObject.put("x", dpChartMap.getDate()).put("y", dpChartMap.getValue());
						dataMapArray.add(jsonMapObject);
					}					
					// Here the series id is the data point id as text.
					final String id = new StringBuilder().append(dp.getId()).toString();
					final long dpID = dp.getId();				
					final String dpClassName = dp.getDataPointClassName().getName();					
					final String name = new StringBuilder(String.valueOf(dp.getName())).append(" [").append(dpClassName)
							.append("]").toString();
					final String location = dp.getContextPath();
					final String chartType = "CUSTOM";
					final String lineType = getChartLineType(dpClassName);
					final String interpolation = getChartInterpolationType(dpClassName);
					final String color = getColorByDPClassName(dpClassName);
					final String unit = dp.getUnit();
					
					final SingleChart sc = new SingleChart(id, name, location, dpClassName, chartType,
									lineType, interpolation, unit, color, dpID, dataMapArray);			
					chartArrayBuilder.add(sc.getAsJsonObjectBuilder());
				}
			}
		}
		
		ObjectNode chartDataBuilder = mapper.createObjectNode();
		chartDataBuilder.set(PROPERTY_CHART_PROPERTIES, chartArrayBuilder);
		chartDataBuilder.set(PROPERTY_CHART_CONFIG, chartConfigBuilder);
		return chartDataBuilder;
	}

	/**
	 * Builds one chart object per data point from a single history query covering all of them;
	 * exceptions are logged and null is returned instead of a partial array.
	 */
	public ArrayNode createMultipleRestChartData(Date start, Date end, int interval, final List<DataPoint> dpList, final boolean isShowAllCharts) {
			
		try {
			HashMap<String, Date> rangeMap = new HashMap<String, Date>();
			rangeMap.put("start", start);
			rangeMap.put("end", end);
			
			DPHistoryDBController dphdbc =  new DPHistoryDBController(dpList, rangeMap, interval);
			ConcurrentHashMap<Long, ArrayList<ChartHistoryModel>> chartDataMap = dphdbc.buildChartData();
					
			ArrayNode jsonArrayBuilder = mapper.createArrayNode();
			for (DataPoint dp : dpList) {
				ObjectNode chartDataBuilder = mapper.createObjectNode();
				ObjectNode chartConfigBuilder = mapper.createObjectNode();
				
				final String dpClassName = dp.getDataPointClassName().getName();
				final String name = new StringBuilder(String.valueOf(dp.getName())).append(" [").append(dpClassName)
						.append("]").toString();
				final String location = dp.getContextPath();				
				// The chart id joins the label and the point id, e.g. "T1 [Temperature]" and 42
				// give "T1 [Temperature]42".
				final String id = new StringBuilder().append(name).append(dp.getId()).toString();
				final long dpID = dp.getId();
				
				ArrayList<ChartHistoryModel> map = chartDataMap.get(dp.getId());
				// Points with history get one series built from class-based display hints.
				if (map != null) {
					Collections.sort(map);
					ArrayNode dataMapArray = mapper.createArrayNode();
					
					for (ChartHistoryModel dpChartMap : map) {
						ObjectNode jsonMapObject = mapper.createObjectNode();																		
						jsonMapObject.put("x", dpChartMap.getDate()).put("y", dpChartMap.getValue());
						dataMapArray.add(jsonMapObject);
					}					
				
					final String chartType = "CUSTOM";
					final String lineType = getChartLineType(dpClassName);
					final String interpolation = getChartInterpolationType(dpClassName);
					final String color = getColorByDPClassName(dpClassName);
					final String unit = dp.getUnit();
					
					final SingleChart sc = new SingleChart(id, name, location, dpClassName, chartType,
									lineType, interpolation, unit, color, dpID, dataMapArray);
					
					ArrayNode propertiesDataArray = mapper.createArrayNode();
					propertiesDataArray.add(sc.getAsJsonObjectBuilder());
				
					chartConfigBuilder.put("groupAxisByAttribute", false);
					chartConfigBuilder.put("useDefaultChartOptions", true);
					chartConfigBuilder.put("name", name);
					chartConfigBuilder.put("location", location);
					
					chartDataBuilder.put("id", id);
					chartDataBuilder.put("dpID", dpID);					
					chartDataBuilder.set(PROPERTY_CHART_PROPERTIES, propertiesDataArray);
					chartDataBuilder.set(PROPERTY_CHART_CONFIG, chartConfigBuilder);					
					
					jsonArrayBuilder.add(chartDataBuilder);
				}else {
					chartConfigBuilder.put("groupAxisByAttribute", false);
					chartConfigBuilder.put("useDefaultChartOptions", true);
					chartConfigBuilder.put("name", name);
					chartConfigBuilder.put("location", location);
					chartDataBuilder.put("id", id);
					chartDataBuilder.put("dpID", dpID);	

					chartDataBuilder.set(PROPERTY_CHART_CONFIG, chartConfigBuilder);
					jsonArrayBuilder.add(chartDataBuilder);
				}				
			}
			return jsonArrayBuilder;
		}catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		return null;
	}
	
	/**
	 * Matches the class name exactly and case-sensitively against the two lists; any other name,
	 * including classes such as "Temperature", gets the default color.
	 */
	public String getColorByDPClassName(String dpClassName) {
		String[] redColorAttributes = { "VALVE_WARM", "HEATING_VALVE", "HEATING_RETURN_TEMP"};
		String[] blueColorAttributes = { "VALVE_COLD", "COOLING_VALVE", "COOLING_RETURN_TEMP"};
		
		if (Arrays.asList(redColorAttributes).contains(dpClassName)) {
			return "#EA3546";
		}
		if (Arrays.asList(blueColorAttributes).contains(dpClassName)) {
			return "#03A9F4";
		}
		return "#4ECDC4";
	}
	
	/**
	 * Names in the bar list give "BAR"; every other name, listed or not, ends up as "TIME SERIES".
	 */
	public String getChartLineType(String dpClassName) {
		String[] barAttributes = { "ValveState", "MotionDetected", "TreeSaving", "ONOFF_SWITCH_ACTOR", "SETPOINT", "DoorState", "WindowState"};
		String[] areaAttributes = {};
		String[] lineAttributes = { "LightBrightness", "LightStatus", "Co2Content", "ValvePosition",
									"WallMoisture", "ElectricalCurrent", "ElectricalPower", "FanState", "Temperature"};
			
		if (Arrays.asList(barAttributes).contains(dpClassName)) {
			return this.CHART_TYPE_BAR;
		}
		
		if (Arrays.asList(areaAttributes).contains(dpClassName)) {
			return "AREA";
		}
		
		if (Arrays.asList(lineAttributes).contains(dpClassName)) {
			return "TIME SERIES";
		}
		return "TIME SERIES";
	}
	
	/**
	 * Checks run in order step, smooth, straight with exact string matches; "Co2Content" and
	 * "ValvePosition" give "straight", and anything unmatched falls back to "smooth".
	 */
	public String getChartInterpolationType(String dpClassName) {
		String[] stepAttirbutes = {""};
		String[] smoothAttributes = {"LightBrightness", "WallMoisture", "ElectricalPower", "RoomStatus", "FanState", "Temperature"};
		String[] straightAttributes = {"Co2Content", "ValvePosition"};
				
		if (Arrays.asList(stepAttirbutes).contains(dpClassName)) {
			return "stepline";
		}
		
		if (Arrays.asList(smoothAttributes).contains(dpClassName)) {
			return "smooth";
		}
		
		if (Arrays.asList(straightAttributes).contains(dpClassName)) {
			return "straight";
		}
		return "smooth";
	}
	
	/**
	 * Builds the settings object used under the chartConfig key; its field names match the ones
	 * the other builders write inline.
	 */
	public ObjectNode createChartConfig(String chartType, String chartLabel, boolean groupAxisByAttribute, boolean useDefaultChartOptions) {
		ObjectNode chartConfigBuilder = mapper.createObjectNode();
		chartConfigBuilder.put("useDefaultChartOptions", useDefaultChartOptions);	
		chartConfigBuilder.put("groupAxisByAttribute", groupAxisByAttribute);		
		chartConfigBuilder.put("chartType", chartType);
		chartConfigBuilder.put("name", chartLabel);
		return chartConfigBuilder;
	}
	
	/**
	 * Turns each category's history into one series; the ConcurrentHashMap iteration order is not
	 * fixed, so series order can differ between calls.
	 */
	public ArrayNode createArrayProperties(final String chartType, ConcurrentHashMap<ChartCategoryItemWrapper, List<ChartHistoryModel>> chartsData) {
		ArrayNode propertiesDataArray = mapper.createArrayNode();			
		chartsData.forEach((singleBar, historyData) -> {
			List<ChartHistoryModel> chartData = historyData;
			// Sorts the caller's lists in place, so the passed-in map's contents are reordered as
			// a side effect.
			Collections.sort(chartData);
			ArrayNode dataMapArray = mapper.createArrayNode();
			for (ChartHistoryModel dpChartMap : chartData) {
				ObjectNode jsonMapObject = mapper.createObjectNode();																		
				jsonMapObject.put("x", dpChartMap.getDate()).put("y", dpChartMap.getValue());
				dataMapArray.add(jsonMapObject);
			}
			
			// Always uses the Temperature class, which is in the smooth list, so every series here
			// gets "smooth".
			final String interpolation = getChartInterpolationType(DataPointClassName.Temperature.name());
			
			// Placeholder id, location, class "Amount", an empty unit and dpID -1 are used because
			// these series belong to categories, not data points; chartType also serves as the
			// line type.
			final SingleChart sc = new SingleChart("id", singleBar.getChartLineName(), "location", "Amount", chartType,
							chartType, interpolation, "", singleBar.getChartLineColor(), -1L, dataMapArray);

			propertiesDataArray.add(sc.getAsJsonObjectBuilder());
		});
		return propertiesDataArray;
	}
	
	/**
	 * Wraps all category series into one bar chart inside a one-element array; a null map gives
	 * null, and exceptions are logged and also give null.
	 */
	public ArrayNode createEventsCharts(String chartLabel, ConcurrentHashMap<ChartCategoryItemWrapper, List<ChartHistoryModel>> chartsData, int interval) {
		try {					
			ArrayNode jsonArrayBuilder = mapper.createArrayNode();
			
			ObjectNode chartDataBuilder = mapper.createObjectNode();
			
			if (chartsData == null) {
				return null;
			}
			
			chartDataBuilder.set(PROPERTY_CHART_CONFIG, createChartConfig(this.CHART_TYPE_BAR, chartLabel, true, true));
			chartDataBuilder.set(PROPERTY_CHART_PROPERTIES, createArrayProperties(this.CHART_TYPE_BAR, chartsData));
			jsonArrayBuilder.add(chartDataBuilder);
			
			return jsonArrayBuilder;
		}catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		return null;	
	}
	
}
