/*
 * Defines a JPA-persisted numeric data point class for water consumption, stored under its own
 * discriminator value in the DataPointClass hierarchy. A nested enum supplies the allowed unit
 * labels, which getUnits lists and createDefaultInstance uses to pick cubic metres. The numeric
 * range is fixed at zero up to Double.MAX_VALUE, and the JSON form adds those bounds to the
 * superclass builder's output.
 */
package com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashMap;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("DPC_WATER_CONSUMPTION")
public class DataPointClassWaterConsumption extends DataPointClass implements InterfaceDataPointNumericClass {

	/**
	 * toString returns the label rather than the constant name, so M3 yields "m3" wherever a unit
	 * string is stored or listed.
	 */
	public enum Units {
		M3("m3");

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
		// Returns null, not an empty array, so callers must check for null before iterating.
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
		return new HashMap<Object, String>();
	}

	public static DataPointClassWaterConsumption createDefaultInstance() {
		final DataPointClassWaterConsumption dpClass = new DataPointClassWaterConsumption();
		dpClass.setClassName(DataPointClass.DataPointClassName.WaterConsumption);
		dpClass.setDataType(DataPointClass.DataType.NUMERIC);
		dpClass.setQuantityKind(DataPointClass.QuantityKind.WATERCONSUMPTION);
		dpClass.setUnit(Units.M3.toString());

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
