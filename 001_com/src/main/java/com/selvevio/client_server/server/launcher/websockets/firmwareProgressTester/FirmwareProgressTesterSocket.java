/*
 * Answers each text message from a WebSocket client with the current write progress, encoded as a
 * one-element JSON array. The progress comes from the tester that the controller singleton holds.
 * Connect registers the socket with that controller and stores the session, close unregisters it,
 * and errors are only logged. Connect must have stored the session before any text arrives,
 * because the reply is sent through it.
 */
package com.selvevio.client_server.server.launcher.websockets.firmwareProgressTester;

import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketAdapter;
import org.json.simple.JSONArray;

import com.selvevio.device.xmlG6Switches.firmwareUpdate.G6FirmwareProgressTester;

public class FirmwareProgressTesterSocket extends WebSocketAdapter {

	private Session session;
	private G6FirmwareProgressTester g6firmwareProgressTester;

	public void onWebSocketConnect(Session sess) {
		FirmwareProgressTesterServletController.getInstance().addClient(this);
		session = sess;
		System.out.println("ProgressTester: onWebSocketConnect()");
	}
	public void onWebSocketText(String message) {
		try {
			// The tester is fetched again on every message, so the reply reflects whatever tester
			// the controller holds at that moment.
			g6firmwareProgressTester = FirmwareProgressTesterServletController.getInstance().getFirmwareProgressTester();
			short[] bufferShort=new short[1];			
			
			// The progress is narrowed to short before sending; for example, a progress of 50 is
			// sent as the text [50].
			bufferShort[0] = (short) g6firmwareProgressTester.getWriteProgress();
			String jsonArray = JSONArray.toJSONString( Arrays.asList(bufferShort[0]));
			session.getRemote().sendString(jsonArray);
			System.out.println("ProgressTester: client asks for \"" + message + "\" -> [" + ArrayUtils.toString(message) + "]");
		}
		catch (Throwable t) {
			// Any failure, such as no tester being held or a closed session, is printed and
			// swallowed, and the connection is left open.
			t.printStackTrace();
		}
	}

	public void onWebSocketClose(int statusCode, String reason) {
		FirmwareProgressTesterServletController.getInstance().removeClient(this);
		System.out.println("ProgressTester: onWebSocket Close");
	}
	
	public void onWebSocketError(Throwable cause) {
		System.err.println("ProgressTester: onWebSocketError  error=" + cause);
		System.err.println("NMPTREE: onWebSocketError  error=" + cause.fillInStackTrace());
	}

	public Session getSession() {
		return this.session;
	}
	
	public void setSession(Session session) {
		this.session = session;
	}
}
