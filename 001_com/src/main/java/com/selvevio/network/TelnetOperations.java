package com.selvevio.network;

import com.selvevio.log.NmpLogManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

import org.apache.commons.net.telnet.TelnetClient;

/**
 * Telnet console session with a device (commons-net TelnetClient): connect, log in, send
 * commands and read their output up to the console prompt.
 */
public class TelnetOperations {

	/**
	 * Port 23 is the standard telnet port. The 10 s limit applies both to the connect and to every
	 * read that follows.
	 */
	private static final int PORT = 23;
	private static final int TIMEOUT_MS = 10000;

	private final TelnetClient telnet = new TelnetClient();
	private InputStream in;
	private PrintStream out;
	private boolean connected = false;
	private String prompt = ">";

	/** @return the text the device sent after connecting (up to its login request), or the error */
	public String connect(String host) {
		try {
			telnet.setConnectTimeout(TIMEOUT_MS);
			telnet.connect(host, PORT);
			// The read timeout is set after connect because it needs the open socket. It makes a
			// silent device end readUntil after 10 s instead of blocking forever.
			telnet.setSoTimeout(TIMEOUT_MS);
			in = telnet.getInputStream();
			out = new PrintStream(telnet.getOutputStream(), true);
			connected = true;
			// Matching on word endings covers "Login:" and "login:", "Username:" and "username:".
			return readUntil(new String[] { "ogin:", "sername:", "assword:" }, null);
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			connected = false;
			return e.getMessage() != null ? e.getMessage() : e.toString();
		}
	}

	/** @return true while connected */
	public boolean getConnection() {
		// The flag alone stays true after the device closes the line, so the socket state is
		// checked too.
		return connected && telnet.isConnected();
	}

	/** The text that ends the output of a command. */
	public void setTelnetPrompt(String prompt) {
		this.prompt = prompt;
	}

	/**
	 * Logs in with user name and password (agents asking for both).
	 * @param failText the text the device answers a wrong login with
	 */
	public boolean loginUserAgent(String user, String password, String failText) {
		try {
			write(user);
			readUntil(new String[] { "assword:" }, null);
			write(password);
			String answer = readUntil(new String[] { prompt, failText }, null);
			// Text cut off by a timeout holds no prompt and so counts as a failed login.
			return answer != null && answer.contains(prompt) && !answer.contains(failText);
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return false;
		}
	}

	/**
	 * Logs in with the password only (switch consoles).
	 * @param failText the text the device answers a wrong password with
	 */
	public boolean loginUserSwitch(String password, String failText) {
		try {
			write(password);
			String answer = readUntil(new String[] { prompt, failText }, null);
			return answer != null && answer.contains(prompt) && !answer.contains(failText);
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return false;
		}
	}

	/** @return the output of the command up to the prompt, null on error */
	public String sendCommand(String command) {
		try {
			write(command);
			return readUntil(new String[] { prompt }, null);
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return null;
		}
	}

	/** Sends a line without waiting for an answer. */
	public void write(String text) {
		if (out != null) {
			// Every line ends in CR LF.
			out.print(text + "\r\n");
			out.flush();
		}
	}

	/** Reads until one of the texts came, the connection closed or the timeout passed. */
	private String readUntil(String[] ends, StringBuilder sb) throws IOException {
		if (sb == null) {
			sb = new StringBuilder();
		}
		try {
			int c;
			// Bytes are read one at a time and each byte is taken as one char. Reading stops right
			// after an end text arrives, so nothing that follows it is consumed.
			while ((c = in.read()) != -1) {
				sb.append((char) c);
				for (String end : ends) {
					// Null or empty end texts are skipped, because indexOf("") is always 0 and
					// would end the read after the first byte.
					if (end != null && !end.isEmpty() && sb.indexOf(end) >= 0) {
						return sb.toString();
					}
				}
			}
		} catch (java.net.SocketTimeoutException e) {
			// return what came so far
		}
		return sb.toString();
	}

	public void disconnect() {
		connected = false;
		try {
			telnet.disconnect();
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}
}
