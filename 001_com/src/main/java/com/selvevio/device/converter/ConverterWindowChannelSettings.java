package com.selvevio.device.converter;

import com.selvevio.device.DeviceFrontView;
import com.selvevio.deviceDataBeans.DeviceObject;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Channel settings of a new converter: one check box per port the converter lists in its ifTable
 * (labelled with its ifDescr and current link state) that enables or disables it through the
 * IF-MIB ifAdminStatus (1 up, 2 down); below, the values the converter reports under channel MIB
 * names, read-only.
 */
public class ConverterWindowChannelSettings {

	public void conwerterChannelSettingsWindow(Shell parentShell, DeviceObject device, HashMap<String, String> data) {
		final ConverterSettingsShell window = new ConverterSettingsShell(parentShell, device, "Channel settings");
		// Copied into a list so that position i ties together index i, button i and current i.
		final ArrayList<Integer> indexes = new ArrayList<Integer>(DeviceFrontView.interfaceIndexes(data));
		final Button[] enabled = new Button[indexes.size()];
		final boolean[] current = new boolean[indexes.size()];
		for (int i = 0; i < enabled.length; i++) {
			int ifIndex = indexes.get(i);
			String descr = DeviceFrontView.value(data, "ifDescr." + ifIndex, ".1.3.6.1.2.1.2.2.1.2." + ifIndex);
			int state = DeviceFrontView.interfaceState(data, ifIndex);
			// Any state other than disabled, unknown included, counts as enabled.
			current[i] = state != DeviceFrontView.STATE_DISABLED;
			enabled[i] = new Button(window.shell, SWT.CHECK);
			enabled[i].setText(ifIndex + (descr != null ? " (" + descr + ")" : ""));
			enabled[i].setSelection(current[i]);
			// The label fills the second column of the row.
			new Label(window.shell, SWT.NONE).setText(state == DeviceFrontView.STATE_UP ? "link" : state == DeviceFrontView.STATE_DOWN ? "no link" : "");
		}
		window.reportedValues(data, "chan");
		// Without ports there is nothing to switch, so only Close is offered.
		window.open(enabled.length == 0 ? null : () -> {
			HashMap<String, String> values = new HashMap<String, String>();
			for (int i = 0; i < enabled.length; i++) {
				// Only ports whose box changed are written, as integer values: "i1" for up, "i2"
				// for down, under ifAdminStatus plus the ifIndex.
				if (enabled[i].getSelection() != current[i]) values.put(ConverterAdditionalActions.OID_IF_ADMIN_STATUS + indexes.get(i), enabled[i].getSelection() ? "i1" : "i2");
			}
			// With nothing changed the window closes without a write or a logged event.
			if (values.isEmpty()) window.shell.close();
			else window.write(values, "Converter channel settings");
		});
	}
}
