/*
 * Starts the server's database and Jetty, stores a user, then opens two connections to the device
 * tree websocket: one without cookies, and one with the token, user_id and user_login cookies that
 * the web login sets. Adding a root group and then calling setDeviceListId is the device-list
 * change under test. The logged-in client must then receive a JSON array whose first node's text
 * is the new group. The client without a login must receive nothing within half a second. Cleanup
 * stops the client, waits for REST API starter threads, then stops Jetty and the database.
 */
package com.selvevio.client_server.server.launcher.websockets.nmpTree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvevio.applicationLogic.DesEncrypter;
import com.selvevio.applicationLogic.controller.UsersController;
import com.selvevio.applicationLogic.model.Users;
import com.selvevio.client_server.server.launcher.DerbyDb;
import com.selvevio.client_server.server.launcher.Jetty;
import com.selvevio.client_server.server.launcher.TestServerDatabase;
import com.selvevio.client_server.server.launcher.security.JwtFilter;
import com.selvevio.client_server.server.launcher.security.JwtUtil;
import com.selvevio.deviceList.DevicesList;

import java.net.HttpCookie;
import java.net.URI;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.websocket.api.WebSocketAdapter;
import org.eclipse.jetty.websocket.client.ClientUpgradeRequest;
import org.eclipse.jetty.websocket.client.WebSocketClient;
import org.json.JSONArray;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A web client of the device tree socket, logged in by its cookies, is sent the tree its user may
 * see when the device list changes; a client without a login does not break that push.
 */
class NmpTreeSocketTest {

	@TempDir
	static Path serverFolder;

	/**
	 * Queues text frames from the socket's thread for the test thread to poll.
	 */
	static class Receiver extends WebSocketAdapter {
		final BlockingQueue<String> messages = new LinkedBlockingQueue<>();

		@Override
		public void onWebSocketText(String message) {
			messages.add(message);
		}
	}


	@Test
	void loggedInClientGetsItsTreeWhenDeviceListChanges() throws Exception {
		DerbyDb db = TestServerDatabase.start(serverFolder);
		Jetty jetty = Jetty.jettyInstance();
		WebSocketClient client = new WebSocketClient();
		try {
			Users user = new Users();
			user.setLogin("operator");
			user.setPassword(new DesEncrypter("nmp_server").encrypt("s3cret"));
			user.setRights(3);
			// The user is read back by login because its stored id goes into the token and into
			// the user_id cookie.
			UsersController.addUser(user, null);
			user = UsersController.getUserByLogin("operator");

			int port = TestServerDatabase.freePort();
			jetty.setInterfaceAddress("127.0.0.1");
			jetty.setPort(port);
			jetty.setSecuredHttp(false);
			assertTrue(jetty.startJetty());
			client.start();
			URI uri = new URI("ws://127.0.0.1:" + port + "/websockets/nmpTree");

			// the cookies the web login sets
			ClientUpgradeRequest login = new ClientUpgradeRequest();
			// The token is generated with the key that JwtFilter holds; user_id and user_login
			// must match the stored user.
			login.setCookies(Arrays.asList(
					new HttpCookie("token", JwtUtil.generateToken(JwtFilter.signingKey, "operator", -1, user.getId().intValue())),
					new HttpCookie("user_id", String.valueOf(user.getId())), new HttpCookie("user_login", "operator")));
			// The client without a login connects first, so the push to the logged-in client must
			// work even with an unauthenticated client listed before it.
			Receiver anonymous = new Receiver();
			client.connect(anonymous, uri).get(5, TimeUnit.SECONDS);
			Receiver operator = new Receiver();
			client.connect(operator, uri, login).get(5, TimeUnit.SECONDS);
			// Waits at most 5 s (50 times 100 ms) and stops as soon as the controller lists any
			// client.
			for (int i = 0; i < 50 && NmpTreeServletController.getInstance().getClients().isEmpty(); i++)
				Thread.sleep(100);

			// The new root node is the change; setDeviceListId right after it is the step expected
			// to push the tree.
			DevicesList.getDevicesListInstance().getLogicTree().addTreeRootNode("Group A", false);
			DevicesList.getDevicesListInstance().setDeviceListId();

			String tree = operator.messages.poll(5, TimeUnit.SECONDS);
			assertNotNull(tree);
			assertEquals("Group A", new JSONArray(tree).getJSONObject(0).getString("text"));
			// Half a second with no message is taken to mean that nothing was sent to the client
			// without a login.
			assertNull(anonymous.messages.poll(500, TimeUnit.MILLISECONDS));
		} finally {
			client.stop();
			// the REST API starts on its own thread and makes folders in the server folder: it ends before the stop
			for (Thread starter : Thread.getAllStackTraces().keySet())
				if (starter.getName().equals("RestApiStarter"))
					starter.join(60000);
			// Jetty and the database stop only after any RestApiStarter thread has been joined,
			// each join waiting at most 60 s.
			jetty.stopJetty();
			db.stopNmpServerDatabase();
			System.clearProperty("derby.system.home");
		}
	}
}
