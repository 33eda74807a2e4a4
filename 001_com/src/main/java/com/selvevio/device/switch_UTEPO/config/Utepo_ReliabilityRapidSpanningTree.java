/*
 * Builds the spanning-tree settings window for a switch from SNMP values already held in the
 * device's data map, keyed by full OID string. For one of four listed device types it adds three
 * parts: a group with an enable checkbox, a group of global fields (protocol version, device
 * priority and three timers), and a per-port table whose row count comes from the helper's
 * interface count. Each editable widget carries its OID under the "oid" data key. Widgets are
 * passed in batches to the inherited addSnmpWidgetsList. A listener on the checkbox enables or
 * disables all port-table widgets together.
 */
package com.selvevio.device.switch_UTEPO.config;

import com.selvevio.device.switch_UTEPO.tools.UtepoHelper;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class Utepo_ReliabilityRapidSpanningTree extends Utepo_ConfigurationWindow {

	public Utepo_ReliabilityRapidSpanningTree(DeviceObject device, String name) {
		super(device, name);
	}

	@Override
	protected void createWindowContent() {
		// Every value is looked up by its full OID string, and a missing key falls back to the
		// default given in each getOrDefault call instead of failing.
		HashMap<String, String> data = device.getDeviceHashMapDataSNMP();

		contentComposite.setLayout(new GridLayout(1, false));

		// A one-element final array lets the anonymous listener below read the checkbox, which is
		// assigned only inside the device-type branch; for other device types the element stays
		// null.
		final Button[] btSpanningTreeSetting = new Button[1];
		if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M || device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX || device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M
				|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M) {
			ArrayList<Widget> snmpWidgetsList = new ArrayList<>();
			Group grp = createSingleObjectsGroup("");

			Label l;
			l = new Label(grp, SWT.NONE);
			l.setText("Spanning Tree Setting");
			l.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			String oid = new StringBuilder().append(".1.3.6.1.4.1.3181.10.120.").append(UtepoHelper.getSnmpOID(device)).append(".6.1.1.0").toString();
			// Only the exact string "1" checks the box; a missing value falls back to "-1" and
			// leaves it unchecked, as does any other value.
			boolean selected = data.getOrDefault(oid, "-1").equals("1");
			btSpanningTreeSetting[0] = new Button(grp, SWT.CHECK);
			btSpanningTreeSetting[0].setSelection(selected);
			btSpanningTreeSetting[0].setData("oid", oid);
			snmpWidgetsList.add(btSpanningTreeSetting[0]);
			// The checkbox is registered as a batch of its own, before the group of global fields
			// is created.
			addSnmpWidgetsList(snmpWidgetsList);

			snmpWidgetsList = new ArrayList<>();
			grp = createSingleObjectsGroup("");

			l = new Label(grp, SWT.NONE);
			l.setText("STP Version");
			l.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			// Each scalar OID is the fixed prefix, the per-device segment from
			// UtepoHelper.getSnmpOID and a suffix under .6.1.
			oid = new StringBuilder().append(".1.3.6.1.4.1.3181.10.120.").append(UtepoHelper.getSnmpOID(device)).append(".6.1.2.0").toString();
			Combo cbSTPVersion = new Combo(grp, SWT.READ_ONLY);
			cbSTPVersion.add("STP");
			cbSTPVersion.add("RSTP");
			// Stored "0" selects STP and "1" selects RSTP; any other value, including a missing
			// one, leaves the combo with no selection.
			if (data.getOrDefault(oid, "-1").equals("0")) {
				cbSTPVersion.select(0);
			} else if (data.getOrDefault(oid, "-1").equals("1")) {
				cbSTPVersion.select(1);
			}
			cbSTPVersion.setData("oid", oid);
			snmpWidgetsList.add(cbSTPVersion);

			l = new Label(grp, SWT.NONE);
			l.setText("Device Priority");
			l.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			oid = new StringBuilder().append(".1.3.6.1.4.1.3181.10.120.").append(UtepoHelper.getSnmpOID(device)).append(".6.1.3.0").toString();
			// Sixteen allowed priorities in steps of 4096; combo item k shows valuesMap[k], so a
			// stored "32768" selects index 8.
			int[] valuesMap = new int[] { 0, 4096, 8192, 12288, 16384, 20480, 24576,
					28672, 32768, 36864, 40960, 45056, 49152, 53248, 57344, 61440 };

			Combo cbDevicePriority = new Combo(grp, SWT.READ_ONLY);
			for (int v : valuesMap) {
				cbDevicePriority.add(new StringBuilder().append(v).toString());
			}
			// A number not in the array gives index -1 from ArrayUtils.indexOf, which SWT's
			// Combo.select ignores; a non-numeric value makes parseInt throw, and the empty catch
			// also leaves no selection.
			try {
				cbDevicePriority.select(ArrayUtils.indexOf(valuesMap, Integer.parseInt(data.getOrDefault(oid, "-1"))));
			} catch (Exception e) {
			}
			cbDevicePriority.setData("valuesMap", valuesMap);
			cbDevicePriority.setData("oid", oid);
			snmpWidgetsList.add(cbDevicePriority);

			l = new Label(grp, SWT.NONE);
			l.setText("Message Sending Period (1-10)");
			l.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			oid = new StringBuilder().append(".1.3.6.1.4.1.3181.10.120.").append(UtepoHelper.getSnmpOID(device)).append(".6.1.4.0").toString();
			GridData gd;
			gd = new GridData();
			gd.widthHint = 70;
			Text txtMessageSendingPeriod = new Text(grp, SWT.BORDER);
			// A missing timer value shows as an empty field rather than a placeholder.
			txtMessageSendingPeriod.setText(data.getOrDefault(oid, ""));
			txtMessageSendingPeriod.setData("oid", oid);
			txtMessageSendingPeriod.setData("type", "i");
			txtMessageSendingPeriod.setLayoutData(gd);
			snmpWidgetsList.add(txtMessageSendingPeriod);

			l = new Label(grp, SWT.NONE);
			l.setText("Message Maximum Lifetime (6-40)");
			l.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			oid = new StringBuilder().append(".1.3.6.1.4.1.3181.10.120.").append(UtepoHelper.getSnmpOID(device)).append(".6.1.5.0").toString();
			gd = new GridData();
			gd.widthHint = 70;
			Text txtMessageMaximumLifetime = new Text(grp, SWT.BORDER);
			txtMessageMaximumLifetime.setText(data.getOrDefault(oid, ""));
			txtMessageMaximumLifetime.setData("oid", oid);
			txtMessageMaximumLifetime.setData("type", "i");
			txtMessageMaximumLifetime.setLayoutData(gd);
			snmpWidgetsList.add(txtMessageMaximumLifetime);

			l = new Label(grp, SWT.NONE);
			l.setText("Port State Transition Delay (4-30)");
			l.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			oid = new StringBuilder().append(".1.3.6.1.4.1.3181.10.120.").append(UtepoHelper.getSnmpOID(device)).append(".6.1.6.0").toString();
			gd = new GridData();
			gd.widthHint = 70;
			Text txPortStateTransitionDelay = new Text(grp, SWT.BORDER);
			txPortStateTransitionDelay.setText(data.getOrDefault(oid, ""));
			txPortStateTransitionDelay.setData("oid", oid);
			txPortStateTransitionDelay.setData("type", "i");
			txPortStateTransitionDelay.setLayoutData(gd);
			snmpWidgetsList.add(txPortStateTransitionDelay);
			addSnmpWidgetsList(snmpWidgetsList);
		}

		// The variable stays null for other device types, which skips the whole port table.
		String tableEntryOid = null;
		if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M || device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX || device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M
				|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M) {
			// This is the table base OID; each cell OID appends the column number and then the
			// one-based row number.
			tableEntryOid = new StringBuilder().append(".1.3.6.1.4.1.3181.10.120.").append(UtepoHelper.getSnmpOID(device)).append(".6.1.7.1").toString();
		}

		if (tableEntryOid != null) {
			String[] tableHeaders = {"Port", "Path cost", "Port Priority", "PointToPoint Port", "Edge Port", "nonSTP"};

			Group grp = createTableGroup("", tableHeaders);
			ArrayList<Widget> snmpWidgetsListPortSettings = new ArrayList<>();
			Label l;
			Text txt;
			Combo cb;
			// The row count comes from the helper's interface count; zero or a negative count
			// builds no rows.
			int tableLength = UtepoHelper.getIfNumber(device);
			for (int i = 0; i < tableLength; i++) {
				// colIdx is post-incremented once per cell, so columns 1 to 6 follow the header
				// order; for i = 2 the port-priority cell is the base plus ".3.3".
				int colIdx = 1, rowIdx = i + 1;
				String oid;
				GridData gd;
				oid = new StringBuilder(tableEntryOid).append(".").append(colIdx++).append(".").append(rowIdx).toString();
				l = new Label(grp, SWT.NONE);
				// The port column is a read-only label that shows "-" when its value is missing.
				// The label is never added to the widget list, so the listener below never
				// disables it.
				l.setText(data.getOrDefault(oid, "-"));
				l.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
				l.setData("oid", oid);

				oid = new StringBuilder(tableEntryOid).append(".").append(colIdx++).append(".").append(rowIdx).toString();
				txt = new Text(grp, SWT.BORDER);
				txt.setText(data.getOrDefault(oid, "-"));
				// Only the path-cost field takes its starting enabled state from the checkbox; the
				// combos in the row start enabled until the checkbox is toggled. The checkbox is
				// non-null here because the table is built under the same device-type test.
				txt.setEnabled(btSpanningTreeSetting[0].getSelection());
				gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
				gd.widthHint = 70;
				txt.setLayoutData(gd);
				txt.setData("oid", oid);
				txt.setData("type", "i");
				snmpWidgetsListPortSettings.add(txt);

				oid = new StringBuilder(tableEntryOid).append(".").append(colIdx++).append(".").append(rowIdx).toString();
				// Sixteen port priorities in steps of 16; a stored "128" selects index 8.
				int[] valuesMap = new int[] { 0, 16, 32, 48, 64, 80, 96, 112, 128, 144, 160, 176, 192, 208, 224, 240 };

				Combo cbPortPriority = new Combo(grp, SWT.READ_ONLY);
				for (int v : valuesMap) {
					cbPortPriority.add(new StringBuilder().append(v).toString());
				}
				try {
					cbPortPriority.select(ArrayUtils.indexOf(valuesMap, Integer.parseInt(data.getOrDefault(oid, "-1"))));
				} catch (Exception e) {
				}
				cbPortPriority.setData("valuesMap", valuesMap);
				cbPortPriority.setData("oid", oid);
				snmpWidgetsListPortSettings.add(cbPortPriority);

				oid = new StringBuilder(tableEntryOid).append(".").append(colIdx++).append(".").append(rowIdx).toString();
				// The item order gives yes = 0, no = 1 and AutoDetect = 2, so the stored number is
				// used directly as the index; "-1" or an out-of-range number selects nothing.
				cb = new Combo(grp, SWT.READ_ONLY);
				cb.add("yes");
				cb.add("no");
				cb.add("AutoDetect");
				try {
					cb.select(Integer.parseInt(data.getOrDefault(oid, "-1")));
				} catch (Exception e) {
				}
				cb.setData("oid", oid);
				snmpWidgetsListPortSettings.add(cb);

				oid = new StringBuilder(tableEntryOid).append(".").append(colIdx++).append(".").append(rowIdx).toString();
				cb = new Combo(grp, SWT.READ_ONLY);
				// Here the order is no = 0 and yes = 1, the reverse of the point-to-point combo.
				cb.add("no");
				cb.add("yes");
				try {
					cb.select(Integer.parseInt(data.getOrDefault(oid, "-1")));
				} catch (Exception e) {
				}
				cb.setData("oid", oid);
				snmpWidgetsListPortSettings.add(cb);

				oid = new StringBuilder(tableEntryOid).append(".").append(colIdx++).append(".").append(rowIdx).toString();
				cb = new Combo(grp, SWT.READ_ONLY);
				cb.add("no");
				cb.add("yes");
				try {
					cb.select(Integer.parseInt(data.getOrDefault(oid, "-1")));
				} catch (Exception e) {
				}
				cb.setData("oid", oid);
				snmpWidgetsListPortSettings.add(cb);
			}
			addSnmpWidgetsList(snmpWidgetsListPortSettings);

			// This guards against a checkbox that was never created. Every widget in the port list
			// is a Text or Combo, so the cast to Control below holds.
			if (btSpanningTreeSetting[0] != null) {
				btSpanningTreeSetting[0].addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// Each toggle sets every path-cost, priority and flag widget in every row
						// to the checkbox's new state.
						for (Widget widget : snmpWidgetsListPortSettings) {
							((Control) widget).setEnabled(btSpanningTreeSetting[0].getSelection());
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
