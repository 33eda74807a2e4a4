package com.selvevio.device.scalance;

import com.selvevio.device.nonSelvevioSnmp.NonSelvevioDeviceVisualization;
import com.selvevio.deviceDataBeans.DeviceObject;

import org.eclipse.swt.widgets.Composite;

/**
 * Visualisation of a Scalance switch: its interfaces as the generic SNMP visualisation shows them
 * from the standard interface table.
 */
public class ScalanceVisualisation {

	public void displayVisualisation(DeviceObject device, Composite deviceVisualisation) {
		// Each call builds a new generic SNMP visualisation, so a Scalance switch is drawn exactly
		// like any other non-Selvevio SNMP device.
		new NonSelvevioDeviceVisualization().displayVisualisation(device, deviceVisualisation);
	}
}
