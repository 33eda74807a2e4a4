package com.selvevio.network;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import org.apache.commons.net.tftp.TFTP;
import org.apache.commons.net.tftp.TFTPClient;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The firmware sender (TftpClient, as the switch update procedures use it) against the program's
 * TFTP server on this machine (port 69, as devices expect it), and a device fetching the file back.
 */
class TftpTransferTest {

	@Test
	void firmwareIsStoredAndServedUnchangedAndResultCodesAreTheUpdateMessagesKeys(@TempDir Path dir) throws Exception {
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		// Binding the port and releasing it at once shows whether the server can get port 69,
		// which often needs privileges; if it can't, the test is skipped rather than failed.
		try (DatagramSocket probe = new DatagramSocket(69, loopback)) {
		} catch (SocketException e) {
			assumeTrue(false, "UDP port 69 on 127.0.0.1 cannot be bound here");
		}
		File tftpDir = dir.resolve("FTP").toFile();
		tftpDir.mkdirs();
		File firmware = dir.resolve("fw.bin").toFile();
		// two full blocks: the transfer must end with an empty block
		byte[] data = new byte[1024];
		// A fixed seed gives the same payload on every run, so a failure can be repeated.
		new Random(7).nextBytes(data);
		Files.write(firmware.toPath(), data);

		TFTPServer server = new TFTPServer(tftpDir, tftpDir, loopback, TFTPServer.ServerMode.GET_AND_PUT, false);
		try {
			// 0 is the success code; the numbered codes below are the failure ones.
			assertEquals(0, new TftpClient("127.0.0.1", firmware.getPath()).sendFile());
			assertArrayEquals(data, Files.readAllBytes(new File(tftpDir, "fw.bin").toPath()));

			TFTPClient device = new TFTPClient();
			ByteArrayOutputStream fetched = new ByteArrayOutputStream();
			device.open();
			try {
				// Binary mode so the bytes come back exactly as stored, with no line-ending
				// conversion.
				device.receiveFile("fw.bin", TFTP.BINARY_MODE, fetched, loopback);
			} finally {
				device.close();
			}
			assertArrayEquals(data, fetched.toByteArray());

			// "Error: I/O exception occurred while sending file.": the server keeps the stored file
			assertEquals(4, new TftpClient("127.0.0.1", firmware.getPath()).sendFile());
			// "Error: could not open local file for reading."
			assertEquals(2, new TftpClient("127.0.0.1", dir.resolve("missing.bin").toString()).sendFile());
		} finally {
			// Shut down in finally so port 69 is free again for later tests.
			server.shutdown();
		}
	}
}
