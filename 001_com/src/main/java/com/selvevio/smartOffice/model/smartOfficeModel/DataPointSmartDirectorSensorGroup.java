/*
 * Represents a sensor group's status as a read-only data point, taking text input from setters and
 * serving it as localized values and JSON. Setters parse state codes, numbers and timestamps
 * leniently: bad input either leaves a field unchanged or stores a sentinel such as "-255".
 * setState keeps two states in step: the group state in this class and the base data point state,
 * where only the orphan code maps to ORPHAN. Both JSON builders write the same keys and return
 * null when the data point has no id. getAssignedSensorDataPoints matches this group's name
 * against the group lists of sensor data points on the same device node.
 */
package com.selvevio.smartOffice.model.smartOfficeModel;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClass;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Transient;

/**
 * Smart Director Sensor Group State (class) which extends the class <Link>DataPoint</Link>
 * 
 *
 */
@Entity
@DiscriminatorValue("SD_SENSOR_GRP")
public class DataPointSmartDirectorSensorGroup extends DataPoint {

	/**
	 * identifier name of group
	 */
	public String identifier;
	
	/**
	 * Current state of the sensor group
	 */
	@Transient
	public SensorGroupState state;
	
	/**
	 * Kept as the text received; the getter returns "unknown" while it is null, so the JSON always
	 * has a value.
	 */
	@Transient
	public String num_assigned_sensors;
	
	@Transient
	public String num_failed_sensors;
	
	/**
	 * Starts at 0.0 and keeps its last good value, because the string setter swallows parse
	 * errors.
	 */
	@Transient
	public double minimum_value;
	
	@Transient
	public double maximum_value;
	
	@Transient
	public double total_value;

	/**
	 * Raw average text; getAverage_value_number parses it on each call rather than storing a
	 * number.
	 */
	@Transient
	public String average_value_str;
	
	/**
	 * 
	 * Sensor group state ENUMs
	 *
	 */
	public enum SensorGroupState {
        /**
         * Group state codes as received; no constant has code 7, so "7" resolves to UNKNOWN.
         */
        ORPHAN(-1), UNKNOWN(0) , OK(1), UPDATING(2), UNRELIABLE(3), MANUALLY(8);
        private final int id;
        SensorGroupState(int id) { this.id = id; }
        public int getValue() { return id; }
        
        /**
         * Compares the exact decimal text of each code, so "8" gives MANUALLY but "08", " 1" or
         * null give UNKNOWN.
         */
        public static SensorGroupState fromString(String value) {
        	for (SensorGroupState state: SensorGroupState.values()) {
        		if (Integer.toString(state.getValue()).equals(value)) {
        		    return state;
        		}
        	}
        	return UNKNOWN;
        }
        
    }
	
	
	/**
	 * Limited to "average_value" or "total_value"; both the setter and the getter coerce any other
	 * text to "average_value".
	 */
	@Transient
	private String main_value_key = "average_value";
	
	/**
	 * Creates an instance of the class DataPointSmartDirectorSensorGroup
	 */
	public DataPointSmartDirectorSensorGroup() {
	}

	
	/**
	 * get identifier
	 * @return identifier as string
	 */
	public String getIdentifier() {
		return identifier;
	}

	
	/**
	 * set the identifier
	 * @param identifier that identifies the group
	 */
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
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
		// Only takes effect while the class is still Other, so a class set earlier is not
		// overwritten; forceDataPointClassName bypasses this check.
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
	 * get state name
	 * @return state
	 */
	public String getStateName() {
		// Base ALARM or ORPHAN wins over the group state; otherwise the group state name is used,
		// or UNKNOWN if setState was never called.
		if (this.getState()==DataPoint.State.ALARM  || this.getState()==DataPoint.State.ORPHAN) {
			return this.getState().name();
		} else {
			return state != null ? state.name() : SensorGroupState.UNKNOWN.name();
		}
	}
	
	/**
	 * Set state
	 * @param stateString
	 */
	public void setState(String stateString) {
		this.state = SensorGroupState.fromString(stateString);
		// Only code "-1" makes the base state ORPHAN; every other code, including unrecognized
		// ones, sets OK. For example, "3" gives UNRELIABLE here and OK in the base.
		super.setState (state == SensorGroupState.ORPHAN ? State.ORPHAN : State.OK);
	}
	
