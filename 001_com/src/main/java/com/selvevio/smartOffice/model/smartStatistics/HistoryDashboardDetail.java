package com.selvevio.smartOffice.model.smartStatistics;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The dashboard figures of one history over the selected rooms, from its daily records: each
 * record is {sum of values, number of one-minute samples}, so sum / count is that day's average.
 */
public class HistoryDashboardDetail {

	private static final float MINUTES_PER_HOUR = 60f;

	private final HistoryDetail firstHistory;
	private final LinkedHashMap<LocalDateTime, Float[]> chartData;
	private final float currentV;

	private LocalDateTime minTime;
	private LocalDateTime maxTime;
	private float avgV;
	private float minV;
	private float maxV;
	private float sumVk;
	private float ratio;

	/**
	 * dailyData holds the daily records in time order; currentV is the newest value measured.
	 */
	public HistoryDashboardDetail(HistoryDetail firstHistory, LinkedHashMap<LocalDateTime, Float[]> dailyData, float currentV) {
		this.firstHistory = firstHistory;
		this.chartData = dailyData;
		this.currentV = currentV;
		float sum = 0;
		float samples = 0;
		boolean first = true;
		for (Map.Entry<LocalDateTime, Float[]> day : dailyData.entrySet()) {
			if (minTime == null || day.getKey().isBefore(minTime))
				minTime = day.getKey();
			if (maxTime == null || day.getKey().isAfter(maxTime))
				maxTime = day.getKey();
			Float[] value = day.getValue();
			// A day with no samples gives no average and adds nothing to the totals, but it still
			// moves minTime and maxTime.
			if (value[1] < 1f)
				continue;
			float average = value[0] / value[1];
			// The first day with samples sets minV and maxV. If no day has samples, both stay 0.
			minV = first ? average : Math.min(minV, average);
			maxV = first ? average : Math.max(maxV, average);
			first = false;
			sum += value[0];
			samples += value[1];
		}
		// With no records, both ends are now, so the span below is one day.
		if (minTime == null)
			minTime = maxTime = LocalDateTime.now();
		avgV = samples > 0 ? sum / samples : 0;
		// each sample stands for one minute: sum / 60 is value * hours, in thousands
		sumVk = sum / MINUTES_PER_HOUR / 1000f;
		// plusDays(1) takes in the whole last day: records at midnight on the 1st and the 3rd span
		// 3 days, 4320 minutes.
		long minutes = ChronoUnit.MINUTES.between(minTime, maxTime.plusDays(1));
		// Capped at 1. For example, 2160 samples over 4320 minutes give 0.5.
		ratio = minutes > 0 ? Math.min(1f, samples / minutes) : 0;
	}

	public HistoryDetail getFirstHistory() {
		return firstHistory;
	}

	public String getHistoryName() {
		return firstHistory.getHistoryName();
	}

	public LinkedHashMap<LocalDateTime, Float[]> getChartData() {
		return chartData;
	}

	public LocalDateTime getMinTime() {
		return minTime;
	}

	public LocalDateTime getMaxTime() {
		return maxTime;
	}

	public float getCurrentV() {
		return currentV;
	}

	public float getAvgV() {
		return avgV;
	}

	public float getMinV() {
		return minV;
	}

	public float getMaxV() {
		return maxV;
	}

	/**
	 * The total of value * hours over all days, in thousands (kWh for a power in W).
	 */
	public float getSumVk() {
		return sumVk;
	}

	/**
	 * The share of the minutes since the first record that have a sample, from 0 to 1.
	 */
	public float getRatio() {
		return ratio;
	}
}
