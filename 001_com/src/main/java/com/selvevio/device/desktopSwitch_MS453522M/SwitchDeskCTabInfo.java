package com.selvevio.device.desktopSwitch_MS453522M;

import com.selvevio.device.nonSelvevioSnmp.NonSelvevioDeviceCTabInfo;
import com.selvevio.deviceDataBeans.DeviceObject;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.graphics.Font;

/**
 * The information tabs of the MS453522M desktop switch: the tabs of their standard MIBs (system, ports, interface
 * statistics, RMON, port VLANs, LLDP).
 */
public class SwitchDeskCTabInfo {

	public void createTextInfo(DeviceObject device, CTabFolder cTabFolder, Font textInfoFont) {
		// Shows exactly the tabs of a generic non-Selvevio SNMP device.
		new NonSelvevioDeviceCTabInfo().createTextInfo(device, cTabFolder, textInfoFont);
	}
}
