// Stand-in for the old Apache FtpServer configuration API (no longer served by any registry),
// written from its callers in 002_gui.
package org.apache.ftpserver.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.ftpserver.ftplet.Configuration;

/**
 * Configuration backed by a properties file. Every key is read and written with the prefix in
 * front, so a subset shares its parent's properties and is saved with them.
 */
public class PropertiesConfiguration implements Configuration {

    private final Properties props;
    private final String prefix;

    /**
     * Loads the properties from in; keys are looked up under prefix ("" for all of them).
     */
    public PropertiesConfiguration(InputStream in, String prefix) throws IOException {
        this(new Properties(), prefix);
        props.load(in);
    }

    private PropertiesConfiguration(Properties props, String prefix) {
        this.props = props;
        this.prefix = prefix;
    }

    public String getString(String key, String defaultValue) {
        return props.getProperty(prefix + key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        String value = getString(key, null);
        return value == null ? defaultValue : Integer.parseInt(value.trim());
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = getString(key, null);
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    public void setString(String key, String value) {
        props.setProperty(prefix + key, value);
    }

    public void removeKey(String key) {
        props.remove(prefix + key);
    }

    public Configuration subset(String name) {
        return new PropertiesConfiguration(props, prefix + name + ".");
    }

    /**
     * Writes all the properties, the parent's included, with header as the comment line.
     */
    public void save(OutputStream out, String header) throws IOException {
        props.store(out, header);
    }
}
