package com.selvevio.smartOfficeWeb.model.chart.global;

/**
 * One aggregated point of a global summary chart: the chart, the point's time as text
 * ("yyyy-MM-dd HH:mm:ss"), its minimum, maximum, average and sum, and the GlobalHistory row it
 * was read from (when read with its row id, for writing it back). Points sort by their date text.
 */
public class GlobalChartHistoryModel implements Comparable<GlobalChartHistoryModel> {

	private long chartGlobalID;
	private String date;
	private double minValue;
	private double maxValue;
	private double avgValue;
	private double sumValue;
	/**
	 * recordId is not a constructor argument. It stays 0 unless setRecordId is called.
	 */
	private int recordId;

	public GlobalChartHistoryModel(long chartGlobalID, String date, double minValue, double maxValue, double avgValue,
			double sumValue) {
		this.chartGlobalID = chartGlobalID;
		this.date = date;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.avgValue = avgValue;
		this.sumValue = sumValue;
	}

	public long getChartGlobalID() {
		return chartGlobalID;
	}

	public String getDate() {
		return date;
	}

	public double getMinValue() {
		return minValue;
	}

	public double getMaxValue() {
		return maxValue;
	}

	public double getAvgValue() {
		return avgValue;
	}

	public double getSumValue() {
		return sumValue;
	}

	/**
	 * The sum is the only aggregate with a setter. The minimum, maximum and average are fixed by
	 * the constructor.
	 */
	public void setSumValue(double sumValue) {
		this.sumValue = sumValue;
	}

	public int getRecordId() {
		return recordId;
	}

	public void setRecordId(int recordId) {
		this.recordId = recordId;
	}

	@Override
	public int compareTo(GlobalChartHistoryModel o) {
		// As in ChartHistoryModel, a null date sorts first and two null dates are equal.
		if (date == null || o.date == null) {
			return date == null ? (o.date == null ? 0 : -1) : 1;
		}
		return date.compareTo(o.date);
	}
}
