/*
 * Turns a period and a chart type into named time series and shows them as one chart page. Each
 * series comes from read(), which lets HistoryDBController fill records of two numbers per time
 * for a set of rooms and keeps the first divided by the second. generateDBData groups the rooms as
 * the chart type asks, calls read() once per series and hands the series to
 * StatisticDataPageGenerator, whose page it writes into the browser.
 */
package com.selvevio.smartOffice.helpers;

import com.selvevio.smartOffice.controller.smartStatistics.HistoryDBController;
import com.selvevio.smartOffice.model.smartOfficeModel.BuildingNode;
import com.selvevio.smartOffice.model.smartOfficeModel.FloorNode;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;
import com.selvevio.smartOffice.model.smartStatistics.HistoryDetail;
import com.selvevio.smartOffice.views.smartStatistics.SmartStatisticsView.ChartType;
import com.selvevio.smartOffice.views.smartStatistics.SmartStatisticsView.DataOperation;
import com.selvevio.smartOffice.views.smartStatistics.SmartStatisticsView.Period;

import java.sql.Connection;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import org.eclipse.swt.browser.Browser;

/**
 * Reads the chart data of one history for the statistics view and shows it in the browser.
 */
public final class StatisticHistoryHelper {

	private StatisticHistoryHelper() {
	}

	/**
	 * The picture shown beside a history, after its unit.
	 */
	public static String getUnitImage(String unitValue) {
		// Exact, case-sensitive match, so "kw" falls through to chart_line.png.
		if ("W".equals(unitValue) || "kW".equals(unitValue))
			return "lightning.png";
		if ("°C".equals(unitValue))
			return "temperature.png";
		if ("bri".equals(unitValue))
			return "light_bulb.png";
		return "chart_line.png";
	}

	/**
	 * Shows the history of the rooms over the period as the chart type asks: all rooms in one
	 * line (SUMMARY), this and the previous period (CF_PERIODS), one line per room, floor or
	 * building (CF_PER_*). CF_WITH_OTHER sets the average of the rooms against each room. Returns
	 * false when there is no data to show.
	 */
	public static boolean generateDBData(Connection conn, Browser browser, String historyName, HashMap<SmartOfficeNode, HistoryDetail> roomsHistory,
			Period period, ChartType chartType, SmartOfficeNode selectedNode, LinkedList<Period> listPeriod, LinkedList<ChartType> listChartType) {
		// Returns before anything is read or shown in the browser.
		if (conn == null || roomsHistory == null || roomsHistory.isEmpty())
			return false;
		// Whichever entry the HashMap yields first; its unit decides the operation and the unit on
		// the chart for every room.
		HistoryDetail first = roomsHistory.values().iterator().next();
		// Only exactly "W" is summed over rooms; every other unit, "kW" included, is averaged.
		DataOperation operation = "W".equals(first.getUnitValue()) ? DataOperation.SUM : DataOperation.AVG;
		LocalDateTime now = LocalDateTime.now();
		LocalDateTime start = getStart(period, now);
		// The two shortest periods read hourly records, all others daily ones.
		boolean hourly = period == Period.L24H || period == Period.L7D;

		LinkedHashMap<String, LinkedHashMap<LocalDateTime, Float>> series = new LinkedHashMap<>();
		switch (chartType) {
		case CF_PERIODS: {
			series.put(historyName, read(conn, roomsHistory, start, hourly, operation, null));
			// The previous window has the same length and ends at start; its times are moved
			// forward by that length so both lines overlay.
			java.time.Duration length = java.time.Duration.between(start, now);
			// end = start drops records at or after start, which belong to the current series.
			LinkedHashMap<LocalDateTime, Float> previous = read(conn, roomsHistory, start.minus(length), hourly, operation, start);
			LinkedHashMap<LocalDateTime, Float> shifted = new LinkedHashMap<>();
			previous.forEach((time, value) -> shifted.put(time.plus(length), value));
			series.put(historyName + " -1", shifted);
			break;
		}
		case CF_PER_ROOMS:
		case CF_PER_FLOORS:
		case CF_PER_BUILDINGS:
		case CF_WITH_OTHER: {
			if (chartType == ChartType.CF_WITH_OTHER)
				series.put(historyName, read(conn, roomsHistory, start, hourly, DataOperation.AVG, null));
			LinkedHashMap<SmartOfficeNode, HashMap<SmartOfficeNode, HistoryDetail>> groups = new LinkedHashMap<>();
			for (Map.Entry<SmartOfficeNode, HistoryDetail> room : roomsHistory.entrySet()) {
				SmartOfficeNode group = room.getKey();
				// ancestor() starts with the room itself; a room without a floor or building above
				// it is grouped under null and labelled "?".
				if (chartType == ChartType.CF_PER_FLOORS)
					group = ancestor(room.getKey(), FloorNode.class);
				else if (chartType == ChartType.CF_PER_BUILDINGS)
					group = ancestor(room.getKey(), BuildingNode.class);
				// The LinkedHashMap keeps groups in the order first met while iterating
				// roomsHistory.
				groups.computeIfAbsent(group, key -> new HashMap<>()).put(room.getKey(), room.getValue());
			}
			for (Map.Entry<SmartOfficeNode, HashMap<SmartOfficeNode, HistoryDetail>> group : groups.entrySet())
				series.put(group.getKey() != null ? group.getKey().getLabel() : "?", read(conn, group.getValue(), start, hourly, operation, null));
			break;
		}
		default:
			// SUMMARY and every other chart type: one line for all rooms.
			series.put(historyName, read(conn, roomsHistory, start, hourly, operation, null));
		}

		// If every series is empty the browser is left untouched and false is returned.
		boolean anyData = series.values().stream().anyMatch(values -> !values.isEmpty());
		if (!anyData)
			return false;
		browser.setText(StatisticDataPageGenerator.getInstance().getChartPage(
				(selectedNode != null ? selectedNode.getLabel() + ": " : "") + historyName, first.getUnitValue(), series, period, chartType, listPeriod, listChartType));
		return true;
	}

