/*
 * Defines the persisted catch-all data point class holding STRING values, with null units and
 * value list and an empty value map; createDefaultInstance sets its name, data type and quantity
 * kind.
 */
package com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass;

import java.util.HashMap;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * Class of data points that fit no other class: free text, no units, no value list.
 */
@Entity
@DiscriminatorValue(DataPointClass.DPC_OTHER)
public class DataPointClassOther extends DataPointClass {
    @Override
    public String[] getUnits() {
        return null;
    }

    @Override
    public String[] getValues() {
        return null;
    }

    @Override
    public HashMap<Object, String> getValueMap() {
        // Returns a new empty map rather than null, so callers can look up or iterate without a
        // null check.
        return new HashMap<>();
    }

    static public DataPointClassOther createDefaultInstance() {
        DataPointClassOther dpClass = new DataPointClassOther();
        dpClass.setClassName(DataPointClassName.Other);
        dpClass.setDataType(DataType.STRING);
        dpClass.setQuantityKind(QuantityKind.OTHER);
        return dpClass;
    }
}
