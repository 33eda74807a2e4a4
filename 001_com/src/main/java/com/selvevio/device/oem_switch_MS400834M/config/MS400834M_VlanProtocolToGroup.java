/*
 * Builds an SWT window that edits an SNMP table mapping a frame type and value to a group name,
 * with one grid row per table row index. Each row's five widgets sit at the same position in five
 * parallel lists. Each widget that maps to a column also holds that column's OID, ending in the
 * row index, under the "oid" data key. Adding and deleting a row send a row-status set on a
 * background thread, then update the widgets on the display thread. applyAction later writes the
 * edited columns and activates any row whose known status is not 1.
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

public class MS400834M_VlanProtocolToGroup extends MS400834M_ConfigurationWindow {
	public MS400834M_VlanProtocolToGroup(DeviceObject device, String name) {
		super(device, name);
	}

	/**
	 * Parallel lists: position k in every list belongs to the same table row, so they must be
	 * appended to and cleared together, as insertEntry and the delete handler do.
	 */
	private ArrayList<Combo> cbFrameTypeList = null;
	private ArrayList<Label> lblHintList = null;
	private ArrayList<Text> txtValueList = null;
	private ArrayList<Text> txtGroupNameList = null;
	private ArrayList<Button> btDeleteList = null;

	@Override
	public void createWindowContent() {
		// The map is keyed by full OID strings with a leading dot; the Add Entry handler below
		// captures this same map to prefill new rows.
		HashMap<String, String> data = device.getDeviceHashMapDataSNMP();
		contentComposite.setLayout(new GridLayout(1, false));

		// The five columns match the five header labels and the five widgets insertEntry creates
		// for each row, so each row fills exactly one grid line and the separator spans all five.
		GridLayout gl = new GridLayout(5, false);
		gl.horizontalSpacing = 15;
		final Group grpProtocolToGroupMappingTable = new Group(contentComposite, SWT.NONE);
		grpProtocolToGroupMappingTable.setText("Protocol to Group Mapping Table");
		grpProtocolToGroupMappingTable.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		grpProtocolToGroupMappingTable.setLayout(gl);

		Label l = new Label(grpProtocolToGroupMappingTable, SWT.NONE);
		l.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 1, 1));
		l.setText("Frame Type");
		l = new Label(grpProtocolToGroupMappingTable, SWT.NONE);
		l.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 1, 1));
		l.setText("(hint)");
		l = new Label(grpProtocolToGroupMappingTable, SWT.NONE);
		l.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 1, 1));
		l.setText("Value");
		l = new Label(grpProtocolToGroupMappingTable, SWT.NONE);
		l.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 1, 1));
		l.setText("Group Name");
		l = new Label(grpProtocolToGroupMappingTable, SWT.NONE);
		l.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 1, 1));
		l.setText("Delete");
		l = new Label(grpProtocolToGroupMappingTable, SWT.SEPARATOR | SWT.HORIZONTAL);
		l.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 5, 1));

		// The lists are recreated before any row is inserted, so each build of the content starts
		// with empty lists.
		cbFrameTypeList = new ArrayList<>();
		lblHintList = new ArrayList<>();
		txtValueList = new ArrayList<>();
		txtGroupNameList = new ArrayList<>();
		btDeleteList = new ArrayList<>();

		// The rows are taken from the frame type column; rows are shown with the row indices
		// present, in ascending order.
		for(int i : getRowIndices(data, ".1.3.6.1.4.1.3181.16.5.1.10.3.2.1.1.1.2.")) {
			insertEntry(grpProtocolToGroupMappingTable, i, data, false);
		}

		final Button btAddEntry = new Button(contentComposite, SWT.PUSH);
		btAddEntry.setText("Add Entry");
		btAddEntry.setLayoutData(new GridData(GridData.END, SWT.BEGINNING, true, false));
		btAddEntry.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The new row's index is one past the highest row index already shown.
				addEntry(grpProtocolToGroupMappingTable, getNextRowIndex(btDeleteList), data);
			}
		});
	}

	/**
	 * Appends one grid row for index i. createNew is true only for a row just created by addEntry,
	 * which makes every field editable. Otherwise a field is editable only when the row status
	 * column (.5) for i holds a value other than 1, and a missing status counts as 1.
	 */
	private void insertEntry(final Group grp, final int i, final HashMap<String, String> data, boolean createNew) {
		Combo cbFrameType = new Combo(grp, SWT.READ_ONLY);
		cbFrameType.setData("oid", ".1.3.6.1.4.1.3181.16.5.1.10.3.2.1.1.1.2." + i);
		cbFrameType.add("Ethernet");
		cbFrameType.add("SNAP");
		cbFrameType.add("LLC");
		cbFrameType.setEnabled(createNew || !data.getOrDefault(".1.3.6.1.4.1.3181.16.5.1.10.3.2.1.1.1.5." + i, "1").equals("1"));
		// A stored frame type of 2 selects SNAP and 3 selects LLC; 1, a missing value or anything
		// else selects Ethernet. applyAction writes the index plus one back, so SNAP at index 1 is
		// sent as i2.
		if(data.getOrDefault(cbFrameType.getData("oid"), "1").equals("2")) {
			cbFrameType.select(1);
		} else if(data.getOrDefault(cbFrameType.getData("oid"), "1").equals("3")) {
			cbFrameType.select(2);
		} else {
			cbFrameType.select(0);
		}
		cbFrameTypeList.add(cbFrameType);
		final Label lblHint = new Label(grp, SWT.NONE);
		lblHintList.add(lblHint);
		GridData gd = new GridData();
		gd.widthHint = 100;
		Text txtValue = new Text(grp, SWT.BORDER);
		txtValue.setLayoutData(gd);
		txtValue.setData("oid", ".1.3.6.1.4.1.3181.16.5.1.10.3.2.1.1.1.3." + i);
		txtValue.setText(data.getOrDefault(txtValue.getData("oid"), ""));
		txtValue.setEnabled(createNew || !data.getOrDefault(".1.3.6.1.4.1.3181.16.5.1.10.3.2.1.1.1.5." + i, "1").equals("1"));
		txtValueList.add(txtValue);
		gd = new GridData();
		gd.widthHint = 120;
		Text txtGroupName = new Text(grp, SWT.BORDER);
		txtGroupName.setLayoutData(gd);
		txtGroupName.setData("oid", ".1.3.6.1.4.1.3181.16.5.1.10.3.2.1.1.1.4." + i);
		txtGroupName.setText(data.getOrDefault(txtGroupName.getData("oid"), ""));
		txtGroupName.setEnabled(createNew || !data.getOrDefault(".1.3.6.1.4.1.3181.16.5.1.10.3.2.1.1.1.5." + i, "1").equals("1"));
		txtGroupNameList.add(txtGroupName);
		final Button btDelete = new Button(grp, SWT.PUSH);
		btDelete.setText("Delete");
		btDelete.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
		btDelete.setData("oid", ".1.3.6.1.4.1.3181.16.5.1.10.3.2.1.1.1.5." + i);
		// The "val" tag holds the row status as this window knows it: 5 for a freshly created row,
		// otherwise the stored status, or 1 if none is stored. applyAction activates every row
		// whose tag is not 1.
		btDelete.setData("val", createNew ? "5" : data.getOrDefault(btDelete.getData("oid"), "1"));
		btDelete.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The button stays disabled while the request is in flight, so a second destroy
				// cannot be sent; it is re-enabled only when the set fails.
				btDelete.setEnabled(false);
				// row status "destroy"
				final HashMap<String, String> data = new HashMap<>();
				data.put(btDelete.getData("oid").toString(), "i6");
				(new Thread(new Runnable() {
					public void run() {
						DeviceGetSetDataSNMP snmp_op = new DeviceGetSetDataSNMP(device);
						boolean test = snmp_op.setSELVEVIODeviceData(data, device.getSnmpVersionNo());
						if (test) {
							try {
								// After a successful destroy, the thread waits one second and
								// re-polls the whole table so the rebuild below sees current data.
								// An exception here is only logged, and the delete is still
								// reported as successful.
								Thread.sleep(1000);
								snmp_op.pollSnmpTableData("1.3.6.1.4.1.3181.16.5.1.10.3.2.1.1");
							} catch (Exception e) {NmpLogManager.getLogManager().debugLog(e);}
						}
						final boolean testFin = test;

						// If the display is already disposed, neither the message nor the rebuild
						// happens.
						if (!GuiDisplay.getDisplayInstance().isDisposed()) {
							GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
								@Override
								public void run() {
									if (testFin) {
										MsgBox.displayBox(grp.getShell(), SWT.ICON_INFORMATION, "Protocol to Group Mapping Table", "Protocol to Group Mapping Table entry deleted!");
										EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED, ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt37") + " " + ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt40") + " [Protocol to Group Mapping Table entry deleted!]", false);

										// rebuild all rows from the freshly polled table
										for(int i = 0; i < cbFrameTypeList.size(); i++) {
											cbFrameTypeList.get(i).dispose();
											lblHintList.get(i).dispose();
											txtValueList.get(i).dispose();
											txtGroupNameList.get(i).dispose();
											btDeleteList.get(i).dispose();
										}
										grp.pack();
										grp.layout();
										cbFrameTypeList.clear();
										lblHintList.clear();
										txtValueList.clear();
										txtGroupNameList.clear();
										btDeleteList.clear();

										contentComposite.layout();
										contentComposite.pack();

										// Rebuilt rows use createNew false, so a row that was
										// added but not yet applied takes its editability and
										// status tag from the polled data instead of keeping tag
										// 5.
										for(int i : getRowIndices(device.getDeviceHashMapDataSNMP(), ".1.3.6.1.4.1.3181.16.5.1.10.3.2.1.1.1.2.")) {
											insertEntry(grp, i, device.getDeviceHashMapDataSNMP(), false);
										}

										contentComposite.layout();
										contentComposite.pack();
									} else {
										MsgBox.displayBox(grp.getShell(), SWT.ICON_ERROR, "Protocol to Group Mapping Table", "Protocol to Group Mapping Table entry not deleted!");
										EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt37") + " " + ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt41") + " [Protocol to Group Mapping Table entry not deleted!]", false);

										btDelete.setEnabled(true);
									}
								}
							});
						}
					}
				})).start();
			}
		});
		btDeleteList.add(btDelete);

		cbFrameType.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(cbFrameType.getSelectionIndex() == 0) {
					// Each hint describes the value format expected for the selected frame type:
					// an Ethertype, an OUI plus PID, or a DSAP-SSAP pair.
					lblHint.setText("Etype: 0x (range:  range: 0x600~0xffff, e.g. 0800)");					
				} else if(cbFrameType.getSelectionIndex() == 1) {
					lblHint.setText("OUI: 0x000000 PID: 0x (range:  range: 0x0000~0xffff, e.g. 0800)");					
				} else if(cbFrameType.getSelectionIndex() == 2) {
					lblHint.setText("value range:0x0000~0xffff (dsap value:0x00~0xff, ssap value:0x00~0xff, e.g. 01-02)");										
				}
				lblHint.pack(); contentComposite.pack(); contentComposite.layout();
			}
		});
		// Firing the listener once makes the hint label match the frame type selected when the row
		// is built.
		cbFrameType.notifyListeners(SWT.Selection, null);
	}

	/**
	 * Creates table row i on the device and adds widgets only if that set succeeds. The new row is
	 * editable with status tag 5 until applyAction activates it. Its fields are prefilled from
	 * data, the map captured when the window content was built, so they are empty unless that map
	 * already held entries for i.
	 */
	private void addEntry(final Group grp, final int i, final HashMap<String, String> data) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				DeviceGetSetDataSNMP sender = new DeviceGetSetDataSNMP(device);
				// row status "createAndWait"
				HashMap<String, String> createRow = new HashMap<>();
				createRow.put(".1.3.6.1.4.1.3181.16.5.1.10.3.2.1.1.1.5." + i, "i5");
				final boolean test = sender.setSELVEVIODeviceData(createRow, device.getSnmpVersionNo());
				// syncExec blocks this thread until the runnable has finished on the UI thread,
				// where all widget creation has to happen.
				contentComposite.getDisplay().syncExec(new Runnable() {					
					@Override
					public void run() {
						if(test) {
							insertEntry(grp, i, data, true);
							// The group, the content and the whole shell are laid out and packed
							// again so the window grows to fit the added row.
							grp.layout(); grp.pack(); contentComposite.layout(); contentComposite.pack(); contentComposite.getShell().layout(); contentComposite.getShell().pack();
							MsgBox.displayBox(contentComposite.getShell(), SWT.ICON_INFORMATION, contentComposite.getShell().getText(), "Entry created.");
						} else {
							MsgBox.displayBox(contentComposite.getShell(), SWT.ICON_ERROR, contentComposite.getShell().getText(), "Entry not created.");
						}
					}
				});
			}
		});
		t.start();
	}

	@Override
	public void applyAction() {
		HashMap<String, String> data1 = new HashMap<>();
		// Values are collected only from enabled widgets, so rows that were active (status 1) when
		// loaded are left untouched. Numeric values get an i prefix and text gets an s prefix; a
		// Value of 0800, for example, is sent as s0800.
		for(int i = 0; i < cbFrameTypeList.size(); i++) {
			if(!btDeleteList.get(i).getSelection()) {
				Combo cbFrameType = cbFrameTypeList.get(i);
				// Selection index 0..2 maps to frame type 1..3, the inverse of the mapping in
				// insertEntry.
				if(cbFrameType.isEnabled()) data1.put(cbFrameType.getData("oid").toString(), "i" + (cbFrameType.getSelectionIndex() + 1));
				Text txtValue = txtValueList.get(i);
				if(txtValue.isEnabled()) data1.put(txtValue.getData("oid").toString(), "s" + txtValue.getText());
				Text txtGroupName = txtGroupNameList.get(i);
				if(txtGroupName.isEnabled()) data1.put(txtGroupName.getData("oid").toString(), "s" + txtGroupName.getText());
			}
		}

		// rows not yet active are set to row status "active"
		final HashMap<String, String> data2 = new HashMap<>();
		// Every row whose tag is not 1 is set active, whether it was created in this window (tag
		// 5) or loaded with another status.
		for (Button btDelete : btDeleteList) {
			String val = btDelete.getData("val").toString();
			if (!val.equals("1")) {
				data2.put(btDelete.getData("oid").toString(), "i1");
			}
		}

		// Column values and row activations go as two separate maps, and the table OID is given
		// without a leading dot, the same form the delete handler polls.
		sendSnmpSetRequest(new String[] {"1.3.6.1.4.1.3181.16.5.1.10.3.2.1.1"}, data1, data2);
	}
}
