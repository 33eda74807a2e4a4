package com.selvevio.smartOfficeWeb.controller.chart;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts outstanding background tasks: set to the number of tasks, counted down by each task as it
 * ends, and polled by the caller until it reaches zero. Safe to use from several threads.
 */
public class Counter {

	private final AtomicInteger value = new AtomicInteger();

	/**
	 * Must be set before any task can end; otherwise an early decrement is overwritten and the
	 * count never reaches zero.
	 */
	public void initValue(int count) {
		value.set(count);
	}

	public void decrement() {
		value.decrementAndGet();
	}

	public int getValue() {
		return value.get();
	}
}
