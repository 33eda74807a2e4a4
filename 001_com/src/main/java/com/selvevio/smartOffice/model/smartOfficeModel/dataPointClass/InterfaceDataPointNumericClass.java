package com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass;

/**
 * Numeric data point classes implement this and emit both bounds as JSON minValue and maxValue.
 */
public interface InterfaceDataPointNumericClass {

	/**
	 * Returns the minimal possible value.
	 * 
	 * @return the minimal value.
	 */
	public double getMinValue();

	/**
	 * Returns the maximal possible value.
	 * 
	 * @return the maximal value, {@link Double#MAX_VALUE} if the maximal value is not defined.
	 */
	public double getMaxValue();
}
