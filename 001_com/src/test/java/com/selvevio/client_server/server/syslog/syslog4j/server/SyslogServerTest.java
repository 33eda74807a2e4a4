/*
 * Starts a threaded UDP syslog server on a free loopback port, with a handler that hands each
 * event to a queue, then sends one datagram and checks how the server parsed it. The server is
 * destroyed in the finally block so its thread and socket don't outlive the test.
 */
package com.selvevio.client_server.server.syslog.syslog4j.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.selvevio.client_server.server.syslog.syslog4j.server.impl.net.udp.UDPNetSyslogServerConfig;
import com.selvevio.client_server.server.syslog.syslog4j.util.SyslogUtility;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class SyslogServerTest {

	@Test
	void udpMessageReachesTheHandlerParsed() throws Exception {
		int port;
		// Binding port 0 lets the system pick a free port; the probe is closed right away so the
		// server can bind the same number.
		try (DatagramSocket probe = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			port = probe.getLocalPort();
		}
		// Capacity one is enough: offer returns false instead of blocking when the queue is full,
		// so repeated datagrams never stall the handler.
		BlockingQueue<SyslogServerEventIF> received = new ArrayBlockingQueue<>(1);
		UDPNetSyslogServerConfig config = new UDPNetSyslogServerConfig();
		config.setHost("127.0.0.1");
		config.setPort(port);
		config.addEventHandler(new SyslogServerSessionlessEventHandlerIF() {
			private static final long serialVersionUID = 1L;

			public void initialize(SyslogServerIF syslogServer) {
			}

			public void event(SyslogServerIF syslogServer, SocketAddress socketAddress, SyslogServerEventIF event) {
				received.offer(event);
			}

			public void exception(SyslogServerIF syslogServer, SocketAddress socketAddress, Exception exception) {
			}

			public void destroy(SyslogServerIF syslogServer) {
			}
		});
		SyslogServerIF server = SyslogServer.createThreadedInstance("udp", config);
		try (DatagramSocket sender = new DatagramSocket()) {
			byte[] data = "<34>Oct 11 22:14:15 mymachine su: 'su root' failed".getBytes(StandardCharsets.UTF_8);
			SyslogServerEventIF event = null;
			// the server thread may not have bound its socket yet: send until it answers
			for (int i = 0; i < 50 && event == null; i++) {
				sender.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), port));
				event = received.poll(100, TimeUnit.MILLISECONDS);
			}
			assertNotNull(event);
			// The priority 34 splits as facility 34 / 8 = 4 and level 34 % 8 = 2; the timestamp
			// and host are stripped from the message text.
			assertEquals(4, event.getFacility());
			assertEquals(2, event.getLevel());
			assertEquals("su: 'su root' failed", event.getMessage());
			// getFacilityString expects the facility shifted left by three, as it appears in the
			// priority, so facility 4 is passed as 32.
			assertEquals("auth", SyslogUtility.getFacilityString(event.getFacility() * 8));
		} finally {
			SyslogServer.destroyInstance(server);
		}
	}
}
