package com.selvevio.smartOffice.model.smartOfficeModel;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClass;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.Scanner;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Transient;

/**
 * Smart Director Sensor (class) which extends the class <Link>DataPoint</Link>
 * 
 *
 */
@Entity
@DiscriminatorValue("SD_SENSOR")
public class DataPointSmartDirectorSensor extends DataPoint {

	/**
	 * device name
	 */
	public String device;
	
	/**
	 * instance name
	 */
	public String instance;
	
	/**
	 * Current state of the sensor
	 */
	@Transient
	public SensorState state;
	
	@Transient
	public String[] associated_groups;
	
	/**
	 * 
	 * reachable State ENUMs
	 *
	 */
	public enum SensorState {
        /**
         * The ids are the codes that setState parses. No constant has id 7, so "7" falls through
         * to UNKNOWN like any other unmatched text.
         */
        ORPHAN(-1), UNKNOWN(0) , OK(1), LOW_BATT(2), LOWER_LIMIT(3), UPPER_LIMIT(4), COMM_FAILED(5), DEVICE_FAILED(6), MANUALLY(8);
        private final int id;
        SensorState(int id) { this.id = id; }
        public int getValue() { return id; }
        
        /**
         * The match is on exact text. "1" gives OK, but " 1", "01", "" or null give UNKNOWN, so
         * this never returns null.
         */
        public static SensorState fromString(String value) {
        	for (SensorState state: SensorState.values()) {
        		if (Integer.toString(state.getValue()).equals(value)) {
        		    return state;
        		}
        	}
        	return UNKNOWN;
        }
        
    }
	
	/**
	 * Creates an instance of the class DataPointSmartDirectorSensor
	 */
	public DataPointSmartDirectorSensor() {
	}


	/**
	 * Sets the attribute
	 * @param attributeString The attribute as json formated string
	 */
	public void setAttribute(String attributeString) {
		this.attribute = DataPoint.Attribute.fromString(attributeString);
	}
		
	/**
	 * Sets dataPointClassName
	 * @param dpClassName 
	 */
	public void setDataPointClassName(DataPointClass.DataPointClassName dpClassName){
		if (getDataPointClassName().equals(DataPointClass.DataPointClassName.Other)) {
			this.dpClassName = dpClassName;
		}
			
	}
	

	/**
	 * forces setting of dataPointClassName
	 * @param dpClassName
	 */
	public void forceDataPointClassName(DataPointClass.DataPointClassName dpClassName) {
		this.dpClassName = dpClassName;
	}
	
	
	/**
	 * get the device id
	 * @return device id as string
	 */
	public String getDevice() {
		return device;
	}

	/**
	 * set the device id
	 * @param device as string
	 */
	public void setDevice(String device) {
		this.device = device;
	}

	/**
	 * get the name of an data point instance
	 * @return name of data point instance as string
	 */
	public String getInstance() {
		return instance;
	}

	/**
	 * set a name for an data point instance
	 * @param instance
	 */
	public void setInstance(String instance) {
		this.instance = instance;
	}
	
	
	/**
	 * get state name
	 * @return state
	 */
	public String getStateName() {
		// ALARM or ORPHAN on the inherited state outranks the sensor's own state. Otherwise, a
		// sensor state that was never set reads as "UNKNOWN".
		if (this.getState()==DataPoint.State.ALARM  || this.getState()==DataPoint.State.ORPHAN) {
			return this.getState().name();
		} else {
			return state != null ? state.name() : SensorState.UNKNOWN.name();
		}
	}
	
	/**
	 * get state
	 * @return State 
	 */
	public SensorState getSensorState () {
		// The state field is @Transient, so it is null until setState runs. In that case this
		// returns null unless the inherited state is ORPHAN.
		if (super.state==DataPoint.State.ORPHAN) {
			return SensorState.ORPHAN;
		} 
		return this.state;
	}
	