	private static LocalDateTime getStart(Period period, LocalDateTime now) {
		switch (period) {
		case L24H:
			return now.minusHours(24);
		case L7D:
			return now.minusDays(7);
		case L30D:
			return now.minusDays(30);
		case L90D:
			return now.minusDays(90);
		case LYEAR:
			return now.minusYears(1);
		default:
			// Any other period reads everything from 1970 on.
			return LocalDateTime.of(1970, 1, 1, 0, 0);
		}
	}

	/**
	 * The averages (sum / samples) of the records from start on, before end when given.
	 */
	private static LinkedHashMap<LocalDateTime, Float> read(Connection conn, HashMap<SmartOfficeNode, HistoryDetail> rooms, LocalDateTime start,
			boolean hourly, DataOperation operation, LocalDateTime end) {
		LinkedHashMap<LocalDateTime, Float[]> records = new LinkedHashMap<>();
		if (hourly)
			HistoryDBController.selectHourlyDataProcessed(conn, rooms, records, start, operation);
		else
			HistoryDBController.selectDailyDataProcessed(conn, rooms, records, start, operation);
		LinkedHashMap<LocalDateTime, Float> values = new LinkedHashMap<>();
		for (Map.Entry<LocalDateTime, Float[]> record : records.entrySet()) {
			// end is exclusive.
			if (end != null && !record.getKey().isBefore(end))
				continue;
			// Records with fewer than one sample are skipped, avoiding division by zero; a record
			// [42, 3] gives 14.
			if (record.getValue()[1] >= 1f)
				values.put(record.getKey(), record.getValue()[0] / record.getValue()[1]);
		}
		return values;
	}

	private static SmartOfficeNode ancestor(SmartOfficeNode node, Class<?> type) {
		// Starts with the node itself, so a FloorNode is its own floor.
		for (SmartOfficeNode parent = node; parent != null; parent = parent.getParent()) {
			if (type.isInstance(parent))
				return parent;
		}
		return null;
	}
}
