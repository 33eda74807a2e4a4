/*
 * Defines the persisted dew point detected data point class as a two-state BOOLEAN kind whose
 * readings are labelled through a Boolean-keyed map; it has no units and no value list, and
 * createDefaultInstance sets name, data type and quantity kind in one step.
 */
package com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass;

import java.util.HashMap;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * Two-state data point class: true reads "detected", false reads "not detected".
 */
@Entity
@DiscriminatorValue(DataPointClass.DPC_DEW_POINT_DETECTED)
public class DataPointClassDewPointDetected extends DataPointClass {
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
        // A new map is built on each call, so callers may change it freely; lookups need Boolean
        // keys, since a string such as "true" finds no label.
        HashMap<Object, String> valueMap = new HashMap<>();
        valueMap.put(Boolean.TRUE, "detected");
        valueMap.put(Boolean.FALSE, "not detected");
        return valueMap;
    }

    static public DataPointClassDewPointDetected createDefaultInstance() {
        DataPointClassDewPointDetected dpClass = new DataPointClassDewPointDetected();
        dpClass.setClassName(DataPointClassName.DewPointDetected);
        dpClass.setDataType(DataType.BOOLEAN);
        dpClass.setQuantityKind(QuantityKind.DETECTEDSTATE);
        return dpClass;
    }
}
