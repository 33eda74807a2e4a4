/*
 * Jetty servlet that creates one DeviceDiscoverySocket per upgraded WebSocket connection, so each
 * connection's client type is held apart from the others.
 */
package com.selvevio.client_server.server.launcher.websockets.deviceDiscovery;

import org.eclipse.jetty.websocket.servlet.WebSocketServlet;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;

public class DeviceDiscoveryServlet extends WebSocketServlet {

    @Override
    public void configure(WebSocketServletFactory factory) {
        factory.register(DeviceDiscoverySocket.class);
    }
}
