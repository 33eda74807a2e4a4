/*
 * Describes blind position as an unsigned integer of kind POSITIONNORMALIZED whose only unit is
 * "%". The range is 0 to 100, there are no enumerated values, and the value map is empty. The JSON
 * form adds minValue and maxValue to the base fields.
 */
package com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashMap;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("DPC_BLIND_POSITION")
public class DataPointClassBlindPosition extends DataPointClass implements InterfaceDataPointNumericClass {
    public enum Units {
        Percent("%");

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
        // Produces the single-element list {"%"}, so setUnit accepts only "%" and stores null for
        // any other string.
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
        return 100;
    }

    @Override
    public HashMap<Object, String> getValueMap() {
        // Returns an empty map rather than null; both serialize as an empty "valueMap" array.
        return new HashMap<>();
    }

    static public DataPointClassBlindPosition createDefaultInstance() {
        // The returned instance has no id, so its getAsJsonObjectBuilder returns null until it is
        // persisted.
        DataPointClassBlindPosition dpClass = new DataPointClassBlindPosition();
        dpClass.setClassName(DataPointClassName.BlindPosition);
        dpClass.setDataType(DataType.UNSIGNED_INTEGER);
        dpClass.setQuantityKind(QuantityKind.POSITIONNORMALIZED);
        dpClass.setUnit(Units.Percent.toString());
        return dpClass;
    }

    @Override
    public ObjectNode getAsJsonObjectBuilder() {
        ObjectNode builder = super.getAsJsonObjectBuilder();
        // Skips adding the range when the base produced no tree because the instance is unsaved or
        // building failed.
        if (builder == null) {
            return null;
        }
        builder.put("minValue", this.getMinValue());
        builder.put("maxValue", this.getMaxValue());
        return builder;
    }
}
