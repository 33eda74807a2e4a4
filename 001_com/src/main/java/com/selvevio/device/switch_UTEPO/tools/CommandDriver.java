package com.selvevio.device.switch_UTEPO.tools;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.selvevio.log.NmpLogManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.SocketException;

import org.apache.commons.net.telnet.TelnetClient;

/**
 * This class provides a generic command interface to switch devices. These
 * devices are controlled via Telnet or SSH. A valid device connection (IP, user
 * & password) is required to execute commands. Following communication channels
 * are supported:
 * <ul>
 * <li>Telnet (using Apache Commons Net)
 * <li>SSH (using JSch library)
 * </ul>
 * 
 * Some of these commands require a TFTP server connection.
 */
public class CommandDriver {
	public static int CHANNEL_SSH = 0;
	public static int CHANNEL_TELNET = 1;

	// configuration file collision behavior (backup)
	public static int FLAG_NO_FLAG = -1;
	/**
	 * COMMAND_ values 0 to 5 only need to differ from each other. Flag values reuse the same
	 * numbers but travel in a separate argument.
	 */
	private static int COMMAND_BACKUP = 0;
	public static int FLAG_BACKUP_OVERWRITE_IF_EXIST = 0;
	public static int FLAG_BACKUP_NOT_OVERWRITE_IF_EXIST = 1;

	// configuration file handling (restore)
	private static int COMMAND_RESTORE = 1;
	public static int FLAG_RESTORE_TRANSFER_TO_STARTUP = 0;
	public static int FLAG_RESTORE_TRANSFER_TO_STARTUP_AND_RELOAD = 1;
	public static int FLAG_RESTORE_NOT_TRANSFER_TO_STARTUP = 2;

	// firmware update
	private static int COMMAND_FIRMWARE_UPDATE = 2;
	public static int FLAG_FIRMWARE_UPDATE = 0;

	// device restart
	private static int COMMAND_RELOAD = 3;

	// change device password
	private static int COMMAND_PASSWORD_CHANGE = 4;

	// factory default
	private static int COMMAND_FACTORY_DEFAULT_CONFIGURATION = 5;

	// channel data
	private int usedChannel;
	private String localIpAddress;
	private String deviceIpAddress;
	private String userName;
	private String password;

	/**
	 * Holds the text of the latest step or failure. Each call overwrites it, and a connect on an
	 * unknown channel leaves the previous text in place.
	 */
	private String lastMessage;

	/**
	 * The local ip address, the device ip address, username and password are
	 * required for every device connection. The local ip address is used for
	 * TFTP communication.
	 * 
	 * @param communicationChannel
	 *            CHANNEL_SSH, CHANNEL_TELNET
	 * @param localIpAddress
	 *            (local ip address used for tftp communication)
	 * @param deviceIpAddress
	 *            (the remote ip address of the device)
	 * @param userName
	 *            (username for device login)
	 * @param password
	 *            (password for device login)
	 */
	public CommandDriver(int communicationChannel, String localIpAddress,
			String deviceIpAddress, String userName, String password) {
		this.localIpAddress = localIpAddress;
		this.usedChannel = communicationChannel;
		this.deviceIpAddress = deviceIpAddress;
		this.userName = userName;
		this.password = password;
	}

	/**
	 * After the connection is established a backup command is executed. The
	 * flag is handed to the command execution but currently not evaluated.
	 * 
	 * @param command_flag
	 *            (FLAG_BACKUP_OVERWRITE_IF_EXIST,
	 *            FLAG_BACKUP_NOT_OVERWRITE_IF_EXIST)
	 * @return boolean
	 */
	public boolean executeBackupCommand(int command_flag) {
		boolean status = false;
		// Each command opens its own connection and closes it after the dialog. disconnect runs
		// only when connect returned true.
		boolean isConnected = connect(this.deviceIpAddress, this.localIpAddress);

		if (isConnected) {
			// The single null entry makes parameters[0] null, which selects the default file names
			// in executeCommand.
			status = executeCommand(COMMAND_BACKUP, command_flag,
					new String[] { null });
			disconnect();
		}

		return status;
	}

