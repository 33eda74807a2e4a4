/*
 * Maps a Modbus data point to a persisted row with a register number, start bit and bit count, and
 * hands description, displayed value, limits and alarm state to a transient definition object.
 * When no definition is attached, getters fall back to the superclass value, to null, or to -255
 * for the limits. getDataPath and getValue build readable labels. logOnValueChange turns value
 * changes into device events when the definition asks for alarms. Both JSON builders write the
 * same register, controller and parent-node fields, using "unknown" where a node is missing. The
 * register-kind subclasses add a "type" field and their own write rules.
 */
package com.selvevio.smartOffice.model.smartOfficeModel;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.selvevio.deviceDataBeans.ModBusDeviceObject;
import com.selvevio.eventManager.EventManager;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClass;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Transient;

@Entity
@DiscriminatorValue("MODBUS")
public class DataPointModBus extends DataPoint {

	/**
	 * Subclasses use these four strings as their discriminator values and write them into the
	 * "type" field of their JSON.
	 */
	@Transient
	public static final String DATA_POINT_MODBUS_CS = "MODBUS_COIL_STATUS";
	@Transient
	public static final String DATA_POINT_MODBUS_IS = "MODBUS_INPUT_STATUS";
	@Transient
	public static final String DATA_POINT_MODBUS_HR = "MODBUS_HOLDING_REGISTER";
	@Transient
	public static final String DATA_POINT_MODBUS_IR = "MODBUS_INPUT_REGISTER";

	/**
	 * In logOnValueChange, a non-empty value here adds one more space after getName() in the event
	 * identifier.
	 */
	protected String name;
	public int register_no;
	/**
	 * The sentinel -255 means no bit is selected, and getDataPath then leaves out the ".bit" part.
	 */
	public int bit_no;
	/**
	 * Counts the bits starting at bit_no; getDataPath shows a "-end" bit only when this is not 1.
	 */
	private int bit_range;
	/**
	 * Not persisted, so it is null on a freshly loaded entity until setDefinition is called, and
	 * every delegating method checks for that.
	 */
	@Transient
	public ModBusDeviceObject.ModBusDataPointDefinition definition;

	public DataPointModBus() {
		super();
	}

	/**
	 * Stores the number as text through Double.toString, so 5 becomes "5.0".
	 */
	public void setValue(double value) {
		super.setValue(Double.toString(value));
	}

	public int getRegister_no() {
		return register_no;
	}

	public void setRegister_no(int register_no) {
		this.register_no = register_no;
	}

	public int getBit_no() {
		return bit_no;
	}

	public void setBit_no(int bit_no) {
		this.bit_no = bit_no;
	}

	public ModBusDeviceObject.ModBusDataPointDefinition getDefinition() {
		return definition;
	}

	public void setDefinition(ModBusDeviceObject.ModBusDataPointDefinition definition) {
		this.definition = definition;
	}

	public int getBit_range() {
		return bit_range;
	}

	public void setBit_range(int bit_range) {
		this.bit_range = bit_range;
	}

	public String getDescription() {
		if (definition != null) {
			return definition.getDescription();
		}
		return null;
	}

	/**
	 * Example: register_no 100, bit_no 3, bit_range 4 and a definition named "Temp" give parent
	 * path + "/Temp [REG: 100.3-6]"; bit_range 1 gives "[REG: 100.3]" and bit_no -255 gives "[REG:
	 * 100]".
	 */
	@Override
	public String getDataPath() {
		String range = ((bit_no != -255) && (bit_range != 1)) ? "-" + (bit_no + bit_range - 1) : "";
		return super.getDataPath() + "/" + (definition != null ? definition.getName() : "") + " [REG: " + register_no
				+ (bit_no != -255 ? "." + bit_no + range : "") + "]";
	}

