/*
 * Starts the server's FTP service on a free port with one user and password, and checks that a
 * login with another password is refused. It then uploads a file with FtpsOperations, as the
 * client's firmware updates do, and compares it byte for byte with the copy the server keeps under
 * FTP in the temporary folder.
 */
package com.selvevio.client_server.server.launcher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.network.FtpsOperations;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FtpTest {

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
	void clientUploadsAFirmwareFileIntoTheServersFtpFolder() throws Exception {
		int port;
		// The OS picks a free port, which is released again so the FTP server can bind it.
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		Ftp ftp = Ftp.ftpServerInstance();
		ftp.setFtpIpAddress("127.0.0.1");
		ftp.setFtpPort(port);
		ftp.setFtpUser("msserverftp");
		ftp.setFtpPass("ftp-secret");
		assertTrue(ftp.startFtpServer());
		try {
			Path firmware = serverFolder.resolve("fw.bin");
			Files.write(firmware, "firmware image".getBytes(StandardCharsets.US_ASCII));

			FtpsOperations wrong = new FtpsOperations(true);
			// A wrong password makes the login fail; the connection is still closed afterwards.
			assertFalse(wrong.connectAndLogin("127.0.0.1", port, "msserverftp", "other"));
			wrong.disconnect();

			// as the client's firmware update procedures upload
			FtpsOperations client = new FtpsOperations(true);
			assertTrue(client.connectAndLogin("127.0.0.1", port, "msserverftp", "ftp-secret"));
			// Passive mode and binary transfer type, so the bytes arrive unchanged.
			client.setPassiveMode(true);
			client.binary();
			OutputStream out = client.storeFileStream("update.bin");
			assertTrue(client.uploadFile(firmware.toString(), out, null));
			client.logout();
			client.disconnect();

			// The file is stored under the remote name update.bin, not under the local name
			// fw.bin.
			assertArrayEquals(Files.readAllBytes(firmware), Files.readAllBytes(serverFolder.resolve("FTP/update.bin")));
		} finally {
			ftp.stopFtpServer();
		}
	}
}
