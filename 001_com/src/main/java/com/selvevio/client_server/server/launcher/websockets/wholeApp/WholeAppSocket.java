package com.selvevio.client_server.server.launcher.websockets.wholeApp;

import com.selvevio.applicationLogic.model.Users;

import org.eclipse.jetty.websocket.api.Session;

/**
 * WholeAppServletController files each socket under getUser().getLogin() and tells sockets apart
 * by reference.
 */
public class WholeAppSocket {

	public WholeAppSocket() {
		throw new Error(
				"Unresolved compilation problems: \n\tThe import org.eclipse.jetty cannot be resolved\n\tThe import org.eclipse.jetty cannot be resolved\n\tWebSocketAdapter cannot be resolved to a type\n\tSession cannot be resolved to a type\n\tSession cannot be resolved to a type\n\tThe method onWebSocketText(String) of type WholeAppSocket must override or implement a supertype method\n\tWebSocketAdapter cannot be resolved to a type\n\tThe method onWebSocketClose(int, String) of type WholeAppSocket must override or implement a supertype method\n\tWebSocketAdapter cannot be resolved to a type\n\tThe method onWebSocketError(Throwable) of type WholeAppSocket must override or implement a supertype method\n\tWebSocketAdapter cannot be resolved to a type\n\tSession cannot be resolved to a type\n\tSession cannot be resolved to a type\n\tSession cannot be resolved to a type\n\tSession cannot be resolved to a type\n");
	}

	private Session session;
	private String appName;
	private Users user;

	public void onWebSocketConnect(Session session) {
		throw new Error("Unresolved compilation problem: \n\tSession cannot be resolved to a type\n");
	}

	public void onWebSocketText(String message) {
		throw new Error(
				"Unresolved compilation problems: \n\tThe method onWebSocketText(String) of type WholeAppSocket must override or implement a supertype method\n\tWebSocketAdapter cannot be resolved to a type\n");
	}

	public void onWebSocketClose(int statusCode, String reason) {
		throw new Error(
				"Unresolved compilation problems: \n\tThe method onWebSocketClose(int, String) of type WholeAppSocket must override or implement a supertype method\n\tWebSocketAdapter cannot be resolved to a type\n");
	}

	public void onWebSocketError(Throwable cause) {
		throw new Error(
				"Unresolved compilation problems: \n\tThe method onWebSocketError(Throwable) of type WholeAppSocket must override or implement a supertype method\n\tWebSocketAdapter cannot be resolved to a type\n");
	}

	public Session getSession() {
		throw new Error(
				"Unresolved compilation problems: \n\tSession cannot be resolved to a type\n\tSession cannot be resolved to a type\n");
	}

	public void setSession(Session session) {
		throw new Error(
				"Unresolved compilation problems: \n\tSession cannot be resolved to a type\n\tSession cannot be resolved to a type\n");
	}

	/**
	 * A socket whose user is null is neither added to nor removed from the controller's map.
	 */
	public Users getUser() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setUser(Users user) {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * A null app name excludes the socket from every broadcast. Only the SBM name also receives
	 * updateSbmClients messages.
	 */
	public String getAppName() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setAppName(String appName) {
		throw new Error("Unresolved compilation problem: \n");
	}
}
