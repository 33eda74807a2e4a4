package com.selvevio.device.teraMileChassis.utilities;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.applicationLogic.IpRequestDisplayerInterface;
import com.selvevio.client_server.beans.ServerDeviceDiscoveryBean;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.client_server.server.ServerSettings;
import com.selvevio.log.NmpLogManager;
import com.selvevio.network.UdpDatagramOperations;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.HashMap;

/**
 * IP discovery and IP assignment of MSP 1000 platforms with the program's UDP frames. MSP 1000
 * frames start with 00 00 00 F7; that is how the discovery window (DeviceDiscovery) tells them
 * from the eMpire frames (0x59, 04 F2 D7 5C), and such a row offers only the IP address.
 * <p>
 * What the tree does not give, and is taken here as an assumption to check against the
 * device's documentation: the frames use the discovery port of the other UDP frames (1025); the
 * request is the bare header; an IP assignment is the header, the platform's MAC (6 bytes) and
 * the new IPv4 address (4 bytes), broadcast so that a platform with an unreachable address gets
 * it. The answer is only taken as "an MSP 1000 is at the sender's address": its MAC is read from
 * the host's neighbour table (the platform resolved this host's address before answering), not
 * from the answer's bytes.
 */
public class Msp1000IpOperations {

	/** first bytes of every MSP 1000 frame */
	private static final byte[] HEADER = { 0x00, 0x00, 0x00, (byte) 0xF7 };
	/** discovery port of the program's UDP frames (UdpDatagramOperations) */
	private static final int UDP_PORT = 1025;
	/**
	 * The limited broadcast is not forwarded by routers, so only platforms on the local segment
	 * are reached.
	 */
	private static final String BROADCAST = "255.255.255.255";
	/** article shown for the platform, as the configuration backups store it */
	private static final String ARTICLE = "MSP 1000";
	private static final int DISCOVERY_TIMEOUT_MS = 12000;
	private static final int CONFIRM_TIMEOUT_MS = 5000;

