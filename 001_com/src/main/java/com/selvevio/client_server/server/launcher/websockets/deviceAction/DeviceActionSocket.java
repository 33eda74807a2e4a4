package com.selvevio.client_server.server.launcher.websockets.deviceAction;

import com.selvevio.client_server.server.launcher.websockets.dataPoints.ServerWebSockets;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketAdapter;

public class DeviceActionSocket extends WebSocketAdapter {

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
        ServerWebSockets.deviceActionSockets.add(this);
        System.out.println("device Action web socket connected: " + sess);
    }

    @Override
    public void onWebSocketText(String deviceActionMessage) {
        super.onWebSocketText(deviceActionMessage);
        decodeMessageAndSetValues(deviceActionMessage);
        switch (this.clientType) {
            case 3: // alert all mobile users of a (web or mobile) action done by a client of type web httpd or mobile
                ServerWebSockets.devicesSockets.stream()
                        .filter(ds -> ds.getClientType() != 3)
                        .forEach(ds -> ds.getSession().getRemote().sendStringByFuture("fetch"));
            case 1: // alert all web users of an action done by a user from clientHttpd
            case 2: // alert all web users of an action done by a user from clientWebHttpd
                ServerWebSockets.devicesSockets.stream()
                        .filter(ds -> ds.getClientType() == 3 && ds.getLogin().equals(this.login))
                        .forEach(ds -> ds.getSession().getRemote().sendStringByFuture("fetch"));
                break;
        }
    }

    @Override
    public void onWebSocketClose(int statusCode, String reason) {
        super.onWebSocketClose(statusCode, reason);
        ServerWebSockets.deviceActionSockets.remove(this);
        System.out.println("device Action Socket Closed: [" + statusCode + "] " + reason);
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
        this.clientType = Integer.parseInt(actionMsg.split("_")[0]);
        if (actionMsg.contains("_")) this.login = actionMsg.split("_")[1];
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
