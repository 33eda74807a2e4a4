/*
 * JPA entity for one measured or controlled value in the smart office model, stored in
 * APP.DataPoint with named queries for lookups by parent node, id, id list or class name. The live
 * value, its timestamp, state and alarm flag are transient and live only in memory, while name,
 * parents, attribute, class, bounds and flags are persisted. setValue is the central path: it
 * stores the string and stamps the time, and in server mode a valid, changed value is pushed as
 * JSON to data point and dashboard web sockets, checked against event rules, saved to history and
 * optionally logged. Unit, default bounds and enum options come from the DataPointClass that
 * SmartOfficeModelController returns for dpClassName, and both JSON forms share the same keys.
 */
package com.selvevio.smartOffice.model.smartOfficeModel;

import com.selvevio.eventManager.EventsConfig;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.server.launcher.InfluxDbClient;
import com.selvevio.client_server.server.launcher.websockets.dashboards.DashboardsServletController;
import com.selvevio.client_server.server.launcher.websockets.dataPoints.DataPointsServletController;
import com.selvevio.eventManager.EventManager;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.controller.DataPointHistoryController;
import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClass;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClass.DataPointClassName;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.InterfaceDataPointNumericClass;
import com.selvevio.smartOfficeWeb.controller.rules.EventRules;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.stream.Stream;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PreRemove;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * The OBJECT_TYPE discriminator column lets subclass entities share this one table.
 */
@Entity
@DiscriminatorColumn(name="OBJECT_TYPE") 
@Table(schema="APP", name="DataPoint")
@NamedQueries({
	// getDataPointsByIds needs a collection bound to dpsIds, and getDataPointsByClassNames a
	// collection of DataPointClassName bound to dpClassNames.
	@NamedQuery(name="getDataPointsCount", query="select count(n) from DataPoint n"),
	@NamedQuery(name="getDataPointsAll", query="select n from DataPoint n"),
	@NamedQuery(name="getDataPointsAllAssigned", query="select n from DataPoint n where n.parentNode is not null"),
	@NamedQuery(name="getDataPointsAllUnassigned", query="select n from DataPoint n where n.parentNode is null"),
	@NamedQuery(name="getDataPointsOfSmartOfficeNode", query="select n from DataPoint n where n.parentNode = :parentNode"),
	@NamedQuery(name="getDataPointById", query="select n from DataPoint n where n.id = :id"),
	@NamedQuery(name="getDataPointsByIds", query="select n from DataPoint n where n.id IN :dpsIds"),
	@NamedQuery(name="getDataPointsByClassNames", query= "select n from DataPoint n where n.dpClassName IN :dpClassNames")
	})
public class DataPoint {	
	@Transient public static final String DATA_POINT_MQTT_TOPIC = "MQTT_TOPIC";
	//SatelliteData
	@Transient public static final String DATA_POINT_SD_SENSOR = "SD_SENSOR";
	@Transient public static final String DATA_POINT_SD_SENSOR_GRP = "SD_SENSOR_GRP";
	@Transient public static final String DATA_POINT_SD_ACTOR = "SD_ACTOR";
	@Transient public static final String DATA_POINT_SD_ACTOR_GRP = "SD_ACTOR_GRP";
	@Transient public static final String DATA_POINT_SD_CLIMATE_CONFIG = "SD_CLIMATE_CONFIG";
	@Transient public static final String DATA_POINT_SD_TABLET_STATUS = "SD_TABLET_STATUS";
	@Transient public static final String DATA_POINT_SD_HOTEL_ROOM_STATUS = "SD_ROOM_STATUS";
	@Transient public static final String DATA_POINT_SD_HUMAN_CENTRIC_LIGHTING = "SD_HCL";
	@Transient public static final String DATA_POINT_SD_SCENE = "SD_SCENE";
	
	//Modbus
	@Transient public static final String DATA_POINT_MODBUS="MODBUS";
	
