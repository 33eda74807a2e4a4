/*
 * Opens the general-settings window of a new SNMP converter with read-only fields and three
 * editable text fields, then waits in ConverterSettingsShell.open until the window closes. Apply
 * compares each editable field with the value it started with and writes only the changed ones
 * through ConverterSettingsShell.write.
 */
package com.selvevio.device.converter;

import com.selvevio.deviceDataBeans.DeviceObject;

import java.util.HashMap;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * General settings of a new SNMP converter: its name, contact and location, written to the agent
 * objects ConverterAdditionalActions names; article, serial number, firmware, MAC address and the
 * console prompt and timeout the converter reports are shown beside them.
 */
public class ConverterWindowDeviceSettingsWindow {

	public void displayWindow(Shell parentShell, DeviceObject device) {
		final ConverterSettingsShell window = new ConverterSettingsShell(parentShell, device,
				com.selvevio.applicationLogic.ApplicationLogic.getApplicationLogicInstance().bundle.getString("popup.dev.txt26"));
		HashMap<String, String> data = device.getDeviceHashMapDataSNMP();
		// These six fields only display values; Apply never reads them.
		window.field("Article number", ConverterAdditionalActions.value(data, "deviceArtNo.0", null), false);
		window.field("Serial number", ConverterAdditionalActions.value(data, "deviceSerNo.0", null), false);
		window.field("Firmware", ConverterAdditionalActions.value(data, "agentFirmware.0", null), false);
		window.field("MAC address", ConverterAdditionalActions.value(data, "agentMacAddress.0", ConverterAdditionalActions.OID_MAC), false);
		window.field("Console prompt", ConverterAdditionalActions.value(data, "consolePrompt.0", null), false);
		window.field("Console timeout", ConverterAdditionalActions.value(data, "consoleTimeout.0", null), false);
		final String[][] settings = ConverterAdditionalActions.TEXT_SETTINGS;
		// Labels pair with TEXT_SETTINGS rows by index, so those rows must come in this order and
		// number no more than three. Each row's second entry is the MIB name that is read, and its
		// third is the OID that is written.
		final String[] labels = { "Name", "Contact", "Location" };
		final String[] current = new String[settings.length];
		final Text[] fields = new Text[settings.length];
		for (int i = 0; i < settings.length; i++) {
			current[i] = ConverterAdditionalActions.value(data, settings[i][1], settings[i][2]);
			fields[i] = window.field(labels[i], current[i], true);
		}
		window.open(() -> {
			HashMap<String, String> values = new HashMap<String, String>();
			for (int i = 0; i < settings.length; i++) {
				// A null starting value counts as empty, so an untouched empty field writes
				// nothing. A name changed from Lab to Lab 2 puts its OID with sLab 2, the leading
				// s giving the value's type, as write expects typed values.
				if (!fields[i].getText().equals(current[i] != null ? current[i] : "")) values.put(settings[i][2], "s" + fields[i].getText());
			}
			// With nothing changed, the window just closes, with no write and no logged event.
			if (values.isEmpty()) window.shell.close();
			else window.write(values, "Converter settings");
		});
	}
}
