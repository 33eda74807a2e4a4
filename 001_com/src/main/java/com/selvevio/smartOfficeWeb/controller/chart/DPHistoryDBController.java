/*
 * Loads data-point history from the DataPointHistory table for a date window and turns it into
 * ChartHistoryModel series, either as raw rows or as averages per minute, hour or day. The
 * constructor fixes the window, the bucket size and a shared SQL time filter, and the query
 * builders and row readers all rely on these. buildChartData gives one list per data point id.
 * buildChartGlobalData gives one averaged list for all points. In both, a point at the window
 * start comes from history before the window, and a point at the window end is appended after the
 * query rows. Values are rounded to two decimals, and LED_PANEL values are also divided by ten.
 */
package com.selvevio.smartOfficeWeb.controller.chart;

import com.selvevio.client_server.dbConnection.DbConnector;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPoint;
import com.selvevio.smartOfficeWeb.model.chart.ChartHistoryModel;
import com.selvevio.taskExecutorService.NmpThreadExecutorService;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class DPHistoryDBController {

	/**
	 * Data points to chart; their ids make up the DP_ID filter of every query built here.
	 */
	private List<DataPoint> dpList;
	/**
	 * Must hold a "start" key when the constructor runs; "end" is filled with the current time if
	 * absent.
	 */
	private HashMap<String, Date> range;
	/**
	 * SQL fragment with both window bounds, inclusive, appended after the id filter of the
	 * interval queries.
	 */
	private String rangeTime;

	/**
	 * Pattern yyyy-MM-dd HH:mm:ss, used both for SQL literals and for the time strings stored in
	 * ChartHistoryModel.
	 */
	private SimpleDateFormat sdf;
	/**
	 * Chosen once in the constructor; its value selects the SQL fragments and the column layout
	 * read back from each row.
	 */
	private ChartInterval interval;

	/**
	 * The int value is the index passed to the static switches: 0 reads raw rows, while 1, 2 and 3
	 * average per minute, hour and day.
	 */
	public enum ChartInterval {
		NO_INTERVAL(0), MIN_1(1), HOUR_1(2), DAY_1(3);
		private int value;
		/**
		 * Reverse lookup filled by the static block, so valueOf(int) needs no loop over values().
		 */
		private static Map<Integer, ChartInterval> map = new HashMap<Integer, ChartInterval>();

		ChartInterval(int value) {
			this.value = value;
		}

		static {
			for (ChartInterval pageType : ChartInterval.values()) {
				map.put(pageType.value, pageType);
			}
		}

		/**
		 * Returns null for a number without a constant, for example 4 or -1.
		 */
		public static ChartInterval valueOf(int intervalType) {
			return map.get(intervalType);
		}

		public int getValue() {
			return value;
		}

		/**
		 * Column order here must match the getter indices in getValuesByInterval: for 1 to 3, the
		 * id comes first, then the average, then the date parts from year down.
		 */
		public static String getSelectByIntervalID(int idx) {

			switch (idx) {
			case 0:
				return "SELECT DP_ID, Entry_time, Value FROM DataPointHistory";

			case 1:
				return "SELECT DP_ID, AVG(Value), year(Entry_time), month(Entry_time), day(Entry_time), hour(Entry_time), minute(Entry_time) FROM DataPointHistory";

			case 2:
				return "SELECT DP_ID, AVG(Value), year(Entry_time), month(Entry_time), day(Entry_time), hour(Entry_time) FROM DataPointHistory";

			case 3:
				return "SELECT DP_ID, AVG(Value), year(Entry_time), month(Entry_time), day(Entry_time) FROM DataPointHistory";

			default:
				return "SELECT DP_ID, Entry_time, Value FROM DataPointHistory";
			}
		}

		/**
		 * Groups on the same date parts that the select returns, so each row is one bucket per
		 * data point.
		 */
		public static String getGroupByIntervalID(int idx) {

			switch (idx) {
			case 0:
				return " GROUP BY DP_ID, Entry_time, Value";

			case 1:
				return " GROUP BY DP_ID, year(Entry_time), month(Entry_time), day(Entry_time), hour(Entry_time), minute(Entry_time)";

			case 2:
				return " GROUP BY DP_ID, year(Entry_time), month(Entry_time), day(Entry_time), hour(Entry_time)";

			case 3:
				return " GROUP BY DP_ID, year(Entry_time), month(Entry_time), day(Entry_time)";

			default:
				return " ORDER BY ENTRY_TIME ASC";
			}
		}

		public static String getOrderByIntervalID(int idx) {

			switch (idx) {
			case 0:
				return " GROUP BY DP_ID, Entry_time, Value";

			case 1:
				return " GROUP BY DP_ID, year(Entry_time), month(Entry_time), day(Entry_time), hour(Entry_time), minute(Entry_time)";

			case 2:
				return " GROUP BY DP_ID, year(Entry_time), month(Entry_time), day(Entry_time), hour(Entry_time)";

			case 3:
				return " GROUP BY DP_ID, year(Entry_time), month(Entry_time), day(Entry_time)";

			default:
				return " ORDER BY ENTRY_TIME ASC";
			}
		}

		/**
		 * Same as the per-point select, but without DP_ID, so rows are averaged over all listed
		 * points; case 0 puts Entry_time first and the average second.
		 */
		public static String getSelectAverageCoomonByIntervalID(int idx) {

			switch (idx) {
			case 0:
				return "SELECT Entry_time, AVG(Value) FROM DataPointHistory";

			case 1:
				return "SELECT AVG(Value), year(Entry_time), month(Entry_time), day(Entry_time), hour(Entry_time), minute(Entry_time) FROM DataPointHistory";

			case 2:
				return "SELECT AVG(Value), year(Entry_time), month(Entry_time), day(Entry_time), hour(Entry_time) FROM DataPointHistory";

			case 3:
				return "SELECT AVG(Value), year(Entry_time), month(Entry_time), day(Entry_time) FROM DataPointHistory";

			default:
				return "SELECT Entry_time, AVG(Value) FROM DataPointHistory";
			}
		}

		/**
		 * Bucket grouping without DP_ID, matching getSelectAverageCoomonByIntervalID for the
		 * combined series.
		 */
		public static String getCommonLineGroupByTime(int idx) {

			switch (idx) {
			case 0:
				return " GROUP BY Entry_time, Value";

			case 1:
				return " GROUP BY year(Entry_time), month(Entry_time), day(Entry_time), hour(Entry_time), minute(Entry_time)";

			case 2:
				return " GROUP BY year(Entry_time), month(Entry_time), day(Entry_time), hour(Entry_time)";

			case 3:
				return " GROUP BY year(Entry_time), month(Entry_time), day(Entry_time)";

			default:
				return " ORDER BY ENTRY_TIME ASC";
			}
		}

		/**
		 * Example: 0 or 1 day gives raw rows, 3 days gives minutes, 31 days gives hours, 32 days
		 * gives days.
		 */
		public static ChartInterval getIntervalByRange(long daysRange) {

			if (daysRange <= 1) {
				return NO_INTERVAL;
			} else if (daysRange > 1 && daysRange <= 7) {
				return MIN_1;
			} else if (daysRange > 7 && daysRange <= 31) {
				return HOUR_1;
			} else if (daysRange > 31) {
				return DAY_1;
			}
			return NO_INTERVAL;
		}

	}

	/**
	 * interval is a ChartInterval value, or -1 to derive it from the window length.
	 */
	public DPHistoryDBController(List<DataPoint> dpList, HashMap<String, Date> range, int interval) {
		this.dpList = dpList;
		// Writes into the caller's map, so the caller sees the added "end" afterwards.
		if (range.get("end") == null)
			range.put("end", new Date());

		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		this.range = range;
		long diff = range.get("end").getTime() - range.get("start").getTime();
		// Truncates to whole days: a window of 1 day 23 hours gives 1, which selects NO_INTERVAL.
		long daysbetween = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);

		// An explicit interval is used as given; only -1 falls back to the range rule.
		if (interval != -1) {

			if (daysbetween > 50) {
				int value = ChartInterval.valueOf(interval).value;
			}

			this.interval = ChartInterval.valueOf(interval);
		} else {
			this.interval = ChartInterval.getIntervalByRange(daysbetween);
		}

		String rangeTimeString = new StringBuilder(" AND Entry_time >= '")
				.append(sdf.format(range.get("start").getTime())).append("'").append(" AND Entry_time <= '")
				.append(sdf.format(range.get("end").getTime())).append("'").toString();
		this.rangeTime = rangeTimeString;
	}

	/**
	 * Creates the id's list on first use; addAsFirst puts the element at index 0 so a start point
	 * precedes rows already stored.
	 */
	private void putMapIfExists(ConcurrentHashMap<Long, ArrayList<ChartHistoryModel>> chartDataMap, ChartHistoryModel chm,
			long id, boolean addAsFirst) {
		if (chartDataMap.get(id) == null) {
			chartDataMap.put(id, new ArrayList<ChartHistoryModel>());
		}

		if (addAsFirst)
			chartDataMap.get(id).add(0, chm);
		else
			chartDataMap.get(id).add(chm);
	}

	/**
	 * Rounds to two decimals, dividing first by ten for ids marked LED_PANEL. Example: 123.456
	 * gives 123.46, or 12.35 when the id is LED_PANEL.
	 */
	private double devideValueIfNeeded(ConcurrentHashMap<Long, String> attributesMap, double value, long id) {
		double scale = Math.pow(10, 2);
		if (attributesMap != null && attributesMap.get(id) != null && attributesMap.get(id).equals("LED_PANEL")) {
			return Math.round(value / 10 * scale) / scale;
		}

		return Math.round(value * scale) / scale;
	}

	/**
	 * Builds, for example with ids 5 and 9, "... WHERE( DP_ID = 5 OR DP_ID = 9 )" followed by
	 * rangeTime and the bucket grouping.
	 */
	private String createIntervalCommonAverageQuery() {
		StringBuilder query = new StringBuilder();

		query.append(ChartInterval.getSelectAverageCoomonByIntervalID(this.interval.value));
		query.append(" WHERE");
		query.append("(");

		for (DataPoint dp : this.dpList) {
			long id = dp.getId();
			query.append(new StringBuilder(" DP_ID = ").append(id).toString());
			// " OR" is added after every id except one equal to the last list element's id, so the
			// final term has no connector.
			if (this.dpList.get(this.dpList.size() - 1).getId() != id) {
				query.append(" OR");
			}
		}

		if (query.charAt(query.length() - 1) == 'R') { // drop a trailing " OR"
			query.delete(query.length() - 3, query.length());
		}
		query.append(" )");
		query.append(this.rangeTime);

		query.append(ChartInterval.getCommonLineGroupByTime(this.interval.value));

		return query.toString();
	}

	/**
	 * Same shape as the combined query but per data point; null entries and id 0 are skipped,
	 * which can leave a trailing " OR" for the check below to remove.
	 */
	private String createIntervalQuery() {
		StringBuilder query = new StringBuilder();

		query.append(ChartInterval.getSelectByIntervalID(this.interval.value));
		query.append(" WHERE");
		query.append("(");

		for (DataPoint dp : this.dpList) {
			if (dp == null || !(dp.getId() != 0L))
				continue;
			long id = dp.getId();
			query.append(new StringBuilder(" DP_ID = ").append(id).toString());
			if (this.dpList.get(this.dpList.size() - 1).getId() != id) {
				query.append(" OR");
			}
		}

		if (query.charAt(query.length() - 1) == 'R') { // drop a trailing " OR"
			query.delete(query.length() - 3, query.length());
		}
		query.append(" )");
		query.append(this.rangeTime);

		query.append(ChartInterval.getGroupByIntervalID(this.interval.value));

		return query.toString();
	}

	/**
	 * Reads the latest value at or before the window start for one id; -255.0 means no row, no
	 * connection or a logged exception.
	 */
	private double getLastValueBeforeDate(Connection dbConnect, long id) {

		double value = -255.0;

		try {
			if (dbConnect != null) {

				// A fresh formatter is built from the shared pattern because this runs on pool
				// threads and SimpleDateFormat is not thread-safe.
				String rangeTime = new StringBuilder(" AND Entry_time <= '")
						.append(new SimpleDateFormat(sdf.toPattern()).format(range.get("start").getTime())).append("'").toString();

				Statement s = dbConnect.createStatement();
				String query = new StringBuilder("SELECT Entry_time, Value FROM DataPointHistory WHERE DP_ID = ")
						.append(id).append(rangeTime).append(" ORDER BY ENTRY_TIME DESC fetch first 1 rows only")
						.toString();

				ResultSet rs = s.executeQuery(query);

				if (rs != null) {
					// The query is limited to one row, so the loop sets the value at most once.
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
		return value;
	}

	/**
	 * Averages every stored value of all listed points up to the start, not only the latest ones;
	 * -255.0 marks no data, no connection or an error.
	 */
	private double getLastAvgGlobalValueBeforeDate(Connection dbConnect) {

		StringBuilder query = new StringBuilder();

		String rangeTime = new StringBuilder(" AND Entry_time <= '")
				.append(sdf.format(range.get("start").getTime())).append("'").toString();

		query.append("SELECT AVG(Value) FROM DataPointHistory");
		query.append(" WHERE");
		query.append("(");

		for (DataPoint dp : this.dpList) {
			long id = dp.getId();
			query.append(new StringBuilder(" DP_ID = ").append(id).toString());
			if (this.dpList.get(this.dpList.size() - 1).getId() != id) {
				query.append(" OR");
			}
		}

		if (query.charAt(query.length() - 1) == 'R') { // drop a trailing " OR"
			query.delete(query.length() - 3, query.length());
		}
		query.append(" )");
		query.append(rangeTime);

		double value = -255.0;
		try {
			if (dbConnect != null) {

				Statement s = dbConnect.createStatement();

				ResultSet rs = s.executeQuery(query.toString());

				if (rs != null) {
					while (rs.next()) {
						// When no rows exist before start, AVG yields SQL NULL, which getDouble
						// reads as 0.0, so that case is kept as -255.0.
						value = rs.getDouble(1);
						if (rs.wasNull())
							value = -255.0;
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

	/**
	 * Adds a start-time point holding the last value before the window, scaled like the query
	 * rows, or nothing when no earlier value exists.
	 */
	private void initValuesOnChartStart(Connection dbConnection,
			ConcurrentHashMap<Long, ArrayList<ChartHistoryModel>> chartDataMap,
			ConcurrentHashMap<Long, String> attributesMap, DataPoint dp) {
		double val = -255.0;
		long id = dp.getId();
		val = getLastValueBeforeDate(dbConnection, id);
		if (val != -255.0) {
			double value = devideValueIfNeeded(attributesMap, val, id);
			ChartHistoryModel chm = new ChartHistoryModel(id,
					new SimpleDateFormat(sdf.toPattern()).format(range.get("start").getTime()), value);
			// Inserted at the front because buildChartData has already appended this id's query
			// rows.
			putMapIfExists(chartDataMap, chm, id, true);
		}
	}

	/**
	 * Adds the start point for the combined series, rounded to two decimals, using globalChartID
	 * as its id.
	 */
	private void initGlobalValuesOnChartStart(Connection dbConnection, ArrayList<ChartHistoryModel> chartDataList,
			long globalChartID) {
		double val = -255.0;
		long id = globalChartID;
		val = getLastAvgGlobalValueBeforeDate(dbConnection);

		if (val != -255.0) {
			double scale = Math.pow(10, 2);
			double value = Math.round(val * scale) / scale;
			ChartHistoryModel chm = new ChartHistoryModel(id, sdf.format(range.get("start").getTime()), value);
			chartDataList.add(chm);
		}
	}

	/**
	 * Reads one combined-query row. Column positions differ by interval: case 0 has the timestamp
	 * first, cases 1 to 3 have the average first.
	 */
	private void getCommonAverageValuesByInterval(ResultSet rs, ArrayList<ChartHistoryModel> chartDataList,
			long chartGlobalID) throws SQLException {
		int year, month, day, hour, minute, second;
		Calendar cal = Calendar.getInstance();
		double value = -255.0;

		switch (this.interval.value) {
		case 0:
			Date date = new Date(rs.getTimestamp(1).getTime());
			cal.setTime(date);
			year = cal.get(Calendar.YEAR);
			month = cal.get(Calendar.MONTH);
			day = cal.get(Calendar.DAY_OF_MONTH);
			hour = cal.get(Calendar.HOUR_OF_DAY);
			minute = cal.get(Calendar.MINUTE);
			second = cal.get(Calendar.SECOND);
			value = rs.getDouble(2);

			break;
		case 1:
			value = rs.getDouble(1);
			year = rs.getInt(2);
			// SQL month() is 1-based while Calendar months are 0-based: month 3 becomes 2, which
			// is Calendar.MARCH.
			month = rs.getInt(3) - 1;
			day = rs.getInt(4);
			hour = rs.getInt(5);
			minute = rs.getInt(6);
			second = 0;
			break;
		case 2:
			value = rs.getDouble(1);
			year = rs.getInt(2);
			month = rs.getInt(3) - 1;
			day = rs.getInt(4);
			hour = rs.getInt(5);
			minute = 0;
			second = 0;
			break;
		case 3:
			value = rs.getDouble(1);
			year = rs.getInt(2);
			month = rs.getInt(3) - 1;
			day = rs.getInt(4);
			hour = 0;
			minute = 0;
			second = 0;
			break;
		default:
			Date date1 = new Date(rs.getTimestamp(1).getTime());
			cal.setTime(date1);
			year = cal.get(Calendar.YEAR);
			month = cal.get(Calendar.MONTH);
			day = cal.get(Calendar.DAY_OF_MONTH);
			hour = cal.get(Calendar.HOUR_OF_DAY);
			minute = cal.get(Calendar.MINUTE);
			second = cal.get(Calendar.SECOND);
			value = rs.getDouble(2);
			break;
		}

		// Milliseconds stay as in the current time, but the formatter drops them, so only the
		// bucket start up to seconds appears.
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, day, hour, minute, second);
		Date d = calendar.getTime();

		double v = devideValueIfNeeded(null, value, -1L);

		ChartHistoryModel chm = new ChartHistoryModel(chartGlobalID, sdf.format(d), v);
		chartDataList.add(chm);
	}

	/**
	 * Reads one per-point query row into that point's list, scaling with the id's class name from
	 * attributesMap.
	 */
	private void getValuesByInterval(ResultSet rs, ConcurrentHashMap<Long, String> attributesMap,
			ConcurrentHashMap<Long, ArrayList<ChartHistoryModel>> chartDataMap) throws SQLException {
		int year, month, day, hour, minute, second;
		Calendar cal = Calendar.getInstance();
		long dpID = -255;
		double value = -255;

		switch (this.interval.value) {
		case 0:
			Date date = new Date(rs.getTimestamp(2).getTime());
			cal.setTime(date);
			dpID = rs.getLong(1);
			year = cal.get(Calendar.YEAR);
			month = cal.get(Calendar.MONTH);
			day = cal.get(Calendar.DAY_OF_MONTH);
			hour = cal.get(Calendar.HOUR_OF_DAY);
			minute = cal.get(Calendar.MINUTE);
			second = cal.get(Calendar.SECOND);
			value = rs.getDouble(3);

			break;
		case 1:
			dpID = rs.getLong(1);
			value = rs.getDouble(2);
			year = rs.getInt(3);
			month = rs.getInt(4) - 1;
			day = rs.getInt(5);
			hour = rs.getInt(6);
			minute = rs.getInt(7);
			second = 0;
			break;
		case 2:
			dpID = rs.getLong(1);
			value = rs.getDouble(2);
			year = rs.getInt(3);
			month = rs.getInt(4) - 1;
			day = rs.getInt(5);
			hour = rs.getInt(6);
			minute = 0;
			second = 0;
			break;
		case 3:
			dpID = rs.getLong(1);
			value = rs.getDouble(2);
			year = rs.getInt(3);
			month = rs.getInt(4) - 1;
			day = rs.getInt(5);
			hour = 0;
			minute = 0;
			second = 0;
			break;
		default:
			dpID = rs.getLong(1);
			Date date1 = new Date(rs.getTimestamp(2).getTime());
			cal.setTime(date1);
			year = cal.get(Calendar.YEAR);
			month = cal.get(Calendar.MONTH);
			day = cal.get(Calendar.DAY_OF_MONTH);
			hour = cal.get(Calendar.HOUR_OF_DAY);
			minute = cal.get(Calendar.MINUTE);
			second = cal.get(Calendar.SECOND);
			value = rs.getDouble(3);
			break;
		}

		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, day, hour, minute, second);
		Date d = calendar.getTime();

		double v = devideValueIfNeeded(attributesMap, value, dpID);

		ChartHistoryModel chm = new ChartHistoryModel(dpID, sdf.format(d), v);
		putMapIfExists(chartDataMap, chm, dpID, false);
	}

	/**
	 * Mean of the points' current numeric values, or -255.0 for an empty list.
	 */
	private double calculateAverage(List<DataPoint> marks) {
		return marks.stream().mapToDouble(d -> d.getNumericValue()).average().orElse(-255.0);
	}

	/**
	 * Returns the combined series, an empty list when no connection is obtained, or null after a
	 * logged SQLException.
	 */
	public ArrayList<ChartHistoryModel> buildChartGlobalData(long chartGlobalID) {

		Connection dbConnection = null;
		try {
			ArrayList<ChartHistoryModel> chartDataList = new ArrayList<ChartHistoryModel>();
			dbConnection = DbConnector.getDbConnectorInstance().getDbConnection();
			if (dbConnection == null)
				return chartDataList;
			// Runs before the bucket query so the start point sits at index 0 of the list.
			this.initGlobalValuesOnChartStart(dbConnection, chartDataList, chartGlobalID);

			Statement statement = dbConnection.createStatement();

			ResultSet rs = statement.executeQuery(createIntervalCommonAverageQuery());
			if (rs != null) {
				while (rs.next()) {
					this.getCommonAverageValuesByInterval(rs, chartDataList, chartGlobalID);
				}
				rs.close();
			}

			// The end point uses the points' current values rather than stored history, and is not
			// rounded.
			double lastValue = calculateAverage(dpList);

			if (lastValue != -255.0) {
				ChartHistoryModel chm = new ChartHistoryModel(chartGlobalID, sdf.format(range.get("end")), lastValue);
				chartDataList.add(chm);
			}

			statement.close();
			dbConnection.close();
			return chartDataList;

		} catch (SQLException e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		return null;
	}

	/**
	 * Returns an empty map for an empty list or no connection; on errors the map holds whatever
	 * was built before the exception.
	 */
	public ConcurrentHashMap<Long, ArrayList<ChartHistoryModel>> buildChartData() {

		ConcurrentHashMap<Long, ArrayList<ChartHistoryModel>> chartDataMap = new ConcurrentHashMap<Long, ArrayList<ChartHistoryModel>>();
		ConcurrentHashMap<Long, String> attributesMap = new ConcurrentHashMap<Long, String>();

		if (this.dpList.isEmpty())
			return chartDataMap;

		try {
			Connection dbConnection = DbConnector.getDbConnectorInstance().getDbConnection();
			if (dbConnection == null)
				return chartDataMap;

			Statement statement = dbConnection.createStatement();

			ResultSet rs = statement.executeQuery(createIntervalQuery());

			// Filled before the rows are read, so each row's scaling can look up its id's class
			// name.
			dpList.forEach(dp -> attributesMap.put(dp.getId(), dp.getDataPointClassName().getName()));

			if (rs != null) {
				while (rs.next()) {
					this.getValuesByInterval(rs, attributesMap, chartDataMap);
				}
				rs.close();
			}

			// Start of the wait below, which gives up after about ten seconds.
			long safetyTime = System.currentTimeMillis();

			Counter counter = new Counter();
			counter.initValue(dpList.size());

			// Each task reads through the same connection and writes only its own id's list,
			// through putMapIfExists with addAsFirst set.
			dpList.forEach(dp -> {

				Runnable run = new Runnable() {

					@Override
					public void run() {
						try {
							initValuesOnChartStart(dbConnection, chartDataMap, attributesMap, dp);
						} catch (Exception e) {
							NmpLogManager.getLogManager().debugLog(e);
						} finally {
							counter.decrement();
						}
					}
				};

				NmpThreadExecutorService.getNmpThreadExecutorService().executeSingleBackgroundTask(run);

			});

			// Polls every 200 ms until every task has decremented the counter. On timeout the loop
			// exits and the connection is still closed below, so late tasks may fail or add no
			// start point.
			while (counter.getValue() != 0) {
				Thread.sleep(200);
				if (System.currentTimeMillis() - safetyTime > 10000) {
					System.out.println("Break");
					break;

				}
			}

			// Each non-empty list gets an end-time point repeating its last value, so the line
			// reaches the window end; ids without any row or start value get none.
			dpList.forEach(dp -> {
				long id = dp.getId();

				if (chartDataMap.get(id) != null) {
					if (!chartDataMap.get(id).isEmpty()) {

						// stored values are already scaled, only round here
						double value = devideValueIfNeeded(null, chartDataMap.get(id).get(chartDataMap.get(id)
								.size() - 1).getValue(), id);

						ChartHistoryModel chm = new ChartHistoryModel(id, sdf.format(range.get("end")), value);
						chartDataMap.get(id).add(chm);
					}
				}
			});

			statement.close();
			dbConnection.close();

		} catch (SQLException e) {
			NmpLogManager.getLogManager().debugLog(e);
		} catch (InterruptedException e) {
			NmpLogManager.getLogManager().debugLog(e);
		}

		// Keys are data point ids; each list holds the optional start point, the query rows in
		// result order, then the end point.
		return chartDataMap;

	}
}
