/*
 * A plain bean of getters and setters that carries the global summary chart list request; the
 * defaults below make an omitted filter match every chart.
 */
package com.selvevio.smartOfficeWeb.model.chart.global;

/**
 * Paging, search, sort ("column,ASCENDING|DESCENDING") and filters for the global summary chart
 * list; -1 ids and an empty chart class filter nothing.
 */
public class GlobalSummaryChartFilterParams {

	/**
	 * Both default to 0 when a request leaves them out.
	 */
	private int page;
	private int rows;
	private String search;
	private String sort;
	/**
	 * -1 marks "any chart", so by default no single chart is picked out.
	 */
	private long globalSummaryChartID = -1;
	/**
	 * An int, unlike the long chart id; -1 means no pallet data filter.
	 */
	private int palletDataId = -1;
	/**
	 * Null when a request leaves it out.
	 */
	private String chartClass;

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

	public long getGlobalSummaryChartID() {
		return globalSummaryChartID;
	}

	public void setGlobalSummaryChartID(long globalSummaryChartID) {
		this.globalSummaryChartID = globalSummaryChartID;
	}

	public int getPalletDataId() {
		return palletDataId;
	}

	public void setPalletDataId(int palletDataId) {
		this.palletDataId = palletDataId;
	}

	public String getChartClass() {
		return chartClass;
	}

	public void setChartClass(String chartClass) {
		this.chartClass = chartClass;
	}
}
