package com.selvevio.client_server.server.restApi.services.cliScripts;

/**
 * Outcome of one step of a CLI script run on a device: whether it worked and the message to show.
 */
public class ActionResult {

    /**
     * The constructor always overwrites these defaults.
     */
    private boolean actionResult = false;
    private String actionMessage = "";

    /**
     * Goes through the setters; a null message passed in stays null.
     */
    public ActionResult(boolean actionResult, String actionMessage) {
        setActionResult(actionResult);
        setActionMessage(actionMessage);
    }

    public boolean isActionResult() {
        return actionResult;
    }

    public void setActionResult(boolean actionResult) {
        this.actionResult = actionResult;
    }

    public String getActionMessage() {
        return actionMessage;
    }

    public void setActionMessage(String actionMessage) {
        this.actionMessage = actionMessage;
    }
}
