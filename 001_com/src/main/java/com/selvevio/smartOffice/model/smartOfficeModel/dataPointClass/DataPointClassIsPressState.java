/*
 * Defines the persisted press state data point class as a two-state BOOLEAN kind, labelled through
 * a Boolean-keyed map, with no units or value list; createDefaultInstance fills in the class name,
 * data type and pressed-state quantity kind.
 */
package com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass;

import java.util.HashMap;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * Two-state data point class: true reads "pressed", false reads "released".
 */
@Entity
@DiscriminatorValue(DataPointClass.DPC_IS_PRESS_STATE)
public class DataPointClassIsPressState extends DataPointClass {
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
        valueMap.put(Boolean.TRUE, "pressed");
        valueMap.put(Boolean.FALSE, "released");
        return valueMap;
    }

    static public DataPointClassIsPressState createDefaultInstance() {
        DataPointClassIsPressState dpClass = new DataPointClassIsPressState();
        dpClass.setClassName(DataPointClassName.IsPressState);
        dpClass.setDataType(DataType.BOOLEAN);
        dpClass.setQuantityKind(QuantityKind.PRESSEDSTATE);
        return dpClass;
    }
}
