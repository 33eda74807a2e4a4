package com.selvevio.gui;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.applicationLogic.SelvevioMibDataResolver;
import com.selvevio.deviceDataBeans.DeviceObject;
import java.util.ArrayList;
import java.util.Arrays;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Builds the read-only SWT tables of device data that fill tab items of glanw's text tab folder.
 * Every cell value comes from the device's SNMP map, looked up by a key prefix plus an index.
 * Cells whose text matches no status word keep the white table background. If the static colors
 * are still null, SWT paints those cells in the default color.
 */
public class GuiApplicationMain {

	/**
	 * Must be assigned before any create method runs. Its tab folder, font and bundle are
	 * dereferenced without null checks.
	 */
	public GuiLogicAndAdditionalWindows glanw = null;

	public static Color cPastelLightRed;
	public static Color cPastelLightGreen;

	private void createTdmMuxVlanTable(DeviceObject device,
			CTabItem generalInfoTabItem) {
		// prepare ArrayList of vlan-ids
		ArrayList<String> vlansId = new ArrayList<String>();

		// Arrays.sort on Object[] uses natural ordering, so every key must be mutually Comparable.
		// For String keys the order is lexicographic, so "vlanID.10" comes before "vlanID.2", and
		// rows follow that order.
		Object[] keySet = device.getDeviceHashMapDataSNMP().keySet().toArray();
		Arrays.sort(keySet);

		for (int i = 0; i < keySet.length; i++) {
			// Only the map values of these keys are collected. The VLAN id value, not the key's
			// suffix, becomes the suffix for every other lookup; a value "100" leads to
			// "vlanName.100". Two keys holding the same value yield two identical rows.
			if (keySet[i].toString().startsWith("vlanID.")) {
				// The cast throws ClassCastException if a stored value is not a String.
				vlansId.add((String) device.getDeviceHashMapDataSNMP().get(
						keySet[i]));
			}
		}

		// CTabItem.setControl requires the control's parent to be the item's own folder, so the
		// table must be created on cTabFolderText.
		Table modulesTable = new Table(glanw.cTabFolderText,
				SWT.FULL_SELECTION | SWT.SINGLE);
		modulesTable.setLinesVisible(true);
		modulesTable.setHeaderVisible(true);
		modulesTable.setBackground(modulesTable.getDisplay().getSystemColor(
				SWT.COLOR_WHITE));
		if (glanw.textInfoFont != null) {
			modulesTable.setFont(glanw.textInfoFont);
		}
		// Column j shows keys[j], so both arrays must keep the same order and length (nine).
		String[] columns = new String[] {
				"Vlan ID",
				"Vlan valid",
				"Vlan " + glanw.al.bundle.getString("config.txt16"),
				"Vlan " + glanw.al.bundle.getString("info.txt108"),
				glanw.al.bundle.getString("info.txt151") + " 1 "
						+ glanw.al.bundle.getString("info.txt302"),
				glanw.al.bundle.getString("info.txt151") + " 2 "
						+ glanw.al.bundle.getString("info.txt302"),
				glanw.al.bundle.getString("info.txt151") + " 3 "
						+ glanw.al.bundle.getString("info.txt302"),
				glanw.al.bundle.getString("info.txt151") + " 4 "
						+ glanw.al.bundle.getString("info.txt302"),
				"Uplink " + glanw.al.bundle.getString("info.txt302") };
		for (int i = 0; i < columns.length; i++) {
			TableColumn tc = new TableColumn(modulesTable, SWT.LEFT);
			tc.setText(columns[i]);
		}

		String[] keys = new String[] { "vlanID.", "vlanValid.", "vlanName.",
				"vlanPrio.", "vlanPort1EgressMode.", "vlanPort2EgressMode.",
				"vlanPort3EgressMode.", "vlanPort4EgressMode.",
				"vlanUplinkEgressMode." };

		// With no "vlanID." keys the table shows only its header row.
		for (int i = 0; i < vlansId.size(); i++) {
			TableItem ti = new TableItem(modulesTable, SWT.NONE);
			for (int j = 0; j < keys.length; j++) {
				// containsKey passes a key that maps to null on to the resolver, unlike the CWDM
				// tables, which test get() != null.
				if (device.getDeviceHashMapDataSNMP().containsKey(
						keys[j] + vlansId.get(i))) {
					ti.setText(
							j,
							SelvevioMibDataResolver
									.ipMuxTdmMuxDataResolver(
											(String) device
													.getDeviceHashMapDataSNMP()
													.get(keys[j]
															+ vlansId.get(i)),
											keys[j] + vlansId.get(i),
											device.getDeviceType()));
				} else {
					ti.setText(
							j,
							ApplicationLogic
									.getApplicationLogicInstance().bundle
									.getString("info.txt23"));
				}
			}
		}
		// Columns are packed only after all rows are filled, so the widths fit the widest cell
		// text.
		for (int i = 0; i < modulesTable.getColumnCount(); i++) {
			modulesTable.getColumn(i).pack();
		}
		generalInfoTabItem.setControl(modulesTable);
		// Index 1 is the second tab, so the folder must already hold at least two items.
		glanw.cTabFolderText.setSelection(1);
	}

