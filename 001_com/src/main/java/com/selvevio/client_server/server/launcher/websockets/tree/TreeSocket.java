/*
 * Tracks one tree WebSocket client for as long as its connection is open. On connect it keeps the
 * session and registers with TreeServletController, and on close it removes itself there. Each
 * text message may carry a clientType, which is stored and sent back to the client as JSON.
 */
package com.selvevio.client_server.server.launcher.websockets.tree;

import com.selvevio.log.NmpLogManager;

import org.json.JSONObject;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketAdapter;

public class TreeSocket extends WebSocketAdapter {

	/**
	 * Stays 0 until a message with a "clientType" key arrives.
	 */
	private int clientType;

	@Override
	public void onWebSocketConnect(Session session) {
		super.onWebSocketConnect(session);
		// Kept in its own field because onWebSocketText sends the reply through this session.
		this.setSession(session);
		TreeServletController.getInstance().addClient(this);
	}

	@Override
	public void onWebSocketText(String message) {
		super.onWebSocketText(message);
		// The client names its type in its first message; the type is sent back to confirm it. Tree
		// changes reach every connected client through TreeServletController.
		try {
			decodeMessageAndSetValues(new JSONObject(message));
			// A reply is sent even when the message has no clientType, and it then carries the
			// current value. For example, {"clientType":2} is answered with {"clientType":2}, and
			// a later {} still gets {"clientType":2}.
			this.session.getRemote().sendString(new JSONObject().put("clientType", this.clientType).toString());
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}

	@Override
	public void onWebSocketClose(int statusCode, String reason) {
		super.onWebSocketClose(statusCode, reason);
		TreeServletController.getInstance().removeClient(this);
	}

	@Override
	public void onWebSocketError(Throwable cause) {
		super.onWebSocketError(cause);
		cause.printStackTrace(System.err);
	}

	private Session session;

	public Session getSession() {
		return session;
	}

	public void setSession(Session session) {
		this.session = session;
	}

	/**
	 * A message without the key leaves the type unchanged. A non-integer value makes getInt throw;
	 * onWebSocketText catches and logs that, so no reply is sent.
	 */
	private void decodeMessageAndSetValues(JSONObject jsonObject) {
		if (jsonObject.has("clientType"))
			this.clientType = jsonObject.getInt("clientType");
	}

	public int getClientType() {
		return clientType;
	}

	public void setClientType(int clientType) {
		this.clientType = clientType;
	}

}
