/*
 * Builds a per-VLAN view of a switch from SNMP values already collected into the device's
 * OID-to-string map, and works out each port's VLAN mode from it. The constructor runs
 * initVlansData once. That method scans every key, fills Vlan objects keyed by VLAN id from two
 * OID tables, and merges rows with the same id into one object. Later calls read only this VLAN
 * map and the device's map, and nothing is re-read after construction. Port membership is held as
 * bitmaps that Vlan decodes, and getPortVlanMode combines them with the per-port default VLAN
 * value to class a port as access, hybrid, trunk or none.
 */
package com.selvevio.device.nonSelvevioSnmp;

import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.log.NmpLogManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.snmp4j.smi.OctetString;

public class VlanUtils {
	
	/**
	 * Mode codes returned by getPortVlanMode; getVlanModeString turns them into text and gives an
	 * empty string for VLAN_MODE_NONE.
	 */
	public static final int VLAN_MODE_ACCESS = 0;
	public static final int VLAN_MODE_TRUNK = 2;
	public static final int VLAN_MODE_HYBRID = 1;
	public static final int VLAN_MODE_NONE = -1;
	
	/**
	 * Selectors for the map argument of Vlan.getPortMembersOf and Vlan.isPortMemberOf; the switch
	 * cases there use these same values 0 to 4, so renumbering here breaks them.
	 */
	public static final int CURRENT_EGRESS_PORTS = 0;
	public static final int CURRENT_UNTAGGED_PORTS = 1;
	public static final int STATIC_EGRESS_PORTS = 2;
	public static final int STATIC_FORBIDDEN_EGRESS_PORTS = 3;
	public static final int STATIC_UNTAGGED_PORTS = 4;

	private DeviceObject device = null;
	/**
	 * VLAN id to its merged Vlan; filled only during construction.
	 */
	private HashMap<Integer, Vlan> vlans = null;
	
	/**
	 * A null device, or one with no SNMP map, leaves the VLAN map empty.
	 */
	public VlanUtils(DeviceObject device){
		this.device = device;
		this.vlans = new HashMap<Integer, VlanUtils.Vlan>();
		this.initVlansData();
	}
	
