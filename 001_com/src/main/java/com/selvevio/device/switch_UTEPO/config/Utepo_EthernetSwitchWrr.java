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
 * Window for the eight WRR queue weights: one index label and one editable integer field per
 * queue.
 */
public class Utepo_EthernetSwitchWrr extends Utepo_ConfigurationWindow
{	
	
	public Utepo_EthernetSwitchWrr(final DeviceObject device, final String title)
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

		int tableLength;
		int colIdx, rowIdx;
		String oid;

		GridLayout gridLayout = new GridLayout(1, false);
		contentComposite.setLayout(gridLayout);
		
		{
			// create table for WRR configuration items and read SNMP values
			String tableEntryOid = new StringBuilder().append(".1.3.6.1.4.1.3181.10.120.").append(UtepoHelper.getSnmpOID(device)).append(".4.3.3.1.1").toString();
			String[] tableHeaders =
			{ "WRR queue", "WRR bandwidth weights", };

			// add table group
			Group grp = createTableGroup("", tableHeaders);

			// create SNMP widget list
			ArrayList<Widget> snmpWidgetsList = new ArrayList<Widget>();

			// add table rows
			tableLength = 8;
			// Queues 1 to 8 are always created, whether or not the device returned a value for
			// them.
			for (int i = 0; i < tableLength; i++)
			{
				colIdx = 1;
				rowIdx = i + 1;

				// add queue index
				oid = new StringBuilder().append(tableEntryOid).append(".").append(colIdx++).append(".").append(rowIdx).toString();
				Label label = new Label(grp, SWT.NONE);
				label.setText(String.valueOf(rowIdx));
				label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
				label.setData("oid", oid);

				
				// add value items and read SNMP values
				oid = new StringBuilder().append(tableEntryOid).append(".").append(colIdx++).append(".").append(rowIdx).toString();
				GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
				gd.widthHint = 70;
				Text text = new Text(grp, SWT.BORDER);

				// A missing OID shows an empty field here, not the "-" used elsewhere.
				String dbgString = data.getOrDefault(oid, "");
				text.setText(dbgString);
				text.setLayoutData(gd);
				// The field carries the column 2 OID; the index label holds column 1 only for
				// reference and is not registered.
				text.setData("oid", oid); // save OID in control
				text.setData("type", "i"); // save type in control
				snmpWidgetsList.add(text); // save control in snmpWidgetsList
			}
			
			// add SNMP widget list
			addSnmpWidgetsList(snmpWidgetsList); // save widget list in device object
		}

	}


}