	private void createCwdmPortTable(DeviceObject device,
			CTabItem generalInfoTabItem) {
		Table modulesTable = new Table(glanw.cTabFolderText, SWT.FULL_SELECTION
				| SWT.SINGLE);
		modulesTable.setLinesVisible(true);
		modulesTable.setHeaderVisible(true);
		modulesTable.setBackground(modulesTable.getDisplay().getSystemColor(
				SWT.COLOR_WHITE));
		if (glanw.textInfoFont != null) {
			modulesTable.setFont(glanw.textInfoFont);
		}

		// Nine columns: column 0 holds the row labels, columns 1 to 8 hold ports 1 to 8. The
		// columns have no header text.
		for (int i = 0; i <= 8; i++) {
			new TableColumn(modulesTable, SWT.CENTER).setWidth(90);
		}

		// labels[i] and keys[i] are parallel; row i shows keys[i]. Both arrays must stay the same
		// length.
		String[] labels = new String[] { "Port-No.", "Channel Status",
				"Local-Line Link-Through", "Line-Local Link-Through",
				"Local Module", "Line Module", "Local Link", "Line Link",
				"Local TX-Fault", "Line TX-Fault", "Local Power Fault",
				"Line Power Fault", "Port Rate" };
		String[] keys = new String[] { "port", "portChannelEnabled.",
				"portLinkThroughLocalLine.", "portLinkThroughLineLocal.",
				"portLocalModuleInstalled.", "portLineModuleInstalled.",
				"portLocalLink.", "portLineLink.", "portLocalTxFault.",
				"portLineTxFault.", "portLocalPowerFault.",
				"portLinePowerFault.", "portRateSelect." };
		for (int i = 0; i < labels.length; i++) {
			TableItem ti = new TableItem(modulesTable, SWT.NONE);
			ti.setText(0, labels[i]);
			for (int j = 1; j <= 8; j++) {
				// "port" is a marker key and is never looked up. Its row prints "- 1 -" to "- 8 -"
				// in place of column headers.
				if (!keys[i].equals("port")) {
					// The key is the prefix plus the port number, e.g. "portLocalLink." + 3 ->
					// "portLocalLink.3". A missing key and a key mapped to null both get the
					// placeholder text.
					if (device.getDeviceHashMapDataSNMP().get(keys[i] + j) != null) {
						// The resolver gets only the prefix with its trailing dot, not the port
						// number.
						ti.setText(
								j,
								SelvevioMibDataResolver.compactCwdmDataResolver(
										(String) device
												.getDeviceHashMapDataSNMP()
												.get(keys[i] + j), keys[i]));
						// Coloring tests the resolved display text, not the raw SNMP value. The
						// match is exact and case-sensitive.
						if (ti.getText(j).equals("enabled")
								|| ti.getText(j).equals("installed")
								|| ti.getText(j).equals("on")
								|| ti.getText(j).equals("no alarm")) {
							ti.setBackground(j, cPastelLightGreen);
						} else if (ti.getText(j).equals("disabled")
								|| ti.getText(j).equals("not installed")
								|| ti.getText(j).equals("off")
								|| ti.getText(j).equals("alarm")) {
							ti.setBackground(j, cPastelLightRed);
						}
					} else {
						ti.setText(j,
								glanw.al.bundle.getString("info.txt68"));
					}
				} else {
					ti.setText(j, "- " + j + " -");
				}
			}
		}
		// Only the label column is packed; the port columns keep the fixed width of 90.
		modulesTable.getColumn(0).pack();
		generalInfoTabItem.setControl(modulesTable);
		glanw.cTabFolderText.setSelection(1);
	}

