/*
 * Drives a network switch over an interactive SSH shell to back up, restore or reset its
 * configuration, load firmware, reload it or change a user password, with file transfers going
 * through a TFTP server at the local address. Each public execute method opens a fresh session
 * with connect, passes a command code and flag to executeCommand, then calls disconnect, so the
 * connection fields and the in/out streams are only valid between those two calls. executeCommand
 * is a state machine that reads shell output, matches known device messages and writes the next
 * command line. The outcome text of the latest attempt is kept in lastMessage for getLastMessage.
 */
package com.selvevio.device.switch_MS653410MX.tools;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.selvevio.log.NmpLogManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

public class SshDriver {
	/**
	 * Steps of executeCommand; each value names the device reply the loop is waiting for next, and
	 * a command moves through a fixed sequence of them.
	 */
	private enum ExecutionState {
		CHECK_LOGIN,
		CHECK_TFTP_COPY,
		TFTP_COPY_FINISHED,
		CHECK_COPY_TO_RUNNING,
		CHECK_COPY_TO_STARTUP,
		CHECK_RELOAD,
		CHECK_FILE_DELETE,
		CHECK_ENTER_CONFIG_MODE,
		CHECK_PASSWORD_CHANGE,
		EXIT_CONFIG_MODE
	}
	
	
	// flag for commands that take no option
	public static int FLAG_NO_FLAG = -1;
	
	/**
	 * Command codes are compared only inside executeCommand to pick the first shell command and
	 * which states follow.
	 */
	private static int COMMAND_BACKUP = 0;
	public static int FLAG_BACKUP_OVERWRITE_IF_EXIST = 0;
	public static int FLAG_BACKUP_NOT_OVERWRITE_IF_EXIST = 1;
	
	private static int COMMAND_RESTORE = 1;
	/**
	 * Flags 0 and 1 also copy the running configuration to startup, and 1 reloads afterwards; any
	 * other value stops after the copy into the running configuration.
	 */
	public static int FLAG_RESTORE_TRANSFER_TO_STARTUP = 0;
	public static int FLAG_RESTORE_TRANSFER_TO_STARTUP_AND_RELOAD = 1;
	public static int FLAG_RESTORE_NOT_TRANSFER_TO_STARTUP = 2;
	
	private static int COMMAND_FIRMWARE_UPDATE = 2;
	public static int FLAG_FIRMWARE_UPDATE = 0;
	private static int COMMAND_RELOAD = 3;
	private static int COMMAND_PASSWORD_CHANGE = 4;
	private static int COMMAND_FACTORY_DEFAULT_CONFIGURATION = 5;
	
	/**
	 * Used as the TFTP server host in every copy and boot URL, not as a bind address for the SSH
	 * connection.
	 */
	private String localIpAddress;
	private String deviceIpAddress;
	private String userName;
	private String password;
	/**
	 * Overwritten by connect and by executeCommand on every attempt, so it describes only the most
	 * recent call.
	 */
	private String lastMessage;
	
	public SshDriver(
			String localIpAddress,
			String deviceIpAddress,
			String userName,
			String password
	) {
		this.localIpAddress = localIpAddress;
		this.deviceIpAddress = deviceIpAddress;
		this.userName = userName;
		this.password = password;
	}
	
	public boolean executeBackupCommand(int command_flag) {
		boolean isConnected = connect(this.deviceIpAddress, this.localIpAddress);
		
		if (isConnected == true) {
			boolean status = executeCommand(
				COMMAND_BACKUP,
				command_flag,
				(String)null
			);
			
			disconnect();
			
			return status;
		}
		
		return false;
	}
	
	/**
	 * With a null cfgFile the device loads the file named after its own IP, for example
	 * "10.0.0.5.cfg".
	 */
	public boolean executeRestoreCommand(int command_flag, String cfgFile) {
		boolean isConnected = connect(this.deviceIpAddress, this.localIpAddress);
		
		if (isConnected == true) {
			boolean status = executeCommand(
				COMMAND_RESTORE,
				command_flag,
				cfgFile
			);
			
			disconnect();
			
			return status;
		}
		
		return false;
	}
	
	public boolean executeFirmwareUpdateCommand(String firmwareFile) {
		boolean isConnected = connect(this.deviceIpAddress, this.localIpAddress);
		
		if (isConnected == true) {
			boolean status = executeCommand(
				COMMAND_FIRMWARE_UPDATE,
				FLAG_FIRMWARE_UPDATE,
				firmwareFile
			);
			
			disconnect();
			
			return status;
		}
		
		return false;
	}
	
