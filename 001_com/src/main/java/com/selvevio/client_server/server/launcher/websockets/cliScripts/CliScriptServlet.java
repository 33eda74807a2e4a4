package com.selvevio.client_server.server.launcher.websockets.cliScripts;

import org.eclipse.jetty.websocket.servlet.WebSocketServlet;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;

public class CliScriptServlet extends WebSocketServlet {

	@Override
	public void configure(WebSocketServletFactory factory) {
		// Each connection opened through this servlet gets its own CliScriptSocket instance.
		factory.register(CliScriptSocket.class);
	}
}
