package com.selvevio.device.modular10GSystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.networkAdministration.controller.activeAlarms.ActiveAlarm;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

class Modular10GSystemAdditionlActionsTest {

	/**
	 * Keys are the slot prefix plus the OID. In this test "2" marks a raised cell and "1" a clear
	 * one.
	 */
	private static final String LINE_ALARM = "slot3_.1.3.6.1.4.1.20044.47.2.3.3.7.1.2.1";
	private static final String CLIENT_ALARM = "slot3_.1.3.6.1.4.1.20044.47.2.2.3.8.1.2.4";

	@Test
	void alarmCellsOfBothSidesFollowThePolledValues() {
		DeviceObject device = new DeviceObject("127.0.0.31", "public", "private", 1, 1, "", "", "", "", false, 60);
		HashMap<String, String> data = new HashMap<String, String>();
		data.put(LINE_ALARM, "2");
		data.put(CLIENT_ALARM, "1");
		device.setDeviceHashMapDataSNMP(data);

		// the line-side cell the module tab shows red is an active alarm; the clear client cell none
		Modular10GSystemAdditionlActions.setActiveAlarmsList(device);
		// A repeated poll of the same raised value must neither add a second alarm nor raise the
		// count.
		Modular10GSystemAdditionlActions.setActiveAlarmsList(device); // next poll, still raised
		ArrayList<ActiveAlarm> active = device.getActiveAlarmsList();
		assertEquals(1, active.size());
		assertEquals("Slot 3", active.get(0).getModule());
		assertEquals("Line 2", active.get(0).getPort());
		assertEquals(1, active.get(0).getCount());

		data.put(LINE_ALARM, "1");
		Modular10GSystemAdditionlActions.setActiveAlarmsList(device);
		// With nothing raised, the list is null rather than empty.
		assertNull(device.getActiveAlarmsList());

		// raised again after being cleared: the same alarm, counted twice; a client cell of the
		// same column and row stays a separate alarm
		data.put(LINE_ALARM, "2");
		data.put("slot3_.1.3.6.1.4.1.20044.47.2.2.3.7.1.2.1", "2");
		Modular10GSystemAdditionlActions.setActiveAlarmsList(device);
		assertEquals(2, device.getActiveAlarmsList().size());
		// getAlarmsList still holds the cleared alarm, so raising it again counts 2 on the same
		// entry.
		assertEquals(2, device.getAlarmsList().stream().filter(a -> "Line 2".equals(a.getPort())).findFirst().get().getCount());
	}
}
