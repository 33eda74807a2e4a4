/*
 * Builds an SNMP configuration window for the device's IP interface table and IP route table, each
 * shown as a grid with one row per table row and one widget per column. createWindowContent reads
 * row indices and values from the device's cached SNMP map and calls insertInterface or
 * insertRoute once per row; each widget stores the full OID of its cell under the key "oid". The
 * Add and Delete buttons each send one set to a single cell on a background thread, then update
 * the grid on the UI thread. applyAction walks the per-column widget lists by a shared index and
 * passes four maps of tagged values, with both table OIDs, to sendSnmpSetRequest.
 */
package com.selvevio.device.oem_switch_MS400834M.config;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceGetSetDataSNMP;
import com.selvevio.eventManager.EventManager;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.gui.MsgBox;
import com.selvevio.log.NmpLogManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * device and contentComposite come from MS400834M_ConfigurationWindow. createWindowContent must
 * run before applyAction or any row method, because it creates the lists those methods append to
 * and read.
 */
public class MS400834M_IpAdvancedSettings extends MS400834M_ConfigurationWindow {


	/**
	 * Passes the device and window name to the base window; no widgets exist until
	 * createWindowContent runs.
	 */
	public MS400834M_IpAdvancedSettings(DeviceObject device, String name) {
		super(device, name);
	}

	/**
	 * Parallel per-column lists for the interface grid. Entry k of every list belongs to the same
	 * grid row, because each insertInterface call appends exactly one widget to each of the nine
	 * lists. applyAction and the delete rebuild index them together, so they must only ever grow
	 * or be cleared together.
	 */
	private ArrayList<Text> txtVlanList = null;
	private ArrayList<Button> btDhcpv4EnableList = null;
	private ArrayList<Text> txtDhcpv4FallbackList = null;
	private ArrayList<Label> lDhcpv4CurrentLeaseList = null;
	private ArrayList<Text> txtIpv4AddressList = null;
	private ArrayList<Text> txtIpv4MaskLengthList = null;
	private ArrayList<Text> txtIpv6AddressList = null;
	private ArrayList<Text> txtIpv6MaskLengthList = null;
	/**
	 * Each Delete button also stores, under "val", the row's .10 value as read when the row was
	 * built. applyAction reads that value, and the Add Interface handler passes this list to
	 * getNextRowIndex.
	 */
	private ArrayList<Button> btInterfaceDeleteList = null;

	/**
	 * Parallel lists for the route grid, under the same rule: each insertRoute call appends one
	 * widget to each of these five lists.
	 */
	private ArrayList<Text> txtIpRoutesNetworkList = null;
	private ArrayList<Text> txtIpRoutesMaskLengthList = null;
	private ArrayList<Text> txtIpRoutesGatewayList = null;
	private ArrayList<Text> txtIpRoutesNextHopVlanList = null;
	/**
	 * Route Delete buttons store the .6 column OID and the value read at build time, which is used
	 * the same way as for interfaces.
	 */
	private ArrayList<Button> btIpRoutesDeleteList = null;

