/*
 * Describes CO2 concentration as an unsigned integer of kind CO2CONTENT measured in "ppm", ranging
 * from 0 to Integer.MAX_VALUE, with no enumerated values. createDefaultInstance selects "ppm", and
 * the JSON form adds the range to the base fields.
 */
package com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashMap;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("DPC_CO2_CONTENT")
public class DataPointClassCo2Content extends DataPointClass implements InterfaceDataPointNumericClass {
    public enum Units {
        PPM("ppm");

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
        // Produces the single-element list {"ppm"}, so that is the only unit setUnit keeps.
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
        // The largest int is widened to the double 2147483647, which becomes the maxValue field.
        return Integer.MAX_VALUE;
    }

    @Override
    public HashMap<Object, String> getValueMap() {
        return new HashMap<>();
    }

    static public DataPointClassCo2Content createDefaultInstance() {
        DataPointClassCo2Content dpClass = new DataPointClassCo2Content();
        dpClass.setClassName(DataPointClassName.Co2Content);
        dpClass.setDataType(DataType.UNSIGNED_INTEGER);
        dpClass.setQuantityKind(QuantityKind.CO2CONTENT);
        // Succeeds because "ppm" is the one listed unit; on an instance without an id the JSON
        // view is still null.
        dpClass.setUnit(Units.PPM.toString());
        return dpClass;
    }

    @Override
    public ObjectNode getAsJsonObjectBuilder() {
        ObjectNode builder = super.getAsJsonObjectBuilder();
        // Returns null unchanged when the base could not build a tree.
        if (builder == null) {
            return null;
        }
        builder.put("minValue", this.getMinValue());
        builder.put("maxValue", this.getMaxValue());
        return builder;
    }
}
