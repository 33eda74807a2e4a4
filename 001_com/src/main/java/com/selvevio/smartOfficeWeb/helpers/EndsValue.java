package com.selvevio.smartOfficeWeb.helpers;

/**
 * When a repeating schedule stops: never, on a date, or after a number of occurrences.
 */
public enum EndsValue {
	/**
	 * valueOf matches these capitalised names case-sensitively.
	 */
	Never, On, After
}
