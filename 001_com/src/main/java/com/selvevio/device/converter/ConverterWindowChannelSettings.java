package com.selvevio.device.converter;

import com.selvevio.deviceDataBeans.DeviceObject;

import java.util.HashMap;

import org.eclipse.swt.widgets.Shell;

/**
 * The channel settings of a new converter, as the converter reports them: every value of its SNMP data
 * whose MIB name belongs to the group, read-only. The tree names none of the agent's objects of
 * this group, so nothing is written from here.
 */
public class ConverterWindowChannelSettings {

	public void conwerterChannelSettingsWindow(Shell parentShell, DeviceObject device, HashMap<String, String> data) {
		ConverterSettingsShell window = new ConverterSettingsShell(parentShell, device, "Channel settings");
		window.reportedValues(data, "chan");
		window.open(null);
	}
}
