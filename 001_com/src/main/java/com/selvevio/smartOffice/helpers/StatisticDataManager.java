package com.selvevio.smartOffice.helpers;

import com.selvevio.smartOffice.model.smartStatistics.HistoryDataDaily;
import com.selvevio.smartOffice.model.smartStatistics.HistoryDataHourly;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers for the history records of the smart statistics.
 */
public final class StatisticDataManager {

	/** A number, optionally signed and with decimals, followed by the unit. */
	private static final Pattern VALUE_WITH_UNIT = Pattern.compile("^\\s*[-+]?\\d*[.,]?\\d+(?:[eE][-+]?\\d+)?\\s*(.*?)\\s*$");

	private StatisticDataManager() {
	}

	/**
	 * Puts the stored and the new hourly records into target in time order; a new record replaces
	 * a stored one of the same hour. Either source may be null.
	 */
	public static void mergeHourly(HashMap<LocalDateTime, HistoryDataHourly> target,
			HashMap<LocalDateTime, HistoryDataHourly> dbData, HashMap<LocalDateTime, HistoryDataHourly> insertData) {
		TreeMap<LocalDateTime, HistoryDataHourly> sorted = new TreeMap<>();
		if (dbData != null)
			sorted.putAll(dbData);
		if (insertData != null)
			sorted.putAll(insertData);
		// target is not cleared, so its entries for other hours stay. Records from insertData were
		// put last and win over stored ones of the same hour.
		target.putAll(sorted);
	}

	/**
	 * The day of the newest daily record, or null when there is none.
	 */
	public static LocalDateTime getLastHistoryDataDaily(HashMap<LocalDateTime, HistoryDataDaily> dailyData) {
		LocalDateTime last = null;
		// dailyData must not be null here, unlike the sources of getHistoryStart. An empty map
		// gives null.
		for (LocalDateTime day : dailyData.keySet()) {
			if (last == null || day.isAfter(last))
				last = day;
		}
		return last;
	}

	/**
	 * The day of the oldest daily record, stored or new. Without any, the history starts today.
	 */
	public static LocalDateTime getHistoryStart(HashMap<LocalDateTime, HistoryDataDaily> dailyDbData,
			HashMap<LocalDateTime, HistoryDataDaily> dailyInsertData) {
		LocalDateTime start = null;
		for (Map<LocalDateTime, HistoryDataDaily> data : java.util.Arrays.asList(dailyDbData, dailyInsertData)) {
			if (data == null)
				continue;
			for (LocalDateTime day : data.keySet()) {
				if (start == null || day.isBefore(start))
					start = day;
			}
		}
		// Midnight at the start of today, in local time.
		return start != null ? start : LocalDateTime.now().toLocalDate().atStartOfDay();
	}

	/**
	 * The unit of a history, read from its last value as the director shows it, for example
	 * "21.5 °C" gives "°C". A value without unit, or none, gives "".
	 */
	public static String getValuesUnit(String lastValue, String dotstring) {
		if (lastValue == null)
			return "";
		// The number may use a comma and an exponent: "-3,5e2 kWh" gives "kWh". A bare number such
		// as "21.5" gives "", and text with no leading number does not match and also gives "".
		Matcher matcher = VALUE_WITH_UNIT.matcher(lastValue);
		return matcher.matches() ? matcher.group(1) : "";
	}

	/**
	 * Checks a logged value before it is stored. Values are kept in the unit the director logs
	 * them in; a value that is not a finite number (NaN, Infinity) is refused like text that is no
	 * number, with a NumberFormatException, so the callers skip it.
	 */
	public static Float valueConversion(String unitValue, Float value) {
		// A null value is refused the same way as NaN and Infinity.
		if (value == null || value.isNaN() || value.isInfinite())
			throw new NumberFormatException("Not a finite value" + (unitValue != null ? " [" + unitValue + "]" : "") + ": " + value);
		return value;
	}
}
