package com.selvevio.deviceOperationLogic;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.server.ServerSettings;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.log.NmpLogManager;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Access to SELVEVIO devices over their UDP protocol (port 1025): the G5 switches answer with
 * binary frames named by a letter (M hardware, P SNMP, T traps, G admin, ...), G6 switches and
 * MSP1000 NM3 with the sectioned discovery frame Y, the media converters with frames C0..C4.
 * A frame is requested with the two bytes {0, request code}; the reply starts with the frame id.
 * Frames are kept as received (DeviceObject's UDP data map); their fields are read and written
 * through a layout (offset, length, type per field key), a changed frame is sent back with
 * sendDeviceFrameSettings.
 * The first commit only shows the request code of the hardware/discovery request (1); the byte
 * offsets of the M frame (discovery), of the fields ConfigImportExportTool writes into M, P, T, D
 * and C, and of the Y frame's header and IP, device and user sections (discovery, IP request and
 * the G6 snapshot image). Those are the entries of REQUEST_CODES and LAYOUTS. A frame or field
 * without an entry is not requested, reads as "" and is not written (logged once per key).
 */
public class DeviceSelvevioUdpGetSetData {

	public static final int DEVICE_PORT = 1025;
	private static final int MAX_FRAME = 2048;

	/** field types of a layout */
	private enum Type { TEXT, IP, IP_REVERSED, MAC, BIT, UINT }

	private static final class Field {
		final int offset;
		final int length;
		final Type type;

		Field(int offset, int length, Type type) {
			this.offset = offset;
			this.length = length;
			this.type = type;
		}
	}

	/** request code by frame id (byte 1 of the request) */
	private static final Map<String, Integer> REQUEST_CODES = new HashMap<String, Integer>();
	/** field layouts by frame id and key; for BIT fields length is the bit number */
	private static final Map<String, Map<String, Field>> LAYOUTS = new HashMap<String, Map<String, Field>>();
	/**
	 * Frame/key pairs already warned about. The set is concurrent because the converter commands
	 * call setField on their own thread.
	 */
	private static final java.util.Set<String> REPORTED = java.util.concurrent.ConcurrentHashMap.newKeySet();

	static {
		// M and Y share request code 1: the same hardware request is answered with M by a G5
		// switch and with Y by a G6 switch or MSP1000 NM3.
		REQUEST_CODES.put("M", 1);
		REQUEST_CODES.put("Y", 1);
		Map<String, Field> m = new LinkedHashMap<String, Field>();
		m.put("ARTNO", new Field(1, 9, Type.TEXT));
		m.put("SERNO", new Field(10, 8, Type.TEXT));
		m.put("MAC", new Field(18, 6, Type.MAC));
		// The IP is stored lowest byte first, while MASK and GATE below are in network order.
		m.put("IP", new Field(24, 4, Type.IP_REVERSED));
		// UDS and NAME are the same 25 bytes: writing either one changes both.
		m.put("UDS", new Field(38, 25, Type.TEXT));
		m.put("NAME", new Field(38, 25, Type.TEXT));
		m.put("MASK", new Field(85, 4, Type.IP));
		m.put("GATE", new Field(89, 4, Type.IP));
		// A BIT field: this is bit 0 of byte 95.
		m.put("DHCP", new Field(95, 0, Type.BIT));
		m.put("ARTNOEXT", new Field(189, 21, Type.TEXT));
		// the fields ConfigImportExportTool writes into M by offset: ring numbers, monitoring
		// ports, redundant uplink IP, group name, contact, location, CLI prompt and timeout
		m.put("IEEEPRIO", new Field(63, 1, Type.UINT));
		m.put("PRIOS", new Field(98, 1, Type.UINT));
		m.put("RIN1", new Field(101, 1, Type.UINT));
		m.put("RIN2", new Field(102, 1, Type.UINT));
		m.put("MOSRC", new Field(182, 1, Type.UINT));
		m.put("MODEST", new Field(183, 1, Type.UINT));
		m.put("RCIP", new Field(185, 4, Type.IP));
		m.put("GRP", new Field(210, 26, Type.TEXT));
		m.put("CONTACT", new Field(236, 26, Type.TEXT));
		m.put("LOCATION", new Field(262, 26, Type.TEXT));
		m.put("CONSP", new Field(288, 16, Type.TEXT));
		m.put("CONST", new Field(304, 2, Type.UINT));
		m.put("IEEEPRIOEXT", new Field(314, 1, Type.UINT));
		LAYOUTS.put("M", m);
		// P: communities and the two trap destinations (IP stored lowest byte first)
		Map<String, Field> p = new LinkedHashMap<String, Field>();
		p.put("GC", new Field(1, 16, Type.TEXT));
		p.put("SC", new Field(17, 16, Type.TEXT));
		p.put("TD1", new Field(33, 4, Type.IP_REVERSED));
		p.put("TC1", new Field(37, 16, Type.TEXT));
		p.put("TD2", new Field(54, 4, Type.IP_REVERSED));
		p.put("TC2", new Field(58, 16, Type.TEXT));
		LAYOUTS.put("P", p);
		// T, D and C keep eight server entries each: alias, IP (lowest byte first), port(s)
		Map<String, Field> t = new LinkedHashMap<String, Field>();
		Map<String, Field> d = new LinkedHashMap<String, Field>();
		Map<String, Field> c = new LinkedHashMap<String, Field>();
		for (int x = 1; x <= 8; x++) {
			// For entry x of eight, entry 8 has its alias at 121, its IP at 173 and its community
			// at 305. The three blocks end at 137, 177 and 321.
			t.put("STA" + x, new Field(9 + 16 * (x - 1), 16, Type.TEXT));
			t.put("STI" + x, new Field(145 + 4 * (x - 1), 4, Type.IP_REVERSED));
			t.put("STC" + x, new Field(193 + 16 * (x - 1), 16, Type.TEXT));
			d.put("SSA" + x, new Field(9 + 16 * (x - 1), 16, Type.TEXT));
			d.put("SSI" + x, new Field(145 + 4 * (x - 1), 4, Type.IP_REVERSED));
			d.put("SSP" + x, new Field(177 + 2 * (x - 1), 2, Type.UINT));
			c.put("RSA" + x, new Field(9 + 16 * (x - 1), 16, Type.TEXT));
			c.put("RSI" + x, new Field(145 + 4 * (x - 1), 4, Type.IP_REVERSED));
			c.put("RSP_ACCESS" + x, new Field(177 + 2 * (x - 1), 2, Type.UINT));
			c.put("RSP_ACCOUNT" + x, new Field(193 + 2 * (x - 1), 2, Type.UINT));
			// RSS entries take 20 bytes each (209..368), so RST starts right after at 369. RMP
			// follows at 385, after the eight 2-byte RST entries.
			c.put("RSS" + x, new Field(209 + 20 * (x - 1), 20, Type.TEXT));
			c.put("RST" + x, new Field(369 + 2 * (x - 1), 2, Type.UINT));
		}
		c.put("RMP", new Field(385, 20, Type.TEXT));
		LAYOUTS.put("T", t);
		LAYOUTS.put("D", d);
		LAYOUTS.put("C", c);
	}

