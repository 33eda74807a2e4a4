package com.selvevio.device.oem_switch_MS400834M.status;

import com.selvevio.device.nonSelvevioSnmp.NonSelvevioDeviceCTabInfo;
import com.selvevio.deviceDataBeans.DeviceObject;

import org.eclipse.swt.custom.CTabFolder;

/**
 * Builds the status tabs of an MS400834M switch: the tabs of its standard MIBs (system, ports,
 * interface statistics, RMON, port VLANs, LLDP).
 */
public class MS400834M_StatusPanelFactory {

	private DeviceObject device;
	private CTabFolder cTabFolder;

	public MS400834M_StatusPanelFactory(DeviceObject device, CTabFolder cTabFolder) {
		this.device = device;
		this.cTabFolder = cTabFolder;
	}

	public void createStatusPanels() {
		// A null font leaves the tables on the default font, because setFont is skipped for null.
		new NonSelvevioDeviceCTabInfo().createTextInfo(device, cTabFolder, null);
	}
}