	/**
	 * Set state
	 * @param stateString
	 */
	public void setState(String stateString) {
		// Only ORPHAN reaches the inherited state. Every other code, including LOW_BATT,
		// COMM_FAILED or DEVICE_FAILED, sets the inherited state to OK, and the detail lives only
		// in the transient field.
		this.state = SensorState.fromString(stateString);
		super.setState (state == SensorState.ORPHAN ? DataPoint.State.ORPHAN : State.OK);
	}
	
	/**
	 * Sets the value
	 * @param value The value as json formated string
	 */
	@Override
	public void setValue(String value) {
		// Null is passed through unchanged, with no default substituted.
		if (value == null) {
			super.setValue(null);
			return;
		}
		try {
			// The first token is parsed with "." as the decimal separator, and anything after it
			// is ignored. For example, "21.46 C" reads as 21.46. An empty or non-numeric string
			// throws here and goes to the fallback below.
			Scanner sc = new Scanner(value);
			sc.useLocale(Locale.US);
			BigDecimal bd = sc.nextBigDecimal();
			double doubleVal = bd.doubleValue();
			if(attribute == DataPoint.Attribute.SLIDER || attribute == DataPoint.Attribute.ROOM_TEMP || attribute == DataPoint.Attribute.TEMPERATURE){
				// Rounds to one decimal place, e.g. 21.46 * 10 = 214.6, which rounds to 215,
				// giving 21.5. Double.toString then stores it as "21.5", and an integer input such
				// as "5" is stored as "5.0".
				doubleVal = Math.round(doubleVal * 10.0) / 10.0;
			}
			super.setValue(Double.toString(doubleVal));
			sc.close();
		} catch (Exception e) {
			// Any case of "off" or "on" maps to "0" or "1". Every other unparsable text stores
			// "-255", the same placeholder the serializers fall back to.
			String lcValue = value.toLowerCase();
			if (lcValue.equals("off")) {
				super.setValue("0");
			} else if (lcValue.equals("on")) {
				super.setValue("1");
			} else {
				super.setValue("-255");
			}
		}
	}
	
    /**
     * get data path
     * @return data path
     */
	@Override
	public String getDataPath() {
		// A null device or instance appears literally as "null" in the path.
		return super.getDataPath() + "/smartoffice/sensor/" + device + "/" + instance;
	}
	
    /**
     * set the last update timestamp
     * @param value timestamp in seconds
     */
	public void setLast_update_timestamp(String value) {
		try {
			// Input is in seconds and stored in milliseconds, e.g. "60" becomes 60000. Null or
			// non-numeric input leaves the previous timestamp unchanged.
			super.setLast_update_timestamp(Long.parseLong(value) * 1000);
		} catch (Exception e) {
		}
	}
	
	public void setAssociated_groups(String associated_groups) {
		try {
			// All spaces are removed before splitting, e.g. "a, b ,c" becomes ["a","b","c"]. An
			// empty string gives [""]. Null input throws and clears the list. These names are
			// matched exactly against the group name in getAssignedSensorDataPoints.
			this.associated_groups = associated_groups.replaceAll(" ", "").split(",");
		} catch (Exception e) {
			this.associated_groups = null;
		}
	}
	
	/**
	 * get name
	 * @return name as string
	 */
	@Override
	public String getName() {
		// When either part is null, the name is "", so all such sensors share the same name.
		return (device!=null && instance!=null ? device + "/" + instance : "");
	}
	
