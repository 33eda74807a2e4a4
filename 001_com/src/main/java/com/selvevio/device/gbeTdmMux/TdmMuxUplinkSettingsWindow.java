package com.selvevio.device.gbeTdmMux;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.applicationLogic.SelvevioMibDataResolver;
import com.selvevio.device.Utilities;
import com.selvevio.deviceDataBeans.DeviceObject;

import org.eclipse.swt.widgets.Shell;

/**
 * Uplinks of a GbE TDM mux, one row per uplink slot: link and SFP detection state, their traps,
 * the SFP's vendor, product, serial number, connector, wavelength, diagnostics states and traps.
 * The mux objects the agent takes for setting them are not known here, so the window shows the
 * values the mux reported (as the device's info view reads them) and sets nothing.
 */
public class TdmMuxUplinkSettingsWindow {

	/**
	 * KEYS and the headers below are parallel, 15 each. A new column needs an entry in both, in
	 * the same place.
	 */
	private static final String[] KEYS = { "uplLinkStatus", "uplSFPDetStatus", "uplStatusTrap", "uplDetectTrap", "sfpVendorName", "sfpProductId", "sfpSerialNo",
			"sfpConnType", "sfpWavelength", "sfpTemperatureStatus", "sfpSupplyVccStatus", "sfpTxBiasStatus", "sfpTxPowerStatus", "sfpRxPowerStatus",
			"sfpTrapsEnable" };

	public void displayTdmMuxUplinkWindow(Shell parentShell, final DeviceObject device) {
		ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		String[] headers = { al.bundle.getString("info.txt104"), al.bundle.getString("info.txt266"), al.bundle.getString("info.txt267"),
				al.bundle.getString("info.txt268"), al.bundle.getString("info.txt269"), al.bundle.getString("ipReq.art"), al.bundle.getString("ipReq.ser"),
				al.bundle.getString("info.txt28"), al.bundle.getString("info.txt122"), al.bundle.getString("info.txt173"), al.bundle.getString("info.txt33"),
				al.bundle.getString("info.txt270"), "TX " + al.bundle.getString("info.txt110"), "RX " + al.bundle.getString("info.txt110"),
				"SFP " + al.bundle.getString("info.txt272") };
		// Read-only window. Every value passes through the TDM mux resolver with the device type,
		// so it matches the device's info view.
		Utilities.showIndexedValueWindow(parentShell, al.bundle.getString("info.txt297") + " - " + device.getDeviceAddress(), device.getDeviceHashMapDataSNMP(), null, KEYS,
				headers, null, null, (value, key) -> SelvevioMibDataResolver.ipMuxTdmMuxDataResolver(value, key, device.getDeviceType()));
	}
}
