package com.selvevio.client_server.server.launcher.security;

import com.selvevio.applicationLogic.controller.UsersController;
import com.selvevio.applicationLogic.model.Users;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.JwtBuilder;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;

import javax.servlet.http.Cookie;

/**
 * The web applications' login token: a JWT signed with HS256, whose subject is the user's login
 * and which carries the user's database id.
 */
public class JwtUtil {

	private static final String CLAIM_USER_ID = "user_id";

	/** A token for login; validSeconds < 0 makes a token without expiry. */
	public static String generateToken(String signingKey, String login, long validSeconds, int userId) {
		Date now = new Date();
		// The HMAC key is the UTF-8 bytes of signingKey; getUserFromToken must use the same bytes.
		JwtBuilder builder = Jwts.builder().setSubject(login).claim(CLAIM_USER_ID, userId).setIssuedAt(now)
				.signWith(SignatureAlgorithm.HS256, signingKey.getBytes(StandardCharsets.UTF_8));
		if (validSeconds >= 0)
			builder.setExpiration(new Date(now.getTime() + validSeconds * 1000));
		return builder.compact();
	}

	/**
	 * The user of the "token" cookie: null when there is none, its signature or expiry fails, or
	 * it does not name the user of the "user_id" and "user_login" cookies.
	 */
	public static Users getUserFromToken(List<Cookie> cookies, String signingKey) {
		String token = CookieUtil.getCookieValue(cookies, CookieUtil.TOKEN);
		if (token == null || token.isEmpty())
			return null;
		Claims claims;
		try {
			// A bad signature, an unsigned or malformed token, or an expired token throws here,
			// and each gives null.
			claims = Jwts.parser().setSigningKey(signingKey.getBytes(StandardCharsets.UTF_8)).parseClaimsJws(token).getBody();
		} catch (RuntimeException e) {
			return null;
		}
		String login = claims.getSubject();
		Object userId = claims.get(CLAIM_USER_ID);
		if (login == null || !login.equals(CookieUtil.getCookieValue(cookies, CookieUtil.USER_LOGIN))
				|| userId == null || !String.valueOf(userId).equals(CookieUtil.getCookieValue(cookies, CookieUtil.USER_ID)))
			return null;
		Users user = UsersController.getUserByLogin(login);
		// The id must also match the database's current id for that login, so a token for a login
		// that was deleted and created again with a new id is refused.
		return user != null && user.getId() != null && user.getId().intValue() == ((Number) userId).intValue() ? user : null;
	}
}
