/*
 * Describes a counter as an unsigned integer of kind COUNT, with no units, no enumerated values
 * and a range from 0 to Integer.MAX_VALUE. The JSON form adds the range to the base fields.
 */
package com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashMap;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("DPC_COUNTER")
public class DataPointClassCounter extends DataPointClass implements InterfaceDataPointNumericClass {
    @Override
    public String[] getUnits() {
        // Because this is null, setUnit always stores null, getUnit returns "", and the JSON
        // "units" array is empty.
        return null;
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
        return Integer.MAX_VALUE;
    }

    @Override
    public HashMap<Object, String> getValueMap() {
        return new HashMap<>();
    }

    static public DataPointClassCounter createDefaultInstance() {
        // No unit is set, since none would pass setUnit's check.
        DataPointClassCounter dpClass = new DataPointClassCounter();
        dpClass.setClassName(DataPointClassName.Counter);
        dpClass.setDataType(DataType.UNSIGNED_INTEGER);
        dpClass.setQuantityKind(QuantityKind.COUNT);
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
