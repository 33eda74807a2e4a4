/*
 * Shows the voice VLAN OUI table of a switch as an editable grid and writes changes back over
 * SNMP. createWindowContent builds one row per row index found in the device data. insertEntry
 * makes each row from an OUI text, a description text and a Delete button, and stores the row's
 * OID on each widget. Add Entry and Delete act at once: each sends one row-status set on a worker
 * thread, then updates the grid on the UI thread. applyAction later reads the three parallel
 * widget lists, which must stay the same length and in the same row order, to build the value and
 * row-status sets.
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

public class MS400834M_VlanVoiceOUITable extends MS400834M_ConfigurationWindow {

	public MS400834M_VlanVoiceOUITable(DeviceObject device, String name) {
		super(device, name);
	}

	/**
	 * Parallel lists: position n in each holds the widgets of the same table row, because
	 * insertEntry appends to all three once per call and the delete refresh clears all three
	 * together.
	 */
	private ArrayList<Text> txtTelephonyOuiList = null;
	private ArrayList<Text> txtDescriptionList = null;
	private ArrayList<Button> btDeleteList = null;

	@Override
	public void createWindowContent() {
		// Snapshot of the device data taken when the window is built. The Add Entry listener
		// passes this same map on to insertEntry, so a new row's text fields are filled from it,
		// or left empty when its OIDs are absent.
		HashMap<String, String> data = device.getDeviceHashMapDataSNMP();

		final Group grpVoiceVLANOUITable;
		Label l;

		contentComposite.setLayout(new GridLayout(1,false));

		// Three columns match the three widgets insertEntry adds per row, so each row's widgets
		// wrap onto one grid line. The header labels and the three-column separator fill the first
		// two lines.
		GridLayout gl = new GridLayout(3,false);
		gl.horizontalSpacing = 15;
		grpVoiceVLANOUITable = new Group(contentComposite, SWT.NONE);
		grpVoiceVLANOUITable.setText("Voice VLAN OUI Table");
		grpVoiceVLANOUITable.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		grpVoiceVLANOUITable.setLayout(gl);

		l = new Label(grpVoiceVLANOUITable, SWT.NONE);
		l.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 1, 1));
		l.setText("Telephony OUI (xx:xx:xx)");
		l = new Label(grpVoiceVLANOUITable, SWT.NONE);
		l.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 1, 1));
		l.setText("Description");
		l = new Label(grpVoiceVLANOUITable, SWT.NONE);
		l.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 1, 1));
		l.setText("Delete");

		l = new Label(grpVoiceVLANOUITable, SWT.HORIZONTAL | SWT.SEPARATOR);
		l.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 3, 1));

		txtTelephonyOuiList = new ArrayList<Text>();
		txtDescriptionList = new ArrayList<Text>();
		btDeleteList = new ArrayList<Button>();
		// Rows are built from the row indices present in the device data, because each row index is
		// appended to the column OIDs in insertEntry.
		for (int i : getRowIndices(data, ".1.3.6.1.4.1.3181.16.5.1.10.6.3.1.1.2.")) {
			insertEntry(grpVoiceVLANOUITable, i, data, false);
		}

		// The button sits in contentComposite rather than in the group, so it stays below the
		// table as rows are added or removed.
		Button btAddEntry = new Button(contentComposite, SWT.PUSH);
		btAddEntry.setText("Add Entry");
		btAddEntry.setLayoutData(new GridData(GridData.END, SWT.BEGINNING, true, false));
		btAddEntry.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The new row takes the index after the highest row index shown. Each row adds
				// exactly one button, which holds the row index in its OID.
				addEntry(grpVoiceVLANOUITable, getNextRowIndex(btDeleteList), data);
			}
		});
	}

	/**
	 * Adds one row for row index i, building each widget's OID from a column base plus the index;
	 * for i = 4 the OUI, description and status OIDs end in .1.1.2.4, .1.1.3.4 and .1.1.4.4.
	 * createNew marks a row just created on the device, and it changes only the status value kept
	 * on the Delete button.
	 */
	private void insertEntry(final Group grp, final int i, HashMap<String, String> data, boolean createNew) {
		GridData gd = new GridData();
		gd.widthHint = 150;
		Text txtTelephonyOui = new Text(grp, SWT.BORDER);
		txtTelephonyOui.setLayoutData(gd);
		txtTelephonyOui.setData("oid", new StringBuilder(".1.3.6.1.4.1.3181.16.5.1.10.6.3.1.1.2.").append(i).toString());
		// getOrDefault gives an empty field when the device data has no value for this OID, as for
		// a row just added.
		txtTelephonyOui.setText(data.getOrDefault(txtTelephonyOui.getData("oid"), ""));
		txtTelephonyOuiList.add(txtTelephonyOui);

		gd = new GridData();
		gd.widthHint = 150;
		Text txtDescription = new Text(grp, SWT.BORDER);
		txtDescription.setLayoutData(gd);
		txtDescription.setData("oid", new StringBuilder(".1.3.6.1.4.1.3181.16.5.1.10.6.3.1.1.3.").append(i).toString());
		txtDescription.setText(data.getOrDefault(txtDescription.getData("oid"), ""));
		txtDescriptionList.add(txtDescription);

		final Button btDelete = new Button(grp, SWT.PUSH);
		btDelete.setText("Delete");
		btDelete.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
		btDelete.setData("oid", new StringBuilder(".1.3.6.1.4.1.3181.16.5.1.10.6.3.1.1.4.").append(i).toString());
		// val keeps the row's status in the form applyAction compares: "5" for a new row, else the
		// device's status value, or "1" when the data holds none.
		btDelete.setData("val", createNew ? "5" : data.getOrDefault(btDelete.getData("oid"), "1"));
		btDelete.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Disabled so a second click cannot send another request while this one runs. It
				// is enabled again only on failure, because success disposes it.
				btDelete.setEnabled(false);
				// A separate one-entry map holding only this row's status OID, set to "i6"; it
				// shadows the window's data map inside the listener.
				final HashMap<String, String> data = new HashMap<String, String>();
				data.put(btDelete.getData("oid").toString(), "i6");
				// The SNMP calls run on a worker thread, and the UI is only touched inside the
				// syncExec below.
				new Thread(new Runnable() {
					@Override
					public void run() {
						boolean test;
						DeviceGetSetDataSNMP snmp_op = new DeviceGetSetDataSNMP(device);
						test = snmp_op.setSELVEVIODeviceData(data, device.getSnmpVersionNo());
						if (test) {
							try {
								// After a successful set the thread waits one second and re-polls
								// the table subtree before the rebuild reads the device data. An
								// exception here is only logged, and the success branch still
								// runs.
								Thread.sleep(1000);
								snmp_op.pollSnmpTableData("1.3.6.1.4.1.3181.16.5.1.10.6.3.1");
							} catch (Exception e) {
								NmpLogManager.getLogManager().debugLog(e);
							}
						}
						final boolean testFin = test;
						// No UI update happens when the display is already disposed.
						if (!GuiDisplay.getDisplayInstance().isDisposed())
							GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
								@Override
								public void run() {
									if(testFin) {
										MsgBox.displayBox(grp.getShell(), SWT.ICON_INFORMATION, "VLAN Voice OUI", "VLAN Voice OUI configuration entry deleted!");
										EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED, new StringBuilder(ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt37")).append(" ").append(ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt40")).append(" [VLAN Voice OUI configuration entry deleted!]").toString(), false);
										// dispose and re-insert the entries
										for (int i = 0; i < txtTelephonyOuiList.size(); i++) {
											// Every row is disposed, not just the deleted one, and
											// then rebuilt from the device data, so the parallel
											// lists stay aligned with what the device now holds.
											txtTelephonyOuiList.get(i).dispose();
											txtDescriptionList.get(i).dispose();
											btDeleteList.get(i).dispose();
										}
										grp.pack();
										grp.layout();
										// The lists are cleared only after disposal so the loop
										// above can still reach each widget; leaving them filled
										// would let applyAction read disposed widgets.
										txtTelephonyOuiList.clear();
										txtDescriptionList.clear();
										btDeleteList.clear();
										contentComposite.layout();
										contentComposite.pack();
										// The row indices are read again after the poll, and rows are
										// filled from the freshly polled device data.
										for (int i : getRowIndices(device.getDeviceHashMapDataSNMP(), ".1.3.6.1.4.1.3181.16.5.1.10.6.3.1.1.2.")) {
											// createNew is false here, so each Delete button takes
											// its status from the polled data.
											insertEntry(grp, i, device.getDeviceHashMapDataSNMP(), false);
										}
										contentComposite.layout();
										contentComposite.pack();
									} else {
										MsgBox.displayBox(grp.getShell(), SWT.ICON_ERROR, "VLAN Voice OUI", "VLAN Voice OUI configuration entry not deleted!");
										EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, new StringBuilder(ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt37")).append(" ").append(ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt41")).append(" [VLAN Voice OUI configuration entry not deleted!]").toString(), false);
										// On failure the rows stay as they were and the button
										// becomes usable again for a retry.
										btDelete.setEnabled(true);
									}
								}
							});
					}
				}).start();
			}
		});
		// Appended last, after both text fields, so all three lists grow by one in the same order.
		btDeleteList.add(btDelete);
	}

	/**
	 * Creates row i on the device first by setting its status column to 5, and adds the grid row
	 * only when that set succeeds; for i = 3 the set is .1.1.4.3 = i5. The UI work runs through
	 * the composite's display with syncExec.
	 */
	private void addEntry(final Group grp, final int i, final HashMap<String, String> data) {
		final Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				DeviceGetSetDataSNMP sender = new DeviceGetSetDataSNMP(device);
				HashMap<String,String> createRow = new HashMap<String,String>();
				createRow.put(new StringBuilder(".1.3.6.1.4.1.3181.16.5.1.10.6.3.1.1.4.").append(i).toString(), "i5");
				final boolean test = sender.setSELVEVIODeviceData( createRow, device.getSnmpVersionNo() );
				contentComposite.getDisplay().syncExec( new Runnable() {
					public void run() {
						if (test ) {
							// createNew true stores "5" on the new Delete button, so the next
							// applyAction sends "i1" for this row's status.
							insertEntry(grp, i, data, true);
							grp.layout();
							grp.pack();
							contentComposite.layout();
							contentComposite.pack();
							// The shell is laid out and packed as well, so the window grows to fit
							// the new row.
							contentComposite.getShell().layout();
							contentComposite.getShell().pack();
							MsgBox.displayBox(contentComposite.getShell(), SWT.ICON_INFORMATION, contentComposite.getShell().getText(), "Entry created.");
						} else
							MsgBox.displayBox(contentComposite.getShell(), SWT.ICON_ERROR, contentComposite.getShell().getText(), "Entry not created.");
					}
				});
			}

		});
		t.start();
	}

	@Override
	public void applyAction() {
		/**
		 * fill the oui data to set in an HashMap
		 */
		HashMap<String, String> ouiData = new HashMap<String, String>();
		// Walks the parallel lists by position, so index i picks the OUI text, description text
		// and Delete button of one row.
		for (int i = 0; i < txtTelephonyOuiList.size(); i++) {
			if (btDeleteList.get(i).getSelection() == false) { // do not save the entry to be deleted 
				Text txtTelephonyOui = txtTelephonyOuiList.get(i);
				// Each value is sent keyed by its widget's OID with a leading letter before the
				// text, "x" for the OUI and "s" for the description, in the same form as the "i"
				// status values. A text T is sent as "x" + T.
				ouiData.put(txtTelephonyOui.getData("oid").toString(), (new StringBuilder("x")).append(txtTelephonyOui.getText()).toString());

				Text txtDescription = txtDescriptionList.get(i);
				ouiData.put(txtDescription.getData("oid").toString(), (new StringBuilder("s")).append(txtDescription.getText()).toString());
			}
		}
		// Status values go into their own map, with at most one entry per row, and are passed to
		// the set request separately from ouiData.
		HashMap<String, String> deleteData = new HashMap<String, String>();
		for (Button btDelete: btDeleteList) {
			// val was stored by insertEntry. An existing row reads "1" unless the device reported
			// another status, and a row added in this window reads "5".
			String val = btDelete.getData("val").toString();
			if (btDelete.getSelection()) // set state to deactive 
				deleteData.put(btDelete.getData("oid").toString(), "i6");
			else if (val.equals("1")) // don't touch the actual state 
				continue; 
			else // set state to activate (1 = active)
				deleteData.put(btDelete.getData("oid").toString(), "i1");
		}
		/**
		 *  set the oui data
		 */
		sendSnmpSetRequest(new String[] { "1.3.6.1.4.1.3181.16.5.1.10.6.1.1" }, ouiData, deleteData);
	}
}