	private void initVlansData(){
		if(this.device != null && this.device.getDeviceHashMapDataSNMP() != null){
			Iterator<String> keysIterator = this.device.getDeviceHashMapDataSNMP().keySet().iterator();
			while(keysIterator.hasNext()){
				String oid = keysIterator.next();
				// Static-table keys end in the VLAN id, so stripping the prefix leaves e.g. "10".
				// Only this column's key starts a static entry; each sibling column is then
				// fetched by the same id, and other column keys are passed over by this scan.
				if(oid.startsWith(".1.3.6.1.2.1.17.7.1.4.3.1.1.")){
					// A non-numeric id or row status drops this VLAN's static data without
					// logging.
					try {
						int vid = Integer.parseInt(oid.replaceAll(".1.3.6.1.2.1.17.7.1.4.3.1.1.", ""));
						String staticName = this.device.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.17.7.1.4.3.1.1." + vid)
								? this.device.getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.17.7.1.4.3.1.1." + vid) : "";
						// Bitmaps are accepted only as colon-separated hex, e.g. "80:40" becomes
						// bytes 0x80 0x40; a value without a colon, including a single-byte one,
						// is stored as null.
						byte[] staticEgressPorts = this.device.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.17.7.1.4.3.1.2." + vid) &&
								this.device.getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.17.7.1.4.3.1.2." + vid).indexOf(':') != -1
								? OctetString.fromHexString(this.device.getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.17.7.1.4.3.1.2." + vid), ':').toByteArray() : null;
						byte[] forbiddenEgressPorts = this.device.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.17.7.1.4.3.1.3." + vid) &&
								this.device.getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.17.7.1.4.3.1.3." + vid).indexOf(':') != -1
								? OctetString.fromHexString(this.device.getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.17.7.1.4.3.1.3." + vid), ':').toByteArray() : null;
						byte[] staticUntaggedPorts = this.device.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.17.7.1.4.3.1.4." + vid) 
								&& this.device.getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.17.7.1.4.3.1.4." + vid).indexOf(':') != -1
								? OctetString.fromHexString(this.device.getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.17.7.1.4.3.1.4." + vid), ':').toByteArray() : null;
						// A missing row status stays -1, which getStaticRowStatusString shows as
						// "-1".
						int staticRowStatus = this.device.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.17.7.1.4.3.1.5." + vid)
								? Integer.parseInt(this.device.getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.17.7.1.4.3.1.5." + vid)) : -1;
						// Reuse the object the current-table branch may already have made for this
						// id, so both branches fill one Vlan whatever order the keys arrive in;
						// each branch sets only its own fields.
						Vlan vlan = this.vlans.containsKey(vid) ? this.vlans.get(vid) : new Vlan(vid);
						vlan.setStaticName(staticName);
						vlan.setStaticEgressPorts(staticEgressPorts);
						vlan.setForbiddenEgressPorts(forbiddenEgressPorts);
						vlan.setStaticUntaggedPorts(staticUntaggedPorts);
						vlan.setStaticRowStatus(staticRowStatus);
						this.vlans.put(vid, vlan);
					} catch (Exception e) {}
				} else if(oid.startsWith(".1.3.6.1.2.1.17.7.1.4.2.1.3.")){
					// Current-table keys carry a two-part index whose second part is the VLAN id,
					// e.g. "0.10" gives id 10. The whole index is reused to look up the sibling
					// columns, and an index of any other shape is ignored.
					String index = oid.replaceAll(".1.3.6.1.2.1.17.7.1.4.2.1.3.", "");
					try {
						if(index.split("\\.") != null && index.split("\\.").length == 2){
							int vid = Integer.parseInt(index.split("\\.")[1]);
							int fdbId = this.device.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.17.7.1.4.2.1.3." + index)
									? Integer.parseInt(this.device.getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.17.7.1.4.2.1.3." + index)) : -1;
							byte[] currentEgressPorts = this.device.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.17.7.1.4.2.1.4." + index) &&
									this.device.getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.17.7.1.4.2.1.4." + index).indexOf(':') != -1
									? OctetString.fromHexString(this.device.getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.17.7.1.4.2.1.4." + index), ':').toByteArray() : null;
							byte[] currentUntaggedPorts = this.device.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.17.7.1.4.2.1.5." + index) &&
									this.device.getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.17.7.1.4.2.1.5." + index).indexOf(':') != -1
									? OctetString.fromHexString(this.device.getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.17.7.1.4.2.1.5." + index), ':').toByteArray() : null;
							int vlanStatus = this.device.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.17.7.1.4.2.1.6." + index)
									? Integer.parseInt(this.device.getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.17.7.1.4.2.1.6." + index)) : -1;
							String creationTime = this.device.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.17.7.1.4.2.1.7." + index)
									? this.device.getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.17.7.1.4.2.1.7." + index) : "";
							Vlan vlan = this.vlans.containsKey(vid) ? this.vlans.get(vid) : new Vlan(vid);
							vlan.setFdbId(fdbId);
							vlan.setCurrentEgressPorts(currentEgressPorts);
							vlan.setCurrentUntaggedPorts(currentUntaggedPorts);
							vlan.setVlanStatus(vlanStatus);
							vlan.setCreationTime(creationTime);
							this.vlans.put(vid, vlan);
						}
					} catch (Exception e) {
						// Unlike the static branch, parse failures here are logged.
						NmpLogManager.getLogManager().debugLog(e);
					}
				}
			}
		}
	}
	
	/**
	 * Returns the live map, not a copy, so callers' changes show up in getPortVlanMode.
	 */
	public HashMap<Integer, Vlan> getVlans(){
		return this.vlans;
	}
	
	/**
	 * Returns the per-port default VLAN id stored under the given ifIndex, or -1 when the map, the
	 * key or a parsable number is missing.
	 */
	public int getPortVlanDVID(int ifIndex){
		if(this.device.getDeviceHashMapDataSNMP() != null && this.device.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.17.7.1.4.5.1.1." + ifIndex)){
			try {
				return Integer.parseInt(this.device.getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.17.7.1.4.5.1.1." + ifIndex));
			} catch (Exception e) {
				return -1;
			}
		} else 
			return -1;
	}
	
	/**
	 * Gathers, over all VLANs, the ids whose static or current egress bitmap has the ifIndex bit
	 * set and the ids whose untagged bitmap has it, then compares them with the port's default
	 * VLAN value.
	 */
	public int getPortVlanMode(int ifIndex){
		if(this.vlans != null){
			Collection<Vlan> vlanValues = this.vlans.values();
			ArrayList<Integer> vidEgressList = new ArrayList<Integer>();
			ArrayList<Integer> vidUntaggedList = new ArrayList<Integer>();
			for(Vlan vlan : vlanValues){
				if(vlan != null){
					// Non-short-circuit | evaluates both bitmaps; a port counts as a member if
					// either the static or the current table lists it.
					boolean isMemberOfEgressPorts = vlan.isPortMemberOf(STATIC_EGRESS_PORTS, ifIndex) | vlan.isPortMemberOf(CURRENT_EGRESS_PORTS, ifIndex);
					if(isMemberOfEgressPorts)
						vidEgressList.add(vlan.getVlanId());
					boolean isMemberOfUntaggedPorts = vlan.isPortMemberOf(STATIC_UNTAGGED_PORTS, ifIndex) | vlan.isPortMemberOf(CURRENT_UNTAGGED_PORTS, ifIndex);
					if(isMemberOfUntaggedPorts)
						vidUntaggedList.add(vlan.getVlanId());
				}
			}
			// Egress membership in two or more VLANs means hybrid when exactly one of them is
			// untagged and is the default VLAN, and trunk otherwise.
			if(vidEgressList.size() > 1 && vidUntaggedList.size() == 1 
					&& this.device.getDeviceHashMapDataSNMP() != null 
					&& this.device.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.17.7.1.4.5.1.1." + ifIndex)
					&& this.device.getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.17.7.1.4.5.1.1." + ifIndex).equals(vidUntaggedList.get(0) + "")){
				// Example: egress {10,20,30}, untagged {10}, default "10" gives hybrid; with
				// default "20" it falls through to trunk. The default is compared as text with the
				// id's decimal form, so it must match exactly.
				return VLAN_MODE_HYBRID;
			} else if(vidEgressList.size() == 1 && vidUntaggedList.size() >= 1
					&& vidUntaggedList.contains(vidEgressList.get(0)) 
					&& this.device.getDeviceHashMapDataSNMP() != null 
					&& this.device.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.17.7.1.4.5.1.1." + ifIndex)
					&& this.device.getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.17.7.1.4.5.1.1." + ifIndex).equals(vidEgressList.get(0) + "")){
				// Access needs exactly one egress VLAN that is also untagged and equal to the
				// default, e.g. egress {10}, untagged {10}, default "10". With default "20" the
				// port gets NONE, because the trunk test needs more than one egress VLAN.
				return VLAN_MODE_ACCESS;
			} else if(vidEgressList.size() > 1){
				return VLAN_MODE_TRUNK;
			} else 
				return VLAN_MODE_NONE;
		} else 
			return VLAN_MODE_NONE;
	}
	
	/**
	 * Unknown codes, including VLAN_MODE_NONE, give an empty string.
	 */
	public static String getVlanModeString(int vlanMode){
		if(vlanMode == VLAN_MODE_ACCESS)
			return "ACCESS";
		else if(vlanMode == VLAN_MODE_TRUNK)
			return "TRUNK";
		else if(vlanMode == VLAN_MODE_HYBRID)
			return "HYBRID";
		else
			return "";
	}
	
	/**
	 * Non-static inner class with a private constructor, so instances come only from VlanUtils. A
	 * field the device did not report keeps its default of -1, an empty string or null.
	 */
	public class Vlan{
		
		private int vlanId = -1;
		private int fdbId = -1;
		private byte[] currentEgressPorts = null;
		private byte[] currentUntaggedPorts = null;
		private int vlanStatus = -1;
		private String creationTime = "";
		
		private String staticName = "";
		private byte[] staticEgressPorts = null;
		private byte[] forbiddenEgressPorts = null;
		private byte[] staticUntaggedPorts = null;
		private int staticRowStatus = -1;
		
		private Vlan(int vlanId){
			this.vlanId = vlanId;
		}

		public int getVlanId() {
			return vlanId;
		}

		public void setVlanId(int vlanId) {
			this.vlanId = vlanId;
		}

		public int getFdbId() {
			return fdbId;
		}

		public void setFdbId(int fdbId) {
			this.fdbId = fdbId;
		}

		public byte[] getCurrentEgressPorts() {
			return currentEgressPorts;
		}

		public void setCurrentEgressPorts(byte[] currentEgressPorts) {
			this.currentEgressPorts = currentEgressPorts;
		}

		public byte[] getCurrentUntaggedPorts() {
			return currentUntaggedPorts;
		}

		public void setCurrentUntaggedPorts(byte[] currentUntaggedPorts) {
			this.currentUntaggedPorts = currentUntaggedPorts;
		}

		public int getVlanStatus() {
			return vlanStatus;
		}
		
		/**
		 * Maps status 1 to 3 to names; any other value, including the -1 default, is returned as
		 * its decimal text.
		 */
		public String getVlanStatusString() {
			if(this.vlanStatus == 1)
				return "other";
			if(this.vlanStatus == 2)
				return "permanent";
			if(this.vlanStatus == 3)
				return "dynamicGvrp";
			else
				return this.vlanStatus + "";
		}

		public void setVlanStatus(int vlanStatus) {
			this.vlanStatus = vlanStatus;
		}

		public String getCreationTime() {
			return creationTime;
		}

		public void setCreationTime(String creationTime) {
			this.creationTime = creationTime;
		}

		public String getStaticName() {
			return staticName;
		}

		public void setStaticName(String staticName) {
			this.staticName = staticName;
		}

		public byte[] getStaticEgressPorts() {
			return staticEgressPorts;
		}

		public void setStaticEgressPorts(byte[] staticEgressPorts) {
			this.staticEgressPorts = staticEgressPorts;
		}

		public byte[] getForbiddenEgressPorts() {
			return forbiddenEgressPorts;
		}

		public void setForbiddenEgressPorts(byte[] forbiddenEgressPorts) {
			this.forbiddenEgressPorts = forbiddenEgressPorts;
		}

		public byte[] getStaticUntaggedPorts() {
			return staticUntaggedPorts;
		}

		public void setStaticUntaggedPorts(byte[] staticUntaggedPorts) {
			this.staticUntaggedPorts = staticUntaggedPorts;
		}

		public int getStaticRowStatus() {
			return staticRowStatus;
		}
		
		/**
		 * Maps row status 1 to 6 to names; any other value, including the -1 default, is returned
		 * as its decimal text.
		 */
		public String getStaticRowStatusString() {
			if(this.staticRowStatus == 1)
				return "active";
			if(this.staticRowStatus == 2)
				return "notInService";
			if(this.staticRowStatus == 3)
				return "notReady";
			if(this.staticRowStatus == 4)
				return "createAndGo";
			if(this.staticRowStatus == 5)
				return "createAndWait";
			if(this.staticRowStatus == 6)
				return "destroy";
			else
				return this.staticRowStatus + "";
		}

		public void setStaticRowStatus(int staticRowStatus) {
			this.staticRowStatus = staticRowStatus;
		}
		
		// Port bitmaps: the most significant bit of the first byte is port 1
		public ArrayList<Integer> getPortMembersOf(int map){
			byte[] array = null;
			switch(map){
			case 0:
				array = this.currentEgressPorts;
				break;
			case 1:
				array = this.currentUntaggedPorts;
				break;
			case 2:
				array = this.staticEgressPorts;
				break;
			case 3:
				array = this.forbiddenEgressPorts;
				break;
			case 4:
				array = this.staticUntaggedPorts;
				break;
			default:
				array = null;
			}
			if(array != null){
				ArrayList<Integer> portList = null;
				try {
					portList = new ArrayList<Integer>();
					for(int bitIndex = 0; bitIndex < array.length * 8; bitIndex++) {
						int byteIndex = (bitIndex / 8);
						int bitIndexToCheck = 7 - (bitIndex % 8);
						// Masking with 0x01 after the shift discards the sign bits that a negative
						// byte brings in.
						if(((array[byteIndex] >> bitIndexToCheck) & 0x01) == 1){
							portList.add(bitIndex + 1);
						}
					}
				} catch (Exception e) {
					NmpLogManager.getLogManager().debugLog(e);
					return null;
				}
				return portList;
			} else
				return null;
		}
		
		/**
		 * Same bit layout as getPortMembersOf, tested for one position: ifIndex 10 gives byte 1,
		 * bit 6, i.e. mask 0x40 of the second byte. An ifIndex past the end of the bitmap, an
		 * absent bitmap or an unknown selector gives false.
		 */
		public boolean isPortMemberOf(int map, int ifIndex){
			byte[] array = null;
			switch(map){
			case 0:
				array = this.currentEgressPorts;
				break;
			case 1:
				array = this.currentUntaggedPorts;
				break;
			case 2:
				array = this.staticEgressPorts;
				break;
			case 3:
				array = this.forbiddenEgressPorts;
				break;
			case 4:
				array = this.staticUntaggedPorts;
				break;
			default:
				array = null;
			}
			if(array != null){
				try {
					int byteIndex = (ifIndex - 1) / 8;
					int bitIndexToCheck = (7 - ((ifIndex - 1) % 8));
					if(byteIndex < array.length && ((array[byteIndex] >> bitIndexToCheck) & 0x01) == 1){
						return true;
					} else 
						return false;
				} catch (Exception e) {
					NmpLogManager.getLogManager().debugLog(e);
					return false;
				}
			} else
				return false;
		}
		
		/**
		 * Union of static and current egress ports: static ports come first in ascending order,
		 * then current-only ports are appended, with indexOf skipping duplicates. Returns null
		 * only when both bitmaps are absent, and an empty list when neither has a set bit.
		 */
		public ArrayList<Integer> getPortMembersOfVlan(){
			if(this.staticEgressPorts == null && this.currentEgressPorts == null)
				return null;
			else {
				try {
					ArrayList<Integer> portList = new ArrayList<Integer>();
					if(this.staticEgressPorts != null){
						for(int bitIndex = 0; bitIndex < this.staticEgressPorts.length * 8; bitIndex++) {
							int byteIndex = (bitIndex / 8);
							int bitIndexToCheck = 7 - (bitIndex % 8);
							if(((this.staticEgressPorts[byteIndex] >> bitIndexToCheck) & 0x01) == 1 
									&& portList.indexOf(bitIndex + 1) == -1){
								portList.add(bitIndex + 1);
							}
						}
					}
					if(this.currentEgressPorts != null){
						for(int bitIndex = 0; bitIndex < this.currentEgressPorts.length * 8; bitIndex++) {
							int byteIndex = (bitIndex / 8);
							int bitIndexToCheck = 7 - (bitIndex % 8);
							if(((this.currentEgressPorts[byteIndex] >> bitIndexToCheck) & 0x01) == 1
									&& portList.indexOf(bitIndex + 1) == -1){
								portList.add(bitIndex + 1);
							}
						}
					}
					return portList;
				} catch (Exception e) {
					NmpLogManager.getLogManager().debugLog(e);
					return null;
				}
			}
		}
		
	}
}
