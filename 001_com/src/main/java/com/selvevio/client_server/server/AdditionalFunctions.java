package com.selvevio.client_server.server;

/**
 * Text helpers of the server for values typed by users (logins, names, group names) before they
 * are stored or compared in the database.
 */
public class AdditionalFunctions {

	/**
	 * Removes the characters that have a meaning in SQL text (quotes, backslash, semicolon, comment
	 * and wildcard marks, NUL) from text; null stays null.
	 */
	public static String remoweMySQLSpecialCharacters(String text) {
		if (text == null)
			return null;
		// E.g. "O'Brien; --x" becomes "OBrien --x" and then "OBrien x". Dashes joined by the first
		// step, as in "-'-", are removed by the second.
		return text.replaceAll("[\\\\'\"`;%\\x00\\x1a]", "").replace("--", "");
	}
}
