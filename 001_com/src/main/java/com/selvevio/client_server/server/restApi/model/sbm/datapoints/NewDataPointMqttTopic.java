/*
 * A mutable request bean that only holds the values for a new MQTT topic data point. A field that
 * the request leaves out keeps its Java default: null, false or 0.0. Because of the underscore
 * names, the accessors are getMqtt_topic and isMqtt_retained, so JavaBeans-style property mapping
 * sees the names mqtt_topic and mqtt_retained.
 */
package com.selvevio.client_server.server.restApi.model.sbm.datapoints;

import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClass.DataPointClassName;

/**
 * Request body describing a new MQTT topic data point.
 */
public class NewDataPointMqttTopic {
    private String name;
    /**
     * This is the enum nested in DataPointClass. It is null when it is never set.
     */
    private DataPointClassName dataPointClassName;
    private boolean readWrite;
    /**
     * This is free text with no uniqueness check here.
     */
    private String customId;
    /**
     * Both bounds default to 0.0, and nothing here checks that minValue is not greater than
     * maxValue. A request that gives only a maxValue of 100 ends up with the range 0.0 to 100.0,
     * and a minValue of 50 with a maxValue of 10 is kept as given.
     */
    private double minValue;
    private double maxValue;
    private boolean saveHistory;
    private boolean logOnValueChange;
    private String mqtt_topic;
    /**
     * This defaults to false when the request leaves it out.
     */
    private boolean mqtt_retained;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DataPointClassName getDataPointClassName() {
        return dataPointClassName;
    }

    public void setDataPointClassName(DataPointClassName dataPointClassName) {
        this.dataPointClassName = dataPointClassName;
    }

    public boolean isReadWrite() {
        return readWrite;
    }

    public void setReadWrite(boolean readWrite) {
        this.readWrite = readWrite;
    }

    public String getCustomId() {
        return customId;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }

    public double getMinValue() {
        return minValue;
    }

    public void setMinValue(double minValue) {
        this.minValue = minValue;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    public boolean isSaveHistory() {
        return saveHistory;
    }

    public void setSaveHistory(boolean saveHistory) {
        this.saveHistory = saveHistory;
    }

    public boolean isLogOnValueChange() {
        return logOnValueChange;
    }

    public void setLogOnValueChange(boolean logOnValueChange) {
        this.logOnValueChange = logOnValueChange;
    }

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
}
