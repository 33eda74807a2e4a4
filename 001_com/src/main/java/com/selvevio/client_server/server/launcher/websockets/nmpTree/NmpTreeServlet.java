/*
 * Jetty WebSocket servlet whose configure step makes the factory create a new NmpTreeSocket for
 * each connection it upgrades.
 */
package com.selvevio.client_server.server.launcher.websockets.nmpTree;

import org.eclipse.jetty.websocket.servlet.WebSocketServlet;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;

public class NmpTreeServlet extends WebSocketServlet {

    @Override
    public void configure(WebSocketServletFactory webSocketServletFactory) {
        webSocketServletFactory.register(NmpTreeSocket.class);
    }

}
