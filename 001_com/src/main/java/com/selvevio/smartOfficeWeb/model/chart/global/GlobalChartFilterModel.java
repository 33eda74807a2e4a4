package com.selvevio.smartOfficeWeb.model.chart.global;

import java.util.List;

/**
 * One page of filtered global summary charts together with the number of all charts the filter
 * matched.
 */
public class GlobalChartFilterModel {

	/**
	 * The count is the total number of matches used for paging. The list holds one page only, so
	 * the count may exceed the list size.
	 */
	private final long filteredAmount;
	private final List<GlobalSummaryChart> filteredCharts;

	public GlobalChartFilterModel(long filteredAmount, List<GlobalSummaryChart> filteredCharts) {
		this.filteredAmount = filteredAmount;
		this.filteredCharts = filteredCharts;
	}

	public long getFilteredAmount() {
		return filteredAmount;
	}

	public List<GlobalSummaryChart> getFilteredCharts() {
		return filteredCharts;
	}
}
