/*
 * Jetty WebSocket servlet whose configure step makes the factory create a new
 * FirmwareProgressTesterSocket for each connection it upgrades.
 */
package com.selvevio.client_server.server.launcher.websockets.firmwareProgressTester;

import org.eclipse.jetty.websocket.servlet.WebSocketServlet;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;

public class FirmwareProgressTesterServlet extends WebSocketServlet {

    @Override
    public void configure(WebSocketServletFactory webSocketServletFactory) {
        webSocketServletFactory.register(FirmwareProgressTesterSocket.class);
    }

}
