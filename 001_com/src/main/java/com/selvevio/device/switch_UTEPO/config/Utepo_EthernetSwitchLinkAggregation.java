package com.selvevio.device.switch_UTEPO.config;

import com.selvevio.device.switch_UTEPO.tools.UtepoHelper;
import com.selvevio.deviceDataBeans.DeviceObject;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * Configuration window for link aggregation. It shows one global load-pattern combo, then a table
 * of up to eight trunk rows with Add and Delete controls.
 */
public class Utepo_EthernetSwitchLinkAggregation extends Utepo_ConfigurationWindow
{

	public Utepo_EthernetSwitchLinkAggregation(final DeviceObject device, final String title)
	{
		super(device, title);
	}

	@Override
	protected void applyAction()
	{
	}

	/**
	 * Builds both groups from the cached SNMP data pool. Each editable widget carries its OID
	 * under "oid" and is registered through addSnmpWidgetsList.
	 */
	@Override
	protected void createWindowContent()
	{
		// get SNMP data pool
		final HashMap<String, String> data = device.getDeviceHashMapDataSNMP();

		GridLayout gridLayout = new GridLayout(1, false);
		contentComposite.setLayout(gridLayout);

		Label label;
		String oid;

		// create SNMP widget list
		ArrayList<Widget> snmpWidgetsList = new ArrayList<Widget>();

		{
			// add single objects group
			Group grp = createSingleObjectsGroup("");

			// add title label
			label = new Label(grp, SWT.NONE);
			label.setText("Aggregated Load Pattern");
			label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

			// add configuration items and read SNMP values
			String[] values =
			{ "srcMacAndDstMac", "srcMAC", "dstMAC", "srcIpAndDstIp", "srcIP", "dstIP", };
			// Combo index i stands for SNMP value valuesMap[i], so a stored "4" selects index 3,
			// "srcIpAndDstIp". Both arrays must keep the same length and order.
			int[] valuesMap =
			{ 1, 2, 3, 4, 5, 6, };
			oid = new StringBuilder().append(".1.3.6.1.4.1.3181.10.120.").append(UtepoHelper.getSnmpOID(device)).append(".4.1.1.0").toString();
			// An OID that is absent from the pool is looked up as "-1", which is not in valuesMap.
			int selectIdx = UtepoHelper.findIntValueIndex(data.getOrDefault(oid, "-1"), valuesMap);
			Combo comboAggregatedLoadPattern = new Combo(grp, SWT.NONE | SWT.READ_ONLY);
			comboAggregatedLoadPattern.setItems(values);
			comboAggregatedLoadPattern.setData("valuesMap", valuesMap);
			comboAggregatedLoadPattern.select(selectIdx);
			comboAggregatedLoadPattern.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			comboAggregatedLoadPattern.setData("oid", oid); // save OID in control
			snmpWidgetsList.add(comboAggregatedLoadPattern); // save control in device config object

			addSnmpWidgetsList(snmpWidgetsList); // save widget list in device object

		}

		String tableEntryOid;
		int tableLength;
		int colIdx;
		int rowIdx;
		Button btAddEntry;

		{
			// create table for link aggregation entries
			tableEntryOid = new StringBuilder().append(".1.3.6.1.4.1.3181.10.120.").append(UtepoHelper.getSnmpOID(device)).append(".4.1.2.1").toString();
			// A row is listed only when both its index (column 1) and its status (column 6) exist
			// in the pool.
			final String tableIndexOid = new StringBuilder().append(tableEntryOid).append(".1").toString();
			String tableStatusOid = new StringBuilder().append(tableEntryOid).append(".6").toString();
			String[] tableHeaders =
			{ "Trunk ID", "Trunk Name", "Aggregation Pattern", "Port Range", "" };

			// add table group
			final Group grp = createTableGroup("", tableHeaders);

			// create SNMP widget list
			final ArrayList<Widget> snmpWidgetsListLinkAggregationEntries = new ArrayList<Widget>();

			// add table rows
			tableLength = 8;
			// Trunk rows 1 to 8 are probed; the row index is also the trunk ID and the OID suffix.
			for (int i = 0; i < tableLength; i++)
			{
				// colIdx advances once per column below. The column order must stay index, name,
				// pattern, column 4, port range (skipped), status to hit OID columns 1 to 6.
				colIdx = 1;
				rowIdx = i + 1;

				// check if current row exists
				if (!(data.containsKey(new StringBuilder().append(tableStatusOid).append(".").append(rowIdx).toString()) && data.containsKey(new StringBuilder()
				    .append(tableIndexOid).append(".").append(rowIdx).toString())))
					continue;

				// add trunk index
				oid = new StringBuilder().append(tableEntryOid).append(".").append(colIdx++).append(".").append(rowIdx).toString();
				// The ID label shows the row index itself, not the value stored under column 1.
				label = new Label(grp, SWT.NONE);
				label.setText(String.valueOf(rowIdx));
				label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
				label.setData("oid", oid);

				// add trunk name
				oid = new StringBuilder().append(tableEntryOid).append(".").append(colIdx++).append(".").append(rowIdx).toString();
				label = new Label(grp, SWT.NONE);
				label.setText(data.getOrDefault(oid, "-"));
				label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
				label.setData("oid", oid);

				// add configuration items and read SNMP values
				String[] values =
				{ "manualAggregation", "staticLacpAggregation", "dynamicLacpAggregation" };
				int[] valuesMap =
				{ 1, 2, 3 };
				oid = new StringBuilder().append(tableEntryOid).append(".").append(colIdx++).append(".").append(rowIdx).toString();
				int selectIdx = UtepoHelper.findIntValueIndex(data.getOrDefault(oid, "-1"), valuesMap);
				Combo comboEntryAggregationPattern = new Combo(grp, SWT.NONE | SWT.READ_ONLY);
				comboEntryAggregationPattern.setItems(values);
				comboEntryAggregationPattern.setData("valuesMap", valuesMap);
				comboEntryAggregationPattern.select(selectIdx);
				comboEntryAggregationPattern.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
				comboEntryAggregationPattern.setData("oid", oid); // save OID in control
				snmpWidgetsListLinkAggregationEntries.add(comboEntryAggregationPattern); // save control in snmpWidgetsList

				// Column 4 is editable and registered as type "i"; "-" is shown when the pool has
				// no value.
				oid = new StringBuilder().append(tableEntryOid).append(".").append(colIdx++).append(".").append(rowIdx).toString();
				Text txt = new Text(grp, SWT.BORDER);
				txt.setText(data.getOrDefault(oid, "-"));
				GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
				gd.widthHint = 100;
				txt.setLayoutData(gd);
				txt.setData("oid", oid); // save OID in control
				txt.setData("type", "i"); // save type in control
				snmpWidgetsListLinkAggregationEntries.add(txt); // save control in snmpWidgetsList

				// skip port range column
				colIdx++;

				// row status
				oid = new StringBuilder().append(tableEntryOid).append(".").append(colIdx++).append(".").append(rowIdx).toString();
				// add button for entry deletion
				final Button btDelete = new Button(grp, SWT.PUSH);
				btDelete.setText("Delete");
				btDelete.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
				// oid is reassigned on every iteration and is not effectively final, so the
				// listener cannot capture it. The status OID is stored on the button and read back
				// when the button is clicked.
				btDelete.setData("oid", oid);
				btDelete.addSelectionListener(new SelectionAdapter()
				{

					@Override
					public void widgetSelected(SelectionEvent e)
					{
						deleteTableEntry((String) ((Button) e.widget).getData("oid"), 3);
					}

				});
			}

			// add SNMP widget list
			addSnmpWidgetsList(snmpWidgetsListLinkAggregationEntries); // save widget list in device object

			// separator
			final Label lSeparator = new Label(grp, SWT.SEPARATOR | SWT.HORIZONTAL);
			// The separator spans all five columns. It is also the marker that addTableEntry
			// inserts new rows above, so added rows stay between the existing rows and the add
			// controls.
			lSeparator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, tableHeaders.length, 1));