	private final DeviceObject device;
	private final int timeoutMs;
	private final int retries;
	private final Logger logger = NmpLogManager.getLogManager().getLogger(NmpLogManager.DefaultLogger.DeviceCommunication);
	/** the socket of an open session, null outside a session */
	private DatagramSocket sessionSocket = null;

	public DeviceSelvevioUdpGetSetData(DeviceObject device) {
		this(device, 2, 2);
	}

	/**
	 * @param timeoutSec seconds to wait for one reply
	 * @param retries requests sent before giving up
	 */
	public DeviceSelvevioUdpGetSetData(DeviceObject device, int timeoutSec, int retries) {
		this.device = device;
		// Values below 1 are raised to 1. The defaults (2 s, 2 requests) wait up to 4 s for a
		// frame outside a session.
		this.timeoutMs = Math.max(1, timeoutSec) * 1000;
		this.retries = Math.max(1, retries);
	}

	// ------------------------------------------------------------------ static helpers
	/** @return the value of a text of binary digits ("00101" is 5) */
	public static long bin2decimal(String binary) {
		// Surrounding blanks are ignored; an empty text or any digit other than 0 and 1 throws
		// NumberFormatException.
		return Long.parseLong(binary.trim(), 2);
	}

	/** @return the text left-padded with '0' to length x ("101", 8 gives "00000101") */
	public static String fillToX(String text, int x) {
		StringBuilder sb = new StringBuilder();
		// A text already x characters or longer is returned unchanged.
		for (int i = text.length(); i < x; i++) {
			sb.append('0');
		}
		return sb.append(text).toString();
	}

	/** @return bit bitNo (0 = least significant) of the byte */
	public static boolean getBitFromByte(byte b, int bitNo) {
		return ((b >> bitNo) & 1) == 1;
	}