	/**
	 * After the connection is established a restore command is executed. The
	 * flag is handed to the command execution but currently not evaluated.
	 * 
	 * @param command_flag
	 *            (FLAG_RESTORE_TRANSFER_TO_STARTUP,
	 *            FLAG_RESTORE_NOT_TRANSFER_TO_STARTUP,
	 *            FLAG_RESTORE_TRANSFER_TO_STARTUP_AND_RELOAD)
	 * @param cfgFile
	 *            (name of the configuration file on the tftp server)
	 * @return boolean
	 */
	public boolean executeRestoreCommand(int command_flag, String cfgFile) {
		boolean status = false;
		boolean isConnected = connect(this.deviceIpAddress, this.localIpAddress);

		if (isConnected) {
			status = executeCommand(COMMAND_RESTORE, command_flag, cfgFile);
			disconnect();
		}

		return status;
	}

	/**
	 * After the connection is established a reload command is executed.
	 * 
	 * @return boolean
	 */
	public boolean executeReloadCommand() {
		boolean status = false;
		boolean isConnected = connect(this.deviceIpAddress, this.localIpAddress);

		if (isConnected) {
			status = executeCommand(COMMAND_RELOAD, FLAG_NO_FLAG,
					new String[] { null });
			disconnect();
		}

		return status;
	}

	/**
	 * After the connection is established a factory default command is
	 * executed.
	 * 
	 * @return boolean
	 */
	public boolean executeFactoryDefaultConfiguration() {
		boolean status = false;
		boolean isConnected = connect(this.deviceIpAddress, this.localIpAddress);

		if (isConnected) {
			status = executeCommand(COMMAND_FACTORY_DEFAULT_CONFIGURATION,
					FLAG_NO_FLAG, new String[] { null });
			disconnect();
		}

		return status;
	}

	/**
	 * After the connection is established a password change command is executed.
	 * 
	 * @param user
	 * @param new_passwrod
	 * @return boolean
	 */
	public boolean executePasswordChangeCommand(String user, String new_passwrod) {
		boolean status = false;
		boolean isConnected = connect(this.deviceIpAddress, this.localIpAddress);

		if (isConnected) {
			status = executeCommand(COMMAND_PASSWORD_CHANGE, FLAG_NO_FLAG,
					user, new_passwrod);
			disconnect();
		}

		return status;
	}

	/**
	 * After the connection is established a firmware update command is
	 * executed.
	 * 
	 * @param firmwareFile
	 * @return boolean
	 */
	public boolean executeFirmwareUpdateCommand(String firmwareFile) {
		boolean status = false;
		boolean isConnected = connect(this.deviceIpAddress, this.localIpAddress);

		if (isConnected) {
			status = executeCommand(COMMAND_FIRMWARE_UPDATE,
					FLAG_FIRMWARE_UPDATE, firmwareFile);
			disconnect();
		}

		return status;
	}

	/**
	 * This method opens a connection with the given server variable using the
	 * selected channel. In case of Telnet a login is executed after the
	 * connection is established. The local address is just required for
	 * telnet.
	 * 
	 * @param server
	 * @param localAddress
	 * @return boolean
	 */
	private boolean connect(String server, String localAddress) {
		boolean status = false;

		// A channel value other than CHANNEL_SSH or CHANNEL_TELNET returns false without setting a
		// last message.
		if (usedChannel == CHANNEL_SSH)
			status = connectSsh(server);

		if (usedChannel == CHANNEL_TELNET)
			status = connectTelnet(server, localAddress);

		return status;
	}

