package com.selvevio.smartOffice.model.smartOfficeModel;

import com.selvevio.eventManager.EventsConfig;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.device.xmlG6Switches.utilities.G6Actions;
import com.selvevio.device.xmlG6Switches.utilities.G6XmlResponse;
import com.selvevio.device.xmlG6Switches.utilities.XmlHandler;
import com.selvevio.eventManager.EventManager;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClass;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Transient;

import org.apache.commons.lang3.math.NumberUtils;

@Entity
@DiscriminatorValue("SD_ACTOR_GRP")
public class DataPointSmartDirectorActorGroup extends DataPoint {

	/**
	 * SDir indexed group description for variable actor groups
	 */
	public String identifier;
	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public void setAttribute(String attributeString) {
		this.attribute = Attribute.fromString(attributeString);
	}

	@Override
	public void setDataPointClassName(DataPointClass.DataPointClassName dpClassName) {
		// The class name can be set this way only while it is still Other; after that only
		// forceDataPointClassName changes it.
		if (getDataPointClassName().equals(DataPointClass.DataPointClassName.Other)) {
			this.dpClassName = dpClassName;
		}
	}

	/**
	 * Forces the Datapoint Class Name.
	 * This is used for some special additional Datapoint like SD Group Desired Temperature,
	 * to which we need to give a down class name different from Other.
	 * 
	 * @param dpClassName	The down class name
	 */
	public void forceDataPointClassName(DataPointClass.DataPointClassName dpClassName) {
		this.dpClassName = dpClassName;
	}
	
	/**
	 * Actor Group index inside the SmartDirectorNode
	 */
	@Transient
	public int idx = -1;
	
	public int getIdx() {
		return idx;
	}

	public void setIdx(int idx) {
		this.idx = idx;
	}
	
	/**
	 * Actor Group configuration index inside the SmartDirectorNode.
	 * Every Datapoint has both idx and idx_cfg properties which have sometime the same value.
	 * Writing a value to the group is addressed by idx_cfg.
	 */
	@Transient
	public int idx_cfg = -1;

	public int getIdx_cfg() {
		return idx_cfg;
	}

	public void setIdx_cfg(int idx) {
		this.idx_cfg = idx;
	}
	
	/**
	 * Actor group states
	 */
	public enum ActorGroupState {
		ORPHAN(-1),
		UNKNOWN(0),
		OK(1),
		UPDATING(2),
		UNRELIABLE(3),
		MANUALLY(8);

		private final int id;
		ActorGroupState(int id) { this.id = id; }
		public int getValue(){ return id; }
		/**
		 * Compares the decimal text of each id, so "8" gives MANUALLY; null, unlisted numbers and
		 * other text give UNKNOWN.
		 */
		public static ActorGroupState fromString(String value){
	        for (ActorGroupState state : values())
	            if (Integer.toString(state.getValue()).equals(value))
	                return state;
	        return UNKNOWN;
	    }
	}
	
	@Transient
	public ActorGroupState state;	// not considered in getValue() method that gives BigDecimal/string value
	
	@Transient
	public String value_raw;
	
	@Transient
	public String num_assigned_actors = null;
	
	@Transient
	public String num_failed_actors = null;
	
	@Transient
	public String active_priority = null;
	
	@Override
	public String getStateName() {
		// ALARM and ORPHAN of the base state win over the actor group state; a group state that
		// was never set reads as UNKNOWN.
		if(getState() == State.ALARM || getState() == State.ORPHAN)
			return getState().name();
		else
			return (state != null	?
					state.name() 	:
					DataPointSmartDirectorSensorGroup.SensorGroupState.UNKNOWN.name());
	}
	
	public ActorGroupState getActorGroupState() {
		// A base state of ORPHAN overrides whatever group state was last set.
		if( super.state == State.ORPHAN )
			return ActorGroupState.ORPHAN;
		else
			return state;
	}
	
	public void setState(String stateString) {
		state = ActorGroupState.fromString(stateString);
		// Every group state other than ORPHAN, even UNKNOWN or UNRELIABLE, sets the base state to
		// OK.
		super.setState(state == ActorGroupState.ORPHAN	?
					   State.ORPHAN 					:
					   State.OK);
	}
	
