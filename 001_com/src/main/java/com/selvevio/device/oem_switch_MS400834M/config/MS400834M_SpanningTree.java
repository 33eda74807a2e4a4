/*
 * Builds an SWT window for a switch's multiple spanning tree settings from the device's cached
 * SNMP data map, and turns user edits back into SNMP values to send. A global group holds the
 * protocol checkbox, force version, region name and revision level. A table group holds one row
 * per instance whose column-15 value is "1", plus a fixed instance 0 row with timer spinners and
 * the VLANs that no listed row claims. createEntries must build the listed rows before the
 * instance 0 row, because vlansFromHex fills the shared vlanUseArr that getExtraVlans reads.
 * Adding an instance takes two clicks: the write runs on a background thread, then the table is
 * re-polled and every row is rebuilt, while applyAction queues deletions, the version and the
 * converted timers.
 */
package com.selvevio.device.oem_switch_MS400834M.config;

import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceGetSetDataSNMP;
import com.selvevio.gui.MsgBox;
import com.selvevio.log.NmpLogManager;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class MS400834M_SpanningTree extends MS400834M_ConfigurationWindow {
	private Combo cmbVersion;
	/**
	 * Forward delay and max age spinners, which show seconds while the device stores hundredths.
	 * applyAction multiplies their selection by 100 before queuing, and they are not added to
	 * snmpWidgetsList.
	 */
	private final LinkedList<Spinner> spinnersToConvert = new LinkedList<Spinner>();
	private Button btAddEntry = null;
	/**
	 * Delete checkboxes of the listed instance rows, in creation order. applyAction walks it
	 * backwards, and addEntry clears it before rebuilding the rows.
	 */
	private final LinkedList<Button> btDeleteList = new LinkedList<Button>();
	/**
	 * Maps the force version combo index to the device value: STP 0 to 0, RSTP 1 to 2, MSTP 2 to
	 * 3. It is used both to preselect the combo and to translate back in applyAction.
	 */
	private final HashMap<Integer, Integer> versionConvert = new HashMap<Integer, Integer>();
	private int noOfColumn;
	/**
	 * Instance numbers of the listed rows, sorted numerically by prepareDataForInterface.
	 */
	private String[] instancesArr;
	/**
	 * Priority choices in steps of 4096 from 0 to 61440. A device value not in this list falls
	 * back to the first item via findAndSelect.
	 */
	private final String[] priorityArr = { "0", "4096", "8192", "12288", "16384", "20480", "24576", "28672", "32768", "36864", "40960", "45056", "49152", "53248", "57344", "61440" };
	/**
	 * Slot i is true when VLAN i+1 was found in some listed instance's bitmap. vlansFromHex fills
	 * it, getExtraVlans reads it, and it is reset on each createEntries pass.
	 */
	private final boolean[] vlanUseArr = new boolean[4094];
	/**
	 * Input fields of the pending new row. createField creates them and addEntry reads them on
	 * confirm; insertEntry's locals of the same names never touch these.
	 */
	private Text txtInstanceIdText;
	private Text txtCorrespondingVlans;
	/**
	 * True from the first Add Entry click, which shows the input row, until a create succeeds; it
	 * selects which branch addEntry takes.
	 */
	private boolean newEntryActive = false;
	/**
	 * Table entries under the instance table prefix, copied from the device map. createEntries
	 * refills it so that a rebuild sees freshly polled rows.
	 */
	HashMap<String, String> dataMSTP = new HashMap<>();

	public MS400834M_SpanningTree(final DeviceObject device, final String windowName) {
		super(device, windowName);
	}

	@Override
	protected void createWindowContent() {
		final HashMap<String, String> dataAll = device.getDeviceHashMapDataSNMP();
		dataAll.forEach((key, value) -> {
			if (key.startsWith(".1.3.111.2.802.1.1.6.1.2")) { // only save Entries which belong to TABLE CONTENT
				dataMSTP.put(key, value); // put them into a MAP
			}
		});
		// These sizes are only initial capacities; the collections grow as rows add widgets and
		// OIDs.
		snmpWidgetsList = new ArrayList<Widget>(dataMSTP.size() + 4);
		sendOidDataMap = new LinkedHashMap<String, String>(dataMSTP.size() + 4);
		// Global Configuration Group
		contentComposite.setLayout(new GridLayout(1, false));
		GridLayout gl = new GridLayout(2, false); // global configuration field settings!
		Group grpGlobalSetting = new Group(contentComposite, SWT.NONE);
		grpGlobalSetting.setText("Global configuration");
		grpGlobalSetting.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		grpGlobalSetting.setLayout(gl);

		// Multiple Spanning Tree Protocol Enable/Disable
		final Button btnSpanningEnable = new Button(grpGlobalSetting, SWT.CHECK);
		btnSpanningEnable.setText("Multiple Spanning Tree Protocol");
		btnSpanningEnable.setData("oid", ".1.3.6.1.4.1.3181.16.5.2.18.1.1.0");
		// The box is ticked only when the device value is exactly "1"; a missing value counts as
		// off.
		btnSpanningEnable.setSelection(((dataAll.getOrDefault(btnSpanningEnable.getData("oid"), "0")).equals("1")) ? true : false);
		btnSpanningEnable.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
		snmpWidgetsList.add(btnSpanningEnable);

		// Force Version Combo
		Label l = new Label(grpGlobalSetting, SWT.NONE);
		l.setText("Force Version");
		l.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		// cmbVersion is not put in snmpWidgetsList; applyAction compares and queues it itself.
		cmbVersion = new Combo(grpGlobalSetting, SWT.DROP_DOWN | SWT.READ_ONLY);
		cmbVersion.setItems(new String[] { "STP", "RSTP", "MSTP" });
		versionConvert.put(0, 0);
		versionConvert.put(1, 2);
		versionConvert.put(2, 3);
		cmbVersion.setData("oid", ".1.3.111.2.802.1.1.3.1.1.1.16.1");
		// A missing value defaults to 3, which selects MSTP. A value other than 0, 2 or 3 matches
		// no key, so the combo is left without a selection.
		final int versionVal = Integer.parseInt(dataAll.getOrDefault(cmbVersion.getData("oid"), "3"));
		versionConvert.forEach((key, value) -> {
			if (value == versionVal) {
				cmbVersion.select(key);
			}
		});
		cmbVersion.setData("convert", versionConvert);
		cmbVersion.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		// Region Name Text
		l = new Label(grpGlobalSetting, SWT.NONE);
		l.setText("Region Name (0~32 characters)");
		l.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		final Text txtRegionName = new Text(grpGlobalSetting, SWT.BORDER);
		txtRegionName.setData("oid", ".1.3.111.2.802.1.1.6.1.7.1.3.1");
		txtRegionName.setTextLimit(32);
		txtRegionName.setText(dataAll.getOrDefault(txtRegionName.getData("oid"), "region1"));
		txtRegionName.setData("type", "s");
		GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gd.widthHint = 80;
		txtRegionName.setLayoutData(gd);
		snmpWidgetsList.add(txtRegionName);

		// Revision Level Spinner
		l = new Label(grpGlobalSetting, SWT.NONE);
		l.setText("Revision Level (0-65535)");
		l.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		final Spinner spinnerRevisionLvl = new Spinner(grpGlobalSetting, SWT.BORDER);
		spinnerRevisionLvl.setMinimum(0);
		spinnerRevisionLvl.setMaximum(65535);
		spinnerRevisionLvl.setIncrement(1);
		spinnerRevisionLvl.setPageIncrement(500);
		spinnerRevisionLvl.setData("oid", ".1.3.111.2.802.1.1.6.1.7.1.4.1");
		// A missing value shows 0; a non-numeric device value makes parseInt throw
		// NumberFormatException here.
		spinnerRevisionLvl.setSelection(Integer.parseInt(dataAll.getOrDefault(spinnerRevisionLvl.getData("oid"), "0")));
		spinnerRevisionLvl.setData("type", "u");
		spinnerRevisionLvl.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		snmpWidgetsList.add(spinnerRevisionLvl);

		// MSTP Table Group
		noOfColumn = 8;
		gl = new GridLayout(noOfColumn, false); // Port table grid
		gl.horizontalSpacing = 15;
		final Group grpPortsConfiguration = new Group(contentComposite, SWT.NONE);
		grpPortsConfiguration.setText("MSTP Instance Config");
		grpPortsConfiguration.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		grpPortsConfiguration.setLayout(gl);
		final String[] columnName = { "Instance ID", "Corresponding Vlans", "Priority", "Max. Age", "Forward Delay", "Max. Hops", "Port Config", "Delete" };
		// If the names and the column count differ, a message label is shown and the method
		// returns, so neither the rows nor the Add Entry button are built.
		if (columnName.length != noOfColumn) {
			new Label(grpPortsConfiguration, SWT.NONE).setText("columnName.length != noOfColumn");
			return;
		}
		for (int i = 0; i < noOfColumn; i++) {
			l = new Label(grpPortsConfiguration, SWT.NONE);
			l.setLayoutData(new GridData(SWT.CENTER, SWT.END, false, false));
			l.setText(columnName[i]);
		}

		createEntries(grpPortsConfiguration);

		// Add entry Button
		btAddEntry = new Button(contentComposite, SWT.PUSH);
		btAddEntry.setText("Add Entry");
		btAddEntry.setLayoutData(new GridData(GridData.END, SWT.BEGINNING, true, false));
		// Each click runs addEntry, which either shows the input row or sends it, depending on
		// newEntryActive.
		btAddEntry.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				addEntry(grpPortsConfiguration, dataAll);
			}
		});
	}

	/**
	 * Called once while the window is built and again after a successful add, once the old rows
	 * are disposed. It re-reads the device map so new instances appear. The separator spans every
	 * column and is the anchor the instance 0 row is moved below.
	 */
	private void createEntries(final Group grpPortsConfiguration) {
		final HashMap<String, String> dataAll = device.getDeviceHashMapDataSNMP();
		dataMSTP.clear();
		dataAll.forEach((key, value) -> {
			if (key.startsWith(".1.3.111.2.802.1.1.6.1.2")) { // only save Entries which belong to TABLE CONTENT
				dataMSTP.put(key, value); // put them into a MAP
			}
		});
		final Label lseparator = new Label(grpPortsConfiguration, SWT.HORIZONTAL | SWT.SEPARATOR);
		lseparator.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, noOfColumn, 1));
		// Must run before the loop: it chooses the instances and clears vlanUseArr, which the
		// loop's vlansFromHex calls then fill and insertExtraEntry reads.
		prepareDataForInterface(dataMSTP); // prepare Data for instance ID Propagation
		for (final String instance : instancesArr) {
			insertEntry(grpPortsConfiguration, instance, dataMSTP, false);
		}
		insertExtraEntry(grpPortsConfiguration, dataAll, lseparator);
	}

	/**
	 * An instance is listed when its key lies under the column-15 prefix and its value is "1"; the
	 * key's remainder after the prefix becomes the instance string. For example, prefix plus "5"
	 * with value "1" yields "5".
	 */
	private void prepareDataForInterface(final HashMap<String, String> data) {
		final LinkedList<String> instancesList = new LinkedList<String>();
		final int subFrom = ".1.3.111.2.802.1.1.6.1.2.1.15.1.".length();
		data.forEach((key, value) -> {
			if (key.startsWith(".1.3.111.2.802.1.1.6.1.2.1.15.1.")) {
				if (value.equals("1")) {
					instancesList.add(key.substring(subFrom, key.length()));
				}
			}
		});
		instancesArr = new String[instancesList.size()];
		instancesList.toArray(instancesArr);
		// Numeric sort, so "2" comes before "10", which plain string order would reverse.
		// extractInt drops non-digit characters and treats a digit-free string as 0.
		Arrays.sort(instancesArr, new Comparator<String>() {
			@Override
			public int compare(final String o1, final String o2) {
				return this.extractInt(o1) - this.extractInt(o2);
			}

			int extractInt(final String s) {
				final String num = s.replaceAll("\\D", "");
				// return 0 if no digits found
				return num.isEmpty() ? 0 : Integer.parseInt(num);
			}
		});
		// Clears the marks left by the previous pass before this pass's rows mark their VLANs
		// again.
		for (int i = 0; i < vlanUseArr.length; i++) {
			vlanUseArr[i] = false;
		}
	}

	/**
	 * Adds one grid row of eight cells, in column order, for instance number instances. When
	 * newEntry is true, the ID and VLAN fields are editable and Port Config and Delete are
	 * disabled; createEntries passes false.
	 */
	private void insertEntry(final Group grp, final String instances, final HashMap<String, String> data, final boolean newEntry) {
		// Instance ID text
		final Text txtInstanceIdText = new Text(grp, SWT.BORDER);
		txtInstanceIdText.setText(instances);
		GridData gd = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		gd.widthHint = 60;
		txtInstanceIdText.setLayoutData(gd);
		txtInstanceIdText.setEditable(newEntry);

		// Corresponding Vlans String
		final Text txtCorrespondingVlans = new Text(grp, SWT.BORDER);
		// Besides returning the text, vlansFromHex marks this instance's VLANs in vlanUseArr.
		txtCorrespondingVlans.setText(vlansFromHex(instances, data));
		gd = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		gd.widthHint = 360;
		txtCorrespondingVlans.setLayoutData(gd);
		txtCorrespondingVlans.setEditable(newEntry);

		// Priority Combo
		final Combo cmbPriority = new Combo(grp, SWT.DROP_DOWN | SWT.READ_ONLY);
		cmbPriority.setItems(priorityArr);
		// Column 10, indexed by instance, holds this instance's priority; a missing value selects
		// "0".
		cmbPriority.setData("oid", new StringBuilder(".1.3.111.2.802.1.1.6.1.2.1.10.1.").append(instances).toString());
		final String versionVal = data.getOrDefault(cmbPriority.getData("oid"), "0");
		findAndSelect(cmbPriority, versionVal);
		cmbPriority.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		cmbPriority.setData("type", "i");
		snmpWidgetsList.add(cmbPriority);

		// Max. Age Label
		Label l = new Label(grp, SWT.NONE);
		l.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		l.setText("---");

		// Forward Delay Label
		l = new Label(grp, SWT.NONE);
		l.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		l.setText("---");

		// Max. Hops Label
		l = new Label(grp, SWT.NONE);
		l.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		l.setText("---");

		// Port Config Button
		final Button btPortConfig = new Button(grp, SWT.PUSH);
		btPortConfig.setText("Port Config");
		btPortConfig.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
		btPortConfig.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Opens the port window for this row's instance, using the instance string
				// captured when the row was built.
				new MS400834M_SpanningTreePortConfig(MS400834M_SpanningTree.this.device, new StringBuilder("Port Config of Instance ").append(instances).toString(), instances)
						.openWindow(MS400834M_SpanningTree.this.contentComposite.getShell());
			}
		});
		btPortConfig.setEnabled(!newEntry);

		// Delete Checkbox
		final Button btDelete = new Button(grp, SWT.CHECK);
		btDelete.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
		// Column 15 of this row. applyAction queues "i6" here when the box is ticked, and
		// "iterator" carries the instance number used to purge pending sends for that instance.
		btDelete.setData("oid", new StringBuilder(".1.3.111.2.802.1.1.6.1.2.1.15.1.").append(instances).toString());
		btDelete.setData("iterator", instances);
		btDeleteList.add(btDelete);
		btDelete.setEnabled(!newEntry);
	}

	/**
	 * Appends the editable input row for a new instance. Only the two text fields are live; empty
	 * labels fill the cells from Priority to Port Config. The fields are stored in members so
	 * addEntry can read them on confirm.
	 */
	private void createField(final Group grp) {
		// Instance ID text
		txtInstanceIdText = new Text(grp, SWT.BORDER);
		GridData gd = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		gd.widthHint = 60;
		txtInstanceIdText.setLayoutData(gd);

		// Corresponding Vlans String
		txtCorrespondingVlans = new Text(grp, SWT.BORDER);
		gd = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		gd.widthHint = 360;
		// The VLAN list input is capped at 200 characters and is sent as typed, as a string value.
		txtCorrespondingVlans.setTextLimit(200);
		txtCorrespondingVlans.setLayoutData(gd);

		// Priority placeholder
		new Label(grp, SWT.NONE);

		// Max. Age placeholder
		new Label(grp, SWT.NONE);

		// Forward Delay placeholder
		new Label(grp, SWT.NONE);

		// Max. Hops placeholder
		new Label(grp, SWT.NONE);

		// Port Config placeholder
		new Label(grp, SWT.NONE);
	}

	/**
	 * Selects the first item exactly equal to selectValue and returns true; otherwise it selects
	 * index 0 and returns false. For example, "8192" picks index 2 and "5000" picks "0".
	 */
	private boolean findAndSelect(final Combo combo, final String selectValue) {
		final String[] itemsArr = combo.getItems();
		for (int i = 0; i < itemsArr.length; i++) {
			if (itemsArr[i].equals(selectValue)) {
				combo.select(i);
				return true;
			}
		}
		combo.select(0);
		return false;
	}

	/**
	 * Decodes the instance's VLAN bitmap, spread over columns 11 to 14, into text like "1-2,5".
	 * Each value is colon-separated hex, and each hex digit gives four bits, highest first. index
	 * counts bits across all four values, so a set bit at index n means VLAN n. If any of the four
	 * values is missing or empty, the method returns "" at once, though bits already decoded stay
	 * marked.
	 */
	private String vlansFromHex(final String instances, final HashMap<String, String> data) {
		final String[] vlanOidString = { new StringBuilder(".1.3.111.2.802.1.1.6.1.2.1.11.1.").append(instances).toString(),
				new StringBuilder(".1.3.111.2.802.1.1.6.1.2.1.12.1.").append(instances).toString(), new StringBuilder(".1.3.111.2.802.1.1.6.1.2.1.13.1.").append(instances).toString(),
				new StringBuilder(".1.3.111.2.802.1.1.6.1.2.1.14.1.").append(instances).toString() };
		// Start of the current run of set bits, or -1 outside a run. It carries across digits and
		// values, so a run may span them.
		int prevSetVlan = -1;
		int index = 0;
		final StringBuilder sb = new StringBuilder();
		for (int ioid = 0; ioid < vlanOidString.length; ioid++) {
			final String vlanIds = data.getOrDefault(vlanOidString[ioid], "");
			if (vlanIds.isEmpty()) {
				return "";
			}
			final String[] vlanArr = vlanIds.split(":");
			for (int i = 0; i < vlanArr.length; i++) {
				final String hexString = vlanArr[i];
				for (int j = 0; j < hexString.length(); j++) {
					// Prepending "0" parses a single hex digit; for example, "6" is 0110, so bits
					// 2 and 1 are set.
					final BigInteger val = new BigInteger(new StringBuilder("0").append(hexString.charAt(j)).toString(), 16);
					for (int k = 3; k >= 0; k--) {
						if (val.testBit(k)) {
							// bit set
							vlanUseArr[index - 1] = true;
							if (prevSetVlan == -1) {
								prevSetVlan = index;
							}
						} else {
							// bit unset
							if (prevSetVlan != -1) {
								// An unset bit closes the run at index-1. For example, a first
								// value of "60" sets indexes 1 and 2; index 3 is unset, so
								// addVlanRange(sb, 1, 3) appends "1-2,".
								addVlanRange(sb, prevSetVlan, index);
								prevSetVlan = -1;
							}
						}
						index++;
					}
				}
			}
		}
		// Closes a run that is still open after the last bit of the last value.
		if (prevSetVlan != -1) {
			addVlanRange(sb, prevSetVlan, index);
		}
		// remove trailing comma
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}

	/**
	 * Appends the run from prevSetVlan to index-1, followed by a comma: (5, 6) gives "5," and (5,
	 * 9) gives "5-8,". Callers strip the final comma.
	 */
	private void addVlanRange(final StringBuilder sb, final int prevSetVlan, final int index) {
		if (index - prevSetVlan == 1) {
			sb.append(prevSetVlan);
		} else {
			sb.append(new StringBuilder(String.valueOf(prevSetVlan)).append("-").append((index - 1)).toString());
		}
		sb.append(',');
	}

	/**
	 * Builds the fixed instance 0 row. Each widget is moved directly below the separator as soon
	 * as it is made, so widgets are created in reverse column order, Delete first and Instance ID
	 * last, and end up in column order ahead of the listed rows. Its Delete box is disabled and is
	 * not in btDeleteList, so instance 0 cannot be deleted here.
	 */
	private void insertExtraEntry(final Group grp, final HashMap<String, String> data, final Label lseparator) {
		// Delete Checkbox
		final Button btDelete = new Button(grp, SWT.CHECK);
		btDelete.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
		btDelete.setEnabled(false);
		btDelete.moveBelow(lseparator);

		// Port Config Button
		final Button btPortConfig = new Button(grp, SWT.PUSH);
		btPortConfig.setText("Port Config");
		btPortConfig.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
		btPortConfig.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				new MS400834M_SpanningTreePortConfig(MS400834M_SpanningTree.this.device, "Port Config of Instance 0", "0")
						.openWindow(MS400834M_SpanningTree.this.contentComposite.getShell());
			}
		});
		btPortConfig.moveBelow(lseparator);

		// Max. Hops Spinner
		final Spinner spinnerMaxHops = new Spinner(grp, SWT.BORDER);
		spinnerMaxHops.setMinimum(6);
		spinnerMaxHops.setMaximum(40);
		spinnerMaxHops.setIncrement(1);
		spinnerMaxHops.setPageIncrement(5);
		spinnerMaxHops.setData("oid", ".1.3.111.2.802.1.1.6.1.1.1.6.1");
		// Max hops has its own OID and goes through snmpWidgetsList without any conversion; the
		// spinner range is 6 to 40.
		spinnerMaxHops.setSelection(Integer.parseInt(data.getOrDefault(spinnerMaxHops.getData("oid"), "2")));
		spinnerMaxHops.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		snmpWidgetsList.add(spinnerMaxHops);
		spinnerMaxHops.moveBelow(lseparator);

		// Forward Delay Spinner
		// device value is in hundredths of a second
		final Spinner spinnerForwardDelay = new Spinner(grp, SWT.BORDER);
		spinnerForwardDelay.setMinimum(4);
		spinnerForwardDelay.setMaximum(30);
		spinnerForwardDelay.setIncrement(1);
		spinnerForwardDelay.setPageIncrement(5);
		spinnerForwardDelay.setData("oid", ".1.3.111.2.802.1.1.3.1.1.1.15.1");
		// Integer division drops the remainder: 1550 shows as 15, and applyAction then queues 1500
		// because it differs. A missing value shows 20.
		spinnerForwardDelay.setSelection(Integer.parseInt(data.getOrDefault(spinnerForwardDelay.getData("oid"), "2000")) / 100);
		spinnerForwardDelay.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		spinnersToConvert.add(spinnerForwardDelay);
		spinnerForwardDelay.moveBelow(lseparator);

		// Max. Age Spinner
		// device value is in hundredths of a second
		final Spinner spinnerMaxAge = new Spinner(grp, SWT.BORDER);

		spinnerMaxAge.setMinimum(6);
		spinnerMaxAge.setMaximum(40);
		spinnerMaxAge.setIncrement(1);
		spinnerMaxAge.setPageIncrement(5);
		spinnerMaxAge.setData("oid", ".1.3.111.2.802.1.1.3.1.1.1.13.1");
		// Same hundredths-to-seconds conversion; for example, 2000 shows as 20. A missing value
		// shows 6.
		spinnerMaxAge.setSelection(Integer.parseInt(data.getOrDefault(spinnerMaxAge.getData("oid"), "600")) / 100);
		spinnerMaxAge.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		spinnersToConvert.add(spinnerMaxAge);
		spinnerMaxAge.moveBelow(lseparator);

		// Priority Combo
		final Combo cmbPriority = new Combo(grp, SWT.DROP_DOWN | SWT.READ_ONLY);
		cmbPriority.setItems(priorityArr);
		// This priority uses its own OID rather than the per-instance column 10, and it is read
		// from the full device map.
		cmbPriority.setData("oid", ".1.3.111.2.802.1.1.3.1.1.1.3.1");
		final String versionVal = data.getOrDefault(cmbPriority.getData("oid"), "0");
		findAndSelect(cmbPriority, versionVal);
		cmbPriority.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		cmbPriority.setData("type", "i");
		snmpWidgetsList.add(cmbPriority);
		cmbPriority.moveBelow(lseparator);

		// Corresponding Vlans String
		final Text txtCorresponding1 = new Text(grp, SWT.BORDER);
		// Must come after every insertEntry, so that vlanUseArr already holds all listed
		// instances' VLANs; this field shows the remaining ones.
		txtCorresponding1.setText(getExtraVlans());
		GridData gd = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		gd.widthHint = 360;
		txtCorresponding1.setLayoutData(gd);
		txtCorresponding1.setEditable(false);
		txtCorresponding1.moveBelow(lseparator);

		// Instance ID text
		final Text txtInstanceId1 = new Text(grp, SWT.BORDER);
		txtInstanceId1.setText("0");
		gd = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		gd.widthHint = 60;
		txtInstanceId1.setLayoutData(gd);
		txtInstanceId1.setEditable(false);
		txtInstanceId1.moveBelow(lseparator);
	}

	private void addEntry(final Group grp, final HashMap<String, String> data) {
		if (newEntryActive) {
			// Only emptiness is checked here; the text goes to the device as typed.
			if (txtCorrespondingVlans.getText().isEmpty() || txtInstanceIdText.getText().isEmpty()) {
				// no data given
				MsgBox.displayBox(this.contentComposite.getShell(), SWT.ICON_ERROR, this.contentComposite.getShell().getText(), "Entry not created.");
			} else {
				// creating entry
				btAddEntry.setText("Creating...");
				btAddEntry.setEnabled(false);
				// LinkedHashMap keeps insertion order: first the VLAN list, tagged "s", to the
				// enterprise OID, then "i4" to the new instance's column 15.
				final HashMap<String, String> sendOidNewEntry = new LinkedHashMap<String, String>();
				sendOidNewEntry.put(".1.3.6.1.4.1.3181.16.5.2.18.1.2.0", new StringBuilder("s").append(txtCorrespondingVlans.getText()).toString());
				sendOidNewEntry.put(new StringBuilder(".1.3.111.2.802.1.1.6.1.2.1.15.1.").append(txtInstanceIdText.getText()).toString(), "i4");
				// SNMP work runs off the UI thread; widgets are touched only inside the asyncExec
				// runnable.
				final Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						final DeviceGetSetDataSNMP sender = new DeviceGetSetDataSNMP(MS400834M_SpanningTree.this.device);
						final boolean test = sender.setSELVEVIODeviceDataUnsort(sendOidNewEntry, MS400834M_SpanningTree.this.device.getSnmpVersionNo());
						try {
							// Waits 1.5 s, then re-polls the table subtree that createEntries
							// reads. A sleep or poll exception is logged and does not change the
							// result held in test.
							Thread.sleep(1500);
							sender.pollSnmpTableData("1.3.111.2.802.1.1.6.1.2");
						} catch (final Exception e) {
							NmpLogManager.getLogManager().debugLog(e);
						}

						// The window may close during the wait. It is checked again on the UI
						// thread because it can also close before the posted runnable runs.
						if (contentComposite.isDisposed()) {
							return;
						}
						contentComposite.getDisplay().asyncExec(new Runnable() {
							@Override
							public void run() {
								if (contentComposite.isDisposed()) {
									return;
								}
								if (test) {
									newEntryActive = false;
									btAddEntry.setEnabled(true);
									btAddEntry.setText("Add entry");
									// The old rows are about to be disposed, so the lists that
									// refer to their widgets are emptied here, and snmpWidgetsList
									// is pruned of disposed widgets below.
									btDeleteList.clear();
									spinnersToConvert.clear();
									final Control[] childrens = grp.getChildren();
									// keep the column header labels, dispose everything after them
									for (int i = noOfColumn; i < childrens.length; i++) {
										childrens[i].dispose();
									}
									// Removing disposed entries leaves only live widgets, such as
									// the global controls, in snmpWidgetsList before the rows are
									// rebuilt.
									final Iterator<Widget> iter = snmpWidgetsList.iterator();
									while (iter.hasNext()) {
										final Widget widget = iter.next();
										if (widget.isDisposed()) {
											iter.remove();
										}
									}
									// Rebuilds every row, including instance 0, from the freshly
									// polled data.
									createEntries(grp);
									grp.layout();
									grp.pack();
									contentComposite.layout();
									contentComposite.pack();
								} else {
									// On failure, the input row and newEntryActive stay as they
									// are, so the user can edit the fields and confirm again.
									btAddEntry.setEnabled(true);
									btAddEntry.setText("Confirm entry");
									MsgBox.displayBox(contentComposite.getShell(), SWT.ICON_ERROR, contentComposite.getShell().getText(), "Entry not created.");
								}
							}
						});
					}
				});
				t.start();
			}
		} else {
			// syncExec runs the setup on the display thread and waits for it to finish.
			contentComposite.getDisplay().syncExec(new Runnable() {

				@Override
				public void run() {
					newEntryActive = true;
					createField(grp);
					btAddEntry.setText("Confirm entry");
					// Delete boxes are unticked and disabled while an input row is shown.
					btDeleteList.forEach((btn) -> {
						btn.setEnabled(false);
						btn.setSelection(false);
					});
					grp.layout();
					grp.pack();
					contentComposite.layout();
					contentComposite.pack();
				}
			});
		}
	}

	/**
	 * Lists VLANs 1 to 4094 whose slot is unmarked, as runs in the same format; slot i is VLAN
	 * i+1. For example, if only VLANs 1-10 are marked, a run opens at slot 10, stays open to the
	 * end and closes with addVlanRange(sb, 11, 4095), giving "11-4094".
	 */
	private String getExtraVlans() {
		final StringBuilder sb = new StringBuilder();
		int prevSetVlan = -1;
		int i;
		for (i = 0; i < vlanUseArr.length; i++) {
			if (vlanUseArr[i] == false) {
				// bit unset
				if (prevSetVlan == -1) {
					prevSetVlan = i + 1;
				}
			} else {
				// bit set
				if (prevSetVlan != -1) {
					addVlanRange(sb, prevSetVlan, i + 1);
					prevSetVlan = -1;
				}
			}
		}
		if (prevSetVlan != -1) {
			addVlanRange(sb, prevSetVlan, i + 1);
		}
		// Removes the trailing comma left by the last addVlanRange call.
		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}

	@Override
	protected void applyAction() {
		sendOidDataMapPost = new LinkedHashMap<String, String>();
		final HashMap<String, String> data = device.getDeviceHashMapDataSNMP();

		// Walks the delete boxes from the last row to the first. For each ticked box, pending
		// sends for that instance are dropped before its delete is queued.
		final Iterator<Button> iter = btDeleteList.descendingIterator();
		while (iter.hasNext()) {
			final Button btDelete = iter.next();
			final String index = btDelete.getData("iterator").toString();
			if (btDelete.getSelection()) {
				// delete entry from MAPs
				deleteWidgets(index);
				// add deletion of entry to MAP
				sendOidDataMapPost.put((String) btDelete.getData("oid"), "i6");
			}
		}

		String setVal;
		String prevVal;

		// Translates the index back to the device value; for example, RSTP at index 1 becomes "2".
		// It is queued as "i2" only when it differs from the current value, and a missing value
		// counts as 3.
		setVal = versionConvert.get(cmbVersion.getSelectionIndex()).toString();
		prevVal = data.getOrDefault(cmbVersion.getData("oid"), "3");
		if (!setVal.equals(prevVal)) {
			sendOidDataMapPost.put(cmbVersion.getData("oid").toString(), new StringBuilder("i").append(setVal).toString());
		}

		for (final Spinner spinn : spinnersToConvert) {
			// Converts seconds back to hundredths: 15 becomes 1500 and is queued as "i1500" when
			// the device value differs. A missing device value counts as 400.
			final Integer value = (spinn.getSelection() * 100);
			if (!data.getOrDefault(spinn.getData("oid"), "400").equals(value.toString())) {
				sendOidDataMap.put(spinn.getData("oid").toString(), new StringBuilder("i").append(value).toString());
			}
		}

		// Both table subtrees are named for re-reading after the send.
		refreshOids = new String[] { "1.3.111.2.802.1.1.6.1.2", "1.3.111.2.802.1.1.6.1.4" };
	}

	/**
	 * Removes pending sends under the instance table whose OID ends with "." plus the instance
	 * number. For example, index "3" drops the column 10 priority ending ".1.3", while instance
	 * 13's ".13" does not match because the dot is required.
	 */
	private void deleteWidgets(final String index) {
		final String oidStartsWith = ".1.3.111.2.802.1.1.6.1.2";
		final Iterator<Map.Entry<String, String>> iter = sendOidDataMap.entrySet().iterator(); // delete whole entry from sendOidDataMap
		while (iter.hasNext()) {
			final Map.Entry<String, String> entry = iter.next();
			final String oid = entry.getKey();
			if (oid.endsWith("." + index) && oid.startsWith(oidStartsWith)) {
				iter.remove();
			}
		}
	}
}
