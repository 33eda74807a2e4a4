/*
 * Turns enterprise-MIB alarm traps from supported switches into entries in each device's own alarm
 * list, and collects those lists back for display. processTrapMessage reads the trap's variable
 * bindings by OID, parses the numeric ones, then either walks a port-status bitmap or handles one
 * plain event. Each step builds a key-only ActiveAlarm and hands it to addActiveAlarm or
 * inactivateAlarm. These find a match in the device's list with compareTo, so the stored list is
 * the only shared state. getActiveAlarms later merges the devices' active lists on request.
 */
package com.selvevio.networkAdministration.controller.activeAlarms;

import com.selvevio.applicationLogic.WellKnownSelvevioTraps;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.eventManager.EventsConfig;
import com.selvevio.log.NmpLogManager;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;

public class ActiveAlarmsController {

	/**
	 * Lazily created by getActiveAlarmsController on its first call and reused for every later
	 * call.
	 */
	private static ActiveAlarmsController activeAlarmsController = null;
	
	/**
	 * Port-status codes whose id equals the bit number tested in processTrapMessage, so the
	 * description of a set bit can be looked up by that number.
	 */
	private enum MSP1000_PORT_STATUS {
		
		OK(0, "No error detected"),
		LOOP_ENGAGED(1, "Port is in loopback mode"),
		SIGNAL_LOW(2, "No or too weak input signal"),
		LASER_OFF(3, "Laser transmitter is turned off"),
		SIGNAL_HIGH(4, "Too high input signal"),
		PLL_NOT_LOCKED(5, "Optical signal available but data rate does not match configuration"),
		RESERVED(6, "Reserved for future use"),
		SFP_MISSING(7, "SFP or XFP optical transceiver is missing"),
		DISABLED(8, "Port is disabled by configuration"),
		UNKNONW(9, "No information available"),
		NONE(10, "This port does not apply to this module");
		
		public final int id;
		public final String description;
		
		private MSP1000_PORT_STATUS(int id, String description) {
			this.id = id;
			this.description = description;
		}
		
		/**
		 * Linear search over the constants; any id outside 0 to 10 gives null, which callers must
		 * check.
		 */
		public static MSP1000_PORT_STATUS getById(int id) {
			for (MSP1000_PORT_STATUS status:values()) {
				if (status.id == id) {
					return status;
				}
			}
			return null;
		}

		public String getDescription() {
			return description;
		}
	}
	
	private ActiveAlarmsController() {}
	
	
	public static ActiveAlarmsController getActiveAlarmsController() {
		if(activeAlarmsController == null) {
			activeAlarmsController = new ActiveAlarmsController();
		}

		return activeAlarmsController;
	}