	/**
	 * Is data point equal to a given instance 
	 * @param o DataPoint
	 * @return boolean
	 */
	@Override
	public boolean isEqual(Object o) {
		if (this == o)
		    return true;
		
		if (!(o instanceof DataPointSmartDirectorSensor))
		    return false;
		
		// Both device and instance must be non-null and equal. A sensor missing either one equals
		// only itself.
		if ((super.isEqual(o)==true) && device != null && device.equals(((DataPointSmartDirectorSensor)o).device) && 
				instance != null && instance.equals(((DataPointSmartDirectorSensor)o).instance)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Sensor datapoints are read only
	 * <br><br>
	 * {@inheritDoc}
	 */
    @Override
    public boolean isForceReadOnly() {
        return true;
    }

    
    /**
     * not allowed to set write acess to the data point
     * <br><br>
     * {@inheritDoc}
     */
    public void setReadWrite(boolean isReadWrite) {
    		// The argument is ignored, so the flag is always stored as false.
    		this.isReadWrite = false;
    	}
    
	/**
	 * Is Read Write
	 * <br><br>
	 * {@inheritDoc}
	 */
	@Override
	public boolean isReadWrite() {
		return false;
	}
    
	/**
	 * get as json object
	 * <br><br>
	 * {@inheritDoc}
	 */
	@Override
	public JsonObject getAsJsonObject() {
		// Returns null if the builder is null or if building throws. The exception is logged at
		// debug level only.
		try {
			JsonObjectBuilder builder = getAsJsonObjectBuilder();
			if (builder == null)
				return null;
			return getAsJsonObjectBuilder().build();
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return null;
		}
	}
	
	@Override
	public ObjectNode getAsJsonNodeObject(ObjectMapper mapper) {
		ObjectNode jsonObjectBuilder = super.getAsJsonNodeObject(mapper);
		
		jsonObjectBuilder.put("type", "sensor");
		jsonObjectBuilder.put("device", device != null ? device : "");
		jsonObjectBuilder.put("instance", instance != null ? instance : "");
		jsonObjectBuilder.put("value", getStringValue("-255"));
		jsonObjectBuilder.put("value_range_min", minValue);
		jsonObjectBuilder.put("value_range_max", maxValue);
		jsonObjectBuilder.put("mode", isReadWrite()==true ? "RW" : "R");
		
		// If the parent node is the device node itself, the room is the device node's parent.
		// Otherwise the parent node is reported as the room. The key is left out if either node is
		// null or the device node has no parent. Keep this logic in step with the javax.json
		// builder below.
		if (getParentDeviceNode()!=null && parentNode!=null) {
			if ((parentNode.getId() == getParentDeviceNode().getId())) {
				if (getParentDeviceNode().getParent()!=null) {
					jsonObjectBuilder.put("parent_room_node_id",  getParentDeviceNode().getParent().getId());
				}
			} else {
				jsonObjectBuilder.put("parent_room_node_id",  parentNode.getId());
			}
		}

		// When there are no groups, the key is left out rather than written as an empty array.
		if (associated_groups!=null) {
			ArrayNode jsonArrayBuilder = mapper.createArrayNode();
			for(String associated_group : associated_groups) {
				jsonArrayBuilder.add(associated_group);
			}
			jsonObjectBuilder.set("associated_groups", jsonArrayBuilder);
		}
		
		return jsonObjectBuilder;
	}
	
	/**
	 * get as json object builder
	 * <br><br>
	 * {@inheritDoc}
	 */
	@Override
	public JsonObjectBuilder getAsJsonObjectBuilder() {
		JsonObjectBuilder jsonObjectBuilder = super.getAsJsonObjectBuilder();
		
		jsonObjectBuilder.add("type", "sensor");
		jsonObjectBuilder.add("device", device != null ? device : "");
		jsonObjectBuilder.add("instance", instance != null ? instance : "");
		jsonObjectBuilder.add("value", getStringValue("-255"));
		jsonObjectBuilder.add("value_range_min", minValue);
		jsonObjectBuilder.add("value_range_max", maxValue);
		jsonObjectBuilder.add("mode", isReadWrite()==true ? "RW" : "R");
		
		if (getParentDeviceNode()!=null && parentNode!=null) {
			if ((parentNode.getId() == getParentDeviceNode().getId())) {
				if (getParentDeviceNode().getParent()!=null) {
					jsonObjectBuilder.add("parent_room_node_id",  getParentDeviceNode().getParent().getId());
				}
			} else {
				jsonObjectBuilder.add("parent_room_node_id",  parentNode.getId());
			}
		}

		if (associated_groups!=null) {
			JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();
			for(String associated_group : associated_groups) {
				jsonArrayBuilder.add(associated_group);
			}
			jsonObjectBuilder.add("associated_groups", jsonArrayBuilder);
		}
		
		return jsonObjectBuilder;
	}
	
	@Override
	public Class<?> getDataPointJavaClass(){
		return DataPointClass.class;
	}
	
	
}
