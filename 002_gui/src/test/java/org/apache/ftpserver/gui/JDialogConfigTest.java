/*
 * Drives JDialogConfig on the Swing event thread against a temporary server home. Each test writes
 * ftpd.properties, opens the dialog with a configuration loaded from that file, and reaches
 * private controls by reflection. It then clicks OK and checks what was or was not written to
 * disk.
 */
package org.apache.ftpserver.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.apache.ftpserver.config.PropertiesConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JDialogConfigTest {

    @TempDir
    Path home;
    JDialogConfig dialog;

    @BeforeEach
    void setHome() throws Exception {
        // The acmeserver.home property makes ServerFrame resolve every server file inside this
        // test's temporary folder.
        System.setProperty("acmeserver.home", home.toString());
        // The default logging file that ServerFrame names is created in home before any dialog
        // opens.
        Files.writeString(home.resolve("logging.properties"), "handlers=java.util.logging.FileHandler\n");
    }

    void open(String settings) throws Exception {
        Files.writeString(home.resolve("ftpd.properties"), settings);
        try (InputStream in = new FileInputStream(home.resolve("ftpd.properties").toFile())) {
            // An empty prefix exposes every key of the file to the dialog.
            PropertiesConfiguration config = new PropertiesConfiguration(in, "");
            // The dialog is built on the event thread, and invokeAndWait returns only once it
            // exists.
            SwingUtilities.invokeAndWait(() -> dialog = new JDialogConfig(null, true, config));
        }
    }

    Object field(String name) throws Exception {
        Field f = JDialogConfig.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(dialog);
    }

    @Test
    void okSavesChangedPort() throws Exception {
        open("socket-factory.port=2121\nbackup.socket-factory.ssl.keystore-file=/keys/old.jks\n");
        JSpinner port = (JSpinner) field("jSpinnerPort");
        JButton ok = (JButton) field("jButtonOK");
        SwingUtilities.invokeAndWait(() -> {
            port.setValue(2200);
            ok.doClick();
        });
        assertTrue(dialog.isOkPerformed());
        Properties saved = new Properties();
        try (InputStream in = new FileInputStream(home.resolve("ftpd.properties").toFile())) {
            saved.load(in);
        }
        assertEquals("2200", saved.getProperty("socket-factory.port"));
        // A key the dialog does not edit survives the save, because the whole property set is
        // written back.
        assertEquals("/keys/old.jks", saved.getProperty("backup.socket-factory.ssl.keystore-file"));
    }

    @Test
    void okSavesLogSettingsToTheFileTheSettingsName() throws Exception {
        Path custom = home.resolve("custom-logging.properties");
        Files.writeString(custom, "handlers=java.util.logging.FileHandler\n.level=INFO\n");
        // The settings name their own logging file, so the level change must land there instead of
        // in home's logging.properties.
        open("java.util.logging.config.file=" + custom + "\n");
        JComboBox<?> level = (JComboBox<?>) field("jComboBoxLogLevel");
        JButton ok = (JButton) field("jButtonOK");
        SwingUtilities.invokeAndWait(() -> {
            level.setSelectedItem("FINE");
            ok.doClick();
        });
        Properties saved = new Properties();
        try (InputStream in = new FileInputStream(custom.toFile())) {
            saved.load(in);
        }
        assertEquals("FINE", saved.getProperty(".level"));
    }

    @Test
    void missingKeystoreIsRefused() throws Exception {
        String settings = "socket-factory.ssl.keystore-file=" + home.resolve("missing.jks") + "\nsocket-factory.ssl.keystore-password=secret\n";
        open(settings);
        JButton ok = (JButton) field("jButtonOK");
        // invokeLater is used because the modal error dialog would block invokeAndWait until it
        // closed.
        SwingUtilities.invokeLater(ok::doClick);
        JOptionPane pane = null;
        // The loop polls up to 100 times at 100 ms, about 10 s, for a showing dialog that holds a
        // JOptionPane.
        for (int i = 0; i < 100 && pane == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
                    pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
                    // Disposing the error dialog on the event thread releases the blocked click
                    // handler.
                    SwingUtilities.invokeAndWait(w::dispose);
                }
            }
        }
        assertEquals("The keystore file does not exist!", pane.getMessage());
        assertFalse(dialog.isOkPerformed());
        // The refused OK leaves ftpd.properties byte for byte as it was written.
        assertEquals(settings, Files.readString(home.resolve("ftpd.properties")));
    }
}
