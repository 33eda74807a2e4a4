/*
 * Stores a data point whose value travels over an MQTT topic, kept as the MQTT_TOPIC subtype of
 * DataPoint, with named queries that list every non-null topic and find points by topic. Writes go
 * out through MqttMessageProcessor first, and the cached value changes only when that call reports
 * success. Each value change is logged as an MQTT event, using the event configuration for
 * relevance, severity and actions. Before deletion the topic is unsubscribed. Both JSON exports
 * extend the parent's output with range, retained flag and type.
 */
package com.selvevio.smartOffice.model.smartOfficeModel;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.selvevio.client_server.server.launcher.MqttClient;
import com.selvevio.client_server.server.launcher.MqttMessageProcessor;
import com.selvevio.eventManager.EventManager;
import com.selvevio.eventManager.EventsConfig;
import com.selvevio.eventManager.repository.controller.EventsController;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClass;

import java.util.List;

import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PreRemove;
import javax.persistence.Transient;

@Entity
@DiscriminatorValue("MQTT_TOPIC")
@NamedQueries(value = { 
	@NamedQuery(name="getDataPointMqttTopics", query="select n.mqtt_topic from DataPointMqttTopic n where n.mqtt_topic != null"),
	@NamedQuery(name="getDataPointByMqttTopic", query="select n from DataPointMqttTopic n where n.mqtt_topic = :mqttTopic")
})

public class DataPointMqttTopic extends DataPoint {

	// Serves as the data path, the event source id and the equality key, so changing it changes
	// all three.
	protected String mqtt_topic;
	protected boolean mqtt_retained;
	
	// Not persisted; it is passed to outgoing processing as the message origin and stays UNKNOWN
	// unless a caller sets it.
	@Transient
	public MqttMessageProcessor.MQTT_MESSAGE_SRC mqtt_msg_src = MqttMessageProcessor.MQTT_MESSAGE_SRC.UNKNOWN;
	
	public DataPointMqttTopic() {}
	
	public String getMqtt_topic() {
		return mqtt_topic;
	}

	
	public void setMqtt_topic(String mqtt_topic) {
		this.mqtt_topic = mqtt_topic;
	}

	
	public boolean isMqtt_retained() {
		return mqtt_retained;
	}

	
	public void setMqtt_retained(boolean mqtt_retained) {
		this.mqtt_retained = mqtt_retained;
	}

	
	// The local value is set only after a successful publish, so a failed send leaves the previous
	// value in place.
	public boolean writeValue(String value, boolean log_write_status, String user) {
		
		boolean status =  MqttMessageProcessor.processOutgoingMqttMessage(this, mqtt_msg_src, mqtt_topic, value, mqtt_retained);
		
		if(status)
		{
			setValue(value);
		}
		
		return status;
	}

	
	public String getDataPath() {
		return mqtt_topic;
	}


	// The message reads "name [class] = value (topic)", and the topic part is dropped when it is
	// null. The event mode packs relevance in the low four bits and severity in bits 4 to 7,
	// unshifted: mode 0x23 gives relevance id 3 and severity id 0x20.
	@Override
	protected void logOnValueChange() {
		
		String identifier = this.getName() + ((name != null && !name.equals(""))? " ":"") + " [" + this.getDataPointClassName().getName() + "]";
		String sourceId = this.getDataPath();
		String message = identifier + " = " + this.getValue() + ((sourceId==null)?"":(" (" + sourceId + ")"));
		
		long event_mode = EventManager.getEventManager().getEventConfiguration(EventsConfig.TYPE_MQTT_EVENT);
		long event_relevance_id = (event_mode & 0xfL);
		EventsConfig.Relevance event_relevance = EventsConfig.Relevance.valueOf(event_relevance_id);
		long event_severity_id = (event_mode & 0xf0L) ;
		EventsConfig.Severity event_severity = EventsConfig.Severity.valueOf(event_severity_id);
		List<EventsController.Action> actions = EventsController.getEventsController().getActionsForSpecificEventType(event_mode);
		
		EventsController.getEventsController().newEvent(null, getId(), event_relevance.getId(), event_severity.getId() ,
			false, message, actions, EventsConfig.Source.MQTT, sourceId, true, 34, null);
	}
	
	
	// A null topic never matches, so two topic-less points are equal only when they are the same
	// instance.
	@Override
	public boolean isEqual(Object o) {
		if(this == o) return true;
		if(!(o instanceof DataPointMqttTopic)) return false;
		
		if(	super.isEqual(o) &&
			this.mqtt_topic != null && this.mqtt_topic.equals(((DataPointMqttTopic)o).mqtt_topic) )
			return true;
		
		return false;
	}
	
	// Keep these fields in step with getAsJsonObjectBuilder, which emits the same keys;
	// parent_room_node_id appears only when a parent node is set.
	@Override
	public ObjectNode getAsJsonNodeObject(ObjectMapper mapper) {

		ObjectNode jsonObjectBuilder = super.getAsJsonNodeObject(mapper);
		
		jsonObjectBuilder.put("value_range_min", this.minValue);
		jsonObjectBuilder.put("value_range_max", this.maxValue);
		jsonObjectBuilder.put("mqtt_retained", this.mqtt_retained);
		
		jsonObjectBuilder.put("type", "MQTT_TOPIC");
		
		if(this.parentNode != null)
		{
			jsonObjectBuilder.put("parent_room_node_id", parentNode.getId());
		}
		
		return jsonObjectBuilder;
	}

	
	@Override
	public JsonObjectBuilder getAsJsonObjectBuilder() {
		
		JsonObjectBuilder jsonObjectBuilder = super.getAsJsonObjectBuilder();
		
		jsonObjectBuilder.add("value_range_min", this.minValue);
		jsonObjectBuilder.add("value_range_max", this.maxValue);
		jsonObjectBuilder.add("mqtt_retained", this.mqtt_retained);
		
		jsonObjectBuilder.add("type", "MQTT_TOPIC");
		
		if(this.parentNode != null)
		{
			jsonObjectBuilder.add("parent_room_node_id", parentNode.getId());
		}
		
		return jsonObjectBuilder;
	}
	
	// Any failure while building is logged at debug level and turned into a null result rather
	// than thrown.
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
	
	// Runs as a JPA callback before deletion; unsubscribing first stops the client delivering
	// messages for a point that no longer exists.
	@PreRemove
	@Override
	void onPreRemove()
	{	
		MqttClient.getInstance().unsubscribe_topic(mqtt_topic);
		super.onPreRemove();
	}

	@Override
	public Class<?> getDataPointJavaClass() {
		return DataPointClass.class;
	}
}