	@Override
	public void createWindowContent() {
		// A single column stacks the children in creation order: interfaces group, Add Interface,
		// routes group, Add Route.
		contentComposite.setLayout(new GridLayout(1, false));

		GridLayout layout;
		Group grpIpInterfaces;
		Label dummyLabel;

		// Nine columns match the nine widgets insertInterface adds per row. The top header cells
		// add up to the same count: VLAN 1 + DHCPv4 3 + IPv4 2 + IPv6 2 + Delete 1 = 9.
		layout = new GridLayout(9, false);
		layout.horizontalSpacing = 15;
		grpIpInterfaces = new Group(contentComposite, SWT.NONE);
		grpIpInterfaces.setText("IP Interfaces");
		grpIpInterfaces.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));
		grpIpInterfaces.setLayout(layout);

		// VLAN and Delete span two header rows vertically, so the seven sub-labels below fill
		// columns 2 to 8 of the second header line.
		dummyLabel = new Label(grpIpInterfaces, SWT.NONE);
		dummyLabel.setLayoutData(new GridData(GridData.BEGINNING, GridData.END, false, false, 1, 2));
		dummyLabel.setText("VLAN");

		dummyLabel = new Label(grpIpInterfaces, SWT.CENTER | SWT.BORDER);
		dummyLabel.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 3, 1));
		dummyLabel.setText("DHCPv4");

		dummyLabel = new Label(grpIpInterfaces, SWT.CENTER | SWT.BORDER);
		dummyLabel.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));
		dummyLabel.setText("IPv4");

		dummyLabel = new Label(grpIpInterfaces, SWT.CENTER | SWT.BORDER);
		dummyLabel.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));
		dummyLabel.setText("IPv6");

		dummyLabel = new Label(grpIpInterfaces, SWT.NONE);
		dummyLabel.setLayoutData(new GridData(GridData.BEGINNING, GridData.END, false, false, 1, 2));
		dummyLabel.setText("Delete");

		// Second header line: three labels under DHCPv4, two under IPv4 and two under IPv6, in the
		// same order as the row widgets.
		dummyLabel = new Label(grpIpInterfaces, SWT.NONE);
		dummyLabel.setLayoutData(new GridData(GridData.BEGINNING, GridData.BEGINNING, false, false, 1, 1));
		dummyLabel.setText("Enable");
		dummyLabel = new Label(grpIpInterfaces, SWT.NONE);
		dummyLabel.setLayoutData(new GridData(GridData.BEGINNING, GridData.END, false, false, 1, 1));
		dummyLabel.setText("Fallback");
		dummyLabel = new Label(grpIpInterfaces, SWT.NONE);
		dummyLabel.setLayoutData(new GridData(GridData.BEGINNING, GridData.END, false, false, 1, 1));
		dummyLabel.setText("Current Lease");

		dummyLabel = new Label(grpIpInterfaces, SWT.NONE);
		dummyLabel.setLayoutData(new GridData(GridData.BEGINNING, GridData.END, false, false, 1, 1));
		dummyLabel.setText("Address");
		dummyLabel = new Label(grpIpInterfaces, SWT.NONE);
		dummyLabel.setLayoutData(new GridData(GridData.BEGINNING, GridData.END, false, false, 1, 1));
		dummyLabel.setText("Mask Length");

		dummyLabel = new Label(grpIpInterfaces, SWT.NONE);
		dummyLabel.setLayoutData(new GridData(GridData.BEGINNING, GridData.END, false, false, 1, 1));
		dummyLabel.setText("Address");
		dummyLabel = new Label(grpIpInterfaces, SWT.NONE);
		dummyLabel.setLayoutData(new GridData(GridData.BEGINNING, GridData.END, false, false, 1, 1));
		dummyLabel.setText("Mask Length");

		// The separator spans all nine columns, so the first data row starts on a new grid line.
		dummyLabel = new Label(grpIpInterfaces, SWT.SEPARATOR | SWT.HORIZONTAL);
		dummyLabel.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false, 9, 1));

		// The lists are created before any row is inserted, because insertInterface appends to
		// them.
		txtVlanList = new ArrayList<Text>();
		btDhcpv4EnableList = new ArrayList<Button>();
		txtDhcpv4FallbackList = new ArrayList<Text>();
		lDhcpv4CurrentLeaseList = new ArrayList<Label>();
		txtIpv4AddressList = new ArrayList<Text>();
		txtIpv4MaskLengthList = new ArrayList<Text>();
		txtIpv6AddressList = new ArrayList<Text>();
		txtIpv6MaskLengthList = new ArrayList<Text>();
		btInterfaceDeleteList = new ArrayList<Button>();

		// This map is read once here and captured by both Add handlers, so rows added later are
		// filled from this same snapshot, not from a new poll.
		HashMap<String, String> data = device.getDeviceHashMapDataSNMP();
		// The rows are the row indices present in the VLAN column of the interface table. No rows
		// builds only the headers.
		for (int i : getRowIndices(data, ".1.3.6.1.4.1.3181.16.5.1.4.1.4.1.2."))
		{
			insertInterface(grpIpInterfaces, i, data, false);
		}
		
		// Right-aligned below the interface group; a click sends a create request for the next row
		// index.
		final Button btAddInterface = new Button(contentComposite,SWT.PUSH);
		btAddInterface.setText("Add Interface");
		btAddInterface.setLayoutData(new GridData(GridData.END ,GridData.BEGINNING ,true,false));
		btAddInterface.addSelectionListener(new SelectionAdapter()
		{	
			public void widgetSelected(SelectionEvent event)
			{
				// The new row index is one past the highest row index shown, e.g. interface rows
				// 1, 3 and 4 shown → index 5.
				addInterface(grpIpInterfaces,getNextRowIndex(btInterfaceDeleteList),data);
			}
		});

		// Five columns match the five widgets insertRoute adds per row, and the five header labels
		// below.
		layout = new GridLayout(5, false);
		layout.horizontalSpacing = 15;
		Group grpIpRoutes = new Group(contentComposite, SWT.NONE);
		grpIpRoutes.setText("IP Routes");
		grpIpRoutes.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));
		grpIpRoutes.setLayout(layout);

		dummyLabel = new Label(grpIpRoutes, SWT.NONE);
		dummyLabel.setLayoutData(new GridData(GridData.BEGINNING, GridData.END, false, false, 1, 1));
		dummyLabel.setText("Network");
		dummyLabel = new Label(grpIpRoutes, SWT.NONE);
		dummyLabel.setLayoutData(new GridData(GridData.BEGINNING, GridData.END, false, false, 1, 1));
		dummyLabel.setText("Mask Length");

		dummyLabel = new Label(grpIpRoutes, SWT.NONE);
		dummyLabel.setLayoutData(new GridData(GridData.BEGINNING, GridData.END, false, false, 1, 1));
		dummyLabel.setText("Gateway");
		dummyLabel = new Label(grpIpRoutes, SWT.NONE);
		dummyLabel.setLayoutData(new GridData(GridData.BEGINNING, GridData.END, false, false, 1, 1));
		dummyLabel.setText("Next Hop VLAN");
		dummyLabel = new Label(grpIpRoutes, SWT.NONE);
		dummyLabel.setLayoutData(new GridData(GridData.BEGINNING, GridData.END, false, false, 1, 1));
		dummyLabel.setText("Delete");

		dummyLabel = new Label(grpIpRoutes, SWT.SEPARATOR | SWT.HORIZONTAL);
		dummyLabel.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false, 5, 1));

		txtIpRoutesNetworkList = new ArrayList<Text>();
		txtIpRoutesMaskLengthList = new ArrayList<Text>();
		txtIpRoutesGatewayList = new ArrayList<Text>();
		txtIpRoutesNextHopVlanList = new ArrayList<Text>();
		btIpRoutesDeleteList = new ArrayList<Button>();
		
		// Route rows are the row indices present in the Network (.5.1.2.) column of the route
		// table; if there are none, only the headers are built.
		for (int i : getRowIndices(data, ".1.3.6.1.4.1.3181.16.5.1.4.1.5.1.2."))
		{
			insertRoute(grpIpRoutes,i,data, false);
		}
		
		final Button btAddRoute = new Button(contentComposite,SWT.PUSH);
		btAddRoute.setText("Add Route");
		btAddRoute.setLayoutData(new GridData(GridData.END ,GridData.BEGINNING ,true,false));
		btAddRoute.addSelectionListener(new SelectionAdapter()
		{	
			public void widgetSelected(SelectionEvent event)
			{
				// The next route index is one past the highest route row shown; addRoute sends the
				// create request and adds the row only if the request succeeds.
				addRoute(grpIpRoutes,getNextRowIndex(btIpRoutesDeleteList),data);
			}
		});
	}

	/**
	 * create interface row in IP Interfaces list
	 * 
	 * @param grp reference to the group holding the interfaces
	 * @param i number of the interface
	 * @param data precollected initial data
	 * @param createNew if true, insert a new row for adding another interface... mostly otherwise inserted from SNMP data
	 */
	private void insertInterface(Group grp, int i, HashMap<String, String> data, boolean createNew)
	{
		// Creates the nine widgets in the same order as the header columns, because GridLayout
		// fills cells left to right. Each widget is appended to its list so that all lists keep
		// the same length.
		GridData gData = new GridData();
		gData.widthHint = 20;
		Text txtVlan = new Text(grp, SWT.BORDER);
		txtVlan.setLayoutData(gData);
		// The cell OID is the column OID with the row index appended; for row 3 this gives
		// ".1.3.6.1.4.1.3181.16.5.1.4.1.4.1.2.3". That key is used both to read the initial value
		// and to send the value in applyAction.
		txtVlan.setData("oid", ".1.3.6.1.4.1.3181.16.5.1.4.1.4.1.2." + i);
		// getOrDefault gives an empty field, not null, when the map has no value for this cell.
		txtVlan.setText(data.getOrDefault(txtVlan.getData("oid"), ""));
		// VLAN is editable for new rows, or for existing rows whose .10 value is anything other
		// than "1". A missing .10 entry counts as "1", so the field is locked. Example: .10 value
		// "5" makes the field editable, while "1" locks it and applyAction then skips it.
		txtVlan.setEnabled(createNew || !data.getOrDefault(".1.3.6.1.4.1.3181.16.5.1.4.1.4.1.10." + i, "1").equals("1"));
		txtVlanList.add(txtVlan);

		Button btDhcpv4Enable = new Button(grp,SWT.CHECK);
		btDhcpv4Enable.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
		btDhcpv4Enable.setData("oid", ".1.3.6.1.4.1.3181.16.5.1.4.1.4.1.3." + i);
		// The box is checked only when the value is exactly "1"; a missing value defaults to "0"
		// and leaves it unchecked.
		btDhcpv4Enable.setSelection(data.getOrDefault(btDhcpv4Enable.getData("oid"), "0").equals("1"));
		btDhcpv4EnableList.add(btDhcpv4Enable);

		gData = new GridData(GridData.CENTER, GridData.CENTER, false, false);
		gData.widthHint = 35;
		Text txtDhcpv4Fallback = new Text(grp, SWT.BORDER);
		txtDhcpv4Fallback.setLayoutData(gData);
		txtDhcpv4Fallback.setData("oid", ".1.3.6.1.4.1.3181.16.5.1.4.1.4.1.4." + i);
		txtDhcpv4Fallback.setText(data.getOrDefault(txtDhcpv4Fallback.getData("oid"), ""));
		txtDhcpv4FallbackList.add(txtDhcpv4Fallback);

		// The lease is shown in a Label, so it is display-only and applyAction never sends it.
		Label lDhcpv4CurrentLease = new Label(grp, SWT.NONE);
		lDhcpv4CurrentLease.setLayoutData(new GridData());
		lDhcpv4CurrentLease.setData("oid", ".1.3.6.1.4.1.3181.16.5.1.4.1.4.1.5." + i);
		lDhcpv4CurrentLease.setText(data.getOrDefault(lDhcpv4CurrentLease.getData("oid"), ""));
		lDhcpv4CurrentLeaseList.add(lDhcpv4CurrentLease);

		gData = new GridData();
		gData.widthHint = 120;
		Text txtIpv4Address = new Text(grp, SWT.BORDER);
		txtIpv4Address.setLayoutData(gData);
		txtIpv4Address.setData("oid", ".1.3.6.1.4.1.3181.16.5.1.4.1.4.1.6." + i);
		txtIpv4Address.setText(data.getOrDefault(txtIpv4Address.getData("oid"), ""));
		txtIpv4AddressList.add(txtIpv4Address);

		gData = new GridData(GridData.CENTER, GridData.CENTER, false, false);
		gData.widthHint = 20;
		Text txtIpv4MaskLength = new Text(grp, SWT.BORDER);
		txtIpv4MaskLength.setLayoutData(gData);
		txtIpv4MaskLength.setData("oid", ".1.3.6.1.4.1.3181.16.5.1.4.1.4.1.7." + i);
		txtIpv4MaskLength.setText(data.getOrDefault(txtIpv4MaskLength.getData("oid"), ""));
		txtIpv4MaskLengthList.add(txtIpv4MaskLength);

		gData = new GridData();
		gData.widthHint = 120;
		Text txtIpv6Address = new Text(grp, SWT.BORDER);
		txtIpv6Address.setLayoutData(gData);
		txtIpv6Address.setData("oid", ".1.3.6.1.4.1.3181.16.5.1.4.1.4.1.8." + i);
		txtIpv6Address.setText(data.getOrDefault(txtIpv6Address.getData("oid"), ""));
		txtIpv6AddressList.add(txtIpv6Address);

		gData = new GridData(GridData.CENTER, GridData.CENTER, false, false);
		gData.widthHint = 20;
		Text txtIpv6MaskLength = new Text(grp, SWT.BORDER);
		txtIpv6MaskLength.setLayoutData(gData);
		txtIpv6MaskLength.setData("oid", ".1.3.6.1.4.1.3181.16.5.1.4.1.4.1.9." + i);
		txtIpv6MaskLength.setText(data.getOrDefault(txtIpv6MaskLength.getData("oid"), ""));
		txtIpv6MaskLengthList.add(txtIpv6MaskLength);

		Button btDelete = new Button(grp,SWT.PUSH);
		btDelete.setText("Delete");
		btDelete.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
		// The Delete button targets the row's .10 cell; the delete handler sets this cell, and
		// applyAction sets it for rows not yet at "1".
		btDelete.setData("oid", ".1.3.6.1.4.1.3181.16.5.1.4.1.4.1.10." + i);
		// Build-time .10 value, or "5" for rows added in this window. Because of this, applyAction
		// sends "i1" for every new row.
		btDelete.setData("val", createNew ? "5" : data.getOrDefault(btDelete.getData("oid"), "1"));
		btDelete.addSelectionListener(new SelectionAdapter()
		{	
			public void widgetSelected(SelectionEvent event)
			{
				// Disabled while the set runs, so repeated clicks cannot queue repeated deletes.
				// It is re-enabled only on failure; on success the rebuild disposes it.
				btDelete.setEnabled(false);
				// This local map hides the data parameter and holds a single entry: value "i6" for
				// this row's .10 cell.
				HashMap<String, String> data = new HashMap<String, String>();
				data.put(btDelete.getData("oid").toString(), "i6");
				// The SNMP set and poll run off the UI thread; widgets are touched only inside the
				// syncExec below, because SWT allows widget access only on the display thread.
				Thread thread = new Thread(new Runnable() {
					public void run()
					{
						DeviceGetSetDataSNMP snmp_op = new DeviceGetSetDataSNMP(device);
						// Only a true result leads to the poll and the rebuild; false leads to the
						// error message.
						boolean test = snmp_op.setSELVEVIODeviceData(data, device.getSnmpVersionNo());

						if (test)
						{
							try
							{
								// Waits one second after a successful set, then polls the table.
								// An exception here is only logged, and the rebuild below still
								// runs with whatever the device map then holds.
								Thread.sleep(1000);
								// refresh the interface table
								snmp_op.pollSnmpTableData("1.3.6.1.4.1.3181.16.5.1.4.1.4");
							}catch (Exception ex) {NmpLogManager.getLogManager().debugLog(ex); }
						}

						final boolean testFin = test;

						// If the shared display is already disposed, no message is shown and no
						// widget is touched.
						if (!GuiDisplay.getDisplayInstance().isDisposed()) 
						{
							// syncExec blocks this worker thread until the UI code below has
							// finished.
							GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
								public void run()
								{
									if (testFin)
									{
										MsgBox.displayBox(grp.getShell(), 2, "IP Interfaces", "IP Interface configuration entry deleted!");
										EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED, ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt37") + " " + ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt40") + " [IP Interface configuration entry deleted!]", false);

										// On success the whole table is rebuilt, not just the
										// deleted row. Every widget in every row is disposed, the
										// lists are cleared, and the rows present are re-inserted from
										// the freshly polled data. Disposal must happen before
										// clear(), because the lists hold the only references to
										// the row widgets. The lists must stay the same length, or
										// the parallel index loops in applyAction go out of range.
										for (int i=0;i<txtVlanList.size();i++)
										{
											txtVlanList.get(i).dispose();
											btDhcpv4EnableList.get(i).dispose();
											txtDhcpv4FallbackList.get(i).dispose();
											lDhcpv4CurrentLeaseList.get(i).dispose();
											txtIpv4AddressList.get(i).dispose();
											txtIpv4MaskLengthList.get(i).dispose();
											txtIpv6AddressList.get(i).dispose();
											txtIpv6MaskLengthList.get(i).dispose();
											btInterfaceDeleteList.get(i).dispose();
										}
										// Packs the group right after disposal, so it shrinks
										// before the new rows are inserted.
										grp.pack();
										grp.layout();

										txtVlanList.clear();
										btDhcpv4EnableList.clear();
										txtDhcpv4FallbackList.clear();
										lDhcpv4CurrentLeaseList.clear();
										txtIpv4AddressList.clear();
										txtIpv4MaskLengthList.clear();
										txtIpv6AddressList.clear();
										txtIpv6MaskLengthList.clear();
										btInterfaceDeleteList.clear();
										contentComposite.layout();
										contentComposite.pack();
										
										// The row indices are read again after the poll, so a deleted
										// row shrinks the table. For example, rows 1..4 with row 2
										// deleted are rebuilt as rows 1, 3 and 4.
										for (int i : getRowIndices(device.getDeviceHashMapDataSNMP(), ".1.3.6.1.4.1.3181.16.5.1.4.1.4.1.2."))
										{
											// Rebuilt rows use createNew false, so their VLAN lock
											// and Delete "val" follow the .10 values in the device
											// map that was just read again.
											insertInterface(grp, i, device.getDeviceHashMapDataSNMP(), false);
										}
										
										// Lays out again so the parent fits the rebuilt rows.
										contentComposite.layout();
										contentComposite.pack();
									}
									else
									{
										MsgBox.displayBox(grp.getShell(), 1, "IP Interfaces", "IP Interface configuration entry not deleted!");
										EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt37") + " " + ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt41") + " [IP Interface configuration entry not deleted!]", false);
										// On failure the grid is left unchanged and the button is
										// enabled again, so the delete can be retried.
										btDelete.setEnabled(true);
										
									}
								}
							});
						}
					}
				});
				thread.start();
			}
		});
		// The Delete button is appended last, which brings this row's entry into all nine lists.
		btInterfaceDeleteList.add(btDelete);
	}

	/**
	 * add a new IP Interface
	 * 
	 * @param grp reference to group with interfaces
	 * @param i interface number (first free)
	 * @param data precollected data for further processing
	 */
	private void addInterface(Group grp, int i, HashMap<String, String> data)
	{
		// Sends the create request off the UI thread; the grid row is added only after the set
		// succeeds.
		Thread thread = new Thread(new Runnable() {
			public void run()
			{
				// request creation of a new table row
				DeviceGetSetDataSNMP sender = new DeviceGetSetDataSNMP(device);
				HashMap<String, String> createRow = new HashMap<String, String> ();
				// A one-entry map that sets the new row's .10 cell to "i5"; for i = 5 the key is
				// ".1.3.6.1.4.1.3181.16.5.1.4.1.4.1.10.5".
				createRow.put(".1.3.6.1.4.1.3181.16.5.1.4.1.4.1.10." + i, "i5");
				boolean test = sender.setSELVEVIODeviceData(createRow, device.getSnmpVersionNo());
				
				// Returns to the UI thread through the content composite's display before touching
				// any widget.
				contentComposite.getDisplay().syncExec(new Runnable() {
					public void run()
					{
						if (test)
						{
							// createNew true makes VLAN editable and sets the Delete "val" to "5",
							// so the next applyAction sends this row's fields and "i1" to its .10
							// cell.
							insertInterface(grp, i, data, true);
							grp.layout();
							grp.pack();
							contentComposite.layout();
							contentComposite.pack();
							// The shell is packed as well, so the window grows to fit the new row.
							contentComposite.getShell().layout();
							contentComposite.getShell().pack();
							
							MsgBox.displayBox(contentComposite.getShell(), 2, contentComposite.getShell().getText(), "Interface created.");
						}
						else
						{
							// On failure no row is added and the index lists are unchanged, so the
							// next click tries the same index again.
							MsgBox.displayBox(contentComposite.getShell(), 1, contentComposite.getShell().getText(), "Interface not created.");
						}
					}
				});
			}
		});
		thread.start();
	}

	/**
	 * adds a route entry
	 * 
	 * @param grp reference to group holding the route entries
	 * @param i number of route entry
	 * @param data precollected initial data
	 * @param createNew if true, insert a new row for adding another route... mostly otherwise inserted from SNMP data
	 */
	private void insertRoute(Group grp, int i, HashMap<String, String> data, boolean createNew)
	{
		// Creates five widgets in header order and appends one to each route list.
		GridData gData = new GridData();
		gData.widthHint = 120;
		Text txtIpRoutesNetwork = new Text(grp, SWT.BORDER);
		txtIpRoutesNetwork.setLayoutData(gData);
		txtIpRoutesNetwork.setData("oid", ".1.3.6.1.4.1.3181.16.5.1.4.1.5.1.2." + i);
		txtIpRoutesNetwork.setText(data.getOrDefault(txtIpRoutesNetwork.getData("oid"), ""));
		// The four route fields are editable only for rows added through Add Route. Existing
		// routes are shown read-only, and applyAction sends nothing for their fields.
		txtIpRoutesNetwork.setEnabled(createNew);
		txtIpRoutesNetworkList.add(txtIpRoutesNetwork);

		gData = new GridData(GridData.CENTER, GridData.CENTER, false, false);
		gData.widthHint = 20;
		Text txtIpRoutesMaskLength = new Text(grp, SWT.BORDER);
		txtIpRoutesMaskLength.setLayoutData(gData);
		txtIpRoutesMaskLength.setData("oid", ".1.3.6.1.4.1.3181.16.5.1.4.1.5.1.3." + i);
		txtIpRoutesMaskLength.setText(data.getOrDefault(txtIpRoutesMaskLength.getData("oid"), ""));
		txtIpRoutesMaskLength.setEnabled(createNew);
		txtIpRoutesMaskLengthList.add(txtIpRoutesMaskLength);

		gData = new GridData();
		gData.widthHint = 120;
		Text txtIpRoutesGateway = new Text(grp, SWT.BORDER);
		txtIpRoutesGateway.setLayoutData(gData);
		txtIpRoutesGateway.setData("oid", ".1.3.6.1.4.1.3181.16.5.1.4.1.5.1.4." + i);
		txtIpRoutesGateway.setText(data.getOrDefault(txtIpRoutesGateway.getData("oid"), ""));
		txtIpRoutesGateway.setEnabled(createNew);
		txtIpRoutesGatewayList.add(txtIpRoutesGateway);

		gData = new GridData(GridData.CENTER, GridData.CENTER, false, false);
		gData.widthHint = 20;
		Text txtIpRoutesNextHopVlan  = new Text(grp, SWT.BORDER);
		txtIpRoutesNextHopVlan.setLayoutData(gData);
		txtIpRoutesNextHopVlan.setData("oid", ".1.3.6.1.4.1.3181.16.5.1.4.1.5.1.5." + i);
		txtIpRoutesNextHopVlan.setText(data.getOrDefault(txtIpRoutesNextHopVlan.getData("oid"), ""));
		txtIpRoutesNextHopVlan.setEnabled(createNew);
		txtIpRoutesNextHopVlanList.add(txtIpRoutesNextHopVlan);

		Button btDelete = new Button(grp,SWT.PUSH);
		btDelete.setText("Delete");
		btDelete.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
		// Route rows use the .6 column of the route table in the same way interface rows use .10.
		btDelete.setData("oid", ".1.3.6.1.4.1.3181.16.5.1.4.1.5.1.6." + i);
		btDelete.setData("val", createNew ? "5" : data.getOrDefault(btDelete.getData("oid"), "1"));
		btDelete.addSelectionListener(new SelectionAdapter()
		{	
			public void widgetSelected(SelectionEvent event)
			{
				// Works like the interface delete: the button is disabled, "i6" is sent to this
				// row's .6 cell, and on success the route table is polled and the route grid is
				// rebuilt on the UI thread.
				btDelete.setEnabled(false);
				HashMap<String, String> data = new HashMap<String, String>();
				data.put(btDelete.getData("oid").toString(), "i6");
				Thread thread = new Thread(new Runnable() {
					public void run()
					{
						DeviceGetSetDataSNMP snmp_op = new DeviceGetSetDataSNMP(device);
						boolean test = snmp_op.setSELVEVIODeviceData(data, device.getSnmpVersionNo());

						if (test)
						{
							try
							{
								// Same one-second wait before polling the route table; a poll
								// failure is only logged and does not stop the rebuild.
								Thread.sleep(1000);
								// refresh the route table
								snmp_op.pollSnmpTableData("1.3.6.1.4.1.3181.16.5.1.4.1.5");
							}catch (Exception ex) {NmpLogManager.getLogManager().debugLog(ex); }
						}

						final boolean testFin = test;

						if (!GuiDisplay.getDisplayInstance().isDisposed()) 
						{
							GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
								public void run()
								{
									if (testFin)
									{
										MsgBox.displayBox(grp.getShell(), 2, "Routes", "Route configuration entry deleted!");
										EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED, ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt37") + " " + ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt40") + " [Route configuration entry deleted!]", false);

										// Disposes all five widgets of every route row before the
										// lists are cleared, because the lists hold the only
										// references to them. All five lists are then cleared
										// together, so applyAction's index loops stay in range.
										for (int i=0;i<txtIpRoutesNetworkList.size();i++)
										{
											txtIpRoutesNetworkList.get(i).dispose();
											txtIpRoutesMaskLengthList.get(i).dispose();
											txtIpRoutesGatewayList.get(i).dispose();
											txtIpRoutesNextHopVlanList.get(i).dispose();
											btIpRoutesDeleteList.get(i).dispose();
										}
										grp.pack();
										grp.layout();

										txtIpRoutesNetworkList.clear();
										txtIpRoutesMaskLengthList.clear();
										txtIpRoutesGatewayList.clear();
										txtIpRoutesNextHopVlanList.clear();
										btIpRoutesDeleteList.clear();
										contentComposite.layout();
										contentComposite.pack();
										
										// Reads the route row indices again from the device map,
										// so a deleted route no longer appears.
										for (int i : getRowIndices(device.getDeviceHashMapDataSNMP(), ".1.3.6.1.4.1.3181.16.5.1.4.1.5.1.2."))
										{
											insertRoute(grp, i, device.getDeviceHashMapDataSNMP(), false);
										}
										
										contentComposite.layout();
										contentComposite.pack();
									}
									else
									{
										MsgBox.displayBox(grp.getShell(), 1, "Routes", "Route configuration entry not deleted!");
										EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt37") + " " + ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt41") + " [Route configuration entry not deleted!]", false);
										// On failure only the button is enabled again; the rows
										// remain as they were.
										btDelete.setEnabled(true);
										
									}
								}
							});
						}
					}
				});
				thread.start();
			}
		});
		// The Delete button is appended last, which brings this route row's entry into all five
		// lists.
		btIpRoutesDeleteList.add(btDelete);
	}

	/**
	 * add a new IP route
	 * 
	 * @param grp reference to group with route entries
	 * @param i route entry number (first free)
	 * @param data precollected data for further processing
	 */
	private void addRoute(Group grp, int i, HashMap<String, String> data)
	{
		// Same flow as addInterface, but for the route table's .6 column.
		Thread thread = new Thread(new Runnable() {
			public void run()
			{
				// request creation of a new table row
				DeviceGetSetDataSNMP sender = new DeviceGetSetDataSNMP(device);
				HashMap<String, String> createRow = new HashMap<String, String> ();
				// Example: for i = 2 the key is ".1.3.6.1.4.1.3181.16.5.1.4.1.5.1.6.2" with value
				// "i5".
				createRow.put(".1.3.6.1.4.1.3181.16.5.1.4.1.5.1.6." + i, "i5");
				boolean test = sender.setSELVEVIODeviceData(createRow, device.getSnmpVersionNo());
				
				contentComposite.getDisplay().syncExec(new Runnable() {
					public void run()
					{
						if (test)
						{
							// createNew true unlocks the four route fields and sets the Delete
							// "val" to "5".
							insertRoute(grp, i, data, true);
							grp.layout();
							grp.pack();
							contentComposite.layout();
							contentComposite.pack();
							contentComposite.getShell().layout();
							contentComposite.getShell().pack();
							
							MsgBox.displayBox(contentComposite.getShell(), 2, contentComposite.getShell().getText(), "Route created.");
						}
						else
						{
							// On failure no route row is added.
							MsgBox.displayBox(contentComposite.getShell(), 1, contentComposite.getShell().getText(), "Route not created.");
						}
					}
				});
			}
		});
		thread.start();
	}

	/**
	 * Reads the current widget state into four maps, keyed by the cell OID each widget stores.
	 * Values are prefixed "i" for numeric and checkbox fields and "s" for address fields.
	 */
	@Override
	public void applyAction()
	{
		// create hashMaps for iftable data
		HashMap<String, String> ifaceValues = new HashMap<String, String>();
		// Every loop uses the same index across the parallel lists, so row i's Delete button
		// controls whether any of that row's cells are sent.
		for (int i=0;i<txtVlanList.size();i++)
		{
			// only consider rows that should not be deleted and where the VLAN element is enabled (always true for new elements)
			if (!btInterfaceDeleteList.get(i).getSelection())
			{
				Text txtVlan = txtVlanList.get(i);
				// Text is not checked here; a VLAN of "10" becomes "i10", and an empty field is
				// sent as "i" with nothing after it.
				if (txtVlan.isEnabled())
					ifaceValues.put(txtVlan.getData("oid").toString(), "i" + txtVlan.getText());
			}
		}
		for (int i=0;i<btDhcpv4EnableList.size();i++)
		{
			if (!btInterfaceDeleteList.get(i).getSelection())
			{
				Button btDhcpv4Enable = btDhcpv4EnableList.get(i);
				// The checkbox is sent as "i1" or "i0" for every row that is not skipped,
				// including rows whose VLAN is locked.
				ifaceValues.put(btDhcpv4Enable.getData("oid").toString(), "i" + (btDhcpv4Enable.getSelection() ? "1" : "0"));

				// The fallback value is sent only while DHCPv4 is checked; otherwise its text is
				// ignored.
				if (btDhcpv4Enable.getSelection())
				{
					Text txtDhcpv4Fallback = txtDhcpv4FallbackList.get(i);
					ifaceValues.put(txtDhcpv4Fallback.getData("oid").toString(), "i" + txtDhcpv4Fallback.getText());
				}
			}
		}
		for (int i=0;i<txtIpv4AddressList.size();i++)
		{
			if (!btInterfaceDeleteList.get(i).getSelection())
			{
				Text txtIpv4Address = txtIpv4AddressList.get(i);
				if (ApplicationLogic.getApplicationLogicInstance().isValidIPv4(txtIpv4Address.getText()))
				{
					ifaceValues.put(txtIpv4Address.getData("oid").toString(), "s" + txtIpv4Address.getText());
	
					Text txtIpv4MaskLength = txtIpv4MaskLengthList.get(i); // ignore mask-length if address is invalid
					ifaceValues.put(txtIpv4MaskLength.getData("oid").toString(), "i" + txtIpv4MaskLength.getText());
				}
			}
		}
		for (int i=0;i<txtIpv6AddressList.size();i++)
		{
			if (!btInterfaceDeleteList.get(i).getSelection())
			{
				Text txtIpv6Address = txtIpv6AddressList.get(i);
				// Same rule for IPv6 with isValidIPv6. The mask text itself is never checked.
				if (ApplicationLogic.getApplicationLogicInstance().isValidIPv6(txtIpv6Address.getText()))
				{
					ifaceValues.put(txtIpv6Address.getData("oid").toString(), "s" + txtIpv6Address.getText());
	
					Text txtIpv6MaskLength = txtIpv6MaskLengthList.get(i); // ignore mask-length if address is invalid
					ifaceValues.put(txtIpv6MaskLength.getData("oid").toString(), "i" + txtIpv6MaskLength.getText());
				}
			}
		}
		
		// Holds only "i1" entries, for .10 cells whose stored "val" is not "1". A row added in
		// this window ("5") gets one; a row read as "1" gets none.
		HashMap<String, String> ifaceDeletes = new HashMap<String, String>();
		// This loop covers every row; it does not look at the Delete buttons' selection the way
		// the value loops do.
		for (Button btDelete: btInterfaceDeleteList)
		{
			String val = btDelete.getData("val").toString();
			if (!val.equals("1")) // activate rows that are not active yet
			{
				ifaceDeletes.put(btDelete.getData("oid").toString(), "i1");
			}
		}

		// Route values come only from enabled fields, which means rows added through Add Route.
		HashMap<String, String> routeValues = new HashMap<String, String>();
		for (int i=0;i<txtIpRoutesNetworkList.size();i++)
		{
			if (!btIpRoutesDeleteList.get(i).getSelection())
			{
				Text txtNetwork = txtIpRoutesNetworkList.get(i);
				if (txtNetwork.isEnabled()) // only enabled for newly created routes
					routeValues.put(txtNetwork.getData("oid").toString(), "s" + txtNetwork.getText());
			}
		}
		for (int i=0;i<txtIpRoutesMaskLengthList.size();i++)
		{
			if (!btIpRoutesDeleteList.get(i).getSelection())
			{
				Text txtIpRoutesMaskLength = txtIpRoutesMaskLengthList.get(i);
				if (txtIpRoutesMaskLength.isEnabled()) // only enabled for newly created routes
					routeValues.put(txtIpRoutesMaskLength.getData("oid").toString(), "i" + txtIpRoutesMaskLength.getText());
			}
		}
		for (int i=0;i<txtIpRoutesGatewayList.size();i++)
		{
			if (!btIpRoutesDeleteList.get(i).getSelection())
			{
				Text txtGateway = txtIpRoutesGatewayList.get(i);
				if (txtGateway.isEnabled()) // only enabled for newly created routes
					routeValues.put(txtGateway.getData("oid").toString(), "s" + txtGateway.getText());
			}
		}
		for (int i=0;i<txtIpRoutesNextHopVlanList.size();i++)
		{
			if (!btIpRoutesDeleteList.get(i).getSelection())
			{
				Text txtNextHopVlan = txtIpRoutesNextHopVlanList.get(i);
				if (txtNextHopVlan.isEnabled()) // only enabled for newly created routes
					routeValues.put(txtNextHopVlan.getData("oid").toString(), "i" + txtNextHopVlan.getText());
			}
		}
		
		// Same rule as for interfaces: "i1" goes to the .6 cell of each route row whose stored
		// "val" is not "1".
		HashMap<String, String> routeDeletes = new HashMap<String, String>();
		for (Button btDelete: btIpRoutesDeleteList)
		{
			String val = btDelete.getData("val").toString();
			if (!val.equals("1")) // activate rows that are not active yet
			{
				routeDeletes.put(btDelete.getData("oid").toString(), "i1");
			}
		}
		
		// Passes the two table OIDs, written without a leading dot, followed by the maps in this
		// order: interface values, interface .10 entries, route values, route .6 entries.
		sendSnmpSetRequest(new String[] {"1.3.6.1.4.1.3181.16.5.1.4.1.4",
										 "1.3.6.1.4.1.3181.16.5.1.4.1.5"},
				                         ifaceValues, ifaceDeletes,
				                         routeValues, routeDeletes);
	}
}
