/*
 * A mutable bean for the trust store settings. Its fields start as null or false and are stored
 * and returned as given. Nothing here checks that the paths exist or that the password opens the
 * store.
 */
package com.selvevio.client_server.server.restApi.model.server;

import java.util.List;

/**
 * The server's custom trust store as the settings page shows it: where its file lies, its
 * password, whether it is used, and the aliases it holds.
 */
public class TrustStoreData {
    private String fileName;
    private String serverFilePath;
    private String password;
    /**
     * The path is kept as text. This class does not run it or check it.
     */
    private String keytoolPath;
    /**
     * This is a primitive boolean, so a value that is never set reads as false.
     */
    private boolean customEnabled;
    /**
     * The list is stored and returned by reference and is null until it is set. A caller that adds
     * an alias to the returned list changes this object's entries.
     */
    private List<String> entries;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getServerFilePath() {
        return serverFilePath;
    }

    public void setServerFilePath(String serverFilePath) {
        this.serverFilePath = serverFilePath;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getKeytoolPath() {
        return keytoolPath;
    }

    public void setKeytoolPath(String keytoolPath) {
        this.keytoolPath = keytoolPath;
    }

    public boolean isCustomEnabled() {
        return customEnabled;
    }

    public void setCustomEnabled(boolean customEnabled) {
        this.customEnabled = customEnabled;
    }

    public List<String> getEntries() {
        return entries;
    }

    public void setEntries(List<String> entries) {
        this.entries = entries;
    }
}
