/*
 * Builds an SWT window for the switch's TACACS settings: three global text fields and a
 * five-column server table whose rows are keyed by an SNMP table index, with each widget carrying
 * its OID under the "oid" data key. createWindowContent fills the widgets from the device's SNMP
 * data map. Add Entry and each row's Delete button send single SNMP sets on background threads and
 * then update the table on the UI thread. applyAction collects the field texts into set requests.
 * Five parallel lists hold the row widgets, and position k in every list belongs to the same row,
 * so all five must grow and shrink together.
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
 * Class showing for MS400834M the TACACS security configuration in a window.
 *
 */
public class MS400834M_SecurityTACACSConfiguration extends MS400834M_ConfigurationWindow {

	public MS400834M_SecurityTACACSConfiguration(DeviceObject device, String windowTitle) {
		super(device, windowTitle);
	}
	
	/**
	 * The global fields stay null until createWindowContent runs, so applyAction relies on that
	 * call having happened first.
	 */
	private Text txtTimeout = null;
	private Text txtDeadtime = null;
	private Text txtKey = null;
	/**
	 * These row lists are kept in step: insertEntry appends one element to each of the five, and
	 * the delete rebuild disposes and clears all five, so an index read in applyAction names one
	 * row across every list.
	 */
	private ArrayList<Text> txtServerHostnameList = null;
	private ArrayList<Text> txtServerPortList = null;
	private ArrayList<Text> txtServerTimeoutList = null;
	private ArrayList<Text> txtServerKeyList = null;
	private ArrayList<Button> btDeleteList = null;
	
