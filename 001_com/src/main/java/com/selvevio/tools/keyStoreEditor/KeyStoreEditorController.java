/*
 * Loads a JKS key store lazily: the first call to listEntries or getCertificateDetails opens the
 * file through loaded(), and the same KeyStore instance is reused after that. Calling loadKeyStore
 * directly reads the file again. Security exceptions are rethrown as IOException, so callers
 * handle a single exception type.
 */
package com.selvevio.tools.keyStoreEditor;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Reads a Java key store (JKS) file: its entries and the certificates they hold. */
public class KeyStoreEditorController {

	private final String keyStorePath;
	/**
	 * A null password is allowed; KeyStore.load then reads the entries without checking the
	 * store's integrity.
	 */
	private final char[] password;
	private KeyStore keyStore = null;

	public KeyStoreEditorController(String keyStorePath, String password) {
		this.keyStorePath = keyStorePath;
		this.password = password != null ? password.toCharArray() : null;
	}

	public void loadKeyStore() throws IOException {
		try (InputStream in = new FileInputStream(keyStorePath)) {
			KeyStore store = KeyStore.getInstance("JKS");
			store.load(in, password);
			// Assigned only after a successful load, so a failed reload keeps the store that was
			// loaded before.
			keyStore = store;
		} catch (GeneralSecurityException e) {
			throw new IOException("Key store " + keyStorePath + " can't be read: " + e.getMessage(), e);
		}
	}

	/** The aliases of the entries, sorted. */
	public List<String> listEntries() throws IOException {
		try {
			// Collections.list turns the alias enumeration into a list so it can be sorted.
			List<String> aliases = new ArrayList<String>(Collections.list(loaded().aliases()));
			Collections.sort(aliases);
			return aliases;
		} catch (GeneralSecurityException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/** Subject, issuer, serial number, validity and type of the certificate stored under alias. */
	public String getCertificateDetails(String alias) throws IOException {
		try {
			Certificate certificate = loaded().getCertificate(alias);
			// An unknown alias, or a key entry with no certificate, is reported as an IOException
			// rather than returned as null.
			if (certificate == null) {
				throw new IOException("No certificate under alias " + alias);
			}
			// For a non-X.509 certificate, only its type is reported.
			if (!(certificate instanceof X509Certificate)) {
				return "Type: " + certificate.getType();
			}
			X509Certificate x509 = (X509Certificate) certificate;
			// The serial number is printed in hexadecimal, for example 255 as "ff".
			return "Alias: " + alias + "\n"
					+ "Subject: " + x509.getSubjectX500Principal().getName() + "\n"
					+ "Issuer: " + x509.getIssuerX500Principal().getName() + "\n"
					+ "Serial number: " + x509.getSerialNumber().toString(16) + "\n"
					+ "Valid from: " + x509.getNotBefore() + "\n"
					+ "Valid until: " + x509.getNotAfter() + "\n"
					+ "Signature algorithm: " + x509.getSigAlgName();
		} catch (GeneralSecurityException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * Loads on first use only; later calls return the cached store.
	 */
	private KeyStore loaded() throws IOException {
		if (keyStore == null) {
			loadKeyStore();
		}
		return keyStore;
	}
}
