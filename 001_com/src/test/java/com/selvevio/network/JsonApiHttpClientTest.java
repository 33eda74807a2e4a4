/*
 * Starts a local HTTPS fake device that has a self-signed certificate, then reads it through the
 * shared JsonApiHttpClient instance with token "t1". A plain HttpsURLConnection to the same
 * address must still fail its handshake, so the client's acceptance of that certificate must not
 * reach the JVM's default HTTPS settings. The server is stopped in the finally block even when an
 * assertion fails.
 */
package com.selvevio.network;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.selvevio.deviceOperationLogic.JsonApiResponseData;
import com.sun.net.httpserver.HttpsServer;

import java.net.URL;
import java.nio.file.Path;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The JSON API client against an HTTPS switch on this machine with its own self-signed certificate. */
class JsonApiHttpClientTest {

	@Test
	void theSwitchIsReadWhileOtherHttpsConnectionsStillCheckTheCertificate(@TempDir Path dir) throws Exception {
		HttpsServer device = FakeHttpsDevice.start(dir, exchange -> {
			byte[] reply = "{\"result\":\"ok\"}".getBytes(UTF_8);
			// The handler answers 200 only when the Authorization header is exactly "Bearer t1"
			// and 401 otherwise, so a 200 proves getData sent the token with that prefix.
			exchange.sendResponseHeaders("Bearer t1".equals(exchange.getRequestHeaders().getFirst("Authorization")) ? 200 : 401, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		String uri = "https://127.0.0.1:" + device.getAddress().getPort() + "/api/v1/system";
		try {
			JsonApiResponseData response = JsonApiHttpClient.getHttpClientInstace().getData(uri, "t1");
			assertEquals(200, response.getResponseCode());
			assertEquals("{\"result\":\"ok\"}", new String(response.getData(), UTF_8));

			// A new connection gets the default SSL settings, which reject the self-signed
			// certificate.
			HttpsURLConnection other = (HttpsURLConnection) new URL(uri).openConnection();
			assertThrows(SSLHandshakeException.class, other::getResponseCode);
		} finally {
			device.stop(0);
		}
	}
}
