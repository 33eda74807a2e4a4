/*
 * Defines a JPA-persisted numeric data point class for water pressure, distinguished by its own
 * discriminator value. Its nested enum lists two unit labels; getUnits returns them in declaration
 * order, and createDefaultInstance picks bar with the PRESSURE quantity kind. Values are bounded
 * from zero to Double.MAX_VALUE, and the JSON form appends those bounds to the superclass output.
 */
package com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashMap;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("DPC_WATER_PRESSURE")
public class DataPointClassWaterPressure extends DataPointClass implements InterfaceDataPointNumericClass {

	public enum Units {
		BAR("bar"),
		NSQM("n/sqm");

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
		// The array length follows the enum size, so adding a constant extends the result; here it
		// yields {"bar", "n/sqm"}.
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
		return Double.MAX_VALUE;
	}

	@Override
	public HashMap<Object, String> getValueMap() {
		// A new empty map is built on every call, so a caller's changes to it are not kept.
		return new HashMap<Object, String>();
	}

	public static DataPointClassWaterPressure createDefaultInstance() {
		final DataPointClassWaterPressure dpClass = new DataPointClassWaterPressure();
		dpClass.setClassName(DataPointClass.DataPointClassName.WaterPressure);
		dpClass.setDataType(DataPointClass.DataType.NUMERIC);
		dpClass.setQuantityKind(DataPointClass.QuantityKind.PRESSURE);
		dpClass.setUnit(Units.BAR.toString());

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
