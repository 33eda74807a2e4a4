package com.selvevio.smartOffice.model.smartStatistics;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The data of one sync of a director's histories, each map keyed by the history's database id:
 * hourly and daily records read from the database, to insert and to update, and the minute
 * samples of the running hour read from and to write to the temporary table.
 */
public class HistoryDataDBData {

	/**
	 * The getters return these maps themselves, not copies, so callers fill them in place.
	 */
	private final HashMap<Integer, HashMap<LocalDateTime, HistoryDataHourly>> hourlyHistoryDbData = new HashMap<>();
	private final HashMap<Integer, HashMap<LocalDateTime, HistoryDataHourly>> hourlyHistoryInsertData = new HashMap<>();
	private final HashMap<Integer, HashMap<LocalDateTime, HistoryDataHourly>> hourlyHistoryUpdateData = new HashMap<>();
	private final HashMap<Integer, HashMap<LocalDateTime, HistoryDataDaily>> dailyHistoryDbData = new HashMap<>();
	private final HashMap<Integer, HashMap<LocalDateTime, HistoryDataDaily>> dailyHistoryInsertData = new HashMap<>();
	private final HashMap<Integer, HashMap<LocalDateTime, HistoryDataDaily>> dailyHistoryUpdateData = new HashMap<>();
	private final HashMap<Integer, HashMap<LocalDateTime, Float>> temporaryHistoryDbData = new HashMap<>();
	private final HashMap<Integer, HashMap<LocalDateTime, Float>> temporaryHistoryInsertData = new HashMap<>();

	/**
	 * Prepares an empty, time ordered map of each kind for every history that has a database id.
	 */
	public HistoryDataDBData(List<HistoryDetail> historyDetails) {
		for (HistoryDetail historyDetail : historyDetails) {
			Integer id = historyDetail.getDbId();
			// A history not yet stored has no id and gets no maps, so a get with its id on any of
			// these maps returns null.
			if (id == null)
				continue;
			// LinkedHashMap keeps insertion order, so records put in time order are read back in
			// that order. The outer maps keep no order.
			hourlyHistoryDbData.put(id, new LinkedHashMap<>());
			hourlyHistoryInsertData.put(id, new LinkedHashMap<>());
			hourlyHistoryUpdateData.put(id, new LinkedHashMap<>());
			dailyHistoryDbData.put(id, new LinkedHashMap<>());
			dailyHistoryInsertData.put(id, new LinkedHashMap<>());
			dailyHistoryUpdateData.put(id, new LinkedHashMap<>());
			temporaryHistoryDbData.put(id, new LinkedHashMap<>());
			temporaryHistoryInsertData.put(id, new LinkedHashMap<>());
		}
	}

	public HashMap<Integer, HashMap<LocalDateTime, HistoryDataHourly>> getHourlyHistoryDbData() {
		return hourlyHistoryDbData;
	}

	public HashMap<Integer, HashMap<LocalDateTime, HistoryDataHourly>> getHourlyHistoryInsertData() {
		return hourlyHistoryInsertData;
	}

	public HashMap<Integer, HashMap<LocalDateTime, HistoryDataHourly>> getHourlyHistoryUpdateData() {
		return hourlyHistoryUpdateData;
	}

	public HashMap<Integer, HashMap<LocalDateTime, HistoryDataDaily>> getDailyHistoryDbData() {
		return dailyHistoryDbData;
	}

	public HashMap<Integer, HashMap<LocalDateTime, HistoryDataDaily>> getDailyHistoryInsertData() {
		return dailyHistoryInsertData;
	}

	public HashMap<Integer, HashMap<LocalDateTime, HistoryDataDaily>> getDailyHistoryUpdateData() {
		return dailyHistoryUpdateData;
	}

	public HashMap<Integer, HashMap<LocalDateTime, Float>> getTemporaryHistoryDbData() {
		return temporaryHistoryDbData;
	}

	public HashMap<Integer, HashMap<LocalDateTime, Float>> getTemporaryHistoryInsertData() {
		return temporaryHistoryInsertData;
	}
}
