/*
 * Shows message in a modal error dialog titled "Error" over the parent.
 */
package org.apache.ftpserver.gui;

import java.awt.Component;

import javax.swing.JOptionPane;

public class GuiUtils {

    public static void showErrorMessage(Component parent, String message) {
        JOptionPane.showMessageDialog(parent, message, "Error", JOptionPane.ERROR_MESSAGE);
    }
}
