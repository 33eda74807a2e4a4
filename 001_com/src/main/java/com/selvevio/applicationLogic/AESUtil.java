package com.selvevio.applicationLogic;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of user account fields stored in the database (login, name, password, e-mail).
 * The same text always gives the same cipher text, so an encrypted login can be looked up in the
 * database directly.
 */
public class AESUtil {

	/**
	 * No IV is used, so equal texts give equal cipher texts, which the lookup by encrypted login
	 * relies on.
	 */
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
	private static final String KEY_PHRASE = "CHANGE_ME_PASSPHRASE";

	/**
	 * The key is the first 16 bytes of the SHA-256 hash of the phrase, which makes it AES-128.
	 * Changing the phrase makes every stored value unreadable.
	 */
	private static SecretKeySpec secretKey() throws Exception {
		byte[] key = MessageDigest.getInstance("SHA-256").digest(KEY_PHRASE.getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(Arrays.copyOf(key, 16), "AES");
	}

	/** Returns the Base64 cipher text of value; null stays null. */
	public static String encrypt(String value) {
		if (value == null)
			return null;
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, secretKey());
			return Base64.getEncoder().encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException("AES encryption failed", e);
		}
	}

	/** Returns the plain text of an encrypt result; null stays null, and a text that is not one is returned as it is. */
	public static String decrypt(String value) {
		if (value == null)
			return null;
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, secretKey());
			return new String(cipher.doFinal(Base64.getDecoder().decode(value)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			// A value that fails to decode or decrypt is returned unchanged, so fields stored as
			// plain text still read back.
			return value;
		}
	}
}
