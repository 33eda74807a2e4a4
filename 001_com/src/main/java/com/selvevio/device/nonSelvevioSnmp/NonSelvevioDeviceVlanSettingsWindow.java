/*
 * Builds and runs a modal SWT dialog for viewing and editing the VLAN settings of a device over
 * SNMP, working from the device's cached map of OID strings to values. The single method first
 * reads the VLAN rows from that map and builds one row of widgets for each VLAN. It then adds a
 * row for creating a VLAN, a per-port rule table for ports 1 to 8, and a Close button, and finally
 * blocks in an event loop until the window is disposed. Every button handler collects widget
 * values into an OID-to-value map and sends it with DeviceGetSetDataSNMP on a new thread. Send,
 * accepted and error events are logged through EventManager on the UI thread via syncExec, and the
 * device's cached map is updated after a successful write.
 */
package com.selvevio.device.nonSelvevioSnmp;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceGetSetDataSNMP;
import com.selvevio.eventManager.EventManager;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.log.NmpLogManager;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * This class display Non-Selvevio device Vlan 802.1Q settings
 *
 */
public class NonSelvevioDeviceVlanSettingsWindow {

	/**
	 * Must be called on the UI thread, since it creates widgets under s and runs the event loop
	 * itself. It returns only after the dialog is closed. device supplies the cached SNMP map that
	 * every row is built from and that every handler writes back to.
	 */
	public void displayVlanSettingsWindow(Shell s, final DeviceObject device) {
		

		final ApplicationLogic appLogic = ApplicationLogic.getApplicationLogicInstance();
		
		// The map is read once here. All rows and initial widget states come from this snapshot,
		// and several failure paths later use it to restore widget text. If it is null, the VLAN
		// and port loops create no rows.
		final HashMap<String, String> deviceData = device.getDeviceHashMapDataSNMP();
		
		//Create window shell
		final Shell shell = new Shell(s, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		
		/** SET Window Layout**/
		shell.setText("VLAN - " + device.getDeviceAddress());
		// Places the dialog 100 pixels left of the parent's horizontal centre and 20 pixels below
		// the parent's top edge. For example, a parent at x=200 with width 800 puts the dialog at
		// x=500.
		shell.setLocation(s.getLocation().x + s.getSize().x / 2 - 100,
				s.getLocation().y + 20);
		shell.setImage(s.getImage());
		
		// This one-column layout is not applied until just before shell.pack() at the end, after
		// all groups have been created with their GridData.
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.makeColumnsEqualWidth = true;
		layout.marginHeight = 5;
		layout.marginWidth = 5;


		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = SWT.FILL;

		//VLANS
		Group grp = new Group(shell, SWT.NULL);
		grp.setText(appLogic.bundle.getString("info.txt1112"));
		grp.setLayoutData(data);
		
		// A vertical, filling RowLayout stacks the scrolled VLAN table, a separator and the add
		// row inside the VLAN group.
		RowLayout rl = new RowLayout();
		rl.type = SWT.VERTICAL;
		rl.fill = true;
		rl.justify = true;
		grp.setLayout(rl);
		
		// The fixed height of 200 limits the visible part of the VLAN list. Rows beyond that
		// height are reached by scrolling.
		RowData rowData = new RowData();
		rowData.height = 200;
		final ScrolledComposite sc = new ScrolledComposite(grp, SWT.VERTICAL);
		sc.setLayoutData(rowData);

		// Uses five columns: name, VID, the eight port checkboxes, Apply and Delete. Every VLAN
		// row must create exactly five children in this order, or later rows shift out of
		// alignment.
		final Composite tableComposite = new Composite(sc, SWT.NULL);
		GridLayout gl = new GridLayout();
		gl.marginHeight = 5;
		gl.marginWidth = 5;
		gl.makeColumnsEqualWidth = false;
		gl.numColumns = 5;
		tableComposite.setLayout(gl);
		
		String[] headerNames = new String[] { appLogic.bundle.getString("info.txt243"), "VID",
				appLogic.bundle.getString("info.txt200"), "", "" }; 
		
		for (String headerName : headerNames) {
			data = new GridData();
			Label label = new Label(tableComposite, SWT.NONE);
			label.setText(headerName);
			label.setLayoutData(data);
		}
		
		data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = SWT.FILL;
		data.horizontalSpan = 5;
		
		Label label = new Label(tableComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
		label.setLayoutData(data);
		
		// untagged ports of the first listed VLAN, used for the port mode display
		String portmapPortMemberOctetString = null;
		
		//Create list of device existing VLANs with properties
		for (int i = 1; i <= 4094; i++) {
			
			// A copy of i is needed because the anonymous listeners below may only capture
			// effectively final locals. The loop runs over every VID from 1 to 4094.
			final int finalVlanIndex = i;
			
			// A row is shown only when both the name entry (column 1) and the port-map entry
			// (column 2) exist for this VID. VIDs with only one of the two are skipped.
			if (deviceData != null
				&& deviceData.containsKey(".1.3.6.1.2.1.17.7.1.4.3.1.1." + i)
				&& deviceData.containsKey(".1.3.6.1.2.1.17.7.1.4.3.1.2." + i)){

				// Only the first VLAN row found, which is the lowest VID, supplies the untagged
				// port string. Later rows never overwrite it, so the port mode column reflects
				// that VLAN alone.
				if (portmapPortMemberOctetString == null) {
					
					portmapPortMemberOctetString = deviceData.containsKey(".1.3.6.1.2.1.17.7.1.4.3.1.4." + i) ?
						deviceData.get(".1.3.6.1.2.1.17.7.1.4.3.1.4." + i) :	null;
				}

				data = new GridData();
				data.widthHint = 100;
				final Text txtName = new Text(tableComposite, SWT.BORDER);
		
				txtName.setText(deviceData.get(".1.3.6.1.2.1.17.7.1.4.3.1.1." + i));
				txtName.setLayoutData(data);
			
				data = new GridData();
				data.widthHint = 50;
				// The VID box is disabled because the VID is the row's identity. Apply and Delete
				// address the row through finalVlanIndex, not through this text.
				final Text txtVid = new Text(tableComposite, SWT.BORDER);
				txtVid.setEnabled(false);
		
				txtVid.setText(String.valueOf(i));
				txtVid.setLayoutData(data);
			
		// Ports 1-8
				data = new GridData();
				final Composite c = new Composite(tableComposite, SWT.NULL);
		
				RowLayout rl1 = new RowLayout(SWT.HORIZONTAL);
				c.setLayout(rl1);
				// Each row owns its own array of eight checkboxes. Index x stands for port x+1,
				// and the Apply listener reads them back by the same index.
				final Button[] portMemberCheckButton = new Button[8];
				for (int x = 0; x < 8; x++) {
					RowData rowData1 = new RowData();
					portMemberCheckButton[x] = new Button(c, SWT.CHECK);
					portMemberCheckButton[x].setText(String.valueOf(x + 1));
					portMemberCheckButton[x].setLayoutData(rowData1);
				}
				c.pack();
				c.setLayoutData(data);

				String rxtxMap = deviceData.get(".1.3.6.1.2.1.17.7.1.4.3.1.2." + i);
				
				if (rxtxMap != null) {
					
					// The port map is expected as four colon-separated hex octets, such as
					// "a0:00:00:00". Any other shape leaves all eight boxes unchecked.
					String portmapEntry[] = rxtxMap.split(":");

					if (portmapEntry.length == 4) {
						// the first octet holds the member bits of ports 1-8
						try {
							// Only the first octet is decoded, and its lowest bit maps to port 1.
							// For "a0" the value is 160, binary "10100000", so the bits at
							// positions 6 and 8 from the right are set and ports 6 and 8 are
							// checked.
							String portmap = Integer.toBinaryString(Integer.parseInt(portmapEntry[0], 16));
							for (int v = 1; v < (1 + portmap.length()); v++) {
								
								// Walks the binary string from its rightmost character. When v is
								// 1 the code reads the last character, which selects checkbox 0. A
								// non-hex octet throws in the parse and is swallowed, leaving the
								// boxes as they are.
								if (portmap.charAt(portmap.length() - 1 - (v - 1)) == '1') {
									 portMemberCheckButton[(v - 1)].setSelection(true);
								}
							}
						} catch (Exception ex) {}
					}
				}
			
				data = new GridData();
				final Button btApply = new Button(tableComposite, SWT.PUSH);
				btApply.setText(appLogic.bundle.getString("global.buttonApply"));
				btApply.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent event) {
						// Values are read on the UI thread before the worker thread starts,
						// because SWT widgets must not be touched from other threads.
						final String newAlias = txtName.getText();
						final String vlanId = txtVid.getText();
						
						final HashMap<String, String> data = new HashMap<String, String>();
						// Keys are the table OID plus this row's VID, with column 1 holding the
						// name. The value carries the one-letter prefix "s" in front of the text.
						data.put(".1.3.6.1.2.1.17.7.1.4.3.1.1." + finalVlanIndex, "s" + newAlias);
						
						// Sets bit i for each checked box at index i. For example, ports 1 and 3
						// checked gives 1|4 = 5, and all eight gives 255.
						int portMask = 0;
					
						try {
							for (int i = 0; i < 8; i++) {
								if (portMemberCheckButton[i].getSelection()) {
									portMask = portMask | (int) Math.pow(2, i);
				           }
			           }
						} catch (Exception e) {
							NmpLogManager.getLogManager().debugLog(e);
						}					
						
						// toHexString does not zero-pad, so a mask of 5 becomes "5:00:00:00" while
						// 255 becomes "ff:00:00:00". Only the first octet is ever built from the
						// checkboxes; the other three are always "00".
						final String portMaskHex = Integer.toHexString(portMask);
						final String ownerString = portMaskHex + ":00:00:00";

						data.put(".1.3.6.1.2.1.17.7.1.4.3.1.2." + finalVlanIndex,
								"h" +
								ownerString);
						
						// The SNMP write runs on its own thread so the dialog stays responsive.
						// All event logging and widget changes are handed back to the UI thread
						// through syncExec.
						new Thread(new Runnable() {
							
							public void run() {
								// The send event is logged before the write starts, and is skipped
								// when the display has already been disposed.
								if (!GuiDisplay.getDisplayInstance().isDisposed()) {
									GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
										public void run() {
											EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(),
												device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,
												appLogic.bundle.getString("msg.txt36") + " [" + appLogic.bundle.getString("main.menu.edit") + " - VLAN: VID" + vlanId + "]",
												false);												
										}
									});
								}
								final DeviceGetSetDataSNMP sender = new DeviceGetSetDataSNMP(device);

								// A single call writes both the name and the port map for this
								// VID. The boolean result decides whether the cache is updated and
								// whether an accepted or an error event is logged.
								final boolean testFin = sender.setSELVEVIODeviceData(data, 1);	
								
								//update cache
								if (testFin && device.getDeviceHashMapDataSNMP() != null) {
									// The cache stores the values without their "s" and "h"
									// prefixes, matching the form the rows are read in at the top
									// of the method.
									device.getDeviceHashMapDataSNMP().put(".1.3.6.1.2.1.17.7.1.4.3.1.1." + finalVlanIndex,
											newAlias);
									device.getDeviceHashMapDataSNMP().put(".1.3.6.1.2.1.17.7.1.4.3.1.2." + finalVlanIndex,
											ownerString);
								}
									
								if (!GuiDisplay.getDisplayInstance().isDisposed()) {
									GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
										public void run() {
											if (testFin) {
												EventManager.getEventManager().deviceEvent(device,
														EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED, appLogic.bundle.getString("msg.txt37") + " " + appLogic.bundle.getString("msg.txt40") + " [" + appLogic.bundle.getString("main.menu.edit") + " - VLAN: " + "VID" + vlanId
																 + "]", false);
												// The shell check keeps the code from writing to a
												// disposed text box when the dialog was closed while
												// the write was running.
												if (shell != null && !shell.isDisposed()) {
													txtName.setText(newAlias);
												}
											} else {
												EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR,
														appLogic.bundle.getString("msg.txt37")+" "+appLogic.bundle.getString("msg.txt41") + " [" + appLogic.bundle.getString("main.menu.edit") + " - VLAN: " + "VID" + vlanId  + "]", false);											
												if (shell != null && !shell.isDisposed()) {
													// On failure the name box is reset from the snapshot
													// read when the dialog opened.
													txtName.setText(deviceData.get(".1.3.6.1.2.1.17.7.1.4.3.1.1." + finalVlanIndex));
												}
											}
										}
									});
								}
							}
						}).start();
					}		
				});
				btApply.setLayoutData(data);
			
				data = new GridData();
			
				// Deleting a VLAN sends one write: value 6 to the column-5 entry for this VID,
				// which the existing comment marks as row status destroy.
				final Button btDelete = new Button(tableComposite, SWT.PUSH);
				btDelete.setText(appLogic.bundle.getString("main.menu.del"));
				btDelete.setLayoutData(data);
				btDelete.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent event) {
						
						final String newAlias = txtName.getText();
						final String vlanId = txtVid.getText();
				
						// row status destroy
						final HashMap<String, String> data = new HashMap<String, String>();
						data.put(".1.3.6.1.2.1.17.7.1.4.3.1.5." + finalVlanIndex, "i6");

						// The row's widgets are disposed only after the device accepts the delete.
						// A failed delete leaves the row on screen and only logs an error event.
						new Thread(new Runnable() {		
							public void run() {
								
								if (!GuiDisplay.getDisplayInstance().isDisposed()) {
									GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
										public void run() {

											EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(),
											device, EventsConfig.TYPE_DEVICE_CONFIG_SEND, appLogic.bundle.getString("msg.txt36")  + " [" + appLogic.bundle.getString("main.menu.del") + " VLAN: VID" + vlanId + ", " + appLogic.bundle.getString("info.txt243") + ": "+newAlias+ "]", false);												
										}
									});
								}		

								DeviceGetSetDataSNMP sender = new DeviceGetSetDataSNMP(device);
						
								final boolean testFin = sender.setSELVEVIODeviceData(data, 1);

								if (testFin) {
									if (shell != null && !shell.isDisposed()) {
										GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
											public void run() {

												// All five widgets of the row are disposed together
												// so the remaining cells of the five-column grid
												// stay aligned.
												txtName.dispose();
												txtVid.dispose();
												c.dispose();
												btApply.dispose();
												btDelete.dispose();
									
												// The content is resized to its new preferred size
												// so the scrolled area shrinks by the height of the
												// removed row.
												Point size = tableComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT);
												tableComposite.setSize(size);
												tableComposite.update();
											}});
									}

									//update cache
									if (device.getDeviceHashMapDataSNMP() != null) {
										// All five cached columns of this VID are removed, so a
										// later add with the same VID passes the duplicate check
										// in the add handler.
										device.getDeviceHashMapDataSNMP().remove(
												".1.3.6.1.2.1.17.7.1.4.3.1.1." + finalVlanIndex);
										device.getDeviceHashMapDataSNMP().remove(
												".1.3.6.1.2.1.17.7.1.4.3.1.2." + finalVlanIndex);
										device.getDeviceHashMapDataSNMP().remove(
												".1.3.6.1.2.1.17.7.1.4.3.1.3." + finalVlanIndex);
										device.getDeviceHashMapDataSNMP().remove(
												".1.3.6.1.2.1.17.7.1.4.3.1.4." + finalVlanIndex);
										device.getDeviceHashMapDataSNMP().remove(
												".1.3.6.1.2.1.17.7.1.4.3.1.5." + finalVlanIndex);
									}
								}
								if (!GuiDisplay.getDisplayInstance().isDisposed()) {
									GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
										public void run() {
											if (testFin) {
												EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED,
															appLogic.bundle.getString("msg.txt37") + " " + appLogic.bundle.getString("msg.txt40") + " [" + appLogic.bundle.getString("main.menu.del")+ " VLAN: VID" + vlanId + ", "
														+ appLogic.bundle.getString("info.txt243") + ": " + newAlias + "]", false);
											} else {
												EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR,
														appLogic.bundle.getString("msg.txt37") + " " + appLogic.bundle.getString("msg.txt41") + " [" + appLogic.bundle.getString("main.menu.del") + " VLAN: VID" + vlanId + ", "
														+ appLogic.bundle.getString("info.txt243") + ": " + newAlias + "]", false);											
											}
										}
									});
								}
							}
						}).start();
				}});
			}
		}

		// The scrolled composite does not size its content by itself, so the table gets its
		// preferred size here before being set as content.
		Point size = tableComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		tableComposite.setSize(size);
		sc.setContent(tableComposite);

		rowData = new RowData();
		new Label(grp, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(rowData);

		//Create "add VLAN" row
		rowData = new RowData();
		Composite cAdd = new Composite(grp, SWT.NULL);
		cAdd.setLayoutData(rowData);

		gl = new GridLayout();
		gl.marginHeight = 5;
		gl.marginWidth = 5;
		gl.makeColumnsEqualWidth = false;
		// The add row uses four columns, one fewer than the table, because it has only one button.
		gl.numColumns = 4;
		cAdd.setLayout(gl);

		headerNames = new String[] { appLogic.bundle.getString("info.txt243"), "VID",
				appLogic.bundle.getString("info.txt200"), "" };

		for (String headerName : headerNames) {
			data = new GridData();
			label = new Label(cAdd, SWT.NONE);
			label.setText(headerName);
			label.setLayoutData(data);
		}

		data = new GridData();
		data.widthHint = 100;
		final Text txtNewName = new Text(cAdd, SWT.BORDER);
		txtNewName.setLayoutData(data);

		data = new GridData();
		data.widthHint = 50;
		// Unlike the disabled VID boxes in existing rows, this box is editable and supplies the
		// VID for the new row's OIDs.
		final Text txtNewVid = new Text(cAdd, SWT.BORDER);
		txtNewVid.setLayoutData(data);

		// Ports 1-8
		data = new GridData();
		Composite cNewPorts = new Composite(cAdd, SWT.NULL);
		cNewPorts.setLayout(new RowLayout(SWT.HORIZONTAL));
		final Button[] newPortMemberCheckButton = new Button[8];
		for (int x = 0; x < 8; x++) {
			RowData rowData1 = new RowData();
			newPortMemberCheckButton[x] = new Button(cNewPorts, SWT.CHECK);
			newPortMemberCheckButton[x].setText(String.valueOf(x + 1));
			newPortMemberCheckButton[x].setLayoutData(rowData1);
		}
		cNewPorts.pack();
		cNewPorts.setLayoutData(data);

		data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = SWT.FILL;

		Button btAddVlan = new Button(cAdd, SWT.PUSH);
		btAddVlan.setText(appLogic.bundle.getString("info.txt631"));
		btAddVlan.setLayoutData(data);
		btAddVlan.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// The VID is read as raw text and appended straight into the OID keys below. It is
				// validated before anything is sent, but the maps are built first.
				final String newAlias = txtNewName.getText();
				final String vlanId = txtNewVid.getText();

				int portMask = 0;
				try {
					for (int i = 0; i < 8; i++) {
						if (newPortMemberCheckButton[i].getSelection()) {
							portMask = portMask | (int) Math.pow(2, i);
						}
					}
				} catch (Exception e) {
					NmpLogManager.getLogManager().debugLog(e);
				}

				// The same encoding as the row Apply handler is used, so ports 2 and 4 checked
				// gives 2|8 = 10 and an ownerString of "a:00:00:00".
				final String portMaskHex = Integer.toHexString(portMask);
				final String ownerString = portMaskHex + ":00:00:00";

				// create the row first (createAndGo), then set name and egress ports
				final HashMap<String, String> data = new HashMap<String, String>();
				// Creation takes two writes. This first map sets row status to 4 (createAndGo),
				// and data1 then sets the name and port map once the row exists.
				data.put(".1.3.6.1.2.1.17.7.1.4.3.1.5." + vlanId, "i4");
				final HashMap<String, String> data1 = new HashMap<String, String>();
				data1.put(".1.3.6.1.2.1.17.7.1.4.3.1.1." + vlanId, "s" + newAlias);
				data1.put(".1.3.6.1.2.1.17.7.1.4.3.1.2." + vlanId, "h" + ownerString);

				//VID must be within 1..4094 and not used yet
				boolean warn = false;
				// Rejects text that is not a number or lies outside 1..4094, and also rejects a
				// VID whose name entry is already cached. For example, "0", "4095" and "abc" all
				// raise the error box.
				try {
					int vid = Integer.parseInt(vlanId);
					if (vid < 1 || vid > 4094) {
						warn = true;
					} else {
						// The duplicate check uses the snapshot read when the dialog opened, so a
						// VLAN added earlier in the same dialog is not in this map.
						warn = deviceData.containsKey(".1.3.6.1.2.1.17.7.1.4.3.1.1." + vid);
					}
				} catch (Exception e) {warn = true;}

				if (warn == false) {
					new Thread(new Runnable() {

						public void run() {
							if (!GuiDisplay.getDisplayInstance().isDisposed()) {
								GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
									public void run() {
										EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(),
											device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,
											appLogic.bundle.getString("msg.txt36") + " [" + appLogic.bundle.getString("info.txt631") + ": VID" + vlanId + ", " + appLogic.bundle.getString("info.txt243") + ": " + newAlias + "]",
											false);
									}
								});
							}
							final DeviceGetSetDataSNMP sender = new DeviceGetSetDataSNMP(device);

							// The second write is attempted only if row creation succeeded. test
							// ends up true only when both writes succeeded.
							boolean test = sender.setSELVEVIODeviceData(data, 1);
							if (test) {
								test = sender.setSELVEVIODeviceData(data1, 1);
								if (test) {
									// On success a full row is built on the UI thread, repeating
									// the layout of the rows created from the cache. GridLayout
									// places children in creation order, so the five widgets form
									// a new last row of the table.
									if (shell != null && !shell.isDisposed()) {
										GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
											public void run() {
												GridData gridData = new GridData();
												gridData.widthHint = 100;
												final Text txtName = new Text(tableComposite, SWT.BORDER);
												txtName.setText(newAlias);
												txtName.setLayoutData(gridData);

												gridData = new GridData();
												gridData.widthHint = 50;
												final Text txtVid = new Text(tableComposite, SWT.BORDER);
												txtVid.setEnabled(false);
												txtVid.setText(vlanId);
												txtVid.setLayoutData(gridData);

												// Ports 1-8
												gridData = new GridData();
												final Composite c = new Composite(tableComposite, SWT.NULL);
												c.setLayout(new RowLayout(SWT.HORIZONTAL));
												final Button[] portMemberCheckButton = new Button[8];
												for (int x = 0; x < 8; x++) {
													RowData rowData1 = new RowData();
													portMemberCheckButton[x] = new Button(c, SWT.CHECK);
													portMemberCheckButton[x].setText(String.valueOf(x + 1));
													portMemberCheckButton[x].setLayoutData(rowData1);
												}
												c.pack();
												c.setLayoutData(gridData);

												// The checkboxes are set from the ownerString that
												// was just sent, not from the device, by the same
												// first-octet decoding used for cached rows.
												String rxtxMap = ownerString;
												if (rxtxMap != null) {
													String portmapEntry[] = rxtxMap.split(":");
													if (portmapEntry.length == 4) {
														try {
															String portmap = Integer.toBinaryString(Integer.parseInt(portmapEntry[0], 16));
															for (int v = 1; v < (1 + portmap.length()); v++) {
																if (portmap.charAt(portmap.length() - 1 - (v - 1)) == '1') {
																	portMemberCheckButton[(v - 1)].setSelection(true);
																}
															}
														} catch (Exception ex) {}
													}
												}

												gridData = new GridData();
												final Button btApply = new Button(tableComposite, SWT.PUSH);
												btApply.setText(appLogic.bundle.getString("global.buttonApply"));
												btApply.addSelectionListener(new SelectionAdapter() {
													public void widgetSelected(SelectionEvent event) {
														// This Apply reads the VID from the disabled text
														// box and uses it as the OID suffix, because the row
														// was created from typed text rather than from the
														// loop index.
														final String newAlias = txtName.getText();
														final String vlanId = txtVid.getText();

														final HashMap<String, String> data = new HashMap<String, String>();
														data.put(".1.3.6.1.2.1.17.7.1.4.3.1.1." + vlanId, "s" + newAlias);

														int portMask = 0;
														try {
															for (int i = 0; i < 8; i++) {
																if (portMemberCheckButton[i].getSelection()) {
																	portMask = portMask | (int) Math.pow(2, i);
																}
															}
														} catch (Exception e) {
															NmpLogManager.getLogManager().debugLog(e);
														}

														final String portMaskHex = Integer.toHexString(portMask);
														final String ownerString = portMaskHex + ":00:00:00";

														data.put(".1.3.6.1.2.1.17.7.1.4.3.1.2." + vlanId, "h" + ownerString);

														new Thread(new Runnable() {
															public void run() {
																if (!GuiDisplay.getDisplayInstance().isDisposed()) {
																	GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
																		public void run() {
																			EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(),
																				device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,
																				appLogic.bundle.getString("msg.txt36") + " [" + appLogic.bundle.getString("main.menu.edit") + " - VLAN: VID" + vlanId + "]",
																				false);
																		}
																	});
																}
																final DeviceGetSetDataSNMP sender = new DeviceGetSetDataSNMP(device);

																// The rest of this handler matches the Apply handler
																// of cached rows: one write of name and port map, a
																// cache update on success, then an accepted or error
																// event.
																final boolean testFin = sender.setSELVEVIODeviceData(data, 1);

																//update cache
																if (testFin && device.getDeviceHashMapDataSNMP() != null) {
																	device.getDeviceHashMapDataSNMP().put(".1.3.6.1.2.1.17.7.1.4.3.1.1." + vlanId,
																			newAlias);
																	device.getDeviceHashMapDataSNMP().put(".1.3.6.1.2.1.17.7.1.4.3.1.2." + vlanId,
																			ownerString);
																}

																if (!GuiDisplay.getDisplayInstance().isDisposed()) {
																	GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
																		public void run() {
																			if (testFin) {
																				EventManager.getEventManager().deviceEvent(device,
																						EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED, appLogic.bundle.getString("msg.txt37") + " " + appLogic.bundle.getString("msg.txt40") + " [" + appLogic.bundle.getString("main.menu.edit") + " - VLAN: VID" + vlanId + "]", false);
																				if (shell != null && !shell.isDisposed()) {
																					txtName.setText(newAlias);
																				}
																			} else {
																				EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR,
																						appLogic.bundle.getString("msg.txt37") + " " + appLogic.bundle.getString("msg.txt41") + " [" + appLogic.bundle.getString("main.menu.edit") + " - VLAN: VID" + vlanId + "]", false);
																				if (shell != null && !shell.isDisposed()) {
																					// On failure the name is restored from the snapshot
																					// taken when the dialog opened.
																					txtName.setText(deviceData.get(".1.3.6.1.2.1.17.7.1.4.3.1.1." + vlanId));
																				}
																			}
																		}
																	});
																}
															}
														}).start();
													}
												});
												btApply.setLayoutData(gridData);

												gridData = new GridData();
												final Button btDelete = new Button(tableComposite, SWT.PUSH);
												btDelete.setText(appLogic.bundle.getString("main.menu.del"));
												btDelete.setLayoutData(gridData);
												btDelete.addSelectionListener(new SelectionAdapter() {
													public void widgetSelected(SelectionEvent event) {
														final String newAlias = txtName.getText();
														final String vlanId = txtVid.getText();

														// row status destroy
														final HashMap<String, String> data = new HashMap<String, String>();
														// Same destroy write as for cached rows, keyed by
														// the VID text of this added row.
														data.put(".1.3.6.1.2.1.17.7.1.4.3.1.5." + vlanId, "i6");

														new Thread(new Runnable() {
															public void run() {
																if (!GuiDisplay.getDisplayInstance().isDisposed()) {
																	GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
																		public void run() {
																			EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(),
																			device, EventsConfig.TYPE_DEVICE_CONFIG_SEND, appLogic.bundle.getString("msg.txt36") + " [" + appLogic.bundle.getString("main.menu.del") + " VLAN: VID" + vlanId + ", " + appLogic.bundle.getString("info.txt243") + ": " + newAlias + "]", false);
																		}
																	});
																}

																DeviceGetSetDataSNMP sender = new DeviceGetSetDataSNMP(device);

																final boolean testFin = sender.setSELVEVIODeviceData(data, 1);

																if (testFin) {
																	if (shell != null && !shell.isDisposed()) {
																		GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
																			public void run() {
																				// The same five widgets are disposed together to
																				// keep the five-column grid aligned.
																				txtName.dispose();
																				txtVid.dispose();
																				c.dispose();
																				btApply.dispose();
																				btDelete.dispose();

																				Point size = tableComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT);
																				tableComposite.setSize(size);
																				tableComposite.update();
																			}});
																	}

																	//update cache
																	if (device.getDeviceHashMapDataSNMP() != null) {
																		device.getDeviceHashMapDataSNMP().remove(
																				".1.3.6.1.2.1.17.7.1.4.3.1.1." + vlanId);
																		device.getDeviceHashMapDataSNMP().remove(
																				".1.3.6.1.2.1.17.7.1.4.3.1.2." + vlanId);
																		device.getDeviceHashMapDataSNMP().remove(
																				".1.3.6.1.2.1.17.7.1.4.3.1.3." + vlanId);
																		device.getDeviceHashMapDataSNMP().remove(
																				".1.3.6.1.2.1.17.7.1.4.3.1.4." + vlanId);
																		device.getDeviceHashMapDataSNMP().remove(
																				".1.3.6.1.2.1.17.7.1.4.3.1.5." + vlanId);
																	}
																}
																if (!GuiDisplay.getDisplayInstance().isDisposed()) {
																	GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
																		public void run() {
																			if (testFin) {
																				EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED,
																						appLogic.bundle.getString("msg.txt37") + " " + appLogic.bundle.getString("msg.txt40") + " [" + appLogic.bundle.getString("main.menu.del") + " VLAN: VID" + vlanId + ", "
																						+ appLogic.bundle.getString("info.txt243") + ": " + newAlias + "]", false);
																			} else {
																				EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR,
																						appLogic.bundle.getString("msg.txt37") + " " + appLogic.bundle.getString("msg.txt41") + " [" + appLogic.bundle.getString("main.menu.del") + " VLAN: VID" + vlanId + ", "
																						+ appLogic.bundle.getString("info.txt243") + ": " + newAlias + "]", false);
																			}
																		}
																	});
																}
															}
														}).start();
													}
												});

												// The table is resized after the new row is added so
												// the scrolled area grows to include it.
												Point size = tableComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT);
												tableComposite.setSize(size);
												tableComposite.update();
											}
										});
									}

									//update cache
									if (device.getDeviceHashMapDataSNMP() != null) {
										// After a successful add all five cached columns are
										// filled in. The port map holds the sent ownerString,
										// columns 3 and 4 hold "00:00:00:00", and row status holds
										// "1".
										device.getDeviceHashMapDataSNMP().put(".1.3.6.1.2.1.17.7.1.4.3.1.1." + vlanId,
												newAlias);
										device.getDeviceHashMapDataSNMP().put(".1.3.6.1.2.1.17.7.1.4.3.1.2." + vlanId,
												ownerString);
										device.getDeviceHashMapDataSNMP().put(".1.3.6.1.2.1.17.7.1.4.3.1.3." + vlanId,
												"00:00:00:00");
										device.getDeviceHashMapDataSNMP().put(".1.3.6.1.2.1.17.7.1.4.3.1.4." + vlanId,
												"00:00:00:00");
										device.getDeviceHashMapDataSNMP().put(".1.3.6.1.2.1.17.7.1.4.3.1.5." + vlanId,
												"1");
									}
								} else {
									// remove the half created VLAN again
									data.put(".1.3.6.1.2.1.17.7.1.4.3.1.5." + vlanId, "i6");
									// If the name or port-map write fails, the same map is reused
									// with its row-status entry changed to destroy, removing the
									// row created by the first write. The result of this cleanup
									// write is not checked, and test stays false.
									sender.setSELVEVIODeviceData(data, 1);
								}
							}

							final boolean testFin = test;
							// The accepted and error events use different bundle keys for their
							// action text.
							if (!GuiDisplay.getDisplayInstance().isDisposed()) {
								GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
									public void run() {
										if (testFin) {
											EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED,
													appLogic.bundle.getString("msg.txt37") + " " + appLogic.bundle.getString("msg.txt40") + " [" + "VLAN - " + appLogic.bundle.getString("info.txt303") + ": VID" + vlanId + ", "
													+ appLogic.bundle.getString("info.txt243") + ": " + newAlias + "]", false);
										} else {
											EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR,
													appLogic.bundle.getString("msg.txt37") + " " + appLogic.bundle.getString("msg.txt41") + " [" + "VLAN - " + appLogic.bundle.getString("info.txt303_1") + ": VID" + vlanId + ", "
													+ appLogic.bundle.getString("info.txt243") + ": " + newAlias + "]", false);
										}
									}
								});
							}
						}
					}).start();
				} else {
					// The error box is shown on the UI thread and is modal to the dialog. Nothing
					// is sent.
					MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR);
					mb.setText(appLogic.bundle.getString("global.error"));
					mb.setMessage(appLogic.bundle.getString("info.txt1113") + " (0 < VID < 4095)");
					mb.open();
				}
			}
		});

		//Port VLAN tag rules
		data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = SWT.FILL;

		grp = new Group(shell, SWT.NULL);
		grp.setText("Vlan tag rule");
		grp.setLayoutData(data);
		
		// Six columns: port number, PVID, ingress filtering, acceptable frame types, mode and
		// Apply.
		gl = new GridLayout();
		gl.marginHeight = 5;
		gl.marginWidth = 5;
		gl.horizontalSpacing = 15;
		gl.makeColumnsEqualWidth = false;
		gl.numColumns = 6;
		
		grp.setLayout(gl);

		headerNames = new String[] { "Port no", "PVID", "Ingress filtering", "Acceptable Frame Types", "Mode", ""}; 

		for (String headerName : headerNames) {
			
			data = new GridData();
			label = new Label(grp, SWT.NONE);
			label.setText(headerName);
			label.setLayoutData(data);
		}
	
		data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = SWT.FILL;
		data.horizontalSpan = 6;
		
		label = new Label(grp, SWT.SEPARATOR | SWT.HORIZONTAL);
		label.setLayoutData(data);
		
		
				
		// The mask starts at -1, which has all bits set. If no VLAN supplied an untagged port
		// string, or its first octet cannot be parsed, every port shows Trunk below.
		int portmask = -1;
		if (portmapPortMemberOctetString != null) {
			String portmapEntry[] = portmapPortMemberOctetString.split(":");
			if (portmapEntry != null && portmapEntry.length >= 1) {
				try {
					// Only the first hex octet is used, matching ports 1 to 8. For example, "81"
					// gives 129, which sets the bits for ports 1 and 8.
					portmask = Integer.parseInt(portmapEntry[0], 16); 
				} catch (Exception e) {}
			}
		}

		// The port loop covers only ports 1 to 8. A port appears only when its PVID,
		// ingress-filter and frame-type entries are all cached.
		for (int i = 1; i <= 8; i++) {
			
			final int finalPortIndex = i;
			
			if (deviceData != null
				&& deviceData.containsKey(".1.3.6.1.2.1.17.7.1.4.5.1.1." + i)
				&& deviceData.containsKey(".1.3.6.1.2.1.17.7.1.4.5.1.3." + i)
				&& deviceData.containsKey(".1.3.6.1.2.1.17.7.1.4.5.1.2." + i)){

				data = new GridData();
				label = new Label(grp, SWT.NONE);
				label.setText(String.valueOf(i));
				label.setLayoutData(data);
				
				final Text txtPvid;
		    
				data = new GridData();
				data.widthHint = 50;
				txtPvid = new Text(grp, SWT.BORDER);
				txtPvid.setText(deviceData.get(".1.3.6.1.2.1.17.7.1.4.5.1.1." + i));
				txtPvid.setLayoutData(data);
			
			
				data = new GridData();
				data.horizontalAlignment = GridData.CENTER;
				final Button btIngressFilt;
		
				btIngressFilt = new Button(grp, SWT.CHECK);
				btIngressFilt.setLayoutData(data);
					
				// The cached value "1" shows as checked and any other value as unchecked. The
				// Apply handler writes 1 or 2 back.
				btIngressFilt.setSelection(deviceData.get(".1.3.6.1.2.1.17.7.1.4.5.1.3." + i).equals("1") ? 
					true : false);

				data = new GridData();
				final Combo cbAcceptableFrameTypes = new Combo(grp, SWT.BORDER | SWT.READ_ONLY);
				cbAcceptableFrameTypes.setLayoutData(data);
					
				cbAcceptableFrameTypes.add("All");
				cbAcceptableFrameTypes.add("OnlyVlanTagged");
				// The cached value "1" selects "All" (index 0) and any other value selects
				// "OnlyVlanTagged".
				cbAcceptableFrameTypes.select(deviceData.get(".1.3.6.1.2.1.17.7.1.4.5.1.2." + i).equals("1") ? 
					0 : 1);
			
				data = new GridData();
				final Combo cbMode = new Combo(grp, SWT.BORDER | SWT.READ_ONLY);
				cbMode.setLayoutData(data);
					
				cbMode.add("Access");
				cbMode.add("Trunk");
				
				// Mode is display only. It is derived from the mask and is never sent by the Apply
				// handler.
				cbMode.setEnabled(false);

				// Tests bit i-1 of the mask. For port 3 with a mask of 0x04 the result is 4, so
				// Trunk is selected; with a mask of 0x01 the result is 0 and Access is selected.
				int test = portmask & (int) Math.pow(2, i - 1);
				if (test != 0) {
					cbMode.select(1);
				} else {
					cbMode.select(0);
				}
				
				
				data = new GridData();
				data.grabExcessHorizontalSpace = true;
				data.horizontalAlignment = GridData.CENTER;
		
				//Create "Apply" button
				Button btApply = new Button(grp, SWT.PUSH);
				btApply.setText(appLogic.bundle.getString("global.buttonApply"));
				btApply.setLayoutData(data);
				btApply.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent event) {
						final String pvid = txtPvid.getText();
						// The checkbox maps to 1 when checked and 2 otherwise, the same values the
						// display above reads back as checked for "1".
						final int ingressFilt = btIngressFilt.getSelection() == true ? 1 : 2;
						// Combo index 0 ("All") is sent as 1, and any other index as 2.
						final int acceracceptableFrameTypesRule = cbAcceptableFrameTypes.getSelectionIndex() == 0 ? 1 : 2;
						final int finalPort = finalPortIndex;

						
						final HashMap<String, String> data = new HashMap<String, String>();

						// PVID, ingress filtering and frame types for this port are written in one
						// request, using the value prefixes "g" and "i".
						data.put(".1.3.6.1.2.1.17.7.1.4.5.1.1." + finalPort,
								"g" + pvid);
						data.put(".1.3.6.1.2.1.17.7.1.4.5.1.3." + finalPort,
								"i" + ingressFilt);
						data.put(".1.3.6.1.2.1.17.7.1.4.5.1.2." + finalPort,
							"i" + acceracceptableFrameTypesRule);
					      
						//PVID must be within 1..4094
						boolean warn = false;
						// The PVID must be a number in 1..4094. Unlike the add handler, it is not
						// checked against the VLANs that exist.
						try {
							int vid = Integer.parseInt(pvid);
							if (vid < 1 || vid > 4094) {
								warn = true;
							}
						} catch (Exception e) {warn = true;}

						if (warn == false) {
							new Thread(new Runnable() {							
								public void run() {
									
									if (!GuiDisplay.getDisplayInstance().isDisposed()) {
										GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
											public void run() {
												EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(),
														device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,
														appLogic.bundle.getString("msg.txt36")  + " [" + "Edit Port VLAN tag rule: port" + finalPortIndex + "]", false);												
											}
										});
									}
									final DeviceGetSetDataSNMP sender = new DeviceGetSetDataSNMP(device);

									final boolean testFin = sender.setSELVEVIODeviceData(data, 1);	
									
									// The cache is updated only on success, so on failure it still
									// holds the last accepted values that the restore below reads.
									if (testFin) {
										//update cache
										if (device.getDeviceHashMapDataSNMP() != null) {
											device.getDeviceHashMapDataSNMP().put(".1.3.6.1.2.1.17.7.1.4.5.1.1." + finalPortIndex,
													pvid);
											device.getDeviceHashMapDataSNMP().put(".1.3.6.1.2.1.17.7.1.4.5.1.3." + finalPortIndex,
													String.valueOf(ingressFilt));
											device.getDeviceHashMapDataSNMP().put(".1.3.6.1.2.1.17.7.1.4.5.1.2." + finalPortIndex,
												String.valueOf(acceracceptableFrameTypesRule));
										}
									} else if (shell != null && !shell.isDisposed()) {
										GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
											public void run() {
												// On failure all three widgets are reset: the PVID
												// from the device's current cache, and the two rule
												// widgets from the snapshot taken when the dialog
												// opened.
												txtPvid.setText(device.getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.17.7.1.4.5.1.1." + finalPort));
												btIngressFilt.setSelection(deviceData.get(".1.3.6.1.2.1.17.7.1.4.5.1.3." + finalPort).equals("1")? 
														true : false);
												cbAcceptableFrameTypes.select(deviceData.get(".1.3.6.1.2.1.17.7.1.4.5.1.2." + finalPort).equals("1") ? 0 : 1);
											}
										});
									}
									if (!GuiDisplay.getDisplayInstance().isDisposed()) {
										GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
											public void run() {
												if (testFin) {
													EventManager.getEventManager().deviceEvent(device,
															EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED,
															appLogic.bundle.getString("msg.txt37") + " " + appLogic.bundle.getString("msg.txt40") + " [" + "Edit Port VLAN tag rule: port" + finalPort + "]", false);
												} else {
													EventManager.getEventManager().deviceEvent(device,
															EventsConfig.TYPE_DEVICE_CONFIG_ERROR,
															appLogic.bundle.getString("msg.txt37") + " " + appLogic.bundle.getString("msg.txt41") + " [" + "Edit Port VLAN tag rule: port" + finalPort + "]", false);
												}
											}
										});
									}
								}
							}).start();
						} else {
							// An invalid PVID shows the same error text as an invalid VID in the
							// add row, and nothing is sent.
							MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR);
							mb.setText(appLogic.bundle.getString("global.error"));
							mb.setMessage(appLogic.bundle.getString("info.txt1113")+ " (0 < VID < 4095)");
							mb.open();
						}
					}
				});
			}
		}
				 
		data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = SWT.FILL;

		//Create button group
		grp = new Group(shell, SWT.NULL);
		grp.setLayoutData(data);
		
		gl = new GridLayout();
		gl.numColumns = 1;
		gl.makeColumnsEqualWidth = true;
		gl.marginHeight = 5;
		gl.marginWidth = 5;
		
		grp.setLayout(gl);
		
		data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = SWT.FILL;

		//Create "Close" button
		Button btClose = new Button(grp, SWT.PUSH);
		btClose.setText(appLogic.bundle.getString("global.buttonClose"));
		btClose.setLayoutData(data);
		btClose.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Closing disposes the shell, which ends the event loop at the bottom of this
				// method.
				shell.close();
			}
		});
		
		// The shell layout is set only after every child group exists, then pack() sizes the
		// dialog to fit all three groups.
		shell.setLayout(layout);
		
		/** Display Window **/
		shell.pack();
		
		shell.open();
		// This local event loop keeps the method from returning until the dialog is disposed.
		// Worker threads reach the UI only through syncExec, which this loop services.
		while (!shell.isDisposed()) {
			if (!GuiDisplay.getDisplayInstance().readAndDispatch())
				GuiDisplay.getDisplayInstance().sleep();
		}
		
	}

}
