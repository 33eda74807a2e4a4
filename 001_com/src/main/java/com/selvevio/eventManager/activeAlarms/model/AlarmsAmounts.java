package com.selvevio.eventManager.activeAlarms.model;

import java.util.List;

/**
 * Result of an active alarms query: the number of all active alarms, the number matching the
 * filters and the requested page of them.
 */
public class AlarmsAmounts {

	private final long totalAmount;
	private final long filteredAmount;
	private final List<ActiveAlarm> activeAlarms;

	/**
	 * totalAmount counts all active alarms and filteredAmount those matching the filters.
	 * activeAlarms is only the requested page, so it can be shorter than filteredAmount.
	 */
	public AlarmsAmounts(long totalAmount, long filteredAmount, List<ActiveAlarm> activeAlarms) {
		this.totalAmount = totalAmount;
		this.filteredAmount = filteredAmount;
		this.activeAlarms = activeAlarms;
	}

	public long getTotalAmount() {
		return totalAmount;
	}

	public long getFilteredAmount() {
		return filteredAmount;
	}

	public List<ActiveAlarm> getActiveAlarms() {
		return activeAlarms;
	}
}
