/*
 * Lists data point properties, such as value limits, name and MQTT retention, as constants.
 */
package com.selvevio.client_server.server.restApi.model.sbm.datapoints;

public enum DataPointParameter {
    MIN_VAL,
    MAX_VAL,
    NAME,
    CUSTOM_ID,
    HISTORY,
    LOG_ON_VALUE_CHANGE,
    CLASS_NAME,
    DATA_PATH,
    MQTT_RETAINED,
    READ_WRITE
}