		/**
		 * Any exception during parsing or alarm handling is caught at the end and only written to
		 * the debug log, so a malformed trap is dropped rather than passed to the caller.
		 */
		public void processTrapMessage(DeviceObject device, VariableBinding[] vbsTab) {
		try {
		// Only the device types also accepted by getActiveAlarms are handled; a null device or any
		// other type leaves all alarm lists untouched.
		if (device != null && (device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML || device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML_UNAUTHORIZED || (device.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE && device.checkDeviceUdpDataFrame("Y")))) {

			String eventGroupStr = null;
			String eventRelevanceStr = null;
			// Stays -1 when the trap has no severity binding; the bitmap branch may raise it to
			// WARNING.
			long eventSeverity = -1;
			String objSourceStr = null;
			String objPortIdStr = null;
			String objPortStringStr = null;
			String objPortAliasStr = null;
			String objObjectIdStr = null;
			String objModuleTypeStr = null;
			String objPortStatusStr = null;

			String messageString = "";

			// Bindings can come in any order; an OID that appears twice keeps its last value, and
			// unknown OIDs are skipped.
			for(VariableBinding i:vbsTab) {
				if(i.getOid().toString().equals("1.3.6.1.4.1.3181.10.6.1.2.2")) {
					eventGroupStr = i.getVariable().toString();
				} else if(i.getOid().toString().equals("1.3.6.1.4.1.3181.10.6.1.2.3")) {
					eventRelevanceStr = i.getVariable().toString();
				} else if(i.getOid().toString().equals("1.3.6.1.4.1.3181.10.6.1.2.4")) {
					eventSeverity = WellKnownSelvevioTraps.mapTrapSeverityToNmpSeverity(i.getOid().toString(), i.getVariable().toString());
				}  else if(i.getOid().toString().equals("1.3.6.1.4.1.3181.10.6.1.2.5")){
					objSourceStr = i.getVariable().toString();
				}  else if(i.getOid().toString().equals("1.3.6.1.4.1.3181.10.6.1.2.7")){
					objPortIdStr = i.getVariable().toString();
				}  else if(i.getOid().toString().equals("1.3.6.1.4.1.3181.10.6.1.2.8")){
					objPortStringStr = i.getVariable().toString();
				}  else if(i.getOid().toString().equals("1.3.6.1.4.1.3181.10.6.1.2.9")){
					objPortAliasStr = i.getVariable().toString();
				}  else if(i.getOid().toString().equals("1.3.6.1.4.1.3181.10.6.1.2.10")){
					// Takes toValueString of the whole binding, and the empty default remains when
					// this OID is absent; it becomes the description only in the plain-event
					// branch.
					messageString = i.toValueString();
				}  else if(i.getOid().toString().equals("1.3.6.1.4.1.3181.10.6.1.2.16")){
					objObjectIdStr = i.getVariable().toString();
				}  else if(i.getOid().toString().equals("1.3.6.1.4.1.3181.10.6.1.2.17")){
					objModuleTypeStr = i.getVariable().toString();
				}  else if(i.getOid().toString().equals("1.3.6.1.4.1.3181.10.6.1.2.20")){
					// OctetString values are turned into colon-separated hex, for example "c0:00",
					// which the bitmap loop below splits into bytes.
					objPortStatusStr = i.getVariable() instanceof OctetString ? ((OctetString) i.getVariable()).toHexString() : i.getVariable().toString();
				}
			}

			// Missing or non-numeric fields become -1 through parseToInt, so they still take part
			// in alarm matching as -1.
			int eventRelevance = parseToInt(eventRelevanceStr);
			int eventGroup = parseToInt(eventGroupStr);
			int objSource = parseToInt(objSourceStr);
			int objPortId = parseToInt(objPortIdStr);
			int objObjectId = parseToInt(objObjectIdStr);

			/* Trap will be processed based on object type */
			if (objPortStatusStr != null) {
				/* if trap contains MSP1000_PORT_STATUS */
				String[] octets = objPortStatusStr.split(":");
				int[] bytes = new int[octets.length];
				for(int i = 0; i < octets.length; i++) {
					int val = -1;
					try{
						// For a part that is not hex, a single character falls back to its char
						// code; a longer part stays -1. BigInteger treats -1 as all bits set, so
						// every bit of such a byte tests as set.
						val = Integer.parseInt(octets[i], 16);	
					}catch(Exception e) {
						char[] chars = octets[i].toCharArray();
						if(chars.length == 1) {
							val = (int)chars[0];
						}
					}
					bytes[i] = val;
				}
				// Bits are numbered from the most significant bit of the first byte: bitNr 1 gives
				// byte 0 bit 6, 7 gives byte 0 bit 0, 8 gives byte 1 bit 7, and 10 gives byte 1
				// bit 5.
				for (int bitNr = 1; bitNr <= 10; bitNr++) {
					int byteNr = bitNr/8;
					int bNr = 7 - (bitNr%8);
					// Overwrites the trap's own relevance with the bit state: 1 set, 0 clear, -1
					// when the bitmap is too short. With a single byte, bits 8 to 10 are -1 and
					// are skipped.
					eventRelevance = byteNr < bytes.length ? BigInteger.valueOf(bytes[byteNr]).testBit(bNr) ? 1 : 0 : -1;
					if (eventRelevance != -1) {
						// eventSeverity is shared across iterations, so once a set bit raises it
						// to WARNING, every later bit of the same trap keeps at least that level.
						if (eventRelevance == 1 && eventSeverity < EventsConfig.Severity.WARNING.getId()) {
							eventSeverity = EventsConfig.Severity.WARNING.getId();
						}
						// The bit number goes in as the subcode, so each status bit of one port is
						// matched as a separate alarm.
						ActiveAlarm activeAlarm = ActiveAlarm.create()
								.setEventGroup(eventGroup)
								.setObjSource(objSource)
								.setObjPortId(objPortId)
								.setObjObjectId(objObjectId)
								.setPortStatusSubcode(bitNr)
								.setEventSeverity(eventSeverity);
						if( eventRelevance == 0) {
							inactivateAlarm(device, activeAlarm);
						} else if (eventRelevance == 1){
							// Display fields are filled on the key object only after the add step
							// returns true.
							boolean added = addActiveAlarm(device, activeAlarm);
							if(added) {
								activeAlarm.setDeviceIpAddress(device.getDeviceAddress());
								activeAlarm.setDeviceName(device.getDeviceName());
								activeAlarm.setModule(objModuleTypeStr);
								activeAlarm.setPort(objPortStringStr);
								activeAlarm.setPortAlias(objPortAliasStr);
								// Bits 1 to 10 all map to a constant; the "---" fallback applies
								// only if getById finds none.
								activeAlarm.setDescription(MSP1000_PORT_STATUS.getById(bitNr) != null ? MSP1000_PORT_STATUS.getById(bitNr).getDescription() : "---");
							}
						}
					}
				}
			}else {
				/* Trap doesn't contains MSP1000_PORT_STATUS */
				ActiveAlarm activeAlarm = ActiveAlarm.create()
						.setEventGroup(eventGroup)
						.setObjSource(objSource)
						.setObjPortId(objPortId)
						.setObjObjectId(objObjectId)
						.setEventSeverity(eventSeverity);
				// In this branch relevance comes straight from the trap: 0 deactivates a matching
				// alarm, 1 adds or reactivates one, and any other value, including -1 for a
				// missing binding, does nothing.
				if( eventRelevance == 0) {
					inactivateAlarm(device, activeAlarm);
				} else if (eventRelevance == 1){
					boolean added = addActiveAlarm(device, activeAlarm);
					if(added) {
						activeAlarm.setDeviceIpAddress(device.getDeviceAddress());
						activeAlarm.setDeviceName(device.getDeviceName());
						activeAlarm.setModule(objModuleTypeStr);
						activeAlarm.setPort(objPortStringStr);
						activeAlarm.setPortAlias(objPortAliasStr);
						activeAlarm.setDescription(messageString);
					}
				}
			}
		}
		} catch (Exception e ) {
			NmpLogManager.getLogManager().debugLog(e);
		}

	}

