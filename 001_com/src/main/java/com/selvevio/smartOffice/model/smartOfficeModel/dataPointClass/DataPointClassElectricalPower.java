/*
 * Describes electrical power as a numeric quantity of kind EPOWER, measured in "W" or "mW", with a
 * range from 0 to Double.MAX_VALUE and no enumerated values. createDefaultInstance selects "W",
 * and the JSON form adds the range to the base fields.
 */
package com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashMap;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("DPC_ELECTRICAL_POWER")
public class DataPointClassElectricalPower extends DataPointClass implements InterfaceDataPointNumericClass {
    /**
     * setUnit matches the toString value, not the constant name; here the two happen to be equal.
     */
    public enum Units {
        W("W"),
        mW("mW");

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
        // Builds {"W","mW"} in declaration order.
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

    static public DataPointClassElectricalPower createDefaultInstance() {
        DataPointClassElectricalPower dpClass = new DataPointClassElectricalPower();
        dpClass.setClassName(DataPointClassName.ElectricalPower);
        dpClass.setDataType(DataType.NUMERIC);
        dpClass.setQuantityKind(QuantityKind.EPOWER);
        // "W" is listed by getUnits, so it is kept rather than replaced by null.
        dpClass.setUnit(Units.W.toString());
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