	// getStateId returns the declared number, not the ordinal: ORPHAN has ordinal 0 but id -1.
	public enum State {
		ORPHAN (-1),
		UNKNOWN(0),
		OK(1),
	    ALARM(2), //danger, error
	    NO_DATA(3); //stale
		
	    private final int id;
	
	    State(int id) { this.id = id; }
	    
	    public int getStateId() { return id; }
	}
	
	// The attribute field has no @Enumerated, so JPA stores the ordinal by default; the ids here
	// equal the ordinals (OTHER 0 through SCENE 46), so inserting or reordering constants changes
	// what stored rows mean.
	public enum Attribute {
		OTHER(0), TEMPERATURE(1), HUMIDITY(2), MOTION(3), BRIGHTNESS(4), POWER(5), LED_PANEL(6), RGB_LIGHT(7), POSITION(8), DIRECTION(9), DESIRED_TEMPERATURE(10), CLIMATE_CONFIG(11),
		TABLET_STATUS(12), ROOM_STATUS(13), FLOOR_TEMP(14), SETPOINT(15), DEW_POINT_DETECTION(16), PUSH_BUTTON(17), WINDOW_CONTACT(18), DOOR_CONTACT(19), GUEST_CARDHOLDER(20),
		COOLING_VALVE(21), HEATING_VALVE(22), SETPOINT_ACTOR(23), DEW_POINT(24), ROOM_TEMP(25), COOLING_RETURN_TEMP(26), HEATING_RETURN_TEMP(27), STAFF_CARDHOLDER(28),
		DESIRED_POSITION(29), MOTION_SENSOR(30), EXTERNAL(31), VIRTUAL(32), ONOFF_SWITCH(33), OVERRIDE(34), SLIDER(35), LIGHT(36), HUMAN_CENTRIC_LIGHTING(37), ONOFF_SWITCH_ACTOR (38),
		VALUE(39), INPUT(40), CO2_CONTENT(41), MODE(42), WINDOW(43), VALVE_WARM(44), VALVE_COLD(45), SCENE(46);
		
	    private final int id;
	
	    Attribute(int id) { this.id = id; }
	    public int getValue() { return id; }
	    
	    /**
	     * Matches constant names case-insensitively, so "humidity" gives HUMIDITY; null or an
	     * unknown name such as "foo" falls back to OTHER instead of throwing.
	     */
	    public static Attribute fromString(String value) {
	        if(value != null) {
	            for(Attribute attribute : Attribute.values()) {
	                if(attribute.name().toLowerCase().equals(value.toLowerCase()))
	                    return attribute;
	            }       
	        }
	        return Attribute.OTHER;
	    }
	    
	    /**
	     * Names come back in declaration order, the same order as the ordinals.
	     */
	    public static String[] getNames() {
		    return Stream.of(Attribute.values()).map(Attribute::name).toArray(String[]::new);
		}
	}
	
	// Null until the database assigns it on insert; event rules, history, JSON output and
	// broadcasts all skip their work while it is null.
	@Id @GeneratedValue(strategy=GenerationType.IDENTITY) protected Long id;
	protected String name;
	// Both parents are loaded eagerly, so the path, building and event methods can walk them
	// without a lazy load.
	@ManyToOne(fetch=FetchType.EAGER) @JoinColumn(name="parent_node") protected SmartOfficeNode parentNode;
	@ManyToOne(fetch=FetchType.EAGER) @JoinColumn(name="parent_device_node") protected DeviceNode parentDeviceNode;
	
	protected Attribute attribute = Attribute.OTHER; 
	
	// Stored by enum name, so reordering DataPointClassName does not affect saved rows.
	@Enumerated(EnumType.STRING) protected DataPointClassName dpClassName = DataPointClassName.Other;
	
	protected boolean saveHistory;
	
	// Milliseconds since the epoch, zero until the first setValue; not persisted, so it restarts
	// at zero after a reload.
	@Transient protected long last_update_timestamp;
	// The raw string value; setValue treats null and "-255" as not valid.
	@Transient protected String value = null;
	
