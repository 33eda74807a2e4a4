/*
 * Builds a modal SWT dialog that shows and changes a switch's VLAN settings, reading initial
 * values from the device's cached SNMP key/value map and writing changes through
 * DeviceGetSetDataSNMP. The top group edits operation mode, GVRP and management VID; the composite
 * below it holds one mode-specific edit panel at a time, built by one of three builder methods
 * that each dispose the previous panel first. Every write follows one pattern: log a send event on
 * the UI thread via syncExec, run the SNMP set on a worker thread, update the cached map only if
 * the set succeeded, then log an accepted or error event. Sent values carry a one-letter type
 * prefix ("i", "s" or "h"), which is stripped with substring(1) when the value is copied back into
 * the cache.
 */
package com.selvevio.device.modular3Switch;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceGetSetDataSNMP;
import com.selvevio.eventManager.EventManager;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.log.NmpLogManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class Modular3SwitchWindowVlanSettings {
	/**
	 * Holder for the mode-specific panel; shared by all three builders and by the listeners that
	 * rebuild the panel, so it must be assigned before any builder runs.
	 */
	private Composite c = null;
	/**
	 * The panel currently shown inside c, or null before the first build; each builder disposes it
	 * so that c never holds two panels.
	 */
	private Group vlanEditGrp = null;

	/**
	 * Builds the dialog, fills it from the device's cached SNMP map, and then runs its own event
	 * loop until the shell is disposed, so the call blocks the caller until the user closes the
	 * window.
	 */
	public void displayExpertSwitchWindow(Shell parentShell, final DeviceObject device) {
		final ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();

		final Shell sh = new Shell(parentShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		sh.setText("VLAN - " + device.getDeviceAddress());
		sh.setLocation(20, 20);
		sh.setImage(parentShell.getImage());
		GridLayout shGl = new GridLayout();
		shGl.numColumns = 1;
		shGl.makeColumnsEqualWidth = true;
		shGl.marginHeight = 5;
		shGl.marginWidth = 5;
		GridData shGd = new GridData();
		shGd.grabExcessHorizontalSpace = true;
		shGd.horizontalAlignment = SWT.FILL;
		Group grp = new Group(sh, SWT.NONE);
		grp.setLayoutData(shGd);
		GridLayout grpGl = new GridLayout();
		grpGl.numColumns = 2;
		grpGl.makeColumnsEqualWidth = true;
		grpGl.marginHeight = 5;
		grpGl.marginWidth = 5;
		GridData grpGd = new GridData();
		Label l = new Label(grp, SWT.NONE);
		l.setText("VLAN Operation mode");
		l.setLayoutData(grpGd);
		grpGd = new GridData();
		grpGd.horizontalAlignment = SWT.BEGINNING;
		final Combo cbVlanMode = new Combo(grp, SWT.BORDER | SWT.READ_ONLY);
		cbVlanMode.add("Port based");
		cbVlanMode.add("IEEE 802.1Q");
		cbVlanMode.add("disabled");
		cbVlanMode.setLayoutData(grpGd);
		// The cached mode is 1-based in combo order, so a cached "2" selects index 1, "IEEE
		// 802.1Q". A missing map, a missing key or a non-numeric value all fall back to index 2,
		// "disabled".
		if (device.getDeviceHashMapDataSNMP() != null && device.getDeviceHashMapDataSNMP().containsKey("vlanOperationMode.0")) {
			try {
				int x = Integer.parseInt(device.getDeviceHashMapDataSNMP().get("vlanOperationMode.0"));
				cbVlanMode.select(x - 1);
			} catch (Exception e1) {
				cbVlanMode.select(2);
			}
		} else {
			cbVlanMode.select(2);
		}
		grpGd = new GridData();
		l = new Label(grp, SWT.NONE);
		l.setText("Enable GVRP Protocol");
		l.setLayoutData(grpGd);
		grpGd = new GridData();
		grpGd.horizontalAlignment = SWT.BEGINNING;
		final Button btGvrp = new Button(grp, SWT.CHECK);
		btGvrp.setLayoutData(grpGd);
		// The box is checked only when the cached value is exactly "1"; any other value or a
		// missing key leaves it unchecked. Apply sends 1 for checked and 2 for unchecked.
		if (device.getDeviceHashMapDataSNMP() != null && device.getDeviceHashMapDataSNMP().containsKey("vlanGVRP.0")) {
			if (device.getDeviceHashMapDataSNMP().get("vlanGVRP.0").equals("1")) {
				btGvrp.setSelection(true);
			}
		}
		grpGd = new GridData();
		l = new Label(grp, SWT.NONE);
		l.setText("Management Vlan ID");
		l.setLayoutData(grpGd);
		grpGd = new GridData();
		grpGd.widthHint = 50;
		grpGd.horizontalAlignment = SWT.BEGINNING;
		final Text txtMgntVlanId = new Text(grp, SWT.BORDER);
		txtMgntVlanId.setLayoutData(grpGd);
		// With no cached value the field shows "0", and that text is what Apply would send unless
		// the user changes it.
		if (device.getDeviceHashMapDataSNMP() != null && device.getDeviceHashMapDataSNMP().containsKey("vlanMgtVID.0")) {
			txtMgntVlanId.setText(device.getDeviceHashMapDataSNMP().get("vlanMgtVID.0"));
		} else {
			txtMgntVlanId.setText("0");
		}
		grpGd = new GridData();
		grpGd.horizontalSpan = 2;
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = SWT.FILL;
		new Label(grp, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(grpGd);
		grpGd = new GridData();
		grpGd.horizontalSpan = 2;
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = SWT.FILL;
		Button btApp = new Button(grp, SWT.PUSH);
		btApp.setText(al.bundle.getString("global.buttonApply"));
		btApp.setLayoutData(grpGd);
		// Apply for the top group: reads the widgets on the UI thread, hands plain maps to a
		// worker thread, and rebuilds the lower panel once the device has accepted the change.
		btApp.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Values are read from the widgets here, before the thread starts, because SWT
				// widgets may only be read on the UI thread. The mode is sent as index + 1, so
				// "IEEE 802.1Q" at index 1 goes out as "i2".
				final HashMap<String, String> data1 = new HashMap<String, String>();
				data1.put(".1.3.6.1.4.1.3181.16.1.3.1.1.0", new StringBuilder().append("i").append(cbVlanMode.getSelectionIndex() + 1).toString());
				final HashMap<String, String> data2 = new HashMap<String, String>();
				// GVRP and the management VID are sent only in 802.1Q mode (index 1); in the other
				// modes data2 and data3 stay empty and their sets are skipped.
				if (cbVlanMode.getSelectionIndex() == 1) {
					data2.put(".1.3.6.1.4.1.3181.16.1.3.1.2.0", new StringBuilder().append("i").append(btGvrp.getSelection() ? "1" : "2").toString());
				}
				final HashMap<String, String> data3 = new HashMap<String, String>();
				if (cbVlanMode.getSelectionIndex() == 1) {
					data3.put(".1.3.6.1.4.1.3181.16.1.3.1.6.0", new StringBuilder().append("i").append(txtMgntVlanId.getText()).toString());
				}

				// The SNMP sets run off the UI thread so the dialog keeps responding; each UI-side
				// step is wrapped in syncExec and skipped if the display is already gone.
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (!GuiDisplay.getDisplayInstance().isDisposed()) {
							GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
								@Override
								public void run() {
									EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,
											new StringBuilder().append(al.bundle.getString("msg.txt36")).append(" [Vlan mode]").toString(), false);
								}
							});
						}
						// Three separate sets in a fixed order: mode, then GVRP, then management
						// VID. Each later set runs only if the one before it succeeded, and each
						// successful set copies its value into the cache without its prefix, e.g.
						// "i2" becomes "2".
						DeviceGetSetDataSNMP sender = new DeviceGetSetDataSNMP(device);
						boolean test = sender.setSELVEVIODeviceData(data1, 1);
						if (test && data1.containsKey(".1.3.6.1.4.1.3181.16.1.3.1.1.0")) {
							device.getDeviceHashMapDataSNMP().put("vlanOperationMode.0", data1.get(".1.3.6.1.4.1.3181.16.1.3.1.1.0").substring(1));
						}
						if (test && data2.size() > 0) {
							test = sender.setSELVEVIODeviceData(data2, 1);
							if (test && data2.containsKey(".1.3.6.1.4.1.3181.16.1.3.1.2.0")) {
								device.getDeviceHashMapDataSNMP().put("vlanGVRP.0", data2.get(".1.3.6.1.4.1.3181.16.1.3.1.2.0").substring(1));
							}
						}
						if (test && data3.size() > 0) {
							test = sender.setSELVEVIODeviceData(data3, 1);
							if (test && data3.containsKey(".1.3.6.1.4.1.3181.16.1.3.1.6.0")) {
								device.getDeviceHashMapDataSNMP().put("vlanMgtVID.0", data3.get(".1.3.6.1.4.1.3181.16.1.3.1.6.0").substring(1));
							}
						}
						// testFin holds the result of the last set that was attempted, so a
						// failure at any step reports an error even though earlier steps may
						// already have been applied.
						final boolean testFin = test;
						if (!GuiDisplay.getDisplayInstance().isDisposed()) {
							GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
								@Override
								public void run() {
									if (testFin) {
										EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED,
												new StringBuilder().append(al.bundle.getString("msg.txt37")).append(" ").append(al.bundle.getString("msg.txt40"))
														.append(" [Vlan mode]").toString(), false);
										// The shell may have been closed while the sets were
										// running, so the panel is rebuilt only if it still
										// exists. The panel follows the combo's current selection,
										// which has just been applied.
										if (sh != null && !sh.isDisposed()) {
											if (cbVlanMode.getSelectionIndex() == 0) {
												createPortBasedGroup(c, device);
											} else if (cbVlanMode.getSelectionIndex() == 1) {
												createIee802Group(c, device);
											} else {
												createDisabledGroup(c);
											}
										}
									} else {
										EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR,
												new StringBuilder().append(al.bundle.getString("msg.txt37")).append(" ").append(al.bundle.getString("msg.txt41"))
														.append(" [Vlan mode]").toString(), false);
									}
								}
							});
						}
					}
				}).start();
			}
		});
		grp.setLayout(grpGl);

		GridData editShGridData = new GridData();
		editShGridData.grabExcessHorizontalSpace = true;
		editShGridData.horizontalAlignment = SWT.FILL;
		// Created after the top group so that the grid layout places it underneath; it must exist
		// before the initial build call below.
		c = new Composite(sh, SWT.NONE);
		c.setLayoutData(editShGridData);

		// GVRP and management VID are editable only while "IEEE 802.1Q" is selected, matching what
		// Apply will send.
		if (cbVlanMode.getSelectionIndex() == 1) {
			btGvrp.setEnabled(true);
			txtMgntVlanId.setEnabled(true);
		} else {
			btGvrp.setEnabled(false);
			txtMgntVlanId.setEnabled(false);
		}

		// The initial panel follows the mode loaded from the cache; any selection other than 0 or
		// 1 gets the empty disabled panel.
		if (cbVlanMode.getSelectionIndex() == 0) {
			createPortBasedGroup(c, device);
		} else if (cbVlanMode.getSelectionIndex() == 1) {
			createIee802Group(c, device);
		} else {
			createDisabledGroup(c);
		}

		// Changing the combo only toggles the two top fields and picks a panel from the mode
		// already cached on the device, not the mode just chosen. The port-based or 802.1Q panel
		// appears only when the selection matches the cached mode. For example, with a cached "1"
		// and "IEEE 802.1Q" selected, x - 1 is 0 and the index is 1, so the disabled panel is
		// shown until Apply succeeds. Without a cached mode key the panel is left as it was.
		cbVlanMode.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (cbVlanMode.getSelectionIndex() == 1) {
					btGvrp.setEnabled(true);
					txtMgntVlanId.setEnabled(true);
				} else {
					btGvrp.setEnabled(false);
					txtMgntVlanId.setEnabled(false);
				}
				if (device.getDeviceHashMapDataSNMP() != null && device.getDeviceHashMapDataSNMP().containsKey("vlanOperationMode.0")) {
					try {
						int x = Integer.parseInt(device.getDeviceHashMapDataSNMP().get("vlanOperationMode.0"));
						if (x - 1 == 0 && cbVlanMode.getSelectionIndex() == 0) {
							createPortBasedGroup(c, device);
						} else if (x - 1 == 1 && cbVlanMode.getSelectionIndex() == 1) {
							createIee802Group(c, device);
						} else {
							createDisabledGroup(c);
						}
					} catch (Exception e1) {
						createDisabledGroup(c);
					}
				}
			}
		});

		// Bottom group holding only the Close button; it is the shell's third child, below the
		// panel holder.
		shGd = new GridData();
		shGd.grabExcessHorizontalSpace = true;
		shGd.horizontalAlignment = SWT.FILL;
		grp = new Group(sh, SWT.NONE);
		grp.setLayoutData(shGd);
		grpGl = new GridLayout();
		grpGl.numColumns = 1;
		grpGl.makeColumnsEqualWidth = true;
		grpGl.marginHeight = 5;
		grpGl.marginWidth = 5;
		grp.setLayout(grpGl);
		grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = SWT.FILL;
		Button btClose = new Button(grp, SWT.PUSH);
		btClose.setText(al.bundle.getString("global.buttonClose"));
		btClose.setLayoutData(grpGd);
		btClose.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				sh.close();
			}
		});
		// The shell layout is set after all children exist; pack sizes the dialog to them before
		// it opens.
		sh.setLayout(shGl);
		sh.pack();
		sh.open();
		// Local event loop: dispatch pending events and sleep when there are none; the loop ends
		// once Close or the window trim disposes the shell.
		while (!sh.isDisposed()) {
			if (!GuiDisplay.getDisplayInstance().readAndDispatch())
				GuiDisplay.getDisplayInstance().sleep();
		}
	}

	/**
	 * Replaces the panel with the port-based editor: a list of active VLAN groups with a Delete
	 * button, and an edit area with group name, VLAN ID and two port lists for moving ports into
	 * or out of the group. Entries are shown as "name -> vid=N", and the listeners find a group's
	 * table index by rebuilding that same string and comparing it.
	 */
	private void createPortBasedGroup(Composite c, final DeviceObject device) {
		// Dispose the previous panel first so that only one panel lives in c.
		if (vlanEditGrp != null) {
			vlanEditGrp.dispose();
		}

		// FillLayout lets the single panel fill the holder; createDisabledGroup sets the layout
		// back to null.
		c.setLayout(new FillLayout());

		vlanEditGrp = new Group(c, SWT.NONE);
		vlanEditGrp.setText("Port based");
		GridLayout gl = new GridLayout();
		gl.numColumns = 2;
		gl.makeColumnsEqualWidth = false;
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		gd.horizontalAlignment = SWT.FILL;
		gd.verticalAlignment = SWT.FILL;
		gd.widthHint = 100;
		final List listVlan = new List(vlanEditGrp, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		listVlan.setLayoutData(gd);

		// Table indices 1..4094 that have a vlanPortBasedIndex key. The selection, Delete and
		// Add/Edit listeners share this list, and Delete and Add/Edit update it, so it has to stay
		// in step with the cached map.
		final ArrayList<Integer> vidIndex = new ArrayList<Integer>();
		for (int i = 1; i <= 4094; i++) {
			if (device.getDeviceHashMapDataSNMP().containsKey("vlanPortBasedIndex." + i)) {
				vidIndex.add(i);
			}
		}
		// Only rows that have a name, a VID and status "1" are listed, so a list position need not
		// match a position in vidIndex; this is why the listeners match entries by text rather
		// than by position.
		for (int i = 0; i < vidIndex.size(); i++) {
			if (device.getDeviceHashMapDataSNMP().containsKey("vlanPortBasedGroupName." + vidIndex.get(i))
					&& device.getDeviceHashMapDataSNMP().containsKey("vlanPortBasedStatus." + vidIndex.get(i))) {
				if (device.getDeviceHashMapDataSNMP().get("vlanPortBasedStatus." + vidIndex.get(i)).equals("1")) {
					if (device.getDeviceHashMapDataSNMP().containsKey("vlanPortBasedVid." + vidIndex.get(i))) {
						listVlan.add(device.getDeviceHashMapDataSNMP().get("vlanPortBasedGroupName." + vidIndex.get(i)) + " -> vid="
								+ device.getDeviceHashMapDataSNMP().get("vlanPortBasedVid." + vidIndex.get(i)));
					}
				}
			}
		}
		// grpAction spans two rows of the two-column grid, so the Delete button created next falls
		// into column one below the VLAN list.
		gd = new GridData();
		gd.verticalSpan = 2;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		gd.horizontalAlignment = SWT.FILL;
		gd.verticalAlignment = SWT.FILL;
		Group grpAction = new Group(vlanEditGrp, SWT.NONE);
		grpAction.setLayoutData(gd);
		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = SWT.FILL;
		Button btDelete = new Button(vlanEditGrp, SWT.PUSH);
		btDelete.setText("Delete");
		btDelete.setLayoutData(gd);

		vlanEditGrp.setLayout(gl);

		// Three columns: available ports, the Add/Remove buttons, and the VLAN's ports. The label
		// and text rows above span columns two and three.
		GridLayout glAction = new GridLayout();
		glAction.numColumns = 3;
		glAction.makeColumnsEqualWidth = false;
		GridData gdAction = new GridData();
		Label l = new Label(grpAction, SWT.NONE);
		l.setText("Group name");
		l.setLayoutData(gdAction);
		gdAction = new GridData();
		gdAction.horizontalSpan = 2;
		gdAction.widthHint = 70;
		gdAction.horizontalAlignment = SWT.BEGINNING;
		final Text txtName = new Text(grpAction, SWT.BORDER);
		txtName.setLayoutData(gdAction);
		gdAction = new GridData();
		l = new Label(grpAction, SWT.NONE);
		l.setText("Vlan ID");
		l.setLayoutData(gdAction);
		gdAction = new GridData();
		gdAction.horizontalSpan = 2;
		gdAction.widthHint = 70;
		gdAction.horizontalAlignment = SWT.BEGINNING;
		final Text txtVlanId = new Text(grpAction, SWT.BORDER);
		txtVlanId.setLayoutData(gdAction);

		gdAction = new GridData();
		gdAction.grabExcessHorizontalSpace = true;
		gdAction.horizontalAlignment = SWT.FILL;
		gdAction.horizontalSpan = 3;
		new Label(grpAction, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(gdAction);
		gdAction = new GridData();
		gdAction.horizontalAlignment = GridData.CENTER;
		l = new Label(grpAction, SWT.NONE);
		l.setText("Port list");
		l.setLayoutData(gdAction);
		gdAction = new GridData();
		gdAction.horizontalAlignment = GridData.CENTER;
		l = new Label(grpAction, SWT.NONE);
		l.setText("<- - ->");
		l.setLayoutData(gdAction);
		gdAction = new GridData();
		gdAction.horizontalAlignment = GridData.CENTER;
		l = new Label(grpAction, SWT.NONE);
		l.setText("VLAN ports");
		l.setLayoutData(gdAction);
		gdAction = new GridData();
		gdAction.verticalSpan = 2;
		gdAction.grabExcessHorizontalSpace = true;
		gdAction.horizontalAlignment = SWT.FILL;
		gdAction.grabExcessVerticalSpace = true;
		gdAction.verticalAlignment = SWT.FILL;
		// Lists the available ports that are not yet assigned to the VLAN being edited.
		final List listPort = new List(grpAction, SWT.H_SCROLL | SWT.BORDER);
		listPort.setLayoutData(gdAction);
		int grpNo = 0;
		// The port names are counted as the consecutive run of swPortMgtPortName keys from 1,
		// stopping at the first gap or at 26.
		for (int i = 1; i <= 26; i++) {
			if (device.getDeviceHashMapDataSNMP().containsKey("swPortMgtPortName." + i)) {
				grpNo++;
			} else {
				break;
			}
		}
		// Fills the available list with the names found by the loop above, in port order.
		for (int i = 1; i <= grpNo; i++) {
			if (device.getDeviceHashMapDataSNMP().containsKey("swPortMgtPortName." + i)) {
				listPort.add(device.getDeviceHashMapDataSNMP().get("swPortMgtPortName." + i));
			}
		}

		gdAction = new GridData();
		gdAction.grabExcessHorizontalSpace = true;
		gdAction.horizontalAlignment = SWT.FILL;
		gdAction.grabExcessVerticalSpace = true;
		gdAction.verticalAlignment = GridData.END;
		// Add sits at the bottom of the middle column's first row and Remove, created after the
		// right-hand list, at the top of its second row, so the two buttons meet between the
		// lists.
		Button btAddPort = new Button(grpAction, SWT.PUSH);
		btAddPort.setText("Add ->");
		btAddPort.setLayoutData(gdAction);

		gdAction = new GridData();
		gdAction.verticalSpan = 2;
		gdAction.grabExcessHorizontalSpace = true;
		gdAction.horizontalAlignment = SWT.FILL;
		gdAction.grabExcessVerticalSpace = true;
		gdAction.verticalAlignment = SWT.FILL;
		final List listVlanPort = new List(grpAction, SWT.BORDER);
		listVlanPort.setLayoutData(gdAction);

		gdAction = new GridData();
		gdAction.grabExcessHorizontalSpace = true;
		gdAction.horizontalAlignment = SWT.FILL;
		gdAction.grabExcessVerticalSpace = true;
		gdAction.verticalAlignment = SWT.BEGINNING;
		Button btRemovePort = new Button(grpAction, SWT.PUSH);
		btRemovePort.setText("<- Remove");
		btRemovePort.setLayoutData(gdAction);

		gdAction = new GridData();
		gdAction.grabExcessHorizontalSpace = true;
		gdAction.horizontalAlignment = SWT.FILL;
		gdAction.horizontalSpan = 3;
		new Label(grpAction, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(gdAction);
		gdAction = new GridData();
		gdAction.grabExcessHorizontalSpace = true;
		gdAction.horizontalAlignment = SWT.FILL;
		gdAction.horizontalSpan = 3;
		Button btEditAddApply = new Button(grpAction, SWT.PUSH);
		btEditAddApply.setText("Add/Edit");
		btEditAddApply.setLayoutData(gdAction);

		grpAction.setLayout(glAction);

		// Selecting a group fills the name and VID fields and stores the group's table index on
		// txtVlanId under "index". Add/Edit treats a non-null "index" as an edit of that row and
		// null as a new group. The port lists are reset to all ports, and the group's members are
		// then moved to the right-hand list.
		listVlan.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (listVlan.getSelectionCount() == 1) {
					final int[] index = new int[1];
					index[0] = -1;
					for (int i = 0; i < vidIndex.size(); i++) {
						if (device.getDeviceHashMapDataSNMP().containsKey("vlanPortBasedGroupName." + vidIndex.get(i))
								&& device.getDeviceHashMapDataSNMP().containsKey("vlanPortBasedStatus." + vidIndex.get(i))) {
							if (device.getDeviceHashMapDataSNMP().get("vlanPortBasedStatus." + vidIndex.get(i)).equals("1")) {
								if (device.getDeviceHashMapDataSNMP().containsKey("vlanPortBasedVid." + vidIndex.get(i))) {
									// Matches the selected text against each row's rendered "name
									// -> vid=N"; the first row that matches wins.
									if (listVlan.getItem(listVlan.getSelectionIndex()).equals(device.getDeviceHashMapDataSNMP().get("vlanPortBasedGroupName." + vidIndex.get(i))
											+ " -> vid=" + device.getDeviceHashMapDataSNMP().get("vlanPortBasedVid." + vidIndex.get(i)))) {
										index[0] = vidIndex.get(i);
										txtName.setText(device.getDeviceHashMapDataSNMP().get("vlanPortBasedGroupName." + vidIndex.get(i)));
										txtVlanId.setText(device.getDeviceHashMapDataSNMP().get("vlanPortBasedVid." + vidIndex.get(i)));
										txtVlanId.setData("index", index[0]);
										listPort.removeAll();
										listVlanPort.removeAll();
										int grpNo = 0;
										for (int x = 1; x <= 26; x++) {
											if (device.getDeviceHashMapDataSNMP().containsKey("swPortMgtPortName." + x)) {
												grpNo++;
											} else {
												break;
											}
										}
										for (int x = 1; x <= grpNo; x++) {
											if (device.getDeviceHashMapDataSNMP().containsKey("swPortMgtPortName." + x)) {
												listPort.add(device.getDeviceHashMapDataSNMP().get("swPortMgtPortName." + x));
											}
										}
										// Members are cached as colon-separated hex octets, e.g.
										// "ff:5:0:0:0". Anything other than exactly five parts
										// leaves both port lists as just reset.
										String portMembers = device.getDeviceHashMapDataSNMP().get("vlanPortBasedMembers." + vidIndex.get(i));
										if (portMembers != null) {
											// five hex octets, eight ports each, lowest bit first
											String[] members = portMembers.split(":");
											if (members.length == 5) {
												// A parse error anywhere in the decode ends it
												// silently, leaving whatever ports were moved up to
												// that point.
												try {
													ArrayList<Integer> trunkPorts = new ArrayList<Integer>();
													for (int x = 0; x < 5; x++) {
														// toBinaryString drops leading zeros, so the inner
														// loop only reaches the octet's highest set bit. For
														// example "5" gives "101": with startPort 9, port 9
														// reads the last character ('1') and port 11 the
														// first ('1'), while port 10 is '0'.
														String data = Integer.toBinaryString(Integer.parseInt(members[x], 16));
														// startPort equals 8 * x + 1, so octet x covers
														// ports 8x+1 to 8x+8.
														int startPort = 1;
														if (x == 0) {
															startPort = 1;
														} else if (x == 1) {
															startPort = 9;
														} else if (x == 2) {
															startPort = 17;
														} else if (x == 3) {
															startPort = 25;
														} else if (x == 4) {
															startPort = 33;
														}
														for (int y = startPort; y < startPort + data.length(); y++) {
															if (data.charAt(data.length() - 1 - (y - startPort)) == '1') {
																// Port number y becomes "Port.module-port" with
																// eight ports per module, e.g. y = 11 gives
																// "Port.2-3".
																String port = new StringBuilder().append("Port.").append(((y - 1) / 8) + 1).append("-")
																		.append(((y - 1) % 8) + 1).toString();
																// A port is moved across only when its name is in
																// the available list; ports whose name is not listed
																// are collected for the trunk pass below.
																if (listPort.indexOf(port) != -1) {
																	listPort.remove(port);
																	listVlanPort.add(port);
																} else {
																	// member port not listed on its own, so it belongs to a trunk
																	trunkPorts.add(y);
																}
															}
														}
													}
													// For each trunk 1..13 with a cached member mask,
													// checks whether any collected port's bit is set in
													// that trunk's mask. For example, port 10 falls in
													// the second octet at offset 1, so the
													// second-to-last character of xxx2 is read.
													for (int x = 1; x <= 13; x++) {
														if (device.getDeviceHashMapDataSNMP().containsKey("swPortTrunkAggregatorMemberPorts." + x)) {
															String[] tmp = device.getDeviceHashMapDataSNMP().get("swPortTrunkAggregatorMemberPorts." + x).split(":");
															if (tmp != null && tmp.length == 5) {
																String xxx1 = Integer.toBinaryString(Integer.parseInt(tmp[0], 16));
																String xxx2 = Integer.toBinaryString(Integer.parseInt(tmp[1], 16));
																String xxx3 = Integer.toBinaryString(Integer.parseInt(tmp[2], 16));
																String xxx4 = Integer.toBinaryString(Integer.parseInt(tmp[3], 16));
																String xxx5 = Integer.toBinaryString(Integer.parseInt(tmp[4], 16));
																for (int y = 0; y < trunkPorts.size(); y++) {
																	int startPort = 0;
																	boolean test = false;
																	startPort = trunkPorts.get(y);
																	// The same octet and offset split as in the decode
																	// above, done by range: 1-8, 9-16, 17-24, 25-32, and
																	// everything above 32 in the fifth octet.
																	if (trunkPorts.get(y) <= 8) {
																		startPort = startPort - 1;
																		// The length check guards against offsets above the
																		// highest set bit, since toBinaryString gives no
																		// padding.
																		if (xxx1.length() > startPort) {
																			if (xxx1.charAt(xxx1.length() - 1 - startPort) == '1') {
																				test = true;
																			}
																		}
																	} else if (trunkPorts.get(y) <= 16) {
																		startPort = startPort - 9;
																		if (xxx2.length() > startPort && xxx2.charAt(xxx2.length() - 1 - startPort) == '1') {
																			test = true;
																		}
																	} else if (trunkPorts.get(y) <= 24) {
																		startPort = startPort - 17;
																		if (xxx3.length() > startPort && xxx3.charAt(xxx3.length() - 1 - startPort) == '1') {
																			test = true;
																		}
																	} else if (trunkPorts.get(y) <= 32) {
																		startPort = startPort - 25;
																		if (xxx4.length() > startPort && xxx4.charAt(xxx4.length() - 1 - startPort) == '1') {
																			test = true;
																		}
																	} else {
																		startPort = startPort - 33;
																		if (xxx5.length() > startPort && xxx5.charAt(xxx5.length() - 1 - startPort) == '1') {
																			test = true;
																		}
																	}
																	// The indexOf check moves each trunk only once, even
																	// when several of its ports are members.
																	if (test) {
																		if (listPort.indexOf("Trunk." + x) != -1) {
																			listPort.remove("Trunk." + x);
																			listVlanPort.add("Trunk." + x);
																		}
																	}
																}
															}
														}
													}
												} catch (Exception e1) {
												}
											}
										}
										// Stop after the first matching row; later rows with the
										// same text are not considered.
										break;
									}
								}
							}
						}
					}

				}
			}
		});

		// Delete finds the selected group's table index by text, writes status value 4 to that
		// row, and on success removes the group's five cached keys, its vidIndex entry and its
		// list item, and clears the edit area.
		btDelete.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (listVlan.getSelectionCount() == 1) {
					// One-element final arrays let the anonymous Runnables below read values that
					// are set after declaration, in the matching loop.
					final int[] index = new int[1];
					index[0] = -1;
					final int[] selectionIndex = new int[1];
					// The list position is captured on the UI thread, before the worker starts,
					// because the list cannot be read from the worker.
					selectionIndex[0] = listVlan.getSelectionIndex();
					final String[] grpName = new String[1];
					grpName[0] = "";
					for (int i = 0; i < vidIndex.size(); i++) {
						if (device.getDeviceHashMapDataSNMP().containsKey("vlanPortBasedGroupName." + vidIndex.get(i))
								&& device.getDeviceHashMapDataSNMP().containsKey("vlanPortBasedStatus." + vidIndex.get(i))) {
							if (device.getDeviceHashMapDataSNMP().get("vlanPortBasedStatus." + vidIndex.get(i)).equals("1")) {
								if (device.getDeviceHashMapDataSNMP().containsKey("vlanPortBasedVid." + vidIndex.get(i))) {
									if (listVlan.getItem(listVlan.getSelectionIndex()).equals(device.getDeviceHashMapDataSNMP().get("vlanPortBasedGroupName." + vidIndex.get(i))
											+ " -> vid=" + device.getDeviceHashMapDataSNMP().get("vlanPortBasedVid." + vidIndex.get(i)))) {
										index[0] = vidIndex.get(i);
										grpName[0] = device.getDeviceHashMapDataSNMP().get("vlanPortBasedGroupName." + vidIndex.get(i));
										break;
									}
								}
							}
						}
					}

					// If no row matches the selected text, nothing is sent and no message is
					// shown.
					if (index[0] != -1) {
						HashMap<String, String> data1 = new HashMap<String, String>();
						data1.put(".1.3.6.1.4.1.3181.16.1.3.1.3.1.5." + index[0], "i4");
						new Thread(new Runnable() {
							@Override
							public void run() {
								if (!GuiDisplay.getDisplayInstance().isDisposed()) {
									GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
										@Override
										public void run() {
											EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,
													new StringBuilder().append(ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt36"))
															.append(" [Delete VLAN grpName=").append(grpName[0]).append("]").toString(), false);
										}
									});
								}
								DeviceGetSetDataSNMP sender = new DeviceGetSetDataSNMP(device);
								boolean test = sender.setSELVEVIODeviceData(data1, 1);
								if (test) {
									device.getDeviceHashMapDataSNMP().remove("vlanPortBasedIndex." + index[0]);
									device.getDeviceHashMapDataSNMP().remove("vlanPortBasedGroupName." + index[0]);
									device.getDeviceHashMapDataSNMP().remove("vlanPortBasedVid." + index[0]);
									device.getDeviceHashMapDataSNMP().remove("vlanPortBasedMembers." + index[0]);
									device.getDeviceHashMapDataSNMP().remove("vlanPortBasedStatus." + index[0]);
									// The cast makes remove(Object) drop the value index[0]; with
									// a plain int it would remove the element at that position
									// instead.
									vidIndex.remove((Integer) index[0]);
									if (listVlan != null && !listVlan.isDisposed()) {
										listVlan.getDisplay().syncExec(new Runnable() {
											@Override
											public void run() {
												// The item count is checked again because the list
												// may have changed while the set was running.
												if (listVlan != null && !listVlan.isDisposed() && listVlan.getItemCount() > selectionIndex[0]) {
													listVlan.remove(selectionIndex[0]);
												}
												txtName.setText("");
												txtVlanId.setText("");
												txtVlanId.setData("index", null);
												listPort.removeAll();
												// The available ports are rebuilt to the full list
												// and the VLAN ports cleared, since no group is
												// selected any more.
												int grpNo = 0;
												for (int i = 1; i <= 26; i++) {
													if (device.getDeviceHashMapDataSNMP().containsKey("swPortMgtPortName." + i)) {
														grpNo++;
													} else {
														break;
													}
												}
												for (int i = 1; i <= grpNo; i++) {
													if (device.getDeviceHashMapDataSNMP().containsKey("swPortMgtPortName." + i)) {
														listPort.add(device.getDeviceHashMapDataSNMP().get("swPortMgtPortName." + i));
													}
												}
												listVlanPort.removeAll();
											}
										});
									}
								}
								final boolean testFin = test;
								if (!GuiDisplay.getDisplayInstance().isDisposed()) {
									GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
										@Override
										public void run() {
											if (testFin) {
												EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED,
														new StringBuilder().append(ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt37")).append(" ")
																.append(ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt40"))
																.append(" [Delete VLAN grpName=").append(grpName[0]).append("]").toString(), false);
											} else {
												EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR,
														new StringBuilder().append(ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt37")).append(" ")
																.append(ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt41"))
																.append(" [Delete VLAN grpName=").append(grpName[0]).append("]").toString(), false);
											}
										}
									});
								}
							}
						}).start();
					}
				} else {
					// Delete with no selected group only warns; nothing is sent.
					MessageBox mb = new MessageBox(listVlan.getShell(), SWT.ICON_WARNING);
					mb.setMessage("Select VLAN name first");
					mb.setText("Warning");
					mb.open();
				}
			}
		});

		// Moves every selected available port to the end of the VLAN's port list.
		btAddPort.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (listPort.getSelectionCount() > 0) {
					for (String string : listPort.getSelection()) {
						listPort.remove(string);
						listVlanPort.add(string);
					}
				}
			}
		});

		// The reverse of Add: selected VLAN ports go back to the end of the available list, so the
		// original port order is not restored.
		btRemovePort.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (listVlanPort.getSelectionCount() > 0) {
					for (String string : listVlanPort.getSelection()) {
						listVlanPort.remove(string);
						listPort.add(string);
					}
				}
			}
		});

		// Add/Edit validates the form, picks the table row to write, encodes the VLAN's ports as a
		// five-octet member mask, and sends status, name, VID and mask in a fixed sequence on a
		// worker thread. Afterwards the group list is rebuilt from the cache and the edit area is
		// cleared.
		btEditAddApply.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean test = true;
				// Blank means empty after spaces are removed. This check and the port-count check
				// below are independent, so both error boxes can appear one after the other.
				if (txtName.getText().replace(" ", "").equals("") || txtVlanId.getText().replace(" ", "").equals("")) {
					test = false;
					MessageBox mb = new MessageBox(listPort.getShell(), SWT.ICON_ERROR);
					mb.setText("Error");
					mb.setMessage("VLAN Group name or VLAN ID is empty!");
					mb.open();
				}
				if (listVlanPort.getItemCount() == 0) {
					test = false;
					MessageBox mb = new MessageBox(listPort.getShell(), SWT.ICON_ERROR);
					mb.setText("Error");
					mb.setMessage("Add VLAN ports!");
					mb.open();
				}
				if (test) {
					try {
						// The VID must parse as an integer in 1..4094; "0", "4095" or "abc" each
						// show an error and stop the write.
						int vid = Integer.parseInt(txtVlanId.getText());
						if (vid < 1 || vid > 4094) {
							test = false;
							MessageBox mb = new MessageBox(listPort.getShell(), SWT.ICON_ERROR);
							mb.setText("Error");
							mb.setMessage("1 <= VID <= 4094!");
							mb.open();
						}
					} catch (Exception e1) {
						test = false;
						MessageBox mb = new MessageBox(listPort.getShell(), SWT.ICON_ERROR);
						mb.setText("Error");
						mb.setMessage("Wrong VID!");
						mb.open();
					}
				}
				final int[] editedIndex = new int[1];
				editedIndex[0] = -1;
				if (test) {
					ArrayList<String> names = new ArrayList<String>();
					ArrayList<String> vids = new ArrayList<String>();
					// Scans rows 1..4094, collecting the names and VIDs in use; firstFree is the
					// lowest row missing a name or a VID. If every row is taken, firstFree stays
					// -1 and the later check silently skips the write.
					int firstFree = -1;
					for (int i = 1; i <= 4094; i++) {
						if (device.getDeviceHashMapDataSNMP().containsKey("vlanPortBasedGroupName." + i) && device.getDeviceHashMapDataSNMP().containsKey("vlanPortBasedVid." + i)) {
							names.add(device.getDeviceHashMapDataSNMP().get("vlanPortBasedGroupName." + i));
							vids.add(device.getDeviceHashMapDataSNMP().get("vlanPortBasedVid." + i));
						} else {
							if (firstFree == -1) {
								firstFree = i;
							}
						}
					}
					// No stored "index" means a new group, which takes the first free row and must
					// reuse neither an existing name nor an existing VID.
					if (txtVlanId.getData("index") == null) {
						editedIndex[0] = firstFree;
						if (names.contains(txtName.getText()) || vids.contains(txtVlanId.getText())) {
							test = false;
							MessageBox mb = new MessageBox(listPort.getShell(), SWT.ICON_ERROR);
							mb.setText("Error");
							mb.setMessage("VLAN ID or group name already in use!");
							mb.open();
						}
					} else {
						// When editing, the row's own old name and VID are dropped from the in-use
						// lists first, so keeping either one unchanged passes the duplicate check.
						// The comparison is on the raw text strings.
						editedIndex[0] = (Integer) txtVlanId.getData("index");
						String oldName = "";
						String oldVid = "";
						if (device.getDeviceHashMapDataSNMP().containsKey("vlanPortBasedGroupName." + editedIndex[0])) {
							oldName = device.getDeviceHashMapDataSNMP().get("vlanPortBasedGroupName." + editedIndex[0]);
							names.remove(oldName);
						}
						if (device.getDeviceHashMapDataSNMP().containsKey("vlanPortBasedVid." + editedIndex[0])) {
							oldVid = device.getDeviceHashMapDataSNMP().get("vlanPortBasedVid." + editedIndex[0]);
							vids.remove(oldVid);
						}
						if (names.contains(txtName.getText()) || vids.contains(txtVlanId.getText())) {
							test = false;
							MessageBox mb = new MessageBox(listPort.getShell(), SWT.ICON_ERROR);
							mb.setText("Error");
							mb.setMessage("VLAN ID or group name already in use!");
							mb.open();
						}
					}
				}
				if (test && editedIndex[0] != -1) {
					final String grpName = txtName.getText();
					final String vidId = txtVlanId.getText();
					HashMap<String, String> data1 = new HashMap<String, String>();
					// Name and VID are sent to this row with "s" and "i" prefixes; the mask is
					// added below, once it has been computed.
					data1.put(".1.3.6.1.4.1.3181.16.1.3.1.3.1.2." + editedIndex[0], new StringBuilder().append("s").append(txtName.getText()).toString());
					data1.put(".1.3.6.1.4.1.3181.16.1.3.1.3.1.3." + editedIndex[0], new StringBuilder().append("i").append(txtVlanId.getText()).toString());
					String[] portList = listVlanPort.getItems();
					// member bitmask, one octet per eight ports
					int x1 = 0, x2 = 0, x3 = 0, x4 = 0, x5 = 0;
					try {
						for (int i = 0; i < portList.length; i++) {
							int portNo = -1;
							// "Port.m-p" becomes port number (m - 1) * 8 + p. For example
							// "Port.2-3" gives 11, which sets bit 11 - 8 - 1 = 2 (value 4) in x2.
							if (portList[i].indexOf("Port.") != -1 && portList[i].indexOf("-") != -1) {
								String tmp = portList[i].replaceAll("Port.", "");
								String[] portVal = tmp.split("-");
								if (portVal.length == 2) {
									int module = Integer.parseInt(portVal[0]);
									int modulePort = Integer.parseInt(portVal[1]);
									// Port numbers above 32 all go to x5, so port 33 sets bit 0 of
									// the fifth octet.
									portNo = Integer.parseInt(new StringBuilder().append(((module - 1) * 8 + modulePort)).toString());
									if (portNo <= 8) {
										x1 = x1 | (int) Math.pow(2, portNo - 1);
									} else if (portNo <= 16) {
										x2 = x2 | (int) Math.pow(2, portNo - 8 - 1);
									} else if (portNo <= 24) {
										x3 = x3 | (int) Math.pow(2, portNo - 16 - 1);
									} else if (portNo <= 32) {
										x4 = x4 | (int) Math.pow(2, portNo - 24 - 1);
									} else {
										x5 = x5 | (int) Math.pow(2, portNo - 32 - 1);
									}
								}
							} else if (portList[i].indexOf("Trunk") != -1) {
								int trunkNo = Integer.parseInt(portList[i].replace("Trunk.", ""));
								if (device.getDeviceHashMapDataSNMP().containsKey("swPortTrunkAggregatorMemberPorts." + trunkNo)) {
									String[] members = device.getDeviceHashMapDataSNMP().get("swPortTrunkAggregatorMemberPorts." + trunkNo).split(":");
									if (members.length == 5) {
										x1 = x1 | Integer.parseInt(members[0], 16);
										x2 = x2 | Integer.parseInt(members[1], 16);
										x3 = x3 | Integer.parseInt(members[2], 16);
										x4 = x4 | Integer.parseInt(members[3], 16);
										x5 = x5 | Integer.parseInt(members[4], 16);
									}
								}
							}
						}
					} catch (Exception ex) {
						NmpLogManager.getLogManager().debugLog(ex);
					}
					// toHexString adds no zero padding, so x2 = 4 with the rest zero gives
					// "0:4:0:0:0"; the selection listener parses each part with radix 16, so this
					// form reads back correctly.
					String xx1 = Integer.toHexString(x1);
					String xx2 = Integer.toHexString(x2);
					String xx3 = Integer.toHexString(x3);
					String xx4 = Integer.toHexString(x4);
					String xx5 = Integer.toHexString(x5);
					data1.put(".1.3.6.1.4.1.3181.16.1.3.1.3.1.4." + editedIndex[0], new StringBuilder().append("h").append(xx1).append(":").append(xx2).append(":").append(xx3)
							.append(":").append(xx4).append(":").append(xx5).toString());
					final String portMembers = new StringBuilder().append(xx1).append(":").append(xx2).append(":").append(xx3).append(":").append(xx4).append(":").append(xx5)
							.toString();

					// Status value 2 is written to the row before the data and status value 1
					// after it. The worker runs the three sets in that order, each only if the
					// previous one succeeded.
					final HashMap<String, String> data2 = new HashMap<String, String>();
					data2.put(".1.3.6.1.4.1.3181.16.1.3.1.3.1.5." + editedIndex[0], "i2");
					final HashMap<String, String> data3 = new HashMap<String, String>();
					data3.put(".1.3.6.1.4.1.3181.16.1.3.1.3.1.5." + editedIndex[0], "i1");
					// An all-zero mask, for example when the VLAN list holds only trunks without a
					// cached mask, sends nothing and shows no message.
					if (x1 != 0 || x2 != 0 || x3 != 0 || x4 != 0 || x5 != 0) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								if (!GuiDisplay.getDisplayInstance().isDisposed()) {
									GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
										@Override
										public void run() {
											EventManager.getEventManager()
													.userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,
															new StringBuilder().append(ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt36"))
																	.append(" [Add/Edit VLAN grpName=").append(grpName).append("]").toString(), false);
										}
									});
								}
								DeviceGetSetDataSNMP sender = new DeviceGetSetDataSNMP(device);
								boolean test1 = sender.setSELVEVIODeviceData(data2, 1);
								boolean test2 = true;
								boolean test3 = true;
								if (test1) {
									test2 = sender.setSELVEVIODeviceData(data1, 1);
								}
								if (test1 && test2) {
									test3 = sender.setSELVEVIODeviceData(data3, 1);
								}

								// The cache is updated only when all three sets succeed. It stores
								// status "1", which is what the list filter requires, so a new
								// group appears in the list only after a full success.
								if (test1 && test2 && test3) {
									device.getDeviceHashMapDataSNMP().put("vlanPortBasedIndex." + editedIndex[0], new StringBuilder().append(editedIndex[0]).toString());
									device.getDeviceHashMapDataSNMP().put("vlanPortBasedGroupName." + editedIndex[0], grpName);
									device.getDeviceHashMapDataSNMP().put("vlanPortBasedVid." + editedIndex[0], vidId);
									device.getDeviceHashMapDataSNMP().put("vlanPortBasedMembers." + editedIndex[0], portMembers);
									device.getDeviceHashMapDataSNMP().put("vlanPortBasedStatus." + editedIndex[0], "1");
								}
								// The list and vidIndex are rebuilt from the cache whether or not
								// the sets succeeded, and the edit fields are cleared either way.
								if (listVlan != null && !listVlan.isDisposed()) {
									listVlan.getDisplay().syncExec(new Runnable() {
										@Override
										public void run() {
											if (listVlan != null && !listVlan.isDisposed()) {
												listVlan.removeAll();
												vidIndex.clear();
												for (int i = 1; i <= 4094; i++) {
													if (device.getDeviceHashMapDataSNMP().containsKey("vlanPortBasedIndex." + i)) {
														vidIndex.add(i);
													}
												}
												for (int i = 0; i < vidIndex.size(); i++) {
													if (device.getDeviceHashMapDataSNMP().containsKey("vlanPortBasedGroupName." + vidIndex.get(i))
															&& device.getDeviceHashMapDataSNMP().containsKey("vlanPortBasedStatus." + vidIndex.get(i))) {
														if (device.getDeviceHashMapDataSNMP().get("vlanPortBasedStatus." + vidIndex.get(i)).equals("1")) {
															if (device.getDeviceHashMapDataSNMP().containsKey("vlanPortBasedVid." + vidIndex.get(i))) {
																listVlan.add(device.getDeviceHashMapDataSNMP().get("vlanPortBasedGroupName." + vidIndex.get(i))
																		+ " -> vid=" + device.getDeviceHashMapDataSNMP().get("vlanPortBasedVid." + vidIndex.get(i)));
															}
														}
													}
												}
												txtName.setText("");
												txtVlanId.setText("");
												txtVlanId.setData("index", null);
												listPort.removeAll();
												int grpNo = 0;
												for (int i = 1; i <= 26; i++) {
													if (device.getDeviceHashMapDataSNMP().containsKey("swPortMgtPortName." + i)) {
														grpNo++;
													} else {
														break;
													}
												}
												for (int i = 1; i <= grpNo; i++) {
													if (device.getDeviceHashMapDataSNMP().containsKey("swPortMgtPortName." + i)) {
														listPort.add(device.getDeviceHashMapDataSNMP().get("swPortMgtPortName." + i));
													}
												}
												listVlanPort.removeAll();
											}
										}
									});
								}
								// Non-short-circuit & over three booleans; true only when all
								// three steps succeeded.
								final boolean testFin = test1 & test2 & test3;
								if (!GuiDisplay.getDisplayInstance().isDisposed()) {
									GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
										@Override
										public void run() {
											if (testFin) {
												EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED,
														new StringBuilder().append(ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt37")).append(" ")
																.append(ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt40"))
																.append(" [Add/Edit VLAN grpName=").append(grpName).append("]").toString(), false);
											} else {
												EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR,
														new StringBuilder().append(ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt37")).append(" ")
																.append(ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt41"))
																.append(" [Add/Edit VLAN grpName=").append(grpName).append("]").toString(), false);
											}
										}
									});
								}
							}
						}).start();
					}
				}

			}
		});
		// Lay out the new panel and re-pack the shell so the dialog resizes to fit it.
		c.layout();
		c.pack();
		c.getShell().pack();
		c.getShell().layout();
	}

	/**
	 * Replaces the panel with the 802.1Q editor: on the left a per-port table of link type,
	 * untagged VID and tagged VIDs with an Apply button, on the right a list of VLAN groups whose
	 * name can be changed or which can be deleted. After a port Apply or a group delete, the
	 * device data is reloaded and this method is called again, rebuilding the whole panel from the
	 * refreshed cache.
	 */
	private void createIee802Group(Composite c, final DeviceObject device) {
		if (vlanEditGrp != null) {
			vlanEditGrp.dispose();
		}

		c.setLayout(new FillLayout());

		vlanEditGrp = new Group(c, SWT.NONE);
		vlanEditGrp.setText("IEEE 802.1Q");
		GridLayout gl = new GridLayout();
		gl.numColumns = 2;
		gl.makeColumnsEqualWidth = false;
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		gd.horizontalAlignment = SWT.FILL;
		gd.verticalAlignment = SWT.FILL;
		// Eight columns hold two ports per grid row, which is why the four header labels are
		// created twice.
		Group grp = new Group(vlanEditGrp, SWT.NONE);
		grp.setLayoutData(gd);
		GridLayout glGrp = new GridLayout();
		glGrp.numColumns = 8;
		glGrp.makeColumnsEqualWidth = false;
		GridData gdGrp = new GridData();
		Label l = new Label(grp, SWT.NONE);
		l.setText("Port");
		l.setLayoutData(gdGrp);
		gdGrp = new GridData();
		l = new Label(grp, SWT.NONE);
		l.setText("Link type");
		l.setLayoutData(gdGrp);
		gdGrp = new GridData();
		l = new Label(grp, SWT.NONE);
		l.setText("Untagged Vid");
		l.setLayoutData(gdGrp);
		gdGrp = new GridData();
		l = new Label(grp, SWT.NONE);
		l.setText("Tagged Vids (i.e 1,2,3-6)");
		l.setLayoutData(gdGrp);

		gdGrp = new GridData();
		l = new Label(grp, SWT.NONE);
		l.setText("Port");
		l.setLayoutData(gdGrp);
		gdGrp = new GridData();
		l = new Label(grp, SWT.NONE);
		l.setText("Link type");
		l.setLayoutData(gdGrp);
		gdGrp = new GridData();
		l = new Label(grp, SWT.NONE);
		l.setText("Untagged Vid");
		l.setLayoutData(gdGrp);
		gdGrp = new GridData();
		l = new Label(grp, SWT.NONE);
		l.setText("Tagged Vids (i.e 1,2,3-6)");
		l.setLayoutData(gdGrp);
		gdGrp = new GridData();
		gdGrp.grabExcessHorizontalSpace = true;
		gdGrp.horizontalAlignment = SWT.FILL;
		gdGrp.horizontalSpan = 8;
		new Label(grp, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(gdGrp);

		// The number of port rows is the consecutive run of vlanIEEE8021QIndex keys starting at 1,
		// stopping at the first gap or at 26.
		int numGroups = 0;
		for (int i = 1; i <= 26; i++) {
			if (device.getDeviceHashMapDataSNMP().containsKey("vlanIEEE8021QIndex." + i)) {
				numGroups++;
			} else {
				break;
			}
		}

		// Arrays are 0-based, so the widgets for port i sit at i - 1; Apply relies on this to
		// build the keys for port i + 1.
		final Combo[] cbLinkType = new Combo[numGroups];
		final Text[] txtUntagged = new Text[numGroups];
		final Text[] txtTagged = new Text[numGroups];
		for (int i = 1; i <= numGroups; i++) {
			gdGrp = new GridData();
			l = new Label(grp, SWT.NONE);
			l.setLayoutData(gdGrp);
			if (device.getDeviceHashMapDataSNMP().containsKey("vlanIEEE8021QPortName." + i)) {
				l.setText(device.getDeviceHashMapDataSNMP().get("vlanIEEE8021QPortName." + i));
			}
			gdGrp = new GridData();
			cbLinkType[i - 1] = new Combo(grp, SWT.BORDER | SWT.READ_ONLY);
			cbLinkType[i - 1].add("Access link");
			cbLinkType[i - 1].add("Trunk link");
			cbLinkType[i - 1].add("Hybrid link");
			cbLinkType[i - 1].setLayoutData(gdGrp);
			// The link type is cached 1-based in combo order (1 Access, 2 Trunk, 3 Hybrid); a
			// missing or non-numeric value selects Access.
			if (device.getDeviceHashMapDataSNMP().containsKey("vlanIEEE8021QLinkType." + i)) {
				try {
					int x = Integer.parseInt(device.getDeviceHashMapDataSNMP().get("vlanIEEE8021QLinkType." + i));
					cbLinkType[i - 1].select(x - 1);
				} catch (Exception e1) {
					cbLinkType[i - 1].select(0);
				}
			} else {
				cbLinkType[i - 1].select(0);
			}
			gdGrp = new GridData();
			gdGrp.widthHint = 90;
			txtUntagged[i - 1] = new Text(grp, SWT.BORDER);
			txtUntagged[i - 1].setLayoutData(gdGrp);
			// A cached untagged VID of "0" is shown as an empty field.
			if (device.getDeviceHashMapDataSNMP().containsKey("vlanIEEE8021QUntaggedVid." + i)
					&& !device.getDeviceHashMapDataSNMP().get("vlanIEEE8021QUntaggedVid." + i).equals("0")) {
				txtUntagged[i - 1].setText(device.getDeviceHashMapDataSNMP().get("vlanIEEE8021QUntaggedVid." + i));
			}
			gdGrp = new GridData();
			gdGrp.widthHint = 90;
			txtTagged[i - 1] = new Text(grp, SWT.BORDER);
			txtTagged[i - 1].setLayoutData(gdGrp);
			// The device's placeholder text for no tagged VIDs is shown as an empty field rather
			// than as a value.
			if (device.getDeviceHashMapDataSNMP().containsKey("vlanIEEE8021QTaggedVids." + i)
					&& !device.getDeviceHashMapDataSNMP().get("vlanIEEE8021QTaggedVids." + i).equals("No available tagged vid.")) {
				txtTagged[i - 1].setText(device.getDeviceHashMapDataSNMP().get("vlanIEEE8021QTaggedVids." + i));
			}

			// Access enables only the untagged VID, Trunk only the tagged VIDs, Hybrid both. Apply
			// sends only the enabled fields, so this state decides what is written.
			if (cbLinkType[i - 1].getSelectionIndex() == 0) {
				txtUntagged[i - 1].setEnabled(true);
				txtTagged[i - 1].setEnabled(false);
			} else if (cbLinkType[i - 1].getSelectionIndex() == 1) {
				txtUntagged[i - 1].setEnabled(false);
				txtTagged[i - 1].setEnabled(true);
			} else {
				txtUntagged[i - 1].setEnabled(true);
				txtTagged[i - 1].setEnabled(true);
			}

			// A final copy of the loop variable, which the listener below needs in order to reach
			// this port's widgets.
			final int ii = i;
			cbLinkType[i - 1].addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					if (cbLinkType[ii - 1].getSelectionIndex() == 0) {
						txtUntagged[ii - 1].setEnabled(true);
						txtTagged[ii - 1].setEnabled(false);
					} else if (cbLinkType[ii - 1].getSelectionIndex() == 1) {
						txtUntagged[ii - 1].setEnabled(false);
						txtTagged[ii - 1].setEnabled(true);
					} else {
						txtUntagged[ii - 1].setEnabled(true);
						txtTagged[ii - 1].setEnabled(true);
					}
				}
			});
		}
		gdGrp = new GridData();
		gdGrp.grabExcessHorizontalSpace = true;
		gdGrp.horizontalAlignment = SWT.FILL;
		gdGrp.horizontalSpan = 8;
		new Label(grp, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(gdGrp);
		gdGrp = new GridData();
		gdGrp.grabExcessHorizontalSpace = true;
		gdGrp.horizontalAlignment = SWT.FILL;
		gdGrp.horizontalSpan = 8;
		final Button btApplyPorts = new Button(grp, SWT.PUSH);
		btApplyPorts.setText("Apply");
		btApplyPorts.setLayoutData(gdGrp);
		// Port Apply: for each port, data1 holds the link type and data2 the enabled VID fields,
		// both keyed by the port number as a string. The maps are filled on the UI thread and sent
		// from a worker.
		btApplyPorts.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final HashMap<String, HashMap<String, String>> data1 = new HashMap<String, HashMap<String, String>>();
				final HashMap<String, HashMap<String, String>> data2 = new HashMap<String, HashMap<String, String>>();
				for (int i = 0; i < cbLinkType.length; i++) {
					HashMap<String, String> tmp = new HashMap<String, String>();
					// The link type is sent as index + 1, e.g. "Trunk link" at index 1 becomes
					// "i2".
					tmp.put(".1.3.6.1.4.1.3181.16.1.3.1.4.1.3." + (i + 1), new StringBuilder().append("i").append(cbLinkType[i].getSelectionIndex() + 1).toString());
					data1.put(new StringBuilder().append(i + 1).toString(), tmp);
					tmp = new HashMap<String, String>();
					if (txtUntagged[i].isEnabled()) {
						tmp.put(".1.3.6.1.4.1.3181.16.1.3.1.4.1.4." + (i + 1), new StringBuilder().append("i").append(txtUntagged[i].getText()).toString());
					}
					if (txtTagged[i].isEnabled()) {
						tmp.put(".1.3.6.1.4.1.3181.16.1.3.1.4.1.5." + (i + 1), new StringBuilder().append("s").append(txtTagged[i].getText()).toString());
					}

					data2.put(new StringBuilder().append(i + 1).toString(), tmp);
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (!GuiDisplay.getDisplayInstance().isDisposed()) {
							GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
								@Override
								public void run() {
									EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,
											new StringBuilder().append(ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt36"))
													.append(" [802.1Q Vlan configuration]").toString(), false);
								}
							});
						}
						DeviceGetSetDataSNMP sender = new DeviceGetSetDataSNMP(device);
						boolean test = true;
						// HashMap key order is unspecified, so ports are not sent in port order.
						// For each port the link type goes first and then its VIDs. The first
						// failed set stops the loop, leaving the ports already sent applied on the
						// device and in the cache.
						Object[] keySet = data1.keySet().toArray();
						for (int i = 0; i < keySet.length; i++) {
							test = sender.setSELVEVIODeviceData(data1.get(keySet[i]), 1);
							if (!test) {
								break;
							}
							// The cache is updated after each successful set, before the next one
							// runs, so a later failure does not roll back earlier ports.
							device.getDeviceHashMapDataSNMP().put("vlanIEEE8021QLinkType." + keySet[i],
									data1.get(keySet[i]).get(".1.3.6.1.4.1.3181.16.1.3.1.4.1.3." + keySet[i]).substring(1));
							test = sender.setSELVEVIODeviceData(data2.get(keySet[i]), 1);
							if (!test) {
								break;
							}
							if (data2.get(keySet[i]).containsKey(".1.3.6.1.4.1.3181.16.1.3.1.4.1.4." + keySet[i])) {
								device.getDeviceHashMapDataSNMP().put("vlanIEEE8021QUntaggedVid." + keySet[i],
										data2.get(keySet[i]).get(".1.3.6.1.4.1.3181.16.1.3.1.4.1.4." + keySet[i]).substring(1));
							}
							if (data2.get(keySet[i]).containsKey(".1.3.6.1.4.1.3181.16.1.3.1.4.1.5." + keySet[i])) {
								device.getDeviceHashMapDataSNMP().put("vlanIEEE8021QTaggedVids." + keySet[i],
										data2.get(keySet[i]).get(".1.3.6.1.4.1.3181.16.1.3.1.4.1.5." + keySet[i]).substring(1));
							}
						}

						final boolean testFin = test;
						if (!GuiDisplay.getDisplayInstance().isDisposed()) {
							GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
								@Override
								public void run() {
									if (testFin) {
										EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED,
												new StringBuilder().append(ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt37")).append(" ")
														.append(ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt40"))
														.append(" [802.1Q Vlan configuration]").toString(), false);
									} else {
										EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR,
												new StringBuilder().append(ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt37")).append(" ")
														.append(ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt41"))
														.append(" [802.1Q Vlan configuration]").toString(), false);
									}
								}
							});
						}
						// The panel is rebuilt only while this panel's widgets still exist. The
						// device data is reloaded on the worker thread and the rebuild runs on the
						// UI thread, reusing the holder field c.
						if (btApplyPorts != null && !btApplyPorts.isDisposed()) {
							device.devicePoolData();
							btApplyPorts.getDisplay().syncExec(new Runnable() {
								@Override
								public void run() {
									createIee802Group(c, device);
								}
							});
						}
					}
				}).start();
			}
		});

		grp.setLayout(glGrp);

		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		gd.horizontalAlignment = SWT.FILL;
		gd.verticalAlignment = SWT.FILL;
		// Right-hand group with four columns: the group list spans two columns and three rows, and
		// the name, VID and buttons fill the rest.
		grp = new Group(vlanEditGrp, SWT.NONE);
		grp.setLayoutData(gd);
		glGrp = new GridLayout();
		glGrp.numColumns = 4;
		glGrp.makeColumnsEqualWidth = false;
		gdGrp = new GridData();
		gdGrp.horizontalSpan = 2;
		gdGrp.verticalSpan = 3;
		gdGrp.widthHint = 85;
		gdGrp.grabExcessVerticalSpace = true;
		gdGrp.verticalAlignment = SWT.FILL;
		final List listGrpVlan = new List(grp, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		listGrpVlan.setLayoutData(gdGrp);
		// Groups are listed by ascending table index for every row that has both a VID and a name.
		// Rename and Delete use list position + 1 as the row index, and Delete shifts the cached
		// rows down so that positions and indices stay aligned.
		for (int i = 1; i <= 4094; i++) {
			if (device.getDeviceHashMapDataSNMP().containsKey("vlanIEEE8021QGroupVid." + i) && device.getDeviceHashMapDataSNMP().containsKey("vlanIEEE8021QGroupName." + i)) {
				listGrpVlan.add(device.getDeviceHashMapDataSNMP().get("vlanIEEE8021QGroupName." + i) + " -> vid=" + device.getDeviceHashMapDataSNMP().get("vlanIEEE8021QGroupVid." + i));
			}
		}
		gdGrp = new GridData();
		gdGrp.grabExcessVerticalSpace = true;
		gdGrp.verticalAlignment = GridData.END;
		l = new Label(grp, SWT.NONE);
		l.setText("Group name");
		l.setLayoutData(gdGrp);
		gdGrp = new GridData();
		gdGrp.widthHint = 50;
		gdGrp.grabExcessVerticalSpace = true;
		gdGrp.verticalAlignment = GridData.END;
		final Text txtGrpName = new Text(grp, SWT.BORDER);
		txtGrpName.setLayoutData(gdGrp);
		gdGrp = new GridData();
		l = new Label(grp, SWT.NONE);
		l.setText("VID");
		l.setLayoutData(gdGrp);
		gdGrp = new GridData();
		gdGrp.widthHint = 50;
		// The VID is read-only, so Apply can change only the group name.
		final Text txtGrpVid = new Text(grp, SWT.BORDER | SWT.READ_ONLY);
		txtGrpVid.setLayoutData(gdGrp);
		gdGrp = new GridData();
		gdGrp.horizontalSpan = 2;
		gdGrp.grabExcessHorizontalSpace = true;
		gdGrp.horizontalAlignment = SWT.FILL;
		gdGrp.grabExcessVerticalSpace = true;
		gdGrp.verticalAlignment = SWT.BEGINNING;
		final Button btApplyGrp = new Button(grp, SWT.PUSH);
		btApplyGrp.setText("Apply");
		// Apply and Delete stay disabled until a group is selected in the list.
		btApplyGrp.setEnabled(false);
		btApplyGrp.setLayoutData(gdGrp);
		gdGrp = new GridData();
		gdGrp.grabExcessHorizontalSpace = true;
		gdGrp.horizontalAlignment = SWT.FILL;
		gdGrp.horizontalSpan = 2;
		final Button btGrpDelete = new Button(grp, SWT.PUSH);
		btGrpDelete.setText("Delete");
		btGrpDelete.setLayoutData(gdGrp);
		btGrpDelete.setEnabled(false);
		grp.setLayout(glGrp);

		// Splits the selected "name -> vid=N" text at the separator, whose length is 8. For
		// example "office -> vid=10" gives "office" and "10"; text without the separator leaves
		// both fields empty.
		listGrpVlan.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (listGrpVlan.getSelection() != null) {
					if (listGrpVlan.getSelection().length == 1) {
						String selection = listGrpVlan.getSelection()[0];
						String grpName = "";
						String grpVid = "";
						if (selection.indexOf(" -> vid=") != -1) {
							grpName = selection.substring(0, selection.indexOf(" -> vid="));
						}
						if (selection.indexOf(" -> vid=") != -1) {
							grpVid = selection.substring(selection.indexOf(" -> vid=") + 8);
						}
						txtGrpName.setText(grpName);
						txtGrpVid.setText(grpVid);
						btApplyGrp.setEnabled(true);
						btGrpDelete.setEnabled(true);
					}
				}
			}
		});
		
		// Renames the selected group by writing the new name to row position + 1. On success the
		// cache is updated and the list entry, found by its old text, is replaced with the new
		// name and VID.
		btApplyGrp.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (listGrpVlan.getSelection() != null) {
					if (listGrpVlan.getSelection().length == 1) {
						final String oldString = listGrpVlan.getSelection()[0];
						// The list position is read on the UI thread and kept as a 1-based table
						// row for the worker.
						final int selectionIndex = listGrpVlan.getSelectionIndex() + 1;
						final String newName = txtGrpName.getText();
						final String newVid = txtGrpVid.getText();
						HashMap<String, String> data = new HashMap<String, String>();
						// vlanIEEE8021QGroupName
						data.put(".1.3.6.1.4.1.3181.16.1.3.1.5.1.2." + selectionIndex, new StringBuilder().append("s").append(newName).toString());
						new Thread(new Runnable() {
							@Override
							public void run() {
								if (!GuiDisplay.getDisplayInstance().isDisposed()) {
									GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
										@Override
										public void run() {
											EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,
													new StringBuilder().append(ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt36"))
															.append(" [802.1Q Vlan Group Name vid=").append(newVid).append("]").toString(), false);
										}
									});
								}
								DeviceGetSetDataSNMP sender = new DeviceGetSetDataSNMP(device);
								boolean test = sender.setSELVEVIODeviceData(data, 1);
								if (test) {
									device.getDeviceHashMapDataSNMP().put("vlanIEEE8021QGroupName." + selectionIndex,
											data.get(".1.3.6.1.4.1.3181.16.1.3.1.5.1.2." + selectionIndex).substring(1));
								}
								final boolean testFin = test;
								if (!GuiDisplay.getDisplayInstance().isDisposed()) {
									GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
										@Override
										public void run() {
											if (testFin) {
												EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED,
														new StringBuilder().append(ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt37")).append(" ")
																.append(ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt40"))
																.append(" [802.1Q Vlan Group Name vid=").append(newVid).append("]").toString(), false);
												// The entry is looked up by its old text because the
												// selection may have moved while the set was
												// running.
												int index = listGrpVlan.indexOf(oldString);
												if (index != -1) {
													listGrpVlan.setItem(index, new StringBuilder().append(newName).append(" -> vid=").append(newVid).toString());
												}
											} else {
												EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR,
														new StringBuilder().append(ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt37")).append(" ")
																.append(ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt41"))
																.append(" [802.1Q Vlan Group Name vid=").append(newVid).append("]").toString(), false);
											}
										}
									});
								}
							}
						}).start();
					}
				}
			}
		});
		
		// Deletes the selected group by writing status value 2 to row position + 1. On success the
		// row's cached keys are removed and later rows are shifted down, and the panel is then
		// reloaded whatever the result.
		btGrpDelete.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (listGrpVlan.getSelection() != null) {
					if (listGrpVlan.getSelection().length == 1) {
						final String oldString = listGrpVlan.getSelection()[0];
						String grpVid = "";
						if (oldString.indexOf(" -> vid=") != -1) {
							grpVid = oldString.substring(oldString.indexOf(" -> vid=") + 8);
						}
						final int selectionIndex = listGrpVlan.getSelectionIndex() + 1;
						final int count = listGrpVlan.getItemCount();
						final String myGrpVid = grpVid;
						HashMap<String, String> data = new HashMap<String, String>();
						// The row index comes from the list position; this relies on the listed
						// groups occupying rows 1..n in order.
						data.put(".1.3.6.1.4.1.3181.16.1.3.1.5.1.3." + selectionIndex, "i2");
						new Thread(new Runnable() {
							@Override
							public void run() {
								if (!GuiDisplay.getDisplayInstance().isDisposed()) {
									GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
										@Override
										public void run() {
											EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,
												new StringBuilder().append(ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt36"))
														.append(" [802.1Q Delete Vlan Group vid=").append(myGrpVid).append("]").toString(),
												false);
										}
									});
								}
								DeviceGetSetDataSNMP sender = new DeviceGetSetDataSNMP(device);
								boolean test = sender.setSELVEVIODeviceData(data, 1);
								if (test) {
									device.getDeviceHashMapDataSNMP().remove("vlanIEEE8021QGroupVid." + selectionIndex);
									device.getDeviceHashMapDataSNMP().remove("vlanIEEE8021QGroupName." + selectionIndex);
									device.getDeviceHashMapDataSNMP().remove("vlanIEEE8021QGroupStatus." + selectionIndex);
									// shift the following groups down by one index
									for (int i = selectionIndex + 1; i <= count; i++) {
										String data1 = device.getDeviceHashMapDataSNMP().get("vlanIEEE8021QGroupVid." + i);
										String data2 = device.getDeviceHashMapDataSNMP().get("vlanIEEE8021QGroupName." + i);
										String data3 = device.getDeviceHashMapDataSNMP().get("vlanIEEE8021QGroupStatus." + i);
										device.getDeviceHashMapDataSNMP().remove("vlanIEEE8021QGroupVid." + i);
										device.getDeviceHashMapDataSNMP().remove("vlanIEEE8021QGroupName." + i);
										device.getDeviceHashMapDataSNMP().remove("vlanIEEE8021QGroupStatus." + i);
										device.getDeviceHashMapDataSNMP().put("vlanIEEE8021QGroupVid." + (i - 1), data1);
										device.getDeviceHashMapDataSNMP().put("vlanIEEE8021QGroupName." + (i - 1), data2);
										device.getDeviceHashMapDataSNMP().put("vlanIEEE8021QGroupStatus." + (i - 1), data3);
									}
								}
								final boolean testFin = test;
								if (!GuiDisplay.getDisplayInstance().isDisposed()) {
									GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
										@Override
										public void run() {
											if (testFin) {
												EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED,
														new StringBuilder().append(ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt37")).append(" ")
																.append(ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt40"))
																.append(" [802.1Q Delete Vlan Group vid=").append(myGrpVid).append("]").toString(), false);
												// The entry is removed at its captured position; the
												// rebuild that follows replaces these widgets
												// anyway.
												listGrpVlan.remove(selectionIndex - 1);
												txtGrpName.setText("");
												txtGrpVid.setText("");
												btApplyGrp.setEnabled(false);
												btGrpDelete.setEnabled(false);
											} else {
												EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR,
														new StringBuilder().append(ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt37")).append(" ")
																.append(ApplicationLogic.getApplicationLogicInstance().bundle.getString("msg.txt41"))
																.append(" [802.1Q Delete Vlan Group vid=").append(myGrpVid).append("]").toString(), false);
											}
										}
									});
								}
								// The device data is reloaded and the panel rebuilt even when the
								// delete failed, so the panel reflects the device's current data.
								if (btApplyPorts != null && !btApplyPorts.isDisposed()) {
									device.devicePoolData();
									btApplyPorts.getDisplay().syncExec(new Runnable() {
										@Override
										public void run() {
											createIee802Group(c, device);
										}
									});
								}
							}
						}).start();
					}
				}
			}
		});
		
		// The panel layout is set once all children exist; the holder is then laid out and the
		// shell re-packed to the new panel's size.
		vlanEditGrp.setLayout(gl);
		c.layout();
		c.pack();
		c.getShell().pack();
		c.getShell().layout();
	}

	/**
	 * Disposes any current panel and leaves the holder empty with no layout, then re-packs so the
	 * dialog shrinks to the top and bottom groups.
	 */
	private void createDisabledGroup(Composite c) {
		if (vlanEditGrp != null) {
			vlanEditGrp.dispose();
		}
		c.setLayout(null);
		c.pack();
		c.getShell().pack();
		c.getShell().layout();
	}
}
