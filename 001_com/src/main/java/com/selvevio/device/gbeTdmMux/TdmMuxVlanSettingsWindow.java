package com.selvevio.device.gbeTdmMux;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.applicationLogic.SelvevioMibDataResolver;
import com.selvevio.device.Utilities;
import com.selvevio.deviceDataBeans.DeviceObject;

import org.eclipse.swt.widgets.Shell;

/**
 * VLAN settings of a GbE TDM mux, one row per Ethernet port (row 0 is the uplink): description,
 * VLAN mode and default VLAN.
 * The mux objects the agent takes for setting them are not known here, so the window shows the
 * values the mux reported (as the device's info view reads them) and sets nothing.
 */
public class TdmMuxVlanSettingsWindow {

	/**
	 * Three columns, in the same order as the headers below.
	 */
	private static final String[] KEYS = { "ethDescription", "ethVlanMode", "ethDefaultVlan" };

	public void displayTdmMuxVlanWindow(Shell parentShell, final DeviceObject device) {
		ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		String[] headers = { al.bundle.getString("config.txt16"), al.bundle.getString("info.txt279"), al.bundle.getString("global.default") + " Vlan" };
		// Read-only window with the same resolver as the other mux windows.
		Utilities.showIndexedValueWindow(parentShell, "Vlan" + " - " + device.getDeviceAddress(), device.getDeviceHashMapDataSNMP(), null, KEYS,
				headers, null, null, (value, key) -> SelvevioMibDataResolver.ipMuxTdmMuxDataResolver(value, key, device.getDeviceType()));
	}
}
