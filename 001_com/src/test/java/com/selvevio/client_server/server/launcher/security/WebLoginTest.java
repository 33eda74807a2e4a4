package com.selvevio.client_server.server.launcher.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvevio.applicationLogic.model.UsersAccessConfiguration;
import com.selvevio.client_server.server.ServerSettings;
import com.selvevio.client_server.server.launcher.DerbyDb;
import com.selvevio.client_server.server.launcher.Jetty;
import com.selvevio.client_server.server.launcher.PredefinedDataController;
import com.selvevio.client_server.server.launcher.TestServerDatabase;
import com.selvevio.client_server.server.userManager.LoginManager;
import com.selvevio.client_server.server.userManager.UserManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jetty.server.Handler;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A browser posts its login and password to the server's web login, passing the login filter
 * without cookies; the cookies the login answers with let its next request through the filter.
 */
public class WebLoginTest {

	@TempDir
	static Path serverFolder;


	public static HttpURLConnection request(String url, String body, String cookies) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setInstanceFollowRedirects(false);
		if (cookies != null)
			connection.setRequestProperty("Cookie", cookies);
		if (body != null) {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		connection.getResponseCode();
		return connection;
	}

	@Test
	void loginAnswersCookiesThatTheFilterAccepts() throws Exception {
		DerbyDb db = TestServerDatabase.start(serverFolder);
		Jetty jetty = Jetty.jettyInstance();
		try {
			// stored as the desktop client's user manager and the server's first start store it
			new LoginManager().addUser("operator", "s3cret", 3, "", "", "");
			// as the server's start does: access levels for the users, login protection settings
			new PredefinedDataController().initNmpData();

			int port = TestServerDatabase.freePort();
			jetty.setInterfaceAddress("127.0.0.1");
			jetty.setPort(port);
			jetty.setSecuredHttp(false);
			assertTrue(jetty.startJetty());
			for (int i = 0; i < 600; i++) {
				Handler[] handlers = jetty.getServerContexts().getHandlers();
				if (handlers.length > 5 && handlers[handlers.length - 1].isStarted())
					break;
				Thread.sleep(100);
			}
			String base = "http://127.0.0.1:" + port;

			assertEquals(404, request(base + "/login", "{\"login\":\"operator\",\"password\":\"wrong\"}", null).getResponseCode());

			HttpURLConnection login = request(base + "/login", "{\"login\":\"operator\",\"password\":\"s3cret\"}", null);
			assertEquals(200, login.getResponseCode());
			assertTrue(UserManager.getUserManager().isUserRegistered("operator"));
			List<String> cookies = new ArrayList<>();
			for (String setCookie : login.getHeaderFields().get("Set-Cookie"))
				cookies.add(setCookie.substring(0, setCookie.indexOf(';')));
			HttpURLConnection next = request(base + "/", null, String.join("; ", cookies));
			assertEquals(302, next.getResponseCode());
			assertEquals(jetty.getUrl() + "/login/app-select", next.getHeaderField("Location"));

			// with the users' lock switched off in the login protection settings, wrong passwords lock no account
			UsersAccessConfiguration protection = ServerSettings.getServerSettingsInstance().getUsersAccessConfig();
			protection.setLockUsers(false);
			assertTrue(ServerSettings.getServerSettingsInstance().updateUsersAccessConfig(protection, "sysadmin"));
			for (int i = 0; i < 4; i++)
				assertEquals(404, request(base + "/login", "{\"login\":\"operator\",\"password\":\"wrong\"}", null).getResponseCode());
			assertEquals(200, request(base + "/login", "{\"login\":\"operator\",\"password\":\"s3cret\"}", null).getResponseCode());

			// a user added while the server runs logs in to the web at once
			new LoginManager().addUser("planner", "pl4n", 2, "", "", "");
			assertEquals(200, request(base + "/login", "{\"login\":\"planner\",\"password\":\"pl4n\"}", null).getResponseCode());
		} finally {
			jetty.stopJetty();
			db.stopNmpServerDatabase();
			System.clearProperty("derby.system.home");
		}
	}
}
