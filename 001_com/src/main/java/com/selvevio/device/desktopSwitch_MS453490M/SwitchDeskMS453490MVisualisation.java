package com.selvevio.device.desktopSwitch_MS453490M;

import com.selvevio.device.desktopSwitch_MS453522M.SwitchDeskVisualisation;
import com.selvevio.deviceDataBeans.DeviceObject;

import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;

/**
 * Visualisation of the MS453490M desktop switch: an SNMP desktop switch drawn like the MS453522M,
 * from its interface table.
 */
public class SwitchDeskMS453490MVisualisation {

	public void displayVisualisation(DeviceObject device, Composite deviceVisualisation) {
		// Drawn exactly like the MS453522M switch.
		new SwitchDeskVisualisation().displayVisualisation(device, deviceVisualisation);
	}

	public void drawImage(DeviceObject device, Composite module, FormData moduleLayoutData) {
		// Module images are also drawn as for the MS453522M.
		new SwitchDeskVisualisation().drawImage(device, module, moduleLayoutData);
	}
}
