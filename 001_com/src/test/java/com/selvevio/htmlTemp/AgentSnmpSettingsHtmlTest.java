/*
 * Serves a fake agent SNMP page with the JDK HTTP server, opens the program's HTML-based settings
 * window for it, and plays a user who edits the text field and presses Apply. It then checks the
 * form body the agent received. The window runs on its own thread with its own event loop, so a
 * display timer finds the new shell, fills it and clicks Apply. Meanwhile the main thread keeps
 * dispatching events until the window thread ends or a deadline passes. The labels collected from
 * the window show which table cells became widgets.
 */
package com.selvevio.htmlTemp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

class AgentSnmpSettingsHtmlTest {

	/** an agent's SNMP page: the form tag names its method before its action, the table opens with a header row */
	private static final String PAGE = "<html><body>"
			+ "<form method=\"post\" action=\"snmp.cgi\">"
			+ "<strong>SNMP</strong><table>"
			+ "<tr><th>Setting</th><th>Value</th></tr>"
			+ "<tr><td>Read community</td><td><input type=\"text\" name=\"rcomm\" value=\"public\" maxlength=\"16\"></td></tr>"
			+ "<tr><td>Traps</td><td><input type=\"checkbox\" name=\"trapen\" checked></td></tr>"
			+ "</table>"
			+ "<strong>Password</strong><table><tr><td>Password</td><td><input type=\"password\" name=\"passwd\"></td></tr></table>"
			+ "<input type=\"submit\" value=\"Apply\"></form></body></html>";

	@Test
	void appliedAgentPageIsPostedToItsFormActionWithThePassword() throws Exception {
		final AtomicReference<String> posted = new AtomicReference<String>();
		// Port 0 picks a free port, which goes into the device address as host:port so the window
		// fetches the page from this server.
		HttpServer agent = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		agent.createContext("/snmp.html", ex -> answer(ex, PAGE));
		agent.createContext("/snmp.cgi", ex -> {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			// The body is recorded only after the reply is sent, so the timer closes the window
			// only once the program has its response.
			answer(ex, "<html></html>"); // no outcome word: the program shows no dialog
			posted.set(body);
		});
		agent.start();
		final Display display = Display.getDefault();
		final Shell parent = new Shell(display);
		final List<String> labels = new ArrayList<String>();
		try {
			DeviceObject device = new DeviceObject("127.0.0.1:" + agent.getAddress().getPort(), "public", "private", 1, 1,
					"admin", "secret", "", "", false, 60);
			Thread window = new AgentSnmpSettingsHtml(parent, display, device);
			// The Apply button is found by its text in the application's resource bundle, so the
			// test follows whatever language that bundle provides.
			final String apply = ApplicationLogic.getApplicationLogicInstance().bundle.getString("global.buttonApply");
			// The user gets 20 seconds to act, and the main loop below waits 5 seconds more for
			// the window thread to end.
			final long deadline = System.currentTimeMillis() + 20000;
			// the settings window runs its own event loop; this plays the user inside it
			display.timerExec(100, new Runnable() {
				Shell settings;

				public void run() {
					// Until the settings shell is found, each tick searches the parent's child
					// shells for one that holds a Group. The labels and the text field are read
					// from that Group.
					if (settings == null) {
						for (Shell s : parent.getShells()) {
							for (Control c : s.getChildren()) {
								if (c instanceof Group && settings == null) {
									settings = s;
									for (Control w : ((Group) c).getChildren()) {
										if (w instanceof Label) labels.add(((Label) w).getText());
										if (w instanceof Text) ((Text) w).setText("my community");
									}
								}
							}
						}
						// Apply is clicked on the same tick the field is filled, by sending a
						// Selection event to the button.
						if (settings != null) {
							for (Control c : settings.getChildren()) {
								if (c instanceof Button && apply.equals(((Button) c).getText())) c.notifyListeners(SWT.Selection, null);
							}
						}
					} else if (posted.get() != null || System.currentTimeMillis() > deadline) {
						settings.close();
						return;
					}
					// The timer reschedules itself while time remains, and also after the shell is
					// found, until it is closed.
					if (System.currentTimeMillis() < deadline || settings != null) display.timerExec(100, this);
				}
			});
			window.start();
			// The main thread must keep dispatching, because SWT timers and widget events run only
			// on the display thread.
			while (window.isAlive() && System.currentTimeMillis() < deadline + 5000) {
				if (!display.readAndDispatch()) {
					// a timer wakes the sleep, so the deadline is seen even when no event comes
					display.timerExec(100, () -> {
					});
					display.sleep();
				}
			}
		} finally {
			// Disposing the parent also disposes any child shell still open.
			parent.dispose();
			agent.stop(0);
		}
		assertEquals(List.of("Setting", "Value", "Read community", "Traps"), labels);
		// spaces become '_', a checked box is sent empty, the device's password goes last as passwd
		assertEquals("rcomm=my_community&trapen=&passwd=secret", posted.get());
	}

	/**
	 * The request body is read to its end before the reply is sent. The content length is the
	 * encoded byte count, one byte per character in ISO-8859-1.
	 */
	private static void answer(HttpExchange ex, String html) throws IOException {
		ex.getRequestBody().readAllBytes();
		byte[] bytes = html.getBytes(StandardCharsets.ISO_8859_1);
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
