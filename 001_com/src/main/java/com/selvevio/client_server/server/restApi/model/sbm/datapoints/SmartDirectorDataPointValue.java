package com.selvevio.client_server.server.restApi.model.sbm.datapoints;

/**
 * Request body for a SmartDirector data point: the parameter to write and its new value.
 */
public class SmartDirectorDataPointValue {
    /**
     * Both are text; either stays null when it is not sent.
     */
    private String par;
    private String val;

    public String getPar() {
        return par;
    }

    public void setPar(String par) {
        this.par = par;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }
}
