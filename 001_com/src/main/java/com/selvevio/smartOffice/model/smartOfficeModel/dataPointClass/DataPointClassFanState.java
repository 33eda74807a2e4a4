/*
 * Defines the persisted fan state data point class as a two-state BOOLEAN kind labelled through a
 * Boolean-keyed map, with no units or value list; createDefaultInstance fills in name, data type
 * and the on/off quantity kind.
 */
package com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass;

import java.util.HashMap;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * Two-state data point class: true reads "on", false reads "off".
 */
@Entity
@DiscriminatorValue(DataPointClass.DPC_FAN_STATE)
public class DataPointClassFanState extends DataPointClass {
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
        // Built afresh per call; a reading must be a Boolean to find its label, so a string value
        // finds none.
        HashMap<Object, String> valueMap = new HashMap<>();
        valueMap.put(Boolean.TRUE, "on");
        valueMap.put(Boolean.FALSE, "off");
        return valueMap;
    }

    static public DataPointClassFanState createDefaultInstance() {
        DataPointClassFanState dpClass = new DataPointClassFanState();
        dpClass.setClassName(DataPointClassName.FanState);
        dpClass.setDataType(DataType.BOOLEAN);
        dpClass.setQuantityKind(QuantityKind.ONOFF);
        return dpClass;
    }
}
