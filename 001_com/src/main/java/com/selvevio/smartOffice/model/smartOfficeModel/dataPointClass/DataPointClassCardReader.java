/*
 * Defines the persisted card reader data point class as an enumerated kind whose readings are
 * drawn from a fixed list of card states, with no units and an empty value map;
 * createDefaultInstance sets the class name, ENUM data type and card reader quantity kind
 * together.
 */
package com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass;

import java.util.HashMap;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * Card holder state of a room's card reader. The value is one of getValues(); anything else reads as "unknown".
 */
@Entity
@DiscriminatorValue(DataPointClass.DPC_CARD_READER)
public class DataPointClassCardReader extends DataPointClass {
    private static final String[] VALUES = { "no card", "guest card", "staff card" };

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

    static public DataPointClassCardReader createDefaultInstance() {
        DataPointClassCardReader dpClass = new DataPointClassCardReader();
        dpClass.setClassName(DataPointClassName.CardReader);
        dpClass.setDataType(DataType.ENUM);
        dpClass.setQuantityKind(QuantityKind.CARDREADERSTATE);
        return dpClass;
    }
}
