package com.selvevio.device.modularSystem;

import com.selvevio.deviceDataBeans.DeviceObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * User-defined link alarms of a modular system: for each slot the user chooses which module links
 * raise an alarm when they are down (LinkAlarmWindow_ModularSystem). The link states are the
 * module table values "tpLink1.slot", "fbLink1.slot", "tpLink2.slot", "fbLink2.slot" (0 = down,
 * 1 = up).
 */
public class AdditionalAlarms_ModularSystem {

	/** additional user alarm status of a device with a watched link down */
	public static final int LINK_ALARM = 7;
	/** additional user alarm status without any */
	public static final int NO_ALARM = 0;

	/** module link keys in the order of the alarm flags of a slot */
	public static final String[] LINK_KEYS = { "tpLink1.", "fbLink1.", "tpLink2.", "fbLink2." };

	/** @return LINK_ALARM if a link whose alarm is enabled is down, else NO_ALARM */
	public int checkTdmAlarmStatus(DeviceObject device) {
		HashMap<Integer, ArrayList<Boolean>> alarms = device.getDevicePortLinkAlarms();
		HashMap<String, String> data = device.getDeviceHashMapDataSNMP();
		// With no stored choice or no SNMP data, no alarm is raised.
		if (alarms == null || data == null) return NO_ALARM;
		for (Map.Entry<Integer, ArrayList<Boolean>> slot : alarms.entrySet()) {
			ArrayList<Boolean> flags = slot.getValue();
			if (flags == null) continue;
			// Flag i pairs with LINK_KEYS[i]. Flags beyond the four link keys are ignored.
			for (int i = 0; i < flags.size() && i < LINK_KEYS.length; i++) {
				// Only a reported "0" raises the alarm. A missing or other value does not.
				// Example: flag 1 of slot 3 reads "fbLink1.3".
				if (Boolean.TRUE.equals(flags.get(i)) && "0".equals(data.get(LINK_KEYS[i] + slot.getKey()))) {
					return LINK_ALARM;
				}
			}
		}
		return NO_ALARM;
	}
}
