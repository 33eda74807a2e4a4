package com.selvevio.device.modularSystem.crossbar;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.device.Utilities;
import com.selvevio.deviceDataBeans.DeviceObject;

import java.util.HashMap;

import org.eclipse.swt.widgets.Shell;

/**
 * Operation mode of the optical crossbar module (MS416453MR): its port table (the "ocbPort" objects:
 * the slot a port leads to, whether its module is in use, its TX dependency ...), as the chassis
 * agent reported them in the module data. The objects the agent takes for setting them are not
 * known here, so the window shows the ports' modes and sets nothing.
 */
public class CrossbarOperationModeSettingsWindow {

	public void crossbarOperationModeWindow(Shell parentShell, int slotNo, DeviceObject device, HashMap<String, String> hmParPlug) {
		ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		// Every stem starting with "ocbPort" is listed, including all of the port table's columns.
		Utilities.showIndexedValueWindow(parentShell, al.bundle.getString("info.txt136") + " - " + device.getDeviceAddress() + ", " + al.bundle.getString("slot") + " " + slotNo,
				hmParPlug, null, CrossbarDeviceInfoWindow.stems(hmParPlug, "ocbPort"), null, null, null, null);
	}
}
