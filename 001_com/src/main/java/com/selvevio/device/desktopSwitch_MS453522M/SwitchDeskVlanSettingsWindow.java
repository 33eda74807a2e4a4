/*
 * Builds and runs a modal SWT dialog that shows and edits the VLAN settings of one device. It
 * reads from the device's cached map of SNMP values, keyed by OID strings. The upper group lists
 * each VID found in that map as a row with a name, the VID, eight port checkboxes and Apply/Delete
 * buttons, and a form below it adds a new VID. The lower group shows PVID, ingress filtering,
 * frame type and a derived mode for ports 1 to 8. Each button handler packs values into a map and
 * starts a thread that sends them through DeviceGetSetDataSNMP. That thread logs events on the UI
 * thread with syncExec, updates the cached map on success and patches widgets. The method then
 * blocks in its own event loop until the dialog is disposed.
 */
package com.selvevio.device.desktopSwitch_MS453522M;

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
 * Holds no fields. Every widget, listener and captured value is a local of
 * displayVlanSettingsWindow, so each call builds an independent dialog.
 */
public class SwitchDeskVlanSettingsWindow {
	
	/**
	 * Needs a non-null parentShell, because its location, size and image are read, and a non-null
	 * device. The device's map may be null: then no VLAN or port rows are built, and adding a VID
	 * always fails validation. Returns only after the dialog shell is disposed.
	 */
	public void displayVlanSettingsWindow(Shell parentShell, DeviceObject device){
		
		final ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		// Captured once at open. Row building, VID-exists validation and some failure restores
		// read this reference, while the handlers write updates through
		// device.getDeviceHashMapDataSNMP() each time they run.
		final HashMap<String, String> deviceData = device.getDeviceHashMapDataSNMP();
		
		/*
		 * Shell :: VLAN settings
		 */
		final Shell sh = new Shell(parentShell, SWT.APPLICATION_MODAL|SWT.DIALOG_TRIM);
		sh.setText("VLAN - " +device.getDeviceAddress());
		
		// Puts the dialog 100 px left of the parent's horizontal middle and 20 px below its top
		// edge. For example, a parent at (200,100) that is 800 px wide gives (500,120).
		sh.setLocation(parentShell.getLocation().x + parentShell.getSize().x/2 - 100, parentShell.getLocation().y + 20);
		sh.setImage( parentShell.getImage() );
		
		GridLayout shGl = new GridLayout();
		shGl.numColumns = 1;
		shGl.makeColumnsEqualWidth = true;
		shGl.marginHeight = 5;
		shGl.marginWidth = 5;
		
		GridData shGd = new GridData();
		shGd.grabExcessHorizontalSpace = true;
		shGd.horizontalAlignment = SWT.FILL;
		
		Group grp = new Group(sh, 0);
		grp.setText(al.bundle.getString("info.txt1112"));
		grp.setLayoutData(shGd);
		
		// A vertical RowLayout with fill stacks the scrolled table, a separator and the add form,
		// so they share the group's width.
		RowLayout rl = new RowLayout();
		rl.type = SWT.VERTICAL;
		rl.fill = true;
		rl.justify = true;
		grp.setLayout(rl);
		
		RowData rd = new RowData();
		// Fixed viewport height. With only V_SCROLL on the ScrolledComposite, a longer VLAN table
		// scrolls vertically inside these 200 px.
		rd.height = 200;
		
		ScrolledComposite sc = new ScrolledComposite(grp, SWT.V_SCROLL);
		sc.setLayoutData(rd);
		// Five-column grid. The header row, the separator and each VLAN row all fill exactly five
		// cells, in the order name, VID, port composite, Apply, Delete. Any code that adds or
		// disposes widgets here must keep those groups of five, or later cells shift into the
		// wrong columns.
		final Composite tableComposite = new Composite(sc, 0);
		GridLayout gl = new GridLayout();
		gl.marginHeight = 5;
		gl.marginWidth = 5;
		gl.makeColumnsEqualWidth = false;
		gl.numColumns = 5;
		tableComposite.setLayout(gl);
		
		// The two empty headers sit above the Apply and Delete columns, so the header row fills
		// all five cells.
		String[] headers = {
				al.bundle.getString("info.txt243"), "VID", al.bundle.getString("info.txt200"), "", ""};
		for (String headerText : headers) {
			GridData gd = new GridData();
			Label label = new Label(tableComposite, 0);
			label.setText(headerText);
			label.setLayoutData(gd);
		}
		
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = SWT.FILL;
		// The separator spans all five columns, so it occupies a full grid row by itself.
		gd.horizontalSpan = 5;
		
		Label label = new Label(tableComposite, SWT.SEPARATOR|SWT.HORIZONTAL);
		label.setLayoutData(gd);
		
		// Gets the port string from column .4 of the lowest listed VID that has one. It later
		// decides every Mode combo, and stays null if no listed VID carries a .4 key.
		String existingStaticUntaggedPorts = null;
		// Scans every possible VID in ascending order, so rows appear sorted by VID. A VID gets a
		// row only when both its name key (.1) and its port key (.2) are present.
		for (int i = 1; i <= 4094; i++) {
			// The listeners below capture this final copy, because the loop variable changes and
			// cannot be captured.
			final int finalI = i;
			if (deviceData != null && deviceData.containsKey(".1.3.6.1.2.1.17.7.1.4.3.1.1." + finalI) && deviceData.containsKey(".1.3.6.1.2.1.17.7.1.4.3.1.2." + finalI)) {
				// Because the value is only taken while still null, a VID without a .4 key does
				// not block a later VID from supplying it.
				if (existingStaticUntaggedPorts == null) {
					existingStaticUntaggedPorts = deviceData.containsKey(".1.3.6.1.2.1.17.7.1.4.3.1.4." + finalI) ? deviceData.get(".1.3.6.1.2.1.17.7.1.4.3.1.4." + finalI) : null;
				}
				gd = new GridData();
				gd.widthHint = 100;
				final Text txtName = new Text(tableComposite, SWT.BORDER);
				txtName.setText(deviceData.get(".1.3.6.1.2.1.17.7.1.4.3.1.1." + finalI));
				txtName.setLayoutData(gd);
				gd = new GridData();
				gd.widthHint = 50;
				final Text txtVid = new Text(tableComposite, SWT.BORDER);
				// Disabled so the VID cannot be edited. It is only displayed here, but rows added
				// later read their VID back from this field.
				txtVid.setEnabled(false);
				txtVid.setText(i+"");
				txtVid.setLayoutData(gd);
				gd = new GridData();
				final Composite c = new Composite(tableComposite, 0);
				c.setLayout(new RowLayout(SWT.HORIZONTAL));
				// myData[j] is the checkbox for port j+1. The decoding below and the Apply handler
				// rely on that bit-to-port mapping.
				final Button [] myData = new Button[8];
				for (int j = 0; j < 8; j++) {
					RowData editorRd = new RowData();
					myData[j] = new Button(c, SWT.CHECK);
					myData[j].setText((j+1) + "");
					myData[j].setLayoutData(editorRd);
				}
				// Packs the checkbox composite to its preferred width before the grid lays it out.
				c.pack();
				c.setLayoutData(gd);
				// Only the first colon-separated octet is decoded into checkboxes; the other three
				// octets are ignored.
				String l = deviceData.get(".1.3.6.1.2.1.17.7.1.4.3.1.2." + i);
				if (l != null) {
					String [] values = l.split(":");
					// Requires exactly four octets, otherwise every box stays cleared. Example:
					// "05:00:00:00" gives 5 and binary "101". At j=1, charAt(2) is '1', so port 1
					// is checked; j=2 reads '0'; j=3 reads charAt(0), so port 3 is checked.
					// Non-hex text throws and is caught with nothing checked. A value above ff has
					// more than eight digits and fails at myData[8], keeping the boxes already
					// set.
					if (values.length == 4) {
						try {
							String data = Integer.toBinaryString(Integer.parseInt(values[0], 16));
							for (int j = 1; j < 1 + data.length(); j++) {
								if (data.charAt(data.length() - 1 - j + 1) == '1') {
									myData[j - 1].setSelection(true);
								}
							} 
						} catch (Exception e1) {
							/* nothing happen */
						}
					}
				}
				gd = new GridData();
				final Button btApply = new Button(tableComposite, SWT.PUSH);
				btApply.setText(al.bundle.getString("global.buttonApply"));
				// The handler reads all widget values on the UI thread before starting the worker
				// thread. The worker may touch widgets only through syncExec.
				btApply.addSelectionListener(new SelectionAdapter() {
					@SuppressWarnings("unused")
					public void widgetSelected(SelectionEvent e) {
						final String vlanAlias = txtName.getText();
						String vlanId = txtVid.getText();
						final HashMap<String, String> data = new HashMap<String, String>();
						// Each value carries a one-letter prefix ahead of its payload: "s" for the
						// name here, "h" for the port string, and "i" or "g" elsewhere. The set
						// call receives these strings as built.
						data.put(".1.3.6.1.2.1.17.7.1.4.3.1.1." + finalI, "s"+vlanAlias);
						// Sets bit t for checkbox t+1. For example, ports 1 and 3 give 1|4=5, and
						// all eight give 255. Only the first octet carries ports; the other three
						// are always sent as "00".
						int x = 0;
						try {
							for (int t = 0; t < 8; t++) {
								if (myData[t].getSelection()) {
									x = x | (int)Math.pow(2, t);
								}
							}
						} catch (Exception ex) {
							NmpLogManager.getLogManager().debugLog(ex);
						}
						// toHexString adds no leading zero, so 5 becomes "5" and the message is
						// "h5:00:00:00".
						String xx1 = Integer.toHexString(x);
						data.put(".1.3.6.1.2.1.17.7.1.4.3.1.2." + finalI, "h"+xx1+":00:00:00");
						
						// This unprefixed copy goes into the cache, in the same colon-separated
						// shape that the open-time decoding parses.
						final String newPortMembers = xx1 + ":00:00:00";
						
						// The SNMP exchange runs off the UI thread so the dialog keeps dispatching
						// events while waiting.
						new Thread(new Runnable() {
							@SuppressWarnings("unused")
							public void run() {
								// Skips logging once the display is disposed. syncExec waits for
								// the Runnable, so the send event is recorded before the set is
								// attempted.
								if (!GuiDisplay.getDisplayInstance().isDisposed()) {
									GuiDisplay.getDisplayInstance().syncExec(new Runnable () {
										@SuppressWarnings("unused")
										public void run() {
											EventManager.getEventManager().userDeviceEvent(
													EventManager.getCurrentUserName(), 
													device, EventsConfig.TYPE_DEVICE_CONFIG_SEND, 
													al.bundle.getString("msg.txt36") 
													+ " [" + al.bundle.getString("main.menu.edit") + " - VLAN: "+"VID"+vlanId+"]", false);
										}
									});
								}
								
								DeviceGetSetDataSNMP sender = new DeviceGetSetDataSNMP(device);
								// Every set call in this file passes 1 as the second argument.
								final boolean test = sender.setSELVEVIODeviceData(data, 1);
								if (test) {
									// The cache changes only after the device accepted the set,
									// and only if the device's map exists. A failed set leaves the
									// cache as it was.
									if (device.getDeviceHashMapDataSNMP() != null) {
										/* save data in device data hash */
										device.getDeviceHashMapDataSNMP().put(".1.3.6.1.2.1.17.7.1.4.3.1.1." + finalI, vlanAlias);
										device.getDeviceHashMapDataSNMP().put(".1.3.6.1.2.1.17.7.1.4.3.1.2." + finalI, newPortMembers);
									}
								}
								if (!GuiDisplay.getDisplayInstance().isDisposed()) {
									GuiDisplay.getDisplayInstance().syncExec(new Runnable () {
										@SuppressWarnings("unused")
										public void run() {
											if (test) {
												EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED, 
														al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + " [" + al.bundle.getString("main.menu.edit") + " - VLAN: "+"VID"+vlanId+"]", false);
												// On success the field is set to the alias that was
												// sent. On failure it is restored from deviceData
												// for this VID.
												if (sh != null && !sh.isDisposed()) {
													txtName.setText(vlanAlias);
												}
											} else {
												EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, 
														al.bundle.getString("msg.txt37") 
														+ " " + al.bundle.getString("msg.txt41") 
														+ " [" + al.bundle.getString("main.menu.edit") + " - VLAN: "+"VID"+vlanId+"]", false);
												if (sh != null && !sh.isDisposed()) {
													txtName.setText(deviceData.get(".1.3.6.1.2.1.17.7.1.4.3.1.1." + finalI));
												}
											}
										}
									});
								}
							}
						}).start();
					}
				});
				btApply.setLayoutData(gd);
				
				gd = new GridData();
				final Button btDelete = new Button(tableComposite,SWT.PUSH);
				btDelete.setText(al.bundle.getString("main.menu.del"));
				btDelete.setLayoutData(gd);
				btDelete.addSelectionListener(new SelectionAdapter() {
					@SuppressWarnings("unused")
					public void widgetSelected(SelectionEvent e) {
						final String vlanAlias = txtName.getText();
						String vlanId = txtVid.getText();
						final HashMap<String, String> data = new HashMap<String, String>();
						// Delete writes only column .5 with value 6; name and ports are not sent.
						data.put(".1.3.6.1.2.1.17.7.1.4.3.1.5." + finalI, "i6");
						
						new Thread(new Runnable() {
							@SuppressWarnings("unused")
							public void run() {
								if (!GuiDisplay.getDisplayInstance().isDisposed()) {
									GuiDisplay.getDisplayInstance().syncExec(new Runnable () {
										@SuppressWarnings("unused")
										public void run() {
											EventManager.getEventManager().userDeviceEvent(
													EventManager.getCurrentUserName(), 
													device, EventsConfig.TYPE_DEVICE_CONFIG_SEND, 
													al.bundle.getString("msg.txt36") 
													+ " [" + al.bundle.getString("main.menu.del") + " " + "VLAN" + ": " + "VID"+vlanId + ", "
													+ al.bundle.getString("info.txt243") + ": " + vlanAlias + "]", false);
										}
									});
								}

								DeviceGetSetDataSNMP sender = new DeviceGetSetDataSNMP(device);
								final boolean test = sender.setSELVEVIODeviceData(data, 1);
								if (test) {
									// Widgets are removed only while the shell is open. The cache
									// cleanup below runs either way, so a delete that finishes
									// after the dialog closed still updates the cache.
									if (sh != null && !sh.isDisposed()) {
										GuiDisplay.getDisplayInstance().syncExec(new Runnable () {
											@SuppressWarnings("unused")
											public void run() {
												// Disposes exactly this row's five cells, so the
												// remaining rows stay aligned in the five-column
												// grid. The content is then resized to its new
												// preferred size, because the ScrolledComposite uses
												// the content's own size and the scroll range would
												// otherwise keep the old height.
												txtName.dispose();
												txtVid.dispose();
												c.dispose();
												btApply.dispose();
												btDelete.dispose();
												Point pt = tableComposite.computeSize(-1, -1);
												tableComposite.setSize(pt);
												tableComposite.update();
											}
										});
									}
									/* remove data from device data hash */
									if (device.getDeviceHashMapDataSNMP() != null) {
										// Removes all five columns .1 to .5 for this VID, so the
										// next dialog opened on this device no longer lists it;
										// rows need both .1 and .2.
										device.getDeviceHashMapDataSNMP().remove(".1.3.6.1.2.1.17.7.1.4.3.1.1." + finalI);
										device.getDeviceHashMapDataSNMP().remove(".1.3.6.1.2.1.17.7.1.4.3.1.2." + finalI);
										device.getDeviceHashMapDataSNMP().remove(".1.3.6.1.2.1.17.7.1.4.3.1.3." + finalI);
										device.getDeviceHashMapDataSNMP().remove(".1.3.6.1.2.1.17.7.1.4.3.1.4." + finalI);
										device.getDeviceHashMapDataSNMP().remove(".1.3.6.1.2.1.17.7.1.4.3.1.5." + finalI);
									}
								}
								if (!GuiDisplay.getDisplayInstance().isDisposed()) {
									GuiDisplay.getDisplayInstance().syncExec(new Runnable () {
										@SuppressWarnings("unused")
										public void run() {
											if (test) {
												EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED, 
														al.bundle.getString("msg.txt37") 
														+ " " + al.bundle.getString("msg.txt40") 
														+ " [" + al.bundle.getString("main.menu.del") + " " + "VLAN" + ": "  + "VID"+vlanId + ", "
														+ al.bundle.getString("info.txt243") + ": " + vlanAlias + "]", false);
											} else {
												EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, 
														al.bundle.getString("msg.txt37") 
														+ " " + al.bundle.getString("msg.txt41") 
														+ " [" + al.bundle.getString("main.menu.del") + " " + "VLAN" + ": "  + "VID"+vlanId + ", "
														+ al.bundle.getString("info.txt243") + ": " + vlanAlias+"]", false);
											}
										}
									});
								}
							}
						}).start();
					}
				});
			}
		}
		
		// The content must have its preferred size before setContent. No expand flags are set, so
		// the 200 px viewport scrolls over exactly this size.
		Point pt = tableComposite.computeSize(-1, -1);
		tableComposite.setSize(pt);
		sc.setContent(tableComposite);
		
		/*
		 * Add VLAN
		 */
		rd = new RowData();
		// The separator between the VLAN table and the add form.
		label = new Label(grp, SWT.SEPARATOR|SWT.HORIZONTAL);
		label.setLayoutData(rd);
		
		rd = new RowData();
		Composite cAdd = new Composite(grp, 0);
		cAdd.setLayoutData(rd);
		
		gl = new GridLayout();
		gl.marginHeight = 5;
		gl.marginWidth = 5;
		gl.makeColumnsEqualWidth = false;
		// Four columns: name, VID, ports and the add button. A VID that is not yet created has no
		// Delete cell.
		gl.numColumns = 4;
		cAdd.setLayout(gl);
		
		String[] headersAdd = {
				al.bundle.getString("info.txt243"), "VID", al.bundle.getString("info.txt200"), ""};
		for (String headerText : headersAdd) {
			gd = new GridData();
			label = new Label(cAdd, 0);
			label.setText(headerText);
			label.setLayoutData(gd);
		}
		
		gd = new GridData();
		gd.widthHint = 100;
		final Text txtName = new Text(cAdd, SWT.BORDER);
		txtName.setLayoutData(gd);
		
		gd = new GridData();
		gd.widthHint = 50;
		final Text txtVid = new Text(cAdd, SWT.BORDER);
		txtVid.setLayoutData(gd);
		
		gd = new GridData();
		// This checkbox composite and the txtName/txtVid fields above belong to the add form. The
		// same names inside the scan loop are scoped to its body and refer to row widgets.
		final Composite c = new Composite(cAdd, 0);
		c.setLayout(new RowLayout(SWT.HORIZONTAL));
		final Button[] portMemberCheckButton = new Button[8];
		for (int i = 0; i < 8; i++) {
			RowData editorRd = new RowData();
			portMemberCheckButton[i] = new Button(c, SWT.CHECK);
			portMemberCheckButton[i].setText((i+1) + "");
			portMemberCheckButton[i].setLayoutData(editorRd);
		}
		c.pack();
		c.setLayoutData(gd);
		
		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = SWT.FILL;
		final Button btAddVlan = new Button(cAdd, SWT.PUSH);
		btAddVlan.setText(al.bundle.getString("info.txt631"));
		btAddVlan.setLayoutData(gd);
		btAddVlan.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				final String vlanAlias = txtName.getText();
				final String vlanId = txtVid.getText();
				// Builds the same port bitmask as a row's Apply: checkbox i+1 sets bit i, and only
				// the first octet carries ports.
				int x = 0;
				try {
					for (int i = 0; i < 8; i++) {
						if (portMemberCheckButton[i].getSelection()) {
							x = x | (int)Math.pow(2, i);
						}
					}
				} catch (Exception ex) {
					NmpLogManager.getLogManager().debugLog(ex);
				}
				String xx1 = Integer.toHexString(x);
				final String newPortMembers = xx1 + ":00:00:00";
				
				final HashMap<String, String> data = new HashMap<String, String>();
				// Two maps because the add runs in two steps: first column .5 with value 4, then
				// name and ports. Both maps are built before validation but are sent only if the
				// VID passes.
				data.put(".1.3.6.1.2.1.17.7.1.4.3.1.5." + vlanId, "i4");
	
				final HashMap<String, String> data1 = new HashMap<String, String>();
				data1.put(".1.3.6.1.2.1.17.7.1.4.3.1.1." + vlanId, "s"+vlanAlias);
				data1.put(".1.3.6.1.2.1.17.7.1.4.3.1.2." + vlanId, "h"+xx1+":00:00:00");
				
				// The VID must parse, lie in 1..4094 and not already have a name key in
				// deviceData. For example, "0" and "4095" fail the range, "abc" throws and fails,
				// and a null deviceData throws on containsKey and fails. A failed check shows the
				// message box and sends nothing.
				boolean vlanIdValueTest = true;
				try {
					int vid = Integer.parseInt(vlanId);
					if (vid < 1 || vid > 4094) {
						vlanIdValueTest = false;
					}
					if (vlanIdValueTest) {
						vlanIdValueTest = !deviceData.containsKey(".1.3.6.1.2.1.17.7.1.4.3.1.1." + vid);
					}
				} catch (Exception e) {
					vlanIdValueTest = false;
				}
				
				if (vlanIdValueTest) {
					new Thread(new Runnable() {
						@SuppressWarnings("unused")
						public void run() {
							if (!GuiDisplay.getDisplayInstance().isDisposed()) {
								GuiDisplay.getDisplayInstance().syncExec(new Runnable () {
									@SuppressWarnings("unused")
									public void run() {
										EventManager.getEventManager().userDeviceEvent(
												EventManager.getCurrentUserName(), 
												device, EventsConfig.TYPE_DEVICE_CONFIG_SEND, 
												al.bundle.getString("msg.txt36") 
												+ " [" + al.bundle.getString("info.txt631") + ": VID" + vlanId + ", "
												+ al.bundle.getString("info.txt243") + ": " + vlanAlias + "]", false);
									}
								});
							}
							
							DeviceGetSetDataSNMP sender = new DeviceGetSetDataSNMP(device);
							// Step one sends the status map. Only if the device accepts it is step
							// two, the name and ports, sent.
							boolean test = sender.setSELVEVIODeviceData(data, 1);
							if (test) {
								test = sender.setSELVEVIODeviceData(data1, 1);
								if (test) {
									// A new row is built only when both steps succeeded and the
									// shell is still open.
									if (sh != null && !sh.isDisposed()) {
										GuiDisplay.getDisplayInstance().syncExec(new Runnable () {
											@SuppressWarnings("unused")
											public void run() {
												// Builds the same five cells as the scan loop, but
												// appends them at the end of the grid. A new VID
												// therefore shows after existing rows regardless of
												// its number until the dialog is reopened.
												GridData gd = new GridData();
												gd.widthHint = 100;
												Text txtName = new Text(tableComposite, SWT.BORDER);
												txtName.setText(vlanAlias);
												txtName.setLayoutData(gd);
												gd = new GridData();
												gd.widthHint = 50;
												Text txtVid = new Text(tableComposite, SWT.BORDER);
												txtVid.setEnabled(false);
												txtVid.setText(vlanId);
												txtVid.setLayoutData(gd);
												
												gd = new GridData();
												final Composite c = new Composite(tableComposite, 0);
												c.setLayout(new RowLayout(SWT.HORIZONTAL));
												final Button[] myData = new Button[8];
												for (int i = 0; i < 8; i++) {
													RowData editorRd = new RowData();
													myData[i] = new Button(c, SWT.CHECK);
													myData[i].setText((i+1) + "");
													myData[i].setLayoutData(editorRd);
												}
												c.pack();
												c.setLayoutData(gd);
												
												// Runs the port string just sent through the
												// open-time decoding, so the new row's checkboxes
												// show exactly what was written.
												String l = newPortMembers;
												if (l != null) {
													String [] values = l.split(":");
													if (values.length == 4) {
														try {
															String data = Integer.toBinaryString(Integer.parseInt(values[0], 16));
															for (int j = 1; j < 1 + data.length(); j++) {
																if (data.charAt(data.length() - 1 - j + 1) == '1') {
																	myData[j - 1].setSelection(true);
																}
															} 
														} catch (Exception e1) {
															/* nothing happen */
														}
													}
												}
												
												gd = new GridData();
												final Button btApply = new Button(tableComposite, SWT.PUSH);
												btApply.setText(al.bundle.getString("global.buttonApply"));
												btApply.addSelectionListener(new SelectionAdapter() {
													@SuppressWarnings("unused")
													public void widgetSelected(SelectionEvent e) {
														// Unlike scanned rows, this row builds its keys from
														// the VID field's text rather than a captured
														// number. The field is disabled, so it still holds
														// the VID that was added.
														final String vlanAlias = txtName.getText();
														String vlanId = txtVid.getText();
														final HashMap<String, String> data = new HashMap<String, String>();
														data.put(".1.3.6.1.2.1.17.7.1.4.3.1.1." + vlanId, "s"+vlanAlias);
														int x = 0;
														try {
															for (int i = 0; i < 8; i++) {
																if (myData[i].getSelection()) {
																	x = x | (int)Math.pow(2, i);
																}
															}
														} catch (Exception ex) {
															NmpLogManager.getLogManager().debugLog(ex);
														}
														String xx1 = Integer.toHexString(x);
														data.put(".1.3.6.1.2.1.17.7.1.4.3.1.2." + vlanId, "h"+xx1+":00:00:00");
														
														final String newPortMembers = xx1 + ":00:00:00";
														
														new Thread(new Runnable() {
															@SuppressWarnings("unused")
															public void run() {
																if (!GuiDisplay.getDisplayInstance().isDisposed()) {
																	GuiDisplay.getDisplayInstance().syncExec(new Runnable () {
																		@SuppressWarnings("unused")
																		public void run() {
																			EventManager.getEventManager().userDeviceEvent(
																					EventManager.getCurrentUserName(), 
																					device, EventsConfig.TYPE_DEVICE_CONFIG_SEND, 
																					al.bundle.getString("msg.txt36") 
																					+ " [" + al.bundle.getString("main.menu.edit") + " - VLAN: "+"VID"+vlanId+"]", false);
																		}
																	});
																}
																
																DeviceGetSetDataSNMP sender = new DeviceGetSetDataSNMP(device);
																final boolean test = sender.setSELVEVIODeviceData(data, 1);
																final boolean testFin = test;
																if (test && device.getDeviceHashMapDataSNMP() != null) {
																	/* save data in device data hash */
																	device.getDeviceHashMapDataSNMP().put(".1.3.6.1.2.1.17.7.1.4.3.1.1." + vlanId, vlanAlias);
																	device.getDeviceHashMapDataSNMP().put(".1.3.6.1.2.1.17.7.1.4.3.1.2." + vlanId, newPortMembers);
																}
																if (!GuiDisplay.getDisplayInstance().isDisposed()) {
																	GuiDisplay.getDisplayInstance().syncExec(new Runnable () {
																		@SuppressWarnings("unused")
																		public void run() {
																			if (testFin) {
																				EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED, 
																						al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + " [" + al.bundle.getString("main.menu.edit") + " - VLAN: "+"VID"+vlanId+"]", false);
																				if (sh != null && !sh.isDisposed()) {
																					txtName.setText(vlanAlias);
																				}
																			} else {
																				EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, 
																						al.bundle.getString("msg.txt37") 
																						+ " " + al.bundle.getString("msg.txt41") 
																						+ " [" + al.bundle.getString("main.menu.edit") + " - VLAN: "+"VID"+vlanId+"]", false);
																				if (sh != null && !sh.isDisposed()) {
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
												btApply.setLayoutData(gd);
												
												gd = new GridData();
												final Button btDelete = new Button(tableComposite,SWT.PUSH);
												btDelete.setText(al.bundle.getString("main.menu.del"));
												btDelete.setLayoutData(gd);
												btDelete.addSelectionListener(new SelectionAdapter() {
													@SuppressWarnings("unused")
													public void widgetSelected(SelectionEvent e) {
														final String vlanAlias = txtName.getText();
														String vlanId = txtVid.getText();
														final HashMap<String, String> data = new HashMap<String, String>();
														// Same single column .5 write with value 6 as a
														// scanned row's Delete, keyed by the VID field's
														// text.
														data.put(".1.3.6.1.2.1.17.7.1.4.3.1.5." + vlanId, "i6");
														
														new Thread(new Runnable() {
															@SuppressWarnings("unused")
															public void run() {
																if (!GuiDisplay.getDisplayInstance().isDisposed()) {
																	GuiDisplay.getDisplayInstance().syncExec(new Runnable () {
																		@SuppressWarnings("unused")
																		public void run() {
																			EventManager.getEventManager().userDeviceEvent(
																					EventManager.getCurrentUserName(), 
																					device, EventsConfig.TYPE_DEVICE_CONFIG_SEND, 
																					al.bundle.getString("msg.txt36") 
																					+ " [" + al.bundle.getString("main.menu.del") + " " + "VLAN" + ": " + "VID"+vlanId + ", "
																					+ al.bundle.getString("info.txt243") + ": " + vlanAlias + "]", false);
																		}
																	});
																}

																DeviceGetSetDataSNMP sender = new DeviceGetSetDataSNMP(device);
																final boolean test = sender.setSELVEVIODeviceData(data, 1);
																if (test) {
																	if (sh != null && !sh.isDisposed()) {
																		GuiDisplay.getDisplayInstance().syncExec(new Runnable () {
																			@SuppressWarnings("unused")
																			public void run() {
																				// Disposes this added row's five cells and resizes
																				// the content, as a scanned row's Delete does.
																				txtName.dispose();
																				txtVid.dispose();
																				c.dispose();
																				btApply.dispose();
																				btDelete.dispose();
																				Point pt = tableComposite.computeSize(-1, -1);
																				tableComposite.setSize(pt);
																				tableComposite.update();
																			}
																		});
																	}
																	/* remove data from device data hash */
																	if (device.getDeviceHashMapDataSNMP() != null) {
																		// Removes all five cached columns for this VID so
																		// later dialogs do not list it.
																		device.getDeviceHashMapDataSNMP().remove(".1.3.6.1.2.1.17.7.1.4.3.1.1." + vlanId);
																		device.getDeviceHashMapDataSNMP().remove(".1.3.6.1.2.1.17.7.1.4.3.1.2." + vlanId);
																		device.getDeviceHashMapDataSNMP().remove(".1.3.6.1.2.1.17.7.1.4.3.1.3." + vlanId);
																		device.getDeviceHashMapDataSNMP().remove(".1.3.6.1.2.1.17.7.1.4.3.1.4." + vlanId);
																		device.getDeviceHashMapDataSNMP().remove(".1.3.6.1.2.1.17.7.1.4.3.1.5." + vlanId);
																	}
																}
																final boolean testFin = test;
																if (!GuiDisplay.getDisplayInstance().isDisposed()) {
																	GuiDisplay.getDisplayInstance().syncExec(new Runnable () {
																		@SuppressWarnings("unused")
																		public void run() {
																			if (testFin) {
																				EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED, 
																						al.bundle.getString("msg.txt37") 
																						+ " " + al.bundle.getString("msg.txt40") 
																						+ " [" + al.bundle.getString("main.menu.del") + " " + "VLAN" + ": "  + "VID"+vlanId + ", "
																						+ al.bundle.getString("info.txt243") + ": " + vlanAlias + "]", false);
																			} else {
																				EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, 
																						al.bundle.getString("msg.txt37") 
																						+ " " + al.bundle.getString("msg.txt41") 
																						+ " [" + al.bundle.getString("main.menu.del") + " " + "VLAN" + ": "  + "VID"+vlanId + ", "
																						+ al.bundle.getString("info.txt243") + ": " + vlanAlias+"]", false);
																			}
																		}
																	});
																}
															}
														}).start();
													}
												});
												// Resizes the content after appending the five
												// cells, so the scroll range includes the new row.
												Point pt = tableComposite.computeSize(-1, -1);
												tableComposite.setSize(pt);
												tableComposite.update();
											}
										});
									}
									/* save data in device data hash */
									if (device.getDeviceHashMapDataSNMP() != null) {
										// Caches all five columns for the new VID: .3 and .4 as
										// four zero octets and .5 as "1". The cache then has the
										// same set of keys that Delete removes.
										device.getDeviceHashMapDataSNMP().put(".1.3.6.1.2.1.17.7.1.4.3.1.1." + vlanId, vlanAlias);
										device.getDeviceHashMapDataSNMP().put(".1.3.6.1.2.1.17.7.1.4.3.1.2." + vlanId, newPortMembers);
										device.getDeviceHashMapDataSNMP().put(".1.3.6.1.2.1.17.7.1.4.3.1.3." + vlanId, "00:00:00:00");
										device.getDeviceHashMapDataSNMP().put(".1.3.6.1.2.1.17.7.1.4.3.1.4." + vlanId, "00:00:00:00");
										device.getDeviceHashMapDataSNMP().put(".1.3.6.1.2.1.17.7.1.4.3.1.5." + vlanId, "1");
									}
								} else {
									/* reset */
									data.put(".1.3.6.1.2.1.17.7.1.4.3.1.5." + vlanId, "i6");
									sender.setSELVEVIODeviceData(data, 1);
								}
							}
							// Holds the outcome of the last step that ran: false if either step
							// failed, true only if both succeeded.
							final boolean testFin = test;
							if (!GuiDisplay.getDisplayInstance().isDisposed()) {
								GuiDisplay.getDisplayInstance().syncExec(new Runnable () {
									@SuppressWarnings("unused")
									public void run() {
										if (testFin) {
											EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED, 
													al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + " [" + "VLAN - " + al.bundle.getString("info.txt303") + ": " + "VID" + vlanId + ", "
													+ al.bundle.getString("info.txt243") + ": " + vlanAlias + "]", false);
										} else {
											EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, 
													al.bundle.getString("msg.txt37") 
													+ " " + al.bundle.getString("msg.txt41") 
													+ " [" + "VLAN - " + al.bundle.getString("info.txt303_1") + ": " + "VID" + vlanId + ", "
													+ al.bundle.getString("info.txt243") + ": " + vlanAlias + "]", false);
										}
									}
								});
							}
						}
					}).start();
				} else {
					// The handler already runs on the UI thread, so the error box opens directly.
					// The message appends the accepted range.
					MessageBox mb = new MessageBox(sh, SWT.ICON_ERROR);
					mb.setText(al.bundle.getString("global.error"));
					mb.setMessage(al.bundle.getString("info.txt1113") + " (0 < VID < 4095)");
					mb.open();
				}
			}
		});

		// Ports settings :: VLAN tag rule
		
		shGd = new GridData();
		shGd.grabExcessHorizontalSpace = true;
		shGd.horizontalAlignment = SWT.FILL;
		
		// Second group: one grid row per port with six cells (number, PVID, ingress checkbox,
		// frame-type combo, mode combo, Apply), after a header row and a six-column separator.
		grp = new Group(sh, 0);
		grp.setText("Vlan tag rule");
		grp.setLayoutData(shGd);
		
		gl = new GridLayout();
		gl.marginHeight = 5;
		gl.marginWidth = 5;
		gl.horizontalSpacing = 15;
		gl.makeColumnsEqualWidth = false;
		gl.numColumns = 6;
		grp.setLayout(gl);
		
		String[] headers2 = {
				"Port no", "PVID", "Ingress filtering", "Acceptable Frame Types", "Mode", ""};
		for (String headerText : headers2) {
			gd = new GridData();
			label = new Label(grp, 0);
			label.setText(headerText);
			label.setLayoutData(gd);
		}
		
		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = SWT.FILL;
		gd.horizontalSpan = 6;
		
		label = new Label(grp, SWT.SEPARATOR|SWT.HORIZONTAL);
		label.setLayoutData(gd);
		
		// -1 has every bit set, so when no port string was parsed every port's Mode shows Trunk.
		// Otherwise this holds the first octet of the .4 value found during the VLAN scan.
		int xValue = -1;
		if (existingStaticUntaggedPorts != null) {
			String [] xTable = existingStaticUntaggedPorts.split(":");
			if (xTable != null && xTable.length >= 1) {
				try {
					// For example, "81:00:00:00" gives 0x81 = 129, which has bits 0 and 7 set, for
					// ports 1 and 8.
					xValue = Integer.parseInt(xTable[0], 16);
				} catch (Exception e1) { /* nothing happen */ };
			}
		}
		
		// Ports are fixed at 1 to 8. A port gets a row only when its PVID (.5.1.1), ingress
		// filtering (.5.1.3) and frame types (.5.1.2) keys are all present.
		for (int i = 1; i <= 8; i++) {
			final int finalI = i;
			if (deviceData != null && deviceData.containsKey(".1.3.6.1.2.1.17.7.1.4.5.1.1." + i) && deviceData.containsKey(".1.3.6.1.2.1.17.7.1.4.5.1.3." + i) && deviceData.containsKey(".1.3.6.1.2.1.17.7.1.4.5.1.2." + i)) {
				gd = new GridData();
				label = new Label(grp, 0);
				label.setText(i+"");
				label.setLayoutData(gd);
				
				gd = new GridData();
				gd.widthHint = 50;
				final Text txtPvid = new Text(grp, SWT.BORDER);
				txtPvid.setText(deviceData.get(".1.3.6.1.2.1.17.7.1.4.5.1.1." + i));
				txtPvid.setLayoutData(gd);
				
				gd = new GridData();
				gd.horizontalAlignment = GridData.CENTER;
				final Button btIngressFilt = new Button(grp, SWT.CHECK);
				btIngressFilt.setLayoutData(gd);
			    // Checked only when the stored value is exactly "1"; any other value, such as "2",
			    // leaves it unchecked.
			    btIngressFilt.setSelection(deviceData.get(".1.3.6.1.2.1.17.7.1.4.5.1.3." + i).equals("1"));	
			    
			    gd = new GridData();
				final Combo cbAcceptableFrameTypes = new Combo(grp, SWT.BORDER|SWT.READ_ONLY);
				cbAcceptableFrameTypes.setLayoutData(gd);
				cbAcceptableFrameTypes.add("All"); // i1
				cbAcceptableFrameTypes.add("OnlyVlanTagged"); //i2
				// A stored "1" selects All; any other value selects OnlyVlanTagged.
				cbAcceptableFrameTypes.select(deviceData.get(".1.3.6.1.2.1.17.7.1.4.5.1.2." + i).equals("1") ? 0 : 1);
				
				gd = new GridData();
				final Combo cbMode = new Combo(grp, SWT.BORDER|SWT.READ_ONLY);
				cbMode.setLayoutData(gd);
				cbMode.add("Access");
				cbMode.add("Trunk");
				// Display only: the mode is derived from xValue, never sent, and the combo is
				// disabled.
				cbMode.setEnabled(false);
				// Tests bit i-1 of xValue. With xValue 129, port 8 gives 129 & 128 = 128, so
				// Trunk; port 2 gives 0, so Access.
				int test = xValue & (int)Math.pow(2, i-1);
				if (test != 0) {
					cbMode.select(1);
				} else {
					cbMode.select(0);
				}
				
				gd = new GridData();
				gd.grabExcessHorizontalSpace = true;
				gd.horizontalAlignment = GridData.CENTER;
				final Button btApply = new Button(grp, SWT.PUSH);
				btApply.setText(al.bundle.getString("global.buttonApply"));
				btApply.setLayoutData(gd);
				btApply.addSelectionListener(new SelectionAdapter() {
					@SuppressWarnings("unused")
					public void widgetSelected(SelectionEvent e) {
						final String pvid = txtPvid.getText();
						// Inverts the open-time decoding: checked gives 1, else 2; combo index 0
						// gives 1, else 2. These become "i1" or "i2" in the map.
						int ingressFilt = btIngressFilt.getSelection() ? 1 : 2;
						int allowedFrameTypes = cbAcceptableFrameTypes.getSelectionIndex() == 0 ? 1 : 2;
						final HashMap<String, String> data = new HashMap<String, String>();
						data.put(".1.3.6.1.2.1.17.7.1.4.5.1.1." + finalI, "g"+pvid);
						data.put(".1.3.6.1.2.1.17.7.1.4.5.1.3." + finalI, "i"+ingressFilt);
						data.put(".1.3.6.1.2.1.17.7.1.4.5.1.2." + finalI, "i"+allowedFrameTypes);
						
						// Checks only that the PVID parses and lies in 1..4094. It does not check
						// that a VLAN with that VID is listed.
						boolean vlanIdValueTest = true;
						try {
							int numar = Integer.parseInt(pvid);
							if (numar < 1 || numar > 4094) {
								vlanIdValueTest = false;
							}
						} catch (Exception e2) {
							vlanIdValueTest = false;
						}
						
						if (vlanIdValueTest) {
							new Thread(new Runnable() {
								@SuppressWarnings("unused")
								public void run() {
									if (!GuiDisplay.getDisplayInstance().isDisposed()) {
										GuiDisplay.getDisplayInstance().syncExec(new Runnable () {
											@SuppressWarnings("unused")
											public void run() {
												EventManager.getEventManager().userDeviceEvent(
														EventManager.getCurrentUserName(), 
														device, EventsConfig.TYPE_DEVICE_CONFIG_SEND, 
														al.bundle.getString("msg.txt36") + " [" + "Edit Port VLAN tag rule: port" + finalI + "]", false);
											}
										});
									}

									DeviceGetSetDataSNMP sender = new DeviceGetSetDataSNMP(device);
									final boolean test = sender.setSELVEVIODeviceData(data, 1);
									if (test) {
										if (device.getDeviceHashMapDataSNMP() != null) {
											/* save data in device data hash */
											device.getDeviceHashMapDataSNMP().put(".1.3.6.1.2.1.17.7.1.4.5.1.1." + finalI, pvid + "");
											device.getDeviceHashMapDataSNMP().put(".1.3.6.1.2.1.17.7.1.4.5.1.3." + finalI, ingressFilt + "");
											device.getDeviceHashMapDataSNMP().put(".1.3.6.1.2.1.17.7.1.4.5.1.2." + finalI, allowedFrameTypes + "");
										}
									} else {
										// On a failed set, the row is reverted while the shell is
										// open. PVID comes from the device's current map, and
										// ingress and frame types come from deviceData.
										if (sh != null && !sh.isDisposed()) {
											GuiDisplay.getDisplayInstance().syncExec(new Runnable () {
												@SuppressWarnings("unused")
												public void run() {
													txtPvid.setText(device.getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.17.7.1.4.5.1.1." + finalI));
													btIngressFilt.setSelection(deviceData.get(".1.3.6.1.2.1.17.7.1.4.5.1.3." + finalI).equals("1"));	
													cbAcceptableFrameTypes.select(deviceData.get(".1.3.6.1.2.1.17.7.1.4.5.1.2." + finalI).equals("1") ? 0 : 1);
												}
											});
										}
									}
									final boolean testFin = test;
									if (!GuiDisplay.getDisplayInstance().isDisposed()) {
										GuiDisplay.getDisplayInstance().syncExec(new Runnable () {
											@SuppressWarnings("unused")
											public void run() {
												if (testFin) {
													EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED, 
															al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + " [" + "Edit Port VLAN tag rule: port" + finalI + "]", false);
												} else {
													EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, 
															al.bundle.getString("msg.txt37") 
															+ " " + al.bundle.getString("msg.txt41") 
															+ " [" + "Edit Port VLAN tag rule: port" + finalI + "]", false);
												}
											}
										});
									}
								}
							}).start();
						} else {
							// Same message and range as the add form's VID error, since the PVID
							// uses the same 1..4094 bounds.
							MessageBox mb = new MessageBox(sh, SWT.ICON_ERROR);
							mb.setText(al.bundle.getString("global.error"));
							mb.setMessage(al.bundle.getString("info.txt1113") + " (0 < VID < 4095)");
							mb.open();
						}
					}
				});
			}
		}
		
		/*
		 * Close button
		 */
		
		shGd = new GridData();
		shGd.grabExcessHorizontalSpace = true;
		shGd.horizontalAlignment = SWT.FILL;
		
		// Third group, holding only the close button stretched across the dialog width.
		grp = new Group(sh, 0);
		grp.setLayoutData(shGd);
				
		GridLayout grpGl = new GridLayout();
		grpGl.numColumns = 1;
		grpGl.makeColumnsEqualWidth = true;
		grpGl.marginHeight = 5;
		grpGl.marginWidth = 5;
		grp.setLayout(grpGl);
		GridData grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = SWT.FILL;
		
		final Button btClose = new Button(grp, SWT.PUSH);
		btClose.setText(al.bundle.getString("global.buttonClose"));
		btClose.setLayoutData(grpGd);
		btClose.addSelectionListener(new SelectionAdapter() {
			// Closing disposes the shell, which ends the event loop below. Worker threads still
			// running check sh.isDisposed before touching widgets.
			public void widgetSelected(SelectionEvent e) { sh.close(); }
		});

		/*
		 * Open & display shell
		 */
		sh.setLayout(shGl);
        sh.pack();
        sh.open();
        // Event loop
        while (!sh.isDisposed()) {
            // A nested event loop, so the caller stays blocked until the dialog closes while
            // events for all windows on the display keep being dispatched. It sleeps when the
            // queue is empty.
            if (!GuiDisplay.getDisplayInstance().readAndDispatch()) 
            	GuiDisplay.getDisplayInstance().sleep();
        }
		
	}

}