	/**
	 * get state
	 * @return State 
	 */
	public SensorGroupState getSensorGroupState() {
		// Can return null if setState was never called and the base state is not ORPHAN.
		if (super.state==DataPoint.State.ORPHAN) {
			return SensorGroupState.ORPHAN;
		} 
		return this.state;
	}
	
	/**
	 * Sets the value
	 * @param value The value as json formated string
	 */
	@Override
	public void setValue(String value) {
		// A missing value becomes "0" for dew point detection and "-255" for every other
		// attribute, the same fallback the catch block uses.
		if (value == null) {
			if (attribute == DataPoint.Attribute.DEW_POINT_DETECTION) {
				super.setValue("0");
			} else {
				super.setValue("-255");
			}
			return;
		}
		try {
			Scanner sc = new Scanner(value);
			sc.useLocale(Locale.US);
			// Reads the first US-locale number token, so "21.37 C" parses as 21.37, while "abc"
			// throws and reaches the catch.
			BigDecimal bd = sc.nextBigDecimal();
			double doubleVal = bd.doubleValue();
			if(attribute == DataPoint.Attribute.DEW_POINT_DETECTION) {
				// Dew point is stored as a flag: exactly 100 gives "1.0", and any other number
				// gives "0.0".
				if (doubleVal == 100.0) {
					doubleVal = 1.0;
				} else {
					doubleVal = 0;
				}
			} else if(attribute == DataPoint.Attribute.SLIDER || attribute == DataPoint.Attribute.ROOM_TEMP || attribute == DataPoint.Attribute.TEMPERATURE){
				// Rounds to one decimal place: 21.37 becomes 213.7, Math.round gives 214, and
				// dividing by 10.0 gives 21.4.
				doubleVal = Math.round(doubleVal * 10.0) / 10.0;
			}
			super.setValue(Double.toString(doubleVal));
			sc.close();
		} catch (Exception e) {
			if (attribute == DataPoint.Attribute.DEW_POINT_DETECTION) {
				super.setValue("0");
			} else {
				super.setValue("-255");
			}
		}
				
	}
	
	@Override
	public String getValue() {
		String strValue = getStringValue("-255");
		if(attribute == DataPoint.Attribute.WINDOW_CONTACT || attribute == DataPoint.Attribute.DOOR_CONTACT){
			// Only the stored strings "0"/"0.0" and "1"/"1.0" are replaced by the localized "open" and
			// "close" texts. Any other text, such as "-255", is returned as stored. Other
			// attributes always get the raw string.
			switch(getStringValue("-255")){
				case "0":
				case "0.0":
					strValue = ApplicationLogic.getApplicationLogicInstance().bundle.getString("open");
					break;
				case "1":
				case "1.0":
					strValue = ApplicationLogic.getApplicationLogicInstance().bundle.getString("close");
					break;
			}
		}
		return strValue;
	}
	
	/**
     * set the last update timestamp
     * @param value timestamp in seconds
     */
	public void setLast_update_timestamp(String value) {
		try {
			// Converts seconds to milliseconds, so "1500" becomes 1500000; null or non-numeric
			// text leaves the timestamp unchanged.
			super.setLast_update_timestamp(Long.parseLong(value) * 1000);
		} catch (Exception e) {
		}
	}
	
	public String getNum_assigned_sensors() {
		return num_assigned_sensors!=null ? num_assigned_sensors : "unknown";
	}

	public void setNum_assigned_sensors(String num_assigned_sensors) {
		this.num_assigned_sensors = num_assigned_sensors;
	}

	public String getNum_failed_sensors() {
		return num_failed_sensors!=null ? num_failed_sensors : "unknown";
	}

	public void setNum_failed_sensors(String num_failed_sensors) {
		this.num_failed_sensors = num_failed_sensors;
	}

	public double getMinimum_value() {
		return minimum_value;
	}

	public void setMinimum_value(String minimum_value) {
		try {
			// Same lenient parse as setValue; on failure the previous value, initially 0.0, is
			// kept.
			Scanner sc = new Scanner(minimum_value);
			sc.useLocale(Locale.US);
			BigDecimal bd = sc.nextBigDecimal();
			this.minimum_value = bd.doubleValue();
			sc.close();
		} catch (Exception e) {}
	}

	public double getMaximum_value() {
		return maximum_value;
	}

