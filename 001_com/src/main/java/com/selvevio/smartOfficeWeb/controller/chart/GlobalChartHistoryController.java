/*
 * Stores and reads per-chart aggregate rows in the GlobalHistory table, and makes sure each
 * building has its two default global summary charts. getHistoryInstance hands out one lazily
 * created shared instance. Each database method opens its own connection, runs one SQL statement,
 * logs any exception through the log manager and then closes the connection. addCreateTable only
 * adds the CREATE TABLE statement to a caller's list, so whoever runs that list must create the
 * table before inserts or reads can succeed.
 */
package com.selvevio.smartOfficeWeb.controller.chart;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.dbConnection.DbConnector;
import com.selvevio.client_server.server.restApi.model.sbm.tree.FolderCategory;
import com.selvevio.client_server.server.restApi.model.sbm.tree.RoomAutomationPallett;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClass;
import com.selvevio.smartOfficeWeb.model.chart.global.GlobalSummaryChart;
import com.selvevio.taskExecutorService.globalData.GlobalDataScheduler;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;

public class GlobalChartHistoryController {

	private static GlobalChartHistoryController globalChartHistoryController = null;

	/**
	 * Creates the instance on the first call; every later call returns that same object.
	 */
	public static GlobalChartHistoryController getHistoryInstance() {
		if (globalChartHistoryController == null) {
			globalChartHistoryController = new GlobalChartHistoryController();
		}
		return globalChartHistoryController;
	}