			// add combo to choose OID which will be used by 'add button'
			final Combo cbNewTrunkId = new Combo(grp, SWT.NONE | SWT.READ_ONLY);
			// Offers only IDs 1 to 8 whose status OID is absent. An ID that has a status but no
			// index is neither listed in the table nor offered here.
			for (int newTrunkId = 1; newTrunkId <= 8; newTrunkId++)
			{
				// add ids which doesn't exists
				if (!data.containsKey(new StringBuilder().append(tableStatusOid).append(".").append(newTrunkId).toString()))
					cbNewTrunkId.add(new StringBuilder().append(newTrunkId).toString());
			}
			
			cbNewTrunkId.select(0); // select first entry

			cbNewTrunkId.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));

			final Label lNewTrunkName = new Label(grp, SWT.NONE);
			// Previews the name the new row will get, e.g. "Trunk-3"; addTableEntry stores the
			// same form.
			lNewTrunkName.setText(cbNewTrunkId.getSelectionIndex() < 0 ? "" : new StringBuilder().append("Trunk-").append(cbNewTrunkId.getItem(cbNewTrunkId.getSelectionIndex())).toString());
			// Combo (1) + label (3) + button (1) fill the five table columns.
			lNewTrunkName.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 3, 1)); // colspan = 3

			// add push button
			btAddEntry = new Button(grp, SWT.PUSH);
			btAddEntry.setText("Add");
			btAddEntry.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
			btAddEntry.addSelectionListener(new SelectionAdapter()
			{

				@Override
				public void widgetSelected(SelectionEvent e)
				{
					addTableEntry(grp, (Button) e.widget, cbNewTrunkId, lSeparator);
				}

			});

			// Keeps the name preview in step with the combo. addTableEntry fires this listener
			// itself after removing a used ID.
			cbNewTrunkId.addSelectionListener(new SelectionAdapter()
			{

				@Override
				public void widgetSelected(SelectionEvent e)
				{
					// update label with name for new entry
					lNewTrunkName.setText(cbNewTrunkId.getSelectionIndex() < 0 ? "" : new StringBuilder().append("Trunk-").append(cbNewTrunkId.getItem(cbNewTrunkId.getSelectionIndex())).toString());
				}

			});

		}
	}

	/**
	 * Adds a new (empty) entry to the table
	 * 
	 * @param grp
	 *            The target table group
	 * @param addButton
	 *            Add button
	 * @param cbNewTrunkId
	 *            Combo which provides the new trunk ID
	 * @param marker
	 *            Control used as marker where the new entry will be inserted
	 * 
	 */
	private void addTableEntry(Group grp, Button addButton, final Combo cbNewTrunkId, final Control marker)
	{
		String oid;
		Label label;
		// Must match the table OID built in createWindowContent.
		String tableEntryOid = new StringBuilder().append(".1.3.6.1.4.1.3181.10.120.").append(UtepoHelper.getSnmpOID(device)).append(".4.1.2.1").toString();

		// create new Row
		String trunkRowStatusOid = new StringBuilder().append(tableEntryOid).append(".").append(6).toString();
		// The selected trunk ID is used directly as the row suffix. For trunk 3 the status OID
		// becomes tableEntryOid + ".6.3".
		if (cbNewTrunkId.getSelectionIndex() < 0)
			return;
		String rowIdx = cbNewTrunkId.getItem(cbNewTrunkId.getSelectionIndex());
		String newEntryOid = new StringBuilder().append(trunkRowStatusOid).append(".").append(rowIdx).toString();

		// The row is created on the device first. Widgets are added and the ID leaves the combo
		// only when this returns true, so a failed create leaves the window unchanged.
		boolean createEntryTest = createNewTableEntry(newEntryOid, 2);

		if (createEntryTest) // successful create the new entry so add entry to table group
		{
			// remove current entry from combo
			cbNewTrunkId.remove(cbNewTrunkId.getSelectionIndex());
			cbNewTrunkId.select(0); // select first entry of now shorter list
			// select() does not fire a Selection event, so the listener is notified by hand to
			// refresh the name label.
			cbNewTrunkId.notifyListeners(SWT.Selection, null);

			final ArrayList<Widget> snmpWidgetsListLinkAggregationEntry = new ArrayList<Widget>();

			// add trunk id
			oid = new StringBuilder().append(tableEntryOid).append(".1.").append(rowIdx).toString();
			label = new Label(grp, SWT.NONE);
			label.setText(rowIdx);
			label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			// Each widget is created at the end of grp and then moved above the marker. Creation
			// order must follow column order so the row fills the five cells just before the
			// separator.
			label.moveAbove(marker);
			label.setData("oid", oid);
			// The new row's values also go into the device's SNMP data pool, the same map
			// createWindowContent reads, so pool and widgets agree.
			device.getDeviceHashMapDataSNMP().put(oid, rowIdx); // put value to HashMap

			// add trunk name
			oid = new StringBuilder().append(tableEntryOid).append(".2.").append(rowIdx).toString();
			label = new Label(grp, SWT.NONE);
			label.setText(new StringBuilder().append("Trunk-").append(rowIdx).toString());
			label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			label.moveAbove(marker);
			label.setData("oid", oid);
			device.getDeviceHashMapDataSNMP().put(oid, new StringBuilder().append("Trunk-").append(rowIdx).toString()); // put value to HashMap

			// add configuration combo
			oid = new StringBuilder().append(tableEntryOid).append(".3.").append(rowIdx).toString();
			String[] values =
			{ "manualAggregation", "staticLacpAggregation", "dynamicLacpAggregation" };
			int[] valuesMap =
			{ 1, 2, 3 };
			int selectIdx = 0;
			Combo comboEntryAggregationPattern = new Combo(grp, SWT.NONE | SWT.READ_ONLY);
			comboEntryAggregationPattern.setItems(values);
			comboEntryAggregationPattern.setData("valuesMap", valuesMap);
			comboEntryAggregationPattern.select(selectIdx);
			comboEntryAggregationPattern.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			comboEntryAggregationPattern.moveAbove(marker);
			comboEntryAggregationPattern.setData("oid", oid); // save OID in control
			// Stores valuesMap[0], "1", to match the preselected combo index 0.
			device.getDeviceHashMapDataSNMP().put(oid, new StringBuilder().append(valuesMap[0]).toString()); // put value to HashMap
			snmpWidgetsListLinkAggregationEntry.add(comboEntryAggregationPattern); // save control in snmpWidgetsList

			// add configuration text field
			oid = new StringBuilder().append(tableEntryOid).append(".4.").append(rowIdx).toString();
			Text txt = new Text(grp, SWT.BORDER);
			txt.setText("");
			GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
			gd.widthHint = 100;
			txt.setLayoutData(gd);
			txt.moveAbove(marker);
			txt.setData("oid", oid); // save OID in control
			txt.setData("type", "s"); // save type in control
			device.getDeviceHashMapDataSNMP().put(oid, txt.getText()); // put value to HashMap
			snmpWidgetsListLinkAggregationEntry.add(txt); // save control in snmpWidgetsList

			// add Port-Range
			oid = new StringBuilder().append(tableEntryOid).append(".5.").append(rowIdx).toString();
			// Port range (column 5) gets a pool value but no widget, as it does for rows read from
			// the device.
			device.getDeviceHashMapDataSNMP().put(oid, "Forwarding Port:  Non Fowarding Port:"); // put value to HashMap

			oid = new StringBuilder().append(tableEntryOid).append(".6.").append(rowIdx).toString();
			// add button for entry deletion
			final Button btDelete = new Button(grp, SWT.PUSH);
			btDelete.setText("Delete");
			btDelete.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
			btDelete.moveAbove(marker);
			btDelete.setData("oid", oid);
			btDelete.addSelectionListener(new SelectionAdapter()
			{

				@Override
				public void widgetSelected(SelectionEvent e)
				{
					deleteTableEntry((String) ((Button) e.widget).getData("oid"), 3);
				}

			});

			// register new
			addSnmpWidgetsList(snmpWidgetsListLinkAggregationEntry); // save widget list in device object

			// update GUI
			grp.layout();
			// The group and its parent are packed so the scrolled content grows to hold the new
			// row. The grandparent must be a ScrolledComposite, or the cast below throws.
			grp.pack();
			grp.getParent().layout();
			grp.getParent().pack();
			((ScrolledComposite) grp.getParent().getParent()).showControl(addButton);

			grp.getShell().layout();
			final Point computedSize = grp.getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);
			// The shell is widened to its preferred width while keeping its current height.
			grp.getShell().setSize(computedSize.x, grp.getShell().getSize().y);
		}
	}

}
