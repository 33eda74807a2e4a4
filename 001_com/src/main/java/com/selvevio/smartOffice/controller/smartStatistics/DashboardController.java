package com.selvevio.smartOffice.controller.smartStatistics;

import com.selvevio.smartOffice.model.smartOfficeModel.BuildingNode;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;
import com.selvevio.smartOffice.model.smartStatistics.HistoryDashboardDetail;
import com.selvevio.smartOffice.model.smartStatistics.HistoryDetail;
import com.selvevio.smartOffice.model.smartStatistics.configuration.BuildingConfig;
import com.selvevio.smartOffice.views.smartStatistics.SmartStatisticsView;
import com.selvevio.smartOffice.views.smartStatistics.webPages.DashBoardPage;

import java.sql.Connection;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The statistics dashboard of a node: for every history its rooms have in common, the figures
 * over all rooms below the node. Powers (unit W) are summed over the rooms, other values
 * averaged.
 */
public class DashboardController {

	private final Connection connection;
	private final SmartOfficeNode selectedNode;
	private final LinkedList<HistoryDashboardDetail> dashboardList = new LinkedList<>();
	private final HashMap<String, HashMap<SmartOfficeNode, HistoryDetail>> historyNodes = new HashMap<>();
	private final BuildingConfig buildingConfig;

	/**
	 * The connection is used only while createDashboard runs; the building settings are read
	 * here.
	 */
	public DashboardController(Connection connection, SmartOfficeNode selectedNode) {
		this.connection = connection;
		this.selectedNode = selectedNode;
		this.buildingConfig = new BuildingConfig(selectedNode);
		// Settings are read only for a building; for other nodes the parameter map stays empty.
		if (isBuildingDashboard())
			NodeConfigController.getConfigParameters(connection, buildingConfig);
	}

	public SmartOfficeNode getSelectedNode() {
		return selectedNode;
	}

	public boolean isBuildingDashboard() {
		return selectedNode instanceof BuildingNode;
	}

	/**
	 * The settings of the selected building; without stored settings (or for other nodes) the
	 * parameter map is empty.
	 */
	public BuildingConfig getBuildingConfig() {
		return buildingConfig;
	}

	public LinkedList<HistoryDashboardDetail> getDashboardList() {
		return dashboardList;
	}

	/**
	 * The rooms logging this history with their history detail, or null for an unknown name.
	 */
	public HashMap<SmartOfficeNode, HistoryDetail> getHistoryNodes(String historyName) {
		return historyNodes.get(historyName);
	}

	/**
	 * Reads the figures of each history from the statistics database and returns the dashboard
	 * page.
	 */
	public String createDashboard(List<String> historyNames, HashMap<SmartOfficeNode, List<HistoryDetail>> roomsHistoryDetails,
			boolean isRequestFromVaadin) {
		// Cleared so that calling this again replaces the dashboard instead of adding to it.
		dashboardList.clear();
		historyNodes.clear();
		for (String historyName : historyNames) {
			HashMap<SmartOfficeNode, HistoryDetail> rooms = new HashMap<>();
			for (Map.Entry<SmartOfficeNode, List<HistoryDetail>> room : roomsHistoryDetails.entrySet()) {
				for (HistoryDetail historyDetail : room.getValue()) {
					// If a room has two details with the same history name, the last one wins.
					if (historyDetail.getHistoryName().equals(historyName))
						rooms.put(room.getKey(), historyDetail);
				}
			}
			// Histories that no room logs appear neither in the dashboard nor in historyNodes.
			if (rooms.isEmpty())
				continue;
			historyNodes.put(historyName, rooms);
			// Unit and start come from one room picked in HashMap order, so the rooms of one
			// history are expected to share both.
			HistoryDetail first = rooms.values().iterator().next();
			// Only the exact unit "W" is summed; "kW" or "w" are averaged.
			SmartStatisticsView.DataOperation operation = "W".equals(first.getUnitValue()) ? SmartStatisticsView.DataOperation.SUM
					: SmartStatisticsView.DataOperation.AVG;

			LinkedHashMap<LocalDateTime, Float[]> daily = new LinkedHashMap<>();
			// Without a history start, the daily figures go back to 1970-01-01, which takes in
			// every stored day.
			LocalDateTime start = first.getHistoryStart() != null ? first.getHistoryStart().toLocalDateTime() : LocalDateTime.of(1970, 1, 1, 0, 0);
			HistoryDBController.selectDailyDataProcessed(connection, rooms, daily, start, operation);
			LinkedHashMap<LocalDateTime, Float[]> hourly = new LinkedHashMap<>();
			// Hourly figures cover the last 25 hours. When there are none, the latest value comes
			// from the daily figures.
			HistoryDBController.selectHourlyDataProcessed(connection, rooms, hourly, LocalDateTime.now().minusHours(25), operation);
			dashboardList.add(new HistoryDashboardDetail(first, daily, latestValue(hourly.isEmpty() ? daily : hourly)));
		}
		return DashBoardPage.getInstance().createDashBoard(this, isRequestFromVaadin, false);
	}

	private static float latestValue(LinkedHashMap<LocalDateTime, Float[]> data) {
		float value = 0;
		for (Float[] sample : data.values()) {
			// sample[0] is divided by sample[1]; for example {120, 4} gives 30. Entries with
			// sample[1] below 1 are skipped. The last usable entry in map order wins, and the
			// result is 0 when none is usable.
			if (sample[1] >= 1f)
				value = sample[0] / sample[1];
		}
		return value;
	}
}
