package com.selvevio.device.modular3Switch;

import com.selvevio.device.nonSelvevioSnmp.NonSelvevioDeviceCTabInfo;
import com.selvevio.deviceDataBeans.DeviceObject;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.graphics.Font;

/**
 * The information tabs of the modular 3 switches: the tabs of their standard MIBs (system, ports, interface
 * statistics, RMON, port VLANs, LLDP).
 */
public class Modular3SwitchCTabInfo {

	public void createTextInfo(DeviceObject device, CTabFolder cTabFolder, Font textInfoFont) {
		// The modular 3 switches have no tabs of their own, so changes to the generic SNMP tabs
		// show up here too.
		new NonSelvevioDeviceCTabInfo().createTextInfo(device, cTabFolder, textInfoFont);
	}
}