	/**
	 * This is the SSH login procedure. After the session/channel is established
	 * the username is send. This is answered with the password prompt where the
	 * password is send. In case of success the "> " prompt is answered
	 * 
	 * @return boolean
	 */
	private boolean loginSsh() {
		boolean test = false;
		boolean usernameSent = false;
		boolean passwordSent = false;

		try {
			write("\r\n", true); // try forcing prompt
			write("", true); // try forcing prompt

			byte[] buff = new byte[1024];
			int ret_read = 0;
			String output = "";

			do {
				ret_read = in.read(buff);

				if (ret_read > 0)
					output = output.concat(new String(buff, 0, ret_read));

				if (output.contains("username: ") && false == usernameSent) {
					System.out.println("UNAME =============================");
					System.out.print(output);
					System.out.println("\n*****************************");

					output = "";
					write(userName);
					write("");
					usernameSent = true;
				} else if (output.contains("password: ") && false == passwordSent) {
					System.out.println("PASS =============================");
					System.out.print(output);
					System.out.println("\n*****************************");

					output = "";
					write(password);
					passwordSent = true;
				}

				if (usernameSent && passwordSent) {
					System.out.println("=============================");
					System.out.print(output);
					System.out.println("*****************************");

					if (output.contains("Authentication failed!")) {
						System.out.println("\tFAILED");

						this.lastMessage = "Authentication failed!";
						disconnect();
						test = false;
						break;
					}

					if (output.contains("> ")) { // user prompt reached
						System.out.println("\tSUCESS");

						test = true;
						break;
					}
				}
			} while (ret_read >= 0);
		} catch (Exception e) {
			// catch all exceptions
			NmpLogManager.getLogManager().debugLog(e);
		}

		return test;
	}

