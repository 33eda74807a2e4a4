package com.selvevio.gui;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.applicationLogic.SelvevioMibDataResolver;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import java.util.ArrayList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Builds tab contents that display a device's SNMP values, looked up in its data map by key prefix
 * plus index.
 */
public class GuiApplicationMain {

	/**
	 * Must be set before any table is built, because every method reads the tab folder, font and
	 * bundle from it.
	 */
	public GuiLogicAndAdditionalWindows glanw = null;
	/**
	 * These colours are shared by all instances. If they are unset, SWT treats a null background
	 * as the default colour.
	 */
	public static Color cPastelLightRed;
	public static Color cPastelLightGreen;

	/**
	 * createDeviceModulesTableSelvevioSnmp creates the devices modules table
	 * for a certain snmp device
	 * 
	 * @param device
	 *            the snmp device to be scanned
	 * @param generalInfoTabItem
	 *            CTabItem object of the current tab
	 */
	private void createDeviceModulesTableSelvevioSnmp(final DeviceObject device,
			CTabItem generalInfoTabItem) {

		Table modulesTable = new Table(glanw.cTabFolderText, SWT.FULL_SELECTION | SWT.SINGLE);
		modulesTable.setLinesVisible(true);
		modulesTable.setHeaderVisible(true);
		modulesTable.setBackground(modulesTable.getDisplay().getSystemColor(SWT.COLOR_WHITE));

		if (glanw.textInfoFont != null)
			modulesTable.setFont(glanw.textInfoFont);

		// Other device types get a table with no columns or rows.
		if (device.getDeviceType() == DeviceTypeAndStatus.SNMP_2
				|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_3
				|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_14
				|| device.getDeviceType() == DeviceTypeAndStatus.SNMP_28) {

			ArrayList<String> indexList = new ArrayList<String>();

			// The loop bound is the device type value itself, so the type constant also serves as
			// the number of slots probed, with slot keys numbered from 1.
			for (int i = 1; i <= device.getDeviceType(); i++) {

				// Only slots with a known article number become columns. indexList holds their
				// slot numbers as strings, and column j shows slot indexList.get(j - 1).
				if (device.getDeviceHashMapDataSNMP().get("artNo." + i) != null
						&& !device.getDeviceHashMapDataSNMP().get("artNo." + i)
								.equals("unknown"))

					indexList.add("" + i);

			}

			// The condition is <= on purpose: column 0 holds the row labels and columns 1..size
			// hold one populated slot each, so a device with 3 filled slots gets 4 columns.
			for (int i = 0; i <= indexList.size(); i++) {
				TableColumn tmA = new TableColumn(modulesTable, SWT.LEFT);
				tmA.setWidth(100);
			}

			// labels and keys are parallel arrays. Entry i of each defines one row, so their
			// lengths and order must stay in step.
			String[] labels = { "Slot-No.", "Article-No.", "Serial-No.",
					"Link 1", "Link 2", "Link 3", "Link 4", "Port 1", "Port 2",
					"Port 3", "Port 4", "Temperature [C]",
					"Module Power [W]", "Module Power Load [%]",
					"Module Power Stat.", "Status" };

			String[] keys = { "slot", "artNo.", "serNo.", "tpLink1.",
					"fbLink1.", "tpLink2.", "fbLink2.", "tpPort1.", "fbPort1.",
					"tpPort2.", "fbPort2.", "moduleTemp.", "modulePower.",
					"modulePowerLoad.", "modulePowerStat.", "moduleAlarm." };

			for (int i = 0; i < labels.length; i++) {

				TableItem ti = new TableItem(modulesTable, SWT.NONE);
				ti.setText(0, labels[i]);

				for (int j = 1; j <= indexList.size(); j++) {
					if (!keys[i].equals("slot")) {

						if (device.getDeviceHashMapDataSNMP().get(
								keys[i] + indexList.get(j - 1)) != null) {

							if (!keys[i].equals("tpLink1.")
									&& !keys[i].equals("tpLink2.")
									&& !keys[i].equals("fbLink2.")
									&& !keys[i].equals("fbLink1.")) {

								// Twisted-pair ports resolve with false and fibre ports with true
								// (handled in the outer else branch).
								if (!keys[i].equals("tpPort1.")
										&& !keys[i].equals("tpPort2.")) {

									if (!keys[i].equals("fbPort1.")
											&& !keys[i].equals("fbPort2.")) {

										if (keys[i].equals("modulePowerStat.")) {
											ti.setText(
													j,
													SelvevioMibDataResolver.powerStatusResolver((String) device
															.getDeviceHashMapDataSNMP().get(
																	keys[i]
																			+ indexList
																					.get(j - 1))));
										} else if (keys[i]
												.equals("moduleAlarm.")) {
											// The value is known to be non-null from the check
											// above. 0 is coloured green, 1 red, and any other
											// value is left uncoloured.
											if (device.getDeviceHashMapDataSNMP().get(keys[i]+ indexList.get(j - 1)).equals("0")){
												ti.setBackground(j, cPastelLightGreen);
											} else {
												if (device.getDeviceHashMapDataSNMP().get(keys[i]+ indexList.get(j - 1)).equals("1")) {
													ti.setBackground(j, cPastelLightRed);
												}									
											}
											ti.setText(j, SelvevioMibDataResolver.alarmResolver((String) device.getDeviceHashMapDataSNMP().get(keys[i]+ indexList.get(j - 1))));
										} else {

											// The value "-255" is replaced by a localized text
											// instead of being shown raw.
											if (device.getDeviceHashMapDataSNMP().get(keys[i]+ indexList.get(j - 1)).equals("-255")){
												ti.setText(j, glanw.al.bundle.getString("info.txt67"));
										} else {
											ti.setText(j, (String) device.getDeviceHashMapDataSNMP().get(keys[i] + indexList.get(j - 1)));

											} 
										}
								} else
									ti.setText(
											j,
											SelvevioMibDataResolver
													.portResolver((String) device
															.getDeviceHashMapDataSNMP()
															.get(keys[i]
																	+ indexList
																			.get(j - 1)),
															false));
						} else {

							// Row 1 is the Article-No. row, and it is already filled because rows
							// are built in label order before the port rows. A module with this
							// article number shows "sfp" instead of a resolved fibre port value.
							if (modulesTable.getItem(1).getText(j).equals(
										"MS416453MR"))
									ti.setText(j, "sfp");
							else
									ti.setText(
											j,
											SelvevioMibDataResolver
													.portResolver((String) device
															.getDeviceHashMapDataSNMP()
															.get(keys[i]
																	+ indexList
																			.get(j - 1)),
															true));
						}
					} else {
							// Link status colours follow 0 = red and 1 = green. This is the
							// reverse of the moduleAlarm rule, where 0 means no alarm. Any other
							// value keeps the default background.
							if(device.getDeviceHashMapDataSNMP().get(keys[i]+indexList.get(j-1)).equals("0")){
								ti.setBackground(j, cPastelLightRed);
							} else if (device.getDeviceHashMapDataSNMP().get(keys[i]+indexList.get(j-1)).equals("1")){
								ti.setBackground(j, cPastelLightGreen);
							}
							ti.setText(j, SelvevioMibDataResolver.linkStatusResolver((String) device.getDeviceHashMapDataSNMP().get(keys[i]+ indexList.get(j-1))));
					}
				} else {
						// A slot with no value for this key shows a localized placeholder, so
						// every cell gets text.
						ti.setText(j, glanw.al.bundle.getString("info.txt68"));
				}
			} else {

				// The "slot" row has no SNMP key; it shows the slot number itself.
				ti.setText(j, indexList.get(j - 1));
			}
		}
	}
}

		// Columns are packed only after all cells are filled, so the widths fit the longest text.
		for (int i = 0; i < modulesTable.getColumnCount(); i++)
			modulesTable.getColumn(i).pack();

		generalInfoTabItem.setControl(modulesTable);
		// Switches the folder to its second tab.
		glanw.cTabFolderText.setSelection(1);

	}

