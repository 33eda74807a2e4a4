package com.selvevio.device.modular3Switch;

import com.selvevio.device.nonSelvevioSnmp.NonSelvevioDeviceVisualization;
import com.selvevio.deviceDataBeans.DeviceObject;

import org.eclipse.swt.widgets.Composite;

/**
 * Visualisation of the modular 3 switches: their interfaces as the generic SNMP visualisation shows
 * them from the standard interface table.
 */
public class Modular3SwitchVisualisation {

	public void displayVisualisation(DeviceObject device, Composite deviceVisualisation) {
		// Identical to the generic SNMP visualisation, so changes there apply here.
		new NonSelvevioDeviceVisualization().displayVisualisation(device, deviceVisualisation);
	}
}
