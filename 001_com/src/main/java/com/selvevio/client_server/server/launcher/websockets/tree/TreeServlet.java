package com.selvevio.client_server.server.launcher.websockets.tree;

import org.eclipse.jetty.websocket.servlet.WebSocketServlet;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;

public class TreeServlet extends WebSocketServlet {

	@Override
	public void configure(WebSocketServletFactory factory) {
		// Each connection opened through this servlet gets its own TreeSocket instance.
		factory.register(TreeSocket.class);
	}
}
