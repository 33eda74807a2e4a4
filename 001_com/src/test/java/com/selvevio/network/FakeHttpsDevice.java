/*
 * Starts an HTTPS test device. keytool, run from the JDK, creates an RSA key pair in a PKCS12
 * keystore in the given folder. That key is loaded into a TLS context, and a JDK HttpsServer on a
 * free loopback port sends every request path to the given handler.
 */
package com.selvevio.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/** A device's HTTPS web server on a free loopback port, with a self-signed certificate made by keytool in dir. */
public final class FakeHttpsDevice {

	private FakeHttpsDevice() {
	}

	public static HttpsServer start(Path dir, HttpHandler handler) throws Exception {
		File keystore = dir.resolve("g6.p12").toFile();
		// keytool is taken from the running JVM's java.home, so no PATH lookup is needed. The
		// certificate is valid for 2 days, and stderr is merged into stdout.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "g6", "-keyalg", "RSA",
				"-dname", "CN=g6", "-validity", "2", "-storetype", "PKCS12", "-keystore", keystore.getPath(), "-storepass", "secret")
				.redirectErrorStream(true).start();
		// A non-zero exit code stops the test here, before the keystore file is read.
		assertEquals(0, keytool.waitFor());
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keystore)) {
			ks.load(in, "secret".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "secret".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		// With null trust managers and a null random source, the JSSE defaults are used. The
		// server only presents its own certificate.
		ssl.init(kmf.getKeyManagers(), null, null);
		// Port 0 picks a free port; callers read the real port from getAddress().
		HttpsServer device = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		device.setHttpsConfigurator(new HttpsConfigurator(ssl));
		device.createContext("/", handler);
		device.start();
		return device;
	}
}
