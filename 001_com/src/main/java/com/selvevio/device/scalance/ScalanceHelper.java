/*
 * Static helpers for SNMP data on the device: converting MAC, IPv4 and text values between
 * decimal, hex and character forms, finding row indexes of a table in a device's SNMP map, and
 * reading or editing port and VLAN bitmaps. The bitmap methods parse ':'-separated hex into bytes,
 * treat the most significant bit of byte 0 as entry 1, and treat a value without ':' as having no
 * bitmap. The index finders match keys by OID prefix.
 */
package com.selvevio.device.scalance;

import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.log.NmpLogManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.snmp4j.smi.OctetString;

public class ScalanceHelper {
	public static int WIDGET_CHECBOX = 0, WIDGET_TEXTBOX = 1, WIDGET_COMBOBOX = 2;
	
	/**
	 * @param parentControl
	 * @param oid
	 * @param value
	 * @return check box
	 */
	public static Button createCheckBox(Composite parentControl, String oid, boolean value){
		Button bt = new Button(parentControl,SWT.CHECK);
		bt.setSelection(value);
		// The OID is attached under the data key "OID" so code handling the box can tell which
		// object it edits.
		bt.setData("OID", oid);
		return bt;
	}
	
	public static boolean isPositiveNumber(String val){
		try{
			// Zero counts as positive here; null, non-numeric or out-of-int-range input hits the
			// catch and gives false.
			int num = Integer.parseInt(val);
			if(num >= 0)
				return true;
			else
				return false;
		}catch(Exception e){
			return false;
		}
	}
	
	/**
	 * @param mac
	 * @return mac
	 */
	public static String convertDecimalMacAddressStringToHexMacAddressString(String mac){
		String macHex = "";
		// Example: "0.27.10" becomes "00-1B-0A"; each decimal field is padded to two hex digits
		// and the trailing dash is cut at the end.
		String[] split = mac.split("\\.");

		for(int j = 0; j < split.length; j++){
			int num = Integer.parseInt(split[j]);
			String hex = Integer.toHexString(num).toUpperCase();
			if(hex.length() == 1) hex = "0" + hex;
			macHex += hex + "-";
		}
		
		macHex = macHex.substring(0,macHex.length()-1);
		return macHex;
	}
	
	public static String convertHexMacAddressStringToDecimalMacAddressOidString(String mac, String separator){
		String macDec = "";
		String[] split = mac.split("\\-");

		for(int j = 0; j < split.length; j++){
			// Example: "00-1B-0A" becomes "0.27.10"; the separator argument plays no part in the
			// result.
			int num = Integer.parseInt(split[j],16);
			macDec += num + ".";
		}
		
		macDec = macDec.substring(0,macDec.length()-1);
		return macDec;
	}
	
	/**
	 * @param octetString
	 * @return IPv4 address
	 */
	public static String convertInetAddressOctetStringToIPv4(String octetString){
		String ip = "";
		
		for(char c : octetString.toCharArray()){
			int num = c;
			ip += num + ".";
		}
		
		ip = ip.substring(0, ip.length() - 1);
			
		return ip;
	}
	
	/**
	 * @param hex
	 * @return converted IPv4 address
	 */
	public static String convertHexToIPv4(String hex, String delimiter){
		String ip = "";
				
		String[] split = hex.split(delimiter);
		
		for(int j = 0; j < split.length; j++){
			int num = Integer.parseInt(split[j],16);
			ip += num + ".";
		}
		ip = ip.substring(0, ip.length() - 1);
			
		return ip;
	}
	
	/**
	 * @param ipv4
	 * @param delimiter
	 * @return converted hexString
	 */
	public static String convertIPv4ToHex(String ipv4, String delimiter){
		String ip = "";
				
		String[] split = ipv4.split("\\.");
		for(int j = 0; j < split.length; j++){
			int num = Integer.parseInt(split[j]);
			String hex = Integer.toHexString(num).toUpperCase();
			if(hex.length() == 1) hex = "0" + hex;
			ip += hex + delimiter;
		}
		ip = ip.substring(0, ip.length() - 1);
			
		return ip;
	}
	
	/**
	 * convert a hexadecimal string to a human readable string (URL, SNMPCommunity)
	 * @param hex
	 * @param delimiter
	 * @return converted string representation of a hexString
	 */
	public static String convertHexToString(String hex, String delimiter){
		String txt = "";
		
		String[] split = hex.split(delimiter);
		for(int j = 0; j < split.length; j++){
			// Each hex field becomes one character, so "68:69" gives "hi".
			int num = Integer.parseInt(split[j],16);
			txt += (char)num;
		}				
		return txt;
	}
	
	/**
	 * convert a string to an hexadecimal string (URL, SNMPCommunity)
	 * @param string
	 * @param delimiter
	 * @return converted string representation of a hexString
	 */
	public static String convertStringToHex(String string, String delimiter){
		String txt = "";
	
		for(int j = 0; j < string.length(); j++){
			char c = string.charAt(j);
			int num = c;
			String hex = Integer.toHexString(num).toUpperCase();
			if(hex.length() == 1) hex = "0" + hex;
			txt += hex + delimiter;
		}
		txt = txt.substring(0, txt.length() - 1);
		return txt;
	}
	