	@Transient public State state;
	// When both bounds hold -255 they mean "not set" and the getters fall back to the data point
	// class.
	protected double minValue;
	protected double maxValue;
	
	protected String customId;
	protected boolean logOnValueChange;
	
	// Unboxes id, so it must only be called once the entity has been persisted.
	public long getId() {
		return id;
	}
	
	public String getName() {
		// Never returns null, so callers can concatenate the name directly.
		return name!=null?name:"";
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setParentNode(SmartOfficeNode parentNode) {
		this.parentNode = parentNode;
	}
	
	public SmartOfficeNode getParentNode() {
		return parentNode;
	}
	
	public void setParentDeviceNode(DeviceNode parentDeviceNode) {
		this.parentDeviceNode = parentDeviceNode;
	}
	
	public DeviceNode getParentDeviceNode() {
		// An explicit device parent wins; otherwise parentNode is used if it is itself a
		// DeviceNode, else null.
		return parentDeviceNode!=null?parentDeviceNode:(parentNode!=null&&parentNode instanceof DeviceNode?(DeviceNode)parentNode:null);
	}
	
	public String getContextPath() {
		// Gives the parent's location path plus "/" and its label, or "/" when the point is
		// unassigned.
		if (parentNode!=null)
			return parentNode.getNodeLocationPath()+"/" + parentNode.getLabel();
		else
			return "/";
	}
	
	public String getDataPath() {
		// With a device node "Meter" whose device address is 5 this gives "/Meter (5)"; without a
		// device object it is "/Meter", and without a device node just "/".
		return "/" + (parentDeviceNode!=null?parentDeviceNode.getLabel()+(parentDeviceNode.getDeviceObject()!=null?" ("+parentDeviceNode.getDeviceObject().getDeviceAddress()+")":""):"");
	}
	
	/**
	 * Get the restAPI url path to that datapoint
	 */
	public String getRestApiUrl() {
		// Needs an assigned parent node, since getParentNode is dereferenced without a check.
		return getParentNode().getRestApiNodeUrlPath()+"/dp?id="+getId();
	}

	public Attribute getAttribute() {
		return attribute;
	}

	public void setAttribute(Attribute attribute) {
		this.attribute = attribute;
	}
	
	public DataPointClassName getDataPointClassName() {
		// A null stored class is reported as Other, so callers never see null.
		return dpClassName!=null?dpClassName:DataPointClassName.Other;
	}
	
	public void setDataPointClassName(DataPointClassName dpClassName) {
		this.dpClassName = dpClassName;
	}
	
	public String getUnit() {
		// Empty string when the model has no class definition for this name.
		DataPointClass dpClass = SmartOfficeModelController.getSmartOfficeModelController().getDataPointClass(getDataPointClassName());
		return dpClass != null? dpClass.getUnit(): "";
	}

	public String getLastUpdateDateTime() {
		// A new formatter on each call avoids sharing SimpleDateFormat, which is not thread-safe;
		// it uses the JVM's default time zone, and a never-updated point shows the epoch date.
		return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date(last_update_timestamp));
	}
	
	public long getLastUpdateTimestamp() {
		return last_update_timestamp;
	}
	
	public void setLast_update_timestamp(long last_update_timestamp) {
		this.last_update_timestamp = last_update_timestamp;
	}

	/**
	 * InfluxDB measurement of the value: the data point class.
	 */
	public DataPointClassName getMetricFamily() {
		return getDataPointClassName();
	}

	/**
	 * Time of the value, in milliseconds.
	 */
	public long getTime() {
		return last_update_timestamp;
	}

	/**
	 * Id of the building the data point belongs to, or -1 when it is in no building.
	 */
	public long getBuildingId() {
		// Starts at parentNode, else the device node, and climbs getParent until a BuildingNode is
		// found.
		SmartOfficeNode node = parentNode != null ? parentNode : parentDeviceNode;
		for (; node != null; node = node.getParent()) {
			if (node instanceof BuildingNode)
				return node.getId();
		}
		return -1;
	}

