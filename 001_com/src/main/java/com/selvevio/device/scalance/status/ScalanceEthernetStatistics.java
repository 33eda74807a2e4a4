/*
 * Builds the "Ethernet Statistics" tab from SNMP values already held in the device's map, with the
 * same scrolling-tab setup as the Information tab. Two group builders each add one table to the
 * shared contentComposite: one for per-interface counters and one for RMON. Each builder gathers
 * row indexes from the keys under its index column, sorts them, and fills one row per index with
 * one lookup per column, showing "-" where a value is absent.
 */
package com.selvevio.device.scalance.status;

import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.log.NmpLogManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class ScalanceEthernetStatistics {
	private DeviceObject device = null;
	private Composite contentComposite;

	public ScalanceEthernetStatistics(DeviceObject device) {
		this.device = device;
	}

	public void createPanel(CTabFolder cTabFolder) {
		CTabItem cTabFolderItem = new CTabItem(cTabFolder, SWT.NONE);
		cTabFolderItem.setText("Ethernet Statistics");
		ScrolledComposite scrolledGeneralInfo = new ScrolledComposite(cTabFolder, SWT.H_SCROLL | SWT.V_SCROLL);
		scrolledGeneralInfo.setExpandHorizontal(true);
		scrolledGeneralInfo.setExpandVertical(true);
		contentComposite = new Composite(scrolledGeneralInfo, SWT.NONE);

		createPanelContent();

		contentComposite.pack();
		scrolledGeneralInfo.setMinSize(contentComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		scrolledGeneralInfo.setContent(contentComposite);
		cTabFolderItem.setControl(scrolledGeneralInfo);

		if (cTabFolder.getItemCount() == 1) {
			cTabFolder.setSelection(0);
		}
	}

	private void createPanelContent() {
		contentComposite.setLayout(new GridLayout(1, true));
		grpInterfaceStatisticsTable();
		grpRmonTable();
	}

	/**
	 * This method is public but depends on contentComposite, so it must run only after createPanel
	 * has assigned that field.
	 */
	public void grpInterfaceStatisticsTable() {
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
		Group grp = new Group(contentComposite, SWT.NONE);
		grp.setText("Interface Statistics");
		grp.setLayout(new GridLayout(1, false));
		grp.setLayoutData(gd);

		gd = new GridData(GridData.FILL, GridData.FILL, true, true);
		Table stats = new Table(grp, SWT.BORDER);
		stats.setHeaderVisible(true);
		stats.setLinesVisible(true);
		stats.setLayoutData(gd);

		// build columns
		String[] columns = { "Index", "Description", "InOctets", "InUcastPkts", "InNUcastPkts", "InDiscards",
				"InErrors", "InUnknownProtos", "OutOctets", "OutUcastPkts", "OutNUcastPkts", "OutDiscards",
				"OutErrors", "OutQLen" };
		// keys is parallel to columns, and cell j of a row is keys[j] plus the row index. Both
		// arrays must keep the same length and order, fourteen entries each.
		String[] keys = { ".1.3.6.1.2.1.2.2.1.1.", ".1.3.6.1.2.1.2.2.1.2.", ".1.3.6.1.2.1.2.2.1.10.",
				".1.3.6.1.2.1.2.2.1.11.", ".1.3.6.1.2.1.2.2.1.12.", ".1.3.6.1.2.1.2.2.1.13.", ".1.3.6.1.2.1.2.2.1.14.",
				".1.3.6.1.2.1.2.2.1.15.", ".1.3.6.1.2.1.2.2.1.16.", ".1.3.6.1.2.1.2.2.1.17.", ".1.3.6.1.2.1.2.2.1.18.",
				".1.3.6.1.2.1.2.2.1.19.", ".1.3.6.1.2.1.2.2.1.20.", ".1.3.6.1.2.1.2.2.1.21." };
		for (String column : columns) {
			TableColumn tc = new TableColumn(stats, SWT.NONE);
			tc.setText(column);
		}

		String idxOid = ".1.3.6.1.2.1.2.2.1.1.";
		// Indexes come from the map's keys rather than from a counter, so gaps such as 1, 2 and 5
		// still give three rows.
		Iterator<String> iter = device.getDeviceHashMapDataSNMP().keySet().iterator();
		ArrayList<Integer> idxs = new ArrayList<>();
		while (iter.hasNext()) {
			String key = iter.next();
			if (key.startsWith(idxOid)) {
				String idx = key.substring(idxOid.length());
				try {
					// A suffix that is not a plain integer, such as one with further dotted parts,
					// throws; it is debug-logged and skipped.
					int idxNum = Integer.parseInt(idx);
					// Skipping repeats keeps each index to one row.
					if (!idxs.contains(idxNum))
						idxs.add(idxNum);
				} catch (Exception e) {
					NmpLogManager.getLogManager().debugLog(e);
				}
			}
		}
		// Numeric sorting fixes the row order regardless of the order the map yields its keys, so
		// 10 comes after 2.
		Collections.sort(idxs);

		for (int idx : idxs) {
			TableItem ti = new TableItem(stats, SWT.NONE);

			for (int j = 0; j < keys.length; j++) {
				ti.setText(j, device.getDeviceHashMapDataSNMP().getOrDefault(keys[j] + idx, "-"));
			}
		}

		// Packing once every row is in sizes each column to its widest header or cell.
		for (TableColumn tc : stats.getColumns()) {
			tc.pack();
		}

	}

	/**
	 * Follows the same flow as the interface table, with nineteen RMON columns; columns and keys
	 * must stay parallel.
	 */
	public void grpRmonTable() {
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
		Group grp = new Group(contentComposite, SWT.NONE);
		grp.setText("RMON");
		grp.setLayout(new GridLayout(1, false));
		grp.setLayoutData(gd);

		gd = new GridData(GridData.FILL, GridData.FILL, true, true);
		Table stats = new Table(grp, SWT.BORDER);
		stats.setHeaderVisible(true);
		stats.setLinesVisible(true);
		stats.setLayoutData(gd);

		// build columns
		String[] columns = { "Index", "etherStatsDataSource", "DropEvents", "Octets", "Pkts", "BroadcastPkts",
				"MulticastPkts", "CRCAlignErrors", "UndersizePkts", "OversizePkts", "Fragments", "Jabbers",
				"Collisions", "Pkts64Octets", "Pkts65to127Octets", "Pkts128to255Octets", "Pkts256to5111Octets",
				"Pkts512to1023Octets", "Pkts1024to1518Octets" };
		String[] keys = { ".1.3.6.1.2.1.16.1.1.1.1.", ".1.3.6.1.2.1.16.1.1.1.2.", ".1.3.6.1.2.1.16.1.1.1.3.",
				".1.3.6.1.2.1.16.1.1.1.4.", ".1.3.6.1.2.1.16.1.1.1.5.", ".1.3.6.1.2.1.16.1.1.1.6.",
				".1.3.6.1.2.1.16.1.1.1.7.", ".1.3.6.1.2.1.16.1.1.1.8.", ".1.3.6.1.2.1.16.1.1.1.9.",
				".1.3.6.1.2.1.16.1.1.1.10.", ".1.3.6.1.2.1.16.1.1.1.11.", ".1.3.6.1.2.1.16.1.1.1.12.",
				".1.3.6.1.2.1.16.1.1.1.13.", ".1.3.6.1.2.1.16.1.1.1.14.", ".1.3.6.1.2.1.16.1.1.1.15.",
				".1.3.6.1.2.1.16.1.1.1.16.", ".1.3.6.1.2.1.16.1.1.1.17.", ".1.3.6.1.2.1.16.1.1.1.18.",
				".1.3.6.1.2.1.16.1.1.1.19." };
		for (String column : columns) {
			TableColumn tc = new TableColumn(stats, SWT.NONE);
			tc.setText(column);
		}

		String idxOid = ".1.3.6.1.2.1.16.1.1.1.1.";
		Iterator<String> iter = device.getDeviceHashMapDataSNMP().keySet().iterator();
		ArrayList<Integer> idxs = new ArrayList<>();
		while (iter.hasNext()) {
			String key = iter.next();
			if (key.startsWith(idxOid)) {
				String idx = key.substring(idxOid.length());
				try {
					int idxNum = Integer.parseInt(idx);
					if (!idxs.contains(idxNum))
						idxs.add(idxNum);
				} catch (Exception e) {
					NmpLogManager.getLogManager().debugLog(e);
				}
			}
		}
		Collections.sort(idxs);

		for (int idx : idxs) {
			TableItem ti = new TableItem(stats, SWT.NONE);

			for (int j = 0; j < keys.length; j++) {
				// Data source pointing to an ifIndex: show the interface description instead
				if (j == 1 && device.getDeviceHashMapDataSNMP().get(keys[j] + idx) != null
						&& (device.getDeviceHashMapDataSNMP().get(keys[j] + idx))
								.startsWith("1.3.6.1.2.1.2.2.1.1.")) {
					String ifIndex = (device.getDeviceHashMapDataSNMP().get(keys[j] + idx))
							.replaceFirst("1.3.6.1.2.1.2.2.1.1.", "");
					// The cell shows the interface table's Description value for that index, read
					// from ".1.3.6.1.2.1.2.2.1.2.3" in the example. If that key is absent, it
					// shows the reference with its prefix renamed, "ifIndex.3".
					ti.setText(j, device.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.2.1.2.2.1.2." + ifIndex)
							? device.getDeviceHashMapDataSNMP().get(".1.3.6.1.2.1.2.2.1.2." + ifIndex)
							: (device.getDeviceHashMapDataSNMP().get(keys[j] + idx))
									.replaceFirst("1.3.6.1.2.1.2.2.1.1", "ifIndex"));
				} else {
					// Every other cell, including a data source that points elsewhere, shows the
					// raw value or "-".
					ti.setText(j, device.getDeviceHashMapDataSNMP().getOrDefault(keys[j] + idx, "-"));
				}
			}
		}

		for (TableColumn tc : stats.getColumns()) {
			tc.pack();
		}

	}
}
