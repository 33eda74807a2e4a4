package com.selvevio.device.gbeTdmMux;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.applicationLogic.SelvevioMibDataResolver;
import com.selvevio.device.Utilities;
import com.selvevio.deviceDataBeans.DeviceObject;

import org.eclipse.swt.widgets.Shell;

/**
 * E1/T1 interfaces of a GbE TDM mux, one row per interface: link and AIS state, description,
 * line type, type, emulation, baud rate, line coding, line build-out, clock, data mode and traps.
 * The mux objects the agent takes for setting them are not known here, so the window shows the
 * values the mux reported (as the device's info view reads them) and sets nothing.
 */
public class TdmMuxInterfacesSettingsWindow {

	/**
	 * KEYS and the headers below are parallel, 13 each. A new column needs an entry in both, in
	 * the same place.
	 */
	private static final String[] KEYS = { "ifLinkStatus", "ifAISStatus", "ifDescription", "ifLineType", "ifType", "ifEmulation", "ifBaud", "ifLineCoding",
			"ifLineBuildout", "ifClock", "ifDataMode", "ifLinkTraps", "ifAISTraps" };

	public void displayTdmMuxInterfacesWindow(Shell parentShell, final DeviceObject device) {
		ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		String[] headers = { al.bundle.getString("info.txt104"), "AIS", al.bundle.getString("config.txt16"), al.bundle.getString("info.txt281"),
				al.bundle.getString("info.txt282"), al.bundle.getString("info.txt283"), al.bundle.getString("info.txt284"), al.bundle.getString("info.txt285"),
				al.bundle.getString("info.txt286"), al.bundle.getString("info.txt287"), al.bundle.getString("info.txt288"), al.bundle.getString("info.txt267"),
				al.bundle.getString("info.txt267_1") };
		// Read-only window. Every value is shown through the TDM mux resolver for this device
		// type, so it reads as in the info view.
		Utilities.showIndexedValueWindow(parentShell, al.bundle.getString("info.txt295") + " - " + device.getDeviceAddress(), device.getDeviceHashMapDataSNMP(), null, KEYS,
				headers, null, null, (value, key) -> SelvevioMibDataResolver.ipMuxTdmMuxDataResolver(value, key, device.getDeviceType()));
	}
}
