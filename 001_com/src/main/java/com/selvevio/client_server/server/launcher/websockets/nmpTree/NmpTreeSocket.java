package com.selvevio.client_server.server.launcher.websockets.nmpTree;

import com.selvevio.applicationLogic.model.Users;
import com.selvevio.client_server.server.launcher.websockets.wholeApp.WholeAppSocket;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketAdapter;

public class NmpTreeSocket extends WebSocketAdapter {

	private Session session;
	
	/*This socket should send updated data about the nmp-tree-scan to a specific client (device)	*/
	
	@Override
	public void onWebSocketConnect(Session sess) {
		// Kept for getSession; nothing in this class sends on it.
		session = sess;
		// The tree pushed to this client is the one its logged-in user may see (TreeLogicService
		// builds it for getLogin()), so only a client whose login cookies name a user gets pushes.
		Users user = WholeAppSocket.getUserOfLoginCookies(sess);
		if (user != null) {
			setLogin(user.getLogin());
			NmpTreeServletController.getInstance().addClient(this);
		}
		
		System.out.println("NMPTREE: onWebSocketConnect");
	}
	
	@Override
	public void onWebSocketText(String message)
	{
		// Incoming messages are only logged and never answered.
		System.out.println("NMPTREE: onWebSocketText");
	}
	
	@Override
	public void onWebSocketClose(int statusCode, String reason) {
		NmpTreeServletController.getInstance().removeClient(this);
		System.out.println("NMPTREE: last entry inside socket: onWebSocket Close");
	}
	
	@Override
	public void onWebSocketError(Throwable cause) {
		System.err.println("NMPTREE: last entry inside socket: onWebSocketError: error=" + cause);
		System.err.println("NMPTREE: last entry inside socket: onWebSocketError: error=" + cause.fillInStackTrace());
	}

	
	public Session getSession() {
		return this.session;
	}
	public void setSession(Session session) {
		this.session = session;
	}
	
	/**
	 * Starts at 0 and changes only through setClientType.
	 */
	private int clientType;
	public int getClientType() {
		return clientType;
	}

	public void setClientType(int type) {
		clientType = type;
	}
	
	
	/**
	 * Stays null until setLogin is called.
	 */
	private String login;
	private void decodeMessageAndSetValues(String message){
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}
	

}