	/**
	 * Runs the given command as a prompt driven dialog with the device and
	 * stores the result text in the last message.
	 * 
	 * @param command
	 * @param command_flag
	 * @param parameters
	 * @return boolean
	 */
	private boolean executeCommand(int command, int command_flag,
			String... parameters) {
		boolean executeCommandStatus = false;

		boolean commandStatus = false;
		String commandStatusText = "The copy operation has failed";
		try {
			// request a fresh prompt
			write("", true);
			ExecutionState state = ExecutionState.LOGGED_IN;

			byte[] buff = new byte[1024];
			int ret_read = 0;
			String output = "";

			// Output accumulates across reads and is cleared only when a step advances, so a
			// prompt split over several reads still matches once its tail arrives. The endsWith
			// checks also require that nothing follows the prompt.
			do {
				ret_read = in.read(buff);
				if (ret_read > 0) {
					output = output.concat(new String(buff, 0, ret_read));
					System.out.print(output);
				}

				// The first read must return before "enable" is sent. The device has to print
				// something in reply to the line sent above, or the loop blocks here.
				if (state == ExecutionState.LOGGED_IN) {
					buff = new byte[1024];

					if (command == COMMAND_BACKUP
							|| command == COMMAND_RESTORE
							|| command == COMMAND_RELOAD
							|| command == COMMAND_FACTORY_DEFAULT_CONFIGURATION
							|| command == COMMAND_PASSWORD_CHANGE
							|| command == COMMAND_FIRMWARE_UPDATE) {
						state = ExecutionState.CHECK_ENTER_ENABLE_MODE;
						output = "";
						write("enable");
					}
				} else if (state == ExecutionState.CHECK_ENTER_ENABLE_MODE) {
					// A prompt for an enable password gets no answer. The loop then keeps reading
					// until the output ends in "# " or the stream ends.
					if (output.endsWith("# ")) {
						// privilege mode activated
						commandStatus = true;
						// Status becomes true here. If the stream ends before a later step
						// matches, the method still returns true with this message.
						commandStatusText = "Privileged commands turned on";
						this.lastMessage = commandStatusText;

						buff = new byte[1024];

						if (command == COMMAND_BACKUP) {
							state = ExecutionState.CHECK_TFTP_SERVER_ADDRESS_PROMPT;
							output = "";
							write("copy startup-config tftp:");
						} else if (command == COMMAND_RESTORE) {
							state = ExecutionState.CHECK_TFTP_SERVER_ADDRESS_PROMPT;
							output = "";
							write("copy tftp: flash:");
						} else if (command == COMMAND_RELOAD) {
							state = ExecutionState.CHECK_RELOAD;
							output = "";
							write("reboot");
						} else if (command == COMMAND_FACTORY_DEFAULT_CONFIGURATION) {
							state = ExecutionState.CHECK_FACTORY_RESET;
							output = "";
							write("delete");
						} else if (command == COMMAND_PASSWORD_CHANGE) {
							state = ExecutionState.CHECK_ENTER_CONFIG_MODE;
							output = "";
							write("config");
						} else if (command == COMMAND_FIRMWARE_UPDATE) {
							state = ExecutionState.CHECK_TFTP_SERVER_ADDRESS_PROMPT;
							output = "";
							// Firmware is always written to flash:SZ56150M.bin; only the source
							// name on the TFTP server comes from the caller.
							write("copy tftp: flash:SZ56150M.bin");
						} else {
							// finished
							write("quit");
							break;
						}
					}
				} else if (state == ExecutionState.CHECK_ENTER_CONFIG_MODE) {
					if (output.endsWith("_config# ")) {
						// configuration mode activated
						commandStatus = true;
						commandStatusText = "Entered configuration mode";
						this.lastMessage = commandStatusText;

						buff = new byte[1024];

						if (command == COMMAND_PASSWORD_CHANGE) {
							state = ExecutionState.CHECK_PASSWORD_CHANGE;
							output = "";
							// Sent as one line, "username <user> password 0 <password>". Its
							// "username " prefix makes write mask it on the console.
							write("username " + parameters[0] + " password 0 "
									+ parameters[1]);
						} else {
							// finished
							write("quit");
							break;
						}
					}
				} else if (state == ExecutionState.CHECK_PASSWORD_CHANGE) {
					// Rejection is tested first, so output that holds both the length message and
					// a following "_config# " prompt is reported as a failure.
					if (output.indexOf("password:") != -1
							&& output.indexOf("the length should be less 15") != -1) {
						commandStatus = false;
						commandStatusText = "Password not changed";
						this.lastMessage = "Password not changed.";

						output = "";
						write("quit"); // finished
						break;
					}
					if (output.endsWith("_config# ")) {
						// password changed
						commandStatus = true;
						commandStatusText = "Password changed";
						this.lastMessage = "Password changed.";

						output = "";
						write("quit"); // finished
						break;
					}
				} else if (state == ExecutionState.CHECK_TFTP_SERVER_ADDRESS_PROMPT) {
					if (output.indexOf("Address or name of remote host []? ") != -1) {
						if (command == COMMAND_BACKUP) {
							// for backup send the name of the configuration
							// file
							state = ExecutionState.CHECK_CONFIG_DESTINATION_FILE_NAME_PROMPT;
						} else if (command == COMMAND_RESTORE
								|| command == COMMAND_FIRMWARE_UPDATE) {
							// for restore and firmware update send the name of
							// the source file
							state = ExecutionState.CHECK_CONFIG_SOURCE_FILE_NAME_PROMPT;
						}

						output = "";
						write(this.localIpAddress);
					}
				} else if (state == ExecutionState.CHECK_CONFIG_DESTINATION_FILE_NAME_PROMPT) {
					// set the destination file name
					String destination_file_name = "startup_config";
					// The bracketed default must match exactly. Backup expects "[startup_config]"
					// and answers with "<device ip>.cfg", e.g. "10.0.0.5.cfg". Restore expects the
					// device to offer the source name just sent and confirms it. Firmware accepts
					// "[SZ56150M.bin]" with an empty line.
					if (command == COMMAND_RESTORE) {
						destination_file_name = (parameters != null && parameters[0] != null ? parameters[0]
								: this.deviceIpAddress + ".cfg");
					} else if (command == COMMAND_FIRMWARE_UPDATE) {
						destination_file_name = "SZ56150M.bin";
					}
					if (output
							.indexOf("Destination filename ["
									+ destination_file_name + "]?") != -1) {
						state = ExecutionState.CHECK_TFTP_COPY;
						output = "";

						if (command == COMMAND_BACKUP) {
							write(this.deviceIpAddress + ".cfg");
						} else if (command == COMMAND_FIRMWARE_UPDATE) {
							write("");
						} else {
							write(destination_file_name);
						}
					}
				} else if (state == ExecutionState.CHECK_CONFIG_SOURCE_FILE_NAME_PROMPT) {
					// set the source file name
					String source_file_name = this.deviceIpAddress + ".cfg";
					// A null parameters[0] falls back to "<device ip>.cfg" for restore and
					// "<device ip>.bin" for firmware, e.g. "10.0.0.5.bin" for device 10.0.0.5.
					if (command == COMMAND_RESTORE) {
						source_file_name = (parameters != null && parameters[0] != null ? parameters[0]
								: this.deviceIpAddress + ".cfg");
					} else if (command == COMMAND_FIRMWARE_UPDATE) {
						source_file_name = (parameters != null && parameters[0] != null ? parameters[0]
								: this.deviceIpAddress + ".bin");
					}

					if (output.indexOf("Source filename []? ") != -1) {
						state = ExecutionState.CHECK_CONFIG_DESTINATION_FILE_NAME_PROMPT;
						output = "";
						write(source_file_name);
					}
				} else if (state == ExecutionState.CHECK_TFTP_COPY) {
					// Errors are tested before success on every read. A failure text anywhere in
					// the accumulated output wins over a progress line in the same output.
					System.out.println(output);
					// read the result message, there must be no "timeout"
					// message and the last line must have the <ip>.cfg and an
					// "ETA"
					if (output.indexOf("tftp: timeout") != -1) {
						commandStatus = false;
						commandStatusText = "tftp: timeout";
						this.lastMessage = commandStatusText;

						output = "";
						write("quit"); // finished
						break;
					}
					if (output
							.indexOf("tftp: server error: (6) File already exists") != -1) {
						commandStatus = false;
						commandStatusText = "tftp: server error: (6) File already exists";
						this.lastMessage = commandStatusText;

						output = "";
						write("quit"); // finished
						break;
					}
					if (output
							.indexOf("tftp: server error: (1) File not found") != -1
							|| output.indexOf("tftp: server error: (1)") != -1) {
						commandStatus = false;
						commandStatusText = "tftp: server error: (1) File not found";
						this.lastMessage = commandStatusText;

						output = "";
						write("quit"); // finished
						break;
					}
					// Backup succeeds on "<ip>.cfg" together with "100%" and "ETA"; restore
					// succeeds on the commit line. The backup message is cut from the first
					// "<ip>.cfg" through the end of "ETA".
					if ((output.indexOf(this.deviceIpAddress + ".cfg") != -1
							&& output.indexOf("100%") != -1 && output
							.indexOf("ETA") != -1)
							|| output
									.indexOf("Commit succeed, if you want to enable the configuration, reboot first!") != -1) {
						commandStatus = true;
						commandStatusText = "";
						if (command == COMMAND_BACKUP) {
							commandStatusText = output.substring(
									output.indexOf(this.deviceIpAddress
											+ ".cfg"),
									output.indexOf("ETA") + "ETA".length());
						} else if (command == COMMAND_RESTORE) {
							commandStatusText = "Commit succeed, if you want to enable the configuration, reboot first!";
						}
						this.lastMessage = "The copy operation was completed successfully. "
								+ commandStatusText;
						buff = new byte[1024];

						if (command == COMMAND_BACKUP) {
							output = "";
							write("quit"); // finished
							break;
						} else if (command == COMMAND_RESTORE) {
							// Restore does not break here and leaves output as it is. Each further
							// read therefore matches again and re-sends quit, until the device
							// closes the stream and read returns -1.
							write("quit");
						}
					} else if (output
							.indexOf("very dangerous to update IOS, are you sure (y/n)?") != -1) {
						// Answering "y" starts the flash. Success is then reported as soon as the
						// sync message appears, without waiting for flashing to finish.
						state = ExecutionState.CHECK_FIRMWARE_UPDATE_STARTED;
						output = "";
						write("y");
					}
				} else if (state == ExecutionState.CHECK_RELOAD) {
					if (output.indexOf("Do you want to reboot the Switch(y/n)? ") != -1) {
						commandStatus = true;
						commandStatusText = "Rebooting...";
						this.lastMessage = commandStatusText;

						output = "";
						write("y");

						// wait 1 second (device will reboot at this time)
						Thread.sleep(1000);
						break;
					}
				} else if (state == ExecutionState.CHECK_FACTORY_RESET) {
					if (output
							.indexOf("Are you sure to reset factory default(y/n)? ") != -1) {
						commandStatus = true;
						commandStatusText = "Restoring factory defaults...";
						this.lastMessage = commandStatusText;

						output = "";
						write("y");

						// wait 1 second
						Thread.sleep(1000);
						break;
					}
				} else if (state == ExecutionState.CHECK_FIRMWARE_UPDATE_STARTED) {
					if (output.indexOf("to flash, waitting to syn!") != -1) {
						commandStatus = true;
						commandStatusText = "Firmware update started...";
						this.lastMessage = commandStatusText;

						output = "";

						// wait 1 second
						Thread.sleep(1000);
						break;
					}
				}
			} while (ret_read >= 0);
		} catch (Exception e) {
			// catch all exceptions
			NmpLogManager.getLogManager().debugLog(e);

			// Any exception replaces the last message and returns false. This includes an
			// interrupted sleep after a reboot or reset was already confirmed with "y".
			this.lastMessage = "Command execution has failed ( "
					+ e.getMessage() + ")";
			commandStatus = false;
		}

		executeCommandStatus = commandStatus;

		return executeCommandStatus;
	}

