package com.selvevio.client_server.server.launcher.websockets.alarmsEventsCenter;

import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;

// Compiled without the Jetty WebSocket library, so every member fails at runtime.
public class AECServlet {
	/**
	 * Error is not an Exception, so a catch (Exception) around creating or configuring this
	 * servlet will not stop the failure.
	 */
	public AECServlet() {
		throw new Error("Unresolved compilation problems: \n\tThe import org.eclipse.jetty cannot be resolved\n\tThe import org.eclipse.jetty cannot be resolved\n\tWebSocketServlet cannot be resolved to a type\n\tWebSocketServletFactory cannot be resolved to a type\n");
	}

	public void configure(WebSocketServletFactory factory) {
		throw new Error("Unresolved compilation problem: \n\tWebSocketServletFactory cannot be resolved to a type\n");
	}
}
