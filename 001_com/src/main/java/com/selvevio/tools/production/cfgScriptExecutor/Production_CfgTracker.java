/*
 * Keeps a record of which script file IDs have already been used to program a device, stored as a
 * semicolon-separated file named programming.csv inside the script folder. The constructor loads
 * every valid row of that file into an in-memory map keyed by script file ID. isAlreadyProgrammed
 * answers from that map, and addEntry adds or replaces rows in it. Nothing reaches disk until
 * saveTracker rewrites the whole file from the map, so callers must call saveTracker after
 * addEntry for an entry to persist.
 */
package com.selvevio.tools.production.cfgScriptExecutor;

import com.selvevio.log.NmpLogManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

public class Production_CfgTracker {
	
	private Production_CfgScriptExecutor  executor=null;
	private String script_folder=null;
	private String tracker_file_name="programming.csv";
	/**
	 * One entry per script file ID; a later row or addEntry call with the same ID replaces the
	 * earlier one.
	 */
	private HashMap<String,CfgEntry>tracker_entries=null;
	
	public Production_CfgTracker(Production_CfgScriptExecutor  executor,
			String script_folder) {
		this.executor=executor;
		this.script_folder=script_folder;
		tracker_entries=new HashMap<>();
		loadTracker();
	}
	
	/**
	 * Set by loadTracker and read by saveTracker. It is true when the file was missing or could
	 * not be read, so the next save starts the file with a column header.
	 */
	private boolean addCsvHeader=false;
	private void loadTracker(){
		executor.logMessage("Loading tracker file", false, true, "");
		File trackerFile=new File(script_folder+"/"+tracker_file_name);
		if(trackerFile.exists()){
			try{
				
				String line="";
				BufferedReader br=new BufferedReader(new FileReader(trackerFile));
				
				while((line=br.readLine())!=null){
					// String.split drops trailing empty strings. A row such as "A1;t;u;h;ip;mac;"
					// with an empty last column gives 6 parts, fails the length check and is
					// ignored.
					String[] splitted_line=line.split(";");
					// Only rows with exactly seven columns and a non-empty ID are kept. The header
					// row written by saveTracker also passes this check, so it is loaded as an
					// entry keyed "Script file ID".
					if((splitted_line!=null)
							&&(splitted_line.length==7)
							&&(!splitted_line[0].equals(""))){
						
						CfgEntry entry=new CfgEntry(	splitted_line[0],
								splitted_line[1],
								splitted_line[2],
								splitted_line[3],
								splitted_line[4],
								splitted_line[5],
								splitted_line[6]
								);
						
						tracker_entries.put(splitted_line[0], entry);
					}
				}
				br.close();
				
				executor.logMessage("Loading tracker file",
						true,true,"Tracker file loaded");
				
				// The header row was loaded as an ordinary entry, so it is written back from the
				// map; adding it again would duplicate it.
				addCsvHeader=false;
				
			}catch(Exception e){
				NmpLogManager.getLogManager().debugLog(e);
				executor.logMessage("Loading tracker file",
						true,false,e.getMessage());
				// A file that failed part-way may have left some entries already in the map; those
				// are still saved, after a new header.
				addCsvHeader=true;
			}
		}else{
			executor.logMessage("Loading tracker file",
					true,true,"Tracker file does not exist, new one will be created");
			addCsvHeader=true;
		}
	}
	public void saveTracker(){
		executor.logMessage("Saving tracker file", false, true, "");
		try{
			
			// FileWriter truncates the existing file, so the file afterwards holds only the
			// optional header plus the current map contents.
			FileWriter writer = new FileWriter(script_folder+"/"+tracker_file_name);
			
			if(addCsvHeader){
				writer.append("Script file ID;"
						+ "Timestamp;"
						+ "User;"
						+ "NMP Host name;"
						+ "Target device IP;"
						+ "Target device MAC;"
						+ "Target device S/N\n");
			}
			
			if((tracker_entries!=null)
					&&(tracker_entries.size()>0)){
				
				// HashMap iteration order is unspecified, so rows are not written back in the
				// order they were read or added.
				Iterator<String> iterator = tracker_entries.keySet().iterator();
	            
				while(iterator.hasNext())
	            {
					String script_id=iterator.next();
	                CfgEntry entry = tracker_entries.get(script_id);
	                if(entry!=null){
	                	writer.append(entry.getEntryLine());
	                }
	            }
			}
			
			writer.flush();
			writer.close();
			
			executor.logMessage("Saving tracker file",
					true,true,"Tracker file saved");
			
		}catch(IOException e){
			NmpLogManager.getLogManager().debugLog(e);
			executor.logMessage("Saving tracker file",
					true,false,e.getMessage());
		}
	}
	
