package com.selvevio.device.xmlG6Switches.utilities;

import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.digest.Md5Crypt;

/**
 * MD5-based crypt of a password ("$1$salt$hash"), the form in which G6 switches keep user
 * passwords.
 */
public class MD5Encrypter {

	public String md5CryptWithSalt(String password, String salt) {
		// Only the bare salt is passed in; the "$1$" prefix is added here, and the result has the
		// form "$1$salt$hash".
		return Md5Crypt.md5Crypt(password.getBytes(StandardCharsets.UTF_8), "$1$" + salt);
	}
}
