/*
 * Links a fake HTTPS device, the G6 firmware progress tester that polls the device's install log,
 * and a Jetty websocket servlet, and checks what a websocket client is sent. The device answers
 * from the shared installLog field, and the test rewrites that field midway to stand for the
 * install ending. The client connects and waits until FirmwareProgressTesterServletController
 * lists it; only then is the tester started. Sending the text progress over the socket asks for
 * the current write percentage, answered as a one-element array such as [40].
 */
package com.selvevio.client_server.server.launcher.websockets.firmwareProgressTester;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.device.xmlG6Switches.firmwareUpdate.G6FirmwareProgressTester;
import com.selvevio.network.FakeHttpsDevice;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;


import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketAdapter;
import org.eclipse.jetty.websocket.client.WebSocketClient;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A G6 switch installing firmware (an HTTPS device on this machine): the install log its tester
 * polls reaches the firmware progress web client, which is answered with the write progress the
 * log shows, and 100 once the log ends the action.
 */
class FirmwareProgressTesterSocketTest {

	/**
	 * Volatile because the device's handler thread reads it while the test thread replaces it; the
	 * log begins at a 40% write line.
	 */
	private static volatile String installLog = "Writing image 40%\n";

	/**
	 * Collects text frames from the websocket client's thread into a queue that the test thread
	 * polls.
	 */
	static class Receiver extends WebSocketAdapter {
		final BlockingQueue<String> messages = new LinkedBlockingQueue<>();

		@Override
		public void onWebSocketText(String message) {
			messages.add(message);
		}
	}

	/**
	 * Only the install log path for files.firmware.install_software_update gets 200 and the
	 * current log; any other path gets 404, and a response length of -1 tells HttpServer to send
	 * no body.
	 */
	private static void answer(HttpExchange exchange) throws java.io.IOException {
		byte[] bytes = installLog.getBytes(StandardCharsets.UTF_8);
		int code = exchange.getRequestURI().getPath().equals("/scriptlog/files.firmware.install_software_update") ? 200 : 404;
		exchange.sendResponseHeaders(code, code == 200 ? bytes.length : -1);
		if (code == 200)
			exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	/** The next message that contains text, waiting up to 10 s for it. */
	private static String next(Receiver receiver, String text) throws Exception {
		// Non-matching messages are dropped. Math.max keeps each poll timeout at 1 ms or more
		// after the deadline, so the loop ends only when the queue stays empty and poll returns
		// null.
		long end = System.currentTimeMillis() + 10000;
		String message;
		while ((message = receiver.messages.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null) {
			if (message.contains(text))
				return message;
		}
		return null;
	}

	@Test
	void installLogAndWriteProgressReachTheWebClient(@TempDir Path dir) throws Exception {
		HttpsServer device = FakeHttpsDevice.start(dir, FirmwareProgressTesterSocketTest::answer);

		// Port 0 lets Jetty pick a free port; getLocalPort after start supplies it to the
		// websocket URL.
		Server web = new Server();
		ServerConnector connector = new ServerConnector(web);
		connector.setHost("127.0.0.1");
		connector.setPort(0);
		web.addConnector(connector);
		// The servlet is mapped under the /websockets context, so the client's path is
		// /websockets/firmwareProgressTester.
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/websockets");
		context.addServlet(new ServletHolder(new FirmwareProgressTesterServlet()), "/firmwareProgressTester");
		web.setHandler(context);
		web.start();
		WebSocketClient client = new WebSocketClient();
		G6FirmwareProgressTester tester = null;
		try {
			client.start();
			Receiver receiver = new Receiver();
			Session session = client.connect(receiver,
					URI.create("ws://127.0.0.1:" + connector.getLocalPort() + "/websockets/firmwareProgressTester")).get(10, TimeUnit.SECONDS);
			long end = System.currentTimeMillis() + 10000;
			// Waits up to 10 s, 20 ms at a time, for the controller to list the client before the
			// tester is started.
			while (FirmwareProgressTesterServletController.getInstance().getClients().isEmpty() && System.currentTimeMillis() < end)
				Thread.sleep(20);

			// The device object points at loopback and the fake device's HTTPS port, and the
			// action name matches the only path the device answers with 200.
			DeviceObject switchG6 = new DeviceObject("127.0.0.1");
			switchG6.setHttpsCommunicationPort(device.getAddress().getPort());
			tester = new G6FirmwareProgressTester(switchG6, "files.firmware.install_software_update");
			tester.startActionExecuteStatusTester();

			// Expected order: a message with progressEnabled true, then one carrying the log line,
			// then [40] for the 40% line.
			assertNotNull(next(receiver, "\"progressEnabled\":true"));
			assertNotNull(next(receiver, "Writing image 40%"));
			session.getRemote().sendString("progress");
			assertEquals("[40]", next(receiver, "["));

			// The new log adds a 100% line and an end-of-action line; the tester's next poll must
			// send progressEnabled false, and progress then answers [100].
			installLog = "Writing image 40%\nWriting image 100%\nend of action command\n";
			assertNotNull(next(receiver, "\"progressEnabled\":false"));
			session.getRemote().sendString("progress");
			assertEquals("[100]", next(receiver, "["));
		} finally {
			// tester stays null if setup failed before it was built; it is stopped before the
			// device stops.
			if (tester != null)
				tester.stopActionExecuteTester();
			client.stop();
			web.stop();
			device.stop(0);
		}
	}
}
