package com.selvevio.smartOfficeWeb.model.dashboards;

import java.util.Date;

/**
 * One stored value of a data point at a time (a row of the DataPointHistory table).
 */
public class DataPointHistory {

	private long dpId;
	/**
	 * The Date is kept and returned as given, so later changes to it by the caller show here.
	 */
	private Date date;
	private double value;

	public DataPointHistory(long dpId, Date date, double value) {
		this.dpId = dpId;
		this.date = date;
		this.value = value;
	}

	public long getDpId() {
		return dpId;
	}

	public Date getDate() {
		return date;
	}

	public double getValue() {
		return value;
	}
}