	/**
	 * Creates the global configuration fields and the server table, based on the number of server entries of the device.
	 */
	@Override
	public void createWindowContent() {
		// One snapshot of the device's SNMP values, keyed by OID; it is reused for every field
		// below and later handed to the Add Entry handler.
		HashMap<String, String> data = device.getDeviceHashMapDataSNMP();
		
		//grid layout
		contentComposite.setLayout(new GridLayout(1, false));
		
		//global configuration group
		GridLayout gl = new GridLayout(2, false);
		gl.horizontalSpacing = 15;
		Group grp = new Group(contentComposite, SWT.NONE);
		grp.setText("Global Configuration");
		grp.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1));
		grp.setLayout(gl);
		
		//global configuration entries
		Label l = new Label(grp, SWT.NONE);
		l.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 1, 1));
		l.setText("Timeout (seconds)");
		GridData gd = new GridData();
		gd.widthHint = 150;
		txtTimeout = new Text(grp, SWT.BORDER);
		txtTimeout.setLayoutData(gd);
		txtTimeout.setData("oid", ".1.3.6.1.4.1.3181.16.5.3.7.1.0");
		// getOrDefault leaves the field empty when the map holds no value for this OID.
		txtTimeout.setText(data.getOrDefault(txtTimeout.getData("oid"), ""));
		
		l = new Label(grp, SWT.NONE);
		l.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 1, 1));
		l.setText("Deadtime (minutes)");
		gd = new GridData();
		gd.widthHint = 150;
		txtDeadtime = new Text(grp, SWT.BORDER);
		txtDeadtime.setLayoutData(gd);
		txtDeadtime.setData("oid", ".1.3.6.1.4.1.3181.16.5.3.7.2.0");
		txtDeadtime.setText(data.getOrDefault(txtDeadtime.getData("oid"), ""));
				
		l = new Label(grp, SWT.NONE);
		l.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 1, 1));
		l.setText("Key");
		gd = new GridData();
		gd.widthHint = 150;
		txtKey = new Text(grp, SWT.BORDER);
		txtKey.setLayoutData(gd);
		txtKey.setData("oid", ".1.3.6.1.4.1.3181.16.5.3.7.3.0");
		txtKey.setText(data.getOrDefault(txtKey.getData("oid"), ""));
		
		//server configuration group
		gl = new GridLayout(5, false);
		gl.horizontalSpacing = 15;
		Group grpSrvCfg = new Group(contentComposite, SWT.NONE);
		grpSrvCfg.setText("Server Configuration");
		grpSrvCfg.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1));
		grpSrvCfg.setLayout(gl);
		
		l = new Label(grpSrvCfg, SWT.NONE);
		l.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 1, 1));
		l.setText("Hostname");
		
		l = new Label(grpSrvCfg, SWT.NONE);
		l.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 1, 1));
		l.setText("Port");
		
		l = new Label(grpSrvCfg, SWT.NONE);
		l.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 1, 1));
		l.setText("Timeout");
		
		l = new Label(grpSrvCfg, SWT.NONE);
		l.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 1, 1));
		l.setText("IP Address");
		
		l = new Label(grpSrvCfg, SWT.NONE);
		l.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 1, 1));
		l.setText("Delete");
		
		Label l2 = new Label(grpSrvCfg, SWT.HORIZONTAL | SWT.SEPARATOR);
		l2.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 5, 1));
		
		// The lists are recreated on each call, so rows from an earlier build are not carried into
		// this one.
		txtServerHostnameList = new ArrayList<Text>();
		txtServerPortList = new ArrayList<Text>();
		txtServerTimeoutList = new ArrayList<Text>();
		txtServerKeyList = new ArrayList<Text>();
		btDeleteList = new ArrayList<Button>();
		
		//server configuration entries
		//filling entries
		// Each row's OIDs end in its table index, taken from the indices present in data.
		for (int i : getRowIndices(data, ".1.3.6.1.4.1.3181.16.5.3.7.4.1.2.")) {
			insertEntry(grpSrvCfg, i, data, false);
		}
		
		//add button
		Button btAddEntry = new Button(contentComposite, SWT.PUSH);
		btAddEntry.setText("Add Entry");
		btAddEntry.setLayoutData(new GridData(GridData.END, SWT.BEGINNING, true, false));
		btAddEntry.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The next index is the highest shown row index plus one. For example, with rows 1,
				// 2 and 4 shown the new row gets index 5.
				addEntry(grpSrvCfg, getNextRowIndex(btDeleteList), data);
			}
		});
	
	}

	/**
	 * Adds one table row for index i: each text's OID is its column prefix plus i, so i = 3 gives
	 * the hostname OID .1.3.6.1.4.1.3181.16.5.3.7.4.1.2.3, and the text shows the map's value
	 * under that OID or stays empty. createNew marks a row just created by addEntry.
	 */
	private void insertEntry(Group grp, int i, HashMap<String, String> data, boolean createNew) {
		GridData gd = new GridData();
		gd.widthHint = 150;
		Text txtServerHostname = new Text(grp, SWT.BORDER);
		txtServerHostname.setLayoutData(gd);
		txtServerHostname.setData("oid", ".1.3.6.1.4.1.3181.16.5.3.7.4.1.2." + i);
		txtServerHostname.setText(data.getOrDefault(txtServerHostname.getData("oid"), ""));
		// Hostname and port are editable only for new rows or when the row's ...4.1.6 value is
		// present and not "1". A missing value defaults to "1", so such rows are read-only, and
		// because applyAction skips disabled fields, these two are sent only for editable rows.
		txtServerHostname.setEnabled(createNew || !data.getOrDefault(".1.3.6.1.4.1.3181.16.5.3.7.4.1.6." + i, "1").equals("1"));
		txtServerHostnameList.add(txtServerHostname);

		gd = new GridData();
		gd.widthHint = 30;
		Text txtServerPort = new Text(grp, SWT.BORDER);
		txtServerPort.setLayoutData(gd);
		txtServerPort.setData("oid", ".1.3.6.1.4.1.3181.16.5.3.7.4.1.3." + i);
		txtServerPort.setText(data.getOrDefault(txtServerPort.getData("oid"), ""));
		txtServerPort.setEnabled(createNew || !data.getOrDefault(".1.3.6.1.4.1.3181.16.5.3.7.4.1.6." + i, "1").equals("1"));
		txtServerPortList.add(txtServerPort);
		
		gd = new GridData();
		gd.widthHint = 30;
		Text txtServerTimeout = new Text(grp, SWT.BORDER);
		txtServerTimeout.setLayoutData(gd);
		txtServerTimeout.setData("oid", ".1.3.6.1.4.1.3181.16.5.3.7.4.1.4." + i);
		txtServerTimeout.setText(data.getOrDefault(txtServerTimeout.getData("oid"), ""));
		// Timeout and key stay enabled for every row, so applyAction always sends them for the
		// rows it includes.
		txtServerTimeoutList.add(txtServerTimeout);
		
		gd = new GridData();
		gd.widthHint = 70;
		Text txtServerKey = new Text(grp, SWT.BORDER);
		txtServerKey.setLayoutData(gd);
		txtServerKey.setData("oid", ".1.3.6.1.4.1.3181.16.5.3.7.4.1.5." + i);
		txtServerKey.setText(data.getOrDefault(txtServerKey.getData("oid"), ""));
		txtServerKeyList.add(txtServerKey);
		
		Button btDelete = new Button(grp, SWT.PUSH);
		btDelete.setText("Delete");
		btDelete.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
		btDelete.setData("oid", ".1.3.6.1.4.1.3181.16.5.3.7.4.1.6." + i);
		// val records the row's ...4.1.6 value for applyAction: "5" for a new row, otherwise the
		// device value, defaulting to "1". Any value other than "1" makes applyAction add an "i1"
		// set for this OID.
		btDelete.setData("val", createNew ? "5" : data.getOrDefault(btDelete.getData("oid"), "1"));
		btDelete.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Disabled at once so a second click cannot start another request while this one
				// runs; it is enabled again only on failure, since on success the rebuild disposes
				// it.
				btDelete.setEnabled(false);
				// A one-entry map that shadows the window's data; it holds only the "i6" set for
				// this row's ...4.1.6 OID.
				HashMap<String, String> data = new HashMap<String, String>();
				data.put(btDelete.getData("oid").toString(), "i6");
				
				new Thread(new Runnable() {

					@Override
					public void run() {
						DeviceGetSetDataSNMP snmp_op = new DeviceGetSetDataSNMP(device);
						// The set runs off the UI thread so the window stays responsive; testFin
						// is captured for the UI update below.
						boolean testFin = snmp_op.setSELVEVIODeviceData(data, device.getSnmpVersionNo());
						if (testFin) {
							try {
								// On success the code waits one second and then polls the table
								// subtree. A failure there is only logged, and the UI is still
								// updated as a success because testFin is unchanged.
								Thread.sleep(1000);
								snmp_op.pollSnmpTableData("1.3.6.1.4.1.3181.16.5.3.7.4");
							} catch (Exception e) {
								NmpLogManager.getLogManager().debugLog(e);
							}
						}
						
						// The UI update is skipped if the display has been disposed, for example
						// when the application closed while the request ran.
						if (!GuiDisplay.getDisplayInstance().isDisposed()) {
							GuiDisplay.getDisplayInstance().syncExec(new Runnable() {

								@Override
								public void run() {
									if (testFin) {
										MsgBox.displayBox(grp.getShell(), 2, "TACACS Configuration", "TACACS configuration entry deleted!");
										EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED, ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt37") + " " + ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt40") + " [TACACS configuration entry deleted]", false);
										
										// Every row is disposed, not only the deleted one, and the
										// lists are cleared; rows are then rebuilt from the
										// device's current SNMP map so the shown indices match
										// what the device now reports.
										for (int i = 0; i < txtServerHostnameList.size(); i++) {
											txtServerHostnameList.get(i).dispose();
											txtServerPortList.get(i).dispose();
											txtServerTimeoutList.get(i).dispose();
											txtServerKeyList.get(i).dispose();
											btDeleteList.get(i).dispose();
										}
										grp.pack();
										grp.layout();
										txtServerHostnameList.clear();
										txtServerPortList.clear();
										txtServerTimeoutList.clear();
										txtServerKeyList.clear();
										btDeleteList.clear();
										
										contentComposite.layout();
										contentComposite.pack();
										
										// create entries
										for (int i : getRowIndices(device.getDeviceHashMapDataSNMP(), ".1.3.6.1.4.1.3181.16.5.3.7.4.1.2.")) {
											insertEntry(grp, i, device.getDeviceHashMapDataSNMP(), false);
										}
										
										contentComposite.layout();
										contentComposite.pack();
									} else {
										MsgBox.displayBox(grp.getShell(), 1, "TACACS Configuration", "TACACS configuration entry not deleted!");
										EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt37") + " " + ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt41") + " [TACACS configuration entry not deleted!]", false);
										// Re-enabled so the user can retry the delete.
										btDelete.setEnabled(true);
									}
								}
							});
						}
					}
				}).start();
			}
		});
		btDeleteList.add(btDelete);
	}
	
	/**
	 * Sends "i5" for the ...4.1.6 OID of row index i on a background thread, and only after the
	 * set succeeds adds the row through insertEntry with createNew true, so its hostname and port
	 * are editable. The row's texts come from data, the map read when the window was built, so
	 * they are empty unless it already held values for index i.
	 */
	private void addEntry(Group grp, int i, HashMap<String, String> data) {
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				DeviceGetSetDataSNMP sender = new DeviceGetSetDataSNMP(device);
				HashMap<String, String> createRow = new HashMap<String, String>();
				createRow.put(".1.3.6.1.4.1.3181.16.5.3.7.4.1.6." + i, "i5");
				boolean test = sender.setSELVEVIODeviceData(createRow, device.getSnmpVersionNo());
				
				// syncExec runs the widget work on the UI thread, since SWT widgets may only be
				// touched there.
				contentComposite.getDisplay().syncExec(new Runnable() {

					@Override
					public void run() {
						if (test) {
							insertEntry(grp, i, data, true);
							grp.layout();
							grp.pack();
							contentComposite.layout();
							contentComposite.pack();
							MsgBox.displayBox(contentComposite.getShell(), 2, contentComposite.getShell().getText(), "Entry created.");
						} else {
							MsgBox.displayBox(contentComposite.getShell(), 1, contentComposite.getShell().getText(), "Entry not created.");
						}
					}
				});
			}
		});
		t.start();
	}

	/**
	 * Send SNMP set data for the TACACS configuration to the device.
	 */
	@Override
	public void applyAction() {
		// Each value carries a one-letter prefix: "i" for the numeric fields and "s" for the key
		// and hostname texts. The text is appended as typed, so an empty timeout field yields just
		// "i".
		HashMap<String, String> data1 = new HashMap<String, String>();
		data1.put(txtTimeout.getData("oid").toString(), "i" + txtTimeout.getText());
		data1.put(txtDeadtime.getData("oid").toString(), "i" + txtDeadtime.getText());
		data1.put(txtKey.getData("oid").toString(), "s" + txtKey.getText());
		
		// Rows whose delete button reports selected are left out. For the other rows only enabled
		// fields are sent, so the hostname and port of read-only rows are never written.
		for (int i = 0; i < txtServerHostnameList.size(); i++) {
			if (!btDeleteList.get(i).getSelection()) {
				Text txtServerHostname = txtServerHostnameList.get(i);
				if (txtServerHostname.isEnabled()) {
					data1.put(txtServerHostname.getData("oid").toString(), "s" + txtServerHostname.getText());
				}
				Text txtServerPort = txtServerPortList.get(i);
				if (txtServerPort.isEnabled()) {
					data1.put(txtServerPort.getData("oid").toString(), "i" + txtServerPort.getText());
				}
				Text txtServerTimeout = txtServerTimeoutList.get(i);
				if (txtServerTimeout.isEnabled()) {
					data1.put(txtServerTimeout.getData("oid").toString(), "i" + txtServerTimeout.getText());
				}
				Text txtServerKey = txtServerKeyList.get(i);
				if (txtServerKey.isEnabled()) {
					data1.put(txtServerKey.getData("oid").toString(), "s" + txtServerKey.getText());
				}
			}
		}
				
		// data2 holds one "i1" entry per row whose stored val is not "1", such as rows created in
		// this window (val "5"); rows whose device value was "1" or absent add nothing. For
		// example, one new row at index 5 gives {...4.1.6.5 -> "i1"}.
		HashMap<String, String> data2 = new HashMap<String, String>();
		for (Button btDelete: btDeleteList) {
			String val = btDelete.getData("val").toString();
			if(!val.equals("1")) {
				data2.put(btDelete.getData("oid").toString(), "i1");
			}
		}
		
		// Both maps go to sendSnmpSetRequest together with the server table's root OID, the same
		// subtree the delete handler polls.
		sendSnmpSetRequest(new String[] {"1.3.6.1.4.1.3181.16.5.3.7.4"}, data1, data2);
	}
}
