/*
 * Parses firmware versions of the form major.minor.rev, with an optional one-letter or "_rc"
 * suffix, compares them field by field, and prints them back as text.
 */
package com.selvevio.device.xmlG6Switches.utilities;

import com.selvevio.log.NmpLogManager;

public class FirmwareVersion implements Comparable<FirmwareVersion>{
	private int NO_SUBREVISION = -1;
	
	private int major;
	private int minor;
	private int rev;
	/**
	 * sub_rev is -1 when there is no suffix, the letter's char code for a single letter (e.g. 'a'
	 * is 97), or the number after "_rc".
	 */
	private int sub_rev = -1;

	/**
	 * Compares major, then minor, then rev, then sub_rev. So "1.2.3" (-1) sorts before "1.2.3_rc4"
	 * (4), which sorts before "1.2.3a" (97).
	 */
	public int compareTo(FirmwareVersion version) {
		if(major != version.major){
			return Integer.compare(major, version.major);
		}else if(minor != version.minor){
			return Integer.compare(minor, version.minor);
		}else if(rev != version.rev){
			return Integer.compare(rev, version.rev);
		}else if(sub_rev != version.sub_rev){
			return Integer.compare(sub_rev, version.sub_rev);
		}
		
		return 0;
	}
	
	/**
	 * Returns null unless the text has exactly three dot-separated parts that all parse; e.g.
	 * "1.2.3_rc4" gives rev 3 and sub_rev 4.
	 */
	public static FirmwareVersion parse(String version){
		String[] tmp = version.split("\\.");
		if(tmp.length==3){
			try{
				FirmwareVersion ver = new FirmwareVersion();
				ver.major = Integer.parseInt(tmp[0]);
				ver.minor = Integer.parseInt(tmp[1]);
				
				//Checking the release candidate
				if(tmp[2].indexOf("_rc")!=-1){
					ver.rev = Integer.parseInt(tmp[2].substring(0,tmp[2].indexOf("_rc")));
					ver.sub_rev = Integer.parseInt(tmp[2].substring(tmp[2].indexOf("_rc")+3));
				}else{
					// The digits give rev, and the leftover characters set sub_rev only when
					// exactly one remains: "3a" gives 3 and 97, while "3ab" gives 3 and -1.
					ver.rev = Integer.parseInt(tmp[2].replaceAll("[^\\d.]", ""));
					char[] sub_rev_char = tmp[2].replaceAll("[\\d.]", "").toCharArray();
					if(sub_rev_char != null && sub_rev_char.length == 1){
						ver.sub_rev = ver.getSubversionNumber(sub_rev_char[0]);
					}else{
						ver.sub_rev = -1;
					}
				}
				
				return ver;
			}catch(Exception e){
				NmpLogManager.getLogManager().debugLog(e);
				return null;
			}
		}
		
		return null;
	}
	
	public String toString(){
		return new StringBuilder().append(major).append(".").append(minor).append(".").append(rev).append((sub_rev==NO_SUBREVISION)?"":(sub_rev >= 'a' && sub_rev <= 'z')?String.valueOf(getSubrevisionLetter(sub_rev)):"_rc"+sub_rev).toString();
	}
	
    /**
     * Maps 97..122 to 'a'..'z' (97 is 'a'); any other value gives the char 0.
     */
    private char getSubrevisionLetter(int sub_rev){
    	if(sub_rev >= 'a' && sub_rev <= 'z'){
    		return (char)sub_rev;
    	}
    	return 0;
    }
    
    private int getSubversionNumber(char sub_version){
    	if(sub_version >= 'a' && sub_version <= 'z'){
    		return sub_version;
    	}
    	return -1;
    }
}
