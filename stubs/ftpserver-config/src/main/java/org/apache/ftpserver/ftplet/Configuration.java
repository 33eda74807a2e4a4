// Stand-in for the old Apache FtpServer configuration API (no longer served by any registry),
// written from its callers in 002_gui.
package org.apache.ftpserver.ftplet;

/**
 * Key/value settings. A subset is a view on the keys under "prefix." of this configuration.
 */
public interface Configuration {

    String getString(String key, String defaultValue);

    int getInt(String key, int defaultValue);

    boolean getBoolean(String key, boolean defaultValue);

    void setString(String key, String value);

    void removeKey(String key);

    Configuration subset(String prefix);
}
