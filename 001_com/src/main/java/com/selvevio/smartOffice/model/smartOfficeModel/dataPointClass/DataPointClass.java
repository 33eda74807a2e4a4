/*
 * Defines the abstract JPA entity that every data point class extends. All subclasses are stored
 * in the one APP.DataPointClass table, and the OBJECT_TYPE column holds each subclass's
 * discriminator string. Each row keeps a class name, a quantity kind, a data type and one chosen
 * unit, while subclasses supply the allowed units, allowed values and value map through the
 * abstract methods. setUnit checks its argument against the subclass's getUnits.
 * getAsJsonObjectBuilder combines the stored fields with those lists into a Jackson tree, which
 * subclasses extend with their own keys.
 */
package com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.selvevio.log.NmpLogManager;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import javax.persistence.DiscriminatorColumn;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.commons.lang3.ArrayUtils;

/**
 * this class is the base class for all data point classes
 * DataPointClasses must specify:
 * 1. the allowed units of measurement (or null if there are none)
 * 2. the allowed values (or null if there are none)
 * 3. the value mapping
 */
@Entity
@DiscriminatorColumn(name = "OBJECT_TYPE")
@Table(name = "DataPointClass", schema = "APP")
@NamedQueries({
        // Returns every stored data point class, of any subclass, ordered by ascending generated
        // id.
        @NamedQuery(name = "GetAllDataPointClasses",
                query = "select n from DataPointClass n order by n.id")
})
public abstract class DataPointClass {

    // discriminator values of the subclasses
    @Transient
    public static final String DPC_OTHER = "DPC_OTHER";
    @Transient
    public static final String DPC_TEMPERATURE = "DPC_TEMPERATURE";
    @Transient
    public static final String DPC_HUMIDITY = "DPC_HUMIDITY";
    @Transient
    public static final String DPC_MOTION_DETECTED = "DPC_MOTION_DETECTED";
    @Transient
    public static final String DPC_BLIND_POSITION = "DPC_BLIND_POSITION";
    @Transient
    public static final String DPC_WINDOW_STATE = "DPC_WINDOW_STATE";
    @Transient
    public static final String DPC_DOOR_STATE = "DPC_DOOR_STATE";
    @Transient
    public static final String DPC_LIGHT_BRIGHTNESS = "DPC_LIGHT_BRIGHTNESS";
    @Transient
    public static final String DPC_LIGHT_DIMLEVEL = "DPC_LIGHT_DIMLEVEL";
    @Transient
    public static final String DPC_LIGHT_COLOUR_TEMP = "DPC_LIGHT_COLOUR_TEMP";
    @Transient
    public static final String DPC_LIGHT_RGB = "DPC_LIGHT_RGB";
    @Transient
    public static final String DPC_LIGHT_STATUS = "DPC_LIGHT_STATUS";
    @Transient
    public static final String DPC_WALL_MOISTURE = "DPC_WALL_MOISTURE";
    @Transient
    public static final String DPC_CO2_CONTENT = "DPC_CO2_CONTENT";
    @Transient
    public static final String DPC_DEW_POINT_DETECTED = "DPC_DEW_POINT_DETECTED";
    @Transient
    public static final String DPC_POWER_CONSUMPTION = "DPC_POWER_CONSUMPTION";
    @Transient
    public static final String DPC_WATER_CONSUMPTION = "DPC_WATER_CONSUMPTION";
    @Transient
    public static final String DPC_GAS_CONSUMPTION = "DPC_GAS_CONSUMPTION";
    @Transient
    public static final String DPC_ELECTRICAL_POWER = "DPC_ELECTRICAL_POWER";
    @Transient
    public static final String DPC_ELECTRICAL_CURRENT = "DPC_ELECTRICAL_CURRENT";
    @Transient
    public static final String DPC_FAN_STATE = "DPC_FAN_STATE";
    @Transient
    public static final String DPC_VALVE_STATE = "DPC_VALVE_STATE";
    @Transient
    public static final String DPC_VALVE_POSITION = "DPC_VALVE_POSITION";
    @Transient
    public static final String DPC_WATER_PRESSURE = "DPC_WATER_PRESSURE";
    @Transient
    public static final String DPC_CO2_SAVING = "DPC_CO2_SAVING";
    @Transient
    public static final String DPC_TREE_SAVING = "DPC_TREE_SAVING";
    @Transient
    public static final String DPC_CARD_READER = "DPC_CARD_READER";
    @Transient
    public static final String DPC_ROOM_STATUS = "DPC_ROOM_STATUS";
    @Transient
    public static final String DPC_WIND_SPEED = "DPC_WIND_SPEED";
    @Transient
    public static final String DPC_ATMOSPHERIC_PRESSURE = "DPC_ATMOSPHERIC_PRESSURE";
    @Transient
    public static final String DPC_IS_PRESS_STATE = "DPC_IS_PRESS_STATE";
    @Transient
    public static final String DPC_COUNTER = "DPC_COUNTER";

