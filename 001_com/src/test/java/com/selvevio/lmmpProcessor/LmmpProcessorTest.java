/*
 * Plays an LMMP chassis on a loopback server socket and checks how messages travel between it and
 * a device. A configuration page sent as a SLIP frame is stored in the device under node, unit,
 * slot and type. A write built from that page goes back to the same module, with the source set to
 * this side and a new checksum. Other tests check that a receiver thread ends when its peer
 * closes, that a module's pages survive a backup to file and a reload, and that a firmware file of
 * S-records is accepted. Each test ends with destroyLmmp so that the shared Lmmp instance is torn
 * down before the next one.
 */
package com.selvevio.lmmpProcessor;

import static com.selvevio.lmmpProcessor.SlipFrames.readSlip;
import static com.selvevio.lmmpProcessor.SlipFrames.writeSlip;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvevio.device.teraMileChassis.LmmpConfigurationManager;
import com.selvevio.device.teraMileChassis.LmmpConfigurator;
import com.selvevio.device.teraMileChassis.LmmpSoftwareManager;
import com.selvevio.deviceDataBeans.DeviceObject;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LmmpProcessorTest {

	/** module byte of the front module in slot 3 of unit 1 */
	private static final int MODULE = (1 << 5) | (3 << 1) | 1;

	/** a configuration page (type 16) as module 7/1/3 sends it to this side */
	private static LmmpMsg configReply(int type) {
		// The reply is addressed to this side, and its standard header names node 7 and module
		// byte 39 (32 + 6 + 1) as sender, which the device files under 7/1/3. Bytes 0 and 8 are
		// markers for the later checks.
		LmmpMsg reply = new LmmpMsg(LmmpMsg.NMP_NODE_ID, 0);
		reply.setMessageType(type, 0, false);
		reply.setBit8At(0, 0xC2);
		reply.setBit8At(8, 0x80);
		reply.setDataFieldLength(78);
		reply.setStandardHeader(7, MODULE);
		reply.appendChecksum();
		return reply;
	}

	@Test
	void aModuleReplyIsStoredAndATabsWriteBuiltFromItGoesBackToThatModule() throws Exception {
		// the chassis: LmmpProcessor connects to port 5555 of the device address
		try (ServerSocket chassis = new ServerSocket(5555, 1, InetAddress.getLoopbackAddress())) {
			// Both timeouts turn a processor that never connects or never sends into a failure
			// after 5 seconds instead of a hang.
			chassis.setSoTimeout(5000);
			DeviceObject device = new DeviceObject("127.0.0.1", "public", "private", 1, 1, "", "", "", "", false, 60);
			try {
				LmmpProcessor processor = Lmmp.lmmpInstance().getLmmpProcessor(device);
				assertNotNull(processor);
				try (Socket link = chassis.accept()) {
					link.setSoTimeout(5000);
					writeSlip(link.getOutputStream(), configReply(16).getMsg());
					// The received frame is stored asynchronously, so the test polls up to 50
					// times at 100 ms for it to appear in the device.
					for (int i = 0; i < 50 && !device.isLmmpFrameAvailable(7, 1, 3, 16); i++) {
						Thread.sleep(100);
					}
					LmmpMsg stored = device.getTeraMileDeviceData(7, 1, 3, 16);
					assertNotNull(stored);

					// as a module's config tab applies its settings (CXGP_OFX10.Tab_Config)
					LmmpConfigurator configurator = new LmmpConfigurator(null, processor, 7, 1, 3, 87, device, false);
					// The configurator gets node 7, unit 1 and slot 3. It must derive the same
					// node and slot ids that the stored page came from.
					assertTrue(stored.isMessageFrom(configurator.destinationNodeId, configurator.destinationSlotId));
					LmmpMsg write = new LmmpMsg(configurator.destinationNodeId, configurator.destinationSlotId);
					write.setMessageType(16, 0, false);
					// The stored page's bytes are loaded into the write and only byte 0 is changed
					// afterwards, so byte 8 must still read 0x80 in what the chassis receives.
					write.setMsg(stored.getMsg(), stored.getMsg().length);
					write.setBit8At(0, 0xC3);
					write.setDataFieldLength(78);
					configurator.sendLmmpMessage(write);

					// readSlip waits for one SLIP frame, and the socket timeout bounds that wait.
					int[] frame = readSlip(link.getInputStream());
					LmmpMsg sent = new LmmpMsg();
					sent.setMsg(frame, frame.length);
					assertEquals(7, sent.getDestinationNodeId());
					assertEquals(MODULE, sent.getDestinationModuleId());
					assertEquals(LmmpMsg.NMP_NODE_ID, sent.getSourceNodeId());
					assertEquals(16, sent.getMessageType());
					assertEquals(0xC3, sent.getBit8At(0));
					assertEquals(0x80, sent.getBit8At(8));
					// The checksum must match the changed byte 0, so it has to be recomputed after
					// the edit.
					int sum = 0;
					for (int i = 0; i < frame.length - 1; i++) {
						sum += frame[i];
					}
					assertEquals(sum & 0xFF, frame[frame.length - 1]);
				}
			} finally {
				Lmmp.lmmpInstance().destroyLmmp();
			}
		}
	}

	@Test
	void aReceiverEndsWhenItsPeerClosesTheConnection() throws Exception {
		try (ServerSocket chassis = new ServerSocket(5555, 1, InetAddress.getLoopbackAddress())) {
			chassis.setSoTimeout(5000);
			DeviceObject device = new DeviceObject("127.0.0.1", "public", "private", 1, 1, "", "", "", "", false, 60);
			try {
				LmmpProcessor processor = Lmmp.lmmpInstance().getLmmpProcessor(device);
				assertNotNull(processor);
				try (Socket link = chassis.accept();
						ServerSocket peer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
						Socket socket = new Socket(InetAddress.getLoopbackAddress(), peer.getLocalPort())) {
					// This receiver reads from a second connection whose far end is accepted and
					// closed at once. That must make the receiver thread end within three seconds.
					LmmpNetReceiver receiver = new LmmpNetReceiver(processor, socket);
					receiver.start();
					peer.accept().close();
					receiver.join(3000);
					assertFalse(receiver.isAlive());
				}
			} finally {
				Lmmp.lmmpInstance().destroyLmmp();
			}
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	void aModuleConfigurationBackupIsWrittenToItsFileAndReadBack(@TempDir Path folder) throws Exception {
		DeviceObject device = new DeviceObject("127.0.0.2", "public", "private", 1, 1, "", "", "", "", false, 60);
		// Pages of types 16 and 18 are added straight to the device's module data.
		device.addTeraMileModuleData(configReply(16));
		device.addTeraMileModuleData(configReply(18));
		HashMap<String, HashMap<Integer, LmmpMsg>> map;
		try {
			new LmmpConfigurationManager(device, folder.toString(), "msp.cfg").backupConfiguration(7, 1, 3, false);
			// A second manager on the same folder and file name reads the backup, so the result
			// comes from the file and not from the first object.
			map = new LmmpConfigurationManager(device, folder.toString(), "msp.cfg").getConfigurationMap();
		} finally {
			Lmmp.lmmpInstance().destroyLmmp();
		}
		assertNotNull(map);
		// Saved pages are keyed first by "node:unit:slot" and then by message type.
		LmmpMsg saved = map.get("7:1:3").get(16);
		assertEquals(0x80, saved.getBit8At(8));
		assertTrue(saved.isMessageFrom(7, MODULE));
	}

	@Test
	void aFirmwareFileOfValidSRecordsIsRead(@TempDir Path folder) throws Exception {
		Path file = folder.resolve("fw.s19");
		// The file holds a header record, one data record and an end record. readFirmwareFile is
		// private, so it is called through reflection with setAccessible.
		Files.write(file, List.of("S00F000068656C6C6F202020202000003C",
				"S11CD5176BB0EFB65F5293A2F22BDCEDACC9F5E9D0E52F65A4A3000C4C6E1C529A", "S9030000FC"));
		Method read = LmmpSoftwareManager.class.getDeclaredMethod("readFirmwareFile", String.class);
		read.setAccessible(true);
		assertTrue((Boolean) read.invoke(new LmmpSoftwareManager(null, 7, 3), file.toString()));
	}
}