	/**
	 * Sends the value and then a bare "\n" as two writes. Prompts in this class are always
	 * answered this way, with LF only.
	 */
	private void write(String value) {
		write(value, false);
		write("\n", false);
	}

	/**
	 * Every byte sent to the device passes through here. With newLine set, the value goes out once
	 * through println and then again through print. println ends with the platform line separator,
	 * so write("", true) sends CRLF on Windows and LF elsewhere.
	 */
	private void write(String value, boolean newLine) {
		try {
			// do not echo passwords to the console
			boolean secret = (password != null && password.equals(value))
					|| (value != null && value.startsWith("username "));
			// The console copy is masked when the value equals the login password or starts with
			// "username ". The separate "\n" sent by write(String) is printed unmasked.
			System.out.println("\nWRITE: " + (secret ? "********" : value));
			if (newLine)
				out.println(value);
			out.print(value);
			out.flush();
		} catch (Exception e) {
			// catch all exception
			NmpLogManager.getLogManager().debugLog(e);
		}
	}

	public String getLastMessage() {
		return lastMessage;
	}

	private void disconnect() {
		if (usedChannel == CHANNEL_SSH)
			disconnectSsh();

		if (usedChannel == CHANNEL_TELNET)
			disconnectTelnet();
	}

	public void forceDisconnect() {
		try {
			// write catches its own exceptions, so on a driver that never connected, "quit" fails
			// quietly and disconnect still runs.
			write("quit");
			disconnect();
		} catch (Exception e) {
			// do nothing
		}
	}

