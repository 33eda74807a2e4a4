package com.selvevio.device.modularSystem.crossbar;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.device.Utilities;
import com.selvevio.deviceDataBeans.DeviceObject;

import java.util.HashMap;

import org.eclipse.swt.widgets.Shell;

/**
 * Alarm settings of the optical crossbar module (MS416453MR): its alarm table (the "ocbAlarm"
 * objects), as the chassis agent reported them in the module data. The objects the agent takes for
 * setting them are not known here, so the window shows the alarm settings and sets nothing.
 */
public class CrossbarAlarmSettingsWindow {

	public void crossbarAlarmSettingsWindow(Shell parentShell, int slotNo, DeviceObject device, HashMap<String, String> hmParPlug) {
		ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		// Only stems starting with "ocbAlarm" are listed. Alarm objects the agent did not report
		// do not appear.
		Utilities.showIndexedValueWindow(parentShell, al.bundle.getString("info.txt137") + " - " + device.getDeviceAddress() + ", " + al.bundle.getString("slot") + " " + slotNo,
				hmParPlug, null, CrossbarDeviceInfoWindow.stems(hmParPlug, "ocbAlarm"), null, null, null, null);
	}
}
