/*
 * This wrapper lets a data point act as a key in a set or a map, where equality is decided only by
 * the MQTT topic. unwrap gives back the original data point, for example the first one that was
 * kept for each topic.
 */
package com.selvevio.client_server.server.restApi.model.sbm.datapoints;

import com.selvevio.smartOffice.model.smartOfficeModel.DataPoint;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointMqttTopic;

import java.util.Objects;

/**
 * Wraps an MQTT topic data point so that data points on the same topic count as one.
 */
public class WrapperDataPointMqttFilter {
    private final DataPoint dataPoint;

    public WrapperDataPointMqttFilter(DataPoint dataPoint) {
        this.dataPoint = dataPoint;
    }

    public DataPoint unwrap() {
        return dataPoint;
    }

    /**
     * This is null for any data point that is not a DataPointMqttTopic, and also for an MQTT point
     * whose topic is null.
     */
    private String topic() {
        return dataPoint instanceof DataPointMqttTopic ? ((DataPointMqttTopic) dataPoint).getMqtt_topic() : null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        WrapperDataPointMqttFilter that = (WrapperDataPointMqttFilter) o;
        // A null topic never matches, so non-MQTT points stay as separate entries. An instance
        // still equals itself because of the identity check above.
        return topic() != null && Objects.equals(topic(), that.topic());
    }

    @Override
    public int hashCode() {
        // Objects.hashCode(null) is 0, so all wrappers without a topic share one bucket even
        // though they never compare as equal.
        return Objects.hashCode(topic());
    }
}
