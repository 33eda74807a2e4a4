package com.selvevio.lmmpProcessor.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static com.selvevio.lmmpProcessor.SlipFrames.readSlip;
import static com.selvevio.lmmpProcessor.SlipFrames.writeSlip;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.lmmpProcessor.Lmmp;
import com.selvevio.lmmpProcessor.LmmpCodes;
import com.selvevio.lmmpProcessor.LmmpMsg;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The server's LMMP port (4003): a desktop client's frames (0x08, the chassis address, the LMMP
 * message, as LmmpProcessor writes them in client mode) reach the chassis the server talks to on
 * its port 5555, and the chassis' answers go back to that client. The test plays the client and
 * the chassis on 127.0.0.1.
 */
class LmmpNmpServerTest {

	/** the client's header for the chassis 127.0.0.1 */
	private static final int[] TO_CHASSIS = { 0x08, 127, 0, 0, 1 };

	@Test
	void aClientsMessageReachesTheChassisRestampedAndTheChassisAnswerReachesTheClient() throws Exception {
		ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		// ApplicationLogic is shared by all tests, so the mode is saved here and restored in
		// finally.
		boolean serverMode = al.nmpServerMode;
		al.nmpServerMode = true;
		Map<String, DeviceObject> devices = DevicesList.getDevicesListInstance().getLogicTree().getDevicesList();
		// The chassis goes into the shared device list and is removed again in finally.
		devices.put("127.0.0.1", new DeviceObject("127.0.0.1", "public", "private", 1, 1, "", "", "", "", false, 60));
		LmmpNmpServer server = LmmpNmpServer.getLmmpNmpServer();
		try (ServerSocket chassis = new ServerSocket(5555, 1, InetAddress.getLoopbackAddress())) {
			chassis.setSoTimeout(5000);
			server.start();
			// The test is skipped, not failed, when port 4003 is taken.
			assumeTrue(server.isRunning(), "TCP port 4003 cannot be bound here");
			try (Socket client = new Socket(InetAddress.getLoopbackAddress(), 4003)) {
				client.setSoTimeout(5000);
				// registration, then a time message as LmmpProcessor.discoverNode builds it, from a
				// client whose clock is wrong
				writeSlip(client.getOutputStream(), TO_CHASSIS, new int[0]);
				LmmpMsg time = new LmmpMsg(65535, 255);
				time.prepareTimeMessage(true, false);
				// The year is set to zero, so the year check below can only pass if the server
				// stamped its own clock.
				time.setBCDValueAt(11, 0);
				// The header and checksum are rebuilt after the change, so the client's frame is
				// itself consistent.
				time.setStandardHeader();
				time.appendChecksum();
				writeSlip(client.getOutputStream(), TO_CHASSIS, time.getMsg());

				try (Socket link = chassis.accept()) {
					link.setSoTimeout(5000);
					int[] frame = readSlip(link.getInputStream());
					LmmpMsg forwarded = new LmmpMsg();
					forwarded.setMsg(frame, frame.length);
					assertEquals(8, forwarded.getMessageType());
					assertEquals(65535, forwarded.getDestinationNodeId());
					// Equal length means the 5-byte client header was stripped and nothing was
					// added.
					assertEquals(time.getMsgLength(), frame.length);
					// stamped with the server's clock, under a checksum that covers it
					assertTrue(forwarded.getYearAt(11) >= 2024);
					int sum = 0;
					for (int i = 0; i < frame.length - 1; i++) {
						sum += frame[i];
					}
					assertEquals(sum & 0xFF, frame[frame.length - 1]);

					// a configuration page of module 7/1/3 (front) to this side, with bytes that need escaping
					LmmpMsg page = new LmmpMsg(LmmpMsg.NMP_NODE_ID, 0);
					page.setMessageType(16, 0, false);
					// Data bytes equal to END and ESC force escaping on both links.
					page.setBit8At(0, LmmpCodes.SLIP_END);
					page.setBit8At(1, LmmpCodes.SLIP_ESC);
					page.setDataFieldLength(78);
					page.setStandardHeader(7, (1 << 5) | (3 << 1) | 1);
					page.appendChecksum();
					writeSlip(link.getOutputStream(), new int[0], page.getMsg());
					// The client receives the page bytes alone, with no address header in front.
					assertArrayEquals(page.getMsg(), readSlip(client.getInputStream()));
				}
			}
		} finally {
			// Cleanup runs even on skip or failure, because the server, the Lmmp singleton, the
			// device list and the flag are all shared.
			server.stop();
			Lmmp.lmmpInstance().destroyLmmp();
			devices.remove("127.0.0.1");
			al.nmpServerMode = serverMode;
		}
	}

	@Test
	void aClientThatGoesAwayIsDroppedAndItsThreadEnds() throws Exception {
		LmmpNmpServer server = LmmpNmpServer.getLmmpNmpServer();
		try {
			server.start();
			assumeTrue(server.isRunning(), "TCP port 4003 cannot be bound here");
			String name;
			try (Socket client = new Socket(InetAddress.getLoopbackAddress(), 4003)) {
				// The server names each client's thread after the client's port, as the server
				// sees it.
				name = "LmmpNmpServer_client_" + client.getLocalPort();
				for (int i = 0; i < 50 && !alive(name); i++) {
					Thread.sleep(100);
				}
				assertTrue(alive(name));
			}
			// After the close, the thread is given up to 5 s to end.
			for (int i = 0; i < 50 && alive(name); i++) {
				Thread.sleep(100);
			}
			assertFalse(alive(name), "the client's thread still reads its closed connection");
		} finally {
			server.stop();
		}
	}

	private static boolean alive(String threadName) {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals(threadName) && t.isAlive()) {
				return true;
			}
		}
		return false;
	}
}