	public boolean executeReloadCommand() {
		boolean isConnected = connect(this.deviceIpAddress, this.localIpAddress);
		
		if (isConnected == true) {
			boolean status = executeCommand(COMMAND_RELOAD, FLAG_NO_FLAG, (String)null);
			
			disconnect();
			
			return status;
		}
		
		return false;
	}
	
	public boolean executeFactoryDefaultConfiguration() {
		boolean isConnected = connect(this.deviceIpAddress, this.localIpAddress);
		
		if (isConnected == true) {
			boolean status = executeCommand(COMMAND_FACTORY_DEFAULT_CONFIGURATION, FLAG_NO_FLAG, (String)null);
			
			disconnect();
			
			return status;
		}
		
		return false;
	}
	
	public boolean executePasswordChangeCommand(
		String user,
		String new_passwrod
	) {
		boolean isConnected = connect(this.deviceIpAddress, this.localIpAddress);
		
		if (isConnected == true) {
			// The user name and new password travel as the two varargs parameters, read as
			// parameters[0] and parameters[1] in the config-mode step.
			boolean status = executeCommand(COMMAND_PASSWORD_CHANGE, FLAG_NO_FLAG, user, new_passwrod);
			
			disconnect();
			
			return status;
		}
		
		return false;
	}
	
	
	
	
	
	private JSch jsch = null;
	private Session session = null;
	private Channel channel = null;
	
