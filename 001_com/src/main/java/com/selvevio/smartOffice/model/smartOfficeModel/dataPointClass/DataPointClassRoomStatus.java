/*
 * Defines the persisted room status data point class as an enumerated kind whose readings come
 * from a fixed list of four states, with no units and an empty value map; createDefaultInstance
 * sets name, ENUM data type and room-state quantity kind together.
 */
package com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass;

import java.util.HashMap;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * Occupancy state of a hotel room. The value is one of getValues(); anything else reads as "unknown".
 */
@Entity
@DiscriminatorValue(DataPointClass.DPC_ROOM_STATUS)
public class DataPointClassRoomStatus extends DataPointClass {
    private static final String[] VALUES = { "vacant", "occupied", "do not disturb", "make up room" };

    @Override
    public String[] getUnits() {
        return null;
    }

    @Override
    public String[] getValues() {
        // Hands out a copy, so a caller that edits the returned array cannot change VALUES, which
        // all instances share.
        return VALUES.clone();
    }

    @Override
    public HashMap<Object, String> getValueMap() {
        return new HashMap<>();
    }

    static public DataPointClassRoomStatus createDefaultInstance() {
        DataPointClassRoomStatus dpClass = new DataPointClassRoomStatus();
        dpClass.setClassName(DataPointClassName.RoomStatus);
        dpClass.setDataType(DataType.ENUM);
        dpClass.setQuantityKind(QuantityKind.ROOMSTATE);
        return dpClass;
    }
}
