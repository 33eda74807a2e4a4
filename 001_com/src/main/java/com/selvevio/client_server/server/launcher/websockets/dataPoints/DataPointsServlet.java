/*
 * Jetty servlet that hands each upgraded WebSocket connection to its own new DataPointsSocket, so
 * per-client room state is never shared.
 */
package com.selvevio.client_server.server.launcher.websockets.dataPoints;

import org.eclipse.jetty.websocket.servlet.WebSocketServlet;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;

public class DataPointsServlet extends WebSocketServlet {

    @Override
    public void configure(WebSocketServletFactory factory) {
        factory.register(DataPointsSocket.class);
    }
}
