package com.selvevio.device.expertLineSwitches;

import com.selvevio.device.nonSelvevioSnmp.NonSelvevioDeviceCTabInfo;
import com.selvevio.deviceDataBeans.DeviceObject;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.graphics.Font;

/**
 * The information tabs of the expert line switches: the tabs of their standard MIBs (system, ports, interface
 * statistics, RMON, port VLANs, LLDP).
 */
public class SwitchExpertCTabInfo {

	/**
	 * Only the generic SNMP info tabs; there is no expert-line-specific tab.
	 */
	public void createTextInfo(DeviceObject device, CTabFolder cTabFolder, Font textInfoFont) {
		new NonSelvevioDeviceCTabInfo().createTextInfo(device, cTabFolder, textInfoFont);
	}
}
