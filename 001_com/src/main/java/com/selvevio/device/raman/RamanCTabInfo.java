package com.selvevio.device.raman;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.device.Utilities;
import com.selvevio.deviceDataBeans.DeviceObject;

import java.util.ArrayList;
import java.util.Comparator;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.graphics.Font;

/**
 * Info tabs of a Raman amplifier: the general device data (MIB-II system group) and every value
 * of the amplifier's MIB (.1.3.6.1.4.1.22468) in OID order, shown as RamanAdditionalFunctions
 * resolves it (pump state, dBm, degrees ...).
 */
public class RamanCTabInfo {

	private static final String RAMAN_MIB = ".1.3.6.1.4.1.22468.";

	public void createTextInfo(DeviceObject device, CTabFolder cTabFolder, Font textInfoFont) {
		ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		String[][] general = {
				{ "Description", ".1.3.6.1.2.1.1.1.0" },
				{ "Name", ".1.3.6.1.2.1.1.5.0" },
				{ "Contact", ".1.3.6.1.2.1.1.4.0" },
				{ "Location", ".1.3.6.1.2.1.1.6.0" },
				{ "Uptime", ".1.3.6.1.2.1.1.3.0" } };
		Utilities.createValueTableTab(device, cTabFolder, textInfoFont, al.bundle.getString("info.txt1"), general, null);

		ArrayList<String> keys = new ArrayList<String>();
		// Without SNMP data the Amplifier tab is still created, with no rows.
		if (device.getDeviceHashMapDataSNMP() != null) {
			for (String key : device.getDeviceHashMapDataSNMP().keySet()) {
				if (key.startsWith(RAMAN_MIB)) keys.add(key);
			}
		}
		// A plain string sort would put arc "10" before "2". After padding they compare as "
		// 10" and "         2", and a space sorts before any digit.
		keys.sort(Comparator.comparing(RamanCTabInfo::oidOrder));
		String[][] rows = new String[keys.size()][];
		// The OID serves as both the row label and the key it reads.
		for (int i = 0; i < rows.length; i++) rows[i] = new String[] { keys.get(i), keys.get(i) };
		Utilities.createValueTableTab(device, cTabFolder, textInfoFont, "Amplifier", rows,
				(value, key) -> RamanAdditionalFunctions.resolveMibData(key, value));
	}

	/** OID with each arc zero-padded, so that string order is numeric arc order */
	private static String oidOrder(String oid) {
		StringBuilder sb = new StringBuilder();
		// The empty arc in front of the leading dot is padded too, identically for every key, so
		// it does not affect the order.
		for (String arc : oid.split("\\.")) {
			sb.append(String.format("%10s", arc)).append('.');
		}
		return sb.toString();
	}
}
