/*
 * Defines the persisted valve state data point class as a two-state BOOLEAN kind labelled through
 * a Boolean-keyed map, with no units or value list; createDefaultInstance fills in name, data type
 * and the open/close quantity kind.
 */
package com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass;

import java.util.HashMap;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * Two-state data point class: true reads "open", false reads "closed".
 */
@Entity
@DiscriminatorValue(DataPointClass.DPC_VALVE_STATE)
public class DataPointClassValveState extends DataPointClass {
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
        // Built afresh per call, so callers may change it; a reading must be a Boolean to find its
        // label, so a string value finds none.
        HashMap<Object, String> valueMap = new HashMap<>();
        valueMap.put(Boolean.TRUE, "open");
        valueMap.put(Boolean.FALSE, "closed");
        return valueMap;
    }

    static public DataPointClassValveState createDefaultInstance() {
        DataPointClassValveState dpClass = new DataPointClassValveState();
        dpClass.setClassName(DataPointClassName.ValveState);
        dpClass.setDataType(DataType.BOOLEAN);
        dpClass.setQuantityKind(QuantityKind.OPENCLOSE);
        return dpClass;
    }
}
