/*
 * Walks an SNMP agent three times with the same GETNEXT request, timing each walk, and waits for
 * console input between walks so the device state can be changed in the meantime. Each walk yields
 * a map from OID to value, and the maps are then compared. The comparison reports values that
 * differ between the first and second walk, flags those that the third walk shows back at their
 * first-walk value, and lists OIDs that appear only in the second walk.
 */
package com.selvevio.device.scalance;

import com.selvevio.log.NmpLogManager;
import com.selvevio.network.SnmpRequest;

import java.util.HashMap;
import java.util.Iterator;

public class ScalanceDataChangeTester {
	public static void main(String[] args){
		try{
		    // the agent to walk is set by the system property scalance.tester.host (default: this machine)
		    String[] command = {"-d","OFF","-r","2","-t","5000","-v","2c","-c","public","-u","","-a","","-A","","-x","","-X","","-n","","-p","GETNEXT","-Ow",System.getProperty("scalance.tester.host", "127.0.0.1") + "/161","1.3.6.1"};
			// The same command array is passed again to every performSnmpOperation call, so all
			// three walks use identical settings and the same target and root OID.
			SnmpRequest request = new SnmpRequest(command);
			long timeStart, timeEnd;
			HashMap<String, String> walk1, walk2, walk3;
			
			timeStart = System.currentTimeMillis();
			System.out.println("First data walk...");
			walk1 = request.performSnmpOperation(command, null);
			timeEnd = System.currentTimeMillis();
			System.out.println("First data walk finished within " + (timeEnd - timeStart) + " miliseconds...");
			System.out.println("Press any key to continue...");
			int read = -1;
			// Blocks reading stdin one byte at a time until the byte 121 is read; any other input
			// is consumed and ignored.
			do{
				read = System.in.read();
			}while(read != 121);
			
			timeStart = System.currentTimeMillis();
			System.out.println("Second data walk...");
			walk2 = request.performSnmpOperation(command, null);
			timeEnd = System.currentTimeMillis();
			System.out.println("Second data walk finished within " + (timeEnd - timeStart) + " miliseconds...");
			System.out.println("Press any key to continue...");
			read = -1;
			do{
				read = System.in.read();
			}while(read != 121);
			
			timeStart = System.currentTimeMillis();
			System.out.println("Third data walk...");
			walk3 = request.performSnmpOperation(command, null);
			timeEnd = System.currentTimeMillis();
			System.out.println("Third data walk finished within " + (timeEnd - timeStart) + " miliseconds...");
			
			System.out.println("Changes:\n------------------------------\n");
			Iterator<String> oids = walk1.keySet().iterator();
			while(oids.hasNext()){
				String oid = oids.next(); 
				// Only OIDs present in both the first and second walk are compared, so OIDs
				// missing from the second walk are not reported at all.
				if(walk1.containsKey(oid) && walk2.containsKey(oid) && !(walk1.get(oid).equals(walk2.get(oid))))
				{
					System.out.println("Value change: " + oid + ": " + walk1.get(oid) + " != " + walk2.get(oid));
					
					// check, if value changed back in the next walk
					if(walk3.containsKey(oid) && walk1.get(oid).equals(walk3.get(oid)))
						System.err.println("\tValue change back: " + oid + ": " + walk1.get(oid) + " != " + walk3.get(oid));
				}
			}		
			
			oids = walk2.keySet().iterator();
			while(oids.hasNext()){
				String oid = oids.next(); 
				// Keys of the second walk that the first lacks are reported as new; the third walk
				// is not consulted here.
				if(!walk1.containsKey(oid))
					System.out.println("New Value: " + oid + ": " + walk2.get(oid));
			}
		}catch(Exception e){
			// Any failure in the request or the walks ends the run after only a debug log entry.
			NmpLogManager.getLogManager().debugLog(e);
		}
	}
}
