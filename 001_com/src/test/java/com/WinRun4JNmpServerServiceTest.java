package com;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.selvevio.client_server.server.launcher.TestServerDatabase;
import com.selvevio.client_server.server.launcher.security.WebLoginTest;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.boris.winrun4j.AbstractService;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Windows service launcher calls the service class' serviceMain with the ini's arguments (start): the server's
 * parts start and its first user logs in to the web; the stop request stops them and serviceMain returns.
 */
class WinRun4JNmpServerServiceTest {

	@TempDir
	static Path home;

	@Test
	void serviceMainRunsTheServerUntilTheStopRequest() throws Exception {
		// the server's data in its own home, on free ports; the SNMP agent stays off
		System.setProperty("user.home", home.toString());
		// Only the HTTP port is kept, for the login polls. The other free ports just go into the
		// settings.
		int httpPort = TestServerDatabase.freePort();
		// This is written before serviceMain starts so the server reads these ports from its
		// settings.
		Files.writeString(Files.createDirectories(home.resolve("BrivaNo Server")).resolve("Settings.properties"),
				"commandsPort=" + TestServerDatabase.freePort() + "\nftpPort=" + TestServerDatabase.freePort()
				+ "\ndbPort=" + TestServerDatabase.freePort() + "\nhttpPort=" + httpPort
				+ "\nmqttPort=" + TestServerDatabase.freePort() + "\nsnmpAgent=disable\n");
		// the service log and the MQTT broker's and client's stores go to the current folder, removed after
		List<String> before = Arrays.asList(new File(".").list());
		try {
			WinRun4JNmpServerService service = new WinRun4JNmpServerService();
			int[] exitCode = { -1 };
			// serviceMain blocks until the stop request, so it runs on its own thread. The array
			// carries its exit code out of the lambda and stays -1 until it returns.
			Thread host = new Thread(() -> exitCode[0] = service.serviceMain(new String[] { "start" }));
			host.start();
			int status = 0;
			// Up to 600 tries 200 ms apart, about two minutes, until the login answers 200.
			for (int i = 0; i < 600 && status != 200; i++) {
				Thread.sleep(200);
				try {
					status = WebLoginTest.request("http://127.0.0.1:" + httpPort + "/login",
							"{\"login\":\"sysadmin\",\"password\":\"sysadmin\"}", null).getResponseCode();
				} catch (IOException e) {
					// not listening yet
				}
			}
			assertEquals(200, status);

			service.serviceRequest(AbstractService.SERVICE_CONTROL_STOP);
			// The join is bounded so a service that never stops fails the test instead of hanging
			// it.
			host.join(60000);
			assertFalse(host.isAlive());
			assertEquals(0, exitCode[0]);
			// A refused connection shows the web server has closed its port.
			assertThrows(IOException.class, () -> new Socket("127.0.0.1", httpPort).close());
		} finally {
			for (String name : new File(".").list())
				if (!before.contains(name))
					try (Stream<Path> files = Files.walk(Path.of(name))) {
						// Reverse order deletes a folder's files before the folder itself.
						files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
					}
		}
	}
}