	public void setMaximum_value(String maximum_value) {
		try {
			Scanner sc = new Scanner(maximum_value);
			sc.useLocale(Locale.US);
			BigDecimal bd = sc.nextBigDecimal();
			this.maximum_value = bd.doubleValue();
			sc.close();
		} catch (Exception e) {}
	}

	public double getTotal_value() {
		return total_value;
	}

	public void setTotal_value(String total_value) {
		try {
			Scanner sc = new Scanner(total_value);
			sc.useLocale(Locale.US);
			BigDecimal bd = sc.nextBigDecimal();
			this.total_value = bd.doubleValue();
			sc.close();
		} catch (Exception e) {}
	}

	public String getAverage_value_string() {
		return average_value_str!=null ? average_value_str : "";
	}

	public double getAverage_value_number() {
		// "18.5" gives 18.5; null or text with no leading number gives -255.
		if (average_value_str!=null) {
			try {
				Scanner sc = new Scanner(average_value_str);
				sc.useLocale(Locale.US);
				BigDecimal bd = sc.nextBigDecimal();
				sc.close();
				return bd.doubleValue();
			} catch (Exception e) {
				return -255;
			}
		} else {
			return -255;
		}
	}
	
	public void setAverage_value_str(String average_value_str) {
		this.average_value_str = average_value_str;
	}


	public String getMainValueKey() {
		return !main_value_key.equals("average_value") && !main_value_key.equals("total_value") ? "average_value" : main_value_key;
	}

	public void setMainValueKey(String main_value_key) {
		if (main_value_key.equals("average_value") || main_value_key.equals("total_value")) {
			this.main_value_key = main_value_key;
		} else {
			this.main_value_key = "average_value";
		}
	}