	/**
	 * Finds the device by IP address and deletes the first stored alarm equal under compareTo to a
	 * key built from the given fields; the timestamp argument is not read. Returns false when the
	 * device, its list or a match is absent.
	 */
	public boolean removeActiveAlarm(String ipAddress, long timestamp, int eventGroup, int objSource, int objPortId, int objObjectId, int portStatusSubcode) {
		DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(ipAddress);
		if(device != null) {
			ArrayList<ActiveAlarm> deviceActiveAlarms = device.getAlarmsList();
			if (deviceActiveAlarms != null) {
				ActiveAlarm activeAlarm = ActiveAlarm.create()
						.setEventGroup(eventGroup)
						.setObjSource(objSource)
						.setObjPortId(objPortId)
						.setObjObjectId(objObjectId)
						.setPortStatusSubcode(portStatusSubcode)
						;
				// Returns right after the removal, so the loop never continues over the list it
				// has just changed.
				for (ActiveAlarm deviceActiveAlarm:deviceActiveAlarms) {
					if(deviceActiveAlarm.compareTo(activeAlarm) == 0) {
						device.removeActiveAlarm(deviceActiveAlarm);
						return true;
					}
				}
			}
		}
		return false;
	}

	private void removeActiveAlarm(DeviceObject device, ActiveAlarm activeAlarm) {

		ArrayList<ActiveAlarm> deviceActiveAlarms = device.getAlarmsList();
		if (deviceActiveAlarms != null) {
			ActiveAlarm existingActiveAlarm = null;
			for (ActiveAlarm deviceActiveAlarm:deviceActiveAlarms) {
				if(deviceActiveAlarm.compareTo(activeAlarm) == 0) {
					existingActiveAlarm = deviceActiveAlarm;
					break;
				}
			}
			if(existingActiveAlarm != null) {
				device.removeActiveAlarm(existingActiveAlarm);
			}
		}
	}
	
