package com.selvevio.device.modularSystem.crossbar;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.device.Utilities;
import com.selvevio.deviceDataBeans.DeviceObject;

import java.util.HashMap;

import org.eclipse.swt.widgets.Shell;

/**
 * Retimer settings of the optical crossbar module (MS416453MR): the crossbar objects whose name
 * speaks of the retimer, as the chassis agent reported them in the module data (an agent that
 * reports none gives an empty table). The objects the agent takes for setting them are not known
 * here, so the window shows the values and sets nothing.
 */
public class CrossbarRetimerSettingsWindow {

	public void crossbarRetimerSettingsWindow(Shell parentShell, int slotNo, DeviceObject device, HashMap<String, String> hmParPlug) {
		ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		Utilities.showIndexedValueWindow(parentShell, al.bundle.getString("info.txt138") + " - " + device.getDeviceAddress() + ", " + al.bundle.getString("slot") + " " + slotNo,
				hmParPlug, null, retimerStems(hmParPlug), null, null, null, null);
	}

	private static String[] retimerStems(HashMap<String, String> hmParPlug) {
		java.util.ArrayList<String> result = new java.util.ArrayList<String>();
		// All "ocb" stems are searched, including those of the port and alarm tables, and
		// "retimer" is matched ignoring case. No match gives an empty array.
		for (String stem : CrossbarDeviceInfoWindow.stems(hmParPlug, "ocb")) {
			if (stem.toLowerCase().contains("retimer")) result.add(stem);
		}
		return result.toArray(new String[0]);
	}
}
