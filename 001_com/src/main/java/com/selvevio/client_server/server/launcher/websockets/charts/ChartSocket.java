/*
 * Serves one chart WebSocket connection on its own, with no controller: connect only keeps the
 * session and close only calls the adapter. Each text message is read as JSON to set clientType,
 * which is 0 until a message carries it.
 */
package com.selvevio.client_server.server.launcher.websockets.charts;

import com.selvevio.log.NmpLogManager;

import org.json.JSONObject;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketAdapter;

public class ChartSocket extends WebSocketAdapter {
	private Session session;
	private int clientType;

	@Override
	public void onWebSocketConnect(Session session) {
		super.onWebSocketConnect(session);
		this.setSession(session);
	}

	@Override
	public void onWebSocketText(String message) {
		super.onWebSocketText(message);
		// The client names its type in its first message; the type is sent back to confirm it.
		try {
			decodeMessageAndSetValues(new JSONObject(message));
			// Invalid JSON or a non-integer clientType throws before this send, so nothing is sent
			// back and the exception is only logged.
			this.session.getRemote().sendString(new JSONObject().put("clientType", this.clientType).toString());
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}

	@Override
	public void onWebSocketClose(int statusCode, String reason) {
		super.onWebSocketClose(statusCode, reason);
	}

	@Override
	public void onWebSocketError(Throwable cause) {
		super.onWebSocketError(cause);
		// Errors go to standard error, not to NmpLogManager.
		cause.printStackTrace(System.err);
	}

	public Session getSession() {
		return session;
	}

	public void setSession(Session session) {
		this.session = session;
	}

	private void decodeMessageAndSetValues(JSONObject obj) {
		// Without the key the current type is kept and echoed; before any type is named the reply
		// is {"clientType":0}.
		if (obj.has("clientType"))
			this.clientType = obj.getInt("clientType");
	}

	public int getClientType() {
		return clientType;
	}

	public void setClientType(int clientType) {
		this.clientType = clientType;
	}
}
