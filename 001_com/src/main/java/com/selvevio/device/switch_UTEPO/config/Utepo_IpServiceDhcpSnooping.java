/*
 * Builds a DHCP snooping configuration window from the device's cached SNMP values. For four
 * listed switch models it first adds a global enable checkbox, and for every model it then adds a
 * per-port trust table with one row per interface. Each editable control keeps its OID under the
 * "oid" data key and is handed to addSnmpWidgetsList, the checkbox and the trust combos as two
 * separate lists. applyAction does nothing here.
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
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Widget;

public class Utepo_IpServiceDhcpSnooping extends Utepo_ConfigurationWindow
{	
	
	public Utepo_IpServiceDhcpSnooping(final DeviceObject device, final String title)
	{
		super(device, title);
	}

	@Override
	protected void applyAction()
	{
	}

	@Override
	protected void createWindowContent()
	{
		
		// get SNMP data pool
		final HashMap<String, String> data = device.getDeviceHashMapDataSNMP();

		Group grp;
		Label label;
		String oid;

		GridLayout gridLayout = new GridLayout(1, false);
		contentComposite.setLayout(gridLayout);
		// One-element holder for the enable checkbox; its slot stays null when the device type is
		// not one of the four listed below.
		final Button[] btDhcpSnoopEnable = new Button[1];  

		// Only these four device types get the global enable checkbox; all other types see just
		// the port trust table.
		if((device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M)||
		   (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX)||
		   (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M)||
		   (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M))
		{
			{
	
				// create single objects group
				ArrayList<Widget> snmpWidgetsList = new ArrayList<Widget>();
				
				grp = createSingleObjectsGroup("DHCP Snooping");
				label = new Label(grp, SWT.NONE);
				label.setText("DHCP Snooping");
				label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		
				// enable/disable items and read SNMP values
				oid = new StringBuilder().append(".1.3.6.1.4.1.3181.10.120.").append(UtepoHelper.getSnmpOID(device)).append(".7.3.1.0").toString();
				// The box is ticked only when the cached value is exactly "1"; a missing OID falls
				// back to "-1" and leaves it unticked.
				final boolean selected = (data.getOrDefault(oid, "-1").equals("1") ? true : false);
				btDhcpSnoopEnable[0] = new Button(grp, SWT.CHECK);
				btDhcpSnoopEnable[0].setSelection(selected);
				btDhcpSnoopEnable[0].setData("oid", oid); // save OID in control
				snmpWidgetsList.add(btDhcpSnoopEnable[0]); // save control in device config object
		
				addSnmpWidgetsList(snmpWidgetsList); // save widget list in device object

			}
		}
		{
			// create table for port trust configuration
			String tableEntryOid = new StringBuilder().append(".1.3.6.1.4.1.3181.10.120.").append(UtepoHelper.getSnmpOID(device)).append(".7.3.2.1").toString();

			if(tableEntryOid != null)
			{
				String [] tableHeaders =
					{ "Port", "Port Trust Status" };

				// add table group
				Group grp2 = createTableGroup("", tableHeaders);

				// create SNMP widget list
				ArrayList<Widget> snmpWidgetsListPortSettings = new ArrayList<Widget>();

				// add table rows
				int tableLength = UtepoHelper.getIfNumber(device);

				// Rows run from 1 to the interface count, so the row index doubles as the OID
				// suffix; for example, the trust OID for port 2 is tableEntryOid + ".2.2".
				for(int i = 0; i < tableLength; i++)
				{
					int colIdx = 1;
					int rowIdx = i + 1;

					// add items and read SNMP values
					oid = new StringBuilder().append(tableEntryOid).append(".").append(colIdx++).append(".").append(rowIdx).toString();
					label = new Label(grp2, SWT.NONE);
					label.setText(String.valueOf(rowIdx));
					label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
					// The port-number label keeps its OID but is not added to the widget list, so
					// only the trust combo is registered.
					label.setData("oid", oid); // save OID in control

					oid = new StringBuilder().append(tableEntryOid).append(".").append(colIdx++).append(".").append(rowIdx).toString();
					final Combo cbPortTrust = new Combo(grp2, SWT.BORDER | SWT.READ_ONLY);
					
					cbPortTrust.add("NoTrust");
					cbPortTrust.add("Trust");
					
					// Cached "0" selects NoTrust and "1" selects Trust; any other value or a
					// missing OID leaves the combo with no selection.
					if(data.getOrDefault(oid, "-1").equals("0"))
					{
						cbPortTrust.select(0);
					}
					else if(data.getOrDefault(oid, "-1").equals("1"))
					{
						cbPortTrust.select(1);
					}

					cbPortTrust.setData("oid", oid); // save OID in control
					snmpWidgetsListPortSettings.add(cbPortTrust); // save control in snmpWidgetsList
				}

				addSnmpWidgetsList(snmpWidgetsListPortSettings); // save widget list in device object
			}
		}

	}


}