	/**
	 * Returns true only when both the session and the shell channel are up; the streams are taken
	 * before channel.connect, and any failure leaves the reason in lastMessage.
	 */
	private boolean connect(
		String server,
		String localAddress
	) {
		boolean isConnected = false;
		
		try {
			jsch = new JSch();
			session = initSshSession(server, this.userName, this.password);
			
			if (session != null) {
				channel = initSshChannel(session);
			}
			
			if (channel != null) {
				in = channel.getInputStream();
				out = new PrintStream(channel.getOutputStream());
				
				channel.connect();
				
				isConnected = channel.isConnected();
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			
			lastMessage = "[connect] SSH connection with device has failed (" + e.getMessage() + ")";
		}
		
		return isConnected;
	}
	
	/**
	 * Connects to port 22 with a 5000 ms timeout; with StrictHostKeyChecking set to "no", a device
	 * whose host key is not yet known does not stop the connection.
	 */
	private Session initSshSession(String host, String user, String password) {
		try {
			Session session = jsch.getSession(user, host, 22);
			
			session.setPassword(password);
			
			session.setConfig("StrictHostKeyChecking", "no");
			
			session.connect(5000);
			
			return session;
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			
			lastMessage = "[initSshSession] SSH connection with device has failed (" + e.getMessage() + ")";
		}
		
		return null;
	}
	
	/**
	 * A vt100 pseudo-terminal is requested so the device runs its interactive CLI and prints the
	 * prompts the state machine waits for.
	 */
	private Channel initSshChannel(Session session) {
		try {
			ChannelShell channel = (ChannelShell)session.openChannel("shell"); 
			channel.setPty(true);
			channel.setPtyType("vt100");
			
			return channel;
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			
			lastMessage = "[initSshChannel] SSH connection with device has failed (" + e.getMessage() + ")";
		}
		
		return null;
	}
	
	private InputStream in;
	private PrintStream out;
	
	/**
	 * A (String)null argument yields a one-element array holding null, not a null array, which is
	 * why the restore branch tests parameters[0].
	 */
	private boolean executeCommand(
		int command,
		int command_flag,
		String... parameters
	) {
		boolean executeCommandStatus = false;
		
		try {
			boolean commandStatus = false;
			String commandStatusText = "The copy operation has failed";
			// also the message of a session that ends before the device confirms the command
			this.lastMessage = commandStatusText;
			ExecutionState state = ExecutionState.CHECK_LOGIN;
			
			byte[] buff = new byte[1024];
			int ret_read = 0;
			// in.read blocks until the device sends data, and a return of -1 (end of stream) ends
			// the loop; every match below sees only the bytes of a single read of up to 1024
			// bytes.
			do {
				String output = "";
				
				ret_read = in.read(buff);
				
				if (ret_read > 0) {
					output = new String(buff, 0, ret_read);
				}
				
				// A trailing "#" means the privileged prompt is showing, so paging is turned off
				// and the command-specific first line is sent.
				if (state == ExecutionState.CHECK_LOGIN) { // if device is ready
					if (output.endsWith("#")) {
						write("terminal no prompt");
						
						buff = new byte[1024];
						
						if (command == COMMAND_BACKUP) {
							state = ExecutionState.CHECK_TFTP_COPY;
							
							write(
								"copy running-config tftp://" + this.localIpAddress + "/" +
								this.deviceIpAddress + ".cfg"
							);
						} else if (command == COMMAND_RESTORE) {
							state = ExecutionState.CHECK_TFTP_COPY;
							
							write(
								"copy tftp://" + this.localIpAddress + "/" +
								((parameters != null && parameters[0] != null ? parameters[0] : this.deviceIpAddress + ".cfg")) + " nmp-config"
							);
						} else if (command == COMMAND_FIRMWARE_UPDATE) {
							state = ExecutionState.CHECK_TFTP_COPY;
							
							write(
								"boot system tftp://" + this.localIpAddress + "/" +
								parameters[0]
							);
						} else if (command == COMMAND_RELOAD) {
							state = ExecutionState.CHECK_RELOAD;
							
							write("reload");
						} else if (command == COMMAND_FACTORY_DEFAULT_CONFIGURATION) {
							state = ExecutionState.CHECK_FILE_DELETE;
							
							write("no boot config");
						} else if (command == COMMAND_PASSWORD_CHANGE) {
							state = ExecutionState.CHECK_ENTER_CONFIG_MODE;
							output = "";
							
							write("configure");
						}
					}
				} else if (state == ExecutionState.CHECK_TFTP_COPY) {
					if (output.indexOf("Copy: TFTP server unreachable") != -1) {
						commandStatus = false;
						commandStatusText = "TFTP server unreachable";
						
						this.lastMessage = commandStatusText;
						
						write("exit");
						
						break;
					} else if (output.indexOf("Copy: Abort from tftp server - file already exists") != -1) {
						commandStatus = false;
						commandStatusText = "Abort from tftp server - file already exists";
						
						this.lastMessage = commandStatusText;
						
						write("exit");
						
						break;
					} else if (output.indexOf("Copy: Abort from tftp server - file not found") != -1) {
						commandStatus = false;
						commandStatusText = "Abort from tftp server - file not found";
						
						this.lastMessage = commandStatusText;
						
						write("exit");
						
						break;
					} else if (output.indexOf("Copy: Abort from tftp server") != -1) {
						commandStatus = false;
						commandStatusText = "Abort from tftp server";
						
						this.lastMessage = commandStatusText;
						
						write("exit");
						
						break;
					} else if (output.indexOf("The copy operation has failed") != -1) {
						commandStatus = false;
						commandStatusText = "The copy operation has failed";
						
						this.lastMessage = commandStatusText;
						
						write("exit");
						
						break;
					} else if (
						output.indexOf("Copy:") != -1 &&
						output.indexOf("bytes copied") != -1 &&
						output.indexOf("[hh:mm:ss]") != -1
					) {
						commandStatus = true;
						// Keeps the device summary from "Copy:" through the "[hh:mm:ss]" marker,
						// e.g. "Copy: 2048 bytes copied in 00:00:01 [hh:mm:ss]".
						commandStatusText = output.substring(
							output.indexOf("Copy:"),
							output.indexOf("[hh:mm:ss]") + "[hh:mm:ss]".length()
						);
						
						this.lastMessage = "The copy operation was completed successfully. " + commandStatusText;
						
						buff = new byte[1024];
						
						// A backup is complete after one transfer, a restore continues by loading
						// the staged file, and a firmware update reloads so the new boot image is
						// used.
						if (command == COMMAND_BACKUP) {
							write("exit");
							
							break;
						} else if (command == COMMAND_RESTORE) {
							state = ExecutionState.CHECK_COPY_TO_RUNNING;
							
							write("copy nmp-config running-config");
						} else if (command == COMMAND_FIRMWARE_UPDATE) {
							state = ExecutionState.CHECK_RELOAD;
							
							write("reload");
						}
					}
				} else if (state == ExecutionState.CHECK_COPY_TO_RUNNING) {
					if (output.indexOf("The source file does not exist") != -1) {
						commandStatus = false;
						commandStatusText = "The source file does not exist";
						
						this.lastMessage = commandStatusText;
						
						write("exit");
						
						break;
					} else if (
						output.indexOf("bytes copied") != -1 &&
						output.indexOf("[hh:mm:ss]") != -1
					) {
						commandStatus = true;
						// Takes the text after the first "bytes" up to the end of the marker, so
						// the byte count itself is not part of the stored message.
						commandStatusText = output.substring(
							output.indexOf("bytes") + "bytes".length(),
							output.indexOf("[hh:mm:ss]") + "[hh:mm:ss]".length()
						);
						
						this.lastMessage = "The copy operation was completed successfully. " + commandStatusText;
						
						buff = new byte[1024];
						
						if (command_flag == FLAG_RESTORE_TRANSFER_TO_STARTUP || command_flag == FLAG_RESTORE_TRANSFER_TO_STARTUP_AND_RELOAD) {
							state = ExecutionState.CHECK_COPY_TO_STARTUP;
							
							write("copy running-config startup-config");
						} else {
							write("exit");
							
							break;
						}
					}
				} else if (state == ExecutionState.CHECK_COPY_TO_STARTUP) {
					if (output.indexOf("Invalid Destination URL") != -1) {
						commandStatus = false;
						commandStatusText = "Invalid Destination URL";
						
						this.lastMessage = commandStatusText;
						
						write("exit");
						
						break;
					} else if (output.indexOf("The copy operation was completed successfully") != -1) {
						commandStatus = true;
						commandStatusText = "The copy operation was completed successfully";
						
						this.lastMessage = commandStatusText;
						
						buff = new byte[1024];
						
						// Only FLAG_RESTORE_TRANSFER_TO_STARTUP_AND_RELOAD goes on to reload;
						// FLAG_RESTORE_TRANSFER_TO_STARTUP ends the session here.
						if (command_flag == FLAG_RESTORE_TRANSFER_TO_STARTUP_AND_RELOAD) {
							state = ExecutionState.CHECK_RELOAD;
							
							write("reload");
						} else {
							write("exit");
							
							break;
						}
					}
				} else if (state == ExecutionState.CHECK_FILE_DELETE) {
					// The device confirms "no boot config" by reporting the deletion of the
					// startup configuration, after which a reload brings it up with factory
					// settings.
					if (output.indexOf("File Delete - URL flash://startup-config") != -1) {
						commandStatus = true;
						commandStatusText = "Startup configuration deleted";
						
						this.lastMessage = commandStatusText;
						buff = new byte[1024];
						
						state = ExecutionState.CHECK_RELOAD;
						
						write("reload");
					}
				} else if (state == ExecutionState.CHECK_RELOAD) {
					// The loop stops without sending "exit" because the device drops the shell as
					// it shuts down.
					if (output.indexOf("Shutting down") != -1) {
						commandStatus = true;
						commandStatusText = "Shutting down";
						
						this.lastMessage = commandStatusText;
						
						break;
					}
				} else if (state == ExecutionState.CHECK_ENTER_CONFIG_MODE) {
					// The "(config)#" prompt shows the "configure" command took effect, so the
					// username line can be sent.
					if (
						output.endsWith("#") &&
						output.indexOf("(config)#") != -1
					) {
						commandStatus = true;
						commandStatusText = "Entered config mode";
						
						this.lastMessage = commandStatusText;
						buff = new byte[1024];
						
						if (command == COMMAND_PASSWORD_CHANGE) {
							state = ExecutionState.CHECK_PASSWORD_CHANGE;
							
							write("username " + parameters[0] + " password " + parameters[1]);
						} else {
							write("exit");
							
							break;
						}
					}
				} else if (state == ExecutionState.CHECK_PASSWORD_CHANGE) {
					// Runs on the next pass of the loop after the username line, whatever that
					// read returned, recording success and sending the first "exit" to leave
					// config mode.
					commandStatus = true;
					commandStatusText = "Password changed";
					
					this.lastMessage = commandStatusText;
					buff = new byte[1024];
					
					state = ExecutionState.EXIT_CONFIG_MODE;
					
					write("exit");
				} else if (state == ExecutionState.EXIT_CONFIG_MODE) {
					write("exit");
					
					break;
				}
			} while (ret_read >= 0);
			
			// If the stream ends before any success match, commandStatus is still false, or holds
			// the last step that succeeded before the device stopped replying.
			executeCommandStatus = commandStatus;
		} catch (IOException e) {
			NmpLogManager.getLogManager().debugLog(e);
			
			this.lastMessage = "Command execution has failed ( " + e.getMessage() + ")";
			
			executeCommandStatus = false;
		}
		
		return executeCommandStatus;
	}
	
	/**
	 * Each value is sent as one line and flushed at once so the device acts on it before the next
	 * read; PrintStream signals write errors through checkError, so the catch here mainly covers a
	 * null out when no session was opened.
	 */
	private void write(String value) {
		try {
			out.println(value);
			out.flush();
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}
	
	/**
	 * The channel is closed before the session that carries it; the connected checks make repeat
	 * calls harmless.
	 */
	private void disconnect() {
		try {
			if (channel != null && channel.isConnected() == true) {
				channel.disconnect();
			}
			
			if (session != null && session.isConnected() == true) {
				session.disconnect();
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}
	
	public String getLastMessage() {
		return this.lastMessage;
	}

	/**
	 * Sends "exit" to end the device CLI before closing the connection, and ignores any failure so
	 * it can be called whatever state the driver is in.
	 */
	public void forceDisconnect() {
		try {
			write("exit");

			disconnect();
		} catch (Exception e) {

		}
	}
}
