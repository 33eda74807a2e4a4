/*
 * Stores and reads statistics history through JDBC in these tables: DirectorHistory for directors,
 * HistoryDetails for each director's history definitions, and hourly, daily and temporary tables
 * for sampled values, all keyed by HISTORYDETAILS_ID. A director's row id (kept in
 * DeviceObject.directorHistoryId) scopes its HistoryDetails rows. Each detail's database id
 * (HistoryDetail.getDbId) scopes its data rows, so ids must be resolved or created before any data
 * is read or written. The read methods fill caller-owned maps keyed by detail id and then by
 * LocalDateTime. The write methods take maps of the same shape and turn them into batched UPDATEs
 * or multi-row INSERT text. SQL errors are caught and logged through NmpLogManager rather than
 * thrown, and callers see failure only through a -1 or false result where one exists.
 */
package com.selvevio.smartOffice.controller.smartStatistics;

import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.helpers.Debugger;
import com.selvevio.smartOffice.model.smartOfficeModel.RoomNode;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartDirectorNode;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;
import com.selvevio.smartOffice.model.smartStatistics.HistoryDataDaily;
import com.selvevio.smartOffice.model.smartStatistics.HistoryDataHourly;
import com.selvevio.smartOffice.model.smartStatistics.HistoryDetail;
import com.selvevio.smartOffice.model.smartStatistics.StatisticDB;
import com.selvevio.smartOffice.views.smartStatistics.SmartStatisticsView;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * All members are static and the private constructor prevents instances. Apart from the shared
 * formatter there is no state, and each call works only on the Connection it is handed.
 */
public final class HistoryDBController {

	private HistoryDBController() {
	}

