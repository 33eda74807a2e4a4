/*
 * Drives a switch over a telnet session. It either copies the switch's running configuration to a
 * TFTP server at the local address, or copies a configuration file from there into the running
 * configuration, optionally saving it to startup and reloading. Each public execute method opens a
 * connection, runs telnetCommand, then disconnects. The client, its streams and lastMessage are
 * per-instance state shared by these steps. telnetCommand reads device output in chunks and reacts
 * to known prompt and status texts through boolean phases for login, copy, copy to startup and
 * reload. The outcome is a boolean plus a readable text kept for getLastMessage.
 */
package com.selvevio.device.switch_MS653410MX.tools;

import com.selvevio.log.NmpLogManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.SocketException;

import org.apache.commons.net.telnet.TelnetClient;

public class TelnetDriver {
	
	// Operations
	
	private static int COMMAND_BACKUP = 0;
	public static int FLAG_BACKUP_OVERWRITE_IF_EXIST = 0;
	public static int FLAG_BACKUP_NOT_OVERWRITE_IF_EXIST = 1;
	
	/**
	 * Command codes are compared by value in telnetCommand, and the flags of both commands share
	 * the values 0 to 2, so a flag's meaning depends on the command it is passed with.
	 */
	private static int COMMAND_RESTORE = 1;
	/**
	 * A restore with flag 0 or 1 also copies running-config to startup-config; with 1 it then also
	 * issues reload; with 2 it stops after the copy into running-config.
	 */
	public static int FLAG_RESTORE_TRANSFER_TO_STARTUP = 0;
	public static int FLAG_RESTORE_TRANSFER_TO_STARTUP_AND_RELOAD = 1;
	public static int FLAG_RESTORE_NOT_TRANSFER_TO_STARTUP = 2;
	
	// Telnet connection properties
	
	private String localIpAddress;
	/**
	 * Used both as the telnet target and as the base of the file name <device address>.cfg on the
	 * TFTP server.
	 */
	private String deviceIpAddress;
	private String userName;
	private String password;

	// Messages
	
	private String lastMessage;
		
	// Constructor
	
	public TelnetDriver (String localIpAddress, String deviceIpAddress, String userName, String password) {
		// Only stores the values; no connection is opened until an execute method runs.
		this.localIpAddress = localIpAddress;
		this.deviceIpAddress = deviceIpAddress;
		this.userName = userName;
		this.password = password;
	}
			
	/**
	 * Returns true only when login and the copy to the TFTP server both succeed. A failed
	 * connection returns false, with lastMessage holding the socket error text.
	 */
	public boolean executeBackupCommand (int command_flag) {
		
		// Need to perform the login procedure before transfer the file
		
		boolean isConnected = connect(deviceIpAddress, localIpAddress);
		
		if(isConnected)	{
			boolean status = telnetCommand( COMMAND_BACKUP, command_flag, null);
			// Runs for both a true and a false result, so the session is closed before the status
			// is returned.
			disconnect();
			return status;   
		}
		
		return false;
	}
	
	/**
	 * cfgFile may be null, in which case the device's own <device address>.cfg is fetched. With
	 * flag 0 or 1 the result also requires the startup copy to have completed.
	 */
	public boolean executeRestoreCommand (int command_flag, String cfgFile) {
		
		// Need to perform the login procedure before transfer the file
		
		boolean isConnected = connect(deviceIpAddress, localIpAddress);
		
		if(isConnected)	{	
			boolean status = telnetCommand(COMMAND_RESTORE, command_flag, cfgFile);
			disconnect();
			return status;
		}
		
		return false;
	}
	
	
	// ============= INTERNAL PRIVATE METHODS ============= //
	
	// == Telnet Methods == //

	// Telnet properties
	
	private TelnetClient telnet  = null;
	/**
	 * Replaced on each connect; only meaningful while the client created there is connected.
	 */
	private InputStream in;
	private PrintStream out;
		
	/**
	 * Opens port 23 on the device, with the socket's local side bound to localAddress and an
	 * ephemeral local port (0). On failure it logs, sets lastMessage and returns false.
	 */
	private boolean connect(String server, String localAddress) {
		
		try {
			telnet = new TelnetClient();
			telnet.connect(server, 23, InetAddress.getByName(localAddress), 0);
			// A read that waits longer than 30 seconds throws SocketTimeoutException, an
			// IOException, which ends telnetCommand through its catch block.
			telnet.setSoTimeout(30000);
			in = telnet.getInputStream();
			out = new PrintStream(telnet.getOutputStream());
			return true;
		}
		catch (SocketException e) {
			NmpLogManager.getLogManager().debugLog(e);
			lastMessage = "Telnet connection with device has failed (" + e.getMessage() + ")";
		} 
		catch (IOException e) {
			NmpLogManager.getLogManager().debugLog(e);
			lastMessage = "Telnet connection with device has failed (" + e.getMessage() + ")";
		}
		
		return false;
	}
	
