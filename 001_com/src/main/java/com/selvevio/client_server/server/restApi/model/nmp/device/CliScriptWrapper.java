package com.selvevio.client_server.server.restApi.model.nmp.device;

import java.util.List;

/**
 * Request body naming a CLI script (path below the server's data folder) and the devices, by IP
 * address, to run it on.
 */
public class CliScriptWrapper {
    /**
     * Left null when the body omits it. Each entry is one device's IP address as text.
     */
    private List<String> ipList;
    /**
     * Taken as a path below the data folder, not as an absolute file system path.
     */
    private String cliFilePath;

    public List<String> getIpList() {
        return ipList;
    }

    public void setIpList(List<String> ipList) {
        this.ipList = ipList;
    }

    public String getCliFilePath() {
        return cliFilePath;
    }

    public void setCliFilePath(String cliFilePath) {
        this.cliFilePath = cliFilePath;
    }
}
