package com.selvevio.smartOfficeWeb.helpers;

/**
 * How a repeating schedule recurs: every n days, on chosen weekdays, every n months on the start
 * day, or every year on the start date.
 */
public enum RecurrentType {
	/**
	 * valueOf matches these capitalised names case-sensitively.
	 */
	Daily, Weekly, Monthly, Yearly
}
