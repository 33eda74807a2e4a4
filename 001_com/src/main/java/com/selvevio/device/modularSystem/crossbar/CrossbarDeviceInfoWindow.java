package com.selvevio.device.modularSystem.crossbar;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.device.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import org.eclipse.swt.widgets.Shell;

/**
 * Device information of the optical crossbar module (MS416453MR) of a modular system: the values
 * of the crossbar's own table (the "ocb" objects other than its port and alarm tables), as the
 * chassis agent reported them in the module data.
 */
public class CrossbarDeviceInfoWindow {

	public void crossbarDeviceInfoWindow(Shell parentShell, int slotNo, HashMap<String, String> hmParPlug) {
		ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		// The "ocb" prefix also matches the port and alarm tables, so those are excluded here.
		// They have their own windows.
		Utilities.showIndexedValueWindow(parentShell, al.bundle.getString("info.txt135") + " - " + al.bundle.getString("slot") + " " + slotNo,
				hmParPlug, null, stems(hmParPlug, "ocb", "ocbPort", "ocbAlarm"), null, null, null, null);
	}

	/**
	 * @return the object names ("ocbPortTxDep" of "ocbPortTxDep.3") in the module data that start
	 *         with prefix and with none of the excluded prefixes, in name order
	 */
	static String[] stems(Map<String, String> data, String prefix, String... excluded) {
		// The TreeSet merges the indexes of one object into a single stem and sorts the stems by
		// name.
		TreeSet<String> stems = new TreeSet<String>();
		if (data != null) {
			for (String key : data.keySet()) {
				int dot = key.indexOf('.');
				// The stem is the part before the first dot, e.g. "ocbPortTxDep.3" gives
				// "ocbPortTxDep". Keys without a dot, or starting with one, are skipped.
				if (dot > 0 && key.startsWith(prefix)) stems.add(key.substring(0, dot));
			}
		}
		ArrayList<String> result = new ArrayList<String>();
		for (String stem : stems) {
			boolean keep = true;
			for (String ex : excluded) keep &= !stem.startsWith(ex);
			if (keep) result.add(stem);
		}
		return result.toArray(new String[0]);
	}
}