	/**
	 * createTdmMuxUplinkTable shows one group per uplink of a TDM mux with
	 * its link and SFP data
	 * 
	 * @param device
	 *            the snmp device
	 * @param generalInfoTabItem
	 *            CTabItem
	 */
	private void createTdmMuxUplinkTable(DeviceObject device, CTabItem generalInfoTabItem) {

		GridLayout glGeneralInfo = new GridLayout();
		glGeneralInfo.numColumns = 1;
		glGeneralInfo.makeColumnsEqualWidth = true;
		glGeneralInfo.marginHeight = 7;
		glGeneralInfo.marginWidth = 7;
		glGeneralInfo.horizontalSpacing = 20;

		ScrolledComposite scrolledGeneralInfo = new ScrolledComposite(
				glanw.cTabFolderText, SWT.V_SCROLL | SWT.H_SCROLL);
		Composite compositGeneralInfo = new Composite(scrolledGeneralInfo,
				SWT.NONE);
		compositGeneralInfo.setLayout(glGeneralInfo);

		// Defaults to 2 uplinks when the count key is absent or its value fails to parse.
		int numUplinks = 2;
		try {

			if (device.getDeviceHashMapDataSNMP().containsKey(
					"gtdmNumUplinkSlots.0"))
				numUplinks = Integer.parseInt((String) device.getDeviceHashMapDataSNMP()
						.get("gtdmNumUplinkSlots.0"));

		} catch (NumberFormatException nfe) {

			numUplinks = 2;
		}

		String[] labels = { glanw.al.bundle.getString("info.txt104"),
				glanw.al.bundle.getString("info.txt266"),
				glanw.al.bundle.getString("info.txt267"),
				glanw.al.bundle.getString("info.txt268"),
				glanw.al.bundle.getString("info.txt269"),
				glanw.al.bundle.getString("ipReq.art"),
				glanw.al.bundle.getString("ipReq.ser"),
				glanw.al.bundle.getString("info.txt28"),
				glanw.al.bundle.getString("info.txt122"),
				glanw.al.bundle.getString("info.txt173"),
				glanw.al.bundle.getString("info.txt33"),
				glanw.al.bundle.getString("info.txt270"),
				"TX " + glanw.al.bundle.getString("info.txt110"),
				"RX " + glanw.al.bundle.getString("info.txt110"),
				"SFP " + glanw.al.bundle.getString("info.txt272") };

		String[] keys = { "uplLinkStatus.", "uplSFPDetStatus.",
				"uplStatusTrap.", "uplDetectTrap.", "sfpVendorName.",
				"sfpProductId.", "sfpSerialNo.", "sfpConnType.",
				"sfpWavelength.", "sfpTemperatureStatus.", "sfpSupplyVccStatus.",
				"sfpTxBiasStatus.", "sfpTxPowerStatus.", "sfpRxPowerStatus.",
				"sfpTrapsEnable." };

		// Uplinks are numbered from 1, and every key is suffixed with that number.
		for (int i = 1; i <= numUplinks; i++) {
			GridData gd = new GridData();
			gd.grabExcessHorizontalSpace = true;
			gd.horizontalAlignment = GridData.FILL;

			GridLayout grpLayout = new GridLayout();
			// Each label/value pair takes 2 cells, so 6 columns show 3 pairs per row.
			grpLayout.numColumns = 6;
			grpLayout.makeColumnsEqualWidth = true;
			grpLayout.marginHeight = 5;
			grpLayout.marginWidth = 5;
			grpLayout.horizontalSpacing = 25;

			Group grp = new Group(compositGeneralInfo, SWT.NONE);
			grp.setText(glanw.al.bundle.getString("info.txt297") + " " + i);
			grp.setLayoutData(gd);
			grp.setLayout(grpLayout);

			for (int x = 0; x < labels.length; x++) {
				GridData gdGrp = new GridData();
				gdGrp.grabExcessHorizontalSpace = false;
				gdGrp.horizontalAlignment = GridData.BEGINNING;

				Label l = new Label(grp, SWT.NONE);
				l.setText(labels[x]);
				l.setLayoutData(gdGrp);

				// Every control gets its own GridData, because SWT layout data must not be shared
				// between controls.
				gdGrp = new GridData();
				gdGrp.grabExcessHorizontalSpace = false;
				gdGrp.horizontalAlignment = GridData.BEGINNING;

				l = new Label(grp, SWT.NONE);
				l.setForeground(l.getDisplay()
						.getSystemColor(SWT.COLOR_BLUE));

				if (device.getDeviceHashMapDataSNMP().containsKey(
						keys[x] + i)) {
					l
							.setText(SelvevioMibDataResolver
									.ipMuxTdmMuxDataResolver((String) device
											.getDeviceHashMapDataSNMP().get(
													keys[x] + i), keys[x] + i,
											device.getDeviceType()));

					// Colour comes from the resolved text: up, detected and good are green, while
					// down and anything starting with "lo" or "hi" is red. Every other value stays
					// blue.
					if (l.getText().equals("up") || l.getText().equals("detected")
							|| l.getText().equals("good"))
						l.setForeground(l.getDisplay().getSystemColor(
								SWT.COLOR_DARK_GREEN));
					else if (l.getText().equals("down") || l.getText().startsWith("lo")	|| l.getText().startsWith("hi"))
						l.setForeground(l.getDisplay().getSystemColor(
								SWT.COLOR_RED));
				} else
					l.setText(glanw.al.bundle.getString("info.txt68"));

				l.setLayoutData(gdGrp);
			}
		}

		// The content is packed before being handed to the ScrolledComposite, so it has a size to
		// scroll over.
		compositGeneralInfo.pack();
		scrolledGeneralInfo.setContent(compositGeneralInfo);

		generalInfoTabItem.setControl(scrolledGeneralInfo);

	}
	
