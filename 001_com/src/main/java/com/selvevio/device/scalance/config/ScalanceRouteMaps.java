/*
 * Builds and runs a modal dialog that edits a device's route maps over SNMP in five groups:
 * General, Destination Match, Next Hop Match, Set, and Interface And Value Match. Each group first
 * fills a table from the device's cached SNMP map by decoding row indexes that begin with the
 * route map name's length, its character codes and its sequence number. It then wires Create and
 * Delete buttons, plus Set in two groups, that write row-status and value columns through
 * DeviceGetSetDataSNMP. On success those handlers update both the cache and the table. Each table
 * row keeps its raw index under the "IDX" data key for duplicate checks and deletes, and the
 * route-map combos of the later four groups are filled from the General index list read when the
 * dialog opens.
 */
package com.selvevio.device.scalance.config;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.device.scalance.ScalanceHelper;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceGetSetDataSNMP;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.gui.MsgBox;
import com.selvevio.log.NmpLogManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.net.util.SubnetUtils;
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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Configuration of route maps: General, Destination Match, Next Hop Match, Set
 * and Interface And Value Match settings
 * 
 *
 */
public class ScalanceRouteMaps {

	/**
	 * Display route maps dialogue
	 * 
	 * @param parentShell Parent shell
	 * @param device      Device to process
	 */
	public void displayConfigWindow(Shell parentShell, DeviceObject device) {
		// al is used only at the end, for the localized text of the Close button.
		ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();

		// APPLICATION_MODAL blocks input to the application's other windows while this dialog is
		// open, and the event loop at the end keeps this call from returning until the dialog is
		// closed.
		Shell sh = new Shell(parentShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		sh.setText("Route Maps - " + device.getDeviceAddress());
		sh.setImage(parentShell.getImage());

		// shGl is applied to the shell only near the end. Its two columns put General and
		// Destination Match side by side, Next Hop Match and Set on the next row, and the
		// Interface And Value Match group, which spans both columns, below them.
		GridLayout shGl = new GridLayout(2, false);
		// Three columns hold the three label and input pairs under the table. The table and the
		// button strip each span all three.
		GridLayout grpGl = new GridLayout(3, false);
		grpGl.horizontalSpacing = 10;

		Group grp = new Group(sh, SWT.NONE);
		grp.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		grp.setLayout(grpGl);
		grp.setText("General");

		// Add table with predefined columns General
		GridData gd = new GridData(GridData.FILL, GridData.BEGINNING, true, false, 3, 1);
		// The fixed height hint keeps the table 150 pixels tall whatever its row count, so the
		// inputs below it do not move as rows are added.
		gd.heightHint = 150;
		// SWT.SINGLE allows at most one selected row, so getSelectionIndex identifies the row that
		// the Delete handler and the selection listener act on.
		Table tableGeneral = new Table(grp, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
		tableGeneral.setHeaderVisible(true);
		tableGeneral.setLinesVisible(true);
		tableGeneral.setLayoutData(gd);

		// Column order matters: the selection listener and the Create and Set handlers read and
		// write cell texts by position 0, 1 and 2.
		String[] generalHeaderNames = { "Name", "Sequence Number", "Action" };
		for (String column : generalHeaderNames) {
			TableColumn tc = new TableColumn(tableGeneral, SWT.NONE);
			tc.setText(column);
		}

		// Read data table General
		String snMspsRMapAccessOid = ".1.3.6.1.4.1.4329.20.1.1.1.1.53.1.1.1.3.";
		// The access column and this row-status column belong to the same table and share the
		// route map index as suffix. Every cache key and SNMP set in this group is one of these
		// two prefixes followed by that index.
		String snMspsRMapRowStatusOid = ".1.3.6.1.4.1.4329.20.1.1.1.1.53.1.1.1.4.";

		// The helper returns the index suffixes found under the access column. This same list also
		// feeds the route-map combos of the other four groups, so only route maps present in the
		// cache when the dialog opened are offered there.
		ArrayList<String> oidRMapAccessIdxs = ScalanceHelper.findTableOidIndexes(device, snMspsRMapAccessOid);
		for (String idx : oidRMapAccessIdxs) {
			// An index has the form length.c1...cn.seq, for example "3.114.109.49.2" for name
			// "rm1" with sequence number 2.
			String[] idxsplit = idx.split("\\.");
			String snMspsRMapName = null;
			try {
				// At least three parts are needed: a length, one name character and a sequence
				// number. A shorter index leaves the name null and the row is skipped.
				if (idxsplit != null && idxsplit.length >= 3) {
					snMspsRMapName = "";
					// The leading length part is not used here. Every part between it and the last
					// one is taken as one character code, so "3.114.109.49.2" yields 'r', 'm' and
					// '1'.
					for (int i = 1; i < idxsplit.length - 1; i++) {
						snMspsRMapName += (char) Integer.parseInt(idxsplit[i]);
					}
				}
			} catch (Exception e1) {
				// A non-numeric part makes parseInt throw. The error is only logged, and the name
				// is cleared so this one row is dropped instead of the dialog failing.
				NmpLogManager.getLogManager().debugLog(e1);
				snMspsRMapName = null;
			}
			// The sequence number is the last part kept as text, "2" in the example, so it is
			// shown exactly as the index carries it.
			String snMspsRMapSeqNum = (idxsplit != null && idxsplit.length >= 3) ? idxsplit[idxsplit.length - 1] : null;
			if (snMspsRMapName != null && snMspsRMapSeqNum != null) {
				// A missing access value shows as "-". Any value other than "1" or "2" falls
				// through the switch and is shown raw.
				String snMspsRMapAccessVal = device.getDeviceHashMapDataSNMP()
						.getOrDefault(snMspsRMapAccessOid + idx, "-");
				switch (snMspsRMapAccessVal) {
				case "1":
					snMspsRMapAccessVal = "permit";
					break;
				case "2":
					snMspsRMapAccessVal = "deny";
					break;
				}
				TableItem ti = new TableItem(tableGeneral, SWT.NONE);
				ti.setText(0, snMspsRMapName);
				ti.setText(1, snMspsRMapSeqNum);
				ti.setText(2, snMspsRMapAccessVal);
				// The raw index stays on the row so that Set, Delete and the duplicate checks can
				// compare against it without re-encoding the displayed name.
				ti.setData("IDX", idx);
			}
		}

		// Pack table columns General
		for (TableColumn tc : tableGeneral.getColumns()) {
			// Packing after all rows are added sizes each column to its widest header or cell.
			tc.pack();
		}

		{
			// Configuration part General
			Label label = new Label(grp, SWT.NONE);
			label.setText("Name");
			label = new Label(grp, SWT.NONE);
			label.setText("Sequence Number");
			label = new Label(grp, SWT.NONE);
			label.setText("Action");

			// A fresh GridData is made because each control needs its own layout data; the table
			// keeps the earlier instance.
			gd = new GridData();
			gd.widthHint = 100;
			Text snMspsRMapNameTxt = new Text(grp, SWT.BORDER);
			snMspsRMapNameTxt.setLayoutData(gd);
			// The twenty-character cap also bounds how many character-code parts the Create and
			// Set handlers put into the index.
			snMspsRMapNameTxt.setTextLimit(20);

			// Item i holds sequence number i+1. The handlers rely on this by sending
			// getSelectionIndex()+1 instead of parsing the text, so only 1 to 10 can be chosen
			// here.
			Combo snMspsRMapSeqNumCb = new Combo(grp, SWT.READ_ONLY);
			snMspsRMapSeqNumCb.add("1");
			snMspsRMapSeqNumCb.add("2");
			snMspsRMapSeqNumCb.add("3");
			snMspsRMapSeqNumCb.add("4");
			snMspsRMapSeqNumCb.add("5");
			snMspsRMapSeqNumCb.add("6");
			snMspsRMapSeqNumCb.add("7");
			snMspsRMapSeqNumCb.add("8");
			snMspsRMapSeqNumCb.add("9");
			snMspsRMapSeqNumCb.add("10");
			snMspsRMapSeqNumCb.select(0);

			// Item order matches the access codes the table decoder uses: position 0, "permit", is
			// sent as 1 and position 1, "deny", as 2 through getSelectionIndex()+1.
			Combo snMspsRMapAccessCb = new Combo(grp, SWT.READ_ONLY);
			snMspsRMapAccessCb.add("permit");
			snMspsRMapAccessCb.add("deny");
			snMspsRMapAccessCb.select(0);

			// The button strip spans the three group columns and is right aligned. Its
			// three-column layout puts Create, Set and Delete on one row.
			Composite actionsCmp = new Composite(grp, SWT.None);
			GridLayout glActionsCmp = new GridLayout(3, false);
			glActionsCmp.marginWidth = 0;
			glActionsCmp.marginTop = 0;
			glActionsCmp.marginRight = 0;
			glActionsCmp.marginLeft = 0;
			glActionsCmp.marginHeight = 0;
			glActionsCmp.marginBottom = 0;
			actionsCmp.setLayout(glActionsCmp);
			actionsCmp.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false, 3, 1));

			Button createGeneralBt = new Button(actionsCmp, SWT.PUSH);
			createGeneralBt.setText("Create");
			createGeneralBt.setLayoutData(new GridData(GridData.END, GridData.CENTER, true, false));

			Button setGeneralBt = new Button(actionsCmp, SWT.PUSH);
			setGeneralBt.setText("Set");
			setGeneralBt.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));

