package com.selvevio.smartOfficeWeb.model.chart;

import java.util.List;

/**
 * One page of filtered custom charts together with the number of all charts the filter matched.
 */
public class CustomChartFilterModel {

	/**
	 * The count covers every match of the filter, so it can exceed the size of filteredCharts,
	 * which holds one page.
	 */
	private final long filteredAmount;
	private final List<Chart> filteredCharts;

	public CustomChartFilterModel(long filteredAmount, List<Chart> filteredCharts) {
		this.filteredAmount = filteredAmount;
		this.filteredCharts = filteredCharts;
	}

	public long getFilteredAmount() {
		return filteredAmount;
	}

	public List<Chart> getFilteredCharts() {
		return filteredCharts;
	}
}
