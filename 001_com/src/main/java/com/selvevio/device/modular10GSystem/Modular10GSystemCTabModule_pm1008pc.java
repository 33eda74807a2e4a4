/*
 * Builds the SWT detail view for one module slot of a 10G chassis and writes operator changes back
 * over SNMP. createModuleDetails stacks five sections (alarms, monitoring, maintenance,
 * configuration and add/drop) in an ExpandBar that becomes the tab's control. Each section reads
 * its starting state from the device's cached SNMP map, whose keys are "slot<N>_" followed by an
 * OID. The apply handlers strip that prefix and select the board with set10GSystemSelectedBoardNo.
 * They then write one OID per call on a worker thread, copy each accepted value back into the
 * cache, and report the outcome through EventManager on the display thread. The add/drop widgets
 * live in instance fields that its listeners and setTsMappingData share, so one instance should
 * serve one built view.
 */
package com.selvevio.device.modular10GSystem;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.gui.GuiApplicationMain;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.ExpandItem;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import com.selvevio.applicationLogic.SelvevioMibDataResolver;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.deviceOperationLogic.DeviceGetSetDataSNMP;
import com.selvevio.eventManager.EventManager;
import com.selvevio.gui.GuiDisplay;
import java.util.HashMap;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.apache.commons.lang.ArrayUtils;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;

/**
 * Builds the detail view of a pm1008pc module as an expandable panel with
 * alarm, monitoring, maintenance, configuration and add/drop sections.
 */
public class Modular10GSystemCTabModule_pm1008pc {

	/**
	 * Labels for the two line ITU Channel combos, one per 50 GHz step. Combo index i stands for
	 * the channel number i+1 that is read from and written to the device, so reordering or
	 * inserting entries would shift every stored channel.
	 */
	String[] items = { "C15.00: 1565,496nm/191,500THz",
			"C15.50: 1565,087nm/191,550THz", "C16.00: 1564,679nm/191,600THz",
			"C16.50: 1564,271nm/191,650THz", "C17.00: 1563,863nm/191,700THz",
			"C17.50: 1563,455nm/191,750THz", "C18.00: 1563,047nm/191,800THz",
			"C18.50: 1562,640nm/191,850THz", "C19.00: 1562,233nm/191,900THz",
			"C19.50: 1561,826nm/191,950THz", "C20.00: 1561,419nm/192,000THz",
			"C20.50: 1561,013nm/192,050THz", "C21.00: 1560,606nm/192,100THz",
			"C21.50: 1560,200nm/192,150THz", "C22.00: 1559,794nm/192,200THz",
			"C22.50: 1559,389nm/192,250THz", "C23.00: 1558,983nm/192,300THz",
			"C23.50: 1558,578nm/192,350THz", "C24.00: 1558,173nm/192,400THz",
			"C24.50: 1557,768nm/192,450THz", "C25.00: 1557,363nm/192,500THz",
			"C25.50: 1556,959nm/192,550THz", "C26.00: 1556,555nm/192,600THz",
			"C26.50: 1556,151nm/192,650THz", "C27.00: 1555,747nm/192,700THz",
			"C27.50: 1555,343nm/192,750THz", "C28.00: 1554,940nm/192,800THz",
			"C28.50: 1554,537nm/192,850THz", "C29.00: 1554,134nm/192,900THz",
			"C29.50: 1553,731nm/192,950THz", "C30.00: 1553,329nm/193,000THz",
			"C30.50: 1552,926nm/193,050THz", "C31.00: 1552,524nm/193,100THz",
			"C31.50: 1552,122nm/193,150THz", "C32.00: 1551,721nm/193,200THz",
			"C32.50: 1551,319nm/193,250THz", "C33.00: 1550,918nm/193,300THz",
			"C33.50: 1550,517nm/193,350THz", "C34.00: 1550,116nm/193,400THz",
			"C34.50: 1549,715nm/193,450THz", "C35.00: 1549,315nm/193,500THz",
			"C35.50: 1548,915nm/193,550THz", "C36.00: 1548,515nm/193,600THz",
			"C36.50: 1548,115nm/193,650THz", "C37.00: 1547,715nm/193,700THz",
			"C37.50: 1547,316nm/193,750THz", "C38.00: 1546,917nm/193,800THz",
			"C38.50: 1546,518nm/193,850THz", "C39.00: 1546,119nm/193,900THz",
			"C39.50: 1545,720nm/193,950THz", "C40.00: 1545,322nm/194,000THz",
			"C40.50: 1544,924nm/194,050THz", "C41.00: 1544,526nm/194,100THz",
			"C41.50: 1544,128nm/194,150THz", "C42.00: 1543,730nm/194,200THz",
			"C42.50: 1543,333nm/194,250THz", "C43.00: 1542,936nm/194,300THz",
			"C43.50: 1542,539nm/194,350THz", "C44.00: 1542,142nm/194,400THz",
			"C44.50: 1541,746nm/194,450THz", "C45.00: 1541,349nm/194,500THz",
			"C45.50: 1540,953nm/194,550THz", "C46.00: 1540,557nm/194,600THz",
			"C46.50: 1540,162nm/194,650THz", "C47.00: 1539,766nm/194,700THz",
			"C47.50: 1539,371nm/194,750THz", "C48.00: 1538,976nm/194,800THz",
			"C48.50: 1538,581nm/194,850THz", "C49.00: 1538,186nm/194,900THz",
			"C49.50: 1537,792nm/194,950THz", "C50.00: 1537,397nm/195,000THz",
			"C50.50: 1537,003nm/195,050THz", "C51.00: 1536,609nm/195,100THz",
			"C51.50: 1536,216nm/195,150THz", "C52.00: 1535,822nm/195,200THz",
			"C52.50: 1535,429nm/195,250THz", "C53.00: 1535,036nm/195,300THz",
			"C53.50: 1534,643nm/195,350THz", "C54.00: 1534,250nm/195,400THz",
			"C54.50: 1533,858nm/195,450THz", "C55.00: 1533,465nm/195,500THz",
			"C55.50: 1533,073nm/195,550THz", "C56.00: 1532,681nm/195,600THz",
			"C56.50: 1532,290nm/195,650THz", "C57.00: 1531,898nm/195,700THz",
			"C57.50: 1531,507nm/195,750THz", "C58.00: 1531,116nm/195,800THz",
			"C58.50: 1530,725nm/195,850THz", "C59.00: 1530,334nm/195,900THz",
			"C59.50: 1529,944nm/195,950THz", "C60.00: 1529,553nm/196,000THz",
			"C60.50: 1529,163nm/196,050THz", "C61.00: 1528,773nm/196,100THz" };

	/**
	 * Shared application logic. It supplies the resource bundle behind most labels and event
	 * texts, and the client-mode and admin-login flags that decide whether each apply button is
	 * enabled.
	 */
	ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();

	/**
	 * Entry point for one slot. The five create calls run in a fixed order, and each appends its
	 * own ExpandItem, so this order is the top-to-bottom order of the sections. slotNo is used in
	 * every cache key and in every board selection before a write.
	 */
	public void createModuleDetails(CTabFolder moduleTabFolder,
			CTabItem tiModule, DeviceObject device,
			int slotNo) {

		// V_SCROLL lets the bar scroll when the expanded sections are taller than the tab. Every
		// section composite is created as a child of this bar so that it can become an ExpandItem
		// control.
		ExpandBar expandBar = new ExpandBar(moduleTabFolder, SWT.V_SCROLL);
		expandBar.setSpacing(2);
		expandBar.setBackground(expandBar.getDisplay().getSystemColor(
				(SWT.COLOR_WHITE)));

		createAlarms(expandBar, device, slotNo);

		createMonitoring(tiModule, expandBar, device, slotNo);

		createMaintenance(tiModule, expandBar, device, slotNo);

		createConfiguration(tiModule, expandBar, device, slotNo);

		createAddDrop(tiModule, expandBar, device, slotNo);

		// sets the control "expandBar" as content of the CTabItem
		tiModule.setControl(expandBar);
	}