	/**
	 * createTdmMuxEthernetTable creates Ethernet-Table for TDMMux 0x/7x
	 * 
	 * @param device
	 *            the snmp device
	 * @param generalInfoTabItem
	 *            CTabItem
	 */
	private void createTdmMuxEthernetTable(DeviceObject device, CTabItem generalInfoTabItem) {
		Table modulesTable = new Table(glanw.cTabFolderText, SWT.FULL_SELECTION | SWT.SINGLE);
		modulesTable.setLinesVisible(true);
		modulesTable.setHeaderVisible(true);
		modulesTable.setBackground(modulesTable.getDisplay().getSystemColor(SWT.COLOR_WHITE));

		if (glanw.textInfoFont != null)
			modulesTable.setFont(glanw.textInfoFont);

		String[] columns = { "No.", glanw.al.bundle.getString("info.txt104"),
				glanw.al.bundle.getString("info.txt105"),
				glanw.al.bundle.getString("info.txt106"),
				glanw.al.bundle.getString("config.txt16"),
				glanw.al.bundle.getString("info.txt277"),
				glanw.al.bundle.getString("info.txt278"),
				glanw.al.bundle.getString("info.txt279"),
				glanw.al.bundle.getString("global.default")+" Vlan",
				glanw.al.bundle.getString("info.txt280")+" [Mbps]",
				glanw.al.bundle.getString("info.txt267") };

		for (int i = 0; i < columns.length; i++) {
			TableColumn tC = new TableColumn(modulesTable, SWT.LEFT);
			tC.setText(columns[i]);
		}

		// Ethernet rows start at index 0, which is the uplink, so the reported port count gets one
		// extra row. For example, "4" gives 5 rows, indices 0..4. The default of 5 matches that
		// layout. A value that isn't a number also falls back to 5.
		int numInterfaces = 5;
		try {

			if (device.getDeviceHashMapDataSNMP().containsKey(
					"gtdmNumEthernetPorts.0"))
				numInterfaces = Integer.parseInt((String) device
						.getDeviceHashMapDataSNMP()
						.get("gtdmNumEthernetPorts.0")) + 1;
			else
				numInterfaces = 5;

		} catch (NumberFormatException nfe) {

			numInterfaces = 5;
		}

		String[] keys = { "ethConfigPortIndex.", "ethLinkStatus.", "ethSpeed.",
				"ethDuplex.", "ethDescription.", "ethSpeedmode.",
				"ethFlowCtrlEn.", "ethVlanMode.", "ethDefaultVlan.",
				"ethRateLimitMb.", "ethLinkTrap." };

		for (int i = 0; i < numInterfaces; i++) {
			TableItem ti = new TableItem(modulesTable, SWT.NONE);
			for (int j = 0; j < keys.length; j++) {
				// A missing key shows the info.txt23 text, unlike the info.txt68 placeholder used
				// in the other tables.
				if (device.getDeviceHashMapDataSNMP().containsKey(
						keys[j] + i))
					{
					ti.setText(j, SelvevioMibDataResolver
							.ipMuxTdmMuxDataResolver((String) device
									.getDeviceHashMapDataSNMP()
									.get(keys[j] + i), keys[j] + i,
									device.getDeviceType()));
					// the interface with index 0 is the uplink
					if (j == 0)
						if (i == 0)
							ti.setText(j, "uplink");
					// Only the link status column (index 1) is coloured; text other than "up" or
					// "down" keeps the default background.
					if (j == 1) {
						if (SelvevioMibDataResolver
								.ipMuxTdmMuxDataResolver((String) device
										.getDeviceHashMapDataSNMP().get(
												keys[j] + i), keys[j] + i,
												device.getDeviceType()).equals(
										"up")) {
							ti.setBackground(j, cPastelLightGreen);
						} else if (SelvevioMibDataResolver
								.ipMuxTdmMuxDataResolver(
										(String) device.getDeviceHashMapDataSNMP().get(
												keys[j] + i), keys[j] + i,
										device.getDeviceType()).equals("down")) {
							ti.setBackground(j, cPastelLightRed);
						}
					}
				} else {
					ti
							.setText(
									j,
									ApplicationLogic
											.getApplicationLogicInstance().bundle
											.getString("info.txt23"));
				}
			}
		}

		for (int i = 0; i < modulesTable.getColumnCount(); i++) {
			modulesTable.getColumn(i).pack();
		}
		generalInfoTabItem.setControl(modulesTable);
		glanw.cTabFolderText.setSelection(1);
	}
	
