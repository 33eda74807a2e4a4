/*
 * Serves one CLI script WebSocket connection, registering itself with the
 * CliScriptServletController singleton on connect and removing itself on close. Incoming text is
 * never parsed: any message gets the same fixed JSON reply.
 */
package com.selvevio.client_server.server.launcher.websockets.cliScripts;

import com.selvevio.log.NmpLogManager;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketAdapter;

public class CliScriptSocket extends WebSocketAdapter {
	private Session session;

	@Override
	public void onWebSocketConnect(Session session) {
		super.onWebSocketConnect(session);
		this.setSession(session);
		// The session is set first, so a registered socket already has its session.
		CliScriptServletController.getInstance().addClient(this);
	}

	@Override
	public void onWebSocketText(String message) {
		super.onWebSocketText(message);
		// Script start, progress, table status and end are pushed by CliScriptServletController; a
		// message from the client is answered only to confirm the connection.
		try {
			// The reply does not depend on the message, and a failed send is only logged.
			this.session.getRemote().sendString("{\"connected\":true}");
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}

	@Override
	public void onWebSocketClose(int statusCode, String reason) {
		super.onWebSocketClose(statusCode, reason);
		CliScriptServletController.getInstance().removeClient(this);
	}

	@Override
	public void onWebSocketError(Throwable cause) {
		super.onWebSocketError(cause);
		cause.printStackTrace(System.err);
	}

	public Session getSession() {
		return session;
	}

	public void setSession(Session session) {
		this.session = session;
	}
}