	private void createCwdmLocalModuleTable(DeviceObject device,
			CTabItem generalInfoTabItem) {
		Table modulesTable = new Table(glanw.cTabFolderText, SWT.FULL_SELECTION
				| SWT.SINGLE);
		modulesTable.setLinesVisible(true);
		modulesTable.setHeaderVisible(true);
		modulesTable.setBackground(modulesTable.getDisplay().getSystemColor(
				SWT.COLOR_WHITE));
		if (glanw.textInfoFont != null) {
			modulesTable.setFont(glanw.textInfoFont);
		}

		// Nine columns of width 130: labels plus module ports 1 to 8.
		for (int i = 0; i <= 8; i++) {
			new TableColumn(modulesTable, SWT.CENTER).setWidth(130);
		}

		String[] labels = new String[] {
				"Port-No.",
				"Connector type",
				"SONET compliance",
				"Gigabit ethernet compliance",
				"Fibre channel link length",
				"Fibre channel transmitter technology",
				"Fibre channel transmission media",
				"Fibre channel speed",
				"Nominal bit rate",
				"Link length 9micron/km",
				"Link length 9micron/100m",
				"Link length 50micron/10m",
				"Link length 62.5micron/10m",
				"Link length copper",
				"Vendor serial number",
				"Vendor date code",
				"Laser bias current",
				"Optical output power",
				"Optical received power",
				"Laser temperature",
				"Transceiver supply voltage",
				"Wavelength" };
		// Same row order as labels; the first entry is the "port" marker row.
		String[] keys = new String[] { "port", "localModuleConnector.",
				"localModuleTrCodeSonet.", "localModuleTrCodeGigabit.",
				"localModuleTrCodeFbLinkLength.",
				"localModuleTrCodeFbTrTech.", "localModuleTrCodeFbTrMedia.",
				"localModuleTrCodeFbSpeed.", "localModuleBrNominal.",
				"localModuleLength9km.", "localModuleLength9m.",
				"localModuleLength50.", "localModuleLength62.",
				"localModuleLengthCopper.", "localModuleVendorSN.",
				"localModuleDateCode.", "localModuleLaserCurrent.",
				"localModuleTransmittedPower.", "localModuleReceivedPower.",
				"localModuleLaserTemperature.", "localModuleVoltage.",
				"localModuleWaveLength." };
		for (int i = 0; i < labels.length; i++) {
			TableItem ti = new TableItem(modulesTable, SWT.NONE);
			ti.setText(0, labels[i]);
			for (int j = 1; j <= 8; j++) {
				if (!keys[i].equals("port")) {
					if (device.getDeviceHashMapDataSNMP().get(keys[i] + j) != null) {
						ti.setText(
								j,
								SelvevioMibDataResolver.compactCwdmDataResolver(
										(String) device
												.getDeviceHashMapDataSNMP()
												.get(keys[i] + j), keys[i]));
					} else {
						ti.setText(j,
								glanw.al.bundle.getString("info.txt68"));
					}
				} else {
					ti.setText(j, "- " + j + " -");
				}
			}
		}
		modulesTable.getColumn(0).pack();
		generalInfoTabItem.setControl(modulesTable);
		glanw.cTabFolderText.setSelection(1);
	}

