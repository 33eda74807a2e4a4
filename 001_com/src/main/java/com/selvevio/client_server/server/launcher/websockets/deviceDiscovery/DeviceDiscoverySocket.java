/*
 * Relays device-discovery news: a client sends a JSON message with a clientType, and the socket
 * forwards the text "discover" to the device-action sockets whose client type is not 3. The socket
 * stays in ServerWebSockets.deviceDiscoverySockets between connect and close, so other code can
 * reach it.
 */
package com.selvevio.client_server.server.launcher.websockets.deviceDiscovery;

import com.selvevio.client_server.server.launcher.websockets.dataPoints.ServerWebSockets;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketAdapter;
import org.json.JSONObject;

public class DeviceDiscoverySocket extends WebSocketAdapter {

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

    @Override
    public void onWebSocketConnect(Session sess) {
        super.onWebSocketConnect(sess);
        System.out.println("device discovery web socket connected: " + sess);
        this.session = sess;
        ServerWebSockets.deviceDiscoverySockets.add(this);
    }

    @Override
    public void onWebSocketText(String discoverMessage) {
        super.onWebSocketText(discoverMessage);
        // new JSONObject throws JSONException on text that is not a JSON object, and getInt throws
        // if clientType is missing or not a number, so no alert goes out in either case.
        JSONObject messageJSON = new JSONObject(discoverMessage);
        // The alert ignores the sender's type. A device-action socket that has not yet sent any
        // message still has clientType 0, so it passes the != 3 test and also gets "discover".
        decodeMessageAndSetValues(messageJSON);
        // always tell that a device is discovered
        ServerWebSockets.deviceActionSockets.stream()
                .filter(ds -> ds.getClientType() != 3)
                .forEach(ds -> ds.getSession().getRemote().sendStringByFuture("discover"));
    }

    @Override
    public void onWebSocketClose(int statusCode, String reason) {
        super.onWebSocketClose(statusCode, reason);
        ServerWebSockets.deviceDiscoverySockets.remove(this);
        System.out.println("device discovery web socket Closed: [" + statusCode + "] " + reason);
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

    private void decodeMessageAndSetValues(JSONObject messageJSON) {
        // Overwrites the previous clientType on every message.
        this.clientType = messageJSON.getInt("clientType");
    }

    public int getClientType() {
        return this.clientType;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }
}
