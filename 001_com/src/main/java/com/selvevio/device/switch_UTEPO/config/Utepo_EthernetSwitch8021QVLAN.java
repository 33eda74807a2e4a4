/*
 * Builds the per-port 802.1Q VLAN table for supported UTEPO switch models inside the base
 * configuration window. Each port row shows the port index, the port mark, a link-type combo, a
 * PVID field and two VLAN list fields, all prefilled from the device's cached SNMP data. The
 * editable widgets are collected into four lists, one per column. Each list is registered
 * separately, so on Apply it becomes its own set request. The link-type combo enables the two VLAN
 * list fields only for trunk ports.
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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * This class is responsible for creating the 802.1Q VLAN port configuration table of UTEPO switches.
 *
 */
public class Utepo_EthernetSwitch8021QVLAN extends Utepo_ConfigurationWindow {
	
	/**
	 *  Constructor to create the 802.1Q VLAN configuration window
	 * 
	 * @param device - the current {@link DeviceObject}
	 * @param name - name of the configuration window
	 */
	public Utepo_EthernetSwitch8021QVLAN(DeviceObject device, String name) {

		super(device, name);
	}

	@Override
	protected void createWindowContent() {
		HashMap<String, String> data = device.getDeviceHashMapDataSNMP();
		
		contentComposite.setLayout(new GridLayout(1, false));
		
		String tableEntryOid = null;
		if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M || 
			device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX ||
		    device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M ||
		    device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M)
			tableEntryOid = ".1.3.6.1.4.1.3181.10.120." + UtepoHelper.getSnmpOID(device) + ".4.2.1.1";
		else if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_IND_8x1G_RJ_2x1G_SFP ||
	    		device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_L2_DESK_8x1G_RJ_2x1G_SFP)
			tableEntryOid = ".1.3.6.1.4.1.3181.10.120."
				+ UtepoHelper.getSnmpOID(device)
				+ ".5.1.1.1"; 
			
		if (tableEntryOid != null) {
			String tableHeaders[] = {"Port", "Port Mark", "Link Type", "PVID", "vlan-allowed", "vlan-untagged"};

			Group grp = createTableGroup("", tableHeaders);
			
			ArrayList<Widget> snmpWidgetsListLinkType = new ArrayList<Widget>();
			ArrayList<Widget> snmpWidgetsList = new ArrayList<Widget>();
			ArrayList<Widget> snmpWidgetsListVlanAllowed = new ArrayList<Widget>();
			ArrayList<Widget> snmpWidgetsListVlanUntagged = new ArrayList<Widget>();
			
			// One row per interface reported by UtepoHelper. Row indexes start at 1.
			int tableLength = UtepoHelper.getIfNumber(device);
			for (int i = 0; i < tableLength; i++) {
			
				// colIdx is used and then incremented, so columns 1 to 6 are port, port mark, link
				// type, PVID, vlan-allowed and vlan-untagged. For example, the link type of port 2
				// is tableEntryOid + ".3.2".
				int colIdx = 1;
				// the index
				int rowIdx = i + 1;
				String oid = tableEntryOid + "." + colIdx++ + "." + rowIdx;
				
				// <dummy> label to be used for the port index
				Label l = new Label(grp, SWT.NONE);
				l.setText(String.valueOf(rowIdx));
				l.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
				l.setData("oid", oid);
				
				// port mark
				oid = tableEntryOid + "." + colIdx++ + "." + rowIdx;		
				
				l = new Label(grp, SWT.NONE);
				l.setText(data.getOrDefault(oid, "-"));
				l.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
				l.setData("oid",  oid);
				
				// link type: access = 1, trunk = 3
				String values[] = {"access", "trunk"};
				// The combo index maps to the device value: 0 = access = 1, 1 = trunk = 3.
				// Selecting "trunk" is therefore sent as "i3".
				int valuesMap[] = {1, 3};

					oid = tableEntryOid + "." + colIdx++ + "." + rowIdx;
					
					// The cached link type is turned into an index into valuesMap, which becomes
					// the combo selection. A missing entry is looked up with "-1".
					int selectIdx = UtepoHelper.findIntValueIndex(data.getOrDefault(oid, "-1"), valuesMap);
					final Combo combo = new Combo(grp, SWT.READ_ONLY);
					combo.setItems(values);
					combo.setData("valuesMap", valuesMap);
					combo.select(selectIdx);
					combo.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
					combo.setData("oid",  oid);
					snmpWidgetsListLinkType.add(combo);
					
					oid = tableEntryOid + "." + colIdx++ + "." + rowIdx;
					
					final Text txt = new Text(grp, SWT.BORDER);
					txt.setText(data.getOrDefault(oid, "-"));
					GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
					gd.widthHint = 70;
					txt.setLayoutData(gd);
					txt.setData("oid",  oid);
					// The PVID is sent as an integer, prefix "i", taken from the field's text.
					txt.setData("type",  "i");
					snmpWidgetsList.add(txt);
					
					oid = tableEntryOid + "." + colIdx++ + "." + rowIdx;
					
					final Text txtVlanAllowed = new Text(grp, SWT.BORDER);
					txtVlanAllowed.setText(data.getOrDefault(oid, "-"));
					txtVlanAllowed.setToolTipText("The vlan list format is like: 5,50-100.");
					// The VLAN lists are editable only for trunk ports. For access ports they stay
					// disabled, so prepareDataToSend leaves them out of the request.
					txtVlanAllowed.setEnabled(combo.getSelectionIndex() == 1);
					gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
					gd.widthHint = 120;
					txtVlanAllowed.setLayoutData(gd);
					txtVlanAllowed.setData("oid",  oid);
					txtVlanAllowed.setData("type",  "s");
					snmpWidgetsListVlanAllowed.add(txtVlanAllowed);
					
					oid = tableEntryOid + "." + colIdx++ + "." + rowIdx;
					
					final Text txtVlanUntagged = new Text(grp, SWT.BORDER);
					txtVlanUntagged.setText(data.getOrDefault(oid, "-"));
					txtVlanUntagged.setToolTipText("The vlan list format is like: 5,50-100.");
					txtVlanUntagged.setEnabled(combo.getSelectionIndex() == 1);
					gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
					gd.widthHint = 120;
					txtVlanUntagged.setLayoutData(gd);
					txtVlanUntagged.setData("oid",  oid);
					txtVlanUntagged.setData("type",  "s");
					snmpWidgetsListVlanUntagged.add(txtVlanUntagged);
					
					// Keeps both VLAN list fields in step with the link type whenever the user
					// changes the combo.
					combo.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							txtVlanAllowed.setEnabled(((Combo) e.widget).getSelectionIndex() == 1);
							txtVlanUntagged.setEnabled(((Combo) e.widget).getSelectionIndex() == 1);
						}
					});
			}
			
			// Registration order is send order: all link types first, then PVIDs, then allowed
			// lists, then untagged lists. Each is a separate request.
			addSnmpWidgetsList(snmpWidgetsListLinkType);
			addSnmpWidgetsList(snmpWidgetsList);
			addSnmpWidgetsList(snmpWidgetsListVlanAllowed);
			addSnmpWidgetsList(snmpWidgetsListVlanUntagged);
		}
	}

	/**
	 * Nothing beyond the default widget-driven send is done on Apply.
	 */
	@Override
	protected void applyAction() {
			
	}
}
