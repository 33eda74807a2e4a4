package com.selvevio.client_server.server.launcher.websockets.dashboards;

import org.eclipse.jetty.websocket.servlet.WebSocketServlet;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;

public class DashboardsServlet extends WebSocketServlet {

	@Override
	public void configure(WebSocketServletFactory factory) {
		// Each connection opened through this servlet gets its own DashboardsSocket instance.
		factory.register(DashboardsSocket.class);
	}
}