	/**
	 * @param reversed true when the address is stored lowest byte first
	 * @return the dotted address of four bytes
	 */
	public static String getIpStringFromBytes(byte[] bytes, boolean reversed) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			// Needs at least four bytes. With reversed set, the bytes 10, 1, 168, 192 read as
			// 192.168.1.10.
			int b = bytes[reversed ? 3 - i : i] & 0xFF;
			sb.append(b).append(i < 3 ? "." : "");
		}
		return sb.toString();
	}

	// ------------------------------------------------------------------ G6 discovery frame Y
	/**
	 * The discovery frame of G6 switches: frame id, frame version (bit 7 marks a reply), a header
	 * of 12 bytes (version up to 4) or 52 bytes (with the salt), then sections of id, 16-bit length
	 * and data: 0 IP settings, 2 name/location/group.
	 * @return the data of the section, null when the frame has none
	 */
	public byte[] getSectionBytes(byte[] frame, int sectionId) {
		if (frame == null || frame.length < 2) {
			return null;
		}
		// Bit 7 only marks a reply, so a reply of version 5 (0x85) reads as 5 and uses the 52-byte
		// header.
		int fv = frame[1] & 127;
		int pos = fv <= 4 ? 12 : 52;
		// a received frame lies in a larger buffer: its size (header bytes pos-2, pos-1) ends it
		// (bytes 10-11 as the G6 snapshot image writes them; 50-51 behind the salt is inferred)
		int end = frame.length >= pos ? ((frame[pos - 2] & 0xFF) << 8) | (frame[pos - 1] & 0xFF) : 0;
		end = end > pos && end <= frame.length ? end : frame.length;
		while (pos + 3 <= end) {
			int id = frame[pos] & 0xFF;
			// Section lengths are big-endian. A section with id 0 and length 21 at 12 has its data
			// at 15..35, and the next section starts at 36.
			int len = ((frame[pos + 1] & 0xFF) << 8) | (frame[pos + 2] & 0xFF);
			// A section running past the end stops the search: later sections are not looked at
			// and the result is null.
			if (pos + 3 + len > end) {
				return null;
			}
			if (id == sectionId) {
				return Arrays.copyOfRange(frame, pos + 3, pos + 3 + len);
			}
			pos += 3 + len;
		}
		return null;
	}

	/**
	 * Fields of the discovery frame: FS (frame size) and TID1..TID4 (the query's bytes 2-5) of the
	 * header; MAC, DHCP, IPv4, GATE, MASK (IP section); PRJNO, ARTNO, SERNO, HWVER, FWVER (device
	 * section 1: 4-byte project number, 4 more bytes, then length-prefixed texts); NAME, LOCATION,
	 * GROUP (user section). Other keys have no known place and read as "".
	 */
	public String getDataFrom_DISCOVERY_Y_frame(String key, byte[] frame) {
		if (frame != null && frame.length >= 12) {
			// FS and TID are read from the header only when the frame has at least 12 bytes; all
			// other keys go on to the sections.
			int fsPos = (frame[1] & 127) <= 4 ? 10 : 50;
			if (key.equals("FS") && frame.length >= fsPos + 2) {
				return String.valueOf(((frame[fsPos] & 0xFF) << 8) | (frame[fsPos + 1] & 0xFF));
			}
			if (key.matches("TID[1-4]")) {
				// TID1 is byte 2 of the frame and TID4 is byte 5; the value is the signed byte,
				// -128..127.
				return String.valueOf(frame[1 + Integer.parseInt(key.substring(3))]);
			}
		}
		byte[] dev = getSectionBytes(frame, 1);
		int devIndex = key.equals("ARTNO") ? 0 : key.equals("SERNO") ? 1 : key.equals("HWVER") ? 2 : key.equals("FWVER") ? 3 : -1;
		if (dev != null && key.equals("PRJNO") && dev.length >= 4) {
			return new String(dev, 0, 4, StandardCharsets.ISO_8859_1);
		}
		if (dev != null && devIndex >= 0) {
			// The device section's texts start after the 4-byte project number and 4 further
			// bytes. Each text is one length byte followed by the text, and a length past the
			// section end is cut to what remains.
			int pos = 8;
			for (int i = 0; i <= devIndex && pos < dev.length; i++) {
				int len = dev[pos] & 0xFF;
				if (i == devIndex) {
					return new String(dev, pos + 1, Math.min(len, dev.length - pos - 1), StandardCharsets.ISO_8859_1);
				}
				pos += 1 + len;
			}
		}
		byte[] ip = getSectionBytes(frame, 0);
		// IP section layout: MAC at 2..7, DHCP byte 8, IPv4 at 9..12, gateway at 13..16, mask at
		// 17..20, all in network order. A shorter section yields none of them.
		if (ip != null && ip.length >= 21) {
			switch (key) {
			case "MAC": {
				StringBuilder sb = new StringBuilder();
				for (int i = 2; i < 8; i++) {
					sb.append(String.format("%02X", ip[i] & 0xFF)).append(i < 7 ? "-" : "");
				}
				return sb.toString();
			}
			case "DHCP": return String.valueOf(ip[8] & 0xFF);
			case "IPv4": return getIpStringFromBytes(Arrays.copyOfRange(ip, 9, 13), false);
			case "GATE": return getIpStringFromBytes(Arrays.copyOfRange(ip, 13, 17), false);
			case "MASK": return getIpStringFromBytes(Arrays.copyOfRange(ip, 17, 21), false);
			default: break;
			}
		}
		byte[] user = getSectionBytes(frame, 2);
		if (user != null) {
			int index = key.equals("NAME") ? 0 : key.equals("LOCATION") ? 1 : key.equals("GROUP") ? 2 : -1;
			int pos = 0;
			for (int i = 0; index >= 0 && i <= index && pos < user.length; i++) {
				int len = user[pos] & 0xFF;
				if (i == index) {
					return new String(user, pos + 1, Math.min(len, user.length - pos - 1), StandardCharsets.ISO_8859_1);
				}
				pos += 1 + len;
			}
		}
		// Reached by any key that no section answered, including known keys whose section is
		// missing or too short.
		reportUnknown("Y", key);
		return "";
	}

	// ------------------------------------------------------------------ field codec
	private void reportUnknown(String frameId, String key) {
		// Warns once per frame id as given and key for the life of the class, so S1 and S2 are
		// reported separately.
		if (REPORTED.add(frameId + "/" + key)) {
			logger.warning("UDP frame " + frameId + ": no layout known for field " + key);
		}
	}

	private static String layoutId(String frameId) {
		// indexed frames (S1, R2, 61, ...) share the layout of their family
		if (frameId.length() > 1 && !frameId.startsWith("C")) {
			return frameId.substring(0, 1);
		}
		return frameId;
	}

	/** @return the field of the frame as text, "" when the frame or the field is unknown */
	String getField(String frameId, String key, byte[] frame) {
		Map<String, Field> layout = LAYOUTS.get(layoutId(frameId));
		Field f = layout != null ? layout.get(key) : null;
		if (f == null) {
			reportUnknown(frameId, key);
			return "";
		}
		// A BIT field needs only its one byte, since its length holds the bit number. Other fields
		// need all their bytes, or the result is "".
		if (frame == null || frame.length < f.offset + Math.max(1, f.type == Type.BIT ? 1 : f.length)) {
			return "";
		}
		switch (f.type) {
		case TEXT: {
			int end = f.offset;
			// Text ends at the first zero byte or at the field length, whichever comes first, and
			// is then trimmed.
			while (end < f.offset + f.length && frame[end] != 0) {
				end++;
			}
			return new String(frame, f.offset, end - f.offset, StandardCharsets.ISO_8859_1).trim();
		}
		case IP: return getIpStringFromBytes(Arrays.copyOfRange(frame, f.offset, f.offset + 4), false);
		case IP_REVERSED: return getIpStringFromBytes(Arrays.copyOfRange(frame, f.offset, f.offset + 4), true);
		case MAC: {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 6; i++) {
				sb.append(String.format("%02X", frame[f.offset + i] & 0xFF)).append(i < 5 ? "-" : "");
			}
			return sb.toString();
		}
		case BIT: return getBitFromByte(frame[f.offset], f.length) ? "1" : "0";
		default: {
			// UINT fields are big-endian: the bytes 0x01 0x2C read as 300.
			long v = 0;
			for (int i = 0; i < f.length; i++) {
				v = (v << 8) | (frame[f.offset + i] & 0xFF);
			}
			return String.valueOf(v);
		}
		}
	}

	/** Writes the field into the frame (in place); unknown fields leave the frame as it is. */
	void setField(String frameId, String key, byte[] frame, String value) {
		Map<String, Field> layout = LAYOUTS.get(layoutId(frameId));
		Field f = layout != null ? layout.get(key) : null;
		if (f == null) {
			reportUnknown(frameId, key);
			return;
		}
		if (frame == null || value == null || frame.length < f.offset + Math.max(1, f.type == Type.BIT ? 1 : f.length)) {
			return;
		}
		switch (f.type) {
		case TEXT: {
			byte[] text = value.getBytes(StandardCharsets.ISO_8859_1);
			for (int i = 0; i < f.length; i++) {
				// Text is cut to the field length and the rest is padded with zero bytes. A text
				// filling the whole field has no terminating zero.
				frame[f.offset + i] = i < text.length ? text[i] : 0;
			}
			break;
		}
		case IP:
		case IP_REVERSED: {
			String[] parts = value.trim().split("\\.");
			for (int i = 0; i < 4; i++) {
				frame[f.offset + (f.type == Type.IP_REVERSED ? 3 - i : i)] = (byte) Integer.parseInt(parts[i]);
			}
			break;
		}
		case MAC: {
			String[] parts = value.trim().split("[-:]");
			for (int i = 0; i < 6; i++) {
				// MAC accepts '-' or ':' as separator and hex digits per byte; fewer than six
				// parts throws.
				frame[f.offset + i] = (byte) Integer.parseInt(parts[i], 16);
			}
			break;
		}
		case BIT:
			// Only "1" sets the bit and any other value clears it; the other bits of the byte are
			// kept.
			frame[f.offset] = (byte) (value.trim().equals("1") ? (frame[f.offset] | (1 << f.length)) : (frame[f.offset] & ~(1 << f.length)));
			break;
		default: {
			long v = Long.parseLong(value.trim());
			// Written big-endian, and bytes above the field length are dropped, so 300 in a 1-byte
			// field becomes 44.
			for (int i = f.length - 1; i >= 0; i--) {
				frame[f.offset + i] = (byte) (v & 0xFF);
				v >>= 8;
			}
		}
		}
	}

	/** @return the frame to send back to the device: a copy of the stored (changed) frame */
	byte[] createFrameToSend(String frameId, byte[] frame) {
		// A copy, so later changes to the sent array and to the stored frame do not reach each
		// other.
		return frame != null ? Arrays.copyOf(frame, frame.length) : null;
	}

	/** The W frame holds the extended VLAN table; every "W…" identifier sends the whole frame. */
	public byte[] createFrameToSend_EXT_VLAN_W(String dataIdentifier, byte[] frame) {
		return createFrameToSend("W", frame);
	}

	// ------------------------------------------------------------------ transport
	private InetAddress address() throws Exception {
		return InetAddress.getByName(device.getDeviceAddress());
	}

	private DatagramSocket openSocket(int timeout) throws Exception {
		String local = "0.0.0.0";
		try {
			if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode) {
				local = ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("deviceInterfaceAddress", "0.0.0.0");
			}
		} catch (Exception e) {
			local = "0.0.0.0";
		}
		// Port 0 lets the system pick a free local port. In server mode the socket binds to the
		// configured device interface; any failure reading that setting binds it to all
		// interfaces.
		DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName(local));
		socket.setSoTimeout(timeout);
		return socket;
	}

	/**
	 * Sends the bytes to the device and waits for a reply that starts with the expected byte
	 * (any reply when expected is -1), retrying on timeouts.
	 * @return the reply, null when none came
	 */
	private byte[] exchange(byte[] request, int expected, int timeout) {
		if (device == null) {
			return null;
		}
		DatagramSocket socket = null;
		try {
			// Inside a session the session socket and its timeout are used, and the timeout
			// argument is ignored. Otherwise a socket is opened for this exchange alone and closed
			// in the finally block.
			socket = sessionSocket != null ? sessionSocket : openSocket(timeout > 0 ? timeout : timeoutMs);
			InetAddress host = address();
			byte[] buffer = new byte[MAX_FRAME];
			for (int attempt = 0; attempt < retries; attempt++) {
				socket.send(new DatagramPacket(request, request.length, host, DEVICE_PORT));
				try {
					while (true) {
						DatagramPacket in = new DatagramPacket(buffer, buffer.length);
						socket.receive(in);
						// Datagrams from other hosts and empty ones are skipped without a new
						// send. Each receive waits the full socket timeout again, so a stream of
						// foreign packets keeps the attempt alive.
						if (!in.getAddress().equals(host) || in.getLength() == 0) {
							continue;
						}
						// A reply counts when its first byte is the frame id or the id with bit
						// 0x20 set, so 'M' (0x4D) also accepts 'm' (0x6D) and 'Y' accepts 'y'. For
						// digit ids such as '6' (0x36) the bit is already set, so both tests match
						// the same byte.
						if (expected == -1 || (buffer[0] & 0xFF) == expected || (buffer[0] & 0xFF) == (expected | 0x20)) {
							// The buffer is reused for every datagram, so the reply is copied out
							// at its received length. A datagram larger than MAX_FRAME arrives cut
							// to 2048 bytes.
							return Arrays.copyOf(buffer, in.getLength());
						}
					}
				} catch (SocketTimeoutException e) {
					// next attempt
				}
			}
		} catch (Exception e) {
			// Any failure other than a timeout ends all attempts. It is only logged at debug
			// level, and the caller gets null, the same as for no reply.
			NmpLogManager.getLogManager().debugLog(e);
		} finally {
			// The session socket is left open here; only closeSecuredSession closes it.
			if (socket != null && socket != sessionSocket) {
				socket.close();
			}
		}
		return null;
	}

	/** @return the frame read from the device, null when its request is not known or no reply came */
	byte[] requestFrame(String frameId) {
		return requestFrame(frameId, timeoutMs);
	}

	private byte[] requestFrame(String frameId, int timeout) {
		Integer code = REQUEST_CODES.get(frameId);
		if (code == null) {
			reportUnknown(frameId, "<request>");
			return null;
		}
		// The expected reply id is the first character of the frame id, so the converter frames
		// C0..C4 all wait for a reply starting with 'C' or 'c'.
		return exchange(new byte[] { 0, (byte) (int) code }, frameId.charAt(0), timeout);
	}

	/**
	 * Keeps one socket open for the following requests (a configuration session).
	 * @param timeout ms to wait for each reply, -1 for the default
	 * @param exclusive true: the session is for a change of settings
	 * @return -1 when the session is open, 1 when the socket could not be opened
	 */
	public int startSecuredSession(int timeout, boolean exclusive) {
		try {
			// Any earlier session socket is closed first, so at most one is open per instance.
			closeSecuredSession();
			sessionSocket = openSocket(timeout > 0 ? timeout : timeoutMs);
			// -1 means success here, as it does in sendDeviceFrameSettings.
			return -1;
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return 1;
		}
	}

	public void closeSecuredSession() {
		if (sessionSocket != null) {
			sessionSocket.close();
			sessionSocket = null;
		}
	}

	/**
	 * Sends a changed frame to the device, which confirms it with a reply of the same frame id.
	 * @return -1 when confirmed, 0 without a frame, 1 when the device did not answer
	 */
	public int sendDeviceFrameSettings(String frameId, byte[] frame) {
		if (frame == null || frame.length == 0) {
			return 0;
		}
		// The confirmation is matched by the frame's first byte, so a reply with the same id, or
		// the id with bit 0x20, counts.
		byte[] reply = exchange(frame, frame[0] & 0xFF, timeoutMs);
		return reply != null ? -1 : 1;
	}

	/** Sends the device's IP settings (the IP, MASK, GATE and DHCP fields of its M frame). */
	public boolean sendIpSettings(DeviceObject target) {
		return sendDeviceFrameSettings("M", target.getDeviceUdpDataSendFrame("M")) == -1;
	}

	/**
	 * Whether the program may update the switch's firmware: an exclusive (configuration) session
	 * must open and the switch must answer its hardware frame in it, as before any change of
	 * settings. The session is closed again.
	 */
	public boolean checkFirmwareUpdateRights() {
		boolean granted = false;
		// The session is closed whether or not it opened, so no socket stays open after the check.
		if (startSecuredSession(-1, true) == -1) {
			granted = requestFrame("M") != null;
		}
		closeSecuredSession();
		if (!granted) {
			logger.warning(device.getDeviceAddress() + ": no firmware update rights (no exclusive session)");
		}
		return granted;
	}

	/**
	 * Fills the SNMPv3 passwords into a copy of frame 6 before it is sent: for each user index x
	 * the entry {authentication password, privacy password} goes into UAPASS&lt;x&gt; and UPPASS&lt;x&gt;
	 * (beside UTNAME&lt;x&gt;); a null or missing password leaves its field as it is.
	 */
	public byte[] fillSNMPv3_6_frame_withAuthPrivInfo(byte[] frame, HashMap<Integer, String[]> userPass) {
		// The passwords go into a copy; the stored frame is not changed.
		byte[] filled = createFrameToSend("6", frame);
		if (filled == null || userPass == null) {
			return filled;
		}
		for (Map.Entry<Integer, String[]> entry : userPass.entrySet()) {
			String[] pass = entry.getValue();
			if (pass == null) {
				continue;
			}
			if (pass.length > 0 && pass[0] != null) {
				setField("6", "UAPASS" + entry.getKey(), filled, pass[0]);
			}
			if (pass.length > 1 && pass[1] != null) {
				setField("6", "UPPASS" + entry.getKey(), filled, pass[1]);
			}
		}
		return filled;
	}

	/** Restarts a UDP media converter (flag RESET of its admin frame C4); runs in its own thread. */
	public void resetConverter() {
		sendConverterCommand(false);
	}

	/** Resets a UDP media converter to factory defaults (flags FACTORY and RESET of frame C4); runs in its own thread. */
	public void factoryResetConverter() {
		sendConverterCommand(true);
	}

	private void sendConverterCommand(final boolean factory) {
		Map<String, Field> layout = LAYOUTS.get("C4");
		// The layout is checked before the thread starts, so nothing is sent and no event is
		// logged when the flags have no place in the frame.
		if (layout == null || !layout.containsKey("RESET") || (factory && !layout.containsKey("FACTORY"))) {
			// sending the admin frame unchanged would only rewrite the settings
			reportUnknown("C4", factory ? "FACTORY" : "RESET");
			logger.warning(device.getDeviceAddress() + ": converter " + (factory ? "factory reset" : "reset") + " not sent, frame C4 layout unknown");
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
				com.selvevio.eventManager.EventManager.getEventManager().userDeviceEvent(com.selvevio.eventManager.EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,
						al.bundle.getString(factory ? "info.txt237" : "info.txt236"), false);
				// The stored frame is preferred so the current settings are kept; only when there
				// is none is C4 read from the device.
				byte[] frame = createFrameToSend("C4", device.getDeviceUdpDataSendFrame("C4"));
				if (frame == null) {
					frame = requestFrame("C4");
				}
				if (frame == null) {
					logger.warning(device.getDeviceAddress() + ": converter admin frame C4 not available");
					return;
				}
				// FACTORY is set before RESET so that both flags go out in the same frame.
				if (factory) {
					setField("C4", "FACTORY", frame, "1");
				}
				setField("C4", "RESET", frame, "1");
				sendDeviceFrameSettings("C4", frame);
			}
		}, "Converter reset " + device.getDeviceAddress()).start();
	}

	// ------------------------------------------------------------------ device type and polling
	/** @return 100 for a G5 (or older) switch answering with M, 110 for a G6 answering with Y, else -1 */
	public int checkDeviceType(int timeout) {
		// Sends the hardware request and accepts any reply id: a G5 answers M, while a G6 or
		// MSP1000 NM3 answers Y.
		byte[] reply = exchange(new byte[] { 0, 1 }, -1, timeout > 0 ? timeout : timeoutMs);
		if (reply == null) {
			return -1;
		}
		int id = reply[0] & 0xFF;
		// Only an upper-case M counts as G5; the discovery reply is accepted as Y or y.
		if (id == 'M') {
			return DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP;
		}
		if (id == 'Y' || id == 'y') {
			return DeviceTypeAndStatus.SWITCH_SELVEVIO_XML;
		}
		return -1;
	}

	public int isTypeG5OrOlderUDP(int timeout) {
		return checkDeviceType(timeout) == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP ? DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP : -1;
	}

	/** @return 110 for a G6 switch; an MSP1000 NM3 (LMMP device answering Y) keeps its type */
	public int isTypeG6OrMSP1000NM3(int timeout) {
		if (checkDeviceType(timeout) != DeviceTypeAndStatus.SWITCH_SELVEVIO_XML) {
			return -1;
		}
		// The request cannot tell the two apart, so an LMMP device keeps its stored type.
		return device.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE ? DeviceTypeAndStatus.LMMP_DEVICE : DeviceTypeAndStatus.SWITCH_SELVEVIO_XML;
	}

	/** @return the converter type when the hardware frame C0 answers, else -1 */
	public int isTypeMediaConverter(int timeout) {
		byte[] c0 = requestFrame("C0", timeout > 0 ? timeout : timeoutMs);
		return c0 != null ? device.getDeviceType() : -1;
	}

	private HashMap<String, byte[]> requestFrames(String... frameIds) {
		HashMap<String, byte[]> frames = new HashMap<String, byte[]>();
		SelvevioUdpFunctionMap functions = SelvevioUdpFunctionMap.getSelvevioUdpFunctionMapInstance();
		String model = null;
		for (String id : frameIds) {
			// Frames are filtered only after M has given the model, so M must stay first. Frames
			// marked unsupported for a model are no longer requested.
			if (model != null && !functions.isFunctionSupported(model, id)) {
				continue;
			}
			byte[] frame = requestFrame(id);
			if (frame != null) {
				frames.put(id, frame);
				// The ARTNO of the M frame names the model in the support table.
				if (id.equals("M")) {
					model = getField("M", "ARTNO", frame);
				}
			}
			// Support is recorded only for frames with a request code, so a frame that cannot be
			// requested is never marked unsupported for lack of a reply.
			if (model != null && REQUEST_CODES.containsKey(id)) {
				functions.setFunctionSupported(model, id, frame != null);
			}
		}
		return frames;
	}

	/** Polls the frames of a G5 switch. */
	public HashMap<String, byte[]> getDataFromSwitch() {
		return requestFrames("M", "P", "T", "G", "D", "L", "W", "H", "C", "A", "U", "B", "V", "J", "K", "X", "6", "7", "4");
	}

	/** Polls the discovery frame of a G6 switch or MSP1000 NM3. */
	public HashMap<String, byte[]> getDataFromG6Device() {
		return requestFrames("Y");
	}

	/** Polls the frames of a UDP media converter. */
	public HashMap<String, byte[]> getDataFromConverter() {
		return requestFrames("C0", "C1", "C2", "C3", "C4");
	}

	/** @return CDP neighbour entry j of the switch */
	public byte[] getCdpSwitchEntryInfo(int j) {
		return requestFrame("I" + j);
	}

	public String getDataFrom_SNMP_P_frame(String key, byte[] frame) {
		return getField("P", key, frame);
	}

	public void setDataTo_SNMP_P_frame(String key, byte[] frame, String value) {
		setField("P", key, frame, value);
	}

	public byte[] createFrameToSend_SNMP_P(byte[] frame) {
		return createFrameToSend("P", frame);
	}

	public String getDataFrom_TRAP_T_frame(String key, byte[] frame) {
		return getField("T", key, frame);
	}

	public void setDataTo_TRAP_T_frame(String key, byte[] frame, String value) {
		setField("T", key, frame, value);
	}

	public byte[] createFrameToSend_TRAP_T(byte[] frame) {
		return createFrameToSend("T", frame);
	}

	public String getDataFrom_ADMIN_G_frame(String key, byte[] frame) {
		return getField("G", key, frame);
	}

	public void setDataTo_ADMIN_G_frame(String key, byte[] frame, String value) {
		setField("G", key, frame, value);
	}

	public byte[] createFrameToSend_ADMIN_G(byte[] frame) {
		return createFrameToSend("G", frame);
	}

	public String getDataFrom_SYSLOG_D_frame(String key, byte[] frame) {
		return getField("D", key, frame);
	}

	public void setDataTo_SYSLOG_D_frame(String key, byte[] frame, String value) {
		setField("D", key, frame, value);
	}

	public byte[] createFrameToSend_SYSLOG_D(byte[] frame) {
		return createFrameToSend("D", frame);
	}

	public String getDataFrom_ENHANCED_SWITCH_L_frame(String key, byte[] frame) {
		return getField("L", key, frame);
	}

	public void setDataTo_ENHANCED_SWITCH_L_frame(String key, byte[] frame, String value) {
		setField("L", key, frame, value);
	}

	public byte[] createFrameToSend_ENHANCED_SWITCH_L(byte[] frame) {
		return createFrameToSend("L", frame);
	}

	public String getDataFrom_EXT_VLAN_W_frame(String key, byte[] frame) {
		return getField("W", key, frame);
	}

	public void setDataTo_EXT_VLAN_W_frame(String key, byte[] frame, String value) {
		setField("W", key, frame, value);
	}

	public String getDataFrom_CDP_H_frame(String key, byte[] frame) {
		return getField("H", key, frame);
	}

	public void setDataTo_CDP_H_frame(String key, byte[] frame, String value) {
		setField("H", key, frame, value);
	}

	public byte[] createFrameToSend_CDP_H(byte[] frame) {
		return createFrameToSend("H", frame);
	}

	public String getDataFrom_RADIUS_C_frame(String key, byte[] frame) {
		return getField("C", key, frame);
	}

	public void setDataTo_RADIUS_C_frame(String key, byte[] frame, String value) {
		setField("C", key, frame, value);
	}

	public byte[] createFrameToSend_RADIUS_C(byte[] frame) {
		return createFrameToSend("C", frame);
	}

	public String getDataFrom_AUTHENTICATION_A_frame(String key, byte[] frame) {
		return getField("A", key, frame);
	}

	public void setDataTo_AUTHENTICATION_A_frame(String key, byte[] frame, String value) {
		setField("A", key, frame, value);
	}

	public byte[] createFrameToSend_AUTHENTICATION_A(byte[] frame) {
		return createFrameToSend("A", frame);
	}

	public String getDataFrom_ENHANCED_PORT_U_frame(String key, byte[] frame) {
		return getField("U", key, frame);
	}

	public void setDataTo_ENHANCED_PORT_U_frame(String key, byte[] frame, String value) {
		setField("U", key, frame, value);
	}

	public byte[] createFrameToSend_ENHANCED_PORT_U(byte[] frame) {
		return createFrameToSend("U", frame);
	}

	public String getDataFrom_RSTP_B_frame(String key, byte[] frame) {
		return getField("B", key, frame);
	}

	public void setDataTo_RSTP_B_frame(String key, byte[] frame, String value) {
		setField("B", key, frame, value);
	}

	public byte[] createFrameToSend_RSTP_B(byte[] frame) {
		return createFrameToSend("B", frame);
	}

	public String getDataFrom_VLAN_V_frame(String key, byte[] frame) {
		return getField("V", key, frame);
	}

	public void setDataTo_VLAN_V_frame(String key, byte[] frame, String value) {
		setField("V", key, frame, value);
	}

	public byte[] createFrameToSend_VLAN_V(byte[] frame) {
		return createFrameToSend("V", frame);
	}

	public String getDataFrom_HARDWARE_M_frame(String key, byte[] frame) {
		return getField("M", key, frame);
	}

	public void setDataTo_HARDWARE_M_frame(String key, byte[] frame, String value) {
		setField("M", key, frame, value);
	}

	public byte[] createFrameToSend_HARDWARE_M(byte[] frame) {
		return createFrameToSend("M", frame);
	}

	public String getDataFrom_IGMP_J_frame(String key, byte[] frame) {
		return getField("J", key, frame);
	}

	public void setDataTo_IGMP_J_frame(String key, byte[] frame, String value) {
		setField("J", key, frame, value);
	}

	public byte[] createFrameToSend_IGMP_J(byte[] frame) {
		return createFrameToSend("J", frame);
	}

	public String getDataFrom_IGMP_K_frame(String key, byte[] frame) {
		return getField("K", key, frame);
	}

	public String getDataFrom_RTC_X_frame(String key, byte[] frame) {
		return getField("X", key, frame);
	}

	public void setDataTo_RTC_X_frame(String key, byte[] frame, String value) {
		setField("X", key, frame, value);
	}

	public byte[] createFrameToSend_RTC_X(byte[] frame) {
		return createFrameToSend("X", frame);
	}

	public String getDataFrom_SNMPv3_6_frame(String key, byte[] frame) {
		return getField("6", key, frame);
	}

	public void setDataTo_SNMPv3_6_frame(String key, byte[] frame, String value) {
		setField("6", key, frame, value);
	}

	public byte[] createFrameToSend_SNMPv3_6(byte[] frame) {
		return createFrameToSend("6", frame);
	}

	public String getDataFrom_SfpInfo_4_frame(String key, byte[] frame) {
		return getField("4", key, frame);
	}

	public void setDataTo_SfpInfo_4_frame(String key, byte[] frame, String value) {
		setField("4", key, frame, value);
	}

	public String getDataFrom_IPv6_7_frame(String key, byte[] frame) {
		return getField("7", key, frame);
	}

	public void setDataTo_IPv6_7_frame(String key, byte[] frame, String value) {
		setField("7", key, frame, value);
	}

	public byte[] createFrameToSend_IPv6_7(byte[] frame) {
		return createFrameToSend("7", frame);
	}

	public String getDataFrom_CONV_HARDWARE_C0_frame(String key, byte[] frame) {
		return getField("C0", key, frame);
	}

	public void setDataTo_CONV_HARDWARE_C0_frame(String key, byte[] frame, String value) {
		setField("C0", key, frame, value);
	}

	public byte[] createFrameToSend_CONV_HARDWARE_C0(byte[] frame) {
		return createFrameToSend("C0", frame);
	}

	public String getDataFrom_CONV_CHANNEL_C1_frame(String key, byte[] frame) {
		return getField("C1", key, frame);
	}

	public void setDataTo_CONV_CHANNEL_C1_frame(String key, byte[] frame, String value) {
		setField("C1", key, frame, value);
	}

	public String getDataFrom_CONV_SNMP_C2_frame(String key, byte[] frame) {
		return getField("C2", key, frame);
	}

	public void setDataTo_CONV_SNMP_C2_frame(String key, byte[] frame, String value) {
		setField("C2", key, frame, value);
	}

	public byte[] createFrameToSend_CONV_SNMP_C2(byte[] frame) {
		return createFrameToSend("C2", frame);
	}

	public String getDataFrom_CONV_SYSLOG_C3_frame(String key, byte[] frame) {
		return getField("C3", key, frame);
	}

	public void setDataTo_CONV_SYSLOG_C3_frame(String key, byte[] frame, String value) {
		setField("C3", key, frame, value);
	}

	public byte[] createFrameToSend_CONV_SYSLOG_C3(byte[] frame) {
		return createFrameToSend("C3", frame);
	}

	public String getDataFrom_CONV_ADMIN_C4_frame(String key, byte[] frame) {
		return getField("C4", key, frame);
	}

	public void setDataTo_CONV_ADMIN_C4_frame(String key, byte[] frame, String value) {
		setField("C4", key, frame, value);
	}

	public byte[] createFrameToSend_CONV_ADMIN_C4(byte[] frame) {
		return createFrameToSend("C4", frame);
	}

	public String getDataFrom_CDP_ENTRY_I_frame(String key, byte[] frame) {
		return getField("I", key, frame);
	}

	public String getDataFrom_MAC_TABLE_ENTRY_N_frame(String key, byte[] frame) {
		return getField("N", key, frame);
	}

	public String getDataFrom_PORT_STATS_Sx_frame(String key, byte[] frame) {
		return getField("S", key, frame);
	}

	public String getDataFrom_AUTHENTICATION_STATUS_Rx_frame(String key, byte[] frame) {
		return getField("R", key, frame);
	}

	public byte[] getHardwareSwitchInfo() {
		return requestFrame("M");
	}

	public byte[] getSnmpSwitchInfo() {
		return requestFrame("P");
	}

	public byte[] getTrapSwitchInfo() {
		return requestFrame("T");
	}

	public byte[] getSnmpv3Info() {
		return requestFrame("6");
	}

	public byte[] getAuthenticationSwitchInfo() {
		return requestFrame("A");
	}

	public byte[] getVlanSwitchInfo() {
		return requestFrame("V");
	}

	public byte[] getRadiusSwitchInfo() {
		return requestFrame("C");
	}

	public byte[] getSyslogSwitchInfo() {
		return requestFrame("D");
	}

	public byte[] getAdminSwitchInfo() {
		return requestFrame("G");
	}

	public byte[] getEnhancedPortSwitchInfo() {
		return requestFrame("U");
	}

	public byte[] getRstpSwitchInfo() {
		return requestFrame("B");
	}

	public byte[] getIgmpSwitchInfo() {
		return requestFrame("J");
	}

	public byte[] getCdpSettingsInfo() {
		return requestFrame("H");
	}

	public byte[] getRtcSwitchInfo() {
		return requestFrame("X");
	}

	public byte[] getHardwareConverterInfo() {
		return requestFrame("C0");
	}
}
