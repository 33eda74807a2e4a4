package com.selvevio.device.modular10GSystem;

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

/**
 * Builds the detail view of a pm1008pc module as an expandable panel with
 * alarm, monitoring, maintenance, configuration and add/drop sections.
 */
public class Modular10GSystemCTabModule_pm1008pc {

	/**
	 * Channel labels in ascending channel order, each step being 0.50 in channel number and 0.050
	 * THz in frequency, with a comma as the decimal separator. For example, C15.00 is 191,500THz
	 * and C15.50 is 191,550THz. From C15.00 to C61.00 this gives 93 entries.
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

	ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();

	/**
	 * Fills the tab with one expand bar holding the module's sections. Alarms is created first, so
	 * its expand item sits at the top of the bar.
	 */
	public void createModuleDetails(CTabFolder moduleTabFolder,
			CTabItem tiModule, DeviceObject device,
			int slotNo) {

		// V_SCROLL lets the bar scroll when the expanded sections are taller than the tab.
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
	 * Builds three alarm groups (local, line and other), coloured from the device's SNMP value
	 * map. A map that is null or lacks a key never throws; the cell shows "unknown" instead, or
	 * the indicator stays blank for the other alarms.
	 */
	private void createAlarms(ExpandBar expandBar,
			DeviceObject device, int slotNo) {
		// Shared by every key below, so changing it moves all alarm lookups of this module.
		int moduleOid = 47;

		// Must stay parallel to tabKeysLocalAlarm, with the same order and length (12). The row
		// loop runs over this array's length, so a shorter key array throws
		// ArrayIndexOutOfBoundsException.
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
		// Each key is a prefix that ends with a dot; the row loop appends the client index 0 to 7.
		// For example, slot 2 and index 0 give "slot2_.1.3.6.1.4.1." + entOid +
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
		// Parallel to tabTextLineAlarm (14 entries each); the loop appends line index 0 or 1.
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

		String[] tabTextOtherAlarm = new String[] {
				al.bundle.getString("info.txt81"),
				al.bundle.getString("info.txt82") };
		// Unlike the table keys, these are complete keys ending in ".0" and are looked up without
		// any appended index.
		String[] tabKeysOtherAlarm = new String[] {
				"slot" + slotNo + "_.1.3.6.1.4.1."
						+ Modular10GSystemAdditionlActions.entOid + "."
						+ moduleOid + ".2.1.3.0.15.0",
				"slot" + slotNo + "_.1.3.6.1.4.1."
						+ Modular10GSystemAdditionlActions.entOid + "."
						+ moduleOid + ".2.1.3.0.16.0" };

		// This composite becomes the expand item's control; its size is measured only after all
		// groups are added.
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
		gd.horizontalAlignment = GridData.FILL;

		// Each group gets its own GridData because SWT layout data must not be shared between
		// controls, which is why gd is recreated before every group.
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

		Table localIntTab = new Table(grp, SWT.NONE);
		localIntTab.setHeaderVisible(true);
		localIntTab.setLinesVisible(true);

		// Column 0 holds the row label and keeps an empty header; columns 1 to 8 are clients C1 to
		// C8. Cell j + 1 shows key suffix j, so "C3 - Client 3" reads suffix 2. The count must
		// stay in step with the inner loop bound of 8.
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
			for (int j = 0; j < 8; j++) {
				// A value other than "1" or "2" is written as text rather than colour, so such a
				// cell has no background.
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

		// Packing runs after all rows exist so that widths fit the longest text. The trailing
		// spaces in the headers and labels widen the columns.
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

		Table lineIntTab = new Table(grp, SWT.NONE);
		lineIntTab.setHeaderVisible(true);
		lineIntTab.setLinesVisible(true);

		// Label column plus lines X1 and X2, matching the inner loop bound of 2.
		for (int i = 0; i < 3; i++) {
			TableColumn tc = new TableColumn(lineIntTab, SWT.CENTER);
			if(i!=0){
				tc.setText("X"+i +" - Line "+i+"    ");
			}
		}

		for (int i = 0; i < tabTextLineAlarm.length; i++) {
			TableItem ti = new TableItem(lineIntTab, SWT.NONE);
			ti.setText(0, tabTextLineAlarm[i] + "    ");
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

		// Each alarm takes two cells (text and indicator), so four columns place two alarms per
		// row.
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
			// Gives the indicator label a fixed width so its colour shows even when it has no
			// text.
			gd.widthHint = 17;
			Label lInf = new Label(grp, SWT.NONE);
			// With no map or key, the indicator gets neither a colour nor "unknown" and is left
			// empty.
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

		ExpandItem alarmsItem = new ExpandItem(expandBar, SWT.NONE);
		alarmsItem.setText(al.bundle.getString("info.txt83"));
		// The height must be taken after every child has been created; measuring earlier would cut
		// off the lower groups when expanded.
		alarmsItem.setHeight(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
		alarmsItem.setControl(composite);
	}

}
