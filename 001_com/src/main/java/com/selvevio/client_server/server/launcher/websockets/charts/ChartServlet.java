package com.selvevio.client_server.server.launcher.websockets.charts;

import org.eclipse.jetty.websocket.servlet.WebSocketServlet;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;

public class ChartServlet extends WebSocketServlet {

	@Override
	public void configure(WebSocketServletFactory factory) {
		// Each connection opened through this servlet gets its own ChartSocket instance.
		factory.register(ChartSocket.class);
	}
}
