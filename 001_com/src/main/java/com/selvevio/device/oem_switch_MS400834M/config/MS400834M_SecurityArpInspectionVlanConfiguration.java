/*
 * Builds and runs an SWT editor for a device's SNMP table of ARP inspection VLAN rows. Each row
 * has a VLAN ID field, a log type combo and a Delete button. createWindowContent lays out the rows
 * found in the device's cached SNMP map and adds an Add Entry button. insertEntry builds one row
 * and appends its three widgets to three parallel lists, so index k in each list belongs to the
 * same row. Adding and deleting send an SNMP set on a background thread and return to the UI
 * thread through syncExec before touching widgets, and applyAction later walks the same lists to
 * build the values it sends.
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

public class MS400834M_SecurityArpInspectionVlanConfiguration 
		extends MS400834M_ConfigurationWindow {
	
	public MS400834M_SecurityArpInspectionVlanConfiguration(DeviceObject device, String windowName) {
		super(device, windowName);
	}

	/**
	 * Parallel lists, each with one element per row, filled only by insertEntry;
	 * createWindowContent recreates them, a delete clears and refills them, and applyAction reads
	 * them by shared index.
	 */
	private ArrayList<Text> txtVlanIdList = null;
	private ArrayList<Combo> cbLogTypeList = null;
	private ArrayList<Button> btDeleteList = null;

	@Override
	public void createWindowContent() {
		// The Add Entry listener captures this map and reuses it for every added row, so added
		// rows take their initial values from this snapshot rather than a fresh read.
		HashMap<String, String> data =device.getDeviceHashMapDataSNMP();

		contentComposite.setLayout(new GridLayout(1, false));

		// Three columns match the three headers and the three widgets insertEntry adds per row, so
		// each row fills exactly one grid line.
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.horizontalSpacing = 15;

		Group grp = new Group(contentComposite, SWT.NONE);
		grp.setText("VLAN Mode Configuration");
		grp.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		grp.setLayout(gridLayout);
		
		//****************************** Headers **********************************
		Label label = new Label(grp, SWT.NONE);
		label.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 1, 1));
		label.setText("VLAN ID");
		
		label = new Label(grp, SWT.NONE);
		label.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 1, 1));
		label.setText("Log Type");
		
		label = new Label(grp, SWT.NONE);
		label.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 1, 1));
		label.setText("Delete");
		
		
		//******************************Horizontal line **********************************
		Label horizontalLine = new Label(grp, SWT.SEPARATOR | SWT.HORIZONTAL);
		// Spanning all three columns keeps the separator on its own grid line, so the rows below
		// start again at column one.
		horizontalLine.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 3, 1));
		
		this.txtVlanIdList = new ArrayList<>();
		this.cbLogTypeList = new ArrayList<>();
		this.btDeleteList = new ArrayList<>();
		
		String baseOid = ".1.3.6.1.4.1.3181.16.5.3.2.3.1.2";
		// Device rows are read with the row indices present, so each row's OID suffix is its
		// row index.
		for (int i : getRowIndices(data, baseOid + ".")) {
			insertEntry(grp, i, data, false);
		}
		
		//**************************** Button add controller **************************************
		Button btAddEntry = new Button(contentComposite, SWT.PUSH);
		btAddEntry.setText("Add Entry");
		btAddEntry.setLayoutData(new GridData(SWT.END, SWT.BEGINNING, true, false));
		
		btAddEntry.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The new row's index is one past the highest row index shown.
				addEntry(grp, getNextRowIndex(btDeleteList), data);
			}
		});
	}

	/**
	 * Appends one row for table index i; createNew marks a row just created on the device, which
	 * gets an editable VLAN ID and a recorded status of 5 instead of the device's value.
	 */
	private void insertEntry(Group grp, int i, HashMap<String, String> data, boolean createNew) {
		GridData gd = new GridData();
		gd.widthHint = 50;
		Text txtVlanId = new Text(grp, SWT.BORDER);
		txtVlanId.setLayoutData(gd);
		txtVlanId.setData("oid", ".1.3.6.1.4.1.3181.16.5.3.2.3.1.2." + i);
		txtVlanId.setText(data.getOrDefault(txtVlanId.getData("oid"), ""));
		// Existing rows are editable only when their status column is present and not 1; a missing
		// status defaults to 1, so that row is locked and applyAction will not send its VLAN ID.
		txtVlanId.setEnabled(createNew || !data.getOrDefault(".1.3.6.1.4.1.3181.16.5.3.2.3.1.4." + i, "1").equals("1"));
		this.txtVlanIdList.add(txtVlanId);

		Combo cbLogType = new Combo(grp, SWT.READ_ONLY);
		cbLogType.setData("oid", ".1.3.6.1.4.1.3181.16.5.3.2.3.1.3." + i);
		cbLogType.add("none");
		cbLogType.add("deny");
		cbLogType.add("permit");
		cbLogType.add("all");
		// Device values 0 to 3 select the entry at the same index, e.g. 2 selects permit, so
		// applyAction can send the selection index back unchanged; any other value leaves nothing
		// selected.
		if (data.getOrDefault(cbLogType.getData("oid"), "0").equals("0")) {
			cbLogType.select(0);
		}
		else if (data.getOrDefault(cbLogType.getData("oid"), "0").equals("1")) {
			cbLogType.select(1);
		}
		else if (data.getOrDefault(cbLogType.getData("oid"), "0").equals("2")) {
			cbLogType.select(2);
		}
		else if (data.getOrDefault(cbLogType.getData("oid"), "0").equals("3")) {
			cbLogType.select(3);
		}
		this.cbLogTypeList.add(cbLogType);

		Button btDelete = new Button(grp, SWT.PUSH);
		btDelete.setText("Delete");
		btDelete.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
		btDelete.setData("oid", ".1.3.6.1.4.1.3181.16.5.3.2.3.1.4." + i);
		// The stored status lets applyAction tell which rows need their status column set to 1.
		btDelete.setData("val", createNew ? "5" : data.getOrDefault(btDelete.getData("oid"), "1"));
		btDelete.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Disabling first keeps a second click from starting another delete while this one
				// is pending; the button is enabled again only on failure.
				btDelete.setEnabled(false);
				final HashMap<String, String> data = new HashMap<String, String>();
				// Only this row's status column is sent, with value i6.
				data.put(btDelete.getData("oid").toString(), "i6");
				Thread tDelete = new Thread(new Runnable() {

					@Override
					public void run() {
						DeviceGetSetDataSNMP snmp_op = new DeviceGetSetDataSNMP(device);
						boolean test = snmp_op.setSELVEVIODeviceData(data, device.getSnmpVersionNo());
						if (test) {
							try {
								// On success the table is polled after a one-second pause; an
								// exception from either is only logged, and testFin stays true, so
								// the success path below still runs.
								Thread.sleep(1000);
								snmp_op.pollSnmpTableData("1.3.6.1.4.1.3181.16.5.3.2.3");
							} catch (Exception e) {
								NmpLogManager.getLogManager().debugLog(e);
							}
						}
						final boolean testFin = test;
						// The UI callback is skipped entirely when the display is already
						// disposed.
						if (!GuiDisplay.getDisplayInstance().isDisposed()) {
							GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
								
								@Override
								public void run() {
									if (testFin) {
										MsgBox.displayBox(grp.getShell(), SWT.ICON_INFORMATION,
												"ARP VLAN Configuration", "ARP VLAN configuration entry deleted!");
										EventManager.getEventManager().deviceEvent(device,
												EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED, ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt37") + " "
														+ ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt40") + " [ARP VLAN configuration entry deleted!]", false);
										
										// All rows are disposed and rebuilt rather than removing
										// only this one; indexing the three lists together works
										// because insertEntry and the clears below keep them at
										// equal length.
										for (int i = 0 ; i < txtVlanIdList.size() ; i++) {
											txtVlanIdList.get(i).dispose();
											cbLogTypeList.get(i).dispose();
											btDeleteList.get(i).dispose();
										}

										grp.pack();
										grp.layout();

										// Clearing after disposal keeps disposed widgets out of
										// the lists that the refill below appends to.
										txtVlanIdList.clear();
										cbLogTypeList.clear();
										btDeleteList.clear();

										contentComposite.layout();
										contentComposite.pack();
										
										String baseOid = ".1.3.6.1.4.1.3181.16.5.3.2.3.1.2";
										// Unlike the initial build, this reads
										// device.getDeviceHashMapDataSNMP() anew rather than the
										// snapshot captured in createWindowContent.
										for (int i : getRowIndices(device.getDeviceHashMapDataSNMP(), baseOid + ".")) {
											insertEntry(grp, i, device.getDeviceHashMapDataSNMP(), false);
										}

										contentComposite.layout();
										contentComposite.pack();
									}
									else
									{
										MsgBox.displayBox(grp.getShell(), SWT.ICON_ERROR,
												"ARP VLAN Configuration", "ARP VLAN configuration entry not deleted!");
										EventManager.getEventManager().deviceEvent(device,
												EventsConfig.TYPE_DEVICE_CONFIG_ERROR, ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt37") + " "
														+ ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt41") + " [ARP VLAN configuration entry not deleted!]", false);
										// Re-enabling lets the user retry the delete for this row.
										btDelete.setEnabled(true);
									}
								}
							});							
						}
					}
				});

				tDelete.start();
			}
		});
		this.btDeleteList.add(btDelete);

	}

	/**
	 * Creates row i on the device by setting its status column to i5, then on the UI thread adds
	 * the row's widgets only if that set succeeded.
	 */
	private void addEntry(final Group grp, final int i, final HashMap<String, String> data) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				DeviceGetSetDataSNMP sender = new DeviceGetSetDataSNMP(device);
				HashMap<String, String> createRow = new HashMap<>();
				createRow.put(".1.3.6.1.4.1.3181.16.5.3.2.3.1.4." + i, "i5");
				final boolean test = sender.setSELVEVIODeviceData(createRow, device.getSnmpVersionNo());

				contentComposite.getDisplay().syncExec(new Runnable() {

					@Override
					public void run() {
						if (test) {
							// With createNew true the VLAN ID is editable and the recorded status
							// is 5; where the snapshot has no value for index i, the row shows an
							// empty VLAN ID and log type none.
							insertEntry(grp, i, data, true);

							grp.layout();
							grp.pack();

							contentComposite.layout();
							contentComposite.pack();
							
							// The shell is laid out and packed as well, so it grows to show the
							// extra grid line.
							contentComposite.getShell().layout();
							contentComposite.getShell().pack();

							MsgBox.displayBox(contentComposite.getShell(), SWT.ICON_INFORMATION,
									contentComposite.getShell().getText(), "Entry created.");
						}
						else {
							MsgBox.displayBox(contentComposite.getShell(), SWT.ICON_ERROR,
									contentComposite.getShell().getText(), "Entry not created.");
						}
					}
				});
			}
		});
		thread.start();

	}

	@Override
	public void applyAction() {
		HashMap<String, String> entryData = new HashMap<String, String>();
		for (int i = 0 ; i < this.txtVlanIdList.size() ; i++) {
			if (!this.btDeleteList.get(i).getSelection()) {
				Text txtVlanId = this.txtVlanIdList.get(i);
				if (txtVlanId.isEnabled()) {
					// Like every value this class sends, it carries an i prefix; e.g. row 3 with
					// VLAN 10 and log type deny yields .2.3 → i10 and .3.3 → i1.
					entryData.put(txtVlanId.getData("oid").toString(), "i" + txtVlanId.getText());
				}
				
				Combo cbLogType = this.cbLogTypeList.get(i);
				entryData.put(cbLogType.getData("oid").toString(), "i" + cbLogType.getSelectionIndex());
			}
		}

		HashMap<String, String> deleteData = new HashMap<String, String>();
		// A row whose recorded status was 1 is left out; any other value, such as 5 for a row
		// added this session, gets its status column set to i1 here.
		for (Button btDelete : this.btDeleteList) {
			String val = btDelete.getData("val").toString();
			if (!val.equals("1")) {
				deleteData.put(btDelete.getData("oid").toString(), "i1");
			}
		}

		// Both maps go with the table OID, the same table that is polled after a delete.
		sendSnmpSetRequest(new String[] { "1.3.6.1.4.1.3181.16.5.3.2.3" }, entryData, deleteData);
	}

}
