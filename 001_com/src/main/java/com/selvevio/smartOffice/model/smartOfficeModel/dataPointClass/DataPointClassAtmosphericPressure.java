/*
 * Describes atmospheric pressure as a numeric quantity of kind AIRPRESSURE, measured in "Pa" or
 * "mmHG", with no enumerated values and a range from 0 to Double.MAX_VALUE. createDefaultInstance
 * builds an unsaved instance with "Pa" selected. The JSON form adds the range to the base fields.
 */
package com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashMap;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("DPC_ATMOSPHERIC_PRESSURE")
public class DataPointClassAtmosphericPressure extends DataPointClass implements InterfaceDataPointNumericClass {
    /**
     * Each constant's toString gives the unit string that setUnit accepts and that is stored in
     * the unit column.
     */
    public enum Units {
        PASCAL("Pa"),
        MMHG("mmHG");

        String unitString;

        Units(String unitString) {
            this.unitString = unitString;
        }

        @Override
        public String toString() {
            return unitString;
        }
    }

    @Override
    public String[] getUnits() {
        // Builds the list in declaration order, here {"Pa","mmHG"}.
        String[] units = new String[Units.values().length];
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
        return new HashMap<>();
    }

    static public DataPointClassAtmosphericPressure createDefaultInstance() {
        DataPointClassAtmosphericPressure dpClass = new DataPointClassAtmosphericPressure();
        dpClass.setClassName(DataPointClassName.AtmosphericPressure);
        dpClass.setDataType(DataType.NUMERIC);
        dpClass.setQuantityKind(QuantityKind.AIRPRESSURE);
        // "Pa" passes setUnit's check because getUnits lists it; a string missing from that list
        // would leave the unit null.
        dpClass.setUnit(Units.PASCAL.toString());
        return dpClass;
    }

    @Override
    public ObjectNode getAsJsonObjectBuilder() {
        ObjectNode builder = super.getAsJsonObjectBuilder();
        // The base returns null for an unsaved instance or after a failure, so this check prevents
        // adding the range to a null tree.
        if (builder == null) {
            return null;
        }
        builder.put("minValue", this.getMinValue());
        builder.put("maxValue", this.getMaxValue());
        return builder;
    }
}