	/**
	 * createTdmMuxE1T1Table creates E1/T1-Table for TDMMux 0x/7x
	 * 
	 * @param device
	 *            the snmp device
	 * @param generalInfoTabItem
	 *            CTabItem
	 */
	private void createTdmMuxE1T1Table(DeviceObject device, CTabItem generalInfoTabItem) {
		Table modulesTable = new Table(glanw.cTabFolderText, SWT.FULL_SELECTION | SWT.SINGLE);
		modulesTable.setLinesVisible(true);
		modulesTable.setHeaderVisible(true);
		modulesTable.setBackground(modulesTable.getDisplay().getSystemColor(SWT.COLOR_WHITE));

		if (glanw.textInfoFont != null)
			modulesTable.setFont(glanw.textInfoFont);

		String[] columns = { "No.", glanw.al.bundle.getString("info.txt104"),
				"AIS",
				glanw.al.bundle.getString("config.txt16"),
				glanw.al.bundle.getString("info.txt281"),
				glanw.al.bundle.getString("info.txt282"),
				glanw.al.bundle.getString("info.txt283"),
				glanw.al.bundle.getString("info.txt284"),
				glanw.al.bundle.getString("info.txt285"),
				glanw.al.bundle.getString("info.txt286"),
				glanw.al.bundle.getString("info.txt287"),
				glanw.al.bundle.getString("info.txt288"),
				glanw.al.bundle.getString("info.txt267"),
				glanw.al.bundle.getString("info.txt267_1")};

		for (int i = 0; i < columns.length; i++) {
			TableColumn tC = new TableColumn(modulesTable, SWT.LEFT);
			tC.setText(columns[i]);
		}

		// E1/T1 interfaces are numbered from 1 with no uplink row, so the count is used unchanged.
		// The default is 8 when it is absent or not a number.
		int numInterfaces = 8;
		try {

			if (device.getDeviceHashMapDataSNMP().containsKey(
					"gtdmNumInterfaces.0"))
				numInterfaces = Integer.parseInt((String) device
						.getDeviceHashMapDataSNMP().get("gtdmNumInterfaces.0"));
			else
				numInterfaces = 8;

		} catch (NumberFormatException nfe) {

			numInterfaces = 8;
		}

		// keys and columns are parallel. Entry j of keys fills column j, so both arrays must keep
		// 14 entries in the same order.
		String[] keys = { "ifIfIndex.", "ifLinkStatus.", "ifAISStatus.",
				"ifDescription.", "ifLineType.", "ifType.",
				"ifEmulation.", "ifBaud.", "ifLineCoding.",
				"ifLineBuildout.", "ifClock.", "ifDataMode.",
				"ifLinkTraps.", "ifAISTraps." };

		for (int i = 1; i <= numInterfaces; i++) {
			TableItem ti = new TableItem(modulesTable, SWT.NONE);
			for (int j = 0; j < keys.length; j++) {
				if (device.getDeviceHashMapDataSNMP().containsKey(
						keys[j] + i))
					{
					ti.setText(j, SelvevioMibDataResolver
							.ipMuxTdmMuxDataResolver((String) device
									.getDeviceHashMapDataSNMP()
									.get(keys[j] + i), keys[j] + i,
									device.getDeviceType()));
					
					// Both the link column and the AIS column are coloured with the same up/down
					// rule.
					if (j == 1 || j == 2) {
						if (SelvevioMibDataResolver
								.ipMuxTdmMuxDataResolver((String) device
										.getDeviceHashMapDataSNMP().get(
												keys[j] + i), keys[j] + i,
												device.getDeviceType()).equals(
										"up")) {
							ti.setBackground(j, cPastelLightGreen);
						} else if (SelvevioMibDataResolver
								.ipMuxTdmMuxDataResolver(
										(String) device.getDeviceHashMapDataSNMP().get(
												keys[j] + i), keys[j] + i,
										device.getDeviceType()).equals("down")) {
							ti.setBackground(j, cPastelLightRed);
						}
					}
				} else {
					ti
							.setText(
									j,
									ApplicationLogic
											.getApplicationLogicInstance().bundle
											.getString("info.txt23"));
				}
			}
		}

		for (int i = 0; i < modulesTable.getColumnCount(); i++) {
			modulesTable.getColumn(i).pack();
		}
		generalInfoTabItem.setControl(modulesTable);
		glanw.cTabFolderText.setSelection(1);
	}
	
}
