/*
 * Builds a read-only "Redundancy" tab for one device from SNMP values already held in the device's
 * OID-to-string map, plus two buttons that write to the device. createPanel wraps a content
 * composite in a scrolled composite, and createPanelContent stacks four groups in one column:
 * spanning tree, ring redundancy, standby and link check. Each group method looks up fixed OIDs,
 * turns known numeric codes into text, and shows any other value as it is, or "-" when the key is
 * absent. The map is read only while the widgets are built, so the shown values stay as they were
 * until the panel is built again.
 */
package com.selvevio.device.scalance.status;

import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceGetSetDataSNMP;
import com.selvevio.gui.MsgBox;
import com.selvevio.log.NmpLogManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class ScalanceRedundancy {
	private DeviceObject device = null;
	/**
	 * Set by createPanel and used as parent by every group method and as the error dialog's shell
	 * source by both reset handlers, so createPanel must run before any of them.
	 */
	private Composite contentComposite;
	
	/**
	 * Only keeps the device; no widget exists until createPanel is called.
	 */
	public ScalanceRedundancy(DeviceObject device) {
		this.device = device;
	}
	
	/**
	 * Adds one tab to the given folder whose control is a scrolling wrapper around the content
	 * composite, so a long panel gets scrollbars instead of being clipped.
	 */
	public void createPanel(CTabFolder cTabFolder) {
		CTabItem cTabFolderItem = new CTabItem(cTabFolder, SWT.NONE);
		cTabFolderItem.setText("Redundancy");

		ScrolledComposite scrolledGeneralInfo = new ScrolledComposite(cTabFolder, SWT.H_SCROLL | SWT.V_SCROLL);
		scrolledGeneralInfo.setExpandHorizontal(true);
		scrolledGeneralInfo.setExpandVertical(true);
		
		contentComposite = new Composite(scrolledGeneralInfo, SWT.NONE);
		
		// Content has to exist before the size below is computed, otherwise the minimum size would
		// describe an empty composite and no scrollbars would appear.
		createPanelContent();
		
		contentComposite.pack();
		
		// With expand set in both directions, this minimum is the point below which the scrolled
		// composite shows scrollbars rather than shrinking the groups.
		scrolledGeneralInfo.setMinSize(contentComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		scrolledGeneralInfo.setContent(contentComposite);
		
		cTabFolderItem.setControl(scrolledGeneralInfo);
		// Selects the new tab only when it is the folder's first one, leaving an existing
		// selection alone when tabs are added later.
		if(cTabFolder.getItemCount() == 1) {
			cTabFolder.setSelection(0);
		}
	}
	
	private void createPanelContent() {
		// One equal-width column, so the groups appear top to bottom in the order they are created
		// below.
		contentComposite.setLayout(new GridLayout(1, true));

		grpSpanningTree();
		grpRingRedundancy();
		grpStandby();
		grpLinkCheck();
	}
	
	private void grpSpanningTree() {
		GridData gd;
		GridLayout gl;

		// create Spanning Tree Group
		gd = new GridData(GridData.FILL, GridData.BEGINNING, true, false);
		gl = new GridLayout(2, false);
		gl.horizontalSpacing = 15;

		Group grp = new Group(contentComposite, SWT.NONE);
		grp.setText("Spanning Tree");
		grp.setLayout(gl);
		grp.setLayoutData(gd);

		Label l = new Label(grp, SWT.NONE);
		l.setText("Spanning Tree Mode");

		// The "-" default stays unmapped by the switch, so a missing value is shown as "-".
		String val = device.getDeviceHashMapDataSNMP().getOrDefault(".1.3.6.1.4.1.4329.20.1.1.1.1.6.25.0", "-");

		// Codes not listed here, such as "1", fall through and are displayed as the raw string.
		switch (val) {
		case "0":
			val = "STP Compatible";
			break;
		case "2":
			val = "RSTP";
			break;
		case "3":
			val = "MSTP";
			break;
		}

		// STP version
		gd = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);

		l = new Label(grp, SWT.NONE);
		l.setForeground(l.getDisplay().getSystemColor(SWT.COLOR_BLUE));
		l.setLayoutData(gd);
		l.setText(val);

		// Instance ID
		l = new Label(grp, SWT.NONE);
		l.setText("Instance ID");
		
		gd = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);

		Combo cbInstanceId = new Combo(grp, SWT.READ_ONLY);
		cbInstanceId.setLayoutData(gd);
		
		// Every map key starting with this prefix contributes its remaining suffix as a candidate
		// instance number, e.g. prefix + "3" yields 3.
		String idxOid = ".1.3.6.1.4.1.4329.20.1.1.1.1.6.60.1.2.";
		Iterator<String> iter = device.getDeviceHashMapDataSNMP().keySet().iterator();
		ArrayList<Integer> idxs = new ArrayList<Integer>();
		while (iter.hasNext()) {
			String key = iter.next();
			if (key.startsWith(idxOid)) {
				String idx = key.substring(idxOid.length());
				try {
					// A suffix that is not a plain integer, such as "3.1", throws here; it is
					// logged at debug level and skipped, so one bad key does not stop the scan.
					int idxNum = Integer.parseInt(idx);
					
					// Different suffixes can parse to the same number, e.g. "01" and "1" both give
					// 1, so this keeps each number once.
					if (!idxs.contains(idxNum)) {
						idxs.add(idxNum);
					}
				} catch (Exception e) {
					NmpLogManager.getLogManager().debugLog(e);
				}
			}
		}
		
		// Sorting the Integer values gives numeric order, so 2 is listed before 10, which string
		// order would reverse.
		Collections.sort(idxs);
		
		for (Integer integer : idxs) {
			cbInstanceId.add(integer.toString());
		}

		// end create spanning tree group
	}
	
	private void grpRingRedundancy() {
		GridData gd;
		GridLayout gl;

		// create Ring Redundancy Group
		gd = new GridData(GridData.FILL, GridData.BEGINNING, true, false);
		gl = new GridLayout(2, false);
		gl.horizontalSpacing = 15;

		Group grp = new Group(contentComposite, SWT.NONE);
		grp.setText("Ring Redundancy");
		grp.setLayout(gl);
		grp.setLayoutData(gd);

		// label and oid are parallel arrays of ten entries each; label[i] is shown beside the
		// value of oid[i]. The .24.1.8.0 OID is not displayed here but written by the reset button
		// below.
		String[] label = { "Mode", "HRP RM mode", "RM State", "Number of changes to RM active state",
				"Portnumber of static port (HRP) or RingPort 2 (MRP)",
				" Portnumber of isolated port (HRP) or RingPort 1 (MRP)", "Measured maximum delay of RM test telegrams",
				"MRP RM mode", "Ring Redundancy Oper State", "Media redundancy protocol domain name" };
		String[] oid = { ".1.3.6.1.4.1.4329.20.1.1.1.1.24.1.1.0", ".1.3.6.1.4.1.4329.20.1.1.1.1.24.1.2.0",
				".1.3.6.1.4.1.4329.20.1.1.1.1.24.1.3.0", ".1.3.6.1.4.1.4329.20.1.1.1.1.24.1.4.0",
				".1.3.6.1.4.1.4329.20.1.1.1.1.24.1.5.0", ".1.3.6.1.4.1.4329.20.1.1.1.1.24.1.6.0",
				".1.3.6.1.4.1.4329.20.1.1.1.1.24.1.7.0", ".1.3.6.1.4.1.4329.20.1.1.1.1.24.1.9.0",
				".1.3.6.1.4.1.4329.20.1.1.1.1.24.1.10.0", ".1.3.6.1.4.1.4329.20.1.1.1.1.24.1.16.0" };

		Label l;
		for (int i = 0; i < label.length; i++) {
			l = new Label(grp, SWT.NONE);
			l.setText(label[i]);
			
			String val = device.getDeviceHashMapDataSNMP().getOrDefault(oid[i], "-");
			
			// Only indexes 0, 1, 2, 7, 8 and 9 have code tables; the counter, port and delay rows
			// (3 to 6) show the raw value.
			if (i == 0) {
				switch (val) {
				case "1":
					val = "ringRedundancyOff";
					break;
				case "2":
					val = "ringRedundancyHrpOn";
					break;
				case "3":
					val = "ringRedundancyMrpOn";
					break;
				case "4":
					val = "ringRedundancyArd";
					break;
				}
			} else if (i == 1) {
				switch (val) {
				case "1":
					val = "rmOff";
					break;
				case "2":
					val = "rmOn";
					break;
				}
			} else if (i == 2) {
				switch (val) {
				case "1":
					val = "rmPassive";
					break;
				case "2":
					val = "rmActive";
					break;
				}
			} else if (i == 7) {
				switch (val) {
				case "1":
					val = "rmOff";
					break;
				case "2":
					val = "rmOn";
					break;
				case "3":
					val = "rmNormOn";
					break;
				}
			} else if (i == 8) {
				switch (val) {
				case "1":
					val = "disabled";
					break;
				case "2":
					val = "hrpClient";
					break;
				case "3":
					val = "hrpManager";
					break;
				case "4":
					val = "mrpClient";
					break;
				case "5":
					val = "mrpManager";
					break;
				}
			} else if (i == 9) {
				switch (val) {
				case "1":
					val = "enabled";
					break;
				case "2":
					val = "disabled";
					break;
				}
			}

			// Each loop pass adds a name label and a blue value label, which fill exactly one row
			// of the two-column group layout.
			gd = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);

			l = new Label(grp, SWT.NONE);
			l.setForeground(l.getDisplay().getSystemColor(SWT.COLOR_BLUE));
			l.setLayoutData(gd);
			l.setText(val);
		}

		String resetCountersOid = ".1.3.6.1.4.1.4329.20.1.1.1.1.24.1.8.0";
		gd = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
		// Because the loop leaves the row count even, the button takes the first column of a new
		// row.
		Button btResetCounters = new Button(grp, SWT.PUSH);
		btResetCounters.setLayoutData(gd);
		btResetCounters.setText("Reset Counters");
		btResetCounters.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Sends a single-entry map pairing the reset OID with the string "i2" using the
				// device's SNMP version; a false result shows an error dialog titled with the
				// device address. The labels above are not re-read after a successful reset.
				DeviceGetSetDataSNMP setter = new DeviceGetSetDataSNMP(device);
				HashMap<String, String> data = new HashMap<String, String>();
				data.put(resetCountersOid, "i2");
				boolean status = setter.setSELVEVIODeviceData(data, device.getSnmpVersionNo());

				if (!status) {
					MsgBox.displayBox(contentComposite.getShell(), SWT.ICON_ERROR | SWT.OK, device.getDeviceAddress(),
							"Error. Changes not applied");
				}
			}
		});

		// end create ring redundancy Group
	}
	
	private void grpStandby() {
		GridData gd;
		GridLayout gl;

		// create standby Group
		gd = new GridData(GridData.FILL, GridData.BEGINNING, true, false);
		gl = new GridLayout(2, false);
		gl.horizontalSpacing = 15;

		Group grp = new Group(contentComposite, SWT.NONE);
		grp.setText("Standby");
		grp.setLayout(gl);
		grp.setLayoutData(gd);

		// Parallel arrays of six entries, paired by index like those in the ring redundancy group;
		// .24.2.6.0 is left out here and used by the reset button.
		String[] label = { "Mode", "Connection name", "State", "State Changes", "Force To Master", "Start Delay" };
		String[] oid = { ".1.3.6.1.4.1.4329.20.1.1.1.1.24.2.1.0", ".1.3.6.1.4.1.4329.20.1.1.1.1.24.2.3.0",
				".1.3.6.1.4.1.4329.20.1.1.1.1.24.2.4.0", ".1.3.6.1.4.1.4329.20.1.1.1.1.24.2.5.0",
				".1.3.6.1.4.1.4329.20.1.1.1.1.24.2.7.0", ".1.3.6.1.4.1.4329.20.1.1.1.1.24.2.12.0" };

		Label l;
		for (int i = 0; i < label.length; i++) {
			l = new Label(grp, SWT.NONE);
			l.setText(label[i]);

			String val = device.getDeviceHashMapDataSNMP().getOrDefault(oid[i], "-");

			// Only the Mode, State and Force To Master rows are mapped; connection name, state
			// change count and start delay are shown raw.
			if (i == 0) {
				switch (val) {
				case "1":
					val = "standby on";
					break;
				case "2":
					val = "standby off";
					break;
				}
			} else if (i == 2) {
				switch (val) {
				case "1":
					val = "standbyMasterPassive";
					break;
				case "3":
					val = "standbySlavePassive";
					break;
				case "5":
					val = "standbyMasterActive";
					break;
				case "7":
					val = "standbySlaveActive";
					break;
				case "17":
					val = "standbyMasterPassive-lost";
					break;
				case "19":
					val = "standbySlavePassive-lost";
					break;
				case "21":
					val = "standbyMasterActive-lost";
					break;
				case "23":
					val = "standbySlaveActive-lost";
					break;
				case "300":
					val = "standbyDisabled";
					break;
				case "257":
					val = "standbyWaitingForPartner";
					break;
				}
			} else if (i == 4 || i == 6) {
				switch (val) {
				case "1":
					val = "enabled";
					break;
				case "2":
					val = "disabled";
					break;
				}
			}

			gd = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);

			l = new Label(grp, SWT.NONE);
			l.setForeground(l.getDisplay().getSystemColor(SWT.COLOR_BLUE));
			l.setLayoutData(gd);
			l.setText(val);
		}

		// Same handler logic as the ring redundancy reset, but writing "i2" to this group's own
		// OID.
		String resetCountersOid = ".1.3.6.1.4.1.4329.20.1.1.1.1.24.2.6.0";
		gd = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
		Button btResetCounters = new Button(grp, SWT.PUSH);
		btResetCounters.setLayoutData(gd);
		btResetCounters.setText("Reset Counters");
		btResetCounters.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				DeviceGetSetDataSNMP setter = new DeviceGetSetDataSNMP(device);
				HashMap<String, String> data = new HashMap<String, String>();
				data.put(resetCountersOid, "i2");
				boolean status = setter.setSELVEVIODeviceData(data, device.getSnmpVersionNo());

				if (!status) {
					MsgBox.displayBox(contentComposite.getShell(), SWT.ICON_ERROR | SWT.OK, device.getDeviceAddress(),
							"Error. Changes not applied");
				}
			}
		});

		// end create standby Group
	}
	
	private void grpLinkCheck() {
		GridData gd;
		GridLayout gl;

		// create Link Check Group
		gd = new GridData(GridData.FILL, GridData.BEGINNING, true, false);
		gl = new GridLayout(2, false);
		gl.horizontalSpacing = 15;

		Group grp = new Group(contentComposite, SWT.NONE);
		grp.setText("Link Check");
		grp.setLayout(gl);
		grp.setLayoutData(gd);

		Table table = new Table(grp, SWT.BORDER);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		// Spanning both columns of the group layout lets the table use the full group width.
		table.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false, 2, 1));

		String[] columns = new String[] { "Port", "Link Check", "Operating Status", "Frames In", "Frames Out" };

		for (String column : columns) {
			TableColumn tc = new TableColumn(table, SWT.NONE);
			tc.setText(column);
		}

		// Each prefix takes a port number suffix; one port's four values share the same suffix.
		String linkCheckOid = ".1.3.6.1.4.1.4329.20.1.1.1.1.82.10.1.3.";
		String portStateOid = ".1.3.6.1.4.1.4329.20.1.1.1.1.82.10.1.9.";
		String framesInOid = ".1.3.6.1.4.1.4329.20.1.1.1.1.82.10.1.15.";
		String framesOutOid = ".1.3.6.1.4.1.4329.20.1.1.1.1.82.10.1.18.";

		// Rows are added for ports 1, 2, 3 and on while the link check key exists, stopping at the
		// first gap: with ports 1, 2 and 4 present only two rows appear, and with no port 1 the
		// table has only its header.
		for (int idx = 1; device.getDeviceHashMapDataSNMP().containsKey(linkCheckOid + idx); idx++) {
			String portVal = idx + "";

			String linkCheckVal = device.getDeviceHashMapDataSNMP().getOrDefault(linkCheckOid + idx, "-");
			switch (linkCheckVal) {
			case "1":
				linkCheckVal = "active";
				break;
			case "2":
				linkCheckVal = "not active";
				break;
			}

			String portStateVal = device.getDeviceHashMapDataSNMP().getOrDefault(portStateOid + idx, "-");
			// Unlisted codes and a missing value ("-") are shown unchanged.
			switch (portStateVal) {
			case "1":
				portStateVal = "disabled";
				break;
			case "2":
				portStateVal = "enabled";
				break;
			case "3":
				portStateVal = "running";
				break;
			case "4":
				portStateVal = "fault";
				break;
			case "5":
				portStateVal = "critical";
				break;
			}

			TableItem ti = new TableItem(table, SWT.NONE);
			ti.setText(0, portVal);
			ti.setText(1, linkCheckVal);
			ti.setText(2, portStateVal);
			// Frame counters have no code table and go straight into the cells, with "-" for a
			// missing value.
			ti.setText(3, device.getDeviceHashMapDataSNMP().getOrDefault(framesInOid + idx, "-"));
			ti.setText(4, device.getDeviceHashMapDataSNMP().getOrDefault(framesOutOid + idx, "-"));
		}

		// Columns are packed after all rows exist so each width fits both the header and the
		// widest cell.
		for (TableColumn tc : table.getColumns()) {
			tc.pack();
		}

		// end create link check Group
	}

}
