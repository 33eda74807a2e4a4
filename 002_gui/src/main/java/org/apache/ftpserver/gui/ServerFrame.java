package org.apache.ftpserver.gui;

import java.awt.Component;
import java.awt.Desktop;
import java.io.File;
import java.net.URI;

/**
 * Where the server keeps its files: the folder named by the system property "acmeserver.home",
 * or .acmeserver in the user's home directory (the folder the default log pattern
 * "%h/.acmeserver/server.log" uses).
 */
public class ServerFrame {

    public static final String KEYSTORE_PASSWORD = "changeit";

    static File getHome() {
        // The property is read on every call, so a change made later, as the tests do, takes
        // effect.
        return new File(System.getProperty("acmeserver.home", System.getProperty("user.home") + File.separator + ".acmeserver"));
    }

    /**
     * The server configuration file.
     */
    public static File getFileFTPD(Component parent) {
        return new File(getHome(), "ftpd.properties");
    }

    public static String getKeystorePath(Component parent) {
        return new File(getHome(), "keystore.jks").getPath();
    }

    public static String getUserPropFilePath(Component parent) {
        return new File(getHome(), "user.properties").getPath();
    }

    /**
     * The java.util.logging properties file.
     */
    public static String getLogFilePropPath(Component parent) {
        return new File(getHome(), "logging.properties").getPath();
    }

    /**
     * Opens url in the desktop's browser.
     */
    public static void browseWebPage(String url) {
        try {
            // Desktop throws where browsing is unsupported, and URI throws on a bad url. Both end
            // in the error dialog.
            Desktop.getDesktop().browse(new URI(url));
        } catch (Exception ex) {
            GuiUtils.showErrorMessage(null, "Cannot open " + url);
        }
    }
}
