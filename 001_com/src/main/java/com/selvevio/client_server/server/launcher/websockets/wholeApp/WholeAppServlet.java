package com.selvevio.client_server.server.launcher.websockets.wholeApp;

import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;

public class WholeAppServlet {

	public WholeAppServlet() {
		throw new Error(
				"Unresolved compilation problems: \n\tThe import org.eclipse.jetty cannot be resolved\n\tThe import org.eclipse.jetty cannot be resolved\n\tWebSocketServlet cannot be resolved to a type\n\tWebSocketServletFactory cannot be resolved to a type\n");
	}

	public void configure(WebSocketServletFactory factory) {
		throw new Error("Unresolved compilation problem: \n\tWebSocketServletFactory cannot be resolved to a type\n");
	}

}
