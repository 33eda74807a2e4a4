package com.selvevio.client_server.server.fias.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.server.ServerSettings;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FiasClientTest {

	@TempDir
	static Path serverFolder;

	@BeforeAll
	static void useTemporaryServerFolder() {
		ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		al.nmpServerMode = true;
		al.setStaticAppPath(serverFolder.toString());
		al.setAppDataPath(serverFolder.toString());
	}

	@Test
	void clientConnectsToThePmsOfTheSettingsAndAnswersLinkStartWithLinkDescription() throws Exception {
		try (ServerSocket pms = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			pms.setSoTimeout(10000);
			Properties settings = new Properties();
			settings.setProperty("fiasServerName", "127.0.0.1");
			settings.setProperty("fiasServerPort", String.valueOf(pms.getLocalPort()));
			assertTrue(ServerSettings.getServerSettingsInstance().setProperties(settings));

			FiasClientManager manager = FiasClientManager.getFiasClientManager();
			assertTrue(manager.startFiasClient());
			try (Socket link = pms.accept()) {
				link.setSoTimeout(10000);
				assertTrue(manager.isConnected());
				OutputStream out = link.getOutputStream();
				out.write("\u0002LS|DA261212|TI120000|\u0003".getBytes(StandardCharsets.US_ASCII));
				out.flush();
				String record = readRecord(link.getInputStream());
				assertTrue(record.startsWith("LD|"), record);
			} finally {
				manager.stopFiasClient();
			}
		}
	}

	/** One record between STX and ETX. */
	private static String readRecord(InputStream in) throws Exception {
		int b;
		while ((b = in.read()) != 0x02) {
			if (b < 0)
				return "";
		}
		ByteArrayOutputStream record = new ByteArrayOutputStream();
		while ((b = in.read()) != 0x03 && b >= 0)
			record.write(b);
		return record.toString(StandardCharsets.US_ASCII.name());
	}
}
