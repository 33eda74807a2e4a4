package com.selvevio.device.smartIoModule;

import com.selvevio.device.DeviceFrontView;
import com.selvevio.deviceDataBeans.DeviceObject;

import org.eclipse.swt.widgets.Composite;

/**
 * View of a smart I/O module: one drawn box titled with its name (sysName, else sysDescr) holding
 * the interfaces the module lists in its MIB-II ifTable, coloured by their status.
 */
public class SmartIoVisualisation {

	public void displayVisualisation(DeviceObject device, Composite deviceVisualisation) {
		// Without a device there is nothing to draw and the composite is left untouched.
		if (device == null) return;
		String name = DeviceFrontView.value(device.getDeviceHashMapDataSNMP(), null, ".1.3.6.1.2.1.1.5.0");
		// An empty sysName counts as missing, so sysDescr is used instead.
		if (name == null || name.isEmpty()) name = DeviceFrontView.value(device.getDeviceHashMapDataSNMP(), null, ".1.3.6.1.2.1.1.1.0");
		// When neither name is in the pool, the title is just "Smart I/O module" with no colon.
		DeviceFrontView.drawInterfaces(deviceVisualisation, device.getDeviceHashMapDataSNMP(), "SMART_IO", "Smart I/O module" + (name != null ? ": " + name : ""), 0);
	}
}