	/**
     * get data path
     * @return data path
     */
	@Override
	public String getDataPath() {
		return super.getDataPath() + "/smartoffice/sensor_group_status/" + getName();
	}

	
    /**
     * get api URL
     * @return api URL
     */
	@Override
	public String getRestApiUrl() {
		// Needs parentNode to be set; the group name is sent as the idx query parameter.
		return this.parentNode.getRestApiNodeUrlPath() + "/dp?group=smartoffice&struct=sensor_group_status&idx="+getName();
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
		
		if (!(o instanceof DataPointSmartDirectorSensorGroup))
		    return false;
		
		// Compares identifiers when this one has an identifier, and falls back to comparing names
		// otherwise; the base equality check must also pass.
		if ((super.isEqual(o)==true) && (identifier != null ? identifier.equals(((DataPointSmartDirectorSensorGroup)o).getIdentifier()) : getName().equals(((DataPointSmartDirectorSensorGroup)o).getName()))) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * get as json object
	 * <br><br>
	 * {@inheritDoc}
	 */
	@Override
	public JsonObject getAsJsonObject() {
		try {
			// Null from the builder, whether from a missing id or a caught error, is passed on;
			// the second call builds a fresh builder.
			JsonObjectBuilder builder = getAsJsonObjectBuilder();
			if (builder == null)
				return null;
			return getAsJsonObjectBuilder().build();
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return null;
		}
	}
	
	
	/**
	 * get as json object builder
	 * <br><br>
	 * {@inheritDoc}
	 */
	@Override
	public JsonObjectBuilder getAsJsonObjectBuilder() {
		
		JsonObjectBuilder jsonObjectBuilder = super.getAsJsonObjectBuilder();
		
		try {
			// The base builder is obtained before this check, but nothing is returned until the
			// entity has an id.
			if (id == null) {
				return null;
			}
		
			jsonObjectBuilder.add("type", "sensor_group_status");
			jsonObjectBuilder.add("num_assigned_sensors", getNum_assigned_sensors());
			jsonObjectBuilder.add("num_failed_sensors", getNum_failed_sensors());
			jsonObjectBuilder.add("dpClassName", getDataPointClassName().name());
			
			jsonObjectBuilder.add("value", getStringValue("-255"));
			jsonObjectBuilder.add("avg_value", getAverage_value_string());
			// The number is -255 when the average text is missing or unparsable; avg_value carries
			// the raw text or an empty string.
			jsonObjectBuilder.add("avg_value_num", getAverage_value_number());
			jsonObjectBuilder.add("total_value", getTotal_value());
			jsonObjectBuilder.add("value_range_min", minValue);
			jsonObjectBuilder.add("value_range_max", maxValue);
			jsonObjectBuilder.add("minimum_value", minimum_value);
			jsonObjectBuilder.add("maximum_value", maximum_value);
			jsonObjectBuilder.add("history", saveHistory);
			jsonObjectBuilder.add("state", getStateName());
			jsonObjectBuilder.add("mode", isReadWrite()==true ? "RW" : "R");
			// If the data point hangs directly under its device node, the room is that device's
			// parent; otherwise parentNode itself is reported as the room.
			if (getParentDeviceNode()!=null && parentNode!=null) {
				if ((parentNode.getId() == getParentDeviceNode().getId())) {
					if (getParentDeviceNode().getParent()!=null) {
						jsonObjectBuilder.add("parent_room_node_id",  getParentDeviceNode().getParent().getId());
					}
				} else {
					jsonObjectBuilder.add("parent_room_node_id",  parentNode.getId());
				}
			}
				
			return jsonObjectBuilder;
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return null;
		}
		
	}
	
	/**
	 * get as json node object builder
	 * <br><br>
	 * {@inheritDoc}
	 */
	@Override
	public ObjectNode getAsJsonNodeObject(ObjectMapper mapper) {
		ObjectNode jsonObjectBuilder = super.getAsJsonNodeObject(mapper);
		
		try {
			// Keys and rules match getAsJsonObjectBuilder, so any change must be made in both.
			if (id == null) {
				return null;
			}
		
			jsonObjectBuilder.put("type", "sensor_group_status");
			jsonObjectBuilder.put("num_assigned_sensors", getNum_assigned_sensors());
			jsonObjectBuilder.put("num_failed_sensors", getNum_failed_sensors());
			jsonObjectBuilder.put("dpClassName", getDataPointClassName().name());
			
			jsonObjectBuilder.put("value", getStringValue("-255"));
			jsonObjectBuilder.put("avg_value", getAverage_value_string());
			jsonObjectBuilder.put("avg_value_num", getAverage_value_number());
			jsonObjectBuilder.put("total_value", getTotal_value());
			jsonObjectBuilder.put("value_range_min", minValue);
			jsonObjectBuilder.put("value_range_max", maxValue);
			jsonObjectBuilder.put("minimum_value", minimum_value);
			jsonObjectBuilder.put("maximum_value", maximum_value);
			jsonObjectBuilder.put("history", saveHistory);
			jsonObjectBuilder.put("state", getStateName());
			jsonObjectBuilder.put("mode", isReadWrite()==true ? "RW" : "R");
			if (getParentDeviceNode()!=null && parentNode!=null) {
				if ((parentNode.getId() == getParentDeviceNode().getId())) {
					if (getParentDeviceNode().getParent()!=null) {
						jsonObjectBuilder.put("parent_room_node_id",  getParentDeviceNode().getParent().getId());
					}
				} else {
					jsonObjectBuilder.put("parent_room_node_id",  parentNode.getId());
				}
			}
				
			return jsonObjectBuilder;
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return null;
		}
		
	}
	
	
	/**
	 * Sensor group datapoints are read only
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
    		// The argument is ignored, and isReadWrite always returns false, so "mode" is always
    		// "R".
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
	 * Needs a parent device node. Returns null rather than an empty list when that node has no
	 * data points.
	 */
	public List<DataPoint> getAssignedSensorDataPoints() {
		List<DataPoint> assignedSensorDataPoints = null;
		DeviceNode deviceNode = getParentDeviceNode();
		List<DataPoint> dataPoints = deviceNode.getDataPoints();
		if (dataPoints!=null && dataPoints.size()>0) {
			assignedSensorDataPoints = new ArrayList<DataPoint>();
			for (DataPoint dataPoint:dataPoints) {
				if (dataPoint instanceof DataPointSmartDirectorSensor) {
					DataPointSmartDirectorSensor sensor = ((DataPointSmartDirectorSensor)dataPoint);
					if (sensor.associated_groups!=null && sensor.associated_groups.length > 0) {
						// Exact match against the sensor's group list, which the sensor setter
						// splits on commas after removing spaces. For example, "g1, g2" becomes
						// ["g1","g2"], which matches a group named "g2".
						if (Arrays.asList(sensor.associated_groups).contains(getName())) 
							assignedSensorDataPoints.add(dataPoint);
							
					} 
				}
			}
		} 
		return assignedSensorDataPoints;
	}
	
	@Override
	public Class<?> getDataPointJavaClass(){
		return DataPointClass.class;
	}
	
	
	
}
