/*
 * Fills one info tab of a smart I/O module by handing Utilities.createValueTableTab a table of
 * label and OID pairs, with the tab title taken from the resource bundle key "info.txt1".
 */
package com.selvevio.device.smartIoModule;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.device.Utilities;
import com.selvevio.deviceDataBeans.DeviceObject;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.graphics.Font;

/**
 * Info tab of a smart I/O module: its general device data (MIB-II system group).
 */
public class SmartIoCTabInfo {

	public void createTextInfo(DeviceObject device, CTabFolder cTabFolder, Font textInfoFont) {
		ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		// Each row is a label followed by its OID; the MAC address row reads ifPhysAddress of
		// interface index 2 only, the last OID component.
		String[][] general = {
				{ "Description", ".1.3.6.1.2.1.1.1.0" },
				{ "Name", ".1.3.6.1.2.1.1.5.0" },
				{ "Contact", ".1.3.6.1.2.1.1.4.0" },
				{ "Location", ".1.3.6.1.2.1.1.6.0" },
				{ "Uptime", ".1.3.6.1.2.1.1.3.0" },
				{ "MAC address", ".1.3.6.1.2.1.2.2.1.6.2" } };
		Utilities.createValueTableTab(device, cTabFolder, textInfoFont, al.bundle.getString("info.txt1"), general, null);
	}
}
