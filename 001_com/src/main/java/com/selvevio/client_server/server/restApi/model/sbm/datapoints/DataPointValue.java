package com.selvevio.client_server.server.restApi.model.sbm.datapoints;

/**
 * Request body carrying the new value of a data point as text.
 */
public class DataPointValue {
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
