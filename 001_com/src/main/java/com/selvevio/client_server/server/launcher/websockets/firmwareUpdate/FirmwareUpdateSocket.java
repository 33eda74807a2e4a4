/*
 * Echoes each client text message back with the suffix ": None", then logs the firmware update
 * progress read from WebsocketConfiguration. Connect registers the socket with the update
 * controller singleton and keeps the session that replies are sent through. Close unregisters the
 * socket, and errors are only logged.
 */
package com.selvevio.client_server.server.launcher.websockets.firmwareUpdate;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketAdapter;

public class FirmwareUpdateSocket extends WebSocketAdapter {

	private Session session;

	
	public void onWebSocketConnect(Session sess) {
		FirmwareUpdateServletController.getInstance().addClient(this);
		session = sess;
		System.out.println("Firmwareupdate: onWebSocketConnect()");
	}
	public void onWebSocketText(String message) {
		try {
			// For example, the message "status" is answered with "status: None". The reply is sent
			// before the progress is logged, so a send failure skips both log lines.
			session.getRemote().sendString(message+ ": None");
			System.out.println("FirmwareUpdate: client asks for \"" + message + "\" ");
			System.out.println("FirmwareUpdate: update progress is: "+WebsocketConfiguration.getFirmwareUpdateProgress());
			
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public void onWebSocketClose(int statusCode, String reason) {
		FirmwareUpdateServletController.getInstance().removeClient(this);
		System.out.println("FirmwareUpdate: onWebSocket Close");
	}
	
	public void onWebSocketError(Throwable cause) {
		System.err.println("FirmwareUpdate: onWebSocketError  error=" + cause);
		System.err.println("FirmwareUpdate: onWebSocketError  error=" + cause.fillInStackTrace());
	}

	public Session getSession() {
		return this.session;
	}
	
	public void setSession(Session session) {
		this.session = session;
	}
}
