package com.selvevio.device.gbeTdmMux;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.applicationLogic.SelvevioMibDataResolver;
import com.selvevio.device.Utilities;
import com.selvevio.deviceDataBeans.DeviceObject;

import org.eclipse.swt.widgets.Shell;

/**
 * Ethernet ports of a GbE TDM mux, one row per port (row 0 is the uplink): link, speed, duplex,
 * description, speed mode, flow control, VLAN mode, default VLAN, rate limit and link trap.
 * The mux objects the agent takes for setting them are not known here, so the window shows the
 * values the mux reported (as the device's info view reads them) and sets nothing.
 */
public class TdmMuxEthernetSettingsWindow {

	/**
	 * KEYS and the headers built below go column by column in the same order. A new column needs
	 * an entry in both.
	 */
	private static final String[] KEYS = { "ethLinkStatus", "ethSpeed", "ethDuplex", "ethDescription", "ethSpeedmode", "ethFlowCtrlEn", "ethVlanMode",
			"ethDefaultVlan", "ethRateLimitMb", "ethLinkTrap" };

	public void displayTdmMuxEthernetWindow(Shell parentShell, final DeviceObject device) {
		ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		String[] headers = { al.bundle.getString("info.txt104"), al.bundle.getString("info.txt105"), al.bundle.getString("info.txt106"),
				al.bundle.getString("config.txt16"), al.bundle.getString("info.txt277"), al.bundle.getString("info.txt278"), al.bundle.getString("info.txt279"),
				al.bundle.getString("global.default") + " Vlan", al.bundle.getString("info.txt280") + " [Mbps]", al.bundle.getString("info.txt267") };
		// Read-only window. Every value passes through the TDM mux resolver with the device type,
		// as in the device's info view.
		Utilities.showIndexedValueWindow(parentShell, al.bundle.getString("info.txt296") + " - " + device.getDeviceAddress(), device.getDeviceHashMapDataSNMP(), null, KEYS,
				headers, null, null, (value, key) -> SelvevioMibDataResolver.ipMuxTdmMuxDataResolver(value, key, device.getDeviceType()));
	}
}
