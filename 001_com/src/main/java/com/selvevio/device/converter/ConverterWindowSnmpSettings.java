package com.selvevio.device.converter;

import com.selvevio.deviceDataBeans.DeviceObject;

import java.util.HashMap;

import org.eclipse.swt.widgets.Shell;

/**
 * The SNMP agent settings (communities, trap receivers) of a new converter, as the converter reports them: every value of its SNMP data
 * whose MIB name belongs to the group, read-only. The tree names none of the agent's objects of
 * this group, so nothing is written from here.
 */
public class ConverterWindowSnmpSettings {

	public void conwerterSnmpSettingsWindow(Shell parentShell, DeviceObject device, HashMap<String, String> data) {
		ConverterSettingsShell window = new ConverterSettingsShell(parentShell, device, "SNMP settings");
		// Parts are matched against the lower-cased MIB name, so any key containing one is listed.
		// With no Apply the window is read-only.
		window.reportedValues(data, "snmp", "community", "trap");
		window.open(null);
	}
}
