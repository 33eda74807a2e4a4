package com.selvevio.client_server.server.launcher.websockets.devices;

import com.selvevio.client_server.server.launcher.websockets.dataPoints.ServerWebSockets;

import java.util.List;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketAdapter;

/**
 * Answers device-list requests. Depending on the sender's type, it replies with the devices JSON
 * or tells matching web users to fetch.
 */
public class DevicesSocket extends WebSocketAdapter {

    private Session session;

    // ---------------------------------------------------------------------
    // associated with the user
    // ---------------------------------------------------------------------

    /**
     * {@value} = 1 for mobile User through ClientHttpd
     * {@value} = 2 for mobile User through ClientWebHttpd
     * {@value} = 3 for web User through ClientWebHttpd
     */
    private int clientType;

    /**
     * the user login
     */
    private String login;

    @Override
    public void onWebSocketConnect(Session sess) {
        super.onWebSocketConnect(sess);
        this.session = sess;
        ServerWebSockets.devicesSockets.add(this);
        System.out.println("devices socket connected: " + sess);
    }

    @Override
    public void onWebSocketText(String devicesMessage) {
        super.onWebSocketText(devicesMessage);
        decodeMessageAndSetValues(devicesMessage);
        // Types other than 1, 2 and 3 send nothing.
        switch (this.clientType) {
            case 3: // alert the login web user the devices that he has are those of ServerHttpd
                // Replies to this session only, and only while the server httpd record exists and
                // is connected; otherwise no reply is sent.
                Admin servHttpd = AdminDAO.findServerHttpd();
                // and alert that login web user only
                if (servHttpd != null && servHttpd.isConnected()) {
                    List<Device> devices = DeviceDAO.findDevices();
                    this.session.getRemote().sendStringByFuture(ServerRest.devicesToJSON(devices));
                }
                break;
            case 2: // alert the login web user the devices that he has are those of ClientWebHttpd
                // the ClientWebHttpd is unique and has no associated records, so just return the devices info
                // and alert that login web user only
                List<Device> devices = DeviceDAO.findDevices();
                // Unlike type 3, this replies without checking any server connection.
                this.session.getRemote().sendStringByFuture(ServerRest.devicesToJSON(devices));
                break;
            // Only type-3 sockets whose login equals the sender's get "fetch". The sender is type
            // 1, so it never receives one.
            case 1: // alert all web users related to the COOL BOX given by the login
                // then alert all login web users that they should fetch associated devices
                ServerWebSockets.devicesSockets.stream()
                        .filter(ds -> ds.getClientType() == 3 && ds.getLogin().equals(this.login))
                        .forEach(ds -> ds.getSession().getRemote().sendStringByFuture("fetch"));
                break;
        }
    }

    @Override
    public void onWebSocketClose(int statusCode, String reason) {
        super.onWebSocketClose(statusCode, reason);
        ServerWebSockets.devicesSockets.remove(this);
        System.out.println("devices Socket Closed: [" + statusCode + "] " + reason);
    }

    @Override
    public void onWebSocketError(Throwable cause) {
        super.onWebSocketError(cause);
        cause.printStackTrace(System.err);
    }

    public Session getSession() {
        return this.session;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    // ---------------------------------------------------------------------

    private void decodeMessageAndSetValues(String actionMsg) {
        // "1_user1" or "3_user1" sets login "user1", and type 2 leaves the login unchanged. A
        // missing "_" for types 1 or 3 throws ArrayIndexOutOfBoundsException, and a login
        // containing "_" is cut at it.
        this.clientType = Integer.parseInt(actionMsg.split("_")[0]);
        if (this.clientType == 3 || this.clientType == 1) this.login = actionMsg.split("_")[1];
    }

    public int getClientType() {
        return this.clientType;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    public String getLogin() {
        return this.login;
    }

    public void setLogin(String loginOrToken) {
        this.login = loginOrToken;
    }
}
