/*
 * Stores a SmartDirector actor data point as the SD_ACTOR subtype of DataPoint, identified by its
 * device and instance strings and forced read-only. Setters turn SmartDirector's text into model
 * values: numeric state codes become ActorState and drive the parent's ORPHAN or OK state, values
 * become numbers or on/off codes, Unix seconds become milliseconds and comma lists become group
 * arrays. The actor state and groups are transient and held only in memory. Both JSON exports add
 * these fields and work out the room id from the parent and device nodes.
 */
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

@Entity
@DiscriminatorValue("SD_ACTOR")
public class DataPointSmartDirectorActor extends DataPoint {

	// Database fields
	public  String 		device;
	/**
	 * Together with device it forms the name, the data path and the equality key, and the name is
	 * empty unless both are set.
	 */
	public  String 		instance;
	
	/**
	 * Separate from the parent's State field; getActorState and getStateName check the parent's
	 * state first.
	 */
	@Transient
	public ActorState 	state;
	
	/**
	 * Filled by setAssociated_groups; while null, the JSON exports leave out the associated_groups
	 * key.
	 */
	@Transient
	public String[] associated_groups;
	
	/**
	 * Codes match the numbers SmartDirector sends. fromString compares against each code's decimal
	 * text, so "4" gives CONFIRMED and "-1" gives ORPHAN, while null, "04" or any unknown text
	 * give UNKNOWN.
	 */
	public enum ActorState {

		ORPHAN(-1),
		UNKNOWN(0),
		OK(1),
		REQUESTED(2),
		RETRYING(3),
		CONFIRMED(4),
		DENIED(5),
		FAILED(6),
		RESTORED(7),
		MANUALLY(8);

		private final int id;

	     ActorState(int id) { this.id = id; }

	     public int getValue() { return id; }
	     
	     public static ActorState fromString(String s) {
			for(ActorState a : ActorState.values())
			{
				if(Integer.toString(a.getValue()).equals(s))
					return a;
			}
							
			return UNKNOWN;
		}
	}
	
	public DataPointSmartDirectorActor(){}
	
	/**
	 * Read-only is enforced on three sides: this flag, setReadWrite ignoring its argument, and
	 * isReadWrite, which also makes the JSON mode always "R".
	 */
	@Override
	public boolean isForceReadOnly() {
		return true;
	}
	
	@Override
	public void setReadWrite(boolean isReadWrite) {
		this.isReadWrite = false;
	}

	@Override
	public boolean isReadWrite() {
		return false;
	}

	public void setAttribute(String attributeString) {
		this.attribute = Attribute.fromString(attributeString);
	}

	/**
	 * Replaces the class only while it is still Other, so a class already assigned survives later
	 * updates; forceDataPointClassName skips this check.
	 */
	public void setDataPointClassName(DataPointClass.DataPointClassName dpClassName) {
		if(getDataPointClassName().equals(DataPointClass.DataPointClassName.Other))
		{
			this.dpClassName = dpClassName;
		}
	}	
	
	public void forceDataPointClassName(DataPointClass.DataPointClassName dpClassName) {
		this.dpClassName = dpClassName;
	}
	
	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public String getInstance() {
		return instance;
	}

	public void setInstance(String instance) {
		this.instance = instance;
	}

	/**
	 * A parent ALARM or ORPHAN state takes precedence. Otherwise the actor state name is used, or
	 * the name UNKNOWN when no actor state has been set.
	 */
	public String getStateName() {
		
		if(this.getState() == State.ALARM || this.getState() ==  State.ORPHAN)
		{
			return this.getState().name();
		}
		else
		{
			return (state != null) ? (state.name()) : (DataPointSmartDirectorSensorGroup.SensorGroupState.UNKNOWN.name());
		}
	}
	
	/**
	 * May return null when setState was never called and the parent is not ORPHAN.
	 */
	public ActorState getActorState() {
		if(super.state == State.ORPHAN)
		{
			return ActorState.ORPHAN;
		}
		else
		{
			return state;
		}
	}
	
	/**
	 * Any code other than -1, including unknown text, marks the parent state OK.
	 */
	public void setState(String stateString) {
		this.state = ActorState.fromString(stateString);
		super.setState((state == ActorState.ORPHAN) ? (State.ORPHAN) : (State.OK));
	}
	
	//the value is either a number or a string such as "on"/"off"
	@Override
	public void setValue(String value) {
		if(value == null){
			super.setValue(null);
			return;
		}
		try{
			Scanner sc = new Scanner(value);
			
			//numbers are parsed with a point as decimal separator
			sc.useLocale(Locale.US);
			
			BigDecimal bd = sc.nextBigDecimal();
			double doubleVal = bd.doubleValue();
			
			if(attribute == Attribute.SLIDER || attribute == Attribute.ROOM_TEMP || attribute == Attribute.TEMPERATURE)
			{
				//round to 1 digit after comma
				doubleVal = Math.round(doubleVal*10) / 10.0;;
			}
			
			super.setValue(Double.toString(doubleVal));
			sc.close();
		} catch(Exception e){
			String lcValue = value.toLowerCase();
			if(lcValue.equals("off")){
				super.setValue("0");
			} else if(lcValue.equals("on")){
				super.setValue("1");
			} else {
				super.setValue("-255");
			}
		}
		
	}