	/**
	 * Broadcasts the discovery request and collects the answers until 12 s pass without one.
	 * Each platform found becomes an IP request row: on the server it goes to the running server
	 * discovery, standalone to the displayer (may be null: results are only returned).
	 * @return IP address of each platform found, with {name, article number}
	 */
	public HashMap<String, String[]> autoDiscovery(Object displayer) {
		HashMap<String, String[]> results = new HashMap<String, String[]>();
		DatagramSocket socket = null;
		try {
			socket = openSocket();
			// The timeout applies to each receive. Every datagram, even one that is not an MSP
			// 1000 frame, restarts the 12 s.
			socket.setSoTimeout(DISCOVERY_TIMEOUT_MS);
			socket.send(new DatagramPacket(HEADER, HEADER.length, InetAddress.getByName(BROADCAST), UDP_PORT));
			// The buffer is reused for every receive, so each accepted frame is copied before the
			// next receive.
			byte[] buforIn = new byte[1024];
			while (true) {
				DatagramPacket in = new DatagramPacket(buforIn, buforIn.length);
				socket.receive(in);
				if (!isMsp1000Frame(in.getData(), in.getLength())) {
					continue;
				}
				byte[] frame = Arrays.copyOf(in.getData(), in.getLength());
				String address = in.getAddress().getHostAddress();
				// Results are keyed by address; a second answer from the same address replaces the
				// entry.
				results.put(address, new String[] { "", ARTICLE });
				String[] tab = new String[13];
				Arrays.fill(tab, "");
				tab[0] = "0";
				tab[1] = address;
				String mac = macOf(address);
				// Without a neighbour entry the row is keyed "MSP1000_<address>", which
				// sendIpConfiguration rejects as a MAC.
				tab[5] = mac != null ? mac : "MSP1000_" + address;
				tab[6] = ARTICLE;
				ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
				// In server mode rows go only to a running server discovery. In client mode no row
				// is shown, and the results are only returned.
				if (al.nmpServerMode && ServerDeviceDiscoveryBean.serverDeviceDiscovery != null) {
					ServerDeviceDiscoveryBean.serverDeviceDiscovery.addDiscoveredDeviceEntry(frame, tab);
				} else if (!al.nmpServerMode && !al.nmpClientMode && displayer != null) {
					((IpRequestDisplayerInterface) displayer).displayIpRequest(tab, frame, false);
				}
			}
		} catch (SocketTimeoutException e) {
			// discovery time is over
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
		return results;
	}

	/**
	 * Sends the new IP address to the platform with the given MAC.
	 * A client hands it to the server (ServerDevice), whose interface reaches the devices.
	 * @return true when an MSP 1000 answers from the new address within 5 s; false when the MAC
	 *         is not known (row keyed by its address only), nothing answered or sending failed
	 */
	public boolean sendIpConfiguration(String ipAddress, String macAddress) {
		// The MAC must be six dash-separated hex pairs, e.g. "00-1A-2B-3C-4D-5E".
		if (ipAddress == null || macAddress == null || !macAddress.matches("([0-9A-Fa-f]{2}-){5}[0-9A-Fa-f]{2}")) {
			return false;
		}
		// A client opens no socket of its own; the server sends the frame and reports the outcome.
		if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode) {
			return ClientCommands.getClientCommands().getRemoteDevice().sendNewMsp1000PlatformIpConfiguration(ipAddress, macAddress);
		}
		DatagramSocket socket = null;
		try {
			InetAddress newAddress = InetAddress.getByName(ipAddress);
			// The frame is 14 bytes: header at 0-3, MAC at 4-9, new IPv4 address at 10-13.
			byte[] out = new byte[HEADER.length + 10];
			System.arraycopy(HEADER, 0, out, 0, HEADER.length);
			System.arraycopy(UdpDatagramOperations.getBytesFromMac(macAddress), 0, out, HEADER.length, 6);
			System.arraycopy(newAddress.getAddress(), 0, out, HEADER.length + 6, 4);
			socket = openSocket();
			socket.setSoTimeout(CONFIRM_TIMEOUT_MS);
			socket.send(new DatagramPacket(out, out.length, InetAddress.getByName(BROADCAST), UDP_PORT));
			byte[] buforIn = new byte[1024];
			// The deadline stops taking new frames after 5 s in all. A receive begun just before
			// it may still wait its own 5 s.
			long end = System.currentTimeMillis() + CONFIRM_TIMEOUT_MS;
			while (System.currentTimeMillis() < end) {
				DatagramPacket in = new DatagramPacket(buforIn, buforIn.length);
				socket.receive(in);
				// Only an MSP 1000 frame from the new address confirms; answers from any other
				// address are skipped.
				if (isMsp1000Frame(in.getData(), in.getLength()) && in.getAddress().equals(newAddress)) {
					return true;
				}
			}
		} catch (SocketTimeoutException e) {
			// no confirmation
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
		return false;
	}

	static boolean isMsp1000Frame(byte[] data, int length) {
		// Anything shorter than the 4-byte header is rejected. Bytes after the header are not
		// checked.
		if (data == null || length < HEADER.length) {
			return false;
		}
		for (int i = 0; i < HEADER.length; i++) {
			if (data[i] != HEADER[i]) {
				return false;
			}
		}
		return true;
	}

	/** A socket on the interface the devices are reached through (as the other UDP discoveries). */
	private static DatagramSocket openSocket() throws Exception {
		String interfaceAddress;
		if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode) {
			interfaceAddress = ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("deviceInterfaceAddress", "0.0.0.0");
		} else {
			interfaceAddress = ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData().get("defSnmpTrapInterface");
		}
		// Port 0 lets the system pick a free local port. A missing setting falls back to the
		// wildcard address.
		DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName(interfaceAddress != null ? interfaceAddress : "0.0.0.0"));
		socket.setBroadcast(true);
		return socket;
	}

	/** @return the MAC ("AA-BB-..") the host's neighbour table holds for the address, else null */
	private static String macOf(String ipAddress) {
		// /proc/net/arp exists only on Linux. Elsewhere the read fails and no MAC is found.
		try (BufferedReader r = new BufferedReader(new FileReader("/proc/net/arp"))) {
			String line;
			while ((line = r.readLine()) != null) {
				String[] f = line.trim().split("\\s+");
				// Column 4 is the hardware address. The header line never matches an address, and
				// all-zero entries are incomplete ones.
				if (f.length >= 4 && f[0].equals(ipAddress) && f[3].matches("([0-9a-fA-F]{2}:){5}[0-9a-fA-F]{2}")
						&& !f[3].equals("00:00:00:00:00:00")) {
					// For example, "00:1a:2b:3c:4d:5e" becomes "00-1A-2B-3C-4D-5E", the form
					// sendIpConfiguration accepts.
					return f[3].toUpperCase().replace(':', '-');
				}
			}
		} catch (Exception e) {
			// no neighbour table on this system
		}
		return null;
	}
}