			Button deleteGeneralBt = new Button(actionsCmp, SWT.PUSH);
			deleteGeneralBt.setText("Delete");
			deleteGeneralBt.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));

			tableGeneral.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Clicking a row copies its name, sequence and action into the inputs, so Set
					// can be used on that entry after changing only the action.
					TableItem ti = (tableGeneral.getSelectionIndex() != -1)
							? tableGeneral.getItem(tableGeneral.getSelectionIndex())
							: null;
					if (ti != null) {
						snMspsRMapNameTxt.setText(ti.getText(0));
						// ArrayUtils.indexOf returns -1 when the text is not an item, for example
						// a raw access code the table showed untranslated. SWT ignores an
						// out-of-range select, so the combo keeps its previous choice.
						snMspsRMapSeqNumCb.select(ArrayUtils.indexOf(snMspsRMapSeqNumCb.getItems(), ti.getText(1)));
						snMspsRMapAccessCb.select(ArrayUtils.indexOf(snMspsRMapAccessCb.getItems(), ti.getText(2)));
					}
					// Set and Delete are enabled only while exactly one row is selected.
					setGeneralBt.setEnabled(tableGeneral.getSelectionCount() == 1);
					deleteGeneralBt.setEnabled(tableGeneral.getSelectionCount() == 1);
				}
			});

			createGeneralBt.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Spaces are stripped only for this emptiness test. A name with spaces inside
					// it is still encoded with those spaces below.
					if (snMspsRMapNameTxt.getText().replace(" ", "").equals("")) {
						MsgBox.displayBox(GuiDisplay.getDisplayInstance().getActiveShell(), SWT.ICON_ERROR | SWT.OK,
								sh.getText(), "Name cannot be empty!");
						return;
					}
					// Each character becomes its decimal code followed by a dot, so "rm1" gives
					// "114.109.49.".
					String snMspsRMapNameOid = "";
					for (int i = 0; i < snMspsRMapNameTxt.getText().length(); i++) {
						snMspsRMapNameOid += Integer.toString(snMspsRMapNameTxt.getText().charAt(i)) + ".";
					}
					// The index follows the decoder's format of length, codes, then sequence.
					// "rm1" with the third sequence item (value 3) becomes "3.114.109.49.3".
					String requestedIdx = snMspsRMapNameTxt.getText().length() + "." + snMspsRMapNameOid
							+ (snMspsRMapSeqNumCb.getSelectionIndex() + 1);
					// Duplicates are judged against the rows shown in this table; the device is
					// not queried.
					for (TableItem ti : tableGeneral.getItems()) {
						String existingIfIdx = (String) ti.getData("IDX");
						if (requestedIdx.equals(existingIfIdx)) {
							MsgBox.displayBox(sh, SWT.ICON_ERROR | SWT.OK, sh.getText(), "Route Map already exists.");
							return;
						}
					}
					// Creation takes three separate SET requests in order: row status 5 for the
					// new index, then the access value, then row status 1. Each later step runs
					// only if the previous one reported success.
					DeviceGetSetDataSNMP setter = new DeviceGetSetDataSNMP(device);
					HashMap<String, String> data = new HashMap<>();
					data.put(snMspsRMapRowStatusOid + requestedIdx, "i5");
					boolean status = setter.setSELVEVIODeviceData(data, device.getSnmpVersionNo());
					if (status) {
						data.clear();
						// Access is sent as 1 for permit or 2 for deny, the same codes the table
						// decoder translates back.
						data.put(snMspsRMapAccessOid + requestedIdx, "i" + (snMspsRMapAccessCb.getSelectionIndex() + 1));
						status = setter.setSELVEVIODeviceData(data, device.getSnmpVersionNo());
					}
					if (status) {
						data.clear();
						data.put(snMspsRMapRowStatusOid + requestedIdx, "i1"); // active
						status = setter.setSELVEVIODeviceData(data, device.getSnmpVersionNo());
					}
					// The cache and table change only when all three steps succeed, so both
					// reflect what the device accepted.
					if (status) {
						// The cache stores the plain number without the leading type letter,
						// matching how the decoder above reads access values.
						device.getDeviceHashMapDataSNMP().put(snMspsRMapAccessOid + requestedIdx,
								(snMspsRMapAccessCb.getSelectionIndex() + 1) + "");
						device.getDeviceHashMapDataSNMP().put(snMspsRMapRowStatusOid + requestedIdx, "1");
						TableItem ti = new TableItem(tableGeneral, SWT.NONE);
						// Row texts come from the inputs, so the new row shows combo texts rather
						// than raw codes.
						ti.setText(new String[] { snMspsRMapNameTxt.getText(), snMspsRMapSeqNumCb.getText(),
								snMspsRMapAccessCb.getText() });
						ti.setData("IDX", requestedIdx);
					} else {
						// Destroy entry
						data.clear();
						// If any step failed, status 6 is sent to remove whatever the first step
						// may have created. The result of this cleanup is ignored and only a
						// message is shown.
						data.put(snMspsRMapRowStatusOid + requestedIdx, "i6");
						setter.setSELVEVIODeviceData(data, device.getSnmpVersionNo());
						MsgBox.displayBox(sh, SWT.ICON_ERROR | SWT.OK, sh.getText(),
								"Changes not applied. Check if provided values are correct.");
					}
				}
			});

			// Set re-encodes the index from the inputs rather than taking it from the selected
			// row. It therefore edits whichever listed entry matches the typed name and chosen
			// sequence, and that entry need not be the selected row.
			setGeneralBt.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					if (snMspsRMapNameTxt.getText().replace(" ", "").equals("")) {
						MsgBox.displayBox(GuiDisplay.getDisplayInstance().getActiveShell(), SWT.ICON_ERROR | SWT.OK,
								sh.getText(), "Name cannot be empty!");
						return;
					}
					String snMspsRMapNameOid = "";
					for (int i = 0; i < snMspsRMapNameTxt.getText().length(); i++) {
						snMspsRMapNameOid += Integer.toString(snMspsRMapNameTxt.getText().charAt(i)) + ".";
					}

					TableItem selectedTableItem = null;
					boolean existing = false;
					String requestedIdx = snMspsRMapNameTxt.getText().length() + "." + snMspsRMapNameOid
							+ (snMspsRMapSeqNumCb.getSelectionIndex() + 1);

					System.out.println(requestedIdx);

					// The loop both confirms that the entry exists and captures its row so the
					// Action column can be updated afterwards.
					for (TableItem ti : tableGeneral.getItems()) {
						String existingIfIdx = (String) ti.getData("IDX");
						if (requestedIdx.equals(existingIfIdx)) {
							selectedTableItem = ti;
							existing = true;
							break;
						}
					}
					if (!existing) {
						MsgBox.displayBox(sh, SWT.ICON_ERROR | SWT.OK, sh.getText(), "Use 'Create' to add new entry.");
						return;
					}
					DeviceGetSetDataSNMP setter = new DeviceGetSetDataSNMP(device);
					HashMap<String, String> data = new HashMap<>();
					// An update writes row status 2, then the new access value, then status 1, and
					// stops at the first failure.
					data.put(snMspsRMapRowStatusOid + requestedIdx, "i2");
					boolean status = setter.setSELVEVIODeviceData(data, device.getSnmpVersionNo());
					if (status) {
						data.clear();
						data.put(snMspsRMapAccessOid + requestedIdx, "i" + (snMspsRMapAccessCb.getSelectionIndex() + 1));
						status = setter.setSELVEVIODeviceData(data, device.getSnmpVersionNo());
					}
					if (status) {
						data.clear();
						data.put(snMspsRMapRowStatusOid + requestedIdx, "i1"); // active
						status = setter.setSELVEVIODeviceData(data, device.getSnmpVersionNo());
					}
					if (status) {
						device.getDeviceHashMapDataSNMP().put(snMspsRMapAccessOid + requestedIdx,
								(snMspsRMapAccessCb.getSelectionIndex() + 1) + "");
						device.getDeviceHashMapDataSNMP().put(snMspsRMapRowStatusOid + requestedIdx, "1");
						// Only the Action column changes, because name and sequence are part of
						// the index that was matched.
						selectedTableItem.setText(2, snMspsRMapAccessCb.getText());
						selectedTableItem.setData("IDX", requestedIdx);
					} else {
						// On failure status 1 is written back so the row does not stay in the
						// state set by the first step. The result is ignored and a message is
						// shown.
						data.clear();
						data.put(snMspsRMapRowStatusOid + requestedIdx, "i1"); // active
						setter.setSELVEVIODeviceData(data, device.getSnmpVersionNo());
						MsgBox.displayBox(sh, SWT.ICON_ERROR | SWT.OK, sh.getText(),
								"Changes not applied. Check if provided values are correct.");
					}
				}
			});

			// Delete acts on the selected row's stored index and ignores the input fields.
			deleteGeneralBt.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					int selectedIdx = tableGeneral.getSelectionIndex();
					if (selectedIdx != -1) {
						TableItem ti = tableGeneral.getItem(selectedIdx);
						if (ti != null) {
							String idx = (String) ti.getData("IDX");
							DeviceGetSetDataSNMP setter = new DeviceGetSetDataSNMP(device);
							HashMap<String, String> data = new HashMap<>();
							// A single SET of status 6 removes the row on the device.
							data.put(snMspsRMapRowStatusOid + idx, "i6"); // destroy
							boolean status = setter.setSELVEVIODeviceData(data, device.getSnmpVersionNo());
							if (status) {
								// Both cached columns for the index are dropped before the table
								// row is removed by its position.
								device.getDeviceHashMapDataSNMP().remove(snMspsRMapAccessOid + idx); // destroy
								device.getDeviceHashMapDataSNMP().remove(snMspsRMapRowStatusOid + idx); // destroy
								tableGeneral.remove(selectedIdx);
							} else {
								MsgBox.displayBox(tableGeneral.getShell(), SWT.ICON_ERROR | SWT.OK,
										device.getDeviceAddress(), "Error. Changes not applied");
								return;
							}
						}
					}
				}
			});
		}

		// Destination match part
		grpGl = new GridLayout(3, false);
		grpGl.horizontalSpacing = 10;

		// The Destination Match group takes the second cell of the shell's first row.
		grp = new Group(sh, SWT.NONE);
		grp.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		grp.setLayout(grpGl);
		grp.setText("Destination Match");

		// Add table with predefined columns Destination match
		gd = new GridData(GridData.FILL, GridData.BEGINNING, true, false, 3, 1);
		gd.heightHint = 150;
		// This table lists rows found under the match-destination row-status column. Each row's
		// index is a General index extended with an address part.
		Table tableDestinationMatch = new Table(grp, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
		tableDestinationMatch.setHeaderVisible(true);
		tableDestinationMatch.setLinesVisible(true);
		tableDestinationMatch.setLayoutData(gd);

		String[] destHeaderNames = { "Route Map (Name/Seq.No.)", "IP Address", "Subnet Mask" };
		for (String column : destHeaderNames) {
			TableColumn tc = new TableColumn(tableDestinationMatch, SWT.NONE);
			tc.setText(column);
		}

		// Read data table Destination match
		String snMspsRMapMatchDestRowStatusOid = ".1.3.6.1.4.1.4329.20.1.1.1.1.53.1.2.1.4.";
		// Only the row-status column is read for this table. Address and mask come entirely from
		// the index, not from cached values.
		ArrayList<String> oidRMapMatchDestIdxs = ScalanceHelper.findTableOidIndexes(device,
				snMspsRMapMatchDestRowStatusOid);
		for (String idx : oidRMapMatchDestIdxs) {
			String[] idxsplit = idx.split("\\.");
			String snMspsRMapName = null;
			String snMspsRMapSeqNum = null;
			String ipAddress = null;
			String subnetMask = null;
			try {
				// Unlike the General decoder, this one uses the leading length to locate the
				// fields. If the first part is not a number, parseInt throws, the catch logs it,
				// and the row is skipped. The first check needs n+2 parts: the length, n name
				// codes and the sequence.
				int nameLength = Integer.parseInt(idxsplit[0]);
				if (idxsplit != null && idxsplit.length >= nameLength + 2) {
					snMspsRMapName = "";
					for (int i = 1; i <= nameLength; i++) {
						snMspsRMapName += (char) Integer.parseInt(idxsplit[i]);
					}
					snMspsRMapSeqNum = idxsplit[nameLength + 1];
				}
				// Indexes that are too short, or whose parts after the sequence are not "1" then
				// "4", leave ipAddress null and are not shown. n+9 parts cover the length, name,
				// sequence, the two markers, four octets and the prefix length.
				if (idxsplit != null && idxsplit.length >= nameLength + 2 + 7 && idxsplit[nameLength + 2].equals("1")
						&& idxsplit[nameLength + 3].equals("4")) {
					ipAddress = idxsplit[nameLength + 7] + "." + idxsplit[nameLength + 6] + "."
							+ idxsplit[nameLength + 5] + "." + idxsplit[nameLength + 4];
					subnetMask = idxsplit[nameLength + 8];
				}
			} catch (Exception e1) {
				NmpLogManager.getLogManager().debugLog(e1);
				snMspsRMapName = null;
				snMspsRMapSeqNum = null;
			}
			// A row is shown only when every field decoded and the rebuilt address passes the
			// application's IPv4 check.
			if (snMspsRMapName != null && snMspsRMapSeqNum != null && ipAddress != null
					&& ApplicationLogic.getApplicationLogicInstance().isValidIPv4(ipAddress) && subnetMask != null) {
				// SubnetUtils takes the "address/prefix" form, and getNetmask turns the prefix
				// into dotted form, so 24 becomes 255.255.255.0.
				SubnetUtils utils = new SubnetUtils(ipAddress + "/" + subnetMask);
				TableItem ti = new TableItem(tableDestinationMatch, SWT.NONE);
				ti.setText(0, snMspsRMapName + "/" + snMspsRMapSeqNum);
				ti.setText(1, ipAddress);
				ti.setText(2, utils.getInfo().getNetmask());
				ti.setData("IDX", idx);
			}
		}

		// Pack table columns Destination match
		for (TableColumn tc : tableDestinationMatch.getColumns()) {
			tc.pack();
		}

		{
			// Configuration part Destination match
			Label label = new Label(grp, SWT.NONE);
			label.setText("Route Map (Name/Seq.No.)");
			label = new Label(grp, SWT.NONE);
			label.setText("IP Address");
			label = new Label(grp, SWT.NONE);
			label.setText("Subnet Mask");

			// This list runs parallel to the combo: item i of the combo and element i of the list
			// describe the same route map, because both are added in the same branch.
			ArrayList<String> snMspsRMapMatchDestNameSeqNumIdx = new ArrayList<>();
			Combo snMspsRMapMatchDestNameSeqNumCb = new Combo(grp, SWT.READ_ONLY);
			// The combo is filled from the General index list read when the dialog opened, using
			// the same decoding as the General table. Route maps created in this session are
			// therefore not offered here.
			for (String idx : oidRMapAccessIdxs) {
				String[] idxsplit = idx.split("\\.");
				String snMspsRMapName = null;
				try {
					if (idxsplit != null && idxsplit.length >= 3) {
						snMspsRMapName = "";
						for (int i = 1; i < idxsplit.length - 1; i++) {
							snMspsRMapName += (char) Integer.parseInt(idxsplit[i]);
						}
					}
				} catch (Exception e1) {
					NmpLogManager.getLogManager().debugLog(e1);
					snMspsRMapName = null;
				}
				String snMspsRMapSeqNum = (idxsplit != null && idxsplit.length >= 3) ? idxsplit[idxsplit.length - 1]
						: null;
				if (snMspsRMapName != null && snMspsRMapSeqNum != null) {
					snMspsRMapMatchDestNameSeqNumCb.add(snMspsRMapName + "/" + snMspsRMapSeqNum);
					snMspsRMapMatchDestNameSeqNumIdx.add(idx);
				}
			}
			// With no route maps the combo is empty, select(0) is ignored and the selection stays
			// -1. The Create handler reports that case as "No Route Map selected.".
			snMspsRMapMatchDestNameSeqNumCb.select(0);

			gd = new GridData();
			gd.widthHint = 100;
			Text snMspsRMapMatchDestIpAddressTxt = new Text(grp, SWT.BORDER);
			snMspsRMapMatchDestIpAddressTxt.setLayoutData(gd);

			gd = new GridData();
			gd.widthHint = 100;
			Text snMspsRMapMatchDestSunetMAskAddressTxt = new Text(grp, SWT.BORDER);
			snMspsRMapMatchDestSunetMAskAddressTxt.setLayoutData(gd);

			Composite actionsCmp = new Composite(grp, SWT.None);
			// Two columns hold Create and Delete; this group has no Set action.
			GridLayout glActionsCmp = new GridLayout(2, false);
			glActionsCmp.marginWidth = 0;
			glActionsCmp.marginTop = 0;
			glActionsCmp.marginRight = 0;
			glActionsCmp.marginLeft = 0;
			glActionsCmp.marginHeight = 0;
			glActionsCmp.marginBottom = 0;
			actionsCmp.setLayout(glActionsCmp);
			actionsCmp.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false, 3, 1));

			Button createDestMatchBt = new Button(actionsCmp, SWT.PUSH);
			createDestMatchBt.setText("Create");
			createDestMatchBt.setLayoutData(new GridData(GridData.END, GridData.CENTER, true, false));

			Button deleteDestMatchBt = new Button(actionsCmp, SWT.PUSH);
			deleteDestMatchBt.setText("Delete");
			deleteDestMatchBt.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));

			tableDestinationMatch.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Delete is enabled only while exactly one row is selected. Existing matches
					// cannot be edited, only deleted and recreated.
					deleteDestMatchBt.setEnabled(tableDestinationMatch.getSelectionCount() == 1);
				}
			});

			createDestMatchBt.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Both fields must pass the application's IPv4 check before anything else is
					// done, so the mask is accepted in dotted form only.
					if (ApplicationLogic.getApplicationLogicInstance()
							.isValidIPv4(snMspsRMapMatchDestIpAddressTxt.getText())
							&& ApplicationLogic.getApplicationLogicInstance()
									.isValidIPv4(snMspsRMapMatchDestSunetMAskAddressTxt.getText())) {
						SubnetUtils utils = new SubnetUtils(snMspsRMapMatchDestIpAddressTxt.getText(),
								snMspsRMapMatchDestSunetMAskAddressTxt.getText());
						String cidr = utils.getInfo().getCidrSignature();
						if (snMspsRMapMatchDestNameSeqNumCb.getSelectionIndex() == -1) {
							MsgBox.displayBox(sh, SWT.ICON_ERROR | SWT.OK, sh.getText(), "No Route Map selected.");
							return;
						}
						// The selected combo position picks the matching General index from the
						// parallel list.
						String requestedIdx = snMspsRMapMatchDestNameSeqNumIdx
								.get(snMspsRMapMatchDestNameSeqNumCb.getSelectionIndex());
						// The marker parts "1.4" follow the route map index, as the table decoder
						// expects.
						requestedIdx = requestedIdx + ".1.4";

						String[] cidrSplit = cidr.split("/");

						String networkAddress = cidrSplit[0];
						String[] networkAddressSplit = networkAddress.split("\\.");
						// The four octets are appended last-first, followed by the prefix length,
						// so the example becomes "3.114.109.49.2.1.4.0.1.168.192.24".
						requestedIdx = requestedIdx + "." + networkAddressSplit[3] + "." + networkAddressSplit[2] + "."
								+ networkAddressSplit[1] + "." + networkAddressSplit[0] + "." + cidrSplit[1];
						for (TableItem ti : tableDestinationMatch.getItems()) {
							String existingIfIdx = (String) ti.getData("IDX");
							if (requestedIdx.equals(existingIfIdx)) {
								MsgBox.displayBox(sh, SWT.ICON_ERROR | SWT.OK, sh.getText(),
										"Route Map match already exists.");
								return;
							}
						}
						DeviceGetSetDataSNMP setter = new DeviceGetSetDataSNMP(device);
						HashMap<String, String> data = new HashMap<>();
						// A single SET with row status 4 creates the match row. No value columns
						// are written, because all of the match data is in the index.
						data.put(snMspsRMapMatchDestRowStatusOid + requestedIdx, "i4");
						boolean status = setter.setSELVEVIODeviceData(data, device.getSnmpVersionNo());
						if (status) {
							// The cache records the row under its row-status key, the same column
							// the table reader scans.
							device.getDeviceHashMapDataSNMP().put(snMspsRMapMatchDestRowStatusOid + requestedIdx, "1");
							TableItem ti = new TableItem(tableDestinationMatch, SWT.NONE);
							// The new row shows the mask as typed, while rows read from the device
							// show the netmask derived from the prefix.
							ti.setText(new String[] { snMspsRMapMatchDestNameSeqNumCb.getText(),
									snMspsRMapMatchDestIpAddressTxt.getText(),
									snMspsRMapMatchDestSunetMAskAddressTxt.getText() });
							ti.setData("IDX", requestedIdx);
						} else {
							MsgBox.displayBox(sh, SWT.ICON_ERROR | SWT.OK, sh.getText(),
									"Changes not applied. Check if provided values are correct.");
							return;
						}
					} else {
						MsgBox.displayBox(GuiDisplay.getDisplayInstance().getActiveShell(), SWT.ICON_ERROR | SWT.OK,
								sh.getText(), "Wrong IPv4 address format!");
						return;
					}
				}
			});

			deleteDestMatchBt.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					int selectedIdx = tableDestinationMatch.getSelectionIndex();
					if (selectedIdx != -1) {
						TableItem ti = tableDestinationMatch.getItem(selectedIdx);
						if (ti != null) {
							String idx = (String) ti.getData("IDX");
							DeviceGetSetDataSNMP setter = new DeviceGetSetDataSNMP(device);
							HashMap<String, String> data = new HashMap<>();
							// Status 6 destroys the match row. The cache entry and the table row
							// are removed only if the device accepted the request.
							data.put(snMspsRMapMatchDestRowStatusOid + idx, "i6"); // destroy
							boolean status = setter.setSELVEVIODeviceData(data, device.getSnmpVersionNo());
							if (status) {
								device.getDeviceHashMapDataSNMP().remove(snMspsRMapMatchDestRowStatusOid + idx); // destroy
								tableDestinationMatch.remove(selectedIdx);
							} else {
								MsgBox.displayBox(tableDestinationMatch.getShell(), SWT.ICON_ERROR | SWT.OK,
										device.getDeviceAddress(), "Error. Changes not applied");
								return;
							}
						}
					}
				}
			});
		}

		// Next hop match part
		grpGl = new GridLayout(2, false);
		grpGl.horizontalSpacing = 10;

		grp = new Group(sh, SWT.NONE);
		grp.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		grp.setLayout(grpGl);
		grp.setText("Next Hop Match");

		// Add table with predefined columns Next hop match
		gd = new GridData(GridData.FILL, GridData.BEGINNING, true, false, 2, 1);
		gd.heightHint = 150;
		Table tableNextHopMatch = new Table(grp, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
		tableNextHopMatch.setHeaderVisible(true);
		tableNextHopMatch.setLinesVisible(true);
		tableNextHopMatch.setLayoutData(gd);

		// Two columns are used: route map and next-hop address.
		String[] nextHopHeaderNames = { "Route Map (Name/Seq.No.)", "IP Address" };
		for (String column : nextHopHeaderNames) {
			TableColumn tc = new TableColumn(tableNextHopMatch, SWT.NONE);
			tc.setText(column);
		}

		// Read data table Next hop match
		String snMspsRMapMatchNextHopRowStatusOid = ".1.3.6.1.4.1.4329.20.1.1.1.1.53.1.4.1.3.";
		// As with destination matches, only the row-status column is read, and the address is
		// decoded from the index.
		ArrayList<String> oidRMapMatchNextHopIdxs = ScalanceHelper.findTableOidIndexes(device,
				snMspsRMapMatchNextHopRowStatusOid);
		for (String idx : oidRMapMatchNextHopIdxs) {
			String[] idxsplit = idx.split("\\.");
			String snMspsRMapName = null;
			String snMspsRMapSeqNum = null;
			String ipAddress = null;
			try {
				int nameLength = Integer.parseInt(idxsplit[0]);
				if (idxsplit != null && idxsplit.length >= nameLength + 2) {
					snMspsRMapName = "";
					for (int i = 1; i <= nameLength; i++) {
						snMspsRMapName += (char) Integer.parseInt(idxsplit[i]);
					}
					snMspsRMapSeqNum = idxsplit[nameLength + 1];
				}
				// This form needs the markers "1" and "4" after the sequence and four octets, with
				// no prefix part, so n+8 parts are required.
				if (idxsplit != null && idxsplit.length >= nameLength + 2 + 6 && idxsplit[nameLength + 2].equals("1")
						&& idxsplit[nameLength + 3].equals("4")) {
					ipAddress = idxsplit[nameLength + 7] + "." + idxsplit[nameLength + 6] + "."
							+ idxsplit[nameLength + 5] + "." + idxsplit[nameLength + 4];
				}
			} catch (Exception e1) {
				NmpLogManager.getLogManager().debugLog(e1);
				snMspsRMapName = null;
				snMspsRMapSeqNum = null;
			}
			// A row appears only if name, sequence and address all decoded and the address passes
			// the IPv4 check.
			if (snMspsRMapName != null && snMspsRMapSeqNum != null && ipAddress != null
					&& ApplicationLogic.getApplicationLogicInstance().isValidIPv4(ipAddress)) {
				TableItem ti = new TableItem(tableNextHopMatch, SWT.NONE);
				ti.setText(0, snMspsRMapName + "/" + snMspsRMapSeqNum);
				ti.setText(1, ipAddress);
				ti.setData("IDX", idx);
			}
		}

		// Pack table columns Next hop match
		for (TableColumn tc : tableNextHopMatch.getColumns()) {
			tc.pack();
		}

		{
			// Configuration part Next hop match
			Label label = new Label(grp, SWT.NONE);
			label.setText("Route Map (Name/Seq.No.)");
			label = new Label(grp, SWT.NONE);
			label.setText("IP Address");

			// This list is parallel to the combo below, element for item, and is filled from the
			// General index list read when the dialog opened.
			ArrayList<String> snMspsRMapMatchNextHopNameSeqNumIdx = new ArrayList<>();
			Combo snMspsRMapMatchNextHopNameSeqNumCb = new Combo(grp, SWT.READ_ONLY);
			for (String idx : oidRMapAccessIdxs) {
				String[] idxsplit = idx.split("\\.");
				String snMspsRMapName = null;
				try {
					if (idxsplit != null && idxsplit.length >= 3) {
						snMspsRMapName = "";
						for (int i = 1; i < idxsplit.length - 1; i++) {
							snMspsRMapName += (char) Integer.parseInt(idxsplit[i]);
						}
					}
				} catch (Exception e1) {
					NmpLogManager.getLogManager().debugLog(e1);
					snMspsRMapName = null;
				}
				String snMspsRMapSeqNum = (idxsplit != null && idxsplit.length >= 3) ? idxsplit[idxsplit.length - 1]
						: null;
				if (snMspsRMapName != null && snMspsRMapSeqNum != null) {
					snMspsRMapMatchNextHopNameSeqNumCb.add(snMspsRMapName + "/" + snMspsRMapSeqNum);
					snMspsRMapMatchNextHopNameSeqNumIdx.add(idx);
				}
			}
			// An empty combo keeps selection -1 here, and Create reports it as "No Route Map
			// selected.".
			snMspsRMapMatchNextHopNameSeqNumCb.select(0);

			gd = new GridData();
			gd.widthHint = 100;
			Text snMspsRMapMatchNextHopIpAddressTxt = new Text(grp, SWT.BORDER);
			snMspsRMapMatchNextHopIpAddressTxt.setLayoutData(gd);

			Composite actionsCmp = new Composite(grp, SWT.None);
			GridLayout glActionsCmp = new GridLayout(2, false);
			glActionsCmp.marginWidth = 0;
			glActionsCmp.marginTop = 0;
			glActionsCmp.marginRight = 0;
			glActionsCmp.marginLeft = 0;
			glActionsCmp.marginHeight = 0;
			glActionsCmp.marginBottom = 0;
			actionsCmp.setLayout(glActionsCmp);
			actionsCmp.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false, 3, 1));

			Button createNextHopMatchBt = new Button(actionsCmp, SWT.PUSH);
			createNextHopMatchBt.setText("Create");
			createNextHopMatchBt.setLayoutData(new GridData(GridData.END, GridData.CENTER, true, false));

			Button deleteNextHopMatchBt = new Button(actionsCmp, SWT.PUSH);
			deleteNextHopMatchBt.setText("Delete");
			deleteNextHopMatchBt.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));

			tableNextHopMatch.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					deleteNextHopMatchBt.setEnabled(tableNextHopMatch.getSelectionCount() == 1);
				}
			});

			createNextHopMatchBt.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Only the address field is validated. An invalid address goes straight to the
					// format error.
					if (ApplicationLogic.getApplicationLogicInstance()
							.isValidIPv4(snMspsRMapMatchNextHopIpAddressTxt.getText())) {
						if (snMspsRMapMatchNextHopNameSeqNumCb.getSelectionIndex() == -1) {
							MsgBox.displayBox(sh, SWT.ICON_ERROR | SWT.OK, sh.getText(), "No Route Map selected.");
							return;
						}
						String requestedIdx = snMspsRMapMatchNextHopNameSeqNumIdx
								.get(snMspsRMapMatchNextHopNameSeqNumCb.getSelectionIndex());
						// Marker parts "1.4" follow the route map index, as in the destination
						// form.
						requestedIdx = requestedIdx + ".1.4";

						String networkAddress = snMspsRMapMatchNextHopIpAddressTxt.getText();
						String[] networkAddressSplit = networkAddress.split("\\.");
						requestedIdx = requestedIdx + "." + networkAddressSplit[3] + "." + networkAddressSplit[2] + "."
								+ networkAddressSplit[1] + "." + networkAddressSplit[0];
						for (TableItem ti : tableNextHopMatch.getItems()) {
							String existingIfIdx = (String) ti.getData("IDX");
							if (requestedIdx.equals(existingIfIdx)) {
								MsgBox.displayBox(sh, SWT.ICON_ERROR | SWT.OK, sh.getText(),
										"Route Map match already exists.");
								return;
							}
						}
						DeviceGetSetDataSNMP setter = new DeviceGetSetDataSNMP(device);
						HashMap<String, String> data = new HashMap<>();
						// Status 4 in one SET creates the row. On failure the cache and table are
						// left untouched and a message is shown.
						data.put(snMspsRMapMatchNextHopRowStatusOid + requestedIdx, "i4");
						boolean status = setter.setSELVEVIODeviceData(data, device.getSnmpVersionNo());
						if (status) {
							device.getDeviceHashMapDataSNMP().put(snMspsRMapMatchNextHopRowStatusOid + requestedIdx,
									"1");
							TableItem ti = new TableItem(tableNextHopMatch, SWT.NONE);
							ti.setText(new String[] { snMspsRMapMatchNextHopNameSeqNumCb.getText(),
									snMspsRMapMatchNextHopIpAddressTxt.getText() });
							ti.setData("IDX", requestedIdx);
						} else {
							MsgBox.displayBox(sh, SWT.ICON_ERROR | SWT.OK, sh.getText(),
									"Changes not applied. Check if provided values are correct.");
						}
					} else {
						MsgBox.displayBox(GuiDisplay.getDisplayInstance().getActiveShell(), SWT.ICON_ERROR | SWT.OK,
								sh.getText(), "Wrong IPv4 address format!");
						return;
					}
				}
			});

			deleteNextHopMatchBt.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					int selectedIdx = tableNextHopMatch.getSelectionIndex();
					if (selectedIdx != -1) {
						TableItem ti = tableNextHopMatch.getItem(selectedIdx);
						if (ti != null) {
							String idx = (String) ti.getData("IDX");
							DeviceGetSetDataSNMP setter = new DeviceGetSetDataSNMP(device);
							HashMap<String, String> data = new HashMap<>();
							// Status 6 destroys the row. The cached row-status key and the table
							// row go only after the device accepts it.
							data.put(snMspsRMapMatchNextHopRowStatusOid + idx, "i6"); // destroy
							boolean status = setter.setSELVEVIODeviceData(data, device.getSnmpVersionNo());
							if (status) {
								device.getDeviceHashMapDataSNMP().remove(snMspsRMapMatchNextHopRowStatusOid + idx);
								tableNextHopMatch.remove(selectedIdx);
							} else {
								MsgBox.displayBox(tableNextHopMatch.getShell(), SWT.ICON_ERROR | SWT.OK,
										device.getDeviceAddress(), "Error. Changes not applied");
								return;
							}
						}
					}
				}
			});
		}

		// Set part
		grpGl = new GridLayout(3, false);
		grpGl.horizontalSpacing = 10;

		grp = new Group(sh, SWT.NONE);
		grp.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		grp.setLayout(grpGl);
		grp.setText("Set");

		// Add table with predefined columns Set
		gd = new GridData(GridData.FILL, GridData.BEGINNING, true, false, 3, 1);
		gd.heightHint = 150;
		Table tableSet = new Table(grp, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
		tableSet.setHeaderVisible(true);
		tableSet.setLinesVisible(true);
		tableSet.setLayoutData(gd);

		// The three columns are route map, metric and tag, and the Set handler rewrites all three
		// by position.
		String[] setHeaderNames = { "Route Map (Name/Seq.No.)", "Metric", "Tag" };
		for (String column : setHeaderNames) {
			TableColumn tc = new TableColumn(tableSet, SWT.NONE);
			tc.setText(column);
		}

		// Read data table Set
		String snMspsRMapSetRowStatusOid = ".1.3.6.1.4.1.4329.20.1.1.1.1.53.1.6.1.14.";
		// Metric and tag are columns 4 and 5 of the same table whose row status is column 14. All
		// three keys use the route map index as suffix.
		String snMspsRMapSetMetricOid = ".1.3.6.1.4.1.4329.20.1.1.1.1.53.1.6.1.4.";
		String snMspsRMapSetTagOid = ".1.3.6.1.4.1.4329.20.1.1.1.1.53.1.6.1.5.";

		// Set rows are keyed by the route map index alone, so each route map has at most one Set
		// row.
		ArrayList<String> oidRMapSetIdxs = ScalanceHelper.findTableOidIndexes(device, snMspsRMapSetRowStatusOid);
		for (String idx : oidRMapSetIdxs) {
			String[] idxsplit = idx.split("\\.");
			String snMspsRMapName = null;
			String snMspsRMapSeqNum = null;
			try {
				// The decoding is the same length-driven scheme as in the match tables, but no
				// parts after the sequence are read.
				int nameLength = Integer.parseInt(idxsplit[0]);
				if (idxsplit != null && idxsplit.length >= nameLength + 2) {
					snMspsRMapName = "";
					for (int i = 1; i <= nameLength; i++) {
						snMspsRMapName += (char) Integer.parseInt(idxsplit[i]);
					}
					snMspsRMapSeqNum = idxsplit[nameLength + 1];
				}
			} catch (Exception e1) {
				NmpLogManager.getLogManager().debugLog(e1);
				snMspsRMapName = null;
				snMspsRMapSeqNum = null;
			}
			if (snMspsRMapName != null && snMspsRMapSeqNum != null) {
				TableItem ti = new TableItem(tableSet, SWT.NONE);
				ti.setText(0, snMspsRMapName + "/" + snMspsRMapSeqNum);
				// Metric and tag come from the cache and show as "-" when no value is cached.
				ti.setText(1, device.getDeviceHashMapDataSNMP().getOrDefault(snMspsRMapSetMetricOid + idx, "-"));
				ti.setText(2, device.getDeviceHashMapDataSNMP().getOrDefault(snMspsRMapSetTagOid + idx, "-"));
				ti.setData("IDX", idx);
			}
		}

		// Pack table columns Set
		for (TableColumn tc : tableSet.getColumns()) {
			tc.pack();
		}

		{
			// Configuration part Set
			Label label = new Label(grp, SWT.NONE);
			label.setText("Route Map (Name/Seq.No.)");
			label = new Label(grp, SWT.NONE);
			label.setText("Metric");
			label = new Label(grp, SWT.NONE);
			label.setText("Tag");

			// This list is parallel to the combo below, element for item. It holds General
			// indexes, which are also the Set row indexes.
			ArrayList<String> snMspsRMapSetNameSeqNumIdx = new ArrayList<>();
			Combo snMspsRMapSetNameSeqNumCb = new Combo(grp, SWT.READ_ONLY);
			for (String idx : oidRMapAccessIdxs) {
				String[] idxsplit = idx.split("\\.");
				String snMspsRMapName = null;
				try {
					if (idxsplit != null && idxsplit.length >= 3) {
						snMspsRMapName = "";
						for (int i = 1; i < idxsplit.length - 1; i++) {
							snMspsRMapName += (char) Integer.parseInt(idxsplit[i]);
						}
					}
				} catch (Exception e1) {
					NmpLogManager.getLogManager().debugLog(e1);
					snMspsRMapName = null;
				}
				String snMspsRMapSeqNum = (idxsplit != null && idxsplit.length >= 3) ? idxsplit[idxsplit.length - 1]
						: null;
				if (snMspsRMapName != null && snMspsRMapSeqNum != null) {
					snMspsRMapSetNameSeqNumCb.add(snMspsRMapName + "/" + snMspsRMapSeqNum);
					snMspsRMapSetNameSeqNumIdx.add(idx);
				}
			}
			snMspsRMapSetNameSeqNumCb.select(0);

			gd = new GridData();
			gd.widthHint = 70;
			Text snMspsRMapSetMetricTxt = new Text(grp, SWT.BORDER);
			snMspsRMapSetMetricTxt.setLayoutData(gd);

			gd = new GridData();
			gd.widthHint = 70;
			Text snMspsRMapSetTagTxt = new Text(grp, SWT.BORDER);
			snMspsRMapSetTagTxt.setLayoutData(gd);

			Composite actionsCmp = new Composite(grp, SWT.None);
			GridLayout glActionsCmp = new GridLayout(3, false);
			glActionsCmp.marginWidth = 0;
			glActionsCmp.marginTop = 0;
			glActionsCmp.marginRight = 0;
			glActionsCmp.marginLeft = 0;
			glActionsCmp.marginHeight = 0;
			glActionsCmp.marginBottom = 0;
			actionsCmp.setLayout(glActionsCmp);
			actionsCmp.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false, 3, 1));

			Button createSetBt = new Button(actionsCmp, SWT.PUSH);
			createSetBt.setText("Create");
			createSetBt.setLayoutData(new GridData(GridData.END, GridData.CENTER, true, false));

			Button setSetBt = new Button(actionsCmp, SWT.PUSH);
			setSetBt.setText("Set");
			setSetBt.setLayoutData(new GridData(GridData.END, GridData.CENTER, true, false));

			Button deleteSetBt = new Button(actionsCmp, SWT.PUSH);
			deleteSetBt.setText("Delete");
			deleteSetBt.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));

			// Selecting a row loads its route map into the combo and its metric and tag into the
			// text fields, so Set can change them. The combo lookup works because both sides build
			// the same "name/seq" text.
			tableSet.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					TableItem ti = (tableSet.getSelectionIndex() != -1)
							? tableSet.getItem(tableSet.getSelectionIndex())
							: null;
					if (ti != null) {
						snMspsRMapSetNameSeqNumCb
								.select(ArrayUtils.indexOf(snMspsRMapSetNameSeqNumCb.getItems(), ti.getText(0)));
						snMspsRMapSetMetricTxt.setText(ti.getText(1));
						snMspsRMapSetTagTxt.setText(ti.getText(2));
					}
					setSetBt.setEnabled(tableSet.getSelectionCount() == 1);
					deleteSetBt.setEnabled(tableSet.getSelectionCount() == 1);
				}
			});

			createSetBt.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					try {
						// Metric must parse as an int of at least 0. Parse errors and negative
						// values give the same message.
						int val = Integer.parseInt(snMspsRMapSetMetricTxt.getText());
						if (val < 0) {
							MsgBox.displayBox(GuiDisplay.getDisplayInstance().getActiveShell(), SWT.ICON_ERROR | SWT.OK,
									sh.getText(), "Metric value must be number >= 0!");
							return;
						}
					} catch (Exception e1) {
						MsgBox.displayBox(GuiDisplay.getDisplayInstance().getActiveShell(), SWT.ICON_ERROR | SWT.OK,
								sh.getText(), "Metric value must be number >= 0!");
						return;
					}
					try {
						// Tag must parse as an int of at least 1, or creation stops with a
						// message.
						int val = Integer.parseInt(snMspsRMapSetTagTxt.getText());
						if (val < 1) {
							MsgBox.displayBox(GuiDisplay.getDisplayInstance().getActiveShell(), SWT.ICON_ERROR | SWT.OK,
									sh.getText(), "Tag value must be number >= 1!");
							return;
						}
					} catch (Exception e1) {
						MsgBox.displayBox(GuiDisplay.getDisplayInstance().getActiveShell(), SWT.ICON_ERROR | SWT.OK,
								sh.getText(), "Tag value must be number >= 1!");
						return;
					}
					if (snMspsRMapSetNameSeqNumCb.getSelectionIndex() == -1) {
						MsgBox.displayBox(sh, SWT.ICON_ERROR | SWT.OK, sh.getText(), "No Route Map selected.");
						return;
					}
					// The Set row uses the route map's own index, so any listed row for that route
					// map counts as a duplicate.
					String requestedIdx = snMspsRMapSetNameSeqNumIdx
							.get(snMspsRMapSetNameSeqNumCb.getSelectionIndex());
					for (TableItem ti : tableSet.getItems()) {
						String existingIfIdx = (String) ti.getData("IDX");
						if (requestedIdx.equals(existingIfIdx)) {
							MsgBox.displayBox(sh, SWT.ICON_ERROR | SWT.OK, sh.getText(), "Route Map already exists.");
							return;
						}
					}
					DeviceGetSetDataSNMP setter = new DeviceGetSetDataSNMP(device);
					HashMap<String, String> data = new HashMap<>();
					// Create writes status 5, then metric and tag together in one request, then
					// status 1, and stops at the first failure.
					data.put(snMspsRMapSetRowStatusOid + requestedIdx, "i5");
					boolean status = setter.setSELVEVIODeviceData(data, device.getSnmpVersionNo());
					if (status) {
						data.clear();
						// Metric is sent with an "i" prefix and tag with "u". Both texts are sent
						// as typed after the integer checks above.
						data.put(snMspsRMapSetMetricOid + requestedIdx, "i" + snMspsRMapSetMetricTxt.getText());
						data.put(snMspsRMapSetTagOid + requestedIdx, "u" + snMspsRMapSetTagTxt.getText());
						status = setter.setSELVEVIODeviceData(data, device.getSnmpVersionNo());
					}
					if (status) {
						data.clear();
						data.put(snMspsRMapSetRowStatusOid + requestedIdx, "i1"); // active
						status = setter.setSELVEVIODeviceData(data, device.getSnmpVersionNo());
					}
					if (status) {
						// On success the cache stores the typed metric and tag without prefixes,
						// plus row status "1", before the row is added.
						device.getDeviceHashMapDataSNMP().put(snMspsRMapSetMetricOid + requestedIdx,
								snMspsRMapSetMetricTxt.getText());
						device.getDeviceHashMapDataSNMP().put(snMspsRMapSetTagOid + requestedIdx,
								snMspsRMapSetTagTxt.getText());
						device.getDeviceHashMapDataSNMP().put(snMspsRMapSetRowStatusOid + requestedIdx, "1");
						TableItem ti = new TableItem(tableSet, SWT.NONE);
						ti.setText(new String[] { snMspsRMapSetNameSeqNumCb.getText(),
								snMspsRMapSetMetricTxt.getText(), snMspsRMapSetTagTxt.getText() });
						ti.setData("IDX", requestedIdx);
					} else {
						MsgBox.displayBox(sh, SWT.ICON_ERROR | SWT.OK, sh.getText(),
								"Changes not applied. Check if provided values are correct.");
					}
				}
			});

			// Set keys the update by the combo's route map, not by the selected row, and refuses
			// when no row for that route map is listed yet.
			setSetBt.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					try {
						int val = Integer.parseInt(snMspsRMapSetMetricTxt.getText());
						if (val < 0) {
							MsgBox.displayBox(GuiDisplay.getDisplayInstance().getActiveShell(), SWT.ICON_ERROR | SWT.OK,
									sh.getText(), "Metric value must be number >= 0!");
							return;
						}
					} catch (Exception e1) {
						MsgBox.displayBox(GuiDisplay.getDisplayInstance().getActiveShell(), SWT.ICON_ERROR | SWT.OK,
								sh.getText(), "Metric value must be number >= 0!");
						return;
					}
					try {
						int val = Integer.parseInt(snMspsRMapSetTagTxt.getText());
						if (val < 1) {
							MsgBox.displayBox(GuiDisplay.getDisplayInstance().getActiveShell(), SWT.ICON_ERROR | SWT.OK,
									sh.getText(), "Tag value must be number >= 1!");
							return;
						}
					} catch (Exception e1) {
						MsgBox.displayBox(GuiDisplay.getDisplayInstance().getActiveShell(), SWT.ICON_ERROR | SWT.OK,
								sh.getText(), "Tag value must be number >= 1!");
						return;
					}
					TableItem existingEntryTi = null;
					boolean newEntry = true;
					if (snMspsRMapSetNameSeqNumCb.getSelectionIndex() == -1) {
						MsgBox.displayBox(sh, SWT.ICON_ERROR | SWT.OK, sh.getText(), "No Route Map selected.");
						return;
					}
					String requestedIdx = snMspsRMapSetNameSeqNumIdx
							.get(snMspsRMapSetNameSeqNumCb.getSelectionIndex());
					for (TableItem ti : tableSet.getItems()) {
						String existingIfIdx = (String) ti.getData("IDX");
						if (requestedIdx.equals(existingIfIdx)) {
							existingEntryTi = ti;
							newEntry = false;
							break;
						}
					}
					if (newEntry) {
						MsgBox.displayBox(sh, SWT.ICON_ERROR | SWT.OK, sh.getText(), "Use 'Create' to add new entry.");
						return;
					}
					DeviceGetSetDataSNMP setter = new DeviceGetSetDataSNMP(device);
					HashMap<String, String> data = new HashMap<>();
					// The update sequence is status 2, then metric and tag in one request, then
					// status 1. On success the cache and the matching row get the new values.
					data.put(snMspsRMapSetRowStatusOid + requestedIdx, "i2");
					boolean status = setter.setSELVEVIODeviceData(data, device.getSnmpVersionNo());
					if (status) {
						data.clear();
						data.put(snMspsRMapSetMetricOid + requestedIdx, "i" + snMspsRMapSetMetricTxt.getText());
						data.put(snMspsRMapSetTagOid + requestedIdx, "u" + snMspsRMapSetTagTxt.getText());
						status = setter.setSELVEVIODeviceData(data, device.getSnmpVersionNo());
					}
					if (status) {
						data.clear();
						data.put(snMspsRMapSetRowStatusOid + requestedIdx, "i1"); // active
						status = setter.setSELVEVIODeviceData(data, device.getSnmpVersionNo());
					}
					if (status) {
						device.getDeviceHashMapDataSNMP().put(snMspsRMapSetMetricOid + requestedIdx,
								snMspsRMapSetMetricTxt.getText());
						device.getDeviceHashMapDataSNMP().put(snMspsRMapSetTagOid + requestedIdx,
								snMspsRMapSetTagTxt.getText());
						device.getDeviceHashMapDataSNMP().put(snMspsRMapSetRowStatusOid + requestedIdx, "1");
						// All three columns are rewritten, including the route map text, which
						// names the same route map because the index matched.
						existingEntryTi.setText(new String[] { snMspsRMapSetNameSeqNumCb.getText(),
								snMspsRMapSetMetricTxt.getText(), snMspsRMapSetTagTxt.getText() });
						existingEntryTi.setData("IDX", requestedIdx);
					} else {
						MsgBox.displayBox(sh, SWT.ICON_ERROR | SWT.OK, sh.getText(),
								"Changes not applied. Check if provided values are correct.");
					}
				}
			});

			deleteSetBt.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					int selectedIdx = tableSet.getSelectionIndex();
					if (selectedIdx != -1) {
						TableItem ti = tableSet.getItem(selectedIdx);
						if (ti != null) {
							String idx = (String) ti.getData("IDX");
							DeviceGetSetDataSNMP setter = new DeviceGetSetDataSNMP(device);
							HashMap<String, String> data = new HashMap<>();
							// Status 6 destroys the whole Set row on the device.
							data.put(snMspsRMapSetRowStatusOid + idx, "i6"); // destroy
							boolean status = setter.setSELVEVIODeviceData(data, device.getSnmpVersionNo());
							if (status) {
								// After a successful destroy, cache keys for columns 1 to 14 of
								// this table under the index are removed. This covers metric (4),
								// tag (5) and row status (14) together with any other cached
								// column of the row.
								for (int i = 1; i <= 14; i++) {
									device.getDeviceHashMapDataSNMP()
											.remove(".1.3.6.1.4.1.4329.20.1.1.1.1.53.1.6.1." + i + "." + idx); // destroy
									// row
								}
								tableSet.remove(selectedIdx);
							} else {
								MsgBox.displayBox(tableSet.getShell(), SWT.ICON_ERROR | SWT.OK,
										device.getDeviceAddress(), "Error. Changes not applied");
								return;
							}
						}
					}
				}
			});
		}

		// Interface Value match part
		grpGl = new GridLayout(7, false);
		grpGl.horizontalSpacing = 10;

		// This group spans both shell columns. Its seven columns hold the route map combo, the
		// type combo and one input per match type.
		grp = new Group(sh, SWT.NONE);
		grp.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 2, 1));
		grp.setLayout(grpGl);
		grp.setText("Interface And Value Match");

		// Add table with predefined columns Interface value match
		gd = new GridData(GridData.FILL, GridData.BEGINNING, true, false, 7, 1);
		gd.heightHint = 150;
		Table tableInterfaceValueMatch = new Table(grp, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
		tableInterfaceValueMatch.setHeaderVisible(true);
		tableInterfaceValueMatch.setLinesVisible(true);
		tableInterfaceValueMatch.setLayoutData(gd);

		// The columns are route map, match type label and value shown in readable form.
		String[] ifaceHeaderNames = { "Route Map (Name/Seq.No.)", "Type", "Value" };
		for (String column : ifaceHeaderNames) {
			TableColumn tc = new TableColumn(tableInterfaceValueMatch, SWT.NONE);
			tc.setText(column);
		}

		// Read data table Interface Value Match
		String snMspsIfIpInterfaceNameOid = ".1.3.6.1.4.1.4329.20.1.1.1.1.34.5.1.7.";
		// Rows are listed from the match row-status column. The interface-name column of another
		// table is used to show names for interface matches.
		String snMspsRMapMatchRowStatusOid = ".1.3.6.1.4.1.4329.20.1.1.1.1.53.1.5.1.3.";
		ArrayList<String> oidRMapInterfaceValueMatchIdxs = ScalanceHelper.findTableOidIndexes(device,
				snMspsRMapMatchRowStatusOid);
		for (String idx : oidRMapInterfaceValueMatchIdxs) {
			String[] idxsplit = idx.split("\\.");
			String snMspsRMapName = null;
			String snMspsRMapSeqNum = null;
			String snMspsRMapMatchType = null;
			String snMspsRMapMatchValue = null;
			try {
				// Index layout is length, name codes, sequence, type code, then value. For
				// example, "3.114.109.49.2.8.3" is rm1, sequence 2, type 8 and value 3.
				int nameLength = Integer.parseInt(idxsplit[0]);
				// When the index lacks the type or value part, reading them throws. The catch then
				// clears all four fields and the row is skipped.
				if (idxsplit != null && idxsplit.length >= nameLength + 2) {
					snMspsRMapName = "";
					for (int i = 1; i <= nameLength; i++) {
						snMspsRMapName += (char) Integer.parseInt(idxsplit[i]);
					}
					snMspsRMapSeqNum = idxsplit[nameLength + 1];
					snMspsRMapMatchType = idxsplit[nameLength + 2];
					snMspsRMapMatchValue = idxsplit[nameLength + 3];
				}
			} catch (Exception e1) {
				NmpLogManager.getLogManager().debugLog(e1);
				snMspsRMapName = null;
				snMspsRMapSeqNum = null;
				snMspsRMapMatchType = null;
				snMspsRMapMatchValue = null;
			}
			if (snMspsRMapName != null && snMspsRMapSeqNum != null && snMspsRMapMatchType != null
					&& snMspsRMapMatchValue != null) {
				// The value is translated by its type before the type is renamed, because these
				// checks compare raw codes. Type 8 maps 3 and 4 to local and remote, and type 7
				// maps 1 to 4 to the area kinds. In the example, value 3 under type 8 becomes
				// "local".
				if (snMspsRMapMatchType.equals("8")) {
					switch (snMspsRMapMatchValue) {
					case "3":
						snMspsRMapMatchValue = "local";
						break;
					case "4":
						snMspsRMapMatchValue = "remote";
						break;
					}
				} else if (snMspsRMapMatchType.equals("7")) {
					switch (snMspsRMapMatchValue) {
					case "1":
						snMspsRMapMatchValue = "intra-area";
						break;
					case "2":
						snMspsRMapMatchValue = "inter-area";
						break;
					case "3":
						snMspsRMapMatchValue = "type-1-external";
						break;
					case "4":
						snMspsRMapMatchValue = "type-2-external";
						break;
					}
				} else if (snMspsRMapMatchType.equals("4")) {
					// For interface matches the value is an interface index. It is shown as the
					// cached interface name, or "-" when none is cached.
					snMspsRMapMatchValue = device.getDeviceHashMapDataSNMP()
							.getOrDefault(snMspsIfIpInterfaceNameOid + snMspsRMapMatchValue, "-");
				}
				// Codes 4 to 8 are renamed to the type combo's labels in the same order. Any other
				// code, and its value, is shown as a number.
				switch (snMspsRMapMatchType) {
				case "4":
					snMspsRMapMatchType = "interface";
					break;
				case "5":
					snMspsRMapMatchType = "metric";
					break;
				case "6":
					snMspsRMapMatchType = "tag";
					break;
				case "7":
					snMspsRMapMatchType = "metric type";
					break;
				case "8":
					snMspsRMapMatchType = "route type";
					break;
				}
				TableItem ti = new TableItem(tableInterfaceValueMatch, SWT.NONE);
				ti.setText(0, snMspsRMapName + "/" + snMspsRMapSeqNum);
				ti.setText(1, snMspsRMapMatchType);
				ti.setText(2, snMspsRMapMatchValue);
				ti.setData("IDX", idx);
			}
		}

		// Pack table columns Interface value match
		for (TableColumn tc : tableInterfaceValueMatch.getColumns()) {
			tc.pack();
		}

		{
			// Configuration part Interface Value Match
			Label label = new Label(grp, SWT.NONE);
			label.setText("Route Map (Name/Seq.No.)");
			label = new Label(grp, SWT.NONE);
			label.setText("Type");
			label = new Label(grp, SWT.NONE);
			label.setText("Interface");
			label = new Label(grp, SWT.NONE);
			label.setText("Metric");
			label = new Label(grp, SWT.NONE);
			label.setText("Tag");
			label = new Label(grp, SWT.NONE);
			label.setText("Route Type");
			label = new Label(grp, SWT.NONE);
			label.setText("Metric Type");

			// This list is parallel to the combo below, element for item, and is filled from the
			// General index list read when the dialog opened.
			ArrayList<String> snMspsRMapInterfaceValueMatchNameSeqNumIdx = new ArrayList<>();
			Combo snMspsRMapInterfaceValueMatchNameSeqNumCb = new Combo(grp, SWT.READ_ONLY);
			for (String idx : oidRMapAccessIdxs) {
				String[] idxsplit = idx.split("\\.");
				String snMspsRMapName = null;
				try {
					if (idxsplit != null && idxsplit.length >= 3) {
						snMspsRMapName = "";
						for (int i = 1; i < idxsplit.length - 1; i++) {
							snMspsRMapName += (char) Integer.parseInt(idxsplit[i]);
						}
					}
				} catch (Exception e1) {
					NmpLogManager.getLogManager().debugLog(e1);
					snMspsRMapName = null;
				}
				String snMspsRMapSeqNum = (idxsplit != null && idxsplit.length >= 3) ? idxsplit[idxsplit.length - 1]
						: null;
				if (snMspsRMapName != null && snMspsRMapSeqNum != null) {
					snMspsRMapInterfaceValueMatchNameSeqNumCb.add(snMspsRMapName + "/" + snMspsRMapSeqNum);
					snMspsRMapInterfaceValueMatchNameSeqNumIdx.add(idx);
				}
			}
			snMspsRMapInterfaceValueMatchNameSeqNumCb.select(0);

			// Item i stands for type code i+4, the offset Create uses. It also sets the enable
			// pattern that the listener below applies.
			Combo snMspsRMapMatchTypeCb = new Combo(grp, SWT.READ_ONLY);
			snMspsRMapMatchTypeCb.add("interface");
			snMspsRMapMatchTypeCb.add("metric");
			snMspsRMapMatchTypeCb.add("tag");
			snMspsRMapMatchTypeCb.add("metric type");
			snMspsRMapMatchTypeCb.add("route type");
			snMspsRMapMatchTypeCb.select(0);

			// This list is parallel to the interface combo: element i is the interface index whose
			// name is item i, and it becomes the value part of an interface match index.
			ArrayList<Integer> snMspsRMapMatchTypeInterfaceCbList = new ArrayList<>();
			Combo snMspsRMapMatchTypeInterfaceCb = new Combo(grp, SWT.BORDER | SWT.READ_ONLY);
			// This is the ifType column of the standard interfaces table. Its indexes are scanned
			// and filtered to build the interface choices.
			String ifTypeOid = ".1.3.6.1.2.1.2.2.1.3.";
			ArrayList<Integer> idxsInt = ScalanceHelper.findTableIntIndexes(device, ifTypeOid);
			for (int idx : idxsInt) {
				String snMspsIfMainTypeVal = device.getDeviceHashMapDataSNMP().getOrDefault(ifTypeOid + idx, "-");
				if (snMspsIfMainTypeVal.equals("136")) { // IP interfaces
					// The name comes from the same interface-name column that labels interface
					// matches in the table, so combo and table show the same names.
					String ipIfName = device.getDeviceHashMapDataSNMP().getOrDefault(snMspsIfIpInterfaceNameOid + idx,
							"-");
					snMspsRMapMatchTypeInterfaceCb.add(ipIfName);
					snMspsRMapMatchTypeInterfaceCbList.add(idx);
				}
			}
			// With no matching interfaces the combo stays empty, and Create reports "No interface
			// selected." for the interface type.
			snMspsRMapMatchTypeInterfaceCb.select(0);

			gd = new GridData();
			gd.widthHint = 70;
			Text snMspsRMapMatchTypeMetricTxt = new Text(grp, SWT.BORDER);
			snMspsRMapMatchTypeMetricTxt.setLayoutData(gd);
			// Only the interface combo starts enabled, because the type combo starts on
			// "interface". The listener below switches which input is enabled.
			snMspsRMapMatchTypeMetricTxt.setEnabled(false);

			gd = new GridData();
			gd.widthHint = 70;
			Text snMspsRMapMatchTypeTagTxt = new Text(grp, SWT.BORDER);
			snMspsRMapMatchTypeTagTxt.setLayoutData(gd);
			snMspsRMapMatchTypeTagTxt.setEnabled(false);

			Combo snMspsRMapMatchTypeRouteTypeCb = new Combo(grp, SWT.READ_ONLY);
			snMspsRMapMatchTypeRouteTypeCb.add("local");
			snMspsRMapMatchTypeRouteTypeCb.add("remote");
			// Route type item i stands for code i+3 (local 3, remote 4), matching the table
			// decoder.
			snMspsRMapMatchTypeRouteTypeCb.select(0);
			snMspsRMapMatchTypeRouteTypeCb.setEnabled(false);

			Combo snMspsRMapMatchTypeMetricTypeCb = new Combo(grp, SWT.READ_ONLY);
			snMspsRMapMatchTypeMetricTypeCb.add("intra-area");
			snMspsRMapMatchTypeMetricTypeCb.add("inter-area");
			snMspsRMapMatchTypeMetricTypeCb.add("type-1-external");
			snMspsRMapMatchTypeMetricTypeCb.add("type-2-external");
			// Metric type item i stands for code i+1, matching the decoder's codes 1 to 4.
			snMspsRMapMatchTypeMetricTypeCb.select(0);
			snMspsRMapMatchTypeMetricTypeCb.setEnabled(false);

			snMspsRMapMatchTypeCb.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Exactly one value input is enabled for each type position. Create uses
					// isEnabled on the metric and tag fields to decide which of them to validate.
					int sel = snMspsRMapMatchTypeCb.getSelectionIndex();
					snMspsRMapMatchTypeInterfaceCb.setEnabled(sel == 0);
					snMspsRMapMatchTypeMetricTxt.setEnabled(sel == 1);
					snMspsRMapMatchTypeTagTxt.setEnabled(sel == 2);
					snMspsRMapMatchTypeMetricTypeCb.setEnabled(sel == 3);
					snMspsRMapMatchTypeRouteTypeCb.setEnabled(sel == 4);
				}
			});

			Composite actionsCmp = new Composite(grp, SWT.None);
			GridLayout glActionsCmp = new GridLayout(2, false);
			glActionsCmp.marginWidth = 0;
			glActionsCmp.marginTop = 0;
			glActionsCmp.marginRight = 0;
			glActionsCmp.marginLeft = 0;
			glActionsCmp.marginHeight = 0;
			glActionsCmp.marginBottom = 0;
			actionsCmp.setLayout(glActionsCmp);
			actionsCmp.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false, 7, 1));

			Button createInterfaceValueMatchBt = new Button(actionsCmp, SWT.PUSH);
			createInterfaceValueMatchBt.setText("Create");
			createInterfaceValueMatchBt.setLayoutData(new GridData(GridData.END, GridData.CENTER, true, false));

			Button deleteInterfaceValueMatchBt = new Button(actionsCmp, SWT.PUSH);
			deleteInterfaceValueMatchBt.setText("Delete");
			deleteInterfaceValueMatchBt.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));

			tableInterfaceValueMatch.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					deleteInterfaceValueMatchBt.setEnabled(tableInterfaceValueMatch.getSelectionCount() == 1);
				}
			});

			createInterfaceValueMatchBt.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Metric and tag are validated only when their field is enabled, that is, when
					// that type is selected. Both accept whole numbers from 1 to 16777215.
					if (snMspsRMapMatchTypeMetricTxt.isEnabled()) {
						try {
							int val = Integer.parseInt(snMspsRMapMatchTypeMetricTxt.getText());
							if (val < 1 || val > 16777215) {
								MsgBox.displayBox(GuiDisplay.getDisplayInstance().getActiveShell(),
										SWT.ICON_ERROR | SWT.OK, sh.getText(),
										"Match metric is not valid. It must be between 1 and 16777215!");
								return;
							}
						} catch (Exception e1) {
							MsgBox.displayBox(GuiDisplay.getDisplayInstance().getActiveShell(), SWT.ICON_ERROR | SWT.OK,
									sh.getText(), "Match metric is not valid. It must be between 1 and 16777215!");
							return;
						}
					}
					if (snMspsRMapMatchTypeTagTxt.isEnabled()) {
						try {
							int val = Integer.parseInt(snMspsRMapMatchTypeTagTxt.getText());
							if (val < 1 || val > 16777215) {
								MsgBox.displayBox(GuiDisplay.getDisplayInstance().getActiveShell(),
										SWT.ICON_ERROR | SWT.OK, sh.getText(),
										"Match tag is not valid. It must be between 1 and 16777215!");
								return;
							}
						} catch (Exception e1) {
							MsgBox.displayBox(GuiDisplay.getDisplayInstance().getActiveShell(), SWT.ICON_ERROR | SWT.OK,
									sh.getText(), "Match tag is not valid. It must be between 1 and 16777215!");
							return;
						}
					}
					if (snMspsRMapInterfaceValueMatchNameSeqNumCb.getSelectionIndex() == -1) {
						MsgBox.displayBox(sh, SWT.ICON_ERROR | SWT.OK, sh.getText(), "No Route Map selected.");
						return;
					}
					String requestedIdx = snMspsRMapInterfaceValueMatchNameSeqNumIdx
							.get(snMspsRMapInterfaceValueMatchNameSeqNumCb.getSelectionIndex());
					// The type code is the combo position plus 4, so "tag" at position 2 appends
					// ".6".
					requestedIdx = requestedIdx + "." + (snMspsRMapMatchTypeCb.getSelectionIndex() + 4);
					String tableValue = "";
					// The value part depends on the type: an interface index, the typed metric or
					// tag number, the metric type code or the route type code. tableValue keeps
					// the text shown in the new row.
					if (snMspsRMapMatchTypeCb.getSelectionIndex() == 0) {
						if (snMspsRMapMatchTypeInterfaceCb.getSelectionIndex() == -1) {
							MsgBox.displayBox(sh, SWT.ICON_ERROR | SWT.OK, sh.getText(), "No interface selected.");
							return;
						}
						requestedIdx = requestedIdx + "."
								+ snMspsRMapMatchTypeInterfaceCbList.get(snMspsRMapMatchTypeInterfaceCb.getSelectionIndex());
						tableValue = snMspsRMapMatchTypeInterfaceCb
								.getItem(snMspsRMapMatchTypeInterfaceCb.getSelectionIndex());
					} else if (snMspsRMapMatchTypeCb.getSelectionIndex() == 1) {
						requestedIdx = requestedIdx + "." + snMspsRMapMatchTypeMetricTxt.getText();
						tableValue = snMspsRMapMatchTypeMetricTxt.getText();
					} else if (snMspsRMapMatchTypeCb.getSelectionIndex() == 2) {
						requestedIdx = requestedIdx + "." + snMspsRMapMatchTypeTagTxt.getText();
						tableValue = snMspsRMapMatchTypeTagTxt.getText();
					} else if (snMspsRMapMatchTypeCb.getSelectionIndex() == 3) {
						requestedIdx = requestedIdx + "." + (snMspsRMapMatchTypeMetricTypeCb.getSelectionIndex() + 1);
						tableValue = snMspsRMapMatchTypeMetricTypeCb
								.getItem(snMspsRMapMatchTypeMetricTypeCb.getSelectionIndex());
					} else if (snMspsRMapMatchTypeCb.getSelectionIndex() == 4) {
						// "remote" at position 1 gives value 4, so a route type match on index
						// "3.114.109.49.2" becomes "3.114.109.49.2.8.4".
						requestedIdx = requestedIdx + "." + (snMspsRMapMatchTypeRouteTypeCb.getSelectionIndex() + 3);
						tableValue = snMspsRMapMatchTypeRouteTypeCb
								.getItem(snMspsRMapMatchTypeRouteTypeCb.getSelectionIndex());
					}
					for (TableItem ti : tableInterfaceValueMatch.getItems()) {
						String existingIfIdx = (String) ti.getData("IDX");
						if (requestedIdx.equals(existingIfIdx)) {
							MsgBox.displayBox(sh, SWT.ICON_ERROR | SWT.OK, sh.getText(),
									"Route Map match already exists.");
							return;
						}
					}
					DeviceGetSetDataSNMP setter = new DeviceGetSetDataSNMP(device);
					HashMap<String, String> data = new HashMap<>();
					// Status 4 in one request creates the match row, since everything it matches
					// is encoded in the index.
					data.put(snMspsRMapMatchRowStatusOid + requestedIdx, "i4");
					boolean status = setter.setSELVEVIODeviceData(data, device.getSnmpVersionNo());
					if (status) {
						device.getDeviceHashMapDataSNMP().put(snMspsRMapMatchRowStatusOid + requestedIdx, "1");
						TableItem ti = new TableItem(tableInterfaceValueMatch, SWT.NONE);
						// The type combo text equals the label the decoder gives the same code, so
						// new rows look like rows read from the device.
						ti.setText(new String[] { snMspsRMapInterfaceValueMatchNameSeqNumCb.getText(),
								snMspsRMapMatchTypeCb.getText(), tableValue });
						ti.setData("IDX", requestedIdx);
					} else {
						MsgBox.displayBox(sh, SWT.ICON_ERROR | SWT.OK, sh.getText(),
								"Changes not applied. Check if provided values are correct.");
					}
				}
			});

			deleteInterfaceValueMatchBt.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					int selectedIdx = tableInterfaceValueMatch.getSelectionIndex();
					if (selectedIdx != -1) {
						TableItem ti = tableInterfaceValueMatch.getItem(selectedIdx);
						if (ti != null) {
							String idx = (String) ti.getData("IDX");
							DeviceGetSetDataSNMP setter = new DeviceGetSetDataSNMP(device);
							HashMap<String, String> data = new HashMap<>();
							data.put(snMspsRMapMatchRowStatusOid + idx, "i6"); // destroy
							boolean status = setter.setSELVEVIODeviceData(data, device.getSnmpVersionNo());
							if (status) {
								device.getDeviceHashMapDataSNMP().remove(snMspsRMapMatchRowStatusOid + idx); // destroy
								tableInterfaceValueMatch.remove(selectedIdx);
							} else {
								MsgBox.displayBox(tableInterfaceValueMatch.getShell(), SWT.ICON_ERROR | SWT.OK,
										device.getDeviceAddress(), "Error. Changes not applied");
								return;
							}
						}
					}
				}
			});
		}

		// The separator spans both shell columns above the Close button strip.
		new Label(sh, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true,
				false, 2, 1));

		GridLayout actionCmpLayout = new GridLayout(1, false);
		actionCmpLayout.marginWidth = 0;
		actionCmpLayout.marginTop = 0;
		actionCmpLayout.marginRight = 0;
		actionCmpLayout.marginLeft = 0;
		actionCmpLayout.marginHeight = 0;
		actionCmpLayout.marginBottom = 0;

		Composite cmp = new Composite(sh, SWT.NONE);
		// The Close strip spans both columns and sits at the bottom right of the dialog.
		cmp.setLayoutData(new GridData(GridData.END, GridData.END, false, false, 2, 1));
		cmp.setLayout(actionCmpLayout);

		GridData grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = SWT.FILL;

		Button btClose = new Button(cmp, SWT.PUSH);
		// The Close text comes from the application's resource bundle; the other texts in this
		// dialog are fixed English.
		btClose.setText(al.bundle.getString("global.buttonClose"));
		btClose.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		btClose.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Closing disposes the shell, which ends the event loop below and lets
				// displayConfigWindow return.
				sh.close();
			}
		});

		// The layout is set after all children exist, and pack then sizes the dialog to fit the
		// five groups.
		sh.setLayout(shGl);

		// Open the shell
		sh.pack();
		sh.open();

		// Main loop
		while (!sh.isDisposed()) {
			// The shared display's events are dispatched until the dialog is disposed, sleeping
			// when none are pending, so this method returns only after the dialog closes.
			if (!GuiDisplay.getDisplayInstance().readAndDispatch()) {
				GuiDisplay.getDisplayInstance().sleep();
			}
		}
	}
}