	@Override
	public void setValue(String value) {

		// The untouched input is kept first so getValue() can return the text form when the input
		// is not numeric.
		setValue_raw(value);
		
		if (value == null) {
			super.setValue(null);
		}
		else {
			try {
				Scanner sc = new Scanner(value);
				sc.useLocale(Locale.US);
				// Scanner reads only the first whitespace-separated token, in US locale so "21.5"
				// parses whatever the JVM default is; any non-numeric text throws and is handled
				// below.
				BigDecimal bd = sc.nextBigDecimal();
				double doubleVal = bd.doubleValue();
				
				// LED panel values are also forwarded to the parent SmartDirectorNode, but only
				// when the parent device really is one.
				if (this.attribute == Attribute.LED_PANEL) {
					DeviceNode parentDevice = getParentDeviceNode();
					if (parentDevice != null && parentDevice instanceof SmartDirectorNode) {
						((SmartDirectorNode)parentDevice).updateLightStatus(this.getName(), doubleVal);
					}
				} else if (this.attribute == Attribute.SLIDER || this.attribute == Attribute.ROOM_TEMP || this.attribute == Attribute.TEMPERATURE) {
					// One decimal place is kept for these attributes, e.g. 21.46 becomes 214.6,
					// rounds to 215 and is stored as 21.5.
					doubleVal = (double)Math.round(doubleVal * 10) / 10;
				}
				
				super.setValue(Double.toString(doubleVal));
				sc.close();
			} catch (Exception e) {

				/*
				 * A group could have issued a failure during its gathering process.
				 * In this case the value is set to -255 and so we won't have an exception.
				 * In this other case will have an exception because we have the failure message as value of this datapoint
				 */
				if (attribute == null) {
					super.setValue("-255");
				}
				else
			    switch(attribute) {
			    	// Matching is case-insensitive: opens is 1, closes is -1, stop is 0.
			    	case DESIRED_POSITION: switch(value.toLowerCase()) {
			    							case "opens":
			    								super.setValue("1");
			    								break;
			    								
			    							case "closes":
							    				super.setValue("-1");
							    				break;
							    				
			    							case "stop":
							    				super.setValue("0");
							    				break;
							    	
							    			default:
							    				super.setValue("-255");
			    						   }
			    						   break;
			    						   
	    			// *** START --- special cases of textual values mapped to numeric ones *** //
	    			
	    			case ONOFF_SWITCH:
	    			case ONOFF_SWITCH_ACTOR:
						       			switch(value.toLowerCase()) {
						       				case "on":
						       					super.setValue("1");
						       					break;
						       					
						       				case "off":
							       				super.setValue("0");
							       				break;
							       				
						       				default:
							       				super.setValue("-255");
						       			}
						       			break;
    			
	    			case OVERRIDE:
	    				// Only these two names carry true/false text; any other OVERRIDE text
	    				// becomes -255.
	    				if (name.equals("Antiblock_Cooling") || name.equals("Antiblock_Heating")) {
				       			switch(value.toLowerCase()) {
				       				case "true":
				       					super.setValue("1");
				       					break;
				       					
				       				case "false":
					       				super.setValue("0");
					       				break;
					       				
				       				default:
					       				super.setValue("-255");
				       			}
	    				}
	    				else
	    					super.setValue("-255");
		       			break;
		       			
	    			case VALUE:
	    				// Only RoomStatus carries text: comfort 1, standby 0, vacant -1.
	    				if (name.equals("RoomStatus")) {
				       			switch(value.toLowerCase()) {
				       				case "comfort":
				       					super.setValue("1");
				       					break;
				       					
				       				case "standby":
					       				super.setValue("0");
					       				break;
					       				
				       				case "vacant":
					       				super.setValue("-1");
					       				break;
					       				
				       				default:
					       				super.setValue("-255");				       					
				       			}
	    				}
	    				else
	    					super.setValue("-255");
		       			break;
		       			
	    			// *** END --- special cases of textual values mapped to numeric ones *** //
		       			
			    	default	: super.setValue("-255"); break;
			    }
			}
		}
		
		// Listeners are notified on every call, including null input and inputs stored as -255.
		super.broadcastChangeInDataPoint();
		super.broadcastValueChangeToDashboards();
	}

	@Override
	public String getValue() {
		// Numeric raw input returns the stored, possibly rounded value; textual input such as
		// "opens" returns the text, not its mapped number.
		return (value_raw != null && NumberUtils.isCreatable(value_raw)	? 
				getStringValue("-255")	: 
				getValue_raw());
	}