	/**
	 * For example, device "dev" and instance "3" give the parent path followed by
	 * "/smartoffice/actor/dev/3".
	 */
	@Override
	public String getDataPath() {
		return super.getDataPath() 	+ "/smartoffice/actor/" + device + "/" + instance;
	}
	
	//from smartDirector is seconds without milliseconds (Unix Timestamp)
	public void setLast_update_timestamp(String value) {
		try {
			super.setLast_update_timestamp(Long.parseLong(value)*1000);
		} catch (Exception e) {} // ignore
	}
	
	//comma-separated list of group names
	public void setAssociated_groups(String associated_groups) {
		try {
			this.associated_groups = associated_groups.replaceAll(" ", "").split(",");
		}
		catch(Exception e) {
			this.associated_groups = null;
		}
	}

	/**
	 * The name is derived, not stored, so renaming means changing device or instance.
	 */
	@Override
	public String getName() {
		if(device != null && instance != null){
			return device + "/" + instance;
		} 
		else {
			return "";
		}
	}
	
	/**
	 * Both device and instance must be non-null and equal to the other's, on top of the parent's
	 * comparison.
	 */
	@Override
	public boolean isEqual(Object o) {
		if(this == o) return true;
		if(!(o instanceof DataPointSmartDirectorActor)) return false;
		if(super.isEqual(o) &&
				device != null && 
				device.equals(((DataPointSmartDirectorActor)o).device) &&
				instance != null &&
				instance.equals(((DataPointSmartDirectorActor)o).instance) ) {
			return true;
		} else{ 
			return false; 
		}
	}

	/**
	 * Room resolution: when the parent node is the device node, the device's own parent is
	 * reported as the room; otherwise the parent node itself is used. The key is omitted when
	 * either node is null.
	 */
	@Override
	public ObjectNode getAsJsonNodeObject(ObjectMapper mapper) {
		ObjectNode jsonObjectBuilder = super.getAsJsonNodeObject(mapper);
		
		jsonObjectBuilder.put("type", "actor");
		jsonObjectBuilder.put("device", (device != null)?(device):(""));
		jsonObjectBuilder.put("instance", (instance != null)?(instance):("")); 
		jsonObjectBuilder.put("value", this.getStringValue("-255"));
		jsonObjectBuilder.put("value_range_min", this.minValue);
		jsonObjectBuilder.put("value_range_max", this.maxValue);
		jsonObjectBuilder.put("mode", this.isReadWrite()? "RW" : "R");
		
		if(this.getParentDeviceNode() != null && this.parentNode != null)
		{
			if(this.parentNode.getId() == this.getParentDeviceNode().getId())
			{
				if(this.getParentDeviceNode().getParent() != null)
				{
					jsonObjectBuilder.put("parent_room_node_id", this.getParentDeviceNode().getParent().getId());
				}
			}
			else
			{
				jsonObjectBuilder.put("parent_room_node_id", this.parentNode.getId());
			}
		}
		
		if(associated_groups != null)
		{
			ArrayNode jsonArrayBuilder = mapper.createArrayNode();
			
			for(String associated_group : associated_groups){
				jsonArrayBuilder.add(associated_group);
			}
			
			jsonObjectBuilder.set("associated_groups", jsonArrayBuilder);
		}
		
		return jsonObjectBuilder;
	}
	
	/**
	 * Mirrors getAsJsonNodeObject key for key, so any change to one must be made in the other.
	 */
	public JsonObjectBuilder getAsJsonObjectBuilder() {
		
		JsonObjectBuilder jsonObjectBuilder = super.getAsJsonObjectBuilder();
		
		jsonObjectBuilder.add("type", "actor");
		jsonObjectBuilder.add("device", (device != null)?(device):(""));
		jsonObjectBuilder.add("instance", (instance != null)?(instance):("")); 
		jsonObjectBuilder.add("value", this.getStringValue("-255"));
		jsonObjectBuilder.add("value_range_min", this.minValue);
		jsonObjectBuilder.add("value_range_max", this.maxValue);
		jsonObjectBuilder.add("mode", this.isReadWrite()? "RW" : "R");
		
		if(this.getParentDeviceNode() != null && this.parentNode != null)
		{
			if(this.parentNode.getId() == this.getParentDeviceNode().getId())
			{
				if(this.getParentDeviceNode().getParent() != null)
				{
					jsonObjectBuilder.add("parent_room_node_id", this.getParentDeviceNode().getParent().getId());
				}
			}
			else
			{
				jsonObjectBuilder.add("parent_room_node_id", this.parentNode.getId());
			}
		}
		
		if(associated_groups != null)
		{
			JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();
			
			for(String associated_group : associated_groups){
				jsonArrayBuilder.add(associated_group);
			}
			
			jsonObjectBuilder.add("associated_groups", jsonArrayBuilder);
		}
		
		return jsonObjectBuilder;
	}

	/**
	 * Returns null instead of throwing, and logs the cause at debug level.
	 */
	@Override
	public JsonObject getAsJsonObject() {
		try{
			JsonObjectBuilder builder = getAsJsonObjectBuilder();					
			if(builder == null) return null;
			return getAsJsonObjectBuilder().build();
		}
		catch(Exception e)
		{
			NmpLogManager.getLogManager().debugLog(e);
			return null;
		}
	}

	@Override
	public Class<?> getDataPointJavaClass() {
		return DataPointClass.class;
	}
}
