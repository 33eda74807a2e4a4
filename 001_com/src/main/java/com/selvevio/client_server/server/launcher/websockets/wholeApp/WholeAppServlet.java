package com.selvevio.client_server.server.launcher.websockets.wholeApp;

import org.eclipse.jetty.websocket.servlet.WebSocketServlet;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;

public class WholeAppServlet extends WebSocketServlet {

	@Override
	public void configure(WebSocketServletFactory factory) {
		// Each connection opened through this servlet gets its own WholeAppSocket instance.
		factory.register(WholeAppSocket.class);
	}
}
