/*
 * Defines a JPA-persisted numeric data point class for wind speed, stored under its own
 * discriminator value. The nested enum holds the km/h and mph labels; getUnits lists them, and
 * createDefaultInstance defaults to km/h with the SPEED quantity kind. The range runs from zero to
 * Double.MAX_VALUE, and the JSON form adds both bounds to the superclass output.
 */
package com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashMap;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("DPC_WIND_SPEED")
public class DataPointClassWindSpeed extends DataPointClass implements InterfaceDataPointNumericClass {

	public enum Units {
		KMPH("km/h"),
		MPH("mph");

		String unitString;

		private Units(String unitString) {
			this.unitString = unitString;
		}

		@Override
		public String toString() {
			return unitString;
		}
	}

	@Override
	public String[] getUnits() {
		final String[] units = new String[Units.values().length];
		int idx = 0;
		for (Units unit : Units.values()) {
			units[idx++] = unit.toString();
		}
		return units;
	}

	@Override
	public String[] getValues() {
		return null;
	}

	@Override
	public double getMinValue() {
		return 0;
	}

	@Override
	public double getMaxValue() {
		// Double.MAX_VALUE marks the maximum as undefined, so no upper limit applies to wind
		// speed.
		return Double.MAX_VALUE;
	}

	@Override
	public HashMap<Object, String> getValueMap() {
		return new HashMap<Object, String>();
	}

	public static DataPointClassWindSpeed createDefaultInstance() {
		final DataPointClassWindSpeed dpClass = new DataPointClassWindSpeed();
		dpClass.setClassName(DataPointClass.DataPointClassName.WindSpeed);
		dpClass.setDataType(DataPointClass.DataType.NUMERIC);
		dpClass.setQuantityKind(DataPointClass.QuantityKind.SPEED);
		// The unit is stored as the label "km/h", not the constant name, matching the strings
		// getUnits returns.
		dpClass.setUnit(Units.KMPH.toString());

		return dpClass;
	}

	@Override
	public ObjectNode getAsJsonObjectBuilder() {
		final ObjectNode builder = super.getAsJsonObjectBuilder();
		builder.put("minValue", getMinValue());
		builder.put("maxValue", getMaxValue());
		return builder;
	}

}