	/**
	 * Builds the read-only alarm section: a client table with 8 port columns, a line table with 2
	 * port columns, and two module-wide indicators. Nothing here writes to the device. Cells show
	 * the cache as it was when this method ran.
	 */
	private void createAlarms(ExpandBar expandBar,
			DeviceObject device, int slotNo) {
		// Module-type component shared by every OID in this section. The other sections write the
		// same 47 literally inside their keys.
		int moduleOid = 47;

		// Row labels. Entry i pairs with tabKeysLocalAlarm[i], so both arrays must keep the same
		// length and order.
		String[] tabTextLocalAlarm = new String[] {
				al.bundle.getString("info.txt774"),
				al.bundle.getString("info.txt775"),
				al.bundle.getString("info.txt776"),
				al.bundle.getString("info.txt371"),
				al.bundle.getString("info.txt372"),
				al.bundle.getString("info.txt77"),
				al.bundle.getString("info.txt78"),
				al.bundle.getString("info.txt373"),
				al.bundle.getString("info.txt239"),
				al.bundle.getString("info.txt777"),
				al.bundle.getString("info.txt374"),
				al.bundle.getString("info.txt375") };
		// Each key stops before its last index because the loop appends the client number 0..7.
		// For example, slot 3 and client 0 give "slot3_.1.3.6.1.4.1." + entOid +
		// ".47.2.2.3.8.1.2.0".
		String[] tabKeysLocalAlarm = new String[] {
				"slot" + slotNo + "_.1.3.6.1.4.1."
						+ Modular10GSystemAdditionlActions.entOid + "."
						+ moduleOid + ".2.2.3.8.1.2.",
				"slot" + slotNo + "_.1.3.6.1.4.1."
						+ Modular10GSystemAdditionlActions.entOid + "."
						+ moduleOid + ".2.2.3.8.1.3.",
				"slot" + slotNo + "_.1.3.6.1.4.1."
						+ Modular10GSystemAdditionlActions.entOid + "."
						+ moduleOid + ".2.2.3.8.1.6.",
				"slot" + slotNo + "_.1.3.6.1.4.1."
						+ Modular10GSystemAdditionlActions.entOid + "."
						+ moduleOid + ".2.2.3.8.1.7.",
				"slot" + slotNo + "_.1.3.6.1.4.1."
						+ Modular10GSystemAdditionlActions.entOid + "."
						+ moduleOid + ".2.2.3.8.1.9.",
				"slot" + slotNo + "_.1.3.6.1.4.1."
						+ Modular10GSystemAdditionlActions.entOid + "."
						+ moduleOid + ".2.2.3.8.1.10.",
				"slot" + slotNo + "_.1.3.6.1.4.1."
						+ Modular10GSystemAdditionlActions.entOid + "."
						+ moduleOid + ".2.2.3.8.1.11.",
				"slot" + slotNo + "_.1.3.6.1.4.1."
						+ Modular10GSystemAdditionlActions.entOid + "."
						+ moduleOid + ".2.2.3.8.1.17.",
				"slot" + slotNo + "_.1.3.6.1.4.1."
						+ Modular10GSystemAdditionlActions.entOid + "."
						+ moduleOid + ".2.2.3.16.1.2.",
				"slot" + slotNo + "_.1.3.6.1.4.1."
						+ Modular10GSystemAdditionlActions.entOid + "."
						+ moduleOid + ".2.2.3.16.1.5.",
				"slot" + slotNo + "_.1.3.6.1.4.1."
						+ Modular10GSystemAdditionlActions.entOid + "."
						+ moduleOid + ".2.2.3.72.1.2.",
				"slot" + slotNo + "_.1.3.6.1.4.1."
						+ Modular10GSystemAdditionlActions.entOid + "."
						+ moduleOid + ".2.2.3.72.1.12." };

		// The first two labels are fixed English text and the rest come from the bundle. Rows
		// still pair with tabKeysLineAlarm by index.
		String[] tabTextLineAlarm = new String[] { "Line RX CDR status",
				"Line TX CDR status", al.bundle.getString("info.txt778"),
				al.bundle.getString("info.txt779"),
				al.bundle.getString("info.txt780"),
				al.bundle.getString("info.txt379"),
				al.bundle.getString("info.txt380"),
				al.bundle.getString("info.txt77_1"),
				al.bundle.getString("info.txt78_1"),
				al.bundle.getString("info.txt382"),
				al.bundle.getString("info.txt383"),
				al.bundle.getString("info.txt389"),
				al.bundle.getString("info.txt390"),
				al.bundle.getString("info.txt398") };
		// Line keys get 0 or 1 appended for the two line ports.
		String[] tabKeysLineAlarm = new String[] {
				"slot" + slotNo + "_.1.3.6.1.4.1."
						+ Modular10GSystemAdditionlActions.entOid + "."
						+ moduleOid + ".2.3.3.211.1.4.",
				"slot" + slotNo + "_.1.3.6.1.4.1."
						+ Modular10GSystemAdditionlActions.entOid + "."
						+ moduleOid + ".2.3.3.211.1.7.",
				"slot" + slotNo + "_.1.3.6.1.4.1."
						+ Modular10GSystemAdditionlActions.entOid + "."
						+ moduleOid + ".2.3.3.7.1.2.",
				"slot" + slotNo + "_.1.3.6.1.4.1."
						+ Modular10GSystemAdditionlActions.entOid + "."
						+ moduleOid + ".2.3.3.7.1.3.",
				"slot" + slotNo + "_.1.3.6.1.4.1."
						+ Modular10GSystemAdditionlActions.entOid + "."
						+ moduleOid + ".2.3.3.7.1.6.",
				"slot" + slotNo + "_.1.3.6.1.4.1."
						+ Modular10GSystemAdditionlActions.entOid + "."
						+ moduleOid + ".2.3.3.7.1.7.",
				"slot" + slotNo + "_.1.3.6.1.4.1."
						+ Modular10GSystemAdditionlActions.entOid + "."
						+ moduleOid + ".2.3.3.7.1.9.",
				"slot" + slotNo + "_.1.3.6.1.4.1."
						+ Modular10GSystemAdditionlActions.entOid + "."
						+ moduleOid + ".2.3.3.7.1.10.",
				"slot" + slotNo + "_.1.3.6.1.4.1."
						+ Modular10GSystemAdditionlActions.entOid + "."
						+ moduleOid + ".2.3.3.7.1.11.",
				"slot" + slotNo + "_.1.3.6.1.4.1."
						+ Modular10GSystemAdditionlActions.entOid + "."
						+ moduleOid + ".2.3.3.128.1.2.",
				"slot" + slotNo + "_.1.3.6.1.4.1."
						+ Modular10GSystemAdditionlActions.entOid + "."
						+ moduleOid + ".2.3.3.128.1.3.",
				"slot" + slotNo + "_.1.3.6.1.4.1."
						+ Modular10GSystemAdditionlActions.entOid + "."
						+ moduleOid + ".2.3.3.128.1.4.",
				"slot" + slotNo + "_.1.3.6.1.4.1."
						+ Modular10GSystemAdditionlActions.entOid + "."
						+ moduleOid + ".2.3.3.128.1.5.",
				"slot" + slotNo + "_.1.3.6.1.4.1."
						+ Modular10GSystemAdditionlActions.entOid + "."
						+ moduleOid + ".2.3.3.133.1.17." };

		// Module-wide alarms. These keys are complete scalar OIDs ending in .0, so nothing is
		// appended to them.
		String[] tabTextOtherAlarm = new String[] {
				al.bundle.getString("info.txt81"),
				al.bundle.getString("info.txt82") };
		String[] tabKeysOtherAlarm = new String[] {
				"slot" + slotNo + "_.1.3.6.1.4.1."
						+ Modular10GSystemAdditionlActions.entOid + "."
						+ moduleOid + ".2.1.3.0.15.0",
				"slot" + slotNo + "_.1.3.6.1.4.1."
						+ Modular10GSystemAdditionlActions.entOid + "."
						+ moduleOid + ".2.1.3.0.16.0" };

		// Bordered composite that becomes this section's ExpandItem control. Its single-column
		// GridLayout stacks the three groups vertically.
		Composite composite = new Composite(expandBar, SWT.BORDER);

		GridLayout layout = new GridLayout();
		layout.marginBottom = 5;
		layout.marginRight = 5;
		layout.marginTop = 5;
		layout.marginLeft = 5;
		layout.verticalSpacing = 10;
		composite.setLayout(layout);

		// Each group gets its own GridData that fills the width. SWT layout data objects should
		// not be shared between controls, which is why a new one is made before each group.
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;

		// Group titles join two bundle texts with a space.
		Group grp = new Group(composite, SWT.NONE);
		grp.setText(al.bundle.getString("info.txt76") + " "
				+ al.bundle.getString("info.txt76_1"));
		grp.setLayoutData(gd);

		GridLayout localGl = new GridLayout();
		localGl.makeColumnsEqualWidth = true;
		localGl.numColumns = 1;
		localGl.horizontalSpacing = 5;
		localGl.verticalSpacing = 5;
		localGl.marginHeight = 5;
		localGl.marginWidth = 5;
		grp.setLayout(localGl);

		GridData localGd = new GridData();
		localGd.grabExcessHorizontalSpace = true;
		localGd.horizontalAlignment = GridData.FILL;

		// Nine columns: column 0 carries the row label under an empty header, and columns 1..8
		// carry clients C1..C8.
		Table localIntTab = new Table(grp, SWT.NONE);
		localIntTab.setHeaderVisible(true);
		localIntTab.setLinesVisible(true);

		for (int i = 0; i < 9; i++) {
			TableColumn tc = new TableColumn(localIntTab, SWT.CENTER);
			if(i!=0){
				tc.setText("C"+i +" - Client "+i+"    ");
			}
		}

		// value "1" is shown green, "2" red, anything else as unknown
		for (int i = 0; i < tabTextLocalAlarm.length; i++) {
			TableItem ti = new TableItem(localIntTab, SWT.NONE);
			ti.setText(0, tabTextLocalAlarm[i] + "    ");
			// j is the zero-based client index inside the key, while the table column is j+1
			// because column 0 holds the label. A null map, a missing key, or a value other than 1
			// or 2 all lead to the text unknown.
			for (int j = 0; j < 8; j++) {
				if (device.getDeviceHashMapDataSNMP() != null
						&& device.getDeviceHashMapDataSNMP().get(
								tabKeysLocalAlarm[i] + j) != null) {
					if (device.getDeviceHashMapDataSNMP().get(
							tabKeysLocalAlarm[i] + j).equals("1")) {
						ti.setBackground(j + 1,
								GuiApplicationMain.cPastelLightGreen);
					} else if (device.getDeviceHashMapDataSNMP().get(
							tabKeysLocalAlarm[i] + j).equals("2")) {
						ti.setBackground(j + 1,
								GuiApplicationMain.cPastelLightRed);
					} else {
						ti.setText(j+1, "unknown");
					}

				} else {
					ti.setText(j+1, "unknown");
				}
			}
		}

		// Columns are packed only after every row exists, so each takes the width of its widest
		// cell, including the four trailing spaces added to the labels.
		for (int i = 0; i < localIntTab.getColumnCount(); i++) {
			localIntTab.getColumn(i).pack();
		}
		localIntTab.setLayoutData(localGd);

		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;

		grp = new Group(composite, SWT.NONE);
		grp.setText(al.bundle.getString("info.txt79") + " "
				+ al.bundle.getString("info.txt76_1"));
		grp.setLayoutData(gd);

		GridLayout lineGl = new GridLayout();
		lineGl.makeColumnsEqualWidth = true;
		lineGl.numColumns = 1;
		lineGl.horizontalSpacing = 5;
		lineGl.verticalSpacing = 5;
		lineGl.marginHeight = 5;
		lineGl.marginWidth = 5;
		grp.setLayout(lineGl);

		GridData lineGd = new GridData();
		lineGd.grabExcessHorizontalSpace = true;
		lineGd.horizontalAlignment = GridData.FILL;

		// Same pattern as the client table but with three columns: label, X1 and X2.
		Table lineIntTab = new Table(grp, SWT.NONE);
		lineIntTab.setHeaderVisible(true);
		lineIntTab.setLinesVisible(true);

		for (int i = 0; i < 3; i++) {
			TableColumn tc = new TableColumn(lineIntTab, SWT.CENTER);
			if(i!=0){
				tc.setText("X"+i +" - Line "+i+"    ");
			}
		}

		for (int i = 0; i < tabTextLineAlarm.length; i++) {
			TableItem ti = new TableItem(lineIntTab, SWT.NONE);
			ti.setText(0, tabTextLineAlarm[i] + "    ");
			// Only line indices 0 and 1 are looked up, matching the two line columns.
			for (int j = 0; j < 2; j++) {
				if (device.getDeviceHashMapDataSNMP() != null
						&& device.getDeviceHashMapDataSNMP().get(
								tabKeysLineAlarm[i] + j) != null) {
					if (device.getDeviceHashMapDataSNMP().get(
							tabKeysLineAlarm[i] + j).equals("1")) {
						ti.setBackground(j + 1,
								GuiApplicationMain.cPastelLightGreen);
					} else if (device.getDeviceHashMapDataSNMP().get(
							tabKeysLineAlarm[i] + j).equals("2")) {
						ti.setBackground(j + 1,
								GuiApplicationMain.cPastelLightRed);
					} else {
						ti.setText(j+1, "unknown");
					}

				} else {
					ti.setText(j+1, "unknown");
				}
			}
		}

		for (int i = 0; i < lineIntTab.getColumnCount(); i++) {
			lineIntTab.getColumn(i).pack();
		}
		lineIntTab.setLayoutData(lineGd);

		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;

		grp = new Group(composite, SWT.NONE);
		grp.setText(al.bundle.getString("info.txt80") + " "
				+ al.bundle.getString("info.txt83"));
		grp.setLayoutData(gd);

		// Four columns fit two label-and-indicator pairs on one row, so both module-wide alarms
		// share a row.
		GridLayout othGl = new GridLayout();
		othGl.makeColumnsEqualWidth = false;
		othGl.numColumns = 4;
		othGl.horizontalSpacing = 15;
		othGl.verticalSpacing = 5;
		othGl.marginHeight = 5;
		othGl.marginWidth = 5;
		grp.setLayout(othGl);

		for (int i = 0; i < tabTextOtherAlarm.length; i++) {
			gd = new GridData();
			Label lTxt = new Label(grp, SWT.NONE);
			lTxt.setText(tabTextOtherAlarm[i]);
			lTxt.setLayoutData(gd);
			gd = new GridData();
			// widthHint 17 makes the indicator a small color swatch. When the map or key is
			// absent, the label gets neither a color nor text, unlike the table cells, which say
			// unknown.
			gd.widthHint = 17;
			Label lInf = new Label(grp, SWT.NONE);
			if (device.getDeviceHashMapDataSNMP() != null
					&& device.getDeviceHashMapDataSNMP().get(
							tabKeysOtherAlarm[i]) != null) {
				if (device.getDeviceHashMapDataSNMP().get(tabKeysOtherAlarm[i])
						.equals("1")) {
					lInf.setBackground(GuiApplicationMain.cPastelLightGreen);
				} else if (device.getDeviceHashMapDataSNMP().get(
						tabKeysOtherAlarm[i]).equals("2")) {
					lInf.setBackground(GuiApplicationMain.cPastelLightRed);
				} else {
					lInf.setText("unknown");
				}

			}
			lInf.setLayoutData(gd);
		}

		// The height is taken once from the composite's preferred size. If the content grows
		// later, the item keeps this height.
		ExpandItem alarmsItem = new ExpandItem(expandBar, SWT.NONE);
		alarmsItem.setText(al.bundle.getString("info.txt83"));
		alarmsItem.setHeight(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
		alarmsItem.setControl(composite);
	}


	
	
	/**
	 * Builds counter and measurement tables for 8 client ports and 2 line ports, plus a counter
	 * Reset button. Counter rows 0 and 3 show raw counts as text. Rows 1, 2, 4 and 5 are status
	 * values colored like alarms. Measurements are formatted by SelvevioMibDataResolver.
	 */
	private void createMonitoring(final CTabItem tiModule, ExpandBar expandBar, final DeviceObject device, final int slotNo){		
		
		String tabTextCounterLocalFin[];
		String tabKeysCounterLocalFin[];
		
		String tabTextCounterLineFin[];
		String tabKeysCounterLineFin[];
		
		String tabTextMeasureLocalFin[];
		String tabKeysMeasureLocalFin[];
		
		String tabTextMeasureLineFin[];
		String tabKeysMeasureLineFin[];
		
		int moduleOid = 47;
		
		//counter client
		tabTextCounterLocalFin = new String[] {al.bundle.getString("info.txt781"),
				al.bundle.getString("global.error"),
				al.bundle.getString("info.txt400"),		
				al.bundle.getString("info.txt782"),
				al.bundle.getString("global.error"),
				al.bundle.getString("info.txt400")};	
	
		// Six keys in two blocks of three, from the .32 and .64 tables. In each block the first
		// key is a count and the next two are statuses, which is why indices 0 and 3 are treated
		// differently below and in the reset callback.
		tabKeysCounterLocalFin = new String[] {"slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + "."+moduleOid+".4.2.32.1.2.",
				"slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + "."+moduleOid+".4.2.32.1.3.",
				"slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + "."+moduleOid+".4.2.32.1.4.",
				"slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + "."+moduleOid+".4.2.64.1.2.",
				"slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + "."+moduleOid+".4.2.64.1.3.",
				"slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + "."+moduleOid+".4.2.64.1.4."};
		
		//counter line
		tabTextCounterLineFin = new String[] {al.bundle.getString("info.txt401"),					
				al.bundle.getString("global.error"),
				al.bundle.getString("info.txt400"),		
				al.bundle.getString("info.txt783"),
				al.bundle.getString("global.error"),
				al.bundle.getString("info.txt400")};	
	
		// Line counters follow the same count-then-two-statuses layout, from the .152 and .154
		// tables.
		tabKeysCounterLineFin = new String[] {"slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + "."+moduleOid+".4.3.152.1.2.",
				"slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + "."+moduleOid+".4.3.152.1.3.",
				"slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + "."+moduleOid+".4.3.152.1.4.",
				"slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + "."+moduleOid+".4.3.154.1.2.",
				"slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + "."+moduleOid+".4.3.154.1.3.",
				"slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + "."+moduleOid+".4.3.154.1.4."};
		
		tabTextMeasureLocalFin = new String[] {"SFP temperature [C]",
				"SFP power supply [V]",
				"SFP laser bias [mA]",
				"SFP trasmitted power [dBm]",
				"SFP received power [dBm]"};	
	
		// Client measurement keys, in the same order as tabTextMeasureLocalFin. The client index
		// 0..7 is appended when a key is read.
		tabKeysMeasureLocalFin = new String[] {"slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + "."+moduleOid+".3.2.16.1.2.",
				"slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + "."+moduleOid+".3.2.24.1.2.",
				"slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + "."+moduleOid+".3.2.32.1.2.",
				"slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + "."+moduleOid+".3.2.40.1.2.",
				"slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + "."+moduleOid+".3.2.48.1.2."};
		
		tabTextMeasureLineFin = new String[] {"Line Optical Module temperature [C]",
				"Line Optical Module laser bias [mA]",
				"Line Optical Module trasmitted power [dBm]",
				"Line Optical Module received power [dBm]",
				"Line Optical Module Wavelength"};	
	
		// Line measurement keys, read for line indices 0 and 1. The resolver receives each raw
		// value together with its full slot-prefixed key.
		tabKeysMeasureLineFin = new String[] {"slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + "."+moduleOid+".3.3.208.1.2.",
				"slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + "."+moduleOid+".3.3.210.1.2.",
				"slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + "."+moduleOid+".3.3.211.1.2.",
				"slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + "."+moduleOid+".3.3.212.1.2.",
				"slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + "."+moduleOid+".3.3.227.1.2."};
		
		// Section composite with the same margins as the alarm section. It holds the Counter group
		// and the Measurement group.
		Composite myComp = new org.eclipse.swt.widgets.Composite(expandBar, SWT.BORDER);
		GridLayout myCompGl = new GridLayout();
		myCompGl.marginBottom = 5;
			myCompGl.marginRight = 5;
			myCompGl.marginTop = 5;
			myCompGl.marginLeft = 5;
			myCompGl.verticalSpacing = 10;
		myComp.setLayout(myCompGl);
		
				GridData gd = new GridData();
				gd.grabExcessHorizontalSpace = true;
				gd.horizontalAlignment = SWT.FILL;
								
				// The Counter group holds both counter tables and the Reset button, stacked in one
				// column.
				Group grp = new Group(myComp, SWT.NONE);
				grp.setText("Counter");
				grp.setLayoutData(gd);
				GridLayout glGroup = new GridLayout();
				glGroup.makeColumnsEqualWidth = true;
				glGroup.numColumns = 1;
				glGroup.horizontalSpacing = 5;
				glGroup.verticalSpacing = 5;
				glGroup.marginHeight = 5;
				glGroup.marginWidth = 5;
				
				grp.setLayout(glGroup);
				
				GridData gridData = new GridData();
				gridData.grabExcessHorizontalSpace = true;
				gridData.horizontalAlignment = SWT.FILL;
												
				//local ports table	
					final Table localCntTab = new Table(grp, SWT.NONE);
					// localCntTab is declared final because the Reset handler's display-thread
					// callback rewrites its cells after a successful reset.
					localCntTab.setHeaderVisible(true);
					localCntTab.setLinesVisible(true);
					for (int i=0;i<9;i++){
						TableColumn tc = new TableColumn(localCntTab, SWT.CENTER);
						if (i != 0)
							tc.setText("C"+i+" - Client "+i+"    ");
						else
							tc.setText(" Client ports ");
					}
					
					for (int i=0;i<tabTextCounterLocalFin.length;i++){
						TableItem ti = new TableItem(localCntTab, SWT.NONE);
						ti.setText(0,tabTextCounterLocalFin[i]+"    ");	
						for (int x=0;x<8;x++){
							if (device.getDeviceHashMapDataSNMP() != null && device.getDeviceHashMapDataSNMP().get(tabKeysCounterLocalFin[i]+x) != null){
								
								// Status rows: "1" paints the cell green, "2" red, and any other
								// value shows unknown. Count rows print the cached string as is.
								if (i == 1 || i == 2 || i == 4 || i == 5){ 									
									if(device.getDeviceHashMapDataSNMP().get(tabKeysCounterLocalFin[i]+x).equals("1"))
										ti.setBackground(x+1, GuiApplicationMain.cPastelLightGreen); 				
									else if(device.getDeviceHashMapDataSNMP().get(tabKeysCounterLocalFin[i]+x).equals("2"))
										ti.setBackground(x+1, GuiApplicationMain.cPastelLightRed); 
									else 										
										ti.setText(x+1, "unknown");		
								}								
								else{
									ti.setText(x+1,device.getDeviceHashMapDataSNMP().get(tabKeysCounterLocalFin[i]+x));																		
								}
								
							}else{								
								ti.setText(x+1, "unknown");								
							}
						}					
					}
					for(int i=0; i<localCntTab.getColumnCount(); i++)
						localCntTab.getColumn(i).pack();	
					localCntTab.setLayoutData(gridData);
					
					gridData = new GridData();
					gridData.grabExcessHorizontalSpace = true;
					gridData.horizontalAlignment = SWT.FILL;
				
				//line port table	
				    final Table lineCntTab = new Table(grp, SWT.NONE);
				    lineCntTab.setHeaderVisible(true);
				    lineCntTab.setLinesVisible(true);
					// The line counter table has one label column and two line columns. Its
					// column-0 header reads Line port.
					for (int i=0;i<3;i++){
						TableColumn tc = new TableColumn(lineCntTab, SWT.CENTER);
						if (i != 0)
							tc.setText("X"+i+" -  Line "+i+"    ");
						else
							tc.setText(" Line port ");
					}
					
					for (int i=0;i<tabTextCounterLineFin.length;i++){
						TableItem ti = new TableItem(lineCntTab, SWT.NONE);
						ti.setText(0,tabTextCounterLineFin[i]+"    ");	
						// x is the line index appended to the key; it appears in column x+1.
						for (int x=0;x<2;x++){
							if (device.getDeviceHashMapDataSNMP() != null && device.getDeviceHashMapDataSNMP().get(tabKeysCounterLineFin[i]+x) != null){
								
								if (i == 1 || i == 2 || i == 4 || i == 5){ 									
									if(device.getDeviceHashMapDataSNMP().get(tabKeysCounterLineFin[i]+x).equals("1"))
										ti.setBackground(x+1, GuiApplicationMain.cPastelLightGreen); 				
									else if(device.getDeviceHashMapDataSNMP().get(tabKeysCounterLineFin[i]+x).equals("2"))
										ti.setBackground(x+1, GuiApplicationMain.cPastelLightRed); 
									else 										
										ti.setText(x+1, "unknown");		
								}								
								else{
									ti.setText(x+1,device.getDeviceHashMapDataSNMP().get(tabKeysCounterLineFin[i]+x));																		
								}
								
							}else{								
								ti.setText(x+1, "unknown");								
							}
						}					
					}
					for(int i=0; i<lineCntTab.getColumnCount(); i++)
						lineCntTab.getColumn(i).pack();	
					lineCntTab.setLayoutData(gridData);
					
					gridData = new GridData();
					gridData.grabExcessHorizontalSpace = true;
					gridData.horizontalAlignment = SWT.FILL;

		// Final copies so that the anonymous listener and its nested runnables can capture them.
		// After a reset, the cells are refreshed from these key arrays rather than re-read from
		// the device.
		final String[] tabKeysLocalFinal = tabKeysCounterLocalFin;
		final String[] tabKeysLineFinal = tabKeysCounterLineFin;
		final int moduleOidFin = moduleOid;
		//Button 'Reset'
		Button btCounterReset = new Button(grp, SWT.FLAT);
		btCounterReset.setLayoutData(gridData);
		// The button text is the same bundle entry that heads the reset event message.
		btCounterReset.setText(al.bundle.getString("popup.dev.txt25"));
		// Enabled once, at build time. In client mode the login manager's edit rights decide;
		// otherwise the local admin login does. A later change of login does not update the
		// button.
		btCounterReset.setEnabled(al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceDataEditRights() : al.getAdminLoggedStatus()); 
		//Reset
		btCounterReset.addSelectionListener(
			    new SelectionAdapter() {
				      public void widgetSelected(SelectionEvent e) {
			        // The tab text is read on the UI thread before the worker starts. It is used
			        // only in event messages.
			        String tiModuleString = tiModule.getText();
			        EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND, al.bundle.getString("popup.dev.txt25")+" "+tiModuleString+"...",false);
			        final HashMap<String, String> data = new HashMap<String, String>();		
					// A single i2 write to a module-level OID, with no client index, resets the
					// counters. The key has no slot prefix because the board is selected
					// separately beforehand.
					data.put(".1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid + "."+moduleOidFin+".4.259.0", "i2");
					
					// The SNMP calls run on a new thread so the UI does not block. Widget and
					// cache updates are posted back with syncExec.
					Thread setCountReset = new Thread(new Runnable(){
						public void run(){
							boolean test = false;
							DeviceGetSetDataSNMP sr = new DeviceGetSetDataSNMP(device);
							// Board selection has to succeed first. If it returns false, this
							// thread ends without writing and without raising any event.
							test = sr.set10GSystemSelectedBoardNo(slotNo);
							if(test){
								test = sr.setSELVEVIODeviceData(data, 2);
								// The isDisposed check avoids calling syncExec on a display that
								// closed while the write was in progress.
								if (test && !GuiDisplay.getDisplayInstance().isDisposed()){
									GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
										public void run() {
											// On success, the cache and table are set to the
											// post-reset state without reading the device again.
											// Count rows 0 and 3 become "0" and status rows become
											// "1" and turn green. For example, client 2 (i=1)
											// stores "0" under tabKeysLocalFinal[0]+"1", and
											// column 2 of row 0 shows 0.
											for (int i=0;i<8; i++){
												
												for(int x=0; x<tabKeysLocalFinal.length; x++){													
													if (x != 0 && x != 3){
												device.getDeviceHashMapDataSNMP().put(tabKeysLocalFinal[x]+i, "1");
												localCntTab.getItem(x).setBackground(i+1, GuiApplicationMain.cPastelLightGreen);
													}else{
												device.getDeviceHashMapDataSNMP().put(tabKeysLocalFinal[x]+i, "0");
												localCntTab.getItem(x).setText(i+1, "0");
													}
												}
											}
											// Same update for the two line ports, using
											// tabKeysLineFinal and lineCntTab.
											for (int i=0;i<2;i++){
												
												for(int x=0; x<tabKeysLineFinal.length; x++){													
													if (x != 0 && x != 3){
														device.getDeviceHashMapDataSNMP().put(tabKeysLineFinal[x]+i, "1");
														lineCntTab.getItem(x).setBackground(i+1, GuiApplicationMain.cPastelLightGreen);
													}else{
														device.getDeviceHashMapDataSNMP().put(tabKeysLineFinal[x]+i, "0");
														lineCntTab.getItem(x).setText(i+1, "0");
													}
												}
											}											
										}});
								}
							}
						}
					});
					setCountReset.start();
			    }});
		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = SWT.FILL;
		
		// The Measurement group holds two read-only tables that no handler in this section
		// rewrites.
		grp = new Group(myComp, SWT.NONE);
		grp.setText("Measurement");
		grp.setLayoutData(gd);
		glGroup = new GridLayout();
		glGroup.makeColumnsEqualWidth = true;
		glGroup.numColumns = 1;
		glGroup.horizontalSpacing = 5;
		glGroup.verticalSpacing = 5;
		glGroup.marginHeight = 5;
		glGroup.marginWidth = 5;
		
		grp.setLayout(glGroup);
		
		gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = SWT.FILL;
	
	//local ports table	
		Table localMesTab = new Table(grp, SWT.NONE);
		localMesTab.setHeaderVisible(true);
		localMesTab.setLinesVisible(true);
		for (int i=0;i<9;i++){
			TableColumn tc = new TableColumn(localMesTab, SWT.CENTER);
			if (i != 0)
				tc.setText("C"+i+" - Client "+i+"    ");
			else
				tc.setText(" Client ports ");
		}
		
		for (int i=0;i<tabTextMeasureLocalFin.length;i++){
			TableItem ti = new TableItem(localMesTab, SWT.NONE);
			ti.setText(0,tabTextMeasureLocalFin[i]+"    ");	
			for (int x=0;x<8;x++){
				// A present value is formatted by G10DataResolver and drawn in blue. A missing one
				// shows unknown in the default color.
				if (device.getDeviceHashMapDataSNMP() != null && device.getDeviceHashMapDataSNMP().get(tabKeysMeasureLocalFin[i]+x) != null){		
					ti.setText(x+1, SelvevioMibDataResolver.G10DataResolver(device.getDeviceHashMapDataSNMP().get(tabKeysMeasureLocalFin[i]+x), tabKeysMeasureLocalFin[i]+x));								
					ti.setForeground(x+1, GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));																	
				}else{								
					ti.setText(x+1, "unknown");								
				}
			}					
		}
		for(int i=0; i<localMesTab.getColumnCount(); i++)
			localMesTab.getColumn(i).pack();	
		localMesTab.setLayoutData(gridData);
		
		gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = SWT.FILL;
	
	//line port table	
	    Table lineMesTab = new Table(grp, SWT.NONE);
	    lineMesTab.setHeaderVisible(true);
	    lineMesTab.setLinesVisible(true);
		for (int i=0;i<3;i++){
			TableColumn tc = new TableColumn(lineMesTab, SWT.CENTER);
			if (i != 0)
				tc.setText("X"+i+" -  Line "+i+"    ");
			else
				tc.setText(" Line port ");
		}
		
		for (int i=0;i<tabTextMeasureLineFin.length;i++){
			TableItem ti = new TableItem(lineMesTab, SWT.NONE);
			ti.setText(0,tabTextMeasureLineFin[i]+"    ");	
			for (int x=0;x<2;x++){
				if (device.getDeviceHashMapDataSNMP() != null && device.getDeviceHashMapDataSNMP().get(tabKeysMeasureLineFin[i]+x) != null){		
					ti.setText(x+1, SelvevioMibDataResolver.G10DataResolver(device.getDeviceHashMapDataSNMP().get(tabKeysMeasureLineFin[i]+x), tabKeysMeasureLineFin[i]+x));								
					ti.setForeground(x+1, GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));																	
				}else{								
					ti.setText(x+1, "unknown");								
				}
			}					
		}
		for(int i=0; i<lineMesTab.getColumnCount(); i++)
			lineMesTab.getColumn(i).pack();	
		lineMesTab.setLayoutData(gridData);

	// This item is appended after the alarm item, so monitoring is the second section of the bar.
	ExpandItem item = new ExpandItem (expandBar, SWT.NONE);
	item.setText(al.bundle.getString("info.txt88"));
	item.setHeight(myComp.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
	item.setControl(myComp);
	}

	
	/**
	 * Builds loopback checkboxes for clients and lines, and push buttons for module-level
	 * commands. A checkbox is created only when its key exists in the cache, and it starts checked
	 * when the cached value is "2". Otherwise the cell shows unknown and the array slot stays
	 * null, which the apply handlers check before reading.
	 */
	private void createMaintenance(CTabItem tiModule, ExpandBar expandBar, final DeviceObject device, final int slotNo){
		//save oids and text
		final String[] tabTextControlLocalFin={ "Client facility loopback", "Client terminal loopback"};//first display only these two 10G loops
		// Client keys for facility loopback (row 0) and terminal loopback (row 1). The client
		// index 0..7 is appended.
		final String[] tabKeysControlLocalFin={"slot"+slotNo+"_.1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".47.6.2.16.1.2.","slot"+slotNo+"_.1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".47.6.2.26.1.2."};//first display only these two 10G loops
		final String[] tabTextControlLineFin={ "OTX-VLH Reset", "Line facility loopback","Line terminal loopback"};
		// Row 0 is the reset entry, written like a loop flag; rows 1 and 2 are the line loopbacks.
		// Line index 0 or 1 is appended.
		final String[] tabKeysControlLineFin={"slot"+slotNo+"_.1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".47.6.3.216.1.2.","slot"+slotNo+"_.1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".47.6.3.217.1.2.","slot"+slotNo+"_.1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".47.6.3.218.1.2."};
		final String[] tabTextControlOthFin={ "Module cold reset", "Module warm reset", "Green leds test", "Red leds test", "Leds off"};//display additional other controls
		// Complete scalar OIDs, one per command. The first, .47.6.1.5.2.0, is the same OID that
		// the configuration and add/drop apply handlers write when a cold reset is required.
		final String[] tabKeysControlOthFin={"slot"+slotNo+"_.1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".47.6.1.5.2.0","slot"+slotNo+"_.1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".47.6.1.5.3.0","slot"+slotNo+"_.1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".47.6.1.192.1.0","slot"+slotNo+"_.1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".47.6.1.192.2.0","slot"+slotNo+"_.1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".47.6.1.192.3.0"};
		// create parent composite 
					final Composite composite = new Composite(expandBar, SWT.BORDER);
					//************************
					GridLayout layout = new GridLayout();
					layout.marginBottom = 5;
					layout.marginRight = 5;
					layout.marginTop = 5;
					layout.marginLeft = 5;
					layout.verticalSpacing = 10;
					// Single-column layout stacking the Client ports, Line port and Other controls
					// groups.
					composite.setLayout(layout);
					
					//******Create Local Loopback Controls***********
					GridData gd = new GridData();
					gd.grabExcessHorizontalSpace = true;
					gd.horizontalAlignment = GridData.FILL;
					Group grp = new Group(composite, SWT.NONE);
					grp.setText("Client ports");
					grp.setLayoutData(gd);
					//
					GridLayout controlGl = new GridLayout();
					controlGl.makeColumnsEqualWidth = true;
					controlGl.numColumns = 1;
					controlGl.horizontalSpacing = 5;
					controlGl.verticalSpacing = 5;
					controlGl.marginHeight = 5;
					controlGl.marginWidth = 5;
					grp.setLayout(controlGl);
					//
					GridData controlGd = new GridData();
					controlGd.grabExcessHorizontalSpace = true;
					controlGd.horizontalAlignment = GridData.FILL;
					//####################################
					//Generate Local Loopback Table
					//create locLoopbackContainerTable
					final Table localContTab= new Table(grp, SWT.NONE);
					localContTab.setHeaderVisible(true);
					localContTab.setLinesVisible(true);
					//
					//set first empty, see below real columns
					for(int i=0;i<9;i++){
						TableColumn tc = new TableColumn(localContTab, SWT.CENTER);
						if(i!=0)
							tc.setText("C" + i + " - Client " + i+"    ");
						else
							tc.setText("  ");
					}
					//Create buttons dynamically local loops
					final Button[] btLocAccLoopBack= new Button[8];
					// One array of 8 per loop type, indexed by client. An entry stays null when
					// that client's key is missing, so every later read checks for null.
					final Button[] btLocTerminalLoopBack= new Button[8];
					//
					TableEditor editor = null;
					for(int i=0;i<tabTextControlLocalFin.length;i++){
						TableItem ti= new TableItem(localContTab, SWT.NONE);
						ti.setText(0, tabTextControlLocalFin[i]+"    ");
						//
						for(int j=0;j<8;j++){//8 boxes for number of Clients 1,2,3,4,5,6,7,8
							if(device.getDeviceHashMapDataSNMP()!=null && device.getDeviceHashMapDataSNMP().get(tabKeysControlLocalFin[i]+j)!=null)
							{	
								if(i==0){
									// Each checkbox is positioned over cell (row, j+1) by its own
									// editor. minimumWidth is taken from the packed size so the
									// box is not clipped. The full key is stored as "oid" data on
									// the button.
									editor = new TableEditor(localContTab);
									btLocAccLoopBack[j]= new Button(localContTab, SWT.CHECK);
									btLocAccLoopBack[j].pack();
									btLocAccLoopBack[j].setData("oid",tabKeysControlLocalFin[i]+j);
									editor.minimumWidth = btLocAccLoopBack[j].getSize().x;
								    editor.horizontalAlignment = SWT.CENTER;
								    editor.setEditor(btLocAccLoopBack[j], ti, j+1);
									if(device.getDeviceHashMapDataSNMP().get(tabKeysControlLocalFin[i]+j).equals("2"))
										btLocAccLoopBack[j].setSelection(true);
								}else if(i==1){
									editor = new TableEditor(localContTab);
									btLocTerminalLoopBack[j]= new Button(localContTab, SWT.CHECK);
									btLocTerminalLoopBack[j].pack();
									btLocTerminalLoopBack[j].setData("oid",tabKeysControlLocalFin[i]+j);
									editor.minimumWidth = btLocTerminalLoopBack[j].getSize().x;
								    editor.horizontalAlignment = SWT.CENTER;
								    editor.setEditor(btLocTerminalLoopBack[j], ti, j+1);
									if(device.getDeviceHashMapDataSNMP().get(tabKeysControlLocalFin[i]+j).equals("2"))
										btLocTerminalLoopBack[j].setSelection(true);
								}
							}
							else
								ti.setText(j+1, "unknown");
						}
					}
					//Create Local Loop pack Table
					for(int i=0;i< localContTab.getColumnCount();i++){
						localContTab.getColumn(i).pack();
					}
					localContTab.setLayoutData(controlGd);
					//##########################
					//Apply button
					controlGd= new GridData();
					controlGd.grabExcessHorizontalSpace = true;
					controlGd.horizontalAlignment = GridData.FILL;
					Button btApLocCnt= new Button(grp, SWT.FLAT);
					btApLocCnt.setText(al.bundle.getString("global.buttonApply"));
					btApLocCnt.setLayoutData(controlGd);//.grabExcessHorizontalSpace, .horizontalAlignment
					// The section composite's height is computed after this button is packed, so
					// the row fits.
					btApLocCnt.pack();
					
					btApLocCnt.addSelectionListener(new SelectionAdapter(){
						public void widgetSelected(SelectionEvent e){

								// Read once on the UI thread and captured by the runnables for all
								// event texts of this click.
								final String tiModuleString=tiModule.getText();
								EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(),
										device, EventsConfig.TYPE_DEVICE_CONFIG_SEND, al.bundle.getString("msg.txt36")+" [" + al.bundle.getString("msg.txt12") + " - "+tiModuleString+"]", false);

									//Set special data map
									final HashMap<String, String> data = new HashMap<String, String>();
									// The write map is built on the UI thread from the checkbox
									// states: checked writes i2, unchecked writes i1, and null
									// boxes are skipped. Each key is the stored prefix without
									// "slot<N>_" plus the client index. For example, client 4
									// facility gives ".1.3.6.1.4.1." + entOid +
									// ".47.6.2.16.1.2.3".
									for(int i=0;i<8;i++){
										if(btLocAccLoopBack[i]!=null && btLocAccLoopBack[i].getSelection())
											data.put(tabKeysControlLocalFin[0].substring(tabKeysControlLocalFin[0].indexOf("_")+1)+i, "i2");
										else if(btLocAccLoopBack[i]!=null)
											data.put(tabKeysControlLocalFin[0].substring(tabKeysControlLocalFin[0].indexOf("_")+1)+i, "i1");
										//
										if(btLocTerminalLoopBack[i]!=null && btLocTerminalLoopBack[i].getSelection())
											data.put(tabKeysControlLocalFin[1].substring(tabKeysControlLocalFin[1].indexOf("_")+1)+i, "i2");
										else if(btLocTerminalLoopBack[i]!=null)
											data.put(tabKeysControlLocalFin[1].substring(tabKeysControlLocalFin[1].indexOf("_")+1)+i, "i1");
									}
									
									//*******Set data on module*****
									Thread thread = new Thread(new Runnable() {
										@Override
										public void run() {
											// A new setter per click. The board is selected before
											// any write because the keys no longer carry the slot.
											DeviceGetSetDataSNMP setter= new DeviceGetSetDataSNMP(device);
											boolean test=setter.set10GSystemSelectedBoardNo(slotNo);
											if(test){
												boolean setTestOne=false;
												boolean setTest=true;//Check only last set
												// Writes go one OID per call, in HashMap iteration
												// order, which is unspecified, so no value may
												// depend on another being written first. The loop
												// stops at the first failure, and earlier writes
												// stay applied on the device and in the cache.
												Object[] keySet=data.keySet().toArray(); 
												for(int i=0;i<keySet.length;i++){
													//Set each one by one
													HashMap<String, String> temp= new HashMap<String, String>();
													temp.put(keySet[i].toString(),data.get(keySet[i]));
													setTestOne=setter.setSELVEVIODeviceData(temp, 2);
													if(!setTestOne){
														setTest=false;
														break;
													}
													//Adapt lob data
													device.getDeviceHashMapDataSNMP().put("slot"+slotNo+"_"+keySet[i].toString(),data.get(keySet[i]).substring(1));
													setTest=true;
												}
												final boolean setTestFinal=setTest;
												//
												if (!GuiDisplay.getDisplayInstance().isDisposed()) {
													GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
														@Override
														public void run() {
															if (setTestFinal)
																EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED, al.bundle.getString("msg.txt37")+" "+ al.bundle.getString("msg.txt40")+" [" + al.bundle.getString("msg.txt12") + " - "+tiModuleString+"]", false);
																else
																	EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, al.bundle.getString("msg.txt37")+" " + al.bundle.getString("msg.txt41")+" [" + al.bundle.getString("msg.txt12") + " - "+tiModuleString+"]", false);
														}
													});
												}
												
												
											}else {
												if (!GuiDisplay.getDisplayInstance().isDisposed()) {
													GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
														@Override
														public void run() {
															EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, al.bundle.getString("msg.txt37")+" " + al.bundle.getString("msg.txt41")+" [" + al.bundle.getString("msg.txt12") + " - "+tiModuleString+"]", false);
														}
													});
												}
											}
										}
									});
									// The thread is started and the timer is shown at once; this
									// handler does not wait for the writes to finish.
									thread.start(); 	
									