	/**
	 * A coil, an input status or a single-bit definition is cast to int, so 1.0 becomes "1". Any
	 * other value uses at most four decimals with English symbols, so 12.345678 becomes "12.3457"
	 * and 20.0 becomes "20". A value description wraps the number, for example "ON (1)". Without a
	 * definition the superclass string is returned.
	 */
	@Override
	public String getValue() {
		if (definition != null) {
			double value = definition.getTranslatedValue();
			String valueDescription = definition.getValueDescription();
			DecimalFormat df = new DecimalFormat("0",
					DecimalFormatSymbols.getInstance(Locale.ENGLISH));
			df.setMaximumFractionDigits(4);
			String strValue = (definition.getType() == ModBusDeviceObject.ModBusType.COIL_STATUS
					|| definition.getType() == ModBusDeviceObject.ModBusType.INPUT_STATUS || definition.isSingleBitRegister())
							? Integer.toString((int) value)
							: df.format(value);
			return valueDescription != null ? valueDescription + " (" + strValue + ")" : strValue;
		}
		return super.getValue();
	}

	/**
	 * Returns -255 without a definition; the superclass minValue written by setMinValue is not
	 * read here.
	 */
	@Override
	public double getMinValue() {
		double min = -255;
		if (definition != null) {
			min = definition.getMinValue();
		}
		return min;
	}

	/**
	 * Writes the limit to both the definition and the superclass field, but getMinValue reads only
	 * the definition.
	 */
	@Override
	public void setMinValue(double minValue) {
		if (definition != null) {
			definition.setMinValue(minValue);
		}
		super.minValue = minValue;
	}

	@Override
	public double getMaxValue() {
		double max = -255;
		if (definition != null) {
			max = definition.getMaxValue();
		}
		return max;
	}

	/**
	 * Like setMinValue, this writes both places, while getMaxValue reads only the definition.
	 */
	@Override
	public void setMaxValue(double maxValue) {
		if (definition != null) {
			definition.setMaxValue(maxValue);
		}
		super.maxValue = maxValue;
	}

	/**
	 * Adds register_no and bit_no to the superclass comparison; bit_range and definition are not
	 * compared.
	 */
	public boolean isEqual(Object o) {

		if (this == o)
			return true;

		if (!(o instanceof DataPointModBus))
			return false;

		if (super.isEqual(o) && register_no == ((DataPointModBus) o).register_no && bit_no == ((DataPointModBus) o).bit_no)
			return true;

		return false;
	}
	
	/**
	 * With alarm generation on, this sends one device event whose message has the form "Name
	 * [Class] = value (path)". Otherwise it defers to the superclass. It calls
	 * getParentDeviceNode() without a null check, so a parent device node must be set before that
	 * branch runs.
	 */
	@Override
	protected void logOnValueChange() {
		if (definition != null && (definition.isAlarmGeneration())) {
			// if Alarm is generated:
			String identifier = getName() + (name == null || name.equals("") ? "" : " ") + " [" + getDataPointClassName().getName() + "]";
			String additionalInfo = getDataPath();
			String message = identifier + " = " + getValue() + (additionalInfo == null ? "" : " (" + additionalInfo + ")");
			// Event code 23 is sent when the definition is not in alarm state, and 26 when it is.
			boolean valueInRange = !definition.isAlarmState();

			EventManager.getEventManager().deviceEvent(getParentDeviceNode().getDeviceObject(),
	                (valueInRange ? 23 : 26), // event_code
	                message, true);
		} else {
			super.logOnValueChange();
		}
	}

