/*
 * Wraps a DataPoint so that collections and maps compare points by an identity key that depends on
 * the point's type, not by the DataPoint's own equality. equals and hashCode choose the key
 * through the same type checks in the same order. The key is device, instance and class name for
 * SmartDirector actors and sensors, name and class name for actor and sensor groups, and the topic
 * for MQTT topic points. Apart from the same wrapper instance, two wrappers match only when both
 * points pass the same type check, and unwrap returns the wrapped object unchanged.
 */
package com.selvevio.client_server.server.restApi.model.sbm.datapoints;

import com.selvevio.smartOffice.model.smartOfficeModel.DataPoint;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointMqttTopic;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointSmartDirectorActor;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointSmartDirectorActorGroup;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointSmartDirectorSensor;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointSmartDirectorSensorGroup;

import java.util.Objects;

public class WrapperDataPointAll {
    /**
     * The wrapped point may be null; it then falls into the final branch of both equals and
     * hashCode.
     */
    private DataPoint dataPoint;

    public WrapperDataPointAll(DataPoint dataPoint) {
        this.dataPoint = dataPoint;
    }

    public DataPoint unwrap() {
        return dataPoint;
    }

    /**
     * Example: two actor points on the same device and instance with the same class name but
     * different names are equal here. A HashSet of wrappers therefore keeps only the first of
     * them. A point of a type that no branch covers equals no wrapper but itself.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        WrapperDataPointAll that = (WrapperDataPointAll) o;
        if (this.dataPoint instanceof DataPointSmartDirectorActor & that.dataPoint instanceof DataPointSmartDirectorActor) {
            DataPointSmartDirectorActor dp1 = (DataPointSmartDirectorActor) this.dataPoint;
            DataPointSmartDirectorActor dp2 = (DataPointSmartDirectorActor) that.dataPoint;

            if (Objects.equals(dp1.getDevice(), dp2.getDevice()) &&
                    Objects.equals(dp1.getInstance(), dp2.getInstance()) &&
                    Objects.equals(dp1.getDataPointClassName(), dp2.getDataPointClassName())) {
                return true;
            } else {
                return false;
            }
        } else if (this.dataPoint instanceof DataPointSmartDirectorSensor & that.dataPoint instanceof DataPointSmartDirectorSensor) {
            DataPointSmartDirectorSensor dp1 = (DataPointSmartDirectorSensor) this.dataPoint;
            DataPointSmartDirectorSensor dp2 = (DataPointSmartDirectorSensor) that.dataPoint;

            if (Objects.equals(dp1.getDevice(), dp2.getDevice()) &&
                    Objects.equals(dp1.getInstance(), dp2.getInstance()) &&
                    Objects.equals(dp1.getDataPointClassName(), dp2.getDataPointClassName())) {
                return true;
            } else {
                return false;
            }
        } else if (this.dataPoint instanceof DataPointSmartDirectorSensorGroup && that.dataPoint instanceof DataPointSmartDirectorSensorGroup) {
            if (Objects.equals(this.dataPoint.getName(), that.dataPoint.getName()) &&
                    Objects.equals(this.dataPoint.getDataPointClassName(),that.dataPoint.getDataPointClassName())) {
                return true;
            } else {
                return false;
            }
        } else if (this.dataPoint instanceof DataPointSmartDirectorActorGroup && that.dataPoint instanceof DataPointSmartDirectorActorGroup) {
            if (Objects.equals(this.dataPoint.getName(), that.dataPoint.getName()) &&
                    Objects.equals(this.dataPoint.getDataPointClassName(),that.dataPoint.getDataPointClassName())) {
                return true;
            } else {
                return false;
            }
        } else if (this.dataPoint instanceof DataPointMqttTopic && that.dataPoint instanceof DataPointMqttTopic) {
            DataPointMqttTopic dp1 = (DataPointMqttTopic) this.dataPoint;
            DataPointMqttTopic dp2 = (DataPointMqttTopic) that.dataPoint;

            return Objects.equals(dp1.getMqtt_topic(), dp2.getMqtt_topic());
        } else {
            return false;
        }
    }

    /**
     * Checks the types in the same order as equals and hashes the same fields, so wrappers that
     * equals matches get the same hash code.
     */
    @Override
    public int hashCode() {
        if (this.dataPoint instanceof DataPointSmartDirectorActor) {
            DataPointSmartDirectorActor dp1 = (DataPointSmartDirectorActor) this.dataPoint;
            return Objects.hash(dp1.getDevice(), dp1.getInstance(), dp1.getDataPointClassName());
        } else if (this.dataPoint instanceof DataPointSmartDirectorSensor) {
            DataPointSmartDirectorSensor dp1 = (DataPointSmartDirectorSensor) this.dataPoint;
            return Objects.hash(dp1.getDevice(), dp1.getInstance(), dp1.getDataPointClassName());
        } else if (this.dataPoint instanceof DataPointSmartDirectorSensorGroup) {
            return Objects.hash(this.dataPoint.getName(), this.dataPoint.getDataPointClassName());

        } else if (this.dataPoint instanceof DataPointSmartDirectorActorGroup) {
            return Objects.hash(this.dataPoint.getName(), this.dataPoint.getDataPointClassName());
        } else if (this.dataPoint instanceof DataPointMqttTopic) {
            DataPointMqttTopic dp1 = (DataPointMqttTopic) this.dataPoint;
            return Objects.hash(dp1.getMqtt_topic());
        } else {
            // Points outside the covered types, and a null point, all share the hash -1, so many
            // of them in one hash set land in the same bucket.
            return -1;
        }
    }
}
