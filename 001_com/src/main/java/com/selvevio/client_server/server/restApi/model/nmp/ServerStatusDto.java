package com.selvevio.client_server.server.restApi.model.nmp;

/**
 * Server status as the web client shows it: start time and uptime in milliseconds, and the size
 * of the database folder in readable form.
 */
public class ServerStatusDto {
    /**
     * Both are milliseconds: the start as a point in time and the uptime as a duration.
     */
    private long serverStartTime;
    private long serverUptime;
    /**
     * Already formatted for reading, so the client cannot sort or sum it as a number.
     */
    private String serverDatabaseSize;

    public long getServerStartTime() {
        return serverStartTime;
    }

    public void setServerStartTime(long serverStartTime) {
        this.serverStartTime = serverStartTime;
    }

    public long getServerUptime() {
        return serverUptime;
    }

    public void setServerUptime(long serverUptime) {
        this.serverUptime = serverUptime;
    }

    public String getServerDatabaseSize() {
        return serverDatabaseSize;
    }

    public void setServerDatabaseSize(String serverDatabaseSize) {
        this.serverDatabaseSize = serverDatabaseSize;
    }
}