									//2) Display Timer
									//prepare button array
									Button[] loopButtons = new Button[btLocAccLoopBack.length+btLocTerminalLoopBack.length];
									// Concatenates the 8 facility buttons and then the 8 terminal
									// buttons, null entries included, for display10GLoopTimer with
									// the "_LOC" tag. The line handler passes "_LIN".
									for(int xx=0;xx<btLocAccLoopBack.length;xx++)
										loopButtons[xx] = btLocAccLoopBack[xx];
									for(int xx=btLocAccLoopBack.length;xx<btLocAccLoopBack.length+btLocTerminalLoopBack.length;xx++)
										loopButtons[xx] = btLocTerminalLoopBack[xx - btLocAccLoopBack.length];
									new Modular10GSystemAdditionlActions().display10GLoopTimer(tiModule.getParent().getShell(), device, slotNo, "_LOC", loopButtons);		
																					
								}//end apply selected box
					});
					//set enabled true false
					btApLocCnt.setEnabled(al.nmpClientMode ?ClientLoginManager.getInstance().getDeviceDataEditRights() :al.getAdminLoggedStatus());
					//*********************************
					//*****Create Line Loopback Controls**************
					gd = new GridData();
					gd.grabExcessHorizontalSpace = true;
					gd.horizontalAlignment = GridData.FILL;
					grp = new Group(composite, SWT.NONE);
					grp.setText("Line port");
					grp.setLayoutData(gd);
					//
					controlGl = new GridLayout();
					controlGl.makeColumnsEqualWidth = true;
					// Two columns, with the table and the Apply button each spanning both through
					// horizontalSpan 2.
					controlGl.numColumns = 2;
					controlGl.horizontalSpacing = 5;
					controlGl.verticalSpacing = 5;
					controlGl.marginHeight = 5;
					controlGl.marginWidth = 5;
					grp.setLayout(controlGl);
					//
					controlGd = new GridData();
					controlGd.horizontalSpan = 2;
					controlGd.grabExcessHorizontalSpace = true;
					controlGd.horizontalAlignment = GridData.FILL;
					//****************************************
					//Generate Line Group Control Table
					final Table lineContTab= new Table(grp, SWT.NONE);
					lineContTab.setHeaderVisible(true);
					lineContTab.setLinesVisible(true);
					//
					//set first empty, see below real columns
					for(int i=0;i<3;i++){
						TableColumn tc = new TableColumn(lineContTab, SWT.CENTER);
						if(i!=0)
							tc.setText("X" + i + " - Line " + i+"    ");
						else
							tc.setText("  ");
					}
					//Create buttons dynamically line controls
					final Button[] btOtxVlhRestart= new Button[2];//2=line idxs
					final Button[] btLinFacillityLoop= new Button[2];//2=line idxs
					final Button[] btLinTerminalLoop= new Button[2];//2=line idxs
					//
					editor = null;
					for(int i=0;i<tabTextControlLineFin.length;i++){
						TableItem ti= new TableItem(lineContTab, SWT.NONE);
						ti.setText(0, tabTextControlLineFin[i]+"    ");
						//
						for(int j=0;j<2;j++){//2 boxes for number of Lines 1,2
							if(device.getDeviceHashMapDataSNMP()!=null && device.getDeviceHashMapDataSNMP().get(tabKeysControlLineFin[i]+j)!=null)
							{	
								if(i==0){
									// Each row fills its own array, selected by i. All three use
									// the same editor setup, and a cached "2" starts the box
									// checked.
									editor = new TableEditor(lineContTab);
									btOtxVlhRestart[j]= new Button(lineContTab, SWT.CHECK);
									btOtxVlhRestart[j].pack();
									btOtxVlhRestart[j].setData("oid",tabKeysControlLineFin[i]+j);
									editor.minimumWidth = btOtxVlhRestart[j].getSize().x;
								    editor.horizontalAlignment = SWT.CENTER;
								    editor.setEditor(btOtxVlhRestart[j], ti, j+1);
									if(device.getDeviceHashMapDataSNMP().get(tabKeysControlLineFin[i]+j).equals("2"))
										btOtxVlhRestart[j].setSelection(true);
								}
								else if(i==1){
									editor = new TableEditor(lineContTab);
									btLinFacillityLoop[j]= new Button(lineContTab, SWT.CHECK);
									btLinFacillityLoop[j].pack();
									btLinFacillityLoop[j].setData("oid",tabKeysControlLineFin[i]+j);
									editor.minimumWidth = btLinFacillityLoop[j].getSize().x;
								    editor.horizontalAlignment = SWT.CENTER;
								    editor.setEditor(btLinFacillityLoop[j], ti, j+1);
									if(device.getDeviceHashMapDataSNMP().get(tabKeysControlLineFin[i]+j).equals("2"))
										btLinFacillityLoop[j].setSelection(true);
								}
								else if(i==2){
									editor = new TableEditor(lineContTab);
									btLinTerminalLoop[j]= new Button(lineContTab, SWT.CHECK);
									btLinTerminalLoop[j].pack();
									btLinTerminalLoop[j].setData("oid",tabKeysControlLineFin[i]+j);
									editor.minimumWidth = btLinTerminalLoop[j].getSize().x;
								    editor.horizontalAlignment = SWT.CENTER;
								    editor.setEditor(btLinTerminalLoop[j], ti, j+1);
									if(device.getDeviceHashMapDataSNMP().get(tabKeysControlLineFin[i]+j).equals("2"))
										btLinTerminalLoop[j].setSelection(true);
								}
							}
							else
								ti.setText(j+1, "unknown");
						}
					}
					//
					for(int i=0;i< lineContTab.getColumnCount();i++){
						lineContTab.getColumn(i).pack();
					}
					lineContTab.setLayoutData(controlGd);
					//*************************
					//Apply button
					controlGd= new GridData();
					controlGd.horizontalSpan = 2;
					controlGd.grabExcessHorizontalSpace = true;
					controlGd.horizontalAlignment = GridData.FILL;
					// The line Apply button writes all three rows together.
					Button btApLinCnt= new Button(grp, SWT.FLAT);
					btApLinCnt.setText(al.bundle.getString("global.buttonApply"));
					btApLinCnt.addSelectionListener(new SelectionAdapter(){
						public void widgetSelected(SelectionEvent e){
							final String tiModuleString=tiModule.getText();
							EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(),
									device, EventsConfig.TYPE_DEVICE_CONFIG_SEND, al.bundle.getString("msg.txt36")+" ["+al.bundle.getString("msg.txt11") +" - "+tiModuleString+"]", false);
							//
							final HashMap<String, String> data = new HashMap<String, String>();//prepare parameter hashmap
							// Same rule as the client handler, across three rows and two lines:
							// checked writes i2, unchecked writes i1, and null boxes are skipped.
							// The reset row is written in the same batch as the loops.
							for(int i=0;i<2;i++){
								if(btOtxVlhRestart[i]!=null && btOtxVlhRestart[i].getSelection())
									data.put(tabKeysControlLineFin[0].substring(tabKeysControlLineFin[0].indexOf("_")+1)+i, "i2");
								else if(btOtxVlhRestart[i]!=null)
									data.put(tabKeysControlLineFin[0].substring(tabKeysControlLineFin[0].indexOf("_")+1)+i, "i1");
								//
								if(btLinFacillityLoop[i]!=null && btLinFacillityLoop[i].getSelection())
									data.put(tabKeysControlLineFin[1].substring(tabKeysControlLineFin[1].indexOf("_")+1)+i, "i2");
								else if(btLinFacillityLoop[i]!=null)
									data.put(tabKeysControlLineFin[1].substring(tabKeysControlLineFin[1].indexOf("_")+1)+i, "i1");
								//
								if(btLinTerminalLoop[i]!=null && btLinTerminalLoop[i].getSelection())
									data.put(tabKeysControlLineFin[2].substring(tabKeysControlLineFin[2].indexOf("_")+1)+i, "i2");
								else if(btLinTerminalLoop[i]!=null)
									data.put(tabKeysControlLineFin[2].substring(tabKeysControlLineFin[2].indexOf("_")+1)+i, "i1");
							}
							
							Thread thread = new Thread(new Runnable() {
								@Override
								public void run() {
									//1) Set data
									DeviceGetSetDataSNMP setter= new DeviceGetSetDataSNMP(device);
									boolean test=setter.set10GSystemSelectedBoardNo(slotNo);
									if(test){
										// As in the client handler, setTest is false only if some
										// write failed, which stops the loop.
										boolean setTest=true;//Check only last set
										Object[] keySet=data.keySet().toArray(); 
										for(int i=0;i<keySet.length;i++){
											//Set each one by one
											HashMap<String, String> temp= new HashMap<String, String>();
											temp.put(keySet[i].toString(),data.get(keySet[i]));
											boolean setTestOne=setter.setSELVEVIODeviceData(temp, 2);
											if(!setTestOne){
												setTest=false;
												break;
											}
											//Adapt lob data
											device.getDeviceHashMapDataSNMP().put("slot"+slotNo+"_"+keySet[i].toString(),data.get(keySet[i]).substring(1));
											setTest=true;
										}
										final boolean setTestFinal=setTest;
										//
										if (!GuiDisplay.getDisplayInstance().isDisposed()) {
											GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
												@Override
												public void run() {
													if (setTestFinal)
														EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED, al.bundle.getString("msg.txt37")+" "+ al.bundle.getString("msg.txt40")+" ["+al.bundle.getString("msg.txt11") +" - "+tiModuleString+"]", false);
														else
															EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, al.bundle.getString("msg.txt37")+" " + al.bundle.getString("msg.txt41")+" ["+al.bundle.getString("msg.txt11") +" - "+tiModuleString+"]", false);
												}
											});
										}
										
										
									}else {
										if (!GuiDisplay.getDisplayInstance().isDisposed()) {
											GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
												@Override
												public void run() {
													EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, al.bundle.getString("msg.txt37")+" " + al.bundle.getString("msg.txt41")+" ["+al.bundle.getString("msg.txt11") +" - "+tiModuleString+"]", false);
												}
											});
										}
									}
								
								}
							});
							thread.start();
							
							//2) Display Timer
							//prepare button array
							Button[] loopButtons = new Button[btLinFacillityLoop.length+btLinTerminalLoop.length];
							// Only the facility and terminal buttons, 4 entries, are passed to the
							// timer; the OTX-VLH reset row is not included.
							for(int xx=0;xx<btLinFacillityLoop.length;xx++)
								loopButtons[xx] = btLinFacillityLoop[xx];
							for(int xx=btLinFacillityLoop.length;xx<btLinFacillityLoop.length+btLinTerminalLoop.length;xx++)
								loopButtons[xx] = btLinTerminalLoop[xx - btLinFacillityLoop.length];
							new Modular10GSystemAdditionlActions().display10GLoopTimer(tiModule.getParent().getShell(), device, slotNo, "_LIN", loopButtons);
							
						}//end apply selected box
					});
					//
					btApLinCnt.setLayoutData(controlGd);					
					// Same permission rule as the other apply buttons, evaluated once when the
					// section is built.
					btApLinCnt.setEnabled(al.nmpClientMode ?ClientLoginManager.getInstance().getDeviceDataEditRights() :al.getAdminLoggedStatus());
					//************************
					//another group
					//************Create Other Controls**********************
					gd = new GridData();
					gd.grabExcessHorizontalSpace = true;
					gd.horizontalAlignment = GridData.FILL;
					grp = new Group(composite, SWT.NONE);
					grp.setText("Other controls");
					grp.setLayoutData(gd);
					//
					controlGl = new GridLayout();
					controlGl.makeColumnsEqualWidth = false;
					// Six columns hold three label-and-button pairs per row.
					controlGl.numColumns = 6;
					controlGl.horizontalSpacing = 15;
					controlGl.verticalSpacing = 5;
					controlGl.marginHeight = 5;
					controlGl.marginWidth = 5;
					grp.setLayout(controlGl);
					//**************Create controls**************
					final String[] tabTextOthFinal=tabTextControlOthFin;
					final String[] tabKeyOthFinal=tabKeysControlOthFin;
					//
					final Button[] btOthContTab= new Button[tabTextControlOthFin.length-1];
					// Creates a label and a push button for every entry except the last one in the
					// arrays. btIndex is a final copy, so each listener knows which command it
					// sends.
					for (int i = 0; i < tabTextControlOthFin.length-1; i++) {
						final int btIndex=i;
						controlGd = new GridData();
						Label l = new Label(grp, SWT.NONE);
						l.setText(tabTextControlOthFin[i]);
						l.setLayoutData(controlGd);
						//
						controlGd = new GridData();
						btOthContTab[i] = new Button(grp, SWT.PUSH);
						btOthContTab[i].setText(al.bundle.getString("global.buttonApply"));
						btOthContTab[i].setLayoutData(controlGd);
						// Each command button is enabled by the same edit-rights or admin-login
						// rule.
						btOthContTab[i].setEnabled(al.nmpClientMode ?ClientLoginManager.getInstance().getDeviceDataEditRights() :al.getAdminLoggedStatus());
							
							btOthContTab[i].addSelectionListener(new SelectionAdapter(){

								public void widgetSelected(SelectionEvent e){
									
									final String tiModuleString=tiModule.getText();

									EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,
											tabTextOthFinal[btIndex]+" - "+tiModuleString+"...", false);
									
									//Set data map
									final HashMap<String, String> data = new HashMap<String, String>();
									// Each command is a single i2 write to its own OID, with the
									// slot prefix removed.
									data.put(tabKeyOthFinal[btIndex].substring(tabKeyOthFinal[btIndex].indexOf("_")+1), "i2");

									Thread thread = new Thread(new Runnable() {
										@Override
										public void run() {
											DeviceGetSetDataSNMP setter= new DeviceGetSetDataSNMP(device);
											boolean test=setter.set10GSystemSelectedBoardNo(slotNo);
											if(test){
												// The result of this write is not inspected and no
												// success event is raised. Only a failed board
												// selection produces an error event.
												setter.setSELVEVIODeviceData(data, 2);
												
												if(btIndex==0 || btIndex==1){//only for reset commands
													//Active software after reset
													setter.setActive10GSWMemoryBank(Modular10GSystemAdditionlActions.entOid, 47);
												}
											}else {
												if (!GuiDisplay.getDisplayInstance().isDisposed()) {
													GuiDisplay.getDisplayInstance().syncExec(new Runnable() {
														@Override
														public void run() {
															EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, al.bundle.getString("msg.txt37")+" " + al.bundle.getString("msg.txt41")+"["+tabTextOthFinal[btIndex]+" - "+tiModuleString+"]", false);
														}
													});
												}
											}

										}
									});
									thread.start();
								}//end apply selected box
							});

					}
					// create the first ExpandItem for the Control section 
					ExpandItem controlItem = new ExpandItem(expandBar, SWT.NONE);
					// This item is appended third, after alarms and monitoring.
					controlItem.setText(al.bundle.getString("info.txt1159"));
					controlItem.setHeight(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
					controlItem.setControl(composite);
	

	}

	



	/**
	 * Builds the configuration panel for one slot: a per-client shutdown table, a startup table
	 * for client ports, a line port group for two lines, and a group of other settings. It also
	 * adds an apply button that writes everything back. All initial states are read from the
	 * device's cached SNMP map. A null map leaves every control at its default and disables the
	 * ITU channel combos.
	 */
	private void createConfiguration(final CTabItem tiModule, ExpandBar expandBar, final DeviceObject device, final int slotNo) {

		// The single row of the Cais/Csf table. Bit 0 of each client's value drives its checkbox.
		final String[] tabTextConfigClientFin = { "Laser auto shutdown" };
		final String[] tabKeysConfigClientFin = { "slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".47.9.1.1.1.3." };
		final String[] tabTextStartClientFin = { "Port label", "SFP OFF" };
		// Row 0 is the port label, written as a string. Row 1 is a bit-field value in which bit 4
		// is SFP OFF.
		final String[] tabKeysStartClientFin = {
			"slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".47.9.4.1.1.3.",
			"slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".47.9.2.1.1.3." };
		final String[] tabTextStartLineFin = { "Line Port 1 port label", "Line Port 1 Out of service", "Line 1 Optical Laser Shutdown",
				"Line 1 SBS Tone", "Line 1 Laser outupt power [3-5]", "Line 1 ITU Channel", "Line 2 port label", "Line Port 2 Out of service",
				"Line 2 Optical Laser Shutdown", "Line 2 SBS Tone", "Line 2 Laser outupt power [3-5]", "Line 2 ITU Channel" };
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
		// Bits in use: DCC Enable is bit 2, Automatic Line Switch bit 4, Active Line bit 0. DCC
		// Mode takes bits 6..8 of the last key.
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
		// FillLayout lets the single table take the whole group.
		grp.setLayout(new FillLayout());

		final Table configCaisCsfTab = new Table(grp, SWT.NONE);
		configCaisCsfTab.setHeaderVisible(true);
		configCaisCsfTab.setLinesVisible(true);

		TableColumn tc = null;
		for (int i = 0 ; i < 9 ; i++) {
			tc = new TableColumn(configCaisCsfTab, SWT.CENTER);
			if (i != 0) {
				tc.setText("C" + i + " - Client " + i + "    ");
			}
		}

		final Button[] btLaserShutdonw = new Button[8];
		// There is only one row, so its item is created directly instead of in a loop.
		TableItem ti = new TableItem(configCaisCsfTab, SWT.NONE);
		ti.setText(0, tabTextConfigClientFin[0] + "    ");

		// All 8 checkboxes exist whatever the cache holds, and the apply loop reads every one of
		// them. A box starts checked only when get10GBit of the cached value at bit 0 returns 1.
		for (int j = 0 ; j < 8 ; j++) {
			TableEditor editor = new TableEditor(configCaisCsfTab);
			btLaserShutdonw[j] = new Button(configCaisCsfTab, SWT.CHECK);
			btLaserShutdonw[j].pack();
			editor.minimumWidth = btLaserShutdonw[j].getSize().x;
			editor.horizontalAlignment = SWT.CENTER;
			editor.setEditor(btLaserShutdonw[j], ti, j + 1);
			if (device.getDeviceHashMapDataSNMP() != null && device.getDeviceHashMapDataSNMP().get(tabKeysConfigClientFin[0] + j) != null &&
					DeviceGetSetDataSNMP.get10GBit(device.getDeviceHashMapDataSNMP().get(tabKeysConfigClientFin[0] + j), 0) == 1) {
				btLaserShutdonw[j].setSelection(true);
			}
		}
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
		// Client startup table: row 0 uses Text editors for the port labels, row 1 uses checkboxes
		// for SFP OFF.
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
		// Not declared final but never reassigned, so the apply listener captures them as
		// effectively final.
		Text[] label = new Text[8];
		Button[] btSfpOff = new Button[8];
		for (int i = 0 ; i < tabTextStartClientFin.length ; i++) {
			ti = new TableItem(configStartLocalTab, SWT.NONE);
			ti.setText(0, tabTextStartClientFin[i] + "    ");

			for (int j = 0 ; j < 8 ; j++) {
				if (i == 0) {
					TableEditor editor = new TableEditor(configStartLocalTab);
					// grabHorizontal stretches the Text to the full cell width. setTextLimit caps
					// input at 16 characters.
					editor.grabHorizontal = true;
					label[j] = new Text(configStartLocalTab, SWT.NONE);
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
		// The line settings group is nested inside the Startup group, below the client table.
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
		// One pass lays out 12 label-and-control pairs in the 4-column group, two pairs per row.
		// Integer division maps each row to its line. For example, i/6 gives 0 or 1 for rows 0 and
		// 6, i/7 does the same for rows 1 and 7, and so on up to i/11 for rows 5 and 11.
		for (int i = 0 ; i < tabTextStartLineFin.length ; i++) {
			configGd = new GridData();
			Label l = new Label(lineGrp, SWT.NONE);
			l.setText(tabTextStartLineFin[i]);
			l.setLayoutData(configGd);
			configGd = new GridData();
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
				spLinStart[i / 10].setDigits(1);
				spLinStart[i / 10].setMinimum(30);
				spLinStart[i / 10].setMaximum(50);
				spLinStart[i / 10].setIncrement(1);
				spLinStart[i / 10].setSelection(30);
				spLinStart[i / 10].setLayoutData(configGd);
				// With one digit, selections 30..50 display as 3.0..5.0. The cached value is
				// converted by subtracting 188 and adding 30, so a cached 200 becomes 42 and shows
				// 4.2. A value that fails to parse resets the spinner to 30, and a missing key
				// keeps the initial 30.
				if (device.getDeviceHashMapDataSNMP() != null && device.getDeviceHashMapDataSNMP().containsKey(tabKeysStartLineFin[i])) {
					int val, newVal;
					try {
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
				// The combo is enabled only when the module-type string at .47.7.1.2.1.2.<line>
				// contains TLH, tlh, Tunable or tunable. A disabled combo is neither preselected
				// nor written on apply.
				cbItuChannelLineStart[i / 11] = new Combo(lineGrp, SWT.READ_ONLY | SWT.BORDER);
				cbItuChannelLineStart[i / 11].setItems(items);
				cbItuChannelLineStart[i / 11].setLayoutData(configGd);
				if (device.getDeviceHashMapDataSNMP() != null && device.getDeviceHashMapDataSNMP().containsKey("slot" + slotNo + "_.1.3.6.1.4.1." + 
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
				// A cached channel n selects item n-1; for example, 3 selects the C16.00 entry. A
				// parse failure selects item 0. SWT's Combo.select ignores out-of-range indices,
				// which leaves the combo empty.
				if (cbItuChannelLineStart[i / 11].isEnabled() && device.getDeviceHashMapDataSNMP() != null && device.getDeviceHashMapDataSNMP().containsKey(tabKeysStartLineFin[i])) {
					try {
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
		// The Other group is also nested in Startup and uses a two-column label-and-control grid.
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

		// One-element arrays, so the apply listener can reach the controls created inside the
		// loop.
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
		// The Apply button sits under the groups in the section composite and writes four maps in
		// order.
		Button btApLocStart = new Button(composite, SWT.FLAT);
		btApLocStart.setText(al.bundle.getString("global.buttonApply"));
		btApLocStart.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				// Computed on the UI thread from a chassis-level value (no slot prefix) and this
				// slot's value. The result decides whether the success path also sends the
				// cold-reset command.
				boolean coldResetRequired = ModulesDescriptor_10G.coldResetProcedure(device.getDeviceHashMapDataSNMP().get(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.6.2.0"), device.getDeviceHashMapDataSNMP().get("slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".47.7.5.0"));

				final String tiModuleString = tiModule.getText();
				EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND,al.bundle.getString("msg.txt36") + " [" + al.bundle.getString("info.txt368") + ", "+"Cais-Csf" + " - " + tiModuleString + "]", false);
				// data holds client labels (with an s prefix) and SFP OFF values (with a u
				// prefix). A client is included only when its key is already in the cache.
				HashMap<String, String> data = new HashMap<String, String>();

				for (int i = 0 ; i < tabKeysStartClientFinal.length ; i++) {
					for (int j = 0 ; j < 8 ; j++) {
						// For example, client 3 with label abc gives key ".1.3.6.1.4.1." + entOid
						// + ".47.9.4.1.1.3.2" and value "sabc".
						if (i == 0 && device.getDeviceHashMapDataSNMP().containsKey(tabKeysStartClientFinal[i] + j)) {
							data.put(tabKeysStartClientFinal[i].substring(tabKeysStartClientFinal[i].indexOf("_") + 1) + j, ("s" + label[j].getText()));
						}
						else if (i == 1 && device.getDeviceHashMapDataSNMP().containsKey(tabKeysStartClientFinal[i] + j)) {
							String d;
							if (btSfpOff[j].getSelection()) {
								// set10GBit returns the cached value with only bit 4 changed, so
								// the other bits of that value are written back as they were.
								d = DeviceGetSetDataSNMP.set10GBit(device.getDeviceHashMapDataSNMP().get(tabKeysStartClientFinal[i] + j), 4, 1);
							}
							else {
								d = DeviceGetSetDataSNMP.set10GBit(device.getDeviceHashMapDataSNMP().get(tabKeysStartClientFinal[i] + j), 4, 0);
							}
							data.put(tabKeysStartClientFinal[i].substring(tabKeysStartClientFinal[i].indexOf("_") + 1) + j, ("u" + d));
						}
					}

				}
				// data1 covers the line settings. Each bit entry takes its base value from data1
				// when an earlier row already changed the same OID, and otherwise from the cache.
				// Settings that share an OID therefore combine: row 2 sets bit 10, and row 3 then
				// sets bit 14 on that result.
				HashMap<String, String> data1 = new HashMap<String, String>();

				for (int i = 0 ; i < tabKeysStartLineFinal.length ; i++) {
					if (i == 0 || i == 6) {
						// Line port labels are written on every apply, whether or not they
						// changed.
						data1.put(tabKeysStartLineFinal[i].substring(tabKeysStartLineFinal[i].indexOf("_") + 1), ("s" + txtLinStart[i / 6].getText()));
					}
					else if (i == 1 || i == 7) {
						String val;
						if (btLinStartOOS[i / 7].getSelection()) {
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
						// Inverse of the load mapping: a spinner value of 42 gives 42 - 30 + 188 =
						// 200.
						int val = spLinStart[i / 10].getSelection() - 30 + 188;
						data1.put(tabKeysStartLineFinal[i].substring(tabKeysStartLineFinal[i].indexOf("_") + 1), ("i" + val));
					}
					else if ((i == 5 || i == 11) && cbItuChannelLineStart[i / 11].isEnabled()) {
						// The combo index converts back to the one-based channel number; index 0
						// writes channel 1.
						int val = cbItuChannelLineStart[i / 11].getSelectionIndex() + 1;
						data1.put(tabKeysStartLineFinal[i].substring(tabKeysStartLineFinal[i].indexOf("_") + 1),
								("u" + val));
					}
				}
				// data2 writes bit 0 of each client's value from the Cais/Csf checkboxes, for all
				// 8 clients.
				HashMap<String, String> data2 = new HashMap<String, String>();
				for (int i = 0 ; i < tabKeysConfigClientFinal.length ; i++) {
					for (int j = 0 ; j < 8 ; j++) {
						if (btLaserShutdonw[j].getSelection()) {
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
						String val = (data1.containsKey(startOtherKeys[i].substring(startOtherKeys[i].indexOf("_") + 1)) ? data1.get(startOtherKeys[i].substring(startOtherKeys[i].indexOf("_") + 1)).substring(1) : device.getDeviceHashMapDataSNMP().get(startOtherKeys[i]));
						val = DeviceGetSetDataSNMP.set10GBit(val, 4, (btAutomaticLineSwitch[0].getSelection() ? 1 : 0));
						data3.put(startOtherKeys[i].substring(startOtherKeys[i].indexOf("_") + 1), ("u" + val));
					}
					else if  (i == 2) {
						String val = (data.containsKey(startOtherKeys[i].substring(startOtherKeys[i].indexOf("_") + 1)) ? data.get(startOtherKeys[i].substring(startOtherKeys[i].indexOf("_") + 1)).substring(1) : device.getDeviceHashMapDataSNMP().get(startOtherKeys[i]));
						val = DeviceGetSetDataSNMP.set10GBit(val, 0, (btActiveLine[0].getSelection() ? 1 : 0));
						data3.put(startOtherKeys[i].substring(startOtherKeys[i].indexOf("_") + 1), ("u" + val));
					}
					else if (i == 3) {
						// Starts from the cached value and changes bits 6..8 according to the
						// combo index. With no selection (index -1), the cached value is sent
						// unchanged.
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

				// Writes data, data1, data2 and data3 in that order, one key per call. A failure
				// stops the current map and skips the remaining maps. Values written before the
				// failure stay on the device and in the cache.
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
							// Only after all four maps succeed: two trigger OIDs receive i2, then
							// the optional cold reset, then setActive10GSWMemoryBank. None of
							// their results changes the reported outcome.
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
							if (!GuiDisplay.getDisplayInstance().isDisposed()) {
								GuiDisplay.getDisplayInstance().syncExec(new Runnable() {

									@Override
									public void run() {
										if (setTestFinal) {
											EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED, al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + " [" + al.bundle.getString("info.txt368") + ", "+"Cais-Csf" + " - " + tiModuleString + "]", false);
										}
										else {
											EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [" + al.bundle.getString("info.txt368") + ", "+"Cais-Csf" + " - " + tiModuleString + "]", false);
										}
									}
								});
							}
							// Returning here means the error event below is raised only when board
							// selection failed.
							return;
						}
						if (!GuiDisplay.getDisplayInstance().isDisposed()) {
							GuiDisplay.getDisplayInstance().syncExec(new Runnable() {

								@Override
								public void run() {
									EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR,al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [" + al.bundle.getString("info.txt368") + ", "+"Cais-Csf" + " - " + tiModuleString + "]", false);
								}
							});
						}
					}
				});
				thread.start();
			}
		});
		btApLocStart.setLayoutData(configGd);
		btApLocStart.setEnabled(al.nmpClientMode ? ClientLoginManager.getInstance().getDeviceDataEditRights() : al.getAdminLoggedStatus());

		// This item is appended fourth. Its height covers the composite including the Apply
		// button.
		ExpandItem configItem = new ExpandItem(expandBar, SWT.NONE);
		configItem.setText(al.bundle.getString("info.txt369_1"));
		configItem.setHeight(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
		configItem.setControl(composite);
	}




    /**
     * Add/drop widgets are kept in fields so that the focus adapters, the protocol listeners, the
     * Clear button, Apply and setTsMappingData all reach the same controls. Index 0..7 is the
     * client or pass-through port.
     */
    private Combo[]physProtocolCb = new Combo[8];
    private Text[]physTsLeft1 = new Text[8];
    private Text[]physTsLeft2 = new Text[8];
        
    private Combo[]ptProtocolCb = new Combo[8];
    private Text[]ptTsLeft1 = new Text[8];
    private Text[]ptTsLeft2 = new Text[8];
    
    /**
     * One label and one port field per time slot, 16 per line. Each field carries "pindex" data:
     * -1 for free, 0..7 for a client, 8..15 for pass-through port pindex-8.
     */
    private Label[]tsLine1Label = new Label[16];
    private Text[]tsLine1PortText = new Text[16];
    
    private Label[]tsLine2Label = new Label[16];
    private Text[]tsLine2PortText = new Text[16];
    
    /**
     * The combo currently standing in for a TS field, or null. Before any other edit the code
     * fires its Selection listener, so the pending choice is committed and the field comes back.
     */
    private Combo cbFocusLine = null;
    private FocusAdapter faLine1 = null;
    private FocusAdapter faLine2 = null;
    
    /**
     * Light colors for clients and dark ones for pass-through ports, indexed by pindex. They are
     * created on each createAddDrop call and released by the dispose listener below.
     */
    private Color [] colorsPhys = new Color[8];
    private Color [] colorsPt = new Color[8];

	/**
	 * Builds the switch-mode combos, the time-slot dispatcher and Apply. It ends with
	 * setTsMappingData, which needs every field widget to exist first.
	 */
	private void createAddDrop(final CTabItem tiModule, final ExpandBar expandBar, 
			final DeviceObject device, final int slotNo) {
		
		colorsPhys[0] = new Color(expandBar.getDisplay(), 252, 114, 147);
		colorsPhys[1] = new Color(expandBar.getDisplay(), 252, 181, 114);
		colorsPhys[2] = new Color(expandBar.getDisplay(), 224, 252, 114);
		colorsPhys[3] = new Color(expandBar.getDisplay(), 124, 252, 114);
		colorsPhys[4] = new Color(expandBar.getDisplay(), 114, 252, 204);
		colorsPhys[5] = new Color(expandBar.getDisplay(), 114, 200, 252);
		colorsPhys[6] = new Color(expandBar.getDisplay(), 127, 114, 252);
		colorsPhys[7] = new Color(expandBar.getDisplay(), 227, 114, 252);

		colorsPt[0] = new Color(expandBar.getDisplay(), 166, 2, 41);
		colorsPt[1] = new Color(expandBar.getDisplay(), 166, 81, 2);
		colorsPt[2] = new Color(expandBar.getDisplay(), 132, 166, 2);
		colorsPt[3] = new Color(expandBar.getDisplay(), 13, 166, 2);
		colorsPt[4] = new Color(expandBar.getDisplay(), 2, 166, 109);
		colorsPt[5] = new Color(expandBar.getDisplay(), 2, 104, 166);
		colorsPt[6] = new Color(expandBar.getDisplay(), 18, 2, 166);
		colorsPt[7] = new Color(expandBar.getDisplay(), 136, 2, 166);    	
        
        // Colors hold OS resources, so all 16 are disposed together with the expand bar.
        expandBar.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				for(Color c: colorsPhys) {
					c.dispose();
				}
				
				for(Color c: colorsPt) {
					c.dispose();
				}
			}
        });
        
		// Per-client value whose bits 12 and 13 hold the switch mode. The client index 0..7 is
		// appended.
		final String[] tabKeysConfigClientFin = new String[] {"slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".47.9.2.1.1.4."};	
		Composite composite = new Composite(expandBar, SWT.BORDER);
		GridLayout layout = new GridLayout(1, false);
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
		grp.setLayoutData(gd);
		grp.setText("Client A switch mode");
		grp.setLayout(new GridLayout(1, false));		

		Composite switchModeComposite = new Composite(grp, SWT.NONE);
		switchModeComposite.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));
		// Four columns place two client label-and-combo pairs on each row.
		switchModeComposite.setLayout(new GridLayout(4, false));
		final Combo[] cbSwitchMode = new Combo[8];

		for(int switchIdx = 0; switchIdx < 8; switchIdx++) {
			
			Label label = new Label(switchModeComposite, SWT.NONE);
			label.setLayoutData(new GridData());		
			label.setText("C" + (switchIdx + 1) + " - Client " + (switchIdx + 1));

			cbSwitchMode[switchIdx] = new Combo(switchModeComposite, SWT.BORDER|SWT.READ_ONLY);
			cbSwitchMode[switchIdx].add("Manual force switch to line 1");
			cbSwitchMode[switchIdx].add("Manual force switch to line 2");
			cbSwitchMode[switchIdx].add("Auto");
			cbSwitchMode[switchIdx].pack();			

			// bits 12 and 13 of the client config value hold the switch mode
			if (device.getDeviceHashMapDataSNMP() !=null && 
					device.getDeviceHashMapDataSNMP().get(tabKeysConfigClientFin[0] + switchIdx)!=null)
			if (DeviceGetSetDataSNMP.get10GBit(
					device.getDeviceHashMapDataSNMP().get(tabKeysConfigClientFin[0] + switchIdx),12)==0 &&
				DeviceGetSetDataSNMP.get10GBit(
						device.getDeviceHashMapDataSNMP().get(tabKeysConfigClientFin[0] + switchIdx),13)==0) {				
				cbSwitchMode[switchIdx].select(0);
			} else if (DeviceGetSetDataSNMP.get10GBit(device.getDeviceHashMapDataSNMP().get(
					tabKeysConfigClientFin[0] + switchIdx),12)==1 &&
					DeviceGetSetDataSNMP.get10GBit(device.getDeviceHashMapDataSNMP().get(
							tabKeysConfigClientFin[0] + switchIdx),13)==0) {
				cbSwitchMode[switchIdx].select(1);
			} else if (DeviceGetSetDataSNMP.get10GBit(device.getDeviceHashMapDataSNMP().get(
					tabKeysConfigClientFin[0] + switchIdx),12)==0 &&
					DeviceGetSetDataSNMP.get10GBit(device.getDeviceHashMapDataSNMP().get(
							tabKeysConfigClientFin[0] + switchIdx),13)==1) {
				cbSwitchMode[switchIdx].select(2);
			}
		}

		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = SWT.FILL;
		grp = new Group(composite, SWT.NONE);
		grp.setLayoutData(gd);
		grp.setText("Time Slots dispatch");
		grp.setLayout(new GridLayout(2, false));

		gd = new GridData();
		gd.grabExcessHorizontalSpace = false;
		gd.horizontalAlignment = SWT.BEGINNING;
		final Group grpPhys = new Group(grp, SWT.NONE);
		grpPhys.setLayoutData(gd);
		grpPhys.setText("Physical ports");
		grpPhys.setLayout(new GridLayout(4, false));

		Label label = new Label(grpPhys, SWT.NONE);
		label.setText("");
		label.setLayoutData(new GridData());		

		label = new Label(grpPhys, SWT.NONE);
		label.setText("Port protocol");
		label.setLayoutData(new GridData());

		label = new Label(grpPhys, SWT.NONE);
		label.setText("TS left 1");
		label.setLayoutData(new GridData());

		label = new Label(grpPhys, SWT.NONE);
		label.setText("TS left 2");
		label.setLayoutData(new GridData());

		for(int physIndex = 0; physIndex < 8; physIndex++) {

			final int physIndexFin = physIndex;

			label = new Label(grpPhys, SWT.NONE);
			label.setText("C" + (physIndex + 1) + " - Client" + (physIndex + 1));
			label.setLayoutData(new GridData());


			// The item order defines the protocol index used by the slot counts below, by the
			// Apply codes and by setTsMappingData.
			physProtocolCb[physIndex] = new Combo(grpPhys, SWT.BORDER|SWT.READ_ONLY);
			physProtocolCb[physIndex].setLayoutData(new GridData(GridData.CENTER, GridData.BEGINNING, false, false));
			physProtocolCb[physIndex].add("(Not used)");
			physProtocolCb[physIndex].add("GBE");
			physProtocolCb[physIndex].add("GFC");
			physProtocolCb[physIndex].add("2GFC");
			physProtocolCb[physIndex].add("4GFC");
			physProtocolCb[physIndex].add("OC48");
			physProtocolCb[physIndex].add("OC12");
			// "sel" remembers the last handled index, so selecting the same protocol again does
			// not clear its time slots. -1 means nothing has been handled yet.
			physProtocolCb[physIndex].setData("sel", -1);

			physTsLeft1[physIndex] = new Text(grpPhys, SWT.BORDER|SWT.READ_ONLY); 
			physTsLeft1[physIndex].setText("0");   
			physTsLeft1[physIndex].setData("cnt", 0);   
			gd = new GridData(GridData.CENTER, GridData.BEGINNING, false, false);
			gd.widthHint = 50;
			physTsLeft1[physIndex].setLayoutData(gd);	  

			physTsLeft2[physIndex] = new Text(grpPhys, SWT.BORDER|SWT.READ_ONLY); 
			physTsLeft2[physIndex].setText("0");   
			physTsLeft2[physIndex].setData("cnt", 0);   
			gd = new GridData(GridData.CENTER, GridData.BEGINNING, false, false);
			gd.widthHint = 50;
			physTsLeft2[physIndex].setLayoutData(gd);	            

			// A protocol change first commits any open TS combo. It then sets both lines'
			// free-slot counts to the protocol's need and frees every TS this client holds. For
			// example, choosing 4GFC (index 4) sets both counters to 6.
			physProtocolCb[physIndex].addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if (cbFocusLine!=null && !cbFocusLine.isDisposed()) {
						cbFocusLine.notifyListeners(SWT.Selection, null);
					}

					Combo c = (Combo)e.widget;
					// The (Integer) cast unboxes, so the comparison is by value, not by reference.
					if ((Integer)c.getData("sel")!=c.getSelectionIndex()) {						
						if (c.getSelectionIndex() == 0) {
							physTsLeft1[physIndexFin].setText("0");
							physTsLeft1[physIndexFin].setData("cnt", 0);
							physTsLeft2[physIndexFin].setText("0");
							physTsLeft2[physIndexFin].setData("cnt", 0);
						} else if (c.getSelectionIndex() == 1 || c.getSelectionIndex() == 2) {
							physTsLeft1[physIndexFin].setText("2");
							physTsLeft1[physIndexFin].setData("cnt", 2);
							physTsLeft2[physIndexFin].setText("2");
							physTsLeft2[physIndexFin].setData("cnt", 2);
						} else if (c.getSelectionIndex() == 3) {
							physTsLeft1[physIndexFin].setText("3");
							physTsLeft1[physIndexFin].setData("cnt", 3);
							physTsLeft2[physIndexFin].setText("3");
							physTsLeft2[physIndexFin].setData("cnt", 3);
						} else if (c.getSelectionIndex() == 4) {
							physTsLeft1[physIndexFin].setText("6");
							physTsLeft1[physIndexFin].setData("cnt", 6);
							physTsLeft2[physIndexFin].setText("6");
							physTsLeft2[physIndexFin].setData("cnt", 6);
						} else if (c.getSelectionIndex() == 5) {
							physTsLeft1[physIndexFin].setText("4");
							physTsLeft1[physIndexFin].setData("cnt", 4);
							physTsLeft2[physIndexFin].setText("4");
							physTsLeft2[physIndexFin].setData("cnt", 4);
						} else if (c.getSelectionIndex() == 6) {
							physTsLeft1[physIndexFin].setText("1");
							physTsLeft1[physIndexFin].setData("cnt", 1);
							physTsLeft2[physIndexFin].setText("1");
							physTsLeft2[physIndexFin].setData("cnt", 1);
						}

						c.setData("sel", c.getSelectionIndex());
						
						// The counters were just reset to full, so slots this client held are
						// freed to keep the count plus the held slots equal to the protocol's
						// need.
						for(int x = 0; x < 16; x++) {
							int index = (Integer)tsLine1PortText[x].getData("pindex");
							if (index == physIndexFin) {
								tsLine1PortText[x].setData("pindex", -1);
								tsLine1PortText[x].setText("");
								tsLine1PortText[x].setBackground(null);
							}
							
							index = (Integer)tsLine2PortText[x].getData("pindex");
							if (index == physIndexFin) {
								tsLine2PortText[x].setData("pindex", -1);
								tsLine2PortText[x].setText("");
								tsLine2PortText[x].setBackground(null);
							}
						}
					}
				}
			});

		}

		gd = new GridData();
		gd.grabExcessHorizontalSpace = false;
		gd.horizontalAlignment = SWT.BEGINNING;
		gd.grabExcessVerticalSpace = true;
		gd.verticalAlignment = SWT.FILL;
		gd.verticalSpan = 2;
		// TS Mapping spans two rows of the two-column grid, so Physical ports and Pass-through
		// stack to its left.
		final Group grpTs = new Group(grp, SWT.NONE);
		grpTs.setLayoutData(gd);
		grpTs.setText("TS Mapping");
		GridLayout tsGl = new GridLayout(2, true);
		tsGl.horizontalSpacing = 20;
		grpTs.setLayout(tsGl);

		// Column headers of the two line grids.
		label = new Label(grpTs, SWT.BORDER);
		label.setText("Line 1 Framer/Deframer");
		label.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));

		label = new Label(grpTs, SWT.BORDER);
		label.setText("Line 2 Framer/Deframer");
		label.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));

		// Final because the focus handlers also move focus to this button after each edit.
		final Button btClearTSCfg = new Button(grpTs, SWT.PUSH);
		btClearTSCfg.setText("Clear TS configuration");
		btClearTSCfg.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));

		final Button btMatchPtTimeSlots = new Button(grpTs, SWT.CHECK);
		btMatchPtTimeSlots.setText("Match PT Time Slots");
		btMatchPtTimeSlots.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));
		btMatchPtTimeSlots.setEnabled(false);
		btMatchPtTimeSlots.setSelection(true);

		new Label(grpTs, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false, 2, 1));

		// Two-column grid of TS label and port field per row. cLine1 and cLine2 are final because
		// the focus handlers create combos and fields inside them.
		final Composite cLine1 = new Composite(grpTs, SWT.NONE);
		cLine1.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));
		cLine1.setLayout(new GridLayout(2, false));

		label = new Label(cLine1, SWT.NONE);
		label.setText("TS");
		label.setLayoutData(new GridData());		

		label = new Label(cLine1, SWT.NONE);
		label.setText("Port (Protocol)");
		label.setLayoutData(new GridData(GridData.CENTER, GridData.BEGINNING, true, false));

		new Label(cLine1, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false, 2, 1));

		final Composite cLine2 = new Composite(grpTs, SWT.NONE);
		cLine2.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));
		cLine2.setLayout(new GridLayout(2, false));

		label = new Label(cLine2, SWT.NONE);
		label.setText("TS");
		label.setLayoutData(new GridData());		

		label = new Label(cLine2, SWT.NONE);
		label.setText("Port (Protocol)");
		label.setLayoutData(new GridData(GridData.CENTER, GridData.BEGINNING, true, false));

		new Label(cLine2, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false, 2, 1));

		// When a line-1 field gains focus, it is swapped for a read-only combo in the same grid
		// position. The combo offers an empty entry, the current text, and one entry per free slot
		// of every client and pass-through port with a count above zero. A GBE client with cnt 2
		// therefore appears twice.
		faLine1 = new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				if (cbFocusLine!=null && !cbFocusLine.isDisposed()) {
					cbFocusLine.notifyListeners(SWT.Selection, null);
				}

				// index and pindex are captured before the field is disposed, because the
				// selection handler needs both to rebuild that slot.
				final Text txt = (Text)e.widget;
				final String currentText = txt.getText();
				final int index = ArrayUtils.indexOf(tsLine1PortText, txt);
				final int pindex = (Integer)txt.getData("pindex");

				// The disposed widget stays in the array until the selection handler puts a new
				// field at the same index.
				tsLine1PortText[index].dispose();

				GridData gd = new GridData(GridData.FILL, GridData.CENTER, true, false);
				gd.widthHint = 160;

				cbFocusLine = new Combo(cLine1, SWT.BORDER|SWT.READ_ONLY);
				cbFocusLine.add("");
				// Offering the current text lets the user close the combo without a change.
				cbFocusLine.add(currentText);

				int cnt = 0; 
				for(int clientNo = 0; clientNo < 8; clientNo++) {
					cnt = (Integer)physTsLeft1[clientNo].getData("cnt");
					if (cnt>0)
						for(int x = 0; x < cnt; x++)
							cbFocusLine.add("C" + (clientNo+1) + " - Client" + (clientNo+1) + "(" + physProtocolCb[clientNo].getText() + ")");
				}

				cnt = 0; 
				for(int clientNo = 0; clientNo < 8; clientNo++) {
					cnt = (Integer)ptTsLeft1[clientNo].getData("cnt");
					if (cnt>0)
						for(int x = 0; x < cnt; x++)
							cbFocusLine.add("PT" + (clientNo+1) + "(" + ptProtocolCb[clientNo].getText() + ")");
				}

				// indexOf returns 1 for the current text, or 0 when the field is empty, so the
				// existing assignment stays selected.
				cbFocusLine.select(cbFocusLine.indexOf(currentText));

				// moveBelow places the combo right after its TS label, so it takes the field's
				// cell in the two-column grid.
				cbFocusLine.moveBelow(tsLine1Label[index]);
				cbFocusLine.setLayoutData(gd);

				cbFocusLine.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {

						// The text is read before dispose because a disposed combo can no longer
						// be queried.
						String text = cbFocusLine.getText();

						cbFocusLine.dispose();

						// -1 = empty, 0..7 = physical client, 8..15 = pass-through
						int newPindex = text.equals("") ? -1 : text.startsWith("C") ? 
								Integer.parseInt(text.substring(1, 2)) - 1 : Integer.parseInt(text.substring(2, 3)) - 1 + 8;

						// Parsing takes a single digit: "C3 - Client3(GBE)" gives 2, and
						// "PT5(OC48)" gives 4 + 8 = 12. Counters change only when the owner
						// changes: the old owner gets one slot back and the new owner uses one.
						if (pindex != newPindex) {
							if (pindex!=-1) {
								if (pindex < 8) {
									int cnt = (Integer)physTsLeft1[pindex].getData("cnt");
									physTsLeft1[pindex].setData("cnt", cnt+1);
									physTsLeft1[pindex].setText(""+(cnt+1));
								} else {
									int cnt = (Integer)ptTsLeft1[pindex - 8].getData("cnt");
									ptTsLeft1[pindex - 8].setData("cnt", cnt+1);
									ptTsLeft1[pindex - 8].setText(""+(cnt+1));

									ptTsLeft2[pindex - 8].setData("cnt", cnt+1);
									ptTsLeft2[pindex - 8].setText(""+(cnt+1));
								}
							}

							if (newPindex != -1) {		    					
								if (newPindex < 8) {
									int cnt = (Integer)physTsLeft1[newPindex].getData("cnt");
									physTsLeft1[newPindex].setData("cnt", cnt-1);
									physTsLeft1[newPindex].setText(""+(cnt-1));
								} else {
									int cnt = (Integer)ptTsLeft1[newPindex - 8].getData("cnt");
									ptTsLeft1[newPindex - 8].setData("cnt", cnt-1);
									ptTsLeft1[newPindex - 8].setText(""+(cnt-1));

									ptTsLeft2[newPindex - 8].setData("cnt", cnt-1);
									ptTsLeft2[newPindex - 8].setText(""+(cnt-1));
								}
							}
						}

						GridData gd = new GridData(GridData.FILL, GridData.CENTER, true, false);
						gd.widthHint = 160;

						// A new field replaces the disposed one at the same array index, keeping
						// the "pindex" bookkeeping.
						tsLine1PortText[index] = new Text(cLine1, SWT.BORDER|SWT.READ_ONLY);
						tsLine1PortText[index].setData("pindex", newPindex);
						tsLine1PortText[index].setBackground(newPindex!=-1 ? (newPindex < 8 ? 
								colorsPhys[newPindex] : colorsPt[newPindex - 8]) : null);
						tsLine1PortText[index].setText(text);

						// pass-through time slots are mirrored on the other line
						if (newPindex<8 && (pindex<8 || newPindex!=-1)) {
							if (newPindex<8 && pindex>=8) {
								tsLine2PortText[index].setData("pindex", -1);
								tsLine2PortText[index].setText("");
								tsLine2PortText[index].setBackground(null);
							}
						} else {
							tsLine2PortText[index].setData("pindex", newPindex);
							tsLine2PortText[index].setText(text);
							tsLine2PortText[index].setBackground(newPindex!=-1 ? (newPindex < 8 ? 
									colorsPhys[newPindex] : colorsPt[newPindex - 8]) : null);
						}

						tsLine1PortText[index].addFocusListener(faLine1);
						tsLine1PortText[index].moveBelow(tsLine1Label[index]);
						tsLine1PortText[index].setLayoutData(gd);

						// Focus moves to the Clear button so that no TS field keeps it. A later
						// click on any field, including the one just created, then raises
						// focusGained.
						btClearTSCfg.setSelection(true);
						btClearTSCfg.setFocus();
						btClearTSCfg.setSelection(false);
						// layout() is needed because children were disposed and created after the
						// grid was first laid out.
						cLine1.layout();
					}
				});
				cLine1.layout();
			}
		};

		faLine2 = new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				if (cbFocusLine!=null && !cbFocusLine.isDisposed()) {
					cbFocusLine.notifyListeners(SWT.Selection, null);
				}

				final Text txt = (Text)e.widget;
				final String currentText = txt.getText();
				final int index = ArrayUtils.indexOf(tsLine2PortText, txt);
				final int pindex = (Integer)txt.getData("pindex");

				tsLine2PortText[index].dispose();

				GridData gd = new GridData(GridData.FILL, GridData.CENTER, true, false);
				gd.widthHint = 160;

				cbFocusLine = new Combo(cLine2, SWT.BORDER|SWT.READ_ONLY);
				cbFocusLine.add("");
				cbFocusLine.add(currentText);

				int cnt = 0;
				for(int clientNo = 0; clientNo < 8; clientNo++) {
					cnt = (Integer)physTsLeft2[clientNo].getData("cnt");
					if (cnt>0)
						for(int x = 0; x < cnt; x++)
							cbFocusLine.add("C" + (clientNo+1) + " - Client" + (clientNo+1) + "(" + physProtocolCb[clientNo].getText() + ")");
				}

				cnt = 0; 
				for(int clientNo = 0; clientNo < 8; clientNo++) {
					cnt = (Integer)ptTsLeft2[clientNo].getData("cnt");
					if (cnt>0)
						for(int x = 0; x < cnt; x++)
							cbFocusLine.add("PT" + (clientNo+1) + "(" + ptProtocolCb[clientNo].getText() + ")");
				}

				cbFocusLine.select(cbFocusLine.indexOf(currentText));

				cbFocusLine.moveBelow(tsLine2Label[index]);
				cbFocusLine.setLayoutData(gd);

				cbFocusLine.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {

						String text = cbFocusLine.getText();

						cbFocusLine.dispose();

						// -1 = empty, 0..7 = physical client, 8..15 = pass-through
						int newPindex = text.equals("") ? -1 : text.startsWith("C") ? 
								Integer.parseInt(text.substring(1, 2)) - 1 : Integer.parseInt(text.substring(2, 3)) - 1 + 8;

						if (pindex != newPindex) {
							if (pindex!=-1) {
								if (pindex<8) {
									int cnt = (Integer)physTsLeft2[pindex].getData("cnt");
									physTsLeft2[pindex].setData("cnt", cnt+1);
									physTsLeft2[pindex].setText(""+(cnt+1));
								} else {
									// Here the line-2 count drives both pass-through counters.
									int cnt = (Integer)ptTsLeft2[pindex - 8].getData("cnt");
									ptTsLeft2[pindex - 8].setData("cnt", cnt+1);
									ptTsLeft2[pindex - 8].setText(""+(cnt+1));

									ptTsLeft1[pindex - 8].setData("cnt", cnt+1);
									ptTsLeft1[pindex - 8].setText(""+(cnt+1));
								}
							}

							if (newPindex != -1) {
								if (newPindex < 8) {
									int cnt = (Integer)physTsLeft2[newPindex].getData("cnt");
									physTsLeft2[newPindex].setData("cnt", cnt-1);
									physTsLeft2[newPindex].setText(""+(cnt-1));
								} else {
									int cnt = (Integer)ptTsLeft2[newPindex - 8].getData("cnt");
									ptTsLeft2[newPindex - 8].setData("cnt", cnt-1);
									ptTsLeft2[newPindex - 8].setText(""+(cnt-1));

									ptTsLeft1[newPindex - 8].setData("cnt", cnt-1);
									ptTsLeft1[newPindex - 8].setText(""+(cnt-1));
								}
							}
						}

						GridData gd = new GridData(GridData.FILL, GridData.CENTER, true, false);
						gd.widthHint = 160;

						tsLine2PortText[index] = new Text(cLine2, SWT.BORDER|SWT.READ_ONLY);
						tsLine2PortText[index].setData("pindex", newPindex);
						tsLine2PortText[index].setBackground(newPindex!=-1 ? (newPindex < 8 ? 
								colorsPhys[newPindex] : colorsPt[newPindex - 8]) : null);
						tsLine2PortText[index].setText(text);

						// pass-through time slots are mirrored on the other line
						if (newPindex<8 && (pindex<8 || newPindex!=-1)) {
							if (newPindex<8 && pindex>=8) {
								tsLine1PortText[index].setData("pindex", -1);
								tsLine1PortText[index].setText("");
								tsLine1PortText[index].setBackground(null);
							}
						} else {
							tsLine1PortText[index].setData("pindex", newPindex);
							tsLine1PortText[index].setText(text);
							tsLine1PortText[index].setBackground(newPindex!=-1 ? (newPindex < 8 ? 
									colorsPhys[newPindex] : colorsPt[newPindex - 8]) : null);
						}

						tsLine2PortText[index].addFocusListener(faLine2);
						tsLine2PortText[index].moveBelow(tsLine2Label[index]);
						tsLine2PortText[index].setLayoutData(gd);

						btClearTSCfg.setSelection(true);
						btClearTSCfg.setFocus();
						btClearTSCfg.setSelection(false);
						cLine2.layout();
					}
				});
				cLine2.layout();
			}
		};

		// Builds 16 rows per line. Every field starts free (pindex -1) with its line's focus
		// adapter attached.
		for(int tsIndex = 0; tsIndex < 16; tsIndex++) {

			tsLine1Label[tsIndex] = new Label(cLine1, SWT.NONE);
			tsLine1Label[tsIndex].setText("TS" + (tsIndex+1));
			tsLine1Label[tsIndex].setLayoutData(new GridData());		

			tsLine1PortText[tsIndex] = new Text(cLine1, SWT.BORDER|SWT.READ_ONLY); 
			gd = new GridData(GridData.FILL, GridData.CENTER, true, false);
			gd.widthHint = 160;
			tsLine1PortText[tsIndex].setLayoutData(gd);	
			tsLine1PortText[tsIndex].setData("pindex", -1);

			tsLine1PortText[tsIndex].addFocusListener(faLine1);

			tsLine2Label[tsIndex] = new Label(cLine2, SWT.NONE);
			tsLine2Label[tsIndex].setText("TS" + (tsIndex+1));
			tsLine2Label[tsIndex].setLayoutData(new GridData());		

			tsLine2PortText[tsIndex] = new Text(cLine2, SWT.BORDER|SWT.READ_ONLY); 
			gd = new GridData(GridData.FILL, GridData.CENTER, true, false);
			gd.widthHint = 160;
			tsLine2PortText[tsIndex].setLayoutData(gd);	
			tsLine2PortText[tsIndex].setData("pindex", -1);

			tsLine2PortText[tsIndex].addFocusListener(faLine2);

		}		    

		gd = new GridData();
		gd.grabExcessHorizontalSpace = false;
		gd.horizontalAlignment = SWT.BEGINNING;
		// The Pass-through grid has the same four columns as Physical ports, with PT labels.
		final Group grpPt = new Group(grp, SWT.NONE);
		grpPt.setLayoutData(gd);
		grpPt.setText("Pass-through");
		grpPt.setLayout(new GridLayout(4, false));

		label = new Label(grpPt, SWT.NONE);
		label.setText("");
		label.setLayoutData(new GridData());		

		label = new Label(grpPt, SWT.NONE);
		label.setText("Pass-through Protocol");
		label.setLayoutData(new GridData());

		label = new Label(grpPt, SWT.NONE);
		label.setText("TS left 1");
		label.setLayoutData(new GridData());

		label = new Label(grpPt, SWT.NONE);
		label.setText("TS left 2");
		label.setLayoutData(new GridData());

		for(int ptIndex = 0; ptIndex < 8; ptIndex++) {

			final int ptIndexFin = ptIndex;

			label = new Label(grpPt, SWT.NONE);
			label.setText("PT " + (ptIndex + 1) + " ");
			label.setLayoutData(new GridData());

			ptProtocolCb[ptIndex] = new Combo(grpPt, SWT.BORDER|SWT.READ_ONLY);
			ptProtocolCb[ptIndex].setLayoutData(new GridData(GridData.CENTER, GridData.BEGINNING, false, false));
			ptProtocolCb[ptIndex].add("(Not used)");
			ptProtocolCb[ptIndex].add("GBE");
			ptProtocolCb[ptIndex].add("GFC");
			ptProtocolCb[ptIndex].add("2GFC");
			ptProtocolCb[ptIndex].add("4GFC");
			ptProtocolCb[ptIndex].add("OC48");
			ptProtocolCb[ptIndex].add("OC12");
			ptProtocolCb[ptIndex].setData("sel", -1);

			ptTsLeft1[ptIndex] = new Text(grpPt, SWT.BORDER|SWT.READ_ONLY); 
			ptTsLeft1[ptIndex].setText("0");   
			ptTsLeft1[ptIndex].setData("cnt", 0);   
			gd = new GridData(GridData.CENTER, GridData.BEGINNING, false, false);
			gd.widthHint = 50;
			ptTsLeft1[ptIndex].setLayoutData(gd);	  

			ptTsLeft2[ptIndex] = new Text(grpPt, SWT.BORDER|SWT.READ_ONLY); 
			ptTsLeft2[ptIndex].setText("0");   
			ptTsLeft2[ptIndex].setData("cnt", 0);   
			gd = new GridData(GridData.CENTER, GridData.BEGINNING, false, false);
			gd.widthHint = 50;
			ptTsLeft2[ptIndex].setLayoutData(gd);	            

			// Same rule as for physical ports, except the held slots are those with pindex
			// ptIndex+8.
			ptProtocolCb[ptIndex].addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if (cbFocusLine!=null && !cbFocusLine.isDisposed()) {
						cbFocusLine.notifyListeners(SWT.Selection, null);
					}

					Combo c = (Combo)e.widget;
					if ((Integer)c.getData("sel")!=c.getSelectionIndex()) {						

						if (c.getSelectionIndex() == 0){
							ptTsLeft1[ptIndexFin].setText("0");
							ptTsLeft1[ptIndexFin].setData("cnt", 0);

							ptTsLeft2[ptIndexFin].setText("0");
							ptTsLeft2[ptIndexFin].setData("cnt", 0);
						}
						else if (c.getSelectionIndex() == 1 || c.getSelectionIndex() == 2) {
							ptTsLeft1[ptIndexFin].setText("2");
							ptTsLeft1[ptIndexFin].setData("cnt", 2);

							ptTsLeft2[ptIndexFin].setText("2");
							ptTsLeft2[ptIndexFin].setData("cnt", 2);
						} else if (c.getSelectionIndex() == 3) {
							ptTsLeft1[ptIndexFin].setText("3");
							ptTsLeft1[ptIndexFin].setData("cnt", 3);

							ptTsLeft2[ptIndexFin].setText("3");
							ptTsLeft2[ptIndexFin].setData("cnt", 3);
						} else if (c.getSelectionIndex() == 4) {
							ptTsLeft1[ptIndexFin].setText("6");
							ptTsLeft1[ptIndexFin].setData("cnt", 6);

							ptTsLeft2[ptIndexFin].setText("6");
							ptTsLeft2[ptIndexFin].setData("cnt", 6);
						} else if (c.getSelectionIndex() == 5) {
							ptTsLeft1[ptIndexFin].setText("4");
							ptTsLeft1[ptIndexFin].setData("cnt", 4);

							ptTsLeft2[ptIndexFin].setText("4");
							ptTsLeft2[ptIndexFin].setData("cnt", 4);
						} else if (c.getSelectionIndex() == 6) {
							ptTsLeft1[ptIndexFin].setText("1");
							ptTsLeft1[ptIndexFin].setData("cnt", 1);

							ptTsLeft2[ptIndexFin].setText("1");
							ptTsLeft2[ptIndexFin].setData("cnt", 1);
						}

						c.setData("sel", c.getSelectionIndex());

						for(int x = 0; x < 16; x++) {
							if ((Integer)tsLine1PortText[x].getData("pindex") == ptIndexFin + 8) {
								tsLine1PortText[x].setData("pindex", -1);
								tsLine1PortText[x].setText("");
								tsLine1PortText[x].setBackground(null);
							}        				
							if ((Integer)tsLine2PortText[x].getData("pindex") == ptIndexFin + 8) {
								tsLine2PortText[x].setData("pindex", -1);
								tsLine2PortText[x].setText("");
								tsLine2PortText[x].setBackground(null);
							}
						}        				            				
					}
				}
			});

		}

		// Commits any open combo, then frees all 32 fields and gives one slot back to the owner of
		// each held field. A pass-through slot mirrored on both lines returns one slot to each
		// line's counter.
		btClearTSCfg.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
        		if (cbFocusLine!=null && !cbFocusLine.isDisposed()) {
					cbFocusLine.notifyListeners(SWT.Selection, null);
				}
				
				for(int slot = 0; slot < 16; slot++) {
					int index = (Integer)tsLine1PortText[slot].getData("pindex");
					if (index != -1) {
						if (index < 8) {
							int cnt = (Integer)physTsLeft1[index].getData("cnt");
							physTsLeft1[index].setData("cnt", cnt+1);
							physTsLeft1[index].setText(""+(cnt+1));
						} else {
							int cnt = (Integer)ptTsLeft1[index - 8].getData("cnt");
							ptTsLeft1[index - 8].setData("cnt", cnt+1);
							ptTsLeft1[index - 8].setText(""+(cnt+1));
						}
					}

					tsLine1PortText[slot].setText("");
					tsLine1PortText[slot].setData("pindex", -1);
					tsLine1PortText[slot].setBackground(null);

					index = (Integer)tsLine2PortText[slot].getData("pindex");
					if (index != -1) {
						if (index < 8) {
							int cnt = (Integer)physTsLeft2[index].getData("cnt");
							physTsLeft2[index].setData("cnt", cnt+1);
							physTsLeft2[index].setText(""+(cnt+1));
						} else {
							int cnt = (Integer)ptTsLeft2[index - 8].getData("cnt");
							ptTsLeft2[index - 8].setData("cnt", cnt+1);
							ptTsLeft2[index - 8].setText(""+(cnt+1));
						}
					}

					tsLine2PortText[slot].setText("");
					tsLine2PortText[slot].setData("pindex", -1);
					tsLine2PortText[slot].setBackground(null);
				}

			}
        });

		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = SWT.FILL;
		Button btApLocStart = new Button(composite, SWT.FLAT);
		btApLocStart.setText(al.bundle.getString("global.buttonApply"));
		btApLocStart.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				// Same cold-reset decision as in the configuration apply, computed on the UI
				// thread.
				boolean coldResetRequired =ModulesDescriptor_10G.
						coldResetProcedure(device.getDeviceHashMapDataSNMP().get(
								".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".7.6.2.0") ,
								device.getDeviceHashMapDataSNMP().get("slot" + slotNo + "_.1.3.6.1.4.1." + 
										Modular10GSystemAdditionlActions.entOid + ".47.7.5.0"));

				final String tiModuleString = tiModule.getText();

				// The open combo is committed first so that its choice is part of the masks built
				// below.
				if (cbFocusLine!=null && !cbFocusLine.isDisposed()) {
					cbFocusLine.notifyListeners(SWT.Selection, null);
				}

				EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), 
						device, EventsConfig.TYPE_DEVICE_CONFIG_SEND, al.bundle.getString("msg.txt36") + " [AddDrop - " + 
								tiModuleString + "]", false);        			

				final HashMap<String,String> data = new HashMap<String,String>();
				// Switch-mode bits are written for all 8 clients, starting from the cached value.
				// A combo with no selection sends that value unchanged.
				for(int switchIdx = 0; switchIdx < 8; switchIdx++) {
					String d = device.getDeviceHashMapDataSNMP().get(tabKeysConfigClientFin[0] + switchIdx);

					if (cbSwitchMode[switchIdx].getSelectionIndex()==0) {
						d = DeviceGetSetDataSNMP.set10GBit(d, 12, 0);
						d = DeviceGetSetDataSNMP.set10GBit(d, 13, 0);
					} else if (cbSwitchMode[switchIdx].getSelectionIndex()==1) {
						d = DeviceGetSetDataSNMP.set10GBit(d, 12, 1);
						d = DeviceGetSetDataSNMP.set10GBit(d, 13, 0);
					} else if (cbSwitchMode[switchIdx].getSelectionIndex()==2) {
						d = DeviceGetSetDataSNMP.set10GBit(d, 12, 0);
						d = DeviceGetSetDataSNMP.set10GBit(d, 13, 1);
					}            			

					data.put(tabKeysConfigClientFin[0].substring(tabKeysConfigClientFin[0].indexOf("_") + 1) + switchIdx, "u" + d);

				}		

				String line1ProtocolPort = "slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".47.9.5.1.1.5.";        			
				String line1TimeslotPort = "slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".47.9.5.1.1.4.";        			
				String line2ProtocolPort = "slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".47.9.6.1.1.5.";        			
				String line2TimeslotPort = "slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".47.9.6.1.1.4.";        			

				String line1ProtocolPortPt = "slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".47.9.7.1.1.5.";        			
				String line1TimeslotPortPt = "slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".47.9.7.1.1.4.";        			
				String line2ProtocolPortPt = "slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".47.9.8.1.1.5.";        			
				String line2TimeslotPortPt = "slot" + slotNo + "_.1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid + ".47.9.8.1.1.4.";        			

				final HashMap<String,String> data1 = new HashMap<String,String>();
				for(int portIndex = 0; portIndex < 8; portIndex++) {
					int value = 0;
					int selection = physProtocolCb[portIndex].getSelectionIndex(); 

					// Protocol codes by combo index: GBE 0, GFC 1, 2GFC 2, 4GFC 12, OC48 4, OC12
					// 10. Not used, or no selection, sends 0x800F (32783) for clients and 0x000F
					// (15) for pass-through below. Each code goes to both the line-1 and the
					// line-2 table.
					if (selection == 1)	
						value = 0x0000;
					else if (selection == 2)
						value = 0x0001;        					
					else if (selection == 3)
						value = 0x0002;
					else if (selection == 4)
						value = 0x000C;
					else if (selection == 5)
						value = 0x0004;
					else if (selection == 6)
						value = 0x000A;
					else value = 0x800F;

					data1.put(line1ProtocolPort.substring(line1ProtocolPort.indexOf("_") + 1) + portIndex, "u" + value);
					data1.put(line2ProtocolPort.substring(line2ProtocolPort.indexOf("_") + 1) + portIndex, "u" + value);

					selection = ptProtocolCb[portIndex].getSelectionIndex(); 

					if (selection == 1)	
						value = 0x0000;
					else if (selection == 2)
						value = 0x0001;        					
					else if (selection == 3)
						value = 0x0002;
					else if (selection == 4)
						value = 0x000C;
					else if (selection == 5)
						value = 0x0004;
					else if (selection == 6)
						value = 0x000A;
					else value = 0x000F;
					
					data1.put(line1ProtocolPortPt.substring(line1ProtocolPortPt.indexOf("_") + 1) + portIndex, "u" + value);
					data1.put(line2ProtocolPortPt.substring(line2ProtocolPortPt.indexOf("_") + 1) + portIndex, "u" + value);

					// one bit per time slot, TS1 is the lowest bit
					String binaryPhysL1 = "";
					String binaryPtL1 = "";
					String binaryPhysL2 = "";
					String binaryPtL2 = "";

					for(int x = 0; x < 16; x++) {
						int index = (Integer)tsLine1PortText[x].getData("pindex");
						if (index == portIndex) {
							binaryPhysL1 = "1" + binaryPhysL1;
						} else binaryPhysL1 = "0" + binaryPhysL1;

						// A pass-through pindex of portIndex+8 matches through index - 8. A free
						// slot (-1) gives -9 and never matches.
						if (index - 8 == portIndex) {
							binaryPtL1 = "1" + binaryPtL1;
						} else binaryPtL1 = "0" + binaryPtL1;

						index = (Integer)tsLine2PortText[x].getData("pindex");
						if (index == portIndex) {
							binaryPhysL2 = "1" + binaryPhysL2;
						} else binaryPhysL2 = "0" + binaryPhysL2;

						if (index - 8 == portIndex) {
							binaryPtL2 = "1" + binaryPtL2;
						} else binaryPtL2 = "0" + binaryPtL2;
					}        					     					

					if (!binaryPhysL1.equals("")) {
						value = Integer.parseInt(binaryPhysL1,2);
						data1.put(line1TimeslotPort.substring(line1TimeslotPort.indexOf("_") + 1) + portIndex, "u" + value);
					} else {
						data1.put(line1TimeslotPort.substring(line1TimeslotPort.indexOf("_") + 1) + portIndex, "u0");
					}

					if (!binaryPhysL2.equals("")) {
						value = Integer.parseInt(binaryPhysL2,2);
						data1.put(line2TimeslotPort.substring(line2TimeslotPort.indexOf("_") + 1) + portIndex, "u" + value);
					} else {
						data1.put(line2TimeslotPort.substring(line2TimeslotPort.indexOf("_") + 1) + portIndex, "u0");
					}

					if (!binaryPtL1.equals("")) {
						value = Integer.parseInt(binaryPtL1,2);
						data1.put(line1TimeslotPortPt.substring(line1TimeslotPortPt.indexOf("_") + 1) + portIndex, "u" + value);
					} else {
						data1.put(line1TimeslotPortPt.substring(line1TimeslotPortPt.indexOf("_") + 1) + portIndex, "u0");
					}

					if (!binaryPtL2.equals("")) {
						value = Integer.parseInt(binaryPtL2,2);
						data1.put(line2TimeslotPortPt.substring(line2TimeslotPortPt.indexOf("_") + 1) + portIndex, "u" + value);
					} else {
						data1.put(line2TimeslotPortPt.substring(line2TimeslotPortPt.indexOf("_") + 1) + portIndex, "u0");
					}

				}

				// Writes the switch modes first, then the protocol and mask entries. The trailing
				// trigger writes and the optional cold reset are the same as in the configuration
				// apply.
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {

						DeviceGetSetDataSNMP setter = new DeviceGetSetDataSNMP(device);
                			
						boolean test = setter.set10GSystemSelectedBoardNo(slotNo);
						
						if(test) {

							boolean setTest = true;

							Object[] keySet = data.keySet().toArray();
							for(int k = 0; k < keySet.length; k++) {
								HashMap<String, String>temp = new HashMap<String, String>();                		
								temp.put(keySet[k].toString(), data.get(keySet[k]));
								boolean setTestOne = setter.setSELVEVIODeviceData(temp, 2);

								if (!setTestOne) {
									setTest = false;
									break;
								}


								device.getDeviceHashMapDataSNMP().put("slot" + slotNo + "_" + 
										keySet[k].toString(), data.get(keySet[k]).substring(1));

								setTest = setTestOne;
							}

							// As in the configuration apply, a failure in the first map skips
							// every protocol and mask write.
							if (setTest) {

								keySet = data1.keySet().toArray();
								for(int k = 0; k < keySet.length; k++) {
									HashMap<String, String>temp = new HashMap<String, String>();                		
									temp.put(keySet[k].toString(), data1.get(keySet[k]));
									boolean setTestOne = setter.setSELVEVIODeviceData(temp, 2);

									if (!setTestOne) {
										setTest = false;
										break;
									}

									device.getDeviceHashMapDataSNMP().put("slot" + slotNo + "_" + 
											keySet[k].toString(), data1.get(keySet[k]).substring(1));

									setTest = setTestOne;
								}
							}

							if (setTest) {
		            			HashMap<String, String> dataX = new HashMap<String, String>();		        					
		            			dataX.put(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid +
		            				".47.9.257.0", "i2");            				
		            			setter.setSELVEVIODeviceData(dataX, 2);

		            			dataX.clear();
		            			dataX.put(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid +
	            					".47.6.1.1.10.0", "i2");                			
	            				setter.setSELVEVIODeviceData(dataX, 2);
	            				
	            				dataX.clear();
	            				
		            			if (coldResetRequired) {
		            				dataX.put(".1.3.6.1.4.1." + Modular10GSystemAdditionlActions.entOid +
		            					".47.6.1.5.2.0", "i2");
		            				setter.setSELVEVIODeviceData(dataX, 2);
		            				dataX.clear();
		            			}

		            			setter.setActive10GSWMemoryBank(Modular10GSystemAdditionlActions.entOid, 47);
							}
							
							final boolean setTestFinal = setTest;
							
							if (!GuiDisplay.getDisplayInstance().isDisposed()) {
								GuiDisplay.getDisplayInstance().syncExec(new Runnable(){
									public void run() {

										if (setTestFinal) {
											EventManager.getEventManager().deviceEvent(device, 
													EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED, 
													al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt40") + " [AddDrop - " + 
															tiModuleString + "]", false);        				
										} else {
											EventManager.getEventManager().deviceEvent(device, 
													EventsConfig.TYPE_DEVICE_CONFIG_ERROR, 
													al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [AddDrop - " + 
															tiModuleString + "]", false);
										}
									}
								});
							} 

						} else {
							if (!GuiDisplay.getDisplayInstance().isDisposed()) {
								GuiDisplay.getDisplayInstance().syncExec(new Runnable(){
									public void run() {		                					
										EventManager.getEventManager().deviceEvent(device, 
												EventsConfig.TYPE_DEVICE_CONFIG_ERROR, 
												al.bundle.getString("msg.txt37") + " " + al.bundle.getString("msg.txt41") + " [AddDrop - " + 
														tiModuleString + "]", false);
									}
								});
							}
						}
					}
				});
				thread.start();
			}
		});
		btApLocStart.setLayoutData(gd);
		btApLocStart.setEnabled(al.nmpClientMode 
				? ClientLoginManager.getInstance().getDeviceDataEditRights() : 
					al.getAdminLoggedStatus());

		// This item is appended last, so AddDrop is the fifth section.
		ExpandItem configItem = new ExpandItem(expandBar, 0);
		configItem.setText("AddDrop");
		configItem.setHeight(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
		configItem.setControl(composite);

		// Must run after all the widgets above exist, because it fills the field widgets.
		setTsMappingData(device, slotNo);

	}
    



	/*
	 * Reads the SNMP data of one slot and fills in the protocol combos,
	 * timeslot counters and timeslot port labels of the physical and PT
	 * client rows.
	 */
	private void setTsMappingData(DeviceObject device, int slotNo) {
		// Same OID bases as the add/drop apply. The line-2 protocol is not read; apply writes the
		// same code to both lines.
		String line1ProtocolPort = "slot"
				+ slotNo
				+ "_.1.3.6.1.4.1."
				+ Modular10GSystemAdditionlActions.entOid
				+ ".47.9.5.1.1.5.";

		String line1TimeslotPort = "slot"
				+ slotNo
				+ "_.1.3.6.1.4.1."
				+ Modular10GSystemAdditionlActions.entOid
				+ ".47.9.5.1.1.4.";

		String line2TimeslotPort = "slot"
				+ slotNo
				+ "_.1.3.6.1.4.1."
				+ Modular10GSystemAdditionlActions.entOid
				+ ".47.9.6.1.1.4.";

		String line1ProtocolPortPt = "slot"
				+ slotNo
				+ "_.1.3.6.1.4.1."
				+ Modular10GSystemAdditionlActions.entOid
				+ ".47.9.7.1.1.5.";

		String line1TimeslotPortPt = "slot"
				+ slotNo
				+ "_.1.3.6.1.4.1."
				+ Modular10GSystemAdditionlActions.entOid
				+ ".47.9.7.1.1.4.";

		String line2TimeslotPortPt = "slot"
				+ slotNo
				+ "_.1.3.6.1.4.1."
				+ Modular10GSystemAdditionlActions.entOid
				+ ".47.9.8.1.1.4.";

		// Without a device or cache, the widgets keep their build-time state: no protocol
		// selected, counters 0, every field free.
		if (device != null && device.getDeviceHashMapDataSNMP() != null) {
			HashMap<String, String> data = device.getDeviceHashMapDataSNMP();
			for (int i = 0; i < 8; i++) {
				// starr comes from a per-client value under a fixed numeric OID: 1 appends " *" to
				// this client's line-1 entries, 2 to its line-2 entries, and anything else or a
				// missing key adds nothing.
				int starr = 0;
				if(data.containsKey("slot"+slotNo+"_.1.3.6.1.4.1.20044.47.2.2.3.8.1.16." + i)){
					if(device.getDeviceHashMapDataSNMP().get("slot"+slotNo+"_.1.3.6.1.4.1.20044.47.2.2.3.8.1.16." + i).equals("1")){
						starr = 1;
					}
					if(device.getDeviceHashMapDataSNMP().get("slot"+slotNo+"_.1.3.6.1.4.1.20044.47.2.2.3.8.1.16." + i).equals("2")) {
						starr = 2;
					}
				}
				// A client is loaded only when its protocol and both masks are cached.
				if (data.containsKey(line1ProtocolPort + i)
						&& data.containsKey(line1TimeslotPort + i)
						&& data.containsKey(line2TimeslotPort + i)) {
					// Protocol code to combo index and full counter, the inverse of apply. For
					// example, "12" gives 4GFC with 6 free slots per line before the masks are
					// applied.
					if (data.get(line1ProtocolPort + i).equals("0")) {
						physProtocolCb[i].select(1);
						physProtocolCb[i].setData("sel", 1);
						physTsLeft1[i].setText("2");
						physTsLeft1[i].setData("cnt", 2);
						physTsLeft2[i].setText("2");
						physTsLeft2[i].setData("cnt", 2);
					} else if (data.get(line1ProtocolPort + i).equals("1")) {
						physProtocolCb[i].select(2);
						physProtocolCb[i].setData("sel", 2);
						physTsLeft1[i].setText("2");
						physTsLeft1[i].setData("cnt", 2);
						physTsLeft2[i].setText("2");
						physTsLeft2[i].setData("cnt", 2);
					} else if (data.get(line1ProtocolPort + i).equals("2")) {
						physProtocolCb[i].select(3);
						physProtocolCb[i].setData("sel", 3);
						physTsLeft1[i].setText("3");
						physTsLeft1[i].setData("cnt", 3);
						physTsLeft2[i].setText("3");
						physTsLeft2[i].setData("cnt", 3);
					} else if (data.get(line1ProtocolPort + i).equals("12")) {
						physProtocolCb[i].select(4);
						physProtocolCb[i].setData("sel", 4);
						physTsLeft1[i].setText("6");
						physTsLeft1[i].setData("cnt", 6);
						physTsLeft2[i].setText("6");
						physTsLeft2[i].setData("cnt", 6);
					} else if (data.get(line1ProtocolPort + i).equals("4")) {
						physProtocolCb[i].select(5);
						physProtocolCb[i].setData("sel", 5);
						physTsLeft1[i].setText("4");
						physTsLeft1[i].setData("cnt", 4);
						physTsLeft2[i].setText("4");
						physTsLeft2[i].setData("cnt", 4);
					} else if (data.get(line1ProtocolPort + i).equals("10")) {
						physProtocolCb[i].select(6);
						physProtocolCb[i].setData("sel", 6);
						physTsLeft1[i].setText("1");
						physTsLeft1[i].setData("cnt", 1);
						physTsLeft2[i].setText("1");
						physTsLeft2[i].setData("cnt", 1);
					} else {
						physProtocolCb[i].select(0);
						physProtocolCb[i].setData("sel", 0);
						physTsLeft1[i].setText("0");
						physTsLeft1[i].setData("cnt", 0);
						physTsLeft2[i].setText("0");
						physTsLeft2[i].setData("cnt", 0);
					}
					try {
						// each set bit of the timeslot mask marks a timeslot used by this client
						String binaryString = Integer.toBinaryString(Integer
								.parseInt(data.get(line1TimeslotPort + i)));
						char[] binary = binaryString.toCharArray();
						ArrayUtils.reverse(binary);
						for (int x = 0; x < 16; x++) {
							if (binary.length > x && binary[x] == '1') {
								tsLine1PortText[x].setText("C" + (i + 1)
										+ " - Client" + (i + 1) + "("
										+ physProtocolCb[i].getText() + ")"+(starr==1?" *":""));
								tsLine1PortText[x].setData("pindex", i);
								tsLine1PortText[x].setBackground(colorsPhys[i]);
								// The (int) cast unboxes the Integer stored as "cnt".
								int counter = (int) physTsLeft1[i]
										.getData("cnt");
								physTsLeft1[i].setData("cnt", counter - 1);
								physTsLeft1[i]
										.setText((counter - 1) + "");
							}
						}

						binaryString = Integer.toBinaryString(Integer
								.parseInt(data.get(line2TimeslotPort + i)));
						binary = binaryString.toCharArray();
						ArrayUtils.reverse(binary);
						for (int x = 0; x < 16; x++) {
							if (binary.length > x && binary[x] == '1') {
								tsLine2PortText[x].setText("C" + (i + 1)
										+ " - Client" + (i + 1) + "("
										+ physProtocolCb[i].getText() + ")"+(starr==2?" *":""));
								tsLine2PortText[x].setData("pindex", i);
								tsLine2PortText[x].setBackground(colorsPhys[i]);
								int counter = (int) physTsLeft2[i]
										.getData("cnt");
								physTsLeft2[i].setData("cnt", counter - 1);
								physTsLeft2[i]
										.setText((counter - 1) + "");
							}
						}
					} catch (Exception ex) {

					}
				}
				
				// Pass-through ports load the same way, with pindex i+8, the dark colors and the
				// PT label format.
				if (data.containsKey(line1ProtocolPortPt + i)
						&& data.containsKey(line1TimeslotPortPt + i)
						&& data.containsKey(line2TimeslotPortPt + i)) {
				
					if (data.get(line1ProtocolPortPt + i).equals("0")) {
						ptProtocolCb[i].select(1);
						ptProtocolCb[i].setData("sel", 1);
						ptTsLeft1[i].setText("2");
						ptTsLeft1[i].setData("cnt", 2);
						ptTsLeft2[i].setText("2");
						ptTsLeft2[i].setData("cnt", 2);
					} else if (data.get(line1ProtocolPortPt + i).equals("1")) {
						ptProtocolCb[i].select(2);
						ptProtocolCb[i].setData("sel", 2);
						ptTsLeft1[i].setText("2");
						ptTsLeft1[i].setData("cnt", 2);
						ptTsLeft2[i].setText("2");
						ptTsLeft2[i].setData("cnt", 2);
					} else if (data.get(line1ProtocolPortPt + i).equals("2")) {
						ptProtocolCb[i].select(3);
						ptProtocolCb[i].setData("sel", 3);
						ptTsLeft1[i].setText("3");
						ptTsLeft1[i].setData("cnt", 3);
						ptTsLeft2[i].setText("3");
						ptTsLeft2[i].setData("cnt", 3);
					} else if (data.get(line1ProtocolPortPt + i).equals("12")) {
						ptProtocolCb[i].select(4);
						ptProtocolCb[i].setData("sel", 4);
						ptTsLeft1[i].setText("6");
						ptTsLeft1[i].setData("cnt", 6);
						ptTsLeft2[i].setText("6");
						ptTsLeft2[i].setData("cnt", 6);
					} else if (data.get(line1ProtocolPortPt + i).equals("4")) {
						ptProtocolCb[i].select(5);
						ptProtocolCb[i].setData("sel", 5);
						ptTsLeft1[i].setText("4");
						ptTsLeft1[i].setData("cnt", 4);
						ptTsLeft2[i].setText("4");
						ptTsLeft2[i].setData("cnt", 4);
					} else if (data.get(line1ProtocolPortPt + i).equals("10")) {
						ptProtocolCb[i].select(6);
						ptProtocolCb[i].setData("sel", 6);
						ptTsLeft1[i].setText("1");
						ptTsLeft1[i].setData("cnt", 1);
						ptTsLeft2[i].setText("1");
						ptTsLeft2[i].setData("cnt", 1);
					} else {
						ptProtocolCb[i].select(0);
						ptProtocolCb[i].setData("sel", 0);
						ptTsLeft1[i].setText("0");
						ptTsLeft1[i].setData("cnt", 0);
						ptTsLeft2[i].setText("0");
						ptTsLeft2[i].setData("cnt", 0);
					}
					try {
						String binaryString = Integer.toBinaryString(Integer
								.parseInt(data.get(line1TimeslotPortPt + i)));
						char[] binary = binaryString.toCharArray();
						ArrayUtils.reverse(binary);
						for (int x = 0; x < 16; x++) {
							if (binary.length > x && binary[x] == '1') {
								tsLine1PortText[x].setText("PT" + (i + 1)
										+ "(" + ptProtocolCb[i].getText() + ")"+(starr==1?" *":""));
								// Stored as i+8 so that the focus handlers and Apply recognize the
								// slot as pass-through.
								tsLine1PortText[x].setData("pindex", i + 8);
								tsLine1PortText[x].setBackground(colorsPt[i]);
								int counter = (int) ptTsLeft1[i]
										.getData("cnt");
								ptTsLeft1[i].setData("cnt", counter - 1);
								ptTsLeft1[i].setText((counter - 1) + "");
							}
						}

						binaryString = Integer.toBinaryString(Integer
								.parseInt(data.get(line2TimeslotPortPt + i)));
						binary = binaryString.toCharArray();
						ArrayUtils.reverse(binary);
						for (int x = 0; x < 16; x++) {
							if (binary.length > x && binary[x] == '1') {
								tsLine2PortText[x].setText("PT" + (i + 1)
										+ "(" + ptProtocolCb[i].getText() + ")"+(starr==2?" *":""));
								tsLine2PortText[x].setData("pindex", i + 8);
								tsLine2PortText[x].setBackground(colorsPt[i]);
								int counter = (int) ptTsLeft2[i]
										.getData("cnt");
								ptTsLeft2[i].setData("cnt", counter - 1);
								ptTsLeft2[i].setText((counter - 1) + "");
							}
						}
					} catch (Exception ex) {

					}
				}
			}
		}
	}
}