	private void createCwdmLineModuleTable(DeviceObject device,
			CTabItem generalInfoTabItem) {
		Table modulesTable = new Table(glanw.cTabFolderText, SWT.FULL_SELECTION
				| SWT.SINGLE);
		modulesTable.setLinesVisible(true);
		modulesTable.setHeaderVisible(true);
		modulesTable.setBackground(modulesTable.getDisplay().getSystemColor(
				SWT.COLOR_WHITE));
		if (glanw.textInfoFont != null) {
			modulesTable.setFont(glanw.textInfoFont);
		}

		for (int i = 0; i <= 8; i++) {
			new TableColumn(modulesTable, SWT.CENTER).setWidth(130);
		}

		String[] labels = new String[] {
				"Port-No.",
				"Connector type",
				"SONET compliance",
				"Gigabit ethernet compliance",
				"Fibre channel link length",
				"Fibre channel transmitter technology",
				"Fibre channel transmission media",
				"Fibre channel speed",
				"Nominal bit rate",
				"Link length 9micron/km",
				"Link length 9micron/100m",
				"Link length 50micron/10m",
				"Link length 62.5micron/10m",
				"Link length copper",
				"Vendor serial number",
				"Vendor date code",
				"Laser bias current",
				"Optical output power",
				"Optical received power",
				"Laser temperature",
				"Transceiver supply voltage",
				"Wavelength" };
		// Same layout as the local module table, but with the "lineModule" prefixes.
		String[] keys = new String[] { "port", "lineModuleConnector.",
				"lineModuleTrCodeSonet.", "lineModuleTrCodeGigabit.",
				"lineModuleTrCodeFbLinkLength.",
				"lineModuleTrCodeFbTrTech.", "lineModuleTrCodeFbTrMedia.",
				"lineModuleTrCodeFbSpeed.", "lineModuleBrNominal.",
				"lineModuleLength9km.", "lineModuleLength9m.",
				"lineModuleLength50.", "lineModuleLength62.",
				"lineModuleLengthCopper.", "lineModuleVendorSN.",
				"lineModuleDateCode.", "lineModuleLaserCurrent.",
				"lineModuleTransmittedPower.", "lineModuleReceivedPower.",
				"lineModuleLaserTemperature.", "lineModuleVoltage.",
				"lineModuleWaveLength." };
		for (int i = 0; i < labels.length; i++) {
			TableItem ti = new TableItem(modulesTable, SWT.NONE);
			ti.setText(0, labels[i]);
			for (int j = 1; j <= 8; j++) {
				if (!keys[i].equals("port")) {
					if (device.getDeviceHashMapDataSNMP().get(keys[i] + j) != null) {
						ti.setText(
								j,
								SelvevioMibDataResolver.compactCwdmDataResolver(
										(String) device
												.getDeviceHashMapDataSNMP()
												.get(keys[i] + j), keys[i]));
					} else {
						ti.setText(j,
								glanw.al.bundle.getString("info.txt68"));
					}
				} else {
					ti.setText(j, "- " + j + " -");
				}
			}
		}
		modulesTable.getColumn(0).pack();
		generalInfoTabItem.setControl(modulesTable);
		glanw.cTabFolderText.setSelection(1);
	}

