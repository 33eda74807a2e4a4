package com.selvevio.deviceOperationLogic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.selvevio.deviceDataBeans.DeviceObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class DeviceSelvevioUdpGetSetDataTest {

	private final DeviceSelvevioUdpGetSetData udp = new DeviceSelvevioUdpGetSetData(null);

	@Test
	void g6DiscoveryFrameIsReadSectionBySection() {
		// a version 3 reply laid out as ApplicationLogic.createG6DeviceImageFromSnapshot builds one:
		// 12-byte header, IP section 0, device section 1, user section 2, credentials, checksum
		byte[] ip = new byte[22];
		ip[0] = 4;
		ip[1] = 1;
		System.arraycopy(new byte[] { 0, 0x60, (byte) 0xA7, 0x12, 0x34, 0x56 }, 0, ip, 2, 6);
		ip[8] = 1;
		System.arraycopy(new byte[] { (byte) 192, (byte) 168, 0, 10, (byte) 192, (byte) 168, 0, 1, (byte) 255, (byte) 255, (byte) 255, 0 }, 0, ip, 9, 12);
		byte[] dev = "53354398\u0005MS650\u000812345678\u00031.3\u0005G6.12".getBytes(StandardCharsets.ISO_8859_1);
		byte[] user = "\u0004sw-1\u0005hall1\u0001A".getBytes(StandardCharsets.ISO_8859_1);
		int size = 12 + 3 + ip.length + 3 + dev.length + 3 + user.length + 3 + 16 + 16;
		// the listener hands over its whole receive buffer, the frame size in the header ends it
		byte[] frame = new byte[1024];
		frame[0] = 0x59;
		frame[1] = (byte) 0x83;
		System.arraycopy(new byte[] { (byte) -89, 0, 5, (byte) -4 }, 0, frame, 2, 4);
		frame[10] = (byte) (size >> 8);
		frame[11] = (byte) size;
		int pos = 12;
		pos = section(frame, pos, 0, ip);
		pos = section(frame, pos, 1, dev);
		pos = section(frame, pos, 2, user);
		pos = section(frame, pos, 3, new byte[16]);
		frame[pos + 2] = 13; // a checksum that reads like a section header ending at the frame size
		// stale bytes in the buffer behind the frame
		frame[pos + 16] = 4;
		frame[pos + 17] = 0;
		frame[pos + 18] = 1;

		// UdpDatagramOperations parses FS and TID1..4 with Integer.parseInt
		assertEquals(String.valueOf(size), udp.getDataFrom_DISCOVERY_Y_frame("FS", frame));
		assertEquals("-89", udp.getDataFrom_DISCOVERY_Y_frame("TID1", frame));
		assertEquals("-4", udp.getDataFrom_DISCOVERY_Y_frame("TID4", frame));
		assertEquals("00-60-A7-12-34-56", udp.getDataFrom_DISCOVERY_Y_frame("MAC", frame));
		assertEquals("1", udp.getDataFrom_DISCOVERY_Y_frame("DHCP", frame));
		assertEquals("192.168.0.10", udp.getDataFrom_DISCOVERY_Y_frame("IPv4", frame));
		assertEquals("192.168.0.1", udp.getDataFrom_DISCOVERY_Y_frame("GATE", frame));
		assertEquals("255.255.255.0", udp.getDataFrom_DISCOVERY_Y_frame("MASK", frame));
		assertEquals("5335", udp.getDataFrom_DISCOVERY_Y_frame("PRJNO", frame));
		assertEquals("MS650", udp.getDataFrom_DISCOVERY_Y_frame("ARTNO", frame));
		assertEquals("12345678", udp.getDataFrom_DISCOVERY_Y_frame("SERNO", frame));
		assertEquals("1.3", udp.getDataFrom_DISCOVERY_Y_frame("HWVER", frame));
		assertEquals("G6.12", udp.getDataFrom_DISCOVERY_Y_frame("FWVER", frame));
		assertEquals("sw-1", udp.getDataFrom_DISCOVERY_Y_frame("NAME", frame));
		assertEquals("hall1", udp.getDataFrom_DISCOVERY_Y_frame("LOCATION", frame));
		assertEquals("A", udp.getDataFrom_DISCOVERY_Y_frame("GROUP", frame));
		// the IP section handed back by sendG6IpRequest is the section's data alone
		assertEquals(ip.length, udp.getSectionBytes(frame, 0).length);
		assertNull(udp.getSectionBytes(frame, 4));
	}

	private static int section(byte[] frame, int pos, int id, byte[] data) {
		frame[pos] = (byte) id;
		frame[pos + 1] = (byte) (data.length >> 8);
		frame[pos + 2] = (byte) data.length;
		System.arraycopy(data, 0, frame, pos + 3, data.length);
		return pos + 3 + data.length;
	}

	@Test
	void g5HardwareFrameFieldsAreWrittenInPlaceForTheNextSend() {
		// the G5 discovery reply M: the IP is stored lowest byte first, mask and gateway in order
		byte[] m = new byte[320];
		m[0] = 'M';
		m[24] = 10; m[25] = 1; m[26] = (byte) 168; m[27] = (byte) 192;
		assertEquals("192.168.1.10", udp.getDataFrom_HARDWARE_M_frame("IP", m));

		udp.setDataTo_HARDWARE_M_frame("IP", m, "10.0.0.7");
		udp.setDataTo_HARDWARE_M_frame("UDS", m, "switch-a");
		udp.setDataTo_HARDWARE_M_frame("DHCP", m, "1");
		udp.setDataTo_HARDWARE_M_frame("MASK", m, "255.255.0.0");
		byte[] sent = udp.createFrameToSend_HARDWARE_M(m);
		assertEquals(7, sent[24]);
		assertEquals("10.0.0.7", udp.getDataFrom_HARDWARE_M_frame("IP", sent));
		assertEquals("switch-a", udp.getDataFrom_HARDWARE_M_frame("NAME", sent));
		assertEquals("1", udp.getDataFrom_HARDWARE_M_frame("DHCP", sent));
		assertEquals("255.255.0.0", udp.getDataFrom_HARDWARE_M_frame("MASK", sent));
		// the CLI timeout is 16 bits, high byte first, as ConfigImportExportTool writes it
		udp.setDataTo_HARDWARE_M_frame("CONST", m, "300");
		assertEquals(1, m[304]);
		assertEquals(44, m[305]);
		assertEquals("300", udp.getDataFrom_HARDWARE_M_frame("CONST", m));
		// a field whose place is not known reads empty and leaves the frame unchanged
		udp.setDataTo_SNMP_P_frame("COMMUNITY", sent, "public");
		assertEquals("", udp.getDataFrom_SNMP_P_frame("COMMUNITY", sent));
	}

	@Test
	void snmpSettingsWrittenIntoFramePAreSentToTheSwitch() throws Exception {
		// a fake G5 switch on a loopback address confirms the frame it receives with the same frame
		InetAddress switchAddress = InetAddress.getByName("127.0.0.21");
		try (DatagramSocket fakeSwitch = new DatagramSocket(DeviceSelvevioUdpGetSetData.DEVICE_PORT, switchAddress)) {
			fakeSwitch.setSoTimeout(5000);
			DeviceObject device = new DeviceObject("127.0.0.21", "public", "private", 1, 1, "", "", "", "", false, 60);
			byte[] p = new byte[80];
			p[0] = 'P';
			HashMap<String, byte[]> frames = new HashMap<String, byte[]>();
			frames.put("P", p);
			device.setDeviceUdpDataMap(frames);
			// as the SNMP panel of the switch master configuration editor sets them
			device.setDeviceUdpData("P", "GC", "ro-comm");
			device.setDeviceUdpData("P", "TD1", "127.0.0.9");
			device.setDeviceUdpData("P", "TC2", "traps");
			assertEquals("ro-comm", device.getUdpData("P", "GC"));
			assertEquals("127.0.0.9", device.getUdpData("P", "TD1"));

			CompletableFuture<byte[]> received = CompletableFuture.supplyAsync(() -> {
				try {
					DatagramPacket in = new DatagramPacket(new byte[2048], 2048);
					fakeSwitch.receive(in);
					byte[] frame = Arrays.copyOf(in.getData(), in.getLength());
					fakeSwitch.send(new DatagramPacket(frame, frame.length, in.getSocketAddress()));
					return frame;
				} catch (Exception e) {
					return null;
				}
			});
			int status = new DeviceSelvevioUdpGetSetData(device, 2, 1).sendDeviceFrameSettings("P", device.getDeviceUdpDataSendFrame("P"));
			byte[] frame = received.get(10, TimeUnit.SECONDS);

			assertEquals(-1, status);
			assertEquals(80, frame.length);
			assertEquals("ro-comm", new String(frame, 1, 7, StandardCharsets.ISO_8859_1));
			assertEquals(0, frame[8]);
			// the trap destination is stored lowest byte first, its community at 58
			assertEquals(9, frame[33]);
			assertEquals(127, frame[36]);
			assertEquals("traps", new String(frame, 58, 5, StandardCharsets.ISO_8859_1));
		}
	}
}
