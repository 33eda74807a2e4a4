package com.selvevio.smartOfficeWeb.model.chart;

/**
 * One point of a chart series: the data point (or -1 for non data point series), the point's
 * time or category label as text, and its value. Points sort by their date text, which is
 * written as "yyyy-MM-dd HH:mm:ss" and so sorts in time order.
 */
public class ChartHistoryModel implements Comparable<ChartHistoryModel> {

	private long id;
	private String date;
	private double value;

	public ChartHistoryModel(long id, String date, double value) {
		this.id = id;
		this.date = date;
		this.value = value;
	}

	public long getId() {
		return id;
	}

	public String getDate() {
		return date;
	}

	public double getValue() {
		return value;
	}

	@Override
	public int compareTo(ChartHistoryModel o) {
		// A null date sorts before any other date, and two null dates are equal. Without this
		// check, compareTo would throw on a missing date.
		if (date == null || o.date == null) {
			return date == null ? (o.date == null ? 0 : -1) : 1;
		}
		return date.compareTo(o.date);
	}
}
