package com.selvevio.device.converter;

import com.selvevio.device.DeviceFrontView;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;

import java.util.HashMap;

import org.eclipse.swt.widgets.Composite;

/**
 * Front view of a multi-port converter: one drawn box titled with its article number and name,
 * holding the ports the converter lists in its ifTable, coloured by their status; without an
 * ifTable (UDP converters), one box of unknown state per channel of the type (12 or 24).
 */
public class ConverterVisualisation {

	public void displayVisualisation(DeviceObject device, Composite deviceVisualisation) {
		if (device == null) return;
		int type = device.getDeviceType();
		// Every other type, including all 12-channel ones, is drawn with 12 channels.
		boolean channels24 = type == DeviceTypeAndStatus.SNMP_CONV_24_OLD || type == DeviceTypeAndStatus.SNMP_CONV_24_NEW
				|| type == DeviceTypeAndStatus.UDP_CONV_24_NEW;
		HashMap<String, String> data = device.getDeviceHashMapDataSNMP();
		String artNo = ConverterAdditionalActions.value(data, "deviceArtNo.0", null);
		// The new agent's key is tried first, then the old agent's.
		if (artNo == null) artNo = ConverterAdditionalActions.value(data, "deviceArtNo.1", null);
		// Without an article number the title is e.g. "24-channel converter " plus the device
		// name. The trim removes the trailing space when the name is empty.
		String title = (artNo != null ? artNo : (channels24 ? 24 : 12) + "-channel converter") + " " + device.getDeviceName();
		DeviceFrontView.drawInterfaces(deviceVisualisation, data, channels24 ? "24_front_new.gif" : "12_front_new.gif", title.trim(), channels24 ? 24 : 12);
	}
}
