package com.selvevio.device.modular10GSystem;

import com.selvevio.device.DeviceFrontView;
import com.selvevio.deviceDataBeans.DeviceObject;

import java.util.HashMap;
import java.util.TreeSet;

import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * View of a modular 10G/100G chassis: the modules its slot table reports, one drawn box per slot
 * ("Slot n: module") with the module's ports (ModulesDescriptor_10G), green with link and gray
 * without, as DeviceObject.checkDeviceLinkStatus reads them.
 */
public class Modular10GSystemVisualisation {

	/**
	 * The picture name of a module, as the port maps of the port-to-port window key them: the
	 * module name in lower case without '-' and '_' (the PM_ names that DeviceObject treats as
	 * the same module take the msXTP name), with ".jpg".
	 */
	public static String getModule10GImage(String artNo) {
		// A slot without a name gets the empty slot picture.
		if (artNo == null) return "empty10g.jpg";
		// Example: "PM-100G_AGG" becomes "pm100gagg", is mapped to "msxtp100gagg" and yields
		// "msxtp100gagg.jpg".
		String key = artNo.toLowerCase().replace("-", "").replace("_", "");
		if (key.equals("pm100gagg")) key = "msxtp100gagg";
		else if (key.equals("pmotdr") || key.equals("msxtpotdrpm")) key = "msxtpotdr";
		else if (key.equals("pm200frs02")) key = "msxtp200frs02";
		return key + ".jpg";
	}

	public void displayVisualisation(DeviceObject device, Composite deviceVisualisation) {
		if (device == null) return;
		deviceVisualisation.setLayout(new FormLayout());
		HashMap<Integer, String> modules = device.getModulesList();
		int top = 0;
		if (modules != null) {
			// A TreeSet stacks the boxes top to bottom in slot order, whatever order the HashMap
			// holds them in.
			for (int slot : new TreeSet<Integer>(modules.keySet())) {
				String name = modules.get(slot);
				String[] ports = ModulesDescriptor_10G.getModulePortList(name);
				int[] states = null;
				if (ports != null) {
					states = new int[ports.length];
					for (int p = 0; p < ports.length; p++) {
						// The slot table is 1-based but the link checks take a 0-based slot, hence
						// slot - 1. A module without a port list keeps states null.
						states[p] = device.checkDeviceLinkStatus(-1, -1, slot - 1, p) ? DeviceFrontView.STATE_UP : DeviceFrontView.STATE_DOWN;
					}
				}
				// The returned height plus a gap of 2 becomes the top of the next box.
				top += DeviceFrontView.drawModule(deviceVisualisation, getModule10GImage(name), slot - 1, 0, top, 300,
						"Slot " + slot + ": " + name, ports, states) + 2;
			}
		}
		deviceVisualisation.layout();
	}
}
