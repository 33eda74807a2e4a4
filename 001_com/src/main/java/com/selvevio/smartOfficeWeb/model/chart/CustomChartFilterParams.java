/*
 * A plain bean of getters and setters that carries the custom chart list request; the defaults
 * below make an omitted filter match every chart.
 */
package com.selvevio.smartOfficeWeb.model.chart;

/**
 * Paging, search, sort ("column,ASCENDING|DESCENDING") and filters for the custom chart list; -1
 * ids and an "All" chart type filter nothing.
 */
public class CustomChartFilterParams {

	/**
	 * Both default to 0 when a request leaves them out.
	 */
	private int page;
	private int rows;
	private String search;
	private String sort;
	/**
	 * -1 marks "any group", and also matches the -1 a chart uses for having no group.
	 */
	private long groupID = -1;
	/**
	 * -1 marks "any chart", so by default no single chart is picked out.
	 */
	private long customChartID = -1;
	/**
	 * Null when a request leaves it out.
	 */
	private String chartType;

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getRows() {
		return rows;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	public String getSearch() {
		return search;
	}

	public void setSearch(String search) {
		this.search = search;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public long getGroupID() {
		return groupID;
	}

	public void setGroupID(long groupID) {
		this.groupID = groupID;
	}

	public long getCustomChartID() {
		return customChartID;
	}

	public void setCustomChartID(long customChartID) {
		this.customChartID = customChartID;
	}

	public String getChartType() {
		return chartType;
	}

	public void setChartType(String chartType) {
		this.chartType = chartType;
	}
}
