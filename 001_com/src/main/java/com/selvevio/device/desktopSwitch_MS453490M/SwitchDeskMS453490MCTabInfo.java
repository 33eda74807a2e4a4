package com.selvevio.device.desktopSwitch_MS453490M;

import com.selvevio.device.nonSelvevioSnmp.NonSelvevioDeviceCTabInfo;
import com.selvevio.deviceDataBeans.DeviceObject;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.graphics.Font;

/**
 * The information tabs of the MS453490M desktop switch: the tabs of their standard MIBs (system, ports, interface
 * statistics, RMON, port VLANs, LLDP).
 */
public class SwitchDeskMS453490MCTabInfo {

	public void createTextInfo(DeviceObject device, CTabFolder cTabFolder, Font textInfoFont) {
		// Shows exactly the tabs of a generic non-Selvevio SNMP device.
		new NonSelvevioDeviceCTabInfo().createTextInfo(device, cTabFolder, textInfoFont);
	}
}