	/**
	 * Values of virtual data points are emulated, not measured.
	 */
	public boolean isAecEmulated() {
		return attribute == Attribute.VIRTUAL;
	}

	public void setValue(String value) {
		// The three flags are computed before the field is overwritten. Old "21.5", new "21.5":
		// unchanged and valid, so only the rule re-check below runs. Old null, new "-255": changed
		// but invalid, so nothing is broadcast. Old "-255", new "22": changed and valid, but
		// value_was_set is false, so no change event is logged.
		boolean new_value_valid = (value!=null && !value.equals("-255"));
		boolean value_was_set = (this.value!=null && !this.value.equals("-255"));
		boolean value_changed = ((this.value==null && value!=null) || (this.value!=null && !this.value.equals(value))); 
		// Value and timestamp are stored for every call, including null and "-255", before any
		// side effect runs.
		this.value = value;
		setLast_update_timestamp(System.currentTimeMillis());
		// no broadcast if value did not change
		if (value_changed && new_value_valid) {
			// broadcast changes in datapoint to dashboards
			if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode) {
				broadcastChangeInDataPoint();
				broadcastValueChangeToDashboards();
				
				// Rules run after both broadcasts, so clients already hold the new value when rule
				// actions start.
				checkEventRules();
				
				//save to history table (only numeric values!!!)
				if (isSaveHistory() && isNumeric() && id!=null) { 
					try {
						DataPointHistoryController.getHistoryInstance().insertHistoryValues((long)id, Double.parseDouble(value));
					} catch (Exception e) {
						NmpLogManager.getLogManager().debugLog(e);
					}
				}
				
				// Only a change from one valid value to another is logged, so the first value
				// after startup or after "-255" produces no event.
				if (value_was_set && isLogOnValueChange()) { // log event on value change
					this.logOnValueChange();
				}
			}
		}
		else {
			// check the event rules again if the value did not change and no alarm is active
			if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode && !value_changed && new_value_valid) {
				// Re-evaluating unchanged values lets time-based or threshold rules fire, but not
				// while an alarm is already active, which avoids re-raising it on every update.
				if (!isActiveAlarm())
					checkEventRules();
			}
		}
		//save to influxDB database
		if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode && isSaveHistory() && new_value_valid && isNumeric() && InfluxDbClient.getInfluxDbClient().isInfluxDbUsed()) { //only numeric values!!!
			InfluxDbClient.getInfluxDbClient().write(this);
		}
	}
	
	public boolean isNumeric() {
		// NumberUtils.isCreatable accepts Java number forms such as "-2.5" or "1e3"; null is
		// treated as not numeric.
		if (value!=null && NumberUtils.isCreatable(value))
			return true;
		else
			return false;
	}

	/**
	 * Write a value. 
	 */
	public boolean writeValue(String value, boolean log_write_status, String user) {
		// Only replaces the stored string and returns true; unlike setValue it does not touch the
		// timestamp, broadcast, check rules or save history.
		this.value = value;
		return true;
	}

	public String getValue() {
		return value;
	}
	
	/**
	 * Get the current value as numeric or the default if no value is currently set (e.g. for MQTT SD).
	 * If a valid number couldn't be extracted from the string then -255 is returned
	 */
	public double getNumericValue() {
		try {
			// Null and unparsable text both give -255, so "abc" yields -255 and cannot be told
			// apart from a real reading of -255.
			return (value!=null?Double.parseDouble(value):-255);
		} catch (Exception e) {
			return -255;
		}
	}
	
	/**
	 * Get the current value as boolean. Numeric values are interpreted as true/false (0=false, else true)
	 */
	public boolean getBooleanValue() {
		try {
			// For numeric text only the exact string "0" is false, so "0.0" gives true; other text
			// goes through Boolean.parseBoolean, so "TRUE" is true and "yes" false.
			if (isNumeric())
				return !value.equals("0");
			else
				return (value!=null?Boolean.parseBoolean(value):false);
		} catch (Exception e) {
			return false;
		} 
	}
	
	/**
	 * Get the current value as string. 
	 */
	public String getStringValue(String value_if_null) {
		return (value!=null?value:value_if_null);
	}
	
	/**
	 * Get the current value if it is a valid option of the data point class,
	 * otherwise "unknown" is returned.
	 */
	public String getEnumStringValue() {
		// Expects the model to know this class, as dpClass is dereferenced without a null check;
		// the value must match one option exactly, or "unknown" is returned.
		DataPointClass dpClass = SmartOfficeModelController.getSmartOfficeModelController().getDataPointClass(getDataPointClassName());
		if (value!=null && dpClass.getValues()!=null && dpClass.getValues().length>0) {
			return (ArrayUtils.contains(dpClass.getValues(),value)?value:"unknown");
		} else {
			return "unknown";
		}
	}
	
	/**
	 * Get the minimum allowed value. -255 is returned if there are no defined
	 * values.
	 */
	public double getMinValue() {
		// With both bounds at -255 the numeric class bounds are used, or -255 when the class is
		// not numeric. Otherwise the smaller bound is returned, so min 30 and max 10 give a
		// minimum of 10; if only one is -255, as with min -255 and max 50, the -255 is taken as a
		// real bound.
		if(minValue==-255 && maxValue==-255) {
			DataPointClass dpClass = SmartOfficeModelController.getSmartOfficeModelController().getDataPointClass(getDataPointClassName());
			if (dpClass!=null && dpClass instanceof InterfaceDataPointNumericClass) { 
				return ((InterfaceDataPointNumericClass)dpClass).getMinValue();
			}
			return -255;
		}
		return minValue<=maxValue?minValue:maxValue;
	};
	public void setMinValue(double minValue) {
		this.minValue=minValue;
	}
	
	/**
	 * Get the maximum allowed value. -255 is returned if there are no defined
	 * values.
	 */
	public double getMaxValue() {
		// Mirrors getMinValue: the larger bound wins, so min 30 and max 10 give a maximum of 30.
		if(minValue==-255 && maxValue==-255) {
			DataPointClass dpClass = SmartOfficeModelController.getSmartOfficeModelController().getDataPointClass(getDataPointClassName());
			if (dpClass!=null && dpClass instanceof InterfaceDataPointNumericClass) { 
				return ((InterfaceDataPointNumericClass)dpClass).getMaxValue();
			}
			return -255;
		}
		return maxValue>=minValue?maxValue:minValue;
	};
	public void setMaxValue(double maxValue) {
		this.maxValue=maxValue;
	}
	
	public String getStateName() {
		// A null state reads as "UNKNOWN" here, while the JSON output writes lowercase "unknown".
		return state!=null?state.name():State.UNKNOWN.name();
	}
	
	public State getState() {
		return state;
	}
	
	public void setState(State state) {
		this.state = state;
	}
	
	public boolean isSaveHistory() {
		return saveHistory;
	}

	public void setSaveHistory(boolean saveHistory) {
		// delete history values when history is removed
		if (this.saveHistory && !saveHistory) {
			DataPointHistoryController.getHistoryInstance().deleteHistory(this.id);
		}
		this.saveHistory = saveHistory;
	}
	
	public String getCustomId() {
		return customId!=null?customId:"";
	}
	
	public void setCustomId(String customId) {
		this.customId=customId;
	}
	
	public boolean isLogOnValueChange() {
		return logOnValueChange;
	}
	
	public void setLogOnValueChange(boolean logOnValueChange) {
		this.logOnValueChange = logOnValueChange;
	}
	
	/**
	 * Write an event the value of this data point was changed
	 */
	protected void logOnValueChange() {
		// For name "Temp" the identifier is "Temp", a space, then " [class]", giving two spaces;
		// an empty name leaves just " [class]". getDataPath never returns null, so the path is
		// always appended in parentheses.
		String identifier = this.getName()+(this.name!=null&&!this.name.equals("")?" ":"")+" ["+this.getDataPointClassName().getName()+"]";
		String additionalInfo = getDataPath();
		String message = identifier+" = "+getValue()+(additionalInfo==null?"":" ("+additionalInfo+")");
		// The event is attached to the device object, so points with no resolvable device node log
		// nothing.
		if (getParentDeviceNode()!=null) {
			EventManager.getEventManager().deviceEvent(getParentDeviceNode().getDeviceObject(), EventsConfig.TYPE_SMARTOFFICE_SYSTEM_INFO, message, true);
		}
	}
	
	public void checkEventRules() {
		if(this.id != null) {
			// Unsaved points are skipped, since the rules are keyed to a persisted data point.
			EventRules.getEventRules().checkEventRules(this);
		}
	}
	
	public boolean isForceReadOnly() {
		return false;
	}
	
	// Not transient, so the read/write mode is persisted and reported as "RW" or "R" in JSON.
	protected boolean isReadWrite = false;
	
	public void setReadWrite(boolean isReadWrite) {
		this.isReadWrite = isReadWrite;
	}
	
	public boolean isReadWrite() {
		return isReadWrite;
	}
	
	//delete all history of this datapoint (on delete datapoint)
	@PreRemove
	void onPreRemove() {
		//if history existing, then delete
		if (isSaveHistory()) {
			DataPointHistoryController.getHistoryInstance().deleteHistory(this.id);
		}
		//or datapoint is assigned, then unassign
		if (parentNode != null) {
			parentNode.unassignDataPoint(this);
		}
	}

	public boolean isEqual(Object o) {
		if (this == o)
            return true;
        if (!(o instanceof DataPoint))
            return false;
        	// Only the class names are compared. Both null, or equal names, give true; a null here
        	// against Other in the argument also gives true, but Other here against null in the
        	// argument gives false, so the order of the call matters.
        	if ((dpClassName==null&&((DataPoint)o).dpClassName==null)||(dpClassName!=null&&((DataPoint)o).dpClassName!=null&&dpClassName.equals(((DataPoint)o).dpClassName))||(DataPointClass.DataPointClassName.Other.equals(((DataPoint)o).dpClassName)&&dpClassName==null))
        		return true;
        		else
        			return false;
	}
	
	public JsonObject getAsJsonObject() {
		try {
			// An unsaved point yields an empty object; any exception is logged and null is
			// returned.
			JsonObjectBuilder builder = getAsJsonObjectBuilder();
			if (builder==null) return null;			
			return getAsJsonObjectBuilder().build();
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return null;
		}
	}

	public JsonObjectBuilder getAsJsonObjectBuilder()  {
		try {
			// Without a database id an empty builder is returned, so clients receive {} for
			// unsaved points.
			if (id!=null) {
				JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
				jsonObjectBuilder.add("id", id);
				jsonObjectBuilder.add("dpClassName", getDataPointClassName().name());
				jsonObjectBuilder.add("attribute", attribute.name());
				jsonObjectBuilder.add("unit", getUnit());
				// A null value is sent as an empty string, and state falls back to lowercase
				// "unknown".
				jsonObjectBuilder.add("value", getStringValue(""));
				jsonObjectBuilder.add("last_update_timestamp", last_update_timestamp);
				jsonObjectBuilder.add("name", getName());
				jsonObjectBuilder.add("contextPath", getContextPath());
				jsonObjectBuilder.add("dataPath", getDataPath());
				jsonObjectBuilder.add("history", saveHistory);
				jsonObjectBuilder.add("state", (state!=null?state.name():"unknown"));
				jsonObjectBuilder.add("mode", (isReadWrite()?"RW":"R"));
				jsonObjectBuilder.add("logOnValueChange", logOnValueChange);
				jsonObjectBuilder.add("custom_id",getCustomId());
				jsonObjectBuilder.add("custom_name",getName());
				return jsonObjectBuilder;
			} else {
				return Json.createObjectBuilder();
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return Json.createObjectBuilder();
		}
	}
	
	public ObjectNode getAsJsonNodeObject(ObjectMapper objectMapper)  {
		// A null mapper is replaced by a new one; the keys match getAsJsonObjectBuilder so both
		// JSON forms have the same shape.
		if (objectMapper==null) objectMapper = new ObjectMapper();
		try {
			if (id!=null) {
				ObjectNode jsonObjectBuilder = objectMapper.createObjectNode();
				jsonObjectBuilder.put("id", id);
				jsonObjectBuilder.put("dpClassName", getDataPointClassName().name());
				jsonObjectBuilder.put("attribute", attribute.name());
				jsonObjectBuilder.put("unit", getUnit());
				jsonObjectBuilder.put("value", getStringValue(""));
				jsonObjectBuilder.put("last_update_timestamp", last_update_timestamp);
				jsonObjectBuilder.put("name", getName());
				jsonObjectBuilder.put("contextPath", getContextPath());
				jsonObjectBuilder.put("dataPath", getDataPath());
				jsonObjectBuilder.put("history", saveHistory);
				jsonObjectBuilder.put("state", (state!=null?state.name():"unknown"));
				jsonObjectBuilder.put("mode", (isReadWrite()?"RW":"R"));
				jsonObjectBuilder.put("logOnValueChange", logOnValueChange);
				jsonObjectBuilder.put("custom_id",getCustomId());
				jsonObjectBuilder.put("custom_name",getName());
				return jsonObjectBuilder;
			} else {
				return objectMapper.createObjectNode();
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return objectMapper.createObjectNode();
		}
	}

	// broadcast this data point to the web socket clients, grouped by room if the parent node belongs to one
	public void broadcastChangeInDataPoint() {
		if (this!=null && id!=null)
			if (parentNode!=null && parentNode.getParent() instanceof RoomNode) {
				// When the parent node sits directly in a room, clients are addressed by the room
				// id; otherwise by the parent node id, or null when unassigned.
				DataPointsServletController.getInstance().updateWebSocketClients(getAsJsonObject().toString(), (parentNode.getParent().getId()), getId());
			} else {
				DataPointsServletController.getInstance().updateWebSocketClients(getAsJsonObject().toString(), (parentNode!=null?parentNode.getId():null), getId());
			}
	}
	
	/**
	 * This function is called when the data point value changed and for which
	 * broadcast channels this should be broadcasted.
	 */
	protected void broadcastValueChangeToDashboards() {
		// Sends the same JSON as the data point channel, keyed only by this point's id.
		if (this!=null && id!=null)
			DashboardsServletController.getInstance().updateWebSocketClients(this.getAsJsonObject().toString(), this.getId());
	}
	
	public Class<?> getDataPointJavaClass() {
		return DataPointClass.class;
	}
	
	//used for alarms of datapoints
	@Transient private boolean activeAlarm = false;
	// The alarm flag is kept in memory only; while set, setValue skips the rule re-check for
	// unchanged values.
	public boolean isActiveAlarm() {
		return activeAlarm;
	}
	public void setActiveAlarm(boolean activeAlarm) {
		this.activeAlarm = activeAlarm;
		// Clearing the alarm sets the state to OK rather than back to UNKNOWN.
		setState(activeAlarm?State.ALARM:State.OK);
	}

	/**
	 * Check if the datapoint is co2 or tree savings related
	 */
	public boolean isCO2Related(DataPoint dp) {
		// Checks the class of the argument dp, not of this instance; TreeSaving and Co2Saving
		// count as related.
		if(dp.getDataPointClassName().equals(DataPointClassName.TreeSaving) || dp.getDataPointClassName().equals(DataPointClassName.Co2Saving)){
			return true;
		}
		return false;
	}
}
