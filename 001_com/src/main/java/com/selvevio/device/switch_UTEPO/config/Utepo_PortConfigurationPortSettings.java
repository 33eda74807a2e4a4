/*
 * Builds a per-port settings table from the device's cached SNMP values, with one row for each
 * interface counted by UtepoHelper.getIfNumber. Each cell's OID is the table entry base plus
 * '.column.row'. The column counter advances differently for the two L2 8x1G models, which skip
 * extra columns. Each editable widget is tagged with its OID, and each combo also with a value
 * map. They are collected into one list that goes to addSnmpWidgetsList once the loop ends.
 */
package com.selvevio.device.switch_UTEPO.config;

import com.selvevio.device.switch_UTEPO.tools.UtepoHelper;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class Utepo_PortConfigurationPortSettings extends Utepo_ConfigurationWindow{
	public Utepo_PortConfigurationPortSettings(DeviceObject device, String title) {
		super(device, title);
	}

	@Override
	protected void createWindowContent() {
		// Cached SNMP values keyed by full OID string. Every lookup below uses getOrDefault, so a
		// missing value shows '-' in the text cell or passes '-1' to the index lookup.
		HashMap<String, String> data = device.getDeviceHashMapDataSNMP();
		contentComposite.setLayout(new GridLayout(1, false));

		// Base shared by every cell; the device-specific segment from UtepoHelper.getSnmpOID sits
		// between the fixed prefix and the entry suffix.
		String tableEntryOid = new StringBuilder(".1.3.6.1.4.1.3181.10.120.")
								   .append(UtepoHelper.getSnmpOID(device))
								   .append(".3.1.2.1")
								   .toString();
		String[] tableHeaders = new String[]{"Port","Port Mark","Speed","Duplex","Traffic Control","Port State"};
		Group grp = this.createTableGroup("Port Setting", tableHeaders);
		// Only editable widgets go in this list; the port-number labels are tagged with an OID but
		// never registered.
		ArrayList<Widget> snmpWidgetsList = new ArrayList<>();
		int tableLength = UtepoHelper.getIfNumber(device);
		int colIdx, rowIdx;
		String oid;
		Label l;
		Text txt;
		Combo combo;
		// Rows are 1-based in the OIDs (rowIdx = i + 1), and colIdx restarts at 1 for each row.
		for (int i = 0; i < tableLength; i++) {
			colIdx = 1;
			rowIdx = i + 1;

			oid = new StringBuilder(tableEntryOid).append(".").append(colIdx++).append(".").append(rowIdx).toString();
			l = new Label(grp, SWT.NONE);
			l.setText(String.valueOf(rowIdx));
			l.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			l.setData("oid", oid);
			// For the two L2 8x1G models one column is skipped here, so the port mark is read from
			// column 3 instead of 2.
			if(this.device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_IND_8x1G_RJ_2x1G_SFP
			   || this.device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_DESK_8x1G_RJ_2x1G_SFP){
				colIdx++;
			}

			oid = new StringBuilder(tableEntryOid).append(".").append(colIdx++).append(".").append(rowIdx).toString();
			txt = new Text(grp, SWT.BORDER);
			txt.setText(data.getOrDefault(oid, "-"));
			GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
			gd.widthHint = 150;
			txt.setLayoutData(gd);
			txt.setData("oid", oid);
			txt.setData("type", null);
			snmpWidgetsList.add(txt);
			// Skips the column after the port mark. Other models then read speed, duplex, traffic
			// control and state from columns 4-7. The L2 models skip once more, giving port 1,
			// mark 3, skipped 4 and 5, and those four settings on 6-9.
			colIdx++;
			if(this.device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_IND_8x1G_RJ_2x1G_SFP
			   || this.device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_DESK_8x1G_RJ_2x1G_SFP){
				colIdx++;
			}

			// Device types in neither branch keep this empty array, giving a speed combo with no
			// items.
			String[] values = new String[0];
			int[] valuesMap = null;
			if(this.device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M
				|| this.device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX
				|| this.device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M
				|| this.device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M) {
				values = new String[]{"auto", "10M", "100M", "1000M", "10G"};
				valuesMap = null;
			}else if(this.device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_IND_8x1G_RJ_2x1G_SFP
					 || this.device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_DESK_8x1G_RJ_2x1G_SFP){
				values = new String[]{"auto", "10M", "100M", "1000M"};
				valuesMap = null;
			}
			oid = new StringBuilder(tableEntryOid).append(".").append(colIdx++).append(".").append(rowIdx).toString();
			// A missing speed value reaches the helper as '-1'; the returned index is applied with
			// select, and the null map is stored on the combo with the OID.
			int selectIdx = UtepoHelper.findIntValueIndex(data.getOrDefault(oid, "-1"), valuesMap);
			combo = new Combo(grp, SWT.READ_ONLY);
			combo.setItems(values);
			combo.setData("valuesMap", valuesMap);
			combo.select(selectIdx);
			combo.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			combo.setData("oid", oid);
			snmpWidgetsList.add(combo);

			// Duplex is the only combo with a value map: its three items correspond to device
			// values 4, 5 and 6 in that order.
			values = new String[]{"auto", "full", "half"};
			valuesMap = new int[]{4, 5, 6};
			oid = new StringBuilder(tableEntryOid).append(".").append(colIdx++).append(".").append(rowIdx).toString();
			selectIdx = UtepoHelper.findIntValueIndex(data.getOrDefault(oid, "-1"), valuesMap);
			combo = new Combo(grp, SWT.READ_ONLY);
			combo.setItems(values);
			combo.setData("valuesMap", valuesMap);
			combo.select(selectIdx);
			combo.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			combo.setData("oid", oid);
			snmpWidgetsList.add(combo);

			values = new String[]{"disable", "enable"};
			valuesMap = null;
			oid = new StringBuilder(tableEntryOid).append(".").append(colIdx++).append(".").append(rowIdx).toString();
			selectIdx = UtepoHelper.findIntValueIndex(data.getOrDefault(oid, "-1"), valuesMap);
			combo = new Combo(grp, SWT.READ_ONLY);
			combo.setItems(values);
			combo.setData("valuesMap", valuesMap);
			combo.select(selectIdx);
			combo.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			combo.setData("oid", oid);
			snmpWidgetsList.add(combo);

			values = new String[]{"disable", "enable"};
			valuesMap = null;
			oid = new StringBuilder(tableEntryOid).append(".").append(colIdx++).append(".").append(rowIdx).toString();
			selectIdx = UtepoHelper.findIntValueIndex(data.getOrDefault(oid, "-1"), valuesMap);
			combo = new Combo(grp, SWT.READ_ONLY);
			combo.setItems(values);
			combo.setData("valuesMap", valuesMap);
			combo.select(selectIdx);
			combo.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			combo.setData("oid", oid);
			snmpWidgetsList.add(combo);
		}
		// Registered once after the loop, so the list holds five widgets per port in row order:
		// the mark field and four combos.
		this.addSnmpWidgetsList(snmpWidgetsList);
	}

	@Override
	protected void applyAction() {
	}
}
