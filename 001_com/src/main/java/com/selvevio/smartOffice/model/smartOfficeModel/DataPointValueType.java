package com.selvevio.smartOffice.model.smartOfficeModel;

/**
 * Which value is shown for a set of data points: the single value itself, or the average, total,
 * minimum or maximum of their numeric values.
 */
public enum DataPointValueType {
	VALUE,
	AVG_VALUE,
	TOTAL_VALUE,
	MIN_VALUE,
	MAX_VALUE
}