	/**
	 * Checked if the provided scripts file ID has already been used.
	 * <br>Used ID's are read/loaded from the tracker file.
	 * @param script_file_id	the scripts file ID which should be checked
	 * @return
	 * 		<b>true</b> if the script file ID has already been used<br>
	 * 		<b>false</b> if the script file ID hasn't been used yet
	 */
	public boolean isAlreadyProgrammed(String script_file_id){
		executor.logMessage("Checking programming status", false, true, "");
		if(tracker_entries!=null){
			boolean programmed=tracker_entries.containsKey(script_file_id);
			// The third argument is false when the ID is already used, so a reused ID is logged as
			// an unsuccessful check.
			executor.logMessage("Checking programming status",
					true,!programmed,
					programmed?"Script ID already used":"Script ID not used");
			return programmed;
		}else{
			executor.logMessage("Checking programming status",
					true,true,
					"Tracked does not exist. Treat Script ID as not used.");
			return false;
		}
	}
	
	/**
	 * Add a new tracker entry for a provided script file ID with it's according target device details.
	 * <br>The date, nmp user and nmp host are added automatically.
	 * @param script_file_id	the used script file ID
	 * @param target_ip	the target's device IP address
	 * @param target_mac	the target's device MAC address
	 * @param target_serial_number	the target's device serial number
	 */
	public void addEntry(String script_file_id,
			String target_ip,
			String target_mac,
			String target_serial_number){
		
		// Timestamps use local time in the form 2024/01/31 14:05:09.
		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Calendar cal = Calendar.getInstance();
		String user_name=System.getProperty("user.name");
		// Used as the host column when the local host name cannot be resolved; any exception from
		// the lookup is ignored.
		String host_name="localhost";
		try{
			host_name=InetAddress.getLocalHost().getHostName();
		}catch(Exception e){}
		
		CfgEntry entry=new CfgEntry(script_file_id,
				dateFormat.format(cal.getTime()),
				user_name,
				host_name,
				target_ip,target_mac,target_serial_number
				);
		
		// Only updates memory; a replaced ID keeps just the newest device details.
		tracker_entries.put(script_file_id, entry);
	}
	
	/**
	 * One tracker row, with fields in the same order as the file's seven columns.
	 */
	class CfgEntry{
		
		private String script_file_id="";
		
		private String timestamp=""; 
		private String nmp_user=""; 
		private String nmp_host_name=""; 
		
		private String target_ip=""; 
		private String target_mac=""; 
		private String target_serial_number="";
		
		public CfgEntry(String script_file_id,	
				String timestamp, 
				String nmp_user, 
				String nmp_host_name, 
				String target_ip,
				String target_mac, 
				String target_serial_number){
			this.script_file_id=script_file_id;
			
			this.timestamp=timestamp; 
			this.nmp_user=nmp_user; 
			this.nmp_host_name=nmp_host_name; 
			
			this.target_ip=target_ip; 
			this.target_mac=target_mac; 
			this.target_serial_number=target_serial_number;
		}
		
		public String getScript_file_id() {
			return script_file_id;
		}
		public void setScript_file_id(String script_file_id) {
			this.script_file_id = script_file_id;
		}
		
		public String getTimestamp() {
			return timestamp;
		}
		public void setTimestamp(String timestamp) {
			this.timestamp = timestamp;
		}
		public String getNmp_user() {
			return nmp_user;
		}
		public void setNmp_user(String nmp_user) {
			this.nmp_user = nmp_user;
		}
		public String getNmp_host_name() {
			return nmp_host_name;
		}
		public void setNmp_host_name(String nmp_host_name) {
			this.nmp_host_name = nmp_host_name;
		}
		public String getTarget_ip() {
			return target_ip;
		}
		public void setTarget_ip(String target_ip) {
			this.target_ip = target_ip;
		}
		public String getTarget_mac() {
			return target_mac;
		}
		public void setTarget_mac(String target_mac) {
			this.target_mac = target_mac;
		}
		public String getTarget_serial_number() {
			return target_serial_number;
		}
		public void setTarget_serial_number(String target_serial_number) {
			this.target_serial_number = target_serial_number;
		}
		
		/**
		 * Joins the seven fields with ";" and ends the row with a newline. A field that contains
		 * ";" would give more than seven columns when the file is read again, and that row would
		 * then be skipped.
		 */
		public String getEntryLine(){
			return script_file_id + ";" +
					timestamp+ ";" +
					nmp_user+ ";" +
					nmp_host_name+ ";" +
					target_ip+ ";" +
					target_mac+ ";" +
					target_serial_number + "\n";
		}
	}
}
