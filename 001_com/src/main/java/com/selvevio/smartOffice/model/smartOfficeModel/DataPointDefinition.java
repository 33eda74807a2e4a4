package com.selvevio.smartOffice.model.smartOfficeModel;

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
}