    // The database assigns this on insert, so it stays null on a freshly built instance until it
    // is persisted; getAsJsonObjectBuilder returns null while it is null.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    protected Long id;

    // Stored as the constant's name rather than its ordinal, so renaming a DataPointClassName
    // constant changes what is written, and existing rows no longer map back to it.
    @Enumerated(EnumType.STRING)
    protected DataPointClassName className;

    // Stored by name like className, so the QuantityKind constant names, spelled as they stand
    // (for example WALLMOISTRURE), are part of the persisted data.
    @Enumerated(EnumType.STRING)
    protected QuantityKind quantityKind;

    @Enumerated(EnumType.STRING)
    protected DataType dataType;

    // Holds one of the strings returned by getUnits, or null; setUnit enforces this, and getUnit
    // reports null as an empty string.
    protected String unit;

    public enum QuantityKind {
        // others
        OTHER,

        //actual data like temperature and humidity
        TEMPERATURE,
        HUMIDITY,

        DETECTION,
        POSITIONNORMALIZED,
        OPENCLOSE,
        BRIGHTNESS,
        LIGHTCOLOURTEMP,
        LIGHTCOLOUR,
        LIGHTRGB,
        ONOFF,
        DIMLEVEL,

        WALLMOISTRURE,
        CO2CONTENT,

        DETECTEDSTATE,
        POWERCONSUMPTION,
        WATERCONSUMPTION,
        GASCONSUMPTION,

        EPOWER,
        CURRENT,

        PRESSURE,
        PRESSEDSTATE,

        CO2SAVING,
        TREES,
        CARDREADERSTATE,
        ROOMSTATE,

        SPEED,
        AIRPRESSURE,
        COUNT
    }

    public enum DataType {
        NUMERIC,
        UNSIGNED_INTEGER,
        BOOLEAN,
        STRING,
        ENUM
    }

    public enum DataPointClassName {
        Other,
        Temperature,
        Humidity,
        MotionDetected,
        BlindPosition,
        WindowState,
        DoorState,
        LightBrightness,
        LightColourTemp,
        LightRGB,
        LightStatus,
        LightDimLevel,
        WallMoisture,
        Co2Content,
        DewPointDetected,
        PowerConsumption,
        WaterConsumption,
        GasConsumption,
        ElectricalPower,
        ElectricalCurrent,
        FanState,
        ValveState,
        ValvePosition,
        WaterPressure,
        IsPressState,
        Co2Saving,
        TreeSaving,
        CardReader,
        RoomStatus,
        WindSpeed,
        AtmosphericPressure,
        Counter;

        public String getName() {
            return this.name();
        }

        /**
         * Matches ignoring case and falls back to Other for unknown or null text; for example
         * "co2content" gives Co2Content and "foo" gives Other.
         */
        static public DataPointClassName fromString(String text) {
            for (DataPointClassName b : DataPointClassName.values()) {
                if (b.name().equalsIgnoreCase(text)) {
                    return b;
                }
            }
            return DataPointClassName.Other;
        }

        public static String[] getNames() {
            // Returns the constant names in declaration order, from Other to Counter.
            return Stream.of(DataPointClassName.values()).map(DataPointClassName::name).toArray(String[]::new);
        }
    }

    /**
     * getters and setters
     */
    public long getId() {
        // Unboxes the generated id, so it must only be called once the entity has been persisted;
        // with a null id the unboxing throws.
        return id;
    }

    public DataPointClassName getClassName() {
        return this.className;
    }

