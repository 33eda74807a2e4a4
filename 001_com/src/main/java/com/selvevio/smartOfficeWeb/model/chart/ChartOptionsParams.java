/*
 * A plain bean of getters and setters holding the options a chart request carries.
 */
package com.selvevio.smartOfficeWeb.model.chart;

import java.util.Date;

/**
 * The time range, aggregation interval and "show all charts" switch of a chart request.
 */
public class ChartOptionsParams {

	/**
	 * Either date may be null when a request leaves it out; nothing here orders the two.
	 */
	private Date dateStart;
	private Date dateEnd;
	private int interval;
	/**
	 * False unless a request sets it.
	 */
	private boolean showAllCharts;

	public Date getDateStart() {
		return dateStart;
	}

	public void setDateStart(Date dateStart) {
		this.dateStart = dateStart;
	}

	public Date getDateEnd() {
		return dateEnd;
	}

	public void setDateEnd(Date dateEnd) {
		this.dateEnd = dateEnd;
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public boolean isShowAllCharts() {
		return showAllCharts;
	}

	public void setShowAllCharts(boolean showAllCharts) {
		this.showAllCharts = showAllCharts;
	}
}
