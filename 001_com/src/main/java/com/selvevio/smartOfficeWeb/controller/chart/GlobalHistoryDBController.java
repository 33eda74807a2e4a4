package com.selvevio.smartOfficeWeb.controller.chart;

import com.selvevio.client_server.dbConnection.DbConnector;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOfficeWeb.model.chart.global.GlobalChartHistoryModel;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Reads the values of the GlobalHistory database table and adds them to a list
 * of GlobalChartHistoryModel entries
 */
public class GlobalHistoryDBController {
	private HashMap<String, Date> range;
	private String rangeTime;
	private SimpleDateFormat sdf;

	/**
	 * range must hold "start". A missing "end" is set to now, and that entry is written into the
	 * caller's map. Both bounds are inclusive and cut to whole seconds.
	 */
	public GlobalHistoryDBController(HashMap<String, Date> range) {
		if (range.get("end") == null) {
			range.put("end", new Date());
		}
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		this.range = range;
		String rangeTimeString = " AND Entry_time >= '"//
				+ sdf.format(range.get("start").getTime()) + "'"//
				+ " AND Entry_time <= '" + sdf.format(range.get("end").getTime()) + "'";
		this.rangeTime = rangeTimeString;
	}

	/**
	 * Leaves range and rangeTime unset. Only removeHistoryData, getDbValuesNoTimeSlot and
	 * updateValues work with this constructor, not buildChartGlobalData.
	 */
	public GlobalHistoryDBController() {
		this.sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 
	 * @param dbConnect
	 * @param map
	 * @param chartGlobalID
	 * @param dbRange
	 * @param isLast         defines whether to only get the last value within the
	 *                       period or to get all values
	 */
	private void getDBValues(Connection dbConnect, ArrayList<GlobalChartHistoryModel> map, long chartGlobalID,
			String dbRange, boolean isLast) {
		StringBuilder query = new StringBuilder();

		// With isLast, only the newest matching row is read. Otherwise every row in the range is
		// read, ordered by entry time ascending.
		if (isLast) {
			query.append("SELECT MIN_VALUE, MAX_VALUE, AVG_VALUE, SUM_VALUE FROM GLOBALHISTORY");
		} else {
			query.append("SELECT ENTRY_TIME, MIN_VALUE, MAX_VALUE, AVG_VALUE, SUM_VALUE FROM GLOBALHISTORY");

		}
		query.append(" WHERE");
		query.append("(");
		query.append(" GLOBAL_CHART_ID = " + chartGlobalID);
		query.append(" )");
		// dbRange is appended directly after the id condition, so it must begin with " AND".
		query.append(dbRange);

		if (isLast) {
			query.append(" ORDER BY ENTRY_TIME DESC fetch first 1 rows only");
		} else {
			query.append(" ORDER BY ENTRY_TIME ASC");
		}
		try {
			if (dbConnect != null) {
				Statement s = dbConnect.createStatement();
				ResultSet rs = s.executeQuery(query.toString());
				if (rs != null) {
					while (rs.next()) {
						double minValue = to2Dig(rs.getDouble("MIN_VALUE"));
						double maxValue = to2Dig(rs.getDouble("MAX_VALUE"));
						double avgValue = to2Dig(rs.getDouble("AVG_VALUE"));
						double sumValue = to2Dig(rs.getDouble("SUM_VALUE"));
						// if we only need the last value we put it with the start date of the range
						// and not the database date
						if (isLast) {
							// Stamped with the range start so the chart has a value at its left
							// edge. That value may come from a row recorded long before.
							GlobalChartHistoryModel chm = new GlobalChartHistoryModel(chartGlobalID,
									sdf.format(range.get("start").getTime()), minValue, maxValue, avgValue, sumValue);
							map.add(chm);
						} else {
							Date date = rs.getTimestamp("ENTRY_TIME");
							Calendar cal = Calendar.getInstance();
							cal.setTime(date);

							// Truncates the entry time to the full hour, e.g. 14:37:52 becomes
							// 14:00:00. Milliseconds stay from the current time but are dropped by
							// the format.
							Calendar calendar = Calendar.getInstance();
							calendar.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE),
									cal.get(Calendar.HOUR_OF_DAY), 0, 0);
							Date d = calendar.getTime();

							GlobalChartHistoryModel chm = new GlobalChartHistoryModel(chartGlobalID, sdf.format(d),
									minValue, maxValue, avgValue, sumValue);
							map.add(chm);
						}
					}
					rs.close();
				}
				s.close();
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}

	/**
	 * Deletes all history entries of the given global chart
	 * 
	 * @param map
	 * @param chartGlobalID
	 */
	public void removeHistoryData(ArrayList<GlobalChartHistoryModel> map, long chartGlobalID) {
		// Always uses the local connection, whatever the server mode.
		Connection dbConnect = DbConnector.getDbConnectorInstance().getDbConnection();
		StringBuilder query = new StringBuilder();

		query.append("DELETE FROM GLOBALHISTORY");
		query.append(" WHERE");
		query.append(" GLOBAL_CHART_ID = " + chartGlobalID);

		try {
			if (dbConnect != null) {
				Statement x;
				x = dbConnect.createStatement();
				x.execute(query.toString());
				x.close();
			}
			dbConnect.close();
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}

	/**
	 * Reads all history entries of the given global chart, ordered by entry time,
	 * including their record ids, and adds them to the list
	 * 
	 * @param map
	 * @param chartGlobalID
	 */
	public void getDbValuesNoTimeSlot(ArrayList<GlobalChartHistoryModel> map, long chartGlobalID) {
		Connection dbConnect = DbConnector.getDbConnectorInstance().getDbConnection();
		StringBuilder query = new StringBuilder();

		query.append("SELECT ID, ENTRY_TIME, MIN_VALUE, MAX_VALUE, AVG_VALUE, SUM_VALUE FROM GLOBALHISTORY");
		query.append(" WHERE");
		query.append("(");
		query.append(" GLOBAL_CHART_ID = " + chartGlobalID);
		query.append(" )");
		query.append(" ORDER BY ENTRY_TIME ASC");
		try {
			if (dbConnect != null) {
				Statement s = dbConnect.createStatement();
				ResultSet rs = s.executeQuery(query.toString());
				if (rs != null) {
					while (rs.next()) {
						// The record id is kept so updateValues can address the same row.
						int recordId = rs.getInt("ID");

						double minValue = to2Dig(rs.getDouble("MIN_VALUE"));
						double maxValue = to2Dig(rs.getDouble("MAX_VALUE"));
						double avgValue = to2Dig(rs.getDouble("AVG_VALUE"));
						double sumValue = to2Dig(rs.getDouble("SUM_VALUE"));

						Date date = rs.getTimestamp("ENTRY_TIME");
						Calendar cal = Calendar.getInstance();
						cal.setTime(date);

						Calendar calendar = Calendar.getInstance();
						calendar.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE),
								cal.get(Calendar.HOUR_OF_DAY), 0, 0);
						Date d = calendar.getTime();

						GlobalChartHistoryModel chm = new GlobalChartHistoryModel(chartGlobalID, sdf.format(d), minValue,
								maxValue, avgValue, sumValue);
						chm.setRecordId(recordId);
						map.add(chm);
					}
					rs.close();
				}
				s.close();
			}
			dbConnect.close();

		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}

	/**
	 * Writes back only SUM_VALUE, matched on both ID and chart id, so ids from another chart
	 * update nothing. All updates go in one batch, and the list is emptied as it is read.
	 */
	public void updateValues(ArrayList<GlobalChartHistoryModel> map, long chartGlobalID) {

		Connection dbConnect = DbConnector.getDbConnectorInstance().getDbConnection();
		try {

			if (dbConnect != null) {
				StringBuilder queryBuilder = new StringBuilder();
				queryBuilder.append("update GlobalHistory set SUM_VALUE = ?");
				queryBuilder.append(" where");
				queryBuilder.append(" ID = ?");
				queryBuilder.append(" and GLOBAL_CHART_ID = ?");

				PreparedStatement stmt = dbConnect.prepareStatement(queryBuilder.toString());
				for (Iterator<GlobalChartHistoryModel> it = map.iterator(); it.hasNext();) {
					GlobalChartHistoryModel chartRecord = it.next();
					stmt.setDouble(1, chartRecord.getSumValue());
					stmt.setInt(2, chartRecord.getRecordId());
					stmt.setLong(3, chartGlobalID);
					stmt.addBatch();
					it.remove();
				}
				stmt.executeBatch();

				stmt.close();
			}
			dbConnect.close();

		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}

	/**
	 * Quick helper to round a double to two decimal places. Returns -255 if the
	 * value cannot be rounded
	 * 
	 * @param val: the double that we want to be rounded
	 */
	private double to2Dig(Double val) {
		// Example: 3.14159 * 100 = 314.159, which rounds to 314, giving 3.14. -255 comes back only
		// when val is null.
		try {
			double scale = Math.pow(10, 2);
			double value = Math.round(val * scale) / scale;
			return value;
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		return -255;
	}

	/**
	 * Gets the last value before the start of the requested range
	 * 
	 * @param dbConnection
	 * @param map
	 * @param chartGlobalID
	 */
	private void initGlobalValuesOnChartStart(Connection dbConnection, ArrayList<GlobalChartHistoryModel> map,
			long chartGlobalID) {

		// The bound is inclusive, so a row exactly at start is returned here and again by the
		// range query.
		String lastRange = " AND Entry_time <= '" + sdf.format(range.get("start").getTime()) + "'";
		getDBValues(dbConnection, map, chartGlobalID, lastRange, true);
	}

	/**
	 * Reads all global history values inside the requested range
	 * 
	 * @param dbConnection
	 * @param map
	 * @param chartGlobalID
	 */
	private void getMiddleValues(Connection dbConnection, ArrayList<GlobalChartHistoryModel> map, long chartGlobalID) {
		getDBValues(dbConnection, map, chartGlobalID, rangeTime, false);
	}

	/**
	 * builds a list containing the global history entries of the chart within the
	 * requested range
	 * 
	 * @return the entries, or null on a database error
	 */
	public ArrayList<GlobalChartHistoryModel> buildChartGlobalData(long chartGlobalID) {
		Connection dbConnection = null;
		try {

			ArrayList<GlobalChartHistoryModel> map = new ArrayList<GlobalChartHistoryModel>();
			dbConnection = DbConnector.getDbConnectorInstance().getDbConnection();

			// The order matters: the value before the range comes first, then the in-range rows,
			// so the list's last element is the final row read.
			initGlobalValuesOnChartStart(dbConnection, map, chartGlobalID);
			// get the global history values inside the requested range
			getMiddleValues(dbConnection, map, chartGlobalID);

			// repeat the last value at the end of the requested range
			if(!map.isEmpty()) {
				GlobalChartHistoryModel lastValueModel = map.get(map.size() - 1);
				if (lastValueModel != null) {

					GlobalChartHistoryModel chm = new GlobalChartHistoryModel(chartGlobalID, sdf.format(range.get("end")), lastValueModel.getMinValue(), 
							lastValueModel.getMaxValue(), lastValueModel.getAvgValue(), lastValueModel.getSumValue());
					map.add(chm);
				}
			}			

			if (dbConnection != null) {
				dbConnection.close();
			}
			return map;
		} catch (SQLException e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		// null is returned only on an SQLException here. Errors inside getDBValues are logged
		// there and leave a partial list.
		return null;
	}
}
