/*
 * Jetty WebSocket servlet whose configure step makes the factory create a new IpRangeScanSocket
 * for each connection it upgrades.
 */
package com.selvevio.client_server.server.launcher.websockets.ipRangeScan;

import org.eclipse.jetty.websocket.servlet.WebSocketServlet;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;

public class IpRangeScanServlet extends WebSocketServlet {

    @Override
    public void configure(WebSocketServletFactory webSocketServletFactory) {
        webSocketServletFactory.register(IpRangeScanSocket.class);
    }

}
