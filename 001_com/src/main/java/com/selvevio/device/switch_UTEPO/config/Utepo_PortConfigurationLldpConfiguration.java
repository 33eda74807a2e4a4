package com.selvevio.device.switch_UTEPO.config;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceGetSetDataSNMP;
import com.selvevio.eventManager.EventManager;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.gui.MsgBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.Text;

/**
 * This class provides access to the configuration of the LLDP settings
 */
public class Utepo_PortConfigurationLldpConfiguration {

	/**
	 * Opens a modal LLDP dialog for the device, prefilled from the device's cached SNMP values,
	 * and does not return until the dialog is disposed.
	 */
	public void displayConfigWindow(Shell parentShell, DeviceObject device) {
		ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		final Shell sh = new Shell(parentShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);

		// Set window title
		sh.setText("LLDP - " + device.getDeviceAddress());
		// Use the parent's icon next to the window title
		sh.setImage(parentShell.getImage());
		// Set the layout of the main window
		GridLayout shGl = new GridLayout(1, false);
		// Horizontal spacing between columns
		GridLayout grpGl = new GridLayout(2, false);
		// Each group is a two-column grid, so every label and field pair fills one row.
		grpGl.horizontalSpacing = 10;
		Group grp = new Group(sh, SWT.NONE);
		grp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		grp.setLayout(grpGl);

		// Insert message transmit interval
		String lldpMessageTxIntervalOid = ".1.0.8802.1.1.2.1.1.1.0";
		Label l = new Label(grp, SWT.NULL);
		l.setText("Interval Time");
		GridData gd = new GridData();
		gd.widthHint = 50;
		final Text txtLldpMessageTxInterval = new Text(grp, SWT.BORDER);
		// A value missing from the cache shows as an empty field, and Apply then sends "i" with
		// nothing after it.
		txtLldpMessageTxInterval.setText(device.getDeviceHashMapDataSNMP().getOrDefault(lldpMessageTxIntervalOid, ""));
		txtLldpMessageTxInterval.setLayoutData(gd);
		txtLldpMessageTxInterval.setData("OID", lldpMessageTxIntervalOid);

		// Horizontal spacing between columns
		grpGl = new GridLayout(2, false);
		grpGl.horizontalSpacing = 10;
		grp = new Group(sh, SWT.NONE);
		grp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		grp.setLayout(grpGl);

		// Insert columns of the table
		String[] columns = { "Port", "Setting" };
		for (String column : columns) {
			l = new Label(grp, SWT.NULL);
			l.setText(column);
		}

		// Create a horizontal scale line in the dialog box for the next elements
		new Label(grp, SWT.HORIZONTAL | SWT.SEPARATOR).setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));

		// The trailing dot lets the port index be appended directly, e.g. portIfTypeOid + 3 gives
		// ".1.3.6.1.2.1.2.2.1.3.3".
		String portIfTypeOid = ".1.3.6.1.2.1.2.2.1.3.";
		String portIfOperStatusOid = ".1.3.6.1.2.1.2.2.1.8.";
		String portIdOid = ".1.0.8802.1.1.2.1.1.6.1.1.";
		String lldpPortConfigAdminStatusOid = ".1.0.8802.1.1.2.1.1.6.1.2.";

		ArrayList<Combo> lldpPortConfigAdminStatusCbList = new ArrayList<Combo>();
		// Fill the table with entries
		Combo lldpPortConfigAdminStatusCb;
		String portIfTypeVal, portIfOperStatusVal;
		String lldpPortConfigAdminStatusVal;
		// Ports are taken to be indexed contiguously from 1 up to the length of the LLDP port
		// table.
		int portsNo = DeviceGetSetDataSNMP.getTableLength(device, ".1.0.8802.1.1.2.1.1.6.1.1");
		for (int idx = 1; idx <= portsNo; idx++) {
			portIfTypeVal = device.getDeviceHashMapDataSNMP().getOrDefault(portIfTypeOid + idx, "-");
			portIfOperStatusVal = device.getDeviceHashMapDataSNMP().getOrDefault(portIfOperStatusOid + idx, "-");

			// Only display interfaces whose oper status is not 6 and whose type is 6 or 161
			boolean portFilter1 = !portIfOperStatusVal.equals("6");
			// Missing values default to "-", so a missing type always hides the port while a
			// missing oper status never does.
			boolean portFilter2 = portIfTypeVal.equals("6") || portIfTypeVal.equals("161");
			if (portFilter1 && portFilter2) {
				// Create label for current interface
				l = new Label(grp, SWT.NULL);
				// Get LLDP short name of the interface
				l.setText(device.getDeviceHashMapDataSNMP().getOrDefault(portIdOid + idx, "-"));

				// Get current interface's admin status
				lldpPortConfigAdminStatusVal = device.getDeviceHashMapDataSNMP().getOrDefault(lldpPortConfigAdminStatusOid + idx, "-");
				// Create combo-box for the admin options
				lldpPortConfigAdminStatusCb = new Combo(grp, SWT.READ_ONLY);
				// The item order must match admin status values 1 to 4, since the switch below
				// selects index value-1 and Apply sends index+1.
				lldpPortConfigAdminStatusCb.add("txOnly");
				lldpPortConfigAdminStatusCb.add("rxOnly");
				lldpPortConfigAdminStatusCb.add("txAndRx");
				lldpPortConfigAdminStatusCb.add("disabled");

				// The OID carries the port's own index, so Apply writes to the right row even when
				// filtered ports leave gaps in the list.
				lldpPortConfigAdminStatusCb.setData("OID", lldpPortConfigAdminStatusOid + idx);
				lldpPortConfigAdminStatusCbList.add(lldpPortConfigAdminStatusCb);

				// Select correct admin status based on text value from
				// device
				switch (lldpPortConfigAdminStatusVal) {
				case "1":
					lldpPortConfigAdminStatusCb.select(0);
					break;
				case "2":
					lldpPortConfigAdminStatusCb.select(1);
					break;
				case "3":
					lldpPortConfigAdminStatusCb.select(2);
					break;
				case "4":
					lldpPortConfigAdminStatusCb.select(3);
					break;
				// Any other value, including the "-" default, leaves the combo without a
				// selection.
				default:
					break;
				}
			}
		}

		// Create a horizontal line in the dialog box with a bigger gap
		new Label(sh, SWT.HORIZONTAL | SWT.SEPARATOR).setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));
		// Save button
		GridLayout actionCmpLayout = new GridLayout(2, false);
		actionCmpLayout.marginWidth = 0;
		actionCmpLayout.marginTop = 0;
		actionCmpLayout.marginRight = 0;
		actionCmpLayout.marginLeft = 0;
		actionCmpLayout.marginHeight = 0;
		actionCmpLayout.marginBottom = 0;

		Composite cmp = new Composite(sh, SWT.NONE);
		cmp.setLayoutData(new GridData(GridData.END, GridData.END, false, false));
		cmp.setLayout(actionCmpLayout);
		GridData grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.FILL;

		// Create the save button, which applies the changes to the device
		Button btApply = new Button(cmp, SWT.PUSH);
		btApply.setText(al.bundle.getString("global.buttonApply"));
		btApply.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		// Apply reads all fields on the UI thread, sends them in the background and closes the
		// dialog at once; the result is reported only as a device event.
		btApply.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// Collect data for all config fields of GUI
				HashMap<String, String> data = new HashMap<String, String>();

				// Add message transmit interval value
				data.put(txtLldpMessageTxInterval.getData("OID").toString(), "i" + txtLldpMessageTxInterval.getText());

				HashMap<String, String> dataPort = new HashMap<String, String>();
				// Collect the data the user entered in the GUI input fields
				for (Combo lldpPortConfigAdminStatusCb : lldpPortConfigAdminStatusCbList) {
					// The "i" prefix goes ahead of the value, e.g. "rxOnly" at index 1 is sent as
					// "i2".
					dataPort.put(lldpPortConfigAdminStatusCb.getData("OID").toString(), "i" + (lldpPortConfigAdminStatusCb.getSelectionIndex() + 1));
				}

				// Inform user that the applying of the given changes has
				// started.
				new Thread(new Runnable() {
					// The SNMP sets run off the UI thread so the dialog does not freeze; the
					// widget values were read beforehand because SWT widgets may only be touched
					// on the UI thread.
					public void run() {
						// Inform about sending the user's changes
						if (!GuiDisplay.getDisplayInstance().isDisposed()) {
							// Messages are posted onto the UI thread through syncExec, and skipped
							// once the display is disposed.
							GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
								public void run() {
									EventManager.getEventManager().userDeviceEvent(
											EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,
											al.bundle.getString("msg.txt26_1") + " [LLDP]", false);
								}
							});
						}

						// Create sender for the device
						DeviceGetSetDataSNMP sender = new DeviceGetSetDataSNMP(device);
						// Send user's changes via snmp to device
						boolean test = sender.setSELVEVIODeviceData(data, device.getSnmpVersionNo());

						// The cache is updated only for OIDs it already holds, with the
						// one-character prefix stripped, e.g. "i30" becomes "30".
						if (test) {
							Iterator<String> oids = data.keySet().iterator();
							while (oids.hasNext()) {
								String oid = oids.next();
								if (device.getDeviceHashMapDataSNMP().containsKey(oid)) {
									device.getDeviceHashMapDataSNMP().put(oid, data.get(oid).substring(1));
								}
							}
						}

						// Port settings go out in a second call only if the interval was set; if
						// that failed, no port is changed.
						if (test) {
							test = sender.setSELVEVIODeviceData(dataPort, device.getSnmpVersionNo(), 180000);
						}

						if (test) {
							Iterator<String> oids = dataPort.keySet().iterator();
							while (oids.hasNext()) {
								String oid = oids.next();
								if (device.getDeviceHashMapDataSNMP().containsKey(oid)) {
									device.getDeviceHashMapDataSNMP().put(oid, dataPort.get(oid).substring(1));
								}
							}
						}
						
						// The anonymous Runnable can capture only effectively final locals, and
						// test is reassigned above.
						final boolean testFin = test;
						if (!GuiDisplay.getDisplayInstance().isDisposed()) {
							GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
								public void run() {
									if (testFin) {
										// Tell user the changes were applied
										// successfully
										EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED,
												al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + " [LLDP]", false);
									} else {
										// Tell user the changes were not
										// applied
										EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR,
												al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [LLDP]", false);
										MsgBox.displayBox(GuiDisplay.getDisplayInstance().getActiveShell(), SWT.ICON_ERROR | SWT.OK, "LLDP " + device.getDeviceAddress(),
												"Changes not applied");
									}
								}
							});
						}
					}
				}).start();
				// Close dialog box
				sh.close();
			}
		});

		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.FILL;

		// Create the close button, which closes the configuration GUI
		Button btClose = new Button(cmp, SWT.PUSH);
		btClose.setText(al.bundle.getString("global.buttonClose"));
		btClose.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		// When close button is pushed the window shall be closed
		btClose.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Close window
				sh.close();
			}
		});

		// Set the layout for the main shell and display it
		sh.setLayout(shGl);
		// Packing after all children exist sizes the shell to fit them.
		sh.pack();
		sh.open();

		// wait until the main window shall be closed
		while (!sh.isDisposed()) {
			// This local event loop keeps the modal dialog responsive and blocks the caller until
			// the dialog is closed.
			if (!GuiDisplay.getDisplayInstance().readAndDispatch()) {
				GuiDisplay.getDisplayInstance().sleep();
			}
		}
	}

}
