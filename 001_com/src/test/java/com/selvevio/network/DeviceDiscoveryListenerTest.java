package com.selvevio.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.beans.ServerDeviceDiscoveryBean;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The server's IP request listener (which the server starts) hands a G6 switch's answer to a MAC
 * discovery on to the web sockets and to the discovery a client runs on the server
 * (ServerDeviceDiscoveryBean).
 */
class DeviceDiscoveryListenerTest {

	@TempDir
	static Path serverFolder;

	@Test
	void answerOfAG6SwitchReachesTheServerDiscovery() throws Exception {
		ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		al.nmpServerMode = true;
		al.setStaticAppPath(serverFolder.toString());
		al.setAppDataPath(serverFolder.toString());
		ServerDeviceDiscoveryBean otherClient = new ServerDeviceDiscoveryBean();
		otherClient.deviceDiscovery(false, false, false, false, false, false);
		ServerDeviceDiscoveryBean discovery = new ServerDeviceDiscoveryBean();
		// a client's discovery that starts no search of its own takes what the listener hands on,
		// also after another client's discovery that started before it has finished
		discovery.deviceDiscovery(false, false, false, false, false, false);
		otherClient.finishDiscoveryProcedure();
		InetAddress server = InetAddress.getByName("127.0.0.1");
		try (DatagramSocket fakeSwitch = new DatagramSocket(0, server)) {
			assertTrue(new UdpDatagramOperations().startSwitchIpRequestThread(null));
			// a G6 switch's version 3 answer, laid out as ApplicationLogic.createG6DeviceImageFromSnapshot
			// builds one: header, IP section 0, device section 1, user section 2, credentials, MD5
			byte[] ip = new byte[22];
			ip[0] = 4;
			ip[1] = 1;
			System.arraycopy(new byte[] { 0, 0x60, (byte) 0xA7, 1, 2, 3 }, 0, ip, 2, 6);
			System.arraycopy(new byte[] { 10, 1, 2, 3, 10, 1, 2, 1, (byte) 255, (byte) 255, (byte) 255, 0 }, 0, ip, 9, 12);
			byte[] dev = "53354398\u0005MS650\u000812345678\u00031.3\u0005G6.12".getBytes(StandardCharsets.ISO_8859_1);
			byte[] user = "\u000bhall-switch\u0000\u0000".getBytes(StandardCharsets.ISO_8859_1);
			ByteArrayOutputStream frame = new ByteArrayOutputStream();
			int size = 12 + 3 + ip.length + 3 + dev.length + 3 + user.length + 3 + 16 + 16;
			frame.write(new byte[] { 0x59, (byte) 0x83, 1, 2, 3, 4, 0, 0, 0, 0, (byte) (size >> 8), (byte) size });
			byte[][] sections = { ip, dev, user, new byte[16] };
			for (int id = 0; id < sections.length; id++) {
				frame.write(id);
				frame.write(new byte[] { (byte) (sections[id].length >> 8), (byte) sections[id].length });
				frame.write(sections[id]);
			}
			frame.write(MessageDigest.getInstance("MD5").digest(frame.toByteArray()));
			byte[] answer = frame.toByteArray();
			fakeSwitch.send(new DatagramPacket(answer, answer.length, server, 8340));

			// each call answers a copy of what has been collected so far, as a client's remote call gets it
			HashMap<String[], byte[]> results = discovery.getDiscoveryResults();
			for (int i = 0; i < 50 && results.isEmpty(); i++) {
				Thread.sleep(100);
				results = discovery.getDiscoveryResults();
			}
			assertEquals(1, results.size());
			String[] row = results.keySet().iterator().next();
			assertEquals("0", row[0]);
			assertEquals("10.1.2.3", row[1]);
			assertEquals("255.255.255.0", row[2]);
			assertEquals("10.1.2.1", row[3]);
			assertEquals("hall-switch", row[4]);
			assertEquals("00-60-A7-01-02-03", row[5]);
			assertEquals("MS650", row[6]);
			assertEquals("12345678", row[7]);
			assertEquals("1", row[8]);
			assertEquals("4", row[11]);
			assertEquals(0x59, results.get(row)[0]);
		} finally {
			UdpDatagramOperations.closeDiscoverySockets();
			discovery.finishDiscoveryProcedure();
		}
	}
}
