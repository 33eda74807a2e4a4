package com.selvevio.client_server.server.launcher.websockets.alarmsEventsCenter;

import org.eclipse.jetty.websocket.servlet.WebSocketServlet;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;

public class AECServlet extends WebSocketServlet {

	@Override
	public void configure(WebSocketServletFactory factory) {
		// Each connection opened through this servlet gets its own AECSocket instance.
		factory.register(AECSocket.class);
	}
}
