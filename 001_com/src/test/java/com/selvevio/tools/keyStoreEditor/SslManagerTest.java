/*
 * Runs SslManager's first start in an empty temporary folder. It then checks that the key store
 * this start makes is the one an implicit FTPS server presents, and that reload keeps it.
 * serverCertificate reads the store password from store.properties and the nmpserver entry from
 * the JKS file. That certificate is compared with what the TLS handshake shows and with the store
 * read again after reload.
 */
package com.selvevio.tools.keyStoreEditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.server.launcher.Ftp;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Properties;

import javax.net.ssl.SSLSocket;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nl.altindag.ssl.SSLFactory;

class SslManagerTest {

	/**
	 * The folder is static because the static BeforeAll hook uses it, so one folder serves the
	 * whole class.
	 */
	@TempDir
	static Path serverFolder;

	@BeforeAll
	static void useTemporaryServerFolder() {
		ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		al.setStaticAppPath(serverFolder.toString());
		al.setAppDataPath(serverFolder.toString());
	}

	private static Certificate serverCertificate() throws Exception {
		Properties store = new Properties();
		try (InputStream in = new FileInputStream(serverFolder.resolve("store/store.properties").toFile())) {
			store.load(in);
		}
		KeyStore keyStore = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(serverFolder.resolve("store/nmpserver.jks").toFile())) {
			keyStore.load(in, store.getProperty("keyStorePass").toCharArray());
		}
		return keyStore.getCertificate("nmpserver");
	}

	@Test
	void firstStartMakesTheKeyStoreThatImplicitFtpsServesAndReloadKeeps() throws Exception {
		assertNull(SslManager.getSSLManager().init());
		Certificate certificate = serverCertificate();

		int port;
		// Port 0 lets the system choose a free port. The probe is closed first so the FTP server
		// can bind that port.
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		Ftp ftp = Ftp.ftpServerInstance();
		ftp.setFtpIpAddress("127.0.0.1");
		ftp.setFtpPort(port);
		assertTrue(ftp.startFtpServer());
		try {
			// Trusting only the store's certificate makes the handshake fail unless the server
			// presents that exact certificate.
			SSLFactory client = SSLFactory.builder().withTrustMaterial(certificate).build();
			try (SSLSocket socket = (SSLSocket) client.getSslSocketFactory().createSocket("127.0.0.1", port)) {
				socket.setSoTimeout(10000);
				// Implicit FTPS starts TLS at once, so the first line read over the secured socket
				// must be the 220 greeting.
				String greeting = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
				assertTrue(greeting.startsWith("220"), greeting);
				assertEquals(certificate, socket.getSession().getPeerCertificates()[0]);
			}
		} finally {
			ftp.stopFtpServer();
		}

		// Reload must also return null and leave the same certificate in the store.
		assertNull(SslManager.getSSLManager().reload());
		assertEquals(certificate, serverCertificate());
	}
}
