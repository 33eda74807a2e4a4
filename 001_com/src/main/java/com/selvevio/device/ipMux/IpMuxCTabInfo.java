/*
 * Builds an IP mux's info tabs. A general table of six cached values (MIB-II system objects and
 * mux unit objects) is created first through Utilities.createValueTableTab, then the uplink table
 * tab.
 */
package com.selvevio.device.ipMux;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.device.Utilities;
import com.selvevio.deviceDataBeans.DeviceObject;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.graphics.Font;

/**
 * Info tabs of an IP mux: the general device data and the uplink table.
 */
public class IpMuxCTabInfo {

	public void createTextInfo(DeviceObject device, CTabFolder cTabFolder, Font textInfoFont) {
		ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		// Each row is a label and the key it is read under in the device's SNMP map. The labels
		// are fixed English text, not bundle keys.
		String[][] general = {
				{ "Name", ".1.3.6.1.2.1.1.5.0" },
				{ "Serial number", "unitSerialNumber.0" },
				{ "Software revision", "unitSoftwareRevision.0" },
				{ "Contact", ".1.3.6.1.2.1.1.4.0" },
				{ "Location", ".1.3.6.1.2.1.1.6.0" },
				{ "Uplink ports", "mpdhoipNumUplinkPorts.0" } };
		// The tab title comes from the bundle, and the last argument is passed as null. This tab
		// is created before the uplink tab, so it comes first in the folder.
		Utilities.createValueTableTab(device, cTabFolder, textInfoFont, al.bundle.getString("info.txt1"), general, null);
		new IpMuxCTabUplinkTable().createTextInfo(device, cTabFolder, textInfoFont);
	}
}
