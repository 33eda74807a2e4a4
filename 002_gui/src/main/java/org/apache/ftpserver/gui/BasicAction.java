package org.apache.ftpserver.gui;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * An action with its name, icon, tooltip, mnemonic, key and command set in one call.
 */
public abstract class BasicAction extends AbstractAction {

    protected BasicAction(String name, Icon icon, String shortDescription, Integer mnemonic, KeyStroke accelerator, String actionCommand) {
        super(name, icon);
        putValue(SHORT_DESCRIPTION, shortDescription);
        putValue(MNEMONIC_KEY, mnemonic);
        putValue(ACCELERATOR_KEY, accelerator);
        putValue(ACTION_COMMAND_KEY, actionCommand);
    }

    /**
     * Binds the action's accelerator key on component, for the given input map condition.
     */
    public static void installAction(JComponent component, Action action, int condition) {
        Object command = action.getValue(ACTION_COMMAND_KEY);
        // The command is the key that joins the two maps. An action with the same command replaces
        // the earlier one in the action map. condition is one of JComponent's WHEN_* input map
        // constants.
        component.getInputMap(condition).put((KeyStroke) action.getValue(ACCELERATOR_KEY), command);
        component.getActionMap().put(command, action);
    }
}
