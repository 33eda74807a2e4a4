package com.selvevio.device.expertLineSwitches;

import com.selvevio.device.nonSelvevioSnmp.NonSelvevioDeviceVisualization;
import com.selvevio.deviceDataBeans.DeviceObject;

import org.eclipse.swt.widgets.Composite;

/**
 * Visualisation of the expert-line switches: their interfaces as the generic SNMP visualisation shows
 * them from the standard interface table.
 */
public class SwitchExpertVisualisation {

	/**
	 * Same view as any third-party SNMP device; nothing here is switch-specific.
	 */
	public void displayVisualisation(DeviceObject device, Composite deviceVisualisation) {
		new NonSelvevioDeviceVisualization().displayVisualisation(device, deviceVisualisation);
	}
}
