/*
 * Opens a window with one editable field per interface index that DeviceFrontView.interfaceIndexes
 * finds in the SNMP data, each filled with the port's current alias. Apply writes only the aliases
 * whose text differs from that starting value, through ConverterSettingsShell.write, which logs
 * the change and closes the window.
 */
package com.selvevio.device.converter;

import com.selvevio.device.DeviceFrontView;
import com.selvevio.deviceDataBeans.DeviceObject;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Port descriptions of a converter: one field per interface the converter lists in its ifTable
 * (labelled with its ifDescr), holding the IF-MIB ifAlias, which Apply writes for the changed
 * ports.
 */
public class ConverterWindowPortDescriptionSettings {

	public void displayConverterPortDescriptionSettinsWindow(Shell parentShell, DeviceObject device) {
		final ConverterSettingsShell window = new ConverterSettingsShell(parentShell, device,
				com.selvevio.applicationLogic.ApplicationLogic.getApplicationLogicInstance().bundle.getString("popup.dev.txt3"));
		HashMap<String, String> data = device.getDeviceHashMapDataSNMP();
		final ArrayList<Integer> indexes = new ArrayList<Integer>(DeviceFrontView.interfaceIndexes(data));
		final String[] current = new String[indexes.size()];
		final Text[] fields = new Text[indexes.size()];
		for (int i = 0; i < fields.length; i++) {
			int ifIndex = indexes.get(i);
			String descr = DeviceFrontView.value(data, "ifDescr." + ifIndex, ".1.3.6.1.2.1.2.2.1.2." + ifIndex);
			current[i] = DeviceFrontView.value(data, "ifAlias." + ifIndex, ConverterAdditionalActions.OID_IF_ALIAS + ifIndex);
			// Each field is labelled with its index and, when a description is known, that
			// description, for example 3 (eth3); without a description the label is just 3.
			fields[i] = window.field(ifIndex + (descr != null ? " (" + descr + ")" : ""), current[i], true);
		}
		// With no interfaces, the null map leaves the reported-values table empty. The window then
		// shows only its no-values note, and below it a Close button without Apply.
		if (fields.length == 0) window.reportedValues(null);
		window.open(fields.length == 0 ? null : () -> {
			HashMap<String, String> values = new HashMap<String, String>();
			for (int i = 0; i < fields.length; i++) {
				if (!fields[i].getText().equals(current[i] != null ? current[i] : "")) {
					values.put(ConverterAdditionalActions.OID_IF_ALIAS + indexes.get(i), "s" + fields[i].getText());
				}
			}
			if (values.isEmpty()) window.shell.close();
			else window.write(values, "Converter port descriptions");
		});
	}
}
