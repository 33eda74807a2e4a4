/*
 * Parses the process command line once into a static instance, using Apache Commons CLI with one
 * of two option sets. The server set reads only -c/--context. The other set reads login, password,
 * IP and devices-list options and validates them as pairs. initCommandLineArguments must run
 * before getCommandLineArguments returns anything but null. Later calls are ignored even with
 * different arguments or mode. Parse problems never throw to the caller: they are printed and
 * leave the affected fields null.
 */
package com.selvevio;

import com.selvevio.applicationLogic.ApplicationLogic;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public class CommandLineArguments {

	/**
	 * Public and mutable; initCommandLineArguments assigns it only while it is null.
	 */
	public static CommandLineArguments cla = null;
	
	/**
	 * Only one option set is filled, so every field of the other set stays null.
	 */
	private CommandLineArguments(String[] args, boolean serverMode) {
		if (serverMode) {
			initNmpServerOptions(args);
		}
		else {
			initNmpProfOptions(args);
		}
	}
	
	/**
	 * The first call wins and this is not synchronized. For example, a server-mode call with
	 * {"-c","/a"} followed by a non-server call keeps the server-mode object, and getLogin()
	 * returns null.
	 */
	public static void initCommandLineArguments(String[] args, boolean serverMode) {
		if (cla==null) {
			cla = new CommandLineArguments(args, serverMode);
		}
	}
	
	public static CommandLineArguments getCommandLineArguments() {
		return cla;
	}
	
	// ***************************** NMP Server Options **************************************** \\
	
	private String contextFolderPath = null;
	
	private void initNmpServerOptions(String[] args) {
		Options opt = new Options();
		
		// The option takes a value ("-c /path" or "--context /path"). The default in the help text
		// is not applied here: without -c, contextFolderPath stays null.
		opt.addOption("c", "context", true, "Path to folder with server configuration and licenses (by default $USER_HOME).");
		
		CommandLineParser parser = new DefaultParser();
		try {
			// An unknown option such as -x, or -c with no value, raises ParseException; its stack
			// trace is printed and contextFolderPath stays null.
			CommandLine cl = parser.parse(opt, args);

			if(cl.hasOption("c")) {
				contextFolderPath = cl.getOptionValue("c");
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	public String getContextFolderPath() {
		return contextFolderPath;
	}

	public void setContextFolderPath(String contextFolderPath) {
		this.contextFolderPath = contextFolderPath;
	}
	
	// **************************** [END] NMP Server Options *************************************** \\
	
	
	// ***************************** NMP Prof Options **************************************** \\
	
	private String selectDevice = null;
	private String login = null;
	private String password = null;
	private String devicesListPath = null;
	private String devicesListName = null;
	
	/**
	 * Validation runs as an else-if chain. The first failed check prints a message plus the help
	 * text, and then no field is stored at all, not even a valid -ip.
	 */
	private void initNmpProfOptions(String[] args) {
		Options opt = new Options();
		opt.addOption("h", "help", false, "Print help for available command line options.");
		opt.addOption("l", "login", true, "The login (access level) to use (admin or user). Use always with -p option.");
		opt.addOption("p", "password", true, "Password for selected user level. Use always with -l option.");
		opt.addOption("ip", "ip_address", true, "IP address of device to select/add to the list.");
		opt.addOption("dlp", "devices_list_path", true, "Path to additional devices list to import. Imported devices will be added to the current devices list. Use always with -dln option.");
		opt.addOption("dln", "devices_list_name", true, "Devices list file name. Use always with -dlp option.");
		
		
		CommandLineParser parser = new DefaultParser();
		try {
			CommandLine cl = parser.parse(opt, args);
			// -l and -p must appear together. For example, "-l admin" alone prints "Missing option
			// (-l or -p)!" and leaves login null.
			if((cl.hasOption("p")&&!cl.hasOption("l"))||(cl.hasOption("l")&&!cl.hasOption("p"))) {
				System.out.println("Missing option (-l or -p)!\n");
				HelpFormatter f = new HelpFormatter();
		        f.printHelp("OptionsTip", opt);
			}
			else if((cl.hasOption("dlp")&&!cl.hasOption("dln"))||(cl.hasOption("dln")&&!cl.hasOption("dlp"))) {
				System.out.println("Missing option (-dlp or -dln)!\n");
				HelpFormatter f = new HelpFormatter();
		        f.printHelp("OptionsTip", opt);
			}
			else if (cl.hasOption("l") && !cl.getOptionValue("l").equals("admin") && !cl.getOptionValue("l").equals("user")) {
				System.out.println("Use admin or user for option -l!\n");
				HelpFormatter f = new HelpFormatter();
		        f.printHelp("OptionsTip", opt);
			}
			else if (cl.hasOption("ip") && !ApplicationLogic.getApplicationLogicInstance().isValidIPv4(cl.getOptionValue("ip"))) {
				System.out.println("Wrong IP address format for -ip option!\n");
				HelpFormatter f = new HelpFormatter();
		        f.printHelp("OptionsTip", opt);
			}
			else	{
		        //Get IP address option.
		        if(cl.hasOption("ip") && ApplicationLogic.getApplicationLogicInstance().isValidIPv4(cl.getOptionValue("ip"))) {
		        	selectDevice = cl.getOptionValue("ip");
		        }
		        
		        //Get login option.
		        if(cl.hasOption("l") && (cl.getOptionValue("l").equals("admin") || cl.getOptionValue("l").equals("user")) ) {
		        	login = cl.getOptionValue("l");
		        }
		        
		        //Get password option.
		        if(cl.hasOption("p") ) {
		        	password = cl.getOptionValue("p");
		        }
		        
		        //Get devices list path option.
		        if(cl.hasOption("dlp") ) {
		        	devicesListPath = cl.getOptionValue("dlp");
		        }
		        
		        //Get devices list name option.
		        if(cl.hasOption("dln") ) {
		        	devicesListName = cl.getOptionValue("dln");
		        }
			}
		} catch (ParseException e) {
			// The parser's message goes to stdout, then the help with "OptionsTip" as the usage
			// name; all fields stay null.
			System.out.println(e.getMessage()+"\n");
			// Print help
			HelpFormatter f = new HelpFormatter();
	        f.printHelp("OptionsTip", opt);
		}
	}

	public String getSelectDevice() {
		return selectDevice;
	}

	public void setSelectDevice(String selectDevice) {
		this.selectDevice = selectDevice;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDevicesListPath() {
		return devicesListPath;
	}

	public void setDevicesListPath(String devicesListPath) {
		this.devicesListPath = devicesListPath;
	}

	public String getDevicesListName() {
		return devicesListName;
	}

	public void setDevicesListName(String devicesListName) {
		this.devicesListName = devicesListName;
	}
	
	// **************************** [END] NMP Prof Options *************************************** \\
}