	/**
	 * Marks the first matching stored alarm as inactive through the device instead of deleting it;
	 * without a match nothing happens, so clearing an alarm that was never raised is ignored.
	 */
	private void inactivateAlarm(DeviceObject device, ActiveAlarm activeAlarm) {
		ArrayList<ActiveAlarm> deviceActiveAlarms = device.getAlarmsList();
		if (deviceActiveAlarms != null) {
			ActiveAlarm existingActiveAlarm = null;
			for (ActiveAlarm deviceActiveAlarm:deviceActiveAlarms) {
				if(deviceActiveAlarm.compareTo(activeAlarm) == 0) {
					existingActiveAlarm = deviceActiveAlarm;
					break;
				}
			}
			if(existingActiveAlarm != null) {
				device.inactivateAlarm(existingActiveAlarm);
			}
		}
	}
	
	/**
	 * A match under compareTo is reactivated in place; otherwise the new key object is stored, and
	 * that happens even when the list is null.
	 */
	private boolean addActiveAlarm(DeviceObject device, ActiveAlarm activeAlarm) {
		boolean existAlarm = false;
		boolean added = false;
		ArrayList<ActiveAlarm> deviceActiveAlarms = device.getAlarmsList();
		if (deviceActiveAlarms != null) {
			for (ActiveAlarm deviceActiveAlarm:deviceActiveAlarms) {
				if(deviceActiveAlarm.compareTo(activeAlarm) == 0) {
					existAlarm = true;
					break;
				}
			}
		}
		// Scans the list a second time to fetch the match that the first scan only detected.
		if (existAlarm) {
			ActiveAlarm existingActiveAlarm = null;
			for (ActiveAlarm deviceActiveAlarm:deviceActiveAlarms) {
				if(deviceActiveAlarm.compareTo(activeAlarm) == 0) {
					existingActiveAlarm = deviceActiveAlarm;
					break;
				}
			}
			if(existingActiveAlarm != null) {
				device.setActiveAlarmActive(existingActiveAlarm);
				added = true;
			}
		} else {
			device.addActiveAlarm(activeAlarm);
			added = true;
		}
		return added;
	}
	
	public int getActiveAlarmsCount() {
		ArrayList<ActiveAlarm> activeAlarms = getActiveAlarms();
		return activeAlarms != null ? activeAlarms.size() : 0;
	}
	
	/**
	 * Builds a new list on each call from every supported device's active-alarm list, so the count
	 * and the contents reflect the device lists at the time of the call.
	 */
	public ArrayList<ActiveAlarm> getActiveAlarms() {
		ConcurrentHashMap<String, DeviceObject> devList = DevicesList.getDevicesListInstance().getLogicTree().getDevicesList();
		Iterator<DeviceObject> devices = devList.values().iterator();
		ArrayList<ActiveAlarm> activeAlarms = new ArrayList<ActiveAlarm>();
		while (devices.hasNext()) {
			DeviceObject device = devices.next();
			if (device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML ||
					device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML_UNAUTHORIZED || (device.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE && device.checkDeviceUdpDataFrame("Y"))) {
				ArrayList<ActiveAlarm> deviceActiveAlarmsList = device.getActiveAlarmsList();
				if (deviceActiveAlarmsList != null) {
					activeAlarms.addAll(deviceActiveAlarmsList);
				}
			}
		}
		return activeAlarms;
	}

	/**
	 * Returns -1 for null or for text that Integer.parseInt rejects, for example "12a" or
	 * "3000000000", which overflows an int.
	 */
	private int parseToInt(String stringValue) {
		int intValue = -1;
		if (stringValue != null) {
			try {
				intValue = Integer.parseInt(stringValue);
			} catch (Exception e) {}
		}
		return intValue;
	}
	
}
