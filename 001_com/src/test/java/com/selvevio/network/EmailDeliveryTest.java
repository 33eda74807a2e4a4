/*
 * Runs a one-session SMTP server on a free loopback port in a daemon thread and points the
 * application's SMTP settings at it. It configures two event types, only one of which carries the
 * e-mail flag, and raises one event of each. Stopping the delivery timer sends the queued mail,
 * and the test then checks the lines the server received. The configuration map and the event
 * manager are shared singletons, so these settings persist for later code in the same JVM.
 */
package com.selvevio.network;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.eventManager.EventManager;
import com.selvevio.eventManager.EventRecipient_EmailRecipient;
import com.selvevio.eventManager.EventsConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * An event whose configuration asks for e-mail goes from the event manager through the e-mail
 * recipient and EmailDelivery to an SMTP server on this machine, with the SMTP settings the
 * settings dialog stores.
 */
class EmailDeliveryTest {

	@Test
	void eventsWithTheEmailFlagAreMailedToTheConfiguredRecipient() throws Exception {
		// Port 0 picks a free port and the backlog is 1, since only one session is expected.
		// Closing the socket at the end of the try also ends any accept() still waiting.
		try (ServerSocket smtp = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			HashMap<String, String> cfg = ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData();
			cfg.put("smtpAddr", "127.0.0.1");
			cfg.put("smtpPort", "" + smtp.getLocalPort());
			// Encryption and authentication are set to 0 because serve speaks plain text only.
			cfg.put("smtpEncrypt", "0");
			cfg.put("smtpAuthReq", "0");
			cfg.put("smtpMail", "nmp@example.org");
			cfg.put("smtpRec1", "ops@example.org");
			cfg.put("smtpRec2", "");
			cfg.put("smtpRec3", "");
			// The FutureTask lets the test wait for serve's result with a timeout. An IOException
			// from serve comes back from get() wrapped in an ExecutionException.
			FutureTask<List<String>> session = new FutureTask<List<String>>(() -> serve(smtp));
			Thread server = new Thread(session);
			// A daemon thread cannot keep the JVM alive if the session never ends.
			server.setDaemon(true);
			server.start();

			EventManager em = EventManager.getEventManager();
			new EventRecipient_EmailRecipient(EventManager.EVENT_RECIPIENT_EMAIL_ID).register();
			// A configuration value is the sum of the relevance and severity ids. Type 1 has no
			// e-mail flag, so its event must not be mailed; the assertFalse below checks this.
			em.setEventConfiguration(1, EventsConfig.Relevance.INFO.getId() + EventsConfig.Severity.INFO.getId());
			em.setEventConfiguration(2, EventsConfig.Relevance.NEGATIVE.getId() + EventsConfig.Severity.ERROR.getId()
					+ EventsConfig.NOTIFY_EMAIL_ENABLED);
			em.systemEvent(1, "not for mail");
			em.systemEvent(2, "disk full");
			// at shutdown the queued notifications are sent
			EmailDelivery.getEmailDelivery(true).stopEmailDeliveryTimer();

			// serve returns after QUIT or when the client closes the connection. A stalled client
			// makes serve fail on its 20 s read timeout, before this 30 s wait runs out.
			List<String> lines = session.get(30, TimeUnit.SECONDS);
			String all = String.join("\n", lines);
			// Upper-casing the line and removing spaces accepts both "MAIL FROM:<...>" and "mail
			// from: <...>".
			assertTrue(lines.stream().anyMatch(l -> l.toUpperCase().replace(" ", "").startsWith("MAILFROM:<NMP@EXAMPLE.ORG>")), all);
			assertTrue(lines.stream().anyMatch(l -> l.toUpperCase().replace(" ", "").startsWith("RCPTTO:<OPS@EXAMPLE.ORG>")), all);
			assertTrue(all.contains("disk full"), all);
			assertFalse(all.contains("not for mail"), all);
		}
	}

	/** A minimal SMTP server for one session; returns the lines the client sent. */
	private static List<String> serve(ServerSocket smtp) throws IOException {
		List<String> lines = new ArrayList<String>();
		try (Socket s = smtp.accept()) {
			s.setSoTimeout(20000);
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
			Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.US_ASCII);
			reply(out, "220 test ESMTP");
			// While data is true, lines are message body and get no reply until the lone "." that
			// ends it. Body lines are still recorded, so the event text can be found in them.
			boolean data = false;
			String line;
			while ((line = in.readLine()) != null) {
				lines.add(line);
				if (data) {
					if (line.equals(".")) {
						data = false;
						reply(out, "250 queued");
					}
				} else if (line.toUpperCase().startsWith("DATA")) {
					data = true;
					reply(out, "354 go on");
				} else if (line.toUpperCase().startsWith("QUIT")) {
					reply(out, "221 bye");
					break;
				} else {
					// Every other command, such as EHLO, MAIL or RCPT, gets "250 ok", which is
					// enough for a client that does not use TLS or AUTH.
					reply(out, "250 ok");
				}
			}
		}
		return lines;
	}

	private static void reply(Writer out, String line) throws IOException {
		// SMTP replies end in CRLF. The flush makes sure the client sees each reply before it
		// sends its next command.
		out.write(line + "\r\n");
		out.flush();
	}
}
