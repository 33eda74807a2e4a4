package com.selvevio.applicationLogic;

import java.nio.charset.StandardCharsets;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.KeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Password based DES encryption of short texts (stored passwords and settings). The text is
 * encrypted with a key derived from the pass phrase and handed out in Base64, so the same pass
 * phrase decrypts what it encrypted.
 */
public class DesEncrypter {

	/**
	 * Salt and iteration count are part of the key derivation, so changing either makes everything
	 * encrypted earlier unreadable.
	 */
	private static final byte[] SALT = { (byte) 0xA9, (byte) 0x9B, (byte) 0xC8, (byte) 0x32, (byte) 0x56, (byte) 0x35,
			(byte) 0xE3, (byte) 0x03 };
	private static final int ITERATIONS = 19;

	private Cipher ecipher;
	private Cipher dcipher;

	/**
	 * A null pass phrase also ends in an IllegalStateException, since the exception is thrown
	 * inside the try.
	 */
	public DesEncrypter(String passPhrase) {
		try {
			KeySpec keySpec = new PBEKeySpec(passPhrase.toCharArray(), SALT, ITERATIONS);
			SecretKey key = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(keySpec);
			AlgorithmParameterSpec paramSpec = new PBEParameterSpec(SALT, ITERATIONS);
			// There is one cipher per direction, each initialised once. A Cipher keeps state
			// between calls, so concurrent calls on one instance are not supported.
			ecipher = Cipher.getInstance(key.getAlgorithm());
			dcipher = Cipher.getInstance(key.getAlgorithm());
			ecipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
			dcipher.init(Cipher.DECRYPT_MODE, key, paramSpec);
		} catch (Exception e) {
			throw new IllegalStateException("DES cipher not available", e);
		}
	}

	/** Returns the Base64 text of the encrypted text, or null when it cannot be encrypted. */
	public String encrypt(String str) {
		try {
			// A null str is caught here as well and gives null.
			return Base64.getEncoder().encodeToString(ecipher.doFinal(str.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			return null;
		}
	}

	/** Returns the text that encrypt turned into str, or null when str is not such a text. */
	public String decrypt(String str) {
		try {
			// Surrounding whitespace is trimmed first, so a value read with a trailing newline
			// still decodes.
			return new String(dcipher.doFinal(Base64.getDecoder().decode(str.trim())), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}
}
