/*
 * Builds the loop-protection view from the device's cached SNMP values. A top group holds the
 * global loop-detection switch, the automatic-recovery switch and the disable-port time. Below it,
 * a per-port table gives each interface a loop-detection checkbox. Both groups register their
 * editable widgets through addSnmpWidgetsList as separate lists, the global one first. Toggling
 * the global loop-detection checkbox enables or disables every per-port checkbox.
 */
package com.selvevio.device.switch_UTEPO.config;

import com.selvevio.device.switch_UTEPO.tools.UtepoHelper;
import com.selvevio.deviceDataBeans.DeviceObject;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class Utepo_ReliabilityLoopbackProtect extends Utepo_ConfigurationWindow{

	public Utepo_ReliabilityLoopbackProtect(DeviceObject device, String title) {
		super(device, title);
	}

	@Override
	protected void createWindowContent() {
		HashMap<String, String> data = device.getDeviceHashMapDataSNMP();
		contentComposite.setLayout(new GridLayout(1, false));

		// One-element array so the anonymous listener at the end can read the global checkbox.
		Button[] btLoopDetectionEnable = new Button[1];
		ArrayList<Widget> snmpWidgetsList;
		Group grp;
		Label l;
		String oid;
		boolean selected;

		snmpWidgetsList = new ArrayList<>();
		grp = this.createSingleObjectsGroup("");

		l = new Label(grp, SWT.NONE);
		l.setText("Loop Detection");
		l.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		oid = new StringBuilder(".1.3.6.1.4.1.3181.10.120.").append(UtepoHelper.getSnmpOID(device)).append(".6.2.1.0").toString();
		// Checked only for the exact value '1'; absent values default to '-1' and stay unchecked.
		selected = data.getOrDefault(oid, "-1").equals("1");
		btLoopDetectionEnable[0] = new Button(grp, SWT.CHECK);
		btLoopDetectionEnable[0].setSelection(selected);
		btLoopDetectionEnable[0].setData("oid", oid);
		snmpWidgetsList.add(btLoopDetectionEnable[0]);

		l = new Label(grp, SWT.NONE);
		l.setText("Protec Automatic Recovery");
		l.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		oid = new StringBuilder(".1.3.6.1.4.1.3181.10.120.").append(UtepoHelper.getSnmpOID(device)).append(".6.2.2.0").toString();
		selected = data.getOrDefault(oid, "-1").equals("1");
		Button btProtectAutomaticRecovery = new Button(grp, SWT.CHECK);
		btProtectAutomaticRecovery.setSelection(selected);
		btProtectAutomaticRecovery.setData("oid", oid);
		snmpWidgetsList.add(btProtectAutomaticRecovery);

		l = new Label(grp, SWT.NONE);
		l.setText("Disable Loop Port Time [20-300]");
		l.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		oid =  new StringBuilder(".1.3.6.1.4.1.3181.10.120.").append(UtepoHelper.getSnmpOID(device)).append(".6.2.3.0").toString();
		GridData gd = new GridData(); gd.widthHint = 70;
		Text txDisableLoopPortTime = new Text(grp, SWT.BORDER);
		// Unlike the table cells, a missing time value shows as an empty field, not '-'; the
		// [20-300] range appears only in the label text.
		txDisableLoopPortTime.setText(data.getOrDefault(oid, ""));
		txDisableLoopPortTime.setData("oid", oid);
		txDisableLoopPortTime.setData("type", "i");
		txDisableLoopPortTime.setLayoutData(gd);
		snmpWidgetsList.add(txDisableLoopPortTime);

		this.addSnmpWidgetsList(snmpWidgetsList);

		String tableEntryOid = new StringBuilder(".1.3.6.1.4.1.3181.10.120.")
				.append(UtepoHelper.getSnmpOID(device))
				.append(".6.2.4.1")
				.toString();

		String tableEntryOid_portMark = new StringBuilder(".1.3.6.1.4.1.3181.10.120.")
				.append(UtepoHelper.getSnmpOID(device))
				.append(".3.1.2.1")
				.toString();


		if(tableEntryOid != null){
			String[] tableHeaders = new String[]{"Port", "Port Mark", "Loop Detection"};

			grp = this.createTableGroup("", tableHeaders);

			ArrayList<Widget> snmpWidgetsListPortSettings = new ArrayList<>();
			int tableLength = UtepoHelper.getIfNumber(device);
			int colIdx, rowIdx;
			for (int i = 0; i < tableLength; i++) {
				colIdx = 1;
				rowIdx = i + 1;

				// The port column shows the device's own value from loop-table column 1, falling
				// back to '-', rather than the row index used by the other port tables.
				oid = new StringBuilder(tableEntryOid).append(".").append(colIdx++).append(".").append(rowIdx).toString();
				l = new Label(grp, SWT.NONE);
				l.setText(data.getOrDefault(oid, "-"));
				l.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
				l.setData("oid", oid);

				// Port mark comes from a fixed column 2 of the port-setting table (.3.1.2.1) for
				// the same row. colIdx is not advanced here, so the flag below still reads column
				// 2 of the loop table.
				oid = new StringBuilder(tableEntryOid_portMark).append(".").append(2).append(".").append(rowIdx).toString();
				l = new Label(grp, SWT.NONE);
				l.setText(data.getOrDefault(oid, "-"));
				l.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
				l.setData("oid", oid);

				oid = new StringBuilder(tableEntryOid).append(".").append(colIdx++).append(".").append(rowIdx).toString();
				// Per-port flag: for example, port 3 reads loop-table base + '.2.3' and is checked
				// only if that value is '1'.
				selected = data.getOrDefault(oid, "-1").equals("1");
				Button btLoopDetectionEna = new Button(grp, SWT.CHECK);
				btLoopDetectionEna.setSelection(selected);
				btLoopDetectionEna.setData("oid", oid);
				snmpWidgetsListPortSettings.add(btLoopDetectionEna);
			}

			this.addSnmpWidgetsList(snmpWidgetsListPortSettings);

			// On each change the listener sets every per-port checkbox's enabled state to match
			// the global checkbox; the casts hold because the list contains only Buttons.
			if(btLoopDetectionEnable[0] != null){
				btLoopDetectionEnable[0].addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						for(Widget widget : snmpWidgetsListPortSettings){
							((Control)widget).setEnabled(btLoopDetectionEnable[0].getSelection());
						}
					}
				});
			}
		}
	}

	@Override
	protected void applyAction() {
	}
}