	/* ACTUATOR SCALAR ACTION 
	 * It doesn't use simple DP index (idx) but it uses DP config index (idx_cfg)
	 */
	@Override
	public boolean writeValue(String val, boolean log_write_status, String user) {
		
		/*
		 * If idx_cfg is not valid then we cannot do anything. 
		 * The same applies if the group is ORPHAN.
		 */
		if ( (idx_cfg == -1)	||
			 (state == ActorGroupState.ORPHAN) )
			return false;


		// Writes are addressed by idx_cfg, not idx.
		HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("p1", "smartoffice");
		params.put("p2", "actor_group_config");
		params.put("p3", "manual_set_value");
		params.put("p4", ""+idx_cfg);
		params.put("p5", val+"");
		params.put("p6", "1");
		params.put("p7", "0");

		if ( (getParentDeviceNode()			== null) || 
			 (getParentDeviceNode().getDeviceObject()	== null) )
			return false;
		
		// The device call is made only after the parent device and its device object are known to
		// exist.
		G6XmlResponse action_resp = new G6Actions(getParentDeviceNode().getDeviceObject()).fireAction_cgiprgeti(params);
		
		
		if (action_resp.isPositiveResponse()) {
			if (log_write_status)
				EventManager.getEventManager().userDeviceEvent(user, this.getParentDeviceNode().getDeviceObject(), EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED,
						ApplicationLogic.getApplicationLogicInstance().bundle.getString("value_changed") + ": " + this.getName() + ", " +
						ApplicationLogic.getApplicationLogicInstance().bundle.getString("value") + " = " + ((val.replaceAll(" ", "").equals(""))	?
						"auto"	:
						val), true);
			
			/*	
			 * An empty value means "auto" (active priority 10), any other value is a manual setting (active priority 8).
			 */
			
			XmlHandler.getXmlHandlerInstance().setIndexedValue(getParentDeviceNode().getDeviceObject(), "smartoffice_status", XmlHandler.xpath_status_smartoffice_actor_group_status_active_priority, this.idx, (val.replaceAll(" ", "").equals(""))	?
																																																															"10"				:
																																																															"8");
			// A blank or whitespace-only value means auto, priority 10; anything else is a manual
			// setting, priority 8.
			this.setActive_priority((val.replaceAll(" ", "").equals(""))	?
										"10" :
										"8");
			
			// Stores the written value locally and notifies listeners without waiting for the next
			// status read.
			this.setValue(val);
			
			return true;
		}
		else {
			// The failure is logged with a different event code from the success branch, and the
			// value still reads "auto" when blank.
			if (log_write_status)
				EventManager.getEventManager().userDeviceEvent(user, this.getParentDeviceNode().getDeviceObject(), EventsConfig.TYPE_DEVICE_CONFIG_ERROR,
						ApplicationLogic.getApplicationLogicInstance().bundle.getString("value_not_changed") + ": " + this.getName() + ", " +
						ApplicationLogic.getApplicationLogicInstance().bundle.getString("value") + " = " + ((val.replaceAll(" ", "").equals(""))	?
						"auto"	:
						val), true);
				
			// the action response was not positive, so the write failed
			return false;
		}

	}
	
	/* READ WRITE DP? */
	@Override
	public boolean isReadWrite() {
		return true;	// actor groups are always writable
	}

	public void setLast_update_timestamp(String value) {
		try {
			// The input is in seconds and is stored in milliseconds, e.g. "120" becomes 120000;
			// null or unparsable input keeps the previous timestamp.
			super.setLast_update_timestamp(Long.parseLong(value) * 1000);

		} catch (Exception ignored) {}
	}
		
	public String getValue_raw() {	// falls back to the stored value, or -255 if none
		return (value_raw != null	? 
				value_raw				: 
				getStringValue("-255"));
	}

	public void setValue_raw(String value_raw) {
		this.value_raw = value_raw;
	}

	/**
	 * Reads "unknown" until a value has been set; the other counters below behave the same way.
	 */
	public String getNum_assigned_actors() {
		return (num_assigned_actors != null)	? 
				num_assigned_actors						: 
				"unknown";
	}

	public void setNum_assigned_actors(String num_assigned_actors) {
		this.num_assigned_actors = num_assigned_actors;
	}
	
	public String getNum_failed_actors() {
		return (num_failed_actors != null)	? 
				num_failed_actors						: 
				"unknown";
	}

	public void setNum_failed_actors(String num_failed_actors) {
		this.num_failed_actors = num_failed_actors;
	}

	public String getActive_priority() {
		return (active_priority != null)	? 
				active_priority						: 
				"unknown";
	}

	public void setActive_priority(String active_priority) {
		this.active_priority = active_priority;
	}

	@Override
	public String getDataPath() {
		return super.getDataPath() + "/smartoffice/actor_group_status/" + getName();
	}
	
	@Override
	public String getRestApiUrl() {
		// The group name, not the numeric index, is passed as the idx parameter.
		return parentNode.getRestApiNodeUrlPath() + "/dp?group=smartoffice&struct=actor_group_status&idx=" + getName();
	}

	@Override
	public boolean isEqual(Object o) {
		if (this == o) return true;	//if same address in memory
		if (!(o instanceof DataPointSmartDirectorActorGroup)) return false;//if the comparison class is not an actor group
		// Beyond base equality, identifiers are compared when this group has one, otherwise names
		// are compared.
		return  super.isEqual(o) &&
				(( identifier != null )	?
				  identifier.equals(((DataPointSmartDirectorActorGroup) o).getIdentifier())	:
		  		  getName().equals(((DataPointSmartDirectorActorGroup) o).getName()));
	}

