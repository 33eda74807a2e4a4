package com.selvevio.client_server.server.launcher.websockets.cliScripts;

import org.eclipse.jetty.websocket.api.Session;

// Compiled without the Jetty WebSocket library, so every member fails at runtime.
public class CliScriptSocket {
	/**
	 * No instance can be created, so session is never assigned or read.
	 */
	private Session session;

	/**
	 * Throws Error, which a catch (Exception) block does not catch, so creating this socket always
	 * fails.
	 */
	public CliScriptSocket() {
		throw new Error("Unresolved compilation problems: \n\tThe import org.eclipse.jetty cannot be resolved\n\tThe import org.eclipse.jetty cannot be resolved\n\tWebSocketAdapter cannot be resolved to a type\n\tSession cannot be resolved to a type\n\tSession cannot be resolved to a type\n\tThe method onWebSocketText(String) of type CliScriptSocket must override or implement a supertype method\n\tWebSocketAdapter cannot be resolved to a type\n\tThe method onWebSocketClose(int, String) of type CliScriptSocket must override or implement a supertype method\n\tWebSocketAdapter cannot be resolved to a type\n\tThe method onWebSocketError(Throwable) of type CliScriptSocket must override or implement a supertype method\n\tWebSocketAdapter cannot be resolved to a type\n\tSession cannot be resolved to a type\n\tSession cannot be resolved to a type\n\tSession cannot be resolved to a type\n\tSession cannot be resolved to a type\n");
	}

	/**
	 * Instance methods here can never run, because the constructor throws first.
	 */
	public void onWebSocketConnect(Session session) {
		throw new Error("Unresolved compilation problem: \n\tSession cannot be resolved to a type\n");
	}

	public void onWebSocketText(String message) {
		throw new Error("Unresolved compilation problems: \n\tThe method onWebSocketText(String) of type CliScriptSocket must override or implement a supertype method\n\tWebSocketAdapter cannot be resolved to a type\n");
	}

	public void onWebSocketClose(int statusCode, String reason) {
		throw new Error("Unresolved compilation problems: \n\tThe method onWebSocketClose(int, String) of type CliScriptSocket must override or implement a supertype method\n\tWebSocketAdapter cannot be resolved to a type\n");
	}

	public void onWebSocketError(Throwable cause) {
		throw new Error("Unresolved compilation problems: \n\tThe method onWebSocketError(Throwable) of type CliScriptSocket must override or implement a supertype method\n\tWebSocketAdapter cannot be resolved to a type\n");
	}

	/**
	 * The session can never be read or replaced, since both accessors throw Error.
	 */
	public Session getSession() {
		throw new Error("Unresolved compilation problems: \n\tSession cannot be resolved to a type\n\tSession cannot be resolved to a type\n");
	}

	public void setSession(Session session) {
		throw new Error("Unresolved compilation problems: \n\tSession cannot be resolved to a type\n\tSession cannot be resolved to a type\n");
	}
}
