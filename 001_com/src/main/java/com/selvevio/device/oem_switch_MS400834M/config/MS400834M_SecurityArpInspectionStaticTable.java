/*
 * Edits a device's static ARP inspection table over SNMP, showing one grid row of port, VLAN, MAC
 * and IP widgets for each row index in the device's SNMP data map. createWindowContent builds the
 * grid and calls insertEntry per row. Add Entry runs addEntry, which writes i5 to the new row's
 * status column on a background thread and, on success, adds an editable row on the UI thread. A
 * row's Delete button writes i6 to that status column and rebuilds every row, while applyAction
 * passes the enabled fields' values, plus i1 for each row whose recorded status isn't "1", to
 * sendSnmpSetRequest.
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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class MS400834M_SecurityArpInspectionStaticTable extends MS400834M_ConfigurationWindow {

	public MS400834M_SecurityArpInspectionStaticTable(DeviceObject device, String name) {
		super(device, name);
	}

	/**
	 * These five lists stay index-aligned: position k holds the widgets of one table row, and
	 * applyAction relies on that.
	 */
	private ArrayList<Combo> cbPortList=null;
	private ArrayList<Text> txtVlanIdList=null;
	private ArrayList<Text> txtMacAddressList=null;
	private ArrayList<Text> txtIpAddressList=null;
	private ArrayList<Button> btDeleteList=null;
	
	@Override
	public void createWindowContent() {
		// The Add Entry listener keeps this same map reference, so each row added later is filled
		// from it.
		HashMap<String,String> data = device.getDeviceHashMapDataSNMP();
		contentComposite.setLayout(new GridLayout(1,false));
		// Five columns match the five header labels and the five widgets insertEntry adds per row,
		// so each row fills one grid line; the separator spans all five.
		GridLayout gl = new GridLayout(5,false); gl.horizontalSpacing=15;
		final Group grp = new Group(contentComposite,SWT.NONE);
		grp.setText("Static ARP Inspection Table");
		grp.setLayoutData(new GridData(SWT.FILL,SWT.BEGINNING,true,false));
		grp.setLayout(gl);
					
		Label l = new Label(grp,SWT.NONE); l.setLayoutData(new GridData(SWT.BEGINNING,GridData.CENTER,false,false,1,1)); l.setText("Port");
		l = new Label(grp,SWT.NONE); l.setLayoutData(new GridData(SWT.BEGINNING,GridData.CENTER,false,false,1,1)); l.setText("VLAN ID");
		l = new Label(grp,SWT.NONE); l.setLayoutData(new GridData(SWT.BEGINNING,GridData.CENTER,false,false,1,1)); l.setText("MAC Address (format: xx xx xx xx xx xx)");
		l = new Label(grp,SWT.NONE); l.setLayoutData(new GridData(SWT.BEGINNING,GridData.CENTER,false,false,1,1)); l.setText("IP Address");
		l = new Label(grp,SWT.NONE); l.setLayoutData(new GridData(SWT.BEGINNING,GridData.CENTER,false,false,1,1)); l.setText("Delete");
		Label sep = new Label(grp,SWT.SEPARATOR | SWT.HORIZONTAL); sep.setLayoutData(new GridData(SWT.FILL,GridData.CENTER,true,false,5,1));
		
		// The lists are created before any row is inserted, because insertEntry appends to them.
		cbPortList = new ArrayList<Combo>();
		txtVlanIdList = new ArrayList<Text>();
		txtMacAddressList = new ArrayList<Text>();
		txtIpAddressList = new ArrayList<Text>();
		btDeleteList = new ArrayList<Button>();
		// Rows are the row indices present in the port column. The row index becomes the last OID
		// component of every widget in that row.
		for (int i : getRowIndices(data, ".1.3.6.1.4.1.3181.16.5.3.2.4.1.2."))
		insertEntry(grp, i, data,false);
		
		
		// The button sits in contentComposite below the group, outside the five-column grid, so it
		// belongs to no row.
		Button btAddEntry = new Button(contentComposite,SWT.PUSH); btAddEntry.setText("Add Entry"); btAddEntry.setLayoutData(new GridData(GridData.END,SWT.BEGINNING,true,false));
		btAddEntry.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// A new row takes the number after the highest row shown. For example, rows 1, 3
				// and 4 shown gives row 5.
				addEntry(grp,getNextRowIndex(btDeleteList),data);
			}
		});
	}

	/**
	 * Appends one row's five widgets to the grid and to the five lists, storing on each widget the
	 * full OID it edits. With createNew false, the fields are editable only if the row's status
	 * column holds something other than "1"; a missing status counts as "1", so such a row is
	 * read-only. With createNew true, for a row just created, every field is editable and the
	 * Delete button's recorded status is "5".
	 */
	private void insertEntry(final Group grp, final int i,final HashMap<String, String> data, final boolean createNew) {
		
		Combo cbPort = new Combo(grp,SWT.READ_ONLY);
		cbPort.setData("oid", ".1.3.6.1.4.1.3181.16.5.3.2.4.1.2."+i);
		cbPort.setEnabled(createNew || !data.getOrDefault(".1.3.6.1.4.1.3181.16.5.3.2.4.1.6."+i, "1").equals("1"));
		// The combo lists ports 1 to 28, so a list index equals the port number minus one.
		for (int port = 1; port <= 28; port++) {
		cbPort.add(""+port);
		}

		// Example: a stored port "12" selects index 11, which shows 12. A missing value defaults
		// to "1" and selects the first port, and text that doesn't parse also falls back to the
		// first entry.
		try {
			int port = Integer.parseInt(data.getOrDefault(cbPort.getData("oid"), "1"));
			cbPort.select(port - 1);
		} catch (Exception e) {
			cbPort.select(0);
		}
		cbPortList.add(cbPort);
				
		GridData gd = new GridData();
		gd.widthHint=50;
		Text txtVlanId = new Text(grp, SWT.BORDER);
		txtVlanId.setLayoutData(gd);
		txtVlanId.setData("oid", ".1.3.6.1.4.1.3181.16.5.3.2.4.1.3."+i);
		// The text stays empty when the map has no value for this cell, as for a new row.
		txtVlanId.setText(data.getOrDefault(txtVlanId.getData("oid"),""));
		txtVlanId.setEnabled(createNew|| !data.getOrDefault(".1.3.6.1.4.1.3181.16.5.3.2.4.1.6."+i, "1").equals("1"));
		txtVlanIdList.add(txtVlanId);
		
		gd = new GridData();
		gd.widthHint=120;
		Text txtMacAddress = new Text(grp, SWT.BORDER);
		txtMacAddress.setLayoutData(gd);
		txtMacAddress.setData("oid", ".1.3.6.1.4.1.3181.16.5.3.2.4.1.4."+i);
		txtMacAddress.setText(data.getOrDefault(txtMacAddress.getData("oid"),""));
		txtMacAddress.setEnabled(createNew  || !data.getOrDefault(".1.3.6.1.4.1.3181.16.5.3.2.4.1.6."+i, "1").equals("1"));
		txtMacAddressList.add(txtMacAddress);
		
		gd = new GridData();
		gd.widthHint=120;
		Text txtIpAddress = new Text(grp, SWT.BORDER);
		txtIpAddress.setLayoutData(gd);
		txtIpAddress.setData("oid", ".1.3.6.1.4.1.3181.16.5.3.2.4.1.5."+i);
		txtIpAddress.setText(data.getOrDefault(txtIpAddress.getData("oid"),""));
		txtIpAddress.setEnabled(createNew|| !data.getOrDefault(".1.3.6.1.4.1.3181.16.5.3.2.4.1.6."+i, "1").equals("1"));
		txtIpAddressList.add(txtIpAddress);
		
		final Button btDelete = new Button(grp,SWT.PUSH); btDelete.setText("Delete"); btDelete.setLayoutData(new GridData(GridData.CENTER,GridData.CENTER,false,false));
		btDelete.setData("oid", ".1.3.6.1.4.1.3181.16.5.3.2.4.1.6."+i);
		// "val" records the row's status for applyAction: "5" for a row created here, otherwise
		// the status from the map, or "1" when it is absent.
		btDelete.setData("val",createNew?"5":data.getOrDefault(btDelete.getData("oid"),"1"));
		btDelete.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Disabled at once so a second click can't send another delete while the request
				// runs; it is enabled again only on failure.
				btDelete.setEnabled(false);
				// This map shadows the outer data and carries only the status write for this row.
				final HashMap<String,String> data = new HashMap<String,String>();
				data.put(btDelete.getData("oid").toString(), "i6");
				Thread t = new Thread(new Runnable() {
					public void run() {
						final DeviceGetSetDataSNMP snmp_op = new DeviceGetSetDataSNMP(device);
						// The SNMP set and the poll run off the UI thread, and all widget work is
						// handed back through syncExec.
						final boolean test = snmp_op.setSELVEVIODeviceData(data,device.getSnmpVersionNo());
						if(test){
							try{
								// On success it waits one second, then polls the table before
								// rebuilding; a failure here is only logged, and the rebuild still
								// runs.
								Thread.sleep(1000);
								snmp_op.pollSnmpTableData("1.3.6.1.4.1.3181.16.5.3.2.4");
							}catch(Exception e){
								NmpLogManager.getLogManager().debugLog(e);
							}
						}
						final boolean testFin = test;
						// If the display is already disposed, the result is dropped and no message
						// appears.
						if (!GuiDisplay.getDisplayInstance().isDisposed()) {
							GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
								public void run() {
									if (testFin) {
										MsgBox.displayBox(grp.getShell(), SWT.ICON_INFORMATION, "ARP Inspection Table", "ARP Inspection Table entry deleted!");
										EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED, ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt37") + " " + ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt40") + " [ARP Inspection Table entry deleted!]", false);
										// Every row is disposed, not just the deleted one, and the
										// lists are cleared so insertEntry can refill them
										// index-aligned from the device's current map; unapplied
										// edits in other rows are lost.
										for (int i = 0; i < cbPortList.size(); i++) {
											cbPortList.get(i).dispose();
											txtVlanIdList.get(i).dispose();
											txtMacAddressList.get(i).dispose();
											txtIpAddressList.get(i).dispose();
											btDeleteList.get(i).dispose();
										}
										grp.pack();
										grp.layout();
										cbPortList.clear();
										txtVlanIdList.clear();
										txtMacAddressList.clear();
										txtIpAddressList.clear();
										btDeleteList.clear();
										contentComposite.layout();
										contentComposite.pack();
										for (int i : getRowIndices(device.getDeviceHashMapDataSNMP(), ".1.3.6.1.4.1.3181.16.5.3.2.4.1.2."))
										insertEntry(grp, i, device.getDeviceHashMapDataSNMP(),false);
										contentComposite.layout();
										contentComposite.pack();
									} else {
										
										MsgBox.displayBox(grp.getShell(), SWT.ICON_ERROR, "ARP Inspection Table", "ARP Inspection Table entry not deleted!");
										EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR,ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt37") + " " + ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt41") + " [ARP Inspection Table entry not deleted!]", false);
										// On failure the rows are left as they were, and the user
										// can retry.
										btDelete.setEnabled(true);
									}
								}
							});

						}
					}
				});
				t.start();
				
			}
		});
		btDeleteList.add(btDelete);
	}

	/**
	 * Creates row i on the device by writing i5 to its status column before any widget exists. The
	 * row appears only if that set succeeds, and it is then editable, with "val" set to "5".
	 */
	private void addEntry(final Group grp, final int i, final HashMap<String, String> data) {
		final Thread t = new Thread(new Runnable() {
			public void run() {
				final DeviceGetSetDataSNMP sender = new DeviceGetSetDataSNMP(device);
				final HashMap<String, String> createRow = new HashMap<String,String>();
				createRow.put(".1.3.6.1.4.1.3181.16.5.3.2.4.1.6."+i, "i5");
				final boolean test = sender.setSELVEVIODeviceData(createRow,device.getSnmpVersionNo());
				
				// grp, contentComposite and the shell are laid out and packed in that order, so
				// the window grows to fit the new grid line.
				contentComposite.getDisplay().syncExec(new Runnable() {
					public void run() {
						if(test){
							insertEntry(grp,i,data,true);
							grp.layout();
							grp.pack();
							contentComposite.layout();
							contentComposite.pack();
							contentComposite.getShell().layout();
							contentComposite.getShell().pack();
							MsgBox.displayBox(contentComposite.getShell(),SWT.ICON_INFORMATION,contentComposite.getShell().getText(),"Entry created.");
						}else{
							MsgBox.displayBox(contentComposite.getShell(),SWT.ICON_ERROR,contentComposite.getShell().getText(),"Entry not created.");
						}
					}
				});
			}
		});
		t.start();
	}
	
	@Override
	public void applyAction() {
		// data1 collects field values, skipping rows whose Delete button reports selected and
		// every disabled widget, so only rows with a status other than "1", or rows created here,
		// contribute. The VLAN text goes with an i prefix as typed, and MAC and IP with an s
		// prefix.
		HashMap<String, String> data1 = new HashMap<String,String>();
		for (int i=0;i<txtVlanIdList.size();i++) {
			if (!btDeleteList.get(i).getSelection()) {
				Combo cbPort = cbPortList.get(i);
				if (cbPort.isEnabled())
					data1.put(cbPort.getData("oid").toString(), "i"+(cbPort.getSelectionIndex() + 1));
				Text txtVlanId = txtVlanIdList.get(i);
				if (txtVlanId.isEnabled())
					data1.put(txtVlanId.getData("oid").toString(), "i"+(txtVlanId.getText()));
				Text txtMacAddress = txtMacAddressList.get(i);
				if (txtMacAddress.isEnabled())
					data1.put(txtMacAddress.getData("oid").toString(), "s"+(txtMacAddress.getText()));
				Text txtIpAddress = txtIpAddressList.get(i);
				if (txtIpAddress.isEnabled())
					data1.put(txtIpAddress.getData("oid").toString(), "s"+(txtIpAddress.getText()));					
			}
		}
		// data2 holds status writes kept apart from the field values: each row whose recorded
		// status isn't "1" gets i1. Example: a row added in this window has "5" and gets i1, while
		// a row loaded with status "1" is left out.
		HashMap<String, String> data2 = new HashMap<String,String>();
		
		for (Button btDelete : btDeleteList) {
			String val = btDelete.getData("val").toString();
			if (!val.equals("1")) data2.put(btDelete.getData("oid").toString(), "i1");
		}
		// Both maps go to sendSnmpSetRequest together with the table's OID.
		sendSnmpSetRequest(new String[] {"1.3.6.1.4.1.3181.16.5.3.2.4"}, data1, data2);
	}
}
