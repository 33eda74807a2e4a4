// Stand-in for the old Apache FtpServer configuration API (no longer served by any registry),
// written from its callers in 002_gui.
package org.apache.ftpserver.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

import org.apache.ftpserver.config.PropertiesConfiguration;
import org.apache.ftpserver.ftplet.Configuration;

public class IoUtils {

    /**
     * Writes config to file, creating its folder when missing.
     */
    public static void saveConfig(Configuration config, File file, String header) {
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            ((PropertiesConfiguration) config).save(out, header);
        } catch (IOException ex) {
            throw new UncheckedIOException("Cannot save " + file, ex);
        }
    }

    /**
     * Closes the stream, ignoring any error.
     */
    public static void close(Closeable stream) {
        try {
            stream.close();
        } catch (IOException ex) {
        }
    }
}
