/*
 * Jetty servlet that registers DevicesSocket, so each upgraded WebSocket connection gets a fresh
 * instance with its own client type and login.
 */
package com.selvevio.client_server.server.launcher.websockets.devices;

import org.eclipse.jetty.websocket.servlet.WebSocketServlet;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;

public class DevicesServlet extends WebSocketServlet {

    @Override
    public void configure(WebSocketServletFactory factory) {
        factory.register(DevicesSocket.class);
    }
}
