/*
 * Builds an SNMP-backed editor for a switch's static IP source guard table, with one grid row per
 * entry: a port choice, an IP text, a MAC text and a delete button. Rows are read from the
 * device's cached SNMP map, and each widget stores its own column OID with the row index appended,
 * so later writes need no lookup. Creating and deleting rows send row-status sets from background
 * threads, then update widgets on the UI thread through syncExec. applyAction collects values from
 * editable widgets, plus a second map that sets each not-yet-active row to status 1, and hands
 * both to sendSnmpSetRequest.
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

public class MS400834M_SecurityIPSourceGuardStaticTable extends
		MS400834M_ConfigurationWindow {

	public MS400834M_SecurityIPSourceGuardStaticTable(DeviceObject device,
			String title) {
		super(device, title);
	}

	/**
	 * These four lists run in parallel: position k in each holds a widget of the same row.
	 */
	private ArrayList<Combo> cbPortList = null;
	/**
	 * Like the other lists, it stays null until createWindowContent runs. insertEntry appends one
	 * element to each list per row, and the delete handler disposes, clears and refills all four
	 * together so their indices stay aligned.
	 */
	private ArrayList<Text> txtIpAddressList = null;
	private ArrayList<Text> txtMacAddressList = null;
	private ArrayList<Button> btDeleteList = null;

	@Override
	public void createWindowContent() {

		// This map is captured once and reused by the Add Entry listener, so rows added later take
		// their initial values from this snapshot, not from a later poll.
		final HashMap<String, String> data = device.getDeviceHashMapDataSNMP();

		contentComposite.setLayout(new GridLayout(1, false));
		// Four columns match the four widgets insertEntry creates per row, so each row's widgets
		// line up under the header labels and the next row wraps onto a new grid line.
		GridLayout gl = new GridLayout(4, false);
		gl.horizontalSpacing = 15;
		final Group grp = new Group(contentComposite, SWT.NONE);
		grp.setText("Static IP Source Guard Table");
		grp.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		grp.setLayout(gl);

		Label l = new Label(grp, SWT.NONE);
		l.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 1, 1));
		l.setText("Port");

		l = new Label(grp, SWT.NONE);
		l.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 1, 1));
		l.setText("IP Address");

		l = new Label(grp, SWT.NONE);
		l.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 1, 1));
		l.setText("MAC Address (format: xx xx xx xx xx xx)");

		l = new Label(grp, SWT.NONE);
		l.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 1, 1));
		l.setText("Delete");

		// Spanning all four columns makes the separator fill one grid row by itself, so the first
		// entry row starts aligned under the headers.
		Label lSeperator = new Label(grp, SWT.SEPARATOR | SWT.HORIZONTAL);
		lSeperator.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false,
				4, 1));

		cbPortList = new ArrayList<Combo>();
		txtIpAddressList = new ArrayList<Text>();
		txtMacAddressList = new ArrayList<Text>();
		btDeleteList = new ArrayList<Button>();

		// Each returned index becomes the last OID component of that row's four widgets.
		for (int i : getRowIndices(data, ".1.3.6.1.4.1.3181.16.5.3.1.3.1.2.")) {
			insertEntry(grp, i, data, false);
		}

		Button btAddEntry = new Button(contentComposite, SWT.PUSH);
		btAddEntry.setText("Add Entry");
		btAddEntry.setLayoutData(new GridData(GridData.END, SWT.BEGINNING, true,
				false));
		btAddEntry.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The new row index is one past the highest row index shown. For example, with
				// rows 1, 3 and 4 shown the next row is index 5.
				addEntry(grp, getNextRowIndex(btDeleteList), data);
			}
		});

	}

	private void insertEntry(final Group grp, final int i,
			final HashMap<String, String> data, final boolean createNew) {
		Combo cbPort = new Combo(grp, SWT.READ_ONLY);
		cbPort.setData("oid",
				new StringBuilder(".1.3.6.1.4.1.3181.16.5.3.1.3.1.2").append(".")
						.append(i).toString());
		// A widget is editable only for a new row or when the row's stored status is not "1". For
		// example, status "1" disables it, status "5" enables it, and a missing status key
		// defaults to "1" and so disables it.
		cbPort.setEnabled(createNew
				|| !(data
						.getOrDefault(
								new StringBuilder(
										".1.3.6.1.4.1.3181.16.5.3.1.3.1.5")
										.append(".").append(i).toString(), "1")
						.equals("1")));
		// Item k holds the text of port k+1, so selection index equals port minus one; applyAction
		// reverses this by adding 1.
		for (int port = 1; port <= 28; port++) {
			cbPort.add(new StringBuilder().append(port).toString());
		}
		// A stored "7" selects index 6. A missing key defaults to "1" and selects index 0.
		// Non-numeric text throws NumberFormatException and also falls back to index 0, which is
		// port 1.
		try {
			int portNo = Integer.parseInt(data.getOrDefault(
					cbPort.getData("oid"), "1"));
			cbPort.select(portNo - 1);
		} catch (Exception e1) {
			cbPort.select(0);
		}
		cbPortList.add(cbPort);

		GridData gd = new GridData();
		gd.widthHint = 150;
		Text txtIpAddress = new Text(grp, SWT.BORDER);
		txtIpAddress.setLayoutData(gd);
		txtIpAddress.setData("oid",
				new StringBuilder(".1.3.6.1.4.1.3181.16.5.3.1.3.1.3").append(
						".").append(i).toString());
		// Empty when the device map has no value for this row.
		txtIpAddress.setText(data.getOrDefault(
				txtIpAddress.getData("oid"), ""));
		txtIpAddress.setEnabled(createNew
				|| !(data
						.getOrDefault(
								new StringBuilder(
										".1.3.6.1.4.1.3181.16.5.3.1.3.1.5")
										.append(".").append(i).toString(), "1")
						.equals("1")));
		txtIpAddressList.add(txtIpAddress);

		gd = new GridData();
		gd.widthHint = 150;
		Text txtMacAddress = new Text(grp, SWT.BORDER);
		txtMacAddress.setLayoutData(gd);
		txtMacAddress.setData("oid",
				new StringBuilder(".1.3.6.1.4.1.3181.16.5.3.1.3.1.4").append(
						".").append(i).toString());
		txtMacAddress.setText(data.getOrDefault(
				txtMacAddress.getData("oid"), ""));
		txtMacAddress.setEnabled(createNew
				|| !(data
						.getOrDefault(
								new StringBuilder(
										".1.3.6.1.4.1.3181.16.5.3.1.3.1.5")
										.append(".").append(i).toString(), "1")
						.equals("1")));
		txtMacAddressList.add(txtMacAddress);

		final Button btDelete = new Button(grp, SWT.PUSH);
		btDelete.setText("Delete");
		btDelete
				.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));

		btDelete.setData("oid",
				new StringBuilder(".1.3.6.1.4.1.3181.16.5.3.1.3.1.5").append(
						".").append(i).toString());
		// Records the row status the row had when built: "5" for a row just created by addEntry,
		// otherwise the stored status defaulting to "1". applyAction reads it to decide which rows
		// to activate, and it is not updated afterwards.
		btDelete.setData("val", createNew ? "5" : data.getOrDefault(
				btDelete.getData("oid"), "1"));
		btDelete.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Disabling first stops repeated clicks from sending more deletes while the thread
				// runs. It is re-enabled only on failure, because on success the button is
				// disposed.
				btDelete.setEnabled(false);

				// row status 6 removes the entry
				HashMap<String, String> data = new HashMap<String, String>();
				// The map holds only this row's status OID, so no other row is written. It shadows
				// the outer data parameter.
				data.put(btDelete.getData("oid").toString(), "i6");

				// The SNMP set and poll run off the UI thread, and all widget access happens
				// inside the syncExec below.
				new Thread(new Runnable() {
					@Override
					public void run() {
						DeviceGetSetDataSNMP snmp_op = new DeviceGetSetDataSNMP(
								device);
						boolean test = snmp_op.setSELVEVIODeviceData(data,
								device.getSnmpVersionNo());

						if (test) {
							try {
								// After a successful set, the thread pauses one second and then
								// re-polls the table. The rebuild below reads
								// device.getDeviceHashMapDataSNMP() rather than the original
								// snapshot. An exception here is only logged, and the delete still
								// counts as a success.
								Thread.sleep(1000);
								snmp_op.pollSnmpTableData("1.3.6.1.4.1.3181.16.5.3.1.3");
							} catch (Exception e) {
								NmpLogManager.getLogManager().debugLog(e);
							}
						}

						final boolean testFin = test;

						// If the display is already disposed, no message is shown and no widgets
						// are touched.
						if (!GuiDisplay.getDisplayInstance().isDisposed()) {
							GuiDisplay.getDisplayInstance().syncExec(
									new Runnable() {
										@Override
										public void run() {
											if (testFin) {
												MsgBox
														.displayBox(
																grp.getShell(),
																SWT.ICON_INFORMATION,
																"IP Source Guard",
																"IP Source Guard configuration entry deleted!");
												EventManager
														.getEventManager()
														.deviceEvent(
																device,
																EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED,
																ApplicationLogic
																		.getApplicationLogicInstance().bundle
																		.getString("msg.txt37")
																		+ " "
																		+ ApplicationLogic
																				.getApplicationLogicInstance().bundle
																				.getString("msg.txt40")
																		+ " [IP Source Guard configuration entry deleted!]",
																false);
												// Every row is disposed and rebuilt, not only the
												// deleted one, because the remaining rows may now
												// have different values.
												for (int i = 0; i < cbPortList
														.size(); i++) {
													cbPortList.get(i).dispose();
													txtIpAddressList.get(i)
															.dispose();
													txtMacAddressList.get(i)
															.dispose();
													btDeleteList.get(i)
															.dispose();
												}
												grp.pack();
												grp.layout();
												// Clearing after disposal lets the re-insert loop
												// append fresh rows starting at list index 0, in
												// step with the new grid.
												cbPortList.clear();
												txtIpAddressList.clear();
												txtMacAddressList.clear();
												btDeleteList.clear();
												contentComposite.layout();
												contentComposite.pack();

												for (int i : getRowIndices(
														device.getDeviceHashMapDataSNMP(),
														".1.3.6.1.4.1.3181.16.5.3.1.3.1.2.")) {
													insertEntry(
															grp,
															i,
															device.getDeviceHashMapDataSNMP(),
															false);
												}

												contentComposite.layout();
												contentComposite.pack();
											} else {
												MsgBox
														.displayBox(
																grp.getShell(),
																SWT.ICON_ERROR,
																"IP Source Guard",
																"IP Source Guard configuration entry not deleted!");
												EventManager
														.getEventManager()
														.deviceEvent(
																device,
																EventsConfig.TYPE_DEVICE_CONFIG_ERROR,
																ApplicationLogic
																		.getApplicationLogicInstance().bundle
																		.getString("msg.txt37")
																		+ " "
																		+ ApplicationLogic
																				.getApplicationLogicInstance().bundle
																				.getString("msg.txt41")
																		+ " [IP Source Guard configuration entry not deleted!]",
																false);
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
	 * Sends status 5 for row i from a background thread. Only when that set succeeds does it add
	 * an editable row (createNew true) on the UI thread and resize the group, composite and shell.
	 * The new row's values go to the device only when applyAction runs.
	 */
	private void addEntry(final Group grp, final int i,
			final HashMap<String, String> data) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				DeviceGetSetDataSNMP sender = new DeviceGetSetDataSNMP(device);
				// row status 5 creates the entry, still inactive
				HashMap<String, String> createRow = new HashMap<String, String>();
				createRow
						.put(new StringBuilder(".1.3.6.1.4.1.3181.16.5.3.1.3.1.5")
								.append(".").append(i).toString(), "i5");
				final boolean test = sender.setSELVEVIODeviceData(createRow,
						device.getSnmpVersionNo());
				contentComposite.getDisplay().syncExec(new Runnable() {
					@Override
					public void run() {
						if (test) {
							// Because createNew is true, the row's widgets are enabled and its
							// Delete value is "5". Its fields come from the captured snapshot and
							// stay blank for keys that snapshot lacks.
							insertEntry(grp, i, data, true);
							grp.layout();
							grp.pack();
							contentComposite.layout();
							contentComposite.pack();

							// Packing the shell as well lets the window grow to fit the added row.
							contentComposite.getShell().layout();
							contentComposite.getShell().pack();

							MsgBox.displayBox(contentComposite.getShell(),
									SWT.ICON_INFORMATION, contentComposite.getShell().getText(), "Entry created.");
						} else {
							MsgBox.displayBox(contentComposite.getShell(),
									SWT.ICON_ERROR, contentComposite.getShell().getText(), "Entry not created.");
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
		for (int i = 0; i < cbPortList.size(); i++) {
			if (!btDeleteList.get(i).getSelection()) {
				Combo cbPort = cbPortList.get(i);
				if (cbPort.isEnabled())
					data1.put(cbPort.getData("oid").toString(), "i"
							+ (cbPort.getSelectionIndex() + 1));
				Text txtIpAddress = txtIpAddressList.get(i);
				if (txtIpAddress.isEnabled())
					data1.put(txtIpAddress.getData("oid").toString(), "s"
							+ txtIpAddress.getText());
				Text txtMacAddress = txtMacAddressList.get(i);
				if (txtMacAddress.isEnabled())
					data1.put(txtMacAddress.getData("oid").toString(), "s"
							+ txtMacAddress.getText());
			}
		}

		// entries not yet active are switched to row status 1 afterwards
		HashMap<String, String> data2 = new HashMap<String, String>();
		// A row built with val "5", or with a stored status such as "2", gets "i1" at its status
		// OID, while rows holding "1" are left out. Each applyAction sends this again for the same
		// rows, since val is never refreshed here.
		for (Button btDelete : btDeleteList) {
			String val = btDelete.getData("val").toString();
			if (!val.equals("1")) {
				data2.put(btDelete.getData("oid").toString(), "i1");
			}
		}

		// The table root OID is written without a leading dot, unlike the per-column OIDs stored
		// in the widgets.
		sendSnmpSetRequest(new String[] { "1.3.6.1.4.1.3181.16.5.3.1.3" },
				data1, data2);
	}

}
