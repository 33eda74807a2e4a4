package com.selvevio.client_server.server.restApi.model.sbm.datapoints;

/**
 * Data point kind a filter asks for; All adds no restriction. The names match the data point
 * classes they select.
 */
public enum DataPointSummaryType {
    /**
     * Spelled like the data point class names they select; renaming one breaks that match.
     */
    All,
    DataPointSmartDirectorActor,
    DataPointSmartDirectorActorGroup,
    DataPointSmartDirectorSensor,
    DataPointSmartDirectorSensorGroup,
    DataPointMqttTopic
}