	@Override
	public ObjectNode getAsJsonNodeObject(ObjectMapper mapper) {
		ObjectNode jsonObjectBuilder = super.getAsJsonNodeObject(mapper);
		
		jsonObjectBuilder.put("type", "actor_group_status");
		jsonObjectBuilder.put("num_assigned_actors", getNum_assigned_actors());
		jsonObjectBuilder.put("num_failed_actors", getNum_failed_actors());
		jsonObjectBuilder.put("active_priority", getActive_priority());
		jsonObjectBuilder.put("value", getStringValue("-255"));
		jsonObjectBuilder.put("value_raw", getValue_raw());
		jsonObjectBuilder.put("value_range_min", minValue);
		jsonObjectBuilder.put("value_range_max", maxValue);
		jsonObjectBuilder.put("mode", ((isReadWrite())	? 
											"RW"		: 
											"R"));
		// get parent room node id, by checking whether the parent node is a room node itself. 
		if ( (getParentDeviceNode() != null) &&
			 (parentNode != null) ) {
			// When the datapoint hangs directly under its device, the room is the device's parent;
			// otherwise the parent node is taken as the room.
			if (parentNode.getId() == getParentDeviceNode().getId()) {
				if (getParentDeviceNode().getParent() != null) 
					jsonObjectBuilder.put("parent_room_node_id", getParentDeviceNode().getParent().getId());
			}
			else {
				jsonObjectBuilder.put("parent_room_node_id", parentNode.getId());
			}
		}

		return jsonObjectBuilder;
	}

	@Override
	public JsonObjectBuilder getAsJsonObjectBuilder() {
		JsonObjectBuilder jsonObjectBuilder = super.getAsJsonObjectBuilder();
		
		jsonObjectBuilder.add("type", "actor_group_status");
		jsonObjectBuilder.add("num_assigned_actors", getNum_assigned_actors());
		jsonObjectBuilder.add("num_failed_actors", getNum_failed_actors());
		jsonObjectBuilder.add("active_priority", getActive_priority());
		jsonObjectBuilder.add("value", getStringValue("-255"));
		jsonObjectBuilder.add("value_raw", getValue_raw());
		jsonObjectBuilder.add("value_range_min", minValue);
		jsonObjectBuilder.add("value_range_max", maxValue);
		jsonObjectBuilder.add("mode", ((isReadWrite())	?
											"RW"		:
											"R"));
		// get parent room node id, by checking whether the parent node is a room node itself. 
		if ( (getParentDeviceNode() != null) &&
			 (parentNode != null) ) {
			// Keep this in step with getAsJsonNodeObject so both JSON forms carry the same fields.
			if (parentNode.getId() == getParentDeviceNode().getId()) {
				if (getParentDeviceNode().getParent() != null) 
					jsonObjectBuilder.add("parent_room_node_id", getParentDeviceNode().getParent().getId());
			}
			else {
				jsonObjectBuilder.add("parent_room_node_id", parentNode.getId());
			}
		}

		return jsonObjectBuilder;
	}

	@Override
	public JsonObject getAsJsonObject() {
		// Any exception while building is logged and turned into a null result.
		try {
			JsonObjectBuilder builder = getAsJsonObjectBuilder();
			if (builder == null)
				return null;
			else
				return getAsJsonObjectBuilder().build();
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return null;
		}
	}
	
	/**
	 * Returns the datapoints that are assigned to the group.
	 * 
	 * @return the assigned actor datapoints, or null if the parent device has no datapoints
	 */
	public List<DataPoint> getAssignedActorDataPoints() {
		// Stays null when the device has no datapoints; an empty list means none are assigned.
		List<DataPoint> assignedActorDataPoints = null;
		DeviceNode deviceNode = getParentDeviceNode();
		List<DataPoint> dataPoints = deviceNode.getDataPoints();
		
		if( (dataPoints != null)	&&
			(dataPoints.size() > 0) ) {
			assignedActorDataPoints = new ArrayList<DataPoint>();
			
			for(DataPoint dataPoint : dataPoints)
				if( dataPoint instanceof DataPointSmartDirectorActor ) {
					DataPointSmartDirectorActor actor = (DataPointSmartDirectorActor) dataPoint;
					// Membership is by this group's name appearing in the actor's
					// associated_groups.
					if( (actor.associated_groups != null)    &&
						(actor.associated_groups.length > 0) &&
						(Arrays.asList(actor.associated_groups).contains(getName())) )
						assignedActorDataPoints.add(dataPoint);
				}
		}
			
		return assignedActorDataPoints;
	}

	@Override
	public Class<?> getDataPointJavaClass() {
		return DataPointClass.class;
	}
}
