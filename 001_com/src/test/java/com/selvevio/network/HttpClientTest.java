/*
 * Tests the G6 web API client against a fake HTTPS device. The handler answer models a login that
 * issues a session cookie, a status resource and a cgi action endpoint that checks parameter
 * order. The static field session is written by the handler's login branch and set to null by the
 * test to make the device forget the session. The one test then walks the HttpClient singleton
 * through a refused access, a failed and a good login, downloads, a re-login and a refused action.
 */
package com.selvevio.network;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvevio.device.xmlG6Switches.utilities.G6XmlResponse;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;


import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The G6 web API client against an HTTPS device on this machine with its own self-signed certificate. */
class HttpClientTest {

	private static HttpsServer device;
	private static int port;
	/** the device's session; null when it has forgotten it */
	private static volatile String session = null;

	@BeforeAll
	static void startDevice(@TempDir Path dir) throws Exception {
		device = FakeHttpsDevice.start(dir, HttpClientTest::answer);
		port = device.getAddress().getPort();
	}

	@AfterAll
	static void stopDevice() {
		device.stop(0);
	}

	/**
	 * Login creates a new session when the user and password match, and otherwise answers 401. Any
	 * other path needs a cookie holding the current sid or it gets 401. Known paths get XML, and
	 * unknown paths get 404.
	 */
	private static void answer(HttpExchange exchange) throws java.io.IOException {
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		int code = 200;
		String reply;
		if (path.equals("/cgi-bin/login")) {
			if (body.contains("user=admin") && body.contains("password=pw")) {
				// nanoTime gives each login a different sid, so a cookie from before a forgotten
				// session never matches again.
				session = "s" + System.nanoTime();
				exchange.getResponseHeaders().add("Set-Cookie", "sid=" + session + "; Path=/");
				reply = "<xml><struct name=\"response\"><par name=\"level\">3</par></struct></xml>";
			} else {
				code = 401;
				reply = "";
			}
		} else if (session == null || cookie == null || !cookie.contains("sid=" + session)) {
			code = 401;
			reply = "";
		} else if (path.equals("/status/system_status_cmpct.xml")) {
			reply = "<xml><status/></xml>";
		} else if (path.equals("/cgi-bin/cgiaction")) {
			// p1..p3 must come in order; p3 "fail" is refused with a negative code
			boolean ordered = body.indexOf("p1=") < body.indexOf("p2=") && body.indexOf("p2=") < body.indexOf("p3=");
			// An action is positive (code 0) only when p1, p2 and p3 appear in that order and p3
			// is not "fail"; otherwise the code is -1.
			reply = "<xml><struct name=\"response\"><par name=\"code\">" + (ordered && !body.contains("p3=fail") ? 0 : -1)
					+ "</par><par name=\"message\">done</par></struct></xml>";
		} else {
			code = 404;
			reply = "";
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		// In HttpExchange, a length of -1 means no body, which is used for the empty 401 and 404
		// replies.
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	@Test
	void loginSessionAndActions() throws Exception {
		HttpClient client = HttpClient.getHttpClientInstace();
		// No login has happened yet, so the device answers 401, and the client returns that code
		// in the first array element.
		assertEquals(401, client.checkAccessRights("127.0.0.1", port, "system_status", true)[0]);
		// A wrong password gets 401 from the device, and login reports level 0.
		assertEquals(0, client.login("admin", "wrong", "127.0.0.1", port));
		// 3 is the value of the "level" parameter in the device's login reply.
		assertEquals(3, client.login("admin", "pw", "127.0.0.1", port));
		assertArrayEquals("<xml><status/></xml>".getBytes(), client.downloadResource("127.0.0.1", port, "system_status", true));
		// The session is valid, but the handler does not serve this path and answers 404, so the
		// client returns null.
		assertNull(client.downloadResource("127.0.0.1", port, "system", false));

		// the device forgets the session: the client logs in again and repeats the request
		session = null;
		// HashMap does not keep insertion order, so p1..p3 can only arrive in order if the client
		// sorts them. Otherwise the handler answers -1.
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("p3", "x");
		parameters.put("p1", "action");
		parameters.put("p2", "system.reboot_device");
		// The forgotten session makes the first request fail with 401. A positive response
		// therefore shows the client logged in again and repeated the request.
		G6XmlResponse response = client.fireAction("admin", "127.0.0.1", port, parameters, 3);
		assertTrue(response.isPositiveResponse());
		assertEquals("done", response.getResponseMessage());

		parameters.put("p3", "fail");
		response = client.fireAction("admin", "127.0.0.1", port, parameters, 3);
		assertFalse(response.isPositiveResponse());
		assertEquals(-1, response.getResponseCode());
	}
}
