package com.selvevio.eventManager;

import com.selvevio.eventManager.repository.model.Events;

import java.util.List;

/**
 * Result of an events query: the number of all stored events, the number matching the filters
 * and the matching events (null when only the amounts were asked for).
 */
public class EventsAmounts {

	private final long totalAmount;
	private final long filteredAmount;
	private final List<Events> filteredEvents;

	/**
	 * totalAmount ignores the filters. filteredEvents is null when only the counts were queried,
	 * so check it before iterating.
	 */
	public EventsAmounts(long totalAmount, long filteredAmount, List<Events> filteredEvents) {
		this.totalAmount = totalAmount;
		this.filteredAmount = filteredAmount;
		this.filteredEvents = filteredEvents;
	}

	public long getTotalAmount() {
		return totalAmount;
	}

	public long getFilteredAmount() {
		return filteredAmount;
	}

	public List<Events> getFilteredEvents() {
		return filteredEvents;
	}
}
