package com.selvevio.client_server.server.restApi.model.sbm.charts;

/**
 * How a summary chart reduces the values of one time frame to a point.
 */
public enum ChartAggregateOptions {
    /**
     * SUM grows with the number of values in a frame; the other three stay within the range of
     * those values.
     */
    AVG_VALUE,
    SUM_VALUE,
    MIN_VALUE,
    MAX_VALUE
}
