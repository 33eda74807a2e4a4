package com.selvevio.client_server.server.restApi.model.sbm.datapoints;

/**
 * Request body carrying the new value of a data point as text and, for SmartDirector climate
 * configs and scenes, the parameter it is written to.
 */
public class DataPointValue {
    /**
     * Text whatever the data point's type; par stays null when it is not sent.
     */
    private String value;
    private String par;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getPar() {
        return par;
    }

    public void setPar(String par) {
        this.par = par;
    }
}
