package com.selvevio.smartOfficeWeb.controller.chart.creator;

import java.util.Date;

/**
 * A set point value at a time, tagged with the line it belongs to ("standard", "requested" or the
 * combined line). Sorts by time.
 */
public class SetpointObject implements Comparable<SetpointObject> {

	private String key;
	private Date date;
	private double value;

	public SetpointObject(String key, Date date, double value) {
		this.key = key;
		this.date = date;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public Date getDate() {
		return date;
	}

	public double getValue() {
		return value;
	}

	@Override
	public int compareTo(SetpointObject o) {
		// A null date sorts before every dated object, and two null dates compare equal. Only the
		// date counts, so different lines at the same time compare as 0.
		if (date == null || o.date == null) {
			return date == null ? (o.date == null ? 0 : -1) : 1;
		}
		return date.compareTo(o.date);
	}
}
