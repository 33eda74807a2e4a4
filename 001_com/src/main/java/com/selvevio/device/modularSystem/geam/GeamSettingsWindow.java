package com.selvevio.device.modularSystem.geam;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.device.Utilities;
import com.selvevio.deviceDataBeans.DeviceObject;

import java.util.HashMap;

import org.eclipse.swt.widgets.Shell;

/**
 * Configuration of a GEAM module (MS416195M...) of a modular system: the channels of the module's
 * slot (the "geamChannel" objects whose geamChannelSlotId is the slot, e.g. the fibre and TP link
 * of each channel), as the chassis agent reported them in the module data. The objects the agent
 * takes for setting them are not known here, so the window shows the channels and sets nothing.
 */
public class GeamSettingsWindow {

	public void settingsWindow(Shell parentShell, int slotNo, DeviceObject device, HashMap<String, String> hmParPlug) {
		ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		// Only geamChannel objects whose geamChannelSlotId equals this slot number, compared as
		// text, are shown.
		Utilities.showIndexedValueWindow(parentShell, al.bundle.getString("main.menu.devConfig") + " - " + device.getDeviceAddress() + ", " + al.bundle.getString("slot") + " " + slotNo,
				hmParPlug, "geamChannel", null, null, "geamChannelSlotId", slotNo + "", null);
	}
}
