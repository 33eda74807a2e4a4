/*
 * Builds the rate-limit view from the device's cached SNMP values. The four MS models get a global
 * speed-limit checkbox; they and the two L2 8x1G models get a per-port table of input and output
 * limits in Kbps. The checkbox and the table widgets go to addSnmpWidgetsList as two separate
 * lists. For MS models the checkbox gates the table: rate fields start enabled only if it is
 * checked, and a selection listener re-enables or disables them all when it changes. Any other
 * device type gets neither the checkbox nor the table.
 */
package com.selvevio.device.switch_UTEPO.config;

import com.selvevio.device.switch_UTEPO.tools.UtepoHelper;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;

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

public class Utepo_PortConfigurationRateLimit extends Utepo_ConfigurationWindow {
	public Utepo_PortConfigurationRateLimit(DeviceObject device, String title) {
		super(device, title);
	}

	@Override
	protected void createWindowContent() {
		HashMap<String, String> data = device.getDeviceHashMapDataSNMP();
		contentComposite.setLayout(new GridLayout(1, false));

		// One-element array so the anonymous listener below can reach the checkbox. The element
		// stays null for models without a global switch, and the enable checks treat null as
		// enabled.
		Button[] btSpeedLimit = new Button[1];
		ArrayList<Widget> snmpWidgetsList;
		Group grp;
		Label l;
		String oid;
		boolean selected;

		if(this.device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M
		   || this.device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX
		   || this.device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M
		   || this.device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M){
			snmpWidgetsList = new ArrayList<>();
			grp = this.createSingleObjectsGroup("Speed Limit");

			l = new Label(grp, SWT.NONE);
			l.setText("Speed Limit");
			l.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			oid = new StringBuilder(".1.3.6.1.4.1.3181.10.120.").append(UtepoHelper.getSnmpOID(device)).append(".3.2.1.0").toString();
			// Checked only when the stored value is exactly '1'; a missing value defaults to '-1'
			// and leaves the box unchecked.
			selected = data.getOrDefault(oid, "-1").equals("1");
			btSpeedLimit[0] = new Button(grp, SWT.CHECK);
			btSpeedLimit[0].setSelection(selected);
			btSpeedLimit[0].setData("oid", oid);
			snmpWidgetsList.add(btSpeedLimit[0]);

			this.addSnmpWidgetsList(snmpWidgetsList);
		}

		// Stays null for unlisted device types, which skips the whole table. MS and L2 models read
		// their tables from different subtrees (.3.2.2.1 versus .3.2.1.1).
		String tableEntryOid = null;
		if(this.device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M
		   || this.device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX
		   || this.device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M
		   || this.device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M){
			tableEntryOid = new StringBuilder(".1.3.6.1.4.1.3181.10.120.")
									   .append(UtepoHelper.getSnmpOID(device))
									   .append(".3.2.2.1")
									   .toString();
		}else if(this.device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_IND_8x1G_RJ_2x1G_SFP
		         || this.device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_DESK_8x1G_RJ_2x1G_SFP){
			tableEntryOid = new StringBuilder(".1.3.6.1.4.1.3181.10.120.")
									   .append(UtepoHelper.getSnmpOID(device))
									   .append(".3.2.1.1")
									   .toString();
		}

		if(tableEntryOid != null){
			String[] tableHeaders = new String[]{"Port","Port Mark","Input Speed [Kbps]" , "Output Speed [Kbps]"};
			grp = this.createTableGroup("", tableHeaders);
			ArrayList<Widget> snmpWidgetsListPortSettings = new ArrayList<>();
			int tableLength = UtepoHelper.getIfNumber(device);
			int colIdx, rowIdx;
			Text txt;
			// Columns per row: 1 port number, 2 port mark, 3 input limit, 4 output limit; rows are
			// 1-based, so port 2's input limit is base + '.3.2'.
			for (int i = 0; i < tableLength; i++) {
				colIdx = 1;
				rowIdx = i + 1;

				oid = new StringBuilder(tableEntryOid).append(".").append(colIdx++).append(".").append(rowIdx).toString();
				l = new Label(grp, SWT.NONE);
				l.setText(String.valueOf(rowIdx));
				l.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
				l.setData("oid", oid);

				// The port mark is a plain label and is not added to the registered list, so only
				// the two limit fields per port are editable.
				oid = new StringBuilder(tableEntryOid).append(".").append(colIdx++).append(".").append(rowIdx).toString();
				l = new Label(grp, SWT.NONE);
				l.setText(data.getOrDefault(oid, "-"));
				l.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
				l.setData("oid", oid);

				oid = new StringBuilder(tableEntryOid).append(".").append(colIdx++).append(".").append(rowIdx).toString();
				txt = new Text(grp, SWT.BORDER);
				txt.setText(data.getOrDefault(oid, "-"));
				// Initial state follows the global checkbox when it exists; for L2 models the null
				// element leaves the field enabled.
				txt.setEnabled(btSpeedLimit[0] == null || btSpeedLimit[0].getSelection());
				GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
				gd.widthHint = 100;
				txt.setLayoutData(gd);
				txt.setData("oid", oid);
				// Tagged with type 'i', whereas the port-settings text field carries a null type.
				txt.setData("type", "i");
				txt.setToolTipText("The value of zero(0) means disable the rate limiting (sets the ports to full speed)."
								   + "\r\nUnits:Kbps, Value allowed to set range from 64Kbps~1000M for GigabitEthernet port."
								   + "\r\nShould first enable rateLimitStatus before setting the value.");
				snmpWidgetsListPortSettings.add(txt);

				oid = new StringBuilder(tableEntryOid).append(".").append(colIdx++).append(".").append(rowIdx).toString();
				txt = new Text(grp, SWT.BORDER);
				txt.setText(data.getOrDefault(oid, "-"));
				txt.setEnabled(btSpeedLimit[0] == null || btSpeedLimit[0].getSelection());
				gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
				gd.widthHint = 100;
				txt.setLayoutData(gd);
				txt.setData("oid", oid);
				txt.setData("type", "i");
				txt.setToolTipText("The value of zero(0) means disable the rate limiting (sets the ports to full speed)."
								   + "\r\nUnits:Kbps, Value allowed to set range from 64Kbps~1000M for GigabitEthernet port."
								   + "\r\nShould first enable rateLimitStatus before setting the value.");
				snmpWidgetsListPortSettings.add(txt);
			}

			this.addSnmpWidgetsList(snmpWidgetsListPortSettings);

			// Only MS models have the checkbox, so only they get this listener. It walks the table
			// list, which holds only Text widgets, so the Control cast holds.
			if(btSpeedLimit[0] != null){
				btSpeedLimit[0].addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						for(Widget widget : snmpWidgetsListPortSettings){
							((Control)widget).setEnabled(btSpeedLimit[0].getSelection());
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
