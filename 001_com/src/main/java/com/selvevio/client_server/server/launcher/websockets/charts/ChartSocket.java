package com.selvevio.client_server.server.launcher.websockets.charts;

import org.json.JSONObject;

import org.eclipse.jetty.websocket.api.Session;

// Compiled without the Jetty WebSocket library, so every member fails at runtime.
public class ChartSocket {
	/**
	 * No instance can be created, so session and clientType are never assigned or read.
	 */
	private Session session;
	private int clientType;

	/**
	 * Throws Error, which a catch (Exception) block does not catch, so creating this socket always
	 * fails.
	 */
	public ChartSocket() {
		throw new Error("Unresolved compilation problems: \n\tThe import org.eclipse.jetty cannot be resolved\n\tThe import org.eclipse.jetty cannot be resolved\n\tWebSocketAdapter cannot be resolved to a type\n\tSession cannot be resolved to a type\n\tSession cannot be resolved to a type\n\tThe method onWebSocketText(String) of type ChartSocket must override or implement a supertype method\n\tWebSocketAdapter cannot be resolved to a type\n\tThe method onWebSocketClose(int, String) of type ChartSocket must override or implement a supertype method\n\tWebSocketAdapter cannot be resolved to a type\n\tThe method onWebSocketError(Throwable) of type ChartSocket must override or implement a supertype method\n\tWebSocketAdapter cannot be resolved to a type\n\tSession cannot be resolved to a type\n\tSession cannot be resolved to a type\n\tSession cannot be resolved to a type\n\tSession cannot be resolved to a type\n");
	}

	/**
	 * Instance methods here can never run, because the constructor throws first.
	 */
	public void onWebSocketConnect(Session session) {
		throw new Error("Unresolved compilation problem: \n\tSession cannot be resolved to a type\n");
	}

	public void onWebSocketText(String message) {
		throw new Error("Unresolved compilation problems: \n\tThe method onWebSocketText(String) of type ChartSocket must override or implement a supertype method\n\tWebSocketAdapter cannot be resolved to a type\n");
	}

	public void onWebSocketClose(int statusCode, String reason) {
		throw new Error("Unresolved compilation problems: \n\tThe method onWebSocketClose(int, String) of type ChartSocket must override or implement a supertype method\n\tWebSocketAdapter cannot be resolved to a type\n");
	}

	public void onWebSocketError(Throwable cause) {
		throw new Error("Unresolved compilation problems: \n\tThe method onWebSocketError(Throwable) of type ChartSocket must override or implement a supertype method\n\tWebSocketAdapter cannot be resolved to a type\n");
	}

	public Session getSession() {
		throw new Error("Unresolved compilation problems: \n\tSession cannot be resolved to a type\n\tSession cannot be resolved to a type\n");
	}

	public void setSession(Session session) {
		throw new Error("Unresolved compilation problems: \n\tSession cannot be resolved to a type\n\tSession cannot be resolved to a type\n");
	}

	/**
	 * Like the public members, this private decoder throws Error and reads nothing from the
	 * JSONObject it gets.
	 */
	private void decodeMessageAndSetValues(JSONObject obj) {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * The client type can never be read or set, since every accessor throws Error.
	 */
	public int getClientType() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setClientType(int clientType) {
		throw new Error("Unresolved compilation problem: \n");
	}
}
