package com.selvevio.deviceOperationLogic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class DeviceSelvevioUdpGetSetDataTest {

	private final DeviceSelvevioUdpGetSetData udp = new DeviceSelvevioUdpGetSetData(null);

	@Test
	void g6DiscoveryFrameIsReadSectionBySection() {
		// version 3 frame: 12-byte header, IP section 0, an unrelated section 1, user section 2
		byte[] ip = new byte[21];
		ip[8] = 1;
		System.arraycopy(new byte[] { (byte) 192, (byte) 168, 0, 10, (byte) 192, (byte) 168, 0, 1, (byte) 255, (byte) 255, (byte) 255, 0 }, 0, ip, 9, 12);
		byte[] user = "\u0004sw-1\u0005hall1\u0001A".getBytes(StandardCharsets.ISO_8859_1);
		byte[] frame = new byte[12 + 3 + ip.length + 3 + 2 + 3 + user.length];
		frame[0] = 0x79;
		frame[1] = (byte) 0x83;
		int pos = 12;
		pos = section(frame, pos, 0, ip);
		pos = section(frame, pos, 1, new byte[] { 7, 7 });
		section(frame, pos, 2, user);

		assertEquals("1", udp.getDataFrom_DISCOVERY_Y_frame("DHCP", frame));
		assertEquals("192.168.0.10", udp.getDataFrom_DISCOVERY_Y_frame("IPv4", frame));
		assertEquals("192.168.0.1", udp.getDataFrom_DISCOVERY_Y_frame("GATE", frame));
		assertEquals("255.255.255.0", udp.getDataFrom_DISCOVERY_Y_frame("MASK", frame));
		assertEquals("sw-1", udp.getDataFrom_DISCOVERY_Y_frame("NAME", frame));
		assertEquals("hall1", udp.getDataFrom_DISCOVERY_Y_frame("LOCATION", frame));
		assertEquals("A", udp.getDataFrom_DISCOVERY_Y_frame("GROUP", frame));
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
		byte[] m = new byte[256];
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
		// a field whose place is not known reads empty and leaves the frame unchanged
		udp.setDataTo_SNMP_P_frame("COMMUNITY", sent, "public");
		assertEquals("", udp.getDataFrom_SNMP_P_frame("COMMUNITY", sent));
	}
}
