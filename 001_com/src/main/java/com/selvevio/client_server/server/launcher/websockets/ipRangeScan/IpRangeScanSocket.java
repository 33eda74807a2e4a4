/*
 * Answers every text message with the fixed JSON status {"scanning-state":"000"}, whatever the
 * message contains. Connect stores the session before registering the socket with the scan
 * controller singleton, so a registered socket already has a session to send through. Close
 * unregisters the socket, and errors are only logged. decodeMessageAndSetValues sets the client
 * type to 1 when a JSON object carries "hook-me-up" equal to "true".
 */
package com.selvevio.client_server.server.launcher.websockets.ipRangeScan;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketAdapter;
import org.json.JSONObject;

public class IpRangeScanSocket extends WebSocketAdapter {

	private Session session;
	
	/*This socket should send updated data about the ip-range-scan to a specific client (device)*/
	
	//initializing session
	@Override
	public void onWebSocketConnect(Session sess) {
		session = sess;
		IpRangeScanController.getInstance().addClient(this);
		
		System.out.println("IP-RANGE-SCAN: onWebSocketConnect");
	}
		
	@Override
	public void onWebSocketText(String message)
	{
		
		String jsonStatus = "{\"scanning-state\":\"000\"}";
		
		try {
			session.getRemote().sendString(jsonStatus);
			System.out.println("IP-RANGE-SCAN: client asks for \"" + message + "\" ");
			
		} catch (Throwable e) {
			// A send failure is printed and swallowed, so the closing log line below still runs.
			e.printStackTrace();
		}
		
		System.out.println("IP-RANGE-SCAN: onWebSocketText");
	}
		
	@Override
	public void onWebSocketClose(int statusCode, String reason) {
		IpRangeScanController.getInstance().removeClient(this);
		System.out.println("IP-RANGE-SCAN: last entry inside socket: onWebSocket Close");
	}
	
	@Override
	public void onWebSocketError(Throwable cause) {
		System.err.println("IP-RANGE-SCAN: last entry inside socket: onWebSocketError: error=" + cause);
		System.err.println("IP-RANGE-SCAN: last entry inside socket: onWebSocketError: error=" + cause.fillInStackTrace());
	}

	public Session getSession() {
		return this.session;
	}
	public void setSession(Session session) {
		this.session = session;
	}
	
	/**
	 * Holds 0 until it is set; 1 is the only value this class assigns.
	 */
	private int clientType;
	public int getClientType() {
		return clientType;
	}

	public void setClientType(int type) {
		clientType = type;
	}
	
	private void decodeMessageAndSetValues(JSONObject jsonObj){
		Object tmpObj = null;
		// The value is cast to String, so a non-String value throws ClassCastException.
		// {"hook-me-up":"true"} sets type 1, while "false" or an absent key leaves the type
		// unchanged.
		if((tmpObj = jsonObj.get("hook-me-up"))!= null){
			if(((String) tmpObj).equals("true")){
				setClientType(1);
			}
		}
	}
}