	private JSch jsch = null;
	private Session session = null;
	private Channel channel = null;

	private InputStream in;
	private PrintStream out;

	/**
	 * This opens the SSH session and the shell channel. The streams for the
	 * command execution are initialized before the channel is connected.
	 * 
	 * @param server
	 * @return boolean
	 */
	private boolean connectSsh(String server) {
		boolean isConnected = false;

		try {
			jsch = new JSch();
			// initSshSession and initSshChannel set the last message and return null on failure,
			// so the null checks here end the attempt with false.
			session = initSshSession(server, userName, password);

			if (session != null)
				channel = initSshChannel(session);

			if (channel != null) {
				in = channel.getInputStream();
				out = new PrintStream(channel.getOutputStream());

				// The streams are taken before connect, so the shell's first output is already
				// captured for the first read.
				channel.connect();

				isConnected = channel.isConnected();
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);

			this.lastMessage = "[connect] SSH connection with device has failed ("
					+ e.getMessage() + ")";
		}

		return isConnected;
	}

	/**
	 * This is the SSH connection.
	 * 
	 * @param host
	 * @param user
	 * @param password
	 * @return Session
	 */
	private Session initSshSession(String host, String user,
			String password) {
		try {
			com.jcraft.jsch.Session session = jsch.getSession(user, host, 22);
			session.setPassword(password);
			// Host keys are accepted without a known-hosts entry, so a device never contacted
			// before does not fail the session. The 5000 ms limit bounds only the connect, not
			// later reads.
			session.setConfig("StrictHostKeyChecking", "no");
			session.connect(5000); // making a connection with timeout.

			return session;
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);

			this.lastMessage = "[initSshSession] SSH connection with device has failed ("
					+ e.getMessage() + ")";
		}

