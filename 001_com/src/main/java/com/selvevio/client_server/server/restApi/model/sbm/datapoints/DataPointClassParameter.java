package com.selvevio.client_server.server.restApi.model.sbm.datapoints;

/**
 * Settings of a data point class that a client may change, keyed by name in the request body.
 */
public enum DataPointClassParameter {
    /**
     * Looked up by name, so the key must read exactly UNIT.
     */
    UNIT
}