    public String getClassNameString() {
        // Requires className to be set, otherwise name() throws; inside getAsJsonObjectBuilder
        // that exception is caught and turned into a null result.
        return this.className.name();
    }

    public void setClassName(DataPointClassName className) {
        this.className = className;
    }

    public QuantityKind getQuantityKind() {
        return quantityKind;
    }

    public void setQuantityKind(QuantityKind quantityKind) {
        this.quantityKind = quantityKind;
    }

    public DataType getDataType() {
        return this.dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    public String getUnit() {
        // Returns "" instead of null, so callers and the JSON "unit" field never see a missing
        // value.
        return this.unit != null ? this.unit : "";
    }

    public void setUnit(String unit) {
        // Keeps the argument only when the subclass lists it in getUnits; an unlisted unit, or any
        // unit on a subclass whose getUnits is null, stores null. With units {"Pa","mmHG"},
        // setUnit("Pa") stores "Pa", while setUnit("bar") stores null and getUnit then returns "".
        this.unit = (this.getUnits() == null) ? null : ArrayUtils.contains(this.getUnits(), unit) ? unit : null;
    }

    // May return null when the class has no units; setUnit and getAsJsonObjectBuilder both treat
    // null as an empty list of allowed units.
    public abstract String[] getUnits();

    // Null means the class has no enumerated values; it serializes as an empty "values" array.
    public abstract String[] getValues();

    // For getAsJsonObjectBuilder, keys must be Boolean or String; a null map serializes as an
    // empty "valueMap" array.
    public abstract HashMap<Object, String> getValueMap();

    /**
     * helper functions
     */
    public ObjectNode getAsJsonObjectBuilder() {
        try {
            // An unsaved instance produces no JSON at all, so callers and subclass overrides must
            // handle a null return.
            if (id == null) {
                return null;
            }
            ObjectMapper mapper = new ObjectMapper();
            ObjectNode jsonObjectBuilder = mapper.createObjectNode();
            jsonObjectBuilder.put("id", id);
            jsonObjectBuilder.put("className", this.getClassNameString());
            // quantityKind and dataType must be set; if either is null, name() throws, the catch
            // logs it, and the method returns null.
            jsonObjectBuilder.put("quantityKind", this.quantityKind.name());
            jsonObjectBuilder.put("dataType", this.dataType.name());
            jsonObjectBuilder.put("unit", this.getUnit());
            ArrayNode jsonArrayBuilder = mapper.createArrayNode();
            // A null units list still yields an empty array, so the "units" key is always present.
            if (this.getUnits() != null) {
                for (String unit : this.getUnits()) {
                    jsonArrayBuilder.add(unit);
                }
            }
            jsonObjectBuilder.set("units", jsonArrayBuilder);
            // Each list gets its own fresh array node, so "units", "values" and "valueMap" hold
            // separate arrays.
            jsonArrayBuilder = mapper.createArrayNode();
            if (this.getValues() != null) {
                for (String value : this.getValues()) {
                    jsonArrayBuilder.add(value);
                }
            }
            jsonObjectBuilder.set("values", jsonArrayBuilder);
            jsonArrayBuilder = mapper.createArrayNode();
            HashMap<Object, String> valueMap = this.getValueMap();
            if (valueMap != null) {
                for (Map.Entry<Object, String> entry : valueMap.entrySet()) {
                    Object key = entry.getKey();
                    String val = entry.getValue();
                    ObjectNode job = mapper.createObjectNode();
                    // Boolean keys are written as JSON booleans and every other key is cast to
                    // String. A key of any other type throws ClassCastException, and the whole
                    // method then returns null. A map {true:"open", false:"closed"} gives entries
                    // such as {"key":true,"value":"open"}, in the map's iteration order.
                    if (key instanceof Boolean) {
                        job.put("key", (boolean) key);
                    } else {
                        job.put("key", (String) key);
                    }
                    job.put("value", val);
                    jsonArrayBuilder.add(job);
                }
            }
            jsonObjectBuilder.set("valueMap", jsonArrayBuilder);

            return jsonObjectBuilder;
        } catch (Exception e) {
            // Any failure while building is logged only at debug level and reaches the caller as
            // null, the same result as the unsaved case.
            NmpLogManager.getLogManager().debugLog(e);
            return null;
        }

    }
}