		return null;
	}

	private Channel initSshChannel(Session session) {
		try {
			ChannelShell channel = (ChannelShell) session.openChannel("shell");
			// A vt100 pseudo-terminal makes the device run its interactive shell, whose prompt
			// texts the state machine matches.
			channel.setPty(true);
			channel.setPtyType("vt100");

			return channel;
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);

			this.lastMessage = "[initSshChannel] SSH connection with device has failed ("
					+ e.getMessage() + ")";
		}

		return null;
	}

	private void disconnectSsh() {
		try {
			// The channel is closed before the session that carries it.
			if (channel != null && channel.isConnected())
				channel.disconnect();

			if (session != null && session.isConnected())
				session.disconnect();
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}

	private TelnetClient telnet = null;

	/**
	 * This is the telnet connection that is used by this class. After the
	 * connection is established a login is performed.
	 * 
	 * @param server
	 * @param localAddress
	 * @return boolean
	 */
	private boolean connectTelnet(String server, String localAddress) {
		try {
			telnet = new TelnetClient();

			boolean loginStatus = false;

			// after 5 seconds the connection will force a timeout
			telnet.setConnectTimeout(5000);
			// setDefaultTimeout only applies to sockets opened afterwards, so it must come before
			// connect. setSoTimeout further down needs the open socket, so it follows connect.
			telnet.setDefaultTimeout(5000);

			// bind to the given local address, any local port
			telnet.connect(server, 23, InetAddress.getByName(localAddress), 0);

			// keep the connection alive
			// after a timeout of 2 hours an exception is thrown in the read
			// method of the inputstream
			telnet.setSoTimeout(2 * 60 * 60 * 1000);
			// Once connected, the read timeout of 2 * 60 * 60 * 1000 = 7,200,000 ms replaces the
			// 5,000 ms default. A silent device can block a read for up to two hours before the
			// IOException ends the login or command loop.
			telnet.setKeepAlive(true);

			in = telnet.getInputStream();
			out = new PrintStream(telnet.getOutputStream());

			loginStatus = telnetLogin();

			return loginStatus;
		} catch (SocketException e) {
			NmpLogManager.getLogManager().debugLog(e);

			this.lastMessage = "Telnet connection with device has failed ("
					+ e.getMessage() + ")";
		} catch (IOException e) {
			NmpLogManager.getLogManager().debugLog(e);

			this.lastMessage = "Telnet connection with device has failed ("
					+ e.getMessage() + ")";
		}

		return false;
	}

	private int MAX_LOGIN_TRY = 3;

	/**
	 * This procedure performs the telnet capture of the prompts. The
	 * username+password prompts are answered properly. The "> " prompt after
	 * the password was sent sets the login status to true and terminates the
	 * capturing.
	 * 
	 * @return boolean
	 */
	private boolean telnetLogin() {
		boolean telnetCommandStatus = false;

		boolean loginStatus = false;
		String loginStatusText = "Login operation has failed";
		try {

			int loginCnt = 0;
			boolean checkLoginStatus = false;

			byte[] buff = new byte[1024];
			int ret_read = 0;
			String output = "";

			// capture and handle the telnet output
			do {
				// loginCnt becomes 3 when the third password is sent. This check then ends the
				// loop before the answer to that password is read, so only the first two attempts
				// can reach the "> " test below.
				if (loginCnt >= MAX_LOGIN_TRY) {
					loginStatusText += " (after " + MAX_LOGIN_TRY + " tries)";
					this.lastMessage = loginStatusText;
					break;
				}

				ret_read = in.read(buff);
				if (ret_read > 0) {
					output = output.concat(new String(buff, 0, ret_read));

					// Branch order decides which prompt wins when several arrive in one read.
					// "Press Return" comes first, then username, then password. The cleared output
					// drops whatever else that read held.
					if (output.indexOf("Press Return to get started.") != -1) {
						// send nothing just an enter, no further command is
						// executed
						checkLoginStatus = false;
						buff = new byte[1024];
						output = "";
						write("\r\n", false);
					} else if (output.indexOf("username:") != -1) {
						// reset login status
						checkLoginStatus = false;
						buff = new byte[1024];
						output = "";
						write(userName);
					} else if (output.indexOf("password:") != -1) {
						// check the login status with the next prompt
						checkLoginStatus = true;
						loginCnt++;
						buff = new byte[1024];
						output = "";
						write(password);
					} else if (output.indexOf("Authentication failed") != -1) {
						// authentication failed
						loginStatusText += " (authentication failed)";
						this.lastMessage = loginStatusText;
						buff = new byte[1024];
						break;
					} else if (checkLoginStatus && loginCnt < MAX_LOGIN_TRY) {
						if (output.endsWith("> ")) {
							// reset login status
							checkLoginStatus = false;
							loginStatus = true;
							loginStatusText = "Logged in successfully";
							this.lastMessage = loginStatusText;

							break;
						}
					}
				}
			} while (ret_read >= 0);
		} catch (IOException e) {
			NmpLogManager.getLogManager().debugLog(e);

			this.lastMessage = "Command execution has failed ( "
					+ e.getMessage() + ")";
		}

		System.out.println("\n\nDEBUG OUTPUT =>");
		System.out.println("LoginStatus: " + loginStatus);
		System.out.println("LoginStatusText: " + loginStatusText);
		System.out.println("Last Message: " + this.lastMessage);

		telnetCommandStatus = loginStatus;

		return telnetCommandStatus;
	}

	private void disconnectTelnet() {
		try {
			if (telnet != null && telnet.isConnected())
				telnet.disconnect();
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}

	/**
	 * States of the command execution. Each state waits for the matching
	 * device prompt before the next step is sent.
	 */
	private enum ExecutionState {
		LOGGED_IN, CHECK_ENTER_ENABLE_MODE, CHECK_ENTER_CONFIG_MODE, CHECK_TFTP_SERVER_ADDRESS_PROMPT, CHECK_CONFIG_DESTINATION_FILE_NAME_PROMPT, CHECK_CONFIG_SOURCE_FILE_NAME_PROMPT, CHECK_TFTP_COPY, CHECK_FIRMWARE_UPDATE_STARTED, CHECK_RELOAD, CHECK_FACTORY_RESET, CHECK_PASSWORD_CHANGE
	}
}
