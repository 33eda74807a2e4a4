package com.selvevio.smartOffice.model.smartOfficeModel;

import java.util.List;

/**
 * One page of filtered data points together with the number of all data points the filter
 * matched.
 */
public class DataPointFilterModel {

	private final long filteredAmount;
	private final List<DataPoint> filteredDps;

	/**
	 * Example: 42 matches shown 10 a page give 42 and a list of 10.
	 */
	public DataPointFilterModel(long filteredAmount, List<DataPoint> filteredDps) {
		this.filteredAmount = filteredAmount;
		this.filteredDps = filteredDps;
	}

	public long getFilteredAmount() {
		return filteredAmount;
	}

	public List<DataPoint> getFilteredDps() {
		return filteredDps;
	}
}
