/*
 * Builds the converter's info tab as a two-column table of labels and values. The device type
 * picks one of two label-to-key tables, and Utilities.createValueTableTab fills the tab from those
 * keys, passing each raw value to the resolver before it is shown.
 */
package com.selvevio.device.converter;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.device.Utilities;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.graphics.Font;

/**
 * Info tab of a multi-port converter: its general data, read from the keys of the new agent
 * (deviceArtNo.0, agentFirmware.0 ...) or of the old one (deviceArtNo.1, agentVersion.0 ...),
 * with the values passed through ConverterMibDataResolver.
 */
public class ConverterCTabInfo {

	public void createTextInfo(DeviceObject device, CTabFolder cTabFolder, Font textInfoFont) {
		ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		// Only the two OLD types take the old agent's keys; every other type, including any UDP
		// converter, gets the new-agent rows.
		boolean oldAgent = device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_12_OLD || device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_24_OLD;
		// Each row is {label, key}. The old-agent table has no IP address row and reads name,
		// contact, location and MAC under numeric OIDs.
		String[][] rows = oldAgent ? new String[][] {
				{ "Article number", "deviceArtNo.1" },
				{ "Serial number", "deviceSerNo.1" },
				{ "Firmware", "agentVersion.0" },
				{ "Name", ".1.3.6.1.2.1.1.5.0" },
				{ "Contact", ".1.3.6.1.2.1.1.4.0" },
				{ "Location", ".1.3.6.1.2.1.1.6.0" },
				{ "IP mode", "agentIpMode.0" },
				{ "Subnet mask", "agentSubnetMask.0" },
				{ "Gateway", "agentGateway.0" },
				{ "MAC address", ".1.3.6.1.2.1.2.2.1.6.2" } }
			: new String[][] {
				{ "Article number", "deviceArtNo.0" },
				{ "Serial number", "deviceSerNo.0" },
				{ "Firmware", "agentFirmware.0" },
				{ "Name", "deviceName.0" },
				{ "Contact", "deviceContact.0" },
				{ "Location", "deviceLocation.0" },
				{ "IP mode", "agentIpMode.0" },
				{ "IP address", "agentIpAddress.0" },
				{ "Subnet mask", "agentSubnetMask.0" },
				{ "Gateway", "agentGateway.0" },
				{ "MAC address", "agentMacAddress.0" } };
		// The resolver is called with each value and its key, so a hex-octet value such as
		// 56:31:00 appears as V1.
		Utilities.createValueTableTab(device, cTabFolder, textInfoFont, al.bundle.getString("info.txt1"), rows,
				ConverterMibDataResolver::multiPortConverterDataResolver);
	}
}
