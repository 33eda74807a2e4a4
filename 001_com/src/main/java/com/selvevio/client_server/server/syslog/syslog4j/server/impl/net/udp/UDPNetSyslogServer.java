/*
 * Runs as the server thread: run() initialises every handler, binds the socket to the configured
 * host and port, then loops receiving datagrams. Each datagram is parsed into a SyslogServerEvent
 * and passed to each handler with the sender's address. shutdown() runs on another thread: it sets
 * the flag and closes the socket, which unblocks receive and ends the loop, and then destroys the
 * handlers. The two threads share only the socket and the flag.
 */
package com.selvevio.client_server.server.syslog.syslog4j.server.impl.net.udp;

import com.selvevio.client_server.server.syslog.syslog4j.server.SyslogServerConfigIF;
import com.selvevio.client_server.server.syslog.syslog4j.server.SyslogServerIF;
import com.selvevio.client_server.server.syslog.syslog4j.server.SyslogServerSessionlessEventHandlerIF;
import com.selvevio.client_server.server.syslog.syslog4j.server.impl.event.SyslogServerEvent;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;

/**
 * Syslog server on a UDP socket: each datagram is one message, handed to every event handler of
 * the configuration.
 */
public class UDPNetSyslogServer implements SyslogServerIF {

	/** Largest datagram read; longer messages are cut */
	private static final int RECEIVE_BUFFER_SIZE = 65535;

	private final String protocol;
	private final SyslogServerConfigIF config;
	/**
	 * Volatile because shutdown() reads and closes the socket on a different thread from run().
	 */
	private volatile DatagramSocket socket = null;
	private volatile boolean shutdown = false;

	public UDPNetSyslogServer(String protocol, SyslogServerConfigIF config) {
		this.protocol = protocol;
		this.config = config;
	}

	@Override
	public String getProtocol() {
		return protocol;
	}

	@Override
	public SyslogServerConfigIF getConfig() {
		return config;
	}

	@Override
	public void run() {
		for (SyslogServerSessionlessEventHandlerIF handler : config.getEventHandlers()) {
			handler.initialize(this);
		}
		try {
			socket = new DatagramSocket(new InetSocketAddress(config.getHost(), config.getPort()));
		} catch (SocketException e) {
			// A failed bind, such as a port already in use, goes to every handler with no sender
			// address, and run ends without receiving.
			for (SyslogServerSessionlessEventHandlerIF handler : config.getEventHandlers()) {
				handler.exception(this, null, e);
			}
			return;
		}
		// shutdown may have come while the socket was being opened
		if (shutdown) {
			socket.close();
			return;
		}
		byte[] buffer = new byte[RECEIVE_BUFFER_SIZE];
		while (!shutdown) {
			// A new packet on each pass resets its length to the whole buffer, since receive
			// shrinks the length to the size of the last datagram.
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				socket.receive(packet);
			} catch (Exception e) {
				// closing the socket in shutdown() ends a blocked receive with an exception
				if (!shutdown) {
					for (SyslogServerSessionlessEventHandlerIF handler : config.getEventHandlers()) {
						handler.exception(this, null, e);
					}
				}
				if (socket.isClosed()) {
					break;
				}
				continue;
			}
			SyslogServerEvent event = new SyslogServerEvent(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
			for (SyslogServerSessionlessEventHandlerIF handler : config.getEventHandlers()) {
				// A handler that throws is told through its exception method, and the remaining
				// handlers still get the event.
				try {
					handler.event(this, packet.getSocketAddress(), event);
				} catch (Exception e) {
					handler.exception(this, packet.getSocketAddress(), e);
				}
			}
		}
	}

	@Override
	public void shutdown() {
		// Set before closing, so the receive exception that the close causes is not reported to
		// the handlers.
		shutdown = true;
		if (socket != null) {
			socket.close();
		}
		for (SyslogServerSessionlessEventHandlerIF handler : config.getEventHandlers()) {
			handler.destroy(this);
		}
	}
}
