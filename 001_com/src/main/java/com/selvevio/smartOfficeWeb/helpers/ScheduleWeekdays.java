package com.selvevio.smartOfficeWeb.helpers;

/**
 * The weekdays of a weekly schedule, numbered 0 = Monday to 6 = Sunday.
 */
public enum ScheduleWeekdays {
	/**
	 * Each value equals the ordinal. java.time.DayOfWeek instead numbers Monday 1 to Sunday 7.
	 */
	Monday(0), Tuesday(1), Wednesday(2), Thursday(3), Friday(4), Saturday(5), Sunday(6);

	private final int value;

	ScheduleWeekdays(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