	private void createCwdmPowerModuleTable(DeviceObject device,
			CTabItem generalInfoTabItem) {
		Table modulesTable = new Table(glanw.cTabFolderText, SWT.FULL_SELECTION
				| SWT.SINGLE);
		modulesTable.setLinesVisible(true);
		modulesTable.setHeaderVisible(true);
		modulesTable.setBackground(modulesTable.getDisplay().getSystemColor(
				SWT.COLOR_WHITE));
		if (glanw.textInfoFont != null) {
			modulesTable.setFont(glanw.textInfoFont);
		}

		// Three columns: labels plus power supplies 1 and 2.
		for (int i = 0; i <= 2; i++) {
			new TableColumn(modulesTable, SWT.CENTER).setWidth(180);
		}

		String[] labels = new String[] { "Power Supply No.", "Art.-No.",
				"Ser.-No.", "Description", "Temperature [C]",
				"Operation status", "Power output [W]", "Load level [%]",
				"Fan status" };
		String[] keys = new String[] { "port", "powerArtNo.", "powerSerNo.",
				"powerDesc.", "powerTemperature.", "powerStatus.",
				"powerSuppliedPower.", "powerLoad.", "powerFanStatus." };
		for (int i = 0; i < labels.length; i++) {
			TableItem ti = new TableItem(modulesTable, SWT.NONE);
			ti.setText(0, labels[i]);
			// The suffixes are only 1 and 2, e.g. "powerStatus.1" and "powerStatus.2".
			for (int j = 1; j <= 2; j++) {
				if (!keys[i].equals("port")) {
					if (device.getDeviceHashMapDataSNMP().get(keys[i] + j) != null) {
						ti.setText(
								j,
								SelvevioMibDataResolver.compactCwdmDataResolver(
										(String) device
												.getDeviceHashMapDataSNMP()
												.get(keys[i] + j), keys[i]));
						if (ti.getText(j).equals("active")) {
							ti.setBackground(j, cPastelLightGreen);
						} else if (ti.getText(j).equals("not active")) {
							ti.setBackground(j, cPastelLightRed);
						}
					} else {
						ti.setText(j,
								glanw.al.bundle.getString("info.txt68"));
					}
				} else {
					ti.setText(j, "- " + j + " -");
				}
			}
		}
		modulesTable.getColumn(0).pack();
		generalInfoTabItem.setControl(modulesTable);
		glanw.cTabFolderText.setSelection(1);
	}

	private void createCwdmLineIntTable(DeviceObject device,
			CTabItem generalInfoTabItem) {
		Table modulesTable = new Table(glanw.cTabFolderText, SWT.FULL_SELECTION
				| SWT.SINGLE);
		modulesTable.setLinesVisible(true);
		modulesTable.setHeaderVisible(true);
		modulesTable.setBackground(modulesTable.getDisplay().getSystemColor(
				SWT.COLOR_WHITE));
		if (glanw.textInfoFont != null) {
			modulesTable.setFont(glanw.textInfoFont);
		}

		// Two columns: labels plus the single index 1. There is no "port" marker row, so the first
		// row is "Art.-No.".
		for (int i = 0; i <= 1; i++) {
			new TableColumn(modulesTable, SWT.CENTER).setWidth(180);
		}

		String[] labels = new String[] { "Art.-No.", "Ser.-No.",
				"West link status", "East link status", "West channel status",
				"East channel status", "West link receive power [dBm]",
				"East link receive power [dBm]" };
		String[] keys = new String[] { "lineIfArtNo.", "lineIfSerNo.",
				"lineIfWestLinkStatus.", "lineIfEastLinkStatus.",
				"lineIfWestChannelStatus.", "lineIfEastChannelStatus.",
				"lineIfWestLinkRcvPower.", "lineIfEastLinkRcvPower." };
		for (int i = 0; i < labels.length; i++) {
			TableItem ti = new TableItem(modulesTable, SWT.NONE);
			ti.setText(0, labels[i]);
			// This loop runs once, with j = 1, so every key ends in ".1".
			for (int j = 1; j <= 1; j++) {
				if (device.getDeviceHashMapDataSNMP().get(keys[i] + j) != null) {
					ti.setText(
							j,
							SelvevioMibDataResolver.compactCwdmDataResolver(
									(String) device.getDeviceHashMapDataSNMP()
											.get(keys[i] + j), keys[i]));
					if (ti.getText(j).equals("on")
							|| ti.getText(j).equals("in use")) {
						ti.setBackground(j, cPastelLightGreen);
					} else if (ti.getText(j).equals("of")
							|| ti.getText(j).equals("unknown")
							|| ti.getText(j).equals("not in use")) {
						ti.setBackground(j, cPastelLightRed);
					}
				} else {
					ti.setText(j,
							glanw.al.bundle.getString("info.txt68"));
				}
			}
		}
		modulesTable.getColumn(0).pack();
		generalInfoTabItem.setControl(modulesTable);
		glanw.cTabFolderText.setSelection(1);
	}

