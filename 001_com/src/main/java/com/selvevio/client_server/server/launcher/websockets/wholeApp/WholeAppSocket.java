package com.selvevio.client_server.server.launcher.websockets.wholeApp;

import com.selvevio.applicationLogic.model.Users;
import com.selvevio.client_server.server.launcher.security.JwtFilter;
import com.selvevio.client_server.server.launcher.security.JwtUtil;
import com.selvevio.eventManager.activeAlarms.controller.ActiveAlarmsController;
import com.selvevio.eventManager.repository.controller.EventsController;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.Cookie;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketAdapter;
import org.json.JSONObject;

/**
 * WholeAppServletController files each socket under getUser().getLogin() and tells sockets apart
 * by reference.
 */
public class WholeAppSocket extends WebSocketAdapter {

	private Session session;
	private String appName;
	private Users user;

	@Override
	public void onWebSocketConnect(Session session) {
		super.onWebSocketConnect(session);
		this.setSession(session);
		this.setUser(getUserOfLoginCookies(session));
	}

	/**
	 * The user of the login cookies (token, user id and login) the browser sends with the upgrade
	 * request; null when they name no user.
	 */
	public static Users getUserOfLoginCookies(Session session) {
		List<Cookie> cookies = new ArrayList<Cookie>();
		if (session.getUpgradeRequest().getCookies() != null)
			for (HttpCookie cookie : session.getUpgradeRequest().getCookies())
				try {
					cookies.add(new Cookie(cookie.getName(), cookie.getValue()));
				} catch (IllegalArgumentException e) {
					// a name a servlet cookie cannot carry is none of the login cookies
				}
		return JwtUtil.getUserFromToken(cookies, JwtFilter.signingKey);
	}

	@Override
	public void onWebSocketText(String message) {
		super.onWebSocketText(message);
		// The client names its application, SBM or NMP, as plain text or as {"appName": ...}; its user
		// comes from the login cookies only.
		String name = message != null ? message.trim() : "";
		if (name.startsWith("{")) {
			JSONObject json = new JSONObject(name);
			name = json.optString("appName", "");
		}
		this.setAppName(name.toUpperCase());
		WholeAppServletController ctrl = WholeAppServletController.getInstance();
		ctrl.addUserSocket(this);
		WholeAppScheduler.getScheduleInstance().checkLicenceAndUpdateApps();
		// the new client starts with the state the others were pushed
		if (AppName.SBM.toString().equals(this.appName)) {
			ctrl.updateSocket(this, ctrl.singleValueJson("eventsAmount",
					EventsController.getEventsController().getUnacknowledgedEventsAmount()).toString());
			ctrl.updateSocket(this, ctrl.singleValueJson("alarmsAmount",
					ActiveAlarmsController.getInstance().getActiveAlarmsAmount()).toString());
		}
		if (Nmpv2LicenseManager.getLicenseManager().isLicenseViolated())
			ctrl.updateSocket(this, ctrl.licenceMissmatchJSON());
	}

	@Override
	public void onWebSocketClose(int statusCode, String reason) {
		super.onWebSocketClose(statusCode, reason);
		WholeAppServletController.getInstance().removeUserSocket(this);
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

	/**
	 * A socket whose user is null is neither added to nor removed from the controller's map.
	 */
	public Users getUser() {
		return user;
	}

	public void setUser(Users user) {
		this.user = user;
	}

	/**
	 * A null app name excludes the socket from every broadcast. Only the SBM name also receives
	 * updateSbmClients messages.
	 */
	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}
}
