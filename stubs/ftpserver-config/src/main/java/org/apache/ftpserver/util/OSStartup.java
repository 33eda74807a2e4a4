// Stand-in for the old Apache FtpServer configuration API (no longer served by any registry),
// written from its callers in 002_gui.
package org.apache.ftpserver.util;

public class OSStartup {

    public static boolean isWindowsOS() {
        return System.getProperty("os.name", "").startsWith("Windows");
    }
}
