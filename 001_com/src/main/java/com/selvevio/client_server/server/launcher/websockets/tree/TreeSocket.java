package com.selvevio.client_server.server.launcher.websockets.tree;

import org.json.JSONObject;

import org.eclipse.jetty.websocket.api.Session;

public class TreeSocket {

	public TreeSocket() {
		throw new Error(
				"Unresolved compilation problems: \n\tThe import org.eclipse.jetty cannot be resolved\n\tThe import org.eclipse.jetty cannot be resolved\n\tWebSocketAdapter cannot be resolved to a type\n\tSession cannot be resolved to a type\n\tSession cannot be resolved to a type\n\tThe method onWebSocketText(String) of type TreeSocket must override or implement a supertype method\n\tWebSocketAdapter cannot be resolved to a type\n\tThe method onWebSocketClose(int, String) of type TreeSocket must override or implement a supertype method\n\tWebSocketAdapter cannot be resolved to a type\n\tThe method onWebSocketError(Throwable) of type TreeSocket must override or implement a supertype method\n\tWebSocketAdapter cannot be resolved to a type\n\tSession cannot be resolved to a type\n\tSession cannot be resolved to a type\n\tSession cannot be resolved to a type\n\tSession cannot be resolved to a type\n");
	}

	private int clientType;

	public void onWebSocketConnect(Session session) {
		throw new Error("Unresolved compilation problem: \n\tSession cannot be resolved to a type\n");
	}

	public void onWebSocketText(String message) {
		throw new Error(
				"Unresolved compilation problems: \n\tThe method onWebSocketText(String) of type TreeSocket must override or implement a supertype method\n\tWebSocketAdapter cannot be resolved to a type\n");
	}

	public void onWebSocketClose(int statusCode, String reason) {
		throw new Error(
				"Unresolved compilation problems: \n\tThe method onWebSocketClose(int, String) of type TreeSocket must override or implement a supertype method\n\tWebSocketAdapter cannot be resolved to a type\n");
	}

	public void onWebSocketError(Throwable cause) {
		throw new Error(
				"Unresolved compilation problems: \n\tThe method onWebSocketError(Throwable) of type TreeSocket must override or implement a supertype method\n\tWebSocketAdapter cannot be resolved to a type\n");
	}

	private Session session;

	public Session getSession() {
		throw new Error(
				"Unresolved compilation problems: \n\tSession cannot be resolved to a type\n\tSession cannot be resolved to a type\n");
	}

	public void setSession(Session session) {
		throw new Error(
				"Unresolved compilation problems: \n\tSession cannot be resolved to a type\n\tSession cannot be resolved to a type\n");
	}

	private void decodeMessageAndSetValues(JSONObject jsonObject) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public int getClientType() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setClientType(int clientType) {
		throw new Error("Unresolved compilation problem: \n");
	}

}
