/*
 * Jetty WebSocket servlet whose configure step makes the factory create a new FirmwareUpdateSocket
 * for each connection it upgrades.
 */
package com.selvevio.client_server.server.launcher.websockets.firmwareUpdate;

import org.eclipse.jetty.websocket.servlet.WebSocketServlet;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;

public class FirmwareUpdateServlet extends WebSocketServlet {

    @Override
    public void configure(WebSocketServletFactory webSocketServletFactory) {
        webSocketServletFactory.register(FirmwareUpdateSocket.class);
    }

}