	/**
	 * A chunk ending in # is accepted only while loginCnt is below this, and the loop stops once
	 * it is reached. So a login is recognized only after the first or second password prompt.
	 */
	private int MAX_LOGIN_TRY = 3;
	
	/**
	 * Each read of up to 1024 bytes is treated as one chunk and matched by substring, so each
	 * prompt is expected to arrive within a single read. Only one phase is examined per chunk, in
	 * the order login, copy, startup copy, reload. The loop ends on a break, at end of stream
	 * (read returns -1) or through an IOException. The return value combines the three status
	 * flags.
	 */
	private boolean telnetCommand (int command, int command_flag, String specificCfgFile) {
		
		boolean telnetCommandStatus = false;

		boolean loginStatus = false;
		String loginStatusText = "Login operation has failed";
		
		boolean commandStatus = false;
		String commandStatusText = "The copy operation has failed";
		
		boolean commandCopyToRunningStatus = false;
		String commandCopyToRunningStatusText = "The copy to startup config operation was not completed successfully";
		
		try {
			int loginCnt = 0;
			
			boolean checkLoginStatus = false;
			boolean checkCommandStatus = false;
			boolean checkCommandCopyToStartupStatus = false;
			boolean checkCommandReload = false;
			
			// Reading the initial output from the switch
			byte[] buff = new byte[1024];
			int ret_read = 0;
			do {
				
				// If we try to log more than x times, then we will stop
				if( loginCnt >= MAX_LOGIN_TRY ){
					loginStatusText += " (after "+MAX_LOGIN_TRY+" tries)";
					lastMessage = loginStatusText;
					break;
				}

        		// Blocks until data arrives, the stream ends or the timeout fires; a read of 0
        		// bytes simply loops again.
        		ret_read = in.read(buff);
                if(ret_read > 0)
                {
                    // Decoded with the platform default charset.
                    String output = new String(buff, 0, ret_read);
                    System.out.print(output);
                  				
                    // When the spelling "User Name:" appears in the output
                    // we have to take the username information and written it down to the console
                    if( output.indexOf("User Name:") != -1 ){
                    	checkLoginStatus = false;
                    	buff = new byte[1024];
						write(userName);
                    }
                    // When the spelling "Password:" appears in the output
                    // we have to take the password information and written it down to the console
                    else if( output.indexOf("Password:") != -1 ){
                    	// Marks that the next chunk without a known prompt is examined for the #
                    	// that signals a logged-in session.
                    	checkLoginStatus = true;
                    	loginCnt++;
                    	buff = new byte[1024];
						// The true flag masks the password in the console echo.
						write(password, true);
                    }
                    // When the spelling "authentication failed" appears in the output
                    // we have to break because of the fact that it was impossible for us to login
                    else if( output.indexOf("authentication failed") != -1 ){
                    	loginStatusText += " (authentication failed)";
                    	lastMessage = loginStatusText;
                    	buff = new byte[1024];
						break;
                    }
                    else {
                    	
                    	if( checkLoginStatus ){
                        	// Example: after the second password loginCnt is 2, so a following
                        	// chunk ending in # counts as success and the copy command is sent in
                        	// the same step.
                        	if( loginCnt < MAX_LOGIN_TRY && output.endsWith("#") ){
                        		checkLoginStatus = false;
                        		loginStatus = true;
                        		loginStatusText = "Logged in successfully";
                        		lastMessage = loginStatusText;
                        		buff = new byte[1024];
    
                        		checkCommandStatus = true;

                        		// The command backup was chosen
                              	if( command == COMMAND_BACKUP )
                              		write("copy running-config tftp://"+localIpAddress+"/"+deviceIpAddress+".cfg");
                              	// The command restore was chosen
                              	else if( command == COMMAND_RESTORE ) {
                              		String cfgFile = (specificCfgFile == null)? deviceIpAddress + ".cfg" : specificCfgFile;
                              		write("copy tftp://"+localIpAddress+"/"+cfgFile+" running-config");
                              	}
                        	}
                        }
                        else {
                        	// In the copy phase the failure texts are checked before the success
                        	// texts. Each terminal case types exit and leaves the loop.
                        	if( checkCommandStatus ){	                    		
								// Abort from tftp server - file already exists
	                    		if( output.indexOf("Copy: Abort from tftp server - file already exists") != -1 ){
		                    		checkCommandStatus = false;
		                    		commandStatus = false;
		                    		commandStatusText = "Abort from tftp server - file already exists";
		                    		lastMessage = commandStatusText; 
	                    			buff = new byte[1024];
									write("exit");
		                    		break;
	                    		}
	                    		else if( output.indexOf("Copy: TFTP server unreachable") != -1 ){
		                    		checkCommandStatus = false;
		                    		commandStatus = false;
		                    		commandStatusText = "TFTP server unreachable";
		                    		lastMessage = commandStatusText; 
	                    			buff = new byte[1024];
									write("exit");
		                    		break;
	                    		}
	                    		else if( output.indexOf("An error message was received: 1") != -1 ){
		                    		checkCommandStatus = false;
		                    		commandStatus = false;
		                    		commandStatusText = "File does not exist on TFTP server";
		                    		lastMessage = commandStatusText; 
	                    			buff = new byte[1024];
									write("exit");
		                    		break;
	                    		}
	                    		// The copy operation was completed successfully
	                        	else if( output.indexOf("The copy operation was completed successfully") != -1 &&
	                        			(command_flag != FLAG_RESTORE_TRANSFER_TO_STARTUP &&
	                        			command_flag != FLAG_RESTORE_TRANSFER_TO_STARTUP_AND_RELOAD) ){ 
	                    			
	                        		// Reached only when command_flag is neither 0 nor 1, which
	                        		// among the declared flags means a restore with
	                        		// FLAG_RESTORE_NOT_TRANSFER_TO_STARTUP. With 0 or 1 the copy
	                        		// is judged by the following branches.
	                        		checkCommandStatus = false;
	                        		commandStatus = true; 
		                    		commandStatusText = "The copy operation was completed successfully";
	                        		lastMessage = commandStatusText; 
	                    			buff = new byte[1024];
									write("exit");
	                    			break;
	                        	}
	                        	// Any other copy summary message
                        		else if( output.indexOf("Copy:") != -1 && output.indexOf("[hh:mm:ss]") != -1 ){
			                   		checkCommandStatus = false;
		                    		commandStatus = true; 
		                    		// Keeps the text from Copy: through the closing [hh:mm:ss]
		                    		// marker. Both substrings are known to be present, so the
		                    		// indexes are valid.
		                    		commandStatusText = output.substring(output.indexOf("Copy:"), output.indexOf("[hh:mm:ss]") + "[hh:mm:ss]".length());
	                        		lastMessage = commandStatusText;
	                    			buff = new byte[1024];
									write("exit");
	                    			break;
                              	}
	                        	// xxxx bytes copied in xx secs (xxxxx bytes/sec) [hh:mm:ss]
	                        	else if( output.indexOf("bytes copied") != -1 && output.indexOf("[hh:mm:ss]") != -1 ){
	                        		commandStatus = true; 
		                    		// The message starts at copied, dropping the byte count
		                    		// printed before bytes copied.
		                    		commandStatusText = output.substring(output.indexOf("copied"), output.indexOf("[hh:mm:ss]") + "[hh:mm:ss]".length());
	                        		lastMessage = commandStatusText;
	                    			buff = new byte[1024];
	                        		// Backups and restores with flag 2 end here. Restores with
	                        		// flag 0 or 1 stay in the copy phase and request the
	                        		// running-to-startup copy, whose overwrite prompt is answered
	                        		// below.
	                        		if( command != COMMAND_RESTORE ||
	                        			(command_flag != FLAG_RESTORE_TRANSFER_TO_STARTUP &&
	                        			command_flag != FLAG_RESTORE_TRANSFER_TO_STARTUP_AND_RELOAD) ){
		                        		checkCommandStatus = false;
										write("exit");
		                        		break;
	                        		}
	                        		// Second case
	                        		// write command for copying to the startup config
	                        		else {
		                        		checkCommandStatus = true;
										write("copy running-config startup-config");
	                        		}
	                        	}
	                        	else if( output.indexOf("Overwrite file [flash://") != -1 &&
	                                	 output.indexOf("]....") != -1 &&
	                                	 output.indexOf("?") != -1 &&
	                        			 output.indexOf("?") > output.indexOf("]....") ){
	                        		// Confirms overwriting a flash file. The ? must come after
	                        		// ]...., so the whole question must be in this chunk.
	                        		buff = new byte[1024];
	                        		checkCommandStatus = true;
									write("Y");
	                        	}
	                        	else if( output.indexOf("Overwrite file [startup-config].... (Y/N)") != -1 &&
	                        			 output.indexOf("?") != -1 &&
		                        		 output.indexOf("?") > output.indexOf("Overwrite file [startup-config].... (Y/N)") ){
	                        		// Answering the startup-config prompt moves control to the
	                        		// startup-copy phase, which waits for the completion text.
	                        		checkCommandStatus = false;
	                        		checkCommandCopyToStartupStatus = true;
									write("Y");
	                        	}
	                    	}
                        	else if( checkCommandCopyToStartupStatus ){
	                    		// The copy operation was completed successfully
	                    		if( output.indexOf("The copy operation was completed successfully") != -1 ){
	                    			buff = new byte[1024];
	                    			checkCommandCopyToStartupStatus = false;
	                    			commandCopyToRunningStatus = true;
	                    			commandCopyToRunningStatusText = "The copy to startup config operation was completed successfully";
		                    		lastMessage = commandCopyToRunningStatusText;
	                        		// Only a restore with flag 1 goes on to reload; every other
	                        		// case exits here.
	                        		if( command != COMMAND_RESTORE ||
	                        			command_flag != FLAG_RESTORE_TRANSFER_TO_STARTUP_AND_RELOAD ){
										write("exit");
	                        			break;
	                        		}
	                        		else {
	    	                    		checkCommandReload = true;
	    	                    		buff = new byte[1024];
										write("reload");
	                        		}
	                    		}
                        	}
	                    	// If we have to restart the load the updated config, then we have to restart the device first
	                    	else if( checkCommandReload ){
	                			// Confirms discarding unsaved changes and stays in the reload
	                			// phase, expecting the reset prompt next.
	                			if( output.indexOf("You haven't saved your changes. Are you sure you want to continue ? (Y/N)") != -1 ){
		                    		checkCommandReload = true;
		                    		buff = new byte[1024];
									write("Y");
	                			}
	                			else if( output.indexOf("This command will reset the whole system and disconnect your current session. Do you want to continue ? (Y/N)") != -1 ){
		                    		// After confirming the reset the loop ends without waiting for
		                    		// more output; commandCopyToRunningStatus was already set
		                    		// true.
		                    		checkCommandReload = false;
		                    		buff = new byte[1024];
									write("Y");
									break;
	                			}
	                    	}
	                    }
                    }
                }
            }
            while( ret_read >= 0 );
		} 
		catch (IOException e) {
			// Any read failure, including the timeout, marks the copy as failed; loginStatus keeps
			// whatever value it had reached.
			NmpLogManager.getLogManager().debugLog(e);
			lastMessage = "Command execution has failed ( " + e.getMessage() + ")";
			commandStatus = false;
		}
		
		// [ Debug ]		     
		System.out.println("\n\nDEBUG OUTPUT =>");
		System.out.println("LoginStatus: " + loginStatus);
		System.out.println("LoginStatusText: " + loginStatusText);
		if( loginStatus ){
			System.out.println("CommandStatus: " + commandStatus);
			System.out.println("CommandStatusText: " + commandStatusText);
			if( commandStatus &&
				command == COMMAND_RESTORE &&
				(command_flag == FLAG_RESTORE_TRANSFER_TO_STARTUP ||
				command_flag == FLAG_RESTORE_TRANSFER_TO_STARTUP_AND_RELOAD) ) {
				System.out.println("CommandCopyToRunningStatus: " + commandCopyToRunningStatus);
				System.out.println("CommandCopyToRunningStatusText: " + commandCopyToRunningStatusText);
			}
		}
		System.out.println("Last Message: " + lastMessage);
		
		// Login and copy must both succeed, and a restore with flag 0 or 1 also needs the startup
		// copy. Example: a restore with flag 2 that saw bytes copied yields true without any
		// startup copy.
		telnetCommandStatus = loginStatus &&
							  commandStatus &&
				  			  (command != COMMAND_RESTORE ||
				  			  (command_flag != FLAG_RESTORE_TRANSFER_TO_STARTUP &&
				  			  command_flag != FLAG_RESTORE_TRANSFER_TO_STARTUP_AND_RELOAD) || 
				  			  commandCopyToRunningStatus );

		return telnetCommandStatus;
	}
	
	private void write(String value) {
		write(value, false);
	}
	
	// Sensitive values (e.g. the password) are masked in the console output
	private void write(String value, boolean hideValue) {
	    try {
	    	System.out.println("WRITE: " + (hideValue ? "********" : value));
	        out.println(value);
	        out.flush();
	    }
	    catch (Exception e) {
	    	NmpLogManager.getLogManager().debugLog(e);
	    }
	}
	
	  
	/**
	 * Called only after a successful connect, so telnet is set here.
	 */
	private void disconnect() {
	    try {
	    	if (telnet.isConnected()) {
	    		telnet.disconnect();
	    	}
	    }
	    catch (Exception e) {
	    	NmpLogManager.getLogManager().debugLog(e);
	    }
	}
	
	// Telnet Methods END
	
	
	public String getLastMessage() {
		// Text of the most recent connection, login or copy outcome, or null before any operation
		// has set it.
		return lastMessage;
	}
}
