package com.selvevio.client_server.server.restApi.services.cliScripts;

/**
 * Values of the "actionState" column that the CLI script web table shows for each device.
 */
public final class CliActionStates {
    /**
     * Plain strings, so whatever reads the column must match this exact spelling.
     */
    public static final String ACTION = "ACTION";
    public static final String SUCCESS = "SUCCESS";
    public static final String ERROR = "ERROR";

    /**
     * Holds constants only and is never instantiated.
     */
    private CliActionStates() {
    }
}
