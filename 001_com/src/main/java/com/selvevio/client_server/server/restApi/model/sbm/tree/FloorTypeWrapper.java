package com.selvevio.client_server.server.restApi.model.sbm.tree;

/**
 * Request body naming a new floor type.
 */
public class FloorTypeWrapper {
    /**
     * Not checked here; it may be null or empty.
     */
    private String label;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
