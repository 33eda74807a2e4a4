package com.selvevio.device.modular10GSystem;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceGetSetDataSNMP;
import com.selvevio.eventManager.EventManager;
import com.selvevio.gui.GuiDisplay;

import java.util.HashMap;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.ExpandItem;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class Modular10GSystemCTabModule_pm1008pc {

	ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();

	/**
	 * Builds the configuration panel for one slot: a per-client shutdown table, a startup table
	 * for client ports, a line port group for two lines, and a group of other settings. It also
	 * adds an apply button that writes everything back. All initial states are read from the
	 * device's cached SNMP map. A null map leaves every control at its default, except the ITU
	 * channel check, which reads the map directly.
	 */
	private void createConfiguration(final CTabItem tiModule, ExpandBar expandBar, final DeviceObject device, final int slotNo) {

		final String[] tabTextConfigClientFin = { "Laser auto shutdown" };
		// Keys that end in "." get the client index 0..7 appended. Each key carries a "slot<N>_"
		// prefix for the cache. The part after the first underscore is the OID sent to the device.
		final String[] tabKeysConfigClientFin = { "slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".47.9.1.1.1.3." };
		final String[] tabTextStartClientFin = { "Port label", "SFP OFF" };
		final String[] tabKeysStartClientFin = {
			"slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".47.9.4.1.1.3.",
			"slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".47.9.2.1.1.3." };
		final String[] tabTextStartLineFin = { "Line Port 1 port label", "Line Port 1 Out of service", "Line 1 Optical Laser Shutdown",
				"Line 1 SBS Tone", "Line 1 Laser outupt power [3-5]", "Line 1 ITU Channel", "Line 2 port label", "Line Port 2 Out of service",
				"Line 2 Optical Laser Shutdown", "Line 2 SBS Tone", "Line 2 Laser outupt power [3-5]", "Line 2 ITU Channel" };
		// Order matters: entries 0-5 are line 1 and 6-11 are line 2, with the same six roles in
		// both halves. The load and apply code pick a control by index. Entries 2/3 and 8/9 repeat
		// a key on purpose. Entry 7 uses the same key as startOtherKeys[1], and the two are told
		// apart only by bit: 6 here, 4 there.
		final String[] tabKeysStartLineFin = {
			"slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".47.9.4.2.1.3.0",
			"slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".47.9.2.2.2.0",
			"slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".47.9.2.3.1.3.0",
			"slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".47.9.2.3.1.3.0",
			"slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".47.9.2.4.1.6.0",
			"slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".47.9.2.4.1.7.0",
			"slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".47.9.4.2.1.3.1",
			"slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".47.9.2.2.6.0",
			"slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".47.9.2.3.1.3.1",
			"slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".47.9.2.3.1.3.1",
			"slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".47.9.2.4.1.6.1",
			"slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".47.9.2.4.1.7.1" };
		final String[] startOtherTxt = {   "DCC Enable", "Automatic Line Switch","Active Line (1/uncheck - 2/check)","DCC Mode" };
		final String[] startOtherKeys = {  "slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".47.9.2.2.5.0",
										   "slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".47.9.2.2.6.0",
										   "slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".47.9.2.2.7.0",
										   "slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".47.9.3.1.2.0" };
		
		Composite composite = new Composite(expandBar, SWT.BORDER);
		GridLayout layout = new GridLayout();
		layout.marginBottom = 5;
		layout.marginRight = 5;
		layout.marginTop = 5;
		layout.marginLeft = 5;
		layout.verticalSpacing = 10;
		composite.setLayout(layout);

		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = SWT.FILL;
		Group grp = new Group(composite, SWT.NONE);
		grp.setText("Cais/Csf");
		grp.setLayoutData(gd);
		grp.setLayout(new FillLayout());

		final Table configCaisCsfTab = new Table(grp, SWT.NONE);
		configCaisCsfTab.setHeaderVisible(true);
		configCaisCsfTab.setLinesVisible(true);

		TableColumn tc = null;
		// Column 0 holds the row label. Column j+1 shows client j, whose OID suffix is j, so "C1"
		// maps to suffix 0.
		for (int i = 0 ; i < 9 ; i++) {
			tc = new TableColumn(configCaisCsfTab, SWT.CENTER);
			if (i != 0) {
				tc.setText("C" + i + " - Client " + i + "    ");
			}
		}

		final Button[] btLaserShutdonw = new Button[8];
		TableItem ti = new TableItem(configCaisCsfTab, SWT.NONE);
		ti.setText(0, tabTextConfigClientFin[0] + "    ");

		for (int j = 0 ; j < 8 ; j++) {
			TableEditor editor = new TableEditor(configCaisCsfTab);
			btLaserShutdonw[j] = new Button(configCaisCsfTab, SWT.CHECK);
			btLaserShutdonw[j].pack();
			// The button is packed first so that its natural width can be used as the editor's
			// minimum width. Without that width the editor may shrink the checkbox out of view.
			editor.minimumWidth = btLaserShutdonw[j].getSize().x;
			editor.horizontalAlignment = SWT.CENTER;
			editor.setEditor(btLaserShutdonw[j], ti, j + 1);
			// Laser auto shutdown is bit 0 of each client's value. A missing key leaves the box
			// unchecked.
			if (device.getDeviceHashMapDataSNMP() != null && device.getDeviceHashMapDataSNMP().get(tabKeysConfigClientFin[0] + j) != null &&
					DeviceGetSetDataSNMP.get10GBit(device.getDeviceHashMapDataSNMP().get(tabKeysConfigClientFin[0] + j), 0) == 1) {
				btLaserShutdonw[j].setSelection(true);
			}
		}
		// Columns are packed after the editors are attached so that the header texts set the
		// widths.
		for (int i = 0 ; i < configCaisCsfTab.getColumnCount() ; i++) {
			configCaisCsfTab.getColumn(i).pack();
		}

		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = SWT.FILL;
		grp = new Group(composite, SWT.NONE);
		grp.setText("Startup");
		grp.setLayoutData(gd);
		GridLayout configGl = new GridLayout();
		configGl.makeColumnsEqualWidth = true;
		configGl.numColumns = 1;
		configGl.horizontalSpacing = 5;
		configGl.verticalSpacing = 5;
		configGl.marginHeight = 5;
		configGl.marginWidth = 5;
		grp.setLayout(configGl);

		GridData configGd = new GridData();
		configGd.grabExcessHorizontalSpace = true;
		configGd.horizontalAlignment = SWT.FILL;
		final Table configStartLocalTab = new Table(grp, SWT.NONE);
		configStartLocalTab.setHeaderVisible(true);
		configStartLocalTab.setLinesVisible(true);

		for (int i = 0 ; i < 9 ; i++) {
			tc = new TableColumn(configStartLocalTab, SWT.CENTER);
			if (i != 0) {
				tc.setText("      C" + i + " - Client " + i + "       ");
			}
			else {
				tc.setText("    Client ports    ");
			}

		}
		Text[] label = new Text[8];
		Button[] btSfpOff = new Button[8];
		for (int i = 0 ; i < tabTextStartClientFin.length ; i++) {
			ti = new TableItem(configStartLocalTab, SWT.NONE);
			ti.setText(0, tabTextStartClientFin[i] + "    ");

			for (int j = 0 ; j < 8 ; j++) {
				if (i == 0) {
					TableEditor editor = new TableEditor(configStartLocalTab);
					editor.grabHorizontal = true;
					label[j] = new Text(configStartLocalTab, SWT.NONE);
					// Port labels are limited to 16 characters in the editor.
					label[j].setTextLimit(16);
					editor.horizontalAlignment = SWT.CENTER;
					editor.setEditor(label[j], ti, j + 1);
					if (device.getDeviceHashMapDataSNMP() != null && device.getDeviceHashMapDataSNMP().get(tabKeysStartClientFin[i] + j) != null) {
						label[j].setText(device.getDeviceHashMapDataSNMP().get(tabKeysStartClientFin[i] + j));
					}
				}
				else if (i == 1) {
					TableEditor editor = new TableEditor(configStartLocalTab);
					btSfpOff[j] = new Button(configStartLocalTab, SWT.CHECK);
					btSfpOff[j].pack();
					editor.minimumWidth = btSfpOff[j].getSize().x;
					editor.horizontalAlignment = SWT.CENTER;
					editor.setEditor(btSfpOff[j], ti, j + 1);
					// SFP OFF is bit 4 of the client value.
					if (device.getDeviceHashMapDataSNMP() != null && device.getDeviceHashMapDataSNMP().get(tabKeysStartClientFin[i] + j) != null &&
							DeviceGetSetDataSNMP.get10GBit(device.getDeviceHashMapDataSNMP().get(tabKeysStartClientFin[i] + j), 4) == 1) {
						btSfpOff[j].setSelection(true);
					}
				}
			}
		}
		for (int i = 0 ; i < configStartLocalTab.getColumnCount() ; i++) {
			configStartLocalTab.getColumn(i).pack();
		}
		configStartLocalTab.setLayoutData(configGd);

		configGd = new GridData();
		configGd.grabExcessHorizontalSpace = true;
		configGd.horizontalAlignment = SWT.FILL;
		Group lineGrp = new Group(grp, SWT.NONE);
		lineGrp.setText("Line port");
		lineGrp.setLayoutData(configGd);
		final GridLayout lineStartGl = new GridLayout();
		lineStartGl.numColumns = 4;
		lineStartGl.makeColumnsEqualWidth = false;
		lineStartGl.horizontalSpacing = 15;
		lineStartGl.verticalSpacing = 5;
		lineStartGl.marginHeight = 5;
		lineStartGl.marginWidth = 5;
		lineGrp.setLayout(lineStartGl);

		final Text[] txtLinStart = new Text[2];
		final Button[] btLinStartOOS = new Button[2];
		final Button[] btLinStartXFPOff = new Button[2];
		final Button[] btLinStartSbsTone = new Button[2];
		final Spinner[] spLinStart = new Spinner[2];
		final Combo[] cbItuChannelLineStart = new Combo[2];
		for (int i = 0 ; i < tabTextStartLineFin.length ; i++) {
			configGd = new GridData();
			Label l = new Label(lineGrp, SWT.NONE);
			l.setText(tabTextStartLineFin[i]);
			l.setLayoutData(configGd);
			configGd = new GridData();
			// Each control pair uses i divided by its first index to pick the line. For example,
			// i/6 gives 0 for i=0 and 1 for i=6, and i/10 gives 0 for i=4 and 1 for i=10. The same
			// divisor must be used when reading the controls on apply.
			if (i == 0 || i == 6) {
				configGd.widthHint = 100;
				txtLinStart[i / 6] = new Text(lineGrp, SWT.BORDER);
				txtLinStart[i / 6].setLayoutData(configGd);
				if (device.getDeviceHashMapDataSNMP() != null && device.getDeviceHashMapDataSNMP().get(tabKeysStartLineFin[i]) != null) {
					txtLinStart[i / 6].setText(device.getDeviceHashMapDataSNMP().get(tabKeysStartLineFin[i]));
				}
			}
			else if (i == 1 || i == 7) {
				btLinStartOOS[i / 7] = new Button(lineGrp, SWT.CHECK);
				btLinStartOOS[i / 7].setLayoutData(configGd);
				// Out of service is bit 6, Optical Laser Shutdown is bit 10, and SBS Tone is bit
				// 14 of their line values.
				if (device.getDeviceHashMapDataSNMP() != null && device.getDeviceHashMapDataSNMP().get(tabKeysStartLineFin[i]) != null &&
						DeviceGetSetDataSNMP.get10GBit(device.getDeviceHashMapDataSNMP().get(tabKeysStartLineFin[i]), 6) == 1) {
					btLinStartOOS[i / 7].setSelection(true);
				}
			}
			else if (i == 2 || i == 8) {
				btLinStartXFPOff[i / 8] = new Button(lineGrp, SWT.CHECK);
				btLinStartXFPOff[i / 8].setLayoutData(configGd);
				if (device.getDeviceHashMapDataSNMP() != null && device.getDeviceHashMapDataSNMP().get(tabKeysStartLineFin[i]) != null &&
						DeviceGetSetDataSNMP.get10GBit(device.getDeviceHashMapDataSNMP().get(tabKeysStartLineFin[i]), 10) == 1) {
					btLinStartXFPOff[i / 8].setSelection(true);
				}
			}
			else if (i == 3 || i == 9) {
				btLinStartSbsTone[i / 9] = new Button(lineGrp, SWT.CHECK);
				btLinStartSbsTone[i / 9].setLayoutData(configGd);
				if (device.getDeviceHashMapDataSNMP() != null && device.getDeviceHashMapDataSNMP().get(tabKeysStartLineFin[i]) != null &&
						DeviceGetSetDataSNMP.get10GBit(device.getDeviceHashMapDataSNMP().get(tabKeysStartLineFin[i]), 14) == 1) {
					btLinStartSbsTone[i / 9].setSelection(true);
				}
			}
			else if (i == 4 || i == 10) {
				configGd.widthHint = 70;
				spLinStart[i / 10] = new Spinner(lineGrp, SWT.BORDER);
				spLinStart[i / 10].setLayoutData(configGd);
				// With one decimal digit, the range 30..50 is shown as 3.0..5.0. Example: a device
				// value of 188 maps to 30 (3.0), and 208 maps to 50 (5.0).
				spLinStart[i / 10].setDigits(1);
				spLinStart[i / 10].setMinimum(30);
				spLinStart[i / 10].setMaximum(50);
				spLinStart[i / 10].setIncrement(1);
				spLinStart[i / 10].setSelection(30);
				spLinStart[i / 10].setLayoutData(configGd);
				if (device.getDeviceHashMapDataSNMP() != null && device.getDeviceHashMapDataSNMP().containsKey(tabKeysStartLineFin[i])) {
					int val, newVal;
					try {
						// An unparsable value falls back to 3.0. SWT adjusts an out-of-range
						// selection to the spinner's limits, so 300 shows as 5.0, not 14.2. A
						// missing key leaves the default of 3.0.
						val = Integer.parseInt(device.getDeviceHashMapDataSNMP().get(tabKeysStartLineFin[i]));
						val -= 188;
						newVal = 30 + val;
						spLinStart[i / 10].setSelection(newVal);
					}
					catch (Exception e1) {
						spLinStart[i / 10].setSelection(30);
					}
				}
			}
			else if (i == 5 || i == 11) {
				cbItuChannelLineStart[i / 11] = new Combo(lineGrp, SWT.READ_ONLY | SWT.BORDER);
				cbItuChannelLineStart[i / 11].setItems(items);
				cbItuChannelLineStart[i / 11].setLayoutData(configGd);
				// The ITU channel can be chosen only when the module type string for this line
				// contains TLH, tlh, Tunable or tunable. Otherwise the combo is disabled, and on
				// apply no channel is written for that line.
				if (device.getDeviceHashMapDataSNMP().containsKey("slot" + slotNo + "_.1.3.6.1.4.1." + 
						Modular10GSystemAdditionlActions.entOid + ".47.7.1.2.1.2." + (i / 11)) && 
						(device.getDeviceHashMapDataSNMP().get("slot" + slotNo + "_.1.3.6.1.4.1." + 
								Modular10GSystemAdditionlActions.entOid + ".47.7.1.2.1.2." + (i / 11)).indexOf("TLH") != -1 ||
						device.getDeviceHashMapDataSNMP().get("slot" + slotNo + "_.1.3.6.1.4.1." + 
								Modular10GSystemAdditionlActions.entOid + ".47.7.1.2.1.2." + (i / 11)).indexOf("tlh") != -1 ||
						device.getDeviceHashMapDataSNMP().get("slot" + slotNo + "_.1.3.6.1.4.1." + 
								Modular10GSystemAdditionlActions.entOid + ".47.7.1.2.1.2." + (i / 11)).indexOf("Tunable") != -1 ||
						device.getDeviceHashMapDataSNMP().get("slot" + slotNo + "_.1.3.6.1.4.1." + 
								Modular10GSystemAdditionlActions.entOid + ".47.7.1.2.1.2." + (i / 11)).indexOf("tunable") != -1)) {
					cbItuChannelLineStart[i / 11].setEnabled(true);
				}
				else {
					cbItuChannelLineStart[i / 11].setEnabled(false);
				}
				if (cbItuChannelLineStart[i / 11].isEnabled() && device.getDeviceHashMapDataSNMP() != null && device.getDeviceHashMapDataSNMP().containsKey(tabKeysStartLineFin[i])) {
					try {
						// The device channel is 1-based and the combo index 0-based, so channel 1
						// selects the first item. An unparsable value selects the first item.
						int selection = Integer.parseInt(device.getDeviceHashMapDataSNMP().get(tabKeysStartLineFin[i]));
						cbItuChannelLineStart[i / 11].select(selection - 1);
					}
					catch (Exception e1) {
						cbItuChannelLineStart[i / 11].select(0);
					}
				}
			}
			
		}

		configGd = new GridData();
		configGd.grabExcessHorizontalSpace = true;
		configGd.horizontalAlignment = SWT.FILL;
		Group otherGrp = new Group(grp, SWT.NONE);
		otherGrp.setText("Other");
		otherGrp.setLayoutData(configGd);
		final GridLayout otherStartGl = new GridLayout();
		otherStartGl.numColumns = 2;
		otherStartGl.makeColumnsEqualWidth = false;
		otherStartGl.horizontalSpacing = 15;
		otherStartGl.verticalSpacing = 5;
		otherStartGl.marginHeight = 5;
		otherStartGl.marginWidth = 5;
		otherGrp.setLayout(otherStartGl);

		final Button[] btDccEnabel = new Button[1];
		final Button[] btAutomaticLineSwitch = new Button[1];
		final Button[] btActiveLine = new Button[1];
		final Combo[] cbDccMode = new Combo[1];
		for (int i = 0 ; i < startOtherTxt.length ; i++) {
			GridData startGd = new GridData();
			Label l = new Label(otherGrp, SWT.NONE);
			l.setText(startOtherTxt[i]);
			l.setLayoutData(startGd);
			if (i == 0) {
				btDccEnabel[0] = new Button(otherGrp, SWT.CHECK);
				btDccEnabel[0].pack();
				// DCC Enable is bit 2, Automatic Line Switch is bit 4, and Active Line is bit 0.
				// Unchecked means line 1 and checked means line 2.
				if (device.getDeviceHashMapDataSNMP() != null && device.getDeviceHashMapDataSNMP().get(startOtherKeys[i]) != null && 
						DeviceGetSetDataSNMP.get10GBit(device.getDeviceHashMapDataSNMP().get(startOtherKeys[i]), 2) == 1) {
					btDccEnabel[0].setSelection(true);
				}
			}
			else if (i == 1) {
				btAutomaticLineSwitch[0] = new Button(otherGrp, SWT.CHECK);
				btAutomaticLineSwitch[0].pack();
				if (device.getDeviceHashMapDataSNMP() != null && device.getDeviceHashMapDataSNMP().get(startOtherKeys[i]) != null && 
						DeviceGetSetDataSNMP.get10GBit(device.getDeviceHashMapDataSNMP().get(startOtherKeys[i]), 4) == 1) {
					btAutomaticLineSwitch[0].setSelection(true);
				}
			}  
			else if (i == 2) {
				btActiveLine[0] = new Button(otherGrp, SWT.CHECK);
				btActiveLine[0].pack();
				if (device.getDeviceHashMapDataSNMP() != null && device.getDeviceHashMapDataSNMP().get(startOtherKeys[i]) != null && 
						DeviceGetSetDataSNMP.get10GBit(device.getDeviceHashMapDataSNMP().get(startOtherKeys[i]), 0) == 1) {
					btActiveLine[0].setSelection(true);
				}
			} 
			else if (i == 3) {
				startGd = new GridData();
				cbDccMode[0] = new Combo(otherGrp, SWT.READ_ONLY | SWT.BORDER);
				cbDccMode[0].add("No DCC");
				cbDccMode[0].add("Terminal line 1");
				cbDccMode[0].add("Terminal line 2");
				cbDccMode[0].add("Terminal line 1&2");
				cbDccMode[0].add("Master");
				cbDccMode[0].add("Slave line 1&2");
				if (device.getDeviceHashMapDataSNMP() != null && device.getDeviceHashMapDataSNMP().containsKey(startOtherKeys[i])) {
					// Bits 6, 7 and 8 together encode the DCC mode: 000 No DCC, 100 Terminal line
					// 1, 010 Terminal line 2, 110 Terminal line 1&2, 001 Master, 111 Slave line
					// 1&2, listed as bit 6, 7, 8. Any other combination, such as 101, leaves the
					// combo with no selection.
					if ((DeviceGetSetDataSNMP.get10GBit(device.getDeviceHashMapDataSNMP().get(startOtherKeys[i]), 6) == 0) && (DeviceGetSetDataSNMP.get10GBit(device.getDeviceHashMapDataSNMP().get(startOtherKeys[i]), 7) == 0) && (DeviceGetSetDataSNMP.get10GBit(device.getDeviceHashMapDataSNMP().get(startOtherKeys[i]), 8) == 0)) {
						cbDccMode[0].select(0);
					}
					else if ((DeviceGetSetDataSNMP.get10GBit(device.getDeviceHashMapDataSNMP().get(startOtherKeys[i]), 6) == 1) && (DeviceGetSetDataSNMP.get10GBit(device.getDeviceHashMapDataSNMP().get(startOtherKeys[i]), 7) == 0) && (DeviceGetSetDataSNMP.get10GBit(device.getDeviceHashMapDataSNMP().get(startOtherKeys[i]), 8) == 0)) {
						cbDccMode[0].select(1);
					}
					else if ((DeviceGetSetDataSNMP.get10GBit(device.getDeviceHashMapDataSNMP().get(startOtherKeys[i]), 6) == 0) && (DeviceGetSetDataSNMP.get10GBit(device.getDeviceHashMapDataSNMP().get(startOtherKeys[i]), 7) == 1) && (DeviceGetSetDataSNMP.get10GBit(device.getDeviceHashMapDataSNMP().get(startOtherKeys[i]), 8) == 0)) {
						cbDccMode[0].select(2);
					}
					else if ((DeviceGetSetDataSNMP.get10GBit(device.getDeviceHashMapDataSNMP().get(startOtherKeys[i]), 6) == 1) && (DeviceGetSetDataSNMP.get10GBit(device.getDeviceHashMapDataSNMP().get(startOtherKeys[i]), 7) == 1) && (DeviceGetSetDataSNMP.get10GBit(device.getDeviceHashMapDataSNMP().get(startOtherKeys[i]), 8) == 0)) {
						cbDccMode[0].select(3);
					}
					else if ((DeviceGetSetDataSNMP.get10GBit(device.getDeviceHashMapDataSNMP().get(startOtherKeys[i]), 6) == 0) && (DeviceGetSetDataSNMP.get10GBit(device.getDeviceHashMapDataSNMP().get(startOtherKeys[i]), 7) == 0) && (DeviceGetSetDataSNMP.get10GBit(device.getDeviceHashMapDataSNMP().get(startOtherKeys[i]), 8) == 1)) {
						cbDccMode[0].select(4);
					}
					else if ((DeviceGetSetDataSNMP.get10GBit(device.getDeviceHashMapDataSNMP().get(startOtherKeys[i]), 6) == 1) && (DeviceGetSetDataSNMP.get10GBit(device.getDeviceHashMapDataSNMP().get(startOtherKeys[i]), 7) == 1) && (DeviceGetSetDataSNMP.get10GBit(device.getDeviceHashMapDataSNMP().get(startOtherKeys[i]), 8) == 1)) {
						cbDccMode[0].select(5);
					}
				}
				cbDccMode[0].setLayoutData(startGd);
			}
		}
		
		configGd = new GridData();
		configGd.grabExcessHorizontalSpace = true;
		configGd.horizontalAlignment = SWT.FILL;
		final String[] tabKeysStartClientFinal = tabKeysStartClientFin;
		final String[] tabKeysStartLineFinal = tabKeysStartLineFin;
		final String[] tabKeysConfigClientFinal = tabKeysConfigClientFin;
		Button btApLocStart = new Button(composite, SWT.FLAT);
		btApLocStart.setText(al.bundle.getString("global.buttonApply"));
		btApLocStart.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				// Evaluated on the UI thread at click time from the cached values, before any
				// write changes the cache.
				boolean coldResetRequired = ModulesDescriptor_10G.coldResetProcedure((String) device.getDeviceHashMapDataSNMP().get(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.6.2.0"), (String) device.getDeviceHashMapDataSNMP().get("slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".47.7.5.0"));

				final String tiModuleString = tiModule.getText();
				// This event is logged before any write is attempted. The outcome is reported
				// separately from the worker thread.
				EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, 7,al.bundle.getString("msg.txt36") + " [" + al.bundle.getString("info.txt368") + ", "+"Cais-Csf" + " - " + tiModuleString + "]", false);
				HashMap<String, String> data = new HashMap<String, String>();

				for (int i = 0 ; i < tabKeysStartClientFinal.length ; i++) {
					for (int j = 0 ; j < 8 ; j++) {
						if (i == 0 && device.getDeviceHashMapDataSNMP().containsKey(tabKeysStartClientFinal[i] + j)) {
							// The device OID is the key with its slot prefix cut off at the first
							// underscore. A leading tag character is prepended to the value and
							// stripped again when the cache is updated. Only clients whose key is
							// already cached are written.
							data.put(tabKeysStartClientFinal[i].substring(tabKeysStartClientFinal[i].indexOf("_") + 1) + j, ("s" + label[j].getText()));
						}
						else if (i == 1 && device.getDeviceHashMapDataSNMP().containsKey(tabKeysStartClientFinal[i] + j)) {
							String d;
							if (btSfpOff[j].getSelection()) {
								d = DeviceGetSetDataSNMP.set10GBit(device.getDeviceHashMapDataSNMP().get(tabKeysStartClientFinal[i] + j), 4, 1);
							}
							else {
								d = DeviceGetSetDataSNMP.set10GBit(device.getDeviceHashMapDataSNMP().get(tabKeysStartClientFinal[i] + j), 4, 0);
							}
							data.put(tabKeysStartClientFinal[i].substring(tabKeysStartClientFinal[i].indexOf("_") + 1) + j, ("u" + d));
						}
					}

				}
				HashMap<String, String> data1 = new HashMap<String, String>();

				for (int i = 0 ; i < tabKeysStartLineFinal.length ; i++) {
					if (i == 0 || i == 6) {
						data1.put(tabKeysStartLineFinal[i].substring(tabKeysStartLineFinal[i].indexOf("_") + 1), ("s" + txtLinStart[i / 6].getText()));
					}
					else if (i == 1 || i == 7) {
						String val;
						if (btLinStartOOS[i / 7].getSelection()) {
							// Entries 2 and 3 (and 8 and 9) share one key and differ only in bit
							// (10 and 14), so each step reads the value already staged in data1,
							// minus its tag character, and falls back to the cache only for the
							// first bit. The SBS tone change therefore builds on the shutdown
							// change instead of overwriting it.
							val = (data1.containsKey(tabKeysStartLineFinal[i].substring(tabKeysStartLineFinal[i].indexOf("_") + 1)) ? data1.get(tabKeysStartLineFinal[i].substring(tabKeysStartLineFinal[i].indexOf("_") + 1)).substring(1) : device.getDeviceHashMapDataSNMP().get(tabKeysStartLineFinal[i]));
							val = DeviceGetSetDataSNMP.set10GBit(val, 6, 1);
						}
						else {
							val = (data1.containsKey(tabKeysStartLineFinal[i].substring(tabKeysStartLineFinal[i].indexOf("_") + 1)) ? data1.get(tabKeysStartLineFinal[i].substring(tabKeysStartLineFinal[i].indexOf("_") + 1)).substring(1) : device.getDeviceHashMapDataSNMP().get(tabKeysStartLineFinal[i]));
							val = DeviceGetSetDataSNMP.set10GBit(val, 6, 0);
						}
						data1.put(tabKeysStartLineFinal[i].substring(tabKeysStartLineFinal[i].indexOf("_") + 1), ("u" + val));
					}
					else if (i == 2 || i == 8) {
						String val;
						if (btLinStartXFPOff[i / 8].getSelection()) {
							val = (data1.containsKey(tabKeysStartLineFinal[i].substring(tabKeysStartLineFinal[i].indexOf("_") + 1)) ? data1.get(tabKeysStartLineFinal[i].substring(tabKeysStartLineFinal[i].indexOf("_") + 1)).substring(1) : device.getDeviceHashMapDataSNMP().get(tabKeysStartLineFinal[i]));
							val = DeviceGetSetDataSNMP.set10GBit(val, 10, 1);
						}
						else {
							val = (data1.containsKey(tabKeysStartLineFinal[i].substring(tabKeysStartLineFinal[i].indexOf("_") + 1)) ? data1.get(tabKeysStartLineFinal[i].substring(tabKeysStartLineFinal[i].indexOf("_") + 1)).substring(1) : device.getDeviceHashMapDataSNMP().get(tabKeysStartLineFinal[i]));
							val = DeviceGetSetDataSNMP.set10GBit(val, 10, 0);
						}
						data1.put(tabKeysStartLineFinal[i].substring(tabKeysStartLineFinal[i].indexOf("_") + 1), ("u" + val));
					}
					else if (i == 3 || i == 9) {
						String val;
						if (btLinStartSbsTone[i / 9].getSelection()) {
							val = (data1.containsKey(tabKeysStartLineFinal[i].substring(tabKeysStartLineFinal[i].indexOf("_") + 1)) ? data1.get(tabKeysStartLineFinal[i].substring(tabKeysStartLineFinal[i].indexOf("_") + 1)).substring(1) : device.getDeviceHashMapDataSNMP().get(tabKeysStartLineFinal[i]));
							val = DeviceGetSetDataSNMP.set10GBit(val, 14, 1);
						}
						else {
							val = (data1.containsKey(tabKeysStartLineFinal[i].substring(tabKeysStartLineFinal[i].indexOf("_") + 1)) ? data1.get(tabKeysStartLineFinal[i].substring(tabKeysStartLineFinal[i].indexOf("_") + 1)).substring(1) : device.getDeviceHashMapDataSNMP().get(tabKeysStartLineFinal[i]));
							val = DeviceGetSetDataSNMP.set10GBit(val, 14, 0);
						}
						data1.put(tabKeysStartLineFinal[i].substring(tabKeysStartLineFinal[i].indexOf("_") + 1), ("u" + val));
					}
					else if (i == 4 || i == 10) {
						// Inverse of the load mapping: a spinner showing 4.2 holds 42, which is
						// sent as 42 - 30 + 188 = 200.
						int val = spLinStart[i / 10].getSelection() - 30 + 188;
						data1.put(tabKeysStartLineFinal[i].substring(tabKeysStartLineFinal[i].indexOf("_") + 1), ("i" + val));
					}
					else if ((i == 5 || i == 11) && cbItuChannelLineStart[i / 11].isEnabled()) {
						int val = cbItuChannelLineStart[i / 11].getSelectionIndex() + 1;
						data1.put(tabKeysStartLineFinal[i].substring(tabKeysStartLineFinal[i].indexOf("_") + 1),
								("u" + val));
					}
				}
				HashMap<String, String> data2 = new HashMap<String, String>();
				for (int i = 0 ; i < tabKeysConfigClientFinal.length ; i++) {
					for (int j = 0 ; j < 8 ; j++) {
						if (btLaserShutdonw[j].getSelection()) {
							// All eight client shutdown values are staged from the cache with bit
							// 0 set to the checkbox state.
							data2.put(tabKeysConfigClientFinal[i].substring(tabKeysConfigClientFinal[i].indexOf("_") + 1) + j, ("u" + DeviceGetSetDataSNMP.set10GBit(device.getDeviceHashMapDataSNMP().get(tabKeysConfigClientFinal[i] + j), 0, 1)));
						}
						else {
							data2.put(tabKeysConfigClientFinal[i].substring(tabKeysConfigClientFinal[i].indexOf("_") + 1) + j, ("u" + DeviceGetSetDataSNMP.set10GBit(device.getDeviceHashMapDataSNMP().get(tabKeysConfigClientFinal[i] + j), 0, 0)));
						}
					}
				}
				
				HashMap<String, String> data3 = new HashMap<String, String>();
				for (int i = 0 ; i < 4 ; i++){
					if (i == 0) {
						String val = (data.containsKey(startOtherKeys[i].substring(startOtherKeys[i].indexOf("_") + 1)) ? data.get(startOtherKeys[i].substring(startOtherKeys[i].indexOf("_") + 1)).substring(1) : device.getDeviceHashMapDataSNMP().get(startOtherKeys[i]));
						val = DeviceGetSetDataSNMP.set10GBit(val, 2, (btDccEnabel[0].getSelection() ? 1 : 0));
						data3.put(startOtherKeys[i].substring(startOtherKeys[i].indexOf("_") + 1), ("u" + val));

					}
					else if (i == 1) {
						String val = (data.containsKey(startOtherKeys[i].substring(startOtherKeys[i].indexOf("_") + 1)) ? data.get(startOtherKeys[i].substring(startOtherKeys[i].indexOf("_") + 1)).substring(1) : device.getDeviceHashMapDataSNMP().get(startOtherKeys[i]));
						val = DeviceGetSetDataSNMP.set10GBit(val, 4, (btAutomaticLineSwitch[0].getSelection() ? 1 : 0));
						data3.put(startOtherKeys[i].substring(startOtherKeys[i].indexOf("_") + 1), ("u" + val));
					}
					else if  (i == 2) {
						String val = (data.containsKey(startOtherKeys[i].substring(startOtherKeys[i].indexOf("_") + 1)) ? data.get(startOtherKeys[i].substring(startOtherKeys[i].indexOf("_") + 1)).substring(1) : device.getDeviceHashMapDataSNMP().get(startOtherKeys[i]));
						val = DeviceGetSetDataSNMP.set10GBit(val, 0, (btActiveLine[0].getSelection() ? 1 : 0));
						data3.put(startOtherKeys[i].substring(startOtherKeys[i].indexOf("_") + 1), ("u" + val));
					}
					else if (i == 3) {
						// If the combo has no selection (index -1), none of the branches below
						// match, and the cached value is written back unchanged.
						String d = device.getDeviceHashMapDataSNMP().get(startOtherKeys[i]);
						if (cbDccMode[0].getSelectionIndex() == 0) {
							d = DeviceGetSetDataSNMP.set10GBit(device.getDeviceHashMapDataSNMP().get(startOtherKeys[i]), 6, 0);
							d = DeviceGetSetDataSNMP.set10GBit(d, 7, 0);
							d = DeviceGetSetDataSNMP.set10GBit(d, 8, 0);
						}
						else if (cbDccMode[0].getSelectionIndex() == 1) {
							d = DeviceGetSetDataSNMP.set10GBit(device.getDeviceHashMapDataSNMP().get(startOtherKeys[i]), 6, 1);
							d = DeviceGetSetDataSNMP.set10GBit(d, 7, 0);
							d = DeviceGetSetDataSNMP.set10GBit(d, 8, 0);
						}
						else if (cbDccMode[0].getSelectionIndex() == 2) {
							d = DeviceGetSetDataSNMP.set10GBit(device.getDeviceHashMapDataSNMP().get(startOtherKeys[i]), 6, 0);
							d = DeviceGetSetDataSNMP.set10GBit(d, 7, 1);
							d = DeviceGetSetDataSNMP.set10GBit(d, 8, 0);
						}
						else if (cbDccMode[0].getSelectionIndex() == 3) {
							d = DeviceGetSetDataSNMP.set10GBit(device.getDeviceHashMapDataSNMP().get(startOtherKeys[i]), 6, 1);
							d = DeviceGetSetDataSNMP.set10GBit(d, 7, 1);
							d = DeviceGetSetDataSNMP.set10GBit(d, 8, 0);
						}
						else if (cbDccMode[0].getSelectionIndex() == 4) {
							d = DeviceGetSetDataSNMP.set10GBit(device.getDeviceHashMapDataSNMP().get(startOtherKeys[i]), 6, 0);
							d = DeviceGetSetDataSNMP.set10GBit(d, 7, 0);
							d = DeviceGetSetDataSNMP.set10GBit(d, 8, 1);
						}
						else if (cbDccMode[0].getSelectionIndex() == 5) {
							d = DeviceGetSetDataSNMP.set10GBit(device.getDeviceHashMapDataSNMP().get(startOtherKeys[i]), 6, 1);
							d = DeviceGetSetDataSNMP.set10GBit(d, 7, 1);
							d = DeviceGetSetDataSNMP.set10GBit(d, 8, 1);
						}
						data3.put(startOtherKeys[i].substring(startOtherKeys[i].indexOf("_") + 1), ("u" + d));
						System.out.println(startOtherKeys[i].substring(startOtherKeys[i].indexOf("_") + 1) + " : " + d);
					}
					
				}

				// Runs off the UI thread. The board slot is selected first, and nothing is written
				// unless that succeeds. Entries then go one at a time in batch order: data, data1,
				// data2, data3. The first failed write stops every later entry and batch. Order
				// within a batch follows the HashMap and is unspecified.
				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						DeviceGetSetDataSNMP setter = new DeviceGetSetDataSNMP(device);
						boolean test = setter.set10GSystemSelectedBoardNo(slotNo);
						if (test) {
							test = true;
							Object[] keySet = data.keySet().toArray();
							for (int i = 0 ; i < keySet.length ; i++) {
								HashMap<String, String> temp = new HashMap<String, String>();
								temp.put(keySet[i].toString(), data.get(keySet[i]));
								boolean setTest = setter.setSELVEVIODeviceData(temp, 2);
								if (!setTest) {
									test = false;
									break;
								}
								// After each successful write the cache entry is updated under its
								// slot-prefixed key with the tag character stripped. If a later
								// write fails, the cache still matches the device for every key
								// already written.
								device.getDeviceHashMapDataSNMP().put("slot" + slotNo + "_" + keySet[i].toString(), data.get(keySet[i]).substring(1));
								test = true;
							}
							if (test) {
								keySet = data1.keySet().toArray();
								for (int i = 0 ; i < keySet.length ; i++) {
									HashMap<String, String> temp = new HashMap<String, String>();
									temp.put(keySet[i].toString(), data1.get(keySet[i]));
									boolean setTest = setter.setSELVEVIODeviceData(temp, 2);
									if (!setTest) {
										test = false;
										break;
									}
									device.getDeviceHashMapDataSNMP().put("slot" + slotNo + "_" + keySet[i].toString(), data1.get(keySet[i]).substring(1));
									test = true;
								}
							}
							if (test) {
								keySet = data2.keySet().toArray();
								for (int i = 0 ; i < keySet.length ; i++) {
									HashMap<String, String> temp = new HashMap<String, String>();
									temp.put(keySet[i].toString(), data2.get(keySet[i]));
									boolean setTest = setter.setSELVEVIODeviceData(temp, 2);
									if (!setTest) {
										test = false;
										break;
									}
									device.getDeviceHashMapDataSNMP().put("slot" + slotNo + "_" + keySet[i].toString(), data2.get(keySet[i]).substring(1));
									test = true;
								}
							}
							if (test) {
								keySet = data3.keySet().toArray();
								for (int i = 0 ; i < keySet.length ; i++) {
									HashMap<String, String> temp = new HashMap<String, String>();
									temp.put(keySet[i].toString(), data3.get(keySet[i]));
									boolean setTest = setter.setSELVEVIODeviceData(temp, 2);
									if (!setTest) {
										test = false;
										break;
									}
									device.getDeviceHashMapDataSNMP().put("slot" + slotNo + "_" + keySet[i].toString(), data3.get(keySet[i]).substring(1));
									test = true;
								}
							}
							// These follow-up writes run only after every batch has succeeded.
							// Their results are not checked and do not affect the reported
							// outcome. The third write is sent only when coldResetRequired was
							// computed true at click time.
							if (test) {
								HashMap<String, String> dataX = new HashMap<String, String>();
								dataX.put(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".47.9.257.0", "i2");
								setter.setSELVEVIODeviceData(dataX, 2);
								dataX.clear();
								dataX.put(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".47.6.1.1.10.0", "i2");
								setter.setSELVEVIODeviceData(dataX, 2);
								dataX.clear();
								if (coldResetRequired) {
									dataX.put(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".47.6.1.5.2.0", "i2");
									setter.setSELVEVIODeviceData(dataX, 2);
									dataX.clear();
								}
								setter.setActive10GSWMemoryBank(Modular10GSystemAdditionlActions.entOid, 47);
							}
							final boolean setTestFinal = test;
							// The outcome event is posted through syncExec on the UI thread, and
							// only while the display is not disposed. Otherwise the result is
							// dropped silently.
							if (!GuiDisplay.getDisplayInstance().isDisposed()) {
								GuiDisplay.getDisplayInstance().syncExec(new Runnable() {

									@Override
									public void run() {
										if (setTestFinal) {
											EventManager.getEventManager().deviceEvent(device, 8, al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + " [" + al.bundle.getString("info.txt368") + ", "+"Cais-Csf" + " - " + tiModuleString + "]", false);
										}
										else {
											EventManager.getEventManager().deviceEvent(device, 9, al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [" + al.bundle.getString("info.txt368") + ", "+"Cais-Csf" + " - " + tiModuleString + "]", false);
										}
									}
								});
							}
							// Returning here keeps the failure event below from also firing after
							// the success or failure event above. That lower event is reached only
							// when selecting the board fails.
							return;
						}
						if (!GuiDisplay.getDisplayInstance().isDisposed()) {
							GuiDisplay.getDisplayInstance().syncExec(new Runnable() {

								@Override
								public void run() {
									EventManager.getEventManager().deviceEvent(device, 9,al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [" + al.bundle.getString("info.txt368") + ", "+"Cais-Csf" + " - " + tiModuleString + "]", false);
								}
							});
						}
					}
				});
				thread.start();
			}
		});
		btApLocStart.setLayoutData(configGd);
		// Edit rights are checked once, when the panel is built. In client mode they come from the
		// login manager; otherwise they come from the admin login state.
		btApLocStart.setEnabled(al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceDataEditRights() : al.getAdminLoggedStatus());

		ExpandItem configItem = new ExpandItem(expandBar, SWT.NONE);
		configItem.setText(al.bundle.getString("info.txt369_1"));
		// The height is taken from the composite's preferred size, so this must come after every
		// child has been added.
		configItem.setHeight(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
		configItem.setControl(composite);
	}

	private Combo[] physProtocolCb = new Combo[8];
	private Text[] physTsLeft1 = new Text[8];
	private Text[] physTsLeft2 = new Text[8];
	private Combo[] ptProtocolCb = new Combo[8];
	private Text[] ptTsLeft1 = new Text[8];
	private Text[] ptTsLeft2 = new Text[8];
	private Label[] tsLine1Label = new Label[16];
	private Text[] tsLine1PortText = new Text[16];
	private Label[] tsLine2Label = new Label[16];
	private Text[] tsLine2PortText = new Text[16];
	private Combo cbFocusLine = null;
	private FocusAdapter faLine1 = null;
	private FocusAdapter faLine2 = null;
	private Color[] colorsPhys = new Color[8];
	private Color[] colorsPt = new Color[8];

}
