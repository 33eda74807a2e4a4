/*
 * Shows a device's protocol group name to VLAN mapping table as a grid. The table is read from the
 * device's SNMP data map. Each row index gets a name field, a VLAN ID field, 28 port checkboxes
 * and a Delete button, and edits are written back. createWindowContent builds the header and calls
 * insertEntry per row. insertEntry tags each widget with its OID through setData and appends it to
 * four parallel lists, which applyAction walks to build the set requests. Add Entry and Delete
 * each send one SNMP set on a worker thread, then change the rows on the UI thread through
 * syncExec.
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
import java.util.BitSet;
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

public class MS400834M_VlanProtocolGroupToVlan extends MS400834M_ConfigurationWindow {

	public MS400834M_VlanProtocolGroupToVlan(DeviceObject device, String contentText) {
		super(device, contentText);
	}

	/**
	 * Four parallel lists, one element per displayed row in insertion order, so one position in
	 * each list always refers to the same row index; applyAction and the delete rebuild depend on
	 * that alignment.
	 */
	private ArrayList<Text> txtGroupList = null;
	private ArrayList<Text> txtVlanList = null;
	private ArrayList<Button[]> btPortList = null;
	private ArrayList<Button> btDeleteList = null;

	@Override
	public void createWindowContent() {
		HashMap<String, String> data = device.getDeviceHashMapDataSNMP();
		contentComposite.setLayout(new GridLayout(1, false));

		// 31 columns: group name, VLAN ID, one for each of the 28 ports, and Delete. The separator
		// below spans all 31, so every row starts on a fresh grid line.
		GridLayout gl = new GridLayout(31, false);
		gl.horizontalSpacing = 15;

		Group grpGroupNametoVLANmappingTable = new Group(contentComposite, SWT.NONE);
		grpGroupNametoVLANmappingTable.setText("Group Name to VLAN mapping Table");
		grpGroupNametoVLANmappingTable.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));
		grpGroupNametoVLANmappingTable.setLayout(gl);

		Label l = new Label(grpGroupNametoVLANmappingTable, SWT.NONE);
		l.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 1, 1));
		l.setText("Group Name");
		l = new Label(grpGroupNametoVLANmappingTable, SWT.NONE);
		l.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 1, 1));
		l.setText("VLAN ID");
		for (int i = 0; i < 28; i++) {
			l = new Label(grpGroupNametoVLANmappingTable, SWT.NONE);
			l.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false, 1, 1));
			l.setText("P" + (i + 1));
		}
		l = new Label(grpGroupNametoVLANmappingTable, SWT.NONE);
		l.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 1, 1));
		l.setText("Delete");

		Label lSep = new Label(grpGroupNametoVLANmappingTable, SWT.SEPARATOR | SWT.HORIZONTAL);
		lSep.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 31, 1));

		txtGroupList = new ArrayList<Text>();
		txtVlanList = new ArrayList<Text>();
		btPortList = new ArrayList<Button[]>();
		btDeleteList = new ArrayList<Button>();

		// one row for each row index present
		for (int i : getRowIndices(data, ".1.3.6.1.4.1.3181.16.5.1.10.3.2.2.1.1.2.")) {
			insertEntry(grpGroupNametoVLANmappingTable, i, data, false);
		}

		Button btAddEntry = new Button(contentComposite, SWT.PUSH);
		btAddEntry.setText("Add Entry");
		btAddEntry.setLayoutData(new GridData(GridData.END, GridData.BEGINNING, true, false));
		btAddEntry.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Row indices double as the OID suffix, so a new row takes the index after the
				// highest row index shown.
				addEntry(grpGroupNametoVLANmappingTable, getNextRowIndex(btDeleteList), data);
			}
		});
	}

	/**
	 * Appends one row's 31 widgets to the grid in column order and to the four lists; i is the row
	 * index used as the OID suffix, and createNew marks a row just created by addEntry.
	 */
	private void insertEntry(Group grp, int i, HashMap<String, String> data, boolean createNew) {
		GridData gd = new GridData();
		gd.widthHint = 80;
		Text txtGroup = new Text(grp, SWT.BORDER);
		txtGroup.setLayoutData(gd);
		txtGroup.setData("oid", ".1.3.6.1.4.1.3181.16.5.1.10.3.2.2.1.1.2." + i);
		txtGroup.setText(data.getOrDefault(txtGroup.getData("oid"), ""));
		// Name and VLAN fields are editable only for a new row or when column 5 of the row holds
		// something other than 1; a missing column 5 value counts as 1, so such rows are
		// read-only.
		txtGroup.setEnabled(createNew || !data.getOrDefault(".1.3.6.1.4.1.3181.16.5.1.10.3.2.2.1.1.5." + i, "1").equals("1"));
		txtGroupList.add(txtGroup);

		gd = new GridData();
		gd.widthHint = 20;
		Text txtVlan = new Text(grp, SWT.BORDER);
		txtVlan.setLayoutData(gd);
		txtVlan.setData("oid", ".1.3.6.1.4.1.3181.16.5.1.10.3.2.2.1.1.3." + i);
		txtVlan.setText(data.getOrDefault(txtVlan.getData("oid"), ""));
		txtVlan.setEnabled(createNew || !data.getOrDefault(".1.3.6.1.4.1.3181.16.5.1.10.3.2.2.1.1.5." + i, "1").equals("1"));
		txtVlanList.add(txtVlan);

		// Port membership arrives as four colon-separated hex octets; a missing value reads as no
		// ports.
		String[] portMembers = data.getOrDefault(".1.3.6.1.4.1.3181.16.5.1.10.3.2.2.1.1.4." + i, "00:00:00:00").split(":");
		Button[] btPort = new Button[28];
		for (int port = 0; port < btPort.length; port++) {
			btPort[port] = new Button(grp, SWT.CHECK);
			btPort[port].setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
			btPort[port].setSelection(false);
			btPort[port].setData("oid", ".1.3.6.1.4.1.3181.16.5.1.10.3.2.2.1.1.4." + i);

			try {
				// the last octet holds ports 1-8, the first octet ports 25-32
				if (portMembers.length == 4) {
					String tmpStr = null;
					if (port < 8) {
						tmpStr = portMembers[3];
					} else if (port < 16) {
						tmpStr = portMembers[2];
					} else if (port < 24) {
						tmpStr = portMembers[1];
					} else if (port < 32) {
						tmpStr = portMembers[0];
					}

					// Port p takes bit p mod 8 of its octet. For example, with "00:00:01:05" the
					// last octet 0x05 checks P1 and P3, and the third octet 0x01 checks P9. Any
					// other octet count leaves all boxes clear, and an octet that is not hex
					// clears just that box through the catch.
					btPort[port].setSelection(((Integer.parseInt(tmpStr, 16) >> (port % 8)) & 1) == 1);

				}
			} catch (Exception e) {
				btPort[port].setSelection(false);
			}
		}
		btPortList.add(btPort);

		Button btDelete = new Button(grp, SWT.PUSH);
		btDelete.setText("Delete");
		btDelete.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
		btDelete.setData("oid", ".1.3.6.1.4.1.3181.16.5.1.10.3.2.2.1.1.5." + i);
		// val records the row's column 5 value at build time: 5 for a new row, otherwise the
		// device value, or 1 if absent; applyAction writes 1 for every row whose val is not 1.
		btDelete.setData("val", createNew ? "5" : data.getOrDefault(btDelete.getData("oid"), "1"));
		btDelete.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Disabled at once, so a second click cannot send another set while this one is
				// pending.
				btDelete.setEnabled(false);
				
				HashMap<String, String> data = new HashMap<String, String>();
				// Only column 5 of this row is written, with the value 6 prefixed by i.
				data.put(btDelete.getData("oid").toString(), "i6");
				new Thread(new Runnable() {
					@Override
					public void run() {
						DeviceGetSetDataSNMP snmp_op = new DeviceGetSetDataSNMP(device);
						
						boolean test = snmp_op.setSELVEVIODeviceData(data, device.getSnmpVersionNo());
						if (test) {
							try {
								// After a successful set, waits a second and re-polls the whole
								// table so the rebuild reads fresh values. A failure here is only
								// logged, and the rebuild below still runs on whatever data the
								// device map holds.
								Thread.sleep(1000);
								snmp_op.pollSnmpTableData("1.3.6.1.4.1.3181.16.5.1.10.3.2.2.1");
							} catch (Exception e) {
								NmpLogManager.getLogManager().debugLog(e);
							}
						}
						
						final boolean testFin = test;
						// Dialogs and widget changes must run on the UI thread, so they go through
						// syncExec, which is skipped once the display is disposed.
						if (!GuiDisplay.getDisplayInstance().isDisposed())
							GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
								@Override
								public void run() {
									if (testFin == true) {
										MsgBox.displayBox(grp.getShell(), 2, "Protocol Group to VLAN", "Protocol Group to VLAN configuration entry deleted!" );
										EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED, ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt37") + " " + ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt40") + " [Protocol Group to VLAN configuration entry deleted!]", false);
										
										// All rows are disposed and rebuilt from the freshly
										// polled table, so list positions again match the row
										// indices present, in ascending order.
										for (int i = 0; i < txtGroupList.size(); i++) {
											txtGroupList.get(i).dispose();
											txtVlanList.get(i).dispose();
											for (Button button : btPortList.get(i))
												button.dispose();
											btDeleteList.get(i).dispose();
										}
										grp.pack();
										grp.layout();
										txtGroupList.clear();
										txtVlanList.clear();
										btPortList.clear();
										btDeleteList.clear();
										contentComposite.layout();
										contentComposite.pack();
										
										// one row for each row index present
										for (int i : getRowIndices(device.getDeviceHashMapDataSNMP(), ".1.3.6.1.4.1.3181.16.5.1.10.3.2.2.1.1.2.")) {
											insertEntry(grp, i, device.getDeviceHashMapDataSNMP(), false);
										}
										
										contentComposite.layout();
										contentComposite.pack();
									} else {
										MsgBox.displayBox(grp.getShell(), 1, "Protocol Group to VLAN", "Protocol Group to VLAN configuration entry not deleted!" );
										EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt37") + " " + ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt41") + " [Protocol Group to VLAN configuration entry not deleted!]", false);
										// Re-enabled only on failure so the user can retry; on
										// success the button is disposed along with every other
										// row widget.
										btDelete.setEnabled(true);
									}
								}
							});
					}
				}).start();
			}
		});
		btDeleteList.add(btDelete);
	}
	
	/**
	 * On a worker thread, writes value 5 to column 5 of row i, then on the UI thread adds the row
	 * only if that set succeeded.
	 */
	private void addEntry(final Group grp, final int i, final HashMap<String, String> data) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				DeviceGetSetDataSNMP sender = new DeviceGetSetDataSNMP(device);

				HashMap<String, String> createRow = new HashMap<String, String>();
				createRow.put(".1.3.6.1.4.1.3181.16.5.1.10.3.2.2.1.1.5." + i, "i5");
				boolean test = sender.setSELVEVIODeviceData(createRow, device.getSnmpVersionNo());

				contentComposite.getDisplay().syncExec(new Runnable() {
					@Override
					public void run() {
						if (test) {
							// createNew makes the fields editable and sets the Delete val to 5, so
							// applyAction later writes 1 to column 5 of this row; data is the map
							// read when the window was built.
							insertEntry(grp, i, data, true);
							// Layout and pack run from the group outward to the shell, so the
							// window grows to fit the new row.
							grp.layout();
							grp.pack();
							contentComposite.layout();
							contentComposite.pack();
							contentComposite.getShell().layout();
							contentComposite.getShell().pack();
							
							MsgBox.displayBox(contentComposite.getShell(), 2, contentComposite.getShell().getText(),
									"Entry created.");
						} else {
							MsgBox.displayBox(contentComposite.getShell(), 1, contentComposite.getShell().getText(),
									"Entry not created.");
						}
					}
				});
			}
		});
		t.start();
	}

	@Override
	public void applyAction() {
		HashMap<String, String> data1 = new HashMap<String, String>();
		// Builds one map of field values for every row, keyed by each widget's stored OID.
		for (int i = 0; i < txtGroupList.size(); i++) {
			if (!btDeleteList.get(i).getSelection()) {
				Text txtGroup = txtGroupList.get(i);
				// Disabled fields are skipped, so for rows whose column 5 was 1 only the port mask
				// is written.
				if (txtGroup.isEnabled()) {
					data1.put(txtGroup.getData("oid").toString(), "s" + txtGroup.getText());
				}
				
				Text txtVlan = txtVlanList.get(i);
				if (txtVlan.isEnabled()) {
					data1.put(txtVlan.getData("oid").toString(), "i" + txtVlan.getText());
				}
				
				Button[] btPortMembers = btPortList.get(i);
				// BitSet bit p stands for port P(p+1). toByteArray puts bits 0-7 in byte 0 and
				// drops trailing zero bytes, so here it returns at most four bytes, and none when
				// no box is checked, which leaves the zeroed array.
				BitSet bs = new BitSet(32);
				for (int port = 0; port < 28; port++) {
					boolean selected = btPortMembers[port].getSelection();
					if (selected) {
						bs.set(port);
					}
				}
				byte[] bytes = new byte[4];
				byte[] tmp = bs.toByteArray();
				for (int x = 0; x < tmp.length; x++) {
					bytes[x] = tmp[x];
				}
				
				String data = "";
				// Writing bytes[3] first gives the octet order the reading code in insertEntry
				// expects. toHexString does not pad, so ports 1, 3 and 9 give "0:0:1:5".
				for (int x = 0; x < 4; x++)
					data += Integer.toHexString(bytes[3-x] & 0xFF) + ((x < 3) ? ":" : "");
				data1.put(btPortMembers[0].getData("oid").toString(), "x" + data);
			}
		}

		// A second map sets column 5 to 1 for each row whose val was not 1. It is passed to
		// sendSnmpSetRequest apart from the field values, together with the table OID.
		HashMap<String, String> data2 = new HashMap<String, String>();
		for (Button btDelete : btDeleteList) {
			String val = btDelete.getData("val").toString();
			if (!val.equals("1")) {
				data2.put(btDelete.getData("oid").toString(), "i1");
			}
		}
		
		sendSnmpSetRequest(new String[] { "1.3.6.1.4.1.3181.16.5.1.10.3.2.2.1" }, data1, data2);
	}
}