	private void createCwdmPassiveModuleTable(DeviceObject device,
			CTabItem generalInfoTabItem) {
		Table modulesTable = new Table(glanw.cTabFolderText, SWT.FULL_SELECTION
				| SWT.SINGLE);
		modulesTable.setLinesVisible(true);
		modulesTable.setHeaderVisible(true);
		modulesTable.setBackground(modulesTable.getDisplay().getSystemColor(
				SWT.COLOR_WHITE));
		if (glanw.textInfoFont != null) {
			modulesTable.setFont(glanw.textInfoFont);
		}

		// Labels plus index 1 only; two rows, each read from a key ending in ".1".
		for (int i = 0; i <= 1; i++) {
			new TableColumn(modulesTable, SWT.CENTER).setWidth(180);
		}

		String[] labels = new String[] { "Art.-No.", "Ser.-No." };
		String[] keys = new String[] { "passiveArtNo.", "passiveSerNo." };
		for (int i = 0; i < labels.length; i++) {
			TableItem ti = new TableItem(modulesTable, SWT.NONE);
			ti.setText(0, labels[i]);
			for (int j = 1; j <= 1; j++) {
				if (device.getDeviceHashMapDataSNMP().get(keys[i] + j) != null) {
					ti.setText(
							j,
							SelvevioMibDataResolver.compactCwdmDataResolver(
									(String) device.getDeviceHashMapDataSNMP()
											.get(keys[i] + j), keys[i]));
				} else {
					ti.setText(j,
							glanw.al.bundle.getString("info.txt68"));
				}
			}
		}
		modulesTable.getColumn(0).pack();
		generalInfoTabItem.setControl(modulesTable);
		glanw.cTabFolderText.setSelection(1);
	}

	private void createCwdmChProtTable(DeviceObject device,
			CTabItem generalInfoTabItem) {
		Table modulesTable = new Table(glanw.cTabFolderText, SWT.FULL_SELECTION
				| SWT.SINGLE);
		modulesTable.setLinesVisible(true);
		modulesTable.setHeaderVisible(true);
		modulesTable.setBackground(modulesTable.getDisplay().getSystemColor(
				SWT.COLOR_WHITE));
		if (glanw.textInfoFont != null) {
			modulesTable.setFont(glanw.textInfoFont);
		}

		// Nine columns of width 100: labels plus channels 1 to 8.
		for (int i = 0; i <= 8; i++) {
			new TableColumn(modulesTable, SWT.CENTER).setWidth(100);
		}

		String[] labels = new String[] { "Port No.", "Coupling", "Mode",
				"Status" };
		// Row i is read from keys[i]; the label text shown is labels[i] at the same index.
		String[] keys = new String[] { "port", "channelProtectionCoupling.",
				"channelProtectionStatus.", "channelProtectionActivationFlag." };
		for (int i = 0; i < labels.length; i++) {
			TableItem ti = new TableItem(modulesTable, SWT.NONE);
			ti.setText(0, labels[i]);
			for (int j = 1; j <= 8; j++) {
				if (!keys[i].equals("port")) {
					if (device.getDeviceHashMapDataSNMP().get(keys[i] + j) != null) {
						ti.setText(
								j,
								SelvevioMibDataResolver.compactCwdmDataResolver(
										(String) device
												.getDeviceHashMapDataSNMP()
												.get(keys[i] + j), keys[i]));
						if (ti.getText(j).equals("enabled")
								|| ti.getText(j).equals("active")) {
							ti.setBackground(j, cPastelLightGreen);
						} else if (ti.getText(j).equals("disabled")
								|| ti.getText(j).equals("not active")) {
							ti.setBackground(j, cPastelLightRed);
						}
					} else {
						ti.setText(j,
								glanw.al.bundle.getString("info.txt68"));
					}
				} else {
					ti.setText(j, "- " + j + " -");
				}
			}
		}
		modulesTable.getColumn(0).pack();
		generalInfoTabItem.setControl(modulesTable);
		glanw.cTabFolderText.setSelection(1);
	}
}
