package com.selvevio.device.oem_switch_MS400834M;

import com.selvevio.device.nonSelvevioSnmp.NonSelvevioDeviceVisualization;
import com.selvevio.deviceDataBeans.DeviceObject;

import org.eclipse.swt.widgets.Composite;

/**
 * Visualisation of the MS400834M switch: its interfaces as the generic SNMP visualisation shows
 * them from the standard interface table.
 */
public class MS400834M_Visualization {

	/**
	 * Any change to the generic SNMP view changes this view as well.
	 */
	public void displayVisualisation(DeviceObject device, Composite deviceVisualisation) {
		new NonSelvevioDeviceVisualization().displayVisualisation(device, deviceVisualisation);
	}
}
