/*
 * Jetty servlet that gives each upgraded WebSocket connection its own DeviceActionSocket, so
 * client type and login are kept per connection.
 */
package com.selvevio.client_server.server.launcher.websockets.deviceAction;

import org.eclipse.jetty.websocket.servlet.WebSocketServlet;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;

public class DeviceActionServlet extends WebSocketServlet {

    @Override
    public void configure(WebSocketServletFactory factory) {
        factory.register(DeviceActionSocket.class);
    }
}