	/**
	 * Formats start times as literal text with full seconds for the range filters in the raw and
	 * processed selects, so hour 7 minute 5 becomes 07:05:00. DateTimeFormatter is immutable, so
	 * one shared instance serves every call.
	 */
	private static final DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	/**
	 * Looks up the DirectorHistory row for a director address and returns its ID. It returns -1
	 * when no row matches or the query throws, the same value addNewDirectorHistory uses for
	 * failure, so callers test both the same way.
	 */
	public static int getDirectorHistoryId(Connection connection, String address) {
		try {
			PreparedStatement s = connection
					.prepareStatement("SELECT ID FROM APP.DirectorHistory WHERE DIRECTOR_IP = ?");
			s.setString(1, address);

			ResultSet rs = s.executeQuery();

			// Only the first matching row is read; if several rows share the address, the others
			// are ignored.
			if (rs.next()) {
				int directorHId;
				directorHId = rs.getInt(1);
				// Closing the statement also closes its ResultSet under JDBC rules, so rs needs no
				// separate close.
				s.close();
				return directorHId;
			}
			s.close();
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		return -1;
	}

	/**
	 * Inserts a DirectorHistory row for the address and returns the key the database generated for
	 * it. It returns -1 when no key comes back or the insert throws.
	 */
	public static int addNewDirectorHistory(Connection connection, String address) {
		try {
			// RETURN_GENERATED_KEYS is what lets getGeneratedKeys below yield the new ID; without
			// it the key result set would carry no row.
			PreparedStatement ps = connection.prepareStatement("INSERT INTO DirectorHistory (DIRECTOR_IP) VALUES (?)",
					Statement.RETURN_GENERATED_KEYS);
			ps.setString(1, address);
			ps.executeUpdate();

			ResultSet rs = ps.getGeneratedKeys();
			if (!rs.next())
				return -1;
			int newId = rs.getInt(1);

			ps.close();

			return newId;
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		return -1;
	}

	/**
	 * Deletes each listed history together with its data. The three data tables are cleared before
	 * the HISTORYDETAILS row, so no data row is left holding an id that no longer has a detail
	 * row.
	 */
	public static void removeHistory(Connection connection, ArrayList<Integer> historiesUnavailable) {
		for (Integer historyId : historiesUnavailable) {
			if (Debugger.isEnabled())
				Debugger.log("History to delete id: " + historyId);
			String deleteQDataDaily = String.format("DELETE FROM HISTORYDATADAILY WHERE HISTORYDETAILS_ID=%d",
					historyId);
			// excecuteQuery logs and swallows its own errors, so a failing delete does not stop
			// the following deletes or the remaining ids.
			excecuteQuery(connection, deleteQDataDaily);
			String deleteQDataHourly = String.format("DELETE FROM HISTORYDATAHOURLY WHERE HISTORYDETAILS_ID=%d",
					historyId);
			excecuteQuery(connection, deleteQDataHourly);
			String deleteQDataTemp = String.format("DELETE FROM HISTORYDATATEMPORARY WHERE HISTORYDETAILS_ID=%d",
					historyId);
			excecuteQuery(connection, deleteQDataTemp);
			String deleteQHistory = String.format("DELETE FROM HISTORYDETAILS WHERE ID=%d", historyId);
			excecuteQuery(connection, deleteQHistory);
		}
	}

	/**
	 * Passes an empty list of known histories, so getAllHistoriesForDirector matches no stored row
	 * by name and deletes every history of the director with its data. Only after that is the
	 * director row itself removed.
	 */
	private static void removeDirectorAndHistories(Connection connection, int directorId) {
		getAllHistoriesForDirector(connection, directorId, new ArrayList<>());
		String deleteQDirector = String.format("DELETE FROM DirectorHistory WHERE ID=%d", directorId);
		excecuteQuery(connection, deleteQDirector);
	}

	/**
	 * Reconciles the director's stored histories with the in-memory list. A stored row whose name
	 * matches an entry has its ID, start, last update and mode copied into that entry; a stored
	 * row with no matching name is deleted with all its data. Returns true after reconciling, and
	 * false on a null result set or any exception.
	 */
	public static boolean getAllHistoriesForDirector(Connection connection, int directorId,
			List<HistoryDetail> historyDetailsXML) {
		try {
			String q = "SELECT ID, HISTORY_NAME, DOTSTRING, HISTORY_START, LAST_UPDATE, MODE FROM HistoryDetails WHERE DIRECTOR_ID = "
					+ directorId;
			ArrayList<Integer> historiesUnavailable = new ArrayList<>();
			PreparedStatement s = connection.prepareStatement(q);
			s.setFetchSize(20);
			ResultSet rs = s.executeQuery();
			if (rs != null) {
				while (rs.next()) {
					int id = rs.getInt(1);
					String historyName = rs.getString(2);
					String dotstring = rs.getString(3);
					Timestamp historyStart = rs.getTimestamp(4);
					Timestamp lastUpdate = rs.getTimestamp(5);
					int mode = rs.getInt(6);
					boolean found = false;
					// Matching is by exact name. If two entries share a name, both receive the
					// same database row's values.
					for (HistoryDetail historyDetail : historyDetailsXML) {
						if (historyDetail.getHistoryName().equals(historyName)) {
							historyDetail.setDbData(id, historyStart, lastUpdate, mode);
							found = true;
							if (historyDetail.getDotstring() != null
									&& historyDetail.getDotstring().equals(dotstring)) {
								historyDetail.setDotstring(dotstring);
							}
						}
					}

					// A stored history with no entry of that name in the list is queued for
					// removal together with its data.
					if (!found)
						historiesUnavailable.add(id);
				}
				rs.close();
				s.close();
			} else
				return false;

			// The deletes run only after the select's result set and statement are closed, so they
			// never overlap the open cursor.
			if (!historiesUnavailable.isEmpty()) {
				removeHistory(connection, historiesUnavailable);
			}

			return true;
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}

		return false;
	}

	/**
	 * For each room key, appends the histories stored for its assigned director to that key's
	 * list. Every key must be a RoomNode, because each is cast to reach its director; a key of
	 * another type throws, and the catch turns that into false.
	 */
	public static boolean getHistoriesForDirectors(Connection connection,
			HashMap<SmartOfficeNode, List<HistoryDetail>> roomsHistoryDetails) {
		try {
			// One IN query, built from the directorHistoryId values, covers all directors instead
			// of one query per room.
			StringBuilder qSB = new StringBuilder("SELECT DIRECTOR_ID, ID, HISTORY_NAME, DOTSTRING, UNIT, HISTORY_START FROM APP.HISTORYDETAILS WHERE DIRECTOR_ID IN (");
			for (Map.Entry<SmartOfficeNode, List<HistoryDetail>> sample : roomsHistoryDetails.entrySet()) {
				SmartOfficeNode node = sample.getKey();
				SmartDirectorNode director = ((RoomNode) node).getAssignedSmartDirector();
				DeviceObject devObj = director.getDeviceObject();
				qSB.append(devObj.directorHistoryId);
				qSB.append(",");
			}
			// Replaces the trailing comma with the closing parenthesis: ids 3 and 8 give "IN
			// (3,8,", which becomes "IN (3,8)". With an empty map the opening parenthesis itself
			// is replaced, the query cannot run, and the catch returns false.
			qSB.setCharAt(qSB.length() - 1, ')');

			PreparedStatement s = connection.prepareStatement(qSB.toString());
			s.setFetchSize(200);
			ResultSet rs = s.executeQuery();
			if (rs != null) {
				while (rs.next()) {
					int id = rs.getInt(1);
					// Each row is matched to rooms by director id. If two rooms share a director,
					// each room's list gets its own HistoryDetail for the same row.
					for (Map.Entry<SmartOfficeNode, List<HistoryDetail>> sample : roomsHistoryDetails.entrySet()) {
						SmartOfficeNode node = sample.getKey();
						SmartDirectorNode director = ((RoomNode) node).getAssignedSmartDirector();
						DeviceObject devObj = director.getDeviceObject();
						if (devObj.directorHistoryId == id) {
							// found director for histories
							int dbId = rs.getInt(2);
							String historyName = rs.getString(3);
							String dotstring = rs.getString(4);
							String unit = rs.getString(5);
							Timestamp historyStart = rs.getTimestamp(6);
							// Each object is built from the stored name, dotstring, unit and
							// start, and it carries the database id that the data selects need
							// later.
							HistoryDetail historyDetail = new HistoryDetail(historyName, dotstring);
							historyDetail.setUnitValue(unit).setDbId(dbId).setHistoryStart(historyStart);
							sample.getValue().add(historyDetail);
						}
					}
				}
				rs.close();
				s.close();
				return true;
			}
			s.close();
			return false;
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}

		return false;
	}

	/**
	 * Creates a HistoryDetails row for the director and returns its generated ID. An entry without
	 * a dotstring is never stored and yields -1; a missing key or any exception also yields -1.
	 */
	public static int addNewDirectorHistoryDeatils(Connection connection, Integer directorHistoryId,
			HistoryDetail historyDetail) {

		if (historyDetail.getDotstring() == null) {
			return -1;
		}
		try {
			String q = "INSERT INTO HistoryDetails (DIRECTOR_ID, HISTORY_NAME, DOTSTRING, UNIT, HISTORY_START, LAST_UPDATE, MODE) VALUES (?, ?, ?, ?, ?, ?, ?)";
			PreparedStatement ps = connection.prepareStatement(q, Statement.RETURN_GENERATED_KEYS);
			ps.setInt(1, directorHistoryId);
			ps.setString(2, historyDetail.getHistoryName());
			ps.setString(3, historyDetail.getDotstring());
			ps.setString(4, historyDetail.getUnitValue());
			// Start and last update are both set to the epoch instant, time 0, and the mode to
			// NEW. The same values are copied into historyDetail after the insert.
			Timestamp sqlDate = new java.sql.Timestamp(new Date(0L).getTime());
			ps.setTimestamp(5, sqlDate);
			ps.setTimestamp(6, sqlDate);
			ps.setInt(7, StatisticDB.DirectorMode.NEW.ordinal());

			ps.executeUpdate();

			ResultSet rs = ps.getGeneratedKeys();
			if (!rs.next())
				return -1;
			int newId = rs.getInt(1);

			ps.close();

			// Mirrors what was just written, so the in-memory entry holds the new ID, the epoch
			// timestamps and NEW mode without a reread.
			historyDetail.setDbData(newId, sqlDate, sqlDate, StatisticDB.DirectorMode.NEW.ordinal());

			return newId;
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		return -1;
	}

	/**
	 * Writes dotstring, start, last update and mode back for each entry, keyed by its database ID,
	 * in one batch. Entries without a dotstring are skipped, just as addNewDirectorHistoryDeatils
	 * never stores them.
	 */
	public static void updateHistoryDetail(Connection connection, List<HistoryDetail> historyDetailsXML) {
		try {
			String query = "UPDATE HistoryDetails SET DOTSTRING=?,HISTORY_START=?,LAST_UPDATE=?,MODE=? WHERE ID=?";
			PreparedStatement ps = connection.prepareStatement(query);
			for (HistoryDetail historyDetail : historyDetailsXML) {
				if (historyDetail.getDotstring() != null) {
					ps.setString(1, historyDetail.getDotstring());
					ps.setTimestamp(2, historyDetail.getHistoryStart());
					ps.setTimestamp(3, historyDetail.getXmlLastUpdate());
					ps.setInt(4, historyDetail.getHistoryMode().ordinal());
					// getDbId must already hold an ID set by getAllHistoriesForDirector or
					// addNewDirectorHistoryDeatils. An ID with no matching row makes its update
					// change nothing.
					ps.setInt(5, historyDetail.getDbId());
					ps.addBatch();
				}
			}

			// The check is on the list size, not on the number of queued entries, so a list whose
			// entries all lack a dotstring still runs an empty batch.
			if (historyDetailsXML.size() > 0)
				ps.executeBatch();

			ps.clearBatch();
			ps.close();

		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}

	/**
	 * Deletes the director's hourly rows at or before timeBegin, reaching all of its histories
	 * through a subquery on HISTORYDETAILS. It returns false on every path, and errors are logged
	 * inside excecuteQuery.
	 */
	public static boolean deleteOldHourly(Connection conn, DeviceObject devObj, LocalDateTime timeBegin) {
		try {
			String q = String.format(
					"DELETE FROM HISTORYDATAHOURLY WHERE HISTORYDETAILS_ID IN (SELECT ID FROM HISTORYDETAILS WHERE DIRECTOR_ID=%d) AND TIME<='%s:00'",
					devObj.directorHistoryId, timeBegin.toString().replace('T', ' '));
			excecuteQuery(conn, q);
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		return false;
	}

	/**
	 * Same as deleteOldHourly, but against the temporary table that holds individual values.
	 */
	public static boolean deleteOldTemporary(Connection conn, DeviceObject devObj, LocalDateTime timeBegin) {
		try {
			String q = String.format(
					"DELETE FROM HISTORYDATATEMPORARY WHERE HISTORYDETAILS_ID IN (SELECT ID FROM HISTORYDETAILS WHERE DIRECTOR_ID=%d) AND TIME<='%s:00'",
					devObj.directorHistoryId, timeBegin.toString().replace('T', ' '));
			excecuteQuery(conn, q);
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		return false;
	}

	/**
	 * Loads the stored hourly sum and sample count of each selected history from startTime on,
	 * into per-history maps keyed by hour. Min and max stay at zero because they are not queried.
	 */
	public static boolean selectHourlyDataRaw(Connection connection,
			HashMap<SmartOfficeNode, HistoryDetail> selectedHistory,
			HashMap<Integer, HashMap<LocalDateTime, HistoryDataHourly>> hourlyHistoryDbData, LocalDateTime startTime) {
		StringBuilder sbQ = new StringBuilder(
				"SELECT HISTORYDETAILS_ID,TIME,SUM_VAL,COUNT_SAMPLES FROM APP.HISTORYDATAHOURLY WHERE HISTORYDETAILS_ID IN (");
		for (Map.Entry<SmartOfficeNode, HistoryDetail> sample : selectedHistory.entrySet()) {
			sbQ.append(sample.getValue().getDbId());
			sbQ.append(",");

			// Each selected history gets a fresh map before the query runs, replacing any earlier
			// one for that id, so a history with no rows still ends up with an empty map. The
			// capacity of 24*7 holds a week of hourly entries.
			hourlyHistoryDbData.put(sample.getValue().getDbId(), new LinkedHashMap<>(24 * 7));
		}
		// As in getHistoriesForDirectors, the trailing comma becomes ")". An empty selection
		// overwrites the "(" instead, and the failing query returns false through the catch.
		sbQ.setCharAt(sbQ.length() - 1, ')');
		sbQ.append(" AND TIME>='");
		sbQ.append(timeFormatter.format(startTime));
		// ORDER BY TIME, together with the LinkedHashMap created above, keeps each map's entries
		// in time order when iterated.
		sbQ.append("' ORDER BY TIME");
		try {
			PreparedStatement s = connection.prepareStatement(sbQ.toString());
			s.setFetchSize(500);
			ResultSet rs = s.executeQuery();
			if (rs != null) {
				while (rs.next()) {
					int historyId = rs.getInt(1);
					HashMap<LocalDateTime, HistoryDataHourly> dataMap = hourlyHistoryDbData.get(historyId);
					// Rows are kept only for ids that were registered in the loop above.
					if (dataMap != null) {
						Timestamp time = rs.getTimestamp(2);
						dataMap.put(time.toLocalDateTime(),
								new HistoryDataHourly(0, 0, rs.getFloat(3), rs.getInt(4)));
					}
				}
				s.close();
				rs.close();
				return true;
			}
			return false;
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}

		return false;
	}

	/**
	 * Daily counterpart of selectHourlyDataRaw. It reads DATE, sum and count from the daily table
	 * into maps sized for about 100 days.
	 */
	public static boolean selectDailyDataRaw(Connection connection,
			HashMap<SmartOfficeNode, HistoryDetail> selectedHistory,
			HashMap<Integer, HashMap<LocalDateTime, HistoryDataDaily>> dailyHistoryDbData,
			LocalDateTime startTime) {
		StringBuilder sbQ = new StringBuilder(
				"SELECT HISTORYDETAILS_ID,DATE,SUM_VAL,COUNT_SAMPLES FROM APP.HISTORYDATADAILY WHERE HISTORYDETAILS_ID IN (");
		for (Map.Entry<SmartOfficeNode, HistoryDetail> sample : selectedHistory.entrySet()) {
			sbQ.append(sample.getValue().getDbId());
			sbQ.append(",");

			dailyHistoryDbData.put(sample.getValue().getDbId(), new LinkedHashMap<>(100));
		}
		sbQ.setCharAt(sbQ.length() - 1, ')');
		sbQ.append(" AND DATE>='");
		sbQ.append(timeFormatter.format(startTime));
		sbQ.append("' ORDER BY DATE");
		try {
			PreparedStatement s = connection.prepareStatement(sbQ.toString());
			s.setFetchSize(500);
			ResultSet rs = s.executeQuery();
			if (rs != null) {
				while (rs.next()) {
					int historyId = rs.getInt(1);
					HashMap<LocalDateTime, HistoryDataDaily> dataMap = dailyHistoryDbData.get(historyId);
					if (dataMap != null) {
						Timestamp time = rs.getTimestamp(2);
						dataMap.put(time.toLocalDateTime(),
								new HistoryDataDaily(0, 0, rs.getFloat(3), rs.getInt(4)));
					}
				}
				s.close();
				rs.close();
				return true;
			}
			return false;
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}

		return false;
	}

	/**
	 * Merges all selected histories into one series. For each hour from startTime, SUM adds their
	 * sums and any other operation averages them, while the sample counts are averaged in both
	 * cases. For example, sums 10 and 20 at one hour give 30 under SUM and 15 otherwise.
	 */
	public static boolean selectHourlyDataProcessed(Connection connection,
			HashMap<SmartOfficeNode, HistoryDetail> selectedHistory,
			HashMap<LocalDateTime, Float[]> hourlyHistoryDbData, LocalDateTime startTime,
			SmartStatisticsView.DataOperation dataOperation) {
		String operation = dataOperation == SmartStatisticsView.DataOperation.SUM ?
				"SUM(SUM_VAL),AVG(COUNT_SAMPLES)" : "AVG(SUM_VAL),AVG(COUNT_SAMPLES)" ;
		StringBuilder sbQ = new StringBuilder(
				String.format("SELECT MIN(TIME),%s FROM APP.HISTORYDATAHOURLY WHERE HISTORYDETAILS_ID IN (", operation)
		);
		for (Map.Entry<SmartOfficeNode, HistoryDetail> sample : selectedHistory.entrySet()) {
			sbQ.append(sample.getValue().getDbId());
			sbQ.append(",");
		}
		sbQ.setCharAt(sbQ.length() - 1, ')');
		sbQ.append(" AND TIME>='");
		sbQ.append(timeFormatter.format(startTime));
		// Grouping by TIME makes MIN(TIME) simply that group's time, so there is one output row
		// per distinct hour.
		sbQ.append("' GROUP BY TIME ORDER BY TIME");
		try {
			PreparedStatement s = connection.prepareStatement(sbQ.toString());
			s.setFetchSize(500);
			ResultSet rs = s.executeQuery();
			if (rs != null) {
				while (rs.next()) {
					Timestamp time = rs.getTimestamp(1);
					// getFloat returns 0 for an SQL NULL, so an empty aggregate arrives as 0, not
					// null.
					Float value = rs.getFloat(2);
					Float countSamples = rs.getFloat(3);
					// Index 0 holds the merged value and index 1 the average sample count; callers
					// read the pair in that order.
					Float[] arr = { value, countSamples };
					hourlyHistoryDbData.put(time.toLocalDateTime(), arr);
				}
				s.close();
				rs.close();
				return true;
			}
			return false;
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}

		return false;
	}

	/**
	 * Daily counterpart of selectHourlyDataProcessed. It groups the daily table by DATE, with the
	 * same SUM or average choice for the values.
	 */
	public static boolean selectDailyDataProcessed(Connection connection,
			HashMap<SmartOfficeNode, HistoryDetail> selectedHistory,
			HashMap<LocalDateTime, Float[]> dailyHistoryDbData,
			LocalDateTime startTime, SmartStatisticsView.DataOperation dataOperation) {
		String operation = dataOperation == SmartStatisticsView.DataOperation.SUM ?
				"SUM(SUM_VAL),AVG(COUNT_SAMPLES)" : "AVG(SUM_VAL),AVG(COUNT_SAMPLES)" ;
		StringBuilder sbQ = new StringBuilder(
				String.format("SELECT MIN(DATE),%s FROM APP.HISTORYDATADAILY WHERE HISTORYDETAILS_ID IN (", operation)
		);
		for (Map.Entry<SmartOfficeNode, HistoryDetail> sample : selectedHistory.entrySet()) {
			sbQ.append(sample.getValue().getDbId());
			sbQ.append(",");
		}
		sbQ.setCharAt(sbQ.length() - 1, ')');
		sbQ.append(" AND DATE>='");
		sbQ.append(timeFormatter.format(startTime));
		sbQ.append("'GROUP BY DATE ORDER BY DATE");
		try {
			PreparedStatement s = connection.prepareStatement(sbQ.toString());
			s.setFetchSize(500);
			ResultSet rs = s.executeQuery();
			if (rs != null) {
				while (rs.next()) {
					Timestamp time = rs.getTimestamp(1);
					Float value = rs.getFloat(2);
					Float countSamples = rs.getFloat(3);
					Float[] arr = { value, countSamples };
					dailyHistoryDbData.put(time.toLocalDateTime(), arr);
				}
				s.close();
				rs.close();
				return true;
			}
			return false;
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}

		return false;
	}

	/**
	 * Loads min, max, sum and count of every hourly and daily row of the given histories, with no
	 * time limit, into the caller's maps. Rows are kept only for ids the caller has already placed
	 * in those maps. An empty list returns true without touching the database.
	 */
	public static boolean selectHourlyDailyData(Connection connection, List<HistoryDetail> historyDetails,
	                                            HashMap<Integer, HashMap<LocalDateTime, HistoryDataHourly>> hourlyHistoryDbData,
	                                            HashMap<Integer, HashMap<LocalDateTime, HistoryDataDaily>> dailyHistoryDbData) {
		if (historyDetails.isEmpty())
			return true;

		StringBuilder sbHistoryDetaildsIds = new StringBuilder();
		for (HistoryDetail historyDetail : historyDetails) {
			sbHistoryDetaildsIds.append(historyDetail.getDbId());
			sbHistoryDetaildsIds.append(",");
		}
		// The trailing comma becomes a space, and the parentheses in the queries enclose the
		// result, so "4,9," ends up as "(4,9 )".
		sbHistoryDetaildsIds.setCharAt(sbHistoryDetaildsIds.length() - 1, ' ');

		try {
			final String historyIds = sbHistoryDetaildsIds.toString();
			final String q = "SELECT HISTORYDETAILS_ID,TIME,MIN_VAL,MAX_VAL,SUM_VAL,COUNT_SAMPLES FROM HISTORYDATAHOURLY WHERE HISTORYDETAILS_ID IN ("
					+ historyIds + ")";
			final String q2 = "SELECT HISTORYDETAILS_ID,DATE,MIN_VAL,MAX_VAL,SUM_VAL,COUNT_SAMPLES FROM HISTORYDATADAILY WHERE HISTORYDETAILS_ID IN ("
					+ historyIds + ")";

			PreparedStatement s = connection.prepareStatement(q);
			s.setFetchSize(300);
			ResultSet rs = s.executeQuery();
			if (rs != null) {
				while (rs.next()) {
					int historyId = rs.getInt(1);
					HashMap<LocalDateTime, HistoryDataHourly> dataMap = hourlyHistoryDbData.get(historyId);
					if (dataMap != null) {
						Timestamp time = rs.getTimestamp(2);
						dataMap.put(time.toLocalDateTime(),
								new HistoryDataHourly(rs.getFloat(3), rs.getFloat(4), rs.getFloat(5), rs.getInt(6)));
					}
				}
				s.close();
				rs.close();

				// The daily query runs only when the hourly one produced a result set, and its own
				// rows are read only if it also returns one.
				s = connection.prepareStatement(q2);
				s.setFetchSize(500);
				rs = s.executeQuery();
				if (rs != null) {
					while (rs.next()) {
						int historyId = rs.getInt(1);
						HashMap<LocalDateTime, HistoryDataDaily> dataMap = dailyHistoryDbData.get(historyId);
						if (dataMap != null) {
							// Daily DATE values are read as dates and converted through their
							// epoch milliseconds in the system zone. The write methods later take
							// toLocalDate of these keys, so the day is what identifies the row.
							Date date = rs.getDate(2);
							LocalDateTime localDateTime = LocalDateTime.ofInstant(
									Instant.ofEpochMilli(date.getTime()),
									ZoneId.systemDefault());
							dataMap.put(localDateTime,
									new HistoryDataDaily(rs.getFloat(3), rs.getFloat(4), rs.getFloat(5),
											rs.getInt(6)));
						}
					}

					rs.close();
				}
				s.close();
				return true;
			}

			return false;
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}

		return false;
	}

	/**
	 * Reads the hourly rows of the given histories strictly after timeBegin, newest first, into
	 * the caller's pre-created per-history maps. An empty list returns true without a query.
	 */
	public static boolean selectLastHourlyData(Connection connection, List<HistoryDetail> historyDetails,
	                                           HashMap<Integer, HashMap<LocalDateTime, HistoryDataHourly>> hourlyHistoryDbData, LocalDateTime timeBegin) {
		if (historyDetails.isEmpty())
			return true;

		StringBuilder sbHistoryDetaildsIds = new StringBuilder();
		for (HistoryDetail historyDetail : historyDetails) {
			sbHistoryDetaildsIds.append(historyDetail.getDbId());
			sbHistoryDetaildsIds.append(",");
		}
		sbHistoryDetaildsIds.setCharAt(sbHistoryDetaildsIds.length() - 1, ' ');

		try {
			final String historyIds = sbHistoryDetaildsIds.toString();
			if (historyIds != null) {
				String q = String.format(
						"SELECT HISTORYDETAILS_ID,TIME,MIN_VAL,MAX_VAL,SUM_VAL,COUNT_SAMPLES FROM HISTORYDATAHOURLY WHERE HISTORYDETAILS_ID IN (%s) AND TIME > '%s:00' ORDER BY TIME DESC",
						historyIds,
						timeBegin.toString().replace('T', ' '));

				PreparedStatement s = connection.prepareStatement(q);
				s.setFetchSize(300);
				ResultSet rs = s.executeQuery();
				if (rs != null) {
					while (rs.next()) {
						int historyId = rs.getInt(1);
						HashMap<LocalDateTime, HistoryDataHourly> dataMap = hourlyHistoryDbData.get(historyId);
						if (dataMap != null) {
							Timestamp time = rs.getTimestamp(2);
							// The newest-first order reaches the map only if the caller supplied
							// LinkedHashMap instances, which then iterate from newest to oldest.
							dataMap.put(time.toLocalDateTime(),
									new HistoryDataHourly(rs.getFloat(3), rs.getFloat(4), rs.getFloat(5),
											rs.getInt(6)));
						}
					}
					s.close();
					rs.close();
					return true;
				}

				return false;
			}

		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}

		return false;
	}

	/**
	 * Daily counterpart of selectLastHourlyData, comparing by date instead of time.
	 */
	public static boolean selectLastDailyData(Connection connection, List<HistoryDetail> historyDetails,
	                                          HashMap<Integer, HashMap<LocalDateTime, HistoryDataDaily>> dailyHistoryDbData, LocalDateTime timeBegin) {
		if (historyDetails.isEmpty())
			return true;

		StringBuilder sbHistoryDetaildsIds = new StringBuilder();
		for (HistoryDetail historyDetail : historyDetails) {
			sbHistoryDetaildsIds.append(historyDetail.getDbId());
			sbHistoryDetaildsIds.append(",");
		}
		sbHistoryDetaildsIds.setCharAt(sbHistoryDetaildsIds.length() - 1, ' ');

		try {
			final String historyIds = sbHistoryDetaildsIds.toString();
			final String q = String.format(
					"SELECT HISTORYDETAILS_ID,DATE,MIN_VAL,MAX_VAL,SUM_VAL,COUNT_SAMPLES FROM HISTORYDATADAILY WHERE HISTORYDETAILS_ID IN (%s) AND DATE > '%s' ORDER BY DATE DESC",
					historyIds,
					timeBegin.toString().split("T")[0]);

			PreparedStatement s = connection.prepareStatement(q);
			s.setFetchSize(300);
			ResultSet rs = s.executeQuery();
			if (rs != null) {
				while (rs.next()) {
					int historyId = rs.getInt(1);
					HashMap<LocalDateTime, HistoryDataDaily> dataMap = dailyHistoryDbData.get(historyId);
					if (dataMap != null) {
						Date date = rs.getDate(2);
						LocalDateTime localDateTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(date.getTime()),
								ZoneId.systemDefault());
						dataMap.put(localDateTime, new HistoryDataDaily(rs.getFloat(3), rs.getFloat(4), rs.getFloat(5),
								rs.getInt(6)));
					}
				}
				s.close();
				rs.close();
				return true;
			}

			return false;
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}

		return false;
	}

	/**
	 * Reads individual temporary values after timeBegin, newest first, into the caller's
	 * per-history maps. Unlike the other selects, it returns true even when the driver gives no
	 * result set.
	 */
	public static boolean selectTemporaryData(Connection connection, List<HistoryDetail> historyDetails,
	                                           HashMap<Integer, HashMap<LocalDateTime, Float>> temporaryHistoryDbDataa, LocalDateTime timeBegin) {
		if (historyDetails.isEmpty())
			return true;

		StringBuilder sbHistoryDetaildsIds = new StringBuilder();
		for (HistoryDetail historyDetail : historyDetails) {
			sbHistoryDetaildsIds.append(historyDetail.getDbId());
			sbHistoryDetaildsIds.append(",");
		}
		sbHistoryDetaildsIds.setCharAt(sbHistoryDetaildsIds.length() - 1, ' ');

		try {
			final String historyIds = sbHistoryDetaildsIds.toString();
			final String q = String.format(
					"SELECT HISTORYDETAILS_ID,TIME,VALUE FROM HISTORYDATATEMPORARY WHERE HISTORYDETAILS_ID IN (%s) AND TIME > '%s:00' ORDER BY TIME DESC",
					historyIds,
					timeBegin.toString().replace('T', ' ')
			);

			PreparedStatement s = connection.prepareStatement(q);
			s.setFetchSize(500);
			ResultSet rs = s.executeQuery();
			if (rs != null) {
				while (rs.next()) {
					int historyId = rs.getInt(1);
					HashMap<LocalDateTime, Float> dataMap = temporaryHistoryDbDataa.get(historyId);
					if (dataMap != null) {
						Timestamp time = rs.getTimestamp(2);
						dataMap.put(time.toLocalDateTime(), rs.getFloat(3));
					}
				}

				rs.close();
			}

			s.close();
			return true;
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}

		return false;
	}

	/**
	 * Rewrites min, max, sum and count of existing hourly and daily rows, matched by history id
	 * and time. An UPDATE that matches no row changes nothing and creates no row.
	 */
	public static void updateHourlyDailyData(Connection conn, HashMap<Integer, HashMap<LocalDateTime, HistoryDataHourly>> hourlyHistoryUpdateData,
	                                         HashMap<Integer, HashMap<LocalDateTime, HistoryDataDaily>> dailyHistoryUpdateData) {
		int countHUpdates = 0;
		int countDUpdates = 0;
		final String qH = "UPDATE HistoryDataHourly SET MIN_VAL=?,MAX_VAL=?,SUM_VAL=?,COUNT_SAMPLES=? WHERE HISTORYDETAILS_ID=? AND TIME=?";
		final String qD = "UPDATE HISTORYDATADAILY SET MIN_VAL=?,MAX_VAL=?,SUM_VAL=?,COUNT_SAMPLES=? WHERE HISTORYDETAILS_ID=? AND DATE=?";
		try {
			PreparedStatement psH = conn.prepareStatement(qH);
			PreparedStatement psD = conn.prepareStatement(qD);
			for (Map.Entry<Integer, HashMap<LocalDateTime, HistoryDataHourly>> sample : hourlyHistoryUpdateData.entrySet()) {
				Integer historyId = sample.getKey();
				// Every hourly key must also have an entry in the daily map. Otherwise
				// dHistoryUpdateData is null and the loop below throws; the catch then ends the
				// whole update, and queued updates not yet executed are dropped.
				HashMap<LocalDateTime, HistoryDataHourly> hHistoryUpdateData = hourlyHistoryUpdateData.get(historyId);
				for (Map.Entry<LocalDateTime, HistoryDataHourly> sampleH : hHistoryUpdateData.entrySet()) {
					HistoryDataHourly dataHourly = sampleH.getValue();
					psH.setFloat(1, dataHourly.getMin());
					psH.setFloat(2, dataHourly.getMax());
					psH.setFloat(3, dataHourly.getSum());
					psH.setInt(4, dataHourly.getCount());
					psH.setInt(5, historyId);
					psH.setTimestamp(6, Timestamp.valueOf(sampleH.getKey()));
					psH.addBatch();

					countHUpdates++;
					// Flushes every 1000 queued updates: 2500 hourly updates execute at 1000 and
					// 2000 here, and the last 500 after the loop.
					if (countHUpdates % 1000 == 0)
						psH.executeBatch();
				}
				HashMap<LocalDateTime, HistoryDataDaily> dHistoryUpdateData = dailyHistoryUpdateData.get(historyId);
				for (Map.Entry<LocalDateTime, HistoryDataDaily> sampleD : dHistoryUpdateData.entrySet()) {
					HistoryDataDaily dataDaily = sampleD.getValue();
					psD.setFloat(1, dataDaily.getMin());
					psD.setFloat(2, dataDaily.getMax());
					psD.setFloat(3, dataDaily.getSum());
					psD.setInt(4, dataDaily.getCount());
					psD.setInt(5, historyId);
					// Daily rows are matched on the date part of the key only.
					psD.setDate(6, java.sql.Date.valueOf(sampleD.getKey().toLocalDate()));
					psD.addBatch();

					countDUpdates++;
					if (countDUpdates % 1000 == 0)
						psD.executeBatch();
				}
			}
			// When a count is an exact multiple of 1000, including 0, everything was already
			// executed, so no final batch is needed.
			if (countHUpdates % 1000 != 0)
				psH.executeBatch();
			if (countDUpdates % 1000 != 0)
				psD.executeBatch();
			psH.clearBatch();
			psH.close();
			psD.clearBatch();
			psD.close();
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}

	/**
	 * Adds new hourly and daily rows by building multi-row INSERT statements as text, at most 1000
	 * rows each, and skips entries with a zero sample count.
	 */
	public static void insertHourlyDailyData(Connection conn,
	                                         HashMap<Integer, HashMap<LocalDateTime, HistoryDataHourly>> hourlyHistoryInsertData,
	                                         HashMap<Integer, HashMap<LocalDateTime, HistoryDataDaily>> dailyHistoryInsertData) {
		final StringBuilder sbIH = new StringBuilder(100000);
		final StringBuilder sbID = new StringBuilder(100000);
		int countHInserts = 0;
		int countDInserts = 0;
		final String beginQIH = "INSERT INTO HistoryDataHourly(HISTORYDETAILS_ID,TIME,MIN_VAL,MAX_VAL,SUM_VAL,COUNT_SAMPLES) VALUES ";
		final String beginQID = "INSERT INTO HISTORYDATADAILY(HISTORYDETAILS_ID,DATE,MIN_VAL,MAX_VAL,SUM_VAL,COUNT_SAMPLES) VALUES ";
		sbIH.append(beginQIH);
		sbID.append(beginQID);
		for (Map.Entry<Integer, HashMap<LocalDateTime, HistoryDataHourly>> sample : hourlyHistoryInsertData.entrySet()) {
			int historyId = sample.getKey();
			HashMap<LocalDateTime, HistoryDataHourly> hHistoryInsertData = hourlyHistoryInsertData.get(historyId);
			if (!hHistoryInsertData.isEmpty()) {
				for (Map.Entry<LocalDateTime, HistoryDataHourly> sampleH : hHistoryInsertData.entrySet()) {
					HistoryDataHourly dataHourly = sampleH.getValue();
					if (dataHourly.getCount() == 0)
						continue;
					final String time = sampleH.getKey().toString().replace('T', ' ');
					// Locale.ENGLISH keeps a dot as the decimal separator whatever the default
					// locale is, as the SQL literal needs. %.1f rounds min, max and sum to one
					// decimal, so 21.46 is stored as 21.5.
					sbIH.append(String.format(Locale.ENGLISH, "(%d,'%s:00',%.1f,%.1f,%.1f,%d),", historyId,
							time, dataHourly.getMin(), dataHourly.getMax(), dataHourly.getSum(), dataHourly.getCount()));
					countHInserts++;
					// Every 1000th row sends the statement. The trailing comma becomes a space,
					// and the builder is then cut back to the INSERT prefix so the next chunk
					// starts fresh.
					if (countHInserts % 1000 == 0) {
						sbIH.setCharAt(sbIH.length() - 1, ' ');
						excecuteQuery(conn, sbIH.toString());
						sbIH.delete(beginQIH.length(), sbIH.length());
					}
				}
			}
			// As in updateHourlyDailyData, every hourly key needs a daily entry. Here there is no
			// catch, so a missing entry throws to the caller.
			HashMap<LocalDateTime, HistoryDataDaily> dHistoryInsertData = dailyHistoryInsertData.get(historyId);
			if (!dHistoryInsertData.isEmpty()) {
				for (Map.Entry<LocalDateTime, HistoryDataDaily> sampleD : dHistoryInsertData.entrySet()) {
					final HistoryDataDaily dataDaily = sampleD.getValue();
					if (dataDaily.getCount() == 0)
						continue;

					final String date = sampleD.getKey().toString().split("T")[0];
					// 24*60 is the number of minutes in a day. A daily count above it is logged
					// when the Debugger is enabled, and the row is still inserted.
					if (dataDaily.getCount() > 24 * 60 && Debugger.isEnabled()) {
						Debugger.log(String.format("%20s%s:%s", "dataDaily.getCount() > 1440", date, dataDaily.toString()));
					}
					sbID.append(String.format(Locale.ENGLISH, "(%d,'%s',%.1f,%.1f,%.1f,%d),",
							historyId, date, dataDaily.getMin(), dataDaily.getMax(), dataDaily.getSum(),
							dataDaily.getCount()));
					countDInserts++;
					if (countDInserts % 1000 == 0) {
						sbID.setCharAt(sbID.length() - 1, ' ');
						excecuteQuery(conn, sbID.toString());
						sbID.delete(beginQID.length(), sbID.length());
					}
				}
			}
		}
		// Sends the last partial chunk. With zero rows, or an exact multiple of 1000, nothing is
		// pending and only the prefix would remain.
		if (countHInserts % 1000 != 0) {
			sbIH.setCharAt(sbIH.length() - 1, ' ');
			excecuteQuery(conn, sbIH.toString());
		}
		if (countDInserts % 1000 != 0) {
			sbID.setCharAt(sbID.length() - 1, ' ');
			excecuteQuery(conn, sbID.toString());
		}
	}

	/**
	 * Inserts all given temporary values as one multi-row statement with no chunking. Nothing is
	 * sent when there are no values.
	 */
	public static void insertTemporaryData(Connection conn,
	                                       HashMap<Integer, HashMap<LocalDateTime, Float>> temporaryHistoryInsertData) {
		int countInserts = 0;
		final StringBuilder sb = new StringBuilder(10000);
		sb.append("INSERT INTO HISTORYDATATEMPORARY(HISTORYDETAILS_ID,TIME, VALUE) VALUES ");
		for (Map.Entry<Integer, HashMap<LocalDateTime, Float>> sample : temporaryHistoryInsertData.entrySet()) {
			int historyId = sample.getKey();

			HashMap<LocalDateTime, Float> valuesTemporary = temporaryHistoryInsertData.get(historyId);
			for (Map.Entry<LocalDateTime, Float> sampleT : valuesTemporary.entrySet()) {
				final String time = sampleT.getKey().toString().replace('T', ' ');
				// Values are written with three decimals and an English-locale dot, so 0.12345
				// becomes 0.123.
				sb.append(String.format(Locale.ENGLISH, "(%d,'%s:00',%.3f),", historyId, time, sampleT.getValue()));
				countInserts++;
			}
		}
		if (countInserts > 0) {
			sb.setCharAt(sb.length() - 1, ' ');
			excecuteQuery(conn, sb.toString());
		}
	}

	/**
	 * Prepares any statement text, runs it through executeUpdate and closes it. Errors are logged
	 * and swallowed, so callers such as removeHistory and the insert builders cannot tell whether
	 * the statement succeeded.
	 */
	public static void excecuteQuery(Connection conn, String sb) {
		try {
			PreparedStatement ps = conn.prepareStatement(sb);
			ps.executeUpdate();
			ps.close();
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}
}
