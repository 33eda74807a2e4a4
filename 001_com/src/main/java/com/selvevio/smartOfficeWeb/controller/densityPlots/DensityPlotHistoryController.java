/*
 * Loads one aggregate value per data point from the DataPointHistory table over a time range, for
 * density plots. The constructor turns the range into an SQL date clause. buildDensityPlotData
 * then submits one background task per data point. Each task queries through a shared connection
 * and puts its result into a concurrent map keyed by data point id. A counter tracks the
 * unfinished tasks so the caller waits for them, up to a time limit.
 */
package com.selvevio.smartOfficeWeb.controller.densityPlots;

import com.selvevio.client_server.dbConnection.DbConnector;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOfficeWeb.controller.chart.Counter;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPoint;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClass;
import com.selvevio.smartOfficeWeb.model.chart.ChartHistoryModel;
import com.selvevio.taskExecutorService.NmpThreadExecutorService;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DensityPlotHistoryController {

	private List<DataPoint> dpsList;
	private String rangeTime;
	private SimpleDateFormat sdf;
	private DataPointClass.DataType dataType;

	public DensityPlotHistoryController(List<DataPoint> dpsList, HashMap<String, Date> range,
			DataPointClass.DataType dataType) {
		this.dpsList = dpsList;
		// A missing end means up to now, and the caller's map is changed in place; a start entry
		// is required, as a null one throws.
		if (range.get("end") == null) {
			range.put("end", new Date());
		}

		// Dates are formatted as local-time strings and placed between quotes, producing a clause
		// of the form " AND Entry_time >= ... AND Entry_time <= ..." that is appended to every
		// query.
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String rangeTimeString = new StringBuilder(" AND Entry_time >= \'")
				.append(sdf.format(range.get("start").getTime())).append("\'")
				.append(" AND Entry_time <= \'").append(sdf.format(range.get("end").getTime()))
				.append("\'").toString();
		
		this.dataType = dataType;
		this.rangeTime = rangeTimeString;
	}
	
	/**
	 * Numeric and unsigned integer points get the average value in the range, any other type gets
	 * the count of rows. Returns 0 when the connection is null, when no row comes back, or when an
	 * exception is caught and logged; with several rows the last one wins.
	 */
	private double getValueFromDataBase(Connection dbConnect, long id) {
		double value = 0;
		try {
			if (dbConnect != null) {
				Statement s = dbConnect.createStatement();
				String query = "";
				if (dataType.equals(DataPointClass.DataType.NUMERIC)
						|| dataType.equals(DataPointClass.DataType.UNSIGNED_INTEGER)) {
					query = new StringBuilder("SELECT AVG(Value) FROM DataPointHistory WHERE DP_ID = ").append(id).append(rangeTime)
							.toString();
				} else {
					query = new StringBuilder("SELECT COUNT(Value) FROM DataPointHistory WHERE DP_ID = ").append(id)
							.append(rangeTime).toString();
				}
				ResultSet rs = s.executeQuery(query);
				if (rs != null) {
					while (rs.next()) {
						value = rs.getDouble(1);
					}
					rs.close();
				}
				s.close();
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		
		return value;
	}

	private void loadDataIntoMap(Connection dbConnection,
			ConcurrentHashMap<Long, ChartHistoryModel> densityPlotDataMap, DataPoint dp) {
		double val = -255;
		long id = dp.getId();
		val = getValueFromDataBase(dbConnection, id);
		// No date is stored; the entry carries only the id and the aggregate.
		ChartHistoryModel chm = new ChartHistoryModel(id, null, val);
		densityPlotDataMap.put(id, chm);
	}

	public ConcurrentHashMap<Long, ChartHistoryModel> buildDensityPlotData() {
		ConcurrentHashMap<Long, ChartHistoryModel> densityPlotDataMap = new ConcurrentHashMap<>();
		try {
			Connection dbConnection = DbConnector.getDbConnectorInstance().getDbConnection();
			Statement statement = dbConnection.createStatement();
			long safetyTime = System.currentTimeMillis();
			Counter counter = new Counter();
			// The counter starts at the number of points and each task decrements it in finally,
			// so it reaches zero even when a load fails.
			counter.initValue(dpsList.size());
			dpsList.forEach(dp -> {
				Runnable run = new Runnable() {

					@Override
					public void run() {
						try {
							loadDataIntoMap(dbConnection, densityPlotDataMap, dp);
						} catch (Exception e) {
							NmpLogManager.getLogManager().debugLog(e);
						} finally {
							counter.decrement();
						}
					}
				};
				NmpThreadExecutorService.getNmpThreadExecutorService().executeSingleBackgroundTask(run);
			});
			// wait for all tasks, at most 10 seconds
			while (counter.getValue() != 0) {
				// Polls every 200 ms and stops waiting after 10 seconds; a point whose task has
				// not finished by then has no entry in the returned map.
				Thread.sleep(200);
				if (System.currentTimeMillis() - safetyTime > 10000) {
					System.out.println("Break");
					break;
				}
			}

			// The shared connection is closed only after the wait, because the tasks query through
			// it.
			statement.close();
			dbConnection.close();
		} catch (SQLException e) {
			NmpLogManager.getLogManager().debugLog(e);
		} catch (InterruptedException e) {
			NmpLogManager.getLogManager().debugLog(e);
		}

		return densityPlotDataMap;
	}
}
