/*
 * Builds and runs a modal SWT dialog that shows and edits a device's NAT settings over SNMP: the
 * global NAT switch and timeouts, per-interface NAT/NAPT flags, static one-to-one entries, address
 * pool entries and static NAPT port mappings. Every initial value is read from the device's cached
 * OID-to-value map. Every change is written through DeviceGetSetDataSNMP, with each value carrying
 * a one-letter type tag ('i', 'a' or 's') in front of its text. A new table row is built by
 * setting its status column to 5, writing its columns and then setting it to 1; on failure the
 * status is set to 6 to destroy the row, and deleting a row is a single write of 6. After the
 * writes, the dialog updates the same OIDs in the cached map, and the method blocks in its own
 * event loop until the dialog closes.
 */
package com.selvevio.device.scalance.config;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.device.scalance.ScalanceHelper;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceGetSetDataSNMP;
import com.selvevio.eventManager.EventManager;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.gui.MsgBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.net.util.SubnetUtils;
import org.apache.commons.net.util.SubnetUtils.SubnetInfo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Holds no state. Each call to displayConfigWindow builds a fresh dialog, so the widgets and OID
 * strings captured by the listeners live only as long as that dialog.
 */
public class ScalanceNatConfig {

	/**
	 * Must be called on the SWT UI thread, because it creates widgets and runs a nested
	 * readAndDispatch loop. It returns only after the shell is disposed by Apply, Close or the
	 * window's close box. The device supplies both the cached values read here and the target of
	 * every write, and its map from getDeviceHashMapDataSNMP is read and changed in place.
	 */
	public void displayConfigWindow(Shell parentShell, DeviceObject device) {
		// The shared ApplicationLogic supplies the IPv4 validator and the resource bundle used for
		// event texts. It is final so that the anonymous listeners below can capture it.
		final ApplicationLogic appLogic = ApplicationLogic.getApplicationLogicInstance();
		// APPLICATION_MODAL blocks input to the application's other windows while this dialog is
		// open. The device address in the title is reused as the caption of several error boxes
		// through shell.getText().
		Shell shell = new Shell(parentShell, SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.TITLE | SWT.BORDER);
		shell.setText("Network Address Translation (NAT) Protocol" + " - " + device.getDeviceAddress());
		shell.setImage(parentShell.getImage());
		// Created here but attached to the shell only just before pack() at the end. Its single
		// column stacks the groups vertically in the order they are created.
		GridLayout gl_shell = new GridLayout(1, false);

		GridLayout gl_group;
		Group group;
		Label label;
		GridData gridData;
		
		//NAT
		gl_group = new GridLayout(2, false);
		// Two columns: each setting below adds a label and then its input, so every label/widget
		// pair fills one grid row.
		gl_group.horizontalSpacing = 10;
		group = new Group(shell, SWT.NONE);
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		group.setLayout(gl_group);
		group.setText("NAT");
		
		// The box starts ticked only when the cached value is exactly "1". A missing OID reads as
		// "-" and leaves it unticked, and Apply writes back "i1" or "i2".
		String snMspsNatv2EnabledStatusOid = ".1.3.6.1.4.1.4329.20.1.1.1.1.75.1.0";
		label = new Label(group, SWT.NONE);
		label.setText("NAT");
		Button snMspsNatv2EnabledStatusBt = new Button(group, SWT.CHECK);
		snMspsNatv2EnabledStatusBt.setSelection(device.getDeviceHashMapDataSNMP().getOrDefault(snMspsNatv2EnabledStatusOid, "-").equals("1"));
		// The OID is stored on the widget so that Apply can build its write map from the widgets
		// alone, through getData("OID").
		snMspsNatv2EnabledStatusBt.setData("OID", snMspsNatv2EnabledStatusOid);
		snMspsNatv2EnabledStatusBt.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 1, 1));
		
		String snMspsNatv2IdleTimeOutOid = ".1.3.6.1.4.1.4329.20.1.1.1.1.75.2.0";
		label = new Label(group, SWT.NONE);
		label.setText("Idle Timeout [s]");
		gridData = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 1, 1);
		gridData.widthHint = 70;
		Text snMspsNatv2IdleTimeOutTxt = new Text(group, SWT.BORDER);
		// When the OID is absent from the cache, the field is prefilled with 60, which is also the
		// lowest value Apply accepts for idle timeout.
		snMspsNatv2IdleTimeOutTxt.setText(device.getDeviceHashMapDataSNMP().getOrDefault(snMspsNatv2IdleTimeOutOid, "60"));
		snMspsNatv2IdleTimeOutTxt.setData("OID", snMspsNatv2IdleTimeOutOid);
		snMspsNatv2IdleTimeOutTxt.setLayoutData(gridData);
		
		String snMspsNatv2TcpTimeOutOid = ".1.3.6.1.4.1.4329.20.1.1.1.1.75.3.0";
		label = new Label(group, SWT.NONE);
		label.setText("TCP Timeout [s]");
		gridData = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 1, 1);
		gridData.widthHint = 70;
		Text snMspsNatv2TcpTimeOutTxt = new Text(group, SWT.BORDER);
		// A missing value prefills 300, the lower bound that Apply enforces for the TCP timeout.
		snMspsNatv2TcpTimeOutTxt.setText(device.getDeviceHashMapDataSNMP().getOrDefault(snMspsNatv2TcpTimeOutOid, "300"));
		snMspsNatv2TcpTimeOutTxt.setData("OID", snMspsNatv2TcpTimeOutOid);
		snMspsNatv2TcpTimeOutTxt.setLayoutData(gridData);
		
		String snMspsNatv2UdpTimeOutOid = ".1.3.6.1.4.1.4329.20.1.1.1.1.75.4.0";
		label = new Label(group, SWT.NONE);
		label.setText("UDP Timeout [s]");
		gridData = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 1, 1);
		gridData.widthHint = 70;
		Text snMspsNatv2UdpTimeOutTxt = new Text(group, SWT.BORDER);
		// A missing value prefills 30. Like the other timeouts, the text is sent as typed after
		// the "i" tag once Apply's range check passes.
		snMspsNatv2UdpTimeOutTxt.setText(device.getDeviceHashMapDataSNMP().getOrDefault(snMspsNatv2UdpTimeOutOid, "30"));
		snMspsNatv2UdpTimeOutTxt.setData("OID", snMspsNatv2UdpTimeOutOid);
		snMspsNatv2UdpTimeOutTxt.setLayoutData(gridData);
		
		//INTERFACE TABLE
		String snMspsIfIpInterfaceNameOid = ".1.3.6.1.4.1.4329.20.1.1.1.1.34.5.1.7.";

		// Five columns match the five header captions. Every interface row below must add exactly
		// five widgets (name label, three checkboxes, Set button), or all following cells shift.
		gl_group = new GridLayout(5, false);
		gl_group.horizontalSpacing = 10;
		group = new Group(shell, SWT.NONE);
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		group.setLayout(gl_group);
		group.setText("NAT" + " - " + "Interface Configuration");
		String[] columns = new String[] { "Interface", "Status", "NAT", "NAPT", "" };
		for (String column : columns) {
			label = new Label(group, SWT.NONE);
			label.setText(column);
		}
		// The separator spans all five columns, so it fills a whole row by itself between the
		// headers and the first interface.
		new Label(group, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, GridData.BEGINNING, true, false, 5, 1));

		String ifTypeOid = ".1.3.6.1.2.1.2.2.1.3.";
		String snMspsIfIpAddrOid = ".1.3.6.1.4.1.4329.20.1.1.1.1.34.5.1.2.";
		String snMspsIfIpSubnetMaskOid = ".1.3.6.1.4.1.4329.20.1.1.1.1.34.5.1.3.";
		String snMspsNatv2IfEntryStatusOid = ".1.3.6.1.4.1.4329.20.1.1.1.1.75.9.1.4.";
		String snMspsNatv2IfNatOid = ".1.3.6.1.4.1.4329.20.1.1.1.1.75.9.1.2.";
		String snMspsNatv2IfNaptOid = ".1.3.6.1.4.1.4329.20.1.1.1.1.75.9.1.3.";
		// Candidate interfaces are the integer indexes found under ifTypeOid. Each index is
		// appended to the name, address, mask and NAT column prefixes, so all those tables must
		// share the same indexing.
		ArrayList<Integer> idxs = ScalanceHelper.findTableIntIndexes(device, ifTypeOid);
		
		for (int idx : idxs) {
			final String snMspsIfMainTypeVal = device.getDeviceHashMapDataSNMP().getOrDefault(ifTypeOid + idx, "-");
			// Only interfaces whose cached type value is exactly "136" get a row. Other indexes,
			// and indexes with no cached type, add no widgets at all.
			if (snMspsIfMainTypeVal.equals("136")) {
				label = new Label(group, SWT.NONE);
				label.setText(device.getDeviceHashMapDataSNMP().getOrDefault(snMspsIfIpInterfaceNameOid + idx, "-"));

				Button snMspsNatv2IfEntryStatusBt = new Button(group, SWT.CHECK);
				// Status starts ticked only if this interface's NAT entry is cached with status
				// "1". A missing entry reads as unticked.
				snMspsNatv2IfEntryStatusBt.setSelection(device.getDeviceHashMapDataSNMP().containsKey(snMspsNatv2IfEntryStatusOid + idx)
						&& device.getDeviceHashMapDataSNMP().getOrDefault(snMspsNatv2IfEntryStatusOid + idx, "-").equals("1"));
				Button snMspsNatv2IfNatBt = new Button(group, SWT.CHECK);
				// NAT starts ticked when its OID is cached with any value other than "-1". The &&
				// ensures get() only runs for a key that is present.
				snMspsNatv2IfNatBt.setSelection(device.getDeviceHashMapDataSNMP().containsKey(snMspsNatv2IfNatOid + idx)
						&& !device.getDeviceHashMapDataSNMP().get(snMspsNatv2IfNatOid + idx).equals("-1"));
				// NAT and NAPT can be edited only while the row's Status box is ticked. The
				// listeners below keep that link when Status changes later.
				snMspsNatv2IfNatBt.setEnabled(snMspsNatv2IfEntryStatusBt.getSelection());
				Button snMspsNatv2IfNaptBt = new Button(group, SWT.CHECK);
				// NAPT starts ticked only for a cached value of exactly "1". An absent OID leaves
				// it unticked.
				snMspsNatv2IfNaptBt
						.setSelection(device.getDeviceHashMapDataSNMP().containsKey(snMspsNatv2IfNaptOid + idx)
								? device.getDeviceHashMapDataSNMP().getOrDefault(snMspsNatv2IfNaptOid + idx, "-").equals("1") : false);
				snMspsNatv2IfNaptBt.setEnabled(snMspsNatv2IfEntryStatusBt.getSelection());

				// Set pushes this one interface's three checkboxes to the device immediately. It
				// does not depend on the Apply button at the bottom of the dialog.
				Button setBt = new Button(group, SWT.PUSH);
				setBt.setText("Set");
				setBt.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// The Runnable is invoked with run() rather than start(), so its body
						// executes synchronously on the UI thread. That is what lets it read
						// checkbox state directly, and the dialog does not respond until all of
						// these SNMP writes return.
						new Thread(new Runnable() {
							@Override
							public void run() {
								// A ticked Status means create the row again from scratch. An
								// unticked Status means remove the row if the device has one.
								if (snMspsNatv2IfEntryStatusBt.getSelection()) {
									DeviceGetSetDataSNMP sender = new DeviceGetSetDataSNMP(device);
									HashMap<String, String> data = new HashMap<>();
									boolean test = true;
									data.clear();
									// Any existing row is destroyed first (6), so that
									// create-and-wait (5) starts from an empty row, and its result
									// decides whether 5 is attempted. Because put() reuses the
									// same key, the second call sends only the 5.
									data.put(snMspsNatv2IfEntryStatusOid + idx, "i6");
									test = sender.setSELVEVIODeviceData(data, device.getSnmpVersionNo());
									if (test) {
										data.put(snMspsNatv2IfEntryStatusOid + idx, "i5");
										test = sender.setSELVEVIODeviceData(data, device.getSnmpVersionNo());
									}
									// NAT and NAPT are sent as 1 when ticked and 2 when not, in an
									// order chosen by the boxes. With NAPT ticked, NAT goes first;
									// with both unticked, NAPT goes first; with only NAT ticked,
									// NAT goes first again. Example: both ticked sends NAT=i1 and
									// then NAPT=i1.
									if (test) {
										if (snMspsNatv2IfNaptBt.getSelection()) {
											data.clear();
											data.put(snMspsNatv2IfNatOid + idx, "i" + (snMspsNatv2IfNatBt.getSelection() ? "1" : "2"));
											test = sender.setSELVEVIODeviceData(data, device.getSnmpVersionNo());

											data.clear();
											data.put(snMspsNatv2IfNaptOid + idx, "i" + (snMspsNatv2IfNaptBt.getSelection() ? "1" : "2"));
											// test && short-circuits, so the NAPT write is skipped
											// once the NAT write has failed.
											test = test && sender.setSELVEVIODeviceData(data, device.getSnmpVersionNo());
										} else if (!snMspsNatv2IfNatBt.getSelection()) {
											data.clear();
											// Reached only with both flag boxes unticked; NAPT=2
											// is sent before NAT=2.
											data.put(snMspsNatv2IfNaptOid + idx, "i" + (snMspsNatv2IfNaptBt.getSelection() ? "1" : "2"));
											test = sender.setSELVEVIODeviceData(data, device.getSnmpVersionNo());

											data.clear();
											data.put(snMspsNatv2IfNatOid + idx, "i" + (snMspsNatv2IfNatBt.getSelection() ? "1" : "2"));
											test = test && sender.setSELVEVIODeviceData(data, device.getSnmpVersionNo());
										} else {
											data.clear();
											data.put(snMspsNatv2IfNatOid + idx, "i" + (snMspsNatv2IfNatBt.getSelection() ? "1" : "2"));
											test = sender.setSELVEVIODeviceData(data, device.getSnmpVersionNo());
											data.clear();
											data.put(snMspsNatv2IfNaptOid + idx, "i" + (snMspsNatv2IfNaptBt.getSelection() ? "1" : "2"));
											test = test && sender.setSELVEVIODeviceData(data, device.getSnmpVersionNo());
										}
									}

									// Activation (1) is attempted only when every earlier write
									// succeeded. The cache then records status "1" and each flag
									// as "1" or "2", matching what was sent, and testFin below
									// carries the activation result.
									if (test) {
										data.clear();
										data.put(snMspsNatv2IfEntryStatusOid + idx, "i1");
										test = sender.setSELVEVIODeviceData(data, device.getSnmpVersionNo());
										device.getDeviceHashMapDataSNMP().put(snMspsNatv2IfEntryStatusOid + idx, "1");
										device.getDeviceHashMapDataSNMP().put(snMspsNatv2IfNatOid + idx, snMspsNatv2IfNatBt.getSelection() ? "1" : "2");
										device.getDeviceHashMapDataSNMP().put(snMspsNatv2IfNaptOid + idx, snMspsNatv2IfNaptBt.getSelection() ? "1" : "2");
									} else {
										// On any earlier failure the partly built row is destroyed
										// again. The result of this cleanup write is ignored and
										// test stays false, so an error is reported.
										data.clear();
										data.put(snMspsNatv2IfEntryStatusOid + idx, "i6");
										sender.setSELVEVIODeviceData(data, device.getSnmpVersionNo());
									}

									// A final copy is needed so the inner Runnable can capture it.
									// syncExec is skipped once the display is disposed, so no
									// event or message is produced during shutdown.
									final boolean testFin = test;
									if (!GuiDisplay.getDisplayInstance().isDisposed()) {
										GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
											public void run() {
												if (testFin) {
													// Success and failure are both logged as device
													// events; only a failure also shows a modal error
													// box.
													EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED,
															appLogic.bundle.getString("msg.txt37")
																	+ " "
																	+ appLogic.bundle.getString("msg.txt40")
																	+ " [NAT Interface]",
															false);
												} else {
													EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR,
															appLogic.bundle.getString("msg.txt37")
																	+ " "
																	+ appLogic.bundle.getString("msg.txt41")
																	+ " [NAT Interface]",
															false);
													MsgBox.displayBox(GuiDisplay.getDisplayInstance().getActiveShell(), SWT.ICON_ERROR | SWT.OK, "NAT" + device.getDeviceAddress(), "Changes not applied");
												}
											}
										});
									}
								} else {
									// With Status unticked, a removal is sent only when the cache
									// says the row is active ("1"). If it was never created, Set
									// does nothing and shows no message.
									boolean wasCreated = device.getDeviceHashMapDataSNMP().containsKey(snMspsNatv2IfEntryStatusOid + idx) 
											&& device.getDeviceHashMapDataSNMP().getOrDefault(snMspsNatv2IfEntryStatusOid + idx, "-").equals("1");
									if (wasCreated) {
										HashMap<String, String> data = new HashMap<>();
										data.put(snMspsNatv2IfEntryStatusOid + idx, "i6");
										DeviceGetSetDataSNMP sender = new DeviceGetSetDataSNMP(device);
										// A single destroy (6) is sent for the whole interface
										// entry.
										boolean test = sender.setSELVEVIODeviceData(data, device.getSnmpVersionNo());
										
										// On success all three cached column keys for this
										// interface are dropped, so reopening the dialog shows the
										// row unticked.
										if(test) {
											device.getDeviceHashMapDataSNMP().remove(snMspsNatv2IfEntryStatusOid + idx);
											device.getDeviceHashMapDataSNMP().remove(snMspsNatv2IfNatOid + idx);
											device.getDeviceHashMapDataSNMP().remove(snMspsNatv2IfNaptOid + idx);
										}
										final boolean testFin = test; 
										if (!GuiDisplay.getDisplayInstance().isDisposed()) {
											GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
												public void run() {
													if (testFin) {
														EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED,
																appLogic.bundle.getString("msg.txt37")
																		+ " "
																		+ appLogic.bundle.getString("msg.txt40")
																		+ " [NAT Interface]",
																false);
													} else {
														EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR,
																appLogic.bundle.getString("msg.txt37")
																		+ " "
																		+ appLogic.bundle.getString("msg.txt41")
																		+ " [NAT Interface]",
																false);
														MsgBox.displayBox(GuiDisplay.getDisplayInstance().getActiveShell(), SWT.ICON_ERROR | SWT.OK, "NAT" + device.getDeviceAddress(), "Changes not applied");
													}
												}
											});
										}
									}
								}
							}
						}).run();
					}
				});

				// Keeps the row's boxes consistent when Status changes. These listeners only
				// change widget state; nothing is sent until Set is pressed.
				snMspsNatv2IfEntryStatusBt.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {

						if (snMspsNatv2IfEntryStatusBt.getSelection()) {
							String ifIpAddress = device.getDeviceHashMapDataSNMP().getOrDefault(snMspsIfIpAddrOid + idx, "0.0.0.0");
							if (ifIpAddress.equals("0.0.0.0") || !appLogic.isValidIPv4(ifIpAddress)) {
								MsgBox.displayBox(parentShell, SWT.ICON_ERROR | SWT.OK, "NAT", "Please assign IP address to interface.");
								// Status is reverted only when neither NAT nor NAPT is ticked. If
								// either one is ticked, Status stays ticked despite the message.
								if (!snMspsNatv2IfNaptBt.getSelection() && !snMspsNatv2IfNatBt.getSelection()) {
									snMspsNatv2IfEntryStatusBt.setSelection(false);
									snMspsNatv2IfNatBt.setSelection(false);
									snMspsNatv2IfNatBt.setEnabled(false);
									snMspsNatv2IfNaptBt.setEnabled(false);
									snMspsNatv2IfNaptBt.setSelection(false);
								}
							} else {
								// With a usable address, ticking Status ticks NAT by default and
								// makes NAPT available without ticking it.
								snMspsNatv2IfNatBt.setEnabled(snMspsNatv2IfEntryStatusBt.getSelection());
								snMspsNatv2IfNatBt.setSelection(snMspsNatv2IfEntryStatusBt.getSelection());
								snMspsNatv2IfNaptBt.setEnabled(snMspsNatv2IfEntryStatusBt.getSelection());
							}
						} else {
							// Unticking Status clears and disables both flags, so pressing Set
							// with Status off always means removal.
							snMspsNatv2IfNatBt.setSelection(false);
							snMspsNatv2IfNatBt.setEnabled(false);
							snMspsNatv2IfNaptBt.setEnabled(false);
							snMspsNatv2IfNaptBt.setSelection(false);
						}
					}
				});

				// Ticking NAPT also ticks NAT. Together with the NAT listener, this keeps NAPT
				// from staying ticked while NAT is off.
				snMspsNatv2IfNaptBt.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						if (snMspsNatv2IfNaptBt.getSelection()) {
							String ifIpAddress = device.getDeviceHashMapDataSNMP().getOrDefault(snMspsIfIpAddrOid + idx, "0.0.0.0");
							if (ifIpAddress.equals("0.0.0.0") || !appLogic.isValidIPv4(ifIpAddress)) {
								MsgBox.displayBox(parentShell, SWT.ICON_ERROR | SWT.OK, "NAT", "Please assign IP address to interface.");
								// On a missing address NAPT is forced back off. If NAT is off as
								// well, the whole row falls back to Status off with both flags
								// disabled.
								snMspsNatv2IfNaptBt.setSelection(false);
								if (!snMspsNatv2IfNaptBt.getSelection() && !snMspsNatv2IfNatBt.getSelection()) {
									snMspsNatv2IfEntryStatusBt.setSelection(false);
									snMspsNatv2IfNatBt.setEnabled(false);
									snMspsNatv2IfNaptBt.setEnabled(false);
								}
								return;
							} else {
								snMspsNatv2IfNatBt.setSelection(true);
							}
						}

						// Reached when NAPT is unticked or after a successful tick. If both flags
						// are now off, Status is cleared too, so a row cannot stay ticked with no
						// translation selected.
						if (!snMspsNatv2IfNaptBt.getSelection() && !snMspsNatv2IfNatBt.getSelection()) {
							snMspsNatv2IfEntryStatusBt.setSelection(false);
							snMspsNatv2IfNatBt.setEnabled(false);
							snMspsNatv2IfNaptBt.setEnabled(false);
						}
					}
				});

				// Unticking NAT also unticks NAPT. Ticking NAT runs the same interface-address
				// check as the other boxes.
				snMspsNatv2IfNatBt.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						if (!snMspsNatv2IfNatBt.getSelection()) {
							snMspsNatv2IfNaptBt.setSelection(false);
						} else {
							String ifIpAddress = device.getDeviceHashMapDataSNMP().getOrDefault(snMspsIfIpAddrOid + idx, "0.0.0.0");
							if (ifIpAddress.equals("0.0.0.0") || !appLogic.isValidIPv4(ifIpAddress)) {
								MsgBox.displayBox(parentShell, SWT.ICON_ERROR | SWT.OK, "NAT", "Please assign IP address to interface.");
								snMspsNatv2IfNatBt.setSelection(false);
								if (!snMspsNatv2IfNaptBt.getSelection() && !snMspsNatv2IfNatBt.getSelection()) {
									snMspsNatv2IfEntryStatusBt.setSelection(false);
									snMspsNatv2IfNatBt.setEnabled(false);
									snMspsNatv2IfNaptBt.setEnabled(false);
								}
								return;
							}
						}
						// With both flags off, Status is cleared and the flags are disabled, the
						// same as in the NAPT listener.
						if (!snMspsNatv2IfNaptBt.getSelection() && !snMspsNatv2IfNatBt.getSelection()) {
							snMspsNatv2IfEntryStatusBt.setSelection(false);
							snMspsNatv2IfNatBt.setEnabled(false);
							snMspsNatv2IfNaptBt.setEnabled(false);
						}
					}
				});

			}
		}

		//STATIC
		gl_group = new GridLayout(3, false);
		// Three columns: the table spans all three, then come a row of three captions, a row of
		// three inputs, and the button composite spanning all three.
		gl_group.horizontalSpacing = 10;
		group = new Group(shell, SWT.NONE);
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		group.setLayout(gl_group);
		group.setText("Static");
		
		gridData = new GridData(SWT.FILL, GridData.BEGINNING, true, false, 3, 1);
		gridData.heightHint = 150;
		// SWT.SINGLE limits selection to one row, which the delete handler relies on through
		// getSelectionIndex.
		final Table tableStatic = new Table(group, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
		tableStatic.setHeaderVisible(true);
		tableStatic.setLinesVisible(true);
		tableStatic.setLayoutData(gridData);

		columns = new String[] { "Interface", "Inside Local Address", "Inside Global Address" };
		for (String column : columns) {
			TableColumn tc = new TableColumn(tableStatic, SWT.NONE);
			tc.setText(column);
		}

		String snMspsNatv2StaticTranslatedLocalIpOid = ".1.3.6.1.4.1.4329.20.1.1.1.1.75.7.1.3.";
		String snMspsNatv2StaticEntryStatusOid = ".1.3.6.1.4.1.4329.20.1.1.1.1.75.7.1.4.";
		// Each index string found under the translated-address column is a dotted suffix: the
		// interface index followed by the four octets of the inside local address. For example,
		// "4.192.168.0.10" gives interface "4" and local address 192.168.0.10.
		ArrayList<String> oidIdxs = ScalanceHelper.findTableOidIndexes(device, snMspsNatv2StaticTranslatedLocalIpOid);
		for(String idx : oidIdxs) {
			String[] idxsplit = idx.split("\\.");
			String snMspsNatv2StaticInterfaceNum = (idxsplit != null && idxsplit.length >= 1)? idxsplit[0] : null;
			String snMspsNatv2StaticLocalIp = (idxsplit != null && idxsplit.length >= 5)? idxsplit[1] + "." + idxsplit[2] + "." + idxsplit[3] + "." + idxsplit[4] : null;
			
			// A suffix without four octets after the interface, or whose octets do not form a
			// valid IPv4 address, is skipped rather than shown as a broken row. split always
			// returns at least one element, so the interface part is never null.
			if(snMspsNatv2StaticInterfaceNum == null || 
					snMspsNatv2StaticLocalIp == null || 
					!appLogic.isValidIPv4(snMspsNatv2StaticLocalIp))
				continue;
			
			TableItem ti = new TableItem(tableStatic, SWT.NONE);
			// The interface column shows the cached name for the first suffix part, or "-" when no
			// name is cached.
			ti.setText(0, device.getDeviceHashMapDataSNMP().getOrDefault(snMspsIfIpInterfaceNameOid + snMspsNatv2StaticInterfaceNum, "-"));
			ti.setText(1, snMspsNatv2StaticLocalIp);
			ti.setText(2, device.getDeviceHashMapDataSNMP().getOrDefault(snMspsNatv2StaticTranslatedLocalIpOid + idx, "-"));
			// The full suffix is stored on the row. Duplicate detection in Create and the OID
			// built by Delete both depend on it.
			ti.setData("IDX", idx);
		}
		
		// Columns are sized to their content only after all loaded rows exist; rows added later by
		// Create do not resize them.
		for (TableColumn tc : tableStatic.getColumns()) {
			tc.pack();
		}

		//second row
		label = new Label(group, SWT.NONE);
		label.setText("Interface");
		label = new Label(group, SWT.NONE);
		label.setText("Inside Local Address");
		label = new Label(group, SWT.NONE);
		label.setText("Inside Global Address");

		gridData = new GridData();
		gridData.widthHint = 100;
		// These three lists run parallel to the combo items: entry i of each list belongs to combo
		// item i, so they must always be appended together.
		final ArrayList<String> snMspsNatv2StaticInterfaceNumCbIpList = new ArrayList<String>();
		final ArrayList<String> snMspsNatv2StaticInterfaceNumCbMaskList = new ArrayList<String>();
		final ArrayList<Integer> snMspsNatv2StaticInterfaceNumCbIdList = new ArrayList<Integer>();
		final Combo snMspsNatv2StaticInterfaceNumCb = new Combo(group, SWT.BORDER | SWT.READ_ONLY);
		snMspsNatv2StaticInterfaceNumCb.setLayoutData(gridData);
		// Combo entries come from indexes under the name column, filtered to type "136" and to
		// interfaces with a cached address. The mask is added even when it is missing, in which
		// case it is stored as "-".
		idxs = ScalanceHelper.findTableIntIndexes(device, snMspsIfIpInterfaceNameOid);
		for (int idx : idxs) {
			final String snMspsIfMainTypeVal = device.getDeviceHashMapDataSNMP().getOrDefault(ifTypeOid + idx, "-");
			if (snMspsIfMainTypeVal.equals("136")) {
				String snMspsIfIpAddrVal = device.getDeviceHashMapDataSNMP().getOrDefault(snMspsIfIpAddrOid + idx, "-");
				String snMspsIfMaskAddrVal = device.getDeviceHashMapDataSNMP().getOrDefault(snMspsIfIpSubnetMaskOid + idx, "-");
				if (!snMspsIfIpAddrVal.equals("-")) {
					String ipIfName = device.getDeviceHashMapDataSNMP().getOrDefault(snMspsIfIpInterfaceNameOid + idx, "-");
					snMspsNatv2StaticInterfaceNumCb.add(ipIfName);
					snMspsNatv2StaticInterfaceNumCbIpList.add(snMspsIfIpAddrVal);
					snMspsNatv2StaticInterfaceNumCbMaskList.add(snMspsIfMaskAddrVal);
					snMspsNatv2StaticInterfaceNumCbIdList.add(idx);
				}
			}
		}
		// select(0) on an empty combo leaves nothing selected, so getSelectionIndex returns -1.
		// Create checks for that before it reads the parallel lists.
		snMspsNatv2StaticInterfaceNumCb.select(0);

		gridData = new GridData();
		gridData.widthHint = 100;
		final Text snMspsNatv2StaticLocalIpTxt = new Text(group, SWT.BORDER);
		snMspsNatv2StaticLocalIpTxt.setLayoutData(gridData);

		gridData = new GridData();
		gridData.widthHint = 100;
		final Text snMspsNatv2StaticTranslatedLocalIpTxt = new Text(group, SWT.BORDER);
		snMspsNatv2StaticTranslatedLocalIpTxt.setLayoutData(gridData);

		// The action composite spans all three columns and is right-aligned, so Create and Delete
		// sit on their own row.
		Composite actionsCmp = new Composite(group, SWT.NONE);
		GridLayout glActionsCmp = new GridLayout(2, false);
		glActionsCmp.marginWidth = 0;
		glActionsCmp.marginTop = 0;
		glActionsCmp.marginRight = 0;
		glActionsCmp.marginLeft = 0;
		glActionsCmp.marginHeight = 0;
		glActionsCmp.marginBottom = 0;
		actionsCmp.setLayout(glActionsCmp);
		actionsCmp.setLayoutData(new GridData(GridData.END, GridData.CENTER, true, false, 3, 1));

		final Button createStaticBt = new Button(actionsCmp, SWT.PUSH);
		createStaticBt.setText("Create");
		createStaticBt.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));

		final Button deleteStaticBt = new Button(actionsCmp, SWT.PUSH);
		deleteStaticBt.setText("Delete");
		deleteStaticBt.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));

		// Delete is enabled only when exactly one row is selected. The button is not disabled
		// before the first selection, so Delete also checks for a missing selection itself.
		tableStatic.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				deleteStaticBt.setEnabled(tableStatic.getSelectionCount() == 1);
			}
		});

		// Validation runs in a fixed order and stops at the first failure. The order is: local
		// address, global address, interface choice, global address inside the interface's subnet,
		// and finally duplicates.
		createStaticBt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (!appLogic.isValidIPv4(snMspsNatv2StaticLocalIpTxt.getText())) {
					MsgBox.displayBox(GuiDisplay.getDisplayInstance().getActiveShell(), SWT.ICON_ERROR | SWT.OK, "NAT " + device.getDeviceAddress(), "Inside Local Address: Invalid IP address!");
					return;
				}

				if (!appLogic.isValidIPv4(snMspsNatv2StaticTranslatedLocalIpTxt.getText())) {
					MsgBox.displayBox(GuiDisplay.getDisplayInstance().getActiveShell(), SWT.ICON_ERROR | SWT.OK, "NAT " + device.getDeviceAddress(), "Inside Global Address: Invalid IP address!");
					return;
				}

				if (snMspsNatv2StaticInterfaceNumCb.getSelectionIndex() == -1) {
					MsgBox.displayBox(GuiDisplay.getDisplayInstance().getActiveShell(), SWT.ICON_ERROR | SWT.OK, "NAT " + device.getDeviceAddress(), "Please assign IP address to interface.");
					return;
				}

				SubnetUtils utils = new SubnetUtils(snMspsNatv2StaticInterfaceNumCbIpList.get(snMspsNatv2StaticInterfaceNumCb.getSelectionIndex()),
						snMspsNatv2StaticInterfaceNumCbMaskList.get(snMspsNatv2StaticInterfaceNumCb.getSelectionIndex()));
				SubnetInfo info = utils.getInfo();
				if (!info.isInRange(snMspsNatv2StaticTranslatedLocalIpTxt.getText())) {
					MsgBox.displayBox(GuiDisplay.getDisplayInstance().getActiveShell(), SWT.ICON_ERROR | SWT.OK, "NAT " + device.getDeviceAddress(), "Inside Global Address is not in the subnet of the interface!");
					return;
				}

				final String requestedIdx = "" + snMspsNatv2StaticInterfaceNumCbIdList.get(snMspsNatv2StaticInterfaceNumCb.getSelectionIndex()) + "." + snMspsNatv2StaticLocalIpTxt.getText();

				// Only the IDX values stored on the table rows are compared, so a duplicate means
				// the same interface with the same local address.
				for (TableItem ti : tableStatic.getItems()) {
					final String existingIfIdx = (String) ti.getData("IDX");
					if (requestedIdx.equals(existingIfIdx)) {
						MsgBox.displayBox(shell, SWT.ICON_ERROR | SWT.OK, shell.getText(), "Entry already exists.");
						return;
					}
				}

				DeviceGetSetDataSNMP setter = new DeviceGetSetDataSNMP(device);
				HashMap<String, String> data = new HashMap<>();
				// Row creation takes three steps, each run only if the previous write succeeded:
				// open the row with 5, write the global address with the "a" tag, then activate it
				// with 1.
				data.put(snMspsNatv2StaticEntryStatusOid + requestedIdx, "i5");
				boolean status = setter.setSELVEVIODeviceData(data, device.getSnmpVersionNo());

				if (status) {
					data.clear();
					data.put(snMspsNatv2StaticTranslatedLocalIpOid + requestedIdx, "a" + snMspsNatv2StaticTranslatedLocalIpTxt.getText());
					status = setter.setSELVEVIODeviceData(data, device.getSnmpVersionNo());
				}

				if (status) {
					data.clear();
					data.put(snMspsNatv2StaticEntryStatusOid + requestedIdx, "i1");
					status = setter.setSELVEVIODeviceData(data, device.getSnmpVersionNo());
				}

				// The cache is updated and a row appended, using the same IDX form the table uses,
				// only after activation succeeds.
				if (status) {
					device.getDeviceHashMapDataSNMP().put(snMspsNatv2StaticEntryStatusOid + requestedIdx, "1");
					device.getDeviceHashMapDataSNMP().put(snMspsNatv2StaticTranslatedLocalIpOid + requestedIdx, snMspsNatv2StaticTranslatedLocalIpTxt.getText());

					TableItem ti = new TableItem(tableStatic, SWT.NONE);
					ti.setText(new String[] { snMspsNatv2StaticInterfaceNumCb.getText(), snMspsNatv2StaticLocalIpTxt.getText(), snMspsNatv2StaticTranslatedLocalIpTxt.getText() });
					ti.setData("IDX", requestedIdx);
				} else {
					// Any failed step triggers a destroy (6) of the partly created row; the result
					// of that cleanup is not checked.
					data.clear();
					data.put(snMspsNatv2StaticEntryStatusOid + requestedIdx, "i6");
					setter.setSELVEVIODeviceData(data, device.getSnmpVersionNo());
					MsgBox.displayBox(shell, SWT.ICON_ERROR | SWT.OK, shell.getText(), "Changes not applied. Check if provided values are correct.");
				}
			}
		});

		deleteStaticBt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Works from the selected row's stored IDX with one destroy write. On success the
				// two cached keys and the table row are removed; on failure nothing local changes.
				int selectedIdx = tableStatic.getSelectionIndex();
				if(selectedIdx != -1) {
					TableItem ti = tableStatic.getItem(selectedIdx);
					if (ti != null) {						
						String idx = (String) ti.getData("IDX");
						String oid = snMspsNatv2StaticEntryStatusOid + idx;

						DeviceGetSetDataSNMP setter = new DeviceGetSetDataSNMP(device);
						HashMap<String, String> data = new HashMap<>();
						data.put(oid, "i6");
						boolean status = setter.setSELVEVIODeviceData(data, device.getSnmpVersionNo());

						if (status) {
							device.getDeviceHashMapDataSNMP().remove(snMspsNatv2StaticTranslatedLocalIpOid + idx);
							device.getDeviceHashMapDataSNMP().remove(snMspsNatv2StaticEntryStatusOid + idx);
							tableStatic.remove(selectedIdx);
						} else {
							MsgBox.displayBox(tableStatic.getShell(), SWT.ICON_ERROR | SWT.OK, device.getDeviceAddress(), "Error. Changes not applied");
						}
					}
				}
			}
		});
		
		//POOL
		gl_group = new GridLayout(3, false);
		// Same three-column layout as the static group: table, captions, inputs, then buttons.
		gl_group.horizontalSpacing = 10;
		group = new Group(shell, SWT.NONE);
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		group.setLayout(gl_group);
		group.setText("Pool");
		
		gridData = new GridData(SWT.FILL, GridData.BEGINNING, true, false, 3, 1);
		gridData.heightHint = 150;
		final Table tablePool = new Table(group, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
		tablePool.setHeaderVisible(true);
		tablePool.setLinesVisible(true);
		tablePool.setLayoutData(gridData);

		columns = new String[] { "Interface", "Inside Global Address", "Inside Global Address Mask" };
		for (String column : columns) {
			TableColumn tc = new TableColumn(tablePool, SWT.NONE);
			tc.setText(column);
		}

		String snMspsNatv2GlobalAddressMaskOid = ".1.3.6.1.4.1.4329.20.1.1.1.1.75.6.1.3.";
		String snMspsNatv2GlobalAddressEntryStatusOid = ".1.3.6.1.4.1.4329.20.1.1.1.1.75.6.1.4.";
		// Pool rows are found under the mask column. Each suffix is the interface index followed
		// by the four octets of the global address; for example, "2.203.0.113.5" gives interface 2
		// and address 203.0.113.5.
		oidIdxs = ScalanceHelper.findTableOidIndexes(device, snMspsNatv2GlobalAddressMaskOid);
		for(String idx : oidIdxs) {
			String[] idxsplit = idx.split("\\.");
			String snMspsNatv2GlobalAddressInterfaceNum = (idxsplit != null && idxsplit.length >= 1)? idxsplit[0] : null;
			String snMspsNatv2GlobalAddressTranslatedLocalIp = (idxsplit != null && idxsplit.length >= 5)? idxsplit[1] + "." + idxsplit[2] + "." + idxsplit[3] + "." + idxsplit[4] : null;;
			
			// Suffixes too short to hold an address, or whose octets are not a valid address, are
			// skipped.
			if(snMspsNatv2GlobalAddressInterfaceNum == null || 
					snMspsNatv2GlobalAddressTranslatedLocalIp == null || 
					!appLogic.isValidIPv4(snMspsNatv2GlobalAddressTranslatedLocalIp))
				continue;
			
			TableItem ti = new TableItem(tablePool, SWT.NONE);
			ti.setText(0, device.getDeviceHashMapDataSNMP().getOrDefault(snMspsIfIpInterfaceNameOid + snMspsNatv2GlobalAddressInterfaceNum, "-"));
			ti.setText(1, snMspsNatv2GlobalAddressTranslatedLocalIp);
			ti.setText(2, device.getDeviceHashMapDataSNMP().getOrDefault(snMspsNatv2GlobalAddressMaskOid + idx, "-"));
			ti.setData("IDX", idx);
		}
		
		for (TableColumn tc : tablePool.getColumns()) {
			tc.pack();
		}

		//second row
		label = new Label(group, SWT.NONE);
		label.setText("Interface");
		label = new Label(group, SWT.NONE);
		label.setText("Inside Global Address");
		label = new Label(group, SWT.NONE);
		label.setText("Inside Global Address Mask");

		gridData = new GridData();
		gridData.widthHint = 100;
		// These two lists run parallel to the combo items by position. No mask list is kept here,
		// because pool creation does no subnet check.
		final ArrayList<String> snMspsNatv2GlobalAddressInterfaceNumCbIpList = new ArrayList<String>();
		final ArrayList<Integer> snMspsNatv2GlobalAddressInterfaceNumCbIdList = new ArrayList<Integer>();
		final Combo snMspsNatv2GlobalAddressInterfaceNumCb = new Combo(group, SWT.BORDER | SWT.READ_ONLY);
		snMspsNatv2GlobalAddressInterfaceNumCb.setLayoutData(gridData);
		idxs = ScalanceHelper.findTableIntIndexes(device, snMspsIfIpInterfaceNameOid);
		for (int idx : idxs) {
			final String snMspsIfMainTypeVal = device.getDeviceHashMapDataSNMP().getOrDefault(ifTypeOid + idx, "-");
			if (snMspsIfMainTypeVal.equals("136")) {
				String snMspsIfIpAddrVal = device.getDeviceHashMapDataSNMP().getOrDefault(snMspsIfIpAddrOid + idx, "-");
				if (!snMspsIfIpAddrVal.equals("-")) {
					String ipIfName = device.getDeviceHashMapDataSNMP().getOrDefault(snMspsIfIpInterfaceNameOid + idx, "-");
					snMspsNatv2GlobalAddressInterfaceNumCb.add(ipIfName);
					snMspsNatv2GlobalAddressInterfaceNumCbIpList.add(snMspsIfIpAddrVal);
					snMspsNatv2GlobalAddressInterfaceNumCbIdList.add(idx);
				}
			}
		}
		// An empty combo keeps index -1, which Create rejects.
		snMspsNatv2GlobalAddressInterfaceNumCb.select(0);

		gridData = new GridData();
		gridData.widthHint = 100;
		final Text snMspsNatv2GlobalAddressTranslatedLocalIpTxt = new Text(group, SWT.BORDER);
		snMspsNatv2GlobalAddressTranslatedLocalIpTxt.setLayoutData(gridData);

		gridData = new GridData();
		gridData.widthHint = 100;
		final Text snMspsNatv2GlobalAddressMaskTxt = new Text(group, SWT.BORDER);
		snMspsNatv2GlobalAddressMaskTxt.setLayoutData(gridData);

		actionsCmp = new Composite(group, SWT.NONE);
		glActionsCmp = new GridLayout(2, false);
		glActionsCmp.marginWidth = 0;
		glActionsCmp.marginTop = 0;
		glActionsCmp.marginRight = 0;
		glActionsCmp.marginLeft = 0;
		glActionsCmp.marginHeight = 0;
		glActionsCmp.marginBottom = 0;
		actionsCmp.setLayout(glActionsCmp);
		actionsCmp.setLayoutData(new GridData(GridData.END, GridData.CENTER, true, false, 3, 1));

		final Button createPoolBt = new Button(actionsCmp, SWT.PUSH);
		createPoolBt.setText("Create");
		createPoolBt.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		final Button deletePoolBt = new Button(actionsCmp, SWT.PUSH);
		deletePoolBt.setText("Delete");
		deletePoolBt.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));

		// Same enable rule as the static table: Delete follows whether exactly one row is
		// selected.
		tablePool.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				deletePoolBt.setEnabled(tablePool.getSelectionCount() == 1);
			}
		});

		// Checks the global address, then checks that the mask has dotted IPv4 form using the same
		// validator, then the interface choice, and finally duplicates against the table rows.
		createPoolBt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (!appLogic.isValidIPv4(snMspsNatv2GlobalAddressTranslatedLocalIpTxt.getText())) {
					MsgBox.displayBox(GuiDisplay.getDisplayInstance().getActiveShell(), SWT.ICON_ERROR | SWT.OK, "NAT " + device.getDeviceAddress(), "Inside Global Address: Invalid IP address!");
					return;
				}

				if (!appLogic.isValidIPv4(snMspsNatv2GlobalAddressMaskTxt.getText())) {
					MsgBox.displayBox(GuiDisplay.getDisplayInstance().getActiveShell(), SWT.ICON_ERROR | SWT.OK, "NAT " + device.getDeviceAddress(), "Inside Global Address Mask: Invalid IP address!");
					return;
				}

				if (snMspsNatv2GlobalAddressInterfaceNumCb.getSelectionIndex() == -1) {
					MsgBox.displayBox(GuiDisplay.getDisplayInstance().getActiveShell(), SWT.ICON_ERROR | SWT.OK, "NAT " + device.getDeviceAddress(), "Please assign IP address to interface.");
					return;
				}

				// The index is the interface index followed by the global address, e.g.
				// "2.203.0.113.5", matching the form parsed when loading.
				final String requestedIdx = "" + snMspsNatv2GlobalAddressInterfaceNumCbIdList.get(snMspsNatv2GlobalAddressInterfaceNumCb.getSelectionIndex()) + "." + snMspsNatv2GlobalAddressTranslatedLocalIpTxt.getText();

				for (TableItem ti : tablePool.getItems()) {
					final String existingIfIdx = (String) ti.getData("IDX");
					if (requestedIdx.equals(existingIfIdx)) {
						MsgBox.displayBox(shell, SWT.ICON_ERROR | SWT.OK, shell.getText(), "Entry already exists.");
						return;
					}
				}

				DeviceGetSetDataSNMP setter = new DeviceGetSetDataSNMP(device);
				HashMap<String, String> data = new HashMap<>();
				// Same open, write and activate sequence as for static entries, with the mask as
				// the only column written.
				data.put(snMspsNatv2GlobalAddressEntryStatusOid + requestedIdx, "i5");
				boolean status = setter.setSELVEVIODeviceData(data, device.getSnmpVersionNo());

				if (status) {
					data.clear();
					data.put(snMspsNatv2GlobalAddressMaskOid + requestedIdx, "a" + snMspsNatv2GlobalAddressMaskTxt.getText());
					status = setter.setSELVEVIODeviceData(data, device.getSnmpVersionNo());
				}

				if (status) {
					data.clear();
					data.put(snMspsNatv2GlobalAddressEntryStatusOid + requestedIdx, "i1");
					status = setter.setSELVEVIODeviceData(data, device.getSnmpVersionNo());
				}

				if (status) {
					device.getDeviceHashMapDataSNMP().put(snMspsNatv2GlobalAddressEntryStatusOid + requestedIdx, "1");
					device.getDeviceHashMapDataSNMP().put(snMspsNatv2GlobalAddressMaskOid + requestedIdx, snMspsNatv2GlobalAddressMaskTxt.getText());

					TableItem ti = new TableItem(tablePool, SWT.NONE);
					ti.setText(new String[] { snMspsNatv2GlobalAddressInterfaceNumCb.getText(), snMspsNatv2GlobalAddressTranslatedLocalIpTxt.getText(), snMspsNatv2GlobalAddressMaskTxt.getText() });
					ti.setData("IDX", requestedIdx);
				} else {
					// Failure destroys the partly created row without checking the result of that
					// write.
					data.clear();
					data.put(snMspsNatv2GlobalAddressEntryStatusOid + requestedIdx, "i6");
					setter.setSELVEVIODeviceData(data, device.getSnmpVersionNo());
					MsgBox.displayBox(shell, SWT.ICON_ERROR | SWT.OK, shell.getText(), "Changes not applied. Check if provided values are correct.");
				}
			}
		});

		deletePoolBt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Deletes by the stored IDX. The cached mask and status keys and the table row are
				// removed only after the device accepts the destroy.
				int selectedIdx = tablePool.getSelectionIndex();
				if(selectedIdx != -1) {
					TableItem ti = tablePool.getItem(selectedIdx);
					if (ti != null) {						
						String idx = (String) ti.getData("IDX");
						String oid = snMspsNatv2GlobalAddressEntryStatusOid + idx;

						DeviceGetSetDataSNMP setter = new DeviceGetSetDataSNMP(device);
						HashMap<String, String> data = new HashMap<>();
						data.put(oid, "i6");
						boolean status = setter.setSELVEVIODeviceData(data, device.getSnmpVersionNo());

						if (status) {
							device.getDeviceHashMapDataSNMP().remove(snMspsNatv2GlobalAddressMaskOid + idx);
							device.getDeviceHashMapDataSNMP().remove(snMspsNatv2GlobalAddressEntryStatusOid + idx);
							tablePool.remove(selectedIdx);
						} else {
							MsgBox.displayBox(tablePool.getShell(), SWT.ICON_ERROR | SWT.OK, device.getDeviceAddress(), "Error. Changes not applied");
						}
					}
				}
			}
		});
		
		//NAPT
		gl_group = new GridLayout(8, false);
		// Eight columns: the table spans all eight, then come eight captions and eight inputs in
		// matching order, then the buttons. Adding or removing an input means changing its caption
		// too.
		gl_group.horizontalSpacing = 10;
		group = new Group(shell, SWT.NONE);
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		group.setLayout(gl_group);
		group.setText("Pool");
		
		gridData = new GridData(SWT.FILL, GridData.BEGINNING, true, false, 8, 1);
		gridData.heightHint = 150;
		final Table tableNapt = new Table(group, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
		tableNapt.setHeaderVisible(true);
		tableNapt.setLinesVisible(true);
		tableNapt.setLayoutData(gridData);

		columns = new String[] {"Interface", "Inside Local Address", "Start Port", "End Port", "Protocol", "Inside Global Address", "Inside Global Port", "Description" };
		for (String column : columns) {
			TableColumn tc = new TableColumn(tableNapt, SWT.NONE);
			tc.setText(column);
		}

		String snMspsNatv2StaticNaptTranslatedLocalIpOid = ".1.3.6.1.4.1.4329.20.1.1.1.1.75.8.1.6.";
		String snMspsNatv2StaticNaptTranslatedLocalPortOid = ".1.3.6.1.4.1.4329.20.1.1.1.1.75.8.1.7.";
		String snMspsNatv2StaticNaptDescriptionOid = ".1.3.6.1.4.1.4329.20.1.1.1.1.75.8.1.8.";
		String snMspsNatv2StaticNaptEntryStatusOid = ".1.3.6.1.4.1.4329.20.1.1.1.1.75.8.1.9.";
		oidIdxs = ScalanceHelper.findTableOidIndexes(device, snMspsNatv2StaticNaptTranslatedLocalIpOid);
		for(String idx : oidIdxs) {
			String[] idxsplit = idx.split("\\.");
			String snMspsNatv2StaticNaptInterfaceNum = (idxsplit != null && idxsplit.length >= 1)? idxsplit[0] : null;
			String snMspsNatv2StaticNaptLocalIp = (idxsplit != null && idxsplit.length >= 5)? idxsplit[1] + "." + idxsplit[2] + "." + idxsplit[3] + "." + idxsplit[4] : null;
			String snMspsNatv2StaticNaptStartLocalPort = (idxsplit != null && idxsplit.length >= 6)? idxsplit[5] : null;
			String snMspsNatv2StaticNaptEndLocalPort = (idxsplit != null && idxsplit.length >= 7)? idxsplit[6] : null;
			String snMspsNatv2StaticNaptProtocolNumber = (idxsplit != null && idxsplit.length >= 8)? idxsplit[7] : null;
			
			// Any missing part or an invalid local address skips the row. split always yields at
			// least one part, so the interface part itself is never null.
			if(snMspsNatv2StaticNaptInterfaceNum == null || 
					snMspsNatv2StaticNaptLocalIp == null || 
					!appLogic.isValidIPv4(snMspsNatv2StaticNaptLocalIp) || 
					snMspsNatv2StaticNaptStartLocalPort == null ||
					snMspsNatv2StaticNaptEndLocalPort == null ||
					snMspsNatv2StaticNaptProtocolNumber == null)
				continue;
			
			// Known protocol numbers are shown by name; any other number is shown as its raw
			// value.
			switch (snMspsNatv2StaticNaptProtocolNumber) {
			case "6": snMspsNatv2StaticNaptProtocolNumber = "TCP"; break;
			case "17": snMspsNatv2StaticNaptProtocolNumber = "UDP"; break;
			case "255": snMspsNatv2StaticNaptProtocolNumber = "Any"; break;
			default:
				break;
			}
			
			// A cached global port of "0" is shown as the local range instead, so start 1000 and
			// end 1010 appear as "1000-1010". A missing port shows "-".
			String snMspsNatv2StaticNaptTranslatedLocalPortVal = device.getDeviceHashMapDataSNMP().getOrDefault(snMspsNatv2StaticNaptTranslatedLocalPortOid + idx, "-");
			if(snMspsNatv2StaticNaptTranslatedLocalPortVal.equals("0")) {
				snMspsNatv2StaticNaptTranslatedLocalPortVal = snMspsNatv2StaticNaptStartLocalPort + "-" + snMspsNatv2StaticNaptEndLocalPort;
			}
			
			TableItem ti = new TableItem(tableNapt, SWT.NONE);
			ti.setText(0, device.getDeviceHashMapDataSNMP().getOrDefault(snMspsIfIpInterfaceNameOid + snMspsNatv2StaticNaptInterfaceNum, "-"));
			ti.setText(1, snMspsNatv2StaticNaptLocalIp);
			ti.setText(2, snMspsNatv2StaticNaptStartLocalPort);
			ti.setText(3, snMspsNatv2StaticNaptEndLocalPort);
			ti.setText(4, snMspsNatv2StaticNaptProtocolNumber);
			ti.setText(5, device.getDeviceHashMapDataSNMP().getOrDefault(snMspsNatv2StaticNaptTranslatedLocalIpOid + idx, "-"));
			ti.setText(6, snMspsNatv2StaticNaptTranslatedLocalPortVal);
			ti.setText(7, device.getDeviceHashMapDataSNMP().getOrDefault(snMspsNatv2StaticNaptDescriptionOid + idx, "-"));
			// The stored IDX is the full eight-part suffix, used for duplicate checks and for
			// deletion.
			ti.setData("IDX", idx);
		}
		
		for (TableColumn tc : tableNapt.getColumns()) {
			tc.pack();
		}

		//second row
		label = new Label(group, SWT.NONE);
		label.setText("Interface");
		label = new Label(group, SWT.NONE);
		label.setText("Inside Local Address");
		label = new Label(group, SWT.NONE);
		label.setText("Service");
		label = new Label(group, SWT.NONE);
		label.setText("Start Port");
		label = new Label(group, SWT.NONE);
		label.setText("End Port");
		label = new Label(group, SWT.NONE);
		label.setText("Inside Global Port");
		label = new Label(group, SWT.NONE);
		label.setText("Protocol");
		label = new Label(group, SWT.NONE);
		label.setText("Description");
		
		gridData = new GridData();
		gridData.widthHint = 100;
		// These lists run parallel to the combo items by position. The address list supplies both
		// the global address written on Create and the value the local address must differ from.
		final ArrayList<String> snMspsNatv2StaticNaptInterfaceNumCbIpList = new ArrayList<String>();
		final ArrayList<Integer> snMspsNatv2StaticNaptInterfaceNumCbIdList = new ArrayList<Integer>();
		final Combo snMspsNatv2StaticNaptInterfaceNumCb = new Combo(group, SWT.BORDER | SWT.READ_ONLY);
		snMspsNatv2StaticNaptInterfaceNumCb.setLayoutData(gridData);
		idxs = ScalanceHelper.findTableIntIndexes(device, snMspsIfIpInterfaceNameOid);
		for (int idx : idxs) {
			final String snMspsIfMainTypeVal = device.getDeviceHashMapDataSNMP().getOrDefault(ifTypeOid + idx, "-");
			if (snMspsIfMainTypeVal.equals("136")) {
				final String snMspsIfIpAddrVal = device.getDeviceHashMapDataSNMP().getOrDefault(snMspsIfIpAddrOid + idx, "-");
				if (!snMspsIfIpAddrVal.equals("-")) {
					String ipIfName = device.getDeviceHashMapDataSNMP().getOrDefault(snMspsIfIpInterfaceNameOid + idx, "-");
					snMspsNatv2StaticNaptInterfaceNumCb.add(ipIfName);
					snMspsNatv2StaticNaptInterfaceNumCbIpList.add(snMspsIfIpAddrVal);
					snMspsNatv2StaticNaptInterfaceNumCbIdList.add(idx);
				}
			}
		}
		snMspsNatv2StaticNaptInterfaceNumCb.select(0);

		gridData = new GridData();
		gridData.widthHint = 100;
		final Text snMspsNatv2StaticNaptLocalIpTxt = new Text(group, SWT.BORDER);
		snMspsNatv2StaticNaptLocalIpTxt.setLayoutData(gridData);
		
		gridData = new GridData();
		// Choosing a named service fills the port fields from servicesPort at the same index.
		// Index 0 ("-") means the ports are typed by hand.
		final Combo serviceCb = new Combo(group, SWT.READ_ONLY);
		serviceCb.setLayoutData(gridData);
		// servicesList and servicesPort are parallel by position; for example, index 8 is HTTP
		// with port 80. They must therefore be edited together.
		final String[] servicesList = { "-", "Auth", "DNS", "FTP", "POP3", "PPTP", "SMTP", "Telnet", "HTTP",  "NNTP", "SNMP" };
		final String[] servicesPort = { "-", "113",  "53",  "21",  "110",  "1723", "25",   "23",     "80",     "119", "161" };
		serviceCb.setItems(servicesList);
		serviceCb.select(0);

		gridData = new GridData();
		gridData.widthHint = 70;
		final Text snMspsNatv2StaticNaptStartLocalPortTxt = new Text(group, SWT.BORDER);
		snMspsNatv2StaticNaptStartLocalPortTxt.setLayoutData(gridData);

		gridData = new GridData();
		gridData.widthHint = 70;
		final Text snMspsNatv2StaticNaptEndLocalPortTxt = new Text(group, SWT.BORDER);
		snMspsNatv2StaticNaptEndLocalPortTxt.setLayoutData(gridData);
		
		gridData = new GridData();
		gridData.widthHint = 70;
		final Text snMspsNatv2StaticNaptTranslatedLocalPortTxt = new Text(group, SWT.BORDER);
		snMspsNatv2StaticNaptTranslatedLocalPortTxt.setLayoutData(gridData);
		
		// With a named service, the end and global port fields are locked to the service port
		// while the start port stays editable. Switching back to "-" enables all three again and
		// fires FocusOut on the start field, so the global port is recomputed from whatever start
		// and end now hold.
		serviceCb.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				if(serviceCb.getSelectionIndex() == 0) {
					snMspsNatv2StaticNaptStartLocalPortTxt.setEnabled(true);
					snMspsNatv2StaticNaptEndLocalPortTxt.setEnabled(true);
					snMspsNatv2StaticNaptTranslatedLocalPortTxt.setEnabled(true);
					snMspsNatv2StaticNaptStartLocalPortTxt.notifyListeners(SWT.FocusOut, null);
				} else {
					snMspsNatv2StaticNaptStartLocalPortTxt.setEnabled(true);
					snMspsNatv2StaticNaptEndLocalPortTxt.setEnabled(false);
					snMspsNatv2StaticNaptTranslatedLocalPortTxt.setEnabled(false);
					snMspsNatv2StaticNaptStartLocalPortTxt.setText(servicesPort[serviceCb.getSelectionIndex()]);
					snMspsNatv2StaticNaptEndLocalPortTxt.setText(servicesPort[serviceCb.getSelectionIndex()]);
					snMspsNatv2StaticNaptTranslatedLocalPortTxt.setText(servicesPort[serviceCb.getSelectionIndex()]);
				}
			}
		});
		// When the start field loses focus with a service chosen, the end port simply copies the
		// start. Otherwise, once both fields are filled, equal ports enable the global port and
		// copy the start into it, while a range disables it and shows "start-end". Example: 1000
		// and 1010 give a disabled field reading "1000-1010".
		snMspsNatv2StaticNaptStartLocalPortTxt.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) { }
			@Override
			public void focusLost(FocusEvent event) {
				if (serviceCb.getSelectionIndex() != 0) {
					snMspsNatv2StaticNaptEndLocalPortTxt.setText(snMspsNatv2StaticNaptStartLocalPortTxt.getText());
				} else {
					if (!snMspsNatv2StaticNaptStartLocalPortTxt.getText().equals("") && !snMspsNatv2StaticNaptEndLocalPortTxt.getText().equals("")) {
						if (snMspsNatv2StaticNaptStartLocalPortTxt.getText().equals(snMspsNatv2StaticNaptEndLocalPortTxt.getText())) {
							snMspsNatv2StaticNaptTranslatedLocalPortTxt.setEnabled(true);
							snMspsNatv2StaticNaptTranslatedLocalPortTxt.setText(snMspsNatv2StaticNaptStartLocalPortTxt.getText());
						} else {
							snMspsNatv2StaticNaptTranslatedLocalPortTxt.setEnabled(false);
							snMspsNatv2StaticNaptTranslatedLocalPortTxt.setText(snMspsNatv2StaticNaptStartLocalPortTxt.getText() + "-" + snMspsNatv2StaticNaptEndLocalPortTxt.getText());
						}
					}
				}
			}
		});
		// Same rule as for the start field but without the service branch, so editing the end port
		// can switch the global port between single-port and range mode.
		snMspsNatv2StaticNaptEndLocalPortTxt.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) { }
			@Override
			public void focusLost(FocusEvent event) {
				if (!snMspsNatv2StaticNaptStartLocalPortTxt.getText().equals("") && !snMspsNatv2StaticNaptEndLocalPortTxt.getText().equals("")) {
					if (snMspsNatv2StaticNaptStartLocalPortTxt.getText().equals(snMspsNatv2StaticNaptEndLocalPortTxt.getText())) {
						snMspsNatv2StaticNaptTranslatedLocalPortTxt.setEnabled(true);
						snMspsNatv2StaticNaptTranslatedLocalPortTxt.setText(snMspsNatv2StaticNaptStartLocalPortTxt.getText());
					} else {
						snMspsNatv2StaticNaptTranslatedLocalPortTxt.setEnabled(false);
						snMspsNatv2StaticNaptTranslatedLocalPortTxt.setText(snMspsNatv2StaticNaptStartLocalPortTxt.getText() + "-" + snMspsNatv2StaticNaptEndLocalPortTxt.getText());
					}
				}
			}
		});
		
		gridData = new GridData();
		final Combo snMspsNatv2StaticNaptProtocolNumberCb = new Combo(group, SWT.READ_ONLY);
		snMspsNatv2StaticNaptProtocolNumberCb.setLayoutData(gridData);
		// Names and protocol numbers are parallel arrays. The selected index picks the number that
		// becomes the last part of the row index.
		String[] protocolsList = new String[] {"TCP", "UDP", "Any"};
		String[] protocolsId = new String[] {"6", "17", "255"};
		snMspsNatv2StaticNaptProtocolNumberCb.setItems(protocolsList);
		snMspsNatv2StaticNaptProtocolNumberCb.select(0);

		gridData = new GridData();
		gridData.widthHint = 100;
		final Text snMspsNatv2StaticNaptDescriptionTxt = new Text(group, SWT.BORDER);
		snMspsNatv2StaticNaptDescriptionTxt.setLayoutData(gridData);
		// The widget caps the description at 20 characters. Create writes it only when it is not
		// blank.
		snMspsNatv2StaticNaptDescriptionTxt.setTextLimit(20);
		
		actionsCmp = new Composite(group, SWT.NONE);
		glActionsCmp = new GridLayout(2, false);
		glActionsCmp.marginWidth = 0;
		glActionsCmp.marginTop = 0;
		glActionsCmp.marginRight = 0;
		glActionsCmp.marginLeft = 0;
		glActionsCmp.marginHeight = 0;
		glActionsCmp.marginBottom = 0;
		actionsCmp.setLayout(glActionsCmp);
		actionsCmp.setLayoutData(new GridData(GridData.END, GridData.CENTER, true, false, 8, 1));

		final Button createNaptBt = new Button(actionsCmp, SWT.PUSH);
		createNaptBt.setText("Create");
		createNaptBt.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		final Button deleteNaptBt = new Button(actionsCmp, SWT.PUSH);
		deleteNaptBt.setText("Delete");
		deleteNaptBt.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));

		// Delete follows whether exactly one NAPT row is selected.
		tableNapt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				deleteNaptBt.setEnabled(tableNapt.getSelectionCount() == 1);
			}
		});

		// Validation stops at the first failure, in this order: local address, interface choice,
		// clash with a static entry on the same interface, local address equal to the interface
		// address, port ranges, overlap with existing NAPT entries on that interface, and reuse of
		// its global port.
		createNaptBt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (!appLogic.isValidIPv4(snMspsNatv2StaticNaptLocalIpTxt.getText())) {
					MsgBox.displayBox(GuiDisplay.getDisplayInstance().getActiveShell(), SWT.ICON_ERROR | SWT.OK, "NAT " + device.getDeviceAddress(), "Inside Local Address: Invalid IP address!");
					return;
				}

				if (snMspsNatv2StaticNaptInterfaceNumCb.getSelectionIndex() == -1) {
					MsgBox.displayBox(GuiDisplay.getDisplayInstance().getActiveShell(), SWT.ICON_ERROR | SWT.OK, "NAT " + device.getDeviceAddress(), "Please assign IP address to interface.");
					return;
				}
				
				// Static entries are read from the cache, not from the table. A static entry with
				// the same interface index and local address blocks the NAPT entry.
				ArrayList<String> oidIdxs = ScalanceHelper.findTableOidIndexes(device, snMspsNatv2StaticTranslatedLocalIpOid);
				for(String idx : oidIdxs) {
					String[] idxsplit = idx.split("\\.");
					String snMspsNatv2StaticInterfaceNum = (idxsplit != null && idxsplit.length >= 1)? idxsplit[0] : null;
					String snMspsNatv2StaticLocalIp = (idxsplit != null && idxsplit.length >= 5)? idxsplit[1] + "." + idxsplit[2] + "." + idxsplit[3] + "." + idxsplit[4] : null;
					
					if(snMspsNatv2StaticInterfaceNum == null || 
							snMspsNatv2StaticLocalIp == null || 
							!appLogic.isValidIPv4(snMspsNatv2StaticLocalIp))
						continue;
					
					if (snMspsNatv2StaticInterfaceNum.equals("" + snMspsNatv2StaticNaptInterfaceNumCbIdList.get(snMspsNatv2StaticNaptInterfaceNumCb.getSelectionIndex()))
							&& snMspsNatv2StaticLocalIp.equals(snMspsNatv2StaticNaptLocalIpTxt.getText())) {
						MsgBox.displayBox(GuiDisplay.getDisplayInstance().getActiveShell(), SWT.ICON_ERROR | SWT.OK, "NAT " + device.getDeviceAddress(), "Inside Local Address is already used for the interface in Static.");
						return;
					}
				}
				
				// The global address written later is the interface's own address, so the local
				// address must differ from it.
				if(snMspsNatv2StaticNaptInterfaceNumCbIpList.get(snMspsNatv2StaticNaptInterfaceNumCb.getSelectionIndex()).equals(snMspsNatv2StaticNaptLocalIpTxt.getText())) {
					MsgBox.displayBox(GuiDisplay.getDisplayInstance().getActiveShell(), SWT.ICON_ERROR | SWT.OK, "NAT " + device.getDeviceAddress(), "Inside Local and Global Address must be different");
					return;
				}
				
				// Any NumberFormatException from parsing a port lands in the outer catch, which
				// shows the generic port-range message; empty fields fail the same way.
				try {
					int startPort = Integer.parseInt(snMspsNatv2StaticNaptStartLocalPortTxt.getText());
					int endPort = Integer.parseInt(snMspsNatv2StaticNaptEndLocalPortTxt.getText());
					if(startPort < 1 || startPort > 65535) {
						MsgBox.displayBox(GuiDisplay.getDisplayInstance().getActiveShell(), SWT.ICON_ERROR | SWT.OK, "NAT " + device.getDeviceAddress(), "Invalid input! Port value must be in between 1 and 65535");
						return;
					}
					if(endPort < 1 || endPort > 65535) {
						MsgBox.displayBox(GuiDisplay.getDisplayInstance().getActiveShell(), SWT.ICON_ERROR | SWT.OK, "NAT " + device.getDeviceAddress(), "Invalid input! Port value must be in between 1 and 65535");
						return;
					}
					if(startPort > endPort) {
                        MsgBox.displayBox(GuiDisplay.getDisplayInstance().getActiveShell(), SWT.ICON_ERROR | SWT.OK, "NAT " + device.getDeviceAddress(), "Start Port can not be bigger than End Port!");
                        return;
					}
					// The global port is parsed only while its field is enabled, because a
					// disabled field may hold "start-end" text that would not parse.
					if(snMspsNatv2StaticNaptTranslatedLocalPortTxt.isEnabled()) {
						int insideGlobalPort = Integer.parseInt(snMspsNatv2StaticNaptTranslatedLocalPortTxt.getText());
						if(insideGlobalPort < 1 || insideGlobalPort > 65535) {
							MsgBox.displayBox(GuiDisplay.getDisplayInstance().getActiveShell(), SWT.ICON_ERROR | SWT.OK, "NAT " + device.getDeviceAddress(), "Invalid input! Port value must be in between 1 and 65535");
							return;
						}
					}
					//check overlap
					ArrayList<String> naptIdxs = ScalanceHelper.findTableOidIndexes(device, snMspsNatv2StaticNaptTranslatedLocalIpOid);
					// Overlap is checked only against cached NAPT suffixes on the same interface,
					// regardless of protocol.
					for(String idx : naptIdxs) {
						String[] idxsplit = idx.split("\\.");
						String snMspsNatv2StaticNaptInterfaceNum = (idxsplit != null && idxsplit.length >= 1)? idxsplit[0] : null;
						String snMspsNatv2StaticNaptStartLocalPort = (idxsplit != null && idxsplit.length >= 6)? idxsplit[5] : null;
						String snMspsNatv2StaticNaptEndLocalPort = (idxsplit != null && idxsplit.length >= 7)? idxsplit[6] : null;
						
						// split always yields at least one part, so the interface part is never
						// null here. It is compared with the selected interface index as text.
						if (snMspsNatv2StaticNaptInterfaceNum.equals("" + snMspsNatv2StaticNaptInterfaceNumCbIdList.get(snMspsNatv2StaticNaptInterfaceNumCb.getSelectionIndex()))) {
							try {
								// A suffix missing a port gives null, so parseInt throws and the
								// inner catch skips that entry, including its global-port check
								// below.
								int startPortExisting = Integer.parseInt(snMspsNatv2StaticNaptStartLocalPort);
								int endPortExisting = Integer.parseInt(snMspsNatv2StaticNaptEndLocalPort);
								
								// Two inclusive ranges overlap when an endpoint of either one lies
								// inside the other. Example: existing 80-90 and new 85-100 overlap
								// because 85 lies in 80-90; new 91-100 does not.
								if(startPort >= startPortExisting && startPort <= endPortExisting ||
										endPort >= startPortExisting && endPort <= endPortExisting ||
										startPortExisting >= startPort && startPortExisting <= endPort ||
										endPortExisting >= startPort && endPortExisting <= endPort) {
									MsgBox.displayBox(GuiDisplay.getDisplayInstance().getActiveShell(), SWT.ICON_ERROR | SWT.OK, "NAT " + device.getDeviceAddress(), "Start-End Port range overlaps with an existing entry.");
									return;
								}
							} catch (Exception e2) {
								continue;
							}
							// For entries on the same interface whose ports parsed, a cached
							// global port equal to the typed global port text rejects the new
							// entry. A missing cached port reads as "-" and never matches a
							// number.
							String snMspsNatv2StaticNaptTranslatedLocalPortVal = device.getDeviceHashMapDataSNMP().getOrDefault(snMspsNatv2StaticNaptTranslatedLocalPortOid + idx, "-");
							if(snMspsNatv2StaticNaptTranslatedLocalPortVal.equals(snMspsNatv2StaticNaptTranslatedLocalPortTxt.getText())) {
								MsgBox.displayBox(GuiDisplay.getDisplayInstance().getActiveShell(), SWT.ICON_ERROR | SWT.OK, "NAT " + device.getDeviceAddress(), "Inside Global Port is already used for the interface.");
								return;
							}
						}
					}
					
				} catch (Exception e2) {
					MsgBox.displayBox(GuiDisplay.getDisplayInstance().getActiveShell(), SWT.ICON_ERROR | SWT.OK, "NAT " + device.getDeviceAddress(), "Invalid input! Port value must be in between 1 and 65535");
					return;
				}
				// The row index joins interface index, local address, start port, end port and
				// protocol number, e.g. "5.192.168.0.20.80.80.6", the same eight-part form parsed
				// on load. The field texts are used exactly as typed.
				String requestedIdx = "" + snMspsNatv2StaticNaptInterfaceNumCbIdList.get(snMspsNatv2StaticNaptInterfaceNumCb.getSelectionIndex()) + "." + snMspsNatv2StaticNaptLocalIpTxt.getText() + "." + 
						snMspsNatv2StaticNaptStartLocalPortTxt.getText() + "." + snMspsNatv2StaticNaptEndLocalPortTxt.getText() + "." + protocolsId[snMspsNatv2StaticNaptProtocolNumberCb.getSelectionIndex()];

				// Duplicates are found by comparing with the IDX stored on each table row.
				for (TableItem ti : tableNapt.getItems()) {
					final String existingIfIdx = (String) ti.getData("IDX");
					if (requestedIdx.equals(existingIfIdx)) {
						MsgBox.displayBox(shell, SWT.ICON_ERROR | SWT.OK, shell.getText(), "Entry already exists for interfce.");
						return;
					}
				}

				DeviceGetSetDataSNMP setter = new DeviceGetSetDataSNMP(device);
				HashMap<String, String> data = new HashMap<>();
				// The row is opened with 5; each later write runs only if every earlier one
				// succeeded.
				data.put(snMspsNatv2StaticNaptEntryStatusOid + requestedIdx, "i5");
				boolean status = setter.setSELVEVIODeviceData(data, device.getSnmpVersionNo());

				
				// The global port defaults to "0", which is used when a port range has disabled
				// the global field. The typed text is used when the field is enabled, or when both
				// end and global fields are disabled because a service is chosen. Example: with
				// HTTP chosen and the start edited to 8080, the end follows to 8080 but the global
				// field still reads 80, so 80 is sent.
				String snMspsNatv2StaticNaptTranslatedLocalPortVal = "0";
				if(snMspsNatv2StaticNaptTranslatedLocalPortTxt.isEnabled() || 
						!snMspsNatv2StaticNaptEndLocalPortTxt.isEnabled() && !snMspsNatv2StaticNaptTranslatedLocalPortTxt.isEnabled()) {
					snMspsNatv2StaticNaptTranslatedLocalPortVal = snMspsNatv2StaticNaptTranslatedLocalPortTxt.getText();
				}
				
				// The global port column is written for single-port and service entries and
				// skipped when the default "0" from a range applies.
				if(status && (snMspsNatv2StaticNaptTranslatedLocalPortTxt.isEnabled() || !snMspsNatv2StaticNaptTranslatedLocalPortVal.equals("0"))) {
					data.clear();
					data.put(snMspsNatv2StaticNaptTranslatedLocalPortOid + requestedIdx, "i" + snMspsNatv2StaticNaptTranslatedLocalPortVal);
					status = setter.setSELVEVIODeviceData(data, device.getSnmpVersionNo());
				}
				
				if(status) {
					data.clear();
					// The global address column is the selected interface's cached address, tagged
					// "a".
					data.put(snMspsNatv2StaticNaptTranslatedLocalIpOid + requestedIdx, "a" + snMspsNatv2StaticNaptInterfaceNumCbIpList.get(snMspsNatv2StaticNaptInterfaceNumCb.getSelectionIndex()));
					status = setter.setSELVEVIODeviceData(data, device.getSnmpVersionNo());
				}
				
				// Blank descriptions, including ones made only of spaces, are not written;
				// non-blank text is sent with the "s" tag.
				if (status && !snMspsNatv2StaticNaptDescriptionTxt.getText().replaceAll(" ", "").equals("")) {
					data.clear();
					data.put(snMspsNatv2StaticNaptDescriptionOid + requestedIdx, "s" + snMspsNatv2StaticNaptDescriptionTxt.getText());
					status = setter.setSELVEVIODeviceData(data, device.getSnmpVersionNo());
				}

				if (status)  {
					data.clear();
					data.put(snMspsNatv2StaticNaptEntryStatusOid + requestedIdx, "i1");
					status = setter.setSELVEVIODeviceData(data, device.getSnmpVersionNo());
				}

				// After activation succeeds, the cache gets all four columns, including "0" for a
				// range port and the description even when it was not sent. A row showing those
				// same values is then appended.
				if (status) {
					device.getDeviceHashMapDataSNMP().put(snMspsNatv2StaticNaptEntryStatusOid + requestedIdx, "1");
					device.getDeviceHashMapDataSNMP().put(snMspsNatv2StaticNaptTranslatedLocalIpOid + requestedIdx, snMspsNatv2StaticNaptInterfaceNumCbIpList.get(snMspsNatv2StaticNaptInterfaceNumCb.getSelectionIndex()));
					device.getDeviceHashMapDataSNMP().put(snMspsNatv2StaticNaptTranslatedLocalPortOid + requestedIdx, snMspsNatv2StaticNaptTranslatedLocalPortVal);
					device.getDeviceHashMapDataSNMP().put(snMspsNatv2StaticNaptDescriptionOid + requestedIdx, snMspsNatv2StaticNaptDescriptionTxt.getText());

					TableItem ti = new TableItem(tableNapt, SWT.NONE);
					ti.setText(new String[] { snMspsNatv2StaticNaptInterfaceNumCb.getText(), snMspsNatv2StaticNaptLocalIpTxt.getText(), 
							snMspsNatv2StaticNaptStartLocalPortTxt.getText(),snMspsNatv2StaticNaptEndLocalPortTxt.getText(), 
							snMspsNatv2StaticNaptProtocolNumberCb.getText(),
							snMspsNatv2StaticNaptInterfaceNumCbIpList.get(snMspsNatv2StaticNaptInterfaceNumCb.getSelectionIndex()), 
							snMspsNatv2StaticNaptTranslatedLocalPortVal, 
							snMspsNatv2StaticNaptDescriptionTxt.getText() });
					ti.setData("IDX", requestedIdx);
				} else {
					// Failure destroys the partly created row; the cleanup result is not checked.
					data.clear();
					data.put(snMspsNatv2StaticNaptEntryStatusOid + requestedIdx, "i6");
					setter.setSELVEVIODeviceData(data, device.getSnmpVersionNo());
					MsgBox.displayBox(shell, SWT.ICON_ERROR | SWT.OK, shell.getText(), "Changes not applied. Check if provided values are correct.");
				}
			}
		});

		deleteNaptBt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Deletes by the row's eight-part IDX. The four cached columns and the row are
				// removed only after the destroy succeeds.
				int selectedIdx = tableNapt.getSelectionIndex();
				if(selectedIdx != -1) {
					TableItem ti = tableNapt.getItem(selectedIdx);
					if (ti != null) {						
						String idx = (String) ti.getData("IDX");
						String oid = snMspsNatv2StaticNaptEntryStatusOid + idx;

						DeviceGetSetDataSNMP setter = new DeviceGetSetDataSNMP(device);
						HashMap<String, String> data = new HashMap<>();
						data.put(oid, "i6");
						boolean status = setter.setSELVEVIODeviceData(data, device.getSnmpVersionNo());

						if (status) {
							device.getDeviceHashMapDataSNMP().remove(snMspsNatv2StaticNaptTranslatedLocalIpOid + idx);
							device.getDeviceHashMapDataSNMP().remove(snMspsNatv2StaticNaptTranslatedLocalPortOid + idx);
							device.getDeviceHashMapDataSNMP().remove(snMspsNatv2StaticNaptDescriptionOid + idx);
							device.getDeviceHashMapDataSNMP().remove(snMspsNatv2StaticNaptEntryStatusOid + idx);
							tableNapt.remove(selectedIdx);
						} else {
							MsgBox.displayBox(tableNapt.getShell(), SWT.ICON_ERROR | SWT.OK, device.getDeviceAddress(), "Error. Changes not applied");
						}
					}
				}
			}
		});
		
		// The separator and the button composite are the last two children of the shell, so they
		// sit below all the groups.
		new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 5, 1));
		GridLayout gl_cmp = new GridLayout(2, false);
		gl_cmp.marginWidth = 0;
		gl_cmp.marginTop = 0;
		gl_cmp.marginRight = 0;
		gl_cmp.marginLeft = 0;
		gl_cmp.marginHeight = 0;
		gl_cmp.marginBottom = 0;
		final Composite cmp = new Composite(shell, SWT.NONE);
		cmp.setLayoutData(new GridData(GridData.END, GridData.END, false, false));
		cmp.setLayout(gl_cmp);
		GridData groupGridData = new GridData();
		groupGridData.grabExcessHorizontalSpace = true;
		groupGridData.horizontalAlignment = SWT.FILL;
		// Apply sends only the global NAT switch and the three timeouts. Table changes were
		// already sent by their own buttons.
		final Button btApply = new Button(cmp, SWT.PUSH);
		btApply.setText(appLogic.bundle.getString("global.buttonApply"));
		btApply.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		btApply.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Each timeout is parsed and range-checked before anything is sent, and
				// non-numeric text is caught and reported with the same range message. Idle must
				// be 60 to 86400 and TCP and UDP 300 to 86400, so a TCP value of 200 is rejected.
				try {
					int val = Integer.parseInt(snMspsNatv2IdleTimeOutTxt.getText());
					if (val < 60 || val > 86400) {
						MsgBox.displayBox(parentShell, SWT.ICON_ERROR | SWT.OK, "NAT", "Idle Timeout: value must be in between 60 and 86400.");
						return;
					}
				} catch (Exception ex) {
					MsgBox.displayBox(parentShell, SWT.ICON_ERROR | SWT.OK, "NAT", "Idle Timeout: value must be in between 60 and 86400.");
					return;
				}
				
				try {
					int val = Integer.parseInt(snMspsNatv2TcpTimeOutTxt.getText());
					if (val < 300 || val > 86400) {
						MsgBox.displayBox(parentShell, SWT.ICON_ERROR | SWT.OK, "NAT", "TCP Timeout: value must be in between 300 and 86400.");
						return;
					}
				} catch (Exception ex) {
					MsgBox.displayBox(parentShell, SWT.ICON_ERROR | SWT.OK, "NAT", "TCP Timeout: value must be in between 300 and 86400.");
					return;
				}
				
				try {
					int val = Integer.parseInt(snMspsNatv2UdpTimeOutTxt.getText());
					if (val < 300 || val > 86400) {
						MsgBox.displayBox(parentShell, SWT.ICON_ERROR | SWT.OK, "NAT", "UDP Timeout: value must be in between 300 and 86400.");
						return;
					}
				} catch (Exception ex) {
					MsgBox.displayBox(parentShell, SWT.ICON_ERROR | SWT.OK, "NAT", "UDP Timeout: value must be in between 300 and 86400.");
					return;
				}
				
				// The write map is filled here on the UI thread because SWT widgets may not be
				// read from the worker thread started below. Its keys come from the OIDs stored on
				// each widget.
				final HashMap<String, String> dataNat = new HashMap<String, String>();
				dataNat.put(snMspsNatv2EnabledStatusBt.getData("OID").toString(), "i" + (snMspsNatv2EnabledStatusBt.getSelection() ? "1" : "2"));
				dataNat.put(snMspsNatv2IdleTimeOutTxt.getData("OID").toString(), "i" + snMspsNatv2IdleTimeOutTxt.getText());
				dataNat.put(snMspsNatv2TcpTimeOutTxt.getData("OID").toString(), "i" + snMspsNatv2TcpTimeOutTxt.getText());
				dataNat.put(snMspsNatv2UdpTimeOutTxt.getData("OID").toString(), "i" + snMspsNatv2UdpTimeOutTxt.getText());

				// The writes run on a separate thread so the dialog can close at once. Every UI
				// action from that thread goes through syncExec and is skipped if the display is
				// gone.
				new Thread(new Runnable() {
					public void run() {
						if (!GuiDisplay.getDisplayInstance().isDisposed()) {
							GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
								public void run() {
									EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,
											appLogic.bundle.getString("msg.txt26_1") + " [NAT]", false);
								}
							});
						}

						DeviceGetSetDataSNMP sender = new DeviceGetSetDataSNMP(device);
						// All four values are sent in one call and succeed or fail together, as
						// reported by the setter.
						boolean test = sender.setSELVEVIODeviceData(dataNat, device.getSnmpVersionNo());

						// On success only OIDs already in the cache are updated, with the leading
						// type tag removed by substring(1); for example, "i300" is cached as
						// "300".
						if (test) {
							Iterator<String> oids = dataNat.keySet().iterator();
							while (oids.hasNext()) {
								String oid = oids.next();
								if (device.getDeviceHashMapDataSNMP().containsKey(oid)) {
									device.getDeviceHashMapDataSNMP().put(oid, dataNat.get(oid).substring(1));
								}
							}
						}

						final boolean testFin = test;
						if (!GuiDisplay.getDisplayInstance().isDisposed()) {
							GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
								public void run() {
									if (testFin) {
										EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED,
												appLogic.bundle.getString("msg.txt37") + " " + appLogic.bundle.getString("msg.txt40") + " [NAT]", false);
									} else {
										EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR,
												appLogic.bundle.getString("msg.txt37") + " " + appLogic.bundle.getString("msg.txt41") + " [NAT]", false);
										MsgBox.displayBox(GuiDisplay.getDisplayInstance().getActiveShell(), SWT.ICON_ERROR | SWT.OK, "NAT" + device.getDeviceAddress(), "Changes not applied");
									}
								}
							});
						}
					}
				}).start();

				// The shell closes right after the thread starts. The outcome is therefore
				// reported only through device events and, on failure, an error box on whichever
				// shell is active.
				shell.close();
			}
		});

		groupGridData = new GridData();
		groupGridData.grabExcessHorizontalSpace = true;
		groupGridData.horizontalAlignment = SWT.FILL;
		// Close discards unsent edits to the global settings. Rows created or deleted with the
		// table buttons are already on the device.
		final Button btClose = new Button(cmp, SWT.PUSH);
		btClose.setText(appLogic.bundle.getString("global.buttonClose"));
		btClose.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		btClose.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});

		// The layout must be set before pack(), so that the preferred size is computed from the
		// groups.
		shell.setLayout(gl_shell);
		shell.pack();
		shell.open();
		// This nested event loop dispatches events until the shell is disposed, which makes the
		// method block for the whole life of the dialog.
		while (!shell.isDisposed()) {
			if (!GuiDisplay.getDisplayInstance().readAndDispatch()) {
				GuiDisplay.getDisplayInstance().sleep();
			}
		}
	}
}
