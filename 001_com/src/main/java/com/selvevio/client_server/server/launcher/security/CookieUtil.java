package com.selvevio.client_server.server.launcher.security;

import com.selvevio.applicationLogic.model.Users;
import com.selvevio.client_server.server.userManager.UserManager;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The cookies of a web login (token, user id and login, and the user's settings the login sets)
 * and the headers the login filter adds to every answer.
 */
public class CookieUtil {

	public static final String TOKEN = "token";
	public static final String USER_ID = "user_id";
	public static final String USER_LOGIN = "user_login";

	/**
	 * These three prove a login. USER_COOKIES also holds the settings cookies a login sets, and a
	 * logout clears all of them.
	 */
	private static final List<String> AUTH_COOKIES = Arrays.asList(TOKEN, USER_ID, USER_LOGIN);
	private static final List<String> USER_COOKIES = Arrays.asList(TOKEN, USER_ID, USER_LOGIN, "user_request_change",
			"session_tk", "user_admin", "is_product_type_sbm", "session_time", "user_access_level", "user_access_type");

	/** The request's token, user id and login cookies (those it has). */
	public static List<Cookie> getAuthCookies(HttpServletRequest request) {
		List<Cookie> found = new ArrayList<Cookie>();
		if (request.getCookies() != null)
			for (Cookie cookie : request.getCookies())
				if (AUTH_COOKIES.contains(cookie.getName()))
					found.add(cookie);
		return found;
	}

	/**
	 * The first cookie with that name wins; the result is null when there is none. It is
	 * package-private so JwtUtil can use it.
	 */
	static String getCookieValue(List<Cookie> cookies, String name) {
		for (Cookie cookie : cookies)
			if (cookie.getName().equals(name))
				return cookie.getValue();
		return null;
	}

	/** true when token, user id and login cookies are all there and not empty. */
	public static boolean userCookiesAreValid(List<Cookie> cookies) {
		for (String name : AUTH_COOKIES) {
			String value = getCookieValue(cookies, name);
			// A cookie that is present but empty counts as missing.
			if (value == null || value.isEmpty())
				return false;
		}
		return true;
	}

	/** Tells the browser to drop every login cookie the request carries. */
	public static void removeAllUserCookies(HttpServletRequest request, HttpServletResponse response) {
		if (request.getCookies() == null)
			return;
		for (Cookie cookie : request.getCookies())
			if (USER_COOKIES.contains(cookie.getName()))
				response.addHeader("Set-Cookie", cookie.getName() + "=; Max-Age=0; SameSite=None; Secure; Path=/;");
	}

	/**
	 * Logs out the user whose valid login cookies the request carries (the server forgets the web
	 * user); false when the request has no valid login.
	 */
	public static boolean logoutUserByRemoveCookies(HttpServletRequest request) {
		List<Cookie> cookies = getAuthCookies(request);
		if (!userCookiesAreValid(cookies))
			return false;
		// The signature, expiry and user checks happen in getUserFromToken; if any of them fails,
		// nothing is unregistered.
		Users user = JwtUtil.getUserFromToken(cookies, JwtFilter.signingKey);
		if (user == null)
			return false;
		UserManager.getUserManager().unregisterWebUser(user.getLogin());
		return true;
	}

	/** Headers of every answer of the web applications: credentials (cookies) are allowed. */
	public static void setHeaders(HttpServletResponse response) {
		response.setHeader("Access-Control-Allow-Credentials", "true");
	}

	/** The access level JSON as a cookie value (URL encoded, so it has no ';', ',' or spaces). */
	public static String createCookieStringForUserAppPermissions(String json) throws IOException {
		// For example, {"a": 1} becomes %7B%22a%22%3A+1%7D; URLEncoder turns spaces into '+'.
		return URLEncoder.encode(json, "UTF-8");
	}
}
