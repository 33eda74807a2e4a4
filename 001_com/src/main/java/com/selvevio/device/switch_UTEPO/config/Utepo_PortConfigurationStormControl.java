/*
 * Builds the storm control window: for each port from 1 up to the interface count UtepoHelper
 * reports, a port label and three text fields for table columns 2, 3 and 4 under the device's
 * Utepo OID base. Every text field carries its OID and the type tag "i" and goes into the widget
 * list handed to addSnmpWidgetsList; the port labels stay out of it.
 */
package com.selvevio.device.switch_UTEPO.config;

import com.selvevio.device.switch_UTEPO.tools.UtepoHelper;
import com.selvevio.deviceDataBeans.DeviceObject;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * Storm control window: per port the broadcast, multicast and unknown unicast storm limits of
 * the table .3.3.1.1 (columns 2 to 4; 0 means no limit).
 */
public class Utepo_PortConfigurationStormControl extends Utepo_ConfigurationWindow {

	public Utepo_PortConfigurationStormControl(DeviceObject device, String title) {
		super(device, title);
	}

	@Override
	protected void createWindowContent() {
		HashMap<String, String> data = device.getDeviceHashMapDataSNMP();
		contentComposite.setLayout(new GridLayout(1, false));
		String tableEntryOid = ".1.3.6.1.4.1.3181.10.120." + UtepoHelper.getSnmpOID(device) + ".3.3.1.1";
		Group grp = createTableGroup("", new String[] { "Port", "Broadcast Storm", "Multicast Storm", "Unknown Unicast Storm" });
		ArrayList<Widget> snmpWidgetsList = new ArrayList<Widget>();
		int tableLength = UtepoHelper.getIfNumber(device);
		for (int rowIdx = 1; rowIdx <= tableLength; rowIdx++) {
			Label l = new Label(grp, SWT.NONE);
			l.setText(String.valueOf(rowIdx));
			l.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			// The column order 2, 3, 4 matches the broadcast, multicast and unknown unicast
			// headers; for example, the multicast limit of port 3 is read from tableEntryOid +
			// ".3.3".
			for (int colIdx = 2; colIdx <= 4; colIdx++) {
				String oid = tableEntryOid + "." + colIdx + "." + rowIdx;
				Text txt = new Text(grp, SWT.BORDER);
				// A missing value shows "-", even though the field is tagged with type "i".
				txt.setText(data.getOrDefault(oid, "-"));
				GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
				gd.widthHint = 100;
				txt.setLayoutData(gd);
				txt.setToolTipText("The value of zero(0) means no limit.");
				txt.setData("oid", oid);
				txt.setData("type", "i");
				snmpWidgetsList.add(txt);
			}
		}
		addSnmpWidgetsList(snmpWidgetsList);
	}

	@Override
	protected void applyAction() {
	}
}