	public static ArrayList<Integer> findTableIntIndexes(DeviceObject device, String tableOid){
		Iterator<String> iter = device.getDeviceHashMapDataSNMP().keySet().iterator();
		ArrayList<Integer> idxs = new ArrayList<Integer>();
		
		while(iter.hasNext()){
			String key = iter.next();
			
			if(key.startsWith(tableOid)){
				String idx = key.substring(tableOid.length());
				try{
					int idxNum = Integer.parseInt(idx);
					if(!idxs.contains(idxNum))
						idxs.add(idxNum);
				}catch(Exception e){
					NmpLogManager.getLogManager().debugLog(e); // No Integer TableIndex -> continue...
				}
			}
		}
		Collections.sort(idxs);
		return idxs; 
	}
	
	public static ArrayList<String> findTableOidIndexes(DeviceObject device, String tableOid){
		Iterator<String> iter = device.getDeviceHashMapDataSNMP().keySet().iterator();
		ArrayList<String> idxs = new ArrayList<String>();
		
		while(iter.hasNext()){
			String key = iter.next();
			
			if(key.startsWith(tableOid)){
				String idx = key.substring(tableOid.length());
				// Unlike the int variant, remainders are kept as strings, duplicates included, and
				// sorted lexicographically, so "10" comes before "2".
				idxs.add(idx);			
			}
		}
		Collections.sort(idxs);
		return idxs; 
	}
	
	public static int findTableFirstFreeIndex(DeviceObject device, String tableOid){
		int idx = 1;
		ArrayList<Integer> idxs = findTableIntIndexes(device, tableOid);
		if(idxs.size() > 0){
			// Scanning 1 up to the highest index plus one always finds a gap: [1,2,4] gives 3,
			// [1,2,3] gives 4, and an empty table keeps 1.
			loop: for(int i = 1; i <= (idxs.get(idxs.size()-1)+1); i++){
				if(!idxs.contains(i)){
					idx = i;
					break loop;
				}
			}		
		}
			
		return idx;
	}
	
	public static boolean isAnyPortMemberOfPortList(String value){
		byte[] portList = null;
		
		// portList (':' separated)
		if(value.indexOf(':') != -1){
			// Input without ':' leaves portList null and the method reports no members.
			portList = OctetString.fromHexString(value, ':').toByteArray();
		}
		
		// null check
		if(portList != null){
			try{
				for(byte b: portList)
				{
					// if at least one portMember bit in the portList is set,
					// jump out immediately
					if(b != 0){
						return true;
					}
				}
				
			}catch(Exception e){
				NmpLogManager.getLogManager().debugLog(e);
				return false;
			}
		}
		
		return false;
	}
	
	public static boolean isPortMemberOfPortList(String value, int ifIndex){
		byte[] portList = null;
		
		// portList (':' separated)
		if(value.indexOf(':') != -1){
			portList = OctetString.fromHexString(value, ':').toByteArray();
		}
		
		// null check
		if(portList != null){
			try{
				// ifIndex 1 maps to byte 0, bit 7; ifIndex 10 maps to byte 1, bit 6. An index past
				// the end of the list gives false.
				int index = ((ifIndex - 1) / 8);
				int bitPosition = 7 - ((ifIndex - 1) % 8);
				if(index < portList.length){
					if(((portList[index] >> bitPosition) & 1) == 1){
						return true;
					}
				}
				
			}catch(Exception e){
				NmpLogManager.getLogManager().debugLog(e);
				return false;
			}
		}
		
		return false;
	}
	
	public static String setPortMemberOfPortList(String value, int ifIndex, boolean isMember){
		byte[] portList = null;
		
		// portList (':' separated)
		if(value.indexOf(':') != -1){
			portList = OctetString.fromHexString(value, ':').toByteArray();
		}
		
		// null check
		if(portList != null){
			try{
				int index = ((ifIndex - 1) / 8);
				int bitPosition = 7 - ((ifIndex - 1) % 8);
				if(index < portList.length){
					byte tmp = portList[index];
					if(isMember){
						// The bit is set or cleared in a copy of the byte and written back; an
						// ifIndex past the end leaves the bytes unchanged but they are still
						// re-encoded.
						tmp = (byte)(tmp | (1 << bitPosition));
					}else{
						tmp = (byte)(tmp & ~(1 << bitPosition));
					}
					portList[index] = tmp;
				}
				
				return OctetString.fromByteArray(portList).toHexString(':');
				
			}catch(Exception e){
				NmpLogManager.getLogManager().debugLog(e);
				// On failure, or when the value has no ':', the original string is returned
				// untouched.
				return value;
			}
		}
		return value;
	}
	
	/**
	 * @param value vidList
	 * @return the first VID that is member of the vidList, or -1 if there is none
	 */
	public static int getFirstVidMemberOfVidList(String value){
		byte[] vidList = null;
		
		// vidList (':' separated)
		if(value.indexOf(':') != -1){
			vidList = OctetString.fromHexString(value, ':').toByteArray();
		}
		
		// null check
		if(vidList != null){
			for(int i = 0; i < vidList.length; i++){
				byte b = vidList[i];
				// most significant bit is the lowest VID of the byte
				for(int j = 7; j >= 0; j--){
					boolean set = ((b >> j) & 1) == 1;					
					if(set){
						// Example: "00:20" has bit 5 set in byte 1, giving 1*8 + 2 + 1 = 11.
						return (i * 8) + (7 - j) + 1;  
					}					
				}
			}
		}
		
		return -1;
	}
}
