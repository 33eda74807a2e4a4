/*
 * Describes saved CO2 as a numeric quantity of kind CO2SAVING with the single unit "t", ranging
 * from 0 to Double.MAX_VALUE, with no enumerated values. createDefaultInstance selects "t", and
 * the JSON form adds the range to the base fields.
 */
package com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashMap;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("DPC_CO2_SAVING")
public class DataPointClassCo2Saving extends DataPointClass implements InterfaceDataPointNumericClass {
    public enum Units {
        TONES("t");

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
        // Produces {"t"}, so any other string given to setUnit is stored as null.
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
        // Returns an empty map rather than null, so the "valueMap" array is empty.
        return new HashMap<>();
    }

    static public DataPointClassCo2Saving createDefaultInstance() {
        // The returned instance has no id until persisted, so its JSON view is null until then.
        DataPointClassCo2Saving dpClass = new DataPointClassCo2Saving();
        dpClass.setClassName(DataPointClassName.Co2Saving);
        dpClass.setDataType(DataType.NUMERIC);
        dpClass.setQuantityKind(QuantityKind.CO2SAVING);
        dpClass.setUnit(Units.TONES.toString());
        return dpClass;
    }

    @Override
    public ObjectNode getAsJsonObjectBuilder() {
        ObjectNode builder = super.getAsJsonObjectBuilder();
        // Passes on the base's null for an unsaved instance or a failed build.
        if (builder == null) {
            return null;
        }
        builder.put("minValue", this.getMinValue());
        builder.put("maxValue", this.getMaxValue());
        return builder;
    }
}
