package com.selvevio.smartOffice.model.smartOfficeModel;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import javax.json.Json;
import javax.json.JsonObjectBuilder;
import javax.persistence.Embeddable;

/**
 * Describes data points by their features instead of by id, so that a chart, widget or schedule
 * finds the matching data points in every room: the data point type ("actor", "sensor",
 * "actor_group_status", "sensor_group_status", "mqtt_topic"), its name, its class name and, for
 * single actors and sensors, device and instance, for MQTT data points the topic.
 */
@Embeddable
public class DataPointDefinition {

	private String dataPointType;
	private String name;
	private String dpClassName;
	private String device;
	private String instance;
	private String mqttTopic;

	public String getDataPointType() {
		return dataPointType;
	}

	public void setDataPointType(String dataPointType) {
		this.dataPointType = dataPointType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDpClassName() {
		return dpClassName;
	}

	public void setDpClassName(String dpClassName) {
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

	public String getMqttTopic() {
		return mqttTopic;
	}

	public void setMqttTopic(String mqttTopic) {
		this.mqttTopic = mqttTopic;
	}

	/**
	 * The definition as JSON; fields that are not set are left out.
	 */
	public JsonObjectBuilder getAsJsonObjectBuilder() {
		JsonObjectBuilder builder = Json.createObjectBuilder();
		// Only null fields are skipped; an empty string is written.
		for (String[] field : fields()) {
			if (field[1] != null)
				builder.add(field[0], field[1]);
		}
		return builder;
	}

	/**
	 * The same JSON as getAsJsonObjectBuilder, as a Jackson node.
	 */
	public ObjectNode getAsJsonNodeBuilder(ObjectMapper mapper) {
		// A null mapper is replaced by a new one.
		ObjectNode node = (mapper != null ? mapper : new ObjectMapper()).createObjectNode();
		for (String[] field : fields()) {
			if (field[1] != null)
				node.put(field[0], field[1]);
		}
		return node;
	}

	/**
	 * The single list of JSON names and values for both JSON forms, so they stay alike. A field
	 * added here appears in both, in this order.
	 */
	private String[][] fields() {
		return new String[][] { { "dataPointType", dataPointType }, { "name", name }, { "dpClassName", dpClassName }, { "device", device },
				{ "instance", instance }, { "mqttTopic", mqttTopic } };
	}
}