	/**
	 * The value comes from getNumericValue, with at most four decimals. Controller fields read
	 * parentNode, and parent_node fields read its parent; each missing node becomes "unknown". The
	 * description is written only when a definition exists, and a null description is written as
	 * "".
	 */
	@Override
	public JsonObjectBuilder getAsJsonObjectBuilder() {
		JsonObjectBuilder jsonObjectBuilder = super.getAsJsonObjectBuilder();
		DecimalFormat df = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        df.setMaximumFractionDigits(4);
		jsonObjectBuilder.add("register_no", register_no);
		// For double word registers, also add the second register register_no_2
		if (definition != null && definition.isDoubleWord()) {
			jsonObjectBuilder.add("double_word", "true");
			jsonObjectBuilder.add("register_no_2", register_no + 1);
		}
		jsonObjectBuilder.add("bit_no", bit_no);
		jsonObjectBuilder.add("bit_range", bit_range);
		jsonObjectBuilder.add("value", df.format(getNumericValue()));
		jsonObjectBuilder.add("mode", isReadWrite() ? "RW" : "R");
		jsonObjectBuilder.add("controller_id", parentNode != null ? Integer.toString(parentNode.getId()) : "unknown");
		jsonObjectBuilder.add("controller_custom_id", parentNode != null && parentNode.getCustom_id() != null ? parentNode.getCustom_id() : "unknown");
		jsonObjectBuilder.add("controller_name", parentNode != null ? parentNode.getLabel() : "unknown");
		// The IP address is taken from parentDeviceNode first, then from parentNode if it is a
		// DeviceNode, and otherwise is "unknown".
		jsonObjectBuilder.add("controller_ip_address", parentDeviceNode != null ? parentDeviceNode.getDeviceIpAddress()
		                : ((parentNode != null && parentNode instanceof DeviceNode) ? ((DeviceNode) parentNode).getDeviceIpAddress() : "unknown"));
		jsonObjectBuilder.add("parent_node_id", parentNode != null && parentNode.getParent() != null ? Integer.toString(parentNode.getParent().getId()) : "unknown");
		jsonObjectBuilder.add("parent_node_custom_id", parentNode != null && parentNode.getParent() != null && parentNode.getParent().getCustom_id() != null ? parentNode.getParent().getCustom_id() : "unknown");
		jsonObjectBuilder.add("parent_node_name", parentNode != null && parentNode.getParent() != null ? parentNode.getParent().getLabel() : "unknown");
		if (definition != null) {
			jsonObjectBuilder.add("description", definition.getDescription() != null ? definition.getDescription() : "");
		}
		return jsonObjectBuilder;
	}

    /**
     * Writes the same fields as getAsJsonObjectBuilder except bit_range; ObjectNode.put replaces a
     * key the superclass already set.
     */
    @Override
    public ObjectNode getAsJsonNodeObject(ObjectMapper mapper) {
        ObjectNode jsonObjectBuilder = super.getAsJsonNodeObject(mapper);
        DecimalFormat df = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        df.setMaximumFractionDigits(4);
        jsonObjectBuilder.put("register_no", register_no);
        // For double word registers, also add the second register register_no_2
        if (definition != null && definition.isDoubleWord()) {
            jsonObjectBuilder.put("double_word", "true");
            jsonObjectBuilder.put("register_no_2", register_no + 1);
        }
        jsonObjectBuilder.put("bit_no", bit_no);
        jsonObjectBuilder.put("value", df.format(getNumericValue()));
        jsonObjectBuilder.put("mode", isReadWrite() ? "RW" : "R");
        jsonObjectBuilder.put("controller_id", parentNode != null ? Integer.toString(parentNode.getId()) : "unknown");
        jsonObjectBuilder.put("controller_custom_id", parentNode != null && parentNode.getCustom_id() != null ? parentNode.getCustom_id() : "unknown");
        jsonObjectBuilder.put("controller_name", parentNode != null ? parentNode.getLabel() : "unknown");
        jsonObjectBuilder.put("controller_ip_address", parentDeviceNode != null ? parentDeviceNode.getDeviceIpAddress()
                        : ((parentNode != null && parentNode instanceof DeviceNode) ? ((DeviceNode) parentNode).getDeviceIpAddress() : "unknown"));
        jsonObjectBuilder.put("parent_node_id", parentNode != null && parentNode.getParent() != null ? Integer.toString(parentNode.getParent().getId()) : "unknown");
        jsonObjectBuilder.put("parent_node_custom_id", parentNode != null && parentNode.getParent() != null && parentNode.getParent().getCustom_id() != null ? parentNode.getParent().getCustom_id() : "unknown");
        jsonObjectBuilder.put("parent_node_name", parentNode != null && parentNode.getParent() != null ? parentNode.getParent().getLabel() : "unknown");
        if (definition != null) {
            jsonObjectBuilder.put("description", definition.getDescription() != null ? definition.getDescription() : "");
        }
        return jsonObjectBuilder;
    }
    
	/**
	 * The first builder is only checked for null, and the returned object is built from a second
	 * call. Any exception is logged at debug level and null is returned.
	 */
	@Override
	public JsonObject getAsJsonObject() {
		try {
			JsonObjectBuilder job = getAsJsonObjectBuilder();
			if (job == null) {
				return null;
			}
			JsonObject jsonObj = getAsJsonObjectBuilder().build();
			return jsonObj;

		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		return null;
	}
    
	@Override
	public Class<?> getDataPointJavaClass() {
		return DataPointClass.class;
	}
}