	/**
	 * Writes one row stamped with the current clock time rather than a caller-supplied time. If no
	 * connection is available nothing is written. The connection is closed after the try block, so
	 * it is released whether the insert succeeds or fails.
	 */
	public void insertHistoryValues(long id, double minVal, double maxVal, double avgVal, double sumVal) {
		Connection dbConnection = openDBConnection();
		try {
			if (dbConnection != null) {
				// The values are concatenated straight into the SQL text, where a NaN would appear
				// as the bare word NaN, and the columns are NOT NULL. Each NaN is therefore stored
				// as 0.0; for example avgVal = NaN is written as AVG_VALUE 0.0.
				double minValue = Double.isNaN(minVal) ? 0.0 : minVal;
				double maxValue = Double.isNaN(maxVal) ? 0.0 : maxVal;
				double avgValue = Double.isNaN(avgVal) ? 0.0 : avgVal;
				double sumValue = Double.isNaN(sumVal) ? 0.0 : sumVal;

				Statement s = dbConnection.createStatement();
				String query = "INSERT INTO GlobalHistory (GLOBAL_CHART_ID, ENTRY_TIME, MIN_VALUE, MAX_VALUE, AVG_VALUE, SUM_VALUE) VALUES ("
						+ id + ",'" + new Timestamp(System.currentTimeMillis()) + "'," + minValue + "," + maxValue + ","
						+ avgValue + "," + sumValue + ")";
				s.executeUpdate(query);
				s.close();
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		closeDBConnection(dbConnection);
	}

	/**
	 * Removes every history row of the given chart. The connection is closed only when one was
	 * obtained.
	 */
	public void deleteHistory(long id) {
		Connection dbConnection = openDBConnection();
		if (dbConnection != null) {
			try {
				Statement s = dbConnection.createStatement();
				String query = "DELETE FROM GlobalHistory WHERE GLOBAL_CHART_ID = " + id;
				s.executeUpdate(query);
				s.close();
			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
			closeDBConnection(dbConnection);
		}
	}

	private Connection openDBConnection() {
		// In server mode the local database connection is used; otherwise the remote one is used.
		if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode) {
			return DbConnector.getDbConnectorInstance().getDbConnection();
		} else {
			return DbConnector.getDbConnectorInstance().getRemoteDbConnection();
		}
	}

	private void closeDBConnection(Connection dbConnection) {
		try {
			if (dbConnection != null) {
				dbConnection.close();
				dbConnection = null;
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Creates a missing PowerConsumption chart and a missing ElectricalPower chart for each
	 * building. Buildings are the grandchildren of the model root, which are the children of each
	 * location. Nothing is created when the root has no children or when the chart list is null.
	 */
	public void createInitialGlobalChartsIfNeeded() {
		// creates the GlobalCharts that are missing for a building
		List<GlobalSummaryChart> globalChartModels = ChartsEntityController.getChartsController()
				.getAllGlobalSummaryChartModels();
		/**
		 *
		 * Get every building below the locations. For each building we'll add the Power
		 * Consumption and the Electrical Power GlobalSummaryCharts
		 **/
		SmartOfficeNode root = SmartOfficeModelController.getSmartOfficeModelController().getRoot();
		if (root != null && root.getChildren() != null && !root.getChildren().isEmpty()) {
			List<SmartOfficeNode> locations = root.getChildren();
			if (locations != null && !locations.isEmpty()) {
				if (globalChartModels != null) {

					List<SmartOfficeNode> buildings = new ArrayList<>();
					// Collects the buildings of all locations into one flat list, so each building
					// is checked once in the following loop.
					locations.forEach(location -> buildings.addAll(location.getChildren()));

					buildings.forEach(building -> {
						// check if we have a chart with this buildingId
						int buildingID = building.getId();

						// A chart counts as existing for a building when its pallett data id
						// equals the building id and its chart class matches. For example, if
						// building 7 has only a PowerConsumption chart, only an ElectricalPower
						// chart is added for it.
						Optional<GlobalSummaryChart> foundPowerConsumption = globalChartModels.stream()
								.filter(globalChart -> globalChart.getPallettDataId() == buildingID
										&& globalChart.getChartClass()
												.equals(DataPointClass.DataPointClassName.PowerConsumption.toString()))
								.findAny();
						Optional<GlobalSummaryChart> foundElectricalPower = globalChartModels.stream()
								.filter(globalChart -> globalChart.getPallettDataId() == buildingID
										&& globalChart.getChartClass()
												.equals(DataPointClass.DataPointClassName.ElectricalPower.toString()))
								.findAny();
						if (!foundPowerConsumption.isPresent()) {
							GlobalSummaryChart gsc = new GlobalSummaryChart();
							gsc.setVersion("1.0.0");
							gsc.setChartClass("PowerConsumption");
							gsc.setChartType("BAR");
							gsc.setFolderCategory(FolderCategory.FolderBuildingRoomAutomationNode);
							gsc.setName("Global Power Consumption - " + building.getLabel());
							gsc.setPallett(RoomAutomationPallett.BuildingNode);
							gsc.setUserName("Super Admin");
							gsc.setPallettDataId(buildingID);
							ChartsEntityController.getChartsController().addGlobalSummaryChartModel(gsc);

							// Registers the scheduled job only after the model has been added, so
							// the job runs for a chart that the charts controller already holds.
							GlobalDataScheduler.getScheduleInstance().addGlobalChartJob(gsc);

						}
						if (!foundElectricalPower.isPresent()) {
							GlobalSummaryChart gsc = new GlobalSummaryChart();
							gsc.setVersion("1.0.0");
							gsc.setChartClass("ElectricalPower");
							gsc.setChartType("BAR");
							gsc.setFolderCategory(FolderCategory.FolderBuildingRoomAutomationNode);
							gsc.setName("Global Electrical Power - " + building.getLabel());
							gsc.setPallett(RoomAutomationPallett.BuildingNode);
							gsc.setUserName("Super Admin");
							gsc.setPallettDataId(buildingID);
							ChartsEntityController.getChartsController().addGlobalSummaryChartModel(gsc);
							GlobalDataScheduler.getScheduleInstance().addGlobalChartJob(gsc);
						}

					});
				}
			}
		}
	}

	public void addCreateTable(List<String> dpQuery) {
		// ID is generated by the database, so inserts supply only the chart id, the time and the
		// four values.
		String queryDataPointHistory = "CREATE TABLE GlobalHistory (" //
				+ "ID bigint NOT NULL GENERATED ALWAYS AS IDENTITY," //
				+ "GLOBAL_CHART_ID bigint NOT NULL," //
				+ "ENTRY_TIME timestamp NOT NULL," //
				+ "MIN_VALUE double NOT NULL," //
				+ "MAX_VALUE double NOT NULL," //
				+ "AVG_VALUE double NOT NULL," //
				+ "SUM_VALUE double NOT NULL," //
				+ "PRIMARY KEY (ID))";
		dpQuery.add(queryDataPointHistory);
	}

	/**
	 * Returns SUM_VALUE from the newest row at or before end. A null end means the current time.
	 * When no row matches or an error occurs, the result is 0.
	 */
	public double getLastValueBeforeDateFromGlobalHistory(long globalChartId, Date end) {
		double value = 0d;
		Connection dbConnection = openDBConnection();
		try {
			if (dbConnection != null) {
				// Formats the date to whole seconds, because it is compared as a quoted timestamp
				// literal in the WHERE clause.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String formattedDate = end != null ? sdf.format(end.getTime()) : sdf.format(new Date().getTime());
				String rangeTime = " AND Entry_time <= '" + formattedDate + "'";
				Statement s = dbConnection.createStatement();
				String query = "SELECT Entry_time, Sum_value FROM GlobalHistory " + "WHERE GLOBAL_CHART_ID = "
						+ globalChartId + rangeTime + " ORDER BY ENTRY_TIME DESC fetch first 1 rows only";
				ResultSet rs = s.executeQuery(query);
				if (rs != null) {
					// The query fetches at most one row, so this loop assigns the value no more
					// than once.
					while (rs.next()) {
						value = rs.getDouble(2);
					}
					rs.close();
				}
				s.close();
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		closeDBConnection(dbConnection);
		return value;
	}

	/**
	 * Returns SUM_VALUE from the earliest row at or after end, or 0 when no row matches. Unlike
	 * the previous method, end must not be null here, because it is formatted without a fallback.
	 */
	public double getFirstValueAfterDateFromGlobalHistory(long globalChartId, Date end) {
		double value = 0d;
		Connection dbConnection = openDBConnection();
		try {
			if (dbConnection != null) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String rangeTime = " AND Entry_time >= '" + sdf.format(end.getTime()) + "'";
				Statement s = dbConnection.createStatement();
				String query = "SELECT Entry_time, Sum_value FROM GlobalHistory " + "WHERE GLOBAL_CHART_ID = "
						+ globalChartId + rangeTime + " ORDER BY ENTRY_TIME ASC fetch first 1 rows only";
				ResultSet rs = s.executeQuery(query);
				if (rs != null) {
					while (rs.next()) {
						value = rs.getDouble(2);
					}
					rs.close();
				}
				s.close();
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		closeDBConnection(dbConnection);
		return value;
	}
}
